/*
 * Plugs bulk SQL conversion into the BulkMigrationService contract: the list form hands the
 * statements, file name and patterns, but not splitterPatterns, to a new NetezzaBulkHandler each
 * call, while the single-string form always returns null.
 */
package com.huawei.db.migration.netezza;

import com.huawei.db.migration.exception.MigrationServiceException;
import com.huawei.db.migration.services.BulkMigrationService;

import java.util.List;

public class NetezzaBulkMigrationService extends BulkMigrationService {

	@Override
	public List<String> handleMigrationTask(final List<String> inputList, final String fileName,
			final List<?> patterns, final List<?> splitterPatterns) throws MigrationServiceException {
		NetezzaBulkHandler objBulkHandler = new NetezzaBulkHandler();
		return objBulkHandler.doBulkProcess(inputList, fileName, patterns);
	}

	@Override
	public String handleMigrationTask(final String input, final String fileName, final List<?> patterns,
			final List<?> splitterPatterns) throws MigrationServiceException {
		return null;
	}
}
