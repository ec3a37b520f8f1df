/*
 * Stores a message that a caller or subscriber has just recorded by sending, replying to,
 * forwarding or resending it through the session's Mailbox. It returns a VoiceXML document that
 * first resets the send-menu application variables. fn_type picks the action: 2 send, 3 reply, 4
 * forward, 5 resend from a non-delivery notice. The recording's id and length come from session
 * values, and the recipients come from the session list "recepientArray". A non-null
 * VMNotification from a send is stored in the session and routes the caller to the sendfailure
 * subdialog. Otherwise a confirmation plays and next_doc chooses the follow-on menu from fn_type
 * and msgtype, with fn_type 6 handled only there.
 */
package org.apache.jsp.vxmlscripts;

import com.cisco.aesop.entity.AesopEntity;
import com.cisco.aesop.voicemail.Debug;
import com.cisco.aesop.voicemail.Mailbox;
import com.cisco.aesop.voicemail.Message;
import com.cisco.aesop.voicemail.MsgInfo;
import com.cisco.aesop.voicemail.VMAddress;
import com.cisco.aesop.voicemail.VMNotification;

import java.util.ArrayList;
import java.util.Calendar;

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

public final class saveMessage_jsp
    extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * One shared factory hands out the page context for each request and takes it back in the outer
   * finally.
   */
  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  /**
   * getDependants returns this; nothing here assigns it, so it stays null.
   */
  private static java.util.List _jspx_dependants;

  private ExpressionFactory _el_expressionfactory;

  private org.apache.AnnotationProcessor _jsp_annotationprocessor;

  public Object getDependants() {
    return _jspx_dependants;
  }

  public void _jspInit() {
    // Caches the expression factory and annotation processor from the servlet context; _jspService
    // reads neither of them.
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
    _jsp_annotationprocessor = (org.apache.AnnotationProcessor) getServletConfig().getServletContext().getAttribute(org.apache.AnnotationProcessor.class.getName());
  }

  public void _jspDestroy() {
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;
    PageContext _jspx_page_context = null;


    try {
      response.setContentType("text/html");
      // Joins the session and buffers 8192 characters with autoflush on, so the outer catch can
      // clear unflushed output before handling an exception.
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
      // application="root.jsp" makes the application.* variables shared with the root document,
      // which is why the assigns below reset them before send_main_menu uses them again.
      out.write("<vxml version = \"2.0\" xmlns=\"http://www.w3.org/2001/vxml\" application=\"root.jsp\">\n");
      out.write("<meta name = \"author\" content = \"Jane Roe\"/> \n");
      out.write("<meta name = \"copyright\" content = \"2002 Acme Corp.\"/>\n");
      out.write("<meta name = \"description\" content = \"Saves Messages in backend\"/>\n");
      out.write("\n");
      out.write("<!-- \n");
      out.write("    This document is used to save the message that is\n");
      out.write("    recorded as a caller or the message that is recorded as\n");
      out.write("    a subscriber to send, reply or forward the message.  The\n");
      out.write("    API is called to save the message in the backend.\n");
      out.write("  -->\n");
      out.write("<form id=\"save_message\">\n");
      out.write("<block>\n");
      out.write("\n");
      out.write("<!-- Initialize all the variables used in send_main_menu.vxml-->\n");
      out.write("<assign name=\"application.recepient_cnt\" expr=\"0\"/>\n");
      out.write("<assign name=\"application.msg_recorded\" expr=\"'false'\"/>\n");
      out.write("<assign name=\"application.calling_ext_num\" expr=\"0\"/>\n");
      out.write("<assign name=\"application.urgent_msg\" expr=\"'false'\"/>\n");
      out.write("<assign name=\"application.private_msg\" expr=\"'false'\"/>\n");
      out.write("<assign name=\"application.future_delivery\" expr=\"'false'\"/>\n");
      out.write("<assign name=\"application.msg_editing\" expr=\"'false'\"/>\n");
      out.write("<assign name=\"application.curmsgnum\" expr=\"0\"/>\n");
      out.write("<assign name=\"application.name_match\" expr=\"'true'\"/>\n");
      out.write("<assign name=\"application.name_append\" expr=\"'false'\"/>\n");
      out.write("<assign name=\"application.global_dir_search\" expr=\"'false'\"/>\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
  
    // getSession(false) returns only an existing session; the mailbox, the recording id and
    // length, the recipients and the original message must already be stored there.
    HttpSession mysession = request.getSession(false); 
      if(mysession==null)
        response.sendError(response.SC_INTERNAL_SERVER_ERROR, "Session not created.");

        // The session expires after 300 seconds of inactivity, and each call renews that limit.
        mysession.setMaxInactiveInterval(300);


    /*
     *      VARIABLE
     */

    int recipient_cnt = 0;
    String msg_recorded = null;
    String number = null;
    String own_ext_num = null;
    boolean urgent_msg = false;
    boolean private_msg = false;
    boolean future_delivery = false;
    int orig_fn = 0;
    int fn_type = 0;
    int msgtype = 0;
    Message rMsg = null;
    Message orgMsg = null;
    VMNotification notification = null;
    ArrayList nonLocalRecep = null;
    long delivery = 0;

    Calendar set_time = null;


    
    try  {
        // A missing mailbox is only logged and processing continues; the send calls below then
        // depend on it.
        Mailbox mailbox = (Mailbox)mysession.getValue("mailbox");
        if (mailbox == null) {
            Debug.log(this, 2, "Session does not have a mailbox.");
        }
        int msgID = -1;
        int msgLen = 0;

        // A Content-type containing multipart/form-data throws, and the catch below writes a goto
        // to error.vxml. A missing or empty header counts as not multipart.
        String contentType = request.getHeader("Content-type");
        boolean multipart = false;
        
        // Multipart requests are rejected
        if (contentType != null && !(contentType.equals(""))) {
            if (contentType.indexOf("multipart/form-data") != -1) {
                multipart = true;
            }
            else {
                multipart = false;
            }
        }
        if (multipart) {
            throw new Exception ("Invalid request type");
        }
        

        String temp = request.getParameter("fn_type");
        if (temp != null) {
            fn_type = Integer.parseInt(temp);
        }

        // The script's message number starts at 1 and is turned into a zero-based index, so 3
        // becomes 2; it stays 0 when absent.
        temp = request.getParameter("application.curmsgnum");
        int curmsgnum = 0;
        if (temp != null) {
            curmsgnum = Integer.parseInt(temp);
            curmsgnum = curmsgnum - 1;
        }

        temp = request.getParameter("application.msgtype");
        if (temp != null) {
            msgtype = Integer.parseInt(temp);
        }
        // Each flag is true only for the exact string "true"; any other value, or no parameter,
        // leaves it false.
        temp = request.getParameter("application.urgent_msg");
        if (temp != null) {
            urgent_msg = temp.equals("true");
        }
        temp = request.getParameter("application.private_msg");
        if (temp != null) {
            private_msg = temp.equals("true");
        }
        temp = request.getParameter("application.future_delivery");
        if (temp != null) {
            future_delivery = temp.equals("true");
        }

        // msgID stays -1 and msgLen 0 when these session strings are absent; a non-numeric value
        // throws into the catch below.
        temp = (String)mysession.getValue("recordedMessage");
        if (temp != null) {
            msgID = Integer.parseInt(temp);
        }
        temp = (String)mysession.getValue("rcdMsgLen");
        if (temp != null) {
            msgLen = Integer.parseInt(temp);
        }
        // Reset this attribute on the session
        mysession.removeValue("recordedMessage");
        mysession.removeValue("rcdMsgLen");

                        String lang=(String)mysession.getValue("promptLang");
        
        // delivery stays 0 unless future delivery is set and a Calendar is stored as
        // current_set_time; it then holds that time in epoch milliseconds.
        if (future_delivery) {
            set_time = (Calendar)mysession.getValue("current_set_time");
            if (set_time != null)
            {
                delivery = (set_time.getTime()).getTime();
            }
        }

        switch (fn_type)
        {
        case 2:
            //
            // Send new Message
            //
            ArrayList recepient_list = (ArrayList)mysession.getAttribute("recepientArray");
            Debug.log(this, 3, "The send msg recepients are: ");

            // The loop only logs each recipient's phone number or primary extension. Entries of
            // other types are not logged but are still passed to sendMessage.
            for(int j=0;j<recepient_list.size();j++)
            {
                Object obj = recepient_list.get(j);

                if(obj instanceof VMAddress)
                {
                    Debug.log(this, 3, ((VMAddress)obj).getPhoneno());
                }
                else if(obj instanceof AesopEntity)
                {
                    Debug.log(this, 3, ((AesopEntity)obj).getPrimaryExtension());
                }
            }
            // The recipient list goes in as an Object array, along with the urgent, private and
            // delivery-time settings.
            notification = mailbox.sendMessage(msgID, msgLen,
                                                               recepient_list.toArray(new Object[recepient_list.size()]),
                                                               urgent_msg, private_msg, delivery);
            // The recipient list is removed after every send, whether it succeeded or failed.
            mysession.removeAttribute("recepientArray");
            if (notification != null)
            {
                // The notification is kept in the session under "notification", and nextitem runs
                // the sendfailure subdialog declared after this block.
                mysession.putValue("notification", notification);

                out.write("<goto nextitem=\"sendfailure\"/>");
            }
            else
            {
                out.write("<audio src=\"prompt=voicemail/prompts/"+lang+"/AvSubSendMsg/AvSubSendMsg"+lang+"017.wav\"/>");
                out.write("<goto nextitem=\"next_doc\"/>");
            }
            break;
        case 3:
            //
            // Reply
            //
            ArrayList rcpt_list = (ArrayList)mysession.getValue("recepientArray");
            Debug.log(this, 3, "The reply msg recepients are: ");
            for(int j=0;j<rcpt_list.size();j++)
            {
                Object obj = rcpt_list.get(j);

                if(obj instanceof VMAddress)
                {
                    Debug.log(this, 3, ((VMAddress)obj).getPhoneno());
                }
                else if(obj instanceof AesopEntity)
                {
                    Debug.log(this, 3, ((AesopEntity)obj).getPrimaryExtension());
                }
            }
            
            notification = mailbox.sendMessage(msgID, msgLen,rcpt_list.toArray(new Object[rcpt_list.size()]), urgent_msg, private_msg, delivery);
            mysession.removeAttribute("recepientArray");
            if (notification != null)
            {
                mysession.putValue("notification", notification);
                out.write("<goto nextitem=\"sendfailure\"/>");
            }
            else
            {
                // On a successful reply, the original message (session "message") is marked
                // answered by saving a MsgInfo that carries its UID.
                orgMsg=(Message)mysession.getValue("message");
                
                MsgInfo minfo = new MsgInfo(orgMsg.getMsgUID());
                minfo.setAnswered(true);
                mailbox.saveMessage(minfo);
                out.write("<audio src=\"prompt=voicemail/prompts/"+lang+"/AvSubMsgPlay/AvSubMsgPlay"+lang+"019.wav\"/>");
                out.write("<goto nextitem=\"next_doc\"/>");
            }
        break;
    case 4:
            //
            // Forward
            //
            ArrayList recepients = (ArrayList)mysession.getValue("recepientArray");
            Debug.log(this, 3, "The forward msg recepients are: ");
            for(int j=0;j<recepients.size();j++)
            {
                Object obj = recepients.get(j);

                if(obj instanceof VMAddress)
                {
                    Debug.log(this, 3, ((VMAddress)obj).getPhoneno());
                }
                else if(obj instanceof AesopEntity)
                {
                    Debug.log(this, 3, ((AesopEntity)obj).getPrimaryExtension());
                }
            }
            orgMsg = (Message)mysession.getValue("message");
            // The forward passes the original message from the session along with the new
            // recording; on success that original is also marked answered.
            notification = mailbox.sendMessage(msgID, msgLen,orgMsg,recepients.toArray(new Object[recepients.size()]), urgent_msg, private_msg, delivery);
            mysession.removeAttribute("recepientArray");
            if (notification != null)
            {
                mysession.putValue("notification", notification);
                out.write("<goto nextitem=\"sendfailure\"/>");

            }
            else
            {
                MsgInfo minfo = new MsgInfo(orgMsg.getMsgUID());
                minfo.setAnswered(true);
                mailbox.saveMessage(minfo);
                out.write("<audio src=\"prompt=voicemail/prompts/"+lang+"/AvSubMsgPlay/AvSubMsgPlay"+lang+"087.wav\"/>");
                out.write("<goto nextitem=\"next_doc\"/>");
            }
        break;
        case 5:
            //
            // ReSend a user selected from nondelivered notification folder
            //
            VMAddress send_to_addr = null;
            String resendExtNum = null;
            // A one-element array lets the resend target only the original sender when no
            // recipients were chosen.
            VMAddress[] tempAddr = new VMAddress[1];
            ArrayList selectedRecepients = (ArrayList)mysession.getValue("recepientArray"); 
            Message nonDeliveredMsg = (Message)mysession.getValue("message"); 
            Debug.log(this, 3, "nonDeliveredMsg: "+nonDeliveredMsg);
            if (nonDeliveredMsg != null)
            {
                // The notice's attachment is the undelivered message. If that attachment has type
                // 5, one more level is unwrapped, and its sender is then replaced with the mailbox
                // owner.
                rMsg = nonDeliveredMsg.getAttachment();
                if (rMsg.getType() == 5)
                {
                    rMsg = rMsg.getAttachment();
                }
                rMsg.forceSender(mailbox.getMailboxOwner());
                
                // With no chosen recipients, the message goes back to the notice's sender address,
                // and only when that address has a non-empty extension. Otherwise nothing is sent
                // and notification stays null.
                if (selectedRecepients == null) {
                    tempAddr[0] = nonDeliveredMsg.getSenderAddress();
                    
                    resendExtNum = tempAddr[0].getExtn();
                    Debug.log(this, 3, "resendExtNum: "+resendExtNum);
                    if (resendExtNum != null && !resendExtNum.equals(""))
                       notification = mailbox.sendMessage(rMsg,tempAddr);
                }else
                    notification = mailbox.sendMessage(rMsg,selectedRecepients.toArray(new Object[selectedRecepients.size()]));
            }
            else
                throw new Exception("No message to resend");
            mysession.removeAttribute("recepientArray");
            if (notification != null)
            {
                mysession.putValue("notification", notification);
                out.write("<goto nextitem=\"sendfailure\"/>");
            }
            else if(selectedRecepients == null && (resendExtNum == null || resendExtNum.equals("")))
            {
                out.write("<audio src=\"prompt=voicemail/prompts/"+lang+"/AvAddrSearch/AvAddrSearch"+lang+"106.wav\"/>");
                out.write("<goto next=\"nonDeliveryNotification.vxml#msg_option\"/>");
            }
            else
            {
                out.write("<audio src=\"prompt=voicemail/prompts/"+lang+"/AvSubMsgPlay/AvSubMsgPlay"+lang+"122.wav\"/>");
                out.write("<goto next=\"new_message_menu.vxml#delete_message_nondelivery\"/>");
            out.write("<goto nextitem=\"next_doc\"/>");
            }
        break;
        default:
            // fn_type 6 also lands here. It writes nothing in this block, and its routing is
            // written only in the next_doc block below.
            Debug.log(this, 2, "Wrong function type is passed to saveMessage.jsp");

        }
    }
    catch(Exception e) {
        // Any exception in the body, including parse failures and missing session objects, writes
        // a goto to error.vxml inside the open block.
        e.printStackTrace();
        out.write("<goto next=\"error.vxml\"/>");
    }
    finally
    {
        // Runs on success and on failure, clearing these session values; the flags used above were
        // read from request parameters.
        mysession.removeValue("urgent_msg");
        mysession.removeValue("private_msg");
        mysession.removeValue("msg_delivery");
        mysession.removeValue("future_delivery");
    }
      out.write("\n");
      out.write("</block>\n");
      out.write("\n");
      out.write("<subdialog name=\"sendfailure\" src=\"failureNotification.jsp\"/>\n");
      out.write("<block name=\"next_doc\">\n");

        // Send the playback document
        switch(fn_type) {
        case 2 : out.write("<goto next=\"send_main_menu.vxml#send_after_msgsent\"/>");
                break;
        case 3 :
                {
                    if(msgtype==1)
                        out.write("<goto next=\"new_message_menu.vxml#msg_option\"/>");
                    else if(msgtype==2)
                        out.write("<goto next=\"saved_message_menu.vxml#msg_option\"/>");
                    else if(msgtype==5)
                        out.write("<goto next=\"deleted_message_menu.vxml#msg_option\"/>");
                }
                break;
        // A forwarded original of type 3, 8 or 10 returns to the non-delivery menu whatever
        // msgtype is. orgMsg is null if the body failed before reading it, and the msgtype checks
        // then apply.
        case 4 : if(orgMsg != null && (orgMsg.getType()==3||orgMsg.getType()==8||orgMsg.getType()==10))
                    out.write("<goto next=\"nonDeliveryNotification.vxml#msg_option\"/>");
                else if(msgtype==1)
                    out.write("<goto next=\"new_message_menu.vxml#msg_option\"/>");
                else if(msgtype==2)
                    out.write("<goto next=\"saved_message_menu.vxml#msg_option\"/>");
                else if(msgtype==5)
                    out.write("<goto next=\"deleted_message_menu.vxml#msg_option\"/>");
                break;
        case 5: out.write("<goto next=\"new_message_menu.vxml#next_message\"/>");
                
                 break;
        case 6: out.write("<goto next=\"broadcast_msg_send.vxml#post_msgsend\"/>");
                 break;
        default : break;
        }
      out.write("\n");
      out.write("</block>\n");
      out.write("</form>\n");
      out.write("\n");
      out.write("    <!-- \n");
      out.write("        Catches the telephone hangup event.  It is used to logout of\n");
      out.write("        mailbox.\n");
      out.write("      -->\n");
      out.write("    <catch event=\"connection.disconnect.hangup\">\n");
      out.write("        <goto next=\"logout.jsp#hangup\"/>\n");
      out.write("    </catch>\n");
      out.write("</vxml>\n");
    } catch (Throwable t) {
      // SkipPageException is dropped silently. Any other throwable clears unflushed output and
      // goes to handlePageException.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try { out.clearBuffer(); } catch (java.io.IOException e) {}
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on success and on failure, so the page context is always returned to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
