/*
 * Saves or deletes a recorded greeting on the session's mailbox, then answers with a VoiceXML
 * document that reports the result and picks the caller's next page. _jspService reads the
 * greeting id, size, operation and type from the request and takes the Mailbox from the HTTP
 * session. Unless the system is offline, it calls saveRecording or deleteRecording, and after a
 * save it keeps the greeting's audio reference. The flags config_disabled, mbox_full and tutorial,
 * and the audio reference, are written as VoiceXML variables that the script then tests. A
 * "Mailbox full" VMException writes its own prompt and goto, and any other failure writes a goto
 * to error.vxml.
 */
package org.apache.jsp.vxmlscripts;

import com.cisco.aesop.voicemail.Debug;
import com.cisco.aesop.voicemail.Greeting;
import com.cisco.aesop.voicemail.Mailbox;
import com.cisco.aesop.voicemail.MailboxManager;
import com.cisco.aesop.voicemail.VMException;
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

public final class saveGreeting_jsp
    extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * One shared factory hands out the page context at the start of each request and takes it back
   * in the outer finally.
   */
  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  /**
   * getDependants returns this; nothing here assigns it, so it stays null.
   */
  private static java.util.List _jspx_dependants;

  private ExpressionFactory _el_expressionfactory;

  private org.apache.AnnotationProcessor _jsp_annotationprocessor;

  public Object getDependants() {
    return _jspx_dependants;
  }

  public void _jspInit() {
    // Caches the expression factory and annotation processor from the servlet context; _jspService
    // reads neither of them.
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
    _jsp_annotationprocessor = (org.apache.AnnotationProcessor) getServletConfig().getServletContext().getAttribute(org.apache.AnnotationProcessor.class.getName());
  }

  public void _jspDestroy() {
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;
    PageContext _jspx_page_context = null;


    try {
      response.setContentType("text/html");
      // Joins the session and buffers 8192 characters with autoflush on; the buffer lets the outer
      // catch discard unflushed output before handling an exception.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      // The XML prolog has to be the first thing written, so the content type and page context are
      // set up before it.
      out.write("<?xml version = \"1.0\"?>\n");
      out.write("<!DOCTYPE vxml SYSTEM \"voicexml.dtd\">\n");
      out.write("<vxml version = \"2.0\" xmlns=\"http://www.w3.org/2001/vxml\">\n");
      out.write("\n");
      out.write("<form id=\"save_message\">\n");
      out.write("\t<block>\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
  
    // getSession(false) returns only an existing session; the values read below (promptLang,
    // mailbox, vmuser) must have been stored there by earlier pages.
    HttpSession mysession = request.getSession(false); 
      if(mysession==null)
        response.sendError(response.SC_INTERNAL_SERVER_ERROR, "Session not created.");

        // The session expires after 300 seconds of inactivity, and each call to this page renews
        // that limit.
        mysession.setMaxInactiveInterval(300);


    /*
     *      VARIABLE
     */
    int greetingId = 0;
    int greeting_size = 0;
    int greeting_type = 0;
    int length = 0;
    String operation = null;
    String temp = null;
    String attachment = null;
	String greetingPath = null;

    String contentType = request.getHeader("Content-type");
    int boundaryIndex = 0;
	int i=0;

    // The language code is spliced into prompt paths and emitted as the lang variable; if absent
    // it prints as "null".
    String lang=(String)mysession.getValue("promptLang");

    boolean login_deposit = false;
    boolean mbox_full = false;
    Mailbox mbox = null;
    boolean config_disabled = false;
    boolean tutorial = false;

    String recording_greeting = null; 

    try {
        // Integer.parseInt throws NumberFormatException on a missing or non-numeric value; the
        // generic catch below turns that into a goto to error.vxml.
        greetingId =Integer.parseInt(request.getParameter("greeting"));
        greeting_size=Integer.parseInt(request.getParameter("greeting$.size"));
        operation =  request.getParameter("operation");
        greeting_type = Integer.parseInt(request.getParameter("type"));
        Debug.log(this, 3, "saveGreeting msgOid:"+greetingId+" msgSize:"+greeting_size+" operation:"+operation+" greetingType:"+greeting_type);

            MailboxManager mgr = MailboxManager.getInstance();
          // getSession(true) returns the same session as above when one exists.
          HttpSession s = request.getSession(true);

          mbox = (Mailbox)s.getValue("mailbox");
          VMUser vmuser = (VMUser)s.getValue("vmuser");

          // tutorial is read before the offline check so that the script can still route tutorial
          // callers when configuration is disabled.
          tutorial = mbox.playTutorial();
          // When the system is offline nothing is saved or deleted, and the emitted script jumps
          // to a config_disabled target.
          if(mgr.isSystemOffline()) config_disabled = true;
          else
          {


            // An operation other than "save" or "delete" changes nothing but still logs; a null
            // operation throws into the generic catch.
            if(operation.equals("save"))
            {
                mbox.saveRecording(greetingId, greeting_type,greeting_size ); 
                // The greeting of this type is read back after saving so its recording can be
                // played. An audio oid of 42 becomes "Message=42", which the script uses as an
                // audio expression.
                Greeting greeting = mbox.getGreeting(greeting_type);
                
                if(greeting!=null)
                {
                  recording_greeting = greeting.getAudioOid();
                  if(recording_greeting!=null)
                    recording_greeting = "Message=" + recording_greeting;
                }                
              
              // Save Recording operation                
             }
             else if(operation.equals("delete"))
             {
               // After a delete, recording_greeting stays null, so the script receives 'null' and
               // skips playback.
               mbox.deleteRecording(greeting_type); 
             }
            
            Debug.log(this,3,"record greeting ntype: "+greeting_type+"   greeting oid: "+recording_greeting);
          }
        }


        catch(VMException e)
        {
            // The match is on the exact message text; any other VMException message leads to
            // error.vxml.
            if(e.getMessage().equals("Mailbox full"))
            {
                // These tags go into the open block ahead of the variables, so the goto leaves the
                // page before the later script runs.
                out.write("<audio src=\"prompt=voicemail/prompts/"+lang+"/AvAesopCustom/AvAesopCustom"+lang+"061.wav\"/>");
                mbox_full=true;    
                if(tutorial)
                  out.write("<goto next=\"tutorial.vxml#get_password1\"/>");
                else
                  out.write("<goto next=\"setup_option_menu.vxml#pre_greeting\"/>");
            }
            else
                {
                e.printStackTrace();
                out.write("<goto next=\"error.vxml\"/>");
                }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            out.write("<goto next=\"error.vxml\"/>");
    }


      out.write("\n");
      // Each value is wrapped in single quotes, so booleans reach the script as the strings 'true'
      // and 'false' and a null greeting as 'null'; the conditions below compare against those
      // strings.
      out.write("\t    <var name=\"lang\" expr=\"'");
      out.print(lang);
      out.write("'\"/>\n");
      out.write("\t    <var name=\"greetings\" expr=\"'");
      out.print(recording_greeting);
      out.write("'\"/>\n");
      out.write("\t    <var name=\"config_disabled\" expr=\"'");
      out.print(config_disabled);
      out.write("'\"/>\n");
      out.write("\t    <var name=\"mbox_full\" expr=\"'");
      out.print(mbox_full);
      out.write("'\"/>\n");
      out.write("\t    <var name=\"tutorial\" expr=\"'");
      out.print(tutorial);
      out.write("'\"/>\n");
      // edit_type is written without quotes so it reaches editGreeting.jsp as a number.
      out.write("\t    <var name=\"edit_type\" expr=\"");
      out.print(greeting_type);
      out.write("\"/>\n");      
      out.write("\t    \t    \n");
      out.write(" <!--The TUI user can reach here only in two cases -->\n");
      out.write(" <!-- When a recording exceeds minimum recording length -in this case, recording is played out -->\n");
      out.write(" <!-- When a recording is less than the min recording length-in this case, dead air is played -->\n");
      out.write(" <!-- TUI User cannot set the recording of a greeting to NONE while recording it -->\n");
      out.write(" <!--Recording a greeting does not mean changing the recording type to CUSTOM -->\n");
      out.write(" <!--So, we just play the recording without updating the recording type -->\t\t\n");
      // An offline system sends tutorial callers to login.vxml and all others to main.vxml, each
      // at its config_disabled target.
      out.write("\t    <if cond=\"config_disabled == 'true'\">\n");
      out.write("                <if cond=\"tutorial == 'true'\">\n");
      out.write("                    <goto next=\"login.vxml#config_disabled\"/>\n");
      out.write("                <else/>\n");
      out.write("                    <goto next=\"main.vxml#config_disabled\"/>\n");
      out.write("                </if>\n");
      out.write("            </if>\n");
      out.write("   \n");
      out.write("\t    <if cond=\"config_disabled != 'true'\"> \n");
      out.write("\t\t<!--/*= TRACE MESSAGE voicemail vxml 31023 \"The recording for this greeting is\" =*/-->\n");
      out.write("\t\t<audio expr = \"'prompt=voicemail/prompts/'+lang+'/AvCUEGreetings/AvCUEGreetings'+lang+'023.wav'\"/>\n");
      // Compares with the literal 'null' that out.print writes for a null reference, so after a
      // delete or a missing greeting only the lead-in prompt plays.
      out.write("\t\t<if cond=\"greetings != 'null'\">\n");
      out.write("\t\t    <!--\"PLAY RECORDED GREETING\"-->\n");
      out.write("\t\t    <audio expr =\"greetings\"/>\n");
      out.write("\t\t</if>\n");
      out.write("\t    </if>\n");
      out.write("\t    <if cond=\"tutorial == 'true'\">\n");
      out.write("\t\t<goto next=\"tutorial.vxml#set_greeting\"/>\n");
      out.write("\t    <else/>\n");
      // Callers outside the tutorial post edit_type back to editGreeting.jsp to continue editing
      // that greeting type.
      out.write("\t\t<submit next=\"editGreeting.jsp#edit_greeting\" namelist=\"edit_type\" method=\"post\"/>\n");
      out.write("            </if>\n");
      out.write("\t    <!--return namelist=\"config_disabled mbox_full\"/-->\n");
      out.write("\t</block>\n");
      out.write("  </form>\n");
      out.write("\n");
      out.write("    <!-- \n");
      out.write("        Catches the telephone hangup event.  It is used to logout of\n");
      out.write("        mailbox.\n");
      out.write("      -->\n");
      // A hangup at any point in this document goes to logout.jsp.
      out.write("    <catch event=\"connection.disconnect.hangup\">\n");
      out.write("        <goto next=\"logout.jsp#hangup\"/>\n");
      out.write("    </catch>\n");
      out.write("</vxml>\n");
      out.write("\n");
      out.write("\n");
    } catch (Throwable t) {
      // SkipPageException is dropped silently. Any other throwable clears buffered output that has
      // not been flushed yet and goes to handlePageException.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try { out.clearBuffer(); } catch (java.io.IOException e) {}
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on success and on failure, so the page context is always returned to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
