/*
 * Converts a list of SQL statements one at a time. Each statement has its extra spaces removed, is
 * validated, gets the common pre-changes, is classified against the bulk split patterns, and is
 * handed to a query or schema migration service chosen by that class. The three pattern lists are
 * loaded from the JSON parser once per call and passed down unchanged. A statement that fails with
 * a runtime exception is emitted as its original text, counted as failed and logged, so the result
 * keeps one entry per input, in input order.
 */
package com.huawei.db.migration.db2;

import com.huawei.db.migration.database.bo.IBulkSplitPatternsBO;
import com.huawei.db.migration.database.bo.IQueryPatternsBO;
import com.huawei.db.migration.database.bo.IQuerySplitterPatternsBO;
import com.huawei.db.migration.exception.MigrationServiceException;
import com.huawei.db.migration.interfaces.IMigrationTaskService;
import com.huawei.db.migration.parser.GenericJSONParser;
import com.huawei.db.migration.util.ErrorLoggerUtility;
import com.huawei.db.migration.util.MessageLoader;
import com.huawei.db.migration.util.ProgressUtil;
import com.huawei.db.migration.util.QueryConversionUtility;
import com.huawei.db.migration.util.QueryUtilityExt;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**This class handles the bulk process. It performs the pre DB2 pre-process and external function call for 
 * specific batch to migrate each and every query of batch.
 */
public class DB2BulkHandler {
    private static final Logger logger = LogManager.getLogger(DB2BulkHandler.class);

    /**
     * Returns a list the same length as inputList. A progress tick is printed after every
     * statement, whether it converted or failed.
     */
    public List<String> doBulkProcess(List<String> inputList, String fileName, List<?> bulkPatterns) {
        GenericJSONParser objJSONParser = new GenericJSONParser();
        List<IQueryPatternsBO> queryPatterns = (List<IQueryPatternsBO>) objJSONParser.getJSONObject("db2-query");
        List<IQuerySplitterPatternsBO> querySplitterPatterns = (List<IQuerySplitterPatternsBO>) objJSONParser
                .getJSONObject("db2-query-splitter");
        List<IQueryPatternsBO> schemaPatterns = (List<IQueryPatternsBO>) objJSONParser.getJSONObject("db2-schema");
        List<IBulkSplitPatternsBO> bulkSplitPatterns = (List<IBulkSplitPatternsBO>) bulkPatterns;
        int position = 0;
        String output = null;
        // Declared outside the loop, so each classification call receives the type found for the
        // previous statement as its starting value.
        String migrationType = null;
        List<String> outputList = new ArrayList<>(inputList.size());
        for (String input : inputList) {
            output = QueryConversionUtility.doRemoveExtraSpace(input);
            try {
                // The validator hands back the statement itself when nothing unsupported is found,
                // so any difference from the input marks the statement as unsupported.
                String unSupportedCheck = QueryConversionUtility.supportedValidator(output);

                if ((!QueryConversionUtility.preQueryValidator(output)) || (!(unSupportedCheck.equals(output)))) {
                    // this is to catch the special characters & Unsupported keywords.
                    output = unSupportedCheck;
                    throw new MigrationServiceException(MessageLoader.getMessage("preValidationInfo") + ".");
                }
                output = DB2PreQueryChanges.doAddCommonChangesForBothBulkAndBlogic(output);
                migrationType = QueryUtilityExt.findMigrationType(bulkSplitPatterns, migrationType, output);
                output = doMigrateBulk(migrationType, output, fileName, queryPatterns, querySplitterPatterns,
                        schemaPatterns, position);
            } catch (RuntimeException msg) {
                // On failure the untouched input is emitted, not the partly converted text, so no
                // half-migrated SQL reaches the output.
                output = input;
                logger.error(ErrorLoggerUtility.getExceptionDetails(msg) + " " + msg.getMessage());
                handleRunTimeException(fileName, outputList, position);
            }
            // Placed after the try/catch so that success and failure both add exactly one entry at
            // this statement's index.
            outputList.add(output);
            ProgressUtil.printProgress();
        }
        return outputList;
    }

