package com.huawei.db.migration.oracle;

import com.huawei.db.migration.exception.MigrationServiceException;
import com.huawei.db.migration.services.OracleMigrationService;
import com.huawei.db.migration.util.ColumnSplitter;
import com.huawei.db.migration.util.DBPropertyLoader;
import com.huawei.db.migration.util.FeatureLoader;
import com.huawei.db.migration.util.InterruptCharSequence;
import com.huawei.db.migration.util.QueryConversionUtility;

import java.util.ArrayList;
import java.util.Arrays;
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
 * The Class OracleQueryKeywordReplacerExt.
 */
public class OracleQueryKeywordReplacerExt {

	/**
	 * Used only by disableOraHash, to log the file name when an ORA_HASH call was removed.
	 */
	private static final Logger logger = LogManager.getLogger(OracleQueryKeywordReplacerExt.class);

	/**
	 * Replacing stragg function with string_agg funtion.
	 * 
	 * @param input
	 *            the input query
	 * @return the string
	 */
	public static String doReplaceStragg(String input) {
		Pattern pattern;
		Matcher matcher;
		String outputQry = input;
		StringBuffer sbuf = null;
		// Matches STRAGG( or WM_CONCAT( in any case, only when not preceded by a word character,
		// so a name such as my_stragg( is left alone; group 1 holds the name and its opening
		// parenthesis.
		pattern = Pattern.compile("(?i)(?<!\\w)(stragg\\s*\\(|wm_concat\\s*\\()");
		matcher = pattern.matcher(outputQry);
		String funcStr;
		String rqdStr = null;
		String functionNme = null;
		// The matcher keeps scanning the unmodified input while outputQry is rebuilt on each pass.
		// The call is therefore found again with indexOf on the rebuilt text, and because a
		// rewritten call no longer contains the matched spelling, indexOf lands on the first call
		// with that spelling not yet converted.
		while (matcher.find()) {
			// doGetReplaceString gets the text from the call onward; its result is used as the
			// whole call through its closing parenthesis, since that last character is cut off
			// further down before the separator argument is added.
			funcStr = QueryConversionUtility.doGetReplaceString(outputQry.substring(outputQry.indexOf(matcher.group(1))));
			String funcString = funcStr;
			// rqdStr becomes everything after the call: the call text is located again and its
			// length skipped.
			rqdStr = outputQry.substring(outputQry.indexOf(funcStr));
			rqdStr = rqdStr.substring(funcString.length());
			// functionNme picks which name to rename; if the call text contains neither name, the
			// value from the previous pass is kept.
			if (QueryConversionUtility.containsCheck(funcStr, "stragg")) {
				functionNme = "stragg";
			} else if (QueryConversionUtility.containsCheck(funcStr, "wm_concat")) {
				functionNme = "wm_concat";
			}
			// Renames every case variant of the name inside the call text, so a nested call with
			// the same name is renamed as well.
			funcStr = funcStr.replaceAll("(?i)" + functionNme, "STRING_AGG");

			sbuf = new StringBuffer();
			// Rebuilds the query as the prefix, the call without its final ')', a literal comma
			// separator argument, ')' and the rest; for example stragg(name) becomes
			// STRING_AGG(name,',').
			sbuf.append(outputQry.substring(0, outputQry.indexOf(funcString)))
					.append(funcStr.substring(0, funcStr.length() - 1)).append(",").append("'").append(",").append("'")
					.append(")").append(rqdStr);

			outputQry = sbuf.toString();

		}

		return outputQry;

	}

	/**
	 * Replace listagg function with string_agg function.
	 * 
	 * @param inputQry
	 *            the input query
	 * @return the string
	 */
	public static String doReplaceListagg(String inputQry) {
		String neededStr;
		String inputSql = inputQry;
		String inputSqlLower;
		StringBuffer qryBuf = null;
		// The first alternative matches LISTAGG up to WITHIN GROUP without crossing another
		// whole-word listagg, so each within-group call is recognised on its own. The second
		// matches a bare LISTAGG( call; its lazy group is empty at the point of the match.
		Pattern pattern = Pattern.compile(
				"(?i)(?<!\\w)listagg(?:(?!\\blistagg\\b).)*?within\\s+group|(?<!\\w)listagg\\s*\\((.*?)\\s*");
		Matcher matcher = pattern.matcher(inputSql);
		neededStr = null;
		// As in doReplaceStragg, the matcher walks the original text while inputSql is rebuilt,
		// and each call is located again with indexOf on the current text.
		while (matcher.find()) {
			// A lower-case copy is taken on every pass so the searches for within, partition and
			// over ignore case; the indexes found there are then applied to inputSql.
			inputSqlLower = QueryConversionUtility.toLower(inputSql);
			String listStr = matcher.group(0);
			String funcStr = QueryConversionUtility
					.doGetReplaceString(inputSql.substring(inputSql.indexOf(listStr)));
			String functionStr = funcStr;
			int idx = inputSql.indexOf(funcStr);
			// A call without any quote has no delimiter argument, so ,'' is inserted before the
			// first ')' (char 41); for example listagg(name) becomes listagg(name,'').
			if (!funcStr.contains("'")) {

				qryBuf = new StringBuffer(funcStr);
				qryBuf = qryBuf.insert(funcStr.indexOf(41), ",''");
				funcStr = qryBuf.toString();

			}
			// Only whole-word listagg is renamed, so identifiers that merely contain the word keep
			// their name.
			funcStr = funcStr.replaceAll("(?i)(?<!\\w)listagg(?!\\w)", "STRING_AGG");

			// For the WITHIN GROUP form, the ORDER BY text inside WITHIN GROUP (...) is moved into
			// the aggregate call itself.
			if (QueryConversionUtility.containsCheck(listStr, "within")) {

				// The first occurrence of within anywhere in the query is used, located in the
				// lower-case copy.
				int withIndex = inputSqlLower.indexOf("within");
				String subStr = "";
				String orderStr = "";
				if (withIndex != -1) {
					// subStr is the WITHIN GROUP (...) clause, withIndex is moved just past it,
					// and orderStr is the text between its first '(' and its final character; for
					// example within group (order by id) gives order by id.
					subStr = QueryConversionUtility.doGetReplaceString(inputSql.substring(withIndex));
					withIndex = withIndex + subStr.length();
					orderStr = subStr.substring(subStr.indexOf(40) + 1, subStr.length() - 1);
				}

				qryBuf = new StringBuffer();
				int overIndex = -1;
				// The analytic form is chosen when the query mentions partition and an over starts
				// at most one character after the WITHIN GROUP clause (overIndex - withIndex < 2),
				// that is directly after it or after one space.
				if (inputSqlLower.contains("partition") && (overIndex = inputSqlLower.indexOf("over", withIndex)) != -1
						&& overIndex - withIndex < 2) {
					// partitionStr is the OVER (...) clause and neededStr everything that follows
					// it.
					String partitionStr = QueryConversionUtility
							.doGetReplaceString(inputSql.substring(overIndex));
					neededStr = inputSql.substring(inputSql.indexOf(partitionStr));
					neededStr = neededStr.substring(partitionStr.length());
					// Emits the converted call, the OVER clause without its ')', a space, the
					// order text and ')'. For example listagg(x,',') within group (order by y)
					// over (partition by z) becomes STRING_AGG(x,',')over (partition by z order by
					// y); the WITHIN GROUP text is dropped.
					qryBuf = qryBuf.append(inputSql.substring(0, idx)).append(funcStr)
							.append(partitionStr.substring(0, partitionStr.length() - 1)).append(" ").append(orderStr)
							.append(")").append(neededStr);

					inputSql = qryBuf.toString();
				} else {
					// Otherwise the call loses its ')' and the order text is placed inside it, so
					// listagg(x,',') within group (order by y) becomes STRING_AGG(x,','order by
					// y). Text between the call and the WITHIN clause is dropped, and if the
					// clause text is not found nothing changes.
					int subIndex = inputSql.indexOf(subStr);
					if (subIndex != -1) {
						neededStr = inputSql.substring(subIndex);
						neededStr = neededStr.substring(subStr.length());
						qryBuf = qryBuf.append(inputSql.substring(0, idx))
								.append(funcStr.substring(0, funcStr.length() - 1)).append(orderStr).append(")")
								.append(neededStr);
						inputSql = qryBuf.toString();
					}

				}
			} else {
				qryBuf = new StringBuffer();

				// Plain form: only the renamed call, with its delimiter added, replaces the
				// original call; functionStr keeps the original text so its length can be skipped.
				int funIndex = inputSql.indexOf(functionStr);
				if (funIndex != -1) {
					neededStr = inputSql.substring(funIndex);
					// The rest of the text starts after the call's closing ')'.
					neededStr = neededStr.substring(functionStr.length());
					qryBuf = qryBuf.append(inputSql.substring(0, idx)).append(funcStr).append(neededStr);
					inputSql = qryBuf.toString();
				}

			}

		}

		return inputSql;
	}

	/**
	 * Replace braces from table.
	 * 
	 * @param input
	 *            the input query
	 * @return the string
	 */
	public static String doRplBracesFrmTable(String input) {
		String inputQry = input;
		Pattern pattern;
		Matcher matcher;
		// Matches FROM followed by '(' unless the parenthesis opens a SELECT or starts with '#',
		// so subqueries stay as they are.
		pattern = Pattern.compile("(?i)((?<!\\w)from\\s*\\((?!\\s*select|\\s*#))");
		matcher = pattern.matcher(inputQry);
		String funcStr;
		// Only the first such FROM is handled in each call.
		if (matcher.find()) {
			funcStr = QueryConversionUtility.doGetReplaceString(inputQry.substring(inputQry.indexOf(matcher.group(1))));

		
			if (!funcStr.isEmpty()) {
				// funcRpl is 'from ' followed by removeParenthesis applied to the matched text.
				// String.replace is not positional, so every identical occurrence in the query is
				// swapped.
				String funcRpl = "from " + QueryConversionUtility.removeParenthesis(funcStr);

				inputQry = inputQry.replace(funcStr, funcRpl);
			}
		}
		return inputQry;
	}

	/**
	 * Do replace rownum function with limit.
	 * 
	 * @param inputQry
	 *            the input query
	 * @return the string
	 * @throws MigrationServiceException
	 *             the migration service exception
	 */
	public static String doReplaceRownumFn(String inputQry) throws MigrationServiceException {

		StringBuffer sb = new StringBuffer();
		String value = null;
		String symbol = "";
		String startQry;
		String endQry = "";
		String betweenLower;
		String betweenUpper = null;
		int index = 0;
		String replacedInput = inputQry;
		startQry = "";

		// Groups: 2 the select list, 3 the text between FROM and WHERE, 4 the WHERE text before
		// the ROWNUM condition, 5 that condition, 7 the operator, 8 the compared value, 9 and 10
		// the BETWEEN bounds, and 11 the tail (AND ..., GROUP/HAVING/ORDER BY with an optional
		// #s#n#e# marker before BY, end of text, ';', UNION ALL or MINUS).
		Pattern pattern = Pattern.compile(
				"(?i)((?<!\\w)select\\s+(.*?)(?<!\\w)from(?!\\w)(.*?)where\\s(.*?)?(?<!\\w)((?:\\w*\\()?\\s*rownum\\s*\\)?\\s*((=|<=|>=|<|>)\\s*(.*?)|between(.*?)and(.*?)))(and.*|group\\s+(?:#s#\\d+#e#\\s*)?by\\s+.*|having\\s+(?:#s#\\d+#e#\\s*)?by\\s+.*|order\\s+(?:#s#\\d+#e#\\s*)?by\\s+.*|$|;|\\s*union\\s*all\\s*.*?|minus.*?))");
		Matcher matcher = pattern.matcher(replacedInput);
		// Splits a compared value that runs into a set operator: group 1 is the value, and group 2
		// is either 'union' alone or 'minus' with everything after it.
		Pattern rownumValPattern = Pattern.compile("(?i)(.*?)(union|minus.*)");
		Matcher rownumValMatcher;

		// startQry keeps any text before the first select, so it can be put back in front of the
		// first rewritten statement.
		if (replacedInput.matches("(?i).*select.*")) {
			startQry = replacedInput.substring(0, QueryConversionUtility.getIndex(replacedInput, "select", 0));
		}

		// sb collects one rewritten statement per match and replaces the input only if it ends up
		// non-empty.
		while (matcher.find()) {
			value = matcher.group(8);
			symbol = "";
			endQry = "";
			index++;
			// A FOR UPDATE in the compared value stops the conversion with
			// MigrationServiceException.
			if (QueryConversionUtility.containsCheck(value, "FOR UPDATE")) {
                throw new MigrationServiceException("Gauss does not support FOR UPDATE with rownum.");

			}

			// value is null for a BETWEEN condition, where group 8 did not take part.
			if (value != null) {
				symbol = matcher.group(7).trim();
				value = value.trim();

				rownumValMatcher = rownumValPattern.matcher(value);
				// For example the value 5 minus select x gives value 5 and endQry minus select x.
				if (rownumValMatcher.find()) {
					value = rownumValMatcher.group(1).trim();
					endQry = rownumValMatcher.group(2);
				}
			}
			// betweenUpper is not reset between matches, so the check below also requires this
			// match's betweenLower.
			betweenLower = matcher.group(9);
			if (betweenLower != null) {
				betweenLower = betweenLower.trim();
				betweenUpper = matcher.group(10).trim();
			}
			// The tail from group 11, such as order by id or ';', is added after any set-operator
			// text split off above.
			endQry = endQry + matcher.group(11).trim();

			// Both bounds must parse as ints. BETWEEN 0 AND n becomes <= n, and any nonzero lower
			// bound becomes > upper, which doGetLmtVal turns into limit 0. BETWEEN 0 AND 0 leaves
			// symbol empty, and doGetLmtVal returns null for that.
			if (betweenLower != null && betweenUpper != null) {
				int upper = Integer.parseInt(betweenUpper);
				int lower = Integer.parseInt(betweenLower);
				if (lower == 0 && upper > 0) {
					symbol = "<=";
					value = betweenUpper;
				} else if (lower != 0) {
					symbol = ">";
					value = betweenUpper;
				}
			}

			// The SELECT is rebuilt from this match's groups; the matcher must not advance before
			// this call.
			replacedInput = getReplacedInput(startQry, matcher, index, value, symbol, endQry);
			sb.append(replacedInput);
		}

		if (!QueryConversionUtility.equalCheck(sb.toString(), "")) {
			replacedInput = sb.toString();
		}

		// Any ROWNUM still present, as in an UPDATE or DELETE that the SELECT pattern does not
		// cover, goes to updOrDelRownum.
		if (replacedInput.matches("(?i).*(?<!\\w)ROWNUM(?!\\w).*")) {
			replacedInput = updOrDelRownum(replacedInput);

		}

		return replacedInput;
	}

