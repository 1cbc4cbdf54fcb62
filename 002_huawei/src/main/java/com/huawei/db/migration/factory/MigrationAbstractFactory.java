package com.huawei.db.migration.factory;

import com.huawei.db.migration.interfaces.IDBMigrationService;
import com.huawei.db.migration.interfaces.IMigrationTaskService;
import com.huawei.db.migration.interfaces.IPostMigrationService;

/**
 * Hands out the migration services of one source database.
 */
public abstract class MigrationAbstractFactory {

	/**
	 * @return the database level service
	 */
	public abstract IDBMigrationService getDBMigrationService();

	/**
	 * @param migrationTask task name such as BULK or BLOGIC, in any case
	 * @return the task service, null when the database has none for the task
	 */
	public abstract IMigrationTaskService getMigrationTaskService(String migrationTask);

	/**
	 * @return the post migration service, null when the database has none
	 */
	public abstract IPostMigrationService getPostMigrationService();
}
