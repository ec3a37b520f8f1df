/*
 * Builds a VoiceXML 2.0 form that lets a caller record a mailbox greeting. It needs an HTTP
 * session holding "mailbox" and "promptLang". It reads the greeting type from the edit_type
 * parameter and turns type 0 into the mailbox's current greeting type. The maximum greeting length
 * for that type sets the record element's maxtime in seconds and raises the session timeout. The
 * dialog routes away when configuration is disabled or the length is 0. Otherwise it plays a
 * prompt, records, and posts the audio to saveGreeting.jsp with a save or delete operation.
 */
package org.apache.jsp.vxmlscripts;

import com.cisco.aesop.voicemail.Debug;
import com.cisco.aesop.voicemail.MailboxManager;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.SkipPageException;

/**
 * The container calls _jspInit once and then _jspService for each request; all greeting logic runs
 * inside _jspService.
 */
public final class recordgreeting_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * Shared by every instance of the page; _jspService gets a page context from it and releases it
   * in its finally block.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  private static java.util.List _jspx_dependants;

  private javax.el.ExpressionFactory _el_expressionfactory;
  private org.apache.AnnotationProcessor _jsp_annotationprocessor;

  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Runs before any request is served and looks up the expression factory and annotation processor
   * from the servlet context.
   */
  public void _jspInit() {
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
    _jsp_annotationprocessor = (org.apache.AnnotationProcessor) getServletConfig().getServletContext().getAttribute(org.apache.AnnotationProcessor.class.getName());
  }

  public void _jspDestroy() {
  }

  /**
   * Java checks and session reads are mixed with out.write calls, so the order of statements is
   * the order of the VoiceXML the browser receives.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    final javax.servlet.jsp.PageContext pageContext;
    javax.servlet.http.HttpSession session = null;
    final javax.servlet.ServletContext application;
    final javax.servlet.ServletConfig config;
    javax.servlet.jsp.JspWriter out = null;
    final Object page = this;
    javax.servlet.jsp.JspWriter _jspx_out = null;
    javax.servlet.jsp.PageContext _jspx_page_context = null;


    try {
      response.setContentType("text/html");
      // The page context asks for a session, uses an 8192-byte buffer and autoflush; buffering
      // lets the outer catch discard partial output with clearBuffer.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      // The XML prolog and form opening are written before the session check, but they are still
      // in the page buffer when sendError may run.
      out.write("<?xml version = \"1.0\"?>\n");
      out.write("<!DOCTYPE vxml SYSTEM \"voicexml.dtd\">\n");
      out.write("<vxml version = \"2.0\" xmlns=\"http://www.w3.org/2001/vxml\">\n");
      out.write("<form id=\"record_greeting\">\n\n    \n    ");
 // Check to verify request came from authenticated source
    session = request.getSession(false);
        if (session == null) {
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                "Session not created.");
            return;
        }

    // Idle timeout starts at 300 seconds and is raised below once the greeting length is known.
    session.setMaxInactiveInterval(300);

    String promptLang = null;
    String editType = null;
    int type=0;
    int msgSize=0;
    com.cisco.aesop.voicemail.Mailbox mailbox =null;
    // Seconds added to the greeting length to get the session timeout.
    int default_timeout = 300;       //seconds
    boolean playTutorial = false;
    boolean configDisabled = false;
    
    MailboxManager mgr = MailboxManager.getInstance();

    // Only recorded as a flag here; the branch on it runs in the voice browser through the
    // config_disabled variable.
    if(mgr.isConfigDisabled()) {
	configDisabled = true;
    }

    
    // getValue is the older HttpSession name for getAttribute; if there is no mailbox, the call at
    // playTutorial throws and the outer catch handles it.
    mailbox = (com.cisco.aesop.voicemail.Mailbox)session
	.getValue("mailbox");

    promptLang = (String)session.getValue("promptLang");
    editType = request.getParameter("edit_type");
    // A missing or non-numeric edit_type throws NumberFormatException, which goes to
    // handlePageException through the outer catch.
    type = Integer.parseInt(editType) ;
    playTutorial = mailbox.playTutorial();

    /* Type 0 means the greeting type is unknown, so use the current one */
    if(type == 0) {
	/*Get current greeting type */
	type = mailbox.getCurrentGreeting().getType();
    }

      // Stores the raw parameter string, so a request with edit_type 0 leaves "0" in the session
      // even though type has been resolved.
      session.putValue("edit_type",editType);    
    Debug.log(this,3,
	"recordgreeting type: "+type);


  try { 
	// For example, a length of 60 gives a session timeout of 360 seconds and maxtime "60s". If the
	// lookup throws, msgSize stays 0, an error goto block is written inside the form, and the rest
	// of the page is still written.
	msgSize = mailbox.getMaxGreetingLength(type);
	session.setMaxInactiveInterval(msgSize+default_timeout);
	} catch (Exception e ) {
	  e.printStackTrace();
	  out.write("<block><goto next=\"error.vxml\"/></block>");
	}
      out.write("\n");
      // promptLang is printed unescaped inside a single-quoted expression and becomes part of
      // every prompt path; a missing value prints as null.
      out.write("    <var name=\"lang\" expr=\"'");
      out.print(promptLang);
      out.write("'\"/>\n");
      out.write("    <var name=\"msgsize\" expr=\"");
      out.print(msgSize);
      out.write("\"/>\n");
      out.write("    <var name=\"tutorial\" expr=\"'");
      // Booleans print as true or false inside quotes, so the dialog compares them with the
      // strings 'true' and 'false'.
      out.print(playTutorial);
      out.write("'\"/>\n");
      out.write("    <var name=\"type\" expr=\"");
      out.print(type);
      out.write("\"/>\t\n");
      out.write("    <var name=\"config_disabled\" expr=\"'");
      out.print(configDisabled);
      out.write("'\"/>\n");
      out.write("    <var name=\"mbox_full\" expr=\"'false'\"/>\n");
      out.write("    <var name=\"operation\"/>\n");
      out.write("\t<block>\n");
      // With configuration disabled the caller goes to the config_disabled anchor of login.vxml
      // during the tutorial, or of main.vxml otherwise.
      out.write("\t    <if cond=\"config_disabled == 'true'\">\n");
      out.write("                <if cond=\"tutorial == 'true'\">\n");
      out.write("                    <goto next=\"login.vxml#config_disabled\"/>\n");
      out.write("                <else/>\n");
      out.write("                    <goto next=\"main.vxml#config_disabled\"/>\n");
      out.write("                </if>\n");
      out.write("            </if>\n");
      // Written as an XML comment, so the browser ignores this return.
      out.write("\t    <!--if cond=\"config_disabled == 'true'\">\n");
      out.write("\t\t<return namelist=\"config_disabled mbox_full\"/>\n");
      out.write("\t    </if-->\n");
      // msgsize 0 covers both a full mailbox and a failed length lookup. The caller hears the
      // full-inbox prompt and goes back to the greeting menu, or to the tutorial password step.
      out.write("\t    <if cond=\"msgsize == 0\">\n");
      out.write("\t\t<!--\"Your inbox is full.  You cannot record greetings at this time.\n");
      out.write("\t\tDelete some messages to free up some space.\"-->\n");
      out.write("\t\t<audio expr=\"'prompt=voicemail/prompts/'+lang+'/AvAesopCustom/AvAesopCustom'+lang+'061.wav'\"/>\n");
      out.write("\t\t<if cond=\"tutorial == 'false'\">\n");
      out.write("\t\t    <goto next=\"setup_option_menu.vxml#greeting\"/>\n");
      out.write("\t\t<else/>\n");
      out.write("\t\t    <goto next=\"tutorial.vxml#pre_get_password1\"/>\n");
      out.write("\t\t</if>\n");
      out.write("\t    <else/>\n");
      out.write("\t\t<goto nextitem=\"rec_prompt\"/>\n");
      out.write("\t    </if>\n");
      out.write("\t</block>\n\n");
      // The 1 ms timeout means noinput fires right after the prompt, so both silence and # lead to
      // the record item; a key other than # reaches the record item through nomatch.
      out.write("        <field name=\"rec_prompt\" modal=\"true\">\n");
      out.write("            <property name=\"com.cisco.dtmf.termlength\" value=\"1\"/>\n");
      out.write("            <property name=\"timeout\" value=\"1ms\"/>\n");
      out.write("            <prompt>\n");
      out.write("\t\t<!--/*= TRACE MESSAGE voicemail vxml 10017 \"You can record your greeting at the tone. When you are finished, press #.\" =*/-->\n");
      out.write("                <audio expr=\"'prompt=voicemail/prompts/'+lang+'/AvSubGreetings/AvSubGreetings'+lang+'017.wav'\"/>\n");
      out.write("            </prompt>\n\n");
      out.write("            <option  dtmf=\"#\" value=\"#\"/>\n\n");
      out.write("            <noinput>\n");
      out.write("                <goto nextitem=\"greeting\"/>\n");
      out.write("            </noinput>\n");
      out.write("            <nomatch>\n");
      out.write("                <log expr=\"rec_prompt\" label=\"48\"></log>\n");
      out.write("                <goto nextitem=\"greeting\"/>\n");
      out.write("            </nomatch>\n\n");
      out.write("            <filled>\n");
      out.write("                <log expr=\"rec_prompt\" label=\"48\"></log>\n");
      out.write("                <if cond=\"rec_prompt == '#'\">\n");
      out.write("                    <goto nextitem=\"greeting\"/>\n");
      out.write("                </if>\n");
      out.write("            </filled>\n");
      out.write("        </field>\n\n");
      out.write("\t\n");
      out.write("        <property name=\"com.cisco.record.termchars\" value=\"#\"/>\n");
      out.write("\t");
      // maxtime is built by string concatenation from msgSize. The recording stops on #, on 4
      // seconds of silence or at the limit.
      out.write("<record name=\"greeting\" beep=\"true\" maxtime=\"" + msgSize + "s\" finalsilence=\"4s\" dtmfterm=\"true\" type=\"audio/wav\">");
      out.write("\n");
      out.write("            <property name=\"com.cisco.dtmf.termlength\" value=\"1\"/>\n");
      out.write("\t    <filled>\n");
      // The maxtime shadow variable is true when the recording was cut at the limit, and the
      // caller is told so before saving.
      out.write("\t\t<if cond=\"greeting$.maxtime\">\n");
      out.write("\t\t    <!--\"Sorry.  You have reached the maximum length for a recording\"-->\n");
      out.write("\t\t    <audio expr=\"'prompt=voicemail/prompts/'+lang+'/AvConvUtils/AvConvUtils'+lang+'026.wav'\"/>\n");
      out.write("\t\t</if>\n");
      // For example, a 0.8 second take posts operation delete and a 1.5 second take posts save;
      // the less-than sign is written as &lt; because it sits in an XML attribute.
      out.write("\t\t<if cond=\"greeting$.duration &lt; 1000\">\n");
      out.write("\t\t    <assign name=\"operation\" expr=\"'delete'\"/>\n");
      out.write("\t\t<else/>\n");
      out.write("\t\t    <assign name=\"operation\" expr=\"'save'\"/>\t\n");
      out.write("\t\t</if>\n");
      // Posts the audio, its size, the operation and the resolved type, not the raw edit_type.
      out.write("\t\t<submit next=\"saveGreeting.jsp\" namelist=\"greeting greeting$.size operation type\" method=\"post\"/>\t\n");
      out.write("\t    </filled>\n");
      out.write("\t</record>\n");
      // This subdialog version is inside an XML comment and is never run by the browser.
      out.write("\t<!--subdialog name=\"save_greeting\" src=\"saveGreeting.jsp\" namelist=\"greeting greeting$.size operation type\" method=\"post\">\n");
      out.write("\t    <filled>\n");
      out.write("\t\t<assign name=\"config_disabled\" expr=\"save_greeting.config_disabled\"/>\n");
      out.write("\t\t<assign name=\"mbox_full\" expr=\"save_greeting.mbox_full\"/>\n");
      out.write("\t    </filled>\n");
      out.write("\t</subdialog>\n");
      out.write("\t<block>\n");
      out.write("\t    <submit next=\"saveGreeting.jsp\" namelist=\"greeting greeting$.size operation type\" method=\"post\"/>\n");
      out.write("\t    <return namelist=\"config_disabled mbox_full\"/>\n");
      out.write("\t</block-->\n");
      out.write("    </form>\n\n");
      out.write("    <!-- \n");
      out.write("        Catches the telephone hangup event.  It is used to logout of\n");
      out.write("        mailbox.\n");
      out.write("      -->\n");
      // A hangup anywhere in the document goes to the hangup anchor of logout.jsp to log out of
      // the mailbox.
      out.write("    <catch event=\"connection.disconnect.hangup\">\n");
      out.write("        <goto next=\"logout.jsp#hangup\"/>\n");
      out.write("    </catch>\n");
      out.write("</vxml>\n");
    } catch( java.lang.Throwable t ) {
      if (!(t instanceof SkipPageException)) {
        out = _jspx_out;
        if(out != null && out.getBufferSize() != 0 )
        try { out.clearBuffer(); } catch(java.io.IOException e) {}
        if( _jspx_page_context != null ) _jspx_page_context.handlePageException( t );
      }
    } finally {
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
