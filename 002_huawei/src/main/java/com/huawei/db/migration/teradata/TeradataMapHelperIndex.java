package com.huawei.db.migration.teradata;

import com.huawei.db.migration.common.features.MergeFeature;
import com.huawei.db.migration.database.bo.IIndexConstraintsBO;
import com.huawei.db.migration.interfaces.IReplacerMap;
import com.huawei.db.migration.util.ColumnSplitter;
import com.huawei.db.migration.util.IGaussDBConstants;
import com.huawei.db.migration.util.QueryConversionUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers for rewriting the column, index and constraint parts of a CREATE TABLE script, and for
 * carrying ORDER BY expressions into the select list.
 */
public class TeradataMapHelperIndex {

	/**
	 *As uniqueCol and primaryKeyColumn are comma separated strings, check for superset
	 *
	 * @param uniqueCol
	 * @param primaryKeyColumn
	 * @return true, if successful
	 */
	public boolean doChkForSuperSet(String uniqueCol, String primaryKeyColumn) {
		boolean isSuperSet = false;
		List<String> uniqueColsLst = QueryConversionUtility
				.getLstFrmStringWithComma(uniqueCol, true);
		List<String> primaryKeyColsLst = QueryConversionUtility
				.getLstFrmStringWithComma(primaryKeyColumn, true);
		// check for uniqueColsLst contains the primaryKeyColsLst
		if (uniqueColsLst.containsAll(primaryKeyColsLst)) {
			isSuperSet = true;
		}
		return isSuperSet;
	}

	/**
	 *This method will not change/remove unique constraint incase primary index is unique and 
	 *its superset to partiton columns 
	 *@param		objIndexConstraintsBO
	 * @param indexCol 
	 */
	public void doKeepUniqueConstraint(IIndexConstraintsBO objIndexConstraintsBO, String indexCol) {

		Map<String, String> colIndexMap = objIndexConstraintsBO.getColIndexMap();
		Map<String, String> indexMap = objIndexConstraintsBO.getIndexMap();

		String uniqueVal = null;
		for (Map.Entry<String, String> uniqueCol : colIndexMap.entrySet()) {
			// Keys are matched by substring, so an indexCol of "id" also picks a key such as
			// "emp_id".
			if (uniqueCol.getKey().contains(indexCol)) {
				uniqueVal = indexMap.get(uniqueCol.getValue());
				uniqueVal = uniqueVal.substring(2, uniqueVal.length() - 2);
				String lwrVal = QueryConversionUtility.toLower(uniqueVal);
				// A full constraint clause gets a leading comma so it stands as its own entry
				// after the column. A bare "unique" stays inline as a column attribute.
				if (!uniqueVal.equalsIgnoreCase("unique")
						&& (lwrVal.startsWith("constraint") || lwrVal.startsWith("unique"))) {
					uniqueVal = "," + uniqueVal;
				}
				indexMap.put(uniqueCol.getValue(), uniqueVal);
			}
		}		
	}

	/**
	 * This method will replace all the Map values to comments.
	 *
	 * @param indexMap
	 *            the index map
	 */
	public void doReplaceMapValuesToComment(Map<String, String> indexMap) {
		if (!indexMap.isEmpty()) {
			for (Map.Entry<String, String> indexMapEntry : indexMap.entrySet()) {
				// Only existing keys are overwritten, so for the standard JDK maps this is not a
				// structural change and the iteration goes on undisturbed. Calling this twice
				// wraps twice.
				indexMap.put(indexMapEntry.getKey(), "/*" + indexMapEntry.getValue() + "*/");
			}
		}
	}

	/**
	 * Do get DDL column script.
	 *
	 * @param objIndexConstraintsBO the obj index constraints BO
	 * @return the string
	 */
	public String doGetDDLColumnScript(IIndexConstraintsBO objIndexConstraintsBO) {
		String finalScript = "";
		StringBuffer sb = new StringBuffer(IGaussDBConstants.STRING_BUFFER_INIT);
		// Column Section Script Appending
		List<String> columnArrays = objIndexConstraintsBO.getColumnArrays();
		int columnArraySize = columnArrays.size();
		String column = null;
		String nextCol = null;
		int iIndex = 0;

		for (iIndex = 0; iIndex < columnArraySize; iIndex++) {
			column = columnArrays.get(iIndex);

			if (iIndex != (columnArraySize - 1)) {
				nextCol = columnArrays.get(iIndex + 1);
			}

			if (nextCol == null || nextCol.startsWith("#" + QueryConversionUtility.toUpper("unique") + "#")
					|| nextCol.startsWith("/*")) {
				sb.append(column);
			} else {
				sb.append(column).append(",");
			}

			// The reset gives the last column a null nextCol. Without it, the last column would be
			// compared against itself and gain a trailing comma.
			nextCol = null;
		}

		finalScript = sb.toString().trim();

		if (!finalScript.isEmpty()) {
			
			finalScript = QueryConversionUtility.doReplaceFunctionVariables(finalScript,
					objIndexConstraintsBO.getIndexMap(), "#" + QueryConversionUtility.toUpper("unique") + "#");

			// Substitution can leave a trailing comma, and only one is removed.
			if (finalScript.endsWith(",")) {
				finalScript = finalScript.substring(0, finalScript.length() - 1);
			}
		}

		return finalScript;
	}

