/*
 * Checks whether an extension number sent by the VoiceXML dialog has a mailbox with a user, and
 * returns the answer as the variable isvalid. The user found is cached in the HTTP session as
 * vmuser for later pages, and the session's idle timeout is reset to five minutes. Errors during
 * the lookup add a jump to the error document and leave isvalid at false.
 */
package org.apache.jsp.vxmlscripts;

import com.cisco.aesop.voicemail.Debug;
import com.cisco.aesop.voicemail.VMAddress;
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

public final class extValidation_jsp extends org.apache.jasper.runtime.HttpJspBase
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


    try {
      response.setContentType("text/html");
      // This page context is built with a session, so session is non-null below and a new one is
      // created when none exists.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("<?xml version = \"1.0\"?>\n");
      out.write("<!DOCTYPE vxml SYSTEM \"voicexml.dtd\">\n");
      out.write("<vxml version = \"2.0\" xmlns=\"http://www.w3.org/2001/vxml\">\n");
      out.write("    \n");
      out.write("    <meta name = \"author\" content = \"Lee Example\"/> \n");
      out.write("    <meta name = \"copyright\" content = \"2002-2006 Example Corp.\"/>\n");
      out.write("    <meta name = \"description\" content = \"Returns Extension's validity and availability\"/>\n");
      out.write("    <!--\n");
      out.write("        Checks the validation of the extension number using the api\n");
      out.write("        and returns 'true' or 'false'.\n");
      out.write("      -->       \n");
      out.write("    <form id=\"validate_ext\">\n");
      out.write("\t<block>\n");
      out.write("            \n");
      out.write("            ");

                // Set only when an address with a mailbox yields a non-null user, so a missing
                // extension, a mailbox without a user and any exception all return false.
                boolean userfound=false;
                HttpSession hs = session;
                // Use session mechanism to cache the mailbox information.
                hs.setMaxInactiveInterval(300); // in seconds
                try{
                    // The raw ext_num parameter is the only input; the two true flags are passed
                    // through to VMAddress as given.
                    VMAddress addr  = new VMAddress( request.getParameter("ext_num"), true, true);
                    if ( addr.hasMailbox() ) {
                        VMUser user = addr.getUser();
                        if(user != null)
                                userfound=true;
                        // Replaces any earlier vmuser. When the user is null, setting a null value
                        // removes the attribute, as the servlet API defines.
                        hs.putValue("vmuser", user);
                    } else {
                        // Logged at level 2 with the requested number; the session's vmuser is
                        // left unchanged in this case.
                        Debug.log(this, 2, "Extension "+ request.getParameter("ext_num") +
                            " does not exists");
                    }
                }catch(Exception e){
									e.printStackTrace();
									// The jump lands inside the open block before the isvalid
									// variable and return, which are still written after it.
									out.write("<goto next=\"error.vxml\"/>");

                }

            out.write("\n");
            // Printed as 'true' or 'false' inside quotes, so the caller receives a string value.
            out.write("\t    <var name=\"isvalid\" expr=\"'");
            out.print(userfound);
            out.write("'\"/>\n");
            out.write("\t    <return namelist=\"isvalid\"/>\n");
            out.write("\t</block>\n");
            out.write("    </form>\n\n");
            out.write("    <!-- \n");
            out.write("        Catches the telephone hangup event.  It is used to logout of\n");
            out.write("        mailbox.\n");
            out.write("      -->\n");
            out.write("    <catch event=\"connection.disconnect.hangup\">\n");
            out.write("        <goto next=\"logout.jsp#hangup\"/>\n");
            out.write("    </catch>\n");
            out.write("</vxml>\n");
    } catch (Throwable t) {
      // SkipPageException is passed over silently. Any other error clears unsent buffered output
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
