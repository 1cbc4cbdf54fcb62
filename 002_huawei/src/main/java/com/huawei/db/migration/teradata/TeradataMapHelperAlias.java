/*
 * Rewrites the tokens that a parser has already cut from a Teradata statement into text for
 * GaussDB. Each public step reads tokens from parserMap through getToken, so a missing token reads
 * as an empty trimmed string. It then puts its result back under the same key or new keys for a
 * replacement pattern to use. The CREATE TABLE steps must run in order: schemaFunctions fills
 * columns, indexclause, secondaryindexes, oncommit and partition; schemaConditions rewrites
 * columns; primaryIndexCheck derives primaryindexcols from indexclause and columns;
 * primaryIndexReplace consumes both. The class keeps no instance state; its patterns are compiled
 * once and shared.
 */
package com.huawei.db.migration.teradata;

import com.huawei.db.migration.exception.MigrationServiceException;
import com.huawei.db.migration.interfaces.IReplacerMap;
import com.huawei.db.migration.services.TeradataMigrationService;
import com.huawei.db.migration.util.ColumnSplitter;
import com.huawei.db.migration.util.IGaussDBConstants;
import com.huawei.db.migration.util.PropertyConstants;
import com.huawei.db.migration.util.QueryConversionUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Mapping steps of the Teradata patterns for data types, TOP, UPDATE and DELETE with several
 * tables and the parts of a CREATE TABLE; each step reads and writes the tokens of parserMap.
 */
public class TeradataMapHelperAlias {

	private static final Pattern GRAPHIC_TYPES = Pattern.compile(PropertyConstants.TERADATA_GRAPHIC_TYPES);

	private static final Pattern BYTE_TYPES = Pattern.compile(PropertyConstants.BYTE_TYPE_MAPPING);

	private static final Pattern BLOB_PERIOD = Pattern.compile(PropertyConstants.BLOB_PERIOD_PATTERN,
			Pattern.CASE_INSENSITIVE);

	private static final Pattern TYPE_MAPPING = Pattern.compile(PropertyConstants.DATATYPE_MAPPING_PATTERN,
			Pattern.CASE_INSENSITIVE);

	private static final Pattern COLUMN_ATTRIBUTES = Pattern.compile(PropertyConstants.COLUMN_FUNCTION_PAT);

	private static final Pattern CHARSET_ATTRIBUTES = Pattern.compile(PropertyConstants.COLUMN_FUNTION_CHARSET);

	private static final Pattern TITLE = Pattern.compile(PropertyConstants.TITLE_PATTERN);

	/**
	 * Matches UPPERCASE or NOT UPPERCASE only as a whole word, so schemaConditions comments out
	 * the case attribute with any NOT before it.
	 */
	private static final Pattern UPPERCASE = Pattern.compile("(?i)(?<!\\w)(?:NOT\\s+)?UPPERCASE(?!\\w)");

	/**
	 * The lookahead rejects a following quote, so a typed literal such as DEFAULT DATE '...' stays
	 * as written. Group 1 keeps DEFAULT and its spacing, so the replacement turns DEFAULT DATE
	 * into DEFAULT CURRENT_DATE.
	 */
	private static final Pattern DEFAULT_DATE_TIME = Pattern.compile("(?i)(?<!\\w)(DEFAULT\\s+)(DATE|TIME)(?!\\w|\\s*')");

	/**
	 * Must match the whole entry. It marks column-list entries that are table constraints, which
	 * schemaConditions and primaryIndexCheck pass over instead of reading a column name from them.
	 */
	private static final Pattern TABLE_CONSTRAINT = Pattern.compile(
			"(?is)^(?:CONSTRAINT\\s+\\S+\\s+)?(?:UNIQUE|PRIMARY\\s+KEY|FOREIGN\\s+KEY|CHECK|INDEX)(?!\\w).*");

	/**
	 * Covers [UNIQUE] PRIMARY INDEX with an optional name and its bracketed columns, or the bare
	 * NO PRIMARY INDEX. Either form ends up in token indexclause.
	 */
	private static final Pattern PRIMARY_INDEX = Pattern.compile(
			"(?i)(?<!\\w)(?:UNIQUE\\s+)?PRIMARY\\s+INDEX\\s*(?:\\w+\\s*)?\\([^)]*\\)|(?<!\\w)NO\\s+PRIMARY\\s+INDEX(?!\\w)");

