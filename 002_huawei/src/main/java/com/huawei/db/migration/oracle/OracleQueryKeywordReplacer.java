package com.huawei.db.migration.oracle;

import com.huawei.db.migration.exception.MigrationServiceException;
import com.huawei.db.migration.util.FeatureLoader;
import com.huawei.db.migration.util.QueryConversionUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Modifies the Oracle keyword queries and converts them to the equivalent GaussDB query.
 *
 */
public class OracleQueryKeywordReplacer {
    /**
     * Processes the 'Group By' and 'Having' clauses in the SELECT query. If the 'Group By' clause <br>
* comes after the 'Having' clause, they will be interchanged, to avoid GaussDB error.
     *
     * @param query      Contains the SELECT query to be converted.
     * @return the query input
     */
    public static String doChangeOrderofClause(String query) {
        String output=query;
        boolean isHaving=false;
        boolean isGroupBy=false;
        StringBuffer sbuf=new StringBuffer();
        int havingIdx=0;
        int groupIdx=0;
        if (QueryConversionUtility.isExactMatch(output,"having")){
            isHaving=true;
        }
        if (QueryConversionUtility.isExactMatch(output,"group")){
            isGroupBy=true;
        }
        if (isGroupBy && isHaving){
            havingIdx=QueryConversionUtility.getIndex(query, "having", 0);
            groupIdx=QueryConversionUtility.getIndex(query, " group ", 0);
            // The clauses are swapped only when both keywords are present and HAVING comes first.
            if(havingIdx<groupIdx){
                Pattern pattern = Pattern.compile("(?i)(having\\s+.*?)(group\\s+by\\s+(.*?))(order\\s+by\\s+.*|;|$)");
                Matcher matcher = pattern.matcher(output);
                String havingStr=null;
                String groupbByStr=null;
                String endStr=null;
                if (matcher.find()){
                    havingStr=matcher.group(1);
                    groupbByStr=matcher.group(2);
                    endStr=matcher.group(4);
                    // The query is rebuilt as the text before HAVING, then the GROUP BY part, a
                    // space, the HAVING part and the tail. For example, "select a from t having
                    // count(*)>1 group by a order by a" becomes "select a from t group by a
                    // having count(*)>1 order by a".
                    sbuf.append(output.substring(0,matcher.start(1)))
                    .append(groupbByStr).append(" ").append(havingStr).append(endStr);
                    output=sbuf.toString();
                }
            }
        }
        return output;
    }
    /**
     * Converts Oracle outer join(+) to GaussDB join syntax.
     *
     * @param query   Contains the SELECT query to be converted.
     * @return the query upated if the operator is found
     */
    public static String doChangeOptrInJoins(String query) {
        // The rewrite is skipped unless the supportJoinOperator feature property is true.
        if (!FeatureLoader.getBooleanProperty("supportJoinOperator")){
            return query;
        }
        String output=query;
        Map<String, String> subQryMap = new HashMap<String, String>(10);
        int joinQryCnt=1;
        String joinString="##JOINQRY##";
        String subQry=null;
        // Each pass replaces the text returned by doGetReplaceString for the part starting at the
        // first "( select" with a numbered placeholder such as ##JOINQRY##1. This way the
        // FROM/WHERE parse sees only the outer query. The loop ends only if that text is found in
        // output and contains the "( select". Without DOTALL, '.' does not cross line breaks.
        while(output.matches("(?i).*?\\(\\s*select\\s+.*?")){
            Pattern patSelect = Pattern.compile("(?i).*?(\\(\\s*select\\s+.*)");
            Matcher matchSelect = patSelect.matcher(output);
            if (matchSelect.find()){
                subQry = QueryConversionUtility.doGetReplaceString(matchSelect.group(1));
                subQryMap.put(joinString+joinQryCnt, subQry);
                output=output.replace(subQry, joinString+joinQryCnt);
                joinQryCnt++;
            }
        }
        if(output.matches(".*?\\(\\s*\\+\\s*\\).*")){
            output =doProcessJoinMd(output);
        }
        // Writing back under a key that already exists only changes a value, which is not a
        // structural change to a HashMap, so this put inside the entrySet loop does not throw
        // ConcurrentModificationException.
        for (Map.Entry<String, String> joinSubQry : subQryMap.entrySet()) {
            String joinSubQuery=joinSubQry.getValue();
            String key=joinSubQry.getKey();
            if(joinSubQuery.matches(".*?\\(\\s*\\+\\s*\\).*")){
                joinSubQuery=doProcessJoinMd(joinSubQuery);
                subQryMap.put(key, joinSubQuery);
            }
        }
        // Placeholders are expanded back from subQryMap, whose values by now include their own (+)
        // rewrites.
        output = QueryConversionUtility.doReplaceFunctionVariables(output, subQryMap,joinString);
        return output;
    }
    /**
     * To Process the only an outer Join Condition in the sub-Query/Query
     *
     * @param  outputQry contains the entire Query
     * @return the generated Query
     */
    private static String doProcessJoinMd(String outputQry) {
        String output = outputQry;
        StringBuffer outStr = new StringBuffer();
        String fromStr = null;
        String whereStr = null;
        String remainStr = null;
        String tempWhere = null;
        int fromIndex = QueryConversionUtility.toUpper(output).indexOf("FROM");
        if (fromIndex != -1) {
            // fromIndex + 5 keeps "FROM" and the one character after it in the prefix. The first
            // "FROM" anywhere in the text is used, in any letter case.
            outStr.append(output.substring(0, fromIndex + 5));
            output = output.substring(fromIndex + 5);
        }
        // Group 1 is the table list and group 2 the WHERE conditions. Group 3 is the tail from
        // GROUP BY, ORDER BY or ';', or the end of the text, and is carried through unchanged.
        Pattern queryPattern = Pattern.compile("(?i)(.*?)where\\s+(.*?)(group\\s+by\\s+.*|order\\s+by\\s+.*|$|;)");
        Matcher queryMatcher = queryPattern.matcher(output);
        if (queryMatcher.find()) {
            fromStr = queryMatcher.group(1);
            whereStr = queryMatcher.group(2);
            remainStr = queryMatcher.group(3);
            tempWhere = whereStr;
            fromStr = fromStr.replaceAll("(?i)(##SUBQUERY##\\d+__)", "$1 ");
            ArrayList<String> fromTables = new ArrayList<String>(Arrays.asList(fromStr.split(",")));
            // A single table has nothing to join, so only a comma-separated FROM list is
            // rewritten; otherwise the query is returned as it came.
            if (fromTables.size() > 1) {
                doGetJoinStr(outStr, remainStr, tempWhere, fromTables, fromStr);
                return outStr.toString();
            }
        }
        return outputQry;
    }
    /**
     * To Process the Query Details for Outer JoinConditions
     *
     * @param outStr receives the generated Query
     * @param remainStr contains the Remaining String in Query
     * @param tempWhereQry contains the Where Clause
     * @param fromTables contains the tables of the From Clause
     * @param fromStr contains the From Clause
     */
    private static void doGetJoinStr(StringBuffer outStr, String remainStr, String tempWhereQry,
        ArrayList<String> fromTables, String fromStr) {
        String tempWhere = tempWhereQry;
        List<String> tablesList = new ArrayList<String>(10);
        String patternJoin = "(?i).*?(?:^|(?<!\\w)and\\s|(?<!\\w)or\\s)(.*?\\(\\s*\\+\\s*\\).*?)"
            + "(?:(?<!\\w)and\\s|(?<!\\w)or\\s|$)";
        Pattern joinPattern = Pattern.compile(patternJoin);
        Matcher joinMatcher = joinPattern.matcher(tempWhere);
        String onStr = null;
        String whereToScan = tempWhere;
        boolean tableJoinFlag = false;
        Matcher matcherTable = null;
        Set<String> tabSet = null;
        String joinType = null;

        while (joinMatcher.find()) {
            onStr = joinMatcher.group(1).trim();
            // The lazy match can start at an earlier AND/OR boundary and take in several
            // conditions. The greedy strip keeps only the text after the last connector, which is
            // the part holding (+).
            if (onStr.matches("(?i).*(\\s+and\\s+|\\s+or\\s+).*")) {
                onStr = onStr.replaceAll("(?i).*(\\s+and\\s+|\\s+or\\s+)", "");
            }
            // Every word directly before a '.' is taken as a table qualifier. LinkedHashSet keeps
            // first-seen order and drops repeats, so "a.id = b.id(+)" yields [a, b].
            matcherTable = Pattern.compile(".*?(\\w+)\\.").matcher(onStr);
            tabSet = new LinkedHashSet<String>(10);
            while (matcherTable.find()) {
                tableJoinFlag = true;
                tabSet.add(matcherTable.group(1));
            }
            if (tabSet.size() > 0) {
                String tab1 = null;
                String tab2 = null;
                List<String> list = new ArrayList<String>(tabSet);
                int equalIdx = doGetEqualIdx(onStr);
                if (list.size() > 1) {
                    tab1 = list.get(0);
                    tab2 = list.get(1);
                } else {
                    // When only one table is qualified, its position before or after the operator
                    // decides whether it is the first or second join table. The other one stays
                    // null.
                    if (onStr.indexOf(list.get(0)) < equalIdx) {
                        tab1 = list.get(0);
                        tab2 = null;
                    } else {
                        tab1 = null;
                        tab2 = list.get(0);
                    }
                }
                // The side carrying (+) is the optional one. "a.id = b.id(+)" has '+' after '='
                // and gives a LEFT join of a to b, while "a.id(+) = b.id" gives RIGHT. With no
                // comparison operator equalIdx is -1, and the join stays LEFT.
                joinType = "LEFT";
                if (onStr.indexOf('+') < equalIdx) {
                    joinType = "RIGHT";
                }
                tablesList = updateTableJoin(tab1, tab2, fromTables, onStr, joinType);
                tempWhere = tempWhere.replace(onStr, "").trim();
                tempWhere = doGetWhere(tempWhere);
            }
            // whereToScan is a separate copy that loses each handled condition, and the
            // matcher is rebuilt on it, so each pass finds the next (+) condition. The captured
            // text always contains "(+)", so every pass shortens the string and the loop ends.
            whereToScan = whereToScan.replace(onStr, "").trim();
            whereToScan = doGetWhere(whereToScan);
            joinMatcher = joinPattern.matcher(whereToScan);
        }
        String tablesJoin = updateTablesJoin(tablesList);
        // replaceAll does not re-scan its own output, so "and and and" becomes "AND and" in one
        // pass. The loop repeats until no doubled AND is left.
        while (tempWhere.matches("(?i).*(?<!\\w)(and\\s+and)(?!\\w).*")) {
            tempWhere = tempWhere.replaceAll("(?i)(?<!\\w)(and\\s+and)(?!\\w)", "AND");
        }
        doGetJoinOutStr(outStr, remainStr, tempWhere, fromStr, tableJoinFlag, tablesJoin);
    }
    /**
     * To Process the Join Conditions in the From Clause
     *
     * @param tablesList contains the tables and their Join Conditions
     * @return the comma separated tables
     */
    private static String updateTablesJoin(List<String> tablesList) {
        String tablesJoin = null;
        StringBuffer tables = new StringBuffer();
        for (String table : tablesList) {
            if (!table.isEmpty()) {
                tables.append(table).append(",");
            }
        }
        tablesJoin = tables.toString();
        if (tablesJoin.endsWith(",")) {
            tablesJoin = tablesJoin.substring(0, tablesJoin.length() - 1);
        }
        return tablesJoin;
    }
    /**
     * To Process the Query with formed Join Conditions
     *
     * @param outStr contains the Initial Query
     * @param  remainStr contains the Remaining String in Query
     */
    private static void doGetJoinOutStr(StringBuffer outStr, String remainStr, String tempWhere, String fromStr,
        boolean tableJoinFlag, String tablesJoin) {
        // tableJoinFlag is set exactly when some (+) condition named a qualified table, which is
        // also when tablesList was filled. Otherwise the original FROM list and WHERE text are
        // emitted. An empty remaining WHERE drops the keyword.
        if (tableJoinFlag) {
            if (!tempWhere.isEmpty()) {
                outStr.append(tablesJoin).append(" ").append(" where ").append(tempWhere).append(" ").append(remainStr);
            } else {
                outStr.append(tablesJoin).append(" ").append(remainStr);
            }
        } else {
            outStr.append(fromStr).append(" ").append(" where ").append(tempWhere).append(" ").append(remainStr);
        }
    }
    /**
     * To Find The Index For Join Conditions Equal Operator
     *
     * @param onStr contains the Join Condition
     * @return the Output Index
     */
    private static int doGetEqualIdx(String onStr) {
        // '=' is preferred, with '<' and then '>' as fallbacks; -1 means there is no operator.
        int equalIdx = onStr.indexOf('=');
        if (equalIdx == -1) {
            equalIdx = onStr.indexOf('<');
        }
        if (equalIdx == -1) {
            equalIdx = onStr.indexOf('>');
        }
        return equalIdx;
    }
    /**
     * To Formulte Where Clause in Query
     *
     * @param  tempWhereQry contains the Join Condition
     */
    private static String doGetWhere(String tempWhereQry) {
        String tempWhere = tempWhereQry;
        String tmpWhereTolwr;
        if (!tempWhere.isEmpty() && !tempWhere.equals(";")) {
            tmpWhereTolwr = QueryConversionUtility.toLower(tempWhere);
            // A whole-word AND/OR left dangling at either end after a condition is cut out is
            // stripped here.
            // The space checks stop the loops when a single word remains, and a lone ";" is
            // returned as it is.
            while (tmpWhereTolwr.matches("(?s)(and|or)(?!\\w).*")) {
                int spaceIndex = tempWhere.indexOf(' ');
                if (spaceIndex == -1) {
                    break;
                }
                tempWhere = tempWhere.trim().substring(spaceIndex);
                tmpWhereTolwr = QueryConversionUtility.toLower(tempWhere).trim();
            }
            while (tmpWhereTolwr.matches("(?s).*(?<!\\w)(and|or)")) {
                int spaceIndex = tempWhere.lastIndexOf(' ');
                if (spaceIndex == -1) {
                    break;
                }
                tempWhere = tempWhere.trim().substring(0, spaceIndex);
                tmpWhereTolwr = QueryConversionUtility.toLower(tempWhere).trim();
            }
        }
        return tempWhere;
    }
    /**
     * To Formulte Table Clause in Query
     *
     * @param  tabList contains the Join Table
     * @param  onCondQry contains the ON Condition
     * @param joinType- contains the Type of Join
     * @return the updated Table List
       */
    private static List<String> updateTableJoin(String table1, String table2, List<String> tabList, String onCondQry,
        String joinType) {
        String onCond = onCondQry;
        // 1000 marks a table not found in the FROM list, so a list of 1000 or more tables would be
        // misread. At least one of the two indexes must be found, or the get calls in
        // updTblLstUsingJoin throw IndexOutOfBoundsException.
        int tabIndex1 = 1000;
        int tabIndex2 = 1000;
        String tab = null;
        int tabSize = tabList.size();

        for (int iIndex = 0; iIndex < tabSize; iIndex++) {
            tab = tabList.get(iIndex);
            if (tabIndex1 == 1000 && QueryConversionUtility.isExactMatch(tab, table1)) {
                tabIndex1 = iIndex;
            }
            if (tabIndex2 == 1000 && QueryConversionUtility.isExactMatch(tab, table2)) {
                tabIndex2 = iIndex;
            }
        }
        // The (+) markers are dropped because the condition moves into an ON clause.
        onCond = onCond.replaceAll("\\(\\s*\\+\\s*\\)", "");
        updTblLstUsingJoin(tabList, onCond, joinType, tabIndex1, tabIndex2);
        // List.remove(Object) drops only the first empty slot. Each later call recomputes its
        // indexes from the shortened list, so no stale index is used.
        tabList.remove("");
        return tabList;
    }
    /**
     * Updating the Table and where Condition based on Presence of Join Tables
     *
     * @param  onCond contains the Join ON Table
     * @param joinType- contains the Type of Join
     * @param  tabList contains the Table List
     * @param tabIndex1- contains the Index of First Join table
     * @param tabIndex2- contains the Index of Second Join Table to Update
     */
    private static void updTblLstUsingJoin(List<String> tabList, String onCond, String joinType, int tabIndex1,
        int tabIndex2) {
        String tempTable = null;
        // The first table is not in the FROM list. If the second table's entry already holds an
        // outer join, the condition is ANDed onto it; otherwise the first FROM entry other than
        // the second table is joined to it and takes the joined text.
        if (tabIndex1 == 1000) {
            if (tabList.get(tabIndex2).contains("OUTER JOIN")) {
                tempTable = new StringBuilder().append(tabList.get(tabIndex2)).append(" ").append("and").append(" ")
                    .append(onCond).toString();
                tabList.set(tabIndex2, tempTable);
            } else {
                int firstIdx = tabIndex2 == 0 ? 1 : 0;
                tempTable = tabList.get(firstIdx) + " " + joinType + " OUTER JOIN " + tabList.get(tabIndex2) + " on "
                    + onCond;
                tabList.set(tabIndex2, "");
                tabList.set(firstIdx, tempTable);
                tempTable = "";
            }
        } else if (tabIndex2 == 1000) {
            if (tabList.get(tabIndex1).contains("OUTER JOIN")) {
                tempTable = new StringBuilder().append(tabList.get(tabIndex1)).append(" ").append("and").append(" ")
                    .append(onCond).toString();
                tabList.set(tabIndex1, tempTable);
            } else {
                int firstIdx = tabIndex1 == 0 ? 1 : 0;
                tempTable = tabList.get(tabIndex1) + " " + joinType + " OUTER JOIN " + tabList.get(firstIdx) + " on "
                    + onCond;
                tabList.set(tabIndex1, "");
                tabList.set(firstIdx, tempTable);
                tempTable = "";
            }
        } else if (tabIndex1 != tabIndex2) {
            // The tables are in different entries, so the second entry is folded into the first as
            // "t1 LEFT|RIGHT OUTER JOIN t2 on cond" and its own slot is cleared. updateTablesJoin
            // skips cleared slots.
            tempTable = tabList.get(tabIndex1) + " " + joinType + " OUTER JOIN " + tabList.get(tabIndex2) + " on "
                + onCond;
            tabList.set(tabIndex2, "");
            tabList.set(tabIndex1, tempTable);
        } else {
            tempTable = new StringBuilder().append(tabList.get(tabIndex1)).append(" ").append("and").append(" ")
                .append(onCond).toString();
            // Both qualifiers resolved to the same FROM entry, so the slot is cleared first and
            // then overwritten. This order is what keeps the ANDed condition; swapping the two
            // sets would leave the slot empty.
            tabList.set(tabIndex2, "");
            tabList.set(tabIndex1, tempTable);
        }
    }
    /**
     *  puts double quotes around the position keyword in the parameters of a procedure/function
     * @param declareQry input declare query
     * @return declare query with quoted position keyword
     */
    public static String positionWithQuotes(String declareQry) {
        String declare = declareQry;
        StringBuffer sb = new StringBuffer();
        int startIdx = 0;
        int tempIdx = 0;
        int endIdx = 0;
        Pattern getParams = Pattern.compile("(?i)(?:procedure|function).*?\\(.*(?:position).*\\).*");
        Matcher getParemsMatcher = getParams.matcher(declare);
        String params = null;
        if (getParemsMatcher.find()) {
            params = getParemsMatcher.group();
            tempIdx = getParemsMatcher.start();
            endIdx = getParemsMatcher.end();
            params = QueryConversionUtility.doReplaceSpecificGrp(params,
                "(?<!\\w)position(?!\\w)", "\"", "\"", 0, true).trim();
            sb.append(declare.substring(startIdx, tempIdx));
            sb.append(params).append(declare.substring(endIdx));
            declare = sb.toString();
        }
        return declare;
    }
    /**
     * To comment out the NOCOPY keyword in the parameters
     *
     * @param declareQry - declare section query.
     * @return Output declare section Query.
     */
    public static String commentNocopy(String declareQry) {
        String declare = declareQry;
        StringBuffer sb = new StringBuffer();
        int startIdx = 0;
        int tempIdx = 0;
        int endIdx = 0;
        Pattern getParams = Pattern.compile("(?i)(?:procedure|function).*?\\((.*?)\\).*");
        Matcher getParemsMatcher = getParams.matcher(declare);
        String params = null;
        if (getParemsMatcher.find()) {
            params = getParemsMatcher.group(1);
            tempIdx = getParemsMatcher.start(1);
            endIdx = getParemsMatcher.end(1);
            if (QueryConversionUtility.containsCheck(params, "nocopy")) {
                params = QueryConversionUtility.doReplaceSpecificGrp(params, "(?<!\\w)nocopy(?!\\w)",
                    "/*", "*/", 0, true);
            }
            sb.append(declare.substring(startIdx, tempIdx));
            sb.append(params).append(declare.substring(endIdx));
            declare = sb.toString();
        }
        return declare;
    }
    /**
     * To convert PLS_INTEGER Data type to INTEGER
     *
     * @param declareQry - declare section query.
     * @return Output declare section Query.
     */
    public static String changePlsIntegerToInteger(String declareQry) {
        String declare = declareQry;
        if (QueryConversionUtility.containsCheck(declare, "PLS_INTEGER")) {
            // A whitespace character is required before the type, and whitespace after it is
            // absorbed, so "x PLS_INTEGER;" becomes "x INTEGER ;".
            declare = declare.replaceAll("(?i)\\sPLS_INTEGER\\s*", " INTEGER ");
        }
        return declare;
    }
    /**
     * To replace package names used in the select list with their synonyms
     *
     * @param outputQry -  contains the entire Query.
     * @return Output Query.
     */
    public static String synonymPackage(String outputQry, Map<String, String> createTypesDDL) {
        String output = outputQry;
        String key = null;
        Pattern fromClass = Pattern.compile("(?i)select.*?from");
        // Only the first pckg-prefixed name in each SELECT…FROM span is looked up, and its
        // replacement applies to the whole query.
        Pattern pckgPattern = Pattern.compile("(?i)(pckg\\w+)\\.");
        Matcher matcherFrom = fromClass.matcher(output);
        String selFrom = null;
        while (matcherFrom.find()) {
            selFrom = matcherFrom.group();
            Matcher match = pckgPattern.matcher(selFrom);
            if (match.find()) {
                key = match.group(1);
                output = doRplSynWithTable(output, createTypesDDL, key);
            }
        }
        return output;
    }
    /**
     * To replace the key with its synonym value, if one is defined
     *
     * @param outputQry -  contains the entire Query.
     * @param key key value
     * @return Output Query.
     */
    public static String doRplSynWithTable(String outputQry, Map<String, String> createTypesDDL, String key) {
        String output = outputQry;
        String value = null;
        // Synonyms are keyed by the upper-cased name plus "_SYNONYM"; if there is no entry, the
        // query is left unchanged.
        String synonym = QueryConversionUtility.toUpper(key) + "_SYNONYM";
        value = createTypesDDL.get(synonym);
        if (value != null) {
            output = QueryConversionUtility.replaceAll(output, "(?<!\\w)" + key + "(?!\\w)", value);
        }
        return output;
    }
    /**
     * To covert assignment to insert statement
     *
     * @param beginQry - input assignment query.
     * @param table - fetch table name
     * @return Output assignment query.
     */
    public static String replaceAssignmentWithInsert(String beginQry, String table) {
        String input = beginQry;
        // table is placed into the regex unescaped, so it must not contain regex metacharacters.
        Pattern patternFetchAssignment = Pattern.compile("(?i)((?<!\\w)" + table
            + "\\s*\\(\\s*(\\w+)\\s*\\)\\s*\\.(\\w+)\\s*:=(.+?);)");
        Matcher assignmentMatcher = patternFetchAssignment.matcher(input);
        Map<String, Map<String, String>> assignmentMap = new HashMap<String, Map<String, String>>(10);
        String name = null;
        String colName = null;
        String colValue = null;
        Map<String, String> colMap = null;
        // The first pass groups assignments by the index inside the parentheses. LinkedHashMap
        // keeps the order in which columns are first assigned; a repeated column keeps its
        // position but takes the last value.
        while (assignmentMatcher.find()) {
            name = assignmentMatcher.group(2).trim();
            colName = assignmentMatcher.group(3).trim();
            colValue = assignmentMatcher.group(4).trim();
            colMap = assignmentMap.get(name);
            if (colMap == null) {
                colMap = new LinkedHashMap<String, String>(10);
                assignmentMap.put(name, colMap);
            }
            colMap.put(colName, colValue);
        }
        assignmentMatcher = patternFetchAssignment.matcher(input);
        Set<String> processed = new HashSet<String>(10);
        String insertQuery = null;
        int index;
        // The second pass puts one INSERT before the first assignment for each index and removes
        // the assignments. The matcher is rebuilt after every edit. For example, "t(i).a := 1;
        // t(i).b := 2;" becomes "INSERT INTO  t (a, b, typ_idx_col) values (1, 2, i); ".
        while (assignmentMatcher.find()) {
            name = assignmentMatcher.group(2).trim();
            index = assignmentMatcher.start();
            if (!processed.contains(name)) {
                colMap = assignmentMap.get(name);
                insertQuery = formUDTInsertQuery(table, name, colMap);
                input = input.substring(0, index) + insertQuery + input.substring(index);
                processed.add(name);
            } else {
                // String.replace removes every identical occurrence of this assignment, not only
                // the one matched.
                input = input.replace(assignmentMatcher.group(1), "");
            }
            assignmentMatcher = patternFetchAssignment.matcher(input);
        }
        return input;
    }
    /**
     * To form insert statement
     *
     * @param table - fetch table name
     * @return Output insert statement.
     */
    static String formUDTInsertQuery(String table, String name, Map<String, String> colMap) {
        StringBuffer sb = new StringBuffer();
        sb.append("INSERT INTO ").append(" ").append(table).append(" ").append("(");
        String colName = null;
        String colValue = null;
        for (Map.Entry<String, String> col : colMap.entrySet()) {
            colName = col.getKey();
            sb.append(colName);
            sb.append(",");
            sb.append(" ");
        }
        // typ_idx_col takes the index expression. It comes last in both lists, so columns and
        // values stay aligned.
        sb.append("typ_idx_col").append(")").append(" ").append("values").append(" ").append("(");
        for (Map.Entry<String, String> col : colMap.entrySet()) {
            colValue = col.getValue();
            sb.append(colValue);
            sb.append(",");
            sb.append(" ");
        }
        sb.append(name).append(")").append(";");
        return sb.toString();
    }
    /**
     * To remove sys package name
     *
     * @return removal statement.
     */
    public static String removeSys(String beginQry) {
        String begin = beginQry;
        Pattern sysDbmsPat = Pattern.compile("(?i)((?<!\\w)sys\\.dbms_job(?!\\w))");
        Matcher sysDbmsMatch = sysDbmsPat.matcher(begin);
        String sysDbms = null;
        if (sysDbmsMatch.find()) {
            sysDbms = sysDbmsMatch.group(1);
            // Every occurrence with exactly the spelling of the first match is replaced; other
            // letter cases are left as they are.
            begin = begin.replace(sysDbms, "dbms_job");
        }
        return begin;
    }
    /**
     * To append quotes for guass Keywords present in the declare section of procedure/function.
     *
     * @param declare - declare section query.
     * @return Output declare section Query.
     */
    public static String doputQuotesforGuassKeywords(String declare) {
        String output = declare;
        String[] arr = null;
        String varibles = null;
        String[] varLst = null;
        String dataType = null;
        String typeStr = null;
        String outputLowr = QueryConversionUtility.toLower(output);
        String typeStrBfrPercent;
        String typeStrAftrPercent;
        String typeStrBtw;

        if (outputLowr.contains(" is ") || outputLowr.contains(" as ")) {
            // The declarations are the text between the first and second standalone IS/AS outside
            // a comment. If there are fewer than two parts, the input is returned unchanged.
            arr = output.split("(?i)(?<!\\w)(is|as)(?!\\w)(?![^\\/*]*\\*\\/)");
            if (arr.length < 2) {
                return output;
            }
            varibles = arr[1];
            varLst = varibles.split(";(?![^\\/*]*\\*\\/)");
            for (String var : varLst) {
                if (!var.trim().isEmpty() && !var.startsWith("/*") && !var.startsWith("*/")) {
                    var = var.replaceAll("(?i)#S#\\d+#E#", "").trim();
                    if (var.contains(" ")) {
                        dataType = var.substring(var.lastIndexOf(' ')).trim();
                        // Only types containing '%' are handled. "v emp.type%TYPE" gives typeStr
                        // "type" and typeStrBtw "emp.", and becomes "v emp."type"%TYPE".
                        if (!dataType.isEmpty() && dataType.contains("%")) {
                            typeStrBfrPercent = dataType.substring(0, dataType.indexOf("%"));
                            typeStrAftrPercent = dataType.substring(dataType.indexOf("%"));
                            typeStr = getTypeStr(typeStrBfrPercent);
                            typeStrBtw = getTypeStrBtw(typeStrBfrPercent);
                            output = getOutputStr(output, typeStr, typeStrBtw, dataType, typeStrAftrPercent);
                        }
                    }
                }
            }
        }
        return output;
    }
   /**
    * The method gets the data type before "."
    *
    * @param typeStrBfrPercent- Construct type before"%"
    * @return the qualifier with its ".", or "" without a '.'.
    */
    private static String getTypeStrBtw(String typeStrBfrPercent) {
        String typeStrBtw = "";
        if (typeStrBfrPercent.contains(".")) {
            typeStrBtw = typeStrBfrPercent.substring(0, typeStrBfrPercent.indexOf('.') + 1).trim();
        }
        return typeStrBtw;
    }
   /**
    * The method gets the data type after "."
    *
    * @param typeStrBfrPercent- Construct type before"%"
    * @return the type name, or null without a '.'.
    */
    private static String getTypeStr(String typeStrBfrPercent) {
        String typeStr = null;
        if (typeStrBfrPercent.contains(".")) {
            typeStr = typeStrBfrPercent.substring(typeStrBfrPercent.indexOf('.') + 1).trim();
        }
        return typeStr;
    }

