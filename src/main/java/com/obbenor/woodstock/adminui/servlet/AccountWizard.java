/*
 * Every path through AccountWizard ends at a throw of java.lang.Error, so none of its
 * servlet-style entry points ever touches the request, response, authorization or wizard objects
 * passed to it. The class declares no fields, so no state is shared between calls and no call
 * order matters; each call fails the same way regardless of what ran before. Because Error is
 * unchecked, it climbs the call stack past ordinary catch (Exception) handlers until something
 * catches Error or Throwable, while finally blocks along the way still run.
 */
package com.obbenor.woodstock.adminui.servlet;

import java.io.IOException;

import com.obbenor.woodstock.ui.EntityAutho;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.ServletException;
import com.obbenor.woodstock.ui.UserAutho;
import com.obbenor.woodstock.ui.Wizard;

/**
 * Every member here, the constructor included, throws java.lang.Error. No instance can be built,
 * and none of the methods below ever returns normally.
 */
public class AccountWizard {

	/**
	 * Always throws Error. Any attempt to instantiate the class fails, and a catch (Exception)
	 * around the construction does not intercept it, because Error is not an Exception. A subclass
	 * fails the same way, since its constructor must call this one.
	 */
	public AccountWizard() {
		// The implicit call to the Object constructor runs first, then this throw, so no instance
		// is ever handed back to the caller. Each attempt allocates a new Error and fills in its
		// stack trace, which adds cost if construction is retried in a loop. The message is a
		// fixed string literal, and nothing from the caller is added to it.
		throw new Error("Unresolved compilation problems: \n\tThe import com.obbenor.woodstock.security cannot be resolved\n\tThe import com.obbenor.woodstock.security cannot be resolved\n\tThe import com.obbenor.woodstock.util cannot be resolved\n\tThe import com.obbenor.woodstock.util cannot be resolved\n\tThe import com.obbenor.woodstock.security cannot be resolved\n\tThe import com.obbenor.woodstock.ui cannot be resolved\n\tThe import com.obbenor.woodstock.util cannot be resolved\n\tThe import com.obbenor.woodstock.adminui.ISecurityFieldValidator cannot be resolved\n\tThe import com.obbenor.woodstock.ui cannot be resolved\n\tThe import com.obbenor.woodstock.security cannot be resolved\n\tThe import com.obbenor.woodstock.util cannot be resolved\n\tThe import com.obbenor.woodstock.security cannot be resolved\n\tThe import com.obbenor.woodstock.ui cannot be resolved\n\tThe import com.obbenor.woodstock.ui cannot be resolved\n\tThe import javax.servlet cannot be resolved\n\tThe import com.obbenor.woodstock.ui cannot be resolved\n\tThe import javax.servlet cannot be resolved\n\tThe import com.obbenor.woodstock.util cannot be resolved\n\tThe import com.obbenor.woodstock.ui cannot be resolved\n\tThe import com.obbenor.woodstock.event cannot be resolved\n\tThe import com.obbenor.woodstock.dmi cannot be resolved\n\tThe import com.obbenor.woodstock.event cannot be resolved\n\tThe import com.obbenor.woodstock.ui cannot be resolved\n\tThe import com.obbenor.woodstock.ui cannot be resolved\n\tThe import com.obbenor.woodstock.ui cannot be resolved\n\tThe import com.obbenor.woodstock.util cannot be resolved\n\tThe import javax.servlet cannot be resolved\n\tThe import javax.servlet cannot be resolved\n\tThe import com.obbenor.woodstock.ui cannot be resolved\n\tWizardBase cannot be resolved to a type\n\tThe method getServletInfo() of type AccountWizard must override or implement a supertype method\n\tHttpServletRequest cannot be resolved to a type\n\tHttpServletResponse cannot be resolved to a type\n\tServletException cannot be resolved to a type\n\tUtil cannot be resolved\n\tHttpSession cannot be resolved to a type\n\tSessionInfo cannot be resolved to a type\n\tSessionInfo cannot be resolved to a type\n\tBaseUIGlobals cannot be resolved to a variable\n\tBaseUIGlobals cannot be resolved\n\tWizard cannot be resolved to a type\n\tEntityAutho cannot be resolved to a type\n\tEntityAutho cannot be resolved to a type\n\tSyntax error on token(s), misplaced construct(s)\n\tSyntax error, insert \"Finally\" to complete BlockStatements\n\tSyntax error on token \"catch\", for expected\n\tSyntax error, insert \"else Statement\" to complete IfStatement\n\tSyntax error, insert \"}\" to complete BlockStatements\n\tBaseUIGlobals cannot be resolved to a variable\n\tBaseUIGlobals cannot be resolved\n\tHttpServletRequest cannot be resolved to a type\n\tUserAutho cannot be resolved to a type\n\tEntityAutho cannot be resolved to a type\n\tWizard cannot be resolved to a type\n\tServletException cannot be resolved to a type\n\tHttpSession cannot be resolved to a type\n\tEntityObject cannot be resolved to a type\n\tEntityObject cannot be resolved to a type\n\tSessionInfo cannot be resolved to a type\n\tSessionInfo cannot be resolved to a type\n\tBaseUIGlobals cannot be resolved\n\tBaseUIGlobals cannot be resolved to a variable\n\tBaseUIGlobals cannot be resolved\n\tUser cannot be resolved to a type\n\tUser cannot be resolved to a type\n\tCacheManager cannot be resolved\n\tBaseUIGlobals cannot be resolved to a variable\n\tBaseUIGlobals cannot be resolved\n\tBaseUIGlobals cannot be resolved to a variable\n\tBaseUIGlobals cannot be resolved\n\tGroup cannot be resolved\n\tGroup cannot be resolved to a type\n\tGroup cannot be resolved to a type\n\tCacheManager cannot be resolved\n\tBaseUIGlobals cannot be resolved\n\tLangBean cannot be resolved to a type\n\tLangBean cannot be resolved to a type\n\tUtil cannot be resolved\n\tLangBean cannot be resolved to a type\n\tLangBean cannot be resolved to a type\n\tISecurityFieldValidator cannot be resolved to a type\n\tISecurityFieldValidator cannot be resolved to a type\n\tPasswordUtil cannot be resolved\n\tPasswordUtil cannot be resolved\n\tPwdPolicy cannot be resolved to a type\n\tBaseUIGlobals cannot be resolved\n\tBaseUIGlobals cannot be resolved to a variable\n\tBaseUIGlobals cannot be resolved\n\tBaseUIGlobals cannot be resolved to a variable\n\tBaseUIGlobals cannot be resolved\n\tPasswordUtil cannot be resolved\n\tPasswordUtil cannot be resolved\n\tPasswordUtil cannot be resolved\n\tRole cannot be resolved to a type\n\tRole cannot be resolved to a type\n\tBaseUIGlobals cannot be resolved\n\tLangBean cannot be resolved to a type\n\tLangBean cannot be resolved to a type\n\tUtil cannot be resolved\n\tHttpServletRequest cannot be resolved to a type\n");
	}

