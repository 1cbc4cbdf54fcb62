/*
 * Implements IPostMigrationService for Teradata by passing the file name, queries, table names and
 * change type (used as the task) to TeradataPostMigrationHandler.doPostProcess.
 */
package com.huawei.db.migration.teradata;

import com.huawei.db.migration.exception.MigrationServiceException;
import com.huawei.db.migration.interfaces.IPostMigrationService;

import java.util.List;
import java.util.Set;

/**
 * This is Teradata implementation of the IPostMigrationService.java
 * interface.
 */
public class TeradataPostMigrationService implements IPostMigrationService {

	/**
	 * Implemented IPostMigrationService interface method.
	 */
	@Override
	public List<String> handlePostMigration(String fileName, final List<String> inputList, final Set<String> tableNames, String changeType) throws MigrationServiceException {

		// A new handler per call keeps its per-query fields from being shared between calls.
		final TeradataPostMigrationHandler objHandler = new TeradataPostMigrationHandler();

		return objHandler.doPostProcess(fileName, inputList, tableNames, changeType);
	}

}