	/**
	 * Takes a leading comma and an optional ORDER BY VALUES or HASH bracket with the index, so
	 * removing a match leaves no stray comma or ordering. The lookahead keeps ALL ( from being
	 * read as an index name.
	 */
	private static final Pattern SECONDARY_INDEX = Pattern.compile("(?i),?\\s*(?<!\\w)(?:UNIQUE\\s+)?INDEX\\s*"
			+ "(?:(?!ALL\\s*\\()\\w+\\s*)?(?:ALL\\s*)?\\([^)]*\\)(?:\\s*ORDER\\s+BY\\s*(?:VALUES|HASH)?\\s*\\([^)]*\\))?");

	/**
	 * Finds an explicit ON COMMIT clause, which schemaFunctions uses in place of the default for
	 * LOCAL tables.
	 */
	private static final Pattern ON_COMMIT = Pattern.compile("(?i)(?<!\\w)ON\\s+COMMIT\\s+(?:PRESERVE|DELETE)\\s+ROWS");

	/**
	 * Maps Teradata data types to GaussDB: graphic types to TEXT, byte types to BYTEA, LOBs
	 * without their size, PERIOD to TSRANGE, BYTEINT, FLOAT, INT, NUMBER, LONG VARCHAR, CHAR
	 * VARYING and CHARACTER to their GaussDB names. Other text comes back as it is.
	 *
	 * @param teradataType a data type or a column definition
	 * @return the text with GaussDB types
	 */
	public String doReplaceDataType(String teradataType) {
		// The four passes run in sequence, each on the previous output. A type produced by an
		// early pass can therefore still be seen by a later pattern.
		String output = GRAPHIC_TYPES.matcher(teradataType).replaceAll(IGaussDBConstants.TEXT_DATATYPE);
		output = BYTE_TYPES.matcher(output).replaceAll(PropertyConstants.BYTE_TYPEMAPPING_REPLACE.trim());
		output = BLOB_PERIOD.matcher(output).replaceAll(matchResult -> {
			String type = matchResult.group().toUpperCase(Locale.ROOT);
			// The whole match is replaced by the constant, so a size written after BLOB or CLOB
			// inside the match is dropped.
			return type.startsWith("BLOB") ? PropertyConstants.BLOB : type.startsWith("CLOB") ? PropertyConstants.CLOB
					: PropertyConstants.PERIOD;
		});
		return TYPE_MAPPING.matcher(output).replaceAll(matchResult -> {
			// Upper-casing and collapsing whitespace let the comparisons below ignore case and
			// spacing. For example, char   varying becomes CHAR VARYING and then hits the "
			// VARYING" branch.
			String type = matchResult.group().toUpperCase(Locale.ROOT).replaceAll("\\s+", " ");
			if ("BYTEINT".equals(type)) {
				return "SMALLINT";
			} else if ("FLOAT".equals(type)) {
				return "DOUBLE PRECISION";
			} else if ("INT".equals(type)) {
				return "INTEGER";
			} else if ("STRING".equals(type) || "LONG VARCHAR".equals(type)) {
				return IGaussDBConstants.TEXT_DATATYPE;
			} else if ("NUMBER".equals(type)) {
				return "NUMERIC";
			} else if (type.endsWith(" VARYING")) {
				return "VARCHAR";
			} else if ("CHARACTER".equals(type)) {
				return "CHAR";
			}
			// Any match not named above gets the PERIOD constant.
			return PropertyConstants.PERIOD;
		});
	}

