package com.huawei.db.migration.oracle;

import com.huawei.db.migration.exception.MigrationServiceException;
import com.huawei.db.migration.util.ColumnSplitter;
import com.huawei.db.migration.util.IGaussDBConstants;
import com.huawei.db.migration.util.OraclePropertyConstants;
import com.huawei.db.migration.util.QueryConversionUtility;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Converts Oracle hierarchical queries (START WITH ... CONNECT BY [NOCYCLE] PRIOR ...) into a
 * recursive common table expression named migora_cte. Its anchor member takes the START WITH rows
 * at level 1, its recursive member joins the table to the rows found so far (the alias
 * mig_ora_cte_join_alias stands for the PRIOR row), and the query then selects from migora_cte
 * under the table's alias with its WHERE, GROUP BY and ORDER BY. LEVEL, SYS_CONNECT_BY_PATH and
 * CONNECT_BY_ROOT become columns of the expression, and so does, with NOCYCLE, the path of PRIOR
 * keys that keeps a row from being joined below itself. A FROM list with several tables first gets the
 * hierarchical table wrapped in a subquery that carries the hierarchical clauses.
 */
public class OracleConnectBy {
	private static final Logger logger = LogManager.getLogger(OracleConnectBy.class);

	private static final Pattern SELECT_PAT = Pattern.compile("(?i)(?<!\\w)select(?!\\w)");

	private static final Pattern FROM_PAT = Pattern.compile("(?i)(?<!\\w)from(?!\\w)");

	private static final Pattern CLAUSE_PAT = Pattern.compile(
			"(?i)(?<!\\w)(where|start\\s+with|connect\\s+by|group\\s+by|order\\s+(?:siblings\\s+)?by)(?!\\w)");

	private static final Pattern PRIOR_PAT = Pattern
			.compile("(?i)(?<!\\w)PRIOR\\s+(?:(?:\\w+|\"\\w+\")\\.)?(\\w+|\"\\w+\")");

	private static final Pattern PATH_PAT = Pattern.compile(OraclePropertyConstants.SYS_CONNECT_BY_PATH);

	private static final Pattern ROOT_PAT = Pattern
			.compile("(?i)(?<!\\w)CONNECT_BY_ROOT\\s+((?:(?:\\w+|\"\\w+\")\\.)?(?:\\w+|\"\\w+\"))");

	private static final Pattern LEVEL_PAT = Pattern.compile("(?i)(?<![\\w.])LEVEL(?!\\w|\\s*\\()");

	private static final Pattern IDENTIFIER_PAT = Pattern
			.compile("(?i)(?<![\\w.#'])((?:\\w+|\"\\w+\")\\.)?([a-z_]\\w*|\"\\w+\")(?![\\w(#])");

	private static final Pattern JOIN_PAT = Pattern.compile("(?i),|(?<!\\w)join(?!\\w)");

	private static final Pattern CONDITION_PAT = Pattern.compile(
			"(?i)((?:(?:\\w+|\"\\w+\")\\.)?(?:\\w+|\"\\w+\"))\\s*(?:!=|<>|<=|>=|=|<|>|(?<!\\w)not\\s+in(?!\\w)|(?<!\\w)in(?!\\w)|(?<!\\w)is(?!\\w)|(?<!\\w)like(?!\\w)|(?<!\\w)between(?!\\w))");

	private static final String KEYWORDS = "(?i)and|or|not|null|is|in|like|between|exists|case|when|then|else|end"
			+ "|true|false|prior|level|nocycle|escape|any|all|some|sysdate|rownum|distinct|as|on";

	/**
	 * The parts of a hierarchical query.
	 */
	private static final class Hierarchy {
		private String head = "";
		private String columns;
		private String from;
		private String where;
		private String startWith;
		private String connectBy;
		private String tail = "";
		private String end = "";
	}

