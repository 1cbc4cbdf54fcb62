package com.huawei.db.migration.netezza;

import com.huawei.db.migration.exception.MigrationServiceException;
import com.huawei.db.migration.util.ColumnSplitter;
import com.huawei.db.migration.util.ErrorLoggerUtility;
import com.huawei.db.migration.util.FeatureLoaderExtended;
import com.huawei.db.migration.util.IGaussDBConstants;
import com.huawei.db.migration.util.MessageLoader;
import com.huawei.db.migration.util.QueryConversionUtility;
import com.huawei.db.migration.util.QueryUtilityExt;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Converts Netezza statements one at a time. Each input adds one output entry, whether it is
 * translated, passed through or fails, so outputs stay aligned with inputs.
 */
public class NetezzaQueryHandler {

    private static final Logger logger = LogManager.getLogger(NetezzaQueryHandler.class);

    /**
     * <p>
     * Method Name : doMigProcess().
     * </p>
     * <p>
     * Purpose     : do migration.
     * </p>
     * @param  inputList         asList_param
     * @param  fileName          asString_param
     * @param  patterns          asList_param
     * @param  splitterPatterns  asList_param
     * @return                   List<String> outputList.
     */
    public List<String> doMigProcess(List<String> inputList, String fileName, List<?> patterns,List<?> splitterPatterns) {

        /**
         * 'position' is  ->  position of the query in the file
         */
        int position = 0;

        String forInput;
        /**
         * Variable Declaration 'outputList' -> Defines an empty list for
         * outputList. Variable Declaration 'isProperInput' ->Defines a boolean
         * variable for isProperInput . Variable Declaration 'unSupportedCheck'
         * -> Defines a String unSupportedCheck.
         */

        String output = null;
        List<String> outputList = new ArrayList<>(10);
        boolean isProperInput;
        String unSupportedCheck;
        NetezzaPatternHandler patternHandler = new NetezzaPatternHandler();

        for (String input : inputList) {

            try {
                // Position counts statements from 1. A "~#~" suffix overrides it, and later
                // statements keep counting from the overridden value.
                position++;

                // get QueryPosition from comment and execute query
                if(input.contains("~#~")){
                    // Only the text before the first marker and the number after it are kept. A
                    // non-numeric suffix makes parseInt throw NumberFormatException, which the
                    // RuntimeException handler logs.
                    String[] inputQry = input.split("~#~");
                    if(inputQry.length > 1){
                    input=inputQry[0];
                    position = Integer.parseInt(inputQry[1].trim());
                    }
                }

                forInput = QueryConversionUtility.doRemoveExtraSpace(input);
                isProperInput = QueryConversionUtility.preQueryValidator(input);
                unSupportedCheck = QueryConversionUtility.supportedValidator(forInput);

                // The statement is taken space-normalised only when the supported check returned
                // it unchanged and pre-validation passed.
                if (unSupportedCheck.equals(forInput) && isProperInput) {
                    output = forInput;

                }

                else {
                    output = unSupportedCheck;
                    forInput = unSupportedCheck;
                    // A statement that fails pre-validation and is only a quoted literal ending in
                    // a semicolon is added unchanged, skipping the split and every later
                    // conversion.
                    if (!isProperInput && forInput.matches("\\s*\\'.*?\\'\\s*\\;")) {
                        outputList.add(output);
                        continue;
                    }

                    logger.info(MessageLoader.getMessage("preValidationInfo"), ".",
                            " ", fileName,
                            " ", MessageLoader.getMessage("queryPosInfo"), Integer.valueOf(position));

                }

                // Both branches reach splitting and query processing.
                output = patternHandler.doSplit(output, patterns, splitterPatterns, position);
                output = doQueryProcess(output);
                outputList.add(output);

            } catch (MigrationServiceException e) {
                // printException appends whatever output holds at the moment of failure, so the
                // entry count still matches the input.
                printException(fileName, outputList, position, output, e,
                        MessageLoader.getMessage("queryProcessingError") + " "
                                + fileName + " "
                                + MessageLoader.getMessage("queryPosInfo") + position
                                + IGaussDBConstants.NEW_LINE + "Error message :" + e.getMessage());
            } catch (RuntimeException e) {
                printException(fileName, outputList, position, output, e,
                        MessageLoader.getMessage("queryProcessingError") + " "
                                + fileName + " "
                                + MessageLoader.getMessage("queryPosInfo") + position);
            }

        }
        return outputList;

    }

