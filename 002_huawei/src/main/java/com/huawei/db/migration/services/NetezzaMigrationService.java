package com.huawei.db.migration.services;

import com.huawei.db.migration.bo.IMigrationInputBO;
import com.huawei.db.migration.exception.MigrationServiceException;
import com.huawei.db.migration.util.MessageLoader;

import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This is the implementation of DBMigrationService to enable processing of Netezza DDLs.
 */
public class NetezzaMigrationService extends DBMigrationService 
{
	private static final Logger logger = LogManager.getLogger(NetezzaMigrationService.class);

	
	
	/**
	 * Runs the migration of the given files through the base service and
	 * reports a failure of the concurrent conversion.
	 */
	@Override
	public void handleMigration(Map<String, String> fileMap, IMigrationInputBO objInputData) throws MigrationServiceException 
	{
		try
		{
			// The base service runs the conversion. Any failure is re-thrown with a generic
			// message.
			super.handleMigration(fileMap, objInputData);
		}
		catch(MigrationServiceException objExp)
		{
			// The original exception's detail goes only to the log; callers see just "Concurrent
			// conversion failed."
			logger.error(MessageLoader.getMessage("threadError")+objExp);
			throw new MigrationServiceException("Concurrent conversion failed.");
		}
	}
	
	@Override
	public void writePropertiesData() 
	{
		//Yet to implement
	}

	
	/**
	 * This method will handle the Post Processing tasks by sub classes
	 */
	@Override
	public void handlePostProcessing(IMigrationInputBO objInputData,
			int availProc, int defaultThreadCnt, int appThreadCnt)
			throws InterruptedException 
	{
		//Yet to Implement	
	}
}
