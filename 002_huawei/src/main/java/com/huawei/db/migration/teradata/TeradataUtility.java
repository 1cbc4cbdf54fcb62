/*
 * Collects regex rewrites used by the bulk conversion and by the dbc system view conversion. The
 * statement rewrites (DELETE to TRUNCATE, WITH DATA AND STATS, keyword replacement) each work on a
 * whole statement. The dbc helpers rewrite pieces of a dbc.columns query: its FROM part, its
 * select entries and the literals compared with schema and table columns, with names mapped
 * through getCatalogName. getClosingBracket is shared with the keyword replacer and the schema
 * handler.
 */
package com.huawei.db.migration.teradata;

import com.huawei.db.migration.util.IGaussDBConstants;
import com.huawei.db.migration.util.PropertyConstants;
import com.huawei.db.migration.util.QueryConversionUtility;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Statement level rewrites of the Teradata bulk conversion (DELETE to TRUNCATE, CREATE TABLE AS
 * ... WITH DATA AND STATS, short keywords) and the name and value rewrites of the dbc system
 * views.
 */
public class TeradataUtility {

	/**
	 * Group 1 is the table name.
	 */
	private static final Pattern DEL_TRUNCATE = Pattern.compile(PropertyConstants.DEL_TRUNCATE_PAT);

	/**
	 * Group 2 is the FROM list read by getFromTblName.
	 */
	private static final Pattern SELECT_TBL_NAME = Pattern.compile(PropertyConstants.SELECT_TBL_NAME,
			Pattern.DOTALL);

	private static final Pattern CT_WITH_DATA = Pattern.compile(PropertyConstants.CT_WITH_DATA_PATRN, Pattern.DOTALL);

	private static final Pattern TAB_WITH_DATA = Pattern.compile(PropertyConstants.TAB_WITH_DATA_STAT, Pattern.DOTALL);

	/**
	 * "WITH DATA AND STATS" and its spellings; group 1 is the "AND STATS" part.
	 */
	private static final Pattern WITH_DATA_STATS = Pattern.compile(
			"(?i)(?<!\\w)with\\s+(?:#S#\\d+#E#\\s*)*data\\s*(?:#S#\\d+#E#\\s*)*((?<!\\w)and\\s+(?:#S#\\d+#E#\\s*)*"
					+ "(?:stats|statistics|stat)(?!\\w))");

	/**
	 * "AND NO STATS" after WITH [NO] DATA, dropped as GaussDB has no such clause.
	 */
	private static final Pattern AND_NO_STATS = Pattern.compile(
			"(?i)(?<!\\w)(data\\s*(?:#S#\\d+#E#\\s*)*)and\\s+no\\s+(?:stats|statistics|stat)(?!\\w)");

	/**
	 * Names of the dbc.columns view columns (group 2), optional qualifier in group 1.
	 */
	private static final Pattern DBC_COLS = Pattern.compile(PropertyConstants.DBC_PATTERN_COLS);

	/**
	 * Changes an unqualified "DELETE FROM table;" into "TRUNCATE TABLE table;", keeping the text
	 * around it. A DELETE with a condition is left as it is.
	 *
	 * @param input statement
	 * @return statement with TRUNCATE
	 */
	public String doChangeDeleteToTruncate(String input) {
		Matcher matcher = DEL_TRUNCATE.matcher(input);
		StringBuffer sb = new StringBuffer(input.length());
		while (matcher.find()) {
			// Every match is replaced, and quoteReplacement keeps a '$' in a table name literal:
			// "DELETE FROM t;" becomes "TRUNCATE TABLE t;".
			matcher.appendReplacement(sb, Matcher.quoteReplacement("TRUNCATE TABLE " + matcher.group(1).trim() + ";"));
		}
		matcher.appendTail(sb);
		return sb.toString();
	}

