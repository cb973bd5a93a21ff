/*
 * Holds an image's address, height, width and two colour strings as plain fields, each starting at
 * null or 0. Each typed setter stores the new value and, when listeners are attached, sends a SET
 * notification carrying the old and new values. The reflective eGet, eSet, eUnset and eIsSet map a
 * feature's id onto those accessors and pass any other feature to the dynamic fallbacks. With no
 * set flags, eIsSet can only compare each field against its default.
 */
package com.obbenor.woodstock.bi.plugin.def.impl;

import com.obbenor.woodstock.bi.plugin.def.DefPackage;
import com.obbenor.woodstock.bi.plugin.def.image;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * Image element: url, size and colours, none of them unsettable.
 */
public class imageImpl extends EObjectImpl implements image
{
	/**
	 * Each EDEFAULT constant is both the field's initial value and the value that eUnset restores
	 * and eIsSet compares against.
	 */
	protected static final String URL_EDEFAULT = null;
	protected String url = URL_EDEFAULT;

	protected static final int HEIGHT_EDEFAULT = 0;
	protected int height = HEIGHT_EDEFAULT;

	protected static final int WIDTH_EDEFAULT = 0;
	protected int width = WIDTH_EDEFAULT;

	protected static final String FOREGROUND_COLOR_EDEFAULT = null;
	protected String foregroundColor = FOREGROUND_COLOR_EDEFAULT;

	protected static final String BACKGROUND_COLOR_EDEFAULT = null;
	protected String backgroundColor = BACKGROUND_COLOR_EDEFAULT;

	protected imageImpl()
	{
		super();
	}

	protected EClass eStaticClass()
	{
		return DefPackage.eINSTANCE.getimage();
	}

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String newUrl)
	{
		// The old value is read before the assignment so the notification can report both values.
		// The setter never compares them, so setting an equal value still notifies.
		String oldUrl = url;
		url = newUrl;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.IMAGE__URL, oldUrl, url));
	}

	public int getHeight()
	{
		return height;
	}

	public void setHeight(int newHeight)
	{
		int oldHeight = height;
		height = newHeight;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.IMAGE__HEIGHT, oldHeight, height));
	}

	public int getWidth()
	{
		return width;
	}

	public void setWidth(int newWidth)
	{
		int oldWidth = width;
		width = newWidth;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.IMAGE__WIDTH, oldWidth, width));
	}

	public String getForegroundColor()
	{
		return foregroundColor;
	}

	public void setForegroundColor(String newForegroundColor)
	{
		String oldForegroundColor = foregroundColor;
		foregroundColor = newForegroundColor;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.IMAGE__FOREGROUND_COLOR, oldForegroundColor, foregroundColor));
	}

	public String getBackgroundColor()
	{
		return backgroundColor;
	}

	public void setBackgroundColor(String newBackgroundColor)
	{
		String oldBackgroundColor = backgroundColor;
		backgroundColor = newBackgroundColor;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.IMAGE__BACKGROUND_COLOR, oldBackgroundColor, backgroundColor));
	}

	public Object eGet(EStructuralFeature eFeature, boolean resolve)
	{
		// eDerivedStructuralFeatureID turns the feature into this class's id. A feature that
		// matches no case goes to eDynamicGet.
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case DefPackage.IMAGE__URL:
				return getUrl();
			case DefPackage.IMAGE__HEIGHT:
				// The int fields are boxed because the reflective API returns Object.
				return Integer.valueOf(getHeight());
			case DefPackage.IMAGE__WIDTH:
				return Integer.valueOf(getWidth());
			case DefPackage.IMAGE__FOREGROUND_COLOR:
				return getForegroundColor();
			case DefPackage.IMAGE__BACKGROUND_COLOR:
				return getBackgroundColor();
		}
		return eDynamicGet(eFeature, resolve);
	}

	public void eSet(EStructuralFeature eFeature, Object newValue)
	{
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case DefPackage.IMAGE__URL:
				setUrl((String)newValue);
				return;
			case DefPackage.IMAGE__HEIGHT:
				// The cast and unboxing need a non-null Integer, so a null value for height or
				// width throws a NullPointerException before the setter runs.
				setHeight(((Integer)newValue).intValue());
				return;
			case DefPackage.IMAGE__WIDTH:
				setWidth(((Integer)newValue).intValue());
				return;
			case DefPackage.IMAGE__FOREGROUND_COLOR:
				setForegroundColor((String)newValue);
				return;
			case DefPackage.IMAGE__BACKGROUND_COLOR:
				setBackgroundColor((String)newValue);
				return;
		}
		eDynamicSet(eFeature, newValue);
	}

	public void eUnset(EStructuralFeature eFeature)
	{
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case DefPackage.IMAGE__URL:
				// Unsetting is just a set to the default, so listeners receive a SET event rather
				// than an UNSET one.
				setUrl(URL_EDEFAULT);
				return;
			case DefPackage.IMAGE__HEIGHT:
				setHeight(HEIGHT_EDEFAULT);
				return;
			case DefPackage.IMAGE__WIDTH:
				setWidth(WIDTH_EDEFAULT);
				return;
			case DefPackage.IMAGE__FOREGROUND_COLOR:
				setForegroundColor(FOREGROUND_COLOR_EDEFAULT);
				return;
			case DefPackage.IMAGE__BACKGROUND_COLOR:
				setBackgroundColor(BACKGROUND_COLOR_EDEFAULT);
				return;
		}
		eDynamicUnset(eFeature);
	}

	public boolean eIsSet(EStructuralFeature eFeature)
	{
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case DefPackage.IMAGE__URL:
				// The default is null, so this reduces to url != null. The equals branch would
				// only run if the default were non-null.
				return URL_EDEFAULT == null ? url != null : !URL_EDEFAULT.equals(url);
			case DefPackage.IMAGE__HEIGHT:
				// With no flag, a value equal to its default reads as unset. For example,
				// setHeight(0) makes this false and setHeight(5) makes it true.
				return height != HEIGHT_EDEFAULT;
			case DefPackage.IMAGE__WIDTH:
				return width != WIDTH_EDEFAULT;
			case DefPackage.IMAGE__FOREGROUND_COLOR:
				return FOREGROUND_COLOR_EDEFAULT == null ? foregroundColor != null : !FOREGROUND_COLOR_EDEFAULT.equals(foregroundColor);
			case DefPackage.IMAGE__BACKGROUND_COLOR:
				return BACKGROUND_COLOR_EDEFAULT == null ? backgroundColor != null : !BACKGROUND_COLOR_EDEFAULT.equals(backgroundColor);
		}
		return eDynamicIsSet(eFeature);
	}

	public String toString()
	{
		// A proxy prints only the base description, without any feature values.
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (url: ");
		result.append(url);
		result.append(", height: ");
		result.append(height);
		result.append(", width: ");
		result.append(width);
		result.append(", foregroundColor: ");
		result.append(foregroundColor);
		result.append(", backgroundColor: ");
		result.append(backgroundColor);
		result.append(')');
		return result.toString();
	}
} //imageImpl
