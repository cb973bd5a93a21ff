package com.obbenor.woodstock.bi.plugin.def.provider;

import com.obbenor.woodstock.bi.plugin.def.DefFactory;
import com.obbenor.woodstock.bi.plugin.def.DefPackage;
import com.obbenor.woodstock.bi.plugin.def.Messages;
import com.obbenor.woodstock.bi.plugin.def.report;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.ResourceLocator;
import org.eclipse.emf.ecore.EStructuralFeature;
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
 * This is the item provider adapter for a {@link com.obbenor.woodstock.bi.plugin.def.report} object.
 */
public class reportItemProvider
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
	public reportItemProvider(AdapterFactory adapterFactory) {
		// The factory must be a ComposeableAdapterFactory, because the property descriptors cast
		// it to reach the root factory.
		super(adapterFactory);
	}

	/**
	 * This returns the property descriptors for the adapted class.
	 */
	@Override
	public List getPropertyDescriptors(Object object) {
		// Descriptors are built once and cached. The super call creates the list, so the adds must
		// come after it, and their order sets the order of the listed properties.
		if (itemPropertyDescriptors == null) {
			super.getPropertyDescriptors(object);

			addNamePropertyDescriptor(object);
			addBaseTypePropertyDescriptor(object);
			addBaseTypeLabelPropertyDescriptor(object);
		}
		return itemPropertyDescriptors;
	}

	/**
	 * This adds a property descriptor for the Name feature.
	 */
	protected void addNamePropertyDescriptor(Object object) {
		// The root factory lets the descriptor resolve item providers across the composed factory.
		// True makes the name editable; the nulls mean no category and no filter flags. The other
		// two descriptors do the same.
		itemPropertyDescriptors.add
			(createItemPropertyDescriptor
				(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
				 getResourceLocator(),
				 getString("_UI_report_name_feature"),
				 getString("_UI_Property_report_name_description"),
				 DefPackage.eINSTANCE.getreport_Name(),
				 true,
				 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
				 null,
				 null));
	}

	/**
	 * This adds a property descriptor for the Base Type feature.
	 */
	protected void addBaseTypePropertyDescriptor(Object object) {
		itemPropertyDescriptors.add
			(createItemPropertyDescriptor
				(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
				 getResourceLocator(),
				 getString("_UI_report_baseType_feature"),
				 getString("_UI_Property_report_baseType_description"),
				 DefPackage.eINSTANCE.getreport_BaseType(),
				 true,
				 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
				 null,
				 null));
	}

	/**
	 * This adds a property descriptor for the Base Type Label feature.
	 */
	protected void addBaseTypeLabelPropertyDescriptor(Object object) {
		itemPropertyDescriptors.add
			(createItemPropertyDescriptor
				(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
				 getResourceLocator(),
				 getString("_UI_report_baseTypeLabel_feature"),
				 getString("_UI_Property_report_baseTypeLabel_description"),
				 DefPackage.eINSTANCE.getreport_BaseTypeLabel(),
				 true,
				 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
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
		// Children features are computed once and cached. Super creates the collection, so the
		// adds follow it. Their order decides which feature is tried first when add, remove and
		// move commands look for a feature to use.
		if (childrenFeatures == null) {
			super.getChildrenFeatures(object);
			childrenFeatures.add(DefPackage.eINSTANCE.getreport_Content());
			childrenFeatures.add(DefPackage.eINSTANCE.getreport_Template());
			childrenFeatures.add(DefPackage.eINSTANCE.getreport_Filtering());
		}
		return childrenFeatures;
	}

	/**
	 * This returns the feature used to add the given child to the object.
	 */
	@Override
	protected EStructuralFeature getChildFeature(Object object, Object child) {
		return super.getChildFeature(object, child);
	}

	/**
	 * This returns the report icon.
	 */
	@Override
	public Object getImage(Object object) {
		return getResourceLocator().getImage("full/obj16/report");
	}

	/**
	 * This returns the label text for the adapted class.
	 */
	@Override
	public String getText(Object object) {
		String label = ((report)object).getName();
		// A null or empty name shows only the type label, so the colon form always carries text.
		return label == null || label.length() == 0 ?
			getString("_UI_report_type") :
			getString("_UI_report_type_with_Colon", label);
	}

	/**
	 * This handles model notifications by calling {@link #updateChildren} to update any cached
	 * children and by creating a viewer notification, which it passes to {@link #fireNotifyChanged}.
	 */
	@Override
	public void notifyChanged(Notification notification) {
		updateChildren(notification);

		// Features 0, 2 and 3 change only the label. Features 1, 4 and 5 request a content refresh
		// without a label update, so the tree rebuilds that element's children. Each branch
		// returns so that super does not fire the change again.
		switch (notification.getFeatureID(report.class)) {
			case DefPackage.REPORT__NAME:
			case DefPackage.REPORT__BASE_TYPE:
			case DefPackage.REPORT__BASE_TYPE_LABEL:
				fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), false, true));
				return;
			case DefPackage.REPORT__CONTENT:
			case DefPackage.REPORT__TEMPLATE:
			case DefPackage.REPORT__FILTERING:
				fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), true, false));
				return;
		}
		// Any feature not listed above is left to super.
		super.notifyChanged(notification);
	}

	/**
	 * This adds {@link org.eclipse.emf.edit.command.CommandParameter}s describing the children
	 * that can be created under this object.
	 */
	@Override
	protected void collectNewChildDescriptors(Collection newChildDescriptors, Object object) {
		super.collectNewChildDescriptors(newChildDescriptors, object);

		// Each call builds new content, template and filtering instances, so a descriptor list is
		// never shared between requests. One descriptor is offered for each children feature.
		newChildDescriptors.add
			(createChildParameter
				(DefPackage.eINSTANCE.getreport_Content(),
				 DefFactory.eINSTANCE.createcontent()));

		newChildDescriptors.add
			(createChildParameter
				(DefPackage.eINSTANCE.getreport_Template(),
				 DefFactory.eINSTANCE.createtemplate()));

		newChildDescriptors.add
			(createChildParameter
				(DefPackage.eINSTANCE.getreport_Filtering(),
				 DefFactory.eINSTANCE.createfiltering()));
	}

	/**
	 * Return the resource locator for this item provider's resources.
	 */
	@Override
	public ResourceLocator getResourceLocator() {
		return ReportDefEditPlugin.INSTANCE;
	}

	/**
	 * Strings are looked up in Messages rather than in the resource locator, so every key used in
	 * this provider must exist there.
	 */
	public String getString(String key) {
		return Messages.getString(key);
	}

	/**
	 * The value is the only substitution argument of the message.
	 */
	protected String getString(String key, String value) {
		return Messages.getString(key, new Object[]{value});
	}


}
