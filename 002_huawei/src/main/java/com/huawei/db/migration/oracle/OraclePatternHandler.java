/*
 * Converts one SQL statement by peeling nested subqueries into numbered ##SUBQUERY## keys,
 * converting the outer text, converting each stored subquery, then expanding the keys and
 * prepending any split-off outer part. doSplit drives the flow and shares a two-slot array (outer
 * part, inner part) with handleIfItIsNotMerge, handleIncaseInsertFn and changeWithKeywordToComma.
 * doUnionCheck is the common converter: ROWNUM, MINUS and synonym rewrites, a set-operator split,
 * pattern replacement in doPatternSplitter, doQueryConversion, then TABLE/CONNECT BY handling.
 * subQueryTrackMap must be created by doSplit before any helper that reads it runs, and
 * doUnionCheck folds the per-thread CONNECT BY map into it.
 */
package com.huawei.db.migration.oracle;

import com.huawei.db.migration.database.bo.IQueryPatternsBO;
import com.huawei.db.migration.database.bo.IQuerySplitterPatternsBO;
import com.huawei.db.migration.exception.MigrationServiceException;
import com.huawei.db.migration.handlers.IMigrationTaskHandler;
import com.huawei.db.migration.handlers.OracleMigrationTaskHandler;
import com.huawei.db.migration.interfaces.IMigrationMapper;
import com.huawei.db.migration.interfaces.IMigrationParser;
import com.huawei.db.migration.interfaces.IMigrationPatternHandler;
import com.huawei.db.migration.interfaces.IReplacerMap;
import com.huawei.db.migration.replacer.ReplacerMap;
import com.huawei.db.migration.services.OracleMigrationService;
import com.huawei.db.migration.util.ColumnSplitter;
import com.huawei.db.migration.util.ErrorLoggerUtility;
import com.huawei.db.migration.util.FeatureLoader;
import com.huawei.db.migration.util.ProgressUtil;
import com.huawei.db.migration.util.QueryConversionUtility;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Converts one Oracle statement. Nested subqueries are swapped for ##SUBQUERY## placeholders, the
 * outer text and each stored subquery are converted through the pattern list, then the
 * placeholders are restored. subQueryTrackMap is rebuilt on each doSplit call, while counter and
 * subQueryConnectByMap outlive it. The static map is shared by the instances of one thread.
 */
public class OraclePatternHandler implements IMigrationPatternHandler{
	/**
	 * logger
	 */
	private static final Logger logger = LogManager.getLogger(OraclePatternHandler.class);

	/**
	 * subquery key & connect by clause as a value, per thread: files are converted in parallel
	 */
	private static final ThreadLocal<Map<String, String>> subQueryConnectByMap = new ThreadLocal<>();

	/**
	 * subqueryTrackmap is responsible for track all the subquery details.
	 */
	private TreeMap<String, String> subQueryTrackMap = null;

	/**
	 * count for track subquery details.
	 */
	private int counter = 0;
	
	/**
	 * One helper is reused for every CONNECT BY rewrite this handler makes, both in the outer text
	 * and in stored subqueries.
	 */
	private OracleConnectBy oracleConnectBy = new OracleConnectBy();

	/**
	 * split query based on list and map initialised.
	 *
	 * @param input
	 *            the input query
	 * @param mapper
	 *            the query pattern
	 * @param splitterPatterns
	 *            the splitter patterns
	 * @param position
	 *            the query position
	 * @return string
	 * @throws MigrationServiceException
	 *             the migration service exception
	 */
	@Override
	public String doSplit(String input, List<?> mapper, List<?> splitterPatterns, int position)
			throws MigrationServiceException {
		// Slot 0 of splittedQry later holds the split-off outer part and slot 1 the inner part;
		// slot 1 starts as the whole statement and slot 0 stays null when no split happens.
		String inputQry = input;
		String outputQuery = inputQry;
		// A new map for each statement, so keys stored for an earlier statement are not expanded
		// into this one; counter is not reset, so key numbers keep rising.
		subQueryTrackMap = new TreeMap<>();
		String[] splittedQry = {null, outputQuery};
		List<IQuerySplitterPatternsBO> querySplitterPatterns = (List<IQuerySplitterPatternsBO>) splitterPatterns;
		List<String> subQueryList = QueryConversionUtility.getSubQueryList(inputQry);
		IQuerySplitterPatternsBO splitterPatternBO = null;
		// Only a single splitter pattern is used; with zero or several, splitterPatternBO stays
		// null and is passed on as null.
		if (querySplitterPatterns.size() == 1) {
			splitterPatternBO = querySplitterPatterns.get(0);
		}

		// Each round replaces the subqueries found in the current text with keys and searches
		// again, so nesting is removed from the inside outward until getSubQueryList finds
		// nothing.
		while (subQueryList.size() > 0) {
			inputQry = replaceSubqueries(inputQry, subQueryList);
			subQueryList = QueryConversionUtility.getSubQueryList(inputQry);
		}

		// In a WITH query the whitespace between AS and a key is removed, so 'with t as
		// ##SUBQUERY##…' becomes 'with t AS##SUBQUERY##…'.
		if (inputQry.matches("(?i).*(?<!\\w)with\\s+.*(?<!\\w)as\\s+##SUBQUERY##.*")) {
			inputQry = inputQry.replaceAll("(?i)(?<!\\w)as\\s+##SUBQUERY##", "AS##SUBQUERY##");
		}

		List<IQueryPatternsBO> queryPattern = (List<IQueryPatternsBO>) mapper;
		boolean isMerge = false;
		boolean isInsertFn = false;
		
		// The contains checks gate the normalisation; #S#n#E# comment markers are stripped so that
		// a leading comment does not hide a MERGE or INSERT ALL/FIRST keyword.
		if ((QueryConversionUtility.containsCheck(inputQry, "merge")) || (QueryConversionUtility
				.containsCheck(inputQry, "all")) || (QueryConversionUtility.containsCheck(inputQry, "first"))) {
			String mergeInput = QueryConversionUtility.toLower(inputQry).replaceAll("(?i)#S#\\d+#E#", "").trim();
			mergeInput = QueryConversionUtility.doRemoveExtraSpace(mergeInput);
			isMerge = mergeInput.startsWith("merge");
			isInsertFn = mergeInput.startsWith("insert all") || mergeInput.startsWith("insert first");
		}

		String inputQuery = inputQry;

		// MERGE is never split; other statements are split when migInsertWithTableAlias is on or
		// the text starts with INSERT ALL, and conversion continues on the inner part, or on the
		// outer part if there is no inner part.
		if (!isMerge && ((FeatureLoader.getBooleanProperty("migInsertWithTableAlias"))
				|| (inputQuery.matches("(?i)^\\s*INSERT\\s*ALL.*")))) {
			inputQuery = handleIfItIsNotMerge(splittedQry, splitterPatternBO, inputQuery);
		}

		// The main pass runs with union splitting on; INSERT ALL/FIRST then gets a second pass
		// over the rejoined text.
		inputQuery = doUnionCheck(queryPattern, inputQuery, true);
		if (isInsertFn) {
			inputQuery = handleIncaseInsertFn(splittedQry, queryPattern, inputQuery);
		}

		// Stored subqueries are converted after the outer text, because the outer pass can still
		// add entries to subQueryTrackMap from the CONNECT BY map.
		inputQuery = doSubQryConversionReplace(queryPattern, inputQuery);
		// converting ##SUBQUERY## placeholders back to the actual subqueries
		outputQuery = QueryConversionUtility.doReplaceFunctionVariables(inputQuery, subQueryTrackMap, "##SUBQUERY##")
				.trim();

		// prepend the outer query, joining two WITH clauses with a comma

		outputQuery = changeWithKeywordToComma(outputQuery, splittedQry);
		return outputQuery;
	}
	
