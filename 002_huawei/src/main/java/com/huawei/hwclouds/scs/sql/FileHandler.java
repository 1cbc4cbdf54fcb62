package com.huawei.hwclouds.scs.sql;

/**
 * Finds the SQL files of the input folder for the MySQL-to-DWS converter. It is DSC's file scan:
 * processSQLFiles puts "File&lt;n&gt;" and the canonical path of each file whose extension is in
 * fileExtension, walking sub-folders, and getValidFileExtension gives those extensions. Both
 * programs read fileExtension from the same application properties.
 */
public class FileHandler extends com.huawei.db.migration.common.handlers.FileHandler {
}
