/*
 * Deletes a distribution list for a voicemail dialog and reports the outcome as VoiceXML. It reads
 * the list id and type from request parameters, and the caller's user and authorization context
 * from the HTTP session. A private list is removed directly; a public list is removed only when
 * the caller owns it or holds the public-list permission, and public-list attempts are audited.
 * The returned variable deleted is "true", "false" or "list_not_avail_error", and config_disabled
 * tells the dialog that configuration changes are blocked.
 */
package org.apache.jsp.vxmlscripts;

import com.cisco.aesop.CollectionManager.AesopCollectionHelper;
import com.cisco.aesop.CollectionManager.AesopEveryoneList;
import com.cisco.aesop.CollectionManager.AesopPublicList;
import com.cisco.aesop.cue.aaa.intf.AuthorizationException;
import com.cisco.aesop.cue.aaa.intf.CueAaaIntf;
import com.cisco.aesop.entity.AesopEntity;
import com.cisco.aesop.entity.AesopEntityException;
import com.cisco.aesop.entity.user.UserHelper;
import com.cisco.aesop.voicemail.Debug;
import com.cisco.aesop.voicemail.MailboxManager;
import com.cisco.aesop.voicemail.VMUser;

import java.util.ArrayList;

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

public final class deleteList_jsp extends org.apache.jasper.runtime.HttpJspBase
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

  // Escapes a value for use inside a single-quoted script string within an XML attribute.
  private static String escapeForExpr(String value) {
    // A null value is returned as null, which out.print then writes as the text null.
    if (value == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      // Backslash and single quote are escaped for the script string, and &, <, > and double quote
      // become XML entities for the attribute. Each character is handled once, so "O'Neil & Co"
      // becomes O\'Neil &amp; Co.
      switch (c) {
        case '\\': sb.append("\\\\"); break;
        case '\'': sb.append("\\'"); break;
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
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
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("<?xml version = \"1.0\"?>\n");
      out.write("  ");

  // lang is escaped before going into the script string. The refusal prompt for public lists
  // builds its audio path from this dialog variable.
  String lang = request.getParameter("lang");	

      out.write("\n");
      out.write("<!DOCTYPE vxml SYSTEM \"voicexml.dtd\">\n");
      out.write("  <vxml version=\"2.0\" xmlns=\"http://www.w3.org/2001/vxml\">\n");
      out.write("    <meta name = \"author\" content = \"asmith\"/> \n");
      out.write("    <meta name = \"copyright\" content = \"2002-2008 Example Corp.\"/>\n");
      out.write("    <meta name = \"description\" content = \"Keeps track of Message recepients\"/>\n");
      out.write("\n");
      out.write("    <var name=\"lang\" expr=\"\'");
      out.print(escapeForExpr(lang));
      out.write("\'\"/>\n");
      out.write("    <!--\n");
      out.write("\tAdds the extension number to the recepient list which\n");
      out.write("\tis stored in the session.\n");
      out.write("      --> \t\n");
      out.write("    <form id=\"add_member\">\n");
      out.write("        <block>\n");
      out.write("\t\n");
      out.write("\t\n");
      out.write("\t\n");
      out.write("\t\n");
      out.write("\t\n");
      out.write("        \n");
      out.write("\t\n");
      out.write("\t\n");
      out.write("\t");

	
	// deleted starts as "true". The Everyone-list check or a failed authorization set it to
	// "false", and the catch can set it to "list_not_avail_error".
	String deleted = "true";
	HttpSession local_session = request.getSession(false);
	// deleteAllowed is set just before a public list is deleted. This lets the catch tell a
	// failure after permission was granted (audited as error) from one before it (audited as
	// authorization-failure).
	boolean deleteAllowed=false;
	boolean configDisabled = false;

	if ( local_session == null ) {
		response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Session not created.");
		return;
	}


	// Force session to expire in 5 minutes.
	local_session.setMaxInactiveInterval(5*60);

	// AAAContext from the session serves both the permission check and every audit record below.
	CueAaaIntf aaaContext = (CueAaaIntf)local_session.getValue("AAAContext");	
	try {
		String content_type = 	request.getHeader("Content-type");
		boolean is_multipart = false;
		if (content_type != null && !content_type.equals("")) {
			
			// Only requests without a multipart/form-data content type reach the deletion. A
			// multipart request skips it, and the variables keep their initial values.
			if (content_type.indexOf("multipart/form-data") != -1) {
				is_multipart = true;
			} else {
				is_multipart = false;
			}
		}
		if (!is_multipart) {
			
			MailboxManager mboxMgr = MailboxManager.getInstance();
			// While configuration is disabled nothing is deleted, and config_disabled tells the
			// dialog why.
			if ( mboxMgr.isConfigDisabled() ) {
				configDisabled = true;
			} else {
				String user_id = request.getParameter("user_extn");

				// The list to delete is identified by the user_id parameter.
				String list_id = request.getParameter("user_id");
				int collection_type;

				// The session's vmuser supplies the id of the acting user, which is passed to each
				// delete call and to the ownership lookup.
				String last_user_id = ((VMUser)local_session.getValue("vmuser")).getUserId();
				// Any list_type other than Private is handled as a public list.
				if (request.getParameter("list_type").equals("Private")){
					// Notify the Collection Manager to delete the list/guest etc. 
					collection_type = 32;
					AesopCollectionHelper.delete( list_id, collection_type, last_user_id);
				} else {
					// In case of the public list, check if the user is the owner of the list.
					// If he is not the owner of the list but has the permission to delete
					// the list then allow him to delete else show no permissions to delete
					// the list.
					String calling_extn = request.getParameter("calling_ext_num");
					Debug.log(this, 3, "calling_ext_num: "+calling_extn);

					// The public list entity is looked up in the session using the calling
					// extension as the key. An Everyone list gets deleted "false" and is not
					// removed here.
					AesopEntity    calling_entity = (AesopEntity) local_session.getValue(calling_extn);
					if (calling_entity instanceof AesopEveryoneList)	{
						deleted = "false"; 
					}						
					ArrayList list = UserHelper.getUsers(1, last_user_id, 0, 4);
					// If the first user returned owns the list, no permission check is made.
					// Otherwise voicemail.lists.public must be authorized, and an
					// AuthorizationException sets deleted to "false".
					if (list != null && list.size() > 0 && !((AesopPublicList)calling_entity).isOwner((AesopEntity) list.get(0))) {
                        try {
                            aaaContext.authorize("voicemail.lists.public");
                        } catch (AuthorizationException ae) {
                            deleted = "false";
                        }
                    }

					// A permitted deletion removes the public list and audits success. A refusal
					// plays a prompt whose path uses the dialog's lang variable and audits an
					// authorization failure.
					if (deleted.equals("true")) {
						deleteAllowed = true;
						Debug.log(this, 3, "Can delete the pub list");						
						collection_type = 16;
						AesopCollectionHelper.delete( list_id, collection_type, last_user_id);
						aaaContext.authorizeAudit("success","Remove distribution list "+calling_extn, null, 2);						
					} else {
						Debug.log(this, 3, "Cannot delete the pub list");						
						out.write("<audio expr=\"'prompt=voicemail/prompts/'+lang+'/AvSubDistList/AvSubDistList'+lang+'091.wav'\"/>");
						aaaContext.authorizeAudit("authorization-failure","Remove distribution list "+calling_extn, null, 2);
					}
				}	
			}
		}
	} catch (Exception e) {
		// @TODO Handle the exception correctly;
		e.printStackTrace();
		String error_code="";
		// Error code 24 is treated as a list that no longer exists: the dialog gets
		// list_not_avail_error without a jump. Every other failure writes the goto to error.vxml.
		if(e instanceof AesopEntityException) {
			AesopEntityException aee = (AesopEntityException)e;
			if (aee.getErrorCode() == 24) 
			{
				deleted = "list_not_avail_error"; 
				error_code = "Failed. List does not exist.";				
			} else {
				out.write("<goto next=\"error.vxml\"/>");
				error_code = "Failed to remove list.";				
			}
		} else {
			out.write("<goto next=\"error.vxml\"/>");
			error_code = "Failed to remove list.";				
		}
		// Only public-list failures are audited here: as error when deleteAllowed was already set,
		// otherwise as authorization-failure, with error_code as the detail.
		if (request.getParameter("list_type").equals("Public")) {
			String param_call_ext_num = request.getParameter("calling_ext_num");
			String param_aaa = "authorization-failure";
			if (deleteAllowed)
				param_aaa = "error";
			aaaContext.authorizeAudit(param_aaa,"Remove distribution list "+param_call_ext_num, error_code, 2);	
		}
	}

      out.write("\n");
      out.write("\t    <var name=\"deleted\" expr=\"\'");
      // deleted is always one of three fixed literals and configDisabled is a boolean, so both are
      // printed as they are.
      out.print(deleted);
      out.write("\'\"/>\t    \n");
      out.write("\t    <var name=\"config_disabled\" expr=\"\'");
      out.print(configDisabled);
      out.write("\'\"/>\n");
      out.write("\t    <return namelist=\"deleted config_disabled\"/>\n");
      out.write("\t</block>\n");
      out.write("    </form>\n");
      out.write("\n");
      out.write("    <!-- \n");
      out.write("        Catches the telephone hangup event.  It is used to logout of\n");
      out.write("        mailbox and go to the aesop Main Menu.\n");
      out.write("      -->\n");
      // A hangup at this point leaves through the hangup anchor of logout.jsp.
      out.write("    <catch event=\"connection.disconnect.hangup\">\n");
      out.write("        <goto next=\"logout.jsp#hangup\"/>\n");
      out.write("    </catch>\n");
      out.write("</vxml>\n");
    } catch (Throwable t) {
      // SkipPageException only ends the page early. Any other error discards the buffered output
      // and goes to the page context's error handling.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try { out.clearBuffer(); } catch (java.io.IOException e) {}
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // The page context is released on every path, including the early return after sendError.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
