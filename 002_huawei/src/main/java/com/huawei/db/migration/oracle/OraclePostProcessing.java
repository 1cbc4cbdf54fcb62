/*
 * Rewrites Oracle PL/SQL text into a migrated form through static, regex-driven string transforms,
 * with no instance state. doPostBulkChanges handles whole bulk text. doPostBLogicChanges handles
 * one function or procedure body. When isGaus100 is false, it runs the fuller path, which ends in
 * doGetUDTChanges. That method splits the body into header, declaration section and BEGIN section,
 * rewrites each part, and joins them again through getFinalOutputValue. Quoted literals and
 * comments are masked as numbered tokens before a rewrite and restored after it, so patterns do
 * not match inside them. Shared inputs come from OracleMigrationService maps (the create-type map
 * and the package-name map) and FeatureLoader flags.
 */
package com.huawei.db.migration.oracle;

import com.huawei.db.migration.exception.MigrationServiceException;
import com.huawei.db.migration.services.OracleMigrationService;
import com.huawei.db.migration.util.ColumnSplitter;
import com.huawei.db.migration.util.FeatureLoader;
import com.huawei.db.migration.util.FeatureLoaderExtended;
import com.huawei.db.migration.util.InterruptCharSequence;
import com.huawei.db.migration.util.QueryConversionUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class is responsible for executing post-processing bulk changes of an input Oracle language content
 */
public class OraclePostProcessing {
	/**
	 * Performs post-processing modifications for all bulk Oracle code.
	 *
	 * @param outputSQL
	 *			Output SQL that needs to be modified
	 * @return Modified form of the input content.
	 */
	public static String doPostBulkChanges(String outputSQL) {
		String output = outputSQL;
		// The RATIO_TO_REPORT rewrite runs only when containsCheck finds the word; otherwise the
		// input is returned as it was.
		if (QueryConversionUtility.containsCheck(output, "RATIO_TO_REPORT")) {
			output = OracleUtility.doChangeRatioToReport(output);
		}

		return output;
	}


	/**
	 * Performs post-processing modifications for the inner contents of Oracle functions or procedures.
	 *
	 * @param input
	 *            Body of a function or procedure, whose contents need to be post-processed
	 * @param fileName
	 *            Name of the file where the function or procedure resides
	 * @return Modified form of the input content.
	 */
	public static String doPostBLogicChanges(String input, String fileName) throws MigrationServiceException {
		// The isGaus100 flag picks between two paths. When it is false, several Oracle-specific
		// rewrites run first, then END labels are dropped, newlines are collapsed, and the UDT,
		// TRUNCATE and PROMPT handling runs. When it is true, only PIPELINED is commented out,
		// plus END-label removal if supportPkgSplitDBT is set.
		String output = input;
		OracleUtility util = new OracleUtility();
		if (!QueryConversionUtility.isGaus100()) {
			// String.contains is case-sensitive, so this step runs only when the body holds the
			// upper-case text NEW.
			if (output.contains("NEW")) {
				output = doRemoveNewKeyword(output);
			}
			if (QueryConversionUtility.containsCheck(output, "RATIO_TO_REPORT")) {
				output = OracleUtility.doChangeRatioToReport(output);
			}
			// The & variables are only recorded for the file; the output text is not changed here.
			if (output.contains("&")) {
				doPutCompileTypeVarInFile(fileName, output);
			}
			// Single-quoted literals are masked before the dbms_lob rewrites and restored just
			// after, through tokens matching ##QUOTE##<digits>#. Without this, the string-function
			// patterns could rewrite text inside literals.
			Map<String, String> map = new HashMap<String, String>(10);
			output = QueryConversionUtility.getSingleQuoteMap(output, map);
			if (QueryConversionUtility.containsCheck(output, "dbms_lob")) {
				output = util.stringFunctions(output);
				output = util.tempFunctionCursor(output);
				output = util.appendFunction(output, "blogic");
			}
			output = QueryConversionUtility.getRplFromMap(output, map, "(##QUOTE##\\d+#)");
			map.clear();
			output = doAddSelectOpenWith(output);
			// Drops empty parentheses after COUNT; for example, v_tab.COUNT ( ) becomes
			// v_tab.COUNT.
			output = QueryConversionUtility.replaceAll(output, "(?i)\\.COUNT\\s*(\\(\\s*\\))", ".COUNT");
		}

		// This mask covers both single and double quotes, so a quoted name after END is tokenised
		// and stays matchable by the ##QUOTE## branch of the END regex.
		Map<String, String> quoteMap = new LinkedHashMap<>(10);
		output = QueryConversionUtility.getSingleDoubleQuoteMap(output, quoteMap);

		if (QueryConversionUtility.isGaus100()) {
			output = output.replaceAll("(?i)((?<!\\w)function(?!\\w).*?(?<!\\w)return(?!\\w).*?)(?<!\\w)(PIPELINED)(?!\\w)(.*?(?<!\\w)begin(?!\\w))", "$1 /* $2 */ $3");
		}

		if(!QueryConversionUtility.isGaus100() || (QueryConversionUtility.isGaus100() && FeatureLoaderExtended.getBooleanProperty("supportPkgSplitDBT"))){
			String delimiter = "";
			if (!QueryConversionUtility.isGaus100()) {
				// With pkgSchemaNaming set, package members are qualified with "."; otherwise they
				// use "#". The delimiter only changes which qualified label the END pattern
				// accepts.
				delimiter = FeatureLoader.getBooleanProperty("pkgSchemaNaming") ? "." : "#";
			} else {
				delimiter = "#";
			}
			// Removes the label after END, such as "END my_proc;" or "END pkg#load;", leaving
			// "END;". Text starting with IF, LOOP or CASE after END is excluded by the lookahead.
			output = output.replaceAll(
					"(?i)(?<!\\w)end\\s+(?!if|loop|case)(\\w+|\\w*\\.?\\w*\\" + delimiter + "?\\w*|\\w*.?##QUOTE##\\d+#)\\s*;", "END;");
		}
		output = QueryConversionUtility.getRplFromMap(output, quoteMap, "(##QUOTE##\\d+#)");
		// The character class is built from the platform separator (for example "[\r\n]+"), so
		// every run of line-break characters becomes one space. The later matches() calls and
		// doGetUDTChanges use a dot without DOTALL, and they depend on this single-line form.
		output = output.replaceAll("[" + System.lineSeparator() + "]+", " ");

		if (!QueryConversionUtility.isGaus100()) {
			// UDT and BULK COLLECT handling needs a BEGIN section to split on, so bodies without
			// the word BEGIN skip it.
			if (output.matches("(?i).*(?<!\\w)begin(?!\\w).*")) {
				output = doGetUDTChanges(output,false);
			}

			// If query contains TRUNCATE, qualify the truncated tables with the schema of the enclosing
			// procedure or function.
			if (output.matches("(?i).*(?<!\\w)TRUNCATE(?!\\w).*")) {
				// Group 2 is the first word of a dotted or hashed name. For "PROCEDURE
				// hr.load_data ", the optional "hr." prefix cannot leave a second qualified part,
				// so the engine backtracks and group 2 is "hr". A null result skips the rewrite.
				String schemaName = QueryConversionUtility.finderGroup(output, "(?i)(?<!\\w)(?:procedure|function)\\s+(?:\\w+\\.)?((\\w+)[\\.#]\\w+)\\s+", 2);
				if (schemaName != null) {
					output = util.doRplSchemaInTruncTab(output, schemaName);
				}
			}
			output = OracleQueryKeywordReplacer.doReplacePromptKeywordToEcho(output);
		}
		return output;
	}

	/**
	 * Wraps a WITH query opened by a cursor (OPEN ... FOR WITH ...) in SELECT * FROM ( ... ).
	 */
	private static String doAddSelectOpenWith(String output) {
		// Group 1 spans from WITH through the first ';', excluding that ';', and must contain AS (
		// SELECT. An optional #s#<digits>#e# token may sit after FOR or AS. For example, "OPEN c
		// FOR WITH t AS (SELECT 1 FROM dual) SELECT * FROM t;" becomes "OPEN c FOR SELECT * FROM (
		// WITH t AS (SELECT 1 FROM dual) SELECT * FROM t );".
		Pattern pattern = Pattern.compile("(?i)open\\s+.*?\\s+for(?:\\s#s#\\d+#e#)?\\s+(with\\s+.*?as\\s*(?:#s#\\d+#e#\\s*)?\\(\\s*select.*?);");
		Matcher matcher = pattern.matcher(output);
		// Copying the gaps by index, instead of using appendReplacement, means a '$' or '\' in the
		// matched SQL is never read as a group reference. tempIndex is the end of the last copied
		// match.
		int tempIndex = 0;
		StringBuffer sb = new StringBuffer();
		while(matcher.find()){

			int startIndex = matcher.start(1);
			int endIndex = matcher.end(1);

			sb.append(output.substring(tempIndex,startIndex));
			String openWithStr = matcher.group(1);

			sb.append("SELECT * FROM ( ").append(openWithStr).append(" ").append(")");

			tempIndex = endIndex;
		}

		sb.append(output.substring(tempIndex));

		return sb.toString();
	}

