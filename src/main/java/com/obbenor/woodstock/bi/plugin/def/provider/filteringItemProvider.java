/*
 * Supplies the editor's view of a filtering object: a fixed type label and icon, no editable
 * properties, and a single child feature, Filter, that holds filter objects. The child feature
 * list is built once and then reused. A change to that feature triggers a refresh of the node's
 * contents in the tree. The new-child menu offers one newly created filter. Strings come from
 * Messages and images from ReportDefEditPlugin.
 */
package com.obbenor.woodstock.bi.plugin.def.provider;

import com.obbenor.woodstock.bi.plugin.def.DefFactory;
import com.obbenor.woodstock.bi.plugin.def.DefPackage;
import com.obbenor.woodstock.bi.plugin.def.Messages;
import com.obbenor.woodstock.bi.plugin.def.filtering;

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

public class filteringItemProvider extends ItemProviderAdapter implements IEditingDomainItemProvider, IStructuredItemContentProvider,
        ITreeItemContentProvider, IItemLabelProvider, IItemPropertySource {
    public filteringItemProvider(final AdapterFactory adapterFactory) {
        super(adapterFactory);
    }

    /**
     * Only the base descriptors are built, on the first call. The list is then cached in
     * itemPropertyDescriptors and returned unchanged for every later object.
     */
    public List getPropertyDescriptors(final Object object) {
        if (this.itemPropertyDescriptors == null) {
            super.getPropertyDescriptors(object);
        }
        return this.itemPropertyDescriptors;
    }

    public Collection getChildrenFeatures(final Object o) {
        // The base call creates the empty childrenFeatures list, so it must run before the add.
        // The null check keeps Filter from being added twice.
        if (this.childrenFeatures == null) {
            super.getChildrenFeatures(o);
            this.childrenFeatures.add(DefPackage.eINSTANCE.getfiltering_Filter());
        }
        return this.childrenFeatures;
    }

    public Object getImage(final Object o) {
        return this.getResourceLocator().getImage("full/obj16/filtering");
    }

    public String getText(final Object o) {
        return this.getString("_UI_filtering_type");
    }

    public void notifyChanged(final Notification notification) {
        // Cached child wrappers are brought up to date before viewers are told to refresh.
        updateChildren(notification);

        switch (notification.getFeatureID(filtering.class)) {
        case DefPackage.FILTERING__FILTER: {
            // A change to Filter alters the children, so viewers refresh the content under this
            // node but leave its label alone.
            this.fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), true, false));
            break;
        }
        default: {
            super.notifyChanged(notification);
            break;
        }
        }
    }

    protected void collectNewChildDescriptors(final Collection collection, final Object o) {
        super.collectNewChildDescriptors(collection, o);
        collection.add(this.createChildParameter(DefPackage.eINSTANCE.getfiltering_Filter(), DefFactory.eINSTANCE.createfilter()));
    }

    public ResourceLocator getResourceLocator() {
        return ReportDefEditPlugin.INSTANCE;
    }

    public String getString(final String key) {
        return Messages.getString(key);
    }
}
