/*
 * Rewrites Teradata queries that read the dbc.tables, dbc.indices or dbc.columns dictionary views
 * so they target mig_td_ext views and use schemaname where databasename was used.
 * changeDbcProperty is the only public method: it finds each dbc reference in the FROM clause and
 * picks a rewrite by view name. Tables and indices go through changeDbcPropertyNames, which swaps
 * matched names for configured values and then passes to doChangeDBCTableColNamesInQuery,
 * doChangeDBCSplitCols and renameDbcColumns to rebuild the select list. Columns go through a WHERE
 * rewrite and doChangeDBCColNamesInQuery. Markers of the form #S#, digits, #E# may sit between
 * dbc, the dot and the view name.
 */
package com.huawei.db.migration.teradata;

import com.huawei.db.migration.exception.MigrationServiceException;
import com.huawei.db.migration.util.DBPropertyLoader;
import com.huawei.db.migration.util.IGaussDBConstants;
import com.huawei.db.migration.util.QueryConversionUtility;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class does all the changes for dbc property
 *
 */
public class DBCSystemUtil {

    /**
     * Matches databasename, optionally preceded by a word and a dot, with the word as group 1, so
     * "t.databasename" gives group 1 "t"; the lookbehind rejects a databasename right after a word
     * character, a quote or a closing parenthesis plus space.
     */
    private static final Pattern PATTERN_WHERE = Pattern
            .compile("(?i)(\\w+)?\\.?(?<!\\w|\\'|\\)\\s)(databasename)(?!\\w)");

    /**
     * Captures one #S#digits#E# marker plus trailing whitespace, case-insensitively, so a
     * lower-cased marker is found as well.
     */
    private static final Pattern PATTERN_COMMENT = Pattern
            .compile("(?i)(#S#\\d+#E#\\s*)");

    /**
     * Group 5 is the view name (columns, tables or indices) and group 6 the optional word after
     * it, used as the alias; that word can be a keyword such as ON, which changeDbcPropertyNames
     * discards.
     */
    private static final Pattern PATTERN_FROM = Pattern
            .compile("(?i)(#S#\\d+#E#\\s*)*(?<!\\w)dbc\\s*(#S#\\d+#E#\\s*)*\\.\\s*(#S#\\d+#E#\\s*)*((columns|tables|indices)(?:\\s+(\\w+))?)");

    /**
     * Group 1 is the select list up to the first whole-word from, and group 2 is everything after
     * that from, running to the end and across lines because of the s flag.
     */
    private static final Pattern PATTERN_SQL = Pattern
            .compile("(?is)(?<!\\w)select(?!\\w)(.*?)(?<!\\w)from(?!\\w)(.*)");

