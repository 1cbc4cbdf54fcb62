/*
 * Captures parts of a SQL statement into the replacer map. The pattern's finder regex is compiled
 * case-insensitively and searched once. Each entry of the replacement attribute map names a
 * capture group, and that group's trimmed text is stored under the entry's key. Nothing is added
 * unless the finder matches and the exclude check also passes.
 */
package com.huawei.db.migration.oracle;

import com.huawei.db.migration.database.bo.IQueryPatternsBO;
import com.huawei.db.migration.exception.MigrationServiceException;
import com.huawei.db.migration.interfaces.IMigrationParser;
import com.huawei.db.migration.interfaces.IReplacerMap;
import com.huawei.db.migration.util.ErrorLoggerUtility;
import com.huawei.db.migration.util.QueryConversionUtility;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OracleParser implements IMigrationParser {

	private static final Logger logger = LogManager.getLogger(OracleParser.class);
	
	@Override
	public IReplacerMap doParsing(String sqlQuery, IQueryPatternsBO mapper,
			IReplacerMap parserMap) throws MigrationServiceException 
	{

		// Extracting string from the sql which matches Pattern
		
		Pattern oraclePattern = Pattern.compile(mapper.getFinderPattern(),Pattern.CASE_INSENSITIVE);
		Matcher oracleMatcher = oraclePattern.matcher(sqlQuery);
		// This is evaluated before the match check, so the exclude check runs even when the finder
		// does not match.
		boolean isExcludeValidation = QueryConversionUtility.excludePatternValidation(mapper.getExcludePattern(), sqlQuery);
		
		// Keys are parser-map names and values are capture group numbers held as strings, for
		// example tbl mapped to 2.
		Map<String, String> tokens = mapper.getReplacementMapAtt();
		// Only the first match is used, and later occurrences in the query are ignored.
		if (oracleMatcher.find() && isExcludeValidation) {
			logger.debug("Query Pattern Match Found - Pattern Name: {}", mapper.getName());
			String oracleKey = null;
			String queryGrp = null;
			
			Iterator<Entry<String, String>> it = tokens.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> token = it.next();
				oracleKey = token.getKey();
				int group = 0;
				try {
					// A value that is not an integer stops parsing with MigrationServiceException,
					// and entries already put stay in the map.
					group = Integer.parseInt(token.getValue());
			
				} catch (NumberFormatException e) {
					logger.error(ErrorLoggerUtility.getExceptionDetails(e) + " Error while converting from string to int for value="+token.getValue());
					throw new MigrationServiceException("NumberFormatException while converting from string to int");
					
				}
				// A group number above the pattern's group count makes Matcher.group throw
				// IndexOutOfBoundsException. For example, group 2 capturing ' emp ' is stored as
				// emp under tbl.
				queryGrp = oracleMatcher.group(group);
				
				if(queryGrp != null)
				{
					parserMap.put(oracleKey, queryGrp.trim());
				}
				else
				{
					// An optional group that did not take part in the match yields null, which is
					// stored as an empty string so that the key is still present.
					parserMap.put(oracleKey, "");
				}
				
			}
			
			// The full original statement is stored under sqlquery, and only when a match was
			// found.
			parserMap.put("sqlquery", sqlQuery);
		}
		return parserMap;
	}
}
