/*
 * Converts a list of Teradata SQL statements one at a time into target SQL, then post-processes
 * all results together as one script. doBulkProcess loads the query, splitter and schema patterns
 * once. Each statement that passes preQueryValidator goes through doBLogicPreProcess and then
 * doBLogicProcess. doBLogicPreProcess applies date and keyword pre-changes, picks a migration
 * type, sends the text to a query or schema service through doCallMigrationTypeService, and
 * applies the post steps in getOutputValue. doBLogicProcess rewrites REPLACE FUNCTION. A statement
 * that throws a RuntimeException is counted as failed and kept unchanged. After the loop,
 * doProcessBteqCommand joins every output into one string, applies BTEQ or dot-command handling
 * and fixed rewrites, and leaves that string as the list's only element.
 */
package com.huawei.db.migration.teradata;

import com.huawei.db.migration.database.bo.IBulkSplitPatternsBO;
import com.huawei.db.migration.database.bo.IQueryPatternsBO;
import com.huawei.db.migration.database.bo.IQuerySplitterPatternsBO;
import com.huawei.db.migration.exception.MigrationServiceException;
import com.huawei.db.migration.interfaces.IMigrationTaskService;
import com.huawei.db.migration.parser.GenericJSONParser;
import com.huawei.db.migration.util.ErrorLoggerUtility;
import com.huawei.db.migration.util.FeatureLoader;
import com.huawei.db.migration.util.FeatureLoaderExtended;
import com.huawei.db.migration.util.IGaussDBConstants;
import com.huawei.db.migration.util.MessageLoader;
import com.huawei.db.migration.util.ProgressUtil;
import com.huawei.db.migration.util.QueryConversionUtility;
import com.huawei.db.migration.util.QueryUtilityExt;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class handles the bulk processing of Teradata service.
 */
public class TeradataBulkHandler {
    /**
     * Static, so it is shared by every instance in the JVM; the only caller of the setter in this
     * class passes true on each loop pass, and nothing here sets it back to false.
     */
    private static boolean bulkHandlerFlag = false;
    private static final Logger logger = LogManager.getLogger(TeradataBulkHandler.class);

    private static void setBulkHandlerFlag(boolean bulkHandlerFlag) {
        TeradataBulkHandler.bulkHandlerFlag = bulkHandlerFlag;
    }

    
    /**
     * Lets other code see whether a bulk run in this class has started processing statements.
     */
    public static boolean isBulkHandlerFlag() {
        return bulkHandlerFlag;
    }


    /**
     * This method is used for handling the bulk process.
     * 
     * @param inputList
     * @param fileName
     * @param bulkPatterns
     * @return
     */
    public List<String> doBulkProcess(final List<String> inputList, final String fileName, final List<?> bulkPatterns)
            throws MigrationServiceException {
        // Sized for one output per input, although doProcessBteqCommand later collapses the list
        // to a single element.
        List<String> outputList = new ArrayList<>(inputList.size());
        GenericJSONParser objJSONParser = new GenericJSONParser();
        // The pattern lists are read once per call and reused for every statement in the loop; the
        // casts are unchecked, so a wrong element type only fails where an element is used.
        List<IQueryPatternsBO> queryPatterns = (List<IQueryPatternsBO>) objJSONParser
                .getJSONObject("teradata-query");
        List<IQuerySplitterPatternsBO> querySplitterPatterns = (List<IQuerySplitterPatternsBO>) objJSONParser
                .getJSONObject("teradata-query-splitter");

        final List<IQueryPatternsBO> schemaPatterns = (List<IQueryPatternsBO>) objJSONParser
                .getJSONObject("teradata-schema");

        // In the call from TeradataBulkMigrationService this list is the caller's queryPatterns
        // argument, used here as the patterns that decide each statement's migration type.
        List<IBulkSplitPatternsBO> bulkSplitPatterns = (List<IBulkSplitPatternsBO>) bulkPatterns;

        // One-based statement number used in error messages: the first statement (i = 0) is
        // reported as position 1.
        int position = 0;
        String output = null;
        String migrationType = null;

        for (int i = 0; i < inputList.size(); i++) {
            String input = QueryConversionUtility.doRemoveExtraSpace(inputList.get(i));
            setBulkHandlerFlag(true);
            position++;
			// Output starts as the space-normalized input, so a blank statement or a lone ';' that
			// skips conversion is passed through as it is.
			output = input;
            migrationType = "";
            try {
                // Statements that fail pre-validation are accepted only when empty or just ';';
                // any other text raises a pre-validation error.
                if (QueryConversionUtility.preQueryValidator(input)) {
                    output = doBLogicPreProcess(inputList, fileName, queryPatterns, querySplitterPatterns,
                            schemaPatterns, bulkSplitPatterns, position, migrationType, i, input);
                    output = doBLogicProcess(output);
                }
                else {
                    String inputTrim = input.trim();
                    if (!inputTrim.isEmpty() && !";".equals(inputTrim)) {
                        // MigrationServiceException is unchecked (doProcessBteqCommand throws it
                        // without declaring it), so this lands in the catch below and the
                        // statement is counted as failed and kept unchanged.
                        throw new MigrationServiceException(MessageLoader.getMessage("preValidationInfo") + ".");
                    }
                }
            }
            catch (RuntimeException e) {
                logger.error(ErrorLoggerUtility.getExceptionDetails(e) + " " + e.getMessage());
                handleRuntimeException(fileName, outputList, position, input);
                // Resets output because doBLogicPreProcess may already have set it before a later
                // step threw; the original text is kept instead of a half-converted one.
                output = input;
            }

            // Exactly one element is added per input, so list index i matches input index i until
            // the whole list is joined.
            outputList.add(output);
            ProgressUtil.printProgress();
        }
        // Runs outside the per-statement catch, so an error here propagates out of doBulkProcess.
        doProcessBteqCommand(outputList);
        return outputList;
    }

