/*
 * Acts as a Jetty fallback handler: when the request path names the file gateway or EBICS client
 * and the matching license property is exactly "false", it writes an HTML license notice;
 * otherwise it redirects the browser to the request's base URL plus a configured path. The
 * redirect path and port are read once, in the static block, and shared by every instance. In each
 * branch the request is marked unhandled afterward, so later handlers still run.
 */
package com.obbenor.woodstock.noapp;

import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.log.LogService;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.AbstractHandler;

/**
 * Jetty handler that shows a license notice for file gateway or EBICS client paths whose license
 * property is exactly "false", and otherwise redirects to the configured root path.
 */
public class ErrorHandler extends AbstractHandler{
	private static int basePort = -1;
	private String requestString = null;
	/**
	 * Default target path, replaced by rootRedirect from the noapp properties when present.
	 */
	private static String redirect = "/dashboard";
	
	static {
		// Runs once at class load; parseInt throws if appsvr_port is missing or not numeric, which
		// fails class initialization.
		basePort = Integer.parseInt(Manager.getProperty("appsvr_port"));
		
		// If the noapp properties or the rootRedirect key are missing, only a warning is logged
		// and redirect keeps its default value.
		Properties props = Manager.getProperties("noapp");
		if (props != null) {
			String tmp = props.getProperty("rootRedirect");
			if (tmp != null) {
				redirect = tmp;
			} else {
				LogService.log("WARNING: rootRedirect in noapp.properties is null, using \"/ws\" as the default redirect.");
			}
		} else {
			LogService.log("WARNING: noapp.properties could not be resolved, using \"/ws\" as the default redirect.");
		}
	}

	public ErrorHandler(String requestString) {
		this.requestString = requestString;
	}
		
	@Override
	public void handle(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		// Path info is preferred; when it is null, the Jetty target string is matched against
		// instead.
		String RequestString = request.getPathInfo();
		if (RequestString == null) {
			RequestString = target;
		}
		if (LogService.out.debug){
		  LogService.logDebug("ErrorHandler target:"+target);
		  LogService.logDebug("ErrorHandler Request:"+RequestString);	
		}
		// Get the request string and strip off target and anything after it to get the base url
        StringBuffer requestURL = request.getRequestURL();
        String redirectURL = requestURL.substring(0, requestURL.indexOf(target)) + redirect;
        if ((RequestString.contains("filegateway")||RequestString.contains("myfilegateway")) &&
            ("false".equals(Manager.getProperty("license", "accept.enable.sfg")))){
        	  PrintWriter pw = response.getWriter();
	          pw.write("<html><body class=MAINBODY leftMargin=0 topMargin=0 marginheight='0' marginwidth='0'>" +
	                  		"<table border=1 cellpadding='5'>"+
	              		    "<tr>"+
	              		      "<td>"+
	              		      "<br><p/>Before you can access Sterling File Gateway, you must accept and enable the license for Sterling File Gateway by "+
	              		              " setting the <b>license.accept.enable.sfg</b> property to "+
	              		              "<b>true</b> in the customer_overrides properties file."+
	              		      "</td>"+
	              		    "</tr>"+
	              		 "</table></body><html>");
	          // Flushing sends the buffered notice to the client before the handler returns.
	          pw.flush();
			}else if(RequestString.contains("ebicsClient") && "false".equals(Manager.getProperty("license", "accept.enable.financial_services")) ){
				PrintWriter pw = response.getWriter();
		          pw.write("<html><body class=MAINBODY leftMargin=0 topMargin=0 marginheight='0' marginwidth='0'>" +
		                  		"<table border=1 cellpadding='5'>"+
		              		    "<tr>"+
		              		      "<td>"+
		              		      "<br><p/>Before you can access the EBICS client, you must accept and enable the license for the Financial Services module by "+
		              		              " setting the <b>license.accept.enable.financial_services</b> property  to "+
		              		              "<b>true</b> in the customer_overrides properties file."+
		              		      "</td>"+
		              		    "</tr>"+
		              		 "</table></body><html>");
		          pw.flush();
			}else{
			   response.sendRedirect(redirectURL);
			}
		// Leave the request unhandled so the next handlers continue processing
		baseRequest.setHandled(false);	
	}
}
