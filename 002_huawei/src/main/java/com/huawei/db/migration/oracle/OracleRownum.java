/*
 * Moves the ORDER BY of a subquery into an empty ROW_NUMBER() OVER () of the SELECT that reads
 * from it. doProcessRowNumber finds the subquery through its placeholder in the track map and asks
 * getOuterOrderBy for the ordering rewritten in the outer query's terms. It then replaces the
 * empty OVER () only in the text between that SELECT and the placeholder. Any ordering that cannot
 * be carried over leaves the query unchanged.
 */
package com.huawei.db.migration.oracle;

import com.huawei.db.migration.util.ColumnSplitter;
import com.huawei.db.migration.util.QueryConversionUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Gives ROW_NUMBER() the row order Oracle numbers ROWNUM in. ROWNUM of a query over an ordered
 * subquery ("SELECT ROWNUM, x FROM (SELECT x FROM t ORDER BY x)") follows the subquery's ORDER BY,
 * so the ORDER BY moves into the OVER clause of the ROW_NUMBER() OVER () that replaced ROWNUM. A
 * ROWNUM over a plain table numbers rows before any ORDER BY, so OVER () stays there.
 */
public class OracleRownum {
	private static final Logger logger = LogManager.getLogger(OracleRownum.class);

	private static final Pattern ROW_NUMBER_PAT = Pattern
			.compile("(?i)(?<!\\w)row_number\\s*\\(\\s*\\)\\s+over\\s*\\(\\s*\\)");

	/**
	 * The leading .* is greedy, so group 1 is the text after the last ORDER BY.
	 */
	private static final Pattern ORDER_BY_PAT = Pattern.compile("(?is)^.*(?<!\\w)order\\s+by\\s+(.*)$");

	/**
	 * Anchored at the start, after any #S#n#E# markers, so only the subquery's own select list, up
	 * to its first FROM, is taken.
	 */
	private static final Pattern SELECT_LIST_PAT = Pattern
			.compile("(?is)^\\s*(?:#S#\\d+#E#\\s*)*select\\s+(?:distinct\\s+|unique\\s+|all\\s+)?(.*?)(?<!\\w)from(?!\\w)");

	/**
	 * Group 1 is the bare column without its qualifier; groups 2 and 3 are the direction and NULLS
	 * suffixes with their leading blanks.
	 */
	private static final Pattern ORDER_ITEM_PAT = Pattern.compile(
			"(?is)^\\s*(?:(?:\\w+|\"\\w+\")\\.)?(\\w+|\"\\w+\")(\\s+(?:asc|desc))?(\\s+nulls\\s+(?:first|last))?\\s*$");

	/**
	 * Used with String.matches, so the whole word must equal one of these; a fromWord that is a
	 * clause keyword is not an alias.
	 */
	private static final String KEYWORDS = "(?i)where|group|order|connect|start|union|minus|intersect|having"
			+ "|inner|left|right|full|cross|join|on|limit";

	/**
	 * @param query the query, with its subqueries as placeholders
	 * @param subQueryKey the placeholder after FROM of the SELECT holding ROW_NUMBER() OVER (), or
	 *            null
	 * @param subQueryTrackMap placeholder to subquery text
	 * @param fromWord the word after the placeholder (its alias), or the table name when there is no
	 *            placeholder
	 * @return the query with the subquery order in the OVER clause
	 */
	public String doProcessRowNumber(String query, String subQueryKey, TreeMap<String, String> subQueryTrackMap,
			String fromWord) {
		if (subQueryKey == null || subQueryTrackMap.get(subQueryKey) == null) {
			return query;
		}
		String subQuery = subQueryTrackMap.get(subQueryKey).trim();
		// The stored subquery may keep its brackets, so they are stripped before the patterns,
		// which expect SELECT at the start.
		if (subQuery.startsWith("(") && subQuery.endsWith(")")) {
			subQuery = subQuery.substring(1, subQuery.length() - 1);
		}
		String orderBy = getOuterOrderBy(subQuery, fromWord);
		if (orderBy == null) {
			return query;
		}
		int keyIdx = query.indexOf(subQueryKey);
		// The nearest SELECT before the placeholder is the one whose FROM names it.
		int selectIdx = QueryConversionUtility.toLower(query.substring(0, keyIdx)).lastIndexOf("select");
		if (selectIdx == -1) {
			return query;
		}
		String selectPart = query.substring(selectIdx, keyIdx);
		// Only an empty OVER () is replaced, so a ROW_NUMBER with its own ordering keeps it; with
		// subquery (SELECT x FROM t ORDER BY x DESC), fromWord v and x among the aliases, it
		// becomes ROW_NUMBER() OVER (ORDER BY v.x DESC).
		String newSelectPart = ROW_NUMBER_PAT.matcher(selectPart)
				.replaceAll(Matcher.quoteReplacement("ROW_NUMBER() OVER (ORDER BY " + orderBy + ")"));
		logger.debug("ROWNUM ordered by the subquery order: " + orderBy);
		return query.substring(0, selectIdx) + newSelectPart + query.substring(keyIdx);
	}

