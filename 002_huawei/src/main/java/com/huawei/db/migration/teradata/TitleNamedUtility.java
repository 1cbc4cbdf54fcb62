package com.huawei.db.migration.teradata;

import com.huawei.db.migration.exception.MigrationServiceException;
import com.huawei.db.migration.util.ColumnSplitter;
import com.huawei.db.migration.util.IGaussDBConstants;
import com.huawei.db.migration.util.QueryConversionUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 *Description: This is a utility class for mapping 'named' and 'title' into
 *'As'.
 */
public class TitleNamedUtility {
  /**
   * Group 1 is the column text. It stops at the first standalone FROM not preceded by "BOTH ", so
   * TRIM(BOTH 'x' FROM c) stays inside the columns. Group 2 is the from clause, and group 3 is the
   * first terminator after it. Because union.*? is lazy, group 3 is just "union" for UNION ALL as
   * well.
   */
  private static final Pattern SELECT_PATTERN = Pattern.compile("(?i)(?<!\\w)(?:SELECT|DELETE|UPDATE)(?!\\w)(.*?)(?<!\\w|BOTH\\s)from(?!\\w)(.*?)(?<!\\w)(union.*?|not\\s*(?:#S#\\d+#E#\\s*)*?exists.*?|exists.*?|except.*?|where\\s.*?|group\\s+by.*?|having.*?|order\\s+by.*?|\\)|\\)*?;|$)");
  /**
   * Group numbers read below: 2 holds the markers before the block, 5 and 7 the first keyword and
   * its alias, 15 the second alias, 17 the markers after the closing paren, 19 the markers after
   * AS, 20 the AS alias, and 21 the markers after it. Both "(NAMED a)(TITLE b)" and "(NAMED a,
   * TITLE b)" match. Group 7 is required, so a successful find always yields a first alias. The
   * (?!from) lookahead stops FROM being read as an alias.
   */
  private static final Pattern NAMED_TITLE_AS_PATTERN =
      Pattern.compile("(?i)((#S#\\d+#E#\\s*)*(\\(\\s*(#S#\\d+#E#\\s*)*(NAMED|TITLE)\\s*(#S#\\d+#E#\\s*)*(##Quote##\\d+#|\\w+)\\s*(#S#\\d+#E#\\s*)*((\\)\\s*(#S#\\d+#E#\\s*)*\\(|,)\\s*(#S#\\d+#E#\\s*)*(NAMED|TITLE)\\s*(#S#\\d+#E#\\s*)*(##Quote##\\d+#|\\w+)\\s*(#S#\\d+#E#\\s*)*)?\\))\\s*(#S#\\d+#E#\\s*)*)(?:##COMMENT##\\d+#\\s*)?((?:(?<!\\w)as(?!\\w))?\\s*(#S#\\d+#E#\\s*)*(##Quote##\\d+#|\\b(?!from\\b)\\w+?\\b)\\s*(#S#\\d+#E#\\s*)*)?");
  public static final Set<Integer> LIST_THREAD = ConcurrentHashMap.newKeySet();
  /**
   * Per-column state shared between helpers. doImplementNamed resets it, and each matched column
   * overwrites it. One instance must not be used by two threads at once.
   */
  private String namedAlias;
  private String titleAlias;
  private String asAlias;
  private String columnReplcmnt;
  private String namedComments;
  private String titleComments;
  private String asComments;
  private String preComments;
  private String postComments;
  
