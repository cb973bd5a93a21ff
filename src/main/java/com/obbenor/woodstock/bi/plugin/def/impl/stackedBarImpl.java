/*
 * Models a stacked-bar element that owns at most one axis-labels child through an EMF containment
 * reference. setAxisLabels is the public path: it moves the container link from the old child to
 * the new one, stores the field through basicSetAxisLabels and dispatches every queued
 * notification together. The reflective eGet, eSet, eUnset and eIsSet route the feature ID to
 * those accessors.
 */
package com.obbenor.woodstock.bi.plugin.def.impl;

import com.obbenor.woodstock.bi.plugin.def.DefPackage;
import com.obbenor.woodstock.bi.plugin.def.axisLabels;
import com.obbenor.woodstock.bi.plugin.def.stackedBar;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

public class stackedBarImpl
  extends EObjectImpl
  implements stackedBar
{
  protected axisLabels axisLabels = null;
  
  protected stackedBarImpl() {}
  
  protected EClass eStaticClass()
  {
    return DefPackage.eINSTANCE.getstackedBar();
  }
  
  public axisLabels getAxisLabels()
  {
    return this.axisLabels;
  }
  
  /**
   * Stores the value without updating the child's container link, because the callers handle that
   * side themselves. The SET notification is only queued on msgs, so the caller must dispatch the
   * returned chain.
   */
  public NotificationChain basicSetAxisLabels(axisLabels newAxisLabels, NotificationChain msgs)
  {
    axisLabels oldAxisLabels = this.axisLabels;
    this.axisLabels = newAxisLabels;
    if (eNotificationRequired())
    {
      ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, DefPackage.STACKED_BAR__AXIS_LABELS, oldAxisLabels, newAxisLabels);
      // With no chain yet, this notification becomes the head of the chain. Otherwise it is queued
      // behind the earlier ones so that they all fire together.
      if (msgs == null) {
        msgs = notification;
      } else {
        msgs.add(notification);
      }
    }
    return msgs;
  }
  
  public void setAxisLabels(axisLabels newAxisLabels)
  {
    // This is an identity comparison. Assigning the same instance skips every container update and
    // only emits a touch notification.
    if (newAxisLabels != this.axisLabels)
    {
      NotificationChain msgs = null;
      if (this.axisLabels != null) {
        // A negative ID (the base minus the feature ID) marks the containment link, so the old
        // child drops this object as its container.
        msgs = ((InternalEObject)this.axisLabels).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - DefPackage.STACKED_BAR__AXIS_LABELS, null, msgs);
      }
      if (newAxisLabels != null) {
        msgs = ((InternalEObject)newAxisLabels).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - DefPackage.STACKED_BAR__AXIS_LABELS, null, msgs);
      }
      // The inverse updates run before the field is stored. A single dispatch then fires every
      // queued notification in order.
      msgs = basicSetAxisLabels(newAxisLabels, msgs);
      if (msgs != null) {
        msgs.dispatch();
      }
    }
    else if (eNotificationRequired())
    {
      eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.STACKED_BAR__AXIS_LABELS, newAxisLabels, newAxisLabels));
    }
  }
  
  public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, Class baseClass, NotificationChain msgs)
  {
    // A non-negative ID is called when the contained child moves elsewhere. Only the field is
    // cleared, because the child handles its own side.
    if (featureID >= 0) {
      switch (eDerivedStructuralFeatureID(featureID, baseClass))
      {
      case DefPackage.STACKED_BAR__AXIS_LABELS: 
        return basicSetAxisLabels(null, msgs);
      }
    } else {
      // A negative ID means this object itself is being detached from its container.
      return eBasicSetContainer(null, featureID, msgs);
    }
    return eDynamicInverseRemove(otherEnd, featureID, baseClass, msgs);
  }
  
  public Object eGet(EStructuralFeature eFeature, boolean resolve)
  {
    switch (eDerivedStructuralFeatureID(eFeature))
    {
    case DefPackage.STACKED_BAR__AXIS_LABELS: 
      return getAxisLabels();
    }
    return eDynamicGet(eFeature, resolve);
  }
  
  public void eSet(EStructuralFeature eFeature, Object newValue)
  {
    switch (eDerivedStructuralFeatureID(eFeature))
    {
    case DefPackage.STACKED_BAR__AXIS_LABELS: 
      setAxisLabels((axisLabels)newValue);
      return;
    }
    eDynamicSet(eFeature, newValue);
  }
  
  public void eUnset(EStructuralFeature eFeature)
  {
    switch (eDerivedStructuralFeatureID(eFeature))
    {
    case DefPackage.STACKED_BAR__AXIS_LABELS: 
      setAxisLabels((axisLabels)null);
      return;
    }
    eDynamicUnset(eFeature);
  }
  
  public boolean eIsSet(EStructuralFeature eFeature)
  {
    switch (eDerivedStructuralFeatureID(eFeature))
    {
    case DefPackage.STACKED_BAR__AXIS_LABELS: 
      return this.axisLabels != null;
    }
    return eDynamicIsSet(eFeature);
  }
}
