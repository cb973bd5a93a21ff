package com.obbenor.woodstock.bi.plugin.def.provider;

import com.obbenor.woodstock.bi.plugin.def.DefFactory;
import com.obbenor.woodstock.bi.plugin.def.DefPackage;
import com.obbenor.woodstock.bi.plugin.def.Messages;
import com.obbenor.woodstock.bi.plugin.def.content;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.ResourceLocator;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.edit.provider.IEditingDomainItemProvider;
import org.eclipse.emf.edit.provider.IItemLabelProvider;
import org.eclipse.emf.edit.provider.IItemPropertySource;
import org.eclipse.emf.edit.provider.IStructuredItemContentProvider;
import org.eclipse.emf.edit.provider.ITreeItemContentProvider;
import org.eclipse.emf.edit.provider.ItemProviderAdapter;
import org.eclipse.emf.edit.provider.ViewerNotification;

/**
 * This is the item provider adapter for a {@link com.obbenor.woodstock.bi.plugin.def.content} object.
 */
public class contentItemProvider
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
	public contentItemProvider(AdapterFactory adapterFactory) {
		super(adapterFactory);
	}

	/**
	 * This returns the property descriptors for the adapted class.
	 */
	@Override
	public List getPropertyDescriptors(Object object) {
		// The list is built once and cached. No properties are added, so only what super supplies
		// is listed.
		if (itemPropertyDescriptors == null) {
			super.getPropertyDescriptors(object);

		}
		return itemPropertyDescriptors;
	}

	/**
	 * This specifies how to implement {@link #getChildren} and is used to deduce an appropriate feature for an
	 * {@link org.eclipse.emf.edit.command.AddCommand}, {@link org.eclipse.emf.edit.command.RemoveCommand} or
	 * {@link org.eclipse.emf.edit.command.MoveCommand} in {@link #createCommand}.
	 */
	@Override
	public Collection getChildrenFeatures(Object object) {
		// The list is cached after the first call, and the super call creates it. Query, primary
		// key and group-by appear as children in this order.
		if (childrenFeatures == null) {
			super.getChildrenFeatures(object);
			childrenFeatures.add(DefPackage.eINSTANCE.getcontent_Query());
			childrenFeatures.add(DefPackage.eINSTANCE.getcontent_PrimaryKey());
			childrenFeatures.add(DefPackage.eINSTANCE.getcontent_GroupBy());
		}
		return childrenFeatures;
	}

	/**
	 * Delegates unchanged, so child-to-feature lookup is exactly the inherited one.
	 */
	@Override
	protected EStructuralFeature getChildFeature(Object object, Object child) {
		return super.getChildFeature(object, child);
	}

	/**
	 * This returns the content icon.
	 */
	public Object getImage(Object object) {
		return getResourceLocator().getImage("full/obj16/content");
	}

	/**
	 * This returns the label text for the adapted class.
	 */
	public String getText(Object object) {
		// The label is the same for every content object, whatever its children.
		return getString("_UI_content_type");
	}
	
	/**
	 * This handles model notifications by calling {@link #updateChildren} to update any cached
	 * children and by creating a viewer notification, which it passes to {@link #fireNotifyChanged}.
	 */
	@Override
	public void notifyChanged(Notification notification) {
		updateChildren(notification);

		// IDs 0 to 2, relative to content, get a content refresh and no label update. The three
		// cases match the three child features, so a change to the model's feature order means
		// renumbering. Other IDs go to super.
		switch (notification.getFeatureID(content.class)) {
			case DefPackage.CONTENT__QUERY:
			case DefPackage.CONTENT__PRIMARY_KEY:
			case DefPackage.CONTENT__GROUP_BY:
				fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), true, false));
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

		// Adds one descriptor per child feature, each with a fresh, unattached instance. The order
		// here is the order they are listed.
		newChildDescriptors.add
			(createChildParameter
				(DefPackage.eINSTANCE.getcontent_Query(),
				 DefFactory.eINSTANCE.createquery()));

		newChildDescriptors.add
			(createChildParameter
				(DefPackage.eINSTANCE.getcontent_PrimaryKey(),
				 DefFactory.eINSTANCE.createprimaryKey()));

		newChildDescriptors.add
			(createChildParameter
				(DefPackage.eINSTANCE.getcontent_GroupBy(),
				 DefFactory.eINSTANCE.creategroupBy()));
	}

	/**
	 * Return the resource locator for this item provider's resources.
	 */
	@Override
	public ResourceLocator getResourceLocator() {
		return ReportDefEditPlugin.INSTANCE;
	}

	/**
	 * Returns the localized string for given key.
	 */
	public String getString(String key) {
		// Labels come from Messages, not from the resource locator that supplies the icon.
		return Messages.getString(key);
	}
}
