/*
 * Static text rewrites that are applied to SQL before pattern-based migration; each takes a
 * statement and returns the changed string. doPreBulkChanges and doPreBLogicChanges share the
 * keyword-replacer steps. doPreBulkChanges also records the column data types of CREATE TABLE
 * statements through OracleMigrationService.addCreateTypeMap. doPreQueryChanges masks quoted
 * literals with placeholders while most of its rewrites run, then restores them.
 * doPreSequenceChanges caps sequence MAXVALUE and comments out unsupported sequence keywords.
 * Several steps run only when a FeatureLoader setting enables them.
 */
package com.huawei.db.migration.oracle;

import com.huawei.db.migration.exception.MigrationServiceException;
import com.huawei.db.migration.services.OracleMigrationService;
import com.huawei.db.migration.util.ErrorLoggerUtility;
import com.huawei.db.migration.util.FeatureLoader;
import com.huawei.db.migration.util.QueryConversionUtility;

import java.math.BigInteger;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OraclePreQueryProcessing {
	private static final Logger logger = LogManager.getLogger(OraclePreQueryProcessing.class);
	
	/**
	 * This method is added for enhancer scripts related bulk changes.
	 * @return
	 */
	public static String doPreBulkChanges(String inputQry) throws MigrationServiceException {
		// Group 1 is the table name, optionally schema-qualified. Group 2 is the greedy column
		// list up to the last closing parenthesis.
		Pattern tableColsPat=Pattern.compile("(?i).*CREATE\\s+.*?(?<!\\w)TABLE\\s+(\\w*\\.?\\w+)\\s*\\((.*)\\).*?;?");
		// Same as the previous pattern, except that group 2 ends at the last parenthesis before
		// PARTITION BY, so the partition clause stays out of the column list.
		Pattern tableColsWithPartition=Pattern.compile("(?i).*CREATE\\s+.*?(?<!\\w)TABLE\\s+(\\w*\\.?\\w+)\\s*\\((.*)\\).*?(?:PARTITION\\s+BY)");
		// Group 1 is a column name and group 2 is its type with an optional parenthesised size.
		// The negative lookahead keeps a following null keyword from being read as a type.
		Pattern columnDataTypePat=Pattern.compile("(?i)(\\w+)\\s+((?!null)\\w+(?:\\(.*?\\))?).*?,?");
		
		String output = inputQry;
		
		if( QueryConversionUtility.containsCheck(output, "number") ) {
			// Hands the * precision group of NUMBER(*, n) to doReplaceSpecificGrp along with 38.
			output = QueryConversionUtility.doReplaceSpecificGrp(output, "(?i)(?<!\\w)NUMBER(?!\\w)\\s*\\(\\s*(\\*)\\s*,\\s*\\d+\\s*\\)", "", "38", 1, false);
		}
		
		// This runs before the keyword replacers, so types are recorded as they stand after the
		// NUMBER step.
		output = doAddColsDataTypeToMap(output, tableColsPat, tableColsWithPartition, columnDataTypePat);

		// Replacer for Unsupported System Parameter
		output = OracleQueryKeywordReplacer.doReplaceSystemUnsupportedParameter(output, inputQry);
		
		// all replacement for some of the special functions
		output = OracleQueryKeywordReplacerExt.doPreOracleChanges(output);

		if(FeatureLoader.getBooleanProperty("TxHandler") )
		{
			output = QueryConversionUtility.doReplaceSpecificGrp(output, "(?i)((?:^|(?<=;))\\s*commit\\s*;|(?<!\\w)rollback\\s*(?:work\\s*)?;)", "/*", "*/ null;", 1, true);
		}
		
		return output;
	}	
	
	
	/** This method Modifies the query befor any pattern split
	 * 
	 * @param input
	 * @return
	 */
	public static String doPreQueryChanges(String input) throws MigrationServiceException {
		
		String output = input;
		
		// Replace TRUNC
		if(QueryConversionUtility.containsCheck(output, "TRUNC")) {
			output = QueryConversionUtility.doReplaceTrunc(output);
		}

		/*to Comment force for create or replace view*/
		if( QueryConversionUtility.containsCheck(output, "FORCE VIEW") ) {
			output = doCmntForce(output);
		} 

		/* To remove the purge where it is not at the end of the drop query*/
		if( output.matches("(?i).*purge.*") ) {
			output = doRplPurgedQry(output);
		}

		// Filled by getSingleDoubleQuoteMap and read back by getRplFromMap at the end, whose
		// pattern has to match the placeholders written here. The steps in between see
		// placeholders instead of quoted text, while the TRUNC, FORCE VIEW and purge steps above
		// still see the literals.
		Map<String, String> quoteMap = new LinkedHashMap<>(10);
		/*Replacing string under quotes with a string so that they are untouched*/
		output = QueryConversionUtility.getSingleDoubleQuoteMap(output, quoteMap);

		OracleUtility util=new OracleUtility();
		if(QueryConversionUtility.containsCheck(output, "dbms_lob"))
		{
			output = util.stringFunctions(output);
			output = util.appendFunction(output, "query");
		}
		
		// Runs for every statement, unlike the keyword-gated steps around it.
		output = OracleQueryKeywordReplacerExt.toAddSchemaNameInFunc(output);

		if(QueryConversionUtility.containsCheck(output, "Replace"))
		{
			output=util.doModifyReplaceFunction(output);
		}
		
		if(QueryConversionUtility.containsCheck(output, "to_clob"))
		{
			output=util.doReplaceClob(output);
		}

		// Convert sequence CURRVAL / NEXTVAL usage
		if( QueryConversionUtility.containsCheck(output, "CURRVAL") ||
				QueryConversionUtility.containsCheck(output, "NEXTVAL")
		) {
			output=OracleUtility.doChangeNextCurrVal(output);
		}

		// Restore the quoted strings replaced earlier
		output = QueryConversionUtility.getRplFromMap(output, quoteMap, "(##QUOTE##\\d+#)");
		return output;
	}

	
    /** To remove the purge where it is not at the end of the drop query
     * @param input
     * @return
     */
    private static String doRplPurgedQry(String input) {
		 String output = input;
		 // Markers of the form #S#<digits>#E# are stripped only for the leading-keyword test; the
		 // returned text keeps them.
		 String cmntRmvdOp = output.replaceAll("(?i)#S#\\d+#E#", "").trim();
         if(QueryConversionUtility.toLower(cmntRmvdOp).startsWith("purge") )
         {
        	 // A statement that begins with PURGE is commented out as a whole.
        	 output = "/*"+output.trim()+"*/";
         }
         else if(QueryConversionUtility.toLower(cmntRmvdOp).startsWith("drop") )
         {
        	 // In a DROP statement the standalone word PURGE is removed, so DROP TABLE t PURGE;
        	 // becomes DROP TABLE t ;. Other statements are returned unchanged.
        	 output=output.replaceAll("(?i)(?<!\\w)purge(?!\\w)", "");
         }
         return output;
	}

	/**
	 * Rebuilds the first CREATE TABLE statement with its SUPPLEMENTAL LOG DATA entry commented
	 * out. It records each column's type under an upper-case key of the form
	 * TABLE.COLUMN_DATATYPE. For example, CREATE TABLE s.t (id NUMBER(10), name VARCHAR2(20));
	 * records S.T.ID_DATATYPE as NUMBER(10) and S.T.NAME_DATATYPE as VARCHAR2(20).
	 */
	private static String doAddColsDataTypeToMap(String outputQry, Pattern tableColsPat, Pattern tableColsWithPartition, Pattern columnDataTypePat) {
		String output = outputQry;
		String outputSql = output;
		
		Matcher tableColsMat = tableColsPat.matcher(outputSql);
		Matcher tableColsWithParMat = tableColsWithPartition.matcher(outputSql);

		String tableName="";
		String tableColumns="";
		StringBuffer sb=new StringBuffer();
		String ctStr = "";
	
		// The partition pattern is tried first because the plain pattern would pull the partition
		// clause's parentheses into the column list.
		if(tableColsWithParMat.find())
		{
			tableName = tableColsWithParMat.group(1).trim();
			tableColumns = tableColsWithParMat.group(2).trim();

			// Text up to the column list is copied as is, and ctStr keeps everything after the
			// list so the edited list can be placed in between.
			sb.append( outputSql.substring(0, tableColsWithParMat.start(2)) );

			ctStr = outputSql.substring(tableColsWithParMat.end(2));
		}
		else if(tableColsMat.find())
		{
			tableName = tableColsMat.group(1).trim();
			tableColumns = tableColsMat.group(2).trim();

			sb.append( outputSql.substring(0, tableColsMat.start(2)) );

			ctStr = outputSql.substring(tableColsMat.end(2));
		}

		tableColumns = QueryConversionUtility.doCommentPatternGrp(tableColumns, "(?i)(,\\s*SUPPLEMENTAL\\s+LOG\\s+DATA.*?)(,|$)", 1);
		
		sb.append(tableColumns).append(ctStr);
		Matcher colDataTypeMat = columnDataTypePat.matcher(tableColumns);
		
		while(colDataTypeMat.find())
		{
			StringBuffer tableColumn=new StringBuffer();
			String column=colDataTypeMat.group(1).trim();
			String colDataType=colDataTypeMat.group(2).trim();
			
			tableColumn.append(tableName).append(".").append(column).append("_").append("DATATYPE");
			OracleMigrationService.addCreateTypeMap(QueryConversionUtility.toUpper(tableColumn.toString()), colDataType);
		}
		
		// An empty buffer means nothing was rebuilt, so the input is returned as it was.
		output = sb.toString().isEmpty() ? output : sb.toString();
		return output;
	}

	/** To comment FORCE in a CREATE OR REPLACE FORCE VIEW query
	 *
	 * @param input
	 * @return
	 */
	private static String doCmntForce(String input) {
		 Pattern cmntForce = Pattern.compile("(?i).*?replace\\s+(?<!\\w)(force)(?!\\w)\\s+view.*;");
		 Matcher matcher = cmntForce.matcher(input);
		 StringBuffer sb = new StringBuffer();
		 String forceWOCmnt = null;
		 String rplForce = null;
		 int startIdx = 0;
		 int tempIdx = 0;
		 int endIdx = 0;
		 // Only the last match's FORCE is commented, and text before it is kept.
		 while(matcher.find())
		 {
			 startIdx = matcher.start();
			 tempIdx = matcher.start(1);
			 endIdx = matcher.end(1);
			 forceWOCmnt = matcher.group(1);
			 rplForce = "/*" + forceWOCmnt + "*/";
		 }
		 // Without a REPLACE FORCE VIEW match, the input is returned unchanged.
		 if (rplForce == null) {
			 return input;
		 }
		 // Only the FORCE keyword is wrapped in a comment; the text before and after it is copied
		 // around the comment.
		 sb.append(input.substring(0,tempIdx));
		 sb.append(rplForce);
		 sb.append(input.substring(endIdx));
		 return sb.toString();
	}

	/**
	 * PreQuery changes related to PL-SQL code
	 * @return
	 */
	public static String doPreBLogicChanges(String inputQry) throws MigrationServiceException {
		String output = inputQry;

		// Replacer for Unsupported System Parameter
		output = OracleQueryKeywordReplacer.doReplaceSystemUnsupportedParameter(output, inputQry);
		
		// all replacement for some of the special functions
		output = OracleQueryKeywordReplacerExt.doPreOracleChanges(output);

		// comment exception handler
		if(FeatureLoader.getBooleanProperty("exceptionHandler"))
		{
			// Group 1 spans from EXCEPTION WHEN to just before an END that is not END IF, END LOOP
			// or part of a longer word. The handler body is passed for wrapping, and the block's
			// END stays in place.
			output = QueryConversionUtility.doReplaceSpecificGrp(output, "(?i)((?<!\\w)exception\\s+when\\s+.*?(?<!\\w))end(?!\\s+if(?!\\w+)|\\s+loop(?!\\w+)|\\w+)", "/*", "*/", 1, true);
		}
		
		// comment Tx commands
		if(FeatureLoader.getBooleanProperty("TxHandler"))
		{
			// Unlike doPreBulkChanges, this matches COMMIT wherever it stands as a word, not only
			// at the start of a statement.
			output = QueryConversionUtility.doReplaceSpecificGrp(output, "(?i)(?<!\\w)(commit\\s*;|rollback\\s*(?:work\\s*)?;)", "/*", "*/ null;", 1, true);
		}

		if( QueryConversionUtility.containsCheck(output, "TRUNC") ) {
			output = QueryConversionUtility.doReplaceTrunc(output);
		}
		
		// Removes whitespace around dots outside quoted literals
		Map<String, String> dotQuoteMap = new LinkedHashMap<>(10);
		output = QueryConversionUtility.getSingleDoubleQuoteMap(output, dotQuoteMap);
		// For example, pkg . proc becomes pkg.proc, while masked literals keep their spaces.
		output = output.replaceAll("\\s*\\.\\s*", ".");
		output = QueryConversionUtility.getRplFromMap(output, dotQuoteMap, "(##QUOTE##\\d+#)");

		// Additional Enhancement for handling ROWID
		output = replaceROWIDParam(output);

		return output;
	}

	/**
	 * Rewrites the standalone type ROWID as VARCHAR2(32), but only in the text between each
	 * FUNCTION or PROCEDURE name and its first AS or IS; other uses of ROWID are left alone. For
	 * example, PROCEDURE p(r ROWID) IS becomes PROCEDURE p(r VARCHAR2(32)) IS.
	 */
	private static String replaceROWIDParam(String input) {

		// Returns early when ROWID does not occur anywhere in the input.
		if(!QueryConversionUtility.toLower(input).contains("rowid") ) {
			return input;
		}
		Pattern pattern = Pattern.compile("(?i)(?:FUNCTION|PROCEDURE)\\s+(?:#S#\\d+#E#\\s*)?\\\"?\\w*\\\"?\\.?\\\"?\\w+\\\"?(.*?)(AS|IS)", Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(input);
		int startindex, endIndex;
		int tempEnd=0;
		StringBuffer sb = new StringBuffer();
		
		while(matcher.find()) {

			startindex = matcher.start(1);
			endIndex = matcher.end(1);

			// tempEnd carries the end of the previous parameter section, so the text between
			// matches is copied exactly once.
			sb.append(input.substring(tempEnd,startindex));
			String param = input.substring(startindex,endIndex);
			
			if(QueryConversionUtility.toLower(param).contains("rowid") ) {
				sb.append(param.replaceAll("(?i)(?<!\\w)ROWID(?!\\w)","VARCHAR2(32)"));
			} else {
				sb.append(param);
			}
			tempEnd = endIndex;
		}
		
		sb.append(input.substring(tempEnd));
		return sb.toString();
	}
	
	public static String doPreSequenceChanges(String inputQry) throws MigrationServiceException{
		String output = inputQry;
		
		// Cap MAXVALUE to the configured GaussDB maximum (default 9223372036854775807)
		if( QueryConversionUtility.containsCheck(output, "maxvalue") ) {
			// An empty setting falls back to the default. An unparsable setting is logged, and the
			// default is then used for the comparison.
			String gaussMaxValue = FeatureLoader.getStringProperty("maxValInSequence");
			String defaultMaxVal = "9223372036854775807";
			if(gaussMaxValue.isEmpty()) {
				gaussMaxValue = defaultMaxVal;
			}
			BigInteger gaussMaxInt = null;
			try {
				gaussMaxInt = new BigInteger(gaussMaxValue);
			} catch(NumberFormatException e) {
				logger.error(ErrorLoggerUtility.getExceptionDetails(e) + " Error occurred in number format. " + e.toString());
				gaussMaxInt = new BigInteger(defaultMaxVal);
			}
			Pattern pattern = Pattern.compile("(?i)(?<!\\w)MAXVALUE\\s+(\\d+)");
			Matcher matcher = pattern.matcher(output);
			String maxvalue = null;
			BigInteger inputMaxInt = null;
			int compareResult=0;
			while(matcher.find()) {
				maxvalue = matcher.group(1);
				inputMaxInt= new BigInteger(maxvalue);
				compareResult = inputMaxInt.compareTo(gaussMaxInt);
				// Only values above the cap are rewritten. For example, MAXVALUE
				// 99999999999999999999 exceeds 9223372036854775807, so that digit string is
				// replaced by the configured cap text.
				if(compareResult==1) {
					output = output.replace(maxvalue,gaussMaxValue);
				}
			}
		}

		// matches needs the whole statement to match, so a keyword is handled only when a
		// semicolon follows it somewhere.
		if( output.matches("(?i).*?(?<!\\w)(NOORDER|NOKEEP|NOSCALE|GLOBAL|NOCACHE|ORDER)(?!\\w).*?;") ) {
			output = commentUnsupportedKeywords(output);
		}

		// Sequence conversion stays on for any setting other than false, compared
		// case-insensitively.
		if(!"false".equalsIgnoreCase( FeatureLoader.getStringProperty("MigSupportSequence") ) &&
				QueryConversionUtility.containsCheck(output, "SEQUENCE") ) {
			output = OracleUtility.doChangeSequence(output);
		}

		return output;
	}

	private static String commentUnsupportedKeywords(String outputQry) {

		String output = outputQry;
		Pattern pattern = Pattern.compile("(?i)(?<!\\w)(NOORDER|NOKEEP|NOSCALE|GLOBAL|NOCACHE|ORDER)(?!\\w)");
		Matcher matcher = pattern.matcher(output);
		int startIdx = 0;
		int tempIdx = 0;
		int endIdx = 0;
		String match = null;
		String commentMatch = null;
		StringBuffer sb = new StringBuffer();
		
		while(matcher.find()) {
			match = matcher.group(1);
			commentMatch = "/*" + match + "*/"; //Comment the pattern
			tempIdx = matcher.start(1);
			endIdx = matcher.end(1);

			sb.append(output.substring(startIdx,tempIdx)); // Get part of string before the match
			sb.append(commentMatch); // Append the replacement string
			startIdx = endIdx;
		}
		// After the loop, endIdx holds the last match's end, or 0 when nothing matched, so either
		// the tail or the whole input is appended.
		sb.append(output.substring(endIdx)); // Get string from ending of the match
		output = sb.toString();

		return output;
	}

}
