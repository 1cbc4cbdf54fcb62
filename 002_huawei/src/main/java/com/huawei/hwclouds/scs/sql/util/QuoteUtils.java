/*
 * Static quoting helpers for SQL text; the class cannot be instantiated.
 */
package com.huawei.hwclouds.scs.sql.util;

/**
 * Adds and removes the quotes of SQL identifiers and string literals.
 */
public final class QuoteUtils {
	private QuoteUtils() {
	}

	/**
	 * Removes every double quote, e.g. "a"_"b" gives a_b.
	 */
	public static String removeDoubleQuote(String text) {
		// Every quote is removed, not only the outer pair, so the text must contain no quotes that
		// should be kept.
		return text.replace("\"", "");
	}

	/**
	 * Wraps the text in single quotes and doubles the single quotes inside it.
	 */
	public static String addSingleQuote(String text) {
		// For example, it's becomes 'it''s', which the SQL string reads back as it's.
		return "'" + text.replace("'", "''") + "'";
	}

	/**
	 * Wraps an identifier in double quotes and doubles the double quotes inside it.
	 */
	public static String addDoubleQuote(String text) {
		// For example, a"b becomes "a""b", which keeps the identifier's case and its inner quote.
		return "\"" + text.replace("\"", "\"\"") + "\"";
	}
}
