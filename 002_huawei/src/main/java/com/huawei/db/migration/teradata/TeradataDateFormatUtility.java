/*
 * Rewrites SQL text with regular expressions: FORMAT clauses in CAST expressions become TO_CHAR,
 * LPAD, TO_TIMESTAMP or mig_fn_castasint calls, date subtractions are wrapped in placeholder
 * tokens, and bare DATE keywords and quoted date literals are reshaped. changeDateFormatFns is the
 * main entry. It masks $-expressions, calls doReplaceDateFormats and then restores the masked
 * text. doReplaceDateFormats runs its passes in a fixed order, each taking the string the previous
 * one returned, so later passes see text that earlier passes have already rewritten. The
 * schemeType field is set once by the constructor and picks the pattern used for bare FORMAT
 * clauses. getFrom, doUserEnvironmentDate, dateTypeCasting and dateTypeCastDollar are independent
 * public rewrites that take no part in that chain.
 */
package com.huawei.db.migration.teradata;

import com.huawei.db.migration.exception.MigrationServiceException;
import com.huawei.db.migration.util.ErrorLoggerUtility;
import com.huawei.db.migration.util.FeatureLoader;
import com.huawei.db.migration.util.IGaussDBConstants;
import com.huawei.db.migration.util.MessageLoader;
import com.huawei.db.migration.util.QueryConversionUtility;
import com.huawei.db.migration.util.QueryUtilityExt;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * For Teradata class for formatting according to date.
 *
 */
public class TeradataDateFormatUtility {

    /** CAST AS INTEGER pattern. */
    private static final Pattern PATTERN_CAST_AS_INT = Pattern
            .compile("(?i)(?:\\s*#s#\\d+#e#\\s*)*\\((.*)"
                    + "(\\s*as\\s*(integer|int|decimal))");

    /** To match all Z in format. */
    private static final Pattern PATTERN_Z_ALL = Pattern
            .compile("(?i)^\\'?Z+(Z|(?:\\s*\\(\\s*)\\d+(?:\\s*\\)\\s*))\\'?\\s*\\)?$");

    /** To match all 9 in format. */
    private static final Pattern PATTERN_9_ALL = Pattern
            .compile("(?i)^\\'?9+(9|(?:\\s*\\(\\s*)\\d+(?:\\s*\\)\\s*))\\'?\\s*\\)?$");

    /** To match Z with 9 in format. */
    private static final Pattern PATTERN_Z_WITH_9 = Pattern
            .compile("(?i)(Z+)(\\(\\d+\\))?(9+)(\\(\\d+\\))?.?"
                    + "((9+)(\\(\\d+\\))?)?");

    /** Middle part date format processing. */
    private static final Pattern PATTERN_DATE_FORMAT = Pattern
            .compile("(?i)(\\|\\||concat\\s*\\(|substr\\s*\\(|rpad\\s*\\(|"
                    + "lpad\\s*\\()\\s*cast\\s*\\(");

    /**
     * Matches a function argument that ends in AS DATE FORMAT 'a-b-c'), where the format is three
     * word groups joined by an optional - or /. Group 1 is the FORMAT keyword and group 2 is the
     * quoted format with its closing bracket; doRplDateFormatAsDate splits the argument at group
     * 1.
     */
    private static final Pattern PATTERN_DATE_INNER = Pattern
            .compile("(?i).*as\\s+date\\s+(format\\s*)"
                    + "('\\w+(?:-|/)?\\w+(?:-|/)?\\w+'\\s*\\))\\s*$");

    /**
     * Matches "left - right", where either side may be wrapped in CAST( ... AS DATE) and #S#n#E#
     * tokens may appear between the parts. doDateSubtraction reads these groups: 4 spans from the
     * left operand through the right side, 5 is the left operand, 7 and 15 are the left and right
     * "AS DATE)", and 13 is the right operand (a CASE...END, a call, MAX(...), a quoted literal or
     * a name).
     */
    private static final Pattern DATE_SUB_PATTERN = Pattern.compile(
            "(?i)(CAST)?\\s*(#S#\\d+#E#\\s*)*\\(?\\s*(#S#\\d+#E#\\s*)*"
                    + "((\\w+\\s*\\([\\w\\,\\s]+\\)|\\'\\d+?\\'|\\'?#*\\w+\\.?"
                    + "\\w*#*\\d*#*\\'?|\\$?\\'\\$?\\{?\\w+\\}?\\')\\s*(#S#\\d+#E#\\s*)*"
                    + "(AS\\s*DATE\\))?(#S#\\d+#E#\\s*)*\\s*\\-\\s*"
                    + "(#S#\\d+#E#\\s*)*(CAST)?\\s*(#S#\\d+#E#\\s*)*\\(?\\s*"
                    + "(#S#\\d+#E#\\s*)*(case(?:.*?)end|\\w+\\s*\\([\\w\\,\\s]+\\)|MAX\\s*\\(.*?\\)|\\'\\d.*?\\'|\\'?#*\\w+"
                    + "(?:\\(.*?\\)\\s*\\))?\\.?\\w*#*\\d*#*\\'?|\\$?\\'\\$?\\{?\\w+\\}?\\')"
                    + "\\s*(#S#\\d+#E#\\s*)*(AS\\s*DATE\\))?)(#S#\\d+#E#\\s*)*\\s*");

    /**
     * Logger instance for current class.
     */
    private static final Logger logger = LogManager
            .getLogger(TeradataDateFormatUtility.class);

    private static final String STR_9 = "9";

    /** Based on this type we have changed conditions. */
    private final String schemeType;

    /** Constructor for current class. */
    public TeradataDateFormatUtility() {
        // The default mode "query" makes doReplaceDateFormats use qryPtrn for bare FORMAT clauses.
        this.schemeType = "query";
    }

    /** Constructor with scheme param. */
    public TeradataDateFormatUtility(final String schemeType) {
        // Only "schema", compared case-insensitively, changes behaviour; any other value,
        // including null, acts like "query".
        this.schemeType = schemeType;
    }

    /**
     * Special processing for date format.
     * 
     * @param query
     *            Input
     * @return if found then modified
     */
    public String getFrom(final String query) {
        // Finds EXTRACT( ... FROM DATE ...), where DATE is not preceded by "as " and not followed
        // by FORMAT; group 1 is the FROM keyword. The pattern is compiled again on every call.
        final Pattern fromPttrn = Pattern.compile("(?i)(?<!\\w)extract"
                + "(?!\\w)\\s*(?:#S#\\d+#E#\\s*)*\\(.*?(?<!\\w)(from)(?!\\w)\\s*"
                + "(?<!\\w|as\\s)(date)(?!\\w|\\s+format)(.*?)\\)");

        final Matcher fromMtchr = fromPttrn.matcher(query);
        final StringBuffer sb = new StringBuffer(IGaussDBConstants.STRING_BUFFER_INIT);
        int startIndex = 0;
        // Only the FROM keyword is swapped for the ~DT~SB~PTRN~ token, and the text around it is
        // copied unchanged, so "EXTRACT(YEAR FROM DATE)" becomes "EXTRACT(YEAR ~DT~SB~PTRN~
        // DATE)".
        while (fromMtchr.find()) {
            int beginIndex = fromMtchr.start(1);
            final int endIndex = fromMtchr.end(1);
            sb.append(query.substring(startIndex, beginIndex));
            sb.append("~DT~SB~PTRN~");
            startIndex = endIndex;
        }
        // Copies the tail after the last match; with no match, startIndex is 0 and the query comes
        // back unchanged.
        sb.append(query.substring(startIndex));
        return sb.toString();
    }

