/*
 * Renders a VoiceXML subdialog that speaks one notification device's schedule for a single
 * weekday. The request supplies lang, device (1 to 4) and day (1 to 7). The device object is read
 * from the session attribute vmPager, vmHome, vmWork or vmCell, which getDevices_jsp stores
 * earlier in the same session. With no 'A' in the day's upper-cased schedule string, the page
 * plays a "never" prompt and the day name; otherwise it plays the day name and speaks each active
 * range as a start time, a linking prompt and an end time. A failure inside that block becomes a
 * goto to error.vxml, and the closing return and hangup handler are written after it.
 */
package org.apache.jsp.vxmlscripts;

import com.cisco.aesop.voicemail.MessageTime;
import com.cisco.aesop.voicemail.VMSysdbTimeZone;

import java.util.Calendar;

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
 * Jasper servlet for the page: all work happens per request in _jspService, and the only instance
 * state is the pair of fields set in _jspInit.
 */
public final class getDeviceScheduleForDay_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {


  /**
   * Shared by all requests to obtain a page context at the start of _jspService and to release it
   * in its finally block.
   */
  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  private static java.util.List _jspx_dependants;

  private javax.el.ExpressionFactory _el_expressionfactory;
  private org.apache.AnnotationProcessor _jsp_annotationprocessor;

  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Runs once before any request and reads the EL expression factory and the annotation processor
   * from the servlet context.
   */
  public void _jspInit() {
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
    _jsp_annotationprocessor = (org.apache.AnnotationProcessor) getServletConfig().getServletContext().getAttribute(org.apache.AnnotationProcessor.class.getName());
  }

  public void _jspDestroy() {
  }

