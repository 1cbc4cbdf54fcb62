/*
 * Splits SQL text into statements and pulls comments out of them, leaving numbered placeholders of
 * the form #S#n#E# in the statement text. Each comment is kept in a comment list as
 * "placeholder#~#text", and that list is stored in commentMap. readWithComments splits every input
 * string into lines and tracks, across lines, three things: an open block comment (commentFlag
 * with the innerSQL buffer), an open single-quoted literal, and text left after a ';'. Complete
 * statements are joined into the returned list. commentAdder later swaps the placeholders back for
 * the comment text. commentMap starts null and readWithComments writes to it, so setCommentMap
 * must be called first.
 */
package com.huawei.db.migration.common.handlers;

import com.huawei.db.migration.util.ApplicationPropertyLoader;
import com.huawei.db.migration.util.IGaussDBConstants;
import com.huawei.db.migration.util.ProgressUtil;
import com.huawei.db.migration.util.QueryConversionUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Description :- This is utility class for file type SQL and TXT containing the
 * comments
 * 
 */
public class CommentsHandler {

    private static final String SPLIT_PATTERN = "(\\/\\*)((?:(?!" + System.lineSeparator() + ")\\s*)--)";

    private Map<Integer, List<String>> commentMap = null;

    private Map<String, String> promptMap = null;

    private int commentCount;

    private Pattern splitPattern = Pattern.compile(SPLIT_PATTERN);

    private Pattern commentPattern = Pattern.compile("(?:(.*?)?((?:--.*|\\/\\*.*?\\*\\/))(.*))");

    /**
     * Text after the last ';' of a line whose statement was cut there. getQryLine prefixes it to
     * the next line and then clears it.
     */
    private String leftoverSqlStmt = null;

    private String sqlStmtRead = "";

    /**
     * Set while a single-quoted literal opened on an earlier line is still unclosed. restQryRead
     * holds the text gathered so far.
     */
    private boolean singleQuoteFlag = false;

    /**
     * Key under which comment lists are stored in commentMap. Nothing in this class changes it.
     */
    private int queryCountRead = 1;

    private String queryCommentRead = "";

    private String restQryRead = "";

    public Map<String, String> getPromptMap() {
        return promptMap;
    }

    public void setPromptMap(Map<String, String> promptMap) {
        this.promptMap = promptMap;
    }

    /**
     * the main function which is doing the comment separation and storing it in
     * the comment map
     *
     * @param sql
     *            sql statement
     * @param commentList
     *            list where all the list of comments present in one single
     *            line are stored
     * @param queryList
     *            list of query line
     * @return sql statement left after the comments are separated
     */
    private String commentSeparator(String sql, List<String> commentList, List<String> queryList) {
        // Quote and comment text is masked into these maps so that comment markers inside literals
        // are not taken as comments. Placeholders matching ##QUOTE##n# are put back before text is
        // stored.
        Map<String, String> quoteMap = new LinkedHashMap<>(10);
        Map<String, String> multiCommentMap = new LinkedHashMap<>(10);
        String modifiedSqlStmt = getQuotedComment(sql, quoteMap, multiCommentMap);
        String commentStmt = "";
        String extraWithQuote = "";
        String extra = "";
        String sqlStmt = "";
        boolean flag = false;
        String modifiedSqlTrim = modifiedSqlStmt.trim();
        if (isCommentStatement(modifiedSqlTrim)) {
            commentStmt = QueryConversionUtility.getRplFromMap(modifiedSqlTrim, quoteMap,
                    "(##QUOTE##\\d+#)");
            if (!modifiedSqlTrim.startsWith("--")) {
                int flagCmtIndex = commentStmt.indexOf("*/") + 2;
                int length = commentStmt.length();
                if (flagCmtIndex > 1 && flagCmtIndex < length) {
                    extraWithQuote = commentStmt.substring(flagCmtIndex);
                    commentStmt = commentStmt.substring(0, flagCmtIndex);
                    extra = QueryConversionUtility.getRplFromMap(extraWithQuote, quoteMap,
                            "(##QUOTE##\\d+#)");
                }
            }
            modifiedSqlStmt = "";
            flag = true;
        } else {
            Matcher matcher = commentPattern.matcher(modifiedSqlStmt);
            if (matcher.find()) {
                String groupTwo = matcher.group(2);
                String groupThree = matcher.group(3);
                List<String> list = getModifiedString(groupTwo, groupThree);
                groupTwo = list.get(0);
                groupThree = list.get(1);
                list.clear();
                modifiedSqlStmt = QueryConversionUtility.getRplFromMap(matcher.group(1).trim(), quoteMap,
                        "(##QUOTE##\\d+#)");
                sqlStmt = modifiedSqlStmt;
                commentStmt = QueryConversionUtility.getRplFromMap(groupTwo, quoteMap,
                        "(##QUOTE##\\d+#)");
                extraWithQuote = groupThree;
                extra = QueryConversionUtility.getRplFromMap(extraWithQuote, quoteMap,
                        "(##QUOTE##\\d+#)");
                flag = true;
            }
        }

        if (flag) {
            boolean conditionFlag = (!commentStmt.isEmpty()
                    && updatedSql(commentList, queryList, quoteMap, commentStmt, sqlStmt));
            if (conditionFlag) {
                queryList.add(sql);
                return sql;
            }
            modifiedSqlStmt = doHandleMultipleCmntOnLine(commentList, queryList, modifiedSqlStmt, extra,
                    extraWithQuote);
        } else {
            // A line without a comment goes to queryList as given. The caller pops it again if the
            // line starts a multi-line block comment.
            queryList.add(sql);
        }

        quoteMap.clear();
        multiCommentMap.clear();
        return modifiedSqlStmt;
    }