	/**
	 * Swaps each function call or bracketed expression of a select list for a _COLUMN__n_
	 * placeholder kept in replaceValMap, so the list can be split on its commas. A call followed
	 * by OVER (...) is one placeholder.
	 *
	 * @param replaceValMap receives placeholder to expression
	 * @param selectList select list
	 * @return the list with placeholders
	 */
	public String changeColumns(Map<String, String> replaceValMap, String selectList) {
		// Scans one character at a time. copied marks how much of selectList has already been
		// written to sb, and idx is the scan position.
		StringBuilder sb = new StringBuilder(selectList.length());
		int idx = 0;
		int copied = 0;
		while (idx < selectList.length()) {
			char ch = selectList.charAt(idx);
			// A quoted literal or identifier is skipped up to the next quote of the same kind, so
			// brackets inside it are not treated as calls. An unclosed quote ends the scan.
			if (ch == '\'' || ch == '"') {
				int end = selectList.indexOf(ch, idx + 1);
				idx = end < 0 ? selectList.length() : end + 1;
				continue;
			}
			if (ch != '(') {
				idx++;
				continue;
			}
			// An unbalanced bracket stops the scan. The rest of the text, from copied onward, is
			// then appended unchanged at the end.
			int close = TeradataUtility.getClosingBracket(selectList, idx);
			if (close < 0) {
				break;
			}
			int start = idx;
			// Walks back over spaces and then name characters, so COUNT (x) is taken whole with
			// its name. The walk stops at copied, so it never reaches into text already replaced.
			while (start > copied && Character.isWhitespace(selectList.charAt(start - 1))) {
				start--;
			}
			while (start > copied && isNameChar(selectList.charAt(start - 1))) {
				start--;
			}
			// A window call such as SUM(y) OVER (ORDER BY z) extends close to the OVER bracket. If
			// that bracket is unbalanced, only the call is taken.
			Matcher over = Pattern.compile("(?i)^\\s*OVER\\s*\\(").matcher(selectList.substring(close + 1));
			if (over.find()) {
				int overClose = TeradataUtility.getClosingBracket(selectList, close + over.end());
				close = overClose < 0 ? close : overClose;
			}
			// Keys are numbered from the map's size. If the same map is passed on several calls,
			// numbering continues, e.g. _COLUMN__3_ after two entries.
			String key = "_COLUMN__" + (replaceValMap.size() + 1) + "_";
			replaceValMap.put(key, selectList.substring(start, close + 1).trim());
			// A space goes before the key only when the preceding character is not whitespace. For
			// "a,MAX(b)" this gives "a, _COLUMN__1_". For "x, SUM(y) OVER (ORDER BY z) AS t" it
			// gives "x, _COLUMN__1_ AS t".
			sb.append(selectList, copied, start).append(start > copied
					&& !Character.isWhitespace(selectList.charAt(start - 1)) ? " " : "").append(key);
			copied = close + 1;
			idx = close + 1;
		}
		sb.append(selectList.substring(copied));
		return sb.toString();
	}

	/**
	 * The dot is allowed so that a qualified name such as s.fn(x) is captured together with its
	 * qualifier.
	 */
	private static boolean isNameChar(char ch) {
		return Character.isLetterOrDigit(ch) || ch == '_' || ch == '$' || ch == '#' || ch == '.';
	}