	/**
	 * Always throws Error instead of returning a description string.
	 */
	public String getServletInfo() {
		// Neither a string nor null ever comes back. A caller that logs or shows this value gets
		// an Error instead, and must catch Error or Throwable to carry on. The method takes no
		// arguments, so no input changes that outcome.
		throw new Error("Unresolved compilation problem: \n\tThe method getServletInfo() of type AccountWizard must override or implement a supertype method\n");
	}

	/**
	 * Declares ServletException and IOException, but the body only ever throws Error. Callers that
	 * handle those checked types never see this failure through them.
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException {
		// The request and response are never read or written, so no status, header or body is set
		// here before the throw. The compiler still makes callers catch or declare the two listed
		// checked exceptions, even though this body never throws either of them. Passing null for
		// either argument ends in the same Error.
		throw new Error("Unresolved compilation problems: \n\tHttpServletRequest cannot be resolved to a type\n\tHttpServletResponse cannot be resolved to a type\n\tServletException cannot be resolved to a type\n\tUtil cannot be resolved\n\tHttpSession cannot be resolved to a type\n\tSessionInfo cannot be resolved to a type\n\tSessionInfo cannot be resolved to a type\n\tBaseUIGlobals cannot be resolved to a variable\n\tBaseUIGlobals cannot be resolved\n\tWizard cannot be resolved to a type\n\tEntityAutho cannot be resolved to a type\n\tEntityAutho cannot be resolved to a type\n\tSyntax error on token(s), misplaced construct(s)\n\tSyntax error, insert \"Finally\" to complete BlockStatements\n\tSyntax error on token \"catch\", for expected\n\tSyntax error, insert \"else Statement\" to complete IfStatement\n\tSyntax error, insert \"}\" to complete BlockStatements\n\tBaseUIGlobals cannot be resolved to a variable\n\tBaseUIGlobals cannot be resolved\n");
	}

	/**
	 * Package-private, and always throws Error, so it never produces the boolean result its
	 * signature declares.
	 */
	boolean updateAccount(HttpServletRequest request,
	                      UserAutho autho,
	                      EntityAutho entityAutho,
	                      Wizard wizard)
	throws ServletException, IOException {
		// No argument is read, so null, duplicate or inconsistent request, authorization and
		// wizard objects all end in the same throw. Because the throw comes first, no change of
		// any kind is made before it. The declared ServletException and IOException are never
		// thrown, but the compiler still makes callers handle or declare them.
		throw new Error("Unresolved compilation problems: \n\tHttpServletRequest cannot be resolved to a type\n\tUserAutho cannot be resolved to a type\n\tEntityAutho cannot be resolved to a type\n\tWizard cannot be resolved to a type\n\tServletException cannot be resolved to a type\n\tHttpSession cannot be resolved to a type\n\tEntityObject cannot be resolved to a type\n\tEntityObject cannot be resolved to a type\n\tSessionInfo cannot be resolved to a type\n\tSessionInfo cannot be resolved to a type\n\tBaseUIGlobals cannot be resolved\n\tBaseUIGlobals cannot be resolved to a variable\n\tBaseUIGlobals cannot be resolved\n\tUser cannot be resolved to a type\n\tUser cannot be resolved to a type\n\tCacheManager cannot be resolved\n\tBaseUIGlobals cannot be resolved to a variable\n\tBaseUIGlobals cannot be resolved\n\tBaseUIGlobals cannot be resolved to a variable\n\tBaseUIGlobals cannot be resolved\n\tGroup cannot be resolved\n\tGroup cannot be resolved to a type\n\tGroup cannot be resolved to a type\n\tCacheManager cannot be resolved\n\tBaseUIGlobals cannot be resolved\n\tLangBean cannot be resolved to a type\n\tLangBean cannot be resolved to a type\n\tUtil cannot be resolved\n\tLangBean cannot be resolved to a type\n\tLangBean cannot be resolved to a type\n\tISecurityFieldValidator cannot be resolved to a type\n\tISecurityFieldValidator cannot be resolved to a type\n\tPasswordUtil cannot be resolved\n\tPasswordUtil cannot be resolved\n\tPwdPolicy cannot be resolved to a type\n\tBaseUIGlobals cannot be resolved\n\tBaseUIGlobals cannot be resolved to a variable\n\tBaseUIGlobals cannot be resolved\n\tBaseUIGlobals cannot be resolved to a variable\n\tBaseUIGlobals cannot be resolved\n\tPasswordUtil cannot be resolved\n\tPasswordUtil cannot be resolved\n\tPasswordUtil cannot be resolved\n\tRole cannot be resolved to a type\n\tRole cannot be resolved to a type\n\tBaseUIGlobals cannot be resolved\n\tLangBean cannot be resolved to a type\n\tLangBean cannot be resolved to a type\n\tUtil cannot be resolved\n");
	}


	/**
	 * Protected, so a subclass may override it, but the version here always throws Error. An
	 * override is still never reachable, because building any subclass runs the throwing
	 * constructor above.
	 */
	protected boolean updateAccountExt(HttpServletRequest request,
	                                   UserAutho autho,
	                                   Wizard wizard) {
		// This method has no throws clause, so by Java's overriding rules an override may not
		// declare any checked exception either. The Error still escapes without one, because Error
		// is unchecked. The request, authorization and wizard arguments are never read, so null
		// ones give the same result.
		throw new Error("Unresolved compilation problem: \n\tHttpServletRequest cannot be resolved to a type\n");
	}

}
