package com.huawei.db.migration.db2;

import com.huawei.db.migration.exception.MigrationServiceException;
import com.huawei.db.migration.netezza.NetezzaQueryHandler;
import com.huawei.db.migration.util.ErrorLoggerUtility;
import com.huawei.db.migration.util.IGaussDBConstants;
import com.huawei.db.migration.util.MessageLoader;
import com.huawei.db.migration.util.QueryConversionUtility;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * DB2QueryHandler handles query migration process.
 *
 */
public class DB2QueryHandler {

  private static final Logger logger = LogManager.getLogger(DB2QueryHandler.class);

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
   * @param splitterPatterns
   *          it contain List of splitter Patterns.
   * @return List of string that have all converted query.
   */
  public List<String> doMigProcess(List<String> inputList, String fileName,
      List<?> patterns, List<?> splitterPatterns) {
    List<String> outputList = new ArrayList<>(10);
    int position = 0;
    String output = null;
    DB2PatternHandler objPatternHandler = null;

    for (String input : inputList) {

      try {
        // Increment position by one.
        ++position;

        // A "~#~" suffix carries the statement's original position. It replaces the running
        // counter, and later statements count on from it. A non-numeric suffix throws, and the
        // statement is logged as failed.
        if (input.contains("~#~")) {
          String[] inputQry = input.split("~#~");
          if (inputQry.length > 1) {
            input = inputQry[0];
            position = Integer.parseInt(inputQry[1].trim());

          }
        }
        // Remove extra space from all keyword
        String forInput = QueryConversionUtility.doRemoveExtraSpace(input);
        // The raw input is validated, while the unsupported check uses the space-normalised text.
        boolean isProperInput = QueryConversionUtility.preQueryValidator(input);

        String unSupportedCheck = QueryConversionUtility.supportedValidator(forInput);

        // A supported statement comes back from supportedValidator unchanged. Any difference means
        // the validator's text is emitted as-is, with no conversion.
        if (unSupportedCheck.equals(forInput) && isProperInput) {

          output = forInput;
          output = new NetezzaQueryHandler().doMigrateTranslate(output);

          // Invoking pre processor.
          output = DB2PreQueryChanges.doPreQueryChanges(output);

          // Invoke pattern handler
          if (objPatternHandler == null) {
        	objPatternHandler = new DB2PatternHandler();
          }
          output = objPatternHandler.doSplit(output, patterns, splitterPatterns, position);
        } else {
          output = unSupportedCheck;
          forInput = unSupportedCheck;
          logger.info(MessageLoader.getMessage("preValidationInfo"), ".", " ", fileName, " ",
              MessageLoader.getMessage("queryPosInfo"), position);
        }
        outputList.add(output);
      } catch (MigrationServiceException e) {
        // Failures still append an entry, so the output list keeps one entry per input.
        printException(fileName, outputList, position, output, e,
            MessageLoader.getMessage("queryProcessingError") + " " + fileName + " "
                + MessageLoader.getMessage("queryPosInfo") + position
                + IGaussDBConstants.NEW_LINE + "Error message :" + e.getMessage());

      } catch (RuntimeException e) {
        printException(fileName, outputList, position, output, e,
            MessageLoader.getMessage("queryProcessingError") + " " + fileName + " "
                + MessageLoader.getMessage("queryPosInfo") + position);

      }
    }
    return outputList;
  }

  /**
   * This method get exception details.
   * @param fileName is name of file currently getting processed.
   * @param outputList is converted list of original queries.
   * @param position is exact input position of query.
   * @param output is properly converted query.
   * @param e is generic exception.
   * @param message is generic exception message.
   */
  private void printException(String fileName, List<String> outputList, int position,
      String output, Exception e, String message) {
    // Counts the failure both overall and against this file.
    ErrorLoggerUtility.failedQryCnt();
    ErrorLoggerUtility.failedFileCnt(fileName);
    logger.error(ErrorLoggerUtility.getExceptionDetails(e) + " " + message);
    outputList.add(output);
  }

}
