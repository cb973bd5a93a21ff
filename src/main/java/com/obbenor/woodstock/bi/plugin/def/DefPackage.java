/*
 * Declares the metadata for the EMF report-definition model. It gives the model's namespace, an
 * integer ID for each class and enum, and per-class IDs for each feature. Its accessors return the
 * EClass, EAttribute, EReference and EEnum objects that describe them. Classes and enums share one
 * numbering: classes sit below 35 and the six enums take 35 to 40. Feature IDs restart at 0 inside
 * each class and stop one below that class's FEATURE_COUNT. Code reaches the metadata through
 * eINSTANCE, and getDefFactory links it to the factory that builds instances.
 */
package com.obbenor.woodstock.bi.plugin.def;

import com.obbenor.woodstock.bi.plugin.def.impl.DefPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

public abstract interface DefPackage extends EPackage {

	/**
	 * With eNS_URI and eNS_PREFIX, this identifies the model to EMF. The URI is the key under
	 * which a package is found when serialized models are loaded, and the prefix is the XML
	 * namespace prefix written for it.
	 */
	public static final String eNAME = "def";

	public static final String eNS_URI = "http://www.obbenor.com/bi/reportdef";

	public static final String eNS_PREFIX = "reportdef";

	/**
	 * Set from DefPackageImpl.init() when the interface is initialized. Reading one of the int or
	 * String constants here does not trigger that, because they are compile-time constants inlined
	 * by the Java compiler.
	 */
	public static final DefPackage eINSTANCE = DefPackageImpl.init();

	/**
	 * Classifier ID of the report class. Classifier IDs are not declared in numeric order in this
	 * file (QUERY is 3 but appears after CONFIG, which is 21), so look a value up by name, not by
	 * its position here.
	 */
	public static final int REPORT = 0;

	/**
	 * Report features take IDs 0 to 5. The accessor return types below show that attributes (name,
	 * base type, base type label) and references (content, template, filtering) are interleaved.
	 * REPORT_FEATURE_COUNT is the last ID plus one, 5 + 1 = 6, and must change along with any
	 * added feature.
	 */
	public static final int REPORT__NAME = 0;

	public static final int REPORT__CONTENT = 1;

	public static final int REPORT__BASE_TYPE = 2;

	public static final int REPORT__BASE_TYPE_LABEL = 3;

	public static final int REPORT__TEMPLATE = 4;

	public static final int REPORT__FILTERING = 5;

	public static final int REPORT_FEATURE_COUNT = 6;

	public static final int TEMPLATE = 1;

	/**
	 * Template's page width and height, left and right margins and date pattern are attributes at
	 * IDs 0 to 4. The seven section references (title through summary) take 5 to 11.
	 */
	public static final int TEMPLATE__PAGE_WIDTH = 0;

	public static final int TEMPLATE__PAGE_HEIGHT = 1;

	public static final int TEMPLATE__LEFT_MARGIN = 2;

	public static final int TEMPLATE__RIGHT_MARGIN = 3;

	public static final int TEMPLATE__DATE_PATTERN = 4;

	public static final int TEMPLATE__TITLE = 5;

	public static final int TEMPLATE__FIELDS = 6;

	public static final int TEMPLATE__VARIABLES = 7;

	public static final int TEMPLATE__GROUP = 8;

	public static final int TEMPLATE__DETAIL = 9;

	public static final int TEMPLATE__PAGE_FOOTER = 10;

	public static final int TEMPLATE__SUMMARY = 11;

	/**
	 * Orientation and the top and bottom margins are attributes placed after the references, at 12
	 * to 14. As a result the four margins do not have consecutive IDs, and TEMPLATE_FEATURE_COUNT
	 * is 14 + 1 = 15.
	 */
	public static final int TEMPLATE__ORIENTATION = 12;

	public static final int TEMPLATE__TOP_MARGIN = 13;

	public static final int TEMPLATE__BOTTOM_MARGIN = 14;

	public static final int TEMPLATE_FEATURE_COUNT = 15;

	public static final int CONTENT = 2;