    /**
     * The order matters. Date FROM handling and the pre-changes run before the migration type is
     * chosen. Comment partitions are swapped out before the migration service sees the text and
     * restored afterwards in getOutputValue. inputValidator, the pre-changed text, is passed on to
     * transformOutput for the transaction check.
     */
    private String doBLogicPreProcess(final List<String> inputList, final String fileName,
            final List<IQueryPatternsBO> queryPatterns, final List<IQuerySplitterPatternsBO> querySplitterPatterns,
            final List<IQueryPatternsBO> schemaPatterns, final List<IBulkSplitPatternsBO> bulkSplitPatterns, int position,
            String migrationType, int i, String input) {
        TeradataDateFormatUtility dateUtility = new TeradataDateFormatUtility();
        String ipQry = dateUtility.getFrom(input);
        String output;
        String inputValidator = TeradataQueryKeywordReplacer.doPreChangesOnInput(ipQry);

        // The dispatch handles "Query", "Schema", "Schema with Query" and "View with Query"; any
        // other value makes doCallMigrationTypeService throw.
        String migType = QueryUtilityExt.findMigrationType(bulkSplitPatterns, migrationType, inputValidator);

        // Whatever doHandleCommentPartition stores here is put back key by value in
        // doRetrieveCustomChanges; the LinkedHashMap keeps the restore order equal to the
        // insertion order.
        Map<String, String> multiCommentMap = new LinkedHashMap<>(10);
        output = TeradataPartitionByComment.doHandleCommentPartition(inputValidator, multiCommentMap,
                migType);
        output = TeradataQueryKeywordReplacer.doPreBulkChanges(output);

        output = doCallMigrationTypeService(migType, output, fileName, queryPatterns, querySplitterPatterns,
                schemaPatterns, position);
        output = getOutputValue(inputList, output, i, inputValidator, multiCommentMap);
        return output;
    }
    /**
     * It handles the bteq command which cam come with input sql query and convert it into respective sql query.
     * 
     * @param outputList - List<String>
     * @throws MigrationServiceException
     */
    private void doProcessBteqCommand(final List<String> outputList) {
    	String bteqOutput;
        try {
            String fullQuery, query;
            // With terdataUtilities on, the whole script goes through the BTEQ handler. Otherwise,
            // lone dot commands are dropped and .EXPORT is turned into COPY.
            if (FeatureLoader.getBooleanProperty("terdataUtilities")) {

                // Statements are joined with single spaces, so the BTEQ handler sees the full
                // script at once and can handle commands that span statements.
                fullQuery = String.join(" ", outputList);
                outputList.clear();
                bteqOutput = TeradataBteqHandler.doBteqProcess(fullQuery);
                
                // The DECLARE check picks the transaction words in doBTChanges: BEGIN/end when the
                // script declares variables, START TRANSACTION/COMMIT otherwise.
                boolean hasDeclare = bteqOutput.contains("DECLARE ");
                bteqOutput = doBTChanges(bteqOutput, hasDeclare);
                
                outputList.add(bteqOutput);
            }
            else {
                
                // Here dsqlSupport is only reported as an invalid setting; it does not change the
                // conversion.
                if (FeatureLoaderExtended.getBooleanProperty("dsqlSupport")) {
                    logger.error("Error: dsqlSupport can be set to true only if the terdataUtilities is set to true.");
                }
                for(int i=0;i < outputList.size();i++){
                    query = outputList.get(i);
                    // A statement that is only a dot command, from a leading '.' to a final ';'
                    // (for example ".LOGON x;"), becomes an empty string unless it mentions
                    // export; the empty element stays in the list and adds only a space when
                    // joined.
                    if (query.matches("(?i)^\\s*\\..*?;\\s*$")
                            && !QueryConversionUtility.containsCheck(query, "export")) {
                        query = query.replaceAll("(?i)^\\s*\\..*?;\\s*$", "");
                        outputList.set(i, query);
                    }
                }
                fullQuery = String.join(" ", outputList);
                outputList.clear();
                if (QueryConversionUtility.containsCheck(fullQuery, ".export")) {
                    // Example: ".EXPORT FILE=out.txt; SELECT a FROM t;" gives "COPY ( SELECT a
                    // FROM t ) TO 'out.txt' CSV HEADER DELIMITER E'<tab>';", where the delimiter
                    // is a literal tab character; the file name is the text up to the first ';'.
                    fullQuery = fullQuery.replaceAll(
                        "(?i)\\.\\s*export\\s+file\\s*\\=?\\s*(.*?);\\s*(select.*?);",
                        "COPY ( $2 ) TO '$1' CSV HEADER DELIMITER E'\t';");
                }
                outputList.add(fullQuery);
            }

            // Both branches leave one string, which is joined again so the following rewrites see
            // the whole script.
            String output = String.join(" ", outputList);
            outputList.clear();
            
            // This must run before the next rewrite so both spellings get IS; "COMMENT TABLE s.t
            // 'x';" and "COMMENT ON TABLE s.t AS 'x';" become "COMMENT ON TABLE s.t IS 'x';". Only
            // schema-qualified names match.
            output = output.replaceAll("(?i)(?<!\\w)COMMENT\\s+TABLE(?!\\w)", "COMMENT ON TABLE");
            output = output.replaceAll(
                    "(?i)((?<!\\w)COMMENT\\s+ON\\s+TABLE\\s+\\$?\\{?\\s*\\w+\\s*\\}?\\.\\$?\\w+)(?:\\s+(?:IS|AS)(?!\\w))?\\s+(.*?);",
                    "$1 IS $2;");

            // Only the schema name HPBUS followed by ';' is turned into a session schema switch;
            // other DATABASE statements are left as they are.
            output = output.replaceAll("(?i)(?<!\\w)DATABASE\\s+HPBUS(?!\\w)\\s*;",
                    "SET SESSION CURRENT_SCHEMA TO HPBUS;");
            outputList.add(output);

        }
        catch (Exception e) {
            // Any failure, including one from the BTEQ handler, is logged and rethrown as
            // MigrationServiceException; by then outputList may already have been cleared.
            logger.error(ErrorLoggerUtility.getExceptionDetails(e) + " Error in BTEQ processing. " + e.getMessage());
            throw new MigrationServiceException("Error in Bteq processing.");

        }
    }
    