	/**
	 * Upd or del rownum.
	 * 
	 * @param replacedInput
	 *            the replaced input
	 * @return the string
	 */
	private static String updOrDelRownum(String replacedInput) {

		String startQrey;

		String endQry;
		String result = replacedInput;

		// Group 1 runs up to the WHERE of a DELETE ... FROM or UPDATE ... SET statement, group 2
		// is the WHERE clause through ';', group 3 the operator compared with ROWNUM, and group 4
		// the word-character value.
		Pattern updateRownumPat = Pattern
				.compile("(?i)(.*(?<!\\w)(?:delete|update)\\s+.*?(?<!\\w)(?:from|set)(?!\\w).*?)"
						+ "(where\\s.*?(?<!\\w)(?:\\w*\\()?\\s*rownum\\s*\\)?\\s*" + "(=|<=|>=|<|>)\\s*(\\w+)\\s*"
						+ "(?:and|or)?.*?;)");
		Matcher updateRownumMatcher = updateRownumPat.matcher(result);
		String limitVal;
		while (updateRownumMatcher.find()) {
			// The condition becomes a LIMIT clause; for example rownum <= 5 gives limit 5.
			limitVal = doGetLmtVal(updateRownumMatcher.group(3).trim(), updateRownumMatcher.group(4).trim());
			startQrey = updateRownumMatcher.group(1);
			endQry = updateRownumMatcher.group(2);

			// Removes each 'where ROWNUM op value' or 'and ROWNUM op value' condition from the
			// clause.
			endQry = QueryConversionUtility.replace(endQry,
					"(?i)(?:where|and)\\s*ROWNUM(?!\\w)\\s*(=|<=|>=|<|>)\\s*\\w+", "", true);
			// LIMIT is placed before the first ';' and text after that ';' is dropped; for example
			// where rownum <= 5 and id = 1; becomes ' and id = 1 limit 5;'.
			endQry = endQry.substring(0, endQry.indexOf(';')) + " " + limitVal + ";";
			// If removing the condition left the clause starting with AND or OR, the first one
			// becomes WHERE, giving ' WHERE id = 1 limit 5;' in the example above.
			if (QueryConversionUtility.toLower(endQry.trim()).matches("(?s)(and|or)(?!\\w).*")) {
				endQry = endQry.replaceFirst("(?i)(?<!\\w)and(?!\\w)|(?<!\\w)or(?!\\w)",
						QueryConversionUtility.toUpper("where"));
			}
			// The statement is rebuilt as the unchanged head followed by the rewritten WHERE
			// clause.
			result = startQrey + endQry;
		}
		return result;
	}

	/**
	 * Gets the replaced input.
	 * 
	 * @param startQry
	 *            the start query
	 * @param matcher
	 *            the matcher
	 * @param index
	 *            the index value
	 * @param value
	 *            the value
	 * @param symbol
	 *            the symbol
	 * @param endQry
	 *            the end query
	 * @return the replaced input
	 */
	private static String getReplacedInput(String startQry, Matcher matcher, int index, String value, String symbol,
			String endQry) {
		String replacedInput;
		String cols;
		String from;
		String whereclause;
		String rownum;
		// Reads the select list, FROM text, WHERE text before ROWNUM and the ROWNUM condition from
		// groups 2 to 5 of the doReplaceRownumFn pattern, so the matcher must be positioned on a
		// match.
		cols = matcher.group(2).trim();
		from = matcher.group(3);
		whereclause = matcher.group(4).trim();
		rownum = matcher.group(5);
		replacedInput = doGetMigRownum(matcher.group(), cols, from, whereclause, rownum, symbol, value, endQry);
		// startQry is added only to the first match (index 1), so the leading text appears once in
		// the combined output.
		if (index == 1 && !startQry.isEmpty()) {
			replacedInput = startQry + replacedInput;
		}
		return replacedInput;
	}

	/**
	 * Gets the mig rownum.
	 * 
	 * @param rplInput
	 *            the replacement input
	 * @param columns
	 *            the columns
	 * @param from
	 *            the from
	 * @param where
	 *            the where
	 * @param rownum
	 *            the rownum
	 * @param symbol
	 *            the symbol
	 * @param value
	 *            the value
	 * @param endQuery
	 *            the end query
	 * @return the mig rownum
	 */
	private static String doGetMigRownum(String rplInput, String columns, String from, String where, String rownum,
			String symbol, String value, String endQuery) {
		String wherePattern;
		String andPattern;
		String endQry = endQuery;
		String whereclause = where;
		String cols = columns;
		String replacedInput = rplInput;
		int whereIndex;
		String limitVal = null;
		// Optional leading WHERE and AND, so a removed condition takes its keyword with it.
		wherePattern = "(?i)(where\\s+)?";
		andPattern = "(?i)(and\\s+)?";
		if (endQry.isEmpty() || endQry.equals(";") || endQry.replace(" ", "").equals(");")) { // Only WHERE clause with
																								// only ROWNUM parameter
																								// is present
			limitVal = doGetLmtVal(symbol, value);
			// For example select * from t where rownum <= 5 becomes select * from t limit 5: the
			// WHERE and the condition are replaced by the LIMIT clause.
			replacedInput = replacedInput.replaceFirst(wherePattern + QueryConversionUtility.santizePattern(rownum),
					limitVal);
			// If the condition came after an AND, this removes that AND in front of the inserted
			// LIMIT.
			replacedInput = replacedInput.replaceFirst(andPattern + QueryConversionUtility.santizePattern(limitVal),
					limitVal);

		}

		else if (!endQry.isEmpty()) {
			limitVal = doGetLmtVal(symbol, value);
			if (cols.equals("*")) {
				cols = "*";
			}

			// Where the LIMIT goes: in front of a UNION or MINUS tail, before each ';', or at the
			// end; for example the tail order by id; becomes order by id limit 5;.
			if (endQry.matches("(?i).*\\s*(union|minus)\\s*.*")) {
				endQry = limitVal + " " + endQry + " ";
			} else if (endQry.contains(";")) {
				endQry = endQry.replace(";", " " + limitVal + ";");
			} else {
				endQry = endQry + " " + limitVal;
			}
			// The last word of the WHERE text is dropped; this is the AND that joined it to the
			// ROWNUM condition, so a = 1 and becomes a = 1.
			if (!whereclause.isEmpty()) {
				whereIndex = whereclause.lastIndexOf(' ');
				if (whereIndex != -1) {
					whereclause = whereclause.substring(0, whereIndex);
				}

				// The statement is rebuilt from its parts and the ROWNUM condition is left out.
				// For example select * from t where a = 1 and rownum <= 5 order by id becomes
				// select * from t  where a = 1  order by id limit 5; the FROM text keeps its own
				// spaces.
				replacedInput = new StringBuilder().append("select ").append(cols).append(" ").append("from")
						.append(from).append(" where ").append(whereclause).append(" ").append(" ").append(endQry)
						.toString();
			} else if (QueryConversionUtility.toLower(endQry.trim()).matches("(?s)(and|or)(?!\\w).*")) {
				replacedInput = new StringBuilder().append("select ").append(cols).append(" ").append("from")
						.append(from).append(" ")
						.append(endQry.replaceFirst("(?i)(?<!\\w)and(?!\\w)|(?<!\\w)or(?!\\w)",
								QueryConversionUtility.toUpper("where")))
						.toString();
			} else {
				// Otherwise the tail follows FROM directly, and the WHERE keyword is dropped
				// because ROWNUM was its only condition.
				replacedInput = new StringBuilder().append("select ").append(cols).append(" ").append("from")
						.append(from).append(" ").append(endQry).toString();
			}

		}

		return replacedInput;
	}

	/**
	 * Do replace column rownum function.
	 * 
	 * @param inputQry
	 *            the input query
	 * @return the string
	 */
	public static String doReplaceColRownumFn(String inputQry) {

		String replacedInput = inputQry;
		// Group 1 is greedy, so group 2 is the text between the last SELECT that still has a FROM
		// after it and the last FROM.
		Pattern pattern = Pattern.compile("(?i)(.*)(?<!\\w)select\\s+(.*)(?<!\\w)from(?!\\w)(.*)");
		Matcher matcher = pattern.matcher(inputQry);
		String cols = "";
		if (matcher.find()) {
			cols = matcher.group(2);
		}
		List<String> colList = null;
		String columns = null;

		String col;
		// Nothing changes unless that select list mentions rownum.
		if (QueryConversionUtility.containsCheck(cols, "rownum")) {
			ColumnSplitter splitter = new ColumnSplitter();
			// ColumnSplitter splits the select list into items, and each item is tested after its
			// #S#n#E# markers are stripped.
			colList = splitter.doGetAllColumns(cols);
			int colSize = colList.size();
			for (int iIndex = 0; iIndex < colSize; iIndex++) {
				col = colList.get(iIndex);
				// The stripped form is stored back only for items that are rewritten; other items
				// keep their markers.
				col = col.replaceAll("(?i)#S#\\d+#E#", "").trim();
				if (col.matches("(?i).*(?<!\\w)ROWNUM(?!\\w).*")) {
					// A bare ROWNUM column becomes ROW_NUMBER() OVER () AS ROWNUM so the column
					// name is kept; inside an expression, rownum + 1 becomes ROW_NUMBER() OVER ()
					// + 1.
					if (col.equalsIgnoreCase("rownum")) {
						col = "ROW_NUMBER() OVER" + " () AS " + "ROWNUM";
						colList.set(iIndex, col);
					} else if (QueryConversionUtility.containsCheck(col, "rownum")) {
						col = col.replaceAll("(?i)rownum(?!\\w)", "ROW_NUMBER() OVER ()");
						colList.set(iIndex, col);
					}
				}

			}

			
			// The items are rejoined with commas plus a trailing space, and every occurrence of
			// the original list text in the query is replaced.
			columns = QueryConversionUtility.doGetStrFrmListWithComma(colList) + " ";
			
			replacedInput = replacedInput.replace(cols, columns);

		}

		return replacedInput;
	}

	/**
	 * Gets the limit value from given operator and value parameter.
	 * 
	 * @param symbol
	 *            the symbol like =,<=.>=,<,>
	 * @param val
	 *            the value
	 * @return the limit clause
	 */
	private static String doGetLmtVal(String symbol, String val) {
		String value = val;

		String limitVal = null;
		// The value is canonicalized first, so the comparisons with "1" below see its canonical
		// form.
		value = QueryConversionUtility.canonicalizeString(value);
		// <= n gives limit n; < n gives the text limit n-1 (for example < 10 gives limit 10-1); >=
		// 1 gives an empty string; = 1 gives limit 1; = with a quoted value gives limit and that
		// value; other >= and every > give limit 0. Anything else, including = 2, returns null.
		if ("<=".equals(symbol)) {
			limitVal = "limit " + value;
		} else if ("<".equals(symbol)) {
			limitVal = "limit " + value + "-" + 1;
		} else if (">=".equals(symbol) && "1".equals(value)) {
			limitVal = "";
		} else if ("=".equals(symbol) && "1".equals(value)) {
			limitVal = "limit 1";
		} else if ("=".equals(symbol) && value.contains("'")) {
			limitVal = "limit " + value;
		} else if (">=".equals(symbol)) {
			limitVal = "limit 0";
		} else if (">".equals(symbol)) {
			limitVal = "limit 0";
		}
		return limitVal;
	}

	/**
	 * Replace NVL2 function with the configured replacement function.
	 * 
	 * @param inputQuery
	 *            query to be migrated
	 * @return {@code String} the input with NVL2 replaced
	 */
	public static String doReplaceNVLFn(String inputQuery) {
		String inputQry = inputQuery;
		Map<String, String> commentMap = new LinkedHashMap<>(10);
		// Single-quoted literals are swapped for ~VLNCMT~ placeholders held in commentMap so that
		// commas and parentheses inside them do not disturb argument splitting; they are put back
		// at the end.
		inputQry = QueryConversionUtility.getSingleOrDoubleQuoteMap(inputQry, commentMap, "'", "'.*?'", "~VLNCMT~");
		String replacedInput = inputQry;
		Pattern pattern;
		Matcher matcher;

		
		pattern = Pattern.compile("(?i)(?<!\\w)NVL2\\s*\\(");
		matcher = pattern.matcher(inputQry);
		String subString = null;
		String nvlFnStr = null;
		List<String> nvlColParams = null;
		ColumnSplitter splitter = new ColumnSplitter();
		String replacementStr;
		// For each NVL2( the whole call is taken from its start, and the text between its first
		// '(' and last ')' is split into arguments by ColumnSplitter.
		while (matcher.find()) {
			subString = inputQry.substring(matcher.start());
			nvlFnStr = QueryConversionUtility.doGetReplaceString(subString);
			nvlColParams = splitter.doGetAllColumns(nvlFnStr.substring(nvlFnStr.indexOf('(') + 1, nvlFnStr.lastIndexOf(')')));
			// Calls with fewer than three arguments are left as they are. Otherwise NVL2(a, b, c)
			// becomes the NVL2Replace property value followed by a,null,c,b and a closing ')',
			// with the last two arguments swapped.
			if (nvlColParams.size() > 2) {
				replacementStr = (DBPropertyLoader.getStringProperty("NVL2Replace") + nvlColParams.get(0) + "," + "null" + "," + nvlColParams.get(2)
						+ "," + nvlColParams.get(1) + ")");
				// The matcher scans inputQry while the replacements accumulate in replacedInput;
				// String.replace swaps every identical copy of the call.
				replacedInput = replacedInput.replace(nvlFnStr, replacementStr);
			}
		}

		replacedInput = QueryConversionUtility.getRplFromMap(replacedInput, commentMap, "(~VLNCMT~\\d+#)");
		return replacedInput;
	}

