/*
 * Adds or removes one member of a distribution list inside a VoiceXML subdialog and returns the
 * outcome to the calling dialog. _jspService reads several request parameters: which list
 * (selected_list, list_type), which operation (fn_type), whether the list is being created
 * (creating), and an index into a session-held member array named by arrName. It looks the list up
 * by number, then creates it or reports an error according to the creating flag, and applies the
 * change. It writes audit entries through the session's AAAContext only when list_type is Public.
 * The outcome goes back as the string variable success, along with config_disabled, in a return
 * element.
 */
package org.apache.jsp.vxmlscripts;

import com.cisco.aesop.CollectionManager.AesopCollectionException;
import com.cisco.aesop.CollectionManager.AesopCollectionHelper;
import com.cisco.aesop.CollectionManager.AesopList;
import com.cisco.aesop.cue.aaa.intf.CueAaaIntf;
import com.cisco.aesop.entity.AesopEntity;
import com.cisco.aesop.entity.user.UserHelper;
import com.cisco.aesop.voicemail.Debug;
import com.cisco.aesop.voicemail.MailboxManager;
import com.cisco.aesop.voicemail.VMUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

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

public final class addRemoveListMember_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {


  /**
   * Shared by every request; it supplies the application and page contexts used by the two methods
   * below.
   */
  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  private static List _jspx_dependants;

  private javax.el.ExpressionFactory _el_expressionfactory;
  private org.apache.AnnotationProcessor _jsp_annotationprocessor;

  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Runs once before any request and caches the EL expression factory and the annotation processor
   * from the servlet context.
   */
  public void _jspInit() {
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
    _jsp_annotationprocessor = (org.apache.AnnotationProcessor) getServletConfig().getServletContext().getAttribute(org.apache.AnnotationProcessor.class.getName());
  }

  public void _jspDestroy() {
  }

  /**
   * Writes a subdialog document whose single block performs the list change and returns its
   * result.
   */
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
      // No error page, session participation on, and an 8192-byte autoflushing buffer, which the
      // Throwable handler clears on failure.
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
 // Without an existing session no list or user can be read, so the request ends with a 500 before
 // the vxml element.
 HttpSession vxmlSession= request.getSession(false);	
         if (( vxmlSession== null)) {
        response.sendError(500, "Session not created.");
        return;
     }
     // Setting to 5 mins
     vxmlSession.setMaxInactiveInterval(300);
      out.write("<vxml version=\"2.0\" xmlns=\"http://www.w3.org/2001/vxml\" xml:lang=\"");
      out.print( vxmlSession.getValue("language")  );
      out.write("\">");
      out.write("\n");
      out.write("   <meta name = \"author\" content = \"Lee Example\"/> \n");
      out.write("    <meta name = \"copyright\" content = \"2002-2008 Cisco System Inc.\"/>\n");
      out.write("    <meta name = \"description\" content = \"Keeps track of Message recepients\"/>\n");
      out.write("\n");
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
      out.write("        \n");
      out.write("\t\n");
      out.write("\t");

	    // These values are returned below; success stays "true" unless an error key replaces it.
	    String extension = null;
	    String spokenName = null;
	    String success = "true";
	    // Set when the mailbox manager reports configuration disabled; in that case no list is
	    // touched and success stays true.
	    boolean configDisabled = false;   