  /**
   * <p>
   * This method will remove 'title' key word and
   * Updates the alias with string
   */
  public String doChangeNamedAlias(final String inputSql, final Map<String, String> quoteMap) {
    String outputQuery;
    
    outputQuery = inputSql.trim(); // trimming query
    
    if (QueryConversionUtility.containsCheck(outputQuery, "title")
        && QueryConversionUtility.containsCheck(outputQuery, "qualify")) {
      // Records the calling thread's id, truncated to int, when the query has both TITLE and
      // QUALIFY. This class only adds to the set and never removes from it.
      Thread currentThread;
      currentThread = Thread.currentThread();
      LIST_THREAD.add((int) currentThread.getId());
    }
    
    // Checking for both title and named
    if (inputSql.matches(".*?(?i)((#S#\\d+#E#\\s*)*(\\(\\s*(#S#\\d+#E#\\s*)*(NAMED|TITLE)\\s*(#S#\\d+#E#\\s*)*(##Quote##\\d+#|\\w+)\\s*(#S#\\d+#E#\\s*)*((\\)\\s*(#S#\\d+#E#\\s*)*\\(|,)\\s*(#S#\\d+#E#\\s*)*(NAMED|TITLE)\\s*(#S#\\d+#E#\\s*)*(##Quote##\\d+#|\\w+)\\s*(#S#\\d+#E#\\s*)*)?\\))\\s*(#S#\\d+#E#\\s*)*)(?:##COMMENT##\\d+#\\s*)?((?:(?<!\\w)as(?!\\w))?\\s*(#S#\\d+#E#\\s*)*(##Quote##\\d+#|\\b(?!from\\b)\\w+?\\b)\\s*(#S#\\d+#E#\\s*)*)?.*")) {
      // Input query contains 'Title' keyword
      boolean semiColonFlag = false;
      // The appended ';' lets SELECT_PATTERN end the last from clause on its ";" alternative.
      // semiColonFlag makes sure it is stripped again at the end.
      if (!outputQuery.endsWith(";")) // semicolon check
      {
        outputQuery = outputQuery + ";";
        semiColonFlag = true;
      }
      
      StringBuffer sb;
      
      Map<String, String> subQryMap;
      List<String> outerQryColumnList, innerQryColumnList;
      List<String> subQueryList;
      
      sb = new StringBuffer(IGaussDBConstants.STRING_BUFFER_INIT);
      subQryMap = new HashMap<>(10);
      outerQryColumnList = new ArrayList<>(10);
      innerQryColumnList = new ArrayList<>(10);
      
      // 1.Check for any subqueries and get the list if exists
      subQueryList = QueryConversionUtility.getSubQueryList(outputQuery);
      // TITLE clauses inside subqueries are deleted outright before conversion. Only the outer
      // select turns titles into aliases.
      if (!subQueryList.isEmpty()) {
        outputQuery = doRemoveSubQueryAlias(outputQuery, subQueryList,
            "(?i)\\(?\\s*(#S#\\d+#E#\\s*)*(?<!\\w)TITLE(?!\\w)\\s*(#S#\\d+#E#\\s*)*(?:\\'(.*?)\\'|##QUOTE##\\d+#)\\s*(#S#\\d+#E#\\s*)*\\)?");
      }
      String subQryPlchldr = "##SUBQRY##";
      // 2.Convert the sub queries and replace them with placeholders
      outputQuery = doReplaceSubQuery(quoteMap, outputQuery, sb, subQryMap,
          outerQryColumnList, innerQryColumnList, subQueryList, subQryPlchldr);
      
      // 3. Updated alias
      boolean topFlag =
          outputQuery.matches("(?i).*(?<!\\w)select(?!\\w).*?(?<!\\w)top(?!\\w).*?(?<!\\w)with\\s+ties(?!\\w).*");
      // The check runs after subqueries became placeholders, so a QUALIFY inside a subquery does
      // not affect the outer select.
      boolean qualifyFlag = QueryConversionUtility.containsCheck(outputQuery, "qualify");
      
      // iterate query to get columns
      doImplementNamed(outputQuery, sb, outerQryColumnList, innerQryColumnList, quoteMap, topFlag,
          qualifyFlag);
      
      outputQuery = sb.toString();
      
      // Puts the converted subqueries back where their placeholders stand.
      outputQuery = QueryConversionUtility.doReplaceFunctionVariables(outputQuery, subQryMap, subQryPlchldr);
      
      if (semiColonFlag) {
        // semi colon exists at the end of query
        // actual query does not contain semicolon
        outputQuery = outputQuery.trim().substring(0, outputQuery.length() - 1);
      }
    }
    // Return output query after modification
    return outputQuery;
  }
  
