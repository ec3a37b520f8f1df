/*
 * Serves a VoiceXML page that ends a general delivery mailbox session and returns the caller to
 * the personal mailbox. _jspService logs out whatever mailbox is under mailbox and builds an audit
 * list from the current vmuser and call numbers. It then moves personalUser and personalMailbox
 * back under vmuser and mailbox, undoing what gdmLogin.jsp set up. Finally it audits through the
 * session's AAAContext and sends the caller to gdmSelection.jsp, or to error.vxml if anything
 * throws.
 */
package org.apache.jsp.vxmlscripts;

import com.cisco.aesop.cue.aaa.intf.CueAVPair;
import com.cisco.aesop.cue.aaa.intf.CueAaaIntf;
import com.cisco.aesop.voicemail.Debug;
import com.cisco.aesop.voicemail.Mailbox;
import com.cisco.aesop.voicemail.VMUser;

import java.util.ArrayList;
import java.util.List;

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

public final class gdmLogout_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  private static java.util.List _jspx_dependants;

  private ExpressionFactory _el_expressionfactory;

  private org.apache.AnnotationProcessor _jsp_annotationprocessor;

  public Object getDependants() {
    return _jspx_dependants;
  }

  public void _jspInit() {
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
    // Runs once before the first request and caches the EL expression factory and annotation
    // processor from the servlet context.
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
      // No error page, session required, 8192-character buffer with autoflush, so the outer catch
      // can still clear unsent output.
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
      // getSession(false) never creates a session, so with no saved personal entries to restore
      // the page answers 500 and returns; the finally block still runs.
      javax.servlet.http.HttpSession vxmlSession = request.getSession(false);
      if (vxmlSession == null) {
        response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Session not created.");
        return;
      }
      // Resets the idle timeout to 300 seconds on each request.
      vxmlSession.setMaxInactiveInterval(300);
      // An unset language renders as the literal text null in xml:lang.
      out.write("<vxml version=\"2.0\" xmlns=\"http://www.w3.org/2001/vxml\" xml:lang=\"" + vxmlSession.getValue("language") + "\">");
      out.write("\n\n");
      out.write("    <meta name = \"author\" content = \"Dana Roe\"/> \n");
      out.write("    <meta name = \"copyright\" content = \"2002-2008 Example Corp.\"/>\n");
      out.write("    <meta name = \"description\" content = \"Logs out of GDM to Personal Mailbox\"/>\n");
      out.write("    \n");
      out.write("    <!--\n");
      out.write("\tThe \"mailbox\" object in the session is changed from personal\n");
      out.write("        mailbox to general delivery mailbox that the user has selected.\n");
      out.write("        The Original \"mailbox\" object is stored under the name of\n");
      out.write("        \"personalMailbox\".\n");
      out.write("\tInput - The Nth General Delivery Mailbox that the user\n");
      out.write("                has selected from his General Delivery Mailbox menu.\n");
      out.write("      -->\n");
      out.write("    <form id=\"mailbox_interface\">\n");
      out.write("\t<block>\n");
      out.write("\t\n");
      out.write("\t\n");
      out.write("    \n");
      out.write("\t\n");
      out.write("\t\n");
      out.write("\t\n");
      out.write("\t");
 
	    // declarations
	    List avPairs = new ArrayList();
	    // Read outside the try; if AAAContext is missing, the audit call throws only after the
	    // session swap below has already happened.
	    CueAaaIntf aaaContext = null;
	    
	    // set AAA context
	    aaaContext = (CueAaaIntf) vxmlSession.getValue("AAAContext");
	    
	    try {
	      // A missing mailbox just skips logout; the restore and audit still run.
	      Mailbox gdmMailbox = (Mailbox) vxmlSession.getValue("mailbox");	     
	      Debug.log(this,3, "Logging out of GDM mailbox");
	      // logout from the GDM mailbox
	      if (gdmMailbox != null)
		gdmMailbox.logout();
	      
	      // Read before any removal; if either was never saved, null is put back below, and the
	      // servlet API treats putting null as removing that attribute.
	      VMUser personalUser = (VMUser) vxmlSession.getValue("personalUser");
	      Mailbox personalMailbox = (Mailbox)vxmlSession.getValue("personalMailbox");

	    
	      // At this point vmuser is still the general delivery user placed by gdmLogin.jsp, so the
	      // audited user id is that user's, not the personal one; without it no user-id pair is
	      // added.
	      VMUser vmuser = (VMUser)vxmlSession.getValue("vmuser");
	      String userid = null;
	      if (vmuser != null){
		userid = vmuser.getUserId();
	      }

	    // Audit userid
	    if (userid != null){
	      avPairs.add(new CueAVPair(1,
	                                userid));
	    }

	    // get the stuff out of the session
	    String calling_num = (String) vxmlSession.getAttribute("calling_num");
	    // Each number is audited only when present; with pair 49 always added, the list holds one
	    // to four pairs.
	    String called_num = (String) vxmlSession.getAttribute("called_num");

	    // Audit calling number
	    
	    if (calling_num != null) {
	      avPairs.add(new CueAVPair(30,
					calling_num));
	    }
	    // Audit called number
	    if (called_num != null) {
	      avPairs.add(new CueAVPair(31,
					called_num));
	    }
	    
	    // Added unconditionally and with an int value rather than a string.
	    avPairs.add(new CueAVPair(49, 1 /*personal*/));
	    // The swap runs before the audit, so a failing audit still leaves the personal mailbox
	    // restored, but the page then sends error.vxml instead of gdmSelection.jsp.
	    vxmlSession.removeValue("vmuser");
	    vxmlSession.removeValue("mailbox");
	    vxmlSession.putValue("vmuser", personalUser);
	    vxmlSession.putValue("mailbox", personalMailbox);
	    // Dropping the saved copies means a second pass would read null and clear vmuser and
	    // mailbox.
	    vxmlSession.removeValue("personalUser");
	    vxmlSession.removeValue("personalMailbox");
	     
	    // Audit type
	    aaaContext.audit(5,  
			     (CueAVPair []) avPairs.toArray(new CueAVPair[avPairs.size()]));
      // Reached only when logout, swap and audit all succeed.
      out.write("<goto next=\"gdmSelection.jsp\"/>");
	  } catch (Exception e) {
	      // Whatever steps finished before the throw stay applied to the session; only the goto
	      // changes.
	      e.printStackTrace();
      out.write("<goto next=\"error.vxml\"/>");
	  }
	  
      out.write("\n");
      out.write("\t</block>\n");
      out.write("    </form>\n");
      out.write("\n");
      out.write("    <!-- \n");
      out.write("        Catches the telephone hangup event.  It is used to logout of\n");
      out.write("        mailbox.\n");
      out.write("      -->\n");
      out.write("    <catch event=\"connection.disconnect.hangup\">\n");
      // A hangup while this document runs jumps to the hangup section of logout.jsp.
      out.write("        <goto next=\"logout.jsp#hangup\"/>\n");
      out.write("    </catch>\n");
      out.write("</vxml>\n");
    } catch (Throwable t) {
      // SkipPageException ends quietly; other throwables clear the buffer and go to the
      // container's page error handling.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try { out.clearBuffer(); } catch (java.io.IOException e) {}
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Releases the page context on every exit, including the early return.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
