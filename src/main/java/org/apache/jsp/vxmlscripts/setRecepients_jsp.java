/*
 * Handles one VoiceXML subdialog request that edits a caller's recipient list, kept in the HTTP
 * session under the key passed as recArrName. The fn_type parameter picks the action: add a
 * directory entity chosen by index from another session list, add an external extension, add a
 * blind address, or delete one entry or the whole list. Each branch works on the same session
 * attribute. The page then returns added, count_ext, count and empty_list to the calling dialog.
 * Exceptions thrown by the actions emit a jump to error.vxml instead of failing the HTTP request.
 */
package org.apache.jsp.vxmlscripts;

import com.cisco.aesop.CollectionManager.AesopList;
import com.cisco.aesop.entity.AesopBlindAddress;
import com.cisco.aesop.entity.AesopEntity;
import com.cisco.aesop.entity.user.ExternalUser;
import com.cisco.aesop.entity.user.UserImpl;
import com.cisco.aesop.voicemail.Debug;
import com.cisco.aesop.voicemail.MailboxManager;
import com.cisco.aesop.voicemail.VMGatewayDirLookup;

import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspSourceDependent;

/**
 * Servlet on the Jasper HttpJspBase runtime. The container calls _jspInit once per instance and
 * _jspService once per request.
 */
