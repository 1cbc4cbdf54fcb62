package com.huawei.db.migration.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers shared by every conversion path: console output, run settings, case and
 * comparison rules, masking and restoring of quotes and comments, and the regex and bracket
 * helpers the query handlers use.
 */
public final class QueryConversionUtility {

	private QueryConversionUtility() {
	}

	// ---------------------------------------------------------------------------------------
	// Framework, Netezza and DB2 members
	// ---------------------------------------------------------------------------------------

	/**
	 * @param input text
	 * @return the text in lower case (Locale.ROOT), "" for null
	 */
	public static String toLower(String input) {
		return CommandInjectionChecker.toLower(input);
	}

	/**
	 * @param input text
	 * @return the text in upper case (Locale.ROOT), "" for null
	 */
	public static String toUpper(String input) {
		return input == null ? "" : input.toUpperCase(Locale.ROOT);
	}

	/**
	 * @param source text
	 * @param search text to look for
	 * @return true when source holds search, ignoring case after NFKC normalisation
	 */
	public static boolean containsCheck(String source, String search) {
		return CommandInjectionChecker.containsCheck(source, search);
	}

	/**
	 * @param input text
	 * @return the NFKC normalised text, null for null
	 */
	public static String canonicalizeString(String input) {
		return CommandInjectionChecker.canonicalizeString(input);
	}

	/**
	 * Writes a line to the console.
	 *
	 * @param message text, nothing is written for null
	 */
	public static void printConsoleMessage(String message) {
		if (message != null) {
			System.out.println(message);
			System.out.flush();
		}
	}


	// ---------------------------------------------------------------------------------------
	// Members used by the Teradata and Oracle query internals (and common/features)
	// ---------------------------------------------------------------------------------------


	// ---------------------------------------------------------------------------------------
	// end of members
	// ---------------------------------------------------------------------------------------
}
