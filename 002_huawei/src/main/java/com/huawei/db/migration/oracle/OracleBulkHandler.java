/*
 * Converts every statement of one Oracle script file in input order, producing exactly one output
 * per statement. A first pass over the whole list records the tables that get a table-level
 * primary or unique key. Then each statement is whitespace-normalized, validated, pre-processed,
 * dispatched by statement type and post-processed. doBulkProcess sets a per-thread flag for the
 * length of the file, and the downstream conversion code reads it through isBulkHandlerFlag. The
 * flag is removed in a finally block even when a statement fails.
 */
package com.huawei.db.migration.oracle;

import com.huawei.db.migration.database.bo.IBulkSplitPatternsBO;
import com.huawei.db.migration.database.bo.IQueryPatternsBO;
import com.huawei.db.migration.database.bo.IQuerySplitterPatternsBO;
import com.huawei.db.migration.exception.MigrationServiceException;
import com.huawei.db.migration.parser.GenericJSONParser;
import com.huawei.db.migration.util.ErrorLoggerUtility;
import com.huawei.db.migration.util.MessageLoader;
import com.huawei.db.migration.util.OraclePropertyConstants;
import com.huawei.db.migration.util.ProgressUtil;
import com.huawei.db.migration.util.QueryConversionUtility;
import com.huawei.db.migration.util.QueryUtilityExt;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Translates each statement of an Oracle DDL/DML script. The statement type named by the first
 * matching "oracle-BULK" pattern decides the conversion: "Query", "Schema", "Schema with Query",
 * "Index" or "Sequence"; a statement no pattern names only gets the common pre and post changes. A
 * failed entry is emitted unchanged at the same position.
 */
public class OracleBulkHandler {
	private static final Logger logger = LogManager.getLogger(OracleBulkHandler.class);

	/**
	 * True while the current thread converts a bulk file. Files are converted in parallel, and the
	 * query and Gauss100 code called from here asks whether it runs for a bulk statement, so the
	 * flag is kept per thread and cleared when the file is done.
	 */
	private static final ThreadLocal<Boolean> BULK_HANDLER_FLAG = ThreadLocal.withInitial(() -> Boolean.FALSE);

	/**
	 * The constant is used with find(), and group 1 is taken as the table name. DOTALL lets a
	 * match span line breaks.
	 */
	private static final Pattern CREATE_TABLE_PAT = Pattern.compile(OraclePropertyConstants.CREATE_TABLE_PRIMARY,
			Pattern.DOTALL);

	/**
	 * Needs PRIMARY KEY or UNIQUE followed by an opening parenthesis and not preceded by a word
	 * character. So "UNIQUE (a, b)" counts, but a column-level "id NUMBER PRIMARY KEY" with no
	 * column list does not.
	 */
	private static final Pattern TABLE_KEY_PAT = Pattern
			.compile("(?i)(?<!\\w)(?:primary\\s+key|unique)\\s*\\(");

	/**
	 * Matches an ALTER TABLE that adds a key, and group 1 is read as the table name.
	 */
	private static final Pattern ALTER_KEY_PAT = Pattern.compile(OraclePropertyConstants.ALTER_TABLE_PRIMARY,
			Pattern.DOTALL);

	private static void setBulkHandlerFlag(boolean bulkHandlerFlag) {
		BULK_HANDLER_FLAG.set(bulkHandlerFlag);
	}

	/**
	 * @return true when called while a bulk file is converted on this thread
	 */
	public static boolean isBulkHandlerFlag() {
		// withInitial guarantees a non-null value, so this returns FALSE outside a bulk run and
		// again after remove().
		return BULK_HANDLER_FLAG.get();
	}

