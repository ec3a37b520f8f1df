/*
 * Copies up to four message-option flags from request parameters into the HTTP session. It then
 * returns a VoiceXML form that either jumps to error.vxml or returns to the calling dialog. Only
 * parameters present in the request overwrite session values, so a missing flag keeps whatever an
 * earlier call stored. The error variable carries the outcome of the Java step into the emitted
 * VoiceXML condition.
 */
package org.apache.jsp.vxmlscripts;

import com.cisco.aesop.voicemail.Debug;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspSourceDependent;

/**
 * Servlet on the Jasper HttpJspBase runtime. Each request runs _jspService once.
 */
public final class setSessionVariables_jsp extends HttpJspBase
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

    PageContext pageContext = null;
    JspWriter out = null;
    JspWriter _jspx_out = null;
    PageContext _jspx_page_context = null;


    try {
      response.setContentType("text/html");
      // The arguments mean: no error page URL, a session is required, an 8192-byte buffer, and
      // autoflush on.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      pageContext.getServletContext();
      pageContext.getServletConfig();
      // The result is discarded; the page reads the session through request.getSession(false)
      // below instead.
      pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("<?xml version = \"1.0\"?>\n");
      out.write("<!DOCTYPE vxml SYSTEM \"voicexml.dtd\">\n");
      out.write("<vxml version = \"2.0\" xmlns=\"http://www.w3.org/2001/vxml\">\n");
      out.write("\n");
      out.write("    <meta name = \"author\" content = \"Jordan Lee\"/>  \n");
      out.write("    <meta name = \"copyright\" content = \"2006 Example Corp.\"/>\n");
      out.write("    <meta name = \"description\" content = \"Set Session Variables \"/>\n");
      out.write("\n");
      out.write("    <form id=\"set_variables\">\n");
      out.write("\t\n        \n");
      out.write("\t");

	    	// 0 means the flags were stored; any exception in the block sets it to 1.
	    	int error=0;
	    	try{
			HttpSession sess           = request.getSession(false);
			if(sess == null){
				response.sendError(500, "Session not created.");	
			}
			// Inactivity timeout of 300 seconds, refreshed on each call.
			sess.setMaxInactiveInterval(300);
			
			// Parameter names carry the literal application. prefix, so callers must post them
			// under exactly these names.
			String urgentMsgFlag = request.getParameter("application.urgent_msg");
			String privateMsgFlag =request.getParameter("application.private_msg");
			String msgDelivery = request.getParameter("application.msg_delivery");
			String futureDelivery =request.getParameter("application.future_delivery");
			Debug.log(this,3,"urgentMsg="+urgentMsgFlag+"  privateMsg="+privateMsgFlag+" future_delivery="+futureDelivery+" msg_delivery"+msgDelivery);
			// Each flag is stored only when present, so absent parameters never erase an earlier
			// session value.
			if(urgentMsgFlag!=null)
			sess.putValue("urgent_msg",urgentMsgFlag);
			if(privateMsgFlag!=null)
			sess.putValue("private_msg",privateMsgFlag);
			if(msgDelivery!=null)
			sess.putValue("msg_delivery",msgDelivery);
			if(futureDelivery!=null)
			sess.putValue("future_delivery",futureDelivery);
		}
		catch (Exception e){
			// The exception is swallowed without a trace; the page still renders normally and
			// reports the failure through error.
			error=1;
		}

        out.write("\n");
        // Printed as a bare number, so the condition below compares it numerically with 1.
        out.write("       <var name=\"error\" expr=\"");
        out.print(error);
        out.write("\"/>\n");
        out.write("       <block>\n");
        out.write("\t    <if cond = \"error== 1\">\n");
        out.write("\t\t<goto next=\"error.vxml\"/>\n");
        out.write("\t    </if>\n");
        // Returns no variables to the caller.
        out.write("\t   <return />\n");
        out.write("       </block>\n");
        out.write("    </form>\n");
        out.write("    <catch event=\"connection.disconnect.hangup\">\n");
        out.write("        <goto next=\"logout.jsp#hangup\"/>\n");
        out.write("    </catch>\n");
        out.write("</vxml>\n");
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
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