public final class setRecepients_jsp extends HttpJspBase
    implements JspSourceDependent {

  /**
   * Shared by all instances; it hands out the PageContext at the start of each request and takes
   * it back in the finally block.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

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
   * Caches the EL expression factory and the annotation processor that the servlet context holds
   * under the processor's class name.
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
    JspWriter out = null;
    JspWriter _jspx_out = null;
    PageContext _jspx_page_context = null;


    try {
      response.setContentType("text/html");
      // The arguments mean: no error page URL, a session is required, an 8192-byte output buffer,
      // and autoflush on.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      // The document header is written before any Java logic runs, so an error jump emitted later
      // still lands inside a well-formed vxml form.
      out.write("<?xml version = \"1.0\"?>\n");
      out.write("<!DOCTYPE vxml SYSTEM \"voicexml.dtd\">\n");
      out.write("<vxml version = \"2.0\" xmlns=\"http://www.w3.org/2001/vxml\">\n");
      out.write("    <meta name = \"author\" content = \"Alex Morgan\"/> \n");
      out.write("    <meta name = \"copyright\" content = \"2002, 2007 Example Corp.\"/>\n");
      out.write("    <meta name = \"description\" content = \"Keeps track of Message recepients\"/>\n");
      out.write("\n");
      out.write("    <!--\n");
      out.write("\tAdds the extension number to the recepient list which\n");
      out.write("\tis stored in the session.\n");
      out.write("      --> \t\n");
      out.write("    <form id=\"msg_sender\">\n        \n\t\n\t\n\t\n\t\n\t\n\t\n");

        // Declares these dialog variables up front so the assign elements written by the delete
        // branch have targets.
        out.write("\n\t<var name = \"added\" expr=\"true\"/>\n");
        out.write("\t<var name=\"arrName\"/>\n");
        out.write("\t<var name=\"startIndex\"/>\n");
        out.write("\t<var name=\"endIndex\"/>\n");
        out.write("\t<var name=\"playPrompt\" expr=\"'none'\"/>\n");
        out.write("\t<var name=\"endPrompt\"/>\n");
        out.write("\t");

		AesopEntity obj = null;
		boolean added = true;
		boolean empty_list = false;
		String prompt_lang = (String) session.getValue("promptLang");
		// Session key of this caller's recipient list. Every branch reads and writes the list
		// under this key, while the save branch reads its source list under the separate arrName
		// parameter.
		String arrName = request.getParameter("recArrName");
		ArrayList recepients = null;
		ArrayList locations = null;
		int objType = 0;
		int count_ext = 0;
		HttpSession sess           = request.getSession(false);
		if(sess == null){
		response.sendError(500, "Session not created.");	
		}
		// Refreshes the five-minute (300 second) inactivity timeout on every call.
		sess.setMaxInactiveInterval(300);
		try {
			// A multipart request skips every action below. In that case added stays true and
			// count is reported as 0.
			String contentType = request.getHeader("Content-type"); 
			boolean isMultipart = false;
			if (contentType != null && !contentType.equals("")) {
			       if (contentType.indexOf("multipart/form-data") != -1) {
			          isMultipart = true;
			       } else {  
				  isMultipart = false;
			       }
			} 
			if(!isMultipart) {		    
				String fn_type = request.getParameter("fn_type");
				MailboxManager.getInstance();
				 // Null until the first recipient is stored; the add branches create the list
				 // then.
				 recepients = (ArrayList)sess.getAttribute(arrName);
				added = true;
				Debug.log(this,3,"function:"+fn_type);
				// A missing fn_type throws NullPointerException here, which the catch below turns
				// into the error.vxml jump.
				if (fn_type.equals("save")) {
					// Zero-based position in the source list, e.g. selected_recepient=2 picks the
					// third entry; non-numeric input ends in the error jump.
					int indx = Integer.parseInt(request.getParameter("selected_recepient"));
					ArrayList recepient_list = (ArrayList)sess.getAttribute(request.getParameter("arrName"));
					obj = (AesopEntity) recepient_list.get(indx); 
					// A user entity gets its access time stamped before it is checked and added.
					if (obj instanceof UserImpl)
					  ((UserImpl) obj).setLastAccessedTime();
  				       obj.release();
					objType = obj.getType();
					Debug.log(this,3,"objType: " + objType);
					// list-type entities: an empty list is not added
					if ((objType == 32) || 
						(objType == 16) || 
						(objType == 8)) { 
						// With zero members, empty_list becomes true, added false, and nothing is
						// stored.
						int member_count = ((AesopList) obj).getMemberCount();
						Debug.log(this,3,"Number of members: " + member_count);
						if (member_count == 0){
							empty_list = true;
							added = false;
						}
						else
							added = true;
					}
					if (added) {
						locations = (ArrayList) sess.getAttribute("arrLocation");
						Debug.log(this,3,"The object "+obj.getId() +" is added to recepient list");	
						// The first accepted recipient creates the list and stores it in the
						// session.
						if (recepients == null) {
							//we need to flush this data to cache first.
							 VMGatewayDirLookup.setTempUserToCached(obj,locations,false);
							recepients = new ArrayList();
							recepients.add(obj);
							sess.setAttribute(arrName,recepients);
						}
						else if(recepients.contains(obj) == false){
							 VMGatewayDirLookup.setTempUserToCached(obj,locations,false);
							recepients.add(obj);
							sess.setAttribute(arrName,recepients);
						}
						else {
							added = false;
						}
						// Runs for every entity that passed the empty-list check, duplicates
						// included.
						VMGatewayDirLookup.convertCachedLocationInfoToRemoteUser(obj);
					}
				}
				else if (fn_type.equals("save_external")) {
	
					// The raw extension parameter is wrapped directly. No cache calls are made,
					// and added stays true even when the entry was already present.
					String external_extn = request.getParameter("external_extension");
					obj = new ExternalUser(external_extn);
					objType = obj.getType();
					Debug.log(this,3,"objType: " + objType);
					Debug.log(this,3,"The object (external extension) "+obj.getId() +" is added to recepient list");	
					if (recepients == null) {
						recepients = new ArrayList();
						recepients.add(obj);
						sess.setAttribute(arrName,recepients);
						// count_ext=1 tells the caller that an external entry was newly added.
						count_ext = 1;
					}
					else if(recepients.contains(obj) == false){
						recepients.add(obj);
						sess.setAttribute(arrName,recepients);
						count_ext = 1;
					}
				}
				else if (fn_type.equals("save_blind")) {
					// The blind address reads the same external_extension parameter; count_ext is
					// left at 0 here.
					String unknown_user_name = request.getParameter("external_extension");
					obj = new AesopBlindAddress(unknown_user_name,false);
					int userType = obj.getType();
					Debug.log(this,3,"userType: " + userType);
					Debug.log(this,3,"The user (unknown - default route) "+obj.getId() +" is added to recepient list");	
					if (recepients == null) {
						recepients = new ArrayList();
						recepients.add(obj);
						sess.setAttribute(arrName,recepients);
					}
					else if(recepients.contains(obj) == false){
						recepients.add(obj);
						sess.setAttribute(arrName,recepients);
					}					
				}
				else if(fn_type.equals("delete")) {
					String delete_name_indx = request.getParameter("remove_name_option");
					String no_of_name_deleted = request.getParameter("remove_name_num");
						
					// If either parameter is missing, the whole list is dropped, so count is
					// returned as 0.
					if(delete_name_indx == null || no_of_name_deleted == null){
						// remove recepient list from session					
						if(sess.getAttribute(arrName) != null)
							sess.removeAttribute(arrName);					
						recepients = null;
					}
					else{
						Debug.log(this,3,"Size of recepient array before remove is: "+recepients.size());
						// Position to remove is option plus count minus one, e.g.
						// remove_name_option=3 and remove_name_num=2 give index 4.
						int indx = Integer.parseInt(delete_name_indx) + Integer.parseInt(no_of_name_deleted); 
						indx = indx -1;
						// 1024: external user entity
						if(((AesopEntity)recepients.get(indx)).getType() == 1024)
							count_ext = 1;
						// The removed entry is put alone in a one-element list so play.jsp can
						// speak just that entry.
						ArrayList array = new ArrayList();
						array.add(recepients.remove(indx));
						// Overwrites any tempArray left by an earlier delete.
						sess.setAttribute("tempArray",array);
						sess.setAttribute(arrName,recepients);
						Debug.log(this,3,"Size of recepient array is now: "+recepients.size());						
            
        // Sets the subdialog inputs: list tempArray, start and end index 0 so only the removed
        // entry is played, and the closing prompt 'deleted'.
        out.write("<block>");
        out.write("<assign name=\"arrName\" expr=\"'tempArray'\"/>");
        out.write("<assign name=\"startIndex\" expr=\"0\"/>");
        out.write("<assign name=\"endIndex\" expr=\"0\"/>");
        out.write("<assign name=\"playPrompt\" expr=\"'none'\"/>");
        out.write("<assign name=\"endPrompt\" expr=\"'deleted'\"/>");
        out.write("</block>");
        // Posts the five assigned variables to play.jsp as its parameters.
        out.write("<subdialog name=\"playEntityInfo\" src=\"play.jsp\" namelist=\"arrName startIndex endIndex playPrompt endPrompt\" method=\"post\"/>");
 }
				}
			}	
		}
		catch (Exception e){
			// After the jump is written, the return block below is still emitted.
			e.printStackTrace();
		        out.write("<block>");
		        out.write("<goto next=\"error.vxml\"/>");
		        out.write("</block>");
		}
		Debug.log(this,3,"Saved: "+added+"Empty list: " + empty_list);
		
        out.write("\n");
        out.write("\t<block>            \n");
        // added and count_ext are emitted as quoted strings such as 'true' and '1', while count is
        // emitted as a bare number.
        out.write("\t    <var name=\"added\" expr=\"'");
        out.print(added);
        out.write("'\"/>\n");
        out.write("\t    <var name=\"count_ext\" expr=\"'");
        out.print(count_ext);
        out.write("'\"/>\n");
        out.write("            <var name=\"count\" expr=\"");
        // A list that was never created or was just cleared reports 0.
        out.print(recepients == null ? 0 : recepients.size());
        out.write("\"/>\n");
        out.write("            <var name=\"empty_list\" expr=\"'");
        out.print(empty_list);
        out.write("'\"/>\n");
        out.write("\t    <return namelist=\"added count_ext count empty_list\"/>\n");
        out.write("\t</block>\n");
        out.write("    </form>\n");
        out.write("\n");
        out.write("    <!-- \n");
        out.write("        Catches the telephone hangup event.  It is used to logout of\n");
        out.write("        mailbox and go to the aesop Main Menu.\n");
        out.write("      -->\n");
        // On hangup, control goes to the hangup anchor of logout.jsp.
        out.write("    <catch event=\"connection.disconnect.hangup\">\n");
        out.write("        <goto next=\"logout.jsp#hangup\"/>\n");
        out.write("    </catch>\n");
        out.write("</vxml>\n");
    } catch (Throwable t) {
      // SkipPageException ends the page quietly. Any other throwable discards buffered output and
      // goes to the container's page exception handling.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try { out.clearBuffer(); } catch (java.io.IOException e) {}
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on every path so the factory gets its PageContext back.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
