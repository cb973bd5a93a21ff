/*
 * Dispatches a model object to a type-specific method chosen by its EClass and returns whatever
 * that method yields. doSwitch resolves the class first. A class declared in the Def package is
 * routed by classifier ID to its case method. A class from elsewhere is retried through its first
 * supertype until a Def class, or a class with no supertypes, is reached. Every case method and
 * defaultCase return null here; a subclass overrides the ones it needs, and any null case result
 * is replaced by defaultCase.
 */
package com.obbenor.woodstock.bi.plugin.def.util;

import com.obbenor.woodstock.bi.plugin.def.DefPackage;
import com.obbenor.woodstock.bi.plugin.def.axisLabels;
import com.obbenor.woodstock.bi.plugin.def.chart;
import com.obbenor.woodstock.bi.plugin.def.chartField;
import com.obbenor.woodstock.bi.plugin.def.config;
import com.obbenor.woodstock.bi.plugin.def.content;
import com.obbenor.woodstock.bi.plugin.def.detail;
import com.obbenor.woodstock.bi.plugin.def.detailItem;
import com.obbenor.woodstock.bi.plugin.def.detailValue;
import com.obbenor.woodstock.bi.plugin.def.field;
import com.obbenor.woodstock.bi.plugin.def.fields;
import com.obbenor.woodstock.bi.plugin.def.filter;
import com.obbenor.woodstock.bi.plugin.def.filtering;
import com.obbenor.woodstock.bi.plugin.def.group;
import com.obbenor.woodstock.bi.plugin.def.groupBy;
import com.obbenor.woodstock.bi.plugin.def.groupFooter;
import com.obbenor.woodstock.bi.plugin.def.groupId;
import com.obbenor.woodstock.bi.plugin.def.image;
import com.obbenor.woodstock.bi.plugin.def.label;
import com.obbenor.woodstock.bi.plugin.def.line;
import com.obbenor.woodstock.bi.plugin.def.pageFooter;
import com.obbenor.woodstock.bi.plugin.def.pieChart;
import com.obbenor.woodstock.bi.plugin.def.primaryKey;
import com.obbenor.woodstock.bi.plugin.def.query;
import com.obbenor.woodstock.bi.plugin.def.rectangle;
import com.obbenor.woodstock.bi.plugin.def.report;
import com.obbenor.woodstock.bi.plugin.def.stackedBar;
import com.obbenor.woodstock.bi.plugin.def.stackedBar3D;
import com.obbenor.woodstock.bi.plugin.def.summary;
import com.obbenor.woodstock.bi.plugin.def.template;
import com.obbenor.woodstock.bi.plugin.def.textField;
import com.obbenor.woodstock.bi.plugin.def.title;
import com.obbenor.woodstock.bi.plugin.def.value;
import com.obbenor.woodstock.bi.plugin.def.variable;
import com.obbenor.woodstock.bi.plugin.def.variables;

import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

/**
 * Base for type-driven dispatch over Def objects; DefAdapterFactory extends it anonymously so that
 * each case becomes a call to an adapter factory method.
 */
public class DefSwitch
{
  /**
   * Separate from DefAdapterFactory's field of the same name; compared by identity with each
   * EClass's container to decide whether classifier IDs apply.
   */
  protected static DefPackage modelPackage;

  public DefSwitch()
  {
    // Set once by the first instance; instances created later reuse the same reference.
    if (modelPackage == null)
    {
      modelPackage = DefPackage.eINSTANCE;
    }
  }

  /**
   * theEObject must not be null, since its eClass is read at once; the class lookup starts at the
   * object's own EClass.
   */
  public Object doSwitch(EObject theEObject)
  {
    return doSwitch(theEObject.eClass(), theEObject);
  }

  /**
   * Climbs the hierarchy until it finds a class contained in the Def package, then switches on
   * that class's classifier ID.
   */
  protected Object doSwitch(EClass theEClass, EObject theEObject)
  {
    // Classifier IDs only identify classes within the package that defines them, so the identity
    // test keeps an ID from a foreign class out of the switch.
    if (theEClass.eContainer() == modelPackage)
    {
      return doSwitch(theEClass.getClassifierID(), theEObject);
    }

    List eSuperTypes = theEClass.getESuperTypes();

    // Only the first supertype is followed. Example: a foreign class X with supertypes [chart, Y]
    // resolves to chart and reaches casechart with the X object. If X's first supertype were Y
    // from another package, the walk would go on through Y instead. A class with no supertypes
    // goes straight to defaultCase.
    return eSuperTypes.isEmpty() ? defaultCase(theEObject) : doSwitch((EClass)eSuperTypes.get(0), theEObject);
  }