	/**
	 * This function will perform the pre keyword changes on schema queries.
	 *
	 * @param inputQry
	 *            the <tt>String</tt> contain query
	 * @param uniqueConsPartition
	 *            the tables having a table level unique constraint
	 * @return the <tt>String</tt> Value
	 * @throws MigrationServiceException
	 *             the migration service exception
	 */
	public static String doPreSchemaKeywordChanges(String inputQry, Set<String> uniqueConsPartition)
			throws MigrationServiceException {
		String output = inputQry;
		// Applies the global temp map from OracleMigrationService through doRplFromMap and then
		// doChangeGlobalTmpTbl, both while quotes are still in the text.
		Map<String, String> globalMap = OracleMigrationService.getGlobalTempMap();
		output = QueryConversionUtility.doRplFromMap(output, globalMap);
		output = OracleMapHelperExt.doChangeGlobalTmpTbl(output);
		
		// From here until the final restore, quoted text is hidden behind ##QUOTE## placeholders
		// so that the keyword checks below do not match inside quotes.
		Map<String, String> quoteMap = new LinkedHashMap<>(10);
		output = QueryConversionUtility.getSingleDoubleQuoteMap(output, quoteMap);
		OracleUtility util = new OracleUtility();
		String patternString;
		StringBuffer varrayDecVars = new StringBuffer();
		// Each step is guarded by containsCheck on its keyword, so a helper only runs on text that
		// mentions it.
		if (QueryConversionUtility.containsCheck(output, "LONG")) {
			output = util.doMigrateDeclareStmt(output, varrayDecVars);
		}
		output = toAddSchemaNameInFunc(output);
		if (QueryConversionUtility.containsCheck(output, "Replace")) {
			output = util.doModifyReplaceFunction(output);
		}
		if (QueryConversionUtility.containsCheck(output, "to_clob")) {
			output = util.doReplaceClob(output);
		}
		output = OracleMapHelperExt.doCommentForeignKey(output);
		output = doAddQuotesforGaussKeywords(output);
		if (QueryConversionUtility.containsCheck(output, "nologging")) {
			output = OracleMapHelperExt.doRplNoLogging(output);
		}
		if (QueryConversionUtility.containsCheck(output, "rowid")) {
			output = output.replaceAll("(?i)(?<!\\w)rowid(?!\\w)", DBPropertyLoader.getStringProperty("rowIdDataType"));
		}
		// Tablespaces inside partition clauses are commented only when RemovePartitionTS is on,
		// and before callCommentPartition rewrites the partition clause.
		String partitionBy = "partition by ";
		if (QueryConversionUtility.containsCheck(output, partitionBy)
				&& FeatureLoader.getBooleanProperty("RemovePartitionTS")) {
			output = OracleUtility.doCommentTableSpace(output);
		}
		if (QueryConversionUtility.containsCheck(output, partitionBy)) {
			output = callCommentPartition(output, uniqueConsPartition);
		}
		if (output.matches("(?i).*?(?<!\\w)alter(?!\\w).*?(?<!\\w)table(?!\\w).*?(?<!\\w)add\\s+partition(?!\\w).*")) {
			output = removePartitionInAlter(output);
		}
		Map<String, String> commentMap = new LinkedHashMap<>(10);
		output = doCommentStorageParam(output, commentMap);
		output = QueryConversionUtility.getSingleOrDoubleQuoteMap(output, commentMap, "/*", "\\/\\*.*?\\*\\/", "##COMMENT##");
		// The ENABLE checks run on the trimmed statement, so it must end with ';' to qualify.
		if (output.trim().matches("(?i)create\\s+table.*(?<!\\w)(enable)(?!\\w).*?;")) {
			output = commentEnableInCreateTable(output);
		}

		// ALTER TABLE ... ENABLE is commented only when ENABLE is not followed by CONSTRAINT,
		// VALIDATE, NOVALIDATE, PRIMARY KEY or UNIQUE.
		if (output.trim().matches(
				"(?i)alter\\s+table.*(?<!\\w)(enable)(?!\\w|\\s+constraint|\\s+VALIDATE|\\s+NOVALIDATE|\\s+PRIMARY\\s+KEY|\\s+UNIQUE).*?;")) {
			output = commentEnableInAlterTable(output);
		}
		
		if (QueryConversionUtility.containsCheck(output, "PCTUSED")) {
			 output=output.replaceAll("(?i)(?<!\\w)(PCTUSED\\s+\\d+)",  "/*$1*/");
		  }
		// Comments are restored now and quotes last, which undoes the two placeholder swaps in
		// reverse order.
		output = QueryConversionUtility.getRplFromMap(output, commentMap, "(##COMMENT##\\d+#)");

		if (QueryConversionUtility.containsCheck(output, "RESULT_CACHE")) {
			output = OracleMapHelperExt.doRmvResultCache(output);
		}
		if (output.matches("(?i).*(?<!\\w)REVERSE(?!\\w).*")) {
			patternString = "(?i)(?<!\\w)REVERSE(?!\\w)";
            // Every whole-word REVERSE is wrapped in a block comment.
            output = doCommentKeyword(patternString, output);
        }
		
        output = QueryConversionUtility.getRplFromMap(output, quoteMap, "(##QUOTE##\\d+#)");
		return output;
	}

	/**
	 * Comments the storage parameters when the commentStorageParameter feature is enabled.
	 *
	 * @param output
	 *            the query
	 * @param commentMap
	 *            the map holding the extracted comments
	 * @return the string
	 */
	private static String doCommentStorageParam(String output, Map<String,String> commentMap) {
		String newOutput = output;
		 // Does nothing unless the commentStorageParameter feature is on.
		 if (FeatureLoader.getBooleanProperty("commentStorageParameter")) {
			 String pattern = "(?i)(?<!\\w)Lob\\s*\\(.*?\\)\\s+STORE";
             // LOB (...) STORE clauses are commented first. Then every block comment, the new ones
             // included, is hidden in the caller's commentMap so the keyword patterns below cannot
             // match inside them; the placeholders are restored before returning.
             newOutput = QueryConversionUtility.doCommentStoreClause(newOutput,pattern);
             newOutput = QueryConversionUtility.getSingleOrDoubleQuoteMap(newOutput, commentMap, "/*", "\\/\\*.*?\\*\\/", "##COMMENT##");
             newOutput = doCommentUnsupportedKeywords(newOutput);
             if (newOutput.matches("(?i).*(?<!\\w)STORAGE\\s*\\(.*")) {
            	 String patternString = "(?i)(?<!\\w)STORAGE\\s*\\((.*?)\\)";
            	 newOutput = doCommentKeyword(patternString, newOutput);
			 }
             newOutput = QueryConversionUtility.getRplFromMap(newOutput, commentMap, "(##COMMENT##\\d+#)");
		 }
		return newOutput;
	}

	/**
	 * Function for comment enable keyword in CREATE TABLE.
	 *
	 * @param outputQry
	 *            the <tt>String</tt> contain query
	 * @return the <tt>String</tt> Value
	 */
	private static String commentEnableInCreateTable(String outputQry) {

		String output = outputQry;

		if (QueryConversionUtility.containsCheck(output, "enable")) {
			String[] commaSplitArrays;
			StringBuffer sb = new StringBuffer();
			commaSplitArrays = QueryConversionUtility.doGetArrSplit(output, ",");
			String enableQry;
			for (String commaSplitArray : commaSplitArrays) {
				enableQry = commaSplitArray;
				enableQry = QueryConversionUtility.doReplaceSpecificGrp(enableQry, "(?<!\\w)(enable)(?!\\w)",
						"/*", "*/", 1, true);

				// For example id int enable, name varchar2(10)); splits into two pieces: the first
				// gets its comma back, and the last, which ends with ';', does not.
				if (!enableQry.endsWith(";")) {
					sb.append(enableQry).append(",");
				} else {
					sb.append(enableQry);
				}
			}
			output = sb.toString();
		}

		return output;

	}

	/**
	 * Function for comment enable keyword in ALTER TABLE.
	 *
	 * @param outputQry
	 *            the <tt>String</tt> contain query
	 * @return the <tt>String</tt> Value
	 */
	private static String commentEnableInAlterTable(String outputQry) {
		String output = outputQry;
		// Same pattern as the caller's guard, with group 1 the ENABLE keyword; because the leading
		// .* is greedy, the keyword matched is the last qualifying ENABLE before a ';'.
		Pattern enableAlter = Pattern.compile(
				"(?i)alter\\s+table.*(?<!\\w)(enable)(?!\\w|\\s+constraint|\\s+VALIDATE|\\s+NOVALIDATE|\\s+PRIMARY\\s+KEY|\\s+UNIQUE).*?;");
		Matcher enableAlterMatcher = enableAlter.matcher(output);
		String alterKey = "";
		String rplAlter = "";
		int start = 0;
		int temp = 0;
		int end = 0;
		StringBuffer sb = new StringBuffer();
		while (enableAlterMatcher.find()) {
			alterKey = enableAlterMatcher.group(1);
			rplAlter = "/*" + alterKey + "*/";
			temp = enableAlterMatcher.start(1);
			end = enableAlterMatcher.end(1);

			sb.append(output.substring(start, temp));
			sb.append(rplAlter);
			start = end;
		}

		// The tail after the last keyword is appended; with no match, end is 0 and the whole input
		// is copied.
		sb.append(output.substring(end));

		output = sb.toString();
		return output;
	}

	/**
	 * Do add quotesfor gauss keywords.
	 *
	 * @param input
	 *            the input
	 * @return the string
	 */
	private static String doAddQuotesforGaussKeywords(String input) {
		Pattern pattern;
		String output = input;
		Matcher matcher;
		StringBuffer colBuf;
		String rplColms;
		String colPart;
		// Group 1 is the text through CREATE TABLE ... ( or ALTER TABLE ... ADD/MODIFY (, group 3
		// the body up to the last ')', and group 4 that ')' and what follows it.
		pattern = Pattern
				.compile("(?i)((.*create\\s+table.*?\\(|.*alter\\s+table.*" + "(?<!\\w)(?:add|modify)\\s*\\())"
						+ "(.*)(\\).*)");
		matcher = pattern.matcher(output);
		if (matcher.find()) {
			String columns = matcher.group(3);
			rplColms = columns;
			// Splits only at commas that are not followed by a ')' before any '(', so a type such
			// as NUMBER(10,2) stays in one piece.
			for (String col : columns.split(",(?![^(]*\\))")) {
				col = col.trim();
				if (QueryConversionUtility.containsCheck(col, " ")) {
					// The first word of each definition is the column name, and only definitions
					// that contain a space are checked.
					colPart = col.substring(0, col.indexOf(' '));
					// matches() requires the whole name to be one of limit, function, left, right,
					// xmin, xmax or maxvalue, in any case.
					if (colPart.matches("(?i)(?<!\\w)limit|function|left|right" + "|xmin|xmax" + "|maxvalue(?!\\w)")) {
						colBuf = new StringBuffer();
						colBuf.append("\"").append(QueryConversionUtility.toUpper(colPart)).append("\"");
						// For example limit number becomes "LIMIT" number: the name is upper-cased
						// inside double quotes, and its first whole-word occurrence in the body is
						// replaced.
						rplColms = rplColms.replaceFirst("(?<!\\w)" + colPart + "(?!\\w)", colBuf.toString());
					}
				}

			}
			// Every occurrence of the original body text in the statement is replaced by the
			// quoted version.
			output = output.replace(columns, rplColms);
		}
		return output;
	}

	/**
	 * Quotes the column when it is a Gauss keyword.
	 *
	 * @param col
	 *            the column
	 * @return the string
	 */
	public static String doAddQuotesForGuassKeyowrds(String col) {

		String colm = col;
		StringBuffer colBuf = new StringBuffer();
		// Same reserved-word list, tested on the trimmed value; the quotes wrap the value in its
		// original case, so left becomes "left".
		if ((colm.trim()).matches("(?i)(?<!\\w)limit|function|left|right" + "|xmin|xmax"
				+ "|maxvalue(?!\\w)")) {

			colBuf.append("\"").append(colm).append("\"");
			return colBuf.toString();
		} else {
			return colm;
		}
	}

	

	/**
	 * Function for comment the PARTITION BY.
	 *
	 * @param outputQry
	 *            the the <tt>String</tt> contain query
	 * @param uniqueConsPartition
	 *            the <tt>String</tt> contain query
	 * @return the <tt>String</tt> Value
	 */
	private static String callCommentPartition(String outputQry, Set<String> uniqueConsPartition) {

		String output = outputQry;
		// Group 1 takes the first name after TABLE, with an optional schema prefix; it is
		// lower-cased for the lookup in uniqueConsPartition.
		Pattern patternTable = Pattern
				.compile("(?i)(?<!\\w)CREATE(?!\\w).*?(?<!\\w)TABLE(?!\\w).*?(\\w*\\.?\\w+).*?;");
		Matcher matcherTable = patternTable.matcher(outputQry);
		String schemaTableNme = "";

		if (matcherTable.find()) {
			schemaTableNme = QueryConversionUtility.toLower(matcherTable.group(1));
		}

		// Removes whitespace around every '(' so the partition patterns see forms such as by
		// list(; the spacing of the returned statement changes with it.
		output = output.replaceAll("\\s*\\(\\s*", "(");
		boolean doCommentSubPart;

		// comment unsupported partition for table having table level unique
		// constraint.
		doCommentSubPart = !schemaTableNme.equals("") && uniqueConsPartition != null
				&& QueryConversionUtility.containsCheckCollec(uniqueConsPartition, schemaTableNme)
				&& output.matches("(?i).*(?<!\\w)PARTITION\\s+BY\\s+(?:LIST|HASH|RANGE)(?!\\w).*");

		if (doCommentSubPart) {
			if("comment_partition".equalsIgnoreCase(FeatureLoader.getStringProperty("uniqueConsForPartitonedTable"))){
				output = QueryConversionUtility.doReplaceSpecificGrp(output,
						"(?i)(?<!\\w)(partition\\s+by\\s+(?:hash|list|range)\\s*\\(.*?)(as\\s*\\(##QUERY##\\d+#\\)|;|$)",
						"/*", "*/", 1, true);

			}else{
				output = OracleUtility.doCommentSubPartClause(output);
			}
		} else if (output.matches("(?i).*(?<!\\w)PARTITION\\s+BY\\s+LIST(?!\\w).*")) {

			// LIST partitions are first recorded by addPartitionToMap and then handed to
			// doCommentPartition with the RemoveListPartition setting name.
			output = addPartitionToMap(output);
			output = OracleUtility.doCommentPartition(output,
					"(?i)(?<!\\w)(partition\\s+by\\s+list\\s*\\(.*?)(as\\s*\\(##QUERY##\\d+#\\)|;|$)",
					"RemoveListPartition");
		}

		else if (output.matches("(?i).*(?<!\\w)PARTITION\\s+BY\\s+HASH(?!\\w).*")) {
			output = OracleUtility.doCommentPartition(output,
					"(?i)(?<!\\w)(partition\\s+by\\s+hash\\s*\\(.*?)(as\\s*\\(##QUERY##\\d+#\\)|;|$)",
					"RemoveHashPartition");
		}

		else if (output.matches("(?i).*(?<!\\w)PARTITION\\s+BY\\s+RANGE(?!\\w).*")) {

			// RANGE partitioning goes to doCommentSubPartClause rather than doCommentPartition.
			output = OracleUtility.doCommentSubPartClause(output);
		}

		return output;
	}

