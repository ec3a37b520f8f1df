/*
 * Builds a VoiceXML page that announces how many public lists exist and lets the caller choose one
 * by keypad. The service method needs an existing session holding "language", "vmuser" and
 * "promptLang". It fetches every public list by type, keeps them in the session as "pub_array",
 * and announces the count. The session's "promptLang" code changes word order and number
 * formatting for several languages. Each list is then read out as its extension digits, a fixed
 * recording and an optional recorded name. The filled handler stores the choice in application
 * variables and jumps to the public members page.
 */
package org.apache.jsp.vxmlscripts;

import com.cisco.aesop.CollectionManager.AesopCollectionException;
import com.cisco.aesop.CollectionManager.AesopCollectionHelper;
import com.cisco.aesop.CollectionManager.AesopPublicList;
import com.cisco.aesop.entity.AesopEntity;
import com.cisco.aesop.entity.AesopEntityComparator;
import com.cisco.aesop.voicemail.VMUser;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;

public final class hear_005fpublic_005flist_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * Shared by all requests to create and release each request's page context.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Never assigned here, so getDependants returns null.
   */
  private static java.util.List _jspx_dependants;

  private javax.el.ExpressionFactory _el_expressionfactory;
  private org.apache.AnnotationProcessor _jsp_annotationprocessor;

  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Runs once per servlet instance; the looked-up objects are not read again in this class.
   */
  public void _jspInit() {
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
    _jsp_annotationprocessor = (org.apache.AnnotationProcessor) getServletConfig().getServletContext().getAttribute(org.apache.AnnotationProcessor.class.getName());
  }

  public void _jspDestroy() {
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    JspWriter _jspx_out = null;
    PageContext _jspx_page_context = null;

    try {
 response.setContentType("text/html");
    final javax.servlet.jsp.PageContext pageContext = _jspxFactory.getPageContext(this, request, response,
			null, true, 8192, true);
    _jspx_page_context = pageContext;
    pageContext.getServletContext();
    pageContext.getServletConfig();
    pageContext.getSession();
    final javax.servlet.jsp.JspWriter out = pageContext.getOut();
    _jspx_out = out;
 	VMUser vmuser = null;
	
    out.write("<?xml version=\"1.0\"?>\n");
out.write("<!DOCTYPE vxml SYSTEM \"voicexml.dtd\">\n");
 // getSession(false) does not create a session; without one the caller gets a 500 response instead
 // of a page.
 HttpSession aesopSession = request.getSession(false); 
 if (aesopSession == null) {
     String eMessage = "Session not created.";
     response.sendError ( HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                          eMessage);
     return;
 }
 // Every request resets the idle timeout to 300 seconds.
 aesopSession.setMaxInactiveInterval(300);
out.write("<vxml version=\"2.0\" xmlns=\"http://www.w3.org/2001/vxml\" application=\"root.jsp\" xml:lang=\"");
out.print( aesopSession.getValue("language") );
out.write("\">");
out.write("\n    \n    \n    \n    \n    \n\n    <meta name = \"author\" content = \"Alex Morgan\"/> \n    <meta name = \"copyright\" content = \"2004 Example Corp.\"/>\n    <meta name = \"description\" content = \"Play Public Lists\"/>\n    <var name=\"lang\" expr=\"application.lang\"/>\n    \n    ");
 vmuser = (VMUser)aesopSession.getValue("vmuser");
	    // The user id is fetched here, but the public list fetch and the name URIs below do not
	    // use it.
	    String uid= vmuser.getUserId();
out.write("\n    <form id=\"play_list\">\n        <block name=\"get_list_num\">\n            ");
    
		ArrayList pub_array = null;
		int count=0,i=1;
		String plcode = null;
		try {
				// This code chooses the language-specific prompt order for the count and for each
				// list entry below.
				plcode = (String) aesopSession.getValue("promptLang");
			// 16 = public list type, 3 = sort order
			pub_array = AesopCollectionHelper.getCollectionByType(16, new AesopEntityComparator( 3 ));
			aesopSession.putValue("pub_array",pub_array);
			// If the fetch throws, count stays 0 and pub_array stays null. The zero branch then
			// runs after the error goto, and the list loop is skipped.
			count = pub_array.size();
		} catch (AesopCollectionException e) {
			e.printStackTrace();
			out.write("<goto next=\"error.vxml\"/>");
		}

		// With no lists, the page announces that and writes a goto to the menu; the shared prompts
		// and field below are still written.
		if(count==0){
			out.write("<audio expr=\"'prompt=voicemail/prompts/'+lang+'/AvSubDistList/AvSubDistList'+lang+'064.wav'\"/>");
			out.write("<goto next=\"main_dlist.vxml#main\"/>");
		}else{
		  
out.write("<audio expr=\"'prompt=voicemail/prompts/'+lang+'/AvSubDistList/AvSubDistList'+lang+'065.wav'\"/>");
 
			// Japanese says the count after the list prompt, below
			if(!plcode.equals("JPN")){
			// For codes PTB and PTG with exactly two lists, a fixed recording replaces the spoken
			// number.
			if((plcode.equals("PTB")||plcode.equals("PTG")) && count==2){
					out.write("<audio expr=\"'prompt=voicemail/prompts/'+lang+'/AvAesopCustom/AvAesopCustom'+lang+'165.wav'\"/>");
		
			}else{
				
// Otherwise the platform speaks the count. Example: count 3 writes <value expr="'3'"/>, and KOR
// adds the koreanwithconjugation format.
out.write("<prompt>");
if(plcode.equals("KOR"))
{
out.write("<say-as interpret-as=\"vxml:number\" format=\"koreanwithconjugation\">");
}else{
out.write("<say-as interpret-as=\"vxml:number\">");
}
out.write("<value expr=\"'");
out.print( count );
out.write("'\"/>");
out.write("</say-as>");
out.write("</prompt>");
			}
				
			// The CHS recording path is written out in full rather than built from lang.
			if(plcode.equals("CHS")){
				out.write("<audio expr=\"'prompt=voicemail/prompts/CHS/AvAesopCustom/AvAesopCustomCHS206.wav'\"/>");
			}
				 
			}

		// One list and any larger count take different recordings. This branch runs only for
		// counts of one or more.
		if(count==1)
                {				  
				out.write("<audio expr=\"'prompt=voicemail/prompts/'+lang+'/AvSubDistList/AvSubDistList'+lang+'042.wav'\"/>");
			} else { 
				out.write("<audio expr=\"'prompt=voicemail/prompts/'+lang+'/AvSubDistList/AvSubDistList'+lang+'041.wav'\"/>");
			}
			
		
			// For JPN the spoken count comes here, between two recordings, instead of in the
			// earlier position.
			if(plcode.equals("JPN")){
				out.write("<audio expr=\"'prompt=voicemail/prompts/'+lang+'/AvAesopCustom/AvAesopCustom'+lang+'206.wav'\"/>");
				
out.write("<prompt>");
out.write("<say-as interpret-as=\"vxml:number\">");
out.write("<value expr=\"'");
out.print( count );
out.write("'\"/>");
out.write("</say-as>");
out.write("</prompt>");
				
				out.write("<audio expr=\"'prompt=voicemail/prompts/'+lang+'/AvAesopCustom/AvAesopCustom'+lang+'205.wav'\"/>");
			}
		}
		 
// These two recordings are written for every count, including zero.
out.write("<audio expr=\"'prompt=voicemail/prompts/'+lang+'/AvSubDistList/AvSubDistList'+lang+'080.wav'\"/>");
out.write("<audio expr=\"'prompt=voicemail/prompts/'+lang+'/AvSubDistList/AvSubDistList'+lang+'066.wav'\"/>");
out.write("    \n            <goto nextitem=\"select_list\"/>\n        </block>\n        <field name=\"select_list\" type=\"digits\" modal=\"true\">\n            <!--<property name=\"com.cisco.dtmf.termlength\" value=\"1\"/> -->\n            <property name=\"termchar\" value=\"#\"/>\n            <property name=\"termtimeout\" value=\"2s\"/>\n            ");
		AesopPublicList pub_list = null;
		int pos1 = 0;
		try {
			if( pub_array != null ) {
				// Reuses the variable i, declared as 1 earlier, but the loop resets it to 0 before
				// use.
				for( i = 0; i < count ; i++ ) {
				  pub_list = (AesopPublicList)pub_array.get(i);
				  // The extension stays a string and is spoken digit by digit, so no numeric
				  // parsing can fail here.
				  String pos = pub_list.getPrimaryExtension();
				  boolean has_name = pub_list.hasSpokenName();
            
// Each list gets its own prompt element, so its extension, the fixed recording and its name are
// grouped together.
out.write("<prompt>");
  // Hungarian says the extension before the list prompt, the others after it
  if(plcode.equals("HUN")){	
	out.write("<say-as interpret-as=\"vxml:digits\">");
	// Example: extension "42" writes <value expr="'42'"/> inside a digits say-as, read as "four
	// two".
	out.write("<value expr=\"'"+pos+"'\"/>");
	out.write("</say-as>");
}
out.write("<audio expr=\"'prompt=voicemail/prompts/'+lang+'/AvAesopCustom/AvAesopCustom'+lang+'111.wav'\"/>");
	if(!plcode.equals("HUN")){
		 
           out.write("<say-as interpret-as=\"vxml:digits\">");
		   out.write("<value expr=\"'"+pos+"'\"/>");
		   out.write("</say-as>");
	}
				   
				  if( has_name ) {
						String listType = AesopEntity.getTypeString(16);
						 		 
						// Unlike the private page, the URI has no user id: entity:<type
						// string>:<list id>, with spaces turned to + and SpokenName= prefixed.
						String uri = "entity:" +
										 listType +
										 ":" +
										pub_list.getId();
						uri = "SpokenName=" + uri.replace(' ', '+');
                    
out.write("<audio src=\"");
out.print(uri );
out.write("\"/>");
}
out.write("</prompt>");
				}
			}
		} catch( Exception e ) {
			// Any exception ends the loop and appends a goto to error.vxml after the prompts
			// already written.
			e.printStackTrace();
			out.write("<goto next=\"error.vxml\"/>");
		}
	    
// In the filled handler, 0 plays help and restarts the form, and * or # return to the menu. Other
// entries fall through to the assignments that follow.
out.write("\n            \n            <grammar># \\*</grammar>\n            <noinput>\n                <goto next=\"main_dlist.vxml#main\"/>\n\t    </noinput>\n\t    <filled>\n                <log expr = \"select_list\" label = \"121\"/>\n                <if cond=\"select_list=='0'\">\n                    //<!--/*= TRACE MESSAGE voicemail vxml 23044 \"Public Lists Help. You can hear the members of all the public lists in the system. These public lists can be used with messages by you and others in the messaging system. To hear the members of a particular public list, just eenter the list's number\" =*/-->\n                    <audio expr=\"'prompt=voicemail/prompts/'+lang+'/AvSubDistList/AvSubDistList'+lang+'044.wav'\"/>\n                    <goto next=\"#play_list\"/>\n                </if>\n                <if cond=\"select_list=='*'\">\n                    <goto next=\"main_dlist.vxml#main\"/>\n                </if>\n                <if cond=\"select_list=='#'\">\n                    <goto next=\"main_dlist.vxml#main\"/>\n                </if>\n                \n");
    
// Beyond the private page's assignments, this also sets application.creating to 'false' before
// moving to the members page.
out.write("                <assign name=\"application.selected_list\" expr=\"select_list\"/>\n                <assign name=\"application.next_form\" expr=\"'hear_public_list.jsp#play_list'\"/>\n\t\t<assign name=\"application.prev_form\" expr=\"'hear_public_list.jsp#play_list'\"/>\n                <assign name=\"application.creating\" expr=\"'false'\"/>\n                <goto next=\"hear_public_list_members.vxml\"/>                \n\t    </filled>\n        </field>\n        \n    </form>\n    \n    <!-- \n        Catches the telephone hangup event.  It is used to logout of\n        mailbox and go to the aesop Main Menu.\n      -->\n    <catch event=\"connection.disconnect.hangup\">\n        <goto next=\"logout.jsp#hangup\"/>\n    </catch>\n\n</vxml>\n");
    } catch (Throwable t) {
      // A SkipPageException is swallowed. Other throwables clear the buffer and go to
      // handlePageException.
      if (!(t instanceof SkipPageException)) {
        JspWriter writer = _jspx_out;
        if (writer != null && writer.getBufferSize() != 0) {
          try {
            writer.clearBuffer();
          } catch (IOException e) {
            // the buffer may already be flushed; the error page is shown anyway
          }
        }
        if (_jspx_page_context != null) {
          _jspx_page_context.handlePageException(t);
        }
      }
    } finally {
      // Runs on every path, including the early return after sendError.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
