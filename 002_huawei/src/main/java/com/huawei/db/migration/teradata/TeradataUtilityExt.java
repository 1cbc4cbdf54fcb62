/*
 * Collects the tables a Teradata query refers to, working from a parser map, and flags TOP WITH
 * TIES queries. tableChkInWhereClause reads and rewrites the map entries sqlquery, table1, tables,
 * table2 and endquery. It starts a list with the first table and appends the comma-separated
 * table2 entries. It then adds the qualifier of each dotted operand in the WHERE text, drops the
 * first entry and writes the rest back as table2. The two static methods stand apart from that
 * flow and only test a query string.
 */
package com.huawei.db.migration.teradata;

import com.huawei.db.migration.exception.MigrationServiceException;
import com.huawei.db.migration.util.QueryConversionUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TeradataUtilityExt {

    /**
     * Returns true when table2 is non-null at the end, either because the map already held it or
     * because at least one table beyond the first was collected. The update test on the sqlquery
     * entry decides later whether from is stripped from the first table or prefixed to the second.
     */
    public boolean tableChkInWhereClause(final Map<String, String> parserMap) {
        boolean isUpdate = false;
        if (QueryConversionUtility.containsCheck(parserMap.get("sqlquery"), "update ")) {
            isUpdate = true;
        }
        final List<String> columnList = new ArrayList<>(10);
        final List<String> tableList = new ArrayList<>(10);
        updateTableList(parserMap, isUpdate, tableList);
        addTablesIntoLst(parserMap, tableList);
        if (parserMap.containsKey("endquery")) {
            final String whereClause = parserMap.get("endquery").replaceAll("(?i)where ", "");
            // For example, where t1.id = t2.id and t1.v > 5 loses its where prefix and splits into
            // t1.id = t2.id and t1.v > 5; the dotted operands then yield t1 and t2.
            final String[] colSplit = whereClause.split("(?i)\\sand\\s|\\sor\\s");
            columnList.addAll(Arrays.asList(colSplit));
            doModifyDotCols(columnList, tableList);
        }
        // Must run after every addition, because it treats index 0 as table1.
        addFromInTbl2(parserMap, isUpdate, tableList);
        boolean isSuccess = false;
        final String table2 = parserMap.get("table2");
        if (table2 != null) {
            isSuccess = true;
        }
        return isSuccess;
    }

    private void updateTableList(final Map<String, String> parserMap, final boolean isUpdate,
            final List<String> tableList) {
        if (parserMap.get("table1") != null) {
            tableList.add(parserMap.get("table1"));
        } else {
            // With no table1 entry, the raw tables entry becomes the first table.
            replaceFromClauseEmpty(parserMap, isUpdate, tableList);
        }
    }

    private void addTablesIntoLst(final Map<String, String> parserMap, final List<String> tableList) {
        final String tables = parserMap.get("table2");
        if ((tables != null) && (!tables.trim().isEmpty())) {
            // Pieces are kept untrimmed, so later matching pads both sides with spaces.
            final String[] tabs = tables.split(",");
            tableList.addAll(Arrays.asList(tabs));
        }
    }

    private void addFromInTbl2(final Map<String, String> parserMap, final boolean isUpdate,
            final List<String> tableList) {
        String table2 = null;
        // Index 0 holds the first table placed by updateTableList, so removing it leaves only the
        // additional tables.
        if (!tableList.isEmpty()) {
            tableList.remove(0);
        }
        if (tableList.size() >= 1) {
            table2 = tableList.get(0);
            // For updates, the first remaining table gets a from prefix unless it already contains
            // one.
            if (isUpdate && (!QueryConversionUtility.containsCheck(table2, "from "))) {
                table2 = "from " + table2;
                tableList.remove(0);
                tableList.add(0, table2);
            }
            table2 = QueryConversionUtility.doGetStrFrmListWithComma(tableList);
            parserMap.put("table2", table2);
        }
    }

    private void replaceFromClauseEmpty(final Map<String, String> parserMap, final boolean isUpdate,
            final List<String> tableList) {
        String tab = parserMap.get("tables");
        if (!isUpdate) {
            // Every case-insensitive from followed by a space is removed for non-update queries;
            // updates keep it.
            tab = tab.replaceAll("(?i)from ", "");
        }
        tableList.add(tab);
        parserMap.put("table1", tab);
    }

    /**
     * Only conditions containing a dot can name a qualified column, so the others are skipped.
     */
    private void doModifyDotCols(final List<String> columnList, final List<String> tableList) {
        String temp = null;
        final int listSize = columnList.size();
        for (int iIndex = 0; iIndex < listSize; iIndex++) {
            temp = columnList.get(iIndex);
            if (temp.contains(".")) {
                extractTable(tableList, temp);
            }
        }
    }

    private void extractTable(final List<String> tableList, final String temp) {
        // Cuts a condition at its earliest comparison operator into the left operand (group 1) and
        // the right operand (group 3). Word operators such as eq or ne need whitespace around
        // them. When no operator is found, the whole text is a single operand.
        final Pattern p1 = Pattern.compile(
                "(?i)(.*?)(=|<=|>=|<\\s*>|>|<|\\seq\\s|\\sgt\\s|\\slt\\s|\\sle\\s|\\sge\\s|\\snot\\s*=|\\sne\\s)(.*)");
        final Matcher m1 = p1.matcher(temp);
        String col1 = temp;
        String col2 = null;
        if (m1.find()) {
            col1 = m1.group(1);
            col2 = m1.group(3);
        }
        if (col1.contains(".")) {
            tableCheck(tableList, col1);
        }
        if ((col2 != null) && col2.contains(".")) {
            tableCheck(tableList, col2);
        }
    }

    private void tableCheck(final List<String> tableList, final String col1) {
        // Skips quoted literals and numbers such as 1.5 that contain a dot.
        if ((!col1.trim().startsWith("'")) && (!Character.isDigit(col1.trim().charAt(0)))) {
            String table = "";
            // When the operand contains CASE or a call to one of these functions, table stays
            // empty and nothing is added. #S#n#E# markers may sit between row_number or rank and
            // its parenthesis.
            final String funcPattChk = "(?i)(.*)(?:\\(\\s*)?((?<!\\w)case\\s+"
                    + "|to_date\\s*\\(|replace\\s*\\(|to_char\\s*\\(|lpad\\s*\\(|rpad\\s*\\("
                    + "|cast\\s*\\(|row_number\\s*(?:#S#\\d+#E#\\s*)*\\("
                    + "|TO_TIMESTAMP\\s*\\(" + "|mig_fn_castasint\\s*\\(" + "|left\\s*\\(" + "|right\\s*\\("
                    + "|COALESCE\\s*\\(" + "|MAX\\s*\\(" + "|last_date\\s*\\(" + "|MIN\\s*\\("
                    + "|length\\s*\\(" + "|SUBSTR\\s*\\(" + "|SUM\\s*\\(" + "|avg\\s*\\(" + "|count\\s*\\("
                    + "|rank\\s*(?:#S#\\d+#E#\\s*)*\\(" + "|substring\\s*\\(" + "|lower\\s*\\(" + "|upper\\s*\\("
                    + "|ltrim\\s*\\(" + "|rtrim\\s*\\(" + "|trim\\s*\\(" + "|ZEROIFNULL\\s*\\("
                    + "|NULLIFZERO\\s*\\(" + "|mod\\s*\\(" + "|char\\s*\\(" + "|MaxDate\\s*\\("
                    + "|TRANSACCTNUM\\s*\\(" + "|ABS\\s*\\(" + "|decode\\s*\\(" + "|FIRST\\s*\\(" + "|LAST\\s*\\("
                    + "|MDIFF\\s*\\(" + "|DISTINCT\\s*\\(" + "|LAG\\s*\\(" + "|LEFT\\s*\\(" + "|GROUPING_ID\\s*\\("
                    + "|\\"
                    + "w+_length\\s*\\()" + "(.*)";

            if (!col1.matches(funcPattChk)) {
                table = getTblName(col1);
            }
            final boolean flag = getTablFlag(tableList, table);
            // Adds the name only when it is non-empty and getTablFlag found no reason to skip it.
            if (!flag && !table.trim().isEmpty()) {
                tableList.add(table);
            }
        }
    }

    private String getTblName(final String col1Inp) {
        String col1=col1Inp;
        col1 = col1.replaceAll("(?i)#S#\\d+#E#", "").trim();
        final String[] col1Split = col1.split("\\.");
        String table = null;
        // With three or more dot parts whose second part is a word, a ${...} form or a $word, the
        // first two parts form the name, so s.t.c gives s.t. Otherwise only the first part is
        // kept, so t1.id gives t1. #S#n#E# markers are removed before splitting.
        if ((col1Split.length > 2) && (col1Split[1].trim().matches("\\s*\\$\\s*\\{.*?\\}|\\w+|\\\"?\\$\\w+\\\"?"))) {
            table = col1Split[0] + "." + col1Split[1];
        } else {
            table = col1Split[0].trim();
        }
        return table;
    }

    /**
     * Returns true when the name should be skipped: it contains a parenthesis, or some entry
     * padded with spaces contains it as a space-delimited word or after __. An empty list always
     * gives false.
     */
    private boolean getTablFlag(final List<String> tableList, final String table) {
        boolean flag = false;
        for (final String tableName : tableList) {
            if (table.contains("(")) {
                flag=true;
                break;
            }
            if (QueryConversionUtility.containsCheck(" " + tableName + " ", " " + table + " ")
                    || QueryConversionUtility.containsCheck(" " + tableName + " ", "__" + table + " ")) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Returns false when the canonicalized text has select, top and with ties as whole words in
     * that order, and true otherwise.
     */
    public static boolean checkForValidInsertQry(final String output) {
        final String outputTmp = QueryConversionUtility.canonicalizeString(output);
        if (outputTmp
                .matches("(?i).*" + "(?<!\\w)" + "select" + "(?!\\w)"
                        + ".*?" + "(?<!\\w)" + "top" + "(?!\\w)"
                        + ".*?" + "(?<!\\w)" + "with\\s+ties" + "(?!\\w)"
                        + ".*")) {
            return false;
        }
        return true;
    }

    public static String handlingTopWithTiesWithOutOrderBy(final String query) throws MigrationServiceException {
        final Map<String, String> overMap = new LinkedHashMap<>(10);
        // The checks run on the text returned by doReplaceOverStr, but when no exception is thrown
        // the original query is returned unchanged.
        final String modifiedQry = QueryConversionUtility.doReplaceOverStr(query, overMap);
        if (modifiedQry
                .matches("(?i).*" + "(?<!\\w)" + "select" + "(?!\\w)"
                        + ".*?" + "(?<!\\w)" + "top" + "(?!\\w)"
                        + ".*?" + "(?<!\\w)" + "with\\s+ties" + "(?!\\w)"
                        + ".*")
                && (!modifiedQry.matches(
                        "(?i).*" + "(?<!\\w)" + "order\\s+by" + "(?!\\w)"
                                + ".*"))) {
            // Thrown when select, top and with ties appear in order but order by appears nowhere
            // in the modified text.
            throw new MigrationServiceException(
                    "Query/statement is not supported as ORDER BY clause is "
                            + "not present in TOP WITH TIES. Please check the same and refer user manual.");
        }
        return query;
    }
}