	/**
	 * Add the list partition clause of the table to the create type map.
	 *
	 * @param input
	 *            the input query
	 * @return the string
	 */

	public static String addPartitionToMap(String input) {
		String output = input;
		// Only the lower-case spelling is upper-cased, so the later doGetArrSplit on PARTITION
		// sees one spelling; the returned statement keeps this change.
		output = output.replace("partition", "PARTITION");
		// Group 1 is LIST, group 2 the single key column, and group 3 the partition list between
		// its '(' and the ')' that stands before the final ';'.
		Pattern listPart = Pattern
				.compile("(?i)partition\\s+by\\s+(list)\\s*\\(\\s*(\\w+)\\s*\\)\\s*\\((.*?)\\)\\s*;");
		Matcher listMatch = listPart.matcher(output);
		// Each piece of the form name VALUES (...) yields the partition name and its value list.
		Pattern valPat = Pattern.compile("(?i)(\\w+)\\s+values\\s*(\\(.*?\\))");
		Matcher valMatch;
		String tableName;
		String partitionType = "";
		String partitionName = "";
		String partitionVal = "";
		String[] splitPartition;
		if (listMatch.find()) {
			tableName = QueryConversionUtility.getTableName(output).trim();
			partitionType = listMatch.group(1);
			partitionName = listMatch.group(2);
			partitionVal = listMatch.group(3);
			// Records in OracleMigrationService's create type map the partition type under the
			// table name, the key column under tableName_name, and each partition's values under
			// name_PARTITION_NAME; for example PARTITION p1 VALUES ('A') stores ('A') under
			// p1_PARTITION_NAME.
			OracleMigrationService.addCreateTypeMap(tableName, partitionType);
			OracleMigrationService.addCreateTypeMap(tableName + "_name", partitionName);
			splitPartition = QueryConversionUtility.doGetArrSplit(partitionVal, "PARTITION");
			for (String splitPart : splitPartition) {
				valMatch = valPat.matcher(splitPart);
				if (valMatch.find()) {
					OracleMigrationService.addCreateTypeMap(valMatch.group(1) + "_PARTITION_NAME",
							valMatch.group(2));
				}
			}
		}

		return output;
	}

	/**
	 * Function to remove partition in ALTER TABLE.
	 *
	 * @param outputQry
	 *            the <tt>String</tt> contain query
	 * @return the string
	 */
	private static String removePartitionInAlter(String outputQry) {
		String output = outputQry;
		// ADD PARTITION name VALUES LESS THAN goes to doChangeAlterSubpartition unless
		// RemoveRangeSubPartition is false. When it is false, that statement falls to the second
		// branch because it also contains VALUES; everything else is passed on with the
		// RemoveHashPartition setting name.
		if (output.matches(
				"(?i).*?(?<!\\w)add\\s+partition\\s+\\w+\\s+" + "values\\s+less\\s+than(?!\\w).*")
				&& !"false"
						.equalsIgnoreCase(FeatureLoader.getStringProperty("RemoveRangeSubPartition"))) {
			output = OracleUtility.doChangeAlterSubpartition(output);
		} else if (
				output.matches("(?i).*?(?<!\\w)add\\s+partition\\s+\\w+\\s+values(?!\\w).*")) {
			output = OracleUtility.doCmntAlterTblPartition(output, "RemoveListPartition");
		} else {
			output = OracleUtility.doCmntAlterTblPartition(output, "RemoveHashPartition");
		}

		return output;

	}

	/**
	 * Handle the unsupported exceptions in the EXCEPTION block.
	 * 
	 * @param input
	 *            query to be migrated
	 * @return {@code String} the input replaced
	 */
	protected static String doHandleUnsupportedException(String input) {
		String output = input;
		// Matches from EXCEPTION WHEN up to the first ';' that is followed by END;, allowing
		// #S#n#E# markers after EXCEPTION and after that ';'.
		Pattern pattern = Pattern.compile(
				"(?i)EXCEPTION\\s*(?:\\s*#S#\\d+#E#)?\\s*WHEN.*?;(\\s*#S#\\d+#E#)?(?=\\s*END\\s*;)");
		Matcher matcher = pattern.matcher(input);
		StringBuffer sb = new StringBuffer();
		int tempIndex = 0;
		// Only the matched handler block is rewritten; text before, between and after blocks is
		// copied as it is.
		while (matcher.find()) {
			String outGrp = matcher.group();
			int startIndex = matcher.start();
			int endIndex = matcher.end();
			sb.append(output.substring(tempIndex, startIndex));
			outGrp = QueryConversionUtility.doReplaceUnsupportedException(outGrp);
			// WHEN DUP_VAL_ON_INDEX THEN handlers are given the condition sqlstate = 23505, the
			// standard SQLSTATE for a unique violation.
			outGrp = QueryConversionUtility.doHandleDupValOnIndex(outGrp,
					"(?i)WHEN\\s+DUP_VAL_ON_INDEX\\s+THEN(.*?;\\s*)(\\s*#S#\\d+#E#)?(?=\\s*(WHEN|$))",
					" sqlstate = 23505 ");
			sb.append(outGrp);
			tempIndex = endIndex;
		}
		String endStr = output.substring(tempIndex);

		sb.append(endStr);
		return sb.toString();
	}

	/**
	 * The method removes the spaces between relational operators.
	 * 
	 * @param input
	 *            query to be migrated
	 * @return {@code String} the input with the spaces removed
	 */
	private static String doRmvSpcBtnRelationalOptr(String input) {
		String output = input;
		String optr;
		String space;
		String rpl;
		// Group 1 is the whitespace before the operator, and group 2 is <=, >=, !=, := or <>,
		// which may contain inner spaces such as < = or ! =.
		Pattern patternSpcOptr = Pattern.compile("(\\s*)((?:<|>|!|:)\\s*=|<\\s*>)");
		Matcher matcher = patternSpcOptr.matcher(input);
		optr = null;
		rpl = null;
		while (matcher.find()) {
			space = matcher.group(1);
			optr = matcher.group(2);
			// Inner spaces are removed, and when nothing came before the operator a space is
			// added: a<=b becomes a <=b, while a < = b becomes a <= b.
			rpl = optr.replaceAll("\\s*", "");
			if (space.isEmpty()) {
				rpl = ' ' + rpl;
			}

			// replaceAll uses the matched operator text as the pattern and rewrites every copy of
			// it in the output.
			output = output.replaceAll(optr, rpl);
		}

		return output;
	}

	/**
	 * Do COUNT(*) on Type.
	 *
	 * @param inputBegin
	 *            the input begin
	 * @param typeVar
	 *            the type var
	 * @return string
	 */

	protected static String doUDTCount(String inputBegin, String typeVar) {
		String begin = inputBegin;
		// typeVar is placed into the pattern as given; for example v_tab.count becomes (SELECT
		// COUNT(*) FROM v_tab).
		Pattern patternCnt = Pattern.compile("(?i)(" + typeVar + "\\.count(?!\\w))");
		Matcher matcherCnt = patternCnt.matcher(begin);
		while (matcherCnt.find()) {

			begin = begin.replace(matcherCnt.group(1), "(SELECT COUNT(*) FROM " + typeVar + ")");
		}
		return begin;

	}

	/**
	 * Replace and comments the declare types.
	 *
	 * @param declareTypes
	 *            the declare types
	 * @param declare
	 *            the input second argument
	 * @param createTypesDBMap
	 *            the map contain table name with name of type
	 * @param header
	 *            the header
	 * @param recordTypes
	 *            the record types
	 * @return {@code String} the input replaced with table types
	 */
	protected static String doCommentDeclareTypes(Map<String, String> declareTypes, String declare,
			Map<String, String> createTypesDBMap, String header, Map<String, String> recordTypes) {
		String declareOp = declare;
		String varrayDeclare = declareOp;
		String headerOp = header;
		List<String> colList = null;
		String ddlTbl;
		String dmlTbl;
		String supportUDT;
		// colList holds the declare section split at ';' before any change;
		// handleCommentDeclareTypesSub scans it for uses of each type.
		colList = Arrays.asList(declareOp.split(";"));
		// Group 1 is a whole TYPE name IS|AS TABLE OF ...; statement, group 2 the type name, group
		// 3 the element type with an optional size such as VARCHAR2(10), and group 4 the rest
		// before ';', such as INDEX BY ..., %ROWTYPE or .col%TYPE.
		Pattern patternType = Pattern.compile(
				"(?i)((?<!\\w)type\\s+(\\w+)\\s+(?:is|as)\\s+table\\s+of\\s+(\\w+(?:\\(.*?\\))?)(.*?);)");
		Matcher matcherType = patternType.matcher(declareOp);
		List<String> typesLst = new ArrayList<>(10);

		String typeCreate = null;
		ddlTbl = null;
		dmlTbl = null;
		supportUDT = null;

		// localtable comments each type out and records it for a temporary table, VARRAY rewrites
		// it as a VARRAY, and any other value only records it.
		String plsqlCollection = FeatureLoader.getStringProperty("plsqlCollection");

		if (QueryConversionUtility.equalCheck(plsqlCollection, "localtable")) {
			// Record types are converted first, and their statements are added to typesLst; the
			// matcher above still scans the declare text as it was passed in.
			declareOp = doRecordTypeMigration(declareTypes, declareOp, typesLst, recordTypes);

		}

		while (matcherType.find()) {
			typeCreate = matcherType.group(1);
			ddlTbl = matcherType.group(2);
			dmlTbl = matcherType.group(3);
			supportUDT = matcherType.group(4);

			if (QueryConversionUtility.equalCheck(plsqlCollection, "localtable")) {

				declareOp = declareOp.replace(typeCreate, "/*" + typeCreate + "*/");

				// Encodes dmlTbl for doGetCreateTblForTypes. NUMBER with no rest gives NUMBER~#~;
				// emp.ename%TYPE gives emp~#~ename; a rest starting with % (emp%ROWTYPE) leaves
				// emp unchanged; any other rest is appended and followed by ~#~.
				if (supportUDT != null) {

					supportUDT = supportUDT.replaceAll("(?i)(?<!\\w)index(?!\\w).*", "").trim();
					if (supportUDT.isEmpty()) {
						dmlTbl = dmlTbl + "~#~";
					} else if (supportUDT.charAt(0) == '.' && supportUDT.contains("%")) {
						dmlTbl = dmlTbl + "~#~" + supportUDT.substring(1, supportUDT.indexOf('%'));
					}

					else if (supportUDT.charAt(0) == '%') {
						// skip
					} else {
						dmlTbl = dmlTbl + supportUDT + "~#~";
					}

				}
			} else if (QueryConversionUtility.equalCheck(plsqlCollection, "VARRAY")) {
				// With binary_integer anywhere in the declare text the type becomes a VARRAY
				// declaration; otherwise, if no RECORD appears, it is commented out.
				if (QueryConversionUtility.containsCheck(declareOp, "binary_integer")) {
					if (dmlTbl != null) {
						// The VARRAY rewrite goes into varrayDeclare, a separate copy that
						// replaces declareOp after the loop.
						varrayDeclare = getVarrayDeclare(varrayDeclare, typeCreate, dmlTbl);
					}

				} else if (!declareOp.matches("(?i).*(?<!\\w)RECORD(?!\\w).*")) {
					declareOp = declareOp.replace(typeCreate, "/*" + typeCreate + "*/");
				}

			}

			typesLst.add(typeCreate);
			// The type name is upper-cased and its double quotes removed. declareTypes gets
			// MIG_<TYPE> mapped to the encoded element, and createTypesDBMap gets <TYPE> mapped to
			// typ_col.
			ddlTbl = QueryConversionUtility.toUpper(ddlTbl);

			ddlTbl = ddlTbl.contains("\"") ? ddlTbl.replace("\"", "") : ddlTbl;

			declareTypes.put("MIG_" + ddlTbl, dmlTbl);

			createTypesDBMap.put(ddlTbl, "typ_col");

		}
		if (QueryConversionUtility.equalCheck(plsqlCollection, "VARRAY")) {
			declareOp = varrayDeclare;
		}
		declareOp = handleCommentDeclareTypesSub(declareTypes, createTypesDBMap, declareOp, headerOp, colList);

		return declareOp;
	}

	/**
	 * Replace the table type declaration with a VARRAY declaration.
	 *
	 * @param declare
	 *            the declare section
	 * @param typeCreate
	 *            the type declaration
	 * @param dmlTbl
	 *            the element type
	 * @return the string
	 */
	private static String getVarrayDeclare(String declare, String typeCreate, String dmlTbl) {
		String varrayDeclare = declare;
		OracleUtility oracleUtil = new OracleUtility();
		// For example TYPE t IS TABLE OF NUMBER INDEX BY BINARY_INTEGER; becomes TYPE t IS
		// VARRAY(n) OF NUMBER ;, where n comes from doGetVarraySize on the element type.
		String varraySize = oracleUtil.doGetVarraySize(dmlTbl);
		String typeCreateRpl = typeCreate.replaceFirst("(?i)\\s+table\\s+",
				" VARRAY(" + varraySize + ")" + " ");
		typeCreateRpl = typeCreateRpl.replaceFirst("(?i)index\\s+by\\s+binary_integer", "");
		varrayDeclare = varrayDeclare.replace(typeCreate, typeCreateRpl);
		return varrayDeclare;
	}

