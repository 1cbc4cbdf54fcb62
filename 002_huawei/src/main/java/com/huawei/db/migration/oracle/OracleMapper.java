/*
 * Decides whether a matched query pattern needs extra conversion work by walking its constraint
 * names and running the feature each one names against the shared parser map. Names starting with
 * "do" go to handleForStartingWithDo, and the remaining names are matched here. Some features run
 * only when a configuration setting allows them. The result is true once any feature reports
 * success.
 */
package com.huawei.db.migration.oracle;

import com.huawei.db.migration.common.features.MergeFeature;
import com.huawei.db.migration.database.bo.IQueryPatternsBO;
import com.huawei.db.migration.exception.MigrationServiceException;
import com.huawei.db.migration.interfaces.IMigrationMapper;
import com.huawei.db.migration.interfaces.IReplacerMap;
import com.huawei.db.migration.util.FeatureLoader;
import com.huawei.db.migration.util.QueryConversionUtility;

import java.util.Iterator;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OracleMapper implements IMigrationMapper {

	private static final Logger logger = LogManager.getLogger(OracleMapper.class);
	
	@Override
	public boolean doMapping(String sqlQuery, IQueryPatternsBO mapper,
			IReplacerMap parserMap) throws MigrationServiceException 
	{
		// Holds the latest feature's result, while validation stays true once any feature has
		// succeeded, so a later false result cannot reset it.
		boolean validationSuccess = false;
		boolean validation = false;
		// One helper instance serves every constraint in the loop, including those routed through
		// handleForStartingWithDo.
		OracleMapHelper oracleMapHelper = new OracleMapHelper();
		
		// Retrieving the list of function for checking
		List<String> constChk = mapper.getConstraintList();
		Iterator<String> constChkItr = constChk.iterator();
		String chkName = null;
		
		while (constChkItr.hasNext()) {
			chkName = constChkItr.next();
			
			// A null entry would throw NullPointerException at isEmpty. An empty name falls
			// through to the equals checks, matches none of them and is only logged.
			if (false == chkName.isEmpty() && chkName.startsWith("do")) {
				
				validationSuccess = handleForStartingWithDo(chkName, mapper, parserMap, oracleMapHelper);
				
			} else if (chkName.equals("mergeFn")) {
				
				// A mergeImplementation of none skips the merge entirely. A value of split first
				// swaps the mapper's replacement pattern for its alternate, and this happens
				// before mergeFn runs.
				if (!FeatureLoader.getStringProperty("mergeImplementation").equalsIgnoreCase("none")) {

					// Overriding replacement pattern from the config value
					if (FeatureLoader.getStringProperty("mergeImplementation").equalsIgnoreCase("split")) {
						mapper.setReplacementPattern(mapper.getAlternateReplacementPattern());
					}

					MergeFeature mergeFeature = new MergeFeature();
					validationSuccess = mergeFeature.mergeFn(parserMap);
				}
				
			} else if (chkName.equals("insertAllFn")) {
				
				OracleMapHelperExt oracleMapperExt = new OracleMapHelperExt();
				validationSuccess = oracleMapperExt.insertAllFn(parserMap);
				
			} else if (chkName.equals("insertFirstFn")) {
				
				OracleMapHelperExt oracleMapperExt = new OracleMapHelperExt();
				validationSuccess = oracleMapperExt.insertFirstFn(parserMap);
				
			} else if (chkName.equals("bulkCollect")
					&& QueryConversionUtility.equalCheck(FeatureLoader.getStringProperty("plsqlCollection"), "localtable")) {
				
				// Execute this feature if user has opted for filter the bulk collect to local table
				validationSuccess = oracleMapHelper.bulkCollectFn(parserMap);
				
			} else {
				logger.debug("No mapper has been selected");
			}
			
			if (validationSuccess) {
				validation = true;
			}
		}
		
		return validation;
	}

	/**
	 * Dispatches the three known do names. The return of doColumnSplit is not kept, so that name
	 * reports false, and so does any other do name.
	 */
	private boolean handleForStartingWithDo(String chkName, IQueryPatternsBO mapper, IReplacerMap parserMap, OracleMapHelper oracleMapHelper) {
		boolean validationSuccess = false;
		if (chkName.equals("doColumnSplit")) {
			
			oracleMapHelper.doColumnSplit(mapper, parserMap);
			
		} else if (chkName.equals("doGrpingFn")) {
			
			validationSuccess = oracleMapHelper.doGrpingFn(parserMap);
			
		} else if (chkName.equals("doDistinctAnalyticFn")) {
			
			validationSuccess = oracleMapHelper.distinctAnalyticFn(parserMap);
			
		}
		
		return validationSuccess;
	}

}
