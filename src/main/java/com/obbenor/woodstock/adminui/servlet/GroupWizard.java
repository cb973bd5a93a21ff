/*
 * Every member of GroupWizard ends by throwing java.lang.Error before it reads any of its
 * arguments, whether those are a request, a response, a wizard or a Group from the security
 * package. No fields are declared, so no state is shared between calls and no call order matters;
 * each call fails the same way on its own. The Error is unchecked, so it passes through handlers
 * written for Exception until a catch for Error or Throwable stops it, while finally blocks on the
 * way still run.
 */
package com.obbenor.woodstock.adminui.servlet;

import java.io.IOException;

import com.obbenor.woodstock.security.Group;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.ServletException;
import com.obbenor.woodstock.ui.Wizard;

/**
 * Every member here, the constructor included, throws java.lang.Error. No instance can be built,
 * and none of the methods below ever returns normally.
 */
public class GroupWizard {

	/**
	 * Always throws Error. Instantiation fails for this class and for any subclass, whose
	 * constructor must call this one. A catch (Exception) does not intercept it, because Error is
	 * not an Exception.
	 */
	public GroupWizard() {
		// The implicit Object constructor call completes before this throw, but no reference to
		// the new object ever reaches the caller. Each attempt builds a fresh Error with its own
		// stack trace. The message is a fixed string literal, and no value from the call is added
		// to it.
		throw new Error("Unresolved compilation problems: \n\tThe import com.obbenor.woodstock.security cannot be resolved\n\tThe import com.obbenor.woodstock.util cannot be resolved\n\tThe import com.obbenor.woodstock.util cannot be resolved\n\tThe import com.obbenor.woodstock.security cannot be resolved\n\tThe import com.obbenor.woodstock.ui cannot be resolved\n\tThe import com.obbenor.woodstock.util cannot be resolved\n\tThe import com.obbenor.woodstock.security cannot be resolved\n\tThe import javax.servlet cannot be resolved\n\tThe import com.obbenor.woodstock.ui cannot be resolved\n\tThe import javax.servlet cannot be resolved\n\tThe import com.obbenor.woodstock.ui cannot be resolved\n\tThe import com.obbenor.woodstock.event cannot be resolved\n\tThe import com.obbenor.woodstock.dmi cannot be resolved\n\tThe import com.obbenor.woodstock.event cannot be resolved\n\tThe import com.obbenor.woodstock.security cannot be resolved\n\tThe import com.obbenor.woodstock.ui cannot be resolved\n\tThe import com.obbenor.woodstock.util cannot be resolved\n\tThe import com.obbenor.woodstock.ui cannot be resolved\n\tThe import javax.servlet cannot be resolved\n\tThe import javax.servlet cannot be resolved\n\tThe import com.obbenor.woodstock.ui cannot be resolved\n\tWizardBase cannot be resolved to a type\n\tThe method getServletInfo() of type GroupWizard must override or implement a supertype method\n\tHttpServletRequest cannot be resolved to a type\n\tHttpServletResponse cannot be resolved to a type\n\tServletException cannot be resolved to a type\n\tHttpSession cannot be resolved to a type\n\tSessionInfo cannot be resolved to a type\n\tSessionInfo cannot be resolved to a type\n\tUtil cannot be resolved\n\tBaseUIGlobals cannot be resolved to a variable\n\tBaseUIGlobals cannot be resolved\n\tWizard cannot be resolved to a type\n\tGroup cannot be resolved to a type\n\tGroup cannot be resolved to a type\n\tSyntax error, insert \"else Statement\" to complete IfStatement\n\tSyntax error, insert \"}\" to complete Block\n\tSyntax error, insert \"}\" to complete BlockStatements\n\tBaseUIGlobals cannot be resolved\n\tWizard cannot be resolved to a type\n\tHttpServletRequest cannot be resolved to a type\n\tGroup cannot be resolved to a type\n\tHttpSession cannot be resolved to a type\n\tSessionInfo cannot be resolved to a type\n\tSessionInfo cannot be resolved to a type\n\tUser cannot be resolved to a type\n\tUser cannot be resolved to a type\n\tCacheManager cannot be resolved\n\tGroup cannot be resolved\n\tGroup cannot be resolved to a type\n\tGroup cannot be resolved to a type\n\tCacheManager cannot be resolved\n\tGroup cannot be resolved\n\tLangBean cannot be resolved to a type\n\tLangBean cannot be resolved to a type\n\tUtil cannot be resolved\n\tGroup cannot be resolved\n\tGroup cannot be resolved\n\tGroup cannot be resolved to a type\n\tGroup cannot be resolved to a type\n\tCacheManager cannot be resolved\n\tGroup cannot be resolved\n\tLangBean cannot be resolved to a type\n\tLangBean cannot be resolved to a type\n\tUtil cannot be resolved\n\tGroup cannot be resolved\n\tGroup cannot be resolved\n\tLangBean cannot be resolved to a type\n\tLangBean cannot be resolved to a type\n\tUtil cannot be resolved\n\tBaseUIGlobals cannot be resolved\n\tLangBean cannot be resolved to a type\n\tLangBean cannot be resolved to a type\n\tUtil cannot be resolved\n\tGroup cannot be resolved to a type\n\tNameValuePairs cannot be resolved to a type\n\tBaseUIGlobals cannot be resolved to a variable\n\tThe method getGroup(String) is undefined for the type SecurityManager\n\tNameValue cannot be resolved to a type\n\tNameValuePairs cannot be resolved to a type\n\tBaseUIGlobals cannot be resolved to a variable\n\tThe method getGroup(String) is undefined for the type SecurityManager\n\tNameValue cannot be resolved to a type\n\tNameValue cannot be resolved to a type\n\tNameValuePairs cannot be resolved to a type\n\tNameValue cannot be resolved to a type\n\tNameValuePairs cannot be resolved to a type\n\tNameValuePairs cannot be resolved to a type\n\tPermission cannot be resolved to a type\n\tNameValuePairs cannot be resolved to a type\n\tNameValue cannot be resolved to a type\n\tNameValue cannot be resolved to a type\n\tBaseUIGlobals cannot be resolved\n\tLangBean cannot be resolved to a type\n\tLangBean cannot be resolved to a type\n");
	}

