package com.huawei.db.migration.interfaces;

import com.huawei.db.migration.bo.IMigrationInputBO;
import com.huawei.db.migration.exception.MigrationServiceException;

import java.util.Map;

/**
 * Database level migration service: converts all files of a run for one source database.
 */
public interface IDBMigrationService {
	/**
	 * Converts every file of the map.
	 *
	 * @param fileMap key to canonical file path
	 * @param objInputData run input
	 * @throws MigrationServiceException when the run can not go on
	 */
	void handleMigration(Map<String, String> fileMap, IMigrationInputBO objInputData)
			throws MigrationServiceException;

	/**
	 * Second pass over the converted files.
	 *
	 * @param objInputData run input
	 * @param availProc available processors
	 * @param defaultThreadCnt default thread count
	 * @param appThreadCnt configured thread count
	 * @throws InterruptedException when the pass is interrupted
	 */
	void handlePostProcessing(IMigrationInputBO objInputData, int availProc, int defaultThreadCnt, int appThreadCnt)
			throws InterruptedException;

	/**
	 * Saves what the run learnt for the next runs.
	 */
	void writePropertiesData();
}
