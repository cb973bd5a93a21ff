/*
 * Decides whether certificates pass OCSP revocation checks, driven by per-issuer policy records
 * looked up by the SHA-1 hash of each certificate's encoded issuer name. The public entry points,
 * reached through a lazily created singleton, find the issuing authority and any configured
 * responder, apply the authority's when and what policies, and hand each certificate that needs
 * checking to checkCertificate. That method consults a request cache and a response cache shared
 * by all callers. Only on a miss does it build an OCSP request, run it through a workflow business
 * process, read the workflow's final primary document and verify the parsed response. Size and
 * wait limits come from the security properties at construction and can be overridden through
 * getInstance.
 */
package com.obbenor.security.ocsp;

import com.obbenor.security.control.SCIMessageDigest;
import com.obbenor.security.kcapi.CertificateInfoBase;
import com.obbenor.security.kcapi.PrivateKeyInfo;
import com.obbenor.security.kcapi.TrustedCertificateInfo;
import com.obbenor.security.nist.InvalidAlgorithmException;
import com.obbenor.security.provider.SCIRandom;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.workflow.Document;
import com.obbenor.woodstock.workflow.DocumentInputStream;
import com.obbenor.woodstock.workflow.InitialWorkFlowContext;
import com.obbenor.woodstock.workflow.WorkFlow;
import com.obbenor.woodstock.workflow.WorkFlowContext;
import com.obbenor.woodstock.workflow.WorkFlowException;
import com.obbenor.woodstock.workflow.WorkFlowMonitor;
import com.obbenor.woodstock.workflow.test.WorkFlowLauncher;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Properties;

import javax.security.auth.x500.X500Principal;

/**
 * All callers share the single instance held in m_Instance, so its two caches and its two limits
 * are process-wide state for the broker.
 */
public class SCIOCSPRequestBrokerImpl extends SCIOCSPBase implements ISCIOCSPRequestBroker {
    public static final transient String CLASS_NAME = "SCIOCSPRequestBroker";
    public static final transient String PROP_TYPE = "security";
    /**
     * These two keys hold the same property names that the constructor reads as literals from the
     * security property set.
     */
    public static final transient String MAX_RESPONSE_SIZE = "MaxOCSPResponseSize";
    public static final transient String MAX_WAIT_TIME = "MaxOCSPWaitTime";
    private static String OCSP_RESPONSE_CACHE_NAME = "OCSPResponseCache";
    private static String CERT_AUTH_CACHE_NAME = "CertAuthorityCache";
    private static String OCSP_RESPONDER_CACHE_NAME = "OCSPResponderCache";
    private static String OCSP_BP = "OCSPResponse";
    protected WorkFlowLauncher m_WFLauncher = null;
    protected WorkFlowMonitor m_WFMonitor = null;
    /**
     * Once built, the instance lives for the rest of the process; both getInstance overloads are
     * synchronized on the class, so only one instance is ever constructed.
     */
    private static SCIOCSPRequestBrokerImpl m_Instance = null;
    /**
     * Holds verified responses under the key produced by its own getCacheKey; checkCertificate
     * reads it first and writes it after each real-time request.
     */
    private SCIOCSPResponseCache m_ResponseCache = null;
    /**
     * Marks keys for which some caller has already started a lookup, which tells later callers to
     * wait for the response cache instead of sending at once.
     */
    private SCIOCSPRequestCache m_RequestCache = null;
    /**
     * Upper bound in bytes on the response document read in getResponseDocument; the default is
     * 1,000,000 unless the security property or getInstance overrides it.
     */
    private long m_lMaxResponseSize = 1000000L;
    /**
     * Passed to the launcher's setWaitTimes when waiting for the business process; the default is
     * 3600 unless overridden.
     */
    private int m_iMaxWaitTime = 3600;

    /**
     * Returns the shared broker, building it on the first call; the limits then come only from the
     * security properties or from an earlier call to the other overload.
     */
    public static synchronized ISCIOCSPRequestBroker getInstance() {
        if (m_Instance == null) {
            m_Instance = new SCIOCSPRequestBrokerImpl();
        }

        return m_Instance;
    }

    /**
     * Overwrites the limits on the shared instance, so the new values apply to every caller from
     * then on. Example: getInstance(500000L, 60) caps responses at 500,000 bytes and passes 60 to
     * setWaitTimes.
     */
    public static synchronized ISCIOCSPRequestBroker getInstance(long lMaxResponseSize, int iMaxWaitTime) {
        if (m_Instance == null) {
            m_Instance = new SCIOCSPRequestBrokerImpl();
        }

        m_Instance.m_lMaxResponseSize = lMaxResponseSize;
        m_Instance.m_iMaxWaitTime = iMaxWaitTime;
        return m_Instance;
    }

    /**
     * A missing or empty property keeps the field default; a non-numeric value throws
     * NumberFormatException out of getInstance before m_Instance is assigned, so the next call
     * tries construction again.
     */
    private SCIOCSPRequestBrokerImpl() {
        Properties p = Manager.getProperties("security");
        if (p != null) {
            String ssTemp = p.getProperty("MaxOCSPResponseSize");
            if (ssTemp != null && ssTemp.length() > 0) {
                this.m_lMaxResponseSize = Long.parseLong(ssTemp);
            }

            ssTemp = p.getProperty("MaxOCSPWaitTime");
            if (ssTemp != null && ssTemp.length() > 0) {
                this.m_iMaxWaitTime = Integer.parseInt(ssTemp);
            }
        }

        this.m_RequestCache = new SCIOCSPRequestCache();
        this.m_ResponseCache = new SCIOCSPResponseCache();
        this.m_WFLauncher = new WorkFlowLauncher();
        this.m_WFMonitor = new WorkFlowMonitor();
    }

