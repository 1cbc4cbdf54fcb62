/*
 * Scans the text before a FORMAT backwards, one character at a time, to cut out the expression
 * that FORMAT applies to. doFindFormatFunction resets the instance fields and drives the scan, and
 * the private handlers update that shared state: even counts unmatched parentheses, end counts
 * open END ... CASE blocks, sb gathers the current word in reverse, spaceCnt tracks the spaces
 * after it, and bracketSpaceCount stays 1 until a character that is not a space, ')' or arithmetic
 * operator. Because the state lives in fields, calls on one instance must not overlap.
 */
package com.huawei.db.migration.teradata;

import com.huawei.db.migration.exception.MigrationServiceException;
import com.huawei.db.migration.util.QueryConversionUtility;

public class FindFormatUtility {
    private static final String COLUMN_DELIMETER = "(,|=";
    private static final String ARTHIMETIC_OPERATOR = "+-/%^*";

    private boolean result = false;
    private int bracketSpaceCount = 1;
    private String returnString = null;
    private StringBuilder sb = null;
    private int even = 0;
    private int spaceCnt = 0;
    private int end = 0;

    /**
     * Scans the given text backwards to find the expression a FORMAT applies to.
     *
     * @param substringInp the text preceding the format
     * @return the found expression, or null if none
     */
    public String doFindFormatFunction(String substringInp)
            throws MigrationServiceException {
        result = false;
        bracketSpaceCount = 1;
        returnString = null;
        sb = new StringBuilder();
        even = 0;
        spaceCnt = 0;
        end = 0;

        String substring = substringInp;
        // Trailing comments are cut off before scanning; when there were any, the rest is trimmed
        // and given one leading space, and handleResult appends the comments to the result again.
        String endCmnt = QueryConversionUtility.doGetEndCmnts(substring);
        substring = substring.replace(endCmnt, "");
        if (!endCmnt.isEmpty()) {
            substring = substring.trim();
            substring = " " + substring;
        }

        // For text ending in ')', handleCloseBracket first walks back until the parentheses
        // balance; in "select cast(a as int)" the main branch then collects cast and returns
        // "cast(a as int)".
        boolean isEndsWithBracket = substring.endsWith(")");
        int retValue;
        for (int iIndex = substring.length(); iIndex > 0; iIndex--) {
            char character = substring.charAt(iIndex - 1);
            if (result || !isEndsWithBracket) {
                handleCloseOperator(character);
                // Nothing is collected while bracketSpaceCount is 1, so spaces and operators
                // before an operand are skipped.
                if (bracketSpaceCount != 1) {
                    retValue = handleChar(character, substring, iIndex);
                    if (retValue == -1) {
                        break;
                    }
                    if (retValue != 1) {
                        // spaceCnt 2 means a word is complete and the space before it is passed;
                        // handleSpace decides whether it ends the expression, e.g. "select a + b"
                        // collects a+b and returns "a + b".
                        if (spaceCnt == 2) {
                            sb = sb.reverse();
                            String fnName = sb.toString().trim();
                            boolean flag = handleSpace(fnName, character,
                                substring, iIndex);
                            if (!flag) {
                                break;
                            }
                        }
                    }
                }
            } else {
                handleCloseBracket(character);
            }
        }
        sb.setLength(0);
        handleResult(substring, endCmnt);
        return returnString != null ? returnString.trim() : returnString;
    }

