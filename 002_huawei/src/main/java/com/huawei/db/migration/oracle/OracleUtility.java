/*
 * Rewrites Oracle SQL and PL/SQL statement text, one string in and one string out per method, into
 * forms the migration target accepts. Most rewrites follow the same steps. A regex finds the start
 * of a construct, QueryConversionUtility.doGetReplaceString cuts out the call text from there, and
 * ColumnSplitter splits its top-level arguments. The argument count is checked, with a
 * MigrationServiceException on a bad count, and every copy of the call text is replaced.
 * FeatureLoader properties switch partition, VARRAY and sequence handling, and the type maps from
 * OracleMigrationService drive the VARRAY and %TYPE lookups. doChangeDefaultFunctions chains
 * several of the instance rewrites in a fixed order, and CREATE SEQUENCE becomes an INSERT into
 * MIG_ORA_EXT.MIG_SEQ_TABLE.
 */
package com.huawei.db.migration.oracle;

import com.huawei.db.migration.exception.MigrationServiceException;
import com.huawei.db.migration.services.OracleMigrationService;
import com.huawei.db.migration.util.ColumnSplitter;
import com.huawei.db.migration.util.FeatureLoader;
import com.huawei.db.migration.util.IGaussDBConstants;
import com.huawei.db.migration.util.QueryConversionUtility;
import com.huawei.db.migration.util.QueryUtilityExt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * OracleUtility.
 *
 */
public class OracleUtility {

    /**
     * Create-type map read once, when the instance is built, and used by doGetVarraySize and
     * doRplPercentageType. Its keys are uppercased type names with a suffix such as _RECORD,
     * _VARRAY or _DATATYPE. commentVarryRecordInit reads the map again on each call instead of
     * using this field.
     */
    private Map<String, String> createTypeMap = OracleMigrationService.getCreateTypeMap();

    /**
     * StringFunctions for Oracle.
     * 
     * @param outputQry - String
     * @return outputQry - String
     */
    public String stringFunctions(String outputQry) {

        // Runs two independent string rewrites. The INSTR rewrite always runs. The DBMS_LOB.SUBSTR
        // argument reordering runs only when the MigDbmsLob feature property is true.
        String output = outputQry;

        // Drops a one-word qualifier from INSTR calls, so "pkg.instr  (" becomes "INSTR(". An
        // unqualified INSTR is left as written, because the pattern needs the word and the dot.
        output = output.replaceAll("(?i)\\w+\\.instr\\s*\\(", "INSTR(");
        /*
         * DBMS_LOB.SUBSTR functionality
         * 
         * DBMS_LOB.SUBSTR(lob, amount, offset) is converted to SUBSTR(lob, offset, amount).
         * 
         */

        if (FeatureLoader.getBooleanProperty("MigDbmsLob")) {
            ColumnSplitter colSplitter = null;
            Pattern dbmsLob = Pattern.compile("(?i)dbms_lob.substr\\s*\\(");
            Matcher dbmsLobMat = dbmsLob.matcher(output);
            String dbmsLobStr = null;
            List<String> args = null;
            StringBuffer replacement = null;
            String dbmsLobArgs = null;
            // Each pass rewrites one call and then rescans the new text from the start. The
            // rewritten call begins with substr and no longer matches, so the loop moves on to the
            // next DBMS_LOB.SUBSTR and ends when none remain.
            while (dbmsLobMat.find()) {
                colSplitter = new ColumnSplitter();
                dbmsLobStr = output.substring(dbmsLobMat.start());
                // The helper is given everything from the match onward. The code then treats its
                // result as the call text, up to the close parenthesis that the lastIndexOf below
                // relies on.
                dbmsLobStr = QueryConversionUtility.doGetReplaceString(dbmsLobStr);
                // get the DBMS_LOB function arguments
                dbmsLobArgs = dbmsLobStr.substring(dbmsLobStr.indexOf('(') + 1, dbmsLobStr.lastIndexOf(')'));
                args = colSplitter.doGetAllColumns(dbmsLobArgs);
                // Skips the nine characters of the "dbms_lob." prefix and keeps "substr(" in the
                // caller's original case as the start of the replacement.
                replacement = new StringBuffer(dbmsLobStr.substring(9, dbmsLobStr.indexOf('(') + 1));
                // add the missing offset value as 1
                if (args.size() == 2) {
                    args.add("1");
                }
                // Swaps amount and offset: DBMS_LOB.SUBSTR(c, 10, 5) gives args [c, 10, 5], so the
                // output is substr(c,5,10).
                if (args.size() == 3) {
                    replacement.append(args.get(0)).append(",").append(args.get(2)).append(",").append(args.get(1))
                            .append(")");
                } else {
                    // With one argument, or more than three, the argument text is copied unchanged
                    // and only the DBMS_LOB prefix is removed.
                    replacement.append(dbmsLobArgs).append(")");
                }
                // String.replace swaps every identical copy of this call text, so a repeated call
                // is handled in one pass.
                output = output.replace(dbmsLobStr, replacement);
                // The matcher is rebuilt because output now has different content and offsets than
                // the string the old matcher was scanning.
                dbmsLobMat = dbmsLob.matcher(output);
            }
        }
        return output;
    }

    /**
     * Function temporary and cursor.
     * 
     * @param input - String
     * @return output - String
     * @throws MigrationServiceException
     */
    public String tempFunctionCursor(String input) throws MigrationServiceException {
        // Neutralises LOB temporary-storage calls. Whole CREATETEMPORARY statements, up to the
        // first semicolon, are commented out in group 1.
        String output;

        output = QueryConversionUtility.doCommentSpecificGrp(input,
                "(?i)(DBMS_LOB\\.CREATETEMPORARY.*?;)", 1);

        output = QueryConversionUtility.doReplaceSpecificGrp(output,
                "(?i)(DBMS_LOB\\.FREETEMPORARY\\s*\\(\\s*(.*?)\\s*\\)\\s*;)", "/*", "*/ null;", 1, true);

        return output;
    }

    /**
     * doReplaceClob function.
     * 
     * Function is TO_CLOB
     * 
     * @param inputSql - String
     * @return outputSql - String
     * @throws MigrationServiceException 
     */
    public String doReplaceClob(String inputSql) throws MigrationServiceException {

        // Turns every TO_CLOB(x) into cast(x as CLOB) and rejects calls with zero or more than one
        // argument.
        String outputSql = inputSql;
        String function = null;
        // The lookbehind skips TO_CLOB that follows a word character or a dot, so qualified calls
        // and longer names such as MYTO_CLOB( are not touched.
        Pattern clobPattern = Pattern.compile("(?i)(?<!\\w|\\.)TO_CLOB\\s*\\(");
        Matcher clobMatcher = clobPattern.matcher(inputSql);
        //used to check TO_CLOB parameters
        List<String> errorCheck = null;
        String errStr = null;
        
        StringBuffer replaceBuf = null;
        ColumnSplitter splitter = new ColumnSplitter();
        // The matcher scans the unmodified inputSql while edits go into outputSql, so the match
        // offsets stay valid as replacements change the text's length.
        while (clobMatcher.find()) {
            replaceBuf = new StringBuffer();
            function = QueryConversionUtility.doGetReplaceString(inputSql.substring(clobMatcher.start()));
            
            //functionality to check for only 1 argument of to_clob fn
            errStr = function.substring(function.indexOf('(') + 1,
                    function.length() - 1);
            // The argument text is taken between the first '(' and the last character of the call,
            // so TO_CLOB() and TO_CLOB(  ) both leave an empty string here.
            if (errStr.trim().isEmpty()) {
                throw new MigrationServiceException("Not enough arguments for TO_CLOB function [Min:1 argument is needed].");
            }
            errorCheck = splitter.doGetAllColumns(errStr);
            // ColumnSplitter counts only top-level arguments, so TO_CLOB(f(a, b)) passes as a
            // single argument.
            if (errorCheck.size() > 1) {
                throw new MigrationServiceException("Too many arguments for TO_CLOB function [Max:1 argument is allowed].");
            }
            //required replacement string with "cast(value as clob)
            replaceBuf.append("cast").append("(");
            // Builds the text from the open parenthesis onward, which still ends in ')'. The next
            // step drops that ')' so " as CLOB)" can close the cast: TO_CLOB(col) becomes cast(col
            // as CLOB).
            replaceBuf.append(function.substring(function.indexOf('(') + 1));
            replaceBuf.deleteCharAt(replaceBuf.length() - 1);
            replaceBuf.append(" as CLOB)");
            // Replaces every copy of the call. A later match of a call that was already replaced
            // finds nothing left to change.
            outputSql = outputSql.replace(function, replaceBuf.toString());

        }
        return outputSql;

    }

