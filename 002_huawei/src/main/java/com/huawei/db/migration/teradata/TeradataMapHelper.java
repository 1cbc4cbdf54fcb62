/*
 * Each public method is one mapping step that reads and writes named tokens of an IReplacerMap
 * holding one query's pattern match. aliasColumnNamesReplacememnt fills aliasMap from the select
 * list, so it must run before the alias-replacing steps that read that map. Those steps all pass
 * through rewriteToken, which masks quoted literals, and replaceAliases, which puts each alias's
 * expression in brackets. The QUALIFY, grouping and CREATE TABLE steps don't use aliasMap and work
 * on their own tokens.
 */
package com.huawei.db.migration.teradata;

import com.huawei.db.migration.common.features.GroupingFeature;
import com.huawei.db.migration.database.bo.IIndexConstraintsBO;
import com.huawei.db.migration.database.bo.IQueryPatternsBO;
import com.huawei.db.migration.database.bo.IndexConstraintsBO;
import com.huawei.db.migration.interfaces.IReplacerMap;
import com.huawei.db.migration.util.ColumnSplitter;
import com.huawei.db.migration.util.IGaussDBConstants;
import com.huawei.db.migration.util.PropertyConstants;
import com.huawei.db.migration.util.QueryConversionUtility;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Mapping steps of the Teradata query patterns for the select list, QUALIFY, the use of select
 * aliases in other clauses, grouping sets and the constraints of a CREATE TABLE. One instance
 * serves one query: the aliases read from its select list are kept for the later steps.
 */
public class TeradataMapHelper {

	private static final Logger logger = LogManager.getLogger(TeradataMapHelper.class);

	/**
	 * Default token holding the select list.
	 */
	private static final String SELECT_LIST = "aliascolumnname";

	/**
	 * Comparison operator of a QUALIFY condition.
	 */
	private static final Pattern COMPARISON = Pattern.compile("(<>|!=|>=|<=|=|>|<)");

	/**
	 * Old Teradata RANK(expr [ASC|DESC]) without OVER; group 2 is the sort list.
	 */
	private static final Pattern OLD_RANK = Pattern.compile("(?i)(?<!\\w)(RANK)\\s*\\(\\s*([^()\\s][^()]*)\\)(?!\\s*OVER)");

	/**
	 * Group 1 is UNIQUE or PRIMARY KEY and group 2 the column list inside its brackets; an
	 * optional CONSTRAINT name may come first.
	 */
	private static final Pattern TABLE_CONSTRAINT = Pattern.compile(
			"(?is)^(?:CONSTRAINT\\s+\\S+\\s+)?(UNIQUE|PRIMARY\\s+KEY)\\s*\\((.*)\\).*");

	/**
	 * Finds UNIQUE or PRIMARY KEY as whole words inside a column definition.
	 */
	private static final Pattern INLINE_CONSTRAINT = Pattern.compile("(?i)(?<!\\w)(PRIMARY\\s+KEY|UNIQUE)(?!\\w)");

	/**
	 * ON keyword of a join (group 1) and its condition up to the next join keyword (a LEFT( or
	 * RIGHT( function call is not one) or the end (group 2).
	 */
	private static final Pattern JOIN_CONDITION = Pattern.compile(
			"(?is)((?<![\\w.$#])ON(?![\\w$#]))(.*?)(?=(?<![\\w.$#])(?:INNER|FULL|CROSS|JOIN|(?:LEFT|RIGHT)(?!\\s*\\())(?![\\w$#])|$)");

	/**
	 * Alias (lower case) to the select-list expression it names.
	 */
	private final Map<String, String> aliasMap = new LinkedHashMap<>(10);

