package com.huawei.db.migration.db2;

import com.huawei.db.migration.util.ColumnSplitter;
import com.huawei.db.migration.util.QueryConversionUtility;
import com.huawei.db.migration.util.QueryUtilityExt;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * DB2PreQueryChanges class handles all pre query changes.
 */
public class DB2PreQueryChanges {

  /**
   * This method applies all create table related pre query changes.
   * 
   * @param input
   *          is converted to proper query
   * @return String proper converted query
   */

  public static String doPreSchemaChanges(String input) {
    String output = input;
    if (QueryConversionUtility.containsCheck(output, "GENERATED")) {
      output = doCreateSequence(output);
    }
    return output;
  }

  /**
   * This method removes the table keyword from table functions used in select
   * queries.
   * 
   * @param input
   *          is converted to proper query
   * @return String proper converted query
   */
  public static String doPreQueryChanges(String input) {
    String output = input;
    // Only a query with a whole-word SELECT somewhere before a "table(" call reaches the rewrite.
    // Without a SELECT, text such as CREATE TABLE t ( is left alone.
    if (output.matches("(?i).*?(?<!\\w)(select)(?!\\w).*?(?<!\\w)(table\\s*\\().*")) {
      output = doRemoveTable(output);
    }
    return output;
  }

  /**
   * This method handles date function pre query changes.
   * 
   * @param input
   *          is a query
   * @return String proper converted query
   */
  private static String doReplaceDateFunc(String input) {
    String output = input;
    // Group 1 is "date(". Group 2 is an optional second opening parenthesis and group 3 an
    // optional SELECT that follows directly.
    Pattern pattern = Pattern.compile("(?i)(?<!\\w)(date\\s*\\()\\s*(\\()?\\s*((?<!\\w)select(?!\\w))?");
    Matcher matcher = pattern.matcher(output);
    StringBuffer sb = new StringBuffer();
    int startIndex = 0;
    int endIndex = 0;
    int tempIndex = 0;
    String dateOpenRegex = "(?i)(?<!\\w)(date\\s*\\()";
    while (matcher.find()) {
      if (matcher.start(1) < endIndex) {
        continue;
      }
      String group2 = matcher.group(2);
      String select = matcher.group(3);
      tempIndex = matcher.start(1);
      // endIndex is the start of "date(" plus the length of the returned string. The next match,
      // or the final tail, copies from there.
      String str = QueryUtilityExt
          .doGetStringFromGivenIndex(matcher.start(1), input);
      endIndex = (matcher.start(1) + str.length());
      str = str.replaceFirst(dateOpenRegex, "");
      sb.append(output.substring(startIndex, tempIndex));
      // date(select ...) gets an extra pair of parentheses so the subquery stays wrapped.
      // date((select ...)) already has its own pair.
      if (select != null && group2 == null) {
        sb.append("mig_db2_ext.mig_db2_fn_date((");
        sb.append(str).append(")");
        System.out.println(str);
      } else {
        sb.append("mig_db2_ext.mig_db2_fn_date(");
        sb.append(str);

      }
      startIndex = endIndex;
    }

    // With no match endIndex stays 0, so the whole input is appended unchanged.
    sb.append(output.substring(endIndex));
    output = sb.toString();
    return output;
  }

  /**
   * This method applies Business logic related pre query changes.
   * 
   * @param input
   *          is converted to proper query
   * @return String proper converted query
   */

  public static String doPreBLogicChanges(String input) {
    String output = input;
    return output;
  }

  /**
   * This method applies bulk processing related pre query changes.
   * 
   * @param input
   *          is converted to proper query
   * @return String proper converted query
   */
  public static String doPreBulkChanges(String input) {
    String output = input;

    // Quoted text is swapped for placeholders so the keyword rewrites below cannot alter string
    // literals or quoted identifiers.
    Map<String, String> map = new HashMap<String, String>(10);

    // put quoted text into a map and replace it with placeholders
    output = QueryConversionUtility.getSingleDoubleQuoteMap(output, map);

    // Common for all process
    output = doPreKeywordChanges(output);

    // create table and alter table changes
    if (QueryConversionUtility.containsCheck(output, "OPTIMIZATION")) {
      output = doCommentForeignKey(output);
    }

    // Create Table and Alter Table changes
    output = schemaNameRemoval(output);

    // Nick Name support
    if (QueryConversionUtility.containsCheck(output, "NICKNAME")) {
      // e.g. "CREATE NICKNAME n" becomes " CREATE SYNONYM n". The leading space is part of the
      // replacement.
      output = output
          .replaceAll("(?i)(?<!\\w)(CREATE|ALTER)\\s+(NICKNAME)(?!\\w)",
              " $1 SYNONYM");
    }

    output = QueryConversionUtility.getRplFromMap(output, map,
        "(##QUOTE##\\d+#)");
    map.clear();

    // This runs after the quotes are restored because doRemoveWithDefault matches quoted defaults
    // such as 'abc'.
    if (QueryConversionUtility.containsCheck(output, "DEFAULT")) {
      output = doRemoveWithDefault(output);
    }

    return output;
  }