	/**
	 * This API process input list and returns list of translated output
	 *
	 * @param inputList statements of one file
	 * @param fileName the input file
	 * @param bulkPatterns the "oracle-BULK" statement type patterns
	 * @return one output per input, in the same order
	 */
	public List<String> doBulkProcess(final List<String> inputList, final String fileName,
			final List<?> bulkPatterns) {
		// The query and splitter patterns are loaded once per file and shared by every statement
		// in it.
		GenericJSONParser objJSONParser = new GenericJSONParser();
		List<IQueryPatternsBO> queryPatterns = (List<IQueryPatternsBO>) objJSONParser.getJSONObject("oracle-query");
		List<IQuerySplitterPatternsBO> querySplitterPatterns = (List<IQuerySplitterPatternsBO>) objJSONParser
				.getJSONObject("oracle-query-splitter");
		List<IBulkSplitPatternsBO> bulkSplitPatterns = (List<IBulkSplitPatternsBO>) bulkPatterns;
		// Tables whose unique or primary key is declared anywhere in the file, also by a later
		// ALTER TABLE, decide how their PARTITION BY clause is converted.
		Set<String> uniqueConsPartition = doGetUniqueConsTables(inputList);
		List<String> outputList = new ArrayList<>(inputList.size());
		// Incremented before conversion, so positions count from 1: the first statement is logged
		// as position 1.
		int position = 0;
		setBulkHandlerFlag(true);
		try {
			for (String input : inputList) {
				position++;
				String output = null;
				try {
					output = doConvertStatement(input, fileName, position, queryPatterns, querySplitterPatterns,
							bulkSplitPatterns, uniqueConsPartition);
				} catch (RuntimeException msg) {
					output = input;
					logger.error(ErrorLoggerUtility.getExceptionDetails(msg) + " " + msg.getMessage());
					ErrorLoggerUtility.failedFileCnt(fileName);
					ErrorLoggerUtility.failedQryCnt();
					logger.error("Error occurred while processing input in Bulk Migration. " + fileName + " "
							+ MessageLoader.getMessage("queryPosInfo") + position);
				}
				outputList.add(output);
				// Progress is reported once per statement, whether it succeeded or failed.
				ProgressUtil.printProgress();
			}
		} finally {
			// remove() rather than set(false) drops the thread's entry entirely, so a pooled
			// thread starts its next file from the initial FALSE.
			BULK_HANDLER_FLAG.remove();
		}
		return outputList;
	}

	/**
	 * Converts one statement.
	 */
	private String doConvertStatement(String input, String fileName, int position,
			List<IQueryPatternsBO> queryPatterns, List<IQuerySplitterPatternsBO> querySplitterPatterns,
			List<IBulkSplitPatternsBO> bulkSplitPatterns, Set<String> uniqueConsPartition) {
		// Everything after this point works on the normalized text, so the output can differ from
		// the input in spacing even when nothing else changes.
		String output = QueryConversionUtility.doRemoveExtraSpace(input);
		// A statement the validator rewrites, or that fails pre-validation, is not converted.
		String unSupportedCheck = QueryConversionUtility.supportedValidator(output);
		// The validator result is compared with equals, so any rewrite it makes, even a small one,
		// marks the statement as unsupported.
		if (!QueryConversionUtility.preQueryValidator(output) || !unSupportedCheck.equals(output)) {
			throw new MigrationServiceException(MessageLoader.getMessage("preValidationInfo") + ".");
		}
		if (QueryConversionUtility.isGaus100()) {
			// The Gauss100 rewrite runs before the common pre-changes and the type lookup, so the
			// type is found on already rewritten text.
			output = Gauss100Preprocessor.doMigrateForGaussHundred(output);
		}
		output = OraclePreQueryProcessing.doPreBulkChanges(output);
		String migrationType = QueryUtilityExt.findMigrationType(bulkSplitPatterns, null, output);
		output = doCallMigrationTypeService(migrationType, output, fileName, queryPatterns, querySplitterPatterns,
				uniqueConsPartition, position);
		// Post-processing also runs for statements with no type and for unknown types.
		return OraclePostProcessing.doPostBulkChanges(output);
	}

