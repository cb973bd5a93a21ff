package com.obbenor.woodstock.bi.plugin.def.impl;

import com.obbenor.woodstock.bi.plugin.def.DefPackage;
import com.obbenor.woodstock.bi.plugin.def.Messages;
import com.obbenor.woodstock.bi.plugin.def.detail;
import com.obbenor.woodstock.bi.plugin.def.fields;
import com.obbenor.woodstock.bi.plugin.def.group;
import com.obbenor.woodstock.bi.plugin.def.pageFooter;
import com.obbenor.woodstock.bi.plugin.def.pageOrientationEnum;
import com.obbenor.woodstock.bi.plugin.def.summary;
import com.obbenor.woodstock.bi.plugin.def.template;
import com.obbenor.woodstock.bi.plugin.def.title;
import com.obbenor.woodstock.bi.plugin.def.variables;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * Holds report template settings as EMF features numbered 0 to 14. The case labels in eGet, eSet,
 * eUnset and eIsSet and the notification IDs must all use the same numbering: 0 pageWidth, 1
 * pageHeight, 2 leftMargin, 3 rightMargin, 4 datePattern, 5 to 11 the contained parts, 12
 * orientation, 13 topMargin, 14 bottomMargin.
 */
public class templateImpl extends EObjectImpl implements template {
	protected static final int PAGE_WIDTH_EDEFAULT = 0;

	protected int pageWidth = PAGE_WIDTH_EDEFAULT;

	/**
	 * pageWidth, pageHeight, leftMargin and rightMargin are unsettable. Their ESet flag separates
	 * an explicit 0 from never being assigned, and it drives isSet, eIsSet and toString.
	 */
	protected boolean pageWidthESet = false;

	protected static final int PAGE_HEIGHT_EDEFAULT = 0;

	protected int pageHeight = PAGE_HEIGHT_EDEFAULT;

	protected boolean pageHeightESet = false;

	protected static final int LEFT_MARGIN_EDEFAULT = 0;

	protected int leftMargin = LEFT_MARGIN_EDEFAULT;

	protected boolean leftMarginESet = false;

	protected static final int RIGHT_MARGIN_EDEFAULT = 0;

	protected int rightMargin = RIGHT_MARGIN_EDEFAULT;

	protected boolean rightMarginESet = false;

	protected static final String DATE_PATTERN_EDEFAULT = "MM/dd/yyyy hh:mm:ss a";

	/**
	 * Starts from the Messages string, but eUnset restores DATE_PATTERN_EDEFAULT and eIsSet
	 * compares against that constant. So a fresh instance reports datePattern as set whenever the
	 * two strings differ.
	 */
	protected String datePattern = Messages.getString("_UI_templateImplDefaultDatePattern");

	protected title title = null;

	protected fields fields = null;

	protected variables variables = null;

	protected group group = null;

	protected detail detail = null;

	protected pageFooter pageFooter = null;

	protected summary summary = null;

	protected static final pageOrientationEnum ORIENTATION_EDEFAULT = pageOrientationEnum.LANDSCAPE_LITERAL;

	protected pageOrientationEnum orientation = ORIENTATION_EDEFAULT;

	protected static final int TOP_MARGIN_EDEFAULT = 0;

	/**
	 * topMargin and bottomMargin have no ESet flag. eIsSet treats them as set only when they
	 * differ from 0, so an explicit 0 reads the same as never assigned.
	 */
	protected int topMargin = TOP_MARGIN_EDEFAULT;

	protected static final int BOTTOM_MARGIN_EDEFAULT = 0;

	protected int bottomMargin = BOTTOM_MARGIN_EDEFAULT;