	/**
	 * Update script with prim idx.
	 *
	 * @param finalScriptInp the final script inp
	 * @param primaryICreation the primary I creation
	 * @return the string
	 */
	public String updateScriptWithPrimIdx(String finalScriptInp, String primaryICreation) {

		String finalScript = finalScriptInp;
		String finalScriptUpper = QueryConversionUtility.toUpper(finalScript.trim());

		if (primaryICreation != null && !primaryICreation.isEmpty()) {

			// A script starting with "AS " or "AS(" stays unwrapped, while a column list is
			// wrapped: "a INT" with "X" gives "(a INT)X". A null or empty primaryICreation only
			// wraps.
			if (!finalScriptUpper.startsWith("AS ") && !finalScriptUpper.startsWith("AS(")) {
				finalScript = "(" + finalScript + ")" + primaryICreation;
			} else {
				finalScript = finalScript + primaryICreation;
			}
		} else if (!finalScriptUpper.startsWith("AS ") && !finalScriptUpper.startsWith("AS(")) {
			finalScript = "(" + finalScript + ")";
		}

		return finalScript;
	}
	
	/**
	 * this a special case method which will give column list which is present as a constrainst.
	 *
	 * @param objIndexConstraintsBO
	 * @return array list {"col1#~#constraintsOfcol1", "col1#~#constraintsOfcol2"}
	 */
	public ArrayList<String> getConstraintIdxColsList(IIndexConstraintsBO objIndexConstraintsBO) {
		ArrayList<String> columns = new ArrayList<>(objIndexConstraintsBO.getColumnArrays().size());

		for (String column : objIndexConstraintsBO.getColumnArrays()) {
			// removing instances of '/*indexValue*/' from the column
			column = column.replaceAll("\\/\\*.*?\\*\\/", "").trim();

			String columnUpper = QueryConversionUtility.toUpper(column);
			// Comments were stripped above, so an entry that held only a comment is empty here.
			// Placeholders, LIKE and AS entries are skipped as well.
			if (column.startsWith("#") || columnUpper.startsWith("LIKE") || columnUpper.matches("(?s)AS\\b.*")
					|| columnUpper.isEmpty()) {
				continue;
			}

			// column having a default value
			if (QueryConversionUtility.containsCheck(column, "default")) {
				// The column text must contain a space. "price DECIMAL DEFAULT 0 NOT NULL" gives
				// "price#~#0 NOT NULL", keeping everything after the word default.
				String columnName = column.substring(0, column.indexOf(' '));
				int index = QueryConversionUtility.toLower(column).indexOf("default");
				String defaultStr = column.substring(index).trim() + " ";
				int defSpace = defaultStr.indexOf(' ');
				defaultStr = defaultStr.substring(defSpace).trim();
				columns.add(columnName + "#~#" + defaultStr);

			} else {
				// "id INTEGER NOT NULL" becomes "id INTEGER " and yields "id#~#NULL::INTEGER ",
				// trailing space kept. A bare name with no space adds nothing.
				column = column.replaceFirst("(?i)not\\s+null", "").replaceAll("(?i)default", "");
				int spaceIndex = column.indexOf(' ');
				if (spaceIndex != -1) {
					columns.add(column.substring(0, spaceIndex) + "#~#" + QueryConversionUtility.toUpper("null") + "::"
							+ column.substring(spaceIndex + 1));
				}
			}
		}

		return columns;
	}
	
	
	/** Rule : mergeFn Input : ...
     * 
     * ##MERGE## MERGE INTO Employees_ref D USING Employees S ON S.EmployeeID =
     * D.EmployeeID WHEN NOT MATCHED THEN INSERT(EmployeeID, LastName, FirstName,
     * DepartmentNo) VALUES(S.EmployeeID, S.LastName, S.FirstName, S.DepartmentNo)
     * WHEN MATCHED THEN UPDATE SET D.FirstName = S.FirstName, D.LastName =
     * S.LastName ...
     * 
     * Output
     * 
     * ## MERGE STARTS MERGE INTO Employees_ref D USING Employees S ON S.EmployeeID
     * = D.EmployeeID WHEN MATCHED THEN UPDATE SET D.FirstName = S.FirstName,
     * D.LastName = S.LastName WHEN NOT MATCHED THEN INSERT (EmployeeID, LastName,
     * FirstName, DepartmentNo) VALUES (S.EmployeeID, S.LastName, S.FirstName,
     * S.DepartmentNo) ; ## MERGE ENDS
	 * @param parserMap 
	 * 
     **/
	public boolean mergeFn(Map<String, String> parserMap) {
		boolean isValid = false;
		
		MergeFeature commonFeature = new MergeFeature();
		isValid = commonFeature.mergeFn(parserMap);
		
		return isValid;
	}

