/*
 * Renders a VoiceXML form that saves, plays or deletes a temporary recorded message whose id is
 * kept in the HTTP session, choosing the action from the func_type request parameter. A save
 * stores the submitted message id and its length in the session, first deleting any earlier
 * recording through Message. A play emits an audio element for the stored id and lengthens the
 * session timeout by the stored length. A delete removes the stored recording and its length. Each
 * run ends with a goto to the next_form parameter, or to error.vxml when an Exception is thrown on
 * the way, so later requests rely on the session values an earlier save wrote.
 */
package org.apache.jsp.vxmlscripts;

import com.cisco.aesop.voicemail.Debug;
import com.cisco.aesop.voicemail.Message;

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

public final class tempRecordedMsg_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * One factory shared by every instance; it hands out and takes back the page context for each
   * request.
   */
  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  /**
   * Not assigned anywhere in this class, so getDependants returns null.
   */
  private static java.util.List _jspx_dependants;

  private javax.el.ExpressionFactory _el_expressionfactory;
  private org.apache.AnnotationProcessor _jsp_annotationprocessor;

  public Object getDependants() {
    return _jspx_dependants;
  }

  public void _jspInit() {
    // Looks up the expression factory and the annotation processor from the servlet context once,
    // when the container initialises the page.
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
    _jsp_annotationprocessor = (org.apache.AnnotationProcessor) getServletConfig().getServletContext().getAttribute(org.apache.AnnotationProcessor.class.getName());
  }

  public void _jspDestroy() {
  }

  // Escapes the characters that are special inside an XML attribute value.
  private static String escapeXmlAttribute(String value) {
    // A null input gives null back, so a caller that concatenates the result ends up writing the
    // text "null".
    if (value == null) {
      return null;
    }
    // Sized to the input length, and the builder grows as five- or six-character entities replace
    // single characters.
    StringBuilder escaped = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      // Maps each of the five XML-special characters to its entity, so a&"b becomes a&amp;&quot;b,
      // and a value written between double quotes cannot end the attribute early.
      switch (c) {
        case '&': escaped.append("&amp;"); break;
        case '<': escaped.append("&lt;"); break;
        case '>': escaped.append("&gt;"); break;
        case '"': escaped.append("&quot;"); break;
        case '\'': escaped.append("&apos;"); break;
        default: escaped.append(c);
      }
    }
    return escaped.toString();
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
      // Requests a session-backed page context with an 8192-character buffer and autoflush; the
      // buffer is what lets the outer handler clear partial output on failure.
      pageContext = _jspxFactory.getPageContext(this, request, response, null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      // The XML declaration must be the first output of the document, so it is written before any
      // other markup.
      out.write("<?xml version = \"1.0\"?>\n");
      out.write("<!DOCTYPE vxml SYSTEM \"voicexml.dtd\">\n");

    HttpSession jspSession;
    // getSession(false) never creates a session, so this page depends on one opened by an earlier
    // page of the call flow.
    if((jspSession = request.getSession(false)) == null) {
        response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, 
            "Session not created.");
    }
    // Mailbox remains inactive for 5 minutes.  And after that, the Session
    // gets invalidated.
    jspSession.setMaxInactiveInterval(300);
    
      out.write("<vxml version=\"2.0\" xmlns=\"http://www.w3.org/2001/vxml\" application=\"root.jsp\" xml:lang=\"");
      // The language comes from the session; JspWriter.print writes "null" when that attribute is
      // absent.
      out.print( jspSession.getValue("language") );
      out.write("\">");
      out.write("\n");
      out.write("    <meta name = \"author\" content = \"Sam Example\"/>\n");
      out.write("    <meta name = \"copyright\" content = \"2002 Acme Voice Corp.\"/>\n");
      out.write("    <meta name = \"description\" content = \"Hold, Play or delete recorded message\"/>\n");
      out.write("\n");
      out.write("    <!--\n");
      out.write("        Plays the message and the recepients to which the message send has failed.\n");
      out.write("      -->       \n");
      out.write("    <form id=\"hold_message\">\n");
      out.write("\t<block>\n");
      out.write("\t\n");
      out.write("\t");

		String func_type,
			   next_form,
			   submsg,
			   submsgLen;
		String oldMsgId;
	
        try
        {
	    // If func_type is missing, the equals call below throws a NullPointerException, which the
	    // catch turns into a goto to error.vxml.
	    func_type = request.getParameter("func_type");
	    next_form = request.getParameter("next_form");
	    

		if(func_type.equals("save"))
		{
			submsg = request.getParameter("submsg");
			// The length is read even when submsg is null, and it is stored either way, so a save
			// without a message still overwrites rcdMsgLen.
			submsgLen = request.getParameter("submsg$.size");

			if(submsg != null)
			{
				// Any earlier recording is deleted from the database before the new id replaces
				// it, so the session points to one recording at a time; a non-numeric stored id
				// makes parseInt throw and leads to error.vxml.
				if( (oldMsgId = (String)jspSession.
                                        getValue("recordedMessage")) 
                                                != null) 
				{ 
			                Message.deleteMsgOid(Integer.parseInt(oldMsgId));
					Debug.log(this,3,
						  "Message "+oldMsgId+
						  " is deleted from database");
				}

				jspSession.putValue("recordedMessage", 
						    submsg);
            		} 
			jspSession.putValue("rcdMsgLen", submsgLen);

			Debug.log(this,3,
				  "The msgOID "+
				  submsg + " is stored in session");
		}
		else
		if(func_type.equals("play"))
		{
			String sessionTimeOutToSet;
			if( (sessionTimeOutToSet = 
				(String)jspSession.getValue("rcdMsgLen")) 
					!= null)
			{
				// The stored length plus 300 becomes the new timeout in seconds, so a length of
				// "45" gives 345; a non-numeric length throws and leads to error.vxml.
				jspSession.setMaxInactiveInterval(
							Integer.parseInt(sessionTimeOutToSet) +
							300);
			}

			String msgOid = 
			(String)jspSession.getValue("recordedMessage");
			// With nothing saved, msgOid is null and the source becomes "Message=null".
			String srcOfRcdMessage = "Message=" + msgOid;

			out.write("<audio src=\"" + escapeXmlAttribute(srcOfRcdMessage) + "\"/>");

			Debug.log(this,3,
				  "Playing the message "+
				   srcOfRcdMessage);
		}
		else
		if(func_type.equals("delete"))
		{
			if( (oldMsgId = (String)jspSession.
                                    getValue("recordedMessage")) 
                                    != null) 
			{
				Message.deleteMsgOid(Integer.parseInt(oldMsgId));

				Debug.log(this,3,
					  "Message "+oldMsgId+
					  " is deleted from database");
				jspSession.removeValue("recordedMessage");
			}

			// submsgLen is assigned here only to test whether a length is stored, and the length
			// is removed together with the recording.
			if((submsgLen =
                             (String)jspSession.getValue("rcdMsgLen")) 
                                != null)
			{
				jspSession.removeValue("rcdMsgLen");
			}
		}
      // Also reached when func_type matches none of the three actions; a missing next_form is
      // written as next="null".
      out.write("<goto next=\"" + escapeXmlAttribute(next_form) + "\"/>");
                } catch(Exception e)
                {
	                // Any failure in the block above is printed to standard error, and the caller
	                // is sent to error.vxml instead of next_form.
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
      // The hangup catch is written after the form, so a disconnect anywhere in this document
      // jumps to the logout page.
      out.write("    <catch event=\"connection.disconnect.hangup\">\n");
      out.write("        <goto next=\"logout.jsp#hangup\"/>\n");
      out.write("    </catch>\n");
      out.write("</vxml>\n");
    } catch (Throwable t) {
      // SkipPageException is allowed through silently; any other Throwable clears the buffered
      // output and goes to handlePageException, which forwards to the error page or rethrows.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try { out.clearBuffer(); } catch (java.io.IOException e) {}
        if (pageContext != null) pageContext.handlePageException(t);
      }
    } finally {
      // Runs on every path, success or failure, so the page context is always returned to the
      // factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
