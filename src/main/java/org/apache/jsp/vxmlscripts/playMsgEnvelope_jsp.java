/*
 * Writes a VoiceXML document that speaks the envelope of one voicemail message (its number,
 * sender, dates and flags) and then jumps to the menu for the list being browsed. _jspService
 * takes the mailbox and prompt language from the HTTP session, picks the first or next message
 * from request parameters or replays the one kept under "message", and stores the choice back in
 * the session. Sender fields are resolved once, passed through exprString, then spoken by a
 * broadcast, non-delivery, delayed-delivery or ordinary-message branch, each with its own
 * per-language prompt order. Exceptions in this logic become a goto to error.vxml inside the same
 * complete document.
 */
package org.apache.jsp.vxmlscripts;

import com.cisco.aesop.entity.user.RemoteUser;
import com.cisco.aesop.entity.user.UserHelper;
import com.cisco.aesop.voicemail.Debug;
import com.cisco.aesop.voicemail.Mailbox;
import com.cisco.aesop.voicemail.MailboxManager;
import com.cisco.aesop.voicemail.Message;
import com.cisco.aesop.voicemail.MessageTime;
import com.cisco.aesop.voicemail.Utils;
import com.cisco.aesop.voicemail.VMAddress;
import com.cisco.aesop.voicemail.VMUser;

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

/**
 * The container calls _jspInit once, _jspService for each request and _jspDestroy at shutdown; all
 * request data lives in local variables of _jspService, so concurrent requests share only the
 * static factory and the two values set at init.
 */
