/*
 * Builds a VoiceXML form that acts on a message a caller has recorded, with the fn_type request
 * parameter choosing the action. "save" copies the recording reference and its size from the
 * request into the session. "play" reads them back and plays the reference. "send" and
 * "live_record" take them from the request, or from the session when the request has none, and
 * deliver them through the session's mailbox to the session's vmuser. The next_doc parameter then
 * picks the closing step: exit, operator transfer, more_messages.vxml, or a goto to the named
 * document.
 */
package org.apache.jsp.vxmlscripts;

import com.cisco.aesop.voicemail.VMNotification;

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

public final class callerMsg_jsp extends HttpJspBase
    implements JspSourceDependent {

    /**
     * Shared by all requests; it hands out a page context at the start of each request and takes
     * it back in the finally block.
     */
    private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

    private static java.util.List _jspx_dependants;

    private org.apache.AnnotationProcessor _jsp_annotationprocessor;

    public Object getDependants() {
        return _jspx_dependants;
    }

    /**
     * Runs once when the servlet starts and caches the expression factory and annotation processor
     * from the servlet context.
     */
    public void _jspInit() {
        _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
        _jsp_annotationprocessor = (org.apache.AnnotationProcessor) getServletConfig().getServletContext().getAttribute(org.apache.AnnotationProcessor.class.getName());
    }

    public void _jspDestroy() {
    }

    // escapes markup characters for use inside an XML attribute
    private static java.lang.String escapeXml(java.lang.String value) {
        // The ampersand is replaced first so the entities added by later replacements are not
        // escaped again; for example "a<b&c" becomes "a&lt;b&amp;c".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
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
      // The page context uses an 8192-byte buffer with autoflush on and a session. Because output
      // is buffered, the catch block below can still discard a half-written page.
      pageContext = _jspxFactory.getPageContext(this, request, response, null, true, 8192, true);
      _jspx_page_context = pageContext;
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      // The application attribute names callerRoot.jsp as the root document, so the variables it
      // declares are visible to this form.
      out.write("<?xml version = \"1.0\"?>\n" +
                "<!DOCTYPE vxml SYSTEM \"voicexml.dtd\">\n" +
                "<vxml version = \"2.0\" xmlns=\"http://www.w3.org/2001/vxml\" application=\"callerRoot.jsp\">\n" +
                "    <meta name = \"copyright\" content = \"2002-2006 Cisco System Inc.\"/>\n" +
                "\n" +
                "<!-- \n" +
                "    This document is used to save/play/send the message that is\n" +
                "    recorded as a caller.\n" +
                "    API is called to save the message in the backend.\n" +
                "  -->\n" +
                "<form id=\"caller_message\">\n" +
                "\n" +
                "\n" +
                "\n\n\n\n\n\n\n\n\n\n"
                );

       java.lang.String     promptLang = null;
       int                  msgOid = 0;
       int                  msgSize = 0;
       com.cisco.aesop.voicemail.Mailbox   mailbox;     
       boolean              urgent = false;

      // next document to go to after sendMessage
      java.lang.String     nextDoc = null;

      // Looks up the session again without creating one. If there is none, the caller gets a 500
      // error and nothing more is written.
      session = request.getSession(false);
      if(session == null) {
         response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Session not created.");
         return;
      }
      // Ends the session after 300 seconds (five minutes) of inactivity.
      session.setMaxInactiveInterval(300);

      promptLang = (java.lang.String)session.getValue("promptLang");
      // A missing mailbox is only logged; processing continues with a null mailbox.
      mailbox = (com.cisco.aesop.voicemail.Mailbox)session.getValue("mailbox");
      if(mailbox == null) {
          com.cisco.aesop.voicemail.Debug.log(this, 3, "saveMessage.jsp: Session does not have a mailbox.");
      }
      urgent = false;

      java.lang.String fnType = request.getParameter("fn_type");
      nextDoc = request.getParameter("next_doc");

      // Any fn_type other than the four handled here skips straight to the next_doc step.
      if(fnType.equals("save")){
          java.lang.String audioBufStr;
          java.lang.String audioSizeStr;

          audioBufStr = request.getParameter("callermsg");
          // In VoiceXML, a recording's size is posted as the shadow variable "name$.size", so this
          // reads the size of the "callermsg" recording.
          audioSizeStr = request.getParameter("callermsg$.size");

          // Only values present in the request overwrite the session. An earlier saved recording
          // is kept if a later save lacks a parameter.
          if(audioBufStr != null) {
              session.putValue("callerMsg", audioBufStr);
          }
          if(audioSizeStr != null){
              session.putValue("callerMsgSize", audioSizeStr);
          }
      } else if(fnType.equals("play")) {
          java.lang.String audioBufStr;
          java.lang.String audioSizeStr;
          java.lang.String xmlsrc;

          // The stored strings are parsed to int in the same way as in the send path. The audio
          // source uses the stored text itself, so callerMsg "42" yields src "Message=42".
          audioBufStr = (java.lang.String)session.getValue("callerMsg");
          audioSizeStr = (java.lang.String)session.getValue("callerMsgSize");
          if(audioBufStr != null){
              msgOid = java.lang.Integer.parseInt(audioBufStr);
          }
          if(audioSizeStr != null){
              msgSize = java.lang.Integer.parseInt(audioSizeStr);
          }

          out.write("<block>");
          xmlsrc = "Message=" + audioBufStr;
          out.write("<audio src=\"" + xmlsrc + "\"/>");
          out.write("</block>");
      } else if(fnType.equals("send") || fnType.equals("live_record")) {
          int          msg_type;

          java.lang.String audioBufStr;
          java.lang.String audioSizeStr;

          // The request takes priority. Only when it has no callermsg are both reference and size
          // read from the session, which replaces any size the request did carry.
          audioBufStr = request.getParameter("callermsg");
          audioSizeStr = request.getParameter("callermsg$.size");

          if(audioBufStr == null) {
              audioBufStr = (java.lang.String)session.getValue("callerMsg");
              audioSizeStr = (java.lang.String)session.getValue("callerMsgSize");
          }
          if(audioBufStr != null){
              msgOid = java.lang.Integer.parseInt(audioBufStr);
          }
          if(audioSizeStr != null){
              msgSize = java.lang.Integer.parseInt(audioSizeStr);
          }

          // Urgent is set only when the parameter is exactly "true"; any other text leaves it
          // false.
          if((request.getParameter("urgent")).equals("true")){
              urgent = true;
          }
          java.lang.String callingNumber, callerName;
          callingNumber = (java.lang.String) session.getValue("callingNumber");
          callerName = (java.lang.String) session.getValue("callerName");
          com.cisco.aesop.voicemail.Debug.log(this, 3, "callerMsg.jsp: callingNumber=" + callingNumber + ", callerName=" + callerName);
          // The message type passed to sendMessage is 9 for live_record and 1 for send.
          if(fnType.equals("live_record")) {
              msg_type = 9;
          } else {
              msg_type = 1;
          }
          // Non-digits are stripped only when Utils.validE164Number accepts the number; otherwise
          // the calling number is passed unchanged.
          if(com.cisco.aesop.voicemail.Utils.validE164Number(callingNumber)) {
              // trim non-digits
              callingNumber = com.cisco.aesop.voicemail.Utils.trimNonDigits(callingNumber);
          }

          // address the message to the mailbox user kept in the session
          VMNotification notification = null;
          com.cisco.aesop.voicemail.VMAddress addressEntry;
          com.cisco.aesop.voicemail.VMAddress[] addrArray;

          // A one-element recipient list: the message goes only to the VMUser held in the session
          // under "vmuser".
          addrArray = new com.cisco.aesop.voicemail.VMAddress[1];

          addressEntry = new com.cisco.aesop.voicemail.VMAddress((com.cisco.aesop.voicemail.VMUser) session.getValue("vmuser"));
          addrArray[0] = addressEntry;

          // send the message
          notification = mailbox.sendMessage(msgOid, msgSize, msg_type,
                                             urgent, false, callingNumber,
                                             callerName, addrArray);

          if(fnType.equals("send")) {
              if(notification != null) {
                  // On failure, the notification is kept in the session under "notification" and
                  // failureNotification.jsp runs as a subdialog. On success, prompt 008 plays from
                  // the AvPHGreet set, with promptLang in both the folder and the file name; for
                  // example, "xx" gives ".../xx/AvPHGreet/AvPHGreetxx008.wav".
                  session.putValue("notification", notification);
                  out.write("<subdialog name=\"sendfailure\" src=\"failureNotification.jsp\"/>");
              } else {
                  out.write("<block>");
                  out.write("<audio src=\"prompt=voicemail/prompts/" + promptLang + "/AvPHGreet/AvPHGreet" +
                    promptLang + "008.wav\"/>");
                  out.write("</block>");
              }
          } else {
              // with live-record, no confirmation prompt; only log the result
              if(notification != null) {
                  // Live-record plays nothing; the result only goes to the log, at level 1 on
                  // failure and level 3 on success.
                  com.cisco.aesop.voicemail.Debug.log(this, 1, "saveMessage.jsp: Unable to deliver live-record message");
              } else {
                  com.cisco.aesop.voicemail.Debug.log(this, 3, "saveMessage.jsp: live-record message delivered");
              }
          }
      }

      // redirect to the next vxml document
      if(nextDoc.equals("goodbye")) {
          // invalidate the session as the telephone connection disconnects
          session.invalidate();
          // The session is invalidated first, but promptLang was read into a local earlier, so the
          // goodbye prompt can still be built.
          out.write("<block>");
          out.write("<audio src=\"prompt=voicemail/prompts/" + promptLang + "/AvSubExDown/AvOcwed" +
            promptLang + "007.wav\"/>");
          out.write("<exit/>");
          out.write("</block>");
      } else if(nextDoc.equals("disconnect")) {
          // invalidate the session and disconnect
          session.invalidate();
          out.write("<block>");
          out.write("<exit/>");
          out.write("</block>");
      } else if(nextDoc.equals("operator")) {
          // transfer to the operator
          out.write("<block>");
          // Sets global_txfer to 'true' and posts it to xferToOperator.jsp.
          out.write("<var name=\"global_txfer\" expr=\"'true'\"/>");
          out.write("<submit next=\"xferToOperator.jsp\" namelist=\"global_txfer\" method=\"post\"/>");
          out.write("</block>");
      } else if(nextDoc.equals("more_messages")) {
          // more_messages vxml doc
          out.write("<block>");
          out.write("<goto next=\"more_messages.vxml\"/>");
          out.write("</block>");
      } else {
          // specifies the vxml doc to take action next
          out.write("<block>");
          // Any other next_doc is used as the target URL, escaped because it sits inside a
          // double-quoted attribute.
          out.write("<goto next=\"" + escapeXml(nextDoc) + "\"/>");
          out.write("</block>");
      }

            // Closes the form and the vxml element for every path that gets here; the early return
            // for a missing session skips this.
            out.write("\n" +
                "</form>\n" +
                "</vxml>\n"
                 );

        } catch( Throwable t ) {
            // A SkipPageException ends the page silently. Any other throwable first clears the
            // buffered output and then goes to the page context's error handling. The finally
            // block releases the page context on every path, including the early return.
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
