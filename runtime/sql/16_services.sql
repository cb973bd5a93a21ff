-- Service definitions (services.SDI) and service instances (services.SII, a configured service).
-- Instance parameter values are in SERVICE_INST_PARMS (runtime/sql/36_certs_ocsp_licence.sql),
-- keyed by SERVICE_ID and PARM_VERSION. A service named only in the property set `services`
-- is both its own definition and its own instance.
CREATE TABLE IF NOT EXISTS SERVICE_DEF (
  DEF_NAME VARCHAR(255) NOT NULL,
  CLASS_NAME VARCHAR(512),
  DESCRIPTION VARCHAR(1024),
  IMPL_TYPE INT DEFAULT 0,
  SERVICE_TYPE INT DEFAULT 0,
  SYSTEM_SERVICE INT DEFAULT 0,
  LOOKUP_NAME VARCHAR(255),
  ADAPTER_TYPE VARCHAR(32),
  ADAPTER_CLASS VARCHAR(512),
  XML_VERSION VARCHAR(32),
  PRIMARY KEY (DEF_NAME)
);

-- The definitions of the services of the property set `services`.
INSERT IGNORE INTO SERVICE_DEF (DEF_NAME, CLASS_NAME, ADAPTER_TYPE, ADAPTER_CLASS) VALUES
  ('ExecCtrlService', 'com.obbenor.woodstock.workflow.services.ExecCtrlService', NULL, NULL),
  ('BPFaultLogService', 'com.obbenor.woodstock.services.bpfaultlog.BPFaultLogImpl', 'SF', 'com.obbenor.woodstock.services.bpfaultlog.BPFaultLogServerImpl'),
  ('WFStateFilterService', 'com.obbenor.woodstock.workflow.services.WFStateFilterService', NULL, NULL),
  ('OpsCommandService', 'com.obbenor.woodstock.workflow.services.OpsCommandService', NULL, NULL),
  ('BPMetaDataService', 'com.obbenor.woodstock.workflow.services.BPMetaDataService', NULL, NULL),
  ('WFReportService', 'com.obbenor.woodstock.workflow.services.WFReportService', NULL, NULL),
  ('OCSPRequestService', 'com.obbenor.security.ocsp.OCSPRequestService', NULL, NULL);

CREATE TABLE IF NOT EXISTS SERVICE_INSTANCE (
  SERVICE_ID INT NOT NULL AUTO_INCREMENT,
  SERVICE_NAME VARCHAR(255) NOT NULL,
  DISPLAY_NAME VARCHAR(255),
  DEF_NAME VARCHAR(255),
  DESCRIPTION VARCHAR(1024),
  GROUP_NAME VARCHAR(255),
  TARGET_ENV VARCHAR(255) DEFAULT 'all',
  ACTIVE_STATUS INT DEFAULT 1,
  SYSTEM_SERVICE INT DEFAULT 0,
  PARM_VERSION INT DEFAULT 1,
  BP_XML TEXT,
  PRIMARY KEY (SERVICE_ID),
  UNIQUE KEY (SERVICE_NAME)
);
