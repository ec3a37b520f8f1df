/*
 * Answers a VoiceXML subdialog request with a form that reports whether the dialed extension, or a
 * recipient picked earlier from a session list, resolves to a usable voicemail mailbox.
 * _jspService reads the request parameters, resolves language IDs, and maps the address to a
 * VMUser and its personal Mailbox. It stores the user, mailbox, language and caller details on the
 * HTTP session, where the greeting page in this document reads vmuser, mailbox and promptLang
 * back. The flags computed along the way are written as VoiceXML var elements and handed back
 * together in one return namelist.
 */
package org.apache.jsp.vxmlscripts;

import com.cisco.aesop.entity.AesopEntity;
import com.cisco.aesop.voicemail.Debug;
import com.cisco.aesop.voicemail.Mailbox;
import com.cisco.aesop.voicemail.MailboxManager;
import com.cisco.aesop.voicemail.VMAddress;
import com.cisco.aesop.voicemail.VMUser;

import java.util.ArrayList;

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

public final class callerExtValidation_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {


  /**
   * One factory shared by all instances; it hands out each request's PageContext and takes it back
   * in the finally block.
   */
  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  /**
   * Static and not assigned in this class, so getDependants returns whatever this field holds.
   */
  private static java.util.List _jspx_dependants;

  private javax.el.ExpressionFactory _el_expressionfactory;
  private org.apache.AnnotationProcessor _jsp_annotationprocessor;

  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Runs once before any request and caches the EL expression factory and the annotation processor
   * looked up from the servlet context.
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
      // Arguments follow JspFactory.getPageContext: no error page URL, a session is required, an
      // 8192-byte output buffer, and autoflush on.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      // A second reference to the writer, so the catch block can clear the buffer even if out is
      // reassigned.
      _jspx_out = out;

      out.write("<?xml version = \"1.0\"?>\n");
      out.write("<!DOCTYPE vxml SYSTEM \"voicexml.dtd\">\n");
      out.write("<vxml version = \"2.0\" xmlns=\"http://www.w3.org/2001/vxml\">\n    \n    <meta name = \"author\" content = \"Jordan\"/> \n    <meta name = \"copyright\" content = \"2002-2006 Example Corp.\"/>\n    <meta name = \"description\" content = \"Returns Extension's validity and availability\"/>\n    <!--\n        Checks the validation of the extension number using the api\n        and returns 'true' or 'false'.\n      -->       \n    <form id=\"validate_ext\">\n");
      out.write("\t<block>\n            \n");
      out.write("\t    \t\t\n            \t\n            ");
	
            // These defaults are what the page reports when any step below fails, e.g. isvalid
            // stays false and a null lang prints as the text null.
            boolean isvalid = false;
            boolean isliverecord = false;
            boolean isenabled = false;
            boolean announcementOnly = false;
            java.lang.String lang = null;
            java.lang.String promptLang = null;
            int callerRecordingSize = 0;
            String callingNumber = null;

