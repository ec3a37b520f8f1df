/*
 * Builds the VoiceXML page a caller hears after reaching a mailbox: it plays the owner's current
 * greeting, then waits for one keypad digit and acts on it according to the mailbox's effective
 * caller call flow. It relies on vmuser, mailbox and promptLang already being on the HTTP session,
 * as the extension validation page stores them. The first Java block gathers greeting and user
 * details. Three later loops over CallerCallflow.DIAL_PAD_KEYS emit the ignored-key list, the
 * branches inside filled and the transfer forms. These loops must apply the same action filters
 * and the same key index i so that every goto such as transfer_for_key_i finds its form.
 */
package org.apache.jsp.vxmlscripts;

import com.cisco.aesop.voicemail.Debug;
import com.cisco.aesop.voicemail.Greeting;
import com.cisco.aesop.voicemail.Mailbox;
import com.cisco.aesop.voicemail.MailboxManager;
import com.cisco.aesop.voicemail.VMOutcallException;
import com.cisco.aesop.voicemail.VMUser;
import com.cisco.aesop.voicemail.vmconfig.CallerCallflow;
import com.cisco.aesop.voicemail.vmconfig.CallerCallflowEffective;
import com.cisco.aesop.voicemail.vmconfig.CallerCallflowException;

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

public final class callerGreeting_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * Shared by all instances; supplies and releases the PageContext of each request.
   */
  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  private static java.util.List _jspx_dependants;

  private javax.el.ExpressionFactory _el_expressionfactory;
  private org.apache.AnnotationProcessor _jsp_annotationprocessor;

  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Runs once before requests and caches the EL expression factory and the annotation processor
   * from the servlet context.
   */
  public void _jspInit() {
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
    _jsp_annotationprocessor = (org.apache.AnnotationProcessor) getServletConfig().getServletContext().getAttribute(org.apache.AnnotationProcessor.class.getName());
  }

  public void _jspDestroy() {
  }

  /**
   * Escapes a value for a single-quoted script string inside a double-quoted XML attribute, e.g.
   * O'Hara & Co becomes O\'Hara &amp; Co; null becomes the text null.
   */
  private static String escapeExprString(String s) {
    if (s == null) {
      return String.valueOf(s);
    }
    StringBuilder sb = new StringBuilder(s.length() + 16);
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '\\': sb.append("\\\\"); break;
        case '\'': sb.append("\\'"); break;
        case '\n': sb.append("\\n"); break;
        case '\r': sb.append("\\r"); break;
        case '"': sb.append("&quot;"); break;
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        default: sb.append(c); break;
      }
    }
    return sb.toString();
  }

  /**
   * Writes the whole document in one pass; the Java blocks decide which VoiceXML pieces are
   * emitted.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    PageContext pageContext = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;
    PageContext _jspx_page_context = null;

    try {
      response.setContentType("text/html");
      // Same PageContext settings as the validation page: session required, 8192-byte buffer,
      // autoflush.
      pageContext = _jspxFactory.getPageContext(this, request, response,
			null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      HttpSession session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("<?xml version = \"1.0\"?>\n");
      out.write("<!DOCTYPE vxml SYSTEM \"voicexml.dtd\">\n");
      // Get the User Session here for this
      HttpSession httpSession = request.getSession(false);
      if( httpSession == null )  {
           	response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Session not created.");
           	return;
      }
      // The session expires after 300 seconds idle.
      httpSession.setMaxInactiveInterval(300);
      out.write("<vxml version=\"2.0\" xmlns=\"http://www.w3.org/2001/vxml\" application=\"callerRoot.jsp\">");
      out.write("\n    <var name=\"lang\" expr=\"application.promptlang\"/>\n    \n    \n    \n    \n    \n");
      out.write("    ");
 	
            
            // Defaults for the vars written below; if the lookup fails, error is set and the page
            // sends the caller to error.vxml.
            boolean error = false;
            int grt_type=0;
            String lang = null;
            VMUser vmuser = null;
            request.getHeader("Content-type");
            String callingNumber = "";
            String userPhone = null;
            Mailbox mb = null;
            String audioOID = null;
            int recordingType = 2; // standard 1, alternate 2
            boolean hasSpokenName = false;
            int extConfigured = 0;
            boolean isGDM = false;
            String id = null;
            String redirect_reason = null;
            String promptLang = null;

            
            try{
                // If vmuser or mailbox is missing from the session, the calls below throw and the
                // catch sets error.
                vmuser = (VMUser)httpSession.getValue("vmuser");
                mb  = (Mailbox)httpSession.getValue("mailbox");
                callingNumber = request.getParameter("calling_number");
                redirect_reason = request.getParameter("redirect_reason");
                promptLang = (String)httpSession.getValue("promptLang");

                Debug.log(this,3,"callingNumber: "+ callingNumber);
                Debug.log(this,3,"redirectReason: "+ redirect_reason);
                          
                String spokenName  = vmuser.getSpokenNameDN();
                userPhone = vmuser.getUserPhoneNo();
                isGDM  = vmuser.isGroup();
                id = vmuser.getUserId();


                // extConfigured is 1 exactly when the user has a non-empty phone number, else 0.
                if(userPhone == null || userPhone.equals(""))
                {
                    extConfigured = 0;
                }
                else
                {
                    extConfigured = 1;
                }
                // Only hasSpokenName is written out; the name itself is rewritten, e.g. "first
                // last" becomes "SpokenName=first+last".
                if(spokenName != null)
                {
		    hasSpokenName = true;
		    spokenName  = spokenName.replace(' ','+');
		    spokenName  =  "SpokenName="+spokenName;

                }
                else hasSpokenName = false;
                // The mailbox chooses the greeting from the calling number and redirect reason,
                // and the choice is kept on the session as currentGrt.
                Greeting grt =  mb.getCurrentGreeting(callingNumber,redirect_reason);

                httpSession.putValue("currentGrt", grt);
                grt_type    = grt.getType();
                recordingType = grt.getRecordingType(); //STANDARD =1ALTERNATE =2;
               	// For a standard recording, an OID of "0" stays "0" so the VoiceXML plays the
               	// default greeting; any other value is prefixed, e.g. "1234" becomes
               	// "Message=1234".
               	if(recordingType == 1)              //STANDARD =1ALTERNATE =2;
                {
                    audioOID = grt.getAudioOid();
                    Debug.log(this,3,"Greeting OID: '" + audioOID + "'");
                    if( !audioOID.trim().equals("0") )                    
                        audioOID = "Message=" + audioOID ;
                }
            }
            catch(Exception e)
            {
                // Any failure is logged and only flips error; the greeting form is still written
                // so the caller hears the error path.
                e.printStackTrace();
                error = true;
            }
            
        
      // error is written as 1 or 0 and checked first in the greeting block.
      out.write("\n    <var name=\"error\" expr=\"");
      out.print(error?1:0);
      out.write("\"/>\n");
      out.write("    <var name=\"grt_type\" expr=\"");
      out.print(grt_type);
      out.write("\" />\n");
      out.write("    <var name=\"repeat_greeting_count\" expr=\"0\" />\n");
      out.write("    <form id = \"play_user_greeting\">\n");
      out.write("        <!-- Greeting Values       -->\n");
      out.write("        <!-- STANDARD   1 -->\n");
      out.write("        <!-- ALTERNATE  2 -->\n");
      out.write("        <var name=\"hasGreeting\" expr=\"");
      out.print(recordingType);
      out.write("\" />\n");
      out.write("        <var name=\"hasSpokenName\" expr=\"");
      out.print(hasSpokenName?1:0);
      out.write("\" />\n");
      out.write("        <var name=\"extension\" expr=\"'");
      out.print(userPhone);
      out.write("'\" />\n");
      out.write("        <var name=\"extConfigured\" expr=\"");
      out.print(extConfigured);
      out.write("\" />\n");
      out.write("        <var name=\"isGDM\" expr=\"'");
      out.print( isGDM );
      out.write("'\" />\n");
      out.write("        <var name=\"id\" expr=\"'");
      out.print(id);
      out.write("'\" />\n");
      out.write("        <var name=\"redirectReason\" expr=\"'");
      // The request value goes through escapeExprString so quotes, backslashes and markup
      // characters cannot end the string literal or the attribute early.
      out.print(escapeExprString(redirect_reason));
      out.write("'\"/>\n");
    	out.write("\t<var name=\"greetingOId\" expr=\"'");
      out.print(audioOID);
      out.write("'\" />\n");
      // Order of checks: error goes to error.vxml; a standard greeting with OID '0', or an
      // alternate one, runs the default greeting subdialog with grt_type; any other standard
      // greeting plays its audio and continues to caller_main_form.
      out.write("        <block>\n");
      out.write("            <if cond = \"error== 1\">\n");
      out.write("                <goto next=\"error.vxml\"/>\n");
      out.write("            </if>\n");
      out.write("            <if cond = \"hasGreeting == '1'\">\n");
      out.write("\t\t<if cond=\"greetingOId == '0'\">\n");
      out.write("\t\t    <goto nextitem=\"playDefaultGrt\"/>\n");
      out.write("                <else/>\n");
      out.write("                    <audio src =\"");
      out.print(audioOID);
      out.write("\"/>  \n");
      out.write("                </if>     \n");
      out.write("            <elseif cond = \"hasGreeting == '2'\"/>\n");
      out.write("                <goto nextitem=\"playDefaultGrt\"/>\n");
      out.write("            </if>\n");
      out.write("            <goto next=\"#caller_main_form\"/>\n");
      out.write("        </block>\n");
      out.write("        <subdialog name=\"playDefaultGrt\" src=\"systemDefaultGrts.jsp\" namelist=\"grt_type\" method=\"post\">\n");
      out.write("           <filled>\n");
      out.write("               <goto next=\"#caller_main_form\"/>\n");
      out.write("           </filled> \n");
      out.write("        </subdialog>\n");
      out.write("    </form>\n");
      // On error the document is closed here, so the menu, transfer and recording forms are not
      // written.
      if (error) {
          out.write("</vxml>\n");
          return;
      }
      out.write("    \n");
      out.write("    <form id=\"caller_main_form\">\n");
      out.write("        <field name=\"caller_main_option\" modal=\"true\">\n");
      out.write("            <property name=\"termchar\" value=\"\"/>\n");
      out.write("            <property name=\"timeout\" value=\"1ms\"/>\n");
      out.write("            <property name=\"com.cisco.dtmf.termlength\" value=\"1\"/>\n");
      out.write("\n");
      out.write("            ");

                // Find out whether the greeter is configured to be able
                // to get out from greeting to the Operator
                String operatorNumber = MailboxManager.getOperatorNumber();
                // The operator counts as configured only for a non-null, non-empty number; this
                // flag gates key handling, the ignore list and the operator transfer form alike.
                boolean hasOperator = (operatorNumber != null) && !operatorNumber.equals("");

                CallerCallflowEffective ccfe = mb.getCallerCallflowEffective();
                // Keys with action 1, or action 5 when there is no operator, go into the ignore
                // property, e.g. '4' with action 1 and '0' with action 5 and no operator give
                // value="40".
                StringBuffer ignoredKeys = new StringBuffer(65);
                ignoredKeys.append("<property name=\"com.cisco.dtmf.ignore\" value=\"");
                for( int i = 0; i < CallerCallflow.DIAL_PAD_KEYS.length; i++ ) {
                    char key = CallerCallflow.DIAL_PAD_KEYS[i];
                    byte action = ccfe.getCallflowAction(key);
                    if( action == 1 ||
                        (action == 5 &&
                        !hasOperator) ) {
                        ignoredKeys.append(key);
                    }
                }
                ignoredKeys.append("\"/>");
                out.write(ignoredKeys.toString());
            
            // The record-at-the-tone prompt is left out for announcement-only mailboxes and for
            // greeting type 14.
            if( !mb.isAnnouncementOnly() && grt_type!= 14 ) {
            
      out.write("\n");
      out.write("                <prompt cond=\"application.play_recording_prompt == 'true'\">\n");
      out.write("                    <!--/*= TRACE MESSAGE voicemail vxml 2079 \"Record your message at the tone.  When you are finished, hang up or press # for more options.\" =*/-->\n");
      out.write("                    <audio expr=\"'prompt=voicemail/prompts/'+lang+'/AvAesopCustom/AvAesopCustom'+lang+'079.wav'\"/>\n");
      out.write("                </prompt>\n");
      out.write("            ");

            }
            
      out.write("\n");
      out.write("            \n");
      // Every key has an option, and the 1ms timeout sends a caller who presses nothing straight
      // to record_msg.
      out.write("            <option  dtmf=\"\\*\" value=\"*\"/>\n");
      out.write("            <option  dtmf=\"#\" value=\"#\"/>\n");
      out.write("            <option  dtmf=\"0\" value=\"0\"/>\n");
      out.write("            <option  dtmf=\"1\" value=\"1\"/>\n");
      out.write("            <option  dtmf=\"2\" value=\"2\"/>\n");
      out.write("            <option  dtmf=\"3\" value=\"3\"/>\n");
      out.write("            <option  dtmf=\"4\" value=\"4\"/>\n");
      out.write("            <option  dtmf=\"5\" value=\"5\"/>\n");
      out.write("            <option  dtmf=\"6\" value=\"6\"/>\n");
      out.write("            <option  dtmf=\"7\" value=\"7\"/>\n");
      out.write("            <option  dtmf=\"8\" value=\"8\"/>\n");
      out.write("            <option  dtmf=\"9\" value=\"9\"/>\n");
      out.write("            <noinput>\n");
      out.write("                <goto next=\"#record_msg\"/>  \n");
      out.write("            </noinput>\n");
      out.write("            <filled>\n");
      out.write("            ");

                // output action for each digit
                boolean hasCond = false;
                // Uses the exact opposite of the ignore-list test, so each key is either ignored
                // or gets a branch; the first branch opens the if, later ones add elseif, and the
                // if is closed only when at least one branch was written.
                for( int i=0; i<CallerCallflow.DIAL_PAD_KEYS.length; i++ ) {
                    char key = CallerCallflow.DIAL_PAD_KEYS[i];

                    String paramName = "caller_main_option";

                    byte action = ccfe.getCallflowAction(key);

                    // it might not make sense to define action 'Ignore' for specified key.
                    // however we allow that and not take any action or indicate of an error.
                    if( action != 1 &&
                        (hasOperator || action != 5) ) {

                        if( !hasCond ) {
                            hasCond = true;
                            out.write("<if cond=\"" + paramName + "=='" + key + "'\">");
                        }
                        else
                            out.write("<elseif cond=\"" + paramName + "=='" + key + "'\"/>");

                        // Per action: 2 records, 3 replays the greeting, 4 transfers to the key's
                        // number, 5 transfers to the operator, 6 plays a prompt and exits, 7 goes
                        // to login; any other value leaves the key's branch empty.
                        switch( action ) {
                            case 2:
            
                        out.write("<goto next=\"#record_msg\"/>");
            
                                break;
                            case 3:
            
                        out.write("\n");
                        // repeat_greeting_count starts at 0, so the greeting replays at most five
                        // times before the caller is sent to record a message.
                        out.write("                        <if cond=\"repeat_greeting_count &lt; 5\">\n");
                        out.write("                            <assign name=\"repeat_greeting_count\" expr=\"repeat_greeting_count+1\"/>\n");
                        out.write("                            <goto next=\"#play_user_greeting\"/> \n");
                        out.write("                        <else/>\n");
                        out.write("                            <goto next=\"#record_msg\"/>\n");
                        out.write("                        </if>\n");
                        out.write("            ");

                                break;
                            case 4: {
                                boolean validNumber = true;
                                String destNumber = null;
                                // When the transfer number cannot be resolved, the key falls back
                                // to the replay logic; an outcall error code of 4 also plays an
                                // extra prompt first.
                                try {
                                    destNumber = ccfe.getTransferNumber(key);
                                }
                                catch( CallerCallflowException e ) {
                                    Debug.log(this, 3, "CallerCallflowException" + e);
                                    validNumber = false;
                                    if( e.getCause() instanceof VMOutcallException ) {
                                        int errCode = ((VMOutcallException)e.getCause()).getErrorCode();
                                        if( errCode == 4 ) {
                                    // have to explicitly say that extension is invalid -- otherwise
                                    // playback menu / new recording.
            
                        out.write("<audio src=\"prompt=voicemail/prompts/" + promptLang + "/AvAesopCustom/AvAesopCustom" + promptLang + "221.wav\"/>");
            
                                        }
                                    }
                                }
                                if( validNumber ) {
                        out.write("<audio src=\"prompt=voicemail/prompts/" + promptLang + "/AvPHGreet/AvPHGreet" + promptLang + "005.wav\"/>");
            
                                    // The target uses the loop index i, which the transfer-form
                                    // loop below reuses for the form id.
                                    out.write("<goto next=\"#transfer_for_key_" + i + "\"/>");
            
                                }
                                else {
            
                        out.write("\n");
                        out.write("                            <if cond=\"repeat_greeting_count &lt; 5\">\n");
                        out.write("                                <assign name=\"repeat_greeting_count\" expr=\"repeat_greeting_count+1\"/>\n");
                        out.write("                                <goto next=\"#play_user_greeting\"/> \n");
                        out.write("                            <else/>\n");
                        out.write("                                <goto next=\"#record_msg\"/>\n");
                        out.write("                            </if>                                \n");
                        out.write("            ");

                                }
                            }   break;
                            // Reached only when hasOperator is true, because of the filter above;
                            // the target form is written further down under the same condition.
                            case 5:
                        out.write("<audio src=\"prompt=voicemail/prompts/" + promptLang + "/AvPHGreet/AvPHGreet" + promptLang + "005.wav\"/>");
                        out.write("<goto next=\"#transfer_operatot\"/>");
            
                                break;
                            case 6:
                        out.write("<audio src=\"prompt=voicemail/prompts/" + promptLang + "/AvSubExDown/AvOcwed" + promptLang + "007.wav\"/>");
                        out.write("<exit/>");
            
                                break;
                            case 7:
                        out.write("<goto next=\"login.vxml#login_id\"/>");
            
                                break;
                            // The branch condition is already written, so such a key is matched
                            // but does nothing inside filled.
                            default:
                                break;
                        } // end switch
                    }
                } // end for( int i=0; i<CallerCallflow.DIAL_PAD_KEYS.length; i++ )
                if(hasCond)
                    out.write("</if>");
            
      out.write("\n");
      out.write("            </filled>\n");
      out.write("        </field>\n");
      out.write("    </form>\n");
      out.write(" \n");
      out.write("    ");

        // generate code for transfer forms
        for( int i=0; i<CallerCallflow.DIAL_PAD_KEYS.length; i++ ) {
            char key = CallerCallflow.DIAL_PAD_KEYS[i];
            if( ccfe.getCallflowAction(key) == 4 ) {
                try {
                    String destNumber = ccfe.getTransferNumber(key);
            
      out.write("<form id=\"transfer_for_key_" + i + "\">");
            // A blind transfer: bridge is false and the destination is a tel: URI built from the
            // configured number.
            out.write("<transfer name=\"xfer_to\" dest=\"tel:" + destNumber + "\" bridge=\"false\"/>");
            out.write("</form>");
            
                }
                catch( CallerCallflowException e ){}
            }
        }

        // generate code for transfering to operator
        if( hasOperator ) {
            
      // Written under the same hasOperator test that allows action 5, so the goto written for that
      // action always has this form to reach.
      out.write("<form id=\"transfer_operatot\">");
            out.write("<transfer name=\"xferOperator\" dest=\"tel:" + operatorNumber + "\" bridge=\"false\"/>");
            out.write("</form>");
            
        }
    
      out.write("\n");
      out.write("    \n");
      out.write("    \n");
      out.write("    <form id=\"record_msg\">\n");
      out.write("        <block>\n");
      out.write("        ");
 // Uses the same test as the recording prompt: normal mailboxes submit the caller's ANI and name
 // to callerMsgRecord.jsp, while announcement-only mailboxes and greeting type 14 exit.
 if( !mb.isAnnouncementOnly() && grt_type != 14 ) { 
      out.write("<var name=\"calling_number\" expr=\"session.telephone.ani\"/>");
      out.write("<var name=\"caller_name\" expr=\"session.telephone.caller_name\"/>");
      out.write("<submit next=\"callerMsgRecord.jsp\" namelist=\"calling_number caller_name\" method=\"post\"/>");
 } else { 
      out.write("<exit/>");
 } 
      out.write("\n");
      out.write("        </block>\n");
      out.write("    </form>        \n");
      out.write("</vxml>\n\n\n\n\n\n\n");
    } catch (Throwable t) {
      // SkipPageException ends quietly; other throwables clear buffered output and go to the page
      // context's exception handling.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try { out.clearBuffer(); } catch (java.io.IOException e) {}
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Always releases the page context, including after the early returns.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
