/*
 * Presents a groupFooter object in the editor as a container with no editable properties and five
 * child features: text fields, lines, charts, rectangles and images. getChildrenFeatures names
 * those features, and notifyChanged refreshes the node's content when any of them changes.
 * collectNewChildDescriptors offers one new object of each kind, in the same order. Strings come
 * from Messages and images from ReportDefEditPlugin.
 */
package com.obbenor.woodstock.bi.plugin.def.provider;

import com.obbenor.woodstock.bi.plugin.def.DefFactory;
import com.obbenor.woodstock.bi.plugin.def.DefPackage;
import com.obbenor.woodstock.bi.plugin.def.Messages;
import com.obbenor.woodstock.bi.plugin.def.groupFooter;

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

public class groupFooterItemProvider extends ItemProviderAdapter implements IEditingDomainItemProvider, IStructuredItemContentProvider,
        ITreeItemContentProvider, IItemLabelProvider, IItemPropertySource {
    public groupFooterItemProvider(final AdapterFactory adapterFactory) {
        super(adapterFactory);
    }

    /**
     * No properties are added beyond the base ones. The list is built on the first call and reused
     * after that.
     */
    public List getPropertyDescriptors(final Object object) {
        if (this.itemPropertyDescriptors == null) {
            super.getPropertyDescriptors(object);
        }
        return this.itemPropertyDescriptors;
    }

    public Collection getChildrenFeatures(final Object o) {
        // Built once: the base call creates the list, then the five features are appended in the
        // order in which the tree lists children. A feature added here without a matching case in
        // notifyChanged has its changes handled only by the base class.
        if (this.childrenFeatures == null) {
            super.getChildrenFeatures(o);
            this.childrenFeatures.add(DefPackage.eINSTANCE.getgroupFooter_TextField());
            this.childrenFeatures.add(DefPackage.eINSTANCE.getgroupFooter_Line());
            this.childrenFeatures.add(DefPackage.eINSTANCE.getgroupFooter_Chart());
            this.childrenFeatures.add(DefPackage.eINSTANCE.getgroupFooter_Rectangle());
            this.childrenFeatures.add(DefPackage.eINSTANCE.getgroupFooter_Image());
        }
        return this.childrenFeatures;
    }

    protected EStructuralFeature getChildFeature(final Object object, final Object child) {
        // Defers to the base lookup, which picks the feature from getChildrenFeatures that can
        // hold the given child.
        return super.getChildFeature(object, child);
    }

    public Object getImage(final Object o) {
        return this.getResourceLocator().getImage("full/obj16/groupFooter");
    }

    public String getText(final Object o) {
        return this.getString("_UI_groupFooter_type");
    }

    public void notifyChanged(final Notification notification) {
        // Cached child wrappers are updated first so the refresh below sees the current children.
        updateChildren(notification);

        switch (notification.getFeatureID(groupFooter.class)) {
        case DefPackage.GROUP_FOOTER__TEXT_FIELD:
        case DefPackage.GROUP_FOOTER__LINE:
        case DefPackage.GROUP_FOOTER__CHART:
        case DefPackage.GROUP_FOOTER__RECTANGLE:
        case DefPackage.GROUP_FOOTER__IMAGE: {
            // One of the five containment features changed, so viewers refresh the node's content
            // and keep its label.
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
        // Each descriptor pairs a feature with a new, empty object from DefFactory. The editor
        // offers these as the choices for creating a child here.
        super.collectNewChildDescriptors(collection, o);
        collection.add(this.createChildParameter(DefPackage.eINSTANCE.getgroupFooter_TextField(), DefFactory.eINSTANCE.createtextField()));
        collection.add(this.createChildParameter(DefPackage.eINSTANCE.getgroupFooter_Line(), DefFactory.eINSTANCE.createline()));
        collection.add(this.createChildParameter(DefPackage.eINSTANCE.getgroupFooter_Chart(), DefFactory.eINSTANCE.createchart()));
        collection.add(this.createChildParameter(DefPackage.eINSTANCE.getgroupFooter_Rectangle(), DefFactory.eINSTANCE.createrectangle()));
        collection.add(this.createChildParameter(DefPackage.eINSTANCE.getgroupFooter_Image(), DefFactory.eINSTANCE.createimage()));
    }

    public ResourceLocator getResourceLocator() {
        return ReportDefEditPlugin.INSTANCE;
    }

    public String getString(final String key) {
        return Messages.getString(key);
    }

    protected String getString(final String key, final String arg1, final String arg2) {
        return Messages.getString(key, new Object[] { arg1, arg2 });
    }
}
