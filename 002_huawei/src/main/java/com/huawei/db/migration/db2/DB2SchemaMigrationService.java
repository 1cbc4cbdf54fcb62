package com.huawei.db.migration.db2;

import com.huawei.db.migration.exception.MigrationServiceException;
import com.huawei.db.migration.services.SchemaMigrationService;

import java.util.ArrayList;
import java.util.List;

/**
 * Migration class performs migration of DB2 schema scripts(creation and
 * modification of DB objects) to proper GaussDB equivalent, it passes list of
 * original DB2 queries to proper methods for further DB2 to GaussDB
 * migration.
 *
 */
public class DB2SchemaMigrationService extends SchemaMigrationService {

  /**
   * Each service instance uses its own schema handler.
   */
  private DB2SchemaHandler schemaHandler = new DB2SchemaHandler();

  /**
   * This method handles schema related scripts.
   *
   * @param inputList                   is original DB2 queries
   * @param fileName                    is name of source file
   * @param patterns                    are patterns that will be handled
   * @param splitterPatterns            are splitter patterns
   * @return list of string that have all converted query.
   * @throws MigrationServiceException
   *           migrateQuery method throws exception
   */
  @Override
  public List<String> handleMigrationTask(List<String> inputList, String fileName,
      List<?> patterns, List<?> splitterPatterns) throws MigrationServiceException {
    // splitterPatterns is not passed on and has no effect for schema scripts.
    return schemaHandler.doSchemaProcess(inputList, fileName, patterns);
  }

  @Override
  public String handleMigrationTask(String input, String fileName, List<?> patterns,
      List<?> splitterPatterns) throws MigrationServiceException {
    // The single statement is wrapped in a list. Since the handler adds one entry per input, the
    // first element is its result. The input is returned only if the list comes back empty.
    String output = null;
    List<String> inputStatements = new ArrayList<>(1);
    inputStatements.add(input);
    List<String> outputList = schemaHandler.doSchemaProcess(inputStatements, fileName, patterns);

    if (!outputList.isEmpty()) {
      output = outputList.get(0);
    } else {
      output = input;
    }
    return output;
  }

}
