/*
 * Holds three regex passes of the bulk conversion and one storage-option step, all static over
 * precompiled patterns. Each public pass first hides quoted text in a map and restores it last, so
 * literals are not rewritten. doPreChangesOnInput runs before the statement type is decided,
 * doPreBulkChanges before the type services, and doPostBulkChanges after them.
 * doPutOrientationColumn acts only on a CREATE TABLE when the rowstoreToColumnstore feature is on.
 */
package com.huawei.db.migration.teradata;

import com.huawei.db.migration.interfaces.IReplacerMap;
import com.huawei.db.migration.replacer.ReplacerMap;
import com.huawei.db.migration.util.FeatureLoader;
import com.huawei.db.migration.util.IGaussDBConstants;
import com.huawei.db.migration.util.PropertyConstants;
import com.huawei.db.migration.util.QueryConversionUtility;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keyword rewrites of the Teradata bulk conversion that do not depend on the statement type:
 * the short forms before the type is decided, the Teradata operators and functions before the
 * type services, and what is left to comment after them.
 */
public final class TeradataQueryKeywordReplacer {

	/**
	 * SEL, UPD, DEL and EXEC; a name after '$', '{' or '.' is a variable or a column part.
	 */
	private static final Pattern DML_SHORT = Pattern.compile("(?<![$\\{.])" + PropertyConstants.DMLREPLACEMENT_PATTERN,
			Pattern.CASE_INSENSITIVE);

	/**
	 * Matches INS as a word followed by whitespace: "INS t VALUES (1)" becomes "INSERT t VALUES
	 * (1)" here and gains INTO from INSERT_WITHOUT_INTO next.
	 */
	private static final Pattern INS_SHORT = Pattern.compile("(?i)(?<![\\w$\\{.])INS(?=\\s)");

	/**
	 * INSERT without INTO; the INSERT of a MERGE branch (after THEN) has none.
	 */
	private static final Pattern INSERT_WITHOUT_INTO = Pattern.compile(
			"(?i)(?<![\\w$\\{.])(?<!then\\s|then\\s\\s)INSERT\\s++((?:#S#\\d+#E#\\s*+)*+)(?!INTO(?!\\w))(?:table\\s+)?");

	/**
	 * CT_SHORT and CV_SHORT are compiled without CASE_INSENSITIVE, unlike DML_SHORT, so any case
	 * folding has to come from the constants themselves.
	 */
	private static final Pattern CT_SHORT = Pattern.compile("(?<![$\\{.])" + PropertyConstants.CT_PATTERN);

	private static final Pattern CV_SHORT = Pattern.compile("(?<![$\\{.])" + PropertyConstants.CV_PATTERN);

	private static final Pattern NULL_FUNCTIONS = Pattern.compile(PropertyConstants.FUNCTION_REPLACEMENT_PATTERN,
			Pattern.CASE_INSENSITIVE);

	/**
	 * Kept as a string because doReplaceOperators takes the regex. Whitespace must come before the
	 * word, and whitespace, '#' or '(' after it, so "a gt b" matches but "target" or "gt_x" do
	 * not.
	 */
	private static final String WORD_OPERATOR = "(?i)(?<=\\s)(eq|ne|gt|lt|ge|le)(?=\\s|#|\\()";

	/**
	 * Needs a word character, ')' or a quote before and no '(' after, so "x MOD 3" becomes "x % 3"
	 * while a MOD(a, b) call is left alone. The surrounding spaces are consumed and the
	 * replacement puts one back on each side.
	 */
	private static final Pattern MOD_OPERATOR = Pattern.compile("(?i)(?<=[\\w)'])\\s+MOD\\s+(?!\\()");

	/**
	 * Matches exactly two stars, possibly spaced, that are not part of a longer run and not beside
	 * a quote: "a ** 2" gives "a ^ 2".
	 */
	private static final Pattern POWER_OPERATOR = Pattern.compile("(?<!'|\\*)\\*\\s*\\*(?!'|\\*)");

