/*
 * Adapts the query migration service to TeradataQueryHandler. The list form passes straight
 * through, while the single-statement form wraps the statement in a one-element list and unwraps
 * the result. Conversion failures come back as the statement text rather than as an exception.
 */
package com.huawei.db.migration.teradata;

import com.huawei.db.migration.exception.MigrationServiceException;
import com.huawei.db.migration.services.QueryMigrationService;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts Teradata DML statements with the teradata-query patterns.
 */
public class TeradataQueryMigrationService extends QueryMigrationService {

	/**
	 * One handler serves every call, since doMigProcess keeps its state in local variables.
	 */
	private TeradataQueryHandler queryHandler = new TeradataQueryHandler();

	@Override
	public List<String> handleMigrationTask(List<String> inputList, String fileName, List<?> patterns,
			List<?> splitterPatterns) throws MigrationServiceException {
		return queryHandler.doMigProcess(inputList, fileName, patterns, splitterPatterns);
	}

	@Override
	public String handleMigrationTask(String input, String fileName, List<?> patterns, List<?> splitterPatterns)
			throws MigrationServiceException {
		// The statement is passed as given, with any "~#~" position suffix still on it.
		List<String> inputStatements = new ArrayList<>(1);
		inputStatements.add(input);
		List<String> outputList = queryHandler.doMigProcess(inputStatements, fileName, patterns, splitterPatterns);
		// The handler adds one entry per input; the input is only a fallback.
		return outputList.isEmpty() ? input : outputList.get(0);
	}
}