    private boolean updatedSql(List<String> commentList, List<String> queryList, Map<String, String> quoteMap,
            String commentStmtQuery, String sqlStmtQuery) {

        String commentStmt = commentStmtQuery;
        String sqlStmt = sqlStmtQuery;
        if (!sqlStmt.contains("/*")) {
            commentStmt = doRplSingleToMultiLnCmnt(commentStmt);
        } else if (commentStmt.startsWith("--")) {
            return true;
        }
        if (!sqlStmt.isEmpty()) {
            commentStmt = "\t\t" + commentStmt;
        }
        sqlStmt = appendCmntInSqlStmt(sqlStmt, quoteMap);
        commentList.add("#S#" + commentCount + "#E#" + "#~#" + commentStmt);

        queryList.add(sqlStmt);

        commentCount++;
        return false;
    }

    private List<String> getModifiedString(String groupTwoStr, String groupThreeStr) {
        String groupTwo = groupTwoStr;
        String groupThree = groupThreeStr;
        int len = groupTwo.length();
        int prev = 0;
        int cur = 1;
        int commentcount = 0;
        while (cur < len) {
            char prevch = groupTwo.charAt(prev);
            char currch = groupTwo.charAt(cur);
            if (prevch == '/' && currch == '*') {
                commentcount += 1;
            } else if (prevch == '*' && currch == '/') {
                commentcount -= 1;
            }
            cur += 1;
            prev += 1;
        }
        boolean conditionFlag = (commentcount != 0 && groupThree != null && !groupThree.isEmpty());
        if (conditionFlag) {
            prev = 0;
            cur = 1;
            len = groupThree.length();
            while (cur < len) {
                char prevch = groupThree.charAt(prev);
                char currch = groupThree.charAt(cur);
                if (prevch == '/' && currch == '*') {
                    commentcount += 1;
                } else if (prevch == '*' && currch == '/') {
                    commentcount -= 1;
                }
                if (commentcount == 0) {
                    cur += 1;
                    break;
                }
                cur += 1;
                prev += 1;
            }

            groupTwo = groupTwo + groupThree.substring(0, cur);
            groupThree = groupThree.substring(cur);
        }

        List<String> list = new ArrayList<>();
        list.add(0, groupTwo);
        list.add(1, groupThree);
        return list;
    }

    private boolean isCommentStatement(String modifiedSqlTrim) {
        return modifiedSqlTrim.startsWith("--")
                || (modifiedSqlTrim.startsWith("/*")
                        && modifiedSqlTrim.endsWith("*/"));
    }