    /**
     * Walks the ordered chain from the last index down to 1, looking up the authority for the
     * issuer of each certificate and planning which certificates that authority is applied to.
     * Returns true if any issuer had no authority or any planned check passed, and false when
     * nothing was checked; a failed check throws SCIOCSPException. Example: a one-element chain
     * starts with iCounter at 0, so the loop body never runs and false is returned.
     */
    public boolean areCertificatesOK(Certificate[] theInputChain) throws IllegalArgumentException, SCIOCSPException {
        String METHOD_NAME = "SCIOCSPRequestBroker.areCertificatesOK ";
        boolean bReturn = false;
        this.logDebug(METHOD_NAME + "starting...");
        if (theInputChain == null) {
            throw new IllegalArgumentException("SCIOCSPRequestBrokerareCertificatesOK input chain is null");
        } else {
            try {
                int iSize = theInputChain.length;
                int iCounter = 0;
                this.logDebug(METHOD_NAME + "organizing chain...");
                // The loop below works by position: the certificate at index iCounter supplies an
                // issuer whose authority is then applied to certificates at lower indices.
                Certificate[] theOrderedChain = PrivateKeyInfo.organizeChain(theInputChain);
                this.logDebug(METHOD_NAME + "organized chain...");

                for (iCounter = 0; iCounter < iSize; ++iCounter) {
                    this.logDebug(METHOD_NAME + "Certificate " + iCounter + "\r\n" + theOrderedChain[iCounter]);
                }

                // Per-position check plan: slot i holds the authority and responder to check the
                // certificate at index i with, or null to skip it.
                SCICertAuthority[] checkAgainst = new SCICertAuthority[iSize];
                SCIOCSPResponder[] checkAgainstResponders = new SCIOCSPResponder[iSize];
                // One digest object serves every issuer, which is why reset is called before each
                // update.
                SCIMessageDigest aDigest = SCIMessageDigest.getInstance("SHA1");
                this.logDebug(METHOD_NAME + "checking for authority iSize= " + iSize);
                int iIterations = 0;
                int iStart = iSize;
                if (iSize > 1) {
                    --iStart;
                }

                iCounter = iSize - 1;

                while (true) {
                    // Index 0 never enters this branch, so its issuer is never looked up; once
                    // iCounter reaches 0 the accumulated result is returned.
                    if (iCounter > 0) {
                        this.logDebug(METHOD_NAME + "checking for authority for certificate " + iCounter + " " + theOrderedChain[iCounter]);
                        X500Principal theIssuer = null;
                        byte[] bIssuerDNHash = null;
                        aDigest.reset();
                        // The cast requires every chain entry to be an X509Certificate; anything
                        // else throws ClassCastException, which none of the catches below handle.
                        theIssuer = ((X509Certificate) theOrderedChain[iCounter]).getIssuerX500Principal();
                        this.logDebug(METHOD_NAME + "cert issuer is " + theIssuer.getName());
                        this.logDebug(METHOD_NAME + "hashing issuer name " + theIssuer.getName());
                        aDigest.update(theIssuer.getEncoded());
                        // The 20-byte SHA-1 of the DER-encoded issuer name, turned into a string
                        // by encodeToString, is the key for both the authority and the responder
                        // lookups.
                        bIssuerDNHash = aDigest.digest();
                        this.logDebug(METHOD_NAME + "issuer DN hash is " + hexDump(bIssuerDNHash));
                        String ssEncodedString = CertificateInfoBase.encodeToString(bIssuerDNHash);
                        this.logDebug(METHOD_NAME + "encoded issuer DN hash is " + ssEncodedString);
                        SCICertAuthority theAuthority = new SCICertAuthority();
                        SCIOCSPResponder theResponder = new SCIOCSPResponder();
                        boolean bCheck;
                        // existsByNameHash guards getByNameHash; the authority object is filled in
                        // place, and set to null when no record exists.
                        if (theAuthority.existsByNameHash(ssEncodedString)) {
                            theAuthority.getByNameHash(ssEncodedString);
                        } else {
                            theAuthority = null;
                        }

                        // An issuer with no configured authority counts as a pass and moves one
                        // position down without touching the check plan.
                        if (theAuthority == null) {
                            this.logDebug(METHOD_NAME + "no authority found for certificate ");
                            bReturn = true;
                            --iCounter;
                            continue;
                        }

                        this.logDebug(METHOD_NAME + "authority found for certificate ");
                        // Both policies are compared case-insensitively below against entries of
                        // SCICertAuthority's OCSP_WHEN and OCSP_WHAT arrays; a null policy string
                        // would throw NullPointerException at the comparison.
                        String ssWhenPolicy = theAuthority.getOCSPWhenPolicy();
                        String ssWhatPolicy = theAuthority.getOCSPWhatPolicy();
                        bCheck = false;
                        if (theResponder.existsByNameHash(ssEncodedString)) {
                            theResponder.getByNameHash(ssEncodedString);
                        } else {
                            theResponder = null;
                        }

                        // OCSP_WHEN[2] forces a check whether or not a responder exists,
                        // OCSP_WHEN[1] checks only when one was found, and any other value leaves
                        // bCheck false.
                        if (ssWhenPolicy.compareToIgnoreCase(SCICertAuthority.OCSP_WHEN[2]) == 0) {
                            bCheck = true;
                        }

                        if (ssWhenPolicy.compareToIgnoreCase(SCICertAuthority.OCSP_WHEN[1]) == 0) {
                            this.logDebug(METHOD_NAME + "checking for OCSP responder for certificate ");
                            if (theResponder == null) {
                                this.logDebug(METHOD_NAME + "no OCSP responder found for certificate ");
                            } else {
                                this.logDebug(METHOD_NAME + "OCSP responder found for certificate ");
                                bCheck = true;
                            }
                        }

                        int ic;
                        // Clears slots iCounter-1 down to 1 only; slot 0 and slots at iCounter and
                        // above keep what earlier passes stored, so those certificates are checked
                        // again on this pass, normally answered from the response cache.
                        for (ic = iCounter - 1; ic > 0; --ic) {
                            checkAgainst[ic] = null;
                        }

                        // An authority is checked only when its when-policy asks for it: always, or
                        // ifavailable with a responder configured.
                        if (bCheck) {
                            // With OCSP_WHAT[2] the authority covers every certificate below
                            // iCounter except index 0; any other what-policy applies it to index 0
                            // alone. Example: a chain of 4 at iCounter 3 fills slots 2 and 1.
                            if (ssWhatPolicy.compareToIgnoreCase(SCICertAuthority.OCSP_WHAT[2]) == 0) {
                                for (ic = iCounter - 1; ic > 0; --ic) {
                                    checkAgainst[ic] = theAuthority;
                                    // The responder is null here only under the always policy
                                    // with no responder configured. checkCertificate then throws
                                    // IllegalArgumentException, which none of the catches below
                                    // wrap, so it reaches the caller unchanged.
                                    checkAgainstResponders[ic] = theResponder;
                                }
                            } else {
                                checkAgainst[0] = theAuthority;
                                checkAgainstResponders[0] = theResponder;
                            }
                        }

                        int iCounter1 = 0;

                        // Runs every planned slot; the first failing check ends the whole method
                        // with SCIOCSPException, while a pass only sets bReturn.
                        for (iCounter1 = 0; iCounter1 < theOrderedChain.length; ++iCounter1) {
                            if (checkAgainst[iCounter1] != null) {
                                this.logDebug(METHOD_NAME + "checking certificate " + theOrderedChain[iCounter1] + " using authority " + checkAgainst[iCounter1]);
                                if (this.checkCertificate((X509Certificate) theOrderedChain[iCounter1], checkAgainst[iCounter1], checkAgainstResponders[iCounter1])) {
                                    this.logDebug(METHOD_NAME + "checking of certificate returns OK");
                                    bReturn = true;
                                    continue;
                                }

                                this.logError(METHOD_NAME + "OCSP check failed for " + (X509Certificate) theOrderedChain[iCounter1]);
                                this.logDebug(METHOD_NAME + "throwing Exception");
                                throw new SCIOCSPException("OCSP check failed for " + (X509Certificate) theOrderedChain[iCounter1]);
                            }
                        }

                        // Moves to the next position down, so the following pass looks up the
                        // issuer of the certificate just below.
                        --iCounter;
                        continue;
                    }

                    return bReturn;
                }
            } catch (NoSuchAlgorithmException ne) {
                this.logException(METHOD_NAME + "caught NoSuchAlgorithmException", ne);
                throw new SCIOCSPException(METHOD_NAME + "caught NoSuchAlgorithmException");
            } catch (NoSuchProviderException ne) {
                this.logException(METHOD_NAME + "caught NoSuchProviderException", ne);
                throw new SCIOCSPException(METHOD_NAME + "caught NoSuchProviderException", ne);
            } catch (CertificateEncodingException ne) {
                this.logException(METHOD_NAME + "caught CertificateEncodingException", ne);
                throw new SCIOCSPException(METHOD_NAME + "caught CertificateEncodingException", ne);
            } catch (CertificateException ne) {
                this.logException(METHOD_NAME + "caught CertificateException", ne);
                throw new SCIOCSPException(METHOD_NAME + "caught CertificateException", ne);
            } catch (SQLException sq) {
                this.logException(METHOD_NAME + "caught SQLException", sq);
                throw new SCIOCSPException(METHOD_NAME + "caught SQLException", sq);
            } catch (InvalidKeyException sq) {
                this.logException(METHOD_NAME + "caught InvalidKeyException", sq);
                throw new SCIOCSPException(METHOD_NAME + "caught InvalidKeyException", sq);
            } catch (SignatureException sq) {
                this.logException(METHOD_NAME + "caught SignatureException", sq);
                throw new SCIOCSPException(METHOD_NAME + "caught SignatureException", sq);
            } catch (WorkFlowException we) {
                this.logException(METHOD_NAME + "caught WorkFlowException", we);
                throw new SCIOCSPException(METHOD_NAME + "caught WorkFlowException", we);
            } catch (IOException ioe) {
                this.logException(METHOD_NAME + "caught IOException", ioe);
                throw new SCIOCSPException(METHOD_NAME + "caught IOException", ioe);
            } catch (InvalidAlgorithmException ine) {
                this.logException(METHOD_NAME + "caught InvalidAlgorithmException", ine);
                throw new SCIOCSPException(METHOD_NAME + "caught InvalidAlgorithmException", ine);
            }
        }
    }

