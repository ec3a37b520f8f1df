/*
 * Builds a VoiceXML page that calls back the sender of the voicemail message held in the HTTP
 * session. _jspService reads that message and the request's application.msgtype parameter. It
 * turns the type into a fallback goto that returns the caller to the message menu they came from.
 * It then fills the transfer_to_caller form with one of two things: an error prompt chosen by the
 * lookup's error code, or a calling prompt, the sender's introduction or spoken number, and a
 * transfer to that number. The session must already exist and hold the message under the name
 * message.
 */
package org.apache.jsp.vxmlscripts;

import com.cisco.aesop.entity.AesopEntity;
import com.cisco.aesop.voicemail.Debug;
import com.cisco.aesop.voicemail.Message;
import com.cisco.aesop.voicemail.VMOutcallException;

import java.util.ArrayList;
import java.util.List;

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

public final class LiveReply_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {


  /**
   * Shared by every request to this page; it supplies the JSP application context in _jspInit and
   * each request's page context in _jspService.
   */
  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  private static List _jspx_dependants;

  private javax.el.ExpressionFactory _el_expressionfactory;
  private org.apache.AnnotationProcessor _jsp_annotationprocessor;

  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Runs once before any request and caches the EL expression factory and the annotation processor
   * stored as a servlet-context attribute under the processor's class name.
   */
  public void _jspInit() {
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
    _jsp_annotationprocessor = (org.apache.AnnotationProcessor) getServletConfig().getServletContext().getAttribute(org.apache.AnnotationProcessor.class.getName());
  }

  public void _jspDestroy() {
  }