	/**
	 * Call the migration service as per query type
	 */
	private String doCallMigrationTypeService(final String migtype, final String inputSql, final String fileName,
			final List<IQueryPatternsBO> queryPatterns, final List<IQuerySplitterPatternsBO> querySplitterPatterns,
			final Set<String> uniqueConsPartition, final int position) throws MigrationServiceException {
		String output = inputSql;
		// The position travels inside the text. For example, "SELECT 1 FROM dual" at position 3
		// becomes "SELECT 1 FROM dual~#~3". Only the Query branch receives this tagged form; the
		// other branches get inputSql.
		String inputQuery = inputSql + "~#~" + position;
		OracleQueryMigrationService queryService = new OracleQueryMigrationService();
		if (migtype == null) {
			logger.info("No statement type found, only the common changes are applied. " + fileName + " "
					+ MessageLoader.getMessage("queryPosInfo") + position);
			// The caller still applies the post-changes to this unchanged text.
			return output;
		}
		switch (migtype) {
		case "Query":
			output = queryService.handleMigrationTask(inputQuery, fileName, queryPatterns, querySplitterPatterns);
			break;
		case "Schema":
			output = OracleQueryKeywordReplacerExt.doPreSchemaKeywordChanges(inputSql, uniqueConsPartition);
			break;
		case "Schema with Query":
			// A LinkedHashMap keeps the extracted queries in extraction order for the later
			// substitution.
			Map<String, String> queryMap = new LinkedHashMap<>(10);
			// The embedded queries are pulled out into queryMap, and the remaining DDL is
			// converted as a schema statement.
			String ddl = QueryConversionUtility.doGetSchemaQueries(inputSql, queryMap, 0);
			output = OracleQueryKeywordReplacerExt.doPreSchemaKeywordChanges(ddl, uniqueConsPartition);
			queryMap = QueryConversionUtility.doMigrateSchemaQueries(fileName, queryPatterns, querySplitterPatterns,
					queryMap, queryService);
			// The separately converted queries are put back into the converted DDL through the
			// "##QUERY##" marker.
			output = QueryConversionUtility.doReplaceFunctionVariables(output, queryMap, "##QUERY##");
			break;
		case "Index":
			output = OracleQueryKeywordReplacerExt.doPreIndexChanges(inputSql, fileName);
			break;
		case "Sequence":
			output = OraclePreQueryProcessing.doPreSequenceChanges(inputSql);
			break;
		default:
			// output stays as inputSql here, so the statement goes on unconverted.
			logger.error("Unknown statement type " + migtype + " in oracle-BULK, the statement is not converted.");
			break;
		}
		/* Removing query count added with input SQL to track line no */
		if (output.contains("~#~")) {
			// Only the text before the first marker is kept, which strips the position that the
			// Query branch may carry through.
			output = output.split("~#~")[0];
		}
		return output;
	}

	/**
	 * Collects the lower-cased [schema.]table names that get a table-level PRIMARY KEY or UNIQUE
	 * constraint in CREATE TABLE or ALTER TABLE ... ADD.
	 *
	 * @param inputList statements of the file
	 * @return the table names
	 */
	private Set<String> doGetUniqueConsTables(List<String> inputList) {
		Set<String> tables = new HashSet<>(10);
		for (String input : inputList) {
			// The same normalization as in conversion, so the patterns see the text in the same
			// form.
			String stmt = QueryConversionUtility.doRemoveExtraSpace(input);
			// This is a cheap text filter that skips the regex work for statements mentioning
			// neither keyword.
			if (!QueryConversionUtility.containsCheck(stmt, "unique")
					&& !QueryConversionUtility.containsCheck(stmt, "primary")) {
				continue;
			}
			Matcher createMatcher = CREATE_TABLE_PAT.matcher(stmt);
			Matcher alterMatcher = ALTER_KEY_PAT.matcher(stmt);
			// A CREATE TABLE match alone is not enough; the statement must also contain a
			// table-level key clause somewhere.
			if (createMatcher.find() && TABLE_KEY_PAT.matcher(stmt).find()) {
				// Names are stored lower-cased, so "HR.Emp" and "hr.emp" collapse into one set
				// entry.
				tables.add(QueryConversionUtility.toLower(createMatcher.group(1)));
			} else if (alterMatcher.find()) {
				tables.add(QueryConversionUtility.toLower(alterMatcher.group(1)));
			}
		}
		return tables;
	}
}