  private String doReplaceSubQuery(final Map<String, String> quoteMap, final String outputQueryInp,
      final StringBuffer sb, final Map<String, String> subQryMap, final List<String> outerQryColumnList,
      final List<String> innerQryColumnList, final List<String> subQueryList,
      final String subQryPlchldr) {
    boolean topFlg;
    boolean qualifyFlg;
    String modifSqlQry;
    int subQryCnt;
    String outputQuery = outputQueryInp;
    if (subQueryList.size() > 0) {
      // replacing all sub queries in the output query with
      // '##SUBQRY##%'
      subQryCnt = 1;
      for (String sqlQry : subQueryList) {
        topFlg = sqlQry.matches("(?i).*(?<!\\w)select(?!\\w).*?(?<!\\w)top(?!\\w).*?(?<!\\w)with\\s+ties(?!\\w).*");
        qualifyFlg = QueryConversionUtility.containsCheck(sqlQry, "qualify");
        doImplementNamed(sqlQry, sb, outerQryColumnList, innerQryColumnList, quoteMap, topFlg,
            qualifyFlg);
        modifSqlQry = sb.toString();
        sb.setLength(0);
        // Each subquery is converted on its own, with sb reset after each one. It is then replaced
        // by ##SUBQRY##n, numbered from 1, so the outer pass does not convert it again.
        // String.replace swaps every identical occurrence.
        outputQuery = outputQuery.replace(sqlQry, modifSqlQry);
        
        subQryMap.put(subQryPlchldr + subQryCnt, modifSqlQry);
        outputQuery = outputQuery.replace(modifSqlQry, subQryPlchldr + subQryCnt);
        subQryCnt++;
      }
    }
    return outputQuery;
  }
  