    /**
     * doMigrateHeaderStmt function.
     * 
     * input- Fetch the string and apply the functionality if there are any datatypes. After the functionality is
     * applied return the string.
     * 
     * @param input
     *            - String
     * 
     * @return output - String
     */
    public String doMigrateHeaderStmt(String input) {
        // Quoted literals are swapped for ##QUOTE##n# placeholders before the type rewrites and
        // put back afterwards. A word such as 'long' inside a string literal is therefore never
        // turned into TEXT.
        String output = input;

        Map<String, String> quoteMap = new LinkedHashMap<String, String>(10);
        output = QueryConversionUtility.getSingleDoubleQuoteMap(output, quoteMap);

        // The order is safe: the LONG rule skips "LONG RAW" by lookahead, so the next step still
        // sees the full "LONG RAW" and turns it into BYTEA.
        output = doConvertLongDT(output);
        output = doConvertLongRawDT(output);

        // Restores the masked literals from quoteMap. The placeholder pattern must match the form
        // getSingleDoubleQuoteMap wrote.
        output = QueryConversionUtility.getRplFromMap(output, quoteMap, "(##QUOTE##\\d+#)");
        return output;
    }

    /**
     * 
     * @param input
     * @return output
     */
    private String doConvertLongDT(String input) {
        // Whole-word, case-insensitive LONG becomes TEXT. "LONG RAW" is excluded by the lookahead,
        // and names such as LONGER are excluded by (?!\w).
        String output = input.replaceAll("(?i)(?<!\\w)LONG(?!\\s+RAW|\\w)", "TEXT");

        return output;
    }

    /**
     * 
     * @param input
     * @return output
     */
    private String doConvertLongRawDT(String input) {
        // Any whitespace between LONG and RAW is accepted, so "long   raw" also becomes BYTEA.
        String output = input.replaceAll("(?i)(?<!\\w)LONG\\s+RAW(?!\\w)", "BYTEA");

        return output;
    }

    /**
     * 
     * @param input
     * @return output
     */
    public String doRplParallelEnable(String input) {
        // Removes PARALLEL_ENABLE, with or without its argument list, but only from the text after
        // the first whole-word RETURN. Input with no RETURN word is returned unchanged.
        String output = input;

        Pattern pattern = null;
        Matcher matcher = null;
        String subStr = null;
        String reqStr = null;
        String tempFunction = null;
        int index = 0;

        if (input.matches("(?i).*?((?<!\\w)return(?!\\w)).*")) {
            // Group 1 is the first whole-word RETURN, because of the lazy prefix. The text splits
            // there into a head, which is kept verbatim, and the tail that is edited.
            index = QueryConversionUtility.getStartIndex(input, "(?i).*?((?<!\\w)return(?!\\w)).*", 1);
            subStr = input.substring(0, index);
            reqStr = input.substring(index);

            pattern = Pattern.compile("(?i)(?<!\\w)parallel_enable\\s*\\(");
            matcher = pattern.matcher(reqStr);

            // Only the first parallel_enable( call in the tail is looked up. String.replace then
            // removes every identical copy of that call text.
            if (matcher.find()) {
                tempFunction = QueryConversionUtility.doGetReplaceString(reqStr.substring(matcher.start()));
                reqStr = reqStr.replace(tempFunction, "");
            } else {
                // With no parenthesised form, the bare PARALLEL_ENABLE keyword is removed as an
                // exact word instead.
                reqStr = QueryConversionUtility.doReplaceExactStr("parallel_enable", "", reqStr);
            }

            output = subStr + reqStr;
        }

        return output;
    }

    /**
     * Migrates the declare statement.
     * 
     * @param input
     *            - String
     * @param varrayDecVars - StringBuffer
     * @return - output - String
     */
    public String doMigrateDeclareStmt(String input, StringBuffer varrayDecVars) {
        // Same literal masking and LONG / LONG RAW conversion as doMigrateHeaderStmt. Afterwards
        // it can comment out collection initialisers and collect them into varrayDecVars for the
        // caller.
        String output = input;

        Map<String, String> quoteMap = new LinkedHashMap<String, String>(10);
        output = QueryConversionUtility.getSingleDoubleQuoteMap(output, quoteMap);

        output = doConvertLongDT(output);
        output = doConvertLongRawDT(output);

        output = QueryConversionUtility.getRplFromMap(output, quoteMap, "(##QUOTE##\\d+#)");
        // The VARRAY step runs after the literals are restored, so its regex sees the real
        // initialiser text, quotes included.
        if (QueryConversionUtility.equalCheck(FeatureLoader.getStringProperty("plsqlCollection"), "VARRAY"))
            output = commentVarryRecordInit(output, varrayDecVars);

        return output;
    }

    /**
     * Comment the record initialization for varray type of queries.
     * 
     * @param outputQry
     *            - String
     * @param varrayDecVars - StringBuffer
     * @return
     * 
     */
    private String commentVarryRecordInit(String outputQry, StringBuffer varrayDecVars) {
        // Scans declarations of the form "name type := value;". When the type is a known
        // collection or record type that is not a SUBTYPE, it comments out the ":= value" part and
        // appends "name := value;" to varrayDecVars. The result is rebuilt in sb from the pieces
        // between matches.
        Pattern cmntType = null;
        Matcher cmntMatch = null;
        StringBuffer sb = null;
        String rplWOCmnt = null;
        String rplCmnt = null;
        String key = null;
        String table = null;
        Map<String, String> createTypesDDL = OracleMigrationService.getCreateTypeMap();
        Map<String, String> packageTypesDDL = OracleMigrationService.getPackageNameMap();
        String output = outputQry; 
        int startIdx = 0;
        int tempIdx = 0;
        int endIdx = 0;
        String value = null;
        // varval starts at ":=" and stops lazily before the first semicolon. The semicolon stays
        // outside the group, so it is still there after the initialiser is commented out.
        cmntType = Pattern.compile("(?i)\\s*(?<varname>\\w+)\\s+(?<vartype>\\w*\\.?\\w+)\\s*(?<varval>:=.*?);");
        cmntMatch = cmntType.matcher(output);
        sb = new StringBuffer();
        
        while (cmntMatch.find()) {
            key = cmntMatch.group("vartype");
            rplWOCmnt = cmntMatch.group("varval");
            rplCmnt = "/*" + rplWOCmnt + "*/";

            if (key != null && !key.isEmpty()) {
                // An unqualified type is looked up as TYPE_VARRAY first, then as TYPE_RECORD, in
                // the create-type map.
                if (!key.contains(".")) {                    
                    table = QueryConversionUtility.toUpper(key) + "_VARRAY";
                    value = createTypesDDL.get(table);
                    if (value==null) {
                        table = QueryConversionUtility.toUpper(key+"_"+"record");
                        value = createTypesDDL.get(table);
                    }
                } else {
                    // A dotted type such as pkg.t_list is looked up, exactly as written, in the
                    // package-name map.
                    value = packageTypesDDL.get(key);
                } 
            }
            
            tempIdx = cmntMatch.start("varval");
            endIdx = cmntMatch.end("varval");

            if (value!=null  && !value.startsWith("SUBTYPE")) {
                sb.append(output.substring(startIdx, tempIdx));                             
                sb.append(rplCmnt);
                varrayDecVars.append(cmntMatch.group("varname")).append(" ").append(rplWOCmnt).append(";");
            } else {
                // Types that are unknown or start with SUBTYPE are copied through unchanged, up to
                // the end of their initialiser.
                sb.append(output.substring(startIdx, endIdx));
            }

            // Moves the copy cursor past this declaration's initialiser, so the next append starts
            // exactly where this one stopped.
            startIdx = endIdx;
        }

        // sb is empty only when nothing matched. In that case the input is returned as it was,
        // without the tail append.
        if (!sb.toString().isEmpty()) {
           
            sb.append(output.substring(endIdx));
            output = sb.toString();
        }
     
        return output;
    }