  /**
   * This method remove table from new table.
   * 
   * @param input
   *          is table statement
   * @return input proper table statement
   */

  private static String doRemoveTable(String input) {
    String output = input;
    output = output.replaceAll("(?i)(?<!\\w)(table\\s*\\()",
        "(");
    return output;
  }

  /**
   * This method replaces GET DIAGNOSTICS ... = row_count with SQL%ROWCOUNT.
   * 
   * @param input
   *          is converted to proper query
   * @return String proper converted query
   */

  private static String doRemoveDiagnosticsWord(String input) {
    String output = input;
    // The pattern spans the whole string, so only the first GET DIAGNOSTICS ... = row_count is
    // rewritten, and "=" must be followed by whitespace. e.g. "GET DIAGNOSTICS v = row_count;"
    // gives "  v  = SQL%ROWCOUNT ;".
    output = output.replaceAll("(?i)(.*?)(?<!\\w)(GET\\s+DIAGNOSTICS)(?!\\w)(.*?)(=\\s+row_count)(.*)",
        "$1 $3 = SQL%ROWCOUNT $5");
    return output;
  }

  /**
   * This method creates sequences for generated columns and sets the column
   * default to the sequence's next value.
   * 
   * @param input
   *          is converted to proper query
   * @return String proper converted query
   */

  private static String doCreateSequence(String input) {
    String output = input;
    // to extract sequence String from query
    String regex = "(?i)(.*?)((GENERATED\\s+by\\s+default)([^,()]*?))\\(";
    String tempStr = output;
    Matcher matcher = Pattern.compile(regex).matcher(tempStr);

    StringBuffer sb = new StringBuffer();
    String sequenceStr = "";
    // extract table name
    String tableName = QueryConversionUtility.getTableName(output).trim();

    while (matcher.find()) {
      int startSequenceIndex = matcher.end(4);
      String group2 = matcher.group(2);
      // The column name comes from the text before the clause, scanning back to the comma or
      // opening parenthesis that starts the column definition.
      String columnName = dogetColumnName(
          (tempStr.substring(0, matcher.start(2))).trim());
      // e.g. table EMP and column ID give mseq_EMP_ID.
      String sequenceName = "mseq_" + tableName + "_"
          + columnName;

      sb.append("CREATE SEQUENCE " + sequenceName + " ");

      // sequence string
      sequenceStr = (QueryUtilityExt
          .doGetStringFromGivenIndex(startSequenceIndex, tempStr)).trim();

      // String.replace is literal and replaces every occurrence of the matched clause text, not
      // just this one.
      output = output.replace(group2,
          "default " + sequenceName + "." + "NEXTVAL");

      /*
       * if sequence String exist then we change that sequence String so that we
       * can use that for creating sequence
       */

      if (sequenceStr.startsWith("(") && (sequenceStr.endsWith(")"))) {
        output = output.replace(sequenceStr, "");

        // e.g. "(START WITH 1 INCREMENT BY 1)" becomes "START WITH 1 INCREMENT BY 1", which is
        // appended after the sequence name.
        sequenceStr = sequenceStr.substring(1, sequenceStr.length() - 1);
      } else {
        output = output.replace(sequenceStr, "");
      }

      /*
       * if sequence String contain "order"(double quotes), then we remove
       * double quotes
       */
      if (QueryConversionUtility.containsCheck(sequenceStr, "\"order\"")) {
        sequenceStr = sequenceStr.replaceAll(
            "(?i)(?<!\\w)(\"\\s*(order)\\s*\")(?!\\w)", "$2");
      }
      /*
       * if sequence String contain no cycle or no order or no cache, then we
       * remove extra space
       */
      sequenceStr = removeSpace(sequenceStr);

      sb.append(sequenceStr);
      sb.append(";");

    }

    // All CREATE SEQUENCE statements are placed before the rewritten table DDL, so each sequence
    // exists before a default refers to its NEXTVAL.
    sb.append(" ").append(output);
    return sb.toString();
  }

