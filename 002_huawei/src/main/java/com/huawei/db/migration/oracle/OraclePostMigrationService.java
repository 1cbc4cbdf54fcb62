/*
 * Runs post-migration processing by creating a new OraclePostMigrationHandler on each call and
 * returning what its doPostProcess produces for the file's statements. No state is kept between
 * calls.
 */
package com.huawei.db.migration.oracle;

import com.huawei.db.migration.exception.MigrationServiceException;
import com.huawei.db.migration.interfaces.IPostMigrationService;

import java.util.List;
import java.util.Set;

public class OraclePostMigrationService implements IPostMigrationService {

	@Override
	public List<String> handlePostMigration(String fileName,
			List<String> inputList, Set<String> packageName, String changeType) throws MigrationServiceException {
		
		OraclePostMigrationHandler objHandler=new OraclePostMigrationHandler();
		return objHandler.doPostProcess(fileName, inputList, packageName, changeType);
	}

}