    /**
     * Quotes and comments are masked, comment placeholders (##COMMENT##n#) are then restored, and
     * quote placeholders stay in quoteMap for the caller to restore.
     */
    private String getQuotedComment(String sql, Map<String, String> quoteMap, Map<String, String> multiCommentMap) {
        String outputSql = QueryConversionUtility.replacementQuoteComment(sql, quoteMap, multiCommentMap);
        String modifiedSqlStmt = outputSql;
        modifiedSqlStmt = QueryConversionUtility.getRplFromMap(modifiedSqlStmt, multiCommentMap,
                "(##COMMENT##\\d+#)");
        modifiedSqlStmt = QueryConversionUtility.canonicalizeString(modifiedSqlStmt);
        return modifiedSqlStmt;
    }

    /**
     * Handles text that followed a comment on the same line. If that text holds another comment,
     * commentSeparator runs on it recursively. Otherwise it is added to queryList, and its masked
     * form is returned so the caller can count quotes. Blank extra text leaves modifiedSqlStmt
     * unchanged.
     */
    private String doHandleMultipleCmntOnLine(List<String> commentList, List<String> queryList, String modifiedSqlStmt,
            String extra, String extraWithQuote) {
        String extraQry = extra;
        String modifiedSqlStatement = modifiedSqlStmt;
        boolean nxtflag;
        if (extraQry != null && !extraQry.trim().isEmpty()) {
            extraQry = QueryConversionUtility.canonicalizeString(extraQry);
            Matcher matcher = commentPattern.matcher(extraQry);
            nxtflag = matcher.find();
            if (nxtflag) {
                modifiedSqlStatement = commentSeparator(extraQry, commentList, queryList);

            } else {
                modifiedSqlStatement = extraWithQuote;
                queryList.add(extraQry);
            }
        }
        return modifiedSqlStatement;
    }

    /**
     * Appends the placeholder for the current commentCount. A trailing comma stays last, so "a,"
     * becomes "a #S#3#E# ," when commentCount is 3. Otherwise "select 1" becomes "select 1 #S#3#E#
     * " with a trailing space.
     */
    private String appendCmntInSqlStmt(String sqlLine, Map<String, String> quoteMap) {
        String sqlStmt = sqlLine;
        sqlStmt = QueryConversionUtility.canonicalizeString(sqlStmt);

        if (sqlStmt.endsWith(",") && !sqlStmt.contains("--")) {
            if (!sqlStmt.equals(",")) {
                sqlStmt = sqlStmt.substring(0, sqlStmt.lastIndexOf(',')) + " " + "#S#" + commentCount + "#E#" + " "
                        + ",";
            } else {
                sqlStmt = sqlStmt + " " + "#S#" + commentCount + "#E#";
            }
        } else {
            sqlStmt = sqlStmt + " " + "#S#" + commentCount + "#E#" + " ";
        }
        return sqlStmt;
    }

    private String doRplSingleToMultiLnCmnt(String commentLine) {
        String commentStmt = commentLine;
        if (commentStmt.startsWith("--")) {
            commentStmt = commentStmt.replaceFirst("--+", "");
            commentStmt = commentStmt.replaceAll("\\/\\*|\\*\\/", "");
            commentStmt = "/* " + commentStmt + " " + "*/";
        } else {
            Map<String, String> map = new HashMap<>(10);
            commentStmt = QueryConversionUtility.getSingleQuoteMap(commentStmt, map);
            commentStmt = commentStmt.replaceAll("\\/\\*|\\*\\/", "");
            commentStmt = "/*" + commentStmt + "*/";
            commentStmt = QueryConversionUtility.getRplFromMap(commentStmt, map,
                    "(##QUOTE##\\d+#)");
            map.clear();
        }
        return commentStmt;
    }

    public Map<Integer, List<String>> getCommentMap() {
        return commentMap;
    }

    public void setCommentMap(Map<Integer, List<String>> map) {
        commentMap = map;
    }

    /**
     * Updating the queries from commentList
     *
     * @param commentList
     *            list containing each single line comments
     * @param query
     *            output containing the query statements
     * @return output with the comments put back
     */

