/*
 * Declares an account bean whose state is a static SecurityManager reference, four private string
 * constants, a private Properties object and a protected EntityAutho field. Every constructor and
 * method body, as written, throws java.lang.Error with a message instead of returning. Creating an
 * instance therefore ends in that Error, and no method yields a String, a Vector or buffer
 * contents. The protected StringBuffer methods are the places where a subclass can supply its own
 * behaviour, but a subclass constructor must still run this class's constructor first.
 */
package com.obbenor.woodstock.adminui.jspbean;

import java.util.Properties;
import java.util.Vector;

import com.obbenor.woodstock.ui.EntityAutho;
import com.obbenor.woodstock.security.SecurityManager;
import com.obbenor.woodstock.util.NameValuePairs;

public class AccountBean {
	/**
	 * Static, so one reference is shared by every instance and every thread that loads this class;
	 * because it is not final, any assignment to it is seen by all instances at once.
	 */
	private static SecurityManager sm;

	private static final String GROUP_STRING = "GROUP";
	private static final String PERM_STRING = "PERM";
	private static final String ENABLED_CHECKBOX = "images.Accounts.onbutton";
	private static final String DISABLED_CHECKBOX = "images.Accounts.inactiveButton";

	/**
	 * Private with no accessor in this class, so only this class's own methods can read or replace
	 * these properties.
	 */
	private Properties props;
	/**
	 * Protected, so subclasses and classes in the same package can read or replace this account
	 * object directly without going through a method.
	 */
	protected EntityAutho usrAccount;

