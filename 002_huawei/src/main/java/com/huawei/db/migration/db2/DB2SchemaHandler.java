package com.huawei.db.migration.db2;

import com.huawei.db.migration.exception.MigrationServiceException;
import com.huawei.db.migration.util.ErrorLoggerUtility;
import com.huawei.db.migration.util.IGaussDBConstants;
import com.huawei.db.migration.util.MessageLoader;
import com.huawei.db.migration.util.QueryConversionUtility;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class handles schema related scripts.
 *
 */
public class DB2SchemaHandler {

  private static final Logger logger = LogManager.getLogger(DB2SchemaHandler.class);

  /**
   * This method perform core migration to convert query to proper gauss DB
   * query.
   * 
   * @param inputList
   *          is original input list
   * @param fileName
   *          it is name of file that currently under process.
   * @param patterns
   *          it contain List of Patterns.
   * @return List of string that have all converted query.
   * @throws MigrationServiceException
   *           This method may throw MigrationServiceException
   */
  public List<String> doSchemaProcess(List<String> inputList, String fileName, List<?> patterns)
      throws MigrationServiceException {

    String output = null;
    int position = 0;
    List<String> outputList = new ArrayList<String>(10);

    for (String input : inputList) {

      try {
        // Increment position by one.
        ++position;

        // A "~#~" suffix overrides the position counter in the same way as in the query handler. A
        // non-numeric suffix is caught as a failure.
        if (input.contains("~#~")) {
          String[] inputSplit = input.split("~#~");
          if (inputSplit.length > 1) {
            input = inputSplit[0];
            position = Integer.parseInt(inputSplit[1].trim());

          }
        }
        // Remove extra space from all keyword
        output = QueryConversionUtility.doRemoveExtraSpace(input);

        // Invoking pre processor.
        output = DB2PreQueryChanges.doPreSchemaChanges(output);

        outputList.add(output);

      } catch (MigrationServiceException e) {
        printException(e, fileName, output, outputList,
            MessageLoader.getMessage("queryProcessingError") + " " + fileName
                + " " + MessageLoader.getMessage("queryPosInfo") + position
                + IGaussDBConstants.NEW_LINE + "Error message :" + e.getMessage());
      } catch (RuntimeException e) {
        printException(e, fileName, output, outputList,
            MessageLoader.getMessage("queryProcessingError") + " " + fileName
                + " " + MessageLoader.getMessage("queryPosInfo") + position);
      }

    }

    return outputList;
  }

  /**
   * This method prints exception of schema migration.
   * @param e is generic exception.
   * @param fileName name of file currently getting processed.
   * @param output is converted query.
   * @param outputList is converted list of queries.
   * @param message is generic exception message.
   */
  private void printException(Exception e, String fileName, String output,
      List<String> outputList, String message) {
    // Every failure counts once overall and once against the file before it is logged.
    ErrorLoggerUtility.failedQryCnt();
    outputList.add(output);
    ErrorLoggerUtility.failedFileCnt(fileName);

    logger.error(ErrorLoggerUtility.getExceptionDetails(e) + " " + message);
  }
}