	/**
	 * This method is responsible in removing new keyword.
	 *
	 * @param inputQuery
	 *            Plsql query
	 * @return Modified form of the input content
	 */
	private static String doRemoveNewKeyword(String inputQuery) {
		String inputQry = inputQuery;
		// Only the first ":= NEW" occurrence is looked for. String.replace then removes every
		// occurrence of the captured word, in that exact case, anywhere in the input. For example,
		// "x := NEW t(1);" becomes "x :=  t(1);".
		Pattern removeNewPattern = Pattern.compile("(?i):=\\s*(new).*;");
		Matcher removeNewMatcher = removeNewPattern.matcher(inputQry);
		if (removeNewMatcher.find()) {
			inputQry = inputQry.replace(removeNewMatcher.group(1), "");
		}
		return inputQry;
	}

	/**
	 * This method records the variables starting with & in the user attention map for the given file
	 *
	 * @param fileName
	 *            Name of the Oracle PL/SQL file
	 * @param output
	 *            Body of a function or Procedure whose contents need to be post processed
	 */
	private static void doPutCompileTypeVarInFile(String fileName, String output) {
		// Each &name occurrence is passed to addUserAttentionMap together with the file name;
		// repeated names are passed once per occurrence.
		Pattern patternIdentifier = Pattern.compile("(&\\w+)");
		Matcher matcherIdentifier = patternIdentifier.matcher(output);
		while (matcherIdentifier.find()) {
			OracleMigrationService.addUserAttentionMap(matcherIdentifier.group(1), fileName);
		}
	}

	/**
	 * Get the UDT changes for the body of a function or procedure.
	 *
	 * @param outputQry
	 *            Input query for which UDT changes need to be applied.
	 * @param isPkgSplit
	 *            If Package split is applied or not i.e. If the package specification & body are being created as
	 *            separate functions or procedures in postgres
	 * @return Modified form of the input content.
	 */
	public static String doGetUDTChanges(String outputQry, boolean isPkgSplit) {
		// The create-type map is shared through OracleMigrationService. This class looks up plain
		// type names in it, as well as keys ending in _VARRAYVAR, FUNC and _MIG_PROC.
		String output = outputQry;
		Map<String, String> createTypesDDL = OracleMigrationService.getCreateTypeMap();

		// Group 1 is the header up to the first DECLARE, AS or IS word. Group 2 is the declaration
		// text, taken lazily up to the first BEGIN. Group 3 runs from that BEGIN to the end. For
		// example, "PROCEDURE p IS v NUMBER; BEGIN v := 1; END;" gives "PROCEDURE p IS", " v
		// NUMBER; " and "BEGIN v := 1; END;".
		Pattern patternType = Pattern.compile("(?i)(.*?(?<!\\w)declare|.*?(?<!\\w)(?:as|is)(?!\\w))(?!\\w)(.*?)"
				+ "((?<!\\w)begin(?!\\w).*)");

		Matcher matcherType = patternType.matcher(output);
		// declareTypes maps each declared UDT variable to its type name, in declaration order.
		// recordTypes is looked up by upper-cased record type name, with its field list as the
		// value. Both are filled by doCommentDeclareTypes and read again by getFinalOutputValue.
		Map<String, String> declareTypes = new LinkedHashMap<String, String>(10);

		Map<String, String> recordTypes = new HashMap<String, String>(10);
		String header = null;
		String declare = null;
		String begin = null;
		int beginIndex = 0;
		OracleUtility util = new OracleUtility();

		if (matcherType.find()) {
			header = getHeader(isPkgSplit, matcherType, util);
			declare = getDeclareValue(matcherType, header);
			String declareBeforeMig = declare;
			// Statements collected here while the declarations are migrated are inserted straight
			// after BEGIN, on the next step that uses group 3.
			StringBuffer varrayDecVars = new StringBuffer();
			if (!isPkgSplit) {
				declare = util.doMigrateDeclareStmt(declare, varrayDecVars);
			}
			declare = doMigrateDeclareStmt(createTypesDDL, declareTypes, recordTypes, header, declare);

			if (matcherType.group(3) != null) {
				begin = matcherType.group(3).replaceFirst("(?i)begin", "BEGIN " + varrayDecVars.toString());
				String pckgName = getPackageName(output);
				begin = doAddBracktsToProc(begin,pckgName);
				// returnRecordCol joins declare and begin with "~~" and always inserts it, so
				// splitting at the first "~~" recovers the two parts.
				String inputQry = returnRecordCol(declare, begin);
				int indexDblNegate = inputQry.indexOf("~~") ;
				declare = inputQry.substring(0, indexDblNegate);
				if((indexDblNegate + 2)<=inputQry.length()){
					begin = inputQry.substring( indexDblNegate + 2) ;
				}
				begin = getBeginClause(begin);
				// These counters are passed by value. getUpdBeginDeclareValue advances its own
				// copies, so each call to doGetUDTChanges numbers mig_rec variables from 0.
				int countDec = 0;
				int countInto = 0;
				int varCount = 0;
				int c3 = 0;

				StringBuilder updBegin = new StringBuilder();

				// The body is split on ';'. Each piece is rewritten on its own and appended to
				// updBegin, which becomes the new BEGIN section.
				String[] semiColonSplitArrays = QueryConversionUtility.doGetArrSplit(begin, ";");
				declare = getUpdBeginDeclareValue(createTypesDDL, declare, countDec, countInto, varCount, c3, updBegin, semiColonSplitArrays);

				begin = updBegin.toString();
			}

			if (!isPkgSplit) {
				declare = doCommentRecordTypeReturnInCursor(declare, recordTypes);
				begin = handleReturnInCursor(recordTypes, begin, declareBeforeMig);
			}
		}
		else {
			// The fallback when no declaration section is found: the header is the text before the
			// first BEGIN. With a package split, begin stays null, and getFinalOutputValue then
			// leaves the body unassembled.
			beginIndex = QueryConversionUtility.getStartIndex(output, "(?i)(?<!\\w)begin(?!\\w)", 0);
			header = getHeaderVal(output, isPkgSplit, beginIndex, util);
			begin = getBeginSubValue(output, isPkgSplit, begin, beginIndex);
		}
		output = getFinalOutputValue(output, isPkgSplit, createTypesDDL, declareTypes, recordTypes, header, declare, begin);
		return output;
	}

	/**
	 * Applies exception handling first, then removeSys. It then masks single-quoted literals as
	 * ~#~~#~~<digits># tokens, so that package-name replacement in doReplaceDotWithHash cannot
	 * alter text inside literals, and restores them afterwards.
	 */
	public static String getBeginClause(String beginQry){

		String begin = beginQry;
		begin = supportDupValOnIndex(begin);
		begin = OracleQueryKeywordReplacer.removeSys(begin);
		Map<String, String> quoteMap = new HashMap<>(5);

		begin = QueryConversionUtility.getSingleOrDoubleQuoteMap(begin, quoteMap, "'", "\\'.*?\\'", "~#~~#~~");
		begin = doReplaceDotWithHash(begin);
		begin = QueryConversionUtility.getRplFromMap(begin, quoteMap, "(~#~~#~~\\d+#)");
		return begin;
	}