  /**
   * Writes the whole VoiceXML document into the page's buffered writer; request state comes only
   * from the session and the application.msgtype parameter.
   */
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
      // The arguments mean no error page, session participation on, and an 8192-byte buffer with
      // autoflush; the buffer is what lets the Throwable handler below discard partial output.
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
      out.write("\n");
 // Any Exception from here to the end of the form is printed and replaced by a goto to error.vxml.
 // This covers a non-numeric msgtype and the null dereference when the session holds no message.
 // The closing form, hangup catch and vxml elements are still written.
 try { 
      // getSession(false) never creates a session; without one there is no message to call back,
      // so the request ends with a 500 before the vxml element is opened.
      HttpSession vxmlSession= request.getSession(false);	
         if (( vxmlSession== null)) {
        response.sendError(500, "Session not created.");
        return;
     }
     // Setting to 5 mins
     vxmlSession.setMaxInactiveInterval(300);
      out.write("<vxml version=\"2.0\" xmlns=\"http://www.w3.org/2001/vxml\" application=\"root.jsp\" xml:lang=\"");
      // The document language comes from the session attribute language; an absent value prints as
      // the text null.
      out.print( vxmlSession.getValue("language")  );
      out.write("\">");
      out.write("\n");
      out.write("\t\t\t\t\t      \n");
      out.write("    <meta name = \"author\" content = \"Pat Example\"/> \n");
      out.write("    <meta name = \"copyright\" content = \"2006 Cisco System Inc.\"/>\n");
      out.write("    <meta name = \"description\" content = \"Transfers the call to phone number of a message\"/>\n");
      out.write("\n");
      // The VoiceXML variable lang builds every audio path below; for example, lang en gives
      // voicemail/prompts/en/AvAesopCustom/AvAesopCustomen219.wav for the calling prompt.
      out.write("    <var name=\"lang\" expr=\"application.promptlang\"/>\n");
      out.write("\n");
      out.write("    \n");
      out.write("    \n");
      out.write("    \n");
      out.write("    \n");
      out.write("    \n");
      out.write("\n");
      out.write("    ");

	// Message menu pages a user can be in
	final String[] MSG_MENU_PAGES =
	    { 
	      "new_message_menu.vxml",
	      "saved_message_menu.vxml",
	      "playExpiredMsgs.vxml",
	      "playBroadcastMsgs.vxml",
	      "deleted_message_menu.vxml" 
	    };

	final String language = (String)vxmlSession.getValue("promptLang");
	// Both the calling number and the sender entity are read from this message.
	final Message message = (Message)vxmlSession.getValue("message");

	String callerNumber = null;
	AesopEntity senderEntity = null;
	Integer errorCode = null;
	
	// Either lookup can throw VMOutcallException; its error code then selects an error prompt
	// instead of the transfer, and whatever was not yet read stays null.
	try
	{
	    callerNumber = message.getCallingNumber();
	    senderEntity = 
		message.getSenderAddress().getEntity();
	} 
	catch (VMOutcallException e)
	{
	    errorCode = new Integer(e.getErrorCode());
	}
	
	// Names the message menu the caller came from, numbered 1 to 5 in the order of MSG_MENU_PAGES.
	final String msgTypeString =
	    request.getParameter("application.msgtype");
	final int msgType;
	// Holds a complete VoiceXML goto element, printed verbatim wherever the dialog must return
	// after a failed or refused call.
	String fallbackPage;


	if (msgTypeString == null)
	{
	    Debug.log(this, 1, "Application message type is null.");
	    fallbackPage =
		"<goto next=\"goto_main.vxml#sub_option\"/>";
	} 
	else
	{
	    // A non-numeric value throws NumberFormatException here, which the inner catch turns into
	    // the error.vxml goto.
	    msgType = Integer.parseInt(msgTypeString);

	    // Maps the 1-based type onto the 0-based array: msgType 2 gives index 1 and the element
	    // <goto next="saved_message_menu.vxml#msg_option"/>.
	    if ((msgType >= 1) && (msgType <= 5))
	    {
		fallbackPage =
		    "<goto next=\"" +
		    MSG_MENU_PAGES[msgType - 1] +
		    "#msg_option\"/>";
	    }
	    else
	    {
		// Out-of-range types such as 0 or 6 are logged and fall back to the main menu's
		// sub_option, the same target used when the parameter is missing.
		Debug.log(this, 1,
			  "The application message type is out of range " +
			  msgTypeString);

		fallbackPage =
		    "<goto next=\"goto_main.vxml#sub_option\"/>";
	    }
	}
	

      out.write("\n");
      out.write("\n");
      out.write("    <!--\n");
      out.write("\tGets the phone number of the message caller and transfers the call.\n");
      out.write("      -->\t\n");
      out.write("    <form id=\"transfer_to_caller\">\n");
      out.write("\t\n");
      out.write("\n");
      out.write("    ");

	// Error codes 2 and 3 play the invalid-selection prompt, code 1 the unable-to-call prompt and
	// code 4 the restricted-number prompt, each followed by fallbackPage. No error, or any other
	// code, reaches the final branch.
	if ((errorCode != null) &&
	    ((errorCode.intValue() == 3) ||
	     (errorCode.intValue() == 2)))
	{

      out.write("\n");
      out.write("    \n");
      out.write("\t<block>\n");
      out.write("\t    <prompt>\n");
      out.write("\t\t<!--/*= TRACE MESSAGE voicemail vxml 5010 \"Invalid selection.  Try again.\" =*/-->\n");
      out.write("\t\t<audio expr=\"'prompt=voicemail/prompts/' + lang +\n");
      out.write("\t\t    '/AvConvUtils/AvConvUtils'+lang+'010.wav'\"/>\n");
      out.write("\t    </prompt>\n");
      out.write("\n");
      out.write("\t    ");
      out.print( fallbackPage );
      out.write("\n");
      out.write("\t</block>\n");
      out.write("\n");
      out.write("    ");
	    
	} 
	else if ((errorCode != null) &&
		 (errorCode.intValue() == 1))
	{

      out.write("\n");
      out.write("    \n");
      out.write("\t<block>\n");
      out.write("\t    <prompt>\n");
      out.write("\t\t<!--/*= TRACE MESSAGE voicemail vxml 2220 \"Unable to call sender.\" =*/-->\n");
      out.write("\t\t<audio expr=\"'prompt=voicemail/prompts/' + lang +\n");
      out.write("\t\t   '/AvAesopCustom/AvAesopCustom' + lang + '220.wav'\"/>\n");
      out.write("\t    </prompt>\n");
      out.write("\n");
      out.write("\t    ");
      out.print( fallbackPage );
      out.write("\n");
      out.write("\t</block>\n");
      out.write("    \n");
      out.write("    ");

	} 
	else if ((errorCode != null) &&
		 (errorCode.intValue() == 4))
	{

      out.write("\n");
      out.write("    \n");
      out.write("\t<block>\n");
      out.write("\t    <prompt>\n");
      out.write("\t\t<!--/*= TRACE MESSAGE voicemail vxml 2221 \"Outgoing call to this number is restricted.\" =*/-->\n");
      out.write("\t\t<audio expr=\"'prompt=voicemail/prompts/' + lang +\n");
      out.write("\t\t   '/AvAesopCustom/AvAesopCustom' + lang + '221.wav'\"/>\n");
      out.write("\t    </prompt>\n");
      out.write("\n");
      out.write("\t    ");
      out.print( fallbackPage );
      out.write("\n");
      out.write("\t</block>\n");
      out.write("    \n");
      out.write("    ");

	} 
	else
	{

      // Transfer path: a calling prompt, then who is being called, then the transfer itself.
      out.write("\n");
      out.write("\n");
      out.write("\t<block>\n");
      out.write("\t    <prompt>\n");
      out.write("\t\t<!--/*= TRACE MESSAGE voicemail vxml 2219 \"Calling\" =*/-->\n");
      out.write("\t\t<audio expr=\"'prompt=voicemail/prompts/' + lang +\n");
      out.write("\t\t   '/AvAesopCustom/AvAesopCustom' + lang + '219.wav'\"/>\n");
      out.write("\t    </prompt>\n");
      out.write("\t</block>\n");
      out.write("\n");
      out.write("    ");

	
	    // With no sender entity the number itself is spoken using the phone say-as format.
	    if (senderEntity == null)
	    {

      out.write("\n");
      out.write("    \n");
      out.write("\t<block>\n");
      out.write("\t    <prompt>\n");
      out.write("\t\t<!--\"Phone Number\"-->\n");
      out.write("\t\t<say-as interpret-as=\"vxml:phone\">\n");
      out.write("\t\t    <value expr=\"'");
      // callerNumber is embedded inside a single-quoted ECMAScript string literal in the expr
      // attribute.
      out.print( callerNumber );
      out.write("'\" />\n");
      out.write("\t\t</say-as>\n");
      out.write("\t    </prompt>\n");
      out.write("\t</block>\n");
      out.write("\n");
      out.write("    ");

	    }
	    else
	    {
		// The one-entry list is stored under callerArray, the name passed to play.jsp as arrName.
		// startIndex and endIndex are both 0, covering the list's single position, and both prompt
		// variables are passed as the string none.
		List senderList = new ArrayList();
		senderList.add(senderEntity);
		vxmlSession.setAttribute("callerArray", senderList);
	    
      out.write("\n");
      out.write("\t<var name=\"arrName\" expr=\"'callerArray'\"/>\n");
      out.write("\t<var name=\"startIndex\" expr=\"0\"/>\n");
      out.write("\t<var name=\"endIndex\" expr=\"0\"/>\n");
      out.write("\t<var name=\"playPrompt\" expr=\"'none'\"/>\n");
      out.write("\t<var name=\"endPrompt\" expr=\"'none'\"/>\n");
      out.write("\t<subdialog name=\"subscriberIntroduction\" src=\"play.jsp\" \n");
      out.write("\t    namelist=\"arrName startIndex endIndex playPrompt endPrompt\" \n");
      out.write("\t    method=\"post\"/>\n");
      out.write("    ");

	    } // senderEntity != null

      out.write("\n");
      out.write("\n");
      // bridge="false" requests a blind transfer to the caller's number. The filled handler covers
      // the busy, noanswer, invalid and dropped results, and each plays its prompt and then
      // returns through fallbackPage. The dropped case reuses the caller-not-available prompt from
      // noanswer.
      out.write("\t<transfer name=\"liveReplyTransfer\" dest=\"tel:");
      out.print( callerNumber );
      out.write("\" bridge=\"false\">\n");
      out.write("\t    <!-- If semi-attended or attended transfer, catch the result -->\n");
      out.write("\t    <filled>\n");
      out.write("\t\t<if cond=\"liveReplyTransfer == 'busy'\">\n");
      out.write("\t\t    <prompt>\n");
      out.write("\t\t\t<!--/*= TRACE MESSAGE voicemail vxml 2222 \"The phone number you are trying to reach is busy.\" =*/-->\n");
      out.write("\t\t\t<audio expr=\"'prompt=voicemail/prompts/' + lang +\n");
      out.write("\t\t\t    '/AvAesopCustom/AvAesopCustom' + lang + '222.wav'\"/>\n");
      out.write("\t\t    </prompt>\n");
      out.write("\t\t    ");
      out.print( fallbackPage );
      out.write("\n");
      out.write("\t\t<elseif cond=\"liveReplyTransfer == 'noanswer'\"/>\n");
      out.write("\t\t    <prompt>\n");
      out.write("\t\t\t<!--/*= TRACE MESSAGE voicemail vxml 2223 \"Caller not available.\" =*/-->\n");
      out.write("\t\t\t<audio expr=\"'prompt=voicemail/prompts/' + lang +\n");
      out.write("\t\t\t    '/AvAesopCustom/AvAesopCustom' + lang + '223.wav'\"/>\n");
      out.write("\t\t    </prompt>\n");
      out.write("\t\t    ");
      out.print( fallbackPage );
      out.write("\n");
      out.write("\t\t<elseif cond=\"liveReplyTransfer == 'invalid'\"/>\n");
      out.write("\t\t    <prompt>\n");
      out.write("\t\t\t<!--/*= TRACE MESSAGE voicemail vxml 2224 \"Call failed. Phone number associated with this message is invalid.\" =*/-->\n");
      out.write("\t\t\t<audio expr=\"'prompt=voicemail/prompts/' + lang +\n");
      out.write("\t\t\t    '/AvAesopCustom/AvAesopCustom' + lang + '224.wav'\"/>\n");
      out.write("\n");
      out.write("\t\t\t <!--\"Phone Number\"-->\n");
      // The invalid case also speaks the dialed number after its prompt.
      out.write("\t\t\t <say-as interpret-as=\"vxml:phone\">\n");
      out.write("\t\t\t    <value expr=\"'");
      out.print( callerNumber );
      out.write("'\" />\n");
      out.write("\t\t\t </say-as>\n");
      out.write("\t\t    </prompt>\n");
      out.write("\t\t    ");
      out.print( fallbackPage );
      out.write("\n");
      out.write("\t\t<elseif cond=\"liveReplyTransfer == 'dropped'\"/>\n");
      out.write("\t\t    <prompt>\n");
      out.write("\t\t\t<!--/*= TRACE MESSAGE voicemail vxml 2223 \"Caller not available.\" =*/-->\n");
      out.write("\t\t\t<audio expr=\"'prompt=voicemail/prompts/' + lang +\n");
      out.write("\t\t\t    '/AvAesopCustom/AvAesopCustom' + lang + '223.wav'\"/>\n");
      out.write("\t\t    </prompt>\n");
      out.write("\t\t    ");
      out.print( fallbackPage );
      out.write("\n");
      out.write("\t\t</if>\n");
      out.write("\t    </filled>\n");
      out.write("\t</transfer>\n");
      out.write("\n");
      // Sends the caller to the main menu's sub_option whatever the msgtype, without going through
      // fallbackPage.
      out.write("\t<block>\n");
      out.write("\t    <!-- Should not get here, but just in case -->\n");
      out.write("\t    <goto next=\"goto_main.vxml#sub_option\"/>\n");
      out.write("\t</block>\n");
      out.write("\n");
      out.write("    ");
 
	}
} catch (Exception e) { 
// The stack trace goes to standard error, and the goto to error.vxml is written wherever the form
// content stopped.
e.printStackTrace();
      out.write("<goto next=\"error.vxml\"/>");
 } 
      // These closing elements are written on every path that opened the vxml element, whether or
      // not an error occurred.
      out.write("\n");
      out.write("    \n");
      out.write("    </form>\n");
      out.write("\n");
      out.write("    <!--\n");
      out.write("        Catches the telephone hangup event.  It is used to logout of\n");
      out.write("        mailbox.\n");
      out.write("      -->\n");
      // A hangup anywhere in this document sends control to the hangup anchor of logout.jsp.
      out.write("    <catch event=\"connection.disconnect.hangup\">\n");
      out.write("        <goto next=\"logout.jsp#hangup\"/>\n");
      out.write("    </catch>\n");
      out.write("\n");
      out.write("</vxml>\n");
    } catch (Throwable t) {
      // SkipPageException means the page was stopped on purpose, so nothing is cleared or
      // reported.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        // Discards buffered but unsent output so error handling does not follow a half-written
        // document; any part already flushed stays sent.
        if (out != null && out.getBufferSize() != 0)
          try { out.clearBuffer(); } catch (java.io.IOException e) {}
        // handlePageException forwards to an error page if one is set, otherwise it rethrows as a
        // ServletException.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on every exit, including the early return after sendError, so the page context is
      // always released.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
