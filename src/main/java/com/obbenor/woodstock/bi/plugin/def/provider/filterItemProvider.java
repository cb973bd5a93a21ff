/*
 * Adapts filter model objects for EMF editing views. It offers three editable properties (field,
 * label and control), a fixed image, and a text label built from the filter's field value.
 * Descriptors are created once on the first request and cached in the inherited list.
 * notifyChanged turns a change to any of the three attributes into a label-only viewer update and
 * passes other notifications to the inherited handler. Text comes from Messages and images from
 * the locator returned by getResourceLocator.
 */
package com.obbenor.woodstock.bi.plugin.def.provider;

import com.obbenor.woodstock.bi.plugin.def.DefPackage;
import com.obbenor.woodstock.bi.plugin.def.Messages;
import com.obbenor.woodstock.bi.plugin.def.filter;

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

public class filterItemProvider extends ItemProviderAdapter implements IEditingDomainItemProvider, IStructuredItemContentProvider, ITreeItemContentProvider, IItemLabelProvider, IItemPropertySource {
    public filterItemProvider(AdapterFactory adapterFactory) {
        super(adapterFactory);
    }

    @Override
    public List getPropertyDescriptors(Object object) {
        // The null check builds the list only once. The super call creates it, then the field,
        // label and control descriptors are appended in that order.
        if (itemPropertyDescriptors == null) {
            super.getPropertyDescriptors(object);

            addFieldPropertyDescriptor(object);
            addLabelPropertyDescriptor(object);
            addControlPropertyDescriptor(object);
        }
        return itemPropertyDescriptors;
    }

    protected void addFieldPropertyDescriptor(Object object) {
        // Casting to ComposeableAdapterFactory requires the constructor's factory to be
        // composeable. The root factory is what the descriptor uses to reach providers for related
        // objects.
        itemPropertyDescriptors.add(createItemPropertyDescriptor(((ComposeableAdapterFactory) adapterFactory).getRootAdapterFactory(),
                 getResourceLocator(),
                 getString("_UI_filter_field_feature"),
                 getString("_UI_Property_filter_field_description"),
                 DefPackage.eINSTANCE.getfilter_Field(),
                 true,
                 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
                 null,
                 null));
    }

    protected void addLabelPropertyDescriptor(Object object) {
        // Same layout as the field descriptor; the value is editable and uses the generic image.
        itemPropertyDescriptors.add(createItemPropertyDescriptor(((ComposeableAdapterFactory) adapterFactory).getRootAdapterFactory(),
                 getResourceLocator(),
                 getString("_UI_filter_label_feature"),
                 getString("_UI_Property_filter_label_description"),
                 DefPackage.eINSTANCE.getfilter_Label(),
                 true,
                 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
                 null,
                 null));
    }

    protected void addControlPropertyDescriptor(Object object) {
        // Control is likewise editable, with no category and no filter flags.
        itemPropertyDescriptors.add(createItemPropertyDescriptor(((ComposeableAdapterFactory) adapterFactory).getRootAdapterFactory(),
                 getResourceLocator(),
                 getString("_UI_filter_control_feature"),
                 getString("_UI_Property_filter_control_description"),
                 DefPackage.eINSTANCE.getfilter_Control(),
                 true,
                 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
                 null,
                 null));
    }

    public Object getImage(Object object) {
        return getResourceLocator().getImage("full/obj16/filter"); //$NON-NLS-1$
    }

    public String getText(Object object) {
        // The label is drawn from the field attribute, not the label attribute, so editing the
        // label attribute does not change the tree text.
        String labelText = ((filter) object).getField();
        // A null or empty field falls back to the bare type label. For a field of "region", the
        // with-colon message gets "region" as its single argument.
        return labelText == null || labelText.length() == 0 ? getString("_UI_filter_type") :
            getString("_UI_filter_type_with_Colon", labelText); //$NON-NLS-1$
    }

    @Override
    public void notifyChanged(Notification notification) {
        updateChildren(notification);

        switch (notification.getFeatureID(filter.class)) {
            case DefPackage.FILTER__FIELD:
            case DefPackage.FILTER__LABEL:
            case DefPackage.FILTER__CONTROL:
                // Each of the three attributes is a plain value, so a change to any of them
                // requests a label update without a content refresh.
                fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), false, true));
                return;
        }
        super.notifyChanged(notification);
    }

    @Override
    protected void collectNewChildDescriptors(Collection newChildDescriptors, Object object) {
        // Only the inherited new-child choices are offered.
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
        // Wraps the value for Messages, as getText needs for the with-colon label.
        return Messages.getString(key, new Object[] { s });
    }
}