	/**
	 * All three content features are references: query at 0, primary key at 1 and group-by at 2.
	 */
	public static final int CONTENT__QUERY = 0;

	public static final int CONTENT__PRIMARY_KEY = 1;

	public static final int CONTENT__GROUP_BY = 2;

	public static final int CONTENT_FEATURE_COUNT = 3;

	/**
	 * These classifier IDs are declared ahead of their feature constants, which appear further
	 * down next to the matching class.
	 */
	public static final int CONFIG = 21;

	public static final int SUMMARY = 19;

	public static final int PAGE_FOOTER = 18;

	public static final int DETAIL = 15;

	public static final int QUERY = 3;

	public static final int PRIMARY_KEY = 4;

	/**
	 * Query and primary key each have a single attribute at ID 0, so each feature count is 1.
	 */
	public static final int QUERY__QUERY_STRING = 0;

	public static final int QUERY_FEATURE_COUNT = 1;

	public static final int PRIMARY_KEY__VALUE = 0;

	public static final int PRIMARY_KEY_FEATURE_COUNT = 1;

	public static final int TITLE = 14;

	public static final int FIELDS = 6;

	public static final int VARIABLES = 8;

	public static final int GROUP = 11;

	public static final int GROUP_ID = 12;

	public static final int FIELD = 7;

	public static final int GROUP_BY = 5;

	/**
	 * Group-by has one attribute, its value, at ID 0.
	 */
	public static final int GROUP_BY__VALUE = 0;

	public static final int GROUP_BY_FEATURE_COUNT = 1;

	/**
	 * A fields object reaches its field entries through one reference at ID 0. Variables below has
	 * the same shape.
	 */
	public static final int FIELDS__FIELD = 0;

	public static final int FIELDS_FEATURE_COUNT = 1;

	/**
	 * Field has two attributes, name and data type, so FIELD_FEATURE_COUNT is 2.
	 */
	public static final int FIELD__NAME = 0;

	public static final int FIELD__DATA_TYPE = 1;

	public static final int FIELD_FEATURE_COUNT = 2;

	public static final int VARIABLES__VARIABLE = 0;

	public static final int VARIABLES_FEATURE_COUNT = 1;

	public static final int VARIABLE = 9;

	/**
	 * Variable IDs run name, reset type, calculation, expression, data type. The accessors below
	 * are declared name, data type, expression, reset type, calculation, so an accessor's position
	 * gives no hint of its feature ID.
	 */
	public static final int VARIABLE__NAME = 0;

	public static final int VARIABLE__RESET_TYPE = 1;

	public static final int VARIABLE__CALCULATION = 2;

	public static final int VARIABLE__VARIABLE_EXPRESSION = 3;

	public static final int VARIABLE__DATA_TYPE = 4;

	public static final int VARIABLE_FEATURE_COUNT = 5;

	/**
	 * Group has its name attribute at 0, then references to its group ID at 1 and its footer at 2.
	 */
	public static final int GROUP__NAME = 0;

	public static final int GROUP__GROUP_ID = 1;

	public static final int GROUP__GROUP_FOOTER = 2;

	public static final int GROUP_FEATURE_COUNT = 3;

	/**
	 * Group ID has the display attribute at 0 and a reference to a text field at 1.
	 */
	public static final int GROUP_ID__DISPLAY = 0;

	public static final int GROUP_ID__TEXT_FIELD = 1;

	public static final int GROUP_ID_FEATURE_COUNT = 2;

	/**
	 * Classifier IDs for the footer and layout element classes; their feature constants follow.
	 */
	public static final int GROUP_FOOTER = 13;

	public static final int TEXT_FIELD = 23;

	public static final int LINE = 24;

	public static final int DETAIL_ITEM = 16;

	public static final int FILTER = 22;

	public static final int LABEL = 25;

	public static final int VALUE = 26;

	public static final int DETAIL_VALUE = 17;

	/**
	 * The group footer's five features are all references: text field, line, chart, rectangle and
	 * image.
	 */
	public static final int GROUP_FOOTER__TEXT_FIELD = 0;