    /**
     * Looks up the issuer's authority the same way as areCertificatesOK but applies the policies
     * differently. Returns false when no authority is known, and true with no OCSP traffic when
     * the what-policy is OCSP_WHAT[0] or the when-policy is OCSP_WHEN[0]. Otherwise it checks
     * through the responder, and a missing responder is an error only under OCSP_WHEN[2].
     */
    public boolean isCertificateOK(Certificate theInputCert) throws IllegalArgumentException, SCIOCSPException {
        String METHOD_NAME = "SCIOCSPRequestBroker.isCertificateOK ";
        boolean bReturn = false;
        this.logDebug(METHOD_NAME + "starting...");
        if (theInputCert == null) {
            throw new IllegalArgumentException(METHOD_NAME + "isCertificateOK input cert is null");
        } else {
            try {
                SCICertAuthority theAuthority;
                String ssWhenPolicy;
                theAuthority = new SCICertAuthority();
                SCIMessageDigest aDigest = SCIMessageDigest.getInstance("SHA1");
                this.logDebug(METHOD_NAME + "checking for authority for certificate " + theInputCert);
                X500Principal theIssuer = null;
                byte[] bIssuerDNHash = null;
                aDigest.reset();
                theIssuer = ((X509Certificate) theInputCert).getIssuerX500Principal();
                this.logDebug(METHOD_NAME + "cert issuer is " + theIssuer.getName());
                this.logDebug(METHOD_NAME + "hashing issuer name " + theIssuer.getName());
                aDigest.update(theIssuer.getEncoded());
                bIssuerDNHash = aDigest.digest();
                this.logDebug(METHOD_NAME + "issuer DN hash is " + hexDump(bIssuerDNHash));
                String ssEncodedString = CertificateInfoBase.encodeToString(bIssuerDNHash);
                this.logDebug(METHOD_NAME + "encoded issuer DN hash is " + ssEncodedString);
                theAuthority = new SCICertAuthority();
                if (theAuthority.existsByNameHash(ssEncodedString)) {
                    theAuthority.getByNameHash(ssEncodedString);
                } else {
                    theAuthority = null;
                }

                if (theAuthority == null) {
                    this.logDebug(METHOD_NAME + "no authority found for certificate ");
                    return false;
                }

                this.logDebug(METHOD_NAME + "authority found for certificate ");
                ssWhenPolicy = theAuthority.getOCSPWhenPolicy();
                String ssWhatPolicy = theAuthority.getOCSPWhatPolicy();
                this.logDebug(METHOD_NAME + "checking authority policies: When " + ssWhenPolicy + " What: " + ssWhatPolicy);
                // The what-policy matters here only when it equals OCSP_WHAT[0]; every other value
                // falls through to the same single-certificate check.
                if (ssWhatPolicy.compareToIgnoreCase(SCICertAuthority.OCSP_WHAT[0]) == 0) {
                    return true;
                }

                if (ssWhenPolicy.compareToIgnoreCase(SCICertAuthority.OCSP_WHEN[0]) == 0) {
                    return true;
                }

                this.logDebug(METHOD_NAME + "checking for OCSP responder for certificate ");
                SCIOCSPResponder theResponder = new SCIOCSPResponder();
                if (theResponder.existsByNameHash(ssEncodedString)) {
                    theResponder.getByNameHash(ssEncodedString);
                } else {
                    theResponder = null;
                }

                // Example: when-policy OCSP_WHEN[1] with no responder returns true, while
                // OCSP_WHEN[2] with no responder throws SCIOCSPException.
                if (theResponder == null) {
                    this.logDebug(METHOD_NAME + "no OCSP responder found for certificate ");
                    if (ssWhenPolicy.compareToIgnoreCase(SCICertAuthority.OCSP_WHEN[2]) == 0) {
                        this.logDebug(METHOD_NAME + "OCSP checking is required ");
                        throw new SCIOCSPException("OCSP check failed for " + (X509Certificate) theInputCert);
                    }

                    this.logDebug(METHOD_NAME + "OCSP checking is not required returning OK");
                    bReturn = true;
                } else {
                    this.logDebug(METHOD_NAME + "OCSP responder found for certificate ");
                    // A false result, meaning no usable response or one that did not pass
                    // verification, is turned into SCIOCSPException rather than returned.
                    if (this.checkCertificate((X509Certificate) theInputCert, theAuthority, theResponder)) {
                        this.logDebug(METHOD_NAME + "checking of certificate returns OK");
                        bReturn = true;
                    } else {
                        this.logDebug(METHOD_NAME + "OCSP check failed for " + (X509Certificate) theInputCert);
                        this.logDebug(METHOD_NAME + "throwing Exception");
                        throw new SCIOCSPException("OCSP check failed for " + (X509Certificate) theInputCert);
                    }
                }

                // Reaching this line always means true, since every other path has already
                // returned false or thrown.
                return bReturn;
            } catch (NoSuchAlgorithmException ne) {
                this.logException(METHOD_NAME + "caught NoSuchAlgorithmException", ne);
                throw new SCIOCSPException(METHOD_NAME + "caught NoSuchAlgorithmException");
            } catch (NoSuchProviderException ne) {
                this.logException(METHOD_NAME + "caught NoSuchProviderException", ne);
                throw new SCIOCSPException(METHOD_NAME + "caught NoSuchProviderException", ne);
            } catch (CertificateEncodingException ne) {
                this.logException(METHOD_NAME + "caught CertificateEncodingException", ne);
                throw new SCIOCSPException(METHOD_NAME + "caught CertificateEncodingException", ne);
            } catch (CertificateException ne) {
                this.logException(METHOD_NAME + "caught CertificateException", ne);
                throw new SCIOCSPException(METHOD_NAME + "caught CertificateException", ne);
            } catch (SQLException sq) {
                this.logException(METHOD_NAME + "caught SQLException", sq);
                throw new SCIOCSPException(METHOD_NAME + "caught SQLException", sq);
            } catch (InvalidKeyException sq) {
                this.logException(METHOD_NAME + "caught InvalidKeyException", sq);
                throw new SCIOCSPException(METHOD_NAME + "caught InvalidKeyException", sq);
            } catch (SignatureException sq) {
                this.logException(METHOD_NAME + "caught SignatureException", sq);
                throw new SCIOCSPException(METHOD_NAME + "caught SignatureException", sq);
            } catch (WorkFlowException we) {
                this.logException(METHOD_NAME + "caught WorkFlowException", we);
                throw new SCIOCSPException(METHOD_NAME + "caught WorkFlowException", we);
            } catch (IOException ioe) {
                this.logException(METHOD_NAME + "caught IOException", ioe);
                throw new SCIOCSPException(METHOD_NAME + "caught IOException", ioe);
            } catch (InvalidAlgorithmException ine) {
                this.logException(METHOD_NAME + "caught InvalidAlgorithmException", ine);
                throw new SCIOCSPException(METHOD_NAME + "caught InvalidAlgorithmException", ine);
            }
        }
    }