  // Escapes a value for use inside a single-quoted script string within an XML attribute.
  private static String escapeForScript(String value) {
    // A null input comes back as null rather than as an empty string.
    if (value == null) {
      return null;
    }
    // Each character is mapped on its own, so a backslash added by one case is never escaped
    // again; for example O'Neil & Co becomes O\'Neil &amp; Co.
    StringBuilder sb = new StringBuilder();
    for (char c : value.toCharArray()) {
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

  // Checks that a value names a single path segment below its parent folder.
  private static boolean isPathSegment(String value) {
    // A missing value counts as valid here, so only present values can be rejected.
    if (value == null) {
      return true;
    }
    // Rejects any value containing a forward or back slash and the exact values "." and "..", so
    // "abc" passes but "../abc" and "a/b" fail; this matters because lang is spliced into prompt
    // paths.
    return value.indexOf('/') == -1 && value.indexOf('\\') == -1
        && !value.equals(".") && !value.equals("..");
  }

  /**
   * Writes the whole VoiceXML document into the page buffer. An exception outside the inner
   * schedule try, such as a non-numeric device or day, reaches the outer catch and is passed to
   * handlePageException.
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
      // Requests a page context with session support, an 8192-byte buffer and autoflush enabled.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("<?xml version=\"1.0\"?>\n");
      out.write("<!DOCTYPE vxml SYSTEM \"voicexml.dtd\">\n");
      // Passing false means no session is created here, so the page depends on one started by an
      // earlier page and answers 500 without it.
      HttpSession pageSession = request.getSession(false);
      if (pageSession == null) {
      	response.sendError(
      		HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
      		"Session not created.");
      	return;
      }
      // Each hit resets the session's idle timeout to 300 seconds.
      pageSession.setMaxInactiveInterval(300);
      
      String langParam = request.getParameter("lang");
      // The language code is checked before use because it becomes a folder and file-name part in
      // every prompt URL below.
      if (!isPathSegment(langParam)) {
      	response.sendError(
      		HttpServletResponse.SC_BAD_REQUEST,
      		"Invalid language.");
      	return;
      }
      // After this point lang is the escaped form, and every prompt path and language comparison
      // uses it.
      String lang = escapeForScript(langParam);
      
      // The document's xml:lang comes from the session value "language", not from the lang request
      // parameter.
      out.write("<vxml version=\"2.0\" xmlns=\"http://www.w3.org/2001/vxml\" xml:lang=\""
               + pageSession.getValue("language")+"\">");
      out.write("\n    ");
      out.write("\n    ");
      out.write("\n    ");
      out.write("\n    ");
      out.write("\n    ");
      // The VoiceXML variable lang is declared as a single-quoted script string, so its value must
      // be escaped; the AvSubUtils prompt later builds its path from this variable.
      out.write("\n\n    <meta name = \"author\" content = \"Jordan Sample\"/> \n    <meta name = \"copyright\" content = \"2005 Sample Corp\"/>\n    <meta name = \"description\" content = \"Set notification device attributes for subscriber\"/>\n    <var name=\"lang\" expr=\"'");
	  out.print(lang);
	  out.write("'\"/>\n\n    <form id=\"set_attribute\">\n      <block>\n        ");

	// Both values are parsed before the inner try, so a missing or non-numeric parameter is
	// handled by the outer catch, not by the error.vxml goto.
	int device = Integer.parseInt(request.getParameter("device"));
	int day = Integer.parseInt(request.getParameter("day"));
	com.cisco.aesop.voicemail.vmconfig.VMDevice vmdevice = null;
	// Device numbers map as 1 pager, 2 home, 3 work and 4 cell. Any other number leaves vmdevice
	// null, and the dereference below then falls into the catch that emits the goto to error.vxml.
	if(device == 1)  vmdevice = (com.cisco.aesop.voicemail.vmconfig.VMDevice)pageSession.getAttribute("vmPager");
	else if(device == 2)  vmdevice = (com.cisco.aesop.voicemail.vmconfig.VMDevice)pageSession.getAttribute("vmHome");
	else if(device == 3)  vmdevice = (com.cisco.aesop.voicemail.vmconfig.VMDevice)pageSession.getAttribute("vmWork");
	else if(device == 4)  vmdevice = (com.cisco.aesop.voicemail.vmconfig.VMDevice)pageSession.getAttribute("vmCell");
	try {
			// day is 1-based while getScheduleForDay is called with day-1. Upper-casing lets
			// lowercase 'a' and 'i' match the 'A' and 'I' searches below.
			String blockVal = vmdevice.getDevice().getSchedule().getScheduleForDay(day-1).toUpperCase();
                        // No 'A' anywhere in the day means the device is never active that day.
                        if (blockVal.indexOf('A') == -1) {
                          //Say Never
				      if (! lang.equals("JPN")) {
				      out.write("<audio src=\"prompt=voicemail/prompts/"+lang+"/AvSubMsgNotification/AvSubMsgNotification"+lang+"048.wav\"/>");
				      }

			      // Day 1 plays prompt 049 and each later day the next number, up to 055 for day
			      // 7; any other day value plays no day prompt.
			      switch (day) {
			      		case 1:  
					      out.write("<audio src=\"prompt=voicemail/prompts/"+lang+"/AvSubMsgNotification/AvSubMsgNotification"+lang+"049.wav\"/>");
					      break;
				case 2:  
					      out.write("<audio src=\"prompt=voicemail/prompts/"+lang+"/AvSubMsgNotification/AvSubMsgNotification"+lang+"050.wav\"/>");
					      break;
				case 3:
					      out.write("<audio src=\"prompt=voicemail/prompts/"+lang+"/AvSubMsgNotification/AvSubMsgNotification"+lang+"051.wav\"/>");
					      break;
				case 4:
					      out.write("<audio src=\"prompt=voicemail/prompts/"+lang+"/AvSubMsgNotification/AvSubMsgNotification"+lang+"052.wav\"/>");
						     break;
				case 5:
					      out.write("<audio src=\"prompt=voicemail/prompts/"+lang+"/AvSubMsgNotification/AvSubMsgNotification"+lang+"053.wav\"/>");
					      break;
				case 6:
					      out.write("<audio src=\"prompt=voicemail/prompts/"+lang+"/AvSubMsgNotification/AvSubMsgNotification"+lang+"054.wav\"/>");
					      break;
				case 7:
					      out.write("<audio src=\"prompt=voicemail/prompts/"+lang+"/AvSubMsgNotification/AvSubMsgNotification"+lang+"055.wav\"/>");
					}
					
			// For JPN the 048 prompt follows the day name instead of preceding it.
			if (lang.equals("JPN")) {			      
			      out.write("<audio src=\"prompt=voicemail/prompts/"+lang+"/AvSubMsgNotification/AvSubMsgNotification"+lang+"048.wav\"/>");
			}
		    } // end if blockVal = never
		    
		    
                    //Schedule is not "never".
                    else {
				      // Same ordering as the never case: outside JPN, prompt 046 precedes the day
				      // name; for JPN it follows.
				      if (! lang.equals("JPN")) {
                      out.write("<audio src=\"prompt=voicemail/prompts/"+lang+"/AvSubMsgNotification/AvSubMsgNotification"+lang+"046.wav\"/>");
				      }

				switch (day) {
					case 1: 
						out.write("<audio src=\"prompt=voicemail/prompts/"+lang+"/AvSubMsgNotification/AvSubMsgNotification"+lang+"049.wav\"/>");
						break;
					case 2: 
						out.write("<audio src=\"prompt=voicemail/prompts/"+lang+"/AvSubMsgNotification/AvSubMsgNotification"+lang+"050.wav\"/>");
						break;
					case 3:
						out.write("<audio src=\"prompt=voicemail/prompts/"+lang+"/AvSubMsgNotification/AvSubMsgNotification"+lang+"051.wav\"/>");
						break;
					case 4:
						out.write("<audio src=\"prompt=voicemail/prompts/"+lang+"/AvSubMsgNotification/AvSubMsgNotification"+lang+"052.wav\"/>");
						break;
					case 5:
						out.write("<audio src=\"prompt=voicemail/prompts/"+lang+"/AvSubMsgNotification/AvSubMsgNotification"+lang+"053.wav\"/>");
						break;
					case 6:
						out.write("<audio src=\"prompt=voicemail/prompts/"+lang+"/AvSubMsgNotification/AvSubMsgNotification"+lang+"054.wav\"/>");
						break;
					case 7:
						out.write("<audio src=\"prompt=voicemail/prompts/"+lang+"/AvSubMsgNotification/AvSubMsgNotification"+lang+"055.wav\"/>");
						}
						
						

		if (lang.equals("JPN")) {			      
		
                      out.write("<audio src=\"prompt=voicemail/prompts/"+lang+"/AvSubMsgNotification/AvSubMsgNotification"+lang+"046.wav\"/>");
		}
		      // Prompt 047 is played in every language, after the 046 and day-name pair and before
		      // the first spoken time.
		      out.write("<audio src=\"prompt=voicemail/prompts/"+lang+"/AvSubMsgNotification/AvSubMsgNotification"+lang+"047.wav\"/>");


						// The hour and minute pairs are reset here and recomputed for each spoken
						// range.
						int fromHour, fromMinute;
						fromHour = fromMinute = 0;
						int toHour, toMinute;
						toHour = toMinute = 0;
						
						//Use the configured voicemail time zone, not the default one
						Calendar cal = Calendar.getInstance(VMSysdbTimeZone.getTimeZone());
						MessageTime startTime;
						String startTimeString;
						MessageTime endTime;
						String endTimeString;
						
						// One schedule character per half-hour slot; each run from an 'A' up to the next 'I' is spoken as a time range.
						if (blockVal.indexOf('I') != -1) {
                                                // curFrom is not read below; curTo holds the slot of
                                                // the 'I' that ends the current run.
                                                int curFrom = -1;
                                                int curTo = -1;
                                                // The scan starts at the first active slot; the
                                                // outer check already guarantees at least one 'A'
                                                // exists.
                                                int i = blockVal.indexOf('A');
                                                while (i != -1) {
                                                  // Searching from i finds the first inactive slot
                                                  // after this run's start, which is where the run
                                                  // ends.
                                                  curTo = blockVal.indexOf('I', i);
                                                  if (curTo == -1) { //schedule runs to the end of the day
						    // A slot index becomes a clock time by halving: slot 17 gives hour 8
						    // and minute 30, and slot 16 gives 8:00.
						    fromHour = i / 2;
 						    fromMinute = (i % 2) * 30;
 						    cal.set(cal.HOUR_OF_DAY, fromHour);
 						    cal.set(cal.MINUTE, fromMinute);
 						    cal.set(cal.SECOND, 0);
 						    startTime = new MessageTime(cal.getTime());
                                                    startTimeString = "'" + startTime.getRhinoFormat() +"'";
                                                    out.write("<prompt>");
                                                    out.write("<say-as interpret-as=\"vxml:time\">");
                                                    out.write("<value expr=\""+startTimeString+"\"/>");
                                                    out.write("</say-as>");
                                                    out.write("</prompt>");
				                    out.write("<audio src=\"prompt=voicemail/prompts/"+lang+"/AvSubMsgNotification/AvSubMsgNotification"+lang+"043.wav\"/>");
						    // With no closing 'I', the range ends at hour 24; the default lenient
						    // Calendar rolls that to midnight at the start of the next day.
						    toHour = 24;
 						    toMinute = 0;
 						    cal.set(cal.HOUR_OF_DAY, toHour);
 						    cal.set(cal.MINUTE, toMinute);
 						    cal.set(cal.SECOND, 0);
 						    endTime = new MessageTime(cal.getTime());
                                                    endTimeString = "'" + endTime.getRhinoFormat() +"'";
                                                    out.write("<prompt>");
                                                    out.write("<say-as interpret-as=\"vxml:time\">");
                                                    out.write("<value expr=\""+endTimeString+"\"/>");
                                                    out.write("</say-as>");
                                                    out.write("</prompt>");
						    // No 'I' follows this run, so no later 'A' can start another range and
						    // the loop ends.
						    break;
						  } else {
						    // Example: 'A' at slot 16 and the next 'I' at slot 34 are spoken as
						    // 8:00 to 17:00.
						    fromHour = i / 2;
 						    fromMinute = (i % 2) * 30;
						    toHour = curTo / 2;
 						    toMinute = (curTo % 2) * 30;
 						    cal.set(cal.HOUR_OF_DAY, fromHour);
 						    cal.set(cal.MINUTE, fromMinute);
 						    cal.set(cal.SECOND, 0);
 						    startTime = new MessageTime(cal.getTime());
                                                    startTimeString = "'" + startTime.getRhinoFormat() +"'";
                                                    out.write("<prompt>");
                                                    out.write("<say-as interpret-as=\"vxml:time\">");
                                                    out.write("<value expr=\""+startTimeString+"\"/>");
                                                    out.write("</say-as>");
                                                    out.write("</prompt>");
				                    out.write("<audio src=\"prompt=voicemail/prompts/"+lang+"/AvSubMsgNotification/AvSubMsgNotification"+lang+"043.wav\"/>");

 						    cal.set(cal.HOUR_OF_DAY, toHour);
 						    cal.set(cal.MINUTE, toMinute);
 						    cal.set(cal.SECOND, 0);
 						    endTime = new MessageTime(cal.getTime());
                                                    endTimeString = "'" + endTime.getRhinoFormat() +"'";
                                                    out.write("<prompt>");
                                                    out.write("<say-as interpret-as=\"vxml:time\">");
                                                    out.write("<value expr=\""+endTimeString+"\"/>");
                                                    out.write("</say-as>");
                                                    out.write("</prompt>");
                                                    // Played only after a bounded range, between ranges
                                                    // and after the last one; it uses the VoiceXML lang
                                                    // variable through expr instead of the Java string.
                                                    out.write("<audio expr=\"'prompt=voicemail/prompts/'+lang+'/AvSubUtils/AvSubUtils'+lang+'055.wav'\"/>");
                                                  }
                                                  // The next search starts at the closing 'I', so it
                                                  // skips the inactive slots and finds the start of
                                                  // the next run, or returns -1 to end the loop.
                                                  i = blockVal.indexOf('A', curTo);
                                                }
                  }  else {
					// With at least one 'A' and no 'I', the whole day is treated as active and
					// spoken as 0:00 to 24:00.
					fromHour = 0;
					fromMinute = 0;
					toHour = 24;
					toMinute = 0;
					
					cal.set(cal.HOUR_OF_DAY, fromHour);
					cal.set(cal.MINUTE, fromMinute);
					cal.set(cal.SECOND, 0);
					startTime = new MessageTime(cal.getTime());
                    startTimeString = "'" + startTime.getRhinoFormat() +"'";
                    out.write("<prompt>");
                    out.write("<say-as interpret-as=\"vxml:time\">");
                    out.write("<value expr=\""+startTimeString+"\"/>");
                    out.write("</say-as>");
                    out.write("</prompt>");
                    
					out.write("<audio src=\"prompt=voicemail/prompts/"+lang+"/AvSubMsgNotification/AvSubMsgNotification"+lang+"043.wav\"/>");

					cal.set(cal.HOUR_OF_DAY, toHour);
					cal.set(cal.MINUTE, toMinute);
					cal.set(cal.SECOND, 0);
					endTime = new MessageTime(cal.getTime());
                    endTimeString = "'" + endTime.getRhinoFormat() +"'";
                    out.write("<prompt>");
                    out.write("<say-as interpret-as=\"vxml:time\">");
                    out.write("<value expr=\""+endTimeString+"\"/>");
                    out.write("</say-as>");
                    out.write("</prompt>");
				}
            }
		}
		catch (Exception e) {
				// Audio elements already written in this block stay in the output ahead of the
				// goto, and the page still closes the form normally.
				e.printStackTrace();
                out.write("<goto next=\"error.vxml\"/>");
		}
	
      // Written on every normal path, including after the error goto, so the document stays
      // well-formed.
      out.write("\n        <return/>\n      </block>\n    </form>\n    \n    <!-- \n        Catches the telephone hangup event.  It is used to logout of\n        mailbox and go to the aesop Main Menu.\n      -->");
      out.write("\n    <catch event=\"connection.disconnect.hangup\">\n        <goto next=\"logout.jsp#hangup\"/>\n    </catch>\n\n</vxml>\n");
    } catch (Throwable t) {
      // SkipPageException ends the page silently; for any other throwable the buffered partial
      // document is discarded before the container's error handling runs.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try { out.clearBuffer(); } catch (java.io.IOException e) {}
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs even after the early returns that follow sendError, so each page context obtained is
      // released.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
