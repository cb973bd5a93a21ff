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
	protected static final int HEIGHT_EDEFAULT = 20;
	protected int height = HEIGHT_EDEFAULT;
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
		int oldHeight = height;
		height = newHeight;
		boolean oldHeightESet = heightESet;
		heightESet = true;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldHeight, height, !oldHeightESet));
	}

	public void unsetHeight()
	{
		int oldHeight = height;
		boolean oldHeightESet = heightESet;
		height = HEIGHT_EDEFAULT;
		heightESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldHeight, HEIGHT_EDEFAULT, oldHeightESet));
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
		align = newAlign == null ? ALIGN_EDEFAULT : newAlign;
		boolean oldAlignESet = alignESet;
		alignESet = true;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldAlign, align, !oldAlignESet));
	}

	public void unsetAlign()
	{
		alignmentEnum oldAlign = align;
		boolean oldAlignESet = alignESet;
		align = ALIGN_EDEFAULT;
		alignESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldAlign, ALIGN_EDEFAULT, oldAlignESet));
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
		backColor = newBackColor;
		boolean oldBackColorESet = backColorESet;
		backColorESet = true;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2, oldBackColor, backColor, !oldBackColorESet));
	}

	public void unsetBackColor()
	{
		String oldBackColor = backColor;
		boolean oldBackColorESet = backColorESet;
		backColor = BACK_COLOR_EDEFAULT;
		backColorESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldBackColor, BACK_COLOR_EDEFAULT, oldBackColorESet));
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
			eNotify(new ENotificationImpl(this, Notification.SET, 3, oldFont, font, !oldFontESet));
	}

	public void unsetFont()
	{
		String oldFont = font;
		boolean oldFontESet = fontESet;
		font = FONT_EDEFAULT;
		fontESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3, oldFont, FONT_EDEFAULT, oldFontESet));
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
			eNotify(new ENotificationImpl(this, Notification.SET, 4, oldFontSize, fontSize, !oldFontSizeESet));
	}

	public void unsetFontSize()
	{
		String oldFontSize = fontSize;
		boolean oldFontSizeESet = fontSizeESet;
		fontSize = FONT_SIZE_EDEFAULT;
		fontSizeESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 4, oldFontSize, FONT_SIZE_EDEFAULT, oldFontSizeESet));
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
			eNotify(new ENotificationImpl(this, Notification.SET, 5, oldFontColor, fontColor, !oldFontColorESet));
	}

	public void unsetFontColor()
	{
		String oldFontColor = fontColor;
		boolean oldFontColorESet = fontColorESet;
		fontColor = FONT_COLOR_EDEFAULT;
		fontColorESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 5, oldFontColor, FONT_COLOR_EDEFAULT, oldFontColorESet));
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
			eNotify(new ENotificationImpl(this, Notification.SET, 6, oldWidth, width, !oldWidthESet));
	}

	public void unsetWidth()
	{
		String oldWidth = width;
		boolean oldWidthESet = widthESet;
		width = WIDTH_EDEFAULT;
		widthESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 6, oldWidth, WIDTH_EDEFAULT, oldWidthESet));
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
			eNotify(new ENotificationImpl(this, Notification.SET, 7, oldX, x, !oldXESet));
	}

	public void unsetX()
	{
		int oldX = x;
		boolean oldXESet = xESet;
		x = X_EDEFAULT;
		xESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 7, oldX, X_EDEFAULT, oldXESet));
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
			eNotify(new ENotificationImpl(this, Notification.SET, 8, oldY, y, !oldYESet));
	}

	public void unsetY()
	{
		int oldY = y;
		boolean oldYESet = yESet;
		y = Y_EDEFAULT;
		yESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 8, oldY, Y_EDEFAULT, oldYESet));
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
		value = newValue;
		boolean oldValueESet = valueESet;
		valueESet = true;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 9, oldValue, value, !oldValueESet));
	}

	public void unsetValue()
	{
		String oldValue = value;
		boolean oldValueESet = valueESet;
		value = VALUE_EDEFAULT;
		valueESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 9, oldValue, VALUE_EDEFAULT, oldValueESet));
	}

	public boolean isSetValue()
	{
		return valueESet;
	}

	public Object eGet(EStructuralFeature eFeature, boolean resolve)
	{
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0:
				return Integer.valueOf(getHeight());
			case 1:
				return getAlign();
			case 2:
				return getBackColor();
			case 3:
				return getFont();
			case 4:
				return getFontSize();
			case 5:
				return getFontColor();
			case 6:
				return getWidth();
			case 7:
				return Integer.valueOf(getX());
			case 8:
				return Integer.valueOf(getY());
			case 9:
				return getValue();
		}
		return eDynamicGet(eFeature, resolve);
	}

	public void eSet(EStructuralFeature eFeature, Object newValue)
	{
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0:
				setHeight(((Integer)newValue).intValue());
				return;
			case 1:
				setAlign((alignmentEnum)newValue);
				return;
			case 2:
				setBackColor((String)newValue);
				return;
			case 3:
				setFont((String)newValue);
				return;
			case 4:
				setFontSize((String)newValue);
				return;
			case 5:
				setFontColor((String)newValue);
				return;
			case 6:
				setWidth((String)newValue);
				return;
			case 7:
				setX(((Integer)newValue).intValue());
				return;
			case 8:
				setY(((Integer)newValue).intValue());
				return;
			case 9:
				setValue((String)newValue);
				return;
		}
		eDynamicSet(eFeature, newValue);
	}

	public void eUnset(EStructuralFeature eFeature)
	{
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0:
				unsetHeight();
				return;
			case 1:
				unsetAlign();
				return;
			case 2:
				unsetBackColor();
				return;
			case 3:
				unsetFont();
				return;
			case 4:
				unsetFontSize();
				return;
			case 5:
				unsetFontColor();
				return;
			case 6:
				unsetWidth();
				return;
			case 7:
				unsetX();
				return;
			case 8:
				unsetY();
				return;
			case 9:
				unsetValue();
				return;
		}
		eDynamicUnset(eFeature);
	}

	public boolean eIsSet(EStructuralFeature eFeature)
	{
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0:
				return isSetHeight();
			case 1:
				return isSetAlign();
			case 2:
				return isSetBackColor();
			case 3:
				return isSetFont();
			case 4:
				return isSetFontSize();
			case 5:
				return isSetFontColor();
			case 6:
				return isSetWidth();
			case 7:
				return isSetX();
			case 8:
				return isSetY();
			case 9:
				return isSetValue();
		}
		return eDynamicIsSet(eFeature);
	}

	/**
	 * Unset features print as "<unset>", though their getters return the default.
	 */
	public String toString()
	{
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
