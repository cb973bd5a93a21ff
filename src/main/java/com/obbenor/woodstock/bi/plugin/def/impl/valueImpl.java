package com.obbenor.woodstock.bi.plugin.def.impl;

import com.obbenor.woodstock.bi.plugin.def.DefPackage;
import com.obbenor.woodstock.bi.plugin.def.alignmentEnum;
import com.obbenor.woodstock.bi.plugin.def.value;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * Value element. Height, width, fontSize, x and y are unsettable; the others are plain
 * attributes. Defaults are the package's.
 */
public class valueImpl extends EObjectImpl implements value
{
	protected static final String VALUE_EDEFAULT = null;
	protected String value = VALUE_EDEFAULT;

	protected static final int HEIGHT_EDEFAULT = 20;
	protected int height = HEIGHT_EDEFAULT;
	protected boolean heightESet = false;

	protected static final String WIDTH_EDEFAULT = "200";
	protected String width = WIDTH_EDEFAULT;
	protected boolean widthESet = false;

	protected static final alignmentEnum ALIGN_EDEFAULT = alignmentEnum.LEFT_LITERAL;
	protected alignmentEnum align = ALIGN_EDEFAULT;

	protected static final String BACK_COLOR_EDEFAULT = "#FFFFFF";
	protected String backColor = BACK_COLOR_EDEFAULT;

	protected static final String FONT_EDEFAULT = "Core.Normal";
	protected String font = FONT_EDEFAULT;

	protected static final String FONT_SIZE_EDEFAULT = "11";
	protected String fontSize = FONT_SIZE_EDEFAULT;
	protected boolean fontSizeESet = false;

	protected static final String FONT_COLOR_EDEFAULT = "#000000";
	protected String fontColor = FONT_COLOR_EDEFAULT;

	protected static final int X_EDEFAULT = 0;
	protected int x = X_EDEFAULT;
	protected boolean xESet = false;

	protected static final int Y_EDEFAULT = 0;
	protected int y = Y_EDEFAULT;
	protected boolean yESet = false;

	protected valueImpl()
	{
		super();
	}

