/*
 * Post-processes migrated queries one at a time. For an INSERT ... INTO statement, outside the
 * createtype task, it first splits off any leading WITH part. It then splits the rest into outer
 * and inner query. When the target table is in the given table names and is not recorded as a
 * multiset temporary table, the inner SELECT becomes "(inner) MINUS select ... from target;".
 * Afterwards, CAST targets that name user-defined types are replaced with their migrated types.
 * The instance fields carry the current query's state from doChkSetTable into its helpers, so one
 * handler must process one query at a time.
 */
package com.huawei.db.migration.teradata;

import com.huawei.db.migration.database.bo.IQuerySplitterPatternsBO;
import com.huawei.db.migration.exception.MigrationServiceException;
import com.huawei.db.migration.interfaces.IReplacerMap;
import com.huawei.db.migration.parser.GenericJSONParser;
import com.huawei.db.migration.services.TeradataMigrationService;
import com.huawei.db.migration.util.ErrorLoggerUtility;
import com.huawei.db.migration.util.IGaussDBConstants;
import com.huawei.db.migration.util.QueryConversionUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This is Teradata custom implementation of postprocess logic.
 * 
 */
public class TeradataPostMigrationHandler {

	private static final Logger logger = LogManager.getLogger(TeradataPostMigrationHandler.class);

	/**
	 * qryTblNme is the target name as written in the query and is used in the generated "from"
	 * clause. table is the matching entry of tableNames, or null when none matches.
	 */
	private String qryTblNme = null;
	private String table = null;
	private boolean isMultiSetTbl = false;
	private String outerQuery = null;
	private String innQuery = null;

	/**
	 * This method is used to do custom post processing of the teradata
	 * queries
	 */
	public List<String> doPostProcess(String fileName, final List<String> inputList, final Set<String> tableNames, String task) throws MigrationServiceException {

		final List<String> outputList = new ArrayList<>(inputList.size());

		final GenericJSONParser objJSONParser = new GenericJSONParser();
		// Only the first pattern set is used. An empty list makes get(0) throw before any query is
		// processed, because this call is outside the per-query try.
		final List<IQuerySplitterPatternsBO> querySplitterPatterns = (List<IQuerySplitterPatternsBO>) objJSONParser.getJSONObject("teradata-query-splitter");
		final IQuerySplitterPatternsBO qrySplitterPat = querySplitterPatterns.get(0);

		String output = null;
		String tempOutput = "";

		// Built once and reused for every query of the list.
		final Map<String, String> createTypesDDL = getUpdatedCreateTypeMap();

		for (final String input : inputList) {

			try {
				output = input;
				// Cleared for each query, so a WITH prefix belongs to that query only; a query that
				// fails is emitted with its prefix.
				tempOutput = "";
				final boolean validInsert = TeradataUtilityExt.checkForValidInsertQry(output);

				// The regex allows comment placeholders between the keywords, e.g. "insert #S#3#E#
				// into t" still qualifies.
				if (validInsert && output.matches("(?i).*(?<!\\w)insert(?!\\w)\\s+(?:#S#\\d+#E#\\s*)*into(?!\\w).*") && !task.equalsIgnoreCase("createtype")) {

					final String tempOut = output.replaceAll("(?i)#S#\\d+#E#", "");
					// Leading $var or ${var} tokens may precede WITH, e.g. "${db} with x as (...)
					// insert into t ...".
					final String regexStartsWithWith = "(?i)^((\\$.*?\\s+)|(\\$\\{.*?\\}\\s+))*\\s*with\\s+.*";

					// comments are removed before checking whether the query
					// starts with WITH
					final String tempOutputFinal = QueryConversionUtility.canonicalizeString(tempOut);

					if (tempOutputFinal.matches(regexStartsWithWith)) {
						// separate the insert query into output and keep the
						// preceding part in tempOutput
						final String strInsrt = QueryConversionUtility.doGetSpecficClause(output, "(?i)(?<!\\w)(insert(?!\\w)\\s+into)(?!\\w)");
						// Everything before INSERT INTO is set aside in tempOutput and re-attached
						// after the set-table migration.
						final int startIndex = output.indexOf(strInsrt);
						tempOutput = output.substring(0, startIndex);
						output = output.substring(startIndex);
					}

					output = doMigrateSetTable(tableNames, output, qrySplitterPat, fileName);

					output = tempOutput + output;
				}
				// Skipped when there are no user-defined types or the query holds no "cast".
				if (!createTypesDDL.isEmpty() && QueryConversionUtility.containsCheck(output, "cast")) {
					output = doMigrateDataType(output, createTypesDDL);
				}
				outputList.add(output);

			} catch (final MigrationServiceException e) {
				// Checked failures are counted per query and per file. Runtime failures below are
				// only logged.
				ErrorLoggerUtility.failedQryCnt();
				ErrorLoggerUtility.failedFileCnt(fileName);
				logger.error("Error occurred during processing of input " + "in Post Processor. " + e.getMessage());
				outputList.add(tempOutput + output);
			} catch (final RuntimeException e) {
				logger.error(ErrorLoggerUtility.getExceptionDetails(e) + " Error occurred during post processing. " + e.getMessage());
				outputList.add(tempOutput + output);
			}
		}
		return outputList;
	}

