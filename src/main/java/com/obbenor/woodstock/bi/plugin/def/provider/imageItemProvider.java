/*
 * Supplies the editor's view of an image model object: a tree label built from its url, one fixed
 * icon, and five editable property-sheet entries for url, height, width, foreground color and
 * background color. getPropertyDescriptors fills a descriptor list once per provider instance, and
 * each add method appends one entry to it. When the image reports a change to any of those five
 * attributes, notifyChanged forwards a label-only refresh to the viewers. Display strings are
 * looked up through Messages, while icons and descriptor resources come from the plug-in's
 * resource locator.
 */
package com.obbenor.woodstock.bi.plugin.def.provider;

import com.obbenor.woodstock.bi.plugin.def.DefPackage;
import com.obbenor.woodstock.bi.plugin.def.Messages;
import com.obbenor.woodstock.bi.plugin.def.image;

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
 * The descriptor list this provider caches belongs to the instance, so every object passed to it
 * receives the same list.
 */
public class imageItemProvider
	extends ItemProviderAdapter
	implements
		IEditingDomainItemProvider,	
		IStructuredItemContentProvider,
		ITreeItemContentProvider,
		IItemLabelProvider,
		IItemPropertySource {	
	public imageItemProvider(AdapterFactory adapterFactory) {	
		super(adapterFactory);
	}	

	@Override
	public List getPropertyDescriptors(Object object) {	
		// The list is built only on the first call. super.getPropertyDescriptors must run first
		// because it creates the empty list that the add methods append to. Later calls return the
		// cached list whatever object is passed.
		if (itemPropertyDescriptors == null) {	
			super.getPropertyDescriptors(object);

			// The call order sets the order of entries in the returned list.
			addUrlPropertyDescriptor(object);
			addHeightPropertyDescriptor(object);
			addWidthPropertyDescriptor(object);
			addForegroundColorPropertyDescriptor(object);
			addBackgroundColorPropertyDescriptor(object);
		}	
		return itemPropertyDescriptors;
	}	

	protected void addUrlPropertyDescriptor(Object object) {	
		// Adds a settable entry with no category and no filter flags. The cast requires
		// adapterFactory to be a ComposeableAdapterFactory, and otherwise throws
		// ClassCastException. The root factory is passed so the descriptor looks up item providers
		// through the top-level composed factory.
		itemPropertyDescriptors.add	
			(createItemPropertyDescriptor
				(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),	
				 getResourceLocator(),	
				 getString("_UI_image_url_feature"),	
				 getString("_UI_Property_image_url_description"),	
				 DefPackage.eINSTANCE.getimage_Url(),	
				 true,	
				 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
				 null,	
				 null));	
	}	

	protected void addHeightPropertyDescriptor(Object object) {	
		// Height and width use the integral-value icon in the property sheet, and the other three
		// entries use the generic one.
		itemPropertyDescriptors.add	
			(createItemPropertyDescriptor
				(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),	
				 getResourceLocator(),	
				 getString("_UI_image_height_feature"),	
				 getString("_UI_Property_image_height_description"),	
				 DefPackage.eINSTANCE.getimage_Height(),	
				 true,	
				 ItemPropertyDescriptor.INTEGRAL_VALUE_IMAGE,
				 null,	
				 null));	
	}	

	protected void addWidthPropertyDescriptor(Object object) {	
		itemPropertyDescriptors.add	
			(createItemPropertyDescriptor
				(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),	
				 getResourceLocator(),	
				 getString("_UI_image_width_feature"),	
				 getString("_UI_Property_image_width_description"),	
				 DefPackage.eINSTANCE.getimage_Width(),	
				 true,	
				 ItemPropertyDescriptor.INTEGRAL_VALUE_IMAGE,
				 null,	
				 null));	
	}	

	protected void addForegroundColorPropertyDescriptor(Object object) {	
		itemPropertyDescriptors.add	
			(createItemPropertyDescriptor
				(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),	
				 getResourceLocator(),	
				 getString("_UI_image_foregroundColor_feature"),	
				 getString("_UI_Property_image_foregroundColor_description"),	
				 DefPackage.eINSTANCE.getimage_ForegroundColor(),	
				 true,	
				 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
				 null,	
				 null));	
	}	

	protected void addBackgroundColorPropertyDescriptor(Object object) {	
		itemPropertyDescriptors.add	
			(createItemPropertyDescriptor
				(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),	
				 getResourceLocator(),	
				 getString("_UI_image_backgroundColor_feature"),	
				 getString("_UI_Property_image_backgroundColor_description"),	
				 DefPackage.eINSTANCE.getimage_BackgroundColor(),	
				 true,	
				 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
				 null,	
				 null));	
	}	

	@Override	
	public Object getImage(Object object) {
		// Every image gets the same icon whatever its state, and the resource locator resolves the
		// key.
		return getResourceLocator().getImage("full/obj16/image");	
	}	

	@Override	
	public String getText(Object object) {	
		// A null or empty url gives the bare type label. Otherwise the url becomes the argument of
		// the colon form, so url "logo.png" yields _UI_image_type_with_Colon formatted with
		// "logo.png".
		String label = ((image)object).getUrl();	
		return label == null || label.length() == 0 ?	
			getString("_UI_image_type") :	
			getString("_UI_image_type_with_Colon", label);	
	}	

	@Override	
	public void notifyChanged(Notification notification) {	
		// Children are updated before the switch, so both the early return and the superclass path
		// see them current.
		updateChildren(notification);	

		// feature IDs of the image's own attributes
		switch (notification.getFeatureID(image.class)) {	
			case DefPackage.IMAGE__URL:	
			case DefPackage.IMAGE__HEIGHT:	
			case DefPackage.IMAGE__WIDTH:	
			case DefPackage.IMAGE__FOREGROUND_COLOR:	
			case DefPackage.IMAGE__BACKGROUND_COLOR:	
				// The false/true flags ask viewers to update the notifier's label without
				// refreshing its content. Returning here means the superclass handles only
				// notifications about other features.
				fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), false, true));	
				return;
		}	
		super.notifyChanged(notification);	
	}	

	@Override	
	protected void collectNewChildDescriptors(Collection newChildDescriptors, Object object) {	
		// Contributes no child descriptors of its own, so only what the superclass collects is
		// offered.
		super.collectNewChildDescriptors(newChildDescriptors, object);	
	}

	/**
	 * Return the resource locator for this item provider's resources.
	 */
	public ResourceLocator getResourceLocator() {
		return ReportDefEditPlugin.INSTANCE;
	}

	public String getString(String key) {
		// Replaces the inherited lookup, so labels and descriptor texts come from Messages rather
		// than from the resource locator.
		return Messages.getString(key);
	}

	protected String getString(String key,String arg1) {
		// Wraps the single argument in a one-element array for Messages. The calls in this class
		// that pass a String argument bind to this overload.
		return Messages.getString(key, new Object[] {arg1});
	}
}