    public static String commentAdder(List<String> commentList, String query) {
        // commentList is reversed in place, so the caller's list is left in reverse order. Each
        // "placeholder#~#text" entry replaces every occurrence of its placeholder in the output.
        String output = query;
        String[] commentParts = null;
        int replaceCharPosition = 0;
        Collections.reverse(commentList);
        for (String commentPlace : commentList) {
            commentParts = commentPlace.split("#~#");
            if (commentParts.length > 1) {
                replaceCharPosition = output.indexOf(commentParts[0]);
                // Position just after the inserted text, taken from the first occurrence. If the
                // inserted comment ended with a newline and a space follows, that space is deleted
                // so the next line starts at column zero.
                replaceCharPosition += commentParts[1].length();
                output = output.replace(commentParts[0], commentParts[1]);
            }

            if (output.length() >= replaceCharPosition + 1
                    && output.charAt(replaceCharPosition) == ' '
                    && output.charAt(replaceCharPosition - 1) == '\n') {
                output = output.substring(0, replaceCharPosition) + "" + output.substring(replaceCharPosition + 1);
            }
        }
        return output;
    }

    /**
     * Pops the last queryList entry, or returns null on an empty list.
     */
    private String removeCommentFromQuery(List<String> queryList) {
        String returnStr = null;
        int listSize = queryList.size();
        if (listSize >= 1) {
            returnStr = queryList.remove(listSize - 1);
        }
        return returnStr;
    }

    private String endHandleMultiLineComment(int queryCount, int multiLineCommentNumber, String sqlStmt,
            StringBuffer innerSQL, List<String> commentList, List<String> queryList) {
        int commentStartCount;
        int commentEndCount;
        int diffComment;
        boolean commentCntFlag = false;
        String stmt = sqlStmt;
        innerSQL.append(IGaussDBConstants.NEW_LINE);
        if (QueryConversionUtility.containsCheck(stmt, "*/")) {
            commentCntFlag = true;
            String comment = stmt.substring(0, stmt.indexOf("*/") + 2);
            innerSQL.append(comment);
            String innerSQLStr = innerSQL.toString();
            commentStartCount = QueryConversionUtility.countOccurrencesOfSubstring(innerSQLStr, "/*");
            commentEndCount = QueryConversionUtility.countOccurrencesOfSubstring(innerSQLStr, "*/");
            diffComment = commentStartCount - commentEndCount;
            if (diffComment == 0) {
                queryList.add("#S#" + multiLineCommentNumber + "#E#");
            } else {
                while (diffComment > 0 && !QueryConversionUtility.isGaus100()) {
                    innerSQL.append("*/");
                    diffComment--;
                }
                queryList.add("#S#" + multiLineCommentNumber + "#E#");
            }
        }
        String queryComment = null;
        if (commentCntFlag) {
            String commentStmt = null;
            String innerSQLStr = innerSQL.toString();
            if (innerSQLStr.startsWith("/**")) {
                commentStmt = IGaussDBConstants.NEW_LINE + innerSQLStr + IGaussDBConstants.NEW_LINE;
            } else {
                commentStmt = innerSQLStr + IGaussDBConstants.NEW_LINE;
            }
            commentList.add("#S#" + multiLineCommentNumber + "#E#" + "#~#" + commentStmt);

            // Stores the live commentList, not a copy, so later additions also appear in the map.
            commentMap.put(queryCount, commentList);
            int commentIndex = stmt.indexOf("*/") + 2;
            queryComment = stmt.substring(commentIndex);
        }
        return queryComment;
    }

    private void startHandleMultiLineComment(String sqlStmt, StringBuffer innerSQL, boolean removeComment,
            List<String> queryList) {
        String sqlStatement = null;
        String queryInComment = "";
        if (removeComment) {
            sqlStatement = removeCommentFromQuery(queryList);
        }
        if (sqlStatement == null) {
            sqlStatement = sqlStmt;
        }
        if (sqlStatement.startsWith("/*")) {
            innerSQL.append(sqlStatement);
            sqlStatement = "";
        } else {
            int startIndex = sqlStatement.indexOf("/*");
            innerSQL.append("/*").append(" ");
            innerSQL.append(QueryConversionUtility.replace(
                    sqlStatement.substring(startIndex), "\\/\\*|\\*\\/", "", true));
            if (startIndex <= sqlStatement.length()) {
                queryInComment = sqlStatement.substring(0, startIndex);
            }
        }
        if (!queryInComment.trim().isEmpty()) {
            queryList.add(queryInComment);
        }
    }

