/*
 * Holds a label's layout and text settings: height, x and y as ints, an alignment enum, and
 * strings for colours, font, font size, width and text. Each feature pairs its value with an ESet
 * flag, so the object can tell a feature never given apart from one given its default value.
 * Setters store the value, raise the flag and send SET; unset methods restore the default, clear
 * the flag and send UNSET. The reflective eGet, eSet, eUnset and eIsSet route by feature id to
 * these typed methods, and the flags also decide what toString prints.
 */
package com.obbenor.woodstock.bi.plugin.def.impl;

import com.obbenor.woodstock.bi.plugin.def.DefPackage;
import com.obbenor.woodstock.bi.plugin.def.alignmentEnum;
import com.obbenor.woodstock.bi.plugin.def.label;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * Label element; every feature is unsettable. Defaults are the package's.
 */
public class labelImpl extends EObjectImpl implements label
{
	/**
	 * Height starts at 20 while heightESet starts false, so a fresh label returns 20 from
	 * getHeight() while isSetHeight() is false.
	 */
	protected static final int HEIGHT_EDEFAULT = 20;
	protected int height = HEIGHT_EDEFAULT;
	/**
	 * The flag, not the value, decides eIsSet. Every setHeight call raises it, and only
	 * unsetHeight clears it.
	 */
	protected boolean heightESet = false;

	protected static final alignmentEnum ALIGN_EDEFAULT = alignmentEnum.LEFT_LITERAL;
	protected alignmentEnum align = ALIGN_EDEFAULT;
	protected boolean alignESet = false;

	protected static final String BACK_COLOR_EDEFAULT = "#FFFFFF";
	protected String backColor = BACK_COLOR_EDEFAULT;
	protected boolean backColorESet = false;

	protected static final String FONT_EDEFAULT = "Core.Normal";
	protected String font = FONT_EDEFAULT;
	protected boolean fontESet = false;

	protected static final String FONT_SIZE_EDEFAULT = "11";
	protected String fontSize = FONT_SIZE_EDEFAULT;
	protected boolean fontSizeESet = false;

	protected static final String FONT_COLOR_EDEFAULT = "#000000";
	protected String fontColor = FONT_COLOR_EDEFAULT;
	protected boolean fontColorESet = false;

	protected static final String WIDTH_EDEFAULT = "200";
	protected String width = WIDTH_EDEFAULT;
	protected boolean widthESet = false;

	protected static final int X_EDEFAULT = 0;
	protected int x = X_EDEFAULT;
	protected boolean xESet = false;

	protected static final int Y_EDEFAULT = 0;
	protected int y = Y_EDEFAULT;
	protected boolean yESet = false;

	protected static final String VALUE_EDEFAULT = null;
	protected String value = VALUE_EDEFAULT;
	protected boolean valueESet = false;

	protected labelImpl()
	{
		super();
	}

	protected EClass eStaticClass()
	{
		return DefPackage.eINSTANCE.getlabel();
	}

	public int getHeight()
	{
		return height;
	}