	/**
	 * Gives every unnamed expression of the select list (token of constraintInput, by default
	 * aliascolumnname) the alias ColumnAlias n, and puts the names the select list produces in
	 * token outercolumns, for a query built around it.
	 *
	 * @param mapper the pattern
	 * @param parserMap tokens
	 */
	public void doColumnSplit(IQueryPatternsBO mapper, IReplacerMap parserMap) {
		// A missing or empty constraintInput falls back to the select list token.
		String token = mapper.getConstraintInput() == null || mapper.getConstraintInput().isEmpty() ? SELECT_LIST
				: mapper.getConstraintInput();
		List<String> columns = TeradataMapHelperAlias.trimAll(new ColumnSplitter().doGetAllColumns(
				TeradataMapHelperAlias.getToken(parserMap, token)));
		List<String> named = new ArrayList<>(columns.size());
		List<String> outer = new ArrayList<>(columns.size());
		// Counts only generated aliases, so they are numbered 1, 2, ... whatever named columns lie
		// between them.
		int aliasCount = 1;
		for (String column : columns) {
			String name = QueryConversionUtility.doGetAliasList(List.of(column)).get(0);
			// A star column hides every name: outer becomes just "*", and the check below keeps
			// later names out. Example: "t.*, a" gives outercolumns "*".
			if (column.endsWith("*")) {
				outer.clear();
				outer.add("*");
				named.add(column);
				continue;
			}
			// When the name from doGetAliasList is neither a bare word nor a double-quoted name,
			// the column gets ALIAS_NAME plus the running count as its alias.
			if (!name.matches("[\\w$#]+|\"[^\"]+\"")) {
				name = PropertyConstants.ALIAS_NAME + aliasCount++;
				column = column + " AS " + name;
			}
			named.add(column);
			if (!outer.contains("*")) {
				outer.add(name);
			}
		}
		// The select list is rewritten in place, so later steps reading this token see the added
		// aliases.
		parserMap.put(token, String.join(", ", named));
		parserMap.put("outercolumns", String.join(", ", outer));
	}

	/**
	 * Turns token qualifyclause into a filter on the query wrapped around the original one: the
	 * left side of each condition is computed in the inner select as QualifyCol n (token
	 * qualifycols) and compared in token qualifycondition; ORDER BY columns the select list lacks
	 * are added to it (token orderbycols). Old RANK(x DESC) is written as RANK() OVER (ORDER BY x
	 * DESC).
	 *
	 * @param parserMap tokens
	 */
	public void changeInQualifyClause(IReplacerMap parserMap) {
		// The token is read without its leading QUALIFY keyword.
		String qualify = TeradataMapHelperAlias.getToken(parserMap, "qualifyclause").replaceFirst("(?i)^qualify\\s+",
				"");
		// Example: RANK(sal DESC) becomes RANK() OVER (ORDER BY sal DESC). A RANK() with empty
		// brackets, or one already followed by OVER, is left alone.
		qualify = OLD_RANK.matcher(qualify).replaceAll("$1() OVER (ORDER BY $2)");
		TeradataMapHelperIndex indexHelper = new TeradataMapHelperIndex();
		StringBuilder qualifyCols = new StringBuilder();
		StringBuilder condition = new StringBuilder();
		int colCount = 1;
		// Each condition is split at its top-level operator: the left side becomes a column of the
		// inner select, and the right side stays in the outer WHERE. Example: "ROW_NUMBER() OVER
		// (ORDER BY b) = 1" gives qualifycols ", ROW_NUMBER() OVER (ORDER BY b) AS QualifyCol1"
		// and qualifycondition "WHERE QualifyCol1 = 1".
		for (String part : indexHelper.getQualifyColsInLst(qualify)) {
			String item = part.trim();
			// AND and OR items are kept as connectors between the converted conditions.
			if (item.matches("(?i)AND|OR")) {
				condition.append(' ').append(item).append(' ');
				continue;
			}
			int opIdx = findTopLevelOperator(item);
			// A condition with no operator outside brackets is copied unchanged.
			if (opIdx < 0) {
				condition.append(item);
				continue;
			}
			Matcher operator = COMPARISON.matcher(item);
			// Searching from opIdx reads the whole operator there, and COMPARISON lists two-char
			// operators first, so ">=" stays one operator instead of being cut to ">".
			operator.find(opIdx);
			String colName = "QualifyCol" + colCount++;
			// qualifycols starts with ", " because it is appended after the existing select list.
			qualifyCols.append(", ").append(item.substring(0, opIdx).trim()).append(" AS ").append(colName);
			condition.append(colName).append(' ').append(operator.group(1)).append(' ')
					.append(item.substring(operator.end()).trim());
		}
		parserMap.put("qualifycols", qualifyCols.toString());
		// No conditions give an empty filter rather than a bare WHERE.
		parserMap.put("qualifycondition", condition.length() == 0 ? "" : "WHERE " + condition.toString().trim());
		parserMap.put("orderbycols", indexHelper.addOrderByColumn(parserMap, 1));
	}

