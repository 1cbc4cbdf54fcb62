/*
 * Rewrites SQL in which IN or NOT IN is followed by a ##SUBQUERY##n__ placeholder into EXISTS or
 * NOT EXISTS form, when the inToExists feature property is on. doIntoExistsConversion runs
 * doChangeInToExists repeatedly; each pass tries an UPDATE ... SET ... WHERE pattern first and
 * otherwise a FROM ... WHERE/AND/OR pattern. The match is split into instance fields, which are
 * then reassembled into sbuffOut around the EXISTS keyword. The operand columns are handed with
 * the outer table alias to doGetupdatedSubQryStr together with subQueryTrackMap. The alias is
 * taken from the FROM text or generated from a counter shared through TeradataPatternHandler, and
 * all fields carry state between the helper methods of one pass.
 */
package com.huawei.db.migration.teradata;

import com.huawei.db.migration.exception.MigrationServiceException;
import com.huawei.db.migration.util.ColumnSplitter;
import com.huawei.db.migration.util.FeatureLoader;
import com.huawei.db.migration.util.QueryConversionUtility;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class contains the method to convert IN to EXISTS.
 *
 */

public class TeradataFnIntoExists {
    /** output query. */
    private StringBuffer sbuffOut = null;

    /** pattern for Exists statement. */
    private Pattern patternExists = null;

    /** matcher for Exists statement. */
    private Matcher matcherExists = null;

    /** pattern for Update Exists statement. */
    private Pattern patternUpdExists = null;

    /** matcher for updExists statement. */
    private Matcher matcherUpdExists = null;

    /**
     * Text before the FROM keyword, or everything through UPDATE in the update form; it is written
     * back first when the query is reassembled.
     */
    private String selUpdStr = null;

    /**
     * Table part between FROM (or UPDATE) and the condition keyword; an alias may be inserted into
     * it.
     */
    private String fromUpdtbls = null;

    /**
     * Operand to the left of IN, trimmed and possibly stripped of leading brackets; it is not
     * written to the outer text but passed to doGetupdatedSubQryStr.
     */
    private String columns = null;

    /**
     * The WHERE, AND or OR keyword before the operand; in the update form it also holds the SET
     * clause.
     */
    private String setwhereAndOr = null;

    /**
     * The IN or NOT IN text upper-cased with IN turned into EXISTS.
     */
    private String notIn = null;

    /**
     * The ##SUBQUERY##n__ placeholder that follows IN.
     */
    private String subQry = null;

    /**
     * Everything after the placeholder, written unchanged apart from table-to-alias renaming.
     */
    private String grpByStr = null;

    private String tabAlias = null;

    /**
     * Whether the outer table can be referenced by alias or by qualified columns; false makes
     * intoExistsReplaceFunctionVariable throw.
     */
    private boolean isReq = false;

    /**
     * Set once leading brackets were stripped from columns, so that brkCnt brackets are written
     * back before EXISTS.
     */
    private boolean extraBrcktFlag = false;

    /**
     * Number of stripped leading brackets; the assembly loop counts it back down to zero.
     */
    private int brkCnt = 0;

    /**
     * Local copy of the counter kept by TeradataPatternHandler for generated aliases.
     */
    private int tabAliasCount = 0;