	/**
	 * LOCKING [DATABASE|TABLE|VIEW|ROW] [name] FOR|IN ACCESS|READ|WRITE|EXCLUSIVE [MODE] [NOWAIT].
	 */
	private static final Pattern LOCKING = Pattern.compile("(?i)(?<!\\w)LOCK(?:ING)?\\s+(?:(?:DATABASE|TABLE|VIEW|ROW)"
			+ "\\s+)?(?:(?!FOR\\s|IN\\s)[\\w.$\"{}]+\\s+)?(?:FOR|IN)\\s+(?:ACCESS|READ|WRITE|EXCLUSIVE|SHARE)"
			+ "(?:\\s+MODE)?(?:\\s+NOWAIT)?(?!\\w)\\s*");

	private static final Pattern COLLECT_STATS = Pattern.compile(PropertyConstants.COLLECT_STAT_PATTERN, Pattern.DOTALL);

	private static final Pattern COLLECT_STATS_USING = Pattern.compile(PropertyConstants.COLLECT_STATS_WITH_USING,
			Pattern.DOTALL);

	private static final Pattern CHARSET_ATTRIBUTE = Pattern.compile(PropertyConstants.COLUMN_FUNTION_CHARSET);

	private static final Pattern CHECK_OPTION = Pattern.compile(PropertyConstants.WITH_CHECK_OPTION);

	private static final Pattern BYTEINT = Pattern.compile(PropertyConstants.DATATYPE_MAPPING_PATTERN_DML,
			Pattern.CASE_INSENSITIVE);

	/**
	 * The statement must match as a whole; leading comment markers and words such as VOLATILE
	 * between CREATE and TABLE are allowed.
	 */
	private static final Pattern CREATE_TABLE = Pattern.compile(
			"(?is)^\\s*(?:#S#\\d+#E#\\s*)*create\\s+(?:\\w+\\s+)*?table(?!\\w).*");