	public void setHeight(int newHeight)
	{
		// The old value and the old flag are both captured before either changes. The last
		// argument, !oldHeightESet, marks the event as a change of set state only when the feature
		// was unset before. For example, on a fresh label setHeight(20) leaves height at 20 but
		// sends SET from 20 to 20 with that mark true; a second setHeight(20) sends the same event
		// with the mark false.
		int oldHeight = height;
		height = newHeight;
		boolean oldHeightESet = heightESet;
		heightESet = true;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.LABEL__HEIGHT, oldHeight, height, !oldHeightESet));
	}

	public void unsetHeight()
	{
		// The reset happens even when the feature is already unset. The last argument is
		// oldHeightESet, so the UNSET event is marked as a state change only if the feature had
		// been set.
		int oldHeight = height;
		boolean oldHeightESet = heightESet;
		height = HEIGHT_EDEFAULT;
		heightESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DefPackage.LABEL__HEIGHT, oldHeight, HEIGHT_EDEFAULT, oldHeightESet));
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
		// A null alignment is replaced by LEFT_LITERAL, yet the flag is still raised. So
		// setAlign(null) leaves getAlign() at LEFT_LITERAL and isSetAlign() true.
		align = newAlign == null ? ALIGN_EDEFAULT : newAlign;
		boolean oldAlignESet = alignESet;
		alignESet = true;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.LABEL__ALIGN, oldAlign, align, !oldAlignESet));
	}

	public void unsetAlign()
	{
		alignmentEnum oldAlign = align;
		boolean oldAlignESet = alignESet;
		align = ALIGN_EDEFAULT;
		alignESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DefPackage.LABEL__ALIGN, oldAlign, ALIGN_EDEFAULT, oldAlignESet));
	}

	public boolean isSetAlign()
	{
		return alignESet;
	}

	public String getBackColor()
	{
		return backColor;
	}

	public void setBackColor(String newBackColor)
	{
		String oldBackColor = backColor;
		// Unlike align, string features store null as given. setBackColor(null) stores null and
		// marks the feature set, and only unsetBackColor brings back "#FFFFFF".
		backColor = newBackColor;
		boolean oldBackColorESet = backColorESet;
		backColorESet = true;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.LABEL__BACK_COLOR, oldBackColor, backColor, !oldBackColorESet));
	}

	public void unsetBackColor()
	{
		String oldBackColor = backColor;
		boolean oldBackColorESet = backColorESet;
		// The default is restored after the old value is saved, so the UNSET event reports the
		// value being replaced. For example, after setBackColor("#123456") the event goes from
		// "#123456" to "#FFFFFF".
		backColor = BACK_COLOR_EDEFAULT;
		backColorESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DefPackage.LABEL__BACK_COLOR, oldBackColor, BACK_COLOR_EDEFAULT, oldBackColorESet));
	}

	public boolean isSetBackColor()
	{
		return backColorESet;
	}

	public String getFont()
	{
		return font;
	}

	public void setFont(String newFont)
	{
		String oldFont = font;
		font = newFont;
		boolean oldFontESet = fontESet;
		fontESet = true;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.LABEL__FONT, oldFont, font, !oldFontESet));
	}

	public void unsetFont()
	{
		String oldFont = font;
		boolean oldFontESet = fontESet;
		font = FONT_EDEFAULT;
		fontESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DefPackage.LABEL__FONT, oldFont, FONT_EDEFAULT, oldFontESet));
	}

	public boolean isSetFont()
	{
		return fontESet;
	}

	public String getFontSize()
	{
		return fontSize;
	}

	public void setFontSize(String newFontSize)
	{
		String oldFontSize = fontSize;
		fontSize = newFontSize;
		boolean oldFontSizeESet = fontSizeESet;
		fontSizeESet = true;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.LABEL__FONT_SIZE, oldFontSize, fontSize, !oldFontSizeESet));
	}

	public void unsetFontSize()
	{
		String oldFontSize = fontSize;
		boolean oldFontSizeESet = fontSizeESet;
		fontSize = FONT_SIZE_EDEFAULT;
		fontSizeESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DefPackage.LABEL__FONT_SIZE, oldFontSize, FONT_SIZE_EDEFAULT, oldFontSizeESet));
	}

	public boolean isSetFontSize()
	{
		return fontSizeESet;
	}

	public String getFontColor()
	{
		return fontColor;
	}

	public void setFontColor(String newFontColor)
	{
		String oldFontColor = fontColor;
		fontColor = newFontColor;
		boolean oldFontColorESet = fontColorESet;
		fontColorESet = true;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.LABEL__FONT_COLOR, oldFontColor, fontColor, !oldFontColorESet));
	}

	public void unsetFontColor()
	{
		String oldFontColor = fontColor;
		boolean oldFontColorESet = fontColorESet;
		fontColor = FONT_COLOR_EDEFAULT;
		fontColorESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DefPackage.LABEL__FONT_COLOR, oldFontColor, FONT_COLOR_EDEFAULT, oldFontColorESet));
	}

	public boolean isSetFontColor()
	{
		return fontColorESet;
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
			eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.LABEL__WIDTH, oldWidth, width, !oldWidthESet));
	}

	public void unsetWidth()
	{
		String oldWidth = width;
		boolean oldWidthESet = widthESet;
		width = WIDTH_EDEFAULT;
		widthESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DefPackage.LABEL__WIDTH, oldWidth, WIDTH_EDEFAULT, oldWidthESet));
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
			eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.LABEL__X, oldX, x, !oldXESet));
	}

	public void unsetX()
	{
		int oldX = x;
		boolean oldXESet = xESet;
		x = X_EDEFAULT;
		xESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DefPackage.LABEL__X, oldX, X_EDEFAULT, oldXESet));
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
			eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.LABEL__Y, oldY, y, !oldYESet));
	}

	public void unsetY()
	{
		int oldY = y;
		boolean oldYESet = yESet;
		y = Y_EDEFAULT;
		yESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DefPackage.LABEL__Y, oldY, Y_EDEFAULT, oldYESet));
	}

	public boolean isSetY()
	{
		return yESet;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String newValue)
	{
		String oldValue = value;
		// The default here is null, so setValue(null) on a fresh label leaves the field unchanged
		// but turns valueESet true. eIsSet and toString then treat the text as set.
		value = newValue;
		boolean oldValueESet = valueESet;
		valueESet = true;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.LABEL__VALUE, oldValue, value, !oldValueESet));
	}

	public void unsetValue()
	{
		String oldValue = value;
		boolean oldValueESet = valueESet;
		value = VALUE_EDEFAULT;
		valueESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DefPackage.LABEL__VALUE, oldValue, VALUE_EDEFAULT, oldValueESet));
	}

	public boolean isSetValue()
	{
		return valueESet;
	}

	public Object eGet(EStructuralFeature eFeature, boolean resolve)
	{
		// The int features are boxed for the reflective API, and a feature id not listed here goes
		// to eDynamicGet.
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case DefPackage.LABEL__HEIGHT:
				return Integer.valueOf(getHeight());
			case DefPackage.LABEL__ALIGN:
				return getAlign();
			case DefPackage.LABEL__BACK_COLOR:
				return getBackColor();
			case DefPackage.LABEL__FONT:
				return getFont();
			case DefPackage.LABEL__FONT_SIZE:
				return getFontSize();
			case DefPackage.LABEL__FONT_COLOR:
				return getFontColor();
			case DefPackage.LABEL__WIDTH:
				return getWidth();
			case DefPackage.LABEL__X:
				return Integer.valueOf(getX());
			case DefPackage.LABEL__Y:
				return Integer.valueOf(getY());
			case DefPackage.LABEL__VALUE:
				return getValue();
		}
		return eDynamicGet(eFeature, resolve);
	}

	public void eSet(EStructuralFeature eFeature, Object newValue)
	{
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case DefPackage.LABEL__HEIGHT:
				// The Integer cast and unboxing need a non-null value, so passing null for height,
				// x or y throws a NullPointerException before the setter runs.
				setHeight(((Integer)newValue).intValue());
				return;
			case DefPackage.LABEL__ALIGN:
				// A null passed here reaches setAlign, which stores LEFT_LITERAL and still marks
				// the feature set.
				setAlign((alignmentEnum)newValue);
				return;
			case DefPackage.LABEL__BACK_COLOR:
				setBackColor((String)newValue);
				return;
			case DefPackage.LABEL__FONT:
				setFont((String)newValue);
				return;
			case DefPackage.LABEL__FONT_SIZE:
				setFontSize((String)newValue);
				return;
			case DefPackage.LABEL__FONT_COLOR:
				setFontColor((String)newValue);
				return;
			case DefPackage.LABEL__WIDTH:
				setWidth((String)newValue);
				return;
			case DefPackage.LABEL__X:
				setX(((Integer)newValue).intValue());
				return;
			case DefPackage.LABEL__Y:
				setY(((Integer)newValue).intValue());
				return;
			case DefPackage.LABEL__VALUE:
				setValue((String)newValue);
				return;
		}
		eDynamicSet(eFeature, newValue);
	}

	public void eUnset(EStructuralFeature eFeature)
	{
		switch (eDerivedStructuralFeatureID(eFeature)) {
			// Reflective unset goes through the typed unset methods, so it clears the flag and
			// sends UNSET. This differs from setting the default value, which keeps the flag
			// raised.
			case DefPackage.LABEL__HEIGHT:
				unsetHeight();
				return;
			case DefPackage.LABEL__ALIGN:
				unsetAlign();
				return;
			case DefPackage.LABEL__BACK_COLOR:
				unsetBackColor();
				return;
			case DefPackage.LABEL__FONT:
				unsetFont();
				return;
			case DefPackage.LABEL__FONT_SIZE:
				unsetFontSize();
				return;
			case DefPackage.LABEL__FONT_COLOR:
				unsetFontColor();
				return;
			case DefPackage.LABEL__WIDTH:
				unsetWidth();
				return;
			case DefPackage.LABEL__X:
				unsetX();
				return;
			case DefPackage.LABEL__Y:
				unsetY();
				return;
			case DefPackage.LABEL__VALUE:
				unsetValue();
				return;
		}
		eDynamicUnset(eFeature);
	}

	public boolean eIsSet(EStructuralFeature eFeature)
	{
		switch (eDerivedStructuralFeatureID(eFeature)) {
			// The answers come from the flags, so a feature set explicitly to its default counts
			// as set. For example, after setX(0) this reports true for x although x is still 0.
			case DefPackage.LABEL__HEIGHT:
				return isSetHeight();
			case DefPackage.LABEL__ALIGN:
				return isSetAlign();
			case DefPackage.LABEL__BACK_COLOR:
				return isSetBackColor();
			case DefPackage.LABEL__FONT:
				return isSetFont();
			case DefPackage.LABEL__FONT_SIZE:
				return isSetFontSize();
			case DefPackage.LABEL__FONT_COLOR:
				return isSetFontColor();
			case DefPackage.LABEL__WIDTH:
				return isSetWidth();
			case DefPackage.LABEL__X:
				return isSetX();
			case DefPackage.LABEL__Y:
				return isSetY();
			case DefPackage.LABEL__VALUE:
				return isSetValue();
		}
		return eDynamicIsSet(eFeature);
	}

	/**
	 * Unset features print as "<unset>", though their getters return the default.
	 */
	public String toString()
	{
		// A proxy is described only by the base string, with no feature values.
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (height: ");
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
		result.append(", font: ");
		if (fontESet)
			result.append(font);
		else
			result.append("<unset>");
		result.append(", fontSize: ");
		if (fontSizeESet)
			result.append(fontSize);
		else
			result.append("<unset>");
		result.append(", fontColor: ");
		if (fontColorESet)
			result.append(fontColor);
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
		result.append(", value: ");
		if (valueESet)
			result.append(value);
		else
			result.append("<unset>");
		result.append(')');
		return result.toString();
	}
} //labelImpl