    /**
     * Returns whether the cached or freshly fetched response for this certificate passed
     * verification, sharing results across callers through the two caches under one key. A null
     * argument throws IllegalArgumentException before any cache is touched.
     */
    private final boolean checkCertificate(X509Certificate theCert, SCICertAuthority theAuthority, SCIOCSPResponder theResponder) throws SQLException, CertificateException, NoSuchAlgorithmException, CertificateEncodingException, NoSuchProviderException, IllegalStateException, IllegalArgumentException, InvalidKeyException, SignatureException, SCIOCSPException, IOException, WorkFlowException, InvalidAlgorithmException {
        String METHOD_NAME = "SCIOCSPRequestBroker.checkCertificate ";
        boolean bReturn = false;
        this.logDebug("SCIOCSPRequestBroker.checkCertificate starting...");
        if (theCert == null) {
            this.logDebug("SCIOCSPRequestBroker.checkCertificate  illegal argument: certificate is null");
            throw new IllegalArgumentException("SCIOCSPRequestBroker.checkCertificate  illegal argument: certificate is null");
        } else if (theAuthority == null) {
            this.logDebug("SCIOCSPRequestBroker.checkCertificate  illegal argument: authority is null");
            throw new IllegalArgumentException("SCIOCSPRequestBroker.checkCertificate  illegal argument: authority is null");
        } else if (theResponder == null) {
            this.logDebug("SCIOCSPRequestBroker.checkCertificate  illegal argument: responder is null");
            throw new IllegalArgumentException("SCIOCSPRequestBroker.checkCertificate  illegal argument: responder is null");
        } else {
            // The key is produced by the response cache but also indexes the request cache, so
            // both caches must accept the same key form.
            Object oCacheKey = this.m_ResponseCache.getCacheKey(theCert, theAuthority, theResponder);
            this.logDebug("SCIOCSPRequestBroker.checkCertificate checking OCSP request cache for certificate with cache Key " + oCacheKey);
            // theRequest keeps its value from before the put below: non-null means an earlier
            // caller registered this key, null means this caller is the first.
            SCICachedOCSPRequest theRequest = this.m_RequestCache.getCachedRequest(oCacheKey);
            if (theRequest != null) {
                this.logDebug("SCIOCSPRequestBroker.checkCertificate OCSP request found in cache for certificate with cache Key " + oCacheKey);
            } else {
                this.logDebug("SCIOCSPRequestBroker.checkCertificate Adding OCSP request to cache for certificate with cache Key " + oCacheKey);
                // The entry is created with the key as both arguments and is not removed anywhere
                // in this class, so while it remains, later callers for the same key take the
                // waiting path whenever the response is not cached.
                this.m_RequestCache.putCachedRequest(oCacheKey, new SCICachedOCSPRequest(oCacheKey, oCacheKey));
            }

            this.logDebug("SCIOCSPRequestBroker.checkCertificate checking OCSP response cache for certificate with cache Key " + oCacheKey);
            SCICachedOCSPResponse theResponse = this.m_ResponseCache.getCachedResponse(oCacheKey);
            if (theResponse != null) {
                this.logDebug("SCIOCSPRequestBroker.checkCertificate OCSP response found in cache for certificate with cache Key " + oCacheKey);
            } else {
                int i;
                // Example: a second caller arriving while the first is still waiting on its
                // workflow polls the response cache up to 11 times, one second apart, about 11
                // seconds in all, before sending its own request.
                if (theRequest != null) {
                    // Another caller already issued this request; give it time to fill the response cache.
                    for (i = 0; i < 11; ++i) {
                        try {
                            Thread.sleep(1000L);
                            this.logDebug("SCIOCSPRequestBroker.checkCertificate retrying check of OCSP response cache for certificate with cache Key " + oCacheKey);
                            theResponse = this.m_ResponseCache.getCachedResponse(oCacheKey);
                            if (theResponse != null) {
                                this.logDebug("SCIOCSPRequestBroker.checkCertificate OCSP response found in cache, after sleep, for certificate with cache Key " + oCacheKey);
                                break;
                            }
                        } catch (InterruptedException ie) {
                            // Restores the interrupt flag and stops polling; the method then falls
                            // through to its own real-time request.
                            Thread.currentThread().interrupt();
                            break;
                        } catch (Throwable t) {
                            this.logDebug("SCIOCSPRequestBroker.checkCertificate  Thread caught exception continuing: " + t.getLocalizedMessage());
                        }
                    }
                }

                // Reached by the first caller for a key, or by a waiter whose polls all missed;
                // the result, which may be null, is stored under the same key for later callers.
                if (theResponse == null) {
                    this.logDebug("SCIOCSPRequestBroker.checkCertificate making real time request for OCSP information ");
                    theResponse = this.makeRealTimeRequest(theCert, theAuthority, theResponder);
                    this.logDebug("SCIOCSPRequestBroker.checkCertificate done making real time request for OCSP information ");
                    this.m_ResponseCache.putCachedResponse(oCacheKey, theResponse);
                }
            }

            // A null response yields false, which both public callers turn into an OCSP failure.
            if (theResponse == null) {
                this.logDebug("SCIOCSPRequestBroker.checkCertificate unable to get OCSP information for certificate with cache Key " + oCacheKey);
            } else {
                this.logDebug("SCIOCSPRequestBroker.checkCertificate retrieved OCSP information for certificate with cache Key " + oCacheKey);
                bReturn = theResponse.passedVerificatoin();
            }

            return bReturn;
        }
    }

