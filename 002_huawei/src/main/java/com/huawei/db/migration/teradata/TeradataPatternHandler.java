/*
 * Converts one Teradata statement with a list of query patterns and an optional splitter pattern.
 * doSplit masks subqueries into subQueryTrackMap and converts the top level, then each subquery
 * body, through doConvertLevel. Each level passes through doInToExists, the INSERT ... SELECT
 * split (top level only), doUnionCheck and finally doPatternSplitter, which applies the first
 * matching pattern. An instance keeps subQueryTrackMap and counter between these calls, so it
 * serves one statement at a time. The generated-alias counter is static and shared, read and set
 * through synchronized accessors.
 */
package com.huawei.db.migration.teradata;

import com.huawei.db.migration.database.bo.IQueryPatternsBO;
import com.huawei.db.migration.database.bo.IQuerySplitterPatternsBO;
import com.huawei.db.migration.exception.MigrationServiceException;
import com.huawei.db.migration.handlers.IMigrationTaskHandler;
import com.huawei.db.migration.handlers.TeradataMigrationTaskHandler;
import com.huawei.db.migration.interfaces.IMigrationMapper;
import com.huawei.db.migration.interfaces.IMigrationParser;
import com.huawei.db.migration.interfaces.IMigrationPatternHandler;
import com.huawei.db.migration.interfaces.IReplacerMap;
import com.huawei.db.migration.replacer.ReplacerMap;
import com.huawei.db.migration.util.IGaussDBConstants;
import com.huawei.db.migration.util.QueryConversionUtility;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Converts one Teradata statement with a pattern set. Subqueries are swapped for ##SUBQUERY##n__
 * placeholders from the innermost out; the statement and each subquery then get IN to EXISTS,
 * the INSERT split of the splitter pattern, the split on set operators and the first pattern
 * that matches, and the placeholders are put back.
 */
public class TeradataPatternHandler implements IMigrationPatternHandler {

	private static final Logger logger = LogManager.getLogger(TeradataPatternHandler.class);

	/**
	 * Allows markers of the form #S#n#E# before and between INSERT and INTO. Such a statement
	 * still counts as INSERT INTO for the splitter.
	 */
	private static final Pattern INSERT_INTO = Pattern.compile("(?is)^\\s*(?:#S#\\d+#E#\\s*)*insert\\s+"
			+ "(?:#S#\\d+#E#\\s*)*into(?!\\w).*");

	/**
	 * Requires whitespace on both sides, so names containing these words are not split on. The
	 * optional ALL covers forms such as MINUS ALL; UNION ALL is matched by its own alternative.
	 */
	private static final Pattern SET_OPERATOR = Pattern.compile("(?i)\\s(UNION\\s+ALL|UNION|MINUS|INTERSECT|EXCEPT)"
			+ "(?:\\s+ALL)?\\s");

	/**
	 * Function call of the outer text before IN to EXISTS; keywords before a bracket are left.
	 */
	private static final Pattern FUNCTION_CALL = Pattern.compile("(?i)(?<![\\w.$#])(?!(?:in|exists|values|as|and|or"
			+ "|not|on|from|where|select|into|using|over)\\s*\\()[a-z_][\\w$#]*\\s*\\(");

	/**
	 * Number of the next generated table alias MigTblAlias n, shared by all conversions.
	 */
	private static int tabaliasCnt = 1;

	/**
	 * Subqueries of the statement being converted, by placeholder.
	 */
	private Map<String, String> subQueryTrackMap = null;

	/**
	 * Placeholder number for subqueries. It is never reset, so numbers keep rising across
	 * statements converted by the same instance.
	 */
	private int counter = 0;

	/**
	 * @return number of the next generated table alias
	 */
	public static synchronized int getTabaliasCnt() {
		return tabaliasCnt;
	}

	/**
	 * @param count number of the next generated table alias
	 */
	public static synchronized void setTabaliasCnt(int count) {
		tabaliasCnt = count;
	}

