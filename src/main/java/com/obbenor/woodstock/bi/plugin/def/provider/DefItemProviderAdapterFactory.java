/*
 * Supplies the EMF.Edit item providers for the report-definition model. Each create method lazily
 * builds one provider for a model type and then shares it. The two adapt methods pass requests to
 * the inherited factory logic and narrow the result to the requested interface. The factory can
 * sit inside a ComposedAdapterFactory: getRootAdapterFactory walks up to the outermost one, and
 * fireNotifyChanged tells local listeners first and then the parent. setParentAdapterFactory
 * should run before any provider builds its property descriptors, because the descriptors capture
 * the root factory when they are created.
 */
package com.obbenor.woodstock.bi.plugin.def.provider;

import com.obbenor.woodstock.bi.plugin.def.util.DefAdapterFactory;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.edit.provider.ChangeNotifier;
import org.eclipse.emf.edit.provider.ComposeableAdapterFactory;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;
import org.eclipse.emf.edit.provider.IChangeNotifier;
import org.eclipse.emf.edit.provider.IDisposable;
import org.eclipse.emf.edit.provider.IEditingDomainItemProvider;
import org.eclipse.emf.edit.provider.IItemLabelProvider;
import org.eclipse.emf.edit.provider.IItemPropertySource;
import org.eclipse.emf.edit.provider.INotifyChangedListener;
import org.eclipse.emf.edit.provider.IStructuredItemContentProvider;
import org.eclipse.emf.edit.provider.ITreeItemContentProvider;

public class DefItemProviderAdapterFactory extends DefAdapterFactory implements ComposeableAdapterFactory, IChangeNotifier, IDisposable {
 

 /**
  * Set by setParentAdapterFactory. While it is null, getRootAdapterFactory returns this factory
  * and fireNotifyChanged reaches only the local listeners.
  */
 protected ComposedAdapterFactory parentAdapterFactory;
 
 /**
  * Holds the listeners registered through addListener; every notification passed to
  * fireNotifyChanged reaches them before it is forwarded to the parent.
  */
 protected IChangeNotifier changeNotifier = new ChangeNotifier();

 
 /**
  * Interfaces this factory answers for in addition to those the inherited isFactoryForType
  * accepts; the constructor fills it once and it is only read afterwards.
  */
 protected Collection supportedTypes = new ArrayList();

 /**
  * Each provider field caches the one provider shared by all objects of its model type. It stays
  * null until the matching create method first runs, which is why dispose checks each field for
  * null.
  */
 protected reportItemProvider reportItemProvider;


 protected templateItemProvider templateItemProvider;


 protected contentItemProvider contentItemProvider;


 protected configItemProvider configItemProvider;


 protected summaryItemProvider summaryItemProvider;


 protected filteringItemProvider filteringItemProvider;


 protected pageFooterItemProvider pageFooterItemProvider;


 protected detailItemProvider detailItemProvider;


 protected queryItemProvider queryItemProvider;


 protected primaryKeyItemProvider primaryKeyItemProvider;


 protected titleItemProvider titleItemProvider;


 protected fieldsItemProvider fieldsItemProvider;


 protected variablesItemProvider variablesItemProvider;


 protected groupItemProvider groupItemProvider;


 protected groupIdItemProvider groupIdItemProvider;


 protected fieldItemProvider fieldItemProvider;


 protected groupByItemProvider groupByItemProvider;


 protected variableItemProvider variableItemProvider;


 protected groupFooterItemProvider groupFooterItemProvider;


 protected textFieldItemProvider textFieldItemProvider;


 protected lineItemProvider lineItemProvider;


 protected detailItemItemProvider detailItemItemProvider;


 protected filterItemProvider filterItemProvider;


 protected labelItemProvider labelItemProvider;


 protected valueItemProvider valueItemProvider;


 protected detailValueItemProvider detailValueItemProvider;


 protected rectangleItemProvider rectangleItemProvider;


 protected chartFieldItemProvider chartFieldItemProvider;


 protected chartItemProvider chartItemProvider;


 protected pieChartItemProvider pieChartItemProvider;


 protected axisLabelsItemProvider axisLabelsItemProvider;


 protected stackedBarItemProvider stackedBarItemProvider;


