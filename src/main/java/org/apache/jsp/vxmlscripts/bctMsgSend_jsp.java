/*
 * Sends the broadcast message recorded earlier in the session and writes a short VoiceXML form
 * that leads to the next step. The service method reads the recording id and length, the start and
 * end calendars and the recipient list from the HTTP session. The recipient list selects a local,
 * global or per-location send, and the action is then audited. If a send call returns a
 * notification, it is stored in the session for the failureBctNotification.jsp subdialog before
 * the form goes on to message_sent. An exception writes an error audit and a goto to error.vxml
 * instead.
 */
package org.apache.jsp.vxmlscripts;

import com.cisco.aesop.cue.aaa.intf.CueAaaIntf;
import com.cisco.aesop.voicemail.Debug;
import com.cisco.aesop.voicemail.Mailbox;
import com.cisco.aesop.voicemail.VMNotification;
import com.cisco.aesop.voicemail.VMUser;

import java.util.ArrayList;
import java.util.Calendar;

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

public final class bctMsgSend_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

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
    HttpSession session = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;
    PageContext _jspx_page_context = null;


    try {
      // The buffered writer (8192 bytes) lets the catch block below discard partial markup before
      // error handling.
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
      out.write("<vxml version = \"2.0\" xmlns=\"http://www.w3.org/2001/vxml\" application=\"rootAdmin.jsp\">\n");
      out.write("<meta name = \"author\" content = \"jdoe\"/> \n");
      out.write("<meta name = \"copyright\" content = \"2004-2008 Example Systems Inc.\"/>\n");
      out.write("<meta name = \"description\" content = \"Save broadcast messages in database\"/>\n");
      out.write("\n");
      out.write("<!-- \n");
      out.write("    This document is used to save the broadcast message that is\n");
      out.write("    recorded by the administrator.  Save the broadcast message in\n");
      out.write("    the database along with start date and time, and end date and \n");
      out.write("    time.\t\n");
      out.write("  -->\n");
      out.write("<form id=\"save_message\">\n");
      out.write("<block>\n");
      out.write("\n");
      out.write("<!-- Initialize all the variables used in send_main_menu.vxml-->\n");
      // Resets both flags that the recording dialog sets, so the next broadcast starts with no
      // recording and not in edit mode.
      out.write("<assign name=\"application.msg_recorded\" expr=\"'false'\"/>\n");
      out.write("<assign name=\"application.msg_editing\" expr=\"'false'\"/>\n");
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
      out.write("        \n");
      out.write("");

        // Without an existing session the caller gets a 500 and the method returns before the
        // block is closed.
        HttpSession httpsession = request.getSession(false);
        if (httpsession == null)
        {
            response.sendError(500, "Session not created.");
            return;
        }
        httpsession.setMaxInactiveInterval(300);

        Mailbox vmmb = null;
        VMUser vmuser = null;
        // Defaults when the session lacks a value: recording id -1, length 0, and start and end
        // time 0.
        int iRecordedMsg = -1;
        int iRecordedLen = 0;
        long startTime = 0;
        long endTime = 0;
        String boxes[] = null;
        VMNotification notification = null;
        javax.servlet.RequestDispatcher rd = null;
        try {
            String auditStatus = "success";
            String failureDescription = null;
            StringBuffer pInfoString = new StringBuffer();

            // retrieve the value of broadcast message saved in session
            CueAaaIntf aaaContext = (CueAaaIntf) httpsession.getValue("AAAContext");
            // The ids are stored as strings. A non-numeric value makes parseInt throw, and the
            // catch below turns that into the error path.
            String bctMsgValue = (String) httpsession.getValue("recordedBctMsg");
            if (bctMsgValue != null)
            {
                iRecordedMsg = Integer.parseInt(bctMsgValue);
            }
            //retrieve broadcast message length saved in session
            String bctMsgLen = (String) httpsession.getValue("rcdBctMsgLen");
            if (bctMsgLen != null)
            {
                iRecordedLen = Integer.parseInt(bctMsgLen);
            }            

            Calendar startTimeCal = (Calendar) httpsession.getValue("msg_start_time");
            if (startTimeCal != null)
            {
                // Converted to epoch milliseconds for the send calls.
                startTime = (startTimeCal.getTime()).getTime();
            }
            Calendar endTimeCal = (Calendar) httpsession.getValue("msg_end_time");
            if (endTimeCal != null)
            {
                endTime = (endTimeCal.getTime()).getTime();
            }
            ArrayList arrLocs = (ArrayList) httpsession.getValue("bct_recipients");

            // Both ids leave the session before any send is tried, so they are gone even if a send
            // call throws.
            httpsession.removeValue("recordedBctMsg");
            httpsession.removeValue("rcdBctMsgLen");

            // With no recipient list nothing is sent, notification stays null, and the caller goes
            // straight to message_sent.
            if (arrLocs != null)
            {
                int count = arrLocs.size();
                String[] locs = new String[count];
                vmuser = (VMUser) httpsession.getValue("vmuser");

                String dn = null;
                // dn stays null when the session holds no vmuser.
                if (vmuser != null)
                {
                    dn = vmuser.getUserDN();
                }

                // A single entry may be one of the keywords local or global. Any other value is
                // treated as one location name.
                if (count == 1)
                {
                    String loc = (String) arrLocs.get(0);
		    // Sending broadcast message to local system
                    if (loc.equals("local"))
                    {
                        notification = Mailbox.sendLocalBroadcastMessage(iRecordedMsg, iRecordedLen, startTime,
                                                               endTime, dn);
                        Debug.log(this, 3, "Sent Broadcast message to local system");
                        pInfoString.append("send local broadcast message");
                    }
		    // Sending broadcast message to local and all remote systems
		    else if (loc.equals("global"))
		    {
			notification = Mailbox.sendGlobalBroadcastMessage(iRecordedMsg, iRecordedLen, startTime, 
								  endTime, dn);
			Debug.log(this, 3, "Sent Broadcast message to all location");
                        pInfoString.append("send broadcast message all locations");
		    }
                    else
		    {
		    	// Sending broadcast message to one location
		        locs[0] = (String) arrLocs.get(0);
			notification = Mailbox.sendBroadcastMessage(iRecordedMsg, iRecordedLen, startTime, 
								    endTime, dn, locs);
			Debug.log(this, 3, "Broadcast message to one location");
	                pInfoString.append("send broadcast message to location ");
			pInfoString.append(locs[0]);
		    }
                }
                else
		{
	            // Reached for zero or several entries, e.g. ["A","B"] gives the audit text "send
	            // broadcast message to locations A B"; zero entries pass an empty array.
	            pInfoString.append("send broadcast message to locations");
		    for (int i = 0; i < count ; i++)
		    {
			locs[i] = (String) arrLocs.get(i);
                    	pInfoString.append(" ");
                    	pInfoString.append(locs[i]);
		    }
		    notification = Mailbox.sendBroadcastMessage(iRecordedMsg, iRecordedLen, startTime, 
								endTime, dn, locs);
		    Debug.log(this, 3, "Broadcast message to more than one location.");
		    // failureDescription is set only here. On every other path the audit gets null with
		    // status success.
		    if(notification != null)
			failureDescription = "unable to send broadcast message to all locations";
		}

            }
            // When a calendar is missing, the log shows immediate for the start or indefinite for
            // the end.
            Debug.log(this, 3, "The broadcast message with start time " + ((startTimeCal == null)?
                               "immediate":(startTimeCal.getTime()).toString()) + " and end time " +
                      ((endTimeCal == null)?"indefinite":(endTimeCal.getTime()).toString()) + " is sent");
            // audit the broadcast message
            aaaContext.authorizeAudit(auditStatus,pInfoString.toString(),failureDescription,1);
            // A non-null notification first sends the caller through the playfailure subdialog;
            // the next goto is written as well but is reached only when this goto is absent.
            if(notification != null)
	    {
		httpsession.putValue("notification", notification);
		// The subdialog runs first and shows the failures stored in the session under
		// "notification". After it returns, the block after it continues to message_sent.
		out.write("<goto nextitem=\"playfailure\"/>");
                Debug.log(this, 3, "Notification is non null.");
	    }
      // Written on every path that did not throw.
      out.write("<goto next=\"broadcast_msg_send.vxml#message_sent\"/>");
        } catch (Exception e) {
            ((CueAaaIntf) httpsession.getValue("AAAContext")).authorizeAudit("error","Send broadcast message", "Failed to send broadcast message",1);
            // A failure anywhere above is audited as an error and then sent to error.vxml.
            e.printStackTrace();

            out.write("<goto next=\"error.vxml\"/>");
        }
      out.write("\n");
      out.write("</block>\n");
      // Reached only through the goto nextitem written above, because otherwise the block's goto
      // leaves the document first.
      out.write("<subdialog name=\"playfailure\"  src=\"failureBctNotification.jsp\"/>\n");
      // Runs after the subdialog returns and finishes at message_sent.
      out.write("<block><goto next=\"broadcast_msg_send.vxml#message_sent\"/></block>\n");
      out.write("</form>\n");
      out.write("\n");
      out.write("    <!-- \n");
      out.write("        Catches the telephone hangup event.\n");
      out.write("        Is is used to clear hanging messages and session variables.\n");
      out.write("      -->\n");
      out.write("    <catch event=\"connection.disconnect.hangup\">\n");
      out.write("        <goto next=\"adminHangup.jsp\"/>\n");
      out.write("    </catch>\n");
      out.write("\n");
      out.write("</vxml>\n");
    } catch (Throwable t) {
      // Other throwables clear the buffered output and go to handlePageException; a
      // SkipPageException just ends the page.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try { out.clearBuffer(); } catch (java.io.IOException e) {}
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Releases the page context on every exit, including the early return after sendError.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