    /**
     * Builds the replacement for a format that begins with Z. An all-Z format yields an LPAD call
     * padded with spaces, a run of Z followed by 9s yields a TO_CHAR call, and any other shape
     * throws. strToReplaceInFunctionInp is either the literal "LPAD" (from doGetReplacementStr) or
     * a prefix that ends in ")," (from doFindReplacementStr), and the two are assembled
     * differently.
     */
    private String getZFormatString(final String neededString,
            String quoteStringInp, final String function,
            String strToReplaceInFunctionInp)
            throws MigrationServiceException {
        String quoteString = quoteStringInp;
        String strToReplaceInFunction = strToReplaceInFunctionInp;
        // If neededString holds "( ... AS INTEGER|INT|DECIMAL", the column is the text between the
        // bracket and the last such AS, because .* is greedy; otherwise the whole neededString is
        // used as the column.
        Matcher colMatcher = PATTERN_CAST_AS_INT.matcher(neededString);
        final boolean hasCast = colMatcher.find();
        String columnName = (hasCast) ? colMatcher.group(1) : neededString;
        final StringBuffer formatQuotedStr = new StringBuffer(IGaussDBConstants.STRING_BUFFER_INIT);
        String zString = null;
        // Removes "')" and all quotes so the anchored patterns see the bare format; for example
        // "'ZZZ')" becomes "ZZZ".
        quoteString = quoteString.replace("')", "").replace("'", "").trim();
        Matcher zStringMatcher = PATTERN_Z_ALL.matcher(quoteString);
        if (zStringMatcher.find()) {
            zString = zStringMatcher.group(1);
            // For "ZZZ" the greedy Z+ leaves group 1 as a single "Z", so the width is the string
            // length, 3. For "Z(5)" group 1 is "(5)", so the else branch takes the width 5 from
            // inside the brackets.
            if ("Z".equalsIgnoreCase(zString)) {
                formatQuotedStr.append(quoteString.length());
            } else {
                zString = zString.substring(zString.indexOf('(')
                        + 1, zString.indexOf(')'));
                formatQuotedStr.append(zString);
            }
            StringBuffer buffer = new StringBuffer(IGaussDBConstants.STRING_BUFFER_INIT);

            // A caller that passes "LPAD" gets "LPAD(neededString," followed by the width; any
            // other caller's prefix is used as given.
            if ("LPAD".equalsIgnoreCase(strToReplaceInFunction)) {
                buffer.append(strToReplaceInFunction)
                        .append("(").append(neededString)
                        .append(",");
            } else {
                buffer.append(strToReplaceInFunction);
            }

            // Appends the width and a single-space pad, for example "5,' ')".
            buffer.append(formatQuotedStr.toString()).append(",")
                    .append("'").append(" ")
                    .append("'").append(")");
            if ("LPAD"
                    .equalsIgnoreCase(strToReplaceInFunction)) {
                // The LPAD caller receives the complete call, such as "LPAD(expr,5,' ')".
                return buffer.toString();
            }
            strToReplaceInFunction = buffer.toString();
            // Otherwise the matched function text inside neededString is swapped for prefix +
            // width + ",' ')" and the result is prefixed with "LPAD(".
            return "LPAD("
                    + neededString.replace(function, strToReplaceInFunction);
        } else {
            // Handles Z digits followed by 9 digits with an optional fraction. Groups 1 and 3 are
            // the Z and 9 runs, groups 2 and 4 their optional "(n)" counts, and groups 6 and 7 the
            // fractional 9 run and its count.
            zStringMatcher = PATTERN_Z_WITH_9.matcher(quoteString);
            if (zStringMatcher.find()) {
                final String zStringAll = zStringMatcher.group(1);
                final String zStringBracket = zStringMatcher.group(2);
                final String zNineAll = zStringMatcher.group(3);
                final String zNineBracket = zStringMatcher.group(4);
                final String zNineDecAll = zStringMatcher.group(6);
                final String zNineDecBracket = zStringMatcher.group(7);
                // Counts come from "(n)" when it is present, otherwise from the length of the run.
                // For "ZZ99.99" the counts are 2, 2 and 2.
                int zCount = getCharCount(zStringAll, zStringBracket);
                int nineCount = getCharCount(zNineAll, zNineBracket);
                int nineDecCount = getCharCount(zNineDecAll, zNineDecBracket);
                formatQuotedStr.append("TO_CHAR(").append(columnName).append(",")
                        .append("'");
                // Each Z becomes 9 and each leading 9 becomes 0, so "ZZ99.99" produces
                // TO_CHAR(col,'9900.00').
                formatQuotedStr.append(
                        getRepeatString(zCount, STR_9)).append(getRepeatString(
                                nineCount, "0"));
                // The "." and fraction digits are written only when a fractional 9 run was
                // captured; a missing group 6 counts as 0.
                if (nineDecCount > 0) {
                    formatQuotedStr.append(".").append(
                            getRepeatString(nineDecCount, "0"));
                }
                formatQuotedStr.append("'")
                        .append(")");
                return formatQuotedStr.toString();
            } else {
                // A format that is neither all Z nor Z followed by 9 ends the conversion with this
                // exception, which reaches the caller of changeDateFormatFns.
                throw new MigrationServiceException(
                        "Unsupported format");
            }
        }
    }

    /**
     * Counts the digits of a format part, taken from the bracket value when
     * present, otherwise from the length of the repeated characters.
     */
    private int getCharCount(final String allString,
            final String bracketStringInp) {
        int count = 0;
        String bracketString = bracketStringInp;
        // With no bracket count, the count is the trimmed length of the run. A null run, which
        // comes from an optional group that did not match, gives 0.
        if (bracketString == null || bracketString.isEmpty()) {
            if (allString != null) {
                count = allString.trim().length();
            }
        } else {
            // Strips the brackets so that "(12)" parses as 12.
            bracketString = bracketString.trim()
                    .replace("(", "")
                    .replace(")", "");
            try {
                count = Integer.parseInt(bracketString);
            } catch (final NumberFormatException e) {
                logger.error(ErrorLoggerUtility.getExceptionDetails(e)
                        + " Error while converting from string to int"
                        + " for value= " + bracketString);
                // The pattern allows only digits, so this is reached only when the digits exceed
                // the int range; the error is logged and rethrown as a MigrationServiceException.
                throw new MigrationServiceException(
                        "NumberFormatException while converting from string to int");
            }
        }
        return count;
    }

    /**
     * Rewrites CAST(expr AS INT|INTEGER [FORMAT '...']) as mig_fn_castasint(expr). Quoted literals
     * are first replaced by ~~QUOTETEMP~~n# placeholders so that the patterns cannot match inside
     * them, and they are restored at the end.
     */
    private String doReplaceCastAsInt(final String inputQuery)
            throws MigrationServiceException {
        String outputQuery = inputQuery;
        final Map<String, String> quoteMap = new LinkedHashMap<>(10);
        outputQuery = QueryConversionUtility.getSingleQuoteMap(outputQuery,
                quoteMap, "~~QUOTETEMP~~");
        // Group 1 is "cast(" or "cast(cast(" together with tokens, and group 2 holds those tokens.
        // Group 3 is the expression, which cannot contain "cast", and group 4 is its last
        // character. Group 5 is AS INT/INTEGER with group 6 its tokens, and groups 7 and 8 are the
        // optional FORMAT clause and its text.
        final Pattern pattern = Pattern.compile(
                "(?i)((?<!\\w)(?:cast(?:\\s{0,}\\(\\s{0,}cast)?)"
                        + "(?!\\w)\\s*((?:#S#\\d+#E#\\s*)*)\\()\\s*"
                        + "(((?!cast).)*)((?<!\\w)as"
                        + "(?!\\w)\\s*((?:#S#\\d+#E#\\s*)*)(?<!\\w)"
                        + "(?:int|integer)(?!\\w)\\s*(?:#S#\\d+#E#\\s*)*)"
                        + "((?<!\\w)format(?!\\w)\\s*(?:#S#\\d+#E#\\s*)*\\'?(.*?)\\'?)?"
                        + "\\s*(?:#S#\\d+#E#\\s*)*\\)",
                Pattern.CASE_INSENSITIVE);
        final Matcher matcher = pattern.matcher(outputQuery);

        final StringBuffer sb = new StringBuffer(IGaussDBConstants.STRING_BUFFER_INIT);
        int startIndex = 0;
        int endIndex = 0;
        while (matcher.find()) {
            int beginIndex = matcher.start();
            // start(4) is the position of the last character of the expression, or -1 when the
            // expression is empty. QueryUtilityExt.findIndex searches for "cast" from that
            // position.
            final int index = matcher.start(4);
            List<Integer> list = QueryUtilityExt.findIndex(index, outputQuery,
                    "cast");
            // With two or more positions, the second becomes the start of the span to rewrite.
            // doInfoLog does something only when that position is -1.
            if (list.size() > 1) {
                beginIndex = list.get(1).intValue();
                outputQuery = doInfoLog(outputQuery, quoteMap, beginIndex);
            }
            endIndex = matcher.end();
            final String preString = outputQuery.substring(startIndex,
                    beginIndex);
            sb.append(preString);
            final String castSubString = " "
                    + outputQuery.substring(beginIndex, endIndex);
            String substring = castSubString;
            // Inside CREATE TABLE statements, a FORMAT followed by a masked quote is removed from
            // the span before conversion.
            if (outputQuery.matches("(?i).*(?<!\\w)create(?!\\w)\\s+"
                    + "(?<!\\w)table(?!\\w).*")) {
                substring = substring.replaceFirst(
                        "(?i)FORMAT\\s*~~QUOTETEMP~~\\d+#", "");
            }
            String castStr = matcher.group(1);
            final String comment1 = matcher.group(2);
            String columnName = matcher.group(3);
            final String asInt = matcher.group(5);
            // When findIndex returned any positions, the column text runs from the first position
            // to the end of group 3 instead of being group 3 alone.
            if (list.size() > 0) {
                columnName = outputQuery.substring(list.get(0).intValue(),
                        matcher.end(3));
            }
            final int bracketCount = QueryConversionUtility
                    .doChkBracketCnt(substring);

            // For a nested "cast(cast(" whose span has unbalanced brackets, the outer "cast(" is
            // removed from both strings and written out as "CAST (". Only the inner cast then
            // becomes mig_fn_castasint.
            if (bracketCount != 0 && castStr.trim()
                    .matches("(?i)cast\\s*\\(\\s*cast\\s*\\(")) {
                final String castPat = "(?i)cast\\s*\\(";
                final String castPatReplacement = "";
                castStr = castStr.replaceFirst(castPat, castPatReplacement);
                substring = substring.replaceFirst(castPat,
                        castPatReplacement);
                sb.append("CAST (");
            }
            final int openBracketCnt = QueryConversionUtility.doChkBracketCnt(castStr);
            String castInt = castStr;
            // When castStr counts more than one bracket, only the text after its first "(" is used
            // as the search text.
            if (openBracketCnt > 1) {
                castInt = castInt.substring(castInt.indexOf("(")
                        + 1).trim();
            }
            final String asIntConverted = getCastIntString(sb, substring,
                    QueryConversionUtility.santizePattern(castInt), comment1,
                    columnName, asInt);
            sb.append(asIntConverted.trim());
            // Tokens that followed AS are written back after the converted text, because removing
            // AS INT would otherwise drop them.
            final String comment2 = matcher.group(
                    6);
            if (comment2 != null && !comment2.isEmpty()) {
                sb.append(comment2);
            }
            startIndex = endIndex;
        }
        // endIndex is the end of the last match, so with no matches the whole text is copied.
        sb.append(outputQuery.substring(
                endIndex));
        outputQuery = sb.toString();
        // Puts the original quoted literals back in place of the ~~QUOTETEMP~~n# placeholders.
        outputQuery = QueryConversionUtility.getRplFromMap(outputQuery, quoteMap,
                "(~~QUOTETEMP~~\\d+#)");
        return outputQuery;
    }

