/*
 * Builds the VoiceXML root document for a subscriber's voicemail call and writes it as the HTTP
 * response. The page needs an existing HTTP session that already holds the "mailbox", "vmuser",
 * "language", "promptLang" and "AAAContext" attributes. It reads message counts, greeting, mailbox
 * capacity, language, addressing mode, list-management permission and notification settings, then
 * writes them as document-level <var> elements that the application's other VoiceXML documents can
 * read. It also stores the current greeting, and sometimes its audio reference, back into the
 * session. If gathering fails, the form's block jumps to error.vxml, and the variables are still
 * written with whatever values were reached, plus an error flag of '1'.
 */
package org.apache.jsp.vxmlscripts;

import com.cisco.aesop.cue.aaa.intf.AuthorizationException;
import com.cisco.aesop.cue.aaa.intf.CueAaaIntf;
import com.cisco.aesop.voicemail.Debug;
import com.cisco.aesop.voicemail.Greeting;
import com.cisco.aesop.voicemail.Mailbox;
import com.cisco.aesop.voicemail.MailboxManager;
import com.cisco.aesop.voicemail.MessageCounts;
import com.cisco.aesop.voicemail.VMUser;
import com.cisco.aesop.voicemail.vmconfig.MsgNotificationConfig;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import javax.el.ExpressionFactory;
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

import org.apache.AnnotationProcessor;
import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspSourceDependent;

/**
 * Servlet that renders the root document. _jspInit sets the instance fields once, and _jspService
 * builds the whole response on each request, keeping its data in locals.
 */