	/**
	 * Converts the hierarchical query.
	 *
	 * @param query the query, with its subqueries as placeholders
	 * @param subQueryMap placeholder to subquery text; a subquery that takes over the hierarchical
	 *            clauses is changed in place
	 * @return the converted query, unchanged when it has no CONNECT BY of its own
	 * @throws MigrationServiceException when the CONNECT BY has no PRIOR
	 */
	public String doHandleConnectBy(String query, Map<String, String> subQueryMap) throws MigrationServiceException {
		if (!QueryConversionUtility.containsCheck(query, "connect by")) {
			return query;
		}
		Map<String, String> quoteMap = new LinkedHashMap<>(10);
		String input = QueryConversionUtility.getSingleDoubleQuoteMap(query, quoteMap);
		Hierarchy hierarchy = doSplitQuery(input);
		if (hierarchy == null) {
			return query;
		}
		if (!PRIOR_PAT.matcher(hierarchy.connectBy).find()) {
			throw new MigrationServiceException("CONNECT BY without PRIOR can not be converted.");
		}
		String output;
		if (JOIN_PAT.matcher(hierarchy.from).find()) {
			output = doPushDownHierarchy(input, hierarchy, subQueryMap, quoteMap);
		} else {
			output = doBuildRecursiveQuery(hierarchy);
		}
		return QueryConversionUtility.getRplFromMap(output, quoteMap, "(##QUOTE##\\d+#)");
	}

	/**
	 * Splits the query at its top-level clauses. Null when no SELECT ... FROM owns the CONNECT BY.
	 */
	private Hierarchy doSplitQuery(String query) {
		int[] depth = getDepths(query);
		int connectIdx = -1;
		Matcher clauseMatcher = CLAUSE_PAT.matcher(query);
		List<int[]> clauses = new ArrayList<>(6);
		int baseDepth = -1;
		int fromIdx = -1;
		int selectIdx = -1;
		Matcher selectMatcher = SELECT_PAT.matcher(query);
		while (selectMatcher.find()) {
			if (selectIdx == -1 || depth[selectMatcher.start()] < baseDepth) {
				selectIdx = selectMatcher.start();
				baseDepth = depth[selectIdx];
			}
		}
		if (selectIdx == -1) {
			return null;
		}
		Matcher fromMatcher = FROM_PAT.matcher(query);
		fromMatcher.region(selectIdx, query.length());
		while (fromMatcher.find()) {
			if (depth[fromMatcher.start()] == baseDepth) {
				fromIdx = fromMatcher.start();
				break;
			}
		}
		if (fromIdx == -1) {
			return null;
		}
		while (clauseMatcher.find()) {
			if (clauseMatcher.start() > fromIdx && depth[clauseMatcher.start()] == baseDepth) {
				clauses.add(new int[] {clauseMatcher.start(), clauseMatcher.end()});
				if (QueryConversionUtility.toLower(clauseMatcher.group(1)).startsWith("connect")) {
					connectIdx = clauseMatcher.start();
				}
			}
		}
		if (connectIdx == -1) {
			return null;
		}
		int end = query.length();
		String trimmed = query.replaceAll("\\s+$", "");
		Hierarchy hierarchy = new Hierarchy();
		if (trimmed.endsWith(";")) {
			end = trimmed.length() - 1;
			hierarchy.end = ";";
		}
		hierarchy.head = query.substring(0, selectIdx);
		hierarchy.columns = query.substring(selectIdx + "select".length(), fromIdx).trim();
		int fromEnd = clauses.isEmpty() ? end : clauses.get(0)[0];
		hierarchy.from = query.substring(fromIdx + "from".length(), fromEnd).trim();
		StringBuilder tail = new StringBuilder();
		for (int idx = 0; idx < clauses.size(); idx++) {
			int[] clause = clauses.get(idx);
			int clauseEnd = idx + 1 < clauses.size() ? clauses.get(idx + 1)[0] : end;
			String name = QueryConversionUtility.toLower(query.substring(clause[0], clause[1])).replaceAll("\\s+", " ");
			String text = query.substring(clause[1], clauseEnd).trim();
			if ("where".equals(name)) {
				hierarchy.where = text;
			} else if ("start with".equals(name)) {
				hierarchy.startWith = text;
			} else if ("connect by".equals(name)) {
				hierarchy.connectBy = text;
			} else {
				tail.append(" ").append(query, clause[0], clauseEnd);
			}
		}
		hierarchy.tail = tail.toString().trim();
		return hierarchy;
	}

