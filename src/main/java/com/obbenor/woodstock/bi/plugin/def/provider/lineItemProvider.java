/*
 * Supplies the editor's view of a line model object: a tree label showing its x and y position, a
 * fixed icon, and six editable property-sheet entries for height, alignment, back color, width, x
 * and y. getPropertyDescriptors creates the descriptor list on its first call, and the six add
 * methods each append one entry that is cached for the provider's lifetime. When any of the six
 * attributes changes, notifyChanged sends viewers a label-only refresh. Strings come from
 * Messages, and icons come from the plug-in's resource locator.
 */
package com.obbenor.woodstock.bi.plugin.def.provider;

import com.obbenor.woodstock.bi.plugin.def.DefPackage;
import com.obbenor.woodstock.bi.plugin.def.Messages;
import com.obbenor.woodstock.bi.plugin.def.line;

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
 * The cached descriptor list is per instance, so it is shared by all line objects adapted by this
 * provider.
 */
public class lineItemProvider
	extends ItemProviderAdapter
	implements
		IEditingDomainItemProvider,	
		IStructuredItemContentProvider,
		ITreeItemContentProvider,
		IItemLabelProvider,
		IItemPropertySource {	
	public lineItemProvider(AdapterFactory adapterFactory) {	
		super(adapterFactory);
	}	

	@Override
	public List getPropertyDescriptors(Object object) {	
		// The list is filled once. The superclass call creates the empty list, and the add calls
		// that follow depend on it existing. Repeated calls return the same list untouched.
		if (itemPropertyDescriptors == null) {	
			super.getPropertyDescriptors(object);

			// The entries keep this call order in the returned list.
			addHeightPropertyDescriptor(object);
			addAlignPropertyDescriptor(object);
			addBackColorPropertyDescriptor(object);
			addWidthPropertyDescriptor(object);
			addXPropertyDescriptor(object);
			addYPropertyDescriptor(object);
		}	
		return itemPropertyDescriptors;
	}	

	protected void addHeightPropertyDescriptor(Object object) {	
		// Every entry here is settable, with null category and filter flags. adapterFactory must
		// be a ComposeableAdapterFactory for the cast to succeed, and its root factory is what the
		// descriptor uses to adapt values.
		itemPropertyDescriptors.add	
			(createItemPropertyDescriptor
				(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),	
				 getResourceLocator(),	
				 getString("_UI_line_height_feature"),	
				 getString("_UI_Property_line_height_description"),	
				 DefPackage.eINSTANCE.getline_Height(),	
				 true,	
				 ItemPropertyDescriptor.INTEGRAL_VALUE_IMAGE,
				 null,	
				 null));	
	}	

	protected void addAlignPropertyDescriptor(Object object) {	
		// Height, x and y carry the integral-value icon. Align, back color and width carry the
		// generic one.
		itemPropertyDescriptors.add	
			(createItemPropertyDescriptor
				(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),	
				 getResourceLocator(),	
				 getString("_UI_line_align_feature"),	
				 getString("_UI_Property_line_align_description"),	
				 DefPackage.eINSTANCE.getline_Align(),	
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
				 getString("_UI_line_backColor_feature"),	
				 getString("_UI_Property_line_backColor_description"),	
				 DefPackage.eINSTANCE.getline_BackColor(),	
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
				 getString("_UI_line_width_feature"),	
				 getString("_UI_Property_line_width_description"),	
				 DefPackage.eINSTANCE.getline_Width(),	
				 true,	
				 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
				 null,	
				 null));	
	}	

	protected void addXPropertyDescriptor(Object object) {	
		itemPropertyDescriptors.add	
			(createItemPropertyDescriptor
				(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),	
				 getResourceLocator(),	
				 getString("_UI_line_x_feature"),	
				 getString("_UI_Property_line_x_description"),	
				 DefPackage.eINSTANCE.getline_X(),	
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
				 getString("_UI_line_y_feature"),	
				 getString("_UI_Property_line_y_description"),	
				 DefPackage.eINSTANCE.getline_Y(),	
				 true,	
				 ItemPropertyDescriptor.INTEGRAL_VALUE_IMAGE,
				 null,	
				 null));	
	}	

	@Override	
	public Object getImage(Object object) {
		// The same fixed icon is returned for every line.
		return getResourceLocator().getImage("full/obj16/line");	
	}	

	@Override	
	public String getText(Object object) {	
		line lineElement = (line)object;	
		// Builds the position text by string concatenation, so a line at x 10 and y 20 gives "(10,
		// 20)".
		String value = "(" + lineElement.getX() + ", " + lineElement.getY() + ")";
		
		// Unlike the other labels, this always uses the colon form, because the position text is
		// never empty.
		return getString("_UI_line_type_with_Colon", value);	
	}	

	@Override	
	public void notifyChanged(Notification notification) {	
		// Children are updated ahead of the switch so both exit paths leave them current.
		updateChildren(notification);	

		// feature IDs of the line's own attributes
		switch (notification.getFeatureID(line.class)) {	
			case DefPackage.LINE__HEIGHT:	
			case DefPackage.LINE__ALIGN:	
			case DefPackage.LINE__BACK_COLOR:	
			case DefPackage.LINE__WIDTH:	
			case DefPackage.LINE__X:	
			case DefPackage.LINE__Y:	
				// Requests a label update without a content refresh, which also covers x and y
				// changing the tree text. The return stops the superclass from seeing these six
				// features.
				fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), false, true));	
				return;
		}	
		super.notifyChanged(notification);	
	}	

	@Override	
	protected void collectNewChildDescriptors(Collection newChildDescriptors, Object object) {	
		// Offers only the child descriptors the superclass collects.
		super.collectNewChildDescriptors(newChildDescriptors, object);	
	}

	/**
	 * Return the resource locator for this item provider's resources.
	 */
	public ResourceLocator getResourceLocator() {
		return ReportDefEditPlugin.INSTANCE;
	}

	public String getString(String key) {
		// Resolves keys through Messages in place of the inherited resource-locator lookup.
		return Messages.getString(key);
	}

	protected String getString(String key,String arg1) {
		// The single argument is wrapped in a one-element array, as used for the position label.
		return Messages.getString(key, new Object[] {arg1});
	}
}
