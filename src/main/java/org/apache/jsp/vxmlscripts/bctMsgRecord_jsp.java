/*
 * Produces a VoiceXML 2.0 dialog that records a broadcast message and then decides what to do with
 * the audio. The service method writes static markup into the page's buffered writer. Java
 * computes only the record element's maxtime and the session timeout, taking the smaller of the
 * configured broadcast length and the system's free recording seconds. In the generated form, the
 * record item branches on the key that ended recording to rec_help, a replay, a re-record or
 * reprompt_and_record. The process_bct block checks the length and posts the audio to
 * bctMsgTemp.jsp.
 */
package org.apache.jsp.vxmlscripts;

import com.cisco.aesop.voicemail.Mailbox;
import com.cisco.aesop.voicemail.MailboxManager;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;

public final class bctMsgRecord_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * Shared by every request: it hands out and releases the per-request page context, and at init
   * it supplies the EL expression factory.
   */
  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  private static java.util.List _jspx_dependants;

  private javax.el.ExpressionFactory _el_expressionfactory;
  private org.apache.AnnotationProcessor _jsp_annotationprocessor;

  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Runs once before any request; both objects are looked up from the servlet context, the
   * annotation processor under an attribute keyed by its class name.
   */
  public void _jspInit() {
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
    _jsp_annotationprocessor = (org.apache.AnnotationProcessor) getServletConfig().getServletContext().getAttribute(org.apache.AnnotationProcessor.class.getName());
  }

  public void _jspDestroy() {
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    // Set to null first so the catch and finally blocks can test and release whatever was created
    // before a failure.
    PageContext pageContext = null;
    HttpSession session = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;
    PageContext _jspx_page_context = null;


    try {
      response.setContentType("text/html");
      // Arguments: no error page, a session is needed, an 8192-byte buffer and autoflush on;
      // buffering lets the catch block discard partial output.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      // Keeps the original writer so the catch block can clear the same buffer the markup went
      // into.
      _jspx_out = out;

      out.write("<?xml version = \"1.0\"?>\n");
      out.write("<!DOCTYPE vxml SYSTEM \"voicexml.dtd\">\n");
      out.write("<vxml version=\"2.0\" xmlns=\"http://www.w3.org/2001/vxml\" application=\"rootAdmin.jsp\">\n");
      out.write("    <meta name = \"author\" content = \"jdoe\"/> \n");
      out.write("    <meta name = \"copyright\" content = \"2004, 2006 Example Systems Inc.\"/>\n");
      out.write("    <meta name = \"description\" content = \"Send, Reply and Forward operations\"/>\n");
      out.write("\n");
      out.write("    <var name=\"lang\" expr=\"application.promptlang\"/>    \t\n");
      // minMsgLen is compared with bctmsg$.duration, which VoiceXML reports in milliseconds, so
      // 1000 rejects recordings shorter than one second.
      out.write("    <var name=\"minMsgLen\" expr=\"");
      out.print(1000);
      out.write("\"/>\n");
      out.write("\n");
      out.write("    <form id=\"start_recording\">\n");
      out.write("\t<!--\n");
      out.write("\t    Records the broadcast message to a maximum of 15 minutes\n");
      out.write("\t    '1' - repeats the recorded message and finish recording\n");
      out.write("\t    '3' - re-records the message\n");
      out.write("\t    '*' - re-records the message\n");
      out.write("\t    '#' - finish recording\n");
      out.write("\t  -->\n");
      out.write(" \t\n");
      out.write("        ");

        // The rest of the page needs a session; without one the caller gets a 500 and nothing more
        // is written, though the finally block still runs.
        HttpSession httpsession = request.getSession(false);
        if (httpsession == null)
        {
            response.sendError(500, "Session not created.");
            return;
        }
        // Baseline of 300 seconds of inactivity; it is raised below once the recording limit is
        // known.
        httpsession.setMaxInactiveInterval(300);

        // If the lookup below throws, this stays 0, so the record element is still written, with
        // maxtime="0s", after the block that goes to error.vxml.
        int iMaxMessageLen = 0;

        try {
            // The limit is the smaller of the two values, e.g. a configured 900 s with 600 s free
            // gives maxtime 600s and a session timeout of 900 s, so the session outlives a
            // full-length recording.
            MailboxManager vmmanager = MailboxManager.getInstance();

  	    // Get the maximum length of a broadcast message, limited by the free space

            iMaxMessageLen = Math.min(vmmanager.getMaxBroadcastLength(),
                                      Mailbox.getSystemFreeSpaceSecs());

            // add default timeout in case the max message len is configured to be large
            httpsession.setMaxInactiveInterval(iMaxMessageLen + 300);
        } catch (Exception e) {
            e.printStackTrace();

            // The block is placed first in the form, so the error page takes over before the record
            // item runs.
            out.write("<block><goto next=\"error.vxml\"/></block>");
        }
      // Each of the keys 0, 1, 3, # and * stops the recording, and the filled handler below reads
      // which one it was from bctmsg$.termchar.
      out.write("<property name=\"com.cisco.record.termchars\" value=\"013#*\"/>");
      // maxtime is in seconds. finalsilence ends the recording after 4 s of silence, and dtmfterm
      // lets a key press end it.
      out.write("<record name=\"bctmsg\" beep=\"true\" maxtime=\"");
      out.print(iMaxMessageLen);
      out.write("s");
      out.write("\" finalsilence=\"4s\" dtmfterm=\"true\" type=\"audio/wav\">");
      out.write("\n");
      out.write("            <filled>\n");
      // '#' matches no branch, so it falls through to process_bct. '1' plays the recording with
      // value and then also reaches process_bct.
      out.write("                <if cond=\"bctmsg$.termchar == '0'\">\n");
      out.write("                    <goto nextitem=\"rec_help\"/>\n");
      out.write("                <elseif cond=\"bctmsg$.termchar == '1'\"/>\n");
      out.write("                    <value expr=\"bctmsg\"/>\n");
      out.write("                <elseif cond=\"bctmsg$.termchar == '3'\"/>\n");
      out.write("                    <goto nextitem=\"bctmsg\"/>\n");
      out.write("                <elseif cond=\"bctmsg$.termchar == '*'\"/>\n");
      out.write("                    <goto nextitem=\"reprompt_and_record\"/>\n");
      out.write("                </if>\n");
      out.write("\n");
      out.write("                <goto nextitem=\"process_bct\"/>\n");
      out.write("            </filled>\n");
      out.write("        </record>\n");
      out.write("\n");
      out.write("\t<!--\n");
      out.write("\t    Play the Recording Help.\n");
      out.write("\t  --> \n");
      // A modal field listens only to its own grammar, and termlength 1 ends collection after a
      // single key.
      out.write("\t<field name=\"rec_help\" modal=\"true\">\n");
      out.write("\t    <property name=\"com.cisco.dtmf.termlength\" value=\"1\"/>   \t    \n");
      out.write("\t    <prompt>\n");
      out.write("\t\t<!--/*= TRACE MESSAGE voicemail vxml 2003 \"Recording Help.  To play your recording, press 1.  To delete the recording and start over, press 3.  To stop recording, press #.\" =*/-->\n");
      out.write("\t\t<audio expr=\"'prompt=voicemail/prompts/'+lang+'/AvAesopCustom/AvAesopCustom'+lang+'003.wav'\"/>\n");
      out.write("\t    </prompt>\n");
      out.write("           \n");
      out.write("\t    <option  dtmf=\"1\" value=\"1\"/>\n");
      out.write("            <option  dtmf=\"3\" value=\"3\"/>\n");
      out.write("\t    <option  dtmf=\"0\" value=\"0\"/>\n");
      out.write("            <option  dtmf=\"\\*\" value=\"*\"/>\n");
      out.write("            <option  dtmf=\"#\" value=\"#\"/>\n");
      out.write("\n");
      // No input or an unmatched key sends the caller back to the record item, which re-records
      // the message.
      out.write("\t    <noinput>\n");
      out.write("\t\t<goto nextitem=\"bctmsg\"/>\n");
      out.write("\t    </noinput>\n");
      out.write("\t    <nomatch>\n");
      out.write("\t\t<log expr=\"rec_help\" label=\"39\"></log>\n");
      out.write("\t\t<goto nextitem=\"bctmsg\"/>\n");
      out.write("\t    </nomatch>\n");
      out.write("\n");
      out.write("\t    <filled>\n");
      out.write("\t\t<log expr=\"rec_help\" label=\"39\"></log>\n");
      out.write("\t \t<if cond=\"rec_help == '1'\">\n");
      out.write("\t\t    <!-- Play message and determine what to do with recorded message -->\n");
      out.write("\t\t    <value expr=\"bctmsg\"/>\n");
      out.write("\t\t    <goto nextitem=\"process_bct\"/>\n");
      out.write("                <elseif cond=\"rec_help == '3' || rec_help == '\\*'\"/>\n");
      out.write("\t\t    <!-- Beep and rerecord -->\n");
      out.write("                    <goto nextitem=\"bctmsg\"/>\n");
      out.write("\t\t<elseif cond=\"rec_help == '0'\"/>\n");
      out.write("\t\t    <!-- Replay help prompt -->\n");
      // Clearing rec_help makes the form select this field again, so the help prompt plays once
      // more.
      out.write("\t\t    <clear namelist=\"rec_help\"/>\n");
      out.write("\t\t<elseif cond=\"rec_help == '#'\"/>\n");
      out.write("\t\t    <!-- Determine what to do with recorded message -->\n");
      out.write("\t\t    <goto nextitem=\"process_bct\"/>\n");
      out.write("\t\t</if>\n");
      out.write(" \t    </filled>\n");
      out.write("\t</field>\n");
      out.write("\n");
      out.write("\t<!--\n");
      out.write("\t    Determine what to do with the recorded message.\n");
      out.write("\t  --> \n");
      out.write("\t<block name=\"process_bct\">\n");
      // The comparison is escaped as &lt; because it sits inside an XML attribute.
      out.write("            <if cond=\"bctmsg$.duration &lt; minMsgLen\">\n");
      out.write("\t\t<prompt>\n");
      out.write("\t\t    <!--/*= TRACE MESSAGE voicemail vxml 2275 \"Your recording is too short. Record a longer message\" =*/-->\n");
      out.write("\t\t    <audio expr=\"'prompt=voicemail/prompts/'+lang+'/AvAesopCustom/AvAesopCustom'+lang+'275.wav'\"/>\n");
      out.write("\t\t</prompt>\n");
      out.write("\t\t<goto nextitem=\"reprompt_and_record\"/>\n");
      // The maximum length prompt plays only when the recording reached its maxtime.
      out.write("            <elseif cond=\"bctmsg$.maxtime\"/>\n");
      out.write("                <!--/*= TRACE MESSAGE voicemail vxml 5026 \"You have reached the maximum length for a recording\" =*/-->\n");
      out.write("\t\t<audio expr=\"'prompt=voicemail/prompts/'+lang+'/AvConvUtils/AvConvUtils'+lang+'026.wav'\"/>\n");
      // When lang is JPN, a normal-length recording gets no closing prompt.
      out.write("\t    <elseif cond=\"lang != 'JPN'\"/>\n");
      out.write("\t\t<!--/*= TRACE MESSAGE voicemail vxml 15057 \"Thank you.\" =*/-->\n");
      out.write("\t\t<audio expr=\"'prompt=voicemail/prompts/'+lang+'/AvSubSendMsg/AvSubSendMsg'+lang+'057.wav'\"/>\n");
      out.write("\t    </if>\n");
      out.write("\n");
      out.write("\t    <var name=\"next_form\"/>\n");
      out.write("            <!-- Message recorded so proceed to next step -->\n");
      // In edit mode the flag is reset and the caller returns to message review; otherwise the
      // flow continues to date review.
      out.write("\t    <if cond=\"application.msg_editing == 'true'\">\n");
      out.write("\t\t<assign name=\"application.msg_editing\" expr=\"'false'\"/>\n");
      out.write("\t\t<assign name=\"next_form\" expr=\"'broadcast_msg_send.vxml#msg_review'\"/>\n");
      out.write("\t    <else/>\n");
      out.write("\t\t<assign name=\"next_form\" expr=\"'broadcast_msg_send.vxml#date_review'\"/>\n");
      out.write("\t    </if>\n");
      out.write("\n");
      // Marks the recording as made before the submit leaves the document.
      out.write("            <assign name=\"application.msg_recorded\" expr=\"'true'\"/>\n");
      out.write("            <var name=\"func_type\" expr=\"'save'\"/>\n");
      // Posts the save request, the chosen next form, the recorded audio and its size to
      // bctMsgTemp.jsp.
      out.write("\t    <submit next=\"bctMsgTemp.jsp\" namelist=\"func_type next_form bctmsg bctmsg$.size\" method=\"post\"/>\n");
      out.write("\t</block>\n");
      out.write("\n");
      out.write("\t<!--\n");
      out.write("            Unwind to the \"record_message\" prompt\n");
      out.write("\t  --> \n");
      // Reached from '*' during recording and from a too-short recording; it leaves this document
      // for the record_message form.
      out.write("\t<block name=\"reprompt_and_record\">\n");
      out.write("\t<goto next=\"broadcast_msg_send.vxml#record_message\"/>\n");
      out.write("\t</block>\n");
      out.write("    </form>\t\n");
      out.write("\n");
      out.write("    <!-- \n");
      out.write("        Catches the telephone hangup event.\n");
      out.write("        Is is used to clear hanging messages and session variables.\n");
      out.write("      -->\n");
      // A hangup anywhere in the document goes to adminHangup.jsp.
      out.write("    <catch event=\"connection.disconnect.hangup\">\n");
      out.write("        <goto next=\"adminHangup.jsp\"/>\n");
      out.write("    </catch>\n");
      out.write("</vxml>\n");
    } catch (Throwable t) {
      // A SkipPageException just ends the page. Any other throwable discards the buffered,
      // half-written VoiceXML and is passed to handlePageException.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try { out.clearBuffer(); } catch (java.io.IOException e) {}
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on every exit, including the early return after sendError.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
