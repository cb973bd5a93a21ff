/*
 * Edit-side adapter for template model objects, the richest provider here. It registers eight
 * settable property descriptors, page size, four margins, date pattern and orientation, for
 * property sheets. It lists seven containment features as tree children and offers one new object
 * per containment for creation. Lists are built lazily on first access and cached in inherited
 * fields. notifyChanged splits events into two kinds. Attribute changes only relabel the element,
 * while containment changes refresh its children. The getString overloads take every text from
 * Messages, while images come from the plugin locator. Each descriptor helper casts the adapter
 * factory, so the factory passed to the constructor must be a ComposeableAdapterFactory.
 */
package com.obbenor.woodstock.bi.plugin.def.provider;

import com.obbenor.woodstock.bi.plugin.def.DefFactory;
import com.obbenor.woodstock.bi.plugin.def.DefPackage;
import com.obbenor.woodstock.bi.plugin.def.Messages;
import com.obbenor.woodstock.bi.plugin.def.template;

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

public class templateItemProvider extends ItemProviderAdapter implements
		IEditingDomainItemProvider, IStructuredItemContentProvider,
		ITreeItemContentProvider, IItemLabelProvider, IItemPropertySource {

	public templateItemProvider(AdapterFactory adapterFactory) {
		super(adapterFactory);
	}

	@Override
	public List getPropertyDescriptors(Object object) {
		if (itemPropertyDescriptors == null) {
			// The base call allocates the empty list before the eight helpers add to it. Their
			// call order, which differs from the order the helpers are declared in, is the order
			// of the descriptor list: width, height, left, right, date pattern, orientation, top,
			// bottom.
			super.getPropertyDescriptors(object);
			addPageWidthPropertyDescriptor(object);
			addPageHeightPropertyDescriptor(object);
			addLeftMarginPropertyDescriptor(object);
			addRightMarginPropertyDescriptor(object);
			addDatePatternPropertyDescriptor(object);
			addOrientationPropertyDescriptor(object);
			addTopMarginPropertyDescriptor(object);
			addBottomMarginPropertyDescriptor(object);
		}
		return itemPropertyDescriptors;
	}

	protected void addPageWidthPropertyDescriptor(Object object) {
		// The descriptor uses the root of the composed factory chain, so property cells can find
		// providers for any model type, and it takes its texts from two message keys. It binds to
		// the page-width feature, which is marked settable (true), and shows the integral-value
		// icon. The category and filter flags are null. The cast throws ClassCastException if the
		// adapter factory is not a ComposeableAdapterFactory.
		itemPropertyDescriptors
				.add(createItemPropertyDescriptor(
						((ComposeableAdapterFactory) adapterFactory)
								.getRootAdapterFactory(),
						getResourceLocator(),
						getString("_UI_template_pageWidth_feature"),
						getString("_UI_Property_template_pageWidth_description"),
						DefPackage.eINSTANCE.gettemplate_PageWidth(), true,
						ItemPropertyDescriptor.INTEGRAL_VALUE_IMAGE, null,
						null));
	}

	protected void addLeftMarginPropertyDescriptor(Object object) {
		// Built like the page-width descriptor, only with the left-margin keys and feature; the
		// integral icon marks a numeric value.
		itemPropertyDescriptors.add(createItemPropertyDescriptor(
				((ComposeableAdapterFactory) adapterFactory)
						.getRootAdapterFactory(),
				getResourceLocator(),
				getString("_UI_template_leftMargin_feature"),
				getString("_UI_Property_template_leftMargin_description"),
				DefPackage.eINSTANCE.gettemplate_LeftMargin(), true,
				ItemPropertyDescriptor.INTEGRAL_VALUE_IMAGE, null, null));
	}

	protected void addRightMarginPropertyDescriptor(Object object) {
		// Same argument pattern for the right margin: settable, integral icon, no category or
		// filter flags.
		itemPropertyDescriptors.add(createItemPropertyDescriptor(
				((ComposeableAdapterFactory) adapterFactory)
						.getRootAdapterFactory(),
				getResourceLocator(),
				getString("_UI_template_rightMargin_feature"),
				getString("_UI_Property_template_rightMargin_description"),
				DefPackage.eINSTANCE.gettemplate_RightMargin(), true,
				ItemPropertyDescriptor.INTEGRAL_VALUE_IMAGE, null, null));
	}

	protected void addDatePatternPropertyDescriptor(Object object) {
		// Unlike the margin and size entries, the date pattern uses the generic value icon instead
		// of the integral one.
		itemPropertyDescriptors.add(createItemPropertyDescriptor(
				((ComposeableAdapterFactory) adapterFactory)
						.getRootAdapterFactory(),
				getResourceLocator(),
				getString("_UI_template_datePattern_feature"),
				getString("_UI_Property_template_datePattern_description"),
				DefPackage.eINSTANCE.gettemplate_DatePattern(), true,
				ItemPropertyDescriptor.GENERIC_VALUE_IMAGE, null, null));
	}

	protected void addPageHeightPropertyDescriptor(Object object) {
		// The page height is built the same way as the width; in getPropertyDescriptors it is
		// added second, directly after the width.
		itemPropertyDescriptors
				.add(createItemPropertyDescriptor(
						((ComposeableAdapterFactory) adapterFactory)
								.getRootAdapterFactory(),
						getResourceLocator(),
						getString("_UI_template_pageHeight_feature"),
						getString("_UI_Property_template_pageHeight_description"),
						DefPackage.eINSTANCE.gettemplate_PageHeight(), true,
						ItemPropertyDescriptor.INTEGRAL_VALUE_IMAGE, null,
						null));
	}

	/**
	 * This adds a property descriptor for the Orientation feature.
	 */
	protected void addOrientationPropertyDescriptor(Object object) {
		// Orientation shares the generic icon with the date pattern; the other six descriptors use
		// the integral icon.
		itemPropertyDescriptors
				.add(createItemPropertyDescriptor(
						((ComposeableAdapterFactory) adapterFactory)
								.getRootAdapterFactory(),
						getResourceLocator(),
						getString("_UI_template_orientation_feature"),
						getString("_UI_Property_template_orientation_description"),
						DefPackage.eINSTANCE.gettemplate_Orientation(), true,
						ItemPropertyDescriptor.GENERIC_VALUE_IMAGE, null, null));
	}

	protected void addTopMarginPropertyDescriptor(Object object) {
		// The top margin follows the same settable, integral-icon, uncategorised pattern;
		// getPropertyDescriptors adds it seventh, after orientation.
		itemPropertyDescriptors.add(createItemPropertyDescriptor(
				((ComposeableAdapterFactory) adapterFactory)
						.getRootAdapterFactory(),
				getResourceLocator(),
				getString("_UI_template_topMargin_feature"),
				getString("_UI_Property_template_topMargin_description"),
				DefPackage.eINSTANCE.gettemplate_TopMargin(), true,
				ItemPropertyDescriptor.INTEGRAL_VALUE_IMAGE, null, null));
	}

	protected void addBottomMarginPropertyDescriptor(Object object) {
		// The bottom margin is added last, so it closes the descriptor list.
		itemPropertyDescriptors.add(createItemPropertyDescriptor(
				((ComposeableAdapterFactory) adapterFactory)
						.getRootAdapterFactory(),
				getResourceLocator(),
				getString("_UI_template_bottomMargin_feature"),
				getString("_UI_Property_template_bottomMargin_description"),
				DefPackage.eINSTANCE.gettemplate_BottomMargin(), true,
				ItemPropertyDescriptor.INTEGRAL_VALUE_IMAGE, null, null));
	}

	@Override
	public Collection getChildrenFeatures(Object object) {
		if (childrenFeatures == null) {
			// The base call creates the list. The seven adds that follow fix the order child
			// groups are traversed: title, fields, variables, group, detail, page footer, summary.
			super.getChildrenFeatures(object);
			childrenFeatures.add(DefPackage.eINSTANCE.gettemplate_Title());
			childrenFeatures.add(DefPackage.eINSTANCE.gettemplate_Fields());
			childrenFeatures.add(DefPackage.eINSTANCE.gettemplate_Variables());
			childrenFeatures.add(DefPackage.eINSTANCE.gettemplate_Group());
			childrenFeatures.add(DefPackage.eINSTANCE.gettemplate_Detail());
			childrenFeatures.add(DefPackage.eINSTANCE.gettemplate_PageFooter());
			childrenFeatures.add(DefPackage.eINSTANCE.gettemplate_Summary());
		}
		return childrenFeatures;
	}

	@Override
	protected EStructuralFeature getChildFeature(Object object, Object child) {
		// Pure delegation, so a child is matched against the seven features registered above by
		// the inherited logic.
		return super.getChildFeature(object, child);
	}

	public Object getImage(Object object) {
		return getResourceLocator().getImage("full/obj16/template");
	}

	public String getText(Object object) {
		return getString("_UI_template_type");
	}

	public void notifyChanged(Notification notification) {
		updateChildren(notification);

		switch (notification.getFeatureID(template.class)) {
		// The eight attribute features only change how the element itself is shown, so the
		// notification requests a label update (false, true) and returns before the base handler.
		case DefPackage.TEMPLATE__PAGE_WIDTH:
		case DefPackage.TEMPLATE__PAGE_HEIGHT:
		case DefPackage.TEMPLATE__LEFT_MARGIN:
		case DefPackage.TEMPLATE__RIGHT_MARGIN:
		case DefPackage.TEMPLATE__DATE_PATTERN:
		case DefPackage.TEMPLATE__ORIENTATION:
		case DefPackage.TEMPLATE__TOP_MARGIN:
		case DefPackage.TEMPLATE__BOTTOM_MARGIN:
			fireNotifyChanged(new ViewerNotification(notification,
					notification.getNotifier(), false, true));
			return;
		// The seven containment features change the child set, so these cases request a content
		// refresh (true, false) instead; any feature ID outside both groups reaches
		// super.notifyChanged.
		case DefPackage.TEMPLATE__TITLE:
		case DefPackage.TEMPLATE__FIELDS:
		case DefPackage.TEMPLATE__VARIABLES:
		case DefPackage.TEMPLATE__GROUP:
		case DefPackage.TEMPLATE__DETAIL:
		case DefPackage.TEMPLATE__PAGE_FOOTER:
		case DefPackage.TEMPLATE__SUMMARY:
			fireNotifyChanged(new ViewerNotification(notification,
					notification.getNotifier(), true, false));
			return;
		}
		super.notifyChanged(notification);
	}

	protected void collectNewChildDescriptors(Collection newChildDescriptors,
			Object object) {
		super.collectNewChildDescriptors(newChildDescriptors, object);
		// One descriptor per containment, in the same order as getChildrenFeatures. Each carries a
		// new object from the factory of the matching type, for example a fresh title for the
		// title feature.
		newChildDescriptors.add(createChildParameter(
				DefPackage.eINSTANCE.gettemplate_Title(), DefFactory.eINSTANCE
						.createtitle()));
		newChildDescriptors.add(createChildParameter(DefPackage.eINSTANCE
				.gettemplate_Fields(), DefFactory.eINSTANCE.createfields()));
		newChildDescriptors.add(createChildParameter(DefPackage.eINSTANCE
				.gettemplate_Variables(), DefFactory.eINSTANCE
				.createvariables()));
		newChildDescriptors.add(createChildParameter(DefPackage.eINSTANCE
				.gettemplate_Group(), DefFactory.eINSTANCE.creategroup()));
		newChildDescriptors.add(createChildParameter(DefPackage.eINSTANCE
				.gettemplate_Detail(), DefFactory.eINSTANCE.createdetail()));
		newChildDescriptors.add(createChildParameter(DefPackage.eINSTANCE
				.gettemplate_PageFooter(), DefFactory.eINSTANCE
				.createpageFooter()));
		newChildDescriptors.add(createChildParameter(DefPackage.eINSTANCE
				.gettemplate_Summary(), DefFactory.eINSTANCE.createsummary()));
	}

	public ResourceLocator getResourceLocator() {
		return ReportDefEditPlugin.INSTANCE;
	}

	public String getString(String key) {
		return Messages.getString(key);
	}

	protected String getString(String key, String value1, String value2) {
		// The two values are wrapped in an Object array so Messages can substitute them into the
		// keyed text.
		return Messages.getString(key, new Object[] { value1, value2 });
	}

}