            // The session expires after 300 seconds without a request.
            session.setMaxInactiveInterval(300);
            try{
                VMAddress aesopAddress;
                String extension = request.getParameter("called_number");                

                // Get trigger language
                String triggerLang = request.getParameter("trigger_language");
                Debug.log(this,2,"defaultlangID.jsp: The trigger language is "+ triggerLang);
                // Both IDs are derived from trigger_language, which may be absent; triggerLang is
                // stored only when present, so an older session value is left as it is otherwise.
                lang = MailboxManager.getDefaultLanguageId(triggerLang);
                promptLang = MailboxManager.getDefaultPromptLanguageId(triggerLang); 
                Debug.log(this,2,"defaultlangID.jsp: The system language is "+ lang);
                Debug.log(this,2,"defaultlangID.jsp: The system prompt language is "+ promptLang);
                session.putValue("language",lang);
                session.putValue("promptLang",promptLang);
                if (triggerLang != null) {
                    session.putValue("triggerLang",triggerLang);
                }
                // If the called number is the live record pilot number, use the
                // calling number instead and mark the call as live record.
                String pilotNumber = MailboxManager.getLiveRecordPilotNumber();
                // Live-record case, e.g. pilot "5000", called_number "5000" and calling_number
                // "2001" give extension "2001" and isliverecord true; without calling_number the
                // extension stays "5000" and isliverecord stays false.
                if( pilotNumber != null && pilotNumber.trim().length() != 0 && pilotNumber.equals(extension) )
                {
                    callingNumber = request.getParameter("calling_number");
                    if( callingNumber != null )
                    {
                        extension = callingNumber ; 
                        isliverecord = true ; 
                    }
                }
                VMUser vmuser = null;
                // A blank or missing called_number switches to the recipient that was selected
                // earlier from a list kept on the session.
                if(extension != null && extension.trim().length() != 0)
                {
                    aesopAddress  = new VMAddress(extension, true, true);
                    session.putValue("called_number", extension);   // ***** The called number is stored on the session *****
                }
                else 
                {
                    // Requires selected_recepient to hold a decimal index string and the session
                    // attribute named by arrName to hold a list of AesopEntity, e.g. index "2"
                    // picks the third entry; a bad index or a missing list throws into the outer
                    // catch.
                    String arrName = request.getParameter("arrName"); 
                    int selectedEntryIndex = Integer.parseInt((String)session.getAttribute("selected_recepient"));
                    ArrayList arrList = (ArrayList)session.getAttribute(arrName);
                    AesopEntity ae = (AesopEntity)arrList.get(selectedEntryIndex);
                    aesopAddress = new VMAddress(ae);
                    // The resolved address is stored under the entity's own id as the session key.
                    session.putValue(ae.getId(),aesopAddress);

                    Debug.log(this, 3, "Entity details: " + ae.getId()
                                    + " type: " + ae.getType()
                                    + " common name: " + ae.getCommonName()
                                    + " extn: " + ae.getPrimaryExtension() + ":");
                }

                // Validity needs the full chain address, then user, then personal mailbox; a user
                // without a personal mailbox leaves isvalid false.
                if( aesopAddress != null ) {
                    vmuser = aesopAddress.getUser();

                    if( vmuser != null ) {
                        Mailbox mymb = vmuser.getPersonalMailbox();

                        if( mymb != null ) {
                            isvalid = true;
                            String pCallerName = request.getParameter("caller_name");
                            session.putValue("callerName", pCallerName);
                            Debug.log(this, 3, "The callerName is "+ pCallerName);
                            String redirectReason = request.getParameter("redirect_reason");
                            session.putValue("redirect_reason", redirectReason);
                            Debug.log(this, 3, "The redirect_reason is "+ redirectReason);
                            
                            // Read the Session and Task ID from the request and set it to mailbox object 
                            // for further reference
                            String sessionId = null;
                            
                            // A missing or non-numeric session_id makes Long.parseLong throw
                            // NumberFormatException, which is only logged, so the ids on user and
                            // mailbox are left unchanged.
                            try {
                                sessionId = request.getParameter("session_id");

                                long lSessionId = Long.parseLong(sessionId);                            
                                vmuser.setSessionId(lSessionId);                                                         
                                mymb.setSessionId(lSessionId);
                            } catch ( NumberFormatException e) {
                                Debug.log(this, 3,"Non numeric session id: " + sessionId);                              
                            }
                                                   
                            String lineId = null;
                            // task_id is handled the same way and feeds the task id of both the
                            // user and the mailbox.
                            try {
                                lineId = request.getParameter("task_id");

                                long lLineId = Long.parseLong(lineId);                            
                                vmuser.setTaskId(lLineId);                                                         
                                mymb.setTaskId(lLineId);
                            } catch ( NumberFormatException e) {
                                Debug.log(this, 3,"Non numeric task id: " + lineId);                              
                            }
                            
                            // The recording size and the announcement-only flag are read only for
                            // an enabled mailbox; a disabled one reports 0 and false.
                            isenabled = mymb.isEnabled() ;
                            session.putValue("vmuser",vmuser);
                            session.putValue("mailbox",mymb);
                            // Stored even when null, which happens on every call that is not live
                            // record.
                            session.putValue("calling_number",callingNumber);
                            Debug.log(this, 3, "The callingNumber is "+ callingNumber);
                            if( isenabled ) {
                                callerRecordingSize = mymb.getMaxCallerMessageSize() ;
                                Debug.log(this, 3, "The Mailbox max caller message size "+ callerRecordingSize);

                                announcementOnly = mymb.isAnnouncementOnly();
                                Debug.log( this, 3, "Annoucement-only mailbox:" + announcementOnly );
                            }
                        }
                    } else {     // No voicemail user for the address, so checking for recorded name location
                        // With no user, an address that has a location still counts as valid, but
                        // never on a live-record call.
                        if( (aesopAddress.getLocation() != null) && !isliverecord ) {
                            isvalid = true;
                        } else {
                            Debug.log(this, 2, "Extension " + extension + " does not exists");
                        }
                    }
                } // ends if aesopAddress != null
            }
            catch(Exception e)
            {
                // Any exception in the lookup writes a goto to error.vxml inside the block, ahead
                // of the var elements, which are still written with whatever values were set
                // before the failure.
                e.printStackTrace();
                out.write("<goto next=\"error.vxml\"/>");
            }
        
      // Each value is written inside single quotes, so the caller receives strings, e.g. isvalid
      // becomes the literal 'true' or 'false'.
      out.write("\n\t    <var name=\"isvalid\" expr=\"'");
      out.print(isvalid);
      out.write("'\"/>\n");
      out.write("\t    <var name=\"isliverecord\" expr=\"'");
      out.print(isliverecord);
      out.write("'\"/>\n");
      out.write("\t    <var name=\"isenabled\" expr=\"'");
      out.print(isenabled);
      out.write("'\"/>\t\n");
      out.write("            <var name=\"caller_recording_size\" expr=\"'");
      out.print(callerRecordingSize);
      out.write("'\"/>\n");
      out.write("            <var name=\"announcementOnly\" expr=\"'");
      out.print(announcementOnly);
      out.write("'\"/>\n");
      out.write("\t    <var name=\"language\" expr=\"'");
      out.print(lang);
      out.write("'\"/>\n");
      out.write("\t    <var name=\"promptLang\" expr=\"'");
      out.print(promptLang);
      out.write("'\"/>\n");
      // Returns all seven vars to the calling dialog; a hangup anywhere in this document goes to
      // the hangup anchor of logout.jsp.
      out.write("\n\t    <return namelist=\"isvalid isliverecord isenabled caller_recording_size announcementOnly language promptLang\"/>\n\t</block>\n    </form>\n\n    <!-- \n        Catches the telephone hangup event.  It is used to logout of\n        mailbox.\n      -->\n    <catch event=\"connection.disconnect.hangup\">\n        <goto next=\"logout.jsp#hangup\"/>\n    </catch>\n</vxml>\n");
    } catch (Throwable t) {
      // SkipPageException ends the page quietly; any other throwable discards buffered output and
      // goes to the page context's exception handling.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try { out.clearBuffer(); } catch (java.io.IOException e) {}
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on every path, including the error paths, so each page context is released.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