    /**
     * For getInfo Log.
     */
    private String doInfoLog(String outputQuery, final Map<String, String> quoteMap,
            final int beginIndex) {
        // A position of -1 means findIndex could not find the CAST. The method logs at info level
        // and returns the query with its quotes restored; any other position returns the query as
        // it is.
        if (beginIndex == -1) {
            if (logger.isInfoEnabled()) {
                logger.info("Unable to CAST AS INT while processing the "
                        + "inputQuery the inputQuery formatting or query "
                        + "might be mismatched ");
            }
            outputQuery = QueryConversionUtility.getRplFromMap(outputQuery, quoteMap,
                    "(~~QUOTETEMP~~\\d+#)");
            return outputQuery;
        }
        return outputQuery;
    }

    /**
     * Rewrites a CAST ... AS INT expression into a mig_fn_castasint call.
     */
    private String getCastIntString(final StringBuffer sb,
            final String substring, final String castInt, final String comment1,
            final String columnName, final String asInt) {
        // Example: substring " CAST(col AS INT)" with castInt "CAST(". The first step gives "
        // mig_fn_castasint(col AS INT)", removing asInt gives " mig_fn_castasint(col )", and
        // closing the column gives " mig_fn_castasint(col ))".
        String asIntConverted = substring.replaceFirst(castInt,
                "mig_fn_castasint(").replace(asInt, "").replace(
                        columnName, columnName + ")");
        if (asIntConverted.trim().endsWith(")")) {
            // 41 is the character code of ')'. Dropping the last bracket removes the CAST's own
            // closing bracket, so the example ends as " mig_fn_castasint(col )".
            int lastIndex = asIntConverted.lastIndexOf(41);
            if (lastIndex != -1) {
                asIntConverted = asIntConverted.substring(0, lastIndex);
            }
        }
        // Tokens that followed CAST are written to sb ahead of the converted text, which the
        // caller appends next.
        if (comment1 != null && !comment1.isEmpty()) {
            sb.append(comment1);
        }
        return asIntConverted;
    }

    /**
     * Input Query would convert input query with respect to date format which
     * are teradata specific if found then return otherWise unmodify.
     * 
     * @param inputQry
     *            Input query
     * @return return modify output
     * @throws MigrationServiceException
     *             If error occurred.
     */
    public String changeDateFormatFns(final String inputQry)
            throws MigrationServiceException {
        String inputSql = inputQry;
        // A quick keyword test: text that contains none of these words is returned without any
        // pattern work.
        if (inputSql.matches("(?i).*?(?<!\\w)(CAST|FORMAT|INT|DECIMAL|DATE|TIME|"
                + "VARCHAR|CHAR)(?!\\w).*")) {
            // A CREATE TABLE statement that mentions DECIMAL is returned unchanged in full.
            if (!Pattern.matches("(?i).*CREATE\\s*(\\w+\\s+)?TABLE.*?"
                    + "(?<!\\w)DECIMAL(?!\\w).*", inputSql)) {
                final Map<String, String> dollarMap = new LinkedHashMap<>(10);
                // Masks $-expressions as ##DOLLAR##n# placeholders so that no pass rewrites them;
                // they are restored after the conversion.
                inputSql = QueryConversionUtility.getDollarMap(inputSql, dollarMap);
                inputSql = doReplaceDateFormats(inputSql);
                final String dollarPattern = "(##DOLLAR##\\d+#)";
                inputSql = QueryConversionUtility.getRplFromMap(inputSql, dollarMap,
                        dollarPattern);
            }
        }
        return inputSql;
    }

