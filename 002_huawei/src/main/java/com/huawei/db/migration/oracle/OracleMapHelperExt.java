/*
 * Rewrites single DDL statements and multi-table INSERTs using regular expressions and
 * bracket-aware scanning. Each static DDL method takes one statement and returns it either
 * rewritten or unchanged when its pattern does not apply. Only doChangeGlobalTmpTbl touches shared
 * state, recording renamed tables in OracleMigrationService. The INSERT ALL / INSERT FIRST path
 * works on an IReplacerMap: getInsertClauses splits the INTO/WHEN text into clauses,
 * doInsertMultiTable turns each INTO into an INSERT ... SELECT over the source query, and
 * getInsertWhere builds the filter for each one from the WHEN conditions seen so far.
 */
package com.huawei.db.migration.oracle;

import com.huawei.db.migration.interfaces.IReplacerMap;
import com.huawei.db.migration.services.OracleMigrationService;
import com.huawei.db.migration.util.ColumnSplitter;
import com.huawei.db.migration.util.IGaussDBConstants;
import com.huawei.db.migration.util.OraclePropertyConstants;
import com.huawei.db.migration.util.QueryConversionUtility;
import com.huawei.db.migration.util.QueryUtilityExt;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Table DDL rewrites run for every schema statement (global temporary tables, foreign keys,
 * NOLOGGING, RESULT_CACHE) and the INSERT ALL / INSERT FIRST mapping of the query patterns.
 */
public class OracleMapHelperExt {
	private static final Logger logger = LogManager.getLogger(OracleMapHelperExt.class);

	/**
	 * DOTALL lets the match run across line breaks; its groups 2 and 4 are the spans that
	 * doChangeGlobalTmpTbl replaces.
	 */
	private static final Pattern GLOBAL_TEMP = Pattern.compile(OraclePropertyConstants.GLOBAL_TEMP_PATTERN,
			Pattern.DOTALL);

	private static final Pattern ON_COMMIT_DELETE = Pattern.compile(
			OraclePropertyConstants.ONCOMMIT_DELETE_TEMPPATTERN, Pattern.CASE_INSENSITIVE);

	/**
	 * A foreign key added to an existing table, as a whole statement.
	 */
	private static final Pattern ALTER_ADD_FOREIGN = Pattern.compile(
			"(?i)^\\s*(?:#S#\\d+#E#\\s*)*alter\\s+table\\s.*?(?<!\\w)add\\s+(?:constraint\\s+\\S+\\s+)?foreign\\s+key(?!\\w)",
			Pattern.DOTALL);

	/**
	 * The opening bracket of the column list of CREATE TABLE or of ALTER TABLE ADD/MODIFY.
	 */
	private static final Pattern COLUMN_LIST_START = Pattern.compile(
			"(?i)(?:(?<!\\w)create\\s+.*?(?<!\\w)table\\s+[^\\s(]+\\s*|(?<!\\w)(?:add|modify)\\s*)\\(", Pattern.DOTALL);

	private static final Pattern FOREIGN_KEY_ITEM = Pattern.compile(OraclePropertyConstants.FOREIGN_KEY_PAT,
			Pattern.DOTALL);

	/**
	 * Used with matches(), so it must cover a whole statement or a whole column item;
	 * doCommentForeignKey uses it both as the gate for any work and per item.
	 */
	private static final Pattern REFERENCES_ITEM = Pattern.compile(OraclePropertyConstants.REFERENCES,
			Pattern.DOTALL);

	private static final Pattern CONSTRAINT_REFERENCES_ITEM = Pattern
			.compile(OraclePropertyConstants.CONSTRAINT_REFERENCES, Pattern.DOTALL);

	/**
	 * Only CREATE directly followed by TABLE matches, so CREATE GLOBAL TEMPORARY TABLE does not;
	 * group 1 is the word TABLE, before which the unlogged keyword is inserted.
	 */
	private static final Pattern CREATE_TABLE = Pattern.compile("(?i)(?<!\\w)create\\s+(table)(?!\\w)");