	public static final int GROUP_FOOTER__LINE = 1;

	public static final int GROUP_FOOTER__CHART = 2;

	public static final int GROUP_FOOTER__RECTANGLE = 3;

	public static final int GROUP_FOOTER__IMAGE = 4;

	public static final int GROUP_FOOTER_FEATURE_COUNT = 5;

	/**
	 * Title has a single value attribute.
	 */
	public static final int TITLE__VALUE = 0;

	public static final int TITLE_FEATURE_COUNT = 1;

	/**
	 * Detail has one reference to its items at 0, followed by two height attributes at 1 and 2.
	 */
	public static final int DETAIL__DETAIL_ITEM = 0;

	public static final int DETAIL__DETAIL_ITEM_HEIGHT = 1;

	public static final int DETAIL__DETAIL_VALUE_HEIGHT = 2;

	public static final int DETAIL_FEATURE_COUNT = 3;

	/**
	 * A detail item has its detail-value reference at 0, then nine attributes for the label's
	 * text, alignment, width, colours, font and position, giving a count of 10.
	 */
	public static final int DETAIL_ITEM__DETAIL_VALUE = 0;

	public static final int DETAIL_ITEM__LABEL_TEXT = 1;

	public static final int DETAIL_ITEM__ALIGN = 2;

	public static final int DETAIL_ITEM__WIDTH = 3;

	public static final int DETAIL_ITEM__LABEL_BACK_COLOR = 4;

	public static final int DETAIL_ITEM__LABEL_FONT = 5;

	public static final int DETAIL_ITEM__LABEL_FONT_SIZE = 6;

	public static final int DETAIL_ITEM__LABEL_FONT_COLOR = 7;

	public static final int DETAIL_ITEM__X = 8;

	public static final int DETAIL_ITEM__Y = 9;

	public static final int DETAIL_ITEM_FEATURE_COUNT = 10;

	/**
	 * Detail value has seven appearance attributes. Unlike the value class it has no X or Y
	 * position features.
	 */
	public static final int DETAIL_VALUE__VALUE = 0;

	public static final int DETAIL_VALUE__WIDTH = 1;

	public static final int DETAIL_VALUE__ALIGN = 2;

	public static final int DETAIL_VALUE__BACK_COLOR = 3;

	public static final int DETAIL_VALUE__FONT = 4;

	public static final int DETAIL_VALUE__FONT_SIZE = 5;

	public static final int DETAIL_VALUE__FONT_COLOR = 6;

	public static final int DETAIL_VALUE_FEATURE_COUNT = 7;

	/**
	 * The page footer has a single attribute at ID 0.
	 */
	public static final int PAGE_FOOTER__DISPLAY_GROUP_ID = 0;

	public static final int PAGE_FOOTER_FEATURE_COUNT = 1;

	/**
	 * Summary holds three references (text field, line, rectangle). Unlike the group footer, it
	 * has no chart or image feature.
	 */
	public static final int SUMMARY__TEXT_FIELD = 0;

	public static final int SUMMARY__LINE = 1;

	public static final int SUMMARY__RECTANGLE = 2;

	public static final int SUMMARY_FEATURE_COUNT = 3;

	/**
	 * Filtering is classifier 20 and has one reference to its filters at ID 0.
	 */
	public static final int FILTERING = 20;

	public static final int FILTERING__FILTER = 0;

	public static final int FILTERING_FEATURE_COUNT = 1;

	/**
	 * Classifier IDs 27 to 34 for the remaining element classes, declared here in ascending order.
	 */
	public static final int RECTANGLE = 27;

	public static final int CHART_FIELD = 28;

	public static final int CHART = 29;

	public static final int PIE_CHART = 30;

	public static final int AXIS_LABELS = 31;

	public static final int STACKED_BAR = 32;

	public static final int STACKED_BAR3_D = 33;

	public static final int IMAGE = 34;

	/**
	 * Config also has a single reference at 0, the same shape as filtering.
	 */
	public static final int CONFIG__FILTER = 0;