    /**
     * Actual processing for teradata specific date format and
     *conversion
     * 
     * @param inputSql
     *            Input sql
     * @return Output otherwise unmodified
     * @throws MigrationServiceException
     *             Exception occurred during processing
     */
    private String doReplaceDateFormats(final String inputSql)
            throws MigrationServiceException {
        String inputQuery = inputSql;
        // This matcher only tells doRplDateFormatAsDate whether any AS DATE FORMAT exists; that
        // method does its own matching.
        final Pattern pattern = Pattern
                .compile("(?i)AS\\s+(#S#\\d+#E#\\s*)*DATE"
                        + "\\s*((#S#\\d+#E#\\s*)*)FORMAT", Pattern.CASE_INSENSITIVE);
        final Matcher matcherFormat = pattern.matcher(inputQuery);
        /**
         * Below function will process and do replacement for format query.
         */
        inputQuery = doRplDateFormatAsDate(inputQuery, matcherFormat);
        // Converts TIMESTAMP literals and AS TIMESTAMP ... FORMAT casts before the FORMAT passes
        // that follow.
        inputQuery = doTimestampFuncCasting(inputQuery);
        // Handles an untyped "AS FORMAT '...')"; the character after the quote decides between
        // TO_CHAR and LPAD.
        inputQuery = doReplaceAsFormatWithDateOrInt(inputQuery,
                "(\\s+as\\s+(?:#S#\\d+#E#\\s*)*format\\s*(?:#S#\\d+#E#\\s*)*"
                        + "\\'(.*?)\\'\\s*\\))");
        // CAST AS INT is rewritten before the typed FORMAT pass runs, so casts already converted
        // to mig_fn_castasint are not matched by that pass.
        inputQuery = doReplaceCastAsInt(inputQuery);
        // Typed casts with a format: AS INT, INTEGER, CHAR(n), VARCHAR(n) or DECIMAL(p,s) followed
        // by FORMAT '...'). Only spans that FindFormatUtility reports as containing "format" are
        // replaced.
        inputQuery = doReplaceAsDataTypeFormatWithDateOrInt(inputQuery,
                "(?i)((?<!\\w)as(?!\\w)\\s*(?:#S#\\d+#E#\\s*)*(?<!\\w)"
                        + "(?:int|integer"
                        + "|(?:char|varchar)\\s*\\(\\s*?\\d+\\s*\\)"
                        + "|(?:decimal\\s*\\(\\s*\\d+\\s*\\,\\s*\\d+\\s*\\)))"
                        + "(?!\\w)\\s*(?:#S#\\d+#E#\\s*)*(?<!\\w)"
                        + "format(?!\\w)\\s*(?:#S#\\d+#E#\\s*)*\\'(.*?)\\'\\s*"
                        + "(?:#S#\\d+#E#\\s*)*\\))");
        // Bare FORMAT '...' with an optional "(" or "," before it. The lookbehind rejects a FORMAT
        // preceded by "as ", "time ", "timestamp " or "timestamp(d) ".
        String qryPtrn = "(?i)(\\s*(?:\\(?|\\,)\\s*(?:#S#\\d+#E#\\s*)*"
                + "(?<!as\\s|time\\s|timestamp\\s|timestamp\\(\\d\\)\\s)"
                + "format\\s*(?:#S#\\d+#E#\\s*)*\\'(.*?)\\'\\s*(?:#S#\\d+#E#\\s*)*\\)?)";
        // Schema variant: a "(" or "," is required before FORMAT, and a FORMAT that follows "date
        // " is left alone.
        String schPtrn = "(\\s*(?:\\(|\\,)\\s*(?:#S#\\d+#E#\\s*)*"
                + "(?<!date\\s)format\\s*(?:#S#\\d+#E#\\s*)*\\'(.*?)\\'\\s*(?:#S#\\d+#E#\\s*)*\\)?)";
        // The flag is read on every call; when it is set, ADD_MONTHS calls get the mig_td_ext.
        // prefix.
        if (FeatureLoader.getBooleanProperty("tdMigrateAddMonth")) {
            inputQuery = doSupportAddMonth(inputQuery);
        }
        inputQuery = doReplaceFormatOfDateOrInt(inputQuery,
                ("schema".equalsIgnoreCase(schemeType)) ? schPtrn : qryPtrn);
        // In schema mode, a DEFAULT ... FORMAT '...' gets a second pass whose pattern does not
        // require the bracket or comma, but still skips FORMAT after "date " or "INTEGER ".
        if ("schema".equalsIgnoreCase(schemeType)
                && inputQuery.matches("(?i).*(?<!\\w)default(?!\\w)(.*)"
                        + "(?<!INTEGER\\s)FORMAT\\s*\\'(.*?)\\'.*")) {
            inputQuery = doReplaceFormatOfDateOrInt(inputQuery, "(?i)(\\s*"
                    + "(?:#S#\\d+#E#\\s*)*(?<!date\\s|INTEGER\\s)format\\s*(?:#S#\\d+#E#\\s*)*\\'(.*?)\\'"
                    + "\\s*(?:#S#\\d+#E#\\s*)*\\)?)");
        }

        // Handles a parenthesised type after an expression, such as "col (CHAR(10))" or "col
        // (INTEGER)". getReplacementStrForFormats turns these into cast(col as type).
        inputQuery = doReplaceFormatOfDateOrInt(inputQuery,
                "(\\s*\\(\\s*?(?:(\\s*#S#\\d+#E#\\s*)*)(?:(?:char|varchar"
                        + "|decimal|number|clob|float|double\\s+precision|numeric|real"
                        + "|character|long\\s+varchar|char\\s+varying|character\\s+varying)"
                        + "\\s*(?:(#S#\\d+#E#\\s*)*)(?:\\(.*?\\))?(?:(\\s*#S#\\d+#E#\\s*)*)"
                        + "|(?:int|integer|bigint|smallint|timestamp|time))\\s*\\))");
        // CURRENT_DATE - DATE '...' becomes CURRENT_DATE - CAST ( '...' AS DATE). Only the first
        // match is found, but String.replace changes every occurrence of that exact text.
        if (inputQuery.matches("(?i).*?CURRENT_DATE\\s*\\-\\s*(DATE\\s*"
                + "('\\s*\\d.*')).*")) {
            final Pattern datepattern = Pattern.compile("(?i)"
                    + ".*?CURRENT_DATE\\s*\\-\\s*(DATE\\s*('\\s*\\d.*?')).*");
            final Matcher matcher = datepattern.matcher(inputQuery);
            if (matcher.find()) {
                inputQuery = inputQuery.replace(matcher.group(1),
                        "CAST ( " + matcher.group(2) + " AS DATE)");
            }
        }
        // Date subtraction runs last, so it sees the casts produced by the earlier passes.
        inputQuery = doDateSubtraction(inputQuery);
        return inputQuery;
    }

    /**
     * Internal function for inner query if inner query found
     * CASTAS DATE then replacement would
     * be happen otherwise unmodify.
     *
     * @param inputQuery
     *            Input query
     * @param matcherFormat
     *            Format Matcher
     * @return I found then modified query else unmodify.
     */
    private String doRplDateFormatAsDate(String inputQuery,
            final Matcher matcherFormat) {
        // When no AS DATE FORMAT exists, the query is returned untouched.
        if (matcherFormat.find()) {
            final Matcher matcher = PATTERN_DATE_FORMAT.matcher(inputQuery);
            String function = null;
            int startIndex = 0;
            int tempIndex = 0;
            final StringBuffer inputQry = new StringBuffer(IGaussDBConstants.STRING_BUFFER_INIT);
            Matcher matcherInner = null;
            // Each match is "||" or concat(, substr(, rpad( or lpad(, followed by cast(. Text up
            // to the end of the operator is copied, and QueryConversionUtility.doGetReplaceString
            // returns the span that starts at the cast.
            while (matcher.find()) {
                tempIndex = matcher.end(1);
                inputQry.append(inputQuery.substring(startIndex, tempIndex));
                function = QueryConversionUtility
                        .doGetReplaceString(inputQuery.substring(tempIndex));
                // startIndex moves past the returned span, so it is copied only once, in its
                // possibly rewritten form.
                startIndex = tempIndex + function.length();

                matcherInner = PATTERN_DATE_INNER.matcher(function);
                // Example: "cast(col as date format 'YYYY-MM-DD')" is cut before "format" and
                // rebuilt as "TO_CHAR(cast(col as date ),'YYYY-MM-DD')".
                if (matcherInner.find()) {
                    function = function.substring(0, matcherInner.start(1));
                    function = new StringBuilder().append("TO_CHAR(")
                            .append(function).append(")").append(",")
                            .append(matcherInner.group(2)).toString();
                }
                inputQry.append(function);
            }
            inputQry.append(inputQuery.substring(startIndex));
            inputQuery = inputQry.toString();
            // The remaining AS DATE FORMAT ... ) spans are passed to
            // QueryConversionUtility.doReplaceKeyword under the key "castAsDateFormatPattern".
            inputQuery = QueryConversionUtility.doReplaceKeyword(
                    inputQuery, "(?i)\\s*(?<!\\w)AS\\s+((#S#\\d+#E#\\s*)*)DATE\\s*"
                            + "((#S#\\d+#E#\\s*)*)FORMAT\\s*((#S#\\d+#E#\\s*)*)"
                            + ".*?\\s*((#S#\\d+#E#\\s*)*)\\)",
                    "castAsDateFormatPattern");
        }
        return inputQuery;
    }

    /**
     * Replacement of function with date or int.
     * 
     * @param inputQuery
     *            Input query
     * @param fnFindPattern
     *            Match pattern
     * @return Matched then modified
     * @throws MigrationServiceException
     *             error occurred during formatting.
     */
    private String doReplaceAsDataTypeFormatWithDateOrInt(
            final String inputQuery, final String fnFindPattern)
            throws MigrationServiceException {
        String inputQry = inputQuery;
        final Pattern pattern = Pattern.compile(fnFindPattern,
                Pattern.CASE_INSENSITIVE);
        // The matcher scans the original string while inputQry is rewritten. tempIndex holds the
        // total change in length so far, so end() + tempIndex maps a match end into the current
        // text.
        final Matcher matcher = pattern.matcher(inputQry);
        String function = null;
        int tempIndex = 0;

        String replacementString = "";
        String neededString;
        String quoteString;
        final FindFormatUtility util = new FindFormatUtility();
        while (matcher.find()) {
            function = matcher.group(1);
            int endIndex = matcher.end();
            // The text from the start up to the match end is passed to
            // FindFormatUtility.doFindFormatFunction, which returns the expression that owns this
            // FORMAT.
            String substring = " " + inputQry.substring(0,
                    endIndex + tempIndex);
            neededString = util.doFindFormatFunction(substring);
            quoteString = matcher.group(2);
            if (QueryConversionUtility.containsCheck(neededString,
                    "format")) {
                replacementString = doFindReplacementStr(neededString,
                        function, quoteString);
                final int opBfReplace = inputQry.length();
                // Replaces only the first literal occurrence of the expression in the current text
                // and then records how much the length changed.
                inputQry = inputQry.replaceFirst(Pattern.quote(neededString),
                        replacementString);
                tempIndex += inputQry.length() - opBfReplace;
            }
        }
        return inputQry;
    }