    /**
     * <p>
     * Method Name : doQueryProcess().
     * </p>
     * <p>
     * Purpose : Process the input query.
     * </p>
     * @param  input   asString_param
     * @return         String output.
     */

    private String doQueryProcess(String input) {

        String output=input;

        // A statement ending in LOOP is wrapped: "(" goes in front and ") " goes before the last
        // word. For example, "FOR r IN SELECT x FROM t LOOP" becomes "(FOR r IN SELECT x FROM t )
        // LOOP". String.replace changes every occurrence of that last word, not just the final
        // one.
        if(QueryConversionUtility.toUpper(output).endsWith("LOOP")){
            StringBuffer sb=new StringBuffer(output);
            sb.insert(0, "(");
            output = sb.toString();
            output=output.replace(output.substring(output.lastIndexOf(" ")+1),
                    ") "+output.substring(output.lastIndexOf(" ")+1));
        }

        // Keyword aliases are added first, then column names are mapped, and dates are converted
        // last on that result.
        output = handleGaussKeywords(output);

        output = doColumnMap(output);

        /**
         * Date Conversions
         */
        output = doDateConversion(output);

        return output;
    }

    /**
     * This will help to convert all Netezza date.
     *
     * @param input            Input sting.
     * @return                Output String
     */
    private String doDateConversion(String input) {

        /**
         * Date Conversions.
         */
        String output=input;
        // A "DATE '...'" after a minus becomes "CAST ( '...' AS DATE)", for every occurrence of the
        // first such literal text.
        if (output.matches("(?i).*?(CURRENT_DATE)?\\s*\\-\\s*(DATE\\s*('\\s*\\d.*?')).*")) {
            Pattern datepattern= Pattern.compile("(?i).*?(CURRENT_DATE)?\\s*\\-\\s*(DATE\\s*('\\s*\\d.*?')).*");
            Matcher matcher= datepattern.matcher(output);
            if(matcher.find()){
                output= output.replace(matcher.group(2),"CAST ( "+matcher.group(3)+" AS DATE)");
            }

        }
        // The date(col) rewrite covers the whole statement, but runs only when DATE_PART appears
        // somewhere in it.
        if (QueryConversionUtility.containsCheck(output, "DATE_PART")) {

            output = dateTypeCasting(output);

        }

        /**
         * NETEZZA AS DATE FORMAT '...' -->  AS DATE
         */

        Pattern pattern = Pattern.compile("(?i)AS\\s+(#S#\\d+#E#\\s*)*DATE\\s*((#S#\\d+#E#\\s*)*)FORMAT", Pattern.CASE_INSENSITIVE);
        Matcher matcherFormat = pattern.matcher(output);

        if (matcherFormat.find()) {
            output = doRplNetezzaDateFormatAsDate(output, matcherFormat);
        }

        /**
         * NETEZZA date subtraction -->  EXTRACT('DAY' from (...))
         */
        output = doNetezzaDateSubstraction(output);


        return output;
    }

    /**
     *
     * method to convert date(col) to CAST(col as date)
     * @param input    Input string.
     * @return         Output string.
     *
     */

