/*
 * Adapts stackedBar3D model objects for EMF editors. It gives them a fixed label and icon, and
 * adds the axis-labels containment to the base child features. It offers a new axisLabels object
 * as the child that can be created, and turns model notifications into viewer refreshes. The
 * descriptor and feature lists are built on the first request and cached in inherited fields, so
 * later calls ignore their argument.
 */
package com.obbenor.woodstock.bi.plugin.def.provider;

import com.obbenor.woodstock.bi.plugin.def.DefFactory;
import com.obbenor.woodstock.bi.plugin.def.DefPackage;
import com.obbenor.woodstock.bi.plugin.def.Messages;
import com.obbenor.woodstock.bi.plugin.def.stackedBar3D;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.ResourceLocator;
import org.eclipse.emf.edit.provider.IEditingDomainItemProvider;
import org.eclipse.emf.edit.provider.IItemLabelProvider;
import org.eclipse.emf.edit.provider.IItemPropertySource;
import org.eclipse.emf.edit.provider.IStructuredItemContentProvider;
import org.eclipse.emf.edit.provider.ITreeItemContentProvider;
import org.eclipse.emf.edit.provider.ItemProviderAdapter;
import org.eclipse.emf.edit.provider.ViewerNotification;

public class stackedBar3DItemProvider extends ItemProviderAdapter implements
		IEditingDomainItemProvider, IStructuredItemContentProvider,
		ITreeItemContentProvider, IItemLabelProvider, IItemPropertySource {

	public stackedBar3DItemProvider(AdapterFactory adapterFactory) {
		super(adapterFactory);
	}

	@Override
	public List getPropertyDescriptors(Object object) {
		// The base call only creates the empty descriptor list, and nothing is added to it here,
		// so this type exposes no editable properties of its own.
		if (itemPropertyDescriptors == null) {
			super.getPropertyDescriptors(object);

		}
		return itemPropertyDescriptors;
	}

	@Override
	public Collection getChildrenFeatures(Object object) {
		if (childrenFeatures == null) {
			super.getChildrenFeatures(object);
			// The base call has to run first because it creates the childrenFeatures list this add
			// writes into; calling the add before it would hit a null list.
			childrenFeatures.add(DefPackage.eINSTANCE
					.getstackedBar3D_AxisLabels());
		}
		return childrenFeatures;
	}

	public Object getImage(Object object) {

		return getResourceLocator().getImage("full/obj16/stackedBar3D");
	}

	public String getText(Object object) {
		return getString("_UI_stackedBar3D_type");
	}

	public void notifyChanged(Notification notification) {
		updateChildren(notification);

		// A change to the axis labels alters the child list, so viewers get a content refresh
		// (true) but no label update (false); any other feature falls through to the base
		// handling.
		switch (notification.getFeatureID(stackedBar3D.class)) {
		case DefPackage.STACKED_BAR3_D__AXIS_LABELS:

			fireNotifyChanged(new ViewerNotification(notification, notification
					.getNotifier(), true, false));
			break;

		default:
			super.notifyChanged(notification);
			break;
		}
	}

	protected void collectNewChildDescriptors(Collection newChildDescriptors,
			Object object) {
		super.collectNewChildDescriptors(newChildDescriptors, object);

		// Each call builds a fresh axisLabels instance through the factory, so every menu offer
		// carries its own object to insert under the axis-labels feature.
		newChildDescriptors.add(createChildParameter(DefPackage.eINSTANCE
				.getstackedBar3D_AxisLabels(), DefFactory.eINSTANCE
				.createaxisLabels()));
	}

	public ResourceLocator getResourceLocator() {
		// Icons are resolved through this plugin locator, while getString below reads texts from
		// Messages instead.
		return ReportDefEditPlugin.INSTANCE;
	}

	public String getString(String key) {
		return Messages.getString(key);
	}

}
