/*
 * Gathers source files whose extensions match configuration from a folder tree, splits each file
 * into statements, and writes converted or formatted statements into a mirrored folder layout
 * under a target folder. processSQLFiles and updateMapWithFile call each other to walk directories
 * and fill a numbered map of paths. readInputFile picks a charset, feeds each trimmed line to
 * readInputFileComment, which buffers text and flushes a statement when a delimiter ends the code
 * part of a line; doGetSqlLstWOCmnts can then write a formatted copy and hand comments to
 * CommentsHandler. The resulting commentMap and promptMap stay on the instance and are read by
 * writeOutputFile, so a file's output should be written after that file was read by the same
 * instance. formatInputFile refuses target folders that isInSecureDir rejects.
 */
package com.huawei.db.migration.common.handlers;

import com.huawei.db.migration.exception.FileException;
import com.huawei.db.migration.exception.MigrationServiceException;
import com.huawei.db.migration.sqlformatter.GaussSQLQueryFormatter;
import com.huawei.db.migration.util.ApplicationPropertyLoader;
import com.huawei.db.migration.util.CommandInjectionChecker;
import com.huawei.db.migration.util.ErrorLoggerUtility;
import com.huawei.db.migration.util.IGaussDBConstants;
import com.huawei.db.migration.util.MessageLoader;
import com.huawei.db.migration.util.ProgressUtil;
import com.huawei.db.migration.util.PropertyConstants;
import com.huawei.db.migration.util.QueryConversionUtility;
import com.huawei.db.migration.util.SetFilePermission;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.file.FileSystem;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.UserPrincipal;
import java.nio.file.attribute.UserPrincipalLookupService;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class is used to read the file content and format the file content
 */
public class FileHandler {
	private static final Logger logger = LogManager.getLogger(FileHandler.class);
	/**
	 * Separate named logger for per-file read success messages.
	 */
	private static final Logger READLOGGER = LogManager.getLogger("readlogger");
	/**
	 * Separate named logger for per-file write success messages, used only for output files.
	 */
	private static final Logger WRITELOGGER = LogManager.getLogger("writelogger");
	/**
	 * Milliseconds to wait for the encoding detection process after its output has been read.
	 */
	private static final long PROC_WAIT_TIME_OUT = 2000;
	/**
	 * Starting budget of symbolic link hops in isInSecureDir; each hop takes one off and a budget
	 * of zero fails the check.
	 */
	private static final int SIMLINK_DEPTH = 5;
	/**
	 * Numbers the "File<n>" keys; it starts at 1 and is never reset, so keys keep rising across
	 * calls on the same instance.
	 */
	private int fileNo = 1;
	/**
	 * Comments held apart from statements, rebuilt by each read and looked up by getOutBuffer when
	 * writing.
	 */
	private Map<Integer, List<String>> commentMap = null;
	/**
	 * Unsupported extensions including the dot; the set collapses duplicates, so each extension
	 * appears once.
	 */
	private Set<String> unsupportExt = new HashSet<String>();
	/**
	 * Replacements found by CommentsHandler, applied to each output statement by doRplPromptMap.
	 */
	private Map<String,String> promptMap = null;
	private boolean commentFlag = false;
	//for tracking unsupported files count
	private int unsupportedFileCount = 0;

	/**
	 * This method is used to get the SQL files from source directory
	 * 
	 * @param srcFolder
	 *            - Source folder to be migrated
	 * @param filesMap
	 *            - HashMap to be filled with the SQL files
	 * @return Stores the SQL files to fileMap which has to be migrated into
	 *         GaussDB
	 */
	public Map<String, String> processSQLFiles(String srcFolder, Map<String, String> filesMap) {

		// Extensions are read once per call; each recursive call for a subfolder reads them again.
		String[] validExt = getValidFileExtension();
		// The caller's map is filled in place and returned, so recursion adds to the same map.
		Map<String, String> fileMap = filesMap;
		// Commons IO normalize gives null when ".." climbs above the root, and then nothing is
		// added.
		String src = FilenameUtils.normalize(srcFolder);
		if (src != null) {

			File folder = new File(src);

			// listFiles gives null for a non-directory or an I/O failure; that case and an empty
			// folder both just log.
			File[] files = folder.listFiles();
			if (files != null && files.length != 0) {
				for (final File file : files) {
					// Subfolders recurse back into processSQLFiles, so the walk is depth-first.
					updateMapWithFile(fileMap, file, validExt);
				}
			} else {
				logger.info("No valid Files in the folder {}", srcFolder);
			}
		}
		return fileMap;
	}

	/**
	 * This method is used to get the valid file extension
	 * 
	 * @return fileExtension
	 */
	public static String[] getValidFileExtension() {
		// Example: ".sql, .txt" loses its dots and becomes "sql, txt".
		String ext = ApplicationPropertyLoader.getStringProperty("fileExtension");
		ext = ext.replace(".", "");
		// Only letters, digits, hyphen, underscore, comma and whitespace are allowed; anything
		// else falls back to "sql".
		if (ext.matches("[a-zA-Z0-9-_,\\s]+")) {
			if (!ext.trim().isEmpty()) {
				// Splits on commas with any surrounding spaces, so "sql, txt" gives {"sql",
				// "txt"}; a value of only whitespace falls through to the default.
				return ext.split("\\s*,\\s*");
			}
		} else {
			logger.error("Invalid configurable file extensions, default to SQL");
		}
		return new String[] { "sql" };
	}

