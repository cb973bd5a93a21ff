package com.obbenor.security.kcapi;

import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedList;

/**
 * Writes the certificate of a stored system key out, as DER or as Base64 (PEM); the private key
 * stays in the store.
 */
public class PrivateKeyExporter {

	public static final int DERFormat = CertificateExporter.DERFormat;
	public static final int BASE64Format = CertificateExporter.BASE64Format;

	private final String objectID;
	private final int format;

	private PrivateKeyExporter(String objectID, int format) {
		this.objectID = objectID;
		this.format = format;
	}

	/** An exporter of system key objectID in format DERFormat or BASE64Format. */
	public static PrivateKeyExporter getInstance(String objectID, int format) {
		return new PrivateKeyExporter(objectID, format);
	}

	/**
	 * Writes the system key's certificate to out.
	 *
	 * @throws IOException when there is no such system key
	 */
	public void get(OutputStream out, Object userContext) throws Exception {
		LinkedList l = PrivateKeyInfo.listWhere(userContext, "OBJECT_ID = ?", objectID, null);
		if (l.isEmpty() || ((PrivateKeyInfo) l.getFirst()).getCertificate() == null)
			throw new IOException("No system certificate " + objectID);
		CertificateExporter.write(out, ((PrivateKeyInfo) l.getFirst()).getCertificate(), format);
	}
}