	public static final int CONFIG_FEATURE_COUNT = 1;

	/**
	 * Filter has three attributes: field, label and control.
	 */
	public static final int FILTER__FIELD = 0;

	public static final int FILTER__LABEL = 1;

	public static final int FILTER__CONTROL = 2;

	public static final int FILTER_FEATURE_COUNT = 3;

	/**
	 * Text field has the label-value delimiter attribute at 0, then label and value references at
	 * 1 and 2.
	 */
	public static final int TEXT_FIELD__LABEL_VALUE_DELIM = 0;

	public static final int TEXT_FIELD__LABEL = 1;

	public static final int TEXT_FIELD__VALUE = 2;

	public static final int TEXT_FIELD_FEATURE_COUNT = 3;

	/**
	 * Line has six attributes, all plain values, covering size, alignment, colour and position.
	 */
	public static final int LINE__HEIGHT = 0;

	public static final int LINE__ALIGN = 1;

	public static final int LINE__BACK_COLOR = 2;

	public static final int LINE__WIDTH = 3;

	public static final int LINE__X = 4;

	public static final int LINE__Y = 5;

	public static final int LINE_FEATURE_COUNT = 6;

	/**
	 * Label has ten attributes, with its value last at ID 9.
	 */
	public static final int LABEL__HEIGHT = 0;

	public static final int LABEL__ALIGN = 1;

	public static final int LABEL__BACK_COLOR = 2;

	public static final int LABEL__FONT = 3;

	public static final int LABEL__FONT_SIZE = 4;

	public static final int LABEL__FONT_COLOR = 5;

	public static final int LABEL__WIDTH = 6;

	public static final int LABEL__X = 7;

	public static final int LABEL__Y = 8;

	public static final int LABEL__VALUE = 9;

	public static final int LABEL_FEATURE_COUNT = 10;

	/**
	 * Value has the same ten attribute names as label but in a different order, with value first.
	 * For example, height is 0 in label but 1 here, so an ID from one class must never be used for
	 * the other.
	 */
	public static final int VALUE__VALUE = 0;

	public static final int VALUE__HEIGHT = 1;

	public static final int VALUE__WIDTH = 2;

	public static final int VALUE__ALIGN = 3;

	public static final int VALUE__BACK_COLOR = 4;

	public static final int VALUE__FONT = 5;

	public static final int VALUE__FONT_SIZE = 6;

	public static final int VALUE__FONT_COLOR = 7;

	public static final int VALUE__X = 8;

	public static final int VALUE__Y = 9;

	public static final int VALUE_FEATURE_COUNT = 10;

	/**
	 * Rectangle has seven attributes: position, size, two colours and position type.
	 */
	public static final int RECTANGLE__X = 0;

	public static final int RECTANGLE__Y = 1;

	public static final int RECTANGLE__HEIGHT = 2;

	public static final int RECTANGLE__WIDTH = 3;

	public static final int RECTANGLE__FORECOLOR = 4;

	public static final int RECTANGLE__BACKCOLOR = 5;

	public static final int RECTANGLE__POSITION_TYPE = 6;

	public static final int RECTANGLE_FEATURE_COUNT = 7;

	/**
	 * Chart field has four attributes: title, value, colour and category.
	 */
	public static final int CHART_FIELD__TITLE = 0;

	public static final int CHART_FIELD__VALUE = 1;

	public static final int CHART_FIELD__COLOR = 2;

	public static final int CHART_FIELD__CATEGORY = 3;

	public static final int CHART_FIELD_FEATURE_COUNT = 4;

	/**
	 * Chart's attributes come first, position, size, font colour and fields location at 0 to 5.
	 * The seven references, chart fields through image, follow at 6 to 12, so CHART_FEATURE_COUNT
	 * is 12 + 1 = 13.
	 */
	public static final int CHART__X = 0;

	public static final int CHART__Y = 1;

	public static final int CHART__WIDTH = 2;

	public static final int CHART__HEIGHT = 3;

	public static final int CHART__FONT_COLOR = 4;