    /**
     * @desc This method is used for return the Transformed output
     * @param inputList
     * @param outputInp
     * @param iIndex
     * @param inputValidator
     * @param multiCommentMap
     * 
     */
    private String getOutputValue(final List<String> inputList, final String outputInp, final int iIndex, 
            final String inputValidator, final Map<String, String> multiCommentMap ) {
        // COMPRESS clauses are commented out before the comment placeholders are restored, so
        // restored comment text is not touched by that rewrite.
        String output = outputInp;
        output = doCommentCompressFeature(output);
        output = TeradataQueryKeywordReplacer.doPostBulkChanges(output);
        output = doRetrieveCustomChanges(output , multiCommentMap);
        output = transformOutput(inputList, output, iIndex, inputValidator);
        return output;
    }

    /**
     * This method is used for handle the runtime exception
     * 
     * @param fileName
     * @param outputList
     * @param position
     * @param input
     */
    private void handleRuntimeException(final String fileName, final List<String> outputList, final int position,
            final String input) {
        // Counts one failed query and records the file as having failures; the caller then keeps
        // the original statement text.
        ErrorLoggerUtility.failedQryCnt();
        ErrorLoggerUtility.failedFileCnt(fileName);
        logger.error(
            "Error occurred while processing input in Bulk Migration. " + fileName + " " + MessageLoader.getMessage("queryPosInfo") + position);
    }