  private static String removeSpace(String input) {
    String output = input;
    // e.g. "NO CYCLE" becomes "NOCYCLE" and "no  cache" becomes "nocache".
    output = output.replaceAll("(?i)(?<!\\w)(no)(?:\\s+)(cycle|order|cache)(?!\\w)", "$1$2");
    return output;
  }

  /**
   * This method gets the column name.
   * 
   * @param substring
   *          is the query text before the generated clause
   * @return String column name
   */

  private static String dogetColumnName(String substring) {
    String columName = "";

    int bracketCount = 0;
    int index = 0;

    String text = substring;

    // Scans backwards while counting parentheses. It stops at the first comma outside parentheses
    // or at the "(" that has no matching ")". The name must be followed by a space. If neither
    // stop is found, an empty string is returned.
    for (index = text.length() - 1; index >= 0; index--) {
      if (text.charAt(index) == ')') {
        bracketCount++;
      } else if (text.charAt(index) == '(') {
        bracketCount--;
        if (bracketCount < 0) {
          text = text.substring(index + 1, text.length()).trim();
          return text.substring(0, text.indexOf(" "));

        }
      } else {
        if (text.charAt(index) == ',' && bracketCount == 0) {
          text = text.substring(index + 1, text.length()).trim();
          return text.substring(0, text.indexOf(" "));
        }
      }

    }

    return columName;
  }

  /**
   * This method applies keyword related pre query changes.
   * 
   * @param input
   *          is converted to proper query
   * @return String proper converted query
   */

  public static String doPreKeywordChanges(String input) {
    String output = input;

    // replace current date with current_date
    if (QueryConversionUtility.containsCheck(output, "CURRENT")
        && QueryConversionUtility.containsCheck(output, "DATE")) {
      // This must run before the quoting step. Otherwise DATE in "CURRENT DATE" would get quoted.
      output = output.replaceAll("(?i)(?<!\\w)(CURRENT\\s+DATE)(?!\\w)",
          "CURRENT_DATE");
    }

    // Put Double quotes on order,user,date word.
    output = doPutQuoteOnGaussKeyword(output);

    // comment LOGGED and UNLOGGED
    if (QueryConversionUtility.containsCheck(output, "LOGGED")) {
      output = output.replaceAll("(?i)((?<!\\w)(?:LOGGED|UNLOGGED)(?!\\w))",
          "/* $1 */");
    }

    // comment COMPACT and NOT COMPACT
    if (QueryConversionUtility.containsCheck(output, "COMPACT")) {
      // The scan reaches NOT before COMPACT, so "NOT COMPACT" is commented as a whole phrase.
      output = output.replaceAll("(?i)((?<!\\w)(?:COMPACT|NOT\\s+COMPACT)(?!\\w))",
          "/* $1 */");
    }

    // comment Organize
    if (QueryConversionUtility.containsCheck(output, "ORGANIZE")) {
      // Only the first ORGANIZE BY clause is commented, and only if a semicolon follows it.
      output = output.replaceFirst("(?i)(ORGANIZE\\s+BY\\s*.*?);", "/* $1 */;");
    }

    // change current Timestamp to current_timestamp
    if (QueryConversionUtility.containsCheck(output, "CURRENT")
        && QueryConversionUtility.containsCheck(output, "TIMESTAMP")) {
      output = output.replaceAll(
          "(?i)(?<!\\w)(CURRENT\\s+TIMESTAMP)(?!\\w)", "CURRENT_TIMESTAMP");
    }

    // change in table space to table space
    if (QueryConversionUtility.containsCheck(output, "IN")) {
      output = doInChange(output);
    }
    return output;

  }

