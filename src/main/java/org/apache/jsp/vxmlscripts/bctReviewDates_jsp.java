/*
 * Builds a VoiceXML page that speaks the broadcast message's start and end dates and times,
 * reading them from the HTTP session. After writing the document header and confirming a session
 * exists, the service method handles each time the same way: it plays a fixed "not set" prompt, or
 * a prompt made of an intro clip, a day phrase and the spoken time. When the caller has not
 * explicitly set an end time, it derives one and stores it back in the session as msg_end_time, so
 * later pages see that default. The document then jumps to the message option menu and adds a
 * hangup handler.
 */
package org.apache.jsp.vxmlscripts;

import com.cisco.aesop.voicemail.MessageTime;
import com.cisco.aesop.voicemail.VMSysdbTimeZone;

import java.util.Calendar;

import javax.servlet.http.HttpServletResponse;

public final class bctReviewDates_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * Shared factory that hands out and takes back the page context on every request.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();

  private static java.util.List _jspx_dependants;

  private javax.el.ExpressionFactory _el_expressionfactory;
  private org.apache.AnnotationProcessor _jsp_annotationprocessor;

  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Runs once before any request is served and fetches the EL expression factory and the
   * annotation processor from the servlet context.
   */
  public void _jspInit() {
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
    _jsp_annotationprocessor = (org.apache.AnnotationProcessor) getServletConfig().getServletContext().getAttribute(org.apache.AnnotationProcessor.class.getName());
  }

  public void _jspDestroy() {
  }

  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
        throws java.io.IOException, javax.servlet.ServletException {

final javax.servlet.jsp.PageContext pageContext;
javax.servlet.http.HttpSession session = null;
final javax.servlet.ServletContext application;
final javax.servlet.ServletConfig config;
javax.servlet.jsp.JspWriter out = null;
final java.lang.Object page = this;
javax.servlet.jsp.JspWriter _jspx_out = null;
javax.servlet.jsp.PageContext _jspx_page_context = null;

      try {
        response.setContentType("text/html");
        // The page context buffers up to 8192 bytes with autoflush on and takes part in the
        // session, so output written before a failure can still be cleared by the outer catch
        // while it is unflushed.
        pageContext = _jspxFactory.getPageContext(this, request, response, null, true, 8192, true);
        _jspx_page_context = pageContext;
        application = pageContext.getServletContext();
        config = pageContext.getServletConfig();
        session = pageContext.getSession();
        out = pageContext.getOut();
        _jspx_out = out;

      // The header names rootAdmin.jsp as the application root and opens the one form and block
      // into which the prompts below are written.
      out.write("<?xml version = \"1.0\"?>\n<!DOCTYPE vxml SYSTEM \"voicexml.dtd\">\n<vxml version = \"2.0\" xmlns=\"http://www.w3.org/2001/vxml\" application=\"rootAdmin.jsp\">\n\n    <meta name = \"author\" content = \"jdoe\"/>  \n    <meta name = \"copyright\" content = \"2004 Example Corp.\"/>\n    <meta name = \"description\" content = \"Play Broadcast Message Expiry Time\"/>\n\n    <!--\n\tPlays the start date and time and the end date and time.\n      -->\n    <form id = \"review_dates\">\n\t<block>\n    \n    \n\n    ");

    
    // If the session is invalid then terminate the script
    // and send an error down to the client.
    session = request.getSession(false);
    // Returning here skips every later write, including the closing tags of the document.
    if (session == null) {
        response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, 
                           "Session not created.");
        return;
    }
    // This sets the maximum time interval, in seconds, that the
    // servlet engine will keep this session open between client
    // accesses.
    session.setMaxInactiveInterval(300);
    // A null Calendar means the time is not set; the end time may be filled in with a computed
    // default below.
    Calendar startTime = null;
    Calendar endTime = null;
    String endTimeSet = null;
    // The language code is spliced into every prompt path twice, for a value such as ENU giving
    // prompt=voicemail/prompts/ENU/AvBroadcastMessage/BMAdminENU012.wav.
    String promptLang = (String)session.getValue("promptLang");

    try {
        // Check if a start time has been set and play the
        // start information.
        startTime =
            (Calendar)session.getValue("msg_start_time");
        // With no start time in the session, one fixed prompt replaces the whole date and time
        // sequence.
        if(startTime == null) {
            out.write("<audio src=\"prompt=voicemail/prompts/" + promptLang +  "/AvBroadcastMessage/BMAdmin" + promptLang +  "012.wav\"/>");
        } else {
            // getDay picks the spoken day phrase, and getRhinoFormat supplies the value the
            // platform reads out as a date and a time.
            MessageTime time = new MessageTime(startTime.getTime());
            out.write("<prompt>");
            out.write("<audio src=\"prompt=voicemail/prompts/" + promptLang +  "/AvBroadcastMessage/BMAdmin" + promptLang +  "014.wav\"/>");
            
            String day = time.getDay();
            // The single quotes make the value expr a string literal in the VoiceXML script; the
            // same string feeds both say-as elements.
            String rhinoTime = "'" + time.getRhinoFormat() + "'";
            // Today and Tomorrow play recorded words, and any other day is read out by the
            // platform as a date.
            if(day.equals("Today")) { 
                out.write("<audio src=\"prompt=voicemail/prompts/" + promptLang +  "/AvCommon/DateTime/AvCommon" + promptLang +  "002.wav\"/>");
            } else if(day.equals("Tomorrow")) {
                out.write("<audio src=\"prompt=voicemail/prompts/" + promptLang +  "/AvCommon/DateTime/AvCommon" + promptLang +  "003.wav\"/>");
            } else {
                out.write("<say-as interpret-as=\"vxml:date\">");
                out.write("<value expr=\"" + rhinoTime + "\"/>");
                out.write("</say-as>");
            } 

            // For every language except KOR, clip 160 goes between the date and the time; for KOR
            // it goes after the closing prompt tag, together with clip 200, so it follows the
            // time.
            if(!promptLang.equals("KOR")) {
                out.write("<audio src=\"prompt=voicemail/prompts/" + promptLang +  "/AvAesopCustom/AvAesopCustom" + promptLang +  "160.wav\"/>");
            }
            
            out.write("<say-as interpret-as=\"vxml:time\">");
            out.write("<value expr=\"" + rhinoTime + "\"/>");
            out.write("</say-as>");
            out.write("</prompt>");
            if(promptLang.equals("KOR")) {
                out.write("<audio src=\"prompt=voicemail/prompts/" + promptLang +  "/AvAesopCustom/AvAesopCustom" + promptLang +  "160.wav\"/>");
                out.write("<audio src=\"prompt=voicemail/prompts/" + promptLang +  "/AvAesopCustom/AvAesopCustom" + promptLang +  "200.wav\"/>");
            }
        }

        // Check if a end time has been set and play the
        // end information.  Also set the session variable Calendar
        // 'msg_end_time' to the end time.
        endTimeSet =
            (String)session.getValue("bct_end_time_set");
        // A missing or "false" flag means the end was not chosen, so a default is computed and
        // overwrites any stored msg_end_time; if the default expiry were 7, a start on the 3rd at
        // 09:00 gives an end on the 10th at 09:00.
        if((endTimeSet == null) || (endTimeSet.equals("false"))) {
            if(startTime == null) {
                // With no start time, the default counts from the current moment in the voicemail
                // system's time zone.
                endTime = Calendar.getInstance(VMSysdbTimeZone.getTimeZone());
            } else {
                // The clone keeps the add below from moving the start Calendar, which is the same
                // object held in the session.
                endTime = (Calendar)startTime.clone();
            }
            endTime.add(Calendar.DATE, com.cisco.aesop.voicemail.MailboxManager.getDefaultBroadcastExpiryTime());
            session.putValue("msg_end_time", endTime);
        } else if(endTimeSet.equals("true")) {
            endTime =
                (Calendar)session.getValue("msg_end_time");
        }

        // A null end is reached only when the flag is "true" but no msg_end_time is stored, or
        // when the flag has some other value.
        if(endTime == null) {
            out.write("<audio src=\"prompt=voicemail/prompts/" + promptLang +  "/AvBroadcastMessage/BMAdmin" + promptLang +  "013.wav\"/>");
        } else {
            // Same sequence as for the start time, with clips 015 and 013 in place of 014 and 012.
            MessageTime time = new MessageTime(endTime.getTime());
            out.write("<prompt>");
            out.write("<audio src=\"prompt=voicemail/prompts/" + promptLang +  "/AvBroadcastMessage/BMAdmin" + promptLang +  "015.wav\"/>");
            
            String day = time.getDay();
            String rhinoTime = "'" + time.getRhinoFormat() + "'";
            if(day.equals("Today")) { 
                out.write("<audio src=\"prompt=voicemail/prompts/" + promptLang +  "/AvCommon/DateTime/AvCommon" + promptLang +  "002.wav\"/>");
            } else if(day.equals("Tomorrow")) {
                out.write("<audio src=\"prompt=voicemail/prompts/" + promptLang +  "/AvCommon/DateTime/AvCommon" + promptLang +  "003.wav\"/>");
            } else {
                out.write("<say-as interpret-as=\"vxml:date\">");
                out.write("<value expr=\"" + rhinoTime + "\"/>");
                out.write("</say-as>");
            } 

            if(!promptLang.equals("KOR")) {
                out.write("<audio src=\"prompt=voicemail/prompts/" + promptLang +  "/AvAesopCustom/AvAesopCustom" + promptLang +  "160.wav\"/>");
            }
            
            out.write("<say-as interpret-as=\"vxml:time\">");
            out.write("<value expr=\"" + rhinoTime + "\"/>");
            out.write("</say-as>");
            out.write("</prompt>");
            if(promptLang.equals("KOR")) {
                out.write("<audio src=\"prompt=voicemail/prompts/" + promptLang +  "/AvAesopCustom/AvAesopCustom" + promptLang +  "160.wav\"/>");
                out.write("<audio src=\"prompt=voicemail/prompts/" + promptLang +  "/AvAesopCustom/AvAesopCustom" + promptLang +  "200.wav\"/>");
            }
        }
    } catch (Exception eep) {
        // Any exception, such as a failed cast of a session value, sends the caller to error.vxml;
        // the closing part of the document is still written after it.
        eep.printStackTrace();
        out.write("<goto next=\"error.vxml\"/>");
    }

      // In normal flow the dialog continues at the message_option form, and a hangup goes to
      // adminHangup.jsp.
      out.write("\n\t<goto next=\"broadcast_msg_send.vxml#message_option\"/>\n    \t</block>\n    </form>\n\n    <!-- \n        Catches the telephone hangup event.\n        Is is used to clear hanging messages and session variables.\n      -->\n    <catch event=\"connection.disconnect.hangup\">\n        <goto next=\"adminHangup.jsp\"/>\n    </catch>\n\n</vxml>\n\n");
      } catch (java.lang.Throwable t) {
        // SkipPageException passes through untouched; any other throwable clears unflushed output
        // and is handed to the page context's error handling.
        if (!(t instanceof javax.servlet.jsp.SkipPageException)){
          out = _jspx_out;
          if (out != null && out.getBufferSize() != 0)
            try { out.clearBuffer(); } catch (java.io.IOException e) {}
          if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        }
      } finally {
        // Runs in finally, so the page context is released even after the early return for a
        // missing session.
        _jspxFactory.releasePageContext(_jspx_page_context);
      }
  }
}
