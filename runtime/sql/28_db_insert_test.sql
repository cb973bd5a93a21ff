-- Rows that the database dashboard's insert test (test.performance.db.DBInsertTest) writes and removes again.
CREATE TABLE IF NOT EXISTS DB_INSERT_TEST (
  ID BIGINT NOT NULL AUTO_INCREMENT,
  RUN_TAG VARCHAR(32) NOT NULL,
  DATA BLOB,
  PRIMARY KEY (ID),
  KEY (RUN_TAG)
);
