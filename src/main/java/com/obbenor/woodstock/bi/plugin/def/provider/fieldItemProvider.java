/*
 * Adapts field model objects for EMF editing views. It offers editable name and data-type
 * properties, a fixed image, and a label that includes the field's name when it has one.
 * Descriptors are built once on the first request and cached. notifyChanged converts name and
 * data-type changes into label-only viewer updates and passes everything else to the inherited
 * handler. Strings come from Messages and images from the locator given by getResourceLocator.
 */
package com.obbenor.woodstock.bi.plugin.def.provider;

import com.obbenor.woodstock.bi.plugin.def.DefPackage;
import com.obbenor.woodstock.bi.plugin.def.Messages;
import com.obbenor.woodstock.bi.plugin.def.field;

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

public class fieldItemProvider extends ItemProviderAdapter implements IEditingDomainItemProvider, IStructuredItemContentProvider, ITreeItemContentProvider, IItemLabelProvider, IItemPropertySource {
    public fieldItemProvider(AdapterFactory adapterFactory) {
        super(adapterFactory);
    }

    @Override
    public List getPropertyDescriptors(Object object) {
        // This is a lazy one-time build: the super call creates the list, then the name and
        // data-type descriptors are appended in that order.
        if (itemPropertyDescriptors == null) {
            super.getPropertyDescriptors(object);

            addNamePropertyDescriptor(object);
            addDataTypePropertyDescriptor(object);
        }
        return itemPropertyDescriptors;
    }

    protected void addNamePropertyDescriptor(Object object) {
        // The cast needs a composeable adapter factory. The descriptor is editable and uses the
        // generic value image, with no category or filter flags.
        itemPropertyDescriptors.add(createItemPropertyDescriptor(((ComposeableAdapterFactory) adapterFactory).getRootAdapterFactory(),
                 getResourceLocator(),
                 getString("_UI_field_name_feature"),
                 getString("_UI_Property_field_name_description"),
                 DefPackage.eINSTANCE.getfield_Name(),
                 true,
                 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
                 null,
                 null));
    }

    protected void addDataTypePropertyDescriptor(Object object) {
        // Same shape as the name descriptor, but bound to the data-type feature.
        itemPropertyDescriptors.add(createItemPropertyDescriptor(((ComposeableAdapterFactory) adapterFactory).getRootAdapterFactory(),
                 getResourceLocator(),
                 getString("_UI_field_dataType_feature"),
                 getString("_UI_Property_field_dataType_description"),
                 DefPackage.eINSTANCE.getfield_DataType(),
                 true,
                 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
                 null,
                 null));
    }

    public Object getImage(Object object) {
        return getResourceLocator().getImage("full/obj16/field"); //$NON-NLS-1$
    }

    public String getText(Object object) {
        // The label is keyed on the name only; the data type never appears in it.
        String labelText = ((field) object).getName();
        // Null or empty names fall back to the plain type label. A name such as "amount" is
        // instead passed as the sole argument of the with-colon message.
        return labelText == null || labelText.length() == 0 ? getString("_UI_field_type") :  //$NON-NLS-1$
            getString("_UI_field_type_with_Colon", labelText); //$NON-NLS-1$
    }

    @Override
    public void notifyChanged(Notification notification) {
        updateChildren(notification);

        switch (notification.getFeatureID(field.class)) {
            case DefPackage.FIELD__NAME:
            case DefPackage.FIELD__DATA_TYPE:
                // Both features are plain values, so only the label is refreshed, not the
                // children.
                fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), false, true));
                return;
        }
        super.notifyChanged(notification);
    }

    @Override
    protected void collectNewChildDescriptors(Collection newChildDescriptors, Object object) {
        // No child types are added beyond the inherited ones.
        super.collectNewChildDescriptors(newChildDescriptors, object);
    }

    @Override
    public ResourceLocator getResourceLocator() {
        return ReportDefEditPlugin.INSTANCE;
    }

    @Override
    public String getString(String key) {
        return Messages.getString(key);
    }

    protected String getString(String key, String s) {
        // This single-argument form is what getText uses for the with-colon label.
        return Messages.getString(key, new Object[] { s });
    }

}
