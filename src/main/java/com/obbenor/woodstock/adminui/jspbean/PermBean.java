/*
 * Declares an admin UI bean in which the constructor and each method consist of a single throw of
 * java.lang.Error, so no data moves between members and nothing is ever built or returned. No
 * member calls another member, and none reads or writes the perm field, so there is no shared
 * state to keep consistent and no call order to follow. Any subclass constructor must run
 * PermBean() through super(), which throws, so no instance of this class or of a subclass can
 * finish construction. The imported LangBean, Permission, Wizard and WizardStep types appear only
 * in the field and method signatures.
 */
package com.obbenor.woodstock.adminui.jspbean;

import com.obbenor.woodstock.ui.jspbean.LangBean;
import com.obbenor.woodstock.security.Permission;
import com.obbenor.woodstock.ui.Wizard;
import com.obbenor.woodstock.ui.WizardStep;

/**
 * Every constructor and method of this class throws java.lang.Error and none returns normally, so
 * no caller ever receives a value from a member.
 */
public class PermBean {

    /**
     * Holds a Permission reference that no member assigns or reads; on an instance it would keep
     * its default of null.
     */
    private Permission perm;

    /**
     * This constructor always throws Error, so new PermBean() never completes and no instance can
     * be obtained through it. Error extends Throwable rather than Exception, so a catch (Exception
     * e) around this call does not intercept it; only catch (Error) or catch (Throwable) does.
     */
    public PermBean ()
    {
        // Error is unchecked, so the constructor declares no throws clause and callers are not
        // made to handle it; the message is fixed text and does not depend on any state.
        throw new Error("Unresolved compilation problems: \n\tThe import com.obbenor.woodstock.ui cannot be resolved\n\tThe import com.obbenor.woodstock.ui cannot be resolved\n\tThe import com.obbenor.woodstock.util cannot be resolved\n\tThe import com.obbenor.woodstock.util cannot be resolved\n\tThe import com.obbenor.woodstock.ui cannot be resolved\n\tThe import com.obbenor.woodstock.ui cannot be resolved\n\tThe import com.obbenor.woodstock.security cannot be resolved\n\tThe import com.obbenor.woodstock.ui cannot be resolved\n\tThe import com.obbenor.woodstock.ui cannot be resolved\n\tWizardBeanBase cannot be resolved to a type\n\tWizardBean cannot be resolved to a type\n\tPermission cannot be resolved to a type\n\tPermission cannot be resolved to a type\n\tLangBean cannot be resolved to a type\n\tPermission cannot be resolved to a type\n\tPermission cannot be resolved to a type\n\tPermission cannot be resolved to a type\n\tPermission cannot be resolved to a type\n\tlangbean cannot be resolved or is not a field\n\tThe method getHeader() of type PermBean must override or implement a supertype method\n\tPermission cannot be resolved to a type\n\tPermission cannot be resolved to a type\n\tPermission cannot be resolved to a type\n\twiz cannot be resolved or is not a field\n\tPermission cannot be resolved to a type\n\tPermission cannot be resolved to a type\n\tlangbean cannot be resolved or is not a field\n\tpage cannot be resolved or is not a field\n\tpage cannot be resolved or is not a field\n\tWizardBeanBase cannot be resolved to a type\n\tThe method getValidator() of type PermBean must override or implement a supertype method\n\tpage cannot be resolved or is not a field\n\tlangbean cannot be resolved or is not a field\n\twiz cannot be resolved or is not a field\n\tlangbean cannot be resolved or is not a field\n\tpage cannot be resolved or is not a field\n\tlangbean cannot be resolved or is not a field\n\tThe method getInputs() of type PermBean must override or implement a supertype method\n\tPermission cannot be resolved to a type\n\tPermission cannot be resolved to a type\n\twiz cannot be resolved or is not a field\n\tpage cannot be resolved or is not a field\n\tpage cannot be resolved or is not a field\n\tpage cannot be resolved or is not a field\n\tpage cannot be resolved or is not a field\n\tpage cannot be resolved or is not a field\n\tPermission cannot be resolved to a type\n\tPermission cannot be resolved to a type\n\tThe method makeImage(StringBuffer, String, null, String, null) is undefined for the type PermBean\n\tlangbean cannot be resolved or is not a field\n\tType mismatch: cannot convert from Object to String\n\tThe method makeImage(StringBuffer, String, null, String, null) is undefined for the type PermBean\n\tThe method makeImage(StringBuffer, String, null, String, null) is undefined for the type PermBean\n\tlangbean cannot be resolved or is not a field\n\tPermission cannot be resolved to a type\n\twiz cannot be resolved or is not a field\n\tlangbean cannot be resolved or is not a field\n\tlangbean cannot be resolved or is not a field\n\tBaseUIGlobals cannot be resolved\n\tPermission cannot be resolved to a type\n\tlangbean cannot be resolved or is not a field\n\tBaseUIGlobals cannot be resolved to a variable\n\tBaseUIGlobals cannot be resolved\n\tBaseUIGlobals cannot be resolved to a variable\n\tBaseUIGlobals cannot be resolved\n\tPermission cannot be resolved to a type\n\tThe method startStripeCell(StringBuffer, String, String) is undefined for the type PermBean\n\tlangbean cannot be resolved or is not a field\n\tThe method addHSpace(StringBuffer, String) is undefined for the type PermBean\n\tThe method addHSpace(StringBuffer, String, null, String) is undefined for the type PermBean\n\tThe method addHSpace(StringBuffer, String) is undefined for the type PermBean\n\tThe method startStripeCell(StringBuffer, String, String) is undefined for the type PermBean\n\tlangbean cannot be resolved or is not a field\n\tThe method addVSpace(StringBuffer, String, String, null) is undefined for the type PermBean\n\tThe method addVSpace(StringBuffer, String, String, null) is undefined for the type PermBean\n\tThe method startStripeCell(StringBuffer, String, null) is undefined for the type PermBean\n\tBaseUIGlobals cannot be resolved\n\tPermission cannot be resolved to a type\n\tThe method addHSpace(StringBuffer, String, String, String) is undefined for the type PermBean\n\tThe method startStripeCell(StringBuffer, String, String) is undefined for the type PermBean\n\tlangbean cannot be resolved or is not a field\n\tThe method addVSpace(StringBuffer, String, String, null) is undefined for the type PermBean\n\tThe method addVSpace(StringBuffer, String, String, null) is undefined for the type PermBean\n\tThe method startStripeCell(StringBuffer, String, null) is undefined for the type PermBean\n\tBaseUIGlobals cannot be resolved\n\tPermission cannot be resolved to a type\n\tThe method addHSpace(StringBuffer, String, String, String) is undefined for the type PermBean\n\tThe method startStripeCell(StringBuffer, String, String) is undefined for the type PermBean\n\tlangbean cannot be resolved or is not a field\n\tThe method addHSpace(StringBuffer, String) is undefined for the type PermBean\n\tThe method addHSpace(StringBuffer, String, null, String) is undefined for the type PermBean\n\tThe method addHSpace(StringBuffer, String) is undefined for the type PermBean\n\tThe method startStripeCell(StringBuffer, String, String) is undefined for the type PermBean\n\tlangbean cannot be resolved or is not a field\n\tlangbean cannot be resolved or is not a field\n\tThe method toString() of type PermBean must override or implement a supertype method\n\tThe method spacerLine(StringBuffer) of type PermBean must override or implement a supertype method\n\tThe method getActionButtons() of type PermBean must override or implement a supertype method\n\tWizard cannot be resolved to a type\n\tThe method makeImage(StringBuffer, String, null, String, null) is undefined for the type PermBean\n");
    }
    
