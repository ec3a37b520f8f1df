/*
 * Builds a VoiceXML page that tells a caller how many private lists they own and then lets them
 * pick one by keypad. The service method needs an existing HTTP session holding "language" and
 * "vmuser". It fetches that user's private lists, keeps them in the session as "pri_array", and
 * plays a count prompt chosen by list size. It then writes one prompt per list, plus the list's
 * recorded name when it has one, inside a digits field. That field's filled handler stores the
 * caller's choice in application variables and jumps to the members page.
 */
package org.apache.jsp.vxmlscripts;

import com.cisco.aesop.CollectionManager.AesopCollectionException;
import com.cisco.aesop.CollectionManager.AesopCollectionHelper;
import com.cisco.aesop.CollectionManager.AesopPrivateList;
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

public final class hear_005fprivate_005flist_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * One factory shared by all requests; it hands out each request's page context and takes it back
   * in the finally block.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Nothing in this class assigns it, so getDependants returns null.
   */
  private static java.util.List _jspx_dependants;

  private javax.el.ExpressionFactory _el_expressionfactory;
  private org.apache.AnnotationProcessor _jsp_annotationprocessor;

  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Runs once per servlet instance; neither looked-up object is read again in this class.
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
    // The page context is created with session support and an 8192-byte autoflushing buffer; that
    // buffer is what the catch block clears before error handling.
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
    
 // With false, getSession returns null instead of making a new session, and the page then answers
 // 500 instead of writing VoiceXML.
 HttpSession aesopSession = request.getSession(false); 
 if (aesopSession == null) {
     String eMessage = "Session not created.";
     response.sendError ( HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                          eMessage);
     return;
 }
 // Each request resets the session's idle timeout to 300 seconds.
 aesopSession.setMaxInactiveInterval(300);
out.write("<vxml version=\"2.0\" xmlns=\"http://www.w3.org/2001/vxml\" application=\"root.jsp\" xml:lang=\"");
// The session's "language" value becomes xml:lang; if it is missing, print writes the text "null".
out.print( aesopSession.getValue("language") );
out.write("\">");
out.write("\n    \n    \n    \n    \n    \n\n    <meta name = \"author\" content = \"Alex Morgan\"/> \n    <meta name = \"copyright\" content = \"2004 Example Corp.\"/>\n    <meta name = \"description\" content = \"Play Private Lists\"/>\n    <var name=\"lang\" expr=\"application.lang\"/>\n    \n    ");
 // The VMUser stored under "vmuser" supplies the owner id used both for the fetch and for each
 // spoken-name URI.
 vmuser = (VMUser)aesopSession.getValue("vmuser");
	    String uid= vmuser.getUserId();
out.write("\n    <form id=\"play_list\">\n        <block name=\"get_list_num\">\n            ");
    
	ArrayList pri_array = null;
	int count=0;
	try {
		// 32 = private list type, 3 = sort order
		pri_array = AesopCollectionHelper.getCollectionByOwner(uid, 32, new AesopEntityComparator( 3 ) );
		// The sorted array goes into the session under "pri_array", the same array and order the
		// prompts below are built from.
		aesopSession.putValue("pri_array", pri_array);
		count = pri_array.size();
		
	} catch (AesopCollectionException e) {
		// After a failed fetch, count stays 0 and pri_array stays null. The error goto is written,
		// the switch still takes case 0, and the field loop below is skipped.
		e.printStackTrace();
		out.write("<goto next=\"error.vxml\"/>");
	}

    // Counts 0 to 5 each pick their own announcement, and six or more get none. Only zero also
    // writes a goto back to main_dlist.vxml#main.
    switch (count) {
        case 0:
			out.write("<audio expr=\"'prompt=voicemail/prompts/'+lang+'/AvSubDistList/AvSubDistList'+lang+'075.wav'\"/>");
				out.write("<goto next=\"main_dlist.vxml#main\"/>");
		  break;
        case 1: 
			out.write("<audio expr=\"'prompt=voicemail/prompts/'+lang+'/AvSubDistList/AvSubDistList'+lang+'086.wav'\"/>");
	          break;
		case 2 : 
			out.write("<audio expr=\"'prompt=voicemail/prompts/'+lang+'/AvSubDistList/AvSubDistList'+lang+'005.wav'\"/>");
			  break;
		case 3 : 
			out.write("<audio expr=\"'prompt=voicemail/prompts/'+lang+'/AvSubDistList/AvSubDistList'+lang+'006.wav'\"/>");
			  break;
		case 4 : 
			out.write("<audio expr=\"'prompt=voicemail/prompts/'+lang+'/AvSubDistList/AvSubDistList'+lang+'007.wav'\"/>");
			  break;
		case 5:
			out.write("<audio expr=\"'prompt=voicemail/prompts/'+lang+'/AvSubDistList/AvSubDistList'+lang+'008.wav'\"/>");
			  break;
       default:		
			break;
    }

	// Written for every count, after any count-specific prompt.
	out.write("<audio expr=\"'prompt=voicemail/prompts/'+lang+'/AvSubDistList/AvSubDistList'+lang+'080.wav'\"/>");
    
