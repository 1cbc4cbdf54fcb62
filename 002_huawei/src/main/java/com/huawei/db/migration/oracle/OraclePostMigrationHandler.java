/*
 * Rewrites converted PL/SQL routines after the main migration pass so that uses of package-level
 * types and package-level variables become constructs the target accepts. doPostProcess walks the
 * statements in order. In split mode (isGaus100 without supportPkgSplitDBT) it first cuts a
 * package body into its FUNCTION/PROCEDURE pieces. Each statement or piece then goes to
 * doGetFinalOut, which first rewrites REF CURSOR, SUBTYPE and TABLE/VARRAY type uses and then
 * package variable reads and writes. Each variable becomes a local MIG_PV_VAL_DUMMY_<NAME>
 * declared with a get call as its initial value, and set calls are placed before RETURN
 * statements, before the final END and in exception handlers. The replacement text for a package
 * item is looked up through OracleMigrationService and held in the pkgReplacement field, which
 * each lookup overwrites and later helpers read, so a lookup must come before the helper that uses
 * it.
 */
package com.huawei.db.migration.oracle;

import com.huawei.db.migration.services.OracleMigrationService;
import com.huawei.db.migration.util.ColumnSplitter;
import com.huawei.db.migration.util.ErrorLoggerUtility;
import com.huawei.db.migration.util.FeatureLoader;
import com.huawei.db.migration.util.FeatureLoaderExtended;
import com.huawei.db.migration.util.IGaussDBConstants;
import com.huawei.db.migration.util.QueryConversionUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This is the class to handle the post migration part of oracle.
 *
 */
public class OraclePostMigrationHandler {
    private static final Logger logger = LogManager.getLogger(OraclePostMigrationHandler.class);
    /**
     * Captures one whole CREATE OR REPLACE FUNCTION, PACKAGE or PROCEDURE up to its closing slash.
     * Group 1 is the header up to the first AS or IS that is not followed by another FUNCTION or
     * PROCEDURE. Group 2 is the declaration section. Group 3 is the body from BEGIN (with any
     * #S#n#E# markers before it) through END, the semicolon and the slash. In split mode
     * handleRefCursor and doTypeRefCursor use a variant instead, which has no CREATE OR REPLACE
     * and stops at 'END name;'.
     */
    private static final Pattern PAT_REF_CURSOR = Pattern
        .compile(
            "(?i)CREATE\\s*OR\\s*REPLACE\\s*(?:FUNCTION|PACKAGE|PROCEDURE)(.*?)(?:(?<!\\w)(?:AS|IS)(?!\\w|\\s+function|\\s+procedure))(.*?)((?:#S#\\d+#E#\\s*)*(?<!\\w)BEGIN(?!\\w).*?(?<!\\w)END(?!\\w).*?\\;.*?\\s*\\/)");
    /**
     * Built fresh on each doPostProcess call, with one entry per input statement plus one trailing
     * entry of grant text when grants are required; the list returned is this same object.
     */
    private List<String> outputList = null;
    /**
     * Replacement text of the package item most recently looked up by getPkgReplacementVal.
     * handleSubType, handleRefCursor, processPackageHypen and the rewriting helpers read it rather
     * than taking it as an argument, so what they see depends on call order; doPostProcess clears
     * it at the start.
     */
    private String pkgReplacement = null;

    /**
     * Returns the rewritten statements in input order. A RuntimeException while rewriting one
     * statement is logged, and whatever text that statement had reached is kept, so the remaining
     * statements are still processed.
     */
    public List<String> doPostProcess(String fileName, List<String> inputList, Set<String> packageName, String task) {
        String output = "";
        List<String> procs;
        String procOut;
        pkgReplacement = null;
        outputList = new ArrayList<>(inputList.size());
        StringBuffer grantSb = new StringBuffer();
        boolean grantRequired = grantRequired(inputList);
        for (String input : inputList) {
            output = input;
            try {
                // Group 1 comes from the FUNCTION/PROCEDURE alternative and group 2 from PACKAGE
                // BODY, so a match sets only one of them; e.g. 'create or replace procedure s.pk#p
                // ... /' yields pk. pkgNme stays empty when nothing matches.
                Matcher matchPkg = Pattern
                    .compile(
                        "(?i)(?<!\\w)create\\s+or\\s+replace\\s+" + "(?:(?:FUNCTION|PROCEDURE)\\s+(?:\\w+\\.)?" + "("
                            + "\\w+)(?:\\.|#)\\w+" + "|(?:PACKAGE\\s+" + "BODY)\\s"
                            + "+\\w+\\.(\\w+)).*?\\/")
                    .matcher(output);
                String pkgNme = "";
                if (matchPkg.find()) {
                    pkgNme = matchPkg.group(1);
                    if (pkgNme == null || pkgNme.isEmpty()) {
                        pkgNme = matchPkg.group(2);
                    }
                }
                // In split mode each routine from getSubProc is rewritten on its own, and its text
                // is substituted back into the whole statement; String.replace swaps every copy of
                // that piece's text.
                if (QueryConversionUtility.isGaus100()
                    && !FeatureLoaderExtended.getBooleanProperty("supportPkgSplitDBT")) {
                    procs = getSubProc(output);
                    for (String proc : procs) {
                        procOut = doGetFinalOut(packageName, task, proc, pkgNme);
                        output = output.replace(proc, procOut);
                    }
                } else {
                    output = doGetFinalOut(packageName, task, output, pkgNme);
                }

                // Grant text is derived from the rewritten statement, not the original input.
                addGrant(grantSb, grantRequired, output);
                outputList.add(output);
            } catch (RuntimeException e) {
                logger.error(ErrorLoggerUtility.getExceptionDetails(e) + " Error occured in post processing. "
                    + e.getMessage());
                outputList.add(output);
            }
        }
        // All collected grant text is added as one entry after every statement.
        if (grantRequired) {
            outputList.add(grantSb.toString());
        }
        return outputList;
    }

    /**
     * Cuts the text at every case-insensitive FUNCTION or PROCEDURE, with no word-boundary check,
     * so each piece runs from one keyword to the next and text before the first keyword is left
     * out. The last piece loses its first 'END name; /', which closes the enclosing body. E.g.
     * 'PACKAGE BODY p AS FUNCTION f ... END f; PROCEDURE q ... END q; END p; /' gives 'FUNCTION f
     * ... END f; ' and 'PROCEDURE q ... END q;'. Returns an empty list when neither keyword
     * occurs.
     */
    private static List<String> getSubProc(String input) {
        ArrayList<String> list = new ArrayList<>();
        Pattern pattern = Pattern.compile("(?i)(FUNCTION|PROCEDURE)");
        Matcher matcher = pattern.matcher(input);
        int prevIndex = -1;
        while (matcher.find()) {
            int index = matcher.start();
            if (prevIndex != -1) {
                list.add(input.substring(prevIndex, index));
            }
            prevIndex = index;
        }
        if (prevIndex != -1) {
            String proc = input.substring(prevIndex).replaceFirst("(?i)\\s*END\\s+\\w*\\s*;\\s*\\/", "");
            list.add(proc);
        }
        return list;
    }

    /**
     * get the package output
     *
     * @param packageName packagename
     * @param task task
     * @param input input
     * @param pkgNme pkgNme
     * @return String
     */
    public String doGetFinalOut(Set<String> packageName, String task, String input, String pkgNme) {
        String output = input;

        // A pkgvariable setting of none, in any case, turns off all rewriting, and the input is
        // returned unchanged.
        if (!"none".equalsIgnoreCase(FeatureLoader.getStringProperty("pkgvariable"))) {
            // Type rewriting runs only for VARRAY collections or under isGaus100. For each package
            // item with a replacement, a SYS_REFCURSOR replacement rewrites parameter types and a
            // SUBTYPE replacement inlines the base type. doTypeRefCursor then handles the
            // declaration section for every kind of replacement.
            if (QueryConversionUtility.equalCheck(FeatureLoader.getStringProperty("plsqlCollection"), "VARRAY")
                || QueryConversionUtility.isGaus100()) {
                for (String pkg : packageName) {
                    // The lookup also stores its result in the pkgReplacement field, which
                    // handleRefCursor and handleSubType read.
                    pkgReplacement = getPkgReplacementVal(task, output, pkg);
                    if (pkgReplacement != null) {
                        if (pkgReplacement.equals("SYS_REFCURSOR")) {
                            output = handleRefCursor(pkg, output);
                        } else if (pkgReplacement.trim()
                            .matches("(?i)(subtype\\s+(\\w+)\\s+(?:is|as)\\s+(.*?)(;|$))")) {
                            output = handleSubType(pkg, output);
                        }
                        output = doTypeRefCursor(output, pkg, pkgReplacement);
                    }
                }
            }
            // Variable rewriting works on the text as already changed by the type rewriting above.
            output = getFinalOutput(packageName, task, output, pkgNme);
        }
        return output;

    }

