/*
 * Answers a VoiceXML request for the system's default language and default prompt language, asking
 * MailboxManager for both with the optional trigger_language parameter. It stores both values,
 * plus the trigger language when one was given, in the HTTP session. It then returns them to the
 * calling dialog as the VoiceXML variables language and promptLang.
 */
package org.apache.jsp.vxmlscripts;

import com.cisco.aesop.voicemail.Debug;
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

public final class defaultLangID_jsp extends org.apache.jasper.runtime.HttpJspBase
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

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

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
      // needsSession is true, so the page context creates a session when the request has none. The
      // session.putValue calls below rely on this.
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
      out.write("<vxml version = \"2.0\" xmlns=\"http://www.w3.org/2001/vxml\">\n");
      out.write("\t<!-- This jsp is used to get the default system language ID -->\n");
      out.write("\t\n");
      out.write("\t");

	Debug.log( this, 2, "defaultlangID.jsp: The system default language ");
	String language = null;
	String promptLang = null;
	// trigger_language is optional, and a null value is passed to MailboxManager unchanged.
	String triggerLang = request.getParameter( "trigger_language" );

	Debug.log( this, 2, "defaultlangID.jsp: The trigger language is " + triggerLang);

	language = MailboxManager.getDefaultLanguageId( triggerLang );
	promptLang = MailboxManager.getDefaultPromptLanguageId( triggerLang );

	Debug.log( this, 2, "defaultlangID.jsp: The system language is " + language);
	Debug.log( this, 2, "defaultlangID.jsp: The system prompt language is " + promptLang);
	Debug.log( this, 2, "defaultlangID.jsp: The system trigger language (defaulted) is " + triggerLang);

	// Both session values are overwritten on every request with whatever MailboxManager returned.
	session.putValue("language", language);	
	session.putValue("promptLang", promptLang);	

	// Without a trigger language, any triggerLang already in the session is kept rather than
	// cleared.
	if ( triggerLang != null )	
		session.putValue("triggerLang", triggerLang);	


      out.write("\n");
      // The values are printed inside single quotes as script string literals, so they reach the
      // dialog as strings. A null prints as the text null.
      out.write("       <var name=\"language\" expr=\"\'");
      out.print( language );
      out.write("\'\"/>\n");
      out.write("       <var name=\"promptLang\" expr=\"\'");
      out.print( promptLang );
      out.write("\'\"/>\n");
      out.write("\n");
      out.write("       <form>\n");
      out.write("         <block>\n");
      // Both variables declared above are handed back to the caller of this document.
      out.write("           <return namelist=\"language promptLang\"/>\n");
      out.write("         </block>\n");
      out.write("       </form>\n");
      out.write("</vxml>\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
    } catch (Throwable t) {
      // SkipPageException only ends the page early. Any other error discards the buffered output
      // and goes to the page context's error handling.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try { out.clearBuffer(); } catch (java.io.IOException e) {}
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // The page context is released whether the page finished or failed.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