 protected stackedBar3DItemProvider stackedBar3DItemProvider;


 protected imageItemProvider imageItemProvider;



	/**
	 * Registers the five EMF.Edit interfaces that callers request providers under, so adapt
	 * accepts a request for any of them.
	 */
	public DefItemProviderAdapterFactory() {
		supportedTypes.add(IEditingDomainItemProvider.class);
		supportedTypes.add(IStructuredItemContentProvider.class);
		supportedTypes.add(ITreeItemContentProvider.class);
		supportedTypes.add(IItemLabelProvider.class);
		supportedTypes.add(IItemPropertySource.class);
	}


 /**
  * Every create method follows this pattern: the first call builds the provider and later calls
  * return the same instance, so a single provider serves every object it is attached to.
  */
 public Adapter createreportAdapter() {
  if (reportItemProvider == null) {
   // Passing this factory lets the provider reach the root factory when it builds its descriptors
   // and send its change notifications back through fireNotifyChanged.
   reportItemProvider = new reportItemProvider(this);
  }

  return reportItemProvider;
 }


 public Adapter createtemplateAdapter() {
  if (templateItemProvider == null) {
   templateItemProvider = new templateItemProvider(this);
  }

  return templateItemProvider;
 }


 public Adapter createcontentAdapter() {
  if (contentItemProvider == null) {
   contentItemProvider = new contentItemProvider(this);
  }

  return contentItemProvider;
 }


 public Adapter createconfigAdapter() {
  if (configItemProvider == null) {
   configItemProvider = new configItemProvider(this);
  }

  return configItemProvider;
 }


 public Adapter createsummaryAdapter() {
  if (summaryItemProvider == null) {
   summaryItemProvider = new summaryItemProvider(this);
  }

  return summaryItemProvider;
 }


 public Adapter createfilteringAdapter() {
  if (filteringItemProvider == null) {
   filteringItemProvider = new filteringItemProvider(this);
  }

  return filteringItemProvider;
 }


 public Adapter createpageFooterAdapter() {
  if (pageFooterItemProvider == null) {
   pageFooterItemProvider = new pageFooterItemProvider(this);
  }

  return pageFooterItemProvider;
 }


 public Adapter createdetailAdapter() {
  if (detailItemProvider == null) {
   detailItemProvider = new detailItemProvider(this);
  }

  return detailItemProvider;
 }


 public Adapter createqueryAdapter() {
  if (queryItemProvider == null) {
   queryItemProvider = new queryItemProvider(this);
  }

  return queryItemProvider;
 }


 public Adapter createprimaryKeyAdapter() {
  if (primaryKeyItemProvider == null) {
   primaryKeyItemProvider = new primaryKeyItemProvider(this);
  }

  return primaryKeyItemProvider;
 }


 public Adapter createtitleAdapter() {
  if (titleItemProvider == null) {
   titleItemProvider = new titleItemProvider(this);
  }

  return titleItemProvider;
 }


 public Adapter createfieldsAdapter() {
  if (fieldsItemProvider == null) {
   fieldsItemProvider = new fieldsItemProvider(this);
  }

  return fieldsItemProvider;
 }


 public Adapter createvariablesAdapter() {
  if (variablesItemProvider == null) {
   variablesItemProvider = new variablesItemProvider(this);
  }

  return variablesItemProvider;
 }


 public Adapter creategroupAdapter() {
  if (groupItemProvider == null) {
   groupItemProvider = new groupItemProvider(this);
  }

  return groupItemProvider;
 }


 public Adapter creategroupIdAdapter() {
  if (groupIdItemProvider == null) {
   groupIdItemProvider = new groupIdItemProvider(this);
  }

  return groupIdItemProvider;
 }


 public Adapter createfieldAdapter() {
  if (fieldItemProvider == null) {
   fieldItemProvider = new fieldItemProvider(this);
  }

  return fieldItemProvider;
 }


 public Adapter creategroupByAdapter() {
  if (groupByItemProvider == null) {
   groupByItemProvider = new groupByItemProvider(this);
  }

  return groupByItemProvider;
 }


 public Adapter createvariableAdapter() {
  if (variableItemProvider == null) {
   variableItemProvider = new variableItemProvider(this);
  }

  return variableItemProvider;
 }


