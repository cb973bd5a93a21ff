/*
 * Creates model objects and enum values for the def package, keyed by the numeric classifier ID
 * that EMF assigns. create switches on an EClass's ID and hands off to a per-type method that
 * constructs the matching Impl class. createFromString and convertToString move enum data types
 * between stored literal text and enumerator constants, through each enumerator's static
 * get(String) and its toString. The class declares no fields, so calls share no state.
 * getDefPackage reads the package attached to this factory through the base class, while
 * getPackage always reads the static singleton.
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

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

/**
 * Builds model objects and enum values by classifier ID. IDs 0–34 are classes and 35–40 are enum
 * data types. Each ID must match the one the package assigns, or create returns the wrong type.
 */
public class DefFactoryImpl extends EFactoryImpl implements DefFactory
{
	/**
	 * The order of the cases does not matter; only the mapping from ID to creator does. A class
	 * outside 0–34 throws IllegalArgumentException instead of returning null.
	 */
	@Override
    public EObject create(EClass eClass)
    {
        // Case labels must be compile-time constants, so two IDs with the same value would fail to
        // compile. A constant that points at the wrong class compiles and then silently builds the
        // wrong type.
        switch (eClass.getClassifierID())
        {
            // Example: an EClass whose ID equals DefPackage.REPORT comes back as a reportImpl
            // typed only as EObject, so callers cast it to report.
            case DefPackage.REPORT: return createreport();
            case DefPackage.TEMPLATE: return createtemplate();
            case DefPackage.CONTENT: return createcontent();
            case DefPackage.CONFIG: return createconfig();
            case DefPackage.SUMMARY: return createsummary();
            case DefPackage.FILTERING: return createfiltering();
            case DefPackage.PAGE_FOOTER: return createpageFooter();
            case DefPackage.DETAIL: return createdetail();
            case DefPackage.QUERY: return createquery();
            case DefPackage.PRIMARY_KEY: return createprimaryKey();
            case DefPackage.TITLE: return createtitle();
            case DefPackage.FIELDS: return createfields();
            case DefPackage.VARIABLES: return createvariables();
            case DefPackage.GROUP: return creategroup();
            case DefPackage.GROUP_ID: return creategroupId();
            case DefPackage.FIELD: return createfield();
            case DefPackage.GROUP_BY: return creategroupBy();
            case DefPackage.VARIABLE: return createvariable();
            case DefPackage.GROUP_FOOTER: return creategroupFooter();
            case DefPackage.TEXT_FIELD: return createtextField();
            case DefPackage.LINE: return createline();
            case DefPackage.DETAIL_ITEM: return createdetailItem();
            case DefPackage.FILTER: return createfilter();
            case DefPackage.LABEL: return createlabel();
            case DefPackage.VALUE: return createvalue();
            case DefPackage.DETAIL_VALUE: return createdetailValue();
            case DefPackage.RECTANGLE: return createrectangle();
            case DefPackage.CHART_FIELD: return createchartField();
            case DefPackage.CHART: return createchart();
            case DefPackage.PIE_CHART: return createpieChart();
            case DefPackage.AXIS_LABELS: return createaxisLabels();
            case DefPackage.STACKED_BAR: return createstackedBar();
            // The constant name splits 3D as 3_D, but it still maps to the stackedBar3D creator
            // below.
            case DefPackage.STACKED_BAR3_D: return createstackedBar3D();
            case DefPackage.IMAGE: return createimage();
            // Only the number is checked. An EClass from another package whose ID happens to equal
            // one of these cases gets an instance of this package's type.
            default:
                throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
        }
    }