	/**
	 * This method replaces dot with hash(If Package naming is #)
	 * example package_name.procedure_name is replaced as package_name#procedure_name
	 */
	private static String doReplaceDotWithHash(String input){
		// Each package-map key is searched for as an exact string, after santizePattern, and
		// replaced with its trimmed value. Values that look like TYPE ... IS TABLE/VARRAY/RECORD
		// or SUBTYPE declarations, or that contain '-', are skipped.
		String output = input;
		if(!FeatureLoader.getBooleanProperty("pkgSchemaNaming")){
			// If pkgSchemaNaming is false ,content package name will be replaced with #
			String pkg = null;
			String pkgReplacement = null;
			Map<String, String> packageMap = OracleMigrationService.getPackageNameMap();
			for (Map.Entry<String, String> pckgNameMap : packageMap.entrySet()) {
				pkg = pckgNameMap.getKey();
				pkgReplacement = pckgNameMap.getValue().trim();


				if (!pkgReplacement.matches("(?i)(type\\s+(\\w+)\\s+(?:is|as)\\s+(table|varray|RECORD)(?!\\w).*?;)"
						+ "|(?i)(subtype\\s+(\\w+)\\s+(?:is|as)\\s+(.*?)(;|$))") && !pkgReplacement.contains("-")) {

					output = QueryConversionUtility.doReplaceExactStr(QueryConversionUtility.santizePattern(pkg), pkgReplacement, output);
				}

			}
		}
		return output;
	}

	/**
	 * This method returns the package name as per package split naming
	 */
	public static String getPackageName(String output){
		// Group 1 is the qualifier, including its trailing '.' or '#'. "PROCEDURE pkg#proc1" gives
		// "pkg#". For "PROCEDURE proc1", the lookbehind forces the optional prefix to give back
		// all characters, so the result is "" rather than null; null means no FUNCTION or
		// PROCEDURE word was found.
		String input = output;
		Pattern pkgFinder = Pattern.compile("(?i)(?<!\\w)(?:FUNCTION|PROCEDURE)(?!\\w)\\s+(\\w*\\.?\\w*(?:\\.|#)?)(?<!\\w)\\w+(?!\\w)");
		Matcher pkgMatcher = pkgFinder.matcher(input);
		String pkgName = null;
		if(pkgMatcher.find()){
			pkgName = pkgMatcher.group(1);
		}
		return pkgName;
	}

	/**
	 * Appends "()" to calls of known parameterless procedures. A known procedure is a create-type
	 * map key ending in _MIG_PROC. The pattern finds a name, with up to two '.' or '#' separated
	 * parts, followed by ';', INTO or '='. A bare name gets the package prefix first. For example,
	 * with prefix "pkg." and key "PKG.LOG_IT_MIG_PROC", "log_it;" becomes "log_it();".
	 */
	private static String doAddBracktsToProc(String begin,String pkgName) {
		String packageNm = pkgName; 
		String beginQry = begin;
		Pattern parameterlessProc = Pattern.compile("(?i)(?<!\\w|=|#|return\\s)\\s*(\\w*(?:\\.|#)?\\w*(?:\\.|#)?\\w+)(?!\\w)\\s*(;|into|=)");
		Matcher procMatch = parameterlessProc.matcher(beginQry);

		int startIndex = 0;
		StringBuffer sb = new StringBuffer();
		if (packageNm != null) {
			// Map keys are compared in dotted form, and isValidProc also turns '#' into '.', so
			// the prefix is normalised the same way.
			packageNm = packageNm.replace("#", ".");
		}
		while(procMatch.find()){
			int beginIndex = procMatch.start();
			int endIndex = procMatch.end();
			boolean isValidProc = false;
			String proc = procMatch.group(1);
			if(proc != null) {
				String procWithPackage = "";
				if (proc.trim().matches("\\w+") && packageNm != null) {
					procWithPackage += (packageNm + proc);
				} else {
					procWithPackage = proc;
				}
				String rplmnt;

				Map<String, String> getProcOrFunc = OracleMigrationService.getCreateTypeMap();
				for (Map.Entry<String, String> entry : getProcOrFunc.entrySet()) {
					String procOrFun = entry.getKey();
					if(procOrFun.endsWith("_MIG_PROC")) {
						isValidProc = isValidProc(isValidProc, procWithPackage, procOrFun);
						if(isValidProc) {
							rplmnt = proc;
							if(FeatureLoader.getBooleanProperty("pkgSchemaNaming")){
								// With pkgSchemaNaming set, a name with more than one dot loses
								// its first part; for example, "s.pkg.p" becomes "pkg.p" before
								// "()" is added.
								int count = QueryConversionUtility.countOccurrencesOfSubstring(rplmnt, ".");
								if(count > 1) {
									rplmnt = rplmnt.substring(rplmnt.indexOf(".")+1);
								}
							}
							rplmnt = rplmnt.trim() + "(" + ")" + procMatch.group(2);

							sb.append(beginQry.substring(startIndex,beginIndex));
							sb.append(rplmnt);

							startIndex = endIndex;
							// Stopping at the first matching key keeps one replacement per match;
							// startIndex then skips the replaced span.
							break;
						}
					}
				}
			}
		}
		sb.append(beginQry.substring(startIndex));
		return sb.toString();
	}

	/**
	 * Checks whether the procedure (with its package) matches the given migrated procedure key.
	 */
	private static boolean isValidProc(boolean isValProcedure, String procWithPkg, String procOrFunQry) {
		// The _MIG_PROC suffix is stripped and '#' becomes '.'. The result is true on an exact
		// equalCheck, or when the key ends with the name as a whole word. For example, key
		// "HR.PKG.P_MIG_PROC" matches "pkg.p". A true flag passed in is returned unchanged.
		boolean isValidProc = isValProcedure;
		String procOrFun = procOrFunQry;
		String procWithPackage = procWithPkg;
		procOrFun = procOrFun.replace("_MIG_PROC", "");
		procWithPackage = procWithPackage.replace("#", ".");
		if(QueryConversionUtility.equalCheck(procOrFun, procWithPackage.trim())) {
			isValidProc = true;
		}else if(procOrFun.matches(".*(?i)\\.?(?<!\\w)"+ procWithPackage.trim() + "(?!\\w)")) {
			isValidProc = true;
		}
		return isValidProc;
	}

	/**
	 * Rewrites each BULK COLLECT INTO statement into a row-by-row loop and adds the variables it
	 * needs to the declaration text. countDec numbers the declared variables, and countInto,
	 * varCount and c3 number the body's uses. All four advance by the column count of each
	 * statement, so mig_rec_N names in the two sections stay aligned.
	 */
	private static String getUpdBeginDeclareValue(Map<String, String> createTypesDDL, String declareQry, int count,
			int cntInto, int varCnt, int cData, StringBuilder updBegin, String[] semiColonSplitArrays) {
		int c3 = cData;
		int varCount = varCnt;
		int countDec = count;
		int countInto = cntInto;
		String declare = declareQry;
		for (String beginQry : semiColonSplitArrays) {
			// The split removed the ';', so it is put back unless the piece ends with '/' or is
			// exactly one space.
			if (!(beginQry.contains(";") || beginQry.trim().endsWith("/") || beginQry.matches(" "))) {
				beginQry += ";";

			}
			if ((QueryConversionUtility.containsCheck(beginQry, " FETCH") || QueryConversionUtility.containsCheck(beginQry, "SELECT")) && QueryConversionUtility.containsCheck(beginQry, "BULK")) {
				// Group 2 is the text between SELECT/FETCH and BULK (the select list or the
				// cursor). Group 4 is the target list, up to FROM or ';'. For example, " FETCH c1
				// BULK COLLECT INTO t1, t2;" gives cursor " c1 " and targets "t1, t2".
				Pattern bulkInto = Pattern.compile("(?i)(select|fetch)(.*?)bulk\\s+collect\\s+(into)\\s+(.*?)(?:from|;)");
				Matcher bulkIntoMatch = bulkInto.matcher(beginQry);
				StringBuffer sb = new StringBuffer();

				if(QueryConversionUtility.containsCheck(beginQry, "select") && !QueryConversionUtility.containsCheck(beginQry, " FETCH") ){
					// MIG_REF_CUR is declared only while no BULK COLLECT target has been counted
					// yet, which keeps it to one declaration per body in the usual case.
					if(countDec == 0){
						declare += "MIG_REF_CUR" + " "+"SYS_REFCURSOR" +";";

					}
				}

				if (bulkIntoMatch.find()) {
					sb.append(beginQry.substring(0,bulkIntoMatch.start()));

					String fetch = bulkIntoMatch.group(1);
					String cur = bulkIntoMatch.group(2);
					// When the text before BULK holds a FETCH, the cursor is the word after it,
					// and the loop uses FETCH on that cursor instead of opening MIG_REF_CUR.
					if(QueryConversionUtility.containsCheck(cur, " FETCH")){
						Pattern getCurWhenSelWithFetch = Pattern.compile("(?i)fetch\\s+(\\w+)");
						Matcher matchSelWithFetch = getCurWhenSelWithFetch.matcher(cur);
						fetch = " FETCH";

						if(matchSelWithFetch.find()){
							cur = matchSelWithFetch.group(1);
						}
					}
					String into = bulkIntoMatch.group(3);
					String var = bulkIntoMatch.group(4);

					String[] commaSplitColumns = QueryConversionUtility.doGetArrSplit(var, ",");
					for (String col : commaSplitColumns) {
						// For each target, the type under "<name>_VARRAYVAR" decides whether a
						// mig_rec_N / mig_rec_idx_N pair is declared. countDec advances even when
						// no type is found.
						String varCheck = col.trim() + "_VARRAYVAR";
						String value = createTypesDDL.get(varCheck);
						declare = getDeclareWhenFetchOrSel(declare, countDec, value, beginQry);
						countDec++;
					}

					getBegin(beginQry, sb, fetch, cur, into, commaSplitColumns, countInto, varCount, c3);

					countInto += commaSplitColumns.length;
					varCount += commaSplitColumns.length;
					c3 += commaSplitColumns.length;
				}
				beginQry = sb.toString();
			}

			modifyUpdBegin(updBegin, beginQry);
		}
		return declare;
	}

