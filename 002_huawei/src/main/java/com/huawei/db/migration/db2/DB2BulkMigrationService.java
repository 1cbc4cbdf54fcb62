/*
 * Connects the bulk migration contract to the bulk handler. The list form creates a new handler on
 * every call and passes patterns on as the bulk split patterns. splitterPatterns is ignored
 * because the handler loads its own splitter patterns.
 */
package com.huawei.db.migration.db2;

import com.huawei.db.migration.exception.MigrationServiceException;
import com.huawei.db.migration.services.BulkMigrationService;

import java.util.List;

/**This class act like a helper for DB2 bulk migration and extends the mentioned service class
 */
public class DB2BulkMigrationService extends BulkMigrationService {

    @Override
    public List<String> handleMigrationTask(List<String> inputList, String fileName, List<?> patterns,
            List<?> splitterPatterns) throws MigrationServiceException {
        DB2BulkHandler objBulkHandler = new DB2BulkHandler();
        return objBulkHandler.doBulkProcess(inputList, fileName, patterns);
    }

    @Override
    public String handleMigrationTask(String input, String fileName, List<?> patterns, List<?> splitterPatterns)
            throws MigrationServiceException {
        return null;
    }

}