    /**
     * This method is responsible for converting IN to Exists for Teradata.
     * @param queryInp query.
     * @param subQueryTrackMap subqueryMap.
     * @param functionMap functionMap.
     * @throws MigrationServiceException exception
     * @return String Returns the converted query
     */
    public String doIntoExistsConversion(String queryInp, Map<String, String> subQueryTrackMap,
            Map<String, String> functionMap) throws MigrationServiceException {
        // If the feature is off or no IN subquery is present, the input is returned unchanged.
        String outputQuery = queryInp;
        String query = queryInp;
        boolean inToExists = false;
        inToExists = FeatureLoader.getBooleanProperty("inToExists");
        // IN must be a whole word, so "id IN ##SUBQUERY##1__" matches while "MIN ##SUBQUERY##1__"
        // does not; #S#n#E# markers may sit between IN and the placeholder.
        if (inToExists && query.matches("(?i).*(?<!\\w)in\\s*(?:#S#\\d+#E#\\s*)*?##SUBQUERY##.*")) {
            Map<String, String> dollarMap = new LinkedHashMap<>(10);
            query = QueryConversionUtility.getDollarMap(query, dollarMap);
            // cnter runs 0 to 5, so there are at most six passes; this bounds the loop when a pass
            // leaves an IN subquery unchanged, for example when neither pattern matches.
            for (int cnter = 0; query.matches("(?i).*(?<!\\w)in\\s*(?:#S#\\d+#E#\\s*)*?##SUBQUERY##.*") && cnter <= 5; query =
                    outputQuery, cnter++) {
                outputQuery = doChangeInToExists(query, subQueryTrackMap, functionMap);
            }
            String dollarPattern = "(##DOLLAR##\\d+#)";
            // Putting values back under existing keys only replaces values, so iterating the entry
            // set while doing so is allowed.
            for (Map.Entry<String, String> entry : subQueryTrackMap.entrySet()) {
                String newVal = QueryConversionUtility.getRplFromMap(entry.getValue(), dollarMap, dollarPattern);
                subQueryTrackMap.put(entry.getKey(), newVal);
            }
            // The query and every tracked subquery are rewritten with the same dollarMap filled by
            // getDollarMap and the ##DOLLAR##n# token pattern.
            outputQuery = QueryConversionUtility.getRplFromMap(outputQuery, dollarMap, dollarPattern);
        }
        return outputQuery;
    }

    /**
     * This method is responsible for converting IN to Exists for Teradata.
     * @param query query.
     * @param functionMap functionMap.
     * @param subQueryTrackMap subqueryMap.
     * @throws MigrationServiceException exception
     * @return String Returns the converted query
     */
    public String doChangeInToExists(String query, Map<String, String> subQueryTrackMap,
            Map<String, String> functionMap) throws MigrationServiceException {

        // Seeding with the input means a pass where neither pattern matches returns the query
        // unchanged.
        sbuffOut = new StringBuffer(query);

        // Groups: 1 up to the last UPDATE, 2 the target table, 3 from SET through the last
        // WHERE/AND/OR before the IN, 4 the lazy operand, 5 NOT IN or IN, 6 the placeholder, 7 the
        // rest.
        patternUpdExists =
                Pattern.compile("(?i)(.*(?<!\\w)update(?!\\w))(.*?)((?<!\\w)set(?!\\w).*"
                        + "(?<!\\w)(?:where|and|or)(?!\\w))(.*?)(?<!\\w)(NOT\\s*(?:#S#\\d+#E#\\s*)*?in\\s*(?:#S#\\d+#E#\\s*)*?|in"
                        + "\\s*(?:#S#\\d+#E#\\s*)*?)(?!\\w)\\s*(##SUBQUERY##\\d+__)(.*)");
        matcherUpdExists = patternUpdExists.matcher(query);

        if (matcherUpdExists.find()) {
            updateWithIntoExists(subQueryTrackMap, functionMap);
        } else {

            // Group 1 is greedy and excludes the FROM keyword itself, which is why the assembly
            // step writes "from" back.
            patternExists =
                    Pattern.compile("(?i)(.*)(?<!\\w)from\\s+(.*)(?<!\\w)(where|and|or)(?!\\w)"
                            + "(.*?)(?<!\\w)(NOT\\s*(?:#S#\\d+#E#\\s*)*?in\\s*(?:#S#\\d+#E#\\s*"
                            + ")*?|in\\s*(?:#S#\\d+#E#\\s*)*?)(?!\\w)\\s*(##SUBQUERY##\\d+__)(.*)");
            matcherExists = patternExists.matcher(query);
            if (matcherExists.find()) {
                sbuffOut = new StringBuffer();
                selUpdStr = matcherExists.group(1);// select/update
                fromUpdtbls = matcherExists.group(2);// from/tables
                setwhereAndOr = matcherExists.group(3);// where/and/or
                columns = matcherExists.group(4).trim();
                // condition for check functions having where/and/or
                int brckCnt = QueryConversionUtility.doChkBracketCnt(columns);
                //handling Brackets
                if (brckCnt != 0) {
                    // A nonzero count from doChkBracketCnt means the keyword split may have fallen
                    // inside an expression, so handleBrackets can re-split tables, keyword and
                    // columns.
                    handleBrackets(brckCnt);
                }
                // Condition for checking join tables
                checkJoin();
                String inInput = QueryConversionUtility.toUpper(matcherExists.group(5));// in/not in
                // For example "not #S#1#E# in" becomes "NOT #S#1#E# EXISTS"; NOT contains no IN,
                // so only the operator changes.
                notIn = inInput.replace("IN", "EXISTS");
                subQry = matcherExists.group(6);// ##subquery##
                grpByStr = matcherExists.group(7);// group by/order
                String tableName =
                        fromUpdtbls.replaceAll("(?i)#S#\\d+#E#", "").trim();
                tableName = QueryConversionUtility.getTblNmeRmvinWhrJoin(setwhereAndOr, tableName);
                boolean isJoin = QueryConversionUtility.checkJoin(tableName);
                columns = columns.trim();
                // When doGetReplaceString returns empty for a bracketed operand, one leading
                // bracket is removed per loop until it returns text; with two removals brkCnt is 2
                // and "((" is written back later.
                if (columns.startsWith("(") && columns.endsWith(")")) {
                    String tempCol = QueryConversionUtility.doGetReplaceString(columns);
                    if (tempCol.isEmpty()) {
                        boolean balanced = false;
                        while (!balanced) {
                            String tempBrack = columns.substring(1);
                            extraBrcktFlag = true;
                            tempBrack = tempBrack.trim();
                            columns = QueryConversionUtility.doGetReplaceString(tempBrack);
                            brkCnt++;
                            if (!columns.isEmpty()) {
                                balanced = true;
                            } else {
                                balanced = false;
                                columns = tempBrack;
                            }
                        }
                    }
                }

                // Alias choice, renaming and output assembly happen there and append to the fresh
                // sbuffOut.
                intoExistsReplaceFunctionVariable(tableName, isJoin, subQueryTrackMap,
                        functionMap);
            }

        }
        return sbuffOut.toString();
    }

