/*
 * Presents a groupBy object in the editor with one editable Value property, no children, and a
 * label that shows the value when it is set. getPropertyDescriptors builds the property list once
 * and adds the Value descriptor. getText reads the same attribute, and notifyChanged relabels the
 * node when it changes. Text is looked up in Messages and images through ReportDefEditPlugin.
 */
package com.obbenor.woodstock.bi.plugin.def.provider;

import com.obbenor.woodstock.bi.plugin.def.DefPackage;
import com.obbenor.woodstock.bi.plugin.def.Messages;
import com.obbenor.woodstock.bi.plugin.def.groupBy;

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

public class groupByItemProvider extends ItemProviderAdapter implements IEditingDomainItemProvider, IStructuredItemContentProvider,
        ITreeItemContentProvider, IItemLabelProvider, IItemPropertySource {

    public groupByItemProvider(final AdapterFactory adapterFactory) {
        super(adapterFactory);
    }

    /**
     * The base call creates the list and Value is then appended. After the first call the cached
     * list is returned without rebuilding.
     */
    public List getPropertyDescriptors(final Object object) {
        if (this.itemPropertyDescriptors == null) {
            super.getPropertyDescriptors(object);
            this.addValuePropertyDescriptor(object);
        }
        return this.itemPropertyDescriptors;
    }

    protected void addValuePropertyDescriptor(final Object object) {
        // The adapter factory must be a ComposeableAdapterFactory or the cast fails. Passing the
        // root factory lets the descriptor reach providers across the whole composed set. Value is
        // settable, uses the generic value image, and has no category or filter flags.
        this.itemPropertyDescriptors.add(this.createItemPropertyDescriptor(((ComposeableAdapterFactory) this.adapterFactory).getRootAdapterFactory(),
                this.getResourceLocator(), this.getString("_UI_groupBy_value_feature"),
                this.getString("_UI_Property_groupBy_value_description"), DefPackage.eINSTANCE.getgroupBy_Value(), true,
                ItemPropertyDescriptor.GENERIC_VALUE_IMAGE, (String) null, (String[]) null));
    }

    public Object getImage(final Object o) {
        return this.getResourceLocator().getImage("full/obj16/groupBy");
    }

    public String getText(final Object o) {
        // The argument must be a groupBy. A null or empty value gives the plain type label. A
        // value such as "region" is passed as the single argument to the _with_Colon message.
        final String value = ((groupBy) o).getValue();
        return (value == null || value.length() == 0) ? this.getString("_UI_groupBy_type") : this.getString("_UI_groupBy_type_with_Colon", value);
    }

    public void notifyChanged(final Notification notification) {
        updateChildren(notification);

        switch (notification.getFeatureID(groupBy.class)) {
        case DefPackage.GROUP_BY__VALUE: {
            // Value changes only the label, so viewers relabel the node without refreshing its
            // content.
            this.fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), false, true));
            break;
        }
        default: {
            super.notifyChanged(notification);
            break;
        }
        }
    }

    protected void collectNewChildDescriptors(final Collection collection, final Object o) {
        // groupBy adds no new-child choices of its own, so only the base ones are collected.
        super.collectNewChildDescriptors(collection, o);
    }

    public ResourceLocator getResourceLocator() {
        return ReportDefEditPlugin.INSTANCE;
    }

    public String getString(final String key) {
        return Messages.getString(key);
    }

    protected String getString(final String key, final String arg) {
        return Messages.getString(key, new Object[] { arg });
    }
}