	/**
	 * A CREATE TABLE ... AS ... WITH DATA AND STATS has no GaussDB form: the table is created with
	 * its data and analysed in one transaction. AND NO STATS is only dropped.
	 *
	 * @param output converted statement
	 * @param preChangedInput the statement before conversion
	 * @return the statement, wrapped with START TRANSACTION, ANALYZE and COMMIT when statistics
	 *         were asked for
	 */
	public static String doAddTransactionForWithData(String output, String preChangedInput) {
		String result = output;
		// The decision is made on the statement before conversion, while the rewriting works on
		// the converted text.
		if (!CT_WITH_DATA.matcher(preChangedInput).matches()) {
			return result;
		}
		// Group 1 keeps "data" and the space after it, so "WITH DATA AND NO STATS" becomes "WITH
		// DATA ".
		result = AND_NO_STATS.matcher(result).replaceAll("$1");
		Matcher stats = WITH_DATA_STATS.matcher(result);
		Matcher table = TAB_WITH_DATA.matcher(result);
		// Both the AND STATS clause and a table name are needed; if either is missing, only the NO
		// STATS removal applies.
		if (stats.find() && table.find()) {
			String tableName = table.group(1).trim();
			// Only the AND STATS part is cut, so "... WITH DATA AND STATS;" leaves "... WITH DATA
			// ;". START TRANSACTION, ANALYZE on the table and COMMIT then wrap it.
			String statement = (result.substring(0, stats.start(1)) + result.substring(stats.end(1))).trim();
			if (!statement.endsWith(";")) {
				statement = statement + ";";
			}
			result = IGaussDBConstants.START_TRANS + "; " + statement + " " + IGaussDBConstants.ANALYZE + " "
					+ tableName + "; " + IGaussDBConstants.COMMIT + ";";
		}
		return result;
	}

	/**
	 * @param input statement
	 * @param wholeRegex the statement, leading comment markers left out, must match it
	 * @param findRegex text to replace, first occurrence only
	 * @param replacement new text
	 * @return the statement with the keyword replaced, or as it was
	 */
	public String doReplaceShortKeyword(String input, String wholeRegex, String findRegex, String replacement) {
		// Leading whitespace and comment markers, in any case, are stripped only for the
		// whole-statement test. The first findRegex match is replaced in the original input, and
		// the replacement is taken literally.
		String statement = input.replaceFirst("^\\s*(?:(?i)#S#\\d+#E#\\s*)*", "");
		if (Pattern.compile(wholeRegex, Pattern.DOTALL).matcher(statement).matches()) {
			return input.replaceFirst(findRegex, Matcher.quoteReplacement(replacement));
		}
		return input;
	}

	/**
	 * @param query select statement
	 * @return the FROM list of its first SELECT, DELETE or UPDATE without comment markers, null
	 *         when it has none
	 */
	public static String getFromTblName(String query) {
		Matcher matcher = SELECT_TBL_NAME.matcher(query);
		if (!matcher.find()) {
			return null;
		}
		// find() takes the first match anywhere in the query, and markers are removed from the
		// returned list.
		return matcher.group(2).replaceAll("(?i)#S#\\d+#E#", "").trim();
	}

	/**
	 * GaussDB keeps schema and table names in lower case, so the literals compared with the dbc
	 * column are lower-cased: "databasename = 'SALES'" becomes "databasename = 'sales'".
	 *
	 * @param whereText condition text
	 * @param columnName dbc column, e.g. "databasename"
	 * @return the condition with lower-case values
	 */
	public String changeTblSchemaValToGauss(String whereText, String columnName) {
		// Group 1 is the optionally qualified column, the operator (=, <>, !=, [NOT] IN, [NOT]
		// LIKE) and an optional bracket; group 2 is one or more quoted literals. "t.tablename IN
		// ('A','B')" gives "t.tablename IN ('a','b')". A comparison with another column is not
		// matched, and the lookbehind stops a longer name that ends in columnName.
		Pattern pattern = Pattern.compile("(?i)((?<![\\w$])(?:\\w+\\s*\\.\\s*)?" + Pattern.quote(columnName)
				+ "(?!\\w)\\s*(?:=|<>|!=|(?<!\\w)(?:not\\s+)?(?:in|like)(?!\\w))\\s*\\(?)((?:\\s*,?\\s*'[^']*')+)");
		Matcher matcher = pattern.matcher(whereText);
		StringBuffer sb = new StringBuffer(whereText.length());
		while (matcher.find()) {
			matcher.appendReplacement(sb,
					Matcher.quoteReplacement(matcher.group(1) + QueryConversionUtility.toLower(matcher.group(2))));
		}
		matcher.appendTail(sb);
		return sb.toString();
	}

