package com.huawei.db.migration.interfaces;

import com.huawei.db.migration.exception.MigrationServiceException;

import java.util.List;

/**
 * Task level migration service (Bulk, BLogic, query, schema) of one source database.
 */
public interface IMigrationTaskService {
	/**
	 * Converts the statements of one file.
	 *
	 * @param inputList statements
	 * @param fileName file name
	 * @param patterns pattern set of the task
	 * @param splitterPatterns splitter pattern set of the task
	 * @return converted statements
	 * @throws MigrationServiceException on failure
	 */
	List<String> handleMigrationTask(List<String> inputList, String fileName, List<?> patterns,
			List<?> splitterPatterns) throws MigrationServiceException;

	/**
	 * Converts one statement.
	 *
	 * @param input statement
	 * @param fileName file name
	 * @param patterns pattern set of the task
	 * @param splitterPatterns splitter pattern set of the task
	 * @return converted statement
	 * @throws MigrationServiceException on failure
	 */
	String handleMigrationTask(String input, String fileName, List<?> patterns, List<?> splitterPatterns)
			throws MigrationServiceException;
}
