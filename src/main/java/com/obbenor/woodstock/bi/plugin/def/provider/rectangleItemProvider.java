package com.obbenor.woodstock.bi.plugin.def.provider;

import com.obbenor.woodstock.bi.plugin.def.DefPackage;
import com.obbenor.woodstock.bi.plugin.def.Messages;
import com.obbenor.woodstock.bi.plugin.def.rectangle;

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
 * This is the item provider adapter for a {@link com.obbenor.woodstock.bi.plugin.def.rectangle} object.
 */
public class rectangleItemProvider
	extends ItemProviderAdapter
	implements
		IEditingDomainItemProvider,	
		IStructuredItemContentProvider,
		ITreeItemContentProvider,
		IItemLabelProvider,
		IItemPropertySource {
	/**
	 * This constructs an instance from a factory.
	 */
	public rectangleItemProvider(AdapterFactory adapterFactory) {
		// The factory must be a ComposeableAdapterFactory, because all seven descriptors cast it
		// to reach the root factory.
		super(adapterFactory);
	}

	/**
	 * This returns the property descriptors for the adapted class.
	 */
	@Override
	public List getPropertyDescriptors(Object object) {
		// Descriptors are built once and cached, and later calls return the same list for any
		// object. The super call creates the list, so every add has to come after it. The order of
		// the adds is the order the properties are listed in.
		if (itemPropertyDescriptors == null) {
			super.getPropertyDescriptors(object);

			addXPropertyDescriptor(object);
			addYPropertyDescriptor(object);
			addHeightPropertyDescriptor(object);
			addWidthPropertyDescriptor(object);
			addForecolorPropertyDescriptor(object);
			addBackcolorPropertyDescriptor(object);
			addPositionTypePropertyDescriptor(object);
		}
		return itemPropertyDescriptors;
	}

	/**
	 * This adds a property descriptor for the X feature.
	 */
	protected void addXPropertyDescriptor(Object object) {
		// The root factory lets the descriptor find item providers across the composed factory.
		// True makes the coordinate editable; the nulls mean no category and no filter flags. The
		// other six descriptors follow the same pattern.
		itemPropertyDescriptors.add
			(createItemPropertyDescriptor
				(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
				 getResourceLocator(),
				 getString("_UI_rectangle_x_feature"),
				 getString("_UI_Property_rectangle_x_description"),
				 DefPackage.eINSTANCE.getrectangle_X(),
				 true,
				 ItemPropertyDescriptor.INTEGRAL_VALUE_IMAGE,
				 null,
				 null));
	}

	/**
	 * This adds a property descriptor for the Y feature.
	 */
	protected void addYPropertyDescriptor(Object object) {
		itemPropertyDescriptors.add
			(createItemPropertyDescriptor
				(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
				 getResourceLocator(),
				 getString("_UI_rectangle_y_feature"),
				 getString("_UI_Property_rectangle_y_description"),
				 DefPackage.eINSTANCE.getrectangle_Y(),
				 true,
				 ItemPropertyDescriptor.INTEGRAL_VALUE_IMAGE,
				 null,
				 null));
	}

	/**
	 * This adds a property descriptor for the Height feature.
	 */
	protected void addHeightPropertyDescriptor(Object object) {
		itemPropertyDescriptors.add
			(createItemPropertyDescriptor
				(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
				 getResourceLocator(),
				 getString("_UI_rectangle_height_feature"),
				 getString("_UI_Property_rectangle_height_description"),
				 DefPackage.eINSTANCE.getrectangle_Height(),
				 true,
				 ItemPropertyDescriptor.INTEGRAL_VALUE_IMAGE,
				 null,
				 null));
	}

	/**
	 * This adds a property descriptor for the Width feature.
	 */
	protected void addWidthPropertyDescriptor(Object object) {
		itemPropertyDescriptors.add
			(createItemPropertyDescriptor
				(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
				 getResourceLocator(),
				 getString("_UI_rectangle_width_feature"),
				 getString("_UI_Property_rectangle_width_description"),
				 DefPackage.eINSTANCE.getrectangle_Width(),
				 true,
				 ItemPropertyDescriptor.INTEGRAL_VALUE_IMAGE,
				 null,
				 null));
	}

	/**
	 * This adds a property descriptor for the Forecolor feature.
	 */
	protected void addForecolorPropertyDescriptor(Object object) {
		// The colour descriptors use the generic image instead of the integral one the coordinates
		// and sizes use.
		itemPropertyDescriptors.add
			(createItemPropertyDescriptor
				(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
				 getResourceLocator(),
				 getString("_UI_rectangle_forecolor_feature"),
				 getString("_UI_Property_rectangle_forecolor_description"),
				 DefPackage.eINSTANCE.getrectangle_Forecolor(),
				 true,
				 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
				 null,
				 null));
	}

	/**
	 * This adds a property descriptor for the Backcolor feature.
	 */
	protected void addBackcolorPropertyDescriptor(Object object) {
		itemPropertyDescriptors.add
			(createItemPropertyDescriptor
				(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
				 getResourceLocator(),
				 getString("_UI_rectangle_backcolor_feature"),
				 getString("_UI_Property_rectangle_backcolor_description"),
				 DefPackage.eINSTANCE.getrectangle_Backcolor(),
				 true,
				 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
				 null,
				 null));
	}

	/**
	 * This adds a property descriptor for the Position Type feature.
	 */
	protected void addPositionTypePropertyDescriptor(Object object) {
		itemPropertyDescriptors.add
			(createItemPropertyDescriptor
				(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
				 getResourceLocator(),
				 getString("_UI_rectangle_positionType_feature"),
				 getString("_UI_Property_rectangle_positionType_description"),
				 DefPackage.eINSTANCE.getrectangle_PositionType(),
				 true,
				 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
				 null,
				 null));
	}

	/**
	 * This returns the rectangle icon.
	 */
	@Override
	public Object getImage(Object object) {
		return getResourceLocator().getImage("full/obj16/rectangle");
	}

	/**
	 * This returns the label text for the adapted class.
	 */
	@Override
	public String getText(Object object) {
		rectangle rectangle = (rectangle)object;
		// Position comes first, then width by height. X=10, Y=20, width=100 and height=50 give
		// "(10, 20) 100x50". No value is checked, so there is no empty-label fallback.
		return getString("_UI_rectangle_type_with_Colon", "("+ rectangle.getX() +", "+ rectangle.getY() +") " + rectangle.getWidth() + "x" + rectangle.getHeight());
	}

	/**
	 * This handles model notifications by calling {@link #updateChildren} to update any cached
	 * children and by creating a viewer notification, which it passes to {@link #fireNotifyChanged}.
	 */
	@Override
	public void notifyChanged(Notification notification) {
		updateChildren(notification);

		// Features 0 to 6 all feed the label or the property sheet, so each one only needs a label
		// update. A feature added to the rectangle needs its own case here, or it falls through to
		// super.
		switch (notification.getFeatureID(rectangle.class)) {
			case DefPackage.RECTANGLE__X:
			case DefPackage.RECTANGLE__Y:
			case DefPackage.RECTANGLE__HEIGHT:
			case DefPackage.RECTANGLE__WIDTH:
			case DefPackage.RECTANGLE__FORECOLOR:
			case DefPackage.RECTANGLE__BACKCOLOR:
			case DefPackage.RECTANGLE__POSITION_TYPE:
				fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), false, true));
				// Returning stops super from firing the same change a second time.
				return;
		}
		super.notifyChanged(notification);
	}

	/**
	 * This adds {@link org.eclipse.emf.edit.command.CommandParameter}s describing the children
	 * that can be created under this object.
	 */
	@Override
	protected void collectNewChildDescriptors(Collection newChildDescriptors, Object object) {
		super.collectNewChildDescriptors(newChildDescriptors, object);
	}

	/**
	 * Return the resource locator for this item provider's resources.
	 */
	@Override
	public ResourceLocator getResourceLocator() {
		return ReportDefEditPlugin.INSTANCE;
	}

	/**
	 * Keys are resolved through Messages, not through the resource locator, so each key here must
	 * exist in that bundle.
	 */
	public String getString(String key) {
		return Messages.getString(key);
	}

	/**
	 * The value is passed as the single substitution argument.
	 */
	protected String getString(String key, String value) {
		return Messages.getString(key, new Object[]{value});
	}

}
