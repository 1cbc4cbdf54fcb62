package com.huawei.db.migration.teradata;

import com.huawei.db.migration.util.FeatureLoader;
import com.huawei.db.migration.util.QueryConversionUtility;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class has actual logic about to comment the Column name from CREATE
 * TABLE PARTITION BY {col_name} and also if HAS BTEQ/TD variables then
 * converting it to normal SELECT QUERY then after performing comment logic
 * again we are converting it back to variable.
 */
public class TeradataPartitionByComment {

	/**
	 * Shared by all calls and never reset here, so each "#S# n #E#" key stays unique across
	 * queries. It starts at 2000, which keeps these keys apart from the 1000-based keys of
	 * doAddcomments.
	 */
	private static int commentCountValue = 2000;

	public static synchronized String doHandleCommentPartition(String input, Map<String, String> multiCommentMap, String migrationType) {
		String output = input;

		if (QueryConversionUtility.containsCheck(input, "partition")) {

			final Map<String, String> queryMap = new LinkedHashMap<>(10);

			if ("Schema with Query".equalsIgnoreCase(migrationType)) {
				// In "Schema with Query" mode the embedded queries are swapped for placeholders in
				// queryMap first, so the regexes see only the schema text; they are restored
				// below.
				input = QueryConversionUtility.doGetSchemaQueries(input, queryMap, 0);
			}

			output = doCommentPartition(input, multiCommentMap, migrationType);

			if (output.contains("##QUERY##")) {
				output = QueryConversionUtility.doReplaceFunctionVariables(output, queryMap, "##QUERY##");
			}
		}

		return output;
	}

	/**
	 * This method is used to do actual comment logic with inputQry of column
	 * names and get commented output along with input which does not contains
	 * list of column
	 * 
	 * @param input
	 *            query in which you want comment
	 * @param multiCommentMap
	 *            convert inputString to commentString
	 * @param migrationType
	 *            type of migration
	 * @return Returns the commented query along with input which does not
	 *         contains list of column
	 */
	private static String doCommentPartition(final String input, Map<String, String> multiCommentMap, String migrationType) {
		String output = input;

		if ("schema".equalsIgnoreCase(migrationType) || "Schema with Query".equalsIgnoreCase(migrationType)) {

			Pattern pattern = Pattern.compile(
					"(?i)((?<!\\w)partition\\s+by\\s*(.*?\\s*(\\(?\\s*range_n\\s*\\(.*?\\)\\s*\\,?\\s*\\)?)?(\\(?\\s*case_n\\s*\\(.*?\\)\\s*\\,?\\s*\\)?)?(range_n\\s*\\(.*?\\)\\s*\\)?)?\\s*))(?:ON\\s+COMMIT|;|\\s+with\\s+data|\\s+with\\s+no\\s+data|primary\\s+|unique\\s+|index\\s*\\()");
			Matcher matcher = pattern.matcher(input);

			// Groups 3 to 5 are the optional RANGE_N and CASE_N parts. Without any of them the
			// clause holds only plain columns and is commented as a whole.
			if (matcher.find() && (matcher.group(3) != null || matcher.group(4) != null || matcher.group(5) != null)) {

				// Splits on commas that are not inside parentheses: the lookahead rejects a comma
				// that is followed by ")" before any "(". For example, "a, RANGE_N(x BETWEEN 1 AND
				// 9 EACH 1)" yields "a" and " RANGE_N(x BETWEEN 1 AND 9 EACH 1)".
				final String[] column = matcher.group(2).split(",(?![^(]*\\))");
				output = getMigratedOutput(multiCommentMap, output, matcher, column);

			} else {

				// the whole PARTITION BY clause is commented
				final int commentCount = 1000;
				output = doAddcomments(input, multiCommentMap, output,
						"(?i)(((?:,\\s*)?(?<!\\w)partition\\s+by)\\s+.*?)(?:\\s?ON\\s+COMMIT|;|\\s+with\\s+data|\\s+with\\s+no\\s+data|primary\\s+|unique\\s+|index\\s*\\()",
						commentCount);

			}
		}
		return output;
	}