    /**
     * Method to format the input query if it replaces an
     * entity
     * with date or int in format.
     */
    private String doReplaceFormatOfDateOrInt(final String inputQuery,
            final String fnFindPattern)
            throws MigrationServiceException {
        String output = inputQuery;
        final Pattern pattern = Pattern.compile(fnFindPattern,
                Pattern.CASE_INSENSITIVE);
        final Matcher matcher = pattern.matcher(inputQuery);
        String function = null;
        String functionNew = null;
        String functionTemp = null;
        int tempIndex = 0;

        String replacementString = null;
        String functionTrim = null;
        String neededString;
        final FindFormatUtility util = new FindFormatUtility();
        while (matcher.find()) {
            // In CREATE [SET] TABLE statements the matched text is deleted, at every occurrence,
            // with one space kept if the match ended in a space. Nothing else is done for that
            // match.
            if (output.matches("(?i).*CREATE\\s*(SET)?\\s+TABLE\\s*.*")) {
                String group = matcher.group();
                if (group.endsWith(" ")) {
                    output = output.replace(group, " ");
                } else {
                    output = output.replace(group, "");
                }
                continue;
            }
            function = matcher.group(1);
            functionTrim = function.trim();
            functionTemp = function;
            // The search text stops at the start of the match, adjusted by tempIndex because
            // output has already been rewritten.
            String substring = " " + output.substring(0,
                    matcher.start() + tempIndex);
            // For a match that starts with ",", the comma becomes "(" and ")" is appended to the
            // search text, so the FORMAT is treated like a bracketed one.
            if (functionTrim.substring(0, 1).contentEquals(",")) {
                function = function.replace(functionTrim.substring(0, 1),
                        "(").trim();
                substring = substring.concat(")");
            }
            // #S#n#E# tokens are removed from functionNew, which builds the replacement.
            // functionTemp keeps the original text so that the span can still be found in output.
            functionNew = function.replaceAll("(?i)#S#\\d+#E#",
                    "");
            neededString = util.doFindFormatFunction(substring);
            final String functionLower = QueryConversionUtility.toLower(functionNew);
            // After an earlier mig_fn_castasint rewrite, a match that does not start with "(" or
            // "," and ends in ")" loses that last ")" from the text to search for.
            if (neededString.startsWith("mig_fn_castasint")) {
                String funcLower = functionLower.trim();
                if (!funcLower.startsWith("(") && !funcLower.startsWith(",")
                        && funcLower.endsWith(")")) {
                    int lastIndex = functionTemp
                            .lastIndexOf(')');
                    if (lastIndex != -1) {
                        functionTemp = functionTemp.substring(0, lastIndex);
                    }
                }
            }
            // An empty expression or a quoted literal is skipped, except the exact text
            // '##DOLLAR##1#'.
            if (!neededString.trim().isEmpty() && (!neededString.trim()
                    .startsWith("'")
                    || neededString.trim().matches("'##DOLLAR##1#'"))) {
                replacementString = getReplacementStrForFormats(matcher,
                        functionNew, neededString, functionLower);
                String rplString = "";
                // With a comma-led match, the last character of neededString is dropped before it
                // is joined with the original match text.
                if (functionTrim.trim().substring(0, 1).contentEquals(",")) {
                    neededString = neededString.substring(0, neededString.length() - 1);
                }
                // The span to replace is the expression followed by the original match text,
                // tokens included.
                final String strToReplace = neededString + functionTemp;
                final int opBfReplace = output.length();
                // A replacement that holds CURRENT_TIMESTAMP is a whole call already.
                if (!QueryConversionUtility.containsCheck(strToReplace,
                        "CURRENT_TIMESTAMP") || QueryConversionUtility.containsCheck(replacementString,
                        "CURRENT_TIMESTAMP")) {
                    output = output.replaceFirst(Pattern.quote(strToReplace),
                            replacementString);
                } else {
                    // A CURRENT_TIMESTAMP expression with a plain format is wrapped as TO_CHAR
                    // (expr, '<replacement>') instead of being replaced outright.
                    rplString = new StringBuilder().append("TO_CHAR (")
                            .append(neededString).append(",")
                            .append(" ")
                            .append("'")
                            .append(replacementString)
                            .append("'").append(")")
                            .toString();
                    output = output.replaceFirst(Pattern.quote(strToReplace),
                            rplString);
                }
                // The change in length is added to tempIndex so that later match positions still
                // map into output.
                tempIndex += output.length() - opBfReplace;
            }
        }
        return output;
    }

    private String getReplacementStrForFormats(final Matcher matcher,
            final String function, final String neededString, final String functionLower)
            throws MigrationServiceException {
        String replacementString = null;
        String quoteString;
        String replacedString = "";
        // Takes the type name from a parenthesised type; for example "(DECIMAL(10,2))" gives
        // "DECIMAL" and "(INTEGER)" gives "INTEGER".
        final Pattern pattern = Pattern.compile(
                "(?i)\\(\\s*(\\w+\\s*\\w*)"
                        + "\\s*(?:\\(\\s*\\w+\\s*\\,?\\s*\\w*\\s*\\))?\\s*\\)");
        final Matcher matcher1 = pattern.matcher(function);
        if (matcher1.find()) {
            replacedString = matcher1.group(1);
        }
        // A FORMAT match reads the format text from group 2 of the caller's matcher. A type-only
        // match never reads group 2.
        if (functionLower.contains("format")) {
            quoteString = matcher.group(2);
            replacementString = doGetRplStrForFormat(function, neededString,
                    quoteString);
        } else {
            if (function.contains(replacedString.trim())) {
                // Example: expression "col" with "(INTEGER)" becomes " cast(col as " followed by
                // the text from the mapped type onward. No ")" is added because the function
                // already ends with one.
                replacementString = doGetReplacementStr(neededString, function,
                        replacedString.trim(), " as ", "cast");
            } else {
                // If the type name cannot be found in the function, the expression and the
                // function are joined unchanged.
                replacementString = neededString + function;
            }
        }
        return replacementString;
    }

    /**
     * Builds the replacement for a FORMAT clause depending on the first
     * character of the format string.
     */
    private String doGetRplStrForFormat(final String function,
            final String neededString, final String quoteString)
            throws MigrationServiceException {
        String replacementString = null;
        final char quoteFirstChar = Character
                .toLowerCase(quoteString.trim().charAt(0));
        // The first format character selects the target: y, m or d gives TO_CHAR; z, '-' or a
        // digit gives LPAD. Anything else gives TO_CHAR with the format itself, with B as a space
        // and MMM as MON. An empty format makes charAt throw StringIndexOutOfBoundsException.
        if (quoteFirstChar == 'y' || quoteFirstChar == 'm'
                || quoteFirstChar == 'd') {
            // indexToFind "'" makes the text after the comma start at the format's opening quote,
            // giving " TO_CHAR(expr," followed by the quoted format and the rest.
            replacementString = doGetReplacementStr(neededString, function, "'",
                    ",", "TO_CHAR");
        } else if (quoteFirstChar == 'z'
                || quoteFirstChar == '-' || Character.isDigit(quoteFirstChar)) {
            // For LPAD, doGetReplacementStr takes the width from the format; a format starting
            // with z is passed on to getZFormatString.
            replacementString = doGetReplacementStr(neededString, function, "'",
                    ",", "LPAD");
        } else {
            // Teradata-style B becomes a space and MMM becomes MON. The replacement is
            // case-sensitive, so lower-case b or mmm is left as it is.
            replacementString = quoteString.replace("B",
                    " ");
            replacementString = replacementString.replace("MMM", "MON");
            // The caller puts CURRENT_TIMESTAMP into TO_CHAR with this format; any other
            // expression gets it here, so the expression is kept.
            if (!QueryConversionUtility.containsCheck(neededString, "CURRENT_TIMESTAMP")) {
                replacementString = "TO_CHAR (" + neededString + ", '" + replacementString + "')";
            }
        }
        return replacementString;
    }