    /**
     * handleGrant receives the statement, and its result is appended with every copy of the
     * statement removed, so only the text it adds around the statement reaches grantSb.
     */
    private void addGrant(StringBuffer grantSb, boolean grantRequired, String input) {
        if (grantRequired) {

            OracleBLogicHandler handler = new OracleBLogicHandler();
            String temp = handler.handleGrant(input, false);
            grantSb.append(temp.replace(input, ""));
        }
    }

    /**
     * Grants are needed only when the list has more than one statement and the last one, after its
     * leading blanks and comment markers, does not already start with the exact upper-case "GRANT
     * EXECUTE ON FUNCTION " prefix.
     */
    private boolean grantRequired(List<String> inputList) {
        String last;
        boolean grantRequired = false;
        if (inputList.size() > 1) {
            last = inputList.get(inputList.size() - 1).replaceFirst("^\\s*(?:#S#\\d+#E#\\s*)*", "");
            grantRequired = !last.startsWith("GRANT EXECUTE ON FUNCTION ");
        }
        return grantRequired;
    }

    /**
     * Inlines a SUBTYPE. pkgReplacement reads 'subtype NAME is TYPE;', which gives varName and
     * datatype. The declaration section between the first AS/IS and the next BEGIN is then rebuilt
     * by getEndIndex, so declarations that use NAME use TYPE instead. Text before the section is
     * copied as is, one space is added, and copying resumes at the offset getEndIndex returns.
     * When NAME is not in the section, nothing is rewritten but the space is still inserted. With
     * no AS/IS ... BEGIN, the input is returned unchanged.
     */
    private String handleSubType(String pkg, String input) {
        String output = input;
        Pattern pattern;
        Matcher matcher;
        pattern = Pattern.compile("(?i)(subtype\\s+(\\w+)\\s+(?:is|as)\\s+(.*?)(;|$))");
        matcher = pattern.matcher(pkgReplacement);
        String varName = "";
        String datatype = "";
        if (matcher.find()) {
            varName = matcher.group(2);
            datatype = matcher.group(3);
        }
        pattern = Pattern.compile("(?i).*?(?<!\\w)(?:as|is)(?!\\w)(.*?)(?<!\\w)(begin)(?!\\w).*");
        matcher = pattern.matcher(output);
        StringBuffer sb = new StringBuffer();
        int endIndex;
        if (matcher.find()) {
            int startIndex = matcher.start(1);
            String declareOp = matcher.group(1);
            endIndex = startIndex;
            sb.append(output.substring(0, startIndex));

            if (QueryConversionUtility.containsCheck(declareOp, varName)) {
                endIndex = getEndIndex(pkg, varName, datatype, sb, declareOp, endIndex);
            }

            sb.append(" ").append(output.substring(endIndex));

            output = sb.toString();
        }
        return output;
    }

    /**
     * Walks the declaration section split at semicolons, writing each declaration into sb and
     * advancing endIndex over the original text consumed. Each piece adds its length plus one for
     * its semicolon; a blank piece adds no semicolon. The result is the offset in the statement
     * where untouched text resumes. E.g. starting at s with ' a NUMBER; b pk.t; ' gives pieces of
     * lengths 9, 7 and 1, so the result is s+10+8+1 = s+19, the position of BEGIN. String.split
     * drops trailing empty pieces, so a section ending in ';' adds no blank piece.
     */
    private int getEndIndex(String pkg, String varName, String datatype, StringBuffer sb, String declareOp,
        int endIdx) {
        int endIndex = endIdx;
        List<String> colList = Arrays.asList(declareOp.split(";"));
        for (String declareStr : colList) {
            // Blank pieces and declarations that already call MIGORAEXT.MIG_FN_GET_PKG_VARIABLE
            // are copied unchanged. A piece whose trimmed text starts with the upper-case word
            // TYPE is consumed but not written, so it disappears from the output.
            if (!(declareStr.trim().isEmpty()
                || QueryConversionUtility.containsCheck(declareStr, "MIGORAEXT.MIG_FN_GET_PKG_VARIABLE"))) {
                if (!declareStr.trim().startsWith("TYPE")) {
                    String[] pkgArr = pkg.split("\\.");
                    String pkgNme = "";
                    if (pkgArr.length > 1) {
                        pkgNme = pkgArr[pkgArr.length - 2];
                    }
                    pkgNme = pkgNme.isEmpty() ? "" : pkgNme + ".";
                    // The subtype name, optionally prefixed by the second-to-last dot segment of
                    // pkg, is replaced by the base type when it ends the declaration or precedes
                    // ':='. E.g. with pkg 'pk.t_id' and subtype t_id of NUMBER(10), ' v pk.t_id'
                    // becomes ' v NUMBER(10) ' followed by ';'.
                    sb.append(" ").append(QueryConversionUtility.replaceAll(declareStr,
                        "(?i)\\s+(" + pkgNme + ")?" + QueryConversionUtility.santizePattern(varName)
                            + "\\s*(?=(;|:=|$))",
                        " " + datatype + " ")).append(";");

                }
                endIndex++;
            } else {
                sb.append(declareStr);
                if (!declareStr.trim().isEmpty()) {
                    sb.append(";");
                    endIndex++;
                }
            }
            endIndex += declareStr.length();
        }
        return endIndex;
    }

    /**
     * Used when the replacement is SYS_REFCURSOR. In each matched routine, a type naming pkg is
     * replaced by pkgReplacement, and any one-level qualifier is dropped. In the header (group 1)
     * this applies after IN, OUT, INOUT or RETURN; in the body (group 3) after IN, OUT or INOUT.
     * E.g. with pkg t_cur, 'p OUT pk.t_cur' becomes 'p OUT SYS_REFCURSOR'. Text between matches is
     * copied through. With no match, endIndex stays 0 and the whole input comes back unchanged.
     */
    private String handleRefCursor(String pkg, String input) {
        String output = input;
        Matcher matcher = PAT_REF_CURSOR.matcher(output);
        if (QueryConversionUtility.isGaus100() && !FeatureLoaderExtended.getBooleanProperty("supportPkgSplitDBT")) {
            matcher =
                Pattern.compile("(?i)(?:FUNCTION|PROCEDURE)(.*?)" + "(?:(?<!\\w)(?:AS|IS)(?!\\w|\\s+function|\\s+procedure"
                        + "))(.*?)((?:#S#\\d+#E#\\s*)*(?<!\\w)BEGIN(?!\\w).*?(?<!\\w)END(?!\\w)\\s+\\w+\\s*\\;)")
                    .matcher(output);
        }
        int endIndex = 0;
        int startIndex = 0;
        int beginIndex = 0;
        String replacementString = null;
        StringBuffer buffer = new StringBuffer();
        String matcherStr = null;
        while (matcher.find()) {
            beginIndex = matcher.start();
            endIndex = matcher.end();
            buffer.append(output.substring(startIndex, beginIndex));
            matcherStr = output.substring(beginIndex, endIndex);
            if (matcher.group(1) != null) {
                replacementString = matcher.group(1);
                replacementString = replacementString.replaceAll(
                    "(?i)((out|in|inout|return)\\s+)(\\w*\\.)?(?<!\\w)" + QueryConversionUtility.santizePattern(pkg)
                        + "(?!\\w)",
                    "$1" + pkgReplacement);
                // String.replace swaps every copy of the group text inside the matched routine,
                // not only the copy at the group's position.
                matcherStr = matcherStr.replace(matcher.group(1), replacementString);
            }
            if (matcher.group(3) != null) {
                replacementString = matcher.group(3);
                replacementString = replacementString.replaceAll(
                    "(?i)((out|in|inout)\\s+)(\\w*\\.)?(?<!\\w)" + QueryConversionUtility.santizePattern(pkg)
                        + "(?!\\w)",
                    "$1" + pkgReplacement);
                matcherStr = matcherStr.replace(matcher.group(3), replacementString);
            }
            buffer.append(matcherStr);
            startIndex = endIndex;
        }
        output = buffer.append(output.substring(endIndex)).toString();
        return output;
    }