	/**
	 * Each type definition is run through doReplaceDataType. The value is replaced only when the
	 * result is non-empty and differs after trimming. setValue writes into the map returned by
	 * getCreateTypeMap itself.
	 */
	private Map<String, String> getUpdatedCreateTypeMap() {
		final Map<String, String> createTypesDDL = TeradataMigrationService.getCreateTypeMap();
		final TeradataMapHelperAlias teradataMapHelperAlias = new TeradataMapHelperAlias();
		String migratedDataType = null;
		for (final Map.Entry<String, String> map : createTypesDDL.entrySet()) {
			migratedDataType = teradataMapHelperAlias.doReplaceDataType(map.getValue().trim());

			if (migratedDataType != null && !migratedDataType.isEmpty() && !migratedDataType.trim().equals(map.getValue().trim())) {
				map.setValue(migratedDataType.trim());
			}

		}
		return createTypesDDL;

	}

	/**
	 * Replaces user defined types in CAST expressions with their migrated
	 * data types.
	 *
	 * @param inputQry
	 * @param createTypesDDL
	 */
	private static String doMigrateDataType(final String inputQry, Map<String, String> createTypesDDL) {

		String output = inputQry;
		// Group 2 is the text between the first "as" after "cast(" and the next ')'. For "CAST(x
		// AS my_type)", group 2 is " my_type", which is looked up trimmed. If it maps to
		// "integer", the result is "CAST(x AS  integer )". With nested parentheses, the match
		// stops at the first ')'.
		final Matcher matcher = Pattern.compile("(?i)(?<!\\w)(cast\\s*\\(.*?(?<!\\w)as(?!\\w))(.*?)\\)").matcher(inputQry);
		final StringBuffer sb = new StringBuffer();
		int startIndex = 0;
		int endIndex = 0;
		int tempIndex = 0;
		while (matcher.find()) {
			tempIndex = matcher.start(2);
			endIndex = matcher.end(2);
			final String userDataType = matcher.group(2);
			final String dataType = createTypesDDL.get(userDataType.trim());
			sb.append(output.substring(startIndex, tempIndex));

			if (dataType != null) {
				sb.append(" " + dataType + " ");
			} else {
				sb.append(userDataType);
			}

			startIndex = endIndex;

		}
		// endIndex is the end of the last match, or 0 when nothing matched, in which case the
		// whole input is copied.
		sb.append(output.substring(endIndex));
		output = sb.toString();
		return output;
	}

	/**
	 * This method is used to do the migration of set table.
	 * 
	 * @param tableNames
	 * @param outputVal
	 * @param qrySplitterPat
	 * @throws MigrationServiceException
	 */
	private String doMigrateSetTable(final Set<String> tableNames, String outputVal, final IQuerySplitterPatternsBO qrySplitterPat, String fileName) throws MigrationServiceException {

		String output = outputVal;
		final boolean flag = true;
		IReplacerMap splitterPatternMap = QueryConversionUtility.doGetInrOutrQry(output, qrySplitterPat, flag);
		final String outerQry = splitterPatternMap.get("outterquery");

		// When the outer part has no INSERT, the map is rejoined unchanged through the final
		// replacement pattern.
		if (QueryConversionUtility.containsCheck(outerQry, "INSERT")) {
			splitterPatternMap = doChkSetTable(splitterPatternMap, tableNames, fileName);
		}

		output = splitterPatternMap.doSqlReplacement(qrySplitterPat.getFinalReplacementPattern());

		return output;
	}