	/**
	 * Group 1, an opening bracket with any blanks before it, is present only when a list follows,
	 * and it makes doRmvResultCache remove the bracketed list as well.
	 */
	private static final Pattern RESULT_CACHE = Pattern
			.compile("(?i)(?<!\\w)RESULT_CACHE(?:\\s+RELIES_ON)?(?!\\w)(\\s*\\()?");

	/**
	 * Keywords that start a clause of the INTO/WHEN part of INSERT ALL and INSERT FIRST.
	 */
	private static final Pattern INSERT_KEYWORD = Pattern.compile("(?i)(WHEN|THEN|ELSE|INTO|VALUES)(?!\\w)");

	/**
	 * Converts CREATE GLOBAL TEMPORARY TABLE into a local temporary table. A local temporary table
	 * cannot be created in a named schema, so a schema-qualified name loses its schema, and the old
	 * name is recorded in the global temporary table map for the statements that use it. ON COMMIT
	 * DELETE ROWS becomes ON COMMIT PRESERVE ROWS, like every temporary table the conversion
	 * creates.
	 *
	 * @param ddl the statement
	 * @return the converted statement, unchanged when it is not a global temporary table
	 */
	public static String doChangeGlobalTmpTbl(String ddl) {
		Matcher matcher = GLOBAL_TEMP.matcher(ddl);
		if (!matcher.find()) {
			return ddl;
		}
		// Group 4 is the table name; with a schema only the part after the last dot stays, so
		// s.tmp becomes tmp and the pair s.tmp to tmp is recorded, while an unqualified name
		// records nothing.
		String tableName = matcher.group(4);
		String newName = tableName;
		int dotIdx = tableName.lastIndexOf('.');
		if (dotIdx != -1) {
			newName = tableName.substring(dotIdx + 1);
			OracleMigrationService.addGlobalTempMap(tableName, newName);
		}
		StringBuilder sb = new StringBuilder(ddl.length() + 8);
		// Group 2 is replaced by LOCAL and group 4 by the new name, and the text around and
		// between them is copied as it is.
		sb.append(ddl, 0, matcher.start(2)).append("LOCAL");
		sb.append(ddl, matcher.end(2), matcher.start(4)).append(newName).append(ddl.substring(matcher.end(4)));
		// The ON COMMIT rewrite runs on the rebuilt text, ignoring case, over every occurrence.
		return ON_COMMIT_DELETE.matcher(sb.toString()).replaceAll(IGaussDBConstants.ONCOMMITPRESERVEROWS);
	}

	/**
	 * Comments out foreign keys: an ALTER TABLE that adds a FOREIGN KEY is commented whole, a table
	 * level FOREIGN KEY item of a column list is commented with its comma, and a column level
	 * [CONSTRAINT name] REFERENCES clause is commented from CONSTRAINT or REFERENCES to the end of
	 * its column.
	 *
	 * @param ddl the statement
	 * @return the statement without active foreign keys
	 */
	public static String doCommentForeignKey(String ddl) {
		// A statement that does not match as a whole is returned as it is, without trying the
		// ALTER or column list cases.
		if (!REFERENCES_ITEM.matcher(ddl).matches()) {
			return ddl;
		}
		// An ALTER TABLE ... ADD [CONSTRAINT name] FOREIGN KEY, possibly led by #S#n#E# markers,
		// becomes one block comment; the trim keeps surrounding blanks out of the comment.
		if (ALTER_ADD_FOREIGN.matcher(ddl).find()) {
			String trimmed = ddl.trim();
			return "/*" + trimmed + "*/";
		}
		Matcher listMatcher = COLUMN_LIST_START.matcher(ddl);
		if (!listMatcher.find()) {
			return ddl;
		}
		// The pattern ends with the bracket, so end() - 1 is its index.
		int openIdx = listMatcher.end() - 1;
		// The result is taken as the bracketed span starting at openIdx, brackets included; an
		// empty string means no span was found.
		String list = QueryUtilityExt.doGetStringFromGivenIndex(openIdx, ddl);
		if (list.isEmpty()) {
			return ddl;
		}
		String columns = list.substring(1, list.length() - 1);
		String newColumns = doCommentReferencesInList(columns);
		// Text up to and including the opening bracket, then the rewritten items, then the rest
		// from the closing bracket, which sits at openIdx + list.length() - 1.
		return ddl.substring(0, openIdx + 1) + newColumns + ddl.substring(openIdx + list.length() - 1);
	}