	/**
	 * With count 0 and a mapped type text V, this appends "mig_rec_0 V; mig_rec_idx_0 INTEGER :=
	 * 0;". Nothing is added when the lookup returned null.
	 */
	private static String getDeclareWhenFetchOrSel(String declareQry, int count, String value, String begin) {
		String declare = declareQry;
		if (value != null) {
			declare += "mig_rec" + "_"+ count +" " + value + ";"+" "+"mig_rec_idx"+"_"+count+" "+"INTEGER"+" := "+0+";";
		}
		return declare;
	}

	/**
	 * Builds the loop that replaces a BULK COLLECT. Each index starts at the collection's current
	 * COUNT and is increased before each store, so fetched rows go after the existing elements.
	 * For example, "SELECT empno BULK COLLECT INTO t1 FROM emp;" at number 0 gives "OPEN
	 * MIG_REF_CUR FOR SELECT  empno  FROM emp; mig_rec_idx_0 := t1.COUNT ;LOOP  FETCH MIG_REF_CUR
	 * INTO mig_rec_0;EXIT WHEN MIG_REF_CUR%NOTFOUND;mig_rec_idx_0  :=
	 * mig_rec_idx_0+1;t1(mig_rec_idx_0)  :=  mig_rec_0;end LOOP;CLOSE MIG_REF_CUR;".
	 */
	private static void getBegin(String begin, StringBuffer sb, String fetch, String cur, String into,
			String[] commaSplitColumns, int cntInto, int count1, int count3) {
		int c2;
		int countInto = cntInto;
		int c1 = count1;
		int c3 = count3;
		if(QueryConversionUtility.containsCheck(begin, "SELECT") && !QueryConversionUtility.containsCheck(begin, " FETCH")){

			// The FROM clause is taken from the original statement up to its ';', because the
			// caller's match stops at FROM.
			Pattern beginWhenSel = Pattern.compile("(?i)bulk\\s+collect\\s+into.*?(from.*?;)");
			Matcher matchBeginWhenSel = beginWhenSel.matcher(begin);
			String fromClass = null;

			if(matchBeginWhenSel.find()){
				fromClass = matchBeginWhenSel.group(1);
				sb.append("OPEN"+" "+"MIG_REF_CUR"+" "+"FOR"+" "+"SELECT"+" "+cur+" "+fromClass);

				c2= 0;
				for (String col : commaSplitColumns) {
					col = col.trim();
					sb.append(" ") .append("mig_rec_idx").append("_")
					.append(c1)
					.append(" := ") .append(col).append(".").append("COUNT").append(" ").append(";");
					c1++;
				}

				sb.append("LOOP").append(" ");

				sb.append(" FETCH").append(" ").append("MIG_REF_CUR").append(" ").append(into);
				sb.append(" ");
				while (c2 < commaSplitColumns.length) {

					if (c2 == 0) {
						sb.append("mig_rec") .append("_").append(countInto);
						countInto++;
					} else {
						sb.append(",").append("mig_rec").append("_").append(countInto);
						countInto++;
					}
					c2++;
				}
				sb.append(";");
				sb.append("EXIT WHEN").append(" ").append("MIG_REF_CUR").append("%NOTFOUND").append(";");

			}

		}
		else{
			c2 = 0;
			for (String col : commaSplitColumns) {
				sb.append(" ") .append("mig_rec_idx").append("_")
				.append(c1)
				.append(" := ") .append(col).append(".").append("COUNT").append(" ").append(";");
				c1++;
			}

			sb.append("LOOP").append(" ").append(fetch).append(" ").append(cur).append(" ").append(into)
			.append(" ");
			while (c2 < commaSplitColumns.length) {

				if (c2 == 0) {
					sb.append("mig_rec").append("_")
					.append(countInto);
					countInto++;
				} else {
					sb.append(",")
					.append("mig_rec").append("_").append(countInto);
					countInto++;
				}
				c2++;
			}
			sb.append(";");
			sb.append("EXIT WHEN").append(" ").append(cur).append("%NOTFOUND").append(";");
		}

		for (String col : commaSplitColumns) {
			sb.append("mig_rec_idx") .append("_") .append(c3)
			.append(" ").append(" := ").append(" ").append("mig_rec_idx")
			.append("_").append(c3).append("+").append(1).append(";");
			sb.append(col).append("(").append("mig_rec_idx").append("_")
			.append(c3).append(")").append(" ").append(" := ")
			.append(" ").append("mig_rec")
			.append("_").append(c3).append(";");

			c3++;
		}
		sb.append("end").append(" ").append("LOOP").append(";");
		// Only the SELECT path opens MIG_REF_CUR itself, so only that path closes it; a FETCH loop
		// uses the program's own cursor.
		if(!QueryConversionUtility.containsCheck(begin, " FETCH")){
			sb.append("CLOSE").append(" ").append("MIG_REF_CUR").append(";");
		}
	}

	/**
	 * The check runs on the whole accumulated text. "BEGIN " is prefixed only while no BEGIN has
	 * been appended yet, so at most one is added at the front.
	 */
	private static void modifyUpdBegin(StringBuilder updBegin, String beginQry) {
		updBegin.append(beginQry);
		if (!QueryConversionUtility.containsCheck(updBegin.toString(), "BEGIN")) {
			updBegin.insert(0, "BEGIN ");
		}
	}

	/**
	 * The record-field rewrite of FETCH statements applies only when the plsqlCollection property
	 * equals "localtable".
	 */
	private static String handleReturnInCursor(Map<String, String> recordTypes, String beginQry,
			String declareBeforeMig) {
		String begin = beginQry;
		if (QueryConversionUtility.equalCheck(FeatureLoader.getStringProperty("plsqlCollection"), "localtable")
				&& begin != null) {
			begin = doReplaceRecordinFetchCursor(begin, declareBeforeMig, recordTypes);
		}
		return begin;
	}

	/**
	 * With a package split, begin keeps its incoming value, which is null from doGetUDTChanges.
	 */
	private static String getBeginSubValue(String output, boolean isPkgSplit, String beginQry, int beginIndex) {
		String begin = beginQry;
		if (!isPkgSplit) {
			begin = output.substring(beginIndex);
		}
		return begin;
	}

	/**
	 * beginIndex comes from the first BEGIN, so the header is everything before it. The
	 * RESULT_CACHE and header rewrites are skipped under a package split.
	 */
	private static String getHeaderVal(String output, boolean isPkgSplit, int beginIndex, OracleUtility util) {
		String header = output.substring(0, beginIndex);
		if (!isPkgSplit) {
			header = doRplResultCache(header);
			header = util.doMigrateHeaderStmt(header);
		}
		return header;
	}