	/**
	 * The Error is thrown unconditionally before any field is set, so both new AccountBean() and
	 * any subclass constructor, which must call this one, end in that Error.
	 */
	public AccountBean() {
		throw new Error("Unresolved compilation problems: \n\tThe import com.obbenor.woodstock.util cannot be resolved\n\tThe import com.obbenor.woodstock.security cannot be resolved\n\tThe import com.obbenor.woodstock.security cannot be resolved\n\tThe import com.obbenor.woodstock.security cannot be resolved\n\tThe import com.obbenor.woodstock.ui cannot be resolved\n\tThe import com.obbenor.woodstock.util cannot be resolved\n\tThe import com.obbenor.woodstock.security cannot be resolved\n\tThe import com.obbenor.woodstock.security cannot be resolved\n\tThe import com.obbenor.security cannot be resolved\n\tThe import com.obbenor.woodstock.util cannot be resolved\n\tThe import com.obbenor.woodstock.util cannot be resolved\n\tThe import com.obbenor.woodstock.util cannot be resolved\n\tThe import com.obbenor.woodstock.ui cannot be resolved\n\tThe import com.obbenor.woodstock.ui cannot be resolved\n\tThe import com.obbenor.woodstock.ui cannot be resolved\n\tThe import com.obbenor.woodstock.util cannot be resolved\n\tThe import com.obbenor.woodstock.ui cannot be resolved\n\tThe import com.obbenor.woodstock.security cannot be resolved\n\tThe import com.obbenor.woodstock.ui cannot be resolved\n\tThe import com.obbenor.woodstock.ui cannot be resolved\n\tWizardBeanBase cannot be resolved to a type\n\tWizardBean cannot be resolved to a type\n\tEntityAutho cannot be resolved to a type\n\tDuplicate method AccountBean() in type AccountBean\n\tDuplicate method AccountBean() in type AccountBean\n\tThe method getHeader() of type AccountBean must override or implement a supertype method\n\twiz cannot be resolved or is not a field\n\tEntityAutho cannot be resolved to a type\n\tEntityAutho cannot be resolved to a type\n\twiz cannot be resolved or is not a field\n\tEntityAutho cannot be resolved to a type\n\tEntityAutho cannot be resolved to a type\n\tEntityAutho cannot be resolved to a type\n\tpage cannot be resolved or is not a field\n\tWizardBeanBase cannot be resolved to a type\n\tpage cannot be resolved or is not a field\n\tlangbean cannot be resolved or is not a field\n\tWizardBeanBase cannot be resolved to a type\n\tlangbean cannot be resolved or is not a field\n\tWizardBeanBase cannot be resolved to a type\n\tThe method getValidator() of type AccountBean must override or implement a supertype method\n\tEntityAutho cannot be resolved to a type\n\tEntityAutho cannot be resolved to a type\n\twiz cannot be resolved or is not a field\n\tEntityAutho cannot be resolved to a type\n\tpage cannot be resolved or is not a field\n\tpage cannot be resolved or is not a field\n\twiz cannot be resolved or is not a field\n\tManager cannot be resolved\n\tBaseUIGlobals cannot be resolved\n\tJavaScriptBuilder cannot be resolved\n\tlangbean cannot be resolved or is not a field\n\tlangbean cannot be resolved or is not a field\n\tlangbean cannot be resolved or is not a field\n\tEntityAutho cannot be resolved to a type\n\tEntityAutho cannot be resolved to a type\n\tEntityAutho cannot be resolved to a type\n\tEntityAutho cannot be resolved to a type\n\tBaseUIGlobals cannot be resolved\n\tlangbean cannot be resolved or is not a field\n\tlangbean cannot be resolved or is not a field\n\tlangbean cannot be resolved or is not a field\n\tlangbean cannot be resolved or is not a field\n\tlangbean cannot be resolved or is not a field\n\tlangbean cannot be resolved or is not a field\n\tSessionInfo cannot be resolved to a type\n\twiz cannot be resolved or is not a field\n\tThe method getInputs() of type AccountBean must override or implement a supertype method\n\tEntityAutho cannot be resolved to a type\n\tUtil cannot be resolved\n\tEntityAutho cannot be resolved to a type\n\tEntityAutho cannot be resolved to a type\n\tNameValue cannot be resolved to a type\n\tEntityAutho cannot be resolved to a type\n\tEntityAutho cannot be resolved to a type\n\tEntityAutho cannot be resolved to a type\n\tEntityAutho cannot be resolved to a type\n\tlangbean cannot be resolved or is not a field\n\tEntityAutho cannot be resolved to a type\n\tEntityAutho cannot be resolved to a type\n\tEntityAutho cannot be resolved to a type\n\tlangbean cannot be resolved or is not a field\n\tEntityAutho cannot be resolved to a type\n\tEntityAutho cannot be resolved to a type\n\tEntityAutho cannot be resolved to a type\n\tEntityAutho cannot be resolved to a type\n\tEntityAutho cannot be resolved to a type\n\tEntityAutho cannot be resolved to a type\n\tNameValuePairs cannot be resolved to a type\n\tNameValuePairs cannot be resolved to a type\n\tThe method startStripeCell(StringBuffer, String, String) is undefined for the type AccountBean\n\tNameValuePairs cannot be resolved to a type\n\tThe method toString() of type AccountBean must override or implement a supertype method\n\tlangbean cannot be resolved or is not a field\n\tNameValuePairs cannot be resolved to a type\n\tEntityAutho cannot be resolved to a type\n\tEntityAutho cannot be resolved to a type\n\tNameValuePairs cannot be resolved to a type\n\tThe method getInstance() is undefined for the type SecurityManager\n\tBaseUIGlobals cannot be resolved\n");
	}

	/**
	 * Public and takes no arguments, so a caller gets either a String or the Error; as written it
	 * is always the Error.
	 */
	public String getHeader() {
		throw new Error("Unresolved compilation problems: \n\tThe method getHeader() of type AccountBean must override or implement a supertype method\n\twiz cannot be resolved or is not a field\n\tEntityAutho cannot be resolved to a type\n\tEntityAutho cannot be resolved to a type\n\twiz cannot be resolved or is not a field\n\tEntityAutho cannot be resolved to a type\n\tEntityAutho cannot be resolved to a type\n\tEntityAutho cannot be resolved to a type\n\tpage cannot be resolved or is not a field\n\tWizardBeanBase cannot be resolved to a type\n\tpage cannot be resolved or is not a field\n\tlangbean cannot be resolved or is not a field\n\tWizardBeanBase cannot be resolved to a type\n\tlangbean cannot be resolved or is not a field\n\tWizardBeanBase cannot be resolved to a type\n");
	}