  private void doImplementNamed(final String outputQuery, final StringBuffer sb, final List<String> outerQryColumnList,
      final List<String> innerQryColumnList, final Map<String, String> quoteMap, final boolean topFlag,
      final boolean qualifyFlag) {
    // *Logic: getting columns between SELECT and FROM keywords
    // and updating the required
    // *Merging updated columns with actual query except extra
    // columns between SELECT and FROM
    
    // variables declared
    int endIndex, startIndex, listCount, tempIndex;
    boolean unionFlag, brackerFlag, subQueryFlag;
    String column, columns;
    Matcher namedTitleMatcher;
    List<String> outerSubQryColumnList;
    List<String> innerSubQryColumnList;
    List<String> aliasList;
    List<String> columnList;
    ColumnSplitter splitter;
    
    // Initializing
    namedAlias = titleAlias = asAlias = columnReplcmnt = null;
    namedComments = titleComments = asComments = preComments = postComments = " ";
    columns = null;
    unionFlag = brackerFlag = subQueryFlag = false;
    column = null;
    listCount = tempIndex = 0;
    outerSubQryColumnList = new ArrayList<>(10);
    innerSubQryColumnList = new ArrayList<>(10);
    
    // matcher to iterate on select _ from
    Matcher selectMatcher = SELECT_PATTERN.matcher(outputQuery);
    
    // Split columns according Regular expression
    splitter = new ColumnSplitter();
    while (selectMatcher.find()) {
      columns = selectMatcher.group(1); // stores columns between select and
                                        // from
      startIndex = selectMatcher.start(1);
      endIndex = selectMatcher.end(1);
      
      // To check whether union exists in query or not
      if ("union".equalsIgnoreCase(selectMatcher.group(3))) {
        // Once a union is seen, the flag stays set for all later select blocks in this query.
        unionFlag = true;
      }
      
      columnList = splitter.doGetAllColumns(columns); // list of comma
                                                      // separated
                                                      // columns obtained
      
      // to get alias list from column list using
      // doGetAliasList of queryconversion utility.
      aliasList = getAliasList(columnList);// alias list
      
      // Boolean variable to check for subquery
      subQueryFlag = false;
      
      for (int iIndex = 0; iIndex < columnList.size(); iIndex++) {
        // compiles the regular expression and creates matcher
        namedTitleMatcher = NAMED_TITLE_AS_PATTERN.matcher(columnList.get(iIndex));
        
        // The pattern still matches against the original entry. column is that text with the
        // NAMED/TITLE block and any AS alias stripped, so "col (NAMED n) AS x" becomes "col ".
        column = getColumnValueAfterReplacement(columnList, iIndex);
        // modify the column
        // If column contains title/named/as salias
        if (namedTitleMatcher.find()) {
          subQueryFlag = handleTitleMatcher(outerQryColumnList, innerQryColumnList, quoteMap, topFlag,
              qualifyFlag, column, outerSubQryColumnList, innerSubQryColumnList, subQueryFlag,
              namedTitleMatcher);
        } else {
          // Olnly Columns Names exists with out title/named
          // keywords
          
          // Column is same as existing one (eg: a,b,c,d)
          addQueryColumnList(outerQryColumnList, innerQryColumnList, column);
          
          // alias and previous column split
          handleAlias(outerSubQryColumnList, innerSubQryColumnList, columnList, aliasList, iIndex);
        }
        
        // * if union or union all is present in query then
        // can append modified string to Sb
        if (unionFlag) {
          // In the union path, the first column of a block appends the text since tempIndex, and
          // each column adds one converted column, separated by commas. The lists are cleared and
          // listCount reset after each block.
          sb.append(iIndex == 0 ? outputQuery.substring(tempIndex, startIndex) : ",").append(" ")
              .append(getElementFromList(outerQryColumnList, listCount)).append(" ");
          tempIndex = endIndex;
          listCount++;
        }
      }
      
      // if union is not present then append output query with
      // modified string
      if (!unionFlag) {
        // updates query column list in case it is sub query
        handleSubQueryFlag(outerQryColumnList, innerQryColumnList, outerSubQryColumnList,
            innerSubQryColumnList, subQueryFlag);
        brackerFlag = doGetImplementedQuery(outputQuery, subQueryFlag, startIndex, endIndex, tempIndex, sb,
            outerQryColumnList, innerQryColumnList, unionFlag, brackerFlag);
        tempIndex = endIndex;
      } else {
        outerQryColumnList.clear();
        innerQryColumnList.clear();
        listCount = 0;
      }
    }
    
    // After getting columns, append implemented query with updated query
    sb.append(outputQuery.substring(tempIndex));
    if (brackerFlag) {
      // Adds one ")" before the last non-blank character, which is the semicolon appended earlier.
      // For example, "... from t;" becomes "... from t);". Only one paren is added, however many
      // blocks were wrapped.
      sb.insert(sb.toString().trim().length() - 1, ")");
    }
  }
  
  private String getElementFromList(final List<String> outerQryColumnList, final int listCount) {
    if (listCount < outerQryColumnList.size()) {
      return outerQryColumnList.get(listCount);
    } else {
      // Raised when the union path asks for more converted columns than have been collected.
      throw new MigrationServiceException("Invalid no of data elements");
    }
  }
  