	/**
	 * Inserts the table-creation statements for the declared types right after BEGIN. The first 5
	 * characters are kept, and the character at index 5 is replaced by the inserted block. For
	 * example, "BEGIN x := 1;" becomes "BEGIN <tables> x := 1;". The synonym replacement at the
	 * end runs even when begin is null.
	 */
	private static String getFinalOutputValue(String outputQry, boolean isPkgSplit, Map<String, String> createTypesDDL, Map<String, String> declareTypes,
			Map<String, String> recordTypes, String header, String declare, String beginQry) {
		String begin = beginQry;
		String output = outputQry;
		String tblCreationStr = OracleQueryKeywordReplacerExt.doGetCreateTblForTypes(declareTypes,recordTypes);
		StringBuffer sbOut = new StringBuffer();
		// The check is case-sensitive: only a body without the upper-case text FETCH gets the
		// table-creation block.
		if (begin != null && !begin.contains("FETCH")) {
			sbOut.append(begin.substring(0, 5)).append(" ").append(tblCreationStr).append(" ")
			.append(begin.substring(6));
			begin = sbOut.toString();
		}
		if (begin != null) {
			begin = updateBeginVal(isPkgSplit, createTypesDDL, declareTypes, begin);
			output = computeOutput(createTypesDDL, declareTypes, header, declare, begin);
		}
		output = getFinalOutput(output, createTypesDDL);
		return output;
	}

	/**
	 * EXTEND handling runs only without a package split; the UDT rewrites run in both cases.
	 */
	private static String updateBeginVal(boolean isPkgSplit, Map<String, String> createTypesDDL,
			Map<String, String> declareTypes, String beginQry) {
		String begin = beginQry;
		if (!isPkgSplit) {
			begin = doChngeExtend(begin);
		}
		begin = doUDTAssignments(isPkgSplit, createTypesDDL, declareTypes, begin);
		return begin;
	}

	/**
	 * Synonyms in DML and FROM clauses are replaced first, then those in %TYPE declarations.
	 */
	private static String getFinalOutput(String outputQry, Map<String, String> createTypesDDL) {
		String output = outputQry;
		output = replaceSynonym(output, createTypesDDL);
		output = replaceSynInDeclaration(output, createTypesDDL);
		return output;
	}

	private static String replaceSynInDeclaration(String outputQry, Map<String, String> createTypesDDL) {
		String output = outputQry;

		// The matcher scans the text as passed in, so every "name.…%type" key comes from the input
		// even though output changes inside the loop.
		Pattern rplSynInType = Pattern.compile("(?i)(\\w+)\\..*?%type");
		Matcher matchrplSynType = rplSynInType.matcher(output);
		while (matchrplSynType.find()) {
			String key = matchrplSynType.group(1);
			output = OracleQueryKeywordReplacer.doRplSynWithTable(output, createTypesDDL, key);
		}
		return output;
	}

	public static String replaceSynonym(String outputQry, Map<String, String> createTypesDDL) {
		String output = outputQry;
		// Keys are the first word after INSERT INTO, UPDATE, or DELETE ... FROM. For WHERE, the
		// greedy ".*" takes the word after the last WHERE on the text. Both matchers scan the
		// input as passed, not the text rewritten by earlier steps.
		Pattern synonymName = Pattern.compile("(?i)(?:(?:insert\\s+into\\s+)|(?:update\\s+)|(?:delete.*from\\s+))(\\w+)");
		Pattern getWhereSyn = Pattern.compile("(?i)select.*where\\s+(\\w+)");

		Matcher matcher = synonymName.matcher(output);
		Matcher matcherSyn = getWhereSyn.matcher(output);

		while (matcher.find()) {

			String key = matcher.group(1);
			output = OracleQueryKeywordReplacer.doRplSynWithTable(output, createTypesDDL, key);
		}

		while(matcherSyn.find()){
			String key = matcherSyn.group(1);
			output = OracleQueryKeywordReplacer.doRplSynWithTable(output, createTypesDDL, key);
		}
		output = rplSynFromClass(output,createTypesDDL);

		output = OracleQueryKeywordReplacer.synonymPackage(output,createTypesDDL);
		return output;
	}

	/**
	 * This method is responsible in replacing all synonyms present under FROM class.
	 *
	 * @param outputQry
	 *            Output query containing synonyms under FROM class to be replaced with scheme name.
	 * @return Modified form of the input content
	 */
	private static String rplSynFromClass(String outputQry, Map<String, String> createTypesDDL) {
		// Only the first SELECT is used. The greedy group runs from its first FROM to the last
		// "where". The first space-separated token of each entry from doGetAllColumns is treated
		// as the name, so "emp e" gives "emp".
		String output = outputQry;
		Pattern getFromCols = Pattern.compile("(?i)SELECT.*?from\\s+(.*)where");
		Matcher fromColsMatcher = getFromCols.matcher(output);
		ColumnSplitter splitter = new ColumnSplitter();
		String[] commaSplitArrays;
		String key;
		List<String> recordCols = null;
		if(fromColsMatcher.find()){
			String cols = fromColsMatcher.group(1);
			recordCols = splitter.doGetAllColumns(cols);

			for (String col : recordCols) {

				commaSplitArrays = QueryConversionUtility.doGetArrSplit(col, " ");
				key = commaSplitArrays[0];
				output = OracleQueryKeywordReplacer.doRplSynWithTable(output, createTypesDDL, key);

			}
		}

		return output;
	}

	/**
	 * For each declared UDT variable, the order matters. The "v := T();" constructor is commented
	 * out first, so doUDTFnAssign does not turn it into an INSERT. Then function assignments and
	 * single-element assignments become INSERTs. Only then are the remaining reads of v(i) turned
	 * into subqueries.
	 */
	private static String doUDTAssignments(boolean isPkgSplit, Map<String, String> createTypesDDL,
			Map<String, String> declareTypes, String beginQry) {
		String begin = beginQry;
		for (Map.Entry<String, String> tableEntry : declareTypes.entrySet()) {
			String table = tableEntry.getKey();
			String typeName = tableEntry.getValue().trim();
			begin = doCommentTypeDeclaration(table, typeName, begin);
			begin = doUDTFnAssign(begin, table, typeName);
			begin = singleRecordIns(begin, table);
			// After a word character, a run of spaces before ':' shrinks to one space. After any
			// other character, the run is removed entirely, so "(  :" becomes "(:". Single spaces
			// after a word stay.
			begin = begin.replaceAll("(?<!\\w)\\s*:", ":");

			// A parenthesised list that starts with "v(n)," is rebuilt by formMultiUDTQry. The
			// matcher is recreated after each replace, because begin has changed, and the loop
			// ends once no such list remains.
			Pattern patternFetchMore = Pattern.compile("(?i)(\\(\\s*" + table + "\\s*\\(\\s*(\\d+)\\s*\\)\\s*,)");
			Matcher matchFetchMore = patternFetchMore.matcher(begin);
			while (matchFetchMore.find()) {
				String subStr = QueryConversionUtility.doGetReplaceString(begin.substring(matchFetchMore.start(1)));
				String outStr = "("
						+ formMultiUDTQry(subStr.substring(1, subStr.length() - 1), table, createTypesDDL,
								declareTypes) + ")";
				begin = begin.replace(subStr, outStr);
				matchFetchMore = patternFetchMore.matcher(begin);
			}

			if (!isPkgSplit) {
				begin = OracleQueryKeywordReplacer.replaceAssignmentWithInsert(begin, table);
			}

			// Reads of one element become subqueries, and "(?!:)" skips a reference followed
			// directly by ':'. For example, with v_tab of a type whose DDL entry is "col1", "x :=
			// v_tab(3);" becomes "x := (SELECT col1 FROM v_tab where typ_idx_col = 3);".
			// "v_tab(i).name" selects name instead.
			Pattern patternFetch = Pattern
					.compile("(?i)((?<!\\w)" + table + "\\s*\\(\\s*(\\w+)\\s*\\)(\\s*\\.\\w+)?(?!:))");
			Matcher match = patternFetch.matcher(begin);
			String colValue = null;
			while (match.find()) {
				if (match.group(3) == null) {
					colValue = createTypesDDL.get(QueryConversionUtility.toUpper(tableEntry.getValue()));
					begin = begin.replace(match.group(1), formUDTQry(table, match.group(2), colValue));
				}
				else {
					begin = begin.replace(match.group(1),
							formUDTQry(table, match.group(2), match.group(3).trim().substring(1)));
				}
				match = patternFetch.matcher(begin);
			}
			begin = OracleQueryKeywordReplacerExt.doUDTCount(begin, table);
		}
		return begin;
	}