	/**
	 * Gives the ORDER BY of the subquery as the outer query sees it: by output column name,
	 * qualified with the subquery alias. Null when the subquery has no ORDER BY or orders by
	 * something the outer query can not name.
	 */
	private String getOuterOrderBy(String subQuery, String fromWord) {
		Matcher orderMatcher = ORDER_BY_PAT.matcher(subQuery);
		Matcher selectMatcher = SELECT_LIST_PAT.matcher(subQuery);
		// The last ORDER BY is the query's own unless it belongs to an OVER clause, which ends with
		// a bracket.
		if (!orderMatcher.find() || !selectMatcher.find() || orderMatcher.group(1).contains(")")) {
			return null;
		}
		ColumnSplitter splitter = new ColumnSplitter();
		List<String> columns = splitter.doGetAllColumns(selectMatcher.group(1));
		List<String> aliases = QueryConversionUtility.doGetAliasList(new ArrayList<>(columns));
		// A list ending in * exposes columns that are not listed, so any column name is accepted
		// then.
		boolean isStar = selectMatcher.group(1).trim().endsWith("*");
		String qualifier = "";
		// The alias qualifies the columns only when it is a plain word and not a clause keyword;
		// FROM (...) WHERE gives no qualifier.
		if (fromWord != null && fromWord.matches("\\w+") && !fromWord.matches(KEYWORDS)) {
			qualifier = fromWord + ".";
		}
		StringBuilder orderBy = new StringBuilder();
		// A trailing semicolon is dropped before splitting.
		for (String item : splitter.doGetAllColumns(orderMatcher.group(1).replaceAll("\\s*;\\s*$", ""))) {
			Matcher itemMatcher = ORDER_ITEM_PAT.matcher(item);
			// An expression, or any item the pattern rejects, makes the whole ordering unusable.
			if (!itemMatcher.matches()) {
				return null;
			}
			String column = itemMatcher.group(1);
			if (column.matches("\\d+")) {
				// Positions are 1-based, so ORDER BY 2 takes the second alias; 0 or a position
				// past the list fails.
				int pos = Integer.parseInt(column) - 1;
				// A * at or before the position hides how many columns come before it, so the
				// position cannot be mapped.
				if (pos < 0 || pos >= aliases.size() || hasStarItem(columns.subList(0, pos + 1))) {
					return null;
				}
				column = aliases.get(pos).trim();
			} else if (!isStar && !containsIgnoreCase(aliases, column)) {
				return null;
			}
			if (orderBy.length() > 0) {
				orderBy.append(", ");
			}
			// The inner qualifier is replaced by the outer one: t.y DESC NULLS LAST with fromWord
			// v gives v.y DESC NULLS LAST.
			orderBy.append(qualifier).append(column);
			orderBy.append(itemMatcher.group(2) == null ? "" : itemMatcher.group(2));
			orderBy.append(itemMatcher.group(3) == null ? "" : itemMatcher.group(3));
		}
		return orderBy.toString();
	}

	private static boolean containsIgnoreCase(List<String> aliases, String column) {
		for (String alias : aliases) {
			if (alias.trim().equalsIgnoreCase(column)) {
				return true;
			}
		}
		return false;
	}

	private static boolean hasStarItem(List<String> columns) {
		for (String col : columns) {
			if (col.trim().endsWith("*")) {
				return true;
			}
		}
		return false;
	}
}
