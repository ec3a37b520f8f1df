/*
 * Builds a VoiceXML recording dialog. The server computes a time limit and uses it twice: to
 * lengthen the session timeout and as the record element's maxtime. The rest of the markup is
 * written as fixed text. In the emitted dialog, the submsg record item hands off by termination
 * key to the rec_help menu, back to itself, to reprompt_and_record or to process_submsg.
 * process_submsg rejects takes shorter than minMsgLen and otherwise posts the audio to
 * tempRecordedMsg.jsp. The page answers 500 when the request has no HTTP session.
 */
package org.apache.jsp.vxmlscripts;

import com.cisco.aesop.voicemail.Mailbox;
import com.cisco.aesop.voicemail.MailboxManager;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;

/**
 * Servlet for the message-recording page. HttpJspBase calls _jspInit once and then _jspService for
 * each request, and all per-request state lives in local variables.
 */
public final class subMsgRecord_jsp
  extends org.apache.jasper.runtime.HttpJspBase
  implements org.apache.jasper.runtime.JspSourceDependent {

  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  private static java.util.List _jspx_dependants;

  private javax.el.ExpressionFactory _el_expressionfactory;
  private org.apache.AnnotationProcessor _jsp_annotationprocessor;

  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Runs once before the first request. It takes the EL expression factory from the JSP
   * application context and the annotation processor from the servlet-context attribute named
   * after its class.
   */
  public void _jspInit() {
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
    _jsp_annotationprocessor = (org.apache.AnnotationProcessor) getServletConfig().getServletContext().getAttribute(org.apache.AnnotationProcessor.class.getName());
  }

  public void _jspDestroy() {
  }

  /**
   * Writes the whole VoiceXML page. Its inputs are the caller's existing session and the recording
   * limit read from the mailbox layer, which ends up both in the session timeout and in the record
   * element.
   */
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
      // No error page, session required, an 8192-character buffer and autoflush. Because output is
      // buffered, the catch block at the end can still discard a half-written page.
      pageContext = _jspxFactory.getPageContext(this, request, response, null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("<?xml version = \"1.0\"?>\n");
      out.write("<!DOCTYPE vxml SYSTEM \"voicexml.dtd\">\n");
      out.write("<vxml version=\"2.0\" xmlns=\"http://www.w3.org/2001/vxml\" application=\"root.jsp\">\n");
      out.write("    <meta name = \"author\" content = \"Jordan\"/> \n");
      out.write("    <meta name = \"copyright\" content = \"2002, 2006 Example Corp.\"/>\n");
      out.write("    <meta name = \"description\" content = \"Send, Reply and Forward operations\"/>\n");
      out.write("\n");
      out.write("    <var name=\"lang\" expr=\"application.promptlang\"/>    \t\n");
      out.write("    <var name=\"dialled_name\"/>\n");
      // VoiceXML reports a recording's duration in milliseconds, so this value sets a one-second
      // minimum that process_submsg checks.
      out.write("    <var name=\"minMsgLen\" expr=\"");
      out.print(1000);
      out.write("\"/>\n");
      out.write("    <var name=\"func_type\"/>\n");
      out.write("    <var name=\"next_form\"/>\n");
      out.write("\n");
      out.write("    <form id=\"start_recording\">\n");
      out.write("\t<!--\n");
      out.write("\t    Records the message to a maximum of 15 minutes\n");
      out.write("\t    '1' - repeats the recorded message\n");
      out.write("\t    '3' - re-records the message\n");
      out.write("\t    '*' - re-records the message\n");
      out.write("\t    '#' - finish recording\n");
      out.write("\t  -->\n");
      out.write(" \t\n");
      out.write("        ");

            // Stays 0 if the limit lookup throws; its final value is written into the record
            // element's maxtime.
            int timeLeft=0;
            HttpSession hs = request.getSession(false);
            // With no session the page answers 500 and writes no dialog. The return inside try
            // still runs the finally block, which releases the page context.
            if(hs == null){
                response.sendError(500, "Session not created.");
                return;
            }
            hs.setMaxInactiveInterval(300);
            try{
                // Keep the session alive for the whole recording
                timeLeft = Math.min(MailboxManager.getInstance().getMaxMsgRecordingLength(),Mailbox.getSystemFreeSpaceSecs());
                // timeLeft is the smaller of the per-message maximum and the system's free space
                // in seconds. For example, min(300, 120) = 120 gives a timeout of 300 + 120 = 420
                // seconds.
                hs.setMaxInactiveInterval(300 + timeLeft);
            } catch (Exception e){
                e.printStackTrace();
                // This block is written before the record element, so the error page is reached
                // instead of a recording with no time limit.
                out.write("<block><goto next=\"error.vxml\"/></block>");
            }
        
      // Keys 0, 1, 3, # and * end the recording, and the filled handler tells them apart through
      // submsg$.termchar.
      out.write("<property name=\"com.cisco.record.termchars\" value=\"013#*\"/>");
      // The limit is rendered in seconds, so timeLeft 120 gives a maxtime of 120s. Recording also
      // ends after 4 seconds of silence, and dtmfterm lets a key stop it.
      out.write("<record name=\"submsg\" beep=\"true\" maxtime=\"" + timeLeft + "s\" finalsilence=\"4s\" dtmfterm=\"true\" type=\"audio/wav\">");
      out.write("\n");
      out.write("            <filled>\n");
      // These values are set before any key is examined; process_submsg assigns func_type and
      // next_form again before it submits.
      out.write("\t\t<assign name=\"application.msg_recorded\" expr=\"'true'\"/>\n");
      out.write("\t\t<assign name=\"func_type\" expr=\"'save'\"/>\n");
      out.write("\t\t<assign name=\"next_form\" expr=\"'send_main_menu.vxml#msgsend_or_msgopt'\"/>\n");
      // Key 0 opens the help menu, 1 plays the take back and then falls through to process_submsg,
      // 3 records again and * leaves for the record_message menu. Both # and silence fall straight
      // through to process_submsg.
      out.write("                <if cond=\"submsg$.termchar == 0\">\n");
      out.write("                    <goto nextitem=\"rec_help\"/>\n");
      out.write("                <elseif cond=\"submsg$.termchar == 1\"/>\n");
      out.write("                    <value expr=\"submsg\"/>\n");
      out.write("                <elseif cond=\"submsg$.termchar == 3\"/>\n");
      out.write("                    <goto nextitem=\"submsg\"/>\n");
      out.write("                <elseif cond=\"submsg$.termchar == '*'\"/>\n");
      out.write("                    <goto nextitem=\"reprompt_and_record\"/>\n");
      out.write("                </if>\n");
      out.write("\n");
      out.write("                <!-- Determine what to do with recorded message -->\n");
      out.write("                <goto nextitem=\"process_submsg\"/>\n");
      out.write("            </filled>\n");
      out.write("        </record>\n");
      out.write("\n");
      out.write("\t<!--\n");
      out.write("\t    Play the Recording Help.\n");
      out.write("\t  --> \n");
      // Modal, so only its own options are active while the help prompt plays; it is reached only
      // from key 0 in the record handler.
      out.write("\t<field name=\"rec_help\" modal=\"true\">\n");
      out.write("\t    <property name=\"com.cisco.dtmf.termlength\" value=\"1\"/>   \t    \n");
      out.write("\t    <prompt>\n");
      out.write("\t\t<!--/*= TRACE MESSAGE voicemail vxml 2003 \"Recording Help.  To play your recording, press 1.  To delete the recording and start over, press 3.  To stop recording, press #.\" =*/-->\n");
      out.write("\t\t<audio expr=\"'prompt=voicemail/prompts/'+lang+'/AvAesopCustom/AvAesopCustom'+lang+'003.wav'\"/>\n");
      out.write("\t    </prompt>\n");
      out.write("            \n");
      out.write("\t    <option  dtmf=\"1\" value=\"1\"/>\n");
      out.write("            <option  dtmf=\"3\" value=\"3\"/>\n");
      out.write("\t    <option  dtmf=\"0\" value=\"0\"/>\n");
      out.write("\t    <option  dtmf=\"\\*\" value=\"*\"/>\n");
      out.write("\t    <option  dtmf=\"#\" value=\"#\"/>\n");
      out.write("\n");
      out.write("\t    <noinput>\n");
      out.write("\t\t<goto nextitem=\"submsg\"/>\n");
      out.write("\t    </noinput>\n");
      out.write("\t    <nomatch>\n");
      out.write("\t\t<log expr=\"rec_help\" label=\"39\"></log>\n");
      out.write("\t\t<goto nextitem=\"submsg\"/>\n");
      out.write("\t    </nomatch>\n");
      out.write("\n");
      out.write("\t    <filled>\n");
      out.write("\t\t<log expr=\"rec_help\" label=\"39\"></log>\n");
      out.write("\t \t<if cond=\"rec_help == '1'\">\n");
      out.write("\t\t    <!-- Play message and determine what to do with recorded message -->\n");
      out.write("\t\t    <value expr=\"submsg\"/>\n");
      out.write("\t\t    <goto nextitem=\"process_submsg\"/>\n");
      out.write("                <elseif cond=\"rec_help == '3' || rec_help == '*'\"/>\n");
      out.write("\t\t    <!-- Beep and rerecord -->\n");
      out.write("                    <goto nextitem=\"submsg\"/>\n");
      out.write("\t\t<elseif cond=\"rec_help == '0'\"/>\n");
      out.write("\t\t    <!-- Replay help prompt -->\n");
      // Clearing rec_help leaves the field unfilled, so the form visits it again and the help
      // prompt plays once more.
      out.write("\t\t    <clear namelist=\"rec_help\"/>\n");
      out.write("\t\t<elseif cond=\"rec_help == '#'\"/>\n");
      out.write("\t\t    <!-- Determine what to do with recorded message -->\n");
      out.write("\t\t    <goto nextitem=\"process_submsg\"/>\n");
      out.write("\t\t</if>\n");
      out.write(" \t    </filled>\n");
      out.write("\t</field>\n");
      out.write("\n");
      out.write("\t<!--\n");
      out.write("\t    Determine what to do with the recorded message.\n");
      out.write("\t--> \n");
      // Reached from the record handler or the help menu. It checks length, plays a closing prompt
      // picked by case, sets the return target and submits.
      out.write("\t<block name=\"process_submsg\">\n");
      // &lt; is the XML escape for less-than. For example, a 700 ms take is under 1000, so the
      // caller hears the too-short prompt and nothing is submitted.
      out.write("\t    <if cond=\"submsg$.duration &lt; minMsgLen\">\n");
      out.write("\t\t<prompt>\n");
      out.write("\t\t    <!--/*= TRACE MESSAGE voicemail vxml 2275 \"Your recording is too short. Record a longer message\" =*/-->\n");
      out.write("\t\t    <audio expr=\"'prompt=voicemail/prompts/'+lang+'/AvAesopCustom/AvAesopCustom'+lang+'275.wav'\"/>\n");
      out.write("\t\t</prompt>\n");
      out.write("\t\t<goto nextitem=\"reprompt_and_record\"/>\n");
      // A recording that reached its maxtime plays the maximum-length prompt. The message is still
      // submitted.
      out.write("\t    <elseif cond=\"submsg$.maxtime\"/>\n");
      out.write("\t\t<!--/*= TRACE MESSAGE voicemail vxml 5026 \"Sorry. You have reached the maximum length for a recording\" =*/-->\n");
      out.write("\t\t<audio expr=\"'prompt=voicemail/prompts/'+lang+'/AvConvUtils/AvConvUtils'+lang+'026.wav'\"/>\n");
      // For a normal-length take, callers whose language is JPN hear no thank-you prompt; all
      // others do.
      out.write("\t    <elseif cond=\"lang != 'JPN'\"/>\n");
      out.write("\t\t<!--/*= TRACE MESSAGE voicemail vxml 15057 \"Thank you.\" =*/-->\n");
      out.write("\t\t<audio expr=\"'prompt=voicemail/prompts/'+lang+'/AvSubSendMsg/AvSubSendMsg'+lang+'057.wav'\"/>\n");
      out.write("\t    </if>\n");
      out.write("    \n");
      // While a message is being edited, the flag is reset and the caller goes to edit_msg, so the
      // next recording follows the normal send path.
      out.write("\t    <if cond=\"application.msg_editing == 'true'\">\n");
      out.write("\t\t<assign name=\"application.msg_editing\" expr=\"'false'\"/>\n");
      out.write("\t\t<assign name=\"next_form\" expr=\"'send_main_menu.vxml#edit_msg'\"/>\n");
      out.write("\t    <else/>\n");
      out.write("\t\t<assign name=\"next_form\" expr=\"'send_main_menu.vxml#msgsend_or_msgopt'\"/>\n");
      out.write("\t    </if>\n");
      out.write("\n");
      out.write("            <!-- The message has been successfully recorded -->\n");
      out.write("            <assign name=\"application.msg_recorded\" expr=\"'true'\"/>\n");
      out.write("            <assign name=\"func_type\" expr=\"'save'\"/>\n");
      // The only exit that hands the audio to the server; it posts the recording with func_type,
      // next_form and the recording size.
      out.write("\t    <submit next=\"tempRecordedMsg.jsp\" namelist=\"func_type next_form submsg submsg$.size\" method=\"post\"/>\n");
      out.write("\t</block>\n");
      out.write("\n");
      out.write("\t<!--\n");
      out.write("            Unwind back to the \"record_message\" prompt\n");
      out.write("\t--> \n");
      // Leaves this document for send_main_menu.vxml, so a take that reaches this block is not
      // submitted.
      out.write("\t<block name=\"reprompt_and_record\">\n");
      out.write("\t<goto next=\"send_main_menu.vxml#record_message\"/>\n");
      out.write("\t</block>\n");
      out.write("\n");
      out.write("    </form>\t\n");
      out.write("\n");
      out.write("    <!-- \n");
      out.write("        Catches the telephone hangup event.  It is used to logout of\n");
      out.write("        mailbox.\n");
      out.write("      -->\n");
      out.write("    <catch event=\"connection.disconnect.hangup\">\n");
      out.write("        <goto next=\"logout.jsp#hangup\"/>\n");
      out.write("    </catch>\n");
      out.write("</vxml>\n");
    } catch (java.lang.Throwable t) {
      // SkipPageException ends the page without error handling. Any other throwable first has
      // unflushed output discarded and is then given to the page context's handlePageException.
      if (!(t instanceof javax.servlet.jsp.SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try {
            out.clearBuffer();
          } catch (java.io.IOException e) {}
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
