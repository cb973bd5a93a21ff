/*
 * Keeps one report variable's settings as an EMF model object. It has typed accessors, plus the
 * reflective eGet, eSet, eUnset and eIsSet, which send DefPackage feature IDs to those accessors.
 * Setters store the value, raise the feature's set flag where one exists, and notify only when a
 * listener is attached. The enum setters never store null but put in the feature's default.
 * Unsetting restores the default and clears the flag; dataType has no flag, so it is reset through
 * its setter and counts as set while it differs from INTEGER_LITERAL.
 */
package com.obbenor.woodstock.bi.plugin.def.impl;

import com.obbenor.woodstock.bi.plugin.def.DefPackage;
import com.obbenor.woodstock.bi.plugin.def.calculationEnum;
import com.obbenor.woodstock.bi.plugin.def.dataTypeEnum;
import com.obbenor.woodstock.bi.plugin.def.resetTypeEnum;
import com.obbenor.woodstock.bi.plugin.def.variable;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * A report variable: features 0 name, 1 resetType, 2 calculation, 3 variableExpression,
 * 4 dataType. All but dataType are unsettable.
 */
public class variableImpl extends EObjectImpl implements variable
{
	/**
	 * The default is null, so unsetName leaves getName returning null.
	 */
	protected static final String NAME_EDEFAULT = null;
	protected String name = NAME_EDEFAULT;
	/**
	 * True from the first setName call, including setName(null), until unsetName.
	 */
	protected boolean nameESet = false;

	/**
	 * setResetType(null) stores this literal yet still raises the flag. The value then equals the
	 * default while isSetResetType returns true.
	 */
	protected static final resetTypeEnum RESET_TYPE_EDEFAULT = resetTypeEnum.GROUP_LITERAL;
	protected resetTypeEnum resetType = RESET_TYPE_EDEFAULT;
	protected boolean resetTypeESet = false;

	protected static final calculationEnum CALCULATION_EDEFAULT = calculationEnum.SUM_LITERAL;
	protected calculationEnum calculation = CALCULATION_EDEFAULT;
	protected boolean calculationESet = false;

	protected static final String VARIABLE_EXPRESSION_EDEFAULT = null;
	protected String variableExpression = VARIABLE_EXPRESSION_EDEFAULT;
	protected boolean variableExpressionESet = false;

	protected static final dataTypeEnum DATA_TYPE_EDEFAULT = dataTypeEnum.INTEGER_LITERAL;
	protected dataTypeEnum dataType = DATA_TYPE_EDEFAULT;

	protected variableImpl()
	{
		super();
	}

	protected EClass eStaticClass()
	{
		return DefPackage.eINSTANCE.getvariable();
	}

	public String getName()
	{
		return name;
	}