    public String dateTypeCasting(String input){

        String output=input;

        // Matches a whole-word "date(" up to the first ")", so a nested call is cut at its inner
        // parenthesis. For example, "date(col1)" becomes "CAST(col1 as date)", keeping the
        // original case of "date".
        Matcher dateMatch = Pattern.compile("(?i)(?<!\\w)(date)(?!\\w)\\s*\\((.*?)\\)").matcher(output);
        String date = "";
        String dateCol ="";
        int startIdx = 0,tempIdx = 0,endIdx=0;
        StringBuffer sb=new StringBuffer();
        while(dateMatch.find()){
            date = dateMatch.group(1);
            dateCol = dateMatch.group(2);
            tempIdx = dateMatch.start(1);
            endIdx = dateMatch.end();
            sb.append(output.substring(startIdx, tempIdx));
            sb.append("CAST").append("(")
            .append(dateCol).append(" ").append("as ").
            append(date).append(")");
            startIdx =endIdx;
        }
        // With no match endIdx is still 0 and the input comes back whole.
        sb.append(output.substring(endIdx));
        output=sb.toString();
        return output;
    }

    /**
     * <p>
     * Method Name : doColumnMap().
     * </p>
     * <p>
     * Purpose : Map the columns in select query.
     * </p>
     * @param  input       asString_param
     * @return             String output.
     */
    String doColumnMap(String input) {

        String output=input;
        // Only the first SELECT ... WHERE ... ; is inspected, and a statement without the
        // semicolon never matches. The renames apply to the whole statement, but only when the old
        // name appears after WHERE. The word boundaries stop an existing table_schema from being
        // matched again.
        Matcher colMatch = Pattern.compile("(?i)(?<!\\w)select(?!\\w).*?(?<!\\w)where(?!\\w)(.*?);").matcher(output);
        if(colMatch.find()){
            String whereClass=colMatch.group(1);

            if (QueryConversionUtility.containsCheck(whereClass,
                    "table_schem")) {

                output = QueryConversionUtility.replaceAll(output,
                        "(?i)(?<!\\w)table_schem(?!\\w)", "table_schema");
            }

            if (QueryConversionUtility.containsCheck(whereClass, "type_name")) {
                output = QueryConversionUtility.replaceAll(output,
                        "(?i)(?<!\\w)type_name(?!\\w)", "data_type");
            }
        }
        return output;
    }

    private String handleGaussKeywords(String str) {

        String output=str;
        /**
         * GaussKeywords - NETEZZA
         */
        StringBuffer sb = new StringBuffer();
        // Both buffers must start empty, because doAddAsAlias appends its result to sbOut and
        // clears sb only between segments.
        StringBuffer sbOut = new StringBuffer();
        // The keyword is read from the keywords_addressed_using_as property, and the alias rewrite
        // runs only when the statement contains it.
        String checkKeyForAs = FeatureLoaderExtended.getStringProperty("keywords_addressed_using_as");
        if (QueryConversionUtility.containsCheck(output, checkKeyForAs)) {
            output = doAddAsAlias(output, sb, sbOut, checkKeyForAs);
        }

        return output;
    }

    /**
     * This method add the alias to column, if column value equal to a gauss key
     * word, because gauss keyword doesn't allow as a column name.
     *
     *
     * @param input             Input sting.
     * @param sb                Buffer used to build the column list.
     * @param sbOut             Buffer used to build the output.
     * @param check             Keyword to be checked.
     * @return                  Output String
     */
    public String doAddAsAlias(String input, StringBuffer sb, StringBuffer sbOut, String check) {

        String output=input;
        // Each match runs up to and including a SELECT, then takes the column list up to the next
        // FROM. Every such segment is rebuilt and ends with a lower-case "from".
        Matcher colMatch = Pattern.compile("(?i)(.*?(?<!\\w)select(?!\\w))(.*?)(?<!\\w)from(?!\\w)").matcher(output);
        int endIdx = 0;
        String sel="",columns="";
        while(colMatch.find()){
            endIdx=colMatch.end();
            sel=colMatch.group(1);
            columns=colMatch.group(2);
            ColumnSplitter splitter=new ColumnSplitter();
            List<String> colNames = splitter.doGetAllColumns(columns);
            List<String> aliasNames = QueryConversionUtility.doGetAliasList(colNames);
            getListOfCols(sb, check, colNames, aliasNames);
            columns = sb.toString();
            sb.delete(0, sb.length());
            // This drops the trailing comma left by getListOfCols. An empty column list leaves sb
            // empty, so this substring throws StringIndexOutOfBoundsException and the statement is
            // logged as failed.
            columns = columns.substring(0, columns.length()-1);
            sbOut.append(sel).append(" ")
            .append(columns).append(" ").append(" ").
            append("from").append(" ");
        }
        // Text after the last FROM is copied as it is. With no match endIdx is 0 and the whole
        // input is appended.
        sbOut.append(output.substring(endIdx));
        output=sbOut.toString();

        return output;
    }

