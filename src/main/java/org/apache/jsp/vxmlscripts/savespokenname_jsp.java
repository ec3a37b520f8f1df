/*
 * Renders a VoiceXML page that stores a recorded spoken name for the calling voicemail user, then
 * sends the caller on to the page named by the nextpage parameter. The recording id comes from the
 * request and the user from the session's vmuser attribute. When mailbox configuration is
 * disabled, the name is not saved and a goto to a config_disabled handler is written. The trailing
 * goto to nextpage is written in both cases.
 */
package org.apache.jsp.vxmlscripts;

import com.cisco.aesop.voicemail.Debug;
import com.cisco.aesop.voicemail.MailboxManager;
import com.cisco.aesop.voicemail.VMUser;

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

public final class savespokenname_jsp extends org.apache.jasper.runtime.HttpJspBase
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

  // Escapes a request value for use inside an XML attribute.
  private static String escapeXml(String value) {
    if (value == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&apos;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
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
      // Asks for a page context with a session, an 8192-byte buffer and autoflush; with no error
      // page, failures go to handlePageException below.
      pageContext = _jspxFactory.getPageContext(this, request, response, null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      // Assigns the recorded spoken name to the user, or redirects to the
      // config-disabled handling when configuration is disabled.
      out.write("<?xml version = \"1.0\"?>\n<!DOCTYPE vxml SYSTEM \"voicexml.dtd\">\n<vxml version = \"2.0\" xmlns=\"http://www.w3.org/2001/vxml\" application=\"greeting_variables.jsp\">\n<form id=\"save_message\">\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

      // Get the existing HTTP session for this subscriber
      HttpSession hs = request.getSession(false);
      // Without a session there is no subscriber context, so the caller gets a 500. The method
      // returns, and the finally still releases the page context.
      if ( hs == null ) {
          response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
              "Session not created.");
          return;
      }

      // Resets the session's idle timeout to 300 seconds on each save.
      hs.setMaxInactiveInterval(300);

      int spokenName = -1;
      long rsLen = 0L;
      String ocid = "";
      String contenttype = request.getHeader("Content-type") ;
      boolean fileuploadrequest = false;

      // A missing or empty header counts as a non-upload request.
      if (contenttype != null  && !contenttype.equals("")) {
          if(contenttype.indexOf("multipart/form-data") != -1) {
              fileuploadrequest = true;
          } else {
              fileuploadrequest = false;
          }
      }
      // Multipart bodies are refused by throwing, which reaches the outer handler and clears the
      // buffered output.
      if (fileuploadrequest == true) {
        throw new Exception("Invalid request type");
      } else {

        // "spokenname" holds the id of the recorded audio; its size is parsed but not used
        spokenName = Integer.parseInt(request.getParameter("spokenname"));

        // A missing or non-numeric parameter throws NumberFormatException here, so nothing is
        // saved.
        rsLen = Long.parseLong(request.getParameter("spokenname$.size"));

      }

      // The target page is used twice: to choose the config-disabled handler and as the final
      // goto.
      String nextPage = request.getParameter("nextpage");

      //check whether configuration is disabled
      MailboxManager manager = MailboxManager.getInstance();
      if ( manager.isConfigDisabled() ) {
          // Targets that start with setup_option go to the handler in main.vxml, and all others go
          // to the one in login.vxml; a null nextpage throws NullPointerException. For example,
          // setup_option_menu sends the caller to main.vxml#config_disabled.
          if ( nextPage.startsWith("setup_option") ) {
          // This block comes before the trailing goto to nextpage, so the interpreter leaves the
          // page here.
          out.write("\n    <block><goto next=\"main.vxml#config_disabled\"/></block>\n");
      } else {
          out.write("\n    <block><goto next=\"login.vxml#config_disabled\"/></block>\n");
      }
      } else {

        // Get user info from session
        VMUser su = (VMUser)hs.getValue("vmuser");

            Debug.log(this,3,"Entering Save Spoken Name");

        // Saves the recording id with the codec label G711; a session without vmuser fails here
        // with NullPointerException.
        su.setSpokenName(spokenName, "G711");

        Debug.log(this,3,"Spoken Name Saved, Exiting....");

    }

    out.write("\n    <block><goto next=\"");
          // Escaping keeps quotes or ampersands in the URL from breaking the goto attribute.
          out.print(escapeXml(nextPage));
    out.write("\"/></block>\n\n  </form>\n\n    <!-- \n        Catches the telephone hangup event.  It is used to logout of\n        mailbox.\n      -->\n    <catch event=\"connection.disconnect.hangup\">\n        <goto next=\"logout.jsp#hangup\"/>\n    </catch>\n</vxml>\n\n\n");
    } catch (Throwable t) {
      // Any failure other than SkipPageException drops the buffered VoiceXML and hands the
      // throwable to the page context.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try {
            out.clearBuffer();
          } catch (java.io.IOException e) {}
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
