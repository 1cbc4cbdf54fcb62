/*
 * Entry point for Teradata bulk migration. The list overload gives the statements to a new
 * TeradataBulkHandler and passes its queryPatterns argument on as the bulk split patterns, leaving
 * querySplitterPatterns unused. The single-string overload returns null.
 */
package com.huawei.db.migration.teradata;

import com.huawei.db.migration.exception.MigrationServiceException;
import com.huawei.db.migration.services.BulkMigrationService;

import java.util.List;

/**
 * This class handles the BULK Migration of Query in Teradata.
 */
public class TeradataBulkMigrationService extends BulkMigrationService {

    @Override
    public List<String> handleMigrationTask(final List<String> inputList, final String fileName, final List<?> queryPatterns, final List<?> querySplitterPatterns)
            throws MigrationServiceException {

        TeradataBulkHandler objBulkHandler = new TeradataBulkHandler();
        return objBulkHandler.doBulkProcess(inputList, fileName, queryPatterns);
    }

    @Override
    public String handleMigrationTask(final String input, final String fileName, final List<?> queryPatterns, final List<?> querySplitterPatterns)
            throws MigrationServiceException {
        return null;
    }
}
