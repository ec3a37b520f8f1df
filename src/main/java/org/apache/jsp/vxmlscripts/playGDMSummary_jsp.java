/*
 * Renders a VoiceXML summary of new and urgent message counts for each GDM entry returned by
 * getGDMInfo, for the user stored as vmuser in the session. For each entry whose personal mailbox
 * has new messages, it writes a block with the count prompt, the 114 prompt and the entry's
 * identity: spoken-name audio, phone number, or, when neither exists, its user id read as digits.
 * A second block then announces the urgent count. Counts of 21 or more share one prompt. Any
 * exception stops the loop silently, keeping the blocks already written, and the form then jumps
 * to main.vxml#sub_option.
 */
package org.apache.jsp.vxmlscripts;

import com.cisco.aesop.voicemail.Debug;
import com.cisco.aesop.voicemail.Mailbox;
import com.cisco.aesop.voicemail.VMUser;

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

public final class playGDMSummary_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  private static java.util.List _jspx_dependants;

  private ExpressionFactory _el_expressionfactory;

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

      	// Passing false creates no session; without one the request ends with a 500 error.
      	HttpSession sessionObj = request.getSession(false);

	if (sessionObj == null) {
                response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Session not created.");
                return;
	}

        sessionObj.setMaxInactiveInterval(300);

      // application=root.jsp makes the page-level lang variable read application.promptlang from
      // that root document, while server-side prompt paths use the promptLang session value.
      out.write("<vxml version=\"2.0\" xmlns=\"http://www.w3.org/2001/vxml\" application=\"root.jsp\" xml:lang=\"");
      out.print( sessionObj.getValue("language") );
      out.write("\">");
      out.write("\n    \n");
      out.write("    <meta name = \"author\" content = \"Alex Doe (adoe)\"/> \n    <meta name = \"copyright\" content = \"2006 Example Corp.\"/>\n    <meta name = \"description\" content = \"General Delivery Mailbox Message Summary\"/>\n\n    <var name=\"lang\" expr=\"application.promptlang\"/>\n    <!--\n\tPlay's the summary of new and urgent messages in each of the GDMs the user is a member of \n      -->\t\n    <form id=\"summary\">\n      \t\n\t");
      out.write("\n\t\n\t\n\t\n\n        ");

	  	// These hold values for the entry currently in the loop and are overwritten on each pass.
	  	int number_of_new_messages = 0;
	  	int number_of_new_urgent_messages = 0;
	  	
	  	VMUser user = null;
	  	Mailbox mbox = null;
        	String audRef = null;
		VMUser gdm_list[] = null;
		int number_of_gdms = 0;
		String spk_nam_dn = null;
		String visual_dn = null;

		// The closing markup is written after this try whatever happens inside it, because the
		// catch swallows every Exception.
		try {

	  		String lang = (String) sessionObj.getValue("promptLang");

	 		user = (VMUser)sessionObj.getValue("vmuser");

			gdm_list = user.getGDMInfo();
			
			// A null list counts as zero entries, so only the jump to main.vxml#sub_option is
			// produced.
			if (gdm_list!=null)
				number_of_gdms = gdm_list.length;

			Debug.log(this, 3 , "NUMBER OF GDM is " + number_of_gdms);	
			int publicMailbox = -1;
		
	 		 for (int i =0;i<number_of_gdms;i++) {
	    			mbox = gdm_list[i].getPersonalMailbox();
		    		number_of_new_messages = mbox.getMessageCounts().getNew();
			  	Debug.log(this, 3 , "Total number of new msgs: "+ number_of_new_messages);
		  		number_of_new_urgent_messages = mbox.getMessageCounts().getNewUrgent();
			  	Debug.log(this, 3 , "Total number of new urgent msgs: "+ number_of_new_urgent_messages);
	
	      
		      		// An entry with no new messages writes nothing, and its urgent count is never
		      		// announced, because the urgent check sits inside this branch.
		      		if (number_of_new_messages > 0) {

	    				spk_nam_dn = gdm_list[i].getSpokenNameDN();
					visual_dn = gdm_list[i].getUserPhoneNo();
					// An empty phone number is treated as missing, so it gets no phone prompt and
					// does not block the user-id fallback.
					if ((visual_dn!=null) && (visual_dn.equals("")))
					{
						visual_dn = null;
					}
					
					audRef = "";

					 // Count prompts are numbered 177 plus the count: 1 new message gives 178.wav
					 // and 20 gives 197.wav, while 21 or more share 198.wav.
					 if (number_of_new_messages < 21)
                                       	 	audRef = audRef+(177 + number_of_new_messages) + ".wav";
                              		 else
                                        	audRef = "198.wav";
		     	 	
			
      out.write("<block>");
      out.write("<audio src=\"prompt=voicemail/prompts/");
      out.print(lang);
      out.write("/AvAesopCustom/AvAesopCustom");
      out.print( lang);
      out.print(audRef);
      out.write("\"/>");
      out.write("<audio src=\"prompt=voicemail/prompts/");
      out.print(lang);
      out.write("/AvAesopCustom/AvAesopCustom");
      out.print( lang );
      out.write("114.wav\"/>");

					 if (spk_nam_dn!=null)
					 {
					 	// Spaces become '+' in the audio source; a spoken name value of a b
					 	// becomes SpokenName=a+b.
					 	spk_nam_dn = "SpokenName=" + spk_nam_dn.replace(' ','+');
								 	
      out.write("<audio src=\"");
      out.print(spk_nam_dn);
      out.write("\"/>");

					 }

					 if (visual_dn!=null)
					 {
						 // For HUN, the 161 prompt follows the phone number instead of preceding
						 // it.
						 if (!( lang.equals("HUN") ))
						 {
					
      out.write("<audio src=\"prompt=voicemail/prompts/");
      out.print(lang);
      out.write("/AvAesopCustom/AvAesopCustom");
      out.print( lang );
      out.write("161.wav\"/>");

						}
                                                
        out.write("<prompt>");
        out.write("<say-as interpret-as=\"vxml:phone\">");
        // The number sits inside a single-quoted ECMAScript string and is spoken with the phone
        // interpretation.
        out.write("<value expr=\"'"+ visual_dn +"'\"/>");
        out.write("</say-as>");
        out.write("</prompt>");

						if (lang.equals("HUN"))
						 {

      out.write("<audio src=\"prompt=voicemail/prompts/");
      out.print(lang);
      out.write("/AvAesopCustom/AvAesopCustom");
      out.print( lang );
      out.write("161.wav\"/>");

						}
					}
					// The user id is read digit by digit only when both the spoken name and the
					// phone number are null.
					if ((spk_nam_dn==null)&&(visual_dn==null))
					{

					 	String uid=gdm_list[i].getUserId();
                                                
        out.write("<prompt>");
        out.write("<say-as interpret-as=\"vxml:digits\">");
        out.write("<value expr=\"'"+ uid +"'\"/>");
        out.write("</say-as>");
        out.write("</prompt>");

					}



      out.write("</block>");

					// play the urgent new messages
					audRef = "";
					if (number_of_new_urgent_messages > 0)
					{
						// When the only new message is also urgent, the single 135 prompt replaces
						// the counted form.
						if (number_of_new_urgent_messages == 1 && number_of_new_messages == 1)
						{

      out.write("<block>");
      out.write("<audio src=\"prompt=voicemail/prompts/");
      out.print( lang);
      out.write("/AvSubMsgCount/AvSubMsgCount");
      out.print( lang);
      out.write("135.wav\"/>");
      out.write("</block>");

						} else {
                              		 		// Urgent prompts are 0 followed by 22 plus the count:
                              		 		// 1 urgent among several new gives 023.wav, 2 gives
                              		 		// 024.wav and 20 gives 042.wav, while 21 or more use
                              		 		// 006.wav.
                              		 		if (number_of_new_urgent_messages < 21) 
                                       	 			audRef = "0" + (22+number_of_new_urgent_messages) + ".wav";
                              		 		else
                                        			audRef = "006.wav";
	
		
      out.write("<block>");
      out.write("<audio src=\"prompt=voicemail/prompts/");
      out.print( lang);
      out.write("/AvSubMsgCount/AvSubMsgCount");
      out.print( lang);
      out.print(audRef);
      out.write("\"/>");
      out.write("</block>");

						}
					}
				}
			 }
		} catch (Exception ex) {
		}
	

      // Written after the try, so the jump follows whatever summary blocks were completed before
      // the loop ended.
      out.write("\n        <block>\n            <goto next = \"main.vxml#sub_option\"/>\n        </block>\n    </form>\n\n    <!-- \n        Catches the telephone hangup event.  It is used to logout of\n        mailbox and go to the aesop Main Menu.\n      -->\n    <catch event=\"connection.disconnect.hangup\">\n        <goto next=\"logout.jsp#hangup\"/>\n    </catch>\n\n</vxml>\n\n");
    } catch (Throwable t) {
      // Any throwable except SkipPageException clears the buffer, if there is one, and goes to
      // handlePageException.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try { out.clearBuffer(); } catch (java.io.IOException e) {}
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Always returns the page context to the factory, including after the early return.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