	/** It will take the whole Qualify clause string and split the string into various
	 * parts on the basis of And and Or operator
	 * which will be added as the whole string in a list
	 *
	 * @param qualifyClause Qualify clause string
	 * @return list of individual conditions present inside Qualify clause
	 */
	public List<String> getQualifyColsInLst(String qualifyClause) {
		List<String> colsLst = new ArrayList<>(10);
		// index at which the previous part (having And/Or in it)ended
		int tempIdx = 0;
		// index at which the next part(having And/Or in it) will be started
		int startIdx = 0;
		String andOr = null;

		// The lookarounds keep AND and OR as whole words, so ORDER or BRAND are not split. "a = 1
		// AND b = 2" gives ["a = 1 ", "AND", " b = 2"]. Parts are not trimmed, and the connector
		// keeps its original case.
		Pattern rankSplitPat = Pattern.compile("(?i)(?<!\\w)(AND|OR)(?!\\w)");

		// matcher object
		Matcher matchSplit = rankSplitPat.matcher(qualifyClause);

		while (matchSplit.find()) {
			startIdx = matchSplit.start(1);
			andOr = matchSplit.group(1);
			colsLst.add(qualifyClause.substring(tempIdx, startIdx));
			// the And and Or clause i.e. each And and Or will be a separate entry in the list
			colsLst.add(andOr);
			tempIdx = startIdx + andOr.length();
		}

		// The tail is always added, so input without AND or OR yields a one-element list.
		colsLst.add(qualifyClause.substring(tempIdx));

		return colsLst;
	}
	
	

	
	/**
	 * Appends the selectcols which are having functions or arithmetic calculations 
	 * or analytical functions in orderby clause into the select query
	 *
	 * @param parserMap
	 * @param colCntInp
	 * @return select cols which will be in below format
	 * select ,cols as RowNum_I 
	 */
	public String addOrderByColumn(IReplacerMap parserMap, int colCntInp) {
		String orderBy = parserMap.get("orderBy");
		StringBuffer buffer = new StringBuffer(IGaussDBConstants.STRING_BUFFER_INIT);
		int colCnt = colCntInp;

		if (orderBy != null && !orderBy.isEmpty()) {
			String orderByStrRmvd = orderBy.replaceFirst("(?i)(?<!\\w)order\\s+by(?!\\w)", "");
			ColumnSplitter splitter = new ColumnSplitter();
			List<String> orderbyColsList = splitter.doGetAllColumns(orderByStrRmvd);
			List<String> selectColsList = splitter.doGetAllColumns(parserMap.get("aliascolumnname"));
			List<String> modifiedColsList = new ArrayList<>(10);

			// Group 2 is the expression and group 10 the alias, so "SUM(x) AS total" gives
			// "SUM(x)" and "total". An ORDER BY entry can then match either one. An entry without
			// an alias is kept as written.
			Pattern aliasPattern = Pattern
					.compile("(?i)((([\\s]*\\$?\\'?[\\s]*\\w*[\\.]?(?:\\w+|##subQuery##\\d+__)[\\s]*?\\'?|\\'.*?\\'|\\\".*?\\\")"
							+ "|(\\w+[\\s]*?\\w*[\\s]*?)" + "|(\\'[\\s]*\\')" + "|(\\w+?\\(\\s*.*?\\))" + "|\\(\\s*\\w*\\s*\\))"
							+ "((\\s+AS\\s+)|(\\s))(\\\".*?\\\"|\\w+))");

			// creating modified list before proceeding
			for (String colInSelect : selectColsList) {
				Matcher aliasMatcher = aliasPattern.matcher(colInSelect);
				if (aliasMatcher.find()) {
					String columnName = aliasMatcher.group(2);
					modifiedColsList.add(columnName);

					String aliasName = aliasMatcher.group(10);
					if (!columnName.equals(aliasName)) {
						modifiedColsList.add(aliasName);
					}
				} else {
					modifiedColsList.add(colInSelect);
				}
			}

			Pattern arithmeticPattern = Pattern.compile("\\+|\\-|\\*|\\/|\\%|\\^|\\||\\&");
			Pattern analyticPattern = Pattern.compile("(?i)\\s*(?<!\\w)(RANK|ROW_NUMBER)(?!\\w).*");

			for (String column : orderbyColsList) {
				// Spaces around commas are dropped so function arguments compare equal to the
				// select list text.
				column = column.replaceAll("(?i)#S#\\d+#E#", "").replaceAll("\\s*,\\s*", ",");

				// removing asc and desc if present
				Pattern ascDescPat = Pattern.compile("(?i)(.*)(?<!\\w)(?:ASC|DESC)(?!\\w)\\s*$");
				Matcher ascDescMat = ascDescPat.matcher(column);
				String columnToCheck = column;
				if (ascDescMat.find()) {
					columnToCheck = ascDescMat.group(1);
				}

				boolean hasColumn = modifiedColsList.contains(columnToCheck.trim());

				// If the Order by clause column is not part of the Select list then append into buffer
				// order by 1,2 cases should be ignored
				if (!hasColumn && !column.matches("\\d+")) {

					Matcher arthimeticMatcher = arithmeticPattern.matcher(column.trim());
					Matcher analyticMatcher = analyticPattern.matcher(column.trim());
					
					// Plain columns are appended without ASC/DESC. Expressions and RANK/ROW_NUMBER
					// get the alias ROW_NUM plus the counter, and the expression in the ORDER BY
					// text is replaced by it, keeping its ASC/DESC. With colCntInp 1, the first
					// expression becomes ROW_NUM1 and the next ROW_NUM2.
					if (!arthimeticMatcher.find() && !analyticMatcher.find()) {
						buffer.append(",");
						buffer.append(columnToCheck);
						orderBy = orderBy.replace(column, column);
					} else {
						String rownumCnt = "ROW_NUM" + colCnt;
						// If Columns has arithmetic or analytic operations it adds "ROW_NUM" as the alias
						buffer.append(",");
						buffer.append(columnToCheck);
						buffer.append(" as ").append(rownumCnt);
						orderBy = orderBy.replace(columnToCheck.trim(), rownumCnt);
						colCnt++;
					}
				}
			}

			parserMap.put("orderBy", orderBy);
		}
		// Each added item starts with a comma so it can follow an existing select list. The result
		// is empty when nothing is added.
		return buffer.toString();
	}

