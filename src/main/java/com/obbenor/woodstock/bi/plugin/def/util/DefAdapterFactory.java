/*
 * Decides which model objects belong to the Def package and maps each of them to an EMF adapter
 * through a type switch. createAdapter hands the target to modelSwitch, and each case method there
 * forwards to the matching create...Adapter method. When that method yields null, the switch falls
 * back to defaultCase and so to createEObjectAdapter. As written every factory method returns
 * null, so no adapter is produced unless a subclass overrides them. The package reference sits in
 * a static field that the first constructor call fills and all instances share.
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

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EObject;

/**
 * Adapter factory for Def model objects; the adapt calls inherited from AdapterFactoryImpl reach
 * createAdapter below when a new adapter must be built.
 */
public class DefAdapterFactory extends AdapterFactoryImpl
{
  /**
   * Static, so one package reference is shared by every instance of this factory; isFactoryForType
   * compares against it by identity.
   */
  protected static DefPackage modelPackage;

  public DefAdapterFactory()
  {
    // Filled once on first construction; later constructors see a non-null value and leave it as
    // it is.
    if (modelPackage == null)
    {
      modelPackage = DefPackage.eINSTANCE;
    }
  }

  /**
   * Answers true for the package object itself and for any EObject whose class is declared
   * directly in that package; null and values that are not EObjects give false.
   */
  public boolean isFactoryForType(Object object)
  {
    if (object == modelPackage)
    {
      return true;
    }

    // Compares the EClass's own package by identity, so an object whose class is declared in
    // another package gives false even if that class extends a Def class.
    if ((object instanceof EObject))
    {
      return ((EObject)object).eClass().getEPackage() == modelPackage;
    }

    return false;
  }

  /**
   * Each case returns the result of the matching create method unchanged. DefSwitch replaces a
   * null case result with defaultCase, so a null from createreportAdapter, for example, leads on
   * to createEObjectAdapter.
   */
  protected DefSwitch modelSwitch = new DefSwitch()
  {
    // Example: for a report object the switch calls this and gets null from createreportAdapter.
    // It then calls defaultCase below, which also gets null, so createAdapter yields null.
    @Override
    public Object casereport(report object)
    {
      return DefAdapterFactory.this.createreportAdapter();
    }

    @Override
    public Object casetemplate(template object)
    {
      return DefAdapterFactory.this.createtemplateAdapter();
    }

    @Override
    public Object casecontent(content object)
    {
      return DefAdapterFactory.this.createcontentAdapter();
    }

    @Override
    public Object casequery(query object)
    {
      return DefAdapterFactory.this.createqueryAdapter();
    }

    @Override
    public Object caseprimaryKey(primaryKey object)
    {
      return DefAdapterFactory.this.createprimaryKeyAdapter();
    }

    @Override
    public Object casegroupBy(groupBy object)
    {
      return DefAdapterFactory.this.creategroupByAdapter();
    }

    @Override
    public Object casefields(fields object)
    {
      return DefAdapterFactory.this.createfieldsAdapter();
    }

    @Override
    public Object casefield(field object)
    {
      return DefAdapterFactory.this.createfieldAdapter();
    }

    @Override
    public Object casevariables(variables object)
    {
      return DefAdapterFactory.this.createvariablesAdapter();
    }

    @Override
    public Object casevariable(variable object)
    {
      return DefAdapterFactory.this.createvariableAdapter();
    }

    @Override
    public Object casegroup(group object)
    {
      return DefAdapterFactory.this.creategroupAdapter();
    }

    @Override
    public Object casegroupId(groupId object)
    {
      return DefAdapterFactory.this.creategroupIdAdapter();
    }

    @Override
    public Object casegroupFooter(groupFooter object)
    {
      return DefAdapterFactory.this.creategroupFooterAdapter();
    }

    @Override
    public Object casetitle(title object)
    {
      return DefAdapterFactory.this.createtitleAdapter();
    }

    @Override
    public Object casedetail(detail object)
    {
      return DefAdapterFactory.this.createdetailAdapter();
    }

    @Override
    public Object casedetailItem(detailItem object)
    {
      return DefAdapterFactory.this.createdetailItemAdapter();
    }

    @Override
    public Object casedetailValue(detailValue object)
    {
      return DefAdapterFactory.this.createdetailValueAdapter();
    }

    @Override
    public Object casepageFooter(pageFooter object)
    {
      return DefAdapterFactory.this.createpageFooterAdapter();
    }

    @Override
    public Object casesummary(summary object)
    {
      return DefAdapterFactory.this.createsummaryAdapter();
    }

    @Override
    public Object casefiltering(filtering object)
    {
      return DefAdapterFactory.this.createfilteringAdapter();
    }

    @Override
    public Object caseconfig(config object)
    {
      return DefAdapterFactory.this.createconfigAdapter();
    }

    @Override
    public Object casefilter(filter object)
    {
      return DefAdapterFactory.this.createfilterAdapter();
    }

    @Override
    public Object casetextField(textField object)
    {
      return DefAdapterFactory.this.createtextFieldAdapter();
    }

    @Override
    public Object caseline(line object)
    {
      return DefAdapterFactory.this.createlineAdapter();
    }

    @Override
    public Object caselabel(label object)
    {
      return DefAdapterFactory.this.createlabelAdapter();
    }

    @Override
    public Object casevalue(value object)
    {
      return DefAdapterFactory.this.createvalueAdapter();
    }

    @Override
    public Object caserectangle(rectangle object)
    {
      return DefAdapterFactory.this.createrectangleAdapter();
    }

    @Override
    public Object casechartField(chartField object)
    {
      return DefAdapterFactory.this.createchartFieldAdapter();
    }

    @Override
    public Object casechart(chart object)
    {
      return DefAdapterFactory.this.createchartAdapter();
    }

    @Override
    public Object casepieChart(pieChart object)
    {
      return DefAdapterFactory.this.createpieChartAdapter();
    }

    @Override
    public Object caseaxisLabels(axisLabels object)
    {
      return DefAdapterFactory.this.createaxisLabelsAdapter();
    }

    @Override
    public Object casestackedBar(stackedBar object)
    {
      return DefAdapterFactory.this.createstackedBarAdapter();
    }

    @Override
    public Object casestackedBar3D(stackedBar3D object)
    {
      return DefAdapterFactory.this.createstackedBar3DAdapter();
    }

    @Override
    public Object caseimage(image object)
    {
      return DefAdapterFactory.this.createimageAdapter();
    }

    // Reached when a case returns null, when the classifier ID matches no case, or when neither
    // the class nor any first supertype along its chain belongs to the package.
    @Override
    public Object defaultCase(EObject object)
    {
      return DefAdapterFactory.this.createEObjectAdapter();
    }
  };

