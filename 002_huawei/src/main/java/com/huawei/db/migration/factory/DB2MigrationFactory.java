/*
 * Hands out the DB2 services for each migration stage: the database-level service, a task service
 * picked by name ignoring case, and the post-migration service. Each call builds a new object, so
 * callers share nothing through the factory.
 */
package com.huawei.db.migration.factory;

import com.huawei.db.migration.db2.DB2BLogicMigrationService;
import com.huawei.db.migration.db2.DB2BulkMigrationService;
import com.huawei.db.migration.db2.DB2PostMigrationService;
import com.huawei.db.migration.interfaces.IDBMigrationService;
import com.huawei.db.migration.interfaces.IMigrationTaskService;
import com.huawei.db.migration.interfaces.IPostMigrationService;
import com.huawei.db.migration.services.DB2MigrationService;

/**
 * Migration services of DB2.
 */
public class DB2MigrationFactory extends MigrationAbstractFactory {

	@Override
	public IDBMigrationService getDBMigrationService() {
		return new DB2MigrationService();
	}

	@Override
	public IMigrationTaskService getMigrationTaskService(String migrationTask) {
		if ("BULK".equalsIgnoreCase(migrationTask)) {
			return new DB2BulkMigrationService();
		}
		if ("BLOGIC".equalsIgnoreCase(migrationTask)) {
			return new DB2BLogicMigrationService();
		}
		// Any other name, null included, gives null, which the caller must check.
		return null;
	}

	@Override
	public IPostMigrationService getPostMigrationService() {
		return new DB2PostMigrationService();
	}
}