  /**
   * Each label casts the object to the interface matching its ID and calls that case method. A
   * null result drops to defaultCase for the same object, with no attempt at the supertypes'
   * cases. The cast holds because the ID came from the object's own class or one of its
   * supertypes.
   */
  protected Object doSwitch(int classifierID, EObject theEObject)
  {
    switch (classifierID)
    {
    // The result variable declared under this first label stays in scope for the whole switch
    // block, and later labels reuse it; moving this label below others would require moving the
    // declaration too.
    case DefPackage.REPORT:
      Object result = casereport((report)theEObject);
      if (result == null) {
        result = defaultCase(theEObject);
      }
      return result;
    case DefPackage.TEMPLATE:
      result = casetemplate((template)theEObject);
      if (result == null) {
        result = defaultCase(theEObject);
      }
      return result;
    case DefPackage.CONTENT:
      result = casecontent((content)theEObject);
      if (result == null) {
        result = defaultCase(theEObject);
      }
      return result;
    case DefPackage.QUERY:
      result = casequery((query)theEObject);
      if (result == null) {
        result = defaultCase(theEObject);
      }
      return result;
    case DefPackage.PRIMARY_KEY:
      result = caseprimaryKey((primaryKey)theEObject);
      if (result == null) {
        result = defaultCase(theEObject);
      }
      return result;
    case DefPackage.GROUP_BY:
      result = casegroupBy((groupBy)theEObject);
      if (result == null) {
        result = defaultCase(theEObject);
      }
      return result;
    case DefPackage.FIELDS:
      result = casefields((fields)theEObject);
      if (result == null) {
        result = defaultCase(theEObject);
      }
      return result;
    case DefPackage.FIELD:
      result = casefield((field)theEObject);
      if (result == null) {
        result = defaultCase(theEObject);
      }
      return result;
    case DefPackage.VARIABLES:
      result = casevariables((variables)theEObject);
      if (result == null) {
        result = defaultCase(theEObject);
      }
      return result;
    case DefPackage.VARIABLE:
      result = casevariable((variable)theEObject);
      if (result == null) {
        result = defaultCase(theEObject);
      }
      return result;
    case DefPackage.GROUP:
      result = casegroup((group)theEObject);
      if (result == null) {
        result = defaultCase(theEObject);
      }
      return result;
    case DefPackage.GROUP_ID:
      result = casegroupId((groupId)theEObject);
      if (result == null) {
        result = defaultCase(theEObject);
      }
      return result;
    case DefPackage.GROUP_FOOTER:
      result = casegroupFooter((groupFooter)theEObject);
      if (result == null) {
        result = defaultCase(theEObject);
      }
      return result;
    case DefPackage.TITLE:
      result = casetitle((title)theEObject);
      if (result == null) {
        result = defaultCase(theEObject);
      }
      return result;
    case DefPackage.DETAIL:
      result = casedetail((detail)theEObject);
      if (result == null) {
        result = defaultCase(theEObject);
      }
      return result;
    case DefPackage.DETAIL_ITEM:
      result = casedetailItem((detailItem)theEObject);
      if (result == null) {
        result = defaultCase(theEObject);
      }
      return result;
    case DefPackage.DETAIL_VALUE:
      result = casedetailValue((detailValue)theEObject);
      if (result == null) {
        result = defaultCase(theEObject);
      }
      return result;
    case DefPackage.PAGE_FOOTER:
      result = casepageFooter((pageFooter)theEObject);
      if (result == null) {
        result = defaultCase(theEObject);
      }
      return result;
    case DefPackage.SUMMARY:
      result = casesummary((summary)theEObject);
      if (result == null) {
        result = defaultCase(theEObject);
      }
      return result;
    case DefPackage.FILTERING:
      result = casefiltering((filtering)theEObject);
      if (result == null) {
        result = defaultCase(theEObject);
      }
      return result;
    case DefPackage.CONFIG:
      result = caseconfig((config)theEObject);
      if (result == null) {
        result = defaultCase(theEObject);
      }
      return result;
    case DefPackage.FILTER:
      result = casefilter((filter)theEObject);
      if (result == null) {
        result = defaultCase(theEObject);
      }
      return result;
    case DefPackage.TEXT_FIELD:
      result = casetextField((textField)theEObject);
      if (result == null) {
        result = defaultCase(theEObject);
      }
      return result;
    case DefPackage.LINE:
      result = caseline((line)theEObject);
      if (result == null) {
        result = defaultCase(theEObject);
      }
      return result;
    case DefPackage.LABEL:
      result = caselabel((label)theEObject);
      if (result == null) {
        result = defaultCase(theEObject);
      }
      return result;
    case DefPackage.VALUE:
      result = casevalue((value)theEObject);
      if (result == null) {
        result = defaultCase(theEObject);
      }
      return result;
    case DefPackage.RECTANGLE:
      result = caserectangle((rectangle)theEObject);
      if (result == null) {
        result = defaultCase(theEObject);
      }
      return result;
    case DefPackage.CHART_FIELD:
      result = casechartField((chartField)theEObject);
      if (result == null) {
        result = defaultCase(theEObject);
      }
      return result;
    case DefPackage.CHART:
      result = casechart((chart)theEObject);
      if (result == null) {
        result = defaultCase(theEObject);
      }
      return result;
    case DefPackage.PIE_CHART:
      result = casepieChart((pieChart)theEObject);
      if (result == null) {
        result = defaultCase(theEObject);
      }
      return result;
    case DefPackage.AXIS_LABELS:
      result = caseaxisLabels((axisLabels)theEObject);
      if (result == null) {
        result = defaultCase(theEObject);
      }
      return result;
    case DefPackage.STACKED_BAR:
      result = casestackedBar((stackedBar)theEObject);
      if (result == null) {
        result = defaultCase(theEObject);
      }
      return result;
    // STACKED_BAR3_D is the DefPackage constant for stackedBar3D; this label follows the same
    // cast, call and fallback pattern as the rest.
    case DefPackage.STACKED_BAR3_D:
      result = casestackedBar3D((stackedBar3D)theEObject);
      if (result == null) {
        result = defaultCase(theEObject);
      }
      return result;
    case DefPackage.IMAGE:
      result = caseimage((image)theEObject);
      if (result == null) {
        result = defaultCase(theEObject);
      }
      return result;
    }
    // Reached when the classifier ID matches none of the labels above, so the object still gets
    // the default handling.
    return defaultCase(theEObject);
  }

