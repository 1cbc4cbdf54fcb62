/*
 * Reads and writes .properties files kept in the folder named by the config.dir system property.
 * Loading builds the path config.dir/name.properties, checks that the folder is a readable
 * directory and that the file exists, then loads it with java.util.Properties and copies it into
 * an ordered map with trimmed values. The two write methods resolve the same path through
 * getPropertyFileName, create the file when it is absent, and then overwrite the whole file with
 * the given entries. I/O errors are logged with their details and rethrown as
 * MigrationServiceException.
 */
package com.huawei.db.migration.util;

import com.huawei.db.migration.exception.MigrationServiceException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileAttribute;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The PropertyLoader have the functionality to load the property file
 *
 */
public class PropertyLoader {

	/** The Constant logger. */
	private static final Logger logger = LogManager.getLogger(PropertyLoader.class);

	/**
	 * This method loads the property file from specified file name and returns
	 * properties map.
	 *
	 * @param proFileName
	 *            the pro file name
	 * @return the Map
	 * @throws MigrationServiceException
	 *             the migration service exception
	 */
	public static Map<String, String> loadPropertyFile(String proFileName) throws MigrationServiceException {

		StringBuffer sb = new StringBuffer();
		Map<String, String> propertyMap = null;
		String configDir = FilenameUtils.normalize(System.getProperty("config.dir"));
		// configDir is null both when config.dir is unset and when normalize rejects the path, for
		// example when ".." would climb above the root.
		if (null == configDir) {
			throw new MigrationServiceException("Error while loading the property files from config directory");
		}
		File configFolder = new File(configDir);

		if (configFolder.isDirectory() && configFolder.canRead()) {
			// For config.dir "/opt/cfg" and proFileName "app" this gives
			// "/opt/cfg/app.properties".
			sb.append(configFolder.toString()).append("/").append(proFileName).append(".")
					.append("properties");

			String propertyFileName = sb.toString();

			Properties objProp = new Properties();

			InputStream inputStream = null;
			try {
				// Normalized again because proFileName itself may carry "." or ".." segments.
				propertyFileName = FilenameUtils.normalize(propertyFileName);
				if (null == propertyFileName) {
					throw new MigrationServiceException("Error while loading the property file");
				}
				@SuppressWarnings("squid:S2095")
				File propFile = new File(propertyFileName);
				// getCanonicalPath resolves links and can throw IOException, which goes to the
				// catch below.
				Path path = Paths.get(propFile.getCanonicalPath());

				if (!propFile.exists()) {
					throw new MigrationServiceException("Error while loading the property file :" + propertyFileName);
				}

				inputStream = new FileInputStream(path.toFile());


				objProp.load(inputStream);

				propertyMap = doGetPropsMap(objProp);

				logger.info("Successfully loaded Property file : {}", propertyFileName);


			} catch (IOException e) {
				logger.error(ErrorLoggerUtility.getExceptionDetails(e) + " Error while loading the property file :" + proFileName);
				throw new MigrationServiceException("Error while loading the property file");
			} finally {

				// A failure while closing is only logged, so an already built map is still
				// returned.
				if (null != inputStream) {
					try {
						inputStream.close();
					} catch (IOException e) {
						logger.error(ErrorLoggerUtility.getExceptionDetails(e) + " Error while loading the property file");
					}
				}
			}

		} else {
			throw new MigrationServiceException(
					"Error while loading the property files from config folder :" + configFolder.toString());
		}

		// Non-null here, because every path that does not load the file throws.
		return propertyMap;
	}

	/**
	 * Copies only String keys, trimming each value, so "key = b  " gives "b". The LinkedHashMap
	 * keeps the order in which Properties enumerates its keys, which is hash order and not the
	 * order of lines in the file.
	 */
	private static Map<String, String> doGetPropsMap(Properties objProp) {
		Map<String, String> propertyMap = new LinkedHashMap<>(10);
		String key = null;
		Enumeration<Object> e = objProp.keys();
		while (e.hasMoreElements()) {
			Object objElement = e.nextElement();
			if (objElement instanceof String) {
				key = (String) objElement;
				propertyMap.put(key, objProp.getProperty(key).trim());
			}
		}
		return propertyMap;
	}

