/*
 * Static helpers that the conversion paths call on statement text. Most follow one of two schemes.
 * In mask-and-restore, quoted text, comments, embedded queries, OVER clauses or dollar names are
 * swapped for numbered keys kept in a caller's map (maskQuotes, putWithKey, doGetSchemaQueries,
 * doReplaceOverStr), and getRplFromMap or doReplaceFunctionVariables puts them back later. In
 * bracket-aware scanning, doGetDepths gives each position its bracket depth, so doFindTopLevel,
 * doGetReplaceString and doSplitTopLevel ignore nested and quoted text. Run settings (threads,
 * Timeout, MaxSqlLen) come from the property loaders, and range must be set before the workers
 * start. All callers share one console writer.
 */
package com.huawei.db.migration.util;

import com.huawei.db.migration.database.bo.IQueryPatternsBO;
import com.huawei.db.migration.database.bo.IQuerySplitterPatternsBO;
import com.huawei.db.migration.exception.MigrationServiceException;
import com.huawei.db.migration.interfaces.IMigrationTaskService;
import com.huawei.db.migration.interfaces.IReplacerMap;
import com.huawei.db.migration.replacer.ReplacerMap;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Static helpers shared by every conversion path: console output, run settings, case and
 * comparison rules, masking and restoring of quotes and comments, and the regex and bracket
 * helpers the query handlers use.
 */
public final class QueryConversionUtility {

	private QueryConversionUtility() {
	}

	private static final Logger LOGGER = LogManager.getLogger(QueryConversionUtility.class);

	/**
	 * Hours a run waits for its workers when Timeout is not set to a whole number above 0.
	 */
	private static final long DEFAULT_TIMEOUT_HOURS = 2L;

	/**
	 * Keys look like ##QUOTE##3#. The closing "#" ends the number, so ##QUOTE##1# is never a part
	 * of ##QUOTE##10#.
	 */
	private static final String QUOTE_PREFIX = "##QUOTE##";

	private static final String COMMENT_PREFIX = "##COMMENT##";

	private static final String QUERY_PREFIX = "##QUERY##";

	/**
	 * Embedded query of a DDL: group 2 runs from the first SELECT up to the ")? UNIQUE", ")?
	 * PRIMARY", ")? ON COMMIT", ")? WITH [NO] DATA" or ";" that ends it.
	 */
	private static final Pattern SCHEMA_QUERY_PATTERN = Pattern.compile(PropertyConstants.SCHEMA_QUERY_SEPARATOR,
			Pattern.DOTALL);

	/**
	 * Opening bracket of a subquery, "(select" with any blanks between.
	 */
	private static final Pattern SUBQUERY_START = Pattern.compile("\\(\\s*select(?!\\w)",
			Pattern.CASE_INSENSITIVE);

	/**
	 * Name after the TABLE keyword of a CREATE or ALTER TABLE statement, plain or quoted, with
	 * optional qualifiers.
	 */
	private static final Pattern TABLE_NAME_PATTERN = Pattern.compile(
			"(?<!\\w)table\\s+((?:\"[^\"]+\"|[\\w$#]+)(?:\\s*\\.\\s*(?:\"[^\"]+\"|[\\w$#]+))*)",
			Pattern.CASE_INSENSITIVE);