	/**
	 * Bracket depth before each character, quotes being masked already.
	 */
	private static int[] getDepths(String text) {
		int[] depth = new int[text.length() + 1];
		int current = 0;
		for (int idx = 0; idx < text.length(); idx++) {
			depth[idx] = current;
			if (text.charAt(idx) == '(') {
				current++;
			} else if (text.charAt(idx) == ')') {
				current--;
			}
		}
		depth[text.length()] = current;
		return depth;
	}

	/**
	 * Builds the recursive query for a single table or subquery in FROM.
	 */
	private String doBuildRecursiveQuery(Hierarchy hierarchy) {
		String[] source = getSourceAndAlias(hierarchy.from);
		String table = source[0];
		String alias = source[1];
		String join = IGaussDBConstants.MIG_ORA_CTE_JOIN_ALIAS;
		StringBuilder withClause = new StringBuilder("WITH RECURSIVE ");
		if (table.startsWith("##SUBQUERY##")) {
			withClause.append(IGaussDBConstants.MIG_ORA_CTE_SQ_TAB).append(" AS ").append(table).append(", ");
			table = IGaussDBConstants.MIG_ORA_CTE_SQ_TAB;
		}
		String columns = hierarchy.columns;
		String where = hierarchy.where;
		String tail = hierarchy.tail;
		StringBuilder anchorCols = new StringBuilder(alias).append(".*, 1 AS level");
		StringBuilder recursiveCols = new StringBuilder(alias).append(".*, ").append(join).append(".level + 1");
		String connectBy = hierarchy.connectBy.replaceAll("(?i)^NOCYCLE\\s+", "");
		String condition = doRplPriorCondition(connectBy, alias);
		if (connectBy.length() != hierarchy.connectBy.length()) {
			// NOCYCLE: each row carries the keys of its path, its PRIOR columns, and a row whose key
			// is on the path already is not joined again.
			StringBuilder key = new StringBuilder();
			Matcher priorMatcher = PRIOR_PAT.matcher(connectBy);
			while (priorMatcher.find()) {
				key.append(key.length() == 0 ? "" : ", ").append(alias).append(".").append(priorMatcher.group(1));
			}
			String cycleKey = "CAST(ROW(" + key + ") AS TEXT)";
			anchorCols.append(", ARRAY[").append(cycleKey).append("] AS mig_cycle");
			recursiveCols.append(", ").append(join).append(".mig_cycle || ").append(cycleKey);
			condition = "(" + condition + ") AND " + cycleKey + " <> ALL(" + join + ".mig_cycle)";
		}
		int pathCnt = 1;
		Matcher pathMatcher = PATH_PAT.matcher(columns);
		while (pathMatcher.find()) {
			String call = QueryConversionUtility.doGetReplaceString(columns.substring(pathMatcher.start()));
			List<String> args = new ColumnSplitter()
					.doGetAllColumns(call.substring(call.indexOf('(') + 1, call.length() - 1));
			if (args.size() != 2) {
				break;
			}
			String name = "mig_path" + pathCnt++;
			String column = qualify(args.get(0).trim(), alias);
			anchorCols.append(", CAST(").append(args.get(1).trim()).append(" || ").append(column)
					.append(" AS TEXT) AS ").append(name);
			recursiveCols.append(", ").append(join).append(".").append(name).append(" || ")
					.append(args.get(1).trim()).append(" || ").append(column);
			columns = columns.replace(call, alias + "." + name);
			pathMatcher = PATH_PAT.matcher(columns);
		}
		int rootCnt = 1;
		Matcher rootMatcher = ROOT_PAT.matcher(columns);
		while (rootMatcher.find()) {
			String name = "mig_root" + rootCnt++;
			anchorCols.append(", ").append(qualify(rootMatcher.group(1), alias)).append(" AS ").append(name);
			recursiveCols.append(", ").append(join).append(".").append(name);
			columns = columns.substring(0, rootMatcher.start()) + alias + "." + name
					+ columns.substring(rootMatcher.end());
			rootMatcher = ROOT_PAT.matcher(columns);
		}
		withClause.append(IGaussDBConstants.MIGORA_CTE).append(" AS (SELECT ").append(anchorCols);
		withClause.append(" FROM ").append(table).append(" ").append(alias);
		if (hierarchy.startWith != null) {
			withClause.append(" WHERE ").append(hierarchy.startWith);
		}
		withClause.append(" UNION ALL SELECT ").append(recursiveCols);
		withClause.append(" FROM ").append(table).append(" ").append(alias).append(" JOIN ")
				.append(IGaussDBConstants.MIGORA_CTE).append(" ").append(join).append(" ON ")
				.append(condition).append(")");
		StringBuilder output = new StringBuilder(hierarchy.head).append(withClause);
		output.append(" SELECT ").append(rplLevel(columns, alias)).append(" FROM ")
				.append(IGaussDBConstants.MIGORA_CTE).append(" ").append(alias);
		if (where != null) {
			output.append(" WHERE ").append(rplLevel(where, alias));
		}
		if (!tail.isEmpty()) {
			output.append(" ").append(rplLevel(tail, alias));
		}
		output.append(hierarchy.end);
		logger.debug("CONNECT BY converted to a recursive query");
		return output.toString();
	}

