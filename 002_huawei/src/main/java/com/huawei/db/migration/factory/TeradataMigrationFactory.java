/*
 * Hands out the Teradata services, a new object per call: the database-level service, the Bulk
 * task service and the post-migration service.
 */
package com.huawei.db.migration.factory;

import com.huawei.db.migration.interfaces.IDBMigrationService;
import com.huawei.db.migration.interfaces.IMigrationTaskService;
import com.huawei.db.migration.interfaces.IPostMigrationService;
import com.huawei.db.migration.services.TeradataMigrationService;
import com.huawei.db.migration.teradata.TeradataBulkMigrationService;
import com.huawei.db.migration.teradata.TeradataPostMigrationService;

/**
 * Migration services of Teradata. Teradata scripts are converted as Bulk only.
 */
public class TeradataMigrationFactory extends MigrationAbstractFactory {

	@Override
	public IDBMigrationService getDBMigrationService() {
		return new TeradataMigrationService();
	}

	@Override
	public IMigrationTaskService getMigrationTaskService(String migrationTask) {
		if ("BULK".equalsIgnoreCase(migrationTask)) {
			return new TeradataBulkMigrationService();
		}
		// BLOGIC, any other name and null all give null, so callers must check before use.
		return null;
	}

	@Override
	public IPostMigrationService getPostMigrationService() {
		return new TeradataPostMigrationService();
	}
}
