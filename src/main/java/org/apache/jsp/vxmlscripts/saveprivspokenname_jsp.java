/*
 * Renders a VoiceXML page that attaches a recorded spoken name to a private or public distribution
 * list, and creates the list first when the caller is in create mode. The request supplies the
 * recording id, the list number and type, the create flag and the next and previous page URLs. The
 * session must already hold the voicemail user, the language and an audit context. The outcome is
 * reduced to one result key plus a config-disabled flag, and the VoiceXML tests these in order to
 * pick a prompt and the page to go to. Changes to public lists, and failures on them, are reported
 * through the audit context; private lists are not audited.
 */
package org.apache.jsp.vxmlscripts;

import com.cisco.aesop.CollectionManager.AesopCollectionException;
import com.cisco.aesop.CollectionManager.AesopCollectionHelper;
import com.cisco.aesop.CollectionManager.AesopList;
import com.cisco.aesop.cue.aaa.intf.CueAaaIntf;
import com.cisco.aesop.entity.user.UserHelper;
import com.cisco.aesop.voicemail.MailboxManager;
import com.cisco.aesop.voicemail.VMUser;

import java.util.ArrayList;
import java.util.HashMap;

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

public final class saveprivspokenname_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {


  /**
   * One shared factory for the class; it supplies and later takes back the page context used by
   * each request.
   */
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

