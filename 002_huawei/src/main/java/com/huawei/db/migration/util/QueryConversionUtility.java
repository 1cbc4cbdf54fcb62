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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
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

	// ---------------------------------------------------------------------------------------
	// Framework, Netezza and DB2 members
	// ---------------------------------------------------------------------------------------

	private static final Logger LOGGER = LogManager.getLogger(QueryConversionUtility.class);

	/**
	 * Hours a run waits for its workers when Timeout is not set to a whole number above 0.
	 */
	private static final long DEFAULT_TIMEOUT_HOURS = 2L;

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

	private static final Pattern ALIAS_WITH_AS = Pattern.compile("^(.*?\\S)\\s+as\\s+(\"[^\"]*\"|[A-Za-z_][\\w$#]*)$",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	/**
	 * An alias without AS: the expression before it must end like an operand (word, bracket,
	 * quote), so "a + b" has none.
	 */
	private static final Pattern ALIAS_WITHOUT_AS = Pattern.compile(
			"^(.*?[\\w)\"'])\\s+(\"[^\"]*\"|[A-Za-z_][\\w$#]*)$", Pattern.DOTALL);

	private static final Pattern COMMENT_MARKER = Pattern.compile("#S#\\d+#E#", Pattern.CASE_INSENSITIVE);

	private static final Pattern QUALIFIED_NAME = Pattern.compile("^(?:\"[^\"]+\"|[\\w$#]+)(?:\\.(\"[^\"]+\"|[\\w$#]+))+$");

	private static BufferedWriter writer;

	/**
	 * Longest statement (MaxSqlLen) converted; set once before the workers start.
	 */
	private static volatile int range = 0;

	static {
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
		Iterator<Future<?>> futureIter = futureList.iterator();
		while (futureIter.hasNext()) {
			Future<?> future = futureIter.next();
			if (!future.isDone()) {
				future.cancel(true);
			}
		}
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
		if (confValue.isEmpty()) {
			return defaultVal;
		}
		int numberOfProcessors = 0;
		if (confValue.trim().matches("^\\d+?$")) {
			numberOfProcessors = Integer.parseInt(confValue.trim());
		} else {
			printConsoleMessage("Invalid value configured for config item: NoOfThreads, hence using the default value");
			LOGGER.error("Invalid value configured for config item: NoOfThreads, hence using the default value");
		}
		if (numberOfProcessors >= 1 && numberOfProcessors <= defaultVal) {
			return numberOfProcessors;
		}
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
				idx = findQuoteEnd(query, idx);
				if (idx < 0) {
					return false;
				}
			} else if (query.startsWith("--", idx)) {
				int eol = query.indexOf('\n', idx);
				idx = eol < 0 ? len : eol;
			} else if (query.startsWith("/*", idx)) {
				idx = query.indexOf("*/", idx + 2);
				if (idx < 0) {
					return false;
				}
				idx++;
			} else if (ch == '(') {
				depth++;
			} else if (ch == ')' && --depth < 0) {
				return false;
			}
			idx++;
		}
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
		String masked = getSingleDoubleQuoteMap(query, new HashMap<>(10));
		for (String keyword : keywords.split(",")) {
			String word = keyword.trim();
			if (word.isEmpty()) {
				continue;
			}
			String regex = "(?<!\\w)" + Pattern.quote(word).replaceAll("\\s+", "\\\\E\\\\s+\\\\Q") + "(?!\\w)";
			if (Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(masked).find()) {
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
				end = end < 0 ? len - 1 : end;
				sb.append(input, idx, end + 1);
				idx = end + 1;
			} else if (ch == ' ' || ch == '\t') {
				sb.append(' ');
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
		return input.replaceAll(regex, replacement);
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
				sb.append(putWithKey(map, prefix, input.substring(idx, end + 1)));
			} else if (commentMap != null && input.startsWith("/*", idx)) {
				end = input.indexOf("*/", idx + 2);
				if (end < 0) {
					break;
				}
				end++;
				sb.append(putWithKey(commentMap, COMMENT_PREFIX, input.substring(idx, end + 1)));
			} else if (commentMap != null && input.startsWith("--", idx)) {
				break;
			} else {
				sb.append(ch);
				end = idx;
			}
			idx = end + 1;
		}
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
		while (idx >= 0 && idx + 1 < input.length() && input.charAt(idx + 1) == quote) {
			idx = input.indexOf(quote, idx + 2);
		}
		return idx;
	}

	/**
	 * Stores the value under prefix + n + "#", n being the first number not yet used in the map.
	 */
	private static String putWithKey(Map<String, String> map, String prefix, String value) {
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
	 * Puts placeholders back: every map key that starts with the prefix is replaced by its value,
	 * again and again while a value brings in further keys. Longer keys go first, so "##QUERY##1"
	 * does not eat into "##QUERY##10".
	 *
	 * @param input text with placeholders
	 * @param map key to text
	 * @param prefix prefix of the keys to restore, e.g. "##QUERY##"
	 * @return the restored text
	 */
	public static String doReplaceFunctionVariables(String input, Map<String, String> map, String prefix) {
		if (input == null || map == null) {
			return input;
		}
		List<String> keys = new ArrayList<>(10);
		for (Map.Entry<String, String> entry : map.entrySet()) {
			if (entry.getKey() != null && entry.getKey().startsWith(prefix) && entry.getValue() != null) {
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
		while (matcher.find()) {
			String key = QUERY_PREFIX + count + "#";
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
		if (!matcher.find()) {
			return parts;
		}
		for (Map.Entry<String, String> token : splitterPattern.getSplitterMapAtt().entrySet()) {
			int group;
			try {
				group = Integer.parseInt(String.valueOf(token.getValue()).trim());
			} catch (NumberFormatException e) {
				throw new MigrationServiceException("Invalid group number " + token.getValue() + " of splitter pattern "
						+ splitterPattern.getName());
			}
			if (group < 0 || group > matcher.groupCount()) {
				throw new MigrationServiceException("Invalid group number " + group + " of splitter pattern "
						+ splitterPattern.getName());
			}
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
		String masked = maskForScan(query);
		Matcher matcher = SUBQUERY_START.matcher(masked);
		while (matcher.find()) {
			int end = findClosingBracket(masked, matcher.start());
			if (end > 0 && !SUBQUERY_START.matcher(masked.substring(matcher.start() + 1, end)).find()) {
				subQueries.add(query.substring(matcher.start(), end + 1));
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
	 * @return index of the bracket closing the one at open, -1 when it is not closed
	 */
	private static int findClosingBracket(String input, int open) {
		int depth = 0;
		for (int idx = open; idx < input.length(); idx++) {
			char ch = input.charAt(idx);
			if (ch == '(') {
				depth++;
			} else if (ch == ')' && --depth == 0) {
				return idx;
			}
		}
		return -1;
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
		String entry = COMMENT_MARKER.matcher(column).replaceAll(" ").trim();
		Matcher withAs = ALIAS_WITH_AS.matcher(entry);
		if (withAs.matches()) {
			return new String[] {withAs.group(1).trim(), withAs.group(2)};
		}
		Matcher withoutAs = ALIAS_WITHOUT_AS.matcher(entry);
		if (withoutAs.matches() && !"end".equalsIgnoreCase(withoutAs.group(2))
				&& !withoutAs.group(1).trim().matches("(?i)distinct|all")) {
			return new String[] {withoutAs.group(1).trim(), withoutAs.group(2)};
		}
		return new String[] {entry, null};
	}


	// ---------------------------------------------------------------------------------------
	// Members used by the Teradata and Oracle query internals (and common/features)
	// ---------------------------------------------------------------------------------------


	// ---------------------------------------------------------------------------------------
	// end of members
	// ---------------------------------------------------------------------------------------
}
