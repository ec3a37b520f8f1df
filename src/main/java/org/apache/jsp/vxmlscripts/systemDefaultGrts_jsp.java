/*
 * Emits a VoiceXML subdialog that plays a mailbox's system default greeting, with prompts produced
 * by TUIGreetingGenerator from session data. The greeting type comes from the optional grt_type
 * parameter or, when that is absent, invalid or 0, from the mailbox's current greeting. The
 * session supplies the language, prompt language, called number, mailbox and user record. The
 * generator writes its prompts straight into the response between the opening block and the return
 * element.
 */
package org.apache.jsp.vxmlscripts;

import com.cisco.aesop.voicemail.Greeting;
import com.cisco.aesop.voicemail.Mailbox;
import com.cisco.aesop.voicemail.TUIGreetingGenerator;
import com.cisco.aesop.voicemail.VMUser;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;

public final class systemDefaultGrts_jsp
  extends org.apache.jasper.runtime.HttpJspBase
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

  /**
   * Reads the session and one optional parameter, then writes a subdialog whose block holds the
   * greeting prompts followed by a return.
   */
  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
        throws java.io.IOException, javax.servlet.ServletException {

    final javax.servlet.jsp.PageContext pageContext;
    javax.servlet.http.HttpSession session = null;
    final javax.servlet.ServletContext application;
    final javax.servlet.ServletConfig config;
    javax.servlet.jsp.JspWriter out = null;
    final java.lang.Object page = this;
    javax.servlet.jsp.JspWriter _jspx_out = null;
    javax.servlet.jsp.PageContext _jspx_page_context = null;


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
      out.write("\n");
      out.write("");

            // Without a session the page answers 500 and returns before any vxml element is
            // written; finally still releases the page context.
            HttpSession hs = request.getSession(false);
            if(hs == null){
                response.sendError(500, "Session not created.");
                return;
            }
            // Resets the inactivity timeout to five minutes on each request to this page.
            hs.setMaxInactiveInterval(300);
            // getValue is the older name for getAttribute; a missing language value prints as the
            // text null in xml:lang.
            out.write("<vxml version = \"2.0\" xmlns=\"http://www.w3.org/2001/vxml\" xml:lang=\""+hs.getValue("language")+"\">");
      out.write("\n");
      out.write("\n");
      out.write("<meta name = \"author\" content = \"Casey\"/>  \n");
      out.write("<meta name = \"copyright\" content = \"2008 Example Corp.\"/>\n");
      out.write("<meta name = \"description\" content = \"system default recordings of greetings\"/>\n");
      out.write("\n");
      out.write("<!--takes grt_type as the parameter. grt_type will represent a greeting type. Plays out systemDefault greeting for the corresponding greeting -->\n");
      out.write("\n");
      out.write("<form id = \"play_std\">\n");
      out.write("    <block>\n");
      out.write("        ");

        String promptLang = (String)hs.getValue("promptLang");
        // The called_number key wins; called_num is read only when the first key is absent.
        String calledNumber = (String)(hs.getValue("called_number") != null ? hs.getValue("called_number") : hs.getValue("called_num"));
        Mailbox subscriberMailbox = (Mailbox)hs.getValue("mailbox");
        VMUser vmU = (VMUser)hs.getValue("vmuser");
        // The session must already hold vmuser, mailbox and a called number, because these lines
        // and the steps below dereference them.
        String userId = vmU.getUserId();
        String e164No = vmU.getUserE164No();
        String extension = vmU.getUserPhoneNo();
        int chosen_grt_type = 0;
        try{
            // Integer.parseInt throws NumberFormatException for a null argument too, which is how
            // an absent parameter lands in the catch.
            chosen_grt_type = Integer.parseInt(request.getParameter("grt_type"));
        } catch (java.lang.NumberFormatException jlnfe){
            // grt_type is optional; a missing or invalid value leaves 0
        }
        
        // Called number is the user's E.164 number: announce that number
        if(calledNumber.equals(e164No)){
            // Otherwise the phone number from getUserPhoneNo is announced. For example, a call
            // placed to the E.164 number hears that number, and any other called number hears the
            // extension.
            extension = e164No;
        }
        
        // No greeting type given: use the current greeting type
        if(chosen_grt_type == 0){
            // Any nonzero parameter is used as given; 0 is replaced by the type of the greeting
            // now active.
            chosen_grt_type = subscriberMailbox.getCurrentGreeting().getType();
        }
        
        // The greeting object is used only for its enabled-till time.
        Greeting chosen_grt = subscriberMailbox.getGreeting(chosen_grt_type);
        // All setters run before generateVXML, so the generator has language, type, user, group
        // flag, extension, spoken-name DN and enabled-till time when it writes.
        TUIGreetingGenerator gg = new TUIGreetingGenerator(promptLang, chosen_grt_type, userId);
        gg.setGDM(vmU.isGroup());
        gg.setExtension( extension );
        gg.setSpokenNameDN( vmU.getSpokenNameDN() );
        gg.setEnabledTill(chosen_grt.getEnabledTillTime());        
        // The prompts from getPrompts are written straight into out, landing inside the block
        // before the return element.
        gg.generateVXML(out, gg.getPrompts());
      out.write("\n");
      // Ends the subdialog and hands control back to the document that called it.
      out.write("        <return/>           \t\t\n");
      out.write("    </block>\n");
      out.write("</form>\n");
      out.write("\n");
      out.write("<catch event=\"connection.disconnect.hangup\">\n");
      out.write("    <goto next=\"logout.jsp#hangup\"/>\n");
      out.write("</catch>\n");
      out.write("</vxml>\n");
      out.write("\n");
      // These are XML comments after the root element; the interpreter ignores them, so they have
      // no effect on the dialog.
      out.write("<!--/*= TRACE MESSAGE voicemail vxml 7018 \"Sorry.\" =*/-->\n");
      out.write("<!--/*= TRACE MESSAGE voicemail vxml 31002 \"it is after our normal business hours\" =*/-->\n");
      out.write("<!--/*= TRACE MESSAGE voicemail vxml 2268 \"Subsriber\" =*/-->\n");
      out.write("<!--/*= TRACE MESSAGE voicemail vxml 2114 \"General Delivery Mailbox\" =*/-->\n");
      out.write("<!--/*= TRACE MESSAGE voicemail vxml 1031 \"extension\" =*/-->\n");
      out.write("<!--/*= TRACE MESSAGE voicemail vxml 2161 \"at extension\" =*/-->\n");
      out.write("<!--/*= TRACE MESSAGE voicemail vxml 20115 \"User\" =*/-->\n");
      out.write("<!--/*= TRACE MESSAGE voicemail vxml 2114 \"General Delivery Mailbox\" =*/-->\n");
      out.write("<!--/*= TRACE MESSAGE voicemail vxml 2161 \"at extension\" =*/-->\n");
      out.write("<!--/*= TRACE MESSAGE voicemail vxml 2114 \"General Delivery Mailbox\" =*/-->\n");
      out.write("<!--/*= TRACE MESSAGE voicemail vxml 20115 \"User\" =*/-->\n");
      out.write("<!--/*= TRACE MESSAGE voicemail vxml 2114 \"General Delivery Mailbox\" =*/-->\n");
      out.write("<!--/*= TRACE MESSAGE voicemail vxml 31044 \"is in a meeting\" =*/-->\n");
      out.write("<!--/*= TRACE MESSAGE voicemail vxml 31045 \"is on vacation\" =*/-->\n");
      out.write("<!--/*= TRACE MESSAGE voicemail vxml 31045 \"is on extended-absence\" =*/-->\n");
      out.write("<!--/*= TRACE MESSAGE voicemail vxml 31004 \"is in a meeting until\" =*/-->\n");
      out.write("<!--/*= TRACE MESSAGE voicemail vxml 31003 \"is on vacation until\" =*/-->\n");
      out.write("<!--/*= TRACE MESSAGE voicemail vxml 31003 \"is on extended-absence until\" =*/-->\n");
      out.write("<!--/*= TRACE MESSAGE voicemail vxml 3002 \"Today.\" =*/-->\n");
      out.write("<!--/*= TRACE MESSAGE voicemail vxml 3003 \"Tomorrow.\" =*/-->\n");
      out.write("<!--/*= TRACE MESSAGE voicemail vxml 2160 \"at\" =*/-->\n");
      out.write("<!--/*= TRACE MESSAGE voicemail vxml 2160 \"at\" =*/-->\n");
      out.write("<!--/*= TRACE MESSAGE voicemail vxml 2100 \"Korean suffix\" =*/-->\n");
      out.write("<!--/*= TRACE MESSAGE voicemail vxml 31066 \"Japanese suffix\" =*/-->\n");
      out.write("<!--/*= TRACE MESSAGE voicemail vxml 31065 \"Japanese suffix\" =*/-->\n");
      out.write("<!--/*= TRACE MESSAGE voicemail vxml 31067 \"Japanese suffix\" =*/-->\n");
      out.write("<!--/*= TRACE MESSAGE voicemail vxml 10018 \"is unavailable.\" =*/-->\n");
      out.write("<!--/*= TRACE MESSAGE voicemail vxml 31001 \"is currently busy\" =*/-->\n");
      out.write("<!--/*= TRACE MESSAGE voicemail vxml 31002 \"it is past our business hours\" =*/-->\n");
      out.write("<!--/*= TRACE MESSAGE voicemail vxml 7018 \"Sorry.\" =*/-->\n");
    } catch (java.lang.Throwable t) {
      // SkipPageException ends quietly. Any other throwable clears unflushed output, including
      // half-written greeting markup, and goes to handlePageException.
      if (!(t instanceof javax.servlet.jsp.SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try {
            out.clearBuffer();
          } catch (java.io.IOException e) {}
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on every exit, including the early return for a missing session.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