    private void getListOfCols(StringBuffer sb, String check, List<String> colNames, List<String> aliasNames) {
        for (int i = 0; i < aliasNames.size(); i++) {
            // colNames is read at the same index as aliasNames, so it must be at least as long. A
            // column already holding " AS " in upper case is kept. Otherwise, a column whose alias
            // equals the keyword gets its last word replaced, so "col1 user" with alias user
            // becomes "col1 AS user".
            if (!colNames.get(i).contains(" AS ") && aliasNames.get(i).equalsIgnoreCase(check)) {
                String temp = aliasNames.get(i).replace(aliasNames.get(i),
                        "AS "+FeatureLoaderExtended.getStringProperty("keywords_addressed_using_as"));
                // The column text needs a space; without one lastIndexOf returns -1 and substring
                // throws.
                String col = colNames.get(i).trim();
                String tempCol= col.substring(0,col.lastIndexOf(" "));
                sb.append(tempCol).append(" ").append(temp).append(",");
            } else {
                sb.append(colNames.get(i)).append(",");
            }
        }
    }

    /**
     * <p>
     * Method Name : doRplNetezzaDateFormatAsDate().
     * </p>
     * <p>
     * Purpose : Replace NETEZZA DATE to Gauss AS DATE.
     * </p>
     * @param  input             asString_param
     * @param  matcherFormat     asObject_param
     * @return                   String output.
     */
    private String doRplNetezzaDateFormatAsDate(String input, Matcher matcherFormat) {
        String inputQuery=input;
        String pattern="(?i)\\s*(?<!\\w)" +
                "AS\\s+((#S#\\d+#E#\\s*)*)DATE\\s*((#S#\\d+#E#\\s*)*)" +
                "FORMAT\\s*((#S#\\d+#E#\\s*)*).*?\\s*((#S#\\d+#E#\\s*)*)\\)";

        // Everything from AS DATE FORMAT through the next ")" becomes " AS DATE)", dropping the
        // format and any marker tokens. For example, "CAST(col AS DATE FORMAT 'YYYYMMDD')" becomes
        // "CAST(col AS DATE)".
        inputQuery=inputQuery.replaceAll(pattern," AS DATE)");
        return inputQuery;
    }

    /**
     * <p>
     * Method Name : doNetezzaDateSubstraction.
     * </p>
     * <p>
     * Purpose : NETEZZA supports minus(-) arithmetic Operator for between date
     * fields and intervals. But gauss doesn't support minus(-) for fields
     * between date fields and intervals. So removing minus(-) by using
     * 'extract' keyword.
     * </p>
     *
     * @param    input      asString_param
     * @return              Converted query
     */

