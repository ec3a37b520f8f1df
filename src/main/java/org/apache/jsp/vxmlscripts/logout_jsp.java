/*
 * Renders the VoiceXML logout dialog and ends the caller's voicemail session while doing so.
 * _jspService writes the document header, then works on the existing HttpSession. It releases the
 * AAA session resources, sends any pending recorded or forwarded message to the stored recipients,
 * logs out both mailboxes, releases the user, strips per-call attributes and invalidates the
 * session. The resulting error flag is written into the VoiceXML, so the voice browser returns,
 * jumps to an error dialog, or exits if the call was hung up. _jspInit must run before requests
 * are served so the expression factory is set.
 */
package org.apache.jsp.vxmlscripts;

import com.cisco.aesop.cue.aaa.intf.CueAaaIntf;
import com.cisco.aesop.cue.aaa.management.SessionResourceTracker;
import com.cisco.aesop.voicemail.Debug;
import com.cisco.aesop.voicemail.Mailbox;
import com.cisco.aesop.voicemail.Message;
import com.cisco.aesop.voicemail.VMUser;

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

public final class logout_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  private static java.util.List _jspx_dependants;

  private ExpressionFactory _el_expressionfactory;
  private org.apache.AnnotationProcessor _jsp_annotationprocessor;

  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Caches the EL expression factory and the annotation processor from the servlet context once
   * per servlet instance.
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
      // The page needs a session, uses an 8192-character buffer and flushes automatically; the
      // buffer is what lets the error path discard partial output.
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
      out.write("<vxml version = \"2.0\" xmlns=\"http://www.w3.org/2001/vxml\">\n");
      out.write("\n");
      out.write("<meta name = \"author\" content = \"Jane Doe\"/>  \n");
      out.write("<meta name = \"copyright\" content = \"2002-2008 Example Corp.\"/>\n");
      out.write("<meta name = \"description\" content = \"logout \"/>\n");
      out.write("\n");
      // The hangup variable starts at 0 and is set to 1 only by the hangup form below; the logout
      // block reads it to choose between returning and exiting.
      out.write("    <var name=\"hangup\" expr=\"0\"/>\n");
      out.write("\n");
      out.write("    <form id=\"logout\">\n");
      out.write("        \n");
      out.write("        \n");
      out.write("        \n");
      out.write("\t\n");
      out.write("\t\n");
      out.write("\t\n");
      out.write("        ");

  // errorFlag stays 0 unless the cleanup block throws; it is printed into the VoiceXML error
  // variable further down.
  int errorFlag=0;
  Mailbox mailbox = null;
  Mailbox personalMailbox = null;
  VMUser user = null;
  
  try
  {
    // Passing false replaces the session taken from the page context with the existing one, or
    // null, so no new session is created during logout.
    session = request.getSession(false);
    int messageOID = -1;
    String deliveryType = null;
    int messageLength=0;
    String future_delivery = null;
    String msg_delivery = null;
    String rcdMsgLen = null;
    
    if(session != null) {
       mailbox = (Mailbox)session.getValue("mailbox");
       personalMailbox = (Mailbox)session.getValue("personalMailbox");

       // release the AAA session resources
      CueAaaIntf cueAAA;
      // Both the AAA context and its session key must be present before the tracker is told to
      // terminate that key.
      cueAAA = (CueAaaIntf)session.getValue("AAAContext");
      if(cueAAA != null)
      {
          String aaaSessionKey = (String) session.getValue("SessionKey");
          if(aaaSessionKey != null)
	  {
	      SessionResourceTracker.terminate(aaaSessionKey,true);
  	  }
	}

       // The recorded message id and its length are stored as strings; a non-numeric value makes
       // parseInt throw, which sets errorFlag to 1.
       String recordedMessage = (String)session.getValue("recordedMessage");
       if (recordedMessage != null) {
         messageOID = Integer.parseInt(recordedMessage);
       }

       rcdMsgLen = (String)session.getValue("rcdMsgLen");
       if (rcdMsgLen != null) {
         messageLength = Integer.parseInt(rcdMsgLen);
       }
       // A message goes out only when a non-empty recipient list is stored in the session.
       ArrayList recepientArray = (ArrayList) session.getAttribute("recepientArray");
       if(recepientArray != null && recepientArray.size() > 0)
       {
        msg_delivery=(String)session.getValue("msg_delivery");
       	future_delivery = (String) session.getValue("future_delivery");
        // Boolean.valueOf yields true only for "true" in any letter case, so a missing flag or a
        // value such as "yes" counts as false.
        boolean futureDelivery =(future_delivery == null)? false : Boolean.valueOf(future_delivery).booleanValue();
        Integer recepientCount = (Integer) session.getValue("recepient_cnt");
        String urgent = (String) session.getValue("urgent_msg");
        boolean urgentMessage = (urgent == null)? false : Boolean.valueOf(urgent).booleanValue();
        String isPrivate = (String) session.getValue("private_msg");
        boolean privateMessage =  (isPrivate == null)? false : Boolean.valueOf(isPrivate).booleanValue();        Debug.log(this, 3, "LOGOUT.JSP :: SEND ==> msgOID " + messageOID + " deliveryType " +msg_delivery + "msg_delivery " + msg_delivery + " futureDelivery " + futureDelivery + " recepientCnt " + recepientCount + " Urgent" + urgentMessage + " PrivateMsg"+ privateMessage);
	    long timeInMilliSeconds = 0;
	    // Delivery time stays 0 unless future delivery is set and a calendar was stored; the
	    // calendar is converted to epoch milliseconds.
	    if(futureDelivery)
	    {
	        Calendar cl = null;
	        cl = (Calendar) session.getValue("current_set_time");
   		    if(cl != null)
	            timeInMilliSeconds = cl.getTime().getTime();
   	    }
	    // Send and reply need a real recording: with recordedMessage "42" and rcdMsgLen "7000",
	    // message 42 is sent. Without recordedMessage the id stays -1, and nothing is sent for
	    // these two types.
	    if ((msg_delivery.compareToIgnoreCase("send") == 0 ||
            msg_delivery.compareToIgnoreCase("reply") == 0) && 
	          (messageOID > 0 && messageLength > 0)) {
            	    mailbox.sendMessage(messageOID, messageLength, recepientArray.toArray(new Object[recepientArray.size()]),urgentMessage, privateMessage, timeInMilliSeconds);
	    } else if (msg_delivery.compareToIgnoreCase("forward") == 0) 
            {
	        // Forwarding sends the stored Message together with whatever id and length were read,
	        // even when those are still -1 and 0.
	        Message forwardMessage = (Message)session.getValue("message");
	        if (forwardMessage != null) 
		   mailbox.sendMessage(messageOID, messageLength, forwardMessage, recepientArray.toArray(new Object[recepientArray.size()]),urgentMessage, privateMessage, timeInMilliSeconds);
            }
       }
    }
  }catch(Exception e) {
     // Any exception from reading, parsing or sending ends up here and marks the dialog as failed.
     Debug.log(this, 3, "Logout completed!" +e.toString());
     errorFlag = 1;
  }
  finally {
     // Runs whether sending succeeded or not, so both mailboxes are logged out before their
     // session entries are removed.
     Debug.log(this, 3, "mbox !!!!!!");
     if (mailbox != null){
         Debug.log(this, 3, "Logout mbox");
         mailbox.logout();
	 session.removeValue("mailbox");
     }
     Debug.log(this, 3, "personalMbox !!!!");
     if (personalMailbox != null){
         Debug.log(this, 3, "Logout personalMbox ");
         personalMailbox.logout();
	 session.removeValue("personalMailbox");
      }
      // The user is taken out of the session before it is released.
      user = (VMUser)session.getValue("vmuser");
      Debug.log(this, 3, "Logging out........");
      if(user != null) {
         session.removeValue("vmuser");
         user.release();
      }

     // Each per-call value is checked before removal, so a session missing some of them still
     // reaches invalidation.
     if (session.getValue("urgent_msg") != null)
        session.removeValue("urgent_msg");
     if (session.getValue("private_msg") != null)
        session.removeValue("private_msg");
     if (session.getValue("recordedMessage") != null)
        session.removeValue("recordedMessage");
     if (session.getValue("recepientArray") != null)
        session.removeValue("recepientArray");
     if (session.getValue("message") != null)
        session.removeValue("message");
     if (session.getValue("language") != null)
        session.removeValue("language");
     if (session.getValue("promptLang") != null)
        session.removeValue("promptLang");
     if (session.getValue("edit_type") != null)
         session.removeValue("edit_type");

     if (session.getValue("personalUser") != null)
         session.removeValue("personalUser");
     // remove calling/called numbers
     if (session.getAttribute("calling_num") != null) {
         session.removeAttribute("calling_num");
     }
     if (session.getAttribute("called_num") != null) {
         session.removeAttribute("called_num");
     }     
     if (session.getAttribute("guid") != null) 
     {
         session.removeAttribute("guid");
     }      

     Debug.log(this, 3, "Logout completed!");
     // Invalidation comes last because every removal above still needs the live session.
     session.invalidate();
     // Asks the JVM to run pending finalizers on the request thread before the page continues
     // writing.
     System.runFinalization();
  }

      out.write("\n");
      out.write("        <var name=\"error\" expr=\"");
      // Writes 0 or 1 into the VoiceXML, making the cleanup result visible to the dialog logic.
      out.print(errorFlag);
      out.write("\"/>\n");
      out.write("        <block>\n");
      out.write("            <!-- Check for hangup -->\n");
      // With no hangup, an error jumps to the error_exit dialog and success returns to the caller.
      // After a hangup the dialog exits instead.
      out.write("            <if cond = \"hangup==0\">\n");
      out.write("                <if cond = \"error==1\">\n");
      out.write("                    <goto next=\"error.vxml#error_exit\"/>\n");
      out.write("                </if>\n");
      out.write("                <return/>\n");
      out.write("            <else/>\n");
      out.write("                <exit/>\n");
      out.write("            </if>\n");
      out.write("        </block>\n");
      out.write("    </form>\n");
      out.write("\n");
      // Entering this form sets hangup to 1 and runs the logout form again, which then takes the
      // exit branch.
      out.write("    <form id=\"hangup\">\n");
      out.write("        <block>\n");
      out.write("            <assign name=\"hangup\" expr=\"1\"/>\n");
      out.write("            <goto next=\"#logout\"/>\n");
      out.write("        </block>\n");
      out.write("    </form>\n");
      out.write("\n");
      out.write("</vxml>\n");
      out.write("\n");
      out.write("\n");
    } catch (Throwable t) {
      // SkipPageException ends the page quietly. Any other throwable discards buffered output and
      // is passed to the page context's exception handling.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try { out.clearBuffer(); } catch (java.io.IOException e) {}
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Releases the page context on every path, including after an error.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
