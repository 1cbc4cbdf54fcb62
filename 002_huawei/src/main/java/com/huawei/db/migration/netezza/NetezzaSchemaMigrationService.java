/*
 * Adapts the Netezza schema handler to the SchemaMigrationService contract, converting a batch
 * directly or a single statement through a one-element list.
 */
package com.huawei.db.migration.netezza;

import com.huawei.db.migration.exception.MigrationServiceException;
import com.huawei.db.migration.services.SchemaMigrationService;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Class Name    : NetezzaSchemaMigrationService.java
 * </p>
 * <p>
 * Purpose       : To convert NETEZZA SQL query format to the Gauss format.
 * </p>
 *
 *
 */
public class NetezzaSchemaMigrationService extends SchemaMigrationService {

    private NetezzaSchemaHandler schemaHandler = new NetezzaSchemaHandler();

    @Override
    public List<String> handleMigrationTask(List<String> inputList, String fileName, List<?> patterns,
            List<?> splitterPatterns) throws MigrationServiceException {
        // splitterPatterns is not passed on: schema statements get only space normalisation and
        // the Netezza pre-query changes.
        return schemaHandler.doSchemaProcess(inputList, fileName, patterns);
    }

    @Override
    public String handleMigrationTask(String input, String fileName, List<?> patterns, List<?> splitterPatterns)
            throws MigrationServiceException {
        String output = null;

        List<String> inputStatements = new ArrayList<>(1);
        inputStatements.add(input);

        List<String> outputList = schemaHandler.doSchemaProcess(inputStatements, fileName, patterns);

        // Each statement yields one entry even on failure; then the entry is whatever output the
        // handler held, which can be null.
        if (!outputList.isEmpty()) {
            output = outputList.get(0);
        } else {
            output = input;
        }

        return output;
    }

}
