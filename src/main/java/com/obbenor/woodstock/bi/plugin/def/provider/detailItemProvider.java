/*
 * Adapts detail model objects for EMF editing views. It supplies two editable integer properties,
 * the child items shown beneath a detail in a tree, a fixed image and label, and the new-child
 * choices offered while editing. getPropertyDescriptors and getChildrenFeatures each build their
 * list once and cache it in inherited fields, so later calls get the same collections back.
 * notifyChanged turns model change notifications into viewer notifications: it asks for a content
 * refresh when the child list changes and for a label update when either height changes. Labels
 * and descriptions come from Messages, and images come from the locator returned by
 * getResourceLocator.
 */
package com.obbenor.woodstock.bi.plugin.def.provider;

import com.obbenor.woodstock.bi.plugin.def.DefFactory;
import com.obbenor.woodstock.bi.plugin.def.DefPackage;
import com.obbenor.woodstock.bi.plugin.def.Messages;
import com.obbenor.woodstock.bi.plugin.def.detail;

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

public class detailItemProvider extends ItemProviderAdapter implements IEditingDomainItemProvider, IStructuredItemContentProvider, ITreeItemContentProvider, IItemLabelProvider, IItemPropertySource {
    public detailItemProvider(AdapterFactory adapterFactory) {
        super(adapterFactory);
    }

    @Override
    public List getPropertyDescriptors(Object object) {
        // The null check makes descriptor creation lazy and one-time. The super call creates the
        // list before the two add methods append to it, so those methods must not run before it.
        if (itemPropertyDescriptors == null) {
            super.getPropertyDescriptors(object);

            addDetailItemHeightPropertyDescriptor(object);
            addDetailValueHeightPropertyDescriptor(object);
        }
        return itemPropertyDescriptors;
    }

    protected void addDetailItemHeightPropertyDescriptor(Object object) {
        // The cast assumes the adapter factory given to the constructor is composeable. The root
        // factory is passed so the descriptor can reach providers for other model types. The true
        // argument makes the property editable, and the integral image marks it as a whole-number
        // value.
        itemPropertyDescriptors.add(createItemPropertyDescriptor(((ComposeableAdapterFactory) adapterFactory).getRootAdapterFactory(),
                 getResourceLocator(),
                 getString("_UI_detail_detailItemHeight_feature"),
                 getString("_UI_Property_detail_detailItemHeight_description"),
                 DefPackage.eINSTANCE.getdetail_DetailItemHeight(),
                 true,
                 ItemPropertyDescriptor.INTEGRAL_VALUE_IMAGE,
                 null,
                 null));
    }

    protected void addDetailValueHeightPropertyDescriptor(Object object) {
        itemPropertyDescriptors.add(createItemPropertyDescriptor(((ComposeableAdapterFactory) adapterFactory).getRootAdapterFactory(),
                 getResourceLocator(),
                 getString("_UI_detail_detailValueHeight_feature"),
                 getString("_UI_Property_detail_detailValueHeight_description"),
                 DefPackage.eINSTANCE.getdetail_DetailValueHeight(),
                 true,
                 ItemPropertyDescriptor.INTEGRAL_VALUE_IMAGE,
                 null,
                 null));
    }

    @Override
    public Collection getChildrenFeatures(Object object) {
        // This follows the same lazy pattern. The super call sets up childrenFeatures, and the
        // detail-item reference is added once so tree views and child commands treat its contents
        // as children.
        if (childrenFeatures == null) {
            super.getChildrenFeatures(object);
            childrenFeatures.add(DefPackage.eINSTANCE.getdetail_DetailItem());
        }
        return childrenFeatures;
    }

    public Object getImage(Object object) {
        return getResourceLocator().getImage("full/obj16/detail"); //$NON-NLS-1$
    }

    public String getText(Object object) {
        // Every detail gets the same type label, because no attribute value is appended to it.
        return getString("_UI_detail_type"); //$NON-NLS-1$
    }

    @Override
    public void notifyChanged(Notification notification) {
        // updateChildren runs first so that cached child wrappers match the model before viewers
        // are told to refresh.
        updateChildren(notification);

        switch (notification.getFeatureID(detail.class)) {
            case DefPackage.DETAIL__DETAIL_ITEM:
                // The flags request a content refresh of the notifier but no label update, because
                // adding or removing detail items changes the tree structure.
                fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), true, false));
                return;
            case DefPackage.DETAIL__DETAIL_ITEM_HEIGHT:
            case DefPackage.DETAIL__DETAIL_VALUE_HEIGHT:
                // Height changes only alter displayed values, so the flags request a label update
                // without reloading children.
                fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), false, true));
                return;
        }
        // Features not listed above fall through to the inherited handling.
        super.notifyChanged(notification);
    }

    @Override
    protected void collectNewChildDescriptors(Collection newChildDescriptors, Object object) {
        super.collectNewChildDescriptors(newChildDescriptors, object);

        // This offers one new-child option: a fresh detail item created by DefFactory and placed
        // in the detail-item reference.
        newChildDescriptors.add(createChildParameter(DefPackage.eINSTANCE.getdetail_DetailItem(),
             DefFactory.eINSTANCE.createdetailItem()));
    }

    @Override
    public ResourceLocator getResourceLocator() {
        return ReportDefEditPlugin.INSTANCE;
    }

    @Override
    public String getString(String key) {
        return Messages.getString(key);
    }

    /**
     * Fills the key's message pattern with two arguments through Messages.
     */
    protected String getString(String key, String s1, String s2) {
        return Messages.getString(key, new Object[] { s1, s2 });
    }

}