  public static String doAddCommonChangesForBothBulkAndBlogic(String input) {
    String output = input;
    Map<String, String> map = new HashMap<String, String>(10);

    // put quoted text into a map and replace it with placeholders
    output = QueryConversionUtility.getSingleDoubleQuoteMap(output, map);

    if (output.matches("(?i).*(?<!\\w)(LONG\\s+(?:VARCHAR|VARGRAPHIC))(?!\\w).*")) {
      output = output.replaceAll("(?i)(?<!\\w)(LONG\\s+(?:VARCHAR|VARGRAPHIC))(?!\\w)",
          "CLOB");
    }

    if (QueryConversionUtility.containsCheck(output, "BLOB")
        || QueryConversionUtility.containsCheck(output,
            "CLOB")) {

      // The length is dropped, e.g. "BLOB(2 G)" becomes "BLOB" and "CLOB(1M)" becomes "CLOB".
      output = output.replaceAll(
          "(?i)(?<!\\w)(BLOB|CLOB)\\s*(\\(\\s*\\d+\\s*\\w*\\s*\\))", "$1");

    }

    // month function changes
    if (output.matches("(?i)(?<!\\w)(?:select|(?:create|alter)\\s+table|insert|update|delete)(?!\\w).*?\\(?\\s*(?:month|year)\\s*\\((.*?)\\).*?;")) {
      output = output.replaceAll("(?i)(?<!\\w)((?:month|year))\\s*\\((.*?)(?!\\w)",
          "~EXT~SB~PTRN~ ( $1 ~FRM~SB~PTRN~ $2");
    }

    // posstr Function handling
    if (output.matches("(?i)(?<!\\w)(?:select|(?:create|alter)\\s+table|insert|update|delete)(?!\\w).*?(?<!\\w)posstr\\s*\\(.*?\\).*?;")) {
      output = output.replaceAll("(?i)(?<!\\w)posstr\\s*\\(",
          "INSTR(");
    }

    // Value Function handling
    if (output.matches("(?i)(?<!\\w)(?:select|(?:create|alter)\\s+table|insert|update|delete)(?!\\w).*?(?<!\\w)value\\s*\\(.*?\\).*?;")) {
      output = output.replaceAll("(?i)(?<!\\w)value\\s*\\(",
          "COALESCE(");
    }
    // fetch function changes
    if (QueryConversionUtility.containsCheck(output, "fetch")) {
      output = changeFetchToLimit(output);
    }
    // Diagnostics function changes
    if (QueryConversionUtility.containsCheck(output,
        "DIAGNOSTICS")) {
      output = doRemoveDiagnosticsWord(output);
    }
    // date function changes
    if (output.matches("(?i).*?(?<!\\w)(date\\s*\\().*")) {
      output = doReplaceDateFunc(output);
    }
    // These two rewrites still see quote placeholders, so quoted text is kept out of their
    // patterns.
    output = replaceValWithSel(output);
    output = doWithAsInColList(output);
    output = QueryConversionUtility.getRplFromMap(output, map,
        "(##QUOTE##\\d+#)");

    return output;
  }

  /**
   * This method handle TEMP_COL was not found in table table error that occurs
   * when VALUES keyword precedes SELECT.
   * 
   * @param input
   *          is converted to proper query
   * @return String proper converted query
   */

  public static String replaceValWithSel(String input) {

    String output = input;

    // Only the first VALUES( ... ) that is directly followed by SELECT is handled. The replace
    // calls below are literal and hit every occurrence of the matched text.
    Matcher withVal = Pattern
        .compile("(?i)(values\\s*\\()(.*?\\))\\s*select").matcher(output);

    String valList = "";

    if (withVal.find()) {

      valList = withVal.group(2);

      // replace values with select inside query
      output = output.replace(withVal.group(1), "select ");
      // remove last bracket from values of DB2
      output = output.replace(valList, valList.substring(0, valList.length() - 1));
      valList = valList.replace(valList, valList.substring(0, valList.length() - 1))
          .trim();
      output = output.replace(valList,
          valList.substring(0, valList.length() - 1) + " FROM DUAL"
              + valList.substring(valList.length() - 1));
    }
    return output;

  }

  /**
   * This method get column name Set in Values column and set as "col name" AS
   * "col name".
   * 
   * @param input
   *          is converted to proper query
   * @return String proper converted query
   */

