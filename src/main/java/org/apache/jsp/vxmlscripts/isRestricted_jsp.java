/*
 * Serves a small VoiceXML dialog that checks a phone number against the message-notification
 * restriction table. It reads the number from the "new_number" request parameter and returns the
 * result to its caller as retval, the text 'true' or 'false'. The page requires an existing
 * session, reads "language" from it, and writes an error goto ahead of the result block when the
 * table lookup throws.
 */
package org.apache.jsp.vxmlscripts;

import com.cisco.aesop.configapi.ConfigManagerException;
import com.cisco.aesop.configapi.RestrictionTable;
import com.cisco.aesop.voicemail.MailboxManager;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;

public final class isRestricted_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * Shared by all requests to create and release page contexts.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Never assigned here, so getDependants returns null.
   */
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

    JspWriter _jspx_out = null;
    PageContext _jspx_page_context = null;

    try {
 response.setContentType("text/html");
    final javax.servlet.jsp.PageContext pageContext = _jspxFactory.getPageContext(this, request, response,
			null, true, 8192, true);
    _jspx_page_context = pageContext;
    pageContext.getServletContext();
    pageContext.getServletConfig();
    pageContext.getSession();
    final javax.servlet.jsp.JspWriter out = pageContext.getOut();
    _jspx_out = out;
   out.write("<?xml version=\"1.0\"?>\n");
out.write("<!DOCTYPE vxml SYSTEM \"voicexml.dtd\">\n");
 // Without an existing session the caller gets a 500 response and no VoiceXML.
 HttpSession aesopSession = request.getSession(false); 
 if (aesopSession == null) {
     String eMessage = "Session not created.";
     response.sendError ( HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                          eMessage);
     return;
 }
 // Resets the session's idle timeout to 300 seconds on each request.
 aesopSession.setMaxInactiveInterval(300);
// Unlike the list pages, this document names no application root, so it reads no lang variable.
out.write("<vxml version=\"2.0\" xmlns=\"http://www.w3.org/2001/vxml\" xml:lang=\"");
out.print( aesopSession.getValue("language") );
out.write("\">");
out.write("\n    \n    \n    \n\n    <meta name = \"author\" content = \"Alex Morgan\"/> \n    <meta name = \"copyright\" content = \"2005 Example Corp.\"/>\n    <meta name = \"description\" content = \"Check if phone number is allowed by restriction table\"/>\n\n    <form id=\"get_devices\">\n      ");
 
		  boolean ret = false;
		  String new_number = null;
		  try {
		  	// getParameter yields null when new_number is absent, and that value goes to the check
		  	// unchanged.
		  	new_number = request.getParameter("new_number");
		  	// The restriction table is fetched from MailboxManager on every request.
		  	ret = RestrictionTable.isRestricted(MailboxManager.getMsgNotifRestrictionTable(), new_number);		  
		  } catch( ConfigManagerException e) {
		  	
// Form items run in document order, so this error block is reached before the retval block that is
// still written below. In this case ret stays false.
out.write("<block>");
out.write("<goto next=\"error.vxml\"/>");
out.write("</block>");
		  }
		
out.write("\n     <block>\n       <var name=\"retval\" expr=\"'");
// ret is written inside quotes, so retval is the string 'true' or 'false', not a boolean. A
// restricted number produces expr="'true'".
out.print( ret );
// The return element passes retval back to the dialog that called this page as a subdialog.
out.write("'\"/>\n       <return namelist=\"retval\"/>\n      </block>\n    </form>\n    \n    <!-- \n        Catches the telephone hangup event.  It is used to logout of\n        mailbox and go to the aesop Main Menu.\n      -->\n    <catch event=\"connection.disconnect.hangup\">\n        <goto next=\"logout.jsp#hangup\"/>\n    </catch>\n\n</vxml>\n");
    } catch (Throwable t) {
      // SkipPageException is swallowed. Other throwables clear the unflushed output and go to
      // handlePageException.
      if (!(t instanceof SkipPageException)) {
        JspWriter writer = _jspx_out;
        if (writer != null && writer.getBufferSize() != 0) {
          try {
            writer.clearBuffer();
          } catch (IOException e) {
            // the buffer may already be flushed; the error page is shown anyway
          }
        }
        if (_jspx_page_context != null) {
          _jspx_page_context.handlePageException(t);
        }
      }
    } finally {
      // Runs on every path, including the early return after sendError.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
