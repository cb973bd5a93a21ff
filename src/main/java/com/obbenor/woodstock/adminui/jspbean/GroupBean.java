/*
 * Every constructor and method of GroupBean throws java.lang.Error at once, before any argument is
 * read or any field is set. Each Error message is a header line followed by entries, each starting
 * with a tab and ending with a newline. The only constructor throws, so new GroupBean() never
 * returns, and any subclass constructor fails the same way through its implicit super() call. The
 * methods share no state and need no call order, and each one's outcome is the same whatever its
 * arguments, null included.
 */
package com.obbenor.woodstock.adminui.jspbean;

import java.util.Properties;

import com.obbenor.woodstock.security.Group;
import com.obbenor.woodstock.ui.jspbean.LangBean;
import com.obbenor.woodstock.util.NameValuePairs;
import com.obbenor.woodstock.ui.Wizard;
import com.obbenor.woodstock.ui.WizardStep;

/**
 * Built with unresolved compilation problems: every member fails with an
 * Error listing them.
 */
public class GroupBean {

    private Properties props;
    private Group grp;

    private static final String GROUP_STRING = "GROUP";
    private static final String PERM_STRING = "PERM";
    /**
     * ENABLED_CHECKBOX and DISABLED_CHECKBOX are dotted key strings with the same images.Accounts
     * prefix and different last segments.
     */
    private static final String ENABLED_CHECKBOX = "images.Accounts.onbutton";
    private static final String DISABLED_CHECKBOX = "images.Accounts.inactiveButton";