	/**
	 * Converts TABLE() to unnest and handles CONNECT BY, if enabled.
	 *
	 * @param inputQuery
	 * @return String
	 * @throws MigrationServiceException
	 */
    private String doMigrateConnectByUnnest(String inputQuery) throws MigrationServiceException {
        // Both steps depend on feature flags; the CONNECT BY rewrite receives subQueryTrackMap so
        // it can use stored subqueries, and ORDER SIBLINGS BY is handled only after it, with group
        // 1 (SIBLINGS) passed to doCommentPatternGrp.
        String inputQry = inputQuery;
        if (FeatureLoader.getBooleanProperty("migSupportUnnest")) {
            inputQry = QueryConversionUtility.doChangeTableToUnnest(inputQry);
        }
        if (FeatureLoader.getBooleanProperty("migSupportConnectBy")
                && QueryConversionUtility.containsCheck(inputQry, "CONNECT BY")) {
            inputQry = oracleConnectBy.doHandleConnectBy(inputQry, subQueryTrackMap);
            if (QueryConversionUtility.containsCheck(inputQry, "ORDER SIBLINGS BY")) {
                inputQry = QueryConversionUtility.doCommentPatternGrp(inputQry,
                        "(?i)(?<!\\w)ORDER\\s+(SIBLINGS)\\s+BY", 1);
            }
        }
        return inputQry;
    }
    
    
	/**
	 * Converts TABLE() to unnest and handles CONNECT BY in every subquery of the map.
	 *
	 * @param map
	 * @throws MigrationServiceException
	 */
	private void doMigrateConnectByUnnestInSubQuery(Map<String, String> map) throws MigrationServiceException {
		String temp = null;
		// Every entry is visited; entries with a SELECT … FROM TABLE( source (when
		// migSupportUnnest is on) or a CONNECT BY are rewritten, and all entries then get the
		// ORDER SIBLINGS BY step.
		for (Entry<String, String> entry : map.entrySet()) {
			Map<String, String> unionMap = new LinkedHashMap<>(10);
			String subQuery = entry.getValue();
			if ((FeatureLoader.getBooleanProperty("migSupportUnnest")
					&& Pattern.compile("(?i)(?<!\\w)SELECT(.*?)FROM\\s+.*?(TABLE)\\s*\\(").matcher(subQuery).find())
					|| QueryConversionUtility.containsCheck(subQuery, "CONNECT BY")) {
				// Stored values carry an outer pair of parentheses, which is cut off here and put
				// back after the rewrite.
				subQuery = subQuery.substring(1, subQuery.length() - 1);

				// A subquery with set operators is handled part by part and rejoined with each
				// part's operator; the #n# numbering on the unionSplitter keys is removed first.
				if (QueryConversionUtility.unionSplitter(subQuery, unionMap, 0)) {
					StringBuffer unionQry = new StringBuffer();
					for (Entry<String, String> singleQuery : unionMap.entrySet()) {
						temp = QueryConversionUtility.replace(singleQuery.getKey(), "#\\d+#", "", true);
						subQuery = QueryConversionUtility.doChangeTableToUnnest(temp);
						subQuery = oracleConnectBy.doHandleConnectBy(subQuery, map);
						unionQry.append(" ").append(subQuery).append(" ").append(singleQuery.getValue()).append(" ");
					}
					subQuery = unionQry.toString();
				} else {
					subQuery = QueryConversionUtility.doChangeTableToUnnest(subQuery);
					subQuery = oracleConnectBy.doHandleConnectBy(subQuery, map);
				}
				subQuery = "(" + subQuery + ")";
			}
			if (QueryConversionUtility.containsCheck(subQuery, "ORDER SIBLINGS BY")) {
				subQuery = QueryConversionUtility.doCommentPatternGrp(subQuery,
						"(?i)(?<!\\w)ORDER\\s+(SIBLINGS)\\s+BY", 1);
			}
			// The rewritten text is written back under the same key, so later key expansion picks
			// it up.
			map.put(entry.getKey(), subQuery);
		}
	}
	
	
	/**
	 * Prepends the outer query; if both parts start with WITH, they are joined with a comma.
	 * changeWithKeywordToComma
	 *
	 * @param outputQuery
	 * @param splittedQry
	 * @return String
	 */
	private String changeWithKeywordToComma(String outputQuery, String[] splittedQry) {
		String outputQry = outputQuery;
		// Both slots are set only when doSplit took the split path; keys in the outer part are
		// expanded with the same map as the converted text.
		if (splittedQry[0] != null && splittedQry[1] != null) {
			String out1 = QueryConversionUtility.doReplaceFunctionVariables(splittedQry[0], subQueryTrackMap,
					"##SUBQUERY##");

			// Example: outer 'with a as (…)' and converted 'with b as (…) select …' give 'with a
			// as (…) ,b as (…) select …'; substring(5) drops 'with' and one following character,
			// and the check on the converted text is case-sensitive.
			if (QueryConversionUtility.toLower(out1).startsWith("with") && outputQry.startsWith("with")) {
				outputQry = new StringBuilder().append(out1).append(" ").append(",").append(outputQry.substring(5))
						.toString();
			} else {
				outputQry = out1 + " " + outputQry;
			}
		}
		return outputQry;
	}

	
	
