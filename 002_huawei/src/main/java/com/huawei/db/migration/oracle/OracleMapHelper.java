/*
 * Contains two kinds of helpers. The static ones work on partition DDL text: they hide
 * subpartition clauses behind numbered keys, or wrap them in block comments. The instance methods
 * read and write string tokens in an IReplacerMap under fixed keys. doColumnSplit writes
 * "aliascolumnname", which doGrpingFn then reads, so it must run first. The compiled patterns are
 * static and shared by all calls.
 */
package com.huawei.db.migration.oracle;

import com.huawei.db.migration.common.features.GroupingFeature;
import com.huawei.db.migration.database.bo.IQueryPatternsBO;
import com.huawei.db.migration.interfaces.IReplacerMap;
import com.huawei.db.migration.util.ColumnSplitter;
import com.huawei.db.migration.util.IGaussDBConstants;
import com.huawei.db.migration.util.OraclePropertyConstants;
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
 * Subpartition clause helpers of the partition DDL conversion, and the mappings named in the
 * constraint lists of the query patterns: column split and grouping (ROLLUP, CUBE, GROUPING SETS),
 * BULK COLLECT into local tables and DISTINCT analytic functions.
 */
public class OracleMapHelper {
	private static final Logger logger = LogManager.getLogger(OracleMapHelper.class);

	private static final String SUBPART_KEY = "##SUBPART##";

	/**
	 * The first two forms match up to their opening bracket, and the third starts at the bracket,
	 * so the match start is always where the clause text begins.
	 */
	private static final Pattern SUBPART_CLAUSE = Pattern.compile(
			"(?i)(?<!\\w)(?:SUBPARTITION\\s+TEMPLATE\\s*|SUBPARTITIONS\\s+\\d+\\s+STORE\\s+IN\\s*)\\(|\\(\\s*SUBPARTITION(?!\\w)");

	private static final Pattern ORA_FUNCTIONS = Pattern.compile(OraclePropertyConstants.ORA_FUNCTIONS_PATTERN,
			Pattern.CASE_INSENSITIVE);

	private static final Pattern ANALYTIC_DISTINCT = Pattern
			.compile(OraclePropertyConstants.ANALYTIC_DISTINCT_PATTERN, Pattern.DOTALL);

	private static final Pattern AGG_DISTINCT = Pattern.compile("(?is)^(\\w+)\\s*\\(\\s*DISTINCT\\s+(.*)\\)$");

	/**
	 * An alias at the end of a select list item, with or without AS. Group 1 is the expression.
	 */
	private static final Pattern ITEM_ALIAS = Pattern.compile("(?is)^(.*?[\\w)\"'])\\s+(?:as\\s+)?(\"[^\"]+\"|\\w+)$");

	private static final Pattern PLAIN_COLUMN = Pattern
			.compile("(?is)^(?:(?:\\w+|\"\\w+\")\\.){0,2}(?:\\w+|\"[^\"]+\"|\\*)$");

	/**
	 * Moves the subpartition clauses (a bracketed SUBPARTITION list, SUBPARTITION TEMPLATE (...) and
	 * SUBPARTITIONS n STORE IN (...)) into functionMap under ##SUBPART##n__ keys, so that the
	 * TABLESPACE commenting leaves them alone. The callers put them back with
	 * doReplaceFunctionVariables.
	 *
	 * @param ddl the statement
	 * @param functionMap receives placeholder to clause
	 * @return the statement with placeholders
	 */
	public static String doReplaceSubPartitionClause(String ddl, Map<String, String> functionMap) {
		String output = ddl;
		Matcher matcher = SUBPART_CLAUSE.matcher(output);
		int from = 0;
		while (matcher.find(from)) {
			// This is the clause text taken from the match start, and the same length of the
			// statement is replaced by the key.
			String clause = QueryUtilityExt.doGetStringFromGivenIndex(matcher.start(), output);
			// An empty clause ends the scan, and the rest of the statement is left as is.
			if (clause.isEmpty()) {
				break;
			}
			// The number comes from the map size, so keys stay distinct when the map already has
			// entries; with two entries the key is ##SUBPART##3__.
			String key = SUBPART_KEY + (functionMap.size() + 1) + "__";
			functionMap.put(key, clause);
			output = output.substring(0, matcher.start()) + key + output.substring(matcher.start() + clause.length());
			// The scan resumes after the key on a new matcher over the changed text, so a clause
			// already moved out is never matched again.
			from = matcher.start() + key.length();
			matcher = SUBPART_CLAUSE.matcher(output);
		}
		return output;
	}