    /**
     * Builds a single-certificate OCSP request, sends it through the responder's business process
     * and returns a cache entry for the matching single response. Returns null when no response
     * document comes back, the status is not 0 or no single response matches; nonce problems and a
     * missing single-response list throw SCIOCSPException.
     */
    private final SCICachedOCSPResponse makeRealTimeRequest(X509Certificate theCert, SCICertAuthority theAuthority, SCIOCSPResponder theResponder) throws NoSuchAlgorithmException, NoSuchProviderException, IllegalStateException, IOException, IllegalArgumentException, InvalidKeyException, SignatureException, SCIOCSPException, WorkFlowException, SQLException, CertificateException, InvalidAlgorithmException {
        String METHOD_NAME = "SCIOCSPRequestBroker.makeRealTimeRequest ";
        SCICachedOCSPResponse toReturn = null;
        this.logDebug("SCIOCSPRequestBroker.makeRealTimeRequest  starting...");
        if (theCert == null) {
            this.logDebug("SCIOCSPRequestBroker.makeRealTimeRequest  illegal argument: certificate is null");
            throw new IllegalArgumentException("SCIOCSPRequestBroker.makeRealTimeRequest  illegal argument: certificate is null");
        } else if (theAuthority == null) {
            this.logDebug("SCIOCSPRequestBroker.makeRealTimeRequest  illegal argument: authority is null");
            throw new IllegalArgumentException("SCIOCSPRequestBroker.makeRealTimeRequest  illegal argument: authority is null");
        } else if (theResponder == null) {
            this.logDebug("SCIOCSPRequestBroker.makeRealTimeRequest  illegal argument: responder is null");
            throw new IllegalArgumentException("SCIOCSPRequestBroker.makeRealTimeRequest  illegal argument: responder is null");
        } else {
            // The authority's stored issuer name hash, not one recomputed from theCert, is what
            // each single response's CertID is matched against further down.
            byte[] bIssuerDNHash = theAuthority.getNameHash();
            CertificateInfoBase.encodeToString(bIssuerDNHash);
            this.logDebug("SCIOCSPRequestBroker.makeRealTimeRequest OCSP responder found for certificate ");
            // The transport OID is handed to the workflow as its b2b-profile-id, and getCommBP
            // names the business process that is started.
            String ssProfileID = theResponder.getTransportOID();
            this.logDebug("SCIOCSPRequestBroker.makeRealTimeRequest OCSP responder profile is " + ssProfileID);
            String ssBP = theResponder.getCommBP();
            this.logDebug("SCIOCSPRequestBroker.makeRealTimeRequest OCSP responder comm BP is " + ssBP);
            X509Certificate theResponderCert = theResponder.getResponderCertificate();
            this.logDebug("SCIOCSPRequestBroker.makeRealTimeRequest OCSP responder certificate is " + theResponderCert);
            this.logDebug("SCIOCSPRequestBroker.makeRealTimeRequest creating OCSP request ");
            SCIOCSPRequestObject theRequest = new SCIOCSPRequestObject();
            // The request identifies theCert together with the authority's certificate as its
            // issuer.
            theRequest.addCertToCheck(theCert, theAuthority.getCertificate());
            // The buffer is filled only when the responder is set to send a nonce; bNonceSent
            // records whether that happened, and the comparison below depends on it.
            byte[] bNonce = new byte[16];
            boolean bNonceSent = false;

            byte[] bEncodedRequest;
            SecureRandom aRandom;
            if (theResponder.getSendNonce()) {
                this.logDebug("SCIOCSPRequestBroker.makeRealTimeRequest generating nonce ");
                aRandom = SCIRandom.getRandomWithoutSeed();
                aRandom.nextBytes(bNonce);
                theRequest.setNonce(bNonce);
                bNonceSent = true;
            }

            this.logDebug("SCIOCSPRequestBroker.makeRealTimeRequest encoding OCSP request ");
            // Encoding comes after setNonce so that the nonce is part of the encoded request
            // bytes.
            bEncodedRequest = theRequest.createEncoded();
            this.logDebug("SCIOCSPRequestBroker.makeRealTimeRequest encoded OCSP request:\r\n " + hexDump(bEncodedRequest));
            this.logDebug("SCIOCSPRequestBroker.makeRealTimeRequest starting workflow and waiting ");
            // Blocks until the workflow finishes or the wait limit runs out; a workflow that does
            // not complete surfaces here as WorkFlowException.
            String ssWFID = this.startAndWaitForWF(ssBP, ssProfileID, bEncodedRequest, this.m_iMaxWaitTime);
            this.logDebug("SCIOCSPRequestBroker.makeRealTimeRequest workflow returns ID of " + ssWFID);
            this.logDebug("SCIOCSPRequestBroker.makeRealTimeRequest getting response...");
            // The response bytes are the primary document of the workflow's last context, capped
            // by m_lMaxResponseSize.
            byte[] bOCSPResponse = this.getResponseDocument(ssWFID);
            if (bOCSPResponse != null) {
                this.logDebug("SCIOCSPRequestBroker.makeRealTimeRequest got response " + hexDump(bOCSPResponse));
                SCIOCSPResponseObject theResponse = new SCIOCSPResponseObject();
                // Signature validation is switched on before parsing, with the configured
                // responder certificate as the verification certificate.
                theResponse.setValidateSignature(true);
                theResponse.setVerificationCert(theResponderCert);
                this.logDebug("SCIOCSPRequestBroker.makeRealTimeRequest parsing response...");
                theResponse.parse(bOCSPResponse);
                OCSPResponseStatus iStatus = theResponse.getResponseStatus();
                this.logDebug("SCIOCSPRequestBroker.makeRealTimeRequest OCSP response status is " + iStatus.getStatusAsString() + " (" + iStatus.getStatus() + ")");
                // Any status other than 0, the successful status of an OCSP response, returns
                // toReturn, which is still null at this point.
                if (iStatus.getStatus() != 0) {
                    return toReturn;
                }

                // The nonce in the response is read and compared only when this request sent one
                // and the responder also requires one; if either is false this block is skipped.
                if (bNonceSent && theResponder.getRequireNonce()) {
                    this.logDebug("SCIOCSPRequestBroker.makeRealTimeRequest getting nonce from response...");
                    byte[] bReceivedNonce = theResponse.getNonce();
                    if (bReceivedNonce == null) {
                        this.logError("SCIOCSPRequestBroker.makeRealTimeRequest Nonce is required by configuration but not present in OCSP response");
                        throw new SCIOCSPException("SCIOCSPRequestBroker.makeRealTimeRequest Nonce is required by configuration but not present in OCSP response");
                    }

                    this.logDebug("SCIOCSPRequestBroker.makeRealTimeRequest received nonce: \r\n" + hexDump(bReceivedNonce) + "\r\nnonce sent:\r\n" + hexDump(bNonce));
                    // Lengths are compared first so that the byte loop below cannot index past the
                    // end of bNonce.
                    if (bReceivedNonce.length != bNonce.length) {
                        this.logError("SCIOCSPRequestBroker.makeRealTimeRequest Nonce length mismatch");
                        throw new SCIOCSPException("SCIOCSPRequestBroker.makeRealTimeRequest Nonce length mismatch");
                    }

                    // Compares byte by byte and reports the first index where the two nonces
                    // differ.
                    for (int i = 0; i < bReceivedNonce.length; ++i) {
                        if (bReceivedNonce[i] != bNonce[i]) {
                            this.logError("SCIOCSPRequestBroker.makeRealTimeRequest Nonce value mismatch at index " + i);
                            throw new SCIOCSPException("SCIOCSPRequestBroker.makeRealTimeRequest Nonce value mismatch at index " + i);
                        }
                    }

                    this.logDebug("SCIOCSPRequestBroker.makeRealTimeRequest nonce seems OK");
                }

                this.logDebug("SCIOCSPRequestBroker.makeRealTimeRequest looking for response for certificate");
                LinkedList<SCIOCSPSingleResponseObject> singleResponses = theResponse.getSingleResponses();
                if (singleResponses == null) {
                    this.logError("SCIOCSPRequestBroker.makeRealTimeRequest No single responses found in OCSP response");
                    throw new SCIOCSPException("SCIOCSPRequestBroker.makeRealTimeRequest No single responses found in OCSP response");
                }

                // The first single response whose CertID matches the issuer name hash, issuer key
                // hash and serial number is used; later entries are not examined.
                Iterator<SCIOCSPSingleResponseObject> it = singleResponses.iterator();

                while (it.hasNext()) {
                    SCIOCSPSingleResponseObject theSRO = it.next();
                    SCIOCSPCertID theCertID = theSRO.getCertID();
                    this.logDebug("SCIOCSPRequestBroker.makeRealTimeRequest comparing single response " + theSRO);
                    if (theCertID.matches(bIssuerDNHash, theAuthority.getKeyHash(), theCert.getSerialNumber())) {
                        this.logDebug("SCIOCSPRequestBroker.makeRealTimeRequest response found for certificate");
                        this.logDebug("SCIOCSPRequestBroker.makeRealTimeRequest creating SCICachedOCSPResponse.");
                        // The cache entry keeps only the matching single response and the
                        // responder's cache TTL; the rest of the parsed response is dropped.
                        toReturn = new SCICachedOCSPResponse(theSRO, theResponder.getCacheTTL());
                        this.logDebug("SCIOCSPRequestBroker.makeRealTimeRequest returning SCICachedOCSPResponse...");
                        return toReturn;
                    }
                }
            }

            // Reached when no response document was returned or no single response matched the
            // certificate.
            return null;
        }
    }