	    // This is the same session already obtained as vxmlSession.
	    HttpSession httpSession = request.getSession(false);
	    if ((httpSession== null)) {
        response.sendError(500, "Session not created.");
	    }
	    // Setting to 5 mins
	    httpSession.setMaxInactiveInterval(300);
	    try {
	    	String contentType = request.getHeader("Content-type");
	    	/* Ignore the request if it is a multipart (file upload) post */
	    	boolean ignore;
	    	// A missing or empty Content-type counts as a normal post. Only a header containing
	    	// multipart/form-data skips all list handling, which leaves success true.
	    	if(null == contentType || contentType.equals("")){
	    		ignore = false;
	    	} else if (contentType.indexOf("multipart/form-data") != -1) {
	    		ignore = true;
	    	} else {
	    		ignore = false;
	    	}
	    	
	    	if(!ignore) {
	    		String fnType = request.getParameter("fn_type");
		    	
		    	final MailboxManager manager = MailboxManager.getInstance();
		    	if(manager.isConfigDisabled()){
		    		configDisabled = true;
		    	} else {
		    		// selected_member is a 0-based index into the session list named by arrName. A
		    		// missing or non-numeric value, or an index past the end, throws and leads to
		    		// the error.vxml goto.
		    		int selectedMember = Integer.parseInt(request.getParameter("selected_member"));
		    		ArrayList extensionArray = (ArrayList)httpSession.getAttribute(request.getParameter("arrName"));
		    		String selectedList = request.getParameter("selected_list");
		    		AesopEntity member = (AesopEntity)extensionArray.get(selectedMember);
		    		// This parameter must be present, since its equals is called below.
		    		String creatingList = request.getParameter("creating");
		    		/* Get the AAA context from the session for auditing */
		    		CueAaaIntf aaaCtx = 
			    			(CueAaaIntf)httpSession.getValue("AAAContext");
		    		/* Prepare to authorize audit - will later authorize audit */
		    		String auditMsg = null;
					// The logged-in user's id is passed to the list lookup and, for private lists,
					// to list creation.
					VMUser currentUser = (VMUser)(httpSession.getValue("vmuser"));
		    		String userId = currentUser.getUserId();
		    		String listType = request.getParameter("list_type");
		    		// Only Public lists are audited; auditMsg stays null otherwise, which
		    		// suppresses every audit call below. For example, fn_type add, member id 1001
		    		// and selected_list 500 give "add member 1001 to distribution list 500". Any
		    		// fn_type other than add uses from instead of to.
		    		if (listType.equals("Public")) {
		    			String prep;
		    			if (fnType.equals("add")) {
		    				prep = " to ";
		    			} else {
		    				prep = " from ";
		    			}
		    			auditMsg = fnType + " member " + member.getId() + prep + "distribution list " + selectedList;
		    		} 
		    		Debug.log(this, 3, "Deleting/adding member: " + member.getId() + " to " + listType + " " + selectedList);
		    		
		    		try{
		    			AesopList aesopList;
		    			final ArrayList existingLists;
		    			// Private lists are looked up with collection type 32 and every other
		    			// list_type with 16, the same values used for creation below, passing the
		    			// list number and userId.
		    			if (listType.equals("Private")) {
		    				existingLists = AesopCollectionHelper.getCollectionByNumber(selectedList, 32, userId, null, 4);
		    			} else {
		    				existingLists = AesopCollectionHelper.getCollectionByNumber(selectedList, 16, userId, null, 4);
		    			}
		    			// When several lists match, the first one is used.
		    			if(existingLists.size() > 0){
		    				/* Success. This list already exists */
		    				aesopList = (AesopList)existingLists.get(0);
		    				Debug.log(this, 3, "list found");
		    				if(creatingList.equals("true")){
		    					/* The user indicated that he wanted to create this list. Shouldn't
		    					   be able to create one which already exists. So show an error */
		    					success = "list_create_error";
		    					aesopList = null;
		    				} 
		    			} else {
		    				/* List is not found */
		    				if(creatingList.equals("true")){
		    					/* The user wants to create one. So,lets create the list */
		    					Debug.log(this, 3, "List not found, so creating it");
		    					// The new list's primaryExtension is the selected list number.
		    					HashMap entityPattern = new HashMap();
		    					entityPattern.put("primaryExtension", selectedList);
		    					if (listType.equals("Private")) {
		    						// Private lists pass the users returned by UserHelper.getUsers
		    						// for userId as the last argument. Public lists pass null
		    						// there and audit the creation itself, so creating a public
		    						// list and adding its first member writes two audit entries.
		    						aesopList = (AesopList)AesopCollectionHelper.create(null, 32, entityPattern, null, UserHelper.getUsers(1, userId, 0, 4));
		    					} else {
		    						aesopList = (AesopList)AesopCollectionHelper.create(null, 16, entityPattern, null, null);
		    						aaaCtx.authorizeAudit(
		    								"success", 
		    								"created distribution list " + selectedList, 
		    								null, 
		    								2);
		    					}
		    				} else {
		    					/*  The user was trying to change a list that doesn't 
		    					  exist and is not creating it. Report an error */
		    					success = "list_not_avail_error";
		    					aesopList = null;
		    				}
		    			}
		    			
		    			/* If we have a list do the appropriate action */
		    			if(aesopList != null) {
		    				// Wrap the member in a list for addMembers/removeMembers
		    				final ArrayList arrayList = new ArrayList();
		    				// addMembers and removeMembers take a list, so the single member is
		    				// wrapped. An fn_type other than add or remove changes nothing, yet a
		    				// Public list still records its success audit.
		    				arrayList.add(member);
		    				if (arrayList != null) {
		    					if (fnType.equals("add")){
		    						aesopList.addMembers(arrayList);
		    					} else if (fnType.equals("remove")) {
		    						aesopList.removeMembers(arrayList);
		    					}
		    					if(auditMsg != null){
		    						aaaCtx.authorizeAudit(
		    								"success", 
		    								auditMsg, 
		    								null, 
		    								2);
		    					}
		    				}
		    			}
		    		} catch (AesopCollectionException e){
		    			// Collection error codes become success keys for the calling dialog. Codes
		    			// 11 and 12 give limit_error with no audit. Codes 2, 19 and 158 give
		    			// entity_error, list_limit_error and restricted_member, each with an error
		    			// audit for Public lists.
		    			if ((e.getErrorCode() == 11) ||
		    					(e.getErrorCode() == 12)){
		    				success = "limit_error"; 
		    			} else if (e.getErrorCode() == 2){
		    				success = "entity_error";
		    				if(auditMsg != null){
		    					aaaCtx.authorizeAudit(
		    							"error", 
		    							auditMsg, 
		    							fnType  + " failed. A required resource does not exist.", 
		    							2);
		    				}
		    			} else if (e.getErrorCode() == 19){
		    				success = "list_limit_error";
		    				if(auditMsg != null){
		    					aaaCtx.authorizeAudit(
		    							"error", 
		    							auditMsg, 
		    							fnType + " failed. List at capacity.", 
		    							2);
		    				}
		    			} else if (e.getErrorCode() == 158) {
		    				success = "restricted_member";
		    				if(auditMsg != null){
		    					aaaCtx.authorizeAudit(
		    							"error", 
		    							auditMsg, 
		    							fnType + " failed. Restricted number.", 
		    							2);
		    				}
		    			} else {
		    				// Any other code goes to the outer catch, which writes the error.vxml
		    				// goto while success keeps its earlier value.
		    				throw e;
		    			}
		    			// Reached only for the handled codes, after success has been set.
		    			e.printStackTrace();
		    		}
	    		}
	    	}
	    } catch (Exception e) {
	    	e.printStackTrace();
	    
      // The goto is written inside the open block, before the var and return elements that follow.
      out.write("<goto next=\"error.vxml\"/>");
 
	    }
	
