/*
 * Holds six layout attributes of a line element (height, alignment, background color, width, x and
 * y) as an EMF object whose features can each be explicitly unset. Each attribute pairs a value
 * field with a flag that records whether it was set, so "set to the default" and "never set" stay
 * distinct. The typed setters and unsetters update both fields. They send a change notification
 * only when adapters are listening. The reflective eGet, eSet, eUnset and eIsSet route feature IDs
 * to those same methods, and toString prints unset attributes as unset.
 */
package com.obbenor.woodstock.bi.plugin.def.impl;

import com.obbenor.woodstock.bi.plugin.def.DefPackage;
import com.obbenor.woodstock.bi.plugin.def.alignmentEnum;
import com.obbenor.woodstock.bi.plugin.def.line;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

public class lineImpl extends EObjectImpl implements line
{
	/**
	 * Each attribute follows the same triple: a default constant, a current value initialised to
	 * it, and an ESet flag that starts false. A new instance therefore reports every attribute as
	 * unset, while its getters still return the defaults.
	 */
	protected static final int HEIGHT_EDEFAULT = 0;
	protected int height = HEIGHT_EDEFAULT;
	protected boolean heightESet = false;
	
	protected static final alignmentEnum ALIGN_EDEFAULT = alignmentEnum.RIGHT_LITERAL;
	protected alignmentEnum align = ALIGN_EDEFAULT;
	protected boolean alignESet = false;
	 	
	protected static final String BACK_COLOR_EDEFAULT = "#FFFFFF";
	protected String backColor = BACK_COLOR_EDEFAULT;
	protected boolean backColorESet = false;
	
	/**
	 * Width is held as text rather than a number, so its default is also a string.
	 */
	protected static final String WIDTH_EDEFAULT = "200";
	protected String width = WIDTH_EDEFAULT;
	protected boolean widthESet = false;
	
	protected static final int X_EDEFAULT = 0;
	protected int x = X_EDEFAULT;
	protected boolean xESet = false;
	
	protected static final int Y_EDEFAULT = 0;
	protected int y = Y_EDEFAULT;
	protected boolean yESet = false;
	
	protected lineImpl()
	{
		super();
	}
	
	protected EClass eStaticClass()
	{
		return DefPackage.eINSTANCE.getline();
	}
	
	public int getHeight()
	{
		return height;
	}
	
	/**
	 * Marks height as set even if newHeight equals the current value or the default. The last
	 * notification argument is true only when this call moves the flag from unset to set; for
	 * example, the first setHeight(0) on a new instance passes true although the value stays 0.
	 */
	public void setHeight(int newHeight)
	{
		int oldHeight = height;
		height = newHeight;
		boolean oldHeightESet = heightESet;
		heightESet = true;
		// Checking for listeners first avoids building a notification object when nothing would
		// receive it.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.LINE__HEIGHT, oldHeight, height, !oldHeightESet));
	}
	