    /**
     * Rewrites package variable uses for each package item that either contains the current
     * package name or is mentioned in the text. The helpers read a replacement that contains a
     * hyphen as schema-package-datatype; such a replacement sends the text through
     * processPackageHypen, which collects the needed local declarations in getVars. Replacements
     * without a hyphen are skipped. addGetAndSetVars then declares the collected variables and
     * inserts the write-back calls.
     */
    private String getFinalOutput(Set<String> packageName, String task, String input, String pkgNme) {
        String output = input;
        if (!QueryConversionUtility.equalCheck(FeatureLoader.getStringProperty("pkgvariable"), "none")) {
            // Entries are either 'NAME~~<get call>' for a variable or 'NAME EXCEPTION;' for a
            // package exception; as a set, identical entries from repeated uses are kept once.
            Set<String> getVars = new HashSet<>(10);
            for (String pkg : packageName) {
                if (QueryConversionUtility.containsCheck(pkg, pkgNme)
                    || QueryConversionUtility.containsCheck(input, pkg)) {
                    pkgReplacement = getPkgReplacementVal(task, output, pkg);
                    if (pkgReplacement != null) {
                        if (pkgReplacement.contains("-")) {
                            output = processPackageHypen(pkg, getVars, output);
                        }
                    }
                }
            }
            output = addGetAndSetVars(getVars, output);
        }
        return output;
    }

    /**
     * Finds the declaration section, from the first AS/IS (in split mode, the first AS/IS after
     * FUNCTION/PROCEDURE) to the next BEGIN. Variable entries are declared in front of the
     * existing declarations, and exception entries are appended after them. One setVar string is
     * built with a set call per variable and passed to addSetFunctionForPkgVar. Without a
     * declaration section, the text is returned unchanged and no set calls are added.
     */
    private String addGetAndSetVars(Set<String> getVars, String input) {
        String outputQry = input;
        Pattern beginPat = Pattern.compile("(?i).*?(?<!\\w)(?:as|is)(?!\\w)(.*?)(?<!\\w)(begin)(?!\\w).*");
        if (QueryConversionUtility.isGaus100() && !FeatureLoaderExtended.getBooleanProperty("supportPkgSplitDBT")) {
            beginPat = Pattern
                .compile("(?i).*?(?<!\\w)(?:procedure|function).*?" + "(?:as|is)(?!\\w)(.*?)(?<!\\w)(begin)(?!\\w).*");
        }
        Matcher beginMatch = beginPat.matcher(input);
        String variablePart = null;
        int beginIdx = 0;
        int endIndex = 0;
        StringBuffer migIntoVar = new StringBuffer(" ");

        if (beginMatch.find()) {
            variablePart = beginMatch.group(1).trim();
            beginIdx = beginMatch.start(1);
            endIndex = beginMatch.start(2);
            migIntoVar.append(variablePart).append(" ");
            StringBuffer setVar = new StringBuffer(" ");
            for (String varRpl : getVars) {
                if (varRpl.endsWith("EXCEPTION;")) {
                    migIntoVar.append(varRpl);
                } else {
                    int index = varRpl.indexOf("~~");
                    if (index != -1 && index + 2 <= varRpl.length()) {
                        StringBuffer getVar = new StringBuffer(" ");
                        String varValue = varRpl.substring(0, index);
                        String vars = "MIG_PV_VAL_DUMMY_" + QueryConversionUtility.toUpper(varRpl.substring(0, index));
                        String rpl = varRpl.substring(index + 2);
                        String pkgName = null;

                        // The declaration is added only when the get call carries a '::TYPE' cast
                        // with text after it. E.g. 'v~~X::NUMBER' declares 'MIG_PV_VAL_DUMMY_V
                        // NUMBER := X::NUMBER ;'.
                        int indexDoubleColon = rpl.indexOf("::");
                        if (indexDoubleColon != -1 && indexDoubleColon + 2 < rpl.length()) {
                            String dataType = rpl.substring(indexDoubleColon + 2);
                            getVar.append(vars).append(" ").append(dataType).append(" ").append(":=").append(" ")
                                .append(rpl).append(" ").append(";").append(" ");
                            // insert(0) places each dummy declaration before the original ones;
                            // since getVars is a HashSet, the order among the dummies is not
                            // fixed.
                            migIntoVar.insert(0, getVar);
                        }

                        // Under localtable the get call has the form
                        // MIG_ORA_EXT.MIG_FN_GET_PKG_VARIABLE('S','PK','v')::NUMBER. Its first
                        // argument 'S' and its second comma field 'PK' are reused, which gives
                        // 'MIG_ORA_EXT.MIG_FN_SET_PKG_VARIABLE('S','PK','v',MIG_PV_VAL_DUMMY_V);'.
                        if (QueryConversionUtility.equalCheck(FeatureLoader.getStringProperty("pkgvariable"),
                            "localtable") || QueryConversionUtility.isGaus100()) {
                            pkgName = rpl.split(",")[1];
                            setVar.append("MIG_ORA_EXT.").append("MIG_FN_SET_PKG_VARIABLE").append("(");
                            String schemaName = QueryConversionUtility
                                .finderGroup(rpl, "(?i)MIG_ORA_EXT\\.MIG_FN_GET_PKG_VARIABLE\\s*\\((.*?),", 1);
                            setVar.append(schemaName);
                            setVar.append(",");

                        } else if (QueryConversionUtility
                            .equalCheck(FeatureLoader.getStringProperty("pkgvariable"), "sys_set_context")) {
                            // Under sys_set_context the get call has the form
                            // SYS_CONTEXT('PK','v')::TYPE, so the text after the first '(' up to
                            // the next comma is the namespace passed to DBMS_SESSION.SET_CONTEXT.
                            pkgName = rpl.substring(rpl.indexOf("(") + 1).split(",")[0];
                            setVar.append("DBMS_SESSION.SET_CONTEXT").append("(");
                        }

                        setVar.append(pkgName).append(",").append("'").append(varValue).append("'").append(",")
                            .append(vars).append(")").append(";");
                    }
                }
            }

            // Everything from BEGIN on is kept; the trimmed original declarations now sit inside
            // migIntoVar, after the inserted ones.
            outputQry = input.substring(0, beginIdx) + migIntoVar.toString() + " " + input.substring(endIndex);
            outputQry = addSetFunctionForPkgVar(outputQry, setVar.toString());
        }
        return outputQry;
    }