    /**
     * Converts references to dbc.tables, dbc.indices and dbc.columns in the query.
     *
     * @param replaceValMap map of placeholder values
     * @param query the query to convert
     * @return the converted query
     * @throws MigrationServiceException if indices are queried without indextype 'P' and 'Q'
     */
    @SuppressWarnings("PMD.AvoidDuplicateLiterals")
    public String changeDbcProperty(Map<String, String> replaceValMap, String query)
            throws MigrationServiceException {
        String outputQry = query;
        String fromClauseWoCmnt = TeradataUtility.getFromTblName(outputQry);

        if (fromClauseWoCmnt != null) {
            // Matches are found in the FROM text of the unchanged query, while each rewrite works
            // on outputQry, so several dbc references in one FROM are applied one after another.
            Matcher fromMatch = PATTERN_FROM.matcher(fromClauseWoCmnt);

            while (fromMatch.find()) {
                String type = fromMatch.group(5);
                String alias = fromMatch.group(6);
                if ("tables".equalsIgnoreCase(type)) {

                    outputQry = changeDbcPropertyNames(outputQry,
                        "(?i)(#S#\\d+#E#\\s*)*(?:(?:dbc\\s*(#S#\\d+#E#\\s*)*\\.\\s*)?(#S#\\d+#E#\\s*)*(?<!\\w)tables\\.?(?:databasename|tablename|tablekind|version|protectiontype|columnname)?)|(?<!\\w|\\.|as\\s|\\'|\\)\\s)(?:tablename|databasename|tablekind|version|protectiontype|columnname)(?!\\w)",
                        "tables", "dbc.tables", alias);

                } else if ("indices".equalsIgnoreCase(type)) {

                    // An indices query is accepted only if indextype appears anywhere in it; the
                    // first "and indextype IN ('Q','P')" filter, in either value order and any
                    // spacing, is then deleted before names are rewritten.
                    if (outputQry.matches("(?is).*indextype.*")) {
                        outputQry = outputQry.replaceFirst(
                        "(?i)and\\s+indextype\\s+IN\\s+(?:(?:\\(\\s*\\'\\s*Q\\s*\\'\\s*\\,\\s*\\'\\s*P\\s*\\'\\s*\\))|(?:\\(\\s*\\'\\s*P\\s*\\'\\s*\\,\\s*\\'\\s*Q\\s*\\'\\s*\\)))",
                        "");
                        outputQry = changeDbcPropertyNames(
                        outputQry,
                        "(?i)(#S#\\d+#E#\\s*)*(?:(?:dbc\\s*(#S#\\d+#E#\\s*)*\\.\\s*)?(#S#\\d+#E#\\s*)*(?<!\\w)indices\\.?(?:databasename|tablename|tablekind|version|protectiontype|columnname)?)|(?<!\\w|\\.|as\\s|\\'|\\)\\s)(?:tablename|databasename|tablekind|version|protectiontype|columnname)(?!\\w)",
                        "indices", "dbc.indices", alias);
                    } else {
                        throw new MigrationServiceException(
                            "Query/statement is not supported as indextype should be mentioned with values ‘P’ and ‘Q’.");
                    }
                } else if ("columns".equalsIgnoreCase(type)) {
                    // Only the text from the first whole-word where onward gets its databasename
                    // and tablename values converted; with no where the index is -1 and just the
                    // select list and FROM are rewritten.
                    int whereIdx = QueryConversionUtility.getStartIndex(
                        outputQry, "(?i)(?<!\\w)(where)(?!\\w)", 1);
                    if (whereIdx != -1) {
                        TeradataUtility util = new TeradataUtility();
                        String whereQry = outputQry.substring(whereIdx);
                        whereQry = util.changeTblSchemaValToGauss(whereQry,
                            "databasename");
                        whereQry = util.changeTblSchemaValToGauss(whereQry,
                            "tablename");
                        // The converted WHERE tail is joined back to the untouched head of the
                        // query.
                        outputQry = outputQry.substring(0, whereIdx) + whereQry;
                    }
                    outputQry = doChangeDBCColNamesInQuery(replaceValMap, outputQry, alias);
                }
            }
        }
        return outputQry;
    }

