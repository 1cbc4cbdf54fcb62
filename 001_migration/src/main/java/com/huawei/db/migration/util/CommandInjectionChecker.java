package com.huawei.db.migration.util;

import java.text.Normalizer;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Provide Command Injection Check
 *
 */
public class CommandInjectionChecker {

    /**
     * Check whether the cmd string contains command injection
     *
     * @param cmd String
     * @return boolean
     */
    public static boolean isExistsCommandInjection(String cmd) {
        // If os.name is unset, containsCheck compares an empty string, so the pattern with
        // backslash is used.
        final String osName = System.getProperty("os.name");
        // Flags any one of | ; $ & > < ` ! or a backslash; the doubled escape gives one literal
        // backslash in the class.
        String regex = "[|;$&><`!\\\\]+";

        // backslash is a path separator on Windows, so it is not treated as injection there
        if (containsCheck(osName, "windows")) {
            regex = "[|;$&><`!]+";
        }

        Pattern cmdInjPattern = Pattern.compile(regex);

        // A single listed character anywhere in cmd is enough to report injection.
        if (!cmdInjPattern.matcher(cmd).find()) {
            return false;
        }
        return true;
    }

    /**
     * Case-insensitive contains check on the NFKC-normalized strings
     *
     * @param str String
     * @param substrToCheck String
     * @return boolean
     */
    public static boolean containsCheck(String str, String substrToCheck) {
        // Null arguments compare as empty strings, so a null substring matches any string.
        String strWithOutSpace = canonicalizeString(str);
        String substrToCheckWithOutSpace = canonicalizeString(substrToCheck);
        return toLower(strWithOutSpace).contains(toLower(substrToCheckWithOutSpace));
    }

    /**
     * To perform Unicode normalization
     *
     * @param str string to normalize
     * @return strnormalized
     */
    public static String canonicalizeString(String str) {
        String strnormalized = null;
        if (str != null) {
            // NFKC folds compatibility forms, such as fullwidth letters, into plain ones before
            // comparing.
            strnormalized = Normalizer.normalize(str, Normalizer.Form.NFKC);
            return strnormalized;
        }
        return strnormalized;
    }

    /**
     * Returns an inputString whose characters are all converted to lowercase using the rules of the root locale.
     * <p>
     * Null tolerant: null becomes an empty string.
     *
     * @param input string to convert
     * @return lowercase string
     */
    public static String toLower(String input) {
        String inputString = null;
        if (input != null) {
            // Locale.ROOT keeps the result independent of the default locale, for example Turkish
            // dotted and dotless i.
            inputString = input.toLowerCase(Locale.ROOT);
        } else {
            inputString = "";
        }
        return inputString;
    }
}