    /**
     * Processes every line in order and returns one string per statement, each with placeholders
     * in place of its comments. promptMap is replaced on each call. commentCount, leftoverSqlStmt
     * and the quote-tracking fields are not reset, so they carry over between calls.
     */
    @SuppressWarnings("squid:S3776")
    public List<String> readWithComments(List<String> inputSqlList, String lastComment, String migrateTask) {

        List<String> queryList = new ArrayList<>(10);

        List<String> commentList = new ArrayList<>(10);

        StringBuffer innerSQL = new StringBuffer(IGaussDBConstants.STRING_BUFFER_INIT);

        List<String> sqlList = new ArrayList<>(10);

        LinkedHashMap<String, String> quoteMap = new LinkedHashMap<>(10);

        promptMap = new LinkedHashMap<>(10);
        String[] splitQry;
        String queryLine = "";
        boolean commentFlag = false;
        for (String sqlQry : inputSqlList) {
            splitQry = getSplitQuery(sqlQry);
            for (int iIndex = 0; iIndex < splitQry.length; iIndex++) {
                queryLine = splitQry[iIndex];
                queryLine = getQryLine(queryLine);
                if (!queryLine.isEmpty() && !commentFlag) {
                    sqlStmtRead = commentSeparator(queryLine, commentList, queryList);
                    // An odd count of ' means a literal opens or closes on this line. A first odd
                    // line saves its text and skips the rest of the loop. Later even lines are
                    // appended while the literal stays open. The next odd line closes it, and the
                    // joined text is then processed as one line.
                    int singleQtCnt = QueryConversionUtility.countOccurrencesOfSubstring(sqlStmtRead, "'");
                    if (!singleQuoteFlag) {
                        if (singleQtCnt % 2 != 0) {
                            doChangeTheRestQryIfCntOdd();
                            continue;
                        }
                    } else {
                        if (singleQtCnt % 2 == 0) {
                            doChangeTheRestQryIfCntEven(restQryRead);
                            continue;
                        }
                        doChangeTheRestQryBasedOnFlag(restQryRead);
                    }

                } else {
                    sqlStmtRead = queryLine;
                }
                String sqlWithQuotePattern = QueryConversionUtility.getSingleDoubleQuoteMap(sqlStmtRead, quoteMap);
                if (commentFlag && sqlWithQuotePattern.contains("*/")) {
                    queryCommentRead = endHandleMultiLineComment(queryCountRead, commentCount, sqlStmtRead, innerSQL,
                            commentList, queryList);
                    if (queryCommentRead != null) {
                        // After a closed comment, the remaining text may finish the statement or
                        // open another comment. The helper returns the new buffer, flag and list
                        // in an array because reassigning its parameters would not reach this
                        // method.
                        Object[] objStore = doHandleCommentsInDifferentStages(innerSQL, commentFlag, queryCommentRead,
                                queryList, commentList, doSelectTheDelimiterBasedOnMigTask(migrateTask), queryCountRead,
                                sqlList);
                        innerSQL = (StringBuffer) objStore[0];
                        commentFlag = (Boolean) objStore[1];
                        if (objStore[2] instanceof List) {
                            queryList = (List) objStore[2];
                        }
                    }
                } else if (commentFlag) {
                    innerSQL.append(IGaussDBConstants.NEW_LINE).append(sqlStmtRead);
                } else if (sqlWithQuotePattern.contains("/*")
                        || sqlWithQuotePattern.contains("/**")) {
                    startHandleMultiLineComment(sqlStmtRead, innerSQL, true, queryList);
                    commentFlag = true;
                } else if (!commentFlag) {
                    commentFlag = handleCommentFlag(queryList, commentList, queryCountRead, sqlStmtRead,
                            sqlWithQuotePattern, sqlList, getSeparatorPattern(migrateTask),
                            doSelectTheDelimiterBasedOnMigTask(migrateTask), queryLine, commentFlag,
                            getCommentQuery(queryLine));
                }
                quoteMap.clear();
            }
        }
        // Flushes whatever statement is still unfinished when the input ends.
        updateCommentMap(lastComment, queryList, commentList, queryCountRead, sqlList);

        innerSQL.setLength(0);
        return sqlList;
    }