	/**
	 * Comments out the clause that starts at group 1 of the regex, with the bracketed list that
	 * follows it, as in "SUBPARTITION BY LIST (c)" or "(SUBPARTITION a, SUBPARTITION b)". The comment
	 * opens right before the clause, and clauses already inside a comment are left alone.
	 *
	 * @param ddl the statement
	 * @param regexWithGroup1 regex whose group 1 starts the clause
	 * @return the statement with the clauses commented
	 */
	public static String doReplaceSubpartitionFn(String ddl, String regexWithGroup1) {
		String output = ddl;
		Pattern pattern = Pattern.compile(regexWithGroup1);
		Matcher matcher = pattern.matcher(output);
		int from = 0;
		// The bound check is there because find(int) throws once from passes the length.
		while (from <= output.length() && matcher.find(from)) {
			int start = matcher.start(1);
			if (isInComment(output, start)) {
				from = matcher.end();
				continue;
			}
			String clause = QueryUtilityExt.doGetStringFromGivenIndex(start, output);
			// When no clause text is found, only the text of group 1 is commented.
			int end = clause.isEmpty() ? matcher.end(1) : start + clause.length();
			output = output.substring(0, start) + "/*" + output.substring(start, end) + "*/" + output.substring(end);
			from = end + 4;
			matcher = pattern.matcher(output);
		}
		return output;
	}

	private static boolean isInComment(String text, int index) {
		int open = text.lastIndexOf("/*", index);
		return open != -1 && text.lastIndexOf("*/", index) < open;
	}

	/**
	 * BULK COLLECT INTO with plsqlCollection=localtable, where each collection is a local table
	 * holding its elements and their index (typ_idx_col). Reads "bulkcols" (select list),
	 * "bulkinto" (collections) and "bulkfrom" (FROM and the rest) and puts under "bulkcollect" the
	 * statements that empty each collection and fill it from the query: all columns into a single
	 * collection, or one column into each of as many collections.
	 *
	 * @param parserMap the parsed pattern tokens
	 * @return false when the collections do not fit the select list
	 */
	public boolean bulkCollectFn(IReplacerMap parserMap) {
		String cols = parserMap.get("bulkcols");
		String into = parserMap.get("bulkinto");
		String from = parserMap.get("bulkfrom");
		if (cols == null || into == null || from == null) {
			return false;
		}
		ColumnSplitter splitter = new ColumnSplitter();
		List<String> colList = splitter.doGetAllColumns(cols);
		List<String> intoList = splitter.doGetAllColumns(into);
		// Three columns fit one collection or three, while two columns into three collections fail
		// and nothing is stored.
		if (intoList.size() != 1 && intoList.size() != colList.size()) {
			logger.debug("BULK COLLECT INTO does not match its select list");
			return false;
		}
		StringBuilder out = new StringBuilder();
		for (int idx = 0; idx < intoList.size(); idx++) {
			String table = intoList.get(idx).trim();
			// One collection gets the whole select list as its rows, and otherwise the n-th column
			// goes to the n-th collection.
			String values = intoList.size() == 1 ? cols.trim() : colList.get(idx).trim();
			out.append("DELETE FROM ").append(table).append("; ");
			out.append(IGaussDBConstants.INSERT_INTO).append(table).append(" SELECT ").append(values)
					.append(", ROW_NUMBER() OVER () ").append(from.trim()).append(";");
			if (idx + 1 < intoList.size()) {
				out.append(" ");
			}
		}
		parserMap.put("bulkcollect", out.toString());
		return true;
	}