	/**
	 * Replace the usages of the declared types in the declare section and header.
	 *
	 * @param declareTypes
	 *            the declare types
	 * @param createTypesDBMap
	 *            the create types db map
	 * @param declareQry
	 *            the declare section
	 * @param headerQry
	 *            the header
	 * @param colList
	 *            the declare statements
	 * @return the header followed by the declare section
	 */
	private static String handleCommentDeclareTypesSub(Map<String, String> declareTypes, Map<String, String> createTypesDBMap,
			String declareQry, String headerQry, List<String> colList) {
		String headerOp = headerQry;
		String declareOp = declareQry;
		String declareOpUpr = null;
		String typeValue = "";
		// Loops over a copy of the keys, because varrayTypeInCol adds _VARRAYVAR keys to
		// createTypesDBMap during the loop.
		Set<String> typeItr = new HashSet<>(createTypesDBMap.keySet());
		for (String type : typeItr) {
			typeValue = createTypesDBMap.get(type);
			type = type.trim();
			// Recomputed for each type because declareOp changes; the keys are stored upper-cased,
			// so they are looked up in the upper-cased text.
			declareOpUpr = QueryConversionUtility.toUpper(declareOp);
			// With plsqlCollection set to none, nothing is replaced here.
			if (!QueryConversionUtility.equalCheck(FeatureLoader.getStringProperty("plsqlCollection"), "none")) {
				if (QueryConversionUtility.equalCheck(FeatureLoader.getStringProperty("plsqlCollection"), "localtable")) {
					if (declareOpUpr.contains(type)) {
						// For each declare statement using the type, the variable is recorded and
						// its declaration commented, and a RETURN of the type in the header
						// becomes RETURN SETOF MIG_<type>.
						for (String column : colList) {
							declareOp = commentTypeInCol(declareTypes, declareOp, type, column);
							headerOp = retTypeInHeader(headerOp, type);
						}
					}
				} else if (QueryConversionUtility.toUpper(type.trim()).endsWith("_VARRAY")) {
					// Keys ending in _VARRAY lose those 7 characters to give the base type name.
					type = type.substring(0, type.length() - 7);
					List<String> varrayVars = new ArrayList<>(10);

					if (declareOpUpr.contains(type)) {
						for (String column : colList) {
							declareOp = varrayTypeInCol(declareTypes, declareOp, type, column, typeValue, varrayVars, createTypesDBMap);
						}
					}
					headerOp = doReplaceVarrayReturnTypes(headerOp, createTypesDBMap, type);
					headerOp = doReplaceVarrayInOutParameterTypes(headerOp, createTypesDBMap, type);
				}
			}
		}
		// The header is put in front of the declare section, and exact matches of String become
		// VARCHAR.
		declareOp = headerOp + declareOp;
		if (QueryConversionUtility.containsCheck(declareOp, "String")) {

			declareOp = QueryConversionUtility.doReplaceExactStr("String", "VARCHAR", declareOp);
		}
		return declareOp;
	}

	/**
	 * Comment null constraint.
	 *
	 * @param variable
	 *            the variable
	 * @return the string
	 */
	public static String doCommentNullConstraint(String variable) {
		String var = variable;
		// Groups: 1 the leading text, 2 the variable name, 3 CONSTANT, 4 the datatype text, and 5
		// the initializer (:= or DEFAULT with its value) or the ';'.
		Pattern varPat = Pattern
				.compile("(?i)(.*?)(\\w+)\\s+(constant\\s+)?(.*?)((?::=\\s*|default\\s+)(.*)|;)");
		Matcher match = varPat.matcher(var);
		String commentGrp;
		String varNme = null;
		String datatype = null;
		String constStr;
		String grp;
		String str;
		if (match.find()) {
			commentGrp = match.group(1) != null ? match.group(1) : "";
			varNme = match.group(2);
			constStr = match.group(3) != null ? match.group(3) : "";
			grp = match.group(5).trim();
			// Only plain declarations without an initializer are changed; TYPE, SUBTYPE and CURSOR
			// lines are skipped.
			if (!varNme.equalsIgnoreCase("TYPE") && !varNme.equalsIgnoreCase("SUBTYPE")
					&& !grp.startsWith(":=")
					&& !QueryConversionUtility.toLower(grp).startsWith("default")
					&& !varNme.equalsIgnoreCase("CURSOR")) {
				datatype = match.group(4).trim();
				int index = datatype.lastIndexOf(" ");
				if (index != -1) {
					str = datatype.substring(index + 1);
					if (QueryConversionUtility.equalCheck("null", str)) {
						datatype = new StringBuilder().append(datatype.substring(0, index)).append(" ")
								.append("/*").append(str).append("*/").toString();
					}
				}
				var = commentGrp + varNme + " " + constStr + datatype + grp;
			}
		}
		return var;
	}

	/**
	 * Do record type migration.
	 *
	 * @param declareTypes
	 *            the declare types
	 * @param declareQry
	 *            the declare op
	 * @param typesLst
	 *            the list of types
	 * @param recordTypes
	 *            the record types
	 * @return the string
	 */
	private static String doRecordTypeMigration(Map<String, String> declareTypes, String declareQry, List<String> typesLst,
			Map<String, String> recordTypes) {
		String declareOp = declareQry;
		// Group 1 is a whole TYPE name IS RECORD (...); statement, group 2 the record name, and
		// group 3 the field list from '(' up to the first ';'.
		Pattern patternType = Pattern.compile(
				"(?i)((?<!\\w)type\\s+(\\w+)\\s+(?:is|as)\\s+RECORD\\s*(\\(.*?);)");
		Matcher matcherType = patternType.matcher(declareOp);
		String recordType = null;
		String recordName = null;
		String cols = null;
		List<String> recordCols = null;
		List<String> recordVars = null;
		String declareVars = "";
		StringBuffer declareCols = null;
		int index = 0;
		ColumnSplitter splitter = new ColumnSplitter();
		while (matcherType.find()) {
			recordVars = new ArrayList<>(10);
			declareCols = new StringBuffer();
			recordType = matcherType.group(1);
			recordName = matcherType.group(2);
			cols = matcherType.group(3);
			cols = QueryConversionUtility.removeParenthesis(cols);
			typesLst.add(recordType);
			// recordTypes maps the upper-cased record name to its field list with the parentheses
			// removed.
			recordTypes.put(QueryConversionUtility.toUpper(recordName), cols);
			recordCols = splitter.doGetAllColumns(cols);

			// For the field id NUMBER of record r, declareVars gains MIG_r_id NUMBER; and
			// declareCols gains MIG_r_id as id,. Every field must contain a space, or the
			// substring fails.
			for (String col : recordCols) {
				index = col.indexOf(' ');
				declareVars = declareVars + "MIG_" + recordName + "_" + col.replace("\"", "") + ";";
				declareCols.append("MIG_").append(recordName).append("_")
						.append(col.substring(0, index).replace("\"", "")).append(" as ")
						.append(col.substring(0, index)).append(",");

			}

			// Collects the names of variables declared with this record type, excluding TYPE,
			// TABLE OF and RETURN uses.
			recordVars = QueryConversionUtility.getMatchedGrpsInLst(declareOp,
					"(?i)(\\w+)\\s+(?<!\\w|TYPE\\s|\\sTABLE\\sOF\\s|\\sRETURN\\s)" + recordName + "(?!\\w)", 1,
					recordVars);
			declareOp = QueryConversionUtility.doReplaceSpecificGrp(declareOp,
					"(?i)(?<!\\w|TYPE\\s|\\sTABLE\\sOF\\s|\\sRETURN\\s)" + recordName + "(?!\\w)", "", "RECORD",
					0, false);

			// Drops the trailing comma left after the last field.
			declareCols.deleteCharAt(declareCols.length() - 1);

			// Each such variable gets a ##RECORD##<VAR> entry holding the column list, which
			// doGetCreateTblForTypes turns into select <cols> INTO <VAR>;.
			for (String varName : recordVars) {
				declareTypes.put("##RECORD##" + QueryConversionUtility.toUpper(varName), declareCols.toString());
			}
		}
		// The per-field variables are appended, and every TYPE statement in typesLst is commented
		// out.
		declareOp = declareOp + declareVars;
		for (String recordTyp : typesLst) {
			declareOp = declareOp.replace(recordTyp, "/*" + recordTyp + "*/");
		}
		return declareOp;
	}

	/**
	 * Return type in header.
	 *
	 * @param headerOpQry
	 *            the header
	 * @param type
	 *            the type
	 * @return the string
	 */
	private static String retTypeInHeader(String headerOpQry, String type) {
		String headerOp = headerOpQry;
		// Only the first RETURN <type> in the header is replaced: RETURN t_tab becomes RETURN
		// SETOF MIG_t_tab, and RETURN s.t_tab becomes RETURN SETOF s.MIG_t_tab.
		Pattern retTypePat = Pattern.compile(
				"(?<!\\w)(return\\s+" + QueryConversionUtility.santizePattern(type) + ")(?!\\w)", Pattern.CASE_INSENSITIVE);
		Matcher retMatcher = retTypePat.matcher(headerOp);
		StringBuffer headStr = new StringBuffer(headerOp);
		StringBuffer retStr;
		if (retMatcher.find()) {
			retStr = new StringBuffer("RETURN SETOF ");
			if (type.contains(".")) {
				retStr.append(type.substring(0, type.indexOf('.') + 1));
				retStr.append("MIG_");
				retStr.append(type.substring(type.indexOf('.') + 1));
			} else {
				retStr.append("MIG_");
				retStr.append(type);
			}
			headStr.replace(retMatcher.start(1), retMatcher.end(1), retStr.toString());
		}

		headerOp = headStr.toString();

		return headerOp;
	}

	/**
	 * Comment type in column.
	 *
	 * @param declareTypes
	 *            the declare types
	 * @param declareOp
	 *            the declare op
	 * @param type
	 *            the type
	 * @param column
	 *            the column
	 * @return the string
	 */
	private static String commentTypeInCol(Map<String, String> declareTypes, String declareOp, String type,
			String column) {
		String outStr = declareOp;
		boolean updateReq;
		// Statements that are themselves TYPE declarations, once markers are stripped, are
		// skipped, and only statements that name the type exactly are processed.
		String tempCol = QueryConversionUtility.toLower(column.replaceAll("(?i)#S#\\d+#E#", "")).trim();
		if (!(tempCol.startsWith("type")) && QueryConversionUtility.isExactMatch(column, type)) {
			// doGetTbls records the variable, and the declaration is commented only if that
			// succeeded.
			updateReq = doGetTbls(declareTypes, type, column);
			outStr = updateDeclareStmt(outStr, column, updateReq);
		}
		return outStr;
	}

	/**
	 * Varray type in column.
	 *
	 * @param declareTypes
	 *            the declare types
	 * @param declareOp
	 *            the declare op
	 * @param type
	 *            the type
	 * @param column
	 *            the column
	 * @param typeValue
	 *            the type value
	 * @param varrayVars
	 *            the varray vars
	 * @param createTypesDBMap
	 *            the create types db map
	 * @return the string
	 */
	private static String varrayTypeInCol(Map<String, String> declareTypes, String declareOp, String type,
			String column, String typeValue, List<String> varrayVars, Map<String, String> createTypesDBMap) {
		String outStr = declareOp;
		boolean isVarray = false;
		String columnMod;
		int colonIndex;
		String tempCol = QueryConversionUtility.toLower(column.replaceAll("(?i)#S#\\d+#E#", "")).trim();
		if (!(tempCol.startsWith("type")) && QueryConversionUtility.isExactMatch(column, type)) {
			// columnMod is a new TYPE ... IS VARRAY(n) OF element; declaration followed by the
			// statement, or empty if the type did not match.
			columnMod = doReplaceVarrayTypes(declareTypes, type, column, typeValue, createTypesDBMap);
			// isVarray is set when no type has been handled yet, or when any earlier entry differs
			// from this type.
			if (varrayVars.size() == 0) {
				isVarray = true;
			} else {
				for (int iIndex = 0; iIndex < varrayVars.size(); iIndex++) {
					if (!type.equals(varrayVars.get(iIndex).trim())) {
						isVarray = true;
					}
				}
			}
			if (isVarray) {
				colonIndex = columnMod.indexOf(";");
				// Skipped when there is no ';' in columnMod, when the new declaration (compared
				// without spaces) is already present, or when the text already declares this type
				// as a VARRAY.
				if (colonIndex != -1
						&& !QueryConversionUtility
								.containsCheck(outStr.replace(" ", ""),
										columnMod.substring(0, colonIndex).replace(" ", ""))) {
					if (!outStr.matches("(?i).*type\\s+" + type.trim()
							+ "\\s+is\\s+varray\\s*\\(\\s*\\d+\\s*\\)\\s*of\\s*.*?;.*")) {
						outStr = outStr.replace(column, columnMod);
					}
				}
				// The type is remembered for the following statements in the caller's loop.
				varrayVars.add(type);
			}
		}
		return outStr;
	}
	/**
	 * Comments the declare statement of the column when required.
	 *
	 * @param declareStmt
	 *            the create declareStmt
	 * @param colName
	 *            the column name
	 * @param isReq
	 *            the update requred or not
	 * @return string {@code String} the updated declare statement
	 */
	private static String updateDeclareStmt(String declareStmt, String colName, boolean isReq) {
		String column = colName;
		String updDeclare = declareStmt;
		if (isReq) {
			column = column.replace(")", "\\)");
			column = column.replace("(", "\\(");
			Pattern pattern = Pattern.compile(column + "\\s*;");
			Matcher matcher = pattern
					.matcher(new InterruptCharSequence(updDeclare));
			updDeclare = matcher.replaceAll("/*" + column.trim() + ";*/");
		}
		return updDeclare;
	}

	/**
	 * Do get tbls.
	 *
	 * @param declareTypes
	 *            the declare types
	 * @param type
	 *            the type
	 * @param column
	 *            the column
	 * @return {@code boolean} if success
	 */
	private static boolean doGetTbls(Map<String, String> declareTypes, String type, String column) {
		// Group 2 is the first word (the variable) and group 3 the next word, which may be
		// schema-qualified; v_list t_list records v_list mapped to t_list when t_list equals type
		// ignoring case.
		Pattern pattern = Pattern
				.compile("(?i)((?<!\\*)(\\w+)\\s+(\\w+\\.?\\w*).*?)");
		Matcher matcher = pattern.matcher(column);
		String ddlTbl;
		String dmlTbl;
		boolean isSuccess = false;
		if (matcher.find()) {
			ddlTbl = matcher.group(2).trim();
			dmlTbl = matcher.group(3).trim();
			if (dmlTbl.equalsIgnoreCase(type)) {
				declareTypes.put(ddlTbl, dmlTbl);
				isSuccess = true;
			}
		}
		return isSuccess;
	}

