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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Handler class for DB2 base logic
 */
public class DB2BLogicHandler {

    /**
     * logger instance
     */
    private static final Logger logger = LogManager.getLogger(DB2BLogicHandler.class);

    /**
     * method to do PL/SQL UDF process
     * 
     * @param inputList is to set query lines
     * @param fileName to set input query file name
     * @param bLogicPatterns to set DB2BLogic Patterns
     * @return the output list
     */
    public List<String> doBLogicProcess(List<String> inputList, String fileName, List<?> bLogicPatterns) {
        // The output list gets exactly one entry per input entry, in the same order, failed
        // entries included.
        List<String> outputList = new ArrayList<>(inputList.size());
        int position = 0;
        String output = null;
        String input = null;
        // The elements are cast only when they are used; a wrong element type throws
        // ClassCastException inside the try below, so that entry is logged and kept unconverted.
        List<IBulkSplitPatternsBO> bLogicSplitPatterns = (List<IBulkSplitPatternsBO>) bLogicPatterns;
        while (position < inputList.size()) {
            try {
                input = inputList.get(position);
                output = QueryConversionUtility.doRemoveExtraSpace(input);
                output = doProcessFnProc(fileName, bLogicSplitPatterns, position, output);
                outputList.add(output);
            } catch (RuntimeException e) {
                handleException(e, fileName, position);
                // A failed entry keeps its original text so output positions still line up with
                // input positions.
                outputList.add(input);
            }
            position++;
            // Progress ticks once per entry, whether or not the entry failed.
            ProgressUtil.printProgress();
        }
        return outputList;
    }

    /**
     * method to handle exception during BLogic processing
     * 
     * @param e to get exception
     * @param fileName to input query file name
     * @param position is to get input query position
     */
    private void handleException(Exception e, String fileName, int position) {
        // One failure counts as a processed query and as a failed query, and it also marks the
        // file as failed.
        ErrorLoggerUtility.updateQryCnt();
        ErrorLoggerUtility.failedQryCnt();
        ErrorLoggerUtility.failedFileCnt(fileName);
        // position is 0-based and is logged as position + 1, so the first entry reads as 1.
        logger.error(ErrorLoggerUtility.getExceptionDetails(e)
                + " Error occurred while processing input in BLogic Migration. " + fileName + " "
                + MessageLoader.getMessage("queryPosInfo") + (position + 1));
    }

    /**
     * method to process PL/SQL Function or Procedure.
     * 
     * @param fileName to get input file name
     * @param bLogicSplitPatterns patterns
     * @param position the query position
     * @param input query
     * @return output query
     */
    private String doProcessFnProc(String fileName, List<IBulkSplitPatternsBO> bLogicSplitPatterns, int position,
            String input) {
        String output = input;
        Map<String, String> quoteMap;
        boolean isExcludePatternValidation;
        // The pre-changes run once, before any type is tried, so every exclude check sees the
        // changed text.
        output = DB2PreQueryChanges.doPreBLogicChanges(output);
        output = DB2PreQueryChanges.doAddCommonChangesForBothBulkAndBlogic(output);
        for (IBulkSplitPatternsBO typeBO : bLogicSplitPatterns) {
            // quoted literals are masked while the exclude patterns are checked
            quoteMap = new HashMap<>(10);
            // Quoted literals are swapped for numbered placeholders so that text inside quotes
            // cannot trigger an exclude pattern. A fresh map is used each time because the restore
            // step below reads only this map.
            output = QueryConversionUtility.getSingleOrDoubleQuoteMap(output, quoteMap, "'", "\\'.*?\\'", "~#~~#~~");
            isExcludePatternValidation = QueryConversionUtility.excludePatternValidation(
                    typeBO.getExcludePattern(), output);
            // Quotes are put back before any conversion, so the migration works on the real
            // literals.
            output = QueryConversionUtility.getRplFromMap(output, quoteMap, "(~#~~#~~\\d+#)");
            if (isExcludePatternValidation) {
                output = doMigrateDBObjects(fileName, position, output, typeBO);
                // Only the first type that passes its check is applied, so the order of the
                // pattern list decides the result. If no type passes, the text is returned with
                // only the pre-changes applied.
                break;
            }
        }
        return output;
    }