	@Override
	public String doSplit(String input, List<?> patterns, List<?> splitterPatterns, int position)
			throws MigrationServiceException {
		// Unchecked casts: the element types are not checked here. A wrong element fails later
		// with ClassCastException.
		List<IQueryPatternsBO> queryPatterns = (List<IQueryPatternsBO>) patterns;
		List<IQuerySplitterPatternsBO> splitters = (List<IQuerySplitterPatternsBO>) splitterPatterns;
		// The splitter is used only when exactly one is given. Otherwise the INSERT split is
		// skipped.
		IQuerySplitterPatternsBO splitterBO = splitters != null && splitters.size() == 1 ? splitters.get(0) : null;
		subQueryTrackMap = new LinkedHashMap<>(10);
		String query = input;
		List<String> subQueryList = QueryConversionUtility.getSubQueryList(query);
		// Each pass masks the subqueries found so far. An outer subquery is found once its inner
		// ones are masked, and the loop ends when none are left.
		while (!subQueryList.isEmpty()) {
			for (String subQuery : subQueryList) {
				query = QueryConversionUtility.replaceQueryWithCommonPattern(query, subQuery, ++counter,
						subQueryTrackMap, IGaussDBConstants.SUBQUERY);
			}
			subQueryList = QueryConversionUtility.getSubQueryList(query);
		}
		logger.debug("Statement at position {} has {} subqueries", position, subQueryTrackMap.size());
		int qryCnt = 1;
		// The top level gets query number 1, and each subquery gets the next number in map
		// insertion order.
		String output = doConvertLevel(query, queryPatterns, splitterBO, qryCnt++);
		for (String key : new ArrayList<>(subQueryTrackMap.keySet())) {
			String subQuery = subQueryTrackMap.get(key).trim();
			// The stored text is expected to start with '(' and end with ')'. Only the body is
			// converted, with no splitter, and then it is bracketed again.
			String inner = subQuery.substring(1, subQuery.length() - 1);
			subQueryTrackMap.put(key, "(" + doConvertLevel(inner, queryPatterns, null, qryCnt++) + ")");
		}
		return QueryConversionUtility.doReplaceFunctionVariables(output, subQueryTrackMap,
				IGaussDBConstants.SUBQUERY);
	}

	/**
	 * Converts one level of the statement, its subqueries being placeholders.
	 */
	private String doConvertLevel(String text, List<IQueryPatternsBO> patterns, IQuerySplitterPatternsBO splitterBO,
			int qryCnt) throws MigrationServiceException {
		String query = doInToExists(text);
		// In an INSERT INTO ... SELECT, only the inner query is converted, and the splitter's
		// final pattern rebuilds the statement around it. If there is no inner query, the
		// statement is converted as a whole.
		if (splitterBO != null && INSERT_INTO.matcher(query).matches()) {
			IReplacerMap parts = QueryConversionUtility.doGetInrOutrQry(query, splitterBO, true);
			String inner = parts.get("innerquery");
			if (inner != null && !inner.isEmpty()) {
				parts.put("replacementoutquery", doUnionCheck(inner, patterns, qryCnt));
				return parts.doSqlReplacement(splitterBO.getFinalReplacementPattern());
			}
		}
		return doUnionCheck(query, patterns, qryCnt);
	}

	/**
	 * IN (subquery) to EXISTS (feature inToExists); the function calls of the text are kept aside
	 * meanwhile, so their brackets do not count as the IN operand.
	 */
	private String doInToExists(String text) throws MigrationServiceException {
		// Without a subquery placeholder there is no IN (subquery) to convert.
		if (!text.contains(IGaussDBConstants.SUBQUERY)) {
			return text;
		}
		Map<String, String> functionMap = new LinkedHashMap<>(10);
		String query = text;
		Matcher matcher = FUNCTION_CALL.matcher(query);
		// Each call is masked and the matcher restarts on the changed text. Nested calls are
		// therefore held inside their outer call's entry. An unbalanced call stops the masking.
		while (matcher.find()) {
			int close = TeradataUtility.getClosingBracket(query, matcher.end() - 1);
			if (close < 0) {
				break;
			}
			String key = IGaussDBConstants.FUNCTION + (functionMap.size() + 1) + "__";
			functionMap.put(key, query.substring(matcher.start(), close + 1));
			query = query.substring(0, matcher.start()) + key + query.substring(close + 1);
			matcher = FUNCTION_CALL.matcher(query);
		}
		query = new TeradataFnIntoExists().doIntoExistsConversion(query, subQueryTrackMap, functionMap);
		// Puts the masked function calls back after the conversion.
		return QueryConversionUtility.doReplaceFunctionVariables(query, functionMap, IGaussDBConstants.FUNCTION);
	}