	/**
	 * Do replace the type.
	 *
	 * @param declareTypes
	 *            the declare types
	 * @param type
	 *            the type
	 * @param column
	 *            the column
	 * @param typeValue
	 *            the type value
	 * @param createTypesDBMap
	 *            the create types db map
	 * @return the string {@code String} the input replaced
	 */
	private static String doReplaceVarrayTypes(Map<String, String> declareTypes, String type, String column,
			String typeValue, Map<String, String> createTypesDBMap) {
		// Group 1 is any text before the declaration, group 3 the variable name and group 4 its
		// type.
		Pattern pattern = Pattern
				.compile("(?i)(.*?)((?<!\\*)(\\w+)\\s+(\\w+\\.?\\w*).*?)");
		Matcher matcher = pattern.matcher(column);
		String columnMod = "";
		String ddlTbl = null;
		String dmlTbl = null;
		String beforeDDL = null;
		String varraySize;
		OracleUtility oracleUtil;
		if (matcher.find()) {
			beforeDDL = matcher.group(1).trim();
			ddlTbl = matcher.group(3).trim();
			dmlTbl = matcher.group(4).trim();

			oracleUtil = new OracleUtility();
			
			varraySize = oracleUtil.doGetVarraySize(typeValue);
			if (dmlTbl.equalsIgnoreCase(type)) {
				// For v t with element NUMBER this gives ' TYPE t IS VARRAY(n) OF NUMBER;v t'.
				// When a comment ends before the declaration, that text is kept in front and only
				// the declaration follows.
				if (!beforeDDL.contains("*/")) {
					columnMod = new StringBuilder().append(" TYPE ").append(dmlTbl).append(" ")
							.append(QueryConversionUtility.toUpper("is")).append(" ").append("VARRAY").append("(")
							.append(varraySize).append(")").append(" ").append("OF").append(" ").append(typeValue)
							.append(";").append(column).toString();
				} else {
					columnMod = new StringBuilder().append(beforeDDL).append(" ").append("TYPE").append(" ")
							.append(dmlTbl).append(" ").append(QueryConversionUtility.toUpper("is")).append(" ").append("VARRAY")
							.append("(").append(varraySize).append(")").append(" ").append("OF").append(" ")
							.append(typeValue).append(";").append(matcher.group(2).trim()).toString();
				}

				// Records <variable>_VARRAYVAR mapped to the element type in createTypesDBMap.
				createTypesDBMap.put(ddlTbl + "_VARRAYVAR", typeValue);
			}

		}

		return columnMod;
	}

	/**
	 * Generate create statements for types.
	 *
	 * @param tblsMap
	 *            the tables map
	 * @param recordTypeMap
	 *            the record type map
	 * @return {@code String} the input replaced
	 */
	protected static String doGetCreateTblForTypes(Map<String, String> tblsMap, Map<String, String> recordTypeMap) {
		StringBuffer createTable = new StringBuffer();
		StringBuffer recordTable = null;
		// Each entry gives one statement, chosen by its encoding: a ##RECORD## key gives a SELECT
		// INTO; a value ending in ~#~ gives a table of a record's fields or a single typ_col
		// column; a value with ~#~ inside gives a copy of one column; any other value gives a copy
		// of a table's shape.
		for (Map.Entry<String, String> table : tblsMap.entrySet()) {
			String tblKey = table.getKey();
			String tblValue = table.getValue();
			String singleCreate = null;
			if (tblKey.startsWith("##RECORD##")) {
				// 10 is the length of the ##RECORD## prefix.
				tblKey = tblKey.substring(10);
				recordTable = new StringBuffer();
				recordTable.append("select").append(" ").append(tblValue).append(" ")
						.append("INTO").append(" ").append(tblKey).append(";");

				singleCreate = recordTable.toString();
			} else if (tblValue.endsWith("~#~")) {
				tblValue = tblValue.replace("~#~", "");
				tblValue = QueryConversionUtility.toUpper(tblValue);
				if (recordTypeMap.containsKey(tblValue)) {
					tblValue = recordTypeMap.get(tblValue);
					singleCreate = createRecordTypeTable(tblKey, tblValue);

				} else {

					singleCreate = createUDTWithDatatype(tblKey, tblValue);

					// The value is replaced with its decoded form. Putting an existing key is not
					// a structural change, so the entry iteration continues.
					tblsMap.put(tblKey, tblValue);
				}

			} else if (tblValue.contains("~#~")) {
				// For example emp~#~ename gives the table emp and the column ename.
				String colValue = tblValue.substring(tblValue.indexOf("~#~") + 3);
				tblValue = tblValue.substring(0, tblValue.indexOf("~#~"));
				singleCreate = createUDTWithColumnType(tblKey, tblValue, colValue);

				tblsMap.put(tblKey, tblValue);
			} else {

				singleCreate = createUDT(tblKey, tblValue);
			}

			createTable.append(singleCreate);

		}
		return createTable.toString();
	}

	/**
	 * Creates the record type table.
	 *
	 * @param tblKey
	 *            the table key
	 * @param tblValue
	 *            the table value
	 * @return the string
	 */
	private static String createRecordTypeTable(String tblKey, String tblValue) {
		// Builds EXECUTE IMMEDIATE 'DROP TABLE IF EXISTS k; CREATE LOCAL TEMPORARY TABLE k(
		// fields) ON COMMIT PRESERVE ROWS'; so the block can run again in the same session without
		// a name clash.
		StringBuffer recordTable = new StringBuffer();
		recordTable.append("EXECUTE IMMEDIATE ");
		recordTable.append("'");
		recordTable.append("DROP");
		recordTable.append(" ").append("TABLE").append(" ");
		recordTable.append("IF").append(" ");
		recordTable.append("EXISTS");
		recordTable.append(" ");
		recordTable.append(tblKey);
		recordTable.append(";").append(" ");
		recordTable.append("CREATE").append(" ");
		recordTable.append("LOCAL TEMPORARY");
		recordTable.append(" ").append("TABLE").append(" ");
		recordTable.append(tblKey);
		recordTable.append("(");
		recordTable.append(" ").append(tblValue)
				.append(")");
		recordTable.append(" ").append("ON COMMIT PRESERVE ROWS");
		recordTable.append("'").append(";").append(" ");
		String singleCreate = null;

		singleCreate = recordTable.toString();
		return singleCreate;
	}

	/**
	 * Creates the type with datatype.
	 *
	 * @param tblKey
	 *            the table key
	 * @param tblValue
	 *            the table value
	 * @return the string
	 */
	private static String createUDTWithDatatype(String tblKey, String tblValue) {
		StringBuffer createTable = new StringBuffer();
		createTable.append("EXECUTE IMMEDIATE ");
		createTable.append("'");
		createTable.append("DROP");
		createTable.append(" ").append("TABLE").append(" ");
		createTable.append("IF").append(" ");
		createTable.append("EXISTS");
		createTable.append(" ");
		createTable.append(tblKey);
		createTable.append(";").append(" ");
		createTable.append("CREATE").append(" ");
		createTable.append("LOCAL TEMPORARY");
		createTable.append(" ").append("TABLE").append(" ");
		createTable.append(tblKey);
		// A single column typ_col of the given datatype, for example MIG_T_IDS(typ_col NUMBER).
		createTable.append("(").append("typ_col");
		createTable.append(" ").append(tblValue)
				.append(")");
		createTable.append(" ").append("ON COMMIT PRESERVE ROWS");

		createTable.append("'").append(";").append(" ");
		return createTable.toString();

	}

	/**
	 * Creates the type with column type.
	 *
	 * @param tblKey
	 *            the table key
	 * @param tblValue
	 *            the table value
	 * @param colValue
	 *            the col value
	 * @return the string
	 */
	static String createUDTWithColumnType(String tblKey, String tblValue, String colValue) {
		StringBuffer createTable = new StringBuffer();

		createTable.append("EXECUTE IMMEDIATE ");
		createTable.append("'");
		createTable.append("DROP").append(" ").append("TABLE").append(" ");
		createTable.append("IF").append(" ");
		createTable.append("EXISTS").append(" ");
		createTable.append(tblKey);
		createTable.append(";").append(" ");
		createTable.append("CREATE");
		createTable.append(" ").append("LOCAL TEMPORARY");
		createTable.append(" ").append("TABLE").append(" ");
		createTable.append(tblKey).append(" ").append("ON COMMIT PRESERVE ROWS");
		// The table is created from SELECT col as typ_col ... WHERE FALSE, which copies the
		// column's type but no rows.
		createTable.append(" as ").append("SELECT").append(" ");
		createTable.append(colValue).append(" as ").append("typ_col");
		// Keys without the MIG_ prefix also get an integer typ_idx_col column.
		if (!tblKey.startsWith("MIG_")) {
			createTable.append(",").append("CAST(NULL AS INT) AS typ_idx_col");
		}
		createTable.append(" ").append("from");

		createTable.append(" ");
		createTable.append(tblValue);
		createTable.append(" WHERE ").append("FALSE");
		createTable.append("'");
		createTable.append(";").append(" ");

		return createTable.toString();

	}

	/**
	 * Creates the type.
	 *
	 * @param tblKey
	 *            the table key
	 * @param tblValue
	 *            the table value
	 * @return the string
	 */
	private static String createUDT(String tblKey, String tblValue) {
		StringBuffer createTable = new StringBuffer();
		createTable.append("EXECUTE IMMEDIATE ");
		createTable.append("'");
		createTable.append("DROP").append(" ").append("TABLE").append(" ");
		createTable.append("IF").append(" ").append("EXISTS").append(" ");
		createTable.append(tblKey);
		createTable.append(";").append(" ");
		createTable.append("CREATE").append(" ").append("LOCAL TEMPORARY");
		createTable.append(" ").append("TABLE").append(" ");
		createTable.append(tblKey).append(" ").append("ON COMMIT PRESERVE ROWS");
		createTable.append(" as ").append("SELECT").append(" ");
		createTable.append("*");
		if (!tblKey.startsWith("MIG_")) {
			createTable.append(",").append("CAST(NULL AS INT) AS typ_idx_col");
		}
		createTable.append(" ").append("from");

		createTable.append(" ");
		// Non-MIG_ keys copy the MIG_ table of their type, with the prefix placed after any schema
		// (s.t_tab gives s.MIG_t_tab); MIG_ keys copy their value as it is.
		if (!tblKey.startsWith("MIG_") && !tblValue.contains(".")) {
			createTable.append("MIG_").append(tblValue);
		} else if (!tblKey.startsWith("MIG_") && tblValue.contains(".")) {
			int idx = tblValue.lastIndexOf('.');
			createTable.append(tblValue.substring(0, idx + 1)).append("MIG_");
			createTable.append(tblValue.substring(idx + 1));
		} else if (tblKey.startsWith("MIG_")) {
			createTable.append(tblValue);
		}
		createTable.append(" WHERE ").append("FALSE");
		createTable.append("'").append(";").append(" ");

		return createTable.toString();

	}

	/**
	 * Do pre index changes.
	 *
	 * @param inputQry
	 *            the input query
	 * @param fileName
	 *            the file name
	 * @return the string
	 */
	public static String doPreIndexChanges(String inputQry, String fileName) {

		String output = inputQry;
		Pattern pattern;
		Matcher matcher;
		Map<String, String> globalMap = OracleMigrationService.getGlobalTempMap();
		output = QueryConversionUtility.doRplFromMap(output, globalMap);
		output = QueryConversionUtility.doReplaceSpecificGrp(output,
				"(?i)(?<!\\w)(?:Create|alter)\\s+.*(?<!\\w)(?:index|table)\\s+.*?(\\w*\\.)?\\w+.*", "", "", 1,
				false);
		// For partitioned statements, the first PARTITION BY LIST or RANGE clause, up to AS
		// (##QUERY##n#), LOCAL, ';' or the end, is removed, along with every identical copy of it.
		if (QueryConversionUtility.isExactMatch(output, "partition")) {
			pattern = Pattern.compile(
					"(?i)(?<!\\w)(partition\\s+by\\s+(?:list|range)\\s*\\(.*?)(as\\s*\\(##QUERY##\\d+#\\)|(?<!\\w)local(?!\\w)|;|$)");
			matcher = pattern.matcher(output);
			if (matcher.find()) {
				output = output.replace(matcher.group(1), "");
			}
		}

		output = doIndexChanges(output, fileName);
		return output;
	}

	/**
	 * Do index changes.
	 *
	 * @param outputQry
	 *            the output query
	 * @param fileName
	 *            the file name
	 * @return the string
	 */
	private static String doIndexChanges(String outputQry, String fileName) {
		String output = outputQry;
		Pattern pattern;
		Matcher matcher;
		// In CREATE [UNIQUE] INDEX, the first CASE ... END expression gets an extra pair of
		// parentheses: t(CASE WHEN a=1 THEN 1 END) becomes t((CASE WHEN a=1 THEN 1 END)).
		if (QueryConversionUtility.isExactMatch(output, "case")) {
			pattern = Pattern.compile(
					"(?i).*(?<!\\w)create\\s+(?<!\\w)(?:index|unique\\s+index)(?!\\w).*?(case.*?end).*");
			matcher = pattern.matcher(output);
			if (matcher.find()) {
				output = output.replace(matcher.group(1), "(" + matcher.group(1) + ")");
			}
		}
		if (QueryConversionUtility.isExactMatch(output, "decode")) {
			pattern = Pattern
					.compile("(?i).*(?<!\\w)create\\s+(?<!\\w)(?:index|unique\\s+index)(?!\\w).*?(decode.*?);");
			matcher = pattern.matcher(output);
			if (matcher.find()) {
				// For DECODE, the full call is taken through doGetReplaceString and then wrapped
				// the same way.
				String decode = QueryConversionUtility.doGetReplaceString(matcher.group(1));
				output = output.replace(decode, "(" + decode + ")");
			}
		}
		output = disableOraHash(output, fileName);
		return output;
	}

