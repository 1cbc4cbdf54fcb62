package com.huawei.db.migration.teradata;

import com.huawei.db.migration.database.bo.IQueryPatternsBO;
import com.huawei.db.migration.exception.MigrationServiceException;
import com.huawei.db.migration.interfaces.IMigrationParser;
import com.huawei.db.migration.interfaces.IReplacerMap;
import com.huawei.db.migration.util.ErrorLoggerUtility;
import com.huawei.db.migration.util.FeatureLoader;
import com.huawei.db.migration.util.QueryConversionUtility;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Matches a query against one pattern's finder regex and stores its capture groups in parserMap
 * under the pattern's token names.
 */
public class TeradataParser implements IMigrationParser {

	private static final Logger logger = LogManager.getLogger(TeradataParser.class);

	/**
	 * This method will do all the parsing from the patterns of teradata query and
	 * store them in a map.
	 *
	 * @param sqlQueryInp the sql query
	 * @param mapper the mapper
	 * @return the map which holds data for various parts of the query
	 * @throws MigrationServiceException 
	 */
	@Override
	public IReplacerMap doParsing(String sqlQueryInp, IQueryPatternsBO mapper, IReplacerMap parserMap)
			throws MigrationServiceException {
		Pattern pattern = Pattern.compile(mapper.getFinderPattern(), Pattern.CASE_INSENSITIVE);
		// over map
		Map<String, String> overMap = new LinkedHashMap<>(10);
		String sqlQuery = sqlQueryInp;
		// A space before each ";" keeps it apart from the preceding token.
		sqlQuery = sqlQuery.replace(";", " ;");
		sqlQuery = QueryConversionUtility.canonicalizeString(sqlQuery);

		// if ";" is not present at the end
		if (!sqlQuery.endsWith(";")) {
			// After this, the query always ends with ";" or a space.
			sqlQuery += " ";
		}

		// OVER clauses are swapped for ##OVER##n# placeholders before matching. Only the six keys
		// restored below get the original text back, and "sqlquery" is stored without
		// placeholders.
		String sqlQry = QueryConversionUtility.doReplaceOverStr(sqlQuery, overMap);

		// replacement maps of query pattern
		Map<String, String> tokens = mapper.getReplacementMapAtt();

		String patternName = mapper.getName();
		// Plain text checks run before the regex, and on failure parserMap is returned as passed
		// in. The ROLLUP pattern needs ROLLUP, GROUPING and CUBE all present.
		if ("Grouping set - ROLLUP".equalsIgnoreCase(patternName)) {
			if (!QueryConversionUtility.containsCheck(sqlQry, "ROLLUP") || !QueryConversionUtility.containsCheck(sqlQry, "GROUPING")
					|| !QueryConversionUtility.containsCheck(sqlQry, "CUBE")) {
				return parserMap;
			}
		} else if ("Create VOLATILE table - basic".equalsIgnoreCase(patternName) && !QueryConversionUtility.containsCheck(sqlQry, "VOLATILE")){
				return parserMap;
		}
		
		boolean isExcludePatternValidation = QueryConversionUtility.excludePatternValidation(mapper.getExcludePattern(),
				sqlQry);

		Matcher matcher = pattern.matcher(sqlQry);

		boolean groupingSets = false;
		groupingSets = FeatureLoader.getBooleanProperty("extendedGroupByClause");

		// find runs even when the exclude check failed, and both must hold.
		if (matcher.find() && isExcludePatternValidation) {
			// Grouping-set patterns are dropped when extendedGroupByClause is off, before any
			// entry is added.
			if (patternName.equals("Grouping set - ROLLUP") || patternName.equals("Grouping set - ROLLUP with QUALIFY/TOP")) {
				//if false for extendedGroupByClause this pattern wont be considered for parsing
				if (!groupingSets) {
					return parserMap;
				}
			}
			logger.debug("Query Pattern Match Found - Pattern Name:{}", mapper.getName());

			// add the parsed string in a map
			formParserMap(parserMap, matcher, tokens);

			changeOverMapValueInGrps(parserMap, overMap, "qualifyclause");
			changeOverMapValueInGrps(parserMap, overMap, "aliascolumnname");
			changeOverMapValueInGrps(parserMap, overMap, "rankquery");
			changeOverMapValueInGrps(parserMap, overMap, "from");
			changeOverMapValueInGrps(parserMap, overMap, "wherecondition");
			changeOverMapValueInGrps(parserMap, overMap, "orderBy");

			// retain the actual sql query
			parserMap.put("sqlquery", sqlQuery);
		}

		return parserMap;

	}

	/**
	 * Change over map value in grps.
	 *
	 * @param parserMap the map
	 * @param overMap the over map
	 * @param key the key
	 */
	private void changeOverMapValueInGrps(IReplacerMap parserMap, Map<String, String> overMap, String key) {
		String qualifyClause = parserMap.get(key);
		if (qualifyClause != null) {
			qualifyClause = QueryConversionUtility.getRplFromMap(qualifyClause, overMap, "(##OVER##\\d+#)");
			parserMap.put(key, qualifyClause);
		}
	}

	/**
	 * This method will perform the submitted matcher :
	 * Index KEY VALUE 1 TableName Employees WithClause null FromClause
	 * employees a inner join dept b 2 Orderby null
	 * 
	 * @param parserMap the map
	 * @param matcher
	 *            the matcher
	 * @param tokens
	 *            the tokens
	 */
	private void formParserMap(Map<String, String> parserMap, Matcher matcher, Map<String, String> tokens) {
		String key = null;
		String queryGrp = null;
		for (Map.Entry<String, String> token : tokens.entrySet()) {
			key = token.getKey();
			int group = 0;
			try {
				// Each token value is a capture group number. A non-numeric value stops the loop,
				// and entries already added are kept. A number above the group count makes
				// Matcher.group throw IndexOutOfBoundsException.
				group = Integer.parseInt(token.getValue());
			} catch (NumberFormatException e) {
				logger.error(ErrorLoggerUtility.getExceptionDetails(e) + " Error while converting from string to int for value= " + token.getValue());
				throw new MigrationServiceException("NumberFormatException while converting from string to int");
			}

			queryGrp = matcher.group(group);
			if (queryGrp != null) {
				parserMap.put(key, queryGrp.trim());
			} else {
				// A group that took no part in the match is stored as "" rather than left out.
				parserMap.put(key, "");
			}
		}
	}
}