  public static String doWithAsInColList(String input) {

    String output = input;

    // Only the first WITH rec... is handled. The parenthesised list after the name supplies
    // aliases, which are paired with select-list columns by position, and unmatched extras on
    // either side keep no alias. With no match, alias is empty and endIdx is 0, so the output is
    // unchanged.
    Matcher withRec = Pattern.compile("(?i)with\\s+rec.*?(\\(.*?\\)\\s*)as.*?select(.*?)from.*?;")
        .matcher(output);

    StringBuffer sb = new StringBuffer();
    String alias = "";
    String tempAlias = "";
    String column = "";

    int tempIdx = 0;
    int endIdx = 0;

    if (withRec.find()) {
      alias = withRec.group(1);

      tempIdx = withRec.start(2);
      endIdx = withRec.end(2);
      column = withRec.group(2);

      tempAlias = alias.trim();
      tempAlias = tempAlias.substring(1, tempAlias.length() - 1);

      ColumnSplitter splitter = new ColumnSplitter();
      List<String> colList = splitter.doGetAllColumns(column);
      List<String> aliasListCols = QueryConversionUtility.getColList(colList);
      List<String> aliasListRec = splitter.doGetAllColumns(tempAlias);

      // Elements from both lists are concatenated with AS keyword
      for (int i = 0; i < aliasListCols.size() && i < aliasListRec.size(); i++) {
        String mergedElements = aliasListCols.get(i) + " "
            + "AS" + " " + aliasListRec.get(i);
        aliasListCols.set(i, mergedElements);
      }

      sb.append(output.substring(0, tempIdx));

      column = String.join(", ", aliasListCols);
      sb.append(" ").append(column).append(" ");

    }
    sb.append(output.substring(endIdx));
    output = sb.toString();
    // The alias list is removed wherever it appears, because it now lives in the select list.
    output = output.replace(alias, "");

    return output;
  }

  /**
   * This method handle fetch first row only change.
   * 
   * @param input
   *          is converted to proper query
   * @return String proper converted query
   */

  public static String changeFetchToLimit(String input) {
    String output = input;
    // The row count is optional, and a missing count means 1. e.g. "FETCH FIRST 5 ROWS ONLY"
    // becomes "LIMIT 5 " and "fetch first row only" becomes "LIMIT 1".
    Matcher fetch = Pattern.compile("(?i)(?i)(?<!\\w)fetch\\s+first\\s+(\\d+\\s+)?rows?\\s+only")
        .matcher(output);
    String digit = "";

    while (fetch.find()) {
      String matcherGroup = fetch.group();
      digit = fetch.group(1);
      if (digit == null) {
        digit = "1";
      }
      // The matched text is reused as a regex. It holds only letters, digits and whitespace, so it
      // matches itself literally.
      output = output.replaceFirst(matcherGroup, "LIMIT " + digit);

    }

    return output;
  }

  /**
   * This method schema name from index.
   * 
   * @param input
   *          is index statement
   * @return input proper index statement. return old string if index statement
   *         does not match proper index pattern
   */
  public static String schemaNameRemoval(String input) {
    String output = input;
    if (QueryConversionUtility.containsCheck(output, "INDEX")) {
      output = doRemoveSchemaName(output);
      output = doCommentReversScan(output);
    }
    return output;
  }

  /**
   * This method comment Allow Reverse Scan and Disallow Reverse Scan of Create
   * Index.
   * 
   * @param input
   *          is a query
   * @return String proper converted query
   */
  private static String doCommentReversScan(String input) {
    String output = input;
    if (output.matches(
        "(?i).*(?<!\\w)Create\\s+Index.*?((ALLOW|DISALLOW)\\s+REVERSE\\s+SCANS)(?!\\w).*")) {
      // Unlike the check above, this pattern needs a literal space after "Index".
      Pattern pattern = Pattern.compile(
          "(?i)(?<!\\w)Create\\s+Index .*?((ALLOW|DISALLOW)\\s+REVERSE\\s+SCANS)(?!\\w)");
      Matcher matcher = pattern.matcher(output);
      StringBuffer buffer = new StringBuffer();
      int endIndex = 0;
      int startIndex = 0;

      while (matcher.find()) {
        int beginIndex = matcher.start();
        buffer.append(output.substring(startIndex, beginIndex));
        endIndex = matcher.end();
        String matcherFullGrp = matcher.group();
        buffer.append(matcherFullGrp.replace(matcher.group(1),
            " /* " + matcher.group(1) + " */ "));
        startIndex = endIndex;
      }
      buffer.append(input.substring(endIndex));

      output = buffer.toString();
    }
    return output;
  }