    /**
     * Places setVar so package variables are written back on each way out of the body: before
     * every RETURN statement, before the last END unless the body already ends with a RETURN, and
     * inside the exception section. The text is split into a header, the declarations, and the
     * part from BEGIN on. The header ends at the first standalone DECLARE that has a BEGIN after
     * it, or else at the first AS/IS. Only the part from BEGIN is changed, so the RETURN clause of
     * a function header is not treated as a statement.
     */
    private String addSetFunctionForPkgVar(String input, String setVar) {
        String outputQry = input;
        Pattern patternType =
            Pattern.compile("(?i)(.*?(?<!\\w)declare|.*?(?<!\\w)(?:as|is)(?!\\w))(?!\\w)(.*?)((?<!\\w)begin(?!\\w)"
                + ".*)");
        Matcher matcherType = patternType.matcher(input);
        Pattern excePat = null;
        if (matcherType.find()) {
            String header = matcherType.group(1);
            String declare = matcherType.group(2);
            String begin = matcherType.group(3);
            if (begin != null) {
                Map<String, String> quoteMap = new HashMap<>(10);
                // Quoted literals are swapped for placeholders first, so RETURN, END or EXCEPTION
                // inside a string is not matched; getRplFromMap restores them at the end.
                begin = QueryConversionUtility.getSingleOrDoubleQuoteMap(begin, quoteMap, "'", "\\'.*?\\'",
                    "~#~~#~~");
                // if return doesnot exist, then set function is added before end;
                Pattern returnStmtPat = Pattern.compile("(?i)(?<!\\w)return(?!\\w).*?;");
                Matcher matcher = returnStmtPat.matcher(begin);
                StringBuffer sb = new StringBuffer();
                int startIdx = 0;
                int tempIdx = 0;
                // tempIdx is set to the RETURN's start, so the RETURN text itself is copied with
                // the next slice. E.g. 'BEGIN x:=1; RETURN x; END;' becomes 'BEGIN x:=1; <setVar>
                // RETURN x; END;'.
                while (matcher.find()) {
                    startIdx = matcher.start();
                    sb = sb.append(begin.substring(tempIdx, startIdx)).append(setVar).append(" ");
                    tempIdx = startIdx;
                }
                sb.append(begin.substring(tempIdx));
                // If the last statement before 'END;' is a RETURN, it already has setVar in front,
                // so no second copy goes before END. Otherwise excePat finds the final 'END
                // [name]; /', since the greedy group 1 reaches the last one; in split mode the
                // slash is not required.
                if (sb.toString()
                    .matches("(?i).*(?<!\\w)return(?!\\w)(?:(?!;).)*?;\\s*" + "(#S#\\d+#E#\\s*)*end\\s*;.*")) {
                    excePat = null;
                } else {
                    excePat = Pattern.compile("(?i)(.*)end\\s*(\\w+)?;\\s*(?:#s#\\d+#e#\\s*)*?\\/");
                }

                if (QueryConversionUtility.isGaus100() && !FeatureLoaderExtended.getBooleanProperty(
                    "supportPkgSplitDBT") && excePat != null) {
                    excePat = Pattern.compile("(?i)(.*)end\\s*(?:\\w+\\s*)?;\\s*(?:#s#\\d+#e#\\s*)*?");
                }
                begin = doAddSetPckgVar(setVar, excePat, sb.toString());
                // A body containing EXCEPTION also gets setVar before the exception section and at
                // the start of each handler.
                if (QueryConversionUtility.containsCheck(begin, "EXCEPTION")) {
                    begin = doAddSetPckgVarInExcptnBlock(begin, setVar);
                }
                begin = QueryConversionUtility.getRplFromMap(begin, quoteMap, "(~#~~#~~\\d+#)");
            }
            outputQry = header + " " + declare + " " + begin;
        }
        return outputQry;
    }

    /**
     * Treats the last EXCEPTION keyword in the text as the start of the exception section, since
     * each EXCEPTION token found overwrites index. The section from 'EXCEPTION WHEN' through the
     * last handler statement before 'END;' is extracted, and each handler gets setVar. setVar is
     * also placed just before EXCEPTION, so the normal path writes back. Without an EXCEPTION
     * keyword, the text is returned unchanged.
     */
    private String doAddSetPckgVarInExcptnBlock(String begin, String setVar) {
        String beginOutput = begin;
        Pattern exceptionPattern = Pattern.compile("(?i)(?<!\\w)(begin|exception|end\\s*;)(?!\\w)");
        Matcher matcher = exceptionPattern.matcher(begin);
        StringBuffer beginBuffer = new StringBuffer();
        int beginCount = 0;
        int index = -1;
        while (matcher.find()) {
            String word = matcher.group();
            if ("BEGIN".equalsIgnoreCase(word)) {
                beginCount++;
            } else if (QueryConversionUtility.toUpper(word).startsWith("END")) {
                beginCount--;
            } else if (beginCount == 1 || "exception".equalsIgnoreCase(word)) {
                index = matcher.start();
            }
        }
        if (index != -1) {
            beginBuffer.append(begin.substring(0, index));
            String exceptionBlock = begin.substring(index);
            exceptionBlock =
                QueryConversionUtility.doGetPatternMatch("(?i)EXCEPTION\\s*(?:\\s*#S#\\d+#E#)?\\s*"
                    + "WHEN.*?;(\\s*#S#\\d+#E#)?(?=\\s*END\\s*;)", exceptionBlock);
            // index moves past the extracted section, so 'END;' and everything after it is
            // appended unchanged.
            index += exceptionBlock.length();

            exceptionBlock = doHandlePkgVarInExceptionBlock(exceptionBlock, setVar);

            beginBuffer.append(setVar).append(exceptionBlock).append(begin.substring(index));
            beginOutput = beginBuffer.toString();
        }
        return beginOutput;
    }

    /**
     * Each handler runs from WHEN to the first semicolon followed by another WHEN or by the end of
     * the block. A handler that does not yet contain setVar gets it right after THEN. One that
     * does, such as the last handler when setVar already landed before the final END, is left
     * alone. E.g. 'WHEN OTHERS THEN NULL;' becomes 'WHEN OTHERS THEN' + setVar + '  NULL;'.
     */
    private String doHandlePkgVarInExceptionBlock(String exceptionBlock, String setVar) {
        Pattern exceptionPattern = Pattern.compile("(?i)WHEN(.*?)THEN.*?;\\s*(\\s*#S#\\d+#E#)?(?=\\s*(WHEN|$))");
        Matcher matcher = exceptionPattern.matcher(exceptionBlock);
        StringBuffer beginBuffer = new StringBuffer();
        int tempIndex = 0;
        while (matcher.find()) {
            Pattern pattern = Pattern.compile("(?i)(WHEN(.*?)THEN).*");
            int startIndex = matcher.start();
            int endIndex = matcher.end();
            beginBuffer.append(exceptionBlock.substring(tempIndex, startIndex));
            String exception = matcher.group();
            if (!QueryConversionUtility.containsCheck(exception, setVar)) {
                exception = doAddSetPckgVar(setVar, pattern, exception);
            }
            beginBuffer.append(exception);
            tempIndex = endIndex;
        }
        beginBuffer.append(exceptionBlock.substring(tempIndex));
        return beginBuffer.toString();
    }

    /**
     * Inserts setVar and a space at the end of group 1 of the first match; a null pattern or no
     * match leaves the text unchanged.
     */
    private String doAddSetPckgVar(String setVar, Pattern excePat, String beginQry) {
        String begin = beginQry;
        if (excePat != null) {
            Matcher exceMatch = excePat.matcher(begin);
            if (exceMatch.find()) {
                int startIndex = exceMatch.end(1);
                begin = begin.substring(0, startIndex) + setVar + " " + begin.substring(startIndex);
            }
        }
        return begin;
    }

