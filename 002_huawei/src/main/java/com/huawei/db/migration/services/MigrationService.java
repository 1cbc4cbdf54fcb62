package com.huawei.db.migration.services;

import com.huawei.db.migration.bo.IMigrationInputBO;
import com.huawei.db.migration.bo.MigrationInputBO;
import com.huawei.db.migration.clu.CLMigrationUtility;
import com.huawei.db.migration.common.handlers.FileHandler;
import com.huawei.db.migration.exception.FileException;
import com.huawei.db.migration.exception.MigrationServiceException;
import com.huawei.db.migration.factory.MigrationAbstractFactory;
import com.huawei.db.migration.factory.MigrationFactoryProducer;
import com.huawei.db.migration.interfaces.IDBMigrationService;
import com.huawei.db.migration.util.ApplicationProperty;
import com.huawei.db.migration.util.ApplicationPropertyLoader;
import com.huawei.db.migration.util.DBPropertyLoader;
import com.huawei.db.migration.util.ErrorLoggerUtility;
import com.huawei.db.migration.util.FeatureLoader;
import com.huawei.db.migration.util.FeatureLoaderExtended;
import com.huawei.db.migration.util.MessageLoader;
import com.huawei.db.migration.util.ProgressUtil;
import com.huawei.db.migration.util.QueryConversionUtility;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Main Class for the Database Migration Service.
 * 
 */
public class MigrationService {

    private static Logger logger =
            LogManager.getLogger(MigrationService.class);

    /**
     * 52428800 is 50 * 1024 * 1024, and 1048576 is 1024 * 1024.
     */
    private static final int MAX_QRY_LENGTH = 52428800;
    private static final int DEFAULT_QRY_LENGTH = 1048576;
    /**
     * Static, so it keeps the count from the last doMigrate call. printConsoleMessage reads it.
     */
    private static int totalNoFiles = 0;

    /**
     * Migration Service to convert the contents of the input folder.
     * @param sourceTargetDb Indicates the Source Target Database
     * @param migrationTask Indicates the migration type the Task
     *         to be migrated
     * @param sourceFolderLoc Indicates the Source Folder Location
     * @param tarFolderLoc Indicates the Target Folder Location
     * @param properties Indicates the Features Value
     */
    public static void doMigrate(final String[] sourceTargetDb,
            final String migrationTask,
            final String sourceFolderLoc,
            final String tarFolderLoc,
            final HashMap<String, String> properties)
                    throws MigrationServiceException, FileException {

        // Prepare the MigrationInput Object after the individual input values.
        IMigrationInputBO objInputData = new MigrationInputBO();
        // Must run first. It loads the messages that MessageLoader.getMessage uses below, and it
        // loads the feature properties that the overrides below replace.
        MigrationValidatorService migrationValidator =
                loadProperty(sourceTargetDb, migrationTask, sourceFolderLoc,
                        tarFolderLoc, objInputData);

        QueryConversionUtility.printConsoleMessage(
                "DSC process start time : " + (new Date()));
        logger.info(MessageLoader.getMessage("migrationStartedTime"),
                (new Date()).toString());

        // Caller-supplied feature values are set after the feature file has loaded, so they take
        // precedence. The caller's map is emptied afterwards.
        if ((properties != null) && (properties.size() > 0)) {
            Set<Map.Entry<String, String>> entrySet = properties.entrySet();
            for (Map.Entry<String, String> entry : entrySet) {
                FeatureLoaderExtended.setProperty(entry.getKey(),
                        entry.getValue());
            }
            properties.clear();
        }

        // The folder access check is skipped when os.name contains "win".
        if (!QueryConversionUtility
                .containsCheck(System.getProperty("os.name"), ("win"))) {

            // Check the folder Access privileges.
            migrationValidator.folderAccessPrivilegeChk(objInputData);
        }

        // Process the Files and add FileName and FilePath to a Map Data Type.
        FileHandler objFilehandler = new FileHandler();
        Map<String, String> files = objFilehandler
                .processSQLFiles(objInputData.getSourceFolderLoc(),
                        new LinkedHashMap<String, String>(10));
        // The total includes files with unsupported extensions. The valid count is files.size()
        // alone.
        totalNoFiles = files.size() + objFilehandler.getUnsupportedCount();

        // With no valid files, any unsupported extensions are reported first, and then the run
        // stops.
        if (files.size() == 0) {
          if(objFilehandler.getUnsupportedFileExtensionList() != null && !objFilehandler.getUnsupportedFileExtensionList().isEmpty()){
              QueryConversionUtility.printConsoleMessage(objFilehandler.getUnsupportedFileExtensionList()+""
                  + " extensions are not supported. Please add extension in fileExtension config parameter in application.properties.");                
            }
            QueryConversionUtility.printConsoleMessage(
                    "No valid files found in the input folder. Hence DSC stopped.");                   
            logger.info(MessageLoader.getMessage("noFiles"));
            throw new MigrationServiceException(
                    "No valid files found in the input folder.");
        }

      
        // The value is trimmed, so surrounding spaces do not fail the digit check.
        String rangeStr =
                ApplicationPropertyLoader.getStringProperty("MaxSqlLen").trim();
        doGetRange(rangeStr);

        // Check for the free disk space.
        migrationValidator.freeDiskSpaceChk(files,
                objInputData.getTargetFolderLoc());
        // Update the total number of files.
        ProgressUtil.updateTotalFiles(files.size());
        // Find the total number of statements.
        ProgressUtil.calculateStatementCount(files);

        // Reset after the totals are set and before any file is converted.
        ProgressUtil.reset();
        MigrationAbstractFactory objAbtFactory =
                MigrationFactoryProducer
                        .getDataBaseFactory(objInputData.getSourceDb());
        IDBMigrationService objMigSer = objAbtFactory.getDBMigrationService();
        // With no service for the source database, no conversion runs, but the
        // unsupported-extension notice is still printed.
        if (objMigSer != null) {
            objMigSer.handleMigration(files, objInputData);
        }
        
        if(objFilehandler.getUnsupportedFileExtensionList() != null && !objFilehandler.getUnsupportedFileExtensionList().isEmpty()){
          QueryConversionUtility.printConsoleMessage(objFilehandler.getUnsupportedFileExtensionList()+""
              + " extensions are not supported. Please add extension in fileExtension config parameter in application.properties.");                
      }
        
    }