  /**
   * Returns null, so a report object goes on to defaultCase unless a subclass overrides this with
   * a non-null result.
   */
  public Object casereport(report object)
  {
    return null;
  }

  public Object casetemplate(template object)
  {
    return null;
  }

  public Object casecontent(content object)
  {
    return null;
  }

  public Object caseconfig(config object)
  {
    return null;
  }

  public Object casesummary(summary object)
  {
    return null;
  }

  public Object casefiltering(filtering object)
  {
    return null;
  }

  public Object casepageFooter(pageFooter object)
  {
    return null;
  }

  public Object casedetail(detail object)
  {
    return null;
  }

  public Object casequery(query object)
  {
    return null;
  }

  public Object caseprimaryKey(primaryKey object)
  {
    return null;
  }

  public Object casetitle(title object)
  {
    return null;
  }

  public Object casefields(fields object)
  {
    return null;
  }

  public Object casevariables(variables object)
  {
    return null;
  }

  public Object casegroup(group object)
  {
    return null;
  }

  public Object casegroupId(groupId object)
  {
    return null;
  }

  public Object casefield(field object)
  {
    return null;
  }

  public Object casegroupBy(groupBy object)
  {
    return null;
  }

  public Object casevariable(variable object)
  {
    return null;
  }

  public Object casegroupFooter(groupFooter object)
  {
    return null;
  }

  public Object casetextField(textField object)
  {
    return null;
  }

  public Object caseline(line object)
  {
    return null;
  }

  public Object casedetailItem(detailItem object)
  {
    return null;
  }

  public Object casefilter(filter object)
  {
    return null;
  }

  public Object caselabel(label object)
  {
    return null;
  }

  public Object casevalue(value object)
  {
    return null;
  }

  public Object casedetailValue(detailValue object)
  {
    return null;
  }

  public Object caserectangle(rectangle object)
  {
    return null;
  }

  public Object casechartField(chartField object)
  {
    return null;
  }

  /**
   * Called for objects whose resolved Def class is chart, including foreign classes whose
   * first-supertype chain reaches chart; a Def class with its own ID gets that ID's case instead.
   */
  public Object casechart(chart object)
  {
    return null;
  }

  public Object casepieChart(pieChart object)
  {
    return null;
  }

  public Object caseaxisLabels(axisLabels object)
  {
    return null;
  }

  public Object casestackedBar(stackedBar object)
  {
    return null;
  }

  public Object casestackedBar3D(stackedBar3D object)
  {
    return null;
  }

  public Object caseimage(image object)
  {
    return null;
  }

  /**
   * Final fallback for every path above; returning null here makes doSwitch return null for any
   * object that no override handles.
   */
  public Object defaultCase(EObject object)
  {
    return null;
  }
}
