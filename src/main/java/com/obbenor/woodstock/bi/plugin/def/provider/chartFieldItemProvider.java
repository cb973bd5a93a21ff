/*
 * Presents chartField objects in EMF.Edit viewers. It builds property-sheet descriptors for title,
 * value, color and category, labels each object by its title, and turns changes to any of those
 * four features into label refreshes. Display texts are looked up through Messages and the icon
 * through the plugin's resource locator.
 */
package com.obbenor.woodstock.bi.plugin.def.provider;

import com.obbenor.woodstock.bi.plugin.def.DefPackage;
import com.obbenor.woodstock.bi.plugin.def.Messages;
import com.obbenor.woodstock.bi.plugin.def.chartField;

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

public class chartFieldItemProvider
	extends ItemProviderAdapter
	implements
		IEditingDomainItemProvider,
		IStructuredItemContentProvider,
		ITreeItemContentProvider,
		IItemLabelProvider,
		IItemPropertySource {
		
	/**
	 * The factory passed in becomes adapterFactory; the descriptor methods cast it to
	 * ComposeableAdapterFactory to reach the root factory.
	 */
	public chartFieldItemProvider(AdapterFactory adapterFactory) {
		super(adapterFactory);
	}

	/**
	 * Fills the list once, on the first call; the super call creates the empty list. The
	 * descriptors are appended in the order title, value, color, category, and later calls return
	 * the cached list unchanged.
	 */
	public List getPropertyDescriptors(Object object) {
		if (itemPropertyDescriptors == null) {
			super.getPropertyDescriptors(object);

			addTitlePropertyDescriptor(object);
			addValuePropertyDescriptor(object);
			addColorPropertyDescriptor(object);
			addCategoryPropertyDescriptor(object);
		}
		return itemPropertyDescriptors;
	}

	/**
	 * Title descriptor: editable, shown with the generic value icon, and with no category or
	 * filter flags. The root factory lets values referring to objects from other packages still be
	 * adapted.
	 */
	protected void addTitlePropertyDescriptor(Object object) {
		itemPropertyDescriptors.add
			(createItemPropertyDescriptor
				(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
				 getResourceLocator(),
				 getString("_UI_chartField_title_feature"),
				 getString("_UI_Property_chartField_title_description"),
				 DefPackage.eINSTANCE.getchartField_Title(),
				 true,
				 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
				 null,
				 null));
	}

	protected void addValuePropertyDescriptor(Object object) {
		itemPropertyDescriptors.add
			(createItemPropertyDescriptor
				(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
				 getResourceLocator(),
				 getString("_UI_chartField_value_feature"),
				 getString("_UI_Property_chartField_value_description"),
				 DefPackage.eINSTANCE.getchartField_Value(),
				 true,
				 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
				 null,
				 null));
	}

	protected void addColorPropertyDescriptor(Object object) {
		itemPropertyDescriptors.add
			(createItemPropertyDescriptor
				(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
				 getResourceLocator(),
				 getString("_UI_chartField_color_feature"),
				 getString("_UI_Property_chartField_color_description"),
				 DefPackage.eINSTANCE.getchartField_Color(),
				 true,
				 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
				 null,
				 null));
	}

	/**
	 * Category is the only one of the four features given INTEGRAL_VALUE_IMAGE, so its property
	 * row shows the integer-value icon instead of the generic one.
	 */
	protected void addCategoryPropertyDescriptor(Object object) {
		itemPropertyDescriptors.add
			(createItemPropertyDescriptor
				(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
				 getResourceLocator(),
				 getString("_UI_chartField_category_feature"),
				 getString("_UI_Property_chartField_category_description"),
				 DefPackage.eINSTANCE.getchartField_Category(),
				 true,
				 ItemPropertyDescriptor.INTEGRAL_VALUE_IMAGE,
				 null,
				 null));
	}


	public Object getImage(Object object) {
		return getResourceLocator().getImage("full/obj16/chartField");
	}
	
	/**
	 * If the title is null or empty, the label is the bare type name; otherwise the title fills
	 * the placeholder of the with-colon message. Value, color and category never appear in the
	 * label.
	 */
	public String getText(Object object) {
		String label = ((chartField)object).getTitle();
		return label == null || label.length() == 0 ?
			getString("_UI_chartField_type") :
			getString("_UI_chartField_type_with_Colon", label);
	}
	

	/**
	 * updateChildren runs first so that cached children stay current. A change to any of the four
	 * features fires a label-only refresh with no content refresh, since none of them is a child
	 * list, and returns before super; other features go to the inherited handling.
	 */
	public void notifyChanged(Notification notification) {
		updateChildren(notification);

		switch (notification.getFeatureID(chartField.class)) {
			// title, value, color, category
			case DefPackage.CHART_FIELD__TITLE:
			case DefPackage.CHART_FIELD__VALUE:
			case DefPackage.CHART_FIELD__COLOR:
			case DefPackage.CHART_FIELD__CATEGORY:
				fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), false, true));
				return;
		}
		super.notifyChanged(notification);
	}

	/**
	 * Adds no child descriptors of its own, so chartField objects offer only what the inherited
	 * method collects.
	 */
	protected void collectNewChildDescriptors(Collection newChildDescriptors, Object object) {
		super.collectNewChildDescriptors(newChildDescriptors, object);
	}

	public ResourceLocator getResourceLocator() {
		return ReportDefEditPlugin.INSTANCE;
	}

	/**
	 * Keys resolve through Messages instead of the inherited resource-locator lookup.
	 */
	public String getString(String key) {
		return Messages.getString(key);
	}

	/**
	 * Wraps the single insert in an array, because Messages takes its arguments as an array.
	 */
	protected String getString(String key, String insert) {
		return Messages.getString(key, new Object[] { insert });
	}

}
