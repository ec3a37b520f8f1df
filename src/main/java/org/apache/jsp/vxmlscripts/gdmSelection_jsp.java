/*
 * Renders a VoiceXML document that reads the caller's general delivery mailboxes aloud as numbered
 * pages of up to eight entries each. The entries come from the VMUser stored in the session. Their
 * count decides how many select_gdm_N forms are written, and no more than five are written. The
 * first form plays an intro prompt and jumps to select_gdm_1. Each page form speaks its entries in
 * a prompt order that depends on the language code, accepts a digit per entry, 9 for the next
 * page, 0 for help and * for the main menu, and posts the choice with the page offset to
 * gdmLogin.jsp; a logout form and a hangup catch end the document.
 */
package org.apache.jsp.vxmlscripts;

import javax.el.ExpressionFactory;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;

import org.apache.AnnotationProcessor;
import org.apache.jasper.runtime.HttpJspBase;

public final class gdmSelection_jsp extends HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * One factory shared by every instance of the page; it hands out the per-request page context
   * and takes it back in the finally block.
   */
  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  private static java.util.List _jspx_dependants;

  private ExpressionFactory _el_expressionfactory;
  private AnnotationProcessor _jsp_annotationprocessor;

  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Looks up the EL expression factory from the JSP application context and the annotation
   * processor stored as a servlet-context attribute under its class name.
   */
  public void _jspInit() {
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
    _jsp_annotationprocessor = (AnnotationProcessor) getServletConfig().getServletContext().getAttribute(AnnotationProcessor.class.getName());
  }

  public void _jspDestroy() {
  }

  /**
   * The whole document goes through the buffered writer; the two inner try blocks print their
   * stack traces and keep rendering, while anything else thrown ends in the Throwable handler at
   * the end.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    final javax.servlet.jsp.PageContext pageContext;
    javax.servlet.http.HttpSession session = null;
    final javax.servlet.ServletContext application;
    final javax.servlet.ServletConfig config;
    javax.servlet.jsp.JspWriter out = null;
    final java.lang.Object page = this;
    java.lang.Object _jspx_page = page;
    javax.servlet.jsp.JspWriter _jspx_out = null;
    javax.servlet.jsp.PageContext _jspx_page_context = null;

    try {
      response.setContentType("text/html");
      // Asks for a session-enabled page context with an 8192-character buffer and auto-flush, so
      // output still held in the buffer can be dropped by clearBuffer if the page fails.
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

                // Only an existing session is used; without one the caller gets a 500 error
                // instead of the document.
                HttpSession userSession = request.getSession(false);
                if(userSession == null){
                    response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Session not created.");
                    return;
                }
           // Limits the session to 300 seconds, five minutes, of inactivity.
           userSession.setMaxInactiveInterval(300);

      out.write("<vxml version=\"2.0\" xmlns=\"http://www.w3.org/2001/vxml\" application=\"root.jsp\" xml:lang=\"");
      // getValue is the older name for getAttribute; a missing language attribute is printed as
      // the text null.
      out.print(userSession.getValue("language"));
      out.write("\">");
      out.write("\n    \n    <meta name = \"author\" content = \"Jordan\"/> \n    <meta name = \"copyright\" content = \"2002 Acme Telecom Ltd.\"/>\n    <meta name = \"description\" content = \"General Delivery Mailbox Selection\"/>\n\n    <var name=\"lang\" expr=\"application.promptlang\"/>\n    \n    <!--\n\t1. Says \"General Delivery Mailboxes.\" \n\t2. Retrieves the common parameters and the number of GDMs\n\t3. Jumps to the form select_gdm_1 - which will be the first form rendered by the controller for loop. \n     -->\n     <form id=\"select_gdm\">\n\t<block name=\"gdm_prompt\">\n\t    <!--/*= TRACE MESSAGE voicemail vxml 2027 \"General Delivery Mailboxes.\" =*/-->\t\n\t    <audio expr=\"'prompt=voicemail/prompts/'+lang+'/AvAesopCustom/AvAesopCustom'+lang+'027.wav'\"/>\n            ");

                // Declared outside the try so the paging code below can read them; if any lookup
                // throws, numOfGDM stays 0 and no select_gdm form is written.
                com.cisco.aesop.voicemail.VMUser vmuser = null;
                String promptLang=null;
                com.cisco.aesop.voicemail.VMUser[] gdmList = null;
                int numOfGDM = 0;

                try{
                    promptLang=(String)userSession.getValue("promptLang");
                    vmuser=(com.cisco.aesop.voicemail.VMUser)userSession.getValue("vmuser");
                    gdmList=vmuser.getGDMInfo();
                    // A null list counts as zero entries.
                    if(gdmList!=null)
                        numOfGDM = gdmList.length;
                    com.cisco.aesop.voicemail.Debug.log(page, 3, "NUMBER OF GDM is"+numOfGDM);  

                }
                catch(Exception e) {
                   e.printStackTrace();
                }
                
            
      out.write(" \t \t\t\n\t    <goto next=\"#select_gdm_1\"/> \n\t \n        </block>\t\n    </form>\n\n     <!--\n\tController for loop. It uses the number of GDMs fetched in the previous form tag to do the approporiate rendering\n      -->\t\n    ");

        // Eight entries per page and at most five pages, so no more than 40 entries are offered.
        int maxListItems = 5;
        int currGdmListCount = 0;
                int currentMenu = 0;
        int gdmListCount = 8;
        int menuCount;
        // Ceiling division. For 19 entries, 19 % 8 = 3, so menuCount = 19 / 8 + 1 = 3. Exactly 16
        // entries give 2, and zero entries give 0.
        if (numOfGDM % gdmListCount != 0)menuCount = (numOfGDM / gdmListCount) + 1; 
        else menuCount = numOfGDM / gdmListCount;
        int gdmCount = 0;
        // currGdmListCount is the 1-based index of the last entry a page may hold, e.g. 16 on page
        // 2; currentMenu keeps the page number for the gdm_menu value written at the end of the
        // form.
        for (gdmCount = 1 ; gdmCount <= menuCount && gdmCount <= maxListItems; gdmCount++){
            currGdmListCount = gdmListCount*(gdmCount);
            currentMenu = gdmCount;
    
      out.write("\t\t\n    <form id=\"select_gdm_");
      out.print(gdmCount);
      out.write("\">\n\n\t<field name=\"gdm_option\" modal=\"true\">\n\t    <property name=\"com.cisco.dtmf.termlength\" value=\"1\"/>\n            ");

            // A failure while speaking entries is printed and swallowed, so the form still gets
            // its fixed options and filled handler.
            try{
    
      out.write("<prompt>");

            int i=0;
            // option counts the entries spoken on this page and is the key the caller presses,
            // starting again at 1 on every page.
            int option = 0;
            // Walks this page's slice of the 1-based list. Page 2 of 19 entries runs i from 16 - 7
            // = 9 to 16, and page 3 runs from 17 to 19, where it stops at numOfGDM; i - 1 gives
            // the array index.
            for(i = currGdmListCount-(gdmListCount-1); i <= numOfGDM && i <= currGdmListCount; i++){
                String gdmUserName = gdmList[i-1].getSpokenNameDN();
                String gdmUserPhone = gdmList[i-1].getUserPhoneNo();
                option ++;
            	String num=""+option;
            	// KOR, JPN and TUR each get their own prompt order; every other code takes the
            	// else branch further down.
            	if(promptLang.equals("KOR") || promptLang.equals("JPN") || promptLang.equals("TUR")){
            	if(promptLang.equals("KOR")){  
                    // KOR reads a phone number after prompt 161 before the spoken name. When there
                    // is no phone and no spoken name, a group entry has its user id read digit by
                    // digit instead.
                    if(!(gdmUserPhone.equals(""))){
            	    	
            	    	
      out.write("<audio src=\"prompt=voicemail/prompts/");
      out.print(promptLang);
      out.write("/AvAesopCustom/AvAesopCustom");
      out.print(promptLang);
      out.write("161.wav\"/>");
      out.write("<say-as interpret-as=\"vxml:phone\">");
      out.write("<value expr=\"'" + gdmUserPhone + "'\"/>");
      out.write("</say-as>");

            	    }else if(gdmUserName == null && gdmUserPhone.equals("") && gdmList[i-1].isGroup()){
                    String uaddr = null;    
                      uaddr = gdmList[i-1].getUserId();

      out.write("<say-as interpret-as=\"vxml:digits\">");

                           out.write("<value expr=\"'" + uaddr + "'\"/>");

      out.write("</say-as>");

                	}
    		
    			if(gdmUserName != null){
                    // A spoken name becomes an audio source by turning spaces into plus signs and
                    // prefixing SpokenName=, so a name value ab cd gives SpokenName=ab+cd.
                    String gdmUserNameWAV = gdmUserName.replace(' ', '+');
                    gdmUserNameWAV = "SpokenName=" + gdmUserNameWAV;
                    
                    
      out.write("<audio src=\"");
      out.print(gdmUserNameWAV);
      out.write("\"/>");

            	}
             		
            	    
      out.write("<audio expr=\"'prompt=voicemail/prompts/");
      out.print(promptLang);
      out.write("/AvAesopCustom/AvAesopCustom");
      out.print(promptLang);
      out.write("114.wav'\"/>");
      out.write("<audio src=\"prompt=voicemail/prompts/");
      out.print(promptLang);
      out.write("/AvAddrSearch/AvAddrSearch");
      out.print(promptLang);
      out.write("013.wav\"/>");
            
        		
      // The entry's key number is read as digits, followed by the pause prompt.
      out.write("<say-as interpret-as=\"vxml:digits\">");

                        out.write("<value expr=\"'" + num + "'\"/>");

      out.write("</say-as>");
            	   
            	    
            	    
      out.write("<audio src=\"prompt=voicemail/prompts/");
      out.print(promptLang);
      out.write("/AvConvPause/AvConvPause");
      out.print(promptLang);
      out.write("008.wav\"/>");

            	}else if(promptLang.equals("JPN") || promptLang.equals("TUR") ){
    
      // JPN and TUR play prompt 114 before the spoken name, and only then the phone number or
      // group id.
      out.write("<audio expr=\"'prompt=voicemail/prompts/");
      out.print(promptLang);
      out.write("/AvAesopCustom/AvAesopCustom");
      out.print(promptLang);
      out.write("114.wav'\"/>");
    			
        		if(gdmUserName != null){
                    String gdmUserNameWAV = gdmUserName.replace(' ', '+');
                    gdmUserNameWAV = "SpokenName=" + gdmUserNameWAV;
                    
                    
      out.write("<audio src=\"");
      out.print(gdmUserNameWAV);
      out.write("\"/>");
            
        		        		}
    			if(!(gdmUserPhone.equals(""))){
            
      out.write("<audio src=\"prompt=voicemail/prompts/");
      out.print(promptLang);
      out.write("/AvAesopCustom/AvAesopCustom");
      out.print(promptLang);
      out.write("161.wav\"/>");
      out.write("<say-as interpret-as=\"vxml:phone\">");
      out.write("<value expr=\"'" + gdmUserPhone + "'\"/>");
      out.write("</say-as>");
            
            	}else if(gdmUserName == null && gdmUserPhone.equals("") && gdmList[i-1].isGroup()){
                    String uaddr = null;    
                      uaddr = gdmList[i-1].getUserId();

      out.write("<say-as interpret-as=\"vxml:digits\">");

                           out.write("<value expr=\"'" + uaddr + "'\"/>");

      out.write("</say-as>");

            	    }

            	    // Only JPN plays the 013 prompt before the key number.
            	    if(promptLang.equals("JPN")){
            	    
      out.write("<audio src=\"prompt=voicemail/prompts/");
      out.print(promptLang);
      out.write("/AvAddrSearch/AvAddrSearch");
      out.print(promptLang);
      out.write("013.wav\"/>");
    	 			}
     
      out.write("<say-as interpret-as=\"vxml:digits\">");

                        out.write("<value expr=\"'" + num + "'\"/>");

      out.write("</say-as>");
            
            	    
            	    
      out.write("<audio src=\"prompt=voicemail/prompts/");
      out.print(promptLang);
      out.write("/AvConvPause/AvConvPause");
      out.print(promptLang);
      out.write("008.wav\"/>");

            	}
         }else{ 		
                // In the default branch HUN skips this leading 013 prompt and plays it after the
                // spoken name instead.
                if(!(promptLang.equals("HUN"))){
            
      out.write("<audio src=\"prompt=voicemail/prompts/");
      out.print(promptLang);
      out.write("/AvAddrSearch/AvAddrSearch");
      out.print(promptLang);
      out.write("013.wav\"/>");
                }

            	// RUS uses prompt 258 where the other default-branch codes use 114.
            	if(promptLang.equals("RUS")){
            	
      out.write("<audio expr=\"'prompt=voicemail/prompts/");
      out.print(promptLang);
      out.write("/AvAesopCustom/AvAesopCustom");
      out.print(promptLang);
      out.write("258.wav'\"/>");

            	}else{
            	
      out.write("<audio expr=\"'prompt=voicemail/prompts/");
      out.print(promptLang);
      out.write("/AvAesopCustom/AvAesopCustom");
      out.print(promptLang);
      out.write("114.wav'\"/>");
            	}

                if(gdmUserName != null){
                    String gdmUserNameWAV = gdmUserName.replace(' ', '+');
                    gdmUserNameWAV = "SpokenName=" + gdmUserNameWAV;
                    
                    
      out.write("<audio src=\"");
      out.print(gdmUserNameWAV);
      out.write("\"/>");
            
        		}
    			
    			if(promptLang.equals("HUN")){
            
      out.write("<audio src=\"prompt=voicemail/prompts/");
      out.print(promptLang);
      out.write("/AvAddrSearch/AvAddrSearch");
      out.print(promptLang);
      out.write("013.wav\"/>");
    			}
            
        		if(!(gdmUserPhone.equals(""))){
        		// When a phone number is present, HUN reads it before prompt 161, while the other
        		// codes read it after the prompt.
        		if(promptLang.equals("HUN")){   
        		
      out.write("<say-as interpret-as=\"vxml:phone\">");
      out.write("<value expr=\"'" + gdmUserPhone + "'\"/>");
      out.write("</say-as>");

      			}
            
      out.write("<audio src=\"prompt=voicemail/prompts/");
      out.print(promptLang);
      out.write("/AvAesopCustom/AvAesopCustom");
      out.print(promptLang);
      out.write("161.wav\"/>");

    			if(!(promptLang.equals("HUN"))){
            
      out.write("<say-as interpret-as=\"vxml:phone\">");
      out.write("<value expr=\"'" + gdmUserPhone + "'\"/>");
      out.write("</say-as>");
    			}
        		}else if(gdmUserName == null && gdmUserPhone.equals("") && gdmList[i-1].isGroup()){
                    String uaddr = null;    
                      uaddr = gdmList[i-1].getUserId();

      out.write("<say-as interpret-as=\"vxml:digits\">");

                           out.write("<value expr=\"'" + uaddr + "'\"/>");

      out.write("</say-as>");

            	}
            
      // Unlike the KOR, JPN and TUR branches, the pause comes before the key digits here.
      out.write("<audio src=\"prompt=voicemail/prompts/");
      out.print(promptLang);
      out.write("/AvConvPause/AvConvPause");
      out.print(promptLang);
      out.write("008.wav\"/>");
            	
      out.write("<say-as interpret-as=\"vxml:digits\">");

                        out.write("<value expr=\"'" + num + "'\"/>");

      out.write("</say-as>");

            	}
    				        
            }
            
                                // Prompt 049 is added only when entries remain past this page's
                                // last index.
                                if(numOfGDM > currGdmListCount){
            
      out.write("<audio src=\"prompt=voicemail/prompts/");
      out.print(promptLang);
      out.write("/AvAesopCustom/AvAesopCustom");
      out.print(promptLang);
      out.write("049.wav\"/>");
    	                }
            	
      out.write("<audio src=\"prompt=voicemail/prompts/");
      out.print(promptLang);
      out.write("/AvSubMenu/AvSubMenu");
      out.print(promptLang);
      out.write("006.wav\"/>");
 	
          out.write("</prompt>");


          // One DTMF option per entry on this page. For page 3 of 19 entries the bound is 19 - 8 *
          // 2 = 3, so keys 1 to 3; a full page stops at 8.
          int onlyOnePerPage = gdmCount;
            for(option = 1; option <= (numOfGDM-(gdmListCount*(onlyOnePerPage-1))) && option<=gdmListCount; option++){

      out.write("<option dtmf=\"" + option + "\" value= \"" + option + "\"/>");

              }

            // Key 9 is offered only when more entries remain and this is not the fifth page, since
            // no form exists beyond it.
            if(numOfGDM > currGdmListCount){
               if(gdmCount < maxListItems)
            
      out.write("<option dtmf=\"9\" value= \"9\"/>");
          
            }

            }catch(Exception e){
                e.printStackTrace();
            }
            
      // These fixed parts are shared by every page. Key 0 plays help and clears the field so it is
      // asked again. Key * and a second no-input go to the main menu. A no-match plays an error
      // prompt and reprompts.
      out.write("\n\t    <option dtmf=\"0\" value= \"0\"/>\n\t    <option dtmf=\"\\*\" value= \"*\"/>\n\n\t    <noinput count = \"1\">\t\t\n\t\t<reprompt/>\n\t    </noinput>\n\t    <noinput count = \"2\">\n\t\t<goto next=\"goto_main.vxml#sub_option\"/>\n\t    </noinput>\n\t    <nomatch>\n \t\t<log expr=\"gdm_option\" label=\"45\"></log>\n\t\t<!--/*= TRACE MESSAGE voicemail vxml 5010 \"Invalid selection. Try again.\" =*/-->\n\t\t<audio expr=\"'prompt=voicemail/prompts/'+lang+'/AvConvUtils/AvConvUtils'+lang+'010.wav'\"/>\n\t \t<reprompt/>\n\t    </nomatch>\n\n\t    <filled>\n\t\t<log expr=\"gdm_option\" label=\"45\"></log>\n                <if cond=\"gdm_option==0\">\n\t\t    <!--/*= TRACE MESSAGE voicemail vxml 2028 \"General Delivery Mailbox help.  Use this list to choose the general delivery mailbox you want to log into.  When you hear the general delivery mailbox you want, press its number.  To go back to the Main Menu press *\" =*/-->\n\t\t    <audio expr=\"'prompt=voicemail/prompts/'+lang+'/AvAesopCustom/AvAesopCustom'+lang+'028.wav'\"/>\n                    <!--/*= TRACE MESSAGE voicemail vxml 20055 \"2 second silence\" =*/-->\n");
      out.write("                    <audio expr=\"'prompt=voicemail/prompts/'+lang+'/AvSubUtils/AvSubUtils'+lang+'055.wav'\"/>\n                    <audio expr=\"'prompt=voicemail/prompts/'+lang+'/AvSubUtils/AvSubUtils'+lang+'055.wav'\"/>\n                    <clear namelist=\"gdm_option\"/>\n                <elseif cond=\"gdm_option=='*'\"/>\n                    <goto next=\"goto_main.vxml#sub_option\"/>\n\t\t\n\t\t");
// Mirrors the condition on the key 9 option, so the jump to select_gdm_N+1 is written only where
// that form exists.
if(numOfGDM > currGdmListCount && gdmCount < maxListItems){
      out.write("\n\t\t    <elseif cond=\"gdm_option == 9\"/>\n\t\t     \t<goto next=\"#select_gdm_");
      out.print(gdmCount+1);
      out.write("\"/>\n                    <else/>\n\t\t");
} else {
      out.write("\n\t\t    \t\t\t    \n                    <else/>\n\t\t");
}
      out.write("\n\t\t    <var name=\"gdm_menu\" expr=\"");
      // gdm_menu is the number of entries on earlier pages, 8 * (page - 1), and is posted with
      // gdm_option. Page 2 with key 3 therefore points at list entry 8 + 3 = 11.
      out.print(gdmListCount*(currentMenu-1));
      out.write("\"/>\n                    <submit next=\"gdmLogin.jsp\" namelist=\"gdm_option gdm_menu\" method=\"post\"/>\n                </if>\n\t    </filled>\n\t</field>\n    </form>\n\n    ");
} // end loop 

      // The logout form runs logout.jsp as a subdialog and then goes to aesop_main.vxml; a hangup
      // anywhere jumps to logout.jsp#hangup.
      out.write("\t\n      \n    <form id=\"logout\">\n\t<subdialog name=\"logout\" src=\"logout.jsp\"/>\n\t<block><goto next=\"aesop_main.vxml\"/></block>\n    </form>\n\n    <!-- \n        Catches the telephone hangup event.  It is used to logout of\n        mailbox and go to the aesop Main Menu.\n      -->\n    <catch event=\"connection.disconnect.hangup\">\n        <goto next=\"logout.jsp#hangup\"/>\n    </catch>\n\n</vxml>\n\n");
    } catch (Throwable t) {
      // A SkipPageException ends the page quietly. Any other throwable has whatever is still
      // buffered discarded, then goes to the page context's error handling.
      if (!(t instanceof javax.servlet.jsp.SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try {
            out.clearBuffer();
          } catch (java.io.IOException e) {}
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on every exit, including the early return after sendError.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