	/**
	 * Always throws Error instead of returning a description string.
	 */
	public String getServletInfo() {
		// No string and no null is ever returned. Code that shows or logs this value must catch
		// Error or Throwable to keep going. With no parameters, no input can lead to any other
		// result.
		throw new Error("Unresolved compilation problem: \n\tThe method getServletInfo() of type GroupWizard must override or implement a supertype method\n");
	}

	/**
	 * Declares ServletException and IOException, but the body only ever throws Error. Handlers
	 * written for those checked types never receive this failure.
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException {
		// Nothing is written to the response, and nothing is read from the request, before the
		// throw. Callers must still catch or declare ServletException and IOException, because the
		// compiler enforces the throws clause even though neither is ever thrown here.
		throw new Error("Unresolved compilation problems: \n\tHttpServletRequest cannot be resolved to a type\n\tHttpServletResponse cannot be resolved to a type\n\tServletException cannot be resolved to a type\n\tHttpSession cannot be resolved to a type\n\tSessionInfo cannot be resolved to a type\n\tSessionInfo cannot be resolved to a type\n\tUtil cannot be resolved\n\tBaseUIGlobals cannot be resolved to a variable\n\tBaseUIGlobals cannot be resolved\n\tWizard cannot be resolved to a type\n\tGroup cannot be resolved to a type\n\tGroup cannot be resolved to a type\n\tSyntax error, insert \"else Statement\" to complete IfStatement\n\tSyntax error, insert \"}\" to complete Block\n\tSyntax error, insert \"}\" to complete BlockStatements\n\tBaseUIGlobals cannot be resolved\n");
	}

	/**
	 * Package-private, and always throws Error regardless of the wizard, request or group passed
	 * in, null included. It never produces the boolean result its signature declares.
	 */
	boolean updateGroup(Wizard wizard, HttpServletRequest request,
	                    Group group) {
		// This method declares no checked exceptions, so callers need no try block to compile, yet
		// the unchecked Error still escapes. Since the arguments are never read, the Group passed
		// in cannot be changed by this call.
		throw new Error("Unresolved compilation problems: \n\tWizard cannot be resolved to a type\n\tHttpServletRequest cannot be resolved to a type\n\tGroup cannot be resolved to a type\n\tHttpSession cannot be resolved to a type\n\tSessionInfo cannot be resolved to a type\n\tSessionInfo cannot be resolved to a type\n\tUser cannot be resolved to a type\n\tUser cannot be resolved to a type\n\tCacheManager cannot be resolved\n\tGroup cannot be resolved\n\tGroup cannot be resolved to a type\n\tGroup cannot be resolved to a type\n\tCacheManager cannot be resolved\n\tGroup cannot be resolved\n\tLangBean cannot be resolved to a type\n\tLangBean cannot be resolved to a type\n\tUtil cannot be resolved\n\tGroup cannot be resolved\n\tGroup cannot be resolved\n\tGroup cannot be resolved to a type\n\tGroup cannot be resolved to a type\n\tCacheManager cannot be resolved\n\tGroup cannot be resolved\n\tLangBean cannot be resolved to a type\n\tLangBean cannot be resolved to a type\n\tUtil cannot be resolved\n\tGroup cannot be resolved\n\tGroup cannot be resolved\n\tLangBean cannot be resolved to a type\n\tLangBean cannot be resolved to a type\n\tUtil cannot be resolved\n\tBaseUIGlobals cannot be resolved\n\tLangBean cannot be resolved to a type\n\tLangBean cannot be resolved to a type\n\tUtil cannot be resolved\n\tGroup cannot be resolved to a type\n\tNameValuePairs cannot be resolved to a type\n\tBaseUIGlobals cannot be resolved to a variable\n\tThe method getGroup(String) is undefined for the type SecurityManager\n\tNameValue cannot be resolved to a type\n\tNameValuePairs cannot be resolved to a type\n\tBaseUIGlobals cannot be resolved to a variable\n\tThe method getGroup(String) is undefined for the type SecurityManager\n\tNameValue cannot be resolved to a type\n\tNameValue cannot be resolved to a type\n\tNameValuePairs cannot be resolved to a type\n\tNameValue cannot be resolved to a type\n\tNameValuePairs cannot be resolved to a type\n\tNameValuePairs cannot be resolved to a type\n\tPermission cannot be resolved to a type\n\tNameValuePairs cannot be resolved to a type\n\tNameValue cannot be resolved to a type\n\tNameValue cannot be resolved to a type\n\tBaseUIGlobals cannot be resolved\n\tLangBean cannot be resolved to a type\n\tLangBean cannot be resolved to a type\n");
	}

}