	/**
	 * Builds the GaussDB form of a SELECT TOP n in token "topquery": TOP n gives LIMIT n, TOP n
	 * PERCENT a LIMIT of the rounded up share of the rows, WITH TIES a RANK over the ORDER BY
	 * that keeps the rows tied with the last one.
	 *
	 * @param sql the statement
	 * @param parserMap tokens of the Top pattern
	 * @throws MigrationServiceException for WITH TIES without ORDER BY
	 */
	public void doReplaceTopFunction(String sql, IReplacerMap parserMap) throws MigrationServiceException {
		String topValue = getToken(parserMap, "TopValue");
		String topFunction = QueryConversionUtility.toLower(getToken(parserMap, "TopFunction"));
		String columns = getToken(parserMap, "aliascolumnname");
		String distinct = getToken(parserMap, "distinct");
		// join skips empty tokens, so a statement without WHERE, GROUP BY or HAVING yields no
		// doubled spaces.
		String source = join(getToken(parserMap, "from"), getToken(parserMap, "wherecondition"),
				getToken(parserMap, "groupby"), getToken(parserMap, "having"));
		String orderBy = getToken(parserMap, "orderBy");
		// The 100.0 forces decimal division before CEIL. For example, TOP 10 PERCENT of 25 rows
		// gives CEIL(25 * 10 / 100.0) = CEIL(2.5) = 3 rows.
		String count = "(SELECT CEIL(COUNT(*) * " + topValue + " / 100.0) " + source + ")";
		String topQuery;
		// topFunction is lower-cased, so the ties and percent checks ignore case.
		if (!topFunction.contains("ties")) {
			String limit = topFunction.contains("percent") ? count : topValue;
			topQuery = join("SELECT", distinct, columns, source, orderBy) + " LIMIT " + limit;
		} else {
			// Its return value is not used; the call is made for its check.
			TeradataUtilityExt.handlingTopWithTiesWithOutOrderBy(sql);
			// The ORDER BY keywords are removed so the bare sort list can go inside RANK() OVER
			// (ORDER BY ...).
			String order = orderBy.replaceFirst("(?i)^order\\s+by\\s+", "");
			// The outer SELECT lists only the column aliases, which keeps MIG_TOP_RNK out of the
			// result. With TOP 2 WITH TIES and ranks 1, 2, 2, 4, the filter MIG_TOP_RNK <= 2 keeps
			// three rows.
			List<String> names = QueryConversionUtility.doGetAliasList(new ColumnSplitter().doGetAllColumns(columns));
			topQuery = "SELECT " + String.join(", ", trimAll(names)) + " FROM (" + join("SELECT", distinct, columns
					+ ", RANK() OVER (ORDER BY " + order + ") AS MIG_TOP_RNK", source) + ") MigTopAlias WHERE "
					+ "MIG_TOP_RNK <= " + (topFunction.contains("percent") ? count : topValue)
					+ " ORDER BY MIG_TOP_RNK";
		}
		parserMap.put("topquery", topQuery);
	}

	/**
	 * Finds the target of an UPDATE or DELETE (token table1: a table name or the alias of one)
	 * among the tables of its FROM (token tables): table1 becomes that entry, table2 the other
	 * entries. A DELETE's trailing ALL is dropped.
	 *
	 * @param sql the statement
	 * @param parserMap tokens table1, tables
	 * @return true when a target table is known
	 */
	public boolean updDelFunction(String sql, IReplacerMap parserMap) {
		// The trailing ALL is removed before splitting, so it cannot stick to the last table
		// entry.
		String tables = getToken(parserMap, "tables").replaceFirst("(?i)\\s+ALL\\s*$", "").trim();
		String target = getToken(parserMap, "table1");
		List<String> entries = trimAll(new ColumnSplitter().doGetAllColumns(tables));
		// With no target named, the first FROM entry is the target. Otherwise -1 means not found
		// yet.
		int targetIdx = target.isEmpty() ? 0 : -1;
		for (int idx = 0; idx < entries.size() && targetIdx < 0; idx++) {
			// The first word is the table name and the last is its alias. For "emp e", both target
			// emp and target e select this entry.
			String[] words = entries.get(idx).split("\\s+");
			if (words[0].equalsIgnoreCase(target) || words[words.length - 1].equalsIgnoreCase(target)) {
				targetIdx = idx;
			}
		}
		String table1 = target;
		List<String> others = new ArrayList<>(entries);
		// If the target is not in the list, table1 keeps the given text and table2 gets every
		// entry. The isEmpty test covers index 0 on an empty list.
		if (targetIdx >= 0 && !entries.isEmpty()) {
			table1 = others.remove(targetIdx);
		}
		parserMap.put("tables", tables);
		parserMap.put("table1", table1);
		parserMap.put("table2", String.join(", ", others));
		return !table1.isEmpty();
	}

