/*
 * Converts Netezza stored-procedure (BLogic) scripts into the target dialect, one statement string
 * at a time, through a chain of regex rewrites. doBLogicProcess sends each statement through
 * doProcessFnProc. That method applies procedure-header changes (doProcedureChanges,
 * doRemoveDBName, doPreChangesOnInput, removeDeclareBeforeBegin), then keyword rewrites with
 * quoted literals masked, then the first splitter pattern whose exclude check passes. For the "DML
 * Pattern" type, doHandleDMLPattern finds each embedded statement, classifies it with
 * getMigrationType and hands it to the Netezza query or schema migration service through
 * doCallMigrationTypeService. A failure inside one statement is logged and counted, and that
 * statement is passed through unconverted.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NetezzaBLogicHandler {
	/**
	 * Initialize Logger
	 */
	private static final Logger logger = LogManager.getLogger(NetezzaBLogicHandler.class);

	/**
	 * The output has one entry per input, in the same order: a converted string, or the untouched
	 * input if any RuntimeException escapes, so callers can line results up by index.
	 */
	public List<String> doBLogicProcess(List<String> inputList, final String fileName, final List<?> bLogicPatterns) {
		List<String> outputList = new ArrayList<>(inputList.size());
		String output = null;
		String input = null;
		/* Netezza blogic splitter mapper */
		List<IBulkSplitPatternsBO> bLogicSplitPatterns = (List<IBulkSplitPatternsBO>) bLogicPatterns;
		for (int position = 0; position < inputList.size(); position++) {
			try {
				input = inputList.get(position);
				output = QueryConversionUtility.doRemoveExtraSpace(input);
				output = doProcessFnProc(fileName, bLogicSplitPatterns, position, output);
				/* To handle date values with spaces around hyphens */
				output = output.replaceAll("\\'(\\w+)\\s*-\\s*(\\w+)\\s*-\\s*(\\w+)\\'", "'$1-$2-$3'");
				// By this point a literal such as '2020 - 01 - 05' has become '2020-01-05'; any
				// three word runs split by hyphens inside single quotes are joined the same way.
				outputList.add(output);
			} catch (RuntimeException e) {
				// The exception can come from any step above, including the
				// MigrationServiceException thrown when an embedded statement gets no migration
				// type; the original input is then added unchanged.
				handleException(e, fileName, position);
				outputList.add(input);
			}
			// Progress is reported once per statement, whether it succeeded or failed.
			ProgressUtil.printProgress();
		}
		return outputList;
	}

	/**
	 * To handle exception
	 *
	 * @param e
	 * @param fileName
	 * @param position
	 */
	private void handleException(final Exception e, final String fileName, final int position) {
		// Each failure bumps the processed count, the failed count and the per-file failure tally
		// before the message is logged with a 1-based statement number (position 0 is logged as
		// 1).
		ErrorLoggerUtility.updateQryCnt();
		ErrorLoggerUtility.failedQryCnt();
		ErrorLoggerUtility.failedFileCnt(fileName);
		logger.error(ErrorLoggerUtility.getExceptionDetails(e)
				+ " Error occurred while processing input in BLogic Migration. " + fileName + " "
				+ MessageLoader.getMessage("queryPosInfo") + (position + 1));
	}

	/**
	 * Function call pre-changes
	 *
	 * @param fileName
	 * @param bLogicSplitPatterns
	 * @param position
	 * @param input
	 * @return
	 */
	private String doProcessFnProc(final String fileName, final List<IBulkSplitPatternsBO> bLogicSplitPatterns,
			final int position, final String input) {
		String output = input;
		// Procedure-level rewrites run first, on the raw text, so header words such as PROCEDURE
		// and BEGIN_PROC are already handled when the keyword and type rewrites below run.
		output = doProcedureChanges(output);
		Map<String, String> map = new HashMap<>(10);
		// Single-quoted literals are swapped for ##QUOTE##n# placeholders kept in map, so the
		// keyword rewrites below cannot alter string contents; they are put back after the CALL
		// removal.
		output = QueryConversionUtility.getSingleQuoteMap(output, map);
		output = output.replaceAll("(?i)(?<!\\w)NVARCHAR(?!\\w)", "NCHAR VARYING");
		output = output.replaceAll("(?i)(?<!\\w)ROW_COUNT(?!\\w)", "SQL%ROWCOUNT");
		/* Handling for EXECUTE AS (BLOGIC) */
		output = output.replaceAll("(?i)(?<!\\w)EXECUTE\\s+AS\\s+CALLER(?!\\w)", "SECURITY INVOKER");
		output = output.replaceAll("(?i)(?<!\\w)EXECUTE\\s+AS\\s+OWNER(?!\\w)", "SECURITY DEFINER");
		/* Remove CALL keyword between begin and END */
		if (output.matches("(?i).*begin.*(?<!\\w)(CALL)(?!\\w).*END.*")) {
			// The greedy span runs from the first "begin" to the last "END" that follows a CALL,
			// and every standalone CALL inside that span is deleted while CALL outside it is kept;
			// for example "begin CALL p1(); END" becomes "begin  p1(); END".
			Pattern callPattern = Pattern.compile("(?i)begin.*(?<!\\w)(CALL)(?!\\w).*END");
			Matcher matcher = callPattern.matcher(output);
			if (matcher.find()) {
				String matcherString = matcher.group();
				String replace = matcherString.replaceAll("(?i)(?<!\\w)CALL(?!\\w)", "");
				// String.replace swaps every occurrence of the span text, not only the matched
				// position.
				output = output.replace(matcherString, replace);
			}
		}
		output = QueryConversionUtility.getRplFromMap(output, map, "(##QUOTE##\\d+#)");
		map.clear();
		/* Replacing keyword TRANSACTION_ABORTED with INVALID_TRANSACTION_TERMINATION */
		if (QueryConversionUtility.containsCheck(output, "TRANSACTION_ABORTED")) {
			Map<String, String> quoteMap = new LinkedHashMap<>(10);
			// Both single- and double-quoted text is masked here, so a quoted literal or
			// identifier spelled TRANSACTION_ABORTED is left as is.
			output = QueryConversionUtility.getSingleDoubleQuoteMap(output, quoteMap);
			output = output.replaceAll("(?i)(?<!\\w)TRANSACTION_ABORTED(?!\\w)", "INVALID_TRANSACTION_TERMINATION");
			output = QueryConversionUtility.getRplFromMap(output, quoteMap, "(##QUOTE##\\d+#)");
		}
		/*
		 * Remove (ANY) after NVARCHAR/CHAR/VARCHAR/CHARACTER/NCHAR/NUMERIC
		 */
		output = output.replaceAll(
				"(?i)((?:(?:(?:NATIONAL\\s+)?(?:CHARACTER|CHAR)\\s*(?:\\s+VARYING)?)|NVARCHAR|NCHAR|VARCHAR|CHAR|NUMERIC))\\s*\\(\\s*ANY\\s*\\)",
				"$1");
		/* BLogic pre changes */
		output = NetezzaPreQueryChanges.doPreBLogicChanges(output);
		// Splitter patterns are tried in list order, and the first whose exclude check passes is
		// the only one applied; if none passes, no type-specific migration happens.
		for (IBulkSplitPatternsBO typeBO : bLogicSplitPatterns) {
			Map<String, String> quoteMap = new HashMap<>(10);
			// Single-quoted literals are masked with ~#~~#~~n# placeholders only while the exclude
			// pattern is tested, so text inside quotes cannot decide the statement type; the
			// literals are restored before migration.
			output = QueryConversionUtility.getSingleOrDoubleQuoteMap(output, quoteMap, "'", "\\'.*?\\'", "~#~~#~~");
			boolean isExcludePatternValidation = QueryConversionUtility.excludePatternValidation(
					typeBO.getExcludePattern(), output);
			output = QueryConversionUtility.getRplFromMap(output, quoteMap, "(~#~~#~~\\d+#)");
			/* valid BLogic SQL type */
			if (isExcludePatternValidation) {
				output = doMigrateDBObjects(fileName, position, output, typeBO);
				break;
			}
		}
		// The rewrites shared with bulk migration run for every statement, whether or not a
		// splitter pattern matched.
		output = NetezzaPreQueryChanges.doAddCommonChangesForBothBulkAndBlogic(output);
		return output;
	}

	private String doProcedureChanges(final String input) {
		String output = input;
		// The database qualifier is stripped only when CREATE appears somewhere in the text, in
		// any letter case.
		if (QueryConversionUtility.toUpper(output).contains("CREATE")) {
			output = doRemoveDBName(output);
		}
		// The word-boundary lookarounds keep the match off longer identifiers, so MY_PROCEDURE_X
		// is not touched.
		output = output.replaceAll("(?i)(?<!\\w)PROCEDURE(?!\\w)", "FUNCTION");
		/* Converting Return Pattern to Return */
		output = output.replaceAll("(?i)(?<!\\w)RETURNS(?!\\w)", "RETURN");
		/* Converting LANGUAGE Pattern to nothing */
		output = output.replaceAll("(?i)(?<!\\w)LANGUAGE\\s+NZPLSQL(?!\\w)", "");
		// The ** to ^ swap and the DECLARE removal both search for BEGIN_PROC, so they must run
		// before BEGIN_PROC is deleted below.
		output = doPreChangesOnInput(output);
		output = removeDeclareBeforeBegin(output);
		/* Removing BEGIN_PROC keyword */
		output = output.replaceAll("(?i)(?<!\\w)BEGIN_PROC(?!\\w)", "");
		/* Replace END_PROC keyword with END; and followed by a slash */
		output = output.replaceAll(
				"(?i)(?<!\\w)END(?!\\w)((?:#S#\\d+#E#\\s)*)\\s*(;)?\\s*((?:#S#\\d+#E#\\s)*)(?<!\\w)END_PROC(?!\\w)\\s*((?:#S#\\d+#E#\\s)*);",
				"END$1;$3$4/");
		// The END_PROC rewrite above keeps any #S#n#E# markers found between END and END_PROC; for
		// example "END ; END_PROC;" becomes "END;/", and the semicolon after END is written even
		// when the input had none.
		return output;
	}

	/**
	 * Drops the first of two dot-separated qualifiers from the first CREATE/REPLACE header of a
	 * procedure, function or package, e.g. "CREATE OR REPLACE PROCEDURE db.sch.p" becomes "CREATE
	 * OR REPLACE PROCEDURE sch.p"; a name with only one qualifier does not match and is returned
	 * as given.
	 */
	private String doRemoveDBName(String output) {
		String input = output;
		Pattern pattern = Pattern.compile(
				"(?i)(?<!\\w)((?:create\\s+(?:or\\s+)?|(?:replace\\s+)))(procedure|function|package)(?!\\w)\\s+(\"?\\w*\"?\\.)(\"?\\w*\"?\\.)");
		Matcher matcher = pattern.matcher(input);
		if (matcher.find()) {
			String dbname = matcher.group(3);
			// Only the first header match is used, and only the "db." text of that header is
			// removed.
			input = input.substring(0, matcher.start(3)) + input.substring(matcher.start(3) + dbname.length());
		}
		return input;
	}

	/**
	 * Replaces ** with ^ inside the begin_proc ... END_PROC block
	 *
	 * @param output
	 * @return
	 */
	private String doPreChangesOnInput(final String output) {
		// The ** in the BEGIN_PROC...END_PROC block returned by doGetPatternMatch becomes ^ (x**2
		// turns into x^2), and String.replace then swaps every identical copy of that block text.
		String input = output;
		/* Get the text from begin_proc to END_PROC. */
		String beginEnd = QueryConversionUtility.doGetPatternMatch("(?i)(?<!\\w)begin_proc(?!\\w).*?(?<!\\w)END_PROC(?!\\w)",
				input);
		/* Replace ** with ^. */
		String rplbegnEnd = beginEnd.replace("**", "^");
		/* Put the changed block back into the input */
		input = input.replace(beginEnd, rplbegnEnd);
		return input;
	}

	/**
	 * To remove declare between begin_proc and begin
	 *
	 * @param output
	 * @return
	 */
	public String removeDeclareBeforeBegin(final String output) {
		// Each match runs lazily from a BEGIN_PROC to the nearest following BEGIN word, which
		// covers the declaration section of each procedure in the text.
		Matcher declareMatch = Pattern.compile("(?i)(?<!\\w)begin_proc(?!\\w).*?(?<!\\w)begin(?!\\w)").matcher(output);
		String firstBegin = "";
		int startIdx = 0;
		int tempIdx = 0;
		int endIdx = 0;
		// The result is rebuilt piece by piece: text between matches is copied as is, and each
		// matched span is copied with DECLARE words removed.
		StringBuffer sb = new StringBuffer();
		while (declareMatch.find()) {
			tempIdx = declareMatch.start();
			endIdx = declareMatch.end();
			firstBegin = declareMatch.group();
			// For example "BEGIN_PROC DECLARE n int; BEGIN" becomes "BEGIN_PROC  n int; BEGIN".
			if (QueryConversionUtility.containsCheck(firstBegin, "declare")) {
				firstBegin = firstBegin.replaceAll("(?i)(?<!\\w)DECLARE(?!\\w)", "");
			}
			sb.append(output.substring(startIdx, tempIdx));
			sb.append(firstBegin);
			startIdx = endIdx;
		}
		// endIdx is the end of the last match, or 0 when nothing matched, so either the tail or
		// the whole input is appended.
		sb.append(output.substring(endIdx));
		return sb.toString();
	}

	/**
	 * Migrate DB objects to Supported Huawei DB objects
	 *
	 * @param fileName
	 * @param position
	 * @param inputQuery
	 * @param typeBO
	 * @return
	 * @throws MigrationServiceException
	 */
	private String doMigrateDBObjects(final String fileName, final int position, final String inputQuery,
			final IBulkSplitPatternsBO typeBO) throws MigrationServiceException {
		String output = inputQuery;
		String taskName = typeBO.getName();
		// Only the "DML Pattern" type changes the text; any other splitter type name returns the
		// statement unchanged.
		switch (taskName) {
		case "DML Pattern":
			output = doHandleDMLPattern(fileName, position, inputQuery, typeBO);
			break;
		default:
			break;
		}
		return output;
	}

	/**
	 * Handles BLogic DML Pattern
	 *
	 * @param fileName
	 * @param position
	 * @param inputQuery
	 * @param typeBO
	 * @return
	 */
	private String doHandleDMLPattern(final String fileName, final int position, final String inputQuery,
			final IBulkSplitPatternsBO typeBO) {
		String output = inputQuery;
		// All four pattern lists are loaded anew on each call.
		GenericJSONParser objJSONParser = new GenericJSONParser();
		List<IQueryPatternsBO> queryPatterns = (List<IQueryPatternsBO>) objJSONParser.getJSONObject("netezza-query");
		List<IQuerySplitterPatternsBO> querySplitterPatterns = (List<IQuerySplitterPatternsBO>) objJSONParser
				.getJSONObject("netezza-query-splitter");
		List<IBulkSplitPatternsBO> bLogicSplitter = (List<IBulkSplitPatternsBO>) objJSONParser
				.getJSONObject("netezza-blogic-splitter");
		List<IQueryPatternsBO> schemaPatterns = (List<IQueryPatternsBO>) objJSONParser.getJSONObject("netezza-schema");
		// The type's finder pattern must define a group 2 holding one embedded statement; the
		// matcher scans the text as it was on entry while replacements go to output, so earlier
		// replacements do not shift later matches.
		Pattern pattern = Pattern.compile(typeBO.getFinderPattern(), Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(output);
		while (matcher.find()) {
			String tempQuery = matcher.group(2);
			String query = tempQuery;
			boolean isQuoted = false;
			// A statement wrapped in quotes and followed by a semicolon, e.g. "'SELECT 1' ;", is
			// unquoted to "SELECT 1 ;" before migration.
			if (tempQuery.matches("'.*'\\s*;")) {
				query = tempQuery.replaceFirst("\\'(.*)\\'(\\s*);", "$1$2;");
				isQuoted = true;
			}
			// An empty type comes back when no splitter matches, and doCallMigrationTypeService
			// then throws, which fails the whole enclosing statement.
			String migrationType = getMigrationType(bLogicSplitter, query);
			String outputSQL = doCallMigrationTypeService(migrationType, query, fileName, queryPatterns,
					querySplitterPatterns, schemaPatterns, position);
			// Keeps a leading space that the finder captured, so the replacement stays separated
			// from the text before it.
			if (tempQuery.startsWith(" ") && !outputSQL.startsWith(" ")) {
				outputSQL = " " + outputSQL;
			}
			// For quoted statements the trailing semicolon is trimmed from both sides, so the
			// replacement lands inside the original quotes and leaves the quote and semicolon in
			// place.
			if (isQuoted) {
				query = query.replaceFirst("\\s*;\\s*$", "");
				outputSQL = outputSQL.replaceFirst("\\s*;\\s*$", "");
			}
			// String.replace swaps every occurrence of the statement text, not only the matched
			// one.
			output = output.replace(query, outputSQL);
			ProgressUtil.printProgress();
		}
		return output;
	}

	/**
	 * Finds the migration type of the query from the BLogic splitter patterns
	 *
	 * @param bLogicSplitter
	 * @param query
	 * @return
	 */
	private String getMigrationType(List<IBulkSplitPatternsBO> bLogicSplitter, String query) {
		boolean isExcludePatternValidation = false;
		String migrationType = "";
		// The type name comes from the first splitter entry, in list order, whose exclude check
		// passes and whose finder pattern is found in the query; otherwise the empty string is
		// returned.
		for (IBulkSplitPatternsBO identifierBO : bLogicSplitter) {
			isExcludePatternValidation = QueryConversionUtility.excludePatternValidation(identifierBO.getExcludePattern(),
					query);
			if (isExcludePatternValidation) {
				Pattern patternSplitter = Pattern.compile(identifierBO.getFinderPattern(), Pattern.CASE_INSENSITIVE);
				Matcher matcherSplitter = patternSplitter.matcher(query);
				if (matcherSplitter.find()) {
					migrationType = identifierBO.getName();
					break;
				}
			}
		}
		return migrationType;
	}

	/**
	 * Call the migration service as per query type
	 *
	 * @param migrationtype
	 * @param inputSql
	 * @param fileName
	 * @param queryPatterns
	 * @param querySplitterPatterns
	 * @param schemaPatterns
	 * @param position
	 * @return
	 * @throws MigrationServiceException
	 */
	private String doCallMigrationTypeService(final String migrationtype, final String inputSql, final String fileName,
			final List<IQueryPatternsBO> queryPatterns, final List<IQuerySplitterPatternsBO> querySplitterPatterns,
			final List<IQueryPatternsBO> schemaPatterns, final int position) throws MigrationServiceException {
		int queryCnt = 0;
		String outputSQL = inputSql;
		StringBuffer inputQuery = new StringBuffer(inputSql);
		// The "~#~" marker and the 0-based position travel with the statement into the services,
		// to track its line; e.g. "SELECT 1;" at position 3 is sent as "SELECT 1;~#~3".
		inputQuery.append("~#~").append(position);
		IMigrationTaskService objTaskService = null;
		switch (migrationtype) {
		case "Query":
			objTaskService = new NetezzaQueryMigrationService();
			outputSQL = objTaskService.handleMigrationTask(inputQuery.toString(), fileName, queryPatterns,
					querySplitterPatterns);
			break;
		case "Schema":
			objTaskService = new NetezzaSchemaMigrationService();
			outputSQL = objTaskService.handleMigrationTask(inputQuery.toString(), fileName, schemaPatterns,
					querySplitterPatterns);
			break;
		case "Schema with Query":
			// The queries inside the schema statement are pulled into queryMap, the remaining
			// schema text is migrated, the queries are migrated separately by the query service,
			// and the results are put back in place of the ##QUERY## placeholders.
			Map<String, String> queryMap = new LinkedHashMap<>(10);
			String input = QueryConversionUtility.doGetSchemaQueries(inputQuery.toString(), queryMap, queryCnt);
			objTaskService = new NetezzaSchemaMigrationService();
			outputSQL = objTaskService.handleMigrationTask(input, fileName, schemaPatterns, querySplitterPatterns);
			queryMap = QueryConversionUtility.doMigrateSchemaQueries(fileName, queryPatterns, querySplitterPatterns,
					queryMap, new NetezzaQueryMigrationService());
			outputSQL = QueryConversionUtility.doReplaceFunctionVariables(outputSQL, queryMap, "##QUERY##");
			break;
		// An empty or unknown type throws, and the message shows the 0-based position.
		default:
			throw new MigrationServiceException(
					"PL/SQL object contains incorrect DDL/Query. Please check the script.. " + fileName + " "
							+ MessageLoader.getMessage("queryPosInfo") + position);
		}
		/* Removing query count added with input SQL to track line no */
		if (outputSQL.contains("~#~")) {
			// Keeps only the text before the first marker, e.g. "SELECT 1;~#~3" becomes "SELECT
			// 1;".
			outputSQL = outputSQL.split("~#~")[0];
		}
		return outputSQL;
	}

}