    /**
     * Converts DBMS_LOB.APPEND to CONCAT.
     * 
     * @param inputSql
     *            - String
     * @param caller
     *            - String
     * @return outputSql - String
     * @throws MigrationServiceException
     * 
     */
    public String appendFunction(String inputSql, String caller) throws MigrationServiceException {

        // Rewrites DBMS_LOB.APPEND(dest, src), with an optional SYS. prefix, as CONCAT(dest, src).
        // The caller must give exactly two top-level arguments.
        String output = inputSql;
        Pattern appendPattern = Pattern.compile("(?i)(?<!\\w)((?:sys\\.)?dbms_lob\\.append\\s*\\()");
        Matcher matcher = appendPattern.matcher(inputSql);

        String function = null;
        List<String> colList = null;
        String argText = null;
        ColumnSplitter splitter = new ColumnSplitter();
        while (matcher.find()) {
            // Group 1 starts at the optional SYS. prefix, so the extracted call text includes it
            // and the replacement removes it too.
            function = QueryConversionUtility.doGetReplaceString(inputSql.substring(matcher.start(1)));
            // The argument text is taken between the first '(' and the last character, so the
            // argument order is kept as written in the CONCAT call.
            argText = function.substring(function.indexOf('(') + 1, function.length() - 1);
            colList = splitter.doGetAllColumns(argText);
            // Both an empty argument list and a single argument are reported as too few.
            if (argText.trim().isEmpty() || colList.size() < 2) {
                throw new MigrationServiceException("Not enough arguments for DBMS_LOB.APPEND function [Min:2 arguments are needed].");
            }
            if (colList.size() > 2) {
                throw new MigrationServiceException("Too many arguments for DBMS_LOB.APPEND function [Max:2 arguments are allowed].");
            }

            StringBuffer outFunc = new StringBuffer();
            // For the "blogic" caller, which receives the procedure-call form, the first argument
            // becomes an assignment target: DBMS_LOB.APPEND(v_doc, v_part) becomes v_doc :=
            // CONCAT(v_doc, v_part). Any other caller value gets only the CONCAT expression.
            if (caller.equals("blogic")) {
                outFunc.append(colList.get(0)).append(" := ");
            }
            outFunc.append("CONCAT(").append(argText).append(")");
            output = output.replace(function, outFunc.toString());
        }

        return output;
    }

    /**
     * Abstract: This method will change mysql, oracle and ansi sql default function as expected in PostgreSQL
     *
     * @param declaredPkgVariables
     *            -String
     * @return declaredPkgVars: String
     * @throws MigrationServiceException
     */

    public static String doChangeDefaultFunctions(String declaredPkgVariables) throws MigrationServiceException {

        // Applies a fixed chain of function rewrites to package-variable text. Each step is
        // guarded by a containment check on the function name, except ADD_MONTHS, which is always
        // passed to its helper. The order is part of the contract: every step sees the previous
        // step's output.
        String declaredPkgVars = declaredPkgVariables;
        OracleUtility util = new OracleUtility();

        if (QueryConversionUtility.containsCheck(declaredPkgVars, "SYSTIMESTAMP")) {
            // SYSTIMESTAMP is replaced as a whole word, in any case, with CURRENT_TIMESTAMP.
            declaredPkgVars = declaredPkgVars.replaceAll("(?i)(?<!\\w)SYSTIMESTAMP(?!\\w)", "CURRENT_TIMESTAMP");
        }
        if (QueryConversionUtility.containsCheck(declaredPkgVars, "nvl2")) {
            declaredPkgVars = OracleQueryKeywordReplacerExt.doReplaceNVLFn(declaredPkgVars);
        }

        // Method to replace add_months function with schema name in Dynamic Query
        declaredPkgVars = OracleQueryKeywordReplacerExt.doAppendSchemaInFnNme(declaredPkgVars, "ADD_MONTHS");

        // Method to replace last_day and months_between function with schema name
        if (QueryConversionUtility.containsCheck(declaredPkgVars, "LAST_DAY") && !QueryConversionUtility.isGaus100()) {
            // LAST_DAY is rewritten only when isGaus100() is false, and it needs exactly one
            // argument (min and max both 1). The lookbehind skips names after a dot, after
            // function/procedure/table/view/update/insert into keywords, or after '#'. So
            // LAST_DAY(d) becomes MIG_ORA_EXT.LAST_DAY(d), and the rescan then rejects the new
            // dotted form.
            declaredPkgVars = util.doAddSchemaInFunctionNme(declaredPkgVars,
                    "(?i).*?(?<!function\\s|procedure\\s|table\\s|insert\\sinto\\s|update\\s|view\\s|\\.|\\w|#)" +
                            "(" + "LAST_DAY" + "\\s*\\()", "LAST_DAY", 1, 1,
                            "LAST_DAY");
        }
        if (QueryConversionUtility.containsCheck(declaredPkgVars, "MONTHS_BETWEEN")) {
            // MONTHS_BETWEEN needs exactly two arguments: MONTHS_BETWEEN(a,b) becomes
            // MIG_ORA_EXT.MONTHS_BETWEEN(a,b).
            declaredPkgVars = util.doAddSchemaInFunctionNme(declaredPkgVars,
                    "(?i).*?(?<!function\\s|procedure\\s|table\\s|insert\\sinto\\s|update\\s|view\\s|\\.|\\w|#)(MONTHS_BETWEEN\\s*\\()",
                    "MONTHS_BETWEEN", 2, 2, "MONTHS_BETWEEN");
        }
        // Replace TO_CLOB with a cast to CLOB
        if (QueryConversionUtility.containsCheck(declaredPkgVars, "to_clob")) {
            declaredPkgVars = util.doReplaceClob(declaredPkgVars);
        }
        if (QueryConversionUtility.containsCheck(declaredPkgVars, "dbms_lob")) {
            declaredPkgVars = util.stringFunctions(declaredPkgVars);
        }

        // Method to check the REPLACE function arguments and add the missing third argument
        if (QueryConversionUtility.toUpper(declaredPkgVars).contains("REPLACE")) {
            // This guard uses an uppercase contains test instead of containsCheck. Any REPLACE
            // substring, even inside a longer word, sends the text to the argument check.
            declaredPkgVars = util.doModifyReplaceFunction(declaredPkgVars);
        }
        return declaredPkgVars;
    }

    /**
     * This method change data type MySQl/Oracle data type to PostgreSQL data type
     *
     * Abstract: This method will change data type as expected in PostgreSQL
     *
     * @param declaredPkgVariables
     * @return
     */
    public static String doChangeDataType(String declaredPkgVariables) {
        // Converts type names in package-variable text. Each rewrite runs only when its name is
        // present.
        String declaredPkgVars = declaredPkgVariables;

        // Replace String data type as expected in PostgreSQL
        if (QueryConversionUtility.containsCheck(declaredPkgVars, "String")) {
            // String becomes varchar as an exact word.
            declaredPkgVars = QueryConversionUtility.doReplaceExactStr("String", "varchar",
                    declaredPkgVars);
        }

        // Replace LONG datatypes to TEXT datatype
        if (QueryConversionUtility.containsCheck(declaredPkgVars, "Long")) {
            // Same LONG-to-TEXT rule as doConvertLongDT, LONG RAW excluded. There is no literal
            // masking here, so a quoted 'long' is also converted.
            declaredPkgVars = declaredPkgVars.replaceAll("(?i)(?<!\\w)LONG(?!\\s+RAW|\\w)",
                    "TEXT");
        }
        return declaredPkgVars;
    }

    /**
     * Abstract: This method checks the REPLACE function arguments (2 to 3 allowed) and adds an empty string as
     * third argument when only 2 are given.
     *
     * @param inputSql
     * @return
     * @throws MigrationServiceException
     */
    public String doModifyReplaceFunction(String inputSql) throws MigrationServiceException {

        // Normalises spaces around every comma first, so the call text found later matches the
        // text held in output.
        String tempSQL = inputSql.replaceAll("\\s+,\\s+|\\s+,|,\\s+", ",");
        String output = tempSQL;
        Pattern replaceFnPattern = Pattern.compile(
                "(?i)(?<!function\\s|procedure\\s|table\\s|insert\\sinto\\s|update\\s|view\\s|\\.|\\w)(replace\\s*\\()");
        // The matcher scans the fixed tempSQL while edits go into output. The emitted "REPLACE("
        // would match the pattern again, but it is never rescanned, so the loop ends.
        Matcher replaceFnMatch = replaceFnPattern.matcher(tempSQL);
        String tempFunction = null;
        String replaceFnStr = null;
        String replaceFnParams = null;
        List<String> replaceFnParamsLst = null;
        StringBuffer replacementString = null;
        ColumnSplitter splitter = new ColumnSplitter();
        while (replaceFnMatch.find()) {
            replacementString = new StringBuffer();
            // The call text is cut starting at group 1, the word "replace", so any text matched
            // before it by the lookbehind context is not included.
            replaceFnStr = QueryConversionUtility.doGetReplaceString(tempSQL.substring(replaceFnMatch.start(1)));
            // The argument string passed to the splitter is produced by removeParenthesis from the
            // whole call text.
            replaceFnParams = QueryConversionUtility.removeParenthesis(replaceFnStr);
            replaceFnParamsLst = splitter.doGetAllColumns(replaceFnParams);
            if (replaceFnParamsLst.size() < 2) {
                throw new MigrationServiceException("Not enough arguments for REPLACE function[Min:2 arguments are needed].");
            } else if (replaceFnParamsLst.size() > 3) {
               throw new MigrationServiceException("Too many arguments for REPLACE function[Max:3 arguments are allowed].");
            }
           
            // REPLACE(name,'a') gets an empty-string third argument and becomes
            // REPLACE(name,'a',''). Calls with three arguments are rebuilt with their arguments as
            // they were.
            if (replaceFnParamsLst.size() == 2) {
                replaceFnParamsLst.add("''");
            }

            // The new call always uses the toUpper form of the name. Its arguments are joined by
            // bare commas, and any spaces around the commas are removed again.
            replacementString.append(QueryConversionUtility.toUpper("Replace")).append("(").append(
                    QueryConversionUtility.doGetStrFrmListWithSeparator(replaceFnParamsLst, ",")).append(")");

            tempFunction = replacementString.toString().replaceAll("\\s+,\\s+|\\s+,|,\\s+", ",");
            output = output.replace(replaceFnStr, tempFunction);
        }
        return output;
    }

