/*
 * Answers a VoiceXML subdialog that asks whether the logged-in user owns the mailbox kept in the
 * HTTP session. _jspService reads the session's "mailbox" and "vmuser" values. It sets error,
 * isowner and config_disabled through three checks in turn: database shutdown, a disabled
 * configuration, and Mailbox.isOwner. It then prints them as VoiceXML variables. The caller is
 * sent to error.vxml when error is 1 and otherwise gets isowner and config_disabled back, while a
 * hangup jumps to logout.jsp#hangup.
 */
package org.apache.jsp.vxmlscripts;

import com.cisco.aesop.voicemail.Debug;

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

import org.apache.jasper.runtime.HttpJspBase;

public final class validate_005fowner_jsp extends HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {
  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  /**
   * Private and never assigned in this class, so getDependants always returns null.
   */
  private static java.util.List _jspx_dependants;

  private javax.el.ExpressionFactory _el_expressionfactory;
  private org.apache.AnnotationProcessor _jsp_annotationprocessor;

  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Runs once before any request and caches the EL expression factory and the annotation processor
   * found in the servlet context.
   */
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
      // No error page URL, a session is required, an 8192-byte buffer and auto-flush on, so page
      // text is held until the buffer fills or the request ends.
      pageContext = _jspxFactory.getPageContext(this, request, response, null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("<?xml version = \"1.0\"?>\n");
      out.write("<!DOCTYPE vxml SYSTEM \"voicexml.dtd\">\n");
      out.write("<vxml version = \"2.0\" xmlns=\"http://www.w3.org/2001/vxml\">\n");
      out.write("\n");
      out.write("	<form id = \"validate_owner\">\n");
      out.write("		\n");
      out.write("		\n");
      out.write("\n");
      out.write("		");

			com.cisco.aesop.voicemail.VMUser user;
                        // Passing false only looks up an existing session and does not create one,
                        // since the mailbox and user can only come from a session set up earlier.
                        HttpSession vxmlSession = request.getSession(false);
			if (vxmlSession == null) {
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Session not created.");
                        }
			// Each visit restarts a 300-second idle timeout on the session.
			vxmlSession.setMaxInactiveInterval(300);

			com.cisco.aesop.voicemail.Mailbox mbox;
                        // These defaults are printed unchanged when a branch below skips them,
                        // e.g. a shut-down database yields error 1, isowner 0, config_disabled
                        // false.
                        int isowner = 0;
                        int error = 0;
                        boolean config_disabled = false;

			com.cisco.aesop.voicemail.MailboxManager mman = com.cisco.aesop.voicemail.MailboxManager.getInstance();

                        // Shutdown wins over a disabled configuration, and ownership is only asked
                        // when neither holds.
                        if (com.cisco.aesop.voicemail.VMDatabase.isShutdown())
                        {
                            error=1;
                        }
                        else if (com.cisco.aesop.voicemail.MailboxManager.isConfigDisabled())
                        {
                            config_disabled = true;
                        }
                        else
                        {
                            // getValue is the older name for getAttribute; the "mailbox" key is
                            // filled by the password validation page on an accepted login.
                            mbox = (com.cisco.aesop.voicemail.Mailbox) vxmlSession.getValue("mailbox");
                            user = (com.cisco.aesop.voicemail.VMUser)vxmlSession.getValue("vmuser");

                            try {
                                // Any exception from the ownership check sets error to 1 and
                                // leaves isowner at 0.
                                isowner = (mbox.isOwner(user)) ? 1 : 0;
                                Debug.log(this, 3, "Is Owner: " + isowner);
                            } catch (Exception e) {
                                error = 1;
                            }
                        }
		
      out.write("\n");
      out.write("		<block>\n");
      out.write("			<var name=\"error\" expr=\"");
      // error is printed as a bare number, while isowner and config_disabled are single-quoted, so
      // the caller receives strings such as '1' or 'false'.
      out.print(error);
      out.write("\"/> \n");
      out.write("			<var name=\"isowner\" expr=\"'");
      out.print(isowner);
      out.write("'\"/>\n");
      out.write("			<var name=\"config_disabled\" expr=\"'");
      out.print(config_disabled);
      out.write("'\"/>\n");
      // The error test comes before the return, so an error goes to error.vxml and nothing is
      // returned.
      out.write("			<if cond = \"error==1\">\n");
      out.write("				<goto next=\"error.vxml\"/>\n");
      out.write("			</if>\n");
      out.write("			<return namelist=\"isowner config_disabled\"/> \n");
      out.write("		</block>\n");
      out.write("	</form>\n");
      out.write("\n");
      out.write("    <!-- \n");
      out.write("        Catches the telephone hangup event.  It is used to logout of\n");
      out.write("        mailbox.\n");
      out.write("      -->\n");
      out.write("    <catch event=\"connection.disconnect.hangup\">\n");
      out.write("        <goto next=\"logout.jsp#hangup\"/>\n");
      out.write("    </catch>\n");
      out.write("</vxml>\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
    } catch (Throwable t) {
      if (!(t instanceof SkipPageException)) {
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try { out.clearBuffer(); } catch (java.io.IOException e) {}
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