    /**
     * Turns a stored literal into its enum. Matching is by exact name, so a misspelt or wrongly
     * cased value throws instead of loading as null. Only IDs 35–40 are accepted here.
     */
    public Object createFromString(EDataType eDataType, String initialValue)
    {
        // As in create, only the ID is compared, not the package that owns the data type.
        switch (eDataType.getClassifierID())
        {
            case DefPackage.ALIGNMENT_ENUM:
            {
                // get is the enumerator class's static lookup by literal name. The typed result
                // leaves this method as a plain Object.
                alignmentEnum result = alignmentEnum.get(initialValue);
                // get returns null when nothing matches, including for a null initialValue.
                // Turning that into an exception keeps an absent enum from being stored silently.
                if (result == null) throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
                return result;
            }
            case DefPackage.DATA_TYPE_ENUM:
            {
                // Same lookup-then-reject pattern as the alignment case. Only the enumerator class
                // that get is called on changes.
                dataTypeEnum result = dataTypeEnum.get(initialValue);
                if (result == null) throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
                return result;
            }
            case DefPackage.RESET_TYPE_ENUM:
            {
                resetTypeEnum result = resetTypeEnum.get(initialValue);
                if (result == null) throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
                return result;
            }
            case DefPackage.FILTER_CONTROL_ENUM:
            {
                filterControlEnum result = filterControlEnum.get(initialValue);
                if (result == null) throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
                return result;
            }
            case DefPackage.CALCULATION_ENUM:
            {
                calculationEnum result = calculationEnum.get(initialValue);
                if (result == null) throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
                return result;
            }
            case DefPackage.PAGE_ORIENTATION_ENUM:
            {
                // Accepts exactly "Landscape" or "Portrait".
                pageOrientationEnum result = pageOrientationEnum.get(initialValue);
                // Example: "Portrait" resolves to PORTRAIT_LITERAL, whose value is 1. " Portrait"
                // with a leading space fails the equals test in get and throws here.
                if (result == null) throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
                return result;
            }
            default:
                // Any data type outside the six enum cases ends here, including a plain non-enum
                // type. The raw string is never passed through.
                throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier");
        }
    }

    /**
     * Inverse of createFromString. toString on these enumerators gives back the literal name, so a
     * value written here reads back through get.
     */
    public String convertToString(EDataType eDataType, Object instanceValue)
    {
        // The value's runtime type is not compared with the data type. Whatever toString returns
        // becomes the stored text.
        switch (eDataType.getClassifierID())
        {
            case DefPackage.ALIGNMENT_ENUM:
                // The same rule applies to all six types: a null value stays null instead of
                // throwing. The switch only rejects IDs that are not enum data types.
                return instanceValue == null ? null : instanceValue.toString();
            case DefPackage.DATA_TYPE_ENUM:
                return instanceValue == null ? null : instanceValue.toString();
            case DefPackage.RESET_TYPE_ENUM:
                return instanceValue == null ? null : instanceValue.toString();
            case DefPackage.FILTER_CONTROL_ENUM:
                return instanceValue == null ? null : instanceValue.toString();
            case DefPackage.CALCULATION_ENUM:
                return instanceValue == null ? null : instanceValue.toString();
            case DefPackage.PAGE_ORIENTATION_ENUM:
                // Example: PORTRAIT_LITERAL prints as "Portrait", and createFromString maps that
                // back to the same constant. A round trip keeps identity, so == comparisons still
                // hold after reloading.
                return instanceValue == null ? null : instanceValue.toString();
            default:
                // Null is not special-cased here. An unknown data type throws even when
                // instanceValue is null.
                throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier");
        }
    }

    /**
     * Each create method returns a new, empty instance; nothing is cached or shared between calls.
     */
    public report createreport()
    {
        // The local has the Impl type, but the method returns the interface, so callers never
        // depend on the Impl classes. This factory shares their package, which lets it reach
        // constructors that are not public.
        reportImpl report = new reportImpl();
        return report;
    }

    public template createtemplate()
    {
        templateImpl template = new templateImpl();
        return template;
    }

    public content createcontent()
    {
        contentImpl content = new contentImpl();
        return content;
    }

    public config createconfig()
    {
        configImpl config = new configImpl();
        return config;
    }

    public summary createsummary()
    {
        summaryImpl summary = new summaryImpl();
        return summary;
    }

    public filtering createfiltering()
    {
        filteringImpl filtering = new filteringImpl();
        return filtering;
    }

    public pageFooter createpageFooter()
    {
        pageFooterImpl pageFooter = new pageFooterImpl();
        return pageFooter;
    }
    