    /**
     * Applies the bulk-only pre-changes, dispatches to the service for the migration type, and
     * then turns the two placeholder tokens back into EXTRACT and from.
     */
    private String doMigrateBulk(String migrationType, String input, String fileName,
            List<IQueryPatternsBO> queryPatterns, List<IQuerySplitterPatternsBO> querySplitterPatterns,
            List<IQueryPatternsBO> schemaPatterns, int position) {
        String output = input;
        output = DB2PreQueryChanges.doPreBulkChanges(output);

        output = doCallMigrationTypeService(migrationType, output, fileName, queryPatterns, querySplitterPatterns,
                schemaPatterns, position);
        // restore the placeholders protected during migration
        output = output.replace("~EXT~SB~PTRN~", "EXTRACT");
        output = output.replace("~FRM~SB~PTRN~", "from");

        return output;
    }

    private String doCallMigrationTypeService(String migtype, String inputSql, String fileName,
            List<IQueryPatternsBO> queryPatterns, List<IQuerySplitterPatternsBO> querySplitterPatterns,
            List<IQueryPatternsBO> schemaPatterns, int position) throws MigrationServiceException {
        String output = inputSql;
        IMigrationTaskService objTaskService = null;
        Map<String, String> queryMap = null;
        String input = null;
        int queryCount = 0;
        // The position is appended behind a ~#~ marker so it travels with the statement through
        // the service. For example, at position 0, "SELECT 1 FROM T" is sent as "SELECT 1 FROM
        // T~#~0".
        StringBuffer inputQuery = new StringBuffer(inputSql);
        inputQuery.append("~#~").append(position);
        // Switching on a null type throws NullPointerException, which doBulkProcess records as a
        // failed statement. An unknown type falls to default, so the marked input passes through
        // unchanged.
        switch (migtype) {
        case "Query":
            objTaskService = new DB2QueryMigrationService();
            output = objTaskService.handleMigrationTask(inputQuery.toString(), fileName, queryPatterns,
                    querySplitterPatterns);
            break;
        case "Schema":
            objTaskService = new DB2SchemaMigrationService();
            output = objTaskService.handleMigrationTask(inputQuery.toString(), fileName, schemaPatterns,
                    querySplitterPatterns);
            break;
        case "Schema with Query":
            // The LinkedHashMap keeps the extracted queries in the order they were found. They are
            // migrated separately with the query service and then put back into the schema output
            // through the ##QUERY## placeholder.
            queryMap = new LinkedHashMap<>(10);
            input = QueryConversionUtility.doGetSchemaQueries(inputQuery.toString(), queryMap, queryCount);
            objTaskService = new DB2SchemaMigrationService();
            output = objTaskService.handleMigrationTask(input, fileName, schemaPatterns, querySplitterPatterns);
            queryMap = QueryConversionUtility.doMigrateSchemaQueries(fileName, queryPatterns, querySplitterPatterns,
                    queryMap, new DB2QueryMigrationService());
            output = QueryConversionUtility.doReplaceFunctionVariables(output, queryMap, "##QUERY##");
            break;
        default:
            break;
        }

        output = QueryConversionUtility.canonicalizeString(output);
        // Everything from the first marker onward is cut, so "SELECT 1 FROM T~#~0" comes back as
        // "SELECT 1 FROM T". This happens after canonicalising so that the marker is still present
        // to split on.
        if (output.contains("~#~")) {
            output = output.split("~#~")[0];
        }
        return output;
    }

    /**
     * Increments the per-file and total failed-query counters, then logs the file name and
     * statement position.
     */
    private void handleRunTimeException(String fileName, List<String> outputList, int position) {
        ErrorLoggerUtility.failedFileCnt(fileName);
        ErrorLoggerUtility.failedQryCnt();
        logger.error("Error occurred while processing input in Bulk Migration. " + fileName + " "
                + MessageLoader.getMessage("queryPosInfo") + position);
    }

}