    /**
     * This method is for update with Exists.
     */
    private void updateWithIntoExists(Map<String, String> subQueryTrackMap, Map<String, String> functionMap)
            throws MigrationServiceException {
        sbuffOut = new StringBuffer();

        selUpdStr = matcherUpdExists.group(1);
        fromUpdtbls = matcherUpdExists.group(2);
        setwhereAndOr = matcherUpdExists.group(3);
        columns = matcherUpdExists.group(4);
        String inInput = QueryConversionUtility.toUpper(matcherUpdExists.group(5));
        notIn = inInput.replace("IN", "EXISTS");
        subQry = matcherUpdExists.group(6);
        grpByStr = matcherUpdExists.group(7);
        // Markers are removed so the alias test and renaming see only the table text.
        String tableName = fromUpdtbls.replaceAll("(?i)#S#\\d+#E#", "").trim();
        columns = columns.trim();
        if (columns.startsWith("(") && columns.endsWith(")")) {
            String tempColumn = QueryConversionUtility.doGetReplaceString(columns);
            if (tempColumn.isEmpty()) {
                boolean balancedBracket = false;
                while (!balancedBracket) {
                    String tempBracket = columns.substring(1);
                    extraBrcktFlag = true;
                    tempBracket = tempBracket.trim();
                    columns = QueryConversionUtility.doGetReplaceString(tempBracket);
                    brkCnt++;
                    if (!columns.isEmpty()) {
                        balancedBracket = true;
                    } else {
                        balancedBracket = false;
                        columns = tempBracket;
                    }
                }
            }
        }
        // "emp e" yields the alias "e"; a bare name gets a generated alias, so a stored count of 3
        // gives MigTblAlias3 and stores 4 back.
        if (tableName.contains(" ")) {
            tabAlias = tableName.substring(tableName.lastIndexOf(' ') + 1);
        } else {
            tabAliasCount = TeradataPatternHandler.getTabaliasCnt();
            tabAlias = "MigTblAlias" + tabAliasCount++;
            TeradataPatternHandler.setTabaliasCnt(tabAliasCount);

            // adding table alias for update
            String strTblname = Pattern.quote(tableName);
            // The alias is inserted after the first occurrence of the table name only.
            fromUpdtbls = fromUpdtbls.replaceFirst(strTblname, (tableName + " " + tabAlias));
        }

        // replace tablename with table alias
        setwhereAndOr = changeTblNmeToTblAlias(setwhereAndOr, tableName);
        grpByStr = changeTblNmeToTblAlias(grpByStr, tableName);

        columns = QueryConversionUtility.doReplaceFunctionVariables(columns,
                functionMap, "__FUNCTION__");

        // The returned flag decides whether an opening bracket is written before EXISTS.
        boolean bracketFlagSub =
                QueryConversionUtility.doGetupdatedSubQryStr(columns, subQueryTrackMap, tabAlias, subQry);

        // Output order is prefix through UPDATE, table, SET/WHERE part, optional bracket, restored
        // brackets, EXISTS keyword, placeholder, then the tail.
        sbuffOut.append(selUpdStr).append(" ").append(fromUpdtbls).append(" ").append(setwhereAndOr).append(" ");

        if (bracketFlagSub) {
            sbuffOut.append("(");
        }
        if (extraBrcktFlag) {
            StringBuffer strbufBracket = new StringBuffer();
            while (brkCnt > 0) {
                strbufBracket = strbufBracket.append("(");
                brkCnt--;
            }
            sbuffOut.append(strbufBracket).append(notIn).append(" ").append(subQry).append(" ").append(grpByStr);


        } else {

            sbuffOut.append(notIn).append(" ").append(subQry).append(" ").append(grpByStr);

        }

    }