 public Adapter creategroupFooterAdapter() {
  if (groupFooterItemProvider == null) {
   groupFooterItemProvider = new groupFooterItemProvider(this);
  }

  return groupFooterItemProvider;
 }


 public Adapter createtextFieldAdapter() {
  if (textFieldItemProvider == null) {
   textFieldItemProvider = new textFieldItemProvider(this);
  }

  return textFieldItemProvider;
 }


 public Adapter createlineAdapter() {
  if (lineItemProvider == null) {
   lineItemProvider = new lineItemProvider(this);
  }

  return lineItemProvider;
 }


 public Adapter createdetailItemAdapter() {
  if (detailItemItemProvider == null) {
   detailItemItemProvider = new detailItemItemProvider(this);
  }

  return detailItemItemProvider;
 }


 public Adapter createfilterAdapter() {
  if (filterItemProvider == null) {
   filterItemProvider = new filterItemProvider(this);
  }

  return filterItemProvider;
 }


 public Adapter createlabelAdapter() {
  if (labelItemProvider == null) {
   labelItemProvider = new labelItemProvider(this);
  }

  return labelItemProvider;
 }


 public Adapter createvalueAdapter() {
  if (valueItemProvider == null) {
   valueItemProvider = new valueItemProvider(this);
  }

  return valueItemProvider;
 }


 public Adapter createdetailValueAdapter() {
  if (detailValueItemProvider == null) {
   detailValueItemProvider = new detailValueItemProvider(this);
  }

  return detailValueItemProvider;
 }


 public Adapter createrectangleAdapter() {
  if (rectangleItemProvider == null) {
   rectangleItemProvider = new rectangleItemProvider(this);
  }

  return rectangleItemProvider;
 }


 public Adapter createchartFieldAdapter() {
  if (chartFieldItemProvider == null) {
   chartFieldItemProvider = new chartFieldItemProvider(this);
  }

  return chartFieldItemProvider;
 }


 public Adapter createchartAdapter() {
  if (chartItemProvider == null) {
   chartItemProvider = new chartItemProvider(this);
  }

  return chartItemProvider;
 }


 public Adapter createpieChartAdapter() {
  if (pieChartItemProvider == null) {
   pieChartItemProvider = new pieChartItemProvider(this);
  }

  return pieChartItemProvider;
 }


 public Adapter createaxisLabelsAdapter() {
  if (axisLabelsItemProvider == null) {
   axisLabelsItemProvider = new axisLabelsItemProvider(this);
  }

  return axisLabelsItemProvider;
 }


 public Adapter createstackedBarAdapter() {
  if (stackedBarItemProvider == null) {
   stackedBarItemProvider = new stackedBarItemProvider(this);
  }

  return stackedBarItemProvider;
 }


 public Adapter createstackedBar3DAdapter() {
  if (stackedBar3DItemProvider == null) {
   stackedBar3DItemProvider = new stackedBar3DItemProvider(this);
  }

  return stackedBar3DItemProvider;
 }


 public Adapter createimageAdapter() {
  if (imageItemProvider == null) {
   imageItemProvider = new imageItemProvider(this);
  }

  return imageItemProvider;
 }

	/**
	 * Recurses through the chain of parents. If factory A sits in composed factory B, which sits
	 * in C, then A returns C's answer; with no parent, A returns itself.
	 */
	public ComposeableAdapterFactory getRootAdapterFactory() {
		return parentAdapterFactory == null ? this : parentAdapterFactory.getRootAdapterFactory();
	}

	/**
	 * A ComposedAdapterFactory calls this when the factory is added to it. The new parent simply
	 * replaces any earlier one.
	 */
	public void setParentAdapterFactory(ComposedAdapterFactory parentAdapterFactory) {
		this.parentAdapterFactory = parentAdapterFactory;
	}
	
	/**
	 * adapt(Object, Object) relies on this method as its gate: a type passes if it is one of the
	 * registered interfaces or if the inherited check accepts it.
	 */
	public boolean isFactoryForType(Object type) {
		return supportedTypes.contains(type) || super.isFactoryForType(type);
	}