    /**
     * Starts the named business process with the encoded request as primary document and waits for
     * it with a launcher of its own.
     * Every exception, including the not-completed case, is rethrown wrapped in WorkFlowException.
     */
    private final String startAndWaitForWF(String bpName, String ssProfileID, byte[] bPrimaryDocument, int waitTime) throws WorkFlowException {
        String wfId = null;

        try {
            this.logDebug("SCIOCSPRequestBrokerstartAndWaitForWF starting...");
            WorkFlowLauncher launcher = new WorkFlowLauncher();
            launcher.setIwfc(new InitialWorkFlowContext());
            launcher.setVerboseByInput(false);
            launcher.setWfdName(bpName);
            Document doc = new Document();
            Timestamp ts = new Timestamp(System.currentTimeMillis());
            // The timestamp suffix, which has millisecond precision in its string form, gives each
            // request document a distinct name.
            doc.setDocumentName("OCSPRequest" + ts);
            doc.setSubject("OCSPRequest");
            // Type and subtype together form application/ocsp-request, the standard media type for
            // an OCSP request.
            doc.setContentType("application");
            doc.setContentSubType("ocsp-request");
            doc.setBody(bPrimaryDocument);
            InitialWorkFlowContext iwfc = launcher.getIwfc();
            iwfc.putPrimaryDocument(doc);
            iwfc.addContentElement("b2b-profile-id", ssProfileID);
            // The workflow id is kept as a string and converted back to a Long for waitForWF here
            // and to a long in getResponseDocument.
            wfId = launcher.start().toString();
            // Wait settings are applied after start and before waiting; waitTime is the broker's
            // m_iMaxWaitTime and the sleep time is 500.
            launcher.setWaitTimes(waitTime);
            launcher.setSleepTime(500);
            int wfState = launcher.waitForWF(new Long(wfId));
            // Only state 1 counts as completion; the WorkFlowException thrown here is caught by
            // the handler below and wrapped a second time.
            if (wfState != 1) {
                throw new WorkFlowException("Workflow [" + bpName + "] with instance Id [" + wfId + "] did not complete after waiting for [" + waitTime + "]!");
            }
        } catch (Exception e) {
            this.logException("SCIOCSPRequestBrokerexception starting and running BP", e);
            throw new WorkFlowException(e);
        }

        this.logDebug("SCIOCSPRequestBrokerstartAndWaitForWF finished...");
        return wfId;
    }

