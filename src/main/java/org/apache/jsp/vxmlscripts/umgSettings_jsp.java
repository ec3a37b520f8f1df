/*
 * Reads gateway settings from VMGatewayDirLookup and returns them to the calling VoiceXML
 * subdialog as five variables, each a single-quoted string. A configuration code sets the
 * remote-lookup and TUI-prompt flags, a nonzero default-route value sets hasDefaultRoute, and the
 * active gateway index selects the HTTP IP address that is reported. Apart from resetting the
 * existing session's inactivity timeout, the page keeps no state of its own.
 */
package org.apache.jsp.vxmlscripts;

import com.cisco.aesop.voicemail.VMGatewayDirLookup;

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

public final class umgSettings_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * One factory shared by every instance, supplying and releasing the page context for each
   * request.
   */
  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  /**
   * Not assigned in this class, so getDependants returns null.
   */
  private static java.util.List _jspx_dependants;

  private javax.el.ExpressionFactory _el_expressionfactory;
  private org.apache.AnnotationProcessor _jsp_annotationprocessor;

  public Object getDependants() {
    return _jspx_dependants;
  }

  public void _jspInit() {
    // Caches the expression factory and the annotation processor when the container initialises
    // the page.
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
      // Session-backed page context with an 8192-character autoflushing buffer that the error
      // handler can clear.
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
      out.write("    \n");
      out.write("\n");
      out.write("    <meta name = \"author\" content = \"dev@voicemail.example\"/>\n");
      out.write("    <meta name = \"copyright\" content = \"2007 Acme Voice Corp.\"/>\n");
      out.write("    <meta name = \"description\" content = \"Wrapper for VMGatewayDirLookup\"/>\n");
      out.write("\n");
      out.write("    <form id = \"umg_settings\">\n");
      out.write("        ");

        HttpSession jspSession;
        // getSession(false) never creates a session, so this page expects one opened earlier in
        // the call flow.
        if((jspSession = request.getSession(false)) == null) {
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, 
                "Session not created.");
        }
        // Mailbox remains inactive for 5 minutes.  And after that, the Session
        // gets invalidated.
        jspSession.setMaxInactiveInterval(
                300);
        
        // All three settings are read once per request, so each call reflects the configuration at
        // that moment.
        int iCfg = VMGatewayDirLookup.getConfig();
        int iDefRouteGws = VMGatewayDirLookup.getDefaultRouteGateway();
        int iActiveUmg = VMGatewayDirLookup.getActiveUmg();

        // 1: remote lookup with TUI prompt, 0: remote lookup only, otherwise none
        boolean hasRemoteLookup;
        boolean hasTuiPrompt;
        // Any code other than 1 or 0, such as 2 or -1, turns off both remote lookup and the
        // prompt.
        if(iCfg == 1)
        {
            hasTuiPrompt = true;
            hasRemoteLookup = true;
        }
        else if(iCfg == 0)
        {
            hasTuiPrompt = false;
            hasRemoteLookup = true;
        }
        else
        {
            hasTuiPrompt = false;
            hasRemoteLookup = false;
        }

        boolean hasDefaultRoute;
        // Any nonzero value, including a negative one, counts as having a default route.
        if(iDefRouteGws == 0)
            hasDefaultRoute = false;
        else
            hasDefaultRoute = true;

      out.write("\n");
      // Booleans are printed as true or false inside single quotes, so the caller receives the
      // strings 'true' and 'false' rather than boolean values.
      out.write("        <var name=\"hasRemoteLookup\" expr=\"'");
      out.print(hasRemoteLookup);
      out.write("'\" />\n");
      out.write("        <var name=\"hasTuiPrompt\" expr=\"'");
      out.print(hasTuiPrompt);
      out.write("'\" />\n");
      out.write("        <var name=\"hasDefaultRoute\" expr=\"'");
      out.print(hasDefaultRoute);
      out.write("'\" />\n");
      out.write("        <var name=\"hasUmgFunctionality\" expr=\"'");
      // Evaluated while the page is written, not stored in a local variable like the other flags.
      out.print(VMGatewayDirLookup.hasUmgFunctionality());
      out.write("'\" />\n");
      out.write("        <var name=\"activeUmgIP\" expr=\"'");
      // The IP reported is the one for the gateway index returned by getActiveUmg.
      out.print(VMGatewayDirLookup.getUmgHttpIP(iActiveUmg));
      out.write("'\" />\n");
      out.write("        <block>\n");
      // Returns all five variables to the VoiceXML document that called this form as a subdialog.
      out.write("            <return namelist=\"hasRemoteLookup hasTuiPrompt hasDefaultRoute hasUmgFunctionality activeUmgIP\"/>\n");
      out.write("        </block>\n");
      out.write("    </form>\n");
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
    } catch (Throwable t) {
      // SkipPageException passes silently; any other Throwable clears the buffered output and is
      // handed to handlePageException.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try { out.clearBuffer(); } catch (java.io.IOException e) {}
        if (pageContext != null) pageContext.handlePageException(t);
      }
    } finally {
      // Runs on every path, so the page context is always released.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
