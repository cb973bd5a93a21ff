/*
 * Adapts detailValue model objects for EMF editing views. It lists seven editable properties: the
 * displayed value, width, alignment, background colour, font, font size and font colour. It gives
 * each object an image and a label built from its value, and adds no children of its own. The
 * property list is built on the first getPropertyDescriptors call and cached in the inherited
 * field. notifyChanged maps a change to any of the seven attributes to a label-only viewer update.
 * Text comes from Messages and images from the locator returned by getResourceLocator, so those
 * two overrides decide where the shown strings and icons are found.
 */
package com.obbenor.woodstock.bi.plugin.def.provider;

import com.obbenor.woodstock.bi.plugin.def.DefPackage;
import com.obbenor.woodstock.bi.plugin.def.Messages;
import com.obbenor.woodstock.bi.plugin.def.detailValue;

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

public class detailValueItemProvider extends ItemProviderAdapter implements IEditingDomainItemProvider, IStructuredItemContentProvider, ITreeItemContentProvider, IItemLabelProvider, IItemPropertySource {
    public detailValueItemProvider(AdapterFactory adapterFactory) {
        super(adapterFactory);
    }

    @Override
    public List getPropertyDescriptors(Object object) {
        // Only the first call builds descriptors. The super call creates the empty list, and the
        // seven add methods then append to it in this order, which is the order the descriptors
        // are held in the list.
        if (itemPropertyDescriptors == null) {
            super.getPropertyDescriptors(object);

            addValuePropertyDescriptor(object);
            addWidthPropertyDescriptor(object);
            addAlignPropertyDescriptor(object);
            addBackColorPropertyDescriptor(object);
            addFontPropertyDescriptor(object);
            addFontSizePropertyDescriptor(object);
            addFontColorPropertyDescriptor(object);
        }
        return itemPropertyDescriptors;
    }

    protected void addValuePropertyDescriptor(Object object) {
        // Each descriptor gets the root adapter factory, so the cast requires a composeable
        // factory. The true argument makes the value editable, and the generic image marks it as a
        // plain value. The two null arguments leave out a category and filter flags.
        itemPropertyDescriptors.add(createItemPropertyDescriptor(((ComposeableAdapterFactory) adapterFactory).getRootAdapterFactory(),
                 getResourceLocator(),
                 getString("_UI_detailValue_value_feature"),
                 getString("_UI_Property_detailValue_value_description"),
                 DefPackage.eINSTANCE.getdetailValue_Value(),
                 true,
                 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
                 null,
                 null));
    }

    protected void addWidthPropertyDescriptor(Object object) {
        // Width follows the same pattern; only the label key, the description key and the feature
        // differ.
        itemPropertyDescriptors.add(createItemPropertyDescriptor(((ComposeableAdapterFactory) adapterFactory).getRootAdapterFactory(),
                 getResourceLocator(),
                 getString("_UI_detailValue_width_feature"),
                 getString("_UI_Property_detailValue_width_description"),
                 DefPackage.eINSTANCE.getdetailValue_Width(),
                 true,
                 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
                 null,
                 null));
    }

    protected void addAlignPropertyDescriptor(Object object) {
        // Alignment is editable on the same terms as the other attributes.
        itemPropertyDescriptors.add(createItemPropertyDescriptor(((ComposeableAdapterFactory) adapterFactory).getRootAdapterFactory(),
                 getResourceLocator(),
                 getString("_UI_detailValue_align_feature"),
                 getString("_UI_Property_detailValue_align_description"),
                 DefPackage.eINSTANCE.getdetailValue_Align(),
                 true,
                 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
                 null,
                 null));
    }

    protected void addBackColorPropertyDescriptor(Object object) {
        // The background colour descriptor is bound to its own feature from DefPackage, so each
        // property edits only its own attribute.
        itemPropertyDescriptors.add(createItemPropertyDescriptor(((ComposeableAdapterFactory) adapterFactory).getRootAdapterFactory(),
                 getResourceLocator(),
                 getString("_UI_detailValue_backColor_feature"),
                 getString("_UI_Property_detailValue_backColor_description"),
                 DefPackage.eINSTANCE.getdetailValue_BackColor(),
                 true,
                 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
                 null,
                 null));
    }

