/*
 * Declares the EMF factory for the report-definition model, with one creation method per model
 * class and a way back to the package that describes those classes. Callers use the shared
 * eINSTANCE rather than constructing model objects themselves.
 */
package com.obbenor.woodstock.bi.plugin.def;

import com.obbenor.woodstock.bi.plugin.def.impl.DefFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

public interface DefFactory extends EFactory
{
  /**
   * The shared factory, built from DefFactoryImpl when this interface's static fields are first
   * initialized.
   */
  DefFactory eINSTANCE = new DefFactoryImpl();

  report createreport();

  template createtemplate();

  content createcontent();

  config createconfig();

  summary createsummary();

  filtering createfiltering();

  pageFooter createpageFooter();

  detail createdetail();

  query createquery();

  primaryKey createprimaryKey();

  title createtitle();

  fields createfields();

  variables createvariables();

  group creategroup();

  groupId creategroupId();

  field createfield();

  groupBy creategroupBy();

  variable createvariable();

  groupFooter creategroupFooter();

  textField createtextField();

  line createline();

  detailItem createdetailItem();

  filter createfilter();

  label createlabel();

  value createvalue();

  detailValue createdetailValue();

  rectangle createrectangle();

  chartField createchartField();

  chart createchart();

  pieChart createpieChart();

  axisLabels createaxisLabels();

  stackedBar createstackedBar();

  stackedBar3D createstackedBar3D();

  image createimage();

  DefPackage getDefPackage();
}
