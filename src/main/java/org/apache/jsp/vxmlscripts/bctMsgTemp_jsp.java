/*
 * Builds a VoiceXML page that holds, plays or deletes one recorded broadcast message for the
 * caller's HTTP session, choosing the action from the func_type request parameter. The id of the
 * held message and its length live in the session attributes "recordedBctMsg" and "rcdBctMsgLen":
 * "save" writes them, "play" reads them, and "delete" clears them. So a "play" or "delete" only
 * has something to work on after an earlier "save" in the same session. When the action succeeds
 * the page jumps to the next_form parameter; if it throws, the page jumps to error.vxml. Any other
 * failure is passed to the servlet container.
 */
package org.apache.jsp.vxmlscripts;

import com.cisco.aesop.voicemail.Debug;
import com.cisco.aesop.voicemail.Message;

import java.io.IOException;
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

import org.apache.AnnotationProcessor;
import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspSourceDependent;

public final class bctMsgTemp_jsp extends HttpJspBase implements JspSourceDependent {
  /**
   * One container factory is shared by every instance; it hands out the page context that the
   * finally block later releases.
   */
  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();
  private static List _jspx_dependants;
  private ExpressionFactory _el_expressionfactory;
  private AnnotationProcessor _jsp_annotationprocessor;
  public Object getDependants() {
    return _jspx_dependants;
  }
  /**
   * Caches the EL expression factory and the annotation processor from the servlet context once,
   * before any request is served.
   */
  public void _jspInit() {
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
    _jsp_annotationprocessor = (AnnotationProcessor) getServletConfig().getServletContext().getAttribute(AnnotationProcessor.class.getName());
  }
  public void _jspDestroy() {
  }
  /**
   * Escapes the five XML special characters so the value can sit inside a double-quoted attribute,
   * for example a&b"c becomes a&amp;b&quot;c. A null value gives the literal text null, the same
   * as string concatenation would.
   */
  private static String xmlAttr(String value) {
    if (value == null)
      return "null";
    StringBuffer sb = new StringBuffer(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {
    Object page = this;
    JspWriter out = null;
    PageContext _jspx_page_context = null;
    try {
      response.setContentType("text/html");
      // The session is enabled, the buffer is 8192 characters and autoflush is on; because output
      // is buffered, the outer catch can discard a half-written page.
      PageContext pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      ServletContext application = pageContext.getServletContext();
      ServletConfig config = pageContext.getServletConfig();
      HttpSession session = pageContext.getSession();
      out = pageContext.getOut();
      out.write("<?xml version = \"1.0\"?>\n");
      out.write("<!DOCTYPE vxml SYSTEM \"voicexml.dtd\">\n");
      HttpSession httpsession;
      // Passing false only looks up an existing session and never creates one.
      httpsession = request.getSession(false);
      if(httpsession == null)
      	response.sendError(500, "Session not created.");
      // Every request resets the idle timeout to 300 seconds; the "play" branch may extend it.
      httpsession.setMaxInactiveInterval(300);
      out.write("<vxml version=\"2.0\" ");
      out.write("xmlns=\"http://www.w3.org/2001/vxml\" application=\"rootAdmin.jsp\" ");
      // The language comes from the session attribute "language"; if that attribute is absent, the
      // text null is written.
      out.write("xml:lang=\"" + httpsession.getValue("language") + "\">");
      out.write("\n");
      out.write("    <meta name = \"author\" content = \"jdoe\"/>\n");
      out.write("    <meta name = \"copyright\" content = \"2003 Acme Corp.\"/>\n");
      out.write("    <meta name = \"description\" content = \"Hold, Play or delete recorded broadcast message\"/>\n");
      out.write("\n");
      out.write("    <!--\n");
      out.write("\tPerforms one of the following functions\n");
      out.write("\t1) Saves the message oid in the session\n");
      out.write("\t2) Plays the message of the saved message oid in session\n");
      out.write("\t3) Deletes the message for the saved message oid in session\n");
      out.write("\tRequest Parameters: func_type(save|play|delete)\n");
      out.write("\t\t\t    next_form(go here after done) \n");
      out.write("      -->\t\t\n");
      out.write("    <form id=\"hold_message\">\n");
      out.write("\t<block>\n");
      out.write("\t\n");
      out.write("\t");

	/*
	 * Variable definations
	 */
	String msgOid = null;
	String msgLength = null;
	String rcdLen = null;
	String overRideOid = null;
	String funcType = null;
	String nextForm = null;
	String fileName = null;


	// Any exception in this dispatch, including a null func_type reaching equals, produces the
	// error.vxml goto in place of the next_form goto.
	try {
		funcType = request.getParameter("func_type");
		nextForm = request.getParameter("next_form");

		/*
		 * Determine the actions based on function type
		 */
		if(funcType.equals("save")) {
			/*
			 * Save the recorded message
			 */
			msgOid = request.getParameter("bctmsg");	
			// The length is stored as text without any check here; the "play" branch later parses
			// it as a whole number of seconds.
			msgLength = request.getParameter("bctmsg$.size");	

			/*
			 * Delete any previously held message before holding the
			 * new one.
			 */
			if (msgOid != null) {
				// Deleting the previously held message from the database before storing the new id
				// keeps at most one held message per session.
				if ((overRideOid = (String)httpsession.getValue("recordedBctMsg")) != null) {
					Message.deleteMsgOid(Integer.parseInt(overRideOid));
					Debug.log(page, 3, "Message "+overRideOid+" is deleted from database");
				}

				httpsession.putValue("recordedBctMsg", msgOid);
			}

			httpsession.putValue("rcdBctMsgLen", msgLength);
			Debug.log(page, 3, "The msgOID " + msgOid + " is stored in session");
		}else if(funcType.equals("play")) {
			/*
			 * Extend the session age by the length of the recorded message
			 */
			rcdLen = (String) httpsession.getValue("rcdBctMsgLen");
			if (rcdLen != null) {
				// The timeout grows by the recorded length, for example "60" gives 360 seconds;
				// text that is not a number throws and takes the error path.
				httpsession.setMaxInactiveInterval(Integer.parseInt(rcdLen) + 300);
			}
	
			/*
			 * Play the newly recorded message
			 */
			fileName = "Message=" + httpsession.getValue("recordedBctMsg");
			out.write("<audio src=\"" + xmlAttr(fileName) + "\"/>");
			Debug.log(page, 3, "Playing the message " + fileName);

		}else if(funcType.equals("delete")) {
			/*
			 * Delete the recorded message
			 */
			if ((overRideOid = (String)httpsession.getValue("recordedBctMsg")) != null) {
				Message.deleteMsgOid(Integer.parseInt(overRideOid));
				Debug.log(page, 3, "Message "+overRideOid+" is deleted from database");
				// The session attribute is removed only after the database delete returns; if that
				// delete throws, the id stays in the session.
				httpsession.removeValue("recordedBctMsg");
			}

			if (httpsession.getValue("rcdBctMsgLen") != null)
				httpsession.removeValue("rcdBctMsgLen");
		}
				

		// The jump target is escaped because it comes straight from the request.
		out.write("<goto next=\"" + xmlAttr(nextForm) + "\"/>");

        } catch (Exception e) {
            e.printStackTrace();
	    out.write("<goto next=\"error.vxml\"/>");
        }


      out.write("\n");
      out.write("\t</block>\n");
      out.write("    </form>\n");
      out.write("\n");
      out.write("    <!-- \n");
      out.write("        Catches the telephone hangup event.\n");
      out.write("        Is is used to clear hanging messages and session variables.\n");
      out.write("      -->\n");
      // A caller hangup jumps to adminHangup.jsp from any point in the document.
      out.write("    <catch event=\"connection.disconnect.hangup\">\n");
      out.write("        <goto next=\"adminHangup.jsp\"/>\n");
      out.write("    </catch>\n");
      out.write("\n");
      out.write("</vxml>\n");
    } catch (Throwable t) {
      // A SkipPageException ends the page quietly; any other throwable discards the buffered
      // output and is handed to the page context's error handling.
      if (!(t instanceof SkipPageException)){
        if (out != null && out.getBufferSize() != 0) {
          try { out.clearBuffer(); } catch (IOException e) {}
        }
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on every path, so the page context always goes back to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