   /**
    * The method is changes the output string.
    *
    * @param outputQry - the input string
    * @param typeStr - input data type
    * @param typeStrBtw - realtion with keyword
    * @param dataType- type of the string
    * @param typeStrAftrPercent- type from "%" onwards
    * @return the output string.
    */
    private static String getOutputStr(String outputQry, String typeStr, String typeStrBtw, String dataType,
        String typeStrAftrPercent) {
        String output = outputQry;
        String varLowr;
        String varRpl;
        String varReplacement;
        // matches() needs the whole name to be one of these words. Every occurrence of dataType in
        // the query is then replaced, not only the one in this declaration.
        if (typeStr != null && typeStr.matches(
            "(?i)(?<!\\w)(type|minvalue|maxvalue|begin|end|function|offset)(?!\\w)")) {
            varLowr = QueryConversionUtility.toLower(typeStr).trim();
            varLowr = "\"" + varLowr + "\"";
            varRpl = typeStrBtw + varLowr + typeStrAftrPercent;
            varReplacement = dataType.replace(dataType, varRpl);
            output = output.replace(dataType, varReplacement);
        }
        return output;
    }

    /**
     * the method check the input string reference with MDSYS.MBRCOORDLIST,MDSYS.SDO_GEOMETRY,GEOMETRY
     *
     * @param input input query
     * @return String with string replace.
     */