	/**
	 * Appends to orderby clause
	 *
	 * @param parserMap
	 */
	public void changeOrderBy(IReplacerMap parserMap) {
		String orderBy = parserMap.get("orderBy");
		if (orderBy != null && !orderBy.isEmpty()) {
			String qryCnt = parserMap.get("QryCnt");
			String orderByStrRmvd = orderBy.replaceFirst("(?i)(?<!\\w)order\\s+by(?!\\w)", "");
			String[] cols = orderByStrRmvd.split(",");
			// Arrays.asList is fixed-size: set works, but add or remove would throw.
			List<String> colsList = Arrays.asList(cols);
			String column = null;
			for (int iIndex = 0; iIndex < colsList.size(); iIndex++) {
				column = colsList.get(iIndex);
				// Comments are captured before the markers are stripped, then put back around the
				// rewritten column.
				String startColCmnt = QueryConversionUtility.doGetStartCmnts(column);
				String endColCmnt = QueryConversionUtility.doGetEndCmnts(column);
				column = column.replaceAll("(?i)#S#\\d+#E#", "").trim();
				
				// With QryCnt 3, "t.col" and "col" both become "Q3.col". The qualifier up to the
				// first dot is replaced, and numeric ordinals are left exactly as they were.
				if (column.contains(".")) {
					colsList.set(iIndex,
							startColCmnt + "Q" + qryCnt + column.substring(column.indexOf('.')) + endColCmnt);
				}
				else if (!column.contains(".") && !column.matches("\\d+")) {
					colsList.set(iIndex,
							startColCmnt + "Q" + qryCnt + "." + column + endColCmnt);
				} 
			}
			// List.toString joins with ", " inside brackets, and the substring drops the brackets,
			// giving "order by Q3.a, Q3.b".
			parserMap.put("orderBy", "order by " + colsList.toString().substring(1, colsList.toString().length() - 1));
		}
	}
}