	/**
	 * Group 1 ends where the storage option is inserted, and group 2 starts where the statement
	 * resumes.
	 */
	private static final Pattern ORIENTATION = Pattern.compile(PropertyConstants.ORIENTATION_PATTERN,
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	private TeradataQueryKeywordReplacer() {
	}

	/**
	 * Writes out the Teradata short forms, so the statement type is found on the full keywords:
	 * SEL, UPD, DEL, EXEC, INS and INSERT without INTO, CT and CV. Quoted text is left alone.
	 *
	 * @param input statement
	 * @return statement with full keywords
	 */
	public static String doPreChangesOnInput(String input) {
		Map<String, String> quoteMap = new LinkedHashMap<>(10);
		String output = QueryConversionUtility.getSingleDoubleQuoteMap(input, quoteMap);
		Matcher matcher = DML_SHORT.matcher(output);
		StringBuffer sb = new StringBuffer(output.length());
		while (matcher.find()) {
			// Upper-cased so the choice does not depend on case; any match that is not SEL, UPD or
			// DEL becomes EXECUTE.
			String word = QueryConversionUtility.toUpper(matcher.group(1));
			String full = "SEL".equals(word) ? "SELECT" : "UPD".equals(word) ? "UPDATE" : "DEL".equals(word) ? "DELETE"
					: "EXECUTE";
			matcher.appendReplacement(sb, full);
		}
		matcher.appendTail(sb);
		output = INS_SHORT.matcher(sb.toString()).replaceAll("INSERT");
		// The possessive \s++ keeps the INTO test reliable: with "INSERT  INTO t", a plain \s+
		// could give back a space, see " INTO" at the lookahead and match. Group 1 keeps comment
		// markers after INTO, and an optional TABLE word is dropped, so "INSERT TABLE t" gives
		// "INSERT INTO t".
		output = INSERT_WITHOUT_INTO.matcher(output).replaceAll("INSERT INTO $1");
		output = CT_SHORT.matcher(output).replaceAll("CREATE TABLE");
		output = CV_SHORT.matcher(output).replaceAll("CREATE VIEW");
		return QueryConversionUtility.getRplFromMap(output, quoteMap, IGaussDBConstants.QUOTE_PATTERN);
	}

	/**
	 * Teradata operators and functions GaussDB does not have, before the type services run:
	 * ZEROIFNULL and NULLIFZERO, the word comparison operators, MOD and **, (CS) casts, LOCKING
	 * modifiers (commented) and COLLECT STATISTICS (as ANALYZE).
	 *
	 * @param input statement
	 * @return statement with GaussDB operators
	 */
	public static String doPreBulkChanges(String input) {
		Map<String, String> quoteMap = new LinkedHashMap<>(10);
		String output = QueryConversionUtility.getSingleDoubleQuoteMap(input, quoteMap);
		output = doReplaceNullFunctions(output);
		output = QueryConversionUtility.doReplaceOperators(output, WORD_OPERATOR);
		output = MOD_OPERATOR.matcher(output).replaceAll(" % ");
		output = POWER_OPERATOR.matcher(output).replaceAll("^");
		output = output.replaceAll(PropertyConstants.CS_REPLACEMENT, "");
		output = LOCKING.matcher(output).replaceAll(matchResult -> Matcher.quoteReplacement("/* "
				+ matchResult.group().trim() + " */ "));
		// Runs after the operator rewrites, and rewrites only a statement that is wholly a COLLECT
		// statement.
		output = doReplaceCollectStats(output);
		return QueryConversionUtility.getRplFromMap(output, quoteMap, IGaussDBConstants.QUOTE_PATTERN);
	}

	/**
	 * What GaussDB has no place for after the type services: character set and case attributes
	 * and WITH CHECK OPTION are commented, BYTEINT becomes SMALLINT.
	 *
	 * @param input converted statement
	 * @return statement without Teradata attributes
	 */
	public static String doPostBulkChanges(String input) {
		Map<String, String> quoteMap = new LinkedHashMap<>(10);
		String output = QueryConversionUtility.getSingleDoubleQuoteMap(input, quoteMap);
		// The attribute follows a column type, so this comment opens with a space and has none
		// after; WITH CHECK OPTION below gets the opposite spacing.
		output = CHARSET_ATTRIBUTE.matcher(output).replaceAll(matchResult -> Matcher.quoteReplacement(" /* "
				+ matchResult.group().trim() + " */"));
		output = CHECK_OPTION.matcher(output).replaceAll(matchResult -> Matcher.quoteReplacement("/* "
				+ matchResult.group().trim() + " */ "));
		output = BYTEINT.matcher(output).replaceAll("SMALLINT");
		return QueryConversionUtility.getRplFromMap(output, quoteMap, IGaussDBConstants.QUOTE_PATTERN);
	}

	/**
	 * With feature rowstoreToColumnstore a converted CREATE TABLE is made column-store: "with
	 * (ORIENTATION = column)" goes before its ON COMMIT or DISTRIBUTE BY clause, or its end.
	 *
	 * @param input converted CREATE TABLE statement
	 * @return statement with the storage option
	 */
	public static String doPutOrientationColumn(String input) {
		// Returns the input unchanged when the feature is off, the statement is not a CREATE
		// TABLE, or it already contains "orientation", so a second run adds nothing.
		if (!FeatureLoader.getBooleanProperty(IGaussDBConstants.ROWSTORETOCOLUMNSTORE)
				|| !CREATE_TABLE.matcher(input).matches() || QueryConversionUtility.containsCheck(input, "orientation")) {
			return input;
		}
		Matcher matcher = ORIENTATION.matcher(input);
		if (!matcher.find()) {
			return input;
		}
		// Everything up to the end of group 1 is trimmed and joined to the option by one space;
		// any text between group 1 and group 2 is dropped.
		return input.substring(0, matcher.end(1)).trim() + " " + IGaussDBConstants.ORIENTATIONCOLUMN
				+ input.substring(matcher.start(2));
	}

	/**
	 * ZEROIFNULL(x) gives COALESCE(x, 0) and NULLIFZERO(x) gives NULLIF(x, 0).
	 */
	private static String doReplaceNullFunctions(String input) {
		String output = input;
		Matcher matcher = NULL_FUNCTIONS.matcher(output);
		while (matcher.find()) {
			// The match ends on the opening bracket, and the argument is taken between it and its
			// closing bracket, so nested calls stay whole. An unclosed bracket stops the loop and
			// leaves the rest of the text as it was.
			int open = matcher.end() - 1;
			int close = TeradataUtility.getClosingBracket(output, open);
			if (close < 0) {
				break;
			}
			String argument = output.substring(open + 1, close);
			String function = QueryConversionUtility.containsCheck(matcher.group(1), "ZEROIFNULL") ? "COALESCE"
					: IGaussDBConstants.NULLIF;
			String replacement = function + "(" + argument + ", 0)";
			output = output.substring(0, matcher.start()) + replacement + output.substring(close + 1);
			// Offsets change after each rewrite, so a new matcher searches again from the start.
			// Replaced calls no longer match, so "ZEROIFNULL(NULLIFZERO(x))" ends as
			// "COALESCE(NULLIF(x, 0), 0)" after two passes.
			matcher = NULL_FUNCTIONS.matcher(output);
		}
		return output;
	}

	/**
	 * "COLLECT STATISTICS ON t COLUMN (a);" gives "ANALYZE t (a);", also for the USING SAMPLE
	 * form; "COLLECT STATS ON t;" gives "ANALYZE t;".
	 */
	private static String doReplaceCollectStats(String input) {
		Matcher using = COLLECT_STATS_USING.matcher(input);
		// The USING SAMPLE form is tried first and must match the whole statement; groups 1 and 5
		// are the text kept before and after the ANALYZE.
		if (using.matches()) {
			return using.group(1) + IGaussDBConstants.ANALYZE + " " + using.group(4).trim() + " "
					+ getStatsColumns(using.group(3)) + ";" + using.group(5);
		}
		Matcher matcher = COLLECT_STATS.matcher(input);
		if (!matcher.matches()) {
			return input;
		}
		String table = matcher.group(3).trim();
		String columns = matcher.group(4) == null ? "" : matcher.group(4);
		// The newer form names the columns first: "COLLECT STATS COLUMN (a) ON t;".
		Matcher columnsFirst = Pattern.compile("(?is)^((?:column|index)(?!\\w).*?)\\s+on\\s+(.*)$").matcher(
				(table + columns).trim());
		// The table and column parts are rejoined and split again at ON, so "COLUMN (a) ON t"
		// yields columns "COLUMN (a)" and table "t". This pattern is compiled on every call.
		if (columnsFirst.matches()) {
			columns = columnsFirst.group(1);
			table = columnsFirst.group(2).trim();
		}
		IReplacerMap tokens = new ReplacerMap();
		tokens.put("comment", matcher.group(1));
		tokens.put("tablename", table);
		tokens.put("columns", getStatsColumns(columns));
		// Removes any space before the semicolon in the filled template, then appends group 7
		// unchanged.
		return tokens.doSqlReplacement(PropertyConstants.COLLECT_STAT_PATTERN_REPLACE).replace(" ;", ";")
				+ matcher.group(7);
	}

	/**
	 * "COLUMN (a, b)", "INDEX (a)" or "COLUMN a" gives "(a, b)", "(a)" or "(a)".
	 */
	private static String getStatsColumns(String columnPart) {
		String columns = columnPart.trim().replaceFirst("(?i)^(?:column|index)(?!\\w)", "").trim();
		if (columns.isEmpty()) {
			return "";
		}
		// An empty list leaves ANALYZE without brackets, and a list already in brackets is kept as
		// it is; "COLUMN a, b" gives "(a, b)".
		return columns.startsWith("(") ? columns : "(" + columns + ")";
	}
}