    /**
     * Throws before either argument is read, so a null langbean or permission changes nothing and
     * perm is not assigned here.
     */
    public void init(LangBean langbean, Permission permission) {
        // Because this is a throw, control leaves init at once, and no later initialization step
        // could run even if one were added after it.
        throw new Error("Unresolved compilation problems: \n\tLangBean cannot be resolved to a type\n\tPermission cannot be resolved to a type\n\tPermission cannot be resolved to a type\n");
    }

    /**
     * Throws Error on every call, so no title string is ever produced.
     */
    public String getTitle() {
        throw new Error("Unresolved compilation problems: \n\tPermission cannot be resolved to a type\n\tPermission cannot be resolved to a type\n\tlangbean cannot be resolved or is not a field\n");
    }

    /**
     * Declared to return String, yet the body holds no return statement; Java accepts this because
     * a body that ends in a throw cannot complete normally.
     */
    public String getHeader() {
        // The Error propagates to whatever called getHeader, with the same fixed message on each
        // call, whatever state the object is in.
        throw new Error("Unresolved compilation problems: \n\tThe method getHeader() of type PermBean must override or implement a supertype method\n\tPermission cannot be resolved to a type\n\tPermission cannot be resolved to a type\n\tPermission cannot be resolved to a type\n\twiz cannot be resolved or is not a field\n\tPermission cannot be resolved to a type\n\tPermission cannot be resolved to a type\n\tlangbean cannot be resolved or is not a field\n\tpage cannot be resolved or is not a field\n\tpage cannot be resolved or is not a field\n\tWizardBeanBase cannot be resolved to a type\n");
    }