    /**
     * Actual formatting process for AS FORMATwith date or int.
     * 
     * @param inputQuery
     *            Input query
     * @param fnFindPattern
     *            Match pattern
     * @return Matched then modified
     * @throws MigrationServiceException
     *             When formatter didn't found.
     */
    private String doReplaceAsFormatWithDateOrInt(final String inputQuery,
            final String fnFindPattern) throws MigrationServiceException {
        String output = inputQuery;
        final Pattern pattern = Pattern.compile(fnFindPattern,
                Pattern.CASE_INSENSITIVE);
        final Matcher matcher = pattern.matcher(inputQuery);
        String replacementString = "";
        String function = null;
        int tempIndex = 0;
        String neededString = null;
        String quoteString;
        final FindFormatUtility util = new FindFormatUtility();
        while (matcher.find()) {
            function = matcher.group(1);
            int endIndex = matcher.end();
            String substring = " " + output
                    .substring(0, endIndex + tempIndex);
            neededString = util.doFindFormatFunction(substring);
            quoteString = matcher.group(2);
            // An empty format makes charAt throw StringIndexOutOfBoundsException.
            final char quoteFirstChar = Character.toLowerCase(quoteString.trim().charAt(0));
            // Only expressions that FindFormatUtility reports as containing "format" are
            // rewritten; other matches leave output unchanged.
            if (QueryConversionUtility.containsCheck(neededString,
                    "format")) {
                // Example: "CAST(col AS FORMAT 'YYYY-MM-DD')". The text before the quote becomes
                // ",", which gives "CAST(col,'YYYY-MM-DD')", and the first cast becomes TO_CHAR.
                if (quoteFirstChar == 'y' || quoteFirstChar == 'm'
                        || quoteFirstChar == 'd') {
                    final String strToReplaceComma = function.substring(0,
                            function.indexOf('\''));
                    final String strToReplacein = function
                            .replace(strToReplaceComma, ",");
                    final String strToReplace = neededString.replace(function,
                            strToReplacein);
                    replacementString = strToReplace.replaceFirst("(?i)cast",
                            "TO_CHAR");

                } else {
                    // For non-date formats the whole clause becomes ",". "Z(n)" adds n with a
                    // space pad and "9(n)" adds n with a '0' pad, so '9(5)' gives
                    // "LPAD(col,5,'0')". Any other first character adds nothing after the comma.
                    String strToReplace = neededString.replace(function, ",");
                    if (quoteFirstChar == 'z') {
                        strToReplace = new StringBuilder().append(strToReplace)
                                .append(quoteString.substring(quoteString
                                        .indexOf('(') + 1,
                                        quoteString.indexOf(')')))
                                .append(",")
                                .append("'")
                                .append(" ")
                                .append("'")
                                .append(")").toString();
                    } else if (quoteFirstChar == '9') {
                        strToReplace = new StringBuilder().append(strToReplace)
                                .append(quoteString.substring(quoteString
                                        .indexOf('(') + 1,
                                        quoteString.indexOf(')')))
                                .append(",")
                                .append("'").append(0)
                                .append("'")
                                .append(")").toString();
                    }
                    replacementString = strToReplace.replaceFirst("(?i)cast",
                            "LPAD");
                }
                final int opBfReplace = output.length();
                // quoteReplacement keeps any $ or \ in the replacement literal; the other passes
                // call replaceFirst without it.
                output = output.replaceFirst(Pattern.quote(neededString),
                        Matcher.quoteReplacement(replacementString));
                tempIndex += output.length() - opBfReplace;
            }
        }
        return output;
    }

    /**
     * For Formatting.
     * 
     * @param neededString
     *            Needed string
     * @param function
     *            Function
     * @param indexToFind
     *            Pattern to find
     * @param replaceFnString
     *            Replacement string
     * @param replaceVariable
     *            Variable to replace
     * @return Modified then replacement string
     * @throws MigrationServiceException
     *             Exception occurred during formatting.
     */
    private String doGetReplacementStr(final String neededString,
            final String function, final String indexToFind,
            final String replaceFnString, final String replaceVariable)
            throws MigrationServiceException {
        String replacementFormatFn = "";
        String replacementString = "";
        String quoteStr = "";
        // With an empty function, quoteStr stays "" and the result is just " " + replaceVariable +
        // "(" + neededString, plus ")" unless replaceVariable is LPAD.
        if (!function.isEmpty()) {
            quoteStr = getQuoteFunctionString(function, indexToFind, quoteStr);
            if (QueryConversionUtility.equalCheck(replaceVariable, "LPAD")) {
                // quoteStr starts at the opening quote, so index 1 is the first character of the
                // format.
                char quoteFirstChar = Character
                        .toLowerCase(quoteStr.trim().charAt(1));
                if (quoteFirstChar == 'z') {
                    // The new instance uses the default mode, which has no effect here because
                    // getZFormatString never reads schemeType.
                    final TeradataDateFormatUtility formatUtil = new TeradataDateFormatUtility();
                    final String returnvalue = formatUtil.getZFormatString(neededString,
                            quoteStr, function, replaceVariable);
                    return returnvalue;
                } else if (quoteFirstChar == '-') {
                    // A '-' format takes its width from the brackets and pads with a space; for
                    // example "'-(7)')" gives ",7,' ')".
                    replacementFormatFn = new StringBuilder().append(replaceFnString)
                            .append(quoteStr.substring(quoteStr.indexOf('(')
                                    + 1, quoteStr.indexOf(')')))
                            .append(",").append("'")
                            .append(" ")
                            .append("'")
                            .append(")").toString();
                } else if (quoteFirstChar == '9') {
                    // The matcher is created before the quotes are stripped, and the pattern
                    // allows them. "'999')" gives group 1 "9", so the width is the length of
                    // "999", 3; "'9(6)')" gives 6.
                    final Matcher stringMatcher = PATTERN_9_ALL.matcher(quoteStr);
                    quoteStr = quoteStr.replace("'", "").trim();
                    String zString;
                    String tempstr = "";
                    if (stringMatcher.find()) {
                        zString = stringMatcher.group(1);
                        if (STR_9.equalsIgnoreCase(zString)) {
                            tempstr = quoteStr.replace(")",
                                    "").trim().length() + "";
                        } else {
                            tempstr = zString.substring(
                                    zString.indexOf('(') + 1,
                                    zString.indexOf(')'));
                        }
                    }

                    // Appends ",<width>,'0')". If PATTERN_9_ALL does not match, tempstr stays ""
                    // and the width is left empty.
                    replacementFormatFn = new StringBuilder().append(replaceFnString).append(tempstr)
                            .append(",").append("'")
                            .append(0).append("'")
                            .append(
                                    ")")
                            .toString();
                }
            } else {
                // For any replaceVariable other than LPAD the separator and the text from the type
                // or quote onward are used as they are.
                replacementFormatFn = replaceFnString + quoteStr;
            }
        }
        replacementString = " " + replaceVariable
                + "(" + neededString + replacementFormatFn;
        // A closing bracket is added only when the function did not end with one, and never for
        // LPAD, whose fragments already close themselves.
        if (!function.trim().endsWith(")")
                && !QueryConversionUtility.equalCheck(replaceVariable, "LPAD")) {
            replacementString = replacementString + ")";
        }
        return replacementString;
    }

    /**
     * Modification of input string: returns the part of the function starting
     * at the data type, with the data type migrated.
     */
    private String getQuoteFunctionString(final String function,
            final String indexToFind, String quoteStr) {
        // "smallint" is checked first and then "bigint", both case-sensitive, and only after that
        // indexToFind. The offset is found in the original function but the text is cut from
        // functionStr, where indexToFind has been replaced by doReplaceDataType's result.
        int positionSmallInt = function.indexOf("smallint");
        TeradataMapHelperAlias teraMap = new TeradataMapHelperAlias();
        String temp = teraMap.doReplaceDataType(indexToFind);
        String functionStr = function.replace(indexToFind, temp);
        if (positionSmallInt != -1) {
            quoteStr = functionStr.substring(positionSmallInt);
        } else {
            int positionBigInt = function.indexOf("bigint");
            if (positionBigInt != -1) {
                quoteStr = functionStr.substring(positionBigInt);
            } else {
                int position = function.indexOf(indexToFind);
                // If nothing is found, the quoteStr passed in is returned unchanged; callers pass
                // "".
                if (position != -1) {
                    quoteStr = functionStr.substring(position);
                }
            }
        }
        return quoteStr;
    }

    private String doFindReplacementStr(final String neededString,
            final String function, final String quoteString)
            throws MigrationServiceException {
        String replacementStr = "";
        String strToReplaceInFunction = function;
        // Keeps the part of the function before the format's quote and cuts it at "format"; for
        // example "as char(10) format 'YYYY-MM-DD')" gives " as char(10) ".
        strToReplaceInFunction = function.substring(0,
                function.indexOf('\'')).trim();
        strToReplaceInFunction = " "
                + strToReplaceInFunction.substring(0,
                        (QueryConversionUtility.toLower(strToReplaceInFunction))
                                .indexOf("format"));
        final char quoteFirstChar = Character
                .toLowerCase(quoteString.trim().charAt(0));
        if (quoteFirstChar == 'y' || quoteFirstChar == 'm'
                || quoteFirstChar == 'd') {
            // A date format closes the cast and appends the format, so "CAST(col as char(10)
            // format 'YYYY-MM-DD')" becomes "TO_CHAR(CAST(col  as char(10) ),'YYYY-MM-DD')".
            strToReplaceInFunction = new StringBuilder()
                    .append(strToReplaceInFunction).append(")")
                    .append(",").append("'")
                    .append(quoteString).append("'").append(")")
                    .toString();
            replacementStr = "TO_CHAR("
                    + neededString.replace(function, strToReplaceInFunction);
        } else {
            final int quotePosition = function.indexOf('\'');
            final String newQuoteStr = function.substring(quotePosition);
            if (quoteFirstChar == 'z') {
                final TeradataDateFormatUtility formatUtil = new TeradataDateFormatUtility();
                // The prefix ending in ")," tells getZFormatString to put the width after it and
                // not to build its own LPAD( opening.
                String returnValue = formatUtil.getZFormatString(neededString,
                        quoteString, function, strToReplaceInFunction + ")" + ",");
                return returnValue;
            } else if (quoteFirstChar == '9') {
                // An all-9 format uses its length as the width, so "999" gives "),3,'0')".
                // Otherwise the width comes from the brackets after the quote, for example 8 for
                // '9(8)'.
                if (quoteString.matches("\\b[9]+\\b")) {
                    strToReplaceInFunction = new StringBuilder()
                            .append(strToReplaceInFunction)
                            .append(")").append(",")
                            .append(quoteString.length()).append(",")
                            .append("'").append(0)
                            .append("'").append(")")
                            .toString();
                } else {
                    strToReplaceInFunction = new StringBuilder()
                            .append(strToReplaceInFunction)
                            .append(")").append(",")
                            .append(newQuoteStr.substring(
                                    newQuoteStr.indexOf('(') + 1,
                                    newQuoteStr.indexOf(')')))
                            .append(",").append("'").append(0)
                            .append("'")
                            .append(")").toString();
                }
            }
            // For other first characters the prefix is used without a closing bracket or width,
            // and the result still starts with "LPAD(".
            replacementStr = "LPAD("
                    + neededString.replace(function, strToReplaceInFunction);
        }
        return replacementStr;
    }

