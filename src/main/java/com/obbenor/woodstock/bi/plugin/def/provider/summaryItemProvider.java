/*
 * Presents summary model objects in EMF editors with a constant label and icon. It declares three
 * containment features, text fields, lines and rectangles, as tree children. The same three
 * features, each paired with a new instance from the factory, are offered as children the user can
 * create. The feature list is filled once and cached. Changes to any of the three containments
 * trigger a structural viewer refresh; all other changes are passed to the base handler.
 */
package com.obbenor.woodstock.bi.plugin.def.provider;

import com.obbenor.woodstock.bi.plugin.def.DefFactory;
import com.obbenor.woodstock.bi.plugin.def.DefPackage;
import com.obbenor.woodstock.bi.plugin.def.Messages;
import com.obbenor.woodstock.bi.plugin.def.summary;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.ResourceLocator;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.edit.provider.IEditingDomainItemProvider;
import org.eclipse.emf.edit.provider.IItemLabelProvider;
import org.eclipse.emf.edit.provider.IItemPropertySource;
import org.eclipse.emf.edit.provider.IStructuredItemContentProvider;
import org.eclipse.emf.edit.provider.ITreeItemContentProvider;
import org.eclipse.emf.edit.provider.ItemProviderAdapter;
import org.eclipse.emf.edit.provider.ViewerNotification;

public class summaryItemProvider extends ItemProviderAdapter implements
		IEditingDomainItemProvider, IStructuredItemContentProvider,
		ITreeItemContentProvider, IItemLabelProvider, IItemPropertySource {

	public summaryItemProvider(AdapterFactory adapterFactory) {
		super(adapterFactory);
	}

	@Override
	public List getPropertyDescriptors(Object object) {
		if (itemPropertyDescriptors == null) {
			// Summary objects get no property descriptors of their own; the base call only
			// allocates the cached list.
			super.getPropertyDescriptors(object);
		}
		return itemPropertyDescriptors;
	}

	@Override
	public Collection getChildrenFeatures(Object object) {
		if (childrenFeatures == null) {
			super.getChildrenFeatures(object);
			// The order of these adds sets the order in which child groups are walked: text
			// fields, then lines, then rectangles.
			childrenFeatures.add(DefPackage.eINSTANCE.getsummary_TextField());
			childrenFeatures.add(DefPackage.eINSTANCE.getsummary_Line());
			childrenFeatures.add(DefPackage.eINSTANCE.getsummary_Rectangle());
		}
		return childrenFeatures;
	}

	@Override
	protected EStructuralFeature getChildFeature(Object object, Object child) {
		// The override passes straight to the base lookup, so the child's feature is resolved
		// among the three features registered above.
		return super.getChildFeature(object, child);
	}

	public Object getImage(Object object) {
		return getResourceLocator().getImage("full/obj16/summary");
	}

	public String getText(Object object) {
		return getString("_UI_summary_type");
	}

	public void notifyChanged(Notification notification) {
		updateChildren(notification);

		switch (notification.getFeatureID(summary.class)) {
		case DefPackage.SUMMARY__TEXT_FIELD:
		case DefPackage.SUMMARY__LINE:
		// The three containment cases share one branch and return early. They emit a content
		// refresh without a label update and skip the base handler; only unmatched feature IDs
		// reach super.notifyChanged below.
		case DefPackage.SUMMARY__RECTANGLE:
			fireNotifyChanged(new ViewerNotification(notification,
					notification.getNotifier(), true, false));
			return;
		}
		super.notifyChanged(notification);
	}

	protected void collectNewChildDescriptors(Collection newChildDescriptors,
			Object object) {
		super.collectNewChildDescriptors(newChildDescriptors, object);
		// Each descriptor pairs a containment feature with a freshly created object of the
		// matching type; a new textField, line and rectangle are built on every collection.
		newChildDescriptors.add(createChildParameter(DefPackage.eINSTANCE
				.getsummary_TextField(), DefFactory.eINSTANCE
				.createtextField()));
		newChildDescriptors.add(createChildParameter(
				DefPackage.eINSTANCE.getsummary_Line(), DefFactory.eINSTANCE
						.createline()));
		newChildDescriptors.add(createChildParameter(DefPackage.eINSTANCE
				.getsummary_Rectangle(), DefFactory.eINSTANCE.createrectangle()));
	}

	public ResourceLocator getResourceLocator() {
		return ReportDefEditPlugin.INSTANCE;
	}

	public String getString(String key) {
		// Keys are resolved through Messages, while images use the plugin locator returned above.
		return Messages.getString(key);
	}

}