    /**
     * Public and declared to return String, but like getHeader it has no path that returns, so a
     * caller waiting for a value gets the Error.
     */
    public String getValidator() {
        // The thrown Error carries its own fixed message, and only the stack trace shows which
        // member raised it.
        throw new Error("Unresolved compilation problems: \n\tThe method getValidator() of type PermBean must override or implement a supertype method\n\tpage cannot be resolved or is not a field\n\tlangbean cannot be resolved or is not a field\n\twiz cannot be resolved or is not a field\n\tlangbean cannot be resolved or is not a field\n\tpage cannot be resolved or is not a field\n\tlangbean cannot be resolved or is not a field\n");
    }

    /**
     * Takes no arguments and reads no fields, so its result cannot vary; each call ends in the
     * same Error.
     */
    public String getInputs() {
        // Since the Error is unchecked, a caller of getInputs compiles without try or throws and
        // only fails at run time.
        throw new Error("Unresolved compilation problems: \n\tThe method getInputs() of type PermBean must override or implement a supertype method\n\tPermission cannot be resolved to a type\n\tPermission cannot be resolved to a type\n\twiz cannot be resolved or is not a field\n\tpage cannot be resolved or is not a field\n\tpage cannot be resolved or is not a field\n\tpage cannot be resolved or is not a field\n\tpage cannot be resolved or is not a field\n\tpage cannot be resolved or is not a field\n");
    }

    /**
     * Throws Error on every call and never appends to ret, so the caller's buffer is left as it
     * was.
     */
    private void buildAccQuestion(StringBuffer ret) {
        // The throw comes first, so the ret buffer passed in keeps its length and contents when
        // the Error escapes.
        throw new Error("Unresolved compilation problems: \n\tPermission cannot be resolved to a type\n\tPermission cannot be resolved to a type\n\tThe method makeImage(StringBuffer, String, null, String, null) is undefined for the type PermBean\n\tlangbean cannot be resolved or is not a field\n\tType mismatch: cannot convert from Object to String\n\tThe method makeImage(StringBuffer, String, null, String, null) is undefined for the type PermBean\n\tThe method makeImage(StringBuffer, String, null, String, null) is undefined for the type PermBean\n\tlangbean cannot be resolved or is not a field\n");
    }

    /**
     * Private, so only code inside PermBean could call it; it takes the caller's StringBuffer and
     * leaves it unchanged.
     */
    private void buildPermName(StringBuffer ret) {
        // Any text already in ret stays as the caller left it, because control leaves through this
        // throw before the buffer is used.
        throw new Error("Unresolved compilation problems: \n\tPermission cannot be resolved to a type\n\twiz cannot be resolved or is not a field\n\tlangbean cannot be resolved or is not a field\n\tlangbean cannot be resolved or is not a field\n\tBaseUIGlobals cannot be resolved\n\tPermission cannot be resolved to a type\n\tlangbean cannot be resolved or is not a field\n");
    }

    /**
     * Like the other private builders, it takes a StringBuffer and returns void, so its only
     * visible effect is the thrown Error.
     */
    private void buildPermType(StringBuffer ret) {
        // This is the shortest message among the members, but the behavior is the same: control
        // leaves by Error and ret is untouched.
        throw new Error("Unresolved compilation problem: \n\tlangbean cannot be resolved or is not a field\n");
    }

    /**
     * Takes the caller's StringBuffer, appends nothing to it, and ends in Error on each call.
     */
    private void buildPermissionEdit(StringBuffer ret) {
        // The message text is identical to the one in buildPermissionConfirm, so when the two
        // fail, only the stack frame tells them apart.
        throw new Error("Unresolved compilation problems: \n\tBaseUIGlobals cannot be resolved to a variable\n\tBaseUIGlobals cannot be resolved\n");
    }

    /**
     * Shares its signature shape and its thrown message with buildPermissionEdit; both leave ret
     * unchanged.
     */
    private void buildPermissionConfirm(StringBuffer ret) {
        // Throwing here means a caller holding a partly filled ret would see it stay exactly as it
        // was before the call.
        throw new Error("Unresolved compilation problems: \n\tBaseUIGlobals cannot be resolved to a variable\n\tBaseUIGlobals cannot be resolved\n");
    }