    /**
     * Rewrites the declaration section (group 2) of each routine, one semicolon-terminated
     * declaration at a time. A declaration whose type, its second word, equals pkg may lose its
     * qualifier and gets a declaration of the replacement type in front. For a TABLE or VARRAY
     * replacement this is the type declaration, with a TABLE first turned into a VARRAY by
     * getPkgReplacement. For SYS_REFCURSOR it is 'TYPE name IS REF CURSOR;'. The matcher scans the
     * original text, while edits go into output by literal replacement of the trimmed section.
     */
    private static String doTypeRefCursor(String outputQry, String pkg, String packageRpl) {
        String pkgReplacement = packageRpl;
        String output = outputQry;
        Matcher refCursorMatcher = PAT_REF_CURSOR.matcher(output);
        if (QueryConversionUtility.isGaus100() && !FeatureLoaderExtended.getBooleanProperty("supportPkgSplitDBT")) {
            refCursorMatcher =
                Pattern.compile("(?i)(?:FUNCTION|PROCEDURE)(.*?)" + "(?:(?<!\\w)(?:AS|IS)(?!\\w|"
                        + "\\s+function|\\s+procedure"
                        + "))(.*?)((?:#S#\\d+#E#\\s*)*(?<!\\w)BEGIN(?!\\w).*?(?<!\\w)END(?!\\w)\\s+\\w+\\s*\\;)")
                    .matcher(output);
        }
        while (refCursorMatcher.find()) {
            String typeQuery = refCursorMatcher.group(2);
            int beginIndex = 0;
            int endIndex = 0;
            String subQry = null;
            StringBuffer totalQry = new StringBuffer();
            List<String> refCursorVars = new ArrayList<>(10);
            if (refCursorMatcher.group(2) != null) {
                // beginIndex stays 0 because typeQuery itself is cut after each semicolon, so
                // every subQry is the next declaration including its semicolon.
                while ((endIndex = typeQuery.indexOf(";")) != -1) {
                    Pattern typePattern = Pattern.compile("(?i)((?<!\\*)(\\w+)\\s+(\\w+\\.?\\w*).*?)");
                    subQry = typeQuery.substring(beginIndex, endIndex + 1);
                    Matcher typeMatcher = typePattern.matcher(subQry);
                    if (typeMatcher.find()) {

                        String refCursorVar = typeMatcher.group(3);
                        boolean isRefCursor = false;
                        if (QueryConversionUtility.equalCheck(refCursorVar.trim(), pkg.trim())) {
                            // The qualifier is dropped only for a standalone CREATE OR REPLACE
                            // FUNCTION/PROCEDURE under pkgSchemaNaming, or under isGaus100. E.g.
                            // in split mode, with pkg 'pk.t_cur' and SYS_REFCURSOR, ' c pk.t_cur;'
                            // becomes ' TYPE t_cur IS REF CURSOR; c t_cur;'.
                            if ((output.trim()
                                    .matches("(?i).*CREATE\\s*OR\\s*REPLACE\\s*(?:FUNCTION|PROCEDURE)"
                                        + "(.*?)(?:(?<!\\w)(?:AS|IS)(?!\\w))(.*?)((?<!\\w)BEGIN(?!\\w)"
                                        + ".*?(?<!\\w)END(?!\\w).*?\\;.*?\\s*\\/)")
                                        && FeatureLoader.getBooleanProperty("pkgSchemaNaming"))
                                || QueryConversionUtility.isGaus100()) {
                                if (refCursorVar.contains(".")) {
                                    refCursorVar = refCursorVar.substring(refCursorVar.indexOf(".") + 1);
                                }
                                subQry = subQry.replace(typeMatcher.group(3).trim(), refCursorVar);
                            }

                            // A name is acted on when nothing has been recorded yet for this
                            // routine, or when it differs from at least one recorded name.
                            if (refCursorVars.size() == 0) {
                                isRefCursor = true;
                            } else {
                                for (int iIndex = 0; iIndex < refCursorVars.size(); iIndex++) {
                                    if (!refCursorVar.equalsIgnoreCase(refCursorVars.get(iIndex))) {
                                        isRefCursor = true;
                                    }
                                }
                            }
                            if (isRefCursor) {
                                Pattern varrayPat = Pattern
                                    .compile("(?i)type\\s+\\w+\\s+(?:is|as)\\s"
                                        + "+(?:table|varray\\s*\\(\\s*\\d+\\s*\\))\\s+OF\\s+(.*?)\\/?;");
                                Matcher varrayMat = varrayPat.matcher(pkgReplacement);
                                if (varrayMat.find()) {
                                    pkgReplacement = getPkgReplacement(pkgReplacement, varrayMat);
                                    subQry = getSubQry(output, pkgReplacement, subQry);
                                } else if (pkgReplacement.trim().matches("(?i)(?<!\\w)SYS_REFCURSOR(?!\\w)")
                                    && !subQry.matches("(?i)\\s*type\\s+" + pkg + "\\s+is\\s+ref\\s+cursor\\s*;")) {
                                    subQry =
                                        " TYPE" + " " + refCursorVar + " " + QueryConversionUtility.toUpper("is")
                                            + " " + "REF" + " " + "CURSOR" + ";" + subQry;
                                }
                                refCursorVars.add(refCursorVar);
                            }
                        }
                    }
                    totalQry.append(subQry);
                    typeQuery = typeQuery.substring(endIndex + 1);
                }
            }
            // Only the trimmed section text is replaced, so whitespace around the original section
            // stays in place.
            if (totalQry.length() > 0) {
                output = output.replace(refCursorMatcher.group(2).trim(), totalQry.toString().trim());
            }
        }
        return output;
    }

    /**
     * Spaces are removed from both strings before the check, so a type declaration already present
     * with different spacing is not added a second time.
     */
    private static String getSubQry(String output, String pkgReplacement, String subQuery) {
        String subQry = subQuery;
        if (!QueryConversionUtility.containsCheck(output.replace(" ", ""), pkgReplacement.replace(" ", ""))) {
            subQry = " " + pkgReplacement + subQry;
        }
        return subQry;
    }

    /**
     * Turns an associative TABLE type into a VARRAY. The element type, group 1 without INDEX BY
     * BINARY_INTEGER, is passed to doGetVarraySize for the size. The first ' table ' becomes '
     * VARRAY(size) ' and the INDEX BY clause is removed. E.g. 'TYPE t IS TABLE OF NUMBER INDEX BY
     * BINARY_INTEGER;' becomes 'TYPE t IS VARRAY(n) OF NUMBER ;', with n from doGetVarraySize.
     * Text without 'table' comes back unchanged.
     */
    private static String getPkgReplacement(String pkgReplacement, Matcher varrayMat) {
        String pkgRpl = pkgReplacement;
        if (pkgRpl.trim().matches("(?i).*table.*")) {
            String varrayDataType = varrayMat.group(1).replaceFirst("(?i)index\\s*by\\s*BINARY_INTEGER", "").trim();
            OracleUtility oracleUtil = new OracleUtility();
            String varraySize = oracleUtil.doGetVarraySize(varrayDataType);
            pkgRpl = pkgRpl.replaceFirst("(?i) table ", " " + "VARRAY" + "(" + varraySize + ")" + " ");
            pkgRpl = pkgRpl.replaceFirst("(?i)index\\s*by\\s*BINARY_INTEGER", "");
        }
        return pkgRpl;
    }

    /**
     * Rewrites each statement that uses the package variable pkg. Spaces around <, >, ! and = are
     * first removed outside quoted literals, so an operator directly follows a name, which the
     * lookahead in noMatchInto relies on. E.g. 'IF pk.v = 1' becomes 'IF pk.v=1', and 'x := 1'
     * becomes 'x :=1'. For a qualified pkg, the bare variable name is used and flag is set when
     * the routine belongs to that package and does not declare the name, or always in split mode.
     */
    private String processPackageHypen(String packageNme, Set<String> getVars, String input) {
        String output = input;
        String pkg = packageNme;
        Map<String, String> quoteMap = new LinkedHashMap<>(10);
        String pkgNme = "";
        output = QueryConversionUtility.getSingleDoubleQuoteMap(output, quoteMap);
        output = output.replaceAll("\\s*(<|>|!|=)\\s*", "$1");
        output = QueryConversionUtility.getRplFromMap(output, quoteMap, "(##QUOTE##\\d+#)");
        boolean flag = false;
        if (pkg.contains(".")) {
            String schemaProcName =
                QueryConversionUtility.finderGroup(output, "(?i)(?<!\\w)(?:procedure|function)\\s+"
                    + "(?:\\w+\\.)?((\\w+)[\\.#]\\w+)\\s+", 2);
            String[] pkgArr = pkg.split("\\.");
            if (pkgArr.length > 1) {
                pkgNme = pkgArr[pkgArr.length - 2];
            }
            String pkgVarNme = pkgArr[pkgArr.length - 1];
            if (pkgNme.equalsIgnoreCase(schemaProcName) && checkPkgVarMatchesLocalVariable(output, pkgVarNme)) {
                pkg = pkgVarNme;
                flag = true;
            }
            if (QueryConversionUtility.isGaus100() && !FeatureLoaderExtended.getBooleanProperty(
                "supportPkgSplitDBT")) {
                pkg = pkgVarNme;
                flag = true;
            }
        }
        // Statements are rewritten only while pkg is still qualified or the routine does not
        // declare that name itself, so a local variable of the same name is left alone.
        if ((pkg.contains(".") || checkPkgVarMatchesLocalVariable(output, pkg))) {
            Pattern pat = Pattern
                .compile("(?i)(?<!\\w|\\.|\\')(\"?\\w+\"?\\s*\\.\\s*)?" + QueryConversionUtility.santizePattern(pkg)
                    + "(?!\\w)");
            Matcher match = pat.matcher(output);
            int index;
            String tempOp = output;
            String tempPkgVarSubStr = "";
            String pkgVarSubStr;
            // Positions come from tempOp, the text before any rewrite, while processPackage
            // replaces the statement's old text in output. A statement holding pkg twice is
            // rewritten on the first hit, and replacing it again on the second hit has no effect.
            // A package exception instead adds 'name EXCEPTION;' to getVars for addGetAndSetVars
            // to declare.
            while (match.find()) {
                String[] values = QueryConversionUtility.doGetArrSplit(pkgReplacement, "-");
                String dataType = values[2];
                if (!dataType.equalsIgnoreCase("EXCEPTION")) {
                    index = match.start();
                    pkgVarSubStr = getPkgVarStr(tempOp, index);
                    if (tempPkgVarSubStr.isEmpty()
                        || (!tempPkgVarSubStr.isEmpty() && !tempPkgVarSubStr.equalsIgnoreCase(pkgVarSubStr))) {
                        output = processPackage(pkg, pkgVarSubStr, getVars, flag, output);
                    }
                } else {
                    getVars.add(pkg + " " + dataType + ";");
                }
            }
        }
        return output;
    }

