/*
 * Adapts the generic migration-service contract to Oracle BLogic conversion. The list form hands
 * the whole statement list to an OracleBLogicHandler and returns that handler's output list. The
 * single-string form does no conversion.
 */
package com.huawei.db.migration.oracle;

import com.huawei.db.migration.exception.MigrationServiceException;
import com.huawei.db.migration.services.BLogicMigrationService;

import java.util.List;

/**
 * Delegates list input to OracleBLogicHandler. splitterPatterns is ignored.
 */
public class OracleBLogicMigrationService extends BLogicMigrationService {

	@Override
	public List<String> handleMigrationTask(List<String> inputList, String fileName, List<?> patterns,
			List<?> splitterPatterns) throws MigrationServiceException {
		// A new handler is built on every call, so no handler instance is shared between calls or
		// threads.
		OracleBLogicHandler oracleBLogicHandler = new OracleBLogicHandler();
		// patterns has to hold IBulkSplitPatternsBO elements (the "oracle-BLOGIC" set).
		return oracleBLogicHandler.doBLogicProcess(inputList, fileName, patterns);
	}

	/**
	 * The single-string form always returns null. Only the list form does any work.
	 */
	@Override
	public String handleMigrationTask(String input, String fileName, List<?> patterns,
			List<?> splitterPatterns) throws MigrationServiceException {
		return null;
	}

}