	/**
	 * The order is fixed: type declarations first (with header and maps), then keyword quoting and
	 * PLS_INTEGER. NOCOPY and POSITION handling run only when containsCheck finds those words.
	 */
	private static String doMigrateDeclareStmt(Map<String, String> createTypesDDL, Map<String, String> declareTypes,
			Map<String, String> recordTypes, String header, String declareQry) {
		String declare = declareQry;
		declare = OracleQueryKeywordReplacerExt.doCommentDeclareTypes(declareTypes, declare,createTypesDDL, header,recordTypes);
		declare = OracleQueryKeywordReplacer.doputQuotesforGuassKeywords(declare);
		declare = OracleQueryKeywordReplacer.changePlsIntegerToInteger(declare);
		if(QueryConversionUtility.containsCheck(declare, "nocopy")) {
			declare = OracleQueryKeywordReplacer.commentNocopy(declare);
		}
		if(QueryConversionUtility.containsCheck(declare, "POSITION")) {
			declare = OracleQueryKeywordReplacer.positionWithQuotes(declare);
		}
		return declare;
	}

	/**
	 * The %TYPE rewrite is skipped when the header contains DECLARE. Multi-line comments are
	 * masked as ##COMMENT##<digits># before the split and restored at the end.
	 */
	private static String getDeclareValue(Matcher matcherType, String header) {
		String declare = matcherType.group(2);
		OracleUtility oracleUtil = new OracleUtility();
		if (!QueryConversionUtility.containsCheck(header, "declare")) {
			declare = oracleUtil.doRplPercentageType(declare, "");
		}
		Map<String, String> commentMap = new HashMap<String, String>(10);
		declare = QueryConversionUtility.getSingleOrDoubleQuoteMap(declare, commentMap, "/*",
				"\\/\\*.*?\\*\\/", "##COMMENT##");
		// Multiline comments are masked so that a ';' inside them does not break the split below.

		int startIndex = 0;
		StringBuffer declareBuff = new StringBuffer();
		int endIndex;
		String var;
		Matcher matcher = Pattern.compile(";").matcher(declare);

		while (matcher.find()) {
			endIndex = matcher.start();
			var = declare.substring(startIndex, endIndex);

			// A piece that is only a mask token, or empty, is appended without its ';'. Every
			// other piece gets ';' back. For example, " v NUMBER NOT NULL" becomes " v NUMBER NOT
			// NULL;" and is passed to doCommentNullConstraint.
			if (!var.trim().matches("(?i)(#S#\\d+#E#|##COMMENT##\\d+#)") && !var.isEmpty()) {
				var += ";"; // Restore the ';' removed by the split

				if (QueryConversionUtility.containsCheck(var, "NULL")){
					var =  OracleQueryKeywordReplacerExt.doCommentNullConstraint(var);
				}
			}
			declareBuff.append(" ").append(var);
			startIndex = endIndex + 1;
		}

		// Text after the last ';' is appended unchanged.
		declareBuff.append(declare.substring(startIndex));
		declare = declareBuff.toString();
		declare = QueryConversionUtility.getRplFromMap(declare, commentMap, "(##COMMENT##\\d+#)");
		return declare;
	}

	/**
	 * Without a package split, RESULT_CACHE is removed before the header is migrated.
	 */
	private static String getHeader(boolean isPkgSplit, Matcher matcherType, OracleUtility util) {
		String header = matcherType.group(1);
		if (!isPkgSplit) {
			header = doRplResultCache(header);
			header = util.doMigrateHeaderStmt(header);
		}
		return header;
	}

	/**
	 * Rewrites "RETURN pkg.f(args).field;" through a temporary variable whose type comes from the
	 * create-type map key upper(pkg.f)+"FUNC". For example, "RETURN pkg.f(1).name;" becomes
	 * "MIG_FUNC1  :=  pkg.f(1);RETURN MIG_FUNC1.name;", and "MIG_FUNC1 <type>; " is added to
	 * declare. Calls with no mapped type are left alone.
	 */
	private static String returnRecordCol(String declareQry, String beginQry) {
		String begin = beginQry;
		String declare = declareQry;
		StringBuffer declareBuf = new StringBuffer(declare);
		Pattern funcRet = Pattern.compile("(?i)((?<!\\w)return(?!\\w)\\s+(\\w+\\.\\w+#?\\w*)\\s*\\(.*?\\)\\s*(?:\\.|#)\\w+\\s*;)");
		Matcher funcMat = funcRet.matcher(begin);
		StringBuffer retFunDec = new StringBuffer();
		int iIndex = 1;
		while (funcMat.find()) {
			StringBuffer replacement = new StringBuffer();
			String funcWithPack = funcMat.group(2).trim();
			String returnfunc = funcMat.group(1).trim();
			Map<String, String> createTypesFunc = OracleMigrationService.getCreateTypeMap();
			String dataType = createTypesFunc.get(funcWithPack.toUpperCase(Locale.ROOT) + "FUNC");
			if (dataType != null) {

				declareBuf.append("MIG_FUNC" + iIndex).append(" ").append(dataType).append(";")
				.append(" ");
				declare = declareBuf.toString();
				int startIndex = returnfunc.indexOf(funcWithPack);
				int lastIndex = returnfunc.lastIndexOf(".");
				String fun = (startIndex!=-1 && lastIndex!=-1)? returnfunc.substring(startIndex, lastIndex):"";

				replacement.append("MIG_FUNC" + iIndex).append(" ").append(" := ").append(" ").append(fun).append(";")
						.append("RETURN").append(" ").append("MIG_FUNC" + iIndex)
						.append(returnfunc.substring(returnfunc.lastIndexOf(".")));
				begin = begin.replace(returnfunc, replacement.toString());
				begin = retFunDec.toString() + begin;
				iIndex++;
			}
		}
		String beginDeclare = declare + "~~" + begin;
		return beginDeclare;

	}

	/**
	 * The header is used only when declare is null. With a declaration section, the output is
	 * declare plus the body, after RETURN of UDT variables has been rewritten.
	 */
	private static String computeOutput(Map<String, String> createTypesDDL, Map<String, String> declareTypes, String header,
			String declare, String beginQry) {
		String begin = beginQry;
		String output;
		if (declare != null) {
			begin = doReturnTypeInBody(createTypesDDL, declareTypes, begin);
			output = declare + " " + begin;
		}
		else {
			output = header + " " + begin;
		}
		return output;
	}

	/**
	 * The whole "RESULT_CACHE RELIES_ON (...)" clause is blanked through group 1, then any
	 * remaining RESULT_CACHE word is removed as an exact string.
	 */
	private static String doRplResultCache(String header) {
		String headerOp = header;
		if (QueryConversionUtility.containsCheck(headerOp, "RESULT_CACHE")) {
			String patternResultCache = "(?i).*((?<!\\w)RESULT_CACHE\\s+RELIES_ON\\s*\\(.*?\\)).*";
			headerOp = QueryConversionUtility.doReplaceSpecificGrp(headerOp, patternResultCache, "", "", 1, false);
			headerOp = QueryConversionUtility.doReplaceExactStr("RESULT_CACHE", "", headerOp);
		}
		return headerOp;
	}

	/**
	 * "RETURN v;" for a UDT variable becomes "RETURN QUERY select <columns> from v;". Match
	 * positions refer to the unchanged begin, while edits go into beginBuf, so offSet adds the
	 * growth so far. For example, with columns "a,b", "v" grows to "QUERY select a,b from v" (23
	 * characters), and offSet rises by 22.
	 */
	private static String doReturnTypeInBody(Map<String, String> createTypesDDL,
			Map<String, String> declareTypes, String begin) {
		Pattern retBodyPattern = Pattern.compile("((?<!\\w)return\\s+(\\w+)\\s*;)", Pattern.CASE_INSENSITIVE);
		Matcher retBodyMatcher = retBodyPattern.matcher(begin);
		StringBuffer beginBuf = new StringBuffer(begin);
		int offSet = 0;

		while (retBodyMatcher.find()) {
			String variableName = retBodyMatcher.group(2);
			StringBuffer returnRpl = new StringBuffer();
			String typeName = declareTypes.get(variableName);
			if (typeName != null) {
				typeName = QueryConversionUtility.toUpper(typeName);
				String columns = createTypesDDL.get(typeName);
				returnRpl.append("QUERY").append(" ");
				returnRpl.append("select").append(" ");
				returnRpl.append(columns).append(" ");
				returnRpl.append("from").append(" ");
				returnRpl.append(variableName);
				beginBuf.replace(retBodyMatcher.start(2) + offSet, retBodyMatcher.end(2) + offSet,
						returnRpl.toString());
				offSet += returnRpl.length() - variableName.length();
			}
			else {
				// When the exact name is not a key, the type is found by searching the map's
				// toString form, "{k=v, k2=v2}", for "name=" case-insensitively. That type is then
				// looked up without upper-casing.
				Pattern pattern = Pattern
						.compile("(?i)(?<!\\w)" + QueryConversionUtility.santizePattern(variableName) + "=(.*?)(,|})");
				Matcher matcher = pattern.matcher(declareTypes.toString());
				if (matcher.find()) {
					String type = matcher.group(1).trim();
					String columns = createTypesDDL.get(type);
					returnRpl.append("QUERY").append(" ");
					returnRpl.append("select").append(" ");
					returnRpl.append(columns).append(" ");
					returnRpl.append("from").append(" ");
					returnRpl.append(variableName);
					beginBuf.replace(retBodyMatcher.start(2) + offSet, retBodyMatcher.end(2) + offSet,
							returnRpl.toString());
					offSet += returnRpl.length() - variableName.length();
				}
			}
		}
		return beginBuf.toString();
	}