	/**
	 * Comments the foreign key items and clauses of a column list (the text inside its brackets).
	 */
	private static String doCommentReferencesInList(String columns) {
		// The loop below puts commas back between items, so the items come from the splitter
		// without them.
		List<String> items = new ColumnSplitter().doGetAllColumns(columns);
		if (items.isEmpty()) {
			// A blank list is one item of its own.
			items.add(columns);
		}
		StringBuilder sb = new StringBuilder(columns.length() + 16);
		for (int idx = 0; idx < items.size(); idx++) {
			String item = items.get(idx);
			boolean isFirst = idx == 0;
			if (FOREIGN_KEY_ITEM.matcher(item).matches()) {
				// The comma that joins the item goes into the comment with it. A first item takes
				// the comma that follows it instead.
				if (isFirst) {
					boolean hasNext = items.size() > 1;
					sb.append("/*").append(item).append(hasNext ? "," : "").append("*/");
					if (hasNext) {
						// The next item is consumed here without its leading comma, since the
						// comment already holds it.
						idx++;
						sb.append(items.get(idx));
					}
				} else {
					sb.append("/*,").append(item).append("*/");
				}
				continue;
			}
			if (!isFirst) {
				sb.append(",");
			}
			if (REFERENCES_ITEM.matcher(item).matches()) {
				// With a CONSTRAINT in the item, the comment starts at CONSTRAINT; otherwise it
				// starts at REFERENCES.
				Pattern startPat = CONSTRAINT_REFERENCES_ITEM.matcher(item).matches()
						? Pattern.compile(OraclePropertyConstants.CONSTRAINT_PAT)
						: Pattern.compile(OraclePropertyConstants.REFERENCES_PAT);
				Matcher startMatcher = startPat.matcher(item);
				int refIdx = -1;
				// The last CONSTRAINT before REFERENCES starts the clause; a NOT NULL constraint
				// named before it stays active.
				int referencesIdx = QueryConversionUtility.getIndex(item, "references", 0);
				while (startMatcher.find() && startMatcher.start() <= referencesIdx) {
					refIdx = startMatcher.start();
				}
				// No CONSTRAINT was found before REFERENCES, so the comment starts at REFERENCES
				// itself.
				if (refIdx == -1) {
					refIdx = referencesIdx;
				}
				String tail = item.substring(refIdx);
				String trailingSpace = tail.substring(tail.replaceAll("\\s+$", "").length());
				sb.append(item, 0, refIdx).append("/*").append(tail.trim()).append("*/").append(trailingSpace);
			} else {
				sb.append(item);
			}
		}
		return sb.toString();
	}

	/**
	 * Converts NOLOGGING: a CREATE TABLE becomes CREATE UNLOGGED TABLE, and every NOLOGGING keyword
	 * is commented. A temporary table or an ALTER statement only gets the keyword commented.
	 *
	 * @param ddl the statement
	 * @return the converted statement
	 */
	public static String doRplNoLogging(String ddl) {
		// Every match of NOLOGGING_PATTERN is wrapped in a block comment as it stands.
		String output = ddl.replaceAll(OraclePropertyConstants.NOLOGGING_PATTERN, "/*$0*/");
		// No match means nothing changes, and no unlogged keyword is added either.
		if (output.equals(ddl)) {
			return ddl;
		}
		Matcher createMatcher = CREATE_TABLE.matcher(output);
		// Only the first CREATE TABLE is changed: CREATE TABLE t (...) NOLOGGING gives CREATE, the
		// UNLOGGED constant, a space, then TABLE t (...) with the keyword commented.
		if (createMatcher.find()) {
			output = output.substring(0, createMatcher.start(1)) + IGaussDBConstants.UNLOGGED + " "
					+ output.substring(createMatcher.start(1));
		}
		return output;
	}