      out.write("\n");
      out.write("\t    <var name=\"extension\" expr=\"'");
      out.print( extension );
      out.write("'\"/>\n");
      out.write("\t    <var name=\"spoken_name\" expr=\"'");
      out.print( spokenName );
      out.write("'\"/>\n");
      // Each value is embedded in a single-quoted literal. success is one of true,
      // list_create_error, list_not_avail_error, limit_error, entity_error, list_limit_error or
      // restricted_member, and config_disabled prints as true or false.
      out.write("\t    <var name=\"success\" expr =\"'");
      out.print( success );
      out.write("'\"/>\n");
      out.write("\t    <var name=\"config_disabled\" expr =\"'");
      out.print( configDisabled );
      out.write("'\"/>\n");
      // Hands the four variables back to the dialog that invoked this form as a subdialog.
      out.write("\t    <return namelist=\"extension spoken_name success config_disabled\"/>\n");
      out.write("\t</block>\n");
      out.write("    </form>\n");
      out.write("\n");
      out.write("    <!-- \n");
      out.write("        Catches the telephone hangup event.  It is used to logout of\n");
      out.write("        mailbox and go to the aesop Main Menu.\n");
      out.write("      -->\n");
      // A hangup during this subdialog sends control to the hangup anchor of logout.jsp.
      out.write("    <catch event=\"connection.disconnect.hangup\">\n");
      out.write("        <goto next=\"logout.jsp#hangup\"/>\n");
      out.write("    </catch>\n");
      out.write("</vxml>\n");
    } catch (Throwable t) {
      // Apart from a deliberate SkipPageException, unsent buffered output is discarded and the
      // throwable goes to handlePageException.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try { out.clearBuffer(); } catch (java.io.IOException e) {}
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on every exit, including the early return after sendError, so the page context is
      // always released.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