	/**
	 * @return index of the first comparison operator outside brackets, -1 when there is none
	 */
	private static int findTopLevelOperator(String condition) {
		// Depth tracks brackets, so the ">" in SUM(CASE WHEN x > 0 THEN 1 END) is skipped.
		int depth = 0;
		for (int idx = 0; idx < condition.length(); idx++) {
			char ch = condition.charAt(idx);
			if (ch == '(') {
				depth++;
			} else if (ch == ')') {
				depth--;
			} else if (depth == 0 && "<>!=".indexOf(ch) >= 0) {
				// Any of <, >, ! or = starts an operator; the caller reads the full operator from
				// here.
				return idx;
			}
		}
		return -1;
	}

	/**
	 * Reads the aliases the select list (token aliascolumnname) gives its expressions.
	 *
	 * @param parserMap tokens
	 * @return true when the query has a select list
	 */
	public boolean aliasColumnNamesReplacememnt(IReplacerMap parserMap) {
		// Cleared first, so aliases of an earlier query on this instance never carry into this
		// one.
		aliasMap.clear();
		List<String> columns = TeradataMapHelperAlias.trimAll(new ColumnSplitter().doGetAllColumns(
				TeradataMapHelperAlias.getToken(parserMap, SELECT_LIST)));
		List<String> expressions = QueryConversionUtility.getColList(columns);
		List<String> aliases = QueryConversionUtility.doGetAliasList(columns);
		for (int idx = 0; idx < columns.size(); idx++) {
			// Markers are stripped before comparing, so they don't make a column look aliased.
			String expression = expressions.get(idx).replaceAll("(?i)#S#\\d+#E#", "").trim();
			// A column is kept only when its expression differs from the whole column, meaning an
			// alias was written, and the expression doesn't already end with that alias, so "t.a
			// AS a" is skipped. Example: "salary * 12 AS yearly" maps "yearly" to "salary * 12".
			if (!expression.equals(columns.get(idx).replaceAll("(?i)#S#\\d+#E#", "").trim())
					&& !QueryConversionUtility.toLower(expression).endsWith(QueryConversionUtility.toLower(aliases.get(idx)))) {
				// Keys are lower case without double quotes, to match the case-insensitive search
				// in replaceAliases.
				aliasMap.put(QueryConversionUtility.toLower(aliases.get(idx).replace("\"", "")), expression);
			}
		}
		// True for any select list, even one without aliases.
		return !columns.isEmpty();
	}

	/**
	 * GaussDB does not see select aliases in WHERE: each one used in token wherecondition is
	 * replaced by its expression.
	 *
	 * @param mapper the pattern
	 * @param sql the statement
	 * @param parserMap tokens
	 * @return true when the query has a WHERE clause
	 */
	public boolean aliasNameUsageinWhrclause(IQueryPatternsBO mapper, String sql, IReplacerMap parserMap) {
		// Both flags false: aliases are replaced everywhere in the token, windows included.
		return replaceAliasesInToken(parserMap, "wherecondition", false, false);
	}

	/**
	 * Select aliases used in the conditions of token qualifyclause are replaced by their
	 * expressions; the windows of the clause are left to aliasNameUsageinQualifyRowNumRank.
	 *
	 * @param mapper the pattern
	 * @param sql the statement
	 * @param parserMap tokens
	 * @return true when the query has a QUALIFY clause
	 */
	public boolean aliasNameReplaceForQualify(IQueryPatternsBO mapper, String sql, IReplacerMap parserMap) {
		// Outside windows only, so the window specs are left for
		// aliasNameUsageinQualifyRowNumRank.
		return replaceAliasesInToken(parserMap, "qualifyclause", false, true);
	}

