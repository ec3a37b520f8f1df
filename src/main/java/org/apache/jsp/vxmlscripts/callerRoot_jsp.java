/*
 * Writes the root VoiceXML document of the caller application: a vxml element holding only global
 * var declarations and no form. Documents that name it in their application attribute, such as
 * callerMsg.jsp, share these values. Each value comes from the session when set, otherwise from
 * MailboxManager defaults. The first time, it also writes dialByName and callerMoreMsg back to the
 * session, so later requests in the same call see the same choice.
 */
package org.apache.jsp.vxmlscripts;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspSourceDependent;

public final class callerRoot_jsp extends HttpJspBase
    implements JspSourceDependent {

    private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

    private static java.util.List _jspx_dependants;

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

    // renders a value as an ECMAScript expression inside a double-quoted XML attribute
    private static java.lang.String toScriptExpr(java.lang.String value) {
        if (value == null) {
            return "null";
        }
        java.lang.String script = value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\r", "\\r").replace("\n", "\\n")
                .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
        return "'" + script.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;") + "'";
    }

  private javax.el.ExpressionFactory _el_expressionfactory;
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

        PageContext pageContext = null;
        javax.servlet.jsp.PageContext _jspx_page_context = null;
        HttpSession session = null;
        JspWriter out = null;
        JspWriter _jspx_out = null;


        try {
      response.setContentType("text/html");
      pageContext = _jspxFactory.getPageContext(this, request, response, null, true, 8192, true);
      _jspx_page_context = pageContext;
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("<?xml version = \"1.0\"?>\n" +
                "<!DOCTYPE vxml SYSTEM \"voicexml.dtd\">\n"
                 );
      out.write("<vxml version = \"2.0\" xmlns=\"http://www.w3.org/2001/vxml\">");
      out.write("\n" +
                "\n" +
                "<!--\n" +
                "    This document is used as the root document for caller application\n" +
                "    which is referenced by the application attribute of the vxml in\n" +
                "    all other document.  As this acts as the root document all the\n" +
                "    variables in this document which gets its value from the backend\n" +
                "    are used as the global variables\n" +
                "  -->\n" +
                "\n" +
                "\t\n" +
                "        \n" +
                "\t"
                );

        java.lang.String          language = null;
        java.lang.String          promptLang = null;
        java.lang.String          redirectNumber = null;
        boolean            playCallerRecordingPrompt = true;
        java.lang.String      mailboxSelection = null;
        int               addressingMode;
        java.lang.String          dialByName = null;
        java.lang.String          callerMoreMsg = null;
        java.lang.String          callerMoreMsgExtn = null;

        // Sets the same 300-second inactivity limit as the other caller pages.
        session.setMaxInactiveInterval(300);

        com.cisco.aesop.voicemail.MailboxManager mgr = com.cisco.aesop.voicemail.MailboxManager.getInstance();

        language = (String)session.getValue("language");
        // A session language set by an earlier page wins; only when it is absent is
        // MailboxManager's default used, and likewise for promptLang below.
        if(language == null) {
            // get the default language
            language = com.cisco.aesop.voicemail.MailboxManager.getDefaultLanguageId();
        }

        promptLang = (java.lang.String)session.getValue("promptLang");
        if(promptLang == null) {
            promptLang = com.cisco.aesop.voicemail.MailboxManager.getDefaultPromptLanguageId();
        }

        // This is the value callerRedirect.jsp stored; it may be null if no redirect number was
        // given.
        redirectNumber = (String)session.getValue("redirect_number");

        playCallerRecordingPrompt = com.cisco.aesop.voicemail.MailboxManager.playCallerRecordingPrompt();

        // get the default mailbox selection behavior
        mailboxSelection = com.cisco.aesop.voicemail.MailboxManager.getMailboxSelection();

        addressingMode = com.cisco.aesop.voicemail.MailboxManager.getAddressingMode();

        // session attribute to check if caller dialed by name
        dialByName = (String)session.getValue("dialByName");
        // Only an unset session value is derived: addressingMode 0 gives "true" and 1 gives
        // "false". Any other mode leaves null, which the servlet API stores as no attribute, so
        // the same check runs again on the next request.
        if (dialByName == null) {
            if (addressingMode == 0) {
                dialByName = "true";
            } else if (addressingMode == 1) {
                dialByName = "false";
            }
            session.putValue("dialByName", dialByName);
        }
        com.cisco.aesop.voicemail.Debug.log(this, 3, "The caller addressing mode is "
                            + "dial-by-name: " + dialByName);

        // whether the caller is addressing multiple mailboxes
        callerMoreMsg = (String)session.getAttribute("callerMoreMsg");
        // Defaults to the string "false" and stores it, so later documents find a value.
        if(callerMoreMsg == null) {
            callerMoreMsg = "false";
            session.setAttribute("callerMoreMsg", callerMoreMsg);
        }
        com.cisco.aesop.voicemail.Debug.log(this, 3, "The caller is addressing "
                            + "multiple mailboxes: " + callerMoreMsg);
        com.cisco.aesop.voicemail.Debug.log(this, 3, "The caller is "
                            + "leaving message for: " + callerMoreMsgExtn);

            // Most values are printed straight into single-quoted ECMAScript strings, so each
            // VoiceXML variable holds text; for example, language "en" gives expr="'en'".
            out.write("\n" +
                "\n" +
                "        <var name=\"language\" expr=\"'");
            out.print(language);
            out.write("'\"/>\n" +
                "        <var name=\"promptlang\" expr=\"'");
            out.print(promptLang);
            out.write("'\"/>\n" +
                "\n" +
                "\t<var name=\"play_recording_prompt\" expr=\"'");
            // JspWriter prints a boolean as true or false, so play_recording_prompt becomes the
            // string 'true' or 'false', not a boolean.
            out.print(playCallerRecordingPrompt);
            out.write("'\"/>\n" +
                "\t<var name=\"invalid_recording_count\" expr=\"0\"/>\n" +
                "        <!-- for the following two variables:\n" +
                "           0 = flag is off\n" +
                "           1 = flag is on\n" +
                "        -->        \n" +
                "        <var name=\"finalMultMsgsSameMbx\" expr=\"0\"/>\n" +
                "        <var name=\"finalMultMsgsDiffMbx\" expr=\"0\"/>\n" +
                "        <var name=\"redirect_number\" expr=\"");
            // redirect_number is the only value written through toScriptExpr. It alone can become
            // an unquoted null or carry quote characters without breaking the attribute.
            out.print(toScriptExpr(redirectNumber));
            out.write("\"/>\n" +
                "\t<var name=\"mbxSelection\" expr=\"'");
            out.print(mailboxSelection);
            out.write("'\"/>\n" +
                "        <var name=\"callerMoreMsg\" expr=\"'");
            out.print(callerMoreMsg);
            out.write("'\"/>\n" +
                "        <var name=\"callerMoreMsgExtn\" expr=\"'");
            out.print(callerMoreMsgExtn);
            out.write("'\"/>\n" +
                "        <var name=\"dial_by_name\"    expr=\"'");
            out.print(dialByName);
            // The document ends right after the variables; it has no form, because it exists only
            // to supply these globals.
            out.write("'\"/>\n" +
                "</vxml>\n"
                 );

        } catch( Throwable t ) {
            if( !( t instanceof SkipPageException ) ) {
                if (_jspx_out != null && _jspx_out.getBufferSize() != 0) {
                    try {
                        _jspx_out.clearBuffer();
                    } catch (IOException e) {
                    }
                }
                if( _jspx_page_context != null )
                    _jspx_page_context.handlePageException( t );
            }
        } finally {
            _jspxFactory.releasePageContext( _jspx_page_context );
        }
    }
}
