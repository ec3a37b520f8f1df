/*
 * Serves a VoiceXML subdialog that keeps the broadcast recipient list as an ArrayList of
 * location-id strings in the session attribute "bct_recipients". The func_type request parameter
 * chooses one of eight operations: validate, add, remove, play, isempty, getcount, getrecipient or
 * rcptexists. Each operation writes a result variable and a return element, and some also set the
 * locnSpkn or locnAbbrv document variables. A location is looked up with
 * AesopLocationHelper.getLocationById and counts as valid only if it is found, enabled and has a
 * non-empty broadcast id. An exception during dispatch writes a goto to error.vxml, while an
 * unknown func_type leaves the block with no return.
 */
package org.apache.jsp.vxmlscripts;

import com.cisco.aesop.entity.AesopEntityException;
import com.cisco.aesop.entity.location.AesopLocationHelper;
import com.cisco.aesop.entity.location.AesopRemoteLocation;
import com.cisco.aesop.voicemail.Debug;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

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

import org.apache.AnnotationProcessor;
import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspSourceDependent;

public final class bctRecipients_jsp extends HttpJspBase implements JspSourceDependent {
  /**
   * One container factory is shared by every instance; it supplies the page context that the
   * finally block releases.
   */
  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();
  private static List _jspx_dependants;
  private ExpressionFactory _el_expressionfactory;
  private AnnotationProcessor _jsp_annotationprocessor;

  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Caches the EL expression factory and the annotation processor from the servlet context once,
   * at initialisation.
   */
  public void _jspInit() {
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
    _jsp_annotationprocessor = (AnnotationProcessor) getServletConfig().getServletContext().getAttribute(AnnotationProcessor.class.getName());
  }

