/*
 * Database migration service for DB2 sources. It runs the shared concurrent migration from
 * DBMigrationService, does nothing for post-processing or properties output, and reports a failed
 * migration with its own message.
 */
package com.huawei.db.migration.services;

import com.huawei.db.migration.bo.IMigrationInputBO;
import com.huawei.db.migration.exception.MigrationServiceException;
import com.huawei.db.migration.util.MessageLoader;

import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Database migration service for DB2 source databases.
 * 
 */

public class DB2MigrationService  extends DBMigrationService {
  
	private static final Logger logger =
			LogManager.getLogger(DB2MigrationService.class);
		
    @Override
    public void handlePostProcessing(final IMigrationInputBO objInputData,
            final int availProc, final int defaultThreadCnt,
            final int appThreadCnt) throws InterruptedException {
    	//do nothing
    }

    @Override
    public void handleMigration(final Map<String, String> fileMap,
            final IMigrationInputBO objInputData)
            throws MigrationServiceException {
    	try {
			super.handleMigration(fileMap, objInputData);
		} catch (MigrationServiceException objExp) {
			// The original exception is only logged; the new one carries a fixed message and no
			// cause.
			logger.error(
					MessageLoader.getMessage("threadError")
							+ objExp);
			throw new MigrationServiceException("Concurrent conversion failed.");
		}
    }

	@Override
	public void writePropertiesData() {		
		//do nothing
	}
  
}
