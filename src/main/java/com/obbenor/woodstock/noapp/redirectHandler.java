package com.obbenor.woodstock.noapp;

import com.obbenor.woodstock.util.frame.Manager;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.AbstractHandler;

/**
 * Jetty handler that redirects one request path to another. With one argument the path is sent
 * to the node's root redirect (rootRedirect in the noapp set, "/dashboard" when not set). With
 * useRequestStringAsPrefix, every path under the request string is redirected and keeps what
 * follows the prefix. Other paths are left to the next handlers.
 */
public class redirectHandler extends AbstractHandler {

	private final String requestString;

	private final String redirectTo;

	private boolean useRequestStringAsPrefix = false;

	public redirectHandler(String requestString) {
		this(requestString, null);
	}

	public redirectHandler(String requestString, String redirectTo) {
		this.requestString = requestString;
		this.redirectTo = redirectTo;
	}

	public void setUseRequestStringAsPrefix(boolean useRequestStringAsPrefix) {
		this.useRequestStringAsPrefix = useRequestStringAsPrefix;
	}

	public void handle(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {
		String rest = null;
		if (target.equals(requestString)) {
			rest = "";
		} else if (useRequestStringAsPrefix && target.startsWith(requestString)
				&& (requestString.endsWith("/") || target.charAt(requestString.length()) == '/')) {
			rest = target.substring(requestString.length());
		}
		if (rest == null) {
			return;
		}
		String to = redirectTo;
		if (to == null) {
			to = Manager.getProperty("noapp", "rootRedirect");
			if (to == null) {
				to = "/dashboard";
			}
		}
		String query = request.getQueryString();
		response.sendRedirect(to + rest + (query == null ? "" : "?" + query));
		baseRequest.setHandled(true);
	}
}