	/**
	 * Only the first match is examined. When it carries extend(), that exact text is replaced with
	 * EXTEND(1) everywhere by String.replace; for example, "t.extend();" becomes "t.EXTEND(1);".
	 */
	private static String doChngeExtend(String inputBegin) {
		String beginStr = inputBegin;
		String rplStr = "EXTEND(1)";
		Pattern patternExtend = Pattern.compile("(?i)\\w+\\.(extend\\s*(\\(\\s*\\)\\s*))?;");
		Matcher matcherExtend = patternExtend.matcher(beginStr);
		if (matcherExtend.find()) {
			beginStr = beginStr.replace(matcherExtend.group(1), rplStr);
		}
		return beginStr;
	}

	/**
	 * Get the UDT definition from declare section and function assignments from begin section.
	 *
	 * @param begin
	 *            Begin section of the PL/SQL query
	 * @param table
	 *            Name of the table in the PL/SQL query
	 * @param typeName
	 *            Name of the type of query
	 * @return Modified form of the input content
	 */
	static String doUDTFnAssign(String begin, String table, String typeName) {
		// Assignments from a call whose name differs from the variable's type become INSERT ...
		// SELECT statements. For example, "v := f(x);" becomes "INSERT INTO  v select *,
		// ROW_NUMBER() over() from f(x);". Calls to the type's own name are left to
		// doCommentTypeDeclaration.
		String input = begin;
		Pattern patternUDTAssign = Pattern
				.compile("(?i)((?<!\\w)" + table + "\\s*:=\\s*((\\w+)\\s*\\((.*?)\\)\\s*;))");
		StringBuffer tempTable  = null;

		Matcher match = patternUDTAssign.matcher(input);
		while (match.find()) {
			if (!match.group(3).trim().equals(typeName)) {
				tempTable = new StringBuffer();
				tempTable.append("INSERT INTO ").append(" ");
				tempTable.append(table).append(" ").append("select");
				tempTable.append(" ").append("*").append(",");
				tempTable.append(" ").append("ROW_NUMBER").append("()");
				tempTable.append(" ").append("over").append("()");
				tempTable.append(" ").append("from").append(" ");
				tempTable.append(match.group(2));
				input = input.replace(match.group(1), tempTable.toString());
			}
		}
		return input;
	}

	/**
	 * Get the query for retrieving multiple rows from an UDT
	 *
	 * @param query
	 *            Query for getting the index of the UDT
	 * @param typeVar
	 *            UDT variable
	 * @param createTypesDBMap
	 *            Map for create Types
	 * @param declareTypeMap
	 *            Declare type map
	 * @return Modified form of the input content
	 */
	private static String formMultiUDTQry(String query, String typeVar, Map<String, String> createTypesDBMap,
			Map<String, String> declareTypeMap) {
		// The text inside the parentheses is split on commas. Items where isExactMatch finds
		// typeVar supply its indices. Items already in parentheses, and items naming an undeclared
		// variable, are kept verbatim. Declared variables map to their index under "name@~@n". For
		// example, "v(1), v(2), w(3)" gives "SELECT c from v where typ_idx_col in (1,2),(SELECT cw
		// FROM w where typ_idx_col = 3)".
		String[] commaSplittr = query.split("\\s*,\\s*");
		StringBuffer output = new StringBuffer();
		List<String> indices = new ArrayList<String>(10);
		Map<String, String> tableIdxMap = new LinkedHashMap<String, String>(10);
		int counter = 0, openIdx = 0, closeIdx = 0;
		String index = null;
		for (String typeInBracket : commaSplittr) {
			openIdx = typeInBracket.indexOf('(');
			closeIdx = typeInBracket.indexOf(')');
			index = typeInBracket.substring(openIdx + 1, closeIdx);
			if (QueryConversionUtility.isExactMatch(typeInBracket, typeVar)) {
				indices.add(index);
			}
			else if (typeInBracket.startsWith("(") && typeInBracket.endsWith(")")) {
				tableIdxMap.put("##" + counter++, typeInBracket);
			}
			else {
			String variable = typeInBracket.substring(0, openIdx).trim();
			if (declareTypeMap.get(variable) == null) {
				tableIdxMap.put("##" + counter++, typeInBracket);
			}
			else {
				tableIdxMap.put(variable + "@~@" + counter++, index);
			}
			}
		}
		
		
		String colValue = createTypesDBMap.get(QueryConversionUtility.toUpper(declareTypeMap.get(typeVar)));
		output.append(formUDTQry(typeVar, indices, colValue));
		// All typeVar indices are merged into one leading query. The LinkedHashMap keeps the
		// remaining items in their original order after it.
		for (Map.Entry<String, String> keys : tableIdxMap.entrySet()) {
			if (keys.getKey().startsWith("##")) {
				output.append(",").append(keys.getValue());
			}
			else {
				String[] typeVariable = keys.getKey().split("@~@");
				if (typeVariable.length > 0) {
					String typeVariableNme = typeVariable[0];
					colValue = createTypesDBMap.get(QueryConversionUtility.toUpper(declareTypeMap.get(typeVariableNme)));
					output.append(",").append(formUDTQry(typeVariableNme, keys.getValue(), colValue));
				}
			}
		}
		return output.toString();
	}

	/**
	 * Builds one parenthesised lookup; for example, table v, index 3 and column c give "(SELECT c
	 * FROM v where typ_idx_col = 3)".
	 */
	private static String formUDTQry(String table, String index, String column) {
		StringBuffer output = new StringBuffer("(");
		output.append("SELECT").append(" ").append(column);
		output.append(" ").append("FROM").append(" ").append(table);
		output.append(" where ");
		output.append("typ_idx_col").append(" ");
		output.append("=").append(" ");
		if(index != null){
		output.append(index).append(")");
		}
		return output.toString();
	}

	/**
	 * Get the query for UDT.
	 *
	 * @param typeVar
	 *            Type variable for which pid needs to be changed.
	 * @param indices
	 *            Indices of the variable.
	 * @param typeColumnValue
	 *            Columns of the Type extracted from previous stage
	 * @return Modified form of the input content
	 */
	private static String formUDTQry(String typeVar, List<String> indices, String typeColumnValue) {
		// One index gives "= i". Any other count gives "in (a,b,...)", where the trailing comma
		// from the loop is removed before ')'.
		StringBuffer output = new StringBuffer("SELECT ");
		output.append(typeColumnValue).append(" ");
		output.append("from").append(" ");
		output.append(typeVar).append(" where ");
		output.append("typ_idx_col").append(" ");

		int indexSize = indices.size();
		if (indexSize == 1) {
			output.append("=").append(" ").append(indices.get(0));
		}
		else {
			output.append("in").append(" ").append("(");
			for (String idx : indices) {
				output.append(idx).append(",");
			}
			output.deleteCharAt(output.length() - 1);
			output.append(")");
		}
		return output.toString();
	}

