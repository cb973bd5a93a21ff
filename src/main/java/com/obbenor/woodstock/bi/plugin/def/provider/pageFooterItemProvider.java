/*
 * Supplies the editor's view of a page footer model object: a tree label showing its
 * displayGroupId flag, a fixed icon, and one editable boolean property-sheet entry for that flag.
 * The descriptor list is built on the first getPropertyDescriptors call and cached on the
 * provider. When the flag changes, notifyChanged forwards a label-only refresh to viewers.
 */
package com.obbenor.woodstock.bi.plugin.def.provider;

import com.obbenor.woodstock.bi.plugin.def.DefPackage;
import com.obbenor.woodstock.bi.plugin.def.Messages;
import com.obbenor.woodstock.bi.plugin.def.pageFooter;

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

public class pageFooterItemProvider
	extends ItemProviderAdapter
	implements
		IEditingDomainItemProvider,	
		IStructuredItemContentProvider,
		ITreeItemContentProvider,
		IItemLabelProvider,
		IItemPropertySource {	
	public pageFooterItemProvider(AdapterFactory adapterFactory) {	
		super(adapterFactory);
	}	

	@Override
	public List getPropertyDescriptors(Object object) {	
		// The superclass call creates the list that the single add call appends to, and the list
		// is reused on later calls.
		if (itemPropertyDescriptors == null) {	
			super.getPropertyDescriptors(object);

			addDisplayGroupIdPropertyDescriptor(object);
		}	
		return itemPropertyDescriptors;
	}	

	protected void addDisplayGroupIdPropertyDescriptor(Object object) {	
		// Adds a settable entry with the boolean-value icon and no category or filter flags. The
		// cast fails with ClassCastException unless adapterFactory is a ComposeableAdapterFactory.
		itemPropertyDescriptors.add	
			(createItemPropertyDescriptor
				(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),	
				 getResourceLocator(),	
				 getString("_UI_pageFooter_displayGroupId_feature"),	
				 getString("_UI_Property_pageFooter_displayGroupId_description"),	
				 DefPackage.eINSTANCE.getpageFooter_DisplayGroupId(),	
				 true,	
				 ItemPropertyDescriptor.BOOLEAN_VALUE_IMAGE,
				 null,	
				 null));	
	}	

	@Override	
	public Object getImage(Object object) {
		return getResourceLocator().getImage("full/obj16/pageFooter");	
	}	

	@Override	
	public String getText(Object object) {	
		boolean labelValue = ((pageFooter)object).isDisplayGroupId();	
		// The label always takes the colon form, so a footer whose flag is set yields
		// _UI_pageFooter_type_with_Colon formatted with "true".
		String label = labelValue ? "true" : "false";	
		return getString("_UI_pageFooter_type_with_Colon", label);	
	}	

	@Override	
	public void notifyChanged(Notification notification) {	
		updateChildren(notification);	

		// feature ID of the displayGroupId attribute
		switch (notification.getFeatureID(pageFooter.class)) {	
			case DefPackage.PAGE_FOOTER__DISPLAY_GROUP_ID:	
				// Because the label shows the flag, a change to it needs a label update but no
				// content refresh. Other features fall through to the superclass.
				fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), false, true));	
				return;	
		}	
		super.notifyChanged(notification);	
	}	

	@Override	
	protected void collectNewChildDescriptors(Collection newChildDescriptors, Object object) {	
		// No footer-specific child descriptors are added.
		super.collectNewChildDescriptors(newChildDescriptors, object);	
	}

	/**
	 * Return the resource locator for this item provider's resources.
	 */
	public ResourceLocator getResourceLocator() {
		return ReportDefEditPlugin.INSTANCE;
	}

	public String getString(String key) {
		// Strings come from Messages rather than from the resource locator returned above.
		return Messages.getString(key);
	}

	protected String getString(String key,String arg1) {
		// Passes the one argument as a single-element array, for the colon-form label.
		return Messages.getString(key, new Object[] {arg1});
	}
}