    /**
     * Throws before props or grp is assigned. Error is not a subclass of Exception, so a catch
     * (Exception e) around new GroupBean() lets it pass. Its message is far longer than any
     * method's.
     */
    public GroupBean() {
        throw new Error("Unresolved compilation problems: \n\tThe import com.obbenor.woodstock.ui cannot be resolved\n\tThe import com.obbenor.woodstock.util cannot be resolved\n\tThe import com.obbenor.woodstock.security cannot be resolved\n\tThe import com.obbenor.woodstock.util cannot be resolved\n\tThe import com.pelmevel cannot be resolved\n\tThe import com.obbenor.woodstock.security cannot be resolved\n\tThe import com.obbenor.woodstock.util cannot be resolved\n\tThe import com.obbenor.woodstock.ui cannot be resolved\n\tThe import com.obbenor.woodstock.ui cannot be resolved\n\tThe import com.obbenor.woodstock.ui cannot be resolved\n\tThe import com.obbenor.woodstock.util cannot be resolved\n\tThe import com.obbenor.woodstock.util cannot be resolved\n\tThe import com.obbenor.woodstock.ui cannot be resolved\n\tThe import com.obbenor.woodstock.security cannot be resolved\n\tThe import com.obbenor.woodstock.ui cannot be resolved\n\tThe import com.obbenor.woodstock.ui cannot be resolved\n\tWizardBeanBase cannot be resolved to a type\n\tWizardBean cannot be resolved to a type\n\tGroup cannot be resolved to a type\n\tGroup cannot be resolved to a type\n\tLangBean cannot be resolved to a type\n\tGroup cannot be resolved to a type\n\tGroup cannot be resolved to a type\n\tGroup cannot be resolved to a type\n\tGroup cannot be resolved to a type\n\tlangbean cannot be resolved or is not a field\n\tThe method getHeader() of type GroupBean must override or implement a supertype method\n\tGroup cannot be resolved to a type\n\tGroup cannot be resolved to a type\n\twiz cannot be resolved or is not a field\n\tGroup cannot be resolved to a type\n\tGroup cannot be resolved to a type\n\tlangbean cannot be resolved or is not a field\n\tlangbean cannot be resolved or is not a field\n\tpage cannot be resolved or is not a field\n\tpage cannot be resolved or is not a field\n\tWizardBeanBase cannot be resolved to a type\n\tThe method getValidator() of type GroupBean must override or implement a supertype method\n\tpage cannot be resolved or is not a field\n\tlangbean cannot be resolved or is not a field\n\twiz cannot be resolved or is not a field\n\tlangbean cannot be resolved or is not a field\n\tpage cannot be resolved or is not a field\n\tlangbean cannot be resolved or is not a field\n\tpage cannot be resolved or is not a field\n\tThe method multiPickerValidator(StringBuffer, String) is undefined for the type GroupBean\n\tThe method getInputs() of type GroupBean must override or implement a supertype method\n\tGroup cannot be resolved to a type\n\tGroup cannot be resolved to a type\n\twiz cannot be resolved or is not a field\n\tpage cannot be resolved or is not a field\n\tpage cannot be resolved or is not a field\n\tpage cannot be resolved or is not a field\n\tpage cannot be resolved or is not a field\n\tpage cannot be resolved or is not a field\n\tpage cannot be resolved or is not a field\n\tpage cannot be resolved or is not a field\n\tNameValuePairs cannot be resolved to a type\n\tNameValuePairs cannot be resolved to a type\n\tNameValuePairs cannot be resolved to a type\n\tNameValuePairs cannot be resolved to a type\n\tManager cannot be resolved\n\tGroup cannot be resolved to a type\n\tGroup cannot be resolved to a type\n\tGroup cannot be resolved to a type\n\tBaseUIGlobals cannot be resolved\n\tBaseUIGlobals cannot be resolved\n\tGroup cannot be resolved to a type\n\tSessionInfo cannot be resolved to a type\n\tSessionInfo cannot be resolved to a type\n\twiz cannot be resolved or is not a field\n\tGroup cannot be resolved to a type\n\twiz cannot be resolved or is not a field\n\tWizard cannot be resolved to a type\n\twiz cannot be resolved or is not a field\n\tGroup cannot be resolved to a type\n\tBaseUIGlobals cannot be resolved to a variable\n\tBaseUIGlobals cannot be resolved\n\tBaseUIGlobals cannot be resolved\n\twiz cannot be resolved or is not a field\n\twiz cannot be resolved or is not a field\n\tThe method buildMultiPickerJScript(StringBuffer) is undefined for the type GroupBean\n\tGroup cannot be resolved to a type\n\tGroup cannot be resolved to a type\n\tNameValuePairs cannot be resolved to a type\n\tNameValuePairs cannot be resolved to a type\n\tGroup cannot be resolved to a type\n\tGroup cannot be resolved to a type\n\tlangbean cannot be resolved or is not a field\n\tGroup cannot be resolved to a type\n\tThe method startStripeCell(StringBuffer, String, String) is undefined for the type GroupBean\n\tNameValuePairs cannot be resolved to a type\n\tThe method toString() of type GroupBean must override or implement a supertype method\n\tThe method spacerLine(StringBuffer) of type GroupBean must override or implement a supertype method\n\tThe method getActionButtons() of type GroupBean must override or implement a supertype method\n\tWizard cannot be resolved to a type\n\tThe method makeImage(StringBuffer, String, null, String, null) is undefined for the type GroupBean\n\tNameValuePairs cannot be resolved to a type\n\tNameValuePairs cannot be resolved to a type\n\tGroup cannot be resolved to a type\n");
    }

    /**
     * Throws before lang or group is read, so passing null or a real object gives the same Error.
     * Its message lists three entries.
     */
    public void init(LangBean lang, Group group) {
        throw new Error("Unresolved compilation problems: \n\tLangBean cannot be resolved to a type\n\tGroup cannot be resolved to a type\n\tGroup cannot be resolved to a type\n");
    }

    /**
     * Never returns a title string: the call always ends in an Error whose message lists three
     * entries, so no caller ever receives a value from it.
     */
    public String getTitle() {
        throw new Error("Unresolved compilation problems: \n\tGroup cannot be resolved to a type\n\tGroup cannot be resolved to a type\n\tlangbean cannot be resolved or is not a field\n");
    }

    /**
     * Never returns a header. The thrown message lists eleven entries.
     */
    public String getHeader() {
        throw new Error("Unresolved compilation problems: \n\tThe method getHeader() of type GroupBean must override or implement a supertype method\n\tGroup cannot be resolved to a type\n\tGroup cannot be resolved to a type\n\twiz cannot be resolved or is not a field\n\tGroup cannot be resolved to a type\n\tGroup cannot be resolved to a type\n\tlangbean cannot be resolved or is not a field\n\tlangbean cannot be resolved or is not a field\n\tpage cannot be resolved or is not a field\n\tpage cannot be resolved or is not a field\n\tWizardBeanBase cannot be resolved to a type\n");
    }

