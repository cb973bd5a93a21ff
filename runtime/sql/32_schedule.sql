-- Schedules that run services (util.frame.schedule.Schedule); the service list marks a scheduled service.
CREATE TABLE IF NOT EXISTS SCHEDULE (
  SCHEDULEID VARCHAR(255) NOT NULL,
  SERVICENAME VARCHAR(255) NOT NULL,
  STATUS VARCHAR(32) DEFAULT 'ACTIVE',
  PRIMARY KEY (SCHEDULEID),
  KEY (SERVICENAME)
);