    /**
     * Handling brackets and functions.
     * @param brckCnt
     *            Count of brackets
     * @throws MigrationServiceException
     *             the migration exception
     */
    private void handleBrackets(int brckCnt) throws MigrationServiceException {
        // Runs when the operand ends with ")" or with the word end in any case.
        if ((columns.endsWith(")") && brckCnt != 0)
                || QueryConversionUtility.toLower(columns).endsWith("end")) {

            // Joining tables, keyword and operand lets doFindFormatFunction find an expression
            // that the keyword split cut through; tempFromUpdtbls is the text with that expression
            // removed.
            String allColumns = fromUpdtbls + setwhereAndOr + " " + columns;
            FindFormatUtility formatUtil = new FindFormatUtility();
            String tempColumns = formatUtil.doFindFormatFunction(allColumns);
            String tempFromUpdtbls = allColumns.replace(tempColumns, "");
            int openBracketIdx = tempColumns.indexOf('(');
            // The text before the expression's first bracket is tested as the keyword.
            setwhereAndOr = tempColumns.substring(0, openBracketIdx);

            // If that text is exactly AND, OR or WHERE, the split moves to that point and the
            // operand starts at the bracket.
            if (setwhereAndOr.trim().matches("(?i)AND|OR|WHERE")) {
                fromUpdtbls = tempFromUpdtbls;
                columns = tempColumns.substring(openBracketIdx);
            } else {
                Pattern pattern =
                        Pattern.compile("(?i).*(?<!\\w)(where|and|or)(?!\\w)");
                Matcher match =
                        pattern.matcher(tempFromUpdtbls);
                // Otherwise the last WHERE/AND/OR in the remaining text is used, and everything
                // after it plus the expression becomes the operand.
                if (match.find()) {
                    int endIdx = match.end(1);
                    setwhereAndOr = match.group(1);// where/and/or
                    columns = tempFromUpdtbls.substring(endIdx) + tempColumns;
                    fromUpdtbls = tempFromUpdtbls.substring(0, match.start(1));
                }
            }
        }
    }

    /**
     * Function for replace function variable.
     * @param tableName
     *            Contains tablename
     * @return void
     * @throws MigrationServiceException
     *             the migration exception
     */