    /**
     * This method is used handle the keywords which matched
     * 
     * @param inputList
     * @param outputInp
     * @param iIndex
     * @param inputValidator
     * @return
     */
    private String transformOutput(final List<String> inputList, final String outputInp, final int iIndex, final String inputValidator) {
        String output = outputInp;
        // Runs only when the feature is on and DELETE appears anywhere as a whole word,
        // case-insensitively.
        if (FeatureLoader.getBooleanProperty("deleteToTruncate")
                && output.matches("(?i).*?(?<!\\w)DELETE(?!\\w).*")) {
            TeradataUtility util = new TeradataUtility();
            output = util.doChangeDeleteToTruncate(output);
        }
        // From doBulkProcess, iIndex is the loop index, so this step runs on each converted
        // statement; its check uses the pre-changed input, not the output.
        if(iIndex < inputList.size()){
            output = TeradataUtility.doAddTransactionForWithData(output, inputValidator);
        }
        // These plain-text replacements turn the ~DT~SB~PTRN~ and ~EXT~SB~PTRN~ markers back into
        // "from" and "EXTRACT" and add the mig_td_ext schema prefix to mig_fn_castasint.
        output = output.replace("~DT~SB~PTRN~", "from");
        output = output.replace("~EXT~SB~PTRN~", "EXTRACT");
        output = output.replace("mig_fn_castasint","mig_td_ext.mig_fn_castasint");
        return output;
    }

    /**
     * This method is used for doing post processing
     *
     * @param outputInp
     * @param multiCommentMap
     * @return
     */
    private String doRetrieveCustomChanges(final String outputInp, final Map<String, String> multiCommentMap) {
        String output = outputInp;
        // A null or empty map returns the text unchanged; otherwise each key is replaced
        // everywhere it occurs, in insertion order.
        if (multiCommentMap != null && !multiCommentMap.isEmpty()) {
            for (Map.Entry<String, String> entry : multiCommentMap.entrySet()) {
                output = output.replace(entry.getKey(), entry.getValue());
            }
        }
        
        return output;
    }

    /**
     * @desc This method is used identify the BT and ET keywords in query and replace with respective transaction keywords.
     * @param input
     */
    private String doBTChanges(final String input, final boolean hasDeclare) {
        String output = input;
        // After canonicalizing, BT and ET are matched as whole words, case-insensitively, also in
        // text that spans lines.
        output = QueryConversionUtility.canonicalizeString(output);
        // Only a BT or ET that starts a statement, after the start of the text, a ';', a comment
        // or its marker #S#n#E#, or BEGIN, is a transaction keyword; a name such as the alias in
        // "FROM t bt" is kept.
        String statementStart = "(?i)(^|;|#E#|\\*/|(?<!\\w)BEGIN)(\\s*)";
        // Example without DECLARE: "BT; INSERT ...; ET;" becomes "START TRANSACTION; INSERT ...;
        // COMMIT;". With DECLARE the pattern also takes the ';' after BT, so the same text becomes
        // "BEGIN INSERT ...; end;".
        if (output.matches("(?is).*(?<!\\w)(BT)(?!\\w).*")) {
            String pattern = hasDeclare?"(BT)(?!\\w)\\s*;":"(BT)(?!\\w)";
            output = output.replaceAll(statementStart + pattern, hasDeclare?"$1$2BEGIN":"$1$2START TRANSACTION");
        }
        if (output.matches("(?is).*(?<!\\w)(ET)(?!\\w).*")) {
            output = output.replaceAll(statementStart + "(ET)(?!\\w)", hasDeclare?"$1$2end":"$1$2COMMIT");
        }
        return output;
    }
    
