/*
 * Edit-side adapter for stackedBar model objects. It returns a constant type label and icon,
 * reports the axis-labels containment as an extra child feature, and proposes a new axisLabels
 * object when the user asks for children to create. Both lists are filled lazily and cached for
 * the adapter's lifetime. Change events for axis labels refresh viewer structure, and other events
 * take the inherited route.
 */
package com.obbenor.woodstock.bi.plugin.def.provider;

import com.obbenor.woodstock.bi.plugin.def.DefFactory;
import com.obbenor.woodstock.bi.plugin.def.DefPackage;
import com.obbenor.woodstock.bi.plugin.def.Messages;
import com.obbenor.woodstock.bi.plugin.def.stackedBar;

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

public class stackedBarItemProvider extends ItemProviderAdapter implements
		IEditingDomainItemProvider, IStructuredItemContentProvider,
		ITreeItemContentProvider, IItemLabelProvider, IItemPropertySource {

	public stackedBarItemProvider(AdapterFactory adapterFactory) {
		super(adapterFactory);
	}

	@Override
	public List getPropertyDescriptors(Object object) {
		// Only the first call gets past this check. It leaves the base-created list empty, so
		// every later call returns that same empty cached list.
		if (itemPropertyDescriptors == null) {
			super.getPropertyDescriptors(object);

		}
		return itemPropertyDescriptors;
	}

	@Override
	public Collection getChildrenFeatures(Object object) {
		if (childrenFeatures == null) {
			super.getChildrenFeatures(object);
			// This relies on super.getChildrenFeatures having just allocated the list. The feature
			// is added once, because the null check keeps the block from running again.
			childrenFeatures.add(DefPackage.eINSTANCE
					.getstackedBar_AxisLabels());
		}
		return childrenFeatures;
	}

	public Object getImage(Object object) {

		return getResourceLocator().getImage("full/obj16/stackedBar");
	}

	public String getText(Object object) {
		return getString("_UI_stackedBar_type");
	}

	public void notifyChanged(Notification notification) {
		// The child bookkeeping is updated before the switch, so the base class is in step with
		// the model before viewers are notified.
		updateChildren(notification);

		switch (notification.getFeatureID(stackedBar.class)) {
		// Axis-label changes add or remove tree children: content refresh on, label update off.
		case DefPackage.STACKED_BAR__AXIS_LABELS:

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

		// This is the only creatable child this provider adds; the factory returns a new
		// axisLabels each time descriptors are collected.
		newChildDescriptors.add(createChildParameter(DefPackage.eINSTANCE
				.getstackedBar_AxisLabels(), DefFactory.eINSTANCE
				.createaxisLabels()));

	}

	public ResourceLocator getResourceLocator() {
		return ReportDefEditPlugin.INSTANCE;
	}

	public String getString(String key) {
		// Lookup goes through Messages rather than the resource locator, so the type label in
		// getText comes from that bundle.
		return Messages.getString(key);
	}

}
