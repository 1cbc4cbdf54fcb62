/*
 * Runs each Teradata DML statement of a file through validation and a fixed chain of rewrites,
 * giving one output per input in input order. doMigProcess hands a per-statement lambda to
 * doEachStatement, which strips the "~#~" position suffix, tracks positions, and turns any failure
 * into a counted, logged entry that keeps the statement's text. A statement that passes both
 * validators goes on to doQueryProcess. The schema handler reuses doEachStatement with its own
 * lambda.
 */
package com.huawei.db.migration.teradata;

import com.huawei.db.migration.exception.MigrationServiceException;
import com.huawei.db.migration.util.ErrorLoggerUtility;
import com.huawei.db.migration.util.IGaussDBConstants;
import com.huawei.db.migration.util.MessageLoader;
import com.huawei.db.migration.util.PropertyConstants;
import com.huawei.db.migration.util.QueryConversionUtility;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Converts Teradata DML statements: TITLE and NAMED aliases, dbc system views and date formats
 * first, then the teradata-query patterns. Each input gives one output entry; a statement that
 * fails keeps its text.
 */
public class TeradataQueryHandler {

	private static final Logger logger = LogManager.getLogger(TeradataQueryHandler.class);

	/**
	 * Used with matches(), so the whole statement must fit this pattern; DOTALL lets the match
	 * span line breaks.
	 */
	private static final Pattern DBC_FROM = Pattern.compile(PropertyConstants.DBC_FROM_PATTERN, Pattern.DOTALL);

	/**
	 * @param inputList statements, each may end with "~#~" and its position in the file
	 * @param fileName file being converted
	 * @param patterns teradata-query patterns
	 * @param splitterPatterns teradata-query-splitter patterns
	 * @return converted statements
	 */
	public List<String> doMigProcess(List<String> inputList, String fileName, List<?> patterns,
			List<?> splitterPatterns) {
		// Created once per call and shared by every statement of the list through the lambda.
		TeradataPatternHandler patternHandler = new TeradataPatternHandler();
		return doEachStatement(inputList, fileName, logger, (input, position) -> {
			String forInput = QueryConversionUtility.doRemoveExtraSpace(input);
			boolean isProperInput = true;
			String unSupportedCheck = forInput;
			// The bulk handler validated the statement already.
			if (!TeradataBulkHandler.isBulkHandlerFlag()) {
				// Without the bulk flag both validators run; with it the defaults above stand, so
				// isProperInput stays true and unSupportedCheck equals forInput. preQueryValidator
				// sees the raw text and supportedValidator sees the space-collapsed text.
				isProperInput = QueryConversionUtility.preQueryValidator(input);
				unSupportedCheck = QueryConversionUtility.supportedValidator(forInput);
			}
			String output = unSupportedCheck;
			// The statement is converted only when supportedValidator gave its input back
			// unchanged and preQueryValidator accepted it. Otherwise whatever supportedValidator
			// returned becomes the output, only an info line is logged, and nothing is counted as
			// failed.
			if (unSupportedCheck.equals(forInput) && isProperInput) {
				output = doQueryProcess(forInput, patternHandler, patterns, splitterPatterns, position);
			} else {
				logger.info(MessageLoader.getMessage("preValidationInfo"), ".", " ", fileName, " ",
						MessageLoader.getMessage("queryPosInfo"), position);
			}
			return output;
		});
	}

	/**
	 * Converts one statement of a file.
	 */
	interface StatementConverter {

		/**
		 * @param input the statement without its position suffix
		 * @param position its position in the file
		 * @return the converted statement
		 * @throws MigrationServiceException when the statement can not be converted
		 */
		String convert(String input, int position) throws MigrationServiceException;
	}

	/**
	 * Converts each statement with the converter. A statement that fails is counted and logged
	 * with the logger of the calling handler, and keeps its text.
	 *
	 * @param inputList statements, each may end with "~#~" and its position in the file
	 * @param fileName file being converted
	 * @param handlerLogger logger of the calling handler
	 * @param converter conversion of one statement
	 * @return converted statements, one per input
	 */
	static List<String> doEachStatement(List<String> inputList, String fileName, Logger handlerLogger,
			StatementConverter converter) {
		List<String> outputList = new ArrayList<>(10);
		int position = 0;
		for (String statement : inputList) {
			String input = statement;
			try {
				// The counter moves on for every statement and a suffix overrides it, so later
				// statements without a suffix count on from there: "a~#~5" then "b" give positions
				// 5 and 6. A bare "a~#~" keeps the counter, since split drops the trailing empty
				// string.
				position++;
				if (input.contains("~#~")) {
					String[] inputQry = input.split("~#~");
					input = inputQry[0];
					if (inputQry.length > 1) {
						// A suffix that is not a number throws NumberFormatException, caught
						// below; input is already cut at "~#~" by then, so the statement is kept
						// without its suffix.
						position = Integer.parseInt(inputQry[1].trim());
					}
				}
				outputList.add(converter.convert(input, position));
			} catch (MigrationServiceException e) {
				doLogFailure(handlerLogger, fileName, position, e.getMessage());
				outputList.add(input);
			} catch (RuntimeException e) {
				doLogFailure(handlerLogger, fileName, position, ErrorLoggerUtility.getExceptionDetails(e));
				outputList.add(input);
			}
		}
		return outputList;
	}

	private static void doLogFailure(Logger handlerLogger, String fileName, int position, String message) {
		// Bumps the global failed-query count and the count for this file before logging.
		ErrorLoggerUtility.failedQryCnt();
		ErrorLoggerUtility.failedFileCnt(fileName);
		handlerLogger.error(MessageLoader.getMessage("queryProcessingError") + " " + fileName + " "
				+ MessageLoader.getMessage("queryPosInfo") + position + IGaussDBConstants.NEW_LINE
				+ "Error message :" + message);
	}

	private static String doQueryProcess(String query, TeradataPatternHandler patternHandler, List<?> patterns,
			List<?> splitterPatterns, int position) throws MigrationServiceException {
		String output = TeradataUtilityExt.handlingTopWithTiesWithOutOrderBy(query);
		Map<String, String> quoteMap = new LinkedHashMap<>(10);
		String masked = QueryConversionUtility.getSingleDoubleQuoteMap(output, quoteMap);
		// Checked on the masked text, so TITLE or NAMED inside a quoted literal does not trigger
		// the alias rewrite.
		if (QueryConversionUtility.containsCheck(masked, "title") || QueryConversionUtility.containsCheck(masked,
				"named")) {
			masked = new TitleNamedUtility().doChangeNamedAlias(masked, quoteMap);
		}
		// Quotes are restored before the dbc test and the date rewrites, so those see the full
		// statement.
		output = QueryConversionUtility.getRplFromMap(masked, quoteMap, IGaussDBConstants.QUOTE_PATTERN);
		if (DBC_FROM.matcher(output).matches()) {
			output = new DBCSystemUtil().changeDbcProperty(new LinkedHashMap<>(10), output);
		}
		TeradataDateFormatUtility dateUtility = new TeradataDateFormatUtility();
		output = dateUtility.changeDateFormatFns(output);
		output = dateUtility.doUserEnvironmentDate(output);
		output = dateUtility.dateTypeCasting(output);
		output = dateUtility.dateTypeCastDollar(output);
		// The pattern splitter is the last step, and its result is the statement's output.
		return patternHandler.doSplit(output, patterns, splitterPatterns, position);
	}
}
