/*
 * Validates a migration run's settings and file system before conversion starts, and screens input
 * files by size against free disk space. doPreApplicationValidation checks, in order, the log
 * directory, the task name, the source directory, the target directory (creating it, or clearing
 * it, as configured) and the source database name, stopping at the first failure with an
 * exception. freeDiskSpaceChk first drops files over the MaxFileSize limit from the caller's map,
 * then sums the remaining sizes, demands four times that total in free target space, and warns
 * about files over MaxFileSizeWarning. The two permission and space checks for a single folder
 * pair or file are separate public entry points.
 */
package com.huawei.db.migration.services;

import com.huawei.db.migration.bo.IMigrationInputBO;
import com.huawei.db.migration.common.handlers.FileHandler;
import com.huawei.db.migration.exception.FileException;
import com.huawei.db.migration.exception.MigrationServiceException;
import com.huawei.db.migration.util.ApplicationPropertyLoader;
import com.huawei.db.migration.util.ErrorLoggerUtility;
import com.huawei.db.migration.util.IGaussDBConstants;
import com.huawei.db.migration.util.MessageLoader;
import com.huawei.db.migration.util.QueryConversionUtility;
import com.huawei.db.migration.util.SetFilePermission;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileSystemUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds no state besides its logger, so one instance can be reused for any number of runs.
 */
public class MigrationValidatorService
{
	private static final Logger logger = LogManager.getLogger(MigrationValidatorService.class);
	

	/**
	 * validation of properties
	 * 
	 * @param objInputData
	 * @throws MigrationServiceException 
	 * @throws FileException 
	 */
	public void doPreApplicationValidation(IMigrationInputBO objInputData) throws MigrationServiceException, FileException
	{
		// The log directory comes from the LOGFILE_PATH JVM system property, not from the input
		// object.
		String logPath = System.getProperty("LOGFILE_PATH");
		
		// Each check throws on failure, so a later check runs only when every earlier one has
		// passed.
		doValidateLogDir(logPath);
		doValidateMigType(objInputData.getMigTaskName());
		doValidateSrcDir(objInputData.getSourceFolderLoc());
		doValidateTarDir(objInputData.getTargetFolderLoc());
		checkSupportDB(objInputData.getSourceDb());
	}
	
	/**
	 * Accepts the log path only if it resolves to an existing directory; an unresolvable path and
	 * a path that names a plain file both give the same migLogDirError.
	 */
	private void doValidateLogDir(String logPath) throws FileException
	{
		String logFolder = null;
		
		try
		{
			// getCanonicalPath resolves ".." and symbolic links, so the directory test below sees
			// the real location.
			logFolder = new File(logPath).getCanonicalPath();
		}
		catch (IOException e) 
		{
			throw new FileException(MessageLoader.getMessage("migLogDirError"));
		}
		
		
		if(logFolder != null)
		{
			File logDir = new File(logFolder);
			if(!(logDir.isDirectory()))
			{
				throw new FileException(MessageLoader.getMessage("migLogDirError"));	
			}
		}
		else
		{
			throw new FileException(MessageLoader.getMessage("migLogDirError"));
		}
	}
	
