package com.obbenor.woodstock.bi.plugin.def.impl;

import com.obbenor.woodstock.bi.plugin.def.DefPackage;
import com.obbenor.woodstock.bi.plugin.def.alignmentEnum;
import com.obbenor.woodstock.bi.plugin.def.detailValue;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * Value cell of a detail item; every feature is unsettable. Defaults are the package's.
 */
public class detailValueImpl extends EObjectImpl implements detailValue
{
	protected static final String VALUE_EDEFAULT = null;
	protected String value = VALUE_EDEFAULT;
	protected boolean valueESet = false;

	protected static final String WIDTH_EDEFAULT = "200";
	protected String width = WIDTH_EDEFAULT;
	protected boolean widthESet = false;

	protected static final alignmentEnum ALIGN_EDEFAULT = alignmentEnum.LEFT_LITERAL;
	protected alignmentEnum align = ALIGN_EDEFAULT;
	protected boolean alignESet = false;

	protected static final String BACK_COLOR_EDEFAULT = "#FFFFFF";
	protected String backColor = BACK_COLOR_EDEFAULT;
	protected boolean backColorESet = false;

	protected static final String FONT_EDEFAULT = "Arial";
	protected String font = FONT_EDEFAULT;
	protected boolean fontESet = false;

	protected static final String FONT_SIZE_EDEFAULT = "11";
	protected String fontSize = FONT_SIZE_EDEFAULT;
	protected boolean fontSizeESet = false;

	protected static final String FONT_COLOR_EDEFAULT = "#000000";
	protected String fontColor = FONT_COLOR_EDEFAULT;
	protected boolean fontColorESet = false;

	protected detailValueImpl()
	{
		super();
	}

	protected EClass eStaticClass()
	{
		return DefPackage.eINSTANCE.getdetailValue();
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
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldValue, value, !oldValueESet));
	}

	public void unsetValue()
	{
		String oldValue = value;
		boolean oldValueESet = valueESet;
		value = VALUE_EDEFAULT;
		valueESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldValue, VALUE_EDEFAULT, oldValueESet));
	}

	public boolean isSetValue()
	{
		return valueESet;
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
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldWidth, width, !oldWidthESet));
	}

	public void unsetWidth()
	{
		String oldWidth = width;
		boolean oldWidthESet = widthESet;
		width = WIDTH_EDEFAULT;
		widthESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldWidth, WIDTH_EDEFAULT, oldWidthESet));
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
		boolean oldAlignESet = alignESet;
		alignESet = true;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2, oldAlign, align, !oldAlignESet));
	}

	public void unsetAlign()
	{
		alignmentEnum oldAlign = align;
		boolean oldAlignESet = alignESet;
		align = ALIGN_EDEFAULT;
		alignESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldAlign, ALIGN_EDEFAULT, oldAlignESet));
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
			eNotify(new ENotificationImpl(this, Notification.SET, 3, oldBackColor, backColor, !oldBackColorESet));
	}

	public void unsetBackColor()
	{
		String oldBackColor = backColor;
		boolean oldBackColorESet = backColorESet;
		backColor = BACK_COLOR_EDEFAULT;
		backColorESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3, oldBackColor, BACK_COLOR_EDEFAULT, oldBackColorESet));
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
			eNotify(new ENotificationImpl(this, Notification.SET, 4, oldFont, font, !oldFontESet));
	}

	public void unsetFont()
	{
		String oldFont = font;
		boolean oldFontESet = fontESet;
		font = FONT_EDEFAULT;
		fontESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 4, oldFont, FONT_EDEFAULT, oldFontESet));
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
			eNotify(new ENotificationImpl(this, Notification.SET, 5, oldFontSize, fontSize, !oldFontSizeESet));
	}

	public void unsetFontSize()
	{
		String oldFontSize = fontSize;
		boolean oldFontSizeESet = fontSizeESet;
		fontSize = FONT_SIZE_EDEFAULT;
		fontSizeESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 5, oldFontSize, FONT_SIZE_EDEFAULT, oldFontSizeESet));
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
			eNotify(new ENotificationImpl(this, Notification.SET, 6, oldFontColor, fontColor, !oldFontColorESet));
	}

	public void unsetFontColor()
	{
		String oldFontColor = fontColor;
		boolean oldFontColorESet = fontColorESet;
		fontColor = FONT_COLOR_EDEFAULT;
		fontColorESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 6, oldFontColor, FONT_COLOR_EDEFAULT, oldFontColorESet));
	}

	public boolean isSetFontColor()
	{
		return fontColorESet;
	}

	public Object eGet(EStructuralFeature eFeature, boolean resolve)
	{
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0:
				return getValue();
			case 1:
				return getWidth();
			case 2:
				return getAlign();
			case 3:
				return getBackColor();
			case 4:
				return getFont();
			case 5:
				return getFontSize();
			case 6:
				return getFontColor();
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
				setWidth((String)newValue);
				return;
			case 2:
				setAlign((alignmentEnum)newValue);
				return;
			case 3:
				setBackColor((String)newValue);
				return;
			case 4:
				setFont((String)newValue);
				return;
			case 5:
				setFontSize((String)newValue);
				return;
			case 6:
				setFontColor((String)newValue);
				return;
		}
		eDynamicSet(eFeature, newValue);
	}

	public void eUnset(EStructuralFeature eFeature)
	{
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0:
				unsetValue();
				return;
			case 1:
				unsetWidth();
				return;
			case 2:
				unsetAlign();
				return;
			case 3:
				unsetBackColor();
				return;
			case 4:
				unsetFont();
				return;
			case 5:
				unsetFontSize();
				return;
			case 6:
				unsetFontColor();
				return;
		}
		eDynamicUnset(eFeature);
	}

	public boolean eIsSet(EStructuralFeature eFeature)
	{
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0:
				return isSetValue();
			case 1:
				return isSetWidth();
			case 2:
				return isSetAlign();
			case 3:
				return isSetBackColor();
			case 4:
				return isSetFont();
			case 5:
				return isSetFontSize();
			case 6:
				return isSetFontColor();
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
		if (valueESet)
			result.append(value);
		else
			result.append("<unset>");
		result.append(", width: ");
		if (widthESet)
			result.append(width);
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
		result.append(')');
		return result.toString();
	}
} //detailValueImpl