    /**
     * Returns false when pkg appears as a whole word in the declaration section between the first
     * AS/IS and BEGIN, after CURSOR declarations are cut out. It returns true otherwise, including
     * when that section is empty. So true means the name is not declared locally.
     */
    private boolean checkPkgVarMatchesLocalVariable(String input, String pkg) {
        boolean flag = true;
        String declareOp = QueryConversionUtility.finderGroup(input,
            "(?i).*?(?<!\\w)(?:as|is)(?!\\w)(.*?)(?<!\\w)(begin)(?!\\w).*", 1);
        declareOp = QueryConversionUtility.replaceAll(declareOp, "(?i)(?<!\\w)CURSOR(?!\\w).*?;", "");
        if (declareOp != null) {
            declareOp = declareOp.trim();
            if (!declareOp.isEmpty()) {
                String grp = QueryConversionUtility.finderGroup(declareOp, "(?i)(?<!\\w)" + pkg + "(?!\\w)", 0);
                if (grp != null) {
                    flag = false;
                }
            }
        }
        return flag;
    }

    /**
     * Rewrites one statement. Leading and trailing #S#n#E# markers are set aside; then assignments
     * to the variable, SELECT ... INTO targets and any remaining references are turned into
     * MIG_PV_VAL_DUMMY_ names. The markers are put back before the old statement text is replaced
     * in input. Assignments go first, so their target is already renamed before noMatchInto treats
     * every other occurrence as a read.
     */
    private String processPackage(String pkg, String pkgVarSubString, Set<String> getVars, boolean flag, String input) {
        String pkgVarSubStr = pkgVarSubString;
        String tempPkgVarSubStr = pkgVarSubStr;
        String startCmnt = "";
        String endCmnt = "";
        if (pkgVarSubStr.startsWith("#S#")) {
            startCmnt = QueryConversionUtility.doGetStartCmnts(pkgVarSubStr);
            int commentIndex = pkgVarSubStr.indexOf(startCmnt);
            int commentLen = startCmnt.length();
            if (commentIndex + commentLen <= pkgVarSubStr.length()) {
                pkgVarSubStr = pkgVarSubStr.substring(commentIndex + commentLen);
            }
        }
        if (pkgVarSubStr.endsWith("#E#")) {
            endCmnt = QueryConversionUtility.doGetEndCmnts(pkgVarSubStr);
            pkgVarSubStr = pkgVarSubStr.substring(0, pkgVarSubStr.lastIndexOf(endCmnt));
        }
        // The 'into\s' part of the lookbehind keeps a name directly after INTO from being taken as
        // an assignment target; the greedy group 3 takes the value up to the last semicolon.
        Pattern patVar = Pattern
            .compile("(?i)((?<!\\w|\\.|into\\s)(\"?\\w+\"?\\s*" + "\\.\\s*)?" + QueryConversionUtility.santizePattern(
                pkg) + "(?!\\w)\\s*:=(.*)" + "(;))");
        Matcher matchVar = patVar.matcher(pkgVarSubStr);
        if (matchVar.find()) {
            pkgVarSubStr = matchIntoPattern(pkg, pkgVarSubStr, matchVar, getVars, flag);
        }
        pkgVarSubStr = matchSelectFromPattern(pkg, pkgVarSubStr, getVars, flag);
        pkgVarSubStr = noMatchInto(pkg, pkgVarSubStr, getVars, flag);
        String output = input.replace(tempPkgVarSubStr, startCmnt + pkgVarSubStr + endCmnt);
        return output;
    }

    /**
     * Each SELECT ... INTO ... FROM span is rewritten by matchSelectFrom and spliced back in
     * place. Because '.*' before INTO is greedy, a span reaches the last INTO that still has a
     * FROM after it.
     */
    private String matchSelectFromPattern(String pkg, String pkgVarSubString, Set<String> getVars, boolean flag) {
        String pkgVarSubStr = pkgVarSubString;
        Pattern patSelectFrom = Pattern
            .compile("(?i)(?<!\\w)select(?!\\w).*(?<!\\w)into(?!\\w).*?(?<!\\w)from");
        Matcher matSelectFrom = patSelectFrom.matcher(pkgVarSubStr);
        int tempIndex = 0;
        StringBuffer sb = new StringBuffer();
        while (matSelectFrom.find()) {
            int startIndex = matSelectFrom.start();
            int endIndex = matSelectFrom.end();
            sb.append(pkgVarSubStr.substring(tempIndex, startIndex));
            String selectStr = matSelectFrom.group();
            selectStr = matchSelectFrom(pkg, selectStr, getVars, flag);
            sb.append(selectStr);
            tempIndex = endIndex;
        }
        sb.append(pkgVarSubStr.substring(tempIndex));
        pkgVarSubStr = sb.toString();
        return pkgVarSubStr;
    }