	/**
	 * TO check the folder access
	 * @param objInputData
	 * @throws MigrationServiceException 
	 */
	public void folderAccessPrivilegeChk(IMigrationInputBO objInputData) throws MigrationServiceException
	{
		// FilenameUtils.normalize returns null for a path whose ".." steps climb above its root,
		// and that null is treated like an insecure folder.
		String sourceFolder = FilenameUtils.normalize(objInputData.getSourceFolderLoc());					
		if(sourceFolder != null && FileHandler.isInSecureDir(Paths.get(sourceFolder)))
		{			
			String targetFolder = FilenameUtils.normalize(objInputData.getTargetFolderLoc());
			// The target folder is checked only after the source passes; when it also passes the
			// method returns normally, and either failure names the folder as given, before
			// normalizing.
			if(targetFolder != null && FileHandler.isInSecureDir(Paths.get(targetFolder)))
			{
			}
			else
			{
				throw new MigrationServiceException("Since the output folder \""+objInputData.getTargetFolderLoc()+ "\" has write privileges to Group and/or Others, process is stopped due to security reason.");
			}
		}
		else
		{
			throw new MigrationServiceException("Since the input folder \""+objInputData.getSourceFolderLoc()+ "\" has write privileges to Group and/or Others, process is stopped due to security reason.");
		}
	}
	/**
	 * To check the free space of disk is enough to do transfer
	 * @param files
	 * @param targetFolder
	 * @throws MigrationServiceException
	 */
	public void freeDiskSpaceChk(Map<String,String> files, String targetFolder) throws MigrationServiceException
	{

		Long folderFreeSpace = null;
		int size = 0;
		String byteVal = null;
		List<String> filesLst = new ArrayList<String>(10); 
		
		// Runs first and removes files over the MaxFileSize limit from the map passed in, so the
		// caller's map shrinks and the space estimate below covers only files that will be
		// migrated.
		checkMaxFileSize(files); //to exclude files which are not to be migrated
		
		String maxSize = QueryConversionUtility.toUpper(ApplicationPropertyLoader.getStringProperty("MaxFileSizeWarning")).trim();
		// The limit is read upper-cased, so " 5 mb " becomes "5 MB", giving size 5 and unit "MB";
		// find() takes the first match anywhere in the text, and text with no number and unit
		// falls back to 10 MB.
		Pattern pattern = java.util.regex.Pattern.compile("(\\d+)\\s*(GB|MB|KB|B)");
		Matcher match = pattern.matcher(maxSize);
		if(match.find())
		{
			size = Integer.parseInt(match.group(1));
			byteVal = match.group(2);
		}
		else
		{
			QueryConversionUtility.printConsoleMessage("Invalid Value Specified for MaxFileSizeWarning configuration." +" Hence setting the default file size as 10MB.");
			logger.info("Invalid Value Specified for MaxFileSizeWarning configuration. {}", " Hence setting the default file size as 10MB.");
			size = 10; //default file size is set as 10MB
			byteVal = "MB";
		}
		
		if(byteVal.equals("GB"))
		{
			// A GB limit is allowed only as 0 or 1 GB; "2GB" is replaced by the 10 MB default.
			if(size > 1)
			{
				QueryConversionUtility.printConsoleMessage("MaxFileSizeWarning size is out of range." +" Hence setting the default file size as 10MB.");
				size = 10;
				byteVal = "MB";
			}
		}
		else if(!(byteVal.equals("B")) && !(byteVal.equals("KB")) && !(byteVal.equals("MB")))
		{
			QueryConversionUtility.printConsoleMessage("MaxFileSizeWarning size is out of range." +" Hence setting the default file size as 10MB.");
			logger.info("MaxFileSizeWarning size is out of range.{}"," Hence setting the default file size as 10MB.");
			size = 10;
			byteVal = "MB";
		}
		
		try
		{	
			// Sums the byte sizes of every remaining file and, as a side effect, fills filesLst
			// with those over the warning limit.
			Long fileSize=this.doGetFilesSize(files,size,byteVal,filesLst);
			folderFreeSpace = FileSystemUtils.freeSpaceKb(targetFolder);
			// Requires four times the input size in free space: 100 MB of input needs 400 MB free,
			// and dividing by ONE_KB puts the figure in the kilobyte units that freeSpaceKb
			// returns.
			fileSize = 4*fileSize;
			fileSize = fileSize/IGaussDBConstants.ONE_KB;
			if(fileSize> folderFreeSpace)
			{
				throw new MigrationServiceException("Disk is almost full. Please clear the space and re-run the tool.");
			}

			// Warnings are printed only when the space check passes, because the exception above
			// skips this line.
			this.showWarningfiles(size,byteVal,filesLst);
		}
		catch(IOException e)
		{
			// When the free space cannot be read, the error is only logged and the method returns
			// normally, so the run goes on without a space check.
			logger.error(ErrorLoggerUtility.getExceptionDetails(e) + " Error occurred while calculating free space in disk.");
		}		
	}
	/**
	 * To check maximum allowed file size
	 * @param files
	 */
	private void checkMaxFileSize(Map<String, String> files)
	{
		// Same parsing as the warning limit, but with a 20 MB default and the MaxFileSize
		// property.
		int size = 0;
		String byteVal = null;
		Pattern pattern;
		Matcher match;
		
		List<String> fileMaxSizeExceedList = new ArrayList<String>(10);
		
		String maxSize = QueryConversionUtility.toUpper(ApplicationPropertyLoader.getStringProperty("MaxFileSize")).trim();
		
		pattern = java.util.regex.Pattern.compile("(\\d+)\\s*(GB|MB|KB|B)");
		match = pattern.matcher(maxSize);
		if(match.find())
		{
			size = Integer.parseInt(match.group(1));
			byteVal = match.group(2);
		}
		else
		{
			QueryConversionUtility.printConsoleMessage("Invalid Value Specified for MaxFileSize configuration." +" Hence setting the default max file size as 20MB.");
			logger.info("Invalid Value Specified for MaxFileSize configuration. {}", " Hence setting the default max file size as 20MB.");
			size = 20; //default file size is set as 20MB
			byteVal = "MB";
		}
		
		if(byteVal.equals("GB"))
		{
			if(size > 1)
			{
				QueryConversionUtility.printConsoleMessage("MaxFileSize size is out of range." +" Hence setting the default max file size as 20MB.");
				size = 20;
				byteVal = "MB";
			}
		}
		else if(!(byteVal.equals("B")) && !(byteVal.equals("KB")) && !(byteVal.equals("MB")))
		{
			QueryConversionUtility.printConsoleMessage("MaxFileSize size is out of range." +" Hence setting the default max file size as 20MB.");
			logger.info("MaxFileSize size is out of range.{}"," Hence setting the default max file size as 20MB.");
			size = 20;
			byteVal = "MB";
		}
		
		// Fills the list and removes each listed file from the map before the list is printed.
		this.getMaxFileSizeExceedList(files,size,byteVal,fileMaxSizeExceedList);
		this.showMaxSizeExceedfiles(size,byteVal,fileMaxSizeExceedList);
	}