    String doNetezzaDateSubstraction(String input) {

        // Matches "left - right", where either operand may sit inside CAST( ... AS DATE) and
        // #S#<digits>#E# tokens may appear between the parts. Group 4 spans both operands and the
        // minus, 5 and 13 are the left and right operands, and 7 and 15 are their "AS DATE)"
        // endings.
        Pattern datePattern = Pattern.compile("(?i)(CAST)?\\s*(#S#\\d+#E#\\s*)*\\(?\\s*(#S#\\d+#E#\\s*)*((\\w+\\s*\\([\\w\\,\\s]+\\)|\\'\\d+?\\'|\\'?#*\\w+\\.?\\w*#*\\d*#*\\'?|\\$?\\'\\$?\\{?\\w+\\}?\\')\\s*(#S#\\d+#E#\\s*)*(AS\\s*DATE\\))?(#S#\\d+#E#\\s*)*\\s*-\\s*(#S#\\d+#E#\\s*)*(CAST)?\\s*(#S#\\d+#E#\\s*)*\\(?\\s*(#S#\\d+#E#\\s*)*(case(?:.*?)end|\\w+\\s*\\([\\w\\,\\s]+\\)|MAX\\s*\\(.*?\\)|\\'\\d.*?\\'|\\'?#*\\w+(?:\\(.*?\\)\\s*\\))?\\.?\\w*#*\\d*#*\\'?|\\$?\\'\\$?\\{?\\w+\\}?\\')\\s*(#S#\\d+#E#\\s*)*(AS\\s*DATE\\))?)(#S#\\d+#E#\\s*)*\\s*");

        Matcher matcher = datePattern.matcher(input);

        int endIndex = 0;

        int startIndex = 0;

        int beginIndex;

        String matcherStr=null;

        StringBuffer buffer = new StringBuffer(IGaussDBConstants.STRING_BUFFER_INIT);

        String replacementString = null;

        String inputData=null;

        while (matcher.find()) {

            beginIndex = matcher.start();

            buffer.append(input.substring(startIndex, beginIndex));

            endIndex = matcher.end();

            matcherStr = input.substring(beginIndex, endIndex);

            // A match that opens a quote without closing one is copied unchanged.
            if(matcherStr.startsWith("'") && !matcherStr.endsWith("'")){
                buffer.append(input.substring(beginIndex, endIndex));
                startIndex = endIndex;
                continue;
            }


            // The match is rewritten only when at least one operand ends in "AS DATE)" and neither
            // operand is a bare integer, so "CAST(d AS DATE) - 7" is left as it is.
            if((matcher.group(7) != null || matcher.group(15) != null) && !(matcher.group(13).matches("\\d+")
                    || matcher.group(5).matches("\\d+"))){

                // When the left operand is cast, the whole match is wrapped. Otherwise only group
                // 4 is wrapped and a leading CAST( stays outside. Either way the result has the
                // shape " EXTRACT('DAY' from (<operands>))".
                if(matcher.group(7) != null){
                    inputData = matcherStr;
                }
                else{
                    inputData = matcher.group(4);
                }
                StringBuffer replaceBuffer = new StringBuffer(IGaussDBConstants.STRING_BUFFER_INIT);

                // Placeholders stand for EXTRACT and from while the statement is rebuilt and are
                // swapped in after the loop.
                replaceBuffer.append(" ")
                .append("~EXT~SB~PTRN~")
                .append("(")
                .append("'DAY' ")
                .append("~DT~SB~PTRN~").append(" ")
                .append("(")
                .append(inputData)
                .append(")")
                .append(")");

                // String.replace swaps every occurrence of inputData inside the match.
                replacementString = matcherStr.replace(inputData, replaceBuffer.toString());

            }
            else{
                replacementString = matcherStr;
            }

            buffer.append(replacementString);
            startIndex = endIndex;
        }

        // With no match endIndex is still 0, so the input comes back with only the placeholder
        // swaps applied.
        buffer.append(input.substring(endIndex));
        String output=buffer.toString();
        output = output.replace("~DT~SB~PTRN~", "from");
        output = output.replace("~EXT~SB~PTRN~", "EXTRACT");
        return output;
    }