  private boolean handleTitleMatcher(final List<String> outerQryColumnList, final List<String> innerQryColumnList,
      final Map<String, String> quoteMap, final boolean topFlag, final boolean qualifyFlag, final String column,
      final List<String> outerSubQryColumnList, final List<String> innerSubQryColumnList,
      final boolean subQueryFlagInp, final Matcher namedTitleMatcher) {
    // Updates alias with string
    boolean titleFlag = doUpdateAlias(quoteMap, namedTitleMatcher);
    boolean subQueryFlag = subQueryFlagInp;
    
    // get the existing comments(if any)
    doGetComments(namedTitleMatcher, titleFlag);
    
    StringBuffer clmnBuffer;
    List<String> innerQryList;
    List<String> outerQryList;
    clmnBuffer = new StringBuffer(IGaussDBConstants.STRING_BUFFER_INIT);
    innerQryList = new ArrayList<>(10);
    outerQryList = new ArrayList<>(10);
    // To add new Column to the existing Query
    if (asAlias != null) // AS is provided with column name or alias
    {
      subQueryFlag = doImplementForAsNotNull(subQueryFlag, outerQryList, innerQryList, topFlag,
          qualifyFlag, column, clmnBuffer);
    } // As is not exists(named/title/none)
    else {
      subQueryFlag = doImplementForAsNull(subQueryFlag, outerQryList, innerQryList, column, titleFlag,
          clmnBuffer);
    }
    
    // if top & with ties or qualify available in query
    if (topFlag || qualifyFlag) {
      // With TOP ... WITH TIES or QUALIFY, this column never triggers the from( select ... )
      // wrapping, even if the branch above asked for it.
      subQueryFlag = false;
    }
    
    // Adding to the query column list
    addToQueryColumnList(outerQryColumnList, innerQryColumnList, innerQryList, outerQryList);
    
    // A column with no inner entry is selected whole in the inner query and by alias outside.
    if (innerQryList.isEmpty()) {
      innerQryList.addAll(outerQryList);
      outerQryList.clear();
      outerQryList.add(asAlias != null ? asAlias : namedAlias != null ? namedAlias : titleAlias);
    }
    // Adding to the sub query column list
    addToSubQueryColumnList(outerSubQryColumnList, innerSubQryColumnList, innerQryList, outerQryList);
    return subQueryFlag;
  }
  
  private String getColumnValueAfterReplacement(final List<String> columnList, final int iIndex) {
    String column;
    column = columnList.get(iIndex);
    column = QueryConversionUtility.replaceAll(column,
        "(?i)((#S#\\d+#E#\\s*)*(\\(\\s*(#S#\\d+#E#\\s*)*(NAMED|TITLE)\\s*(#S#\\d+#E#\\s*)*(##Quote##\\d+#|\\w+)\\s*(#S#\\d+#E#\\s*)*((\\)\\s*(#S#\\d+#E#\\s*)*\\(|,)\\s*(#S#\\d+#E#\\s*)*(NAMED|TITLE)\\s*(#S#\\d+#E#\\s*)*(##Quote##\\d+#|\\w+)\\s*(#S#\\d+#E#\\s*)*)?\\))\\s*(#S#\\d+#E#\\s*)*)(?:##COMMENT##\\d+#\\s*)?((?:(?<!\\w)as(?!\\w))?\\s*(#S#\\d+#E#\\s*)*(##Quote##\\d+#|\\b(?!from\\b)\\w+?\\b)\\s*(#S#\\d+#E#\\s*)*)?",
        "");
    return column;
  }
  
  private void addQueryColumnList(final List<String> outerQryColumnList, final List<String> innerQryColumnList,
      final String column) {
    outerQryColumnList.add(column);
    innerQryColumnList.add(column);
  }
  
  private void addToSubQueryColumnList(final List<String> outerSubQryColumnList,
      final List<String> innerSubQryColumnList, final List<String> innerQryList,
      final List<String> outerQryList) {
    outerSubQryColumnList.addAll(outerQryList);
    innerSubQryColumnList.addAll(innerQryList);
  }
  
  private void addToQueryColumnList(final List<String> outerQryColumnList, final List<String> innerQryColumnList,
      final List<String> innerQryList, final List<String> outerQryList) {
    outerQryColumnList.addAll(outerQryList);
    innerQryColumnList.addAll(innerQryList);
  }
  
  private List<String> getAliasList(final List<String> columnList) {
    List<String> colList;
    colList = new ArrayList<>(10);
    // Passes a copy so columnList is unaffected by anything done to the argument.
    colList.addAll(columnList);
    return QueryConversionUtility.doGetAliasList(
        colList); /*
                   * Query conversion class method for getting Alias list from columns
                   */
  }
  