  /**
   * The target must be an EObject, or the cast throws ClassCastException. The switch's Object
   * result is cast to Adapter, so an overriding create method must return an Adapter or null.
   */
  public Adapter createAdapter(Notifier target)
  {
    return (Adapter)this.modelSwitch.doSwitch((EObject)target);
  }

  /**
   * Returns null; a subclass can override this to supply the adapter for report objects, which
   * modelSwitch reaches through casereport.
   */
  public Adapter createreportAdapter()
  {
    return null;
  }

  public Adapter createtemplateAdapter()
  {
    return null;
  }

  public Adapter createcontentAdapter()
  {
    return null;
  }

  public Adapter createconfigAdapter()
  {
    return null;
  }

  public Adapter createsummaryAdapter()
  {
    return null;
  }

  public Adapter createfilteringAdapter()
  {
    return null;
  }

  public Adapter createpageFooterAdapter()
  {
    return null;
  }

  public Adapter createdetailAdapter()
  {
    return null;
  }

  public Adapter createqueryAdapter()
  {
    return null;
  }

  public Adapter createprimaryKeyAdapter()
  {
    return null;
  }

  public Adapter createtitleAdapter()
  {
    return null;
  }

  /**
   * Like the other create methods here, returns null; a non-null override is used as it is, while
   * null sends the object on to createEObjectAdapter.
   */
  public Adapter createfieldsAdapter()
  {
    return null;
  }

  public Adapter createvariablesAdapter()
  {
    return null;
  }

  public Adapter creategroupAdapter()
  {
    return null;
  }

  public Adapter creategroupIdAdapter()
  {
    return null;
  }

  public Adapter createfieldAdapter()
  {
    return null;
  }

  public Adapter creategroupByAdapter()
  {
    return null;
  }

  public Adapter createvariableAdapter()
  {
    return null;
  }

  public Adapter creategroupFooterAdapter()
  {
    return null;
  }

  public Adapter createtextFieldAdapter()
  {
    return null;
  }

  public Adapter createlineAdapter()
  {
    return null;
  }

  public Adapter createdetailItemAdapter()
  {
    return null;
  }

  public Adapter createfilterAdapter()
  {
    return null;
  }

  public Adapter createlabelAdapter()
  {
    return null;
  }

  public Adapter createvalueAdapter()
  {
    return null;
  }

  public Adapter createdetailValueAdapter()
  {
    return null;
  }

  public Adapter createrectangleAdapter()
  {
    return null;
  }

  public Adapter createchartFieldAdapter()
  {
    return null;
  }

  public Adapter createchartAdapter()
  {
    return null;
  }

  public Adapter createpieChartAdapter()
  {
    return null;
  }

  public Adapter createaxisLabelsAdapter()
  {
    return null;
  }

  public Adapter createstackedBarAdapter()
  {
    return null;
  }

  public Adapter createstackedBar3DAdapter()
  {
    return null;
  }

  /**
   * Reached only for objects whose class resolves to image through the switch; null here passes
   * the object on to the fallback below.
   */
  public Adapter createimageAdapter()
  {
    return null;
  }

  /**
   * Fallback for every object whose specific method returned null or that has no specific case;
   * returning null here means no adapter is made for that object.
   */
  public Adapter createEObjectAdapter()
  {
    return null;
  }
}