	private IReplacerMap doChkSetTable(final IReplacerMap splittedQry, final Set<String> tableNames, String fileName) {

		outerQuery = splittedQry.get("outterquery");
		innQuery = splittedQry.get("innerquery");

		final StringBuffer innQryBuf = new StringBuffer(IGaussDBConstants.STRING_BUFFER_INIT);

		if (innQuery != null) {
			innQryBuf.append(innQuery);
		}

		final int insertIndex = QueryConversionUtility.toUpper(outerQuery).indexOf("INSERT");
		// Position of the first '(' after INSERT, i.e. the column list. It is -1 when the
		// statement lists no columns.
		final int index = outerQuery.indexOf('(', insertIndex);
		final StringBuffer tableBuffer = new StringBuffer(IGaussDBConstants.STRING_BUFFER_INIT);

		final String[] colArr = getTableNameInQuery(index, tableBuffer);
		String tableNameInQry = tableBuffer.toString();
		qryTblNme = tableNameInQry;
		// Reset for every query, since these fields outlive a single call.
		table = null;
		isMultiSetTbl = false;

		if (TeradataMigrationService.chkContainsMultiSetTempTbl(fileName, QueryConversionUtility.doGetSetTableName(tableNameInQry))) {
			isMultiSetTbl = true;
		}

		if (TeradataMigrationService.chkContainsTempTbl(fileName, QueryConversionUtility.doGetSetTableName(tableNameInQry))) {
			// Temporary tables are looked up under "fileName-tableName", e.g. "f.sql-tmp1".
			tableNameInQry = fileName + '-' + tableNameInQry;
		}

		// Quoted names are matched through setTableContain, and others by case-insensitive
		// equality. The first match wins.
		for (final String tableSet : tableNames) {

			if (tableNameInQry.contains("\"") && QueryConversionUtility.setTableContain(tableSet, tableNameInQry)) {
				table = tableSet;
				break;
			} else if (tableNameInQry.equalsIgnoreCase(tableSet)) {
				table = tableSet;
				break;
			}

		}

		doChkSetTableMultiSet(innQryBuf, fileName, colArr, index, splittedQry);

		return splittedQry;
	}

	/**
	 * @param innQryBuf
	 * @param fileName
	 * @param colArr
	 * @param index
	 * @param splittedQry
	 */
	private void doChkSetTableMultiSet(final StringBuffer innQryBuf, String fileName, final String[] colArr, final int index, final Map<String, String> splittedQry) {

		if (table != null && !isMultiSetTbl) {

			// Removes the first ';' of the inner query. Without one, deleteCharAt(-1) throws, and
			// doPostProcess emits the query unchanged. Example: "select a from s;" becomes
			// "(select a from s) MINUS select ".
			innQryBuf.deleteCharAt(innQryBuf.indexOf(";"));
			innQryBuf.insert(0, '(');
			innQryBuf.append(')');
			innQryBuf.append(" ").append("MINUS").append(" ").append("select").append(" ");
			// Each entry is split on "#~#" into a column name and the text placed in the SELECT
			// list.
			final List<String> schemaCols = TeradataMigrationService.getSetTableColumns(fileName, false, table);

			if (colArr != null) {
				final StringBuffer extraColValues = new StringBuffer(IGaussDBConstants.STRING_BUFFER_INIT);
				final StringBuffer extraColNames = new StringBuffer(IGaussDBConstants.STRING_BUFFER_INIT);

				insertColumnTableCreation(schemaCols, colArr, innQryBuf, extraColNames, extraColValues, index);

			} else {
				// When the INSERT has no column list, the whole target is subtracted: "... MINUS
				// select * from t;".
				innQryBuf.append("*").append(" ").append("from").append(" ").append(qryTblNme).append(";");
			}

			// outerQuery may have been extended with extra column names by
			// insertColumnTableCreation.
			splittedQry.put("outterquery", outerQuery);
			splittedQry.put("innerquery", innQryBuf.toString());
			splittedQry.put("replacementoutquery", innQryBuf.toString());

		} else {
			// For an unknown or multiset table, the inner query is used as is.
			splittedQry.put("replacementoutquery", innQuery);
		}
	}

	/**
	 * @param schemaCols
	 * @param colArr
	 * @param innQryBuf
	 * @param extraColNames
	 * @param extraColValues
	 * @param index
	 */
	private void insertColumnTableCreation(final List<String> schemaCols, final String[] colArr, final StringBuffer innQryBuf, final StringBuffer extraColNames, final StringBuffer extraColValues, final int index) {
		// Schema columns missing from the INSERT list are added to both queries. Example: schema
		// "a#~#1", "b#~#2", "c#~#0" and query columns (a,b) give the outer list "(c,a,b)", the
		// inner query "select 0,..." and "MINUS select c,a,b from t;".
		if (schemaCols.size() != colArr.length) {

			final List<String> qryCols = getColumnList(colArr);
			final List<String> schemaColModifier = removeDupCols(schemaCols, qryCols);
			String[] extraSplit = null;

			for (final String extraCol : schemaColModifier) {

				extraSplit = extraCol.split("#~#");
				// Entries without "#~#" are skipped.
				if (extraSplit.length > 1) {
					final String split0 = extraSplit[0];
					final String split1 = extraSplit[1];
					if (split0 != null) {
						innQryBuf.append(split0).append(",");
						extraColNames.append(split0).append(",");
					}

					if (split1 != null) {
						extraColValues.append(split1).append(",");
					}
				}
			}

			innerQueryHasDistinct(innQryBuf, extraColValues);

		}
		innQryBuf.append(QueryConversionUtility.doGetStrFrmArray(colArr, ","));

		innQryBuf.append(" ").append("from").append(" ").append(qryTblNme).append(";");

		// Extra names go right after '('. When the counts match, extraColNames is empty and the
		// outer query is unchanged.
		outerQuery = outerQuery.substring(0, index + 1) + extraColNames.toString() + outerQuery.substring(index + 1);
	}

