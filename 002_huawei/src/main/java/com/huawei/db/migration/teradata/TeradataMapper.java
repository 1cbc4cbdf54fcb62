package com.huawei.db.migration.teradata;

import com.huawei.db.migration.database.bo.IQueryPatternsBO;
import com.huawei.db.migration.exception.MigrationServiceException;
import com.huawei.db.migration.interfaces.IMigrationMapper;
import com.huawei.db.migration.interfaces.IReplacerMap;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Runs the checks named by a query pattern against the parsed parts of one query.
 */
public class TeradataMapper implements IMigrationMapper {

	private static final Logger logger = LogManager.getLogger(TeradataMapper.class);

	/**
	 * This method will take the sql query and the mapper object and does mapping and
	 * replacing the query accordingly.
	 * 
	 * @param sqlQuery
	 *            the sql query
	 * @param mapper
	 *            the mapper
	 * @param parserMap
	 * @return true, if any validation succeeded
	 */
	@Override
	public boolean doMapping(String sqlQuery, final IQueryPatternsBO mapper, IReplacerMap parserMap) {
		TeradataMapHelper objMapHelper = new TeradataMapHelper();
		TeradataMapHelperAlias aliasMapHelper = new TeradataMapHelperAlias();
		TeradataMapHelperIndex indexMapHelper = new TeradataMapHelperIndex();
		TeradataUtility objUtil = new TeradataUtility();
		boolean validationSuccess = false;
		boolean validation = false;

		// Steps run in list order and all edit the same parserMap, so each one sees the output of
		// the steps before it.
		List<String> constChk = mapper.getConstraintList();
		try {
			for (String chkFnName : constChk) {
				// Some names are matched exactly and some by prefix. An unknown name under a known
				// prefix does nothing and yields false; any other unknown name is only logged.
				if (chkFnName.equals("doColumnSplit")) {
					// this will do column splitting for all helper utility and query pattern
					objMapHelper.doColumnSplit(mapper, parserMap);

				} else if (chkFnName.equals("changeInQualifyClause")) {
					// this will add qualify columns in the select
					objMapHelper.changeInQualifyClause(parserMap);

				} else if (chkFnName.equals("changeOrderBy")) {
					// this will appent order by cols with Q grp Id
					indexMapHelper.changeOrderBy(parserMap);

				} else if (chkFnName.startsWith("alias")) {
					// all alias based validation will be done through this
					validationSuccess = handleForStartingWithAlias(chkFnName, sqlQuery, mapper, parserMap, objMapHelper);

				} else if (chkFnName.equals("topFunctionReplace")) {
					//this will handle top n query
					aliasMapHelper.doReplaceTopFunction(sqlQuery, parserMap);

				} else if (chkFnName.startsWith("upd")) {
					// this will handle upd and delete query
					validationSuccess = handleForStartingWithUpd(chkFnName, sqlQuery, parserMap, objMapHelper,
							aliasMapHelper, objUtil);
					
					// formParserMap stores "" for a capture group that took no part in the match.
					// An empty table2 therefore switches to the single-table form, while a null
					// table2 keeps the pattern. The choice holds for this query only and follows
					// the table2 of the last step.
					if ("Delete".equalsIgnoreCase(mapper.getName())) {
						String table2 = parserMap.get("table2");
						if(table2 != null && table2.isEmpty()){
							//if query has delete family then replacement pattern will changed accordingly
							parserMap.put("replacementPattern", "${deletecomment}DELETE FROM ${table1} ${endquery}");
						} else {
							parserMap.remove("replacementPattern");
						}
					}

				} else if (chkFnName.startsWith("schema")) {
					//this will handle every pattern related to schema
					validationSuccess = handleForStartingWithSchema(chkFnName, sqlQuery, parserMap, objMapHelper,
							aliasMapHelper);

				} else if (chkFnName.startsWith("primary")) {
					// this will primary index patter in queries
					validationSuccess = handleForStartingWithPrimary(chkFnName, sqlQuery, parserMap, objMapHelper,
							aliasMapHelper);

				} else if (chkFnName.equals("doGrpingFn")) {
					// this will handle grouping set pattern
					validationSuccess = objMapHelper.doGrpingFn(parserMap);
				}  else if (chkFnName.equals("mergeFn")) {
					// this will handle merge statement
					validationSuccess = indexMapHelper.mergeFn(parserMap);
				} else {
					logger.debug("No mapper has been selected");
				}

				// validationSuccess is not reset per step. Once a step returns true, later steps
				// that do not assign it leave it true, so the result is true if any step
				// succeeded.
				if (validationSuccess) {
					validation = true;
				}

			}
		} catch (MigrationServiceException e) {
			// This exception stops the remaining steps and makes the whole mapping false, even
			// after earlier successes. parserMap keeps the edits made so far.
			logger.error("Conversion for the query has been cancelled and the message is : " + e.getMessage());
			validation = false;
		}
		return validation;
	}