	protected templateImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return DefPackage.eINSTANCE.gettemplate();
	}

	public int getPageWidth() {
		return pageWidth;
	}

	public void setPageWidth(int newPageWidth) {
		int oldPageWidth = pageWidth;
		pageWidth = newPageWidth;
		boolean oldPageWidthESet = pageWidthESet;
		pageWidthESet = true;
		// The last argument is true only when this call changes the set state. It is true on the
		// first set and false on later sets.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldPageWidth, pageWidth, !oldPageWidthESet));
	}

	/**
	 * Resets the value to 0 and clears the flag. The UNSET event reports a set-state change only
	 * if the feature was set before.
	 */
	public void unsetPageWidth() {
		int oldPageWidth = pageWidth;
		boolean oldPageWidthESet = pageWidthESet;
		pageWidth = PAGE_WIDTH_EDEFAULT;
		pageWidthESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldPageWidth, PAGE_WIDTH_EDEFAULT, oldPageWidthESet));
	}

	public boolean isSetPageWidth() {
		return pageWidthESet;
	}

	public int getLeftMargin() {
		return leftMargin;
	}

	public void setLeftMargin(int newLeftMargin) {
		int oldLeftMargin = leftMargin;
		leftMargin = newLeftMargin;
		boolean oldLeftMarginESet = leftMarginESet;
		leftMarginESet = true;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2, oldLeftMargin, leftMargin, !oldLeftMarginESet));
	}

	public void unsetLeftMargin() {
		int oldLeftMargin = leftMargin;
		boolean oldLeftMarginESet = leftMarginESet;
		leftMargin = LEFT_MARGIN_EDEFAULT;
		leftMarginESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldLeftMargin, LEFT_MARGIN_EDEFAULT, oldLeftMarginESet));
	}

	public boolean isSetLeftMargin() {
		return leftMarginESet;
	}

	public int getRightMargin() {
		return rightMargin;
	}

	public void setRightMargin(int newRightMargin) {
		int oldRightMargin = rightMargin;
		rightMargin = newRightMargin;
		boolean oldRightMarginESet = rightMarginESet;
		rightMarginESet = true;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3, oldRightMargin, rightMargin, !oldRightMarginESet));
	}

	public void unsetRightMargin() {
		int oldRightMargin = rightMargin;
		boolean oldRightMarginESet = rightMarginESet;
		rightMargin = RIGHT_MARGIN_EDEFAULT;
		rightMarginESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3, oldRightMargin, RIGHT_MARGIN_EDEFAULT, oldRightMarginESet));
	}

	public boolean isSetRightMargin() {
		return rightMarginESet;
	}

	public String getDatePattern() {
		return datePattern;
	}

	public void setDatePattern(String newDatePattern) {
		String oldDatePattern = datePattern;
		datePattern = newDatePattern;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 4, oldDatePattern, datePattern));
	}

	public title getTitle() {
		return title;
	}

	/**
	 * Swaps the field and only queues a notification; it does not touch the child's container
	 * link. A null msgs starts a new chain. eInverseRemove calls this directly with null when the
	 * child is moved elsewhere.
	 */
	public NotificationChain basicSetTitle(title newTitle, NotificationChain msgs) {
		title oldTitle = title;
		title = newTitle;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 5, oldTitle, newTitle);
			if (msgs == null)
				msgs = notification;
			else
				msgs.add(notification);
		}
		return msgs;
	}

	public void setTitle(title newTitle) {
		// Assigning the same child again skips the inverse work, but it still fires a SET event
		// whose old and new values are the same object.
		if (newTitle != title) {
			NotificationChain msgs = null;
			// The old child is detached first, then the new child is attached. basicSetTitle then
			// adds this object's own SET event to the same chain, so listeners get every event in
			// one dispatch. The -6 is EMF's opposite-feature ID for feature 5: -1 - 5 = -6. Each
			// containment setter below follows this rule: feature 6 uses -7, feature 11 uses -12.
			if (title != null)
				msgs = ((InternalEObject) title).eInverseRemove(this, -6, null, msgs);
			if (newTitle != null)
				msgs = ((InternalEObject) newTitle).eInverseAdd(this, -6, null, msgs);
			msgs = basicSetTitle(newTitle, msgs);
			if (msgs != null)
				msgs.dispatch();
		}
		else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 5, newTitle, newTitle));
	}

	public fields getFields() {
		return fields;
	}

	public NotificationChain basicSetFields(fields newFields, NotificationChain msgs) {
		fields oldFields = fields;
		fields = newFields;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 6, oldFields, newFields);
			if (msgs == null)
				msgs = notification;
			else
				msgs.add(notification);
		}
		return msgs;
	}

	public void setFields(fields newFields) {
		if (newFields != fields) {
			NotificationChain msgs = null;
			if (fields != null)
				msgs = ((InternalEObject) fields).eInverseRemove(this, -7, null, msgs);
			if (newFields != null)
				msgs = ((InternalEObject) newFields).eInverseAdd(this, -7, null, msgs);
			msgs = basicSetFields(newFields, msgs);
			if (msgs != null)
				msgs.dispatch();
		}
		else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 6, newFields, newFields));
	}

	public variables getVariables() {
		return variables;
	}

	public NotificationChain basicSetVariables(variables newVariables, NotificationChain msgs) {
		variables oldVariables = variables;
		variables = newVariables;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 7, oldVariables, newVariables);
			if (msgs == null)
				msgs = notification;
			else
				msgs.add(notification);
		}
		return msgs;
	}

	public void setVariables(variables newVariables) {
		if (newVariables != variables) {
			NotificationChain msgs = null;
			if (variables != null)
				msgs = ((InternalEObject) variables).eInverseRemove(this, -8, null, msgs);
			if (newVariables != null)
				msgs = ((InternalEObject) newVariables).eInverseAdd(this, -8, null, msgs);
			msgs = basicSetVariables(newVariables, msgs);
			if (msgs != null)
				msgs.dispatch();
		}
		else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 7, newVariables, newVariables));
	}

	public group getGroup() {
		return group;
	}

	public NotificationChain basicSetGroup(group newGroup, NotificationChain msgs) {
		group oldGroup = group;
		group = newGroup;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 8, oldGroup, newGroup);
			if (msgs == null)
				msgs = notification;
			else
				msgs.add(notification);
		}
		return msgs;
	}

	public void setGroup(group newGroup) {
		if (newGroup != group) {
			NotificationChain msgs = null;
			if (group != null)
				msgs = ((InternalEObject) group).eInverseRemove(this, -9, null, msgs);
			if (newGroup != null)
				msgs = ((InternalEObject) newGroup).eInverseAdd(this, -9, null, msgs);
			msgs = basicSetGroup(newGroup, msgs);
			if (msgs != null)
				msgs.dispatch();
		}
		else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 8, newGroup, newGroup));
	}

	public detail getDetail() {
		return detail;
	}

	public NotificationChain basicSetDetail(detail newDetail, NotificationChain msgs) {
		detail oldDetail = detail;
		detail = newDetail;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 9, oldDetail, newDetail);
			if (msgs == null)
				msgs = notification;
			else
				msgs.add(notification);
		}
		return msgs;
	}

	public void setDetail(detail newDetail) {
		if (newDetail != detail) {
			NotificationChain msgs = null;
			if (detail != null)
				msgs = ((InternalEObject) detail).eInverseRemove(this, -10, null, msgs);
			if (newDetail != null)
				msgs = ((InternalEObject) newDetail).eInverseAdd(this, -10, null, msgs);
			msgs = basicSetDetail(newDetail, msgs);
			if (msgs != null)
				msgs.dispatch();
		}
		else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 9, newDetail, newDetail));
	}

	public pageFooter getPageFooter() {
		return pageFooter;
	}

	public NotificationChain basicSetPageFooter(pageFooter newPageFooter, NotificationChain msgs) {
		pageFooter oldPageFooter = pageFooter;
		pageFooter = newPageFooter;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 10, oldPageFooter, newPageFooter);
			if (msgs == null)
				msgs = notification;
			else
				msgs.add(notification);
		}
		return msgs;
	}

	public void setPageFooter(pageFooter newPageFooter) {
		if (newPageFooter != pageFooter) {
			NotificationChain msgs = null;
			if (pageFooter != null)
				msgs = ((InternalEObject) pageFooter).eInverseRemove(this, -11, null, msgs);
			if (newPageFooter != null)
				msgs = ((InternalEObject) newPageFooter).eInverseAdd(this, -11, null, msgs);
			msgs = basicSetPageFooter(newPageFooter, msgs);
			if (msgs != null)
				msgs.dispatch();
		}
		else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 10, newPageFooter, newPageFooter));
	}

	public summary getSummary() {
		return summary;
	}

	public NotificationChain basicSetSummary(summary newSummary, NotificationChain msgs) {
		summary oldSummary = summary;
		summary = newSummary;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 11, oldSummary, newSummary);
			if (msgs == null)
				msgs = notification;
			else
				msgs.add(notification);
		}
		return msgs;
	}

	public void setSummary(summary newSummary) {
		if (newSummary != summary) {
			NotificationChain msgs = null;
			if (summary != null)
				msgs = ((InternalEObject) summary).eInverseRemove(this, -12, null, msgs);
			if (newSummary != null)
				msgs = ((InternalEObject) newSummary).eInverseAdd(this, -12, null, msgs);
			msgs = basicSetSummary(newSummary, msgs);
			if (msgs != null)
				msgs.dispatch();
		}
		else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 11, newSummary, newSummary));
	}

	public int getPageHeight() {
		return pageHeight;
	}

	public void setPageHeight(int newPageHeight) {
		int oldPageHeight = pageHeight;
		pageHeight = newPageHeight;
		boolean oldPageHeightESet = pageHeightESet;
		pageHeightESet = true;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldPageHeight, pageHeight, !oldPageHeightESet));
	}

	public void unsetPageHeight() {
		int oldPageHeight = pageHeight;
		boolean oldPageHeightESet = pageHeightESet;
		pageHeight = PAGE_HEIGHT_EDEFAULT;
		pageHeightESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldPageHeight, PAGE_HEIGHT_EDEFAULT, oldPageHeightESet));
	}

	public boolean isSetPageHeight() {
		return pageHeightESet;
	}

	public pageOrientationEnum getOrientation() {
		return orientation;
	}

	public void setOrientation(pageOrientationEnum newOrientation) {
		pageOrientationEnum oldOrientation = orientation;
		// A null orientation is stored as LANDSCAPE_LITERAL, so the field is never null. eIsSet
		// reports it as set only for other literals.
		orientation = newOrientation == null ? ORIENTATION_EDEFAULT : newOrientation;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 12, oldOrientation, orientation));
	}

	public int getTopMargin() {
		return topMargin;
	}

	public void setTopMargin(int newTopMargin) {
		int oldTopMargin = topMargin;
		topMargin = newTopMargin;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 13, oldTopMargin, topMargin));
	}

	public int getBottomMargin() {
		return bottomMargin;
	}

	public void setBottomMargin(int newBottomMargin) {
		int oldBottomMargin = bottomMargin;
		bottomMargin = newBottomMargin;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 14, oldBottomMargin, bottomMargin));
	}

	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, Class baseClass, NotificationChain msgs) {
		if (featureID >= 0) {
			// Non-negative IDs are this object's own containment features. Clearing the field
			// here, without calling setX, avoids a second inverse call back into the child that is
			// already leaving.
			switch (eDerivedStructuralFeatureID(featureID, baseClass)) {
				case 5:
					return basicSetTitle(null, msgs);
				case 6:
					return basicSetFields(null, msgs);
				case 7:
					return basicSetVariables(null, msgs);
				case 8:
					return basicSetGroup(null, msgs);
				case 9:
					return basicSetDetail(null, msgs);
				case 10:
					return basicSetPageFooter(null, msgs);
				case 11:
					return basicSetSummary(null, msgs);
				default:
					return eDynamicInverseRemove(otherEnd, featureID, baseClass, msgs);
			}
		}
		// Negative IDs refer to this object's link to its own container, which is handed to EMF's
		// container bookkeeping.
		return eBasicSetContainer(null, featureID, msgs);
	}

	/**
	 * Int features are returned boxed as Integer, because the reflective API only deals in
	 * objects.
	 */
	public Object eGet(EStructuralFeature eFeature, boolean resolve) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0:
				return new Integer(getPageWidth());
			case 1:
				return new Integer(getPageHeight());
			case 2:
				return new Integer(getLeftMargin());
			case 3:
				return new Integer(getRightMargin());
			case 4:
				return getDatePattern();
			case 5:
				return getTitle();
			case 6:
				return getFields();
			case 7:
				return getVariables();
			case 8:
				return getGroup();
			case 9:
				return getDetail();
			case 10:
				return getPageFooter();
			case 11:
				return getSummary();
			case 12:
				return getOrientation();
			case 13:
				return new Integer(getTopMargin());
			case 14:
				return new Integer(getBottomMargin());
		}
		return eDynamicGet(eFeature, resolve);
	}

	/**
	 * Int features need an Integer value. A null value fails on unboxing, and a value of another
	 * type fails on the cast. Containment features go through the setters, so the inverse links
	 * stay consistent.
	 */
	public void eSet(EStructuralFeature eFeature, Object newValue) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0:
				setPageWidth(((Integer) newValue).intValue());
				return;
			case 1:
				setPageHeight(((Integer) newValue).intValue());
				return;
			case 2:
				setLeftMargin(((Integer) newValue).intValue());
				return;
			case 3:
				setRightMargin(((Integer) newValue).intValue());
				return;
			case 4:
				setDatePattern((String) newValue);
				return;
			case 5:
				setTitle((title) newValue);
				return;
			case 6:
				setFields((fields) newValue);
				return;
			case 7:
				setVariables((variables) newValue);
				return;
			case 8:
				setGroup((group) newValue);
				return;
			case 9:
				setDetail((detail) newValue);
				return;
			case 10:
				setPageFooter((pageFooter) newValue);
				return;
			case 11:
				setSummary((summary) newValue);
				return;
			case 12:
				setOrientation((pageOrientationEnum) newValue);
				return;
			case 13:
				setTopMargin(((Integer) newValue).intValue());
				return;
			case 14:
				setBottomMargin(((Integer) newValue).intValue());
				return;
		}
		eDynamicSet(eFeature, newValue);
	}

	/**
	 * Unsettable ints go to their unset methods and clear their flags. The other features are
	 * reset through their setters, which fire SET rather than UNSET events. Nulling a child also
	 * detaches it.
	 */
	public void eUnset(EStructuralFeature eFeature) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0:
				unsetPageWidth();
				return;
			case 1:
				unsetPageHeight();
				return;
			case 2:
				unsetLeftMargin();
				return;
			case 3:
				unsetRightMargin();
				return;
			case 4:
				// Restores the constant pattern, not the localized one that the field starts with.
				setDatePattern(DATE_PATTERN_EDEFAULT);
				return;
			case 5:
				setTitle((title) null);
				return;
			case 6:
				setFields((fields) null);
				return;
			case 7:
				setVariables((variables) null);
				return;
			case 8:
				setGroup((group) null);
				return;
			case 9:
				setDetail((detail) null);
				return;
			case 10:
				setPageFooter((pageFooter) null);
				return;
			case 11:
				setSummary((summary) null);
				return;
			case 12:
				setOrientation(ORIENTATION_EDEFAULT);
				return;
			case 13:
				setTopMargin(TOP_MARGIN_EDEFAULT);
				return;
			case 14:
				setBottomMargin(BOTTOM_MARGIN_EDEFAULT);
				return;
		}
		eDynamicUnset(eFeature);
	}

	public boolean eIsSet(EStructuralFeature eFeature) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0:
				return isSetPageWidth();
			case 1:
				return isSetPageHeight();
			case 2:
				return isSetLeftMargin();
			case 3:
				return isSetRightMargin();
			case 4:
				// The equals comparison means an equal pattern string counts as unset even if it
				// was assigned explicitly.
				return DATE_PATTERN_EDEFAULT == null ? datePattern != null : !DATE_PATTERN_EDEFAULT.equals(datePattern);
			case 5:
				return title != null;
			case 6:
				return fields != null;
			case 7:
				return variables != null;
			case 8:
				return group != null;
			case 9:
				return detail != null;
			case 10:
				return pageFooter != null;
			case 11:
				return summary != null;
			case 12:
				return orientation != ORIENTATION_EDEFAULT;
			case 13:
				return topMargin != TOP_MARGIN_EDEFAULT;
			case 14:
				return bottomMargin != BOTTOM_MARGIN_EDEFAULT;
		}
		return eDynamicIsSet(eFeature);
	}

	/**
	 * A proxy shows only the base string, because its attributes are not loaded. Unsettable ints
	 * print "<unset>" when their flag is false, even though the field then holds 0.
	 */
	public String toString() {
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (pageWidth: ");
		if (pageWidthESet)
			result.append(pageWidth);
		else
			result.append("<unset>");
		result.append(", pageHeight: ");
		if (pageHeightESet)
			result.append(pageHeight);
		else
			result.append("<unset>");
		result.append(", leftMargin: ");
		if (leftMarginESet)
			result.append(leftMargin);
		else
			result.append("<unset>");
		result.append(", rightMargin: ");
		if (rightMarginESet)
			result.append(rightMargin);
		else
			result.append("<unset>");
		result.append(", datePattern: ");
		result.append(datePattern);
		result.append(", orientation: ");
		result.append(orientation);
		result.append(", topMargin: ");
		result.append(topMargin);
		result.append(", bottomMargin: ");
		result.append(bottomMargin);
		result.append(')');
		return result.toString();
	}
}