	/**
	 * To get the files of max file size exceed list and show the information to user
	 * @param size
	 * @param byteVal
	 * @param filesLst
	 */
	private void showMaxSizeExceedfiles(int size, String byteVal,List<String> filesLst)
	{
		// Prints nothing when no file is over the limit; otherwise prints a framed list on the
		// console and logs each path.
		if(!filesLst.isEmpty())
		{
			QueryConversionUtility.printConsoleMessage("\n--------------------------------------------------------------------------");
			QueryConversionUtility.printConsoleMessage("[INFO]: DSC of the following files exceeds the max file size:" + size + byteVal + ", these files will not be migrated");
			logger.info("DSC of the following files exceeds the max file size: {} {} , these files will not be migrated",size,byteVal);

			for(String fStr:filesLst)
			{
				QueryConversionUtility.printConsoleMessage(fStr);
				logger.info(fStr);
			}
			QueryConversionUtility.printConsoleMessage("--------------------------------------------------------------------------\n");
		}
	}
	/**
	 * Get the file of max file size exceed list
	 * @param files
	 * @param size
	 * @param byteVal
	 * @param filesLst
	 */
	private void getMaxFileSizeExceedList(Map<String, String> files,int size,String byteVal,List<String> filesLst)
	{
		Long fsize = null;
		Long byteSize = null;
		// An explicit iterator is used because removing entries from the map inside a for-each
		// loop would throw ConcurrentModificationException.
		Iterator<Map.Entry<String, String>> it = files.entrySet().iterator();
		
		while(it.hasNext())
		{
			Map.Entry<String, String> file = it.next();
			// FileUtils.sizeOf gives the length in bytes, summed over the contents for a
			// directory, and throws IllegalArgumentException when the path does not exist.
			fsize = FileUtils.sizeOf(new File(file.getValue()));
			
			byteSize = this.doGetFileSize(fsize,byteVal);
			// The comparison uses whole units after integer division, so with a 10 MB limit a file
			// of 10.9 MB counts as 10 and stays; only a file of 11 MB or more is removed.
			if(byteSize > size)
			{		
				filesLst.add(file.getValue());
				// Removing the entry through the iterator drops the file from the caller's map, so
				// later steps never see it.
				it.remove();
			}
		}
		
		
		
	}
	/**
	 * To get the size of the files
	 * @param files
	 * @param size
	 * @param byteVal
	 * @param filesLst
	 * @return total size of the files in bytes
	 */
	private Long doGetFilesSize(Map<String,String> files,int size,String byteVal,List<String> filesLst)
	{
		Long fsize = null;
		Long byteSize = null;
		Long fileSize =0L;
		
		for(Map.Entry<String, String> file:files.entrySet())
		{
			fsize = FileUtils.sizeOf(new File(file.getValue()));
			
			byteSize = this.doGetFileSize(fsize,byteVal);
			// Uses the same whole-unit rule as the MaxFileSize check, but files are only listed
			// for a warning and are never removed.
			if(byteSize > size)
			{		
				 filesLst.add(file.getValue());				
			}			
			// The total is kept in raw bytes, and each file counts whether or not it was listed.
			fileSize = fileSize + fsize;
		}
			
		
		return fileSize;		
			
	}
	/**
	 * To get the files of warning list and show the information to user
	 * @param size
	 * @param byteVal
	 * @param filesLst
	 */
	private void showWarningfiles(int size, String byteVal,List<String> filesLst)
	{
		
		if(!filesLst.isEmpty())
		{
			QueryConversionUtility.printConsoleMessage("\n--------------------------------------------------------------------------");
			QueryConversionUtility.printConsoleMessage("[WARNING]: DSC of the following files(>" + size + byteVal + ") will take more time:");
			logger.info("[WARNING]: DSC of the following files(> {} {} ) will take more time:",size,byteVal);

			for(String fStr:filesLst)
			{
				QueryConversionUtility.printConsoleMessage(fStr);
				logger.info(fStr);
			}
			QueryConversionUtility.printConsoleMessage("--------------------------------------------------------------------------\n");
		}
	}
	/**
	 * get the file size
	 * @param fsize
	 * @param byteVal
	 * @return the size in the given unit
	 */
	private Long doGetFileSize(Long fsize, String byteVal)
	{
		Long byteSize = 0L;

		// Converts bytes to whole units by repeated integer division by ONE_KB: for "MB" a size of
		// 3 × ONE_KB × ONE_KB + 5 bytes gives 3, and any other unit string, including "B", returns
		// the byte count unchanged.
		switch(byteVal)
		{
		case "KB":
			byteSize = fsize/IGaussDBConstants.ONE_KB;
			break;
		case "MB":
			byteSize = fsize/IGaussDBConstants.ONE_KB;
			byteSize = byteSize/IGaussDBConstants.ONE_KB;
			break;
		case "GB":
			byteSize = fsize/IGaussDBConstants.ONE_KB;
			byteSize = byteSize/IGaussDBConstants.ONE_KB;
			byteSize = byteSize/IGaussDBConstants.ONE_KB;
			break;
		default:
			byteSize = fsize;
			break;
		}
		return byteSize;
	}
	/**
	 * To check the free space of disk is enough to do transfer
	 * @param file
	 * @param tarFolder
	 * @throws MigrationServiceException 
	 */
	public void freeDiskSpaceChkFile(String file, String tarFolder) throws MigrationServiceException
	{
		// Same four-times rule as freeDiskSpaceChk, applied to one file with no size-limit
		// screening.
		Long fileSize = 0l;
		Long folderFreeSpace = null;

		try
		{		
			fileSize = fileSize + FileUtils.sizeOf(new File(file));
			
			folderFreeSpace = FileSystemUtils.freeSpaceKb(tarFolder);
			fileSize = 4 * fileSize;
			fileSize = fileSize/IGaussDBConstants.ONE_KB;
			if(fileSize > folderFreeSpace)
			{
				logger.info("Disk is almost full. Please clear the space and re-run the tool.");
				throw new MigrationServiceException("Disk is almost full. Please clear the space and re-run the tool.");
			}
		}
		catch(IOException e)
		{
			// A failure to read file size or free space is logged and swallowed, so the caller is
			// not stopped.
			logger.error(ErrorLoggerUtility.getExceptionDetails(e) + " Error occurred while calculating free space in disk.");
		}		
	}
	/**
	 * to Validate the Migration Type
	 * @param migType
	 * @throws MigrationServiceException 
	 */
	private void doValidateMigType(String migType) throws MigrationServiceException
	{		
		// Only the task names "bulk" and "blogic" are accepted, in any letter case.
		if(!migType.equalsIgnoreCase("bulk") && !migType.equalsIgnoreCase("blogic"))
		{
			logger.error(MessageLoader.getMessage("migrationTypeError") + " "+ MessageLoader.getMessage("migrationAppError"));
			throw new MigrationServiceException(MessageLoader.getMessage("migrationTypeError"));
		}
	}
	