	/**
	 * Select aliases used in the PARTITION BY and ORDER BY of the RANK, ROW_NUMBER and other
	 * windows of token qualifyclause are replaced by their expressions.
	 *
	 * @param mapper the pattern
	 * @param sql the statement
	 * @param parserMap tokens
	 * @return true when the query has a QUALIFY clause
	 */
	public boolean aliasNameUsageinQualifyRowNumRank(IQueryPatternsBO mapper, String sql, IReplacerMap parserMap) {
		// Inside windows only; conditions outside them belong to aliasNameReplaceForQualify.
		return replaceAliasesInToken(parserMap, "qualifyclause", true, false);
	}

	/**
	 * Select aliases used in the join conditions of token from are replaced by their
	 * expressions.
	 *
	 * @param mapper the pattern
	 * @param sql the statement
	 * @param parserMap tokens
	 * @return true when the query has a FROM clause
	 */
	public boolean aliasNameReplaceInFrom(IQueryPatternsBO mapper, String sql, IReplacerMap parserMap) {
		// Only the condition after each ON is rewritten; table names and their aliases in the FROM
		// list stay as written.
		return rewriteToken(parserMap, "from", masked -> {
			Matcher on = JOIN_CONDITION.matcher(masked);
			StringBuffer sb = new StringBuffer(masked.length());
			while (on.find()) {
				// quoteReplacement keeps a '$' or '\' in an expression from being read as a group
				// reference.
				on.appendReplacement(sb, Matcher.quoteReplacement(on.group(1) + replaceAliases(on.group(2))));
			}
			on.appendTail(sb);
			return sb.toString();
		});
	}

	/**
	 * @param insideWindows replace only inside OVER (...) brackets
	 * @param outsideWindows replace only outside them
	 * @return true when the token is present
	 */
	private boolean replaceAliasesInToken(IReplacerMap parserMap, String token, boolean insideWindows,
			boolean outsideWindows) {
		return rewriteToken(parserMap, token, masked -> {
			StringBuilder sb = new StringBuilder(masked.length());
			Matcher over = Pattern.compile("(?i)(?<!\\w)OVER\\s*\\(").matcher(masked);
			int copied = 0;
			// Each pass copies the text up to the end of the next "OVER(" and the window inside
			// its brackets. copied then points at the closing bracket, which goes out with the
			// next stretch. Example with insideWindows: in "a + RANK() OVER (ORDER BY yearly)"
			// only "ORDER BY yearly" changes.
			while (over.find(copied)) {
				int close = TeradataUtility.getClosingBracket(masked, over.end() - 1);
				// An unmatched bracket ends the loop, and the rest is treated as outside any
				// window.
				if (close < 0) {
					break;
				}
				String before = masked.substring(copied, over.end());
				String window = masked.substring(over.end(), close);
				sb.append(insideWindows ? before : replaceAliases(before)).append(outsideWindows ? window
						: replaceAliases(window));
				copied = close;
			}
			String rest = masked.substring(copied);
			sb.append(insideWindows ? rest : replaceAliases(rest));
			return sb.toString();
		});
	}

	/**
	 * Rewrites the text of a token with its quoted literals masked, when there are select aliases.
	 *
	 * @return true when the token is present
	 */
	private boolean rewriteToken(IReplacerMap parserMap, String token, UnaryOperator<String> rewrite) {
		// An absent or blank token has nothing to rewrite and gives false for the step.
		String text = parserMap.get(token);
		if (text == null || text.trim().isEmpty()) {
			return false;
		}
		// Without aliases the token counts as present but is left untouched.
		if (aliasMap.isEmpty()) {
			return true;
		}
		Map<String, String> quoteMap = new LinkedHashMap<>(10);
		// Masking the literals first keeps an alias name inside a quoted string from being
		// replaced; getRplFromMap puts the literals back after the rewrite.
		String masked = QueryConversionUtility.getSingleDoubleQuoteMap(text, quoteMap);
		parserMap.put(token, QueryConversionUtility.getRplFromMap(rewrite.apply(masked), quoteMap,
				IGaussDBConstants.QUOTE_PATTERN));
		return true;
	}