	/**
	 * This method updates the property file with specified property map in a key
	 * value pair in given property file name.
	 *
	 * @param proFileName
	 *            the pro file name
	 * @param propertyMap
	 *            the property map
	 * @throws MigrationServiceException
	 *             the migration service exception
	 */
	public static void writePropertyFile(String proFileName, Map<String, String> propertyMap)
			throws MigrationServiceException {

		StringBuffer fileName = getPropertyFileName(proFileName);

		String propertyFileName = fileName.toString();

		OutputStream outputStream = null;
		File propFile = null;

		try {
			propertyFileName = FilenameUtils.normalize(propertyFileName);
			if (null == propertyFileName) {
				throw new MigrationServiceException("Error while updating the property file");
			}
			propFile = new File(propertyFileName);

			if (!propFile.exists()) {
				// The helper applies owner-only permissions where supported; on Windows it returns
				// false if the file appeared in the meantime, and the exists check below covers that.
				boolean status = createNewFile(propFile);
				if (status) {
					logger.info("Successfully created Property file : {}", propertyFileName);
				}
			}

			// If the file cannot be written, this only logs and returns without an exception, so
			// callers get no failure signal.
			if (propFile.exists() && propFile.canWrite()) {

				// FileOutputStream truncates the file, so any key that is not in propertyMap is
				// lost from it.
				outputStream = new FileOutputStream(propFile);

				Properties objProp = new Properties();
				for (Map.Entry<String, String> property : propertyMap.entrySet()) {
					// Properties is a Hashtable, so a null key or value here throws
					// NullPointerException.
					objProp.setProperty(property.getKey(), property.getValue());
				}

				// store writes a "#File Updated" header and a timestamp line, and escapes special
				// characters in keys and values.
				objProp.store(outputStream, "File Updated");

				logger.info("Successfully updated Property file : {}", propertyFileName);
			} else {
				logger.info("Unable to update Property file : {}", propertyFileName);
			}

		} catch (IOException e) {
			logger.error(ErrorLoggerUtility.getExceptionDetails(e) + " Error while updating the property file :" + proFileName);
			throw new MigrationServiceException("Error while updating the property file");
		} finally {
			if (null != outputStream) {
				try {
					outputStream.close();
				} catch (IOException e) {
					logger.error(ErrorLoggerUtility.getExceptionDetails(e) + " Error while updating the property file :" + proFileName);
				}
			}
		}
	}

	/**
	 * Builds the same path as loadPropertyFile, but checks only that config.dir is a directory,
	 * not that it is readable.
	 */
	private static StringBuffer getPropertyFileName(String proFileName) {
		StringBuffer fileName = new StringBuffer();
		String configDir = FilenameUtils.normalize(System.getProperty("config.dir"));

		if (null == configDir) {
			throw new MigrationServiceException("Error while loading the property files from config directory");
		}
		File configFolder = new File(configDir);

		if (configFolder.isDirectory()) {
			fileName.append(configFolder.toString()).append("/").append(proFileName).append(".")
					.append("properties");
		} else {
			throw new MigrationServiceException(
					"Error while loading the property files from config folder :" + configFolder.toString());
		}

		return fileName;
	}

	/**
	 * Writes the given list values to the property file.
	 *
	 * @param proFileName the pro file name
	 * @param propertyMap the property map
	 */

	public static void writeListValuesToPropertyFile(String proFileName, Map<String, List<String>> propertyMap)
			throws MigrationServiceException {

		// Same flow as writePropertyFile, but each value is a list stored through its toString
		// form, so for standard lists ["a", "b"] becomes "[a, b]".
		StringBuffer propfileName = getPropertyFileName(proFileName);

		String fileName = propfileName.toString();

		OutputStream outStream = null;
		File propFile = null;

		try {
			fileName = FilenameUtils.normalize(fileName);
			if (null == fileName) {
				throw new MigrationServiceException("Error while updating the property file");
			}
			propFile = new File(fileName);

			if (!propFile.exists()) {
				if (createNewFile(propFile)) {
					logger.info("Successfully created Property file : {}", fileName);
				}
			}

			if (propFile.exists() && propFile.canWrite()) {

				outStream = new FileOutputStream(propFile);

				Properties propObj = new Properties();
				for (Map.Entry<String, List<String>> property : propertyMap.entrySet()) {
					propObj.setProperty(property.getKey(), property.getValue().toString());
				}

				propObj.store(outStream, "File Updated");

				logger.info("Successfully updated Property file : {}", fileName);
			} else {
				logger.info("Unable to update Property file : {}", fileName);
			}

		} catch (IOException e) {
			logger.error(ErrorLoggerUtility.getExceptionDetails(e) + " Error while updating the property file :" + proFileName);
			throw new MigrationServiceException("Error while updating the property file");
		} finally {
			if (null != outStream) {
				try {
					outStream.close();
				} catch (IOException e) {
					logger.error(ErrorLoggerUtility.getExceptionDetails(e) + " Error while updating the property file :" + proFileName);
				}
			}
		}
	}

	private static boolean createNewFile(File propFile) throws IOException {
		// Picks the branch by whether os.name contains "win" according to containsCheck.
		if (QueryConversionUtility.containsCheck(System.getProperty("os.name"), "win"))
			return propFile.createNewFile();

		Path path = propFile.toPath();
		Set<PosixFilePermission> perms = PosixFilePermissions.fromString("rw-------");
		FileAttribute<Set<PosixFilePermission>> attr = PosixFilePermissions.asFileAttribute(perms);
		// Creates the file with permissions rw------- (owner read and write only). It throws
		// FileAlreadyExistsException if the file exists, and UnsupportedOperationException on file
		// systems without POSIX attributes.
		Files.createFile(path, attr);
		return true;
	}

}
