/*
 * Sets how long one greeting of the caller's mailbox stays enabled, taking the greeting type and
 * an end time from request parameters. It returns a config_disabled flag to the calling VoiceXML
 * dialog. The mailbox comes from the session attribute "mailbox". When the MailboxManager
 * singleton reports configuration as disabled, no mailbox is touched and the flag comes back as
 * true. Any exception during the update emits a jump to error.vxml inside the same block, which
 * still goes on to return the flag.
 */
package org.apache.jsp.vxmlscripts;

import com.cisco.aesop.voicemail.Debug;
import com.cisco.aesop.voicemail.Mailbox;
import com.cisco.aesop.voicemail.MailboxManager;

import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspSourceDependent;

public final class set_005fgreeting_005ftype_jsp extends HttpJspBase
    implements JspSourceDependent {

  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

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

    PageContext _jspx_page_context = null;
    HttpSession session = null;
    JspWriter out = null;
    JspWriter _jspx_out = null;
    PageContext pageContext = null;



    try {
      response.setContentType("text/html");
      // The arguments mean: no error page URL, a session is required, an 8192-byte buffer, and
      // autoflush on.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      							null, true, 8192, true);
      _jspx_page_context = pageContext;
      pageContext.getServletContext();
      pageContext.getServletConfig();
      // This page uses the page context's session directly rather than request.getSession(false).
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("<?xml version = \"1.0\"?>\n");
      out.write("<!DOCTYPE vxml SYSTEM \"voicexml.dtd\">\n");
      out.write("<vxml version = \"2.0\" xmlns=\"http://www.w3.org/2001/vxml\">\n");
      out.write("\n");
      out.write("\t<form id = \"set_greeting_type\">\n");
      out.write("\t    <block>\n");
      out.write("\t\t\n");
      out.write("\t\t\n");
      out.write("\n");
      out.write("\t\t");

        	MailboxManager mailmgr= null;
		Mailbox mailbox = null;
		String attrName = "mailbox";	
		// Kept as text because it is printed inside a quoted VoiceXML expression.
		String config_disabled = "false";
		
		try {
			mailmgr = MailboxManager.getInstance();
			// When configuration is disabled, the session timeout is not refreshed either.
			if(mailmgr.isConfigDisabled())
				config_disabled = "true";
			else {
				session.setMaxInactiveInterval(300);
				// A missing attribute makes the next line throw, which ends in the error jump.
				mailbox  = (Mailbox)session.getValue(attrName);
				Debug.log(this,3,"mailbox id: "+mailbox.getMailboxId());
				String greetingType = request.getParameter("greeting_to_be_set");
				// A missing or non-numeric value throws NumberFormatException and ends in the
				// error jump. The log below renders the value through Date, which reads it as
				// milliseconds since the epoch; 0 prints as the epoch start.
				long enabledTill = Long.parseLong(request.getParameter("enabledTill"));
				// greeting_to_be_set must parse as an int; it selects which greeting getGreeting
				// returns.
				int type = Integer.parseInt(greetingType);
				mailbox.getGreeting(type).updateEnabledTillTime(mailbox, enabledTill);
				Debug.log(this,3,"enabled greeting type : "+type+"enabled till: "+new Date(enabledTill));
			}
		}
		catch (Exception e){
			e.printStackTrace();
			// Written inside the open block, so the var and return elements that follow are still
			// emitted after it.
			out.write("<goto next=\"error.vxml\"/>");
		}

        out.write("\n");
        // Becomes 'true' or 'false' in the returned expression.
        out.write("\t\t<var name=\"config_disabled\" expr=\"'");
        out.print(config_disabled);
        out.write("'\"/>\n");
        out.write("\t\t<return namelist=\"config_disabled\"/>\n");
        out.write("\t    </block>\n");
        out.write("\t</form>\n");
        out.write("\n");
        out.write("    <!-- \n");
        out.write("        Catches the telephone hangup event.  It is used to logout of\n");
        out.write("        mailbox.\n");
        out.write("      -->\n");
        // On hangup, control goes to the hangup anchor of logout.jsp.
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
      // SkipPageException ends the page quietly. Other throwables discard the buffer and reach the
      // container's page exception handling.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try { out.clearBuffer(); } catch (java.io.IOException e) {}
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on every path so the PageContext is always handed back.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
