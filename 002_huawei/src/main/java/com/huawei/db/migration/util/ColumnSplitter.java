/*
 * Scans a comma list once, tracking bracket depth and any open quote, and cuts it only at commas
 * where neither applies.
 */
package com.huawei.db.migration.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a column or argument list on its top-level commas: commas inside brackets or quoted
 * text stay in their entry, so "a, nvl(b, c), 'x,y'" gives "a", " nvl(b, c)" and " 'x,y'".
 * Entries keep their blanks; callers trim where they need to.
 */
public class ColumnSplitter {

	/**
	 * @param columns column or argument list
	 * @return its entries in order, as a list the caller may change; empty for a blank list
	 */
	public List<String> doGetAllColumns(String columns) {
		List<String> columnList = new ArrayList<>(10);
		if (columns == null || columns.trim().isEmpty()) {
			return columnList;
		}
		// Together, depth and quote decide whether a comma splits. A stray ")" drives depth below
		// 0, and no comma splits until a later "(" brings it back to 0.
		int depth = 0;
		int entryStart = 0;
		char quote = 0;
		for (int idx = 0; idx < columns.length(); idx++) {
			char ch = columns.charAt(idx);
			if (quote != 0) {
				// A doubled quote inside quoted text closes and reopens it, which keeps it inside.
				if (ch == quote) {
					quote = 0;
				}
			} else if (ch == '\'' || ch == '"') {
				quote = ch;
			} else if (ch == '(') {
				depth++;
			} else if (ch == ')') {
				depth--;
			} else if (ch == ',' && depth == 0) {
				columnList.add(columns.substring(entryStart, idx));
				entryStart = idx + 1;
			}
		}
		// The text after the last top-level comma is always added, so "a," gives "a" and "", and a
		// list without commas gives itself.
		columnList.add(columns.substring(entryStart));
		return columnList;
	}
}
