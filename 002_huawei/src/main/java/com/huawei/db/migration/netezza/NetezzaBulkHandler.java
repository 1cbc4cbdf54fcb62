/*
 * Converts a list of plain Netezza SQL statements in bulk mode, one by one. doBulkProcess loads
 * the query, splitter and schema pattern lists once, pre-validates each statement and picks its
 * migration type with QueryUtilityExt.findMigrationType. It then dispatches the statement through
 * doCallMigrationTypeService to the query or schema migration service and applies the rewrites
 * shared with BLogic. A statement that fails validation or conversion is logged, counted and kept
 * in its original form, so the output list matches the input list entry for entry.
 */
package com.huawei.db.migration.netezza;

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

public class NetezzaBulkHandler {
	/**
	 * Initialize Logger
	 */
	private static final Logger logger = LogManager.getLogger(NetezzaBulkHandler.class);

	/**
	 * This API process input list and returns list of translated output
	 *
	 * @param inputList
	 * @param fileName
	 * @param bulkPatterns
	 * @return
	 */
	public List<String> doBulkProcess(final List<String> inputList, final String fileName,
			final List<?> bulkPatterns) {
		// The pattern lists are loaded once per call and shared by every statement in the list.
		GenericJSONParser objJSONParser = new GenericJSONParser();
		List<IQueryPatternsBO> queryPatterns = (List<IQueryPatternsBO>) objJSONParser.getJSONObject("netezza-query");
		List<IQuerySplitterPatternsBO> querySplitterPatterns = (List<IQuerySplitterPatternsBO>) objJSONParser
				.getJSONObject("netezza-query-splitter");
		List<IQueryPatternsBO> schemaPatterns = (List<IQueryPatternsBO>) objJSONParser.getJSONObject("netezza-schema");
		List<IBulkSplitPatternsBO> bulkSplitPatterns = (List<IBulkSplitPatternsBO>) bulkPatterns;
		int position = 0;
		String output = null;
		String migrationType = null;
		List<String> outputList = new ArrayList<>(inputList.size());
		for (String input : inputList) {
			try {
				output = QueryConversionUtility.doRemoveExtraSpace(input);
				 String unSupportedCheck = QueryConversionUtility.supportedValidator(output);
				 // A statement is rejected when preQueryValidator fails or when supportedValidator
				 // alters its text; the thrown exception is caught below, so the original input is
				 // kept.
				 if (!QueryConversionUtility.preQueryValidator(output) || !unSupportedCheck.equals(output)) {
					output = unSupportedCheck;
					throw new MigrationServiceException(MessageLoader.getMessage("preValidationInfo") + ".");
				}
				// The type found for the previous statement is passed in along with the bulk split
				// patterns.
				migrationType = QueryUtilityExt.findMigrationType(bulkSplitPatterns, migrationType, output);
				output = doCallMigrationTypeService(migrationType, output, fileName, queryPatterns,
						querySplitterPatterns, schemaPatterns, position);
				/** Bulk critical change ***/
				output = NetezzaPreQueryChanges.doAddCommonChangesForBothBulkAndBlogic(output);
				/* To handle date values with spaces around hyphens */
				output = output.replaceAll("\\'(\\w+)\\s*-\\s*(\\w+)\\s*-\\s*(\\w+)\\'", "'$1-$2-$3'");
			} catch (RuntimeException msg) {
				// Any RuntimeException, including the pre-validation one, restores the original
				// text and logs the cause before the failure is counted.
				output = input;
				logger.error(ErrorLoggerUtility.getExceptionDetails(msg) + " " + msg.getMessage());
				handleRunTimeException(fileName, outputList, position);
			}
			outputList.add(output);
			ProgressUtil.printProgress();
			// position is 0-based and advances after success and failure alike, so it stays equal
			// to the statement's index in inputList.
			position++;
		}
		return outputList;
	}

	/**
	 * Call the migration service as per query type
	 *
	 * @param migtype
	 * @param inputSql
	 * @param fileName
	 * @param queryPatterns
	 * @param querySplitterPatterns
	 * @param schemaPatterns
	 * @param position
	 * @return
	 * @throws MigrationServiceException
	 */
	private String doCallMigrationTypeService(final String migtype, final String inputSql, final String fileName,
			final List<IQueryPatternsBO> queryPatterns, final List<IQuerySplitterPatternsBO> querySplitterPatterns,
			final List<IQueryPatternsBO> schemaPatterns, final int position) throws MigrationServiceException {
		String output = inputSql;
		IMigrationTaskService objTaskService = null;
		Map<String, String> queryMap = null;
		String input = null;
		int queryCount = 0;
		StringBuffer inputQuery = new StringBuffer(inputSql);
		// The "~#~" plus position suffix travels with the text into the services and is cut off
		// again after conversion, e.g. "SELECT 1;~#~3" back to "SELECT 1;".
		inputQuery.append("~#~").append(position);
		switch (migtype) {
		case "Query":
			objTaskService = new NetezzaQueryMigrationService();
			output = objTaskService.handleMigrationTask(inputQuery.toString(), fileName, queryPatterns,
					querySplitterPatterns);
			break;
		case "Schema":
			objTaskService = new NetezzaSchemaMigrationService();
			output = objTaskService.handleMigrationTask(inputQuery.toString(), fileName, schemaPatterns,
					querySplitterPatterns);
			break;
		case "Schema with Query":
			queryMap = new LinkedHashMap<>(10);
			input = QueryConversionUtility.doGetSchemaQueries(inputQuery.toString(), queryMap, queryCount);
			objTaskService = new NetezzaSchemaMigrationService();
			output = objTaskService.handleMigrationTask(input, fileName, schemaPatterns, querySplitterPatterns);
			queryMap = QueryConversionUtility.doMigrateSchemaQueries(fileName, queryPatterns, querySplitterPatterns,
					queryMap, new NetezzaQueryMigrationService());
			output = QueryConversionUtility.doReplaceFunctionVariables(output, queryMap, "##QUERY##");
			break;
		// Unknown type names fall through, so the statement comes back as given, only
		// canonicalized.
		default:
			break;
		}
		// Canonicalization runs on every branch, before the marker is cut.
		output = QueryConversionUtility.canonicalizeString(output);
		/* Removing query count added with input SQL to track line no */
		if (output.contains("~#~")) {
			output = output.split("~#~")[0];
		}
		return output;
	}

	/**
	 * Exception Handler
	 *
	 * @param fileName
	 * @param outputList
	 * @param position
	 */
	private void handleRunTimeException(final String fileName, final List<String> outputList, final int position) {
		// Only the per-file and failed counters are bumped here, and the log shows the 0-based
		// position.
		ErrorLoggerUtility.failedFileCnt(fileName);
		ErrorLoggerUtility.failedQryCnt();
		logger.error("Error occurred while processing input in Bulk Migration. " + fileName + " "
				+ MessageLoader.getMessage("queryPosInfo") + position);
	}
}
