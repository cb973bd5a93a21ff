/*
 * Keeps a chart node of an EMF model in step with its listeners and its children: scalar setters
 * send SET notifications, two lists are built on first use, and five single child slots are kept
 * consistent with each child's container link. Changing a child slot follows a fixed order:
 * inverse-remove the old child, inverse-add the new one, store it through the basicSet method,
 * then dispatch the gathered notification chain once. eInverseRemove is the callback through which
 * a departing child clears its slot, and it reuses the basicSet methods so no second inverse round
 * starts. The reflective eGet, eSet, eUnset and eIsSet route generic access by feature id to the
 * typed accessors and pass unknown ids to dynamic handling.
 */
package com.obbenor.woodstock.bi.plugin.def.impl;

import com.obbenor.woodstock.bi.plugin.def.DefPackage;
import com.obbenor.woodstock.bi.plugin.def.chart;
import com.obbenor.woodstock.bi.plugin.def.chartField;
import com.obbenor.woodstock.bi.plugin.def.image;
import com.obbenor.woodstock.bi.plugin.def.pieChart;
import com.obbenor.woodstock.bi.plugin.def.rectangle;
import com.obbenor.woodstock.bi.plugin.def.stackedBar;
import com.obbenor.woodstock.bi.plugin.def.stackedBar3D;
import com.obbenor.woodstock.bi.plugin.def.textField;

import java.util.Collection;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * EMF model object for a chart. It holds position, size and two string attributes (ids 0 to 5),
 * two containment lists (ids 6 and 7) and five single contained children (ids 8 to 12). Those ids
 * are shared by notifications, the inverse-remove switch and the reflective methods.
 */