	private String replaceAliases(String text) {
		String output = text;
		for (Map.Entry<String, String> alias : aliasMap.entrySet()) {
			// An alias matches as a whole name in any case. It is not matched after '.', '$' or
			// '#', so t.yearly stays, and not before '(', so a function of the same name stays.
			// The expression is bracketed to keep its precedence: "yearly > 10" becomes "(salary *
			// 12) > 10".
			output = Pattern.compile("(?i)(?<![\\w.$#])" + Pattern.quote(alias.getKey()) + "(?![\\w.(])").matcher(output)
					.replaceAll(Matcher.quoteReplacement("(" + alias.getValue() + ")"));
		}
		return output;
	}

	/**
	 * Hands a ROLLUP, CUBE or GROUPING SETS query to GroupingFeature: the functions of the select
	 * list are swapped for _COLUMN__n_ placeholders, the grouping function name is normalised and
	 * TOP tokens that took no part in the match are left out.
	 *
	 * @param parserMap tokens of the grouping pattern
	 * @return true when the query was rewritten
	 */
	public boolean doGrpingFn(IReplacerMap parserMap) {
		Map<String, String> replaceValMap = new LinkedHashMap<>(10);
		Map<String, String> aliasColumnMap = new LinkedHashMap<>(10);
		TeradataMapHelperAlias aliasHelper = new TeradataMapHelperAlias();
		// Functions in the select list become placeholders recorded in replaceValMap, so
		// GroupingFeature sees plain columns.
		parserMap.put(SELECT_LIST, aliasHelper.changeColumns(replaceValMap,
				TeradataMapHelperAlias.getToken(parserMap, SELECT_LIST)));
		// Example: "grouping   sets" becomes "GROUPING SETS".
		parserMap.put("groupingfn", QueryConversionUtility.toUpper(TeradataMapHelperAlias.getToken(parserMap,
				"groupingfn")).replaceAll("\\s+", " "));
		for (String topToken : new String[] {"TopValue", "TopFunction"}) {
			if (TeradataMapHelperAlias.getToken(parserMap, topToken).isEmpty()) {
				parserMap.remove(topToken);
			}
		}
		// The grouping elements are split on their commas and compared with the select columns,
		// so they are written without blanks around the commas.
		parserMap.put("grpelement", TeradataMapHelperAlias.getToken(parserMap, "grpelement").replaceAll(
				"\\s*,\\s*", ","));
		// aliasColumnMap is handed over empty.
		boolean isRewritten = new GroupingFeature().doGrpingFn(parserMap, replaceValMap, aliasColumnMap);
		logger.debug("Grouping function rewritten: {}", isRewritten);
		// Placeholders are swapped back into every token GroupingFeature may produce; tokens it
		// didn't set are skipped.
		for (String token : new String[] {"columnList", "groupFn", "havingClause", "orderby", "selectcomment"}) {
			if (parserMap.get(token) != null) {
				parserMap.put(token, QueryConversionUtility.doReplaceFunctionVariables(parserMap.get(token),
						replaceValMap, "_COLUMN__"));
			}
		}
		// A rewrite that set no groupFn token counts as no rewrite.
		return isRewritten && parserMap.get("groupFn") != null;
	}