    /**
     * This method will help to convert all DB2 TRANSLATE(string[, to, from[, pad]]) calls to the
     * GaussDB form TRANSLATE(string, from, to). Netezza's TRANSLATE(string, from, to) needs no change.
     *
     * @param input            Input sting.
     * @return                Output String
     */
    public String doMigrateTranslate(String input) throws MigrationServiceException {
        String output=input;

        // This matcher only decides how many calls are processed and supplies group(1),
        // "translate(" as originally spelled. The positions come from getIndex.
        Matcher matchTranslate =  Pattern.compile("(?i)(translate\\s*\\()(.*?)\\)").matcher(output);

        String cols = "";
        ColumnSplitter splitter=new ColumnSplitter();
        StringBuffer sb=new StringBuffer();
        int startIdx = 0, endIdx=0;
        String pos1="",pos2="";

        int indexTranslate = 0;
        List<String> colsLst = null;
        while(matchTranslate.find()){

            indexTranslate = QueryConversionUtility.getIndex(output,
                    "TRANSLATE",indexTranslate);

            if(indexTranslate!=-1){
                cols = QueryUtilityExt.doGetStringFromGivenIndex(indexTranslate, output);
                // endIdx stops one short of the extracted text, so its last character is copied by
                // the next substring instead of being appended here.
                endIdx=indexTranslate+cols.length()-1;
                cols=cols.substring(cols.indexOf("(")+1, cols.lastIndexOf(")"));
            }


            sb.append(output.substring(startIdx, indexTranslate));

            colsLst = splitter.doGetAllColumns(cols);

            // A single argument becomes "UPPER(arg", and the copied tail supplies the closing
            // character.
            if(colsLst.size() == 1){
                sb.append("UPPER(").
                append(cols).append("");
            }
            else if(colsLst.size() == 3){
                // With three arguments, the second and third swap places and the old second is
                // padded to the third's length. For example, TRANSLATE(s,'ab','x') becomes
                // TRANSLATE(s,'x',RPAD('ab',LENGTH('x'),'')).
                pos1=colsLst.get(1);
                pos2=colsLst.get(2);
                sb.append(matchTranslate.group(1)+
                        colsLst.get(0)+","+
                        pos2+","+
                        "RPAD("+pos1+","+
                        "LENGTH("+pos2+")"+","+
                        "''"
                        +")");
            }
            else if(colsLst.size() == 4){
                // Four arguments get the same swap, with the fourth argument used as the RPAD fill
                // instead of ''.
                pos1=colsLst.get(1);
                pos2=colsLst.get(2);
                sb.append(matchTranslate.group(1)+
                        colsLst.get(0)+","+
                        pos2+","+
                        "RPAD("+pos1+","+
                        "LENGTH("+pos2+")"+","+
                        colsLst.get(3)+")");
            }
            else{
                // Two arguments, or more than four, fail the statement. doMigProcess logs it and
                // keeps the text as it stood before translation.
                throw new MigrationServiceException(
                        "TRANSLATE() with two parameters are not supported");
            }
            // The next search starts where this call's text ended.
            startIdx=endIdx;
            indexTranslate=endIdx;
        }
        sb.append(output.substring(endIdx));
        output = sb.toString();
        return output;
    }

    /**
     * <p>
     * Method Name : printException().
     * </p>
     * <p>
     * Purpose : To print the error details in the error.log file.
     * </p>
     * @param  fileName      asString_param
     * @param  outputList    asList_param
     * @param  position      asInt_param
     * @param  output        asString_param
     * @param  e             asObject_param
     * @param  message       asString_param
     */
    private void printException(String fileName, List<String> outputList, int position, String output, Exception e,
            String message) {

        // The failure is counted per query and per file, then output is appended so the caller
        // still gets one entry for this statement.
        ErrorLoggerUtility.failedQryCnt();
        ErrorLoggerUtility.failedFileCnt(fileName);
        logger.error(ErrorLoggerUtility.getExceptionDetails(e) + " " + message);
        outputList.add(output);

    }



}