	/**
	 * Restores the default and clears the flag. The notification reports a set-state change only
	 * if the flag was true before, so unsetting an already unset height still sends an UNSET
	 * event, with that argument false.
	 */
	public void unsetHeight()
	{
		int oldHeight = height;
		boolean oldHeightESet = heightESet;
		height = HEIGHT_EDEFAULT;
		heightESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DefPackage.LINE__HEIGHT, oldHeight, HEIGHT_EDEFAULT, oldHeightESet));
	}
	
	public boolean isSetHeight()
	{
		return heightESet;
	}
	
	public alignmentEnum getAlign()
	{
		return align;
	}
	
	public void setAlign(alignmentEnum newAlign)
	{
		alignmentEnum oldAlign = align;
		// A null argument is replaced by the default alignment yet still counts as an explicit
		// set, so after setAlign(null), getAlign returns RIGHT_LITERAL and isSetAlign returns
		// true.
		align = newAlign == null ? ALIGN_EDEFAULT : newAlign;
		boolean oldAlignESet = alignESet;
		alignESet = true;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.LINE__ALIGN, oldAlign, align, !oldAlignESet));
	}
	
	public void unsetAlign()
	{
		alignmentEnum oldAlign = align;
		boolean oldAlignESet = alignESet;
		align = ALIGN_EDEFAULT;
		alignESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DefPackage.LINE__ALIGN, oldAlign, ALIGN_EDEFAULT, oldAlignESet));
	}
	
	public boolean isSetAlign()
	{
		return alignESet;
	}
	
	public String getBackColor()
	{
		return backColor;
	}
	
	/**
	 * Unlike setAlign, this stores a null color as given and still marks it as set.
	 */
	public void setBackColor(String newBackColor)
	{
		String oldBackColor = backColor;
		backColor = newBackColor;
		boolean oldBackColorESet = backColorESet;
		backColorESet = true;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.LINE__BACK_COLOR, oldBackColor, backColor, !oldBackColorESet));
	}
	
	public void unsetBackColor()
	{
		String oldBackColor = backColor;
		boolean oldBackColorESet = backColorESet;
		backColor = BACK_COLOR_EDEFAULT;
		backColorESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DefPackage.LINE__BACK_COLOR, oldBackColor, BACK_COLOR_EDEFAULT, oldBackColorESet));
	}
	
	public boolean isSetBackColor()
	{
		return backColorESet;
	}
	
	public String getWidth()
	{
		return width;
	}
	
	public void setWidth(String newWidth)
	{
		String oldWidth = width;
		width = newWidth;
		boolean oldWidthESet = widthESet;
		widthESet = true;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.LINE__WIDTH, oldWidth, width, !oldWidthESet));
	}
	
	public void unsetWidth()
	{
		String oldWidth = width;
		boolean oldWidthESet = widthESet;
		width = WIDTH_EDEFAULT;
		widthESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DefPackage.LINE__WIDTH, oldWidth, WIDTH_EDEFAULT, oldWidthESet));
	}
	
	public boolean isSetWidth()
	{
		return widthESet;
	}
	
	public int getX()
	{
		return x;
	}
	
	public void setX(int newX)
	{
		int oldX = x;
		x = newX;
		boolean oldXESet = xESet;
		xESet = true;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.LINE__X, oldX, x, !oldXESet));
	}
	
	public void unsetX()
	{
		int oldX = x;
		boolean oldXESet = xESet;
		x = X_EDEFAULT;
		xESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DefPackage.LINE__X, oldX, X_EDEFAULT, oldXESet));
	}
	
	public boolean isSetX()
	{
		return xESet;
	}
	
	public int getY()
	{
		return y;
	}
	
	public void setY(int newY)
	{
		int oldY = y;
		y = newY;
		boolean oldYESet = yESet;
		yESet = true;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.LINE__Y, oldY, y, !oldYESet));
	}
	
	public void unsetY()
	{
		int oldY = y;
		boolean oldYESet = yESet;
		y = Y_EDEFAULT;
		yESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DefPackage.LINE__Y, oldY, Y_EDEFAULT, oldYESet));
	}
	
	public boolean isSetY()
	{
		return yESet;
	}
	
	public Object eGet(EStructuralFeature eFeature, boolean resolve)
	{
		// eDerivedStructuralFeatureID maps the feature to this class's feature ID. Features not
		// listed here fall through to the dynamic store.
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case DefPackage.LINE__HEIGHT:
				// The int attributes are boxed because the reflective API returns Object.
				return new Integer(getHeight());
			case DefPackage.LINE__ALIGN:
				return getAlign();
			case DefPackage.LINE__BACK_COLOR:
				return getBackColor();
			case DefPackage.LINE__WIDTH:
				return getWidth();
			case DefPackage.LINE__X:
				return new Integer(getX());
			case DefPackage.LINE__Y:
				return new Integer(getY());
		}
		return eDynamicGet(eFeature, resolve);
	}
	
	public void eSet(EStructuralFeature eFeature, Object newValue)
	{
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case DefPackage.LINE__HEIGHT:
				// Because of the cast and unboxing, a non-Integer value throws ClassCastException
				// and a null throws NullPointerException for the int features.
				setHeight(((Integer)newValue).intValue());
				return;
			case DefPackage.LINE__ALIGN:
				setAlign((alignmentEnum)newValue);
				return;
			case DefPackage.LINE__BACK_COLOR:
				setBackColor((String)newValue);
				return;
			case DefPackage.LINE__WIDTH:
				setWidth((String)newValue);
				return;
			case DefPackage.LINE__X:
				setX(((Integer)newValue).intValue());
				return;
			case DefPackage.LINE__Y:
				setY(((Integer)newValue).intValue());
				return;
		}
		eDynamicSet(eFeature, newValue);
	}
	
	public void eUnset(EStructuralFeature eFeature)
	{
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case DefPackage.LINE__HEIGHT:
				unsetHeight();
				return;
			case DefPackage.LINE__ALIGN:
				unsetAlign();
				return;
			case DefPackage.LINE__BACK_COLOR:
				unsetBackColor();
				return;
			case DefPackage.LINE__WIDTH:
				unsetWidth();
				return;
			case DefPackage.LINE__X:
				unsetX();
				return;
			case DefPackage.LINE__Y:
				unsetY();
				return;
		}
		eDynamicUnset(eFeature);
	}
	
	public boolean eIsSet(EStructuralFeature eFeature)
	{
		// Answers from the ESet flags rather than by comparing with defaults, so a height
		// explicitly set to 0 reports as set.
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case DefPackage.LINE__HEIGHT:
				return isSetHeight();
			case DefPackage.LINE__ALIGN:
				return isSetAlign();
			case DefPackage.LINE__BACK_COLOR:
				return isSetBackColor();
			case DefPackage.LINE__WIDTH:
				return isSetWidth();
			case DefPackage.LINE__X:
				return isSetX();
			case DefPackage.LINE__Y:
				return isSetY();
		}
		return eDynamicIsSet(eFeature);
	}
	
	public String toString()
	{
		// An unresolved proxy prints only the base description.
		if (eIsProxy())
			return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (height: ");
		// Each attribute prints its value only when its flag is set and "<unset>" otherwise, even
		// though its getter would return the default.
		if (heightESet)
			result.append(height);
		else
			result.append("<unset>");
		result.append(", align: ");
		if (alignESet)
			result.append(align);
		else
			result.append("<unset>");
		result.append(", backColor: ");
		if (backColorESet)
			result.append(backColor);
		else
			result.append("<unset>");
		result.append(", width: ");
		if (widthESet)
			result.append(width);
		else
			result.append("<unset>");
		result.append(", x: ");
		if (xESet)
			result.append(x);
		else
			result.append("<unset>");
		result.append(", y: ");
		if (yESet)
			result.append(y);
		else
			result.append("<unset>");
		result.append(')');
		return result.toString();
	}
} //lineImpl
