/*
 * Looks up directory entities that match digits a caller keyed in, either as a dial-by-name keypad
 * spelling or as an extension, and returns the match count to a VoiceXML subdialog. Digits can
 * build up across requests in the session value extName. Matches are gathered by up to three
 * GlobalSearch queries with different qualifiers and stored in the session under an attribute name
 * chosen by the request, for later pages to read. The response always ends with a
 * number_of_matches variable, preceded by a jump to the error document when the search fails.
 */
package org.apache.jsp.vxmlscripts;

import com.cisco.aesop.CollectionManager.GlobalSearch;
import com.cisco.aesop.entity.AesopBlindAddress;
import com.cisco.aesop.entity.AesopEntityComparator;
import com.cisco.aesop.entity.AesopQuery;
import com.cisco.aesop.entity.AesopUmgSettings;
import com.cisco.aesop.voicemail.Debug;
import com.cisco.aesop.voicemail.Mailbox;
import com.cisco.aesop.voicemail.MailboxManager;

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

public final class entitySearch_jsp extends org.apache.jasper.runtime.HttpJspBase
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

  // Escapes a value for a single-quoted script string inside an XML attribute.
  private static String escapeScriptLiteral(String value) {
    // Backslashes are doubled first so that the ones added before quotes are not doubled again,
    // and & is replaced before the other entities so their ampersands survive. For example, O'B&C
    // becomes O\'B&amp;C. A null value stays null, which the writer prints as the word null.
    return value == null ? null : value.replace("\\", "\\\\").replace("'", "\\'")
        .replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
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


    try {
      response.setContentType("text/html");
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("<?xml version = \"1.0\"?>\n");
      out.write("<!DOCTYPE vxml SYSTEM \"voicexml.dtd\">\n");

// Only an existing session is used. Without one, the caller gets a 500 error and nothing more is
// written, while the finally block still releases the page context.
HttpSession hs = request.getSession(false);
if ( hs == null ) {
	response.sendError(java.net.HttpURLConnection.HTTP_INTERNAL_ERROR, "Session not created.");
	return;
}
// Use session mechanism to cache the entity information.
hs.setMaxInactiveInterval(300); // in seconds

// The lang parameter comes straight from the request and is echoed into a script variable only
// after escaping.
String lang = request.getParameter("lang");

    out.write("<vxml version=\"2.0\" xmlns=\"http://www.w3.org/2001/vxml\" xml:lang=\"" +
        hs.getValue("language")+ "\">");

    out.write("\n");
    out.write("    <meta name = \"author\" content = \"Pat Example\"/> \n");
    out.write("    <meta name = \"copyright\" content = \"2004 Example Corp.\"/>\n");
    out.write("    <meta name = \"description\" content = \"Returns entity information for DBN and DBE\"/>\n\n");
    out.write("    <!--\n");
    out.write("        Checks the validation of the extension number using the api\n");
    out.write("        and returns 'true' or 'false'.\n");
    out.write("      -->     \n");
    out.write("    <var name=\"lang\" expr=\"'");
    out.print(escapeScriptLiteral(lang));
    out.write("'\"/>\n");
    out.write("    \n");
    out.write("    <form id=\"validate_ext\">\n");
    out.write("\t<block>\n");
    out.write("\t\n");
    out.write("\t\n");
    out.write("\t\n");
    out.write("\t\n");
    out.write("\t\n");
    out.write("\t");

    // Stays 0 unless a search returns at least one entity, so a multipart request, an error and an
    // empty result all report zero matches.
    int mailboxCount = 0;
    String requestContentType = null ;
    String userToLogin = null;
    String userId = null;
    requestContentType = request.getHeader("Content-type");
    int isRequestMultiPart = 0;
    int loginNameMatchedIndex = 0;
    int adjustedOffset = 0;
    int loginPasscodeIndex = 0;
    int loginNamePosition = 0;
    StringBuffer info = null;
    MailboxManager manager = MailboxManager.getInstance();
    Mailbox myMailbox = (Mailbox)hs.getValue("mailbox");
    java.util.ArrayList matchingEntities = null;
    try
    {
        // A missing or empty Content-type header counts as a plain form post; only a header
        // containing multipart/form-data skips the search.
        if(requestContentType != null && !requestContentType.equals(""))
        {
            if(requestContentType.indexOf("multipart/form-data") != -1)
                isRequestMultiPart = 1;
            else
                isRequestMultiPart = 0;
        }
        if(isRequestMultiPart == 0)
        {
            Mailbox mailbox = (Mailbox)hs.getValue("mailbox");
            if(mailbox == null)
                throw new Exception("No mailbox associated to session");
            String owner = mailbox.getMailboxOwner();
            // Keeps the text after the last slash of the owner, so users/u1 becomes u1. An owner
            // with no slash is kept whole, because lastIndexOf returns -1 and substring starts at
            // 0.
            owner = owner.substring(owner.lastIndexOf("/") + 1);
            String dialledExt = request.getParameter("dialled_number");
	    Debug.log(this, 3, "The dial by name is " + dialledExt);
	    // name_append, dial_by_name and private_search must all be present. If one is missing, its
	    // equals call throws, which lands in the catch that emits the error jump.
	    boolean appendFlag = (request.getParameter("name_append")).
							equals("true");
	    Debug.log(this, 3, "Append the letters to the dial-by-name: " + appendFlag);
		boolean dbnFlag = (request.getParameter("dial_by_name")).
							equals("true");
		Debug.log(this, 3, "dial-by-name: " + dbnFlag);
	    String isCallingPartyMatch = request.getParameter("private_search");
		String arrListName = request.getParameter("arrName");

		String digitName = (String)hs.getValue("extName");

		// A fresh search replaces the stored digits, while an append adds to them. For example,
		// stored 52 plus dialled 6 gives 526, which is saved back for the next keypress. Appending
		// with nothing stored throws on the null value and takes the error path.
		if (!appendFlag) {
			if (digitName != null) {
				hs.removeValue("extName");
			}
			digitName = dialledExt;
			hs.putValue("extName", digitName);
		} else {
			digitName = digitName.concat(dialledExt);
			hs.putValue("extName", digitName);
		}
	    Debug.log(this, 3, "The dialled extension name is " + digitName);

	    // The first query's qualifier is 89, or 121 when private_search is true, since 89 | 0x20
	    // adds 32.
	    int qualifier = 89;
	    if (isCallingPartyMatch.equals("true")) {
		    qualifier |= 0x20;
		}

	    AesopQuery query;

	    // Dial-by-name matches the digits against the keypad mapping field; otherwise they are
	    // matched against the primary extension. The same field choice, digits, owner and
	    // comparator are used for all three queries.
	    if (dbnFlag) {
			query = new AesopQuery(qualifier, "keypadMapping", digitName, owner, 1);
	    } else {
			query = new AesopQuery(qualifier, "primaryExtension", digitName, owner, 4);
	    }

	    AesopEntityComparator localeComparator = new AesopEntityComparator(3);
	    ArrayList list = GlobalSearch.getMatchingEntities(query, localeComparator);

	    // The second query's hits are appended after the first's. Only when it finds nothing is a
	    // third query with qualifier 128 tried, so at most three searches run.
	    qualifier = 2;
	    if (dbnFlag) {
			query = new AesopQuery(qualifier, "keypadMapping", digitName, owner, 1);
	    } else {
			query = new AesopQuery(qualifier, "primaryExtension", digitName, owner, 4);
	    }
	    ArrayList list1 = GlobalSearch.getMatchingEntities(query, localeComparator);
	    if(list1.size() > 0)
			list.addAll(list1);
	    else
	    {
			// Nothing found with the second qualifier, try another one
			qualifier = 128;
			if (dbnFlag) {
				query = new AesopQuery(qualifier, "keypadMapping", digitName, owner, 1);
			} else {
				query = new AesopQuery(qualifier, "primaryExtension", digitName, owner, 4);
			}
			ArrayList list2 = GlobalSearch.getMatchingEntities(query, localeComparator);
			if(list2.size() > 0)
				list.addAll(list2);
	    }

		// For an extension search with UMG functionality, an empty result is replaced by one blind
		// address for the dialled digits, so the caller gets a single match instead of none.
		if(dbnFlag == false)
		{
			if(AesopUmgSettings.hasUmgFunctionality())
			{
				if(list == null)
					list = new ArrayList();
				if(list.size() == 0)
					list.add(new AesopBlindAddress(digitName, false));
			}
		}

	    if (list != null && list.size() > 0) {
			// An attribute already stored under this name must be a List. Otherwise an exception
			// sends the caller to the error document and the old value is kept.
			Object current = hs.getAttribute(arrListName);
			if (current != null && !(current instanceof java.util.List))
				throw new Exception("Session attribute " + arrListName + " does not hold a list");
			mailboxCount = list.size();
			// Replaces any earlier list under the same name, so later pages see only this search's
			// results in query order.
			hs.setAttribute(arrListName, list);
			Debug.log(this, 3, "Number of names matching the dialled number is " + mailboxCount);
	    }

        }
    }
    catch(Exception ex)
    {
        ex.printStackTrace();
        
        // The jump is written inside the open block, ahead of the variable and return below, so
        // the browser leaves for the error document before they run.
        out.write("<goto next=\"error.vxml\"/>");
    }
    out.write("\n");
    // The count is returned as a quoted string such as '3'.
    out.write("\t    <var name=\"number_of_matches\" expr=\"'");
    out.print(mailboxCount);
    out.write("'\"/>\n");
    out.write("            \n\n");
    out.write("\t    <return namelist=\"number_of_matches\"/>            \n");
    out.write("\t</block>\n");
    out.write("    </form>\n\n");
    out.write("    <!-- \n");
    out.write("        Catches the telephone hangup event.  It is used to logout of\n");
    out.write("        mailbox.\n");
    out.write("      -->\n");
    out.write("    <catch event=\"connection.disconnect.hangup\">\n");
    out.write("        <goto next=\"logout.jsp#hangup\"/>\n");
    out.write("    </catch>\n");
    out.write("</vxml>\n");
  } catch (Throwable t) {
    // SkipPageException is passed over silently. Any other error clears unsent buffered output and
    // hands the throwable to the page context.
    if (!(t instanceof SkipPageException)){
      out = _jspx_out;
      if (out != null && out.getBufferSize() != 0)
        try { out.clearBuffer(); } catch (java.io.IOException e) {}
      if (pageContext != null) pageContext.handlePageException(t);
    }
  } finally {
    _jspxFactory.releasePageContext(pageContext);
  }
}
}
