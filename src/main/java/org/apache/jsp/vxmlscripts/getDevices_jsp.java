/*
 * Loads the current subscriber's four notification devices and returns their settings to the
 * calling VoiceXML dialog. The user id comes from the session's vmuser object, and the looked-up
 * array is read by fixed positions. Each device is stored in the session as vmPager, vmHome,
 * vmWork or vmCell, which getDeviceScheduleForDay_jsp later reads by device number, and schedule
 * is reset to an empty string. Each device's enabled flag, contact, preference and extra text are
 * written as quoted VoiceXML variables and returned together in one namelist.
 */
package org.apache.jsp.vxmlscripts;

import com.cisco.aesop.voicemail.VMUser;
import com.cisco.aesop.voicemail.vmconfig.MsgNotificationConfig;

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
 * Jasper servlet with no per-request fields; everything is computed inside _jspService.
 */
public final class getDevices_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {


  /**
   * Used to obtain the page context at the start of each request and to release it in the finally
   * block.
   */
  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  private static java.util.List _jspx_dependants;

  private javax.el.ExpressionFactory _el_expressionfactory;
  private org.apache.AnnotationProcessor _jsp_annotationprocessor;

  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Called once before any request to read the EL expression factory and the annotation processor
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
    // Null passes through as null, and printing it below writes the text "null" inside the quotes.
    if (value == null) {
      return null;
    }
    // Script escapes come first per character, then XML entities, so a value such as 555'1<2
    // becomes 555\'1&lt;2 and stays inside both the single-quoted string and the double-quoted
    // attribute.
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