    /**
     * Abstract: This method will change function with schema (multiple parameters) for eg: regexp_instr(col,'(?<=_)[[:digit:]]',1, 2)
     * is modified as MIG_ORA_EXT.regexp_instr(col,'(?<=_)[[:digit:]]',1,2)
     *
     * @param inputSql
     * @param functionPattern
     * @param functionNme
     * @param minParam
     * @param maxParam
     * @return
     * @throws MigrationServiceException
     */
    public String doAddSchemaInFunctionNme(String inputSql, String functionPattern, String functionNme, int minParam,
            int maxParam, String newFnNme) throws MigrationServiceException {

        // Rewrites each call matched by functionPattern to MIG_ORA_EXT.newFnNme(args) after
        // checking the argument count. group 1 of the pattern must start at the function name.
        // functionNme is used only in messages and in the REGEXP special cases.
        String tempSQL = inputSql.replaceAll("\\s+,\\s+|\\s+,|,\\s+", ",");
        String output = tempSQL;

        Pattern funcPattern = Pattern.compile(functionPattern);
        // The matcher is rebuilt after each replacement (see below). The loop ends only if the
        // caller's pattern rejects the rewritten, dot-qualified name, as the lookbehinds in
        // doChangeDefaultFunctions do.
        Matcher funMatch = funcPattern.matcher(output);
        String tempFunction = null;
        String functionStr = null;
        String functionParams = null;
        List<String> functionParamsLst = null;
        StringBuffer replacementString = null;
        ColumnSplitter splitter = new ColumnSplitter();
        while (funMatch.find()) {
            replacementString = new StringBuffer();
            functionStr = QueryConversionUtility.doGetReplaceString(output.substring(funMatch.start(1)));
            functionParams = QueryConversionUtility.removeParenthesis(functionStr).trim();
            // An empty argument list fails here, before splitting.
            if (functionParams.isEmpty()) {
                throw new MigrationServiceException("Not enough arguments for " + functionNme + " function [Min:" + minParam + " argument(s) is/are needed].");
            }
            functionParamsLst = splitter.doGetAllColumns(functionParams);
            if (functionParamsLst.size() < minParam) {
                throw new MigrationServiceException("Not enough arguments for " + functionNme + " function [Min:" + minParam + " argument(s) is/are needed].");
            } else if (functionParamsLst.size() > maxParam) {
                // The dedicated messages for REGEXP_INSTR with 7 arguments and REGEXP_SUBSTR with
                // 6 apply only when that count is also above maxParam. Every other excess gives
                // the generic "Too many" message.
                if (functionNme.equals("REGEXP_INSTR") && functionParamsLst.size() == 7) {
                    throw new MigrationServiceException("Seven(7) arguments for " + functionNme + " function is not supported.");
                    
                } else if (functionNme.equals("REGEXP_SUBSTR") && functionParamsLst.size() == 6) {
                    throw new MigrationServiceException("Six(6) arguments for " + functionNme + " function is not supported.");
                }
                throw new MigrationServiceException("Too many arguments for " + functionNme + " function [Max:" + maxParam + " argument(s) is/are allowed].");
            }

            // Only the name changes, and the trimmed argument text is reused:
            // regexp_instr(col,'x',1,2) becomes MIG_ORA_EXT.<newFnNme>(col,'x',1,2).
            replacementString.append("MIG_ORA_EXT.").append(newFnNme).append("(").append(functionParams).append(")");
            tempFunction = replacementString.toString().replaceAll("\\s+,\\s+|\\s+,|,\\s+", ",");
            output = output.replace(functionStr, tempFunction);
            funMatch = funcPattern.matcher(output);
        }

        return output;
    }

    /**
     *
     * <p>
     * Method to Comment Subpartition Clause
     * </p>
     *
     * @param input
     * @return
     */
    public static String doCommentSubPartClause(String input) {

        // Handles one of two cases. With SUBPARTITION present, it converts at most one
        // subpartition kind, tried in the order LIST, HASH, RANGE. Otherwise, with a
        // NUMTODSINTERVAL or NUMTOYMINTERVAL interval, it comments out the range partition clause.
        String output = input;
        if (QueryConversionUtility.containsCheck(output, "SUBPARTITION")) {
            // A kind is converted unless its Remove…SubPartition property is "false". A missing
            // (null) property also counts as enabled, because "false".equalsIgnoreCase(null) is
            // false.
            if (output.matches("(?i).*(?<!\\w)" + "SUBPARTITION" + "\\s+BY\\s+LIST(?!\\w).*")
                    && !"false".equalsIgnoreCase(FeatureLoader.getStringProperty("RemoveListSubPartition"))) {
                output = OracleMapHelper.doReplaceSubpartitionFn(output,
                        "(?i)(?<!\\w)(" + "SUBPARTITION" + "\\s+BY\\s+LIST)(?!\\w)");
                output = doChangeSubpartition(output);
            } else if (output.matches("(?i).*(?<!\\w)" + "SUBPARTITION" + "\\s+BY\\s+HASH(?!\\w).*")
                    && !"false".equalsIgnoreCase(FeatureLoader.getStringProperty("RemoveHashSubPartition"))) {
                output = OracleMapHelper.doReplaceSubpartitionFn(output,
                        "(?i)(?<!\\w)(" + "SUBPARTITION" + "\\s+BY\\s+HASH)(?!\\w)");
                output = doChangeSubpartition(output);
            } else if (output.matches("(?i).*(?<!\\w)" + "SUBPARTITION" + "\\s+BY\\s+RANGE(?!\\w).*")
                    && !"false".equalsIgnoreCase(FeatureLoader.getStringProperty("RemoveRangeSubPartition"))) {
                output = OracleMapHelper.doReplaceSubpartitionFn(output,
                        "(?i)(?<!\\w)(" + "SUBPARTITION" + "\\s+BY\\s+RANGE)(?!\\w)");
                output = doChangeSubpartition(output);
            }
            // Comment out the interval clause of range partitions
        } else if (QueryConversionUtility.containsCheck(output, "NUMTODSINTERVAL")
                || QueryConversionUtility.containsCheck(output, "NUMTOYMINTERVAL")) {
            // Looks for PARTITION BY RANGE … INTERVAL (NUMTO…INTERVAL( and gets the helper's end
            // index for the whole match, with -1 meaning no match.
            int srtIndex = QueryConversionUtility.getEndIndex(output,
                    "(?i)PARTITION\\s+BY\\s+RANGE(?:.*?)INTERVAL\\s*\\(?\\s*(?:NUMTODSINTERVAL|NUMTOYMINTERVAL)\\(", 0);

            if (srtIndex != -1) {
                // From that point the next '(' is located. The helper then returns, in element 1,
                // the end index of the parenthesised group that starts there.
                int stIndex = output.indexOf("(", srtIndex);

                if (srtIndex != -1) {
                    String[] strArr = QueryUtilityExt.doGetStringFromGivenIndexAndGetEndIndex(stIndex,
                            output);
                    int endIndex = Integer.parseInt(strArr[1]);

                    String outputlower = QueryConversionUtility.toLower(output);
                    // Searches backward in a lowercase copy, so "PARTITION" in any case is found.
                    // The nearest one at or before the interval match sets the start of the
                    // commented span.
                    int partindex = outputlower.lastIndexOf("partition", srtIndex);
                    String tobeComnted = output.substring(partindex, endIndex + 1);
                    output = output.replace(tobeComnted, "/*" + tobeComnted + "*/");
                }
            }
        }

        return output;
    }