	public String getValidator() {
		throw new Error("Unresolved compilation problems: \n\tThe method getValidator() of type AccountBean must override or implement a supertype method\n\tEntityAutho cannot be resolved to a type\n\tEntityAutho cannot be resolved to a type\n\twiz cannot be resolved or is not a field\n\tEntityAutho cannot be resolved to a type\n\tpage cannot be resolved or is not a field\n\tpage cannot be resolved or is not a field\n\twiz cannot be resolved or is not a field\n\tManager cannot be resolved\n\tBaseUIGlobals cannot be resolved\n\tJavaScriptBuilder cannot be resolved\n\tlangbean cannot be resolved or is not a field\n\tlangbean cannot be resolved or is not a field\n\tlangbean cannot be resolved or is not a field\n\tEntityAutho cannot be resolved to a type\n\tEntityAutho cannot be resolved to a type\n\tEntityAutho cannot be resolved to a type\n\tEntityAutho cannot be resolved to a type\n\tBaseUIGlobals cannot be resolved\n\tlangbean cannot be resolved or is not a field\n\tlangbean cannot be resolved or is not a field\n\tlangbean cannot be resolved or is not a field\n\tlangbean cannot be resolved or is not a field\n\tlangbean cannot be resolved or is not a field\n\tlangbean cannot be resolved or is not a field\n\tSessionInfo cannot be resolved to a type\n\twiz cannot be resolved or is not a field\n");
	}

	public String getInputs() {
		throw new Error("Unresolved compilation problem: \n\tThe method getInputs() of type AccountBean must override or implement a supertype method\n");
	}

	/**
	 * Protected and not final, so a subclass may override it; only a caller that reaches this
	 * version, for example through super.getInputsExt, receives the Error.
	 */
	protected void getInputsExt(EntityAutho autho, StringBuffer buffer) {
		throw new Error("Unresolved compilation problem: \n\tEntityAutho cannot be resolved to a type\n");
	}

	/**
	 * Protected and overridable like getInputsExt; an override that calls super.getValidatorExt
	 * passes the Error on to its own caller.
	 */
	protected void getValidatorExt(StringBuffer buffer) {
		throw new Error("Unresolved compilation problem: \n\tUtil cannot be resolved\n");
	}

	private void buildAccTimeout(StringBuffer buffer) {
		throw new Error("Unresolved compilation problem: \n\tEntityAutho cannot be resolved to a type\n");
	}

	private void buildAuthentication(StringBuffer buffer) {
		throw new Error("Unresolved compilation problem: \n\tNameValue cannot be resolved to a type\n");
	}

	private void buildAccessibility(StringBuffer buffer) {
		throw new Error("Unresolved compilation problem: \n\tEntityAutho cannot be resolved to a type\n");
	}

	private void buildTheme(StringBuffer buffer) {
		throw new Error("Unresolved compilation problem: \n\tEntityAutho cannot be resolved to a type\n");
	}

	private void buildAccName(StringBuffer buffer) {
		throw new Error("Unresolved compilation problem: \n\tEntityAutho cannot be resolved to a type\n");
	}

	private void buildAuthType(StringBuffer buffer) {
		throw new Error("Unresolved compilation problem: \n\tEntityAutho cannot be resolved to a type\n");
	}

	/**
	 * Public, unlike most of the StringBuffer builders here, so code outside this class and
	 * package can call it with its own buffer, name, value, index and label.
	 */
	public void imageRadioJavascriptReload(StringBuffer buffer, String name, String value, int index,
			String label) {
		throw new Error("Unresolved compilation problem: \n\tlangbean cannot be resolved or is not a field\n");
	}

	private void buildRadioJavascriptReloadForAuthType(StringBuffer buffer, String authType) {
		throw new Error("Unresolved compilation problem: \n");
	}

	private void buildName(StringBuffer buffer) {
		throw new Error("Unresolved compilation problem: \n\tEntityAutho cannot be resolved to a type\n");
	}

	private void buildParentID(StringBuffer buffer) {
		throw new Error("Unresolved compilation problem: \n\tEntityAutho cannot be resolved to a type\n");
	}

	private void buildPolicyId(StringBuffer buffer) {
		throw new Error("Unresolved compilation problem: \n\tEntityAutho cannot be resolved to a type\n");
	}

	private void buildEntityID(StringBuffer buffer) {
		throw new Error("Unresolved compilation problem: \n\tlangbean cannot be resolved or is not a field\n");
	}