    /**
     * Loads the finished workflow by id, reads its last workflow context and returns the whole
     * primary document as bytes. Oversized documents and short reads throw WorkFlowException, and
     * every failure, including these, is rewrapped in WorkFlowException by the outer handler.
     */
    private final byte[] getResponseDocument(String ssWFID) throws WorkFlowException {
        byte[] bToReturn = null;
        this.logDebug("SCIOCSPRequestBrokergetResponseDocument starting...");

        try {
            this.logDebug("SCIOCSPRequestBrokergetResponseDocument loading workflow " + ssWFID);
            WorkFlow wf = new WorkFlow(Long.parseLong(ssWFID));
            String ssWFC_ID = wf.getLastWFCId();
            WorkFlowContext theWFC = new WorkFlowContext();
            this.logDebug("SCIOCSPRequestBrokergetResponseDocument loading last WFC " + ssWFC_ID);
            theWFC.read(ssWFC_ID);
            this.logDebug("SCIOCSPRequestBrokergetResponseDocument getting primary document...");
            Document docToReturn = theWFC.getPrimaryDocument();
            long lSize = docToReturn.getSize();
            // Example: with the default limit a 1,000,001-byte document is refused before any
            // buffer is allocated; the check also keeps the int cast below in range whenever the
            // limit is at most Integer.MAX_VALUE.
            if (lSize > this.m_lMaxResponseSize) {
                throw new WorkFlowException("OCSP response size is greater than max allowed.  Response size: " + lSize + " Max allowed: " + this.m_lMaxResponseSize);
            }

            bToReturn = new byte[(int) lSize];
            DocumentInputStream anInputStream = docToReturn.getInputStream();
            try {
                this.logDebug("SCIOCSPRequestBrokergetResponseDocument reading input stream for " + lSize + " bytes");
                // One read call must deliver the whole document; a stream that returns fewer bytes
                // in a single call is treated as a failed read.
                long lRead = anInputStream.read(bToReturn);
                if (lRead != lSize) {
                    throw new WorkFlowException("Read failed.  Expected: " + lSize + " Read: " + lRead);
                }
            } finally {
                // The stream is closed even when the length check throws.
                anInputStream.close();
            }
        } catch (Exception e) {
            this.logException("SCIOCSPRequestBrokerexception starting and running BP", e);
            throw new WorkFlowException(e);
        }

        return bToReturn;
    }