	/**
	 * handleIfItIsNotMerge
	 *
	 * @param splittedQry
	 * @param splitterPatternBO
	 * @param inputQuery
	 * @return String
	 */
	private String handleIfItIsNotMerge(String[] splittedQry, IQuerySplitterPatternsBO splitterPatternBO,
			String inputQuery) {
		String inputQry = inputQuery;
		// splittedQuery is the caller's own array, so the writes below reach doSplit and, from
		// there, changeWithKeywordToComma and handleIncaseInsertFn.
		String[] splittedQuery = splittedQry;
		boolean flag = false;
		Map<String, String> splitterPatternMap = QueryConversionUtility.doGetInrOutrQry(inputQry, splitterPatternBO,
				flag);

		splittedQuery[0] = splitterPatternMap.get("outterquery");
		splittedQuery[1] = splitterPatternMap.get("innerquery");

		String outerQry = splittedQuery[0];
		String innerQry = splittedQuery[1];

		// Only one part has its insert-target alias removed: the outer part if it contains the
		// word INSERT, otherwise the inner part.
		if ((outerQry != null) && outerQry.matches("(?i).*(?<!\\w)insert(?!\\w).*")) {
			outerQry = removeTabAliasInInsert(outerQry);
			splittedQuery[0] = outerQry;
		} else if ((innerQry != null) && innerQry.matches("(?i).*(?<!\\w)insert(?!\\w).*")) {
			innerQry = removeTabAliasInInsert(innerQry);
			splittedQuery[1] = innerQry;
		}

		// The inner part is converted when present; otherwise the outer part is used.
		inputQry = splittedQuery[1] == null ? splittedQuery[0] : splittedQuery[1];
		return inputQry;
	}

	
	
	/**
	 * Handles INSERT ALL / INSERT FIRST queries.
	 *
	 * @param splittedQry
	 * @param queryPattern
	 * @param inQry
	 * @return String
	 * @throws MigrationServiceException
	 *             the migration service exception
	 */
	private String handleIncaseInsertFn(String[] splittedQry, List<IQueryPatternsBO> queryPattern, String inQry)
			throws MigrationServiceException {
		String inputQuery = inQry;
		String subSelectStr = "##SUBSELECT##";
		int subSelectCnt = 1;
		Map<String, String> subQryInsertFnMap = new HashMap<>(5);
		// Each '( select' is replaced by a numbered key, so two subselects become ##SUBSELECT##1##
		// and ##SUBSELECT##2##; the loop ends only once the replacements have removed every '(
		// select'.
		while (inputQuery.matches("(?i).*\\(\\s*select\\s+.*")) {
			Pattern subSelectPat = Pattern.compile("(?i)(\\(\\s*select\\s+)");
			Matcher subMatchPat = subSelectPat.matcher(inputQuery);
			if (subMatchPat.find()) {
				int idx = subMatchPat.start(1);
				String select = QueryConversionUtility.doGetReplaceString(inputQuery.substring(idx));
				subQryInsertFnMap.put(subSelectStr + subSelectCnt + "##", select);
				inputQuery = inputQuery.replace(select, subSelectStr + subSelectCnt++ + "##");
			}

		}
		String startIPQry = "";

		// For a WITH query, the text before the first 'select' that follows a '##' is kept aside,
		// so the outer INSERT part can be placed between the WITH definitions and the main select.
		if (inputQuery.trim().startsWith("with")) {
			Pattern selectPat = Pattern.compile("(?i)\\#\\#\\s*(select\\s+)");
			Matcher matchPat = selectPat.matcher(inputQuery);
			int selectIdx = 0;
			if (matchPat.find()) {
				selectIdx = matchPat.start(1);
				startIPQry = inputQuery.substring(0, selectIdx);
				inputQuery = inputQuery.substring(selectIdx);

			}

		}

		// The outer part is joined back in front of the select and the slot is cleared, so
		// changeWithKeywordToComma does not prepend it a second time.
		if (splittedQry[0] != null) {
			inputQuery = startIPQry + splittedQry[0] + inputQuery;
		}
		splittedQry[0] = null;
		// Union splitting is off for this pass, so the joined INSERT … SELECT is matched as one
		// statement before the subselects are restored.
		inputQuery = doUnionCheck(queryPattern, inputQuery, false);
		inputQuery = QueryConversionUtility.doReplaceFunctionVariables(inputQuery, subQryInsertFnMap, subSelectStr);
		return inputQuery;
	}

	/**
	 * Removes the table alias of the INSERT target and its prefix in the columns.
	 * 
	 * @param qry
	 *            the query
	 * @return String
	 */
	private static String removeTabAliasInInsert(String qry) {
		StringBuffer outerQry = new StringBuffer(qry);
		String tabAlias = null;
		String insertCols = null;
		// Group 1 runs through the target table (optional schema, quotes and a #S#n#E# marker),
		// group 2 is the next word, taken as the alias, and group 3 is the rest.
		Pattern insertAliasPat = Pattern.compile(
				"(?i)(.*insert\\s+(?:#S#\\d+#E#\\s*)?into\\s+\"?\\w*\"?\\s*\\.?\\s*\"?\\w+\"?\\s+)(\".*?\"|\\w+)(.*)");
		Matcher insertMatcher = insertAliasPat.matcher(qry);
		if (insertMatcher.find()) {
			outerQry = new StringBuffer(insertMatcher.group(1));
			tabAlias = insertMatcher.group(2);
			insertCols = insertMatcher.group(3);

			// Example: 'insert into t x (x.a, x.b) values …' gives alias x, and the rest becomes '
			// (a, b) values …'; the alias itself is not written back.
			insertCols = insertCols.replaceAll("(?i)(?<!\\w|\\.)" + tabAlias + "\\.", "");
			// NOLOGGING in the alias position is kept inside a block comment.
			if (tabAlias.equalsIgnoreCase("nologging")) {
				outerQry.append("/*").append(" ").append(tabAlias).append(" ").append("*/");
			}
			outerQry.append(" ");
			outerQry.append(insertCols);
		}
		// Without a match the query is returned unchanged.
		return outerQry.toString();
	}

