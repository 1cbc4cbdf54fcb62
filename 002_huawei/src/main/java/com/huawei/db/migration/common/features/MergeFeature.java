/*
 * Rewrites the parsed parts of a MERGE statement, held in one string map, into pieces a later step
 * can use. mergeFn removes #S#n#E# markers from the source (query1) and the target (table2),
 * splits each into a table name and a trailing alias, and wraps a plain source table as a select
 * subquery. It also builds a NULL-test where clause from the ON condition and splits query2 into
 * its SET and WHERE parts. The private helpers read and write the same map, so the call order in
 * mergeFn decides what each one sees.
 */
package com.huawei.db.migration.common.features;

import com.huawei.db.migration.util.QueryConversionUtility;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/****************************************************************
 * FileName: MergeFeature.java 
 ****************************************************************/

public class MergeFeature {

	 public boolean mergeFn(Map<String, String> parserMap){
		 
		    String table1 = parserMap.get("query1").replaceAll("(?i)#S#\\d+#E#", "").trim();
	        // The alias is read before table1 is overwritten with its bare name, because both
	        // helpers parse the same text.
	        String alias1 = doGetTableAlias(table1);
	        table1 = doGetTableName(table1);
	        
	        String onCondtn = parserMap.get("oncondition");
	        onCondtn = QueryConversionUtility.removeParenthesis(onCondtn);
	        parserMap.put("oncondition",onCondtn);
	        // Only text without ##SUBQUERY## is wrapped. For "emp e" the name is "emp " with a
	        // trailing space, so query1 becomes "( select * from emp )".
	        if (!(QueryConversionUtility.containsCheck(table1, "##SUBQUERY##"))) {
	            table1 = "( select * from " + table1 + ")";
	        }
	        table1 =  removeAsInAlias(table1);

	        String table2 = parserMap.get("table2").replaceAll("(?i)#S#\\d+#E#", "").trim();
	        String alias2 = doGetTableAlias(table2);
	        String table2Name = doGetTableName(table2);
	        table2Name = removeAsInAlias(table2Name);
	        // This is cleared first so whrcondition stays empty unless doPutNewWhereInMap finds a
	        // where inside valuecols.
	        parserMap.put("whrcondition","");
	        if(parserMap.containsKey("valuecols")){
	        	doPutNewWhereInMap(parserMap,onCondtn,alias2);
	        }
	        
	        // Remove table name from column names in insert cols if exist.
	        String insertCols = parserMap.get("insertcols");
	        if(insertCols != null && insertCols.contains(".")){
	        	String[] columnNamesArr = QueryConversionUtility.doGetColArr(insertCols);
	        	insertCols = QueryConversionUtility.remTabAliasInCol(insertCols,columnNamesArr);
		        parserMap.put("insertcols",insertCols);
	        }
	        doUpdateSetWhereInMap(parserMap);
	        parserMap.put("table1alias",alias1);
	        parserMap.put("query1",table1);
	        parserMap.put("table2alias",alias2);
	        parserMap.put("table2name",table2Name);
	        
	        return true;
	 }

	/**
	 * Splits valuecols at its first "where", storing the column part back in valuecols and the
	 * filter, prefixed with "and ", in whrcondition. Each alias2.column found in the ON condition
	 * then becomes an IS NULL test. With alias2 "t", ON "s.id = t.id" and no filter, the builder
	 * holds " where t.id IS NULL and ", and dropping the last four characters leaves " where t.id
	 * IS NULL ".
	 */
	private void doPutNewWhereInMap(Map<String, String> parserMap,String onCondtn,String alias2) {
		 
		
		String valuecolms = parserMap.get("valuecols");
		String valueColumns = valuecolms; 
		String whrCondition = "";
		StringBuffer newWhrCondDiffImpl = new StringBuffer(" where ");

		if (QueryConversionUtility.containsCheck(valuecolms, " where")) {
			String valuecolmsLwr = QueryConversionUtility.toLower(valuecolms);
			valueColumns= valuecolms.substring(0, valuecolmsLwr.indexOf("where"));
			whrCondition= valuecolms.substring(valuecolmsLwr.indexOf("where") + 5);
			whrCondition = QueryConversionUtility.removeParenthesis(whrCondition);
			parserMap.put("whrcondition","and "+whrCondition);
		}
		valueColumns = QueryConversionUtility.removeParenthesis(valueColumns);
		parserMap.put("valuecols",valueColumns);
		 
		// find related columns from on condition
		Pattern pattern = Pattern.compile("(?i)"+alias2 + "\\.\\w+");
		Matcher matcher = pattern.matcher(onCondtn);
		while (matcher.find()) {
			newWhrCondDiffImpl.append(matcher.group()).append(" IS NULL").append(" and ");
		}
		 
		if(!(whrCondition.isEmpty())){
			newWhrCondDiffImpl.append(whrCondition);
		}else{
			newWhrCondDiffImpl.delete(newWhrCondDiffImpl.length()-4, newWhrCondDiffImpl.length());
		}
		parserMap.put("newWhereCondn",newWhrCondDiffImpl.toString() );
		 
	}
	 