    /**
	   * This method contains a switch case to call the difference service methods
	   * based on migrationtype value
	   * 
	   * @param migrationtype - String
	   * @param inputSql      - String
	   * @param queryPatterns - List<IQueryPatternsBO>
	   * @param querySplitterPatterns - List<IQuerySplitterPatternsBO>
	   * @param schemaPatterns - List<IQueryPatternsBO>
	   * @return outputsql - String
	   * @throws MigrationServiceException
	   */
    private String doCallMigrationTypeService(final String migrationtype, final String inputSql, 
        final String fileName, final List<IQueryPatternsBO> queryPatterns,
        final List<IQuerySplitterPatternsBO> querySplitterPatterns, 
        final List<IQueryPatternsBO> schemaPatterns, int position) throws MigrationServiceException {
        int queryCount = 0;
        IMigrationTaskService objTaskService = null;
        Map<String, String> queryMap = null;
        // The position marker is added only to the text sent to the Query, Schema and Schema with
        // Query services; View with Query uses inputSql without it.
        StringBuffer inputQuery = new StringBuffer(inputSql);
        String input = null;
        String output = inputSql;
        // the query position is appended as a marker and stripped again after migration
        inputQuery.append("~#~").append(position);
        TeradataUtility util = new TeradataUtility();

        // Switching on a null String throws NullPointerException, which doBulkProcess catches as a
        // failed statement.
        switch (migrationtype) {
        case "Query":
            objTaskService = new TeradataQueryMigrationService();
            output = objTaskService.handleMigrationTask(new String(inputQuery), fileName, queryPatterns, querySplitterPatterns);
            break;
        case "Schema":
            objTaskService = new TeradataSchemaMigrationService();
            output = objTaskService.handleMigrationTask(inputQuery.toString(), fileName, schemaPatterns, querySplitterPatterns);
            // The orientation column is added only when the migrated schema text contains " table
            // ".
            if (QueryConversionUtility.containsCheck(output, " table ")) {
                output = TeradataQueryKeywordReplacer.doPutOrientationColumn(output);
            }
            break;
        case "Schema with Query":
            queryMap = new LinkedHashMap<>(10);
            // The embedded queries are moved into queryMap and replaced by placeholders. The
            // schema text is migrated on its own, each query is migrated with the query service,
            // and the "##QUERY##" placeholders are then filled back in.
            input = QueryConversionUtility.doGetSchemaQueries(new String(inputQuery), queryMap, queryCount);
            objTaskService = new TeradataSchemaMigrationService();
            output = objTaskService.handleMigrationTask(input, fileName, schemaPatterns, querySplitterPatterns);

            queryMap = QueryConversionUtility.doMigrateSchemaQueries(fileName, queryPatterns, querySplitterPatterns,
                    queryMap, new TeradataQueryMigrationService());
            output = QueryConversionUtility.doReplaceFunctionVariables(output, queryMap,
                    "##QUERY##");
            output = doReplaceStaticValueOfColumn(output);
            // The first RECURSIVE is removed and the view is rebuilt with a WITH RECURSIVE clause,
            // but only when "temporary" is absent, so recursive temporary tables keep the keyword.
            if (QueryConversionUtility.toLower(output).contains("recursive")
                    && !QueryConversionUtility.toLower(output).contains("temporary")) {
                output = output.replaceFirst("(?i)(?<!\\w)\\s*RECURSIVE\\s*(?!\\w)", "");
                output = doReplaceRecursiveView(output);
            }
            // A statement that starts with CREATE VIEW, or CREATE RECURSIVE VIEW, is changed to
            // CREATE OR REPLACE.
            output = util.doReplaceShortKeyword(output, "(?i)^CREATE\\s+VIEW(?!\\w).*", "(?i)(?<!\\w)CREATE(?!\\w)",
                    "CREATE OR REPLACE ");
            output = util.doReplaceShortKeyword(output, "(?i)^CREATE\\s+RECURSIVE\\s+VIEW(?!\\w).*", "(?i)(?<!\\w)CREATE(?!\\w)",
            "CREATE OR REPLACE ");
                
            break;
        case "View with Query":
            // Only the embedded queries are migrated here; the surrounding view text is not sent
            // to the schema service.
            input = inputSql;
            queryMap = new LinkedHashMap<>(10);
            input = QueryConversionUtility.doGetSchemaQueries(input, queryMap, queryCount);
            queryMap = QueryConversionUtility.doMigrateSchemaQueries(fileName, queryPatterns, querySplitterPatterns,
                    queryMap, new TeradataQueryMigrationService());
            output = QueryConversionUtility.doReplaceFunctionVariables(input, queryMap,
                    "##QUERY##");
            if (QueryConversionUtility.toLower(output).contains("recursive")) {
                output = output.replaceFirst("(?i)(?<!\\w)\\s*RECURSIVE\\s*(?!\\w)", "");
                output = doReplaceRecursiveView(output);
            }
            // Teradata REPLACE VIEW, with or without RECURSIVE, becomes CREATE OR REPLACE VIEW
            // when the statement starts with it.
            output = util.doReplaceShortKeyword(output, "(?i)^REPLACE\\s+VIEW(?!\\w).*",
                    "(?i)(?<!\\w)REPLACE(?!\\w)", "CREATE OR REPLACE ");
            output = util.doReplaceShortKeyword(output, "(?i)^REPLACE\\s+RECURSIVE\\s+VIEW(?!\\w).*",
                    "(?i)(?<!\\w)REPLACE(?!\\w)", "CREATE OR REPLACE ");
            break;

        default:
            // Unchecked, so doBulkProcess catches it and keeps the original statement as a failed
            // query.
            throw new MigrationServiceException("Query/statement is not supported in bulk DSC. Please check the same and refer user manual for the supported feature list."
                    + IGaussDBConstants.NEW_LINE + fileName + " "
                    + MessageLoader.getMessage("queryPosInfo") + position);
        }
        // Keeps the text before the first marker. Example: "SELECT 1;~#~3" gives "SELECT 1;".
        if (output.contains("~#~")) {
            output = output.split("~#~")[0];
        }
        return output;
    }