	/**
	 * doSubQryConversionReplace
	 *
	 * @param mapper
	 * @param innerQry
	 * @return String
	 * @throws MigrationServiceException
	 */
	private String doSubQryConversionReplace(List<IQueryPatternsBO> mapper, String innerQry)
			throws MigrationServiceException {
		// The loop iterates over a copy because it writes into subQueryTrackMap, and doUnionCheck
		// inside the loop can add keys to it through putAll.
		TreeMap<String, String> clone = new TreeMap<>(subQueryTrackMap);
		String innerQuery = innerQry;
		Iterator<Entry<String, String>> iter = clone.entrySet().iterator();

		while (iter.hasNext()) {
			Entry<String, String> subIndividualQuery = iter.next();
			String subQuery = subIndividualQuery.getValue();
			// The opening parenthesis is removed and the text is cut at its last ')', so the
			// wrapping pair is gone before conversion; it is restored when the value is stored
			// back.
			subQuery = QueryConversionUtility.replace(subQuery, "\\(", "", false);
			subQuery = QueryConversionUtility.canonicalizeString(subQuery);
			int index = subQuery.lastIndexOf(')');
			subQuery = (index != -1) ? subQuery.substring(0, index) : subQuery;

			String intermSubQuery = doUnionCheck(mapper, subQuery, true);
			subQueryTrackMap.put(subIndividualQuery.getKey(), "(" + intermSubQuery + ")");
		}
		// The converted subqueries are expanded into the text that was passed in.
		innerQuery = QueryConversionUtility.doReplaceFunctionVariables(innerQuery, subQueryTrackMap, "##SUBQUERY##");
		return innerQuery;

	}

	/**
	 * doUnionCheck
	 *
	 * @param mapper
	 * @param inputQuery
	 * @param unionChkEnabler
	 * @return String
	 * @throws MigrationServiceException
	 */
	private String doUnionCheck(List<IQueryPatternsBO> mapper, String inputQuery, boolean unionChkEnabler)
			throws MigrationServiceException {
		String outputQuery = null;
		String temp = null;
		String input = inputQuery;
		// A new task handler on each call supplies the parser and mapper that doPatternSplitter
		// uses.
		IMigrationTaskHandler taskHandler = new OracleMigrationTaskHandler();
		IMigrationMapper objMapper = taskHandler.getMapper();
		IMigrationParser objParser = taskHandler.getParser();
		int qryCnt = 1;
		Map<String, String> unionMap = new LinkedHashMap<>(10);
		// The pattern list is narrowed with getMajorPatterns according to whether the text holds
		// INSERT or MERGE.
		List<IQueryPatternsBO> decideMappers = QueryConversionUtility.getMajorPatterns(mapper, inputQuery,
				"(?<!\\w)insert(?!\\w)|(?<!\\w)Merge(?!\\w)", "Merge|Insert");
		// ROWNUM rewriting is skipped for GROUP BY CUBE, ROLLUP or GROUPING SETS; (?is) lets this
		// check span lines.
		if (!input.matches("(?is).*group\\s+by\\s+(cube|rollup|grouping\\s+sets).*")) {
			if (QueryConversionUtility.containsCheck(input, "rownum")) {
				// After the column-level ROWNUM rewrite, the pattern looks for a select using
				// row_number() over () and reads its FROM source: group 1 is an optional
				// ##SUBQUERY##n__ key and group 2 is the word after it.
				input = OracleQueryKeywordReplacerExt.doReplaceColRownumFn(input);				
				Pattern rownumPat = Pattern.compile(
						"(?i).*(?<!\\w)SELECT(?!\\w).*?row_number\\s*\\(\\s*\\)\\s+over\\s*\\(\\s*\\).*?FROM\\s+(##SUBQUERY##\\d+__)?\\s*(\\w*).*");
				Matcher rownumMatcher = rownumPat.matcher(input);
				// The matcher keeps scanning the text as it was before the loop, so changes made
				// by doProcessRowNumber do not affect later finds.
				while (rownumMatcher.find()) {
					OracleRownum oracleRownum = new OracleRownum();
					input = oracleRownum.doProcessRowNumber(input, rownumMatcher.group(1), subQueryTrackMap,
							rownumMatcher.group(2));
				}
				// A NumberFormatException is logged and turned into MigrationServiceException, so
				// doSplit's caller sees a single checked failure type.
				try {
					input = OracleQueryKeywordReplacerExt.doReplaceRownumFn(input);
				} catch (NumberFormatException e) {
					logger.error(
							ErrorLoggerUtility.getExceptionDetails(e) + " Error while converting from string to int");
					throw new MigrationServiceException("NumberFormatException while converting from string to int");
				}

				// An UPDATE or DELETE that now ends in LIMIT … ; is rewritten into a ctid
				// subselect, and both checks require the trailing semicolon.
				if (input.trim().matches("(?i)update.*?limit.*?;")) {
					input = updRownum(input);
				} else if (input.trim().matches("(?i)delete.*?limit.*?;")) {
					input = delRownum(input);
				}
			}
		}
		// Parentheses are added around both sides of a MINUS before the union split.
		if (input.matches("(?i).*?(?<!\\w)minus(?!\\w).*?")) {
			input = addBrcktsForQryWithMinus(input);
		}
		Map<String, String> createTypesDDL = OracleMigrationService.getCreateTypeMap();
		input = OraclePostProcessing.replaceSynonym(input, createTypesDDL);

		/*
		 * Split on union, union all, minus and intersect and convert each
		 * part separately.
		 */

		if ((QueryConversionUtility.unionSplitter(input, unionMap, 0)) && unionChkEnabler) {
			StringBuffer unionQry = new StringBuffer();
			for (Entry<String, String> singleQuery : unionMap.entrySet()) {
				temp = singleQuery.getKey().replaceFirst("#\\d+#", "");
				temp = doPatternSplitter(temp, decideMappers, qryCnt, objMapper, objParser);
				qryCnt++;
				updateOutputQuery(temp, unionQry, singleQuery);
			}
			outputQuery = unionQry.toString();
		} else {
			outputQuery = doPatternSplitter(input, decideMappers, qryCnt, objMapper, objParser);
			outputQuery = doQueryConversion(outputQuery);
			outputQuery = doMigrateConnectByUnnest(outputQuery);
		}
		// After the main text, every stored subquery gets the TABLE/CONNECT BY handling.
		// Subqueries that doCnsrtConnectBySubQry placed in the static map are then converted and
		// merged into subQueryTrackMap. The map is removed so the next call starts without
		// them.
		doMigrateConnectByUnnestInSubQuery(subQueryTrackMap);
		if(subQueryConnectByMap.get() !=null){
			doMigrateConnectByUnnestInSubQuery(subQueryConnectByMap.get());
			subQueryTrackMap.putAll(subQueryConnectByMap.get());
			subQueryConnectByMap.remove();
		}
		return outputQuery;

	}
	
	
	/**
	 * Converts one part of a union query and appends it with its operator.
	 *
	 * @param temp
	 * @param unionQry
	 * @param singleQuery
	 */
	private void updateOutputQuery(String temp, StringBuffer unionQry, Map.Entry<String, String> singleQuery) {

		// Each part gets the text rewrites before TABLE/CONNECT BY handling and is followed by the
		// operator value stored for it by unionSplitter.
		String outputQuery = doQueryConversion(temp);
		outputQuery = doMigrateConnectByUnnest(outputQuery);
		unionQry.append(" ").append(outputQuery).append(" ").append(singleQuery.getValue()).append(" ");
	}