	/**
	 * Splits query2 at its first "where". For "set a=1 where b=2", setFn becomes "set a=1 " and
	 * updwhere becomes "where b=2 and". Without a where, setFn is the whole text and updwhere is
	 * just "where ".
	 */
	private void doUpdateSetWhereInMap(Map<String, String> parserMap) {
		
		String updWhere = parserMap.get("query2");
		if (QueryConversionUtility.containsCheck(updWhere," where")) {
			int whereIndex = QueryConversionUtility.toLower(updWhere).indexOf("where");
			String setCond = updWhere.substring(0,whereIndex);
			parserMap.put("setFn",setCond);
			String whrCondition = updWhere.substring(whereIndex);
			if (whrCondition.trim().isEmpty()) {
					parserMap.put("updwhere", "where ");
			} else {
					parserMap.put("updwhere", whrCondition + " " +"and");
	           }
		}  else {
			parserMap.put("setFn",updWhere);
			parserMap.put("updwhere","where ");
		}
			
	}
	
	/**
	 * Removes each case-insensitive "as" that follows whitespace and is not followed by a word
	 * character. For example, "( select * from emp) AS e" becomes "( select * from emp) e", while
	 * "cases" and "asset" stay intact.
	 */
	private String removeAsInAlias(String table) {
		
		String tableName = table;
		if (QueryConversionUtility.containsCheck(table, "AS")) {
    		tableName = tableName.replaceAll("(?i)\\sas(?!\\w)", "");
         }
		return tableName;
	}
		
	/**
	 * The alias is the text after the later of the last space and the last ')': "emp e" gives "e"
	 * and "(select 1)x" gives "x". With no space, or nothing after that point, the input is
	 * returned unchanged.
	 */
	private String doGetTableAlias(String tableName) {
		String tblName = tableName.replaceAll("(?i)#S#\\d+#E#", "").trim();
		String alias = tableName;
		 
	    if (tblName.contains(" ")) {
		 	int spaceIndex = tblName.lastIndexOf(' ');
		 	int braceIndex = tblName.lastIndexOf(')');
		   	int aliasIndex = ((spaceIndex > braceIndex) ? spaceIndex : braceIndex );
		   	if ((aliasIndex + 1) < tblName.length()) {
		   		alias = tblName.substring(aliasIndex + 1);
		   	} 
	    }
	    return alias;
	 }
	
	/**
	 * Uses the same split point as doGetTableAlias but keeps everything up to and including it, so
	 * "emp e" gives "emp ". Without a space, the input is returned as is.
	 */
	private String doGetTableName(String tableName) {
		String table = tableName;
	    if (tableName.contains(" ")) {
		 	int spaceIndex = tableName.lastIndexOf(' ');
		 	int braceIndex = tableName.lastIndexOf(')');
		   	int aliasIndex = ((spaceIndex > braceIndex) ? spaceIndex : braceIndex );
		   	if ((aliasIndex + 1) < tableName.length()) {
		   		table = tableName.substring(0,aliasIndex + 1) ;
		   	} 
	    }
	    return table;
    }

}