    protected void addFontPropertyDescriptor(Object object) {
        itemPropertyDescriptors.add(createItemPropertyDescriptor(((ComposeableAdapterFactory) adapterFactory).getRootAdapterFactory(),
                 getResourceLocator(),
                 getString("_UI_detailValue_font_feature"),
                 getString("_UI_Property_detailValue_font_description"),
                 DefPackage.eINSTANCE.getdetailValue_Font(),
                 true,
                 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
                 null,
                 null));
    }

    protected void addFontSizePropertyDescriptor(Object object) {
        // Font size uses the generic value image like every other descriptor here, unlike the
        // integral image the detail heights use.
        itemPropertyDescriptors.add(createItemPropertyDescriptor(((ComposeableAdapterFactory) adapterFactory).getRootAdapterFactory(),
                 getResourceLocator(),
                 getString("_UI_detailValue_fontSize_feature"),
                 getString("_UI_Property_detailValue_fontSize_description"),
                 DefPackage.eINSTANCE.getdetailValue_FontSize(),
                 true,
                 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
                 null,
                 null));
    }

    protected void addFontColorPropertyDescriptor(Object object) {
        itemPropertyDescriptors.add(createItemPropertyDescriptor(((ComposeableAdapterFactory) adapterFactory).getRootAdapterFactory(),
                 getResourceLocator(),
                 getString("_UI_detailValue_fontColor_feature"),
                 getString("_UI_Property_detailValue_fontColor_description"),
                 DefPackage.eINSTANCE.getdetailValue_FontColor(),
                 true,
                 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
                 null,
                 null));
    }

    public Object getImage(Object object) {
        // The image path is fixed, so every detailValue shows the same icon whatever its
        // attributes are.
        return getResourceLocator().getImage("full/obj16/detailValue"); //$NON-NLS-1$
    }

    public String getText(Object object) {
        // The cast assumes the adapter was handed a detailValue; any other type throws
        // ClassCastException.
        String labelText = ((detailValue) object).getValue();
        // A null or empty value yields the plain type label. Otherwise the value is passed into
        // the with-colon message; for example, a value of "Total" becomes that pattern's single
        // argument.
        return labelText == null || labelText.length() == 0 ? getString("_UI_detailValue_type") :
            getString("_UI_detailValue_type_with_Colon", labelText); //$NON-NLS-1$
    }

    @Override
    public void notifyChanged(Notification notification) {
        // This refreshes cached child wrappers first. This class adds no child features, so it has
        // nothing of its own for them to track.
        updateChildren(notification);

        switch (notification.getFeatureID(detailValue.class)) {
            case DefPackage.DETAIL_VALUE__VALUE:
            case DefPackage.DETAIL_VALUE__WIDTH:
            case DefPackage.DETAIL_VALUE__ALIGN:
            case DefPackage.DETAIL_VALUE__BACK_COLOR:
            case DefPackage.DETAIL_VALUE__FONT:
            case DefPackage.DETAIL_VALUE__FONT_SIZE:
            case DefPackage.DETAIL_VALUE__FONT_COLOR:
                // All seven attributes are plain values, so the flags ask for a label update and
                // no content refresh.
                fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), false, true));
                return;
        }
        // Any other feature goes to the inherited handler.
        super.notifyChanged(notification);
    }

    @Override
    protected void collectNewChildDescriptors(Collection newChildDescriptors, Object object) {
        // Only the inherited choices are offered; no child types are added.
        super.collectNewChildDescriptors(newChildDescriptors, object);
    }

    @Override
    public ResourceLocator getResourceLocator() {
        // Both the images and the resource locator handed to each descriptor come from this
        // instance.
        return ReportDefEditPlugin.INSTANCE;
    }

    @Override
    public String getString(String key) {
        // Overridden so that every label and description key resolves through Messages rather than
        // through the resource locator.
        return Messages.getString(key);
    }

    protected String getString(String key, String s) {
        // Wraps the one argument in an array for Messages; getText uses this to build the
        // with-colon label.
        return Messages.getString(key, new Object[] { s });
    }
}