    /**
     * This method is used for rewriting a RECURSIVE VIEW syntax with appropriate WITH clause.
     * 
     * @param input - String
     * @return resultString - String
     */
    private String doReplaceRecursiveView(final String input) {

        String finalString = null;
        String resultString = input;
        String output = input;
        StringBuffer result = new StringBuffer(IGaussDBConstants.STRING_BUFFER_INIT);
        // Group 1 runs from after VIEW up to AS, including any column list, group 3 is the view
        // name, and group 4 is the '(' or '/' that follows AS. Example: "CREATE VIEW s.v (a) AS
        // (SELECT x FROM t);" gives group 1 " s.v (a)" and group 3 "s.v".
        Pattern pattern = Pattern.compile(
                "(?i)(?<!\\w)\\s*view((.*?)?\\s+(\\$?\\s*\\{?\\w+\\s*\\}?\\s*\\.\\s*\\$?\\s*\\{?\\w+\\}?(?:\\s*\\$\\s*\\{.*?\\})?|\\$?\\s*\\{?\".*?\"\\s*\\}?\\s*\\.\\s*\\$?\\s*\\{?\".*?\"\\}?(?:\\s*\\$\\s*\\{.*?\\})?|\\$?\\s*\\{?\".*?\"\\s*\\}?\\s*\\.\\s*\\$?\\s*\\{?\\w+\\}?(?:\\s*\\$\\s*\\{.*?\\})?|\\$?\\s*\\{?\\w+\\s*\\}?\\s*\\.\\s*\\$?\\s*\\{?\".*?\"\\}?(?:\\s*\\$\\s*\\{.*?\\})?|\\$?\\s*\\{?\".*?\"\\}?(?:\\s*\\$\\s*\\{.*?\\})?|\\$?\\s*\\{?\\w+\\}?(?:\\s*\\$\\s*\\{.*?\\})?).*?)\\s*as\\s*((?:\\(|\\/)\\s*)");
        Matcher matcher = pattern.matcher(output);
        if (matcher.find()) {
            // Drops the column list from the header: the example becomes "CREATE VIEW s.v AS
            // (SELECT x FROM t);".
            finalString = output.replace(matcher.group(1), " " + matcher.group(3));
            int index = finalString.indexOf('(');
            // Without any '(' there is nowhere to insert the WITH clause, so the original text is
            // returned.
            if (index == -1) {
                return input;
            }
            StringBuffer withRecursive = new StringBuffer(IGaussDBConstants.STRING_BUFFER_INIT);
            withRecursive.append(" ").append("with").append(" ").append("recursive").append(" ")
                    .append(matcher.group(1)).append(" ").append("AS").append(" ").append("(");
            result.append(finalString);
            // Inserted after the first '(' of the rewritten text; the example becomes "CREATE VIEW
            // s.v AS ( with recursive  s.v (a) AS (SELECT x FROM t);".
            result.insert(index + 1, " " + withRecursive);
            resultString = result.toString();
            result = new StringBuffer(IGaussDBConstants.STRING_BUFFER_INIT);
            result.append(" ").append("select").append(" ").append("*").append(" ").append("from").append(" ")
                    .append(matcher.group(3)).append(" ").append(")").append(";");

            if (resultString.contains(";")) {
                // Every ';' is replaced, not only the last one; the example ends as "... (SELECT x
                // FROM t) select * from s.v );", which closes the added parenthesis.
                resultString = resultString.replace(";", result.toString());
            }
        }
        return resultString;
    }

