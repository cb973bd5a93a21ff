/*
 * Holds the attributes of one value element as an EMF model object. Each feature has a typed
 * getter and setter, and the reflective eGet, eSet, eUnset and eIsSet route DefPackage feature IDs
 * to those accessors. Every setter stores the new value and sends a notification with the old and
 * new value, but only when a listener is attached. Height, width, fontSize, x and y keep a
 * separate flag, so an explicit value can be told apart from the default; their unset methods
 * restore the default, clear the flag and send an UNSET event. The remaining features count as set
 * only while they differ from their default.
 */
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
	/**
	 * The default is null, so a fresh object returns null from getValue and eIsSet reports it as
	 * not set.
	 */
	protected static final String VALUE_EDEFAULT = null;
	protected String value = VALUE_EDEFAULT;

	protected static final int HEIGHT_EDEFAULT = 20;
	protected int height = HEIGHT_EDEFAULT;
	/**
	 * The flag goes true on any setHeight call, even one that passes the default. After
	 * setHeight(20) the height is unchanged at 20, yet isSetHeight and eIsSet both report true.
	 */
	protected boolean heightESet = false;

	protected static final String WIDTH_EDEFAULT = "200";
	protected String width = WIDTH_EDEFAULT;
	protected boolean widthESet = false;

	/**
	 * setAlign maps null to this literal, so align is never null.
	 */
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

	/**
	 * Protected, so only subclasses and code in this package can create instances.
	 */
	protected valueImpl()
	{
		super();
	}

	protected EClass eStaticClass()
	{
		// The reflective methods below resolve each feature to its ID against this EClass.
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
		// eNotificationRequired is false while no adapter listens, so the event object is built
		// only when someone will receive it.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.VALUE__VALUE, oldValue, value));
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
		// The flag is raised before notifying, so a listener that calls isSetHeight already sees
		// true. The last event argument, !oldHeightESet, is true only on the first set since
		// creation or the last unset.
		heightESet = true;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.VALUE__HEIGHT, oldHeight, height, !oldHeightESet));
	}

	public void unsetHeight()
	{
		int oldHeight = height;
		boolean oldHeightESet = heightESet;
		// The default is restored as well as the flag cleared, so getHeight returns 20 afterwards.
		// The event's flag is true only if the feature had actually been set.
		height = HEIGHT_EDEFAULT;
		heightESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DefPackage.VALUE__HEIGHT, oldHeight, HEIGHT_EDEFAULT, oldHeightESet));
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
		// Same rule as height: setWidth("200") leaves the text unchanged but marks width as
		// explicitly set.
		widthESet = true;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.VALUE__WIDTH, oldWidth, width, !oldWidthESet));
	}

	public void unsetWidth()
	{
		String oldWidth = width;
		boolean oldWidthESet = widthESet;
		width = WIDTH_EDEFAULT;
		widthESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DefPackage.VALUE__WIDTH, oldWidth, WIDTH_EDEFAULT, oldWidthESet));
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
		// A null argument stores LEFT_LITERAL. The event then reports LEFT_LITERAL as the new
		// value, not null.
		align = newAlign == null ? ALIGN_EDEFAULT : newAlign;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.VALUE__ALIGN, oldAlign, align));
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
			eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.VALUE__BACK_COLOR, oldBackColor, backColor));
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
			eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.VALUE__FONT, oldFont, font));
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
		// fontSize is a String, so "11" and "11.0" are different values. Either call still raises
		// the flag.
		fontSizeESet = true;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.VALUE__FONT_SIZE, oldFontSize, fontSize, !oldFontSizeESet));
	}

	public void unsetFontSize()
	{
		String oldFontSize = fontSize;
		boolean oldFontSizeESet = fontSizeESet;
		fontSize = FONT_SIZE_EDEFAULT;
		fontSizeESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DefPackage.VALUE__FONT_SIZE, oldFontSize, FONT_SIZE_EDEFAULT, oldFontSizeESet));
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
			eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.VALUE__FONT_COLOR, oldFontColor, fontColor));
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
		// x and y follow the height pattern. setX(0) keeps the value at 0 but turns isSetX to
		// true.
		xESet = true;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.VALUE__X, oldX, x, !oldXESet));
	}

	public void unsetX()
	{
		int oldX = x;
		boolean oldXESet = xESet;
		x = X_EDEFAULT;
		xESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DefPackage.VALUE__X, oldX, X_EDEFAULT, oldXESet));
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
			eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.VALUE__Y, oldY, y, !oldYESet));
	}

	public void unsetY()
	{
		int oldY = y;
		boolean oldYESet = yESet;
		y = Y_EDEFAULT;
		yESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DefPackage.VALUE__Y, oldY, Y_EDEFAULT, oldYESet));
	}

	public boolean isSetY()
	{
		return yESet;
	}

	public Object eGet(EStructuralFeature eFeature, boolean resolve)
	{
		// Features this switch does not know fall through to EMF's dynamic storage. The int
		// features are boxed to Integer before they are returned.
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case DefPackage.VALUE__VALUE:
				return getValue();
			case DefPackage.VALUE__HEIGHT:
				return Integer.valueOf(getHeight());
			case DefPackage.VALUE__WIDTH:
				return getWidth();
			case DefPackage.VALUE__ALIGN:
				return getAlign();
			case DefPackage.VALUE__BACK_COLOR:
				return getBackColor();
			case DefPackage.VALUE__FONT:
				return getFont();
			case DefPackage.VALUE__FONT_SIZE:
				return getFontSize();
			case DefPackage.VALUE__FONT_COLOR:
				return getFontColor();
			case DefPackage.VALUE__X:
				return Integer.valueOf(getX());
			case DefPackage.VALUE__Y:
				return Integer.valueOf(getY());
		}
		return eDynamicGet(eFeature, resolve);
	}

	public void eSet(EStructuralFeature eFeature, Object newValue)
	{
		// Each value is cast to the feature's type, so a wrong type throws ClassCastException. A
		// null for height, x or y throws NullPointerException when it is unboxed.
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case DefPackage.VALUE__VALUE:
				setValue((String)newValue);
				return;
			case DefPackage.VALUE__HEIGHT:
				setHeight(((Integer)newValue).intValue());
				return;
			case DefPackage.VALUE__WIDTH:
				setWidth((String)newValue);
				return;
			case DefPackage.VALUE__ALIGN:
				setAlign((alignmentEnum)newValue);
				return;
			case DefPackage.VALUE__BACK_COLOR:
				setBackColor((String)newValue);
				return;
			case DefPackage.VALUE__FONT:
				setFont((String)newValue);
				return;
			case DefPackage.VALUE__FONT_SIZE:
				setFontSize((String)newValue);
				return;
			case DefPackage.VALUE__FONT_COLOR:
				setFontColor((String)newValue);
				return;
			case DefPackage.VALUE__X:
				setX(((Integer)newValue).intValue());
				return;
			case DefPackage.VALUE__Y:
				setY(((Integer)newValue).intValue());
				return;
		}
		eDynamicSet(eFeature, newValue);
	}

	public void eUnset(EStructuralFeature eFeature)
	{
		// The five flagged features use their unset methods. The others are reset through their
		// ordinary setters, so listeners receive a SET event instead of an UNSET.
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case DefPackage.VALUE__VALUE:
				setValue(VALUE_EDEFAULT);
				return;
			case DefPackage.VALUE__HEIGHT:
				unsetHeight();
				return;
			case DefPackage.VALUE__WIDTH:
				unsetWidth();
				return;
			case DefPackage.VALUE__ALIGN:
				setAlign(ALIGN_EDEFAULT);
				return;
			case DefPackage.VALUE__BACK_COLOR:
				setBackColor(BACK_COLOR_EDEFAULT);
				return;
			case DefPackage.VALUE__FONT:
				setFont(FONT_EDEFAULT);
				return;
			case DefPackage.VALUE__FONT_SIZE:
				unsetFontSize();
				return;
			case DefPackage.VALUE__FONT_COLOR:
				setFontColor(FONT_COLOR_EDEFAULT);
				return;
			case DefPackage.VALUE__X:
				unsetX();
				return;
			case DefPackage.VALUE__Y:
				unsetY();
				return;
		}
		eDynamicUnset(eFeature);
	}

	public boolean eIsSet(EStructuralFeature eFeature)
	{
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case DefPackage.VALUE__VALUE:
				// VALUE_EDEFAULT is null, so this reduces to value != null.
				return VALUE_EDEFAULT == null ? value != null : !VALUE_EDEFAULT.equals(value);
			case DefPackage.VALUE__HEIGHT:
				return isSetHeight();
			case DefPackage.VALUE__WIDTH:
				return isSetWidth();
			case DefPackage.VALUE__ALIGN:
				// Enum literals are compared by identity. After setAlign(LEFT_LITERAL) the feature
				// reads as not set.
				return align != ALIGN_EDEFAULT;
			case DefPackage.VALUE__BACK_COLOR:
				// setBackColor("#FFFFFF") reads as not set, while setBackColor(null) reads as set
				// because null differs from the default.
				return BACK_COLOR_EDEFAULT == null ? backColor != null : !BACK_COLOR_EDEFAULT.equals(backColor);
			case DefPackage.VALUE__FONT:
				return FONT_EDEFAULT == null ? font != null : !FONT_EDEFAULT.equals(font);
			case DefPackage.VALUE__FONT_SIZE:
				return isSetFontSize();
			case DefPackage.VALUE__FONT_COLOR:
				return FONT_COLOR_EDEFAULT == null ? fontColor != null : !FONT_COLOR_EDEFAULT.equals(fontColor);
			case DefPackage.VALUE__X:
				return isSetX();
			case DefPackage.VALUE__Y:
				return isSetY();
		}
		return eDynamicIsSet(eFeature);
	}

	/**
	 * Unset features print as "<unset>", though their getters return the default.
	 */
	public String toString()
	{
		// A proxy has no loaded attributes to print, so only the base text is returned.
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (value: ");
		// A null value is appended as the text "null".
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