	/**
	 * Group 1 is the expression and group 2 the alias at the very end. So "cast(a as int) as x"
	 * splits only at the last AS, because "int)" is not a name that ends the text.
	 */
	private static final Pattern ALIAS_WITH_AS = Pattern.compile("^(.*?\\S)\\s+as\\s+(\"[^\"]*\"|[A-Za-z_][\\w$#]*)$",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	/**
	 * An alias without AS: the expression before it must end like an operand (word, bracket,
	 * quote), so "a + b" has none.
	 */
	private static final Pattern ALIAS_WITHOUT_AS = Pattern.compile(
			"^(.*?[\\w)\"'])\\s+(\"[^\"]*\"|[A-Za-z_][\\w$#]*)$", Pattern.DOTALL);

	/**
	 * Markers #S#n#E# stand for comments. splitAlias and doGetSetTableName remove them before
	 * looking at names.
	 */
	private static final Pattern COMMENT_MARKER = Pattern.compile("#S#\\d+#E#", Pattern.CASE_INSENSITIVE);

	/**
	 * Needs at least one qualifier. Group 1 keeps the last repetition, so "s.t.col" gives "col".
	 */
	private static final Pattern QUALIFIED_NAME = Pattern.compile("^(?:\"[^\"]+\"|[\\w$#]+)(?:\\.(\"[^\"]+\"|[\\w$#]+))+$");

	private static BufferedWriter writer;

	/**
	 * Longest statement (MaxSqlLen) converted; set once before the workers start.
	 */
	private static volatile int range = 0;

	static {
		// file.encoding is read once, when the class loads, and every printConsoleMessage call
		// writes through this one writer.
		try {
			// Console output uses the platform file.encoding rather than the JVM default writer.
			writer = new BufferedWriter(new OutputStreamWriter(System.out, System.getProperty("file.encoding")));
		} catch (IOException | RuntimeException e) {
			LOGGER.error("Error while creating buffer");
		}
	}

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
	 * @param first text
	 * @param second text
	 * @return true when both are equal ignoring case after NFKC normalisation; null counts as ""
	 */
	public static boolean equalCheck(String first, String second) {
		return toLower(canonicalizeString(first)).equals(toLower(canonicalizeString(second)));
	}

	/**
	 * Writes a line to the console and flushes it, so progress shows while workers run.
	 *
	 * @param message text, nothing is written for null
	 */
	public static void printConsoleMessage(String message) {
		printConsoleMessage(message, true);
	}

	/**
	 * Writes a message to the console and flushes it. A progress line starts with "\r" and is
	 * written without a line separator, so the next one overwrites it.
	 *
	 * @param message text, nothing is written for null
	 * @param newLine whether a line separator follows
	 */
	public static void printConsoleMessage(String message, boolean newLine) {
		if (null != message) {
			try {
				writer.write(message);
				if (newLine) {
					writer.write(System.lineSeparator());
				}
				writer.flush();
			} catch (IOException e) {
				LOGGER.error("Error while writing message to console.");
			}
		}
	}

	/**
	 * Called after the pool's wait: cancels (and so interrupts) every task still running, then
	 * empties the list.
	 *
	 * @param futureList tasks handed to the pool
	 */
	public static void clearFutureList(List<Future<?>> futureList) {
		// Tasks that are already done are left alone. cancel(true) interrupts a running worker,
		// and InterruptCharSequence turns that into an exception inside any regex match on its
		// text.
		Iterator<Future<?>> futureIter = futureList.iterator();
		while (futureIter.hasNext()) {
			Future<?> future = futureIter.next();
			if (!future.isDone()) {
				future.cancel(true);
			}
		}
		// The list is emptied after the loop, so it holds no cancelled or finished task.
		futureList.clear();
	}

	/**
	 * Returns NoOfThreads if it is digits in 1..defaultVal, otherwise defaultVal. An empty value
	 * skips the checks. Non-digits leave 0, which fails the range check, e.g. with defaultVal 7,
	 * "12" and "abc" both give 7.
	 *
	 * @param defaultVal default and upper bound, the processors less one
	 * @return the number of worker threads
	 */
	public static int doGetAppThreadCnt(int defaultVal) {
		String confValue = ApplicationPropertyLoader.getStringProperty(IGaussDBConstants.NOOFTHREADS);
		// An empty value uses the default without any warning, unlike invalid text below.
		if (confValue.isEmpty()) {
			return defaultVal;
		}
		int numberOfProcessors = 0;
		// Only digits pass. "0" parses but fails the range check below, so it too gives
		// defaultVal.
		if (confValue.trim().matches("^\\d+?$")) {
			numberOfProcessors = Integer.parseInt(confValue.trim());
		} else {
			printConsoleMessage("Invalid value configured for config item: NoOfThreads, hence using the default value");
			LOGGER.error("Invalid value configured for config item: NoOfThreads, hence using the default value");
		}
		if (numberOfProcessors >= 1 && numberOfProcessors <= defaultVal) {
			return numberOfProcessors;
		}
		// Both the invalid-text path and the out-of-range path end here, so a non-digit value
		// prints two console lines.
		LOGGER.warn("Invalid value configured for configuration item: NoOfThreads, the number of threads is greater than "
				+ "the maximum number of available threads {} or the number of threads  is less than 1", defaultVal);
		printConsoleMessage("Invalid value configured for configuration item: NoOfThreads, the number of threads is "
				+ "greater than the maximum number of available threads " + defaultVal
				+ " or the number of threads  is less than 1");
		LOGGER.warn("Invalid value configured for config item: NoOfThreads, hence using the default value {}", defaultVal);
		return defaultVal;
	}

	/**
	 * @return Timeout, the hours a run waits for its workers; 2 when it is not a whole number
	 *         above 0
	 */
	public static long getApplicationTimeout() {
		// At most nine digits are accepted, so the value always fits and parseLong cannot fail;
		// "0", "-1" and "1.5" all give 2.
		String confValue = ApplicationPropertyLoader.getStringProperty(IGaussDBConstants.TIME_OUT).trim();
		if (confValue.matches("\\d{1,9}") && Long.parseLong(confValue) > 0) {
			return Long.parseLong(confValue);
		}
		LOGGER.warn("Invalid value configured for config item: Timeout, hence using the default value {}",
				DEFAULT_TIMEOUT_HOURS);
		return DEFAULT_TIMEOUT_HOURS;
	}

	/**
	 * @param rangeValue longest statement converted (MaxSqlLen)
	 */
	public static void setRange(int rangeValue) {
		range = rangeValue;
	}

	/**
	 * @return longest statement converted (MaxSqlLen)
	 */
	public static int getRange() {
		return range;
	}

	/**
	 * @return true when the target database of the run is GaussDB T
	 */
	public static boolean isGaus100() {
		// TARGETDB is read from the same map ApplicationProperty.setProperty writes into, so the
		// value a run sets is the one seen here.
		return IGaussDBConstants.GAUSS100.equalsIgnoreCase(ApplicationProperty.getStringProperty(IGaussDBConstants.TARGETDB));
	}

	/**
	 * A statement is converted only if it is not longer than MaxSqlLen and, with
	 * prevalidationFlag=true, its brackets, quotes and block comments are closed.
	 *
	 * @param query statement
	 * @return false when the statement must be left unconverted
	 */
	public static boolean preQueryValidator(String query) {
		if (query == null) {
			return false;
		}
		// range 0, its start value, means no limit, so a run that never calls setRange checks no
		// length.
		if (range > 0 && query.length() > range) {
			LOGGER.warn("Statement of {} characters exceeds the max Sql Length {}", query.length(), range);
			return false;
		}
		if (ApplicationPropertyLoader.getBooleanProperty(IGaussDBConstants.PREVALIDATIONFLAG)) {
			return isWellFormed(query);
		}
		return true;
	}

	/**
	 * Brackets balance and every quote and block comment is closed; text inside quotes and
	 * comments is not counted.
	 */
	private static boolean isWellFormed(String query) {
		int depth = 0;
		int idx = 0;
		int len = query.length();
		while (idx < len) {
			char ch = query.charAt(idx);
			if (ch == '\'' || ch == '"') {
				// findQuoteEnd skips doubled quotes, so 'it''s' is one literal; an unclosed quote
				// makes the statement ill-formed.
				idx = findQuoteEnd(query, idx);
				if (idx < 0) {
					return false;
				}
			} else if (query.startsWith("--", idx)) {
				// A line comment runs to the line break, and the shared idx++ below steps over the
				// break. With no break, the scan ends.
				int eol = query.indexOf('\n', idx);
				idx = eol < 0 ? len : eol;
			} else if (query.startsWith("/*", idx)) {
				idx = query.indexOf("*/", idx + 2);
				if (idx < 0) {
					return false;
				}
				// idx points at the "*" of the closing mark; this step and the shared idx++ move
				// past both of its characters.
				idx++;
			} else if (ch == '(') {
				depth++;
			} else if (ch == ')' && --depth < 0) {
				return false;
			}
			idx++;
		}
		// Example: "f(a, (b)" ends with depth 1 and is rejected.
		return depth == 0;
	}

	/**
	 * @param query statement
	 * @return the statement itself when it holds none of the database's unSupportedKeywords;
	 *         otherwise the statement unchanged behind a comment that names the keyword
	 */
	public static String supportedValidator(String query) {
		String keywords = DBPropertyLoader.getStringProperty(IGaussDBConstants.UNSUPPORTEDKEYWORDS);
		if (query == null || keywords.trim().isEmpty()) {
			return query;
		}
		// Keywords are looked for in the masked copy, so a keyword inside a literal or a quoted
		// name does not count; the unmasked query is what gets returned.
		String masked = getSingleDoubleQuoteMap(query, new HashMap<>(10));
		for (String keyword : keywords.split(",")) {
			String word = keyword.trim();
			if (word.isEmpty()) {
				continue;
			}
			// Each blank in a keyword becomes \s+ between quoted pieces, so "connect by" also
			// matches "CONNECT   BY". The look-arounds require whole words.
			String regex = "(?<!\\w)" + Pattern.quote(word).replaceAll("\\s+", "\\\\E\\\\s+\\\\Q") + "(?!\\w)";
			if (Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(masked).find()) {
				// Only the first keyword found is named, and the statement text itself is not
				// changed.
				return "/* " + IGaussDBConstants.UNSUPPORTED_COMMENT + word + " */" + IGaussDBConstants.NEW_LINE + query;
			}
		}
		return query;
	}

	/**
	 * Collapses each run of blanks (spaces, tabs) outside quoted text into one space; line breaks
	 * and quoted text stay as they are.
	 *
	 * @param input statement
	 * @return the statement with single blanks
	 */
	public static String doRemoveExtraSpace(String input) {
		if (input == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(input.length());
		int idx = 0;
		int len = input.length();
		while (idx < len) {
			char ch = input.charAt(idx);
			if (ch == '\'' || ch == '"') {
				int end = findQuoteEnd(input, idx);
				// An unclosed quote copies the rest of the text unchanged.
				end = end < 0 ? len - 1 : end;
				sb.append(input, idx, end + 1);
				idx = end + 1;
			} else if (ch == ' ' || ch == '\t') {
				sb.append(' ');
				// Example: "select  a,\t\tb" becomes "select a, b".
				while (idx < len && (input.charAt(idx) == ' ' || input.charAt(idx) == '\t')) {
					idx++;
				}
			} else {
				sb.append(ch);
				idx++;
			}
		}
		return sb.toString();
	}

	/**
	 * @param patterns exclude regexes (case-insensitive)
	 * @param input statement
	 * @return true when none of the patterns is found in the input (also for no patterns)
	 */
	public static boolean excludePatternValidation(List<String> patterns, String input) {
		if (patterns == null) {
			return true;
		}
		for (String regex : patterns) {
			// Null and empty entries are skipped: an empty regex would find a match in any text
			// and reject every statement.
			if (regex != null && !regex.isEmpty()
					&& Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(input).find()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @param regex pattern, matched ignoring case across lines
	 * @param input text
	 * @return the text of the first match, "" when there is none
	 */
	public static String doGetPatternMatch(String regex, String input) {
		// DOTALL lets "." cross line breaks, so a pattern can span a statement written over
		// several lines.
		Matcher matcher = Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(input);
		return matcher.find() ? matcher.group() : "";
	}

	/**
	 * @param input text
	 * @param word text to look for, ignoring case
	 * @param from index to start at
	 * @return index of the next occurrence at or after from, -1 when there is none
	 */
	public static int getIndex(String input, String word, int from) {
		// A start past the end gives -1, and a negative start counts as 0. The word is quoted, so
		// regex characters in it match literally.
		if (input == null || word == null || from > input.length()) {
			return -1;
		}
		Matcher matcher = Pattern.compile(Pattern.quote(word), Pattern.CASE_INSENSITIVE).matcher(input);
		return matcher.find(Math.max(from, 0)) ? matcher.start() : -1;
	}

	/**
	 * @param input text
	 * @param substring literal text
	 * @return how often the substring occurs, without overlaps
	 */
	public static int countOccurrencesOfSubstring(String input, String substring) {
		if (input == null || substring == null || substring.isEmpty()) {
			return 0;
		}
		int count = 0;
		// The search resumes after each match, so "aaaa" holds "aa" twice, not three times.
		int idx = input.indexOf(substring);
		while (idx >= 0) {
			count++;
			idx = input.indexOf(substring, idx + substring.length());
		}
		return count;
	}

	/**
	 * @param input text
	 * @param regex pattern
	 * @param replacement replacement (with $n group references)
	 * @param all every match, or only the first
	 * @return the replaced text
	 */
	public static String replace(String input, String regex, String replacement, boolean all) {
		return all ? input.replaceAll(regex, replacement) : input.replaceFirst(regex, replacement);
	}

	/**
	 * @param input text
	 * @param regex pattern
	 * @param replacement replacement (with $n group references)
	 * @return the text with every match replaced
	 */
	public static String replaceAll(String input, String regex, String replacement) {
		return input == null ? null : input.replaceAll(regex, replacement);
	}

	/**
	 * Puts back what a mask put aside: each match of the key regex that the map holds is
	 * replaced by its value, taken literally.
	 *
	 * @param input masked text
	 * @param map key to original text
	 * @param keyRegex regex of the keys, e.g. "(##QUOTE##\\d+#)"
	 * @return the restored text
	 */
	public static String getRplFromMap(String input, Map<String, String> map, String keyRegex) {
		if (input == null || map == null || map.isEmpty()) {
			return input;
		}
		Matcher matcher = Pattern.compile(keyRegex).matcher(input);
		StringBuffer sb = new StringBuffer(input.length());
		while (matcher.find()) {
			// A match the map does not hold is put back as it is. quoteReplacement keeps "$" and
			// "\" in a restored literal from being read as group references.
			String value = map.get(matcher.group());
			matcher.appendReplacement(sb, Matcher.quoteReplacement(value != null ? value : matcher.group()));
		}
		matcher.appendTail(sb);
		return sb.toString();
	}

	/**
	 * Swaps each '...' literal for a ##QUOTE##n# key and puts the literal into the map.
	 *
	 * @param input text
	 * @param map receives key to literal
	 * @return the masked text
	 */
	public static String getSingleQuoteMap(String input, Map<String, String> map) {
		return maskQuotes(input, map, QUOTE_PREFIX, false, null);
	}

	/**
	 * Swaps each '...' and "..." for a ##QUOTE##n# key and puts the original into the map.
	 *
	 * @param input text
	 * @param map receives key to quoted text
	 * @return the masked text
	 */
	public static String getSingleDoubleQuoteMap(String input, Map<String, String> map) {
		return maskQuotes(input, map, QUOTE_PREFIX, true, null);
	}

	/**
	 * Masks quoted text into quoteMap (##QUOTE##n#) and block comments into commentMap
	 * (##COMMENT##n#) in one pass, so a quote inside a comment and a comment mark inside a quote
	 * are each taken for what they are. A line comment is left as it is.
	 *
	 * @param input text
	 * @param quoteMap receives key to quoted text
	 * @param commentMap receives key to comment
	 * @return the masked text
	 */
	public static String replacementQuoteComment(String input, Map<String, String> quoteMap,
			Map<String, String> commentMap) {
		return maskQuotes(input, quoteMap, QUOTE_PREFIX, true, commentMap);
	}

	/**
	 * Scans the text once: quoted text ('...' with '' inside, and "..." when doubleQuotes) goes
	 * into map, block comments into commentMap when it is given. A line comment, an open comment
	 * or an open quote ends the masking; the rest is copied as it is.
	 */
	private static String maskQuotes(String input, Map<String, String> map, String prefix, boolean doubleQuotes,
			Map<String, String> commentMap) {
		if (input == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(input.length());
		int idx = 0;
		int len = input.length();
		while (idx < len) {
			char ch = input.charAt(idx);
			int end = -1;
			if (ch == '\'' || (doubleQuotes && ch == '"')) {
				end = findQuoteEnd(input, idx);
				if (end < 0) {
					break;
				}
				// The key stands for the whole literal, quotes included, so restoring it gives
				// back the exact text.
				sb.append(putWithKey(map, prefix, input.substring(idx, end + 1)));
			} else if (commentMap != null && input.startsWith("/*", idx)) {
				end = input.indexOf("*/", idx + 2);
				if (end < 0) {
					break;
				}
				// end moves from the "*" to the "/" of the closing mark, so the comment's last
				// character is included.
				end++;
				sb.append(putWithKey(commentMap, COMMENT_PREFIX, input.substring(idx, end + 1)));
			} else if (commentMap != null && input.startsWith("--", idx)) {
				break;
			} else {
				sb.append(ch);
				// Plain characters are copied one by one; end = idx makes the shared step below
				// advance by one.
				end = idx;
			}
			idx = end + 1;
		}
		// After a break, idx still points at the unclosed quote or the comment mark, so that text
		// and everything after it are copied as they are.
		sb.append(input, idx, len);
		return sb.toString();
	}

	/**
	 * @return index of the quote that closes the one at start ('' and "" stay inside), -1 when
	 *         it is not closed
	 */
	private static int findQuoteEnd(String input, int start) {
		char quote = input.charAt(start);
		int idx = input.indexOf(quote, start + 1);
		// A quote followed by the same quote is an escaped one, and the search jumps past the
		// pair. For example, in 'a''b' the candidate at 2 is followed by a quote, so the search
		// resumes at 4 and returns 5.
		while (idx >= 0 && idx + 1 < input.length() && input.charAt(idx + 1) == quote) {
			idx = input.indexOf(quote, idx + 2);
		}
		return idx;
	}

	/**
	 * Stores the value under prefix + n + "#", n being the first number not yet used in the map.
	 */
	private static String putWithKey(Map<String, String> map, String prefix, String value) {
		// Starting at the map size and counting upwards keeps keys unique when one map collects
		// several passes. For example, with ##QUOTE##0# and ##QUOTE##1# present, the next key is
		// ##QUOTE##2#.
		int number = map.size();
		while (map.containsKey(prefix + number + "#")) {
			number++;
		}
		String key = prefix + number + "#";
		map.put(key, value);
		return key;
	}

	/**
	 * When the text holds startToken, swaps each match of regex (across lines) for keyPrefix + n
	 * + "#" and puts the match into the map.
	 *
	 * @param input text
	 * @param map receives key to matched text
	 * @param startToken text that must occur for any masking
	 * @param regex what to mask, e.g. "\\'.*?\\'"
	 * @param keyPrefix key prefix, e.g. "~#~~#~~"
	 * @return the masked text
	 */
	public static String getSingleOrDoubleQuoteMap(String input, Map<String, String> map, String startToken,
			String regex, String keyPrefix) {
		// Text without the start token comes back unchanged and leaves the map untouched. DOTALL
		// lets a match span lines.
		if (input == null || !input.contains(startToken)) {
			return input;
		}
		Matcher matcher = Pattern.compile(regex, Pattern.DOTALL).matcher(input);
		StringBuffer sb = new StringBuffer(input.length());
		while (matcher.find()) {
			matcher.appendReplacement(sb, Matcher.quoteReplacement(putWithKey(map, keyPrefix, matcher.group())));
		}
		matcher.appendTail(sb);
		return sb.toString();
	}

	/**
	 * Puts placeholders back: every map key that contains the prefix is replaced by its value,
	 * again and again while a value brings in further keys. Longer keys go first, so "##QUERY##1"
	 * does not eat into "##QUERY##10".
	 *
	 * @param input text with placeholders
	 * @param map key to text
	 * @param prefix part of the keys to restore, e.g. "##QUERY##" or "COLUMN__" for "_COLUMN__1_"
	 * @return the restored text
	 */
	public static String doReplaceFunctionVariables(String input, Map<String, String> map, String prefix) {
		if (input == null || map == null) {
			return input;
		}
		List<String> keys = new ArrayList<>(10);
		for (Map.Entry<String, String> entry : map.entrySet()) {
			// Only keys with the prefix and a non-null value take part, so one map can hold keys
			// of several kinds and null is never written into the text.
			if (entry.getKey() != null && entry.getKey().contains(prefix) && entry.getValue() != null) {
				keys.add(entry.getKey());
			}
		}
		keys.sort((first, second) -> second.length() - first.length());
		String output = input;
		boolean changed = true;
		// Each pass can only bring in keys nested one level deeper, so map.size() passes suffice;
		// the bound also stops a value that holds its own key.
		for (int pass = 0; changed && pass <= keys.size(); pass++) {
			changed = false;
			for (String key : keys) {
				if (output.contains(key)) {
					// String.replace swaps every literal occurrence, so a key used twice is
					// restored in both places.
					output = output.replace(key, map.get(key));
					changed = true;
				}
			}
		}
		return output;
	}

	/**
	 * Cuts each query embedded in a DDL (CREATE TABLE ... AS [(]SELECT ...) out: it goes into the
	 * map under ##QUERY##n#, n counted from start, and the key takes its place.
	 *
	 * @param input DDL statement
	 * @param queryMap receives key to query
	 * @param start first number
	 * @return the DDL with keys in place of its queries
	 */
	public static String doGetSchemaQueries(String input, Map<String, String> queryMap, int start) {
		Matcher matcher = SCHEMA_QUERY_PATTERN.matcher(input);
		StringBuilder sb = new StringBuilder(input.length());
		int count = start;
		int copied = 0;
		// Only group 2 is cut out. The text around it, including the bracket or keyword that ends
		// the query, is copied back.
		while (matcher.find()) {
			String key = QUERY_PREFIX + count + "#";
			// Keys run start, start + 1 and so on, so a caller that passes the next free number
			// keeps earlier keys in the same map.
			count++;
			queryMap.put(key, matcher.group(2));
			sb.append(input, copied, matcher.start(2)).append(key);
			copied = matcher.end(2);
		}
		sb.append(input, copied, input.length());
		return sb.toString();
	}

	/**
	 * Converts each query that doGetSchemaQueries put aside with the query service; a query the
	 * service gives no text for keeps its own.
	 *
	 * @param fileName file being converted
	 * @param queryPatterns query patterns
	 * @param querySplitterPatterns query splitter patterns
	 * @param queryMap key to query
	 * @param queryService the database's query service
	 * @return the map with the converted queries
	 */
	public static Map<String, String> doMigrateSchemaQueries(String fileName, List<IQueryPatternsBO> queryPatterns,
			List<IQuerySplitterPatternsBO> querySplitterPatterns, Map<String, String> queryMap,
			IMigrationTaskService queryService) {
		for (Map.Entry<String, String> entry : queryMap.entrySet()) {
			String output = queryService.handleMigrationTask(entry.getValue(), fileName, queryPatterns,
					querySplitterPatterns);
			if (output != null) {
				// setValue changes the caller's map in place, and the returned map is that same
				// object.
				entry.setValue(output);
			}
		}
		return queryMap;
	}

	/**
	 * Applies a splitter pattern: the pattern (ignoring case, across lines) is found in the query
	 * and each splitterMapAtt entry (name to group number) is put into a new map, e.g.
	 * "outterquery" and "innerquery". A group that took no part in the match is stored as "" when
	 * flagForValue is true and left out otherwise.
	 *
	 * @param query statement
	 * @param splitterPattern the splitter pattern
	 * @param flagForValue store groups that took no part as ""
	 * @return the parts, empty when the pattern is not found
	 */
	public static IReplacerMap doGetInrOutrQry(String query, IQuerySplitterPatternsBO splitterPattern,
			boolean flagForValue) {
		IReplacerMap parts = new ReplacerMap();
		if (query == null || splitterPattern == null || splitterPattern.getSplitterPattern() == null) {
			return parts;
		}
		Matcher matcher = Pattern.compile(splitterPattern.getSplitterPattern(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL)
				.matcher(query);
		// Only the first match counts; when there is none the map stays empty, which callers can
		// test for.
		if (!matcher.find()) {
			return parts;
		}
		for (Map.Entry<String, String> token : splitterPattern.getSplitterMapAtt().entrySet()) {
			int group;
			try {
				// Group numbers come from the pattern's attribute map as text. A non-number, or a
				// group the regex does not have, stops the conversion with
				// MigrationServiceException naming the pattern.
				group = Integer.parseInt(String.valueOf(token.getValue()).trim());
			} catch (NumberFormatException e) {
				throw new MigrationServiceException("Invalid group number " + token.getValue() + " of splitter pattern "
						+ splitterPattern.getName());
			}
			if (group < 0 || group > matcher.groupCount()) {
				throw new MigrationServiceException("Invalid group number " + group + " of splitter pattern "
						+ splitterPattern.getName());
			}
			// Group 0 is allowed and gives the whole match. Values are trimmed before they are
			// stored.
			String value = matcher.group(group);
			if (value != null) {
				parts.put(token.getKey(), value.trim());
			} else if (flagForValue) {
				parts.put(token.getKey(), "");
			}
		}
		return parts;
	}

	/**
	 * @param query statement
	 * @return every innermost subquery "(select ...)", brackets included, that holds no further
	 *         "(select", in the order they start; quoted text is skipped
	 */
	public static List<String> getSubQueryList(String query) {
		List<String> subQueries = new ArrayList<>(10);
		if (query == null) {
			return subQueries;
		}
		// Matching runs on the masked copy, so "(select" or brackets inside literals are ignored.
		// Masking keeps every index, so the text is cut from the original query with its literals
		// intact.
		String masked = maskForScan(query);
		Matcher matcher = SUBQUERY_START.matcher(masked);
		while (matcher.find()) {
			String group = QueryUtilityExt.doGetStringFromGivenIndex(matcher.start(), masked);
			// The first and last characters, the subquery's own brackets, are dropped before
			// testing for a nested "(select". An empty result from the helper skips the match. So
			// in "(select a from (select b from t))" only the inner subquery is listed.
			if (!group.isEmpty() && !SUBQUERY_START.matcher(group.substring(1, group.length() - 1)).find()) {
				subQueries.add(query.substring(matcher.start(), matcher.start() + group.length()));
			}
		}
		return subQueries;
	}

	/**
	 * Blanks out quoted text (keeping every index), so brackets and keywords in literals are not
	 * seen.
	 */
	private static String maskForScan(String input) {
		char[] chars = input.toCharArray();
		int idx = 0;
		while (idx < chars.length) {
			if (chars[idx] == '\'' || chars[idx] == '"') {
				int end = findQuoteEnd(input, idx);
				end = end < 0 ? chars.length - 1 : end;
				// Only the characters between the quotes are blanked. The quotes stay, so depth
				// scans still see where a literal starts and ends. An unclosed quote blanks
				// everything up to the last character.
				for (int pos = idx + 1; pos < end; pos++) {
					chars[pos] = ' ';
				}
				idx = end;
			}
			idx++;
		}
		return new String(chars);
	}

	/**
	 * @param statement CREATE or ALTER TABLE statement
	 * @return name of the table without its qualifiers and quotes, "" when there is none
	 */
	public static String getTableName(String statement) {
		Matcher matcher = TABLE_NAME_PATTERN.matcher(statement);
		if (!matcher.find()) {
			return "";
		}
		// Example: create table hr."Emp" (id int) gives the parts hr and "Emp", so the result is
		// Emp.
		String[] parts = matcher.group(1).split("\\s*\\.\\s*");
		return parts[parts.length - 1].replace("\"", "");
	}

	/**
	 * @param columns select-list entries
	 * @return for each entry its alias ("expr AS a" or "expr a" give a), otherwise the column
	 *         name without its table prefix, or the expression itself
	 */
	public static List<String> doGetAliasList(List<String> columns) {
		List<String> aliases = new ArrayList<>(columns.size());
		for (String column : columns) {
			String[] parts = splitAlias(column);
			if (parts[1] != null) {
				aliases.add(parts[1]);
			} else {
				// Without an alias, a qualified name gives its last part, so "t.col" gives "col";
				// any other expression, such as "a + b", is its own entry.
				Matcher qualified = QUALIFIED_NAME.matcher(parts[0]);
				aliases.add(qualified.matches() ? qualified.group(1) : parts[0]);
			}
		}
		return aliases;
	}

	/**
	 * @param columns select-list entries
	 * @return the entries without their aliases (comment markers kept), as a mutable list
	 */
	public static List<String> getColList(List<String> columns) {
		List<String> colList = new ArrayList<>(columns.size());
		for (String column : columns) {
			String[] parts = splitAlias(column);
			// An entry without an alias comes back only trimmed, with its markers.
			String entry = column.trim();
			if (parts[1] != null) {
				// The alias, its AS and the markers between them go; markers after it stay.
				entry = entry.replaceFirst("(?is)\\s+(?:as(?:\\s+|(?:\\s*#S#\\d+#E#\\s*)+))?(?:#S#\\d+#E#\\s*)*"
						+ Pattern.quote(parts[1]) + "(?=(?:\\s*#S#\\d+#E#)*\\s*$)", "");
			}
			colList.add(entry);
		}
		return colList;
	}

	/**
	 * Splits a select-list entry (comment markers left out) into expression and alias; the alias
	 * is null when there is none.
	 */
	private static String[] splitAlias(String column) {
		// Markers become blanks first, so "a #S#1#E# b" still reads as expression a with alias b.
		String entry = COMMENT_MARKER.matcher(column).replaceAll(" ").trim();
		Matcher withAs = ALIAS_WITH_AS.matcher(entry);
		if (withAs.matches()) {
			return new String[] {withAs.group(1).trim(), withAs.group(2)};
		}
		Matcher withoutAs = ALIAS_WITHOUT_AS.matcher(entry);
		// The trailing word is not taken as an alias when it is END, as in "case when x then 1
		// end", or when the expression is only DISTINCT or ALL, as in "distinct a".
		if (withoutAs.matches() && !"end".equalsIgnoreCase(withoutAs.group(2))
				&& !withoutAs.group(1).trim().matches("(?i)distinct|all")) {
			return new String[] {withoutAs.group(1).trim(), withoutAs.group(2)};
		}
		return new String[] {entry, null};
	}

	/** Date format elements of Oracle TRUNC mapped to the date_trunc field that truncates alike. */
	private static final Map<String, String> TRUNC_UNITS = new HashMap<>(32);

	static {
		for (String fmt : new String[] {"CC", "SCC"}) {
			TRUNC_UNITS.put(fmt, "century");
		}
		for (String fmt : new String[] {"SYYYY", "YYYY", "YEAR", "SYEAR", "YYY", "YY", "Y", "IYYY", "IYY", "IY", "I"}) {
			TRUNC_UNITS.put(fmt, "year");
		}
		TRUNC_UNITS.put("Q", "quarter");
		for (String fmt : new String[] {"MONTH", "MON", "MM", "RM"}) {
			TRUNC_UNITS.put(fmt, "month");
		}
		for (String fmt : new String[] {"IW", "DAY", "DY", "D"}) {
			TRUNC_UNITS.put(fmt, "week");
		}
		for (String fmt : new String[] {"DDD", "DD", "J"}) {
			TRUNC_UNITS.put(fmt, "day");
		}
		for (String fmt : new String[] {"HH", "HH12", "HH24"}) {
			TRUNC_UNITS.put(fmt, "hour");
		}
		TRUNC_UNITS.put("MI", "minute");
	}

	/** Word operators and the symbols they stand for. */
	private static final Map<String, String> WORD_OPERATORS = new HashMap<>(8);

	static {
		WORD_OPERATORS.put(IGaussDBConstants.EQ, "=");
		WORD_OPERATORS.put(IGaussDBConstants.NE, "<>");
		WORD_OPERATORS.put(IGaussDBConstants.LT, "<");
		WORD_OPERATORS.put(IGaussDBConstants.LE, "<=");
		WORD_OPERATORS.put(IGaussDBConstants.GT, ">");
		WORD_OPERATORS.put(IGaussDBConstants.GE, ">=");
	}

	/**
	 * Group 1 is the whole run of markers, including the blanks between them but not those before
	 * or after. The end pattern below works the same way.
	 */
	private static final Pattern COMMENT_MARKERS_START = Pattern.compile("^\\s*((?:#S#\\d+#E#\\s*)*#S#\\d+#E#)");

	private static final Pattern COMMENT_MARKERS_END = Pattern.compile("(#S#\\d+#E#(?:\\s*#S#\\d+#E#)*)\\s*$");

	/**
	 * UNION ALL is matched as one operator, so a split keeps ALL with UNION.
	 */
	private static final Pattern SET_OPERATOR = Pattern
			.compile("(?i)(?<!\\w)(?:union(?:\\s+all)?|minus|intersect|except)(?!\\w)");

	/**
	 * These words end a WHERE or HAVING condition in doGetupdatedSubQryStr, and so does a ";".
	 */
	private static final Pattern SUBQUERY_CLAUSE_END = Pattern.compile(
			"(?i)(?<!\\w)(?:group\\s+by|having|qualify|order\\s+by|union|minus|intersect|except)(?!\\w)|;");

	/**
	 * These are the characters santizePattern escapes; the first one is the backslash itself.
	 */
	private static final String REGEX_META = "\\^$.|?*+()[]{}";

	/**
	 * Quoted text and the exceptions match as they are; group 1 is a GaussDB keyword used as an
	 * identifier (doPutQuoteOnKeyword, run on every Oracle statement).
	 */
	private static final Pattern KEYWORD_TO_QUOTE = Pattern.compile("'[^']*'|\"[^\"]*\"|"
			+ IGaussDBConstants.GAUSS_KEYWORDS_KEY_EXCEPTIONS + "|" + IGaussDBConstants.GAUSS_KEYWORDS_CAST_EXCEPTIONS
			+ "|(?<!\\w)bulk\\s+collect\\s+into\\s+[^;]*?(?<!\\w)limit(?!\\w)|(?<![\\w$#:@])("
			+ IGaussDBConstants.GAUSS_KEYWORDS + "|" + IGaussDBConstants.GAUSS_KEYWORDS_OWNER + "|"
			+ IGaussDBConstants.GAUSS_KEYWORDS_LIMIT + "|" + IGaussDBConstants.GAUSS_KEYWORD + "|"
			+ IGaussDBConstants.GAUSS_KEYWORD_CAST + ")(?![\\w$#])", Pattern.CASE_INSENSITIVE);

	/**
	 * Start of an OVER clause, comment markers allowed before its bracket (doReplaceOverStr, run
	 * for every Teradata query pattern tried).
	 */
	private static final Pattern OVER_START = Pattern.compile("(?i)(?<!\\w)over\\s*(?:#S#\\d+#E#\\s*)*\\(");

	/**
	 * Depth of brackets at each position; -1 inside a quoted literal, whose brackets and commas
	 * do not count.
	 */
	private static int[] doGetDepths(String input) {
		int[] depths = new int[input.length()];
		int depth = 0;
		char quote = 0;
		for (int iIndex = 0; iIndex < input.length(); iIndex++) {
			char ch = input.charAt(iIndex);
			if (quote != 0) {
				// Both quotes and the text between them get -1. A doubled quote closes and at once
				// reopens, so it stays -1 too.
				depths[iIndex] = -1;
				if (ch == quote) {
					quote = 0;
				}
				continue;
			}
			if (ch == '\'' || ch == '"') {
				quote = ch;
				depths[iIndex] = -1;
				continue;
			}
			// A ")" takes the lower depth before it is recorded, and a "(" raises it after, so a
			// bracket pair shares one value. In "f(g(x))" the outer brackets get 0, the inner ones
			// 1 and x gets 2.
			if (ch == ')') {
				depth--;
			}
			depths[iIndex] = depth;
			if (ch == '(') {
				depth++;
			}
		}
		return depths;
	}

	/**
	 * Start and end of the first match at bracket depth 0 from the given index, or null.
	 */
	private static int[] doFindTopLevel(String input, Pattern pattern, int from) {
		int[] depths = doGetDepths(input);
		Matcher matcher = pattern.matcher(input);
		int start = from;
		// start may equal the length, so an empty match at the very end is still tried.
		while (start <= input.length() && matcher.find(start)) {
			// A match starting at the end has no depth entry and counts as top level. A match at
			// any other depth, or inside quotes (-1), is skipped, and the search resumes one
			// character after its start, so an overlapping top-level match is still found.
			if (matcher.start() >= input.length() || depths[matcher.start()] == 0) {
				return new int[] {matcher.start(), matcher.end()};
			}
			start = matcher.start() + 1;
		}
		return null;
	}

	/**
	 * Splits on the commas outside brackets and quotes (ColumnSplitter); entries are kept as
	 * written, and blank text gives itself as the one entry.
	 */
	private static List<String> doSplitTopLevel(String input) {
		List<String> parts = new ColumnSplitter().doGetAllColumns(input);
		// ColumnSplitter gives an empty list for blank text. Adding the text back means callers
		// always get at least one entry, and index 0 is always there.
		if (input.trim().isEmpty()) {
			parts.add(input);
		}
		return parts;
	}

	/**
	 * Net count of brackets: each "(" adds one and each ")" takes one away, so 0 means balanced
	 * and a positive count that brackets are left open.
	 *
	 * @param input text
	 * @return opening minus closing brackets
	 */
	public static int doChkBracketCnt(String input) {
		// Every bracket counts, including those in quoted text, and order is not checked, so ")("
		// gives 0.
		int count = 0;
		for (char ch : input.toCharArray()) {
			if (ch == '(') {
				count++;
			} else if (ch == ')') {
				count--;
			}
		}
		return count;
	}

	/**
	 * Text from the start through the ")" that closes the first "(", e.g. "nvl2(a,(b),c) x"
	 * gives "nvl2(a,(b),c)"; brackets in quoted literals do not count. A "," or ";" outside
	 * brackets before any "(" ends the text there, and text without either comes back whole. A
	 * "(" that never closes gives "".
	 *
	 * @param input text starting at a function call or bracket
	 * @return the call or bracketed text
	 */
	public static String doGetReplaceString(String input) {
		int[] depths = doGetDepths(input);
		int start = -1;
		// The loop stops at the first "(" outside quotes; a comma or semicolon inside a literal,
		// marked -1, is passed over.
		for (int iIndex = 0; iIndex < input.length() && start == -1; iIndex++) {
			char ch = input.charAt(iIndex);
			if (depths[iIndex] == -1) {
				continue;
			}
			if (ch == '(') {
				start = iIndex;
			} else if (ch == ',' || ch == ';') {
				// Example: "a, b(c)" gives "a", since the comma comes before any bracket.
				return input.substring(0, iIndex);
			}
		}
		if (start == -1) {
			return input;
		}
		for (int iIndex = start + 1; iIndex < input.length(); iIndex++) {
			// The closing bracket is the first ")" after start at the same depth. In "f(g(x)) y"
			// the "(" at 1 has depth 0, the ")" at 5 has 1 and the ")" at 6 has 0, so "f(g(x))"
			// comes back.
			if (input.charAt(iIndex) == ')' && depths[iIndex] == depths[start]) {
				return input.substring(0, iIndex + 1);
			}
		}
		return "";
	}

	/**
	 * Text inside the first bracket pair, e.g. "nvl(a, b) " gives "a, b" and "(x)" gives "x".
	 * Text without "(" comes back unchanged.
	 *
	 * @param input text
	 * @return the bracket content
	 */
	public static String removeParenthesis(String input) {
		int start = input.indexOf('(');
		if (start == -1) {
			return input;
		}
		String group = doGetReplaceString(input.substring(start));
		// doGetReplaceString gives "" when the first "(" never closes. The content then runs from
		// after it to the last ")", or to the end when there is none, so "f(a, (b" gives "a, (b".
		if (group.length() < 2) {
			int end = input.lastIndexOf(')');
			return end > start ? input.substring(start + 1, end) : input.substring(start + 1);
		}
		return group.substring(1, group.length() - 1);
	}

	/**
	 * Column names of a bracketed list, "(a, b)" gives {"a", " b"}; entries are not trimmed.
	 *
	 * @param input column list, with or without the brackets
	 * @return the entries
	 */
	public static String[] doGetColArr(String input) {
		String columns = input.contains("(") ? removeParenthesis(input) : input;
		return doSplitTopLevel(columns).toArray(new String[0]);
	}

	/**
	 * @param input array, entries may be null
	 * @return a new array with every entry trimmed
	 */
	public static String[] trimElementsInArray(String[] input) {
		String[] output = new String[input.length];
		for (int iIndex = 0; iIndex < input.length; iIndex++) {
			output[iIndex] = input[iIndex] == null ? null : input[iIndex].trim();
		}
		return output;
	}

	/**
	 * Drops the "alias." prefix of every qualified column in the list text, so "(t.a, t.b)"
	 * becomes "(a, b)".
	 *
	 * @param insertCols the column list text
	 * @param columnNames its columns
	 * @return the list text without the prefixes
	 */
	public static String remTabAliasInCol(String insertCols, String[] columnNames) {
		String output = insertCols;
		for (String column : columnNames) {
			String col = column.trim();
			if (col.contains(".")) {
				// Every literal occurrence of the qualified name is shortened, not only the first.
				output = output.replace(col, col.substring(col.lastIndexOf('.') + 1));
			}
		}
		return output;
	}

	/**
	 * Splits on a literal separator, ignoring case; empty trailing entries are dropped. A blank
	 * separator splits the trimmed text on each run of blanks, so " id number" gives {"id",
	 * "number"}.
	 *
	 * @param input text
	 * @param separator literal separator, e.g. ",", "-" or "PARTITION"
	 * @return the pieces
	 */
	public static String[] doGetArrSplit(String input, String separator) {
		if (separator.trim().isEmpty()) {
			return input.trim().split("\\s+");
		}
		// Quoting the separator makes "." or "|" literal. Pattern.split drops trailing empty
		// pieces, so "a,b," gives {"a", "b"}, while a leading separator gives a first entry "".
		return Pattern.compile(Pattern.quote(separator), Pattern.CASE_INSENSITIVE).split(input);
	}

	/**
	 * Splits a comma list at the commas outside brackets and quotes. With normalise, entries are
	 * trimmed and lower-cased so that lists can be compared as sets.
	 *
	 * @param input comma list
	 * @param normalise trim and lower-case the entries
	 * @return a modifiable list
	 */
	public static List<String> getLstFrmStringWithComma(String input, boolean normalise) {
		List<String> list = doSplitTopLevel(input);
		if (normalise) {
			for (int iIndex = 0; iIndex < list.size(); iIndex++) {
				// Locale.ROOT keeps lower-casing the same whatever the platform language.
				list.set(iIndex, list.get(iIndex).trim().toLowerCase(Locale.ROOT));
			}
		}
		return list;
	}

	/**
	 * @param input list
	 * @return the entries joined with ","
	 */
	public static String doGetStrFrmListWithComma(List<String> input) {
		return String.join(",", input);
	}

	/**
	 * @param input list
	 * @param separator separator
	 * @return the entries joined with the separator
	 */
	public static String doGetStrFrmListWithSeparator(List<String> input, String separator) {
		return String.join(separator, input);
	}

	/**
	 * @param input array
	 * @param separator separator
	 * @return the entries joined with the separator
	 */
	public static String doGetStrFrmArray(String[] input, String separator) {
		return String.join(separator, input);
	}

	/**
	 * Backslash before every regex metacharacter, so the text can be placed inside a larger
	 * pattern and match itself literally.
	 *
	 * @param input text
	 * @return the escaped text
	 */
	public static String santizePattern(String input) {
		// Example: "a.b(1)" gives "a\.b\(1\)", and "$" becomes "\$".
		StringBuilder sb = new StringBuilder(input.length() + 8);
		for (char ch : input.toCharArray()) {
			if (REGEX_META.indexOf(ch) != -1) {
				sb.append('\\');
			}
			sb.append(ch);
		}
		return sb.toString();
	}

	/**
	 * Escapes a finder string before it is used as a regex; a "." becomes "\.", as callers
	 * expect when they compare it with text whose dots were escaped the same way.
	 *
	 * @param input finder text
	 * @return the escaped text
	 */
	public static String preChkForRegex(String input) {
		return santizePattern(input);
	}

	/**
	 * Whole-word, case-insensitive search for the literal word.
	 *
	 * @param input text
	 * @param word word to find
	 * @return true when found
	 */
	public static boolean isExactMatch(String input, String word) {
		if (input == null || word == null) {
			return false;
		}
		// The look-arounds only require no word character next to the word, so "sal" matches in
		// "e.sal," but not in "salary".
		return Pattern.compile("(?<!\\w)" + Pattern.quote(word) + "(?!\\w)", Pattern.CASE_INSENSITIVE)
				.matcher(input).find();
	}

	/**
	 * Replaces whole-word, case-insensitive matches of the regex by the literal replacement.
	 *
	 * @param findRegex regex, already escaped by the caller where needed
	 * @param replacement literal replacement
	 * @param input text
	 * @return the replaced text
	 */
	public static String doReplaceExactStr(String findRegex, String replacement, String input) {
		// The regex is grouped before the look-arounds are added, so an alternation like "a|b" is
		// bounded as a whole. quoteReplacement keeps "$" in the replacement literal.
		return Pattern.compile("(?<!\\w)(?:" + findRegex + ")(?!\\w)", Pattern.CASE_INSENSITIVE).matcher(input)
				.replaceAll(Matcher.quoteReplacement(replacement));
	}

	/**
	 * @param set names
	 * @param input name to look for
	 * @return true when the set holds the name, ignoring case
	 */
	public static boolean containsCheckCollec(Set<String> set, String input) {
		for (String element : set) {
			if (equalCheck(element, input)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * How many entries name the word, ignoring case, blanks and a table prefix on the entry.
	 *
	 * @param list column names
	 * @param word column name
	 * @return the count
	 */
	public static int strFreqInList(List<String> list, String word) {
		String name = word.trim();
		int count = 0;
		for (String entry : list) {
			String column = entry.trim();
			// Without a "." lastIndexOf gives -1, and the substring is the whole entry. For "id",
			// the entries "t.id", "ID" and "id2" count 2.
			if (column.equalsIgnoreCase(name)
					|| column.substring(column.lastIndexOf('.') + 1).trim().equalsIgnoreCase(name)) {
				count++;
			}
		}
		return count;
	}

	/**
	 * For every match, the text of the group becomes prefix + text + suffix (keep) or prefix +
	 * suffix (not keep); the rest of the match stays. A null prefix or suffix counts as "".
	 *
	 * @param input text
	 * @param regex pattern
	 * @param prefix text before
	 * @param suffix text after
	 * @param group group to replace, 0 for the whole match
	 * @param keep keep the group text between prefix and suffix
	 * @return the replaced text
	 */
	public static String doReplaceSpecificGrp(String input, String regex, String prefix, String suffix, int group,
			boolean keep) {
		String before = prefix == null ? "" : prefix;
		String after = suffix == null ? "" : suffix;
		Matcher matcher = Pattern.compile(regex).matcher(input);
		StringBuilder sb = new StringBuilder(input.length() + 16);
		int last = 0;
		while (matcher.find()) {
			// A group that did not take part is skipped. So is one that starts before the end of
			// the last replaced group, so replaced pieces never overlap.
			if (matcher.group(group) == null || matcher.start(group) < last) {
				continue;
			}
			sb.append(input, last, matcher.start(group)).append(before);
			if (keep) {
				sb.append(matcher.group(group));
			}
			sb.append(after);
			last = matcher.end(group);
		}
		return sb.append(input.substring(last)).toString();
	}

	/**
	 * Puts the given group of every match inside a block comment.
	 *
	 * @param input text
	 * @param regex pattern
	 * @param group group to comment
	 * @return the text
	 */
	public static String doCommentPatternGrp(String input, String regex, int group) {
		return doReplaceSpecificGrp(input, regex, "/*", "*/", group, true);
	}

	/**
	 * Puts the given group of every match, e.g. a whole statement, inside a block comment.
	 *
	 * @param input text
	 * @param regex pattern
	 * @param group group to comment
	 * @return the text
	 */
	public static String doCommentSpecificGrp(String input, String regex, int group) {
		return doCommentPatternGrp(input, regex, group);
	}

	/**
	 * Comments out each LOB storage clause: from the match of the regex ("LOB (...) STORE")
	 * through the bracket that closes its parameters, or up to the next "," or ";".
	 *
	 * @param input statement
	 * @param regex pattern of the clause start
	 * @return the statement
	 */
	public static String doCommentStoreClause(String input, String regex) {
		Matcher matcher = Pattern.compile(regex).matcher(input);
		StringBuilder sb = new StringBuilder(input.length() + 8);
		int last = 0;
		while (matcher.find()) {
			if (matcher.start() < last) {
				continue;
			}
			// doGetReplaceString, run on the text after the match, takes everything up to the
			// bracket that closes the parameters, or up to a top-level "," or ";". An unclosed
			// bracket gives "", and then only the match itself is commented.
			String rest = doGetReplaceString(input.substring(matcher.end()));
			sb.append(input, last, matcher.start()).append("/*").append(matcher.group()).append(rest).append("*/");
			// last jumps past the commented text, so a later match inside it is skipped.
			last = matcher.end() + rest.length();
		}
		return sb.append(input.substring(last)).toString();
	}

	/**
	 * In a statement that matches the statement pattern (a PARTITION BY LIST or HASH table),
	 * puts the TABLESPACE and STORE IN (...) clauses between open and close; with keep false
	 * the clause text is dropped.
	 *
	 * @param input statement
	 * @param statementRegex whole-statement pattern
	 * @param open text before
	 * @param close text after
	 * @param group group of the clause pattern, 1 for the clause
	 * @param keep keep the clause text
	 * @return the statement
	 */
	public static String doCommentTableSpaceListHash(String input, String statementRegex, String open, String close,
			int group, boolean keep) {
		// matches needs the whole statement to fit the pattern; a statement that does not fit is
		// returned unchanged.
		if (!Pattern.compile(statementRegex, Pattern.DOTALL).matcher(input).matches()) {
			return input;
		}
		return doReplaceSpecificGrp(input, "(?i)(?<!\\w)(tablespace\\s+[^\\s,;()]+|store\\s+in\\s*\\([^)]*\\))", open,
				close, group, keep);
	}

	/**
	 * In "CREATE BITMAP INDEX" the word BITMAP is put in a block comment, leaving a plain index.
	 *
	 * @param input statement
	 * @return the statement
	 */
	public static String changeBitmapIndex(String input) {
		return doReplaceSpecificGrp(input, "(?i)(?<!\\w)create\\s+(bitmap)\\s+index(?!\\w)", "/*", "*/", 1, true);
	}

	/**
	 * "FROM TABLE(expr)", also after "," or JOIN, becomes "FROM unnest(expr)".
	 *
	 * @param input query
	 * @return the query
	 */
	public static String doChangeTableToUnnest(String input) {
		// Group 1 keeps FROM, JOIN or the comma with its blanks, and only "table" with its bracket
		// is swapped, so "from table (x)" becomes "from unnest(x)".
		return input.replaceAll("(?i)((?<!\\w)(?:from|join)\\s+|,\\s*)table\\s*\\(", "$1unnest(");
	}

	/**
	 * Oracle TRUNC on dates: TRUNC(d, 'fmt') with a date format becomes date_trunc('field', d);
	 * TRUNC of SYSDATE, a timestamp or a TO_DATE call becomes date_trunc('day', d). Numeric
	 * TRUNC is left alone.
	 *
	 * @param input query
	 * @return the query
	 */
	public static String doReplaceTrunc(String input) {
		// The look-behind skips names that end in trunc and qualified calls such as "pkg.trunc(".
		Matcher matcher = Pattern.compile("(?i)(?<![\\w.])trunc\\s*\\(").matcher(input);
		StringBuilder sb = new StringBuilder(input.length() + 16);
		int last = 0;
		while (matcher.find()) {
			if (matcher.start() < last) {
				continue;
			}
			String call = doGetReplaceString(input.substring(matcher.start()));
			// A TRUNC whose bracket never closes is left as it is.
			if (call.isEmpty()) {
				continue;
			}
			List<String> args = doSplitTopLevel(removeParenthesis(call));
			String field = null;
			// Example: "trunc(hire_date, 'MM')" splits into "hire_date" and " 'MM'", and MM maps
			// to month, so the call becomes "date_trunc('month', hire_date)". A format not in
			// TRUNC_UNITS leaves the call unchanged.
			if (args.size() == 2 && args.get(1).trim().matches("'[^']*'")) {
				String fmt = args.get(1).trim();
				field = TRUNC_UNITS.get(fmt.substring(1, fmt.length() - 1).trim().toUpperCase(Locale.ROOT));
			} else if (args.size() == 1 && args.get(0).trim().matches(
					"(?i)(?:sysdate|systimestamp|current_date|current_timestamp|localtimestamp)|(?:to_date|to_timestamp)\\s*\\(.*")) {
				// A single argument counts as a date only when it is a date keyword or starts a
				// TO_DATE or TO_TIMESTAMP call; "trunc(3.7)" and "trunc(col)" are left as numeric
				// TRUNC.
				field = "day";
			}
			if (field != null) {
				sb.append(input, last, matcher.start()).append("date_trunc('").append(field).append("', ")
						.append(args.get(0).trim()).append(")");
				// last moves only when a call is rewritten; an unchanged call stays in the text
				// and is copied at the next append.
				last = matcher.start() + call.length();
			}
		}
		return sb.append(input.substring(last)).toString();
	}

	/**
	 * Inside a WHEN handler, Oracle predefined exceptions that GaussDB names differently get the
	 * GaussDB name: ZERO_DIVIDE and INVALID_NUMBER.
	 *
	 * @param input exception section
	 * @return the section
	 */
	public static String doReplaceUnsupportedException(String input) {
		// Only a name right after WHEN or OR changes, so a RAISE ZERO_DIVIDE stays as written.
		String output = input.replaceAll("(?i)((?<!\\w)(?:when|or)\\s+)ZERO_DIVIDE(?!\\w)",
				"$1" + IGaussDBConstants.DIVISION_BY_ZERO);
		return output.replaceAll("(?i)((?<!\\w)(?:when|or)\\s+)INVALID_NUMBER(?!\\w)",
				"$1" + IGaussDBConstants.INVALID_PARAMETER_VALUE);
	}

	/**
	 * In every handler the regex finds, DUP_VAL_ON_INDEX gives way to the replacement, so
	 * "WHEN DUP_VAL_ON_INDEX THEN" becomes "WHEN &lt;replacement&gt; THEN".
	 *
	 * @param input exception section
	 * @param regex handler pattern
	 * @param replacement condition text
	 * @return the section
	 */
	public static String doHandleDupValOnIndex(String input, String regex, String replacement) {
		Matcher matcher = Pattern.compile(regex).matcher(input);
		StringBuffer sb = new StringBuffer(input.length() + 16);
		while (matcher.find()) {
			// Only the first DUP_VAL_ON_INDEX in each handler match is replaced, as a whole word
			// and ignoring case. quoteReplacement keeps "$" literal at both steps.
			String handler = matcher.group().replaceFirst("(?i)(?<!\\w)DUP_VAL_ON_INDEX(?!\\w)",
					Matcher.quoteReplacement(replacement));
			matcher.appendReplacement(sb, Matcher.quoteReplacement(handler));
		}
		matcher.appendTail(sb);
		return sb.toString();
	}

	/**
	 * Double-quotes the identifiers that are keywords in GaussDB (name, owner, limit, key,
	 * cast), outside quoted text; "primary key", "foreign key", "cast(" and the LIMIT of BULK
	 * COLLECT stay as they are.
	 *
	 * @param input statement
	 * @return the statement
	 */
	public static String doPutQuoteOnKeyword(String input) {
		Matcher matcher = KEYWORD_TO_QUOTE.matcher(input);
		StringBuffer sb = new StringBuffer(input.length() + 16);
		while (matcher.find()) {
			// Literals, the exceptions and the BULK COLLECT ... LIMIT text match without group 1
			// and are written back as found. Because they are matched first, keywords inside them
			// are never quoted. A keyword comes back in lower case inside double quotes.
			String word = matcher.group(1);
			String text = word == null ? matcher.group() : "\"" + word.toLowerCase(Locale.ROOT) + "\"";
			matcher.appendReplacement(sb, Matcher.quoteReplacement(text));
		}
		matcher.appendTail(sb);
		return sb.toString();
	}

	/**
	 * Replaces each key of the map, a name found as a whole word ignoring case, by its value.
	 *
	 * @param input text
	 * @param map name to replacement
	 * @return the text
	 */
	public static String doRplFromMap(String input, Map<String, String> map) {
		String output = input;
		for (Map.Entry<String, String> entry : map.entrySet()) {
			// Boundaries also exclude "$" and "#", so the key id is not replaced in "id$1" or
			// "x#id". Entries apply in the map's order, and a later key can match text that an
			// earlier value brought in.
			output = Pattern.compile("(?<![\\w$#])" + Pattern.quote(entry.getKey()) + "(?![\\w$#])",
					Pattern.CASE_INSENSITIVE).matcher(output).replaceAll(Matcher.quoteReplacement(entry.getValue()));
		}
		return output;
	}

	/**
	 * @param input text
	 * @param regex pattern
	 * @param group group number
	 * @return the group text of the first match; null when nothing matches
	 */
	public static String finderGroup(String input, String regex, int group) {
		Matcher matcher = Pattern.compile(regex).matcher(input);
		// A group that did not take part also gives null, the same as no match.
		return matcher.find() ? matcher.group(group) : null;
	}

	/**
	 * @param input text
	 * @param regex pattern with group 1 around the clause
	 * @return group 1 of the first match as written, "" when nothing matches
	 */
	public static String doGetSpecficClause(String input, String regex) {
		String clause = finderGroup(input, regex, 1);
		return clause == null ? "" : clause;
	}

	/**
	 * @param input text
	 * @param regex pattern
	 * @param group group number
	 * @return where the group of the first match starts; -1 when nothing matches
	 */
	public static int getStartIndex(String input, String regex, int group) {
		Matcher matcher = Pattern.compile(regex).matcher(input);
		// A group that did not take part gives -1 too; the same holds for getEndIndex.
		return matcher.find() ? matcher.start(group) : -1;
	}

	/**
	 * @param input text
	 * @param regex pattern
	 * @param group group number
	 * @return where the group of the first match ends; -1 when nothing matches
	 */
	public static int getEndIndex(String input, String regex, int group) {
		Matcher matcher = Pattern.compile(regex).matcher(input);
		return matcher.find() ? matcher.end(group) : -1;
	}

	/**
	 * @param input text, e.g. "hr.seq1"
	 * @param symbol symbol, e.g. "."
	 * @return the index just after the last symbol, e.g. 3
	 */
	public static int getLastIndexForSymbols(String input, String symbol) {
		// When the symbol is absent, lastIndexOf gives -1, so the result is the symbol length
		// minus one: 0 for ".", the start of the text.
		return input.lastIndexOf(symbol) + symbol.length();
	}

	/**
	 * Adds the given group of every match to the list.
	 *
	 * @param input text
	 * @param regex pattern
	 * @param group group number
	 * @param list list to add to
	 * @return the same list
	 */
	public static List<String> getMatchedGrpsInLst(String input, String regex, int group, List<String> list) {
		Matcher matcher = Pattern.compile(regex).matcher(input);
		while (matcher.find()) {
			// Groups that did not take part are not added.
			if (matcher.group(group) != null) {
				list.add(matcher.group(group));
			}
		}
		return list;
	}

	/**
	 * @param input text
	 * @return the run of #S#n#E# comment markers it starts with, "" if none
	 */
	public static String doGetStartCmnts(String input) {
		Matcher matcher = COMMENT_MARKERS_START.matcher(input);
		// Example: "#S#1#E# #S#2#E# select" gives "#S#1#E# #S#2#E#".
		return matcher.find() ? matcher.group(1) : "";
	}

	/**
	 * @param input text
	 * @return the run of #S#n#E# comment markers it ends with, "" if none
	 */
	public static String doGetEndCmnts(String input) {
		Matcher matcher = COMMENT_MARKERS_END.matcher(input);
		return matcher.find() ? matcher.group(1) : "";
	}

	/**
	 * Word operators found by the regex (eq, ne, lt, le, gt, ge inside group 1) become =, &lt;&gt;,
	 * &lt;, &lt;=, &gt;, &gt;=, ignoring case.
	 *
	 * @param input condition text
	 * @param regex pattern whose group 1 holds the operator word
	 * @return the text
	 */
	public static String doReplaceOperators(String input, String regex) {
		Matcher matcher = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(input);
		Pattern word = Pattern.compile("(?i)(?<!\\w)(eq|ne|lt|le|gt|ge)(?!\\w)");
		StringBuffer sb = new StringBuffer(input.length());
		while (matcher.find()) {
			// Only the first operator word inside group 1 is replaced in each match.
			Matcher wordMatcher = word.matcher(matcher.group(1));
			String text = matcher.group();
			if (wordMatcher.find()) {
				String operator = WORD_OPERATORS.get(wordMatcher.group(1).toLowerCase(Locale.ROOT));
				String grp = matcher.group(1);
				String newGrp = grp.substring(0, wordMatcher.start(1)) + operator + grp.substring(wordMatcher.end(1));
				// matcher.start(1) - matcher.start() turns the group's position in the input into
				// its offset inside the match text. A match at 10 whose group starts at 12 has the
				// group at offset 2.
				text = text.substring(0, matcher.start(1) - matcher.start()) + newGrp
						+ text.substring(matcher.end(1) - matcher.start());
			}
			// quoteReplacement keeps the rebuilt text literal, so a "$" in it is not read as a
			// group reference.
			matcher.appendReplacement(sb, Matcher.quoteReplacement(text));
		}
		matcher.appendTail(sb);
		return sb.toString();
	}

	/**
	 * Replaces every match of the regex by the value of the key in the source database
	 * properties, a replacement in which $n names a group; text stays as it is when the key has
	 * no value.
	 *
	 * @param input text
	 * @param regex pattern
	 * @param key property name, e.g. "castAsDateFormatPattern"
	 * @return the text
	 */
	public static String doReplaceKeyword(String input, String regex, String key) {
		String replacement = DBPropertyLoader.getStringProperty(key);
		if (replacement == null || replacement.isEmpty()) {
			return input;
		}
		return Pattern.compile(regex).matcher(input).replaceAll(replacement);
	}

	/**
	 * Same as getSingleQuoteMap(String, Map) with the caller's key prefix: each '...' literal
	 * becomes prefix + n + "#" and goes into the map.
	 *
	 * @param input text
	 * @param map key to literal
	 * @param prefix key prefix, e.g. "~~QUOTETEMP~~"
	 * @return the text with the keys
	 */
	public static String getSingleQuoteMap(String input, Map<String, String> map, String prefix) {
		return maskQuotes(input, map, prefix, false, null);
	}

	/**
	 * Masks "$name", "${name}" and runs of "$" before them as ##DOLLAR##n#, keeping each in the
	 * map.
	 *
	 * @param input text
	 * @param map key to dollar text
	 * @return the text with the keys
	 */
	public static String getDollarMap(String input, Map<String, String> map) {
		// Example: "$${env}" becomes one key, as does "$x"; a lone "$" with no name after it
		// stays.
		return doMaskToMap(input, map, Pattern.compile("\\$+(?:\\{[^}]*\\}|\\w+)"), "##DOLLAR##");
	}

	private static String doMaskToMap(String input, Map<String, String> map, Pattern pattern, String prefix) {
		Matcher matcher = pattern.matcher(input);
		StringBuffer sb = new StringBuffer(input.length());
		// Numbering continues after the map's current size and starts at size + 1, so keys added
		// to a map already in use follow on.
		int count = map.size();
		while (matcher.find()) {
			String key = prefix + ++count + "#";
			map.put(key, matcher.group());
			matcher.appendReplacement(sb, Matcher.quoteReplacement(key));
		}
		matcher.appendTail(sb);
		return sb.toString();
	}

	/**
	 * Swaps each OVER (...) clause for ##OVER##n#, keeping the clause in the map.
	 *
	 * @param input query
	 * @param map key to clause
	 * @return the query with the keys
	 */
	public static String doReplaceOverStr(String input, Map<String, String> map) {
		Matcher matcher = OVER_START.matcher(input);
		StringBuilder sb = new StringBuilder(input.length());
		int last = 0;
		int count = map.size();
		while (matcher.find()) {
			// A match that starts inside a clause already taken is skipped.
			if (matcher.start() < last) {
				continue;
			}
			// doGetReplaceString takes the clause from OVER through its closing bracket, with any
			// markers before the bracket. An unclosed bracket ends the masking, and the rest is
			// copied as it is.
			String clause = doGetReplaceString(input.substring(matcher.start()));
			if (clause.isEmpty()) {
				break;
			}
			// Keys start at map size + 1, so an empty map gives ##OVER##1# first.
			String key = "##OVER##" + ++count + "#";
			map.put(key, clause);
			sb.append(input, last, matcher.start()).append(key);
			last = matcher.start() + clause.length();
		}
		return sb.append(input.substring(last)).toString();
	}

	/**
	 * Swaps the subquery text for prefix + n + "__" and keeps it in the map under that key.
	 *
	 * @param input query
	 * @param subQuery subquery text
	 * @param count n
	 * @param map key to subquery
	 * @param prefix key prefix, e.g. "##SUBQUERY##"
	 * @return the query with the key
	 */
	public static String replaceQueryWithCommonPattern(String input, String subQuery, int count,
			Map<String, String> map, String prefix) {
		// String.replace swaps every occurrence of the subquery text, so a subquery written twice
		// gets one key. An existing entry under that key is overwritten.
		String key = prefix + count + "__";
		map.put(key, subQuery);
		return input.replace(subQuery, key);
	}

	/**
	 * Splits a query at the UNION [ALL], MINUS, INTERSECT and EXCEPT outside brackets and
	 * quotes. Each part goes into the map as "#n#" + part, n counted from start, with the
	 * operator that follows it as value ("" for the last).
	 *
	 * @param input query
	 * @param map part to operator, in order
	 * @param start first n
	 * @return true when there was an operator
	 */
	public static boolean unionSplitter(String input, Map<String, String> map, int start) {
		int count = start;
		int last = 0;
		// Operators inside brackets or quotes are not at top level, so a UNION inside a subquery
		// does not split.
		int[] found = doFindTopLevel(input, SET_OPERATOR, 0);
		if (found == null) {
			return false;
		}
		while (found != null) {
			// With start 1, "select a from t union all select b from u" gives "#1#select a from t
			// " with value "union all", then "#2# select b from u" with "". Parts keep their
			// blanks, and the number keeps two equal parts apart as separate keys.
			map.put("#" + count++ + "#" + input.substring(last, found[0]), input.substring(found[0], found[1]));
			last = found[1];
			found = doFindTopLevel(input, SET_OPERATOR, last);
		}
		map.put("#" + count + "#" + input.substring(last), "");
		return true;
	}

	/**
	 * Narrows the patterns tried on a query: when the query matches the keyword regex, the
	 * patterns whose name matches the name regex, otherwise all the others. Ignores case; an
	 * empty choice gives back the whole list.
	 *
	 * @param patterns query patterns
	 * @param query query
	 * @param keywordRegex statement keyword pattern, e.g. INSERT or MERGE
	 * @param nameRegex pattern name pattern
	 * @return the patterns to try
	 */
	public static List<IQueryPatternsBO> getMajorPatterns(List<IQueryPatternsBO> patterns, String query,
			String keywordRegex, String nameRegex) {
		// find tests the keyword anywhere in the query, not only at its start.
		boolean isKeyword = Pattern.compile(keywordRegex, Pattern.CASE_INSENSITIVE).matcher(query).find();
		Pattern namePattern = Pattern.compile(nameRegex, Pattern.CASE_INSENSITIVE);
		List<IQueryPatternsBO> chosen = new ArrayList<>(patterns.size());
		for (IQueryPatternsBO pattern : patterns) {
			// For example, with keyword INSERT and name regex insert, an INSERT query tries only
			// patterns named like insert, and a SELECT query tries only the rest.
			if (namePattern.matcher(pattern.getName()).find() == isKeyword) {
				chosen.add(pattern);
			}
		}
		// Falling back to the full list means a query is never left with no patterns to try.
		return chosen.isEmpty() ? patterns : chosen;
	}

	/**
	 * Table reference of a DML statement: the text after the first FROM, INTO or UPDATE up to
	 * the next clause, "(", ";" or the end, with its "@dblink" and alias.
	 *
	 * @param input statement
	 * @return the reference, "" when there is none
	 */
	public static String doGetTableName(String input) {
		// Example: "update emp e set sal = 1" gives "emp e", and "select * from hr.emp@lnk e where
		// x = 1" gives "hr.emp@lnk e". Only the first FROM, INTO or UPDATE counts, so in an INSERT
		// ... SELECT the INTO target is found.
		String table = finderGroup(input, "(?is)(?<!\\w)(?:from|into|update)\\s+(.*?)\\s*(?:(?<!\\w)(?:where|set|values"
				+ "|select|group|order|having|connect|start|union|minus|intersect|except)(?!\\w)|\\(|;|$)", 1);
		return table == null ? "" : table.trim();
	}

	/**
	 * As doGetAliasList(List), but an entry that was added (a RATIO_TO_REPORT argument) and has
	 * no alias of its own gets "aggColumnalias" + n, so it can be told apart and left out of the
	 * outer list.
	 *
	 * @param columns select-list entries
	 * @param addedColumns entries added to the list
	 * @return the aliases, one per entry
	 */
	public static List<String> doGetAliasList(List<String> columns, List<String> addedColumns) {
		List<String> aliases = doGetAliasList(columns);
		int count = 1;
		for (int iIndex = 0; iIndex < columns.size(); iIndex++) {
			String column = columns.get(iIndex);
			// An added entry keeps its own alias when it has one: only for an entry without an
			// alias does getColList give back its trimmed text. Numbers count only renamed
			// entries: aggColumnalias1, aggColumnalias2 and so on.
			if (addedColumns.contains(column)
					&& getColList(Collections.singletonList(column)).get(0).equals(column.trim())) {
				aliases.set(iIndex, "aggColumnalias" + count++);
			}
		}
		return aliases;
	}

	/**
	 * Pattern that finds the column definition as a whole, blanks around brackets and commas
	 * optional, with group 1 around it.
	 *
	 * @param columnDef column or function text
	 * @return the pattern
	 */
	public static String doGetAliasPattern(String columnDef) {
		String def = columnDef.trim();
		// The look-behind also refuses a "." before the definition, so "t.nvl(a,b)" is not taken
		// for "nvl(a, b)"; group 1 wraps the definition.
		StringBuilder sb = new StringBuilder("(?i)(?<![\\w.])(");
		for (int iIndex = 0; iIndex < def.length(); iIndex++) {
			char ch = def.charAt(iIndex);
			if (Character.isWhitespace(ch)) {
				// Each run of blanks becomes one step, and \s+ is used only between two letters or
				// digits. So "a b" cannot match "ab", while "a,b" and "a , b" both match "a, b".
				while (iIndex + 1 < def.length() && Character.isWhitespace(def.charAt(iIndex + 1))) {
					iIndex++;
				}
				boolean wordBoth = Character.isLetterOrDigit(def.charAt(iIndex + 1))
						&& sb.length() > 0 && Character.isLetterOrDigit(sb.charAt(sb.length() - 1));
				sb.append(wordBoth ? "\\s+" : "\\s*");
			} else if (ch == '(' || ch == ')' || ch == ',') {
				// Brackets and commas take optional blanks on both sides, so "nvl(a, b)" also
				// finds "NVL ( a,b )". Other characters are escaped one at a time.
				sb.append("\\s*\\").append(ch).append("\\s*");
			} else {
				sb.append(santizePattern(String.valueOf(ch)));
			}
		}
		return sb.append(")(?!\\w)").toString();
	}

	/**
	 * Key for looking up a SET or temporary table: comment markers, double quotes and blanks
	 * dropped, lower case.
	 *
	 * @param tableName table name as written in the query
	 * @return the key
	 */
	public static String doGetSetTableName(String tableName) {
		// Example: "HR". "Emp" #S#1#E# gives hr.emp.
		return COMMENT_MARKER.matcher(tableName).replaceAll("").replace("\"", "").replaceAll("\\s+", "")
				.toLowerCase(Locale.ROOT);
	}

	/**
	 * @param setTable SET table name
	 * @param tableName INSERT target, possibly quoted
	 * @return true when both name the same table, quotes, blanks and case ignored
	 */
	public static boolean setTableContain(String setTable, String tableName) {
		return doGetSetTableName(setTable).equals(doGetSetTableName(tableName));
	}

	/**
	 * Table list of the FROM text of an IN to EXISTS rewrite: when the keyword before the IN is
	 * AND or OR the text runs on into the WHERE clause, which is cut off; ON conditions of joins
	 * are dropped.
	 *
	 * @param keyword WHERE, AND or OR
	 * @param tableName FROM text
	 * @return the table list
	 */
	public static String getTblNmeRmvinWhrJoin(String keyword, String tableName) {
		String tables = tableName;
		if (!"where".equalsIgnoreCase(keyword.trim())) {
			// Only a top-level WHERE cuts the text, so a WHERE inside a bracketed subquery in the
			// FROM list stays.
			int[] where = doFindTopLevel(tables, Pattern.compile("(?i)(?<!\\w)where(?!\\w)"), 0);
			if (where != null) {
				tables = tables.substring(0, where[0]);
			}
		}
		// Each ON condition is removed up to the next JOIN keyword, a comma or the end. For
		// keyword AND, "t1 join t2 on t1.id = t2.id where x = 1" gives "t1 join t2".
		tables = tables.replaceAll("(?is)(?<!\\w)on(?!\\w).*?(?=(?<!\\w)(?:(?:inner|left|right|full|cross)\\s+"
				+ "(?:outer\\s+)?)?join(?!\\w)|,|$)", "");
		return tables.replaceAll("\\s+", " ").trim();
	}

	/**
	 * @param tableName table list of a FROM clause
	 * @return true when it joins tables with JOIN
	 */
	public static boolean checkJoin(String tableName) {
		return isExactMatch(tableName, "join");
	}

	/**
	 * IN to EXISTS: adds to the subquery stored under the key the condition that ties each IN
	 * column, qualified with the table alias when it has no qualifier, to the matching select
	 * column; in WHERE, or in HAVING when the subquery groups.
	 *
	 * @param columns text before IN: a column or a bracketed column list
	 * @param subQueryMap key to subquery
	 * @param tabAlias alias of the outer table, "" for none
	 * @param subQueryKey the ##SUBQUERY##n__ key
	 * @return true when the columns began with a "(" that they do not close, which the caller
	 *         must write before EXISTS
	 */
	public static boolean doGetupdatedSubQryStr(String columns, Map<String, String> subQueryMap, String tabAlias,
			String subQueryKey) {
		String cols = columns.trim();
		boolean openBracket = false;
		// A leading "(" that the text leaves open, such as "(a, b", is dropped here and reported
		// through the return value.
		if (cols.startsWith("(") && doChkBracketCnt(cols) > 0) {
			cols = cols.substring(1).trim();
			openBracket = true;
		}
		// A list in one bracket pair, such as "(a, b)", is reduced to "a, b".
		if (cols.startsWith("(") && doGetReplaceString(cols).length() == cols.length()) {
			cols = removeParenthesis(cols);
		}
		String subQuery = subQueryMap.get(subQueryKey);
		if (subQuery == null) {
			return openBracket;
		}
		String query = subQuery.trim();
		// A subquery stored with its own brackets is unwrapped for editing and wrapped again when
		// it is stored back.
		boolean wrapped = query.startsWith("(") && doGetReplaceString(query).length() == query.length();
		if (wrapped) {
			query = query.substring(1, query.length() - 1);
		}
		// SELECT [DISTINCT] and FROM are looked for only at top level, so those of a nested query
		// are ignored. Without both, the subquery stays as it is.
		int[] select = doFindTopLevel(query, Pattern.compile("(?i)(?<!\\w)select(?:\\s+distinct)?(?!\\w)"), 0);
		int[] from = select == null ? null : doFindTopLevel(query, Pattern.compile("(?i)(?<!\\w)from(?!\\w)"), select[1]);
		if (from == null) {
			return openBracket;
		}
		List<String> inCols = doSplitTopLevel(cols);
		List<String> selCols = doSplitTopLevel(query.substring(select[1], from[0]));
		StringBuilder cond = new StringBuilder();
		// Columns pair by position, and extra entries on either side are ignored. An unqualified
		// plain column gets the outer alias, so it refers to the outer table.
		for (int iIndex = 0; iIndex < inCols.size() && iIndex < selCols.size(); iIndex++) {
			String inCol = inCols.get(iIndex).trim();
			if (!inCol.contains(".") && !tabAlias.isEmpty() && inCol.matches("\"?\\w+\"?")) {
				inCol = tabAlias + "." + inCol;
			}
			// A trailing alias, with or without AS, is cut from the select column, so the
			// condition compares the expression itself.
			String selCol = selCols.get(iIndex).trim().replaceAll("(?is)\\s+(?:as\\s+)?(\"[^\"]+\"|\\w+)$", "");
			cond.append(cond.length() == 0 ? "" : " and ").append(inCol).append(" = ").append(selCol);
		}
		int[] groupBy = doFindTopLevel(query, Pattern.compile("(?i)(?<!\\w)group\\s+by(?!\\w)"), from[1]);
		String keyword = groupBy == null ? "where" : "having";
		int[] clause = doFindTopLevel(query, Pattern.compile("(?i)(?<!\\w)" + keyword + "(?!\\w)"), from[1]);
		StringBuilder sb = new StringBuilder(query.length() + cond.length() + 16);
		if (clause != null) {
			// The existing condition is put in brackets before the tie is joined with AND, so an
			// OR in it keeps its meaning. The condition ends at the next GROUP BY, HAVING, ORDER
			// BY, set operator or ";".
			int[] end = doFindTopLevel(query, SUBQUERY_CLAUSE_END, clause[1]);
			int endIdx = end == null ? query.length() : end[0];
			sb.append(query, 0, clause[1]).append(" (").append(query.substring(clause[1], endIdx).trim())
					.append(") and ").append(cond).append(" ").append(query.substring(endIdx));
		} else {
			// Without such a clause, a new one goes in before the next clause after GROUP BY when
			// the subquery groups, otherwise after FROM, or at the end.
			int[] end = doFindTopLevel(query, groupBy == null ? SUBQUERY_CLAUSE_END
					: Pattern.compile("(?i)(?<!\\w)(?:qualify|order\\s+by|union|minus|intersect|except)(?!\\w)|;"),
					groupBy == null ? from[1] : groupBy[1]);
			int endIdx = end == null ? query.length() : end[0];
			sb.append(query.substring(0, endIdx).replaceAll("\\s+$", "")).append(" ").append(keyword).append(" ")
					.append(cond).append(" ").append(query.substring(endIdx));
		}
		String updated = sb.toString().trim();
		// Example: columns "id", alias "t1" and subquery "(select emp_id from t2 where x = 1)" are
		// stored back as "(select emp_id from t2 where (x = 1) and t1.id = emp_id)".
		subQueryMap.put(subQueryKey, wrapped ? "(" + updated + ")" : updated);
		return openBracket;
	}
}
