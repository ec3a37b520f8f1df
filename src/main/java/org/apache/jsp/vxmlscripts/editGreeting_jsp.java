/*
 * Builds a VoiceXML menu that lets a caller edit one voicemail greeting. It reads the greeting
 * chosen by the edit_type request parameter from the mailbox held in the HTTP session and keeps
 * that greeting in the session. It then derives the greeting's enabled state and recording type
 * and prints them as document-level VXML variables. The VXML dialog plays only the prompts and
 * accepts only the choices that fit those values. Changes are sent by posting subdialogs to other
 * pages. The request needs an existing session that carries "language", "promptLang" and
 * "mailbox".
 */
package org.apache.jsp.vxmlscripts;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

/**
 * The servlet container calls _jspInit once, then _jspService for each request, then _jspDestroy
 * at shutdown; the instance keeps no per-request state in fields.
 */
public final class editGreeting_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * Shared by all requests; it hands out the PageContext at the start of _jspService and takes it
   * back in the finally block.
   */
  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  /**
   * Nothing in this class assigns it, so getDependants returns null.
   */
  private static java.util.List _jspx_dependants;

  private javax.el.ExpressionFactory _el_expressionfactory;
  private org.apache.AnnotationProcessor _jsp_annotationprocessor;

  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Fetches the EL expression factory from the JSP application context and looks up a
   * servlet-context attribute keyed by the AnnotationProcessor class name, which is null if no
   * such attribute is stored.
   */
  public void _jspInit() {
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
    _jsp_annotationprocessor = (org.apache.AnnotationProcessor) getServletConfig().getServletContext().getAttribute(org.apache.AnnotationProcessor.class.getName());
  }

  public void _jspDestroy() {
  }

  /**
   * Sends an HTTP 500 and stops if there is no session. Otherwise it reads the greeting state
   * inside its own try block and writes the whole VXML document. Any Throwable from the writing is
   * passed to the page context, and the context is always released in the finally block.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    JspWriter _jspx_out = null;
    javax.servlet.jsp.PageContext _jspx_page_context = null;


    try {
      response.setContentType("text/html");
      // The arguments give no error page, a session-enabled page, an 8192-byte output buffer and
      // autoflush; the buffer keeps the XML prolog below from committing the response before the
      // session check.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

out.write("<?xml version = \"1.0\"?>\n" +
"<!DOCTYPE vxml SYSTEM \"voicexml.dtd\">\n");
 
    // getSession(false) never creates a session; it returns the existing one or null.
    session = request.getSession(false); 
    
    if(session == null)
    {
        // Only the prolog is still buffered, so the response is not yet committed and sendError
        // can still replace the body with a 500 status.
        response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Session not created.");
        // Returning here still runs the finally block, so the page context is released.
        return;
    }
    // A session left idle for 300 seconds (five minutes) expires.
    session.setMaxInactiveInterval(300);

out.write("<vxml version = \"2.0\" ");
out.write("xmlns=\"http://www.w3.org/2001/vxml\" ");
out.write("application=\"greeting_variables.jsp\" ");
// The attribute is concatenated as is; if "language" is absent, the attribute reads
// xml:lang="null".
out.write("xml:lang=\""+session.getValue("language")+"\">");
out.write("\n\n<meta name = \"author\" content = \"Sam Carter\"/>  \n");
out.write("<meta name = \"copyright\" content = \"2008 Example Corp.\"/>\n");
out.write("<meta name = \"description\" content = \"edit-a-particular-greeting-F0\"/>\n");
out.write("\n");
out.write("<!--Takes edit_type as parameter. edit_type will represent a greeting type. -->\n");
out.write("\n\n\n\n");
out.write("\n");

	// These defaults are printed if the try block below stops early: edit_type 0, enabledState -1
	// and recordingType 2.
	String promptLang = null;
	int edit_type = 0;
	long enabledTillTime = -1;
	int enabled = -1;
 int recordingType =2;

    try{
		// A missing attribute leaves promptLang null. It is later printed as the literal 'null'
		// inside the prompt paths.
		promptLang = (String)session.getValue("promptLang");
		// parseInt throws NumberFormatException for a missing or non-numeric parameter. The catch
		// then leaves every value at its default and stores no greeting in the session.
		edit_type = Integer.parseInt(request.getParameter("edit_type"));
		com.cisco.aesop.voicemail.Mailbox mailbox = (com.cisco.aesop.voicemail.Mailbox)session.getValue("mailbox");
		// Zero asks for the mailbox's current greeting. For example, a request with edit_type=0 is
		// rewritten to that greeting's own type, so the page and the later posts use a concrete
		// type.
		if(edit_type == 0)
		{
		    edit_type = mailbox.getCurrentGreeting().getType();
		}
		// If the mailbox attribute is missing, this call throws NullPointerException. The catch
		// then leaves edit_type at the value already parsed or resolved.
		com.cisco.aesop.voicemail.Greeting grt = mailbox.getGreeting(edit_type);      
		session.putValue("greetingToEdit",grt);
        // Unlike enabled, recordingType is copied straight from the greeting. Only 0, 1 and 2 are
        // tested by the prompts and branches below.
        recordingType=grt.getRecordingType();

		// enabledState is derived from this value: 0 gives 0, a time not yet reached gives 1, -1
		// gives -1. For example, with enabledTillTime = 1700000000000 and the clock before that,
		// enabledState is 1.
		enabledTillTime = grt.getEnabledTillTime();
		
		// A past time other than -1 matches none of these branches, so enabled keeps its initial
		// -1 in that case too.
		if(enabledTillTime == 0){
		    enabled = 0;
		}    
		else if(enabledTillTime >= System.currentTimeMillis()){
		    enabled = 1;
		}
		else if(enabledTillTime==-1){
		    enabled = -1;
		}
		// Logged at level 3 after the greeting has been fetched, so the resolved type is written,
		// not the raw parameter.
		com.cisco.aesop.voicemail.Debug.log(this, 3,"ediGreeting.jsp: editType "+edit_type);	    
    }
    catch(Exception ex)
    {    
        // render the page with whatever values were read so far
    }   

out.write("\n");
// edit_type is printed twice, as edit_type and as greeting_to_be_set. The first is posted to the
// recording page and the second to set_greeting_type.jsp.
out.write("    <var name=\"edit_type\" expr=\"");
out.print(edit_type);
out.write("\"/>\n");
// enabledTill starts as an empty string. Only the option 2 and 3 branches or the date/time
// subdialog set it before it is posted.
out.write("    <var name=\"enabledTill\" expr=\"''\"/>\n");
out.write("    <var name=\"enabledState\" expr=\"");
out.print(enabled);
out.write("\"/>\n");
out.write("    <var name=\"recordingType\" expr=\"");
out.print(recordingType);
out.write("\"/>\n");
out.write("    <var name=\"greeting_to_be_set\" expr=\"");
out.print(edit_type);
out.write("\"/>\n");
// The value is wrapped in single quotes so the VXML interpreter treats it as a string literal when
// it builds the audio paths.
out.write("    <var name=\"lang\" expr=\"\'");
out.print(promptLang);
out.write("\'\"/>\n");
out.write("    <form id=\"edit_greeting\">\n");
out.write("\t<field name=\"edit_greeting_option\" modal=\"true\">\n");
out.write("\t    <property name=\"com.cisco.dtmf.termlength\" value=\"1\"/>\n");
out.write("\n");
out.write("\t    <prompt>\n");
out.write("\t\t<!--/*= TRACE MESSAGE voicemail vxml 10004 \"To re-record this greeting, press 1.\" =*/-->\n");
// Each audio path is built on the VXML side from lang. With lang 'X', this one becomes
// prompt=voicemail/prompts/X/AvSubGreetings/AvSubGreetingsX004.wav.
out.write("\t\t<audio expr=\"\'prompt=voicemail/prompts/\'+lang+\'/AvSubGreetings/AvSubGreetings\'+lang+\'004.wav\'\"/>\n");
out.write("\t    </prompt>\n");
out.write("\n");
// The turn-off prompt plays when the greeting is on, indefinitely (0) or until a time (1). Type 10
// never hears it.
out.write("\t    <prompt cond=\"(enabledState==0 &amp;&amp; edit_type!=10) || (enabledState==1 &amp;&amp; edit_type!=10)\">\n");
out.write("\t\t<!--/*= TRACE MESSAGE voicemail vxml 31025 \"turn off, 2\" =*/-->\n");
out.write("                <audio expr=\"\'prompt=voicemail/prompts/\'+lang+\'/AvCUEGreetings/AvCUEGreetings\'+lang+\'025.wav\'\"/>\n");
out.write("\t    </prompt>\n");
out.write("\n");
out.write("\t    <!--BACKEND ENSURES THAT STD GRT IS NEVER DISABLED. SO, IT IS NOT CHECKED. -->\n");
// The turn-on prompt depends only on enabledState, so it plays for type 10 as well.
out.write("\t    <prompt cond=\"enabledState == -1 \">\n");
out.write("\t\t<!--/*= TRACE MESSAGE voicemail vxml 31026 \"turn on, 2\" =*/-->\n");
out.write("                <audio expr=\"\'prompt=voicemail/prompts/\'+lang+\'/AvCUEGreetings/AvCUEGreetings\'+lang+\'026.wav\'\"/>\n");
out.write("\t    </prompt>\n");
out.write("\n");
// Option 3 is announced in two wordings. An off or indefinitely-on greeting of a type other than
// 10 hears "set end date"; a timed greeting hears "no end date".
out.write("\t    <prompt cond=\"(enabledState==-1 &amp;&amp; edit_type!=10) || (enabledState == 0 &amp;&amp; edit_type!=10)\">\n");
out.write("\t\t<!--/*= TRACE MESSAGE voicemail vxml 31027 \"set end date, 3\" =*/-->\n");
out.write("                <audio expr=\"\'prompt=voicemail/prompts/\'+lang+\'/AvCUEGreetings/AvCUEGreetings\'+lang+\'027.wav\'\"/>\n");
out.write("\t    </prompt>\n");
out.write("\n");
out.write("\t    <prompt cond=\"enabledState == 1 &amp;&amp; edit_type!=10\">\n");
out.write("\t\t<!--/*= TRACE MESSAGE voicemail vxml 31028 \"For no end date, 3\" =*/-->\n");
out.write("                <audio expr=\"\'prompt=voicemail/prompts/\'+lang+\'/AvCUEGreetings/AvCUEGreetings\'+lang+\'028.wav\'\"/>\n");
out.write("\t    </prompt>\t\n");
out.write("\n");
// Each recording-type prompt is skipped when that type is already set. For example, with
// recordingType 2 the prompts for keys 4 and 6 play and the one for key 5 does not.
out.write("\t    <prompt cond=\"recordingType != 1\">\n");
out.write("\t\t<!--/*= TRACE MESSAGE voicemail vxml 31029 \"To use custom recording, press 4\" =*/-->\n");
out.write("                <audio expr=\"\'prompt=voicemail/prompts/\'+lang+\'/AvCUEGreetings/AvCUEGreetings\'+lang+\'029.wav\'\"/>\n");
out.write("\t    </prompt>\n");
out.write("\n");
out.write("\t    <prompt cond=\"recordingType != 2\"> \n");
out.write("                <!--/*= TRACE MESSAGE voicemail vxml 31030 \"To use system greeting, 5\" =*/-->\n");
out.write("                <audio expr=\"\'prompt=voicemail/prompts/\'+lang+\'/AvCUEGreetings/AvCUEGreetings\'+lang+\'030.wav\'\"/>\n");
out.write("            </prompt>\n");
out.write("\n");
out.write("\t    <prompt cond=\"recordingType != 0\">\n");
out.write("                <!--/*= TRACE MESSAGE voicemail vxml 31031 \"to play nothing, 6\" =*/-->\n");
out.write("                <audio expr=\"\'prompt=voicemail/prompts/\'+lang+\'/AvCUEGreetings/AvCUEGreetings\'+lang+\'031.wav\'\"/>\n");
out.write("            </prompt>\n");
out.write("\n");
out.write("            <prompt>\n");
out.write("                <!--/*= TRACE MESSAGE voicemail vxml 11005 \"For help, press 0\" =*/-->\n");
out.write("                <audio expr=\"\'prompt=voicemail/prompts/\'+lang+\'/AvSubMenu/AvSubMenu\'+lang+\'005.wav\'\"/>\n");
out.write("                <!--/*= TRACE MESSAGE voicemail vxml 11006 \"To exit, press *\" =*/-->\n");
out.write("                <audio expr=\"\'prompt=voicemail/prompts/\'+lang+\'/AvSubMenu/AvSubMenu\'+lang+\'006.wav\'\"/>\n");
out.write("            </prompt>\n");
out.write("\n");
// All eight keys are accepted whatever prompts played. A key that does not fit the current state
// is rejected in the filled block with the invalid-selection audio.
out.write("\t    <option dtmf=\"1\" value=\"1\"/>\n");
out.write("\t    <option dtmf=\"2\" value=\"2\"/>\n");
out.write("\t    <option dtmf=\"3\" value=\"3\"/>\n");
out.write("\t    <option dtmf=\"4\" value=\"4\"/>\n");
out.write("\t    <option dtmf=\"5\" value=\"5\"/>\n");
out.write("            <option dtmf=\"6\" value=\"6\"/>\n");
out.write(" \t    <option dtmf=\"0\" value=\"0\"/>\n");
out.write("\t    <option dtmf=\"\\*\" value=\"*\"/>\n");
out.write("        \n");
// The first silence replays the prompts. A second silence returns from this dialog to the caller.
out.write("\t    <noinput count=\"1\"><reprompt/></noinput>\n");
out.write("\t    <noinput count=\"2\">\n");
out.write("\t\t<return/>\n");
out.write("\t    </noinput>\n");
out.write("\t    <nomatch>\n");
out.write("\t\t<!--/*= TRACE MESSAGE voicemail vxml 5010 \"Invalid selection.  Try again.\" =*/-->\n");
out.write("\t\t<audio expr=\"\'prompt=voicemail/prompts/\'+lang+\'/AvConvUtils/AvConvUtils\'+lang+\'010.wav\'\"/>\n");
out.write("\t\t<reprompt/>\n");
out.write("\t    </nomatch>\n");
out.write("            \n");
out.write("\t    <filled>\n");
out.write("\t\t<log>INSIDE EDIT GREETING FORM</log> \n");
out.write("\t\t<log expr=\"edit_greeting_option\" label=\"190\"></log>\n");
// Branches that change state assign the document-level variables first and then jump to a
// subdialog. These variables live outside the form, so the new values survive when the form is
// re-entered.
out.write("\t\t<if cond=\"edit_greeting_option==1\">\n");
out.write("\t\t    <goto next=\"#record_greeting\"/>\n");
out.write("\t\t<elseif cond=\"edit_greeting_option==2\"/>\n");
out.write("\t\t    <if cond=\"(enabledState==0 &amp;&amp; edit_type!=10) || (enabledState==1 &amp;&amp; edit_type!=10)\">\n");
out.write("\t\t    \t<!-- do the stuff: turn off the greeting-->\n");
// Turning off posts enabledTill '-1' through set_greeting.
out.write("\t\t\t<assign name=\"enabledState\" expr=\"-1\"/>\n");
out.write("\t\t \t<assign name=\"enabledTill\" expr=\"\'-1\'\"/>\n");
out.write("\t\t\t<goto nextitem=\"set_greeting\"/>\n");
out.write("\t\t    <!--BACKEND ENSURES THAT STD GRT IS NEVER DISABLED. SO, IT IS NOT CHECKED. -->\n");
out.write("\t\t    <elseif cond=\"enabledState==-1\"/>\n");
out.write("\t\t\t<!-- do the stuff: turn on the greeting indefinitely-->\n");
// Turning on posts enabledTill '0', which matches the 0 that the Java code reads as "on
// indefinitely".
out.write("\t\t\t<assign name=\"enabledState\" expr=\"0\"/>\n");
out.write("\t\t\t<assign name=\"enabledTill\" expr=\"\'0\'\"/>\n");
out.write("\t\t\t<goto nextitem=\"set_greeting\"/>\n");
out.write("\t\t    <else/>\n");
out.write("\t\t    \t<!--/*= TRACE MESSAGE voicemail vxml 5010 \"Invalid selection.  Try again.\" =*/-->\n");
out.write("\t\t    \t<audio expr=\"\'prompt=voicemail/prompts/\'+lang+\'/AvConvUtils/AvConvUtils\'+lang+\'010.wav\'\"/>\n");
out.write("\t\t    \t<goto next=\"#edit_greeting\"/>\n");
out.write("\t\t    </if>\n");
out.write("\t\t<elseif cond=\"edit_greeting_option==3\"/>\n");
out.write("\t\t    <if cond=\"(enabledState==-1 &amp;&amp; edit_type!=10) || (enabledState==0 &amp;&amp; edit_type!=10)\">\n");
// Only enabledState is set here. enabledTill comes from the date/time subdialog, and set_greeting
// then runs as the next unfilled item in document order.
out.write("\t\t    \t<assign name=\"enabledState\" expr=\"1\"/>\n");
out.write("\t\t\t<goto nextitem=\"goto_date_time_menu\"/>\n");
out.write("\t\t    <elseif cond=\"enabledState==1 &amp;&amp; edit_type!=1\"/>\n");
out.write("\t\t\t<!-- do the stuff: turn on the greeting indefinitely-->\n");
// Dropping the end date resets the greeting to on indefinitely ('0') and posts it through
// set_greeting.
out.write("\t\t\t<assign name=\"enabledState\" expr=\"0\"/>\n");
out.write("\t\t\t<assign name=\"enabledTill\" expr=\"\'0\'\"/>\n");
out.write("\t\t\t<goto nextitem=\"set_greeting\"/>\n");
out.write("\t\t    <else/>\n");
out.write("\t\t    \t<!--/*= TRACE MESSAGE voicemail vxml 5010 \"Invalid selection.  Try again.\" =*/-->\n");
out.write("\t\t    \t<audio expr=\"\'prompt=voicemail/prompts/\'+lang+\'/AvConvUtils/AvConvUtils\'+lang+\'010.wav\'\"/>\n");
out.write("\t\t    \t<goto next=\"#edit_greeting\"/>\n");
out.write("\t\t    </if>\n");
out.write("\t\t<elseif cond=\"edit_greeting_option==4\"/>\n");
// Keys 4, 5 and 6 set recordingType to 1, 2 and 0 respectively. Each is rejected when that type is
// already current, matching the prompts that were skipped.
out.write("\t\t    <if cond=\"recordingType != 1\">\n");
out.write("\t\t\t<assign name=\"recordingType\" expr=\"1\"/>\n");
out.write("\t\t\t<goto nextitem=\"set_recording_type\"/>\n");
out.write("\t\t    <else/>\n");
out.write("\t\t    \t<!--/*= TRACE MESSAGE voicemail vxml 5010 \"Invalid selection.  Try again.\" =*/-->\n");
out.write("\t\t    \t<audio expr=\"\'prompt=voicemail/prompts/\'+lang+\'/AvConvUtils/AvConvUtils\'+lang+\'010.wav\'\"/>\n");
out.write("\t\t    \t<goto next=\"#edit_greeting\"/>\n");
out.write("\t\t    </if>\t\n");
out.write("\t\t<elseif cond=\"edit_greeting_option==5\"/>\n");
out.write("\t\t    <if cond=\"recordingType != 2\">\n");
out.write("\t\t\t<assign name=\"recordingType\" expr=\"2\"/>\n");
out.write("\t\t\t<goto nextitem=\"set_recording_type\"/>\n");
out.write("\t\t    <else/>\n");
out.write("\t\t    \t<!--/*= TRACE MESSAGE voicemail vxml 5010 \"Invalid selection.  Try again.\" =*/-->\n");
out.write("\t\t    \t<audio expr=\"\'prompt=voicemail/prompts/\'+lang+\'/AvConvUtils/AvConvUtils\'+lang+\'010.wav\'\"/>\n");
out.write("\t\t    \t<goto next=\"#edit_greeting\"/>\n");
out.write("\t\t    </if>\t\n");
out.write("\t\t<elseif cond=\"edit_greeting_option==6\"/>\n");
out.write("\t\t    <if cond=\"recordingType != 0\">\n");
out.write("\t\t\t<assign name=\"recordingType\" expr=\"0\"/>\n");
out.write("\t\t\t<goto nextitem=\"set_recording_type\"/>\n");
out.write("\t\t    <else/>\n");
out.write("\t\t    \t<!--/*= TRACE MESSAGE voicemail vxml 5010 \"Invalid selection.  Try again.\" =*/-->\n");
out.write("\t\t    \t<audio expr=\"\'prompt=voicemail/prompts/\'+lang+\'/AvConvUtils/AvConvUtils\'+lang+\'010.wav\'\"/>\n");
out.write("\t\t    \t<goto next=\"#edit_greeting\"/>\n");
out.write("\t\t    </if>\t\n");
// Help picks its audio by edit_type, and any type not listed gets the last clip. Clearing the
// field afterwards makes the form interpretation pick it again, so the menu replays.
out.write("\t\t<elseif cond=\"edit_greeting_option==0\"/>\n");
out.write("\t\t   <if cond=\"edit_type==10\">\n");
out.write("\t       \t    <!--/*= TRACE MESSAGE voicemail vxml 31057 \"Change Standard Greetings Help. The Standard greeting plays during your normal business hours.\" =*/-->\n");
out.write("\t\t   <audio expr=\"\'prompt=voicemail/prompts/\'+lang+\'/AvCUEGreetings/AvCUEGreetings\'+lang+\'057.wav\'\"/>\n");
out.write("\t\t   <elseif cond=\"edit_type==11\"/>\n");
out.write("\t\t   <!--/*= TRACE MESSAGE voicemail vxml 31061 \"Change Alternate Greetings Help. The alternate greeting can be used for special situations.The Alternate greeting is used instead of all other greetings, when it is on.\"=*/-->\n");
out.write("\t\t    <audio expr=\"\'prompt=voicemail/prompts/\'+lang+\'/AvCUEGreetings/AvCUEGreetings\'+lang+\'061.wav\'\"/>\n");
out.write("\t\t   <elseif cond=\"edit_type==12\"/>\n");
out.write("\t\t    <!--/*= TRACE MESSAGE voicemail vxml 31062 \"Change Meeting Greetings Help. The meeting greeting can be used when you are in a meeting.This greeting is played instead of all other greetings, when it is on.\"=*/-->\n");
out.write("\t\t     <audio expr=\"\'prompt=voicemail/prompts/\'+lang+\'/AvCUEGreetings/AvCUEGreetings\'+lang+\'062.wav\'\"/>\n");
out.write("\t\t   <elseif cond=\"edit_type==13\"/>\n");
out.write("\t\t    <!--/*= TRACE MESSAGE voicemail vxml 31063 \"Change Vacation Greetings Help. The vacation greeting can be used when you are on vacation.This greeting is played instead of all other greetings, when it is on.\"=*/-->\n");
out.write("\t\t   <audio expr=\"\'prompt=voicemail/prompts/\'+lang+\'/AvCUEGreetings/AvCUEGreetings\'+lang+\'063.wav\'\"/>\n");
out.write("\t\t  <elseif cond=\"edit_type==14\"/>\n");
out.write("\t\t   <!--/*= TRACE MESSAGE voicemail vxml 31064 \"Change Extended Absence Greetings Help.The Extended absence greeting can be used then you are not an extended leave. System will not take any messages for you if this greeting is turned on.The extended absence greeting is used instead of all other greetings, when it is on.\"=*/-->\n");
out.write("\t\t  <audio expr=\"\'prompt=voicemail/prompts/\'+lang+\'/AvCUEGreetings/AvCUEGreetings\'+lang+\'064.wav\'\"/>\n");
out.write("                   <elseif cond=\"edit_type==20\"/>\n");
out.write("                    <!--/*= TRACE MESSAGE voicemail vxml 31059 \"Change Busy Greetings Help. The Busy greeting plays when you are busy on the phone.\"=*/-->\n");
out.write("                    <audio expr=\"\'prompt=voicemail/prompts/\'+lang+\'/AvCUEGreetings/AvCUEGreetings\'+lang+\'059.wav\'\"/>\n");
out.write("\t\t   <elseif cond=\"edit_type==21\"/>\n");
out.write("\t\t    <!--/*= TRACE MESSAGE voicemail vxml 31058 \"Change Closed Greetings Help.The Closed greeting plays after your normal business hours.\" =*/-->\n");
out.write("\t\t    <audio expr=\"\'prompt=voicemail/prompts/\'+lang+\'/AvCUEGreetings/AvCUEGreetings\'+lang+\'058.wav\'\"/>\n");
out.write("                   <else/>\n");
out.write("                     <!--/*= TRACE MESSAGE voicemail vxml 31060 \"Change Internal Greetings Help. The Internal greeting plays when the caller is an internal caller.\"=*/-->\n");
out.write("                     <audio expr=\"\'prompt=voicemail/prompts/\'+lang+\'/AvCUEGreetings/AvCUEGreetings\'+lang+\'060.wav\'\"/>\n");
out.write("\t\t   </if>\n");
out.write("\t\t    <!--/*= TRACE MESSAGE voicemail vxml 31033 \"To re-record the current greeting, press 1. To either enable this greeting forever or to disable it, press 2. If the greeting is enabled forever or disabled, you can enable it untill a time or if the greeting is enabled untill a time, you can enable it indefinitely, by pressing 3. To use your recording for the greeting, press 4. To use the system greeting as your greeting, press 5. To set this greeting as blank, press 6. To delete your greeting and lose all its settings, press # after the beep.\" =*/-->\n");
out.write("\t\t    <audio expr=\"\'prompt=voicemail/prompts/\'+lang+\'/AvCUEGreetings/AvCUEGreetings\'+lang+\'033.wav\'\"/>\n");
out.write("\t\t    <clear namelist=\"edit_greeting_option\"/>\n");
// '*' leaves this dialog at once without posting anything.
out.write("\t\t<elseif cond=\"edit_greeting_option==\'*\'\"/>\n");
out.write("\t\t    <return/>\n");
out.write("\t\t</if> \n");
out.write("\t<log>DONE WITH EDIT GREETING FORM</log>\n");
out.write("\t    </filled>        \n");
out.write("\t</field>\n");
out.write("\n");
// The subdialog returns enabledTill. The value 'NO_VALUE_SET' clears both the field and this item,
// so the menu is offered again instead of running set_greeting.
out.write("        <subdialog name=\"goto_date_time_menu\" src=\"date_time_grt_menu.vxml#datetime_init\" method=\"post\">\n");
out.write("            <filled>\n");
out.write("                <assign name=\"enabledTill\" expr=\"goto_date_time_menu.enabledTill\"/>\n");
out.write("                <log expr=\"\'-\'+enabledTill+\'-\'\" label=\"\'Edit Greeting VXML LOG\'\"/>\n");
out.write("\t\t<if cond=\"enabledTill==\'NO_VALUE_SET\'\">\n");
out.write("\t\t    <clear namelist=\"edit_greeting_option goto_date_time_menu\"/>\n");
out.write("\t\t</if>\n");
out.write("            </filled>\n");
out.write("        </subdialog>\n");
out.write("\n");
// Posts the greeting type and the new enabledTill. Jumping back to #edit_greeting re-enters the
// form with its items unfilled, so the menu replays with the updated enabledState.
out.write("        <subdialog name=\"set_greeting\" src=\"set_greeting_type.jsp\" namelist=\"greeting_to_be_set enabledTill\" method=\"post\">\n");
out.write("            <filled>\n");
out.write("                <if cond=\"set_greeting.config_disabled==\'true\'\">\n");
out.write("                    <goto next=\"main.vxml#config_disabled\"/>\n");
out.write("                </if>\n");
out.write("\t\t<!--clear namelist=\"edit_greeting_option goto_date_time_menu set_greeting\"/-->\n");
out.write("\t\t<goto next=\"#edit_greeting\"/>\n");
out.write("            </filled>\n");
out.write("        </subdialog>\n");
out.write("\n");
// Clearing the field and this subdialog lets the form interpretation pick the menu field again,
// the first unfilled item, without leaving the form.
out.write("\t<subdialog name=\"set_recording_type\" src=\"editRecordingType.jsp\" namelist=\"recordingType\" method=\"post\">\n");
out.write("\t    <filled>\n");
out.write("                <if cond=\"set_recording_type.config_disabled == \'true\'\">\n");
out.write("                    <goto next=\"main.vxml#config_disabled\"/>\n");
out.write("                </if>\n");
out.write("\t\t<clear namelist=\"edit_greeting_option set_recording_type\"/>\n");
out.write("\t    </filled>\n");
out.write("\t</subdialog>\n");
out.write("    </form>\n");
out.write("\t\n");
out.write("    <form id=\"record_greeting\">\n");
// Re-recording posts edit_type. A full mailbox goes back to the greeting setup menu, and any other
// result returns to the edit menu.
out.write("        <subdialog name=\"record_greeting\" src=\"recordgreeting.jsp\" namelist=\"edit_type\" method=\"post\">\n");
out.write("            <filled>\n");
out.write("\t\t<if cond=\"record_greeting.config_disabled == \'true\'\">\n");
out.write("\t\t    <goto next=\"main.vxml#config_disabled\"/>\n");
out.write("\t\t<elseif cond=\"record_greeting.mbox_full == \'true\'\"/>\n");
out.write("\t\t    <goto next=\"setup_option_menu.vxml#pre_greeting\"/>\n");
out.write("\t\t<else/>\n");
out.write("\t\t    <goto next=\"#edit_greeting\"/>\n");
out.write("\t\t</if>\n");
out.write("            </filled>\n");
out.write("        </subdialog>\n");
out.write("    </form>\n");
out.write("\n");
out.write("\n");
// The catch sits at document scope, so a hangup in either form or any subdialog wait goes to the
// logout page.
out.write("    <catch event=\"connection.disconnect.hangup\">\n");
out.write("        <goto next=\"logout.jsp#hangup\"/>\n");
out.write("    </catch>\n");
out.write("</vxml>\n");
    } catch (java.lang.Throwable t) {
      // A SkipPageException is ignored here. Any other error drops the buffered output, if there
      // is any, before the page context handles the exception.
      if (!(t instanceof javax.servlet.jsp.SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try { out.clearBuffer(); } catch (java.io.IOException e) {}
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs after the early return, normal completion or an exception alike, so every page
      // context obtained above goes back to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