    /**
     * This method will check and return the query line
     * 
     * @return queryLine
     */
    public String getQryLine(String qryLine) {
        String queryLine = qryLine;
        if (QueryConversionUtility.isGaus100() && QueryConversionUtility.containsCheck(queryLine, "parallel")) {
            queryLine = queryLine.replaceAll("(?i)(.*)\\/\\*\\s*\\+\\s*parallel\\s*\\(.*?\\*\\/(.*)", "$1 $2");
        }
        queryLine = doCheckForStartsWithPromptKeyword(queryLine);
        if (leftoverSqlStmt != null && !leftoverSqlStmt.trim().isEmpty()) {
            queryLine = doUpdateTheQueryLine(queryLine);
        }
        return queryLine;
    }

    private String doUpdateTheQueryLine(String queryLine) {
        String qryLine = queryLine;
        qryLine = leftoverSqlStmt + " " + qryLine;
        leftoverSqlStmt = "";
        return qryLine;
    }

    /**
     * Reads the "<task>Delimiter" property. When the queryDelimiter property is "/" and the task
     * is "query", ';' is used instead.
     */
    private String doSelectTheDelimiterBasedOnMigTask(String migrateTask) {
        String delimiter = ApplicationPropertyLoader.getStringProperty(migrateTask + "Delimiter");
        boolean replaceSlash = "/"
                .equals(ApplicationPropertyLoader.getStringProperty("queryDelimiter"))
                && migrateTask.equalsIgnoreCase("query");
        if (replaceSlash) {
            delimiter = ";";
        }
        return delimiter;
    }

    /**
     * The literal is still open, so the line is appended to the saved text with no separator
     * between them.
     */
    private void doChangeTheRestQryIfCntEven(String restQry) {
        sqlStmtRead = restQryRead + sqlStmtRead;
        restQryRead = sqlStmtRead;
    }

    private void doChangeTheRestQryIfCntOdd() {
        singleQuoteFlag = true;
        restQryRead = sqlStmtRead;
    }

    private void doChangeTheRestQryBasedOnFlag(String restQry) {
        singleQuoteFlag = false;
        sqlStmtRead = restQryRead + sqlStmtRead;
        restQryRead = "";
    }

    /**
     * Outside isGaus100, a line starting with "spool" is wrapped as a block comment, and the first
     * "prompt" is turned into "\echo". Each prompt line is then replaced whole by a placeholder,
     * so "prompt done" returns "##~PR0~##" mapped to "\echo done".
     */
    private String doCheckForStartsWithPromptKeyword(String input) {
        String output = input.trim();
        if (!QueryConversionUtility.isGaus100()
                && QueryConversionUtility.toLower(output).startsWith("spool")) {
            output = output.trim().replaceFirst("(?i)spool\\s+.*", "/*$0*/");
        }
        if (QueryConversionUtility.toLower(output).startsWith("prompt")) {
            if (!QueryConversionUtility.isGaus100()) {
                output = output.replaceFirst("(?i)prompt", "echo");
                output = "\\" + output;
            }
            output = doPutUserDefinedQuoteIntoMap(output);
        }
        return output;
    }

    /**
     * The key uses the current map size, so keys are numbered 0, 1, 2 in input order within one
     * read. Null input returns null and stores nothing.
     */
    private String doPutUserDefinedQuoteIntoMap(String inputSql) {
        String quote = null;
        int size = promptMap.size();
        if (inputSql != null) {
            quote = "##~PR" + size + "~##";
            promptMap.put(quote, inputSql);
        }
        return quote;
    }

    private Object[] doHandleCommentsInDifferentStages(StringBuffer innerSQL, boolean commentFlag, String queryComment,
            List<String> queryList, List<String> commentList, String delimiter, int queryCount,
            List<String> sqlList) {
        Object[] objStore = new Object[3];
        innerSQL = new StringBuffer();
        commentFlag = false;
        // endHandleMultiLineComment used commentCount as this comment's placeholder number, so it
        // is advanced here before any later comment is numbered.
        commentCount++;
        queryComment = QueryConversionUtility.canonicalizeString(queryComment);
        // Text with no further comment is added to the statement, and a trailing delimiter
        // completes the statement at once.
        if (!queryComment.contains("/*")
                && !queryComment.contains("--")) {
            if (!queryComment.trim().isEmpty()) {
                queryList.add(queryComment);
            }
            if (queryComment.trim().endsWith(delimiter)) {
                queryList = handleDelimiterCase(queryList, commentList, queryCount, sqlList);
                commentFlag = false;
            }
        } else {
            commentFlag = doHandleMultiLineComments(queryList, commentList, queryComment, innerSQL, commentFlag);
        }
        objStore[0] = innerSQL;
        objStore[1] = commentFlag;
        objStore[2] = queryList;
        return objStore;
    }