    /**
     * Replaces each match of pattern with the DBPropertyLoader value under the lower-cased name
     * plus "TableReplace". With no alias, a bare tablename (propertyConstant tables) is first
     * qualified to dbc.tables.tablename and looked up as dbc.tables.tablenameTableReplace. With
     * alias t the bare name is looked up as tablenameTableReplace and the value is prefixed with
     * "t."; the view name dbc.tables itself never gets that prefix.
     */
    private String changeDbcPropertyNames(String queryInp, String pattern, String propertyConstant,
    String propertyDBCConstant, String aliasInp) throws MigrationServiceException {

        String query = queryInp;
        String tabnme = null;
        String rplValue1 = null;
        int startIdx = 0;
        int endIdx = 0;
        StringBuffer qryBuf = new StringBuffer(IGaussDBConstants.STRING_BUFFER_INIT);
        int tempIdx = 0;

        Pattern dbcPattern = Pattern.compile(pattern);
        Matcher dbcMatch = dbcPattern.matcher(query);
        //Regex is taking care of the case when the alias is 'on'. If we are dealing with the case
        //like 'on' as keyword,do not consider it as alias.
        String alias = aliasInp;
        if ("on".equalsIgnoreCase(alias)) {
            alias = null;
        }

        while (dbcMatch.find()) {
            startIdx = dbcMatch.start(0);
            endIdx = dbcMatch.end(0);
            tabnme = dbcMatch.group(0);

            //check property constant is present only then need to add dbc constant
            if (!QueryConversionUtility.toLower(tabnme).contains(propertyConstant) && !propertyDBCConstant.equalsIgnoreCase(tabnme) && alias == null) {
                // A match that already names the view, or any match when an alias is present, is
                // not qualified.
                tabnme = propertyDBCConstant + "." + tabnme;
            }

            //remove spaces and comment markers from the matched name
            if (tabnme.contains(" ")) {
                // Markers are removed only inside this branch, so a match with no space keeps them
                // in the lookup key.
                tabnme = tabnme.replace(" ", "");
                tabnme = tabnme.replaceAll(
                    "(?i)#S#\\d+#E#", "").trim();
            }

            rplValue1 = DBPropertyLoader.getStringProperty(QueryConversionUtility.toLower(tabnme) + "TableReplace");
            if (alias != null && !propertyDBCConstant.equalsIgnoreCase(tabnme)) {
                rplValue1 = alias + "." + rplValue1;
            }

            // tempIdx marks where the previous match ended, so the text between matches is copied
            // unchanged and the tail after the last match is appended once the loop ends.
            qryBuf.append(query.substring(tempIdx, startIdx))
                    .append(rplValue1);
            tempIdx = endIdx;
        }
        qryBuf.append(query.substring(tempIdx));
        query = qryBuf.toString();
        qryBuf.setLength(0);
        // The alias passed on is the possibly nulled one, so ON never reaches the select-list
        // rewrite as an alias.
        query = doChangeDBCTableColNamesInQuery(query, alias);

        return query;
    }

    /**
     * Works on the first select ... from only; a statement without that shape is returned
     * unchanged. The FROM part gets dbc.tables or dbc.indices renamed to the mig_td_ext view, or,
     * when neither is there, alias.databasename becomes alias.schemaname, and doChangeDBCSplitCols
     * appends the rewritten select list and this FROM part after the text preceding select.
     */
    private String doChangeDBCTableColNamesInQuery(String ipQry, String alias) {
        String outputQry = ipQry;
        Matcher sqlMatch = PATTERN_SQL.matcher(outputQry);
        StringBuffer qryBuf = new StringBuffer(IGaussDBConstants.STRING_BUFFER_INIT);
        String columns = null;
        String tablNme = null;

        if (sqlMatch.find()) {
            tablNme = sqlMatch.group(2);
            if (tablNme.contains("dbc.tables")) {
                tablNme = tablNme.replace("dbc.tables",
                    "mig_td_ext.vw_td_dbc_tables");
            } else if (tablNme
                    .contains("dbc.indices")) {
                tablNme = tablNme.replace("dbc.indices",
                    "mig_td_ext.vw_td_dbc_indices");
            } else if (tablNme.contains("databasename")) {
                tablNme = tablNme.replace(
                    alias + "." + "databasename",
                    alias + "." + "schemaname");
            }

            Matcher whereMatch = PATTERN_WHERE.matcher(tablNme);

            // The replace is case-sensitive, so each qualifier equal to the alias also triggers a
            // replace of the exact spelling alias.DatabaseName, which the lower-case replace above
            // does not match.
            while (whereMatch.find()) {
                String colAlias = whereMatch.group(1);
                if (colAlias != null && colAlias.equalsIgnoreCase(alias)) {
                    tablNme = tablNme.replace(alias + "." + "DatabaseName", alias
                        + "." + "schemaname");
                }
            }

            columns = sqlMatch.group(1).trim();

            // Text before "select" is kept as it is. "from" is followed directly by group 2, which
            // keeps the original spacing after it.
            qryBuf.append(outputQry.substring(0, sqlMatch.start()));
            doChangeDBCSplitCols(alias, PATTERN_WHERE, PATTERN_COMMENT, qryBuf,
                tablNme, columns);
            outputQry = qryBuf.toString();
            qryBuf.setLength(0);
        }

        return outputQry;
    }

