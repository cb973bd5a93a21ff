package com.obbenor.woodstock.ui;

import com.obbenor.security.kcapi.CACertificateInfo;
import com.obbenor.security.kcapi.CertGroup;
import com.obbenor.security.kcapi.CertificateHeldException;
import com.obbenor.security.kcapi.CertificateInfoBase;
import com.obbenor.security.kcapi.CertificateRevokedException;
import com.obbenor.security.kcapi.GenCertificate;
import com.obbenor.security.kcapi.IssuerNotFoundException;
import com.obbenor.security.kcapi.PrivateKeyImporter;
import com.obbenor.security.kcapi.PrivateKeyInfo;
import com.obbenor.security.kcapi.TrustedCertificateInfo;
import com.obbenor.security.nist.InvalidAlgorithmException;
import com.obbenor.security.nist.SCICertificateFactory;
import com.obbenor.security.util.SecurityUtil;
import com.obbenor.woodstock.ops.server.OpsServerRMIImpl;
import com.obbenor.woodstock.util.CommonUtil;
import com.obbenor.woodstock.util.URL;
import com.obbenor.woodstock.util.Util;
import com.obbenor.woodstock.util.frame.Manager;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class DigiCertEditor extends WizardObject {

	public static final String STATUS_OK = "OK";
	public static final String STATUS_HELD = "Held";
	public static final String STATUS_REVOKED = "Revoked";
	public static final String STATUS_AUTH_CHAIN_INCOMPLETE = "AuthChainIncomplete";
	public static final String STATUS_NOT_YET_VALID = "NotYetValid";
	public static final String STATUS_EXPIRED = "Expired";
	public static final String STATUS_INVALID_SIG = "InvalidSignature";
	public static final String STATUS_EXCEPTION = "Exception";
	public static final String STATUS_INVALID_ALGORITHM = "InvalidAlgorithm";
	public static final String STATUS_UNKNOWN = "Unknown";
	
	/**
	 * Shared by all instances; filled by getCentralOpsURL().
	 */
	private static String    centralOpsURL = null;
	private CertificateInfoBase cert;
	private PrivateKeyInfo pkCert = null;
	private PrivateKeyImporter pkcs12cert;
	private LinkedList certList;
	private Vector selectedCerts;
	private Vector verificationStatus;
	private String checkinFile;
	/**
	 * -2 is returned unchanged when no version was ever set.
	 */
	private int defaultVersion = -2;
	private String selfSignName;
	private String selfSignOrganization;
	private String selfSignCountry;
	private String selfSignEmail;
	private BigInteger selfSignSerial = new BigInteger("0");
	private int selfSignDays;
	private InetAddress[] ipAddresses;
	private String ipAddressesStr;
	private String[] dnsNames;
	private String dnsNamesStr;
	private int selfSignKeyLen;
	private String selfSignVerifyOnUse = "none";
	private boolean selfSignCA = false;
	private String privateKeyPass;
	private byte[] PKDeleteExp;
	private String expFileName = null;
	private String expprivatepwd="";
	private String expkeystorepwd="";
	private boolean enableExport= false;
	private StringBuffer certErrorInfo = new StringBuffer();
	private String errorInfo = null;
	private String objectId;
	private String selfSignAlgo;

	// When "EDIT", save() passes objIdCert on so the existing certificate is edited
	public String actionType = null;

	/**
	 * Used for CA certificate lists in save(); objIdCert names the certificate being edited.
	 */
	public boolean isEditCert = false;
	public String objIdCert = null;

	// Variables for certificate grouping
	private CertGroup certGroup;
	private Map<String, CertGroup> certGroupMap;

	/**
	 * Sets the certificate group.
	 */
	public void setCertGroup(CertGroup cg) {
		certGroup = cg;
	}

	/**
	 * Sets the certGroup map.
	 */
	public void setCertGroupMap(Map<String, CertGroup> cgMap) {
		certGroupMap = cgMap;
	}
	
	/**
	 * Adds certGroup mapping to the map.
	 * If certGroup map is null, create object for it and add
	 * the id (selected row index) and CertGroup object to the map.
	 * @param id row index key
	 * @param cg certificate group
	 */
	public void addCertGroupMapping(String id, CertGroup cg) {
		if (certGroupMap == null) {
			// The map is created on first use, so callers need not call setCertGroupMap first.
			certGroupMap = new HashMap<String, CertGroup>();
		}
		// The first group stored for an id is kept, and later calls with the same id are ignored.
		if (!certGroupMap.containsKey(id)) {
			certGroupMap.put(id, cg);
		}
	}

	public CertGroup getCertGroup() {
		return certGroup;
	}

	public Map<String, CertGroup> getCertGroupMap() {
		return certGroupMap;
	}

	/**
	 * Gets the system certificate objectId.
	 */
	public String getSystemCertObjectId() {
		return objectId;
	}

	/**
	 * Sets the system certificate objectId.
	 */
	public void setSystemCertObjectId(String sCertObjId) {
		objectId = sCertObjId;
	}

	/**
	 * constructor
	 * 
	 */
	public DigiCertEditor(TrustedCertificateInfo cert) {
		// Type 13 marks a trusted certificate.
		objectType = 13;
		this.cert = cert;
	}

	/**
	 * constructor
	 * 
	 */
	public DigiCertEditor(PrivateKeyInfo cert) {
		// Type 50 marks a private key certificate kept in pkCert, not cert.
		objectType = 50;
		pkCert = cert;
	}

	/**
	 * constructor
	 * 
	 */
	public DigiCertEditor(int certType) {
		try {
			objectType = certType;
			if (objectType == 24 || 
				objectType == 25) {
				// Only types 24 and 25 get an importer. If getInstance fails, the failure is
				// logged and pkcs12cert stays null.
				pkcs12cert = PrivateKeyImporter.getInstance();
			}
		} catch (Exception e) {
			BaseUIGlobals.out.logException("[DigiCertEditor] DigiCertEditor", e);
		}
	}

	/**
	 * constructor
	 * 
	 */
	public DigiCertEditor(CACertificateInfo cert) {
		// Type 22 marks a CA certificate, which also carries a certificate group.
		objectType = 22;
		this.cert = cert;
		try {
			// If loading fails, certGroup stays null, and delete() then rebuilds the group from
			// the object id.
			certGroup = new CertGroup(cert.getObjectID());
		} catch (SQLException sqle) {
			BaseUIGlobals.out.logException("[DigiCertEditor] Caught exception while loading certificate group for " + cert.getObjectID(), sqle);
		}
	}

	/**
	 * get the cert
	 * 
	 */
	public CertificateInfoBase cert() {
		return this.cert;
	}

	/**
	 * get the cert
	 * 
	 */
	public PrivateKeyImporter pkcs12cert() {
		return this.pkcs12cert;
	}

	/**
	 * get the pkcert
	 * 
	 */
	public PrivateKeyInfo privatekeyinfo() {
		return this.pkCert;
	}

	/**
	 * restore function used to unlock object
	 * 
	 */
	public final void restore() {

		// Clears the flag that save() and delete() set.
		setStatusOff(4);
		
		if (certGroup != null) {
			try {
				// A failed reset is only logged, so the remaining groups are still reset and the
				// lock is still released.
				certGroup.reset();
			} catch (SQLException sqle) {
				BaseUIGlobals.out.logException("[DigiCertEditor] caught exception reset certGroup:" + certGroup.getCertID(),
					sqle);
			}
		}
		
		if (certGroupMap != null) {
			for(CertGroup cg: certGroupMap.values()) {
				if (cg != null) {
					try {
						cg.reset();
					} catch (SQLException sqle) {
						BaseUIGlobals.out.logException("[DigiCertEditor] caught exception reset cg:" + cg.getCertID(),
							sqle);
					}
				}
			}
		}
		// The map is dropped so row mappings from this session do not carry into the next.
		certGroupMap = null;


		this.unlock();
		if (BaseUIGlobals.out.debug)
			BaseUIGlobals.out.logDebug("[DigiCertEditor] UnLOCK: " + lockID);
	}

	/**
	 * Gets the Lock ID.
	 * 
	 */
	public String lockID() {
		return this.lockID;
	}

	/**
	 * reset the cert
	 * 
	 */
	public void resetCERT(CertificateInfoBase cert) {
		this.cert = cert;
	}

	/**
	 * reset the cert
	 * 
	 */
	public void resetPkcs12Cert(PrivateKeyImporter cert) {
		this.pkcs12cert = cert;
	}

	/**
	 * reset the cert
	 * 
	 */
	public void resetpkcert(PrivateKeyInfo cert) {
		this.pkCert = cert;
	}

	/**
	 * Sets the certlist
	 * 
	 */
	public void setCertList(LinkedList certList) {
		this.certList = certList;
		// size() is never negative, so only a null list clears the selection. An empty list gives
		// an empty selection vector.
		if (certList == null || certList.size() < 0) {
			selectedCerts = null;
		} else {
			// Every entry starts selected with "1". The vector runs parallel to certList, and
			// save() and delete() read it by the same index, so both must keep the same length.
			this.selectedCerts = new Vector(certList.size());
			for (int i = 0; i < certList.size(); i++)
				selectedCerts.addElement("1");
		}
	}

	/**
	 * Sets the verificationstatus
	 * 
	 */	
	public void setVerificationStatus(Vector v) {
		verificationStatus = v;
	}

	/**
	 * Gets the verificationstatus
	 * 
	 */
	public Vector getVerificationStatus() {
		return verificationStatus;
	}

	/**
	 * Gets the verificationstatus
	 * 
	 */
	public String getVerificationStatus(int i) {
		// Missing statuses and indices past the end read as Unknown. The index must not be
		// negative.
		if (verificationStatus == null) {
			return STATUS_UNKNOWN;
		} else if (verificationStatus.size() <= i) {
			return STATUS_UNKNOWN;
		}
		return (String) verificationStatus.elementAt(i);
	}

	/**
	 * Gets the name
	 * 
	 */
	public String getName() {
		// The name comes from cert first, then the importer, then the self-sign name. pkCert is
		// never consulted.
		if (cert != null) {
			return this.cert.getName();
		}
		if (pkcs12cert != null) {
			return this.pkcs12cert.getName();
		}
		return this.selfSignName;
	}

	/**
	 * Gets the certlist
	 * 
	 */
	public LinkedList getCertList() {
		return this.certList;
	}

	/**
	 * Gets the selected certs
	 * 
	 */
	public Vector selectedCerts() {
		return selectedCerts;
	}

	/**
	 * Gets the checkinfile
	 * 
	 */
	public String getCheckinFile() {
		return checkinFile;
	}

	/**
	 * Sets the checkinfile
	 * 
	 */
	public void setCheckinFile(String filename) {
		this.checkinFile = filename;
	}

	/**
	 * Sets the defaultversion
	 * 
	 */
	public void setDefaultVersion(int version) {
		this.defaultVersion = version;
	}

	/**
	 * Gets the defaultversion
	 * 
	 */
	public int getDefaultVersion() {
		if (defaultVersion == -2) {
		}
		return defaultVersion;
	}

	/**
	 * Gets the selfSignAlgo
	 * 
	 */
	public String getSelfSignAlgo() {
		return selfSignAlgo;
	}

	/**
	 * Sets the selfSignAlgo
	 * 
	 */
	public void setSelfSignAlgo(String selfSignAlgo) {
		this.selfSignAlgo = selfSignAlgo;
	}

	/**
	 * Verifies the certificates
	 * 
	 */	
	public boolean verify(X509Certificate[] certs) {
		boolean bReturn = false;

		LinkedList theCertList = null;
		// A null array means the list already held by this editor is verified instead.
		if (certs == null) {
			theCertList = this.certList;
		} else {
			// build up our own linked list
			theCertList = new LinkedList();

			int iCounter = 0;
			for (iCounter = 0; iCounter < certs.length; iCounter++) {
				TrustedCertificateInfo tr = new TrustedCertificateInfo();
				try {
					// A certificate that cannot be converted is logged and left out. Status
					// indices then follow the converted list, not positions in the input array.
					tr.getCertificateInfoFromRawCert(certs[iCounter]);
					theCertList.add(tr);
				} catch (Exception e) {
					BaseUIGlobals.out.logException("[DigiCertEditor] Exception getting CetrificateInfo from raw certificate", e);
				}
			}
		}
		// With no list or an empty list, this returns false and leaves the previous verification
		// status untouched.
		if ((theCertList != null) && (theCertList.size() > 0)) {
			Vector vStatus = new Vector(theCertList.size());
			Iterator it = theCertList.iterator();
			int i = 0;
			while (it.hasNext()) {
				CertificateInfoBase c = (CertificateInfoBase) it.next();
				String sbOut = STATUS_OK;
				try {
					SCICertificateFactory.AlgorithmRestrictionCheck( c.getRawCertificate() );
					SecurityUtil.checkSigningAlgForECKey((X509Certificate)c.getRawCertificate() );
					
					// Each certificate is checked against the whole list, so one list can supply
					// issuers for its other members. Removing or reordering entries can change a
					// status to AuthChainIncomplete.
					CACertificateInfo.verifyCert(c, theCertList, true, null);
				} catch (InvalidAlgorithmException e) {
					// Algorithm failures are always logged; the other failures below are logged
					// only in debug mode.
					BaseUIGlobals.out.logException("[DigiCertEditor] exception verifying certificate", e);
					sbOut = STATUS_INVALID_ALGORITHM;
				} catch (CertificateHeldException e) {
					if (BaseUIGlobals.out.debug)
						BaseUIGlobals.out.logException("[DigiCertEditor] exception verifying certificate", e);
					sbOut = STATUS_HELD;
				} catch (CertificateRevokedException e) {
					if (BaseUIGlobals.out.debug)
						BaseUIGlobals.out.logException("[DigiCertEditor] exception verifying certificate", e);
					sbOut = STATUS_REVOKED;
				} catch (IssuerNotFoundException e) {
					if (BaseUIGlobals.out.debug)
						BaseUIGlobals.out.logException("[DigiCertEditor] exception verifying certificate", e);
					sbOut = STATUS_AUTH_CHAIN_INCOMPLETE;
				} catch (CertificateExpiredException e) {
					if (BaseUIGlobals.out.debug)
						BaseUIGlobals.out.logException("[DigiCertEditor] exception verifying certificate", e);
					sbOut = STATUS_EXPIRED;
				} catch (CertificateNotYetValidException e) {
					if (BaseUIGlobals.out.debug)
						BaseUIGlobals.out.logException("[DigiCertEditor] exception verifying certificate", e);
					sbOut = STATUS_NOT_YET_VALID;
				} catch (NoSuchAlgorithmException e) {
					if (BaseUIGlobals.out.debug)
						BaseUIGlobals.out.logException("[DigiCertEditor] exception verifying certificate", e);
					sbOut = STATUS_EXCEPTION;
				} catch (InvalidKeyException e) {
					if (BaseUIGlobals.out.debug)
						BaseUIGlobals.out.logException("[DigiCertEditor] exception verifying certificate", e);
					sbOut = STATUS_EXCEPTION;
				} catch (NoSuchProviderException e) {
					if (BaseUIGlobals.out.debug)
						BaseUIGlobals.out.logException("[DigiCertEditor] exception verifying certificate", e);
					sbOut = STATUS_EXCEPTION;
				} catch (SignatureException e) {
					if (BaseUIGlobals.out.debug)
						BaseUIGlobals.out.logException("[DigiCertEditor] exception verifying certificate", e);
					sbOut = STATUS_INVALID_SIG;
				} catch (CertificateException e) {
					if (BaseUIGlobals.out.debug)
						BaseUIGlobals.out.logException("[DigiCertEditor] exception verifying certificate", e);
					sbOut = STATUS_EXCEPTION;
				} catch (Exception e) {
					if (BaseUIGlobals.out.debug)
						BaseUIGlobals.out.logException("[DigiCertEditor] exception verifying certificate", e);
					sbOut = STATUS_EXCEPTION;
				}

				vStatus.add(sbOut);
				i++;
			}

			setVerificationStatus(vStatus);
			bReturn = true;
		}

		return bReturn;
	}

	/**
	 * save the cert into the database
	 * 
	 * @param unlockIt
	 *            boolean lock object will be unlocked if true
	 */
	public boolean save(String username, boolean unlockIt) throws Exception {

		// status flag 4 stays set until restore() clears it
		this.setStatusOn(4);
		try {
			if (objectType == 23) {
				GenCertificate gc = new GenCertificate(selfSignKeyLen,
						selfSignDays, selfSignSerial, selfSignCA,
						ipAddresses, dnsNames);
				gc.setName(selfSignName, selfSignOrganization, selfSignCountry,
						selfSignEmail);
				// A null algorithm falls back to the no-argument saveCert().
				if (selfSignAlgo != null) {
					gc.saveCert(selfSignAlgo);
				} else {
					gc.saveCert();
				}
				// Add to local cert store.
				PrivateKeyImporter pki = PrivateKeyImporter.getInstance();
				pki.setName(selfSignName);
				pki.setUserName(username);
				pki.setVerifyOnUse(selfSignVerifyOnUse);
				pki.setUserContext(BaseUIGlobals.sciUserContext);
				pki.setPrivateKey(gc.getPrivateKey());
				pki.setCertChain(new X509Certificate[] { gc.getPublicCert() });
				if ("EDIT".equalsIgnoreCase(actionType)) {
					pki.objIdCert = this.objIdCert;
					pki.editCert = true;
				}
				else {
					pki.editCert = false;
				}
				// The current objectId is handed to saveCert and replaced with the id it returns.
				objectId = pki.saveCert(objectId);
			} else if (objectType == 24) {
				pkcs12cert.setUserName(username);
				if ("EDIT".equalsIgnoreCase(actionType)) {
					pkcs12cert.objIdCert = this.objIdCert;
					pkcs12cert.editCert = true;
				}
				else {
					pkcs12cert.editCert = false;
				}
				objectId = pkcs12cert.saveCert(objectId);
				// A null id means the import was not stored, so it is raised as a failure. The
				// cache refresh and the success unlock below are then skipped.
				if (objectId == null) {
					throw new Exception(
						"pkcs12cert.saveCert() failed");
				}
			} else if (objectType == 25) {
				pkcs12cert.setUserName(username);
				if ("EDIT".equalsIgnoreCase(actionType)) {
					pkcs12cert.objIdCert = this.objIdCert;
					pkcs12cert.editCert = true;
				}
				else {
					pkcs12cert.editCert = false;
				}
				objectId = pkcs12cert.saveCert(objectId);
				if (objectId == null) {
					throw new Exception("pkcs12cert.saveCert() failed");
				}
			} else if (certList != null) {
				// list of certs. Iterate through them.
				Iterator it = certList.iterator();
				int i = 0;
				while (it.hasNext()) {
					CertificateInfoBase c = (CertificateInfoBase) it.next();
					// Only rows still marked "1" are stored; i advances for every row so it stays
					// aligned with selectedCerts and the group map keys.
					if (((String) selectedCerts.elementAt(i)).equals("1")) {
						c.setUserName(username);
						switch (objectType) {
							case 13:
								((TrustedCertificateInfo) c)
								.addToLocalUserDBTable(null);
								break;
							case 22:
								// For CA lists, isEditCert decides editing. The import types above
								// decide it from actionType instead.
								if (isEditCert) {
									((CACertificateInfo) c).certificateObjectId = this.objIdCert;
									((CACertificateInfo) c).isEditCert = true;
								}
								else {
									((CACertificateInfo) c).isEditCert = false;
								}
								((CACertificateInfo) c).addToLocalUserDBTable(null);
								if (BaseUIGlobals.out.debug) {
									BaseUIGlobals.out.logDebug("[DigiCertEditor] save() certGroupList objectID:"
										+ c.getObjectID());
								}
								if (null != certGroupMap) {
									// Group mappings are keyed by the row index as a string,
									// matching the ids given to addCertGroupMapping. Groups are
									// saved only for new certificates, never while editing.
									CertGroup cg = certGroupMap.get(String.valueOf(i));
									if (cg != null && !isEditCert) {
										cg.setCertID(c.getObjectID());
										cg.save();
									}
								}

								break;
									
							default:
								// unexpected object type
								if (BaseUIGlobals.out.debug) {
									BaseUIGlobals.out.logDebug("[DigiCertEditor] objectType does not match");
								}
								break;
						}
					}
					i++;
				}
			} else {
				// single cert
				if (cert != null || pkCert != null) {
					if (cert != null) {
						cert.setUserName(username);
					}
					if (pkCert != null) {
						pkCert.setUserName(username);
					}
					
					switch (objectType) {

						case 13:
							((TrustedCertificateInfo) cert)
							.updateLocalUserDBTable(null);
							break;

						case 22:
							((CACertificateInfo) cert)
							.updateLocalUserDBTable(null);
							if (BaseUIGlobals.out.debug) {
								BaseUIGlobals.out.logDebug("[DigiCertEditor] save() objectID:" + cert.getObjectID());
							}
							
							if (certGroup != null) {
								certGroup.setCertID(cert.getObjectID());
								certGroup.save();
							}
							break;

						case 50:
							if (!pkCert.updateLocalUserDBTable()) {
								throw new Exception(
								"Attempt to save System Certificate failed, check the log for details");
							}

							break;

						default:
							// unexpected object type
							if (BaseUIGlobals.out.debug) {
								BaseUIGlobals.out.logDebug("[DigiCertEditor] objectType does not match");
							}
							break;
					}
				}
			}
			// Caches are refreshed only after every store step above has succeeded.
			refreshCache();
			CommonUtil.handleCacheUpdate("SYSTEM_CERTIFICATE_INFOS");
			CommonUtil.handleCacheUpdate("ListsCache", "SYSTEMCERTLISTER");

		} catch (Exception sqle) { // catch the exception if save fails
			BaseUIGlobals.out.logException("SAVE FAILED: ", sqle);
			if (BaseUIGlobals.out.debug)
				BaseUIGlobals.out.logDebug("[DigiCertEditor] UnLOCK: " + lockID);
			// On failure the lock is released only if the caller asked for it. The exception is
			// rethrown so the caller still sees the failure.
			if (unlockIt)
				this.unlock();
			throw sqle;
		}

		if (unlockIt)
			this.unlock();
		if (BaseUIGlobals.out.debug)
			BaseUIGlobals.out.logDebug("[DigiCertEditor] UnLOCK: " + lockID);
		return true;
	}

	/**
	 * delete the cert from the database
	 * 
	 * @param username
	 *            String user name
	 * @param unlockIt
	 *            boolean lock object will be unlocked if true
	 */
	public boolean delete(String username, boolean unlockIt) throws Exception {

		// status flag 4 stays set until restore() clears it
		this.setStatusOn(4);
		try {

			// Self-signed and imported key types keep nothing to remove here, but still unlock and
			// refresh caches below.
			if (objectType == 23
					|| objectType == 24
					|| objectType == 25) {
				// nothing to do.
			} else if ((cert == null) && (this.pkCert == null)) {
				if (certList != null) {
					// list of certs. Iterate through them.
					Iterator it = certList.iterator();
					int i = 0;
					while (it.hasNext()) {
						CertificateInfoBase c = (CertificateInfoBase) it.next();
						if (((String) selectedCerts.elementAt(i)).equals("1")) {
							c.setUserName(username);
							switch (objectType) {

								case 13:
									((TrustedCertificateInfo) c)
									.delete();
									break;

								case 22:
									((CACertificateInfo) c)
									.delete();
									break;

								default:
									// unexpected object type
									if (BaseUIGlobals.out.debug) {
										BaseUIGlobals.out.logDebug("[DigiCertEditor] objectType does not match");
									}
									break;
							}
						}
						i++;
					}
				}
			} else {
				// single cert
				if (cert != null) {
					cert.setUserName(username);
				}
				
				if (this.pkCert != null) {
					this.pkCert.setUserName(username);
				}

				switch (objectType) {
					case 13:
						((TrustedCertificateInfo) cert).delete();
						break;

					case 22:
						// delete certificate groups for cert.
						if (certGroup != null) {
							certGroup.deleteGroups();
							if (BaseUIGlobals.out.debug) {
								BaseUIGlobals.out.logDebug("[DigiCertEditor] groups deleted for cert.: " 
									+ certGroup.getCertID());
							}
						} else {
							BaseUIGlobals.out.logWarn("[DigiCertEditor] certGroup not set, " +
								"delete certificate groups by id.");
							// When no group was loaded, the groups are looked up again by the
							// certificate's object id.
							CertGroup cg = new CertGroup(cert.getObjectID());
							cg.deleteGroups();
						}

						((CACertificateInfo) cert).delete();
						break;

					case 50:
						try {

							// With export enabled, the key is exported before the delete so the
							// bytes stay available through getPKDeleteExport().
							if (enableExport) {
								byte[] output;

								output= pkCert.exportToPKCS12(expkeystorepwd,
										expprivatepwd);
								// A null export leaves any earlier exported bytes in place.
								if(output!=null){
									PKDeleteExp= output;
									String temp= new String(output);
								}
								expFileName=pkCert.getName();
							}

							// Deleting the Cert ...
							PrivateKeyInfo.delete(null, pkCert.getObjectID());
							// The cache entry is cleared under both the object id and the name.
							CommonUtil.handleCacheUpdate("SYSTEM_CERTIFICATE_INFOS", pkCert.getObjectID());
							CommonUtil.handleCacheUpdate("SYSTEM_CERTIFICATE_INFOS", pkCert.getName());

						} catch (Exception e) {
							BaseUIGlobals.out.logException("Attempt to delete System Certificate failed, check the log for details",
									e);
							throw e;
						}

						break;

					default:
						// unexpected object type
						if (BaseUIGlobals.out.debug )
							BaseUIGlobals.out.logDebug("[DigiCertEditor] objectType does not match");
						break;
				}
			}

		} catch (Exception sqle) { // catch the exception if delete fails
			BaseUIGlobals.out.logException("DELETE FAILED: ", sqle);
			if (BaseUIGlobals.out.debug)
				BaseUIGlobals.out.logDebug("[DigiCertEditor] UnLOCK: " + lockID);
			if (unlockIt) {
				this.unlock();
			}
			throw sqle;
		}

		if (unlockIt) {
			this.unlock();
		}

		if ( BaseUIGlobals.out.debug) {
			BaseUIGlobals.out.logDebug("[DigiCertEditor] UnLOCK: " + lockID);
		}
		
		// Unlike save(), caches are refreshed here after the lock is released.
		refreshCache();
		CommonUtil.handleCacheUpdate("ListsCache", "SYSTEMCERTLISTER");
		return true;
	}

	/**
	 * get the Name string
	 * 
	 * @return the name String
	 */
	public String getSelfSignName() {
		return this.selfSignName;
	}

	/**
	 * get the Organization string
	 * 
	 * @return the Organization String
	 */
	public String getSelfSignOrganization() {
		return this.selfSignOrganization;
	}

	/**
	 * get the country code String
	 * 
	 * @return the Country code String
	 */
	public String getSelfSignCountry() {
		return this.selfSignCountry;
	}

	/**
	 * get the email string
	 * 
	 * @return the Email String
	 */
	public String getSelfSignEmail() {
		return this.selfSignEmail;
	}

	/**
	 * get the Serial String
	 * 
	 * @return the Serial String
	 */
	public String getSelfSignSerial() {
		return String.valueOf(this.selfSignSerial);
	}

	/**
	 * get the Days String
	 * 
	 * @return the Days String
	 */
	public String getSelfSignDays() {
		return String.valueOf(this.selfSignDays);
	}

	/**
	 * get the IP Addresses, could be multiple IPs as an array.
	 * 
	 * @return the InetAddress[] of IP addresses
	 */
	public InetAddress[] getIPAddresses() {
		return ipAddresses;
	}

	/**
	 * get the IP Addresses, could be multiple IPs (comma delimited).
	 * 
	 * @return the IP Address String
	 */
	public String getIPAddressesStr() {
		return ipAddressesStr;
	}

	/**
	 * get the Domain Name Systems entries, could be multiple entries.
	 * 
	 * @return String[] of DNS entries.
	 */
	public String[] getDNSNames() {
		return dnsNames;
	}

	/**
	 * get the Domain Name Systems entries, could be multiple entries (comma delimited).
	 * 
	 * @return String of DNS entries.
	 */
	public String getDNSNamesStr() {
		return dnsNamesStr;
	}

	/**
	 * get the Key Length string
	 * 
	 * @return the Key Length String
	 */
	public String getSelfSignKeyLen() {
		return String.valueOf(this.selfSignKeyLen);
	}

	/**
	 * set the Name string
	 * 
	 * @param name
	 *            the String to set
	 */
	public void setSelfSignName(String name) {
		this.selfSignName = name;
	}

	/**
	 * set the Organization string
	 * 
	 * @param org
	 *            the String to set
	 */
	public void setSelfSignOrganization(String org) {
		this.selfSignOrganization = org;
	}

	/**
	 * set the Country code string
	 * 
	 * @param country
	 *            the String to set
	 */
	public void setSelfSignCountry(String country) {
		this.selfSignCountry = country;
	}

	/**
	 * set the Email string
	 * 
	 * @param email
	 *            the String to set
	 */
	public void setSelfSignEmail(String email) {
		this.selfSignEmail = email;
	}

	/**
	 * set the Serial string
	 * 
	 * @param serial
	 *            the String to set
	 */
	public void setSelfSignSerial(String serial) {
		try {
			// Unparseable text is logged and the previous serial kept; it starts at 0.
			this.selfSignSerial = new BigInteger(serial);
		} catch (Exception e) {
			BaseUIGlobals.out.logException("[DigiCertEditor] setSelfSignSerial", e);
		}
	}

	/**
	 * set the Days string
	 * 
	 * @param days
	 *            the String to set
	 */
	public void setSelfSignDays(String days) {
		try {
			// Unparseable text is logged and the previous day count kept; it starts at 0.
			this.selfSignDays = Integer.parseInt(days);
		} catch (Exception e) {
			BaseUIGlobals.out.logException("[DigiCertEditor] setSelfSignDays", e);
		}
		return;
	}

	/**
	 * set the IP Addresses, could be multiple IPs as an array.
	 * 
	 * @param ipAddresses
	 *            the InetAddress[] to set
	 */
	public void setIPAddresses(InetAddress ipAddresses[]) {
		this.ipAddresses = ipAddresses;
	}
	/**
	 * set the IP Addresses comma delimited.
	 * 
	 * @param ssIPAddressesStr
	 *            the String to set
	 */
	public void setIPAddressesStr(String ssIPAddressesStr) {
		this.ipAddressesStr = ssIPAddressesStr;
	}

	/**
	 * set the Domain Name Systems, could be multiple entries.
	 * 
	 * @param dnsNames
	 *            the String[] to set
	 */
	public void setDNSNames(String dnsNames[]) {
		this.dnsNames = dnsNames;
	}

	/**
	 * set the Domain Name Systems, could be multiple entries (comma delimited).
	 * 
	 * @param dnsNamesStr
	 *            the String to set
	 */
	public void setDNSNamesStr(String dnsNamesStr) {
		this.dnsNamesStr = dnsNamesStr;
	}

	/**
	 * set the Key Length string
	 * 
	 * @param len
	 *            the String to set
	 */
	public void setSelfSignKeyLen(String len) {
		try {
			// Unparseable text is logged and the previous key length kept; it starts at 0.
			this.selfSignKeyLen = Integer.parseInt(len);
		} catch (Exception e) {
			BaseUIGlobals.out.logException("[DigiCertEditor] setSelfSignKeyLen", e);
		}
	}

	/**
	 * getSelfSignVerifyOnUse
	 * 
	 * @return the VerifyOnUse String
	 */
	public String getSelfSignVerifyonUse() {
		return this.selfSignVerifyOnUse;
	}

	/**
	 * setSelfSignVerifyonUse
	 * 
	 * @param val
	 *            String
	 */
	public void setSelfSignVerifyonUse(String val) {
		this.selfSignVerifyOnUse = val;
	}

	/**
	 * getSelfSignCA - create a self-signed CA certificate.
	 * 
	 * @return boolean
	 */
	public boolean getSelfSignCA() {
		return this.selfSignCA;
	}

	/**
	 * setSelfSignCA - create a self-signed CA certificate.
	 * 
	 * @param val
	 *            boolean
	 */
	public void setSelfSignCA(boolean val) {
		this.selfSignCA = val;
	}

	/**
	 * getPrivateKeyPass
	 * 
	 * @return String
	 */
	public String getPrivateKeyPass() {
		return this.privateKeyPass;
	}

	/**
	 * setPrivateKeyPass
	 * 
	 * @param val
	 *            String
	 */
	public void setPrivateKeyPass(String val) {
		this.privateKeyPass = val;
	}

	/**
	 * getPKDeleteExport- returns an exported certificate object after deletion
	 * 
	 * @return PKDeleteExp
	 */
	public byte[] getPKDeleteExport() {
		return PKDeleteExp;
	}

	/**
	 * getExpFileName returns an exported certificate file name
	 * 
	 * @return expFileName
	 */
	public String getExpFileName() {
		if(expFileName!=null) {
			// Callers receive an empty string rather than null when nothing was exported.
			return expFileName;
		}
		else
			return "";
	}

	/**
	 * setexpkeystorepwd - sets the keystore password used for the export
	 * 
	 * @param pwd
	 *            String
	 */
	public void setExpkeystorepwd(String pwd) {
		expkeystorepwd = pwd;
	}

	/**
	 * getexpkeystorepwd - returns the keystore password used for the export
	 * 
	 * @return expkeystorepwd
	 */
	public String getExpkeystorepwd() {
		return expkeystorepwd;
	}

	/**
	 * setexpprivatepwd - sets the private key password used for the export
	 * 
	 * @param pwd
	 *            String
	 */
	public void setExpprivatepwd(String pwd) {
		expprivatepwd = pwd;
	}

	/**
	 * getexpprivatepwd - returns the private key password used for the export
	 * 
	 * @return expprivatepwd
	 */
	public String getExpprivatepwd() {
		return expprivatepwd;
	}

	/**
	 * setenableExport - if set, the certificate will be exported first and then
	 * deleted
	 * 
	 * @param exp
	 *            boolean
	 */
	public void setEnableExport(boolean exp) {
		enableExport = exp;

	}

	/**
	 * getenableExport - if set, the certificate will be exported first and then
	 * deleted
	 * 
	 * @return enableExport
	 */
	public boolean getEnableExport() {
		return enableExport;
	}

	/**
	 * Return a string describing this object.
	 * 
	 * @return a string representation of the object
	 */
	public String toString() {
		StringBuffer s = new StringBuffer();
		s.append("DigiCertEditor type: ");
		s.append(objectType);
		s.append("\nDefault Version: ");
		s.append(defaultVersion);
		s.append("\nFilename: ");
		s.append(checkinFile);
		// A list takes precedence over a single certificate, and pkCert is not shown.
		if (certList != null) {
			s.append("\nList Certs:");
			s.append(certList);
		} else if (cert != null) {
			s.append("\nA Cert:");
			s.append(cert);
		}
		return s.toString();
	}

	/**
	 * refreshCache
	 * 
	 */
	public static void refreshCache() {
		URL u = null;

		try {
			// get the URL for the central ops server if it is not already got
			if (centralOpsURL == null) {
				// centralOpsURL is static and cached once found. If no ops server instance is
				// available, it stays null and the lookup is retried on the next call.
				getCentralOpsURL();
			}

			// only when a central ops URL is known
			if (centralOpsURL != null) {
				getSecureSig("REFRESHCACHE", false);
			}
		} catch (Exception e) {
			BaseUIGlobals.out.logException("Exception", e);
			e.printStackTrace();
		}
	}

	/**
	 * getSecureSig
	 * 
	 * @param first
	 *            boolean
	 * 
	 * @return the secure string
	 */
	public static String getSecureSig(String command, boolean first) {
		// The key joins the command name (up to its query) and the current time in milliseconds,
		// so two signatures for the same command made in different milliseconds differ. The
		// signature covers the key followed by the command's query, if any.
		int q = command.indexOf('?');
		String secKey = (q < 0 ? command : command.substring(0, q)) + ":"
				+ String.valueOf(System.currentTimeMillis());

		byte sig[] = null;

		try {
			sig = Util.createSignature(secKey + (q < 0 ? "" : command.substring(q)));
		} catch (UnrecoverableKeyException e) {
			e.printStackTrace();
			throw new IllegalStateException("Unable to create signature", e);
		}

		// encode sig
		int lz = sig.length;
		// Estimates the Base64 length as four output bytes per three input bytes, rounded up to a
		// multiple of 4. A 128-byte signature gives 128 + 42 = 170, padded to 172, which is
		// exactly ceil(128/3)*4. A 20-byte signature gives 20 + 6 = 26, padded to 28.
		lz += lz / 3;
		while ((lz % 4) != 0) {
			lz++;
		}

		byte out[] = new byte[lz];

		Util.base64EncodeLine(sig, out, sig.length);

		String base64sig = new String(out);

		// The first parameter in a query string needs "?"; any later one needs "&". The caller
		// must pick the flag that matches the URL position.
		if (first) {
			return "?sig=" + URLEncoder.encode(base64sig) + "&seckey="
					+ URLEncoder.encode(secKey);
		} else {
			return "&sig=" + URLEncoder.encode(base64sig) + "&seckey="
					+ URLEncoder.encode(secKey);
		}
	}

	/**
	 * getCentralOpsURL - This method gets the URL for the central operations
	 * server
	 * 
	 */
	public static void getCentralOpsURL() {

		OpsServerRMIImpl ops = null;
		ops = OpsServerRMIImpl.getInstance();
		if (ops != null) {
			// This sets the shared static URL for every editor instance.
			centralOpsURL = ops.getCentralOpsURL();
		}
	}

	public String getCertErrorInfo() {
		return errorInfo;
	}
	public void setCertErrorInfo(String certErrorInfo) {
		this.errorInfo = certErrorInfo;
	}

	/**
	 * Indexed by a 4-bit value from 0 to 15 to give its hex digit.
	 */
	public final static String ssHexArray = "0123456789ABCDEF";

	/**
	 * hexDump
	 * 
	 * @param b
	 *            byte[]
	 * 
	 * @return the String
	 */
	public static String hexDump(byte b[]) {
		StringBuffer sbOut = new StringBuffer();
		int iCounter = 0;
		try {
			for (iCounter = 0; iCounter < b.length; iCounter++) {
				// The byte is masked with 0xFF so negative bytes map to 0 to 255. For example, -1
				// gives 255, which splits into 15 and 15 and prints as "FF".
				int hexHigh = (b[iCounter] & 0xFF) / 16;
				int hexLow = (b[iCounter] & 0xFF) % 16;
				sbOut.append(ssHexArray.charAt(hexHigh));
				sbOut.append(ssHexArray.charAt(hexLow));
			}
		} catch (Exception e) {
			e.printStackTrace();
			BaseUIGlobals.out.logException("Exception caught in hexDump", e);
			// A null array also lands here, so callers get null rather than an exception.
			return null;
		}
		return sbOut.toString();
	}

	/**
	 * getThumbprints - get cert thumbprints, SHA-1 plus additional hashing
	 * algorithms
	 * 
	 * @param bCert
	 *            byte[]
	 * 
	 * @return the String
	 */
	public static String getThumbprints(byte bCert[]) {
		// Get Thumbprints.
		String ssHashAlg = "SHA1";
		String ssOutput = "";
		// SHA1 is always listed first. Extra algorithms come from the comma-separated "ui"
		// property AddtlCertThumbprintAlgs, giving output such as "SHA1: 3F..,SHA-256: 9A..".
		ssOutput += "SHA1: ";
		try {
			MessageDigest md = MessageDigest.getInstance(ssHashAlg);
			byte[] bDigested = md.digest(bCert);
			ssOutput += DigiCertEditor.hexDump(bDigested);
			Properties uiProps = Manager.getProperties("ui");
			if (uiProps != null) {
				String ssAlgs = uiProps.getProperty("AddtlCertThumbprintAlgs");
				if (ssAlgs != null) {
					// we have some additional algorithms
					StringTokenizer st = new StringTokenizer(ssAlgs, ",");
					while (st.hasMoreTokens()) {
						ssHashAlg = st.nextToken();
						try {
							md = MessageDigest.getInstance(ssHashAlg);
						} catch (NoSuchAlgorithmException e) {
							if (BaseUIGlobals.out.debug)
								BaseUIGlobals.out.logException("NoSuchAlgorithmException caught in getThumbprints", e);
							md = null;
						}

						if (md != null) {
							bDigested = md.digest(bCert);
							if (bDigested != null)
								ssOutput += "," + ssHashAlg + ": "
										+ DigiCertEditor.hexDump(bDigested);
						} else {
							// An unknown algorithm is reported inline, so one bad name does not
							// drop the other thumbprints.
							ssOutput += "," + ssHashAlg
									+ ": algorithm not found";
						}
					}
				}
			}
		} catch (Exception e) {
			BaseUIGlobals.out.logException("Exception caught in getThumbprints", e);
			// Any other failure, including a null certificate array, returns null instead of a
			// partial list.
			return null;
		}
		return ssOutput;
	}

	/**
	 * Sets lockid
	 * 
	 * @param id
	 * 			  lockid
	 */
	@Override
	public void setLockID(String id)
	{
		this.lockID = id;
	}
}
