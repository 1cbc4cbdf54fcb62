/*
 * Adapts the generic query migration service to OracleQueryHandler. Both handleMigrationTask
 * overloads delegate to doMigProcess, and the single-statement overload does so by wrapping its
 * input in a one-element list.
 */
package com.huawei.db.migration.oracle;

import com.huawei.db.migration.exception.MigrationServiceException;
import com.huawei.db.migration.services.QueryMigrationService;

import java.util.ArrayList;
import java.util.List;

public class OracleQueryMigrationService extends QueryMigrationService {
	
	/**
	 * One handler per service instance, shared by both overloads.
	 */
	private OracleQueryHandler queryHandler = new OracleQueryHandler();
	
	@Override
	public List<String> handleMigrationTask(List<String> inputList,
			String fileName, List<?> patterns, List<?> splitterPatterns) throws MigrationServiceException {
		
		return queryHandler.doMigProcess(inputList, fileName, patterns, splitterPatterns);

	}

	@Override
	public String handleMigrationTask(String input, String fileName,
			List<?> patterns, List<?> splitterPatterns) throws MigrationServiceException {
		
		String output = null;
		List<String> inputStatements = new ArrayList<>(1);
		inputStatements.add(input);
		
		// Process the single statement as a one-element list
		List<String> outputList = queryHandler.doMigProcess(inputStatements, fileName, patterns, splitterPatterns);
		
		// An empty result falls back to the original input instead of returning null.
		if(!outputList.isEmpty()) {
			output = outputList.get(0);
		} else {
			output = input;
		}
		
		return output;
	}
}
