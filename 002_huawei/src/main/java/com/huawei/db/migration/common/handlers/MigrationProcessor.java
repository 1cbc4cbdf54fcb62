/*
 * Converts one source file on its own thread. run reads the file, obtains the migration task
 * service for the configured source database and task name, converts the statements with the given
 * patterns and splitter patterns, and writes the result under the target folder. An unreadable
 * file, a runtime error or an out-of-memory error is logged. The first two add the file to the
 * failed count, and the progress count rises in all three cases.
 */
package com.huawei.db.migration.common.handlers;

import com.huawei.db.migration.bo.IMigrationInputBO;
import com.huawei.db.migration.factory.MigrationAbstractFactory;
import com.huawei.db.migration.factory.MigrationFactoryProducer;
import com.huawei.db.migration.interfaces.IMigrationTaskService;
import com.huawei.db.migration.util.ErrorLoggerUtility;
import com.huawei.db.migration.util.MessageLoader;
import com.huawei.db.migration.util.ProgressUtil;
import com.huawei.db.migration.util.QueryConversionUtility;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**************************************************************
 * FileName:MigrationProcessor.java
 **************************************************************/

public class MigrationProcessor implements Runnable {
	private static final Logger logger = LogManager.getLogger(MigrationProcessor.class);
	
		
	private String fileName = null;
	private String srcFolder = null;
	private String targetFolder = null;
	private String migrationTask = null;
	private String sourceDb = null;
	/**
	 * Both pattern lists are passed unchanged to handleMigrationTask.
	 */
	private List<?> patterns = null;
	private List<?> splitterPatterns = null;

	public MigrationProcessor(String fileName, IMigrationInputBO objInputData, int fileMapSize, List<?> patterns,
			List<?> splitterPatterns) {

		this.fileName = fileName;
		this.srcFolder = objInputData.getSourceFolderLoc();
		this.targetFolder = objInputData.getTargetFolderLoc();
		this.sourceDb = objInputData.getSourceDb();
		this.migrationTask = objInputData.getMigTaskName();
		this.patterns = patterns;
		this.splitterPatterns = splitterPatterns;

	}

	@Override
	public void run() {
		logger.info(MessageLoader.getMessage("fileInfo"), fileName, " ", MessageLoader.getMessage("startInfo"));

		List<String> inputStatements = null;
		List<String> outputList = null;
		FileHandler objFilehandler = new FileHandler();
		// MigrationPostProcessor passes true for this same flag when it rereads converted output.
		boolean postProcessor = false;
		boolean isOutOfMemoryError = false;
		try {

			inputStatements = objFilehandler.readInputFile(fileName, targetFolder, srcFolder, migrationTask,
					postProcessor);

			// A null result means the file could not be read. It is counted as failed here and
			// reported in the else branch below.
			if (inputStatements == null) {
				ErrorLoggerUtility.failedFileCnt(fileName);
			}

			if (inputStatements != null) {
			
				MigrationAbstractFactory objAbtFactory = MigrationFactoryProducer.getDataBaseFactory(sourceDb);
				IMigrationTaskService objMigTaskService = objAbtFactory.getMigrationTaskService(migrationTask);

				outputList = objMigTaskService.handleMigrationTask(inputStatements, fileName, patterns,
						splitterPatterns);
				objFilehandler.writeOutputFile(fileName, outputList, targetFolder, true, srcFolder);

			} else {

				logger.error("Error occurred while processing file : " + fileName+", Reason: encodingFormat parameter might be configured wrongly in application.properties or "
						+ "doesn't have permission to read the file or file might be modified by other sources.");
			}

		} catch (RuntimeException re) {
			// A RuntimeException caused by an InterruptedException is logged as a timeout,
			// otherwise with full details, and the file is counted as failed.
			String errorStr =(re.getCause() instanceof InterruptedException)?"Thread interrupted due to Timeout.":ErrorLoggerUtility.getExceptionDetails(re) + " Error occurred in DSC Processor";
			logger.error(errorStr);
			ErrorLoggerUtility.failedFileCnt(fileName);
		} catch (OutOfMemoryError e) {

			QueryConversionUtility.printConsoleMessage("Less space available to run the tool. "
					+ "Please refer trouble shooting section in User manual and "
					+ "re-run the tool for remaining files.");
			logger.error(ErrorLoggerUtility.getExceptionDetails(e) +" Less space available to run the tool. "
					+ "Please refer trouble shooting section in User manual and "
					+ "re-run the tool for remaining files.");
			// The flag only suppresses the success message; the file still counts toward progress.
			isOutOfMemoryError = true;
		}
		// This sits outside the try so it runs after read failures, runtime errors and memory
		// errors as well as after success.
		ProgressUtil.incrementFileCount();
		if(!isOutOfMemoryError)
		logger.info(MessageLoader.getMessage("fileInfo"), fileName, " ", MessageLoader.getMessage("successProcess"));

	}
	

}
