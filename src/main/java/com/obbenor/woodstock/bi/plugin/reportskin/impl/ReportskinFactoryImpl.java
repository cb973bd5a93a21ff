/*
 * Creates instances of the four skin-model classes from their metaclasses, and converts the
 * skinvars enumeration to and from its string form. create switches on the classifier ID and
 * delegates to a typed create method that constructs the matching implementation class. Unknown
 * classes and data types are rejected with IllegalArgumentException.
 */
package com.obbenor.woodstock.bi.plugin.reportskin.impl;

import com.obbenor.woodstock.bi.plugin.reportskin.DefaultSkin;
import com.obbenor.woodstock.bi.plugin.reportskin.ReportSkins;
import com.obbenor.woodstock.bi.plugin.reportskin.ReportskinFactory;
import com.obbenor.woodstock.bi.plugin.reportskin.ReportskinPackage;
import com.obbenor.woodstock.bi.plugin.reportskin.Skin;
import com.obbenor.woodstock.bi.plugin.reportskin.Variable;
import com.obbenor.woodstock.bi.plugin.reportskin.skinvars;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

public class ReportskinFactoryImpl extends EFactoryImpl implements ReportskinFactory {
	public EObject create(EClass eClass) {
		// Classifier IDs are the constants the package assigns when it creates its classes; a
		// class from another package falls through to the exception.
		switch (eClass.getClassifierID()) {
		case ReportskinPackage.REPORT_SKINS:
			return createReportSkins();
		case ReportskinPackage.DEFAULT_SKIN:
			return createDefaultSkin();
		case ReportskinPackage.VARIABLE:
			return createVariable();
		case ReportskinPackage.SKIN:
			return createSkin();
		default:
			throw new IllegalArgumentException("The class '" + eClass.getName()
					+ "' is not a valid classifier");
		}
	}

	public Object createFromString(EDataType eDataType,
			String initialValue) {
		switch (eDataType.getClassifierID()) {
		case ReportskinPackage.SKINVARS: {
			// skinvars.get looks up a literal by its text. When the lookup yields null, the text
			// is rejected with an exception naming both the value and the data type.
			skinvars result = skinvars.get(initialValue);
			if (result == null)
				throw new IllegalArgumentException("The value '" + initialValue
						+ "' is not a valid enumerator of '"
						+ eDataType.getName() + "'");
			return result;
		}
		default:
			throw new IllegalArgumentException("The datatype '"
					+ eDataType.getName() + "' is not a valid classifier");
		}
	}

	public String convertToString(EDataType eDataType, Object instanceValue) {
		switch (eDataType.getClassifierID()) {
		case ReportskinPackage.SKINVARS:
			// Null maps to null; otherwise the literal's toString supplies the text.
			// createFromString must accept that text back for a round trip to work.
			return instanceValue == null ? null : instanceValue.toString();
		default:
			throw new IllegalArgumentException("The datatype '"
					+ eDataType.getName() + "' is not a valid classifier");
		}
	}

	public ReportSkins createReportSkins() {
		ReportSkinsImpl reportSkins = new ReportSkinsImpl();
		return reportSkins;
	}

	public DefaultSkin createDefaultSkin() {
		DefaultSkinImpl defaultSkin = new DefaultSkinImpl();
		return defaultSkin;
	}

	public Variable createVariable() {
		VariableImpl variable = new VariableImpl();
		return variable;
	}

	public Skin createSkin() {
		SkinImpl skin = new SkinImpl();
		return skin;
	}

	public ReportskinPackage getReportskinPackage() {
		// Casts the package this factory instance is attached to; the static getPackage below
		// returns the package singleton and needs no factory instance.
		return (ReportskinPackage) getEPackage();
	}

	public static ReportskinPackage getPackage() {
		return ReportskinPackage.eINSTANCE;
	}

}