    public static String doReplaceSystemUnsupportedParameter(String input, String originalInput) {
        String output = input;
        String fileName = "";

        if (!QueryConversionUtility.isGaus100()) {
            fileName = "features-oracle.properties";
        } else {
            fileName = "features-oracle-gaussdbt.properties";
        }

        /* Stores quotes and its corresponding replaced unique string in map */
        Map<String, String> quoteMap = new LinkedHashMap<String, String>(10);
        // Quoted literals are swapped out first so names inside them are not rewritten; they are
        // restored at the end.
        output = QueryConversionUtility.getSingleDoubleQuoteMap(output, quoteMap);
        String replaceString;
        if (QueryConversionUtility.containsCheck(output, "MDSYS.MBRCOORDLIST")) {
            // A configured value of "None" means there is no mapping, and the conversion stops
            // with MigrationServiceException.
            if ("None".equalsIgnoreCase(FeatureLoader.getStringProperty("MDSYS.MBRCOORDLIST"))) {
                output = originalInput;
                throw new MigrationServiceException(
                    "There is no equivalent datatype available in GaussDB for MDSYS.MBRCOORDLIST."
                        + "Please specify the appropriate data type for the configuration parameter "
                        + "\"MDSYS.MBRCOORDLIST\" in " + fileName + ".");
            }
            replaceString = FeatureLoader.getStringProperty("MDSYS.MBRCOORDLIST");
            output = output.replaceAll("(?i)(?<!\\w)(MDSYS.MBRCOORDLIST)(?!\\w)", replaceString);
        }

        // SDO_GEOMETRY is replaced before the GEOMETRY scan, which takes GEOMETRY only as a whole
        // word.
        if (QueryConversionUtility.containsCheck(output, "MDSYS.SDO_GEOMETRY")) {
            if ("None".equalsIgnoreCase(FeatureLoader.getStringProperty("MDSYS.SDO_GEOMETRY"))) {
                output = originalInput;
                throw new MigrationServiceException(
                    "There is no equivalent datatype available in GaussDB for MDSYS.SDO_GEOMETRY."
                        + " Please specify the appropriate data type for the configuration parameter  "
                        + "\"MDSYS.SDO_GEOMETRY\" in " + fileName + ".");
            }
            replaceString = FeatureLoader.getStringProperty("MDSYS.SDO_GEOMETRY");
            output = output.replaceAll("(?i)(?<!\\w)(MDSYS.SDO_GEOMETRY)(?!\\w)", replaceString);
        }

        if (QueryConversionUtility.containsCheck(output, "GEOMETRY")) {
            output = checkGeometryType(output, fileName);
        }

        output = QueryConversionUtility.getRplFromMap(output, quoteMap, "(##QUOTE##\\d+#)");
        quoteMap.clear();
        return output;
    }

