/*
 * Renders a VoiceXML page that plays one stored message, chosen by the messageId parameter, and
 * then jumps to a form on the page named in next_form. The session attribute replay_cnt counts
 * plays across requests, so after repeated plays the jump goes to a goodbye form instead of the
 * replay form. The message's audio parts from getValidAudioOids go inside one prompt. Parts equal
 * to 0 become the 090 prompt, parts equal to -1 are skipped, and a separator prompt plays between
 * parts. An exception inside this logic ends it with a jump to error.vxml.
 */
package org.apache.jsp.vxmlscripts;

import com.cisco.aesop.voicemail.Debug;
import com.cisco.aesop.voicemail.Message;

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

public final class playNonSubscriberMsg_jsp extends org.apache.jasper.runtime.HttpJspBase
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
    _jsp_annotationprocessor = (org.apache.AnnotationProcessor) getServletConfig().getServletContext().getAttribute(org.apache.AnnotationProcessor.class.getName());
  }

  public void _jspDestroy() {
  }

  /**
   * Escapes the five XML special characters so a value can sit inside a double-quoted attribute;
   * null stays null. For example, a<b&c becomes a&lt;b&amp;c.
   */
  private static String escapeXmlAttribute(String s) {
    if (s == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char ch = s.charAt(i);
      switch (ch) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(ch);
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

	// Passing false creates no session; without one the request ends with a 500 error.
	HttpSession sessionObj = request.getSession(false);

	if (sessionObj == null) {
		response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Session not created.");
		return;
	}

	sessionObj.setMaxInactiveInterval(300);

      // application=systemLangID.jsp names the root document of this dialog.
      out.write("<vxml version=\"2.0\" xmlns=\"http://www.w3.org/2001/vxml\" application=\"systemLangID.jsp\" xml:lang=\"");
      out.print( sessionObj.getValue("language") );
      out.write("\">");
      out.write("\n\n    <meta name = \"author\" content = \"Sam Roe, Jan Poe\"/>\n    <meta name = \"copyright\" content = \"2006 Example Corp.\"/>\n    <meta name = \"description\" content = \"Plays message for external user\"/>\n\n    <!--\n\tPlays voicemail message per non subscriber message delivery feature\n     -->\n\n    <form id=\"mailbox_interface\">\n    <block>\n\t");
      out.write("\n\t\n\n\t");

		String next_page = null;
		String next_page_params = null;
		String next_form = null;
		String msgIdParam = null;
		// Stays 0 when the Content-type header is missing or empty, so only a header containing
		// multipart/form-data skips the parameter handling below.
		int isMultipart = 0;
		
		try {

	    		String contentType = request.getHeader("Content-type");
			if ((contentType != null) && (!contentType.equals("")))
			{
				if ((contentType.indexOf("multipart/form-data"))!=-1) {
		    		  isMultipart = 1;

				} else {
		
				  isMultipart = 0;
				}
			}

			int cntVal = 0;
			if (isMultipart == 0)
			{
				// The page part before the first '#' is kept and the form part is replaced:
				// msgs.jsp#play gives next_page msgs.jsp and next_form msgs.jsp#replay_message. A
				// value with no '#', or a missing one, throws and leads to the error.vxml jump.
				next_page_params = request.getParameter("next_form");
				next_page = next_page_params.substring(0, next_page_params.indexOf('#'));
				msgIdParam = request.getParameter("messageId");
				Integer replay_cnt = (Integer) sessionObj.getAttribute("replay_cnt");
				next_form = next_page+"#replay_message";

				// Trace: the first request stores 1 and replays, the second stores 2 and still
				// replays, and the third stores 3, which is above 2, so next_form becomes the
				// goodbye form. The counter is not reset on this page.
				if (replay_cnt==null)
				{
	  				sessionObj.setAttribute("replay_cnt", new Integer(1));
					Debug.log(this, 3 , "replay_cnt_obj is null");
				} else {
					cntVal = replay_cnt.intValue();
					Debug.log(this, 3 , "replay_cnt is : " + cntVal);
					cntVal++;
	 				sessionObj.putValue("replay_cnt", new Integer(cntVal));
					if (cntVal > 2)
					{
						next_form = next_page+"#goodbye";
					}
				}
			}
			Debug.log(this, 3 , "The next form is "+next_form);
			Debug.log(this, 3 , "The next page is "+next_page);
			Debug.log(this, 3 , "The messageid is "+msgIdParam);
			String lang = (String) sessionObj.getValue("promptLang");

			Message msg2Play = Message.getMessage(msgIdParam);
			// The idle timeout becomes the value from getLength plus 300 seconds, so the session
			// outlasts playback.
			sessionObj.setMaxInactiveInterval(msg2Play.getLength()+300);
			
			String audioOids[] = msg2Play.getValidAudioOids();
				
      out.write("<prompt>");
			Debug.log(this, 3 , "The messages to play are: ");
			// Each part other than 0 or -1 is overwritten in the array with its Message= prefixed
			// form before it is written as an audio source.
			for (int i=0;i<audioOids.length;i++) {
				Debug.log(this, 3 , "The Msg OID is "+audioOids[i]);
				if (audioOids[i].equals("0"))
				{
				
      out.write("<audio src=\"prompt=voicemail/prompts/");
      out.print(lang );
      out.write("/AvSubMsgPlay/AvSubMsgPlay");
      out.print( lang );
      out.write("090.wav\"/>");
				}
				else if (audioOids[i].equals("-1"))
					continue;
				else {
					audioOids[i] = "Message=" + audioOids[i];
				
      out.write("<audio  src=\"");
      out.print( audioOids[i]);
      out.write("\"/>");
				}
				// The 019 separator follows a part only if another part comes next and that part
				// is not -1; the length checks keep i+1 inside the array. For parts 12, 0, 34 the
				// order is Message=12, separator, 090, separator, Message=34, and for 12, -1 no
				// separator plays.
				if ((audioOids.length!= 1)&&(audioOids.length!=i+1)&&(!audioOids[i+1].equals("-1")))
				{

      out.write("<audio src=\"prompt=voicemail/prompts/");
      out.print(lang );
      out.write("/AvAesopCustom/AvAesopCustom");
      out.print( lang );
      out.write("019.wav\"/>");

  				}
			}
			
      out.write("</prompt>");
	
      out.write("<goto next=\"");
      // next_form comes from a request parameter, so it is escaped before going into the
      // attribute.
      out.print( escapeXmlAttribute(next_form));
      out.write("\"/>");

		} catch (Exception e) { 
			
      // Any exception above lands here, such as a next_form without '#'; audio already written
      // inside the open prompt stays in the buffer.
      out.write("<goto next=\"error.vxml\"/>");
 
		}
	

      // The hangup catch sends the caller to logout.jsp#hangup from any point in the form.
      out.write("\n    </block>\n    </form>\n\n    <!-- \n        Catches the telephone hangup event.  It is used to logout of mailbox.\n      -->\n    <catch event=\"connection.disconnect.hangup\">\n        <goto next=\"logout.jsp#hangup\"/>\n    </catch>\n\n</vxml>\n");
    } catch (Throwable t) {
      // Any throwable except SkipPageException clears the buffer, if there is one, and goes to
      // handlePageException.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try { out.clearBuffer(); } catch (java.io.IOException e) {}
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Always returns the page context to the factory, including after the early return.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