    /**
     * This method is used to display the Run Time Details to the console.
     * 
     * @param files Indicates the fileMap
     */
    public static void printConsoleMessage(Map<String, String> files) {

        QueryConversionUtility.printConsoleMessage(
                "--------------------------------------------------------"
                        + "------------------");
        QueryConversionUtility.printConsoleMessage(
                "Total number of files in input folder : " + totalNoFiles);
        logger.info(MessageLoader.getMessage("totalFiles"), totalNoFiles);
        logger.info(MessageLoader.getMessage("totalQueries"),
                ErrorLoggerUtility.totalQryCnt());
        QueryConversionUtility.printConsoleMessage(
                "Total number of valid files in input folder : "
                        + files.size());
        logger.info(MessageLoader.getMessage("totalFilesValid"), files.size());

        if (ErrorLoggerUtility.FAILED_FILES.size() > 0) {
            QueryConversionUtility.printConsoleMessage(
                    "DSC tool cannot convert few files, "
                    + "please check the Error log file.");
        }
        
            QueryConversionUtility.printConsoleMessage(
                    "--------------------------------------------------------"
                            + "------------------");
        
    }

    /**
     * This is used to load all the necessary properties , Validations ,
     * Loading Messages log files.
     * 
     * @param sourceTargetDb SourceTarget Db
     * @param migrationTask Migration Task Name
     * @param sourceFolderLoc Source Folder Location Name
     * @param tarFolderLoc Target Folder Location Name
     * @param objInputData Migration Input Object
     * @return MigrationValidatorService object
     * 
     */
    public static MigrationValidatorService
            loadProperty(final String[] sourceTargetDb,
                    final String migrationTask,
                    final String sourceFolderLoc, final String tarFolderLoc,
                    final IMigrationInputBO objInputData) {
        // Both names stay empty unless exactly two values are given.
        String sourceDb = "";
        String targetDb = "";
        if (sourceTargetDb.length == 2) {
            sourceDb = sourceTargetDb[0];
            targetDb = sourceTargetDb[1];
        }

        // TargetDB and TYPE are set before the application properties are updated.
        ApplicationProperty.setProperty("TargetDB", targetDb);
        ApplicationProperty.setProperty("TYPE", migrationTask);
        CLMigrationUtility.updateApplicationProperty();
        MessageLoader.loadMessages();

        // The task name is stored upper-case and the database names lower-case. Lookups such as
        // the feature file name depend on this.
        objInputData.setMigTaskName(QueryConversionUtility
                .toUpper(migrationTask.trim()));
        objInputData.setSourceDb(QueryConversionUtility.toLower(sourceDb
                .trim()));
        objInputData.setTargetDb(QueryConversionUtility.toLower(targetDb
                .trim()));
        // Canonical, like the file paths found under it, so the sub-path of each file below the
        // source folder can be rebuilt under the output folder.
        try {
            objInputData.setSourceFolderLoc(new File(sourceFolderLoc.trim()).getCanonicalPath());
        } catch (IOException e) {
            throw new MigrationServiceException("The source directory is invalid.");
        }
        objInputData.setTargetFolderLoc(tarFolderLoc.trim());

        MigrationValidatorService migrationValidator =
                new MigrationValidatorService();
        // Perform Application Level Checks.
        migrationValidator.doPreApplicationValidation(objInputData);

        // Prepare the properties for Respective database.
        DBPropertyLoader.loadProperty(objInputData.getSourceDb());
        if (objInputData.getSourceDb().equalsIgnoreCase("ORACLE")
                && QueryConversionUtility.isGaus100()) {
            // Builds a name such as "features-oracle-<targetDb>". Otherwise the name is
            // "features-<sourceDb>".
            FeatureLoader.loadProperty(
                    "features-" + objInputData.getSourceDb() + "-"
                            + objInputData.getTargetDb());
        } else {
            FeatureLoader
                    .loadProperty("features-" + objInputData.getSourceDb());
        }
        return migrationValidator;
    }

    /**
     * Validates the MaxSqlLen value and sets it as the query length range.
     * 
     * @param rangeStr rangeStr Integer String
     */
    public static void doGetRange(final String rangeStr) {

        // Only plain digits are accepted, so signs, blanks and an empty value throw. A digit
        // string above Integer.MAX_VALUE makes parseInt throw NumberFormatException.
        if (rangeStr.matches("\\d+")) {
            QueryConversionUtility.setRange(Integer.parseInt(rangeStr));
            int range = QueryConversionUtility.getRange();
            // Accepted values are 2 to 52428799. So 0, 1 and 52428800 are all reset to 1048576.
            if (range >= MAX_QRY_LENGTH || range <= 1) {
                QueryConversionUtility.printConsoleMessage(
                        "The query length parameter "
                        + "(MaxSqlLen) value is out of range. Resetting "
                        + "to default value.");
                range = DEFAULT_QRY_LENGTH;
                QueryConversionUtility.setRange(range);
            }
        } else {
            throw new MigrationServiceException(
                    "The query length parameter (MaxSqlLen) value is invalid");
        }
    }
}
