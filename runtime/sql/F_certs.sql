-- How a trusted or CA certificate is checked when used (none, crl, crlcache): issue F.
ALTER TABLE TRUSTED_CERT_INFO ADD COLUMN IF NOT EXISTS VERIFY_ON_USE VARCHAR(16);
ALTER TABLE CA_CERT_INFO ADD COLUMN IF NOT EXISTS VERIFY_ON_USE VARCHAR(16);

-- The named groups of CA certificates (kcapi.CertGroup).
CREATE TABLE IF NOT EXISTS CERT_GROUP (
  CERT_ID VARCHAR(255) NOT NULL,
  GROUP_NAME VARCHAR(255) NOT NULL,
  PRIMARY KEY (CERT_ID, GROUP_NAME)
);

ALTER TABLE CERTS_AND_PRI_KEY ADD COLUMN IF NOT EXISTS VERIFY_ON_USE VARCHAR(16);

-- The permissions the certificate pages ask for (GetDigiCert, UpdateDigiCert), held by group
-- Admins. Left alone when they exist.
INSERT IGNORE INTO SEC_PERMISSION (PERMISSION_KEY, PERMISSION_ID, PERMISSION_NAME, PERMISSION_TYPE, STATUS, PRINCIPAL) VALUES
	('TRUSTED_CERTS', 'TRUSTED_CERTS', 'Trusted Certificates', 'UI', 1, 'System'),
	('CA_CERTS', 'CA_CERTS', 'CA Certificates', 'UI', 1, 'System'),
	('SYSTEM_CERTS', 'SYSTEM_CERTS', 'System Certificates', 'UI', 1, 'System');
INSERT IGNORE INTO SEC_GROUP_X_PERM (GROUP_KEY, PERMISSION_KEY) VALUES
	('Admins', 'TRUSTED_CERTS'), ('Admins', 'CA_CERTS'), ('Admins', 'SYSTEM_CERTS');