    /**
     *
     * Partition Enhancement method.
     *
     * @param input
     *            - String
     * @return output
     */
    private static String doChangeSubpartition(String input) {
        // Comments out subpartition detail clauses in a fixed order. The STORE IN forms must be
        // handled before the bare "SUBPARTITIONS n" rule. Otherwise that rule would comment only
        // "SUBPARTITIONS n" and leave "STORE IN ts" active.
        String output = input;

        output = QueryConversionUtility.doReplaceSpecificGrp(output,
                "(?i)(?<!\\w)(" + "SUBPARTITIONS" + "\\s+\\d+\\s+STORE\\s+IN\\s+\\w+)", "/*", "*/", 1, true);
        output = OracleMapHelper.doReplaceSubpartitionFn(output,
                "(?i)(?<!\\w)(" + "SUBPARTITIONS" + "\\s+\\d+\\s+STORE\\s+IN\\s*\\()");
        output = OracleMapHelper.doReplaceSubpartitionFn(output,
                "(?i)(?<!\\w)(" + "SUBPARTITION\\s+TEMPLATE" + ")(?!\\w)");
        output = QueryConversionUtility.doReplaceSpecificGrp(output,
                "(?i)(?<!\\w|\\/\\*)(" + "SUBPARTITIONS" + "\\s+\\d+\\s*)(?!\\w)", "/*", "*/", 1, true);
        // Hands each "( SUBPARTITION" list opening to the OracleMapHelper.doReplaceSubpartitionFn
        // helper, which is applied after all the SUBPARTITIONS clauses above.
        output = OracleMapHelper.doReplaceSubpartitionFn(output,
                "(?i)(\\(\\s*SUBPARTITION)(?!\\w)");

        return output;
    }

    /**
     *
     * <p>
     * Method to Convert Alter Table Subpartition Statement
     * </p>
     *
     * @param input
     * @return
     */
    public static String doChangeAlterSubpartition(String input) {
        String output = input;

        // The range form (VALUES LESS THAN) is tested first, because the list pattern's
        // "VALUES(?!\w)" also matches the range text. Input that matches neither form is handled
        // under the hash property.
        if (input.matches("(?i).*?(?<!\\w)" + "SUBPARTITION" + "\\s+\\w+\\s+VALUES\\s+LESS\\s+THAN(?!\\w).*")
                && !"false".equalsIgnoreCase(FeatureLoader.getStringProperty("RemoveRangeSubPartition"))) {
            output = doChangeSubpartition(input);
        } else if (input.matches("(?i).*?(?<!\\w)" + "SUBPARTITION" + "\\s+\\w+\\s+VALUES(?!\\w).*")
                && !"false".equalsIgnoreCase(FeatureLoader.getStringProperty("RemoveListSubPartition"))) {
            output = doChangeSubpartition(input);
        } else {
            if (!"false".equalsIgnoreCase(FeatureLoader.getStringProperty("RemoveHashSubPartition"))) {
                output = doChangeSubpartition(input);
            }
        }

        return output;
    }

    /**
     * Method to comment the partition clause.
     *
     * @param outputQry
     *            - String
     * @param pattern - String
     * @param partitionNme - String
     * @return output - String
     */
    public static String doCommentPartition(String outputQry, String pattern, String partitionNme) {
        String output = outputQry;
        // When the property named by partitionNme is not "false" (null included), group 1 of the
        // caller's pattern is commented out. When it is "false", the partition is kept and only
        // its subpartition clauses are converted.
        if (!"false".equalsIgnoreCase(
                FeatureLoader.getStringProperty(partitionNme))) {
            output = QueryConversionUtility.doReplaceSpecificGrp(output, pattern, "/*", "*/", 1, true);
        } else {
            output = doCommentSubPartClause(output);
        }

        return output;
    }

    /**
     *
     * Abstract: This method will comment the table space
     *
     * @param outputQry
     * @return
     */
    public static String doCommentTableSpace(String outputQry) {
        String output = outputQry;

        // The list, hash and range steps run in sequence, each on the previous step's output. Each
        // step checks its own PARTITION BY kind, so a statement normally changes in only one of
        // them.
        output = doCommentTableSpaceList(output);
        output = doCommentTableSpaceHash(output);
        output = doCommentTableSpaceRange(output);

        return output;
    }

    /**
     * <p>
     * Method for Commenting tablespace range partitions
     * </p>
     *
     * Abstract: This method will comment the table space
     *
     * @param outputQry
     * @return
     */
    private static String doCommentTableSpaceRange(String outputQry) {
        String output = outputQry;
        // Unlike the list and hash steps, this one runs for every PARTITION BY RANGE statement,
        // with no feature-property check.
        if (output.matches("(?i).*(?<!\\w)PARTITION\\s+BY\\s+RANGE(?!\\w).*")) {
            Map<String, String> functionMap = new HashMap<String, String>(5);
            // Subpartition clauses are swapped into functionMap as ##SUBPART## placeholders before
            // tablespaces are commented, and restored afterwards. The tablespace step therefore
            // sees only the text outside them.
            output = OracleMapHelper.doReplaceSubPartitionClause(output, functionMap);
            // The lazy group stops at the first semicolon, comma, close parenthesis or whitespace.
            // In "TABLESPACE users)", group 1 is "TABLESPACE users" and the ')' stays outside the
            // comment.
            output = QueryConversionUtility.doReplaceSpecificGrp(output,
                    "(?i)(?<!\\w)(" + "tablespace" + "\\s+.*?)(;|,|\\)|\\s)", "/*", "*/",
                    1, true);
            output = QueryConversionUtility.doReplaceFunctionVariables(output, functionMap, "##SUBPART##").trim();
        }
        return output;
    }

    /**
     *
     * This method will comment the table space in HASH partitions
     *
     * @param outputQry
     *            - String
     * @return output - String
     */
    private static String doCommentTableSpaceHash(String outputQry) {
        String output = outputQry;
        // Runs only when RemoveHashPartition is exactly "false", case-insensitively, meaning the
        // hash partition is kept. A missing property skips this step.
        if (output.matches("(?i).*(?<!\\w)PARTITION\\s+BY\\s+HASH(?!\\w).*") && "false".equalsIgnoreCase(
                FeatureLoader.getStringProperty("RemoveHashPartition"))) {
            Map<String, String> functionMap = new HashMap<String, String>(5);
            output = OracleMapHelper.doReplaceSubPartitionClause(output, functionMap);
            output = QueryConversionUtility.doCommentTableSpaceListHash(output,
                    "(?i).*(?<!\\w)PARTITION\\s+BY\\s+HASH(?!\\w).*",
                    "/*", "*/", 1, true);
            output = QueryConversionUtility.doReplaceFunctionVariables(output, functionMap, "##SUBPART##").trim();
        }
        return output;
    }

    /**
     *
     * <p>
     * Method for Commenting tablespace list partitions
     * </p>
     *
     * @param outputQry
     * @return
     */
    private static String doCommentTableSpaceList(String outputQry) {
        String output = outputQry;
        // Same masking as the hash step, for LIST partitions. It runs only when
        // RemoveListPartition is "false".
        if (output.matches("(?i).*(?<!\\w)PARTITION\\s+BY\\s+LIST(?!\\w).*")
                && "false".equalsIgnoreCase(FeatureLoader.getStringProperty("RemoveListPartition"))) {

            Map<String, String> functionMap = new HashMap<String, String>(5);
            output = OracleMapHelper.doReplaceSubPartitionClause(output, functionMap);
            output = QueryConversionUtility.doCommentTableSpaceListHash(output,
                    "(?i).*(?<!\\w)PARTITION\\s+BY\\s+LIST(?!\\w).*",
                    "/*", "*/", 1, true);
            output = QueryConversionUtility.doReplaceFunctionVariables(output, functionMap, "##SUBPART##").trim();
        }
        return output;
    }

    /**
     * Commenting the alter table statement.
     *
     * @param outputQry
     *            - String
     * @param partitionName - String
     * @return output - String
     */
    public static String doCmntAlterTblPartition(String outputQry, String partitionName) {
        String output = outputQry;
        // Unless the named property is "false" (null included), the whole ALTER statement is
        // commented out. When it is "false", only its subpartition parts are converted.
        if (!"false".equalsIgnoreCase(FeatureLoader.getStringProperty(partitionName))) {
            output = "/*" + output + "*/";
        } else {
            output = doChangeAlterSubpartition(output);
        }
        return output;
    }