    /**
	   * This method is used for commenting out the COMPRESS clauses in the input query.
	   * 
	   * @param inputSql     - input query
	   * @return String
	   */
    private static String doCommentCompressFeature(final String inputSql) {
        String input = inputSql;
        // COMPRESS followed by a parenthesized list, a quoted value or plain words

        Pattern compressPattern = Pattern
                .compile("(?i)(?<compress>(?<!\\w)COMPRESS(?!\\w)\\s*((\\(.*?\\))|(\\'[\\s-\\d\\.\\w\\*]*\\')|([\\s-\\d\\.\\w]*)))\\s*");

        Matcher compressMatcher = compressPattern.matcher(input);
        StringBuffer sb = new StringBuffer(IGaussDBConstants.STRING_BUFFER_INIT);

        while (compressMatcher.find()) {
            String compressFormat = compressMatcher.group("compress");
            // quoteReplacement keeps any '$' or '\' in the clause from being read as a group
            // reference.
            compressMatcher.appendReplacement(sb, Matcher
                    .quoteReplacement("/* " + compressFormat + " " + "*/"));
        }
        compressMatcher.appendTail(sb);
        return sb.toString();
    }
    
    /**
     * 
     * Description: This method is used to convert REPLACE FUNCTION statements into CREATE OR REPLACE FUNCTION
     * with an SQL function body.
     * 
     * @param input
     * @return
     * 
     */
    private static String doBLogicProcess(final String input) {
        String output = input;
        // This cheap containment check skips the regex for statements that cannot contain REPLACE
        // FUNCTION.
        if (QueryConversionUtility.containsCheck(input, "FUNCTION") && QueryConversionUtility.containsCheck(input, "REPLACE") ) {
            // The pattern has no (?s) flag, so the parts must be on one line. Example: "REPLACE
            // FUNCTION f(a INT) RETURNS INT LANGUAGE SQL DETERMINISTIC RETURN a+1;" becomes
            // "CREATE OR REPLACE FUNCTION f(a INT) RETURNS INT LANGUAGE SQL IMMUTABLE AS $$ select
            // a+1 $$;", ignoring extra spaces.
            Pattern pattern = Pattern.compile(
                    "(?i)(?:#S#\\d+#E#\\s*)*(?<!\\w)REPLACE\\s+FUNCTION(?!\\w)(.*?)(?<!\\w)RETURNS(?!\\w)(.*?)(?<!\\w)RETURN(?!\\w)(.*?);(?:#S#\\d+#E#\\s*)*");
            Matcher matcher = pattern.matcher(input);


            StringBuffer sb = new StringBuffer(IGaussDBConstants.STRING_BUFFER_INIT);
            int endIndex = 0;
            while (matcher.find()) {
                int startIndex = matcher.start(1);
                // Text from the previous match end up to the name is copied, so leading #S#n#E#
                // markers survive and only the REPLACE keyword of this statement is rewritten.
                // Markers after the ';' are inside the match and are not copied.
                String replaceFunc = input.substring(endIndex, startIndex);
                replaceFunc = replaceFunc.replaceFirst("(?i)(?<!\\w)REPLACE(\\s+FUNCTION)$", "CREATE OR REPLACE$1");
                sb.append(replaceFunc);
                sb.append(matcher.group(1)).append(" RETURNS ");
                // Only the RETURNS part is rewritten: characteristics without a target equivalent
                // become comments, and DETERMINISTIC and SQL SECURITY DEFINER are mapped.
                String returnsVal = matcher.group(2);
                returnsVal = QueryConversionUtility.replaceAll(returnsVal, "(?i)(?<!\\w)CONTAINS\\s*SQL(?!\\w)",
                        "/* CONTAINS SQL */");
                returnsVal = QueryConversionUtility.replaceAll(returnsVal, "(?i)(?<!\\w)DETERMINISTIC(?!\\w)",
                        "IMMUTABLE");
                returnsVal = QueryConversionUtility.replaceAll(returnsVal, "(?i)(?<!\\w)SQL\\s+SECURITY\\s+DEFINER(?!\\w)",
                        "SECURITY DEFINER");
                returnsVal = QueryConversionUtility.replaceAll(returnsVal, "(?i)(?<!\\w)COLLATION\\s+INVOKER(?!\\w)",
                        "/* COLLATION INVOKER */");
                returnsVal = QueryConversionUtility.replaceAll(returnsVal, "(?i)(?<!\\w)INLINE\\s+TYPE\\s+\\d+(?!\\w)",
                        "/* INLINE TYPE 1 */");
                sb.append(returnsVal).append("AS").append(" $$ ")
                        .append("select").append(matcher.group(3)).append(" $$").append(";");

                // Moves the copy start past this match, so the next iteration copies only the text
                // between statements.
                endIndex = matcher.end();
            }
            // With no match, endIndex is still 0 and the input is copied whole.
            sb.append(input.substring(endIndex));
            output = sb.toString();
            
        }
        return output;
    }
    