	/**
	 * to check whether the Database is supported or not
	 * @param sourceDb
	 */
	private void checkSupportDB(String sourceDb) throws MigrationServiceException
	{
		// Accepts exactly four source database names, compared without regard to letter case, and
		// reports the rejected name in the message.
		if(!sourceDb.equalsIgnoreCase("teradata") && !sourceDb.equalsIgnoreCase("oracle") && !sourceDb.equalsIgnoreCase("netezza") && !sourceDb.equalsIgnoreCase("db2"))
		{
			throw new MigrationServiceException("Currently we are not supporting this Database : " + sourceDb);
		}
	}
	
	/**
	 * Validates that the source directory exists
	 * @param srcDir
	 * @throws MigrationServiceException
	 */
	private void doValidateSrcDir(String srcDir) throws MigrationServiceException
	{
		
		// A path that normalize cannot resolve (null) and a path that is not an existing directory
		// both fail with migSrcDirError.
		String srcDirectory = FilenameUtils.normalize(srcDir);
		if(srcDirectory != null)
		{
			File file = new File(srcDirectory);
			if(!(file.isDirectory()))
			{
				logger.error(MessageLoader.getMessage("migSrcDirError") + " "+ MessageLoader.getMessage("migrationAppError"));
				throw new MigrationServiceException(MessageLoader.getMessage("migSrcDirError"));
				
			}
		}
		else
		{
			logger.error(MessageLoader.getMessage("migSrcDirError") + " "+ MessageLoader.getMessage("migrationAppError"));
			throw new MigrationServiceException(MessageLoader.getMessage("migSrcDirError"));
		}
	}
	
