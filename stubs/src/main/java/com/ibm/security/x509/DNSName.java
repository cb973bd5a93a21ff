// Stand-in for com.ibm.security.x509.DNSName (IBM JDK, served by no registry): a DNS host name of
// a subject alternative name, handed on to Bouncy Castle.
package com.ibm.security.x509;

/**
 * A DNS name.
 */
public class DNSName {

	final String name;

	public DNSName(String name) {
		this.name = name;
	}
}
