package com.obbenor.woodstock.bi.plugin.reportskin.util;

import com.obbenor.woodstock.bi.plugin.reportskin.DefaultSkin;
import com.obbenor.woodstock.bi.plugin.reportskin.ReportSkins;
import com.obbenor.woodstock.bi.plugin.reportskin.ReportskinPackage;
import com.obbenor.woodstock.bi.plugin.reportskin.Skin;
import com.obbenor.woodstock.bi.plugin.reportskin.Variable;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc -->
 * The <b>Adapter Factory</b> for the model.
 * It provides an adapter <code>createXXX</code> method for each class of the model.
 * <!-- end-user-doc -->
 * @see com.obbenor.woodstock.bi.plugin.reportskin.ReportskinPackage
 * @generated
 */
public class ReportskinAdapterFactory extends AdapterFactoryImpl {
	/**
	 * The cached model package.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected static ReportskinPackage modelPackage;

	/**
	 * Creates an instance of the adapter factory.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public ReportskinAdapterFactory() {
		if (modelPackage == null) {
			modelPackage = ReportskinPackage.eINSTANCE;
		}
	}

	/**
	 * Returns whether this factory is applicable for the type of the object.
	 * <!-- begin-user-doc -->
	 * This implementation returns <code>true</code> if the object is either the model's package or is an instance object of the model.
	 * <!-- end-user-doc -->
	 * @return whether this factory is applicable for the type of the object.
	 * @generated
	 */
	public boolean isFactoryForType(Object object) {
		if (object == modelPackage) {
			return true;
		}
		if (object instanceof EObject) {
			return ((EObject)object).eClass().getEPackage() == modelPackage;
		}
		return false;
	}

	/**
	 * The switch that delegates to the <code>createXXX</code> methods.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected ReportskinSwitch modelSwitch =
		new ReportskinSwitch() {
			@Override
			public Object caseReportSkins(ReportSkins object) {
				return createReportSkinsAdapter();
			}

			@Override
			public Object caseDefaultSkin(DefaultSkin object) {
				return createDefaultSkinAdapter();
			}

			@Override
			public Object caseVariable(Variable object) {
				return createVariableAdapter();
			}

			@Override
			public Object caseSkin(Skin object) {
				return createSkinAdapter();
			}

			@Override
			public Object defaultCase(EObject object) {
				return createEObjectAdapter();
			}
		};

	/**
	 * Creates an adapter for the <code>target</code>.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param target the object to adapt.
	 * @return the adapter for the <code>target</code>.
	 * @generated
	 */
	@Override
	public Adapter createAdapter(Notifier target) {
		return (Adapter)modelSwitch.doSwitch((EObject)target);
	}


	/**
	 * Creates a new adapter for an object of class '{@link com.obbenor.woodstock.bi.plugin.reportskin.ReportSkins <em>Report Skins</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.obbenor.woodstock.bi.plugin.reportskin.ReportSkins
	 * @generated
	 */
	public Adapter createReportSkinsAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.obbenor.woodstock.bi.plugin.reportskin.DefaultSkin <em>Default Skin</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.obbenor.woodstock.bi.plugin.reportskin.DefaultSkin
	 * @generated
	 */
	public Adapter createDefaultSkinAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.obbenor.woodstock.bi.plugin.reportskin.Variable <em>Variable</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.obbenor.woodstock.bi.plugin.reportskin.Variable
	 * @generated
	 */
	public Adapter createVariableAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.obbenor.woodstock.bi.plugin.reportskin.Skin <em>Skin</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.obbenor.woodstock.bi.plugin.reportskin.Skin
	 * @generated
	 */
	public Adapter createSkinAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for the default case.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @generated
	 */
	public Adapter createEObjectAdapter() {
		return null;
	}

}
