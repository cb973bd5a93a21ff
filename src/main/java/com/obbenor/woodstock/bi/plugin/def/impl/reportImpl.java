package com.obbenor.woodstock.bi.plugin.def.impl;

import com.obbenor.woodstock.bi.plugin.def.DefPackage;
import com.obbenor.woodstock.bi.plugin.def.content;
import com.obbenor.woodstock.bi.plugin.def.filtering;
import com.obbenor.woodstock.bi.plugin.def.report;
import com.obbenor.woodstock.bi.plugin.def.template;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>report</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.obbenor.woodstock.bi.plugin.def.impl.reportImpl#getName <em>Name</em>}</li>
 *   <li>{@link com.obbenor.woodstock.bi.plugin.def.impl.reportImpl#getContent <em>Content</em>}</li>
 *   <li>{@link com.obbenor.woodstock.bi.plugin.def.impl.reportImpl#getBaseType <em>Base Type</em>}</li>
 *   <li>{@link com.obbenor.woodstock.bi.plugin.def.impl.reportImpl#getBaseTypeLabel <em>Base Type Label</em>}</li>
 *   <li>{@link com.obbenor.woodstock.bi.plugin.def.impl.reportImpl#getTemplate <em>Template</em>}</li>
 *   <li>{@link com.obbenor.woodstock.bi.plugin.def.impl.reportImpl#getFiltering <em>Filtering</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class reportImpl extends EObjectImpl implements report {
	/**
	 * The default value of the '{@link #getName() <em>Name</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getName()
	 * @generated
	 * @ordered
	 */
	protected static final String NAME_EDEFAULT = "";

	/**
	 * The cached value of the '{@link #getName() <em>Name</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getName()
	 * @generated
	 * @ordered
	 */
	protected String name = NAME_EDEFAULT;

	/**
	 * The cached value of the '{@link #getContent() <em>Content</em>}' containment reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getContent()
	 * @generated
	 * @ordered
	 */
	protected content content = null;

	/**
	 * The default value of the '{@link #getBaseType() <em>Base Type</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getBaseType()
	 * @generated
	 * @ordered
	 */
	protected static final String BASE_TYPE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getBaseType() <em>Base Type</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getBaseType()
	 * @generated
	 * @ordered
	 */
	protected String baseType = BASE_TYPE_EDEFAULT;

	/**
	 * The default value of the '{@link #getBaseTypeLabel() <em>Base Type Label</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getBaseTypeLabel()
	 * @generated
	 * @ordered
	 */
	protected static final String BASE_TYPE_LABEL_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getBaseTypeLabel() <em>Base Type Label</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getBaseTypeLabel()
	 * @generated
	 * @ordered
	 */
	protected String baseTypeLabel = BASE_TYPE_LABEL_EDEFAULT;

	/**
	 * The cached value of the '{@link #getTemplate() <em>Template</em>}' containment reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getTemplate()
	 * @generated
	 * @ordered
	 */
	protected template template = null;

	/**
	 * The cached value of the '{@link #getFiltering() <em>Filtering</em>}' containment reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getFiltering()
	 * @generated
	 * @ordered
	 */
	protected filtering filtering = null;

	protected reportImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return DefPackage.eINSTANCE.getreport();
	}

	public String getName() {
		return name;
	}

	public void setName(String newName) {
		String oldName = name;
		name = newName;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.REPORT__NAME, oldName, name));
	}

	public content getContent() {
		return content;
	}

	public NotificationChain basicSetContent(content newContent, NotificationChain msgs) {
		content oldContent = content;
		content = newContent;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, DefPackage.REPORT__CONTENT, oldContent, newContent);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	public void setContent(content newContent) {
		if (newContent != content) {
			NotificationChain msgs = null;
			if (content != null)
				msgs = ((InternalEObject)content).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - DefPackage.REPORT__CONTENT, null, msgs);
			if (newContent != null)
				msgs = ((InternalEObject)newContent).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - DefPackage.REPORT__CONTENT, null, msgs);
			msgs = basicSetContent(newContent, msgs);
			if (msgs != null) msgs.dispatch();
		}
		else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.REPORT__CONTENT, newContent, newContent));
	}

	public String getBaseType() {
		return baseType;
	}

	public void setBaseType(String newBaseType) {
		String oldBaseType = baseType;
		baseType = newBaseType;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.REPORT__BASE_TYPE, oldBaseType, baseType));
	}

	public String getBaseTypeLabel() {
		return baseTypeLabel;
	}

	public void setBaseTypeLabel(String newBaseTypeLabel) {
		String oldBaseTypeLabel = baseTypeLabel;
		baseTypeLabel = newBaseTypeLabel;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.REPORT__BASE_TYPE_LABEL, oldBaseTypeLabel, baseTypeLabel));
	}

	public template getTemplate() {
		return template;
	}

	public NotificationChain basicSetTemplate(template newTemplate, NotificationChain msgs) {
		template oldTemplate = template;
		template = newTemplate;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, DefPackage.REPORT__TEMPLATE, oldTemplate, newTemplate);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	public void setTemplate(template newTemplate) {
		if (newTemplate != template) {
			NotificationChain msgs = null;
			if (template != null)
				msgs = ((InternalEObject)template).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - DefPackage.REPORT__TEMPLATE, null, msgs);
			if (newTemplate != null)
				msgs = ((InternalEObject)newTemplate).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - DefPackage.REPORT__TEMPLATE, null, msgs);
			msgs = basicSetTemplate(newTemplate, msgs);
			if (msgs != null) msgs.dispatch();
		}
		else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.REPORT__TEMPLATE, newTemplate, newTemplate));
	}

	public filtering getFiltering() {
		return filtering;
	}

	public NotificationChain basicSetFiltering(filtering newFiltering, NotificationChain msgs) {
		filtering oldFiltering = filtering;
		filtering = newFiltering;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, DefPackage.REPORT__FILTERING, oldFiltering, newFiltering);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	public void setFiltering(filtering newFiltering) {
		if (newFiltering != filtering) {
			NotificationChain msgs = null;
			if (filtering != null)
				msgs = ((InternalEObject)filtering).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - DefPackage.REPORT__FILTERING, null, msgs);
			if (newFiltering != null)
				msgs = ((InternalEObject)newFiltering).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - DefPackage.REPORT__FILTERING, null, msgs);
			msgs = basicSetFiltering(newFiltering, msgs);
			if (msgs != null) msgs.dispatch();
		}
		else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.REPORT__FILTERING, newFiltering, newFiltering));
	}

	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, Class baseClass, NotificationChain msgs) {
		if (featureID >= 0) {
			switch (eDerivedStructuralFeatureID(featureID, baseClass)) {
				case DefPackage.REPORT__CONTENT:
					return basicSetContent(null, msgs);
				case DefPackage.REPORT__TEMPLATE:
					return basicSetTemplate(null, msgs);
				case DefPackage.REPORT__FILTERING:
					return basicSetFiltering(null, msgs);
				default:
					return eDynamicInverseRemove(otherEnd, featureID, baseClass, msgs);
			}
		}
		return eBasicSetContainer(null, featureID, msgs);
	}

	public Object eGet(EStructuralFeature eFeature, boolean resolve) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case DefPackage.REPORT__NAME:
				return getName();
			case DefPackage.REPORT__CONTENT:
				return getContent();
			case DefPackage.REPORT__BASE_TYPE:
				return getBaseType();
			case DefPackage.REPORT__BASE_TYPE_LABEL:
				return getBaseTypeLabel();
			case DefPackage.REPORT__TEMPLATE:
				return getTemplate();
			case DefPackage.REPORT__FILTERING:
				return getFiltering();
		}
		return eDynamicGet(eFeature, resolve);
	}

	public void eSet(EStructuralFeature eFeature, Object newValue) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case DefPackage.REPORT__NAME:
				setName((String)newValue);
				return;
			case DefPackage.REPORT__CONTENT:
				setContent((content)newValue);
				return;
			case DefPackage.REPORT__BASE_TYPE:
				setBaseType((String)newValue);
				return;
			case DefPackage.REPORT__BASE_TYPE_LABEL:
				setBaseTypeLabel((String)newValue);
				return;
			case DefPackage.REPORT__TEMPLATE:
				setTemplate((template)newValue);
				return;
			case DefPackage.REPORT__FILTERING:
				setFiltering((filtering)newValue);
				return;
		}
		eDynamicSet(eFeature, newValue);
	}

	public void eUnset(EStructuralFeature eFeature) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case DefPackage.REPORT__NAME:
				setName(NAME_EDEFAULT);
				return;
			case DefPackage.REPORT__CONTENT:
				setContent((content)null);
				return;
			case DefPackage.REPORT__BASE_TYPE:
				setBaseType(BASE_TYPE_EDEFAULT);
				return;
			case DefPackage.REPORT__BASE_TYPE_LABEL:
				setBaseTypeLabel(BASE_TYPE_LABEL_EDEFAULT);
				return;
			case DefPackage.REPORT__TEMPLATE:
				setTemplate((template)null);
				return;
			case DefPackage.REPORT__FILTERING:
				setFiltering((filtering)null);
				return;
		}
		eDynamicUnset(eFeature);
	}

	public boolean eIsSet(EStructuralFeature eFeature) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case DefPackage.REPORT__NAME:
				return NAME_EDEFAULT == null ? name != null : !NAME_EDEFAULT.equals(name);
			case DefPackage.REPORT__CONTENT:
				return content != null;
			case DefPackage.REPORT__BASE_TYPE:
				return BASE_TYPE_EDEFAULT == null ? baseType != null : !BASE_TYPE_EDEFAULT.equals(baseType);
			case DefPackage.REPORT__BASE_TYPE_LABEL:
				return BASE_TYPE_LABEL_EDEFAULT == null ? baseTypeLabel != null : !BASE_TYPE_LABEL_EDEFAULT.equals(baseTypeLabel);
			case DefPackage.REPORT__TEMPLATE:
				return template != null;
			case DefPackage.REPORT__FILTERING:
				return filtering != null;
		}
		return eDynamicIsSet(eFeature);
	}

	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (name: ");
		result.append(name);
		result.append(", baseType: ");
		result.append(baseType);
		result.append(", baseTypeLabel: ");
		result.append(baseTypeLabel);
		result.append(')');
		return result.toString();
	}

} //reportImpl