	/**
	 * Removes the RESULT_CACHE annotation with its (MODE ...) or RELIES_ON (...) list.
	 *
	 * @param ddl the statement
	 * @return the statement without RESULT_CACHE
	 */
	public static String doRmvResultCache(String ddl) {
		String output = ddl;
		Matcher matcher = RESULT_CACHE.matcher(output);
		// Each removal changes the text, so the matcher is rebuilt and the search restarts from
		// the beginning; the loop ends because every pass deletes one match.
		while (matcher.find()) {
			int end = matcher.end();
			if (matcher.group(1) != null) {
				// With a bracket present, the removed span reaches the end of the span
				// doGetStringFromGivenIndex gives from group 1, taking the list with it.
				String list = QueryUtilityExt.doGetStringFromGivenIndex(matcher.start(1), output);
				end = matcher.start(1) + list.length();
			}
			output = output.substring(0, matcher.start()) + output.substring(end);
			matcher = RESULT_CACHE.matcher(output);
		}
		return output;
	}

	/**
	 * INSERT ALL: each INTO becomes its own INSERT ... SELECT from the source query, filtered by
	 * its WHEN condition. Reads "ins" (the INTO/WHEN part) and "selectquery" (the source query) and
	 * puts the statements under "insertcond".
	 *
	 * @param parserMap the parsed pattern tokens
	 * @return true when at least one INTO was found
	 */
	public boolean insertAllFn(IReplacerMap parserMap) {
		return doInsertMultiTable(parserMap, false);
	}

	/**
	 * INSERT FIRST: as INSERT ALL, but a row goes only to the INTOs of the first WHEN condition
	 * that is true for it, so every condition also requires the earlier ones not to be true.
	 *
	 * @param parserMap the parsed pattern tokens
	 * @return true when at least one INTO was found
	 */
	public boolean insertFirstFn(IReplacerMap parserMap) {
		return doInsertMultiTable(parserMap, true);
	}

	/**
	 * Shared by both forms; isFirst only changes how getInsertWhere builds the filters.
	 */
	private boolean doInsertMultiTable(IReplacerMap parserMap, boolean isFirst) {
		String ins = parserMap.get(IGaussDBConstants.INS);
		String selectQuery = parserMap.get(IGaussDBConstants.SELECTQUERY);
		// Without either part the pattern is reported as not applied and the map is left
		// unchanged.
		if (ins == null || selectQuery == null) {
			return false;
		}
		List<String[]> clauses = getInsertClauses(ins);
		List<String> conditions = new ArrayList<>(5);
		// condition is the latest WHEN condition, or null after ELSE; conditions lists every WHEN
		// and ELSE seen so far, in order.
		String condition = null;
		StringBuilder out = new StringBuilder();
		for (String[] clause : clauses) {
			String keyword = QueryConversionUtility.toUpper(clause[0]);
			if ("WHEN".equals(keyword)) {
				condition = clause[1].trim();
				conditions.add(condition);
			} else if ("ELSE".equals(keyword)) {
				condition = null;
				conditions.add(null);
			} else if ("INTO".equals(keyword)) {
				// Without VALUES the INTO takes every column of the source query; with VALUES, its
				// list passed through removeParenthesis becomes the select list.
				String values = clause[2] == null ? "*" : QueryConversionUtility.removeParenthesis(clause[2].trim());
				// For WHEN a>1 THEN INTO t1 VALUES (a) over SELECT a FROM s this builds the
				// INSERT_INTO constant, t1, then SELECT a FROM (SELECT a FROM s) mig_ins_sel WHERE
				// (a>1);
				out.append(IGaussDBConstants.INSERT_INTO).append(clause[1].trim()).append(" SELECT ")
						.append(values).append(" FROM (").append(selectQuery.trim()).append(") mig_ins_sel");
				// An INTO before any WHEN gets an empty filter and so no WHERE.
				String where = getInsertWhere(conditions, condition, isFirst);
				if (!where.isEmpty()) {
					out.append(" WHERE ").append(where);
				}
				out.append(";").append(IGaussDBConstants.NEW_LINE);
			}
		}
		if (out.length() == 0) {
			logger.debug("No INTO clause found in the multi-table insert");
			return false;
		}
		// The trim drops the line break after the last statement.
		parserMap.put(IGaussDBConstants.INSERT_COND, out.toString().trim());
		return true;
	}