    /**
     * the method check the geometry datatype reference.
     * @param input
     *            query
     * @return input query with replace geometrytype.
     */
    private static String checkGeometryType(String input, String fileName) {
        Pattern pattern = Pattern.compile("(?i)(?<!\\w)GEOMETRY(?!\\w)(\\s+(?:#s#\\d+#e#\\s*)?\\w+)?");
        String output = input;
        Matcher matcher = pattern.matcher(output);
        int startIdx = 0;
        int tempIdx = 0;
        int endIdx = 0;
        StringBuffer sb = new StringBuffer();
        // Only a bare GEOMETRY, one not followed by whitespace and a word, is replaced. If the
        // property is "None", a bare GEOMETRY throws.
        while (matcher.find()) {
            String geometry = matcher.group(1);
            if (geometry == null) {
                if (!"None".equalsIgnoreCase(FeatureLoader.getStringProperty("GEOMETRY"))) {
                    tempIdx = matcher.start();
                    endIdx = matcher.end();
                    sb.append(output.substring(startIdx, tempIdx));
                    String replaceString;
                    replaceString = FeatureLoader.getStringProperty("GEOMETRY");
                    String matcherString = matcher.group();
                    matcherString = matcherString.replace(matcherString, replaceString);
                    sb.append(matcherString);
                    startIdx = endIdx;
                } else {
                    throw new MigrationServiceException(
                        "There is no equivalent datatype available in GaussDB for GEOMETRY."
                            + " Please specify the appropriate data type for the configuration parameter "
                            + " \"GEOMETRY\" in " + fileName + ".");
                }
            }
        }
        // If nothing was replaced, endIdx is still 0 and the whole input is copied.
        sb.append(output.substring(endIdx));
        output = sb.toString();
        return output;
    }