    /**
     * <p>
     * Method to Replace Ratio to Report Statement
     * </p>
     *
     * @param input
     * @return
     */
    public static String doChangeRatioToReport(String input) {
        String output = input;

        // Rewrites RATIO_TO_REPORT(x) OVER (…) as x/NULLIF(SUM(x) OVER (…),0). NULLIF makes a zero
        // window sum give NULL instead of a division error. Group 1 runs lazily from the function
        // name to just before the first "over(" after it.
        Pattern ratioPat = Pattern.compile("(?i)(?<!\\w)(RATIO_TO_REPORT\\s*\\(.*?)(over\\s*\\()");
        Matcher ratioMatch = ratioPat.matcher(output);
        String ratioToReport = null;
        String over = null;
        String ratioColumn = null;
        StringBuffer replacementStr = null;
        while (ratioMatch.find()) {
            replacementStr = new StringBuffer();
            ratioToReport = ratioMatch.group(1);
            // The argument comes from removing the parentheses from group 1, so
            // RATIO_TO_REPORT(sal) yields sal.
            ratioColumn = QueryConversionUtility.removeParenthesis(ratioToReport).trim();
            //over is a combination of over() clause, query part after close parenthesis is stored in replacement string. 
            over = QueryConversionUtility.doGetReplaceString(output.substring(ratioMatch.start(2)));
            // Example: RATIO_TO_REPORT(sal) OVER (PARTITION BY dept) becomes sal/NULLIF(SUM(sal)
            // OVER (PARTITION BY dept),0).
            replacementStr.append(ratioColumn).append("/");
            replacementStr.append("NULLIF").append("(");
            replacementStr.append(QueryConversionUtility.toUpper("sum")).append("(").append(ratioColumn).append(")").append(" ");
            replacementStr.append(over).append(",").append(0).append(")");

            /* Replacement in the string such that the above string is added to the query part
             * after close parenthesis which is stored in over variable. 
            */
            
            output = output.replaceAll(Pattern.quote(ratioToReport + over), replacementStr.toString());
            // The matcher is rebuilt on the edited text. The replacement no longer contains
            // RATIO_TO_REPORT, so each pass moves on to the next occurrence.
            ratioMatch = ratioPat.matcher(output);
        }
        return output;
    }

    /**
     * <p>
     *  Function to check Ratio to Report Statement preceded by Aggregate function.
     * </p>
     * 
     *  
     * @param input query - String  
     * @return output - String 
     * @throws MigrationServiceException 
     */
    public static String doCheckRatioToReport(String input) throws MigrationServiceException {
        // Only validates and returns the input unchanged. It uses the same RATIO_TO_REPORT pattern
        // as doChangeRatioToReport and allows exactly one top-level argument.
        String output = input;
        Pattern ratioPat = Pattern.compile("(?i)(?<!\\w)(RATIO_TO_REPORT\\s*\\(.*?)(over\\s*\\()");
        Matcher ratioMatch = ratioPat.matcher(output);
        String ratioToReport = null;
        String ratioColumn = null;
        List<String> paramsLst = null;
        ColumnSplitter splitter = new ColumnSplitter();
        while (ratioMatch.find()) {
            ratioToReport = ratioMatch.group(1);
            ratioColumn = QueryConversionUtility.removeParenthesis(ratioToReport).trim();
            if (ratioColumn.isEmpty()) {
                throw new MigrationServiceException("Not enough arguments for RATIO_TO_REPORT function [Min:1 argument is needed].");
            }
            paramsLst = splitter.doGetAllColumns(ratioColumn);
            if (paramsLst.size() > 1) {
                throw new MigrationServiceException("Too many arguments for RATIO_TO_REPORT function [Max:1 argument is allowed].");
            }
            
            // An argument containing '(' must call one of MAX, MIN, SUM, AVG, COUNT or STDDEV
            // somewhere in it. RATIO_TO_REPORT(SUM(sal)) and ROUND(SUM(sal)) pass, while
            // ROUND(sal) throws.
            if (ratioColumn.contains("(") && !ratioColumn.matches("(?i).*(?<!\\w)" + "(MAX|MIN|SUM|"
                + "AVG|COUNT|STDDEV)" + "\\s*\\(.*")) {
                throw new MigrationServiceException("Query will not be migrated when " 
                    + "RATIO_TO_REPORT is provided with Aggregate function " + ratioColumn + " in the query.");
            }
        }
        return output;
    }

    /**
     * <p>
     * Method to Get Sequence Value for Nextval/Currval Statements
     * </p>
     *
     * @param input
     * @param paramString
     * @param grpNo
     * @return
     */
    private static String getSequenceMatchGrpVal(String input, String paramString, int grpNo) {
        String value = null;
        // paramString is inserted as regex text, so callers can pass "INCREMENT\\s+BY". A minus
        // sign and spaces are allowed before the digits.
        Pattern pattern = Pattern.compile("(?i)(?<!\\w)" + paramString + "\\s+(-?\\s*\\d+)");
        Matcher matcher = pattern.matcher(input);
        if (matcher.find()) {
            // Spaces are removed, so "MAXVALUE - 5" yields "-5". The method returns null when the
            // keyword with a number is absent.
            value = matcher.group(grpNo).replace(" ", "");
        }

        return value;
    }

    /**
     * <p>
     * Method to change Nextval/Currval Statements
     * </p>
     *
     * @param input
     * @return
     */
    public static String doChangeNextCurrVal(String input) {
        String output = input;

        // Group 1 is the sequence name, optionally schema-qualified, and group 2 is
        // NEXTVAL/CURRVAL with an optional "()". The lookbehind rejects a name ending in
        // MIG_ORA_EXT, and the lookahead rejects a following "('seq')". Together they keep the
        // rewritten forms from matching again.
        Pattern patternVal = Pattern.compile("(?i)(\\w*\\.?\\w+)\\.(?<!" + "MIG_ORA_EXT"
                + "\\.)((?:NEXTVAL|CURRVAL)(?:\\s*\\(\\s*\\))?)(?!\\w|\\('?\\w+\\)?)");
        Matcher matcherVal = patternVal.matcher(output);
        String nextCurrVal = null;
        String nextVal = null;
        String schemaSeq = null;
        StringBuffer replacementVal = null;

        while (matcherVal.find()) {
            replacementVal = new StringBuffer();
            schemaSeq = matcherVal.group(1);
            nextCurrVal = matcherVal.group(2);

            // A trailing "()" is dropped, so both "s.nextval" and "s.nextval()" become a
            // one-argument call.
            if (nextCurrVal != null && nextCurrVal.endsWith(")")) {
                nextVal = nextCurrVal.substring(0, nextCurrVal.indexOf('('));
            } else {
                nextVal = nextCurrVal;
            }

            replacementVal.append(nextVal).append("(");
            replacementVal.append("'").append(schemaSeq).append("'");
            replacementVal.append(")");

            // Example: hr.emp_seq.NEXTVAL becomes MIG_ORA_EXT.NEXTVAL('hr.emp_seq'). When
            // MigSupportSequence is "false", the prefix is left out.
            if (!"false".equalsIgnoreCase(
                    FeatureLoader.getStringProperty("MigSupportSequence"))) {
                replacementVal.insert(0, "MIG_ORA_EXT" + ".");
            }

            String strInput = schemaSeq + "." + nextCurrVal;
            // Every quoted copy of "name.NEXTVAL" is replaced, and the matcher is rebuilt on the
            // new text for the next occurrence.
            output = output.replaceAll(Pattern.quote(strInput), replacementVal.toString());
            matcherVal = patternVal.matcher(output);
        }
        return output;
    }

