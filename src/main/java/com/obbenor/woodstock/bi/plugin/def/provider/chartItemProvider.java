package com.obbenor.woodstock.bi.plugin.def.provider;

import com.obbenor.woodstock.bi.plugin.def.DefFactory;
import com.obbenor.woodstock.bi.plugin.def.DefPackage;
import com.obbenor.woodstock.bi.plugin.def.Messages;
import com.obbenor.woodstock.bi.plugin.def.chart;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.ResourceLocator;
import org.eclipse.emf.ecore.EStructuralFeature;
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
 * This is the item provider adapter for a {@link com.obbenor.woodstock.bi.plugin.def.chart} object.
 */
public class chartItemProvider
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
	public chartItemProvider(AdapterFactory adapterFactory) {
		super(adapterFactory);
	}

	/**
	 * This returns the property descriptors for the adapted class.
	 */
	@Override
	public List getPropertyDescriptors(Object object) {
		// The list is built once and cached in itemPropertyDescriptors. The super call creates the
		// list, so it must run before the adds. The add order is the order the properties are
		// listed, and the object argument is ignored on every later call.
		if (itemPropertyDescriptors == null) {
			super.getPropertyDescriptors(object);

			addXPropertyDescriptor(object);
			addYPropertyDescriptor(object);
			addWidthPropertyDescriptor(object);
			addHeightPropertyDescriptor(object);
			addFontColorPropertyDescriptor(object);
			addFieldsLocationPropertyDescriptor(object);
		}
		return itemPropertyDescriptors;
	}

	/**
	 * This adds a property descriptor for the X feature.
	 */
	protected void addXPropertyDescriptor(Object object) {
		// The factory cast throws ClassCastException unless this provider was made by a
		// composeable factory. The root factory is used so values are adapted by the whole
		// composed factory. Passing true makes the property editable, and the integral image marks
		// an integer value.
		itemPropertyDescriptors
			.add
				(createItemPropertyDescriptor
					(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
					 getResourceLocator(),
					 getString("_UI_chart_x_feature"),
					 getString("_UI_Property_chart_x_description"),
					 DefPackage.eINSTANCE.getchart_X(),
					 true,
					 ItemPropertyDescriptor.INTEGRAL_VALUE_IMAGE,
					 null,
					 null));
	}

	/**
	 * This adds a property descriptor for the Y feature.
	 */
	protected void addYPropertyDescriptor(Object object) {
		itemPropertyDescriptors
			.add
				(createItemPropertyDescriptor
					(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
					 getResourceLocator(),
					 getString("_UI_chart_y_feature"),
					 getString("_UI_Property_chart_y_description"),
					 DefPackage.eINSTANCE.getchart_Y(),
					 true,
					 ItemPropertyDescriptor.INTEGRAL_VALUE_IMAGE,
					 null,
					 null));
	}

	/**
	 * This adds a property descriptor for the Width feature.
	 */
	protected void addWidthPropertyDescriptor(Object object) {
		itemPropertyDescriptors
			.add
				(createItemPropertyDescriptor
					(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
					 getResourceLocator(),
					 getString("_UI_chart_width_feature"),
					 getString("_UI_Property_chart_width_description"),
					 DefPackage.eINSTANCE.getchart_Width(),
					 true,
					 ItemPropertyDescriptor.INTEGRAL_VALUE_IMAGE,
					 null,
					 null));
	}

	/**
	 * This adds a property descriptor for the Height feature.
	 */
	protected void addHeightPropertyDescriptor(Object object) {
		itemPropertyDescriptors
			.add
				(createItemPropertyDescriptor
					(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
					 getResourceLocator(),
					 getString("_UI_chart_height_feature"),
					 getString("_UI_Property_chart_height_description"),
					 DefPackage.eINSTANCE.getchart_Height(),
					 true,
					 ItemPropertyDescriptor.INTEGRAL_VALUE_IMAGE,
					 null,
					 null));
	}

	/**
	 * This adds a property descriptor for the Font Color feature.
	 */
	protected void addFontColorPropertyDescriptor(Object object) {
		// This feature uses the generic image, not the integral one used for position and size.
		itemPropertyDescriptors
			.add
				(createItemPropertyDescriptor
					(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
					 getResourceLocator(),
					 getString("_UI_chart_fontColor_feature"),
					 getString("_UI_Property_chart_fontColor_description"),
					 DefPackage.eINSTANCE.getchart_FontColor(),
					 true,
					 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
					 null,
					 null));
	}

	/**
	 * This adds a property descriptor for the Fields Location feature.
	 */
	protected void addFieldsLocationPropertyDescriptor(Object object) {
		itemPropertyDescriptors
			.add
				(createItemPropertyDescriptor
					(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
					 getResourceLocator(),
					 getString("_UI_chart_fieldsLocation_feature"),
					 getString("_UI_Property_chart_fieldsLocation_description"),
					 DefPackage.eINSTANCE.getchart_FieldsLocation(),
					 true,
					 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
					 null,
					 null));
	}

	/**
	 * This specifies how to implement {@link #getChildren} and is used to deduce an appropriate feature for an
	 * {@link org.eclipse.emf.edit.command.AddCommand}, {@link org.eclipse.emf.edit.command.RemoveCommand} or
	 * {@link org.eclipse.emf.edit.command.MoveCommand} in {@link #createCommand}.
	 */
	@Override
	public Collection getChildrenFeatures(Object object) {
		// The list is cached after the first call, and the super call creates it. These seven
		// features are the ones whose contents appear as tree children, in this order.
		if (childrenFeatures == null) {
			super.getChildrenFeatures(object);
			childrenFeatures.add(DefPackage.eINSTANCE.getchart_ChartField());
			childrenFeatures.add(DefPackage.eINSTANCE.getchart_TextField());
			childrenFeatures.add(DefPackage.eINSTANCE.getchart_PieChart());
			childrenFeatures.add(DefPackage.eINSTANCE.getchart_StackedBar());
			childrenFeatures.add(DefPackage.eINSTANCE.getchart_StackedBar3D());
			childrenFeatures.add(DefPackage.eINSTANCE.getchart_Rectangle());
			childrenFeatures.add(DefPackage.eINSTANCE.getchart_Image());
		}
		return childrenFeatures;
	}

	/**
	 * Delegates unchanged, so child-to-feature lookup is exactly the inherited one.
	 */
	@Override
	protected EStructuralFeature getChildFeature(Object object, Object child) {
		return super.getChildFeature(object, child);
	}

	/**
	 * This returns the chart icon.
	 */
	public Object getImage(Object object) {
		return getResourceLocator().getImage("full/obj16/chart");
	}

	/**
	 * This returns the label text for the adapted class.
	 */
	public String getText(Object object) {
		// The label always shows the X value, even when it is zero, and never falls back to the
		// bare type name. An X of 120 is passed as the substitution "120". The cast throws
		// ClassCastException for anything that is not a chart.
		return getString("_UI_chart_type_with_Colon", Integer.toString(((chart)object).getX()));
	}
	
	/**
	 * This handles model notifications by calling {@link #updateChildren} to update any cached
	 * children and by creating a viewer notification, which it passes to {@link #fireNotifyChanged}.
	 */
	@Override
	public void notifyChanged(Notification notification) {
		// Cached children are brought up to date before viewers are told, so a refresh sees the
		// new children.
		updateChildren(notification);

		// Feature IDs are relative to chart. IDs 0 to 5 get a label update with no content
		// refresh, and IDs 6 to 12 get a content refresh with no label update. The six and seven
		// cases match in count the property features and child features registered here, so adding
		// or reordering features in the model means renumbering these cases. Any other ID goes to
		// super.
		switch (notification.getFeatureID(chart.class)) {
			case DefPackage.CHART__X:
			case DefPackage.CHART__Y:
			case DefPackage.CHART__WIDTH:
			case DefPackage.CHART__HEIGHT:
			case DefPackage.CHART__FONT_COLOR:
			case DefPackage.CHART__FIELDS_LOCATION:
				fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), false, true));
				return;
			case DefPackage.CHART__CHART_FIELD:
			case DefPackage.CHART__TEXT_FIELD:
			case DefPackage.CHART__PIE_CHART:
			case DefPackage.CHART__STACKED_BAR:
			case DefPackage.CHART__STACKED_BAR3_D:
			case DefPackage.CHART__RECTANGLE:
			case DefPackage.CHART__IMAGE:
				fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), true, false));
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
		// Each descriptor pairs a containment feature with a new, unattached instance from
		// DefFactory, one per child type. The add order is the order they are listed.
		super.collectNewChildDescriptors(newChildDescriptors, object);

		newChildDescriptors.add
			(createChildParameter
				(DefPackage.eINSTANCE.getchart_ChartField(),
				 DefFactory.eINSTANCE.createchartField()));

		newChildDescriptors.add
			(createChildParameter
				(DefPackage.eINSTANCE.getchart_TextField(),
				 DefFactory.eINSTANCE.createtextField()));

		newChildDescriptors.add
			(createChildParameter
				(DefPackage.eINSTANCE.getchart_PieChart(),
				 DefFactory.eINSTANCE.createpieChart()));

		newChildDescriptors.add
			(createChildParameter
				(DefPackage.eINSTANCE.getchart_StackedBar(),
				 DefFactory.eINSTANCE.createstackedBar()));

		newChildDescriptors.add
			(createChildParameter
				(DefPackage.eINSTANCE.getchart_StackedBar3D(),
				 DefFactory.eINSTANCE.createstackedBar3D()));

		newChildDescriptors.add
			(createChildParameter
				(DefPackage.eINSTANCE.getchart_Rectangle(),
				 DefFactory.eINSTANCE.createrectangle()));

		newChildDescriptors.add
			(createChildParameter
				(DefPackage.eINSTANCE.getchart_Image(),
				 DefFactory.eINSTANCE.createimage()));
	}

	/**
	 * Return the resource locator for this item provider's resources.
	 */
	@Override
	public ResourceLocator getResourceLocator() {
		// Icons are resolved through this locator, but label strings come from Messages through
		// getString.
		return ReportDefEditPlugin.INSTANCE;
	}

	/**
	 * Returns the localized string for given key.
	 */
	public String getString(String key) {
		return Messages.getString(key);
	}

	/**
	 * Returns the localized string for given key formatted with given single parameter.
	 */
	protected String getString(String key, String message) {
		// A call with a String argument resolves to this overload. The one value is passed as a
		// single-element array.
		return Messages.getString(key, new Object[] {
			message
		});
	}
}