	public static final int CHART__FIELDS_LOCATION = 5;

	public static final int CHART__CHART_FIELD = 6;

	public static final int CHART__TEXT_FIELD = 7;

	public static final int CHART__PIE_CHART = 8;

	public static final int CHART__STACKED_BAR = 9;

	public static final int CHART__STACKED_BAR3_D = 10;

	public static final int CHART__RECTANGLE = 11;

	public static final int CHART__IMAGE = 12;

	public static final int CHART_FEATURE_COUNT = 13;

	/**
	 * Pie chart has one attribute, the start angle.
	 */
	public static final int PIE_CHART__PIE_START_ANGLE = 0;

	public static final int PIE_CHART_FEATURE_COUNT = 1;

	/**
	 * Axis labels has two attributes, X and Y.
	 */
	public static final int AXIS_LABELS__X = 0;

	public static final int AXIS_LABELS__Y = 1;

	public static final int AXIS_LABELS_FEATURE_COUNT = 2;

	/**
	 * Stacked bar and its 3D variant each hold one reference to axis labels. It uses ID 0 in both
	 * classes.
	 */
	public static final int STACKED_BAR__AXIS_LABELS = 0;

	public static final int STACKED_BAR_FEATURE_COUNT = 1;

	public static final int STACKED_BAR3_D__AXIS_LABELS = 0;

	public static final int STACKED_BAR3_D_FEATURE_COUNT = 1;

	/**
	 * Image has five attributes: URL, size and two colours.
	 */
	public static final int IMAGE__URL = 0;

	public static final int IMAGE__HEIGHT = 1;

	public static final int IMAGE__WIDTH = 2;

	public static final int IMAGE__FOREGROUND_COLOR = 3;

	public static final int IMAGE__BACKGROUND_COLOR = 4;

	public static final int IMAGE_FEATURE_COUNT = 5;

	/**
	 * Enum classifier IDs continue the class numbering after IMAGE (34), running from 35 to 40.
	 * Enums have no structural features, so no feature constants follow them.
	 */
	public static final int ALIGNMENT_ENUM = 35;

	public static final int DATA_TYPE_ENUM = 36;

	public static final int RESET_TYPE_ENUM = 37;

	public static final int FILTER_CONTROL_ENUM = 38;

	public static final int CALCULATION_ENUM = 39;

	public static final int PAGE_ORIENTATION_ENUM = 40;

	/**
	 * The accessors return runtime metadata objects. Each class has an EClass, each plain-valued
	 * feature an EAttribute, and each link to another model object an EReference. In this
	 * interface, the return type is what tells attributes and references apart.
	 */
	public abstract EClass getreport();

	public abstract EAttribute getreport_Name();

	public abstract EReference getreport_Content();

	public abstract EAttribute getreport_BaseType();

	public abstract EAttribute getreport_BaseTypeLabel();

	public abstract EReference getreport_Template();

	public abstract EReference getreport_Filtering();

	/**
	 * Template accessors are not declared in TEMPLATE__ ID order. For example, page height is
	 * declared after summary here but has ID 1.
	 */
	public abstract EClass gettemplate();

	public abstract EAttribute gettemplate_PageWidth();

	public abstract EAttribute gettemplate_LeftMargin();

	public abstract EAttribute gettemplate_RightMargin();

	public abstract EAttribute gettemplate_DatePattern();

	public abstract EReference gettemplate_Title();

	public abstract EReference gettemplate_Fields();

	public abstract EReference gettemplate_Variables();

	public abstract EReference gettemplate_Group();

	public abstract EReference gettemplate_Detail();

	public abstract EReference gettemplate_PageFooter();

	public abstract EReference gettemplate_Summary();

	public abstract EAttribute gettemplate_PageHeight();

	public abstract EAttribute gettemplate_Orientation();

	public abstract EAttribute gettemplate_TopMargin();

	public abstract EAttribute gettemplate_BottomMargin();

	public abstract EClass getcontent();

	public abstract EReference getcontent_Query();

	public abstract EReference getcontent_PrimaryKey();

