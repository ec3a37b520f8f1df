/*
 * Stores the redirect number, taken from the extnId parameter, in the session as redirect_number.
 * It then returns a VoiceXML form that runs defaultLangID.jsp as a subdialog, posting the
 * telephone contact locale, and then goes to caller_login.vxml. callerRoot.jsp later reads this
 * session value and publishes it as its own redirect_number variable.
 */
package org.apache.jsp.vxmlscripts;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspSourceDependent;

public final class callerRedirect_jsp extends HttpJspBase
    implements JspSourceDependent {

    private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

    private static java.util.List _jspx_dependants;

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

  private javax.el.ExpressionFactory _el_expressionfactory;
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

        PageContext pageContext = null;
        javax.servlet.jsp.PageContext _jspx_page_context = null;
        HttpSession session = null;
        JspWriter out = null;
        JspWriter _jspx_out = null;


        try {
      response.setContentType("text/html");
      // Because the page context is requested with a session, the session used below is created
      // when the request has none.
      pageContext = _jspxFactory.getPageContext(this, request, response, null, true, 8192, true);
      _jspx_page_context = pageContext;
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      // The subdialog receives trigger_language, set from session.telephone.contact_locale, before
      // the goto to caller_login.vxml is reached.
      out.write("<?xml version = \"1.0\"?>\n" +
                "<!DOCTYPE vxml SYSTEM \"voicexml.dtd\">\n" +
                "<vxml version = \"2.0\" xmlns=\"http://www.w3.org/2001/vxml\">\n" +
                "<!-- This jsp is used to get the caller redirect number which is passed as a parameter -->\n" +
                "\n" +
                "  <form>\n" +
                "    \n" +
                "    <var name=\"trigger_language\" expr=\"session.telephone.contact_locale\"/>\n" +
                "    <subdialog name=\"defaultLangID\" src=\"defaultLangID.jsp\" namelist=\"trigger_language\" method=\"post\"/>\n" +
                "    "
                );
    // A missing extnId gives null. Under the servlet API, storing null under a name removes that
    // attribute instead of keeping an earlier number.
    java.lang.String extnId = request.getParameter("extnId");
    com.cisco.aesop.voicemail.Debug.log(this, 2, "callerRedirect.jsp: The redirect number is " + extnId);

    session.putValue("redirect_number",  extnId);

            out.write("\n" +
                "\n" +
                "    <block>\n" +
                "      <goto next=\"caller_login.vxml\"/>\n" +
                "    </block>\n" +
                "  </form>\n" +
                "</vxml>\n" +
                "\n"
                 );

        } catch( Throwable t ) {
            // A SkipPageException ends the page silently. Any other throwable clears the buffered
            // output and goes to the page context's error handling. The page context is always
            // released.
            if( !( t instanceof SkipPageException ) ) {
                if (_jspx_out != null && _jspx_out.getBufferSize() != 0) {
                    try {
                        _jspx_out.clearBuffer();
                    } catch (IOException e) {
                    }
                }
                if( _jspx_page_context != null )
                    _jspx_page_context.handlePageException( t );
            }
        } finally {
            _jspxFactory.releasePageContext( _jspx_page_context );
        }
    }
}
