// Stand-in for com.ibm.security.x509.IPAddressName (IBM JDK, served by no registry): an IP address
// of a subject alternative name, handed on to Bouncy Castle.
package com.ibm.security.x509;

/**
 * An IPv4 (4 bytes) or IPv6 (16 bytes) address.
 */
public class IPAddressName {

	final byte[] address;

	public IPAddressName(byte[] address) {
		this.address = address.clone();
	}
}
