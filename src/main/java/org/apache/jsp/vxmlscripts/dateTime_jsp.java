/*
 * Runs one step of a spoken date-and-time entry dialog. Each request applies one operation, chosen
 * by the fn_type parameter, to a Calendar kept in the HTTP session, then answers with a VoiceXML
 * form that returns a numeric result. The first request of a session creates the working calendar
 * in the time zone from VMSysdbTimeZone, along with an untouched copy. Later operations compare
 * against that copy, so a chosen time that is already past moves to next year. Requests must share
 * one session, and rmsettime removes the working calendar from it.
 */
package org.apache.jsp.vxmlscripts;

import com.cisco.aesop.voicemail.Debug;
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
 * The container calls _jspInit once and then _jspService for each request. No dialog state is held
 * in fields; all of it lives in the session.
 */
public final class dateTime_jsp extends org.apache.jasper.runtime.HttpJspBase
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
      // Output is buffered up to 8192 characters, so the XML written before the session check is
      // still unsent when sendError below replaces the response.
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
      out.write("<vxml version = \"2.0\" xmlns=\"http://www.w3.org/2001/vxml\">\n");
      out.write("\n");
      out.write("    <meta name = \"author\" content = \"jdoe\"/>  \n");
      out.write("    <meta name = \"copyright\" content = \"2004, 2006 Example Corp.\"/>\n");
      out.write("    <meta name = \"description\" content = \"Play Broadcast Message Expiry Time\"/>\n");
      out.write("\n");
      out.write("    <!--\n");
      out.write("\tInput:fn_type(rmsettime|adddate|settime|setampm|setmonth|setdate)\n");
      out.write("\t      field_value\n");
      out.write("\tReturn: 0 - Value set properly\n");
      out.write("\t\t1 - Could not understand input\n");
      out.write("\t\t2 - Time set has already passed\n");
      out.write("\n");
      out.write("\tInput:\tfn_type(getdaysinmon)\n");
      out.write("\tReturn:\tReturn number of days on month\n");
      out.write("      -->\t\t\n");
      out.write("    <form id = \"set_date_time\">\n");
      out.write("    <block>\n");
      out.write("    \n");
      out.write("    \n");
      out.write("    ");


    	// getSession(false) only looks up an existing session. Because the calendar state lives
    	// there, a request without one fails with status 500 rather than starting a fresh dialog.
    	HttpSession local_session = request.getSession(false);
	if ( local_session == null ) {
		response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Session not created.");
		return;
	}

	// Force session to expire in 5 minutes.
	local_session.setMaxInactiveInterval(5*60);
	// Value handed back to the dialog: 0, 1 or 2 for settime and setampm, or the day count for
	// getdaysinmon. It stays 0 for rmsettime, adddate, setmonth, setdate and any unknown fn_type.
	int result_int = 0;
	
	Debug.log(this, 3, "dateTime.jsp .." );
	int field_int = 0;
	
	String fn_type = null;
	String field_value = null;
	String result = null;
	
	// Just holders for the calendar object.
	Calendar set_time_calendar = null;
	Calendar orig_set_time_calendar = null;
	
	try {
		fn_type = request.getParameter( "fn_type" );
		field_value = request.getParameter( "field_value" );
		// An absent or empty field_value leaves field_int at 0. A non-numeric one throws here, and
		// the catch below emits a goto to error.vxml.
		if( (field_value != null) && (field_value.length() != 0) )
			field_int = Integer.parseInt( field_value );
			
		Debug.log(this, 3, "dateTime.jsp .." + fn_type + " " + field_value );
	
		// Get the calendar value from the session
		set_time_calendar = (Calendar) local_session.getValue( "current_set_time" );
	
		// If the calendar is not found create one and save it in the session.
		if( set_time_calendar == null ) {
			set_time_calendar = Calendar.getInstance( VMSysdbTimeZone.getTimeZone() );
			local_session.putValue("current_set_time", set_time_calendar );
			// Store one copy for comparison purposes.
			orig_set_time_calendar = (Calendar)set_time_calendar.clone();
			local_session.putValue("current_set_time_orig", orig_set_time_calendar );
		} else {
			// Reading the millisecond time and setting it back makes the Calendar recompute all
			// its fields, so the field reads below see normalized values after earlier set calls.
			set_time_calendar.setTimeInMillis( set_time_calendar.getTimeInMillis() );
		}
		
		// Check for various operations.
		if( fn_type != null ) {
			// Remove the session attribute values.
			if ( fn_type.equals( "rmsettime" ) ) {
				if( set_time_calendar != null )
					local_session.removeValue("current_set_time");
				if( orig_set_time_calendar != null )
					local_session.removeValue("current_set_time_orig");
				Debug.log(this, 3, "The current set time value is removed from session.");
			} else if ( fn_type.equals( "adddate" ) ) {
				// Calendar.add carries over into month and year, so adding 7 to the 28th of a
				// 30-day month gives the 5th of the next month. A negative field_int moves back.
				set_time_calendar.add( Calendar.DATE, field_int );
				local_session.putValue("current_set_time", set_time_calendar );
				Debug.log(this, 3, "The time after adding the date " + field_int + " is " + set_time_calendar.getTime());
			} else if ( fn_type.equals( "settime" ) ) {
				// This can be hhmm or hmm type of times, or empty.
				int time_len = field_value.length();
				if( (time_len == 4) || (time_len == 3) || (time_len == 0) ) {
					int hour = 0;
					int minute = 0;
					if( time_len != 0 ) {
						// The last two digits are the minutes and the rest is the hour, so "0930"
						// and "930" both give hour 9, minute 30, and "2575" is rejected with
						// result 1.
						minute = Integer.valueOf( field_value.substring( time_len - 2 ) );
						hour = Integer.valueOf( field_value.substring( 0, time_len - 2 ) );
					}
					if( (hour >= 0) && (hour <= 23) && (minute >= 0) && (minute <= 59) ) {
						// Check to see if an ampm is set, if so there is no way to allocate
						// a flag for next year.
						// We also need to reset the hour of the day so that it can check
						// correctly.
						if( (hour <= 12) && (time_len != 0) ) {
							if( hour == 12 ) hour = 0;
							set_time_calendar.set( Calendar.HOUR, hour );
							set_time_calendar.set( Calendar.MINUTE, minute );
							set_time_calendar.set( Calendar.SECOND, 0 );
							Debug.log(this, 3, "The time after setting hour=" + 
								hour + ",minute=" + minute + " is " + set_time_calendar.getTime());
						} else {
							// Hours 13 to 23 are unambiguous, and an empty value leaves the time
							// unchanged, so both go straight to the past-time check. tmp_cal keeps
							// the value from before the change so it can be restored.
							Calendar tmp_cal = (Calendar)set_time_calendar.clone();
							Calendar original_calendar = (Calendar)local_session.getValue( "current_set_time_orig" );
							if( time_len != 0 ) {
								set_time_calendar.set( Calendar.HOUR_OF_DAY, hour );
								set_time_calendar.set( Calendar.MINUTE, minute );
								set_time_calendar.set( Calendar.SECOND, 0 );
							}
							
							// A time earlier than the saved original moves one year ahead. For
							// example, if the dialog began at 15:00 and "1400" is entered for the
							// same day, the result is 14:00 one year later.
							if (set_time_calendar.before(original_calendar)) { 
								// Calendar months start at 0, so month 1 with date 29 is February
								// 29. Adding a year would land on February 28, so instead the
								// result is 2 and the earlier calendar is put back.
								if (original_calendar.get(Calendar.MONTH) == 1 && original_calendar.get(Calendar.DATE) == 29) { 
									if ((set_time_calendar.get(Calendar.MONTH) == 1) && (set_time_calendar.get(Calendar.DATE) == 29)) { 
										// This is the scenario where current day is 29th of Feb and next year
										// is not a leap year. To avoid changing month and date values we will
										// always return special error value(2) and set current_set_time back to tmp_cal.
										result_int = 2;
										local_session.putValue("current_set_time", tmp_cal );
										Debug.log(this, 3, "The time after setting ampm=" +
																	  field_int + " is " + set_time_calendar.getTime());
									} else { 
										set_time_calendar.add(Calendar.YEAR,1);
										Debug.log(this, 3, "The time after setting ampm=" +
																	  field_int + " is " + set_time_calendar.getTime());
									}
								} else {
									set_time_calendar.add(Calendar.YEAR,1);
									Debug.log(this, 3, "The time after setting ampm=" +
                                                                    	field_int + " is " + set_time_calendar.getTime());
								}
							} else { 
								local_session.putValue("current_set_time", set_time_calendar );
								Debug.log(this, 3, "The time after setting hour=" + 
                                                        hour + ",minute=" + minute + " is " + set_time_calendar.getTime());
							}
						}
					} else {
						result_int = 1;
					}
				} else {
					result_int = 1;
				}
			} else if ( fn_type.equals( "setampm" ) ) {
				Calendar tmp_cal = (Calendar)set_time_calendar.clone();
				Calendar original_calendar = (Calendar)local_session.getValue( "current_set_time_orig" );
				// HOUR_OF_DAY runs 0 to 23. field_int 1 moves an afternoon hour 12 back and 2
				// moves a morning hour 12 forward, so 15:00 with 1 gives 03:00 and 09:00 with 2
				// gives 21:00. An hour already on the requested side is left alone.
				int amOrPm = set_time_calendar.get( Calendar.HOUR_OF_DAY );
				if( field_int == 1 ) {
					if( amOrPm >= 12 ) set_time_calendar.set( Calendar.HOUR_OF_DAY, amOrPm - 12 );
				} else if( field_int == 2 ) {
					if( amOrPm < 12 ) set_time_calendar.set( Calendar.HOUR_OF_DAY, amOrPm + 12 );
				} else {
					// Any other field_int gives result 1, but the past-time check below still runs
					// on the unchanged time.
					result_int = 1;
				}
				// Same past-time rule as in settime: an earlier time moves one year ahead, except
				// on February 29, where result 2 restores tmp_cal.
				if ((set_time_calendar.before(original_calendar))) { 
					if (original_calendar.get(Calendar.MONTH) == 1 && original_calendar.get(Calendar.DATE) == 29) {
						if ((set_time_calendar.get(Calendar.MONTH) == 1) && (set_time_calendar.get(Calendar.DATE) == 29)) {
							// This is the scenario where current day is 29th of Feb and next year
							// is not a leap year. To avoid changing month and date values we will
							// always return special error value(2) and set current_set_time back to tmp_cal.
							result_int = 2;
							local_session.putValue("current_set_time", tmp_cal );
							Debug.log(this, 3, "The time after setting ampm=" +
                                                                  field_int + " is " + set_time_calendar.getTime());
						} else {
							set_time_calendar.add(Calendar.YEAR,1);
							Debug.log(this, 3, "The time after setting ampm=" +
                                                                            field_int + " is " + set_time_calendar.getTime());
						}
					} else { 
						set_time_calendar.add(Calendar.YEAR,1);
						Debug.log(this, 3, "The time after setting ampm=" +
									field_int + " is " + set_time_calendar.getTime());
					}
				} else {
					local_session.putValue("current_set_time", set_time_calendar );
					Debug.log(this, 3, "The time after setting ampm=" +
									field_int + " is " + set_time_calendar.getTime());
				}
			} else if ( fn_type.equals( "setmonth" ) ) {
				// In the Calendar object months start from Zero-January to Eleven-December.
				// Adding the months keeps the day within the chosen month.
				set_time_calendar.add( Calendar.MONTH, field_int - 1 - set_time_calendar.get( Calendar.MONTH ) );
				// With the calendar in March (month 2) and field_int 7, the add above moves 4
				// months to July. From January 31, field_int 2 lands on the last day of February
				// rather than spilling into March.
				local_session.putValue("current_set_time", set_time_calendar );
				Debug.log(this, 3, "The time after setting month=" + field_int + " is " + set_time_calendar.getTime());
			} else if ( fn_type.equals( "setdate" ) ) {
				// The default Calendar is lenient, so a day past the month's end rolls forward: 31
				// in a 30-day month becomes the 1st of the next month.
				set_time_calendar.set( Calendar.DAY_OF_MONTH, field_int );
				local_session.putValue("current_set_time", set_time_calendar );
				Debug.log(this, 3, "The time after setting date=" + field_int + " is " + set_time_calendar.getTime());
			} else if ( fn_type.equals( "getdaysinmon" ) ) {
				Calendar orig_calendar = (Calendar)local_session.getValue( "current_set_time_orig" );
				// Need to check month here and increase one more year if the 
				// chosen month is less then the current month.
				if( set_time_calendar.get(Calendar.YEAR) == orig_calendar.get(Calendar.YEAR) && set_time_calendar.get(Calendar.MONTH) < orig_calendar.get(Calendar.MONTH) )
					set_time_calendar.add( Calendar.YEAR, 1 );
				// The count follows the year settled above, so February gives 29 only in a leap
				// year. For example, if the dialog began in November and February of the same year
				// is chosen, February of the next year is counted.
				result_int = set_time_calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
			}
		}
	} catch( Exception e ) {
		// The goto to error.vxml lands inside the block, before the result var and return below,
		// and result_int keeps whatever value it had reached.
		e.printStackTrace();
		
		out.write("<goto next=\"error.vxml\"/>");
	}	
	 // The form below hands result back to the calling VoiceXML dialog through return namelist.
	 Debug.log(this, 3, " retVal" + result_int);


      out.write("\n");
      out.write("            <var name=\"result\" expr=\"");
      out.print( result_int );
      out.write("\"/>\n");
      out.write("\n");
      out.write("            <return namelist=\"result\"/>\n");
      out.write("    \t</block>\n");
      out.write("    </form>\n");
      out.write("\n");
      out.write("    <!-- \n");
      out.write("        Catches the telephone hangup event.\n");
      out.write("        Is is used to clear hanging messages and session variables.\n");
      out.write("      -->\n");
      out.write("    <catch event=\"connection.disconnect.hangup\">\n");
      out.write("        <goto next=\"adminHangup.jsp\"/>\n");
      out.write("    </catch>\n");
      out.write("\n");
      out.write("</vxml>\n");
      out.write("\n");
      out.write("\n");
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
