/*
 * Rewrites ROWID in a query and its stored subqueries, with quoted text masked out while it works.
 * doRplRowID updates each subquery in the track map in place and then the query. doReplaceRowId
 * first expands ROWID select list items into two identity columns, then turns every remaining
 * ROWID into a row value.
 */
package com.huawei.db.migration.oracle;

import com.huawei.db.migration.util.ColumnSplitter;
import com.huawei.db.migration.util.OraclePropertyConstants;
import com.huawei.db.migration.util.QueryConversionUtility;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Replaces the Oracle ROWID pseudo column in queries by the row identity of GaussDB A, the pair
 * (xc_node_id, ctid) the ROWNUM conversion of UPDATE and DELETE also uses. A select list item
 * [alias.]ROWID gives the two columns, so "WHERE ROWID IN (SELECT ROWID ...)" compares pairs; any
 * other [alias.]ROWID becomes the row value ([alias.]xc_node_id,[alias.]ctid). GaussDB T has ROWID
 * itself, so nothing changes there.
 */
public class OracleRowId {
	private static final Logger logger = LogManager.getLogger(OracleRowId.class);

	private static final Pattern ROWID_PAT = Pattern.compile(OraclePropertyConstants.ROWID_TBL_ALIAS_PATTERN);

	private static final Pattern SELECT_LIST_PAT = Pattern
			.compile("(?is)(?<!\\w)select\\s+(?:distinct\\s+|unique\\s+|all\\s+)?(.*?)(?<!\\w)from(?!\\w)");

	private static final Pattern ROWID_ITEM_PAT = Pattern
			.compile("(?is)\\s*(?:(\\w+|\"\\w+\")\\.)?ROWID(?:\\s+(?:as\\s+)?\\w+)?\\s*");

	/**
	 * Replaces ROWID in the query and in its stored subqueries.
	 *
	 * @param query the query, with its subqueries as placeholders
	 * @param subQueryTrackMap placeholder to subquery text; changed subqueries are put back
	 * @return the converted query
	 */
	public String doRplRowID(String query, TreeMap<String, String> subQueryTrackMap) {
		if (QueryConversionUtility.isGaus100()) {
			return query;
		}
		for (Map.Entry<String, String> entry : subQueryTrackMap.entrySet()) {
			if (QueryConversionUtility.isExactMatch(entry.getValue(), "rowid")) {
				// setValue writes the converted text back into the caller's map, so the
				// placeholders in the query stand for the converted subqueries.
				entry.setValue(doReplaceRowId(entry.getValue()));
			}
		}
		return doReplaceRowId(query);
	}

	private String doReplaceRowId(String text) {
		if (!QueryConversionUtility.isExactMatch(text, "rowid")) {
			return text;
		}
		Map<String, String> quoteMap = new LinkedHashMap<>(10);
		// Quoted text is swapped for placeholders first, so a ROWID inside a literal or quoted
		// name is left alone; the final step puts the quotes back.
		String output = QueryConversionUtility.getSingleDoubleQuoteMap(text, quoteMap);
		// Select lists go first: once their ROWID items are expanded, the pattern below no longer
		// sees them and only turns the remaining ones into row values.
		output = doReplaceInSelectLists(output);
		Matcher matcher = ROWID_PAT.matcher(output);
		StringBuffer sb = new StringBuffer(output.length() + 32);
		while (matcher.find()) {
			String alias = matcher.group(2) == null ? "" : matcher.group(2) + ".";
			// quoteReplacement keeps any $ or \ in the alias from being read as a group reference;
			// WHERE e.rowid = x becomes WHERE (e.xc_node_id,e.ctid) = x.
			matcher.appendReplacement(sb,
					Matcher.quoteReplacement("(" + alias + "xc_node_id," + alias + "ctid)"));
		}
		matcher.appendTail(sb);
		logger.debug("ROWID replaced by the row identity");
		return QueryConversionUtility.getRplFromMap(sb.toString(), quoteMap, "(##QUOTE##\\d+#)");
	}

	/**
	 * A select list item that is only [alias.]ROWID [alias] becomes the two identity columns.
	 */
	private String doReplaceInSelectLists(String text) {
		Matcher matcher = SELECT_LIST_PAT.matcher(text);
		StringBuilder sb = new StringBuilder(text.length() + 32);
		int last = 0;
		while (matcher.find()) {
			String columns = matcher.group(1);
			// A list without ROWID is skipped; last stays where it is, so the next copy carries
			// that list over unchanged.
			if (!QueryConversionUtility.isExactMatch(columns, "rowid")) {
				continue;
			}
			List<String> items = new ColumnSplitter().doGetAllColumns(columns);
			StringBuilder newColumns = new StringBuilder(columns.length() + 32);
			for (String item : items) {
				Matcher itemMatcher = ROWID_ITEM_PAT.matcher(item);
				String newItem = item.trim();
				// Only an item that is nothing but [alias.]ROWID with an optional output alias is
				// expanded, and the output alias is dropped: 'e.rowid rid, name' becomes
				// 'e.xc_node_id, e.ctid, name'.
				if (itemMatcher.matches()) {
					String alias = itemMatcher.group(1) == null ? "" : itemMatcher.group(1) + ".";
					newItem = alias + "xc_node_id, " + alias + "ctid";
				}
				if (newColumns.length() > 0) {
					newColumns.append(", ");
				}
				newColumns.append(newItem);
			}
			// Group 1 may end in blanks before FROM, and the items are trimmed, so one space is
			// added before FROM.
			sb.append(text, last, matcher.start(1)).append(newColumns).append(" ");
			last = matcher.end(1);
		}
		sb.append(text.substring(last));
		return sb.toString();
	}
}