    /**
     * private method to do matching and calling migration service as per the provided type.
     * 
     * @param fileName for finding fine name for PL/SQL Object
     * @param position for finding line position for PL/SQL Object
     * @param inputQuery is to set input query for conversion
     * @param typeBO to set DB2BLogic System Function for Type class
     * @return the inputQuery value
     * @throws MigrationServiceException exception
     */
    private String doMigrateDBObjects(String fileName, int position, String inputQuery, IBulkSplitPatternsBO typeBO)
            throws MigrationServiceException {
        String output = inputQuery;
        String taskName = typeBO.getName();
        // Only "DML Pattern" converts anything; other names fall through unchanged but still get
        // the marker replacement below.
        switch (taskName) {
        case "DML Pattern":
            output = doHandleDMLPattern(fileName, position, inputQuery, typeBO);
            break;

        default:
            break;
        }
        // These markers become EXTRACT and from again after conversion, for every type.
        output = output.replace("~EXT~SB~PTRN~", "EXTRACT");
        output = output.replace("~FRM~SB~PTRN~", "from");
        return output;
    }

    /**
     * private method to handle DML Pattern for PL/SQL Object.
     * 
     * @param fileName to set input file name for PL/SQL object
     * @param position to set query position for PL/SQL Object
     * @param inputQuery to set input query
     * @param typeBO to set DB2BLogic System Function for Type class
     * @return the output value
     */
    private String doHandleDMLPattern(String fileName, int position, String inputQuery, IBulkSplitPatternsBO typeBO) {
        String output = inputQuery;
        String outputSQL;
        GenericJSONParser objJSONParser = new GenericJSONParser();

        // All four pattern lists are loaded again on every call, that is, once per input entry
        // that reaches this method.
        List<IQueryPatternsBO> queryPatterns = (List<IQueryPatternsBO>) objJSONParser.getJSONObject("db2-query");
        List<IQuerySplitterPatternsBO> querySplitterPatterns;
        querySplitterPatterns = (List<IQuerySplitterPatternsBO>) objJSONParser
                .getJSONObject("db2-query-splitter");
        List<IBulkSplitPatternsBO> bLogicSplitter;
        bLogicSplitter = (List<IBulkSplitPatternsBO>) objJSONParser.getJSONObject("db2-blogic-splitter");
        List<IQueryPatternsBO> schemaPatterns = (List<IQueryPatternsBO>) objJSONParser.getJSONObject("db2-schema");
        Pattern pattern;
        Matcher matcher;
        boolean isExcludePatternValidation;
        Pattern patternSplitter;
        Matcher matcherSplitter;
        // The finder pattern is matched case-insensitively and has to define at least two groups,
        // because group 2 is taken as the statement.
        pattern = Pattern.compile(typeBO.getFinderPattern(), Pattern.CASE_INSENSITIVE);
        // The matcher keeps scanning the original text; the replacements made to output below do
        // not move its positions.
        matcher = pattern.matcher(output);
        while (matcher.find()) {
            String tempQuery = matcher.group(2);
            String migrationType = "";

            // The first splitter whose exclude check passes and whose finder matches sets the
            // type. If none does, the type stays "" and the service call throws for the whole
            // entry.
            for (IBulkSplitPatternsBO identifierBO : bLogicSplitter) {
                isExcludePatternValidation = QueryConversionUtility.excludePatternValidation(
                        identifierBO.getExcludePattern(), tempQuery);
                if (isExcludePatternValidation) {
                    patternSplitter = Pattern.compile(identifierBO.getFinderPattern(), Pattern.CASE_INSENSITIVE);
                    matcherSplitter = patternSplitter.matcher(tempQuery);
                    if (matcherSplitter.find()) {
                        migrationType = identifierBO.getName();
                        break;
                    }
                }
            }
            outputSQL = doCallMigrationTypeService(migrationType, tempQuery, fileName, queryPatterns,
                    querySplitterPatterns, schemaPatterns, position);
            // A leading space lost during conversion is added back so the statement does not join
            // onto the token before it.
            if (tempQuery.startsWith(" ") && !outputSQL.startsWith(" ")) {
                outputSQL = " " + outputSQL;
            }
            // String.replace changes every occurrence of this text, not only the current match.
            output = output.replace(tempQuery, outputSQL);
            ProgressUtil.printProgress();
        }
        return output;
    }

