/*
 * Loads key/value settings from a properties file into Properties-backed config objects for the
 * conversion tool. readProperties does all file access. loadConfig keeps only the 'table.' keys as
 * one general config. loadTableConfigs groups the remaining keys into one config per name prefix.
 * Both loaders honour the config.dir system property and store the resolved directory in the
 * shared static configPath.
 */
package com.huawei.hwclouds.scs.sql.config;

import com.huawei.hwclouds.scs.sql.util.ParserRuntimeException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * the tool configuration
 */
public class ConvertConfig implements Cloneable{

	private final static Logger LOGGER = LogManager.getLogger(ConvertConfig.class);
	/**
	 * config file
	 */
	public final static String DEFAULT_CONVERTOR_PROPERTIES = "default-convertor.properties";

	/**
	 * config
	 */
	private Properties properties;

	/**
	 * config directory path
	 */
	private static Path configPath;

	public ConvertConfig() {
		this.properties = new Properties();
	}

	/**
	 * Keeps the passed Properties instance itself, so changes made through either reference are
	 * seen by both; null yields an empty set.
	 */
	public ConvertConfig(Properties properties) {
		if (properties == null) {
			this.properties = new Properties();
		} else {
			this.properties = properties;
		}
	}

	/**
	 * Copies only the keys this config lacks, so on a clash this object's value wins: this {a=1}
	 * merged with {a=2, b=3} becomes {a=1, b=3}. A null argument changes nothing; returns this for
	 * chaining.
	 */
	public ConvertConfig merge(ConvertConfig config){
		if (config != null)
		for (Map.Entry<Object, Object> et : config.properties.entrySet()) {
			if (!properties.containsKey(et.getKey()))
				properties.put(et.getKey(), et.getValue());
		}
		return this;
	}

	public String getStringValue (String key) {
		return properties.getProperty(key);
	}

	public String getStringValue(String key, String defaultValue) {
		return properties.getProperty(key, defaultValue);
	}

	public void setStringValue (String key, String value) {
		properties.setProperty(key, value);
	}

	@Override
	public ConvertConfig clone() {
		try {
			// super.clone copies the field reference, so the clone is given its own Properties
			// instance and the entries are copied into it.
			ConvertConfig config = (ConvertConfig)super.clone();
			config.properties = new Properties();
			config.merge(this);
			return config;
		} catch (CloneNotSupportedException e) {
			LOGGER.error("failed to convert config file " + e);
			throw new ParserRuntimeException("failed to convert config file ", e);
		}
	}

	/**
	 * load from file
	 */
	public static ConvertConfig buildConfig() {
		return loadConfig(DEFAULT_CONVERTOR_PROPERTIES);
	}

	/**
	 * load from file
	 * 
	 * @param configFile
	 *            config file
	 * @return configuration
	 */
	protected static ConvertConfig loadConfig(String configFile) {
		// When config.dir is set, the name is prefixed with that directory made absolute and
		// normalized, so the path gains a separator and readProperties opens it from the file
		// system instead of the classpath.
		if (System.getProperty("config.dir") != null) {
			configPath = Paths.get(System.getProperty("config.dir"))
								.toAbsolutePath().normalize();
			configFile = configPath + File.separator + configFile;
		}
		Properties properties = readProperties(configFile);
		Properties keptProperties = new Properties();
		for (Map.Entry<Object, Object> et : properties.entrySet()) {
			String key = (String) et.getKey();
			String lowerKey = key.toLowerCase(Locale.US);
			// The test is case-insensitive: 'Table.Width' is kept with its original case, while
			// 'table.table.x' and 'orders.x' are left for loadTableConfigs.
			if (lowerKey.startsWith("table.") && !lowerKey.startsWith("table.table."))
				keptProperties.setProperty(key, (String) et.getValue());
		}
		return new ConvertConfig(keptProperties);
	}

