/*
 * Adapts the Netezza query handler to the QueryMigrationService contract: a batch of statements
 * goes straight to doMigProcess, while a single statement is wrapped in a one-element list,
 * converted, then unwrapped.
 */
package com.huawei.db.migration.netezza;

import com.huawei.db.migration.exception.MigrationServiceException;
import com.huawei.db.migration.services.QueryMigrationService;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * <p>
 * Class Name    : NetezzaQueryMigrationService.java
 * </p>
 * <p>
 * Purpose       : To convert NETEZZA SQL query format to the Gauss format.
 * </p>
 *
 */
public class NetezzaQueryMigrationService extends QueryMigrationService {

    /**
     * The handler keeps no instance state, so each call works only on its arguments.
     */
    private NetezzaQueryHandler queryHandler = new NetezzaQueryHandler();

    @Override
    public List<String> handleMigrationTask(List<String> inputList, String fileName, List<?> patterns,List<?> splitterPatterns)
            throws MigrationServiceException {
        return queryHandler.doMigProcess(inputList, fileName, patterns,splitterPatterns);
    }

    @Override
    public String handleMigrationTask(String input, String fileName, List<?> patterns,List<?> splitterPatterns)
            throws MigrationServiceException {
        String output = null;

        List<String> inputStatements = new ArrayList<>(1);
        inputStatements.add(input);

        List<String> outputList = queryHandler.doMigProcess(inputStatements, fileName, patterns,splitterPatterns);

        // doMigProcess adds one entry per statement, even when conversion fails, so index 0 holds
        // this statement's result; the input comes back unchanged only if the list is empty.
        if (!outputList.isEmpty()) {
            output = outputList.get(0);
        } else {
            output = input;
        }

        return output;
    }

}