	protected EClass eStaticClass()
	{
		return DefPackage.eINSTANCE.getvalue();
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String newValue)
	{
		String oldValue = value;
		value = newValue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldValue, value));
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
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldHeight, height, !oldHeightESet));
	}

	public void unsetHeight()
	{
		int oldHeight = height;
		boolean oldHeightESet = heightESet;
		height = HEIGHT_EDEFAULT;
		heightESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldHeight, HEIGHT_EDEFAULT, oldHeightESet));
	}

	public boolean isSetHeight()
	{
		return heightESet;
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
			eNotify(new ENotificationImpl(this, Notification.SET, 2, oldWidth, width, !oldWidthESet));
	}

	public void unsetWidth()
	{
		String oldWidth = width;
		boolean oldWidthESet = widthESet;
		width = WIDTH_EDEFAULT;
		widthESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldWidth, WIDTH_EDEFAULT, oldWidthESet));
	}

	public boolean isSetWidth()
	{
		return widthESet;
	}

	public alignmentEnum getAlign()
	{
		return align;
	}

	public void setAlign(alignmentEnum newAlign)
	{
		alignmentEnum oldAlign = align;
		align = newAlign == null ? ALIGN_EDEFAULT : newAlign;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3, oldAlign, align));
	}

	public String getBackColor()
	{
		return backColor;
	}

	public void setBackColor(String newBackColor)
	{
		String oldBackColor = backColor;
		backColor = newBackColor;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 4, oldBackColor, backColor));
	}

	public String getFont()
	{
		return font;
	}

	public void setFont(String newFont)
	{
		String oldFont = font;
		font = newFont;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 5, oldFont, font));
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
			eNotify(new ENotificationImpl(this, Notification.SET, 6, oldFontSize, fontSize, !oldFontSizeESet));
	}

	public void unsetFontSize()
	{
		String oldFontSize = fontSize;
		boolean oldFontSizeESet = fontSizeESet;
		fontSize = FONT_SIZE_EDEFAULT;
		fontSizeESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 6, oldFontSize, FONT_SIZE_EDEFAULT, oldFontSizeESet));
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
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 7, oldFontColor, fontColor));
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
			eNotify(new ENotificationImpl(this, Notification.SET, 8, oldX, x, !oldXESet));
	}

	public void unsetX()
	{
		int oldX = x;
		boolean oldXESet = xESet;
		x = X_EDEFAULT;
		xESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 8, oldX, X_EDEFAULT, oldXESet));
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
			eNotify(new ENotificationImpl(this, Notification.SET, 9, oldY, y, !oldYESet));
	}

	public void unsetY()
	{
		int oldY = y;
		boolean oldYESet = yESet;
		y = Y_EDEFAULT;
		yESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 9, oldY, Y_EDEFAULT, oldYESet));
	}

	public boolean isSetY()
	{
		return yESet;
	}

	public Object eGet(EStructuralFeature eFeature, boolean resolve)
	{
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0:
				return getValue();
			case 1:
				return Integer.valueOf(getHeight());
			case 2:
				return getWidth();
			case 3:
				return getAlign();
			case 4:
				return getBackColor();
			case 5:
				return getFont();
			case 6:
				return getFontSize();
			case 7:
				return getFontColor();
			case 8:
				return Integer.valueOf(getX());
			case 9:
				return Integer.valueOf(getY());
		}
		return eDynamicGet(eFeature, resolve);
	}

	public void eSet(EStructuralFeature eFeature, Object newValue)
	{
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0:
				setValue((String)newValue);
				return;
			case 1:
				setHeight(((Integer)newValue).intValue());
				return;
			case 2:
				setWidth((String)newValue);
				return;
			case 3:
				setAlign((alignmentEnum)newValue);
				return;
			case 4:
				setBackColor((String)newValue);
				return;
			case 5:
				setFont((String)newValue);
				return;
			case 6:
				setFontSize((String)newValue);
				return;
			case 7:
				setFontColor((String)newValue);
				return;
			case 8:
				setX(((Integer)newValue).intValue());
				return;
			case 9:
				setY(((Integer)newValue).intValue());
				return;
		}
		eDynamicSet(eFeature, newValue);
	}

	public void eUnset(EStructuralFeature eFeature)
	{
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0:
				setValue(VALUE_EDEFAULT);
				return;
			case 1:
				unsetHeight();
				return;
			case 2:
				unsetWidth();
				return;
			case 3:
				setAlign(ALIGN_EDEFAULT);
				return;
			case 4:
				setBackColor(BACK_COLOR_EDEFAULT);
				return;
			case 5:
				setFont(FONT_EDEFAULT);
				return;
			case 6:
				unsetFontSize();
				return;
			case 7:
				setFontColor(FONT_COLOR_EDEFAULT);
				return;
			case 8:
				unsetX();
				return;
			case 9:
				unsetY();
				return;
		}
		eDynamicUnset(eFeature);
	}

	public boolean eIsSet(EStructuralFeature eFeature)
	{
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0:
				return VALUE_EDEFAULT == null ? value != null : !VALUE_EDEFAULT.equals(value);
			case 1:
				return isSetHeight();
			case 2:
				return isSetWidth();
			case 3:
				return align != ALIGN_EDEFAULT;
			case 4:
				return BACK_COLOR_EDEFAULT == null ? backColor != null : !BACK_COLOR_EDEFAULT.equals(backColor);
			case 5:
				return FONT_EDEFAULT == null ? font != null : !FONT_EDEFAULT.equals(font);
			case 6:
				return isSetFontSize();
			case 7:
				return FONT_COLOR_EDEFAULT == null ? fontColor != null : !FONT_COLOR_EDEFAULT.equals(fontColor);
			case 8:
				return isSetX();
			case 9:
				return isSetY();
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
		result.append(" (value: ");
		result.append(value);
		result.append(", height: ");
		if (heightESet)
			result.append(height);
		else
			result.append("<unset>");
		result.append(", width: ");
		if (widthESet)
			result.append(width);
		else
			result.append("<unset>");
		result.append(", align: ");
		result.append(align);
		result.append(", backColor: ");
		result.append(backColor);
		result.append(", font: ");
		result.append(font);
		result.append(", fontSize: ");
		if (fontSizeESet)
			result.append(fontSize);
		else
			result.append("<unset>");
		result.append(", fontColor: ");
		result.append(fontColor);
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
} //valueImpl