    /**
     * Replaces each remaining reference to pkg, with or without a one-level qualifier, by
     * MIG_PV_VAL_DUMMY_NAME and records 'name~~<get call>' in getVars so the dummy is declared and
     * loaded. For INSERT statements only the part from SELECT on is changed. Unless the statement
     * contains if, when, elsif or while anywhere, in any case, a name directly followed by <, >, =
     * or ! is skipped. A pkg equal to TYPE, or a replacement with fewer than three hyphen fields,
     * leaves the statement unchanged.
     */
    private String noMatchInto(String pkgName, String pkgVarSubString, Set<String> getVars, boolean flag) {
        String pkgVarSubStr = pkgVarSubString;
        int getValueIdx;
        int getValuseEndIdx;
        Matcher matchDML;
        String pkg = pkgName;
        String pkgVarSubStrDml = null;
        String[] values;
        String schemaNme;
        String schemaNmePtrn;
        String pkgNme;
        String dataType;
        Pattern patGet;
        String replc;
        String setReplacement;
        String rplStr;
        if (QueryConversionUtility.equalCheck("TYPE", pkg)) {
            return pkgVarSubStr;
        }
        if (QueryConversionUtility.toLower(pkgVarSubStr).startsWith("insert ")) {
            Pattern patDML = Pattern.compile("(?i)(.*?)((?<!\\w)select\\s+.*)");
            matchDML = patDML.matcher(pkgVarSubStr);
            if (matchDML.find()) {
                pkgVarSubStrDml = matchDML.group(1);
                pkgVarSubStr = matchDML.group(2);
            }
        }
        if (pkgVarSubStr.matches("(?i).*(if|when|elsif|while).*")) {
            patGet = Pattern.compile("(?i)((?<!\\w|\\.|\\')(\"?\\w+\"?\\s*" + "\\.\\s*)?"
                + QueryConversionUtility.santizePattern(pkg) + "(?!\\w))");
        } else {
            patGet = Pattern.compile("(?i)((?<!\\w|\\.|\\')(\"?\\w+\"?\\s*" + "\\.\\s*)?"
                + QueryConversionUtility.santizePattern(pkg) + "(?!\\w|(?:<|>|=|!)))");
        }
        Matcher matchGet = patGet.matcher(pkgVarSubStr);
        // The matcher is rebuilt on the changed text after each replacement so the offsets stay
        // correct. The inserted name puts an underscore before the variable name, and the (?<!\w)
        // guard keeps that tail from matching again.
        while (matchGet.find()) {
            values = QueryConversionUtility.doGetArrSplit(pkgReplacement, "-");
            schemaNme = null;
            // The qualifier written before the name, minus its last character, becomes the schema
            // argument; without one, values[0] is used. E.g. 'y:=pk.v+1;' becomes
            // 'y:=MIG_PV_VAL_DUMMY_V+1;', with schema argument pk in the recorded get call.
            schemaNmePtrn = matchGet.group(2);
            if (schemaNmePtrn != null) {
                schemaNmePtrn = schemaNmePtrn.substring(0, schemaNmePtrn.length() - 1);
                schemaNme = schemaNmePtrn;
            } else {
                schemaNme = values[0];
            }
            if (values.length < 3) {
                return pkgVarSubString;
            }
            pkgNme = values[1];
            dataType = values[2];
            getValueIdx = matchGet.start(1);
            getValuseEndIdx = matchGet.end(1);

            setReplacement = doGetReplaceValue(pkg, schemaNme, pkgNme, "", "", dataType, false, flag);
            replc = doGetReplaceValue(pkg, schemaNme, pkgNme, "", "", dataType, true, flag);
            if (pkg.contains(".")) {
                int idx = pkg.lastIndexOf('.');
                pkg = pkg.substring(idx + 1).trim();
            }
            rplStr = pkg + "~~" + replc;
            getVars.add(rplStr);
            pkgVarSubStr = pkgVarSubStr.substring(0, getValueIdx) + setReplacement +
                pkgVarSubStr.substring(getValuseEndIdx);
            matchGet = patGet.matcher(pkgVarSubStr);
        }
        if (pkgVarSubStrDml != null) {
            pkgVarSubStr = pkgVarSubStrDml + pkgVarSubStr;
        }

        return pkgVarSubStr;
    }

    /**
     * Rewrites one SELECT ... INTO ... FROM span whose INTO list names pkg. Each INTO target
     * containing the name becomes MIG_PV_VAL_DUMMY_NAME and adds a get entry to getVars. The span
     * is then rebuilt from the text before the select list, the split columns, INTO, the new
     * target list and everything from FROM on. The schema argument comes from the first qualifier
     * written before the name, or from values[0].
     */
    private String matchSelectFrom(String pkgName, String pkgVarSubString, Set<String> getVars, boolean flag) {
        String pkgVarSubStr = pkgVarSubString;
        String[] values;
        String schemaNme;
        String schemaNmePtrn;
        String pkgNme;
        String dataType;
        String pkg = pkgName;
        Pattern setPattern = Pattern.compile("(?i).*(?<!\\w)select(?!\\w)(.*?)"
            + "(?<!\\w)into(?!\\w)(.*?(?<!\\w)(\"?\\w+\"?\\.\\s*)?(\"?\\w+\"?\\s*\\.\\s*)?"
            + QueryConversionUtility.santizePattern(
                pkg) + "(?!\\w).*?)(?<!\\w)(from).*");
        Matcher setMatch = setPattern.matcher(pkgVarSubStr);
        if (setMatch.find()) {
            values = QueryConversionUtility.doGetArrSplit(pkgReplacement, "-");
            schemaNme = null;
            schemaNmePtrn = setMatch.group(3);
            if (schemaNmePtrn != null) {
                schemaNmePtrn = schemaNmePtrn.substring(0, schemaNmePtrn.length() - 1);
                schemaNme = schemaNmePtrn;
            } else {
                schemaNme = values[0];
            }
            if (values.length < 3) {
                return pkgVarSubString;
            }
            pkgNme = values[1];
            dataType = values[2];

            String selectClause = setMatch.group(1);
            int selectClauseIdx = setMatch.start(1);
            String intoClause = setMatch.group(2);
            int fromIdx = setMatch.start(5);

            ColumnSplitter splitter = new ColumnSplitter();

            List<String> columnsLst = splitter.doGetAllColumns(selectClause);
            List<String> varsLst = QueryConversionUtility.getLstFrmStringWithComma(intoClause, false);
            String var, replc, rplStr;
            for (int iIndex = 0; iIndex < varsLst.size(); iIndex++) {
                var = varsLst.get(iIndex).trim();
                // The lower-cased target is compared with pkg as given, and pkg is cut to its last
                // segment after the first hit, so later targets are checked against the bare name.
                if (QueryConversionUtility.containsCheck(QueryConversionUtility.toLower(var), pkg)) {
                    varsLst.set(iIndex, "MIG_PV_VAL_DUMMY_"
                        + QueryConversionUtility.toUpper(pkg.substring(pkg.lastIndexOf('.') + 1).trim()));
                    replc = doGetReplaceValue(pkg, schemaNme, pkgNme, "", "", dataType, true, flag);
                    if (pkg.contains(".")) {
                        int idx = pkg.lastIndexOf('.');
                        pkg = pkg.substring(idx + 1).trim();
                    }
                    rplStr = pkg + "~~" + replc;
                    getVars.add(rplStr);
                }
            }
            pkgVarSubStr = new StringBuilder().append(pkgVarSubStr.substring(0, selectClauseIdx)).append(" ")
                .append(QueryConversionUtility.doGetStrFrmListWithComma(columnsLst)).append(" ")
                .append("INTO").append(" ")
                .append(QueryConversionUtility.doGetStrFrmListWithComma(varsLst)).append(" ")
                .append(pkgVarSubStr
                    .substring(fromIdx)).toString();
        }
        return pkgVarSubStr;
    }

    /**
     * Rewrites an assignment such as 'pk.v :=5;' (group 1) into 'MIG_PV_VAL_DUMMY_V := 5;' and
     * records 'v~~<get call>' in getVars. The set call that writes the value back is added later
     * by addGetAndSetVars. The schema comes from the written qualifier or from values[0], as in
     * noMatchInto.
     */
    private String matchIntoPattern(String pkgName, String pkgVarSubString, Matcher matchVar, Set<String> getVars,
            boolean flag) {
        String pkg = pkgName;
        String[] values = QueryConversionUtility.doGetArrSplit(pkgReplacement, "-");
        String schemaNme = null;
        String schemaNmePtrn = matchVar.group(2);
        String pkgNme;
        String dataType;
        String setReplacement;
        String replc;
        String rplStr;
        String setValue;
        String semiColon;
        if (schemaNmePtrn != null) {
            schemaNmePtrn = schemaNmePtrn.substring(0, schemaNmePtrn.length() - 1);
            schemaNme = schemaNmePtrn;
        } else {
            schemaNme = values[0];
        }
        if (values.length < 3) {
            return pkgVarSubString;
        }
        pkgNme = values[1];
        dataType = values[2];
        setValue = "";
        setValue = " := ";
        setValue = setValue + matchVar.group(3);
        semiColon = matchVar.group(4);
        setReplacement = doGetReplaceValue(pkg, schemaNme, pkgNme, setValue, semiColon, "", false, flag);
        replc = doGetReplaceValue(pkg, schemaNme, pkgNme, "", "", dataType, true, flag);
        if (pkg.contains(".")) {
            int idx = pkg.lastIndexOf('.');
            pkg = pkg.substring(idx + 1).trim();
        }
        rplStr = pkg + "~~" + replc;
        getVars.add(rplStr);
        String pkgVarSubStr = pkgVarSubString;
        setReplacement = pkgVarSubStr.substring(0, matchVar.start(1)) + setReplacement +
            pkgVarSubStr.substring(matchVar.end(1));

        pkgVarSubStr = setReplacement;
        return pkgVarSubStr;
    }