  private void handleAlias(final List<String> outerSubQryColumnList, final List<String> innerSubQryColumnList,
      final List<String> columnList, final List<String> aliasList, final int iIndex) {
    String alias;
    String column;
    // Relies on aliasList having an entry at every column index.
    alias = aliasList.get(iIndex);
    column = columnList.get(iIndex);
    
    // Removing extra data from query
    if (QueryConversionUtility.equalCheck(column, alias)) {
      // time format literals such as TIME 'hh' are not taken as alias
      if (!column.trim().matches("(?i).*TIME\\s+('\\w+'|##QUOTE##\\d+#).*"))
        alias = QueryConversionUtility.finderGroup(column, "(?i)((\\w+\\.)?(\\w+))", 3);
    } else {
      if (!QueryConversionUtility.containsCheck(column,
          alias)) /*
                   * QueryConversionUtility class method for checking column contains alias or not.
                   */
      {
        column = column + " as " + alias;
      }
    }
    outerSubQryColumnList.add(alias);
    innerSubQryColumnList.add(column);
  }
  
  private void handleSubQueryFlag(final List<String> outerQryColumnList, final List<String> innerQryColumnList,
      final List<String> outerSubQryColumnList, final List<String> innerSubQryColumnList,
      final boolean subQueryFlag) {
    if (subQueryFlag) {
      // clearing column list
      outerQryColumnList.clear();
      // adding sub query columns to column list
      outerQryColumnList.addAll(outerSubQryColumnList);
      
      // clearing column list
      innerQryColumnList.clear();
      // adding sub query columns to column list
      innerQryColumnList.addAll(innerSubQryColumnList);
    }
  }
  
  private boolean doUpdateAlias(final Map<String, String> quoteMap, final Matcher namedTitleMatcher) {
    boolean titleFlag;
    String titleAliasValue;
    // Check for title/named from group 5
    titleFlag = "title".equalsIgnoreCase(namedTitleMatcher.group(5));
    
    // get the alias name from group 7/15
    if (titleFlag) {
      // Whichever keyword comes first decides the mapping. The second alias (group 15) is assigned
      // to the other keyword without reading group 13.
      titleAlias = namedTitleMatcher.group(7);
      namedAlias = namedTitleMatcher.group(15);
    } else {
      namedAlias = namedTitleMatcher.group(7);
      titleAlias = namedTitleMatcher.group(15);
    }
    
    if (titleAlias != null) {
      titleAliasValue = QueryConversionUtility.getRplFromMap(titleAlias, quoteMap, "(##QUOTE##\\d+#)");
      // A title made only of quotes becomes a blank quoted identifier. For example, '' becomes " '
      // after replaceFirst, then " " after the replace below.
      if (titleAliasValue.replace("'", "").isEmpty()) {
        titleAliasValue = titleAliasValue.replaceFirst("'", "\" ");
      }
      titleAliasValue = titleAliasValue.replace("'", "\"");
      // This changes the caller's map. The title placeholder now maps to double-quoted text, so it
      // becomes an identifier when the quotes are restored.
      quoteMap.put(titleAlias, titleAliasValue);
    }
    // Get 'AS' alias name
    asAlias = namedTitleMatcher.group(20);
    return titleFlag;
  }
  