	/**
	 * Example: 'select a from t minus select a from u;' becomes '(select a from t )MINUS( select a
	 * from u);'; group 1 is greedy, so with several MINUS the split is at the last one.
	 */
	private static String addBrcktsForQryWithMinus(String output) {
		String outputQry = output.trim();
		boolean hasSemiColon = outputQry.endsWith(";");
		if (hasSemiColon) {
			outputQry = outputQry.substring(0, outputQry.length() - 1);
		}
		Pattern pattern = Pattern.compile("(?i)(.*)(?<!\\w)minus(?!\\w)(.*)");
		Matcher matcher = pattern.matcher(outputQry);
		if (matcher.find()) {
			String qry1 = matcher.group(1);
			String qry2 = matcher.group(2);
			outputQry = new StringBuilder().append("(").append(qry1).append(")").append("MINUS").append("(")
					.append(qry2).append(")").toString();
		}
		if (hasSemiColon) {
			outputQry = outputQry + ";";
		}
		return outputQry;

	}

	/**
	 * updRownum
	 *
	 * @param input
	 * @return String
	 */
	private String updRownum(String input) {
		String inputQry = input;

		// Group 1 runs from UPDATE through WHERE, or up to LIMIT when there is no WHERE; group 3
		// is the text between UPDATE and SET, group 4 is WHERE or empty, and group 5 holds the
		// conditions before LIMIT.
		Pattern rownumWithUpd = Pattern
				.compile("(?i)((?<!\\w)(update)(?!\\w)(.*?)set.*?(where|(?=limit)))(.*?)limit.*?;");

		Matcher rownumWithUpdMatch = rownumWithUpd.matcher(inputQry);
		StringBuffer sb = new StringBuffer();
		String updClass = null;
		String tableName = null;
		String whereKey = null;
		String assign = null;
		int endIdx = 0;
		String updCode = "(xc_node_id,ctid) in (select xc_node_id,ctid from";

		// "update t set a=1 where b=2 limit 1;" becomes "update t set a=1 where(xc_node_id,ctid) in
		// (select xc_node_id,ctid from  t  where  b=2 limit 1);". The ")" goes before the last
		// character, the ";".
		while (rownumWithUpdMatch.find()) {
			whereKey = rownumWithUpdMatch.group(4);
			// With ROWNUM as the only condition the WHERE is gone and is put back here.
			updClass = rownumWithUpdMatch.group(1) + (whereKey.isEmpty() ? "where" : "");
			tableName = rownumWithUpdMatch.group(3);
			assign = rownumWithUpdMatch.group(5);
			// endIdx sits at LIMIT, so the LIMIT clause and everything after it are copied into
			// the subselect.
			endIdx = rownumWithUpdMatch.end(5);

			sb.append(updClass).append(updCode).append(" ").append(tableName).append(" ").append(whereKey).append(" ")
					.append(assign);
			sb.append(inputQry.substring(endIdx));
			sb.insert(sb.length() - 1, ")");
		}

		// The buffer is filled only by matches; with none, an empty string is returned.
		inputQry = sb.toString();

		return inputQry;
	}

	/**
	 * delRownum
	 *
	 * @param input
	 * @return String
	 */
	private String delRownum(String input) {
		String inputQry = input;
		// Same rewrite for DELETE: 'delete from t where b=2 limit 1;' becomes 'delete from t
		// where(xc_node_id,ctid) in (select xc_node_id,ctid from  t  where  b=2 limit 1);'.
		Pattern rownumWithDel = Pattern
				.compile("(?i)((?<!\\w)(delete)(?!\\w).*?from(.*?)(where|(?=limit)))(.*?)limit.*?;");
		Matcher rownumWithDelMatch = rownumWithDel.matcher(inputQry);
		StringBuffer sb = new StringBuffer();
		String delCode = "(xc_node_id,ctid) in (select xc_node_id,ctid from";
		String delClass = null;
		String tableName = null;
		String whereKey = null;
		String assign = null;
		int endIdx = 0;
		while (rownumWithDelMatch.find()) {
			whereKey = rownumWithDelMatch.group(4);
			delClass = rownumWithDelMatch.group(1) + (whereKey.isEmpty() ? "where" : "");
			tableName = rownumWithDelMatch.group(3);
			assign = rownumWithDelMatch.group(5);
			endIdx = rownumWithDelMatch.end(5);
			sb.append(delClass).append(delCode).append(" ").append(tableName).append(" ").append(whereKey).append(" ")
					.append(assign);
			sb.append(inputQry.substring(endIdx));
			sb.insert(sb.length() - 1, ")");
		}
		inputQry = sb.toString();
		return inputQry;
	}

	/**
	 * doAddAliasForGaussKeywordsOnebyOne
	 *
	 * @param input
	 * @return String
	 */
	private String doAddAliasForGaussKeywordsOnebyOne(String input) {
		String output = input;
		// Each select list up to its FROM is checked; items are split on commas that are not
		// inside a single level of parentheses.
		Pattern colPattern = Pattern.compile("(?i)select(.*?)(?<!\\w)from(?!\\w)");
		Matcher colMatcher = colPattern.matcher(output);
		String colmnsReplment = null;
		String colReplacemnt = null;
		String colmns = null;
		while (colMatcher.find()) {
			colmns = colMatcher.group(1);
			colmnsReplment = colmns;
			String[] colArr = colmns.split(",(?![^(]*\\))");
			for (String col : colArr) {
				// Items containing INTO are skipped so that a SELECT … INTO target is left alone.
				if (col.matches("(?i).*(?<!\\w)into(?!\\w).*")) {
					continue;
				}
				col = col.trim();
				// Comment markers are removed before the item is read as 'expression alias'.
				String colsWithOutCmmts = QueryConversionUtility.replace(col, "(?i)#S#\\d+#E#", "", true).trim();
				// An item with a space and no AS is split at its last space; for example, 'sal
				// version' becomes 'sal AS version' because version is in the listed words.
				if (!QueryConversionUtility.containsCheck(colsWithOutCmmts, " AS ") && colsWithOutCmmts.contains(" ")) {
					int spaceIndex = colsWithOutCmmts.lastIndexOf(' ');
					String colName = colsWithOutCmmts.substring(0, spaceIndex).trim();
					// 'distinct x' is not treated as an expression with an alias.
					if (colName.equalsIgnoreCase("distinct")) {
						continue;
					}
					String colAlias = colsWithOutCmmts.substring(spaceIndex).trim();
					String colm = colsWithOutCmmts.substring(0, colsWithOutCmmts.indexOf(' ')).trim();
					StringBuffer colBuf = new StringBuffer();
					if (colAlias.matches(
							"(?i)(?<!\\w)(VERSION|LABEL|POSITION|TEXT|YEAR|APP|NONE|SHOW|ROLE|FILEHEADER|COMMENTS|ACTION|VALUE|TIME|NAME|CONTENT|LANGUAGE|RANGE|ACCOUNT|OWNER|LIMIT)(?!\\w)")) {
						colReplacemnt = new StringBuilder().append(colName).append(" ").append("AS").append(" ")
								.append(colAlias).toString();
						colmnsReplment = colmnsReplment.replace(colsWithOutCmmts, colReplacemnt);
					}
					colAlias = colAlias.replace("\"", "");
					// When the first word is one of these words and the alias is not, that word is
					// double-quoted everywhere in the list text; for example, 'left l' becomes
					// '"left" l'.
					if (colm.matches("(?i)(?<!\\w)limit|function|left|right|xmin|xmax|maxvalue(?!\\w)")
							&& !colAlias.matches("(?i)(?<!\\w)limit|function|left|right|xmin|xmax|maxvalue(?!\\w)")) {
						colBuf.append("\"").append(colm).append("\"");
						colmnsReplment = colmnsReplment.replace(colm, colBuf);
					}
				} else {
					// Items with AS, or without a space, are passed to the keyword-quoting helper
					// as a whole.
					colReplacemnt = OracleQueryKeywordReplacerExt.doAddQuotesForGuassKeyowrds(col);
					colmnsReplment = colmnsReplment.replace(col, colReplacemnt);
				}
			}
			// replace swaps every occurrence of the original list text, so an identical list
			// elsewhere in the statement changes too.
			output = output.replace(colmns, colmnsReplment);

		}

		return output;
	}

