/*
 * Builds a VoiceXML document that plays the mailbox's greetings back one after another to the
 * caller who owns the HTTP session. The Java part runs once per request. It reads the mailbox,
 * user and prompt language from the session and fills two parallel 13-slot arrays with each
 * greeting's recording type and audio reference. It also stretches the session timeout by the
 * summed greeting lengths. Those values are then printed into VXML variables and audio tags, so
 * the voice browser receives a static chain of forms: standard, busy, closed, internal, alternate,
 * meeting, vacation, extended absence. In each form, '#' or silence moves on, '0' plays help and
 * replays, and '*' returns from the dialog.
 */
package org.apache.jsp.vxmlscripts;

import com.cisco.aesop.voicemail.Greeting;
import com.cisco.aesop.voicemail.Mailbox;
import com.cisco.aesop.voicemail.VMUser;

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

/**
 * JSP servlet class driven by the Jasper runtime: the base class calls _jspInit once when the
 * servlet is set up and _jspService for every request, so everything request-specific lives in
 * locals of _jspService rather than in fields.
 */
public final class play_005fall_005fgreeting_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * Starting value for spokenName and the per-greeting rec-type locals; the recording types
   * actually printed into the VXML come from grtPromptRecType, whose slots start at 0 instead.
   */
  private static final int DEFAULT_INT = 2;
  /**
   * Written into the VXML variable extn_exists without quotes, so the script sees the number 1
   * when the user has a non-empty phone number.
   */
  private static final int EXISTS_TRUE = 1;
  /**
   * Used both as the initial value of extn_exists and when getUserPhoneNo yields null or "", and
   * also for spokenName when no spoken-name DN is present.
   */
  private static final int EXISTS_FALSE = 0;
  /**
   * Assigned to error when anything in the greeting-loading try block throws; the first VXML block
   * tests error== 1 and jumps to error.vxml, so this value and that test must stay equal.
   */
  private static final int ERROR_GETTING_GRT = 1;
  /**
   * Recording type for which the greeting's audio oid is read; the VXML forms test the same value
   * as '1' to decide whether to play a custom recording.
   */
  private static final int RECORDING_TYPE_CUSTOM = 1;
  /**
   * Sentinel audio oid: a custom greeting whose trimmed oid equals this keeps the bare "0" in
   * greetingPrompt, and the VXML then routes to the system default greeting form instead of
   * playing audio.
   */
  private static final String ZERO = "0";

  // indices into the mailbox greeting array
  private static final int STD_GRT = 0;
  /**
   * Slots 0 through 4 are filled by the first loop, so the constants must stay consecutive for
   * that loop's range STD_GRT..EXT_VCN_GRT to cover them.
   */
  private static final int ALT_GRT = 1;
  private static final int MTG_GRT = 2;
  private static final int VCN_GRT = 3;
  private static final int EXT_VCN_GRT = 4;
  /**
   * Busy, closed and internal sit at 10..12 and are filled by the second loop; slots 5 to 9 are
   * skipped by both loops, so their prompt stays "" and their type 0, and the page reads none of
   * them.
   */
  private static final int BUSY_GRT = 10;
  private static final int CLOSED_GRT = 11;
  private static final int INTERNAL_GRT = 12;

  /**
   * Shared factory that hands out and takes back the PageContext for each request in _jspService.
   */
  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  /**
   * Static dependency list returned by getDependants; nothing in this class assigns it, so it
   * stays null.
   */
  private static java.util.List _jspx_dependants;

  /**
   * Expression-language factory taken from the JSP application context in _jspInit; the page body
   * does not evaluate any EL itself.
   */
  private ExpressionFactory _el_expressionfactory;

  /**
   * Looked up from a servlet-context attribute keyed by the processor's class name, so it is null
   * if the container did not register one.
   */
  private org.apache.AnnotationProcessor _jsp_annotationprocessor;

  /**
   * Reports the files this page depends on to the JSP runtime, here whatever _jspx_dependants
   * holds.
   */
  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * One-time setup: both lookups need getServletConfig(), so they run here rather than in a field
   * initializer, before the servlet config exists.
   */
  public void _jspInit() {
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
    _jsp_annotationprocessor = (org.apache.AnnotationProcessor) getServletConfig().getServletContext().getAttribute(org.apache.AnnotationProcessor.class.getName());
  }

  /**
   * No resources are held between requests, so there is nothing to release on destroy.
   */
  public void _jspDestroy() {
  }

  /**
   * Handles one request: writes the XML prolog, validates the session, loads greeting data into
   * local arrays, then streams the VXML forms that embed that data; any throwable is turned into
   * the container's error page and the page context is always released.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    PageContext pageContext = null;
    HttpSession session = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    // A second reference to the writer is kept so the catch block can still clear the buffer
    // through it after out is reassigned.
    JspWriter _jspx_out = null;
    PageContext _jspx_page_context = null;


    try {
      // The response is declared text/html even though the body is VoiceXML; the voice browser
      // receives whatever this sets.
      response.setContentType("text/html");
      // Arguments: no error page URL, session participation on, an 8192-byte buffer and auto-flush
      // on; the buffer is what lets the catch block discard partial output with clearBuffer.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      // The prolog and root element go out before the session check, so on the 500 path they sit
      // in the page buffer while sendError takes over the response.
      out.write("<?xml version = \"1.0\"?>\n");
      out.write("<!DOCTYPE vxml SYSTEM \"voicexml.dtd\">\n");
      out.write("<vxml version = \"2.0\" xmlns=\"http://www.w3.org/2001/vxml\">\n");
      out.write("\n");
      // Static metadata tags; they carry no data from the session.
      out.write("    <meta name = \"author\" content = \"Alex Sample\"/>  \n");
      out.write("    <meta name = \"copyright\" content = \"2002 Example Corp.\"/>\n");
      out.write("    <meta name = \"description\" content = \"Play All Greetings\"/>\n");
      out.write("\n");
      out.write("    \t\n");
      out.write("\t\n");
      out.write("\n");
      out.write("\t");

		// initialize variables
		HttpSession   	session_vt    = request.getSession(false);
		// getSession(false) returns null instead of creating a session, and a fresh session would
		// not hold the mailbox objects this page needs; the early return still runs the finally
		// block that releases the page context.
		if (session_vt == null) {
			response.sendError(500, "Session not created.");
			return;
		}
		// Provisional 300-second idle timeout; it is raised at the end of the try block once the
		// greeting lengths are known, and stays 300 if loading fails.
		session_vt.setMaxInactiveInterval(300);
    // The three attributes are placed in the session elsewhere; if mailbox or vmuser is missing,
    // the first call on it throws inside the try below and error becomes 1.
    Mailbox 	mbox_vt       = (Mailbox) session_vt.getValue("mailbox");
    VMUser    	vmuser_vt     = (VMUser) session_vt.getValue("vmuser");
    // A missing language prints as the text "null" into the lang variable, and every prompt path
    // built from lang then contains that text.
    String    	promptLang_vt = (String) session_vt.getValue("promptLang");
		// These per-greeting locals are initialized but not assigned again; the VXML reads the
		// recording types from grtPromptRecType by index.
		int		spokenName    = DEFAULT_INT;
		int		stdGrtRecType = DEFAULT_INT;
		int		busyGrtRecType	= DEFAULT_INT;
		int		extVcnGrtRecType = DEFAULT_INT;
		int		vcnGrtRecType = DEFAULT_INT;
		int		mtgGrtRecType = DEFAULT_INT;
		int		internalGrtRecType = DEFAULT_INT;
		int		altGrtRecType = DEFAULT_INT;
		int		closedGrtRecType = DEFAULT_INT;
		
    // Shared loop index for both greeting loops.
    int			i=0;
    // Stays 0 unless the try block throws; printed as the quoted VXML variable error.
    int			error = 0;
    // Printed as-is into the extension variable, so a null phone number appears there as "null".
    String 		extension = null;
    
    // One slot per greeting index 0..12; a slot stays "" unless its greeting has a custom
    // recording, so non-custom greetings print an empty quoted string into their VXML variable.
    String []	greetingPrompt = {"", "", "", "", "", "", "", "", "", "", "", "", ""};
    
    Greeting[] allGreetings_vt = null;
		int 	extn_exists 	= EXISTS_FALSE;
		String 	userId = null;
		boolean	isGDM = false;
    	
  // Recording type per greeting index, printed unquoted into each form's ...GrtRecType variable; 0
  // remains for any slot the loops do not reach or reach only after an exception.
  int[] grtPromptRecType = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
 
  // Every call on the session objects is inside this try, so a null attribute, a short greeting
  // array or a failing getter all end in the same catch and leave the later slots at their
  // defaults.
  try{
	extension = vmuser_vt.getUserPhoneNo();
    
    userId = vmuser_vt.getUserId();
    isGDM = vmuser_vt.isGroup();
    // A null or empty phone number gives 0, for example "" gives 0 and "1001" gives 1.
    if(extension !=null && !extension.equals("")) {
    	extn_exists=EXISTS_TRUE;
    } else {
    	extn_exists=EXISTS_FALSE;
    }
		
		// The sum starts at the same 300 seconds set above, so the final timeout is 300 plus the
		// lengths of the eight greetings read below.
		int greetingLength = 300;  // total length of all greetings, used as session timeout
		
		String spokenNameDN = vmuser_vt.getSpokenNameDN();
		// Only a non-null DN flips spokenName; an empty string still counts as present here.
		if (spokenNameDN != null) {
			spokenName = EXISTS_TRUE;
			// Spaces become '+', so a DN of "a b" becomes "SpokenName=a+b".
			spokenNameDN = "SpokenName=" + spokenNameDN.replace(' ', '+');
		} else {
			spokenName = EXISTS_FALSE;
		}

		// The array must hold at least 13 entries, since index 12 is read; a shorter array throws
		// ArrayIndexOutOfBoundsException and lands in the catch with error set to 1.
		allGreetings_vt = mbox_vt.getAllGreetings();
				
				// standard through extended absence greetings
				for (i = STD_GRT; i <=  EXT_VCN_GRT; i++) {
					// Lengths are accumulated before the type check, so every greeting in range
					// counts toward the timeout whatever its type; for example lengths 20, 15, 0,
					// 0, 0 here add 35 to the starting 300.
					greetingLength = greetingLength + allGreetings_vt[i].getLength();
					// The raw type is stored for every greeting, not just custom ones, so the VXML
					// can branch on 1, 2 or anything else.
					grtPromptRecType[i]=allGreetings_vt[i].getRecordingType();
					if(grtPromptRecType[i] == RECORDING_TYPE_CUSTOM) {
						// getAudioOid must not return null for a custom greeting, or trim() throws
						// and the catch sets error.
						greetingPrompt[i]=allGreetings_vt[i].getAudioOid();
						// Trimming means an oid of " 0 " also counts as the sentinel; the stored
						// value keeps its spaces, however, so the VXML test == '0' will not match
						// it.
						if (!greetingPrompt[i].trim().equals(ZERO)) {
							// An oid of "4711" becomes "Message=4711", which the form later uses
							// directly as the audio src.
							greetingPrompt[i]="Message=" + greetingPrompt[i];
						}
					}
				}
				
				// busy, closed and internal greetings
				for (i = BUSY_GRT; i <=  INTERNAL_GRT; i++) {
					// Same accumulation as the first loop; continuing the example, lengths 10, 0,
					// 5 for busy, closed and internal give 300 + 35 + 15 = 350.
					greetingLength = greetingLength + allGreetings_vt[i].getLength();
					grtPromptRecType[i]=allGreetings_vt[i].getRecordingType();
					if(grtPromptRecType[i] == RECORDING_TYPE_CUSTOM) {
						greetingPrompt[i]=allGreetings_vt[i].getAudioOid();
						// Same sentinel handling as the first loop: a trimmed "0" is left bare so
						// the form jumps to the system default greeting.
						if (!greetingPrompt[i].trim().equals(ZERO)){
								greetingPrompt[i]="Message=" + greetingPrompt[i];
						}
					}
				}
		
		// setMaxInactiveInterval takes seconds, so with the example total the session now survives
		// 350 idle seconds, covering playback of every greeting.
		session_vt.setMaxInactiveInterval(greetingLength);
			
  } catch (Exception e) {
		// Values already stored before the exception are kept, while later slots keep their
		// defaults; the VXML still renders in full but its first block sends the caller to
		// error.vxml.
		error = ERROR_GETTING_GRT;
  }
			
          
      // Document-level variables, visible to every form below; lang feeds each prompt path and
      // error drives the first form's error check.
      out.write("\n");
      out.write("<var name=\"lang\" expr=\"'");
      out.print(promptLang_vt);
      out.write("'\"/>\n");
      out.write("<var name=\"error\" expr=\"'");
      // Printed inside single quotes, so the script holds the string '0' or '1'; the later test
      // error== 1 still matches '1' through ECMAScript loose equality.
      out.print(error);
      out.write("'\"/>        \n");
      out.write("<var name=\"extension\" expr=\"'");
      out.print(extension);
      out.write("'\"/>\n");
      // Unlike the neighbouring variables this one is unquoted, so the script gets a number.
      out.write("<var name=\"extn_exists\" expr=\"");
      out.print(extn_exists);
      out.write("\" />\n");
      out.write("<var name=\"id\" expr=\"'");
      out.print(userId);
      out.write("'\"/>\n");
      // Java prints the boolean as true or false, which ends up as the quoted string 'true' or
      // 'false'.
      out.write("<var name=\"isGDM\" expr=\"'");
      out.print(isGDM);
      out.write("'\"/>\n");
      out.write("\n");
      // Entry form; its id is also the target that help and nomatch use to replay the standard
      // greeting.
      out.write("<form id = \"play_all_greeting\">\n");
      out.write("\t<var name=\"grt_type\" />\n");
      // Unquoted, so the script holds a number such as 1 or 2; the '1' and '2' string comparisons
      // below still match through loose equality.
      out.write("\t<var name=\"stdGrtRecType\" expr=\"");
      out.print(grtPromptRecType[STD_GRT]);
      out.write("\" />\n");
      // Quoted copy of the prompt slot, either "", the bare sentinel "0" or a "Message=..."
      // reference.
      out.write("\t<var name=\"stdGreeting\" expr=\"'");
      out.print(greetingPrompt[STD_GRT]);
      out.write("'\" />\n");
      out.write("\t<block>\n");
      // Runs before anything is played, so a loading failure sends the caller straight to
      // error.vxml.
      out.write("\t    <if cond = \"error== 1\">\n");
      out.write("\t\t<goto next=\"error.vxml\"/>\n");
      out.write("\t    </if>\n");
      out.write("\t</block>\n");
      out.write("\n");
      out.write("\t<block>\n");
      // The announcement is queued before the greeting itself, so the caller hears which greeting
      // follows.
      out.write("\t    <prompt>\n");
      out.write("\t\t<!--/*= TRACE MESSAGE voicemail vxml 10012 \"Your Standard greeting is:\" =*/-->\n");
      out.write("\t\t<audio expr = \"'prompt=voicemail/prompts/'+lang+'/AvSubGreetings/AvSubGreetings'+lang+'012.wav'\"/>\n");
      out.write("\t    </prompt>\n");
      // Custom recording: a sentinel "0" means no stored audio, so playback falls to the system
      // default form; otherwise the "Message=" reference is played directly.
      out.write("\t    <if cond = \"stdGrtRecType == '1'\">\n");
      out.write("\t\t<if cond=\"stdGreeting == '0'\">\n");
      out.write("\t\t    <goto next=\"#stdGrt\"/>\n");
      out.write("\t    \t<else/>\n");
      // The prompt value is written raw into the src attribute, e.g. src="Message=4711".
      out.write("\t\t    <audio src =\"");
      out.print(greetingPrompt[STD_GRT]);
      out.write("\"/>\n");
      out.write(" \t\t</if>\n");
      // Type 2 always uses the system default greeting, played by the #stdGrt form.
      out.write("\t    <elseif cond = \"stdGrtRecType == '2'\"/>\n");
      out.write("\t\t<goto next=\"#stdGrt\"/>\n");
      // Any other type, including the 0 left after an early exception, announces that the greeting
      // is set to play nothing.
      out.write("\t    <else/>\n");
      out.write("\t\t<!--/*= TRACE MESSAGE voicemail vxml 31050 \"set to play nothing\" =*/-->\n");
      out.write("\t\t<audio expr = \"'prompt=voicemail/prompts/'+lang+'/AvCUEGreetings/AvCUEGreetings'+lang+'050.wav'\"/>\n");
      out.write("\t    </if>\n");
      out.write("\t</block>\n");
      out.write("\t\n");
      // Key-capture field shared in shape by every form: with a 1 ms timeout it hardly waits after
      // the queued prompts, so a key pressed during playback fills it, and otherwise noinput fires
      // almost at once.
      out.write("\t    <field name=\"terminate\" modal=\"true\">\n");
      out.write("\t    \t<property name=\"com.cisco.dtmf.termlength\" value=\"1\"/>\n");
      out.write("\t\t<property name=\"timeout\" value=\"1ms\"/>\n");
      // Only 0, * and # are accepted; any other key raises nomatch.
      out.write("\t\t<option dtmf=\"0\" value=\"0\"/>\n");
      out.write("\t\t<option dtmf=\"\\*\" value=\"*\"/>\n");
      out.write("\t\t<option dtmf=\"#\" value=\"#\"/>\n");
      out.write("\t\t\n");
      out.write("\t\t<filled>\n");
      // The numeric label differs per field (192 here up to 207 in the last form), which tells
      // apart in the log which form caught the key.
      out.write("\t\t    <log expr=\"terminate\" label=\"192\"></log>\t\n");
      // '*' leaves the whole play-all dialog and returns to whatever called it.
      out.write("\t\t    <if cond=\"terminate=='*'\">\n");
      out.write("\t\t    \t<return/>\n");
      // '#' skips the rest of the standard greeting and moves on to the busy greeting.
      out.write("\t\t    <elseif cond=\"terminate=='#'\"/>\n");
      out.write("\t\t    \t<goto next=\"#busyForm\"/>\n");
      // '0' is compared unquoted, matching the option value 0 through loose equality.
      out.write("\t\t    <elseif cond=\"terminate==0\"/>\n");
      out.write("\t\t    \t<!-- play the help prompt and repeat this particular greeting once again-->\n");
      out.write("\t\t\t<!--/*= TRACE MESSAGE voicemail vxml 10034 \"Play All Greetings Help.This menu plays all your greetings one after another. These greetings are played as they will be played to an external caller. But if recording type is set to 'none', the caller will not hear anything. Press * to stop playing prompts and go back. Press # to skip the current greeting and hear the next greeting.\" =*/-->\n");
      out.write("                \t<audio expr = \"'prompt=voicemail/prompts/'+lang+'/AvCUEGreetings/AvCUEGreetings'+lang+'034.wav'\"/>\n");
      // Jumping to the form's own id re-runs it from the top, so the standard greeting is
      // announced and played again after the help prompt.
      out.write("\t\t\t<goto next=\"#play_all_greeting\"/>\n");
      out.write("\t\t    </if>\t\n");
      out.write("\t\t</filled>\n");
      // No key means playback finished untouched, so the chain advances to the next greeting.
      out.write("\t\t<noinput><goto next=\"#busyForm\"/></noinput>\n");
      out.write("\t\t<nomatch>\n");
      out.write("\t\t    <log expr=\"terminate\" label=\"192\"></log>\t\n");
      out.write("\t\t    <!--/*= TRACE MESSAGE voicemail vxml 5010 \"Invalid selection.  Try again.\" =*/-->\n");
      // An invalid key plays the error prompt and restarts the current greeting.
      out.write("\t\t    <audio expr=\"'prompt=voicemail/prompts/'+lang+'/AvConvUtils/AvConvUtils'+lang+'010.wav'\"/>\n");
      out.write("\t\t    <goto next=\"#play_all_greeting\"/>\n");
      out.write("\t    \t</nomatch>\n");
      out.write("\t    </field>\n");
      out.write("\t</form>\n");
      // System-default variant of the standard greeting, reached from play_all_greeting when the
      // type is 2 or the custom oid is the sentinel.
      out.write("\t<form id=\"stdGrt\">\n");
      // The grt_type code posted to systemDefaultGrts.jsp selects which default greeting that
      // subdialog plays; each ...Grt form posts its own fixed code.
      out.write("\t    <var name=\"grt_type\" expr=\"10\"/>\n");
      out.write("\t    <subdialog name=\"playStd\" src=\"systemDefaultGrts.jsp\" namelist=\"grt_type\" method=\"post\"/>\n");
      // Same key handling as the announcing form, applied while the default greeting subdialog
      // plays.
      out.write("\t    <field name=\"terminate\" modal=\"true\">\n");
      out.write("\t    \t<property name=\"com.cisco.dtmf.termlength\" value=\"1\"/>\n");
      out.write("\t\t<property name=\"timeout\" value=\"1ms\"/>\n");
      out.write("\t\t<option dtmf=\"0\" value=\"0\"/>\n");
      out.write("\t\t<option dtmf=\"\\*\" value=\"*\"/>\n");
      out.write("\t\t<option dtmf=\"#\" value=\"#\"/>\n");
      out.write("\t\t\n");
      out.write("\t\t<filled>\n");
      out.write("\t\t    <log expr=\"terminate\" label=\"193\"></log>\n");
      out.write("\t\t    <if cond=\"terminate=='*'\">\n");
      out.write("\t\t    \t<return/>\n");
      out.write("\t\t    <elseif cond=\"terminate=='#'\"/>\n");
      out.write("\t\t    \t<goto next=\"#busyForm\"/>\n");
      out.write("\t\t    <elseif cond=\"terminate==0\"/>\n");
      out.write("\t\t    \t<!-- play the help prompt and repeat this particular greeting once again-->\n");
      out.write("\t\t\t<!--/*= TRACE MESSAGE voicemail vxml 10034 \"This will play all your greetings one by one as they will be played to an external caller except if the recording type is set to none. In that case, the caller will not hear anything. Press * to stop playing prompts and go back. Press # to skip the current greeting and hear the next greeting.\" =*/-->\n");
      out.write("                        <audio expr = \"'prompt=voicemail/prompts/'+lang+'/AvCUEGreetings/AvCUEGreetings'+lang+'034.wav'\"/>\n");
      // Help returns to play_all_greeting, so the announcement and type branching run again rather
      // than just the subdialog.
      out.write("\t\t\t<goto next=\"#play_all_greeting\"/>\n");
      out.write("\t\t    </if>\t\n");
      out.write("\t\t</filled>\n");
      out.write("\t\t<noinput><goto next=\"#busyForm\"/></noinput>\n");
      out.write("\t\t<nomatch>\n");
      out.write("\t\t    <log expr=\"terminate\" label=\"193\"></log>\n");
      out.write("\t\t    <!--/*= TRACE MESSAGE voicemail vxml 5010 \"Invalid selection.  Try again.\" =*/-->\n");
      out.write("\t\t    <audio expr=\"'prompt=voicemail/prompts/'+lang+'/AvConvUtils/AvConvUtils'+lang+'010.wav'\"/>\n");
      out.write("\t\t    <goto next=\"#play_all_greeting\"/>\n");
      out.write("\t    \t</nomatch>\n");
      out.write("\t    </field>\n");
      out.write("\t\n");
      // Fallback that continues to the busy greeting if the form completes without any handler
      // leaving it.
      out.write("\t    <block>\n");
      out.write("\t\t<goto next=\"#busyForm\"/>\n");
      out.write("\t    </block>\n");
      out.write("\t</form>\n");
      out.write("\t\n");
      out.write("\n");
      // Busy greeting; reached by '#', silence or fall-through from either standard form, and the
      // same three-way branch on type and prompt applies.
      out.write("\t<form id=\"busyForm\">\n");
      // Reads slot 10 through BUSY_GRT, which only the second loop fills.
      out.write("\t<var name=\"busyGrtRecType\" expr=\"");
      out.print(grtPromptRecType[BUSY_GRT]);
      out.write("\" />\n");
      out.write(" \t<var name=\"busyGreeting\" expr=\"'");
      out.print(greetingPrompt[BUSY_GRT]);
      out.write("'\" />\n");
      out.write("\t<block>    \n");
      out.write("\t    <prompt>\n");
      out.write("\t\t<!--/*= TRACE MESSAGE voicemail vxml 10027 \"Your busy greeting is\" =*/-->\n");
      out.write("\t   \t<audio expr = \"'prompt=voicemail/prompts/'+lang+'/AvSubGreetings/AvSubGreetings'+lang+'027.wav'\"/>\n");
      out.write("\t    </prompt>\n");
      // Custom busy greeting: the sentinel routes to #busyGrt, any other value plays the
      // "Message=" reference.
      out.write("\t    <if cond = \"busyGrtRecType == '1'\">\n");
      out.write("\t\t<if cond=\"busyGreeting == '0'\">\n");
      out.write("\t\t    <goto next=\"#busyGrt\"/>\n");
      out.write("\t    \t<else/>\n");
      out.write("\t\t    <audio src =\"");
      out.print(greetingPrompt[BUSY_GRT]);
      out.write("\"/>\n");
      out.write("\t\t</if>\n");
      // Type 2 plays the system default busy greeting via #busyGrt.
      out.write("\t    <elseif cond = \"busyGrtRecType == '2'\"/>\n");
      out.write("\t    \t<goto next=\"#busyGrt\"/>\n");
      // Any other type announces that nothing is set to play.
      out.write("\t    <else/>\n");
      out.write("\t\t<!--/*= TRACE MESSAGE voicemail vxml 31050 \"set to play nothing\" =*/-->\n");
      out.write("                <audio expr = \"'prompt=voicemail/prompts/'+lang+'/AvCUEGreetings/AvCUEGreetings'+lang+'050.wav'\"/>\n");
      out.write("\t    </if>\n");
      out.write("\t</block>\n");
      out.write("\n");
      out.write("\t    <field name=\"terminate\" modal=\"true\">\n");
      out.write("\t    \t<property name=\"com.cisco.dtmf.termlength\" value=\"1\"/>\n");
      out.write("\t\t<property name=\"timeout\" value=\"1ms\"/>\n");
      out.write("\t\t<option dtmf=\"0\" value=\"0\"/>\n");
      out.write("\t\t<option dtmf=\"\\*\" value=\"*\"/>\n");
      out.write("\t\t<option dtmf=\"#\" value=\"#\"/>\n");
      out.write("\t\t\n");
      out.write("\t\t<filled>\n");
      out.write("\t\t    <log expr=\"terminate\" label=\"194\"></log>\n");
      out.write("\t\t    <if cond=\"terminate=='*'\">\n");
      out.write("\t\t    \t<return/>\n");
      out.write("\t\t    <elseif cond=\"terminate=='#'\"/>\n");
      // From here the next greeting in the chain is the closed greeting.
      out.write("\t\t    \t<goto next=\"#closedForm\"/>\n");
      out.write("\t\t    <elseif cond=\"terminate==0\"/>\n");
      out.write("\t\t    \t<!-- play the help prompt and repeat this particular greeting once again-->\n");
      out.write("\t\t\t<!--/*= TRACE MESSAGE voicemail vxml 10034 \"This will play all your greetings one by one as they will be played to an external caller except if the recording type is set to none. In that case, the caller will not hear anything. Press * to stop playing prompts and go back. Press # to skip the current greeting and hear the next greeting.\" =*/-->\n");
      out.write("                        <audio expr = \"'prompt=voicemail/prompts/'+lang+'/AvCUEGreetings/AvCUEGreetings'+lang+'034.wav'\"/>\n");
      // Help replays this busy form from its announcement.
      out.write("\t\t\t<goto next=\"#busyForm\"/>\n");
      out.write("\t\t    </if>\t\n");
      out.write("\t\t</filled>\n");
      // Silence advances to the closed greeting, the same as '#'.
      out.write("\t\t<noinput><goto next=\"#closedForm\"/></noinput>\n");
      out.write("\t\t<nomatch>\n");
      out.write("\t\t    <log expr=\"terminate\" label=\"194\"></log>\t\n");
      out.write("\t\t    <!--/*= TRACE MESSAGE voicemail vxml 5010 \"Invalid selection.  Try again.\" =*/-->\n");
      out.write("\t\t    <audio expr=\"'prompt=voicemail/prompts/'+lang+'/AvConvUtils/AvConvUtils'+lang+'010.wav'\"/>\n");
      out.write("\t\t    <goto next=\"#busyForm\"/>\n");
      out.write("\t    \t</nomatch>\n");
      out.write("\t    </field>\n");
      out.write("\t</form>\n");
      // System-default busy greeting, entered from busyForm for type 2 or a sentinel custom oid.
      out.write("\t<form id=\"busyGrt\">\n");
      // Posts this form's own grt_type code so the subdialog picks the default busy greeting.
      out.write("\t    <var name=\"grt_type\" expr=\"20\"/>\n");
      out.write("\t    <subdialog name=\"playBusy\" src=\"systemDefaultGrts.jsp\" namelist=\"grt_type\" method=\"post\"/>\n");
      out.write("\t    <field name=\"terminate\" modal=\"true\">\n");
      out.write("\t    \t<property name=\"com.cisco.dtmf.termlength\" value=\"1\"/>\n");
      out.write("\t\t<property name=\"timeout\" value=\"1ms\"/>\n");
      out.write("\t\t<option dtmf=\"0\" value=\"0\"/>\n");
      out.write("\t\t<option dtmf=\"\\*\" value=\"*\"/>\n");
      out.write("\t\t<option dtmf=\"#\" value=\"#\"/>\n");
      out.write("\t\t\n");
      out.write("\t\t<filled>\n");
      out.write("\t\t    <log expr=\"terminate\" label=\"195\"></log>\t\n");
      out.write("\t\t    <if cond=\"terminate=='*'\">\n");
      out.write("\t\t    \t<return/>\n");
      out.write("\t\t    <elseif cond=\"terminate=='#'\"/>\n");
      out.write("\t\t    \t<goto next=\"#closedForm\"/>\n");
      out.write("\t\t    <elseif cond=\"terminate==0\"/>\n");
      out.write("\t\t    \t<!-- play the help prompt and repeat this particular greeting once again-->\n");
      out.write("\t\t\t<!--/*= TRACE MESSAGE voicemail vxml 10034 \"This will play all your greetings one by one as they will be played to an external caller except if the recording type is set to none. In that case, the caller will not hear anything. Press * to stop playing prompts and go back. Press # to skip the current greeting and hear the next greeting.\" =*/-->\n");
      out.write("                        <audio expr = \"'prompt=voicemail/prompts/'+lang+'/AvCUEGreetings/AvCUEGreetings'+lang+'034.wav'\"/>\n");
      // Help and nomatch here go back to busyForm, not to this subdialog form, so the announcement
      // is replayed too.
      out.write("\t\t\t<goto next=\"#busyForm\"/>\n");
      out.write("\t\t    </if>\t\n");
      out.write("\t\t</filled>\n");
      out.write("\t\t<noinput><goto next=\"#closedForm\"/></noinput>\n");
      out.write("\t\t<nomatch>\n");
      out.write("\t\t    <log expr=\"terminate\" label=\"195\"></log>\t\n");
      out.write("\t\t    <!--/*= TRACE MESSAGE voicemail vxml 5010 \"Invalid selection.  Try again.\" =*/-->\n");
      out.write("\t\t    <audio expr=\"'prompt=voicemail/prompts/'+lang+'/AvConvUtils/AvConvUtils'+lang+'010.wav'\"/>\n");
      out.write("\t\t    <goto next=\"#busyForm\"/>\n");
      out.write("\t    \t</nomatch>\n");
      out.write("\t    </field>\n");
      out.write("\n");
      // Fallback that continues to the closed greeting if the form completes without leaving.
      out.write("\t    <block>\n");
      out.write("\t    \t<goto next=\"#closedForm\"/>\n");
      out.write("\t    </block>\t \t\n");
      out.write("\t</form>\n");
      out.write("\n");
      out.write("            \n");
      // Closed greeting, reading slot 11 through CLOSED_GRT.
      out.write("        <form id=\"closedForm\"> \n");
      out.write("\t<var name=\"closedGrtRecType\" expr=\"");
      out.print(grtPromptRecType[CLOSED_GRT]);
      out.write("\" />\n");
      out.write("\t<var name=\"closedGreeting\" expr=\"'");
      out.print(greetingPrompt[CLOSED_GRT]);
      out.write("'\" />\n");
      out.write("\t<block>  \n");
      out.write("\t    <prompt>\n");
      out.write("\t\t<!--/*= TRACE MESSAGE voicemail vxml 10013 \"Your closed greeting is\" =*/-->\n");
      out.write("\t\t<audio expr = \"'prompt=voicemail/prompts/'+lang+'/AvSubGreetings/AvSubGreetings'+lang+'013.wav'\"/>\n");
      out.write("\t    </prompt>\n");
      // Same branching as the earlier forms: custom with sentinel or type 2 go to #closedGrt,
      // other custom values play directly, and anything else says nothing is set.
      out.write("\t    <if cond = \"closedGrtRecType == '1'\">\n");
      out.write("\t\t<if cond=\"closedGreeting == '0'\">\n");
      out.write("\t\t    <goto next=\"#closedGrt\"/>\n");
      out.write("\t    \t<else/>\n");
      out.write("\t\t    <audio src =\"");
      out.print(greetingPrompt[CLOSED_GRT]);
      out.write("\"/>\n");
      out.write("\t\t</if>\n");
      out.write("\t    <elseif cond = \"closedGrtRecType == '2'\"/>\n");
      out.write("\t    \t<goto next=\"#closedGrt\"/>\n");
      out.write("\t    <else/>\n");
      out.write("\t\t<!--/*= TRACE MESSAGE voicemail vxml 31050 \"set to play nothing\" =*/-->\n");
      out.write("                <audio expr = \"'prompt=voicemail/prompts/'+lang+'/AvCUEGreetings/AvCUEGreetings'+lang+'050.wav'\"/>\n");
      out.write("\t    </if>\n");
      out.write("\t</block>\n");
      out.write("    \n");
      out.write("\t    <field name=\"terminate\" modal=\"true\">\n");
      out.write("\t    \t<property name=\"com.cisco.dtmf.termlength\" value=\"1\"/>\n");
      out.write("\t\t<property name=\"timeout\" value=\"1ms\"/>\n");
      out.write("\t\t<option dtmf=\"0\" value=\"0\"/>\n");
      out.write("\t\t<option dtmf=\"\\*\" value=\"*\"/>\n");
      out.write("\t\t<option dtmf=\"#\" value=\"#\"/>\n");
      out.write("\t\t\n");
      out.write("\t\t<filled>\n");
      out.write("\t\t    <log expr=\"terminate\" label=\"196\"></log>\t\n");
      out.write("\t\t    <if cond=\"terminate=='*'\">\n");
      out.write("\t\t    \t<return/>\n");
      out.write("\t\t    <elseif cond=\"terminate=='#'\"/>\n");
      // '#' continues to the internal greeting.
      out.write("\t\t    \t<goto next=\"#internalForm\"/>\n");
      out.write("\t\t    <elseif cond=\"terminate==0\"/>\n");
      out.write("\t\t    \t<!-- play the help prompt and repeat this particular greeting once again-->\n");
      out.write("\t\t\t<!--/*= TRACE MESSAGE voicemail vxml 10034 \"This will play all your greetings one by one as they will be played to an external caller except if the recording type is set to none. In that case, the caller will not hear anything. Press * to stop playing prompts and go back. Press # to skip the current greeting and hear the next greeting.\" =*/-->\n");
      out.write("                        <audio expr = \"'prompt=voicemail/prompts/'+lang+'/AvCUEGreetings/AvCUEGreetings'+lang+'034.wav'\"/>\n");
      // Help replays this form from its announcement.
      out.write("\t\t\t<goto next=\"#closedForm\"/>\n");
      out.write("\t\t    </if>\t\n");
      out.write("\t\t</filled>\n");
      // Silence also continues to the internal greeting.
      out.write("\t\t<noinput><goto next=\"#internalForm\"/></noinput>\n");
      out.write("\t\t<nomatch>\n");
      out.write("\t\t    <log expr=\"terminate\" label=\"196\"></log>\t\n");
      out.write("\t\t    <!--/*= TRACE MESSAGE voicemail vxml 5010 \"Invalid selection.  Try again.\" =*/-->\n");
      out.write("\t\t    <audio expr=\"'prompt=voicemail/prompts/'+lang+'/AvConvUtils/AvConvUtils'+lang+'010.wav'\"/>\n");
      out.write("\t\t    <goto next=\"#closedForm\"/>\n");
      out.write("\t    \t</nomatch>\n");
      out.write("\t    </field>\n");
      out.write("\t</form>\n");
      // System-default closed greeting, entered from closedForm for type 2 or a sentinel custom
      // oid.
      out.write("\t<form id=\"closedGrt\">\n");
      // Its own grt_type code selects the default closed greeting in the subdialog.
      out.write("\t    <var name=\"grt_type\" expr=\"21\"/>\n");
      out.write("\t    <subdialog name=\"playClosed\" src=\"systemDefaultGrts.jsp\" namelist=\"grt_type\" method=\"post\"/>\n");
      out.write("\t    <field name=\"terminate\" modal=\"true\">\n");
      out.write("\t    \t<property name=\"com.cisco.dtmf.termlength\" value=\"1\"/>\n");
      out.write("\t\t<property name=\"timeout\" value=\"1ms\"/>\n");
      out.write("\t\t<option dtmf=\"0\" value=\"0\"/>\n");
      out.write("\t\t<option dtmf=\"\\*\" value=\"*\"/>\n");
      out.write("\t\t<option dtmf=\"#\" value=\"#\"/>\n");
      out.write("\t\t\n");
      out.write("\t\t<filled>\n");
      out.write("\t\t    <log expr=\"terminate\" label=\"197\"></log>\t\n");
      out.write("\t\t    <if cond=\"terminate=='*'\">\n");
      out.write("\t\t    \t<return/>\n");
      out.write("\t\t    <elseif cond=\"terminate=='#'\"/>\n");
      out.write("\t\t    \t<goto next=\"#internalForm\"/>\t\n");
      out.write("\t\t    <elseif cond=\"terminate==0\"/>\n");
      out.write("\t\t    \t<!-- play the help prompt and repeat this particular greeting once again-->\n");
      out.write("\t\t\t<!--/*= TRACE MESSAGE voicemail vxml 10034 \"This will play all your greetings one by one as they will be played to an external caller except if the recording type is set to none. In that case, the caller will not hear anything. Press * to stop playing prompts and go back. Press # to skip the current greeting and hear the next greeting.\" =*/-->\n");
      out.write("                        <audio expr = \"'prompt=voicemail/prompts/'+lang+'/AvCUEGreetings/AvCUEGreetings'+lang+'034.wav'\"/>\n");
      // Help returns to closedForm so the announcement plays again.
      out.write("\t\t\t<goto next=\"#closedForm\"/>\n");
      out.write("\t\t    </if>\t\n");
      out.write("\t\t</filled>\n");
      out.write("\t\t<noinput><goto next=\"#internalForm\"/></noinput>\n");
      out.write("\t\t<nomatch>\n");
      out.write("\t\t    <log expr=\"terminate\" label=\"197\"></log>\n");
      out.write("\t\t    <!--/*= TRACE MESSAGE voicemail vxml 5010 \"Invalid selection.  Try again.\" =*/-->\n");
      out.write("\t\t    <audio expr=\"'prompt=voicemail/prompts/'+lang+'/AvConvUtils/AvConvUtils'+lang+'010.wav'\"/>\n");
      out.write("\t\t    <goto next=\"#closedForm\"/>\n");
      out.write("\t    \t</nomatch>\n");
      out.write("\t    </field>\n");
      out.write("\t\n");
      // Fallback to the internal greeting if the form completes without leaving.
      out.write("\t    <block>\n");
      out.write("\t    \t<goto next=\"#internalForm\"/>\t\n");
      out.write("\t    </block>\n");
      out.write("\t</form>\n");
      out.write("\n");
      out.write("\n");
      // Internal greeting, reading slot 12 through INTERNAL_GRT, the highest index the loops fill.
      out.write("        <form id=\"internalForm\">\t\n");
      out.write("\t<var name=\"internalGrtRecType\" expr=\"");
      out.print(grtPromptRecType[INTERNAL_GRT]);
      out.write("\" />\n");
      out.write("\t<var name=\"internalGreeting\" expr=\"'");
      out.print(greetingPrompt[INTERNAL_GRT]);
      out.write("'\" />\n");
      out.write("\t<block>\n");
      out.write("\t    <prompt>\n");
      out.write("\t\t<!--/*= TRACE MESSAGE voicemail vxml 10028 \"Your internal greeting is\" =*/-->\n");
      out.write("\t    \t<audio expr = \"'prompt=voicemail/prompts/'+lang+'/AvSubGreetings/AvSubGreetings'+lang+'028.wav'\"/>\n");
      out.write("\t    </prompt>\n");
      // Same three-way branch: sentinel custom or type 2 go to #internalGrt, other custom values
      // play the stored reference, and the rest announce nothing is set.
      out.write("\t    <if cond = \"internalGrtRecType == '1'\">\n");
      out.write("\t\t<if cond=\"internalGreeting == '0'\">\n");
      out.write("\t\t    <goto next=\"#internalGrt\"/>\n");
      out.write("\t    \t<else/>\n");
      out.write("\t\t    <audio src =\"");
      out.print(greetingPrompt[INTERNAL_GRT]);
      out.write("\"/>\n");
      out.write("\t\t</if>\t\n");
      out.write("\t    <elseif cond = \"internalGrtRecType == '2'\"/>\n");
      out.write("\t\t<goto next=\"#internalGrt\"/>\n");
      out.write("\t    <else/>\n");
      out.write("\t\t<!--/*= TRACE MESSAGE voicemail vxml 31050 \"set to play nothing\" =*/-->\n");
      out.write("                <audio expr = \"'prompt=voicemail/prompts/'+lang+'/AvCUEGreetings/AvCUEGreetings'+lang+'050.wav'\"/>\n");
      out.write("\t    </if>\n");
      out.write("\t</block>\n");
      out.write("   \n");
      out.write("\t    <field name=\"terminate\" modal=\"true\">\n");
      out.write("\t    \t<property name=\"com.cisco.dtmf.termlength\" value=\"1\"/>\n");
      out.write("\t\t<property name=\"timeout\" value=\"1ms\"/>\n");
      out.write("\t\t<option dtmf=\"0\" value=\"0\"/>\n");
      out.write("\t\t<option dtmf=\"\\*\" value=\"*\"/>\n");
      out.write("\t\t<option dtmf=\"#\" value=\"#\"/>\n");
      out.write("\t\t\n");
      out.write("\t\t<filled>\n");
      out.write("\t\t    <log expr=\"terminate\" label=\"198\"></log>\t\n");
      out.write("\t\t    <if cond=\"terminate=='*'\">\n");
      out.write("\t\t    \t<return/>\n");
      out.write("\t\t    <elseif cond=\"terminate=='#'\"/>\n");
      // After internal the chain goes back to the first loop's slots, starting with the alternate
      // greeting.
      out.write("\t\t    \t<goto next=\"#altForm\"/>\n");
      out.write("\t\t    <elseif cond=\"terminate==0\"/>\n");
      out.write("\t\t    \t<!-- play the help prompt and repeat this particular greeting once again-->\n");
      out.write("\t\t\t<!--/*= TRACE MESSAGE voicemail vxml 10034 \"This will play all your greetings one by one as they will be played to an external caller except if the recording type is set to none. In that case, the caller will not hear anything. Press * to stop playing prompts and go back. Press # to skip the current greeting and hear the next greeting.\" =*/-->\n");
      out.write("                        <audio expr = \"'prompt=voicemail/prompts/'+lang+'/AvCUEGreetings/AvCUEGreetings'+lang+'034.wav'\"/>\n");
      // Help replays the internal form.
      out.write("\t\t\t<goto next=\"#internalForm\"/>\n");
      out.write("\t\t    </if>\t\n");
      out.write("\t\t</filled>\n");
      // Silence also moves on to the alternate greeting.
      out.write("\t\t<noinput><goto next=\"#altForm\"/></noinput>\n");
      out.write("\t\t<nomatch>\n");
      out.write("\t\t    <log expr=\"terminate\" label=\"198\"></log>\n");
      out.write("\t\t    <!--/*= TRACE MESSAGE voicemail vxml 5010 \"Invalid selection.  Try again.\" =*/-->\n");
      out.write("\t\t    <audio expr=\"'prompt=voicemail/prompts/'+lang+'/AvConvUtils/AvConvUtils'+lang+'010.wav'\"/>\n");
      out.write("\t\t    <goto next=\"#internalForm\"/>\n");
      out.write("\t    \t</nomatch>\n");
      out.write("\t    </field>\n");
      out.write("\t</form>\n");
      // System-default internal greeting, entered from internalForm for type 2 or a sentinel
      // custom oid.
      out.write("\t<form id=\"internalGrt\">\n");
      // Its own grt_type code makes the subdialog play the default internal greeting.
      out.write("\t    <var name=\"grt_type\" expr=\"22\"/>\n");
      out.write("\t    <subdialog name=\"playInternal\" src=\"systemDefaultGrts.jsp\" namelist=\"grt_type\" method=\"post\"/>\n");
      out.write("\t    <field name=\"terminate\" modal=\"true\">\n");
      out.write("\t    \t<property name=\"com.cisco.dtmf.termlength\" value=\"1\"/>\n");
      out.write("\t\t<property name=\"timeout\" value=\"1ms\"/>\n");
      out.write("\t\t<option dtmf=\"0\" value=\"0\"/>\n");
      out.write("\t\t<option dtmf=\"\\*\" value=\"*\"/>\n");
      out.write("\t\t<option dtmf=\"#\" value=\"#\"/>\n");
      out.write("\t\t\n");
      out.write("\t\t<filled>\n");
      out.write("\t\t    <log expr=\"terminate\" label=\"199\"></log>\n");
      out.write("\t\t    <if cond=\"terminate=='*'\">\n");
      out.write("\t\t    \t<return/>\n");
      out.write("\t\t    <elseif cond=\"terminate=='#'\"/>\n");
      out.write("\t\t    \t<goto next=\"#altForm\"/>\t\n");
      out.write("\t\t    <elseif cond=\"terminate==0\"/>\n");
      out.write("\t\t    \t<!-- play the help prompt and repeat this particular greeting once again-->\n");
      out.write("\t\t\t<!--/*= TRACE MESSAGE voicemail vxml 10034 \"This will play all your greetings one by one as they will be played to an external caller except if the recording type is set to none. In that case, the caller will not hear anything. Press * to stop playing prompts and go back. Press # to skip the current greeting and hear the next greeting.\" =*/-->\n");
      out.write("                        <audio expr = \"'prompt=voicemail/prompts/'+lang+'/AvCUEGreetings/AvCUEGreetings'+lang+'034.wav'\"/>\n");
      // Help returns to internalForm, replaying its announcement.
      out.write("\t\t\t<goto next=\"#internalForm\"/>\n");
      out.write("\t\t    </if>\t\n");
      out.write("\t\t</filled>\n");
      out.write("\t\t<noinput><goto next=\"#altForm\"/></noinput>\n");
      out.write("\t\t<nomatch>\n");
      out.write("\t\t    <log expr=\"terminate\" label=\"199\"></log>\n");
      out.write("\t\t    <!--/*= TRACE MESSAGE voicemail vxml 5010 \"Invalid selection.  Try again.\" =*/-->\n");
      out.write("\t\t    <audio expr=\"'prompt=voicemail/prompts/'+lang+'/AvConvUtils/AvConvUtils'+lang+'010.wav'\"/>\n");
      out.write("\t\t    <goto next=\"#internalForm\"/>\n");
      out.write("\t    \t</nomatch>\n");
      out.write("\t    </field>\n");
      out.write(" \n");
      // Fallback to the alternate greeting if the form completes without leaving.
      out.write("\t    <block>\n");
      out.write("\t    \t<goto next=\"#altForm\"/>\t\n");
      out.write("\t    </block>\n");
      out.write("\t</form>\n");
      out.write("\n");
      out.write("\t\n");
      // Alternate greeting, reading slot 1 through ALT_GRT; the playback order therefore differs
      // from the array index order.
      out.write("\t<form id=\"altForm\">\n");
      out.write("\t<var name=\"altGrtRecType\" expr=\"");
      out.print(grtPromptRecType[ALT_GRT]);
      out.write("\" />\n");
      out.write("\t<var name=\"altGreeting\" expr=\"'");
      out.print(greetingPrompt[ALT_GRT]);
      out.write("'\" />\n");
      out.write("\t<block>\n");
      out.write("\t    <prompt>\n");
      out.write("\t\t<!--/*= TRACE MESSAGE voicemail vxml 10016 \"Your Alternate greeting is:\" =*/-->\n");
      out.write("\t    \t<audio expr = \"'prompt=voicemail/prompts/'+lang+'/AvSubGreetings/AvSubGreetings'+lang+'016.wav'\"/>\n");
      out.write("\t    </prompt>\n");
      // Same branch pattern: sentinel custom or type 2 use #altGrt, other custom values play
      // directly.
      out.write("\t    <if cond = \"altGrtRecType == '1'\">\n");
      out.write("\t\t<if cond=\"altGreeting == '0'\">\n");
      out.write("\t\t    <goto next=\"#altGrt\"/>\n");
      out.write("\t    \t<else/>\n");
      out.write("\t\t    <audio src =\"");
      out.print(greetingPrompt[ALT_GRT]);
      out.write("\"/>\n");
      out.write("\t\t</if>\n");
      out.write("\t    <elseif cond = \"altGrtRecType == '2'\"/>\n");
      out.write("\t\t<goto next=\"#altGrt\"/>\n");
      out.write("\t    <else/>\n");
      out.write("\t\t<!--/*= TRACE MESSAGE voicemail vxml 31050 \"set to play nothing\" =*/-->\n");
      out.write("                <audio expr = \"'prompt=voicemail/prompts/'+lang+'/AvCUEGreetings/AvCUEGreetings'+lang+'050.wav'\"/>\n");
      out.write("\t    </if>\n");
      out.write("\t</block>\n");
      out.write("   \n");
      out.write("\t    <field name=\"terminate\" modal=\"true\">\n");
      out.write("\t    \t<property name=\"com.cisco.dtmf.termlength\" value=\"1\"/>\n");
      out.write("\t\t<property name=\"timeout\" value=\"1ms\"/>\n");
      out.write("\t\t<option dtmf=\"0\" value=\"0\"/>\n");
      out.write("\t\t<option dtmf=\"\\*\" value=\"*\"/>\n");
      out.write("\t\t<option dtmf=\"#\" value=\"#\"/>\n");
      out.write("\t\t\n");
      out.write("\t\t<filled>\n");
      out.write("\t\t    <log expr=\"terminate\" label=\"200\"></log>\n");
      out.write("\t\t    <if cond=\"terminate=='*'\">\n");
      out.write("\t\t    \t<return/>\n");
      out.write("\t\t    <elseif cond=\"terminate=='#'\"/>\n");
      // '#' continues to the meeting greeting.
      out.write("\t\t    \t<goto next=\"#mtgForm\"/>\n");
      out.write("\t\t    <elseif cond=\"terminate==0\"/>\n");
      out.write("\t\t    \t<!-- play the help prompt and repeat this particular greeting once again-->\n");
      out.write("\t\t\t<!--/*= TRACE MESSAGE voicemail vxml 10034 \"This will play all your greetings one by one as they will be played to an external caller except if the recording type is set to none. In that case, the caller will not hear anything. Press * to stop playing prompts and go back. Press # to skip the current greeting and hear the next greeting.\" =*/-->\n");
      out.write("                        <audio expr = \"'prompt=voicemail/prompts/'+lang+'/AvCUEGreetings/AvCUEGreetings'+lang+'034.wav'\"/>\n");
      // Help replays the alternate form.
      out.write("\t\t\t<goto next=\"#altForm\"/>\n");
      out.write("\t\t    </if>\t\n");
      out.write("\t\t</filled>\n");
      // Silence continues to the meeting greeting.
      out.write("\t\t<noinput><goto next=\"#mtgForm\"/></noinput>\n");
      out.write("\t\t<nomatch>\n");
      out.write("\t            <log expr=\"terminate\" label=\"200\"></log>\n");
      out.write("\t\t    <!--/*= TRACE MESSAGE voicemail vxml 5010 \"Invalid selection.  Try again.\" =*/-->\n");
      out.write("\t\t    <audio expr=\"'prompt=voicemail/prompts/'+lang+'/AvConvUtils/AvConvUtils'+lang+'010.wav'\"/>\n");
      out.write("\t\t    <goto next=\"#altForm\"/>\n");
      out.write("\t    \t</nomatch>\n");
      out.write("\t    </field>\n");
      out.write("\t</form>\n");
      // System-default alternate greeting, entered from altForm for type 2 or a sentinel custom
      // oid.
      out.write("\t<form id=\"altGrt\">\n");
      // Its own grt_type code selects the default alternate greeting in systemDefaultGrts.jsp.
      out.write("\t    <var name=\"grt_type\" expr=\"11\"/>\n");
      out.write("\t    <subdialog name=\"playStd\" src=\"systemDefaultGrts.jsp\" namelist=\"grt_type\" method=\"post\"/>\n");
      out.write("\t    <field name=\"terminate\" modal=\"true\">\n");
      out.write("\t    \t<property name=\"com.cisco.dtmf.termlength\" value=\"1\"/>\n");
      out.write("\t\t<property name=\"timeout\" value=\"1ms\"/>\n");
      out.write("\t\t<option dtmf=\"0\" value=\"0\"/>\n");
      out.write("\t\t<option dtmf=\"\\*\" value=\"*\"/>\n");
      out.write("\t\t<option dtmf=\"#\" value=\"#\"/>\n");
      out.write("\t\t\n");
      out.write("\t\t<filled>\n");
      out.write("\t\t    <log expr=\"terminate\" label=\"201\"></log>\t\n");
      out.write("\t\t    <if cond=\"terminate=='*'\">\n");
      out.write("\t\t    \t<return/>\n");
      out.write("\t\t    <elseif cond=\"terminate=='#'\"/>\n");
      out.write("\t\t    \t<goto next=\"#mtgForm\"/>\t\n");
      out.write("\t\t    <elseif cond=\"terminate==0\"/>\n");
      out.write("\t\t    \t<!-- play the help prompt and repeat this particular greeting once again-->\n");
      out.write("\t\t\t<!--/*= TRACE MESSAGE voicemail vxml 10034 \"This will play all your greetings one by one as they will be played to an external caller except if the recording type is set to none. In that case, the caller will not hear anything. Press * to stop playing prompts and go back. Press # to skip the current greeting and hear the next greeting.\" =*/-->\n");
      out.write("                        <audio expr = \"'prompt=voicemail/prompts/'+lang+'/AvCUEGreetings/AvCUEGreetings'+lang+'034.wav'\"/>\n");
      // Help returns to altForm so the announcement plays again.
      out.write("\t\t\t<goto next=\"#altForm\"/>\n");
      out.write("\t\t    </if>\t\n");
      out.write("\t\t</filled>\n");
      out.write("\t\t<noinput><goto next=\"#mtgForm\"/></noinput>\n");
      out.write("\t\t<nomatch>\n");
      out.write("\t\t    <log expr=\"terminate\" label=\"201\"></log>\t\n");
      out.write("\t\t    <!--/*= TRACE MESSAGE voicemail vxml 5010 \"Invalid selection.  Try again.\" =*/-->\n");
      out.write("\t\t    <audio expr=\"'prompt=voicemail/prompts/'+lang+'/AvConvUtils/AvConvUtils'+lang+'010.wav'\"/>\n");
      out.write("\t\t    <goto next=\"#altForm\"/>\n");
      out.write("\t    \t</nomatch>\n");
      out.write("\t    </field>\t\t\n");
      out.write(" \n");
      // Fallback to the meeting greeting if the form completes without leaving.
      out.write("   \t    <block>\n");
      out.write("\t    \t<goto next=\"#mtgForm\"/>\t\n");
      out.write("\t    </block>\n");
      out.write("\t</form>\n");
      out.write("   \n");
      out.write("\n");
      // Meeting greeting, reading slot 2 through MTG_GRT.
      out.write("\t<form id=\"mtgForm\">\n");
      out.write("\t<var name=\"mtgGrtRecType\" expr=\"");
      out.print(grtPromptRecType[MTG_GRT]);
      out.write("\" />\n");
      out.write("\t<var name=\"mtgGreeting\" expr=\"'");
      out.print(greetingPrompt[MTG_GRT]);
      out.write("'\" />\n");
      out.write("\t<block>    \n");
      out.write("\t    <prompt>\n");
      out.write("\t\t<!--/*= TRACE MESSAGE voicemail vxml 31020 \"Your meeting greeting is\" =*/-->\n");
      out.write("\t\t<audio expr = \"'prompt=voicemail/prompts/'+lang+'/AvCUEGreetings/AvCUEGreetings'+lang+'020.wav'\"/>\n");
      out.write("\t    </prompt>\n");
      // Same branch pattern: sentinel custom or type 2 use #mtgGrt, other custom values play the
      // stored reference.
      out.write("\t    <if cond = \"mtgGrtRecType == '1'\">\n");
      out.write("\t\t<if cond=\"mtgGreeting == '0'\">\n");
      out.write("\t\t    <goto next=\"#mtgGrt\"/>\n");
      out.write("\t    \t<else/>\n");
      out.write("\t\t    <audio src =\"");
      out.print(greetingPrompt[MTG_GRT]);
      out.write("\"/>\n");
      out.write("\t\t</if>\n");
      out.write("\t    <elseif cond = \"mtgGrtRecType == '2'\"/>\n");
      out.write("\t\t<goto next=\"#mtgGrt\"/>\n");
      out.write("\t    <else/>\n");
      out.write("\t\t<!--/*= TRACE MESSAGE voicemail vxml 31050 \"set to play nothing\" =*/-->\n");
      out.write("                <audio expr = \"'prompt=voicemail/prompts/'+lang+'/AvCUEGreetings/AvCUEGreetings'+lang+'050.wav'\"/>\n");
      out.write("\t    </if>\n");
      out.write("\t </block>  \n");
      out.write("\t    <field name=\"terminate\" modal=\"true\">\n");
      out.write("\t    \t<property name=\"com.cisco.dtmf.termlength\" value=\"1\"/>\n");
      out.write("\t\t<property name=\"timeout\" value=\"1ms\"/>\n");
      out.write("\t\t<option dtmf=\"0\" value=\"0\"/>\n");
      out.write("\t\t<option dtmf=\"\\*\" value=\"*\"/>\n");
      out.write("\t\t<option dtmf=\"#\" value=\"#\"/>\n");
      out.write("\t\t<filled>\n");
      out.write("\t\t    <log expr=\"terminate\" label=\"202\"></log>\n");
      out.write("\t\t    <if cond=\"terminate=='*'\">\n");
      out.write("\t\t    \t<return/>\n");
      out.write("\t\t    <elseif cond=\"terminate=='#'\"/>\n");
      // '#' continues to the vacation greeting.
      out.write("\t\t    \t<goto next=\"#vcnForm\"/>\t\n");
      out.write("\t\t    <elseif cond=\"terminate==0\"/>\n");
      out.write("\t\t    \t<!-- play the help prompt and repeat this particular greeting once again-->\n");
      out.write("\t\t\t<!--/*= TRACE MESSAGE voicemail vxml 10034 \"This will play all your greetings one by one as they will be played to an external caller except if the recording type is set to none. In that case, the caller will not hear anything. Press * to stop playing prompts and go back. Press # to skip the current greeting and hear the next greeting.\" =*/-->\n");
      out.write("                        <audio expr = \"'prompt=voicemail/prompts/'+lang+'/AvCUEGreetings/AvCUEGreetings'+lang+'034.wav'\"/>\n");
      // Help replays the meeting form.
      out.write("\t\t\t<goto next=\"#mtgForm\"/>\n");
      out.write("\t\t    </if>\t\n");
      out.write("\t\t</filled>\n");
      // Silence continues to the vacation greeting.
      out.write("\t\t<noinput><goto next=\"#vcnForm\"/></noinput>\n");
      out.write("\t\t<nomatch>\n");
      out.write("\t\t    <log expr=\"terminate\" label=\"202\"></log>\n");
      out.write("\t\t    <!--/*= TRACE MESSAGE voicemail vxml 5010 \"Invalid selection.  Try again.\" =*/-->\n");
      out.write("\t\t    <audio expr=\"'prompt=voicemail/prompts/'+lang+'/AvConvUtils/AvConvUtils'+lang+'010.wav'\"/>\n");
      out.write("\t\t    <goto next=\"#mtgForm\"/>\n");
      out.write("\t    \t</nomatch>\n");
      out.write("\t    </field>\n");
      out.write("\t\n");
      out.write("\t</form>\n");
      // System-default meeting greeting, entered from mtgForm for type 2 or a sentinel custom oid.
      out.write("\t<form id=\"mtgGrt\">\n");
      // Its own grt_type code selects the default meeting greeting.
      out.write("\t    <var name=\"grt_type\" expr=\"12\"/>\n");
      out.write("\t    <subdialog name=\"playMtg\" src=\"systemDefaultGrts.jsp\" namelist=\"grt_type\" method=\"post\"/>\n");
      out.write("\t    <field name=\"terminate\" modal=\"true\">\n");
      out.write("\t    \t<property name=\"com.cisco.dtmf.termlength\" value=\"1\"/>\n");
      out.write("\t\t<property name=\"timeout\" value=\"1ms\"/>\n");
      out.write("\t\t<option dtmf=\"0\" value=\"0\"/>\n");
      out.write("\t\t<option dtmf=\"\\*\" value=\"*\"/>\n");
      out.write("\t\t<option dtmf=\"#\" value=\"#\"/>\n");
      out.write("\t\t\n");
      out.write("\t\t<filled>\n");
      out.write("\t\t    <log expr=\"terminate\" label=\"203\"></log>\n");
      out.write("\t\t    <if cond=\"terminate=='*'\">\n");
      out.write("\t\t    \t<return/>\n");
      out.write("\t\t    <elseif cond=\"terminate=='#'\"/>\n");
      out.write("\t\t    \t<goto next=\"#vcnForm\"/>\t\t\n");
      out.write("\t\t    <elseif cond=\"terminate==0\"/>\n");
      out.write("\t\t    \t<!-- play the help prompt and repeat this particular greeting once again-->\n");
      out.write("\t\t\t<!--/*= TRACE MESSAGE voicemail vxml 10034 \"This will play all your greetings one by one as they will be played to an external caller except if the recording type is set to none. In that case, the caller will not hear anything. Press * to stop playing prompts and go back. Press # to skip the current greeting and hear the next greeting.\" =*/-->\n");
      out.write("                        <audio expr = \"'prompt=voicemail/prompts/'+lang+'/AvCUEGreetings/AvCUEGreetings'+lang+'034.wav'\"/>\n");
      // Help returns to mtgForm, replaying the announcement.
      out.write("\t\t\t<goto next=\"#mtgForm\"/>\n");
      out.write("\t\t    </if>\t\n");
      out.write("\t\t</filled>\n");
      out.write("\t\t<noinput><goto next=\"#vcnForm\"/></noinput>\n");
      out.write("\t\t<nomatch>\n");
      out.write("\t\t    <log expr=\"terminate\" label=\"203\"></log>\n");
      out.write("\t\t    <!--/*= TRACE MESSAGE voicemail vxml 5010 \"Invalid selection.  Try again.\" =*/-->\n");
      out.write("\t\t    <audio expr=\"'prompt=voicemail/prompts/'+lang+'/AvConvUtils/AvConvUtils'+lang+'010.wav'\"/>\n");
      out.write("\t\t    <goto next=\"#mtgForm\"/>\n");
      out.write("\t    \t</nomatch>\n");
      out.write("\t    </field>\n");
      out.write("\t\n");
      // Fallback to the vacation greeting if the form completes without leaving.
      out.write("\t    <block>\n");
      out.write("\t    \t<goto next=\"#vcnForm\"/>\t \t\n");
      out.write("\t    </block>\n");
      out.write("\t</form>\n");
      out.write("\n");
      out.write("\t\n");
      // Vacation greeting, reading slot 3 through VCN_GRT.
      out.write("\t<form id=\"vcnForm\">\n");
      out.write("\t<var name=\"vcnGrtRecType\" expr=\"");
      out.print(grtPromptRecType[VCN_GRT]);
      out.write("\" />\n");
      out.write("\t<var name=\"vcnGreeting\" expr=\"'");
      out.print(greetingPrompt[VCN_GRT]);
      out.write("'\" />\n");
      out.write("\t<block>\t\n");
      out.write("            <prompt>\n");
      out.write("\t\t<!--/*= TRACE MESSAGE voicemail vxml 31021 \"Your vacation greeting is\" =*/-->\n");
      out.write("\t\t<audio expr = \"'prompt=voicemail/prompts/'+lang+'/AvCUEGreetings/AvCUEGreetings'+lang+'021.wav'\"/>\n");
      out.write("\t    </prompt>\n");
      // Same branch pattern: sentinel custom or type 2 use #vcnGrt, other custom values play the
      // stored reference.
      out.write("\t    <if cond = \"vcnGrtRecType == '1'\">\n");
      out.write("\t\t<if cond=\"vcnGreeting == '0'\">\n");
      out.write("\t\t    <goto next=\"#vcnGrt\"/>\n");
      out.write("\t    \t<else/>\t\n");
      out.write("\t\t    <audio src =\"");
      out.print(greetingPrompt[VCN_GRT]);
      out.write("\"/>\n");
      out.write("\t\t</if>\n");
      out.write("\t    <elseif cond = \"vcnGrtRecType == '2'\"/>\n");
      out.write("\t   \t<goto next=\"#vcnGrt\"/>\n");
      out.write("\t    <else/>\n");
      out.write("\t\t<!--/*= TRACE MESSAGE voicemail vxml 31050 \"set to play nothing\" =*/-->\n");
      out.write("                <audio expr = \"'prompt=voicemail/prompts/'+lang+'/AvCUEGreetings/AvCUEGreetings'+lang+'050.wav'\"/>\n");
      out.write("\t    </if>\n");
      out.write("\t</block>\n");
      out.write("   \n");
      out.write("\t    <field name=\"terminate\" modal=\"true\">\n");
      out.write("\t    \t<property name=\"com.cisco.dtmf.termlength\" value=\"1\"/>\n");
      out.write("\t\t<property name=\"timeout\" value=\"1ms\"/>\n");
      out.write("\t\t<option dtmf=\"0\" value=\"0\"/>\n");
      out.write("\t\t<option dtmf=\"\\*\" value=\"*\"/>\n");
      out.write("\t\t<option dtmf=\"#\" value=\"#\"/>\n");
      out.write("\t\t\n");
      out.write("\t\t<filled>\n");
      out.write("\t\t    <log expr=\"terminate\" label=\"204\"></log>\n");
      out.write("\t\t    <if cond=\"terminate=='*'\">\n");
      out.write("\t\t    \t<return/>\n");
      out.write("\t\t    <elseif cond=\"terminate=='#'\"/>\n");
      // '#' continues to the extended absence greeting, the last in the chain.
      out.write("\t\t    \t<goto next=\"#extVcnForm\"/>\n");
      out.write("\t\t    <elseif cond=\"terminate==0\"/>\n");
      out.write("\t\t    \t<!-- play the help prompt and repeat this particular greeting once again-->\n");
      out.write("\t\t\t<!--/*= TRACE MESSAGE voicemail vxml 10034 \"This will play all your greetings one by one as they will be played to an external caller except if the recording type is set to none. In that case, the caller will not hear anything. Press * to stop playing prompts and go back. Press # to skip the current greeting and hear the next greeting.\" =*/-->\n");
      out.write("                        <audio expr = \"'prompt=voicemail/prompts/'+lang+'/AvCUEGreetings/AvCUEGreetings'+lang+'034.wav'\"/>\n");
      // Help replays the vacation form.
      out.write("\t\t\t<goto next=\"#vcnForm\"/>\n");
      out.write("\t\t    </if>\t\n");
      out.write("\t\t</filled>\n");
      // Silence continues to the extended absence greeting.
      out.write("\t\t<noinput><goto next=\"#extVcnForm\"/></noinput>\n");
      out.write("\t\t<nomatch>\n");
      out.write("\t\t    <log expr=\"terminate\" label=\"204\"></log>\n");
      out.write("\t\t    <!--/*= TRACE MESSAGE voicemail vxml 5010 \"Invalid selection.  Try again.\" =*/-->\n");
      out.write("\t\t    <audio expr=\"'prompt=voicemail/prompts/'+lang+'/AvConvUtils/AvConvUtils'+lang+'010.wav'\"/>\n");
      out.write("\t\t    <goto next=\"#vcnForm\"/>\n");
      out.write("\t    \t</nomatch>\n");
      out.write("\t    </field>\n");
      out.write("\t\n");
      out.write("\t</form>\n");
      // System-default vacation greeting, entered from vcnForm for type 2 or a sentinel custom
      // oid.
      out.write("\t<form id=\"vcnGrt\">\n");
      // Its own grt_type code selects the default vacation greeting.
      out.write("\t    <var name=\"grt_type\" expr=\"13\"/>\n");
      out.write("\t    <subdialog name=\"playVcn\" src=\"systemDefaultGrts.jsp\" namelist=\"grt_type\" method=\"post\"/>\n");
      out.write("\t    <field name=\"terminate\" modal=\"true\">\n");
      out.write("\t    \t<property name=\"com.cisco.dtmf.termlength\" value=\"1\"/>\n");
      out.write("\t\t<property name=\"timeout\" value=\"1ms\"/>\n");
      out.write("\t\t<option dtmf=\"0\" value=\"0\"/>\n");
      out.write("\t\t<option dtmf=\"\\*\" value=\"*\"/>\n");
      out.write("\t\t<option dtmf=\"#\" value=\"#\"/>\n");
      out.write("\t\t\n");
      out.write("\t\t<filled>\n");
      out.write("\t\t    <log expr=\"terminate\" label=\"205\"></log>\t\n");
      out.write("\t\t    <if cond=\"terminate=='*'\">\n");
      out.write("\t\t    \t<return/>\n");
      out.write("\t\t    <elseif cond=\"terminate=='#'\"/>\n");
      out.write("\t\t    \t<goto next=\"#extVcnForm\"/>\n");
      out.write("\t\t    <elseif cond=\"terminate==0\"/>\n");
      out.write("\t\t    \t<!-- play the help prompt and repeat this particular greeting once again-->\n");
      out.write("\t\t\t<!--/*= TRACE MESSAGE voicemail vxml 10034 \"This will play all your greetings one by one as they will be played to an external caller except if the recording type is set to none. In that case, the caller will not hear anything. Press * to stop playing prompts and go back. Press # to skip the current greeting and hear the next greeting.\" =*/-->\n");
      out.write("                        <audio expr = \"'prompt=voicemail/prompts/'+lang+'/AvCUEGreetings/AvCUEGreetings'+lang+'034.wav'\"/>\n");
      // Help returns to vcnForm so the announcement plays again.
      out.write("\t\t\t<goto next=\"#vcnForm\"/>\n");
      out.write("\t\t    </if>\t\n");
      out.write("\t\t</filled>\n");
      out.write("\t\t<noinput><goto next=\"#extVcnForm\"/></noinput>\n");
      out.write("\t\t<nomatch>\n");
      out.write("\t\t    <log expr=\"terminate\" label=\"205\"></log>\t\n");
      out.write("\t\t    <!--/*= TRACE MESSAGE voicemail vxml 5010 \"Invalid selection.  Try again.\" =*/-->\n");
      out.write("\t\t    <audio expr=\"'prompt=voicemail/prompts/'+lang+'/AvConvUtils/AvConvUtils'+lang+'010.wav'\"/>\n");
      out.write("\t\t    <goto next=\"#vcnForm\"/>\n");
      out.write("\t    \t</nomatch>\n");
      out.write("\t    </field>\n");
      out.write("\n");
      // Fallback to the extended absence greeting if the form completes without leaving.
      out.write("\t    <block>\t\n");
      out.write("   \t    \t<goto next=\"#extVcnForm\"/>\t\t  \t\n");
      out.write("\t    </block>\n");
      out.write("\t</form>\n");
      out.write("\n");
      out.write("\n");
      // Last greeting in the chain, reading slot 4 through EXT_VCN_GRT.
      out.write("        <form id=\"extVcnForm\">\n");
      out.write("\t<var name=\"extVcnGrtRecType\" expr=\"");
      out.print(grtPromptRecType[EXT_VCN_GRT]);
      out.write("\" />\n");
      out.write("\t<var name=\"extVcnGreeting\" expr=\"'");
      out.print(greetingPrompt[EXT_VCN_GRT]);
      out.write("'\" />\n");
      out.write("\t<block>\n");
      out.write("\t    <prompt>\n");
      out.write("\t\t<!--/*= TRACE MESSAGE voicemail vxml 31022 \"Your extended absence greeting is\" =*/-->\n");
      out.write("\t\t<audio expr = \"'prompt=voicemail/prompts/'+lang+'/AvCUEGreetings/AvCUEGreetings'+lang+'022.wav'\"/>\n");
      out.write("\t    </prompt>\n");
      // Same branch pattern: sentinel custom or type 2 use #extVcnGrt, other custom values play
      // the stored reference.
      out.write("\t    <if cond = \"extVcnGrtRecType == '1'\">\n");
      out.write("\t    \t<!--\"PLAY EXTENDED VACATION GREETING'S CUSTOM RECORDING\"-->\n");
      out.write("\t\t<if cond=\"extVcnGreeting == '0'\">\n");
      out.write("\t\t    <goto next=\"#extVcnGrt\"/>\n");
      out.write("\t    \t<else/>\n");
      out.write("\t\t    <audio src =\"");
      out.print(greetingPrompt[EXT_VCN_GRT]);
      out.write("\"/>\n");
      out.write("\t\t</if>\t\n");
      out.write("\t    <elseif cond = \"extVcnGrtRecType == '2'\"/>\n");
      out.write("\t\t<goto next=\"#extVcnGrt\"/>\n");
      out.write("\t    <else/>\n");
      out.write("\t    \t<!--/*= TRACE MESSAGE voicemail vxml 31050 \"set to play nothing\" =*/-->\n");
      out.write("\t    \t<audio expr = \"'prompt=voicemail/prompts/'+lang+'/AvCUEGreetings/AvCUEGreetings'+lang+'050.wav'\"/>\n");
      out.write("\t    </if>\n");
      out.write("        </block> \n");
      out.write("  \n");
      out.write("\t    <field name=\"terminate\" modal=\"true\">\n");
      out.write("\t    \t<property name=\"com.cisco.dtmf.termlength\" value=\"1\"/>\n");
      out.write("\t\t<property name=\"timeout\" value=\"1ms\"/>\n");
      out.write("\t\t<option dtmf=\"0\" value=\"0\"/>\n");
      out.write("\t\t<option dtmf=\"\\*\" value=\"*\"/>\n");
      out.write("\t\t<option dtmf=\"#\" value=\"#\"/>\n");
      out.write("\t\t\n");
      out.write("\t\t<filled>\n");
      out.write("\t\t    <log expr=\"terminate\" label=\"206\"></log>\n");
      // With no greeting left, '#' behaves like '*' and returns from the dialog.
      out.write("\t\t    <if cond=\"terminate=='*' || terminate=='#'\">\n");
      out.write("\t\t    \t<return/>\n");
      out.write("\t\t    <elseif cond=\"terminate==0\"/>\n");
      out.write("\t\t    \t<!-- play the help prompt and repeat this particular greeting once again-->\n");
      out.write("\t\t\t<!--/*= TRACE MESSAGE voicemail vxml 10034 \"This will play all your greetings one by one as they will be played to an external caller except if the recording type is set to none. In that case, the caller will not hear anything. Press * to stop playing prompts and go back. Press # to skip the current greeting and hear the next greeting.\" =*/-->\n");
      out.write("                        <audio expr = \"'prompt=voicemail/prompts/'+lang+'/AvCUEGreetings/AvCUEGreetings'+lang+'034.wav'\"/>\n");
      // Help replays this last form.
      out.write("\t\t\t<goto next=\"#extVcnForm\"/>\n");
      out.write("\t\t    </if>\t\n");
      out.write("\t\t</filled>\n");
      // Silence after the last greeting ends the dialog instead of advancing.
      out.write("\t\t<noinput><return/></noinput>\n");
      out.write("\t\t<nomatch>\n");
      out.write("\t\t    <log expr=\"terminate\" label=\"206\"></log>\n");
      out.write("\t\t    <!--/*= TRACE MESSAGE voicemail vxml 5010 \"Invalid selection.  Try again.\" =*/-->\n");
      out.write("\t\t    <audio expr=\"'prompt=voicemail/prompts/'+lang+'/AvConvUtils/AvConvUtils'+lang+'010.wav'\"/>\n");
      out.write("\t\t    <goto next=\"#extVcnForm\"/>\n");
      out.write("\t    \t</nomatch>\n");
      out.write("\t    </field>\n");
      out.write("\t\n");
      out.write("\t</form>\n");
      // System-default extended absence greeting, entered from extVcnForm for type 2 or a sentinel
      // custom oid.
      out.write("\t<form id=\"extVcnGrt\">\n");
      // Its own grt_type code selects the default extended absence greeting.
      out.write("\t    <var name=\"grt_type\" expr=\"14\"/>\n");
      out.write("\t    <subdialog name=\"playExtVcn\" src=\"systemDefaultGrts.jsp\" namelist=\"grt_type\" method=\"post\"/>\n");
      out.write("\t    <field name=\"terminate\" modal=\"true\">\n");
      out.write("\t    \t<property name=\"com.cisco.dtmf.termlength\" value=\"1\"/>\n");
      out.write("\t\t<property name=\"timeout\" value=\"1ms\"/>\n");
      out.write("\t\t<option dtmf=\"0\" value=\"0\"/>\n");
      out.write("\t\t<option dtmf=\"\\*\" value=\"*\"/>\n");
      out.write("\t\t<option dtmf=\"#\" value=\"#\"/>\n");
      out.write("\t\t\n");
      out.write("\t\t<filled>\n");
      out.write("\t\t    <log expr=\"terminate\" label=\"207\"></log>\n");
      // As in extVcnForm, both '*' and '#' return because nothing follows.
      out.write("\t\t    <if cond=\"terminate=='*' || terminate=='#'\">\n");
      out.write("\t\t    \t<return/>\n");
      out.write("\t\t    <elseif cond=\"terminate==0\"/>\n");
      out.write("\t\t    \t<!-- play the help prompt and repeat this particular greeting once again-->\n");
      out.write("\t\t\t<!--/*= TRACE MESSAGE voicemail vxml 10034 \"This will play all your greetings one by one as they will be played to an external caller except if the recording type is set to none. In that case, the caller will not hear anything. Press * to stop playing prompts and go back. Press # to skip the current greeting and hear the next greeting.\" =*/-->\n");
      out.write("                        <audio expr = \"'prompt=voicemail/prompts/'+lang+'/AvCUEGreetings/AvCUEGreetings'+lang+'034.wav'\"/>\n");
      // Help returns to extVcnForm, replaying the announcement.
      out.write("\t\t\t<goto next=\"#extVcnForm\"/>\n");
      out.write("\t\t    </if>\t\n");
      out.write("\t\t</filled>\n");
      out.write("\t\t<noinput><return/></noinput>\n");
      out.write("\t\t<nomatch>\n");
      out.write("\t\t    <log expr=\"terminate\" label=\"207\"></log>\t\n");
      out.write("\t\t    <!--/*= TRACE MESSAGE voicemail vxml 5010 \"Invalid selection.  Try again.\" =*/-->\n");
      out.write("\t\t    <audio expr=\"'prompt=voicemail/prompts/'+lang+'/AvConvUtils/AvConvUtils'+lang+'010.wav'\"/>\n");
      out.write("\t\t    <goto next=\"#extVcnForm\"/>\n");
      out.write("\t    \t</nomatch>\n");
      out.write("\t    </field>\n");
      out.write("\n");
      // If the form completes without leaving, it returns to the caller, ending the chain.
      out.write("\t    <block>\n");
      out.write("\t\t<return/>\t\n");
      out.write("\t    </block>\t\t\t\n");
      out.write("\t</form>\n");
      out.write("   \t    \n");
      out.write("\n");
      out.write("    <!-- \n");
      out.write("        Catches the telephone hangup event.  It is used to logout of\n");
      out.write("        mailbox.\n");
      out.write("      -->\n");
      // Declared at document level, so a hangup in any form, including during a subdialog's audio,
      // sends control to the logout page's hangup entry.
      out.write("    <catch event=\"connection.disconnect.hangup\">\n");
      out.write("        <goto next=\"logout.jsp#hangup\"/>\n");
      out.write("    </catch>\n");
      out.write("</vxml>\n");
    } catch (Throwable t) {
      // SkipPageException is let through silently; any other throwable, including runtime errors
      // while writing, is routed to the page's error handling.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        // Clearing the buffer drops the partly written VXML so the error page is not appended to
        // an incomplete document; this works only while the 8192-byte buffer has not been flushed.
        if (out != null && out.getBufferSize() != 0)
          try { out.clearBuffer(); } catch (java.io.IOException e) {}
        // The null check covers a failure inside getPageContext itself, before the page context
        // was assigned.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on every exit, including the early return after a missing session, so the pooled page
      // context is always handed back to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