  private boolean doImplementForAsNull(final boolean subQueryFlagInp, final List<String> outerQryColumnList,
      final List<String> innerQryColumnList, final String column, final boolean titleFlag,
      final StringBuffer clmnBuffer) {
    boolean subQueryFlag = subQueryFlagInp;
    // Title followed by named keeps only the named alias in the column. The title survives only in
    // quoteMap.
    if (titleFlag && namedAlias != null) // title followed by named
    {
      clmnBuffer.append(preComments).append(column).append(" as ").append(namedAlias).append(namedComments)
          .append(titleComments).append(postComments);
      columnReplcmnt = clmnBuffer.toString();
      outerQryColumnList.add(columnReplcmnt);
      clmnBuffer.setLength(0);
    } else if (!titleFlag && titleAlias != null) // named followed by title
    {
      // outer query selects the named alias as the title alias,
      // inner query selects the column as the named alias
      clmnBuffer.append(preComments).append(namedAlias).append(" as ").append(titleAlias).append(titleComments)
          .append(postComments);
      columnReplcmnt = clmnBuffer.toString();
      outerQryColumnList.add(columnReplcmnt);
      clmnBuffer.setLength(0);
      
      clmnBuffer.append(column).append(" as ").append(namedAlias).append(namedComments);
      columnReplcmnt = clmnBuffer.toString();
      innerQryColumnList.add(columnReplcmnt);
      clmnBuffer.setLength(0);
      subQueryFlag = true;
    } else if (namedAlias != null && titleAlias == null) // named only
    {
      clmnBuffer.append(preComments).append(column).append(" as ").append(namedAlias).append(namedComments)
          .append(titleComments).append(postComments);
      columnReplcmnt = clmnBuffer.toString();
      outerQryColumnList.add(columnReplcmnt);
      clmnBuffer.setLength(0);
    } else if (titleFlag && namedAlias == null) // title only
    {
      clmnBuffer.append(preComments).append(column).append(" as ").append(titleAlias).append(namedComments)
          .append(titleComments).append(postComments);
      columnReplcmnt = clmnBuffer.toString();
      outerQryColumnList.add(columnReplcmnt);
      clmnBuffer.setLength(0);
    }
    return subQueryFlag;
  }
  
  private boolean doImplementForAsNotNull(final boolean subQueryFlagInp, final List<String> outerQryColumnList,
      final List<String> innerQryColumnList, final boolean topFlag, final boolean qualifyFlag, final String column,
      final StringBuffer clmnBuffer) {
    boolean subQueryFlag = subQueryFlagInp;
    // if both named and title alias is not available
    if (namedAlias == null && titleAlias == null) {
      outerQryColumnList.add(preComments + namedComments + titleComments + asAlias + asComments + postComments);
    } else if (namedAlias != null) // If Named alias exists
    {
      // With both NAMED and AS, the inner select gets "col as n,n as x". The outer select gets the
      // AS alias x unless TOP/QUALIFY keeps everything in one select.
      clmnBuffer.append(preComments).append(column).append(" as ").append(namedAlias).append(namedComments)
          .append(titleComments).append(",").append(namedAlias).append(" as ").append(asAlias).append(asComments)
          .append(postComments);
      columnReplcmnt = clmnBuffer.toString();
      clmnBuffer.setLength(0);
      
      if (topFlag || qualifyFlag) {
        if (qualifyFlag) {
          // Under QUALIFY, the marker " ~REM~OVE~ " replaces " as " between the column and the
          // named alias. Nothing in this class removes the marker.
          clmnBuffer.append(column).append(" ~REM~OVE~ ").append(namedAlias).append(",")
              .append(namedAlias).append(" as ").append(asAlias).append(asComments);
          columnReplcmnt = clmnBuffer.toString();
          clmnBuffer.setLength(0);
        }
        outerQryColumnList.add(columnReplcmnt);
      } else {
        clmnBuffer.append(asAlias).append(asComments);
        outerQryColumnList.add(clmnBuffer.toString());
        clmnBuffer.setLength(0);
      }
      innerQryColumnList.add(columnReplcmnt);
      subQueryFlag = true;
    } else if (titleAlias != null) // if title alias available
    {
      clmnBuffer.append(preComments).append(column).append(namedComments).append(titleComments)
          .append(" as ").append(asAlias).append(asComments).append(postComments);
      columnReplcmnt = clmnBuffer.toString();
      outerQryColumnList.add(columnReplcmnt);
      clmnBuffer.setLength(0);
    }
    return subQueryFlag;
  }
  
