/*
 * Keeps static connection settings and an admin CSRF token name/value pair that every caller in
 * the JVM shares, and opens POST connections to paths on the configured host. getConnection adds
 * the stored token as a query parameter to paths under the admin context, but only once both parts
 * are non-blank. getAdminLoginKey posts the credentials to the admin login path and returns a
 * JSESSIONID cookie, taken from the response or else from the default CookieHandler. It also
 * stores the token headers from that response, so it must run before admin requests carry a token.
 */
package com.obbenor.woodstock.gbm.framework.service;

import com.obbenor.woodstock.gbm.editor.jgo.Logger;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.CookieHandler;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GBMCommunication {
	private static String mHostName = "";// default name
	/**
	 * -1 makes the URL built in getConnection use the protocol's default port.
	 */
	private static int mPortNum = -1;
	private static String mProtocol = "http";
	private static String mAdminContext = "admin";
	/**
	 * Empty until getAdminLoginKey stores the server's values. While either part is blank, no
	 * token is added to requests.
	 */
	private static String mAdminCsrfTokenName = "";
	private static String mAdminCsrfTokenValue = "";

	public static void setHostName(String hostName) {
		mHostName = hostName;
	}
 
	public static String getHostName() {
		return mHostName;
	}

	public static void setPortNum(int portNumber) {
		mPortNum = portNumber;
	}

	public static int getPortNum() {
		return mPortNum;
	}
	
	public static void setProtocol(String protocol) {
		mProtocol = protocol;
	}

	public static String getProtocol() {
		return mProtocol;
	}
	
	public static void setAdminContext(String adminContext) {
		mAdminContext = adminContext;
	}
	
	public static HttpURLConnection getConnection(String requestStr)
			throws IOException {
		try {
			// Nulls are turned into empty strings so that the trim() calls below cannot fail.
			if (mAdminCsrfTokenName == null) {
				mAdminCsrfTokenName = "";
			}

			if (mAdminCsrfTokenValue == null) {
				mAdminCsrfTokenValue = "";
			}

			// This is a plain prefix test. With token name "tok" and value "abc", "/admin/List"
			// becomes "/admin/List?tok=abc", and "/admin/List?x=1" becomes
			// "/admin/List?x=1&tok=abc".
			if (requestStr.startsWith("/" + mAdminContext)
					&& !"".equalsIgnoreCase(mAdminCsrfTokenName.trim())
					&& !"".equalsIgnoreCase(mAdminCsrfTokenValue.trim())) {
				// append csrf token and value pair on request string
				if (requestStr.contains("?")) {
					requestStr = requestStr + "&" + mAdminCsrfTokenName + "="
							+ mAdminCsrfTokenValue;
				} else {
					requestStr = requestStr + "?" + mAdminCsrfTokenName + "="
							+ mAdminCsrfTokenValue;
				}
			}
			URL url = new URL(mProtocol, mHostName, mPortNum, requestStr);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("POST");
			// This is the default content type. Callers that send a form body replace it, as the
			// login request does.
			con.setRequestProperty("Content-type", "text/html; charset=UTF-8");
			return con;
		} catch (IOException e) {
			// The error is printed and then rethrown, so the caller still sees the failure.
			e.printStackTrace(System.out);
			throw e;
		}
	}
	
	/**
	 * Returns the JSESSIONID cookie string, or null if none was found or the exchange failed.
	 */
	public static String getAdminLoginKey(String username, String password) throws IOException, URISyntaxException {
		String loginData = null;
		String cookie = null;
		Map<String, List<String>> headers = null;

		try { 
			// Builds a form body such as "autho=bob&password=p%40ss", with each name and value
			// URL-encoded.
			loginData = URLEncoder.encode("autho", "UTF-8") + "=" + URLEncoder.encode(username, "UTF-8") + "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(password, "UTF-8");
		} catch (IOException e2) {
			e2.printStackTrace();
		}

		if (loginData != null)
		{
		    DataOutputStream dos = null;
			HttpURLConnection con = null;
			try {
			    // The login path lies under the admin context, so a token kept from an earlier
			    // login is added here as "&name=value".
			    con = GBMCommunication.getConnection("/" + mAdminContext + "/Login?gbmsecuretoken=true");
		        con.setDoOutput(true);
		        con.setUseCaches(false);
		        con.setRequestProperty("Content-type","application/x-www-form-urlencoded; charset=UTF-8");
		        // Opening the output stream starts the request. The body has to be fully written
		        // before the response headers are read.
		        dos = new DataOutputStream(con.getOutputStream()); 

			    dos.writeBytes(loginData);
			    dos.flush();
			    dos.close();
			    dos = null;
			    
			    try {
			        // Reading the header fields waits for the response. If there is no Set-Cookie
			        // header, get returns null and the loop throws. The empty catch swallows that,
			        // leaves cookie null and sends control to the CookieHandler fallback.
			        headers = con.getHeaderFields();
			        List<String> cookies = headers.get("Set-Cookie");
			        for (String curCookie : cookies) {
			            if (curCookie.startsWith("JSESSIONID=")) {
			                cookie = curCookie;
			                break;
			            }
			        }
		        }
			    catch (Exception ex) {
		        }
			    
			    // couldn't find the cookie; see if we can get it from cookiehandler
			    if (cookie == null) {
			        CookieHandler handler = CookieHandler.getDefault();
			        if (handler != null) {
				        // The lookup URL has no port, so the handler is asked for cookies stored
				        // against the protocol's default port.
				        URL url = new URL(mProtocol + "://" + mHostName + "/gbm/pmodeler");
				        headers = handler.get(url.toURI(), headers);
				        List<String> values = headers.get("Cookie");
				        Iterator<String> iter = values.iterator();
				        while (iter.hasNext()) {
				            // Cookie header values are split on spaces. A piece "JSESSIONID=abc"
				            // becomes "JSESSIONID=abc;Path=/dashboard/;HttpOnly", and a piece that
				            // already ends in ";" gets no extra semicolon.
				            String[] splits = iter.next().split(" ");
				            for (int i = 0; i < splits.length; i++) {
				                if (splits[i].startsWith("JSESSIONID")) {
				                    // this is hardcoding this path
				                    cookie = splits[i] + (splits[i].endsWith(";") ? "" : ";") + "Path=/dashboard/;HttpOnly";
				                    break;
				                }
				            }
				        }
			        }
			    }
			    
			    // Keep the CSRF token name and value returned by the server.
			    mAdminCsrfTokenName = con.getHeaderField("sc_csrf_token_name");
			    mAdminCsrfTokenValue = con.getHeaderField("sc_csrf_token_value");
				// The headers are read from the same login response. A missing header becomes
				// empty, which turns off token appending in getConnection.
				if (mAdminCsrfTokenName == null) {
					mAdminCsrfTokenName = "";
				}

				if (mAdminCsrfTokenValue == null) {
					mAdminCsrfTokenValue = "";
				}
			    
			} catch (IOException e) {
				// IO failures are printed and not rethrown, so the method then returns whatever
				// cookie it had found, often null.
				e.printStackTrace();	
			} finally {
			    // dos is only non-null here if writing failed, because the normal path already
			    // closed it and set it to null.
			    if (dos != null) {
					try {
						dos.close();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				if (con != null) {
					con.disconnect();
				}

				// The dialog appears whenever no cookie was found, including after a caught
				// exception.
				if (cookie == null) {
					Logger.getInstance().showErrorDialog("Unable to retrieve cookie");
				}
			}
	  	}
		return cookie;
	}

	
	
}
