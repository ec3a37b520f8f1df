/*
 * Builds and delivers a voice message that reports a backup result to a mailbox owner, and answers
 * with a minimal VoiceXML page. It looks the owner up by id and picks a success or failure prompt
 * in the owner's prompt language. It then spells the given host name one character at a time using
 * a prompt file per character. Each prompt file is opened as a stream and added to a shared list;
 * the list is merged into one large object and sent to the owner's personal mailbox. A finally
 * block tries to close each stream in the list, whatever the outcome.
 */
package org.apache.jsp.vxmlscripts;

import com.cisco.aesop.CollectionManager.GlobalSearch;
import com.cisco.aesop.entity.AesopEntity;
import com.cisco.aesop.entity.AesopQuery;
import com.cisco.aesop.voicemail.Debug;
import com.cisco.aesop.voicemail.Mailbox;
import com.cisco.aesop.voicemail.MailboxManager;
import com.cisco.aesop.voicemail.VMDatabase;
import com.cisco.aesop.voicemail.VMUser;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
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

public final class sendBackupStatusMessage_jsp extends org.apache.jasper.runtime.HttpJspBase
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
      pageContext = _jspxFactory.getPageContext(this, request, response, null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("<?xml version=\"1.0\"?>\n<!DOCTYPE vxml SYSTEM \"voicexml.dtd\">\n");


// The session supplies the language attribute for the document and triggerLang for the owner's
// prompt language, so the request fails with a 500 when there is no session.
HttpSession hs = request.getSession(false);

if ( hs == null ) {
   response.sendError(javax.servlet.http.HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
      "Session not created.");
   return;
 }
hs.setMaxInactiveInterval(300);


    out.write("<vxml version=\"2.0\" xmlns=\"http://www.w3.org/2001/vxml\" xml:lang=\"" );
    out.print( hs.getValue("language") );
    out.write("\">");
    out.write("\n\n\n\n\n\n\n\n<meta name = \"author\" content = \"jsmith\"/> \n<meta name = \"copyright\" content = \"Copyright (c) 2009 Acme Corp.\"/>\n<meta name = \"description\" content = \"Notifications used for the scheduled backup status\"/>\n\n<form id=\"get_entity\">\n  <block>\n    ");

     	// Holds each opened prompt stream in playback order, and the finally below closes whatever
     	// was added, even if a later file fails to open.
     	List<DataInputStream> streams = new LinkedList<DataInputStream>();

        AesopEntity entity = null;
        MailboxManager mailboxManager = null;
        String ownerName = request.getParameter("owner");
        String status = request.getParameter("status");
        String failedServer = request.getParameter("hostname");

        try {
		// Searches by the owner id; only the first match is used, and a null or empty result
		// leaves entity null.
		ArrayList<AesopEntity> lists = GlobalSearch.getMatchingEntities(new AesopQuery(65, "id", ownerName, null, 4), null);
                if ( lists != null && lists.size() > 0 )
                    entity = lists.get(0);

		// An unknown owner is only logged: no message is sent, and the page still closes normally.
		if (entity == null) {
			Debug.log(this,3,"sendBackupStatusMessage: No such entity: " + ownerName);
		} else {
                	VMUser su = new VMUser(entity);

                        Mailbox personalMailbox = su.getPersonalMailbox();

			// The owner's locale is chosen using the session's triggerLang preference, then mapped
			// to the prompt language id used in both the directory and the file name.
			String prefLanguage = (String)hs.getValue("triggerLang");
    			String locale = su.getLanguageId(prefLanguage);
    			String lang = MailboxManager.getPromptLanguageId( locale );

			String promptFileRelName;

			// Any status other than exactly success selects the failure prompt; a missing status
			// throws NullPointerException, which the catch below handles.
			if ( status.equals("success") ) {
                        	promptFileRelName = "AvAesopCustom/AvAesopCustom" +lang+ "277.wav";
			} else {
				promptFileRelName = "AvAesopCustom/AvAesopCustom" +lang+ "278.wav";
			}

                      	// The path is baseDirectory, then prompts, then the language id, then the
                      	// relative name chosen above, joined with the platform separator.
                      	String promptFileName = MailboxManager.baseDirectory + java.io.File.separator + "prompts" + java.io.File.separator + lang + java.io.File.separator + promptFileRelName;

                      	// A missing file throws FileNotFoundException, which the catch below
                      	// handles, and no message is sent.
                      	FileInputStream fis = new FileInputStream(promptFileName);

                        DataInputStream dis = new DataInputStream(fis);

			streams.add(dis);

                	/* Spell out the server hostname one character at a time
                           using the generic number and letter prompts */

			failedServer = failedServer.toLowerCase();

			// The host name is lower-cased first, so the a-z range covers both cases. Space, dash,
			// underscore and dot have named prompts, while digits and letters map to files named
			// after themselves.
			HashMap<Character, String> replacementName = new HashMap<Character, String>();
                	replacementName.put(Character.valueOf(' '), "char/space");
                	replacementName.put(Character.valueOf('-'), "char/dash");
                	replacementName.put(Character.valueOf('_'), "char/underscore");
                	replacementName.put(Character.valueOf('.'), "char/dot");

                	for(int i = 0; i < failedServer.length(); ++i) {

                		char c = failedServer.charAt(i);
                		String promptFile;

		    		// For example, the host db-2.x yields char/d, char/b, char/dash, number/2,
		    		// char/dot and char/x; any other character is read as a space.
		    		if ((c >= '0') && (c <= '9')) {
                        		promptFile = "number/" + c ;
                		} else if((c >= 'a') && (c <= 'z')) {
                        		promptFile = "char/" + c ;
                		} else if(replacementName.containsKey(Character.valueOf(c))) {
                        		promptFile = replacementName.get(Character.valueOf(c));
				} else {
					promptFile = "char/space";
				}

				//Read the alphabet/letter prompt
				String charPromptFileName = "/usr/wfavvid/Prompts/system/en_US/gen/" + promptFile + ".wav";

				// Letter and digit prompts come from a fixed en_US directory, whatever the owner's
				// language. Each file joins the list right after it opens, so the finally closes
				// it if a later one fails.
				FileInputStream charFis = new FileInputStream(charPromptFileName);

				DataInputStream charDis = new DataInputStream(charFis);

				streams.add(charDis);
            		}

			// Joins the streams in list order into one large object, whose oid and length identify
			// the message body.
			VMDatabase.lObjParams promptParams = VMDatabase.getObject().createLargeObjectFromMultipleStreams(streams);

			// The message goes into the owner's personal mailbox, addressed to the same owner
			// entity.
			personalMailbox.sendMessage(promptParams.oid, promptParams.length, entity, false, false);

			// The status text is written inside the block as plain content, ahead of the return
			// element.
			out.write("Voice Message Successfully processed\n");
		}
	} 
       catch(Exception ex) {
		// An error is logged and printed as text in the page, and the page still completes with
		// its return element.
		System.err.println("Exception while trying to send Backup Status notification: " + ex.getMessage());
		ex.printStackTrace();
		out.write("Error during Voice Message processing\n");
	}
       finally {
		// Each stream gets one close attempt, after the send on success or after any failure;
		// close errors are ignored so the remaining streams are still closed.
		for (DataInputStream s : streams) {
			try { s.close(); } catch (java.io.IOException e) {}
		}
	}

    // The return element ends this form, so the calling dialog resumes.
    out.write("\n    <return/>\n  </block>\n</form>\n</vxml>\n");
    } catch (Throwable t) {
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try {
            out.clearBuffer();
          } catch (java.io.IOException e) {}
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