	/**
	 * This method is used to validate file extensions
	 * 
	 * @param filename
	 * @param validExt
	 *            - file extension
	 * @return boolean value - based on successful/failure of this operation
	 */
	private boolean isValidFile(String filename, String[] validExt) {
		// Matches a suffix of "." plus the extension, so "a.sql" matches "sql" but "asql" does
		// not; callers pass the name lowercased.
		for (String ext : validExt) {
			if (filename.endsWith("." + ext)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * This method is used to loads files to map for processing the same
	 * 
	 * @param fileMap
	 * @param file
	 * @param validExt
	 *            - file extension
	 */
	public void updateMapWithFile(Map<String, String> fileMap, final File file, String[] validExt) {
		// A directory goes through processSQLFiles, which calls back here for each of its entries.
		if (file.isDirectory()) {
			processSQLFiles(file.toString(), fileMap);
		} else if (file.isFile() && isValidFile(QueryConversionUtility.toLower(file.getName()), validExt)) {
			try {
				// The canonical path resolves "." and ".." segments and symbolic links before it
				// is stored.
				fileMap.put("File" + fileNo, file.getCanonicalPath());
			} catch (IOException e) {
				logger.error("Error occured while getting path of the file:" + file.toString());
			}
			// Incremented even when the path lookup failed, so that key number is then skipped.
			fileNo++;
		} else {
			// Every entry that is neither a directory nor a matching file is counted, ".pl" files
			// included.
			unsupportedFileCount++;
			String fileExt = "";
			try {
				// ".pl" files are counted but neither logged nor recorded as an extension.
				if(!file.getCanonicalPath().endsWith(".pl")){
					String fileName= file.getCanonicalPath();
					if(logger.isInfoEnabled()){
						logger.info(" File is not supported. "+fileName);
					}			
				fileExt = file.getName();
				// The extension keeps its dot and original case, e.g. "notes.TXT" records ".TXT";
				// a name without a dot records nothing.
				int ext = fileExt.lastIndexOf(".");
				if (ext != -1) {
					fileExt = fileExt.substring(ext, fileExt.length());
					unsupportExt.add(fileExt);
				}
			}
			} catch (IOException e) {
				logger.error("Error occured while getting unsupported Extension file path of the file:" + file.toString());
			}
		}
	}

	/**
	 * This method is used to read the content from the input file
	 * 
	 * @param fileName
	 *            - File name
	 * @param targetFolder
	 * @param srcFolder
	 * @param migrationTask
	 *            - type of migration eg. query or blogic or bulk
	 * @param postProcessor
	 *            - ignore add into format source, if post processing action is
	 *            done.
	 * @return List<String> - listed sql query
	 */
	public List<String> readInputFile(String fileName, String targetFolder, String srcFolder, String migrationTask,
			boolean postProcessor) {

		// Query mode: a statement ends with ";" followed by optional whitespace and an optional
		// "/".
		String separatorPattern = ".*?(;)\\s*\\/?";
		String migrateTask = "query";
		if (migrationTask.equalsIgnoreCase("blogic")) {
			migrateTask = "blogic";
			// Business logic mode: case-insensitive "end", an optional word, ";", optional
			// "#s#<digits>#e#" tokens, then "/".
			separatorPattern = "(?i).*end\\s*(\\w+\\s*)?;\\s*(?:#s#\\d+#e#\\s*)*?\\/";
		}
		List<String> sqlList = new ArrayList<String>(10);
		// Ends up as 1 plus the number of statements flushed by readInputFileComment.
		int iIndex = 1;
		long fileInitLstModifd = 0;
		try {

			File file = new File(fileName);
			String encodingFormat = getEncodingFormat(file);
			// Taken before reading so doChkfileModified can spot changes made while the file is
			// processed.
			fileInitLstModifd = file.lastModified();

			List<String> lines = FileUtils.readLines(file, encodingFormat);

			// Reads "queryDelimiter" or "blogicDelimiter"; bulk mode leaves migrateTask as
			// "query".
			String delimiter = ApplicationPropertyLoader.getStringProperty(migrateTask + "Delimiter");
			// In bulk mode with "/" as the query delimiter, lone "/" lines become ";" and ";" is
			// used as the delimiter.
			boolean replaceSlash = "/".equals(ApplicationPropertyLoader.getStringProperty("queryDelimiter"))
					&& migrationTask.equalsIgnoreCase("bulk");
			if (replaceSlash) {
				delimiter = ";";
			}

			StringBuffer sqlQuery = new StringBuffer(IGaussDBConstants.STRING_BUFFER_INIT);
			commentFlag = false;
			int jIndex = 1;
			// The original line count, kept because the loop empties the list from the front.
			int fileSize = lines.size();
			int line = 0;
			while (lines.size() > 0) {
				String trimCtLine = lines.remove(0).trim();
				if (replaceSlash && "/".equals(trimCtLine)) {
					trimCtLine = ";";
				}
				// With jIndex starting at 1 the file's timestamp is checked at line indexes 100,
				// 200, 300 and so on, and at the last line.
				jIndex = doChkfileModified(fileInitLstModifd, file, jIndex, fileSize, line);

				// Returns the count, which grows by one for each statement flushed into sqlList.
				iIndex = readInputFileComment(trimCtLine, sqlList, sqlQuery, separatorPattern, delimiter, iIndex);
				line = line + 1;
				// Progress is printed once every 100 lines.
				if (line % 100 == 0) {
					ProgressUtil.printProgress();
				}
			}
			// Case for single query file
			if (iIndex == 1 && !sqlQuery.toString().isEmpty()) {
				sqlList.add(sqlQuery.toString());
				sqlQuery = new StringBuffer(IGaussDBConstants.STRING_BUFFER_INIT);
			}

			// Leftover text after the last statement is either added as a statement or returned as
			// a trailing comment.
			String lastComment = getLastCmnt(sqlList, sqlQuery);

			sqlList = doGetSqlLstWOCmnts(fileName, targetFolder, srcFolder, lastComment, migrateTask, sqlList,
					postProcessor);

			// The method declares no checked exceptions, so failures thrown by the calls above all
			// end in one of the catch blocks below.
			updateQueryCount(migrationTask, sqlList);

			READLOGGER.info("{} is read successfully.", fileName);
			sqlQuery.setLength(0);
		} catch (RuntimeException e) {
			logger.error(ErrorLoggerUtility.getExceptionDetails(e) + " Runtime exception occurred. "
					+ MessageLoader.getMessage("readError") + " " + fileName);
			// Null tells the caller the read failed; any statements already collected are
			// discarded.
			sqlList = null;
		} catch (FileNotFoundException e) {
			logger.error(ErrorLoggerUtility.getExceptionDetails(e) + " FileNotFoundException occurred. "
					+ MessageLoader.getMessage("readError") + " " + fileName);
			sqlList = null;
		} catch (IOException e) {
			logger.error(ErrorLoggerUtility.getExceptionDetails(e) + " IOException occurred. "
					+ MessageLoader.getMessage("readError") + " " + fileName);
			sqlList = null;
		}

		return sqlList;
	}

	/**
	 * This method is used for Update query count
	 */
	private void updateQueryCount(String migrationTask, List<String> sqlList) {
		// One updateQryCnt call per statement; business logic files are not counted.
		if (!migrationTask.equalsIgnoreCase("blogic")) {
			int count = sqlList.size();
			for (int k = 0; k < count; k++) {
				ErrorLoggerUtility.updateQryCnt();
			}
		}
	}

	/**
	 * This method is used for finding is file encoding format is passed is DSC
	 * command
	 */
	public String getEncodingFormat(File file) {
		// A configured encoding applies to all files; an empty value means the charset is detected
		// per file.
		String encodingFormat = getEncodingFormat();
		if (encodingFormat.isEmpty()) {
			encodingFormat = getEncodingFormat(file.getPath());
			logger.info("File {} will be read with charset : {}", file.getPath(), encodingFormat);
		}
		return encodingFormat;
	}

	/**
	 * This method is used for finding is query is commented
	 */
	private int readInputFileComment(String trimCtLine, List<String> sqlList, StringBuffer sqlQuery,
			String separatorPattern, String delimiter, int cnt) {
		// TO Separate comment from SQL to find SQL statement properly
		int count = cnt;
		String trimCounttLine = trimCtLine;
		String commentQuery = "";
		String queryWOComment = trimCtLine;
		// Everything from "--" to the end of the line is treated as a line comment.
		Pattern pattern = Pattern.compile("(--.*)");
		Matcher matcher = pattern.matcher(trimCtLine);
		if (matcher.find()) {
			commentQuery = matcher.group(1);
			// The code part before "--" decides below whether the line ends a statement.
			queryWOComment = trimCtLine.substring(0, (matcher.start())).trim();
		}

		// Blank lines add nothing to the buffer.
		if (!trimCtLine.isEmpty()) {
			// to get SqlQry from script if commentSeparatorFlag is true
			if (ApplicationPropertyLoader.getBooleanProperty("commentSeparatorFlag")) {
				trimCounttLine = getSqlQry(sqlQuery, trimCtLine);
				commentFlag = getCommentFlag(trimCounttLine);
			} else {
				sqlQuery.append(trimCounttLine).append(" ");
			}
		}

		// The separator tests below run on the canonicalized line.
		trimCounttLine = QueryConversionUtility.canonicalizeString(trimCounttLine);

		if (!commentFlag && (trimCounttLine.matches(separatorPattern) && !commentQuery.trim().endsWith(delimiter)
				|| (queryWOComment.trim().endsWith(delimiter) && !queryWOComment.trim().endsWith("*/")))) {
			String query = sqlQuery.toString();
			// Example without the flag: "select 1" then "from t;" buffers "select 1 from t; ",
			// which matches the query pattern, so one statement is added and the count goes from 1
			// to 2.
			if (queryWOComment.trim().endsWith(delimiter) && query.matches(separatorPattern)) {
				sqlList.add(query);
				sqlQuery.setLength(0);
				count = count + 1;
			}

		}
		return count;
	}

	/**
	 * This method is used for checks whether file is modified or not.
	 */
	private int doChkfileModified(long fileInitLstModifd, File file, int count, int fileSize, int index)
			throws MigrationServiceException {
		int cnt = count;
		// check the file is not modified while DSC is in progress each time for
		// every 100 lines.
		if (index == (100 * cnt) || index == (fileSize - 1)) {
			long fileLinesLstModifd = file.lastModified();
			if (fileInitLstModifd != fileLinesLstModifd) {
				// Any change to the timestamp since reading began stops the read of this file.
				throw new MigrationServiceException("File is modified while DSC is in progress.");
			}
			cnt = cnt + 1;
		}

		return cnt;
	}

	/**
	 * This method is to get sql list without comment and updated commentMap
	 * with line number and comments.
	 */
	private List<String> doGetSqlLstWOCmnts(String fileName, String targetFolder, String srcFolder, String lastComment,
			String migrateTask, List<String> sqlList, boolean postProcessor)
					throws MigrationServiceException, FileException {

		String lastCommentQry = lastComment;
		List<String> sqlListWOCmnts = new ArrayList<String>(10);
		// A fresh map for each file replaces the previous file's comments.
		commentMap = new LinkedHashMap<Integer, List<String>>(10);
		CommentsHandler commentHandle = new CommentsHandler();
		// The handler fills the shared map while stripping comments.
		commentHandle.setCommentMap(commentMap);
		if (ApplicationPropertyLoader.getBooleanProperty("commentSeparatorFlag")) {
			// The formatted copy is written from the statements before their comments are removed.
			lastCommentQry = addSqlIntoFormatSrcdir(fileName, targetFolder, srcFolder, lastCommentQry, sqlList,
					postProcessor);
			// Returns the statements without comments; the trailing comment text is passed along
			// for handling.
			sqlListWOCmnts = commentHandle.readWithComments(sqlList, lastCommentQry, migrateTask);
			commentMap = commentHandle.getCommentMap();
			promptMap = commentHandle.getPromptMap();

		} else {
			// If comment separator is N/M
			sqlListWOCmnts.addAll(sqlList);
		}

		// The input list is emptied; the caller works only with the returned list.
		sqlList.clear();

		return sqlListWOCmnts;
	}

	/**
	 * This method is used for return file with comments as one line and add
	 * into format source directory.
	 */
	private String addSqlIntoFormatSrcdir(String fileName, String targetFolder, String srcFolder, String lastComment,
			List<String> formattedSqlList, boolean postProcessor) throws MigrationServiceException, FileException {
		String lastCommentQry = lastComment;
		String defaultFormatSource = "true";
		// Formatted source is written unless the property is "false" or the caller is
		// post-processing.
		if ("false".equalsIgnoreCase(ApplicationPropertyLoader.getStringProperty("formattedSourceRequired"))) {
			defaultFormatSource = "false";
		}
		if ("true".equalsIgnoreCase(defaultFormatSource) && !postProcessor) {
			formatInputFile(fileName, formattedSqlList, targetFolder, srcFolder);
		}

		lastCommentQry = QueryConversionUtility.canonicalizeString(lastCommentQry);

		if (lastCommentQry != null && lastCommentQry.startsWith("/") && !lastCommentQry.startsWith("/*")) {
			lastCommentQry = lastCommentQry.substring(1);
		}
		return lastCommentQry;
	}

	/**
	 * This method is used for getting sqlQry if commentSeparatorFlag is true
	 */
	private String getSqlQry(StringBuffer sqlQuery, String trimCtLn) {
		String trimCtLine = trimCtLn;
		// Every ";" in a line starting with ";" gets a newline after it, e.g. ";select 1;" becomes
		// ";", newline, "select 1;", newline.
		if (trimCtLine.startsWith(";")) {
			trimCtLine = trimCtLine.replace(";", ";" + IGaussDBConstants.NEW_LINE);
		}
		// The buffer keeps line breaks; the expanded line is returned for the delimiter and
		// comment checks.
		sqlQuery.append(trimCtLine).append(IGaussDBConstants.NEW_LINE);
		return trimCtLine;
	}

	/**
	 * This method is used for getting CommentFlag
	 */
	private boolean getCommentFlag(String trimCtLine) {
		String trimCountLine = trimCtLine;
		trimCountLine = QueryConversionUtility.canonicalizeString(trimCountLine);
		if (trimCountLine.contains("/*") && !trimCountLine.contains("*/")) {
			commentFlag = true;
		}
		if (commentFlag && trimCountLine.contains("*/")) {
			commentFlag = false;
		}
		return commentFlag;
	}

	/**
	 * This method is used for getting the last comment.
	 */
	private String getLastCmnt(List<String> sqlList, StringBuffer sqlQuery) {
		String lastComment = null;

		// Only text still buffered after the last flush is considered.
		if (!sqlQuery.toString().isEmpty()) {
			lastComment = sqlQuery.toString().trim();
			lastComment = QueryConversionUtility.canonicalizeString(lastComment);
			// Leftover text containing ";" is kept as a final statement and no trailing comment is
			// returned.
			if (lastComment.contains(";")) {
				sqlList.add(lastComment);
				lastComment = null;
			}
		}
		return lastComment;
	}

	/**
	 * This method is used for getting the encoding format
	 */
	private String getEncodingFormat() {
		String encodingFormat = null;
		// Empty means no configured encoding, and callers then detect it from the file.
		encodingFormat = ApplicationPropertyLoader.getStringProperty("encodingFormat");
		if (!encodingFormat.isEmpty()) {
			logger.info("Files encoding is set from configuration in Application properties file : {}", encodingFormat);
		}

		return encodingFormat;
	}

	/**
	 * This method is to get encoding format of the input /output file
	 * 
	 * @param filePath
	 *            input/output file path whose encoding type to be determined.
	 * @return returns the encoding type of the file
	 */
	private String getEncodingFormat(String filePath) {

		String encodingFormat = null;
		try {
			// The external command runs only after the path passes the injection check; otherwise
			// the default charset is used.
			if (!CommandInjectionChecker.isExistsCommandInjection(filePath)) {
				ProcessBuilder pb = null;
				if (QueryConversionUtility.containsCheck(System.getProperty("os.name"), "windows")) {
					File currentJarFilePath = new File(
							getClass().getProtectionDomain().getCodeSource().getLocation().getPath());
					String toolHome = currentJarFilePath.getParent();
					if (toolHome == null) {
						toolHome = "";
					}
					// On Windows, runs "guessencoding -F <path>" through the tool jar located next
					// to the running code.
					pb = new ProcessBuilder("java", "-jar", toolHome.concat(File.separator).concat("dsctool.jar"),
							"guessencoding", "-F", filePath).redirectErrorStream(true);

				} else {
					// in linux
					pb = new ProcessBuilder("file", "-pi", filePath).redirectErrorStream(true);
				}
				// Error output is merged into standard output, so both feed the buffer below.
				Process proc = pb.start();
				if (proc == null) {
					throw new MigrationServiceException("Process is null, unable to read encoding format.");
				}

				StringBuffer stdOutBuffer = new StringBuffer(IGaussDBConstants.STRING_BUFFER_INIT);
				// Output is read to the end before waiting, so the child process cannot block on a
				// full pipe.
				try (InputStream is = proc.getInputStream();) {

					int charMaxVal = Character.MAX_VALUE;
					int cData;
					// skip line breaks and values outside the char range
					while ((cData = is.read()) != -1) {
						if (cData == 10 || cData == 13 || cData > charMaxVal) {
							continue;
						}
						stdOutBuffer.append((char) cData);
					}
				}
				// A timeout only prints a message; the output already read is still used.
				boolean retStatus = proc.waitFor(PROC_WAIT_TIME_OUT, TimeUnit.MILLISECONDS);
				if (!retStatus) {
					QueryConversionUtility.printConsoleMessage("Error while waiting for other threads to complete.");
				}
				String stdOutput = stdOutBuffer.toString();
				stdOutBuffer.setLength(0);
				logger.info("guessencoding command output = {} , for file= {}", stdOutput, filePath);

				if (stdOutput.contains("=")) {

					// For the example above, the part after "=" is "us-ascii".
					String[] encFormatArray = stdOutput.split("=");
					encodingFormat = (encFormatArray.length > 1) ? encFormatArray[1] : "unknown";
					// "unknown..." or "binary" results fall back to the platform default charset.
					if (QueryConversionUtility.toLower(encodingFormat).startsWith("unknown")
							|| encodingFormat.equalsIgnoreCase("binary")) {
						encodingFormat = Charset.defaultCharset().toString();
						logger.info("Unable to detect charset for {}", filePath);
					}

				}

			} else {
				logger.error("Unable to detect charset for {}, due to possibility of command injection", filePath);
			}
		} catch (InterruptedException | IOException e) {
			logger.error(ErrorLoggerUtility.getExceptionDetails(e) + " Unable to detect charset for " + filePath
					+ ". Hence setting default charset " + Charset.defaultCharset() + ".");
		}
		// Null remains when the output had no "=", the path was rejected, or detection threw.
		if (encodingFormat == null) {
			logger.info("couldn't get the encoding format, so using the default charset for {}", filePath);
			encodingFormat = Charset.defaultCharset().toString();
		}
		return encodingFormat;
	}

	/**
	 * This method is used to write the converted query into a file.
	 * 
	 * @param targetFileAbsPath
	 * @param outputQueries
	 *            - converted query/blogic
	 * @param tgtFolder
	 * @param isOutPutQuery
	 *            - If set as true, output files are considered eg. query
	 *            output/blogic output/ unknowns output If set as false,
	 *            formatted source is considered added into format directory
	 *            prior to any processing to migrate the code.
	 * @param srcfolder
	 */
	public void writeOutputFile(String targetFileAbsPath, List<String> outputQueries, String tgtFolder,
			boolean isOutPutQuery, String srcfolder) {

		BufferedWriter writer = null;
		File targetFile = null;
		// The source file's name names the target file and its path is used to detect the write
		// charset.
		File file = new File(targetFileAbsPath);
		boolean isFileCreated = false;
		String[] folder = new String[0];
		// Filled by createTargetFolderStructure with the subfolder names to create.
		List<String> dir = new ArrayList<String>(10);
		FileOutputStream fout = null;
		SetFilePermission filePer = new SetFilePermission();

		try {
			targetFile = createTargetFolderStructure(targetFileAbsPath, tgtFolder, srcfolder, file.getName(), folder,
					dir, isOutPutQuery);
			logger.debug("Target File Name: {}", targetFile);
			if (QueryConversionUtility.containsCheck(System.getProperty("os.name"), "win")) {
				isFileCreated = filePer.createFileWithPermissionInWin(targetFile.getPath());
			} else {
				isFileCreated = filePer.createFileWithPermissionInLinux(targetFile.getPath());
			}
			// A failed create of an existing file only logs; that file is truncated and rewritten
			// below.
			if (!isFileCreated && targetFile.exists()) {
				logger.info("{} - File already exists/Failed to create target file", targetFile);
			}

			// Without a configured encoding the output is written in the charset detected for the
			// source file.
			String encodingFormat = getEncodingFormat();
			if (encodingFormat.isEmpty()) {
				encodingFormat = getEncodingFormat(file.getPath());
				logger.info("File {} will be written with charset : {}", file.getPath(), encodingFormat);
			}
			// The file must exist and be writable after the create attempt, otherwise writing
			// stops here.
			if (!targetFile.exists() || !targetFile.canWrite()) {
				logger.error("Target File :" + targetFile + " has no write permissions");
				throw new MigrationServiceException("Target File :" + targetFile + " has no write permissions");
			}

			fout = new FileOutputStream(targetFile);

			writer = new BufferedWriter(new OutputStreamWriter(fout, encodingFormat));
			String query = getFormattedQuery(outputQueries, isOutPutQuery);
			// All statements are written as one string followed by a single newline.
			writer.write(query);
			writer.newLine();

			if (isOutPutQuery ) {
				WRITELOGGER.info("{} has written successfully.", targetFile.toString());
			}

		} catch (FileException e) {
			logger.error(ErrorLoggerUtility.getExceptionDetails(e) + " File exception occurred. "
					+ MessageLoader.getMessage("writeError") + " " + file.getName());
			return;
		} catch (RuntimeException e) {
			logger.error(ErrorLoggerUtility.getExceptionDetails(e) + " Runtime exception occurred. "
					+ MessageLoader.getMessage("writeError") + " " + file.getName());
			return;
		} catch (UnsupportedEncodingException e) {
			logger.error(ErrorLoggerUtility.getExceptionDetails(e) + " UnsupportedEncodingException occurred. "
					+ MessageLoader.getMessage("writeError") + " " + file.getName());
			return;
		} catch (FileNotFoundException e) {
			logger.error(ErrorLoggerUtility.getExceptionDetails(e) + " FileNotFoundException occurred. "
					+ MessageLoader.getMessage("writeError") + " " + file.getName());
			return;
		} catch (IOException e) {
			logger.error(ErrorLoggerUtility.getExceptionDetails(e) + " IOException occurred. "
					+ MessageLoader.getMessage("writeError") + " " + file.getName());
			return;
		} finally {
			closeStreams(writer, file, fout);
		}

	}

	/**
	 * This method is to get the formatted query
	 */
	private String getFormattedQuery(List<String> outputQueries, boolean isOutPutQuery) {
		int queryCount = 1;
		String query = null;

		// Output files go through getOutBuffer to restore comments; formatted source joins the
		// statements with no separator and optionally formats them.
		if(isOutPutQuery) {
			StringBuffer outBuff = getOutBuffer(isOutPutQuery, outputQueries, queryCount);

			query = outBuff.toString();
			outBuff.setLength(0);
		}else {
			query = String.join("",outputQueries);
			if (ApplicationPropertyLoader.getBooleanProperty("formatterrequired")) {
				query = GaussSQLQueryFormatter.format(query);
			}
		}

		return query;
	}

	/**
	 * This method is used for getting the buffer output
	 */
	private StringBuffer getOutBuffer(boolean isOutPutQuery, List<String> outputQueries, int queryCount) {
		String outputQuery = null;
		StringBuffer outBuff = new StringBuffer(IGaussDBConstants.STRING_BUFFER_INIT);
		for (int iIndex = 0; iIndex < outputQueries.size(); iIndex++) {
			outputQuery = outputQueries.get(iIndex);
			// Empty entries are skipped and get no newline either.
			if (!outputQuery.isEmpty()) {
				int index=outputQueries.size() - 2;
				// Every entry but the last gets a newline unless it already ends with one; with
				// three entries, indexes 0 and 1 may get one and index 2 never does.
				String newline= !outputQuery.endsWith(IGaussDBConstants.NEW_LINE) && iIndex<=index ?  IGaussDBConstants.NEW_LINE: "";

				// With the formatter on, comments are restored and the statement reformatted;
				// otherwise the comments are only restored.
				if(isOutPutQuery && ApplicationPropertyLoader.getBooleanProperty("formatterrequired")) {
					outputQuery = doRetrieveCmntsBackInScript(queryCount, outputQuery);
				} else if (isOutPutQuery && commentMap != null && commentMap.get(queryCount) != null) {
					// Without the formatter the comments kept apart are put back all the same.
					outputQuery = CommentsHandler.commentAdder(commentMap.get(queryCount), outputQuery);
				} 

				if(isOutPutQuery) {
					// Prompt replacements are applied only to output files.
					outputQuery = doRplPromptMap(outputQuery, promptMap);
				}

				outBuff.append(outputQuery).append(newline);
				// Progress is printed at indexes 0, 100, 200 and so on.
				if (iIndex % 100 == 0) {
					ProgressUtil.printProgress();
				}
			}
		}
		return outBuff;
	}

	/**
	 * This method is used for closing streams
	 */
	private void closeStreams(BufferedWriter writer, File file, FileOutputStream fout) {
		// Separate try blocks, so a failure closing the writer still lets the stream close.
		try {
			if (writer != null) {
				writer.close();
			}
		} catch (IOException e) {
			logger.error(ErrorLoggerUtility.getExceptionDetails(e) + " IOException occurred. "
					+ MessageLoader.getMessage("writeError") + " " + file.getName());
		}
		try {
			if (fout != null) {
				fout.close();
			}
		} catch (IOException e) {
			logger.error(ErrorLoggerUtility.getExceptionDetails(e) + " IOException occurred. "
					+ MessageLoader.getMessage("writeError") + " " + file.getName());
		}
	}

	/**
	 * This method is to retrieve comments back in script
	 */
	private String doRetrieveCmntsBackInScript(int queryCount, String outputQuery) {
		String outQry = outputQuery;
		List<String> commentList = null;
		// A whitespace-only entry gets its comments back without formatting.
		if(outQry.trim().isEmpty()){
			commentList = commentMap.get(queryCount);
			outQry = CommentsHandler.commentAdder(commentList, outQry);
		}else{
			commentList = commentMap.get(queryCount);
			// Comments are added before formatting so the formatter lays them out with the
			// statement.
			outQry = (commentList != null) ? CommentsHandler.commentAdder(commentList, outQry) : outQry;
			outQry = GaussSQLQueryFormatter.format(outQry);
			// Works only on the first group of the first match of the configured statement
			// pattern.
			Pattern pattern = Pattern.compile(PropertyConstants.GAUSS_SQL_STMT);
			Matcher matcher = pattern.matcher(outQry);
			if (matcher.find()) {
				String expectedVariableStr = matcher.group(1);
				// Each "$" token through its following whitespace gets NEW_LINE appended, e.g. "$a
				// b" becomes "$a " then NEW_LINE then "b"; "(?is)" lets the match cross lines.
				String replacedString = expectedVariableStr.replaceAll("(?is)(\\$.*?\\s+)|(\\$\\{.*?\\}\\s+)", "$1" + IGaussDBConstants.NEW_LINE);
				// Replaces every occurrence of the matched text in the statement.
				outQry = outQry.replace(expectedVariableStr, replacedString);
			}
		}
		return outQry;
	}

	/**
	 * This method is for creating target folder structure
	 */
	private File createTargetFolderStructure(String tgtAbsolutePath, String targetFldr, String srcfolder, String fileName,
			String[] fldr, List<String> dir, boolean isOutPutQuery)
					throws MigrationServiceException, FileException {
		String targetFileAbsPath = tgtAbsolutePath;
		String[] folder = fldr;
		String tgtFolder = targetFldr;
		SetFilePermission filePer = new SetFilePermission();
		boolean isFolCreated = false;
		// Output files go under "<target>/output"; formatted source uses the target folder as
		// passed in.
		if (isOutPutQuery) {
			File targetFolder = new File(new StringBuilder().append(tgtFolder).append("/").append("output").toString());
			try {
				if (QueryConversionUtility.containsCheck(System.getProperty("os.name"), "win")) {
					isFolCreated = filePer.createFolderWithPermissionInWin(targetFolder.getCanonicalPath(), false);
				} else {
					isFolCreated = filePer.createFolderWithPermissionInLinux(targetFolder.getCanonicalPath(), false);
				}
			} catch (IOException e) {
				logger.error(ErrorLoggerUtility.getExceptionDetails(e)+" Error occurred while getting path of the file:" + targetFolder.toString());
			}
			if (isFolCreated) {
				logger.debug("Target Folder has been created: {}", tgtFolder);
			}

			tgtFolder = targetFolder.toString();
		}

		// Example: source "/data/src" and path "/data/src/app/a.sql" give "/app/a.sql", split on
		// either slash into "", "app" and "a.sql".
		if (targetFileAbsPath.trim().contains(srcfolder.trim())) {

			// The last occurrence of the source folder string is used; a path without it keeps the
			// empty array and lands directly in the target folder.
			int index = targetFileAbsPath.lastIndexOf(srcfolder.trim());
			int length = srcfolder.trim().length();
			String sub = targetFileAbsPath.substring(index + length);
			folder = sub.split("\\\\|/");
		}	

		// For the example above, only "app" is kept as a folder to create.
		addOutputDirs(dir, folder);
		// The variable now holds just the file name appended at the end.
		targetFileAbsPath = fileName;
		int dircnt = 0;
		int dirLength = dir.size();
		boolean newFolCreated = false;
		StringBuffer target = new StringBuffer(tgtFolder);
		File newFolder = null;

		// Each level is created in turn beneath the previous one, e.g. "<target>/output/app".
		for (int kIndex = 0; kIndex < dirLength; kIndex++) {

			target.append("/").append(dir.get(kIndex));
			newFolder = new File(target.toString());
			try {
				if (QueryConversionUtility.containsCheck(System.getProperty("os.name"), "win")) {
					newFolCreated = filePer.createFolderWithPermissionInWin(newFolder.getCanonicalPath(), false);
				} else {
					newFolCreated = filePer.createFolderWithPermissionInLinux(newFolder.getCanonicalPath(), false);
				}
			} catch (IOException e) {
				logger.error(ErrorLoggerUtility.getExceptionDetails(e)+" Error occurred while getting path of the file:" + newFolder.toString());
			}
			// The counter counts levels newly created; a level that exists or fails only logs and
			// the loop goes on.
			if (newFolCreated) {
				dircnt = dircnt + 1;
				if (dircnt == dir.size()) {
					break;
				}
			} else {
				logger.info("Folder already exists / Error occurred while creating File at filepath : {}",target.toString());
			}
		}

		// For the example the result is "<target>/output/app/a.sql".
		target.append("/").append(targetFileAbsPath);

		File targetFile = new File(target.toString());
		return targetFile;
	}

	/**
	 * This method is for getting the output directory
	 */
	private void addOutputDirs(List<String> dir, String[] folder) {
		String[] validExt = getValidFileExtension();
		for (int iIndex = 0; iIndex < folder.length; iIndex++) {
			// Drops empty segments and any segment that looks like a matching source file name,
			// such as the file name itself.
			if (!folder[iIndex].isEmpty() && !isValidFile(QueryConversionUtility.toLower(folder[iIndex]), validExt)) {
				dir.add(folder[iIndex]);
			}
		}
	}

	/**
	 * This method is used to write the formatted source into the
	 * formattedSource directory of the target folder
	 * 
	 * @param targetFileAbsPath
	 * @param outputQueries
	 *            - formatted source queries
	 * @param targetFolder
	 * @param srcfolder
	 * @throws MigrationServiceException
	 *             - if the target folder is not secure
	 * @throws FileException
	 */
	public void formatInputFile(String targetFileAbsPath, List<String> outputQueries, String targetFolder,
			String srcfolder) throws MigrationServiceException, FileException {
		SetFilePermission filePer = new SetFilePermission();
		// Formatted copies go under "<targetFolder>/formattedSource".
		File targetFile = new File(
				new StringBuilder().append(targetFolder).append("/").append("formattedSource").toString());
		// The check covers the target folder passed in, not the "formattedSource" subfolder.
		if (isInSecureDir(Paths.get(targetFolder))) {
			try {
				boolean isFolCreated = false;
				// The subfolder is created with restricted permissions for the current platform.
				if (QueryConversionUtility.containsCheck(System.getProperty("os.name"), "win")) {
					isFolCreated = filePer.createFolderWithPermissionInWin(targetFile.getCanonicalPath(), false);
				} else {
					isFolCreated = filePer.createFolderWithPermissionInLinux(targetFile.getCanonicalPath(), false);
				}
				if (isFolCreated) {
					logger.debug("Formatted Dir Creation is Successful");
					// Passing false makes writeOutputFile join the statements raw into the
					// mirrored layout under this folder.
					writeOutputFile(targetFileAbsPath, outputQueries, targetFile.getCanonicalPath(), false, srcfolder);
				}else{
					logger.debug("Formatted Dir Already Exists");
					// An existing folder is reused in the same way.
					writeOutputFile(targetFileAbsPath, outputQueries, targetFile.getCanonicalPath(), false, srcfolder);
				}

			} catch (IOException e) {
				logger.error(ErrorLoggerUtility.getExceptionDetails(e)+" Error occurred while getting path of the file:" + targetFile.toString());
			}
		}   else {
			throw new MigrationServiceException("Since the target folder \"" + targetFolder
					+ "\" has write privileges to Group and/or Others, process is stopped due to security reason.");
		}

	}

	/**
	 * Checks if the path given is in secure directory or not
	 * 
	 * @param file
	 * @return true if the directory is secure
	 */
	public static boolean isInSecureDir(Path file) {
		// A null user makes parseFilePath look up the current user.
		return isInSecureDir(file, null);
	}

	/**
	 * Checks if the path given is in secure directory or not
	 * 
	 * @param file
	 * @param userName
	 * @return true if the directory is secure
	 */
	private static boolean isInSecureDir(Path file, UserPrincipal userName) {
		// Starts the check with the full budget of symbolic link hops.
		return isInSecureDir(file, userName, SIMLINK_DEPTH);
	}

	/**
	 * Checks if the path given is in secure directory or not
	 * 
	 * @param dest
	 * @param usrNme
	 * @param symlinkDepth
	 * @return true if the directory is secure
	 */
	private static boolean isInSecureDir(Path dest, UserPrincipal usrNme, int symlinkDepth) {
		UserPrincipal userName = usrNme;
		Path file = dest;
		if (file == null) {
			return false;
		}

		try {
			// A relative path is resolved against the working directory.
			file = getFileAbsPath(file);
		} catch (SecurityException s) {
			logger.error(ErrorLoggerUtility.getExceptionDetails(s)+" Security Error occurred while reading the file path. ");
			return false;
		}

		// A budget of zero fails, so a chain of more than five links is rejected.
		if ((symlinkDepth > 0) && (file != null)) {
			// Element 0 is the user to accept as owner and element 1 the administrative principal.
			UserPrincipal[] result = parseFilePath(null, file, userName);
			userName = result[0];
			UserPrincipal root = result[1];

			// Both null means the principal lookup failed.
			if (userName == null && root == null) {
				return false;
			}

			return parseParentPath(root, file, userName, symlinkDepth);
		}
		return false;
	}

	/**
	 * This method is used for parsing file path
	 */
	private static UserPrincipal[] parseFilePath(UserPrincipal rootQry, Path file, UserPrincipal usrNme) {
		UserPrincipal userName = usrNme;
		UserPrincipal root = rootQry;
		try {

			// The root component, such as "/" or a drive root, picks the file system used for
			// lookups.
			Path path = file.getRoot();
			if (path != null) {
				FileSystem fileSystem = Paths.get(path.toString()).getFileSystem();
				if (fileSystem != null) {
					UserPrincipalLookupService upls = fileSystem.getUserPrincipalLookupService();
					if (upls != null) {
						// The administrative principal is "root" on non-Windows systems and
						// "Administrators" on Windows.
						if (!QueryConversionUtility.containsCheck(System.getProperty("os.name"), "win")) {
							root = upls.lookupPrincipalByName("root");
						} else {
							root = upls.lookupPrincipalByName("Administrators");
						}

						// Without a given user, the one named by the "user.name" property is
						// looked up and both are returned at once.
						if (userName == null) {
							userName = upls.lookupPrincipalByName(System.getProperty("user.name"));
							return new UserPrincipal[] { userName, root };
						}
					} 
				} 
				// Reached when a file system or lookup service was unavailable or a user was
				// supplied; missing principals give both nulls.
				if (root == null || userName == null) {
					return new UserPrincipal[] { null, null };
				}
			}
		} catch (UnsupportedOperationException a) {
			logger.error(ErrorLoggerUtility.getExceptionDetails(a)+" Unsupported operation error occurred in parsing the file. "); 
			return new UserPrincipal[] { null, null };
		} catch (IOException x) {
			logger.error(ErrorLoggerUtility.getExceptionDetails(x)+" IO Error occurred in parsing the file. "); 
			return new UserPrincipal[] { null, null };
		}
		return new UserPrincipal[] { userName, root };
	}

	/**
	 * This method is used for parsing the parent path
	 */
	private static boolean parseParentPath(UserPrincipal root, Path file, UserPrincipal usrNme, int symlinkDepth) {
		// Only the given path itself is examined, not its parent folders.
		Path partialPath = Paths.get(file.toString());

		try {
			// A symbolic link is judged by its target, checked again with one hop fewer.
			if (Files.isSymbolicLink(partialPath)) {
				if (!isInSecureDir(Files.readSymbolicLink(partialPath), usrNme, symlinkDepth - 1)) {
					return false;
				}
			} else {
				UserPrincipal owner = Files.getOwner(partialPath);
				// The owner must be the user or the administrative principal; a null principal
				// skips that test.
				if (usrNme == null || usrNme.equals(owner) || root == null || root.equals(owner)) {

					// On non-Windows systems group or other write permission fails the check; on
					// Windows only ownership is checked.
					if (!QueryConversionUtility.containsCheck(System.getProperty("os.name"), "win")) {
						PosixFileAttributes attr = Files.readAttributes(partialPath, PosixFileAttributes.class);
						Set<PosixFilePermission> perms = attr.permissions();
						if (perms != null) {

							if (perms.contains(PosixFilePermission.GROUP_WRITE)
									|| perms.contains(PosixFilePermission.OTHERS_WRITE)) {
								return false;
							} 
						} 
					} 
				} else {
					logger.error("Output directory not owned by root/correct user ");
					return false;
				}
			}
		} catch (IOException x) {
			// Any I/O error while reading the link, owner or attributes fails the check.
			logger.error(ErrorLoggerUtility.getExceptionDetails(x)+" IO error in parsing the path. ");
			return false;
		}
		return true;
	}

	/**
	 * This method is to get file absolute path
	 */
	private static Path getFileAbsPath(Path dest) {
		Path file = dest;
		// Absolute paths are returned unchanged.
		if (!file.isAbsolute()) {
			file = file.toAbsolutePath();
		}
		return file;
	}

	/**
	 * This method is used for replacing prompt question Map
	 */
	private String doRplPromptMap(String query, Map<String, String> proMap) {
		String output = query;
		if (proMap != null) {
			for (Map.Entry<String, String> globalTab : proMap.entrySet()) {
				String quotekey = globalTab.getKey();
				// Every occurrence of a key found in the statement is replaced by its value plus
				// the platform line separator; null keys are skipped.
				if (null != quotekey && output.contains(quotekey)) {
					output = output.replace(quotekey, globalTab.getValue() + System.lineSeparator());
				}
			}
		}
		return output;
	}

	/**
	 * Returns the field itself, so callers see later additions and can change it.
	 */
	public Set<String> getUnsupportedFileExtensionList() {
		return unsupportExt;
	}

	/**
	 * Counts every unsupported entry seen by all walks on this instance.
	 */
	public int getUnsupportedCount() {
		return unsupportedFileCount;
	}

}