	/**
	 * Rebuilds the column list of a CREATE TABLE (token columns) for GaussDB distribution: unique
	 * and primary key constraints that do not hold every distribution column (token
	 * primaryindexcols) are commented, as GaussDB can not enforce them; the distribution clause
	 * (token indexclause) follows ON COMMIT (token oncommit). The result is token columnscript.
	 *
	 * @param parserMap tokens
	 */
	public void doReplaceConstraintsIndex(IReplacerMap parserMap) {
		TeradataMapHelperIndex indexHelper = new TeradataMapHelperIndex();
		IIndexConstraintsBO constraints = new IndexConstraintsBO();
		// Constraint keys are this prefix plus a running number, one per constraint.
		String uniqueKey = "#" + QueryConversionUtility.toUpper("unique") + "#";
		int keyCount = 1;
		for (String column : TeradataMapHelperAlias.trimAll(new ColumnSplitter().doGetAllColumns(
				TeradataMapHelperAlias.getToken(parserMap, "columns")))) {
			Matcher tableLevel = TABLE_CONSTRAINT.matcher(column);
			Matcher inline = INLINE_CONSTRAINT.matcher(column);
			String key = uniqueKey + keyCount;
			// For a table-level constraint, the whole entry goes to indexMap under the key. Its
			// column list (lower case, no blanks, e.g. "a,b") maps to the key, and the key stands
			// in the column list where the entry was.
			if (tableLevel.matches()) {
				String cols = QueryConversionUtility.toLower(tableLevel.group(2).replaceAll("\\s+", ""));
				constraints.getIndexMap().put(key, ", " + column);
				constraints.getColIndexMap().put(cols, key);
				constraints.getColumnArrays().add(key);
				// Only a table-level PRIMARY KEY marks the table as having one and records its
				// columns.
				if (QueryConversionUtility.containsCheck(tableLevel.group(1), "primary")) {
					constraints.setPrimaryKey(true);
					constraints.setPrimaryKeyCols(cols);
				}
				keyCount++;
			} else if (inline.find()) {
				// For an inline constraint, the column definition is kept without the constraint
				// words, followed by a key whose indexMap entry is just UNIQUE or PRIMARY KEY, and
				// the first word, the column name, maps to the key. Example: "id INT UNIQUE NOT
				// NULL" gives "id INT  NOT NULL " and then the key.
				String name = QueryConversionUtility.toLower(column.split("\\s")[0]);
				constraints.getColumnArrays().add(column.substring(0, inline.start()) + column.substring(inline.end())
						+ " ");
				constraints.getIndexMap().put(key, inline.group(1));
				constraints.getColIndexMap().put(name, key);
				constraints.getColumnArrays().add(key);
				keyCount++;
			} else {
				// Entries without constraints pass through unchanged and use no key number.
				constraints.getColumnArrays().add(column);
			}
		}
		String distributionCols = QueryConversionUtility.toLower(TeradataMapHelperAlias.getToken(parserMap,
				"primaryindexcols").replaceAll("\\s+", ""));
		constraints.setPrimaryIndex(distributionCols);
		// With no distribution columns or no constraints, nothing is commented.
		if (!distributionCols.isEmpty() && !constraints.getIndexMap().isEmpty()) {
			Map<String, String> original = new LinkedHashMap<>(constraints.getIndexMap());
			// Every constraint is turned into a comment first. Those whose columns
			// doChkForSuperSet accepts against the distribution columns then get their saved text
			// back from original.
			indexHelper.doReplaceMapValuesToComment(constraints.getIndexMap());
			for (Map.Entry<String, String> colIndex : constraints.getColIndexMap().entrySet()) {
				if (indexHelper.doChkForSuperSet(colIndex.getKey(), distributionCols)) {
					constraints.getIndexMap().put(colIndex.getValue(), original.get(colIndex.getValue()));
				}
			}
		}
		// Example: an empty oncommit with an indexclause gives a leading blank plus the clause;
		// when both are empty, no distribution text is added.
		String distribution = (TeradataMapHelperAlias.getToken(parserMap, "oncommit") + " "
				+ TeradataMapHelperAlias.getToken(parserMap, "indexclause")).trim();
		constraints.setPrimaryICreation(distribution.isEmpty() ? "" : " " + distribution);
		String script = indexHelper.doGetDDLColumnScript(constraints);
		parserMap.put("columnscript", indexHelper.updateScriptWithPrimIdx(script, constraints.getPrimaryICreation()));
	}
}