  /**
   * This method schema name from index.
   * 
   * @param input
   *          is index statement
   * @return input proper index statement. return old string if index statement
   *         does not match proper index pattern
   */

  private static String doRemoveSchemaName(String input) {
    String output = input;
    // e.g. "create index s.idx on t(c)" becomes "create index idx on t(c)". Only a schema directly
    // qualifying the index name is dropped.
    output = output.replaceAll("(?i)(?<!\\w)(create\\s+index)(?!\\w)(\\s+)([^\\s.(]+)(?:\\.)(.*)",
        "$1$2$4");
    return output;
  }

  /**
   * This method remove with default.
   * 
   * @param input
   *          is with default statement
   * @return input suitable with default string. If With Default statement does
   *         not matches proper with default pattern then return old string.
   */

  private static String doRemoveWithDefault(String input) {
    String output = input;
    // "WITH DEFAULT" with no value is removed, and with a number, quoted text or special register it becomes
    // "default". e.g. "WITH DEFAULT 0" gives "default 0".
    if (output.matches("(?i)(.*?)(?<!\\w)(?:create|alter)\\s+table(?!\\w)(?:.*?)(?<!\\w)(with\\s+default)(?!\\w)\\s*(\\d+|\\'\\w+\\')?(.*)")) {
      Matcher matcher = Pattern.compile("(?i)(?<!\\w)(with\\s+default)(?!\\w)\\s*(-?\\d+|\\'[^\\']*\\'|CURRENT(?:_|\\s+)\\w+|\"?USER\"?(?!\\w))?")
          .matcher(output);
      while (matcher.find()) {
        String withDefault = matcher.group(1);
        String defaultValues = matcher.group(2);
        if (defaultValues == null) {
          output = output.replaceFirst(withDefault, "");
        } else {

          output = output.replaceFirst(withDefault, "default");
        }
      }
    }
    return output;
  }

  /**
   * This method replace in table space.
   * 
   * @param input
   *          is create table statement
   * @return input suitable table space string
   */

  private static String doInChange(String input) {
    String output = input;
    // The first whole-word IN after CREATE TABLE that is not followed by "(" (an IN list or
    // subquery) becomes TABLESPACE. e.g. "create table t (c int) in ts1" gives "create table t (c
    // int)  TABLESPACE  ts1".
    output = output.replaceAll("(?i)(?<!\\w)(create\\s+table(?:.*?))(?<!\\w)(in)(?!\\w)(?!\\s*\\()(.*)",
        "$1 TABLESPACE $3");
    return output;
  }

  /**
   * This method comment alter table 'on update' Constraint.
   * 
   * @param input
   *          is create table statement
   * @return input with the constraint options commented out
   */

  private static String doCommentForeignKey(String input) {
    String output = input;
    output = output.replaceAll("(?i)(?<!\\w)(ON\\s+UPDATE\\s+RESTRICT\\s+ENFORCED\\s+ENABLE\\s+QUERY\\s+OPTIMIZATION)(?!\\w)",
        "/* $1 */");
    return output;
  }

  /**
   * This method Put double quotes on order, user and date words that are
   * keywords in Gauss DB, when they appear in select, update, insert, create
   * or alter table and create view or index queries.
   * 
   * @param input
   *          is converted to proper query
   * @return String proper converted query
   */
  private static String doPutQuoteOnGaussKeyword(String input) {
    String output = input;
    // ORDER followed by BY is not quoted, and DATE followed by "(" is not quoted, so sort clauses
    // and date calls survive. e.g. "select order from t order by date" gives select "order" from t
    // order by "date".
    if (output.matches("(?i).*?(?<!\\w)((?:create|alter)\\s+table|select|update|insert|(?:create\\s+(?:view|index)))(?!\\w)(.*?)(?<!\\w)(order(?!\\s+by)|user|date)(?!\\w)(.*)")) {
      output = output.replaceAll("(?i)(?<!\\w)(order(?!\\s+by)|user)(?!\\w)",
          "\"$1\"");
      output = output.replaceAll("(?i)(?<!\\w)(date)(?!\\w|\\s*\\()",
          "\"$1\"");
    }
    return output;
  }
}
