/*
 * Presents a groupId object in the editor through a Display flag and a TextField child feature.
 * The flag is shown both as an editable boolean property and in the label. getPropertyDescriptors
 * and getChildrenFeatures build their lists once, and getText reads the same flag. notifyChanged
 * relabels the node when the flag changes and refreshes its content when the text field changes.
 * Strings come from Messages and images from ReportDefEditPlugin.
 */
package com.obbenor.woodstock.bi.plugin.def.provider;

import com.obbenor.woodstock.bi.plugin.def.DefFactory;
import com.obbenor.woodstock.bi.plugin.def.DefPackage;
import com.obbenor.woodstock.bi.plugin.def.Messages;
import com.obbenor.woodstock.bi.plugin.def.groupId;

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

public class groupIdItemProvider extends ItemProviderAdapter implements IEditingDomainItemProvider, IStructuredItemContentProvider,
        ITreeItemContentProvider, IItemLabelProvider, IItemPropertySource {
    public groupIdItemProvider(final AdapterFactory adapterFactory) {
        super(adapterFactory);
    }

    /**
     * The Display descriptor is appended after the base ones, on the first call only. Later calls
     * return the cached list.
     */
    public List getPropertyDescriptors(final Object object) {
        if (this.itemPropertyDescriptors == null) {
            super.getPropertyDescriptors(object);
            this.addDisplayPropertyDescriptor(object);
        }
        return this.itemPropertyDescriptors;
    }

    protected void addDisplayPropertyDescriptor(final Object object) {
        // The cast requires a ComposeableAdapterFactory. The descriptor is settable and uses the
        // boolean value image, so the property sheet edits Display as true or false.
        this.itemPropertyDescriptors.add(this.createItemPropertyDescriptor(((ComposeableAdapterFactory) this.adapterFactory).getRootAdapterFactory(),
                this.getResourceLocator(), this.getString("_UI_groupId_display_feature"),
                this.getString("_UI_Property_groupId_display_description"), DefPackage.eINSTANCE.getgroupId_Display(), true,
                ItemPropertyDescriptor.BOOLEAN_VALUE_IMAGE, (String) null, (String[]) null));
    }

    public Collection getChildrenFeatures(final Object o) {
        // The base call creates the list before TextField is added. The null check stops it from
        // being added again.
        if (this.childrenFeatures == null) {
            super.getChildrenFeatures(o);
            this.childrenFeatures.add(DefPackage.eINSTANCE.getgroupId_TextField());
        }
        return this.childrenFeatures;
    }

    public Object getImage(final Object o) {
        return this.getResourceLocator().getImage("full/obj16/groupId");
    }

    public String getText(final Object o) {
        // The argument must be a groupId. The flag is turned into the text "true" or "false" and
        // passed as the single argument, so the colon form is used even when Display is false.
        return this.getString("_UI_groupId_type_with_Colon", Boolean.toString(((groupId) o).isDisplay()));
    }

    public void notifyChanged(final Notification notification) {
        updateChildren(notification);

        switch (notification.getFeatureID(groupId.class)) {
        case DefPackage.GROUP_ID__DISPLAY: {
            // Display affects only the label, so viewers relabel the node without reloading its
            // children.
            this.fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), false, true));
            break;
        }
        case DefPackage.GROUP_ID__TEXT_FIELD: {
            // TextField changes the children, so viewers refresh the content and keep the label.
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
        collection.add(this.createChildParameter(DefPackage.eINSTANCE.getgroupId_TextField(), DefFactory.eINSTANCE.createtextField()));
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
