/*
 * Wraps every response and, before passing the request on, may refuse it with 403 when its Host
 * header names an unlisted host. It also adds X-FRAME-OPTIONS and nosniff headers, sets a logout
 * cookie on logout URIs and ends sessions on JLogoutUser requests. The redirection-check switch
 * and the allowed host list are static: they are computed once, when the class loads, from the
 * security properties and the machine's network interfaces, and every instance shares them. init
 * picks the frame mode per web application from the noapp properties, and doFilter applies it to
 * each request.
 */
package com.obbenor.woodstock.ui;

import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.log.LogService;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SecurityExtensionFilter implements Filter
{
	private final static String CLASS_NAME = "[SecurityExtensionFilter]";
	private final static String XFRAME_OPTIONS_PROP_SUFFIX = ".xFrameMode";
	private final static String XFRAME_OPTIONS_DEFAULT = "XFRAME_OPTIONS_DEFAULT";

    private FilterConfig filterConfig;
    private String xFrameMode = null;
    private static boolean enableOpenURLRedirectionCheck = false;
    private static ArrayList<String> allowedRedirectionHosts = new ArrayList<String>();

    
    
    static {
    	    Properties p = Manager.getProperties("security");
    	    String sEnableOpenURLRedirectionCheck = p.getProperty("enableOpenURLRedirectionCheck");
    	    System.out.println("enableOpenURLRedirectionCheck=" + sEnableOpenURLRedirectionCheck);
    	    if (sEnableOpenURLRedirectionCheck != null && !sEnableOpenURLRedirectionCheck.isEmpty()) {
    	       try {
    	         // Boolean.parseBoolean never throws and gives true only for a case-insensitive
    	         // true; any other text leaves the check off.
    	         enableOpenURLRedirectionCheck = Boolean.parseBoolean(sEnableOpenURLRedirectionCheck);
    	       } catch(Exception ex) {
    	    	   LogService.out.logError("exception:"+ ex.getMessage());
    	       }
    	    }
    	    // The host list is built at class load even when the check is off.
    	    getAllowedHosts();
    	  
    }
    
	public void init(FilterConfig config) throws ServletException {
		
		filterConfig = config;
		Properties noappProperties = Manager.getProperties("noapp");
		String webAppContextName = "";
		config.getServletContext().getServletContextName();
		ServletContext sc = config.getServletContext();
		// The context path loses its leading slash: /myapp gives myapp and the property key
		// myapp.xFrameMode, while the root context keeps the empty name and the key .xFrameMode.
		if (sc.getContextPath() != null && !"".equals(sc.getContextPath())){
			webAppContextName = sc.getContextPath().substring(1);
		}
			
		if (LogService.out.debug) {
			LogService.out.logDebug(CLASS_NAME + ".doInit() webAppContextName = " + webAppContextName);
		}
		
		String xFrameModeProp = noappProperties.getProperty(webAppContextName + XFRAME_OPTIONS_PROP_SUFFIX);
		// A blank or missing per-application value falls back to XFRAME_OPTIONS_DEFAULT; if that
		// is blank too, xFrameMode stays null and doFilter adds no frame header.
		if (xFrameMode == null && xFrameModeProp != null && xFrameModeProp.trim().length() > 0) {
			xFrameMode = xFrameModeProp.trim();
		} else {
			String xFrameModeDefault = noappProperties.getProperty(XFRAME_OPTIONS_DEFAULT);
			if ((xFrameModeDefault != null && xFrameModeDefault.trim().length() > 0)) {
				xFrameMode = xFrameModeDefault.trim();
			}
		}
		
		if (LogService.out.debug) {
			LogService.out.logDebug(CLASS_NAME + ".init(FC) xFrameMode = " + xFrameMode);
		}
		
		
	}


	public void doFilter(ServletRequest req, ServletResponse resp,
			FilterChain fc) throws ServletException, IOException {
		HttpServletRequest request = (HttpServletRequest) req;
		SecurityServletResponseWrapper responseWrapper = new SecurityServletResponseWrapper((HttpServletResponse) resp);
		
		if (enableOpenURLRedirectionCheck) { // reject requests whose Host header is not an allowed host
		   String host = request.getHeader("HOST");
		   if (host != null && !host.isEmpty()) {
			   // Drops the port, so example.com:8443 becomes example.com; the list lookup that
			   // follows is exact and case-sensitive.
			   int index = host.indexOf(':');
			   if (index > 0) {
			      host = host.substring(0,index);
			   }
		   }
		   // A request with no Host header skips the lookup and continues.
		   if (host != null && !this.allowedRedirectionHosts.contains(host)) {
			   LogService.out.logError("[SecurityExtensionFilter].doFilter() host " + host + " is not allowed");
			   // Returning without calling the chain means nothing downstream sees a refused
			   // request.
			   responseWrapper.sendError(HttpServletResponse.SC_FORBIDDEN);
			   return;
		   }
		}
		
		if (LogService.out.debug) {
			LogService.out.logDebug(CLASS_NAME + ".doFilter() START");
		}		
		
		if (xFrameMode != null) {
			responseWrapper.addHeader("X-FRAME-OPTIONS", xFrameMode);
		}
		
		// prevents client's web browser from guessing
		// the content type of the resource enforcing the content type
		responseWrapper.addHeader("X-Content-Type-Options","nosniff");
		responseWrapper.addHeader("X-Content-Type-Options","nosniff");
		
		
		
		String uri = request.getRequestURI();
		if (uri.contains("logout_dlsso.jsp")) {
			System.out.println("Log out invoked....in SecurityExtensionFilter the requested uri contains logout jsp ");
			 // Max age -1 keeps the cookie for the browser session only; it is always marked
			 // Secure, and marked HttpOnly only when the setHttpOnlyFlag property is exactly true.
			 Cookie cookie = new Cookie("SCI_DLSSO_LOGOUT","loggedout");
			 cookie.setPath("/");
			 cookie.setMaxAge(-1);
			StringBuffer cookieVal = new StringBuffer();
			cookieVal.append("SCI_DLSSO_LOGOUT").append("=").append("loggedout");
			
			String setHttpOnlyFlag = Manager.getProperty("setHttpOnlyFlag");
			if("true".equals(setHttpOnlyFlag)) {
				cookieVal.append(";").append("HttpOnly");
				cookie.setHttpOnly(true);
			}
			cookie.setSecure(true); 
			cookieVal.append(";").append("Secure");
			cookieVal.append("Path").append("=").append("/");
			
			responseWrapper.addCookie(cookie);
		}
		// getSession(false) checks for a session without creating one; invalidation happens before
		// the chain runs, so later handlers no longer see the old session.
		if(request.getSession(false) != null) {
			if (request.getRequestURI().contains("JLogoutUser")) {
				request.getSession(false).invalidate();
			}
		}
		
		fc.doFilter(request, responseWrapper);
		
		if (LogService.out.debug) {
			LogService.out.logDebug(CLASS_NAME + ".doFilter() END");
		}		
	}

	public void destroy() {
		filterConfig = null;
	}
	
	public FilterConfig getFilterConfig() {
		return filterConfig;
	}

	public void setFilterConfig(FilterConfig filterConfig) {
		this.filterConfig = filterConfig;
	}
	
	/**
	 * Builds a new list: localhost first, then the address text, canonical name and host name of
	 * every non-loopback address of every interface (the name lookups can query DNS), then each
	 * trimmed comma-separated entry of allowedRedirectionHosts. StringTokenizer skips empty
	 * entries, so a,,b adds a and b. A failure while enumerating interfaces is logged, and the
	 * configured entries are still added.
	 */
	private static void getAllowedHosts() {
	   Properties p = Manager.getProperties("security");
	   allowedRedirectionHosts = new ArrayList<String>();
	   allowedRedirectionHosts.add("localhost");
	   try {
	     Enumeration<NetworkInterface> interfaces = null;
	     interfaces = NetworkInterface.getNetworkInterfaces();
	     while (interfaces.hasMoreElements()) {
	    	    NetworkInterface nic = interfaces.nextElement();
	    	    Enumeration<InetAddress> addresses = nic.getInetAddresses();
	    	    while (addresses.hasMoreElements()) {
	    	    	   InetAddress address = addresses.nextElement();
	    	    	   if (address.isLoopbackAddress()) continue;
	    	    	   allowedRedirectionHosts.add(address.getHostAddress());
	    	    	   allowedRedirectionHosts.add(address.getCanonicalHostName());
	    	    	   allowedRedirectionHosts.add(address.getHostName());
	    	    }
	     }
	   } catch(Exception ex) {
		   LogService.out.logError("[SecurityExtensionFilter].getAllowedHosts exception:" + ex.getMessage());
	   }
	   String sAllowedRedirectionHosts = p.getProperty("allowedRedirectionHosts");
	   if (sAllowedRedirectionHosts != null && !sAllowedRedirectionHosts.isEmpty()) {
		   StringTokenizer tokens = new StringTokenizer(sAllowedRedirectionHosts,",");
		   while(tokens.hasMoreElements()) {
		     allowedRedirectionHosts.add(((String)tokens.nextElement()).trim());
		   }
	   }
	   System.out.println("[SecurityExtensionFilter].getAllowedHosts allowedRedirectionHosts: " + allowedRedirectionHosts);
	}

}