	/**
	 * Disable ora hash.
	 *
	 * @param outputQry
	 *            the output query
	 * @param fileName
	 *            the file name
	 * @return the string
	 */
	private static String disableOraHash(String outputQry, String fileName) {
		Pattern pattern;
		String output = outputQry;
		Matcher matcher;
		String oraHashFunc;
		String allColumns;
		String replacement;
		String commaBeforeOraHash;
		boolean containsOraHash = false;
		// Returns early unless ORA_HASH appears as a whole word.
		if (!(QueryConversionUtility.isExactMatch(output, "ORA_HASH"))) {
			return output;
		}
		// Group 1 is the index column list between the '(' after ON and ');', and group 2 is the
		// first ORA_HASH(...) call in it, up to its first ')'.
		pattern = Pattern.compile(
				"(?i).*(?<!\\w)create\\s+(?<!\\w)(?:index|unique\\s+index)(?!\\w).*?(?:(?<!\\w)on(?!\\w)).*?\\((.*?((?<!\\w)ORA_HASH(?!\\w)\\s*\\(.*?\\))\\s*.*?)\\);");
		matcher = pattern.matcher(output);
		if (matcher.find()) {

			oraHashFunc = matcher.group(2);
			allColumns = matcher.group(1);

			if (oraHashFunc != null && allColumns != null) {
				// The call is replaced by its argument text, so ORA_HASH(col) becomes col and the
				// column stays indexed.
				replacement = oraHashFunc.substring(oraHashFunc.indexOf("(") + 1, oraHashFunc.length() - 1);
				// An empty call needs a neighbouring comma removed. For t(a, ORA_HASH()) the text
				// before the call, 'a, ', loses its last comma, and removing the call gives t(a).
				// With no comma before the call, handleElsePart removes the one after it.
				if (replacement.isEmpty()) {
					commaBeforeOraHash = allColumns.substring(0, allColumns.indexOf(oraHashFunc));
					if (commaBeforeOraHash.contains(",")) {
						output = output.replace(commaBeforeOraHash,
								commaBeforeOraHash.substring(0, commaBeforeOraHash.lastIndexOf(",")));

						containsOraHash = true;
					} else {
						output = handleElsePart(output,oraHashFunc, allColumns);
					}

				}

				output = output.replace(oraHashFunc, oraHashFunc.substring(oraHashFunc.indexOf("(") + 1, oraHashFunc.length() - 1));
				containsOraHash = true;
			}
		}
		if (containsOraHash) {
			// Logged once per statement, with the file name, when a call was removed.
			logger.info("ORA_HASH function is not supported by Gauss, so it has been removed from file : {}", fileName);
		}
		return output;

	}

	/**
	 * Removes the comma following the empty ORA_HASH call.
	 *
	 * @param outputVal
	 *            the query
	 * @param oraHashFunc
	 *            the ORA_HASH call
	 * @param allColumns
	 *            the index columns
	 * @return the string
	 */
	private static String handleElsePart(String outputVal, String oraHashFunc, String allColumns) {
		int index;
		String commaAfterOraHash;
		String output=outputVal;
		index = allColumns.indexOf(oraHashFunc);
		if (index != -1) {
			// For the columns ORA_HASH(), b the text after the call is ', b', which becomes ' b';
			// after the caller removes the call, the list is ( b).
			commaAfterOraHash = allColumns.substring(index + oraHashFunc.length());
			if (commaAfterOraHash.contains(",")) {
				output = output.replace(commaAfterOraHash,commaAfterOraHash.substring(commaAfterOraHash.indexOf(",")+1));
			}
		}
		return output;
	}

	/**
	 * Add schema name in functions like LAST_DAY, MONTHS_BETWEEN, DBMS_LOB.COMPARE.
	 *
	 * @param input
	 *            the <tt>String</tt> contain query
	 * @return the <tt>String</tt> Value
	 * @throws MigrationServiceException
	 *             MigrationServiceException
	 */
	protected static String toAddSchemaNameInFunc(String input) throws MigrationServiceException {
		String output = input;
		OracleUtility util = new OracleUtility();
		// Each function is handed to doAddSchemaInFunctionNme only where its name is not preceded
		// by FUNCTION, PROCEDURE, TABLE, INSERT INTO, UPDATE, VIEW, a dot, a word character or
		// '#', so definitions, qualified names and placeholders are left alone.
		if (QueryConversionUtility.containsCheck(output, "LAST_DAY")) {
			output = util.doAddSchemaInFunctionNme(output,
					"(?i).*?(?<!function\\s|procedure\\s|table\\s|insert\\sinto\\" + "s|update\\s|view\\s|\\.|\\w|#)(LAST_DAY"
							+ "\\s*\\()",
					"LAST_DAY", 1, 1, "LAST_DAY");
		}
		if (QueryConversionUtility.containsCheck(output, "MONTHS_BETWEEN")) {
			output = util.doAddSchemaInFunctionNme(output,
					"(?i).*?(?<!function\\s|procedure\\s|table\\s|insert\\sinto\\" + "s|update\\s|view\\s|\\.|\\w|#)(MONTHS_BETWEEN"
							+ "\\s*\\()",
					"MONTHS_BETWEEN", 2, 2, "MONTHS_BETWEEN");
		}
		// Both DBMS_LOB.COMPARE and SYS.DBMS_LOB.COMPARE calls are passed with the name
		// MIG_CLOB_COMPARE.
		if (QueryConversionUtility.containsCheck(output, "COMPARE")) {
			output = util.doAddSchemaInFunctionNme(output,
					"(?i).*?(?<!function\\s|procedure\\s|table\\s|insert\\sinto\\" + "s|update\\s|view\\s|\\.|\\w|#)((?:sys.dbms_lob"
							+ ".compare|dbms_lob.compare)\\s*\\()",
					"DBMS_LOB." + "COMPARE", 2, 5, "MIG_CLOB_COMPARE");
		}


		return output;
	}

	/**
	 * Comment unsupported keywords.
	 *
	 * @param inputQry
	 *            the input query
	 * @return the string
	 */
	private static String doCommentUnsupportedKeywords(String inputQry) {
		String patternString = null;
		patternString = "(?i)(?<!\\w)(SEGMENT\\s+CREATION\\s+IMMEDIATE|SEGMENT\\s+CREATION\\s+DEFERRED|PCTUSED|LOGGING|PCTFREE|INITRANS|MAXTRANS|COMPRESS(?!\\w)|NOCOMPRESS|COMPUTE\\s+STATISTICS|TABLESPACE\\s+.*?\\s)(\\s+\\d+)?(?!\\s+VARCHAR2|\\s+NUMBER\\s+DATE)";
		Pattern segmentPattern = Pattern.compile(patternString);
		Matcher segmentMatcher = segmentPattern.matcher(inputQry);
		String segment = null;
		String segmentWithCmnt = null;
		int temp = 0;
		int start = 0;
		int end = 0;
		StringBuffer outbuff = new StringBuffer();
		while (segmentMatcher.find()) {
			start = segmentMatcher.start();
			end = segmentMatcher.end();
			segment = segmentMatcher.group();

			outbuff.append(inputQry.substring(temp, start));
			segmentWithCmnt = "/*" + segment + "*/";
			outbuff.append(segmentWithCmnt);
			temp = end;
		}
		outbuff.append(inputQry.substring(temp));
		return outbuff.toString();
	}

	/**
	 * Comments every match of the given pattern.
	 *
	 * @param patternString
	 * 			regex for comment single unsupported keyword.
	 * @param input
	 *            string to be checked.
	 * @return string Updated query
	 */
	private static String doCommentKeyword(String patternString,String input){
		String output = input;
		Pattern pattern;
		Matcher matcher;
		pattern = Pattern.compile(patternString, Pattern.CASE_INSENSITIVE);
		matcher = pattern.matcher(output);
		int endIndex;
		int startIndex;
		int tempIndex = 0;
		StringBuffer sb = new StringBuffer();
		// The whole match is wrapped, not a group, so the pattern must cover exactly the text to
		// comment.
		while (matcher.find()) {
			startIndex = matcher.start();
			endIndex = matcher.end();
			sb.append(output.substring(tempIndex, startIndex));
			sb.append("/*" + matcher.group() + "*/");
			tempIndex = endIndex;
		}
		sb.append(output.substring(tempIndex));
		return sb.toString();
	}

	/**
	 * This function will perform PRE OracleChanges.
	 *
	 * @param inputQry
	 *            the <tt>String</tt> contain query
	 * @return the <tt>String</tt> Value
	 * @throws MigrationServiceException
	 *             the migration service exception
	 */
	protected static String doPreOracleChanges(String inputQry) throws MigrationServiceException {
		String output = inputQry;
		if (QueryConversionUtility.containsCheck(output, "sys_guid")) {
			output = migrateSysGuid(output);
		}
		if (QueryConversionUtility.containsCheck(output, "NLSSORT")) {
			output = ascInNlSort(output);
		}
		// Keyword quoting and the SYSTIMESTAMP, USERENV and q-quote steps run before literals are
		// hidden, so they see the raw text.
		output = QueryConversionUtility.doPutQuoteOnKeyword(output);
		if (QueryConversionUtility.containsCheck(output, "SYSTIMESTAMP")) {
			output = output.replaceAll("(?i)(?<!\\w)SYSTIMESTAMP(?!\\w)", "CURRENT_TIMESTAMP");
		}

		if (QueryConversionUtility.containsCheck(output, "USERENV")) {
			output = OracleUtility.doAddSchemaInUserEnvFun(output,
					"(?i).*?(?<!function\\s|procedure\\s|table\\s|insert\\sinto\\" + "s|update\\s|view\\s|\\.|\\w|#)(USERENV\\s*\\()",
					"USERENV", 1, 1, "USERENV");
		}

		// q-quoted literals are converted to $q$ form before the quotes are hidden below.
		if (output.matches("(?i).*(?<!\\w)q\\s*\\'.*")) {
			output = doPutQuoteChange(output);
		}

		// From here until the restore, quoted text is hidden behind ##QUOTE## placeholders.
		Map<String, String> quoteMap = new LinkedHashMap<>(10);
		output = QueryConversionUtility.getSingleDoubleQuoteMap(output, quoteMap);
		output = doRmvSpcBtnRelationalOptr(output);

		if (FeatureLoader.getBooleanProperty("tdMigrateAddMonth")) {
			output = doAppendSchemaInFnNme(output, "ADD_MONTHS");
		}
		OracleUtility util = new OracleUtility();
		if (QueryConversionUtility.containsCheck(output, "Replace")) {
			output = util.doModifyReplaceFunction(output);
		}
		if (QueryConversionUtility.containsCheck(output, "RATIO_TO_REPORT")) {
			output = OracleUtility.doCheckRatioToReport(output);
		}
		output = toAddSchemaNameInFunc(output);
		// Regex functions get the schema prefix only when MigSupportForRegexFunc is off.
		if (!FeatureLoader.getBooleanProperty("MigSupportForRegexFunc")) {
			output = addSchemaInRegexPatterns(output);
		}
		if (QueryConversionUtility.containsCheck(output, "to_clob")) {
			output = util.doReplaceClob(output);
		}
		if (QueryConversionUtility.containsCheck(output, "CURRVAL")
				|| QueryConversionUtility.containsCheck(output, "NEXTVAL")) {
			output = OracleUtility.doChangeNextCurrVal(output);
		}

		// Literals are restored before doSupportTwoArgsDate, because its pattern has to see the
		// quoted NLS_CALENDAR argument.
		output = QueryConversionUtility.getRplFromMap(output, quoteMap, "(##QUOTE##\\d+#)");
		output = doSupportTwoArgsDate(output);

		if (QueryConversionUtility.containsCheck(output, "bitmap")) {
			output = QueryConversionUtility.changeBitmapIndex(output);
		}
		output = doConvertSelectUnique(output);
		if (FeatureLoader.getBooleanProperty("commentPragmaAutomationTrans")) {
			output = QueryConversionUtility.doCommentSpecificGrp(output,
					"(?i)\\s*((?<!\\w)PRAGMA(?!\\w)\\s+(?<!\\w)AUTONOMOUS_TRANSACTION(?!\\w)\\s*;)", 1);
		}
		// FLOAT(n) loses its precision, so FLOAT(126) becomes FLOAT.
		if (output.matches("(?i).*(?<!\\w)FLOAT\\s*\\(\\d+\\).*")) {
			output = QueryConversionUtility.replaceAll(output,
					"(?i)(?<!\\w)FLOAT\\s*\\(\\d+\\)",
					"FLOAT");
		}
		output = doRemoveCharInVarchar(output);
		if (QueryConversionUtility.toLower(output).contains("byte")) {
			output = doRemoveByteInVarchar(output);
		}
		// SYSDATE followed by empty parentheses becomes SYSDATE.
		output = QueryConversionUtility.replaceAll(output,
				"(?i)(?<!\\w)SYSDATE\\s*\\(\\s*\\)",
				"SYSDATE");
		// SET DEFINE OFF, with or without ';', is replaced by a comment.
		if (QueryConversionUtility.containsCheck(output, "DEFINE")) {
			output = QueryConversionUtility.replaceAll(output,
					"(?i)(?<!\\w)SET(?!\\w)\\s+(?<!\\w)define\\s+off(?!\\w)\\s*(;)?",
							"/* SET define off; */");
		}
		return output;
	}

	/**
	 * Do remove byte in varchar.
	 *
	 * @param output the output
	 * @return the string
	 */
	private static String doRemoveByteInVarchar(String output) {
		Pattern pattern;
		Matcher matcher;
		String input=output;
		// Only CREATE statements with a (n BYTE) length are changed; the BYTE word (group 1) is
		// cut out, so VARCHAR2(20 BYTE) becomes VARCHAR2(20 ).
		if (input.matches("(?i).*create(?:.*?)(?:\\(\\s*\\d+\\s+(byte)\\s*\\)).*")) {
			pattern = Pattern.compile("(?i)(?:\\(\\s*\\d+\\s+(byte)\\s*\\))");
			matcher = pattern.matcher(input);
			StringBuffer sb = new StringBuffer();
			int tempIndex = 0;
			int startIndex;
			int endIndex;
			while (matcher.find()) {
				startIndex = matcher.start(1);
				endIndex = matcher.end(1);
				sb.append(input.substring(tempIndex, startIndex));
				tempIndex = endIndex;

			}
			sb.append(input.substring(tempIndex));
			return sb.toString();
		} else {
			return input;
		}

	}

	/**
	 * Replace sysGuid with its alternate function.
	 * 
	 * @param outputQry
	 *            query to be migrated
	 * @return {@code String} the input replaced with sysguid
	 */
	private static String migrateSysGuid(String outputQry) {
		String output = outputQry;
		Matcher sysMatcher;

		String sysGuid;
		String modSysGuid;
		// Each match runs through the next ';', so at most one sys_guid(...) call per statement
		// gets the prefix; for example sys_guid() becomes MIG_ORA_EXT.sys_guid().
		Pattern sysPattern = Pattern
				.compile("(?i).*?((?<!\\w)sys_guid\\s*\\(.*?\\s*\\)).*?;");
		sysMatcher = sysPattern.matcher(output);

		sysGuid = "";
		modSysGuid = "";
		int tempIdx = 0;
		StringBuffer sb = new StringBuffer();
		// Iterating Loop for sys_guid
		while (sysMatcher.find()) {

			sysGuid = sysMatcher.group(1);
			modSysGuid = "MIG_ORA_EXT." + sysGuid;

			sb.append(output.substring(tempIdx, sysMatcher.start(1))).append(modSysGuid);
			tempIdx = sysMatcher.end(1);

		}
		sb.append(output.substring(tempIdx));
		output = sb.toString();

		return output;

	}