	/**
	 * Applies the first matching pattern to the query.
	 *
	 * @param query
	 * @param mappers
	 * @param qryCnt
	 * @param objMapper
	 * @param objParser
	 * @return String
	 * @throws MigrationServiceException
	 */
	public String doPatternSplitter(String query, List<IQueryPatternsBO> mappers, int qryCnt,
			IMigrationMapper objMapper, IMigrationParser objParser) throws MigrationServiceException {

		// One parser map is passed through the doParsing calls; the first pattern that yields a
		// non-empty map is applied, and if no pattern matches, the query comes back unchanged.
		IReplacerMap parserMap = new ReplacerMap();

		boolean breakLoop = false;

		String outputQry = query;

		for (IQueryPatternsBO replaceBO : mappers) {

			parserMap = objParser.doParsing(query, replaceBO, parserMap);

			if (parserMap.size() != 0) {

				// The part number is stored under QryCnt before replacement.
				parserMap.put("QryCnt", qryCnt + "");

				outputQry = doCheckConstraintForInput(query, objMapper, parserMap, replaceBO);
				breakLoop = true;
			}

			if (breakLoop) {
				break;
			}
		}
		return outputQry;
	}

	/**
	 * doCheckConstraintForInput
	 *
	 * @param query
	 * @param objMapper
	 * @param parserMap
	 * @param replaceBO
	 * @return String
	 * @throws MigrationServiceException
	 */
	private String doCheckConstraintForInput(String query, IMigrationMapper objMapper, IReplacerMap parserMap,
			IQueryPatternsBO replaceBO) throws MigrationServiceException {
		String outputQry = null;
		// Patterns with the constraint flag must also pass the mapper check; other patterns are
		// replaced directly from the parsed values.
		if (replaceBO.isConstraintFlag()) {

			outputQry = doCheckMapping(query, objMapper, parserMap, replaceBO);

		} else {

			logger.debug("No Constraint Flag - Direct Replacement Logic will be applied");

			outputQry = parserMap.doSqlReplacement(replaceBO.getReplacementPattern());
		}

		return outputQry;
	}

	/**
	 * doCheckMapping
	 *
	 * @param query
	 * @param objMapper
	 * @param parserMap
	 * @param replaceBO
	 * @return String
	 * @throws MigrationServiceException
	 */
	private String doCheckMapping(String query, IMigrationMapper objMapper, IReplacerMap parserMap,
			IQueryPatternsBO replaceBO) throws MigrationServiceException {
		String outputQry = null;
		// A failed check returns the input text rather than null, so the caller's chain keeps
		// going.
		if (objMapper.doMapping(query, replaceBO, parserMap)) {

			logger.debug("Constraint validation case success- Replacement Logic need to be applied");

			outputQry = parserMap.doSqlReplacement(replaceBO.getReplacementPattern());
		} else {
			outputQry = query;

			logger.debug("Constraint validation case failed - Query Migration not Required");

		}
		return outputQry;
	}

	/**
	 * replaceSubqueries
	 *
	 * @param sqlQry
	 * @param subQueryList
	 * @return String
	 */
	private String replaceSubqueries(String sqlQry, List<String> subQueryList) {
		String sql = sqlQry;
		// Iterating in reverse order
		Collections.reverse(subQueryList);
		String noSpaceString = null;
		for (String subSelect : subQueryList) {
			// '( SELECT a FROM (select b' becomes '(select#afrom(select#b'; the first and last
			// '(select#' coincide only when there are none or one, so only subqueries without a
			// nested subselect are replaced in this round.
			noSpaceString = QueryConversionUtility.toLower(subSelect).replace("select ", "select#").replace(" ", "");

			if (noSpaceString.lastIndexOf("(select#") == noSpaceString.indexOf("(select#")) {
				// counter is incremented before use, so this instance numbers keys from 1 and
				// never reuses a number.
				counter++;
				sql = QueryConversionUtility.replaceQueryWithCommonPattern(sql, subSelect, counter, subQueryTrackMap,
						"##SUBQUERY##");
			}
			ProgressUtil.printProgress();
		}
		return sql;
	}

