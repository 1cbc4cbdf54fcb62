/*
 * Runs the command-line conversion tool. With four or five positional arguments, main sets
 * permissions on the log and config folders and loads the application properties. When the
 * executesqlingauss flag is on, it reads a password from the console and checks the connection
 * settings by running a test SQL file through an external client. It then calls
 * MigrationService.doMigrate, prints the elapsed time and the log locations, and, when the flag is
 * on, runs a Python verification script. With one argument it prints version or help text instead.
 * The static gaussDbPass set by main is read by the process runners, and setApplicationProperty
 * stages values until updateApplicationProperty applies them.
 */
package com.huawei.db.migration.clu;

import com.huawei.db.migration.exception.FileException;
import com.huawei.db.migration.exception.MigrationServiceException;
import com.huawei.db.migration.services.MigrationService;
import com.huawei.db.migration.splitter.SqlStatementRangeGenerator;
import com.huawei.db.migration.util.ApplicationProperty;
import com.huawei.db.migration.util.ApplicationPropertyLoader;
import com.huawei.db.migration.util.CommandInjectionChecker;
import com.huawei.db.migration.util.ErrorLoggerUtility;
import com.huawei.db.migration.util.MessageLoader;
import com.huawei.db.migration.util.PropertyLoader;
import com.huawei.db.migration.util.QueryConversionUtility;
import com.huawei.db.migration.util.SetFilePermission;