    public detail createdetail()
    {
        // No fields are set here. Any defaults come from the Impl's own field initialisers, as
        // with axisLabelsImpl's null x and y.
        detailImpl detail = new detailImpl();
        return detail;
    }

    public query createquery()
    {
        queryImpl query = new queryImpl();
        return query;
    }

    public primaryKey createprimaryKey()
    {
        primaryKeyImpl primaryKey = new primaryKeyImpl();
        return primaryKey;
    }

    public title createtitle()
    {
        titleImpl title = new titleImpl();
        return title;
    }

    public fields createfields()
    {
        fieldsImpl fields = new fieldsImpl();
        return fields;
    }

    public variables createvariables()
    {
        variablesImpl variables = new variablesImpl();
        return variables;
    }

    public group creategroup()
    {
        groupImpl group = new groupImpl();
        return group;
    }

    public groupId creategroupId()
    {
        groupIdImpl groupId = new groupIdImpl();
        return groupId;
    }

    public field createfield()
    {
        fieldImpl field = new fieldImpl();
        return field;
    }

    public groupBy creategroupBy()
    {
        groupByImpl groupBy = new groupByImpl();
        return groupBy;
    }

    public variable createvariable()
    {
        variableImpl variable = new variableImpl();
        return variable;
    }

    public groupFooter creategroupFooter()
    {
        groupFooterImpl groupFooter = new groupFooterImpl();
        return groupFooter;
    }

    public textField createtextField()
    {
        textFieldImpl textField = new textFieldImpl();
        return textField;
    }

    public line createline()
    {
        lineImpl line = new lineImpl();
        return line;
    }

    public detailItem createdetailItem()
    {
        detailItemImpl detailItem = new detailItemImpl();
        return detailItem;
    }

    public filter createfilter()
    {
        filterImpl filter = new filterImpl();
        return filter;
    }

    public label createlabel()
    {
        labelImpl label = new labelImpl();
        return label;
    }

    public value createvalue()
    {
        valueImpl value = new valueImpl();
        return value;
    }

    public detailValue createdetailValue()
    {
        detailValueImpl detailValue = new detailValueImpl();
        return detailValue;
    }

    public rectangle createrectangle()
    {
        rectangleImpl rectangle = new rectangleImpl();
        return rectangle;
    }

    public chartField createchartField()
    {
        chartFieldImpl chartField = new chartFieldImpl();
        return chartField;
    }
    
    public chart createchart()
    {
        chartImpl chart = new chartImpl();
        return chart;
    }

    public pieChart createpieChart()
    {
        pieChartImpl pieChart = new pieChartImpl();
        return pieChart;
    }
    /**
     * axisLabelsImpl's constructor is protected, so code outside its package gets instances
     * through this method.
     */
    public axisLabels createaxisLabels()
    {
        // Both labels start as null, so eIsSet reports them unset until a setter stores a non-null
        // string.
        axisLabelsImpl axisLabels = new axisLabelsImpl();
        return axisLabels;
    }
    
    public stackedBar createstackedBar()
    {
        stackedBarImpl stackedBar = new stackedBarImpl();
        return stackedBar;
    }
    public stackedBar3D createstackedBar3D()
    {
        stackedBar3DImpl stackedBar3D = new stackedBar3DImpl();
        return stackedBar3D;
    }
    
    public image createimage()
    {
        imageImpl image = new imageImpl();
        // Last of the creators. A new type needs a creator like this and a matching case in
        // create, or create throws for it.
        return image;
    }

	/**
	 * The package this factory is attached to. The cast assumes it was registered under
	 * DefPackage.
	 */
	public DefPackage getDefPackage()
    {
        // getEPackage comes from EFactoryImpl. A null result passes the cast unchanged, while a
        // package of any other type fails with ClassCastException.
        return (DefPackage)getEPackage();
    }

    /**
     * Static access to the singleton package, usable without a factory instance.
     */
    public static DefPackage getPackage() {
    	// Unlike getDefPackage, this does not depend on which package this factory is attached to.
    	// The two agree only when this factory belongs to the singleton.
    	return DefPackage.eINSTANCE; 
    }
} //DefFactoryImpl