	/**
	 * Each part of a UNION, MINUS, INTERSECT or EXCEPT is converted on its own.
	 */
	private String doUnionCheck(String query, List<IQueryPatternsBO> patterns, int qryCnt)
			throws MigrationServiceException {
		// A fresh task handler is made for each call to get its mapper and parser.
		IMigrationTaskHandler taskHandler = new TeradataMigrationTaskHandler();
		IMigrationMapper objMapper = taskHandler.getMapper();
		IMigrationParser objParser = taskHandler.getParser();
		Map<String, String> quoteMap = new LinkedHashMap<>(10);
		// Quoted text is masked first, so a UNION inside a literal is not split on. Each part is
		// unmasked before it is converted.
		String masked = QueryConversionUtility.getSingleDoubleQuoteMap(query, quoteMap);
		Matcher operator = SET_OPERATOR.matcher(masked);
		StringBuilder sb = new StringBuilder(query.length());
		int copied = 0;
		int count = qryCnt;
		while (operator.find()) {
			String part = QueryConversionUtility.getRplFromMap(masked.substring(copied, operator.start()), quoteMap,
					IGaussDBConstants.QUOTE_PATTERN);
			// The operator is copied with the whitespace it matched. Each part gets its own query
			// number, counting up from qryCnt.
			sb.append(doPatternSplitter(part, patterns, count++, objMapper, objParser)).append(operator.group());
			copied = operator.end();
		}
		String last = QueryConversionUtility.getRplFromMap(masked.substring(copied), quoteMap,
				IGaussDBConstants.QUOTE_PATTERN);
		return sb.append(doPatternSplitter(last, patterns, count, objMapper, objParser)).toString();
	}

	/**
	 * Applies the first pattern that matches the query. With the constraint flag the replacement
	 * is used only if the mapping steps succeed, otherwise the alternate replacement if the
	 * pattern has one; a query no pattern matches stays as it is.
	 *
	 * @param query query text
	 * @param mappers patterns in order
	 * @param qryCnt number of the query within the statement
	 * @param objMapper mapper
	 * @param objParser parser
	 * @return converted query
	 * @throws MigrationServiceException when the mapping steps of the matching pattern fail and it
	 *         has no alternate replacement
	 */
	public String doPatternSplitter(String query, List<IQueryPatternsBO> mappers, int qryCnt,
			IMigrationMapper objMapper, IMigrationParser objParser) throws MigrationServiceException {
		IReplacerMap parserMap = new ReplacerMap();
		for (IQueryPatternsBO replaceBO : mappers) {
			// The map is passed back in and replaced by the result. An empty result means the
			// pattern did not match, so the next pattern is tried.
			parserMap = objParser.doParsing(query, replaceBO, parserMap);
			if (parserMap.isEmpty()) {
				continue;
			}
			// QryCnt is added only after a match and is available to the mapping steps and the
			// replacement.
			parserMap.put("QryCnt", String.valueOf(qryCnt));
			if (!replaceBO.isConstraintFlag()) {
				return parserMap.doSqlReplacement(replaceBO.getReplacementPattern());
			}
			if (objMapper.doMapping(query, replaceBO, parserMap)) {
				// A mapping step may choose the replacement for this query alone.
				String replacement = parserMap.containsKey("replacementPattern") ? parserMap.get("replacementPattern")
						: replaceBO.getReplacementPattern();
				return parserMap.doSqlReplacement(replacement);
			}
			// The mapping steps failed, so the pattern's alternate replacement is used if it has
			// one.
			String alternate = replaceBO.getAlternateReplacementPattern();
			if (alternate == null || alternate.isEmpty()) {
				throw new MigrationServiceException("The statement has the form of pattern " + replaceBO.getName()
						+ " but can not be converted with it.");
			}
			return parserMap.doSqlReplacement(alternate);
		}
		return query;
	}
}
