/*
 * Writes a VoiceXML block that speaks the time stored in the session under current_set_time, then
 * moves on to the delivery options menu. With no stored time it plays a single prompt. Otherwise
 * it plays an introduction, then the day as a today or tomorrow prompt or as a spoken date, then
 * the time. A connecting prompt goes before the time, or after it for KOR. Any exception while
 * building these prompts is logged and turned into a jump to error.vxml.
 */
package org.apache.jsp.vxmlscripts;

import com.cisco.aesop.voicemail.MessageTime;

import java.io.IOException;
import java.util.Calendar;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;

public final class reviewDate_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {


 
   
    private static final javax.servlet.jsp.JspFactory _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();

    private static java.util.List _jspx_dependants;

    private javax.el.ExpressionFactory _el_expressionfactory;
    private org.apache.AnnotationProcessor _jsp_annotationprocessor;

    public Object getDependants() {
        return _jspx_dependants;
    }

    /**
     * Once-only setup: caches the EL expression factory and the context's AnnotationProcessor
     * attribute.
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
      out.write("<vxml version = \"2.0\" xmlns=\"http://www.w3.org/2001/vxml\" application=\"root.jsp\">\n\n    <meta name = \"author\" content = \"rsmith\"/>  \n    <meta name = \"copyright\" content = \"2005 Acme Corp.\"/>\n    <meta name = \"description\" content = \"Play the review date\"/>\n\n    <!--\n\tPlays the start date and time and the end date and time.\n      -->\n    <form id = \"review_date\">\n    <block>\n    \n    \n\n    ");

       // getSession(false) never creates a session, so the prompt language and set time must
       // already be in an existing one.
       HttpSession sess = request.getSession(false); 
       if (sess == null) 
       response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,"Session not created."); 
    
        // Resets the idle timeout to 300 seconds (5 × 60) on every request to this page.
        sess.setMaxInactiveInterval(5*60);

        
            String promptLang = (String)sess.getValue("promptLang");
            // Each audio path below is this prefix, then a folder, then a file name ending in the
            // language code and a three-digit prompt number.
            String promptfilename = "voicemail/prompts/"+promptLang ;
            
        Calendar setTime = null;
        MessageTime mtime = null;  
        
        // Reading the session values sits inside this try. A non-Calendar current_set_time, or a
        // null promptLang when a time is set, therefore ends in the error goto rather than a page
        // exception.
        try {
            setTime = (Calendar)sess.getValue("current_set_time");
            /*
             * Play the start time
             */
            if(setTime == null) {
                
            
      out.write("<audio src=\"prompt="+promptfilename+"/AvBroadcastMessage/BMAdmin"+promptLang+"012.wav\"/>");

            } else {
                mtime = new MessageTime(setTime.getTime());
                
            
      out.write("<audio src=\"prompt="+promptfilename+"/AvBroadcastMessage/BMAdmin"+promptLang+"014.wav\"/>");

                String dayName = mtime.getDay();
                // Single quotes make the value expr attributes below receive a string literal
                // instead of a script expression.
                String msgTimeFormat = "'"+mtime.getRhinoFormat()+"'";
                
                // getDay's label chooses between a fixed prompt and a spoken date; any label other
                // than these two is read with say-as date.
                if (dayName.equals("Today")) {
              
            
      out.write("<audio src=\"prompt="+promptfilename+"/AvCommon/DateTime/AvCommon"+promptLang+"002.wav\"/>");

                } else if(dayName.equals("Tomorrow")) {
                
            
      out.write("<audio src=\"prompt="+promptfilename+"/AvCommon/DateTime/AvCommon"+promptLang+"003.wav\"/>");

                } else {
                
      out.write("<prompt>");
      out.write("<say-as interpret-as=\"vxml:date\">");
      out.write("<value expr=\""+msgTimeFormat+"\"/>");
      out.write("</say-as>");
      out.write("</prompt>");

                }
                // Word order depends on language. For every language but KOR, prompt 160 comes
                // before the time; KOR gets the time first, then prompts 160 and 200.
                if(!promptLang.equals("KOR")) {
            
      out.write("<audio src=\"prompt="+promptfilename+"/AvAesopCustom/AvAesopCustom"+promptLang+"160.wav\"/>");

                }
                
      out.write("<prompt>");
      out.write("<say-as interpret-as=\"vxml:time\">");
      out.write("<value expr=\""+msgTimeFormat+"\"/>");
      out.write("</say-as>");
      out.write("</prompt>");

                if(promptLang.equals("KOR")) {
                
            
      out.write("<audio src=\"prompt="+promptfilename+"/AvAesopCustom/AvAesopCustom"+promptLang+"160.wav\"/>");
      out.write("<audio src=\"prompt="+promptfilename+"/AvAesopCustom/AvAesopCustom"+promptLang+"200.wav\"/>");

                }
                
            }
            
          } catch (Exception ex){
              // Prompts written before the failure stay in the output. The goto emitted here
              // transfers control before the delivery_options goto that follows the block.
              ex.printStackTrace();
          
      out.write("<goto next=\"error.vxml\"/>");

          }
        
      out.write("\n\t<goto next=\"send_main_menu.vxml#delivery_options\"/>\n    \t</block>\n    </form>\n\n    <!-- \n        Catches the telephone hangup event.\n        Is is used to clear hanging messages and session variables.\n      -->\n    <catch event=\"connection.disconnect.hangup\">\n        <goto next=\"adminHangup.jsp\"/>\n    </catch>\n\n</vxml>\n\n");

        
    } catch (Throwable t) {
	// Unless the page was skipped, unsent buffered output is dropped and the throwable goes to the
	// page context's handler.
	if (!(t instanceof SkipPageException)){
	    out = _jspx_out;
	    if (out != null && out.getBufferSize() != 0)
		try { out.clearBuffer(); } catch (IOException e) {}
	    if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
	}
      } finally {
        // Releases the page context whether or not the body threw.
        _jspxFactory.releasePageContext(_jspx_page_context);
      }
  }
}
