/*
 * Loads the application property file into the shared map that the inherited getters and
 * ApplicationProperty.setProperty both use.
 */
package com.huawei.db.migration.util;

import com.huawei.db.migration.exception.MigrationServiceException;

/**
 * The application properties of DSC. It shares the property map and the getters of the DWS
 * converter's loader, and loads the file through this program's PropertyLoader (trimmed values,
 * MigrationServiceException on failure).
 */
public class ApplicationPropertyLoader extends com.huawei.hwclouds.scs.sql.config.ApplicationPropertyLoader {

	/**
	 * Loads {@code <config.dir>/<propertyFile>.properties}.
	 *
	 * @param propertyFile property file name without extension
	 * @throws MigrationServiceException when the file can not be loaded
	 */
	public static void loadProperty(String propertyFile) throws MigrationServiceException {
		// The map is replaced whole, not merged, so any property set before this call is lost;
		// load first, then override.
		propertyMap = PropertyLoader.loadPropertyFile(propertyFile);
		logger.info("Application properties have been loaded Successfully");
	}
}
