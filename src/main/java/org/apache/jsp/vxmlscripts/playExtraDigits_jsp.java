/*
 * Renders a VoiceXML page that reads back the play_digits request parameter, with the surrounding
 * recorded prompts chosen by the initial parameter (true, false or final) and, when initial is
 * false, by application.confirm. Each character of the digit string becomes either the 107
 * setup-menu prompt, for '+', or a say-as digits prompt whose value is built by digitLiteral. The
 * promptLang session value sets both the folder and the file-name prefix of every prompt path. For
 * TUR, each framing prompt plays after the digits rather than before them. The form ends with a
 * return, and a hangup catch goes to logout.jsp#hangup.
 */
package org.apache.jsp.vxmlscripts;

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

public final class playExtraDigits_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * Static and shared by every instance; it supplies the page contexts and the JSP application
   * context.
   */
  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  private static java.util.List _jspx_dependants;

  private ExpressionFactory _el_expressionfactory;

  private org.apache.AnnotationProcessor _jsp_annotationprocessor;

  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * The container calls this once before any request; it caches the EL expression factory and the
   * annotation processor stored as a servlet-context attribute under that processor's class name.
   */
  public void _jspInit() {
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
    _jsp_annotationprocessor = (org.apache.AnnotationProcessor) getServletConfig().getServletContext().getAttribute(org.apache.AnnotationProcessor.class.getName());
  }

  public void _jspDestroy() {
  }

  private static String digitLiteral(char c) {
    // The c < 128 test is needed because Character.isLetterOrDigit also accepts non-ASCII letters
    // and digits, which would otherwise pass through unescaped.
    if (c < 128 && Character.isLetterOrDigit(c)) {
      return String.valueOf(c);
    }
    return String.format("\\u%04x", (int) c);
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
      // No error page, session support on, and an 8192-character buffer with autoflush; the buffer
      // is what lets the catch block discard partial output.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("<?xml version=\"1.0\"?>\n");
      out.write("<!DOCTYPE vxml SYSTEM \"voicexml.dtd\">\n");

	// Passing false means no session is created here; when none exists the request ends with a 500
	// error instead of a dialog.
	HttpSession sessionObj = request.getSession(false);

	if (sessionObj == null) {
                response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Session not created.");
                return;
	}

        // Every request resets the idle timeout to 300 seconds.
        sessionObj.setMaxInactiveInterval(300);
	// getValue is the older HttpSession name for getAttribute. With lang XX, a prompt path reads
	// prompt=voicemail/prompts/XX/AvSubMsgNotification/AvSubMsgNotificationXX014.wav.
	String lang = (String) sessionObj.getValue("promptLang");

      out.write("<vxml version=\"2.0\" xmlns=\"http://www.w3.org/2001/vxml\" xml:lang=\"");
      out.print( sessionObj.getValue("language") );
      out.write("\">");
      out.write("\n    \n");
      out.write("    \n\n    <meta name = \"author\" content = \"Alex Doe\"/> \n    <meta name = \"copyright\" content = \"2005 Example Corp.\"/>\n    <meta name = \"description\" content = \"Set notification device attributes for subscriber\"/>\n    <var name=\"lang\" expr=\"'");
      out.print(lang);
      out.write("'\"/>\n\n    <form id=\"main\">\n      <block>\n        ");

      	// play_digits may be absent. The true branch tests it for null or empty, and the loops in
      	// the other two branches end at once when it is null.
      	String digits = request.getParameter("play_digits");
      	String delay_prompt = request.getParameter("initial");
	// Values are compared ignoring case; any initial value other than true, false or final writes
	// no prompts, leaving only the return.
	if ((delay_prompt.equalsIgnoreCase("true")))
        {
	  // With no digits, the true branch plays only the 015 prompt instead of a read-back.
	  if ((digits!=null)&&(!digits.equals("")))
	  {
	    // Non-TUR languages hear the 014 prompt before the digits; TUR hears it after them,
	    // through the check below the loop.
	    if (!( lang.equals("TUR") ))
	    {
              out.write("<audio src=\"prompt=voicemail/prompts/");
              out.print( lang);
              out.write("/AvSubMsgNotification/AvSubMsgNotification");
              out.print( lang);
              out.write("014.wav\"/>");
	    }

	    // Each character is spoken separately. For 1+2, the output is a digits prompt for 1, then
	    // the 107 audio, then a digits prompt for 2.
	    for (int i=0; i<digits.length(); i++)
	    {
	      char c = digits.charAt(i);
	      if(c=='+')
              {
                out.write("<audio src=\"prompt=voicemail/prompts/");
                out.print( lang);
                out.write("/AvSubSetupMenu/AvSubSetupMenu");
                out.print( lang);
                out.write("107.wav\"/>");
	      } else {
	        
        out.write("<prompt>");
        out.write("<say-as interpret-as=\"vxml:digits\">");
        out.write("<value expr=\"'"+ digitLiteral(c) +"'\"/>");
        out.write("</say-as>");
        out.write("</prompt>");
      
              }
	    }

	    if (lang.equals("TUR"))
	    {
              out.write("<audio src=\"prompt=voicemail/prompts/");
              out.print( lang);
              out.write("/AvSubMsgNotification/AvSubMsgNotification");
              out.print( lang);
              out.write("014.wav\"/>");
	    }
	  } else {

      out.write("<audio src = \"prompt=voicemail/prompts/");
      out.print( lang);
      out.write("/AvSubMsgNotification/AvSubMsgNotification");
      out.print( lang);
      out.write("015.wav\"/>");

	  }
	}
	else if (delay_prompt.equalsIgnoreCase("false"))
        {
          // application.confirm picks the 017 prompt for false or any unrecognised value, and the
          // confirm read-back only for true.
          String confirmVal = request.getParameter("application.confirm");

	  if (confirmVal.equalsIgnoreCase("false"))
	  {

      out.write("<audio src = \"prompt=voicemail/prompts/");
      out.print( lang);
      out.write("/AvSubMsgNotification/AvSubMsgNotification");
      out.print( lang);
      out.write("017.wav\"/>");

	  } else if (confirmVal.equalsIgnoreCase("true")) {
	     // Confirm read-back: the 018 framing prompt goes before or after the digits depending on
	     // language, and then the 019 prompt follows for every language.
	     if (!( lang.equals("TUR") ))
	     {
               out.write("<audio src=\"prompt=voicemail/prompts/");
               out.print( lang);
               out.write("/AvSubMsgNotification/AvSubMsgNotification");
               out.print( lang );
               out.write("018.wav\"/>");
	     }

	     // Unlike the true branch, a null play_digits just skips the loop, and an empty string
	     // reads back nothing while the framing prompts still play.
	     for (int i=0; digits != null && i<digits.length(); i++)
	     {
	      char c = digits.charAt(i);
	      if(c=='+')
              {
        out.write("<audio src=\"prompt=voicemail/prompts/");
        out.print( lang);
        out.write("/AvSubSetupMenu/AvSubSetupMenu");
        out.print( lang);
        out.write("107.wav\"/>"); 
	      } else {
                
        out.write("<prompt>");
        out.write("<say-as interpret-as=\"vxml:digits\">");
        out.write("<value expr=\"'"+ digitLiteral(c) +"'\"/>");
        out.write("</say-as>");
        out.write("</prompt>");

               
              }
	     }

	     if (lang.equals("TUR"))
	     {
               out.write("<audio src=\"prompt=voicemail/prompts/");
               out.print( lang);
               out.write("/AvSubMsgNotification/AvSubMsgNotification");
               out.print( lang );
               out.write("018.wav\"/>");
	     }

      // Comes last whatever the language, after TUR's trailing 018.
      out.write("<audio src=\"prompt=voicemail/prompts/");
      out.print( lang);
      out.write("/AvSubMsgNotification/AvSubMsgNotification");
      out.print( lang );
      out.write("019.wav\"/>");

 	  } else {

      // Same 017 prompt as the false case, so only true (ignoring case) triggers the read-back.
      out.write("<audio src = \"prompt=voicemail/prompts/");
      out.print( lang);
      out.write("/AvSubMsgNotification/AvSubMsgNotification");
      out.print( lang);
      out.write("017.wav\"/>");
	  }
        } else if (delay_prompt.equalsIgnoreCase("final")) {

         
           // final: the 020 framing prompt goes around the digits, placed by language as in the
           // other branches, with no closing prompt.
           if (!( lang.equals("TUR") ))
           {
             
      out.write("<audio src=\"prompt=voicemail/prompts/");
      out.print( lang);
      out.write("/AvSubMsgNotification/AvSubMsgNotification");
      out.print( lang);
      out.write("020.wav\"/>"); 

           }
           for (int i=0; digits != null && i<digits.length(); i++)
           {
                char c = digits.charAt(i);
                if(c=='+')
		{
        out.write("<audio src=\"prompt=voicemail/prompts/");
        out.print( lang);
        out.write("/AvSubSetupMenu/AvSubSetupMenu");
        out.print( lang);
        out.write("107.wav\"/>");
                } else {
		  
        out.write("<prompt>");
        out.write("<say-as interpret-as=\"vxml:digits\">");
        out.write("<value expr=\"'"+ digitLiteral(c) +"'\"/>");
        out.write("</say-as>");
        out.write("</prompt>");

                 }
           }
           if (lang.equals("TUR"))
           {
             
        out.write("<audio src=\"prompt=voicemail/prompts/");
        out.print( lang);
        out.write("/AvSubMsgNotification/AvSubMsgNotification");
        out.print( lang);
        out.write("020.wav\"/>"); 

           }
        }
      
      // Closing markup: return ends this dialog and hands control back to its caller, and the
      // hangup catch sends the caller to logout.jsp#hangup.
      out.write("\n        <return/>\n      </block>\n    </form>\n    \n    <!-- \n        Catches the telephone hangup event.  It is used to logout of\n        mailbox and go to the aesop Main Menu.\n      -->\n    <catch event=\"connection.disconnect.hangup\">\n        <goto next=\"logout.jsp#hangup\"/>\n    </catch>\n\n</vxml>\n");
    } catch (Throwable t) {
      // Any throwable except SkipPageException clears the buffered output, if there is any, and
      // goes to handlePageException; SkipPageException just ends the page.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try { out.clearBuffer(); } catch (java.io.IOException e) {}
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on every exit, including the early return after sendError, so the page context always
      // goes back to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
