/*
 * Models a summary element that contains a list of text fields and, at most, one line and one
 * rectangle. The two single references follow the same pattern: the public setter updates the
 * child's container link, stores the value through the basic setter and then dispatches a batched
 * notification. The list instead keeps containment itself through an EObjectContainmentEList. The
 * reflective eGet, eSet, eUnset and eIsSet route each feature ID to these accessors, and
 * eInverseRemove clears a link when a child leaves or when this object is detached.
 */
package com.obbenor.woodstock.bi.plugin.def.impl;

import com.obbenor.woodstock.bi.plugin.def.DefPackage;
import com.obbenor.woodstock.bi.plugin.def.line;
import com.obbenor.woodstock.bi.plugin.def.rectangle;
import com.obbenor.woodstock.bi.plugin.def.summary;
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

public class summaryImpl
  extends EObjectImpl
  implements summary
{
  /**
   * The list is null until getTextField first runs, so eIsSet must check for null before calling
   * isEmpty.
   */
  protected EList textField = null;
  protected line line = null;
  protected rectangle rectangle = null;
  
  protected summaryImpl() {}
  
  protected EClass eStaticClass()
  {
    return DefPackage.eINSTANCE.getsummary();
  }
  
  public EList getTextField()
  {
    if (this.textField == null) {
      // The containment list sets each added text field's container to this object and reports
      // changes under the SUMMARY__TEXT_FIELD feature ID.
      this.textField = new EObjectContainmentEList(textField.class, this, DefPackage.SUMMARY__TEXT_FIELD);
    }
    return this.textField;
  }
  
  public line getLine()
  {
    return this.line;
  }
  
  /**
   * Stores the line without touching the child's container link. The SET notification is only
   * appended to msgs, so whoever receives the returned chain must dispatch it.
   */
  public NotificationChain basicSetLine(line newLine, NotificationChain msgs)
  {
    line oldLine = this.line;
    this.line = newLine;
    if (eNotificationRequired())
    {
      ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, DefPackage.SUMMARY__LINE, oldLine, newLine);
      // With no chain yet, this notification becomes the head of the chain. Otherwise it is queued
      // so that all notifications fire together.
      if (msgs == null) {
        msgs = notification;
      } else {
        msgs.add(notification);
      }
    }
    return msgs;
  }
  
  public void setLine(line newLine)
  {
    // This is an identity comparison. Passing the current instance again only produces a touch
    // notification.
    if (newLine != this.line)
    {
      NotificationChain msgs = null;
      if (this.line != null) {
        // The negative ID (the base minus the feature ID) marks the containment link, so the old
        // line stops treating this object as its container.
        msgs = ((InternalEObject)this.line).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - DefPackage.SUMMARY__LINE, null, msgs);
      }
      if (newLine != null) {
        // Attaching the new line moves it here from any previous container, and that change adds
        // its notifications to the same chain.
        msgs = ((InternalEObject)newLine).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - DefPackage.SUMMARY__LINE, null, msgs);
      }
      // Storing the field comes after both inverse updates, and a single dispatch fires everything
      // queued by this set.
      msgs = basicSetLine(newLine, msgs);
      if (msgs != null) {
        msgs.dispatch();
      }
    }
    else if (eNotificationRequired())
    {
      // The old and new values are the same instance, so listeners receive a notification without
      // any value change.
      eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.SUMMARY__LINE, newLine, newLine));
    }
  }
  
  public rectangle getRectangle()
  {
    return this.rectangle;
  }
  
  public NotificationChain basicSetRectangle(rectangle newRectangle, NotificationChain msgs)
  {
    rectangle oldRectangle = this.rectangle;
    this.rectangle = newRectangle;
    if (eNotificationRequired())
    {
      ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, DefPackage.SUMMARY__RECTANGLE, oldRectangle, newRectangle);
      if (msgs == null) {
        msgs = notification;
      } else {
        msgs.add(notification);
      }
    }
    return msgs;
  }
  
  public void setRectangle(rectangle newRectangle)
  {
    if (newRectangle != this.rectangle)
    {
      NotificationChain msgs = null;
      if (this.rectangle != null) {
        // Same containment handoff as for the line, here for the rectangle feature.
        msgs = ((InternalEObject)this.rectangle).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - DefPackage.SUMMARY__RECTANGLE, null, msgs);
      }
      if (newRectangle != null) {
        msgs = ((InternalEObject)newRectangle).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - DefPackage.SUMMARY__RECTANGLE, null, msgs);
      }
      msgs = basicSetRectangle(newRectangle, msgs);
      if (msgs != null) {
        msgs.dispatch();
      }
    }
    else if (eNotificationRequired())
    {
      eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.SUMMARY__RECTANGLE, newRectangle, newRectangle));
    }
  }
  
  public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, Class baseClass, NotificationChain msgs)
  {
    if (featureID >= 0) {
      switch (eDerivedStructuralFeatureID(featureID, baseClass))
      {
      case DefPackage.SUMMARY__TEXT_FIELD: 
        // When a text field moves to another container, it is removed from the list through
        // basicRemove, which avoids a second inverse update on the child.
        return ((InternalEList)getTextField()).basicRemove(otherEnd, msgs);
      case DefPackage.SUMMARY__LINE: 
        // Only the field is cleared here, because the departing child already handles its own side
        // of the link.
        return basicSetLine(null, msgs);
      case DefPackage.SUMMARY__RECTANGLE: 
        return basicSetRectangle(null, msgs);
      }
    } else {
      // A negative ID means this summary itself is leaving its container.
      return eBasicSetContainer(null, featureID, msgs);
    }
    return eDynamicInverseRemove(otherEnd, featureID, baseClass, msgs);
  }
  
  public Object eGet(EStructuralFeature eFeature, boolean resolve)
  {
    switch (eDerivedStructuralFeatureID(eFeature))
    {
    case DefPackage.SUMMARY__TEXT_FIELD: 
      return getTextField();
    case DefPackage.SUMMARY__LINE: 
      return getLine();
    case DefPackage.SUMMARY__RECTANGLE: 
      return getRectangle();
    }
    return eDynamicGet(eFeature, resolve);
  }
  
  public void eSet(EStructuralFeature eFeature, Object newValue)
  {
    switch (eDerivedStructuralFeatureID(eFeature))
    {
    case DefPackage.SUMMARY__TEXT_FIELD: 
      // eSet replaces the whole list. Clearing it first and then adding every element of the given
      // collection releases the old children and adopts the new ones.
      getTextField().clear();
      getTextField().addAll((Collection)newValue);
      return;
    case DefPackage.SUMMARY__LINE: 
      setLine((line)newValue);
      return;
    case DefPackage.SUMMARY__RECTANGLE: 
      setRectangle((rectangle)newValue);
      return;
    }
    eDynamicSet(eFeature, newValue);
  }
  
  public void eUnset(EStructuralFeature eFeature)
  {
    switch (eDerivedStructuralFeatureID(eFeature))
    {
    case DefPackage.SUMMARY__TEXT_FIELD: 
      // Unsetting empties the list rather than nulling it, so a later eIsSet returns false.
      getTextField().clear();
      return;
    case DefPackage.SUMMARY__LINE: 
      setLine((line)null);
      return;
    case DefPackage.SUMMARY__RECTANGLE: 
      setRectangle((rectangle)null);
      return;
    }
    eDynamicUnset(eFeature);
  }
  
  public boolean eIsSet(EStructuralFeature eFeature)
  {
    switch (eDerivedStructuralFeatureID(eFeature))
    {
    case DefPackage.SUMMARY__TEXT_FIELD: 
      // An existing but empty list counts as unset, the same as a list that was never created.
      return (this.textField != null) && (!this.textField.isEmpty());
    case DefPackage.SUMMARY__LINE: 
      return this.line != null;
    case DefPackage.SUMMARY__RECTANGLE: 
      return this.rectangle != null;
    }
    // Feature IDs not declared by this class fall back to the inherited dynamic handling.
    return eDynamicIsSet(eFeature);
  }
}