    private void intoExistsReplaceFunctionVariable(String tableName, boolean isJoin,
                                                   Map<String, String> subQueryTrackMap, Map<String, String> functionMap)
            throws MigrationServiceException {


        // Function placeholders in the operand are restored before it is passed on.
        columns = QueryConversionUtility.doReplaceFunctionVariables(columns,
                functionMap, "__FUNCTION__");

        // A single table without comma or join can be aliased; for several tables, qualified
        // operand columns (containing a dot) are required instead, with an empty alias.
        if (!tableName.contains(",") && !isJoin) {

            if (tableName.contains(" ")) {
                tabAlias = tableName.substring(tableName.lastIndexOf(' ') + 1);
                isReq = true;
            } else {
                tabAliasCount = TeradataPatternHandler.getTabaliasCnt();
                tabAlias = "MigTblAlias" + tabAliasCount++;
                TeradataPatternHandler.setTabaliasCnt(tabAliasCount);
                // replace tablename with table alias
                String strTblname = Pattern.quote(tableName);
                fromUpdtbls = fromUpdtbls.replaceFirst(strTblname, (tableName
                        + " " + tabAlias));
                isReq = true;
            }
        } else {
            tabAlias = "";
            isReq = false;
            if (columns.contains(".")) {
                isReq = true;
            }
        }

        // To replace Tablename with table alias for grpByStr and selUpdStr
        selUpdStr = changeTblNmeToTblAlias(selUpdStr, tableName);
        grpByStr = changeTblNmeToTblAlias(grpByStr, tableName);

        if (isReq) {
            boolean bracketFlag =
                    QueryConversionUtility.doGetupdatedSubQryStr(columns, subQueryTrackMap, tabAlias, subQry);

            // "from" is written back because the FROM pattern consumed the keyword.
            sbuffOut.append(selUpdStr).append(" ").append("from").append(" ").append(fromUpdtbls).append(" ")
                    .append(setwhereAndOr).append(" ");
            if (bracketFlag) {
                sbuffOut.append("(");
            }
            if (extraBrcktFlag) {
                StringBuffer strbuf = new StringBuffer();
                while (brkCnt > 0) {
                    strbuf = strbuf.append("(");
                    brkCnt--;
                }
                sbuffOut.append(strbuf).append(notIn).append(" ").append(subQry).append(" ").append(grpByStr);
            } else {
                sbuffOut.append(notIn).append(" ").append(subQry).append(" ").append(grpByStr);
            }


        } else {
            // Reached only for several outer tables with an unqualified operand.
            throw new MigrationServiceException(
                    "The tool does not support the "
                    + "\"IN/NOT IN to EXISTS/NOT EXISTS conversion\" for "
                    + "the query in which its outer query refers multiple "
                    + "tables and the column(s) specified with IN / NOT IN "
                    + "operator do not have table reference.");
        }
    }

    /**
     * Function for checking join.
     * @return void
     * @throws MigrationServiceException
     *             the migration exception
     */

    private void checkJoin() throws MigrationServiceException {
        // Checked only for JOIN queries that are not SELF JOIN; every item split from the table
        // part and every operand column, with one outer bracket pair removed, must contain a dot.
        String column = null;
        Pattern patternJoin = Pattern.compile("(?i)(?<!\\w)join(?!\\w)");
        Matcher matcherJoin = patternJoin.matcher(fromUpdtbls);

        Pattern patternSelfJoin =
                Pattern.compile("(?i)(?<!\\w)self(?!\\w)\\s*(?:#S#\\d+#E#\\s*)*(?<!\\w)join(?!\\w)");

        Matcher matcherSelfJoin = patternSelfJoin.matcher(fromUpdtbls);
        if (matcherJoin.find() && !matcherSelfJoin.find()) {
            ColumnSplitter splitter = new ColumnSplitter();
            List<String> list = splitter.doGetAllColumns(fromUpdtbls);
            column = columns.trim();
            if (column.startsWith("(") && column.endsWith(")")) {
                // For example "(a.x, b.y)" is split as "a.x, b.y".
                column = column.substring(1, column.length() - 1);
            }
            checkColumnContainsDot(list);
            List<String> columnList = splitter.doGetAllColumns(column);
            checkColumnContainsDot(columnList);
        }

    }

    /**
     * Function for changing table name to its alias.
     * @param tableName
     *            Contains tablename
     * @param inputStr
     *            Contains SQL segment with table name
     * @return String with table name changed as table alias name
     */
    private String changeTblNmeToTblAlias(String inputStr, String tableName) {

        // The plain contains test skips the regex when no "table." text is present.
        String outputStr = inputStr;

        // check occurrence of table name followed by dot in input string
        if (inputStr.contains(tableName + ".")) {
            // Only whole-word occurrences directly followed by a dot are changed. For example,
            // with table "T", the text "T.a = NT.b" becomes "A.a = NT.b" when the alias is "A".
            outputStr = inputStr.replaceAll("(?<!\\w)" + Pattern.quote(tableName) + "(?=\\.)",
                    Matcher.quoteReplacement(tabAlias));
        }

        return outputStr;

    }

    /**
     * Function for checking column dot.
     * @param columnList
     *            Contains the columns to check for a table reference
     * @return void
     * @throws MigrationServiceException
     *             the migration exception
     */
    private void checkColumnContainsDot(List<String> columnList)
            throws MigrationServiceException {
        // The first item without a dot aborts the conversion; an empty list passes.
        for (String listColumn : columnList) {
            if (!listColumn.contains(".")) {
                throw new MigrationServiceException(
                        "The tool does not support the query in which its "
                        + "outer query refers multiple tables and the "
                        + "column(s) specified with IN / NOT IN operator "
                        + "do not have table reference.");
            }
        }
    }
}
