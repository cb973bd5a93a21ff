/*
 * Builds the report-skin metamodel: the ReportSkins, DefaultSkin, Variable and Skin classes and
 * the skinvars enumeration, whose feature IDs the implementation classes switch on. init is the
 * entry point: it reuses a registered instance of this class or constructs one, then calls
 * createPackageContents, then initializePackageContents, then freezes the package.
 * createPackageContents makes the bare classes and features; initializePackageContents gives them
 * names, types, bounds and containment. The feature getters fetch features by position in each
 * class's feature list, so the order of the create calls fixes what each index means. Each build
 * step has its own flag, so repeated calls do nothing.
 */
package com.obbenor.woodstock.bi.plugin.reportskin.impl;

import com.obbenor.woodstock.bi.plugin.reportskin.DefaultSkin;
import com.obbenor.woodstock.bi.plugin.reportskin.ReportSkins;
import com.obbenor.woodstock.bi.plugin.reportskin.ReportskinFactory;
import com.obbenor.woodstock.bi.plugin.reportskin.ReportskinPackage;
import com.obbenor.woodstock.bi.plugin.reportskin.Skin;
import com.obbenor.woodstock.bi.plugin.reportskin.Variable;
import com.obbenor.woodstock.bi.plugin.reportskin.skinvars;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

public class ReportskinPackageImpl extends EPackageImpl implements ReportskinPackage {
	/**
	 * Assigned by createPackageContents and null before then, so the getters that index into it
	 * throw NullPointerException if used earlier.
	 */
	private EClass reportSkinsEClass = null;

	private EClass defaultSkinEClass = null;

	private EClass variableEClass = null;

	private EClass skinEClass = null;

	private EEnum skinvarsEEnum = null;

	/**
	 * The superclass receives the namespace URI and the factory singleton; the constructor is
	 * private, so instances come only from init.
	 */
	private ReportskinPackageImpl() {
		super("http://www.obbenor.com/bi/reportskin", ReportskinFactory.eINSTANCE);
	}

	/**
	 * Static, so the build runs once per class loader. Later init calls return whatever the global
	 * package registry maps the namespace URI to.
	 */
	private static boolean isInited = false;

	public static ReportskinPackage init() {
		if (isInited)
			return (ReportskinPackage) EPackage.Registry.INSTANCE
					.getEPackage("http://www.obbenor.com/bi/reportskin");

		// A registry entry is reused only when it is an instance of this implementation class; any
		// other entry, or none, leads to a new instance.
		ReportskinPackageImpl theReportskinPackage = (ReportskinPackageImpl) (EPackage.Registry.INSTANCE
				.getEPackage("http://www.obbenor.com/bi/reportskin") instanceof ReportskinPackageImpl ? EPackage.Registry.INSTANCE
				.getEPackage("http://www.obbenor.com/bi/reportskin")
				: new ReportskinPackageImpl());

		// The flag is set before the contents are built, so an init call that arrives while the
		// build is under way returns the registry entry instead of starting a second build.
		isInited = true;

		theReportskinPackage.createPackageContents();

		theReportskinPackage.initializePackageContents();

		// Runs only after both build steps, because the contents must be complete before the
		// package is frozen.
		theReportskinPackage.freeze();

		return theReportskinPackage;
	}

	public EClass getReportSkins() {
		return reportSkinsEClass;
	}

	public EReference getReportSkins_Skin() {
		// Index 0 is the skin reference and index 1 the default skin because createPackageContents
		// creates them in that order. Reordering those calls changes what both getters return.
		return (EReference) reportSkinsEClass.getEStructuralFeatures().get(0);
	}

	public EReference getReportSkins_DefaultSkin() {
		return (EReference) reportSkinsEClass.getEStructuralFeatures().get(1);
	}

	public EClass getDefaultSkin() {
		return defaultSkinEClass;
	}

	public EAttribute getDefaultSkin_Name() {
		return (EAttribute) defaultSkinEClass.getEStructuralFeatures().get(0);
	}

	public EClass getVariable() {
		return variableEClass;
	}

