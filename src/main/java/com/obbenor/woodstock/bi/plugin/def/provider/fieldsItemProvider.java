/*
 * Adapts fields container objects for EMF editing views. It shows a fixed image and label, exposes
 * the field reference as its children, and offers a new field as its one added new-child choice.
 * It adds no properties of its own. Its notifyChanged asks viewers to refresh the structure
 * whenever that child list changes.
 */
package com.obbenor.woodstock.bi.plugin.def.provider;

import com.obbenor.woodstock.bi.plugin.def.DefFactory;
import com.obbenor.woodstock.bi.plugin.def.DefPackage;
import com.obbenor.woodstock.bi.plugin.def.Messages;
import com.obbenor.woodstock.bi.plugin.def.fields;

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

public class fieldsItemProvider extends ItemProviderAdapter implements IEditingDomainItemProvider, IStructuredItemContentProvider, ITreeItemContentProvider, IItemLabelProvider, IItemPropertySource {
    public fieldsItemProvider(AdapterFactory adapterFactory) {
        super(adapterFactory);
    }

    @Override
    public List getPropertyDescriptors(Object object) {
        // Only the inherited descriptors are created here, and the null check limits that to the
        // first call.
        if (itemPropertyDescriptors == null) {
            super.getPropertyDescriptors(object);

        }
        return itemPropertyDescriptors;
    }

    @Override
    public Collection getChildrenFeatures(Object object) {
        // The field reference is added once to the cached list. This tells tree views and child
        // commands where a fields object's children live.
        if (childrenFeatures == null) {
            super.getChildrenFeatures(object);
            childrenFeatures.add(DefPackage.eINSTANCE.getfields_Field());
        }
        return childrenFeatures;
    }

    public Object getImage(Object object) {
        return getResourceLocator().getImage("full/obj16/fields"); //$NON-NLS-1$
    }

    public String getText(Object object) {
        // The label is constant, so two fields containers cannot be told apart by their text.
        return getString("_UI_fields_type"); //$NON-NLS-1$
    }

    @Override
    public void notifyChanged(Notification notification) {
        updateChildren(notification);

        switch (notification.getFeatureID(fields.class)) {
            case DefPackage.FIELDS__FIELD:
                // A change to the field list needs a structural refresh, so the flags request a
                // content refresh and no label update.
                fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), true, false));
                return;
        }
        super.notifyChanged(notification);
    }

    @Override
    protected void collectNewChildDescriptors(Collection newChildDescriptors, Object object) {
        super.collectNewChildDescriptors(newChildDescriptors, object);

        // createfield builds the prototype object that is placed in the field reference when this
        // choice is used.
        newChildDescriptors.add(createChildParameter(DefPackage.eINSTANCE.getfields_Field(),
             DefFactory.eINSTANCE.createfield()));
    }

    @Override
    public ResourceLocator getResourceLocator() {
        return ReportDefEditPlugin.INSTANCE;
    }

    /**
     * No getString overload taking arguments is declared, because this label never includes model
     * values.
     */
    @Override
    public String getString(String key) {
        return Messages.getString(key);
    }

}
