/*
 * Holds one detail entry's label text, styling, size and position, plus an optional contained
 * detail value, as an EMF model object. Every feature keeps a current value and a separate set
 * flag, so a feature holding its default can be told apart from one that was never assigned. Each
 * typed setter stores the value, raises the flag and, when listeners are attached, sends an EMF
 * notification. Each unset restores the static default and clears the flag. The reflective eGet,
 * eSet, eUnset and eIsSet map DefPackage feature IDs onto those typed methods, while the contained
 * detail value also keeps the child's container link in step, with notifications gathered into one
 * chain before dispatch.
 */
package com.obbenor.woodstock.bi.plugin.def.impl;

import com.obbenor.woodstock.bi.plugin.def.DefPackage;
import com.obbenor.woodstock.bi.plugin.def.alignmentEnum;
import com.obbenor.woodstock.bi.plugin.def.detailItem;
import com.obbenor.woodstock.bi.plugin.def.detailValue;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * An implementation of the model object '<em><b>detail Item</b></em>'.
 * <p>
 * The following features are implemented:
 *   <ul>
 *     <li>{@link com.obbenor.woodstock.bi.plugin.def.impl.detailItemImpl#getDetailValue <em>Detail Value</em>}</li>
 *     <li>{@link com.obbenor.woodstock.bi.plugin.def.impl.detailItemImpl#getLabelText <em>Label Text</em>}</li>
 *     <li>{@link com.obbenor.woodstock.bi.plugin.def.impl.detailItemImpl#getAlign <em>Align</em>}</li>
 *     <li>{@link com.obbenor.woodstock.bi.plugin.def.impl.detailItemImpl#getWidth <em>Width</em>}</li>
 *     <li>{@link com.obbenor.woodstock.bi.plugin.def.impl.detailItemImpl#getLabelBackColor <em>Label Back Color</em>}</li>
 *     <li>{@link com.obbenor.woodstock.bi.plugin.def.impl.detailItemImpl#getLabelFont <em>Label Font</em>}</li>
 *     <li>{@link com.obbenor.woodstock.bi.plugin.def.impl.detailItemImpl#getLabelFontSize <em>Label Font Size</em>}</li>
 *     <li>{@link com.obbenor.woodstock.bi.plugin.def.impl.detailItemImpl#getLabelFontColor <em>Label Font Color</em>}</li>
 *     <li>{@link com.obbenor.woodstock.bi.plugin.def.impl.detailItemImpl#getX <em>X</em>}</li>
 *     <li>{@link com.obbenor.woodstock.bi.plugin.def.impl.detailItemImpl#getY <em>Y</em>}</li>
 *   </ul>
 * </p>
 * Feature IDs: 0 detailValue, 1 labelText, 2 align, 3 width, 4 labelBackColor,
 * 5 labelFont, 6 labelFontSize, 7 labelFontColor, 8 x, 9 y.
 */
public class detailItemImpl extends EObjectImpl implements detailItem {
    /**
     * The cached value of the '{@link #getDetailValue() <em>Detail Value</em>}' containment reference.
     * @see #getDetailValue()
     */
    protected detailValue detailValue = null;

    /**
     * This is true if the Detail Value containment reference has been set.
     */
    protected boolean detailValueESet = false;

    /**
     * The default value of the '{@link #getLabelText() <em>Label Text</em>}' attribute.
     * @see #getLabelText()
     */
    protected static final String LABEL_TEXT_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getLabelText() <em>Label Text</em>}' attribute.
     * @see #getLabelText()
     */
    protected String labelText = LABEL_TEXT_EDEFAULT;

    /**
     * This is true if the Label Text attribute has been set.
     */
    protected boolean labelTextESet = false;

    /**
     * The default value of the '{@link #getAlign() <em>Align</em>}' attribute.
     * @see #getAlign()
     */
    protected static final alignmentEnum ALIGN_EDEFAULT = alignmentEnum.RIGHT_LITERAL;

    /**
     * The cached value of the '{@link #getAlign() <em>Align</em>}' attribute.
     * @see #getAlign()
     */
    protected alignmentEnum align = ALIGN_EDEFAULT;

    /**
     * This is true if the Align attribute has been set.
     */
    protected boolean alignESet = false;

    /**
     * The default value of the '{@link #getWidth() <em>Width</em>}' attribute.
     * @see #getWidth()
     */
    protected static final int WIDTH_EDEFAULT = 120;

    /**
     * The cached value of the '{@link #getWidth() <em>Width</em>}' attribute.
     * @see #getWidth()
     */
    protected int width = WIDTH_EDEFAULT;

    /**
     * This is true if the Width attribute has been set.
     */
    protected boolean widthESet = false;

    /**
     * The default value of the '{@link #getLabelBackColor() <em>Label Back Color</em>}' attribute.
     * @see #getLabelBackColor()
     */
    protected static final String LABEL_BACK_COLOR_EDEFAULT = "#FFFFFF";

    /**
     * The cached value of the '{@link #getLabelBackColor() <em>Label Back Color</em>}' attribute.
     * @see #getLabelBackColor()
     */
    protected String labelBackColor = LABEL_BACK_COLOR_EDEFAULT;

    /**
     * This is true if the Label Back Color attribute has been set.
     */
    protected boolean labelBackColorESet = false;

    /**
     * The default value of the '{@link #getLabelFont() <em>Label Font</em>}' attribute.
     * @see #getLabelFont()
     */
    protected static final String LABEL_FONT_EDEFAULT = "Arial";

    /**
     * The cached value of the '{@link #getLabelFont() <em>Label Font</em>}' attribute.
     * @see #getLabelFont()
     */
    protected String labelFont = LABEL_FONT_EDEFAULT;

    /**
     * This is true if the Label Font attribute has been set.
     */
    protected boolean labelFontESet = false;

    /**
     * The default value of the '{@link #getLabelFontSize() <em>Label Font Size</em>}' attribute.
     * @see #getLabelFontSize()
     */
    protected static final String LABEL_FONT_SIZE_EDEFAULT = "11";

    /**
     * The cached value of the '{@link #getLabelFontSize() <em>Label Font Size</em>}' attribute.
     * @see #getLabelFontSize()
     */
    protected String labelFontSize = LABEL_FONT_SIZE_EDEFAULT;

    /**
     * This is true if the Label Font Size attribute has been set.
     */
    protected boolean labelFontSizeESet = false;

    /**
     * The default value of the '{@link #getLabelFontColor() <em>Label Font Color</em>}' attribute.
     * @see #getLabelFontColor()
     */
    protected static final String LABEL_FONT_COLOR_EDEFAULT = "#000000";

    /**
     * The cached value of the '{@link #getLabelFontColor() <em>Label Font Color</em>}' attribute.
     * @see #getLabelFontColor()
     */
    protected String labelFontColor = LABEL_FONT_COLOR_EDEFAULT;

    /**
     * This is true if the Label Font Color attribute has been set.
     */
    protected boolean labelFontColorESet = false;

    /**
     * The default value of the '{@link #getX() <em>X</em>}' attribute.
     * @see #getX()
     */
    protected static final int X_EDEFAULT = 0;

    /**
     * The cached value of the '{@link #getX() <em>X</em>}' attribute.
     * @see #getX()
     */
    protected int x = X_EDEFAULT;

    /**
     * This is true if the X attribute has been set.
     */
    protected boolean xESet = false;

    /**
     * The default value of the '{@link #getY() <em>Y</em>}' attribute.
     * @see #getY()
     */
    protected static final int Y_EDEFAULT = 0;

    /**
     * The cached value of the '{@link #getY() <em>Y</em>}' attribute.
     * @see #getY()
     */
    protected int y = Y_EDEFAULT;

    /**
     * This is true if the Y attribute has been set.
     */
    protected boolean yESet = false;

	/**
	 * Protected, so only subclasses and classes in this package can instantiate it; every field
	 * starts at its declared default with its set flag false.
	 */
	protected detailItemImpl() {
		super();
	}

    @Override
    protected EClass eStaticClass() {
        // EMF uses this class to translate features into the local IDs that the reflective
        // switches below compare against the DefPackage constants.
        return DefPackage.eINSTANCE.getdetailItem();
    }

    /**
     * Returns null both when the feature is unset and after setDetailValue(null); only
     * isSetDetailValue tells those cases apart.
     */
    public detailValue getDetailValue() {
        return detailValue;
    }

    /**
     * Stores the new child and marks the feature set without touching the child's container link,
     * which the caller handles. The notification is added to msgs instead of being sent, so it can
     * be dispatched together with the inverse-update notifications; when msgs is null, the
     * notification itself becomes the chain.
     */
    public NotificationChain basicSetDetailValue(detailValue newDetailValue, NotificationChain msgs) {
        detailValue oldDetailValue = detailValue;
        detailValue = newDetailValue;
        boolean oldDetailValueESet = detailValueESet;
        detailValueESet = true;
        if (eNotificationRequired()) {
            // The last argument is the set-change flag: it is true only when the feature goes from
            // unset to set.
            ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, DefPackage.DETAIL_ITEM__DETAIL_VALUE, oldDetailValue, newDetailValue, !oldDetailValueESet);
            if (msgs == null) 
            	msgs = notification;
            else 
            	msgs.add(notification);
        }
        return msgs;
    }

	/**
	 * Full setter for the containment. When the value changes, the old child is told to drop this
	 * container and the new child is told to adopt it, and all resulting notifications are
	 * dispatched once. Example: replacing child A with child B yields the removal from A, the
	 * addition to B, then a SET with old A and new B.
	 */
	public void setDetailValue(detailValue newDetailValue) {
        if (newDetailValue != detailValue) {
            NotificationChain msgs = null;
            // The null checks let the same path handle setting from null and setting to null.
            if (detailValue != null)
                msgs = ((InternalEObject)detailValue).eInverseRemove(this, EOPPOSITE_FEATURE_BASE, null, msgs);
            if (newDetailValue != null)
                msgs = ((InternalEObject)newDetailValue).eInverseAdd(this, EOPPOSITE_FEATURE_BASE, null, msgs);
            msgs = basicSetDetailValue(newDetailValue, msgs);
            // Nothing is dispatched when no listener needed notifying and the inverse calls
            // produced no chain.
            if (msgs != null) msgs.dispatch();
        }
        else {
            // The same object, including null to null, means no containment change, but the flag
            // still becomes true. Listeners get a SET whose old and new values are equal, with the
            // set-change flag true only if the feature was unset before.
            boolean oldDetailValueESet = detailValueESet;
            detailValueESet = true;
            if (eNotificationRequired())
                eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.DETAIL_ITEM__DETAIL_VALUE, newDetailValue, newDetailValue, !oldDetailValueESet));
        }
    }

    /**
     * Counterpart of basicSetDetailValue: clears the reference and the flag and queues an UNSET
     * whose set-change flag is true only if the feature had been set. It never calls back into the
     * child, which is why eInverseRemove can use it without looping.
     */
    public NotificationChain basicUnsetDetailValue(NotificationChain msgs) {
        detailValue oldDetailValue = detailValue;
        detailValue = null;
        boolean oldDetailValueESet = detailValueESet;
        detailValueESet = false;
        if (eNotificationRequired()) {
            ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, DefPackage.DETAIL_ITEM__DETAIL_VALUE, oldDetailValue, null, oldDetailValueESet);
            if (msgs == null) 
            	msgs = notification;
            else 
            	msgs.add(notification);
        }
        return msgs;
    }

	/**
	 * Detaches the current child before clearing, so the child no longer reports this object as
	 * its container.
	 */
	public void unsetDetailValue() {
        if (detailValue != null) {
            NotificationChain msgs = null;
			msgs = ((InternalEObject)detailValue).eInverseRemove(this, EOPPOSITE_FEATURE_BASE, null, msgs);
			msgs = basicUnsetDetailValue(msgs);
			if (msgs != null) msgs.dispatch();
        }
        else {
            // With no child present, only the flag changes, but an UNSET still goes out with old
            // and new both null.
            boolean oldDetailValueESet = detailValueESet;
            detailValueESet = false;
            if (eNotificationRequired())
                eNotify(new ENotificationImpl(this, Notification.UNSET, DefPackage.DETAIL_ITEM__DETAIL_VALUE, null, null, oldDetailValueESet));
        }
    }

	/**
	 * True after any setDetailValue call, even setDetailValue(null), until the next unset.
	 */
	public boolean isSetDetailValue() {
        return detailValueESet;
    }

	/**
	 * The default is null, so a null result does not show whether the text was assigned; use
	 * isSetLabelText for that.
	 */
	public String getLabelText() {
        return labelText;
    }

	/**
	 * Null is stored as given and still counts as set.
	 */
	public void setLabelText(String newLabelText) {
        String oldLabelText = labelText;
        labelText = newLabelText;
        boolean oldLabelTextESet = labelTextESet;
        labelTextESet = true;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.DETAIL_ITEM__LABEL_TEXT, oldLabelText, labelText, !oldLabelTextESet));
    }

	/**
	 * Restores the default and clears the flag, and the notification carries the old value.
	 * Example: old "Total", new null, set-change true.
	 */
	public void unsetLabelText() {
        String oldLabelText = labelText;
        boolean oldLabelTextESet = labelTextESet;
        labelText = LABEL_TEXT_EDEFAULT;
        labelTextESet = false;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.UNSET, DefPackage.DETAIL_ITEM__LABEL_TEXT, oldLabelText, LABEL_TEXT_EDEFAULT, oldLabelTextESet));
    }

	public boolean isSetLabelText() {
        return labelTextESet;
    }

	/**
	 * Starts as RIGHT_LITERAL and never becomes null through setAlign.
	 */
	public alignmentEnum getAlign() {
        return this.align;
    }

	/**
	 * Unlike the other setters, null is replaced by the default RIGHT_LITERAL. setAlign(null)
	 * still marks the feature set and notifies with RIGHT_LITERAL as the new value.
	 */
	public void setAlign(alignmentEnum newAlign) {
		alignmentEnum oldAlign = align;
		this.align = newAlign == null ? ALIGN_EDEFAULT : newAlign;
        boolean oldAlignESet = alignESet;
        alignESet = true;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.DETAIL_ITEM__ALIGN, oldAlign, align, !oldAlignESet));
    }

	public void unsetAlign() {
		alignmentEnum oldAlign = align;
        boolean oldAlignESet = alignESet;
        align = ALIGN_EDEFAULT;
        alignESet = false;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.UNSET, DefPackage.DETAIL_ITEM__ALIGN, oldAlign, ALIGN_EDEFAULT, oldAlignESet));
    }

	public boolean isSetAlign() {
        return alignESet;
    }

	/**
	 * Returns 120 while unset; only isSetWidth shows whether that value was assigned.
	 */
	public int getWidth() {
        return width;
    }

	/**
	 * No range check is made, so zero or negative widths are stored as given.
	 */
	public void setWidth(int newWidth) {
		int oldWidth = width;
        width = newWidth;
        boolean oldWidthESet = widthESet;
        widthESet = true;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.DETAIL_ITEM__WIDTH, oldWidth, width, !oldWidthESet));
    }

	/**
	 * Example: after setWidth(200), this sets width to 120 and widthESet to false, and notifies
	 * UNSET with old 200, new 120 and set-change true. Calling it again notifies with old and new
	 * both 120 and set-change false.
	 */
	public void unsetWidth() {
        int oldWidth = width;
        boolean oldWidthESet = widthESet;
        width = WIDTH_EDEFAULT;
        widthESet = false;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.UNSET, DefPackage.DETAIL_ITEM__WIDTH, oldWidth, WIDTH_EDEFAULT, oldWidthESet));
    }

	public boolean isSetWidth() {
        return widthESet;
    }

	public String getLabelBackColor() {
        return labelBackColor;
    }

	/**
	 * Any string, including null, is accepted with no format check; the default is the string
	 * "#FFFFFF".
	 */
	public void setLabelBackColor(String newLabelBackColor) {
		String oldLabelBackColor = labelBackColor;
        labelBackColor = newLabelBackColor;
        boolean oldLabelBackColorESet = labelBackColorESet;
        labelBackColorESet = true;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.DETAIL_ITEM__LABEL_BACK_COLOR, oldLabelBackColor, labelBackColor, !oldLabelBackColorESet));
    }

	public void unsetLabelBackColor() {
        String oldLabelBackColor = labelBackColor;
        boolean oldLabelBackColorESet = labelBackColorESet;
        labelBackColor = LABEL_BACK_COLOR_EDEFAULT;
        labelBackColorESet = false;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.UNSET, DefPackage.DETAIL_ITEM__LABEL_BACK_COLOR, oldLabelBackColor, LABEL_BACK_COLOR_EDEFAULT, oldLabelBackColorESet));
    }

	public boolean isSetLabelBackColor() {
        return labelBackColorESet;
    }

	/**
	 * Returns "Arial" until another name is set; the name is not validated against installed fonts
	 * here.
	 */
	public String getLabelFont() {
        return labelFont;
    }

	public void setLabelFont(String newLabelFont) {
		String oldLabelFont = labelFont;
        labelFont = newLabelFont;
        boolean oldLabelFontESet = labelFontESet;
        labelFontESet = true;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.DETAIL_ITEM__LABEL_FONT, oldLabelFont, labelFont, !oldLabelFontESet));
    }

	public void unsetLabelFont() {
        String oldLabelFont = labelFont;
        boolean oldLabelFontESet = labelFontESet;
        labelFont = LABEL_FONT_EDEFAULT;
        labelFontESet = false;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.UNSET, DefPackage.DETAIL_ITEM__LABEL_FONT, oldLabelFont, LABEL_FONT_EDEFAULT, oldLabelFontESet));
    }

	public boolean isSetLabelFont() {
        return labelFontESet;
    }

	/**
	 * The size is held as a string with default "11", so any numeric use requires the caller to
	 * parse it.
	 */
	public String getLabelFontSize() {
        return labelFontSize;
    }

	public void setLabelFontSize(String newLabelFontSize) {
		String oldLabelFontSize = labelFontSize;
        labelFontSize = newLabelFontSize;
        boolean oldLabelFontSizeESet = labelFontSizeESet;
        labelFontSizeESet = true;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.DETAIL_ITEM__LABEL_FONT_SIZE, oldLabelFontSize, labelFontSize, !oldLabelFontSizeESet));
    }

	public void unsetLabelFontSize() {
        String oldLabelFontSize = labelFontSize;
        boolean oldLabelFontSizeESet = labelFontSizeESet;
        labelFontSize = LABEL_FONT_SIZE_EDEFAULT;
        labelFontSizeESet = false;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.UNSET, DefPackage.DETAIL_ITEM__LABEL_FONT_SIZE, oldLabelFontSize, LABEL_FONT_SIZE_EDEFAULT, oldLabelFontSizeESet));
    }

	public boolean isSetLabelFontSize() {
        return labelFontSizeESet;
    }

	/**
	 * Returns "#000000" while unset, like the other label colour getters that fall back to their
	 * static defaults.
	 */
	public String getLabelFontColor() {
        return labelFontColor;
    }

	public void setLabelFontColor(String newLabelFontColor) {
		String oldLabelFontColor = labelFontColor;
        labelFontColor = newLabelFontColor;
        boolean oldLabelFontColorESet = labelFontColorESet;
        labelFontColorESet = true;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.DETAIL_ITEM__LABEL_FONT_COLOR, oldLabelFontColor, labelFontColor, !oldLabelFontColorESet));
    }

	public void unsetLabelFontColor() {
        String oldLabelFontColor = labelFontColor;
        boolean oldLabelFontColorESet = labelFontColorESet;
        labelFontColor = LABEL_FONT_COLOR_EDEFAULT;
        labelFontColorESet = false;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.UNSET, DefPackage.DETAIL_ITEM__LABEL_FONT_COLOR, oldLabelFontColor, LABEL_FONT_COLOR_EDEFAULT, oldLabelFontColorESet));
    }

	public boolean isSetLabelFontColor() {
        return labelFontColorESet;
    }

	/**
	 * Defaults to 0, so a result of 0 alone does not show whether the coordinate was assigned.
	 */
	public int getX() {
        return x;
    }

	/**
	 * No range check is made, so negative coordinates are stored as given.
	 */
	public void setX(int newX) {
		int oldX = x;
        x = newX;
        boolean oldXESet = xESet;
        xESet = true;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.DETAIL_ITEM__X, oldX, x, !oldXESet));
    }

	public void unsetX() {
        int oldX = x;
        boolean oldXESet = xESet;
        x = X_EDEFAULT;
        xESet = false;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.UNSET, DefPackage.DETAIL_ITEM__X, oldX, X_EDEFAULT, oldXESet));
    }

	public boolean isSetX() {
        return xESet;
    }

	public int getY() {
        return y;
    }

	/**
	 * Follows the same pattern as setX: store, flag set, then notify with set-change true only on
	 * the first set.
	 */
	public void setY(int newY) {
		int oldY = y;
        y = newY;
        boolean oldYESet = yESet;
       	yESet = true;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.DETAIL_ITEM__Y, oldY, y, !oldYESet));
    }

	public void unsetY() {
        int oldY = y;
        boolean oldYESet = yESet;
        y = Y_EDEFAULT;
       	yESet = false;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.UNSET, DefPackage.DETAIL_ITEM__Y, oldY, Y_EDEFAULT, oldYESet));
    }

	public boolean isSetY() {
        return yESet;
    }

    /**
     * Called through EMF when a child drops its link to this object. For the detail value, it
     * clears only the local side via basicUnsetDetailValue, since the child is updating its own
     * side. Other non-negative IDs go to dynamic handling, and a negative ID clears this object's
     * container link through eBasicSetContainer.
     */
    @Override
    public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, Class baseClass, NotificationChain msgs) {
        if (featureID >= 0) {
            switch (eDerivedStructuralFeatureID(featureID, baseClass)) {
                case DefPackage.DETAIL_ITEM__DETAIL_VALUE:
                    return basicUnsetDetailValue(msgs);
                default:
                    return eDynamicInverseRemove(otherEnd, featureID, baseClass, msgs);
            }
        }
        return eBasicSetContainer(null, featureID, msgs);
    }

    /**
     * Reflective read: int features are boxed as Integer, and resolve is only passed on for
     * features not handled here. Unset features return their defaults, exactly as the typed
     * getters do.
     */
    public Object eGet(EStructuralFeature eFeature, boolean resolve) {
        switch (eDerivedStructuralFeatureID(eFeature)) {
            case DefPackage.DETAIL_ITEM__DETAIL_VALUE:
                return getDetailValue();
            case DefPackage.DETAIL_ITEM__LABEL_TEXT:
                return getLabelText();
            case DefPackage.DETAIL_ITEM__ALIGN:
                return getAlign();
            case DefPackage.DETAIL_ITEM__WIDTH:
                return new Integer(getWidth());
            case DefPackage.DETAIL_ITEM__LABEL_BACK_COLOR:
                return getLabelBackColor();
            case DefPackage.DETAIL_ITEM__LABEL_FONT:
                return getLabelFont();
            case DefPackage.DETAIL_ITEM__LABEL_FONT_SIZE:
                return getLabelFontSize();
            case DefPackage.DETAIL_ITEM__LABEL_FONT_COLOR:
                return getLabelFontColor();
            case DefPackage.DETAIL_ITEM__X:
                return new Integer(getX());
            case DefPackage.DETAIL_ITEM__Y:
                return new Integer(getY());
        }
        return eDynamicGet(eFeature, resolve);
    }

	/**
	 * Reflective write: values must already have the feature's type. Width, x and y are unboxed
	 * from Integer, so null for them throws NullPointerException, while null for align falls back
	 * to RIGHT_LITERAL inside setAlign.
	 */
	@Override
    public void eSet(EStructuralFeature eFeature, Object newValue) {
        switch (eDerivedStructuralFeatureID(eFeature)) {
            case DefPackage.DETAIL_ITEM__DETAIL_VALUE:
                setDetailValue((detailValue)newValue);
                return;
            case DefPackage.DETAIL_ITEM__LABEL_TEXT:
                setLabelText((String)newValue);
                return;
            case DefPackage.DETAIL_ITEM__ALIGN:
                setAlign((alignmentEnum)newValue);
                return;
            case DefPackage.DETAIL_ITEM__WIDTH:
                setWidth((Integer)newValue);
                return;
            case DefPackage.DETAIL_ITEM__LABEL_BACK_COLOR:
                setLabelBackColor((String)newValue);
                return;
            case DefPackage.DETAIL_ITEM__LABEL_FONT:
                setLabelFont((String)newValue);
                return;
            case DefPackage.DETAIL_ITEM__LABEL_FONT_SIZE:
                setLabelFontSize((String)newValue);
                return;
            case DefPackage.DETAIL_ITEM__LABEL_FONT_COLOR:
                setLabelFontColor((String)newValue);
                return;
            case DefPackage.DETAIL_ITEM__X:
                setX((Integer)newValue);
                return;
            case DefPackage.DETAIL_ITEM__Y:
                setY((Integer)newValue);
                return;
        }
        // IDs not matched above are treated as dynamic features.
        eDynamicSet(eFeature, newValue);
    }

    /**
     * Each case delegates to the typed unset, so notifications and child detaching behave exactly
     * as if those were called directly.
     */
    public void eUnset(EStructuralFeature eFeature) {
        switch (eDerivedStructuralFeatureID(eFeature)) {
            case DefPackage.DETAIL_ITEM__DETAIL_VALUE:
                unsetDetailValue();
                return;
            case DefPackage.DETAIL_ITEM__LABEL_TEXT:
                unsetLabelText();
                return;
            case DefPackage.DETAIL_ITEM__ALIGN:
                unsetAlign();
                return;
            case DefPackage.DETAIL_ITEM__WIDTH:
                unsetWidth();
                return;
            case DefPackage.DETAIL_ITEM__LABEL_BACK_COLOR:
                unsetLabelBackColor();
                return;
            case DefPackage.DETAIL_ITEM__LABEL_FONT:
                unsetLabelFont();
                return;
            case DefPackage.DETAIL_ITEM__LABEL_FONT_SIZE:
                unsetLabelFontSize();
                return;
            case DefPackage.DETAIL_ITEM__LABEL_FONT_COLOR:
                unsetLabelFontColor();
                return;
            case DefPackage.DETAIL_ITEM__X:
                unsetX();
                return;
            case DefPackage.DETAIL_ITEM__Y:
                unsetY();
                return;
        }
        eDynamicUnset(eFeature);
    }

    /**
     * Reports the explicit flags rather than comparing with defaults. A feature assigned its
     * default value, such as setWidth(120), still returns true.
     */
    public boolean eIsSet(EStructuralFeature eFeature) {
        switch (eDerivedStructuralFeatureID(eFeature)) {
            case DefPackage.DETAIL_ITEM__DETAIL_VALUE:
                return isSetDetailValue();
            case DefPackage.DETAIL_ITEM__LABEL_TEXT:
                return isSetLabelText();
            case DefPackage.DETAIL_ITEM__ALIGN:
                return isSetAlign();
            case DefPackage.DETAIL_ITEM__WIDTH:
                return isSetWidth();
            case DefPackage.DETAIL_ITEM__LABEL_BACK_COLOR:
                return isSetLabelBackColor();
            case DefPackage.DETAIL_ITEM__LABEL_FONT:
                return isSetLabelFont();
            case DefPackage.DETAIL_ITEM__LABEL_FONT_SIZE:
                return isSetLabelFontSize();
            case DefPackage.DETAIL_ITEM__LABEL_FONT_COLOR:
                return isSetLabelFontColor();
            case DefPackage.DETAIL_ITEM__X:
                return isSetX();
            case DefPackage.DETAIL_ITEM__Y:
                return isSetY();
        }
        return eDynamicIsSet(eFeature);
    }

    @Override
    public String toString() {
        // A proxy prints only the base string, with none of its attribute values.
        if (eIsProxy()) return super.toString();

        // Each attribute's value is printed only if its flag is set, otherwise "<unset>", and the
        // detail value is never printed. Example: a fresh object after only setWidth(80) ends with
        // "(labelText: <unset>, align: <unset>, width: 80, labelBackColor: <unset>, labelFont:
        // <unset>, labelFontSize: <unset>, labelFontColor: <unset>, x: <unset>, y: <unset>)".
        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (labelText: ");
        // A label text set to null prints as "null", not "<unset>", because the flag is true.
        if (labelTextESet) result.append(labelText); else result.append("<unset>");
        result.append(", align: ");
        if (alignESet) result.append(align); else result.append("<unset>");
        result.append(", width: ");
        if (widthESet) result.append(width); else result.append("<unset>");
        result.append(", labelBackColor: ");
        if (labelBackColorESet) result.append(labelBackColor); else result.append("<unset>");
        result.append(", labelFont: ");
        if (labelFontESet) result.append(labelFont); else result.append("<unset>");
        result.append(", labelFontSize: ");
        if (labelFontSizeESet) result.append(labelFontSize); else result.append("<unset>");
        result.append(", labelFontColor: ");
        if (labelFontColorESet) result.append(labelFontColor); else result.append("<unset>");
		result.append(", x: ");
		if (xESet) result.append(x); else result.append("<unset>");
		result.append(", y: ");
		if (yESet) result.append(y); else result.append("<unset>");
        result.append(')');
        return result.toString();
    }

} //detailItemImpl
