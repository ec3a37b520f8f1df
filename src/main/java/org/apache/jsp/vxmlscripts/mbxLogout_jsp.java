/*
 * Ends a mailbox session identified by the sessionid request parameter. It marks the tracked
 * resource as terminated, logs the mailbox out, and invalidates the HTTP session that the logout
 * returns. It then requests finalization of pending objects. The response body holds only line
 * breaks.
 */
package org.apache.jsp.vxmlscripts;

import com.cisco.aesop.cue.aaa.management.SessionResourceTracker;
import com.cisco.aesop.voicemail.Debug;
import com.cisco.aesop.voicemail.Mailbox;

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

public final class mbxLogout_jsp extends org.apache.jasper.runtime.HttpJspBase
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
      // The page context is obtained with a session and an 8192-byte buffer, and it is released in
      // the finally block.
      response.setContentType("text/html");
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write('\n');
      out.write('\n');
      
// Read the supplied sessionID parameter.
String sessionIdStr = request.getParameter("sessionid");

try {
	// A resouce request for this session is terminated.
	SessionResourceTracker.terminate(sessionIdStr, 3);

	// A null or non-numeric id throws here, which skips the logout entirely.
	long sessionId = Long.parseLong(sessionIdStr);
	Debug.log(this, 3, "Logging out session: " + sessionId);

	// Attempt to log out and release resources.
	HttpSession userSession = (HttpSession) Mailbox.logout(sessionId);

	// Invalidate HTTP session.
	if (userSession != null) {
		// A null result means there is no HTTP session left to invalidate.
		userSession.invalidate();
	}

	// Run pending finalizers to release resources early.
	System.runFinalization();
} catch (NumberFormatException nfe) {
	// Only parse failures are caught here; anything thrown by terminate or logout reaches the
	// outer catch.
	Debug.log(this, 3, "Invalid session id: " + sessionIdStr);
}


      out.write('\n');
    } catch (Throwable t) {
      // SkipPageException ends the page quietly; any other throwable clears the buffer and goes to
      // the container's error handling.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try { out.clearBuffer(); } catch (java.io.IOException e) {}
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Always releases the page context, even after an exception.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
