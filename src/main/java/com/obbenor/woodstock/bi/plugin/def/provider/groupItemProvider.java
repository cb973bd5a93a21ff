/*
 * Presents a group object in the editor through a Name property and two child features, one
 * holding a groupId and one holding a groupFooter. Name is editable and is shown in the label. The
 * provider builds its property and child-feature lists once. notifyChanged maps a Name change to a
 * relabel and a change to either child feature to a content refresh. New-child choices create one
 * groupId and one groupFooter through DefFactory.
 */
package com.obbenor.woodstock.bi.plugin.def.provider;

import com.obbenor.woodstock.bi.plugin.def.DefFactory;
import com.obbenor.woodstock.bi.plugin.def.DefPackage;
import com.obbenor.woodstock.bi.plugin.def.Messages;
import com.obbenor.woodstock.bi.plugin.def.group;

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

public class groupItemProvider extends ItemProviderAdapter implements IEditingDomainItemProvider, IStructuredItemContentProvider,
        ITreeItemContentProvider, IItemLabelProvider, IItemPropertySource {
    public groupItemProvider(final AdapterFactory adapterFactory) {
        super(adapterFactory);
    }

    /**
     * Name is appended after the base descriptors on the first call, and the same list is returned
     * from then on.
     */
    public List getPropertyDescriptors(final Object object) {
        if (this.itemPropertyDescriptors == null) {
            super.getPropertyDescriptors(object);
            this.addNamePropertyDescriptor(object);
        }
        return this.itemPropertyDescriptors;
    }

    protected void addNamePropertyDescriptor(final Object object) {
        // The cast requires a ComposeableAdapterFactory. Name is settable, uses the generic value
        // image, and has no category or filter flags.
        this.itemPropertyDescriptors.add(this.createItemPropertyDescriptor(((ComposeableAdapterFactory) this.adapterFactory).getRootAdapterFactory(),
                this.getResourceLocator(), this.getString("_UI_group_name_feature"), this.getString("_UI_Property_group_name_description"),
                DefPackage.eINSTANCE.getgroup_Name(), true, ItemPropertyDescriptor.GENERIC_VALUE_IMAGE, (String) null, (String[]) null));
    }

    public Collection getChildrenFeatures(final Object o) {
        // The base call creates the list. GroupId is added before GroupFooter, and the tree shows
        // children in that feature order.
        if (this.childrenFeatures == null) {
            super.getChildrenFeatures(o);
            this.childrenFeatures.add(DefPackage.eINSTANCE.getgroup_GroupId());
            this.childrenFeatures.add(DefPackage.eINSTANCE.getgroup_GroupFooter());
        }
        return this.childrenFeatures;
    }

    protected EStructuralFeature getChildFeature(final Object object, final Object child) {
        // Delegates to the base lookup, which searches the features returned by
        // getChildrenFeatures.
        return super.getChildFeature(object, child);
    }

    public Object getImage(final Object o) {
        return this.getResourceLocator().getImage("full/obj16/group");
    }

    public String getText(final Object o) {
        // The argument must be a group. A null or empty Name gives the plain type label. A name
        // such as "Totals" is passed as the single argument to the _with_Colon message.
        final String name = ((group) o).getName();
        return (name == null || name.length() == 0) ? this.getString("_UI_group_type") : this.getString("_UI_group_type_with_Colon", name);
    }

    public void notifyChanged(final Notification notification) {
        // Child wrappers are synced before any viewer notification goes out.
        updateChildren(notification);

        switch (notification.getFeatureID(group.class)) {
        case DefPackage.GROUP__NAME: {
            // Name feeds only the label, so the node is relabelled without a content refresh.
            this.fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), false, true));
            break;
        }
        case DefPackage.GROUP__GROUP_ID:
        case DefPackage.GROUP__GROUP_FOOTER: {
            // A change to either child feature alters the subtree, so viewers refresh the content
            // and keep the label.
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
        collection.add(this.createChildParameter(DefPackage.eINSTANCE.getgroup_GroupId(), DefFactory.eINSTANCE.creategroupId()));
        collection.add(this.createChildParameter(DefPackage.eINSTANCE.getgroup_GroupFooter(), DefFactory.eINSTANCE.creategroupFooter()));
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
