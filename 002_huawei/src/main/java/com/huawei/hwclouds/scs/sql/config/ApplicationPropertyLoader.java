package com.huawei.hwclouds.scs.sql.config;

import com.huawei.hwclouds.scs.sql.util.ParserException;

import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Property file wrapper class to maintain the values of any Property file. This
 * class will be helpful to get the details from any property file.
 */
public class ApplicationPropertyLoader {

    /**
     * A Logger object is used to log messages for a specific system or application
     * component.
     */
    protected static final Logger logger = LogManager.getLogger(ApplicationPropertyLoader.class);
    /**
     * Stays null until loadProperty runs, so both getters throw NullPointerException if called
     * before loading. Each load replaces the whole map.
     */
    protected static Map<String, String> propertyMap = null;

    /**
     * This method loadProperty() has the responsibility to load the given
     * property file from the config directory.
     *
     * @param propertyFile
     *            String
     * @throws ParserException If any error occurs during parsing.
     */
    public static void loadProperty(String propertyFile) throws ParserException {
        propertyMap = PropertyLoader.loadPropertyFile(propertyFile);
        logger.info("Application properties have been loaded Successfully");
    }

    /**
     * Get the values as boolean for the key
     *
     * @param propName
     *            String property name.
     * @return boolean values for the key. True for 'true' (any case) and false for other.
     */
    public static boolean getBooleanProperty(String propName) {
        boolean isTrue = false;
        // The constant is the receiver, so a missing key (null) gives false instead of throwing.
        // "TRUE" and "True" give true.
        isTrue = IGaussDBConstants.BOOLEANTRUE.equalsIgnoreCase(propertyMap.get(propName));
        return isTrue;
    }

    /**
     * Get the values for properties file read.
     *
     * @param propName
     *            String property name.
     * @return value for the key
     */
    public static String getStringProperty(String propName) {
        String value = propertyMap.get(propName);
        // A missing key and a key with an empty value both come back as "", so callers cannot tell
        // them apart.
        value = value != null ? value : "";
        return value;
    }

}
