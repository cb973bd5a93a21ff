// Stand-in for com.ibm.security.x509.X500Name (IBM JDK, served by no registry): a distinguished
// name built from its parts, handed on to Bouncy Castle.
package com.ibm.security.x509;

import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;

/**
 * A distinguished name CN, OU, O, C.
 */
public class X500Name {

	private final org.bouncycastle.asn1.x500.X500Name name;

	public X500Name(String commonName, String organizationUnit, String organizationName, String country) {
		X500NameBuilder b = new X500NameBuilder(BCStyle.INSTANCE);
		if (commonName != null)
			b.addRDN(BCStyle.CN, commonName);
		if (organizationUnit != null)
			b.addRDN(BCStyle.OU, organizationUnit);
		if (organizationName != null)
			b.addRDN(BCStyle.O, organizationName);
		if (country != null)
			b.addRDN(BCStyle.C, country);
		name = b.build();
	}

	/**
	 * The name as Bouncy Castle holds it.
	 */
	public org.bouncycastle.asn1.x500.X500Name toBC() {
		return name;
	}

	public String toString() {
		return name.toString();
	}
}