    /**
     * the method check the prompt string replace with \echo.
     * @param input
     *            prompt statement query
     * @return input query with replace.
     */
    public static String doReplacePromptKeywordToEcho(String input) {
        String output = input.trim();
        int startIndex = 0;
        int endIndex = 0;
        String keyword = null;

        // A leading #S#n#E# marker is skipped; the +3 is the length of "#E#".
        if (output.startsWith("#S#")) {
            startIndex = QueryConversionUtility.getIndex(output, "#E#", 0) + 3;
        }

        endIndex = output.indexOf(' ');
        if (endIndex != -1) {
            keyword = output.substring(startIndex, endIndex);
        }

        // An empty keyword means a space follows the marker, so the search moves on by one
        // character.
        if (keyword != null && keyword.isEmpty()) {
            startIndex = startIndex + 1;
            endIndex = QueryConversionUtility.getIndex(output, " ", startIndex);
            if (endIndex != -1) {
                keyword = output.substring(startIndex, endIndex);
            }
        }

        // The keyword is compared in lower case, so "PROMPT hello" becomes "\echo hello".
        if ("prompt".equals(QueryConversionUtility.toLower(keyword))) {
            StringBuffer strbuf = new StringBuffer(output);
            strbuf.replace(startIndex, endIndex, "\\echo");
            output = strbuf.toString();
        }
        return output;
    }
}