	/**
	 * Removes the char in varchar.
	 *
	 * @param input
	 *            the input
	 * @return the string
	 */
	private static String doRemoveCharInVarchar(String input) {
		// Group 1 keeps the type, the number and the following whitespace, so VARCHAR2(10 CHAR)
		// becomes VARCHAR2(10 ).
		Pattern pattern = Pattern.compile(
				"(?i)((?<!\\w)(?:VARCHAR2?|CHAR)(?!\\w)\\s*\\(\\s*(?:\\d+)\\s+)CHAR\\s*\\)");
		Matcher matcher = pattern.matcher(input);
		int endIndex;
		int startIndex;
		int tempIndex;
		String varcharStr;
		tempIndex = 0;
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			startIndex = matcher.start();
			endIndex = matcher.end();
			sb.append(input.substring(tempIndex, startIndex));
			varcharStr = matcher.group(1);
			sb.append(varcharStr + ")");
			tempIndex = endIndex;
		}
		sb.append(input.substring(tempIndex));
		return sb.toString();
	}

	/**
	 * Convert the UNIQUE keyword after SELECT to DISTINCT.
	 *
	 * @param output
	 *            the query
	 * @return the string with distinct keyword
	 */
	private static String doConvertSelectUnique(String output) {
		String input = output;
		// Only the UNIQUE keyword (group 1) is replaced, so SELECT UNIQUE a FROM t becomes SELECT
		// DISTINCT a FROM t.
		Pattern selectUniquePattern = Pattern
				.compile("(?i)(?<!\\w)select(?!\\w)\\s+(?<!\\w)(unique)(?!\\w)");
		Matcher selectUniqueMatcher = selectUniquePattern.matcher(input);
		int endIndex = 0;
		int startIndex;
		int tempIndex = 0;
		StringBuffer sb = new StringBuffer();
		boolean clearSb = true;
		while (selectUniqueMatcher.find()) {
			if (clearSb) {
				sb.setLength(0);
			}
			startIndex = selectUniqueMatcher.start(1);
			endIndex = selectUniqueMatcher.end(1);
			sb.append(output.substring(tempIndex, startIndex));
			sb.append("DISTINCT");
			tempIndex = endIndex;
			clearSb = false;
		}
		// The tail after the last keyword is appended; with no match, endIndex is 0 and the input
		// is returned whole.
		sb.append(output.substring(endIndex, input.length()));
		input = sb.toString();

		return input;
	}

	/**
	 * Add schema in regex patterns.
	 *
	 * @param input
	 *            the <tt>String</tt> contain query
	 * @return the <tt>String</tt> Value
	 * @throws MigrationServiceException
	 *             MigrationServiceException
	 */
	private static String addSchemaInRegexPatterns(String input) throws MigrationServiceException {
		String output = input;
		OracleUtility util = new OracleUtility();
		// Each REGEXP_ function is handed to doAddSchemaInFunctionNme with the same preceding-word
		// exclusions as in toAddSchemaNameInFunc.
		if (QueryConversionUtility.containsCheck(output, "REGEXP_INSTR")) {
			output = util.doAddSchemaInFunctionNme(output,
					"(?i)(?<!function\\s|procedure\\s|table\\s|insert\\sinto\\s|update\\s|view"
							+ "\\s|\\.|\\w|#)(REGEXP_INSTR\\s*\\()",
					"REGEXP_INSTR", 2, 6, "REGEXP_INSTR");

		}
		if (QueryConversionUtility.containsCheck(output, "REGEXP_REPLACE")) {
			output = util.doAddSchemaInFunctionNme(output,
					"(?i)(?<!function\\s|procedure\\s|table\\s|insert\\sinto\\s|update\\s|view"
							+ "\\s|\\.|\\w|#)(REGEXP_REPLACE\\s*\\()",
					"REGEXP_REPLACE", 2, 6, "REGEXP_REPLACE");

		}
		if (QueryConversionUtility.containsCheck(output, "REGEXP_SUBSTR")) {
			output = util.doAddSchemaInFunctionNme(output,
					"(?i)(?<!function\\s|procedure\\s|table\\s|insert\\sinto\\s|update\\s|view"
							+ "\\s|\\.|\\w|#)(REGEXP_SUBSTR\\s*\\()",
					"REGEXP_SUBSTR", 2, 5, "REGEXP_SUBSTR");

		}
		return output;
	}

	/**
	 * Do replace the type in return.
	 *
	 * @param beginQry
	 *            the begin query
	 * @param createTypesDDL
	 *            the create types DDL
	 * @param type
	 *            the type
	 * @return {@code String} the input replaced with type
	 */
	private static String doReplaceVarrayReturnTypes(String beginQry,
			Map<String, String> createTypesDDL, String type) {
		String begin = beginQry;
		Matcher matcher;
		// type is inserted as given; group 1 is RETURN plus the type, group 2 the type name, which
		// may be followed by #S#n#E# markers and ';'.
		Pattern pattern = Pattern.compile("(?i)(return\\s+((?<!\\w)" + type
				+ "(?!\\w)))\\s*(?:(?:#S#\\d+#E#)\\s*)*;?");
		matcher = pattern.matcher(new InterruptCharSequence(begin));
		String createType;
		String replacement;
		String returnStmt;
		if (matcher.find()) {
			// Looks up the upper-cased <type>_VARRAY key. If it is found, the type becomes that
			// element type plus []: RETURN t_arr becomes RETURN NUMBER[] when T_ARR_VARRAY maps to
			// NUMBER.
			String varrayKey = new StringBuilder().append(matcher.group(2).trim()).append("_").append("VARRAY").toString();
			createType = createTypesDDL.get(QueryConversionUtility.toUpper(varrayKey));
			if (createType != null) {
				replacement = createType.trim() + "[]";
				returnStmt = matcher.group(1);
				returnStmt = returnStmt.replace(matcher.group(2), replacement);
				begin = begin.replace(matcher.group(1), returnStmt);
			}
		}
		return begin;
	}

	/**
	 * Do replace the type in In out stmt.
	 *
	 * @param begin
	 *            the begin
	 * @param createTypesDDL
	 *            the create types DDL
	 * @param type
	 *            the type
	 * @return {@code String} inputQry replaced with type
	 */
	private static String doReplaceVarrayInOutParameterTypes(String begin, Map<String, String> createTypesDDL,
			String type) {
		Matcher matcher;
		Pattern pattern;
		String createType;
		String replacement;

		// Group 3 is the parameter type after OUT, IN or INOUT, with an optional schema prefix; IN
		// t_arr becomes IN NUMBER[] when T_ARR_VARRAY maps to NUMBER.
		pattern = Pattern.compile("(?i)((out|in|inout)\\s+)((\\w*\\.)?(?<!\\w)"
				+ type + "(?!\\w))");
		matcher = pattern.matcher(new InterruptCharSequence(begin));
		StringBuffer sb = new StringBuffer();
		int tempIndex = 0;
		int startIndex;
		int endIndex;
		// Every parameter is replaced by position. Spans whose key is not found are copied with
		// the next gap or the tail, because tempIndex only moves past replaced spans.
		while (matcher.find()) {
			String varrayKey = new StringBuilder().append(matcher.group(3).trim()).append("_").append("VARRAY").toString();
			createType = createTypesDDL.get(QueryConversionUtility.toUpper(varrayKey));
			if (createType != null) {
				startIndex = matcher.start(3);
				endIndex = matcher.end(3);
				sb.append(begin.substring(tempIndex, startIndex));
				replacement = createType.trim() + "[]";
				sb.append(replacement);
				tempIndex = endIndex;
			}
		}
		sb.append(begin.substring(tempIndex));
		return sb.toString();
	}
	/**
	 * comment asc inside the nlssort function under order by clause as it is not supported in gauss
	 * @param outputQry
	 * @return
	 */
	private static String ascInNlSort(String outputQry) {
		String output = outputQry;
		Pattern ascInNlssort = Pattern.compile("(?i).*?nlssort\\s*\\(.*?\\)\\s*(asc)");
		Matcher ascInNlssortMatch = ascInNlssort.matcher(output);
		String asc = null;
		String commentAsc = null;
		int startIdx = 0;
		int tempIdx = 0;
		int endIdx = 0;
		StringBuffer sb = new StringBuffer();
		while (ascInNlssortMatch.find()) {
			asc = ascInNlssortMatch.group(1);
			commentAsc = "/*" + asc + "*/";
			tempIdx = ascInNlssortMatch.start(1);
			endIdx = ascInNlssortMatch.end(1);
			sb.append(output.substring(startIdx, tempIdx));
			sb.append(commentAsc);
			startIdx = endIdx;
		}
		// The tail after the last ASC is appended; with no match, endIdx is 0 and the whole input
		// is kept.
		sb.append(output.substring(endIdx));
		output = sb.toString();
		return output;
	}

	/**
	 * Convert Oracle q-quoted literals to $q$ quoted strings.
	 * 
	 * @param input
	 *            String to be migrated
	 * @return updated string.
	 */
	public static String doPutQuoteChange(String input) {
		String output = input;
		StringBuffer strOutBuff = new StringBuffer();
		String strWithinQuotes;
		int tempIdx = 0;
		// Matches q followed by a quote and one delimiter character (group 2), not preceded by
		// another quote; group 1 starts at that quote.
		String patternQuote = "(?i)(?<!')q(\\'([\\`|~|!|@|#|$|%|^|*|\\(|\\)|+|\\-|=|\\\\|\\||\\/|{|}|\\[|\\]|:|\\'|\"|<|>|,|.|?|\\w]))";
		Pattern pattern = Pattern.compile(patternQuote);
		Matcher matcher = pattern.matcher(output);

		int quoteStartIdx = 0;
		int quoteStartEndIdx = 0;
		int quoteEndIdx = 0;

		String delimiter = null;
		String quoteEndDelimiter = null;
		while (matcher.find()) {

			quoteStartIdx = matcher.start(1);
			quoteStartEndIdx = matcher.end(1);
			delimiter = matcher.group(2).trim();

			// Bracket openers close with their partner and other delimiters with themselves, and
			// the literal ends at the closing delimiter followed by a quote.
			if (delimiter.equals("(")) {
				delimiter = ")";
			} else if (delimiter.equals("[")) {
				delimiter = "]";
			} else if (delimiter.equals("{")) {
				delimiter = "}";
			} else if (delimiter.equals("<")) {
				delimiter = ">";
			}
			quoteEndDelimiter = delimiter + "'";
			quoteEndIdx = QueryConversionUtility.getIndex(output, quoteEndDelimiter, quoteStartEndIdx);
			strWithinQuotes = output.substring(quoteStartEndIdx, quoteEndIdx);
			// quoteStartIdx - 1 drops the q, and tempIdx skips the closing delimiter and quote;
			// for example x = q'[it's]' becomes 'x =  $q$it's$q$ '.
			strOutBuff.append(output.substring(tempIdx, quoteStartIdx - 1)).append(" ").append("$q$")
					.append(strWithinQuotes).append("$q$").append(" ");
			tempIdx = quoteEndIdx + 2;

		}
		strOutBuff.append(output.substring(tempIdx));
		output = strOutBuff.toString();
		return output;
	}

	/**
	 * This method is used to append schema name in some of the function names.
	 * 
	 * @param outputQry
	 *            the query to be migrated
	 * @param functionNme
	 *            the function name
	 * @return the string
	 */
	public static String doAppendSchemaInFnNme(String outputQry, String functionNme) {
		String output = outputQry;
		if (QueryConversionUtility.containsCheck(output, functionNme)) {
			// ADD_MONTHS (d, 1) becomes MIG_ORA_EXT.ADD_MONTHS(d, 1); names preceded by a dot, a
			// word character or '#' are skipped, so qualified calls stay as they are.
			String replacePattern = "(?i)(?<!\\.|\\w|#)" + functionNme + "\\s*\\(";
			String replacementValue = "MIG_ORA_EXT." + functionNme + "(";
			output = output.replaceAll(replacePattern, replacementValue);
		}
		return output;
	}
	
	/**
	 * 
	 * To support TO_DATE(date,format,NLS_CALENDAR): the third parameter is commented when it is
	 * 'NLS_CALENDAR=GREGORIAN', any other value is rejected.
	 * 
	 * @param input
	 *            the query
	 * @return the string
	 * @throws MigrationServiceException
	 *             if the third parameter is not supported
	 */
	protected static String doSupportTwoArgsDate(String input)
			throws MigrationServiceException {
		Pattern toDatePattern;
		Matcher matcher;
		String matcherStr=null;
		String matcherGrp = null;
		int endIndex;
		int startIndex;
		
		endIndex=0;
		startIndex=0;
		StringBuffer buffer=new StringBuffer();
		// Matches TO_DATE( with two arguments and a third quoted NLS_CALENDAR=... argument; group
		// 1 is the comma and third argument, and group 2 the NLS_CALENDAR setting.
		toDatePattern = Pattern.compile("(?i)(?<!\\w)TO_DATE\\s*\\(" + ".*?," + ".*?(,\\s*\\'\\s*"
				+ "(NLS_CALENDAR\\s*=\\s*\\w+)\\s*\\'\\s*)\\)");
		matcher = toDatePattern.matcher(input);
		while (matcher.find()) {
			int beginIndex = matcher.start();
			buffer.append(input.substring(startIndex, beginIndex));
			endIndex = matcher.end();
			matcherStr = input.substring(matcher.start(), matcher.end());
			matcherGrp = matcher.group(1);
			if (!matcherGrp.matches(".*\\*\\/")) {
				// To support to_date( date, 'format', NLS_CALENDAR='GREGORIAN')
				if (matcherGrp.matches("(?i),\\s*\\'\\s*NLS_CALENDAR\\s*=\\s*GREGORIAN\\s*\\'\\s*")) {
					buffer.append(matcherStr.replace(matcherGrp, "/*" + matcherGrp + "*/"));
				} else {
					throw new MigrationServiceException(
							matcher.group(2) + " is specified as third parameter, which is not supported ");
				}
			} else {
				buffer.append(matcherStr);
			}
			startIndex = endIndex;
		}
		// The tail after the last match is appended; with no match the input is returned
		// unchanged.
		buffer.append(input.substring(endIndex));
		return buffer.toString();
	}

}