	/**
	 * Do the assignments of records for an UDT.
	 *
	 * @param begin
	 *            Input Statement which needs to be assigned
	 * @param table
	 *            UDT variable
	 * @return Modified form of the input content
	 */
	private static String singleRecordIns(String begin, String table) {
		// Single-element assignments whose value is a quoted literal or one word become inserts,
		// with the value first and the index second. For example, "v(i) := 'x';" becomes "INSERT
		// INTO  v values ('x',i);".
		String input = begin;
		Pattern patternVarAssign = Pattern.compile("(?i)((?<!\\w)" + table
				+ "\\s*\\(\\s*(\\w*.?\\w+)\\s*\\)\\s*:=\\s*(\\'.*?\\'|\\w+)\\s*;)");
		Matcher match = patternVarAssign.matcher(input);
		StringBuffer tempTable = null;
		while (match.find()) {
			tempTable = new StringBuffer();
			tempTable.append("INSERT INTO ").append(" ");
			tempTable.append(table).append(" ");
			tempTable.append("values").append(" ").append("(");
			tempTable.append(match.group(3)).append(",");
			tempTable.append(match.group(2)).append(")");
			tempTable.append(";");
			input = input.replace(match.group(1), tempTable.toString());
		}
		return input;
	}

	/**
	 * Comment the type declaration and assignment present in the body of Oracle query.
	 *
	 * @param typeVar
	 *            UDT variable
	 * @param typeNme
	 *            Type name
	 * @param input
	 *            Query body
	 * @return Modified form of the input content
	 */
	private static String doCommentTypeDeclaration(String typeVar, String typeNme, String input) {
		Pattern patternUDTdeclar = Pattern.compile(
				"(?i)((?<!\\w)" + typeVar + "\\s*:=\\s*((\\w+\\.\\s*)?\\w+)\\s*\\(\\s*\\)\\s*;)");
		Matcher match = patternUDTdeclar.matcher(input);
		int temp = 0, start = 0, end = 0;
		StringBuffer outbuff = new StringBuffer();
		while (match.find()) {
			start = match.start(1);
			end = match.end(1);
			if (input.substring(match.start(2), match.end(2)).equals(typeNme)) {
				outbuff.append(input.substring(temp, start)).append("/*").append(match.group(1)).append("*/");
				temp = end;
			}
		}
		outbuff.append(input.substring(temp));
		return outbuff.toString();
	}

	private static String doCommentRecordTypeReturnInCursor(String declareQry, Map<String, String> recordTypes) {
		String declare = declareQry;
		Pattern patternFetchCursor = Pattern.compile("(?i)(?<!\\w)cursor\\s+(\\w+)\\s+(return\\s+(\\w+))\\s+is\\s+");
		Matcher matcher = patternFetchCursor.matcher(declare);
		while(matcher.find()){
			String recordTypeName = matcher.group(3);
			if(recordTypes.containsKey(QueryConversionUtility.toUpper(recordTypeName))){
				int startIndex = matcher.start(2);
				int endIndex= matcher.end(2);
				declare = declare.substring(0,startIndex)+"/*"+matcher.group(2)+"*/"+declare.substring(endIndex);
				matcher = patternFetchCursor.matcher(declare);
			}

		}
		return declare;
	}

	private static String doReplaceRecordinFetchCursor(String beginQry, String declareBeforeMig,
			Map<String, String> recordTypes) {
		String begin = beginQry;
		List<String> recVarNames = new ArrayList<>(10);
		// Group 2 is the first word after whitespace following INTO, taken as the record variable
		// of each FETCH.
		String allCursorPattern = "(?i)(?<!\\w)(fetch\\s+.*?into.*?\\s+(\\w+).*?;)";
		Pattern patternAllCursor = Pattern.compile(allCursorPattern);
		Matcher cursorMatcher = patternAllCursor.matcher(begin);
		while (cursorMatcher.find()) {
			recVarNames.add(cursorMatcher.group(2));
		}
		for (String recVarName : recVarNames) {
			// For each variable, FETCH statements whose INTO list contains it are rebuilt from the
			// record's fields. For example, with "r emp_rec_t;" declared and field list "id
			// NUMBER, name VARCHAR2(10)", "FETCH c INTO r;" becomes "FETCH c INTO  r.id,r.name;".
			// A record with no fields found leaves the statement unchanged.
			String pattern = "(?i)(?<!\\w)((fetch\\s+.*?(\\w+)\\s+.*?(?<!\\w)into(?!\\w).*?(?<!\\w))" + recVarName + "(?!\\w).*?;)";
			Pattern patternCursor = Pattern.compile(pattern);
			Matcher matcher = patternCursor.matcher(new InterruptCharSequence(begin));
			StringBuffer sb = new StringBuffer();
			int startIndex = 0;
			int beginIndex = 0;

			while (matcher.find()) {
				String recTypeName = getRecordTypeName(declareBeforeMig, recVarName);
				String recFields = recordTypes.get(QueryConversionUtility.toUpper(recTypeName));
				List<String> recFieldNames = getRecordFields(recFields);
				String qualifiedFieldName = getQualifiedFieldName(recVarName, recFieldNames);
				if (qualifiedFieldName.length() > 0) {
					String replacement = matcher.group(2) + " " + qualifiedFieldName + ";";
					startIndex = matcher.start(1);
					int endIndex = matcher.end(1);
					String startStr = begin.substring(beginIndex, startIndex);
					sb.append(startStr);
					sb.append(replacement);
					beginIndex = endIndex;
				}
			}
			String endStr = beginIndex != -1 ? begin.substring(beginIndex) : "";
			sb.append(endStr);
			begin = sb.toString();
		}
		return begin;
	}

	private static String getRecordTypeName(String declareBeforeMig, String recTypeVarName) {
		// The type is read from the pre-migration declarations as the word between the variable
		// and ';'. The result is "" when there is no such declaration.
		Pattern pattern = Pattern.compile("(?i)(?<!\\w)" + recTypeVarName + "\\s+(\\w*?)\\s*;");
		Matcher matcher = pattern.matcher(new InterruptCharSequence(declareBeforeMig));
		String recordTypeName = "";
		if (matcher.find()) {
			recordTypeName = matcher.group(1).trim();
		}
		return recordTypeName;
	}

	/**
	 * Returns the field names of a record, dropping the type that follows each name.
	 */
	private static List<String> getRecordFields(String recFields) {
		ColumnSplitter splitter = new ColumnSplitter();
		List<String> fieldNames = new ArrayList<>(10);
		List<String> cols = splitter.doGetAllColumns(recFields);
		for(String col : cols) {
			// Only the text before the first space is kept, so "id NUMBER" gives "id"; an entry
			// without a space is used whole.
			int spaceIndex = col.indexOf(' ');
			if (spaceIndex != -1) {
				col = col.substring(0, spaceIndex);
			}
			fieldNames.add(col);
		}
		return fieldNames;
	}


	/**
	 * For "r" with fields [id, name], the result is "r.id,r.name"; an empty field list gives "".
	 */
	private static String getQualifiedFieldName(String recVarName, List<String> recFields) {
		StringBuffer sb = new StringBuffer();
		for (String field : recFields) {
			sb.append(recVarName).append(".").append(field).append(",");
		}
		String qualifiedFields = sb.toString();
		if (qualifiedFields.length() > 1 && qualifiedFields.endsWith(",")) {
			qualifiedFields = qualifiedFields.substring(0, qualifiedFields.length() - 1);
		}
		return qualifiedFields;
	}

	/**
	 * This runs only when containsCheck finds EXCEPTION. The supportDupValOnIndex property decides
	 * whether the handler is renamed or passed to doHandleUnsupportedException.
	 */
	private static String supportDupValOnIndex(String beginQry){
		String begin = beginQry;

		if(QueryConversionUtility.containsCheck(begin, "EXCEPTION")){

			if(QueryConversionUtility.equalCheck(FeatureLoader.getStringProperty("supportDupValOnIndex"),"UNIQUE_VIOLATION")){
				begin = changeDupValIdx(begin);
			}
			else{
				begin = OracleQueryKeywordReplacerExt.doHandleUnsupportedException(begin);
			}
		}
		return begin;
	}

	private static String changeDupValIdx(String beginQry){
		String begin = beginQry;
		// Only the first WHEN DUP_VAL_ON_INDEX handler is located. String.replace then renames
		// every occurrence of that exact text, in the case it was written, to UNIQUE_VIOLATION.
		Pattern changeDupValIdx = Pattern.compile("(?i)(?:exception)?\\s*(?:#S#\\d+#E#\\s*)?when\\s+(DUP_VAL_ON_INDEX)");
		Matcher matchChngeDupVal = changeDupValIdx.matcher(begin);

		String dupVal ;

		if(matchChngeDupVal.find()){
			dupVal = matchChngeDupVal.group(1);
			begin = begin.replace(dupVal,"UNIQUE_VIOLATION");
		}

		return begin;
	}



}
