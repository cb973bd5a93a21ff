/*
 * Holds the settings of one report template as an EMF model object: four page-size and margin
 * integers that record whether they were ever assigned, two more margins, a date pattern, a page
 * orientation, and seven child elements that the template contains. Each setter assigns its field
 * and, when listeners are attached, sends an EMF change notification carrying the old and new
 * value. The child setters also move the container link on the old and new child, and they batch
 * those notifications with their own before a single dispatch. The reflective eGet, eSet, eUnset
 * and eIsSet methods map feature IDs from DefPackage to the typed accessors, and toString prints
 * the attribute values.
 */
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
 * Features that have no case in the reflective switches below fall through to EMF's dynamic
 * feature storage.
 */
public class templateImpl extends EObjectImpl implements template {
	/**
	 * For pageWidth, pageHeight, leftMargin and rightMargin the default is 0, and a separate ESet
	 * flag records whether a value was assigned. That flag is what tells an explicit 0 apart from
	 * a value that was never set.
	 */
	protected static final int PAGE_WIDTH_EDEFAULT = 0;

	protected int pageWidth = PAGE_WIDTH_EDEFAULT;

	/**
	 * Becomes true on any setPageWidth call, even one with 0, and false again only after
	 * unsetPageWidth. eIsSet and toString read this flag rather than comparing pageWidth with its
	 * default.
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

	/**
	 * eUnset writes this value back and eIsSet compares against it; the field below starts instead
	 * from a string looked up through Messages.
	 */
	protected static final String DATE_PATTERN_EDEFAULT = "MM/dd/yyyy hh:mm:ss a";

	/**
	 * Looked up once per instance at construction. There is no ESet flag for this feature, so
	 * whether it counts as set is decided only by comparing the text with DATE_PATTERN_EDEFAULT.
	 */
	protected String datePattern = Messages.getString("_UI_templateImplDefaultDatePattern");

	/**
	 * The seven child references below are containment links: each full setter also updates the
	 * child's container, and a null field means that section is absent.
	 */
	protected title title = null;

	protected fields fields = null;

	protected variables variables = null;

	protected group group = null;

	protected detail detail = null;

	protected pageFooter pageFooter = null;

	protected summary summary = null;

	/**
	 * setOrientation substitutes this value for null, so orientation never holds null.
	 */
	protected static final pageOrientationEnum ORIENTATION_EDEFAULT = pageOrientationEnum.LANDSCAPE_LITERAL;

	protected pageOrientationEnum orientation = ORIENTATION_EDEFAULT;

	/**
	 * Top and bottom margins have no ESet flag, so eIsSet treats them as set only while they
	 * differ from 0.
	 */
	protected static final int TOP_MARGIN_EDEFAULT = 0;

	protected int topMargin = TOP_MARGIN_EDEFAULT;

	protected static final int BOTTOM_MARGIN_EDEFAULT = 0;

	protected int bottomMargin = BOTTOM_MARGIN_EDEFAULT;

	/**
	 * The constructor is protected, so code outside this package and its subclasses cannot call it
	 * directly.
	 */
	protected templateImpl() {
		super();
	}

	/**
	 * Ties this instance to the template EClass from DefPackage, which supplies the feature
	 * metadata the reflective methods rely on.
	 */
	protected EClass eStaticClass() {
		return DefPackage.eINSTANCE.gettemplate();
	}

	public int getPageWidth() {
		return pageWidth;
	}

