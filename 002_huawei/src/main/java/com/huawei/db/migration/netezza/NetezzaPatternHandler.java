/*
 * Splitting hook for Netezza queries under IMigrationPatternHandler. doSplit computes subquery
 * lists, splits the input into inner and outer parts with the splitter pattern when exactly one is
 * supplied, and checks that an inner query exists. doInnerQryMigration then hands back the
 * unformatted input, so a successful call returns its input text unchanged. The only visible
 * effect is a MigrationServiceException when a non-empty split map has no "innerquery" entry.
 */
package com.huawei.db.migration.netezza;

import com.huawei.db.migration.database.bo.IQueryPatternsBO;
import com.huawei.db.migration.database.bo.IQuerySplitterPatternsBO;
import com.huawei.db.migration.exception.MigrationServiceException;
import com.huawei.db.migration.interfaces.IMigrationPatternHandler;
import com.huawei.db.migration.interfaces.IReplacerMap;
import com.huawei.db.migration.util.QueryConversionUtility;

import java.util.List;

public class NetezzaPatternHandler implements IMigrationPatternHandler {

	@Override
	public String doSplit(final String input, final List<?> patterns, final List<?> splitterPatterns, final int position) throws MigrationServiceException {
		String output = input;
		String unformatedInput = input;
		final List<IQuerySplitterPatternsBO> querySplitterPatterns = (List<IQuerySplitterPatternsBO>) splitterPatterns;
		List<String> subQueryList = QueryConversionUtility.getSubQueryList(output);
		IQuerySplitterPatternsBO splitterPatternBO = null;
		// A splitter pattern is used only when exactly one is given; with zero or several, no
		// split happens and the input is returned.
		if (querySplitterPatterns.size() == 1) {
			splitterPatternBO = querySplitterPatterns.get(0);
		}
		/* to handle inner most nested query */
		for (List<String> subQryList; subQueryList.size() > 0; subQueryList = subQryList) {
			subQryList = QueryConversionUtility.getSubQueryList(output);
			/* no more nesting of query */
			if (subQryList.equals(subQueryList)) {
				break;
			}
		}
		IReplacerMap spliterQryMap = null;
		if (splitterPatternBO != null) {
			/* splitting input query */
			spliterQryMap = getSplittedQueryMap(input, splitterPatternBO);
		}
		/* not null splitter query map */
		if (spliterQryMap != null && !spliterQryMap.isEmpty()) {
			String innerQry = spliterQryMap.get("innerquery");
			// A split map that has entries but no "innerquery" entry is rejected with "Invalid
			// Query".
			if (innerQry == null) {
				throw new MigrationServiceException("Invalid Query");
			}
			innerQry = QueryConversionUtility.doRemoveExtraSpace(innerQry);
			String innerQuery = innerQry;
			final List<IQueryPatternsBO> queryPatterns = (List<IQueryPatternsBO>) patterns;
			output = doInnerQryMigration(queryPatterns, splitterPatternBO, position, spliterQryMap, innerQry, innerQuery,
					unformatedInput);
		}
		return output;
	}

	/**
	 * @param inputQuery
	 * @param splitterPatternBO
	 * @return
	 */
	private IReplacerMap getSplittedQueryMap(final String inputQuery, final IQuerySplitterPatternsBO splitterPatternBO) {
		String outerQuery = "";
		boolean flagForValue = true;
		IReplacerMap splitterPatternMap = QueryConversionUtility.doGetInrOutrQry(inputQuery, splitterPatternBO,
				flagForValue);
		// A non-blank outer part is replaced by the empty string, so callers see an empty outer
		// query; a blank or missing one is left as it is.
		String outQry = splitterPatternMap.get("outterquery");
		if (outQry != null) {
			/* non-blank outer query is cleared */
			if (!outQry.trim().isEmpty()) {
				splitterPatternMap.put("outterquery", outerQuery);
			}
		}
		return splitterPatternMap;
	}

	/**
	 * @param mapper
	 * @param splitterPatternBO
	 * @param position
	 * @param spliterQryMap
	 * @param innerQryInp
	 * @param innerQuery
	 * @param unformatedInput
	 * @return
	 * @throws MigrationServiceException
	 */
	private String doInnerQryMigration(final List<IQueryPatternsBO> mapper,
			final IQuerySplitterPatternsBO splitterPatternBO, final int position,
			final IReplacerMap spliterQryMap, final String innerQryInp, final String innerQuery,
			final String unformatedInput) throws MigrationServiceException {
		/* inner query is not migrated; the unformatted input is returned as is */
		String outputQuery = unformatedInput;
		return outputQuery;
	}
}
