/*
 * Rewrites a statement with two regex substitutions, each guarded by a keyword check. When exactly
 * one splitter pattern is supplied, the original input, not the rewritten text, is split into
 * inner and outer parts, and an inner query must be present for inner-query migration to run.
 */
package com.huawei.db.migration.db2;

import com.huawei.db.migration.database.bo.IQueryPatternsBO;
import com.huawei.db.migration.database.bo.IQuerySplitterPatternsBO;
import com.huawei.db.migration.exception.MigrationServiceException;
import com.huawei.db.migration.interfaces.IMigrationPatternHandler;
import com.huawei.db.migration.interfaces.IReplacerMap;
import com.huawei.db.migration.util.QueryConversionUtility;

import java.util.List;

public class DB2PatternHandler implements IMigrationPatternHandler {

    @Override
    public String doSplit(String input, List<?> patterns, List<?> splitterPatterns, int position)
            throws MigrationServiceException {
        String output = input;
        String unformatedInput = input;
        if (QueryConversionUtility.containsCheck(output, "SCHEMA")) {
            // The lookbehind keeps words such as "reset" from matching, and the lazy group stops
            // at the first semicolon. For example, "set current schema APP;" becomes "ALTER
            // SESSION SET CURRENT_SCHEMA  APP;", where the captured " APP;" brings its leading
            // space with it.
            output = output.replaceAll("(?i)(?<!\\w)set\\s+current\\s+schema(?!\\w)(.*?;)",
                    "ALTER SESSION SET CURRENT_SCHEMA $1");
        }
        if (QueryConversionUtility.containsCheck(output, "DAYS")) {
            // Turns days(x) into a count of days since 0001/01/01, counting that date as day 1.
            // For x = 0001/01/01 the difference is 0, so the result is 0+1 = 1.
            output = output.replaceAll("(?i)(?<!\\w)days\\s*\\((.*?)\\)",
                    "(TRUNC($1 - TO_DATE('0001/01/01', 'YYYY/MM/DD'))+1)");
        }

        List<IQuerySplitterPatternsBO> querySplitterPatterns = (List<IQuerySplitterPatternsBO>) splitterPatterns;
		/*
		 * create a list of all sub-query in input
		 * SQL Query
		 */
        List<String> subQueryList = QueryConversionUtility.getSubQueryList(output);
        IQuerySplitterPatternsBO splitterPatternBO = null;
        // With zero or several splitter patterns, none is chosen, the split map stays null, and
        // the regex-rewritten output is returned.
        if (querySplitterPatterns.size() == 1) {

            splitterPatternBO = querySplitterPatterns.get(0);
        }

        // re-read the sub-queries until the list stops changing
        while (subQueryList.size() > 0) {
            List<String> subQryList = QueryConversionUtility.getSubQueryList(output);
            if (subQryList.equals(subQueryList)) {
                break;
            }
            subQueryList = subQryList;
        }

        IReplacerMap spliterQryMap = null;

        if (splitterPatternBO != null) {
            spliterQryMap = getSplittedQueryMap(input, splitterPatternBO);

        }
        if (spliterQryMap != null && !spliterQryMap.isEmpty()) {
            String innerQry = spliterQryMap.get("innerquery");
            // A split that yields no innerquery entry is rejected instead of continuing without an
            // inner part.
            if (innerQry == null) {
                throw new MigrationServiceException("Invalid Query");
            }
            innerQry = QueryConversionUtility.doRemoveExtraSpace(innerQry);
            String innerQuery = innerQry;
            List<IQueryPatternsBO> queryPatterns = (List<IQueryPatternsBO>) patterns;

            output = doInnerQryMigration(queryPatterns, splitterPatternBO, position, spliterQryMap, innerQry, innerQuery,
                    unformatedInput);
        }

        return output;
    }

    /**
     * Splits the query with the flag set to true. A non-blank outer part is then replaced by an
     * empty string, so later steps see no outer text.
     */
    private IReplacerMap getSplittedQueryMap(String inputQuery, IQuerySplitterPatternsBO splitterPatternBO) {
        String outerQuery = "";
        boolean flagForValue = true;
        IReplacerMap splitterPatternMap = QueryConversionUtility.doGetInrOutrQry(inputQuery, splitterPatternBO,
                flagForValue);
        String outQry = splitterPatternMap.get("outterquery");
        if (outQry != null && !outQry.trim().isEmpty()) {
            splitterPatternMap.put("outterquery", outerQuery);
        }
        return splitterPatternMap;
    }

    private String doInnerQryMigration(List<IQueryPatternsBO> mapper, IQuerySplitterPatternsBO splitterPatternBO,
            int position, IReplacerMap spliterQryMap, String innerQryInp, String innerQuery, String unformatedInput)
            throws MigrationServiceException {
        String outputQuery = unformatedInput;

        return outputQuery;
    }

}
