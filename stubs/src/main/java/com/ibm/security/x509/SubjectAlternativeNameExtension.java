// Stand-in for com.ibm.security.x509.SubjectAlternativeNameExtension (IBM JDK, served by no
// registry): the subject alternative name extension from the DER encoding of its names.
package com.ibm.security.x509;

/**
 * The subject alternative name extension.
 */
public class SubjectAlternativeNameExtension {

	private final boolean critical;
	private final byte[] value;

	/**
	 * @param value the DER encoding of the GeneralNames
	 */
	public SubjectAlternativeNameExtension(Boolean critical, Object value) {
		this.critical = critical.booleanValue();
		this.value = ((byte[]) value).clone();
	}

	public boolean isCritical() {
		return critical;
	}

	/**
	 * The DER encoding of the names.
	 */
	public byte[] getExtensionValue() {
		return value.clone();
	}
}
