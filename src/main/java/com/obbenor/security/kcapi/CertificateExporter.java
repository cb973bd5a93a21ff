package com.obbenor.security.kcapi;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.Certificate;
import java.util.Base64;

/**
 * Writes a stored trusted or CA certificate out, as DER or as Base64 (PEM).
 */
public class CertificateExporter {

	public static final int DERFormat = 0;
	public static final int BASE64Format = 1;

	private final String objectID;
	private final int format;

	private CertificateExporter(String objectID, int format) {
		this.objectID = objectID;
		this.format = format;
	}

	/** An exporter of certificate objectID in format DERFormat or BASE64Format. */
	public static CertificateExporter getInstance(String objectID, int format) {
		return new CertificateExporter(objectID, format);
	}

	/**
	 * The stored certificate objectID of kind certType ("trusted" or "ca"), null when there is
	 * none.
	 */
	public static CertificateInfoBase getCertificateInfo(String objectID, String certType) throws Exception {
		if ("trusted".equals(certType))
			return TrustedCertificateInfo.getInstance(objectID);
		if ("ca".equals(certType))
			return CACertificateInfo.getInstance(objectID);
		return null;
	}

	/**
	 * Writes the certificate of kind certType ("trusted" or "ca") to out.
	 *
	 * @throws IOException when there is no such certificate
	 */
	public void get(OutputStream out, String certType) throws Exception {
		CertificateInfoBase cib = getCertificateInfo(objectID, certType);
		if (cib == null || cib.getRawCertificate() == null)
			throw new IOException("No " + certType + " certificate " + objectID);
		write(out, cib.getRawCertificate(), format);
	}

	/** Writes cert to out as DER or as a PEM block. */
	static void write(OutputStream out, Certificate cert, int format) throws Exception {
		byte[] der = cert.getEncoded();
		if (format == BASE64Format) {
			String pem = "-----BEGIN CERTIFICATE-----\r\n"
					+ Base64.getMimeEncoder(64, new byte[] { '\r', '\n' }).encodeToString(der)
					+ "\r\n-----END CERTIFICATE-----\r\n";
			out.write(pem.getBytes(StandardCharsets.US_ASCII));
		} else {
			out.write(der);
		}
	}
}
