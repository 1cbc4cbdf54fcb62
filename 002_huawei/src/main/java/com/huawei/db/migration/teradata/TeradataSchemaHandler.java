/*
 * Converts Teradata DDL statements through the shared per-statement loop of TeradataQueryHandler
 * and records objects in TeradataMigrationService through static calls for later steps. Each
 * statement goes through the pattern splitter without splitter patterns, then through the schema
 * date formats. The original input decides what is registered (CREATE TYPE, VOLATILE or SET
 * table), while the converted output supplies a SET table's columns. A failure during registration
 * lands in the same catch as a conversion failure, so that statement keeps its input text.
 */
package com.huawei.db.migration.teradata;

import com.huawei.db.migration.database.bo.IIndexConstraintsBO;
import com.huawei.db.migration.database.bo.IndexConstraintsBO;
import com.huawei.db.migration.services.TeradataMigrationService;
import com.huawei.db.migration.util.ColumnSplitter;
import com.huawei.db.migration.util.QueryConversionUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Converts Teradata DDL statements with the teradata-schema patterns and the schema date
 * formats, and records SET tables, volatile tables and created types for the post processing.
 */
public class TeradataSchemaHandler {

	private static final Logger logger = LogManager.getLogger(TeradataSchemaHandler.class);

	/**
	 * Group 1 is the run of table kinds, each followed by whitespace; group 2 is the name, which
	 * may be written "db . t".
	 */
	private static final Pattern CREATE_TABLE = Pattern.compile("(?is)^\\s*(?:#S#\\d+#E#\\s*)*CREATE\\s+((?:(?:SET|"
			+ "MULTISET|VOLATILE|GLOBAL\\s+TEMPORARY)\\s+)*)TABLE\\s+([^\\s(,;]+(?:\\s*\\.\\s*[^\\s(,;]+)?)");

	/**
	 * Group 1 is the type name; group 2 is the base type, up to the first FINAL or NOT FINAL.
	 */
	private static final Pattern CREATE_TYPE = Pattern.compile("(?is)^\\s*(?:#S#\\d+#E#\\s*)*CREATE\\s+TYPE\\s+"
			+ "([^\\s(;]+)\\s+AS\\s+(.+?)\\s+(?:NOT\\s+)?FINAL(?!\\w)");

	/**
	 * Matches column-list entries that are constraints, indexes, comments or comment markers, none
	 * of which are columns.
	 */
	private static final Pattern CONSTRAINT_ENTRY = Pattern.compile(
			"(?is)^(?:CONSTRAINT|UNIQUE|PRIMARY\\s+KEY|FOREIGN\\s+KEY|CHECK|INDEX|/\\*|#)(?!\\w).*");

	/**
	 * @param inputList statements, each may end with "~#~" and its position in the file
	 * @param fileName file being converted
	 * @param patterns teradata-schema patterns
	 * @return converted statements
	 */
	public List<String> doSchemaProcess(List<String> inputList, String fileName, List<?> patterns) {
		TeradataPatternHandler patternHandler = new TeradataPatternHandler();
		return TeradataQueryHandler.doEachStatement(inputList, fileName, logger, (input, position) -> {
			String output = patternHandler.doSplit(input, patterns, null, position);
			output = new TeradataDateFormatUtility("schema").changeDateFormatFns(output);
			doRegisterObjects(input, output, fileName);
			return output;
		});
	}

	/**
	 * A CREATE TYPE records its base type; a CREATE SET TABLE its columns with the value an
	 * INSERT gives each one it leaves out; a VOLATILE table is recorded for its file.
	 */
	private static void doRegisterObjects(String input, String output, String fileName) {
		Matcher type = CREATE_TYPE.matcher(input);
		// A CREATE TYPE is registered and returns, so it is never also looked at as a table.
		if (type.find()) {
			TeradataMigrationService.addCreateType(type.group(1), type.group(2).trim());
			return;
		}
		Matcher table = CREATE_TABLE.matcher(input);
		if (!table.find()) {
			return;
		}
		String kinds = QueryConversionUtility.toUpper(table.group(1));
		// Spaces around the dot are removed, so "db . t" is recorded as "db.t".
		String tableName = table.group(2).replaceAll("\\s*\\.\\s*", ".");
		boolean temporary = kinds.contains("VOLATILE");
		if (temporary) {
			TeradataMigrationService.addTempTable(fileName, tableName, kinds.contains("MULTISET"));
		}
		// kinds ends with whitespace, and SET must start it or follow whitespace, so "SET "
		// matches while "MULTISET " does not. "MULTISET VOLATILE " records only a temporary table,
		// while "SET VOLATILE " records both.
		if (kinds.matches("(?s)(?:.*\\s)?SET\\s.*")) {
			TeradataMigrationService.addSetTable(fileName, tableName, temporary, getColumnEntries(output, tableName));
			logger.debug("SET table {} recorded", tableName);
		}
	}

	/**
	 * @return "column#~#value" of each column of the converted CREATE TABLE, empty for a table
	 *         created from a query
	 */
	private static List<String> getColumnEntries(String output, String tableName) {
		int nameIdx = output.indexOf(tableName);
		String afterName = nameIdx < 0 ? "" : output.substring(nameIdx + tableName.length())
				.replaceAll("(?s)^(?:\\s*/\\*.*?\\*/)*\\s*", "");
		// Comments after the name are skipped; a table created from a query has no bracket here
		// and gets an empty list.
		if (!afterName.startsWith("(")) {
			return new ArrayList<>(10);
		}
		int close = TeradataUtility.getClosingBracket(afterName, 0);
		List<String> columns = new ArrayList<>(10);
		// If the bracket is never closed, the rest of the text is taken as the column list.
		for (String column : new ColumnSplitter().doGetAllColumns(afterName.substring(1, close < 0 ? afterName
				.length() : close))) {
			String entry = column.trim();
			if (!entry.isEmpty() && !CONSTRAINT_ENTRY.matcher(entry).matches()) {
				columns.add(entry);
			}
		}
		IIndexConstraintsBO constraints = new IndexConstraintsBO();
		constraints.setColumnArrays(columns);
		return new TeradataMapHelperIndex().getConstraintIdxColsList(constraints);
	}
}
