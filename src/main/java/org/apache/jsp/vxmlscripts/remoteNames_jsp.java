/*
 * Serves VoiceXML that checks or stores spoken names for remote locations and remote users, driven
 * by the func, type and id parameters. It needs a session the client already holds, not one made
 * by this request. For func validate it looks the entity up and reports whether it exists and has
 * a spoken name. Any other func stores audio, fetched by the message id from the save_message
 * branch (0 otherwise), as the entity's spoken name. save_message first checks whether
 * configuration is disabled and writes an audit record. Results go out as isValid, hasSpokenName
 * and spokenNameURL, either returned to the calling dialog or followed by a goto to nextpage.
 */
package org.apache.jsp.vxmlscripts;

import com.cisco.aesop.CollectionManager.AesopCollectionHelper;
import com.cisco.aesop.cue.aaa.intf.CueAaaIntf;
import com.cisco.aesop.entity.AesopEntity;
import com.cisco.aesop.entity.AesopEntityException;
import com.cisco.aesop.entity.location.AesopLocationHelper;
import com.cisco.aesop.entity.location.AesopRemoteLocation;
import com.cisco.aesop.entity.user.RemoteUser;
import com.cisco.aesop.entity.user.UserHelper;
import com.cisco.aesop.voicemail.Debug;
import com.cisco.aesop.voicemail.MailboxManager;

import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.SkipPageException;