	/**
	 * Validates the target directory, creating it when it does not exist
	 * @param targetDir
	 * @throws MigrationServiceException
	 * @throws FileException 
	 */
	private void doValidateTarDir(String targetDir) throws MigrationServiceException, FileException
	{
		String operation;
		File[] filesInTarget;
		
		String targetDirectory = FilenameUtils.normalize(targetDir);
		if(targetDirectory != null)
		{
			File file = new File(targetDirectory);
			// An existing directory must be writable; any other path, including one that names a
			// plain file, goes to doCheckTargetParentDir to be created.
			if((file.isDirectory()))
			{				
				if(!file.canWrite())
				{
					logger.error(MessageLoader.getMessage("migTargetDirWriteError") + " "+ MessageLoader.getMessage("migrationAppError"));
					throw new MigrationServiceException(MessageLoader.getMessage("migTargetDirWriteError"));	
				}
				
				// listFiles returns null on an I/O error, and that case is handled like an empty
				// folder, so no cleanup policy runs.
				filesInTarget = file.listFiles();				

				if(filesInTarget != null && filesInTarget.length != 0)
				{
					// The target_files property is lower-cased, so the delete and cancel choices
					// below match in any letter case.
					operation = QueryConversionUtility.toLower(ApplicationPropertyLoader.getStringProperty("target_files"));
					doCheckTargetFile(filesInTarget, operation);
				}			
			}
			else
			{
				doCheckTargetParentDir(file);
			}
		}
		else
		{
			logger.error(MessageLoader.getMessage("migTargetDirWriteError") + " "+ MessageLoader.getMessage("migrationAppError"));
			throw new MigrationServiceException(MessageLoader.getMessage("migTargetDirWriteError"));
		}
	}
	/**
	 * Check target parent directory
	 * @param file
	 * @throws MigrationServiceException
	 * @throws FileException 
	 */
	private void doCheckTargetParentDir(File file) throws MigrationServiceException, FileException
	{
		SetFilePermission filePer = new SetFilePermission();
		boolean isFolCreated = false;
		
		try 
		{
			// Picks the platform helper by whether os.name contains "win", passing the canonical
			// path of the target.
			if(QueryConversionUtility.containsCheck(System.getProperty("os.name"),"win"))
			{
				isFolCreated = filePer.createFolderWithPermissionInWin(file.getCanonicalPath(),false);
			}
			else
			{				
				isFolCreated = filePer.createFolderWithPermissionInLinux(file.getCanonicalPath(),false);
			}
		} 
		catch (IOException e) 
		{
			// The error is only logged here; isFolCreated stays false, so the check below still
			// stops the run.
			logger.error(ErrorLoggerUtility.getExceptionDetails(e) + " Error occurred while getting path of the file:" +file.toString());
		}
		
		// Success is taken only from the helper's boolean result; a false result prints a console
		// message and throws.
		if(isFolCreated)
		{
			logger.debug("Folder has been created:{}",file.toString());
		}
		else
		{
			logger.error(MessageLoader.getMessage("migParentDirOfTarget") + " "+ MessageLoader.getMessage("migrationAppError"));		
			QueryConversionUtility.printConsoleMessage("Could not create parent directory of the target directory path doesn't exist in the system hence not able to create target directory here." + IGaussDBConstants.NEW_LINE + "Therefore the application can not process further..");					
			throw new MigrationServiceException(MessageLoader.getMessage("migParentDirOfTarget"));
	
		}
		
	}
	/**
	 * Checks the behavior of target files
	 * @param filesInTarget
	 * @param operation
	 * @throws MigrationServiceException 
	 */
	public void doCheckTargetFile(File[] filesInTarget, String operation) throws MigrationServiceException
	{
		switch (operation) 
		{
			// "delete" removes every entry of the target, recursing into subfolders, and then logs
			// the current user name.
			case "delete" :
					for(File filename:filesInTarget)
					{
						deleteFile(filename);
					}
					logger.info(MessageLoader.getMessage("migTargetDirFilesDelete"), System.getProperty("user.name"));
					break;
			// "cancel" aborts the run whenever the target folder is not empty.
			case "cancel" :
					logger.error(MessageLoader.getMessage("migTargetDirFilesCancel") + System.getProperty("user.name"));
					throw new MigrationServiceException("DSC has been cancelled as configured by "+System.getProperty("user.name"));
			// Any other value, "overwrite" included, leaves the existing files in place and only
			// logs the choice.
			default :
					logger.info(MessageLoader.getMessage("migTargetDirFilesOvewrite"), System.getProperty("user.name"));
					break;
		}
	}
	/**
	 * Deletes the file
	 * @param filename
	 */
	private void deleteFile(File filename) 
	{
		// A directory is emptied first because File.delete fails on a directory that still has
		// entries.
		if(filename.isDirectory())
		{
			File[] filesInTarget = filename.listFiles();
			
			if(filesInTarget != null && filesInTarget.length > 0)
			{
				targetDirFileDelete(filesInTarget);
			}
			
			// Deletion failures are ignored: a false result only skips the log line, and no
			// exception is raised.
			if(filename.delete())
			{
				logger.info("File directory has been deleted:{}",filename.toString());
			}
		
		}
		else
		{
			if(filename.delete())
			{
				logger.info("File has been deleted:{}",filename.toString());
			}
		}
		
		
	}
	/**
	 * Deletes the file in target directory
	 * @param filesInTarget
	 */
	private void targetDirFileDelete(File[] filesInTarget) 
	{
		// Works with deleteFile by mutual recursion, so nested folders are cleared depth-first
		// before their parents are deleted.
		for(File file:filesInTarget)
		{

			if(file.isDirectory())
			{
				deleteFile(file);
			}
			
			// For a directory, deleteFile has usually removed it already, so this second delete
			// returns false and logs nothing; for a plain file, this is the only delete.
			if(file.delete())
			{
				logger.info("File has been deleted:{}",file.toString());
			}
		}
		
	}
}