	/**
	 * read the config
	 * 
	 * @param configFile
	 *            config file
	 * @return configuration
	 */
	private static Properties readProperties(String configFile) {
		InputStream stream = null;
		BufferedInputStream buffer = null;
		try {
			ClassLoader classLoader = ConvertConfig.class.getClassLoader();
			if (classLoader == null) {
				LOGGER.error("could not find " + configFile);
				throw new ParserRuntimeException("could not find " + configFile);
			}
			// A name containing the platform separator is opened as a file path; a bare name is
			// looked up as a classpath resource, which gives null when absent.
			if (configFile.contains(File.separator)) {
				stream = new FileInputStream(configFile);
			} else {
				stream = classLoader.getResourceAsStream(configFile);
			}
			if (stream == null) {
				LOGGER.error("could not find " + configFile);
				throw new ParserRuntimeException("could not find " + configFile);
			}
			buffer = new BufferedInputStream(stream);
			Properties properties = new Properties();
			properties.load(buffer);
			return properties;
		} catch (RuntimeException re) {
			// Both catches log and rethrow as ParserRuntimeException with this parse message, so
			// the not-found exceptions thrown above also surface in this form.
			LOGGER.error("failed to parse config file " + configFile);
			throw new ParserRuntimeException(
					"failed to parse config file " + configFile, re);
		} catch (Exception e) {
			LOGGER.error("failed to parse config file " + configFile);
			throw new ParserRuntimeException(
					"failed to parse config file " + configFile, e);
		} finally {
			// Closes the buffer before the underlying stream; close skips the nulls left by an
			// early failure.
			close(buffer, stream);
		}
	}

	/**
	 * specific table config
	 * 
	 * @param configFile
	 *            config file
	 * @return column mapping
	 */
	protected static Map<String, ConvertConfig> loadTableConfigs(
			String configFile) {

		Map<String, ConvertConfig> tableConfigs = new HashMap<String, ConvertConfig>();

        if (System.getProperty("config.dir") != null) {
            configPath = Paths.get(System.getProperty("config.dir"))
                    .toAbsolutePath().normalize();
            configFile = configPath + File.separator + configFile;
        }

		Properties properties = readProperties(configFile);

		Map<String, Properties> propertiesByTable = new HashMap<String, Properties>();

		for (Map.Entry<Object, Object> et : properties.entrySet()) {
			String key = (String) et.getKey();
			String lowerKey = key.toLowerCase(Locale.US);
			// This is the opposite selection to loadConfig, tested case-sensitively: keys under
			// 'table.table.' or not under 'table.' are grouped by the text before their first dot.
			// Every such key must contain a dot, or substring throws.
			if (key.startsWith("table.table.") || !key.startsWith("table.")) {
				// Example: 'Orders.Column.ID=x' gives table 'orders', upper-cased to 'ORDERS',
				// with setting 'column.id'; 'table.table.a=y' goes to 'TABLE' as 'table.a'.
				String tableName = lowerKey.substring(0, lowerKey.indexOf("."));
				String config = lowerKey.substring(tableName.length() + 1);
				String upTableName = tableName.toUpperCase(Locale.US);
				if (!propertiesByTable.containsKey(upTableName))
					propertiesByTable.put(upTableName, new Properties());
				propertiesByTable.get(upTableName).setProperty(config,
						(String) et.getValue());
			}
		}

		// Each group becomes its own ConvertConfig keyed by the upper-case name; a file with no
		// such keys yields an empty map.
		propertiesByTable.entrySet().stream().forEach(et -> {
			ConvertConfig config = tableConfigs.put(et.getKey(),
					new ConvertConfig(et.getValue()));
		});
		return tableConfigs;
	}



	// static methods for close

	/**
	 * close the resources
	 *
	 * @param statements
	 *            resources
	 */
	public static void close(AutoCloseable... statements) {
		// Closes each non-null resource in argument order; a failure is logged as a warning and
		// does not stop the remaining closes.
		for (AutoCloseable sts : statements) {
			if (sts != null) {
				try {
					sts.close();
				} catch (Exception e) {
					LOGGER.warn("Failed to close statement.");
				}
			}
		}
	}

	/**
	 * Returns the live Properties rather than a copy, so a caller's edits change this config.
	 */
	protected Properties getConfigMap() {
		return properties;
	}
}
