// Stand-in for com.ibm.security.x509.GeneralName (IBM JDK, served by no registry): a general name
// (DNS name or IP address), handed on to Bouncy Castle.
package com.ibm.security.x509;

import org.bouncycastle.asn1.DEROctetString;

/**
 * A general name.
 */
public class GeneralName {

	final org.bouncycastle.asn1.x509.GeneralName name;

	public GeneralName(DNSName dns) {
		name = new org.bouncycastle.asn1.x509.GeneralName(org.bouncycastle.asn1.x509.GeneralName.dNSName, dns.name);
	}

	public GeneralName(IPAddressName ip) {
		name = new org.bouncycastle.asn1.x509.GeneralName(org.bouncycastle.asn1.x509.GeneralName.iPAddress, new DEROctetString(ip.address));
	}
}
