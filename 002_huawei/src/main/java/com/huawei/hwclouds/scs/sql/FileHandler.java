package com.huawei.hwclouds.scs.sql;

import com.huawei.hwclouds.scs.sql.config.ApplicationPropertyLoader;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Finds the SQL files of an input folder.
 */
public class FileHandler {
    private static final Logger LOGGER = LogManager.getLogger(FileHandler.class);

    private int fileNo = 1;

    /**
     * Puts "File&lt;n&gt;" and the canonical path of every file under srcFolder whose extension is
     * valid into filesMap, walking sub-folders.
     */
    public Map<String, String> processSQLFiles(String srcFolder, Map<String, String> filesMap) {
        File[] files = new File(srcFolder).listFiles();
        if (files == null) {
            LOGGER.info("No valid Files in the folder {}", srcFolder);
            return filesMap;
        }
        String[] validExt = getValidFileExtension();
        for (File file : files) {
            if (file.isDirectory()) {
                processSQLFiles(file.getPath(), filesMap);
            } else if (hasExtension(file.getName().toLowerCase(Locale.ROOT), validExt)) {
                try {
                    filesMap.put("File" + fileNo++, file.getCanonicalPath());
                } catch (IOException e) {
                    LOGGER.error("Error occured while getting path of the file:" + file);
                }
            } else {
                LOGGER.info(" File is not supported. {}", file);
            }
        }
        return filesMap;
    }

    private static boolean hasExtension(String name, String[] validExt) {
        for (String ext : validExt) {
            if (name.endsWith("." + ext)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The extensions of fileExtension without dots, "sql" when it is blank or invalid.
     */
    public static String[] getValidFileExtension() {
        String ext = ApplicationPropertyLoader.getStringProperty("fileExtension").replace(".", "");
        if (ext.matches("[a-zA-Z0-9-_,\\s]+") && !ext.trim().isEmpty()) {
            return ext.trim().split("\\s*,\\s*");
        }
        return new String[] {"sql"};
    }
}