	/**
	 * The previous value is captured before assignment so that the notification can carry both
	 * values.
	 */
	public void setPageWidth(int newPageWidth) {
		int oldPageWidth = pageWidth;
		pageWidth = newPageWidth;
		boolean oldPageWidthESet = pageWidthESet;
		// The last notification argument is true only when this call moves the feature from unset
		// to set. For example, a first setPageWidth(595) reports old 0, new 595 and true, while a
		// second call reports false.
		pageWidthESet = true;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.TEMPLATE__PAGE_WIDTH, oldPageWidth, pageWidth, !oldPageWidthESet));
	}

	/**
	 * Restores 0 and clears the flag. The UNSET notification's last argument records whether the
	 * feature had been set before, so a second unset in a row reports false.
	 */
	public void unsetPageWidth() {
		int oldPageWidth = pageWidth;
		boolean oldPageWidthESet = pageWidthESet;
		pageWidth = PAGE_WIDTH_EDEFAULT;
		pageWidthESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DefPackage.TEMPLATE__PAGE_WIDTH, oldPageWidth, PAGE_WIDTH_EDEFAULT, oldPageWidthESet));
	}

	/**
	 * True after any set call, including one with 0, until unsetPageWidth runs.
	 */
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
			eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.TEMPLATE__LEFT_MARGIN, oldLeftMargin, leftMargin, !oldLeftMarginESet));
	}

	public void unsetLeftMargin() {
		int oldLeftMargin = leftMargin;
		boolean oldLeftMarginESet = leftMarginESet;
		leftMargin = LEFT_MARGIN_EDEFAULT;
		leftMarginESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DefPackage.TEMPLATE__LEFT_MARGIN, oldLeftMargin, LEFT_MARGIN_EDEFAULT, oldLeftMarginESet));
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
			eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.TEMPLATE__RIGHT_MARGIN, oldRightMargin, rightMargin, !oldRightMarginESet));
	}

	public void unsetRightMargin() {
		int oldRightMargin = rightMargin;
		boolean oldRightMarginESet = rightMarginESet;
		rightMargin = RIGHT_MARGIN_EDEFAULT;
		rightMarginESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DefPackage.TEMPLATE__RIGHT_MARGIN, oldRightMargin, RIGHT_MARGIN_EDEFAULT, oldRightMarginESet));
	}

	public boolean isSetRightMargin() {
		return rightMarginESet;
	}

	public String getDatePattern() {
		return datePattern;
	}

	/**
	 * There is no ESet flag and no null check here, so null is stored as given and the
	 * notification is a plain SET.
	 */
	public void setDatePattern(String newDatePattern) {
		String oldDatePattern = datePattern;
		datePattern = newDatePattern;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.TEMPLATE__DATE_PATTERN, oldDatePattern, datePattern));
	}

	public title getTitle() {
		return title;
	}

	/**
	 * Assigns the field without touching the child's container link. Instead of dispatching, it
	 * appends its SET notification to msgs, or starts a new chain when msgs is null, so the caller
	 * sends it together with the container-change notifications. eInverseRemove calls it with null
	 * when the title is detached from the child's side.
	 */
	public NotificationChain basicSetTitle(title newTitle, NotificationChain msgs) {
		title oldTitle = title;
		title = newTitle;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, DefPackage.TEMPLATE__TITLE, oldTitle, newTitle);
			if (msgs == null)
				msgs = notification;
			else
				msgs.add(notification);
		}
		return msgs;
	}

	/**
	 * The order matters: the old title is detached first, then the new one is attached, then the
	 * field changes. Only after all three steps is the whole chain dispatched, so listeners see
	 * the finished state.
	 */
	public void setTitle(title newTitle) {
		// This is an identity comparison. Passing the same object again skips every container
		// change and sends only a SET notification whose old and new values are that same object.
		if (newTitle != title) {
			NotificationChain msgs = null;
			// The negative ID, EOPPOSITE_FEATURE_BASE minus the feature ID, tells the child that
			// the link is its container reference and not one of its own features, so the child
			// clears its container.
			if (title != null)
				msgs = ((InternalEObject) title).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - DefPackage.TEMPLATE__TITLE, null, msgs);
			// Makes this template the new title's container; EMF's inverse add also removes the
			// title from any previous container.
			if (newTitle != null)
				msgs = ((InternalEObject) newTitle).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - DefPackage.TEMPLATE__TITLE, null, msgs);
			msgs = basicSetTitle(newTitle, msgs);
			// msgs stays null when no step produced a notification, for example when neither
			// object has listeners.
			if (msgs != null)
				msgs.dispatch();
		}
		else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.TEMPLATE__TITLE, newTitle, newTitle));
	}

	public fields getFields() {
		return fields;
	}

	/**
	 * Follows the same pattern as basicSetTitle, as do the fields, variables, group, detail, page
	 * footer and summary setters below.
	 */
	public NotificationChain basicSetFields(fields newFields, NotificationChain msgs) {
		fields oldFields = fields;
		fields = newFields;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, DefPackage.TEMPLATE__FIELDS, oldFields, newFields);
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
				msgs = ((InternalEObject) fields).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - DefPackage.TEMPLATE__FIELDS, null, msgs);
			if (newFields != null)
				msgs = ((InternalEObject) newFields).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - DefPackage.TEMPLATE__FIELDS, null, msgs);
			msgs = basicSetFields(newFields, msgs);
			if (msgs != null)
				msgs.dispatch();
		}
		else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.TEMPLATE__FIELDS, newFields, newFields));
	}

	public variables getVariables() {
		return variables;
	}

	public NotificationChain basicSetVariables(variables newVariables, NotificationChain msgs) {
		variables oldVariables = variables;
		variables = newVariables;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, DefPackage.TEMPLATE__VARIABLES, oldVariables, newVariables);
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
				msgs = ((InternalEObject) variables).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - DefPackage.TEMPLATE__VARIABLES, null, msgs);
			if (newVariables != null)
				msgs = ((InternalEObject) newVariables).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - DefPackage.TEMPLATE__VARIABLES, null, msgs);
			msgs = basicSetVariables(newVariables, msgs);
			if (msgs != null)
				msgs.dispatch();
		}
		else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.TEMPLATE__VARIABLES, newVariables, newVariables));
	}

	public group getGroup() {
		return group;
	}

	public NotificationChain basicSetGroup(group newGroup, NotificationChain msgs) {
		group oldGroup = group;
		group = newGroup;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, DefPackage.TEMPLATE__GROUP, oldGroup, newGroup);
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
				msgs = ((InternalEObject) group).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - DefPackage.TEMPLATE__GROUP, null, msgs);
			if (newGroup != null)
				msgs = ((InternalEObject) newGroup).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - DefPackage.TEMPLATE__GROUP, null, msgs);
			msgs = basicSetGroup(newGroup, msgs);
			if (msgs != null)
				msgs.dispatch();
		}
		else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.TEMPLATE__GROUP, newGroup, newGroup));
	}

	public detail getDetail() {
		return detail;
	}

	public NotificationChain basicSetDetail(detail newDetail, NotificationChain msgs) {
		detail oldDetail = detail;
		detail = newDetail;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, DefPackage.TEMPLATE__DETAIL, oldDetail, newDetail);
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
				msgs = ((InternalEObject) detail).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - DefPackage.TEMPLATE__DETAIL, null, msgs);
			if (newDetail != null)
				msgs = ((InternalEObject) newDetail).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - DefPackage.TEMPLATE__DETAIL, null, msgs);
			msgs = basicSetDetail(newDetail, msgs);
			if (msgs != null)
				msgs.dispatch();
		}
		else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.TEMPLATE__DETAIL, newDetail, newDetail));
	}

	public pageFooter getPageFooter() {
		return pageFooter;
	}

	public NotificationChain basicSetPageFooter(pageFooter newPageFooter, NotificationChain msgs) {
		pageFooter oldPageFooter = pageFooter;
		pageFooter = newPageFooter;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, DefPackage.TEMPLATE__PAGE_FOOTER, oldPageFooter, newPageFooter);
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
				msgs = ((InternalEObject) pageFooter).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - DefPackage.TEMPLATE__PAGE_FOOTER, null, msgs);
			if (newPageFooter != null)
				msgs = ((InternalEObject) newPageFooter).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - DefPackage.TEMPLATE__PAGE_FOOTER, null, msgs);
			msgs = basicSetPageFooter(newPageFooter, msgs);
			if (msgs != null)
				msgs.dispatch();
		}
		else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.TEMPLATE__PAGE_FOOTER, newPageFooter, newPageFooter));
	}

	public summary getSummary() {
		return summary;
	}

	public NotificationChain basicSetSummary(summary newSummary, NotificationChain msgs) {
		summary oldSummary = summary;
		summary = newSummary;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, DefPackage.TEMPLATE__SUMMARY, oldSummary, newSummary);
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
				msgs = ((InternalEObject) summary).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - DefPackage.TEMPLATE__SUMMARY, null, msgs);
			if (newSummary != null)
				msgs = ((InternalEObject) newSummary).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - DefPackage.TEMPLATE__SUMMARY, null, msgs);
			msgs = basicSetSummary(newSummary, msgs);
			if (msgs != null)
				msgs.dispatch();
		}
		else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.TEMPLATE__SUMMARY, newSummary, newSummary));
	}

	public int getPageHeight() {
		return pageHeight;
	}

	/**
	 * Page height follows the same set and unset flag rules as page width.
	 */
	public void setPageHeight(int newPageHeight) {
		int oldPageHeight = pageHeight;
		pageHeight = newPageHeight;
		boolean oldPageHeightESet = pageHeightESet;
		pageHeightESet = true;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.TEMPLATE__PAGE_HEIGHT, oldPageHeight, pageHeight, !oldPageHeightESet));
	}

	/**
	 * Resets to 0 and clears pageHeightESet; afterwards toString prints "<unset>" for the height.
	 */
	public void unsetPageHeight() {
		int oldPageHeight = pageHeight;
		boolean oldPageHeightESet = pageHeightESet;
		pageHeight = PAGE_HEIGHT_EDEFAULT;
		pageHeightESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DefPackage.TEMPLATE__PAGE_HEIGHT, oldPageHeight, PAGE_HEIGHT_EDEFAULT, oldPageHeightESet));
	}

	public boolean isSetPageHeight() {
		return pageHeightESet;
	}

	public pageOrientationEnum getOrientation() {
		return orientation;
	}

	public void setOrientation(pageOrientationEnum newOrientation) {
		pageOrientationEnum oldOrientation = orientation;
		// For example, setOrientation(null) stores LANDSCAPE_LITERAL, and the notification reports
		// that literal rather than null as the new value.
		orientation = newOrientation == null ? ORIENTATION_EDEFAULT : newOrientation;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.TEMPLATE__ORIENTATION, oldOrientation, orientation));
	}

	public int getTopMargin() {
		return topMargin;
	}

	/**
	 * This is a plain setter without set tracking. setTopMargin(0) makes eIsSet false for this
	 * feature, because 0 is its default.
	 */
	public void setTopMargin(int newTopMargin) {
		int oldTopMargin = topMargin;
		topMargin = newTopMargin;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.TEMPLATE__TOP_MARGIN, oldTopMargin, topMargin));
	}

	public int getBottomMargin() {
		return bottomMargin;
	}

	/**
	 * Same rule as the top margin: a bottom margin of 0 is indistinguishable from one that was
	 * never set.
	 */
	public void setBottomMargin(int newBottomMargin) {
		int oldBottomMargin = bottomMargin;
		bottomMargin = newBottomMargin;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.TEMPLATE__BOTTOM_MARGIN, oldBottomMargin, bottomMargin));
	}

	/**
	 * EMF calls this when a link to this object is broken from the other end. A non-negative
	 * featureID names one of this template's own features; after mapping through
	 * eDerivedStructuralFeatureID with baseClass, each child feature is cleared through its
	 * basicSet method. That method only empties the field and queues the notification, since the
	 * child is already detaching itself.
	 */
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, Class baseClass, NotificationChain msgs) {
		if (featureID >= 0) {
			switch (eDerivedStructuralFeatureID(featureID, baseClass)) {
				case DefPackage.TEMPLATE__TITLE:
					return basicSetTitle(null, msgs);
				case DefPackage.TEMPLATE__FIELDS:
					return basicSetFields(null, msgs);
				case DefPackage.TEMPLATE__VARIABLES:
					return basicSetVariables(null, msgs);
				case DefPackage.TEMPLATE__GROUP:
					return basicSetGroup(null, msgs);
				case DefPackage.TEMPLATE__DETAIL:
					return basicSetDetail(null, msgs);
				case DefPackage.TEMPLATE__PAGE_FOOTER:
					return basicSetPageFooter(null, msgs);
				case DefPackage.TEMPLATE__SUMMARY:
					return basicSetSummary(null, msgs);
				default:
					// Features not handled here go to EMF's dynamic storage.
					return eDynamicInverseRemove(otherEnd, featureID, baseClass, msgs);
			}
		}
		// A negative ID refers to this template's own container link, which is cleared here.
		return eBasicSetContainer(null, featureID, msgs);
	}

	/**
	 * The int attributes are returned boxed as Integer. The resolve flag is not consulted for any
	 * handled case, so the child references are returned exactly as stored.
	 */
	public Object eGet(EStructuralFeature eFeature, boolean resolve) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case DefPackage.TEMPLATE__PAGE_WIDTH:
				return new Integer(getPageWidth());
			case DefPackage.TEMPLATE__PAGE_HEIGHT:
				return new Integer(getPageHeight());
			case DefPackage.TEMPLATE__LEFT_MARGIN:
				return new Integer(getLeftMargin());
			case DefPackage.TEMPLATE__RIGHT_MARGIN:
				return new Integer(getRightMargin());
			case DefPackage.TEMPLATE__DATE_PATTERN:
				return getDatePattern();
			case DefPackage.TEMPLATE__TITLE:
				return getTitle();
			case DefPackage.TEMPLATE__FIELDS:
				return getFields();
			case DefPackage.TEMPLATE__VARIABLES:
				return getVariables();
			case DefPackage.TEMPLATE__GROUP:
				return getGroup();
			case DefPackage.TEMPLATE__DETAIL:
				return getDetail();
			case DefPackage.TEMPLATE__PAGE_FOOTER:
				return getPageFooter();
			case DefPackage.TEMPLATE__SUMMARY:
				return getSummary();
			case DefPackage.TEMPLATE__ORIENTATION:
				return getOrientation();
			case DefPackage.TEMPLATE__TOP_MARGIN:
				return new Integer(getTopMargin());
			case DefPackage.TEMPLATE__BOTTOM_MARGIN:
				return new Integer(getBottomMargin());
		}
		return eDynamicGet(eFeature, resolve);
	}

	/**
	 * Int features need a non-null Integer: a null newValue throws NullPointerException at
	 * intValue, and any other type throws ClassCastException. Reference features go through the
	 * full setters, so container links and notifications follow the same rules as direct calls.
	 */
	public void eSet(EStructuralFeature eFeature, Object newValue) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case DefPackage.TEMPLATE__PAGE_WIDTH:
				setPageWidth(((Integer) newValue).intValue());
				return;
			case DefPackage.TEMPLATE__PAGE_HEIGHT:
				setPageHeight(((Integer) newValue).intValue());
				return;
			case DefPackage.TEMPLATE__LEFT_MARGIN:
				setLeftMargin(((Integer) newValue).intValue());
				return;
			case DefPackage.TEMPLATE__RIGHT_MARGIN:
				setRightMargin(((Integer) newValue).intValue());
				return;
			case DefPackage.TEMPLATE__DATE_PATTERN:
				setDatePattern((String) newValue);
				return;
			case DefPackage.TEMPLATE__TITLE:
				setTitle((title) newValue);
				return;
			case DefPackage.TEMPLATE__FIELDS:
				setFields((fields) newValue);
				return;
			case DefPackage.TEMPLATE__VARIABLES:
				setVariables((variables) newValue);
				return;
			case DefPackage.TEMPLATE__GROUP:
				setGroup((group) newValue);
				return;
			case DefPackage.TEMPLATE__DETAIL:
				setDetail((detail) newValue);
				return;
			case DefPackage.TEMPLATE__PAGE_FOOTER:
				setPageFooter((pageFooter) newValue);
				return;
			case DefPackage.TEMPLATE__SUMMARY:
				setSummary((summary) newValue);
				return;
			case DefPackage.TEMPLATE__ORIENTATION:
				setOrientation((pageOrientationEnum) newValue);
				return;
			case DefPackage.TEMPLATE__TOP_MARGIN:
				setTopMargin(((Integer) newValue).intValue());
				return;
			case DefPackage.TEMPLATE__BOTTOM_MARGIN:
				setBottomMargin(((Integer) newValue).intValue());
				return;
		}
		eDynamicSet(eFeature, newValue);
	}

	/**
	 * Only the four flagged ints truly return to an unset state. The other features are assigned
	 * their default, or null for children, and for children that also detaches the old child from
	 * this container.
	 */
	public void eUnset(EStructuralFeature eFeature) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case DefPackage.TEMPLATE__PAGE_WIDTH:
				unsetPageWidth();
				return;
			case DefPackage.TEMPLATE__PAGE_HEIGHT:
				unsetPageHeight();
				return;
			case DefPackage.TEMPLATE__LEFT_MARGIN:
				unsetLeftMargin();
				return;
			case DefPackage.TEMPLATE__RIGHT_MARGIN:
				unsetRightMargin();
				return;
			case DefPackage.TEMPLATE__DATE_PATTERN:
				// Writes the literal DATE_PATTERN_EDEFAULT, after which eIsSet reports false for
				// this feature.
				setDatePattern(DATE_PATTERN_EDEFAULT);
				return;
			case DefPackage.TEMPLATE__TITLE:
				setTitle((title) null);
				return;
			case DefPackage.TEMPLATE__FIELDS:
				setFields((fields) null);
				return;
			case DefPackage.TEMPLATE__VARIABLES:
				setVariables((variables) null);
				return;
			case DefPackage.TEMPLATE__GROUP:
				setGroup((group) null);
				return;
			case DefPackage.TEMPLATE__DETAIL:
				setDetail((detail) null);
				return;
			case DefPackage.TEMPLATE__PAGE_FOOTER:
				setPageFooter((pageFooter) null);
				return;
			case DefPackage.TEMPLATE__SUMMARY:
				setSummary((summary) null);
				return;
			case DefPackage.TEMPLATE__ORIENTATION:
				setOrientation(ORIENTATION_EDEFAULT);
				return;
			case DefPackage.TEMPLATE__TOP_MARGIN:
				setTopMargin(TOP_MARGIN_EDEFAULT);
				return;
			case DefPackage.TEMPLATE__BOTTOM_MARGIN:
				setBottomMargin(BOTTOM_MARGIN_EDEFAULT);
				return;
		}
		eDynamicUnset(eFeature);
	}

	/**
	 * Three rules apply here: flagged ints report their ESet flag, children report whether they
	 * are non-null, and the remaining attributes report whether they differ from their default.
	 */
	public boolean eIsSet(EStructuralFeature eFeature) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case DefPackage.TEMPLATE__PAGE_WIDTH:
				return isSetPageWidth();
			case DefPackage.TEMPLATE__PAGE_HEIGHT:
				return isSetPageHeight();
			case DefPackage.TEMPLATE__LEFT_MARGIN:
				return isSetLeftMargin();
			case DefPackage.TEMPLATE__RIGHT_MARGIN:
				return isSetRightMargin();
			case DefPackage.TEMPLATE__DATE_PATTERN:
				// DATE_PATTERN_EDEFAULT is a non-null literal, so this compares the text with
				// equals, and a null datePattern reports true.
				return DATE_PATTERN_EDEFAULT == null ? datePattern != null : !DATE_PATTERN_EDEFAULT.equals(datePattern);
			case DefPackage.TEMPLATE__TITLE:
				return title != null;
			case DefPackage.TEMPLATE__FIELDS:
				return fields != null;
			case DefPackage.TEMPLATE__VARIABLES:
				return variables != null;
			case DefPackage.TEMPLATE__GROUP:
				return group != null;
			case DefPackage.TEMPLATE__DETAIL:
				return detail != null;
			case DefPackage.TEMPLATE__PAGE_FOOTER:
				return pageFooter != null;
			case DefPackage.TEMPLATE__SUMMARY:
				return summary != null;
			case DefPackage.TEMPLATE__ORIENTATION:
				// Enum literals are compared by identity.
				return orientation != ORIENTATION_EDEFAULT;
			case DefPackage.TEMPLATE__TOP_MARGIN:
				return topMargin != TOP_MARGIN_EDEFAULT;
			case DefPackage.TEMPLATE__BOTTOM_MARGIN:
				return bottomMargin != BOTTOM_MARGIN_EDEFAULT;
		}
		return eDynamicIsSet(eFeature);
	}

	/**
	 * Only attribute values appear; the child references are left out. For example, a template
	 * whose width was set to 0 and whose height was never set prints "pageWidth: 0, pageHeight:
	 * <unset>".
	 */
	public String toString() {
		// For a proxy, only the base description is returned.
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (pageWidth: ");
		// The four flagged ints print "<unset>" when their flag is false, whatever the stored
		// value is.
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
		// A null datePattern is appended as the text "null".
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