	/**
	 * @param innQryBuf
	 * @param extraColValues
	 */
	private void innerQueryHasDistinct(final StringBuffer innQryBuf, final StringBuffer extraColValues) {
		int strtIndex = 0;

		// Rewrites the first "select" in the buffer, which belongs to the wrapped inner query, so
		// the extra values come first. When DISTINCT is present, the span from "select" through
		// "DISTINCT" (8 characters) is replaced so that DISTINCT stays ahead of the values.
		if ((innQuery != null) && innQuery.matches("(?i).*(?<!\\w)select\\s+distinct(?!\\w).*")) {
			final int selectIndex = QueryConversionUtility.toLower(innQryBuf.toString()).indexOf("select");
			strtIndex = QueryConversionUtility.toUpper(innQryBuf.toString()).indexOf("DISTINCT");
			innQryBuf.replace(selectIndex, strtIndex + 8, "select DISTINCT " + extraColValues.toString());

		} else {
			strtIndex = QueryConversionUtility.toLower(innQryBuf.toString()).indexOf("select");
			innQryBuf.replace(strtIndex, strtIndex + 6, "select " + extraColValues.toString());
		}
	}

	/**
	 * @param index
	 * @param tableBuffer
	 */
	private String[] getTableNameInQuery(int index, final StringBuffer tableBuffer) {
		String[] colArr = null;
		String tableNameInQry = null;

		if (index != -1) {
			// The table name is the text between INTO and '(', or up to the end. Spaces around
			// dots and placeholders are removed, e.g. "INSERT INTO db . t (a, b)" yields "db.t".
			tableNameInQry = outerQuery.substring(0, index) + ' ';
			colArr = QueryConversionUtility.doGetColArr(outerQuery.substring(index).replaceAll("(?i)#S#\\d+#E#", ""));
			colArr = QueryConversionUtility.trimElementsInArray(colArr);
		} else {
			tableNameInQry = outerQuery + ' ';
		}
		tableNameInQry = tableNameInQry.replaceAll("\\s*\\.\\s*", ".");
		final int intoIndex = QueryConversionUtility.getStartIndex(tableNameInQry, "(?i)(?<!\\w)into(?!\\w)", 0);
		tableNameInQry = tableNameInQry.substring(intoIndex + 4).trim();
		tableNameInQry = tableNameInQry.replaceAll("(?i)#S#\\d+#E#", "").trim();
		tableBuffer.append(tableNameInQry);
		return colArr;
	}

	/**
	 * @param colArr
	 */
	private List<String> getColumnList(final String[] colArr) {
		// Each column is cut at its first space, keeping only the leading name.
		final List<String> qryCols = new ArrayList<>(colArr.length);

		for (final String col : colArr) {

			if (col.contains(" ")) {

				qryCols.add(col.substring(0, col.indexOf(' ')));

			} else {
				qryCols.add(col);
			}

		}
		return qryCols;
	}

	/**
	 * @param schemaCols
	 * @param qryCols
	 */
	private List<String> removeDupCols(final List<String> schemaCols, final List<String> qryCols) {
		final List<String> schemaColModifier = new ArrayList<>(10);
		schemaColModifier.addAll(schemaCols);

		for (final String schemaCol : schemaCols) {
			final String schemaColUpperCase = QueryConversionUtility.toUpper(schemaCol);

			for (final String qryCol : qryCols) {
				final String qryColUpperCase = QueryConversionUtility.toUpper(qryCol);

				// Comparison is case-insensitive and requires '#' right after the name. So query
				// column "a" removes "A#~#1" but not "AB#~#2".
				if (schemaColUpperCase.startsWith(qryColUpperCase + '#')) {
					schemaColModifier.remove(schemaCol);
					break;
				}

			}

		}
		return schemaColModifier;
	}
}
