/*
 * Runs range generation for a whole migration folder. It walks the output subfolder, pairs each
 * file found with a path under rangeMapper, and runs one SqlSplitProcessor per pair on a fixed
 * thread pool. The shared SplitterProgressUtil singleton receives the total file count before any
 * task starts, because each task reports progress when it finishes. The method blocks until the
 * tasks end, the configured timeout passes, or the wait is interrupted.
 */
package com.huawei.db.migration.splitter;

import com.huawei.db.migration.util.QueryConversionUtility;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Generates the statement line range mapping for each file in the output
 * folder, writing the results to the rangeMapper folder.
 * */


public class SqlStatementRangeGenerator {

	private static Logger logger = LogManager.getLogger(SqlStatementRangeGenerator.class);
	
	public static void generateSqlStatementRanges(String targetFolderPath, String migrationType){
		
		logger.info("Started generating the Statement Line Range Mapping");
		
		String inPathStr=targetFolderPath+File.separator+"output";
		String outPathStr=targetFolderPath+File.separator+"rangeMapper";
		
		Path inPath = Paths.get(inPathStr).normalize();
		Path outPath = Paths.get(outPathStr).normalize();

		
		DirWalker fileCollection = new DirWalker(inPath,outPath);
		try {
			// An error during the walk is only logged, and any files the walker collected before
			// it are still processed.
			Files.walkFileTree(inPath,fileCollection);
		}catch (IOException e) {
			logger.error("Exception while fetching the files in the output folder:{}, exception is:{}",inPathStr,e.getMessage());
		}
		Map<Path,Path> files = fileCollection.getFilesMap();
		
		// Returning here skips the progress setup, so no thread pool is ever created.
		if(files.size()==0){
			logger.info("No sql files found in the output folder:{}",inPathStr);
			return;
		}

		SplitterProgressUtil.getInstance().setTotalFileCount(files.size());
		SplitterProgressUtil.getInstance().displayInitialProgress();
		int availableProcessors=Runtime.getRuntime().availableProcessors();
		logger.info("Number of available processors : {}", availableProcessors);
		// One core is held back from the requested count, e.g. 7 on an 8-core machine, but at least
		// one thread is used.
		int configuredProcessors = QueryConversionUtility.doGetAppThreadCnt(Math.max(1, availableProcessors-1));
		logger.info("Configured simultaneous processes in the tool : {}", configuredProcessors);
		ExecutorService splitProcessExecutor  = Executors.newFixedThreadPool(configuredProcessors);
		for(Map.Entry<Path,Path> fileDetails : files.entrySet()) {
			SqlSplitProcessor splitTask= new SqlSplitProcessor(fileDetails.getKey(),fileDetails.getValue(),migrationType);
			splitProcessExecutor.execute(splitTask);
		}
		// shutdown lets queued tasks finish but accepts no new ones. The wait that follows is
		// bounded by the application timeout in hours, and tasks still running at that point keep
		// going after this method returns.
		splitProcessExecutor.shutdown();
		try {
			splitProcessExecutor.awaitTermination(QueryConversionUtility.getApplicationTimeout(), TimeUnit.HOURS);
		} catch (InterruptedException e) {
			logger.error("Exception while waiting for the termination of executor, exception is:{}",e.getMessage());
		}
		
		
		QueryConversionUtility.printConsoleMessage("");
		logger.info("Completed generating the Statement Line Range Mapping");
	}
	
}