    /**
     * Command-line helper taking -t or -s and an object id: it loads a trusted certificate or a
     * system certificate by that id and fetches its certificate, printing progress. Any exception
     * is printed and the process ends normally; the broker itself is never used.
     */
    public static void main(String[] args) {
        try {
            TrustedCertificateInfo trustedCertInfo;
            PrivateKeyInfo systemCertInfo;
            // A wrong argument count prints the usage text without a trailing newline and exits
            // with status 0.
            if (args.length != 2) {
                System.out.print("Usage: SCIRequestBroker [-t/-s] object_id");
                System.exit(0);
            }

            if (args[0].compareTo("-t") == 0) {
                System.out.println("Loading trusted certificate " + args[1]);
                trustedCertInfo = new TrustedCertificateInfo(args[1]);
                System.out.println("Calling getRawCertificate for trusted certificate " + args[1]);
                trustedCertInfo.getRawCertificate();
                System.out.println("Done calling getRawCertificate for trusted certificate " + args[1]);
            } else if (args[0].compareTo("-s") == 0) {
                System.out.println("Loading system certificate " + args[1]);
                systemCertInfo = PrivateKeyInfo.getInstance(args[1]);
                System.out.println("Calling getCertificate for system certificate " + args[1]);
                systemCertInfo.getCertificate();
                System.out.println("Done calling getCertificate for system certificate " + args[1]);
            } else {
                System.out.print("Usage: SCIRequestBroker [-t/-s] object_id");
                System.exit(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