	/**
	 * GaussDB names the columns of an UPDATE's SET without table: the qualifier of the target
	 * (name or alias of token table1) is dropped from each assigned column.
	 *
	 * @param sql the statement
	 * @param parserMap tokens table1, setclause
	 * @return true when the statement has assignments
	 */
	public boolean updFunction(String sql, IReplacerMap parserMap) {
		String setClause = getToken(parserMap, "setclause");
		// For "emp e", the names emp and e are both removed below. For a one-word target, both
		// array ends are the same word.
		String[] target = getToken(parserMap, "table1").split("\\s+");
		List<String> assignments = new ColumnSplitter().doGetAllColumns(setClause);
		List<String> converted = new ArrayList<>(assignments.size());
		for (String assignment : assignments) {
			String item = assignment.trim();
			for (String name : new String[] {target[0], target[target.length - 1]}) {
				// Only a qualifier at the start of the assignment is removed. "e.sal = e.sal + 1"
				// becomes "sal = e.sal + 1", so qualifiers on the right side stay.
				item = item.replaceFirst("(?i)^" + Pattern.quote(name) + "\\s*\\.\\s*", "");
			}
			converted.add(item);
		}
		parserMap.put("setclause", String.join(", ", converted));
		return !converted.isEmpty();
	}

	/**
	 * Splits the body of a CREATE TABLE (token tablebody) into its Teradata table options
	 * (commented, with those of token tableoptions), the column list if it has one, the primary
	 * index, further indexes, ON COMMIT and what follows (partitioning). A VOLATILE table becomes
	 * LOCAL TEMPORARY, with Teradata's ON COMMIT DELETE ROWS unless it says otherwise; SET or
	 * MULTISET is dropped from token tabletype.
	 *
	 * @param sql the statement
	 * @param parserMap tokens tabletype, tablename, tablebody, tableoptions
	 * @return true when the statement names its table
	 */
	public boolean schemaFunctions(String sql, IReplacerMap parserMap) {
		// Upper-casing makes the VOLATILE and GLOBAL checks ignore case. Any other type, such as
		// SET or MULTISET, maps to an empty tabletype.
		String type = QueryConversionUtility.toUpper(getToken(parserMap, "tabletype"));
		String tableType = "";
		if (type.contains("VOLATILE")) {
			tableType = "LOCAL TEMPORARY ";
		} else if (type.contains("GLOBAL")) {
			tableType = "GLOBAL TEMPORARY ";
		}
		parserMap.put("tabletype", tableType);
		String body = getToken(parserMap, "tablebody");
		String options = getToken(parserMap, "tableoptions");
		String tail = body;
		int open = body.indexOf('(');
		int close = open < 0 ? -1 : TeradataUtility.getClosingBracket(body, open);
		String prefix = open < 0 ? "" : body.substring(0, open).trim();
		// The token is cleared first, so a body with no column list leaves columns empty and not
		// stale.
		parserMap.put("columns", "");
		// The column list is the first bracket, after the table options only.
		if (close > 0 && (prefix.isEmpty() || prefix.startsWith(",")) && !prefix.matches("(?is).*(?<!\\w)(?:INDEX|"
				+ "PARTITION|UNIQUE|PRIMARY)(?!\\w).*")) {
			// Text between the table name and the column list, such as ", NO FALLBACK", joins the
			// table options and is commented out on the next line.
			options = (options + " " + prefix).trim();
			parserMap.put("columns", body.substring(open + 1, close).trim());
			tail = body.substring(close + 1);
		}
		parserMap.put("tableoptions", options.isEmpty() ? "" : " /* " + options + " */");
		Matcher primary = PRIMARY_INDEX.matcher(tail);
		String indexClause = "";
		if (primary.find()) {
			indexClause = primary.group();
			// The primary index is cut out before the secondary search. Otherwise SECONDARY_INDEX
			// would also match the INDEX (a) inside PRIMARY INDEX (a).
			tail = tail.substring(0, primary.start()) + tail.substring(primary.end());
		}
		Matcher onCommit = ON_COMMIT.matcher(tail);
		// A LOCAL table with no clause of its own gets ON COMMIT DELETE ROWS.
		String onCommitRows = tableType.startsWith("LOCAL") ? "ON COMMIT DELETE ROWS" : "";
		if (onCommit.find()) {
			onCommitRows = onCommit.group();
			tail = tail.substring(0, onCommit.start()) + tail.substring(onCommit.end());
		}
		Matcher secondary = SECONDARY_INDEX.matcher(tail);
		StringBuilder indexes = new StringBuilder();
		while (secondary.find()) {
			// Each index loses its leading comma, and the indexes are collected space-separated in
			// source order.
			indexes.append(secondary.group().trim().replaceFirst("^,\\s*", "")).append(' ');
		}
		// replaceAll resets the matcher, so it replaces every index even though the find loop
		// above has run to the end.
		tail = secondary.replaceAll(" ");
		parserMap.put("indexclause", indexClause);
		parserMap.put("oncommit", onCommitRows);
		parserMap.put("secondaryindexes", indexes.toString().trim());
		// Whatever remains after the indexes and ON COMMIT are removed is taken as the
		// partitioning text.
		parserMap.put("partition", tail.trim().replaceFirst("^,\\s*", ""));
		return !getToken(parserMap, "tablename").isEmpty();
	}