    private boolean doHandleMultiLineComments(List<String> queryList, List<String> commentList, String queryComment,
            StringBuffer innerSQL, boolean commentFlag) {
        boolean flag = commentFlag;
        if (!queryComment.contains("*/")
                && !queryComment.contains("--")) {
            startHandleMultiLineComment(queryComment, innerSQL, false, queryList);
            flag = true;
        } else {
            commentSeparator(queryComment, commentList, queryList);
        }
        return flag;
    }

    /**
     * updating our comment based on the last divided line comment
     *
     * @param lastComment
     *            last comment which was left while processing
     * @param queryList
     *            query list which was divided in comments
     * @param commentList
     *            comment list which was processed for comments
     */
    private void updateCommentMap(String lastComment, List<String> queryList, List<String> commentList, int queryCount,
            List<String> sqlList) {
        // Remaining fragments are joined with spaces as the final statement. A non-empty
        // lastComment is attached to the last statement under the fixed placeholder "#S#1000##E#",
        // but only when queryCount is below the comment list's size.
        List<String> commentListQry = commentList;
        if (lastComment == null) {

            if (!queryList.isEmpty()) {
                sqlList.add(String.join(" ", queryList));

                commentMap.put(queryCount, commentListQry);

            }
        } else {
            if (!queryList.isEmpty()) {
                sqlList.add(String.join(" ", queryList));
                commentMap.put(queryCount, commentListQry);
            }
            if (!lastComment.isEmpty() && commentMap != null && queryCount < commentListQry.size()) {
                commentListQry = commentMap.get(queryCount);
                String query = sqlList.get(sqlList.size() - 1);
                sqlList.remove(sqlList.size() - 1);
                query = query + "#S#1000##E#";
                sqlList.add(query);
                commentListQry.add("#S#1000##E##~#" + IGaussDBConstants.NEW_LINE + lastComment);
                commentMap.put(queryCount, commentListQry);
            }
        }
    }

    /**
     * This method will handle the comment flags and queryList
     * 
     * @return commentFlag
     */
    @SuppressWarnings("squid:S00107")
    private boolean handleCommentFlag(List<String> queryList, List<String> commentList, int queryCount, String sqlStmt,
            String sqlWithQuotePattern, List<String> sqlList, String separatorPattern, String delimiter,
            String queryLine, boolean flagComment, String commentQuery) {
        // Decides whether the current line completes a statement. The trailing "--" comment is
        // removed before the line is tested against separatorPattern, and a delimiter inside that
        // comment does not count. Alternatively, the line without its comment may contain the
        // delimiter. Either way, the joined statement is flushed when the masked line contains the
        // delimiter and either the joined text matches the pattern or the delimiter is ';'.
        boolean commentFlag = flagComment;
        String sqlStmtQry = sqlStmt;
        if ((queryLine.replace(commentQuery, "").matches(separatorPattern)
                && !commentQuery.trim().endsWith(delimiter))
                || sqlStmtQry.replace(commentQuery, "").trim().contains(delimiter)) {
            if ("*/".equals(queryLine.trim()) && !queryList.isEmpty()) {
                sqlStmtQry = queryList.remove(queryList.size() - 1).replace("*/", "");
                queryList.add(sqlStmtQry);
            }
            String sqlQuery = String.join(" ", queryList);
            if (sqlWithQuotePattern.trim().contains(delimiter)
                    && (sqlQuery.trim().matches(separatorPattern) || ";".equals(delimiter))) {
                // When the delimiter is not at the end of the line, the text after the last ';'
                // of the last fragment waits for the next line, and the statement is cut after its
                // last ';'. For example, "select 1; select 2" keeps " select 2".
                if (!sqlStmtQry.trim().endsWith(delimiter)) {
                    String origInput = queryList.size() > 0 ? queryList.get(queryList.size() - 1) : sqlStmtQry;
                    int semiColonIndex = origInput.lastIndexOf(";") + 1;
                    leftoverSqlStmt = origInput.substring(semiColonIndex);

                    int sqlIndex = sqlQuery.lastIndexOf(";");
                    sqlQuery = sqlQuery.substring(0, sqlIndex + 1);
                }
                updateSqlList(commentList, sqlQuery, queryCount, sqlList, queryList);
                commentFlag = false;
            }
        }

        if (sqlWithQuotePattern.contains("*/") && !queryList.isEmpty()) {
            sqlStmtQry = queryList.remove(queryList.size() - 1).replace("*/", "");
            queryList.add(sqlStmtQry);
        }

        return commentFlag;
    }

