/*
 * Answers, as a VoiceXML subdialog, whether the list kept in the session under currentList is an
 * AesopEveryoneList, returning the answer in the iseveryone variable. A request whose Content-type
 * contains multipart/form-data skips the check and gets false. A missing session gets a 500 error.
 * An exception inside the check is printed and adds a goto to error.vxml ahead of the variable and
 * return. A hangup anywhere in the document goes to logout.jsp#hangup.
 */
package org.apache.jsp.vxmlscripts;

import com.cisco.aesop.CollectionManager.AesopEveryoneList;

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

public final class checkEveryone_jsp extends HttpJspBase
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
      pageContext = _jspxFactory.getPageContext(this, request, response, null, true, 8192, true);
      _jspx_page_context = pageContext;
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("<?xml version = \"1.0\"?>\n" +
                "<!DOCTYPE vxml SYSTEM \"voicexml.dtd\">\n" +
                "<vxml version = \"2.0\" xmlns=\"http://www.w3.org/2001/vxml\">\n" +
                "    <meta name = \"author\" content = \"Jordan\"/> \n" +
                "    <meta name = \"copyright\" content = \"2004 Cisco System Inc.\"/>\n" +
                "    <meta name = \"description\" content = \"Checks if the selected list is the 'everyone' list\"/>\n" +
                "\n" +
                "    <!--\n" +
                "\tAdds the extension number to the recepient list which\n" +
                "\tis stored in the session.\n" +
                "      --> \t\n" +
                "    <form id=\"check_ownership\">\n" +
                "        <block>\n" +
                "\t\n" +
                "\t\n" +
                "\t\n" +
                "\t\n" +
                "\t\n" +
                "        \n" +
                "\t\n" +
                "\t"
                );

	// Starts false and stays false for multipart requests, a missing list, any other list type, or
	// an exception raised before the check.
	boolean         isEveryone = false;

        // Looks up the session without creating one; if there is none, the caller gets a 500 error
        // and nothing more is written.
        session = request.getSession(false);
        if(session == null) {
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Session not created.");
            return;
        }
        session.setMaxInactiveInterval(300);

	try {
	    // determine whether the request is a multipart form
	    String contentType;
	    boolean isMultipart = false;

	    // Header names are matched without regard to case under the servlet API. The substring
	    // test also matches values such as "multipart/form-data; boundary=x".
	    contentType = request.getHeader("Content-type");
	    if((contentType != null) && (!contentType.equals(""))){
		if(contentType.indexOf("multipart/form-data") != -1){
		    // dealing with multipart form
		    isMultipart = true;
		} else {
		    isMultipart = false;
		}
	    }

	    if(!isMultipart) {
		Object object;

		object = session.getAttribute("currentList");
		
		if(object != null) {
		    // An instanceof test is false for null anyway, so the null branch and the else branch
		    // give the same answer.
		    if (object instanceof AesopEveryoneList) {
			isEveryone = true;
		    } else {
			isEveryone = false;
		    }
		} else {
		    isEveryone = false;
		}
	    }

	    com.cisco.aesop.voicemail.Debug.log(this, 3, "Is this the everyone list? "
				+ isEveryone);

	} catch (Exception e) {
	    e.printStackTrace();
	    // The goto lands inside the open block ahead of the var and return written below. The
	    // VoiceXML interpreter therefore moves to error.vxml before the return is reached.
	    out.write("<goto next=\"error.vxml\"/>");
	}
            out.write("\n" +
                "\t    \n" +
                "\t    <var name=\"iseveryone\" expr=\"'");
            // The boolean prints as true or false, so the caller receives the string 'true' or
            // 'false'.
            out.print(isEveryone);
            out.write("'\"/>\n" +
                "\t    <return namelist=\"iseveryone\"/>\n" +
                "\t</block>\n" +
                "    </form>\n" +
                "\n" +
                "    <!-- \n" +
                "        Catches the telephone hangup event.  It is used to logout of\n" +
                "        mailbox and go to the aesop Main Menu.\n" +
                "      -->\n" +
                "    <catch event=\"connection.disconnect.hangup\">\n" +
                "        <goto next=\"logout.jsp#hangup\"/>\n" +
                "    </catch>\n" +
                "</vxml>\n"
                 );

        } catch( Throwable t ) {
            // A SkipPageException ends the page silently. Any other throwable clears the buffered
            // output and goes to the page context's error handling. The page context is released
            // on every path, including the early return.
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
