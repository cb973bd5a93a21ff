/*
 * Supplies the editor's view of a label model object: a tree label built from its value text, a
 * fixed icon, and ten editable property-sheet entries for size, alignment, colors, font, position
 * and value. getPropertyDescriptors builds the descriptor list once per provider instance and
 * returns it on every later call, with each add method appending exactly one entry. A change to
 * any of those ten attributes is forwarded to viewers as a label-only refresh. Text lookups go
 * through Messages, and icons go through the plug-in's resource locator.
 */
package com.obbenor.woodstock.bi.plugin.def.provider;

import com.obbenor.woodstock.bi.plugin.def.DefPackage;
import com.obbenor.woodstock.bi.plugin.def.Messages;
import com.obbenor.woodstock.bi.plugin.def.label;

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

/**
 * Because the cached descriptor list is held on the instance, every label object served by this
 * provider sees the same list.
 */
public class labelItemProvider
	extends ItemProviderAdapter
	implements
		IEditingDomainItemProvider,	
		IStructuredItemContentProvider,
		ITreeItemContentProvider,
		IItemLabelProvider,
		IItemPropertySource {	
	public labelItemProvider(AdapterFactory adapterFactory) {	
		super(adapterFactory);
	}	

	@Override
	public List getPropertyDescriptors(Object object) {	
		// Only the first call fills the list. super.getPropertyDescriptors creates the empty list,
		// so it has to precede the add calls, which would otherwise append to null. After that,
		// the object argument no longer affects the result.
		if (itemPropertyDescriptors == null) {	
			super.getPropertyDescriptors(object);

			// The entries appear in the list in exactly this call order, from height first to
			// value last.
			addHeightPropertyDescriptor(object);
			addAlignPropertyDescriptor(object);
			addBackColorPropertyDescriptor(object);
			addFontPropertyDescriptor(object);
			addFontSizePropertyDescriptor(object);
			addFontColorPropertyDescriptor(object);
			addWidthPropertyDescriptor(object);
			addXPropertyDescriptor(object);
			addYPropertyDescriptor(object);
			addValuePropertyDescriptor(object);
		}	
		return itemPropertyDescriptors;
	}	

	protected void addHeightPropertyDescriptor(Object object) {	
		// Each entry is settable and has no category or filter flags. The cast assumes
		// adapterFactory is a ComposeableAdapterFactory and throws ClassCastException otherwise.
		// The root of the composed factory is handed to the descriptor so that it adapts values
		// through the full factory chain.
		itemPropertyDescriptors.add	
			(createItemPropertyDescriptor
				(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),	
				 getResourceLocator(),	
				 getString("_UI_label_height_feature"),	
				 getString("_UI_Property_label_height_description"),	
				 DefPackage.eINSTANCE.getlabel_Height(),	
				 true,	
				 ItemPropertyDescriptor.INTEGRAL_VALUE_IMAGE,
				 null,	
				 null));	
	}	

	protected void addAlignPropertyDescriptor(Object object) {	
		// Only height, x and y use the integral-value icon. Align, the colors, font, font size,
		// width and value use the generic one.
		itemPropertyDescriptors.add	
			(createItemPropertyDescriptor
				(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),	
				 getResourceLocator(),	
				 getString("_UI_label_align_feature"),	
				 getString("_UI_Property_label_align_description"),	
				 DefPackage.eINSTANCE.getlabel_Align(),	
				 true,	
				 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
				 null,	
				 null));	
	}	

	protected void addBackColorPropertyDescriptor(Object object) {	
		itemPropertyDescriptors.add	
			(createItemPropertyDescriptor
				(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),	
				 getResourceLocator(),	
				 getString("_UI_label_backColor_feature"),	
				 getString("_UI_Property_label_backColor_description"),	
				 DefPackage.eINSTANCE.getlabel_BackColor(),	
				 true,	
				 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
				 null,	
				 null));	
	}	

	protected void addFontPropertyDescriptor(Object object) {	
		itemPropertyDescriptors.add	
			(createItemPropertyDescriptor
				(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),	
				 getResourceLocator(),	
				 getString("_UI_label_font_feature"),	
				 getString("_UI_Property_label_font_description"),	
				 DefPackage.eINSTANCE.getlabel_Font(),	
				 true,	
				 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
				 null,	
				 null));	
	}	

	protected void addFontSizePropertyDescriptor(Object object) {	
		itemPropertyDescriptors.add	
			(createItemPropertyDescriptor
				(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),	
				 getResourceLocator(),	
				 getString("_UI_label_fontSize_feature"),	
				 getString("_UI_Property_label_fontSize_description"),	
				 DefPackage.eINSTANCE.getlabel_FontSize(),	
				 true,	
				 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
				 null,	
				 null));	
	}	

	protected void addFontColorPropertyDescriptor(Object object) {	
		itemPropertyDescriptors.add	
			(createItemPropertyDescriptor
				(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),	
				 getResourceLocator(),	
				 getString("_UI_label_fontColor_feature"),	
				 getString("_UI_Property_label_fontColor_description"),	
				 DefPackage.eINSTANCE.getlabel_FontColor(),	
				 true,	
				 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
				 null,	
				 null));	
	}	

	protected void addWidthPropertyDescriptor(Object object) {	
		itemPropertyDescriptors.add	
			(createItemPropertyDescriptor
				(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),	
				 getResourceLocator(),	
				 getString("_UI_label_width_feature"),	
				 getString("_UI_Property_label_width_description"),	
				 DefPackage.eINSTANCE.getlabel_Width(),	
				 true,	
				 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
				 null,	
				 null));	
	}	

	protected void addXPropertyDescriptor(Object object) {	
		// X and y follow width here, but they are listed after width and before value.
		itemPropertyDescriptors.add	
			(createItemPropertyDescriptor
				(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),	
				 getResourceLocator(),	
				 getString("_UI_label_x_feature"),	
				 getString("_UI_Property_label_x_description"),	
				 DefPackage.eINSTANCE.getlabel_X(),	
				 true,	
				 ItemPropertyDescriptor.INTEGRAL_VALUE_IMAGE,
				 null,	
				 null));	
	}	

	protected void addYPropertyDescriptor(Object object) {	
		itemPropertyDescriptors.add	
			(createItemPropertyDescriptor
				(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),	
				 getResourceLocator(),	
				 getString("_UI_label_y_feature"),	
				 getString("_UI_Property_label_y_description"),	
				 DefPackage.eINSTANCE.getlabel_Y(),	
				 true,	
				 ItemPropertyDescriptor.INTEGRAL_VALUE_IMAGE,
				 null,	
				 null));	
	}	

	protected void addValuePropertyDescriptor(Object object) {	
		itemPropertyDescriptors.add	
			(createItemPropertyDescriptor
				(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),	
				 getResourceLocator(),	
				 getString("_UI_label_value_feature"),	
				 getString("_UI_Property_label_value_description"),	
				 DefPackage.eINSTANCE.getlabel_Value(),	
				 true,	
				 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
				 null,	
				 null));	
	}	

	@Override	
	public Object getImage(Object object) {
		// The icon key is fixed, so every label shows the same icon regardless of its attributes.
		return getResourceLocator().getImage("full/obj16/label");	
	}	

	@Override	
	public String getText(Object object) {	
		label labelElement = (label)object;	
		// The bare type label is used when the element is null or its value is null or empty.
		// Otherwise the value fills the colon form, so a value of "Total" yields
		// _UI_label_type_with_Colon formatted with "Total". getValue is called up to three times,
		// once per check and once for the text.
		return labelElement  == null || labelElement.getValue() == null  || labelElement.getValue().length() == 0 ?	
			getString("_UI_label_type") :	
			getString("_UI_label_type_with_Colon", labelElement.getValue());	
	}	

	@Override	
	public void notifyChanged(Notification notification) {	
		// Child wrappers are refreshed first, so they are current whether or not the switch
		// returns early.
		updateChildren(notification);	

		// feature IDs of the label's own attributes
		switch (notification.getFeatureID(label.class)) {	
			case DefPackage.LABEL__HEIGHT:	
			case DefPackage.LABEL__ALIGN:	
			case DefPackage.LABEL__BACK_COLOR:	
			case DefPackage.LABEL__FONT:	
			case DefPackage.LABEL__FONT_SIZE:	
			case DefPackage.LABEL__FONT_COLOR:	
			case DefPackage.LABEL__WIDTH:	
			case DefPackage.LABEL__X:	
			case DefPackage.LABEL__Y:	
			case DefPackage.LABEL__VALUE:	
				// The false/true flags mean no content refresh and a label update, because any of
				// these attributes can change the displayed text or property values. The return
				// keeps these ten features away from the superclass.
				fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), false, true));	
				return;
		}	
		super.notifyChanged(notification);	
	}	

	@Override	
	protected void collectNewChildDescriptors(Collection newChildDescriptors, Object object) {	
		// Adds nothing beyond what the superclass collects.
		super.collectNewChildDescriptors(newChildDescriptors, object);	
	}

	/**
	 * Return the resource locator for this item provider's resources.
	 */
	public ResourceLocator getResourceLocator() {
		// The resource locator is used for icons and descriptor resources, while strings bypass it
		// through the getString overrides below.
		return ReportDefEditPlugin.INSTANCE;
	}

	public String getString(String key) {
		// Shadows the inherited string lookup so that every key in this class is resolved by
		// Messages.
		return Messages.getString(key);
	}

	protected String getString(String key,String arg1) {
		// Passes the one argument to Messages as a single-element array, for the colon-form
		// labels.
		return Messages.getString(key, new Object[] {arg1});
	}
}