import java.io.Console;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CLMigrationUtility {

	/**
	 * The variable holds the logger instance.
	 */
	private static final Logger logger = LogManager.getLogger(CLMigrationUtility.class);
	/**
	 * Staging area for property overrides: a repeated key keeps its last value, and entries reach
	 * ApplicationProperty only when updateApplicationProperty runs.
	 */
	private static HashMap<String, String> applicationPropMap = new HashMap<>();
	/**
	 * Set by main only when executesqlingauss is true and left null otherwise;
	 * gaussDbExecutionCheck exports it as PGPASSWORD only when it is non-null. Because it is
	 * static, a value from an earlier call to main stays in place.
	 */
	private static String gaussDbPass = null;
	/**
	 * Read once when the class loads and used only by setLogFilePermission;
	 * setPermissionsForConfigFiles reads os.name again itself.
	 */
	private static String osName = System.getProperty("os.name");

	/**
	 * DisplayVersionHelp method helps to display the version details and help
	 * details This will be triggered when the user enters the below commands
	 * sh dsc.sh -H | --help
	 * sh dsc.sh -V | --version
	 *
	 * @param args
	 */
	private static void displayVersionHelp(String[] args) {
		// Only args[0] is examined, because main calls this only with exactly one argument;
		// matching ignores case, so "-v" also prints the version.
		if ("--version".equalsIgnoreCase(args[0]) || "-V".equalsIgnoreCase(args[0])) {
			QueryConversionUtility.printConsoleMessage("Version: GaussDB Tools DSC 8.0.1");
		} else if ("--help".equalsIgnoreCase(args[0]) || "-H".equalsIgnoreCase(args[0])) {
			QueryConversionUtility.printConsoleMessage("");
			QueryConversionUtility.printConsoleMessage("To migrate source database scripts to FusionInsight LibrA");
			QueryConversionUtility.printConsoleMessage(
					"java -jar dsctool.jar -S <source-database> [-T <target-database>] -I <input-script-path> -O <output-script-path> [-M <conversion-type>] [-L <log-path>] [-VN <version-number>]");
			QueryConversionUtility.printConsoleMessage("");
			QueryConversionUtility.printConsoleMessage("    -S | --source-db");
			QueryConversionUtility.printConsoleMessage(
					"    The source database, which can be either Teradata or Oracle or Netezza or DB2.");
			QueryConversionUtility.printConsoleMessage("");
			QueryConversionUtility.printConsoleMessage("    -T | --target-db");
			QueryConversionUtility.printConsoleMessage(
					"    The target database, which can be either gaussdbt or gaussdba. DSC Tool assumes GaussDBA as default target database.");
			QueryConversionUtility.printConsoleMessage("");
			QueryConversionUtility.printConsoleMessage("    -I | --input-folder");
			QueryConversionUtility.printConsoleMessage(
					"    The input/source folder that contains the Teradata/Oracle/Netezza/DB2 scripts to be migrated.");
			QueryConversionUtility.printConsoleMessage("");
			QueryConversionUtility.printConsoleMessage("    -O | --output-folder");
			QueryConversionUtility
					.printConsoleMessage("    The output/target folder where the migrated scripts are placed.");
			QueryConversionUtility.printConsoleMessage("");
			QueryConversionUtility.printConsoleMessage("    -M | --conversion-type");
			QueryConversionUtility.printConsoleMessage(
					"    The conversion type, which can be either Bulk or BLogic.");
			QueryConversionUtility.printConsoleMessage("");
			QueryConversionUtility.printConsoleMessage("    -L | --log-folder");
			QueryConversionUtility
					.printConsoleMessage("    The log file path where the log files are created.");
			QueryConversionUtility.printConsoleMessage("");
			QueryConversionUtility.printConsoleMessage("    -VN | --version-number");
			QueryConversionUtility
					.printConsoleMessage("    The version number, which can be either V1R7 or V1R8_330.");
			QueryConversionUtility.printConsoleMessage("");
			QueryConversionUtility.printConsoleMessage("To display DSC version details");
			QueryConversionUtility.printConsoleMessage("sh dsc.sh -V | --version");
			QueryConversionUtility.printConsoleMessage("");
			QueryConversionUtility.printConsoleMessage("To display DSC help details");
			QueryConversionUtility.printConsoleMessage("sh dsc.sh -H | --help");
			QueryConversionUtility.printConsoleMessage("");
			QueryConversionUtility.printConsoleMessage("Refer the user manual for more details.");
			QueryConversionUtility.printConsoleMessage("");

		} else {
			// Reached for any other single argument, for example "-X".
			QueryConversionUtility.printConsoleMessage(
					"Please enter valid Input parameters, Kindly refer the user manual to execute.");
		}
	}

	public static void main(String[] args) {
		// A null properties map is passed straight through to MigrationService.doMigrate.
		main(args, null);
	}

	/**
	 * This method is the main function for the migration utility, which expects 4
	 * or 5 input arguments from the user.
	 *
	 * @param args
	 */
	public static void main(String[] args, HashMap<String, String> properties) {
		// The arguments are positional: input folder, output folder, source database, migration
		// type, and an optional fifth target database.
		if (args.length == 4 || args.length == 5) {
			String sourceDir = args[0];
			String targetDir = args[1];
			String sourceDb = args[2];
			String migrationType = args[3];
			// With four arguments the target stays empty; doMigrate receives that empty value,
			// while the connection check replaces it with a default.
			String targetDb = "";
			if (args.length == 5) {
				targetDb = args[4];
			}
			try {
				logger.info("DSC is initiated by {}", System.getProperty("user.name"));
				// The permission steps run before start is recorded, so they are not counted in
				// the printed process time; a FileException from this call is caught below.
				setLogFilePermission();
				long start = System.currentTimeMillis();
				setPermissionsForConfigFiles();
				String[] sourceTargetDb = new String[] { sourceDb, targetDb };
				// The properties must be loaded before the executesqlingauss flag is read on the
				// next lines.
				ApplicationPropertyLoader.loadProperty("application");
				String dbType = targetDb;
				boolean executevalue = ApplicationProperty.getBooleanProperty("executesqlingauss");
				if (executevalue) {
					// The password is read and the connection is checked before any conversion, so
					// bad settings stop the run before doMigrate starts.
					gaussDbPass = getPassword("Enter GaussDB Password: ");
					if (dbType.isEmpty()) {
						// The default is lowered on the next line, because configValidation
						// accepts only the lowercase values "gaussdba" or "gaussdbt".
						dbType = "gaussDBA";
					}
					dbType = QueryConversionUtility.toLower(dbType);
					configValidation(gaussDbPass, dbType);
				}
				QueryConversionUtility.printConsoleMessage(
						"\n********************** Schema Conversion Started *************************\n");
                                // sourceTargetDb holds the target exactly as entered (possibly
                                // empty), not the defaulted and lowered dbType.
                                MigrationService.doMigrate(sourceTargetDb, migrationType, sourceDir, targetDir,properties);
				long end = System.currentTimeMillis();
				printConsoleAndLogger();
				// end is taken before the log messages and verification, so only permission setup
				// follows start, and conversion is what the printed time measures.
				printConsoleLogger(end - start);
				executeVerificationCmd(targetDir, migrationType, dbType, executevalue);
			} catch (MigrationServiceException e) {
				logger.error("DSC Application failed to start : " + e.getMessage());
				QueryConversionUtility.printConsoleMessage("DSC Application failed to start : " + e.getMessage());
			} catch (FileException e) {
				logger.error("FileException: " + ErrorLoggerUtility.getExceptionDetails(e)
						+ " DSC Application failed to start.");
				QueryConversionUtility.printConsoleMessage("DSC Application failed to start : FileException");
			}

		} else if (args.length == 1) {
			displayVersionHelp(args);
		} else {
			QueryConversionUtility
					.printConsoleMessage("The number of input arguments to the application is not expected.");
			QueryConversionUtility.printConsoleMessage("Please validate it and try again");
		}
	}

	/**
	 * Does nothing unless executevalue is true. For "gaussdbt" it first generates statement ranges
	 * over targetDir, then it runs verify.py with the static password.
	 */
	private static void executeVerificationCmd(String targetDir, String migrationType, String dbType,
			boolean executevalue) {

		if (executevalue) {
			QueryConversionUtility.printConsoleMessage(
					"********************** Verification Started ******************************" + System.lineSeparator());
			if (dbType.equals("gaussdbt")) {
				SqlStatementRangeGenerator.generateSqlStatementRanges(targetDir, migrationType);
			}
			executeMigrationCommand(migrationType, targetDir, gaussDbPass, dbType);
		}

	}

	/**
	 * Prints and logs the elapsed seconds, then the completion banner.
	 */
	private static void printConsoleLogger(long diff) {
		String millisecs = " seconds";
		// Integer division truncates, so 2999 ms prints as 2 seconds, on the console and in the log.
		QueryConversionUtility.printConsoleMessage("DSC total process time : " + (diff / 1000) + millisecs);
		logger.info(MessageLoader.getMessage("processTime"), diff / 1000, millisecs);
		QueryConversionUtility.printConsoleMessage(
				"\n********************* Schema Conversion Completed ************************\n\n");
	}

	private static void configValidation(String gaussDbPass, String targetDB) {
		Map<String, String> map = PropertyLoader.loadPropertyFile("gaussdb");
		String user = map.get("gaussdb-user");
		String port = map.get("gaussdb-port");
		String ip = map.get("gaussdb-ip");
		if (gaussDbPass == null || gaussDbPass.isEmpty()) {
			throw new MigrationServiceException("Invalid gauss db password");
		}
		if (targetDB.isEmpty() || (!"gaussdba".equals(targetDB) && !"gaussdbt".equals(targetDB))) {
			throw new MigrationServiceException("Invalid target DB");
		}
		if (user == null || user.isEmpty()) {
			throw new MigrationServiceException("Invalid User Name");
		}
		if (port == null || port.isEmpty()) {
			throw new MigrationServiceException("Invalid port");
		}
		if (port.matches("\\d+")) {
			int portnumber = Integer.parseInt(port);
			if (portnumber > 65535) {
				throw new MigrationServiceException("Invalid port");
			}

		} else {
			throw new MigrationServiceException("Invalid port");
		}
		if (ip == null || ip.isEmpty()) {
			throw new MigrationServiceException("Invalid IP");
		}
		if (!ip.matches("\\d+\\.\\d+\\.\\d+\\.\\d+")) {
			throw new MigrationServiceException("Invalid IP");
		}
		String dbname = map.get("gaussdb-name");
		// Only the gsql command built for "gaussdba" passes a database name; the zsql connect
		// string has none.
		if (targetDB.equals("gaussdba")) {
			if (dbname == null || dbname.isEmpty()) {
				throw new MigrationServiceException("Invalid GaussDB name");
			}
		}
		// A live connection test runs only after every static check has passed.
		configDataValidation(map,targetDB,gaussDbPass);
		
	}
	
	/**
	 * Builds a client command that runs testconn.sql. For "gaussdba" it uses gsql, with the
	 * password supplied through PGPASSWORD by gaussDbExecutionCheck. Otherwise it uses zsql, with
	 * user, password, IP and port packed into one argument.
	 */
	private static void configDataValidation(Map<String, String> map,String targetDB,String gaussDbPass) {
		String user =map.get("gaussdb-user");
		String port= map.get("gaussdb-port");
		String ip = map.get("gaussdb-ip");
		// Resolved under the tool home, the parent of config.dir, as verify.py is.
		String testConFile = new File(FilenameUtils.normalize(System.getProperty("config.dir"))).getParent()
				+ File.separator + "scripts/verifyGaussPython/testconn.sql";
		List<String> command = new ArrayList<>();
		if (targetDB.equalsIgnoreCase("gaussdba")) {
			String dbname = map.get("gaussdb-name");
			// gsql -d dbname -p port -U user -h ip -q -f file, password in PGPASSWORD
			command.add("gsql");
			command.add("-d");
			command.add(dbname);
			command.add("-p");
			command.add(port);
			command.add("-U");
			command.add(user);
			command.add("-h");
			command.add(ip);
			command.add("-q");
			command.add("-f");
			command.add(testConFile);
	
		} else {// zsql "user/pass@ip:port" -q -f file
			command.add("zsql");
			command.add(user+"/"+gaussDbPass+"@"+ip+":"+port);
			command.add("-q");
			command.add("-f");
			command.add(testConFile);
			
		}
		// Output is captured rather than shown, so it can be searched. The connection counts as
		// working only if the text contains RESULTCOL in any letter case. A null result, which
		// comes from a swallowed IO or interrupt error, falls through to the exception below.
		String result = gaussDbExecutionCheck(command,false);
		if(null != result && result.toUpperCase(Locale.ROOT).contains("RESULTCOL"))
		{
			return;
		}
		throw new MigrationServiceException("Error while connecting to GaussDB, Please ensure the GaussDB parameters are configured correctly");
	}

	/**
	 * The error-log path is printed only when ErrorLoggerUtility.FAILED_FILES is not empty. The
	 * console and the log each call new Date(), so the two end times can differ slightly.
	 */
	private static void printConsoleAndLogger() {
		String logPath = System.getProperty("LOGFILE_PATH");
		QueryConversionUtility.printConsoleMessage(
				"Log file path : " + logPath + System.getProperty("file.separator") + "dsc.log");
		logger.info(MessageLoader.getMessage("logLocn"), logPath);
		if (ErrorLoggerUtility.FAILED_FILES.size() > 0) {
			QueryConversionUtility.printConsoleMessage(
					"Error Log file path : " + logPath + System.getProperty("file.separator") + "dscError.log");
			logger.info(MessageLoader.getMessage("errorLogLocn"), logPath);
		}
		QueryConversionUtility.printConsoleMessage("DSC process end time : " + new Date());
		logger.info(MessageLoader.getMessage("migrationCompletedTime"), new Date().toString());
	}
	
	private static String getPassword(String prompt)
	{
		// readPassword turns off echo while the user types.
		Console console = System.console();
		char[] password = console.readPassword(prompt);
		return new String(password);
	}
	
	/**
	 * Runs verify.py under the tool home, the parent of config.dir. It passes the migration type,
	 * the home path, the output folder and the target, in that order. Output goes straight to the
	 * console, and the password goes through the environment.
	 */
	private static void executeMigrationCommand(String migrationType,String targetDir,String gausspass,String targetDB) throws MigrationServiceException
	{
		List<String> command = new ArrayList<>();
		String homePath = (new File(FilenameUtils.normalize(System.getProperty("config.dir")))).getParent();
		command.add("python");
		command.add(homePath.concat(File.separator).concat("scripts").concat(File.separator)
				.concat("verifyGaussPython").concat(File.separator).concat("python").concat(File.separator).concat("verify.py"));
		command.add(migrationType);
		command.add(homePath);
		command.add(targetDir);
		command.add(targetDB);
		executeCmd(command,true, gausspass);
	}
	/**
	 * Returns the captured output when bRedirectStdout is false, and null when output is shown on
	 * the console or when an IO or interrupt error is logged. A flagged command or a non-zero exit
	 * throws. The password comes from the static field, not from a parameter.
	 */
	private static String gaussDbExecutionCheck(List<String> command, boolean bRedirectStdout)
			throws MigrationServiceException {
		String result = null;
		StringBuffer stdOutBuffer = null;

		try {
			// The checker sees the list's toString form, for example "[gsql, -d, db, ...]", so it
			// scans every argument, including the zsql connect string.
			if (CommandInjectionChecker.isExistsCommandInjection(command.toString())) {
				throw new MigrationServiceException(
						"Error while connecting to GaussDB, configured values are not as per standard format(command injection is possible)");
			}

			ProcessBuilder pb = null;

			// Build the process command
			if (bRedirectStdout) {
				// Redirect the ERROR and OUTPUT streams to java System streams
				pb = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT)
						.redirectOutput(ProcessBuilder.Redirect.INHERIT);
			} else {
				// Merging stderr into stdout leaves one pipe, so the read loop below drains both
				// and the child cannot stall on a full error pipe.
				pb = new ProcessBuilder(command).redirectErrorStream(true);
			}

			if (gaussDbPass != null) {
				// gsql reads the password from PGPASSWORD; zsql gets it in its connect argument.
				pb.environment().put("PGPASSWORD", gaussDbPass);
			}

			Process proc = pb.start();

			// Handle the results
			if (false == bRedirectStdout) {
				stdOutBuffer = new StringBuffer();

				// Get the output stream and print them out
				try (InputStream is = proc.getInputStream();) {
					// Max unsigned 16 bit
					int ulCharMax = Character.MAX_VALUE;
					int ulChar;

					// InputStream.read returns 0 to 255 or -1, so each byte becomes its own char,
					// and only CR and LF are dropped. The whole stream is read before waitFor, so
					// a large output cannot block the child.
					while ((ulChar = is.read()) != -1) {
						// Read one byte at a time, and write to the buffer
						// Ignore new lines - 0x0d and 0x0a
						if ((ulChar == '\n') || (ulChar == '\r') || (ulChar > ulCharMax)) {
							continue;
						} else {
							stdOutBuffer.append((char) ulChar);
						}
					}
				}
			}

			// Wait for process to complete
			int retStatus = proc.waitFor();

			// This exception is not caught by the IO or interrupt handlers below, so it reaches
			// configDataValidation's caller.
			if (0 != retStatus) {
				throw new MigrationServiceException(
						"Error while connecting to GaussDB, Please ensure the GaussDB parameters are configured correctly");
			}

			if (false == bRedirectStdout) {
				// The result is set only after a zero exit code; in redirected mode it stays null.
				result = stdOutBuffer.toString();
			}

		} catch (InterruptedException e) {
			// Both errors are only logged, and null is returned; configDataValidation turns that
			// null into a connection error.
			logger.error("Error while connecting to GaussDB, Failed with error " + e.getMessage());
		} catch (IOException e) {
			logger.error("Error while connecting to GaussDB, Failed with error " + e.getMessage());
		}

		return result;
	}

	/**
	 * Uses the same run, read and wait sequence as gaussDbExecutionCheck, but takes the password
	 * as a parameter and puts it in the environment under "gaussdb-password".
	 * executeMigrationCommand calls it with output redirected and ignores the returned value.
	 */
	private static String executeCmd(List<String> command, boolean bRedirectStdout,String gausspass)
			throws MigrationServiceException {
		String result = null;
		StringBuffer stdOutBuffer = null;
		// The space-joined form is used only in error messages.
		String commandStr = String.join(" ", command);

		try {
			if (CommandInjectionChecker.isExistsCommandInjection(command.toString())) {
				throw new MigrationServiceException(
						"Command " + commandStr + " specified is not as per standard format(command injection is possible)");
			}

			ProcessBuilder pb = null;

			// Build the process command
			if (bRedirectStdout) {
				// Redirect the ERROR and OUTPUT streams to java System streams
				pb = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT)
						.redirectOutput(ProcessBuilder.Redirect.INHERIT);
			} else {
				pb = new ProcessBuilder(command).redirectErrorStream(true);
			}
			
			Map<String, String> env = pb.environment();
			// The child process receives the password through its environment under this name, not
			// through its arguments.
			env.put("gaussdb-password",gausspass);
			
			Process proc = pb.start();

			// Handle the results
			if (false == bRedirectStdout) {
				stdOutBuffer = new StringBuffer();

				// Get the output stream and print them out
				try (InputStream is = proc.getInputStream();) {
					// Max unsigned 16 bit
					int ulCharMax = Character.MAX_VALUE;
					int ulChar;

					while ((ulChar = is.read()) != -1) {
						// Read one byte at a time, and write to the buffer
						// Ignore new lines - 0x0d and 0x0a
						if ((ulChar == '\n') || (ulChar == '\r') || (ulChar > ulCharMax)) {
							continue;
						} else {
							stdOutBuffer.append((char) ulChar);
						}
					}
				}
			}

			// Wait for process to complete
			int retStatus = proc.waitFor();

			if (0 != retStatus) {
				throw new MigrationServiceException("Error while executing command: " + commandStr);
			}

			if (false == bRedirectStdout) {
				result = stdOutBuffer.toString();
			}

		} catch (InterruptedException e) {
			logger.error("Execution of command:" + commandStr + ", Failed with error " + e.getMessage());
		} catch (IOException e) {
			logger.error("Execution of command:" + commandStr + ", Failed with IO error " + e.getMessage());
		}

		return result;
	}

	/**
	 * FilenameUtils.normalize returns null when config.dir is unset, and the step is then skipped.
	 * Success or failure is only logged here, unlike setLogFilePermission, whose FileException
	 * stops main.
	 */
	private static void setPermissionsForConfigFiles() {
		SetFilePermission filePer = new SetFilePermission();
		String configDir = FilenameUtils.normalize(System.getProperty("config.dir"));
		if (configDir != null) {
			// Windows is detected when os.name contains "win"; every other value takes the Linux
			// branch.
			if (QueryConversionUtility.containsCheck(System.getProperty("os.name"), "win")) {
				if (filePer.changeFilePermissionInWin(configDir)) {
					logger.info("Successfully changed permission of files in {}", configDir);
				} else {
					logger.info("Failed to change permission of files in {}", configDir);
				}

			} else {
				if (filePer.changeFilePermissionInLinux(configDir)) {
					logger.info("Successfully changed permission of files in {}", configDir);
				} else {
					logger.info("Failed to change permission of files in {}", configDir);
				}
			}
		}
	}

	/**
	 * The boolean results of the permission calls are ignored; only a FileException stops the run,
	 * and it is rethrown with a fixed message.
	 */
	private static void setLogFilePermission() throws FileException {
		SetFilePermission filePer = new SetFilePermission();
		String logfolder = System.getProperty("LOGFILE_PATH");
		try {
			if (osName.toLowerCase().contains("win")) {
				filePer.changeFilePermissionInWin(logfolder);
			} else {
				filePer.changeFilePermissionInLinux(logfolder);
			}
		} catch (FileException e) {
			throw new FileException("Setting file permissions for log folder/file  failed with FileException");

		}

	}

	public static void setApplicationProperty(String key, String value) {
		// The value is held until updateApplicationProperty runs; it does not affect
		// ApplicationProperty before then.
		applicationPropMap.put(key, value);
	}

	public static void updateApplicationProperty() {
		// Copies every staged pair into ApplicationProperty, then clears the map so a later call
		// does not apply the same pairs again.
		applicationPropMap.forEach((K, V) -> ApplicationProperty.setProperty(K, V));
		applicationPropMap.clear();
	}
}
