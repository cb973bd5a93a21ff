/*
 * Defines the report-definition metamodel as an Ecore package: the element types a report, its
 * page template, data query, groups, detail rows, charts and filters may hold, plus six
 * enumerations. init() builds it once and hands back the result. Building happens in two passes.
 * createPackageContents() makes every class, feature and enum and records them in the private
 * fields. initializePackageContents() then gives each one its name, type, default literal and
 * multiplicity, and finally attaches the XML metadata annotation. The feature getters look
 * features up by their position inside the owning class, and that position is set by the order of
 * the creation calls in the first pass.
 */
package com.obbenor.woodstock.bi.plugin.def.impl;

import com.obbenor.woodstock.bi.plugin.def.DefFactory;
import com.obbenor.woodstock.bi.plugin.def.DefPackage;
import com.obbenor.woodstock.bi.plugin.def.alignmentEnum;
import com.obbenor.woodstock.bi.plugin.def.axisLabels;
import com.obbenor.woodstock.bi.plugin.def.calculationEnum;
import com.obbenor.woodstock.bi.plugin.def.chart;
import com.obbenor.woodstock.bi.plugin.def.chartField;
import com.obbenor.woodstock.bi.plugin.def.config;
import com.obbenor.woodstock.bi.plugin.def.content;
import com.obbenor.woodstock.bi.plugin.def.dataTypeEnum;
import com.obbenor.woodstock.bi.plugin.def.detail;
import com.obbenor.woodstock.bi.plugin.def.detailItem;
import com.obbenor.woodstock.bi.plugin.def.detailValue;
import com.obbenor.woodstock.bi.plugin.def.field;
import com.obbenor.woodstock.bi.plugin.def.fields;
import com.obbenor.woodstock.bi.plugin.def.filter;
import com.obbenor.woodstock.bi.plugin.def.filterControlEnum;
import com.obbenor.woodstock.bi.plugin.def.filtering;
import com.obbenor.woodstock.bi.plugin.def.group;
import com.obbenor.woodstock.bi.plugin.def.groupBy;
import com.obbenor.woodstock.bi.plugin.def.groupFooter;
import com.obbenor.woodstock.bi.plugin.def.groupId;
import com.obbenor.woodstock.bi.plugin.def.image;
import com.obbenor.woodstock.bi.plugin.def.label;
import com.obbenor.woodstock.bi.plugin.def.line;
import com.obbenor.woodstock.bi.plugin.def.pageFooter;
import com.obbenor.woodstock.bi.plugin.def.pageOrientationEnum;
import com.obbenor.woodstock.bi.plugin.def.pieChart;
import com.obbenor.woodstock.bi.plugin.def.primaryKey;
import com.obbenor.woodstock.bi.plugin.def.query;
import com.obbenor.woodstock.bi.plugin.def.rectangle;
import com.obbenor.woodstock.bi.plugin.def.report;
import com.obbenor.woodstock.bi.plugin.def.resetTypeEnum;
import com.obbenor.woodstock.bi.plugin.def.stackedBar;
import com.obbenor.woodstock.bi.plugin.def.stackedBar3D;
import com.obbenor.woodstock.bi.plugin.def.summary;
import com.obbenor.woodstock.bi.plugin.def.template;
import com.obbenor.woodstock.bi.plugin.def.textField;
import com.obbenor.woodstock.bi.plugin.def.title;
import com.obbenor.woodstock.bi.plugin.def.value;
import com.obbenor.woodstock.bi.plugin.def.variable;
import com.obbenor.woodstock.bi.plugin.def.variables;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * Package implementation that owns every EClass and EEnum of the report metamodel. It exposes each
 * feature through a getter so model code and serialization can refer to them without string
 * lookups.
 */
public class DefPackageImpl extends EPackageImpl implements DefPackage {

	/**
	 * Each EClass field stays null until createPackageContents() assigns it, so the getters return
	 * null before then. The feature getters would throw NullPointerException if called that early.
	 */
	private EClass reportEClass = null;

	private EClass templateEClass = null;

	private EClass contentEClass = null;

	private EClass configEClass = null;

	private EClass summaryEClass = null;

	private EClass filteringEClass = null;

	private EClass pageFooterEClass = null;

	private EClass detailEClass = null;

	private EClass queryEClass = null;

	private EClass primaryKeyEClass = null;

	private EClass titleEClass = null;

	private EClass fieldsEClass = null;

	private EClass variablesEClass = null;

	private EClass groupEClass = null;

	private EClass groupIdEClass = null;

	private EClass fieldEClass = null;

	private EClass groupByEClass = null;

	private EClass variableEClass = null;

	private EClass groupFooterEClass = null;

	private EClass textFieldEClass = null;

	private EClass lineEClass = null;

	private EClass detailItemEClass = null;

	private EClass filterEClass = null;

	private EClass labelEClass = null;

	private EClass valueEClass = null;

	private EClass detailValueEClass = null;

	private EClass rectangleEClass = null;

	private EClass chartFieldEClass = null;

	private EClass chartEClass = null;

	private EClass pieChartEClass = null;

	private EClass axisLabelsEClass = null;

	private EClass stackedBarEClass = null;

	private EClass stackedBar3DEClass = null;

	private EClass imageEClass = null;

	/**
	 * Enumeration handles, filled at the end of createPackageContents(). Their literals are only
	 * attached later, in initializePackageContents().
	 */
	private EEnum alignmentEnumEEnum = null;

	private EEnum dataTypeEnumEEnum = null;

	private EEnum resetTypeEnumEEnum = null;

	private EEnum filterControlEnumEEnum = null;

	private EEnum calculationEnumEEnum = null;

	private EEnum pageOrientationEnumEEnum = null;

	/**
	 * Private, so instances come only from init(). The superclass receives the namespace URI
	 * together with the factory singleton, which getDefFactory() later returns cast back to
	 * DefFactory.
	 */
	private DefPackageImpl() {
		super("http://www.obbenor.com/bi/reportdef", DefFactory.eINSTANCE);
	}

	/**
	 * Static flag shared by all callers of init(). Once it is true, init() no longer builds
	 * anything and only consults the package registry.
	 */
	private static boolean isInited = false;

	/**
	 * Returns the package for the report namespace, building it at most once per class loader. The
	 * sequence is: look the URI up in the global EPackage registry, reuse the entry if it is
	 * already a DefPackageImpl and otherwise construct one, mark it inited, build its contents,
	 * initialise them, and freeze it.
	 */
	public static DefPackage init() {
		// On every call after the first, the result is whatever the global registry currently maps
		// this namespace URI to, cast to DefPackage.
		if (isInited)
			return (DefPackage)EPackage.Registry.INSTANCE.getEPackage("http://www.obbenor.com/bi/reportdef");
		// The registry lookup runs twice: once for the instanceof test and once for the cast. A
		// registry entry of some other type is ignored, and a new instance is made instead.
		DefPackageImpl theDefPackage = (DefPackageImpl)(EPackage.Registry.INSTANCE.getEPackage("http://www.obbenor.com/bi/reportdef") instanceof DefPackageImpl ? EPackage.Registry.INSTANCE.getEPackage("http://www.obbenor.com/bi/reportdef") : new DefPackageImpl());
		// The flag is set before the contents are built. If anything reached during the build
		// calls init() again, that call takes the early registry path rather than starting a
		// second build.
		isInited = true;
		// This pass must come first. Every init call in the next pass reads the EClass and EEnum
		// fields filled here, and they are null until it runs.
		theDefPackage.createPackageContents();
		// Second pass: names, types, defaults, bounds and enum literals are attached to the
		// objects created above.
		theDefPackage.initializePackageContents();
		// Marks the finished metamodel as frozen, so Ecore can treat its structure as fixed from
		// here on.
		theDefPackage.freeze();
		return theDefPackage;
	}

	/**
	 * Root element type of a definition. Its six features sit at indices 0 to 5, in the order
	 * createPackageContents() adds them.
	 */
	public EClass getreport() {
		return reportEClass;
	}

