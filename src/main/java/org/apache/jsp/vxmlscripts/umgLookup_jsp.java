/*
 * Looks up a dialled number either as a remote location or as a user, and returns the number of
 * matches and an optional location spoken-name reference to the calling VoiceXML subdialog. A
 * location lookup records the number in the session list bct_recipients, either directly for a
 * blind address or after VMGatewayDirLookup finds the location. A user lookup searches by dial pad
 * or by number, sorts the results into locations and users, drops local entries and users already
 * in the session list named by arrName, and then adds what is left to that list. Entries are moved
 * from temporary to cached storage in VMGatewayDirLookup as they are kept. Between requests, state
 * is carried in the session attributes bct_recipients, extName, extNameRL, arrLocation and the
 * arrName list.
 */
package org.apache.jsp.vxmlscripts;

import com.cisco.aesop.entity.AesopBlindAddress;
import com.cisco.aesop.entity.AesopEntity;
import com.cisco.aesop.entity.location.AesopRemoteLocation;
import com.cisco.aesop.entity.user.LocalUser;
import com.cisco.aesop.entity.user.RemoteUser;
import com.cisco.aesop.voicemail.Debug;
import com.cisco.aesop.voicemail.VMGatewayDirLookup;

import java.util.ArrayList;
import java.util.LinkedList;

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

