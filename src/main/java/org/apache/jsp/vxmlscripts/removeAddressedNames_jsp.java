/*
 * Builds a VoiceXML form that lets a caller delete one addressee from a message's recipient list,
 * shown at most six names per page. The Java part reads the page start (remove_name_num) and the
 * recipient count (recepient_cnt) from request parameters, and from them chooses which DTMF
 * options and which paging prompt to emit. The fixed markup works out the same page bounds on the
 * client, plays the names through play.jsp, and on a digit hands the choice to setRecepients.jsp.
 * Application variables carry the page start between requests: 9 adds six to it, while '*', '#'
 * and a finished removal reset it to zero.
 */
package org.apache.jsp.vxmlscripts;

import com.cisco.aesop.voicemail.MailboxManager;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;

/**
 * All request work happens in _jspService; the instance keeps only the two objects fetched at
 * init.
 */
public final class removeAddressedNames_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {


 
   
    /**
     * Shared by every request to obtain and release the PageContext that supplies the session,
     * writer and servlet objects.
     */
    private static final javax.servlet.jsp.JspFactory _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();

    private static java.util.List _jspx_dependants;

    private javax.el.ExpressionFactory _el_expressionfactory;
    private org.apache.AnnotationProcessor _jsp_annotationprocessor;

    public Object getDependants() {
        return _jspx_dependants;
    }