    /**
     * A comma-separated list is split, handled per item by renameDbcColumns and rejoined through
     * Arrays.toString with its brackets removed, so [a, b] becomes "a, b". A single length(...)
     * column, or a single column containing the alias and a dot, gets databasename replaced by
     * schemaname.
     */
    private void doChangeDBCSplitCols(String alias, Pattern wherePattern,
            Pattern comment, StringBuffer qryBuf, String tablNme,
            String columnsInp) {
        String columns = columnsInp;
        String[] colsArr = null;
        // The split is on every comma, so a comma inside a function call also separates items.
        if (columns.contains(",")) {
            colsArr = columns.split(",");
        } else if (columns.matches("(?i)length\\s*\\(.*\\)")) {
            columns = columns.replace("databasename", "schemaname");
        }

        if (colsArr != null) {
            renameDbcColumns(colsArr, wherePattern, alias);
            columns = Arrays.toString(colsArr).replace("[", "").replace("]", "")
                .trim();
            Matcher commentMatch = comment.matcher(columns);

            // renameDbcColumns lower-cases every column that mentions databasename, and any marker
            // inside it. This puts those markers back in upper case.
            while (commentMatch.find()) {
                columns = columns.replace(commentMatch.group(1),
                    QueryConversionUtility.toUpper(commentMatch
                        .group(1)));
            }

        } else if (columns.contains(alias + ".")) {
            columns = columns.replace("databasename",
                "schemaname");
        }

        qryBuf.append("select").append(" ")
                .append(columns).append(" ")
                .append("from").append(tablNme);
    }

    /**
     * Rewrites colsArr in place. An item mentioning databasename is trimmed and lower-cased, and
     * turned to schemaname when alias-qualified without "as ", or wrapped in length, trim, upper,
     * lower or character_length. Then dbc.tables.tablename becomes dbc.vw_td_dbc_tables.tablename
     * and then mig_td_ext.vw_td_dbc_tables.tablename.
     */
    private void renameDbcColumns(String[] colsArr, Pattern wherePattern,
            String aliasInp) {
        String alias = aliasInp;
        String rplValue = null;

        for (int iIndex = 0; iIndex < colsArr.length; iIndex++) {
            String col = colsArr[iIndex].trim();
            col = QueryConversionUtility.toLower(col);
            alias = QueryConversionUtility.toLower(alias);
            Matcher whereMatch = wherePattern.matcher(col);
            while (whereMatch.find()) {

                if (col.contains(alias + ".") && !col.contains("as ")) {
                    rplValue = col.replace("databasename", "schemaname");
                } else if (col.matches("(?i)(?:length|trim|upper|lower|character_length)\\s*\\(.*\\)")) {
                    rplValue = col.replace("databasename", "schemaname");
                } else {
                    rplValue = col;
                }
                colsArr[iIndex] = rplValue;
            }

            // The underscore check stops an already renamed vw_td_dbc_tables. from being renamed
            // again.
            if (colsArr[iIndex].contains("tables.")
                    && !colsArr[iIndex]
                            .contains("_tables.")) {
                colsArr[iIndex] = colsArr[iIndex].replace(
                    "tables.",
                    "vw_td_dbc_tables.");
            }

            if (colsArr[iIndex].contains("indices.")
                    && !colsArr[iIndex]
                            .contains("_indices.")) {
                colsArr[iIndex] = colsArr[iIndex].replace(
                    "indices.",
                    "vw_td_dbc_indices.");
            }

            if (colsArr[iIndex].contains("tables.")
                    || colsArr[iIndex].contains("indices.")) {
                colsArr[iIndex] = colsArr[iIndex]
                        .replace("dbc.",
                            "mig_td_ext.");
            }
            // This replace runs even when the item contains "as ", unlike the branch inside the
            // match loop.
            if (colsArr[iIndex]
                    .contains(alias + "." + "databasename")) {
                colsArr[iIndex] = colsArr[iIndex].replace(
                    "databasename", "schemaname");
            }
        }
    }