  // Escapes a request value for use inside an XML attribute.
  private static String escapeXml(String value) {
    // A null value passes through unchanged, so a missing page parameter is printed as the text
    // null by out.print.
    if (value == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      // For example, a&b<c becomes a&amp;b&lt;c, which keeps a value from closing the
      // double-quoted goto attribute it is printed into.
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&apos;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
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
      // Asks for a page context with session support, an 8192-byte output buffer and autoflush. No
      // error page is given, so exceptions reach handlePageException in the outer catch.
      pageContext = _jspxFactory.getPageContext(this, request, response, null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("<?xml version=\"1.0\"?>\n<!DOCTYPE vxml SYSTEM \"voicexml.dtd\">\n");

// getSession(false) never creates a session, so a call that arrives without one gets a 500
// response and no VoiceXML body.
HttpSession vxmlSession = request.getSession(false);

if ( vxmlSession == null ) {
   response.sendError(javax.servlet.http.HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
      "Session not created.");
   return;
 }

// Resets the idle timeout to 300 seconds on each request, which keeps the call's session alive
// between pages.
vxmlSession.setMaxInactiveInterval(300);

    out.write("<vxml version=\"2.0\" xmlns=\"http://www.w3.org/2001/vxml\" application=\"root.jsp\" xml:lang=\"" );
    // The document language comes from the session attribute named language; if that attribute is
    // absent, the text null is printed.
    out.print( vxmlSession.getValue("language") );
    out.write("\">");
    out.write("<meta name = \"copyright\" content = \"2008 Acme Corp.\"/>");
    out.write("\n\n    \n    \n    \n    \n    \n    \n    \n    \n    \n    \n\n    \n    \n    \n    \n    \n    \n\n    <form id=\"save_spoken_name\">\n    <block>\n    ");

      // Get the existing HTTP session for this subscriber
      HttpSession hs = request.getSession(false);
      if ( hs == null ) {
          response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
              "Session not created.");
          return;
      }

      hs.setMaxInactiveInterval(300);

      int rs = -1;
      long rsLen = 0L;
      String ocid = "";
      String stat = "";
      String account = "";
      String tempMbxPIN = "";
      String tempFullName = "";

      // Result of the save: "true" or an error key.  This information is
      // passed to the vxml page for handling.
      String saveResult = "true";

      String contenttype = request.getHeader("Content-type") ;
      boolean fileuploadrequest = false;

      // Only a non-empty Content-type header containing multipart/form-data marks a file upload; a
      // missing header leaves the flag false.
      if (contenttype != null  && !contenttype.equals("")) {
          if(contenttype.indexOf("multipart/form-data") != -1) {
              fileuploadrequest = true;
          } else {
              fileuploadrequest = false;
          }
      }
      // A multipart request is refused by throwing, and the outer Throwable handler clears the
      // buffer and passes the exception to the page context.
      if (fileuploadrequest == true) {
        throw new Exception("Invalid request type");
      } else {

        // "spokenname" holds the id of the recorded audio; its size is parsed but not used
        rs = Integer.parseInt(request.getParameter("spokenname"));

        // Long.parseLong, like the parseInt above it, throws NumberFormatException when its
        // parameter is missing or not numeric, which ends the page through the same outer handler.
        rsLen = Long.parseLong(request.getParameter("spokenname$.size"));

      }

      String nextPage = request.getParameter("next_page");

      String prevPage = request.getParameter("prev_page");

      String list_id = request.getParameter("application.selected_list");

      String list_type = request.getParameter("listType");

      // Casts the session's vmuser attribute; a missing attribute throws NullPointerException
      // here, before any list work starts.
      String userid = ( ( VMUser ) hs.getValue("vmuser") ).getUserId();

      String creating = request.getParameter("application.creating");

      CueAaaIntf aaa = (CueAaaIntf)hs.getValue("AAAContext");

      // Fetches the recording's bytes by the parsed id before the list lookup, so the audio is
      // ready whichever branch ends up setting it.
      byte [] audio = AesopCollectionHelper.getAudioStream(rs);

      // Becomes true only when configuration is disabled. It is printed as the config_disabled
      // variable, which the VoiceXML checks before the result key.
      boolean failedAttempt = false;

      // Look up or create the distribution list and set its spoken name.
      try {

          MailboxManager manager = MailboxManager.getInstance();

          // With configuration disabled, nothing is looked up or changed and saveResult keeps its
          // initial true, but the page still branches to main.vxml#config_disabled first.
          if ( manager.isConfigDisabled() ) {
              failedAttempt = true;
          } else {
              ArrayList<AesopList> lists;
              // Private and public lists are looked up with different collection type codes, 32
              // and 16, and both lookups are keyed by the list number and the user id.
              if ( list_type.equals("Private") ) {
                  lists = AesopCollectionHelper.getCollectionByNumber(list_id,
                      32, userid, null,
                      4);
              }
              else { // list_type must be "Public"
                  lists = AesopCollectionHelper.getCollectionByNumber(list_id,
                      16, userid, null,
                      4);
              }
              AesopList list = null;
              // Found and not creating: update the list. Found while creating: list_create_error,
              // no update. Not found while creating: create the list. Not found otherwise:
              // list_not_avail_error. For example, creating=true with an existing list number ends
              // with list null and the result list_create_error.
              if ( lists.size() > 0 ) {
                  list = lists.get( 0 );
                  if ( creating.equals("true") ) {
                      saveResult = "list_create_error";
                      list = null;
                  }
              }
              else if ( creating.equals("true") ) {
                  HashMap<String, Object> hm = new HashMap<String, Object>();
                  // The new list's only attribute is its primary extension, which is set to the
                  // requested list number.
                  hm.put( "primaryExtension", list_id );

                  if ( list_type.equals("Private") ) {
                      // A private list is owned by the caller: the first user returned for the
                      // session's user id becomes its only owner.
                      ArrayList owners = new ArrayList();
                      owners.add( UserHelper.getUsers( 1, userid, 0,
                          4 ).get(0) );
                      list = (AesopList)AesopCollectionHelper.create( null,
                          32, hm, null, owners );
                  }
                  else { // list_type must be "Public"
                      // A public list is created without owners, and its creation is logged as a
                      // success to the audit context.
                      list = (AesopList)AesopCollectionHelper.create( null,
                          16, hm, null,
                          null );
                      aaa.authorizeAudit("success",
                          "created distribution list " + list_id, null,
                          2);
                  }
              }
              else { 
                  saveResult = "list_not_avail_error";
              }

              // list is non-null only when an existing list was found outside create mode or a new
              // one was just created.
              if ( list != null ) {
                  // The bytes fetched earlier become the list's spoken name.
                  list.setSpokenName( audio );

                  // Log a success event to Auth
                  if ( list_type.equals("Public") ) {
                      aaa.authorizeAudit("success",
                          "set spoken name for distribution list " +
                          list_id, null, 2);
                  }
              } else { // Log a failure event to Auth
                  // A null public list logs the "List does not exist" failure, even when the
                  // result key is list_create_error.
                  if ( list_type.equals("Public") ) {
                      aaa.authorizeAudit( "error",
                          "set spoken name for distribution list " +
                          list_id,
                          "Set spoken name failed. List does not exist.",
                          2);
                  }
              }
          }
      } catch ( AesopCollectionException ace ) {
          // Error code 19 maps to list_limit_error, which the page answers with its own prompt and
          // a return to the previous page.
          if (ace.getErrorCode() == 19)
          {
              ace.printStackTrace();
              /* TRACE MESSAGE voicemail vxml 23092 "Unable to create new list. This system has the maximum number of public lists." */
              saveResult = "list_limit_error";
              if ( list_type.equals("Public") ) {
                  aaa.authorizeAudit( "error", 
                      "set spoken name for distribution list " +
                      list_id, "Set spoken name failed. Unable to create list.",
                      2);
              }
          } else { // Log a failure event to Auth
              if ( list_type.equals("Public") ) {
                  aaa.authorizeAudit( "error", 
                      "set spoken name for distribution list " +
                      list_id, "Set spoken name failed.",
                      2);
              }
              // This goto is written ahead of the result checks while saveResult is still true, so
              // the VoiceXML interpreter leaves the block here before it reaches them.
              out.write("<goto next=\"error.vxml\"/>");
          }
      } catch ( Exception e ) {
          // Any other exception inside the try also writes the error.vxml goto, and the rest of
          // the page still renders.
          e.printStackTrace();
          out.write("<goto next=\"error.vxml\"/>");
      }

    // saveResult and failedAttempt are embedded as single-quoted script strings. The if/elseif
    // chain then tests config_disabled first, then true, then each error key.
    out.write("\n    <var name=\"success\" expr =\"\'");
          out.print(saveResult);
    out.write("\'\"/>\n    <var name=\"config_disabled\" expr =\"\'");
          out.print(failedAttempt);
    out.write("\'\"/>\n    <if cond = \"config_disabled == \'true\'\">\n\t<goto next=\"main.vxml#config_disabled\"/>\n    <elseif cond = \"success == \'true\'\"/>\n        <goto next=\"");
          // Only the page URLs are escaped; saveResult is always one of the fixed keys set above.
          out.print(escapeXml(nextPage));
    out.write("\"/>\n    <elseif cond = \"success == \'list_not_avail_error\'\"/>\n        <!--/*= TRACE MESSAGE voicemail vxml 23095 \"This list does not exist.\" =*/-->\n        <audio expr=\"\'prompt=voicemail/prompts/\'+lang+\'/AvSubDistList/AvSubDistList\'+lang+\'095.wav\'\"/>\n        <goto next=\"");
          out.print(escapeXml(prevPage));
    out.write("\"/>\n    <elseif cond =  \"success == \'list_create_error\'\"/>\n        <!--/*= TRACE MESSAGE voicemail vxml 23094 \"Unable to create new list\" =*/-->\n        <audio expr=\"\'prompt=voicemail/prompts/\'+lang+\'/AvSubDistList/AvSubDistList\'+lang+\'094.wav\'\"/>\n        <goto next=\"");
          out.print(escapeXml(prevPage));
    out.write("\"/>\n    <elseif cond =  \"success == \'list_limit_error\'\"/>\n        <!--/*= TRACE MESSAGE voicemail vxml 23092 \"Unable to create new list. This system has the maximum number of public lists.\" =*/-->\n        <audio expr=\"\'prompt=voicemail/prompts/\'+lang+\'/AvSubDistList/AvSubDistList\'+lang+\'092.wav\'\"/>\n        <goto next=\"");
          out.print(escapeXml(prevPage));
    out.write("\"/>\n    </if>\n  </block>\n\n  </form>\n\n    <!-- \n        Catches the telephone hangup event.  It is used to logout of\n        mailbox.\n      -->\n    <catch event=\"connection.disconnect.hangup\">\n        <goto next=\"logout.jsp#hangup\"/>\n    </catch>\n</vxml>\n\n\n");
    } catch (Throwable t) {
      // SkipPageException means the page chose to stop. Any other throwable drops the unflushed
      // buffer before the page context reports the error, so partial VoiceXML is not sent in front
      // of it.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try {
            out.clearBuffer();
          } catch (java.io.IOException e) {}
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on every path, including the early returns after sendError, and returns the page
      // context to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
