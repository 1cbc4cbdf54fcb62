/*
 * Adapts the schema migration service to TeradataSchemaHandler. The list form passes straight
 * through, while the single-statement form wraps the statement in a one-element list and unwraps
 * the result. Conversion failures come back as the statement text rather than as an exception.
 */
package com.huawei.db.migration.teradata;

import com.huawei.db.migration.exception.MigrationServiceException;
import com.huawei.db.migration.services.SchemaMigrationService;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts Teradata DDL statements with the teradata-schema patterns.
 */
public class TeradataSchemaMigrationService extends SchemaMigrationService {

	/**
	 * One handler serves every call, since doSchemaProcess keeps its state in local variables.
	 */
	private TeradataSchemaHandler schemaHandler = new TeradataSchemaHandler();

	@Override
	public List<String> handleMigrationTask(List<String> inputList, String fileName, List<?> patterns,
			List<?> splitterPatterns) throws MigrationServiceException {
		// splitterPatterns is not passed on; the schema handler runs the splitter without them.
		return schemaHandler.doSchemaProcess(inputList, fileName, patterns);
	}

	@Override
	public String handleMigrationTask(String input, String fileName, List<?> patterns, List<?> splitterPatterns)
			throws MigrationServiceException {
		// The statement is passed as given, with any "~#~" position suffix still on it.
		List<String> inputStatements = new ArrayList<>(1);
		inputStatements.add(input);
		List<String> outputList = schemaHandler.doSchemaProcess(inputStatements, fileName, patterns);
		// The handler adds one entry per input; the input is only a fallback.
		return outputList.isEmpty() ? input : outputList.get(0);
	}
}