public final class umgLookup_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * One factory shared by every instance; it supplies and releases the per-request page context.
   */
  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  /**
   * Not assigned in this class, so getDependants returns null.
   */
  private static java.util.List _jspx_dependants;

  private javax.el.ExpressionFactory _el_expressionfactory;
  private org.apache.AnnotationProcessor _jsp_annotationprocessor;

  public Object getDependants() {
    return _jspx_dependants;
  }

  public void _jspInit() {
    // Caches the expression factory and the annotation processor from the servlet context when the
    // page is initialised.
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
      // Session-backed context with an 8192-character autoflushing buffer, which the outer handler
      // can clear if the page fails.
      pageContext = _jspxFactory.getPageContext(this, request, response, null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("<?xml version = \"1.0\"?>\n");
      out.write("<!DOCTYPE vxml SYSTEM \"voicexml.dtd\">\n");
      out.write("<vxml version = \"2.0\" xmlns=\"http://www.w3.org/2001/vxml\">\n");
      out.write("    \n");
      out.write("    \n");
      out.write("\n");
      out.write("    \n");
      out.write("\t");
      out.write('\n');
      out.write('	');
      out.write('\n');
      out.write('	');
      out.write('\n');
      out.write("\n");
      out.write("    <meta name = \"author\" content = \"dev@voicemail.example\"/>\n");
      out.write("    <meta name = \"copyright\" content = \"2007 Acme Voice Corp.\"/>\n");
      out.write("    <meta name = \"description\" content = \"Wrapper for UMG lookup Java module\"/>\n");
      out.write("\n");
      out.write("    <form id = \"umg_remote_lookup\">\n");
      out.write("        ");

        HttpSession jspSession;
        // getSession(false) does not create a session, so the session attributes read below must
        // come from earlier pages.
        if((jspSession = request.getSession(false)) == null) {
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, 
                "Session not created.");
        }
        // Mailbox remains inactive for 5 minutes.  And after that, the Session
        // gets invalidated.
        jspSession.setMaxInactiveInterval(
                300);

        boolean isLocationLookup;
        String dialledNumber = request.getParameter("dialled_number");
        String arrName, extNameRL;
        int numberOfMatches = 0;
        int cachedTempNumber = 0;

        boolean isBlindlyAddress;
        try {
            // A missing parameter makes equals throw, and the catch treats that the same as
            // "false"; the same holds for blindlyAddress below.
            isLocationLookup = request.getParameter("isLocationLookup").equals("true");
        } catch(Exception e) {
            isLocationLookup = false;
        }
        try {
            isBlindlyAddress = request.getParameter("blindlyAddress").equals("true");
        } catch(Exception e) {
            isBlindlyAddress = false;
        }

        // Stays null unless a location lookup finds a spoken name; it is then written as the
        // literal text 'null'.
        String strLocnSpokenName = null;
       
        if(isLocationLookup)
        {
            // Location lookup
            // dialledNumber: the entered number (either a location prefix or a blind addr)
            ArrayList arrRecipients = 
                (ArrayList) jspSession.getValue("bct_recipients");
            // First use in the session starts an empty list, which is stored back into the session
            // after the branch.
            if(arrRecipients == null)
                arrRecipients = new ArrayList();
            // A blind address is accepted without a directory check and always counts as one
            // match; a number already in the list is not added twice.
            if(isBlindlyAddress)
            {
                if(!arrRecipients.contains(dialledNumber))
                    arrRecipients.add(dialledNumber);
                numberOfMatches = 1;
            }
            else
            {
                // Only the first returned location is used, and the number is recorded only when
                // at least one location is found.
                LinkedList llResults = 
                    VMGatewayDirLookup.lookupLocation(dialledNumber);
                if(llResults != null && llResults.size() > 0)
                {
                    numberOfMatches = 1;
                    if(!arrRecipients.contains(dialledNumber))
                        arrRecipients.add(dialledNumber);
                    AesopRemoteLocation cachedLocation = 
                        (AesopRemoteLocation) llResults.remove(0);
                    // Move the location from the temporary to the cached store
                    VMGatewayDirLookup.setTempToCached(cachedLocation);

                    if(cachedLocation.hasSpokenName())
                    {
                        strLocnSpokenName="SpokenName=location:" + dialledNumber;
                        Debug.log(this,3, 
                            "The location spoken name of the matching entity is " +
                            strLocnSpokenName);

                        // Spaces in the reference are replaced by '+', so a number such as "12 3"
                        // becomes "12+3".
                        strLocnSpokenName = strLocnSpokenName.replace(' ', '+');
                    }
                }
            }
            jspSession.putValue("bct_recipients", arrRecipients);
        }
        else
        {
            // User lookup
            boolean isDialByName = request.getParameter("application.dial_by_name").equals("true");

            // arrName names the session attribute that holds the matched entities; the list is
            // created and stored on first use so that later additions persist across requests.
            arrName = request.getParameter("arrName");
            ArrayList matchedArray = 
                (ArrayList) jspSession.getAttribute(arrName);
            if(matchedArray == null)
            {
                matchedArray = new ArrayList();
                jspSession.setAttribute(arrName, matchedArray);
            }
            Debug.log(this, 3, 
                "arrName count: " + matchedArray.size());

            LinkedList llExtn = null;
            if(isDialByName)
            {
                boolean isNameAppend = request.getParameter("application.name_append").equals("true");
                // A stored extName overrides the digits just dialled; otherwise, with name_append,
                // the earlier digits are prefixed, so an extNameRL of "52" and a dialled "6"
                // search for "526".
                String extName = (String) jspSession.getValue("extName");
                if(extName == null)
                {
                    if(isNameAppend)
                    {
                        extNameRL = (String) jspSession.getAttribute("extNameRL");
                        Debug.log(this, 3, 
                            "extNameRL is " + extNameRL);
                        if(extNameRL != null)
                            dialledNumber = extNameRL.concat(dialledNumber);
                    }
                }
                else
                {
                    dialledNumber = extName;
                }
                // The effective search string is saved as extNameRL so the next append request can
                // extend it.
                jspSession.setAttribute("extNameRL", dialledNumber);
                // The limit grows with the list already built: with 2 entries matched, 2 + 4 + 1 =
                // 7 is passed.
                llExtn = VMGatewayDirLookup.lookupUserByDialPad(dialledNumber, 
                    false, 
                    matchedArray.size() + 4 
                    + 1);
            }
            else
            {
                llExtn = VMGatewayDirLookup.lookupUserByNumber(dialledNumber);
            }
            Debug.log(this, 3, 
                "The dialled extension name is " + dialledNumber);

            if(llExtn != null && llExtn.size() > 0)
            {
                Debug.log(this, 3, 
                    "# of entries from remote lookup: " + llExtn.size());
                boolean hasRemoteLookupPrompt = request.getParameter("hasRemoteLookupPrompt").equals("true");
                // arrLocation is reused but cleared, so after this request it holds only the
                // locations from this lookup.
                ArrayList locationList = (ArrayList) jspSession.getAttribute("arrLocation");
                if(locationList == null)
                {
                    locationList = new ArrayList();
                    jspSession.setAttribute("arrLocation", locationList);
                }
                else
                    locationList.clear();
                ArrayList userList = new ArrayList();
                int userCount = 0;

                String localLocationId = 
                                VMGatewayDirLookup.getLocalLocationId();

                // Drains llExtn by removing from its head, so the returned list is empty once the
                // loop ends.
                while(llExtn.size() > 0)
                {
                    Object objRemote = llExtn.remove(0);
                    if(objRemote instanceof AesopRemoteLocation)
                    {
                        AesopRemoteLocation remoteLoc = 
                            (AesopRemoteLocation) objRemote;
                        Debug.log(this, 3, 
                            "Add AesopRemoteLocation: " + remoteLoc.getId());
                        locationList.add(objRemote);
                    }
                    else if(objRemote instanceof RemoteUser)
                    {
                        // userCount counts every RemoteUser result, including ones skipped below
                        // as local or duplicate, and it feeds the single-location test after the
                        // loop.
                        userCount++;

                        String entityId = 
                            ((RemoteUser) objRemote).getId();
                        String locationId = 
                            ((RemoteUser) objRemote).getLocationId();
                        String primaryExt = 
                            ((RemoteUser) objRemote).getPrimaryExtension();

                        // Entries from the local location are dropped, except in a number lookup
                        // where getPhoneNumberMatchedLocalUser returns a LocalUser; that user then
                        // replaces the remote entry, with its own id and extension.
                        if(locationId.equals(localLocationId))
                        {
                            // Candidates from the local location
                            // Most probably it is the phone number list of
                            // a local user
                            LocalUser localUser = null;
                            // Because of short-circuit evaluation, the local-user lookup runs only
                            // for number lookups.
                            if(isDialByName || 
                            ((localUser = VMGatewayDirLookup.getPhoneNumberMatchedLocalUser(dialledNumber, 
                            (RemoteUser) objRemote)) == null))
                            {
                                Debug.log(this, 3, 
                                    entityId +
                                    " is from local location, ignore it");
                                continue;
                            }
                            else
                            {
                                objRemote = localUser;
                                entityId = localUser.getId();
                                primaryExt = localUser.getPrimaryExtension();
                                Debug.log(this, 3, 
                                    dialledNumber +
                                    " is a local user phone number to be added, uid=" + entityId);
                            }
                        }

                        // Check the temp array, see if there's any match
                        boolean hasMatched = false;
                        // A RemoteUser already in the list counts as the same entry when both its
                        // location id and primary extension match; any other entity type is
                        // matched on id alone.
                        for(int i=0; i < matchedArray.size(); i++)
                        {
                            AesopEntity aesopEntity = 
                                (AesopEntity) matchedArray.get(i);
                            if(aesopEntity instanceof RemoteUser)
                            {
                                RemoteUser remoteUser =
                                    (RemoteUser) aesopEntity;
                                if(remoteUser.getLocationId().equals(locationId))
                                {
                                    // Location matched
                                    if(remoteUser.getPrimaryExtension().equals(primaryExt))
                                    {
                                        hasMatched = true;
                                        break;
                                    }
                                }
                            }
                            else if(aesopEntity.getId().equals(entityId))
                            {
                                hasMatched = true;
                                break;
                            }
                        }
                        if(!hasMatched)
                        {
                            Debug.log(this, 3, 
                                "Add RemoteUser: " + entityId);
                            userList.add(objRemote);
                        }
                        else
                        {
                            Debug.log(this, 3, 
                                entityId + " is already in the found user list, ignore it");
                        }
                    }
                    else
                    {
                        // Results that are neither a location nor a remote user are logged and
                        // dropped.
                        Debug.log(this, 3, 
                            "Unrecognized object " + objRemote);
                    }
                }

                // In a number lookup that returns exactly one location and no users at all, the
                // dialled number is read as that location's phone prefix followed by an extension.
                if(!isDialByName && 
                    ((locationList.size() == 1) && (userCount == 0)) )
                {
                    if(hasRemoteLookupPrompt)
                    {
                        matchedArray.clear();
                    }

                    AesopRemoteLocation cachedLocation = 
                        (AesopRemoteLocation) locationList.get(0);

                    String strPrefix = cachedLocation.getPhonePrefix();
                    // When the dialled number is exactly the prefix, nothing is added and
                    // number_of_matches stays 0.
                    if(!dialledNumber.equals(strPrefix))
                    {
                        // Move the location from the temporary to the cached store
                        VMGatewayDirLookup.setTempToCached(cachedLocation);
                        String strLocation = cachedLocation.getId();
                       
                        // The extension is whatever follows the prefix, so a prefix "8" and a
                        // dialled "81234" give the extension "1234" at that location.
                        String strExtn = 
                            dialledNumber.substring(strPrefix.length());
                        AesopBlindAddress entity = 
                            new AesopBlindAddress(strLocation, strExtn);
                        Debug.log(this, 3, 
                            "Matched prefix " + strPrefix + "::(loc,ext)=(" + 
                            strLocation + ',' + strExtn + ')');
                        entity.setCachedLocationPhonePrefix(strPrefix);
                        String strDomain = cachedLocation.getDomain();
                        entity.setCachedLocationDomain(strDomain); 

                        numberOfMatches = 1;
                        matchedArray.add(entity);
                    }
                }
                else
                {
                    // In this branch the count is of users that survived the local and duplicate
                    // filters, not userCount.
                    numberOfMatches = userList.size();
                    Debug.log(this, 3, 
                        "User count: " + numberOfMatches);
                    if(numberOfMatches > 0)
                    {
                        // More than one page of candidates is reported as a negative count
                        if(numberOfMatches > 4)
                            numberOfMatches = 
                                0 - numberOfMatches;

                        // With the remote-lookup prompt flag set, earlier matches are discarded so
                        // the list holds only this lookup's results.
                        if(hasRemoteLookupPrompt)
                        {
                            matchedArray.clear();
                        }

                        if(!isDialByName)
                        {
                            // A number lookup keeps only the first surviving user, caching it
                            // together with the location list before adding it.
                            AesopEntity cachedUser = 
                                (AesopEntity) userList.remove(0);
                            // Found one entity
                            Debug.log(this, 3, 
                                "setTempToCached for the user (if has SN) and location");

                            VMGatewayDirLookup.setTempUserToCached(cachedUser, 
                                    locationList, true);

                            matchedArray.add(cachedUser);
                            userList.clear();
                        }
                        else
                        {
                            if(numberOfMatches != 0)
                            {
                                Debug.log(this, 3, 
                                    "setTempToCached for locations");
                                // Locations are cached before the users, and then every remaining
                                // user is moved into the matched list in lookup order.
                                VMGatewayDirLookup.setTempToCached(locationList, false);
                                Debug.log(this, 3, 
                                    "setTempToCached for users with SN");
                                VMGatewayDirLookup.setTempToCached(userList, true);
                            }
                            while(userList.size() > 0)
                            {
                                matchedArray.add(userList.remove(0));
                            }
                        }
                    }
                }
            }   
            else
            {
            	Debug.log(this, 3, "Not found from remote lookup");
            }
        }

      out.write("\n");
      out.write("\n");
      // 0 means no match, a positive value is the count, and a negative value marks more than 4
      // user candidates.
      out.write("        <var name=\"number_of_matches\" expr=\"");
      out.print(numberOfMatches);
      out.write("\" />\n");
      // The value is wrapped in single quotes, so VoiceXML receives a string literal.
      out.write("        <var name=\"locnSpkn\" expr=\"'");
      out.print(strLocnSpokenName);
      out.write("'\" />\n");
      out.write("\n");
      out.write("        <block>\n");
      // Returns both variables to the VoiceXML document that called this form as a subdialog.
      out.write("            <return namelist=\"number_of_matches locnSpkn\"/>\n");
      out.write("        </block>\n");
      out.write("    </form>\n");
      out.write("\n");
      out.write("    <!-- \n");
      out.write("        Catches the telephone hangup event.  It is used to logout of\n");
      out.write("        mailbox.\n");
      out.write("      -->\n");
      out.write("    <catch event=\"connection.disconnect.hangup\">\n");
      out.write("        <goto next=\"logout.jsp#hangup\"/>\n");
      out.write("    </catch>\n");
      out.write("</vxml>\n");
      out.write("\n");
    } catch (Throwable t) {
      // SkipPageException passes silently; any other Throwable clears the buffered output and goes
      // to handlePageException.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try { out.clearBuffer(); } catch (java.io.IOException e) {}
        if (pageContext != null) pageContext.handlePageException(t);
      }
    } finally {
      // Runs on every path so the page context always goes back to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
