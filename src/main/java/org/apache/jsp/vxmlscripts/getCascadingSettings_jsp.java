/*
 * Builds a VoiceXML block that reports the calling subscriber's notification cascade settings. It
 * takes the mailbox from the session, walks its cascade rules and looks up each rule's target by
 * id. Only targets that are found and own a personal mailbox are kept. For each kept target it
 * writes a time1 or time2 variable holding that rule's cascade time. It then stores the kept
 * entities and the cascade configuration in the session and returns numTargets along with the time
 * variables it wrote.
 */
package org.apache.jsp.vxmlscripts;

import com.cisco.aesop.CollectionManager.GlobalSearch;
import com.cisco.aesop.entity.AesopQuery;

import java.util.ArrayList;

import javax.el.ExpressionFactory;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;

import org.apache.AnnotationProcessor;
import org.apache.jasper.runtime.HttpJspBase;

public final class getCascadingSettings_jsp extends HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  private static java.util.List _jspx_dependants;

  private ExpressionFactory _el_expressionfactory;
  private AnnotationProcessor _jsp_annotationprocessor;

  public Object getDependants() {
    return _jspx_dependants;
  }

  public void _jspInit() {
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
    _jsp_annotationprocessor = (AnnotationProcessor) getServletConfig().getServletContext().getAttribute(AnnotationProcessor.class.getName());
  }

  public void _jspDestroy() {
  }

  /**
   * There is no inner catch here, so a failure reading the mailbox, the rules or the search
   * results goes straight to the Throwable handler.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    final javax.servlet.jsp.PageContext pageContext;
    javax.servlet.http.HttpSession session = null;
    final javax.servlet.ServletContext application;
    final javax.servlet.ServletConfig config;
    javax.servlet.jsp.JspWriter out = null;
    final java.lang.Object page = this;
    java.lang.Object _jspx_page = page;
    javax.servlet.jsp.JspWriter _jspx_out = null;
    javax.servlet.jsp.PageContext _jspx_page_context = null;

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
      out.write("<!DOCTYPE vxml SYSTEM \"voicexml.dtd\">\n  ");

            // Only an existing session is used; without one the caller gets a 500 error instead of
            // the document.
            HttpSession userSession = request.getSession(false);
            if(userSession == null){
                response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Session not created.");
                return;
            }
       userSession.setMaxInactiveInterval(300);
        
      out.write("<vxml version=\"2.0\" xmlns=\"http://www.w3.org/2001/vxml\" application=\"root.jsp\" xml:lang=\"");
      out.print(userSession.getValue("language"));
      out.write("\">");
      out.write("\n  \n  \n  \n  \n\n  <meta name = \"author\" content = \"Robin\"/> \n  <meta name = \"copyright\" content = \"2006-2007 Acme Telecom Ltd.\"/>\n  <meta name = \"description\" content = \"Get notification cascading settings for subscriber\"/>\n\n  <form id=\"get_cascading_config\">\n  <block>\n      ");

            // The session's mailbox is swapped for the one getCachedMbx returns, and the cascade
            // configuration is read from that object.
            com.cisco.aesop.voicemail.Mailbox mbxSubsCascadeConf = 
                (com.cisco.aesop.voicemail.Mailbox)userSession.getValue("mailbox");
            mbxSubsCascadeConf = mbxSubsCascadeConf.getCachedMbx();
     
            // There are two slots, indexed by rule position. cascadeTime[i] holds rule i's time,
            // and timeVar[i] is the name it is normally written under.
            int[] cascadeTime = {0,0};
            String[] timeVar = {"time1", "time2"};
            int i=0;
            // numTargets starts at the rule count and loses one for each dropped target, while
            // every kept target is added to entityArrayList, so the two end up equal.
            int numTargets = 0;
            ArrayList entityArrayList = new ArrayList();
            com.cisco.aesop.voicemail.SubscriberCascadeConfig subsCascadeConf =
                mbxSubsCascadeConf.getSubscriberCascadeConfig(); 
            ArrayList cascadeRules = subsCascadeConf.getCascadeRules(); 
            com.cisco.aesop.voicemail.CascadeRule rule = null;
            com.cisco.aesop.entity.AesopEntity targetEntity = null;
            int matchingKey = 65;
            ArrayList matchEntities = null;

                if(cascadeRules != null && cascadeRules.size()>0){
                    numTargets = cascadeRules.size();
                    for(i=0; i<cascadeRules.size(); i++) {
                        rule = (com.cisco.aesop.voicemail.CascadeRule)cascadeRules.get(i);
                        cascadeTime[i] = rule.getCascadeTime();
                        // Each rule's target is looked up by id with the same matchingKey, and
                        // only the first match is used.
                        AesopQuery searchQuery = new AesopQuery(matchingKey,"id", 
                                                            rule.getTargetId(),null,4);
                        matchEntities = GlobalSearch.getMatchingEntities(searchQuery, null);
                        if(matchEntities != null && matchEntities.size() > 0){
                            targetEntity = (com.cisco.aesop.entity.AesopEntity)matchEntities.get(0);
                            com.cisco.aesop.voicemail.VMUser vmuser = 
                                new com.cisco.aesop.voicemail.VMUser(targetEntity);
                            com.cisco.aesop.voicemail.Mailbox tgtMbx = vmuser.getPersonalMailbox();
                            if(tgtMbx != null){
                                entityArrayList.add(matchEntities.get(0));
                                // the only remaining target is always exposed as time1
                                if(i==1 && numTargets==1){
                                    
      // Example: if rule 0's target was dropped, numTargets falls from 2 to 1, so rule 1's time is
      // written as time1 = cascadeTime[1].
      out.write("<var name=\"" + timeVar[i-1] + "\"" + " expr=\"" + cascadeTime[i] + "\"/>");
                                }else{
                                    
      // Otherwise the rule index picks the name. If rule 0 is kept and rule 1 is then dropped,
      // time1 is the only variable left.
      out.write("<var name=\"" + timeVar[i] + "\"" + " expr=\"" + cascadeTime[i] + "\"/>");
                                }
                            }else{ // targets without a personal mailbox are not counted
                                numTargets--;
                            }
                        }else{ // targets that cannot be found are not counted
                            numTargets--;
                        }
                    }
                }
                // Both attributes are set even when no rule exists; the entity list keeps the kept
                // targets in rule order.
                userSession.setAttribute("tgtEntityList",entityArrayList);
                userSession.setAttribute("subsCascadeConf",subsCascadeConf);
                
      out.write("<var name=\"numTargets\" expr=\"" + numTargets + "\"/>");

                // The returned namelist matches the variables written: two targets return time1
                // and time2, one returns time1, and none returns only numTargets.
                if(numTargets == 2){
                    
      out.write("<return namelist=\"time1 time2 numTargets\"/>");
                }else if(numTargets == 1){
                    
      out.write("<return namelist=\"time1 numTargets\"/>");
                }else if(numTargets == 0){
                    
      out.write("<return namelist=\"numTargets\"/>");
                }
            
      out.write("\n      </block>\n    </form>\n    \n    <!-- \n        Catches the telephone hangup event.  It is used to logout of\n        mailbox and go to the aesop Main Menu.\n      -->\n    <catch event=\"connection.disconnect.hangup\">\n        <goto next=\"logout.jsp#hangup\"/>\n    </catch>\n\n</vxml>\n");
    } catch (Throwable t) {
      // Any partly written VoiceXML still in the buffer is discarded before the error is handed to
      // the page context.
      if (!(t instanceof javax.servlet.jsp.SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try {
            out.clearBuffer();
          } catch (java.io.IOException e) {}
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Releases the page context on every exit, including the early return after sendError.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
