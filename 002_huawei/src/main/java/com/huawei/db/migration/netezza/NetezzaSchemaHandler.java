package com.huawei.db.migration.netezza;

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
 *
 *
 * <p>
 * Class Name    : NetezzaSchemaHandler.java
 * </p>
 * <p>
 * Purpose       : Handles NETEZZA SQL schema statements.
 * </p>
 *
 *
 */
public class NetezzaSchemaHandler {

    private static final Logger logger = LogManager.getLogger(NetezzaSchemaHandler.class);

    /**
     * <p>
     * Method Name : doSchemaProcess().
     * </p>
     * <p>
     * Purpose     : Do The Main Task of Converting NETEZZA schema statements
     * to Gauss.
     * </p>
     *
     * @param  inputList                    asList_param
     * @param  fileName                     asString_param
     * @param  patterns                     asList_param
     * @throws MigrationServiceException 
     */
    public List<String> doSchemaProcess(List<String> inputList, String fileName, List<?> patterns) throws MigrationServiceException {

        String output = null;
        int position = 0;
        List<String> outputList = new ArrayList<>(10);

        for (String input : inputList) {

            try {
                // Position counts statements from 1. A "~#~" suffix replaces it, and later
                // statements count on from that value. A non-numeric suffix throws
                // NumberFormatException, which the RuntimeException handler logs.
                position++;
                // get QueryPosition from comment and execute query
                if(input.contains("~#~")){
                    String[] inputSplit = input.split("~#~");
                    if(inputSplit.length > 1){
                        input=inputSplit[0];
                        position = Integer.parseInt(inputSplit[1].trim());
                    }
                }
                // Extra spaces are removed first, so the pre-query changes work on normalized
                // text.
                output = QueryConversionUtility.doRemoveExtraSpace(input);
                output = NetezzaPreQueryChanges.doPreQueryChanges(output);

                outputList.add(output);



            } catch (MigrationServiceException e) {
                // Failures are logged and counted, not rethrown, so processing continues with the
                // next statement.
                printException(e, fileName, output, outputList,
                        MessageLoader.getMessage("queryProcessingError") + " "
                        + fileName + " "
                        + MessageLoader.getMessage("queryPosInfo") + position
                        + IGaussDBConstants.NEW_LINE + "Error message :" + e.getMessage());

            } catch (RuntimeException e) {
                printException(e, fileName, output, outputList,
                        MessageLoader.getMessage("queryProcessingError") + " "
                        + fileName + " "
                        + MessageLoader.getMessage("queryPosInfo") + position);
            }

        }

        return outputList;

    }

    /**
     * <p>
     * Method Name : printException().
     * </p>
     * <p>
     * Purpose     : To print error details in the logger file.
     * </p>
     *
     * @param  e                            asObject_param
     * @param  fileName                     asString_param
     * @param  output                       asString_param
     * @param  outputList                   asList_param
     * @param  message                      asString_param
     */
    private void printException(Exception e, String fileName, String output, List<String> outputList,
            String message) {

        // The failed query and file are counted, and output is appended so every input statement
        // keeps one output entry.
        ErrorLoggerUtility.failedQryCnt();

        /**
         * Add the failed query string in outputList.
         */
        outputList.add(output);

        /**
         * failed file count.
         */
        ErrorLoggerUtility.failedFileCnt(fileName);

        logger.error(ErrorLoggerUtility.getExceptionDetails(e) + " " + message);


    }

}