	private static String getMigratedOutput(Map<String, String> multiCommentMap, String output, Matcher matcher, final String[] column) {
		String caseNGroup = null;
		String rangeNGroup = null;

		boolean caseNFlag = true;
		boolean rangeNFlag = true;
		final int length = column.length;
		int stringCount = 0;

		for (String col : column) {

			// Every piece but the last gets its comma back, so the replaced text also takes the
			// separator and no lone comma is left beside the placeholder.
			if (length > 1 && stringCount < length - 1) { // to avoid to add one
															// "," at the end
															// of the group
				col += ',';
			}
			// if this condition is for -- PARTITION BY CASE_N ( case_calculate
			// = 0 , NO CASE , UNKNOWN = case_calculate , NOT NULL)
			if (caseNFlag && QueryConversionUtility.toLower(col).contains("case_n")) {
				// Recorded even when the property is not "comment", so doAddPartitionComment then
				// leaves PARTITION BY in place. Once a CASE_N group has been commented, later
				// pieces containing case_n fall through to doCommentColumn.
				caseNGroup = col;
				if ("comment".equalsIgnoreCase(FeatureLoader.getStringProperty("tdMigrateCASE_N"))) {
					output = doCommentCaseNOutput(multiCommentMap, col, output);
					caseNFlag = false;
				}
			}
			// if this condition is for -- PARTITION BY RANGE_N (ACCT_ID
			// BETWEEN '0' AND '20000000000' EACH '8500000' )
			else if (rangeNFlag && QueryConversionUtility.toLower(col).contains("range_n")) {
				rangeNGroup = col;
				if ("comment".equalsIgnoreCase(FeatureLoader.getStringProperty("tdMigrateRANGE_N"))) {
					output = doCommentRangeNOutput(multiCommentMap, col, output);
					rangeNFlag = false;
				} else if ("range".equalsIgnoreCase(FeatureLoader.getStringProperty("tdMigrateRANGE_N"))) {
					output = doMigrateRangeNOutput(col, output);
					rangeNFlag = false;
				}
			} else {
				output = doCommentColumn(col, multiCommentMap, output);
			}
			stringCount++;
		}

		// The PARTITION BY keyword itself is commented only when each CASE_N or RANGE_N group
		// found was commented too. A group that is kept or migrated keeps its keyword.
		output = doAddPartitionComment(multiCommentMap, output, caseNGroup, rangeNGroup);
		return output;
	}

	private static String doCommentColumn(String col, Map<String, String> multiCommentMap, String output) {

		final String columnCommented = "/* " + col + ' ' + "*/";
		final String comment = "#S# " + commentCountValue + ' ' + "#E#";
		// the column is replaced by a "#S# n #E#" placeholder mapped to its
		// commented form

		final Matcher keywordMatcher = Pattern.compile("(?i)(?<!\\w)partition\\s+by").matcher(output);
		final int fromIndex = keywordMatcher.find() ? keywordMatcher.end() : 0;
		final int colIndex = output.indexOf(col, fromIndex);
		if (colIndex != -1) {
			output = output.substring(0, colIndex) + comment + output.substring(colIndex + col.length());
		}
		multiCommentMap.put(comment, columnCommented);

		commentCountValue++;
		return output;
	}

	private static String doCommentCaseNOutput(Map<String, String> multiCommentMap, String caseNGroup, String output) {

		if (caseNGroup != null) {
			final String groupFourCaseCommented = "/* " + caseNGroup + ' ' + "*/";
			final String comment = "#S# " + commentCountValue + ' ' + "#E#";
			output = output.replace(caseNGroup, comment);
			multiCommentMap.put(comment, groupFourCaseCommented);
			commentCountValue++;
		}

		return output;
	}

	private static String doCommentRangeNOutput(Map<String, String> multiCommentMap, String rangeNGroup, String output) {

		if (rangeNGroup != null) {

			final String groupRangeCommented = "/* " + rangeNGroup + ' ' + "*/";

			// This key has no spaces, unlike the "#S# n #E#" keys; both forms go into the same
			// map.
			final String comment = "#S#" + commentCountValue + "#E#";
			output = output.replace(rangeNGroup, comment);
			multiCommentMap.put(comment, groupRangeCommented);
			commentCountValue++;
		}

		return output;
	}

	private static String doMigrateRangeNOutput(String rangeNGroup, String output) {

		if (rangeNGroup != null) {

			output = doMigrateRangen(output, rangeNGroup);

		}

		return output;
	}

