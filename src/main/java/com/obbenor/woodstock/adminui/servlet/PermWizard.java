/*
 * Declares a class with a constructor, a doPost taking servlet request and response objects, a
 * getServletInfo and a package-private updatePerm helper, and each of the four ends in a throw of
 * java.lang.Error with a fixed message. Control therefore always leaves by exception, no data
 * passes between the members, and there is no call order to keep. The imported request, response,
 * exception, Permission and Wizard types appear only in method signatures. Because Error is
 * unchecked, it travels up past any caller that catches only checked exceptions.
 */
package com.obbenor.woodstock.adminui.servlet;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import com.obbenor.woodstock.security.Permission;
import javax.servlet.ServletException;
import com.obbenor.woodstock.ui.Wizard;

/**
 * Every member of this class throws java.lang.Error unconditionally. None of them reads its
 * arguments or touches any state.
 */
public class PermWizard {
  /**
   * The constructor always throws, so no PermWizard instance can ever be created. The instance
   * methods below can't be reached through one.
   */
  public PermWizard() {
    // The message is one constant literal with entries separated by newline and tab, so every
    // failed construction reports the same text whatever the context. The throw comes before any
    // field is set, so no partly built object escapes.
    throw new Error("Unresolved compilation problems: \n\tThe import com.obbenor.woodstock.ui cannot be resolved\n\tThe import com.obbenor.woodstock.util cannot be resolved\n\tThe import javax.servlet cannot be resolved\n\tThe import com.obbenor.woodstock.ui cannot be resolved\n\tThe import javax.servlet cannot be resolved\n\tThe import com.obbenor.woodstock.ui cannot be resolved\n\tThe import com.obbenor.woodstock.event cannot be resolved\n\tThe import com.obbenor.woodstock.dmi cannot be resolved\n\tThe import com.obbenor.woodstock.event cannot be resolved\n\tThe import com.obbenor.woodstock.security cannot be resolved\n\tThe import com.obbenor.woodstock.ui cannot be resolved\n\tThe import com.obbenor.woodstock.ui cannot be resolved\n\tThe import com.obbenor.woodstock.util cannot be resolved\n\tThe import javax.servlet cannot be resolved\n\tThe import javax.servlet cannot be resolved\n\tThe import com.obbenor.woodstock.ui cannot be resolved\n\tWizardBase cannot be resolved to a type\n\tThe method getServletInfo() of type PermWizard must override or implement a supertype method\n\tHttpServletRequest cannot be resolved to a type\n\tHttpServletResponse cannot be resolved to a type\n\tServletException cannot be resolved to a type\n\tHttpSession cannot be resolved to a type\n\tSessionInfo cannot be resolved to a type\n\tUtil cannot be resolved\n\tSessionInfo cannot be resolved to a type\n\tBaseUIGlobals cannot be resolved to a variable\n\tBaseUIGlobals cannot be resolved\n\tWizard cannot be resolved to a type\n\tPermission cannot be resolved to a type\n\tPermission cannot be resolved to a type\n\tSyntax error on token(s), misplaced construct(s)\n\tSyntax error, insert \"Finally\" to complete BlockStatements\n\tSyntax error on token \"catch\", for expected\n\tSyntax error, insert \"else Statement\" to complete IfStatement\n\tSyntax error, insert \"}\" to complete BlockStatements\n\tBaseUIGlobals cannot be resolved to a variable\n\tBaseUIGlobals cannot be resolved\n\tWizard cannot be resolved to a type\n\tHttpServletRequest cannot be resolved to a type\n\tPermission cannot be resolved to a type\n\tHttpSession cannot be resolved to a type\n\tPermission cannot be resolved\n\tPermission cannot be resolved to a type\n\tPermission cannot be resolved to a type\n\tCacheManager cannot be resolved\n\tLangBean cannot be resolved to a type\n\tLangBean cannot be resolved to a type\n\tUtil cannot be resolved\n\tPermission cannot be resolved\n\tPermission cannot be resolved\n\tPermission cannot be resolved to a type\n\tPermission cannot be resolved to a type\n\tCacheManager cannot be resolved\n\tPermission cannot be resolved\n\tLangBean cannot be resolved to a type\n\tLangBean cannot be resolved to a type\n\tUtil cannot be resolved\n");
  }

  /**
   * This never returns a String. Callers get the Error instead.
   */
  public String getServletInfo() {
    // The message is a fixed literal that differs from the constructor's. Because of that, a stack
    // trace that shows this text could only come from a direct call on an instance, and no
    // instance can be created.
    throw new Error("Unresolved compilation problem: \n\tThe method getServletInfo() of type PermWizard must override or implement a supertype method\n");
  }

  /**
   * This always throws Error, which a catch of ServletException, IOException or Exception will not
   * intercept. The checked exceptions it declares are never actually thrown here, and nothing is
   * written to the response.
   */
  public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    // The throw happens before request or response is read, so this method sets no status, header
    // or body. Whatever the client receives is decided by the code that invoked doPost and caught
    // or logged the Error.
    throw new Error("Unresolved compilation problems: \n\tHttpServletRequest cannot be resolved to a type\n\tHttpServletResponse cannot be resolved to a type\n\tServletException cannot be resolved to a type\n\tHttpSession cannot be resolved to a type\n\tSessionInfo cannot be resolved to a type\n\tUtil cannot be resolved\n\tSessionInfo cannot be resolved to a type\n\tBaseUIGlobals cannot be resolved to a variable\n\tBaseUIGlobals cannot be resolved\n\tWizard cannot be resolved to a type\n\tPermission cannot be resolved to a type\n\tPermission cannot be resolved to a type\n\tSyntax error on token(s), misplaced construct(s)\n\tSyntax error, insert \"Finally\" to complete BlockStatements\n\tSyntax error on token \"catch\", for expected\n\tSyntax error, insert \"else Statement\" to complete IfStatement\n\tSyntax error, insert \"}\" to complete BlockStatements\n\tBaseUIGlobals cannot be resolved to a variable\n\tBaseUIGlobals cannot be resolved\n");
  }

  /**
   * This is package-private. It always throws, so it never yields true or false, whatever the
   * arguments, including null.
   */
  boolean updatePerm(Wizard wizard, HttpServletRequest request, Permission curPerm) {
    // Callers that branch on the boolean result never reach either branch, because the Error
    // leaves this method first. None of the three arguments is read or checked before the throw.
    throw new Error("Unresolved compilation problems: \n\tWizard cannot be resolved to a type\n\tHttpServletRequest cannot be resolved to a type\n\tPermission cannot be resolved to a type\n\tHttpSession cannot be resolved to a type\n\tPermission cannot be resolved\n\tPermission cannot be resolved to a type\n\tPermission cannot be resolved to a type\n\tCacheManager cannot be resolved\n\tLangBean cannot be resolved to a type\n\tLangBean cannot be resolved to a type\n\tUtil cannot be resolved\n\tPermission cannot be resolved\n\tPermission cannot be resolved\n\tPermission cannot be resolved to a type\n\tPermission cannot be resolved to a type\n\tCacheManager cannot be resolved\n\tPermission cannot be resolved\n\tLangBean cannot be resolved to a type\n\tLangBean cannot be resolved to a type\n\tUtil cannot be resolved\n");
  }
}
