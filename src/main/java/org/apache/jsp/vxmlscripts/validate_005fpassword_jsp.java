/*
 * Authenticates a voicemail caller and, on success, prepares the HTTP session for the mailbox
 * pages. _jspService takes the extension, calling and called numbers, the PIN and a call id from
 * the request. It builds an AAA session for either pinless or PIN authentication, attaches audit
 * data and credentials, and calls login. The outcome becomes response_flag. Accepted outcomes
 * store the AAA context, mailbox, language and prompt language in the session and read the
 * mailbox's enabled, tutorial and configuration state, while rejected ones advance a login attempt
 * counter. All results are returned to the caller as VoiceXML variables unless error is 1, which
 * sends the call to error.vxml.
 */
package org.apache.jsp.vxmlscripts;

import com.cisco.aesop.voicemail.Debug;
import com.cisco.aesop.voicemail.Mailbox;
import com.cisco.aesop.voicemail.VMException;
import com.cisco.aesop.voicemail.VMUser;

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

import org.apache.jasper.runtime.HttpJspBase;

public final class validate_005fpassword_jsp extends HttpJspBase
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
      response.setContentType("text/html");
      pageContext = _jspxFactory.getPageContext(this, request, response, null, true, 8192, true);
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
      out.write("    <meta name = \"author\" content = \"Jane Doe\"/>  \n");
      out.write("    <meta name = \"copyright\" content = \"2002-2008 Example Corp.\"/>\n");
      out.write("    <meta name = \"description\" content = \"Valid Password \"/>\n");
      out.write("\n");
      out.write("    <form id=\"validate_id\">\n");
      out.write("	\n");
      out.write("	\n");
      out.write("	\n");
      out.write("	\n");
      out.write("	\n");
      out.write("	\n");
      out.write("	");

            com.cisco.aesop.cue.aaa.intf.CueAaaIntf aaaInt;
            com.cisco.aesop.cue.aaa.CueCallingNumCredential ccnCredential;
            com.cisco.aesop.cue.aaa.CuePinCredential pinCredential;

            // The page context was requested with a required session, so this yields a session
            // even on a first request.
            HttpSession vxmlSession = pageContext.getSession();

            com.cisco.aesop.voicemail.VMUser vmUser;
            Object vmuser = null;
            Object mbox = null;
            Object txn = null;
            Object lang=null;

            // Defaults printed when nothing changes them: flag 0 means login rejected, error 0,
            // and config_disabled starts true.
            int nAttempts  = 0;
            int response_flag = 0;
            int error = 0;
            boolean mbox_in_use = false;
            Mailbox pMailbox = null;
            Object promptLang = null;
            Object triggerLang = null;
                
            // play tutorial
            int is_tutorial = 0;
            // mailbox enable/disable
            boolean is_enabled = true;
            // voicemail configuration disabled
            boolean config_disabled = true;

            try {
                //Set the expiry time of session.
                vxmlSession.setMaxInactiveInterval(300);

                // All five come from request parameters; guid may be absent, while a missing
                // calling_num makes the equals call below throw, which the generic catch turns
                // into error 1.
                String extNum = request.getParameter("ext_num");
                String callingNum = request.getParameter("calling_num");
                String calledNum = request.getParameter("called_num");
                String passwd = request.getParameter("passwd");
                String guid = request.getParameter("guid");

                // Save the calling & called nums.
                vxmlSession.setAttribute("calling_num", callingNum);
                vxmlSession.setAttribute("called_num", calledNum);
                vxmlSession.setAttribute("guid", guid);

                // The owner and password length pages read this same "vmuser" session key.
                vmUser = (VMUser)vxmlSession.getValue("vmuser");

                // loginAttempts holds the rejected tries so far in this session; absent means 0.
                Integer integer = (Integer )vxmlSession.getValue("loginAttempts");
                if (integer != null) {
                    nAttempts = integer.intValue();
                }

                // Both pinless settings are read from the user's personal mailbox.
                Mailbox primaryMailbox = vmUser.getPersonalMailbox();
                boolean uiPinlessLoginOn = primaryMailbox.isPinlessLoginEnabled();
                boolean fppl = primaryMailbox.isPinlessLoginFromAnyPhoneEnabled();
                int newentry = 1;
                
                // && binds tighter than ||, so this reads (calling number equals extension and
                // pinless on) or pinless-from-any-phone on. Example: fppl true picks pinless even
                // when the numbers differ, while fppl false with matching numbers but pinless off
                // falls to the PIN path.
                if (callingNum.equals(extNum) && uiPinlessLoginOn || fppl) {
                    // mailbox in question has pinless login set to on
                    // and matching calling / extension number
                    // authentication by pinless login and from any phone login
                    aaaInt = new com.cisco.aesop.cue.aaa.
                        CueAaaSession("local-pinless", "TUI");
                } else {
                    // authenticate by PIN ( "local-pin" )
                    aaaInt = new com.cisco.aesop.cue.aaa.
                        CueAaaSession("local-pin", "TUI");
                    // Only the PIN path attaches the entered password as a credential.
                    pinCredential = new com.cisco.aesop.cue.aaa.
                        CuePinCredential(passwd);
                    aaaInt.setCredential(pinCredential);
                }
                
                // audit data: calling number, called number and call guid
                aaaInt.addAuthenticationAuditData(
                                30, 
                                callingNum);
                // Calling and called numbers are always recorded as audit data, and guid only when
                // the request carried one.
                aaaInt.addAuthenticationAuditData(
                                31, 
                                calledNum);
                if ( guid != null ){
                        aaaInt.addAuthenticationAuditData(
                                307, 
                                guid);
                }

                // Both paths then attach the calling number and the extension, the latter tied to
                // the VMUser's local user entity.
                ccnCredential = new com.cisco.aesop.cue.aaa.
                    CueCallingNumCredential(callingNum);
                aaaInt.setCredential( ccnCredential );

                com.cisco.aesop.cue.aaa.CueExtensionCredential credential = 
                    new com.cisco.aesop.cue.aaa.
                    CueExtensionCredential(extNum);
                credential.associatedLocalUser( 
                   (com.cisco.aesop.entity.user.LocalUser)vmUser.getEntity());
                aaaInt.setCredential(credential);
                
                try {
                     // login either returns normally (flag 1) or throws; each exception type maps
                     // to its own response_flag value.
                     aaaInt.login();
                     // authentication successful
                     response_flag = 1;
                }
                catch (com.cisco.aesop.cue.aaa.intf.PasswordBlankException pBlank)
                {
                    response_flag = 4;
                }
                catch (com.cisco.aesop.cue.aaa.intf.PasswordExpiredException pExpired)
                {
                    response_flag = 2;                
                }
                catch (com.cisco.aesop.cue.aaa.intf.AccountLockedException pLocked)
                { 
                    response_flag = 3;                
                }
                catch (com.cisco.aesop.cue.aaa.intf.LoginException e){
                    response_flag = 0;
                }

                // Flags 1 (success), 2 (expired password) and 4 (blank password) all count as
                // authenticated, so the session is set up for each and the caller tells them apart
                // through flag; 0 and 3 take the default branch.
                switch (response_flag) {
                     case 1:
                     case 2:
                     case 4:
                         // successful authentication
                         // append AAAcontext to voicemail session (request valid session)
                         vxmlSession.putValue("AAAContext", aaaInt);
                         // The VMUser's numeric session id, as a decimal string, is stored as
                         // SessionKey and also keys the AAA session in the resource tracker.
                         String aaaSessionId = java.lang.Long.toString(vmUser.getSessionId());                                                    
                         vxmlSession.putValue("SessionKey", aaaSessionId);
                         com.cisco.aesop.cue.aaa.
                             management.SessionResourceTracker.addResource(
                                                aaaSessionId, 
                                                (com.cisco.aesop.cue.aaa.CueAaaSession)aaaInt); 
                         // Hands the local user resolved by the AAA session back to the VMUser.
                         vmUser.authenticatedLocalUser(aaaInt.getLocalUser());
			
			 Mailbox mBox = vmUser.getPersonalMailbox(newentry);
                         vxmlSession.putValue("mailbox", mBox);
                         triggerLang = vxmlSession.getValue("triggerLang");
                         Debug.log(this, 2, "trigger language:" + triggerLang);
                         // triggerLang is resolved to a language id by the VMUser, then mapped by
                         // the mailbox manager to the prompt language that the password length
                         // page uses to build audio paths.
                         lang = vmUser.getLanguageId((String)triggerLang);
                         vxmlSession.putValue("language", lang);
                         Debug.log(this, 3, "The language tag: "+lang);
                         
			 com.cisco.aesop.voicemail.MailboxManager mman = com.cisco.aesop.voicemail.MailboxManager.getInstance();
			 String pLang = mman.getPromptLanguageId((String)lang);
                         vxmlSession.putValue("promptLang", pLang);
                         Debug.log(this, 3, "The prompt language tag: "+pLang);

                         // A null mailbox is logged and fetched once more before use.
                         if ( mBox == null ) {
                             Debug.log(this, 2, "Session does not have a mailbox.");
                             mBox = vmUser.getPersonalMailbox(newentry);
                             vxmlSession.putValue("mailbox", mBox);
                         }
			
                         // Tutorial and configuration flags are only read for an enabled mailbox;
                         // a disabled one keeps is_tutorial 0 and config_disabled true.
                         is_enabled = mBox.isEnabled();
                         if ( is_enabled ) {
                             boolean playTut = mBox.playTutorial();
                             
                             if ( playTut ) {
                                 is_tutorial = 1;
                             } else {
                                 is_tutorial = 0;
                             }

                             Debug.log(this, 3, "Current tutorial flag: "+is_tutorial);
                             // check if voicemail configuration disabled
                             config_disabled = mman.isConfigDisabled();
                             Debug.log(this, 3, 
                                "Voicemail config disabled: "+config_disabled);
                         }
                         break;                
                    default:
                         // Each rejected login adds one, and the third logs an error and resets
                         // the count, so a session counts 1, 2, 0, 1 and so on; the new count is
                         // saved for the next request.
                         nAttempts++;
                         if (nAttempts == 3) {
                             nAttempts = 0;
                             Debug.reportErr(this, "login", 2, "Max login attempts "+vmUser.getUserPhoneNo());
                         }
                         vxmlSession.putValue("loginAttempts", new Integer(nAttempts));
                }
                
            } catch (VMException e) {
                e.printStackTrace();
                String msg = e.getMessage();
                if (msg.equals("Mailbox already in use.")) {
                    mbox_in_use = true;
                } else {
                    error = 1;
                }
            } catch (Exception e) {
                // tell error jsp error occurred
                e.printStackTrace();
                error = 1;
            }

                
      out.write("\n");
      // flag and error are bare numbers; the other four are quoted, so booleans reach the caller
      // as 'true' or 'false' and istutorial as '0' or '1'.
      out.write("	<var name=\"flag\" expr=\"");
      out.print(response_flag);
      out.write("\"/>\n");
      out.write("	<var name=\"error\" expr=\"");
      out.print(error);
      out.write("\"/>\n");
      out.write("	<var name=\"mbox_in_use\" expr=\"'");
      out.print(mbox_in_use);
      out.write("'\"/>\n");
      out.write("	<var name=\"istutorial\" expr=\"'");
      out.print(is_tutorial);
      out.write("'\"/>\n");
      out.write("       	<var name=\"isenabled\" expr=\"'");
      out.print(is_enabled);
      out.write("'\"/>\n");
      out.write("	<var name=\"config_disabled\" expr=\"'");
      out.print(config_disabled);
      out.write("'\"/>\n");
      out.write("	<block>\n");
      // error is tested before the return, so an error sends the call to error.vxml even after an
      // accepted login.
      out.write("	    <if cond = \"error== 1\">\n");
      out.write("		<goto next=\"error.vxml\"/>\n");
      out.write("	    </if>\n");
      out.write("	    <return namelist=\"flag mbox_in_use istutorial isenabled config_disabled\"/> \n");
      out.write("	</block>\n");
      out.write("    </form>\n");
      out.write("\n");
      out.write("    <!--\n");
      out.write("        Catches the telephone hangup event.  It is used to logout of\n");
      out.write("        mailbox.\n");
      out.write("      -->\n");
      out.write("    <catch event=\"connection.disconnect.hangup\">\n");
      out.write("        <goto next=\"logout.jsp#hangup\"/>\n");
      out.write("    </catch>\n");
      out.write("\n");
      out.write("</vxml>\n");
      out.write("\n");
      out.write("\n");
    } catch (Throwable t) {
      if (!(t instanceof SkipPageException)) {
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try { out.clearBuffer(); } catch (java.io.IOException e) {}
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
