/*
 * Post-processes one already converted file on its own thread. run maps the source file path to
 * its copy under the target folder's "output" directory and reads that copy. It then passes the
 * statements, with the package changes and change type, to the post-migration service chosen by
 * source database, and writes back any non-empty result. IO and runtime errors are logged rather
 * than thrown.
 */
package com.huawei.db.migration.common.handlers;

import com.huawei.db.migration.bo.IMigrationInputBO;
import com.huawei.db.migration.factory.MigrationAbstractFactory;
import com.huawei.db.migration.factory.MigrationFactoryProducer;
import com.huawei.db.migration.interfaces.IPostMigrationService;
import com.huawei.db.migration.util.ErrorLoggerUtility;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**************************************************************************************
 * FileName: MigrationPostProcessor.java 
 **************************************************************************************/

public class MigrationPostProcessor implements Runnable { 

	private static final Logger logger = LogManager.getLogger(MigrationPostProcessor.class);
	
	private String srcFolder = null;
	private String targetFolder = null;
	private String sourceDb = null;
	private String fileName = null;
	private String migrationTask = null;
	/**
	 * packageChanges and changeType are not read here; they are passed unchanged to
	 * handlePostMigration.
	 */
	private Set<String> packageChanges = null;
	private String changeType = null;

	public MigrationPostProcessor(String fileName,IMigrationInputBO objInputData,Set<String> packageChanges,String changeType) {

		this.fileName = fileName;
		this.srcFolder = objInputData.getSourceFolderLoc();
		this.targetFolder = objInputData.getTargetFolderLoc();
		this.sourceDb = objInputData.getSourceDb();
		this.migrationTask = objInputData.getMigTaskName();
		this.packageChanges = packageChanges;
		this.changeType = changeType;
	}

	@Override
	public void run() {
			
		List<String> inputStatements = null;
		List<String> outputList = null;
		FileHandler objFilehandler = new FileHandler();
		boolean postProcessor = true;
		File finTempFile = null;
		try {
			String srcStr = FilenameUtils.normalize(srcFolder);
			if (srcStr != null) {
				File src = new File(srcStr);
				String srcToString = src.toString();
				// The relative path is fileName with its first source-folder-length-plus-one
				// characters dropped. With source "/in" and file "/in/a/b.sql", outFile is
				// "a/b.sql", and the file read is output/a/b.sql under the target folder. A file
				// name no longer than that prefix is skipped, which leaves inputStatements null.
				if ((srcToString.length() + 1) < fileName.length()) {
					String outFile = fileName.substring(srcToString.length() + 1);
					File outTempFile = new File(targetFolder, "output");
					finTempFile = new File(outTempFile, outFile);
					String normalizeOutput = FilenameUtils.normalize(finTempFile.getCanonicalPath());
					if (normalizeOutput != null) {
						inputStatements = objFilehandler.readInputFile(normalizeOutput,null, targetFolder,migrationTask,postProcessor);
					}
				}
			}
			
		
			if (inputStatements != null  && !inputStatements.isEmpty()) {
				MigrationAbstractFactory objAbtFactory = MigrationFactoryProducer.getDataBaseFactory(sourceDb);
				IPostMigrationService objMigTaskService  = objAbtFactory.getPostMigrationService();
            	// If the factory returns no post-migration service, outputList stays null and
            	// nothing is written.
            	if (objMigTaskService != null) {
					outputList = objMigTaskService.handlePostMigration(fileName,inputStatements,packageChanges,changeType);

				}
				if (outputList != null && !outputList.isEmpty()) {
					objFilehandler.writeOutputFile(fileName,outputList, targetFolder, true,srcFolder);

				}

			}

			

		} catch (IOException e) {
			// This branch only logs; unlike the runtime branch, it does not add the file to the
			// failed count.
			logger.error(ErrorLoggerUtility.getExceptionDetails(e)
					+ " Error occurred while getting path of the file:"+finTempFile.toString());
		} catch (RuntimeException re) {
			// A RuntimeException caused by an InterruptedException is reported as a timeout, and
			// any other gets full details. Both count the file as failed.
			String errorStr =(re.getCause() instanceof InterruptedException)?"Thread interrupted due to Timeout.":ErrorLoggerUtility.getExceptionDetails(re) + " Error occurred in DSC Processor";
			logger.error(errorStr);
			ErrorLoggerUtility.failedFileCnt(fileName);
		}
		
		

	}
     
	}