	private static String rplLevel(String text, String alias) {
		return LEVEL_PAT.matcher(text).replaceAll(Matcher.quoteReplacement(alias + ".level"));
	}

	/**
	 * {table, alias}: the alias of the FROM item, or its table name without schema, or
	 * mig_ora_cte_tab_alias for a subquery without alias.
	 */
	private static String[] getSourceAndAlias(String from) {
		String[] parts = from.trim().split("\\s+");
		String table = parts[0];
		String alias;
		if (parts.length > 1) {
			alias = parts[parts.length - 1];
		} else if (table.startsWith("##SUBQUERY##")) {
			alias = IGaussDBConstants.MIG_ORA_CTE_TAB_ALIAS;
		} else {
			alias = table.substring(table.lastIndexOf('.') + 1);
		}
		return new String[] {table, alias};
	}

	/**
	 * The CONNECT BY condition as the join condition of the recursive member: a PRIOR column belongs
	 * to the row found before (mig_ora_cte_join_alias), any other column to the table.
	 */
	private static String doRplPriorCondition(String connectBy, String alias) {
		// LEVEL in CONNECT BY is the level of the row being joined.
		String levelCondition = LEVEL_PAT.matcher(connectBy).replaceAll(
				Matcher.quoteReplacement("(" + IGaussDBConstants.MIG_ORA_CTE_JOIN_ALIAS + ".level + 1)"));
		Matcher priorMatcher = PRIOR_PAT.matcher(levelCondition);
		Map<String, String> priorMap = new LinkedHashMap<>(4);
		StringBuffer sb = new StringBuffer();
		while (priorMatcher.find()) {
			String key = "~#PRIOR#" + priorMap.size() + "#";
			priorMap.put(key, IGaussDBConstants.MIG_ORA_CTE_JOIN_ALIAS + "." + priorMatcher.group(1));
			priorMatcher.appendReplacement(sb, Matcher.quoteReplacement(key));
		}
		priorMatcher.appendTail(sb);
		String condition = qualify(sb.toString(), alias);
		for (Map.Entry<String, String> entry : priorMap.entrySet()) {
			condition = condition.replace(entry.getKey(), entry.getValue());
		}
		return condition;
	}

