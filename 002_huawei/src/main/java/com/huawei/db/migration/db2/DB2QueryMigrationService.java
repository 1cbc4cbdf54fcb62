package com.huawei.db.migration.db2;

import com.huawei.db.migration.exception.MigrationServiceException;
import com.huawei.db.migration.services.QueryMigrationService;

import java.util.ArrayList;
import java.util.List;

/**
 * Migration class performs migration of DB2 queries to proper GaussDB
 * equivalent, it passes list of original DB2 queries to proper methods for
 * further DB2 to GaussDB migration.
 *
 */

public class DB2QueryMigrationService extends QueryMigrationService {

  /**
   * Each service instance uses its own handler.
   */
  private DB2QueryHandler queryHandler = new DB2QueryHandler();

  /**
   * This method passes list of original queries to proper methods for further
   * DB2 to GaussDB migration.
   *
   * @param inputList                   is original DB2 queries
   * @param fileName                    is name of source file
   * @param patterns                    it contain List of Patterns.
   * @param splitterPatterns            it contain List of splitter Patterns.
   * @return list of string that have all converted query.
   * @throws MigrationServiceException migrateQuery method throws exception
   */
  @Override
  public List<String> handleMigrationTask(List<String> inputList, String fileName,
      List<?> patterns, List<?> splitterPatterns) throws MigrationServiceException {
    return queryHandler.doMigProcess(inputList, fileName, patterns, splitterPatterns);
  }

  @Override
  public String handleMigrationTask(String input, String fileName, List<?> patterns,
      List<?> splitterPatterns) throws MigrationServiceException {
    // doMigProcess adds one entry per input on every caught path, so the first element is this
    // statement's result. It can be null if the statement failed before any output was set. The
    // input is returned only if the list comes back empty.
    String output = null;
    List<String> inputStatements = new ArrayList<>(1);
    inputStatements.add(input);
    List<String> outputList = queryHandler.doMigProcess(inputStatements, fileName, patterns, splitterPatterns);
    if (!outputList.isEmpty()) {
      output = outputList.get(0);
    } else {
      output = input;
    }
    return output;
  }

}