// The field collects keypad digits ended by # or by a two-second pause.
out.write("    \n            <goto nextitem=\"select_list\"/>\n        </block>\n        <field name=\"select_list\" type = \"digits\" modal=\"true\">\n            <!--<property name=\"com.cisco.dtmf.termlength\" value=\"1\"/> -->\n            <property name=\"termchar\" value=\"#\"/>\n            <property name=\"termtimeout\" value=\"2s\"/>\n            ");
		AesopPrivateList pri_list = null;
		int pos = 0;
		try {
			if( pri_array != null ) {
				// count equals pri_array.size() whenever pri_array is non-null, so the loop visits
				// each list once.
				for( int i = 0; i < count ; i++ ) {
				  pri_list = (AesopPrivateList)pri_array.get(i);
				  // A non-numeric extension makes parseInt throw. The catch below then writes the
				  // error goto, and later lists get no prompt.
				  pos = Integer.parseInt(pri_list.getPrimaryExtension());
				  
				  // the list's prompt number is its extension offset by 114
				  pos = pos + 114;
			
// Example: extension "3" gives pos 117, so the expression becomes ...'+lang+117+'.wav' and the
// file name ends in 117.wav.
out.write("<audio expr=\"'prompt=voicemail/prompts/'+lang+'/AvSubSetupMenu/AvSubSetupMenu'+lang+");
out.print(pos);
out.write("+'.wav'\"/>");
				  // Only lists with a recorded name get a second audio element.
				  if( pri_list.hasSpokenName() ) {
					 
						String listType = AesopEntity.getTypeString(32);
						 		 
						// Example: with user id "u1" and list id "7", this yields entity:<type
						// string>:u1:7. Any spaces then become + and SpokenName= is prefixed.
						String uri = "entity:" +
									 listType +
									 ":" +
									 uid +
									 ":" +
									 pri_list.getId();
						uri = "SpokenName=" + uri.replace(' ', '+');
				
out.write("<audio src=\"");
out.print(uri );
out.write("\"/>");
					}
				}
			}
		} catch( Exception e ) {
			e.printStackTrace();
			out.write("<goto next=\"error.vxml\"/>");
		}
	    
// In the filled handler, 0 plays help and restarts the form, and * or # return to the menu. Values
// above 5 play a prompt, clear the field and restart. Any other value is stored in
// application.selected_list, with this page as both next and previous form.
out.write("\n            \n            <grammar># \\*</grammar>\n\t    \n\t    <noinput>\n                <goto next=\"main_dlist.vxml#main\"/>\n\t    </noinput>\n\t    <filled>\n                <log expr = \"select_list\" label = \"120\"/>\n                <if cond=\"select_list=='0'\">\n                    <!--/*= TRACE MESSAGE voicemail vxml 23085 \"Private Lists Help. You can hear how many private lists you have on the system. These are the lists you can use with messages. To hear the NAMES that a particular private list contains, just enter the list's number.\" =*/-->\n                    <audio expr=\"'prompt=voicemail/prompts/'+lang+'/AvSubDistList/AvSubDistList'+lang+'085.wav'\"/>\n                    <goto next=\"#play_list\"/>\n                </if>\n                <if cond=\"select_list=='*'\">\n                    <goto next=\"main_dlist.vxml#main\"/>\n                </if>\n                <if cond=\"select_list=='#'\">\n                    <goto next=\"main_dlist.vxml#main\"/>\n                </if>\n                \n                <if cond=\"select_list > 5\">\n");
    
out.write("                    <audio expr=\"'prompt=voicemail/prompts/'+lang+'/AvConvUtils/AvConvUtils'+lang+'010.wav'\"/>\n                    <clear namelist=\"select_list\"/>\n                    <goto next = \"#play_list\"/>\n                </if>\n                \n                <assign name=\"application.selected_list\" expr=\"select_list\"/>\n                <assign name=\"application.next_form\" expr=\"'hear_private_list.jsp#play_list'\"/>\n                <assign name=\"application.prev_form\" expr=\"'hear_private_list.jsp#play_list'\"/>\n                <goto next=\"hear_private_list_members.vxml\"/>                \n\t    </filled>\n        </field>\n        \n    </form>\n    \n    <!-- \n        Catches the telephone hangup event.  It is used to logout of\n        mailbox and go to the aesop Main Menu.\n      -->\n    <catch event=\"connection.disconnect.hangup\">\n        <goto next=\"logout.jsp#hangup\"/>\n    </catch>\n\n</vxml>\n");
    } catch (Throwable t) {
      // A SkipPageException is dropped without any reporting. Anything else clears the unflushed
      // buffer and goes to handlePageException.
      if (!(t instanceof SkipPageException)) {
        JspWriter writer = _jspx_out;
        if (writer != null && writer.getBufferSize() != 0) {
          try {
            writer.clearBuffer();
          } catch (IOException e) {
            // the buffer may already be flushed; the error page is shown anyway
          }
        }
        // The context is null only if the failure came before getPageContext returned.
        if (_jspx_page_context != null) {
          _jspx_page_context.handlePageException(t);
        }
      }
    } finally {
      // Runs on every path, including the early return after sendError, so the context is handed
      // back to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