	/**
	 * Rewrites aggregate calls with DISTINCT inside analytic functions, which GaussDB does not
	 * accept: MIN and MAX drop DISTINCT (same result), and COUNT(DISTINCT x) OVER (p) becomes the sum
	 * of the ascending and descending DENSE_RANK over x, minus one, minus one more when x has a NULL
	 * in the partition. Reads "sqlquery" and puts the result under "analyticquery".
	 *
	 * @param parserMap the parsed pattern tokens
	 * @return true when a call was rewritten
	 */
	public boolean distinctAnalyticFn(IReplacerMap parserMap) {
		String query = parserMap.get("sqlquery");
		if (query == null) {
			return false;
		}
		Matcher matcher = ANALYTIC_DISTINCT.matcher(query);
		StringBuffer sb = new StringBuffer(query.length() + 64);
		boolean isChanged = false;
		while (matcher.find()) {
			// Only a call that is wholly "fn(DISTINCT expr)" is rewritten, and other functions
			// such as SUM keep their DISTINCT.
			Matcher aggMatcher = AGG_DISTINCT.matcher(matcher.group(1).trim());
			String window = matcher.group(2).trim();
			String replacement = matcher.group();
			if (aggMatcher.matches()) {
				String function = QueryConversionUtility.toUpper(aggMatcher.group(1));
				String column = aggMatcher.group(2).trim();
				if ("MIN".equals(function) || "MAX".equals(function)) {
					replacement = function + "(" + column + ") OVER (" + window + ")";
					isChanged = true;
				} else if ("COUNT".equals(function)) {
					// For values {1, 2, 2, 3}, a row with 2 ranks 2 both ways, and 2 + 2 - 1 = 3
					// distinct values. For {1, NULL}, the ranks add to 3, minus 1 gives 2, and the
					// NULL term gives 1.
					replacement = "(DENSE_RANK() OVER (" + window + " ORDER BY " + column + ") + DENSE_RANK() OVER ("
							+ window + " ORDER BY " + column + " DESC) - 1 - MAX(CASE WHEN " + column
							+ " IS NULL THEN 1 ELSE 0 END) OVER (" + window + "))";
					isChanged = true;
				}
			}
			// An unmatched call is written back unchanged, and quoteReplacement keeps any '$' in
			// the SQL literal.
			matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement));
		}
		matcher.appendTail(sb);
		// "analyticquery" is stored even when nothing changed, and only the return value tells the
		// two apart.
		parserMap.put("analyticquery", sb.toString());
		return isChanged;
	}

	/**
	 * Splits the select list named by the pattern's constraintInput into its columns for the
	 * grouping conversion and stores them under "aliascolumnname". An expression without alias
	 * that is neither a plain column, nor a function call (doGrpingFn names those) nor a GROUPING
	 * call gets the alias mig_col&lt;n&gt;, so the outer query of the grouping conversion can name
	 * it. Missing optional tokens (selectcomment, havingClause, orderby) are stored as "".
	 *
	 * @param mapper the pattern
	 * @param parserMap the parsed pattern tokens
	 */
	public void doColumnSplit(IQueryPatternsBO mapper, IReplacerMap parserMap) {
		String columns = parserMap.get(mapper.getConstraintInput());
		if (columns == null) {
			return;
		}
		ColumnSplitter splitter = new ColumnSplitter();
		List<String> colList = new ArrayList<>(10);
		int aliasCnt = 1;
		for (String column : splitter.doGetAllColumns(columns)) {
			String col = column.trim();
			// Comment placeholders #S#n#E# are removed only for the tests; the stored item keeps
			// them.
			String colWOCmnts = col.replaceAll("(?i)#S#\\d+#E#", "").trim();
			// A CASE expression ends in END, which would look like an alias, so it does not count
			// as one.
			boolean hasAlias = ITEM_ALIAS.matcher(colWOCmnts).matches()
					&& !QueryConversionUtility.toLower(colWOCmnts).endsWith(" end");
			if (!hasAlias && !PLAIN_COLUMN.matcher(colWOCmnts).matches() && !ORA_FUNCTIONS.matcher(colWOCmnts).find()
					&& !QueryConversionUtility.toLower(colWOCmnts).startsWith("grouping")) {
				// For "a + b" the result is "a + b AS mig_col1"; the counter rises only for
				// aliases added here.
				col = col + " AS mig_col" + aliasCnt++;
			}
			colList.add(col);
		}
		parserMap.put("aliascolumnname", QueryConversionUtility.doGetStrFrmListWithComma(colList));
		for (String key : new String[] {"selectcomment", "havingClause", "orderby"}) {
			if (parserMap.get(key) == null) {
				parserMap.put(key, "");
			}
		}
	}

	/**
	 * ROLLUP, CUBE and GROUPING SETS through GroupingFeature. The function calls of the select list
	 * ("aliascolumnname") are first swapped for _COLUMN__n_ placeholders, keeping their alias, so
	 * the branch queries can null the grouped columns without touching the calls.
	 *
	 * @param parserMap the parsed pattern tokens
	 * @return the result of GroupingFeature.doGrpingFn
	 */
	public boolean doGrpingFn(IReplacerMap parserMap) {
		String columns = parserMap.get("aliascolumnname");
		if (columns == null) {
			return false;
		}
		Map<String, String> replaceValMap = new LinkedHashMap<>(10);
		Map<String, String> aliasColumnMap = new LinkedHashMap<>(10);
		ColumnSplitter splitter = new ColumnSplitter();
		List<String> colList = new ArrayList<>(10);
		int count = 1;
		for (String column : splitter.doGetAllColumns(columns)) {
			String col = column.trim();
			String colLwr = QueryConversionUtility.toLower(col);
			// GROUPING calls and items without a function call stay as written.
			if (colLwr.startsWith("grouping") || !ORA_FUNCTIONS.matcher(col).find()) {
				colList.add(col);
				continue;
			}
			String expression = col;
			String alias = "";
			Matcher aliasMatcher = ITEM_ALIAS.matcher(col);
			if (aliasMatcher.matches() && !colLwr.endsWith(" end")) {
				expression = aliasMatcher.group(1);
				// The alias keeps its leading space and any AS, so "SUM(sal) AS total" becomes
				// "_COLUMN__1_ AS total" and the map holds _COLUMN__1_ → SUM(sal).
				alias = col.substring(expression.length());
			}
			String key = "_COLUMN__" + count++ + "_";
			replaceValMap.put(key, expression.trim());
			colList.add(key + alias);
		}
		parserMap.put("aliascolumnname", QueryConversionUtility.doGetStrFrmListWithComma(colList));
		// GroupingFeature compares the grouping elements with the select-list columns, so they are
		// trimmed like those: ROLLUP (a, b) gives "a" and "b", not "a" and " b".
		String grpElements = parserMap.get("grpelement");
		// Only a bracketed element list is normalized, and anything else is left as stored.
		if (grpElements != null && grpElements.trim().startsWith("(")) {
			List<String> grpList = new ArrayList<>(10);
			for (String element : splitter.doGetAllColumns(QueryConversionUtility.removeParenthesis(grpElements))) {
				grpList.add(element.trim());
			}
			parserMap.put("grpelement", "(" + QueryConversionUtility.doGetStrFrmListWithComma(grpList) + ")");
		}
		// aliasColumnMap is passed in empty.
		return new GroupingFeature().doGrpingFn(parserMap, replaceValMap, aliasColumnMap);
	}
}