  public void _jspDestroy() {
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    Object page = this;
    JspWriter out = null;
    PageContext _jspx_page_context = null;


    try {
      response.setContentType("text/html");
      // Output goes through a buffer of 8192 characters, so the outer catch can clear a partly
      // written page before the error is handled.
      PageContext pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      ServletContext application = pageContext.getServletContext();
      ServletConfig config = pageContext.getServletConfig();
      HttpSession session = pageContext.getSession();
      out = pageContext.getOut();
      out.write("<?xml version = \"1.0\"?>\n");
      out.write("<!DOCTYPE vxml SYSTEM \"voicexml.dtd\">\n");
      out.write("<vxml version = \"2.0\" xmlns=\"http://www.w3.org/2001/vxml\">\n");
      out.write("    <meta name = \"author\" content = \"jdoe\"/> \n");
      out.write("    <meta name = \"copyright\" content = \"2004 Acme Corp.\"/>\n");
      out.write("    <meta name = \"description\" content = \"Validate, add or remove broadcast message recepients\"/>\n");
      out.write("\n");
      out.write("    <!--\n");
      out.write("\tValidates a location, add or remove a location from the \n");
      out.write("\trecipients list.\n");
      out.write("\tInput Parameters:\n");
      out.write("\t\tfunc_type\t- validate(Check whether the location exists and active)\n");
      out.write("\t\t\t\t  add(add the location to recipient list, if location exist)\n");
      out.write("\t\t\t\t  remove(remove the location from the recipient list)\n");
      out.write("\t\t\t\t  play(play all the addressed recipients)\n");
      out.write("\t\t\t\t  isempty(check whether there are any addressed recipients)\n");
      out.write("\t\t\t\t  getcount(Get the count of the addressed recipients)\n");
      out.write("\t\t\t\t  getrecipient(get the recipient from the specified position)\n");
      out.write("\t\t\t\t  rcptexists(Check whether the recipient is addressed or in list)\n");
      out.write("\t\tlocation \t- voicemail network location number\n");
      out.write("\t\trecipient_num \t- position of the addressed recipient\n");
      out.write("\tReturns:\n");
      out.write("\t\tFor func_type:validate, add, remove, play, isempty, rcptexists\n");
      out.write("\t\t    result(0-success, 1-Failure)\n");
      out.write("\t\tFor func_type:add, remove\n");
      out.write("\t\t    locnSpkn(spoken name of the location)\n");
      out.write("\t\t    locnAbbrv(location abbreviation)\n");
      out.write("\t\tFor getcount:\n");
      out.write("\t\t    result(number of recipients)\n");
      out.write("\t\tFor getrecipient:\n");
      out.write("\t\t    result(the recipient number)\n");
      out.write("\t\t    locnSpkn(spoken name of the location)\n");
      out.write("\t\t    locnAbbrv(location abbreviation)\n");
      out.write("      --> \n");
      // Both variables start as the string 'null' at document scope, so a return namelist that
      // names them always has a value even when a branch writes neither.
      out.write("    <var name=\"locnSpkn\" expr=\"'null'\"/>\n");
      out.write("    <var name=\"locnAbbrv\" expr=\"'null'\"/>\t\n");
      out.write("    <form id=\"msg_recipients\">\n");
      out.write("        <block>\n");
      out.write("\t\n");
      out.write("\t\n");
      out.write("        \n");
      out.write("\t\n");
      out.write("\n");
      out.write("\t");


	/* Declare the variables */
	HttpSession httpsession;
	Object bctRecipients = null;
	// "0" means success and "1" means failure; each branch overwrites this default only when it
	// needs to.
	String result = "0";
	// This variable holds the 1-based recipient_num position for getrecipient and is reused to
	// hold the count in getcount.
	int resLength = 0;
	Object str = null;
        String remotelocnAbbrev = null;
	String recipient_num = null;
	String location = null;
        String promptLang = null;
        String loc = null;

	/*
	 * Validate the session
	 */
	String func_type;
	// Passing false only looks up an existing session and never creates one.
	httpsession = request.getSession(false);
	if(httpsession == null)
		response.sendError(500, "Session not created.");

	// Every request resets the idle timeout to 300 seconds.
	httpsession.setMaxInactiveInterval(300);

	// The prompt language is used to build the audio prompt paths and, in "play", to choose the
	// word order.
	promptLang = (String)httpsession.getValue("promptLang");

	try {
		func_type = request.getParameter("func_type");
		location = request.getParameter("location");
		recipient_num = request.getParameter("recipient_num");
                // A recipient_num that is not a number throws here and takes the error path,
                // whatever func_type was asked for.
                if(recipient_num!=null)
                    resLength = Integer.parseInt(recipient_num);

		// A missing func_type makes this equals call throw, which leads to the error.vxml goto.
		if(func_type.equals("validate")) {
			/*
			 * Validate whether the location exists, is enabled and has
			 * a broadcast id
			 */
                        int entityExists = 0;
                        AesopRemoteLocation location_vpim_obj = null;

                        try
                        {
                            // A lookup exception and each of the three checks below (not found,
                            // disabled, empty broadcast id) all give 1, that is failure; the
                            // checks short-circuit, so the broadcast id is only read for an
                            // enabled location.
                            location_vpim_obj = AesopLocationHelper.getLocationById (location);

                            if (location_vpim_obj == null || location_vpim_obj.isEnabled() == false ||
                              location_vpim_obj.getVpimBroadcastId().equals(""))
                                entityExists = 1;
                        }
                        catch (AesopEntityException ex)
                        {
                            entityExists = 1;
                        }

                       

			// The result is quoted, so the caller receives the string '0' or '1'.
			out.write("<var name=\"result\" expr=\"'" + entityExists + "'\"/>");
			out.write("<return namelist=\"result\"/>");

		}else if(func_type.equals("add")) {

			/*
			 * Add the location to the broadcast message recipient list
			 */

                        // 'local' and 'global' replace the whole recipient list.
                        if (location.equals("local") || location.equals("global"))
                        {
                            // "local" and "global" are stored as a one-entry list with no location
                            // lookup; result stays "0" and neither name variable is written.
                            ArrayList bct_recipients;
                            bct_recipients = new ArrayList(1);
                            bct_recipients.add (location);
                            httpsession.putValue ("bct_recipients", bct_recipients);
                        }
                        else
                        {
                            int entityExists = 0;
                            AesopRemoteLocation location_vpim_obj = null;

                            try
                            {
                                // A lookup exception is treated the same as a location that was
                                // not found.
                                location_vpim_obj = AesopLocationHelper.getLocationById (location);
                            }
                            catch (AesopEntityException ex)
                            {
                                location_vpim_obj = null;
                            }

                            if (location_vpim_obj == null || location_vpim_obj.isEnabled() == false ||
                                location_vpim_obj.getVpimBroadcastId().equals(""))
                        	entityExists = 1;

                            if (entityExists == 1)
                            {
                                // Return a failure
                                result = "1";
                            }
                            else
                            {
                                ArrayList bct_recipients;

                                // An existing list is updated in place; a new list is created only
                                // when the session holds none.
                                bctRecipients = httpsession.getValue("bct_recipients");
                                if(bctRecipients == null)
                                    bct_recipients = new ArrayList();
                                else
                                    bct_recipients = (ArrayList)bctRecipients;

                                // The contains check keeps entries unique, so adding "100" twice
                                // leaves a single "100".
                                if (bct_recipients.contains(location) == false)
                                {
                                        bct_recipients.add(location);
                                }

                                // Storing the list again is what saves a newly created list; an
                                // existing list is only re-stored.
                                httpsession.putValue("bct_recipients", bct_recipients);

                                str = null;
                                remotelocnAbbrev = null;
                                // Get the spoken name abbreviation
                                if (location_vpim_obj.hasSpokenName())
                                {
                                    // The spoken-name reference takes the form
                                    // SpokenName=location:<id>, and spaces become '+', so id "12
                                    // 3" gives SpokenName=location:12+3.
                                    loc = "location:" + location;
                                    str = "SpokenName=" + loc;
                                    /// Making it browser wrk.
                                    out.write("<var name=\"locnSpkn\" expr=\"'" + str.toString().replace(' ', '+') + "'\"/>");

                                    Debug.log (page, 3, "The location spoken name of the matching entity is " + str);
                                }
                                else
                                {
                                    // The abbreviation is tried only when there is no spoken name;
                                    // an empty or null abbreviation writes nothing, so locnAbbrv
                                    // keeps 'null'.
                                    if (location_vpim_obj != null)
                                        remotelocnAbbrev = location_vpim_obj.getAbbreviation();
                                    Debug.log (page, 3, "The location abbrev of the matching entity is " + remotelocnAbbrev);
                                    if (remotelocnAbbrev != null && remotelocnAbbrev.length() != 0)
                                    {
                                        out.write("<var name=\"locnAbbrv\" expr=\"'" + remotelocnAbbrev + "'\"/>");
                                    }
                                }

                            }
                        }
                        
			out.write("<var name=\"result\" expr=\"'" + result + "'\"/>");
			out.write("<return namelist=\"result locnSpkn locnAbbrv\"/>");

		}else if(func_type.equals("remove")) {
			/*
			 * Delete the location from the recipient list
			 */
                        if (location == null)
                        {
                            // With no location given, the whole recipient list is dropped and
                            // result stays "0".
                            httpsession.removeValue("bct_recipients");
                        }
                        else
                        {
                            bctRecipients = httpsession.getValue("bct_recipients");
                            if(bctRecipients != null) {
                                // Only the first matching entry is removed; a location not in the
                                // list gives "1", while a missing list leaves result at "0".
                                int delIndex = ((ArrayList)bctRecipients).indexOf(location);
                                if(delIndex == -1)
                                    result = "1";
                                else
                                    ((ArrayList)bctRecipients).remove(delIndex);
                            }

                            AesopRemoteLocation location_obj = null;
                            str = null;

                            try
                            {
                                // The location is looked up for its name whatever happened to the
                                // removal, so a failed removal still returns locnSpkn or
                                // locnAbbrv.
                                location_obj = AesopLocationHelper.getLocationById (location);
                            }
                            catch (AesopEntityException ex)
                            {
                                location_obj = null;
                            }

                            // Get the spoken name abbreviation
                            if (location_obj != null && location_obj.hasSpokenName())
                            {
                                loc = "location:" + location;
                                str = "SpokenName=" + loc;
                                /// Making it browser wrk.
                                out.write("<var name=\"locnSpkn\" expr=\"'" + str.toString().replace(' ', '+') + "'\"/>");
            
                                Debug.log (page, 3, "The location spoken name of the matching entity is " + str);
                            }
                            else 
                            {
                                if (location_obj != null)
                                    remotelocnAbbrev = location_obj.getAbbreviation();
                                Debug.log (page, 3, "The location abbrev of the matching entity is " + remotelocnAbbrev);
                                if (remotelocnAbbrev != null && remotelocnAbbrev.length() != 0)
                                {
                                    out.write("<var name=\"locnAbbrv\" expr=\"'" + remotelocnAbbrev + "'\"/>");
                                }
                            }
                        }

                        out.write("<var name=\"result\" expr=\"'" + result + "'\"/>");
			out.write("<return namelist=\"result locnSpkn locnAbbrv\"/>");
		}else if(func_type.equals("play")) {
			/*
			 * Play the entire message recipient list
			 */
			bctRecipients = httpsession.getValue("bct_recipients");
			// Each entry is cast to String and played as digits, combined with the same review
			// prompt.
			if( (bctRecipients != null) && (!((ArrayList)bctRecipients).isEmpty()) ) {
				for(int counter = 0;counter < ((ArrayList)bctRecipients).size();counter++) {
					str = (String)((ArrayList)bctRecipients).get(counter);
					// For HUN the digits are spoken before the prompt audio; every other language
					// plays the prompt first. A null promptLang throws here and takes the error
					// path.
					if(promptLang.equals("HUN")) {
					out.write("<prompt>");
					out.write("<say-as interpret-as=\"vxml:digits\">");
					out.write("<value expr=\"'" + str + "'\"/>");
					out.write("</say-as>");
	

                                        out.write("<audio src=\"prompt=voicemail/prompts/" + promptLang +
                                        "/AvBAdminReviewNames/BAdminReviewNames" + promptLang + "011.wav\"/>");
					out.write("</prompt>");
					}else {
                                        out.write("<prompt>");
                                        out.write("<audio src=\"prompt=voicemail/prompts/" + promptLang +
                                        "/AvBAdminReviewNames/BAdminReviewNames" + promptLang + "011.wav\"/>");
					out.write("<say-as interpret-as=\"vxml:digits\">");
					out.write("<value expr=\"'" + str + "'\"/>");
					out.write("</say-as>");
					out.write("</prompt>");
					}

				}
			}else {
                                // An empty or missing list plays a different prompt, and result
                                // stays "0".
                                out.write("<audio src=\"prompt=voicemail/prompts/" + promptLang +
                                "/AvSubSendMsg/AvSubSendMsg" + promptLang + "028.wav\"/>");
			}
			out.write("<var name=\"result\" expr=\"'" + result + "'\"/>");
			out.write("<return namelist=\"result\"/>");

		}else if(func_type.equals("isempty")) {
			/*
			 * Check whether the recipient list is empty
			 */
			bctRecipients = httpsession.getValue("bct_recipients");
			// The meaning is inverted here: "0" means the list is empty, "1" means it has entries;
			// an empty list also plays the prompt.
			if( (bctRecipients == null) || (((ArrayList)bctRecipients).isEmpty()) ) {
                                out.write("<audio src=\"prompt=voicemail/prompts/" + promptLang +
                                "/AvSubSendMsg/AvSubSendMsg" + promptLang + "028.wav\"/>");
				result = "0";
			}else
				result = "1";

			out.write("<var name=\"result\" expr=\"'" + result + "'\"/>");
			out.write("<return namelist=\"result\"/>");

		}else if(func_type.equals("getcount")) {
			/*
			 * Get the count of the recipients
			 */
			bctRecipients = httpsession.getValue("bct_recipients");
			// A missing list and an empty list both count as 0; otherwise the list size is
			// returned.
			if( (bctRecipients == null) || (((ArrayList)bctRecipients).isEmpty()) ) {
				resLength = 0;
			}else
				resLength = ((ArrayList)bctRecipients).size();

			out.write("<var name=\"result\" expr=\"'" + resLength + "'\"/>");
			out.write("<return namelist=\"result\"/>");

		}else if(func_type.equals("getrecipient")) {
			/*
			 * Return the specified recipient
			 */
			bctRecipients = httpsession.getValue("bct_recipients");
                        String location_id = null;
                        AesopRemoteLocation aesopRemoteLoc = null;
			if( (bctRecipients != null) && (!((ArrayList)bctRecipients).isEmpty()) ) {
				// The position is 1-based, so recipient_num 1 reads index 0. A missing
				// recipient_num leaves resLength at 0, and an index of -1 or any position past the
				// end throws and takes the error path.
				result = (String)((ArrayList)bctRecipients).get(resLength-1);
                                location_id = result;
                                // This lookup is not wrapped in its own try, so an
                                // AesopEntityException goes to the outer catch. A "local" or
                                // "global" entry is looked up here like any other id.
                                aesopRemoteLoc = AesopLocationHelper.getLocationById(result);

                                str = null;
                                remotelocnAbbrev = null;

                            // Get the spoken name abbreviation
                            if (aesopRemoteLoc != null && aesopRemoteLoc.hasSpokenName())
                            {
                                loc = "location:" + location_id;
                                str = "SpokenName=" + loc;
                                /// Making it browser wrk.
                                out.write("<var name=\"locnSpkn\" expr=\"'" + str.toString().replace(' ', '+') + "'\"/>");
                            
                                Debug.log (page, 3, "The location spoken name of the matching entity is " + str);
                            }
                            else
                            {
                                if (aesopRemoteLoc != null)
                                    remotelocnAbbrev = aesopRemoteLoc.getAbbreviation();
                                Debug.log (page, 3, "The location abbrev of the matching entity is " + remotelocnAbbrev);
                                if (remotelocnAbbrev != null && remotelocnAbbrev.length() != 0)
                                {
                                    out.write("<var name=\"locnAbbrv\" expr=\"'" + remotelocnAbbrev + "'\"/>");
                                }
                            }
                        }else {
				// When the list is empty, the null result is written as the text 'null'.
				result = null;
			}

			out.write("<var name=\"result\" expr=\"'" + result + "'\"/>");
			out.write("<return namelist=\"result locnSpkn locnAbbrv\"/>");
		}else if(func_type.equals("rcptexists")) {
			/*
			 * Check whether the location is present in the recipient list
			 */
			bctRecipients = httpsession.getValue("bct_recipients");
			// "0" means the location is in the list; a missing list, an empty list or a location
			// not in the list gives "1".
			if( (bctRecipients == null) || (((ArrayList)bctRecipients).isEmpty()) || (((ArrayList)bctRecipients).contains(location) == false) ) {
				result = "1";
			}else
				result = "0";

			// This result is written without quotes, so the expression is the number 0 or 1 rather
			// than a string.
			out.write("<var name=\"result\" expr=\"" + result + "\"/>");
			out.write("<return namelist=\"result\"/>");
		}
	
        } catch (Exception e) {
            e.printStackTrace();
	    // The error goto is written inside the open block, and the closing markup below is still
	    // written after it.
	    out.write("<goto next=\"error.vxml\"/>");
        }


      out.write("\n");
      out.write("\t</block>\n");
      out.write("    </form>\n");
      out.write("\n");
      out.write("    <!-- \n");
      out.write("        Catches the telephone hangup event.\n");
      out.write("        Is is used to clear hanging messages and session variables.\n");
      out.write("      -->\n");
      // A caller hangup jumps to adminHangup.jsp from any point in the document.
      out.write("    <catch event=\"connection.disconnect.hangup\">\n");
      out.write("        <goto next=\"adminHangup.jsp\"/>\n");
      out.write("    </catch>\n");
      out.write("</vxml>\n");
    } catch (Throwable t) {
      // A SkipPageException ends the page quietly; any other throwable discards the buffered
      // output and is handed to the page context's error handling.
      if (!(t instanceof SkipPageException)){
        if (out != null && out.getBufferSize() != 0) {
          try { out.clearBuffer(); } catch (IOException e) {}
        }
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on every path, so the page context always goes back to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