  /**
   * Any exception here, including a missing vmuser or an array with fewer than four entries,
   * reaches the outer catch and handlePageException, since this page has no inner error goto.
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
      // An existing session is required because the user and the stored devices live in it;
      // without one the page answers 500.
      HttpSession pageSession = request.getSession(false);
      if (pageSession == null) {
      	response.sendError(
      		HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
      		"Session not created.");
      	return;
      }
      // Every request refreshes the 300-second idle timeout.
      pageSession.setMaxInactiveInterval(300);
      
      // xml:lang is taken from the session value "language".
      out.write("<vxml version=\"2.0\" xmlns=\"http://www.w3.org/2001/vxml\" xml:lang=\""
               + pageSession.getValue("language")+"\">");
      out.write("\n    ");
      out.write("\n    ");
      out.write("\n    ");
      out.write("\n    ");
      out.write("\n\n    <meta name = \"author\" content = \"Jordan Sample\"/> \n    <meta name = \"copyright\" content = \"2005 Sample Corp\"/>\n    <meta name = \"description\" content = \"Get notification devices for subscriber\"/>\n    <var name=\"lang\" expr=\"lang\"/>\n\n    <form id=\"get_devices\">\n      <block>\n        ");

  // The lookup is keyed by the user id of the VMUser stored under vmuser; a missing attribute
  // would fail on the getUserId call.
  com.cisco.aesop.voicemail.vmconfig.VMDevice[] devices = MsgNotificationConfig.getVMDevicesByOwner(
															((VMUser)pageSession.getValue("vmuser")).getUserId());
								  
  // Array positions are fixed: 3 is pager, 0 home, 1 work and 2 cell, so the array needs at least
  // four entries.
  com.cisco.aesop.voicemail.vmconfig.VMDevice pager = devices[3]; 							
  com.cisco.aesop.voicemail.vmconfig.VMDevice home = devices[0]; 							
  com.cisco.aesop.voicemail.vmconfig.VMDevice work = devices[1]; 							
  com.cisco.aesop.voicemail.vmconfig.VMDevice cell = devices[2]; 	

  // Each device's values are read once here and printed below.
  boolean isEnabledPager = pager.getEnabled();
  String preferencePager = pager.getPreference();
  String numberPager = pager.getDevice().getContact();
  String extraTextPager = pager.getDevice().getExtraText();

  boolean isEnabledHome = home.getEnabled();
  String preferenceHome = home.getPreference();
  String numberHome = home.getDevice().getContact();
  String extraTextHome = home.getDevice().getExtraText();

  boolean isEnabledWork = work.getEnabled();
  String preferenceWork = work.getPreference();
  String numberWork = work.getDevice().getContact();
  String extraTextWork = work.getDevice().getExtraText();

  boolean isEnabledCell = cell.getEnabled();
  String preferenceCell = cell.getPreference();
  String numberCell = cell.getDevice().getContact();
  String extraTextCell = cell.getDevice().getExtraText();
 
 // These attributes are what getDeviceScheduleForDay_jsp reads for device numbers 1 to 4, so this
 // page must run first in the session.
 pageSession.setAttribute("vmPager", pager);
 pageSession.setAttribute("vmHome", home);
 pageSession.setAttribute("vmWork", work);
 pageSession.setAttribute("vmCell", cell);
 // Resets the session's schedule value to an empty string each time the devices are loaded.
 pageSession.setAttribute("schedule", "");
 
    out.write("\n       <var name=\"pager\" expr=\"'");
	  // The enabled flag is printed as the quoted text 'true' or 'false', so the caller receives a
	  // string, not a boolean.
	  out.print(isEnabledPager);
	  out.write("'\"/>\n       <var name=\"pagerNumber\" expr=\"'");
	  // Contact, preference and extra text are escaped because each sits inside a single-quoted
	  // script string in a double-quoted attribute.
	  out.print(escapeForScript(numberPager));
	  out.write("'\"/>\n       <var name=\"pagerPreference\" expr=\"'");
	  out.print(escapeForScript(preferencePager));
	  out.write("'\"/>\n       <var name=\"pagerExtra\" expr=\"'");
	  out.print(escapeForScript(extraTextPager));
	  out.write("'\"/>\n\n       <var name=\"home\" expr=\"'");
	  out.print(isEnabledHome);
	  out.write("'\"/>\n       <var name=\"homeNumber\" expr=\"'");
	  out.print(escapeForScript(numberHome));
	  out.write("'\"/>\n       <var name=\"homePreference\" expr=\"'");
	  out.print(escapeForScript(preferenceHome));
	  out.write("'\"/>\n       <var name=\"homeExtra\" expr=\"'");
	  out.print(escapeForScript(extraTextHome));
	  out.write("'\"/>\n\n       <var name=\"work\" expr=\"'");
	  out.print(isEnabledWork);
	  out.write("'\"/>\n       <var name=\"workNumber\" expr=\"'");
	  out.print(escapeForScript(numberWork));
	  out.write("'\"/>\n       <var name=\"workPreference\" expr=\"'");
	  out.print(escapeForScript(preferenceWork));
	  out.write("'\"/>\n       <var name=\"workExtra\" expr=\"'");
	  out.print(escapeForScript(extraTextWork));
	  out.write("'\"/>\n\n       <var name=\"cell\" expr=\"'");
	  out.print(isEnabledCell);
	  out.write("'\"/>\n       <var name=\"cellNumber\" expr=\"'");
	  out.print(escapeForScript(numberCell));
	  out.write("'\"/>\n       <var name=\"cellPreference\" expr=\"'");
	  out.print(escapeForScript(preferenceCell));
	  out.write("'\"/>\n       <var name=\"cellExtra\" expr=\"'");
	  out.print(escapeForScript(extraTextCell));
	  // All 16 variables go back to the caller in one return, grouped by device.
	  out.write("'\"/>\n       <return namelist=\"pager pagerNumber pagerPreference pagerExtra\n                         cell cellNumber cellPreference cellExtra\n                         work workNumber workPreference workExtra\n                         home homeNumber homePreference homeExtra\"/>\n      </block>\n    </form>\n    \n    <!-- \n        Catches the telephone hangup event.  It is used to logout of\n        mailbox and go to the aesop Main Menu.\n      -->");
      out.write("\n    <catch event=\"connection.disconnect.hangup\">\n        <goto next=\"logout.jsp#hangup\"/>\n    </catch>\n\n</vxml>\n");
    } catch (Throwable t) {
      // SkipPageException ends the page silently; other throwables clear the buffered output
      // before the container's error handling.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try { out.clearBuffer(); } catch (java.io.IOException e) {}
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Also runs after the early return for a missing session, so the page context is always
      // released.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