    /**
     * Returns -1 to stop the scan, 1 when the character was absorbed into the word or as an
     * operator, and 0 otherwise so the caller checks spaceCnt.
     */
    private int handleChar(char character, String substring, int iIndex) {

        if (character != ' ' && spaceCnt == 0) {
            if (COLUMN_DELIMETER.indexOf(character) != -1) {
                boolean flag = handleColumnDelimeter(substring, character,
                    iIndex);
                if (flag) {
                    return -1;
                }
            } else if (Character.isDefined(character)) {
                sb.append(character);
                return 1;
            }
        } else {
            boolean flag = handleFirstSpace(character);
            if (flag) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * The first space sets spaceCnt to 1; an arithmetic operator next continues the operand, while
     * any other character, including a second space, sets spaceCnt to 2.
     */
    private boolean handleFirstSpace(char character) {

        if (spaceCnt == 0) {
            spaceCnt++;
        } else {

            if (ARTHIMETIC_OPERATOR.indexOf(character) != -1) {
                handleArithmeticOperator(character);
                return true;
            }
            spaceCnt = 2;
        }
        return false;
    }

    /**
     * Stores everything after the delimiter as the candidate result; a '(' closing an earlier ')'
     * only lowers even, and any other delimiter stops the scan unless an END ... CASE block is
     * open.
     */
    private boolean handleColumnDelimeter(String substring, char character,
            int iIndex) {
        returnString = substring.substring(iIndex);
        if ((character == '(') && (even > 0)) {
            even--;
        } else {
            if (end == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true to keep scanning. Markers are skipped, END opens a block and CASE closes one,
     * and while end is above 0 words are passed over; in "select case when a then b else c end"
     * the whole CASE expression becomes the result once CASE brings end back to 0.
     */
    private boolean handleSpace(String fnName, char character, String substring,
            int iIndex) {
        if (fnName.matches("(?i)#S#\\d+#E#")) {
            spaceCnt = 0;
            return true;
        }
        if (QueryConversionUtility.equalCheck(fnName, "end")) {
            sb.setLength(0);
            sb.append(character);
            spaceCnt = 0;
            end++;
            return true;
        }
        if (QueryConversionUtility.equalCheck(fnName, "case")) {
            end--;
            if (end > 0) {
                sb.setLength(0);
                sb.append(character);
                spaceCnt = 0;
                return true;
            }
            returnString = substring.substring(iIndex);
        } else {
            if (end > 0) {
                sb.setLength(0);
                sb.append(character);
                spaceCnt = 0;
                return true;
            }
            if (!QueryConversionUtility.equalCheck(fnName, "select")) {
                returnString = substring.substring(iIndex);
            } else {
                returnString = substring.substring(iIndex).replaceFirst(
                    "(?i)select ", "");
            }
        }
        return false;
    }

    /**
     * If the scan set nothing, the text after the first space of the trimmed input is used; input
     * without a space leaves null.
     */
    private void handleResult(String substring, String endCmnt) {
        if (returnString == null) {
            String subStringTrim = substring.trim();
            int spaceIndex = subStringTrim.indexOf(' ');
            if (spaceIndex != -1) {
                returnString = subStringTrim.substring(spaceIndex + 1);
            }
        }
        if (returnString != null && !endCmnt.isEmpty()) {
            returnString = returnString + " " + endCmnt;
        }
    }

    /**
     * The operator joins the word, spaceCnt returns to 0 and bracketSpaceCount drops to 1, so the
     * spaces before the next operand are skipped.
     */
    private void handleArithmeticOperator(char character) {
        if (character == ')') {
            String fnName = sb.reverse().toString().trim();
            if (QueryConversionUtility.equalCheck(fnName, "end")) {
                end++;
            }
        }
        spaceCnt = 0;
        bracketSpaceCount = 1;
        sb.append(character);
    }

    /**
     * Acts only while bracketSpaceCount is 1: a ')' raises even and clears result, so for input
     * ending in ')' the next characters go back through handleCloseBracket until that group
     * balances.
     */
    private void handleCloseOperator(char character) {
        if (bracketSpaceCount == 1
                && character != ' ') {
            if (character == ')') {
                result = false;
                bracketSpaceCount = 1;
                even++;

            } else if (ARTHIMETIC_OPERATOR.indexOf(character) == -1) {
                bracketSpaceCount++;
            }
        }

    }

    /**
     * ')' counts up and '(' down; result becomes true once they balance.
     */
    private void handleCloseBracket(char character) {

        if (character == ')') {
            even++;
        } else if (character == '(') {
            even--;
        }
        if (even == 0) {
            result = true;
        }
    }
}