	public abstract EReference getcontent_GroupBy();

	public abstract EClass getconfig();

	public abstract EReference getconfig_Filter();

	public abstract EClass getsummary();

	public abstract EReference getsummary_TextField();

	public abstract EReference getsummary_Line();

	public abstract EReference getsummary_Rectangle();

	public abstract EClass getfiltering();

	public abstract EReference getfiltering_Filter();

	public abstract EClass getpageFooter();

	public abstract EAttribute getpageFooter_DisplayGroupId();

	/**
	 * The detail-item accessor returns a reference, while the two heights are attributes, matching
	 * IDs 0, 1 and 2 above.
	 */
	public abstract EClass getdetail();

	public abstract EReference getdetail_DetailItem();

	public abstract EAttribute getdetail_DetailItemHeight();

	public abstract EAttribute getdetail_DetailValueHeight();

	public abstract EClass getquery();

	public abstract EAttribute getquery_QueryString();

	public abstract EClass getprimaryKey();

	public abstract EAttribute getprimaryKey_Value();

	public abstract EClass gettitle();

	public abstract EAttribute gettitle_Value();

	public abstract EClass getfields();

	public abstract EReference getfields_Field();

	public abstract EClass getvariables();

	public abstract EReference getvariables_Variable();

	public abstract EClass getgroup();

	public abstract EAttribute getgroup_Name();

	public abstract EReference getgroup_GroupId();

	public abstract EReference getgroup_GroupFooter();

	public abstract EClass getgroupId();

	public abstract EAttribute getgroupId_Display();

	public abstract EReference getgroupId_TextField();

	public abstract EClass getfield();

	public abstract EAttribute getfield_Name();

	public abstract EAttribute getfield_DataType();

	public abstract EClass getgroupBy();

	public abstract EAttribute getgroupBy_Value();

	public abstract EClass getvariable();

	public abstract EAttribute getvariable_Name();

	public abstract EAttribute getvariable_DataType();

	public abstract EAttribute getvariable_VariableExpression();

	public abstract EAttribute getvariable_ResetType();

	public abstract EAttribute getvariable_Calculation();

	public abstract EClass getgroupFooter();

	public abstract EReference getgroupFooter_TextField();

	public abstract EReference getgroupFooter_Line();

	public abstract EReference getgroupFooter_Chart();

	public abstract EReference getgroupFooter_Rectangle();

	public abstract EReference getgroupFooter_Image();

	public abstract EClass gettextField();

	public abstract EAttribute gettextField_LabelValueDelim();

	public abstract EReference gettextField_Label();

	public abstract EReference gettextField_Value();

	public abstract EClass getline();

	public abstract EAttribute getline_Height();

	public abstract EAttribute getline_Align();

	public abstract EAttribute getline_BackColor();

	public abstract EAttribute getline_Width();

	public abstract EAttribute getline_X();

	public abstract EAttribute getline_Y();

	/**
	 * Only the detail-value accessor of a detail item returns a reference; the other nine return
	 * attributes.
	 */
	public abstract EClass getdetailItem();

	public abstract EReference getdetailItem_DetailValue();

	public abstract EAttribute getdetailItem_LabelText();

	public abstract EAttribute getdetailItem_Align();

	public abstract EAttribute getdetailItem_Width();

	public abstract EAttribute getdetailItem_LabelBackColor();

	public abstract EAttribute getdetailItem_LabelFont();

	public abstract EAttribute getdetailItem_LabelFontSize();

	public abstract EAttribute getdetailItem_LabelFontColor();

	public abstract EAttribute getdetailItem_X();

	public abstract EAttribute getdetailItem_Y();

	public abstract EClass getfilter();

	public abstract EAttribute getfilter_Field();

	public abstract EAttribute getfilter_Label();

	public abstract EAttribute getfilter_Control();

	public abstract EClass getlabel();

	public abstract EAttribute getlabel_Height();

	public abstract EAttribute getlabel_Align();

	public abstract EAttribute getlabel_BackColor();

	public abstract EAttribute getlabel_Font();