    /**
     * <p>
     * Method to Change Create Sequence Statement
     * </p>
     *
     * @param input
     * @return
     * @throws MigrationServiceException
     */
    public static String doChangeSequence(String input) throws MigrationServiceException {
        // Turns a CREATE SEQUENCE statement into an INSERT of its settings into
        // MIG_ORA_EXT.MIG_SEQ_TABLE. When no CREATE SEQUENCE name is found, the statement comes
        // back with only its #S#n#E# comment placeholders removed.
        String output = input;
        String schemaNme = null;
        String sequenceNme = null;
        String comment = null;
        // Comment placeholders are collected in order and removed from the statement before
        // parsing. The collected text is then placed on its own line before the INSERT.
        if (QueryConversionUtility.containsCheck(output, "#S#")) {
            List<String> cmntLst = new ArrayList<String>(10);
            cmntLst = QueryConversionUtility.getMatchedGrpsInLst(output, "(?i)#S#\\d+#E#", 0, cmntLst);
            comment = QueryConversionUtility.doGetStrFrmListWithSeparator(cmntLst, "");

            output = output.replaceAll("(?i)#S#\\d+#E#", "");
        }
        // The name may be plain, schema.name, or a ##QUOTE##n# literal placeholder. Group 2 is the
        // terminating semicolon, or empty at end of input, and is carried onto the INSERT.
        Pattern patternSeq = Pattern
                .compile("(?i).*CREATE\\s+SEQUENCE\\s+(\\w*\\.?\\w+|##QUOTE##\\d+#).*?(" + ";" + "|$)");

        Matcher matcherSeq = patternSeq.matcher(output);
        String semicolon = null;
        if (matcherSeq.find()) {
            String schemaSeqNme = matcherSeq.group(1);
            semicolon = matcherSeq.group(2);
            if (schemaSeqNme.contains(".")) {
                // The split uses the helper's index: the sequence name is taken from idx onward,
                // and the schema runs up to idx-1, which skips the separator.
                int idx = QueryConversionUtility.getLastIndexForSymbols(schemaSeqNme, ".");
                sequenceNme = schemaSeqNme.substring(idx);
                schemaNme = "'" + schemaSeqNme.substring(0, idx - 1) + "'";
            } else {
                sequenceNme = schemaSeqNme;
                // With no schema, the current_user expression is passed unquoted and later wrapped
                // in UPPER().
                schemaNme = "current_user";
            }
        }
        String minVal = null;
        String maxVal = null;
        // minBoolean is true when NOMAXVALUE is present, and maxBoolean when NOMINVALUE is
        // present. In either case the matching MAXVALUE or MINVALUE number is not read and stays
        // null.
        boolean minBoolean = QueryConversionUtility.isExactMatch(output, "NOMAXVALUE");
        if (!minBoolean) {
            maxVal = getSequenceMatchGrpVal(output, "MAXVALUE", 1);
        }

        boolean maxBoolean = QueryConversionUtility.isExactMatch(output, "NOMINVALUE");
        if (!maxBoolean) {
            minVal = getSequenceMatchGrpVal(output, "MINVALUE", 1);
        }

        String incrementBy = getSequenceMatchGrpVal(output, "INCREMENT\\s+BY", 1);
        String startWith = getSequenceMatchGrpVal(output, "START\\s+WITH", 1);

        // An INCREMENT BY clause that is missing or non-numeric defaults to an increment of 1.
        if (incrementBy == null) {
            incrementBy = "1";
        }

        // Only the NOMAXVALUE flag is passed on. The returned list holds min, max and start in
        // that order, and remove(0) three times reads them back in that order.
        ArrayList<String> list = doChangeSequenceIncrement(incrementBy, minBoolean, maxVal, minVal, startWith);

        minVal = list.remove(0);
        maxVal = list.remove(0);
        startWith = list.remove(0);

        if (sequenceNme != null) {
            StringBuffer insertSeqInTbl = new StringBuffer();
            if (comment != null) {
                insertSeqInTbl.append(comment).append(IGaussDBConstants.NEW_LINE);
            }

            // CYCLE is found with an exact-word check and goes into the CYCLE_I column as true or
            // false.
            boolean cycle = QueryConversionUtility.isExactMatch(output, "CYCLE");

            doChangeInsertSeqInTab(insertSeqInTbl, cycle, minVal, maxVal, startWith, schemaNme,
                    sequenceNme, incrementBy, semicolon);

            output = insertSeqInTbl.toString();
        }

        return output;
    }

    /**
     * Method to change sequence increment.
     *
     * @param incrementBy
     *            - String
     * @param noMaxBoolean
     *            - boolean
     * @param maxValue
     *            - String
     * @param minValue
     *            - String
     * @param strt
     *            - String
     * @return - ArrayList<String>
     * @throws MigrationServiceException
     */
    private static ArrayList<String> doChangeSequenceIncrement(
             String incrementBy, boolean noMaxBoolean, String maxValue, String minValue, String strt)
            throws MigrationServiceException {
        // Fills in missing bounds and the start value from the sign of the increment.
        // Integer.parseInt throws NumberFormatException for a non-numeric increment or one outside
        // the int range.
        String maxVal = maxValue;
        String minVal = minValue;
        String startWith = strt;

        // Only the literal string "0" is rejected here, before the parse.
        if ("0".equals(incrementBy)) {
            throw new MigrationServiceException("\'INCREMENT BY\' value cannot be ZERO " + "in the SEQUENCE.");

        } else if (Integer.parseInt(incrementBy) > 0) {
            // Ascending defaults: max 999999999999999999999999999 and min 1. A NOMAXVALUE flag
            // resets both bounds to these defaults, even when a MINVALUE was given.
            if ((noMaxBoolean) || (maxVal == null)) {
                maxVal = "999999999999999999999999999";
            }

            if ((noMaxBoolean) || (minVal == null)) {
                minVal = "1";
            }

            // Ascending sequences with no START WITH start at the minimum value, so INCREMENT BY 5
            // alone gives start 1.
            if (startWith == null) {
                startWith = minVal;
            }
        } else if (Integer.parseInt(incrementBy) < 0) {
            // Descending defaults: max -1 and min -99999999999999999999999999. NOMAXVALUE again
            // resets both bounds.
            if ((noMaxBoolean) || (maxVal == null)) {
                maxVal = "-1";
            }

            if ((noMaxBoolean) || (minVal == null)) {
                minVal = "-99999999999999999999999999";
            }

            // Descending sequences with no START WITH start at the maximum value, so INCREMENT BY
            // -2 alone gives start -1.
            if (startWith == null) {
                startWith = maxVal;
            }
        }

        ArrayList<String> list = new ArrayList<String>(3);
        list.add(minVal);
        list.add(maxVal);
        list.add(startWith);

        return list;
    }

    /**
     * Method to add sequence in MIG_SEQ_TABLE.
     *
     * @param insertSeqInTbl
     *            - StringBuffer
     * @param cycle
     *            - boolean
     * @param minVal
     *            - String
     * @param maxVal
     *            - String
     * @param startWith
     *            - String
     * @param schemaNme
     *            - Object
     * @param sequenceNme
     *            - Object
     * @param incrementBy
     *            - Object
     * @param semicolon
     *            - Object
     */
    
    private static void doChangeInsertSeqInTab(StringBuffer insertSeqInTbl, boolean cycle,
            String minVal, String maxVal, String startWith, Object schemaNme, Object sequenceNme,
            Object incrementBy, Object semicolon) {

        // Appends a single INSERT statement. The column list and the values must stay in the same
        // order: schema, sequence, start, increment, min, max, cycle, cache, order.
        insertSeqInTbl.append("INSERT INTO ").append("MIG_ORA_EXT.")
                .append("MIG_SEQ_TABLE");
        // insert the sequence details in MIG_SEQ_TABLE.
        insertSeqInTbl.append("(").append(QueryConversionUtility.toUpper("schema"))
                .append("_").append(QueryConversionUtility.toUpper("name"));
        insertSeqInTbl.append(",").append("SEQUENCE").append("_")
                .append(QueryConversionUtility.toUpper("name"));
        insertSeqInTbl.append(",").append("START_WITH").append(",")
                .append("INCREMENT_BY");
        insertSeqInTbl.append(",").append("MIN_VALUE").append(",").append("MAX_VALUE");
        insertSeqInTbl.append(",").append("CYCLE_I").append(",").append("CACHE");
        insertSeqInTbl.append(",").append("ORDER_I").append(")");
        insertSeqInTbl.append(QueryConversionUtility.toUpper("values")).append("(");
        insertSeqInTbl.append("UPPER(");
        // schemaNme already holds either a quoted literal or current_user, so it is wrapped in
        // UPPER() with no extra quotes added.
        insertSeqInTbl.append(schemaNme).append(")").append(",");

        // The sequence name is quoted here, so CREATE SEQUENCE hr.s1 gives UPPER('hr') and
        // UPPER('s1').
        insertSeqInTbl.append("UPPER(").append("'").append(sequenceNme)
                .append("'").append(")").append(",");
        insertSeqInTbl.append(startWith).append(",").append(incrementBy).append(",");
        insertSeqInTbl.append(minVal).append(",").append(maxVal).append(",");
        // The cache value 20 and ORDER_I false are fixed. The boolean cycle value is appended as
        // true or false, followed by the captured semicolon or an empty string.
        insertSeqInTbl.append(cycle).append(",").append(20).append(",").append(false).append(
                ")").append(semicolon);
    }

