-- Certificate and passphrase tools, OCSP and licences.

-- Certificate authorities with their OCSP policies (security.ocsp.SCICertAuthority). NAME_HASH is
-- the encoded SHA-1 of the authority's subject name; CERT_DATA its DER certificate; OCSP_WHEN
-- never|ifavailable|always; OCSP_WHAT none|leaf|chain.
CREATE TABLE IF NOT EXISTS SCI_CERT_AUTHORITY (
  NAME_HASH VARCHAR(255) NOT NULL,
  CERT_DATA BLOB NOT NULL,
  OCSP_WHEN VARCHAR(32) NOT NULL,
  OCSP_WHAT VARCHAR(32) NOT NULL,
  PRIMARY KEY (NAME_HASH)
);

-- The OCSP responder for the certificates of one issuer (security.ocsp.SCIOCSPResponder):
-- certificate that signs its responses, transport profile and business process that carry the
-- request, nonce settings (Y/N) and seconds a response is reused.
CREATE TABLE IF NOT EXISTS SCI_OCSP_RESPONDER (
  NAME_HASH VARCHAR(255) NOT NULL,
  RESPONDER_CERT BLOB,
  TRANSPORT_OID VARCHAR(255),
  COMM_BP VARCHAR(255) NOT NULL,
  SEND_NONCE CHAR(1) NOT NULL DEFAULT 'N',
  REQUIRE_NONCE CHAR(1) NOT NULL DEFAULT 'N',
  CACHE_TTL INT NOT NULL DEFAULT 0,
  PRIMARY KEY (NAME_HASH)
);

-- Installed licence sets (security.lc.LM, security.util.AddLicenseSet).
CREATE TABLE IF NOT EXISTS LICENSE_SET (
  LICENSE_NAME VARCHAR(255) NOT NULL,
  LICENSE_XML MEDIUMBLOB NOT NULL,
  INSTALLED DATETIME,
  PRIMARY KEY (LICENSE_NAME)
);

-- Tables whose stored secrets ChangeSystemPassphrase re-encrypts under a new system passphrase.
-- Service parameters: the list of a service definition's parameters (HTML_TYPE 7 is a
-- password) and each instance's values, one row per parameter version.
CREATE TABLE IF NOT EXISTS SERVICE_PARM_LIST (
  DEF_NAME VARCHAR(255) NOT NULL,
  NAME VARCHAR(255) NOT NULL,
  HTML_TYPE VARCHAR(32),
  PRIMARY KEY (DEF_NAME, NAME)
);

CREATE TABLE IF NOT EXISTS SERVICE_INST_PARMS (
  SERVICE_ID INT NOT NULL,
  NAME VARCHAR(255) NOT NULL,
  PARM_VERSION INT NOT NULL DEFAULT 1,
  VALUE TEXT,
  PRIMARY KEY (SERVICE_ID, NAME, PARM_VERSION)
);

-- Trading partner transports (endpoint, key certificate and account passwords; an OCSP
-- responder's transport profile is one of them) and document exchanges.
CREATE TABLE IF NOT EXISTS SCI_TRANSPORT (
  OBJECT_ID VARCHAR(255) NOT NULL,
  ENDPOINT VARCHAR(1024),
  KEY_CERT_PASSWORD TEXT,
  TRANSP_ACT_PWD TEXT,
  PRIMARY KEY (OBJECT_ID)
);

CREATE TABLE IF NOT EXISTS SCI_DOC_EXCHANGE (
  OBJECT_ID VARCHAR(255) NOT NULL,
  SIG_KEY_CERT_PWD TEXT,
  PRIMARY KEY (OBJECT_ID)
);

-- SFTP client profiles and SSH key pairs.
CREATE TABLE IF NOT EXISTS SFTP_PROF (
  PROFILE_ID VARCHAR(255) NOT NULL,
  NAME VARCHAR(255),
  REMOTE_PASSWORD TEXT,
  PRIMARY KEY (PROFILE_ID)
);

CREATE TABLE IF NOT EXISTS SSH_KEY_PAIR (
  OBJECT_ID VARCHAR(255) NOT NULL,
  NAME VARCHAR(255),
  KEY_PASSPHRASE TEXT,
  PRIMARY KEY (OBJECT_ID)
);