	public abstract EAttribute getlabel_FontSize();

	public abstract EAttribute getlabel_FontColor();

	public abstract EAttribute getlabel_Width();

	public abstract EAttribute getlabel_X();

	public abstract EAttribute getlabel_Y();

	public abstract EAttribute getlabel_Value();

	/**
	 * Label and value expose the same attribute names through separate accessors, and each returns
	 * the feature of its own class.
	 */
	public abstract EClass getvalue();

	public abstract EAttribute getvalue_Value();

	public abstract EAttribute getvalue_Height();

	public abstract EAttribute getvalue_Width();

	public abstract EAttribute getvalue_Align();

	public abstract EAttribute getvalue_BackColor();

	public abstract EAttribute getvalue_Font();

	public abstract EAttribute getvalue_FontSize();

	public abstract EAttribute getvalue_FontColor();

	public abstract EAttribute getvalue_X();

	public abstract EAttribute getvalue_Y();

	public abstract EClass getdetailValue();

	public abstract EAttribute getdetailValue_Value();

	public abstract EAttribute getdetailValue_Width();

	public abstract EAttribute getdetailValue_Align();

	public abstract EAttribute getdetailValue_BackColor();

	public abstract EAttribute getdetailValue_Font();

	public abstract EAttribute getdetailValue_FontSize();

	public abstract EAttribute getdetailValue_FontColor();

	public abstract EClass getrectangle();

	public abstract EAttribute getrectangle_X();

	public abstract EAttribute getrectangle_Y();

	public abstract EAttribute getrectangle_Height();

	public abstract EAttribute getrectangle_Width();

	public abstract EAttribute getrectangle_Forecolor();

	public abstract EAttribute getrectangle_Backcolor();

	public abstract EAttribute getrectangle_PositionType();

	public abstract EClass getchartField();

	public abstract EAttribute getchartField_Title();

	public abstract EAttribute getchartField_Value();

	public abstract EAttribute getchartField_Color();

	public abstract EAttribute getchartField_Category();

	/**
	 * Chart accessors follow its ID layout: attributes first, then the seven references.
	 */
	public abstract EClass getchart();

	public abstract EAttribute getchart_X();

	public abstract EAttribute getchart_Y();

	public abstract EAttribute getchart_Width();

	public abstract EAttribute getchart_Height();

	public abstract EAttribute getchart_FontColor();

	public abstract EAttribute getchart_FieldsLocation();

	public abstract EReference getchart_ChartField();

	public abstract EReference getchart_TextField();

	public abstract EReference getchart_PieChart();

	public abstract EReference getchart_StackedBar();

	public abstract EReference getchart_StackedBar3D();

	public abstract EReference getchart_Rectangle();

	public abstract EReference getchart_Image();

	public abstract EClass getpieChart();

	public abstract EAttribute getpieChart_PieStartAngle();

	public abstract EClass getaxisLabels();

	public abstract EAttribute getaxisLabels_X();

	public abstract EAttribute getaxisLabels_Y();

	public abstract EClass getstackedBar();

	public abstract EReference getstackedBar_AxisLabels();

	public abstract EClass getstackedBar3D();

	public abstract EReference getstackedBar3D_AxisLabels();

	public abstract EClass getimage();

	public abstract EAttribute getimage_Url();

	public abstract EAttribute getimage_Height();

	public abstract EAttribute getimage_Width();

	public abstract EAttribute getimage_ForegroundColor();

	public abstract EAttribute getimage_BackgroundColor();

	/**
	 * These return the EEnum metadata for the enums numbered 35 to 40.
	 */
	public abstract EEnum getalignmentEnum();

	public abstract EEnum getdataTypeEnum();

	public abstract EEnum getresetTypeEnum();

	public abstract EEnum getfilterControlEnum();

	public abstract EEnum getcalculationEnum();

	public abstract EEnum getpageOrientationEnum();

	/**
	 * Returns the factory paired with this package, the counterpart of DefFactory.getDefPackage.
	 */
	public abstract DefFactory getDefFactory();
}