    /**
     * <p>
     * Method to change Truncate Table Statement
     * </p>
     *
     * @param input
     * @param schemaName
     * @return
     */
    public String doRplSchemaInTruncTab(String input, String schemaName) {
        // Adds schemaName to TRUNCATE TABLE targets that have no dot. Targets with any qualifier
        // are left as they are: "TRUNCATE TABLE emp" with schema hr becomes "TRUNCATE TABLE
        // hr.emp".
        String output = input;

        // The table-name alternatives are tried in order: two quoted parts, quoted then plain,
        // plain then quoted, one quoted name, and finally a plain, possibly dotted, name.
        Pattern truncPat = Pattern.compile("(?i)((?<!\\w)truncate\\s+table\\s*(\".*?\"\\s*.\\s*\".*?\""
                + "|\".*?\"\\s*\\.\\s*\\w+|\\w+\\s*\\.\\s*\".*?\"|\".*?\"|\\w*\\.?\\w+))");
        Matcher truncMatch = truncPat.matcher(output);
        String replaceStr = null;
        String truncStr = null;
        String tabName = null;
        while (truncMatch.find()) {
            tabName = truncMatch.group(2);
            truncStr = truncMatch.group(1);
            if (!tabName.contains(".")) {
                // The exact-word replace is limited to the matched TRUNCATE text, and that edited
                // text then replaces its copies in output.
                replaceStr = QueryConversionUtility.doReplaceExactStr(tabName, schemaName + "." + tabName, truncStr);
                output = output.replace(truncStr, replaceStr);
            }
        }

        return output;
    }

    /**
     * <p>
     * Method to change SYS_CONTEXT and USERENV Statement
     * </p>
     *
     * @param inputSql - String
     * @param functionPattern - String
     * @param functionNme - String
     * @param minParam - int
     * @param maxParam - int
     * @param newFnNme - String
     * @throws MigrationServiceException 
     * @return output - String
     */
    public static String doAddSchemaInUserEnvFun(String inputSql,
            String functionPattern, String functionNme, int minParam, int maxParam, String newFnNme) throws MigrationServiceException {

        // Like doAddSchemaInFunctionNme, but the single argument must be a quoted literal naming
        // SID, INSTANCE or client_info. minParam is used only in messages. The loop rebuilds its
        // matcher, so the caller's pattern must reject the rewritten MIG_ORA_EXT-qualified call.
        String tempSQL = inputSql.replaceAll("\\s+,\\s+|\\s+,|,\\s+", ",");
        String output = tempSQL;

        Pattern funcPattern = Pattern.compile(functionPattern);
        Matcher funMatch = funcPattern.matcher(output);
        String tempFunction = null;
        String functionStr = null;
        String functionParams = null;
        StringBuffer replacementString = null;
        String argument = null;
        List<String> functionParamsLst = null;
        ColumnSplitter splitter = new ColumnSplitter();
        while (funMatch.find()) {
            replacementString = new StringBuffer();
            functionStr = QueryConversionUtility.doGetReplaceString(output.substring(funMatch.start(1)));
            functionParams = QueryConversionUtility.removeParenthesis(functionStr).trim();
            functionParamsLst = splitter.doGetAllColumns(functionParams);
            // An empty call fails first. Any argument not starting with a quote, such as a
            // variable, is rejected as unsupported.
            if (functionParams.isEmpty()) {
                throw new MigrationServiceException("Not enough arguments for " + functionNme + " function [Min:" + minParam + " argument(s) is/are needed].");
            } else if (!functionParams.startsWith("'")) {
                throw new MigrationServiceException(functionNme + " function with variable is not supported by DSC.");
            }
            // Drops the first and last characters, the quotes, so 'SID' gives SID and '' gives an
            // empty argument. With 'SID','x' the argument is SID','x, and the count check below
            // rejects that call.
            argument = functionParams.substring(1, functionParams.length() - 1);
            if (argument.isEmpty()) {
                throw new MigrationServiceException("Not enough arguments for " + functionNme + " function [Min:" + minParam + " argument(s) is/are needed].");
            } else if (functionParamsLst.size() > maxParam) {
                throw new MigrationServiceException("Too many arguments for " + functionNme + " function [Max:" + maxParam + " argument(s) is/are allowed].");
            } else if (!argument.equalsIgnoreCase("SID")
                    && !argument.equalsIgnoreCase("INSTANCE")
                    && !argument.equalsIgnoreCase("client_info")) {
                throw new MigrationServiceException(argument + " argument for " + functionNme + " function is not supported by the DSC.");
            }
            // Only the function name changes, so USERENV('SID') becomes
            // MIG_ORA_EXT.<newFnNme>('SID').
            replacementString.append("MIG_ORA_EXT.").append(newFnNme).append("(").append(functionParams).append(")");
            tempFunction = replacementString.toString().replaceAll("\\s+,\\s+|\\s+,|,\\s+", ",");
            output = output.replace(functionStr, tempFunction);
            funMatch = funcPattern.matcher(output);
        }
        return output;
    }

    /**
     * <p>
     * return varray size
     * </p>
     *
     * @param tableDataType
     * @return
     */
    public String doGetVarraySize(String tableDataType) {

        // Chooses which configured size to use for a collection of the given element type. Record
        // and object types and %ROWTYPE use varrayObjectSize, and everything else uses varraySize.
        String varrayType = tableDataType;
        String varraySize = "";
        // Looks for TYPE_RECORD first, then TYPE_VARRAY. This is the reverse of the lookup order
        // in commentVarryRecordInit.
        String createType = createTypeMap.get(QueryConversionUtility.toUpper(varrayType.trim() + "_" + "record"));
        if (createType == null) {
            createType = createTypeMap.get(QueryConversionUtility.toUpper(varrayType.trim() + "_VARRAY"));
        }
        // The %ROWTYPE test is case-insensitive through toUpper, so emp%rowtype also selects the
        // object size.
        if (createType != null || QueryConversionUtility.toUpper(varrayType).trim().endsWith("%ROWTYPE")) {
            varraySize = FeatureLoader.getStringProperty("varrayObjectSize");
        } else {
            varraySize = FeatureLoader.getStringProperty("varraySize");
        }
        return varraySize;
    }

    /**
     * <p>
     * This method used the data type map and created in create type map.Based
     * on the declare statement replacement to corresponding data type in create
     * type statement.
     * </p>
     *
     * @param recordTypesDec - <code> String</code>
     * @param schemaName - <code> String</code>
     * @return outputSql - <code> String</code>
     */

    public String doRplPercentageType(String recordTypesDec, String schemaName) {
        // Replaces qualified %TYPE references, such as tab.col%TYPE or schema.tab.col%TYPE, with
        // the data type stored for them in the create-type map. References with no entry are left
        // unchanged.
        String outputSql = recordTypesDec;
        String dataType = null;

        // At least one dot is required before %TYPE, and spaces are allowed after the dots, so an
        // unqualified v%TYPE is not matched.
        Pattern percntgeTypePat = Pattern.compile("(?i)(?<!\\w)\\w*(\\.\\s*)?\\w+\\.\\s*\\w+%TYPE(?!\\w)");
        Matcher percentgeTypeMat = percntgeTypePat.matcher(recordTypesDec);
        // Matching runs on the original recordTypesDec while replacements go into outputSql, so
        // match positions stay stable.
        while (percentgeTypeMat.find()) {
            dataType = percentgeTypeMat.group();
            if (dataType != null) {
                // The key replaces '%' with "_data" and removes spaces before toUpper:
                // "emp.sal%TYPE" becomes "emp.sal_dataTYPE" and is then looked up in its toUpper
                // form.
                String replacement = createTypeMap.get(QueryConversionUtility.toUpper(dataType.replace("%", "_data").replace(" ", "")));
                if (replacement != null) {
                    outputSql = outputSql.replace(dataType, replacement);
                } else if (!schemaName.isEmpty()) {
                    // The fallback puts schemaName straight in front of the key with no separator,
                    // so schema hr and emp.sal%TYPE look up the toUpper form of
                    // "hremp.sal_dataTYPE".
                    String replacemnt = createTypeMap.get(QueryConversionUtility.toUpper(schemaName
                            + dataType.replace("%", "_data").replace(" ", "")));
                    if (replacemnt != null) {
                        outputSql = outputSql.replace(dataType, replacemnt);
                    }
                }
            }
        }
        return outputSql;
    }

}