    /**
     * Runs once before the first request. It looks up the EL expression factory from the JSP
     * application context, and the AnnotationProcessor stored as a servlet-context attribute under
     * its class name.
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
      // No error page, session required, an 8192-char buffer with autoflush; the buffer is what
      // lets the catch block discard output that has not been sent.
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
      // xml:lang takes the session's "language" value as it is, so the session must hold that
      // value before this page runs.
      out.write("<vxml version=\"2.0\" xmlns=\"http://www.w3.org/2001/vxml\" application=\"root.jsp\" xml:lang=\""+session.getValue("language")+"\">");
      // The client-side block mirrors the Java paging: with more than six names left it ends the
      // page at startIndex + 5, otherwise at the last recipient. For example, start 0 with 8
      // recipients gives diff 8 and endIndex 5, which is six names; start 6 gives diff 2 and
      // endIndex 7.
      out.write("\n    \n    \n        \n    \n    <meta name = \"author\" content = \"Robin\"/> \n    <meta name = \"copyright\" content = \"2002, 2007 Acme Corp.\"/>\n    <meta name = \"description\" content = \"Remove addressed names\"/>\n\n    <form id=\"remove_names\">\n        <var name=\"lang\" expr=\"application.promptlang\"/>\n        <var name=\"startIndex\" expr = \"application.remove_name_num\"/>\n        <var name=\"diff\" expr=\"application.recepient_cnt - startIndex\"/>\n        <var name=\"arrName\" expr=\"'recepientArray'\"/>\n        <var name=\"playPrompt\" expr=\"'remove'\"/>\n        <var name=\"endIndex\" expr=\"'ten'\"/>\n        <var name=\"recArrName\" expr=\"'recepientArray'\"/>\n\t<var name=\"remove_name_num\" expr=\"application.remove_name_num\"/>\n\t<var name=\"fn_type\" expr=\"'delete'\"/>\n\n        <block name=\"main_block\">\n            <if cond = \"diff &gt; 6\">\n                <assign name=\"endIndex\" expr=\"startIndex + 5\"/>\n            <else/>\n                <assign name=\"endIndex\" expr=\"application.recepient_cnt - 1\"/>\n            </if>\n\t    <assign name=\"playPrompt\" expr=\"'remove'\"/>\n");
      // play.jsp speaks names startIndex..endIndex before the field listens; the termlength
      // property makes each menu choice a single key.
      out.write("\t</block>\n\t<subdialog name=\"playEntityInfo\" src=\"play.jsp\" namelist=\"arrName startIndex endIndex playPrompt\" method=\"post\"/>\n\t <field name=\"remove_name_option\" modal=\"true\">\n\t    <property name=\"com.cisco.dtmf.termlength\" value=\"1\"/>\n            ");

                String promptLang = (String) session.getValue("promptLang");
                MailboxManager mgr = MailboxManager.getInstance();
                // Both counts come from request parameters named after the VXML application
                // variables. A missing or non-numeric value makes parseInt throw, and the outer
                // catch turns that into a page exception.
                int remove_name_num = Integer.parseInt(request.getParameter("application.remove_name_num"));
                int recepient_cnt = Integer.parseInt(request.getParameter("application.recepient_cnt"));
                // True exactly when more than six names remain from this page start, the same test
                // as diff > 6 in the markup. It gates the extra prompt here and the 9 option
                // below.
                if(remove_name_num + 6 < recepient_cnt) {         
                                                       
            
      out.write("<audio src=\"prompt=voicemail/prompts/"+promptLang+"/AvSubUtils/AvSubUtils"+promptLang+"058.wav\"/>");

                }
      out.write("<audio src=\"prompt=voicemail/prompts/"+promptLang+"/AvSubMenu/AvSubMenu"+promptLang+"006.wav\"/>");
                // One option per name on this page, capped at six. Start 6 with 8 recipients
                // yields digits 1 and 2; a start at or past the count yields no digit options.
                for(int i = 1;i <= (recepient_cnt - remove_name_num) && i <= 6;++i) {
                    
            
      out.write("<option dtmf=\""+i+"\" value= \""+i+"\"/>");

                }
                // Key 9 pages forward: the filled handler adds six to application.remove_name_num
                // and re-enters through send_main_menu.
                if(remove_name_num + 6 < recepient_cnt) {         
            
      out.write("<option dtmf=\"9\" value= \"9\"/>");

                }
      // 0 plays help and clears the field so it is asked again. The first silence clears
      // main_block and playEntityInfo so the names replay; a second silence returns to the address
      // menu.
      out.write("\n\t    <option dtmf=\"0\" value= \"0\"/>\n\t    <option dtmf=\"\\*\" value= \"*\"/>\n\t    <option dtmf=\"#\" value= \"#\"/>\t\n\n\t    <noinput count = \"1\">\t\t\n\t\t<clear namelist=\"main_block playEntityInfo\"/>\n\t    </noinput>\n\t    <noinput count = \"2\">\n\t\t<goto next=\"send_main_menu.vxml#address_msg\"/>\n\t    </noinput>\n\t    <nomatch>\n\t \t<!--/*= TRACE MESSAGE voicemail vxml 5010 \"Invalid selection. Try again.\" =*/-->\n\t\t<audio expr=\"'prompt=voicemail/prompts/'+lang+'/AvConvUtils/AvConvUtils'+lang+'010.wav'\"/>\n\t \t<clear namelist=\"main_block playEntityInfo\"/>\n\t    </nomatch>\n\n\t    <filled>\n\t\t<log expr=\"remove_name_option\" label=\"50\"></log>\n                <if cond=\"remove_name_option == 0\">\n\t\t    <!--/*= TRACE MESSAGE voicemail vxml 20062 \"Delete Name By Number Help. Use this list to choose a name to delete. When you hear the name you want, press its number. To end this list, press #.\" =*/--> \n\t\t    <audio expr=\"'prompt=voicemail/prompts/'+lang+'/AvSubUtils/AvSubUtils'+lang+'062.wav'\"/>\n                    <!--/*= TRACE MESSAGE voicemail vxml 20055 \"2 second silence\" =*/-->\n");
      // '*' and '#' reset the page start to zero before leaving. Any other matched key, that is a
      // digit 1-6, copies the page start into the form variable and falls through to
      // remove_recepient, which posts both the digit and that start.
      out.write("                    <audio expr=\"'prompt=voicemail/prompts/'+lang+'/AvSubUtils/AvSubUtils'+lang+'055.wav'\"/>\n                    <audio expr=\"'prompt=voicemail/prompts/'+lang+'/AvSubUtils/AvSubUtils'+lang+'055.wav'\"/>\n                    <clear namelist=\"remove_name_option\"/>\n                <elseif cond=\"remove_name_option == '*'\"/>\n\t\t    <assign name=\"application.remove_name_num\" expr=\"0\"/>\n                    <goto next=\"send_main_menu.vxml#address_msg\"/>\n\t\t<elseif cond=\"remove_name_option == '#'\"/>\n\t\t    <assign name=\"application.remove_name_num\" expr=\"0\"/>\n\t\t    <goto next=\"send_main_menu.vxml#num_of_recepients\"/>\t\n\t\t<elseif cond=\"remove_name_option == 9\"/>\n\t\t    <assign name=\"application.remove_name_num\" expr=\"application.remove_name_num+6\"/>\n\t\t    <goto next=\"send_main_menu.vxml#next_remove_name\"/>\n                <else/>\n\t\t    <assign name=\"remove_name_num\" expr=\"application.remove_name_num\"/>\n\t\t    <goto nextitem=\"remove_recepient\"/>\n                </if>\n\t    </filled>\n\t</field>\n\t\n        <!--\n            Remove the extension number from  the recepient list of the message\n");
      // When setRecepients.jsp returns, the page start is reset, the recipient count is replaced
      // by the returned count, and the external count drops by count_ext, so the next listing
      // starts from the shortened list.
      out.write("            parameter passed - funtion to perform, start remove num, remove option \n            return value - none\n          -->\n        <subdialog name=\"remove_recepient\" src=\"setRecepients.jsp\" namelist=\"fn_type remove_name_option remove_name_num recArrName\">\n\t    <filled>\n\t\t<assign name=\"application.remove_name_num\" expr=\"0\"/>\n\t\t<assign name=\"application.recepient_cnt\" expr=\"remove_recepient.count\"/>\n\t\t<assign name=\"application.recepient_cnt_external\"\n\t\t    expr=\"application.recepient_cnt_external - remove_recepient.count_ext\"/>\n\t\t<goto next=\"send_main_menu.vxml#address_msg\"/>\n\t    </filled>\n\t</subdialog>\t\n    </form>\n\n\n    <!-- \n        Catches the telephone hangup event.  It is used to logout of\n        mailbox and go to the aesop Main Menu.\n      -->\n    <catch event=\"connection.disconnect.hangup\">\n        <goto next=\"logout.jsp#hangup\"/>\n    </catch>\n\n</vxml>\n\n");
        
    } catch (Throwable t) {
	// SkipPageException is left alone. Any other error first discards buffered, unsent VXML so a
	// half-written document is not delivered, then goes to the page context's error handling.
	if (!(t instanceof SkipPageException)){
	    out = _jspx_out;
	    if (out != null && out.getBufferSize() != 0)
		try { out.clearBuffer(); } catch (IOException e) {}
	    if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
	}
      } finally {
        // Runs after success and failure alike, so the page context is always released.
        _jspxFactory.releasePageContext(_jspx_page_context);
      }
  }
}