    /**
     * Never returns a validator string. The thrown message lists nine entries.
     */
    public String getValidator() {
        throw new Error("Unresolved compilation problems: \n\tThe method getValidator() of type GroupBean must override or implement a supertype method\n\tpage cannot be resolved or is not a field\n\tlangbean cannot be resolved or is not a field\n\twiz cannot be resolved or is not a field\n\tlangbean cannot be resolved or is not a field\n\tpage cannot be resolved or is not a field\n\tlangbean cannot be resolved or is not a field\n\tpage cannot be resolved or is not a field\n\tThe method multiPickerValidator(StringBuffer, String) is undefined for the type GroupBean\n");
    }

    /**
     * Never returns an inputs string. The thrown message lists eleven entries, seven of them the
     * same entry repeated.
     */
    public String getInputs() {
        throw new Error("Unresolved compilation problems: \n\tThe method getInputs() of type GroupBean must override or implement a supertype method\n\tGroup cannot be resolved to a type\n\tGroup cannot be resolved to a type\n\twiz cannot be resolved or is not a field\n\tpage cannot be resolved or is not a field\n\tpage cannot be resolved or is not a field\n\tpage cannot be resolved or is not a field\n\tpage cannot be resolved or is not a field\n\tpage cannot be resolved or is not a field\n\tpage cannot be resolved or is not a field\n\tpage cannot be resolved or is not a field\n");
    }

    /**
     * Throws before anything is appended, so buff keeps exactly the contents the caller passed in.
     * The same holds for every method below that takes a StringBuffer.
     */
    private void buildGroupSelect(StringBuffer buff) {
        throw new Error("Unresolved compilation problems: \n\tNameValuePairs cannot be resolved to a type\n\tNameValuePairs cannot be resolved to a type\n\tNameValuePairs cannot be resolved to a type\n\tNameValuePairs cannot be resolved to a type\n\tManager cannot be resolved\n\tGroup cannot be resolved to a type\n\tGroup cannot be resolved to a type\n\tGroup cannot be resolved to a type\n\tBaseUIGlobals cannot be resolved\n\tBaseUIGlobals cannot be resolved\n\tGroup cannot be resolved to a type\n\tSessionInfo cannot be resolved to a type\n\tSessionInfo cannot be resolved to a type\n\twiz cannot be resolved or is not a field\n\tGroup cannot be resolved to a type\n\twiz cannot be resolved or is not a field\n\tWizard cannot be resolved to a type\n\twiz cannot be resolved or is not a field\n\tGroup cannot be resolved to a type\n\tBaseUIGlobals cannot be resolved to a variable\n\tBaseUIGlobals cannot be resolved\n\tBaseUIGlobals cannot be resolved\n\twiz cannot be resolved or is not a field\n\twiz cannot be resolved or is not a field\n\tThe method buildMultiPickerJScript(StringBuffer) is undefined for the type GroupBean\n");
    }

    /**
     * Leaves buff untouched and throws an Error whose message lists two entries.
     */
    private void buildPermSelect(StringBuffer buff) {
        throw new Error("Unresolved compilation problems: \n\tGroup cannot be resolved to a type\n\tGroup cannot be resolved to a type\n");
    }

    /**
     * Leaves buff untouched. The message holds a single entry, and its header is worded in the
     * singular to match.
     */
    private void buildRightsSelect(StringBuffer buff) {
        throw new Error("Unresolved compilation problem: \n\tNameValuePairs cannot be resolved to a type\n");
    }

    /**
     * None of the eight arguments affects the result. For example, isSection true or false, or any
     * numKey, gives the same Error, and buff is not written.
     */
    public void buildRightsRow(StringBuffer buff, String sectionKey,
            String sectionTitle, String sectionImg, NameValuePairs privList,
            String tag, String numKey, boolean isSection) {
        throw new Error("Unresolved compilation problem: \n\tNameValuePairs cannot be resolved to a type\n");
    }

    /**
     * Leaves buff untouched and throws an Error with one entry.
     */
    private void buildAccQuestion(StringBuffer buff) {
        throw new Error("Unresolved compilation problem: \n\tGroup cannot be resolved to a type\n");
    }

    /**
     * Leaves buff untouched and throws an Error with one entry.
     */
    private void buildGroupName(StringBuffer buff) {
        throw new Error("Unresolved compilation problem: \n\tGroup cannot be resolved to a type\n");
    }

