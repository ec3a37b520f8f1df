/*
 * Renders a VoiceXML form that carries out one mailbox operation, chosen by the numeric fn_type
 * request parameter, and then jumps to the dialog named by next_form. The mailbox, the current
 * message and the prompt language come from HTTP session attributes, so earlier pages must have
 * stored them. Codes below 100 act on the current message: play or repeat it, save it, or delete
 * it. Codes 100 and up read counts or erase deleted messages. Play codes emit a modal DTMF field
 * whose keys and prompts depend on the calling page. Any exception during the operation replaces
 * the final jump with a goto to error.vxml.
 */
package org.apache.jsp.vxmlscripts;

import com.cisco.aesop.voicemail.Debug;
import com.cisco.aesop.voicemail.Mailbox;
import com.cisco.aesop.voicemail.MailboxManager;
import com.cisco.aesop.voicemail.Message;
import com.cisco.aesop.voicemail.VMException;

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

/**
 * Page servlet; all per-request work happens in _jspService, and the fields hold only
 * container-wide objects set up once in _jspInit.
 */
public final class mailbox_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * Shared by every instance; used to obtain the page context for each request and to release it
   * afterwards.
   */
  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  private static java.util.List _jspx_dependants;

  private javax.el.ExpressionFactory _el_expressionfactory;
  private org.apache.AnnotationProcessor _jsp_annotationprocessor;

  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Runs once before any request is served, reading both objects from the servlet context.
   */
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
    PageContext _jspx_page_context = null;


    try {
      response.setContentType("text/html");
      // Asks for a page context with a session, an 8192-byte buffer and autoflush; the finally
      // block must release it.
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
      // getSession(false) never creates a session, and without one there is no mailbox state, so
      // the page answers HTTP 500 and stops; the finally block still releases the page context.
      javax.servlet.http.HttpSession sn = request.getSession(false);
if (sn==null) {
   response.sendError(500, "Session not created.");
   return;
}
// Base idle timeout of 300 seconds; the play branch extends it by the message length.
sn.setMaxInactiveInterval(5*60);

      out.write("<vxml version=\"2.0\" xmlns=\"http://www.w3.org/2001/vxml\" application=\"root.jsp\" xml:lang=\"");
      // Writes the session's language attribute into xml:lang; a missing attribute prints as the
      // text null.
      out.print(sn.getValue("language"));
      out.write("\">");
      out.write("\n\n");
      out.write("    <meta name = \"author\" content = \"Alex Example\"/> \n");
      out.write("    <meta name = \"copyright\" content = \"2002, 2006-2007 Example Corp.\"/>\n");
      out.write("    <meta name = \"description\" content = \"Mailbox interface between backend and scripts\"/>\n");
      out.write("\n");
      out.write("    <var name=\"prompt_play_length\" expr=\"0\"/>\n");
      out.write("\n");
      out.write("    <!--\n");
      out.write("\tPerforms the various message options like message play,\n");
      out.write("\trepeat, save, delete and play message time stamp of both\n");
      out.write("\tnew and old messages.\n");
      out.write("\tInput - function type(play, delete, save... )\n");
      out.write("\t\tmessage type(new or old or expired)\n");
      out.write("      -->\n");
      out.write("    <form id=\"mailbox_interface\">\n");
      out.write("\t\n");
      out.write("\t\n");
      out.write("\n");
      out.write("\t");

   // Defaults used when parameters are not read; a multipart request keeps functionType at 0 and
   // so reaches the default branch of the switch.
   Mailbox mailbox = null;
   String promptLang = null;
   Message message = null;
   int msgType = -1;
   String[] msgOid = null;
   int functionType = 0;
   String nextForm = null;
   String nextPage = null;
   String playOffset = null;
   int is_multi = 0; 
   boolean mandatExp_before_read = false;
   try{
      /**
       * Check if this is a multipart form data
       */
      String cType = request.getHeader("Content-type");
      // A missing or empty Content-type header leaves is_multi at 0, so the request parameters are
      // read.
      if ((cType != null) && (!cType.equals(""))) {
         if (cType.indexOf("multipart/form-data") != -1 ) {
            is_multi = 1;
         } else {
            is_multi = 0;
         }
      }
      if (is_multi == 0) {
         // A missing or non-numeric fn_type throws NumberFormatException, which the catch below
         // turns into a jump to error.vxml.
         functionType = Integer.parseInt(request.getParameter("fn_type"));
         nextForm = request.getParameter("next_form");
         // nextPage is the part of next_form before '#', for example menu.vxml#start gives
         // menu.vxml; with no '#' the substring call throws and the page goes to error.vxml.
         nextPage = nextForm.substring(0,nextForm.indexOf('#'));
         playOffset = request.getParameter("play_offset");
         // Playback starts at offset 0 unless the caller resumes from a saved position.
         if (playOffset == null){playOffset = "0";}
       Debug.log(this, 3,"The function type is: "+functionType);
       Debug.log(this, 3,"The next form to go from mailbox.jsp is "+nextForm);
       Debug.log(this, 3,"The next page to go from mailbox.jsp is "+nextPage);
      }
      mailbox = (Mailbox)sn.getValue("mailbox");
      // A missing mailbox is only logged here; any later branch that calls it throws
      // NullPointerException and ends at error.vxml.
      if(mailbox == null){
          Debug.log(this, 2,"There is no mailbox for this session");
      }
       promptLang = (String)sn.getValue("promptLang");
      // Only codes below 100 need the current message; a missing message makes getType throw,
      // which leads to error.vxml.
      if (functionType < 100) {
         message = (Message)sn.getValue("message");
         msgType = message.getType();
         if (msgType == 3) {
             mandatExp_before_read = true;
         }
      }
      switch (functionType) {
      /*Play and Repeat option*/
      case 1:
      case 2:
      case 11:
      case 12:
      case 21:
      case 22:
      case 31:
      case 32:
      case 41:
      case 42:
         // Keeps the session alive for the whole playback: a message length of 120 gives 120 + 300
         // = 420 seconds.
         sn.setMaxInactiveInterval(message.getLength() + 5*60);
         // these message types carry their audio in an attachment
         if (msgType == 3 || msgType == 5 || 
             msgType == 8 || msgType == 10) {
            message = message.getAttachment();
         }
         // getAttachment may return null; msgOid then stays null and the no-audio branch is taken.
         if (message != null) {
            msgOid = message.getValidAudioOids();
         }
         // With no audio, only has_audio is set to false and no field is emitted, so control goes
         // straight to the jump to nextForm.
         if (msgOid == null || msgOid.length <= 0) {
             /*no audio recorded*/
             out.write("<block>");
             
               out.write("<assign name=\"application.has_audio\" expr=\"'false'\"/>");
             
             
             out.write("</block>");
         } else { 

             out.write("<block>");
             
               out.write("<assign name=\"application.has_audio\" expr=\"'true'\"/>");
             
             
             out.write("</block>");
             // A modal field listens only to its own options, and the single-digit settings make
             // one key press fill it.
             out.write("<field name = \"message_option\" modal=\"true\">");
             out.write("<property name=\"termchar\" value=\"\"/>");
             out.write("<property name=\"timeout\" value=\"1ms\"/>");
             out.write("<property name=\"com.cisco.dtmf.termlength\" value=\"1\"/>");
             out.write("<property name=\"com.cisco.dtmf.backward\" value=\"7\"/>");
          // Broadcast pages get a list of ignored keys instead of a forward key.
          if (!nextPage.startsWith("playBroadcastMsgs.vxml")){
             out.write("<property name=\"com.cisco.dtmf.forward\" value=\"9\"/>");
          } else {
             out.write("<property name=\"com.cisco.dtmf.ignore\" value=\"2345690#\"/>");
          }
             out.write("<property name=\"com.cisco.position.offset\" value=\"3000\"/>");
             // The requested offset is passed on so that playback can resume where it stopped.
             out.write("<property name=\"com.cisco.play.offset\" value=\""+playOffset+"\"/>");
             // Key 1 is always offered. Broadcast pages add only 8 and *. Expired-message pages
             // offer 2 and # only when mandatory expiry is off, and never 4 to 6. All other pages
             // offer 1 to 6, #, 0, 8 and *.
             out.write("<option dtmf=\"1\" value=\"1\"/>");
         if (!nextPage.startsWith("playBroadcastMsgs.vxml")){
         if (nextPage.startsWith("playExpiredMsgs.vxml")) {
            if (!MailboxManager.mandatoryMsgExpiry()){
                 out.write("<option dtmf=\"2\" value=\"2\"/>");
            }
         } else {
             out.write("<option dtmf=\"2\" value=\"2\"/>");
         }
               out.write("<option dtmf=\"3\" value=\"3\"/>");
          if (!nextPage.startsWith("playExpiredMsgs.vxml")) {
               out.write("<option dtmf=\"4\" value=\"4\"/>");
               out.write("<option dtmf=\"5\" value=\"5\"/>");
               out.write("<option dtmf=\"6\" value=\"6\"/>");
               out.write("<option dtmf=\"#\" value=\"#\"/>");
          }
          else if (!MailboxManager.mandatoryMsgExpiry()){
               out.write("<option dtmf=\"#\" value=\"#\"/>");
          }
             out.write("<option dtmf=\"0\" value=\"0\"/>");
         }
             out.write("<option dtmf=\"8\" value=\"8\"/>");
            out.write("<option dtmf=\"\\*\" value=\"*\"/>");
             out.write("<prompt>");
          Debug.log(this, 3,"The messages to play are ");  
          // Counted once per rendered page, before the prompts are built.
          Mailbox.incrementMessagesPlayed();
            // An id of "0" plays a fixed prompt and "-1" is skipped with no separator. Any other
            // id is rewritten in the array as a Message= source. Example: {"12","-1","0"} plays
            // Message=12 with no separator, because the next id is "-1", then skips the "-1", then
            // plays the fixed prompt.
            for(int i=0;i<msgOid.length;i++) {
               Debug.log(this, 3,"The Msg OID is "+msgOid[i]);
              if (msgOid[i].equals("0")) {
                    out.write("<audio src=\"prompt=voicemail/prompts/");
                    out.print( promptLang );
                    out.write("/AvSubMsgPlay/AvSubMsgPlay");
                    out.print( promptLang );
                    out.write("090.wav\"/>");
              }
              else if(msgOid[i].equals("-1")) {
                  continue;
              } else {
                  msgOid[i] = "Message="+msgOid[i];
                    out.write("<audio  src=\"");
                    out.print( msgOid[i] );
                    out.write("\"/>");
              }
              // A separator prompt goes between items, but not before an id of "-1" and not after
              // the last item.
              if (msgOid.length > (i+1)) {
                 if (!msgOid[i+1].equals("-1")) {
                    out.write("<audio src=\"prompt=voicemail/prompts/");
                    out.print( promptLang );
                    out.write("/AvAesopCustom/AvAesopCustom");
                    out.print( promptLang );
                    out.write("019.wav\"/>");
                 }
              }
            }
            out.write("</prompt>");
            // Silence after the prompt sends the caller back to the calling page's msg_option
            // form.
            out.write("<noinput count=\"1\">");
            
               out.write("<goto next=\"");
               out.print( nextPage );
               out.write("#msg_option\"/>");
            
            out.write("</noinput>");
            // An unrecognised key plays a prompt and then asks again within the same field.
            out.write("<nomatch>");
               out.write("<log expr=\"message_option\" label=\"49\"></log>");
               out.write("<audio src=\"prompt=voicemail/prompts/");
               out.print( promptLang );
               out.write("/AvConvUtils/AvConvUtils");
               out.print( promptLang );
               out.write("010.wav\"/>");
               out.write("<reprompt/>");
            out.write("</nomatch>");
            // Every chosen key first resets msg_delivery and play_offset, then dispatches to a
            // form on the calling page.
            out.write("<filled>");
               out.write("<log expr=\"message_option\" label=\"49\"></log>");
            out.write("<assign name=\"application.msg_delivery\" expr=\"'none'\"/>");
            out.write("<assign name=\"application.play_offset\" expr=\"0\"/>");
            out.write("<if cond=\"message_option==1\">");
               out.write("<goto next=\"");
               out.print( nextPage );
               out.write("#repeat_message\"/>");
            out.write("<elseif cond=\"message_option==2\"/>");
               out.write("<goto next=\"");
               out.print( nextPage );
               out.write("#save_message\"/>");
            out.write("<elseif cond=\"message_option==3\"/>");
               out.write("<goto next=\"");
               out.print( nextPage );
               out.write("#delete_message\"/>");
            out.write("<elseif cond=\"message_option==4\"/>");
            // On non-delivery pages, a broadcast message refuses key 4: a prompt plays and the
            // field is cleared so it is collected again, instead of going to resend_message.
            if (nextPage.startsWith("nonDeliveryNotification.vxml")) {   
               out.write("<if cond=\"application.msg_broadcast == 'true'\">");
                  out.write("<audio src=\"prompt=voicemail/prompts/");
                  out.print( promptLang );
                  out.write("/AvConvUtils/AvConvUtils");
                  out.print( promptLang );
                  out.write("010.wav\"/>");
                  out.write("<clear namelist=\"message_option\"/>");
               out.write("<else/>");
                  out.write("<goto next=\"");
                  out.print( nextPage );
                  out.write("#resend_message\"/>");
               out.write("</if>");
            } else {
                  out.write("<goto next=\"");
                  out.print( nextPage );
                  out.write("#reply_switch\"/>");
            }
               out.write("<elseif cond=\"message_option==5\"/>");
             // Key 5 follows the same broadcast rule on non-delivery pages; every other page goes
             // straight to forward_message.
             if (nextPage.startsWith("nonDeliveryNotification.vxml")) {   
                  out.write("<if cond=\"application.msg_broadcast == 'true'\">");
                     out.write("<audio src=\"prompt=voicemail/prompts/");
                     out.print( promptLang );
                     out.write("/AvConvUtils/AvConvUtils");
                     out.print( promptLang );
                     out.write("010.wav\"/>");
                     out.write("<clear namelist=\"message_option\"/>");
                  out.write("<else/>");
                     out.write("<goto next=\"");
                     out.print( nextPage );
                     out.write("#forward_message\"/>");
                  out.write("</if>");
             } else {
                  out.write("<goto next=\"");
                  out.print( nextPage );
                  out.write("#forward_message\"/>");
            }
               out.write("<elseif cond=\"message_option==6\"/>");
               out.write("<goto next=\"");
               out.print( nextPage );
               out.write("#save_message_as_new\"/>");
               out.write("<elseif cond=\"message_option==8\"/>");
               out.write("<goto next=\"");
               out.print( nextPage );
               out.write("#msg_paused\"/>");
            out.write("<elseif cond=\"message_option==0\"/>");
// Key 0 plays a set of prompts that depends on the calling page and on the expiry and live-reply
// settings, then clears the field so another key can be chosen.
if (nextPage.startsWith("playExpiredMsgs.vxml")) {
            if (!MailboxManager.mandatoryMsgExpiry()){
               out.write("<audio src=\"prompt=voicemail/prompts/");
               out.print( promptLang );
               out.write("/AvAesopCustom/AvAesopCustom");
               out.print( promptLang );
               out.write("024.wav\"/>");
            } else {
               out.write("<audio src=\"prompt=voicemail/prompts/");
               out.print( promptLang );
               out.write("/AvAesopCustom/AvAesopCustom");
               out.print( promptLang );
               out.write("167.wav\"/>");
            }
} else {
if (nextPage.startsWith("nonDeliveryNotification.vxml")) {
               out.write("<audio src=\"prompt=voicemail/prompts/");
               out.print( promptLang );
               out.write("/AvAesopCustom/AvAesopCustom");
               out.print( promptLang );
               out.write("084.wav\"/>");
} else {
               out.write("<audio src=\"prompt=voicemail/prompts/");
               out.print( promptLang );
               out.write("/AvAesopCustom/AvAesopCustom");
               out.print( promptLang );
               out.write("236.wav\"/>");
               out.write("<audio src=\"prompt=voicemail/prompts/");
               out.print( promptLang );
               out.write("/AvAesopCustom/AvAesopCustom");
               out.print( promptLang );
               out.write("237.wav\"/>");
               out.write("<audio src=\"prompt=voicemail/prompts/");
               out.print( promptLang );
               out.write("/AvAesopCustom/AvAesopCustom");
               out.print( promptLang );
               out.write("229.wav\"/>");
              if (MailboxManager.liveReplyEnabled()) {
                  out.write("<audio src=\"prompt=voicemail/prompts/");
                  out.print( promptLang );
                  out.write("/AvSubMsgPlay/AvSubMsgPlay");
                  out.print( promptLang );
                  out.write("205.wav\"/>");
              }
               out.write("<audio src=\"prompt=voicemail/prompts/");
               out.print( promptLang );
               out.write("/AvAesopCustom/AvAesopCustom");
               out.print( promptLang );
               out.write("230.wav\"/>");
               out.write("<audio src=\"prompt=voicemail/prompts/");
               out.print( promptLang );
               out.write("/AvAesopCustom/AvAesopCustom");
               out.print( promptLang );
               out.write("231.wav\"/>");
               out.write("<audio src=\"prompt=voicemail/prompts/");
               out.print( promptLang );
               out.write("/AvAesopCustom/AvAesopCustom");
               out.print( promptLang );
               out.write("239.wav\"/>");
               out.write("<audio src=\"prompt=voicemail/prompts/");
               out.print( promptLang );
               out.write("/AvAesopCustom/AvAesopCustom");
               out.print( promptLang );
               out.write("232.wav\"/>");
}
}
               out.write("<audio src=\"prompt=voicemail/prompts/");
               out.print( promptLang );
               out.write("/AvSubUtils/AvSubUtils");
               out.print( promptLang );
               out.write("055.wav\"/>");
               out.write("<audio src=\"prompt=voicemail/prompts/");
               out.print( promptLang );
               out.write("/AvSubUtils/AvSubUtils");
               out.print( promptLang );
               out.write("055.wav\"/>");
               // Clearing message_option makes the interpreter revisit the field, so the menu
               // starts over after the prompts.
               out.write("<clear namelist=\"message_option\"/>");
            out.write("<elseif cond=\"message_option=='#'\"/>");
            
               out.write("<goto next=\"");
               out.print( nextPage );
               out.write("#msg_option\"/>");
            
            // The * key leaves playback: expired and broadcast pages log out, the saved and
            // deleted menus return to their own sub_option, and every other page goes to the main
            // sub_option.
            out.write("<elseif cond=\"message_option=='*'\"/>");
         if (nextPage.startsWith("playExpiredMsgs.vxml") || nextPage.startsWith("playBroadcastMsgs.vxml")) {
               out.write("<goto next=\"main.vxml#logout\"/>");
         } else if (nextPage.startsWith("saved_message_menu.vxml")) {
               out.write("<audio src=\"prompt=voicemail/prompts/");
               out.print( promptLang );
               out.write("/AvSubMsgPlay/AvSubMsgPlay");
               out.print( promptLang );
               out.write("157.wav\"/>");
               out.write("<goto next=\"saved_message_menu.vxml#sub_option\"/>");
         } else if (nextPage.startsWith("deleted_message_menu.vxml")) {
               out.write("<audio src=\"prompt=voicemail/prompts/");
               out.print( promptLang );
               out.write("/AvSubMsgPlay/AvSubMsgPlay");
               out.print( promptLang );
               out.write("157.wav\"/>");
               out.write("<goto next=\"deleted_message_menu.vxml#sub_option\"/>");
         } else { 
               out.write("<audio src=\"prompt=voicemail/prompts/");
               out.print( promptLang );
               out.write("/AvSubMsgPlay/AvSubMsgPlay");
               out.print( promptLang );
               out.write("157.wav\"/>");
               out.write("<goto next=\"goto_main.vxml#sub_option\"/>");
         } 
               // Closes the if/elseif chain opened inside filled.
               out.write("</if>");
            out.write("</filled>");
         out.write("</field>");

          }
         break;


      /*Save options*/
      case 3:
      case 13:
      case 33: 
      case 43:
         // Case 13 saves without raising numsavedmsg. A VMException reporting no space redirects
         // nextForm to cannot_save_message on the same page. Any other VMException is rethrown and
         // ends at error.vxml.
         try {
            mailbox.saveMessage(message);
            if (functionType != 13) {
                out.write("<block>");
                out.write("<assign name=\"application.numsavedmsg\" expr=\"application.numsavedmsg+1\"/>");
                out.write("</block>");
            }
         } catch ( VMException e) {
            if (e.getMessage().indexOf("No space to save message") != -1) {
               nextForm = nextPage+"#cannot_save_message";
            } else {
               throw e;
            }
         }
         break;
 
      // Save as new and save expired change no counter in the dialog.
      case 16:
         mailbox.saveMessageAsNew(message);
         break;

      case 23:
         mailbox.saveExpiredMessage(message);
         break;
            
      /*Delete options; the first group also counts the deleted message*/
      case 4:
      case 14:
      case 24:
    	   out.write("<block>");
    		
    	    out.write("<assign name=\"application.numdeletedmsg\" expr=\"application.numdeletedmsg+1\"/>");
    		
    		out.write("</block>"); 
      case 34:
      case 44:
         // Cases 4, 14 and 24 arrive here after emitting their counter block.
         mailbox.deleteMessage(message);
         break;


      // Codes 100 and 101 copy the backend's saved or deleted count into the application variable
      // instead of adjusting it.
      case 100:
            out.write("<block>");
            
              out.write("<assign name=\"application.numsavedmsg\" expr=\""+mailbox.getMessageCounts().getSaved()+"\"/>");
            
            out.write("</block>");

         break;

      case 101:
            out.write("<block>");
            
              out.write("<assign name=\"application.numdeletedmsg\" expr=\""+mailbox.getMessageCounts().getDeleted()+"\"/>");
            
            out.write("</block>");
         break;

      // Erases the deleted messages; the counters in the dialog are left unchanged.
      case 102:
         mailbox.eraseDeletedMessages();
         break;

      // Unknown codes do nothing but emit the final jump.
      default:
         break;
      }/*switch*/      
      // The success path opens a block holding the jump to nextForm; the closing tag comes from
      // the text written after the catch, which both paths share.
      out.write("<block>");
      
        out.write("<goto next=\"");
        out.print( nextForm );
        out.write("\"/>");
      
   }//try
   catch (Exception e) {
      // Output already written stays in the buffer, and the error jump is appended after it.
      e.printStackTrace();
      out.write("<block>");
      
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
      // A hangup anywhere in this document routes to the logout page.
      out.write("    <catch event=\"connection.disconnect.hangup\">\n");
      out.write("        <goto next=\"logout.jsp#hangup\"/>\n");
      out.write("    </catch>\n");
      out.write("</vxml>\n");
    } catch (Throwable t) {
      // SkipPageException ends the page quietly; any other throwable clears the buffered output
      // and goes to the container's error handling.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try { out.clearBuffer(); } catch (java.io.IOException e) {}
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on every path, including the early return after sendError.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