    /**
     * Returns the statement around index: from just after the last semicolon before it (or, with
     * none, after ' begin ') to the first semicolon after it, trimmed, with a leading BEGIN word
     * removed. E.g. in 'IS n NUMBER; BEGIN b:=pk.v; END;' the text after 'NUMBER;' is 'BEGIN
     * b:=pk.v;', which becomes 'b:=pk.v;'.
     */
    private String getPkgVarStr(String tempOp, int index) {
        String pkgVarSubStr = "";
        if (index != -1) {
            String subStr1 = tempOp.substring(0, index);
            int semiColonIdx = subStr1.lastIndexOf(';');
            if (semiColonIdx == -1) {
                semiColonIdx = QueryConversionUtility.toLower(subStr1).indexOf(" begin ") + 6;
            }
            String subStr2 = tempOp.substring(index, tempOp.length());
            int semiColonIdx2 = subStr2.indexOf(';');
            pkgVarSubStr = tempOp.substring(semiColonIdx + 1, index + semiColonIdx2 + 1).trim();
            if (QueryConversionUtility.toLower(pkgVarSubStr).startsWith("begin")) {
                pkgVarSubStr = pkgVarSubStr.substring(6).trim();
            }
        }
        return pkgVarSubStr;
    }

    /**
     * For the PKG_VAR task with an unqualified name, the lookup key is '<package>.<name>'. The
     * package comes from the routine name, PK.name under pkgSchemaNaming or PK#name otherwise; it
     * is lower-cased, and a leading double quote gets a closing one. E.g. 'procedure PK#P' with
     * name v looks up 'pk.v'. Otherwise pkg is looked up as is. The result is also stored in the
     * pkgReplacement field.
     */
    private String getPkgReplacementVal(String task, String outputQry, String pkg) {
        String currPkgNme = null;
        if (QueryConversionUtility.equalCheck("PKG_VAR", task) && !pkg.contains(".")) {
            String pkgNameRegex = FeatureLoader.getBooleanProperty("pkgSchemaNaming")
                ? "(?i).*?(?<!\\w)(?:function|procedure)\\s+.*?" + "(\"?\\w+)\\.\\w+\"?(?!\\w).*"
                : "(?i).*?(?<!\\w)(?:function|procedure)\\s+.*?" + "(\"?\\w+)\\#\\w+\"?(?!\\w).*";
            Pattern pkgNmeFind = Pattern.compile(pkgNameRegex);
            Matcher matchFind = pkgNmeFind.matcher(outputQry);
            if (matchFind.find()) {
                currPkgNme = matchFind.group(1);
                if (currPkgNme.startsWith("\"")) {
                    currPkgNme = currPkgNme + "\"";
                }
                pkgReplacement = OracleMigrationService
                    .getPackageReplacement(QueryConversionUtility.toLower(currPkgNme) + "." + pkg);
            }
        } else {
            pkgReplacement = OracleMigrationService.getPackageReplacement(pkg);
        }
        return pkgReplacement;
    }

    /**
     * With getFullRpl false, builds the dummy name MIG_PV_VAL_DUMMY_<NAME> followed by setValue
     * and semiColon. With true, builds a call: MIG_ORA_EXT.MIG_FN_GET_/SET_PKG_VARIABLE for
     * localtable or isGaus100, or SYS_CONTEXT / DBMS_SESSION.SET_CONTEXT for sys_set_context. A
     * non-empty dataType selects the get name. E.g. with localtable, not isGaus100, schema S,
     * package PK, pkgVar pk.v, dataType NUMBER and flag false, the result is
     * MIG_ORA_EXT.MIG_FN_GET_PKG_VARIABLE('S','PK','v')::NUMBER.
     */
    private String doGetReplaceValue(String pkgVar, String schemaNme, String pkgNme, String setValue,
            String semiColon, String dataType, boolean getFullRpl, boolean flag) {
        String setString = null;
        String getString = null;
        StringBuffer setReplacement = new StringBuffer();
        String pkgVariable = pkgVar;
        if (pkgVar.contains(".")) {
            int idx = pkgVar.lastIndexOf('.');
            pkgVariable = pkgVar.substring(idx + 1).trim();
        }
        if (getFullRpl) {

            if (QueryConversionUtility.equalCheck(FeatureLoader.getStringProperty("pkgvariable"), "localtable")
                || QueryConversionUtility.isGaus100()) {
                setString = "MIG_FN_SET_PKG_VARIABLE";
                getString = "MIG_FN_GET_PKG_VARIABLE";
                setReplacement.append("MIG_ORA_EXT.");
            } else if (QueryConversionUtility.equalCheck(FeatureLoader.getStringProperty("pkgvariable"),
                "sys_set_context")) {
                setString = "DBMS_SESSION.SET_CONTEXT";
                getString = "SYS_CONTEXT";
            }

        } else {
            setString = "MIG_PV_VAL_DUMMY_" + QueryConversionUtility.toUpper(pkgVariable);
            getString = "MIG_PV_VAL_DUMMY_" + QueryConversionUtility.toUpper(pkgVariable);
        }
        if (dataType.isEmpty()) {
            setReplacement.append(setString);

        } else {
            setReplacement.append(getString);
        }
        if (getFullRpl) {
            getReplacement(pkgNme, setValue, semiColon, dataType, setReplacement, pkgVariable, schemaNme, flag);
        } else {
            setReplacement.append(setValue).append(semiColon);
        }
        return setReplacement.toString();
    }

    /**
     * Appends the argument list. Under localtable a schema argument comes first: current_user when
     * pkgSchemaNaming is on and either the schema is current_user or flag is set; current_schema()
     * for a current_user schema otherwise; else the quoted schema. Under isGaus100 with
     * pkgvariable100 localtable, a schema argument is chosen the same way, without the
     * pkgSchemaNaming case. Then come the quoted package and variable names. With a dataType the
     * call is closed and cast, e.g. ')::NUMBER'. Without one, the value is added as a
     * parenthesised ::TEXT argument, followed by semiColon.
     */
    private StringBuffer getReplacement(String pkgNme, String setValue, String semiColon, String dataType,
        StringBuffer setReplacement, String pkgVariable, String schemaNme, boolean flag) {
        setReplacement.append("(");
        if (QueryConversionUtility.equalCheck(FeatureLoader.getStringProperty("pkgvariable"), "localtable")) {

            if (schemaNme.equalsIgnoreCase("current_user") || flag) {
                if (FeatureLoader.getBooleanProperty("pkgSchemaNaming")) {
                    setReplacement.append("current_user");

                } else if (schemaNme.equalsIgnoreCase("current_user")) {
                    setReplacement.append("current_schema()");
                } else {
                    setReplacement.append("'").append(schemaNme).append("'");
                }

            } else {
                setReplacement.append("'").append(schemaNme).append("'");
            }
            setReplacement.append(",");
        }

        if (QueryConversionUtility.isGaus100() && FeatureLoader.getStringProperty("pkgvariable100")
            .equalsIgnoreCase("localtable")) {
            if (schemaNme.equalsIgnoreCase("current_user") || flag) {
                if (schemaNme.equalsIgnoreCase("current_user")) {
                    setReplacement.append("current_schema()");
                } else {
                    setReplacement.append("'").append(schemaNme).append("'");
                }

            } else {
                setReplacement.append("'").append(schemaNme).append("'");
            }
            setReplacement.append(",");
        }
        setReplacement.append("'").append(pkgNme).append("'").append(",");
        setReplacement.append("'").append(pkgVariable).append("'");
        if (dataType.isEmpty()) {
            setReplacement.append(",");
            setReplacement.append("(");
            setReplacement.append(setValue).append(")").append(":").append(":").append("TEXT");
            setReplacement.append(")").append(semiColon);
        } else {
            setReplacement.append(")").append(":").append(":").append(dataType);
        }
        return setReplacement;
    }
}
