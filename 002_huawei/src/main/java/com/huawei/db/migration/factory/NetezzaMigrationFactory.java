/*
 * Hands out the Netezza services, building a new object on each call: the database-level service,
 * and a Bulk or BLogic task service picked by name ignoring case. Both the task method, for any
 * other name, and the post-migration method can return null, so callers must check before use.
 */
package com.huawei.db.migration.factory;

import com.huawei.db.migration.interfaces.IDBMigrationService;
import com.huawei.db.migration.interfaces.IMigrationTaskService;
import com.huawei.db.migration.interfaces.IPostMigrationService;
import com.huawei.db.migration.netezza.NetezzaBLogicMigrationService;
import com.huawei.db.migration.netezza.NetezzaBulkMigrationService;
import com.huawei.db.migration.services.NetezzaMigrationService;

/**
 * Migration services of Netezza.
 */
public class NetezzaMigrationFactory extends MigrationAbstractFactory {

	@Override
	public IDBMigrationService getDBMigrationService() {
		return new NetezzaMigrationService();
	}

	@Override
	public IMigrationTaskService getMigrationTaskService(String migrationTask) {
		if ("BULK".equalsIgnoreCase(migrationTask)) {
			return new NetezzaBulkMigrationService();
		}
		if ("BLOGIC".equalsIgnoreCase(migrationTask)) {
			return new NetezzaBLogicMigrationService();
		}
		return null;
	}

	/**
	 * Netezza has no post migration step.
	 */
	@Override
	public IPostMigrationService getPostMigrationService() {
		return null;
	}
}