    private void updateSqlList(List<String> commentList, String sqlQuery, int queryCount, List<String> sqlList,
            List<String> queryList) {
        if (!commentList.isEmpty()) {
            commentMap.put(queryCount, commentList);
        }
        // Progress is printed when the statement count is a multiple of 100, including before the
        // first statement.
        if (sqlList.size() % 100 == 0) {
            ProgressUtil.printProgress();
        }
        sqlList.add(sqlQuery);
        queryList.clear();
    }

    /**
     * Flushes the statement and returns the same, now empty, list. The comment list is stored even
     * when empty, unlike in updateSqlList.
     */
    private List<String> handleDelimiterCase(List<String> queryList, List<String> commentList, int queryCount,
            List<String> sqlList) {
        commentMap.put(queryCount, commentList);

        sqlList.add(String.join(" ", queryList));
        queryList.clear();
        return queryList;
    }

    private String getCommentQuery(String queryLine) {
        String commentQuery = "";
        if (queryLine.contains("--") && !queryLine.contains("/*")) {
            Pattern pattern = Pattern.compile("(--.*)");
            Matcher matcher = pattern.matcher(queryLine);
            if (matcher.find()) {
                commentQuery = matcher.group(1);
            }
        }
        return commentQuery;
    }

    private String[] getSplitQuery(String sqlQry) {
        String sqlQuery = sqlQry;
        Matcher commentMatcher = splitPattern.matcher(sqlQuery);
        if (commentMatcher.find()) {
            String group1 = commentMatcher.group(1);
            String group2 = commentMatcher.group(2);
            sqlQuery = sqlQuery.replace(group1 + group2, group1 + IGaussDBConstants.NEW_LINE + group2);
        }
        // Only the first split-pattern match is used to pick the text. String.replace then splits
        // every identical occurrence of that text before the line split.
        String[] splitQry = sqlQuery.split(IGaussDBConstants.NEW_LINE);
        return splitQry;
    }

    private String getSeparatorPattern(String migrateTask) {
        // With matches(), the ';' must be followed only by whitespace and an optional '/', so
        // "select 1;" and "select 1; /" match but "select 1; x" does not. The blogic form requires
        // "end", an optional name, ';', any placeholders, and then '/', as in "END p; #S#4#E# /".
        String separatorPattern = ".*?(;)\\s*\\/?";
        if (migrateTask.equalsIgnoreCase("blogic")) {
            // for handling the comment separators within procedure or functions
            separatorPattern = "(?i).*end\\s*(\\w+\\s*)?;\\s*(?:#s#\\d+#e#\\s*)*?\\/";
        }
        return separatorPattern;
    }

    /**
     * Replacing the value of quoteMap with the sql list value
     *
     * @param inputSqlList
     *            sql input file without comments
     * @param quoteMap
     *            map containing all the previous quotes and comments present
     *            inside sql statement
     * @return sql statement with comments
     */
    @SuppressWarnings("squid:S1854")
    public static List<String> replacementForQuote(List<String> inputSqlList, Map<String, String> quoteMap,
            String quotePattern) {
        // The list is updated in place and the same instance is returned.
        for (int jIndex = 0; jIndex < inputSqlList.size(); jIndex++) {
            String query = inputSqlList.get(jIndex);
            query = QueryConversionUtility.getRplFromMap(query, quoteMap, quotePattern);
            inputSqlList.set(jIndex, query);
        }
        return inputSqlList;

    }
}
