/*
 * Builds a VoiceXML form that applies the caller's chosen recording type to the greeting being
 * edited, then plays a confirmation prompt. The request must belong to an existing HTTP session
 * that holds the language, prompt language, mailbox and greeting-to-edit values. The page reads
 * those values and updates the greeting through the mailbox unless configuration is disabled. It
 * then writes VoiceXML variables that let the browser either pick the matching prompt or return at
 * once. Each request also pushes the session's idle timeout back to five minutes.
 */
package org.apache.jsp.vxmlscripts;

import com.cisco.aesop.voicemail.Debug;
import com.cisco.aesop.voicemail.Greeting;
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

public final class editRecordingType_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  private static java.util.List _jspx_dependants;

  private javax.el.ExpressionFactory _el_expressionfactory;
  private org.apache.AnnotationProcessor _jsp_annotationprocessor;

  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Runs once before the first request. It looks up the EL expression factory for this servlet
   * context, and the annotation processor stored as a context attribute under its class name.
   */
  public void _jspInit() {
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
    _jsp_annotationprocessor = (org.apache.AnnotationProcessor) getServletConfig().getServletContext().getAttribute(org.apache.AnnotationProcessor.class.getName());
  }

  public void _jspDestroy() {
  }

  /**
   * Writes the whole document into the page context's buffered writer. The try/finally releases
   * the page context even on the early return for a missing session.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    PageContext pageContext = null;
    HttpSession session = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;


    try {
      response.setContentType("text/html");
      // Asks for a session-enabled page context with an 8192-character buffer that flushes by
      // itself when full.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("<?xml version = \"1.0\"?>\n");
      out.write("<!DOCTYPE vxml SYSTEM \"voicexml.dtd\">\n");

    // Passing false means no new session is created, so a request without one gets a 500 error
    // instead of a page built from empty session values.
    HttpSession hs = request.getSession(false);
    if ( hs == null )
    {
         response.sendError(java.net.HttpURLConnection.HTTP_INTERNAL_ERROR, "Session not created.");
         return;
    }
     // Resetting the idle limit on every request keeps the session alive for five minutes after
     // the caller's last step.
     hs.setMaxInactiveInterval(300); // in seconds

    out.write("<vxml version = \"2.0\" xmlns=\"http://www.w3.org/2001/vxml\" xml:lang=\"" +
        hs.getValue("language")+ "\">");

    out.write("\n\n");
    out.write("<meta name = \"author\" content = \"Sam Example\"/>  \n");
    out.write("<meta name = \"copyright\" content = \"2008 Example Corp.\"/>\n");
    out.write("<meta name = \"description\" content = \"set-recording-type-of-a-greeting\"/>\n\n");
    out.write("<!--Takes setRecordingType as parameter -->\n");
    out.write("<form id=\"setRecordingType\">\n\n\n\n");

	String promptLang=null;
	// Defaults to 2, the system recording, so the value stays 2 when configuration is disabled or
	// the parameter cannot be parsed. For example, a missing recordingType makes parseInt throw,
	// and the caller hears the system-recording prompt.
	int recordingType = 2; // system recording
    int state = 0;
	boolean config_disabled=false;
    try {
	     	promptLang = (String) hs.getValue("promptLang");

			// When configuration is disabled, the greeting is left untouched and only the flag is
			// passed back to the calling dialog.
			if (MailboxManager.getInstance().isConfigDisabled()){
				config_disabled=true;
				}
			else {
	     		recordingType = Integer.parseInt(request.getParameter("recordingType"));
	     		Mailbox mailbox = (Mailbox) hs.getValue("mailbox");
	     		Greeting greeting = (Greeting) hs.getValue("greetingToEdit");
	     		// The update runs only when both session objects exist; otherwise the page still
	     		// confirms the requested type without changing anything.
	     		if(greeting != null && mailbox != null){
		  			greeting.updateRecordingType(mailbox, recordingType);
	     		}
			}
    } catch (Exception e) {
		// Any failure from parsing or updating is logged at level 3, and the page is still
		// rendered with whatever recordingType held at that point.
		Debug.log(this, 3, e.getMessage());
		state = 1;
    }

    out.write("\n\n");
    out.write("    <var name=\"recordingType\" expr=\"");
    out.print(recordingType);
    out.write("\"/>\n");
    out.write("    <var name=\"lang\" expr=\"'");
    out.print(promptLang);
    out.write("'\"/>\n");
    // The flag is written as a quoted script string, 'true' or 'false', which is why the block
    // conditions below compare against the string 'true' rather than a boolean.
    out.write("    <var name=\"config_disabled\" expr=\"'");
    out.print(config_disabled);
    out.write("'\"/>\n");
    out.write("    <block cond=\"config_disabled == 'true'\">\n");
    out.write("\t<return namelist=\"config_disabled\"/>\n");
    out.write("    </block>\n");
    out.write("    <block cond=\"config_disabled != 'true'\">\n");
    // At most one of these prompts plays, chosen by recordingType: 2 plays the file ending 052, 1
    // the file ending 051 and 0 the file ending 053, each under the prompt-language folder. Any
    // other value plays nothing before returning.
    out.write("        <prompt cond=\"recordingType == 2\">\n");
    out.write("\t    <!--/*= TRACE MESSAGE voicemail vxml 31052 \"Recording Type set to system recording\" =*/-->\n");
    out.write("\t    <audio expr=\"'prompt=voicemail/prompts/'+lang+'/AvCUEGreetings/AvCUEGreetings'+lang+'052.wav'\"/>\n");
    out.write("        </prompt>\n");
    out.write("        <prompt cond=\"recordingType == 1\">\n");
    out.write("\t    <!--/*= TRACE MESSAGE voicemail vxml 31051 \"Recording Type set to personal recording\" =*/-->\n");
    out.write("\t    <audio expr=\"'prompt=voicemail/prompts/'+lang+'/AvCUEGreetings/AvCUEGreetings'+lang+'051.wav'\"/>\n");
    out.write("        </prompt>\n");
    out.write("        <prompt cond=\"recordingType == 0\">\n");
    out.write("\t    <!--/*= TRACE MESSAGE voicemail vxml 31053 \"Recording Type set to none\" =*/-->\n");
    out.write("\t    <audio expr=\"'prompt=voicemail/prompts/'+lang+'/AvCUEGreetings/AvCUEGreetings'+lang+'053.wav'\"/>\n");
    out.write("        </prompt>\n");
    out.write("\t<return namelist=\"config_disabled\"/>\n");
    out.write("    </block>\t\n");
    out.write("</form>\t\t\t\t  \t\n\n");
    // A hangup at any point in this document jumps to the hangup entry of the logout page.
    out.write("    <catch event=\"connection.disconnect.hangup\">\n");
    out.write("        <goto next=\"logout.jsp#hangup\"/>\n");
    out.write("    </catch>\n");
    out.write("</vxml>\n\n");
  } catch (Throwable t) {
    // SkipPageException is passed over silently. Any other error discards unsent buffered output
    // and lets the page context forward to the error page or rethrow.
    if (!(t instanceof SkipPageException)){
      out = _jspx_out;
      if (out != null && out.getBufferSize() != 0)
        try { out.clearBuffer(); } catch (java.io.IOException e) {}
      if (pageContext != null) pageContext.handlePageException(t);
    }
  } finally {
    _jspxFactory.releasePageContext(pageContext);
  }
}
}