	/**
	 * Builds the filter of one INTO. conditions holds the WHEN conditions seen so far, the last one
	 * (null for ELSE) being the one the INTO belongs to.
	 */
	private static String getInsertWhere(List<String> conditions, String condition, boolean isFirst) {
		if (conditions.isEmpty()) {
			return "";
		}
		List<String> terms = new ArrayList<>(conditions.size());
		int last = conditions.size() - 1;
		// The last entry is the WHEN or ELSE this INTO belongs to, with null marking ELSE.
		boolean isElse = conditions.get(last) == null;
		for (int idx = 0; idx < last; idx++) {
			// ELSE takes the rows no condition holds for; INSERT FIRST gives the earlier
			// conditions precedence.
			if (conditions.get(idx) != null && (isElse || isFirst)) {
				// IS NOT TRUE is used rather than NOT, so rows where an earlier condition is NULL
				// still count as not taken, just as a WHEN treats NULL as not true.
				terms.add("(" + conditions.get(idx) + ") IS NOT TRUE");
			}
		}
		if (!isElse) {
			// For INSERT FIRST with [a>1, b>2] this gives (b>2) AND (a>1) IS NOT TRUE, and INSERT
			// ALL gives just (b>2); an ELSE after them gives (a>1) IS NOT TRUE AND (b>2) IS NOT
			// TRUE for both forms.
			terms.add(0, "(" + condition + ")");
		}
		return QueryConversionUtility.doGetStrFrmListWithSeparator(terms, " AND ");
	}

	/**
	 * Splits the INTO/WHEN part of a multi-table insert into clauses {keyword, text, values}: WHEN
	 * with its condition, ELSE, and INTO with its target (table and column list) and its VALUES
	 * list or null. Keywords inside brackets and quotes are skipped.
	 */
	private static List<String[]> getInsertClauses(String ins) {
		List<int[]> keywords = new ArrayList<>(10);
		Matcher matcher = INSERT_KEYWORD.matcher(ins);
		// depth counts open brackets and quote holds the open quote character, or 0, so keywords
		// inside VALUES lists, column lists or literals are not taken as clause starts.
		int depth = 0;
		char quote = 0;
		for (int idx = 0; idx < ins.length(); idx++) {
			char ch = ins.charAt(idx);
			// Inside quotes everything up to the same quote character is skipped; a doubled quote
			// closes and reopens, which leaves the state right.
			if (quote != 0) {
				if (ch == quote) {
					quote = 0;
				}
				continue;
			}
			if (ch == '\'' || ch == '"') {
				quote = ch;
			} else if (ch == '(') {
				depth++;
			} else if (ch == ')') {
				depth--;
			} else if (depth == 0 && (idx == 0 || !Character.isLetterOrDigit(ins.charAt(idx - 1))
					&& ins.charAt(idx - 1) != '_') && matcher.find(idx) && matcher.start() == idx) {
				// Reached only at depth 0 outside quotes, where the character before is not a
				// letter, digit or underscore and the keyword match starts exactly here, so
				// MY_INTO or XINTO do not count; idx then jumps to the keyword's last character.
				keywords.add(new int[] {idx, matcher.end()});
				idx = matcher.end() - 1;
			}
		}
		List<String[]> clauses = new ArrayList<>(keywords.size());
		for (int kwIdx = 0; kwIdx < keywords.size(); kwIdx++) {
			int[] keyword = keywords.get(kwIdx);
			// A clause's text runs to the next keyword or to the end; any text before the first
			// keyword is dropped.
			int end = kwIdx + 1 < keywords.size() ? keywords.get(kwIdx + 1)[0] : ins.length();
			String name = QueryConversionUtility.toUpper(ins.substring(keyword[0], keyword[1]));
			String text = ins.substring(keyword[1], end);
			// VALUES fills the third slot of the clause before it, the INTO, and THEN is dropped;
			// ' WHEN a>1 THEN INTO t1 (c) VALUES (a)' gives {WHEN, ' a>1 ', null} and {INTO, ' t1
			// (c) ', ' (a)'}.
			if ("VALUES".equals(name) && !clauses.isEmpty()) {
				clauses.get(clauses.size() - 1)[2] = text;
			} else if (!"THEN".equals(name)) {
				clauses.add(new String[] {name, text, null});
			}
		}
		return clauses;
	}
}
