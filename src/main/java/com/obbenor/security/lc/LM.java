package com.obbenor.security.lc;

import com.obbenor.security.util.SCGlobals;
import com.obbenor.woodstock.util.frame.jdbc.JDBCService;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The licence manager. A licence set is an XML document whose root holds IntegratorFeature
 * elements and a Signature element: the Base64 SHA1withRSA signature, made with the vendor's
 * licence key, over the concatenated SHA-1 hashes of its features in document order. Installed
 * sets are kept in LICENSE_SET. A feature element is licensed only when a set that holds it
 * verifies with the vendor's licence certificate, which the product ships as the class-path
 * resource {@link #SIGNER_RESOURCE}; without it, or with no set installed, nothing is licensed.
 */
public class LM {
	public static final String SIGNER_RESOURCE = "/com/obbenor/security/lc/license_signer.der";
	private static final String SQL_LIST = "SELECT LICENSE_XML FROM LICENSE_SET";

	private LM() {
	}

	/**
	 * True when an installed, verified licence set has element ssName under type ssType
	 * ("Component", "Service", "BusinessProcess" or another element name).
	 */
	public static boolean checkLicense(String ssType, String ssName) {
		try {
			for (byte[] set : installedSets()) {
				List<Feature> features = verifiedFeatures(set);
				for (Feature f : features) {
					if (f.getElements() != null && f.getElements().get(ssType) != null
							&& ((java.util.TreeMap) f.getElements().get(ssType)).containsKey(ssName)) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			SCGlobals.out.logException("LM.checkLicense " + ssType + " " + ssName, e);
		}
		SCGlobals.out.logInfo("LM: " + ssType + " " + ssName + " is not licensed");
		return false;
	}

	/**
	 * The licence sets installed in LICENSE_SET, as stored.
	 */
	public static List<byte[]> installedSets() throws Exception {
		Connection conn = JDBCService.getConnection();
		List<byte[]> sets = new ArrayList<byte[]>();
		try {
			PreparedStatement ps = conn.prepareStatement(SQL_LIST);
			try {
				ResultSet rs = ps.executeQuery();
				while (rs.next()) {
					sets.add(rs.getBytes(1));
				}
			} finally {
				ps.close();
			}
		} finally {
			JDBCService.freeConnection(conn);
		}
		return sets;
	}

	/**
	 * True when an installed, verified licence set makes this a developer edition (component
	 * DeveloperEdition); a developer edition must keep its naming server on this machine.
	 */
	public static boolean isDeveloperEdition() {
		return checkLicense(Feature.COMPONENT_TYPE, "DeveloperEdition");
	}

	/**
	 * Parses a licence set and returns its features when its signature verifies with the vendor's
	 * licence certificate; throws otherwise.
	 */
	public static List<Feature> verifiedFeatures(byte[] bLicenseSet) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setExpandEntityReferences(false);
		dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Document doc = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(bLicenseSet));
		Element root = doc.getDocumentElement();
		List<Feature> features = new ArrayList<Feature>();
		String ssSignature = null;
		NodeList nl = root.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			Node n = nl.item(i);
			if (n.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			if ("IntegratorFeature".equals(n.getNodeName())) {
				Feature f = new Feature();
				f.fromNode(n);
				features.add(f);
			} else if ("Signature".equals(n.getNodeName())) {
				ssSignature = n.getTextContent().trim();
			}
		}
		if (ssSignature == null) {
			throw new SecurityException("Licence set is not signed");
		}
		Signature sig = Signature.getInstance("SHA1withRSA");
		sig.initVerify(getSignerKey());
		for (Feature f : features) {
			sig.update(f.hash());
		}
		if (!sig.verify(Base64.getMimeDecoder().decode(ssSignature))) {
			throw new SecurityException("Licence set signature does not verify");
		}
		return features;
	}

	private static PublicKey getSignerKey() throws Exception {
		InputStream in = LM.class.getResourceAsStream(SIGNER_RESOURCE);
		if (in == null) {
			throw new SecurityException("No licence signer certificate " + SIGNER_RESOURCE + " in this installation");
		}
		try {
			return CertificateFactory.getInstance("X.509").generateCertificate(in).getPublicKey();
		} finally {
			in.close();
		}
	}
}
