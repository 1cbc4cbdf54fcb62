/*
 * Plugs the DB2 block-logic conversion into the shared BLogicMigrationService contract by passing
 * a list of script lines to DB2BLogicHandler.
 */
package com.huawei.db.migration.db2;

import com.huawei.db.migration.exception.MigrationServiceException;
import com.huawei.db.migration.services.BLogicMigrationService;

import java.util.List;

/**
 * service method for PL/SQL tool 
 */
public class DB2BLogicMigrationService extends BLogicMigrationService {

    @Override
    public List<String> handleMigrationTask(List<String> inputList, String fileName, List<?> patterns,
            List<?> splitterPatterns) throws MigrationServiceException {
        // A new handler per call holds no state between files. It returns one output line per
        // input line and keeps the input line wherever conversion throws a RuntimeException.
        DB2BLogicHandler db2BLogicHandler;
        db2BLogicHandler = new DB2BLogicHandler();
        return db2BLogicHandler.doBLogicProcess(inputList, fileName, patterns);
    }

    @Override
    public String handleMigrationTask(String input, String fileName, List<?> patterns,
        List<?> splitterPatterns) throws MigrationServiceException {
        return null;
    }

}
