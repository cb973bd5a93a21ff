/*
 * Presents axisLabels objects in EMF.Edit viewers. It builds property-sheet descriptors for the X
 * and Y attributes, labels each object by its X value, and turns changes to X or Y into label
 * refreshes. Display texts come from Messages and the icon from the plugin's resource locator.
 */
package com.obbenor.woodstock.bi.plugin.def.provider;

import com.obbenor.woodstock.bi.plugin.def.DefPackage;
import com.obbenor.woodstock.bi.plugin.def.Messages;
import com.obbenor.woodstock.bi.plugin.def.axisLabels;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.ResourceLocator;
import org.eclipse.emf.edit.provider.ComposeableAdapterFactory;
import org.eclipse.emf.edit.provider.IEditingDomainItemProvider;
import org.eclipse.emf.edit.provider.IItemLabelProvider;
import org.eclipse.emf.edit.provider.IItemPropertySource;
import org.eclipse.emf.edit.provider.IStructuredItemContentProvider;
import org.eclipse.emf.edit.provider.ITreeItemContentProvider;
import org.eclipse.emf.edit.provider.ItemPropertyDescriptor;
import org.eclipse.emf.edit.provider.ItemProviderAdapter;
import org.eclipse.emf.edit.provider.ViewerNotification;

public class axisLabelsItemProvider
	extends ItemProviderAdapter
	implements
		IEditingDomainItemProvider,
		IStructuredItemContentProvider,
		ITreeItemContentProvider,
		IItemLabelProvider,
		IItemPropertySource {
		
	public axisLabelsItemProvider(AdapterFactory adapterFactory) {
		super(adapterFactory);
	}

	/**
	 * Builds the descriptor list on the first call only. The super call creates the empty list
	 * that the two add methods append to; later calls return that cached list, whichever object is
	 * passed.
	 */
	public List getPropertyDescriptors(Object object) {
		if (itemPropertyDescriptors == null) {
			super.getPropertyDescriptors(object);

			addXPropertyDescriptor(object);
			addYPropertyDescriptor(object);
		}
		return itemPropertyDescriptors;
	}

	/**
	 * The arguments make X editable, show it with the generic value icon, and give it no category
	 * or filter flags. The root factory is passed so that values referring to objects of other
	 * packages still get adapters.
	 */
	protected void addXPropertyDescriptor(Object object) {
		itemPropertyDescriptors.add
			(createItemPropertyDescriptor
				(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
				 getResourceLocator(),
				 getString("_UI_axisLabels_x_feature"),
				 getString("_UI_Property_axisLabels_x_description"),
				 DefPackage.eINSTANCE.getaxisLabels_X(),
				 true,
				 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
				 null,
				 null));
	}

	protected void addYPropertyDescriptor(Object object) {
		itemPropertyDescriptors.add
			(createItemPropertyDescriptor
				(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
				 getResourceLocator(),
				 getString("_UI_axisLabels_y_feature"),
				 getString("_UI_Property_axisLabels_y_description"),
				 DefPackage.eINSTANCE.getaxisLabels_Y(),
				 true,
				 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
				 null,
				 null));
	}


	public Object getImage(Object object) {
		return getResourceLocator().getImage("full/obj16/axisLabels");
	}
	
	/**
	 * If X is null or empty, the label is the bare type name; otherwise the X value fills the
	 * placeholder of the with-colon message.
	 */
	public String getText(Object object) {
		String label = ((axisLabels)object).getX();
		return label == null || label.length() == 0 ?
			getString("_UI_axisLabels_type") :
			getString("_UI_axisLabels_type_with_Colon", label);
	}
	

	/**
	 * updateChildren runs first. A change to X or Y then fires a label-only refresh (no content
	 * refresh) and returns without calling super; changes to any other feature go to the inherited
	 * handling.
	 */
	public void notifyChanged(Notification notification) {
		updateChildren(notification);

		switch (notification.getFeatureID(axisLabels.class)) {
			// x, y
			case DefPackage.AXIS_LABELS__X:
			case DefPackage.AXIS_LABELS__Y:
				fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), false, true));
				return;
		}
		super.notifyChanged(notification);
	}

	protected void collectNewChildDescriptors(Collection newChildDescriptors, Object object) {
		super.collectNewChildDescriptors(newChildDescriptors, object);
	}

	public ResourceLocator getResourceLocator() {
		return ReportDefEditPlugin.INSTANCE;
	}

	/**
	 * Overrides the inherited lookup, so keys resolve through Messages rather than the resource
	 * locator.
	 */
	public String getString(String key) {
		return Messages.getString(key);
	}

	protected String getString(String key, String insert) {
		return Messages.getString(key, new Object[] { insert });
	}

}
