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
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldName, name));
	}

	public content getContent() {
		return content;
	}

	public NotificationChain basicSetContent(content newContent, NotificationChain msgs) {
		content oldContent = content;
		content = newContent;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 1, oldContent, newContent);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	public void setContent(content newContent) {
		if (newContent != content) {
			NotificationChain msgs = null;
			if (content != null)
				msgs = ((InternalEObject)content).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 1, null, msgs);
			if (newContent != null)
				msgs = ((InternalEObject)newContent).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 1, null, msgs);
			msgs = basicSetContent(newContent, msgs);
			if (msgs != null) msgs.dispatch();
		}
		else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1, newContent, newContent));
	}

	public String getBaseType() {
		return baseType;
	}

	public void setBaseType(String newBaseType) {
		String oldBaseType = baseType;
		baseType = newBaseType;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2, oldBaseType, baseType));
	}

	public String getBaseTypeLabel() {
		return baseTypeLabel;
	}

	public void setBaseTypeLabel(String newBaseTypeLabel) {
		String oldBaseTypeLabel = baseTypeLabel;
		baseTypeLabel = newBaseTypeLabel;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3, oldBaseTypeLabel, baseTypeLabel));
	}

	public template getTemplate() {
		return template;
	}

	public NotificationChain basicSetTemplate(template newTemplate, NotificationChain msgs) {
		template oldTemplate = template;
		template = newTemplate;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 4, oldTemplate, newTemplate);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	public void setTemplate(template newTemplate) {
		if (newTemplate != template) {
			NotificationChain msgs = null;
			if (template != null)
				msgs = ((InternalEObject)template).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 4, null, msgs);
			if (newTemplate != null)
				msgs = ((InternalEObject)newTemplate).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 4, null, msgs);
			msgs = basicSetTemplate(newTemplate, msgs);
			if (msgs != null) msgs.dispatch();
		}
		else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 4, newTemplate, newTemplate));
	}

	public filtering getFiltering() {
		return filtering;
	}

	public NotificationChain basicSetFiltering(filtering newFiltering, NotificationChain msgs) {
		filtering oldFiltering = filtering;
		filtering = newFiltering;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 5, oldFiltering, newFiltering);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	public void setFiltering(filtering newFiltering) {
		if (newFiltering != filtering) {
			NotificationChain msgs = null;
			if (filtering != null)
				msgs = ((InternalEObject)filtering).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 5, null, msgs);
			if (newFiltering != null)
				msgs = ((InternalEObject)newFiltering).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 5, null, msgs);
			msgs = basicSetFiltering(newFiltering, msgs);
			if (msgs != null) msgs.dispatch();
		}
		else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 5, newFiltering, newFiltering));
	}

	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, Class baseClass, NotificationChain msgs) {
		if (featureID >= 0) {
			switch (eDerivedStructuralFeatureID(featureID, baseClass)) {
				case 1:
					return basicSetContent(null, msgs);
				case 4:
					return basicSetTemplate(null, msgs);
				case 5:
					return basicSetFiltering(null, msgs);
				default:
					return eDynamicInverseRemove(otherEnd, featureID, baseClass, msgs);
			}
		}
		return eBasicSetContainer(null, featureID, msgs);
	}

	public Object eGet(EStructuralFeature eFeature, boolean resolve) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0:
				return getName();
			case 1:
				return getContent();
			case 2:
				return getBaseType();
			case 3:
				return getBaseTypeLabel();
			case 4:
				return getTemplate();
			case 5:
				return getFiltering();
		}
		return eDynamicGet(eFeature, resolve);
	}

	public void eSet(EStructuralFeature eFeature, Object newValue) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0:
				setName((String)newValue);
				return;
			case 1:
				setContent((content)newValue);
				return;
			case 2:
				setBaseType((String)newValue);
				return;
			case 3:
				setBaseTypeLabel((String)newValue);
				return;
			case 4:
				setTemplate((template)newValue);
				return;
			case 5:
				setFiltering((filtering)newValue);
				return;
		}
		eDynamicSet(eFeature, newValue);
	}

	public void eUnset(EStructuralFeature eFeature) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0:
				setName(NAME_EDEFAULT);
				return;
			case 1:
				setContent((content)null);
				return;
			case 2:
				setBaseType(BASE_TYPE_EDEFAULT);
				return;
			case 3:
				setBaseTypeLabel(BASE_TYPE_LABEL_EDEFAULT);
				return;
			case 4:
				setTemplate((template)null);
				return;
			case 5:
				setFiltering((filtering)null);
				return;
		}
		eDynamicUnset(eFeature);
	}

	public boolean eIsSet(EStructuralFeature eFeature) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0:
				return NAME_EDEFAULT == null ? name != null : !NAME_EDEFAULT.equals(name);
			case 1:
				return content != null;
			case 2:
				return BASE_TYPE_EDEFAULT == null ? baseType != null : !BASE_TYPE_EDEFAULT.equals(baseType);
			case 3:
				return BASE_TYPE_LABEL_EDEFAULT == null ? baseTypeLabel != null : !BASE_TYPE_LABEL_EDEFAULT.equals(baseTypeLabel);
			case 4:
				return template != null;
			case 5:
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