public final class playMsgEnvelope_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * Shared by all instances: _jspService uses it to get a PageContext at the start of each request
   * and to release that same context in its finally block, whatever happens in between.
   */
  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  private static java.util.List _jspx_dependants;

  private javax.el.ExpressionFactory _el_expressionfactory;
  private org.apache.AnnotationProcessor _jsp_annotationprocessor;

  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Runs once when the servlet is initialised. Both values come from the servlet context: the
   * expression factory through the JSP application context, and the annotation processor as a
   * context attribute keyed by its class name; if that attribute is absent the cast of null leaves
   * the field null instead of failing.
   */
  public void _jspInit() {
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
    _jsp_annotationprocessor = (org.apache.AnnotationProcessor) getServletConfig().getServletContext().getAttribute(org.apache.AnnotationProcessor.class.getName());
  }

  /**
   * _jspInit opens nothing that needs closing, so there is nothing to release here.
   */
  public void _jspDestroy() {
  }

  // Writes a value as the body of a single-quoted ECMAScript string that sits
  // inside a double-quoted XML attribute.
  private static String exprString(String s) {
    // A null field stays null, which matters to the callers: the sender fields passed in here are
    // tested against null afterwards to choose which identity to speak, and that choice must come
    // out the same after escaping as before it.
    if (s == null) {
      return null;
    }
    // Each input character becomes one or more output characters, so the input length is only a
    // starting capacity and the buffer grows as needed; a string made only of '&' ends up five
    // times as long, since each one becomes "&amp;".
    StringBuffer sb = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        // Backslash and single quote are escaped for the script string, so a value such as O'Neil
        // cannot close the '...' literal early and come out as O\'Neil; a backslash is doubled so
        // it is not read as the start of an escape sequence.
        case '\\': sb.append("\\\\"); break;
        case '\'': sb.append("\\'"); break;
        case '\n': sb.append("\\n"); break;
        case '\r': sb.append("\\r"); break;
        // These four become XML entities so the surrounding expr="..." attribute stays
        // well-formed; the XML parser turns them back into the original characters before the
        // script sees the string. Example: a&b<c is written as a&amp;b&lt;c and evaluated as
        // a&b<c.
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        default:
          if (c < 0x20) {
            String hex = Integer.toHexString(c);
            sb.append("\\u");
            for (int j = hex.length(); j < 4; j++) {
              sb.append('0');
            }
            sb.append(hex);
          } else {
            sb.append(c);
          }
      }
    }
    return sb.toString();
  }

  /**
   * Two nested try blocks shape the output. The outer one handles anything thrown while the page
   * is written and, through its finally, releases the page context; the inner one covers the
   * envelope logic, so an exception there still yields a full document with a goto to error.vxml,
   * the closing tags and the hangup handler.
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
      // The content type has to be set before any output; once the 8192-character buffer fills and
      // flushes, the response is committed and headers can no longer change.
      response.setContentType("text/html");
      // Arguments: no error page, a session is required, an 8192-character buffer and auto-flush.
      // With auto-flush on, output beyond the buffer size goes to the client as it is written, so
      // the outer catch can only discard the part not yet flushed.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      // An XML declaration is only valid at the very start of a document, so these two writes come
      // before any other markup and before the session check below.
      out.write("<?xml version = \"1.0\"?>\n");
      out.write("<!DOCTYPE vxml SYSTEM \"voicexml.dtd\">\n");
      // Reads the existing session again; a null result ends the request with status 500 and the
      // return skips all further output, although the outer finally block still runs and releases
      // the page context.
      session = request.getSession(false);
      if (session == null) {
      response.sendError(response.SC_INTERNAL_SERVER_ERROR,"Session not created.");
      return;
      }
      // Each run sets the idle timeout to 300 seconds (five minutes); after that much inactivity
      // the container may discard the session together with the mailbox and the stored message
      // that the page keeps in it.
      session.setMaxInactiveInterval(300);
      // xml:lang comes from the session attribute "language", while the prompt paths below are
      // built from "promptLang"; the two are read separately and need not hold the same value.
      // getValue returns the same object that getAttribute would for that name.
      out.write("<vxml version=\"2.0\" xmlns=\"http://www.w3.org/2001/vxml\" application=\"root.jsp\" xml:lang=\"" 
                 + session.getValue("language") + "\">");
      out.write("\n");
      // Opens the msg_envelope form and its single block. Every prompt, assign and goto that the
      // Java code below writes lands inside this block, and the write that follows the inner catch
      // closes the block and form again, including after an error.
      out.write("    <meta name = \"author\" content = \"Robin\"/> \n    <meta name = \"copyright\" content = \"2002, 2007 Cisco System Inc.\"/>\n    <meta name = \"description\" content = \"plays envelope info for a message\"/>\n\n    <!--\n\tGets the extension number and path to the extension name.\n\tinput - Message type(new or old)\n                Message number(first or next) \n      -->\t\n    <form id=\"msg_envelope\">\n\t<block>\n\t\n\t\n\t\n\t\n\t\n\n\t");

    String extension = null;
    String spokenName = null;
    String phoneNumber = null;
    String userId = null;
    String myLocationGsaOid = null;
    // Read before the inner try so the multipart test can use it; getHeader matches header names
    // without regard to case, so a request sending "Content-Type" is found too.
    String contentType = request.getHeader("Content-type"); 
    String myLocationInitials = null;
    boolean isLocationGroup = false;

    // propsDisabled is 0 when getMsgPropertiesBrief() is true and 1 otherwise. In the
    // ordinary-message branch the sender and the dates are spoken when propsDisabled != 0 or
    // play_properties is "true"; so with brief mode on and play_properties false, only the message
    // number and the fax, private and urgent flags are played.
    int propsDisabled = MailboxManager.getMsgPropertiesBrief() ? 0 : 1;
    // When true, each Today, Yesterday or full-date announcement gets an extra day-of-week prompt
    // whose file number comes from dayOfWeekCode.
    boolean propsUsesDofwFormat = MailboxManager.getMsgPropertiesDofw();

    // Setup some local variables
    try {
    
    boolean msgIsUnknownCaller = false;
    boolean msgIsNdr = false;
    boolean msgIsDdr = false;
    String senderLocation = null;
    String msgSender = null;
    boolean replyEnabled = false;
    String msgRhinoDate = null;
    Message message = null;
    VMAddress addr = null;
    MessageTime msgTime = null;
    // Left unassigned here; the non-broadcast path sets it before its first use and the broadcast
    // path never reads it.
    int dayOfWeekCode;

    // Figure out if it's multipart or not
    boolean isMultipart = false;
    // A multipart/form-data request skips all envelope logic and gets an empty block followed by
    // the hangup handler. indexOf matches a value that carries parameters, such as
    // "multipart/form-data; boundary=x", which equals would not.
    if (contentType != null && !contentType.equals("")) {
        if (contentType.indexOf("multipart/form-data") != -1) {
            isMultipart = true;
        }
    }

    // Inside this block promptLang supplies both the folder and the file-name part of every prompt
    // path, and is compared with codes such as HUN, KOR, JPN, TUR, RUS, ITA, CHS, DAN, SVE, PTB
    // and PTG to choose which prompts play and in what order.
    if (!isMultipart) {


    // Get session variables required for playing digits
    String language = (String)session.getValue("promptLang");

    // Get runtime variables that need to be set in this page
    int userMsgType       = Integer.parseInt(request.getParameter("application.msgtype"));
    // application.msgtype selects the list: 1 to 5 lead to getFirstNewMessage,
    // getFirstSavedMessage, getFirstExpiredMessage, getFirstBroadcastMessage and
    // getFirstDeletedMessage below, and curmsg 1 asks for the first message. A missing or
    // non-numeric value throws in parseInt and the caller is sent to error.vxml.
    int userMsgNumber     = Integer.parseInt(request.getParameter("curmsg"));
    // Only the exact lower-case string "true" turns these flags on, so "TRUE" counts as false; a
    // missing parameter throws NullPointerException on equals, which the inner catch turns into
    // the error goto.
    boolean repeatEnvelope  = request.getParameter("repeat_envelope").equals("true");
    boolean playProperties = request.getParameter("play_properties").equals("true");

    Debug.log(this,2,"The msg type is: "+ userMsgType);
    Debug.log(this,2,"The msg Number is: "+ userMsgNumber);

    // Get mailbox to work on.
    Mailbox mailbox = (Mailbox)session.getValue("mailbox");
    // A missing mailbox is only logged. With repeat_envelope true it is not used at all; otherwise
    // the first call on it throws and the inner catch sends the caller to error.vxml.
    if(mailbox == null){
        Debug.log(this,2,"There is no mailbox for this session");
    }

    // Get the first or the next message
    if(repeatEnvelope){
        // Replays the message that an earlier request stored under "message", without calling the
        // mailbox, so the same envelope is spoken again.
        message = (Message)session.getValue("message");
    } else {
        // curmsg 1 starts a list of the chosen type; any other value calls getNextMessage, which
        // takes no type argument, so the type is only passed on the first call of a list.
        if (userMsgNumber == 1) {  // get first message
            switch(userMsgType) {
                case 1:
                    message = mailbox.getFirstNewMessage();
                    break;
                case 2:
                    message = mailbox.getFirstSavedMessage();
                    break;
                case 3:
                    message = mailbox.getFirstExpiredMessage();
                    break;
                case 4:
                    message = mailbox.getFirstBroadcastMessage();
                    break;
                case 5:
                    message = mailbox.getFirstDeletedMessage();
                    break;
                // An unknown type leaves message null, so the page takes the end-of-messages path,
                // whose switch also only logs an unknown type; the block then holds no goto at
                // all.
                default:
                    Debug.log(this,2,"The message type is not correct");
            }
        } else { // get next message
            message = mailbox.getNextMessage();
        }
    }

    // A null message, whether the list ran out or the type was unknown, sends control to the
    // end-of-messages switch near the end of the page.
    if (message != null) {
        // Stored before any branch runs, so a later request with repeat_envelope=true replays
        // exactly this message.
        session.putValue("message", message);
        // msgIsBroadcast starts from the message itself; in the non-broadcast branch it can still
        // turn true for some notifications during the sender-address checks, which changes the
        // prompts played and the msg_broadcast value written later.
        boolean msgIsBroadcast = message.isBroadcastMsg();
        if (msgIsBroadcast) {
    
    // The expr value is a quoted script string, so the browser stores the text 'true' rather than
    // a boolean; the non-broadcast branch writes 'false' first and may overwrite it later.
    out.write("<assign name=\"application.msg_broadcast\" expr=\"\'true\'\"/>");
 // Within the broadcast list itself (type 4) nothing more is spoken here. For other lists the
 // message number is spoken; HUN puts the number before prompt 003 and every other language after
 // it, and prompt 138 follows.
 if (userMsgType != 4) {  
        if(language.equals("HUN")){
         
    out.write("<say-as interpret-as=\"vxml:number\">");
 out.write("<value expr=\"\'" + userMsgNumber + "\'\"/>");  
    out.write("</say-as>");

        }
    
    out.write("<prompt>");
 // For promptLang ITA this resolves to
 // prompt=voicemail/prompts/ITA/AvSubMsgPlay/AvSubMsgPlayITA003.wav; every prompt path is built
 // the same way from a folder and a three-digit number, which is how prompts are named in these
 // comments.
 out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvSubMsgPlay/AvSubMsgPlay" + language + "003.wav\"/>");  
        if (!language.equals("HUN")) {
         
    out.write("<say-as interpret-as=\"vxml:number\">");
 out.write("<value expr=\"\'" + userMsgNumber + "\'\"/>");  
    out.write("</say-as>");

        }
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "138.wav\"/>");  
    out.write("</prompt>");
 }  
        } else {
    // Every non-broadcast message gets msg_broadcast set to 'false' here and msg_ndr_fax set just
    // below, so both variables describe this message rather than an earlier one.
    out.write("<assign name=\"application.msg_broadcast\" expr=\"\'false\'\"/>");
  // Non-delivery notifications
  if (message.getType() == 3 || message.getType() == 10) { 
             // Types 3, 10 and 8 mark the message as a non-delivery notification; type 8 also sets
             // msg_ndr_fax to 'true', and every other type writes 'false'.
             msgIsNdr = true; 
          } 
 if (message.getType() == 8) {  
             msgIsNdr = true; 
    out.write("<assign name=\"application.msg_ndr_fax\" expr=\"\'true\'\"/>");
 } else {  
    out.write("<assign name=\"application.msg_ndr_fax\" expr=\"\'false\'\"/>");
 } 
          // Delayed delivery notifications
          if (message.getType() == 4 || message.getType() == 6) { 
             // Types 4 and 6 mark a delayed-delivery notification. These type sets do not overlap
             // the non-delivery ones, and the speaking code tests msgIsNdr before msgIsDdr.
             msgIsDdr = true; }
          boolean msgIsPrivate = message.isPrivate();
          boolean msgIsUrgent;
          // For a non-delivery notification the urgency, like the date below, is read from the
          // message returned by getAttachment() rather than from the notification itself, so that
          // attachment has to be present.
          if(msgIsNdr){
              msgIsUrgent = message.getAttachment().isUrgent();
          } else {
              msgIsUrgent = message.isUrgent();
          }
          boolean hasFaxAttachment = message.hasFaxAttachment();

          // Get sender info.
          msgSender = message.getSender();
          // The sender string is only logged; the identity that is spoken comes from the VMAddress
          // read next.
          Debug.log(this,2,"The sender is: "+ msgSender);
          // The address feeds every sender field: location, extension, phone number, reply ability
          // and user. msgIsUnknownCaller starts from isUnknownCaller() and is only ever raised to
          // true below, never cleared.
          addr = message.getSenderAddress();
          msgIsUnknownCaller = addr.isUnknownCaller();
          String senderAddress = null;
          senderAddress = addr.getAddress();
          Debug.log(this, 2, "The address of the sender: " + senderAddress);
          // With no address string nothing else is looked up: location, extension and phone stay
          // null and the caller counts as unknown. Otherwise the location comes from one of the
          // three cases below.
          if (senderAddress != null) {
              // A non-delivery notice about a network broadcast, and a type 6 message, are both
              // treated as broadcasts. For them an address containing '@' yields
              // addr.getLocation(), while an address without '@' is used whole as the location, so
              // "1234" gives senderLocation "1234".
              if(msgIsNdr && message.getAttachment().isNetworkBctMsg()) {
                  msgIsBroadcast = true;
                  if (senderAddress.indexOf("@") != -1) {
                      senderLocation = addr.getLocation();
                  } else {
                      senderLocation = senderAddress;
                  }
              } else if (message.getType() == 6) {
                  msgIsBroadcast = true;
                  if (senderAddress.indexOf("@") != -1) {
                      senderLocation = addr.getLocation();
                  } else {
                      senderLocation = senderAddress;
                  }
              } else {
                  senderLocation = addr.getLocation();
              }
                  
              Debug.log(this, 2, "The location of the sender: " + senderLocation);
              // The location is announced by, in order of preference, its recorded name, its
              // abbreviation, or its raw id read as digits. A failed lookup throws the entity
              // exception, which is swallowed, so the page just falls back to the next choice.
              if (senderLocation != null) {
                  com.cisco.aesop.entity.location.AesopRemoteLocation loc = null;
                  try {
                      loc = com.cisco.aesop.entity.location.AesopLocationHelper.getLocationById(senderLocation);
                  } catch (com.cisco.aesop.entity.AesopEntityException e) {
                  }
                  if (loc != null && loc.hasSpokenName()) {
                      // A location with a recorded name is played from the audio source
                      // "SpokenName=location:" plus the id, so location 55 gives
                      // SpokenName=location:55, and the abbreviation lookup below is then skipped.
                      myLocationGsaOid = "SpokenName=location:"+senderLocation;
                  }
                  Debug.log(this, 2, "The location has spoken name: " + myLocationGsaOid);
                  if (myLocationGsaOid == null) {
                      try {
                          // Only reached when no recorded name was found; the location is fetched
                          // again, this time to read its abbreviation.
                          loc = com.cisco.aesop.entity.location.AesopLocationHelper.getLocationById(senderLocation);
                      } catch (com.cisco.aesop.entity.AesopEntityException e) {
                          loc = null;
                      }
                      if (loc != null) {
                          myLocationInitials = loc.getAbbreviation();
                      }
                      // An empty abbreviation becomes null, so later tests of myLocationInitials
                      // != null mean "has initials" and an empty string is never spoken.
                      if (myLocationInitials != null && myLocationInitials.length() == 0) {
                          myLocationInitials = null;
                      }
                      Debug.log(this, 2, "The location initials of the sender: " + myLocationInitials);
                  }
              }

              extension = addr.getExtn();
              Debug.log(this,2,"The extension number of the sender: "+ extension);
              // A missing extension, or one that isDigits rejects, marks the caller unknown, but
              // the value itself is kept; when it is spoken later, an extension that fails
              // isDigits is read with vxml:digits instead of vxml:phone.
              if (extension == null || !Utils.isDigits(extension)) {
                  msgIsUnknownCaller = true;
              }
              phoneNumber = addr.getPhoneno();
              Debug.log(this,2,"The phone number of the sender: "+ phoneNumber);
              // Reply is offered when the sender has a local or a remote mailbox; the result is
              // written into application.msg_reply once the date has been read.
              replyEnabled = addr.hasMailbox() || addr.hasRemoteMailbox(); 
              Debug.log(this,2,"The phone number has a mailbox: "+ replyEnabled);
          } else {
              // No address string: the caller is unknown, and only a type 5 message's own audio or
              // a user found through the address can still identify the sender.
              msgIsUnknownCaller = true;
          }

        // Get date of the message.
        msgTime = message.getMessageTime();
        // Date source: the attachment time for non-delivery notifications, the receive time for
        // delayed delivery, otherwise the message time.
        if(msgIsNdr) {
           msgTime = message.getAttachment().getMessageTime();
        } else if (msgIsDdr) {
          msgTime = message.getReceiveTime();
        }
        // day is compared with the literals "Today" and "Yesterday" throughout the page; any other
        // value makes the page speak the full date with say-as vxml:date.
        String day = msgTime.getDay();

        // We construct the msg time string which is passed to the vxml <date></date>
        msgRhinoDate = "\'"+msgTime.getRhinoFormat()+"\'";
        // msgRhinoDate is getRhinoFormat() wrapped in single quotes so it can be placed straight
        // into expr="..." as a script string: if getRhinoFormat() returned X, the element becomes
        // <value expr="'X'"/>, and the same string feeds both the vxml:date and the vxml:time
        // prompts.
        Debug.log(this, 3, "The date of the msg is: "+ msgRhinoDate); 

        // Day of the week prompt number
        msgTime.getDayOfWeek();
        // Prompt files are named with "0" followed by this code, so a getDayOfWeek() of 1 gives 50
        // and the file ...AvSubMsgNotification<lang>050.wav.
        dayOfWeekCode = msgTime.getDayOfWeek() + 49;

        if (replyEnabled) {
    
    out.write("<assign name=\"application.msg_reply\" expr=\"\'true\'\"/>");
 } else {  
    out.write("<assign name=\"application.msg_reply\" expr=\"\'false\'\"/>");
 }

          // A type 5 message supplies its own audio as the sender's name: the source becomes
          // "Message=" plus the audio OID, unless that OID is "0". Because spokenName is then set,
          // the directory lookup below is skipped and no "SpokenName=" prefix is added.
          if(message.getType() == 5){
              // Get the voice message OID
              String msgOid = message.getAudioOid();
              if (!msgOid.equals("0")) {
                  spokenName = "Message="+msgOid;
              }
          }
          
          // Get a spoken name if available; remote users are looked up
          // by location and extension.
          if(spokenName == null){
              // A recorded name is looked up only when an extension is known. With a location,
              // remote users are searched by location and extension joined as strings, so location
              // "55" and extension "1234" search "551234"; without a location, the local user's
              // getSpokenNameDN() is used.
              if (extension != null) {
                  if (senderLocation != null) {
                      java.util.ArrayList remoteUsers = UserHelper.getRemoteUsersByExtension(senderLocation+extension,0);
                      if (remoteUsers != null) {
                          int senderType = -1;
                          RemoteUser remoteUser;
                          // Type 4 entries count only when they are the sole result; a later entry
                          // with a recorded name overwrites an earlier one, as "entity:<type
                          // string>:<id>", and a type 2 entry ends the scan. Example: types [4, 3
                          // named, 2 named] skip the 4, take the 3, then the 2 replaces it and
                          // stops the loop.
                          for (int i = 0; i < remoteUsers.size(); i++) {
                              remoteUser = (RemoteUser) remoteUsers.get(i);
                              senderType = remoteUser.getType();
                              if (senderType != 4
                                  || remoteUsers.size() == 1) {
                                  if (remoteUser.hasSpokenName()) {
                                      spokenName = "entity:"+com.cisco.aesop.entity.AesopEntity.getTypeString(senderType)+":"+remoteUser.getId();
                                  }
                                  if (senderType == 2)
                                      break;
                              }
                          }
                      }
                  } else {
                      VMUser user = addr.getUser();
                      if (user != null) {
                          spokenName = user.getSpokenNameDN();
                      }
                  }
                  if (spokenName != null) {
                      // Spaces become '+' and the prefix marks the kind of source, so a name "a b"
                      // is played from SpokenName=a+b.
                      spokenName = "SpokenName="+ spokenName.replace(' ','+');
                  }
                  Debug.log(this, 2, "The spoken name of the sender: " + spokenName); 
              }
          }
          if (spokenName != null) {
              Debug.log(this, 2, "The spoken name of the sender: " + spokenName); 
          }

          // Looked up for every addressed message, apart from the name search: userId is the last
          // identity tried before the phone number, and isLocationGroup adds a group prompt before
          // the identity in several branches.
          VMUser user = addr.getUser();
          if (user != null) {
              userId = user.getUserId();
              isLocationGroup = user.isGroup();
          }

          // Sender fields are spoken through <value expr="'...'"/>.
          senderLocation = exprString(senderLocation);
          // From here on these five fields hold escaped text, because they are written into <value
          // expr="'...'"/>. Later tests still behave the same: null stays null, the empty string
          // stays empty, and "umg" and all-digit strings pass through unchanged, so the "umg"
          // comparisons and isDigits checks are unaffected.
          myLocationInitials = exprString(myLocationInitials);
          extension = exprString(extension);
          phoneNumber = exprString(phoneNumber);
          userId = exprString(userId);
    
 // Non-delivery notifications play the urgency prompt, the date and time, the sender, a broadcast,
 // fax or other prompt and a reason prompt, then jump away. KOR puts the type prompts after the
 // sender and other languages before it; JPN moves the date and time after the sender.
 if(msgIsNdr){ 
         if ( msgIsUrgent ) { 
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvSubMsgPlay/AvSubMsgPlay" + language + "026.wav\"/>");
             } else { 
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvSubMsgPlay/AvSubMsgPlay" + language + "025.wav\"/>");
 } 
                    // KOR order: date, time, prompt 160, sender, then prompt 159 or 089 by day and
                    // the type prompts, ending with 082.
                    if(language.equals("KOR")){ 
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "100.wav\"/>");

                        // Today and Yesterday play the fixed prompts 002 and 001, followed by the
                        // day-of-week prompt when propsUsesDofwFormat is set; any other day plays
                        // that day-of-week prompt first and then the full date. The same pattern
                        // recurs in each branch below.
                        if(day.equals("Today")){ 
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvCommon/DateTime/AvCommon" + language + "002.wav\"/>");
 if(propsUsesDofwFormat){ 
         
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvSubMsgNotification/AvSubMsgNotification" + language + "0" + dayOfWeekCode + ".wav\"/>");
 } 
                        } else if(day.equals("Yesterday")){ 
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvCommon/DateTime/AvCommon" + language + "001.wav\"/>");
 if(propsUsesDofwFormat){ 
         
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvSubMsgNotification/AvSubMsgNotification" + language + "0" + dayOfWeekCode + ".wav\"/>");
 } 
                        } else {
    if(propsUsesDofwFormat){ 
         
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvSubMsgNotification/AvSubMsgNotification" + language + "0" + dayOfWeekCode + ".wav\"/>");
 } 
    out.write("<prompt>");
    out.write("<say-as interpret-as=\"vxml:date\">");
 out.write("<value expr=\""+ msgRhinoDate + "\"/>");
    out.write("</say-as>");
    out.write("</prompt>");

                            
                        }
    out.write("<prompt>");
    out.write("<say-as interpret-as=\"vxml:time\">");
 out.write("<value expr=\""+msgRhinoDate+"\"/>");
    out.write("</say-as>");
    out.write("</prompt>");

    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "160.wav\"/>");

                 // Sender identity, first match wins: recorded name, non-empty extension,
                 // non-empty location, user id, phone number, else prompt 118. The other branches
                 // reuse this order, adding their own per-language prompts around each item.
                 if(spokenName != null) { 
                            if (isLocationGroup) {
    // This path is built by the browser from the script variable lang, not from the server-side
    // language string used in the other paths, so it follows whatever value lang holds when the
    // prompt plays.
    out.write("<audio expr=\"\'prompt=voicemail/prompts/\'+lang+\'/AvAesopCustom/AvAesopCustom\'+lang+\'114.wav\'\"/>"); 
                            }
      // Location announcement: the location "umg" plays prompt 249 alone; any other plays prompt
      // 162 and then the location's recorded name, else its initials as digits, else the raw
      // location as digits. The same block appears many times below, with some languages moving or
      // dropping prompt 162.
      if(senderLocation != null) { 
     if("umg".equals(senderLocation)) { 
                                              
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "249.wav\"/>");
 } else {  
                                              
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "162.wav\"/>");
  if(myLocationGsaOid != null){ 
                        
    out.write("<audio src=\"" + myLocationGsaOid + "\"/>");
                    } else if(myLocationInitials != null){ 
    out.write("<prompt>");
    out.write("<say-as interpret-as=\"vxml:digits\">");
 out.write("<value expr=\""+"\'" +myLocationInitials + "\'\"/>");
    out.write("</say-as>");
    out.write("</prompt>");
            
                    } else { 
    out.write("<prompt>"); 
    out.write("<say-as interpret-as=\"vxml:digits\">");
 out.write("<value expr=\""+"\'"+senderLocation + "\'\"/>");
    out.write("</say-as>");
    out.write("</prompt>");

   } 
 } 
                                          } 
    // The recorded name is played after the location, with spokenName used as the audio source as
    // it stands ("SpokenName=..." or "Message=...").
    out.write("<audio src=\"" + spokenName + "\"/>");

                        } else if(extension != null && !extension.equals("")){ 
                            if (isLocationGroup) {
    out.write("<audio expr=\"\'prompt=voicemail/prompts/\'+lang+\'/AvAesopCustom/AvAesopCustom\'+lang+\'114.wav\'\"/>"); 
                            }
      if(senderLocation != null) { 
     if("umg".equals(senderLocation)) { 
                                              
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "249.wav\"/>");
 } else {  
                                              
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "162.wav\"/>");
  if(myLocationGsaOid != null){ 
                        
    out.write("<audio src=\"" + myLocationGsaOid + "\"/>");
                    } else if(myLocationInitials != null){ 
    out.write("<prompt>");
    out.write("<say-as interpret-as=\"vxml:digits\">");
 out.write("<value expr=\""+"\'" +myLocationInitials + "\'\"/>");
    out.write("</say-as>");
    out.write("</prompt>");
            
                    } else { 
    out.write("<prompt>");
    out.write("<say-as interpret-as=\"vxml:digits\">");
 out.write("<value expr=\""+"\'" +senderLocation + "\'\"/>");
    out.write("</say-as>");
    out.write("</prompt>");


                } 
 }
                                          }
    out.write("<prompt>");
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "161.wav\"/>");  
    // isDigits picks vxml:phone for an all-digit extension and vxml:digits otherwise, so each
    // character is read out one by one; the value was escaped for the script string above.
    if (Utils.isDigits(extension)) {
        
    out.write("<say-as interpret-as=\"vxml:phone\">");

    } else {
       Debug.log(this, 2, "extension contains non-digits. interpret-as vxml:digits - "+ extension);
    
    out.write("<say-as interpret-as=\"vxml:digits\">");

    }    
    out.write("<value expr=\""+"\'"+extension + "\'\"/>");
    out.write("</say-as>");
    out.write("</prompt>");

                        } else if (senderLocation != null && !senderLocation.equals("")) {
                                              if("umg".equals(senderLocation)) { 
                                              
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "249.wav\"/>");
 } else {  
                                              
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "162.wav\"/>");
  if(myLocationGsaOid != null){ 
                        
    out.write("<audio src=\"" + myLocationGsaOid + "\"/>");
                    } else if(myLocationInitials != null){ 
    out.write("<prompt>");
    out.write("<say-as interpret-as=\"vxml:digits\">");
 out.write("<value expr=\""+"\'" +myLocationInitials + "\'\"/>");
    out.write("</say-as>");
    out.write("</prompt>");
            
                    } else { 
    out.write("<prompt>");
    out.write("<say-as interpret-as=\"vxml:digits\">");
 out.write("<value expr=\""+"\'" + senderLocation + "\'\"/>"); 
    out.write("</say-as>");
    out.write("</prompt>");

    } 
 } 
                        } else if(userId != null){
                                if (isLocationGroup) {
    out.write("<audio expr=\"\'prompt=voicemail/prompts/\'+lang+\'/AvAesopCustom/AvAesopCustom\'+lang+\'114.wav\'\"/>");
                                } else {
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "115.wav\"/>");
                                }
    out.write("<prompt>");
    out.write("<say-as interpret-as=\"vxml:digits\">");
 out.write("<value expr=\""+"\'"+userId + "\'\"/>");
    out.write("</say-as>");
    out.write("</prompt>");

                        } else if(phoneNumber != null){ 
                              if (senderLocation == null) {
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "087.wav\"/>");
                              } 
    out.write("<prompt>");
    out.write("<say-as interpret-as=\"vxml:digits\">");
 out.write("<value expr=\""+"\'" + phoneNumber + "\'\"/>");
    out.write("</say-as>");
    out.write("</prompt>");

                        }else{ 
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvSubMsgPlay/AvSubMsgPlay" + language + "118.wav\"/>");

                        }
   // Today or Yesterday picks prompt 159 and any other day 089; the choice depends only on day,
   // not on the language.
   if (day.equals("Today") || day.equals("Yesterday") ) {  
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "159.wav\"/>");
 } else {  
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "089.wav\"/>");
 }  
    // msg_broadcast is written again because msgIsBroadcast may have turned true in the address
    // checks after 'false' was written; for a fax attachment it keeps the 'false' written earlier.
    if (msgIsBroadcast) { 
    out.write("<assign name=\"application.msg_broadcast\" expr=\"\'true\'\"/>");
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "146.wav\"/>");
 } else if (hasFaxAttachment) {  
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "233.wav\"/>");
 } else {  
    out.write("<assign name=\"application.msg_broadcast\" expr=\"\'false\'\"/>");
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvSubMsgPlay/AvSubMsgPlay" + language + "184.wav\"/>");
 }  
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "082.wav\"/>");  

                    } else {   
                        // Non-KOR order: ITA plays 082 first, then the type prompts, then (except
                        // JPN) the date and time, then the sender. ITA therefore skips the 082 or
                        // 117 prompt that other languages play after the date.
                        if (language.equals("ITA")) {  
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "082.wav\"/>");  
 }  
   if (msgIsBroadcast) { 
    out.write("<assign name=\"application.msg_broadcast\" expr=\"\'true\'\"/>");
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "146.wav\"/>");
 } else if (hasFaxAttachment) {  
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "233.wav\"/>");
 } else {  
    out.write("<assign name=\"application.msg_broadcast\" expr=\"\'false\'\"/>");
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvSubMsgPlay/AvSubMsgPlay" + language + "184.wav\"/>");
 }
                        // TUR with Today or Yesterday drops the 159 or 089 prompt here and plays
                        // 089 after the day instead. Example: TUR with day Today gives 002, the
                        // optional day-of-week prompt, 089, 160, then the time.
                        if (! language.equals("JPN")) {
                             if (! (language.equals("TUR") && (day.equals("Today") || day.equals("Yesterday"))) ) {
                                if (day.equals("Today") || day.equals("Yesterday") ) {
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "159.wav\"/>");
                                } else {
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "089.wav\"/>");

                                }
                             }

                             if(day.equals("Today")){ 
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvCommon/DateTime/AvCommon" + language + "002.wav\"/>");
 if(propsUsesDofwFormat){ 
         
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvSubMsgNotification/AvSubMsgNotification" + language + "0" + dayOfWeekCode + ".wav\"/>");
 } 
                             } else if(day.equals("Yesterday")){
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvCommon/DateTime/AvCommon" + language + "001.wav\"/>");
 if(propsUsesDofwFormat){ 
         
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvSubMsgNotification/AvSubMsgNotification" + language + "0" + dayOfWeekCode + ".wav\"/>");
 } 
                             } else {  //message was sent before yesterday.
                                 // PTB and PTG add prompt 164 before an older date; that test is
                                 // separate from the day-of-week setting, so both prompts can
                                 // play.
                                 if (language.equals("PTB")||language.equals("PTG")) {
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "164.wav\"/>"); 
                                 } if(propsUsesDofwFormat){ 
         
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvSubMsgNotification/AvSubMsgNotification" + language + "0" + dayOfWeekCode + ".wav\"/>");
 } 
    out.write("<prompt>");
    out.write("<say-as interpret-as=\"vxml:date\">");
    out.write("<value expr=\""+ msgRhinoDate + "\"/>");
    out.write("</say-as>");
    out.write("</prompt>");
       }
                             if (language.equals("TUR") && (day.equals("Today") || day.equals("Yesterday")) ) {
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "089.wav\"/>");
 }
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "160.wav\"/>");
    out.write("<prompt>");
    out.write("<say-as interpret-as=\"vxml:time\">");
 out.write("<value expr=\""+msgRhinoDate+"\"/>");
    out.write("</say-as>");
    out.write("</prompt>");
 }
                        // After the date, a non-empty extension leads to prompt 082 and a missing
                        // or empty one to 117, whichever identity is spoken next.
                        if (!language.equals("ITA"))  {    
                             if (!(extension == null || extension.equals(""))) { 
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "082.wav\"/>");
                             } else {  
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvSubMsgPlay/AvSubMsgPlay" + language + "117.wav\"/>");
 }
                        }      
     
                       // Sender for non-KOR languages: ITA adds prompt 014 first, a location group
                       // adds 114 (259 in RUS), and HUN adds 251 after the name and moves prompt
                       // 162 after the location.
                       if(spokenName != null){
                            if (language.equals("ITA")) {
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAddrSearch/AvAddrSearch" + language + "014.wav\"/>");
                            }
                            if (isLocationGroup) { 
       if (language.equals("RUS")) {  
    out.write("<audio expr=\"\'prompt=voicemail/prompts/\'+lang+\'/AvAesopCustom/AvAesopCustom\'+lang+\'259.wav\'\"/>"); 
                            } else { 
    out.write("<audio expr=\"\'prompt=voicemail/prompts/\'+lang+\'/AvAesopCustom/AvAesopCustom\'+lang+\'114.wav\'\"/>"); 
                            }
 } 
    out.write("<audio src=\"" + spokenName + "\"/>");
                            if (language.equals("HUN")) {
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "251.wav\"/>");

                            }

                            if(senderLocation != null){
                                              if("umg".equals(senderLocation)) { 
                                              
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "249.wav\"/>");
 } else {  
                                                  if (!language.equals("HUN")) { 
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "162.wav\"/>");
                                                  }
   if(myLocationGsaOid != null) { 
                                      
    out.write("<audio src=\"" + myLocationGsaOid + "\"/>");
                                  } else if (myLocationInitials != null){
    out.write("<prompt>");
    out.write("<say-as interpret-as=\"vxml:digits\">");
 out.write("<value expr=\""+"\'"+myLocationInitials + "\'\"/>");
    out.write("</say-as>");
    out.write("</prompt>");


                                  } else {
    out.write("<prompt>");
    out.write("<say-as interpret-as=\"vxml:digits\">");
 out.write("<value expr=\""+"\'"+senderLocation + "\'\"/>");  
    out.write("</say-as>");
    out.write("</prompt>");
                                  }
   if (language.equals("HUN")) { 
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "162.wav\"/>");
 } 
 } 
                            }
                        } else if(extension != null && !extension.equals("")){ 
                                // Extension prompt by language: a single sender gets 161 in ITA,
                                // 261 in RUS and 031 in the others except HUN; a group gets 114
                                // (259 in RUS) plus 161 except in HUN, which plays its prompts
                                // after the number instead.
                                if(!isLocationGroup){ 
                                   if (language.equals("ITA")) {

    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "161.wav\"/>");

                                   } else if (language.equals("RUS")) {

    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "261.wav\"/>");

                                   } else if (!language.equals("HUN")) {

    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAddrSearch/AvAddrSearch" + language + "031.wav\"/>");

                                   }
                               } else {
            if (language.equals("RUS")) {
    out.write("<audio expr=\"\'prompt=voicemail/prompts/\'+lang+\'/AvAesopCustom/AvAesopCustom\'+lang+\'259.wav\'\"/>"); 
                                   } else {  
    out.write("<audio expr=\"\'prompt=voicemail/prompts/\'+lang+\'/AvAesopCustom/AvAesopCustom\'+lang+\'114.wav\'\"/>"); 
                                   } 
                                   if (!language.equals("HUN")) {

    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "161.wav\"/>");

                                   }
                               }
    out.write("<prompt>");

                           if(Utils.isDigits(extension)) {
                              
    out.write("<say-as interpret-as=\"vxml:phone\">");

                           } else {
                              Debug.log(this, 2, "extension contains non-digits. interpret-as vxml:digits - "+ extension);
    
    out.write("<say-as interpret-as=\"vxml:digits\">");

     }
    out.write("<value expr=\""+"\'" +extension + "\'\"/>");
    out.write("</say-as>");
    out.write("</prompt>");

                               // HUN plays its extension prompts after the number: 031 and 251 for
                               // a single sender, 161 for a group.
                               if(language.equals("HUN")){
                                   if(!isLocationGroup) {
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAddrSearch/AvAddrSearch" + language + "031.wav\"/>");
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "251.wav\"/>");

                                   } else {
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "161.wav\"/>");

                                   }
                               }
                            if(senderLocation != null){
                                              if("umg".equals(senderLocation)) { 
                                              
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "249.wav\"/>");
 } else {  
                                             if (!language.equals("HUN")) { 
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "162.wav\"/>");
                                             }
   if(myLocationGsaOid != null) { 
                                      
    out.write("<audio src=\"" + myLocationGsaOid + "\"/>");
                                  } else if (myLocationInitials != null){
    out.write("<prompt>");
    out.write("<say-as interpret-as=\"vxml:digits\">");
 out.write("<value expr=\""+"\'"+myLocationInitials + "\'\"/>");  
    out.write("</say-as>");
    out.write("</prompt>");

                                  } else {
    out.write("<prompt>");
    out.write("<say-as interpret-as=\"vxml:digits\">");
 out.write("<value expr=\""+"\'"+senderLocation + "\'\"/>");
    out.write("</say-as>");
    out.write("</prompt>");

                                  }

   if (language.equals("HUN")) { 
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "162.wav\"/>");
 } 
 } 
 }       
                            //If there is no extension no of the sender, and there is (only) location no of the sender,
                            // play that
                       } else if(senderLocation != null && !senderLocation.equals("")){ 

                              // Location-only sender: ITA uses 162 and the other non-HUN languages
                              // 036 before the location; HUN plays 036 and 251 after it.
                              if (language.equals("ITA")) {
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "162.wav\"/>");
                              } else if (!language.equals("HUN")) {

    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAddrSearch/AvAddrSearch" + language + "036.wav\"/>");

                              } if(myLocationGsaOid != null) { 
                                    
    out.write("<audio src=\"" + myLocationGsaOid + "\"/>");
                              } else if (myLocationInitials != null){
    out.write("<prompt>");
    out.write("<say-as interpret-as=\"vxml:digits\">");
 out.write("<value expr=\""+"\'"+myLocationInitials + "\'\"/>");  
    out.write("</say-as>");
    out.write("</prompt>");

                              } else {
    out.write("<prompt>");
    out.write("<say-as interpret-as=\"vxml:digits\">");
 out.write("<value expr=\""+"\'"+senderLocation + "\'\"/>");
    out.write("</say-as>");
    out.write("</prompt>");

                                  }
                              if (language.equals("HUN")) {
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAddrSearch/AvAddrSearch" + language + "036.wav\"/>");
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "251.wav\"/>");

                              }
                       }else if(userId != null){
                               // User-id sender: ITA adds 014, a group gets 114 (259 in RUS),
                               // anyone else 115, then the id is read digit by digit.
                               if (language.equals("ITA")) {

    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAddrSearch/AvAddrSearch" + language + "014.wav\"/>");

                               } 
                               if(isLocationGroup){ 
                                   if (language.equals("RUS")) {
    out.write("<audio expr=\"\'prompt=voicemail/prompts/\'+lang+\'/AvAesopCustom/AvAesopCustom\'+lang+\'259.wav\'\"/>");
                                   } else { 
    out.write("<audio expr=\"\'prompt=voicemail/prompts/\'+lang+\'/AvAesopCustom/AvAesopCustom\'+lang+\'114.wav\'\"/>"); 
                                  }
 } else { 
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "115.wav\"/>");

                               }
    out.write("<prompt>");
    out.write("<say-as interpret-as=\"vxml:digits\">");
 out.write("<value expr=\""+"\'" +userId + "\'\"/>");
    out.write("</say-as>");
    out.write("</prompt>");

                       }else if(phoneNumber != null){ 
                               if (language.equals("ITA")) {

    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAddrSearch/AvAddrSearch" + language + "014.wav\"/>");

                               } if(senderLocation == null){ 

    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "087.wav\"/>");

                              } 
    out.write("<prompt>");
    out.write("<say-as interpret-as=\"vxml:digits\">");
 out.write("<value expr=\""+"\'" + phoneNumber + "\'\"/>");
    out.write("</say-as>");
    out.write("</prompt>");

                       }else{
                               // No identity at all: ITA adds 014 first; RUS then plays 255 and
                               // every other language 118.
                               if (language.equals("ITA")) {

    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAddrSearch/AvAddrSearch" + language + "014.wav\"/>");

                               } if(language.equals("RUS")) {
                                  
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "255.wav\"/>");

                               }else{
                                  
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvSubMsgPlay/AvSubMsgPlay" + language + "118.wav\"/>");

                               }

                       } 
                   // JPN speaks 089 and then the date and time here, after the sender, instead of
                   // before it.
                   if (language.equals("JPN")) {  
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "089.wav\"/>"); 
        
                        if(day.equals("Today")){ 
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvCommon/DateTime/AvCommon" + language + "002.wav\"/>"); 
  if(propsUsesDofwFormat){ 
         
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvSubMsgNotification/AvSubMsgNotification" + language + "0" + dayOfWeekCode + ".wav\"/>");
 } 
                        } else if(day.equals("Yesterday")){

    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvCommon/DateTime/AvCommon" + language + "001.wav\"/>");
 if(propsUsesDofwFormat){ 
         
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvSubMsgNotification/AvSubMsgNotification" + language + "0" + dayOfWeekCode + ".wav\"/>");
 } 
                        } else {  //message was sent before yesterday.
                                 if (language.equals("PTB")||language.equals("PTG")) {

    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "164.wav\"/>"); 
                                 } if(propsUsesDofwFormat){ 
         
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvSubMsgNotification/AvSubMsgNotification" + language + "0" + dayOfWeekCode + ".wav\"/>");
 } 
    out.write("<prompt>");
    out.write("<say-as interpret-as=\"vxml:date\">");
 out.write("<value expr=\""+ msgRhinoDate + "\"/>");
    out.write("</say-as>");
    out.write("</prompt>");

                          } 
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "160.wav\"/>");
    out.write("<prompt>");
    out.write("<say-as interpret-as=\"vxml:time\">");
    out.write("<value expr=\""+msgRhinoDate+"\"/>");
    out.write("</say-as>");
    out.write("</prompt>");
 } 
                   }
                    // The reason prompt is skipped only for an unknown caller that is not a
                    // broadcast; goAhead is a plain flag set to 0 in that one case.
                    int goAhead = 1;
                    if(msgIsUnknownCaller && !msgIsBroadcast){
                        goAhead = 0;
                    }
                    if(goAhead != 0){ 
                        // Each reason code with its own case plays its own prompt, 108 to 110 play
                        // nothing, and any other code plays the default receipt prompt 002.
                        int reason = message.getNdrReason(); 
                        Debug.log(this, 2, "NDR Reason code: "+reason);
                        switch(reason){ 
                                case 100: 
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "085.wav\"/>");
 break; 
                                case 101: 
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvSubReceiptID/AvReceiptIdentification" + language + "003.wav\"/>");
 break; 
                                case 102: 
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "086.wav\"/>");
 break; 
                                case 104:

    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvSubReceiptID/AvReceiptIdentification" + language + "004.wav\"/>");
 break; 
                                case 106: 
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvSubUtils/AvSubUtils" + language + "031.wav\"/>");
 break; 
                                case 107: 
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "147.wav\"/>");
 break; 
                                case 108: case 109: case 110: 
                                    break; 
                                case 112: 
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "221.wav\"/>");
 break; 
                                case 113: 
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "276.wav\"/>");
 break; 
                                default: 
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvSubReceiptID/AvReceiptIdentification" + language + "002.wav\"/>");
 break; 

                         } 
                    } if(userMsgType == 3) {
    // While browsing expired messages (type 3) the caller returns to that list's summary options;
    // from any other list a non-delivery notice goes to nonDeliveryNotification.vxml. The browser
    // follows this goto, so the menu goto written after this branch is not reached.
    out.write("<goto next=\"playExpiredMsgs.vxml#msg_summary_option\"/>");
 } else { 
    out.write("<goto next=\"nonDeliveryNotification.vxml\"/>");
 } 
             } else { 
                        // Delayed-delivery notifications speak two moments: first the time held in
                        // msgTime, which is the receive time chosen earlier, then the original
                        // message time. KOR speaks both before the sender; other languages speak
                        // the receive time, then the sender, then the original time.
                        if(msgIsDdr){ 
                            if(msgIsUrgent){ 
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvSubMsgPlay/AvSubMsgPlay" + language + "026.wav\"/>");
                            } else { 
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvSubMsgPlay/AvSubMsgPlay" + language + "025.wav\"/>");
 } 
                            if(language.equals("KOR")){ 
                        if(day.equals("Today")){ 
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvCommon/DateTime/AvCommon" + language + "002.wav\"/>");
 if(propsUsesDofwFormat){ 
         
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvSubMsgNotification/AvSubMsgNotification" + language + "0" + dayOfWeekCode + ".wav\"/>");
 }
                        } else if(day.equals("Yesterday")){  
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvCommon/DateTime/AvCommon" + language + "001.wav\"/>");
 if(propsUsesDofwFormat){ 
         
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvSubMsgNotification/AvSubMsgNotification" + language + "0" + dayOfWeekCode + ".wav\"/>");
 }
                        } else { 
                            if(propsUsesDofwFormat){ 
         
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvSubMsgNotification/AvSubMsgNotification" + language + "0" + dayOfWeekCode + ".wav\"/>");
 }
    out.write("<prompt>");
    out.write("<say-as interpret-as=\"vxml:date\">");
 out.write("<value expr=\""+ msgRhinoDate + "\"/>");
    out.write("</say-as>");
    out.write("</prompt>");
     }
    out.write("<prompt>");
    out.write("<say-as interpret-as=\"vxml:time\">");
 out.write("<value expr=\""+msgRhinoDate+"\"/>");
    out.write("</say-as>");
    out.write("</prompt>");
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "160.wav\"/>");
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "166.wav\"/>");
                            // The original message time replaces the receive time.
                            msgTime = message.getMessageTime();
                            // Switches day and dayOfWeekCode to the original message time;
                            // msgRhinoDate keeps the receive time, and the original is held
                            // separately in ddrMsgRhinoDate for the date and time prompts that
                            // follow.
                            day = msgTime.getDay();
                            dayOfWeekCode = msgTime.getDayOfWeek() + 49;
                            // We construct the msg time string which is passed to the vxml <date></date>
                            String ddrMsgRhinoDate = "\'"+msgTime.getRhinoFormat()+"\'";
                            Debug.log(this, 3, "The date of the DDR msg is: "+ ddrMsgRhinoDate);
                            if(day.equals("Today")){ 

    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvCommon/DateTime/AvCommon" + language + "002.wav\"/>");
 if(propsUsesDofwFormat){ 

    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvSubMsgNotification/AvSubMsgNotification" + language + "0" + dayOfWeekCode + ".wav\"/>");
 }           
                            } else if(day.equals("Yesterday")){

    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvCommon/DateTime/AvCommon" + language + "001.wav\"/>");
 if(propsUsesDofwFormat){ 

    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvSubMsgNotification/AvSubMsgNotification" + language + "0" + dayOfWeekCode + ".wav\"/>");
 } 
                            } else {
                                if(propsUsesDofwFormat){ 

    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvSubMsgNotification/AvSubMsgNotification" + language + "0" + dayOfWeekCode + ".wav\"/>");
 } 
    out.write("<prompt>");
    out.write("<say-as interpret-as=\"vxml:date\">");
 out.write("<value expr=\""+ ddrMsgRhinoDate + "\"/>");
        
    out.write("</say-as>");
    out.write("</prompt>");
             
                            }
    out.write("<prompt>");
    out.write("<say-as interpret-as=\"vxml:time\">");
 out.write("<value expr=\""+ddrMsgRhinoDate+"\"/>");
    out.write("</say-as>");
    out.write("</prompt>");
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "160.wav\"/>");
  // For a broadcast, prompt 036 and the location stand in for a person; otherwise the usual
  // identity chain runs.
  if(msgIsBroadcast){ 
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAddrSearch/AvAddrSearch" + language + "036.wav\"/>");
 if(myLocationGsaOid != null) { 
                                      
    out.write("<audio src=\"" + myLocationGsaOid + "\"/>");
                                  } else if (myLocationInitials != null) {
    out.write("<prompt>");
    out.write("<say-as interpret-as=\"vxml:digits\">");
 out.write("<value expr=\""+"\'"+myLocationInitials + "\'\"/>");  
    out.write("</say-as>");
    out.write("</prompt>");

                                  } else {
    out.write("<prompt>");
    out.write("<say-as interpret-as=\"vxml:digits\">");
 out.write("<value expr=\""+"\'"+senderLocation + "\'\"/>");
    out.write("</say-as>");
    out.write("</prompt>");

                                  }
 } else if(spokenName != null){  
   if(senderLocation != null) { 
     if("umg".equals(senderLocation)) { 
                                              
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "249.wav\"/>");
 } else {  
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "162.wav\"/>");
   if(myLocationGsaOid != null) { 
                                      
    out.write("<audio src=\"" + myLocationGsaOid + "\"/>");
                                  } else if (myLocationInitials != null){
    out.write("<prompt>");
    out.write("<say-as interpret-as=\"vxml:digits\">");
 out.write("<value expr=\""+"\'"+myLocationInitials + "\'\"/>");  
    out.write("</say-as>");
    out.write("</prompt>");

                                  } else {
    out.write("<prompt>");
    out.write("<say-as interpret-as=\"vxml:digits\">");
 out.write("<value expr=\""+"\'"+senderLocation + "\'\"/>");
    out.write("</say-as>");
    out.write("</prompt>");

                                  }
 } 
   }
    out.write("<audio src=\"" + spokenName + "\"/>");
                }        else if(extension != null    && !extension.equals("")){  
                            if(senderLocation != null) { 
                                              if("umg".equals(senderLocation)) { 
                                              
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "249.wav\"/>");
 } else {  
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "162.wav\"/>");
   if(myLocationGsaOid != null) { 
                                      
    out.write("<audio src=\"" + myLocationGsaOid + "\"/>");
                                  } else if (myLocationInitials != null){
    out.write("<prompt>");
    out.write("<say-as interpret-as=\"vxml:digits\">");
 out.write("<value expr=\""+"\'"+myLocationInitials + "\'\"/>");  
    out.write("</say-as>");
    out.write("</prompt>");

                                  } else {
    out.write("<prompt>");
    out.write("<say-as interpret-as=\"vxml:digits\">");
 out.write("<value expr=\""+"\'"+senderLocation + "\'\"/>");
    out.write("</say-as>");
    out.write("</prompt>");

                                  }
 } 
                            }
   
    out.write("<prompt>");
 if(Utils.isDigits(extension)){ 
    out.write("<say-as interpret-as=\"vxml:phone\">");
 } else {
     Debug.log(this, 2, "extension contains non-digits. interpret-as vxml:digits - " + extension);
    out.write("<say-as interpret-as=\"vxml:digits\">");
 }
    out.write("<value expr=\""+"\'" +extension + "\'\"/>");
    out.write("</say-as>");

    out.write("</prompt>");

                   }  else if(senderLocation != null && !senderLocation.equals("")) { 
                           if("umg".equals(senderLocation)) { 

    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "249.wav\"/>");
                           } else {
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAddrSearch/AvAddrSearch" + language + "036.wav\"/>");
                                  if(myLocationGsaOid != null) { 
                                      
    out.write("<audio src=\"" + myLocationGsaOid + "\"/>");
                                  } else if (myLocationInitials != null){
    out.write("<prompt>");
    out.write("<say-as interpret-as=\"vxml:digits\">");
 out.write("<value expr=\""+"\'" +myLocationInitials + "\'\"/>");
    out.write("</say-as>");
    out.write("</prompt>");

                                  } else {
    out.write("<prompt>");
    out.write("<say-as interpret-as=\"vxml:digits\">");
 out.write("<value expr=\""+"\'"+senderLocation + "\'\"/>");
    out.write("</say-as>");
    out.write("</prompt>");

                                  }
                           }

                    } else if(userId != null) { 
    out.write("<prompt>");
    out.write("<say-as interpret-as=\"vxml:digits\">");
 out.write("<value expr=\""+"\'"+userId + "\'\"/>");
    out.write("</say-as>");
    out.write("</prompt>");

                    } else if(phoneNumber != null){ 
  if(senderLocation == null){ 
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "087.wav\"/>");
 } 
    out.write("<prompt>");
    out.write("<say-as interpret-as=\"vxml:digits\">");
 out.write("<value expr=\""+"\'"+phoneNumber + "\'\"/>");
    out.write("</say-as>");
    out.write("</prompt>");
  } else {  
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvSubMsgPlay/AvSubMsgPlay" + language + "118.wav\"/>");
 }  
    // After the sender, KOR plays 089 and rewrites msg_broadcast to match msgIsBroadcast, with
    // prompt 146 for a broadcast and 184 otherwise.
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "089.wav\"/>");
  if (msgIsBroadcast) { 
    out.write("<assign name=\"application.msg_broadcast\" expr=\"\'true\'\"/>");
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "146.wav\"/>");
 } else {  
    out.write("<assign name=\"application.msg_broadcast\" expr=\"\'false\'\"/>");
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvSubMsgPlay/AvSubMsgPlay" + language + "184.wav\"/>");
 } 
                            } else {
                     // JPN and SVE open with prompt 166, the others with 100; TUR with Today or
                     // Yesterday moves prompt 100 after the day.
                     if (!language.equals("JPN") && !language.equals("SVE")) {
                         if (! (language.equals("TUR") && (day.equals("Today") || day.equals("Yesterday")) )) {
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "100.wav\"/>");
                         }
                     } else {
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "166.wav\"/>");
                     }
                     if(day.equals("Today")){

    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvCommon/DateTime/AvCommon" + language + "002.wav\"/>");
 if(propsUsesDofwFormat){ 

    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvSubMsgNotification/AvSubMsgNotification" + language + "0" + dayOfWeekCode + ".wav\"/>");
 } 
                     } else if(day.equals("Yesterday")){

    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvCommon/DateTime/AvCommon" + language + "001.wav\"/>");
 if(propsUsesDofwFormat){ 

    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvSubMsgNotification/AvSubMsgNotification" + language + "0" + dayOfWeekCode + ".wav\"/>");
 } 
                     } else {
                       if (language.equals("PTB")||language.equals("PTG")) {

    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "164.wav\"/>"); 
                            } if(propsUsesDofwFormat){ 

    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvSubMsgNotification/AvSubMsgNotification" + language + "0" + dayOfWeekCode + ".wav\"/>");
 } 
    out.write("<prompt>");
    out.write("<say-as interpret-as=\"vxml:date\">");
 out.write("<value expr=\""+ msgRhinoDate + "\"/>");
    out.write("</say-as>");
    out.write("</prompt>");

                     } 
                     if (language.equals("TUR") && (day.equals("Today") || day.equals("Yesterday")) ) {
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "100.wav\"/>");
 }
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "160.wav\"/>");
    out.write("<prompt>");
    out.write("<say-as interpret-as=\"vxml:time\">");
 out.write("<value expr=\""+msgRhinoDate+"\"/>");
    out.write("</say-as>");
    out.write("</prompt>");
                     // JPN plays 207 only when at least one sender field is known; its fixed JPN
                     // folder matches the language, since the test requires JPN.
                     if (language.equals("JPN") &&
                           (!(spokenName == null && extension == null && senderLocation == null && userId == null && phoneNumber == null)) ) {
    out.write("<audio src=\"prompt=voicemail/prompts/JPN/AvAesopCustom/AvAesopCustom" + language + "207.wav\"/>");
                     }
  if (msgIsBroadcast) { 
    out.write("<assign name=\"application.msg_broadcast\" expr=\"\'true\'\"/>");
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "146.wav\"/>");
 } else {  
    out.write("<assign name=\"application.msg_broadcast\" expr=\"\'false\'\"/>");
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvSubMsgPlay/AvSubMsgPlay" + language + "184.wav\"/>");
 } 
                     // JPN, TUR and HUN skip this prompt. DAN plays 251; all others play 013,
                     // except RUS when there is neither a broadcast flag nor any sender field.
                     // Example: RUS with only a phone number still plays 013.
                     if (! (language.equals("JPN") || language.equals("TUR") || language.equals("HUN")) ) { 
                       if(language.equals("DAN")){ 
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "251.wav\"/>");

	            } else if(!language.equals("RUS") ||
           msgIsBroadcast ||
           spokenName != null ||
           (!(extension == null || extension.equals(""))) ||
           (!(senderLocation == null || senderLocation.equals(""))) ||
           userId != null ||
           phoneNumber != null ){
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAddrSearch/AvAddrSearch" + language + "013.wav\"/>");
 }
                     }
                  
                     // JPN plays 103 before the sender here; other languages play it at the end of
                     // the branch, after the original time.
                     if (language.equals("JPN"))  { 
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "103.wav\"/>");
                     }
    // HUN drops the 036 prefix before a broadcast location and plays 036 and 251 after it instead.
    if(msgIsBroadcast){ 
     if(language.equals("HUN")){

                           } else {
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAddrSearch/AvAddrSearch" + language + "036.wav\"/>");

                           }
 if(myLocationGsaOid != null) { 
                                      
    out.write("<audio src=\"" + myLocationGsaOid + "\"/>");
                                  } else if (myLocationInitials != null) {
    out.write("<prompt>");
    out.write("<say-as interpret-as=\"vxml:digits\">");
 out.write("<value expr=\""+"\'"+myLocationInitials + "\'\"/>");   
    out.write("</say-as>");
    out.write("</prompt>");

                                  } else {
    out.write("<prompt>");
    out.write("<say-as interpret-as=\"vxml:digits\">");
 out.write("<value expr=\""+"\'" +senderLocation + "\'\"/>");    
    out.write("</say-as>");
    out.write("</prompt>");

                                  }
                                  if (language.equals("HUN")) { 
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAddrSearch/AvAddrSearch" + language + "036.wav\"/>");
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "251.wav\"/>");
 }
 } else if(spokenName != null){  
    out.write("<audio src=\"" + spokenName + "\"/>");
                    if(language.equals("HUN")){

    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "251.wav\"/>");
                                                                       } 
   if(senderLocation != null) { 
     if("umg".equals(senderLocation)) { 
                                              
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "249.wav\"/>");
 } else {  
                                                  if (!language.equals("HUN")) { 
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "162.wav\"/>");
                                                  }
   if(myLocationGsaOid != null) { 
                                      
    out.write("<audio src=\"" + myLocationGsaOid + "\"/>");
                                  } else if (myLocationInitials != null){
    out.write("<prompt>");
    out.write("<say-as interpret-as=\"vxml:digits\">");
 out.write("<value expr=\""+"\'"+myLocationInitials + "\'\"/>");  
    out.write("</say-as>");
    out.write("</prompt>");

                                  } else {
    out.write("<prompt>");
    out.write("<say-as interpret-as=\"vxml:digits\">");
 out.write("<value expr=\""+"\'"+senderLocation + "\'\"/>");
    out.write("</say-as>");
    out.write("</prompt>");

                                  }

   if (language.equals("HUN")) { 
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "162.wav\"/>");
 } 
 } 
   }
                }        else if(extension != null    && !extension.equals("")){ 
   
    out.write("<prompt>");
 if(Utils.isDigits(extension)){ 
    out.write("<say-as interpret-as=\"vxml:phone\">");
 } else {
     Debug.log(this, 2, "extension contains non-digits. interpret-as vxml:digits - " + extension);
    out.write("<say-as interpret-as=\"vxml:digits\">");
 }
    out.write("<value expr=\""+"\'" +extension + "\'\"/>");
    out.write("</say-as>");
    out.write("</prompt>");

                    if(language.equals("HUN")){
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "251.wav\"/>");

                    }
                            if(senderLocation != null) { 
                                              if("umg".equals(senderLocation)) { 
                                              
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "249.wav\"/>");
 } else {  
                                             if (!language.equals("HUN")) { 
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "162.wav\"/>");
                                             }
   if(myLocationGsaOid != null) { 
                                      
    out.write("<audio src=\"" + myLocationGsaOid + "\"/>");
                                  } else if (myLocationInitials != null){
    out.write("<prompt>");
    out.write("<say-as interpret-as=\"vxml:digits\">");
 out.write("<value expr=\""+"\'"+myLocationInitials + "\'\"/>");  
    out.write("</say-as>");
    out.write("</prompt>");

                                  } else {
    out.write("<prompt>");
    out.write("<say-as interpret-as=\"vxml:digits\">");
 out.write("<value expr=\""+"\'"+senderLocation + "\'\"/>");
    out.write("</say-as>");
    out.write("</prompt>");

                                  }

   if (language.equals("HUN")) { 
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "162.wav\"/>");
 } 
 } 
                            }
                   }  else if(senderLocation != null && !senderLocation.equals("")) { 

                           if (!language.equals("HUN")) { 
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAddrSearch/AvAddrSearch" + language + "036.wav\"/>");
                           }
                                  if(myLocationGsaOid != null) { 
                                      
    out.write("<audio src=\"" + myLocationGsaOid + "\"/>");
                                  } else if (myLocationInitials != null){
    out.write("<prompt>");
    out.write("<say-as interpret-as=\"vxml:digits\">");
 out.write("<value expr=\""+"\'"+myLocationInitials + "\'\"/>"); 
    out.write("</say-as>");
    out.write("</prompt>");

                                  } else {
    out.write("<prompt>");
    out.write("<say-as interpret-as=\"vxml:digits\">");
 out.write("<value expr=\""+"\'"+senderLocation + "\'\"/>");
    out.write("</say-as>");
    out.write("</prompt>");


                                  }

   if (language.equals("HUN")) { 
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAddrSearch/AvAddrSearch" + language + "036.wav\"/>");
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "251.wav\"/>");
 } 

                    } else if(userId != null) { 
    out.write("<prompt>");
    out.write("<say-as interpret-as=\"vxml:digits\">");
 out.write("<value expr=\""+"\'"+userId + "\'\"/>");
    out.write("</say-as>");
    out.write("</prompt>");

                    } else if(phoneNumber != null){ 
  if(senderLocation == null){ 
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "087.wav\"/>");
 } 
    out.write("<prompt>");
    out.write("<say-as interpret-as=\"vxml:digits\">");
 out.write("<value expr=\""+"\'"+phoneNumber + "\'\"/>");
    out.write("</say-as>");
    out.write("</prompt>");
  } else {  
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvSubMsgPlay/AvSubMsgPlay" + language + "118.wav\"/>");
 }  
                     // TUR plays 013 after the sender instead of before it.
                     if (language.equals("TUR"))  { 
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAddrSearch/AvAddrSearch" + language + "013.wav\"/>");
 }
                     //Get date data...
                     msgTime = message.getMessageTime();
                     // Switches to the original message time for the second announcement; unlike
                     // the KOR path, this overwrites msgRhinoDate, so the date and time prompts
                     // below read the original time.
                     day = msgTime.getDay();
                     dayOfWeekCode = msgTime.getDayOfWeek() + 49;
                     // We construct the msg time string which is passed to the vxml <date></date>
                     msgRhinoDate = "\'"+msgTime.getRhinoFormat()+"\'";
                     Debug.log(this, 3, "The date of the DDR msg is: "+ msgRhinoDate);
                    
                     // JPN uses prompt 175 here; others use 089, except TUR with Today or
                     // Yesterday, which plays 089 after the day.
                     if (language.equals("JPN"))  { 
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "175.wav\"/>");
                         
                     } else if (! (language.equals("TUR") && (day.equals("Today") || day.equals("Yesterday")) )) {
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "089.wav\"/>");
                     }
                     if(day.equals("Today")){

    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvCommon/DateTime/AvCommon" + language + "002.wav\"/>");
 if(propsUsesDofwFormat){ 

    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvSubMsgNotification/AvSubMsgNotification" + language + "0" + dayOfWeekCode + ".wav\"/>");
 } 
                     } else if(day.equals("Yesterday")){

    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvCommon/DateTime/AvCommon" + language + "001.wav\"/>");
 if(propsUsesDofwFormat){ 

    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvSubMsgNotification/AvSubMsgNotification" + language + "0" + dayOfWeekCode + ".wav\"/>");
 } 
                     } else {
                       if (language.equals("PTB")||language.equals("PTG")) {

    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "164.wav\"/>"); 
                            } if(propsUsesDofwFormat){ 

    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvSubMsgNotification/AvSubMsgNotification" + language + "0" + dayOfWeekCode + ".wav\"/>");
 } 
    out.write("<prompt>");
    out.write("<say-as interpret-as=\"vxml:date\">");
 out.write("<value expr=\""+ msgRhinoDate + "\"/>");
    out.write("</say-as>");
    out.write("</prompt>");

                     } 

                     if (language.equals("TUR") && (day.equals("Today") || day.equals("Yesterday")) ) {
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "089.wav\"/>");
 }
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "160.wav\"/>");
    out.write("<prompt>");
    out.write("<say-as interpret-as=\"vxml:time\">");
 out.write("<value expr=\""+msgRhinoDate+"\"/>");
    out.write("</say-as>");
    out.write("</prompt>");
 } 

                     // Every language but JPN plays 103 here; JPN already played it before the
                     // sender.
                     if (!language.equals("JPN"))   { 
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "103.wav\"/>");
 } 
                  
                    // Expired-list browsing returns to that list's delayed-delivery options; other
                    // lists go to delayedDeliveryNotification.vxml, ahead of the menu goto written
                    // later.
                    if(userMsgType == 3){
    out.write("<goto next=\"playExpiredMsgs.vxml#ddr_msg_option\"/>");
 } else { 
    out.write("<goto next=\"delayedDeliveryNotification.vxml\"/>");
 } 
    
             } else{ 
                     
                      // Ordinary messages: JPN announces the message number first; then come the
                      // sender, the number for most other languages, the fax, private and urgent
                      // flags, the message date, and the receive date when it differs.
                      if (language.equals("JPN")) {
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "176.wav\"/>");
    out.write("<prompt>");
    out.write("<say-as interpret-as=\"vxml:number\">");
 out.write("<value expr=\""+"\'"+userMsgNumber + "\'\"/>");    
    out.write("</say-as>");
    out.write("</prompt>");

                       }
                       // Sender and dates are spoken only in full mode (propsDisabled 1) or when
                       // play_properties is "true". Example: brief mode with play_properties false
                       // skips straight to the number and the flags.
                       if (propsDisabled != 0 || playProperties) {
                           // If the message sender is unknown we play the digits of phoneNumber.
                         if(msgIsUnknownCaller){      
                           if (! language.equals("KOR")) {
                         if(phoneNumber != null && !phoneNumber.equals("") && Utils.isDigits(phoneNumber) && MailboxManager.playCallerId()){ 
    out.write("<prompt>");
    out.write("<say-as interpret-as=\"vxml:phone\">");
 out.write("<value expr=\""+"\'" + phoneNumber + "\'\"/>");
    out.write("</say-as>");
    out.write("</prompt>");
 } else { 
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "041.wav\"/>");
 }

                                   if(senderLocation != null) { 
                                     if("umg".equals(senderLocation)) { 
                                              
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "249.wav\"/>");
 } else {  
                                                  if (!language.equals("HUN")) { 
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "162.wav\"/>");
                                                  }
   if(myLocationGsaOid != null) { 
                                      
    out.write("<audio src=\"" + myLocationGsaOid + "\"/>");
                                  } else if (myLocationInitials != null){
    out.write("<prompt>");
    out.write("<say-as interpret-as=\"vxml:digits\">");
 out.write("<value expr=\""+"\'"+myLocationInitials + "\'\"/>");  
    out.write("</say-as>");
    out.write("</prompt>");

                                  } else {
    out.write("<prompt>");
    out.write("<say-as interpret-as=\"vxml:digits\">");
 out.write("<value expr=\""+"\'"+senderLocation + "\'\"/>");
    out.write("</say-as>");
    out.write("</prompt>");

                                  }
   if (language.equals("HUN")) { 
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "162.wav\"/>");
 } 
 }
                                  }
                           }  else { 
                                if(senderLocation != null) { 
                                     if("umg".equals(senderLocation)) { 
                                              
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "249.wav\"/>");
 } else {  
                                              
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "162.wav\"/>");
  if(myLocationGsaOid != null) { 
                                      
    out.write("<audio src=\"" + myLocationGsaOid + "\"/>");
                                  } else if (myLocationInitials != null){
    out.write("<prompt>");
    out.write("<say-as interpret-as=\"vxml:digits\">");
 out.write("<value expr=\""+"\'"+myLocationInitials + "\'\"/>");  
    out.write("</say-as>");
    out.write("</prompt>");

                                  } else {
    out.write("<prompt>");
    out.write("<say-as interpret-as=\"vxml:digits\">");
 out.write("<value expr=\""+"\'"+senderLocation + "\'\"/>");

    out.write("</say-as>");
    out.write("</prompt>");

                                  }
   } 
 } 
                                // KOR: the location comes first, then the caller id; when caller
                                // id is not used, prompt 041 plays only if no location is known,
                                // and the phone value is still read with vxml:digits.
                                if(phoneNumber != null && !phoneNumber.equals("") && Utils.isDigits(phoneNumber) && MailboxManager.playCallerId()){  
    out.write("<prompt>");
    out.write("<say-as interpret-as=\"vxml:phone\">");
 out.write("<value expr=\""+"\'" + phoneNumber + "\'\"/>");
    out.write("</say-as>");
    out.write("</prompt>");
 } else { 
                                  if(senderLocation == null) { 
                                    
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "041.wav\"/>");
 }
    out.write("<prompt>");
    out.write("<say-as interpret-as=\"vxml:digits\">");
 out.write("<value expr=\""+"\'"+phoneNumber + "\'\"/>");
    out.write("</say-as>");
    out.write("</prompt>");

                                }
                           
                      }    
                      }else if (spokenName != null){ 
                              // A recorded name: KOR plays the location, the extension and then
                              // the name; other languages play the name, the extension and then
                              // the location.
                              if(language.equals("KOR")){ 
                               if(isLocationGroup){  
    out.write("<audio expr=\"\'prompt=voicemail/prompts/\'+lang+\'/AvAesopCustom/AvAesopCustom\'+lang+\'114.wav\'\"/>"); 
                               }
                               if(senderLocation != null) { 
                                     if("umg".equals(senderLocation)) { 
                                              
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "249.wav\"/>");
 } else {  
                                              
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "162.wav\"/>");
  if(myLocationGsaOid != null) { 
                                      
    out.write("<audio src=\"" + myLocationGsaOid + "\"/>");
                                  } else if (myLocationInitials != null){
    out.write("<prompt>");
    out.write("<say-as interpret-as=\"vxml:digits\">");
 out.write("<value expr=\""+"\'"+myLocationInitials + "\'\"/>");  
    out.write("</say-as>");
    out.write("</prompt>");

                                  } else {
    out.write("<prompt>");
    out.write("<say-as interpret-as=\"vxml:digits\">");
 out.write("<value expr=\""+"\'"+senderLocation + "\'\"/>");

    out.write("</say-as>");
    out.write("</prompt>");

                                  }
   } 
                                }
                            if(extension != null && !(extension.equals(""))){ 
        if(!language.equals("HUN")){
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "161.wav\"/>");
                            }
    out.write("<prompt>");
    if(Utils.isDigits(extension)){
        
    out.write("<say-as interpret-as=\"vxml:phone\">");

    } else{
        Debug.log(this, 2, "extension contains non-digits. interpret-as vxml:digits - " + extension);
        
    out.write("<say-as interpret-as=\"vxml:digits\">");

    }
    out.write("<value expr=\""+"\'"+extension + "\'\"/>");
    out.write("</say-as>");
    out.write("</prompt>");

                               if(language.equals("HUN")){
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "161.wav\"/>");

                               }
                            }
   
    out.write("<audio src=\"" + spokenName + "\"/>");         
                              } else {
                               if(isLocationGroup){  
    out.write("<audio expr=\"\'prompt=voicemail/prompts/\'+lang+\'/AvAesopCustom/AvAesopCustom\'+lang+\'114.wav\'\"/>"); 
                               }
   
    out.write("<audio src=\"" + spokenName + "\"/>");
                            if(extension != null && !(extension.equals(""))){ 
        if(!language.equals("HUN")){
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "161.wav\"/>");
                            }
    out.write("<prompt>");
    if(Utils.isDigits(extension)){
        
    out.write("<say-as interpret-as=\"vxml:phone\">");

    } else{
        Debug.log(this, 2, "extension contains non-digits. interpret-as vxml:digits - " + extension);
        
    out.write("<say-as interpret-as=\"vxml:digits\">");

    }
    out.write("<value expr=\""+"\'"+extension + "\'\"/>");
    out.write("</say-as>");
    out.write("</prompt>");

                               if(language.equals("HUN")){
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "161.wav\"/>");

                               }
                            }
                            if(senderLocation != null) { 
                                     if("umg".equals(senderLocation)) { 
                                              
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "249.wav\"/>");
 } else {  
                                     if (!language.equals("HUN")) { 
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "162.wav\"/>");
                                     }
   if(myLocationGsaOid != null) { 
                                      
    out.write("<audio src=\"" + myLocationGsaOid + "\"/>");
                                  } else if (myLocationInitials != null){
    out.write("<prompt>");
    out.write("<say-as interpret-as=\"vxml:digits\">");
 out.write("<value expr=\""+"\'"+myLocationInitials + "\'\"/>");  
    out.write("</say-as>");
    out.write("</prompt>");

                                  } else {
    out.write("<prompt>");
    out.write("<say-as interpret-as=\"vxml:digits\">");
 out.write("<value expr=\""+"\'"+senderLocation + "\'\"/>");

    out.write("</say-as>");
    out.write("</prompt>");

                                  }
    if(language.equals("HUN")){

    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "162.wav\"/>");
                            }
 }
                               
                         }
                      } 
                    } else if (extension != null && !(extension.equals(""))) {
                           // Extension without a recorded name: non-KOR play the extension prompt
                           // (114 and 161 for a group, 161 for CHS, 031 for others, HUN after the
                           // number) and then the location; KOR plays the location first, then
                           // prompt 161 and the extension.
                           if(!language.equals("KOR")){      
                                  if(isLocationGroup){  
    out.write("<audio expr=\"\'prompt=voicemail/prompts/\'+lang+\'/AvAesopCustom/AvAesopCustom\'+lang+\'114.wav\'\"/>"); 
        if(!language.equals("HUN")){
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "161.wav\"/>");
                                   }
 } else if(language.equals("CHS")){

    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "161.wav\"/>");

                                   } else { 
                                    if(!language.equals("HUN")){
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAddrSearch/AvAddrSearch" + language + "031.wav\"/>");
                                    }
                                   } 
  
    out.write("<prompt>");
 if(Utils.isDigits(extension)){ 
    out.write("<say-as interpret-as=\"vxml:phone\">");
 } else {
                                    Debug.log(this, 2, "extension contains non-digits. interpret-as vxml:digits - "+ extension);
    out.write("<say-as interpret-as=\"vxml:digits\">");
 }
    out.write("<value expr=\""+"\'"+extension + "\'\"/>");
    out.write("</say-as>");
    out.write("</prompt>");

    if(language.equals("HUN")){
                       if(isLocationGroup){
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "161.wav\"/>");
                       } else {
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAddrSearch/AvAddrSearch" + language + "031.wav\"/>");
                       }
                       }
    if(senderLocation != null) { 
                                     if("umg".equals(senderLocation)) { 
                                              
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "249.wav\"/>");
 } else {  
                                     if (!language.equals("HUN")) { 
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "162.wav\"/>");
                                     }
   if(myLocationGsaOid != null) { 
                                      
    out.write("<audio src=\"" + myLocationGsaOid + "\"/>");
                                  } else if (myLocationInitials != null) {
    out.write("<prompt>");
    out.write("<say-as interpret-as=\"vxml:digits\">");
 out.write("<value expr=\""+"\'"+myLocationInitials + "\'\"/>");  
    out.write("</say-as>");
    out.write("</prompt>");

                                  } else {
    out.write("<prompt>");
    out.write("<say-as interpret-as=\"vxml:digits\">");
 out.write("<value expr=\""+"\'"+senderLocation + "\'\"/>");

    out.write("</say-as>");
    out.write("</prompt>");

                                  }
    if(language.equals("HUN")){
                            
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "162.wav\"/>");

                            }
   
 }
    }
                           
                        }  else {  
                               if(isLocationGroup){ 
    out.write("<audio expr=\"\'prompt=voicemail/prompts/\'+lang+\'/AvAesopCustom/AvAesopCustom\'+lang+\'114.wav\'\"/>"); 
                               }
                               if(senderLocation != null) { 
                                     if("umg".equals(senderLocation)) { 
                                              
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "249.wav\"/>");
 } else {  
                                              
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "162.wav\"/>");
  if(myLocationGsaOid != null) { 
                                      
    out.write("<audio src=\"" + myLocationGsaOid + "\"/>");
                                  } else if (myLocationInitials != null) {
    out.write("<prompt>");
    out.write("<say-as interpret-as=\"vxml:digits\">");
 out.write("<value expr=\""+"\'"+myLocationInitials + "\'\"/>");  
    out.write("</say-as>");
    out.write("</prompt>");

                                  } else {
    out.write("<prompt>");
    out.write("<say-as interpret-as=\"vxml:digits\">");
 out.write("<value expr=\""+"\'"+senderLocation + "\'\"/>");

    out.write("</say-as>");
    out.write("</prompt>");

                                  }
   } 
                                }
 

    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "161.wav\"/>");

    out.write("<prompt>");
 if(Utils.isDigits(extension)){ 
    out.write("<say-as interpret-as=\"vxml:phone\">");
 } else {  
                                    Debug.log(this, 2, "extension contains non-digits. interpret-as vxml:digits - "+ extension);
    out.write("<say-as interpret-as=\"vxml:digits\">");
 }
    out.write("<value expr=\""+"\'"+extension + "\'\"/>");
    out.write("</say-as>");
    out.write("</prompt>");
                       }
                    } else if(userId != null) {
                                // User-id sender: a group gets 114 first; otherwise non-HUN
                                // languages play 115 before the id, and HUN plays 115 after it.
                                if (isLocationGroup) {
    out.write("<audio expr=\"\'prompt=voicemail/prompts/\'+lang+\'/AvAesopCustom/AvAesopCustom\'+lang+\'114.wav\'\"/>");
                                } else {
                              if(language.equals("HUN")){
                             } else { 
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "115.wav\"/>");
                            }
                                }
 
    out.write("<prompt>");
    out.write("<say-as interpret-as=\"vxml:digits\">");
 out.write("<value expr=\""+"\'"+userId + "\'\"/>");
    out.write("</say-as>"); 
    out.write("</prompt>");
 if(language.equals("HUN")){
   
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "115.wav\"/>");

                           } 
                   }
                       // Prompt 175 follows the sender when the caller is unknown or a name,
                       // extension or phone number is known, except in CHS, KOR, JPN, TUR and HUN;
                       // KOR plays it after the time instead.
                       if  ((msgIsUnknownCaller || spokenName != null || extension != null || phoneNumber != null ) &&
                                 (!language.equals("CHS") && !language.equals("KOR") && !language.equals("JPN") && !language.equals("TUR") && !language.equals("HUN"))){
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "175.wav\"/>");
                       }
                      }
                      // the number of the message. 
                      if(! (language.equals("KOR") || (language.equals("JPN")) || (language.equals("TUR")) )) { 
    // Message number for every language but KOR, JPN and TUR: HUN says the number before prompt
    // 176, the others after it.
    out.write("<prompt>");
 if(language.equals("HUN")){
    out.write("<say-as interpret-as=\"vxml:number\">");
 out.write("<value expr=\""+"\'"+userMsgNumber + "\'\"/>");    
    out.write("</say-as>");
 } 
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "176.wav\"/>");
 if(! (language.equals("HUN"))){ 
    out.write("<say-as interpret-as=\"vxml:number\">");
 out.write("<value expr=\""+"\'"+userMsgNumber + "\'\"/>");    
    out.write("</say-as>");
}
    out.write("</prompt>");
        }
        // has_fax_attachment is written for every ordinary message. Fax messages play their own
        // urgent or normal prompt (041 or 040), and the urgent prompt 088 below is then skipped.
        if (hasFaxAttachment) {
    out.write("<assign name=\"application.has_fax_attachment\" expr=\"\'true\'\"/>");
       if (msgIsUrgent) { 
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvSubMsgPlay/AvSubMsgPlay" + language + "041.wav\"/>");
                } else { 
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvSubMsgPlay/AvSubMsgPlay" + language + "040.wav\"/>");
                } 
            } else {
    out.write("<assign name=\"application.has_fax_attachment\" expr=\"\'false\'\"/>");
       }
       // whether it is a private message.
        Debug.log(this, 3, "The message is Private: "+ msgIsPrivate);
       // Private messages play prompt 159 and set msg_private to 'true'; all others set it to
       // 'false'.
       if (msgIsPrivate) {
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvSubMsgPlay/AvSubMsgPlay" + language + "159.wav\"/>");
    out.write("<assign name=\"application.msg_private\" expr=\"\'true\'\"/>");
 } else { 
    out.write("<assign name=\"application.msg_private\" expr=\"\'false\'\"/>");
        } Debug.log(this, 3, "The message is Urgent: "+ msgIsUrgent);
       if (msgIsUrgent) {
        if(! hasFaxAttachment){  
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "088.wav\"/>");
       }
   }
      // KOR and TUR announce the message number here, after the flags.
      if(language.equals("KOR") || (language.equals("TUR"))){
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "176.wav\"/>");
    out.write("<prompt>");
    out.write("<say-as interpret-as=\"vxml:number\">");
 out.write("<value expr=\""+"\'"+userMsgNumber + "\'\"/>");    
    out.write("</say-as>");
    out.write("</prompt>");
  } 
      // The date and time spoken here are the message time chosen earlier; the receive time
      // follows only when isTimeDiff(30) is true.
      if (propsDisabled != 0 || playProperties) {
          if (msgIsUnknownCaller || spokenName != null || extension != null || phoneNumber != null) {
              // With some sender information, prompt 002 precedes the date for CHS, JPN and HUN,
              // and for TUR only with an older date; TUR with Today or Yesterday plays it after
              // the day instead.
              if (language.equals("CHS") || language.equals("JPN") || language.equals("HUN") || (language.equals("TUR") && !(day.equals("Today") || day.equals("Yesterday"))) ) {
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvSubMsgPlay/AvSubMsgPlay" + language + "002.wav\"/>"); 
   }
          }
        if(day.equals("Today")){

    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvCommon/DateTime/AvCommon" + language + "002.wav\"/>");
 if(propsUsesDofwFormat){ 

    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvSubMsgNotification/AvSubMsgNotification" + language + "0" + dayOfWeekCode + ".wav\"/>");
 } 
        } else if(day.equals("Yesterday")){

    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvCommon/DateTime/AvCommon" + language + "001.wav\"/>");
 if(propsUsesDofwFormat){ 

    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvSubMsgNotification/AvSubMsgNotification" + language + "0" + dayOfWeekCode + ".wav\"/>");
 }

        } else {
          if (language.equals("PTB")||language.equals("PTG")) {

    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "164.wav\"/>"); 
           } if(propsUsesDofwFormat){ 

    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvSubMsgNotification/AvSubMsgNotification" + language + "0" + dayOfWeekCode + ".wav\"/>");
 } 
    out.write("<prompt>");
    out.write("<say-as interpret-as=\"vxml:date\">");
 out.write("<value expr=\""+ msgRhinoDate + "\"/>");
    out.write("</say-as>");
    out.write("</prompt>");

        }

					
          if ( (msgIsUnknownCaller || spokenName != null || extension != null || phoneNumber != null) && language.equals("TUR") && (day.equals("Today") || day.equals("Yesterday")) ) {
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvSubMsgPlay/AvSubMsgPlay" + language + "002.wav\"/>"); 
           }
      // KOR speaks the time before prompt 160 and the others after it; KOR then plays 175 when
      // sender information exists.
      if(language.equals("KOR") ) {
    out.write("<prompt>");
    out.write("<say-as interpret-as=\"vxml:time\">");
 out.write("<value expr=\""+msgRhinoDate+"\"/>");
    out.write("</say-as>");
    out.write("</prompt>");

       }
   
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "160.wav\"/>");
  if (! language.equals("KOR") ) { 
    out.write("<prompt>");
    out.write("<say-as interpret-as=\"vxml:time\">");
 out.write("<value expr=\""+msgRhinoDate+"\"/>");
    out.write("</say-as>");
    out.write("</prompt>");
  } 
       
       if ( (msgIsUnknownCaller || spokenName != null || extension != null || phoneNumber != null) && language.equals("KOR")) {
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "175.wav\"/>");

       }
					
                //Get date data...
                msgTime = message.getReceiveTime();
                // From here msgTime, day, dayOfWeekCode and msgRhinoDate describe the receive
                // time, so the prompts below announce when the message was received.
                day = msgTime.getDay();
                dayOfWeekCode = msgTime.getDayOfWeek() + 49;

                // We construct the msg time string which is passed to the vxml <date></date>
                msgRhinoDate = "\'"+msgTime.getRhinoFormat()+"\'";
                Debug.log(this, 3, "The receive date of the msg is: "+ msgRhinoDate);        
                // Play the receive date of the message if there is a diff of 30 mins.
                if (message.isTimeDiff(30)) {
          // TUR with Today or Yesterday plays prompt 100 after the day rather than before it.
          if (! (language.equals("TUR") && (day.equals("Today") || day.equals("Yesterday")) )) {
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "100.wav\"/>");
                     }
                     if(day.equals("Today")){

    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvCommon/DateTime/AvCommon" + language + "002.wav\"/>");
 if(propsUsesDofwFormat){ 

    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvSubMsgNotification/AvSubMsgNotification" + language + "0" + dayOfWeekCode + ".wav\"/>");
 } 
		    } else if(day.equals("Yesterday")) {
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvCommon/DateTime/AvCommon" + language + "001.wav\"/>");
 if(propsUsesDofwFormat){ 

    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvSubMsgNotification/AvSubMsgNotification" + language + "0" + dayOfWeekCode + ".wav\"/>");
 }

	            } else {

                      if (language.equals("PTB")||language.equals("PTG")) {
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "164.wav\"/>"); 
                           } if(propsUsesDofwFormat){ 

    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvSubMsgNotification/AvSubMsgNotification" + language + "0" + dayOfWeekCode + ".wav\"/>");
 } 
    out.write("<prompt>");
    out.write("<say-as interpret-as=\"vxml:date\">");
 out.write("<value expr=\""+ msgRhinoDate + "\"/>");
    out.write("</say-as>");
    out.write("</prompt>");

                    }
		      if (language.equals("TUR") && (day.equals("Today") || day.equals("Yesterday")) ) {
			      
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "100.wav\"/>");
                       }

    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvAesopCustom/AvAesopCustom" + language + "160.wav\"/>");
    out.write("<prompt>");
    out.write("<say-as interpret-as=\"vxml:time\">");
 out.write("<value expr=\""+msgRhinoDate+"\"/>");
    out.write("</say-as>");
    out.write("</prompt>");
 }
        } if (hasFaxAttachment) {
          // A fax that also carries audio plays prompt 098. The fax goto depends on the list:
          // expired messages return to their summary, play_properties goes to the fax menu's
          // msg_option, others to its summary; the menu goto below is then not reached.
          if( message.hasAudioAttachment()){  
    out.write("<audio src=\"prompt=voicemail/prompts/" + language + "/AvSubMsgPlay/AvSubMsgPlay" + language + "098.wav\"/>"); 	
	     }	
     			   if( userMsgType == 3 ) { 
    out.write("<goto next=\"playExpiredMsgs.vxml#msg_summary_option\"/>");	
	     } else if( playProperties ){  
    out.write("<goto next=\"fax_message_menu.vxml#msg_option\"/>");	
	     } else {
    out.write("<goto next=\"fax_message_menu.vxml#msg_summary_option\"/>");	
	     } 
	  }
        	}
	    }
	}
        // Goto menu.
	switch(userMsgType){
            // Menu goto for each found message, chosen by list type and play_properties
            // (msg_option or msg_summary_option); the broadcast list always returns to its
            // summary. The non-delivery, delayed-delivery and fax paths wrote a goto earlier, and
            // the browser leaves the block at the first goto it executes.
            case 1:
                if (playProperties) { 
    out.write("<goto next=\"new_message_menu.vxml#msg_option\"/>");
                } else {
    out.write("<goto next=\"new_message_menu.vxml#msg_summary_option\"/>");
                }
                break;
            case 2:
                if (playProperties) { 
    out.write("<goto next=\"saved_message_menu.vxml#msg_option\"/>");
                } else {
    out.write("<goto next=\"saved_message_menu.vxml#msg_summary_option\"/>");
                }
                break;
            case 3:
                if(playProperties){
    out.write("<goto next=\"playExpiredMsgs.vxml#msg_option\"/>");
                } else {
    out.write("<goto next=\"playExpiredMsgs.vxml#msg_summary_option\"/>");
                }
                break;
            case 4:
                     
    out.write("<goto next=\"playBroadcastMsgs.vxml#msg_summary_option\"/>");
                     
                    break; 
            case 5:
                if(playProperties){
    out.write("<goto next=\"deleted_message_menu.vxml#msg_option\"/>");

                } else {
    out.write("<goto next=\"deleted_message_menu.vxml#msg_summary_option\"/>");

                }
                break;
                     
            default:
                Debug.log(this, 2, "The message type is not correct");

	}
          //No more messages
     } else {
	  switch(userMsgType){
		// End of list: each list type jumps to its own end point, with expired going to
		// goto_main.vxml and broadcast to playExpiredMsgs.vxml; an unknown type writes nothing.
		case 1:
    out.write("<goto next=\"new_message_menu.vxml#end_of_messages\"/>");	
			break;
                case 2:  
    out.write("<goto next=\"saved_message_menu.vxml#end_of_saved_msgs\"/>");

			break;
                case 3:
    out.write("<goto next=\"goto_main.vxml\"/>");	
			break;
                case 4:
    out.write("<goto next=\"playExpiredMsgs.vxml\"/>");	
			break;
                case 5:
    out.write("<goto next=\"deleted_message_menu.vxml#end_of_deleted_msgs\"/>");	
			break;
		default:
	            Debug.log(this, 2, "The message type is not correct");

		    }
		}
    } // end of if(!isMultipart)
    } catch (Exception e) {
        // Send out error.
        e.printStackTrace();
        // Written after whatever prompts were already produced; the closing markup below still
        // follows, so the document stays complete.
        out.write("<goto next=\"error.vxml\"/>");
    }
    
    out.write("\n");
    // Closes the block and form and adds a document-wide handler, so a hangup at any point goes to
    // logout.jsp#hangup.
    out.write("\t</block>\n    </form>\n\n    <!-- \n        Catches the telephone hangup event.  It is used to logout of\n        mailbox.\n      -->\n    <catch event=\"connection.disconnect.hangup\">\n        <goto next=\"logout.jsp#hangup\"/>\n    </catch>\n</vxml>\n");
  } catch (Throwable t) {
    // SkipPageException is let through silently. For anything else the unflushed part of the
    // buffer is discarded and the page context handles the error; output already flushed under
    // auto-flush cannot be taken back.
    if (!(t instanceof SkipPageException)){
      out = _jspx_out;
      if (out != null && out.getBufferSize() != 0)
        try { out.clearBuffer(); } catch (java.io.IOException e) {}
      if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
    }
  } finally {
    // Runs on every exit, including the early return for a missing session, and hands the page
    // context back to the factory.
    _jspxFactory.releasePageContext(_jspx_page_context);
  }
}
}