	/**
	 * to handle the scenarios which have start with upd and delete in its name as per the pattern
	 *
	 * @param chkFnName
	 * @param sqlQuery
	 * @param parserMap
	 * @param objMapHelper
	 * @param aliasMapHelper
	 * @param objUtil
	 * @return true, if successful
	 */
	private boolean handleForStartingWithUpd(String chkFnName, String sqlQuery,
			IReplacerMap parserMap, TeradataMapHelper objMapHelper, TeradataMapHelperAlias aliasMapHelper,
			TeradataUtility objUtil) {
		boolean validationSuccess = false;
		if (chkFnName.equals("updDelFunction")) {
			validationSuccess = aliasMapHelper.updDelFunction(sqlQuery, parserMap);
		} else if (chkFnName.equals("updFunction")) {
			validationSuccess = aliasMapHelper.updFunction(sqlQuery, parserMap);
		} else if (chkFnName.equals("updTableList")){
			TeradataUtilityExt utility = new TeradataUtilityExt();
			validationSuccess = utility.tableChkInWhereClause(parserMap);
		}
		return validationSuccess;
	}

	/**
	 * This method will handle the schema pattern queries
	 *
	 * @param chkFnName
	 * @param sqlQuery
	 * @param parserMap
	 * @param objMapHelper
	 * @param aliasMapHelper
	 * @return true, if successful
	 */
	private boolean handleForStartingWithSchema(String chkFnName, String sqlQuery,
			IReplacerMap parserMap, TeradataMapHelper objMapHelper, TeradataMapHelperAlias aliasMapHelper) {
		boolean validationSuccess = false;
		if (chkFnName.equals("schemaFunctions")) {
			validationSuccess = aliasMapHelper.schemaFunctions(sqlQuery, parserMap);
		} else if (chkFnName.equals("schemaConditions")) {
			// These two branches only edit parserMap and always return false.
			aliasMapHelper.schemaConditions(parserMap);
		} else if (chkFnName.equals("schemaIndexes")) {
			//will handle pattern related to index column in create table 
			objMapHelper.doReplaceConstraintsIndex(parserMap);
		}
		return validationSuccess;
	}

	/**
	 * handle patter which starts with alias in its name as per the pattern
	 *
	 * @param chkFnName
	 * @param sqlQuery
	 * @param mapper
	 * @param parserMap
	 * @param objMapHelper
	 * @return true, if successful
	 */
	private boolean handleForStartingWithAlias(String chkFnName, String sqlQuery,
			IQueryPatternsBO mapper, IReplacerMap parserMap, TeradataMapHelper objMapHelper) {
		boolean validationSuccess = false;
		if (chkFnName.equals("aliasColumnNamesReplacememnt")) {
			validationSuccess = objMapHelper.aliasColumnNamesReplacememnt(parserMap);
			
		} else if (chkFnName.equals("aliasNameUsageinWhrclause")) {
			validationSuccess = objMapHelper.aliasNameUsageinWhrclause(mapper, sqlQuery, parserMap);
			
		} else if (chkFnName.equals("aliasNameReplaceForQualify")) {
			validationSuccess = objMapHelper.aliasNameReplaceForQualify(mapper, sqlQuery, parserMap);
			
		} else if (chkFnName.equals("aliasNameUsageinQualifyRowNumRank")) {
			validationSuccess = objMapHelper.aliasNameUsageinQualifyRowNumRank(mapper, sqlQuery, parserMap);
			
		} else if (chkFnName.equals("aliasNameReplaceInFrom")) {
			validationSuccess = objMapHelper.aliasNameReplaceInFrom(mapper, sqlQuery, parserMap);
			
		}
		return validationSuccess;
	}

	/**
	 * This method will handle queries with primary in any string to achieve some functions
	 *
	 * @param chkFnName
	 * @param sqlQuery
	 * @param parserMap
	 * @param objMapHelper
	 * @param aliasMapHelper
	 * @return true, if successful
	 * @throws MigrationServiceException
	 */
	private boolean handleForStartingWithPrimary(String chkFnName, String sqlQuery,
			IReplacerMap parserMap, TeradataMapHelper objMapHelper, TeradataMapHelperAlias aliasMapHelper)
			throws MigrationServiceException {
		boolean validationSuccess = false;
		// Both steps only edit parserMap, so this method always returns false.
		if (chkFnName.equals("primaryIndexCheck")) {
			aliasMapHelper.primaryIndexCheck(sqlQuery, parserMap);
			
		} else if (chkFnName.equals("primaryIndexReplace")) {
			aliasMapHelper.primaryIndexReplace(sqlQuery, parserMap);
		}
		return validationSuccess;
	}
}
