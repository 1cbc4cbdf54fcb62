/*
 * Helpers for query conversion. One picks a migration type from the first pattern whose exclude
 * check passes and whose finder regex matches the input. The others locate balanced parentheses,
 * either backward from an index or forward from a start index.
 */
package com.huawei.db.migration.util;

import com.huawei.db.migration.database.bo.IBulkSplitPatternsBO;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QueryUtilityExt {

    /**
     * Patterns are tried in list order and the first match wins. With no match, or an empty list,
     * migrationType comes back unchanged.
     */
    public static String findMigrationType(List<IBulkSplitPatternsBO> bulkSplitPatterns, String migrationType,
            String input) {
        String migType = migrationType;
        for (IBulkSplitPatternsBO typeBO : bulkSplitPatterns) {
            boolean isExcludePatternValidation = QueryConversionUtility.excludePatternValidation(typeBO.getExcludePattern(),
                    input);
            if (!isExcludePatternValidation) {
                continue;
            }
            // Compiled on each call and matched case-insensitively; find() accepts a match
            // anywhere in the input.
            Pattern pattern = Pattern.compile(typeBO.getFinderPattern(), Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(input);
            if (matcher.find()) {
                migType = typeBO.getName();
                break;
            }
        }
        return migType;
    }

    /**
     * Walks backward from index, which must be below outputQuery's length, skipping spaces. count
     * starts at 1, so the first unmatched '(' brings it to 0. For "nvl(a,b)", index 6 and "nvl"
     * the result is [4, 0]. If no such '(' exists, the list holds one value: lastIndexOf on the
     * empty prefix, which is -1.
     */
    public static List<Integer> findIndex(int index, String outputQuery, String functionName) {
        int count = 1;
        int ind = 0;
        List<Integer> list = new ArrayList<>(10);
        for (int i = index; i >= 0; i--) {
            char checkChar = outputQuery.charAt(i);
            if (checkChar != ' ') {
                if (checkChar == (')')) {
                    count++;

                } else if (checkChar == ('(')) {
                    count--;
                }
                if (count == 0) {
                    ind = i + 1;
                    list.add(ind);
                    break;
                }
            }
        }
        String subString = outputQuery.substring(0, ind);
        list.add(QueryConversionUtility.toLower(subString).lastIndexOf(functionName));
        return list;
    }

    /**
     * Returns the text from strtIndex through the ')' that closes the first '('. For "f(a(b))x"
     * from 0 this is "f(a(b))", and it is "" if the parentheses never balance.
     */
    public static String doGetStringFromGivenIndex(int strtIndex, String input) {
        String inputString = input;
        String neededString = "";
        int even = 0;
        boolean searchFlag = false;
        for (int iIndex = strtIndex; iIndex < inputString.length(); iIndex++) {
            char ch = inputString.charAt(iIndex);
            if (ch == '(') {
                even++;
                searchFlag = true;
            } else if (ch == ')') {
                even--;
            }
            if (even == 0 && searchFlag) {
                neededString = inputString.substring(strtIndex, iIndex + 1);
                break;
            }
        }
        return neededString;
    }

    public static String[] doGetStringFromGivenIndexAndGetEndIndex(int strtIndex, String input) {
        String[] strArr = new String[2];
        String inputString = input;
        String neededString = "";
        int even = 0;
        int endIndex = 0;
        boolean searchFlag = false;
        for (int iIndex = strtIndex; iIndex < inputString.length(); iIndex++) {
            char ch = inputString.charAt(iIndex);
            if (ch == '(') {
                even++;
                searchFlag = true;
            } else if (ch == ')') {
                even--;
            }
            if (even == 0 && searchFlag) {
                neededString = inputString.substring(strtIndex, iIndex + 1);
                endIndex = iIndex;
                break;
            }
        }
        strArr[0] = neededString;
        // The end index can be 0 only when nothing was found, because any closing ')' lies after a
        // '(' at or beyond strtIndex.
        strArr[1] = String.valueOf(endIndex);
        return strArr;
    }

}