public final class remoteNames_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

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

  // Escapes text placed inside a double-quoted XML attribute
  private static String escapeAttribute(String value) {
    if (value == null) {
      return null;
    }
    return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  // Escapes text placed inside a single-quoted ECMAScript string literal
  private static String escapeScriptString(String value) {
    if (value == null) {
      return null;
    }
    return value.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n");
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    final javax.servlet.jsp.PageContext pageContext;
    javax.servlet.http.HttpSession session = null;
    final javax.servlet.ServletContext application;
    final javax.servlet.ServletConfig config;
    javax.servlet.jsp.JspWriter out = null;
    final Object page = this;
    javax.servlet.jsp.JspWriter _jspx_out = null;
    javax.servlet.jsp.PageContext _jspx_page_context = null;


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
      // Uses rootRemoteNames.jsp as the application root. The three result variables start as the
      // string 'null' until the block writes real values.
      out.write("<vxml version = \"2.0\" xmlns=\"http://www.w3.org/2001/vxml\" application=\"rootRemoteNames.jsp\">\n");
      out.write("<var name=\"isValid\" expr=\"'null'\"/>\n");
      out.write("<var name=\"hasSpokenName\" expr=\"'null'\"/>\n");
      out.write("<var name=\"spokenNameURL\" expr=\"'null'\"/>\n");
      out.write("    <form id=\"perform_function\">\n");
      out.write("        <block>\n\n");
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
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n");
 // Check to verify request came from authenticated source: a session
 // that this request has just made is not one.
    session = request.getSession(false);
        if (session == null || session.isNew()) {
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                "Session not created.");
            return;
        }

    session.setMaxInactiveInterval(300);

    int localMsgOid = 0;
    long spokennameSize = 0;
    byte[] spokennameBytes = null;
    String msgOid = "";
    String id = "";
    String nextPage = "";
    String func = "";
    String type = "";
    boolean isValid = false, hasSpokenName = false;
    String method = "";
    String spokenNameURL = "";

    // check to see if this is a multipart request
    String cType = request.getHeader("Content-type");
    boolean isMultipart = false;
 
    if (cType != null && !cType.equals("")) {
        if (cType.indexOf("multipart/form-data") != -1) {
            isMultipart = true;
        }
    }

    if (isMultipart) {
        // Caught by the outer catch and passed to handlePageException, so no dialog is written.
        throw new Exception("Invalid request type");
    }
    else {
        // Any of these may be null; a missing func or type makes the equals calls below throw,
        // which ends in the outer catch.
        func = request.getParameter("func");
        type = request.getParameter("type");
        id = request.getParameter("id");

	Debug.log(this, 3, 
	    "func: " + func + ", type: " + type + ", id: " + id);

	if (func.equals("save_message")) {
	    /* Check if configuration has been disabled dynamically */
	    MailboxManager mgr = MailboxManager.getInstance();
	    if(mgr.isConfigDisabled()) {
      // The closing tags are written here because this early return skips the normal end of the
      // page.
      out.write("<goto next=\"admin_menu.vxml#config_disabled\"/>");
      out.write("\n        </block>\n    </form>\n</vxml>\n");
      return;
	    }
            msgOid = request.getParameter("spokenname");
            String strMsgSize = request.getParameter("spokenname$.size");
            nextPage = request.getParameter("nextpage");
            Debug.log(this, 3, 
                "msgOid: " + msgOid + ", msgSize: " + strMsgSize +
                ", nextpage: " + nextPage);

            // Both the spoken name message id and its size must be numeric, or a
            // NumberFormatException ends the request.
            localMsgOid = Integer.parseInt(msgOid);
            long localMsgSize = Long.parseLong(strMsgSize);

	    // The audit interface is taken from the session attribute AAAContext.
	    CueAaaIntf aaaIntf = (CueAaaIntf) session.getValue("AAAContext");
	    RemoteUser remUser=null;
	    StringBuffer sb = new StringBuffer();
	
	    // For example, type location with id 12 gives "record remote location 12 spoken name". For
	    // remoteuser the first user found by extension supplies the id, and an empty result
	    // throws. Any other type gives just " spoken name".
	    if(type.equals("location")) {
	        sb.append("record remote location ");
		sb.append(id);
	    } else if (type.equals("remoteuser")) {
	        sb.append("record remote user ");
	    ArrayList remUserList = UserHelper.getUsersByExtension(2, id, 0, 4);
	    remUser = (RemoteUser)remUserList.get(0);

		sb.append(remUser.getId());
	    }
	    sb.append(" spoken name");

	    aaaIntf.authorizeAudit("success",sb.toString(), null, 2);

        }
            
        }

        // Runs for every func after the save_message block.
        if (type.equals("location")) {
            // isValid only reflects whether a location was found. spokenNameURL is set even when
            // the location is null, and a lookup exception leaves both flags false.
            if (func.equals("validate")) {
                try {
                    AesopRemoteLocation location = 
                        AesopLocationHelper.getLocationById(
                        id, 8192);

                    if (location != null) {
                        isValid = true;
                    }
                    else {
                        isValid = false;
                    }

                    if (location != null && location.hasSpokenName()) {
                        hasSpokenName = true;
                    }
                    else {
                        hasSpokenName = false;
                    }

                    spokenNameURL = "location:" + id;
                }
                catch (AesopEntityException e) {
                    isValid = false;
                    hasSpokenName = false;
                }
            }
            else {
                // The audio is fetched before the location lookup. When no location is found, the
                // bytes are not stored and hasSpokenName stays false.
                spokennameBytes = AesopCollectionHelper.getAudioStream(localMsgOid);

                AesopRemoteLocation location = null;

                try {
                    location = AesopLocationHelper.getLocationById(id);
                }
                catch (AesopEntityException e) {
                    location = null;
                }

                if (location != null) {
                    location.setSpokenName(spokennameBytes);
                    hasSpokenName = true;
                }
            }
        }
        else if (type.equals("remoteuser")) {
            // An empty list leaves isValid and hasSpokenName false and spokenNameURL empty.
            ArrayList remUserList = UserHelper.getUsersByExtension(2, id, 0, 4);

            if (remUserList.size() > 0) {
                // The resource id is the type string for 2, a colon and the first user's id,
                // prefixed with entity:.
                String resId = AesopEntity.getTypeString(2) + 
                    ':' + ((RemoteUser)remUserList.get(0)).getId();
                spokenNameURL = "entity:" + resId;

                if (func.equals("validate")) {
                    isValid = true;

                    if (((RemoteUser)remUserList.get(0)).hasSpokenName()) {
                        hasSpokenName = true;
                    }
                    else {
                        hasSpokenName = false;
                    }
                }
                else {                
                    spokennameBytes = AesopCollectionHelper.getAudioStream(localMsgOid);
                    ((RemoteUser)remUserList.get(0)).setSpokenName(spokennameBytes);
                    hasSpokenName = true;
                }
            }
        }
      // The booleans are written as quoted strings, matching the 'null' string defaults declared
      // at document level.
      out.write("<var name=\"isValid\" expr=\"'" + isValid + "'\"/>");
      out.write("<var name=\"hasSpokenName\" expr=\"'" + hasSpokenName + "'\"/>");
      // Spaces become +, so "location:New York" yields SpokenName=location:New+York. Script
      // escaping runs first because the XML parser decodes the attribute before the script string
      // is read.
      out.write("<var name=\"spokenNameURL\" expr=\"'SpokenName=" + 
        escapeAttribute(escapeScriptString(spokenNameURL.replace(' ', '+'))) + "'\"/>");
      // save_message jumps to the escaped nextpage, and a missing nextpage prints as null. Every
      // other func returns the three variables to the calling subdialog.
      if (!func.equals("save_message")) {
      out.write("<return namelist=\"isValid hasSpokenName spokenNameURL\"/>");
      }
      else {
      out.write("<goto next=\"" + escapeAttribute(nextPage) + "\"/>");
      }
      out.write("\n");
      out.write("        </block>\n\n");
      out.write("    </form>\n\n");
      out.write("    <!-- \n");
      out.write("        Catches the telephone hangup event.  It is used to logout of\n");
      out.write("        mailbox.\n");
      out.write("      -->\n");
      // A hangup during this dialog goes to the hangup anchor of logout.jsp.
      out.write("    <catch event=\"connection.disconnect.hangup\">\n");
      out.write("        <goto next=\"logout.jsp#hangup\"/>\n");
      out.write("    </catch>\n");
      out.write("</vxml>\n\n\n");
    } catch( java.lang.Throwable t ) {
      if (!(t instanceof SkipPageException)) {
        out = _jspx_out;
        if(out != null && out.getBufferSize() != 0 )
        try { out.clearBuffer(); } catch(java.io.IOException e) {}
        if( _jspx_page_context != null ) _jspx_page_context.handlePageException( t );
      }
    } finally {
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
