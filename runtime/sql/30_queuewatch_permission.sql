-- The permission the queue watcher asks for (queuewatch.servlet.queueWatcher), held by group Admins.
INSERT IGNORE INTO SEC_PERMISSION (PERMISSION_KEY, PERMISSION_ID, PERMISSION_NAME, PERMISSION_TYPE, STATUS, PRINCIPAL) VALUES
	('QueueWatch', 'QueueWatch', 'Queue Watcher', 'UI', 1, 'System');
INSERT IGNORE INTO SEC_GROUP_X_PERM (GROUP_KEY, PERMISSION_KEY) VALUES
	('Admins', 'QueueWatch');