	public EAttribute getVariable_Name() {
		return (EAttribute) variableEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getVariable_Value() {
		return (EAttribute) variableEClass.getEStructuralFeatures().get(1);
	}

	public EClass getSkin() {
		return skinEClass;
	}

	public EAttribute getSkin_Name() {
		return (EAttribute) skinEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Index 1 holds the variable reference because a Skin's name attribute is created first.
	 */
	public EReference getSkin_Variable() {
		return (EReference) skinEClass.getEStructuralFeatures().get(1);
	}

	public EEnum getskinvars() {
		return skinvarsEEnum;
	}

	public ReportskinFactory getReportskinFactory() {
		return (ReportskinFactory) getEFactoryInstance();
	}

	/**
	 * Guards createPackageContents so a second call cannot add duplicate classes and features.
	 */
	private boolean isCreated = false;

	public void createPackageContents() {
		if (isCreated)
			return;
		isCreated = true;

		// Each class is created from its classifier ID, and each feature from its feature ID;
		// features are appended to their class in call order, which fixes the getters' indexes.
		reportSkinsEClass = createEClass(REPORT_SKINS);
		createEReference(reportSkinsEClass, REPORT_SKINS__SKIN);
		createEReference(reportSkinsEClass, REPORT_SKINS__DEFAULT_SKIN);

		defaultSkinEClass = createEClass(DEFAULT_SKIN);
		createEAttribute(defaultSkinEClass, DEFAULT_SKIN__NAME);

		variableEClass = createEClass(VARIABLE);
		createEAttribute(variableEClass, VARIABLE__NAME);
		createEAttribute(variableEClass, VARIABLE__VALUE);

		skinEClass = createEClass(SKIN);
		createEAttribute(skinEClass, SKIN__NAME);
		createEReference(skinEClass, SKIN__VARIABLE);

		// The enumeration is created empty here and receives its literals in
		// initializePackageContents.
		skinvarsEEnum = createEEnum(SKINVARS);
	}

	private boolean isInitialized = false;

	/**
	 * Must run after createPackageContents, because it reads every class and feature through the
	 * getters; its own flag makes repeat calls no-ops.
	 */
	public void initializePackageContents() {
		if (isInitialized)
			return;
		isInitialized = true;

		setName("reportskin");
		setNsPrefix("reportskin");
		setNsURI("http://www.obbenor.com/bi/reportskin");

		initEClass(reportSkinsEClass, ReportSkins.class, "ReportSkins", !IS_ABSTRACT, !IS_INTERFACE,
			    IS_GENERATED_INSTANCE_CLASS);
		// skin is a containment reference to Skin with bounds 1 to 1000 that neither resolves
		// proxies nor is unsettable. ReportSkinsImpl therefore treats an empty list as unset and
		// clears it on eUnset.
		initEReference(getReportSkins_Skin(), getSkin(), null, "skin",
				null, 1, 1000, ReportSkins.class, !IS_TRANSIENT, !IS_VOLATILE,
				IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE,
				IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// defaultSkin is a single containment of DefaultSkin with bounds 1 to 1. The lower bound
		// is not checked by ReportSkinsImpl.setDefaultSkin, which still accepts null.
		initEReference(getReportSkins_DefaultSkin(),
				getDefaultSkin(), null, "defaultSkin", null, 1, 1,
				ReportSkins.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);

		initEClass(defaultSkinEClass, DefaultSkin.class,
			    "DefaultSkin", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// The name attribute is declared unsettable, matching the nameESet flag that
		// DefaultSkinImpl uses to tell an explicit null apart from never set.
		initEAttribute(getDefaultSkin_Name(), ecorePackage.getEString(),
				"name", null, 1, 1, DefaultSkin.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);

		initEClass(variableEClass, Variable.class, "Variable",
			    !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// A Variable's name is typed by the skinvars enumeration rather than a free string, so its
		// text form goes through the factory's createFromString and convertToString.
		initEAttribute(getVariable_Name(), this.getskinvars(), "name",
				null, 1, 1, Variable.class, !IS_TRANSIENT, !IS_VOLATILE,
				IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED,
				IS_ORDERED);
		initEAttribute(getVariable_Value(), ecorePackage.getEString(),
				"value", null, 1, 1, Variable.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);

		initEClass(skinEClass, Skin.class, "Skin", !IS_ABSTRACT,
			    !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getSkin_Name(), ecorePackage.getEString(), "name",
				null, 1, 1, Skin.class, !IS_TRANSIENT, !IS_VOLATILE,
				IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED,
				IS_ORDERED);
		// variable is a containment list of Variable with bounds 1 to 1000, declared with the same
		// flags as the ReportSkins skin list.
		initEReference(getSkin_Variable(), getVariable(), null, "variable",
				"", 1, 1000, Skin.class, !IS_TRANSIENT, !IS_VOLATILE,
				IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES,
				!IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		// Literals are added in this sequence, which becomes their order in the enumeration; the
		// literal objects themselves come from skinvars.
		initEEnum(skinvarsEEnum, skinvars.class, "skinvars");
		addEEnumLiteral(skinvarsEEnum, skinvars.NONE_LITERAL);
		addEEnumLiteral(skinvarsEEnum, skinvars.FOREGROUND_COLOR_LITERAL);
		addEEnumLiteral(skinvarsEEnum, skinvars.BACKGROUND_COLOR_LITERAL);
		addEEnumLiteral(skinvarsEEnum, skinvars.LINE_COLOR_LITERAL);
		addEEnumLiteral(skinvarsEEnum, skinvars.NORMAL_FONT_LITERAL);
		addEEnumLiteral(skinvarsEEnum, skinvars.BOLD_FONT_LITERAL);
		addEEnumLiteral(skinvarsEEnum, skinvars.ERROR_FONT_LITERAL);
		addEEnumLiteral(skinvarsEEnum, skinvars.PAGE_WIDTH_LITERAL);
		addEEnumLiteral(skinvarsEEnum, skinvars.PAGE_HEIGHT_LITERAL);
		addEEnumLiteral(skinvarsEEnum, skinvars.PAGE_LEFT_MARGIN_LITERAL);
		addEEnumLiteral(skinvarsEEnum, skinvars.PAGE_RIGHT_MARGIN_LITERAL);
		addEEnumLiteral(skinvarsEEnum, skinvars.PAGE_TOP_MARGIN_LITERAL);
		addEEnumLiteral(skinvarsEEnum, skinvars.PAGE_BOTTOM_MARGIN_LITERAL);
		addEEnumLiteral(skinvarsEEnum, skinvars.PAGE_DATE_PATTERN_LITERAL);
		addEEnumLiteral(skinvarsEEnum, skinvars.PAGE_GENERATE_FIELDS_LITERAL);
		addEEnumLiteral(skinvarsEEnum, skinvars.PAGE_ORIENTATION_LITERAL);
		addEEnumLiteral(skinvarsEEnum, skinvars.DETAIL_ITEM_LABEL_BACK_COLOR_LITERAL);
		addEEnumLiteral(skinvarsEEnum, skinvars.DETAIL_ITEM_LABEL_FONT_LITERAL);
		addEEnumLiteral(skinvarsEEnum, skinvars.DETAIL_ITEM_LABEL_FONT_SIZE_LITERAL);
		addEEnumLiteral(skinvarsEEnum, skinvars.DETAIL_ITEM_LABEL_FONT_COLOR_LITERAL);
		addEEnumLiteral(skinvarsEEnum, skinvars.DETAIL_VALUE_BACK_COLOR_LITERAL);
		addEEnumLiteral(skinvarsEEnum, skinvars.DETAIL_VALUE_FONT_LITERAL);
		addEEnumLiteral(skinvarsEEnum, skinvars.DETAIL_VALUE_FONT_SIZE_LITERAL);
		addEEnumLiteral(skinvarsEEnum, skinvars.DETAIL_VALUE_FONT_COLOR_LITERAL);
		addEEnumLiteral(skinvarsEEnum, skinvars.GROUP_HEADER_ITEM_BACK_COLOR_LITERAL);
		addEEnumLiteral(skinvarsEEnum, skinvars.GROUP_HEADER_ITEM_FONT_LITERAL);
		addEEnumLiteral(skinvarsEEnum, skinvars.GROUP_HEADER_ITEM_FONT_COLOR_LITERAL);
		addEEnumLiteral(skinvarsEEnum, skinvars.GROUP_HEADER_ITEM_FONT_SIZE_LITERAL);
		addEEnumLiteral(skinvarsEEnum, skinvars.GROUP_HEADER_VALUE_BACK_COLOR_LITERAL);
		addEEnumLiteral(skinvarsEEnum, skinvars.GROUP_HEADER_VALUE_FONT_LITERAL);
		addEEnumLiteral(skinvarsEEnum, skinvars.GROUP_HEADER_VALUE_FONT_COLOR_LITERAL);
		addEEnumLiteral(skinvarsEEnum, skinvars.GROUP_HEADER_VALUE_FONT_SIZE_LITERAL);
		addEEnumLiteral(skinvarsEEnum, skinvars.GROUP_FOOTER_ITEM_BACK_COLOR_LITERAL);
		addEEnumLiteral(skinvarsEEnum, skinvars.GROUP_FOOTER_ITEM_FONT_LITERAL);
		addEEnumLiteral(skinvarsEEnum, skinvars.GROUP_FOOTER_ITEM_FONT_SIZE_LITERAL);
		addEEnumLiteral(skinvarsEEnum, skinvars.GROUP_FOOTER_ITEM_FONT_COLOR_LITERAL);
		addEEnumLiteral(skinvarsEEnum, skinvars.GROUP_FOOTER_VALUE_BACK_COLOR_LITERAL);
		addEEnumLiteral(skinvarsEEnum, skinvars.GROUP_FOOTER_VALUE_FONT_LITERAL);
		addEEnumLiteral(skinvarsEEnum, skinvars.GROUP_FOOTER_VALUE_FONT_SIZE_LITERAL);
		addEEnumLiteral(skinvarsEEnum, skinvars.GROUP_FOOTER_VALUE_FONT_COLOR_LITERAL);
		addEEnumLiteral(skinvarsEEnum, skinvars.SUMMARY_HEADER_BACK_COLOR_LITERAL);
		addEEnumLiteral(skinvarsEEnum, skinvars.SUMMARY_HEADER_FONT_LITERAL);
		addEEnumLiteral(skinvarsEEnum, skinvars.SUMMARY_HEADER_FONT_SIZE_LITERAL);
		addEEnumLiteral(skinvarsEEnum, skinvars.SUMMARY_HEADER_FONT_COLOR_LITERAL);
		addEEnumLiteral(skinvarsEEnum, skinvars.SUMMARY_ITEM_BACK_COLOR_LITERAL);
		addEEnumLiteral(skinvarsEEnum, skinvars.SUMMARY_ITEM_FONT_LITERAL);
		addEEnumLiteral(skinvarsEEnum, skinvars.SUMMARY_ITEM_FONT_SIZE_LITERAL);
		addEEnumLiteral(skinvarsEEnum, skinvars.SUMMARY_ITEM_FONT_COLOR_LITERAL);
		addEEnumLiteral(skinvarsEEnum, skinvars.SUMMARY_VALUE_BACK_COLOR_LITERAL);
		addEEnumLiteral(skinvarsEEnum, skinvars.SUMMARY_VALUE_FONT_LITERAL);
		addEEnumLiteral(skinvarsEEnum, skinvars.SUMMARY_VALUE_FONT_SIZE_LITERAL);
		addEEnumLiteral(skinvarsEEnum, skinvars.SUMMARY_VALUE_FONT_COLOR_LITERAL);

		// Places the package in a resource whose URI is the namespace URI, so its classifiers can
		// be referred to through that URI.
		createResource("http://www.obbenor.com/bi/reportskin");

		// Annotations are added last, once the package elements they attach to exist.
		createExtendedMetaDataAnnotations();
	}

	protected void createExtendedMetaDataAnnotations() {
		String source = "http:///org/eclipse/emf/ecore/util/ExtendedMetaData";
		// Attaches an ExtendedMetaData annotation to the package with qualified set to false, so
		// its elements are serialized without namespace qualification.
		addAnnotation(this, source, new String[] { "qualified", "false"	});
	}

}
