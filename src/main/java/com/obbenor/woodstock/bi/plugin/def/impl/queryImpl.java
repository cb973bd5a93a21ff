/*
 * Holds the text of a query as one EMF string attribute, initialised to a default SQL statement,
 * with change notification and reflective access through the feature ID. Whether it counts as set
 * comes from comparing it with that default, not from a flag.
 */
package com.obbenor.woodstock.bi.plugin.def.impl;

import com.obbenor.woodstock.bi.plugin.def.DefPackage;
import com.obbenor.woodstock.bi.plugin.def.query;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

public class queryImpl extends EObjectImpl implements query
{
	protected static final String QUERY_STRING_EDEFAULT = "SELECT * FROM TABLE;";
	protected String queryString = QUERY_STRING_EDEFAULT;

	protected queryImpl()
	{
		super();
	}

	protected EClass eStaticClass()
	{
		return DefPackage.eINSTANCE.getquery();
	}

	public String getQueryString()
	{
		return queryString;
	}

	public void setQueryString(String newQueryString)
	{
		String oldQueryString = queryString;
		// No validation or parsing happens here. The text, even null, is stored as given and
		// reported to listeners.
		queryString = newQueryString;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.QUERY__QUERY_STRING, oldQueryString, queryString));
	}

	public Object eGet(EStructuralFeature eFeature, boolean resolve)
	{
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case DefPackage.QUERY__QUERY_STRING:
				return getQueryString();
		}
		return eDynamicGet(eFeature, resolve);
	}

	public void eSet(EStructuralFeature eFeature, Object newValue)
	{
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case DefPackage.QUERY__QUERY_STRING:
				setQueryString((String)newValue);
				return;
		}
		eDynamicSet(eFeature, newValue);
	}

	public void eUnset(EStructuralFeature eFeature)
	{
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case DefPackage.QUERY__QUERY_STRING:
				// Resets to the default statement via the setter, which emits a SET notification
				// rather than UNSET.
				setQueryString(QUERY_STRING_EDEFAULT);
				return;
		}
		eDynamicUnset(eFeature);
	}

	public boolean eIsSet(EStructuralFeature eFeature)
	{
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case DefPackage.QUERY__QUERY_STRING:
				// Only text different from the default counts as set. Assigning the exact default
				// string makes eIsSet false, and null counts as set because the non-null default's
				// equals(null) is false.
				return QUERY_STRING_EDEFAULT == null ? queryString != null : !QUERY_STRING_EDEFAULT.equals(queryString);
		}
		return eDynamicIsSet(eFeature);
	}

	public String toString()
	{
		if (eIsProxy())
			return super.toString();
		// Outside the proxy case, the query text is appended verbatim, and a null text prints as
		// "null".
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (queryString: ");
		result.append(queryString);
		result.append(')');
		return result.toString();
	}
} //queryImpl