public final class root_jsp extends HttpJspBase
    implements JspSourceDependent {

  /**
   * One shared factory per class. It hands out and takes back the PageContext that wraps each
   * request.
   */
  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  /**
   * No line in this class assigns it, so getDependants returns null.
   */
  private static List _jspx_dependants;

  private ExpressionFactory _el_expressionfactory;
  private AnnotationProcessor _jsp_annotationprocessor;

  /**
   * Part of JspSourceDependent: reports the page's source dependencies to the container by
   * returning the static list as it is.
   */
  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Runs once before any request. Both lookups go through the servlet context, and the annotation
   * processor is read from the context attribute keyed by its class name.
   */
  public void _jspInit() {
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
    _jsp_annotationprocessor = (AnnotationProcessor) getServletConfig().getServletContext().getAttribute(AnnotationProcessor.class.getName());
  }

  /**
   * No resources are opened in _jspInit, so there is nothing to release.
   */
  public void _jspDestroy() {
  }

  /**
   * Per-request entry point. It writes the XML prolog, checks the session, gathers mailbox data
   * into locals and then emits the variables in a fixed order. Any throwable escaping the outer
   * try goes to the page context's error handling.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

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
      // The arguments mean: no error page URL, a session is required, an 8192-byte output buffer,
      // and auto-flush on. Buffering lets the catch at the end clear unsent output.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;


      out.write("<?xml version = \"1.0\"?>\n");
      out.write("<!DOCTYPE vxml SYSTEM \"voicexml.dtd\">\n");

	// getSession(false) returns the existing session without creating one. With no session the
	// caller gets a 500 and the method returns; the finally block still releases the page context.
	if( (session = request.getSession(false)) == null)
	{
		response.sendError( 500,  "Session not created.");
		return;
	}

	// Idle timeout of 300 seconds. The same value is set again further down.
	session.setMaxInactiveInterval(300);

    out.write("<vxml version = \"2.0\" xmlns=\"http://www.w3.org/2001/vxml\" xml:lang=\"");
    // Prints the session's raw "language" attribute into xml:lang. A missing attribute prints as
    // "null", because the fallback to the default language happens only later.
    out.print(session.getValue("language"));
    out.write("\">");
    out.write("\n");
    out.write("<!--\n");
    out.write("    This document is used as the root document for this application\n");
    out.write("    which is referenced by the application attribute of the vxml in\n");
    out.write("    all other document.  As this acts as the root document all the\n");
    out.write("    variables in this document which gets its value from the backend\n");
    out.write("    are used as the global variables\n");
    out.write("  -->\n");
    out.write("    <meta name = \"author\" content = \"Jordan Lee\"/> \n");
    out.write("    <meta name = \"copyright\" content = \"2002-2008 Acme Corp.\"/>\n");
    out.write("    <meta name = \"description\" content = \"Root for subscriber\"/>\n");
    out.write("\n");
    out.write("    <form>\n");
    out.write("    <block>\n");
    out.write("\t\n");
    out.write("\t\n");
    out.write("\t\n");
    out.write("\t\n");
    out.write("        \n");
    out.write("        \n");
    out.write("\t\n");
    out.write("\t\n");
    out.write("\n");
    out.write("\t");

	session.setMaxInactiveInterval( 300 );

        String lang=null;
        String promptLang=null;
	
	// These defaults are what gets written for any value the try block does not reach before an
	// exception. For example, a failure at the greeting leaves the message counts filled in and
	// the mailbox flags false.
	int numNewMsgs = 0;
	int numNewUrgentMsgs = 0;
	int numSavedMsgs = 0;
	int numExpiredMsgs = 0;
	int numBroadcastMsgs = 0;
	int numDeletedMsgs = 0;
	int mailboxType = 0 ;
	int freeSpace = 0 ;
	int mailboxSize = 0 ;
	int errorCode = 0;
	boolean mailboxFull = false;
	boolean mailboxAlmostFull = false;
	boolean gdmAssociated = false;
	boolean announcementOnly = false;
	String dialByName = null;
	String spokenNameUrl = null;
	boolean managePubList = false;
	// These four manager calls sit outside the inner try. An exception here reaches the outer
	// catch and handlePageException, not the error.vxml jump.
	boolean mandatoryMsgExpiry = MailboxManager.mandatoryMsgExpiry();
	int maxPubListCount = 16;
	int lastIndex = -10;
	boolean playGDMSummary = MailboxManager.playGDMSummary();
	int addressingMode = MailboxManager.getAddressingMode();
	boolean liveReply = MailboxManager.liveReplyEnabled();
	String liveReplyEnabledValue = (liveReply) ? "true" : "false";
	String pri = null;
	String systemMsgNotifPreference = "U";
	boolean isMsgNotifEnabled = false;
	boolean isSystemMsgNotifEnabled = false;
	int greetingType = 10;
	int greetingRecordingType = -1;
	String audioOid = null;
	boolean multipleAlternateGreeting = false;

	try {
		// The mailbox comes from the session. If the attribute is absent, mbx is null and the next
		// call throws into the catch below.
		Mailbox mbx = (Mailbox) session.getValue("mailbox");
		Debug.log(this,3,"The mailbox object is "+mbx); 
		
		MessageCounts msgs = mbx.getMessageCounts();

		numNewMsgs = msgs.getNew();
		Debug.log(this,3, "Total number of new msgs: "+numNewMsgs);

		numSavedMsgs = msgs.getSaved();
		Debug.log(this,3, "Total number of saved msgs: "+numSavedMsgs);

		numNewUrgentMsgs = msgs.getNewUrgent();
		Debug.log(this,3, "Total number of new urgent msgs: "+numNewUrgentMsgs);

		// Unlike the other counts, the expired count is computed with the mailbox passed in.
		numExpiredMsgs = msgs.getExpired( mbx );
		Debug.log(this,3, "Total number of expired msgs: "+numExpiredMsgs);
          
		numBroadcastMsgs = msgs.getBroadcast();
		Debug.log(this,3, "Total number of broadcast msgs: "+numBroadcastMsgs);

		numDeletedMsgs = msgs.getDeleted();
		Debug.log(this,3, "Total number of deleted msgs: "+numDeletedMsgs);  

		Greeting grt = mbx.getCurrentGreeting(); 
		// Stores the current greeting in the session under "currentGrt".
		session.putValue("currentGrt", grt);
		multipleAlternateGreeting = grt.isMultipleAlternateGreeting();
		greetingType = grt.getType();
		// Only a greeting flagged as multiple alternate has its recording type read. Only
		// recording type 1 has its audio OID read.
		if (multipleAlternateGreeting) {
			greetingRecordingType = grt.getRecordingType();
			if (greetingRecordingType == 1) {
				audioOid = grt.getAudioOid();
				Debug.log(this, 3, "Greeting OID: '" + audioOid +"'");
				// An OID other than "0" (after trimming) gets the "Message=" prefix, so "42"
				// becomes "Message=42". "0" stays "0".
				if (!audioOid.trim().equals("0")) {
					audioOid = "Message=" + audioOid;
				}
			}
		}
		// The session value is replaced only when an OID was read. Otherwise "grtAlertOid" keeps
		// whatever the session already held.
		if (audioOid != null) {
			session.putValue("grtAlertOid", audioOid);
		}

		// Get mailbox language
		lang = (String) session.getValue("language");
		// A missing session language falls back to the system default. This affects only the
		// "language" variable below, not xml:lang.
		if (lang == null) {
		    lang = MailboxManager.getDefaultLanguageId();
		    Debug.log( this, 3, "language:"+lang);
		}
		
		// Get preference language
		promptLang = (String) session.getValue("promptLang");
		if (promptLang == null) {
		    promptLang = MailboxManager.getDefaultPromptLanguageId();
		    Debug.log( this, 3, "promptLang:"+promptLang);
		}

        // 0 = name addressing, 1 = numeric addressing
        if(addressingMode == 0) {
        	dialByName = "true";        	    
        } else if(addressingMode == 1) {
        	dialByName = "false";
        }
        
        Debug.log( this, 3, "The voicemail addressing mode is: " + dialByName); 
          
		mailboxType = mbx.getType(); 
		
		announcementOnly = mbx.isAnnouncementOnly();
		
		mailboxSize = mbx.getMailboxSize();
		freeSpace = mbx.getFreeSpace();
          
		// Free space of zero or less marks the mailbox full.
		if ( freeSpace  <= 0)
			mailboxFull = true;
          
		// The threshold is 10% of size, compared in floating point. Size 1000 with 100 free gives
		// 100 <= 100.0, so the flag is true; 101 free gives false. A full mailbox is always also
		// almost full.
		if ( freeSpace <= .1 * mailboxSize)
			mailboxAlmostFull = true;

		// is the user associated with any Group Distribution List
		VMUser user = (VMUser)session.getValue("vmuser");

		// hasGDMs is consulted only for mailbox type 0. Because of the && short-circuit, other
		// types never call it.
		if( mailboxType == 0 && user.hasGDMs() ) {
			gdmAssociated = true;
		}

		Debug.log( this,3,"GDM ARE ASSOCIATED "+gdmAssociated );
		
 		spokenNameUrl = user.getSpokenNameDN(); 
		if (spokenNameUrl != null) {
			// Spaces become '+', then backslashes are doubled before quotes get a backslash, so
			// the added backslashes are not doubled again. '&' is replaced before '<' and '"', so
			// the new entities are not re-escaped. For example, "O'Neil A&B" becomes
			// "SpokenName=O\'Neil+A&amp;B", which is safe inside the single-quoted expr attribute.
			spokenNameUrl = "SpokenName=" + spokenNameUrl.replace(' ', '+').replace("\\", "\\\\").replace("'", "\\'")
				.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
		}
          
		// Check for authorization for public list private list management
		try {
			CueAaaIntf aaaContext = (CueAaaIntf)session.getValue("AAAContext");
			if ( aaaContext != null) {
			    // managePubList becomes true only when authorize returns normally. An
			    // AuthorizationException, or any other exception, leaves it false and carries on.
			    aaaContext.authorize("voicemail.lists.public");
			    managePubList = true;
			} else {
			    Debug.log(this,0,"AAA interface not available for determining user permissions!");
            }
		} catch( AuthorizationException ae ) {
		// we don't do anything in this case
		} catch( Exception e ) {
          e.printStackTrace();
		}

		/*
		 * Initialize msg notif. preferences.
		*/
		HashMap msgNotifAttributes = MsgNotificationConfig.getMsgNotificationAttributes();
		// The Boolean is unboxed directly from the config map. A missing key throws into the outer
		// catch.
		isSystemMsgNotifEnabled = ((Boolean)msgNotifAttributes.get("msgNotifEnabled")).booleanValue();
		systemMsgNotifPreference = (String)msgNotifAttributes.get("msgNotifPreference");
		// The owner's own notification flag, looked up by user id.
		isMsgNotifEnabled = MsgNotificationConfig.getUserMsgNotifEnabled(user.getUserId());

		Debug.log(this, 3, "Is notification enabled for the system: " + isSystemMsgNotifEnabled);
        } 
	catch ( Exception ex) {
          	// Error code 1 is written as the "error" variable. The goto is written inside the
          	// block, so the interpreter leaves for error.vxml when the block runs. The rest of the
          	// document is still emitted.
          	errorCode = 1;
		ex.printStackTrace();
          	
          
    out.write("<goto next=\"error.vxml\"/>");

	}

    out.write("\n");
    out.write("    </block>\n");
    out.write("    </form>\n");
    // Message counts are written as bare numbers. Most variables further down wrap the value in
    // single quotes, so booleans arrive as the strings 'true' or 'false'.
    out.write("    <var name=\"numnewmsg\"       expr=\"");
    out.print(numNewMsgs);
    out.write("\" />    \n");
    out.write("    <var name=\"numsavedmsg\"     expr=\"");
    out.print(numSavedMsgs);
    out.write("\" />\n");
    out.write("    <var name=\"numnewurgentmsg\" expr=\"");
    out.print(numNewUrgentMsgs);
    out.write("\"/>\n");
    out.write("    <var name=\"numexpiredmsg\"   expr=\"");
    out.print(numExpiredMsgs);
    out.write("\"/> \n");
    out.write("    <var name=\"numbroadcastmsg\" expr=\"");
    out.print(numBroadcastMsgs);
    out.write("\"/>\n");
    out.write("    <var name=\"numdeletedmsg\"   expr=\"");
    out.print(numDeletedMsgs);
    out.write("\"/>\n");
    // Per-message navigation state starts at zero, for the documents that read and update these
    // variables.
    out.write("    <var name=\"curnewmsg\"       expr=\"0\" />\n");
    out.write("    <var name=\"cursavedmsg\"     expr=\"0\" />\n");
    out.write("    <var name=\"curexpiredmsg\"   expr=\"0\"/>\n");
    out.write("    <var name=\"curbroadcastmsg\" expr=\"0\"/>\n");
    out.write("    <var name=\"curdeletedmsg\"   expr=\"0\"/>\n");
    out.write("    <var name=\"num_save_del\"    expr=\"0\"/>\n");
    out.write("    <var name=\"msg_type\"        expr=\"0\"/>\n");
    out.write("    <var name=\"has_fax_attachment\" expr=\"'false'\"/>\n");
    out.write("    <var name=\"has_audio\"\texpr=\"'false'\"/>\n");
    out.write("    <var name=\"msgtype\"        expr=\"0\"/>\n");
    out.write("\n");
    out.write("    <var name=\"spoken_name_url\"    expr=\"'");
    // When the user has no spoken name, this prints the string 'null'.
    out.print(spokenNameUrl);
    out.write("'\"/>\n");
    out.write("    <var name=\"play_grt_alert\"    expr=\"'");
    out.print(multipleAlternateGreeting);
    out.write("'\"/>\n");
    out.write("    <var name=\"grt_type\"    expr=\"'");
    out.print(greetingType);
    out.write("'\"/>\n");
    out.write("    <var name=\"grt_recording_type\"    expr=\"'");
    out.print(greetingRecordingType);
    out.write("'\"/>\n");
    out.write("    <var name=\"grt_oid\"    expr=\"'");
    // With no OID read, this prints 'null'. With OID "0", it prints '0' without the prefix.
    out.print(audioOid);
    out.write("'\"/>\n");
    out.write("\n");
    out.write("    <var name=\"msg_delivery\"    expr=\"'none'\"/>\n");
    out.write("    <var name=\"future_delivery\" expr=\"'false'\"/>\n");
    out.write("    <var name=\"calling_ext_num\" expr=\"0\"/>\n");
    out.write("    <var name=\"dial_by_name\"    expr=\"'");
    out.print(dialByName);
    out.write("'\"/>\n");
    out.write("    <var name=\"msg_private\"     expr=\"'false'\"/>\n");
    out.write("    <var name=\"msg_reply\"       expr=\"'false'\"/>\n");
    out.write("    <var name=\"msg_broadcast\"   expr=\"'false'\"/>\n");
    out.write("    <var name=\"msg_ndr_fax\"\texpr=\"'false'\"/>\n");
    out.write("    <var name=\"play_offset\"     expr=\"0\"/>\n");
    out.write("    <var name=\"live_reply_enable\" expr=\"'");
    out.print(liveReplyEnabledValue);
    out.write("'\"/>\n");
    out.write("\n");
    out.write("    <var name=\"language\"        expr=\"'");
    out.print(lang);
    out.write("'\"/>\n");
    out.write("    <var name=\"lang\"            expr=\"'");
    out.print(promptLang);
    out.write("'\"/>\n");
    out.write("    <var name=\"promptlang\"      expr=\"'");
    out.print(promptLang);
    out.write("'\"/>\n");
    out.write("    <var name=\"mbox_type\"\texpr=\"'");
    out.print(mailboxType);
    out.write("'\"/>\n");
    out.write("    <var name=\"announcementOnly\"       expr=\"'");
    out.print(announcementOnly);
    out.write("'\"/>\n");
    out.write("    <var name=\"gdm_associated\"\texpr=\"'");
    out.print(gdmAssociated);
    out.write("'\"/>\n");
    out.write("    <var name=\"mbox_full\"\texpr=\"'");
    out.print(mailboxFull);
    out.write("'\"/>\n");
    out.write("    <var name=\"mbox_almost_full\" expr=\"'");
    out.print(mailboxAlmostFull);
    out.write("'\"/>\n");
    out.write("    <var name=\"mandatory_msg_expiry\" expr=\"'");
    out.print( mandatoryMsgExpiry );
    out.write("'\"/>\n");
    out.write("    <var name=\"play_gdm_summary\" expr=\"'");
    out.print( playGDMSummary );
    out.write("'\"/>\n");
    // Declared without expr, so the variable starts undefined.
    out.write("    <var name=\"play_msg_count_done\"/>\n");
    out.write("    <var name=\"error\" expr=\"'");
    out.print(errorCode);
    out.write("'\"/>\n");
    out.write("\n");
    out.write("    <!-- Variables used in send_main_menu.vxml -->\n");
    out.write("    <var name=\"recepient_cnt\" expr=\"0\"/>\n");
    out.write("    <var name=\"recepient_cnt_external\" expr=\"0\"/>\n");
    out.write("    <var name=\"msg_recorded\" expr=\"'false'\"/>\n");
    out.write("    <var name=\"calling_ext_num\" expr=\"0\"/>\n");
    out.write("    <var name=\"urgent_msg\" expr=\"'false'\"/>\n");
    out.write("    <var name=\"private_msg\" expr=\"'false'\"/>\n");
    out.write("    <var name=\"msg_editing\" expr=\"'false'\"/>\n");
    out.write("    <var name=\"curmsgnum\" expr=\"0\"/>\n");
    out.write("    <var name=\"name_match\" expr=\"'true'\"/>\n");
    out.write("    <var name=\"name_append\" expr=\"'false'\"/>\n");
    out.write("    <var name=\"global_dir_search\" expr=\"'false'\"/>\n");
    out.write("    <var name=\"remove_name_num\" expr=\"0\"/>\n");
    out.write("\n");
    out.write("    <!-- Variable used for dist lists -->\n");
    out.write("    <var name=\"pri\" expr=\"'");
    // pri keeps its initial null here, so the variable is the string 'null'.
    out.print(pri);
    out.write("'\"/>\n");
    out.write("    <var name=\"cur_priv_list_num\" expr=\"0\"/>\n");
    out.write("    <var name=\"selected_list\" expr=\"0\"/>\n");
    out.write("    <var name=\"name_match\" expr=\"'true'\"/>\n");
    out.write("    <var name=\"name_append\" expr=\"'false'\"/>\n");
    out.write("    <var name=\"next_form\"/>\n");
    out.write("    <var name=\"prev_form\"/>\n");
    out.write("    <var name=\"manage_pub_list\" expr=\"'");
    out.print(managePubList);
    out.write("'\"/>\n");
    out.write("    <var name=\"private_search\"/>\n");
    out.write("    <var name=\"list_type\"/>\n");
    // Written unquoted, so maxPubListCount is numeric (16). lastIndex below is quoted and arrives
    // as the string '-10'.
    out.write("    <var name=\"maxPubListCount\" expr=\"");
    out.print(maxPubListCount);
    out.write("\"/>\n");
    out.write("    <var name=\"currentIndex\" expr=\"0\"/>   \n");
    out.write("\n");
    out.write("    <var name=\"lastIndex\" expr=\"'");
    out.print(lastIndex);
    out.write("'\"/>\n");
    out.write("\n");
    out.write("    <!-- Variabled used for message notification -->\n");
    // System-wide and per-owner notification flags, plus the system preference string read from
    // the notification config.
    out.write("    <var name=\"systemNotifEnabled\" expr=\"'");
    out.print( isSystemMsgNotifEnabled );
    out.write("'\"/>\n");
    out.write("    <var name=\"ownerNotifEnabled\" expr=\"'");
    out.print( isMsgNotifEnabled );
    out.write("'\"/>\n");
    out.write("    <var name=\"systemNotifPreference\" expr=\"'");
    out.print( systemMsgNotifPreference );
    out.write("'\"/>\n");
    out.write("\n");
    // Device settings start as empty strings. The schedule and cascade variables after them are
    // declared without values.
    out.write("    <var name=\"pager\" expr=\"''\"/>\n");
    out.write("    <var name=\"pagerNumber\" expr=\"''\"/>\n");
    out.write("    <var name=\"pagerExtra\" expr=\"''\"/>\n");
    out.write("    <var name=\"pagerPreference\" expr=\"''\"/>\n");
    out.write("\n");
    out.write("    <var name=\"home\" expr=\"''\"/>\n");
    out.write("    <var name=\"homeNumber\" expr=\"''\"/>\n");
    out.write("    <var name=\"homeExtra\" expr=\"''\"/>\n");
    out.write("    <var name=\"homePreference\" expr=\"''\"/>\n");
    out.write("\n");
    out.write("    <var name=\"work\" expr=\"''\"/>\n");
    out.write("    <var name=\"workNumber\" expr=\"''\"/>\n");
    out.write("    <var name=\"workExtra\" expr=\"''\"/>\n");
    out.write("    <var name=\"workPreference\" expr=\"''\"/>\n");
    out.write("\n");
    out.write("    <var name=\"cell\" expr=\"''\"/>\n");
    out.write("    <var name=\"cellNumber\" expr=\"''\"/>\n");
    out.write("    <var name=\"cellExtra\" expr=\"''\"/>\n");
    out.write("    <var name=\"cellPreference\" expr=\"''\"/>\n");
    out.write("\n");
    out.write("    <var name=\"deviceType\"/>\n");
    out.write("    <var name=\"confirm\"/>\n");
    out.write("    <var name=\"schedStartHour\"/>\n");
    out.write("    <var name=\"schedStartMinutes\"/>\n");
    out.write("    <var name=\"schedStartAMPM\"/>\n");
    out.write("    <var name=\"schedEndHour\"/>\n");
    out.write("    <var name=\"schedEndMinutes\"/>\n");
    out.write("    <var name=\"schedEndAMPM\"/>\n");
    out.write("    <var name=\"scheduleBack\"/>\n");
    out.write("    <var name=\"whichDay\"/>\n");
    out.write("    <var name=\"schedule\"/>\n");
    out.write("    <var name=\"creating\"/>\n");
    out.write("    <var name=\"ownerid\"/>\n");
    out.write("    <var name=\"allowlogin\"/>\n");
    out.write("\n");
    out.write("<!-- variables used for notification cascading -->\n");
    out.write("    <var name=\"cascade_setup_function\"/>\n");
    out.write("    <var name=\"number_of_targets\"/>\n");
    out.write("\n");
    out.write("    <var name=\"messageId\"/>\n");
    out.write("    \n");
    out.write("    <!-- \n");
    out.write("        Catches the telephone hangup event.  It is used to logout of\n");
    out.write("        mailbox.\n");
    out.write("      -->\n");
    // A hangup anywhere in the application sends the interpreter to the hangup anchor of
    // logout.jsp.
    out.write("    <catch event=\"connection.disconnect.hangup\">\n");
    out.write("        <goto next=\"logout.jsp#hangup\"/>\n");
    out.write("    </catch>\n");
    out.write("\n");
    out.write("</vxml>\n");
  } catch (Throwable t) {
    // SkipPageException ends the page without error handling. Any other throwable first discards
    // unsent buffered output, so a partial document is not sent ahead of the error handling.
    if (!(t instanceof SkipPageException)){
      out = _jspx_out;
      if (out != null && out.getBufferSize() != 0)
        try {
          // A failure to clear the buffer is ignored, so the original throwable still reaches
          // handlePageException.
          out.clearBuffer();
        } catch (IOException e) {}
      if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
    }
  } finally {
    // Runs on every exit path, including the early return after sendError, so the page context is
    // always handed back to the factory.
    _jspxFactory.releasePageContext(_jspx_page_context);
  }
}
}
