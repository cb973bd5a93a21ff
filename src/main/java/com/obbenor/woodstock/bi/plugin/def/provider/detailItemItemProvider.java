package com.obbenor.woodstock.bi.plugin.def.provider;

import com.obbenor.woodstock.bi.plugin.def.DefFactory;
import com.obbenor.woodstock.bi.plugin.def.DefPackage;
import com.obbenor.woodstock.bi.plugin.def.Messages;
import com.obbenor.woodstock.bi.plugin.def.detailItem;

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

/**
 * This is the item provider adapter for a {@link com.obbenor.woodstock.bi.plugin.def.detailItem} object.
 */
public class detailItemItemProvider
	extends ItemProviderAdapter
	implements
		IEditingDomainItemProvider,
		IStructuredItemContentProvider,
		ITreeItemContentProvider,
		IItemLabelProvider,
		IItemPropertySource {
	/**
	 * This constructs an instance from a factory.
	 */
	public detailItemItemProvider(AdapterFactory adapterFactory) {
		super(adapterFactory);
	}

	/**
	 * This returns the property descriptors for the adapted class.
	 */
	@Override
	public List getPropertyDescriptors(Object object) {
		// The list is built once and cached. The super call creates the list, so it must come
		// first. The nine properties are listed in this order, and the object argument is ignored
		// on later calls.
		if (itemPropertyDescriptors == null) {
			super.getPropertyDescriptors(object);

			addLabelTextPropertyDescriptor(object);
			addAlignPropertyDescriptor(object);
			addWidthPropertyDescriptor(object);
			addLabelBackColorPropertyDescriptor(object);
			addLabelFontPropertyDescriptor(object);
			addLabelFontSizePropertyDescriptor(object);
			addLabelFontColorPropertyDescriptor(object);
			addXPropertyDescriptor(object);
			addYPropertyDescriptor(object);
		}
		return itemPropertyDescriptors;
	}

	/**
	 * This adds a property descriptor for the Label Text feature.
	 */
	protected void addLabelTextPropertyDescriptor(Object object) {
		// The cast throws ClassCastException unless this provider was created by a composeable
		// factory. The root factory adapts values across the whole composition. Passing true makes
		// the property editable, and the generic image marks a value not shown as an integer.
		itemPropertyDescriptors
			.add
				(createItemPropertyDescriptor
					(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
					 getResourceLocator(),
					 getString("_UI_detailItem_labelText_feature"),
					 getString("_UI_Property_detailItem_labelText_description"),
					 DefPackage.eINSTANCE.getdetailItem_LabelText(),
					 true,
					 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
					 null,
					 null));
	}

	/**
	 * This adds a property descriptor for the Align feature.
	 */
	protected void addAlignPropertyDescriptor(Object object) {
		itemPropertyDescriptors
			.add
				(createItemPropertyDescriptor
					(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
					 getResourceLocator(),
					 getString("_UI_detailItem_align_feature"),
					 getString("_UI_Property_detailItem_align_description"),
					 DefPackage.eINSTANCE.getdetailItem_Align(),
					 true,
					 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
					 null,
					 null));
	}

	/**
	 * This adds a property descriptor for the Width feature.
	 */
	protected void addWidthPropertyDescriptor(Object object) {
		// The integral image shows width as an integer value, like X and Y.
		itemPropertyDescriptors
			.add
				(createItemPropertyDescriptor
					(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
					 getResourceLocator(),
					 getString("_UI_detailItem_width_feature"),
					 getString("_UI_Property_detailItem_width_description"),
					 DefPackage.eINSTANCE.getdetailItem_Width(),
					 true,
					 ItemPropertyDescriptor.INTEGRAL_VALUE_IMAGE,
					 null,
					 null));
	}

	/**
	 * This adds a property descriptor for the Label Back Color feature.
	 */
	protected void addLabelBackColorPropertyDescriptor(Object object) {
		itemPropertyDescriptors
			.add
				(createItemPropertyDescriptor
					(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
					 getResourceLocator(),
					 getString("_UI_detailItem_labelBackColor_feature"),
					 getString("_UI_Property_detailItem_labelBackColor_description"),
					 DefPackage.eINSTANCE.getdetailItem_LabelBackColor(),
					 true,
					 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
					 null,
					 null));
	}

	/**
	 * This adds a property descriptor for the Label Font feature.
	 */
	protected void addLabelFontPropertyDescriptor(Object object) {
		itemPropertyDescriptors
			.add
				(createItemPropertyDescriptor
					(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
					 getResourceLocator(),
					 getString("_UI_detailItem_labelFont_feature"),
					 getString("_UI_Property_detailItem_labelFont_description"),
					 DefPackage.eINSTANCE.getdetailItem_LabelFont(),
					 true,
					 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
					 null,
					 null));
	}

	/**
	 * This adds a property descriptor for the Label Font Size feature.
	 */
	protected void addLabelFontSizePropertyDescriptor(Object object) {
		// Font size uses the generic image, not the integral one used for width, X and Y.
		itemPropertyDescriptors
			.add
				(createItemPropertyDescriptor
					(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
					 getResourceLocator(),
					 getString("_UI_detailItem_labelFontSize_feature"),
					 getString("_UI_Property_detailItem_labelFontSize_description"),
					 DefPackage.eINSTANCE.getdetailItem_LabelFontSize(),
					 true,
					 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
					 null,
					 null));
	}

	/**
	 * This adds a property descriptor for the Label Font Color feature.
	 */
	protected void addLabelFontColorPropertyDescriptor(Object object) {
		itemPropertyDescriptors
			.add
				(createItemPropertyDescriptor
					(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
					 getResourceLocator(),
					 getString("_UI_detailItem_labelFontColor_feature"),
					 getString("_UI_Property_detailItem_labelFontColor_description"),
					 DefPackage.eINSTANCE.getdetailItem_LabelFontColor(),
					 true,
					 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
					 null,
					 null));
	}

	/**
	 * This adds a property descriptor for the X feature.
	 */
	protected void addXPropertyDescriptor(Object object) {
		itemPropertyDescriptors
			.add
				(createItemPropertyDescriptor
					(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
					 getResourceLocator(),
					 getString("_UI_detailItem_x_feature"),
					 getString("_UI_Property_detailItem_x_description"),
					 DefPackage.eINSTANCE.getdetailItem_X(),
					 true,
					 ItemPropertyDescriptor.INTEGRAL_VALUE_IMAGE,
					 null,
					 null));
	}

	/**
	 * This adds a property descriptor for the Y feature.
	 */
	protected void addYPropertyDescriptor(Object object) {
		itemPropertyDescriptors
			.add
				(createItemPropertyDescriptor
					(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
					 getResourceLocator(),
					 getString("_UI_detailItem_y_feature"),
					 getString("_UI_Property_detailItem_y_description"),
					 DefPackage.eINSTANCE.getdetailItem_Y(),
					 true,
					 ItemPropertyDescriptor.INTEGRAL_VALUE_IMAGE,
					 null,
					 null));
	}

	/**
	 * This specifies how to implement {@link #getChildren} and is used to deduce an appropriate feature for an
	 * {@link org.eclipse.emf.edit.command.AddCommand}, {@link org.eclipse.emf.edit.command.RemoveCommand} or
	 * {@link org.eclipse.emf.edit.command.MoveCommand} in {@link #createCommand}.
	 */
	@Override
	public Collection getChildrenFeatures(Object object) {
		// The list is cached after the first call. DetailValue is the only feature shown as a
		// child.
		if (childrenFeatures == null) {
			super.getChildrenFeatures(object);
			childrenFeatures.add(DefPackage.eINSTANCE.getdetailItem_DetailValue());
		}
		return childrenFeatures;
	}

	/**
	 * This returns the detailItem icon.
	 */
	public Object getImage(Object object) {
		return getResourceLocator().getImage("full/obj16/detailItem");
	}

	/**
	 * This returns the label text for the adapted class.
	 */
	public String getText(Object object) {
		// An empty label is treated like a missing one, and both give the bare type label. A label
		// text of "Total" is passed as the substitution for the with-colon key. The cast throws
		// ClassCastException for anything that is not a detailItem. toString on a String returns
		// that same string.
		String labelValue = ((detailItem)object).getLabelText();
		String label = labelValue == null ? null : labelValue.toString();
		return label == null || label.length() == 0 ?
			getString("_UI_detailItem_type") :
			getString("_UI_detailItem_type_with_Colon", label);
	}
	
	/**
	 * This handles model notifications by calling {@link #updateChildren} to update any cached
	 * children and by creating a viewer notification, which it passes to {@link #fireNotifyChanged}.
	 */
	@Override
	public void notifyChanged(Notification notification) {
		// Cached children are updated before viewers are notified, so a refresh sees the new
		// children.
		updateChildren(notification);

		// Unlike chart, ID 0 here gets a content refresh, and IDs 1 to 9 get a label update only.
		// One child feature and nine properties match those counts, so a change to the model's
		// feature order means renumbering these cases. Other IDs go to super.
		switch (notification.getFeatureID(detailItem.class)) {
			case DefPackage.DETAIL_ITEM__DETAIL_VALUE:
				fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), true, false));
				return;
			case DefPackage.DETAIL_ITEM__LABEL_TEXT:
			case DefPackage.DETAIL_ITEM__ALIGN:
			case DefPackage.DETAIL_ITEM__WIDTH:
			case DefPackage.DETAIL_ITEM__LABEL_BACK_COLOR:
			case DefPackage.DETAIL_ITEM__LABEL_FONT:
			case DefPackage.DETAIL_ITEM__LABEL_FONT_SIZE:
			case DefPackage.DETAIL_ITEM__LABEL_FONT_COLOR:
			case DefPackage.DETAIL_ITEM__X:
			case DefPackage.DETAIL_ITEM__Y:
				fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), false, true));
				return;
		}
		super.notifyChanged(notification);
	}

	/**
	 * This adds {@link org.eclipse.emf.edit.command.CommandParameter}s describing the children
	 * that can be created under this object.
	 */
	@Override
	protected void collectNewChildDescriptors(Collection newChildDescriptors, Object object) {
		super.collectNewChildDescriptors(newChildDescriptors, object);

		// Adds one descriptor, pairing detailValue with a fresh, unattached instance.
		newChildDescriptors.add
			(createChildParameter
				(DefPackage.eINSTANCE.getdetailItem_DetailValue(),
				 DefFactory.eINSTANCE.createdetailValue()));
	}

	/**
	 * Return the resource locator for this item provider's resources.
	 */
	@Override
	public ResourceLocator getResourceLocator() {
		// Icons come from this locator, but label strings come from Messages.
		return ReportDefEditPlugin.INSTANCE;
	}

	/**
	 * Returns the localized string for given key.
	 */
	public String getString(String key) {
		return Messages.getString(key);
	}

	/**
	 * Returns the localized string for given key formatted with given single parameter.
	 */
	protected String getString(String key, String message) {
		// A call with a String argument resolves to this overload. The value is passed as a
		// one-element array.
		return Messages.getString(key, new Object[] {
			message
		});
	}
}