	/**
	 * Uses this factory as the lookup key instead of the requested type. A provider already
	 * attached to the notifier is therefore reused whichever supported interface was asked for,
	 * and no separate adapter is attached per interface.
	 */
	public Adapter adapt(Notifier notifier, Object type) {
		return super.adapt(notifier, this);
	}

	/**
	 * Returns null for an unsupported type. For a supported Class it also returns null unless the
	 * adapter is an instance of that class: asking for IItemLabelProvider.class on a report object
	 * yields its provider. A type key that is not a Class skips the instance check.
	 */
	public Object adapt(Object object, Object type) {
		if (isFactoryForType(type)) {
			Object adapter = super.adapt(object, type);
			if (!(type instanceof Class) || (((Class)type).isInstance(adapter))) {
				return adapter;
			}
		}

		return null;
	}

	public void addListener(INotifyChangedListener notifyChangedListener) {
		changeNotifier.addListener(notifyChangedListener);
	} 

	public void removeListener(INotifyChangedListener notifyChangedListener) {
		changeNotifier.removeListener(notifyChangedListener);
	}

	/**
	 * The notification goes to local listeners first and then to the parent, so viewers built on
	 * the composed factory refresh as well. Without the forward, those viewers would miss every
	 * change reported by this factory's providers.
	 */
	public void fireNotifyChanged(Notification notification) {
		changeNotifier.fireNotifyChanged(notification);

		if (parentAdapterFactory != null) {
			parentAdapterFactory.fireNotifyChanged(notification);
		}
	}
 
	/**
	 * Disposes only the providers that were actually created, since creation is lazy and fields
	 * for unused types stay null.
	 */
	public void dispose() {

  if (reportItemProvider != null) reportItemProvider.dispose();


  if (templateItemProvider != null) templateItemProvider.dispose();


  if (contentItemProvider != null) contentItemProvider.dispose();


  if (queryItemProvider != null) queryItemProvider.dispose();


  if (primaryKeyItemProvider != null) primaryKeyItemProvider.dispose();


  if (groupByItemProvider != null) groupByItemProvider.dispose();


  if (fieldsItemProvider != null) fieldsItemProvider.dispose();


  if (fieldItemProvider != null) fieldItemProvider.dispose();


  if (variablesItemProvider != null) variablesItemProvider.dispose();


  if (variableItemProvider != null) variableItemProvider.dispose();


  if (groupItemProvider != null) groupItemProvider.dispose();


  if (groupIdItemProvider != null) groupIdItemProvider.dispose();


  if (groupFooterItemProvider != null) groupFooterItemProvider.dispose();


  if (titleItemProvider != null) titleItemProvider.dispose();


  if (detailItemProvider != null) detailItemProvider.dispose();


  if (detailItemItemProvider != null) detailItemItemProvider.dispose();


  if (detailValueItemProvider != null) detailValueItemProvider.dispose();


  if (pageFooterItemProvider != null) pageFooterItemProvider.dispose();


  if (summaryItemProvider != null) summaryItemProvider.dispose();


  if (filteringItemProvider != null) filteringItemProvider.dispose();


  if (configItemProvider != null) configItemProvider.dispose();


  if (filterItemProvider != null) filterItemProvider.dispose();


  if (textFieldItemProvider != null) textFieldItemProvider.dispose();


  if (lineItemProvider != null) lineItemProvider.dispose();


  if (labelItemProvider != null) labelItemProvider.dispose();


  if (valueItemProvider != null) valueItemProvider.dispose();


  if (rectangleItemProvider != null) rectangleItemProvider.dispose();


  if (chartFieldItemProvider != null) chartFieldItemProvider.dispose();


  if (chartItemProvider != null) chartItemProvider.dispose();


  if (pieChartItemProvider != null) pieChartItemProvider.dispose();


  if (axisLabelsItemProvider != null) axisLabelsItemProvider.dispose();


  if (stackedBarItemProvider != null) stackedBarItemProvider.dispose();


  if (stackedBar3DItemProvider != null) stackedBar3DItemProvider.dispose();


  // Any provider field added to this class also needs a line here; otherwise its adapters stay
  // attached to the model objects after dispose.
  if (imageItemProvider != null) imageItemProvider.dispose();

	}

}
