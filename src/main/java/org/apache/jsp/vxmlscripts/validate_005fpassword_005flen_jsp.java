/*
 * Checks the length of a new password against the mailbox manager's limits and speaks the matching
 * error prompt in VoiceXML. _jspService reads password1 from the request and sets flag to 0
 * (length fine), 1 (too short) or 2 (too long). It prints flag, min, max and the session's
 * promptLang as VoiceXML variables. The VoiceXML block then plays prompts chosen by flag and
 * language and returns flag, while a hangup jumps to logout.jsp#hangup. Requests with a multipart
 * form body skip the check.
 */
package org.apache.jsp.vxmlscripts;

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

public final class validate_005fpassword_005flen_jsp extends HttpJspBase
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
      out.write("    <form id=\"validate_password_len\">\n");
      out.write("        \n");
      out.write("        \n");
      out.write("        ");

            com.cisco.aesop.entity.user.LocalUser luser = null;
            // initialize the flag back to zero
            int flag = 0;
            // min and max stay 0 for a multipart request and are printed that way.
            int min = 0;
            int max = 0;
            int len;
            
			// Only an existing session is used; none is created here.
			HttpSession vxmlSession = request.getSession(false);
			if (vxmlSession == null) {
				    response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Session not created.");
            }
			
	    // session times out in 300 seconds.
            vxmlSession.setMaxInactiveInterval(300);
            
            VMUser vmUser = (VMUser)vxmlSession.getValue("vmuser");
            
            com.cisco.aesop.voicemail.MailboxManager mman = com.cisco.aesop.voicemail.MailboxManager.getInstance();
            
           
            // promptLang is put in the session by the password validation page after an accepted
            // login; a missing value prints as the text null inside the lang variable.
            String promptLang = (String) vxmlSession.getValue("promptLang");

            // check whether the content is multipart or not.
	    int multipart = 0; 
	    // The servlet API matches header names case-insensitively. Any Content-type containing
	    // multipart/form-data sets multipart to 1, and a missing or empty header leaves it 0.
	    String contentType = request.getHeader("Content-type"); 
	    if(contentType != null && (!contentType.equals(""))) { 
	    	if(contentType.indexOf("multipart/form-data") != -1) {
	        	multipart = 1;
                } else {
	        	multipart = 0;
		}
	    }
	    
            // For a multipart request flag stays 0, so the caller sees the length as acceptable
            // and no prompt plays.
            if (multipart == 0) {
		
                // Example with min 4 and max 8: "12" has length 2 and gives flag 1, "123456789"
                // has length 9 and gives flag 2, and "12345" keeps flag 0.
                String password = request.getParameter("password1");
            	// get the min and max password length from the mailbox manager
            	min = mman.getMinPasswordLength();
            	max = mman.getMaxPasswordLength();
                len = password.length();

		// Too short is tested first, so flag 2 is only possible once the length reaches min.
		if (len < min) {
                    flag = 1;
            	} else {
                    if(len > max) {
                        flag = 2;
                    }
            	}
	   }
                
      out.write("\n");
      // flag, min and max are printed as bare numbers for the VoiceXML expressions; lang is quoted
      // so it becomes a string.
      out.write("        <var name=\"flag\" expr=\"");
      out.print(flag);
      out.write("\" />\n");
      out.write("        <var name=\"min\" expr=\"");
      out.print(min);
      out.write("\" />\n");
      out.write("        <var name=\"max\" expr=\"");
      out.print(max);
      out.write("\" />\n");
      out.write("        <var name=\"lang\" expr=\"'");
      out.print(promptLang);
      out.write("'\"/>\n");
      out.write("\n");
      out.write("        <block> \n");
      // Flag 1 plays prompts 013 and 021, speaks min, then plays 023.
      out.write("            <if cond = \"flag==1\">\n");
      out.write("                <prompt>\n");
      out.write("		    <!--/*= TRACE MESSAGE voicemail vxml 17013 \"Invalid password. For help, press 0, or contact your system administrator.\" =*/-->");
      out.write("	\n");
      // The audio path is built at call time from lang; with lang 'XX' it becomes
      // prompt=voicemail/prompts/XX/AvSubSetupUtils/AvSubSetupUtilsXX013.wav.
      out.write("                    <audio expr=\"'prompt=voicemail/prompts/'+lang+'/AvSubSetupUtils/AvSubSetupUtils'+lang+'013.wav'\"/>\n");
      out.write("		    <!--/*= TRACE MESSAGE voicemail vxml 17021 \"A password protects the privacy of your messages. Your password must be at least.\" =*/-->");
      out.write("	\n");
      out.write("                    <audio expr=\"'prompt=voicemail/prompts/'+lang+'/AvSubSetupUtils/AvSubSetupUtils'+lang+'021.wav'\"/>\n");
      out.write("		</prompt>\n");
      out.write("		<!--\"PASSWORD LENGTH\"-->\n");
      // For KOR, min is spoken with the koreanwithconjugation number format; every other language
      // uses the plain number reading.
      out.write("		<if cond=\"lang == 'KOR'\">\n");
      out.write("		    <prompt>\n");
      out.write("			<say-as interpret-as=\"vxml:number\" format=\"koreanwithconjugation\">      \n");
      out.write("			    <value expr=\"min\"/>\n");
      out.write("			</say-as>\n");
      out.write("		    </prompt>\n");
      out.write("		<else/>\n");
      out.write(" 		    <prompt>\n");
      out.write("			<say-as interpret-as=\"vxml:number\">\n");
      out.write("			    <value expr=\"min\"/>\n");
      out.write("			</say-as>\n");
      out.write("		    </prompt>\n");
      out.write("		</if>      \n");
      out.write("		<prompt>\n");
      out.write("		    <!--/*= TRACE MESSAGE voicemail vxml 17023 \"...digits long. Use a password that is easy to remember, but hard for others to guess. For extra security, you may occasionally be asked to change your password.\" =*/-->");
      out.write("	\n");
      out.write("                    <audio expr=\"'prompt=voicemail/prompts/'+lang+'/AvSubSetupUtils/AvSubSetupUtils'+lang+'023.wav'\"/>\n");
      out.write("                    \n");
      out.write("                </prompt>\n");
      // Flag 2 plays prompt 051 from the AvAesopCustom set and then speaks max.
      out.write("            <elseif cond = \"flag==2\"/>\n");
      out.write("                <prompt>\n");
      out.write("		    <!--/*= TRACE MESSAGE voicemail vxml 2051 \"Your password cannot be greater than\" =*/-->");
      out.write("	\n");
      out.write("                    <audio expr=\"'prompt=voicemail/prompts/'+lang+'/AvAesopCustom/AvAesopCustom'+lang+'051.wav'\"/>\n");
      out.write("		    <!--\"PASSWORD LENGTH\"-->\n");
      out.write("		    <say-as interpret-as=\"vxml:number\">\n");
      out.write("			<value expr=\"max\"/>\n");
      out.write("		    </say-as>\n");
      out.write("		</prompt>\n");
      // The closing 052 prompt is left out when lang is RUS.
      out.write("		<if cond=\"lang != 'RUS'\">\n");
      out.write("                    <!--/*= TRACE MESSAGE voicemail vxml 2052 \"...digits long.\" =*/-->");
      out.write("\n");
      out.write("                    <audio expr=\"'prompt=voicemail/prompts/'+lang+'/AvAesopCustom/AvAesopCustom'+lang+'052.wav'\"/>\n");
      out.write("		</if>\n");
      out.write("            </if>\n");
      // Only flag goes back to the caller; min, max and lang stay inside this document.
      out.write("            <return namelist=\"flag\"/> \n");
      out.write("        </block>\n");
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