	public void setName(String newName)
	{
		String oldName = name;
		name = newName;
		boolean oldNameESet = nameESet;
		nameESet = true;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.VARIABLE__NAME, oldName, name, !oldNameESet));
	}

	public void unsetName()
	{
		String oldName = name;
		boolean oldNameESet = nameESet;
		name = NAME_EDEFAULT;
		nameESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DefPackage.VARIABLE__NAME, oldName, NAME_EDEFAULT, oldNameESet));
	}

	public boolean isSetName()
	{
		return nameESet;
	}

	public resetTypeEnum getResetType()
	{
		return resetType;
	}

	public void setResetType(resetTypeEnum newResetType)
	{
		resetTypeEnum oldResetType = resetType;
		// The null check runs before the flag changes, so the flag is raised even when the default
		// is substituted.
		resetType = newResetType == null ? RESET_TYPE_EDEFAULT : newResetType;
		boolean oldResetTypeESet = resetTypeESet;
		resetTypeESet = true;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.VARIABLE__RESET_TYPE, oldResetType, resetType, !oldResetTypeESet));
	}

	public void unsetResetType()
	{
		resetTypeEnum oldResetType = resetType;
		boolean oldResetTypeESet = resetTypeESet;
		resetType = RESET_TYPE_EDEFAULT;
		resetTypeESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DefPackage.VARIABLE__RESET_TYPE, oldResetType, RESET_TYPE_EDEFAULT, oldResetTypeESet));
	}

	public boolean isSetResetType()
	{
		return resetTypeESet;
	}

	public calculationEnum getCalculation()
	{
		return calculation;
	}

	public void setCalculation(calculationEnum newCalculation)
	{
		calculationEnum oldCalculation = calculation;
		// Same substitution as resetType: a null argument stores SUM_LITERAL and marks the feature
		// as set.
		calculation = newCalculation == null ? CALCULATION_EDEFAULT : newCalculation;
		boolean oldCalculationESet = calculationESet;
		calculationESet = true;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.VARIABLE__CALCULATION, oldCalculation, calculation, !oldCalculationESet));
	}

	public void unsetCalculation()
	{
		calculationEnum oldCalculation = calculation;
		boolean oldCalculationESet = calculationESet;
		calculation = CALCULATION_EDEFAULT;
		calculationESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DefPackage.VARIABLE__CALCULATION, oldCalculation, CALCULATION_EDEFAULT, oldCalculationESet));
	}

	public boolean isSetCalculation()
	{
		return calculationESet;
	}

	public String getVariableExpression()
	{
		return variableExpression;
	}

	public void setVariableExpression(String newVariableExpression)
	{
		String oldVariableExpression = variableExpression;
		variableExpression = newVariableExpression;
		boolean oldVariableExpressionESet = variableExpressionESet;
		// The expression is stored as given, including null or an empty string. Only the flag
		// records that it was assigned.
		variableExpressionESet = true;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.VARIABLE__VARIABLE_EXPRESSION, oldVariableExpression, variableExpression, !oldVariableExpressionESet));
	}

	public void unsetVariableExpression()
	{
		String oldVariableExpression = variableExpression;
		boolean oldVariableExpressionESet = variableExpressionESet;
		variableExpression = VARIABLE_EXPRESSION_EDEFAULT;
		variableExpressionESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DefPackage.VARIABLE__VARIABLE_EXPRESSION, oldVariableExpression, VARIABLE_EXPRESSION_EDEFAULT, oldVariableExpressionESet));
	}

	public boolean isSetVariableExpression()
	{
		return variableExpressionESet;
	}

	public dataTypeEnum getDataType()
	{
		return dataType;
	}

	public void setDataType(dataTypeEnum newDataType)
	{
		dataTypeEnum oldDataType = dataType;
		// A null argument stores INTEGER_LITERAL, so getDataType never returns null.
		dataType = newDataType == null ? DATA_TYPE_EDEFAULT : newDataType;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.VARIABLE__DATA_TYPE, oldDataType, dataType));
	}

	public Object eGet(EStructuralFeature eFeature, boolean resolve)
	{
		// Unknown features fall through to EMF's dynamic storage.
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case DefPackage.VARIABLE__NAME:
				return getName();
			case DefPackage.VARIABLE__RESET_TYPE:
				return getResetType();
			case DefPackage.VARIABLE__CALCULATION:
				return getCalculation();
			case DefPackage.VARIABLE__VARIABLE_EXPRESSION:
				return getVariableExpression();
			case DefPackage.VARIABLE__DATA_TYPE:
				return getDataType();
		}
		return eDynamicGet(eFeature, resolve);
	}

	public void eSet(EStructuralFeature eFeature, Object newValue)
	{
		// Each value is cast to the feature's type, so a wrong type throws ClassCastException. For
		// enum features a null is allowed and becomes the default.
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case DefPackage.VARIABLE__NAME:
				setName((String)newValue);
				return;
			case DefPackage.VARIABLE__RESET_TYPE:
				setResetType((resetTypeEnum)newValue);
				return;
			case DefPackage.VARIABLE__CALCULATION:
				setCalculation((calculationEnum)newValue);
				return;
			case DefPackage.VARIABLE__VARIABLE_EXPRESSION:
				setVariableExpression((String)newValue);
				return;
			case DefPackage.VARIABLE__DATA_TYPE:
				setDataType((dataTypeEnum)newValue);
				return;
		}
		eDynamicSet(eFeature, newValue);
	}

	public void eUnset(EStructuralFeature eFeature)
	{
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case DefPackage.VARIABLE__NAME:
				unsetName();
				return;
			case DefPackage.VARIABLE__RESET_TYPE:
				unsetResetType();
				return;
			case DefPackage.VARIABLE__CALCULATION:
				unsetCalculation();
				return;
			case DefPackage.VARIABLE__VARIABLE_EXPRESSION:
				unsetVariableExpression();
				return;
			case DefPackage.VARIABLE__DATA_TYPE:
				// dataType has no unset method, so it is reset through its setter. Listeners get a
				// SET event here, not an UNSET.
				setDataType(DATA_TYPE_EDEFAULT);
				return;
		}
		eDynamicUnset(eFeature);
	}

	public boolean eIsSet(EStructuralFeature eFeature)
	{
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case DefPackage.VARIABLE__NAME:
				return isSetName();
			case DefPackage.VARIABLE__RESET_TYPE:
				return isSetResetType();
			case DefPackage.VARIABLE__CALCULATION:
				return isSetCalculation();
			case DefPackage.VARIABLE__VARIABLE_EXPRESSION:
				return isSetVariableExpression();
			case DefPackage.VARIABLE__DATA_TYPE:
				// Enum literals are compared by identity. setDataType(INTEGER_LITERAL) therefore
				// reads as not set.
				return dataType != DATA_TYPE_EDEFAULT;
		}
		return eDynamicIsSet(eFeature);
	}

	/**
	 * Unset features print as "<unset>", though their getters return the default.
	 */
	public String toString()
	{
		// A proxy has no loaded attributes, so only the base text is returned.
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (name: ");
		if (nameESet)
			result.append(name);
		else
			result.append("<unset>");
		result.append(", resetType: ");
		if (resetTypeESet)
			result.append(resetType);
		else
			result.append("<unset>");
		result.append(", calculation: ");
		if (calculationESet)
			result.append(calculation);
		else
			result.append("<unset>");
		result.append(", variableExpression: ");
		if (variableExpressionESet)
			result.append(variableExpression);
		else
			result.append("<unset>");
		result.append(", dataType: ");
		// dataType has no flag and is always printed as its current literal.
		result.append(dataType);
		result.append(')');
		return result.toString();
	}
} //variableImpl