  private void doGetComments(final Matcher namedTitleMatcher, final boolean titleFlag) {
    preComments = namedTitleMatcher.group(2) != null ? namedTitleMatcher.group(2) : "";
    
    // Matcher.group returns null for a group that did not take part, and string concatenation
    // turns it into "null". These groups hold only #S#n#E# placeholders and spaces, so the
    // replaceAll calls below remove only that "null" text.
    namedComments = "" + namedTitleMatcher.group(4) + namedTitleMatcher.group(6)
        + namedTitleMatcher.group(8) + namedTitleMatcher.group(11);
    
    titleComments = "" + namedTitleMatcher.group(12) + namedTitleMatcher.group(14)
        + namedTitleMatcher.group(16);
    if (titleFlag) {
      titleComments = titleComments + namedTitleMatcher.group(17);
    } else {
      namedComments = namedComments + namedTitleMatcher.group(17);
    }
    
    postComments = namedTitleMatcher.group(21) != null ? namedTitleMatcher.group(21) : "";
    asComments = "" + namedTitleMatcher.group(19);
    namedComments = QueryConversionUtility.replaceAll(namedComments, "null", "");
    titleComments = QueryConversionUtility.replaceAll(titleComments, "null", "");
    asComments = QueryConversionUtility.replaceAll(asComments, "null", "");
  }
  
  private boolean doGetImplementedQuery(final String outputQuery, final boolean subQueryFlag, final int startIndex,
      final int endIndex, final int tempIndex, final StringBuffer sb, final List<String> outerQryColumnList,
      final List<String> innerQryColumnList, final boolean unionFlag, final boolean brackerFlagInp) {
    // When wrapped, this emits "outer columns from( select inner columns". The original "from ..."
    // at endIndex then follows, and the closing paren is added at the end of doImplementNamed.
    sb.append(outputQuery.substring(tempIndex, startIndex));
    
    // adding space before columns
    sb.append(" ");
    boolean brackerFlag = brackerFlagInp;
    // if subquery flag is true
    if (subQueryFlag) {
      // Once any select block is wrapped, the flag stays true for the rest of the query.
      brackerFlag = true;
      // growing query append the query column list
      for (int iIndex = 0; iIndex < outerQryColumnList.size(); iIndex++) {
        // append the columns with comma
        sb.append(outerQryColumnList.get(iIndex) + ",");
      }
      
      // removes the comma
      sb.setLength(sb.length() - 1);
      // appending from with subquery
      sb.append(" ").append("from").append("(").append(" ").append("select").append(" ");
      // growing query appending subquery column list
      for (int iIndex = 0; iIndex < innerQryColumnList.size(); iIndex++) {
        sb.append(innerQryColumnList.get(iIndex)).append(",");
      }
      // removing the previously appended comma
      sb.setLength(sb.length() - 1);
      // add space after last one
      sb.append(" ");
    }
    // subquery flag is false
    else
    {
      // growing query appending the column information
      for (int iIndex = 0; iIndex < outerQryColumnList.size(); iIndex++) {
        sb.append(outerQryColumnList.get(iIndex)).append(",");
      }
      // removing extra appended comma
      sb.setLength(sb.length() - 1);
    }
    sb.append(" ");
    // clearing column list
    outerQryColumnList.clear();
    // Both lists are emptied so the next select block starts fresh.
    innerQryColumnList.clear();
    return brackerFlag;
  }
  
  private static String doRemoveSubQueryAlias(final String outputQryInp, final List<String> subQueryList,
      final String aliasPattern) {
    // variables declared
    String updatedsubQuery;
    String outputQry;
    
    updatedsubQuery = null;
    Pattern pattern = Pattern.compile(aliasPattern);
    outputQry = outputQryInp;
    for (int iIndex = 0; iIndex < subQueryList.size(); iIndex++) {
      Matcher subQueryAliasMatcher = pattern.matcher(subQueryList.get(iIndex));
      while (subQueryAliasMatcher.find()) {
        // replaceAll removes every occurrence at once. Later finds on the old text repeat it with
        // no further change. The list entry is swapped in place so the later string replace calls
        // find the current subquery text.
        updatedsubQuery = QueryConversionUtility.replaceAll(subQueryList.get(iIndex), aliasPattern, "");
        // update the outputQuery with updated sub query
        outputQry = outputQry.replace(subQueryList.get(iIndex), updatedsubQuery);
        // remove the old element from list and add the new
        // element to old index
        subQueryList.remove(iIndex);
        subQueryList.add(iIndex, updatedsubQuery);
      }
    }
    
    return outputQry;
  }
}