	/**
	 * Qualifies the unqualified column names of a condition or expression with the alias.
	 */
	private static String qualify(String text, String alias) {
		Matcher matcher = IDENTIFIER_PAT.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			String replacement = matcher.group();
			if (matcher.group(1) == null && !matcher.group(2).matches(KEYWORDS)) {
				replacement = alias + "." + matcher.group(2);
			}
			matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement));
		}
		matcher.appendTail(sb);
		return sb.toString();
	}

	/**
	 * Several tables in FROM: the table the CONNECT BY refers to is wrapped in a subquery with the
	 * hierarchical clauses and the columns the query uses from it, and the outer query loses them.
	 */
	private String doPushDownHierarchy(String query, Hierarchy hierarchy, Map<String, String> subQueryMap,
			Map<String, String> quoteMap) {
		Set<String> aliasSet = new LinkedHashSet<>(4);
		Matcher qualifiedMatcher = Pattern.compile("(?i)(\\w+)\\.\\w+").matcher(hierarchy.connectBy);
		while (qualifiedMatcher.find()) {
			aliasSet.add(qualifiedMatcher.group(1));
		}
		List<String> columnList = new ArrayList<>(10);
		for (String alias : aliasSet) {
			Matcher colMatcher = Pattern.compile("(?i)(?<![\\w.])" + alias + "\\.(\\w+)").matcher(query);
			while (colMatcher.find()) {
				String column = alias + "." + colMatcher.group(1);
				if (!columnList.contains(column)) {
					columnList.add(column);
				}
			}
			if (LEVEL_PAT.matcher(hierarchy.columns).find()) {
				columnList.add(alias + ".LEVEL");
			}
		}
		// The clauses go into a subquery that the caller's restore does not reach.
		String startWith = hierarchy.startWith == null ? ""
				: "START WITH " + QueryConversionUtility.getRplFromMap(hierarchy.startWith, quoteMap, "(##QUOTE##\\d+#)");
		String connectBy = "CONNECT BY "
				+ QueryConversionUtility.getRplFromMap(hierarchy.connectBy, quoteMap, "(##QUOTE##\\d+#)");
		StringBuilder outer = new StringBuilder(hierarchy.head).append("SELECT ").append(hierarchy.columns)
				.append(" FROM ").append(hierarchy.from);
		if (hierarchy.where != null) {
			outer.append(" WHERE ").append(hierarchy.where);
		}
		if (!hierarchy.tail.isEmpty()) {
			outer.append(" ").append(hierarchy.tail);
		}
		outer.append(hierarchy.end);
		return new OraclePatternHandler().doCnsrtConnectBySubQry(outer.toString(), hierarchy.from, columnList,
				startWith, connectBy, aliasSet, subQueryMap);
	}

	/**
	 * Gives the columns of the query's WHERE conditions that belong to the given table: the left
	 * operand of each comparison, qualified by the table's alias or name or not qualified, with the
	 * qualifier replaced by prefix.
	 *
	 * @param query the query
	 * @param prefix text put before each column name, such as "e." or ""
	 * @param tableWithAlias the table with its alias, such as "emp e"
	 * @return the column names in order of appearance, without duplicates; a new mutable list
	 */
	public List<String> doGetWhereClauseList(String query, String prefix, String tableWithAlias) {
		List<String> columns = new ArrayList<>(10);
		Matcher whereMatcher = Pattern.compile(OraclePropertyConstants.WHERE_CLAUSE_IDENTIFIER, Pattern.DOTALL)
				.matcher(query);
		if (!whereMatcher.find()) {
			return columns;
		}
		Set<String> qualifiers = new LinkedHashSet<>(4);
		for (String part : tableWithAlias.trim().split("\\s+")) {
			if (!part.isEmpty()) {
				qualifiers.add(QueryConversionUtility.toLower(part.substring(part.lastIndexOf('.') + 1)));
			}
		}
		Matcher conditionMatcher = CONDITION_PAT.matcher(whereMatcher.group(1));
		while (conditionMatcher.find()) {
			String operand = conditionMatcher.group(1);
			String qualifier = null;
			String column = operand;
			int dotIdx = operand.lastIndexOf('.');
			if (dotIdx != -1) {
				qualifier = QueryConversionUtility.toLower(operand.substring(0, dotIdx));
				column = operand.substring(dotIdx + 1);
			}
			if (column.matches("\\d+|" + KEYWORDS) || qualifier != null && !qualifiers.contains(qualifier)) {
				continue;
			}
			String name = prefix + column;
			if (!columns.contains(name)) {
				columns.add(name);
			}
		}
		return columns;
	}
}
