/*
 * Rewrites a parsed SELECT that uses ROLLUP, CUBE or GROUPING SETS into a UNION ALL of plain GROUP
 * BY queries. In each branch the grouping elements left out become null and GROUPING or
 * GROUPING_ID calls become constants. doGrpingFn reads clause texts from parserMap, normalises the
 * select list, and moves rank, ratio and grouping expressions into aliased columns. It then builds
 * the union in one of three handlers through doFrameGrpingQry and writes groupFn, columnList,
 * orderby and havingClause back, with QUALIFY and TOP handling around it. replaceValMap maps
 * placeholder keys to their expressions and is read and rewritten along the way.
 */
package com.huawei.db.migration.common.features;

import com.huawei.db.migration.exception.MigrationServiceException;
import com.huawei.db.migration.util.ColumnSplitter;
import com.huawei.db.migration.util.ErrorLoggerUtility;
import com.huawei.db.migration.util.QueryConversionUtility;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GroupingFeature {

    private static final Logger logger = LogManager.getLogger(GroupingFeature.class);
    /**
     * Next number for generated func_aliasN names; doRplGrping and doModifyGroupingCol both take
     * from it and it is never reset, so generated names stay distinct across all calls made on the
     * same instance.
     */
    private int aliasCount = 1;
    /**
     * Compiled on first use in doAddAggColsInColsLst and reused afterwards; it captures from a
     * RATIO_TO_REPORT( call that is not preceded by a word character up to the end of the text.
     */
    private Pattern ratioToReportPattern;
    /**
     * Compiled on first use in doGetRankOuterQry, where it cuts a trailing AS keyword off a column
     * expression.
     */
    private Pattern asPattern;

    /**
     * This method is to handle grouping features - rollup,cube,grouping sets.
     * @param parserMap
     * @param replaceValMap
     * @param aliasColumnMap
     * @return boolean
     */
    public boolean doGrpingFn(Map<String, String> parserMap,
            Map<String, String> replaceValMap, Map<String, String> aliasColumnMap) {
        logger.debug("Grouping Function enabled");
        // Clause texts come from the parser under fixed keys; orderby and havingClause are
        // overwritten in the same map further down, so their incoming values are read here first.
        String grpElmnts = parserMap.get("grpelement");
        String columns = parserMap.get("aliascolumnname");
        String query = parserMap.get("sqlquery");
        String fromStr = parserMap.get("from");
        String orderByStr = parserMap.get("orderby");
        String havingStr = parserMap.get("havingClause");
        String qualifyStr = null;
        // The QUALIFY condition is looked for in from, then orderby, grpelement and havingClause,
        // stopping at the first clause that holds it; each local copy is re-read because
        // doRplQualify writes the shortened clause back into parserMap.
        if (QueryConversionUtility.containsCheck(query, "qualify")) {
            qualifyStr = doRplQualify("from", parserMap);
            fromStr = parserMap.get("from");
            if (qualifyStr == null) {
                qualifyStr = doRplQualify("orderby", parserMap);
                orderByStr = parserMap.get("orderby");
            }
            if (qualifyStr == null) {
                qualifyStr = doRplQualify("grpelement", parserMap);
                grpElmnts = parserMap.get("grpelement");
            }
            if (qualifyStr == null) {
                qualifyStr = doRplQualify("havingClause", parserMap);
                havingStr = parserMap.get("havingClause");
            }
        }

        // When HAVING uses GROUPING, the whole condition moves to havingGrp with its spacing
        // compacted and havingStr is emptied, so no union branch repeats it;
        // doUpdHavingClauseInMap later turns it into a WHERE over the combined rows.
        String havingGrp = null;
        if (QueryConversionUtility.containsCheck(havingStr, "grouping")) {
            havingGrp = setHavingGrpValue(havingStr);
            havingStr = "";
        }
        // Aliases are added before the list is split: duplicated qualified names get table_column
        // aliases recorded in aliasColumnMap, and GROUPING calls without an alias get
        // grping_AliasN, so later steps can refer to those columns by name.
        columns = dpPutColAliasForCols(aliasColumnMap, columns);

        ColumnSplitter splitter = new ColumnSplitter();
        List<String> colNames = splitter.doGetAllColumns(columns);
        // Keys of rank, row_number and ratio_to_report expressions; these leave the inner select
        // list and are placed in the outer column list instead.
        List<String> rankRowList = getRankList(replaceValMap, query);
        // Snapshot taken before ratio arguments are added; getColAliasNames subtracts it to find
        // out which columns were added.
        List<String> colNamesTemp = new ArrayList<String>(colNames);
        Boolean isColAdded = doAddAggColsInColsLst(replaceValMap, colNames);
        // Snapshot after the additions. getColAliasNames shrinks this very list in place to only
        // the added columns, and the same list is later handed on as addedCols so those helper
        // columns are dropped from the outer column list; it must therefore pass through
        // getColAliasNames before handleGroupingFn.
        List<String> colNamesAddedTemp = new ArrayList<String>(colNames);
        // Runs after both snapshots and before the alias list is built, so rank columns are absent
        // from the inner select and from colAliasNames until doGetRankOuterQry reinserts them at
        // their recorded positions.
        doRmvRnkColFrmColumns(rankRowList, colNames);
        List<String> colAliasNames = getColAliasNames(colNames, colNamesTemp, isColAdded, colNamesAddedTemp);
        // colNames is replaced by a copy that may gain func_alias columns and lose the columns
        // whose expressions held GROUPING calls.
        colNames = getColLstByRmvGrpCols(replaceValMap, colNames, colAliasNames);
        // This step and the order by conversion below can both append func_alias columns to
        // colNames, so they must run before setColNames fixes the list that every union branch
        // selects.
        havingGrp = doUpdHavingClauseInMap(parserMap, havingGrp, colNames);
        orderByStr = setOrderByStrValue(orderByStr, colNames);
        grpElmnts = setGrpElements(grpElmnts);

        // One entry per grouping element; these entries give both the GROUP BY list of each branch
        // and the columns nulled in it.
        List<String> grpList = splitter.doGetAllColumns(grpElmnts);
        // Appends the grouping elements to the select list, so every branch outputs them, or null
        // in their place.
        colNames = setColNames(colNames, grpList);

        // isSuccess starts true and handleGroupingFn only ever sets it to true, so this method
        // returns true whenever it returns normally; an unsupported grouping function instead
        // leaves groupFn unset by handleGroupingFn.
        boolean isSuccess = true;
        isSuccess = handleGroupingFn(parserMap, replaceValMap, isSuccess, fromStr, havingStr,
                colNames, rankRowList, colNamesAddedTemp, colAliasNames, grpList);

        // Rewrites the outer order by against aliasColumnMap and strips table qualifiers such as
        // t1. from it.
        orderByStr = setOrderByValueToParseMap(parserMap, aliasColumnMap, orderByStr);
        // Must follow handleGroupingFn, because getQualifyOutQry wraps the groupFn value stored
        // there, and must precede the TOP handling, which reads the havingGrp and colAliasNames
        // changed here.
        havingGrp = doGetHavGrpFrmQualify(parserMap, aliasColumnMap,
                qualifyStr, havingGrp, colAliasNames);

        // A non-null TopValue means the query carried a TOP clause; TopFunction holds its
        // modifier, which topFnImpl tests for percent and with, and is null for a plain TOP n.
        String topValue = parserMap.get("TopValue");
        String topFn = parserMap.get("TopFunction");
        if (topValue != null) {
            updateMapForTopFn(parserMap, replaceValMap, orderByStr,
                    topValue, topFn, havingGrp, colAliasNames);
        }
        return isSuccess;
    }

    /**
     * This method is to handle the grouping features.
     * @param parserMap
     * @param replaceValMap
     * @param isSucc
     * @param fromStr
     * @param havingStr
     * @param colNames
     * @param rankRowList
     * @param colNamesAddedTemp
     * @param colAliasNames
     * @param grpList
     * @return boolean
     */
    private boolean handleGroupingFn(Map<String, String> parserMap,
            Map<String, String> replaceValMap, boolean isSucc, String fromStr, String havingStr,
            List<String> colNames, List<String> rankRowList, List<String> colNamesAddedTemp,
            List<String> colAliasNames, List<String> grpList) {
        boolean isSuccess = isSucc;
        // The name is upper-cased so decideGrpingFn's case labels match whatever case the query
        // used; a null output means none matched and neither groupFn nor columnList is written
        // here.
        String grpingFn = parserMap.get("groupingfn");
        grpingFn = QueryConversionUtility.toUpper(grpingFn);

        String output = decideGrpingFn(colNames, grpList, fromStr,
                grpingFn, havingStr, replaceValMap);

        if (output != null) {
            isSuccess = true;
            setGroupFnOutValMap(parserMap, replaceValMap, output);
            updateMapWithGrpQryCols(parserMap, replaceValMap,
                    colNames, rankRowList, colAliasNames, colNamesAddedTemp);
        }
        return isSuccess;
    }

    /**
     * This method is to set group function output value to the map.
     * @param parserMap
     * @param replaceValMap
     * @param output
     */
    private void setGroupFnOutValMap(Map<String, String> parserMap,
            Map<String, String> replaceValMap, String output) {
        String outputQry;
        // Placeholders carrying the COLUMN__ marker in the union text are expanded from
        // replaceValMap before the query is stored under groupFn.
        outputQry = QueryConversionUtility.doReplaceFunctionVariables(output,
                replaceValMap, "COLUMN__");
        parserMap.put("groupFn", outputQry);
    }

    /**
     * This method is to set colAliasNames value.
     * @param colNames
     * @param colNamesTemp
     * @param isColAdded
     * @param colNamesAddedTemp
     * @return
     */
    private List<String> getColAliasNames(List<String> colNames,
            List<String> colNamesTemp, Boolean isColAdded,
            List<String> colNamesAddedTemp) {
        List<String> colAliasNames = null;
        // colNamesAddedTemp is the list after ratio arguments were added; removing the earlier
        // snapshot leaves only those additions, and the caller's list is changed in place.
        colNamesAddedTemp.removeAll(colNamesTemp);
        // The two-argument form, which also receives the added columns, is used only when
        // something was actually added.
        if (colNamesAddedTemp.size() != 0 && isColAdded) {
            colAliasNames = QueryConversionUtility.doGetAliasList(colNames, colNamesAddedTemp);
        } else {
            colAliasNames = QueryConversionUtility.doGetAliasList(colNames);
        }
        // Table prefixes are then dropped from the alias names, e.g. t1.col11 becomes col11.
        colAliasNames = doRmvDotFrmAliasLst(colAliasNames);
        return colAliasNames;
    }

    /**
     * This method is to set orderBy Value to parser map.
     * @param parserMap
     * @param aliasColumnMap
     * @param orderByStr
     * @return
     */
    private String setOrderByValueToParseMap(Map<String, String> parserMap,
            Map<String, String> aliasColumnMap, String orderByStr) {
        String orderByString = orderByStr;
        // An empty order by is neither rewritten nor stored, so parserMap keeps its existing
        // orderby value.
        if (!orderByString.isEmpty()) {
            orderByString = doChangeAliasInOrderBy(aliasColumnMap, orderByString);
            parserMap.put("orderby", orderByString);
        }
        return orderByString;
    }

    /**
     * This method is to set columns names.
     * @param colNames
     * @param grpList
     * @return
     */
    private List<String> setColNames(List<String> colNames, List<String> grpList) {
        List<String> columnNames = colNames;
        // A case-insensitive TreeSet drops grouping elements that differ only by case and yields
        // them in case-insensitive alphabetical order, which is the order in which they are
        // appended.
        TreeSet<String> uniqueCols = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
        uniqueCols.addAll(grpList);
        columnNames = doAddGroupByColumns(columnNames, uniqueCols);
        return columnNames;
    }

    /**
     * This method is to set group element value.
     * @param grpElmnts
     * @return
     */
    private String setGrpElements(String grpElmnts) {
        // Trims the element list and, when it starts with '(', removes the surrounding parentheses
        // so the elements can be split.
        String groupElements = grpElmnts.trim();
        if (groupElements.startsWith("(")) {
            groupElements =
                    QueryConversionUtility.removeParenthesis(groupElements);
        }
        return groupElements;
    }

    /**
     * This method is to set the order by string value.
     * @param orderByStr
     * @param colNames
     * @return
     */
    private String setOrderByStrValue(String orderByStr,
            List<String> colNames) {
        String orderByString = orderByStr;
        // Grouping expressions in order by are first replaced by the aliases of matching select
        // columns; any left over are turned into new func_alias columns by doRplGrping, which
        // appends them to colNames.
        if (!orderByString.isEmpty()) {
            orderByString = extractColsAndRplWithAlias(orderByString, colNames);
            orderByString = doRplGrping(orderByString, colNames);
        }
        return orderByString;
    }

    /**
     * This method is to set having group string value.
     * @param havingStr
     * @return
     */
    private String setHavingGrpValue(String havingStr) {
        String havingGrp = havingStr;
        // Drops whitespace around parentheses and commas, e.g. 'grouping ( a , b )' becomes
        // 'grouping(a,b)', which matches the compacted keys built in extractColsAndRplWithAlias.
        havingGrp = havingGrp.replaceAll("\\s*\\(\\s*", "(");
        havingGrp = havingGrp.replaceAll("\\s*\\)\\s*", ")");
        havingGrp = havingGrp.replaceAll("\\s+,\\s+|\\s+,|,\\s+", ",");
        return havingGrp;
    }

    /**
     * This method is to add aggregate columns in cols lst.
     * @param replaceValMap
     * @param colNames
     * @return boolean
     */
    private boolean doAddAggColsInColsLst(Map<String, String> replaceValMap, List<String> colNames) {
        // Returns true if at least one RATIO_TO_REPORT argument was missing from colNames and was
        // therefore appended; appended arguments are compared as well, so an argument shared by
        // two ratio expressions is added once.
        String colVal = null;
        boolean isColPresent = false;
        boolean isColAdded = false;
        for (Map.Entry<String, String> mapCol : replaceValMap.entrySet()) {
            colVal = mapCol.getValue();
            if (QueryConversionUtility.isExactMatch(colVal,
                    "RATIO_TO_REPORT")) {
                String ratioToReport = null;
                String ratioCol = null;
                String ratioColumn = null;

                if (ratioToReportPattern == null) {
                    ratioToReportPattern = Pattern.compile("(?i)(?<!\\w)(RATIO_TO_REPORT\\s*\\(.*)");
                }
                Matcher match = ratioToReportPattern.matcher(colVal);
                if (match.find()) {
                    // The call text is cut out and its parentheses removed to get the argument;
                    // ratioColumn keeps the original spacing for the column that may be appended.
                    ratioToReport = match.group(1);
                    ratioCol = QueryConversionUtility.doGetReplaceString(ratioToReport);
                    ratioCol = QueryConversionUtility.removeParenthesis(ratioCol);
                    ratioColumn = ratioCol;
                    for (String col : colNames) {
                        // A placeholder column is compared by what it stands for: the part before
                        // the first space, which drops any alias, is looked up in replaceValMap.
                        if (col.trim().startsWith("_COLUMN__")) {
                            col = col.contains(" ") ? col.substring(0, col.indexOf(' ')) : col;
                            col = replaceValMap.get(col);
                        }
                        // Whitespace is stripped from both sides and case ignored, so 'a + b'
                        // matches 'A+B'.
                        String column = col.replaceAll("\\s+", "");
                        ratioCol = ratioCol.replaceAll("\\s+", "");
                        if (column.equalsIgnoreCase(ratioCol)) {
                            isColPresent = true;
                            break;
                        }
                    }
                    if (!isColPresent) {
                        colNames.add(ratioColumn);
                        isColAdded = true;
                    }
                    // Reset so the presence check starts afresh for the next ratio expression.
                    isColPresent = false;
                }
            }
        }
        return isColAdded;
    }

    /**
     * This method is to update the map(parserMap) with grping query columns.
     * @param parserMap
     * @param replaceValMap
     * @param colNames
     * @param rankRowList
     * @param colAliasNames
     * @param addedCols
     */
    private void updateMapWithGrpQryCols(Map<String, String> parserMap,
            Map<String, String> replaceValMap, List<String> colNames,
            List<String> rankRowList, List<String> colAliasNames, List<String> addedCols) {
        String colSt;
        // With rank expressions present the outer list comes from doGetRankOuterQry, which
        // reinserts them; otherwise the alias list is joined as it is. Both paths drop
        // aggColumnalias and added ratio columns from the outer list.
        if (!rankRowList.isEmpty()) {
            colSt = doGetRankOuterQry(rankRowList, colNames, colAliasNames,
                    replaceValMap, addedCols);
            parserMap.put("columnList", colSt);
        } else {
            doRmvRatioColFromColsLst(colAliasNames, addedCols);
            colSt = QueryConversionUtility.doGetStrFrmListWithComma(colAliasNames);
            colSt = QueryConversionUtility.doReplaceFunctionVariables(
                    colSt, replaceValMap, "COLUMN__");
            parserMap.put("columnList", colSt);
        }
    }

    /**
     * This method is to update the map for top function.
     * @param parserMap
     * @param replaceValMap
     * @param orderByStr
     * @param topValue
     * @param topFn
     * @param havingGrp
     * @param colAliasNames
     */
    private void updateMapForTopFn(Map<String, String> parserMap,
            Map<String, String> replaceValMap, String orderByStr, String topValue,
            String topFn, String havingGrp, List<String> colAliasNames) {
        StringBuffer valueStr = new StringBuffer();
        List<String> colAliasNew;
        if (topFn == null) {
            // With no modifier, TOP n becomes ' limit n' appended to the stored orderby, e.g.
            // 'order by x limit 5'.
            valueStr.append(" ").append("limit").append(" ").append(topValue);
            parserMap.put("orderby", parserMap.get("orderby")
                    + valueStr.toString());
        } else {
            String topFnLwr = QueryConversionUtility.toLower(topFn);
            // With a modifier, the grouped query becomes the body of a CTE named top_function:
            // 'with top_function as (' is appended to selectcomment, and the closing ')' comes
            // from the text topFnImpl builds.
            parserMap.put("selectcomment", parserMap.get("selectcomment")
                    + " with top_function as (");
            // The rank column is added to this copy only, so the outer select built from
            // colAliasNames lists the columns without TOP_RNK.
            colAliasNew = new ArrayList<String>(colAliasNames);
            topFnImpl(parserMap, replaceValMap, orderByStr, topValue,
                    topFnLwr, havingGrp, colAliasNames, valueStr, colAliasNew);
        }
    }

    /**
     * This method is to handle top function implementation.
     * @param parserMap
     * @param replaceValMap
     * @param orderByStr
     * @param topValue
     * @param topFn
     * @param havingGrp
     * @param colAliasNames
     * @param valueStr
     * @param colAliasNew
     */
    private void topFnImpl(Map<String, String> parserMap, Map<String, String> replaceValMap,
            String orderByStr, String topValue, String topFn, String havingGrp,
            List<String> colAliasNames, StringBuffer valueStr, List<String> colAliasNew) {
        String havingGroup = havingGrp;
        String colSt = null;
        // Percent with a with modifier: rows are ranked by the order by inside the CTE and kept
        // while their rank is within CEIL(count * p / 100); e.g. p = 10 over 95 rows keeps ranks
        // up to 10, including rows tied at rank 10.
        if (topFn.startsWith("percent") && topFn.contains("with")) {
            colAliasNew.add("rank() over (" + parserMap.get("orderby") + ")" + " as "
                    + "TOP_RNK");
            colSt = QueryConversionUtility.doGetStrFrmListWithComma(colAliasNew);
            colSt = QueryConversionUtility
                    .doReplaceFunctionVariables(colSt, replaceValMap, "COLUMN__");
            parserMap.put("columnList", colSt);
            valueStr.append("(").append("SELECT CEIL(COUNT(*)*").append(topValue)
                .append("/100) FROM top_function)");
            String valueString = valueStr.toString();
            havingGroup = doGetHavingGrp(havingGroup, colAliasNames, valueString);
            parserMap.put("orderby", "order by TOP_RNK");
            parserMap.put("havingClause", havingGroup);
        } else if (topFn.startsWith("percent")) {
            valueStr.append(orderByStr).append(")").append(" select * from ")
                .append("top_function").append(" ").append("limit")
                .append("(").append("SELECT CEIL(COUNT(*)*").append(topValue)
                .append("/100) FROM top_function)");
            parserMap.put("orderby", valueStr.toString());
        } else {
            colAliasNew.add("rank() over (" + parserMap.get("orderby") + ")" + " as "
                    + "TOP_RNK");
            colSt = QueryConversionUtility.doGetStrFrmListWithComma(colAliasNew);
            colSt = QueryConversionUtility
                    .doReplaceFunctionVariables(colSt, replaceValMap, "COLUMN__");
            parserMap.put("columnList", colSt);
            havingGroup = doGetHavingGrp(havingGroup, colAliasNames, topValue);
            parserMap.put("orderby", "order by TOP_RNK");
            parserMap.put("havingClause", havingGroup);
        }
    }

    /**
     * This method is to update having grp in Map from qualify string.
     * @param parserMap
     * @param aliasColumnMap
     * @param qualifyStr
     * @param havingGrp
     * @param colAliasNames
     * @return
     */
    private String doGetHavGrpFrmQualify(Map<String, String> parserMap,
            Map<String, String> aliasColumnMap, String qualifyStr, String havingGrp,
            List<String> colAliasNames) {
        String havingGroup = havingGrp;
        String qualifyString = qualifyStr;
        // qualifyStr begins with the keyword 'qualify', so text of 7 characters or fewer holds no
        // condition; substring(7) drops the keyword.
        if (qualifyString != null && qualifyString.length() > 7) {
            qualifyString = qualifyString.substring(7);
            if (!aliasColumnMap.isEmpty()) {
                qualifyString = doChangeAliasInQualify(aliasColumnMap, qualifyString);
            }
            // A call written without OVER, like 'rank(sales desc)', becomes 'rank() OVER(ORDER BY
            // sales desc)' by turning its first '(' into '() OVER(ORDER BY '; the backslashes in
            // the replacement string only escape characters for replaceFirst.
            if (!QueryConversionUtility.containsCheck(qualifyString, "over")) {
                qualifyString = qualifyString.replaceFirst("\\("
                        , "\\(\\) OVER\\(\\ORDER BY ");
            }
            havingGroup = getQualifyOutQry(parserMap, qualifyString,
                    havingGroup, colAliasNames);
        }
        return havingGroup;
    }

    /**
     * This method is to update having clause in map.
     * @param parserMap
     * @param havingGrp
     * @param colNames
     * @return
     */
    private String doUpdHavingClauseInMap(Map<String, String> parserMap, String havingGrp,
            List<String> colNames) {
        String havingGroup = havingGrp;
        if (havingGroup != null) {
            // Known grouping expressions become their select aliases; the remaining ones become
            // new func_alias columns appended to colNames, so each union branch computes them.
            havingGroup = extractColsAndRplWithAlias(havingGroup, colNames);
            havingGroup = doRplGrping(havingGroup, colNames);
            // The leading 6-character 'having' is swapped for ' where ', e.g. 'having  g1=1'
            // becomes ' where   g1=1'. Without a grouping condition the stored havingClause is
            // empty and null is returned.
            if (havingGroup.trim().length() > 6) {
                havingGroup = " where " + havingGroup.trim().substring(6);
            }
            parserMap.put("havingClause", havingGroup);
        } else {
            parserMap.put("havingClause", "");
        }
        return havingGroup;
    }

    /**
     * This method is to provide output query columns after removing the grouping columns from cols lst.
     * @param replaceValMap
     * @param columnNames
     * @param colAliasNames
     * @return List<String>
     */
    private List<String> getColLstByRmvGrpCols(Map<String, String> replaceValMap,
            List<String> columnNames, List<String> colAliasNames) {
        // Works on a copy; the caller's list is untouched and replaced by the result.
        List<String> colNames = new ArrayList<String>(columnNames);
        // Only runs when some placeholder entry mentions grouping. Each such value has its
        // GROUPING calls moved into func_alias columns; the column holding the placeholder is then
        // dropped from this copy while colAliasNames keeps it at the same index, so the outer
        // query evaluates the rewritten expression over the func_alias columns.
        if (QueryConversionUtility.containsCheck(replaceValMap.toString(),
                "grouping")) {
            List<String> remList = doModifyGroupingCol(replaceValMap, colNames);
            List<String> modifyGrpinColsLst = doRmvGrpinCols(colNames, colAliasNames, remList);
            colNames.removeAll(modifyGrpinColsLst);
        }
        return colNames;
    }

    /**
     * This method is to add aliases to the columns without alias.
     * @param aliasColumnMap
     * @param columns
     * @return String
     */
    private String dpPutColAliasForCols(Map<String, String> aliasColumnMap, String columns) {
        String columnName;
        // Spaces around '(' and before ')' are removed first, so 'grouping ( a )' ends with ')'
        // and doPutAliasIfNotGiven recognises it.
        columnName = columns.replaceAll("\\s*\\(\\s*", "(");
        columnName = columnName.replaceAll("\\s*\\)", ")");
        columnName = doPutColumnAlias(columnName, aliasColumnMap);
        if (QueryConversionUtility.containsCheck(columnName, "grouping")) {
            columnName = doPutAliasIfNotGiven(columnName);
        }
        return columnName;
    }

    /**
     * This method is to remove the qualify from main query and return qualify string.
     * @param mapStr
     * @param parserMap
     * @return
     */
    private String doRplQualify(String mapStr, Map<String, String> parserMap) {
        String qualifyStr = null;
        String checkerStr = parserMap.get(mapStr);
        if (QueryConversionUtility.containsCheck(checkerStr, "qualify")) {
            // Not-equal spellings 'not =' and '^=' become '<>', and the word operators eq, gt, lt,
            // le, ge and ne are handed to doReplaceOperators before the pattern below, which
            // matches only symbolic operators, is applied.
            checkerStr = checkerStr.replaceAll(
                    "(?i)(?<!\\w)not\\s*=|\\^\\s*=", "<>");
            checkerStr = QueryConversionUtility.doReplaceOperators(checkerStr,
                    "(\\s(?:eq|gt|lt|le|ge|ne)(\\s|#|\\())");
            // The lazy match runs from 'qualify ' to the first ')' that is followed by a
            // comparison and a word, e.g. 'qualify rank() over (order by s) <= 3' is captured
            // whole, since the ')' of 'rank()' is followed by ' over', not a comparison.
            Pattern pattern = Pattern
                    .compile("(?i)(qualify\\s.*?\\s*\\)\\s*(>|<|=|<=|>=|<>)\\s*\\w+)");
            Matcher matcher = pattern.matcher(checkerStr);
            // The normalised clause, minus the captured text, is stored back only when a match is
            // found; otherwise the map entry stays as it was and null is returned.
            if (matcher.find()) {
                qualifyStr = matcher.group(1);
                checkerStr = checkerStr.replace(qualifyStr, "");
                parserMap.put(mapStr, checkerStr);
            }
        }
        return qualifyStr;
    }

    /**
     * This method replaces each grouping function with a generated alias
     * and adds the aliased function to the columns list.
     * @param grpingStr
     * @param colNames
     * @return
     */
    private String doRplGrping(String grpingStr, List<String> colNames) {
        String grpingString = grpingStr;
        // Each pass takes the call at the first 'grouping', replaces every occurrence of that text
        // with func_aliasN and records 'call AS func_aliasN' in colNames, so the loop ends once no
        // 'grouping' text remains. With aliasCount 3 and doGetReplaceString returning
        // 'grouping(b)', 'having grouping(b)=0' becomes 'having func_alias3=0' and colNames gains
        // 'grouping(b) AS func_alias3'.
        int index = 0;
        String column = null;
        while (QueryConversionUtility.containsCheck(grpingString, "grouping")) {
            index = QueryConversionUtility.getIndex(grpingString, "grouping", 0);
            if (grpingString.length() > index) {
                column = QueryConversionUtility.doGetReplaceString(grpingString.substring(index));
                grpingString = grpingString.replace(column,
                        "func_alias" + aliasCount);
                column = column + " " + "AS" + " " + "func_alias"
                        + aliasCount++;
                colNames.add(column);
            }
        }
        return grpingString;
    }

    /**
     * This method is to extract alias for grouping column and replace with alias.
     * @param havingGrp
     * @param colNames
     * @return
     */
    private String extractColsAndRplWithAlias(String havingGrp, List<String> colNames) {
        String havingGroup = havingGrp;
        // Maps each aliased GROUPING or GROUPING_ID column, compacted and upper-cased, to its
        // alias with a leading space; e.g. 'grouping(a) as g1' gives key GROUPING(A) and value '
        // g1', so a condition 'grouping(a)=1' becomes ' g1=1'. The LinkedHashMap keeps
        // replacements in column order.
        Map<String, String> grpIdMap = new LinkedHashMap<String, String>(10);
        for (String sub : colNames) {
            String column = "";
            String subLwr = QueryConversionUtility.toLower(sub);
            if (subLwr.startsWith("grouping")
                    || subLwr.startsWith("grouping_id")) {
                // The expression is the text before the first 'as' or, when there is none, before
                // the last space; a column with no space gets no map entry.
                if (subLwr.contains("as")) {
                    int index = subLwr.indexOf("as");
                    if (sub.length() > index) {
                        column = sub.substring(0, index);
                    }
                } else if (sub.contains(" ")) {
                    column = sub.substring(0, sub.lastIndexOf(' '));
                }
                column = column.replaceAll("\\s+,\\s+|\\s+,|,\\s+", ",");
                column = column.replaceAll("\\s*\\(\\s*", "(");
                column = column.replaceAll("\\s*\\)\\s*", ")");
                column = QueryConversionUtility.toUpper(column);
                if (sub.contains(" ")) {
                    String alias = sub.substring(sub.lastIndexOf(' '));
                    grpIdMap.put(column, alias);
                }
            }
        }
        for (Map.Entry<String, String> entry : grpIdMap.entrySet()) {
            if (QueryConversionUtility.containsCheck(havingGroup, entry.getKey())) {
                havingGroup = replaceExactPattern(entry.getKey(), havingGroup,
                        entry.getValue());
            }
        }
        return havingGroup;
    }

    /**
     * This method is to provide rank and row number function in outer query and
     * get the column list of outer query after the grouping function.
     * @param rankRowList
     * @param colNames
     * @param colAlias
     * @param replaceValMap
     * @param addedCols
     * @return String
     */
    private String doGetRankOuterQry(List<String> rankRowList, List<String> colNames,
            List<String> colAlias, Map<String, String> replaceValMap, List<String> addedCols) {
        // colAliasNames is the caller's list itself, so the rank expressions are inserted into it
        // directly.
        List<String> colAliasNames = colAlias;
        String rankStr;
        int listSize = rankRowList.size();
        for (int iIndex = 0; iIndex < listSize; iIndex++) {
            rankStr = rankRowList.get(iIndex);
            int index = 0;
            try {
                // The text after the last space is the position appended by doRmvRnkColFrmColumns.
                // A non-number raises MigrationServiceException.
                index = Integer.parseInt(rankStr.substring(rankStr.lastIndexOf(' ') + 1));
            } catch (NumberFormatException e) {
                logger.error("NumberFormatException: " + ErrorLoggerUtility.getExceptionDetails(e)
                        + ". while converting from string to int for the value= " + rankStr);
                throw new MigrationServiceException("NumberFormatException while converting from string to int");
            }
            // The recorded position is cut off, placeholders expanded and spaces around
            // parentheses dropped, so the text can be compared with the select expressions below.
            rankStr = rankStr.substring(0, rankStr.lastIndexOf(' '));
            rankStr = QueryConversionUtility.doReplaceFunctionVariables(rankStr,
                    replaceValMap, "COLUMN__");
            rankStr = rankStr.replaceAll("\\s*\\(\\s*", "(");
            rankStr = rankStr.replaceAll("\\s*\\)\\s*", ")");
            // Each aliased select column ('expr alias' or 'expr AS alias') whose expression occurs
            // in the rank text is replaced by its alias, e.g. a column 'sum(sales) AS total' turns
            // 'rank() over(order by sum(sales))' into 'rank() over(order by total)'. Columns
            // without a space carry no alias and are skipped.
            for (String tempCol : colNames) {
                String cols = tempCol;
                if (cols.contains(" ")) {
                    cols = cols.trim();
                    int idx = cols.lastIndexOf(' ');
                    String aliasStr = cols.substring(idx + 1);
                    String colString = cols.substring(0, idx).trim();
                    if (colString.matches("(?i).*?\\s+as(?!\\w)")) {
                        if (asPattern == null) {
                            asPattern = Pattern.compile("(?i)(.*?)\\s+as(?!\\w)");
                        }
                        Matcher match = asPattern.matcher(colString);
                        if (match.find()) {
                            colString = match.group(1);
                        }
                    }
                    // Placeholder expressions are expanded and their '(', ')' and '*' escaped so
                    // the text can serve as a case-insensitive pattern; the alias is written
                    // followed by a space.
                    if (colString.contains("COLUMN__")) {
                        colString = QueryConversionUtility
                                .doReplaceFunctionVariables(colString, replaceValMap,
                                        "COLUMN__");
                        colString = colString.replaceAll("\\s*\\(\\s*", "\\\\(");
                        colString = colString.replaceAll("\\s*\\)\\s*", "\\\\)");
                        if (colString.contains("*")) {
                            colString = colString.replace("*", "\\*");
                        }
                        rankStr = rankStr.replaceAll("(?i)" + colString, aliasStr + " ");
                    }
                    if (colString.contains("(") && colString.contains(")")) {
                        colString = colString.replaceAll("\\s*\\(\\s*", "(");
                        colString = colString.replaceAll("\\s*\\)\\s*", ")");
                    }
                    if (QueryConversionUtility.containsCheck(rankStr, colString)) {
                        rankStr = replaceExactPattern(colString, rankStr, aliasStr);
                    }
                }
            }
            // Inserted at the position recorded by doRmvRnkColFrmColumns, putting the rank column
            // back in its original place; a position beyond the list end leaves the list
            // unchanged.
            addItemToList(colAliasNames, rankStr, index);
        }
        doRmvRatioColFromColsLst(colAliasNames, addedCols);
        String colStr = QueryConversionUtility.doGetStrFrmListWithComma(colAliasNames);
        colStr = QueryConversionUtility
                .doReplaceFunctionVariables(colStr, replaceValMap, "COLUMN__");
        return colStr;
    }

    private void addItemToList(List<String> collection, String item, int index) {
        // Inserts only when index lies in 0..size, so an out-of-range index changes nothing rather
        // than throwing.
        if (index >= 0 && index <= collection.size()) {
            collection.add(index, item);
        }
    }

    /**
     * This method is to remove the aggreagate cols which are added,
     * from the columns list.
     * @param colAliasNames
     * @param addedCols
     */
    private void doRmvRatioColFromColsLst(List<String> colAliasNames,
            List<String> addedCols) {
        String column = null;
        for (int iIndex = 0; iIndex < colAliasNames.size(); iIndex++) {
            column = colAliasNames.get(iIndex);
            // After a removal the next column moves to iIndex, so iIndex is looked at again.
            if (column.trim().startsWith("aggColumnalias")) {
                removeItemFromList(colAliasNames, iIndex--);
            } else if (addedCols.contains(column)) {
                removeItemFromList(colAliasNames, iIndex--);
            }
        }
    }

    private void removeItemFromList(List<String> collection, int index) {
        // Removes only when index lies in 0..size-1; any other index does nothing.
        if (index >= 0 && index < collection.size()) {
            collection.remove(index);
        }
    }

    /**
     * This method is to add an alias to grouping function columns ending with a closing paren.
     * @param columns
     * @return String
     */
    private String doPutAliasIfNotGiven(String columns) {
        // A column starting with 'grouping' and ending in ')' has no alias yet and gets 'AS
        // grping_AliasN', N counting from 1 within each call; e.g. 'grouping(a)' becomes
        // 'grouping(a) AS grping_Alias1'. The loop walks a copy while set replaces entries at the
        // same index.
        String columnName = columns;
        ColumnSplitter splitter = new ColumnSplitter();
        List<String> colNames = splitter.doGetAllColumns(columnName);
        List<String> colNames1 = new ArrayList<String>(colNames);
        int index = 0;
        int cnt = 1;
        String subStringLwr = null;
        for (String subString : colNames1) {
            index++;
            subStringLwr = QueryConversionUtility.toLower(subString);
            if (subStringLwr.startsWith("grouping") && subString.endsWith(")")) {
                colNames.set(index - 1, subString + " " + "AS" + " "
                        + "grping_Alias" + cnt++);
            }
        }
        columnName = QueryConversionUtility.doGetStrFrmListWithComma(colNames);
        return columnName;
    }

    /**
     * This method is used to get appropriate grouping function
     * @param columns
     * @param grpElements
     * @param fromStr
     * @param function
     * @param havingStr
     * @param replaceValMap
     * @return String
     */
    private String decideGrpingFn(List<String> columns, List<String> grpElements, String fromStr,
            String function, String havingStr, Map<String, String> replaceValMap) {
        StringBuffer result = null;
        String output = null;
        // Any name other than these three yields null, which handleGroupingFn treats as nothing to
        // convert.
        switch (function) {
        case "ROLLUP":
            result = handleRollupCase(columns, grpElements, fromStr, havingStr, replaceValMap);
            output = result.toString();
            // Strips a qualifier left in front of null, e.g. t1.null becomes null, which can arise
            // when only the column part of a qualified name was replaced.
            output = output.replaceAll("(?i)\\w+\\.null", "null");
            break;
        case "GROUPING SETS":
            result = handleGroupingSetsCase(columns, grpElements, fromStr, havingStr, replaceValMap);
            output = result.toString();
            output = output.replaceAll("(?i)\\w+\\.null", "null");
            break;
        case "CUBE":
            result = handleCubeCase(columns, grpElements, fromStr, havingStr, replaceValMap);
            output = result.toString();
            output = output.replaceAll("(?i)\\w+\\.null", "null");
            break;
        default:
            break;
        }
        return output;
    }

    /**
     * This method handles cube case.
     * @param columns
     * @param grpElements
     * @param fromStr
     * @param havingStr
     * @param replaceValMap
     * @return
     */
    private StringBuffer handleCubeCase(List<String> columns,
            List<String> grpElements, String fromStr,
            String havingStr, Map<String, String> replaceValMap) {
        StringBuffer result = new StringBuffer();
        String query;
        List<String> columnList = new ArrayList<String>(columns);
        List<String> grpByList = new ArrayList<String>(grpElements);
        int grpSize = grpByList.size();
        // len is 2^grpSize, one branch per subset of grouping elements; it stays 0 once that
        // exceeds Integer.MAX_VALUE, that is from 31 elements on.
        int maxValue = Integer.MAX_VALUE;
        int minValue = Integer.MIN_VALUE;
        int len = 0;
        if (Math.pow(2, grpSize) >= minValue && Math.pow(2, grpSize) <= maxValue) {
            len = (int) Math.pow(2, grpSize);
        }
        // each bit of the counter selects a grouping column to drop
        for (int iIndex = 0; iIndex < len; iIndex++) {
            // Bit i of iIndex, counted from the least significant, nulls the element i places from
            // the end; with elements a, b the counter 0..3 gives remCols [], [b], [a], [b, a],
            // i.e. group by (a, b), (a), (b) and no group by at all.
            char[] colEnable =  Integer.toBinaryString(iIndex).toCharArray();
            List<String> tempGrpByList = new ArrayList<String>(10);
            int jIndex = colEnable.length - 1;
            for (int kIndex = grpSize - 1; kIndex > grpSize
                    - colEnable.length - 1; kIndex--) {
                if (colEnable[jIndex--] == '1') {
                    tempGrpByList.add(grpByList.get(kIndex));
                }
            }
            query = doFrameGrpingQry(columnList, grpByList, tempGrpByList,
                    fromStr, havingStr, replaceValMap);
            result.append(query).append(" ").append("union all").append(" ");
        }
        // Removes the last ' union all' together with the space before it; the trailing space
        // after it remains.
        result.delete(result.lastIndexOf("union all") - 1, result
                .lastIndexOf("union all") + 9);
        return result;
    }

    /**
     * This method handles grouping sets case.
     * @param columns
     * @param grpElements
     * @param fromStr
     * @param havingStr
     * @param replaceValMap
     * @return
     */
    private StringBuffer handleGroupingSetsCase(List<String> columns,
            List<String> grpElements, String fromStr,
            String havingStr, Map<String, String> replaceValMap) {
        StringBuffer result = new StringBuffer();
        String query;
        List<String> columnList = new ArrayList<String>(columns);
        List<String> grpByList = new ArrayList<String>(grpElements);
        int grpSize = grpByList.size();
        // Each branch nulls every element except one and groups by that one, e.g. GROUPING SETS
        // over a, b gives 'group by a' with b null and then 'group by b' with a null; remove drops
        // only the first equal entry.
        for (int iIndex = 0; iIndex < grpSize; iIndex++) {
            String grpBy = grpByList.get(iIndex);
            List<String> tempGrpByList = new ArrayList<String>(grpByList);
            tempGrpByList.remove(grpBy);
            query = doFrameGrpingQry(columnList, grpByList, tempGrpByList,
                    fromStr, havingStr, replaceValMap);
            result.append(query);
            result.append(" ").append("union all").append(" ");
        }
        result.delete(result.lastIndexOf("union all") - 1,
                result.lastIndexOf("union all") + 9);
        return result;
    }

    /**
     * This method handles rollup case.
     * @param columns
     * @param grpElements
     * @param fromStr
     * @param havingStr
     * @param replaceValMap
     * @return
     */
    private StringBuffer handleRollupCase(List<String> columns,
            List<String> grpElements, String fromStr,
            String havingStr, Map<String, String> replaceValMap) {
        // The first branch groups by all elements and is built here directly; the loop then adds
        // branches that null the last 1, 2, ... n elements, so a, b, c gives group by (a, b, c),
        // (a, b), (a) and a grand total, n + 1 branches in all.
        StringBuffer result = new StringBuffer("SELECT ");
        String query;
        List<String> columnList = new ArrayList<String>(columns);
        List<String> columnListDup = new ArrayList<String>(columns);
        List<String> tempGrpByList;
        // Zeroing is applied to columnListDup, used only in the full branch; columnList keeps the
        // GROUPING calls for doFrameGrpingQry to resolve per branch.
        if (QueryConversionUtility.containsCheck(columns.toString(), "grouping")) {
            putZeroForGrpingCol(columnList, columnListDup);
        }
        List<String> grpByList = new ArrayList<String>(grpElements);
        result.append(QueryConversionUtility.doGetStrFrmListWithComma(columnListDup))
        .append(" ").append(fromStr);
        result.append(" ").append("group by");
        result.append(" ").append(QueryConversionUtility.doGetStrFrmListWithComma(
                grpByList)).append(" ").append(havingStr);
        result.append(" ").append("union all").append(" ");
        int grpSize = grpByList.size();
        for (int iIndex = grpByList.size() - 1; iIndex >= 0; iIndex--) {
            // subList(iIndex, grpSize) is the suffix of elements to null; it is a view of
            // grpByList, which is not modified while it is used.
            tempGrpByList = grpByList.subList(iIndex, grpSize);
            query = doFrameGrpingQry(columnList, grpByList, tempGrpByList,
                    fromStr, havingStr, replaceValMap);
            result.append(query).append(" ");
            result.append("union all").append(" ");
        }
        result.delete(result.lastIndexOf("union all") - 1,
                result.lastIndexOf("union all") + 9);
        return result;
    }

    /**
     * This method is to put zero for grping columns
     * @param columnList
     * @param columnListDup
     */
    private void putZeroForGrpingCol(List<String> columnList,
            List<String> columnListDup) {
        // Each GROUPING or GROUPING_ID column is replaced, at the same position, by '0' plus the
        // text after its last ')', e.g. 'grouping(a) AS g' becomes '0 AS g', the value both
        // functions give in the branch that groups by every element.
        int mIndex = 0;
        String subStrLwr;
        String setCol;
        for (String subStr : columnList) {
            mIndex++;
            subStrLwr = QueryConversionUtility.toLower(subStr);
            if (subStrLwr.startsWith("grouping")) {
                setCol = subStr.substring(subStr.lastIndexOf(')') + 1);
                columnListDup.remove(subStr);
                // '0' + setCol joins a char with a String, giving a String; the entry was removed
                // first, so the insert at mIndex - 1 restores its position.
                addItemToList(columnListDup,'0' + setCol,
                        mIndex - 1);
            }
        }
    }

    /**
     * This method frames the output query using grouping function.
     * @param columns
     * @param grpElements
     * @param remCols
     * @param fromStr
     * @param havingStr
     * @param replaceValMap
     * @return String
     */
    private String doFrameGrpingQry(List<String> columns,
            List<String> grpElements, List<String> remCols,
            String fromStr, String havingStr, Map<String, String> replaceValMap) {
        List<String> columnList = new ArrayList<String>(columns);
        StringBuffer result;
        logger.debug("Framing the grouping function");
        List<String> grpByList = new ArrayList<String>(grpElements);
        // Each element in remCols is nulled in every column: a column equal to it becomes 'null as
        // name', a column containing it has the occurrence replaced, and a GROUPING call over it
        // becomes 1 through replaceExactPattern.
        for (String grpCol : remCols) {
            int colListSize = columnList.size();
            for (int iIndex = 0; iIndex < colListSize; iIndex++) {
                updColLstWithNullColVal(replaceValMap, columnList, grpCol,
                        iIndex);
            }
        }
        int mIndex = 0;
        String subStrLwr;
        String aliasText;
        // GROUPING calls still present refer only to elements this branch groups by, so they
        // become '0 ' plus their alias; GROUPING_ID is left to doModifyGrpgIdCol.
        if (QueryConversionUtility.containsCheck(columnList.toString(),
                "grouping")) {
            for (String subStr : columnList) {
                mIndex++;
                subStrLwr = QueryConversionUtility.toLower(subStr);
                if (subStrLwr.startsWith("grouping")
                        && !QueryConversionUtility.containsCheck(subStr,
                                "grouping_id")) {
                    aliasText = subStr.substring(subStr.lastIndexOf(')') + 1);
                    columnList.set(mIndex - 1, "0 " + aliasText);
                }
            }
        }
        if (QueryConversionUtility.containsCheck(columnList.toString(),
                "grouping_id")) {
            doModifyGrpgIdCol(columnList);
        }
        // What remains of grpElements after removing remCols is this branch's GROUP BY; when
        // nothing remains the branch has no group by and havingStr follows the from text directly.
        grpByList.removeAll(remCols);
        result = new StringBuffer("SELECT ");
        if (grpByList.isEmpty()) {
            result.append(QueryConversionUtility.doGetStrFrmListWithComma(
                    columnList)).append(" ").append(fromStr).append(" ")
                    .append(havingStr);
        } else {
            result.append(QueryConversionUtility.doGetStrFrmListWithComma(
                    columnList)).append(" ").append(fromStr).append(" ")
                    .append("group by").append(" ")
                    .append(QueryConversionUtility.doGetStrFrmListWithComma(
                            grpByList)).append(" ").append(havingStr);
        }
        return result.toString();
    }

    /**
     * This method is to update columns list with null column values.
     * @param replaceValMap
     * @param columnList
     * @param grpCol
     * @param iIndex
     */
    private void updColLstWithNullColVal(Map<String, String> replaceValMap,
            List<String> columnList, String grpCol, int iIndex) {
        String column;
        String columnRpl;
        String tempColumn;
        String columnValue;
        // The column is padded with a space on each side for the checks below and unpadded again
        // before the list is searched, since remove matches the stored text.
        column = " " + columnList.get(iIndex) + " ";
        if (column.contains("COLUMN__")) {
            column = column.substring(1, column.length() - 1);
            // For a placeholder column, tempColumn is the text up to and including the first '_'
            // at or after three characters past the last '__', used as the placeholder key; its
            // expansion is nulled by doRplAsNull and put back in place of the key, keeping any
            // alias that follows.
            if (column.length() > 3) {
                tempColumn = column.substring(0,
                        column.indexOf('_', column.lastIndexOf("__") + 3) + 1);
                columnValue = QueryConversionUtility.doReplaceFunctionVariables(
                        tempColumn, replaceValMap, "COLUMN__");
                // remove(Object) drops the first entry equal to column and the new text is
                // inserted at iIndex, so the column keeps its position.
                columnList.remove(column);
                columnRpl = doRplAsNull(grpCol, columnValue);
                column = column.replace(tempColumn, columnRpl);
                addItemToList(columnList,column,iIndex);
            }
        } else {
            if (QueryConversionUtility.containsCheck(column, grpCol)) {
                column = column.substring(1, column.length() - 1);
                columnList.remove(column);
                column = doRplAsNull(grpCol, column);
                addItemToList(columnList,column,iIndex);
            }
        }
    }

    /**
     * This method is to replace with 1 or 0 for grouping_ID function.
     * @param columnList
     */
    private void doModifyGrpgIdCol(List<String> columnList) {
        // Turns each GROUPING_ID column into its constant for this branch: arguments nulled by
        // doRplAsNull count as 1 and the rest as 0, read as a binary number with the first
        // argument most significant. E.g. 'grouping_id(a,null) AS g' gives bits 01 and becomes '1
        // AS g'; 'grouping_id(null,null)' gives 3.
        int kIndex = 0;
        String columnLwr;
        String column;
        int openIndex;
        int closeIndex;
        String groupIdStr;
        String finalCol;
        String[] grpIdArray;
        int decimalNumber = 0;
        StringBuffer sb;
        for (String colmn : columnList) {
            column = colmn;
            kIndex++;
            columnLwr = QueryConversionUtility.toLower(column);
            if (columnLwr.startsWith("grouping_id")) {
                openIndex = column.indexOf('(');
                closeIndex = column.lastIndexOf(')');
                // Without a matching '(' and ')' the method returns at once, leaving any later
                // GROUPING_ID columns as they are.
                if (openIndex != -1 && closeIndex != -1 && openIndex <= closeIndex) {
                    groupIdStr = column.substring(openIndex + 1, closeIndex);
                    sb = new StringBuffer();
                    if (groupIdStr.contains("null")) {
                        groupIdStr = groupIdStr.replace("null", "1");
                    }
                    grpIdArray = groupIdStr.split(",");
                    for (String grpingCol : grpIdArray) {
                        // Only the first character of each trimmed argument is compared, against
                        // '1'.
                        if (grpingCol.trim().charAt(0) != '1') {
                            sb.append(0);
                        } else {
                            sb.append(1);
                        }
                    }
                    try {
                        // A bit string whose value exceeds Integer.MAX_VALUE, possible from 32
                        // arguments on, ends in MigrationServiceException.
                        decimalNumber = Integer.parseInt(sb.toString(), 2);
                    } catch (NumberFormatException e) {
                        logger.error("NumberFormatException: " + ErrorLoggerUtility.getExceptionDetails(e)
                                + ". while converting from string to int for the value= "
                                + decimalNumber);
                        throw new MigrationServiceException("NumberFormatException while converting from string to int");
                    }
                    if (column.length() > 1) {
                        // The constant keeps the column's alias, which is the text after the last
                        // ')'.
                        finalCol = column.substring(column.lastIndexOf(')') + 1);
                        columnList.set(kIndex - 1, decimalNumber + " " + finalCol);
                    }
                    continue;
                }
                return;
            }
        }
    }

    /**
     * This method is to replace grouping column with null.
     * @param grpCol
     * @param column
     * @return
     */
    private String doRplAsNull(String grpCol, String column) {
        String result = column;
        // Comment markers are ignored when comparing. A column that is exactly grpCol becomes
        // 'null as <name>' with any qualifier dropped, e.g. 't1.region' gives 'null as region', so
        // the branch still outputs a column of that name; otherwise the occurrences inside the
        // expression are replaced by null.
        if (result.replaceAll("(?i)#S#\\d+#E#", "").trim()
                .equalsIgnoreCase(grpCol)) {
            if (result.contains(".") && result.length() > 1) {
                result = result.substring(result.lastIndexOf('.') + 1);
            }
            result = "null as " + result;
        } else {
            result = replaceExactPattern(grpCol, result, "null");
        }
        return result;
    }

    /**
     * This method is to add alias for user column list supplied by the user.
     * @param columnNames
     * @param aliasColumnMap
     * @return String
     */
    private String doPutColumnAlias(String columnNames,
            Map<String, String> aliasColumnMap) {
        String inputCols = columnNames;
        String inputQry = columnNames;
        // Qualifiers are removed first so that columns of the same name from different tables
        // compare equal, e.g. 't1.id, t2.id' yields id twice.
        inputCols = doRemDotOrAppendAlias(inputCols, true);
        String colNames = columnNames;
        String patternInputToMatch = inputCols.replaceAll("(?i)#S#\\d+#E#", "");
        String word = null;
        int wordCount = 0;
        ColumnSplitter splitter = new ColumnSplitter();
        List<String> list = splitter.doGetAllColumns(patternInputToMatch);
        Set<String> uniqueWords = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
        uniqueWords.addAll(list);
        for (String word1 : uniqueWords) {
            wordCount = QueryConversionUtility.strFreqInList(list, word1);
            // For a name seen more than once, each distinct qualified column ending in '.name'
            // gets an alias made by turning dots into underscores: 't1.id' becomes 't1.id AS
            // t1_id', and t1_id mapped to t1.id is recorded in aliasColumnMap, which later maps
            // order by and qualify references to the alias.
            if (wordCount > 1) {
                String neededStr = "." + word1.trim() + " ";
                inputQry = inputQry.replaceAll("(?i)#S#\\d+#E#", "");
                List<String> splittedString = splitter.doGetAllColumns(inputQry);
                for (int iIndex = 0; iIndex < splittedString.size(); iIndex++) {
                    splittedString.set(iIndex, splittedString.get(iIndex).trim());
                }
                List<String> uniqueCols = new ArrayList<String>(splittedString);
                Set<String> uniqueSet = new HashSet<String>(uniqueCols);
                for (String uniqueCol : uniqueSet) {
                    // A trailing space is added so that the needed text '.name ' can match where
                    // the name ends the column.
                    word = uniqueCol + " ";
                    if (QueryConversionUtility.containsCheck(word, neededStr)) {
                        String rqdString = word.trim();
                        String changedStr;
                        if (rqdString.contains(".")) {
                            changedStr = rqdString.replace(".", "_").trim();
                            if (colNames.contains(rqdString)) {
                                colNames = colNames
                                        .replace(
                                                rqdString,
                                                rqdString + " "
                                                        + "AS"
                                                        + " " + changedStr);
                                aliasColumnMap.put(changedStr, rqdString);
                            }
                        }
                    }
                }
            }
        }
        // Bare placeholder columns finally get ColumnAliasN aliases.
        String output = doRemDotOrAppendAlias(colNames, false);
        return output;
    }

    /**
     * This method either removes the entity prefix from each column or,
     * when dotRemoval is false, adds aliases to user columns that have none.
     * @param columnNames
     * @param dotRemoval
     * @return String
     */
    private String doRemDotOrAppendAlias(String columnNames, boolean dotRemoval) {
        String aliasNameTemp = "ColumnAlias";
        // aliasCnt is local, so ColumnAlias numbering restarts at 1 in each call;
        // formColumnWithGrping returns the next value to use. A null input gives an empty string.
        int aliasCnt = 1;
        String[] commaArray = null;
        StringBuffer formCols = new StringBuffer();
        String output = "";
        int count = 1;
        String cmntAtStart = null;
        String cmntAtEnd = null;
        String inputCol = null;
        if (columnNames != null) {
            commaArray = doGetQryColsArr(columnNames);
            for (int iIndex = 0; iIndex < commaArray.length; iIndex++) {
                cmntAtStart = null;
                cmntAtEnd = null;
                inputCol = null;
                inputCol = commaArray[iIndex].trim();
                // Leading and trailing comment markers are kept aside and re-attached around the
                // converted column; all markers are removed from the column text itself.
                if (inputCol.contains("#S#")) {
                    if (inputCol.startsWith("#S#")) {
                        cmntAtStart = QueryConversionUtility.doGetStartCmnts(inputCol);
                    }
                    if (inputCol.endsWith("#E#")) {
                        cmntAtEnd = QueryConversionUtility.doGetEndCmnts(inputCol);
                    }
                    inputCol = inputCol.replaceAll("(?i)#S#\\d+#E#", "");
                }
                aliasCnt = formColumnWithGrping(dotRemoval, aliasNameTemp, aliasCnt, formCols,
                        cmntAtStart, cmntAtEnd, inputCol);
                // Commas go between columns only, never after the last one.
                if (count != commaArray.length) {
                    count++;
                    formCols.append(",");
                }
            }
            output = formCols.toString();
        }
        return output;
    }

    /**
     * This method is to form columns with grouping function.
     * @param dotRemoval
     * @param aliasNameTemp
     * @param aliasCntInp
     * @param formCols
     * @param cmntAtStart
     * @param cmntAtEnd
     * @param inputCol
     * @return
     */
    private int formColumnWithGrping(boolean dotRemoval, String aliasNameTemp,
            int aliasCntInp, StringBuffer formCols, String cmntAtStart,
            String cmntAtEnd, String inputCol) {
        int aliasCnt = aliasCntInp;
        if (cmntAtStart != null) {
            formCols.append(cmntAtStart).append(" ");
        }
        // In alias mode a column containing a space counts as already aliased and is kept, and a
        // bare placeholder gets 'AS ColumnAliasN' with the counter advanced. In dot-removal mode
        // everything up to the first '.' is dropped, a column with no dot is kept whole and one
        // whose first '.' is its last character adds nothing; GROUPING columns are kept as they
        // are.
        if (inputCol.trim().contains(" ") && !dotRemoval) {
            formCols.append(inputCol);
        } else if (inputCol.trim().startsWith("_COLUMN__")
                && !dotRemoval) {
            formCols.append(inputCol).append(" ")
                    .append("AS").append(" ")
                    .append(aliasNameTemp).append(aliasCnt);
            aliasCnt++;
        } else if (dotRemoval && !QueryConversionUtility.containsCheck(inputCol, "grouping")) {
            int dotIndex = inputCol.indexOf('.') + 1;
            if (dotIndex < inputCol.length()) {
                formCols.append(inputCol.substring(dotIndex,
                        inputCol.length()));
            }
        } else {
            formCols.append(inputCol);
        }
        if (cmntAtEnd != null) {
            formCols.append(" ").append(cmntAtEnd);
        }
        return aliasCnt;
    }

    /**
     * This method is to split columns with comma and store in array.
     * @param columnNames
     * @return String[] commaArray
     */
    private String[] doGetQryColsArr(String columnNames) {
        List<String> colList = null;
        String[] commaArray = null;
        // A GROUPING_ID call can take several comma-separated arguments, and ColumnSplitter is
        // used whenever one is present; other text is split on ',' by doGetArrSplit.
        if (QueryConversionUtility.containsCheck(columnNames,
                "grouping_id")) {
            ColumnSplitter splitter = new ColumnSplitter();
            colList = splitter.doGetAllColumns(columnNames);
            commaArray = new String[colList.size()];
            commaArray = colList.toArray(commaArray);
        } else {
            commaArray = QueryConversionUtility.doGetArrSplit(columnNames, ",");
        }
        return commaArray;
    }

    /**
     * This method is used to replace the particular from whereever present in the input string.
     * @param finderStr
     * @param inputStr
     * @param replacement
     * @return String
     */
    private String replaceExactPattern(String finderStr, String inputStr,
            String replacement) {
        String finderString = finderStr;
        String output = inputStr;
        String outputLwr = QueryConversionUtility.toLower(output);
        finderString = QueryConversionUtility.preChkForRegex(finderString);
        String subStr;
        // When the text is itself a GROUPING call (not GROUPING_ID) mentioning finderStr,
        // everything up to its last ')' is replaced by 1 whatever the replacement argument, e.g.
        // 'grouping(a) AS g' with finder a becomes '1 AS g'; dots are escaped for that check so
        // the text compares with the finder as prepared by preChkForRegex. Otherwise
        // doReplaceExactStr does the replacement.
        if (outputLwr.startsWith("grouping")
                && QueryConversionUtility.containsCheck(output
                        .replace(".", "\\."), finderString)
                && !outputLwr.contains("grouping_id")) {
            subStr = output.substring(0, output.lastIndexOf(')') + 1);
            output = output.replace(subStr, "1");
        } else {
            output = QueryConversionUtility.doReplaceExactStr(finderString,
                    replacement, output);
        }
        return output;
    }

    /**
     * This method is to search for rank, row_number or ratio_to_report functions in the query.
     * @param replaceValMap
     * @param query
     * @return List<String>
     */
    private List<String> getRankList(Map<String, String> replaceValMap, String query) {
        List<String> rankRowList = new ArrayList<String>(10);
        String col;
        // The query text is checked first, so the map is scanned only when such a function
        // appears. The collected keys follow the map's iteration order, and doRmvRnkColFrmColumns
        // later rewrites these entries in place.
        if (QueryConversionUtility.containsCheck(query, "rank")
                || QueryConversionUtility.containsCheck(query, "ROW_NUMBER")
                || QueryConversionUtility.isExactMatch(query, "RATIO_TO_REPORT")) {
            col = null;
            for (Map.Entry<String, String> cols : replaceValMap.entrySet()) {
                col = QueryConversionUtility.toUpper(cols.getValue());
                if (col.startsWith("RANK")
                        || col.startsWith("ROW_NUMBER")
                        || col.matches("(?i).*?RATIO_TO_REPORT\\s*\\(.*")) {
                    rankRowList.add(cols.getKey());
                }
            }
        }
        return rankRowList;
    }

    /**
     * This method is to remove the rank or row_number function columns from columns list
     * and add it to rank row list.
     * @param rankRowList
     * @param colNames
     */
    private void doRmvRnkColFrmColumns(List<String> rankRowList, List<String> colNames) {
        String fn = null;
        // Positions are recorded as strings and removed only after all keys are matched, so
        // matching always sees the full list.
        List<String> colNamesRmvLst = new ArrayList<String>(10);
        for (int iIndex = 0; iIndex < rankRowList.size(); iIndex++) {
            fn = rankRowList.get(iIndex);
            // The key is replaced in place by the first column containing it, with a space and
            // that column's index appended: "X AS rnk" at position 2 gives "X AS rnk 2". Keys with
            // no matching column stay unchanged.
            for (int jIndex = 0; jIndex < colNames.size(); jIndex++) {
                if (colNames.get(jIndex).contains((fn))) {
                    removeItemFromList(rankRowList, iIndex);
                    addItemToList(rankRowList, colNames.get(jIndex) + " " + jIndex, iIndex);
                    colNamesRmvLst.add(jIndex + "");
                    break;
                }
            }
        }
        int index = 0;
        // Going from the last recorded position back keeps positions recorded in ascending order
        // valid while items are removed.
        for (int kIndex = colNamesRmvLst.size() - 1; kIndex >= 0; kIndex--) {
            try {
                index = Integer.parseInt(colNamesRmvLst.get(kIndex));
            } catch (NumberFormatException e) {
                logger.error("NumberFormatException: " + ErrorLoggerUtility.getExceptionDetails(e)
                        + ". while converting from string to int for the value= "
                        + colNamesRmvLst.get(kIndex));
                throw new MigrationServiceException("NumberFormatException while converting from string to int");
            }
            removeItemFromList(colNames, index);
        }
    }

    /**
     * This method is used to remove entity names from the alias column list.ie, t1.col11 to col11
     * @param aliasColsLst
     * @return List<String> colsLst
     */
    private List<String> doRmvDotFrmAliasLst(List<String> aliasColsLst) {
        // colsLst is the argument list itself, changed in place and returned.
        List<String> colsLst = aliasColsLst;
        String column = null;
        // Quoted literals are masked first so dots inside quotes are ignored; of a column such as
        // t1.col11 the part after the last dot is kept and the masked literals restored in it,
        // while entries without a dot outside quotes stay as they were.
        if (aliasColsLst.toString().contains(".")) {
            for (int iIndex = 0; iIndex < aliasColsLst.size(); iIndex++) {
                column = aliasColsLst.get(iIndex);
                Map<String, String> quoteMap = new LinkedHashMap<String, String>(10);
                column = QueryConversionUtility.getSingleQuoteMap(column, quoteMap);
                if (column.contains(".")) {
                    int dotIndex = column.lastIndexOf('.') + 1;
                    if (dotIndex < column.length()) {
                        String colToAdd = column.substring(dotIndex);
                        colToAdd = QueryConversionUtility.getRplFromMap(colToAdd,
                                quoteMap, "(##QUOTE##\\d+#)");
                        colsLst.set(iIndex, colToAdd);
                    }
                }
            }
        }
        return colsLst;
    }

    /**
     * This method is to handle grouping or grouping_id function columns.
     * @param replaceValMap
     * @param colNames
     * @return List<String> remList
     */
    private List<String> doModifyGroupingCol(Map<String, String> replaceValMap, List<String> colNames) {
        String subCol;
        int position = 0;
        // values() and keySet() are copied from the same map, and position pairs each value with
        // the key at the same place in keySet().
        List<String> fnValueList = new ArrayList<String>(replaceValMap.values());
        List<String> fnList = new ArrayList<String>(replaceValMap.keySet());
        List<String> remList = new ArrayList<String>(10);
        int index = 0;
        String col;
        String groupingPattern = "(?i).*?((?<!\\w)GROUPING\\s*\\(|(?<!\\w)GROUPING_ID\\s*\\().*";
        boolean flag;
        for (String subCol1 : fnValueList) {
            flag = false;
            position++;
            subCol = subCol1;
            // Each GROUPING( or GROUPING_ID( call not preceded by a word character is replaced by
            // func_aliasN and added to colNames as 'call AS func_aliasN', e.g.
            // 'grouping(a)+grouping(b)' becomes 'func_alias1+func_alias2'.
            while (subCol.matches(groupingPattern)) {
                index = QueryConversionUtility.getStartIndex(subCol, groupingPattern, 1);
                if (index != -1) {
                    col = QueryConversionUtility.doGetReplaceString(subCol.substring(index));
                    subCol = subCol.replace(col, "func_alias" + aliasCount);
                    col = col + " " + "AS" + " "
                            + "func_alias" + aliasCount++;
                    colNames.add(col);
                }
                flag = true;
            }
            // The rewritten value is stored back under its key, and the key is returned so
            // doRmvGrpinCols can find the column that uses it.
            if (flag) {
                remList.add(fnList.get(position - 1));
                replaceValMap.put(fnList.get(position - 1), subCol);
            }
        }
        return remList;
    }

    /**
     * This method is to add group by columns list.
     * @param columnNames
     * @param uniqueCols
     * @return List<String>
     */
    private List<String> doAddGroupByColumns(List<String> columnNames, Set<String> uniqueCols) {
        List<String> cmntRmvdCols;
        List<String> colNames = new ArrayList<String>(columnNames);
        // With comment markers, the list text minus markers and brackets is re-split and compared,
        // and doCompareCols keeps the original entries, markers and positions, appending only
        // elements not already present.
        if (colNames.toString().contains("#S#")) {
            String commentsCols = colNames.toString().replaceAll("(?i)#S#\\d+#E#", "");
            if (commentsCols.length() > 1) {
                commentsCols = commentsCols.substring(1, commentsCols.length() - 1);
            }
            ColumnSplitter splitter = new ColumnSplitter();
            cmntRmvdCols = splitter.doGetAllColumns(commentsCols);
            cmntRmvdCols.removeAll(uniqueCols);
            cmntRmvdCols.addAll(uniqueCols);
            colNames = doCompareCols(colNames, cmntRmvdCols);
        } else {
            // Without markers, grouping elements are removed and appended at the end; the
            // TreeSet's case-insensitive contains decides removal, so 'A' goes for element 'a',
            // e.g. [b, sum(x) AS s, a] with elements a, b gives [sum(x) AS s, a, b].
            colNames.removeAll(uniqueCols);
            colNames.addAll(uniqueCols);
        }
        return colNames;
    }

    /**
     * This method is compare group by columns list with columns list and add accordingly.
     * @param columnNames
     * @param cmntRemovalCols
     * @return List<String>
     */
    private List<String> doCompareCols(List<String> columnNames, List<String> cmntRemovalCols) {
        String col = null;
        String commentRmvdCol = null;
        boolean flag = false;
        List<String> colNames = new ArrayList<String>(columnNames);
        // Appends each entry of cmntRemovalCols that matches no existing column, ignoring comment
        // markers, surrounding spaces and case; existing entries are never moved or changed.
        for (int iIndex = 0; iIndex < cmntRemovalCols.size(); iIndex++) {
            commentRmvdCol = cmntRemovalCols.get(iIndex);
            flag = false;
            for (int jIndex = 0; jIndex < colNames.size(); jIndex++) {
                col = colNames.get(jIndex).replaceAll("(?i)#S#\\d+#E#", "").trim();
                if (col.equalsIgnoreCase(commentRmvdCol)) {
                    flag = true;
                }
            }
            if (!flag) {
                colNames.add(commentRmvdCol);
            }
        }
        return colNames;
    }

    /**
     * This method removes the grouping columns list.
     * @param colNames
     * @param colAliasNames
     * @param remList
     * @return List<String>
     */
    private List<String> doRmvGrpinCols(List<String> colNames, List<String> colAliasNames,
            List<String> remList) {
        List<String> rmvGrpingCols = new ArrayList<String>(10);
        String column = null;
        int listSize = 0;
        // For each remList key, every column containing it is returned for removal from the inner
        // list, and colAliasNames at the same index takes the full column text; this relies on
        // colAliasNames being index-aligned with colNames, and indices beyond its size are
        // skipped.
        for (String remCol : remList) {
            listSize = colNames.size();
            for (int kIndex = 0; kIndex < listSize; kIndex++) {
                column = colNames.get(kIndex);
                if (column.contains(remCol)) {
                    rmvGrpingCols.add(column);
                    if (kIndex < colAliasNames.size()) {
                        colAliasNames.set(kIndex, column);
                    }
                }
            }
        }
        return rmvGrpingCols;
    }

    /**
     * This method is to change the function or column with alias in order by.
     * @param aliasColumnMap
     * @param orderByStr
     * @return String
     */
    private String doChangeAliasInOrderBy(Map<String, String> aliasColumnMap, String orderByStr) {
        String orderByInput = orderByStr;
        // Each expression found in the order by is replaced by its alias key, e.g. t1.id by t1_id;
        // every remaining word followed by '.' is then removed, so 'order by t2.name' becomes
        // 'order by name'.
        for (Map.Entry<String, String> entry : aliasColumnMap.entrySet()) {
            if (QueryConversionUtility.containsCheck(orderByInput, entry.getValue())) {
                orderByInput = replaceExactPattern(entry.getValue(),
                        orderByInput, entry.getKey());
            }
        }
        if (orderByInput.contains(".")) {
            orderByInput = orderByInput.replaceAll("\\w+\\.", "");
        }
        return orderByInput;
    }

    /**
     * This method is to change the function or column with alias in qualify.
     * @param aliasColumnMap
     * @param qualifyStr
     * @return String
     */
    private String doChangeAliasInQualify(Map<String, String> aliasColumnMap, String qualifyStr) {
        String qualifyString = qualifyStr;
        String colDef = "";
        String patternString = "";
        // Same substitution as for order by, done through doGetAliasPattern and
        // doReplaceSpecificGrp; qualifiers are not stripped here.
        for (Map.Entry<String, String> mapEntry : aliasColumnMap.entrySet()) {
            colDef = mapEntry.getValue();
            if (QueryConversionUtility.containsCheck(qualifyString, colDef)) {
                patternString = QueryConversionUtility.doGetAliasPattern(colDef);
                qualifyString = QueryConversionUtility.doReplaceSpecificGrp(qualifyString,
                        patternString, "", mapEntry.getKey(), 1, false);
            }
        }
        return qualifyString;
    }

    /**
     * This method the query for top function with having group.
     * @param havingGrp
     * @param colAliasNames
     * @param valueString
     * @return String
     */
    private String doGetHavingGrp(String havingGrp,
            List<String> colAliasNames, String valueString) {
        StringBuffer having;
        having = new StringBuffer();
        // Builds the closing part of the top_function CTE and the outer filter: ')select <columns>
        // from top_function' followed by ' where TOP_RNK<=value'.
        having.append(")").append("select")
            .append(" ").append(QueryConversionUtility.doGetStrFrmListWithComma(colAliasNames))
            .append(" ")
            .append("from").append(" ")
            .append("top_function");
        // An existing condition already starts with ' where ', so it is extended with ' and ',
        // e.g. ' where RNK<= 3' with value 5 gives '... from top_function where RNK<= 3 and
        // TOP_RNK<=5'.
        if (havingGrp == null) {
            having.append(" where ");
        } else {
            having.append(havingGrp)
                .append(" and ");
        }
        having.append("TOP_RNK")
            .append("<=").append(valueString);
        havingGrp = having.toString();
        return havingGrp;
    }

    /**
     * This method is to handle the qualify query.
     * @param parserMap
     * @param qualifyStr
     * @param havingGrp
     * @param colAliasNames
     * @return
     */
    private String getQualifyOutQry(Map<String, String> parserMap, String qualifyStr,
            String havingGrp, List<String> colAliasNames) {
        String havingGroup = havingGrp;
        String qualifyString = qualifyStr;
        String colSt = null;
        String operator = null;
        // The lazy first group stops at the earliest comparison; at each place '=' is tried first,
        // but it cannot match at a '<' or '>', so '<=', '>=' and '<>' are still found whole.
        Pattern pattern = Pattern.compile("(?i)(.*?)" + "(=|<=|>=|<\\s*>|>|<"
                + "|\\seq\\s|\\sgt\\s|\\slt\\s|"
                + "\\sle\\s|\\sge\\s|\\snot\\s*=|\\sne\\s)(.*)");
        Matcher matcher = pattern.matcher(qualifyString);
        if (matcher.find()) {
            // columnList is set from the list before RNK is added, so the outer output lists only
            // the query's own columns.
            List<String> colAliasNew = QueryConversionUtility.doGetAliasList(colAliasNames);
            colSt = QueryConversionUtility.doGetStrFrmListWithComma(colAliasNew);
            parserMap.put("columnList", colSt);
            operator = matcher.group(2);
            qualifyString = matcher.group(1);
            String cond = matcher.group(3);
            // E.g. 'rank() OVER(ORDER BY s) <= 3' adds 'rank() OVER(ORDER BY s)  as RNK' to the
            // wrapping select and yields the havingClause ' where RNK<= 3'; colAliasNames is the
            // caller's list, so the TOP handling later sees RNK too.
            colAliasNames.add(qualifyString + " as " + "RNK");
            // A grouping condition filters the rows before they are ranked, as HAVING comes
            // before QUALIFY.
            String output = "select "
                    + QueryConversionUtility.doGetStrFrmListWithComma(colAliasNames)
                    + " " + "from" + " " + "("
                    + parserMap.get("groupFn") + ")" + (havingGroup == null ? "" : havingGroup);
            parserMap.put("groupFn", output);
            // The QUALIFY condition becomes a filter on RNK over the wrapped rows and replaces the
            // havingGrp returned to the caller.
            havingGroup = " where " + "RNK" + operator + cond;
            parserMap.put("havingClause", havingGroup);
        }
        return havingGroup;
    }
}