	private void buildEmail(StringBuffer buffer) {
		throw new Error("Unresolved compilation problem: \n\tEntityAutho cannot be resolved to a type\n");
	}

	private void buildPager(StringBuffer buffer) {
		throw new Error("Unresolved compilation problem: \n\tEntityAutho cannot be resolved to a type\n");
	}

	private void buildLanguage(StringBuffer buffer) {
		throw new Error("Unresolved compilation problem: \n\tEntityAutho cannot be resolved to a type\n");
	}

	private void buildAccPassword(StringBuffer buffer) {
		throw new Error("Unresolved compilation problem: \n\tEntityAutho cannot be resolved to a type\n");
	}

	private void buildPermSelect(StringBuffer buffer) {
		throw new Error("Unresolved compilation problem: \n\tEntityAutho cannot be resolved to a type\n");
	}

	private void buildRightsSelect(StringBuffer buffer) {
		throw new Error("Unresolved compilation problem: \n\tEntityAutho cannot be resolved to a type\n");
	}

	/**
	 * Public and takes the selected and available names as separate parameters, so callers outside
	 * the package can reach it; as written, any call ends in the Error.
	 */
	public void buildRightsRow(StringBuffer buffer, String label, String name, String type,
			NameValuePairs pairs, String selectedName, String availableName,
			boolean enabled) {
		throw new Error("Unresolved compilation problem: \n\tNameValuePairs cannot be resolved to a type\n");
	}

	private void buildGroupSelect(StringBuffer buffer) {
		throw new Error("Unresolved compilation problem: \n\tNameValuePairs cannot be resolved to a type\n");
	}

	/**
	 * Protected and overridable; a subclass that overrides it without calling super avoids this
	 * body's Error.
	 */
	protected void buildConfirmExt(EntityAutho autho, StringBuffer buffer) {
		throw new Error("Unresolved compilation problem: \n\tEntityAutho cannot be resolved to a type\n");
	}

	private void buildConfirm(StringBuffer buffer) {
		throw new Error("Unresolved compilation problem: \n\tThe method startStripeCell(StringBuffer, String, String) is undefined for the type AccountBean\n");
	}

	/**
	 * Package-private, so only classes in the jspbean package can call it.
	 */
	void buildConfirmPermRow(StringBuffer buffer, String label, String name,
			String type, NameValuePairs pairs, boolean enabled) {
		throw new Error("Unresolved compilation problem: \n\tNameValuePairs cannot be resolved to a type\n");
	}

	@Override
	public String toString() {
		throw new Error("Unresolved compilation problem: \n\tThe method toString() of type AccountBean must override or implement a supertype method\n");
	}

	private String timeFormat(int minutes) {
		throw new Error("Unresolved compilation problem: \n\tlangbean cannot be resolved or is not a field\n");
	}

	private void buildVMPickerHiddenFormData(StringBuffer buffer) {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Package-private like buildConfirmPermRow, so it can be reached only from the jspbean
	 * package.
	 */
	void buildMboxMultiPicker(StringBuffer buffer, NameValuePairs available,
			NameValuePairs selected) {
		throw new Error("Unresolved compilation problem: \n\tNameValuePairs cannot be resolved to a type\n");
	}

	/**
	 * Declared to return a String, but callers receive the Error rather than a value, so no result
	 * should be assumed.
	 */
	public String retrievePermissions() {
		throw new Error("Unresolved compilation problem: \n\tEntityAutho cannot be resolved to a type\n");
	}

	/**
	 * Returns a raw Vector, so callers would get no compile-time check of its element type; as
	 * written, the call ends in the Error.
	 */
	public Vector retrieveGroupPermissions() {
		throw new Error("Unresolved compilation problem: \n\tEntityAutho cannot be resolved to a type\n");
	}

	/**
	 * Package-private and takes the form, field, action and button names plus a size, so only
	 * jspbean classes can call it; as written, any call ends in the Error.
	 */
	void buildFilter(StringBuffer buffer, String formName, String fieldName, String label,
			String filter, String action, String button, String type, NameValuePairs pairs,
			int size) {
		throw new Error("Unresolved compilation problem: \n\tNameValuePairs cannot be resolved to a type\n");
	}
}