public class chartImpl extends EObjectImpl
	implements chart {

    /**
     * All four int defaults are 0, so a new chart sits at the origin with zero width and height
     * until the setters are called.
     */
    protected static final int X_EDEFAULT = 0;
    protected int
	    x = X_EDEFAULT;
    protected static final int Y_EDEFAULT = 0;
    protected int
	    y = Y_EDEFAULT;
    protected static final int WIDTH_EDEFAULT = 0;
    protected int
	    width = WIDTH_EDEFAULT;
    protected static final int HEIGHT_EDEFAULT = 0;
    protected int
	    height = HEIGHT_EDEFAULT;
    /**
     * Both string defaults are null, which reduces the eIsSet checks for these attributes to a
     * plain non-null test.
     */
    protected static final String FONT_COLOR_EDEFAULT = null;
    protected String
	    fontColor = FONT_COLOR_EDEFAULT;
    protected static final String FIELDS_LOCATION_EDEFAULT = null;
    protected String
	    fieldsLocation = FIELDS_LOCATION_EDEFAULT;
    /**
     * Both lists stay null until first requested. eIsSet reads these fields directly, so checking
     * a list never creates it.
     */
    protected EList
	    chartField = null;
    protected EList
	    textField = null;
    /**
     * Each child slot holds at most one object; change it through its setter, since writing the
     * field directly skips the inverse calls and leaves the child's container link unchanged.
     */
    protected pieChart
	    pieChart = null;
    protected stackedBar
	    stackedBar = null;
    protected stackedBar3D
	    stackedBar3D = null;
    protected rectangle
	    rectangle = null;
    protected image
	    image = null;

    protected chartImpl() {
	super();
    }

    /**
     * Ties this object to its metaclass in the package singleton; the CHART__ ids compared in the
     * reflective switches below come from the same package.
     */
    protected EClass eStaticClass() {
        return DefPackage.eINSTANCE.getchart();
    }

    public int
    getX() {
	return x;
    }

    public void
    setX(int newX) {
	// The old value is kept before the write so listeners get both sides; no equality check is
	// made, so setX(5) on a chart already at x = 5 still sends a SET with old and new both 5 when
	// adapters are attached.
	int oldX = x;
	x = newX;
	if (eNotificationRequired())
	    eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.CHART__X, oldX, x));
    }

    public int
    getY() {
	return y;
    }

    public void
    setY(int newY) {
	int oldY = y;
	y = newY;
	if (eNotificationRequired())
	    eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.CHART__Y, oldY, y));
    }

    public int
    getWidth() {
	return width;
    }

    public void
    setWidth(int newWidth) {
	// No range check: negative widths are stored and notified like any other value.
	int oldWidth = width;
	width = newWidth;
	if (eNotificationRequired())
	    eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.CHART__WIDTH, oldWidth, width));
    }

    public int
    getHeight() {
	return height;
    }

    public void
    setHeight(int newHeight) {
	int oldHeight = height;
	height = newHeight;
	if (eNotificationRequired())
	    eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.CHART__HEIGHT, oldHeight, height));
    }

    public String
    getFontColor() {
	return fontColor;
    }

    public void
    setFontColor(String newFontColor) {
	String oldFontColor = fontColor;
	fontColor = newFontColor;
	if (eNotificationRequired())
	    eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.CHART__FONT_COLOR, oldFontColor, fontColor));
    }

    public String
    getFieldsLocation() {
	return fieldsLocation;
    }

    public void
    setFieldsLocation(String newFieldsLocation) {
	// Strings are stored as given; passing null is accepted and makes eIsSet report the attribute
	// as unset.
	String oldFieldsLocation = fieldsLocation;
	fieldsLocation = newFieldsLocation;
	if (eNotificationRequired())
	    eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.CHART__FIELDS_LOCATION, oldFieldsLocation, fieldsLocation));
    }

    /**
     * Built on first access as a containment list. Adding an element makes this chart its
     * container and takes it out of any earlier one.
     */
    public EList
    getChartField() {
	// The feature id given to the list is what comes back to eInverseRemove when an element later
	// moves to another container, which selects the basicRemove case for this list.
	if (chartField == null) {
	    chartField = new EObjectContainmentEList(chartField.class, this, DefPackage.CHART__CHART_FIELD);
	}
	return chartField;
    }

    public EList
    getTextField() {
	// The list checks each element against textField.class, so adding an object of another type
	// throws ArrayStoreException instead of being stored.
	if (textField == null) {
	    textField = new EObjectContainmentEList(textField.class, this, DefPackage.CHART__TEXT_FIELD);
	}
	return textField;
    }

    public pieChart
    getPieChart() {
	return pieChart;
    }

    /**
     * Stores the child without touching its container link, because callers handle the other end.
     * The notification is appended to msgs so that the whole change dispatches once.
     */
    public NotificationChain
    basicSetPieChart(pieChart newPieChart, NotificationChain msgs) {
	// No equality check or inverse call happens here; passing the current child again still
	// produces a notification with equal old and new values.
	pieChart oldPieChart = pieChart;
	pieChart = newPieChart;
	if (eNotificationRequired()) {
	    ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, DefPackage.CHART__PIE_CHART, oldPieChart, newPieChart);
	    // The first notification becomes the chain itself; later ones are appended to the chain
	    // the caller passed in.
	    if (msgs == null) msgs = notification; else msgs.add(notification);
	}
	return msgs;
    }

    public void
    setPieChart(pieChart newPieChart) {
	// A real replacement detaches the old child and attaches the new one before the field changes,
	// then sends every queued notification together. Setting the same object again skips all that
	// and only sends a notification with equal old and new values.
	if (newPieChart != pieChart) {
	    NotificationChain msgs = null;
	    // negative ids address this object's containment feature, which has no opposite
	    if (pieChart != null)
		msgs = ((InternalEObject)pieChart).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - DefPackage.CHART__PIE_CHART, null, msgs);
	    // For feature 8 the id is -1 - 8 = -9. The other single children follow the same rule: -10
	    // to -13 for features 9 to 12.
	    if (newPieChart != null)
		msgs = ((InternalEObject)newPieChart).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - DefPackage.CHART__PIE_CHART, null, msgs);
	    // The field is written only after both inverse calls, so while the old child is being
	    // detached this chart still references it.
	    msgs = basicSetPieChart(newPieChart, msgs);
	    // msgs stays null when no object involved has listeners, so nothing is dispatched.
	    if (msgs != null) msgs.dispatch();
	}
	else if (eNotificationRequired())
	    eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.CHART__PIE_CHART, newPieChart, newPieChart));
    }

    public stackedBar
    getStackedBar() {
	return stackedBar;
    }

    public NotificationChain
    basicSetStackedBar(stackedBar newStackedBar, NotificationChain msgs) {
	stackedBar oldStackedBar = stackedBar;
	stackedBar = newStackedBar;
	if (eNotificationRequired()) {
	    ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, DefPackage.CHART__STACKED_BAR, oldStackedBar, newStackedBar);
	    if (msgs == null) msgs = notification; else msgs.add(notification);
	}
	return msgs;
    }

    public void
    setStackedBar(stackedBar newStackedBar) {
	// If the new bar is held by another container, eInverseAdd takes it out of that container
	// first, so afterwards it has exactly one container: this chart.
	if (newStackedBar != stackedBar) {
	    NotificationChain msgs = null;
	    if (stackedBar != null)
		msgs = ((InternalEObject)stackedBar).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - DefPackage.CHART__STACKED_BAR, null, msgs);
	    if (newStackedBar != null)
		msgs = ((InternalEObject)newStackedBar).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - DefPackage.CHART__STACKED_BAR, null, msgs);
	    msgs = basicSetStackedBar(newStackedBar, msgs);
	    if (msgs != null) msgs.dispatch();
	}
	else if (eNotificationRequired())
	    eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.CHART__STACKED_BAR, newStackedBar, newStackedBar));
    }

    public stackedBar3D
    getStackedBar3D() {
	return stackedBar3D;
    }

    public NotificationChain
    basicSetStackedBar3D(stackedBar3D newStackedBar3D, NotificationChain msgs) {
	stackedBar3D oldStackedBar3D = stackedBar3D;
	stackedBar3D = newStackedBar3D;
	if (eNotificationRequired()) {
	    ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, DefPackage.CHART__STACKED_BAR3_D, oldStackedBar3D, newStackedBar3D);
	    if (msgs == null) msgs = notification; else msgs.add(notification);
	}
	return msgs;
    }

    public void
    setStackedBar3D(stackedBar3D newStackedBar3D) {
	// Passing null while a bar is present takes only the remove branch, which empties the slot and
	// leaves the detached bar without a container.
	if (newStackedBar3D != stackedBar3D) {
	    NotificationChain msgs = null;
	    if (stackedBar3D != null)
		msgs = ((InternalEObject)stackedBar3D).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - DefPackage.CHART__STACKED_BAR3_D, null, msgs);
	    if (newStackedBar3D != null)
		msgs = ((InternalEObject)newStackedBar3D).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - DefPackage.CHART__STACKED_BAR3_D, null, msgs);
	    msgs = basicSetStackedBar3D(newStackedBar3D, msgs);
	    if (msgs != null) msgs.dispatch();
	}
	else if (eNotificationRequired())
	    eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.CHART__STACKED_BAR3_D, newStackedBar3D, newStackedBar3D));
    }

    public rectangle
    getRectangle() {
	return rectangle;
    }

    public NotificationChain
    basicSetRectangle(rectangle newRectangle, NotificationChain msgs) {
	rectangle oldRectangle = rectangle;
	rectangle = newRectangle;
	if (eNotificationRequired()) {
	    ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, DefPackage.CHART__RECTANGLE, oldRectangle, newRectangle);
	    if (msgs == null) msgs = notification; else msgs.add(notification);
	}
	return msgs;
    }

    public void
    setRectangle(rectangle newRectangle) {
	if (newRectangle != rectangle) {
	    NotificationChain msgs = null;
	    if (rectangle != null)
		msgs = ((InternalEObject)rectangle).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - DefPackage.CHART__RECTANGLE, null, msgs);
	    if (newRectangle != null)
		msgs = ((InternalEObject)newRectangle).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - DefPackage.CHART__RECTANGLE, null, msgs);
	    // basicSetRectangle runs last, so this chart's own SET is queued after any notifications
	    // from the two children in the chain.
	    msgs = basicSetRectangle(newRectangle, msgs);
	    if (msgs != null) msgs.dispatch();
	}
	else if (eNotificationRequired())
	    eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.CHART__RECTANGLE, newRectangle, newRectangle));
    }

    public image
    getImage() {
	return image;
    }

    public NotificationChain
    basicSetImage(image newImage, NotificationChain msgs) {
	image oldImage = image;
	image = newImage;
	if (eNotificationRequired()) {
	    ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, DefPackage.CHART__IMAGE, oldImage, newImage);
	    if (msgs == null) msgs = notification; else msgs.add(notification);
	}
	return msgs;
    }

    public void
    setImage(image newImage) {
	// Both sides are null-safe: a missing current image skips the remove and a null argument skips
	// the add.
	if (newImage != image) {
	    NotificationChain msgs = null;
	    if (image != null)
		msgs = ((InternalEObject)image).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - DefPackage.CHART__IMAGE, null, msgs);
	    if (newImage != null)
		msgs = ((InternalEObject)newImage).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - DefPackage.CHART__IMAGE, null, msgs);
	    msgs = basicSetImage(newImage, msgs);
	    if (msgs != null) msgs.dispatch();
	}
	else if (eNotificationRequired())
	    eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.CHART__IMAGE, newImage, newImage));
    }

    /**
     * Called when a contained object leaves this chart. A non-negative id names one of this
     * chart's features, and the reference is dropped without further inverse calls. A negative id
     * means this chart itself is leaving its container.
     */
    public NotificationChain
    eInverseRemove(InternalEObject otherEnd, int featureID, Class baseClass, NotificationChain msgs) {
	if (featureID >= 0) {
	    switch (eDerivedStructuralFeatureID(featureID, baseClass)) {
		case DefPackage.CHART__CHART_FIELD:
		    return ((InternalEList)getChartField()).basicRemove(otherEnd, msgs);
		case DefPackage.CHART__TEXT_FIELD:
		    return ((InternalEList)getTextField()).basicRemove(otherEnd, msgs);
		case DefPackage.CHART__PIE_CHART:
		    // Single children are cleared with basicSet instead of the public setter, because the
		    // setter would call eInverseRemove on the departing child again.
		    return basicSetPieChart(null, msgs);
		case DefPackage.CHART__STACKED_BAR:
		    return basicSetStackedBar(null, msgs);
		case DefPackage.CHART__STACKED_BAR3_D:
		    return basicSetStackedBar3D(null, msgs);
		case DefPackage.CHART__RECTANGLE:
		    return basicSetRectangle(null, msgs);
		case DefPackage.CHART__IMAGE:
		    return basicSetImage(null, msgs);
	    }
	    // Ids that match no containment case here, such as the attribute ids 0 to 5, go to dynamic
	    // handling.
	    return eDynamicInverseRemove(otherEnd, featureID, baseClass, msgs);
	}
	else {
	    // Clears this chart's own container link and queues the change on msgs for the caller to
	    // dispatch.
	    return eBasicSetContainer(null, featureID, msgs);
	}
    }

    public Object
    eGet(EStructuralFeature eFeature, boolean resolve) {
	switch (eDerivedStructuralFeatureID(eFeature)) {
	    case DefPackage.CHART__X:
		// Each call boxes the int into a new Integer, so callers should compare results with
		// equals, not ==.
		return new Integer(getX());
	    case DefPackage.CHART__Y:
		return new Integer(getY());
	    case DefPackage.CHART__WIDTH:
		return new Integer(getWidth());
	    case DefPackage.CHART__HEIGHT:
		return new Integer(getHeight());
	    case DefPackage.CHART__FONT_COLOR:
		return getFontColor();
	    case DefPackage.CHART__FIELDS_LOCATION:
		return getFieldsLocation();
	    case DefPackage.CHART__CHART_FIELD:
		// The live list is returned and created if still null, so reading this feature
		// reflectively allocates it, and edits to the result change this chart.
		return getChartField();
	    case DefPackage.CHART__TEXT_FIELD:
		return getTextField();
	    case DefPackage.CHART__PIE_CHART:
		return getPieChart();
	    case DefPackage.CHART__STACKED_BAR:
		return getStackedBar();
	    case DefPackage.CHART__STACKED_BAR3_D:
		return getStackedBar3D();
	    case DefPackage.CHART__RECTANGLE:
		return getRectangle();
	    case DefPackage.CHART__IMAGE:
		return getImage();
	}
	return eDynamicGet(eFeature, resolve);
    }

    public void
    eSet(EStructuralFeature eFeature, Object newValue) {
	switch (eDerivedStructuralFeatureID(eFeature)) {
	    // The int features need an Integer; null throws when it is unboxed.
	    case DefPackage.CHART__X:
		setX(((Integer)newValue).intValue());
		break;
	    case DefPackage.CHART__Y:
		setY(((Integer)newValue).intValue());
		break;
	    case DefPackage.CHART__WIDTH:
		setWidth(((Integer)newValue).intValue());
		break;
	    case DefPackage.CHART__HEIGHT:
		setHeight(((Integer)newValue).intValue());
		break;
	    case DefPackage.CHART__FONT_COLOR:
		setFontColor((String)newValue);
		break;
	    case DefPackage.CHART__FIELDS_LOCATION:
		setFieldsLocation((String)newValue);
		break;
	    // Replacing a list clears it and then adds every element of the collection. A null
	    // collection throws after the list has already been emptied.
	    case DefPackage.CHART__CHART_FIELD:
		getChartField().clear();
		// Each element becomes contained here, so adding it takes it out of whatever container
		// held it before.
		getChartField().addAll((Collection)newValue);
		break;
	    case DefPackage.CHART__TEXT_FIELD:
		getTextField().clear();
		getTextField().addAll((Collection)newValue);
		break;
	    case DefPackage.CHART__PIE_CHART:
		// A value of the wrong type throws ClassCastException before anything changes; null
		// detaches the current child through the setter.
		setPieChart((pieChart)newValue);
		break;
	    case DefPackage.CHART__STACKED_BAR:
		setStackedBar((stackedBar)newValue);
		break;
	    case DefPackage.CHART__STACKED_BAR3_D:
		setStackedBar3D((stackedBar3D)newValue);
		break;
	    case DefPackage.CHART__RECTANGLE:
		setRectangle((rectangle)newValue);
		break;
	    case DefPackage.CHART__IMAGE:
		setImage((image)newValue);
		break;
	    default:
		eDynamicSet(eFeature, newValue);
	}
    }

    /**
     * Unsetting a child goes through its setter, so the old child is also detached from this chart
     * and notified.
     */
    public void
    eUnset(EStructuralFeature eFeature) {
	switch (eDerivedStructuralFeatureID(eFeature)) {
	    case DefPackage.CHART__X:
		setX(X_EDEFAULT);
		break;
	    case DefPackage.CHART__Y:
		setY(Y_EDEFAULT);
		break;
	    case DefPackage.CHART__WIDTH:
		setWidth(WIDTH_EDEFAULT);
		break;
	    case DefPackage.CHART__HEIGHT:
		setHeight(HEIGHT_EDEFAULT);
		break;
	    case DefPackage.CHART__FONT_COLOR:
		setFontColor(FONT_COLOR_EDEFAULT);
		break;
	    case DefPackage.CHART__FIELDS_LOCATION:
		setFieldsLocation(FIELDS_LOCATION_EDEFAULT);
		break;
	    case DefPackage.CHART__CHART_FIELD:
		// getChartField builds the list if it was never read, so unsetting leaves an empty list,
		// not a null field.
		getChartField().clear();
		break;
	    case DefPackage.CHART__TEXT_FIELD:
		getTextField().clear();
		break;
	    case DefPackage.CHART__PIE_CHART:
		setPieChart((pieChart)null);
		break;
	    case DefPackage.CHART__STACKED_BAR:
		setStackedBar((stackedBar)null);
		break;
	    case DefPackage.CHART__STACKED_BAR3_D:
		setStackedBar3D((stackedBar3D)null);
		break;
	    case DefPackage.CHART__RECTANGLE:
		setRectangle((rectangle)null);
		break;
	    case DefPackage.CHART__IMAGE:
		setImage((image)null);
		break;
	    default:
		eDynamicUnset(eFeature);
	}
    }

    /**
     * Ints count as set when non-zero, strings when non-null, lists when non-empty and children
     * when non-null.
     */
    public boolean
    eIsSet(EStructuralFeature eFeature) {
	switch (eDerivedStructuralFeatureID(eFeature)) {
	    case DefPackage.CHART__X:
		// A chart moved back to x = 0 reads as unset, exactly like one never positioned, since
		// only the default is compared.
		return x != X_EDEFAULT;
	    case DefPackage.CHART__Y:
		return y != Y_EDEFAULT;
	    case DefPackage.CHART__WIDTH:
		return width != WIDTH_EDEFAULT;
	    case DefPackage.CHART__HEIGHT:
		return height != HEIGHT_EDEFAULT;
	    case DefPackage.CHART__FONT_COLOR:
		return
			FONT_COLOR_EDEFAULT == null ?
				fontColor != null :
				!FONT_COLOR_EDEFAULT.equals(fontColor);
	    case DefPackage.CHART__FIELDS_LOCATION:
		return
			FIELDS_LOCATION_EDEFAULT == null ?
				fieldsLocation != null :
				!FIELDS_LOCATION_EDEFAULT.equals(fieldsLocation);
	    case DefPackage.CHART__CHART_FIELD:
		// The field is read directly so this check never builds the list; a list that exists but
		// is empty also counts as unset.
		return chartField != null && !chartField.isEmpty();
	    case DefPackage.CHART__TEXT_FIELD:
		return textField != null && !textField.isEmpty();
	    case DefPackage.CHART__PIE_CHART:
		return pieChart != null;
	    case DefPackage.CHART__STACKED_BAR:
		return stackedBar != null;
	    case DefPackage.CHART__STACKED_BAR3_D:
		return stackedBar3D != null;
	    case DefPackage.CHART__RECTANGLE:
		return rectangle != null;
	    case DefPackage.CHART__IMAGE:
		return image != null;
	}
	return eDynamicIsSet(eFeature);
    }

    /**
     * Only the scalar attributes are printed; the lists and contained children are left out.
     */
    public String
    toString() {
	if (eIsProxy()) return super.toString();

	// Appends the scalar values after the base description; x = 10, y = 20, width = 300, height =
	// 200, no font color and fieldsLocation left gives " (x: 10, y: 20, width: 300, height: 200,
	// fontColor: null, fieldsLocation: left)".
	StringBuffer result = new StringBuffer(super.toString());
	result.append(" (x: ");
	result.append(x);
	result.append(", y: ");
	result.append(y);
	result.append(", width: ");
	result.append(width);
	result.append(", height: ");
	result.append(height);
	result.append(", fontColor: ");
	result.append(fontColor);
	result.append(", fieldsLocation: ");
	result.append(fieldsLocation);
	result.append(')');
	return result.toString();
    }

} //chartImpl