    /**
     * Throws Error on every call, so no details string is ever returned.
     */
    public String getPermDetails() {
        // The message string is built at each call and attached to a new Error, so repeated calls
        // yield distinct Error objects with equal messages.
        throw new Error("Unresolved compilation problems: \n\tPermission cannot be resolved to a type\n\tThe method startStripeCell(StringBuffer, String, String) is undefined for the type PermBean\n\tlangbean cannot be resolved or is not a field\n\tThe method addHSpace(StringBuffer, String) is undefined for the type PermBean\n\tThe method addHSpace(StringBuffer, String, null, String) is undefined for the type PermBean\n\tThe method addHSpace(StringBuffer, String) is undefined for the type PermBean\n\tThe method startStripeCell(StringBuffer, String, String) is undefined for the type PermBean\n\tlangbean cannot be resolved or is not a field\n\tThe method addVSpace(StringBuffer, String, String, null) is undefined for the type PermBean\n\tThe method addVSpace(StringBuffer, String, String, null) is undefined for the type PermBean\n\tThe method startStripeCell(StringBuffer, String, null) is undefined for the type PermBean\n\tBaseUIGlobals cannot be resolved\n\tPermission cannot be resolved to a type\n\tThe method addHSpace(StringBuffer, String, String, String) is undefined for the type PermBean\n\tThe method startStripeCell(StringBuffer, String, String) is undefined for the type PermBean\n\tlangbean cannot be resolved or is not a field\n\tThe method addVSpace(StringBuffer, String, String, null) is undefined for the type PermBean\n\tThe method addVSpace(StringBuffer, String, String, null) is undefined for the type PermBean\n\tThe method startStripeCell(StringBuffer, String, null) is undefined for the type PermBean\n\tBaseUIGlobals cannot be resolved\n\tPermission cannot be resolved to a type\n\tThe method addHSpace(StringBuffer, String, String, String) is undefined for the type PermBean\n");
    }

    /**
     * Private and void, taking a StringBuffer that it never writes to before the Error propagates.
     */
    private void buildConfirm(StringBuffer ret) {
        // Its message lines also appear at the start of getPermDetails' message, though the two
        // methods share no code and neither calls the other.
        throw new Error("Unresolved compilation problems: \n\tThe method startStripeCell(StringBuffer, String, String) is undefined for the type PermBean\n\tlangbean cannot be resolved or is not a field\n\tThe method addHSpace(StringBuffer, String) is undefined for the type PermBean\n\tThe method addHSpace(StringBuffer, String, null, String) is undefined for the type PermBean\n\tThe method addHSpace(StringBuffer, String) is undefined for the type PermBean\n\tThe method startStripeCell(StringBuffer, String, String) is undefined for the type PermBean\n\tlangbean cannot be resolved or is not a field\n");
    }

    /**
     * The annotation is valid because toString overrides Object.toString. Since this override
     * throws Error, string concatenation with a PermBean, String.valueOf or logging one will
     * propagate Error instead of producing text.
     */
    @Override
    public String toString() {
        // Anything that calls toString implicitly, such as a string join or a formatter, fails
        // here with this Error rather than getting text.
        throw new Error("Unresolved compilation problem: \n\tThe method toString() of type PermBean must override or implement a supertype method\n");
    }

    /**
     * The one-argument form throws Error without touching ret. It never delegates to the
     * two-argument overload below.
     */
    public void spacerLine(StringBuffer ret) {
        // Public, while the two-argument spacerLine is private, so outside code can reach only
        // this form, and it too ends in Error.
        throw new Error("Unresolved compilation problem: \n\tThe method spacerLine(StringBuffer) of type PermBean must override or implement a supertype method\n");
    }

    /**
     * Throws Error for any width, including zero or negative values, and never writes to ret.
     */
    private void spacerLine(StringBuffer ret, int width) {
        // The width argument is never read, so neither an odd nor an out-of-range width changes
        // the outcome.
        throw new Error("Unresolved compilation problem: \n\tThe method makeImage(StringBuffer, String, null, String, null) is undefined for the type PermBean\n");
    }

    /**
     * Takes no input and declares a String result, yet each call leaves by Error with no return
     * path.
     */
    public String getActionButtons() {
        // As the message is fixed, the same Error text appears whether or not any earlier method
        // on this object was called.
        throw new Error("Unresolved compilation problem: \n\tThe method getActionButtons() of type PermBean must override or implement a supertype method\n");
    }

    /**
     * This method is package-private. It throws Error for every argument combination, including a
     * null wiz or p, and it never returns a link string.
     */
    String getLinks(Wizard wiz, int current, int what, int tab, WizardStep p, String key) {
        // None of the four int arguments or the key string is read before the throw, so any
        // values, including negatives or null key, produce the same Error.
        throw new Error("Unresolved compilation problem: \n\tWizard cannot be resolved to a type\n");
    }

}