	private static String doMigrateRangen(String input, String rangePartition) {

		final String regexPattern = "(?i)((?<!\\w)range_n(?!\\w)\\s*\\(\\s*(\\w+).*?(?<!\\w)between(?!\\w)(.*?)(?<!\\w)and(?!\\w)(.*?)(?<!\\w)each(?!\\w)(.*?)\\))";

		// below we have use the regex patter and group like (2)=columname=>
		// ACCT_ID, (3)from=> '0' , (4)to=> '20000000000' , (5)increment by
		// =>'8500000'

		final Pattern pattern = Pattern.compile(regexPattern);
		final Matcher matcher = pattern.matcher(input);
		String sb = input;
		final String tableName = QueryConversionUtility.getTableName(input);

		if (matcher.find()) {

			// Example: RANGE_N(ACCT_ID BETWEEN '0' AND '20' EACH '5') becomes "range
			// (ACCT_ID)(partition <table>_1 start ( '0' )end( '20' ) every ( '5' ))". The captured
			// bounds keep their surrounding spaces.
			String entryRangeData = "range (" + matcher.group(2) + ')';

			String tempTableName = "(partition " + tableName + "_" + 1;

			String startRange = " start (" + matcher.group(3) + ')';

			String endRange = "end(" + matcher.group(4) + ')';

			String interval = matcher.group(5);
			// Only the text before the first comma is kept as the interval, so "EACH 5, NO RANGE"
			// gives " every ( 5))".
			final int index = interval.indexOf(",");
			String eachInterval = null;

			if (index != -1) {
				eachInterval = " every (" + interval.substring(0, index) + ')' + ")";
			} else {
				eachInterval = " every (" + interval + ')' + ")";
			}
			final String rangeMigratedStr = entryRangeData + tempTableName + startRange + endRange + eachInterval;
			sb = sb.replace(rangePartition, rangeMigratedStr);

		}

		return sb;
	}

	private static String doAddPartitionComment(Map<String, String> multiCommentMap, String output, String caseNGroup, String rangeNGroup) {

		if ((caseNGroup == null || "comment".equalsIgnoreCase(FeatureLoader.getStringProperty("tdMigrateCASE_N")))
				&& (rangeNGroup == null || "comment".equalsIgnoreCase(FeatureLoader.getStringProperty("tdMigrateRANGE_N")))) {
			final Pattern patternStr = Pattern.compile(
					"(?i)(((?:,\\s*)?(?<!\\w)partition\\s+by)\\s+.*?)(?:\\s?ON\\s+COMMIT|;|\\s+with\\s+data|\\s+with\\s+no\\s+data|primary\\s+|unique\\s+|index\\s*\\()");

			final Matcher matcherStr = patternStr.matcher(output);

			if (matcherStr.find()) {
				final String groupTwoCase = matcherStr.group(2);

				final String groupTwoCommented = "/* " + groupTwoCase + ' ' + "*/";
				final String comment = "#S# " + commentCountValue + ' ' + "#E#";

				output = output.replace(groupTwoCase, comment);
				multiCommentMap.put(comment, groupTwoCommented);
				commentCountValue++;
			}

		}

		return output;
	}

	/**
	 * Replaces the parts of the query matched by the pattern with comment
	 * placeholders.
	 *
	 * @param input
	 * @param multiCommentMap
	 * @param outputInp
	 * @param pattrn
	 *            pattern whose first group is replaced
	 * @param commentCountInp
	 * @return commented output in Complete Queris
	 */
	private static String doAddcomments(final String input, Map<String, String> multiCommentMap, String outputInp, final String pattrn, final int commentCountInp) {
		String output = outputInp;
		// The counter is local, so every call starts its keys again at commentCountInp, for
		// example "#S#1000#E#".
		int commentCount = commentCountInp;

		output = QueryConversionUtility.canonicalizeString(output);

		final Pattern pattern = Pattern.compile(pattrn, Pattern.CASE_INSENSITIVE);

		final Matcher matcher = pattern.matcher(output);
		int tempEnd = 0;
		final StringBuffer sb = new StringBuffer();
		String replaceStr = null;

		while (matcher.find()) {
			final String grpValue = matcher.group(1);

			// The map value is the commented group only when the counter is 1000 or 10000;
			// otherwise the raw group is stored.
			if (commentCount == 1000 || commentCount == 10000) {

				replaceStr = "/* " + grpValue + ' ' + "*/";
			} else {
				replaceStr = grpValue;
			}

			if (grpValue != null) {
				final int startindex = matcher.start(1);
				final int endIndex = matcher.end(1);
				sb.append(output.substring(tempEnd, startindex));
				final String comment = "#S#" + commentCount + "#E#";
				multiCommentMap.put(comment, replaceStr);
				sb.append(comment);
				tempEnd = endIndex;
				commentCount++;

			}
		}
		sb.append(output.substring(tempEnd));
		output = sb.toString();

		return output;
	}

}