    /**
     * Used to handle both explicit and implicit date
     * subtraction.
     *
     * @param input
     *            Input query
     * @return If found CAST then modified or
     *         unmodified.
     */
    private static String doDateSubtraction(final String input)
            throws MigrationServiceException {
        final Matcher matcher = DATE_SUB_PATTERN.matcher(input);
        int endIndex = 0;
        int startIndex = 0;
        String matcherStr = null;
        final StringBuffer buffer = new StringBuffer(IGaussDBConstants.STRING_BUFFER_INIT);
        String replacementString = null;
        String inputData = null;
        while (matcher.find()) {
            int beginIndex = matcher.start();
            buffer.append(input.substring(startIndex, beginIndex));
            endIndex = matcher.end();
            matcherStr = input.substring(beginIndex, endIndex);
            // The span is left as it is unless at least one side has AS DATE) and neither operand
            // is all digits; for example "CAST(a AS DATE) - 5" is kept.
            if (!((matcher.group(7) != null || matcher.group(15) != null)
                    && !matcher.group(13).matches("\\d+")
                    && !matcher.group(5).matches("\\d+"))) {
                replacementString = matcherStr;
            } else {
                // With a left AS DATE the whole match is wrapped. Otherwise only group 4, which
                // runs from the left operand onward, is wrapped, so the leading CAST( stays
                // outside.
                if (matcher.group(7) != null) {
                    inputData = matcherStr;
                } else {
                    inputData = matcher.group(4);
                }
                final StringBuffer replaceBuffer = new StringBuffer(IGaussDBConstants.STRING_BUFFER_INIT);
                // Builds " ~EXT~SB~PTRN~('DAY' ~DT~SB~PTRN~ (<data>))". For the whole match
                // "CAST(a AS DATE) - CAST(b AS DATE)" this puts that text inside the inner
                // brackets.
                replaceBuffer.append(" ")
                        .append("~EXT~SB~PTRN~").append("(")
                        .append("'DAY' ").append("~DT~SB~PTRN~")
                        .append(" ").append("(").append(inputData)
                        .append(")").append(")");
                replacementString = matcherStr.replace(inputData,
                        replaceBuffer.toString());
            }
            buffer.append(replacementString);
            startIndex = endIndex;
        }
        // endIndex is 0 when there are no matches, so the input is copied whole.
        buffer.append(input.substring(endIndex));
        return buffer.toString();
    }

    private String doTimestampFuncCasting(final String inputQuery)
            throws MigrationServiceException {
        /**
         * Handling CAST ('2017-01-01 06:08:26.455000' as TIMESTAMP)
         */
        String input = inputQuery.replaceAll(
                "(?i)(TIMESTAMP)\\s+(\\'[\\w-\\s:]*\\')", "CAST ($2 AS $1)");

        // Matches AS TIMESTAMP[(num)] FORMAT '<date part> [b]hh:mi:ss[.s(n)|ds(n)]' followed by
        // ")". The named groups hold the precision, the date part and the fraction.
        final Pattern toTimestampFuncPattern = Pattern.compile("(?i)as\\s+"
                + "(?:\\s*\\#S\\#\\d+\\#E\\#\\s*)*timestamp\\s*(?:\\s*\\#S\\#\\d+\\#E\\#\\s*)*"
                + "(?:\\(\\s*(?:\\s*\\#S\\#\\d+\\#E\\#\\s*)*(?<num>\\d+)\\s*(?:\\s*\\#S\\#\\d+\\#E\\#\\s*)*\\))?"
                + "\\s+(?:\\s*\\#S\\#\\d+\\#E\\#\\s*)*format\\s+(?:\\s*\\#S\\#\\d+\\#E\\#\\s*)*\\'\\s*"
                + "(?<format>y*?m*?\\/?\\-?m*?d*?\\/?\\-?d*?y*?)\\s*b?h+\\:mi\\:s+"
                + "(?<dec>(?:\\.s|ds)\\(\\d+\\))?\\s*\\'\\s*(?:\\s*\\#S\\#\\d+\\#E\\#\\s*)*\\)");

        Matcher toTimestampFuncMatcher = toTimestampFuncPattern.matcher(input);
        // After each rewrite the matcher is rebuilt on the new input, so the search starts again
        // from the beginning and ends once no AS TIMESTAMP FORMAT is left.
        while (toTimestampFuncMatcher.find()) {
            try {
                // CAST(col AS TIMESTAMP(n) FORMAT '<date> hh:mi:ss...') becomes TO_TIMESTAMP
                int startIndex = toTimestampFuncMatcher.start(0);
                int endIndex = toTimestampFuncMatcher.end(0);
                List<Integer> castLst = QueryUtilityExt.findIndex(startIndex, input,
                        "cast");
                // The first position from findIndex is used as the start of the column and the
                // second as the start of the CAST call.
                int colIndex = castLst.get(0).intValue();
                int castIndex = castLst.get(1).intValue();
                String castFunc = input.substring(castIndex, endIndex);
                String colmn = input.substring(colIndex, startIndex);
                if (toTimestampFuncMatcher.group("num") != null && Integer
                        .parseInt(toTimestampFuncMatcher.group("num").trim()) < 0) {
                    throw new MigrationServiceException(MessageLoader
                            .getMessage("timestampError"));
                }
                String formatStr = toTimestampFuncMatcher.group("format");
                // The time part is always HH24:MI:SS; for example the date part "YYYY-MM-DD" gives
                // "YYYY-MM-DD HH24:MI:SS".
                String dateFormat = formatStr + " HH24:MI:SS";
                String decimalPrecision = toTimestampFuncMatcher.group("dec");
                String decimalValue = doChangeInDecimalPrecision(decimalPrecision);
                String supportedTimestamp = new StringBuilder()
                        .append("TO_TIMESTAMP( ").append(colmn).append(",")
                        .append(" ").append("'")
                        .append(dateFormat).append(decimalValue).append("'")
                        .append(
                                " ")
                        .append(")").toString();
                // String.replace changes every occurrence of the same CAST text into the
                // TO_TIMESTAMP(col, 'format') call.
                input = input.replace(castFunc, supportedTimestamp);
                toTimestampFuncMatcher = toTimestampFuncPattern.matcher(input);
            } catch (final NumberFormatException e) {
                logger.error(ErrorLoggerUtility.getExceptionDetails(e)
                        + " Error while converting from string to int"
                        + " for value= " + toTimestampFuncMatcher.group("num").trim());
                throw new MigrationServiceException(
                        "NumberFormatException while converting from string to int");
            }
        }
        return input;
    }

    /**
     * Perform decimal conversion.
     * 
     * @param decimalPrecision
     *            Decimal input.
     * @return Modified decimal.
     *
     */
    private static String doChangeInDecimalPrecision(final String decimalPrecision) {
        StringBuffer decimalConv = new StringBuffer("");
        // A null or non-matching fraction gives "", so no fractional-seconds element is added to
        // the format.
        if (decimalPrecision != null) {
            final String decimalPrecisionTrim = decimalPrecision.trim();
            if (decimalPrecisionTrim.matches("(?i)\\.s\\s*\\(\\d+\\)")) {
                decimalConv = doChangeDecimalToSupportedFormat(
                        decimalPrecisionTrim, decimalConv);
            } else if (decimalPrecisionTrim.matches("(?i)ds\\s*\\(\\d+\\)")) {
                decimalConv = doChangeDecimalToSupportedFormat(
                        decimalPrecisionTrim, decimalConv);
            }
        }
        return decimalConv.toString();
    }

