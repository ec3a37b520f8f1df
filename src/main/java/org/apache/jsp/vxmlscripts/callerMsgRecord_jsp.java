/*
 * Builds, for each request, a VoiceXML 2.0 document that records a caller's message and then lets
 * the caller send, replay, re-record or cancel it. _jspService writes fixed markup and splices in
 * values from the request parameters "calling_number", "caller_name" and "live_record", from the
 * Mailbox held in the caller's session, and from the session's multi-message settings. Live
 * recordings use the system maximum for both the record time and the ceiling; ordinary messages
 * use the caller-message size and the mailbox message size. The emitted forms pass control back to
 * callerMsg.jsp by POST, with fn_type naming the action and next_doc naming where to continue. If
 * the session or its "mailbox" entry is absent, the recording form gets a goto to error.vxml
 * instead.
 */
package org.apache.jsp.vxmlscripts;

import com.cisco.aesop.voicemail.Debug;
import com.cisco.aesop.voicemail.Mailbox;
import com.cisco.aesop.voicemail.MailboxManager;

import javax.servlet.http.HttpSession;

/**
 * <code>callerMsgRecord_jsp()</code> generates VoiceXML document for
 * the caller message recording.
 */
public final class callerMsgRecord_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * Shared by all requests; it hands out the page context at the start of _jspService and takes it
   * back in the finally block.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Returned by getDependants; nothing in this class assigns it.
   */
  private static java.util.List _jspx_dependants;

  private javax.el.ExpressionFactory _el_expressionfactory;
  private org.apache.AnnotationProcessor _jsp_annotationprocessor;

  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Reads the expression factory from the application context, and the annotation processor from a
   * servlet-context attribute keyed by that class's name; _jspService uses neither.
   */
  public void _jspInit() {
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
    _jsp_annotationprocessor = (org.apache.AnnotationProcessor) getServletConfig().getServletContext().getAttribute(org.apache.AnnotationProcessor.class.getName());
  }

  public void _jspDestroy() {
  }

  /**
   * Sets up the page context and writer, then streams the whole document in one pass: recording
   * form, option menu, helper forms, then the save forms, whose content depends on session
   * attributes read partway through.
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
      // Asks for a session, an 8192-byte buffer and autoflush. Because output is buffered, the
      // handler at the end can still clear what has not yet been flushed if something fails.
      pageContext = _jspxFactory.getPageContext(this, request, response, null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("<?xml version = \"1.0\"?>\n");
      out.write("<!DOCTYPE vxml SYSTEM \"voicexml.dtd\">\n");
      out.write("<vxml version = \"2.0\" xmlns=\"http://www.w3.org/2001/vxml\" application=\"callerRoot.jsp\">\n");
      out.write("    <meta name = \"author\" content = \"Jane Roe\"/> \n");
      out.write("    <meta name = \"copyright\" content = \"2002-2007 Example Corp.\"/>\n");
      out.write("    <meta name = \"description\" content = \"Saves Caller Message\"/>\n");
      out.write("\n");
      out.write("    \n");
      // These document-scope variables are shared by every form below. msgSaved guards each submit
      // path so that a hangup after a save does not send the message again, and urgent is set by
      // the option menu.
      out.write("    <var name=\"lang\" expr=\"application.promptlang\"/>\n");
      out.write("    <var name=\"urgent\" expr=\"'false'\"/>\n");
      out.write("    <var name=\"msgSaved\" expr=\"'false'\"/>\n");
      // The recording's callermsg$.duration is in milliseconds, so 1000 sets a one-second minimum
      // for an ordinary message.
      out.write("    <var name=\"minMsgLen\" expr=\"");
      out.print(1000);
      out.write("\"/>\t\n");
      out.write("    <var name=\"multMsgsSameMbx\" expr=\"'0'\"/>\n");
      out.write("    <var name=\"multMsgsDiffMbx\" expr=\"'0'\"/>\n");
      // Starts as a boolean, but the recording form assigns the string 'true', and both hangup
      // handlers compare against that string.
      out.write("    <var name=\"isLiveRecord\" expr=\"false\"/>\n");
      out.write("\n");
      out.write("    <form id=\"recordmsg\">\n");
      out.write("\t<property name=\"com.cisco.dtmf.termlength\" value=\"1\"/>\n");
      out.write("\t");

	// If the try block below fails, these keep their defaults. Example: with no mailbox in the
	// session, the error goto is written and then a record element with maxtime="0s" and
	// dtmfterm="true".
	int recordTime     = 0;
	int maxRecordTime  = 0;
	String liveRecord  = null;
	String dtmfTerm    = "true";
	// Configure playing of Record beep
	String beepAttrs = "beep=\"true\"";
	// Passing false means no new session is created; the page depends on an existing one that
	// already holds the mailbox.
	HttpSession callerSession = request.getSession(false);
	if (callerSession == null) {
	    // This sends the error but does not return. Execution carries on, and the callerSession
	    // calls below then throw, which ends in the catch that emits the error goto.
	    response.sendError(500,"Session not created.");
	}
	try  {
	    String callingPartyNum = request.getParameter("calling_number");
	    Debug.log(this,3,"The calling party number is "+callingPartyNum);
	    // Stored only when the parameter is sent, so a value already in the session is kept on
	    // requests that omit it.
	    if (callingPartyNum != null) {
		callerSession.putValue("callingNumber",callingPartyNum);
	    }
	    String nameStr = request.getParameter("caller_name");        
	    Debug.log(this, 3, "callerName=" + nameStr);
	    if (nameStr != null) {
		Debug.log(this, 3, "session.putValue(callerName)");
		callerSession.putValue("callerName", nameStr);
	    }
	    liveRecord = request.getParameter("live_record");
	    // A missing "mailbox" entry leaves this null, and the first mailbox call below throws into
	    // the catch that writes the error goto.
	    Mailbox mailbox = (Mailbox)callerSession.getValue("mailbox");
	    // Only the exact, case-sensitive string "true" selects live recording; any other value, or
	    // none, takes the ordinary path.
	    if ((liveRecord != null) && (liveRecord.equals("true"))) {
		out.write("<block>");
		out.write("<assign name=\"isLiveRecord\" expr=\"'true'\"/>");
		out.write("</block>");
		// Both limits are the same here, so the maxtime test in the filled handler would see
		// recordTime == maxRecordTime. The filled content for live calls does not use it, though.
		recordTime    = mailbox.getMaxSystemRecordingSeconds();
		maxRecordTime = recordTime;
		// digits do not end a live recording
		dtmfTerm = "false";

		// Add Record beep params if specified
		int recordBeepInterval = MailboxManager.getLiveRecordBeepInterval();
		int recordBeepDuration = MailboxManager.getLiveRecordBeepDuration();

		// The interval is added only together with a positive duration. Example: interval 15 and
		// duration 200 give beep="true" beepinterval="15s" beepduration="200ms"; a duration of 0
		// leaves just beep="true".
		if (recordBeepDuration > 0) {
		    beepAttrs += (" beepinterval=\"" + recordBeepInterval + 
				  "s\" beepduration=\"" + recordBeepDuration + "ms\"");
		}
	    } else {
		// recordTime caps this message and maxRecordTime is the mailbox ceiling. When they differ,
		// a recording stopped at maxtime plays the mailbox-full prompt rather than the plain
		// maximum-length prompt.
		recordTime    = mailbox.getMaxCallerMessageSize();
		maxRecordTime = mailbox.getMaxMessageSize();
	    }
	    // Set inactive interval such that session is guaranteed not to expire while recording.
	    callerSession.setMaxInactiveInterval(recordTime + 300);
	} catch (Exception e) {
	    // The goto block lands inside the recordmsg form ahead of the record element. Writing then
	    // carries on, so the rest of the document is still produced.
	    e.printStackTrace();
	    out.write("<block><goto next=\"error.vxml\"/></block>");
	}
	Debug.log(this,3,"recordTime: " + recordTime + ", maxRecordTime: " + maxRecordTime);
	Debug.log(this,3,"Record Beep settings: " + beepAttrs);
	
	/*
	 * Only "#" is set as the record termination character.
	 */
	out.write("<var name =\"recordTime\" expr='" + recordTime + "'/>");
	// Emitted as VoiceXML variables so the filled handler can compare the two limits when a caller
	// reaches maxtime.
	out.write("<var name =\"maxRecordTime\" expr='" + maxRecordTime + "'/>");
	out.write("<property name=\"com.cisco.record.termchars\" value=\"#\"/>");
	// Example: an ordinary message with recordTime 120 gives maxtime="120s" finalsilence="4s"
	// dtmfterm="true". A live recording gets dtmfterm="false" and any extra beep attributes.
	out.write("<record name=\"callermsg\" " + beepAttrs +
		  " maxtime=\"" + recordTime + "s\" finalsilence=\"4s\" " +
		  "dtmfterm=\"" + dtmfTerm + "\"" + " type=\"audio/wav\">");
	out.write("\n");
	out.write("\t\n");
	out.write("\t    <filled>\n\n");
	out.write("        ");

	// Repeats the live check from the try block; it chooses which filled content goes into the
	// record element.
	if ((liveRecord != null) && (liveRecord.equals("true"))) {
	
      out.write("\n");
      out.write("\t\n");
      // msgSaved is set before the submit, so neither hangup handler sends this recording a second
      // time. The audio and its size go with next_doc 'disconnect'.
      out.write("\t    <assign name=\"msgSaved\" expr=\"'true'\"/>\n");
      out.write("\n");
      out.write("\t    <var name=\"fn_type\" expr=\"'live_record'\"/>\n");
      out.write("\t    <var name=\"next_doc\" expr=\"'disconnect'\"/>\n");
      out.write("\t    <submit next=\"callerMsg.jsp\" \n");
      out.write("\t\tnamelist=\"fn_type next_doc urgent callermsg callermsg$.size\"\n");
      out.write("\t\tmethod=\"post\" />\n");
      out.write("\t\n");
      out.write("        ");

	} else {
	
      out.write("\n");
      out.write("\t\n");
      // A recording shorter than minMsgLen is rejected. Tracing the counter: 0 becomes 1 and the
      // caller retries via caller_main.vxml, 1 becomes 2 and the caller retries again, and at 2
      // the call exits. So a third short recording ends the call.
      out.write("\t\t<if cond=\"callermsg$.duration &lt; minMsgLen\">\n");
      out.write("\t\t    <if cond=\"application.invalid_recording_count &lt; '2'\">\n");
      out.write("\t\t\t<assign name=\"application.invalid_recording_count\" expr=\"application.invalid_recording_count+1\"/>\t\n");
      out.write("\t\t\t<prompt>\n");
      out.write("\t\t\t    <!--/*= TRACE MESSAGE voicemail vxml 2275 \"Your recording is too short. Record a longer message\" =*/-->\n");
      out.write("\t\t\t    <audio expr=\"'prompt=voicemail/prompts/'+lang+'/AvAesopCustom/AvAesopCustom'+lang+'275.wav'\"/>\n");
      out.write("\t\t\t</prompt>\n");
      out.write("\t\t\t<goto next=\"caller_main.vxml\"/>\n");
      out.write("\t\t    <else/>\n");
      out.write("\t\t\t<exit/>\n");
      out.write("\t\t    </if>\n");
      // For a recording cut off at maxtime, one of two prompts plays, and then it falls through to
      // the save below like any accepted recording.
      out.write("\t\t<elseif cond = \"callermsg$.maxtime\"/>\n");
      out.write("                    <if cond = \"recordTime == maxRecordTime\">\n");
      out.write("\t    \t        <prompt>\n");
      out.write("\t\t\t    <!--/*= TRACE MESSAGE voicemail vxml 5026 \"You have reached the maximum length for a recording\" =*/-->\n");
      out.write("\t\t            <audio expr=\"'prompt=voicemail/prompts/'+lang+'/AvConvUtils/AvConvUtils'+lang+'026.wav'\"/>\n");
      out.write("\t\t        </prompt>\n");
      out.write("                    <else/>\n");
      out.write("\t    \t        <prompt>\n");
      out.write("\t\t\t    <!--/*= TRACE MESSAGE voicemail vxml 2050 \"You have reached the maximum length for the recording as the recipent mailbox is full.\" =*/-->\n");
      out.write("\t\t            <audio expr=\"'prompt=voicemail/prompts/'+lang+'/AvAesopCustom/AvAesopCustom'+lang+'050.wav'\"/>\n");
      out.write("\t\t        </prompt>\n");
      out.write("                    </if>\n");
      out.write("\t \t</if>\n");
      // Only accepted recordings get here, because the short-recording branch always either jumps
      // away or exits. The counter therefore restarts for the next recording.
      out.write("\t\t<assign name=\"application.invalid_recording_count\" expr=\"0\"/>\n");
      out.write("                <var name=\"fn_type\" expr=\"'save'\"/>\n");
      // The recording is posted without urgent, and next_doc points back to this page's msg_option
      // menu. msgSaved stays 'false', so a later send or hangup still submits.
      out.write("                <var name=\"next_doc\" expr=\"'callerMsgRecord.jsp#msg_option'\"/>\n");
      out.write("                <submit next=\"callerMsg.jsp\" namelist=\"fn_type next_doc callermsg callermsg$.size\"\n");
      out.write("                method=\"post\" />\n\n");
      out.write("        ");

	}
	
      out.write("\n");
      out.write("\t\n");
      out.write("\t    </filled>\n");
      out.write("\t</record>\n");
      // Form-level hangup handler. It posts the audio only if nothing was saved yet and the
      // recording passed the duration test; fn_type follows isLiveRecord.
      out.write("\t<catch event=\"connection.disconnect.hangup\">\n");
      out.write("\t    <var name=\"fn_type\"/>\n");
      out.write("\n");
      out.write("\t    <if cond=\"isLiveRecord=='true'\">\n");
      out.write("\t\t<assign name=\"fn_type\" expr=\"'live_record'\"/>\n");
      out.write("\t    <else/>\n");
      out.write("\t\t<assign name=\"fn_type\" expr=\"'send'\"/>\n");
      out.write("\t    </if>\n");
      out.write("\n");
      out.write("\t    <if cond=\"msgSaved=='false' &amp; callermsg$.duration > minMsgLen\">\n");
      out.write("\t\t<assign name=\"msgSaved\" expr=\"'true'\"/>\n");
      out.write("\t\t<var name=\"next_doc\" expr=\"'disconnect'\"/>\n");
      out.write("\t\t<submit next=\"callerMsg.jsp\" namelist=\"fn_type next_doc urgent callermsg callermsg$.size\"\n");
      out.write("                method=\"post\" />\n");
      out.write("\t    </if>\n");
      out.write("\n");
      out.write("\t    <exit/>\n");
      out.write("\t</catch>\n");
      out.write("\n");
      out.write("    </form>\t\n");
      out.write("\n");
      // Option menu: 1 and 2 set urgent to false or true before save_msg, and # saves with urgent
      // unchanged. 6 cancels, 3 replays and 4 re-records. The first silence reprompts, and the
      // second goes to save_msg_and_goodbye.
      out.write("    <form id=\"msg_option\">\n");
      out.write("\t<property name=\"com.cisco.dtmf.termlength\" value=\"1\"/>\n");
      out.write("\t<field name=\"action\" modal=\"true\">\n");
      out.write("\t<!--    <property name=\"termchar\" value=\"\"/> -->\n");
      out.write("\n");
      out.write("            <prompt>\n");
      out.write("\t\t<!--/*= TRACE MESSAGE voicemail vxml 7002 \"To send this message with normal priority, press 1.  To send this message with urgent priority, press 2.\" =*/-->\n");
      out.write("\t\t<audio expr=\"'prompt=voicemail/prompts/'+lang+'/AvPHGreet/AvPHGreet'+lang+'002.wav'\"/>\n");
      out.write("\t\t<!--/*= TRACE MESSAGE voicemail vxml 2004 \"To play your message, press 3. To re-record it, press 4.\" =*/--> \n");
      out.write("\t\t<audio expr=\"'prompt=voicemail/prompts/'+lang+'/AvAesopCustom/AvAesopCustom'+lang+'004.wav'\"/>\n");
      out.write("\t\t<!--/*= TRACE MESSAGE voicemail vxml 7403 \"To cancel press 6\" =*/-->\n");
      out.write("\t\t<audio expr=\"'prompt=voicemail/prompts/'+lang+'/AvPHGreet/AvPHGreet'+lang+'403.wav'\"/>\n");
      out.write("\t    </prompt>\n");
      out.write("\n");
      out.write("            <option dtmf=\"1\" value=\"1\"/>\n");
      out.write("            <option dtmf=\"2\" value=\"2\"/>\n");
      out.write("            <option dtmf=\"3\" value=\"3\"/>\n");
      out.write("            <option dtmf=\"4\" value=\"4\"/>\n");
      out.write("            <option dtmf=\"6\" value=\"6\"/>\n");
      out.write("            <option dtmf=\"#\" value=\"#\"/>\n");
      out.write("\n");
      out.write("            <noinput count=\"1\">\n");
      out.write("                <reprompt/>\n");
      out.write("            </noinput>\n");
      out.write("            <noinput count=\"2\">\n");
      out.write("\t\t<goto next=\"#save_msg_and_goodbye\"/>\n");
      out.write("            </noinput>\n");
      out.write("            <nomatch>\n");
      out.write("\t\t<log expr=\"action\" label=\"9\"></log>\n");
      out.write("\t\t<!--/*= TRACE MESSAGE voicemail vxml 5010 \"Invalid selection. Try again.\" =*/-->\n");
      out.write("                <audio expr=\"'prompt=voicemail/prompts/'+lang+'/AvConvUtils/AvConvUtils'+lang+'010.wav'\"/>\n");
      out.write("                <reprompt/>\n");
      out.write("            </nomatch>\n");
      out.write("\n");
      out.write("\t    <filled>\n");
      out.write("\t\t<log expr=\"action\" label=\"9\"></log>\n");
      out.write("       \t\t<if cond=\"action==1\">\n");
      out.write("\t\t    <assign name=\"urgent\" expr=\"'false'\"/>\n");
      out.write("\t\t    <goto next=\"#save_msg\"/>\n");
      out.write("\t\t<elseif cond=\"action==2\"/>\n");
      out.write("\t\t    <assign name=\"urgent\" expr=\"'true'\"/>\n");
      out.write("\t\t    <goto next=\"#save_msg\"/>\n");
      out.write("                <elseif cond=\"action=='#'\"/>\n");
      out.write("                    <goto next=\"#save_msg\"/>\n");
      out.write("       \t\t<elseif cond=\"action==6\"/>\n");
      out.write("\t\t    <goto next=\"#cancel_msg\"/>\n");
      out.write("\t\t<elseif cond=\"action==3\"/>\n");
      out.write("\t\t    <goto next=\"#play_msg\"/>\n");
      out.write("\t \t<elseif cond=\"action==4\"/>\n");
      out.write("\t\t    <goto next=\"#rerecord_msg\"/>\n");
      out.write("\t\t</if>\n");
      out.write("\t    </filled>\n");
      out.write("\t</field>\n");
      out.write("    </form>\n");
      out.write("\n");
      // Cancel plays its prompt and goes straight to the operator transfer; nothing is posted to
      // callerMsg.jsp from this form.
      out.write("    <form id=\"cancel_msg\">\n");
      out.write("\t<block name=\"cancel\">\n");
      out.write("\t    <!--/*= TRACE MESSAGE voicemail vxml 15018 \"Message canceled.\" =*/-->\n");
      out.write("\t    <audio expr=\"'prompt=voicemail/prompts/'+lang+'/AvSubSendMsg/AvSubSendMsg'+lang+'018.wav'\"/>\n");
      out.write("\t    <goto next=\"#operator\"/>\n");
      out.write("        </block>\n");
      out.write("    </form>\n");
      out.write("\n");
      // Asks callerMsg.jsp to play the recording, naming post_play_msg as where to continue.
      out.write("    <form id=\"play_msg\">\n");
      out.write("\t<block>\n");
      out.write("\t    <var name=\"fn_type\" expr=\"'play'\"/>\n");
      out.write("\t    <var name=\"next_doc\" expr=\"'callerMsgRecord.jsp#post_play_msg'\"/>\n");
      out.write("\t    <submit next=\"callerMsg.jsp\" namelist=\"fn_type next_doc\"\n");
      out.write("\t    \tmethod=\"post\" />\n");
      out.write("\t</block>\n");
      out.write("    </form>\n");
      out.write("\n");
      // With a 1 ms timeout and an empty termchar, this field resolves almost at once. Silence, *
      // or # return to msg_option, and any other key plays an error prompt and replays the
      // message.
      out.write("    <form id=\"post_play_msg\">\n");
      out.write("\t<property name=\"com.cisco.dtmf.termlength\" value=\"1\"/>\n");
      out.write("        <field name=\"playmsg_option\" modal=\"true\">\n");
      out.write("\t    <property name=\"timeout\" value=\"1ms\"/>\n");
      out.write("            <property name=\"termchar\" value=\"\"/>\n");
      out.write("            <option dtmf=\"\\*\" value=\"*\"/>\n");
      out.write("            <option dtmf=\"#\" value=\"#\"/>\n");
      out.write("\n");
      out.write("            <noinput>\n");
      out.write("                <goto next=\"#msg_option\"/>\n");
      out.write("            </noinput>\n");
      out.write("            <nomatch>\n");
      out.write("                <log expr=\"playmsg_option\" label=\"131\"></log>\n");
      out.write("                <!--/*= TRACE MESSAGE voicemail vxml 5010 \"Invalid selection. Try again.\" =*/-->\n");
      out.write("                <audio expr=\"'prompt=voicemail/prompts/'+lang+'/AvConvUtils/AvConvUtils'+lang+'010.wav'\"/>\n");
      out.write("                <goto next=\"#play_msg\"/>\n");
      out.write("            </nomatch>\n");
      out.write("\n");
      out.write("            <filled>\n");
      out.write("                <log expr=\"playmsg_option\" label=\"131\"></log>\n");
      out.write("                <if cond=\"playmsg_option=='*'\">\n");
      out.write("\t\t    <goto next=\"#msg_option\"/>\n");
      out.write("                <elseif cond=\"playmsg_option=='#'\"/>\n");
      out.write("\t\t    <goto next=\"#msg_option\"/>\n");
      out.write("                </if>\n");
      out.write("            </filled>\n");
      out.write("        </field>\n");
      out.write("    </form>\n");
      out.write("\n");
      // Jumps back to the recording form. msgSaved has not changed, so the new take is handled the
      // same as the first.
      out.write("    <form id=\"rerecord_msg\">\n");
      out.write("\t<block name=\"re_record\">\n");
      out.write("\t    <!--/*= TRACE MESSAGE voicemail vxml 7017 \"Recording.\" =*/-->\n");
      out.write("\t    <audio expr=\"'prompt=voicemail/prompts/'+lang+'/AvPHGreet/AvPHGreet'+lang+'017.wav'\"/>\n");
      out.write("\t    <goto next=\"#recordmsg\"/>\n");
      out.write("\t</block>\n");
      out.write("    </form>\t\n");
      out.write("\n");
      out.write("    <form id=\"save_msg\">\t\n");
      out.write("        ");

	// Read outside the try block above. These session values decide whether the caller is offered
	// more messages after saving.
	String sameMbxCfg = (String) callerSession.getAttribute("multMsgsSameMbx");
	String diffMbxCfg = (String) callerSession.getAttribute("multMsgsDiffMbx");

	// Sanity check
	if( ( sameMbxCfg == null ) ||
	    ( (!((sameMbxCfg.equals("0")) || (sameMbxCfg.equals("1")))) ) ) {
	    // Any value other than "0" or "1", including a missing one, becomes the literal string
	    // "null", which the VoiceXML below tests for.
	    sameMbxCfg = "null";
	}
	// Because of the check above, only '0', '1' or 'null' are spliced into the quoted expression.
	out.write("<block><assign name =\"multMsgsSameMbx\" expr=\"'" + sameMbxCfg + "'\"/></block>");

	if( ( diffMbxCfg == null ) ||
	    ( (!((diffMbxCfg.equals("0")) || (diffMbxCfg.equals("1")))) ) ) {
	    diffMbxCfg = "null";
	}
	out.write("<block><assign name =\"multMsgsDiffMbx\" expr=\"'" + diffMbxCfg + "'\"/></block>");

	
      out.write("\n");
      out.write("        <block>\n");
      out.write("            <!-- If both parameters are not set by using login.jsp -->\n");
      // If either setting is 'null', the subdialog supplies it; otherwise both session values are
      // copied to application scope and the form jumps straight to the save block.
      out.write("            <if cond=\"multMsgsSameMbx == 'null' || multMsgsDiffMbx == 'null'\">\n");
      out.write("                <goto nextitem=\"getMultMsgConfig\"/>\n");
      out.write("            <else/>\n");
      out.write("                <if cond=\"multMsgsSameMbx != 'null'\">\n");
      out.write("                    <assign name=\"application.finalMultMsgsSameMbx\" expr=\"multMsgsSameMbx\"/>\n");
      out.write("                </if>\n");
      out.write("                <if cond=\"multMsgsDiffMbx != 'null'\">\n");
      out.write("                    <assign name=\"application.finalMultMsgsDiffMbx\" expr=\"multMsgsDiffMbx\"/>\n");
      out.write("                </if>\n");
      out.write("                <goto nextitem=\"save\"/>\n");
      out.write("            </if>\n");
      out.write("        </block>\n");
      out.write("\n");
      // Both current values are posted. When the subdialog returns, only a 'null' setting is
      // replaced by its vmMultMsgsSameMbx or vmMultMsgsDiffMbx result; a setting of '0' or '1' is
      // kept.
      out.write("        <subdialog name=\"getMultMsgConfig\" src=\"getMultMsgConfig.jsp\" namelist=\"multMsgsSameMbx multMsgsDiffMbx\" method=\"post\">\n");
      out.write("          <filled>\n");
      out.write("              <if cond=\"multMsgsSameMbx == 'null'\">\n");
      out.write("                  <assign name=\"application.finalMultMsgsSameMbx\" expr=\"getMultMsgConfig.vmMultMsgsSameMbx\"/>\n");
      out.write("              <else/>\n");
      out.write("                  <assign name=\"application.finalMultMsgsSameMbx\" expr=\"multMsgsSameMbx\"/>\n");
      out.write("              </if>\n");
      out.write("              <if cond=\"multMsgsDiffMbx == 'null'\">\n");
      out.write("                  <assign name=\"application.finalMultMsgsDiffMbx\" expr=\"getMultMsgConfig.vmMultMsgsDiffMbx\"/>\n");
      out.write("              <else/>\n");
      out.write("                  <assign name=\"application.finalMultMsgsDiffMbx\" expr=\"multMsgsDiffMbx\"/>\n");
      out.write("              </if>\n");
      out.write("          </filled>\n");
      out.write("        </subdialog> \n");
      out.write(" \n");
      // Sends only on the first pass. Example: same-mailbox '0' and different-mailbox '1' give
      // next_doc 'more_messages'; '0' and '0' give 'operator'.
      out.write("\t<block name=\"save\">\n");
      out.write("            <var name=\"fn_type\"/>\n");
      out.write("            <var name=\"next_doc\"/>\n");
      out.write("\n");
      out.write("            <if cond=\"msgSaved == 'false'\">\n");
      out.write("\t\t<assign name=\"msgSaved\" expr=\"'true'\"/>\n");
      out.write("\t\t<assign name=\"fn_type\" expr=\"'send'\"/>\n");
      out.write("\n");
      out.write("                <if cond=\"application.finalMultMsgsSameMbx == '1' || application.finalMultMsgsDiffMbx == '1'\">\n");
      out.write("  \t\t  <assign name=\"next_doc\" expr=\"'more_messages'\"/>\n");
      out.write("                <else/>\n");
      out.write("                  <assign name=\"next_doc\" expr=\"'operator'\"/>\n");
      out.write("                </if>\n");
      out.write("    \t        <submit next=\"callerMsg.jsp\" namelist=\"fn_type next_doc urgent\"\n");
      out.write("\t            method=\"post\" />\n");
      out.write("            </if>\n");
      out.write("\t</block>\n");
      out.write("    </form>\n");
      out.write("\n");
      // Reached after two silences at the menu. It sends once with next_doc 'goodbye', using the
      // current urgent value.
      out.write("    <form id=\"save_msg_and_goodbye\">\n");
      out.write("\t<block name=\"save\">\n");
      out.write("            <if cond=\"msgSaved == 'false'\">\n");
      out.write("\t\t<assign name=\"msgSaved\" expr=\"'true'\"/>\n");
      out.write("\t\t<var name=\"fn_type\" expr=\"'send'\"/>\n");
      out.write("\t\t<var name=\"next_doc\" expr=\"'goodbye'\"/>\n");
      out.write("\t\t<submit next=\"callerMsg.jsp\" namelist=\"fn_type next_doc urgent\"\n");
      out.write("\t\t    method=\"post\" />\n");
      out.write("            </if>\n");
      out.write("\t</block>\n");
      out.write("    </form>\n");
      out.write("\n");
      out.write("    <!-- Transfer the call to the operator\n");
      out.write("      -->\n");
      // Posts global_txfer 'true' to xferToOperator.jsp; both cancel_msg and callerMsg.jsp's
      // next_doc 'operator' lead here.
      out.write("    <form id=\"operator\">\n");
      out.write("        <block>\n");
      out.write("            <var name=\"global_txfer\" expr=\"'true'\"/>\n");
      out.write("            <submit next=\"xferToOperator.jsp\" namelist=\"global_txfer\" method=\"post\"/>\n");
      out.write("        </block>\n");
      out.write("    </form>\n");
      out.write("\n");
      // Document-level hangup handler for forms without their own handler. Unlike the recording
      // form's handler, it posts without checking the duration and sends no audio, only fn_type,
      // next_doc 'disconnect' and urgent.
      out.write("    <catch event=\"connection.disconnect.hangup\">\n");
      out.write("\t<var name=\"fn_type\"/>\n");
      out.write("\n");
      out.write("\t<if cond=\"isLiveRecord=='true'\">\n");
      out.write("\t    <assign name=\"fn_type\" expr=\"'live_record'\"/>\n");
      out.write("\t<else/>\n");
      out.write("\t    <assign name=\"fn_type\" expr=\"'send'\"/>\n");
      out.write("\t</if>\n");
      out.write("\n");
      out.write("\t<if cond=\"msgSaved=='false'\">\n");
      out.write("\t    <assign name=\"msgSaved\" expr=\"'true'\"/>\t\n");
      out.write("\t    <var name=\"next_doc\" expr=\"'disconnect'\"/>\n");
      out.write("\t    <submit next=\"callerMsg.jsp\" namelist=\"fn_type next_doc urgent\"\n");
      out.write("\t\tmethod=\"post\" />\n");
      out.write("\t</if>\n");
      out.write("\t<exit/>\n");
      out.write("    </catch>\n");
      out.write("\n");
      out.write("</vxml>\n");

    } catch (java.lang.Throwable t) {
      // A SkipPageException ends the page quietly. Any other failure discards unflushed output and
      // passes to the page context's error handling, which is skipped if the context was never
      // obtained.
      if (!(t instanceof javax.servlet.jsp.SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try {
            out.clearBuffer();
          } catch (java.io.IOException e) {}
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on every path. _jspx_page_context is still null if getPageContext itself failed.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