	/**
	 * doCnsrtConnectBySubQry
	 *
	 * @param outputQuery
	 * @param tableName
	 * @param columnList
	 * @param startWithStr
	 * @param connectByStr
	 * @param aliasSet
	 * @param subQryTrackMap
	 * @return String
	 */
	public String doCnsrtConnectBySubQry(String outputQuery, String tableName, List<String> columnList,
			String startWithStr, String connectByStr, Set<String> aliasSet, Map<String, String> subQryTrackMap) {
		String outputQry = outputQuery;
		// The FROM text is split on commas and JOIN keywords; the last word of each piece is its
		// alias, and only pieces whose alias is in aliasSet are rewritten.
		String[] tabNameArray = tableName.split("(?i)(,|(INNER|LEFT|RIGHT|FULL)?\\s+JOIN)");
		for (String arr : tabNameArray) {
			String[] tablNameSplit = arr.trim().split(" ");
			String tblAlias = tablNameSplit[tablNameSplit.length - 1];
			if (aliasSet.contains(tblAlias)) {
				StringBuffer selBuf = new StringBuffer();
				// For a piece that is a stored subquery, its first word is the key, and START WITH
				// / CONNECT BY are inserted one character before the end of that subquery's FROM
				// list.
				if (QueryConversionUtility.containsCheck(arr, "##SUBQUERY##")) {
					String key = tablNameSplit[0];
					String subQry = subQryTrackMap.get(key);
					Pattern fromPattern = Pattern.compile(
							"(?i).*?(?<!\\w)select(?!\\w).*?(?<!\\w)from(?!\\w)(.*?)((?<!\\w)(?:where|qualify|group\\s+by|having|order\\s+by|connect\\s+by|start\\s+with)(?!\\w)|;|$).*",
							Pattern.CASE_INSENSITIVE);
					Matcher fromMatch = fromPattern.matcher(subQry);
					StringBuffer sbQryBuff = new StringBuffer();
					int endIndex = 0;
					if (fromMatch.find()) {
						endIndex = fromMatch.end(1);
						sbQryBuff.append(subQry.substring(0, endIndex - 1));
						sbQryBuff.append(" ").append(startWithStr);
						sbQryBuff.append(" ").append(connectByStr);
					}
					sbQryBuff.append(subQry.substring(endIndex - 1));
					subQry = sbQryBuff.toString();
					subQryTrackMap.put(key, subQry);
				} else {
					// countr starts at size + 1 and grows with each column of this alias, with a
					// comma before every column but the first; for a map of size 2 and columns t.a
					// and t.b it ends at 5, the new key number.
					int countr = subQryTrackMap.size() + 1;
					selBuf.append("(").append("SELECT").append(" ");
					for (String col : columnList) {
						if (col.startsWith(tblAlias + ".")) {
							if (countr > subQryTrackMap.size() + 1) {
								selBuf.append(",");
							}
							selBuf.append(" ").append(col);
							countr++;
						}
					}
					// subString keeps the parenthesised select without its alias, which is what
					// gets stored; in outputQry the piece is replaced by that select followed by
					// the alias.
					selBuf.append(" ").append("from").append(" ").append(arr);
					selBuf.append(" ").append(startWithStr).append(" ").append(connectByStr).append(")");
					String subString = selBuf.toString();
					selBuf.append(" ").append(tblAlias).append(" ");
					outputQry = QueryConversionUtility.replaceAll(outputQry, arr, selBuf.toString());

					// The per-thread map is created on first use; doUnionCheck later converts it,
					// merges it into subQueryTrackMap and removes it.
					if (subQueryConnectByMap.get() == null) {
						subQueryConnectByMap.set(new TreeMap<>());
					}
					outputQry = QueryConversionUtility.replaceQueryWithCommonPattern(outputQry, subString, countr,
							subQueryConnectByMap.get(), "##SUBQUERY##");
				}
			}
		}

		return outputQry;
	}

	/**
	 * doQueryConversion
	 *
	 * @param query
	 * @return String
	 */

	public String doQueryConversion(String query) {
		String outputQry = query;

		// The order is fixed: db-link redirect, alias quoting, clause order, join operators,
		// string functions, braces around tables, then ROWID, which reads subQueryTrackMap.
		outputQry = doDBLinkQueryMigration(outputQry);
		outputQry = doAddAliasForGaussKeywordsOnebyOne(outputQry);
		outputQry = OracleQueryKeywordReplacer.doChangeOrderofClause(outputQry);
		outputQry = OracleQueryKeywordReplacer.doChangeOptrInJoins(outputQry);
		outputQry = doConvertStrFunctions(outputQry);
		outputQry = OracleQueryKeywordReplacerExt.doRplBracesFrmTable(outputQry);
		OracleRowId oracleRowId = new OracleRowId();
		outputQry = oracleRowId.doRplRowID(outputQry, subQueryTrackMap);

		return outputQry;

	}

	/**
	 * redirect query from src to distrn db
	 *
	 * @param input
	 * @return string
	 */
	private String doDBLinkQueryMigration(String input) {
		String output = input;
		// dblink_mapping is split on ',' into entries and each entry later on ':' into link name
		// and target.
		String dbLinkConfigu = FeatureLoader.getStringProperty("dblink_mapping");
		String[] dbLinkMappings = dbLinkConfigu.split(",");
		String tableName = QueryConversionUtility.doGetTableName(output);

		// Only a table with '@' is redirected: 'emp@lnk e' gives the local text 'emp e' and the
		// link name 'lnk'.
		if (tableName.contains("@")) {

			int atIndex = tableName.indexOf("@");

			String[] tableAlias = tableName.split(" ");

			String tempTableName = tableName.substring(0, atIndex) + " "
					+ (tableAlias.length == 2 ? tableAlias[1] : "");
			String dbLinkName = tableName.substring(atIndex + 1);

			int dbIndex = dbLinkName.indexOf(' ');
			dbLinkName = dbLinkName.substring(0, dbIndex != -1 ? dbLinkName.indexOf(' ') : dbLinkName.length()).trim();
			// A trailing ';' is dropped from the remote text because it is embedded between $q$
			// quotes.
			String inputString = input.endsWith(";") ? input.trim().substring(0, input.trim().length() - 1) : input;
			inputString = inputString.replace(tableName, tempTableName);

			Pattern selPattern = Pattern.compile("(?i)select(.*?)(?<!\\w)from(?!\\w)");
			Matcher matcher = selPattern.matcher(output);
			String fromQuery = "";
			if (matcher.find()) {
				fromQuery = matcher.group();
				// Queries with aggregate calls are sent to checkAggFunction; all others go to
				// checkNormalDbLinkQuery.
				if (output.matches("(?i).*(?<!\\w)(MAX|MIN|SUM|AVG|COUNT|STDDEV)\\s*\\(.*")) {
					output = checkAggFunction(dbLinkMappings, inputString, dbLinkName, matcher, fromQuery);
				} else {
					output = checkNormalDbLinkQuery(output, tableName, inputString, matcher, fromQuery);
				}
				// A link missing from dblink_mapping leaves the query as it is.
				output = output.replace(";", "").trim().isEmpty() ? input : output;
			}
		}
		return output;

	}