    /**
     * Formatting of decimal to supported format: up to 3 digits become .MS,
     * more become .US.
     */
    private static StringBuffer doChangeDecimalToSupportedFormat(
            final String decimalPrecisionTrim, final StringBuffer decimalConv) {
        final String numeric = decimalPrecisionTrim.substring(
                decimalPrecisionTrim.indexOf('(') + 1,
                decimalPrecisionTrim.indexOf(')'));
        // Precision 0 adds nothing, 1 to 3 gives ".MS" and 4 or more gives ".US"; for example
        // ds(2) gives ".MS" and .s(6) gives ".US".
        final int val = Integer.parseInt(numeric);
        if (val > 0) {
            if (val <= 3) {
                decimalConv.append(".").append("MS");
            } else {
                decimalConv.append(".").append("US");
            }
        }
        return decimalConv;
    }

    /**
     * Replacement of date functions with input.
     */
    public String doUserEnvironmentDate(final String inputQry) {
        String inputQuery = inputQry;
        final Map<String, String> quoteMap = new LinkedHashMap<>(10);
        // Single- and double-quoted text is masked as ##QUOTE##n# so that a DATE inside a literal
        // is never replaced.
        inputQuery = QueryConversionUtility.getSingleDoubleQuoteMap(inputQuery, quoteMap);
        // The contexts for a bare DATE keyword are: DEFAULT DATE before , ) or ;, DATE after or
        // before a comparison or arithmetic operator, CAST(DATE, (DATE ...), DATE(, EXTRACT(...
        // DATE ...) and WHERE ... DATE.
        final String[] patterns = {"(?<!\\w)default\\s*(?:#S#\\d+#E#\\s*)*"
                + "(?<!\\w)(date)(?!\\w)\\s*(?:#S#\\d+#E#\\s*)*\\s*"
                + "(?=,|\\)|;)",
                "(?:=|<=|>=|<>|<|>|\\+|\\-|\\*|"
                        + "\\/|(?<!\\w)(?:LT|GT|EQ|LE|GE|NE)(?!\\w))\\s*(?:"
                        + "\\s*#S#\\d+#E#)*\\s+(?<!\\w)(date)(?!(\\w|"
                        + "\\s*##QUOTE##\\d+#))",
                "(?<!\\w)(date)(?!\\w)\\s*(?:#S#\\d+#E#\\s*)*(?:=|<=|>="
                        + "|<>|<|>|\\+|\\-|\\*|\\/"
                        + "|(?<!\\w)(?:LT|GT|EQ|LE|GE|NE)(?!\\w))",
                "(?<!\\w)cast\\s*(?:#S#\\d+#E#\\s*)*\\(\\s*"
                        + "(?:#S#\\d+#E#\\s*)*(?<!\\w)(date)(?!\\w)",
                "(?i)(?<!\\')\\(\\s*(?:#S#\\d+#E#\\s*)*"
                        + "(?<!\\w)(date)(?!\\w)\\s*(.*?)\\)"
                        + "(?!\\')",
                "(?i)(?<!\\w)(date)(?!\\w)\\s*(?:#S#\\d+#E#\\s*)*\\s*\\(",
                "(?i)(?<!\\w)extract(?!\\w)\\s*(?:#S#\\d+#E#\\s*)*\\(" + ".*?"
                        + "(?<!\\w|as\\s)(date)(?!\\w|\\s+format)" + "(.*?)\\)",
                "(?i)(?<!\\w)where(?!\\w)" + ".*" + "(?<!\\w|as\\s)"
                        + "(date)(?!\\w|\\s*##QUOTE##\\d+#)"};
        // The patterns run in the listed order, each on the previous result. Group 1, the DATE
        // keyword, is handed to doReplaceSpecificGrp with CURRENT_DATE as the replacement.
        for (String pattern : patterns) {
            inputQuery = QueryConversionUtility.doReplaceSpecificGrp(inputQuery, pattern, null,
                    "CURRENT_DATE", 1, false);
        }
        inputQuery = QueryConversionUtility.getRplFromMap(inputQuery, quoteMap,
                "(##QUOTE##\\d+#)");
        return inputQuery;
    }

    public String dateTypeCasting(final String inputSql) {
        String input = inputSql;
        String dateCast;
        String dateKey;
        // Matches a quoted yyyy-mm-dd date (separator -, / or . or none; one-digit month and day
        // allowed) followed by "(DATE)" or "(VARCHAR|CHAR|NUMBER ...)". The greedy .* in that
        // alternative reaches the last ")".
        final Pattern dateTypeCastPattern = Pattern
                .compile("(?i)(\\'\\s*(?:\\d{4}(?:\\-|\\/|\\.)?(?:0?[1-9]"
                        + "|1[012])(?:\\-|\\/|\\.)?(?:0?[1-9]|[12][0-9]|3[01]))"
                        + "\\s*\\')(?!\\w)\\s*(?:#S#\\d+#E#\\s*)*\\s*"
                        + "(?<!\\w)\\(\\s*(?:#S#\\d+#E#\\s*)*(date"
                        + "|(?:varchar|char|number).*)\\s*(?:#S#\\d+#E#\\s*)*\\)");
        final Matcher dateTypeCastMatcher = dateTypeCastPattern.matcher(input);
        final StringBuffer sb = new StringBuffer(IGaussDBConstants.STRING_BUFFER_INIT);
        int startIndex;
        int endIndex = 0;
        int tempIdx = 0;
        while (dateTypeCastMatcher.find()) {
            dateCast = dateTypeCastMatcher.group(1);
            dateKey = dateTypeCastMatcher.group(2);
            startIndex = dateTypeCastMatcher.start();
            endIndex = dateTypeCastMatcher.end();
            // Example: "'2020-01-31' (DATE)" becomes " cast('2020-01-31' AS DATE)"; the text
            // between matches is copied unchanged.
            sb.append(input.substring(tempIdx, startIndex))
                    .append(" ");
            sb.append("cast").append("(");
            sb.append(dateCast).append(" ");
            sb.append("AS");
            sb.append(" ").append(dateKey);
            sb.append(")");
            tempIdx = endIndex;
        }
        // endIndex is the end of the last match, or 0 when nothing matched.
        sb.append(input.substring(endIndex));
        return sb.toString();
    }

    public String dateTypeCastDollar(final String inputSql) {
        // Matches DATE '${name}' with optional spaces; group 1 is the keyword and group 2 the
        // quoted ${...} text.
        final Pattern dateCast = Pattern.compile("(?i)((?<!\\w)date(?!\\w))"
                + "\\s*(\\'\\s*\\$\\s*\\{(.*?)\\s*\\}\\')");
        final Matcher dateCastMatcher = dateCast.matcher(inputSql);
        String date = "";
        String dateCol = "";
        int startIdx;
        int tempIdx = 0;
        int endIdx = 0;
        final StringBuffer sb = new StringBuffer(IGaussDBConstants.STRING_BUFFER_INIT);
        while (dateCastMatcher.find()) {
            date = dateCastMatcher.group(1);
            dateCol = dateCastMatcher.group(2);
            startIdx = dateCastMatcher.start(1);
            endIdx = dateCastMatcher.end(2);
            sb.append(inputSql.substring(tempIdx, startIdx));
            // Example: "DATE '${run_dt}'" becomes "CAST('${run_dt}' AS DATE)", keeping the
            // keyword's original case.
            sb.append("CAST").append("(")
                    .append(dateCol).append(" ")
                    .append("AS")
                    .append(" ").append(date)
                    .append(")");
            tempIdx = endIdx;
        }
        sb.append(inputSql.substring(endIdx));
        return sb.toString();
    }


    private String getRepeatString(int count, String replaceStr) {
        // Joins count copies of replaceStr; a count of 0 gives "", and a negative count makes
        // nCopies throw IllegalArgumentException.
        return String.join("", Collections.nCopies(count, replaceStr));
    }

    /**
     * Prefixes every ADD_MONTHS call with the mig_td_ext schema.
     *
     * @param input
     *            Input Query
     * @return Query
     */
    private static String doSupportAddMonth(final String input) {
        String inputQuery = input;
        final Pattern pattern = Pattern
                .compile("(?i)(?<!\\w)ADD_MONTHS(?!\\w)\\s*\\(");
        final Matcher matcher = pattern.matcher(inputQuery);
        int temp = 0;
        int start;
        int end = 0;
        final StringBuffer outbuff = new StringBuffer(IGaussDBConstants.STRING_BUFFER_INIT);
        while (matcher.find()) {
            start = matcher.start();
            end = matcher.end();
            outbuff.append(inputQuery.substring(temp, start));
            final String addMonthStr = matcher.group();
            // The matched name and bracket keep their original case, so "add_months (" becomes
            // "mig_td_ext.add_months (".
            outbuff.append("mig_td_ext.").append(addMonthStr);
            temp = end;
        }
        // temp is 0 when nothing matched, so the query is returned unchanged.
        outbuff.append(inputQuery.substring(temp));
        return outbuff.toString();
    }
}
