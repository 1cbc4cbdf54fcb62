package com.huawei.hwclouds.scs.sql.config;

import com.huawei.hwclouds.scs.sql.util.ParserException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Property file wrapper class to maintain the values of any Property file. This
 * class will be helpful to get the details from any property file.
 */
public class PropertyLoader {

    /**
     * A Logger object is used to log messages for a specific system or application
     * component.
     */
    private static final Logger logger = LogManager.getLogger(PropertyLoader.class);

    /**
     * This method loadPropertyFile() has the responsibility to load the any property
     * files details.
     *
     * @param proFileName
     *            - String - the file name which needs to read from config folder
     * @return Map - list of key and values present in the property file.
     * @throws ParserException If any error occurs during parsing.
     */
    public static Map<String, String> loadPropertyFile(String proFileName) throws ParserException {

        StringBuffer sb = new StringBuffer();
        Map<String, String> propertyMap = null;

        // FilenameUtils.normalize returns null for a null input, or when ".." climbs above the
        // root. Both cases end in the exception below.
        String configDir = FilenameUtils.normalize(System.getProperty(IGaussDBConstants.CONFIG + IGaussDBConstants.DOT + IGaussDBConstants.DIR));

        if (null == configDir) {
            throw new ParserException("Error while loading the property files from config directory");
        }
        File configFolder = new File(configDir);
        // The folder must be an existing, readable directory. Otherwise loading fails before any
        // file is opened.
        if ((!configFolder.isDirectory()) || (!configFolder.canRead())) {
            throw new ParserException("Error while loading the property files from config folder :" + configFolder.toString());
        }

        // The name is given without an extension. For example, "conf" and "app" give
        // "conf/app.properties".
        sb.append(configFolder.toString()).append(IGaussDBConstants.FWD_SLASH).append(proFileName).append(IGaussDBConstants.DOT)
                .append(IGaussDBConstants.PROPERTIES);
        String propertyFileName = sb.toString();
        Properties objProp = new Properties();
        InputStream inputStream = null;
        try {
            // The name is normalized again, because proFileName may itself contain ".." segments.
            // The result is null if they climb above the root.
            propertyFileName = FilenameUtils.normalize(propertyFileName);
            if (null == propertyFileName) {
                throw new ParserException("Error while loading the property file");
            }
            File propFile = new File(propertyFileName);
            // getCanonicalPath can throw IOException. Like a failed read, it is caught below and
            // rethrown as ParserException with a fixed message.
            Path path = Paths.get(propFile.getCanonicalPath());
            if (!propFile.exists()) {
                throw new ParserException("Error while loading the property file :" + propertyFileName);
            }
            inputStream = new FileInputStream(path.toFile());
            objProp.load(inputStream);
            propertyMap = doGetPropsMap(objProp);

            logger.info("Successfully loaded Property file : {}", propertyFileName);

        } catch (IOException e) {
            logger.error(" Error while loading the property file :" + proFileName);
            throw new ParserException("Error while loading the property file");
        } finally {
            // A close failure is only logged, and the map already loaded is still returned.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    logger.error(" Error while loading the property file");
                }
            }
        }
        return propertyMap;

    }

    /**
     * This method doGetPropsMap() has the responsibility to prepare the property
     * map to return to the Client Application method.
     *
     * @param objProp
     *            - Properties Object the property file contents
     * @return Map - list of key and values present in the property file.
     */
    private static Map<String, String> doGetPropsMap(Properties objProp) {
        // The map follows the order of Properties.keys(), not the order of lines in the file.
        Map<String, String> propertyMap = new LinkedHashMap<String, String>(IGaussDBConstants.COLLECTION_SIZE_INITIALIZER);
        String key = null;
        Enumeration<Object> e = objProp.keys();
        while (e.hasMoreElements()) {
            Object objElement = e.nextElement();
            // Entries whose key is not a String are skipped. load itself only produces String
            // keys.
            if (objElement instanceof String) {
                key = (String) objElement;
                propertyMap.put(key, objProp.getProperty(key));
            }

        }
        return propertyMap;
    }

}