    /**
     * Leaves buff untouched and throws an Error with one entry.
     */
    private void buildIdentity(StringBuffer buff) {
        throw new Error("Unresolved compilation problem: \n\tlangbean cannot be resolved or is not a field\n");
    }

    /**
     * Public and returns a String in its signature, but it never returns one: every call throws an
     * Error with one entry.
     */
    public String getGroupDetails() {
        throw new Error("Unresolved compilation problem: \n\tGroup cannot be resolved to a type\n");
    }

    /**
     * Leaves buff untouched and throws an Error with one entry.
     */
    private void buildConfirm(StringBuffer buff) {
        throw new Error("Unresolved compilation problem: \n\tThe method startStripeCell(StringBuffer, String, String) is undefined for the type GroupBean\n");
    }

    /**
     * Package-private. allPerms, permList and the key strings have no effect, and every call ends
     * in the same one-entry Error.
     */
    void buildConfirmPermRow(StringBuffer buff, String secKey, String secURL,
            String tag, NameValuePairs permList, boolean allPerms) {
        throw new Error("Unresolved compilation problem: \n\tNameValuePairs cannot be resolved to a type\n");
    }

    /**
     * Overrides Object.toString, so any implicit string conversion of a GroupBean, such as
     * concatenation or String.valueOf, would end in this Error instead of Object's default text.
     */
    @Override
    public String toString() {
        throw new Error("Unresolved compilation problem: \n\tThe method toString() of type GroupBean must override or implement a supertype method\n");
    }

    /**
     * Public one-argument overload. It does not call the private spacerLine(StringBuffer, int)
     * below; each overload throws its own message.
     */
    public void spacerLine(StringBuffer buff) {
        throw new Error("Unresolved compilation problem: \n\tThe method spacerLine(StringBuffer) of type GroupBean must override or implement a supertype method\n");
    }

    /**
     * Never returns buttons markup. The thrown message has one entry.
     */
    public String getActionButtons() {
        throw new Error("Unresolved compilation problem: \n\tThe method getActionButtons() of type GroupBean must override or implement a supertype method\n");
    }

    /**
     * row, col and span are plain ints, yet any values, including zero or negatives, give the same
     * Error. wb, currStep and prefix are not read, so null makes no difference.
     */
    String getLinks(Wizard wb, int row, int col, int span, WizardStep currStep,
            String prefix) {
        throw new Error("Unresolved compilation problem: \n\tWizard cannot be resolved to a type\n");
    }

    /**
     * Private overload that takes gifHeight as an int. The value, for example 0 or 10, does not
     * change the one-entry Error it throws.
     */
    private void spacerLine(StringBuffer buff, int gifHeight) {
        throw new Error("Unresolved compilation problem: \n\tThe method makeImage(StringBuffer, String, null, String, null) is undefined for the type GroupBean\n");
    }

    /**
     * The only message here with no entries: it ends right after the header line's newline, so
     * code that parses these messages must allow an empty list.
     */
    private void buildVMPickerHiddenFormData(StringBuffer buff) {
        throw new Error("Unresolved compilation problem: \n");
    }

    /**
     * available and selected are not read, so null or empty lists give the same one-entry Error,
     * and buff is unchanged.
     */
    void buildMboxMultiPicker(StringBuffer buff, NameValuePairs available,
            NameValuePairs selected) {
        throw new Error("Unresolved compilation problem: \n\tNameValuePairs cannot be resolved to a type\n");
    }

    /**
     * Ten parameters. gifHeight here is a String, unlike the int gifHeight of spacerLine.
     * numVisible, rightList and the text arguments do not change the one-entry Error, and buff is
     * not written.
     */
    void buildFilter(StringBuffer buff, String header, String text,
            String altText, String gifHeight, String title, String secondTitle,
            String tip, NameValuePairs rightList, int numVisible) {
        throw new Error("Unresolved compilation problem: \n\tNameValuePairs cannot be resolved to a type\n");
    }

    /**
     * Declared to return a StringBuffer but never returns one. Every call throws an Error with one
     * entry, so a null check on the result is never reached.
     */
    public StringBuffer retrieveGroupPermissions() {
        throw new Error("Unresolved compilation problem: \n\tGroup cannot be resolved to a type\n");
    }
}