    /**
     * Returns the query unchanged if it has no select ... from. Otherwise the list goes through
     * processColValuesSeparately and the FROM part through changeTblColNameValues, and the pieces
     * are joined as the prefix, a space, the new list, a space, from, a space and the new FROM
     * text, which still begins with its original whitespace.
     */
    private String doChangeDBCColNamesInQuery(Map<String, String> replaceValMap,
            String ipQry, String alias) {
        String outputQry = ipQry;
        Matcher sqlMatch = PATTERN_SQL.matcher(outputQry);
        String columns = null;
        String fromClause = null;
        int colStIdx = 0;
        int colEndIdx = 0;
        int fromStIdx = 0;
        if (sqlMatch.find()) {
            colStIdx = sqlMatch.start(1);
            colEndIdx = sqlMatch.end(1);
            fromStIdx = sqlMatch.start(2);
            columns = sqlMatch.group(1);
            fromClause = sqlMatch.group(2);
        } else {
            return outputQry;
        }
        columns = processColValuesSeparately(replaceValMap, columns, alias);
        if (fromClause != null) {
            TeradataUtility util = new TeradataUtility();
            fromClause = util.changeTblColNameValues(fromClause, alias);
        }
        outputQry = outputQry.substring(0, colStIdx) + " " + columns + " "
                + outputQry.substring(colEndIdx, fromStIdx) + " " + fromClause;

        return outputQry;
    }

    /**
     * Runs the list through TeradataMapHelperAlias.changeColumns, splits it on commas, converts
     * each item with changeDBCColName for the alias and rejoins the items with commas.
     */
    private String processColValuesSeparately(Map<String, String> replaceValMap, String columns,
            String alias) {
        TeradataMapHelperAlias helperAlias = new TeradataMapHelperAlias();
        String modifiedColumns = helperAlias.changeColumns(replaceValMap,
            columns).trim();
        List<String> colsLst = QueryConversionUtility
                .getLstFrmStringWithComma(modifiedColumns, false);
        String col = null;

        String colTopDistinct = "";
        for (int iIndex = 0; iIndex < colsLst.size(); iIndex++) {
            col = colsLst.get(iIndex);
            // Items starting with _COLUMN__ are placeholders filled from replaceValMap before
            // conversion.
            col = col.startsWith("_COLUMN__") ? QueryConversionUtility.doReplaceFunctionVariables(
                col, replaceValMap, "_COLUMN__") : col;

            //getting top and distinct
            if (iIndex == 0 && col.matches("(?i).*(top|distinct).*")) {
                Pattern topPattern = Pattern.compile(
                    "(?i)(.*(?<!\\w)top(?!\\w).*?(?:\\d+|:\\w+).*?(?<!\\w)(?:percent\\s+with\\s+ties|with\\s+ties|percent)?|.*(?<!\\w)distinct(?!\\w))\\s*(.*)");
                Matcher matcher = topPattern.matcher(col);
                //getting the column value
                if (matcher.find()) {
                    colTopDistinct = matcher.group(1);
                    col = matcher.group(2).trim();
                }
            }

            TeradataUtility util = new TeradataUtility();
            col = util.changeDBCColName(col, alias);
            // Adding top/distinct back to the first column
            col = iIndex == 0 ? colTopDistinct + " " + col : col;
            colsLst.set(iIndex, col);
        }

        return QueryConversionUtility.doGetStrFrmListWithComma(colsLst);
    }
}