	/**
	 * Turns the FROM part of a dbc.columns query into information_schema.columns, renaming the
	 * dbc column names used in its conditions.
	 *
	 * @param fromClause text after FROM
	 * @param alias alias of dbc.columns, may be null
	 * @return the FROM part on the catalog view
	 */
	public String changeTblColNameValues(String fromClause, String alias) {
		String output = fromClause.replaceAll("(?i)(?<!\\w)dbc\\s*\\.\\s*columns(?!\\w)",
				IGaussDBConstants.INFORMATIONSCHEMA);
		Matcher matcher = DBC_COLS.matcher(output);
		StringBuffer sb = new StringBuffer(output.length());
		while (matcher.find()) {
			// An unqualified name is always renamed. A qualified one is kept unless its qualifier
			// is the alias or "columns"; with a null alias, any other qualifier keeps the name.
			String qualifier = matcher.group(1);
			// Other tables of the FROM keep their columns.
			if (qualifier != null && (alias == null || !qualifier.equalsIgnoreCase(alias))
					&& !"columns".equalsIgnoreCase(qualifier)) {
				matcher.appendReplacement(sb, Matcher.quoteReplacement(matcher.group()));
				continue;
			}
			// The alias stays as the prefix and "columns" is dropped: with alias "c",
			// "c.ColumnName" gives "c.column_name".
			String prefix = qualifier != null && !"columns".equalsIgnoreCase(qualifier) ? qualifier + "." : "";
			matcher.appendReplacement(sb, Matcher.quoteReplacement(prefix + getCatalogName(matcher.group(2))));
		}
		matcher.appendTail(sb);
		return sb.toString();
	}

	/**
	 * @param column select-list entry of a dbc.columns query
	 * @param alias alias of dbc.columns, may be null
	 * @return the entry on the names of information_schema.columns; a bare dbc name keeps its
	 *         name as alias, so "ColumnName" gives "column_name AS ColumnName"
	 */
	public String changeDBCColName(String column, String alias) {
		String col = column.trim();
		Matcher matcher = DBC_COLS.matcher(col);
		// An entry that is a single dbc name keeps that name as its alias. Its qualifier stays
		// only when alias is null or equal to it, so with alias "x", "c.ColumnName" gives
		// "column_name AS ColumnName".
		if (matcher.matches()) {
			String qualifier = matcher.group(1);
			String name = matcher.group(2).replaceAll("(?i)dbc\\s*\\.\\s*columns\\s*\\.\\s*", "");
			String prefix = qualifier != null && (alias == null || qualifier.equalsIgnoreCase(alias)) ? qualifier
					+ "." : "";
			return prefix + getCatalogName(name) + " AS " + name;
		}
		StringBuffer sb = new StringBuffer(col.length());
		// Otherwise each dbc name found inside the entry is renamed in place with its qualifier
		// kept, and no alias is added.
		while (matcher.find()) {
			String qualifier = matcher.group(1);
			String prefix = qualifier != null ? qualifier + "." : "";
			matcher.appendReplacement(sb, Matcher.quoteReplacement(prefix + getCatalogName(matcher.group(2))));
		}
		matcher.appendTail(sb);
		return sb.toString();
	}

	/**
	 * @return the information_schema.columns name of a dbc.columns column
	 */
	private static String getCatalogName(String dbcName) {
		// The name is stripped of any "dbc.columns." prefix and lower-cased, so
		// "DecimalTotalDigits" gives "numeric_precision". An unknown name comes back exactly as
		// passed, prefix and case included.
		String name = QueryConversionUtility.toLower(dbcName.replaceAll("(?i)dbc\\s*\\.\\s*columns\\s*\\.\\s*", ""));
		switch (name) {
			case "databasename":
				return "table_schema";
			case "tablename":
				return IGaussDBConstants.TABLE_NAME;
			case "columnname":
				return "column_name";
			case "columntype":
				return "data_type";
			case "columnlength":
				return "character_maximum_length";
			case "decimaltotaldigits":
				return "numeric_precision";
			case "decimalfractionaldigits":
				return "numeric_scale";
			case "columnid":
				return "ordinal_position";
			default:
				return dbcName;
		}
	}

	/**
	 * @param text text
	 * @param open index of an opening bracket
	 * @return index of the bracket that closes it, quoted text skipped; -1 when it is not closed
	 */
	static int getClosingBracket(String text, int open) {
		// The returned text is taken to run from the opening bracket to its match: with "f(a(b))"
		// and open 1, a six-character group gives index 1 + 6 - 1 = 6. An empty result gives -1.
		String group = QueryConversionUtility.doGetReplaceString(text.substring(open));
		return group.isEmpty() ? -1 : open + group.length() - 1;
	}
}