	/**
	 * Converts each column of token columns: FORMAT, TITLE, character set, case and identity
	 * attributes are commented, DEFAULT DATE and TIME become CURRENT_DATE and CURRENT_TIME, the
	 * data type is mapped, and a type of CREATE TYPE is replaced by its base type.
	 *
	 * @param parserMap token columns
	 */
	public void schemaConditions(IReplacerMap parserMap) {
		List<String> columns = new ColumnSplitter().doGetAllColumns(getToken(parserMap, "columns"));
		// Types from CREATE TYPE statements are looked up by name, ignoring case, in the loop
		// below.
		Map<String, String> createTypes = TeradataMigrationService.getCreateTypeMap();
		List<String> converted = new ArrayList<>(columns.size());
		for (String column : columns) {
			String entry = column.trim();
			if (TABLE_CONSTRAINT.matcher(entry).matches()) {
				converted.add(entry);
				continue;
			}
			// A quoted name runs through its closing quote. Otherwise the name is the first
			// whitespace-separated word. With an unclosed quote, nameEnd is 0, the name is empty
			// and the whole entry is treated as definition.
			int nameEnd = entry.startsWith("\"") ? entry.indexOf('"', 1) + 1 : entry.split("\\s")[0].length();
			String name = entry.substring(0, nameEnd);
			String definition = entry.substring(nameEnd);
			definition = commentAll(CHARSET_ATTRIBUTES, definition);
			definition = commentAll(COLUMN_ATTRIBUTES, definition);
			definition = commentAll(TITLE, definition);
			definition = commentAll(UPPERCASE, definition);
			// Runs before the type mapping, so DEFAULT DATE yields CURRENT_DATE and not a mapped
			// type name.
			definition = DEFAULT_DATE_TIME.matcher(definition).replaceAll("$1CURRENT_$2");
			definition = doReplaceDataType(definition);
			// The type is the first word before a space or bracket. For example, " DECIMAL(10,2)
			// NOT NULL" yields DECIMAL.
			String typeName = definition.trim().split("[\\s(]")[0];
			for (Map.Entry<String, String> createType : createTypes.entrySet()) {
				if (createType.getKey().equalsIgnoreCase(typeName)) {
					// The base type also goes through doReplaceDataType. quoteReplacement makes
					// any $ or \ in it literal.
					definition = definition.replaceFirst(Pattern.quote(typeName),
							Matcher.quoteReplacement(doReplaceDataType(createType.getValue())));
				}
			}
			converted.add(name + definition);
		}
		parserMap.put("columns", String.join(", ", converted));
	}

	private static String commentAll(Pattern pattern, String text) {
		return pattern.matcher(text).replaceAll(matchResult -> Matcher.quoteReplacement(" /* "
				+ matchResult.group().trim() + " */"));
	}

