/*
 * Emits a VoiceXML document made only of variable declarations. They report the session's language
 * and prompt language, whether the voicemail system is offline and whether it is disabled. All
 * four values are gathered in one try block and printed as quoted strings, so the numeric and
 * boolean flags reach the dialog as text. Eight further variables are declared, two of them with
 * fixed numbers.
 */
package org.apache.jsp.vxmlscripts;

import com.cisco.aesop.voicemail.Debug;
import com.cisco.aesop.voicemail.MailboxManager;
import com.cisco.aesop.voicemail.VMException;

import javax.servlet.jsp.JspFactory;

public final class systemLangID_jsp
  extends org.apache.jasper.runtime.HttpJspBase
  implements org.apache.jasper.runtime.JspSourceDependent {

  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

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
      pageContext = _jspxFactory.getPageContext(this, request, response, null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      // With the session flag set, the page context obtains or creates the session; this is the
      // object read for language and promptLang below.
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("<?xml version = \"1.0\"?>\n");
      out.write("<!DOCTYPE vxml SYSTEM \"voicexml.dtd\">\n");
      out.write("<vxml version = \"2.0\" xmlns=\"http://www.w3.org/2001/vxml\">\n");
      out.write("\t<!-- This jsp is used to get the default system language ID -->\n");
      out.write("\t\n");
      out.write("\t\n");
      out.write("\t");


		// Defaults kept when the lookups fail: the strings print as the text null, offline as 0
		// and vmDisabled as false.
		String language = null;
		String promptLang = null;
		int offline = 0;
		boolean vmDisabled = false;		
		
		try {			
			// Check whether the entire VM system has been disabled		
			MailboxManager msgMgr = MailboxManager.getInstance();
			// If getInstance or isVMDisabled throws VMException, the session reads below are
			// skipped, so language and promptLang stay null.
			vmDisabled = msgMgr.isVMDisabled();
			
			// An offline VM system is reported through VMException
			language = (String)session.getValue("language");
			promptLang = (String)session.getValue("promptLang");
			Debug.log(this, 2, "systemLangID.jsp: language = " + language);
			Debug.log(this, 2, "systemLangID.jsp: promptLang = " + promptLang);
            Debug.log(this, 2, "systemLangID.jsp: vmDisabled = " + vmDisabled);
			
		} catch (VMException e) {
			// Only this exact message sets offline to 1. Any other VMException is dropped with the
			// defaults kept, and other exception types reach the outer catch.
			if (e.getMessage().equals("VM System currently offline")) {
				Debug.log(this, 2, "systemLangID.jsp: VM System currently offline");
				offline = 1;
			}
		}
		
		
	
      out.write("\n");
      // Each value is printed inside single quotes, so the dialog receives strings. For example,
      // offline 1 becomes '1' and vmDisabled true becomes 'true'.
      out.write("\t<var name=\"language\" expr=\"'");
      out.print(language);
      out.write("'\"/>\n");
      out.write("\t<var name=\"promptLang\" expr=\"'");
      out.print(promptLang);
      out.write("'\"/>\n");
      out.write("\t<var name=\"offline\" expr=\"'");
      out.print(offline);
      out.write("'\"/>\n");
      out.write("\t<var name=\"vm_disabled\" expr=\"'");
      out.print(vmDisabled);
      out.write("'\"/>\n");
      out.write("        <var name=\"notif_login_ext_num\"/>\n");
      out.write("        <var name=\"ownerid\"/>\n");
      out.write("        <var name=\"deviceType\"/>\n");
      out.write("        <var name=\"allowlogin\"/>\n");
      out.write("        <var name=\"targetid\"/>\n");
      out.write("        <var name=\"notifType\"/>\n");
      out.write("        <var name=\"REGULAR_MSG_NOTIFICATION\" expr=\"2\"/>\n");
      out.write("        <var name=\"CASCADED_MSG_NOTIFICATION\" expr=\"3\"/>\n");
      out.write("</vxml>\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
    } catch (java.lang.Throwable t) {
      // SkipPageException ends quietly; other throwables clear unflushed output and go to
      // handlePageException.
      if (!(t instanceof javax.servlet.jsp.SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try {
            out.clearBuffer();
          } catch (java.io.IOException e) {}
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Releases the page context on every exit, whether the page completed or threw.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