    /**
     * private method to do matching and calling migration service as per the provided type.
     * 
     * @param migrationtype is the type of do perform query migration
     * @param inputSql is to set input query for conversion
     * @param fileName for finding fine name for PL/SQL Object
     * @param queryPatterns is to set DB2 PL/SQL Patterns for Query
     * @param querySplitterPatterns is to set DB2 PL/SQL Patterns for Splitter Query
     * @param schemaPatterns is to set DB2 PL/SQL Patterns for DDL Query
     * @param position is to set input query position
     * @return the outputSQL value
     * @throws MigrationServiceException exception
     */
    private String doCallMigrationTypeService(String migrationtype, String inputSql, String fileName,
            List<IQueryPatternsBO> queryPatterns, List<IQuerySplitterPatternsBO> querySplitterPatterns,
            List<IQueryPatternsBO> schemaPatterns, int position) throws MigrationServiceException {
        IMigrationTaskService objTaskService = null;
        String outputSQL = inputSql;
        String input;
        Map<String, String> queryMap;
        int queryCnt = 0;
        StringBuffer inputQuery = new StringBuffer(inputSql);
        // The position is carried through the services as a suffix, e.g. "SELECT 1" at position 3
        // goes in as "SELECT 1~#~3".
        inputQuery.append("~#~").append(position);
        switch (migrationtype) {
        case "Query":
            objTaskService = new DB2QueryMigrationService();
            outputSQL = objTaskService.handleMigrationTask(inputQuery.toString(), fileName, queryPatterns,
                    querySplitterPatterns);
            break;

        case "Schema":
            objTaskService = new DB2SchemaMigrationService();
            outputSQL = objTaskService.handleMigrationTask(inputQuery.toString(), fileName, schemaPatterns,
                    querySplitterPatterns);
            break;

        case "Schema with Query":
            queryMap = new LinkedHashMap<>(10);
            // Embedded queries are lifted into queryMap and marked, so the schema service sees
            // only DDL. They are converted separately and then put back at the "##QUERY##"
            // markers.
            input = QueryConversionUtility.doGetSchemaQueries(inputQuery.toString(), queryMap, queryCnt);
            objTaskService = new DB2SchemaMigrationService();
            outputSQL = objTaskService.handleMigrationTask(input, fileName, schemaPatterns, querySplitterPatterns);
            queryMap = QueryConversionUtility.doMigrateSchemaQueries(fileName, queryPatterns, querySplitterPatterns,
                    queryMap, new DB2QueryMigrationService());
            outputSQL = QueryConversionUtility.doReplaceFunctionVariables(outputSQL, queryMap, "##QUERY##");

            break;

        default:
            // The position in this message is 0-based, unlike the position in the error log.
            throw new MigrationServiceException(
                    "PL/SQL object contains incorrect DDL/Query. Please check the script.. " + fileName + " "
                            + MessageLoader.getMessage("queryPosInfo") + position);
        }
        if (outputSQL.contains("~#~")) {
            // Everything from the first "~#~" on is dropped, which removes the position suffix,
            // e.g. "x~#~3" becomes "x".
            outputSQL = outputSQL.split("~#~")[0];
        }
        return outputSQL;
    }
}
