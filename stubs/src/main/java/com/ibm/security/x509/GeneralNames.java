// Stand-in for com.ibm.security.x509.GeneralNames (IBM JDK, served by no registry): a list of
// general names and its DER encoding, handed on to Bouncy Castle.
package com.ibm.security.x509;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A list of general names.
 */
public class GeneralNames {

	private final List<org.bouncycastle.asn1.x509.GeneralName> names = new ArrayList<>();

	public GeneralNames add(GeneralName name) {
		names.add(name.name);
		return this;
	}

	/**
	 * Writes the DER encoding of the list (a SEQUENCE of the names).
	 */
	public void encode(OutputStream out) throws IOException {
		out.write(new org.bouncycastle.asn1.x509.GeneralNames(names.toArray(new org.bouncycastle.asn1.x509.GeneralName[0])).getEncoded("DER"));
	}
}
