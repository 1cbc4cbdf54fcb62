/*
 * Plugs BLogic (stored-procedure) conversion into the BLogicMigrationService contract: the list
 * form creates a new NetezzaBLogicHandler per call and passes it the statements, file name and
 * patterns, but not splitterPatterns, while the single-string form always returns null.
 */
package com.huawei.db.migration.netezza;

import com.huawei.db.migration.exception.MigrationServiceException;
import com.huawei.db.migration.services.BLogicMigrationService;

import java.util.List;

public class NetezzaBLogicMigrationService extends BLogicMigrationService {

	@Override
	public List<String> handleMigrationTask(final List<String> inputList, final String fileName,
			final List<?> patterns, final List<?> splitterPatterns) throws MigrationServiceException {
		NetezzaBLogicHandler netezzaBLogicHandler = new NetezzaBLogicHandler();
		return netezzaBLogicHandler.doBLogicProcess(inputList, fileName, patterns);
	}

	@Override
	public String handleMigrationTask(final String input, final String fileName, final List<?> patterns,
			final List<?> splitterPatterns) throws MigrationServiceException {
		return null;
	}

}