	/**
	 * Checks the primary index (token indexclause) and keeps its columns in token
	 * primaryindexcols.
	 *
	 * @param sql the statement
	 * @param parserMap tokens indexclause, columns, tablename
	 * @throws MigrationServiceException when the index has no column list or names a column the
	 *         table does not have
	 */
	public void primaryIndexCheck(String sql, IReplacerMap parserMap) throws MigrationServiceException {
		String indexClause = getToken(parserMap, "indexclause");
		// Cleared first, so primaryIndexReplace sees no columns when there is no index or only NO
		// PRIMARY INDEX.
		parserMap.put("primaryindexcols", "");
		if (indexClause.isEmpty() || indexClause.matches("(?i)^NO\\s+PRIMARY\\s+INDEX$")) {
			return;
		}
		// The unique form is tried before the plain one. Group 2 of whichever matches is read as
		// the column list.
		Matcher matcher = Pattern.compile(PropertyConstants.UNIQUE_PRIMARY_INDEX_CHK).matcher(indexClause);
		if (!matcher.find()) {
			matcher = Pattern.compile(PropertyConstants.PRIMARY_INDEX_CHK).matcher(indexClause);
			if (!matcher.find()) {
				throw new MigrationServiceException("Primary index " + indexClause + " has no column list.");
			}
		}
		List<String> indexCols = trimAll(new ColumnSplitter().doGetAllColumns(matcher.group(2)));
		List<String> tableCols = new ArrayList<>(10);
		for (String column : new ColumnSplitter().doGetAllColumns(getToken(parserMap, "columns"))) {
			String entry = column.trim();
			if (!entry.isEmpty() && !TABLE_CONSTRAINT.matcher(entry).matches()) {
				// The table's column names are the first word of each entry, with quotes removed
				// and lower-cased. Index columns are compared in the same form.
				tableCols.add(QueryConversionUtility.toLower(entry.split("\\s")[0].replace("\"", "")));
			}
		}
		for (String indexCol : indexCols) {
			// When no column list is known, the check is skipped and every index column is
			// accepted.
			if (!tableCols.isEmpty() && !tableCols.contains(QueryConversionUtility.toLower(indexCol.replace("\"", "")))) {
				throw new MigrationServiceException("Primary index column " + indexCol + " is not a column of table "
						+ getToken(parserMap, "tablename") + ".");
			}
		}
		// Joined with commas and no spaces, e.g. "a,b".
		parserMap.put("primaryindexcols", String.join(",", indexCols));
	}

	/**
	 * The primary index becomes DISTRIBUTE BY HASH on its columns; NO PRIMARY INDEX and further
	 * indexes, which a GaussDB CREATE TABLE can not hold, are commented.
	 *
	 * @param sql the statement
	 * @param parserMap tokens indexclause, primaryindexcols, secondaryindexes
	 */
	public void primaryIndexReplace(String sql, IReplacerMap parserMap) {
		String indexClause = getToken(parserMap, "indexclause");
		String indexCols = getToken(parserMap, "primaryindexcols");
		// Known columns turn the index into the DISTRIBUTE clause. A clause without columns, such
		// as NO PRIMARY INDEX, is only commented out.
		if (!indexCols.isEmpty()) {
			indexClause = PropertyConstants.PRIMARY_INDEX_REPLACE + " (" + indexCols + ")";
		} else if (!indexClause.isEmpty()) {
			indexClause = "/* " + indexClause + " */";
		}
		parserMap.put("indexclause", indexClause);
		String indexes = getToken(parserMap, "secondaryindexes");
		// The trailing space keeps the comment apart from the text the pattern places after it.
		parserMap.put("secondaryindexes", indexes.isEmpty() ? "" : "/* " + indexes + " */ ");
	}

	/**
	 * Never returns null: a missing key gives "", and any value comes back trimmed.
	 */
	static String getToken(Map<String, String> parserMap, String key) {
		String value = parserMap.get(key);
		return value == null ? "" : value.trim();
	}

	/**
	 * Joins the non-empty parts with single spaces. If every part is empty, the result is "".
	 */
	private static String join(String... parts) {
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			if (!part.isEmpty()) {
				sb.append(sb.length() == 0 ? "" : " ").append(part);
			}
		}
		return sb.toString();
	}

	/**
	 * Returns a new list of the trimmed items, leaving out blank ones.
	 */
	static List<String> trimAll(List<String> items) {
		List<String> trimmed = new ArrayList<>(items.size());
		for (String item : items) {
			if (!item.trim().isEmpty()) {
				trimmed.add(item.trim());
			}
		}
		return trimmed;
	}
}
