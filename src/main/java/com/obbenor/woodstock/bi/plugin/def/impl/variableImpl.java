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
	protected static final String NAME_EDEFAULT = null;
	protected String name = NAME_EDEFAULT;
	protected boolean nameESet = false;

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
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldName, name, !oldNameESet));
	}

	public void unsetName()
	{
		String oldName = name;
		boolean oldNameESet = nameESet;
		name = NAME_EDEFAULT;
		nameESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldName, NAME_EDEFAULT, oldNameESet));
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
		resetType = newResetType == null ? RESET_TYPE_EDEFAULT : newResetType;
		boolean oldResetTypeESet = resetTypeESet;
		resetTypeESet = true;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldResetType, resetType, !oldResetTypeESet));
	}

	public void unsetResetType()
	{
		resetTypeEnum oldResetType = resetType;
		boolean oldResetTypeESet = resetTypeESet;
		resetType = RESET_TYPE_EDEFAULT;
		resetTypeESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldResetType, RESET_TYPE_EDEFAULT, oldResetTypeESet));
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
		calculation = newCalculation == null ? CALCULATION_EDEFAULT : newCalculation;
		boolean oldCalculationESet = calculationESet;
		calculationESet = true;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2, oldCalculation, calculation, !oldCalculationESet));
	}

	public void unsetCalculation()
	{
		calculationEnum oldCalculation = calculation;
		boolean oldCalculationESet = calculationESet;
		calculation = CALCULATION_EDEFAULT;
		calculationESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldCalculation, CALCULATION_EDEFAULT, oldCalculationESet));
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
		variableExpressionESet = true;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3, oldVariableExpression, variableExpression, !oldVariableExpressionESet));
	}

	public void unsetVariableExpression()
	{
		String oldVariableExpression = variableExpression;
		boolean oldVariableExpressionESet = variableExpressionESet;
		variableExpression = VARIABLE_EXPRESSION_EDEFAULT;
		variableExpressionESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3, oldVariableExpression, VARIABLE_EXPRESSION_EDEFAULT, oldVariableExpressionESet));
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
		dataType = newDataType == null ? DATA_TYPE_EDEFAULT : newDataType;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 4, oldDataType, dataType));
	}

	public Object eGet(EStructuralFeature eFeature, boolean resolve)
	{
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0:
				return getName();
			case 1:
				return getResetType();
			case 2:
				return getCalculation();
			case 3:
				return getVariableExpression();
			case 4:
				return getDataType();
		}
		return eDynamicGet(eFeature, resolve);
	}

	public void eSet(EStructuralFeature eFeature, Object newValue)
	{
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0:
				setName((String)newValue);
				return;
			case 1:
				setResetType((resetTypeEnum)newValue);
				return;
			case 2:
				setCalculation((calculationEnum)newValue);
				return;
			case 3:
				setVariableExpression((String)newValue);
				return;
			case 4:
				setDataType((dataTypeEnum)newValue);
				return;
		}
		eDynamicSet(eFeature, newValue);
	}

	public void eUnset(EStructuralFeature eFeature)
	{
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0:
				unsetName();
				return;
			case 1:
				unsetResetType();
				return;
			case 2:
				unsetCalculation();
				return;
			case 3:
				unsetVariableExpression();
				return;
			case 4:
				setDataType(DATA_TYPE_EDEFAULT);
				return;
		}
		eDynamicUnset(eFeature);
	}

	public boolean eIsSet(EStructuralFeature eFeature)
	{
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0:
				return isSetName();
			case 1:
				return isSetResetType();
			case 2:
				return isSetCalculation();
			case 3:
				return isSetVariableExpression();
			case 4:
				return dataType != DATA_TYPE_EDEFAULT;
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
		result.append(dataType);
		result.append(')');
		return result.toString();
	}
} //variableImpl
