/*
 * Saves or deletes the broadcast start or end time in the HTTP session, as chosen by the time_type
 * and func_type request parameters, then returns a result code to the calling VoiceXML dialog. A
 * save takes its candidate from current_set_time, sets the matching bct_*_time_set flag, and moves
 * the candidate into msg_start_time or msg_end_time unless it would reverse the order of the two
 * times. A rejected save plays a warning prompt, leaves the stored times and the candidate in
 * place, and returns 1; all other paths return 0. A delete removes both the stored time and its
 * flag. The session keys are the ones the review page reads to decide what to speak.
 */
package org.apache.jsp.vxmlscripts;

import java.util.Calendar;

import javax.servlet.http.HttpServletResponse;

public final class bctSetDates_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  private static final javax.servlet.jsp.JspFactory _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();

  private static java.util.List _jspx_dependants;

  private javax.el.ExpressionFactory _el_expressionfactory;
  private org.apache.AnnotationProcessor _jsp_annotationprocessor;

  public Object getDependants() {
    return _jspx_dependants;
  }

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
        // Buffered at 8192 bytes with autoflush, so output from a failing request can still be
        // cleared in the outer catch.
        pageContext = _jspxFactory.getPageContext(this, request, response, null, true, 8192, true);
        _jspx_page_context = pageContext;
        application = pageContext.getServletContext();
        config = pageContext.getServletConfig();
        session = pageContext.getSession();
        out = pageContext.getOut();
        _jspx_out = out;

      // The block opened here is closed only after the result variable is written, so everything
      // the scriptlet writes ends up before the return.
      out.write("<?xml version = \"1.0\"?>\n<!DOCTYPE vxml SYSTEM \"voicexml.dtd\">\n<vxml version = \"2.0\" xmlns=\"http://www.w3.org/2001/vxml\">\n\n    <meta name = \"author\" content = \"jdoe\"/>  \n    <meta name = \"copyright\" content = \"2004 Example Corp.\"/>\n    <meta name = \"description\" content = \"Play Broadcast Message Expiry Time\"/>\n\n    <!--\n\tIf a time has been saved in the session with tag 'current_set_time',\n\tsave that time as either the bctstarttime or bctendtime depending\n\ton the input parameter.  If 'current_set_time' is not in the session\n\tthen remove either the 'msg_start_time' or 'msg_end_time' from the \n\tsession depending on the input parameter.\n\tInput Parameter: time_type(bctstarttime|bctendtime)\n\tReturn Value:\t0 - Successful\n\t\t\t1 - The end time is before the start time\n      -->\n    <form id = \"review_dates\">\n\t<block>\n    \n    \n\n    ");

    
    // If the session is invalid then terminate the script
    // and send an error down to the client.
    session = request.getSession(false);
    if (session == null) {
        response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, 
                           "Session not created.");
        // Returning here skips the result variable and the return element entirely.
        return;
    }
    // This sets the maximum time interval, in seconds, that the
    // servlet engine will keep this session open between client
    // accesses.
    session.setMaxInactiveInterval(300);
    String timeType = null;
    String funcType = null;
    String bctStartTimeSet = null;
    String bctEndTimeSet = null;
    Calendar recDate = null;
    Calendar startTime = null;
    Calendar endTime = null;
    Calendar msgend = null;
    Calendar msgstart = null;
    Calendar currentSetTime = null;
    Calendar newRecDate = null;
    // Becomes 1 only on an order conflict; it stays 0 when a parameter is missing, when a value
    // matches no branch, or when an exception is caught.
    int result = 0;
    String  promptLang = (String)session.getValue("promptLang");
    try {
        // Retrieve the parameter passed into the script referencing
        // what type of time to save.
        timeType = request.getParameter("time_type");
        // Unknown values of either parameter fall through every branch and change nothing.
        funcType = request.getParameter("func_type");

        // Nothing is changed if either parameter is missing.
        if(timeType == null || funcType == null) {
        } else {
            // Retrieve the set time in session.
            currentSetTime =
                (Calendar)session.getValue("current_set_time");

            // Based on the time type to save save it to the session
            // or remove it if no time has been set.
            if(timeType.equals("bctstarttime")) {
                // The flag is set before the check, so it stays "true" even when the candidate is
                // rejected or absent.
                if(funcType.equals("save")) {
                    session.putValue("bct_start_time_set", "true");
                    if(currentSetTime != null) {
                        bctEndTimeSet =
                            (String)session.getValue("bct_end_time_set");
                        startTime =
                            currentSetTime;
                        endTime = 
                            (Calendar)session.getValue("msg_end_time");
                        // The end is compared only if it was explicitly saved, so a default end
                        // stored by the review page never blocks a start: with a start on the 12th
                        // and a stored end on the 10th, the result is 1 only when bct_end_time_set
                        // is "true".
                        if(bctEndTimeSet != null && bctEndTimeSet.equals("true") 
                            && endTime != null && startTime.after(endTime)) {
                            result = 1;
                            out.write("<audio src=\"prompt=voicemail/prompts/" + promptLang +  "/AvBroadcastMessage/BMAdmin" + promptLang +  "010.wav\"/>");
                        } else {
                            // Removing the candidate means a repeat save with no new candidate
                            // takes the else branch and clears the stored start.
                            session.putValue("msg_start_time", currentSetTime);
                            session.removeValue("current_set_time");
                        }
                    } else {
                        // A save with no candidate clears the start while leaving its flag set.
                        session.removeValue("msg_start_time");
                    }
                } else if(funcType.equals("delete")) {
                    // Both the time and its flag are removed, each only if present.
                    if(session.getValue("msg_start_time") != null) {
                        session.removeValue("msg_start_time");
                    }
                    if(session.getValue("bct_start_time_set") != null) {
                        session.removeValue("bct_start_time_set");
                    }
                }
            } else if(timeType != null & timeType.equals("bctendtime")) {
                if(funcType.equals("save")) {
                    session.putValue("bct_end_time_set", "true");
                    if(currentSetTime != null) {
                        startTime = 
                            (Calendar)session.getValue("msg_start_time");
                        endTime = currentSetTime;
                        // The end is checked against any stored start, with no flag test; before
                        // and after are strict, so equal start and end times are accepted.
                        if(startTime != null && endTime.before(startTime)) {
                            result = 1;
                            out.write("<audio src=\"prompt=voicemail/prompts/" + promptLang +  "/AvBroadcastMessage/BMAdmin" + promptLang +  "011.wav\"/>");
                        } else {
                            session.putValue("msg_end_time", currentSetTime);
                            session.removeValue("current_set_time");
                        }
                    } else {
                        // With the flag "true" and msg_end_time gone, the review page plays the
                        // end-not-set prompt instead of computing a default.
                        session.removeValue("msg_end_time");
                    }
                } else if(funcType.equals("delete")) {
                    if(session.getValue("msg_end_time") != null) {
                        session.removeValue("msg_end_time");
                    }
                    // Without this flag the review page goes back to computing and storing a
                    // default end time.
                    if(session.getValue("bct_end_time_set") != null) {
                        session.removeValue("bct_end_time_set");
                    }
                }
            }
        }
    } catch (Exception ee) {
        ee.printStackTrace();
        // The error goto is followed by the result variable and the return, which still report the
        // current result value.
        out.write("<goto next=\"error.vxml\"/>");
    }

      out.write("\n\t<var name=\"result\" expr=\"'");
      // The result is placed inside single quotes, so the caller receives it as a string such as
      // '1'.
      out.print( result );
      out.write("'\"/>\n        <return namelist=\"result\"/>\n    \t</block>\n    </form>\n\n    <!-- \n        Catches the telephone hangup event.\n        Is is used to clear hanging messages and session variables.\n      -->\n    <catch event=\"connection.disconnect.hangup\">\n        <goto next=\"adminHangup.jsp\"/>\n    </catch>\n\n</vxml>\n\n");
      } catch (java.lang.Throwable t) {
        // SkipPageException passes through; any other throwable clears unflushed output and goes
        // to the page context's error handling.
        if (!(t instanceof javax.servlet.jsp.SkipPageException)){
          out = _jspx_out;
          if (out != null && out.getBufferSize() != 0)
            try { out.clearBuffer(); } catch (java.io.IOException e) {}
          if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        }
      } finally {
        // Runs in finally, so the page context is released on every path, including the early
        // return.
        _jspxFactory.releasePageContext(_jspx_page_context);
      }
  }
}