	/**
	 * The index is the feature's position in the class's own feature list. A feature's position is
	 * the order in which createPackageContents() created it for this class, so reordering those
	 * calls silently changes what every getter of the class returns.
	 */
	public EAttribute getreport_Name() {
		return (EAttribute)reportEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Containment reference from a report to its data-access part (query, primary key, group-by).
	 */
	public EReference getreport_Content() {
		return (EReference)reportEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getreport_BaseType() {
		return (EAttribute)reportEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getreport_BaseTypeLabel() {
		return (EAttribute)reportEClass.getEStructuralFeatures().get(3);
	}

	/**
	 * Index 4, because the template reference was created after the two base-type attributes at 2
	 * and 3.
	 */
	public EReference getreport_Template() {
		return (EReference)reportEClass.getEStructuralFeatures().get(4);
	}

	public EReference getreport_Filtering() {
		return (EReference)reportEClass.getEStructuralFeatures().get(5);
	}

	/**
	 * Page layout type. It has fifteen features, indexed 0 to 14 by creation order, mixing integer
	 * page metrics with containment references to the layout sections.
	 */
	public EClass gettemplate() {
		return templateEClass;
	}

	/**
	 * Index 0. Page width is the first feature created on the template class.
	 */
	public EAttribute gettemplate_PageWidth() {
		return (EAttribute)templateEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Index 2, not 1: page height was created second, at index 1, even though its getter appears
	 * further down.
	 */
	public EAttribute gettemplate_LeftMargin() {
		return (EAttribute)templateEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute gettemplate_RightMargin() {
		return (EAttribute)templateEClass.getEStructuralFeatures().get(3);
	}

	public EAttribute gettemplate_DatePattern() {
		return (EAttribute)templateEClass.getEStructuralFeatures().get(4);
	}

	public EReference gettemplate_Title() {
		return (EReference)templateEClass.getEStructuralFeatures().get(5);
	}

	public EReference gettemplate_Fields() {
		return (EReference)templateEClass.getEStructuralFeatures().get(6);
	}

	public EReference gettemplate_Variables() {
		return (EReference)templateEClass.getEStructuralFeatures().get(7);
	}

	public EReference gettemplate_Group() {
		return (EReference)templateEClass.getEStructuralFeatures().get(8);
	}

	public EReference gettemplate_Detail() {
		return (EReference)templateEClass.getEStructuralFeatures().get(9);
	}

	public EReference gettemplate_PageFooter() {
		return (EReference)templateEClass.getEStructuralFeatures().get(10);
	}

	public EReference gettemplate_Summary() {
		return (EReference)templateEClass.getEStructuralFeatures().get(11);
	}

	/**
	 * Index 1, matching the second createEAttribute call on the template class. The getters here
	 * are not listed in index order, so check the creation sequence rather than the getter order
	 * when editing.
	 */
	public EAttribute gettemplate_PageHeight() {
		return (EAttribute)templateEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * Indices 12 to 14 hold the orientation and the top and bottom margins, which were created
	 * after the eleven earlier features (indices 0 to 11).
	 */
	public EAttribute gettemplate_Orientation() {
		return (EAttribute)templateEClass.getEStructuralFeatures().get(12);
	}

	public EAttribute gettemplate_TopMargin() {
		return (EAttribute)templateEClass.getEStructuralFeatures().get(13);
	}

	public EAttribute gettemplate_BottomMargin() {
		return (EAttribute)templateEClass.getEStructuralFeatures().get(14);
	}

	/**
	 * Groups the query, primary key and group-by references at indices 0, 1 and 2.
	 */
	public EClass getcontent() {
		return contentEClass;
	}

	public EReference getcontent_Query() {
		return (EReference)contentEClass.getEStructuralFeatures().get(0);
	}

	public EReference getcontent_PrimaryKey() {
		return (EReference)contentEClass.getEStructuralFeatures().get(1);
	}

	public EReference getcontent_GroupBy() {
		return (EReference)contentEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * Holds a single multi-valued filter reference. It uses the same target type as filtering, and
	 * the two are separate containers.
	 */
	public EClass getconfig() {
		return configEClass;
	}

	/**
	 * Index 0, the only feature of config.
	 */
	public EReference getconfig_Filter() {
		return (EReference)configEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Summary section. Text fields at 0, an optional line at 1 and an optional rectangle at 2.
	 */
	public EClass getsummary() {
		return summaryEClass;
	}

	public EReference getsummary_TextField() {
		return (EReference)summaryEClass.getEStructuralFeatures().get(0);
	}

	public EReference getsummary_Line() {
		return (EReference)summaryEClass.getEStructuralFeatures().get(1);
	}

	public EReference getsummary_Rectangle() {
		return (EReference)summaryEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * Container whose sole feature is the list of filters reachable from a report.
	 */
	public EClass getfiltering() {
		return filteringEClass;
	}

	public EReference getfiltering_Filter() {
		return (EReference)filteringEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Page footer type, carrying a single boolean attribute at index 0.
	 */
	public EClass getpageFooter() {
		return pageFooterEClass;
	}

	public EAttribute getpageFooter_DisplayGroupId() {
		return (EAttribute)pageFooterEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Detail section. Its item list comes first, followed by two integer heights that default to
	 * 20.
	 */
	public EClass getdetail() {
		return detailEClass;
	}

	/**
	 * Index 0. The reference to the detail items was created before the two height attributes.
	 */
	public EReference getdetail_DetailItem() {
		return (EReference)detailEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getdetail_DetailItemHeight() {
		return (EAttribute)detailEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getdetail_DetailValueHeight() {
		return (EAttribute)detailEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * Wraps a single string attribute that holds the query text.
	 */
	public EClass getquery() {
		return queryEClass;
	}

	public EAttribute getquery_QueryString() {
		return (EAttribute)queryEClass.getEStructuralFeatures().get(0);
	}

	public EClass getprimaryKey() {
		return primaryKeyEClass;
	}

	public EAttribute getprimaryKey_Value() {
		return (EAttribute)primaryKeyEClass.getEStructuralFeatures().get(0);
	}

	public EClass gettitle() {
		return titleEClass;
	}

	public EAttribute gettitle_Value() {
		return (EAttribute)titleEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Wrapper type whose only feature is the required, many-valued list of field declarations.
	 */
	public EClass getfields() {
		return fieldsEClass;
	}

	public EReference getfields_Field() {
		return (EReference)fieldsEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Wrapper type whose only feature is the list of variables. That list needs at least one
	 * entry.
	 */
	public EClass getvariables() {
		return variablesEClass;
	}

	public EReference getvariables_Variable() {
		return (EReference)variablesEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Group type: a name at 0, then two containment references, group id at 1 and group footer at
	 * 2.
	 */
	public EClass getgroup() {
		return groupEClass;
	}

	public EAttribute getgroup_Name() {
		return (EAttribute)groupEClass.getEStructuralFeatures().get(0);
	}

	public EReference getgroup_GroupId() {
		return (EReference)groupEClass.getEStructuralFeatures().get(1);
	}

	public EReference getgroup_GroupFooter() {
		return (EReference)groupEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * Group id: a boolean display flag at 0 and an optional text field at 1.
	 */
	public EClass getgroupId() {
		return groupIdEClass;
	}

	public EAttribute getgroupId_Display() {
		return (EAttribute)groupIdEClass.getEStructuralFeatures().get(0);
	}

	public EReference getgroupId_TextField() {
		return (EReference)groupIdEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * Declares one field: a name at index 0 and a required data-type enum at index 1.
	 */
	public EClass getfield() {
		return fieldEClass;
	}

	public EAttribute getfield_Name() {
		return (EAttribute)fieldEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getfield_DataType() {
		return (EAttribute)fieldEClass.getEStructuralFeatures().get(1);
	}

	public EClass getgroupBy() {
		return groupByEClass;
	}

	public EAttribute getgroupBy_Value() {
		return (EAttribute)groupByEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * The variable's features were created as name, reset type, calculation, expression and data
	 * type, so their indices are 0 to 4 in that order, not in the order the getters are listed.
	 */
	public EClass getvariable() {
		return variableEClass;
	}

	public EAttribute getvariable_Name() {
		return (EAttribute)variableEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Index 4, because data type was the last of the five variable features created.
	 */
	public EAttribute getvariable_DataType() {
		return (EAttribute)variableEClass.getEStructuralFeatures().get(4);
	}

	/**
	 * Index 3. The expression was created after the reset type and the calculation.
	 */
	public EAttribute getvariable_VariableExpression() {
		return (EAttribute)variableEClass.getEStructuralFeatures().get(3);
	}

	/**
	 * Index 1, directly after the name.
	 */
	public EAttribute getvariable_ResetType() {
		return (EAttribute)variableEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getvariable_Calculation() {
		return (EAttribute)variableEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * Group footer. Text fields, line, charts, rectangle and image occupy indices 0 to 4 in
	 * creation order.
	 */
	public EClass getgroupFooter() {
		return groupFooterEClass;
	}

	public EReference getgroupFooter_TextField() {
		return (EReference)groupFooterEClass.getEStructuralFeatures().get(0);
	}

	public EReference getgroupFooter_Line() {
		return (EReference)groupFooterEClass.getEStructuralFeatures().get(1);
	}

	public EReference getgroupFooter_Chart() {
		return (EReference)groupFooterEClass.getEStructuralFeatures().get(2);
	}

	public EReference getgroupFooter_Rectangle() {
		return (EReference)groupFooterEClass.getEStructuralFeatures().get(3);
	}

	public EReference getgroupFooter_Image() {
		return (EReference)groupFooterEClass.getEStructuralFeatures().get(4);
	}

	/**
	 * Text field. A delimiter string at 0, then containment references to one label at 1 and one
	 * value at 2.
	 */
	public EClass gettextField() {
		return textFieldEClass;
	}

	public EAttribute gettextField_LabelValueDelim() {
		return (EAttribute)textFieldEClass.getEStructuralFeatures().get(0);
	}

	public EReference gettextField_Label() {
		return (EReference)textFieldEClass.getEStructuralFeatures().get(1);
	}

	public EReference gettextField_Value() {
		return (EReference)textFieldEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * Line element with six attributes. Width at index 3 is typed as a string, while height, x and
	 * y are integers.
	 */
	public EClass getline() {
		return lineEClass;
	}

	public EAttribute getline_Height() {
		return (EAttribute)lineEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getline_Align() {
		return (EAttribute)lineEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getline_BackColor() {
		return (EAttribute)lineEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getline_Width() {
		return (EAttribute)lineEClass.getEStructuralFeatures().get(3);
	}

	public EAttribute getline_X() {
		return (EAttribute)lineEClass.getEStructuralFeatures().get(4);
	}

	public EAttribute getline_Y() {
		return (EAttribute)lineEClass.getEStructuralFeatures().get(5);
	}

	/**
	 * Detail item. Its detail-value reference is at 0, followed by nine label and position
	 * attributes at 1 to 9.
	 */
	public EClass getdetailItem() {
		return detailItemEClass;
	}

	public EReference getdetailItem_DetailValue() {
		return (EReference)detailItemEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getdetailItem_LabelText() {
		return (EAttribute)detailItemEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getdetailItem_Align() {
		return (EAttribute)detailItemEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getdetailItem_Width() {
		return (EAttribute)detailItemEClass.getEStructuralFeatures().get(3);
	}

	public EAttribute getdetailItem_LabelBackColor() {
		return (EAttribute)detailItemEClass.getEStructuralFeatures().get(4);
	}

	public EAttribute getdetailItem_LabelFont() {
		return (EAttribute)detailItemEClass.getEStructuralFeatures().get(5);
	}

	public EAttribute getdetailItem_LabelFontSize() {
		return (EAttribute)detailItemEClass.getEStructuralFeatures().get(6);
	}

	public EAttribute getdetailItem_LabelFontColor() {
		return (EAttribute)detailItemEClass.getEStructuralFeatures().get(7);
	}

	public EAttribute getdetailItem_X() {
		return (EAttribute)detailItemEClass.getEStructuralFeatures().get(8);
	}

	public EAttribute getdetailItem_Y() {
		return (EAttribute)detailItemEClass.getEStructuralFeatures().get(9);
	}

	/**
	 * Filter type: field name, label and a control enum, at indices 0, 1 and 2.
	 */
	public EClass getfilter() {
		return filterEClass;
	}

	public EAttribute getfilter_Field() {
		return (EAttribute)filterEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getfilter_Label() {
		return (EAttribute)filterEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getfilter_Control() {
		return (EAttribute)filterEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * Label type with ten attributes. Its value text is last, at index 9, after the styling and
	 * position attributes.
	 */
	public EClass getlabel() {
		return labelEClass;
	}

	public EAttribute getlabel_Height() {
		return (EAttribute)labelEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getlabel_Align() {
		return (EAttribute)labelEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getlabel_BackColor() {
		return (EAttribute)labelEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getlabel_Font() {
		return (EAttribute)labelEClass.getEStructuralFeatures().get(3);
	}

	public EAttribute getlabel_FontSize() {
		return (EAttribute)labelEClass.getEStructuralFeatures().get(4);
	}

	public EAttribute getlabel_FontColor() {
		return (EAttribute)labelEClass.getEStructuralFeatures().get(5);
	}

	public EAttribute getlabel_Width() {
		return (EAttribute)labelEClass.getEStructuralFeatures().get(6);
	}

	public EAttribute getlabel_X() {
		return (EAttribute)labelEClass.getEStructuralFeatures().get(7);
	}

	/**
	 * Index 8. The attribute behind it is the one whose ordered flag is false in
	 * initializePackageContents().
	 */
	public EAttribute getlabel_Y() {
		return (EAttribute)labelEClass.getEStructuralFeatures().get(8);
	}

	public EAttribute getlabel_Value() {
		return (EAttribute)labelEClass.getEStructuralFeatures().get(9);
	}

	/**
	 * Value type. Its text is at index 0, ahead of the nine size, style and position attributes,
	 * which is the reverse of the label layout.
	 */
	public EClass getvalue() {
		return valueEClass;
	}

	public EAttribute getvalue_Value() {
		return (EAttribute)valueEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getvalue_Height() {
		return (EAttribute)valueEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getvalue_Width() {
		return (EAttribute)valueEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getvalue_Align() {
		return (EAttribute)valueEClass.getEStructuralFeatures().get(3);
	}

	public EAttribute getvalue_BackColor() {
		return (EAttribute)valueEClass.getEStructuralFeatures().get(4);
	}

	public EAttribute getvalue_Font() {
		return (EAttribute)valueEClass.getEStructuralFeatures().get(5);
	}

	public EAttribute getvalue_FontSize() {
		return (EAttribute)valueEClass.getEStructuralFeatures().get(6);
	}

	public EAttribute getvalue_FontColor() {
		return (EAttribute)valueEClass.getEStructuralFeatures().get(7);
	}

	public EAttribute getvalue_X() {
		return (EAttribute)valueEClass.getEStructuralFeatures().get(8);
	}

	public EAttribute getvalue_Y() {
		return (EAttribute)valueEClass.getEStructuralFeatures().get(9);
	}

	/**
	 * Detail value: seven attributes covering the displayed value and its styling. It has no
	 * position attributes.
	 */
	public EClass getdetailValue() {
		return detailValueEClass;
	}

	public EAttribute getdetailValue_Value() {
		return (EAttribute)detailValueEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getdetailValue_Width() {
		return (EAttribute)detailValueEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getdetailValue_Align() {
		return (EAttribute)detailValueEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getdetailValue_BackColor() {
		return (EAttribute)detailValueEClass.getEStructuralFeatures().get(3);
	}

	public EAttribute getdetailValue_Font() {
		return (EAttribute)detailValueEClass.getEStructuralFeatures().get(4);
	}

	public EAttribute getdetailValue_FontSize() {
		return (EAttribute)detailValueEClass.getEStructuralFeatures().get(5);
	}

	public EAttribute getdetailValue_FontColor() {
		return (EAttribute)detailValueEClass.getEStructuralFeatures().get(6);
	}

	/**
	 * Rectangle. Its four integer geometry attributes come first and are required, followed by
	 * three optional string attributes.
	 */
	public EClass getrectangle() {
		return rectangleEClass;
	}

	public EAttribute getrectangle_X() {
		return (EAttribute)rectangleEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getrectangle_Y() {
		return (EAttribute)rectangleEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getrectangle_Height() {
		return (EAttribute)rectangleEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getrectangle_Width() {
		return (EAttribute)rectangleEClass.getEStructuralFeatures().get(3);
	}

	public EAttribute getrectangle_Forecolor() {
		return (EAttribute)rectangleEClass.getEStructuralFeatures().get(4);
	}

	public EAttribute getrectangle_Backcolor() {
		return (EAttribute)rectangleEClass.getEStructuralFeatures().get(5);
	}

	public EAttribute getrectangle_PositionType() {
		return (EAttribute)rectangleEClass.getEStructuralFeatures().get(6);
	}

	/**
	 * One series entry of a chart. All four of its attributes have a lower bound of 1.
	 */
	public EClass getchartField() {
		return chartFieldEClass;
	}

	public EAttribute getchartField_Title() {
		return (EAttribute)chartFieldEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getchartField_Value() {
		return (EAttribute)chartFieldEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getchartField_Color() {
		return (EAttribute)chartFieldEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getchartField_Category() {
		return (EAttribute)chartFieldEClass.getEStructuralFeatures().get(3);
	}

	/**
	 * Chart. Six attributes at 0 to 5, then seven containment references at 6 to 12.
	 */
	public EClass getchart() {
		return chartEClass;
	}

	public EAttribute getchart_X() {
		return (EAttribute)chartEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getchart_Y() {
		return (EAttribute)chartEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getchart_Width() {
		return (EAttribute)chartEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getchart_Height() {
		return (EAttribute)chartEClass.getEStructuralFeatures().get(3);
	}

	public EAttribute getchart_FontColor() {
		return (EAttribute)chartEClass.getEStructuralFeatures().get(4);
	}

	public EAttribute getchart_FieldsLocation() {
		return (EAttribute)chartEClass.getEStructuralFeatures().get(5);
	}

	/**
	 * Index 6. This is the first reference on chart, created right after the six attributes.
	 */
	public EReference getchart_ChartField() {
		return (EReference)chartEClass.getEStructuralFeatures().get(6);
	}

	public EReference getchart_TextField() {
		return (EReference)chartEClass.getEStructuralFeatures().get(7);
	}

	public EReference getchart_PieChart() {
		return (EReference)chartEClass.getEStructuralFeatures().get(8);
	}

	public EReference getchart_StackedBar() {
		return (EReference)chartEClass.getEStructuralFeatures().get(9);
	}

	public EReference getchart_StackedBar3D() {
		return (EReference)chartEClass.getEStructuralFeatures().get(10);
	}

	public EReference getchart_Rectangle() {
		return (EReference)chartEClass.getEStructuralFeatures().get(11);
	}

	public EReference getchart_Image() {
		return (EReference)chartEClass.getEStructuralFeatures().get(12);
	}

	/**
	 * Pie-chart settings, holding only the start angle.
	 */
	public EClass getpieChart() {
		return pieChartEClass;
	}

	public EAttribute getpieChart_PieStartAngle() {
		return (EAttribute)pieChartEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Axis label pair. Both x and y are strings; they are not coordinates.
	 */
	public EClass getaxisLabels() {
		return axisLabelsEClass;
	}

	public EAttribute getaxisLabels_X() {
		return (EAttribute)axisLabelsEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getaxisLabels_Y() {
		return (EAttribute)axisLabelsEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * The stacked-bar type and its 3D counterpart each hold one containment reference of the same
	 * axisLabels type, at index 0.
	 */
	public EClass getstackedBar() {
		return stackedBarEClass;
	}

	public EReference getstackedBar_AxisLabels() {
		return (EReference)stackedBarEClass.getEStructuralFeatures().get(0);
	}

	public EClass getstackedBar3D() {
		return stackedBar3DEClass;
	}

	public EReference getstackedBar3D_AxisLabels() {
		return (EReference)stackedBar3DEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Image element: a URL string, integer height and width, and two colour strings.
	 */
	public EClass getimage() {
		return imageEClass;
	}

	public EAttribute getimage_Url() {
		return (EAttribute)imageEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getimage_Height() {
		return (EAttribute)imageEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getimage_Width() {
		return (EAttribute)imageEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getimage_ForegroundColor() {
		return (EAttribute)imageEClass.getEStructuralFeatures().get(3);
	}

	public EAttribute getimage_BackgroundColor() {
		return (EAttribute)imageEClass.getEStructuralFeatures().get(4);
	}

	/**
	 * These enum getters return the EEnum objects. Their literals are only present after
	 * initializePackageContents() has run.
	 */
	public EEnum getalignmentEnum() {
		return alignmentEnumEEnum;
	}

	public EEnum getdataTypeEnum() {
		return dataTypeEnumEEnum;
	}

	public EEnum getresetTypeEnum() {
		return resetTypeEnumEEnum;
	}

	public EEnum getfilterControlEnum() {
		return filterControlEnumEEnum;
	}

	public EEnum getcalculationEnum() {
		return calculationEnumEEnum;
	}

	public EEnum getpageOrientationEnum() {
		return pageOrientationEnumEEnum;
	}

	/**
	 * Returns the factory passed to the superclass in the constructor, so it is the same object as
	 * DefFactory.eINSTANCE.
	 */
	public DefFactory getDefFactory() {
		return (DefFactory)getEFactoryInstance();
	}

	/**
	 * Guard flag for the first pass. Repeating the pass would create new EClass objects and
	 * replace the fields that the getters and the second pass depend on.
	 */
	private boolean isCreated = false;

	/**
	 * Creates every classifier and its features with their IDs, leaving names, types and bounds
	 * unset. Within each class, the order of the createEAttribute and createEReference calls
	 * determines the list indices that the feature getters hard-code.
	 */
	public void createPackageContents() {
		// A repeated call is a no-op, so the objects already handed out stay valid.
		if (isCreated)
			return;
		isCreated = true;
		// Six report features are created: name, content, base type, base type label, template and
		// filtering. Their positions 0 to 5 are what the report getters index.
		reportEClass = createEClass(REPORT);
		createEAttribute(reportEClass, REPORT__NAME);
		createEReference(reportEClass, REPORT__CONTENT);
		createEAttribute(reportEClass, REPORT__BASE_TYPE);
		createEAttribute(reportEClass, REPORT__BASE_TYPE_LABEL);
		createEReference(reportEClass, REPORT__TEMPLATE);
		createEReference(reportEClass, REPORT__FILTERING);
		// Page height is created second, giving it index 1, which is what gettemplate_PageHeight()
		// relies on.
		templateEClass = createEClass(TEMPLATE);
		createEAttribute(templateEClass, TEMPLATE__PAGE_WIDTH);
		createEAttribute(templateEClass, TEMPLATE__PAGE_HEIGHT);
		createEAttribute(templateEClass, TEMPLATE__LEFT_MARGIN);
		createEAttribute(templateEClass, TEMPLATE__RIGHT_MARGIN);
		createEAttribute(templateEClass, TEMPLATE__DATE_PATTERN);
		createEReference(templateEClass, TEMPLATE__TITLE);
		createEReference(templateEClass, TEMPLATE__FIELDS);
		createEReference(templateEClass, TEMPLATE__VARIABLES);
		createEReference(templateEClass, TEMPLATE__GROUP);
		createEReference(templateEClass, TEMPLATE__DETAIL);
		createEReference(templateEClass, TEMPLATE__PAGE_FOOTER);
		createEReference(templateEClass, TEMPLATE__SUMMARY);
		createEAttribute(templateEClass, TEMPLATE__ORIENTATION);
		createEAttribute(templateEClass, TEMPLATE__TOP_MARGIN);
		createEAttribute(templateEClass, TEMPLATE__BOTTOM_MARGIN);
		contentEClass = createEClass(CONTENT);
		createEReference(contentEClass, CONTENT__QUERY);
		createEReference(contentEClass, CONTENT__PRIMARY_KEY);
		createEReference(contentEClass, CONTENT__GROUP_BY);
		queryEClass = createEClass(QUERY);
		createEAttribute(queryEClass, QUERY__QUERY_STRING);
		primaryKeyEClass = createEClass(PRIMARY_KEY);
		createEAttribute(primaryKeyEClass, PRIMARY_KEY__VALUE);
		groupByEClass = createEClass(GROUP_BY);
		createEAttribute(groupByEClass, GROUP_BY__VALUE);
		fieldsEClass = createEClass(FIELDS);
		createEReference(fieldsEClass, FIELDS__FIELD);
		fieldEClass = createEClass(FIELD);
		createEAttribute(fieldEClass, FIELD__NAME);
		createEAttribute(fieldEClass, FIELD__DATA_TYPE);
		variablesEClass = createEClass(VARIABLES);
		createEReference(variablesEClass, VARIABLES__VARIABLE);
		// This order (name, reset type, calculation, expression, data type) fixes variable indices
		// 0 to 4, and the variable getters depend on it.
		variableEClass = createEClass(VARIABLE);
		createEAttribute(variableEClass, VARIABLE__NAME);
		createEAttribute(variableEClass, VARIABLE__RESET_TYPE);
		createEAttribute(variableEClass, VARIABLE__CALCULATION);
		createEAttribute(variableEClass, VARIABLE__VARIABLE_EXPRESSION);
		createEAttribute(variableEClass, VARIABLE__DATA_TYPE);
		groupEClass = createEClass(GROUP);
		createEAttribute(groupEClass, GROUP__NAME);
		createEReference(groupEClass, GROUP__GROUP_ID);
		createEReference(groupEClass, GROUP__GROUP_FOOTER);
		groupIdEClass = createEClass(GROUP_ID);
		createEAttribute(groupIdEClass, GROUP_ID__DISPLAY);
		createEReference(groupIdEClass, GROUP_ID__TEXT_FIELD);
		groupFooterEClass = createEClass(GROUP_FOOTER);
		createEReference(groupFooterEClass, GROUP_FOOTER__TEXT_FIELD);
		createEReference(groupFooterEClass, GROUP_FOOTER__LINE);
		createEReference(groupFooterEClass, GROUP_FOOTER__CHART);
		createEReference(groupFooterEClass, GROUP_FOOTER__RECTANGLE);
		createEReference(groupFooterEClass, GROUP_FOOTER__IMAGE);
		titleEClass = createEClass(TITLE);
		createEAttribute(titleEClass, TITLE__VALUE);
		detailEClass = createEClass(DETAIL);
		createEReference(detailEClass, DETAIL__DETAIL_ITEM);
		createEAttribute(detailEClass, DETAIL__DETAIL_ITEM_HEIGHT);
		createEAttribute(detailEClass, DETAIL__DETAIL_VALUE_HEIGHT);
		detailItemEClass = createEClass(DETAIL_ITEM);
		createEReference(detailItemEClass, DETAIL_ITEM__DETAIL_VALUE);
		createEAttribute(detailItemEClass, DETAIL_ITEM__LABEL_TEXT);
		createEAttribute(detailItemEClass, DETAIL_ITEM__ALIGN);
		createEAttribute(detailItemEClass, DETAIL_ITEM__WIDTH);
		createEAttribute(detailItemEClass, DETAIL_ITEM__LABEL_BACK_COLOR);
		createEAttribute(detailItemEClass, DETAIL_ITEM__LABEL_FONT);
		createEAttribute(detailItemEClass, DETAIL_ITEM__LABEL_FONT_SIZE);
		createEAttribute(detailItemEClass, DETAIL_ITEM__LABEL_FONT_COLOR);
		createEAttribute(detailItemEClass, DETAIL_ITEM__X);
		createEAttribute(detailItemEClass, DETAIL_ITEM__Y);
		detailValueEClass = createEClass(DETAIL_VALUE);
		createEAttribute(detailValueEClass, DETAIL_VALUE__VALUE);
		createEAttribute(detailValueEClass, DETAIL_VALUE__WIDTH);
		createEAttribute(detailValueEClass, DETAIL_VALUE__ALIGN);
		createEAttribute(detailValueEClass, DETAIL_VALUE__BACK_COLOR);
		createEAttribute(detailValueEClass, DETAIL_VALUE__FONT);
		createEAttribute(detailValueEClass, DETAIL_VALUE__FONT_SIZE);
		createEAttribute(detailValueEClass, DETAIL_VALUE__FONT_COLOR);
		pageFooterEClass = createEClass(PAGE_FOOTER);
		createEAttribute(pageFooterEClass, PAGE_FOOTER__DISPLAY_GROUP_ID);
		summaryEClass = createEClass(SUMMARY);
		createEReference(summaryEClass, SUMMARY__TEXT_FIELD);
		createEReference(summaryEClass, SUMMARY__LINE);
		createEReference(summaryEClass, SUMMARY__RECTANGLE);
		filteringEClass = createEClass(FILTERING);
		createEReference(filteringEClass, FILTERING__FILTER);
		configEClass = createEClass(CONFIG);
		createEReference(configEClass, CONFIG__FILTER);
		filterEClass = createEClass(FILTER);
		createEAttribute(filterEClass, FILTER__FIELD);
		createEAttribute(filterEClass, FILTER__LABEL);
		createEAttribute(filterEClass, FILTER__CONTROL);
		textFieldEClass = createEClass(TEXT_FIELD);
		createEAttribute(textFieldEClass, TEXT_FIELD__LABEL_VALUE_DELIM);
		createEReference(textFieldEClass, TEXT_FIELD__LABEL);
		createEReference(textFieldEClass, TEXT_FIELD__VALUE);
		lineEClass = createEClass(LINE);
		createEAttribute(lineEClass, LINE__HEIGHT);
		createEAttribute(lineEClass, LINE__ALIGN);
		createEAttribute(lineEClass, LINE__BACK_COLOR);
		createEAttribute(lineEClass, LINE__WIDTH);
		createEAttribute(lineEClass, LINE__X);
		createEAttribute(lineEClass, LINE__Y);
		labelEClass = createEClass(LABEL);
		createEAttribute(labelEClass, LABEL__HEIGHT);
		createEAttribute(labelEClass, LABEL__ALIGN);
		createEAttribute(labelEClass, LABEL__BACK_COLOR);
		createEAttribute(labelEClass, LABEL__FONT);
		createEAttribute(labelEClass, LABEL__FONT_SIZE);
		createEAttribute(labelEClass, LABEL__FONT_COLOR);
		createEAttribute(labelEClass, LABEL__WIDTH);
		createEAttribute(labelEClass, LABEL__X);
		createEAttribute(labelEClass, LABEL__Y);
		createEAttribute(labelEClass, LABEL__VALUE);
		valueEClass = createEClass(VALUE);
		createEAttribute(valueEClass, VALUE__VALUE);
		createEAttribute(valueEClass, VALUE__HEIGHT);
		createEAttribute(valueEClass, VALUE__WIDTH);
		createEAttribute(valueEClass, VALUE__ALIGN);
		createEAttribute(valueEClass, VALUE__BACK_COLOR);
		createEAttribute(valueEClass, VALUE__FONT);
		createEAttribute(valueEClass, VALUE__FONT_SIZE);
		createEAttribute(valueEClass, VALUE__FONT_COLOR);
		createEAttribute(valueEClass, VALUE__X);
		createEAttribute(valueEClass, VALUE__Y);
		rectangleEClass = createEClass(RECTANGLE);
		createEAttribute(rectangleEClass, RECTANGLE__X);
		createEAttribute(rectangleEClass, RECTANGLE__Y);
		createEAttribute(rectangleEClass, RECTANGLE__HEIGHT);
		createEAttribute(rectangleEClass, RECTANGLE__WIDTH);
		createEAttribute(rectangleEClass, RECTANGLE__FORECOLOR);
		createEAttribute(rectangleEClass, RECTANGLE__BACKCOLOR);
		createEAttribute(rectangleEClass, RECTANGLE__POSITION_TYPE);
		chartFieldEClass = createEClass(CHART_FIELD);
		createEAttribute(chartFieldEClass, CHART_FIELD__TITLE);
		createEAttribute(chartFieldEClass, CHART_FIELD__VALUE);
		createEAttribute(chartFieldEClass, CHART_FIELD__COLOR);
		createEAttribute(chartFieldEClass, CHART_FIELD__CATEGORY);
		chartEClass = createEClass(CHART);
		createEAttribute(chartEClass, CHART__X);
		createEAttribute(chartEClass, CHART__Y);
		createEAttribute(chartEClass, CHART__WIDTH);
		createEAttribute(chartEClass, CHART__HEIGHT);
		createEAttribute(chartEClass, CHART__FONT_COLOR);
		createEAttribute(chartEClass, CHART__FIELDS_LOCATION);
		createEReference(chartEClass, CHART__CHART_FIELD);
		createEReference(chartEClass, CHART__TEXT_FIELD);
		createEReference(chartEClass, CHART__PIE_CHART);
		createEReference(chartEClass, CHART__STACKED_BAR);
		createEReference(chartEClass, CHART__STACKED_BAR3_D);
		createEReference(chartEClass, CHART__RECTANGLE);
		createEReference(chartEClass, CHART__IMAGE);
		pieChartEClass = createEClass(PIE_CHART);
		createEAttribute(pieChartEClass, PIE_CHART__PIE_START_ANGLE);
		axisLabelsEClass = createEClass(AXIS_LABELS);
		createEAttribute(axisLabelsEClass, AXIS_LABELS__X);
		createEAttribute(axisLabelsEClass, AXIS_LABELS__Y);
		stackedBarEClass = createEClass(STACKED_BAR);
		createEReference(stackedBarEClass, STACKED_BAR__AXIS_LABELS);
		stackedBar3DEClass = createEClass(STACKED_BAR3_D);
		createEReference(stackedBar3DEClass, STACKED_BAR3_D__AXIS_LABELS);
		imageEClass = createEClass(IMAGE);
		createEAttribute(imageEClass, IMAGE__URL);
		createEAttribute(imageEClass, IMAGE__HEIGHT);
		createEAttribute(imageEClass, IMAGE__WIDTH);
		createEAttribute(imageEClass, IMAGE__FOREGROUND_COLOR);
		createEAttribute(imageEClass, IMAGE__BACKGROUND_COLOR);
		// The enumerations are created after all classes. The attributes that use them are only
		// typed with them in the second pass, by which point these fields are set.
		alignmentEnumEEnum = createEEnum(ALIGNMENT_ENUM);
		dataTypeEnumEEnum = createEEnum(DATA_TYPE_ENUM);
		resetTypeEnumEEnum = createEEnum(RESET_TYPE_ENUM);
		filterControlEnumEEnum = createEEnum(FILTER_CONTROL_ENUM);
		calculationEnumEEnum = createEEnum(CALCULATION_ENUM);
		pageOrientationEnumEEnum = createEEnum(PAGE_ORIENTATION_ENUM);
	}

	/**
	 * Guard flag for the second pass. A repeat would add every enum literal again and re-run the
	 * initialisers on objects that are already set up.
	 */
	private boolean isInitialized = false;

	/**
	 * Fills in every classifier created by the first pass. It names each class, binds it to its
	 * Java interface, types every feature, sets its default literal, lower and upper bounds and
	 * flags, and adds the enum literals. It then wraps the package in a resource and annotates it.
	 * It expects createPackageContents() to have run; otherwise every field it reads is null.
	 */
	public void initializePackageContents() {
		// Only the first call does any work. Later calls return immediately.
		if (isInitialized)
			return;
		isInitialized = true;
		// Sets the package name, the XML namespace prefix and the namespace URI. The URI is the
		// same one that init() uses for the registry and that createResource() uses below.
		setName("def");
		setNsPrefix("reportdef");
		setNsURI("http://www.obbenor.com/bi/reportdef");
		// The flags after the name mark the class as neither abstract nor an interface, with a
		// generated instance class. Every class in this method is initialised with the same three
		// flags.
		initEClass(reportEClass, report.class, "report", false, false, true);
		// Argument layout: feature, type, name, default literal, lower bound, upper bound, owning
		// class, then transient, volatile, changeable, unsettable, ID, unique, derived and
		// ordered. Here the result is an optional, changeable, single string that is not
		// unsettable and defaults to the empty literal.
		initEAttribute(getreport_Name(), ecorePackage.getEString(), "name", "", 0, 1, report.class, false, false, true, false, false, true, false, true);
		// Argument layout for references: feature, target type, opposite (none here), name,
		// default literal, bounds, owner class, then transient, volatile, changeable, containment,
		// resolve proxies, unsettable, unique, derived, ordered. So content is an optional single
		// containment reference that does not resolve proxies.
		initEReference(getreport_Content(), getcontent(), null, "content", null, 0, 1, report.class, false, false, true, true, false, false, true, false, true);
		initEAttribute(getreport_BaseType(), ecorePackage.getEString(), "baseType", null, 0, 1, report.class, false, false, true, false, false, true, false, true);
		initEAttribute(getreport_BaseTypeLabel(), ecorePackage.getEString(), "baseTypeLabel", null, 0, 1, report.class, false, false, true, false, false, true, false, true);
		initEReference(getreport_Template(), gettemplate(), null, "template", null, 0, 1, report.class, false, false, true, true, false, false, true, false, true);
		initEReference(getreport_Filtering(), getfiltering(), null, "filtering", null, 0, 1, report.class, false, false, true, true, false, false, true, false, true);
		initEClass(templateEClass, template.class, "template", false, false, true);
		// Lower bound 1 makes pageWidth required. Being unsettable, Ecore records whether it was
		// ever set explicitly, so an unset width can be told apart from one set to 0. The same
		// applies to the three integers that follow.
		initEAttribute(gettemplate_PageWidth(), ecorePackage.getEInt(), "pageWidth", null, 1, 1, template.class, false, false, true, true, false, true, false, true);
		initEAttribute(gettemplate_PageHeight(), ecorePackage.getEInt(), "pageHeight", null, 1, 1, template.class, false, false, true, true, false, true, false, true);
		initEAttribute(gettemplate_LeftMargin(), ecorePackage.getEInt(), "leftMargin", null, 1, 1, template.class, false, false, true, true, false, true, false, true);
		initEAttribute(gettemplate_RightMargin(), ecorePackage.getEInt(), "rightMargin", null, 1, 1, template.class, false, false, true, true, false, true, false, true);
		// The default uses SimpleDateFormat-style letters: two-digit month, day and four-digit
		// year, then a 12-hour clock (hh) with seconds and the AM/PM marker (a).
		initEAttribute(gettemplate_DatePattern(), ecorePackage.getEString(), "datePattern", "MM/dd/yyyy hh:mm:ss a", 0, 1, template.class, false, false, true, false, false, true, false, true);
		initEReference(gettemplate_Title(), gettitle(), null, "title", null, 0, 1, template.class, false, false, true, true, false, false, true, false, true);
		initEReference(gettemplate_Fields(), getfields(), null, "fields", "", 0, 1, template.class, false, false, true, true, false, false, true, false, true);
		initEReference(gettemplate_Variables(), getvariables(), null, "variables", null, 0, 1, template.class, false, false, true, true, false, false, true, false, true);
		initEReference(gettemplate_Group(), getgroup(), null, "group", null, 0, 1, template.class, false, false, true, true, false, false, true, false, true);
		initEReference(gettemplate_Detail(), getdetail(), null, "detail", null, 0, 1, template.class, false, false, true, true, false, false, true, false, true);
		initEReference(gettemplate_PageFooter(), getpageFooter(), null, "pageFooter", null, 0, 1, template.class, false, false, true, true, false, false, true, false, true);
		initEReference(gettemplate_Summary(), getsummary(), null, "summary", null, 0, 1, template.class, false, false, true, true, false, false, true, false, true);
		// Typed with the page-orientation enum, so only its two literals, added at the end of this
		// method, are valid values. It has no default literal.
		initEAttribute(gettemplate_Orientation(), getpageOrientationEnum(), "orientation", null, 0, 1, template.class, false, false, true, false, false, true, false, true);
		initEAttribute(gettemplate_TopMargin(), ecorePackage.getEInt(), "topMargin", null, 0, 1, template.class, false, false, true, false, false, true, false, true);
		initEAttribute(gettemplate_BottomMargin(), ecorePackage.getEInt(), "bottomMargin", null, 0, 1, template.class, false, false, true, false, false, true, false, true);
		initEClass(contentEClass, content.class, "content", false, false, true);
		// A query is held as a containment reference. Its default query text is defined
		// separately, on the queryString attribute of the query class.
		initEReference(getcontent_Query(), getquery(), null, "query", "SELECT SOME QUERY HERE", 0, 1, content.class, false, false, true, true, false, false, true, false, true);
		initEReference(getcontent_PrimaryKey(), getprimaryKey(), null, "primaryKey", "SELECT", 0, 1, content.class, false, false, true, true, false, false, true, false, true);
		initEReference(getcontent_GroupBy(), getgroupBy(), null, "groupBy", null, 0, 1, content.class, false, false, true, true, false, false, true, false, true);
		initEClass(queryEClass, query.class, "query", false, false, true);
		initEAttribute(getquery_QueryString(), ecorePackage.getEString(), "queryString", "SELECT * FROM TABLE;", 0, 1, query.class, false, false, true, false, false, true, false, true);
		initEClass(primaryKeyEClass, primaryKey.class, "primaryKey", false, false, true);
		initEAttribute(getprimaryKey_Value(), ecorePackage.getEString(), "value", "", 0, 1, primaryKey.class, false, false, true, false, false, true, false, true);
		initEClass(groupByEClass, groupBy.class, "groupBy", false, false, true);
		initEAttribute(getgroupBy_Value(), ecorePackage.getEString(), "value", "", 0, 1, groupBy.class, false, false, true, false, false, true, false, true);
		initEClass(fieldsEClass, fields.class, "fields", false, false, true);
		// Bounds 1 to 1000: Ecore validation reports a fields element that is empty or holds more
		// than 1000 field entries.
		initEReference(getfields_Field(), getfield(), null, "field", "", 1, 1000, fields.class, false, false, true, true, false, false, true, false, true);
		initEClass(fieldEClass, field.class, "field", false, false, true);
		initEAttribute(getfield_Name(), ecorePackage.getEString(), "name", null, 0, 1, field.class, false, false, true, false, false, true, false, true);
		// Required (lower bound 1) with default "Integer". This string is converted through the
		// package's factory when the default is needed, so it must match a literal of the
		// data-type enum added further down.
		initEAttribute(getfield_DataType(), getdataTypeEnum(), "dataType", "Integer", 1, 1, field.class, false, false, true, false, false, true, false, true);
		initEClass(variablesEClass, variables.class, "variables", false, false, true);
		// A variables element must contain between 1 and 20 variables to pass Ecore multiplicity
		// validation.
		initEReference(getvariables_Variable(), getvariable(), null, "variable", null, 1, 20, variables.class, false, false, true, true, false, false, true, false, true);
		initEClass(variableEClass, variable.class, "variable", false, false, true);
		initEAttribute(getvariable_Name(), ecorePackage.getEString(), "name", null, 0, 1, variable.class, false, false, true, true, false, true, false, true);
		// The reset type defaults to "Group" and the calculation to "Sum". Both are converted
		// against the enum literals added at the end of this method.
		initEAttribute(getvariable_ResetType(), getresetTypeEnum(), "resetType", "Group", 0, 1, variable.class, false, false, true, true, false, true, false, true);
		initEAttribute(getvariable_Calculation(), getcalculationEnum(), "calculation", "Sum", 0, 1, variable.class, false, false, true, true, false, true, false, true);
		initEAttribute(getvariable_VariableExpression(), ecorePackage.getEString(), "variableExpression", null, 0, 1, variable.class, false, false, true, true, false, true, false, true);
		initEAttribute(getvariable_DataType(), getdataTypeEnum(), "dataType", "Integer", 0, 1, variable.class, false, false, true, false, false, true, false, true);
		initEClass(groupEClass, group.class, "group", false, false, true);
		initEAttribute(getgroup_Name(), ecorePackage.getEString(), "name", null, 0, 1, group.class, false, false, true, false, false, true, false, true);
		initEReference(getgroup_GroupId(), getgroupId(), null, "groupId", null, 0, 1, group.class, false, false, true, true, false, false, true, false, true);
		initEReference(getgroup_GroupFooter(), getgroupFooter(), null, "groupFooter", null, 0, 1, group.class, false, false, true, true, false, false, true, false, true);
		initEClass(groupIdEClass, groupId.class, "groupId", false, false, true);
		// EBoolean with no default literal, so the value falls back to the primitive default,
		// false. The pageFooter displayGroupId attribute behaves the same way.
		initEAttribute(getgroupId_Display(), ecorePackage.getEBoolean(), "display", null, 0, 1, groupId.class, false, false, true, false, false, true, false, true);
		initEReference(getgroupId_TextField(), gettextField(), null, "textField", null, 0, 1, groupId.class, false, false, true, true, false, false, true, false, true);
		initEClass(groupFooterEClass, groupFooter.class, "groupFooter", false, false, true);
		// A group footer may contain up to 15 text fields. Its chart list, two lines below, allows
		// up to 1000.
		initEReference(getgroupFooter_TextField(), gettextField(), null, "textField", null, 0, 15, groupFooter.class, false, false, true, true, false, false, true, false, true);
		initEReference(getgroupFooter_Line(), getline(), null, "line", null, 0, 1, groupFooter.class, false, false, true, true, false, false, true, false, true);
		// Bounds 0 to 1000 make this a many-valued containment list, unlike the single line,
		// rectangle and image references next to it.
		initEReference(getgroupFooter_Chart(), getchart(), null, "chart", null, 0, 1000, groupFooter.class, false, false, true, true, false, false, true, false, true);
		initEReference(getgroupFooter_Rectangle(), getrectangle(), null, "rectangle", "", 0, 1, groupFooter.class, false, false, true, true, false, false, true, false, true);
		initEReference(getgroupFooter_Image(), getimage(), null, "image", null, 0, 1, groupFooter.class, false, false, true, true, false, false, true, false, true);
		initEClass(titleEClass, title.class, "title", false, false, true);
		initEAttribute(gettitle_Value(), ecorePackage.getEString(), "value", null, 0, 1, title.class, false, false, true, true, false, true, false, true);
		initEClass(detailEClass, detail.class, "detail", false, false, true);
		// A detail section may hold at most 12 detail items. Zero items is allowed.
		initEReference(getdetail_DetailItem(), getdetailItem(), null, "detailItem", null, 0, 12, detail.class, false, false, true, true, false, false, true, false, true);
		// Defaults on integer attributes are also given as strings. Here "20" becomes the int 20
		// when the default value is asked for.
		initEAttribute(getdetail_DetailItemHeight(), ecorePackage.getEInt(), "detailItemHeight", "20", 0, 1, detail.class, false, false, true, true, false, true, false, true);
		initEAttribute(getdetail_DetailValueHeight(), ecorePackage.getEInt(), "detailValueHeight", "20", 0, 1, detail.class, false, false, true, true, false, true, false, true);
		initEClass(detailItemEClass, detailItem.class, "detailItem", false, false, true);
		// Unlike the other references in this method, this one is marked unsettable (the sixth
		// flag), so setting and unsetting the detail value is tracked separately from its
		// contents.
		initEReference(getdetailItem_DetailValue(), getdetailValue(), null, "detailValue", null, 0, 1, detailItem.class, false, false, true, true, false, true, true, false, true);
		initEAttribute(getdetailItem_LabelText(), ecorePackage.getEString(), "labelText", null, 0, 1, detailItem.class, false, false, true, true, false, true, false, true);
		initEAttribute(getdetailItem_Align(), getalignmentEnum(), "align", "Left", 0, 1, detailItem.class, false, false, true, true, false, true, false, true);
		initEAttribute(getdetailItem_Width(), ecorePackage.getEInt(), "width", "120", 0, 1, detailItem.class, false, false, true, true, false, true, false, true);
		// "#FFFFFF" and "#000000" are hex RGB white and black. They serve as default background
		// and font colours here and in the detailValue, line, label and value classes.
		initEAttribute(getdetailItem_LabelBackColor(), ecorePackage.getEString(), "labelBackColor", "#FFFFFF", 0, 1, detailItem.class, false, false, true, true, false, true, false, true);
		initEAttribute(getdetailItem_LabelFont(), ecorePackage.getEString(), "labelFont", "Arial", 0, 1, detailItem.class, false, false, true, true, false, true, false, true);
		// Font size is stored as a string, with default "11", not as an integer. Consumers have to
		// parse it.
		initEAttribute(getdetailItem_LabelFontSize(), ecorePackage.getEString(), "labelFontSize", "11", 0, 1, detailItem.class, false, false, true, true, false, true, false, true);
		initEAttribute(getdetailItem_LabelFontColor(), ecorePackage.getEString(), "labelFontColor", "#000000", 0, 1, detailItem.class, false, false, true, true, false, true, false, true);
		initEAttribute(getdetailItem_X(), ecorePackage.getEInt(), "x", "0", 0, 1, detailItem.class, false, false, true, true, false, true, false, true);
		initEAttribute(getdetailItem_Y(), ecorePackage.getEInt(), "y", "0", 0, 1, detailItem.class, false, false, true, true, false, true, false, true);
		initEClass(detailValueEClass, detailValue.class, "detailValue", false, false, true);
		initEAttribute(getdetailValue_Value(), ecorePackage.getEString(), "value", null, 0, 1, detailValue.class, false, false, true, true, false, true, false, true);
		// The width of a detail value is a string defaulting to "200", while the width of a detail
		// item above is an int defaulting to 120.
		initEAttribute(getdetailValue_Width(), ecorePackage.getEString(), "width", "200", 0, 1, detailValue.class, false, false, true, true, false, true, false, true);
		initEAttribute(getdetailValue_Align(), getalignmentEnum(), "align", "Left", 0, 1, detailValue.class, false, false, true, true, false, true, false, true);
		initEAttribute(getdetailValue_BackColor(), ecorePackage.getEString(), "backColor", "#FFFFFF", 0, 1, detailValue.class, false, false, true, true, false, true, false, true);
		initEAttribute(getdetailValue_Font(), ecorePackage.getEString(), "font", "Arial", 0, 1, detailValue.class, false, false, true, true, false, true, false, true);
		initEAttribute(getdetailValue_FontSize(), ecorePackage.getEString(), "fontSize", "11", 0, 1, detailValue.class, false, false, true, true, false, true, false, true);
		initEAttribute(getdetailValue_FontColor(), ecorePackage.getEString(), "fontColor", "#000000", 0, 1, detailValue.class, false, false, true, true, false, true, false, true);
		initEClass(pageFooterEClass, pageFooter.class, "pageFooter", false, false, true);
		initEAttribute(getpageFooter_DisplayGroupId(), ecorePackage.getEBoolean(), "displayGroupId", null, 0, 1, pageFooter.class, false, false, true, false, false, true, false, true);
		initEClass(summaryEClass, summary.class, "summary", false, false, true);
		// Lower bound 1: a summary must contain at least one text field and at most 15.
		initEReference(getsummary_TextField(), gettextField(), null, "textField", "", 1, 15, summary.class, false, false, true, true, false, false, true, false, true);
		initEReference(getsummary_Line(), getline(), null, "line", null, 0, 1, summary.class, false, false, true, true, false, false, true, false, true);
		initEReference(getsummary_Rectangle(), getrectangle(), null, "rectangle", "", 0, 1, summary.class, false, false, true, true, false, false, true, false, true);
		initEClass(filteringEClass, filtering.class, "filtering", false, false, true);
		// Filtering and config each own a separate list of up to 20 filters of the same filter
		// type. A filter instance can only be contained by one of them at a time.
		initEReference(getfiltering_Filter(), getfilter(), null, "filter", null, 0, 20, filtering.class, false, false, true, true, false, false, true, false, true);
		initEClass(configEClass, config.class, "config", false, false, true);
		initEReference(getconfig_Filter(), getfilter(), null, "filter", null, 0, 20, config.class, false, false, true, true, false, false, true, false, true);
		initEClass(filterEClass, filter.class, "filter", false, false, true);
		initEAttribute(getfilter_Field(), ecorePackage.getEString(), "field", null, 0, 1, filter.class, false, false, true, true, false, true, false, true);
		initEAttribute(getfilter_Label(), ecorePackage.getEString(), "label", null, 0, 1, filter.class, false, false, true, true, false, true, false, true);
		// The control uses the filter-control enum, with no default literal.
		initEAttribute(getfilter_Control(), getfilterControlEnum(), "control", null, 0, 1, filter.class, false, false, true, true, false, true, false, true);
		initEClass(textFieldEClass, textField.class, "textField", false, false, true);
		initEAttribute(gettextField_LabelValueDelim(), ecorePackage.getEString(), "labelValueDelim", null, 0, 1, textField.class, false, false, true, true, false, true, false, true);
		initEReference(gettextField_Label(), getlabel(), null, "label", null, 0, 1, textField.class, false, false, true, true, false, false, true, false, true);
		initEReference(gettextField_Value(), getvalue(), null, "value", null, 0, 1, textField.class, false, false, true, true, false, false, true, false, true);
		initEClass(lineEClass, line.class, "line", false, false, true);
		// Height, x and y of a line have no default literal and are typed EInt, so they fall back
		// to the integer default, 0.
		initEAttribute(getline_Height(), ecorePackage.getEInt(), "height", null, 0, 1, line.class, false, false, true, true, false, true, false, true);
		initEAttribute(getline_Align(), getalignmentEnum(), "align", "Left", 0, 1, line.class, false, false, true, true, false, true, false, true);
		initEAttribute(getline_BackColor(), ecorePackage.getEString(), "backColor", "#FFFFFF", 0, 1, line.class, false, false, true, true, false, true, false, true);
		initEAttribute(getline_Width(), ecorePackage.getEString(), "width", "200", 0, 1, line.class, false, false, true, true, false, true, false, true);
		initEAttribute(getline_X(), ecorePackage.getEInt(), "x", null, 0, 1, line.class, false, false, true, true, false, true, false, true);
		initEAttribute(getline_Y(), ecorePackage.getEInt(), "y", null, 0, 1, line.class, false, false, true, true, false, true, false, true);
		initEClass(labelEClass, label.class, "label", false, false, true);
		initEAttribute(getlabel_Height(), ecorePackage.getEInt(), "height", "20", 0, 1, label.class, false, false, true, true, false, true, false, true);
		initEAttribute(getlabel_Align(), getalignmentEnum(), "align", "Left", 0, 1, label.class, false, false, true, true, false, true, false, true);
		initEAttribute(getlabel_BackColor(), ecorePackage.getEString(), "backColor", "#FFFFFF", 0, 1, label.class, false, false, true, true, false, true, false, true);
		// The default font literal here and on value is "Core.Normal", while detail items and
		// detail values default to "Arial".
		initEAttribute(getlabel_Font(), ecorePackage.getEString(), "font", "Core.Normal", 0, 1, label.class, false, false, true, true, false, true, false, true);
		initEAttribute(getlabel_FontSize(), ecorePackage.getEString(), "fontSize", "11", 0, 1, label.class, false, false, true, true, false, true, false, true);
		initEAttribute(getlabel_FontColor(), ecorePackage.getEString(), "fontColor", "#000000", 0, 1, label.class, false, false, true, true, false, true, false, true);
		initEAttribute(getlabel_Width(), ecorePackage.getEString(), "width", "200", 0, 1, label.class, false, false, true, true, false, true, false, true);
		initEAttribute(getlabel_X(), ecorePackage.getEInt(), "x", "0", 0, 1, label.class, false, false, true, true, false, true, false, true);
		// The last flag, ordered, is false here while its neighbours pass true. For a
		// single-valued attribute (upper bound 1) the ordering flag has no list to apply to.
		initEAttribute(getlabel_Y(), ecorePackage.getEInt(), "y", "0", 0, 1, label.class, false, false, true, true, false, true, false, false);
		initEAttribute(getlabel_Value(), ecorePackage.getEString(), "value", null, 0, 1, label.class, false, false, true, true, false, true, false, true);
		initEClass(valueEClass, value.class, "value", false, false, true);
		// In the value class, only height, width, font size, x and y are unsettable. Value, align,
		// back colour, font and font colour are plain attributes with defaults.
		initEAttribute(getvalue_Value(), ecorePackage.getEString(), "value", null, 0, 1, value.class, false, false, true, false, false, true, false, true);
		initEAttribute(getvalue_Height(), ecorePackage.getEInt(), "height", "20", 0, 1, value.class, false, false, true, true, false, true, false, true);
		initEAttribute(getvalue_Width(), ecorePackage.getEString(), "width", "200", 0, 1, value.class, false, false, true, true, false, true, false, true);
		initEAttribute(getvalue_Align(), getalignmentEnum(), "align", "Left", 0, 1, value.class, false, false, true, false, false, true, false, true);
		initEAttribute(getvalue_BackColor(), ecorePackage.getEString(), "backColor", "#FFFFFF", 0, 1, value.class, false, false, true, false, false, true, false, true);
		initEAttribute(getvalue_Font(), ecorePackage.getEString(), "font", "Core.Normal", 0, 1, value.class, false, false, true, false, false, true, false, true);
		initEAttribute(getvalue_FontSize(), ecorePackage.getEString(), "fontSize", "11", 0, 1, value.class, false, false, true, true, false, true, false, true);
		initEAttribute(getvalue_FontColor(), ecorePackage.getEString(), "fontColor", "#000000", 0, 1, value.class, false, false, true, false, false, true, false, true);
		initEAttribute(getvalue_X(), ecorePackage.getEInt(), "x", "0", 0, 1, value.class, false, false, true, true, false, true, false, true);
		initEAttribute(getvalue_Y(), ecorePackage.getEInt(), "y", "0", 0, 1, value.class, false, false, true, true, false, true, false, true);
		initEClass(rectangleEClass, rectangle.class, "rectangle", false, false, true);
		// All four geometry attributes of a rectangle have lower bound 1, so validation reports a
		// rectangle whose x, y, height or width is missing.
		initEAttribute(getrectangle_X(), ecorePackage.getEInt(), "x", null, 1, 1, rectangle.class, false, false, true, true, false, true, false, true);
		initEAttribute(getrectangle_Y(), ecorePackage.getEInt(), "y", null, 1, 1, rectangle.class, false, false, true, true, false, true, false, true);
		initEAttribute(getrectangle_Height(), ecorePackage.getEInt(), "height", null, 1, 1, rectangle.class, false, false, true, true, false, true, false, true);
		initEAttribute(getrectangle_Width(), ecorePackage.getEInt(), "width", null, 1, 1, rectangle.class, false, false, true, true, false, true, false, true);
		initEAttribute(getrectangle_Forecolor(), ecorePackage.getEString(), "forecolor", null, 0, 1, rectangle.class, false, false, true, true, false, true, false, true);
		initEAttribute(getrectangle_Backcolor(), ecorePackage.getEString(), "backcolor", null, 0, 1, rectangle.class, false, false, true, true, false, true, false, true);
		initEAttribute(getrectangle_PositionType(), ecorePackage.getEString(), "positionType", null, 0, 1, rectangle.class, false, false, true, true, false, true, false, true);
		initEClass(chartFieldEClass, chartField.class, "chartField", false, false, true);
		// Title, value, colour and category are all required on a chart field. Category is an int;
		// the others are strings.
		initEAttribute(getchartField_Title(), ecorePackage.getEString(), "title", null, 1, 1, chartField.class, false, false, true, false, false, true, false, true);
		initEAttribute(getchartField_Value(), ecorePackage.getEString(), "value", null, 1, 1, chartField.class, false, false, true, false, false, true, false, true);
		initEAttribute(getchartField_Color(), ecorePackage.getEString(), "color", null, 1, 1, chartField.class, false, false, true, false, false, true, false, true);
		initEAttribute(getchartField_Category(), ecorePackage.getEInt(), "category", null, 1, 1, chartField.class, false, false, true, false, false, true, false, true);
		initEClass(chartEClass, chart.class, "chart", false, false, true);
		// Chart geometry is required like the rectangle's, but these attributes are not
		// unsettable.
		initEAttribute(getchart_X(), ecorePackage.getEInt(), "x", null, 1, 1, chart.class, false, false, true, false, false, true, false, true);
		initEAttribute(getchart_Y(), ecorePackage.getEInt(), "y", null, 1, 1, chart.class, false, false, true, false, false, true, false, true);
		initEAttribute(getchart_Width(), ecorePackage.getEInt(), "width", null, 1, 1, chart.class, false, false, true, false, false, true, false, true);
		initEAttribute(getchart_Height(), ecorePackage.getEInt(), "height", null, 1, 1, chart.class, false, false, true, false, false, true, false, true);
		initEAttribute(getchart_FontColor(), ecorePackage.getEString(), "fontColor", null, 0, 1, chart.class, false, false, true, false, false, true, false, true);
		initEAttribute(getchart_FieldsLocation(), ecorePackage.getEString(), "fieldsLocation", null, 0, 1, chart.class, false, false, true, false, false, true, false, true);
		// A chart may contain up to 1000 series entries and up to 1000 text fields, plus at most
		// one each of pie chart, stacked bar, 3D stacked bar, rectangle and image.
		initEReference(getchart_ChartField(), getchartField(), null, "chartField", null, 0, 1000, chart.class, false, false, true, true, false, false, true, false, true);
		initEReference(getchart_TextField(), gettextField(), null, "textField", null, 0, 1000, chart.class, false, false, true, true, false, false, true, false, true);
		initEReference(getchart_PieChart(), getpieChart(), null, "pieChart", null, 0, 1, chart.class, false, false, true, true, false, false, true, false, true);
		initEReference(getchart_StackedBar(), getstackedBar(), null, "stackedBar", null, 0, 1, chart.class, false, false, true, true, false, false, true, false, true);
		initEReference(getchart_StackedBar3D(), getstackedBar3D(), null, "stackedBar3D", null, 0, 1, chart.class, false, false, true, true, false, false, true, false, true);
		initEReference(getchart_Rectangle(), getrectangle(), null, "rectangle", "", 0, 1, chart.class, false, false, true, true, false, false, true, false, true);
		initEReference(getchart_Image(), getimage(), null, "image", null, 0, 1, chart.class, false, false, true, true, false, false, true, false, true);
		initEClass(pieChartEClass, pieChart.class, "pieChart", false, false, true);
		// Optional integer start angle with no default literal, so it reads as 0 when unset.
		initEAttribute(getpieChart_PieStartAngle(), ecorePackage.getEInt(), "pieStartAngle", null, 0, 1, pieChart.class, false, false, true, false, false, true, false, true);
		initEClass(axisLabelsEClass, axisLabels.class, "axisLabels", false, false, true);
		// Axis labels are plain optional strings with no defaults.
		initEAttribute(getaxisLabels_X(), ecorePackage.getEString(), "x", null, 0, 1, axisLabels.class, false, false, true, false, false, true, false, true);
		initEAttribute(getaxisLabels_Y(), ecorePackage.getEString(), "y", null, 0, 1, axisLabels.class, false, false, true, false, false, true, false, true);
		initEClass(stackedBarEClass, stackedBar.class, "stackedBar", false, false, true);
		// Both stacked-bar variants reuse the axisLabels type through their own containment
		// reference.
		initEReference(getstackedBar_AxisLabels(), getaxisLabels(), null, "axisLabels", null, 0, 1, stackedBar.class, false, false, true, true, false, false, true, false, true);
		initEClass(stackedBar3DEClass, stackedBar3D.class, "stackedBar3D", false, false, true);
		initEReference(getstackedBar3D_AxisLabels(), getaxisLabels(), null, "axisLabels", null, 0, 1, stackedBar3D.class, false, false, true, true, false, false, true, false, true);
		initEClass(imageEClass, image.class, "image", false, false, true);
		// The image attributes are all optional and have no default literals. Height and width are
		// integers; URL and colours are strings.
		initEAttribute(getimage_Url(), ecorePackage.getEString(), "url", null, 0, 1, image.class, false, false, true, false, false, true, false, true);
		initEAttribute(getimage_Height(), ecorePackage.getEInt(), "height", null, 0, 1, image.class, false, false, true, false, false, true, false, true);
		initEAttribute(getimage_Width(), ecorePackage.getEInt(), "width", null, 0, 1, image.class, false, false, true, false, false, true, false, true);
		initEAttribute(getimage_ForegroundColor(), ecorePackage.getEString(), "foregroundColor", null, 0, 1, image.class, false, false, true, false, false, true, false, true);
		initEAttribute(getimage_BackgroundColor(), ecorePackage.getEString(), "backgroundColor", null, 0, 1, image.class, false, false, true, false, false, true, false, true);
		// Literals are appended in call order, so alignment lists Right, Center and Left in that
		// sequence. The "Left" defaults above are resolved against these literals.
		initEEnum(alignmentEnumEEnum, alignmentEnum.class, "alignmentEnum");
		addEEnumLiteral(alignmentEnumEEnum, alignmentEnum.RIGHT_LITERAL);
		addEEnumLiteral(alignmentEnumEEnum, alignmentEnum.CENTER_LITERAL);
		addEEnumLiteral(alignmentEnumEEnum, alignmentEnum.LEFT_LITERAL);
		// Eight data-type literals. The "Integer" defaults on field and variable must match one of
		// them.
		initEEnum(dataTypeEnumEEnum, dataTypeEnum.class, "dataTypeEnum");
		addEEnumLiteral(dataTypeEnumEEnum, dataTypeEnum.INTEGER_LITERAL);
		addEEnumLiteral(dataTypeEnumEEnum, dataTypeEnum.LONG_LITERAL);
		addEEnumLiteral(dataTypeEnumEEnum, dataTypeEnum.FLOAT_LITERAL);
		addEEnumLiteral(dataTypeEnumEEnum, dataTypeEnum.DOUBLE_LITERAL);
		addEEnumLiteral(dataTypeEnumEEnum, dataTypeEnum.STRING_LITERAL);
		addEEnumLiteral(dataTypeEnumEEnum, dataTypeEnum.TIMESTAMP_LITERAL);
		addEEnumLiteral(dataTypeEnumEEnum, dataTypeEnum.DATE_LITERAL);
		addEEnumLiteral(dataTypeEnumEEnum, dataTypeEnum.BOOLEAN_LITERAL);
		// The reset type has exactly two literals, group and report. The variable default "Group"
		// resolves against them.
		initEEnum(resetTypeEnumEEnum, resetTypeEnum.class, "resetTypeEnum");
		addEEnumLiteral(resetTypeEnumEEnum, resetTypeEnum.GROUP_LITERAL);
		addEEnumLiteral(resetTypeEnumEEnum, resetTypeEnum.REPORT_LITERAL);
		// Five filter-control literals. The filter control attribute, which has no default, takes
		// one of these.
		initEEnum(filterControlEnumEEnum, filterControlEnum.class, "filterControlEnum");
		addEEnumLiteral(filterControlEnumEEnum, filterControlEnum.MULTI_CHECKBOX_LITERAL);
		addEEnumLiteral(filterControlEnumEEnum, filterControlEnum.MULTIPICKER_LITERAL);
		addEEnumLiteral(filterControlEnumEEnum, filterControlEnum.COMBO_LIST_LITERAL);
		addEEnumLiteral(filterControlEnumEEnum, filterControlEnum.TEXT_LITERAL);
		addEEnumLiteral(filterControlEnumEEnum, filterControlEnum.RADIO_DATE_BOX_LITERAL);
		// Five calculation literals. The variable default "Sum" resolves against them.
		initEEnum(calculationEnumEEnum, calculationEnum.class, "calculationEnum");
		addEEnumLiteral(calculationEnumEEnum, calculationEnum.SUM_LITERAL);
		addEEnumLiteral(calculationEnumEEnum, calculationEnum.COUNT_LITERAL);
		addEEnumLiteral(calculationEnumEEnum, calculationEnum.AVERAGE_LITERAL);
		addEEnumLiteral(calculationEnumEEnum, calculationEnum.LOWEST_LITERAL);
		addEEnumLiteral(calculationEnumEEnum, calculationEnum.HIGHEST_LITERAL);
		// Two orientation literals. The template orientation attribute is typed with this enum.
		initEEnum(pageOrientationEnumEEnum, pageOrientationEnum.class, "pageOrientationEnum");
		addEEnumLiteral(pageOrientationEnumEEnum, pageOrientationEnum.LANDSCAPE_LITERAL);
		addEEnumLiteral(pageOrientationEnumEEnum, pageOrientationEnum.PORTRAIT_LITERAL);
		// Places the package in a resource whose URI is the namespace URI, so references to these
		// classifiers can be resolved through that URI.
		createResource("http://www.obbenor.com/bi/reportdef");
		// Runs last, after every classifier exists, because the annotation is attached to the
		// finished package.
		createExtendedMetaDataAnnotations();
	}

	/**
	 * Attaches Ecore extended-metadata annotations that control how instances map to XML.
	 */
	protected void createExtendedMetaDataAnnotations() {
		// This source string is the key that EMF's ExtendedMetaData support looks for when reading
		// annotations.
		String source = "http:///org/eclipse/emf/ecore/util/ExtendedMetaData";
		// With qualified set to false on the package, EMF's extended metadata treats its elements
		// and attributes as unqualified in XML, so serialized reports do not put them in the
		// reportdef namespace.
		addAnnotation(this, source, new String[] {
			"qualified", "false"
		});
	}
}