	/**
	 * @param output
	 * @param tableName
	 * @param inputString
	 * @param matcher
	 * @param fromQuery
	 * @return
	 */
	private String checkNormalDbLinkQuery(String output, String tableName, String inputString, Matcher matcher,
			String fromQuery) {
		// The local table text and link name are computed the same way as in the caller.
		int atIndex = tableName.indexOf("@");
		String[] tableAlias = tableName.split(" ");
		String tempTableName = tableName.substring(0, atIndex) + " " + (tableAlias.length == 2 ? tableAlias[1] : "");
		String dbLinkName = tableName.substring(atIndex + 1);
		int dbIndex = dbLinkName.indexOf(' ');
		dbLinkName = dbLinkName.substring(0, dbIndex != -1 ? dbLinkName.indexOf(' ') : dbLinkName.length()).trim();
		String colms = matcher.group(1);
		String colAliasName = "";
		String dbLinkConfigu = FeatureLoader.getStringProperty("dblink_mapping");
		String[] dbLinkMappings = dbLinkConfigu.split(",");
		ColumnSplitter splitter = new ColumnSplitter();
		List<String> colList = splitter.doGetAllColumns(colms);
		// Result columns come from the select-list aliases; with '*' they come from
		// doGetWhereClauseList, and if that is empty or still '*', a single column 'a' is used.
		List<String> updatedcolLst = QueryConversionUtility.doGetAliasList(colList);
		OracleConnectBy obj = new OracleConnectBy();
		List<String> check = obj.doGetWhereClauseList(inputString, "", tempTableName);
		updatedcolLst = updatedcolLst.contains("*") ? check : updatedcolLst;
		if (updatedcolLst.contains("*") || updatedcolLst.isEmpty()) {
			updatedcolLst.clear();
			updatedcolLst.add("a");
		}
		// Each alias adds 'name TEXT , ', qualifiers such as 't.' are stripped from the text built
		// so far, and the final cut of two characters removes the last ', '.
		for (String alias : updatedcolLst) {
			if (colAliasName.contains(".")) {
				colAliasName = colAliasName.replaceAll("\\w+\\.", "");
			}
			colAliasName = colAliasName.concat(alias).concat(" TEXT").concat(" , ");
		}
		colAliasName = colAliasName.substring(0, colAliasName.length() - 2);

		StringBuffer outPutBuffer = new StringBuffer();
		// For each mapping whose name matches, "exec_on_extension('target',$q$remote sql$q$) AS (
		// cols)" is appended after the local 'select … from'; with no match the buffer stays
		// empty.
		for (String dbLink : dbLinkMappings) {
			String[] dataSource = dbLink.split(":");
			if (dataSource[0].equalsIgnoreCase(dbLinkName.trim())) {
				outPutBuffer = outPutBuffer.append(fromQuery).append(" exec_on_extension('").append(dataSource[1])
						.append("'").append(",$q$").append(inputString).append("$q$)").append(" AS ( ")
						.append(colAliasName).append(")");
			}
		}
		outPutBuffer = output.endsWith(";") ? outPutBuffer.append(";") : outPutBuffer;
		return outPutBuffer.toString();
	}

	/**
	 * @param dbLinkMappings
	 * @param inputString
	 * @param dbLinkName
	 * @param matcher
	 * @param query
	 * @return
	 */
	private String checkAggFunction(String[] dbLinkMappings, String inputString, String dbLinkName, Matcher matcher,
			String query) {
		String colAliasName = "";
		String fromQuery = query;

		String colms = matcher.group(1);

		// The alias is the first "AS word" in the select list, otherwise "aggfn". An aggregate
		// call with a plain or * argument is replaced by it, so "select max(sal) from" becomes "select
		// aggfn from", and the result always ends with ";".
		if (colms.matches("(?i).*?(?<!\\w)\\s+AS\\s+(\\w+)(?!\\w).*")) {

			Pattern asPattern = Pattern.compile("(?i)(?<!\\w)\\s+AS\\s+(\\w+)(?!\\w)");
			Matcher asMatcher = asPattern.matcher(colms);
			if (asMatcher.find()) {
				colAliasName = asMatcher.group(1);
			}
		} else {
			colAliasName = "aggfn";
		}
		StringBuffer outputBuffer = new StringBuffer();
		// [\w*]* accepts only a bare word or '*' as the argument, so 'sum(a+b)' is left as it is.
		fromQuery = fromQuery.replaceAll(
				"(?i)" + "(?<!\\w)(MAX|MIN|SUM|AVG|COUNT|STDDEV)\\s*\\(" + "[\\w*]*" + "\\)" + "(?!\\w)",
				colAliasName);
		// Each matching mapping appends a remote call with one TEXT column named by the alias.
		for (String dbLink : dbLinkMappings) {
			String[] dataSource = dbLink.split(":");
			if (dataSource[0].equalsIgnoreCase(dbLinkName)) {
				outputBuffer = outputBuffer.append(fromQuery).append(" exec_on_extension('").append(dataSource[1])
						.append("'").append(", $q$").append(inputString).append("$q$)").append(" AS ")
						.append(" (" + colAliasName + " TEXT)").append(";");
			}
		}
		return outputBuffer.toString();
	}

	/**
	 * Converts string aggregation functions and nvl2.
	 *
	 * @param inputQry
	 * @return String
	 */
	private String doConvertStrFunctions(String inputQry) {
		String outputQry = inputQry;
		// The lower-case copy is taken before quote masking, so the keyword checks also see text
		// inside literals.
		String outputQryLwr = QueryConversionUtility.toLower(outputQry);

		/*
		 * replacing quoted strings with ##QUOTE## placeholders for handling
		 * func(''') cases in string aggregation
		 */
		Map<String, String> quoteMap = new LinkedHashMap<>(10);
		// Literals are masked only around the STRAGG/WM_CONCAT rewrite and restored right after
		// it.
		outputQry = QueryConversionUtility.getSingleDoubleQuoteMap(outputQry, quoteMap);

		if (outputQryLwr.contains("stragg") || outputQryLwr.contains("wm_concat")) {
			outputQry = OracleQueryKeywordReplacerExt.doReplaceStragg(outputQry);
		}

		outputQry = QueryConversionUtility.getRplFromMap(outputQry, quoteMap, "(##QUOTE##\\d+#)");

		// LISTAGG also needs its flag, while NVL2 is checked every time, on the restored text.
		if (outputQryLwr.contains("listagg") && FeatureLoader.getBooleanProperty("MigSupportForListAgg")) {
			outputQry = OracleQueryKeywordReplacerExt.doReplaceListagg(outputQry);
		}

		if (QueryConversionUtility.containsCheck(outputQry, "nvl2")) {
			outputQry = OracleQueryKeywordReplacerExt.doReplaceNVLFn(outputQry);
		}

		return outputQry;
	}
}
