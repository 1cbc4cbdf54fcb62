/*
 * Hands out the Oracle services for each stage: the database-level service, a Bulk or BLogic task
 * service, and the post-migration service. Only the task method can return null.
 */
package com.huawei.db.migration.factory;

import com.huawei.db.migration.interfaces.IDBMigrationService;
import com.huawei.db.migration.interfaces.IMigrationTaskService;
import com.huawei.db.migration.interfaces.IPostMigrationService;
import com.huawei.db.migration.oracle.OracleBLogicMigrationService;
import com.huawei.db.migration.oracle.OracleBulkMigrationService;
import com.huawei.db.migration.oracle.OraclePostMigrationService;
import com.huawei.db.migration.services.OracleMigrationService;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Services of the Oracle conversion. A new object is returned for every call: the run-level state
 * lives in the static maps of OracleMigrationService, and the handlers keep per-call state only.
 */
public class OracleMigrationFactory extends MigrationAbstractFactory {
	private static final Logger logger = LogManager.getLogger(OracleMigrationFactory.class);

	@Override
	public IDBMigrationService getDBMigrationService() {
		return new OracleMigrationService();
	}

	/**
	 * @param migTaskName "BULK" or "BLOGIC", matched ignoring case
	 * @return the task service, or null for any other task
	 */
	@Override
	public IMigrationTaskService getMigrationTaskService(String migTaskName) {
		// Starts as null, so a name that matches neither task falls through to the error log and
		// gives a null result.
		IMigrationTaskService taskService = null;
		if ("BULK".equalsIgnoreCase(migTaskName)) {
			taskService = new OracleBulkMigrationService();
		} else if ("BLOGIC".equalsIgnoreCase(migTaskName)) {
			taskService = new OracleBLogicMigrationService();
		} else {
			// Unlike the other factories, this one logs an unknown name as an error before it
			// returns null; a null name shows as null in the message.
			logger.error("No Oracle migration service for the task: " + migTaskName);
		}
		return taskService;
	}

	@Override
	public IPostMigrationService getPostMigrationService() {
		return new OraclePostMigrationService();
	}
}
