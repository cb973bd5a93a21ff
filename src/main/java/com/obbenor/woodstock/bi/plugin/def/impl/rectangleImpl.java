package com.obbenor.woodstock.bi.plugin.def.impl;

import com.obbenor.woodstock.bi.plugin.def.DefPackage;
import com.obbenor.woodstock.bi.plugin.def.rectangle;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>rectangle</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.obbenor.woodstock.bi.plugin.def.impl.rectangleImpl#getX <em>X</em>}</li>
 *   <li>{@link com.obbenor.woodstock.bi.plugin.def.impl.rectangleImpl#getY <em>Y</em>}</li>
 *   <li>{@link com.obbenor.woodstock.bi.plugin.def.impl.rectangleImpl#getHeight <em>Height</em>}</li>
 *   <li>{@link com.obbenor.woodstock.bi.plugin.def.impl.rectangleImpl#getWidth <em>Width</em>}</li>
 *   <li>{@link com.obbenor.woodstock.bi.plugin.def.impl.rectangleImpl#getForecolor <em>Forecolor</em>}</li>
 *   <li>{@link com.obbenor.woodstock.bi.plugin.def.impl.rectangleImpl#getBackcolor <em>Backcolor</em>}</li>
 *   <li>{@link com.obbenor.woodstock.bi.plugin.def.impl.rectangleImpl#getPositionType <em>Position Type</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class rectangleImpl extends EObjectImpl implements rectangle {
	/**
	 * The default value of the '{@link #getX() <em>X</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getX()
	 * @generated
	 * @ordered
	 */
	protected static final int X_EDEFAULT = 0;

	/**
	 * The cached value of the '{@link #getX() <em>X</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getX()
	 * @generated
	 * @ordered
	 */
	protected int x = X_EDEFAULT;

	/**
	 * This is true if the X attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected boolean xESet = false;

	/**
	 * The default value of the '{@link #getY() <em>Y</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getY()
	 * @generated
	 * @ordered
	 */
	protected static final int Y_EDEFAULT = 0;

	/**
	 * The cached value of the '{@link #getY() <em>Y</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getY()
	 * @generated
	 * @ordered
	 */
	protected int y = Y_EDEFAULT;

	/**
	 * This is true if the Y attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected boolean yESet = false;

	/**
	 * The default value of the '{@link #getHeight() <em>Height</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getHeight()
	 * @generated
	 * @ordered
	 */
	protected static final int HEIGHT_EDEFAULT = 0;

	/**
	 * The cached value of the '{@link #getHeight() <em>Height</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getHeight()
	 * @generated
	 * @ordered
	 */
	protected int height = HEIGHT_EDEFAULT;

	/**
	 * This is true if the Height attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected boolean heightESet = false;

	/**
	 * The default value of the '{@link #getWidth() <em>Width</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getWidth()
	 * @generated
	 * @ordered
	 */
	protected static final int WIDTH_EDEFAULT = 0;

	/**
	 * The cached value of the '{@link #getWidth() <em>Width</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getWidth()
	 * @generated
	 * @ordered
	 */
	protected int width = WIDTH_EDEFAULT;

	/**
	 * This is true if the Width attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected boolean widthESet = false;

	/**
	 * The default value of the '{@link #getForecolor() <em>Forecolor</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getForecolor()
	 * @generated
	 * @ordered
	 */
	protected static final String FORECOLOR_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getForecolor() <em>Forecolor</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getForecolor()
	 * @generated
	 * @ordered
	 */
	protected String forecolor = FORECOLOR_EDEFAULT;

	/**
	 * This is true if the Forecolor attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected boolean forecolorESet = false;

	/**
	 * The default value of the '{@link #getBackcolor() <em>Backcolor</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getBackcolor()
	 * @generated
	 * @ordered
	 */
	protected static final String BACKCOLOR_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getBackcolor() <em>Backcolor</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getBackcolor()
	 * @generated
	 * @ordered
	 */
	protected String backcolor = BACKCOLOR_EDEFAULT;

	/**
	 * This is true if the Backcolor attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected boolean backcolorESet = false;

	/**
	 * The default value of the '{@link #getPositionType() <em>Position Type</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getPositionType()
	 * @generated
	 * @ordered
	 */
	protected static final String POSITION_TYPE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getPositionType() <em>Position Type</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getPositionType()
	 * @generated
	 * @ordered
	 */
	protected String positionType = POSITION_TYPE_EDEFAULT;

	/**
	 * This is true if the Position Type attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected boolean positionTypeESet = false;

	protected rectangleImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return DefPackage.eINSTANCE.getrectangle();
	}

	public int getX() {
		return x;
	}

	public void setX(int newX) {
		int oldX = x;
		x = newX;
		boolean oldXESet = xESet;
		xESet = true;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.RECTANGLE__X, oldX, x, !oldXESet));
	}

	public void unsetX() {
		int oldX = x;
		boolean oldXESet = xESet;
		x = X_EDEFAULT;
		xESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DefPackage.RECTANGLE__X, oldX, X_EDEFAULT, oldXESet));
	}

	public boolean isSetX() {
		return xESet;
	}

	public int getY() {
		return y;
	}

	public void setY(int newY) {
		int oldY = y;
		y = newY;
		boolean oldYESet = yESet;
		yESet = true;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.RECTANGLE__Y, oldY, y, !oldYESet));
	}

	public void unsetY() {
		int oldY = y;
		boolean oldYESet = yESet;
		y = Y_EDEFAULT;
		yESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DefPackage.RECTANGLE__Y, oldY, Y_EDEFAULT, oldYESet));
	}

	public boolean isSetY() {
		return yESet;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int newHeight) {
		int oldHeight = height;
		height = newHeight;
		boolean oldHeightESet = heightESet;
		heightESet = true;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.RECTANGLE__HEIGHT, oldHeight, height, !oldHeightESet));
	}

	public void unsetHeight() {
		int oldHeight = height;
		boolean oldHeightESet = heightESet;
		height = HEIGHT_EDEFAULT;
		heightESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DefPackage.RECTANGLE__HEIGHT, oldHeight, HEIGHT_EDEFAULT, oldHeightESet));
	}

	public boolean isSetHeight() {
		return heightESet;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int newWidth) {
		int oldWidth = width;
		width = newWidth;
		boolean oldWidthESet = widthESet;
		widthESet = true;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.RECTANGLE__WIDTH, oldWidth, width, !oldWidthESet));
	}

	public void unsetWidth() {
		int oldWidth = width;
		boolean oldWidthESet = widthESet;
		width = WIDTH_EDEFAULT;
		widthESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DefPackage.RECTANGLE__WIDTH, oldWidth, WIDTH_EDEFAULT, oldWidthESet));
	}

	public boolean isSetWidth() {
		return widthESet;
	}

	public String getForecolor() {
		return forecolor;
	}

	public void setForecolor(String newForecolor) {
		String oldForecolor = forecolor;
		forecolor = newForecolor;
		boolean oldForecolorESet = forecolorESet;
		forecolorESet = true;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.RECTANGLE__FORECOLOR, oldForecolor, forecolor, !oldForecolorESet));
	}

	public void unsetForecolor() {
		String oldForecolor = forecolor;
		boolean oldForecolorESet = forecolorESet;
		forecolor = FORECOLOR_EDEFAULT;
		forecolorESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DefPackage.RECTANGLE__FORECOLOR, oldForecolor, FORECOLOR_EDEFAULT, oldForecolorESet));
	}

	public boolean isSetForecolor() {
		return forecolorESet;
	}

	public String getBackcolor() {
		return backcolor;
	}

	public void setBackcolor(String newBackcolor) {
		String oldBackcolor = backcolor;
		backcolor = newBackcolor;
		boolean oldBackcolorESet = backcolorESet;
		backcolorESet = true;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.RECTANGLE__BACKCOLOR, oldBackcolor, backcolor, !oldBackcolorESet));
	}

	public void unsetBackcolor() {
		String oldBackcolor = backcolor;
		boolean oldBackcolorESet = backcolorESet;
		backcolor = BACKCOLOR_EDEFAULT;
		backcolorESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DefPackage.RECTANGLE__BACKCOLOR, oldBackcolor, BACKCOLOR_EDEFAULT, oldBackcolorESet));
	}

	public boolean isSetBackcolor() {
		return backcolorESet;
	}

	public String getPositionType() {
		return positionType;
	}

	public void setPositionType(String newPositionType) {
		String oldPositionType = positionType;
		positionType = newPositionType;
		boolean oldPositionTypeESet = positionTypeESet;
		positionTypeESet = true;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.RECTANGLE__POSITION_TYPE, oldPositionType, positionType, !oldPositionTypeESet));
	}

	public void unsetPositionType() {
		String oldPositionType = positionType;
		boolean oldPositionTypeESet = positionTypeESet;
		positionType = POSITION_TYPE_EDEFAULT;
		positionTypeESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DefPackage.RECTANGLE__POSITION_TYPE, oldPositionType, POSITION_TYPE_EDEFAULT, oldPositionTypeESet));
	}

	public boolean isSetPositionType() {
		return positionTypeESet;
	}

	public Object eGet(EStructuralFeature eFeature, boolean resolve) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case DefPackage.RECTANGLE__X:
				return new Integer(getX());
			case DefPackage.RECTANGLE__Y:
				return new Integer(getY());
			case DefPackage.RECTANGLE__HEIGHT:
				return new Integer(getHeight());
			case DefPackage.RECTANGLE__WIDTH:
				return new Integer(getWidth());
			case DefPackage.RECTANGLE__FORECOLOR:
				return getForecolor();
			case DefPackage.RECTANGLE__BACKCOLOR:
				return getBackcolor();
			case DefPackage.RECTANGLE__POSITION_TYPE:
				return getPositionType();
		}
		return eDynamicGet(eFeature, resolve);
	}

	public void eSet(EStructuralFeature eFeature, Object newValue) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case DefPackage.RECTANGLE__X:
				setX(((Integer)newValue).intValue());
				return;
			case DefPackage.RECTANGLE__Y:
				setY(((Integer)newValue).intValue());
				return;
			case DefPackage.RECTANGLE__HEIGHT:
				setHeight(((Integer)newValue).intValue());
				return;
			case DefPackage.RECTANGLE__WIDTH:
				setWidth(((Integer)newValue).intValue());
				return;
			case DefPackage.RECTANGLE__FORECOLOR:
				setForecolor((String)newValue);
				return;
			case DefPackage.RECTANGLE__BACKCOLOR:
				setBackcolor((String)newValue);
				return;
			case DefPackage.RECTANGLE__POSITION_TYPE:
				setPositionType((String)newValue);
				return;
		}
		eDynamicSet(eFeature, newValue);
	}

	public void eUnset(EStructuralFeature eFeature) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case DefPackage.RECTANGLE__X:
				unsetX();
				return;
			case DefPackage.RECTANGLE__Y:
				unsetY();
				return;
			case DefPackage.RECTANGLE__HEIGHT:
				unsetHeight();
				return;
			case DefPackage.RECTANGLE__WIDTH:
				unsetWidth();
				return;
			case DefPackage.RECTANGLE__FORECOLOR:
				unsetForecolor();
				return;
			case DefPackage.RECTANGLE__BACKCOLOR:
				unsetBackcolor();
				return;
			case DefPackage.RECTANGLE__POSITION_TYPE:
				unsetPositionType();
				return;
		}
		eDynamicUnset(eFeature);
	}

	public boolean eIsSet(EStructuralFeature eFeature) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case DefPackage.RECTANGLE__X:
				return isSetX();
			case DefPackage.RECTANGLE__Y:
				return isSetY();
			case DefPackage.RECTANGLE__HEIGHT:
				return isSetHeight();
			case DefPackage.RECTANGLE__WIDTH:
				return isSetWidth();
			case DefPackage.RECTANGLE__FORECOLOR:
				return isSetForecolor();
			case DefPackage.RECTANGLE__BACKCOLOR:
				return isSetBackcolor();
			case DefPackage.RECTANGLE__POSITION_TYPE:
				return isSetPositionType();
		}
		return eDynamicIsSet(eFeature);
	}

	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (x: ");
		if (xESet) result.append(x); else result.append("<unset>");
		result.append(", y: ");
		if (yESet) result.append(y); else result.append("<unset>");
		result.append(", height: ");
		if (heightESet) result.append(height); else result.append("<unset>");
		result.append(", width: ");
		if (widthESet) result.append(width); else result.append("<unset>");
		result.append(", forecolor: ");
		if (forecolorESet) result.append(forecolor); else result.append("<unset>");
		result.append(", backcolor: ");
		if (backcolorESet) result.append(backcolor); else result.append("<unset>");
		result.append(", positionType: ");
		if (positionTypeESet) result.append(positionType); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //rectangleImpl