    /**
     * 
     * Description: This method is used to add CAST function to the static value of column for create table as select query.
     * 
     * @param input
     * @return
     * 
     */
    private static String doReplaceStaticValueOfColumn(final String input){
        String output = input;
        // This gate has no (?i) flag, so it fires only for upper-case CREATE ... TABLE ... SELECT.
        Pattern ctPattern = Pattern.compile("(\\s*?CREATE\\s+.*?(?<!\\w)TABLE(?!\\w).*?\\(?\\s*?SELECT\\s+)");
        Matcher ctMatcher = ctPattern.matcher(input);
        StringBuffer sb = new StringBuffer(IGaussDBConstants.STRING_BUFFER_INIT);
        int tempEnd = 0;
        if(ctMatcher.find()){
            // A quoted literal of one or two words followed by AS and an alias. Example: "'abc' as
            // col1" becomes "CAST('abc' AS TEXT)  as  col1". Aliases named date are left alone,
            // and the search covers the whole statement, not only the SELECT list.
            Pattern pattern = Pattern.compile("(?i)(\\'\\s*\\w+\\s*\\w*\\')(\\s*as\\s*)(\\w+)");
            Matcher matcher = pattern.matcher(input);
            while (matcher.find()) {
                if(!"date".equalsIgnoreCase(matcher.group(3))){
                    int startindex = matcher.start();
                    int endIndex = matcher.end();
                    sb.append(output.substring(tempEnd, startindex));
                    sb.append("CAST(" + matcher.group(1) + " AS TEXT)" + " " + matcher.group(2) + " " + matcher.group(3)); 
                    tempEnd = endIndex;                   
                }
            }
        }
        // Copies the rest after the last rewritten literal, or the whole input when nothing was
        // rewritten.
        sb.append(output.substring(tempEnd));
        output = sb.toString();
        return output;
    }


}
