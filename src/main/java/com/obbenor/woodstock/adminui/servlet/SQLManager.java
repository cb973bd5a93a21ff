/*
 * Backs the SQL tool pages. After the session check it chooses one of three paths. With a "pos"
 * parameter it re-runs the session SQLBean's stored query at the new position and optional count.
 * With a non-empty "query" it resets the bean and runs that query. Otherwise it only resets the
 * bean. The current user's full name and a formatted timestamp go with each execution, and the
 * request is then forwarded to the results page or the tool page.
 */
package com.obbenor.woodstock.adminui.servlet;

import com.obbenor.woodstock.adminui.jspbean.SQLBean;
import com.obbenor.woodstock.ui.PlatformDateFormat;
import com.obbenor.woodstock.ui.SessionInfo;
import com.obbenor.woodstock.ui.UserAutho;
import com.obbenor.woodstock.ui.jspbean.LangBean;
import com.obbenor.woodstock.ui.servlet.ServletBase;
import com.obbenor.woodstock.util.Util;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class SQLManager extends ServletBase {
  /**
   * A single formatter shared by all requests to this servlet; SimpleDateFormat is not
   * thread-safe, so getCurrentTime locks on it.
   */
  private SimpleDateFormat date1 = PlatformDateFormat.getDateTimeInstance(PlatformDateFormat.SHORT,
                                                                          PlatformDateFormat.MEDIUM);
  
  public String getServletInfo() {
    return "SQLManager: Handles running SQL Queries at the UI.";
  }

  public void doPost(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
            
    HttpSession session = request.getSession(false); // do not create
    SessionInfo userinfo = null;
    if (session != null) {
      userinfo = (SessionInfo)session.getAttribute("SessionInfo");
    }
    
    try {
      request.setCharacterEncoding("UTF8");
    } catch (Exception e) {
      Util.noop();
    }

    if ( !verifySession(session, userinfo, request,response) ) {
      return;
    }
      
    String query = request.getParameter("query");
    
    SQLBean sqlbean = (SQLBean)session.getAttribute("sqlbean");
    
    LangBean langbean = (LangBean)session.getAttribute("langbean");
    
    SessionInfo sessInfo = (SessionInfo)session.getAttribute("SessionInfo");
    
    UserAutho autho = sessInfo.getAutho();
    
    String timestamp = "";
    
    timestamp = getCurrentTime();
    
    String name = "";
    
    // Without authorization info, an empty name is passed to execSQL.
    if (autho != null) {
      name = autho.getFullName();
    }
    
    // The paging path ignores the "query" parameter and reruns sqlbean.sqlQuery; "num" is applied
    // only when non-empty.
    if (request.getParameter("pos") != null && request.getParameter("pos").length() > 0) {
      String pos = request.getParameter("pos");
      sqlbean.setPos(pos);
      if (request.getParameter("num") != null && request.getParameter("num").length() > 0) {
        sqlbean.setNum(request.getParameter("num"));
      }
      sqlbean.execSQL(sqlbean.sqlQuery, name, request, timestamp);
    } else if (query != null && query.length() > 0) {
      // init resets the bean with the session's language bean before the new query runs.
      sqlbean.init(langbean);
      sqlbean.execSQL(query, name, request, timestamp);
    } else {
      sqlbean.init(langbean);
    }
    
    request.setAttribute("Servlet", "1");
    
    // The results page is chosen when "next" names it or the referer contains
    // "next=page.sqlresults" after its first character; anything else goes to the SQL tool page.
    if ("page.sqlresults".equals(request.getParameter("next"))
        || (request.getHeader("referer") != null 
            && request.getHeader("referer").indexOf("next=page.sqlresults") > 0)) {
      gotoPage("page.sqlresults", request,response);
    } else {
      gotoPage("page.sqltool", request,response);
    }
  }
  
  
  /**
   * Resets the time zone to the JVM default on every call, then formats the current time with a
   * short date and medium time, all under the formatter's lock.
   */
  public String getCurrentTime() {
    synchronized (date1) {
      date1.setTimeZone(TimeZone.getDefault());
      Date date1String = new java.util.Date();
      return date1.format(date1String); 
    }
  }
  
}
