/*
 * Rewrites Netezza text for GaussDB by running ordered regular-expression replacements. Each
 * public method masks quoted literals into its own local map and runs its rules on the masked
 * text. It then puts the literals back through getRplFromMap with QUOTE_KEY, so no rule can match
 * inside quotes. GAP lets a rule step over comment markers between two keywords and carry them
 * into the replacement.
 */
package com.huawei.db.migration.netezza;

import com.huawei.db.migration.util.QueryConversionUtility;

import java.util.HashMap;
import java.util.Map;

/**
 * Rewrites the Netezza syntax that GaussDB lacks: table distribution and organizing clauses of
 * DDL, Netezza-only data types, maintenance statements and NZPLSQL block options. All methods are
 * stateless, since they are called from several conversion threads at once. Quoted text is masked
 * while the rules run, and comment markers (#S#n#E#) and ##QUERY## placeholders are kept.
 */
public class NetezzaPreQueryChanges {

	/**
	 * Whitespace between two keywords; group 1 keeps any comment markers in it.
	 */
	private static final String GAP = "((?:\\s*#S#\\d+#E#)*)\\s*";

	/**
	 * Key of the masked quoted text, as created by getSingleDoubleQuoteMap.
	 */
	private static final String QUOTE_KEY = "(##QUOTE##\\d+#)";

	/**
	 * DDL changes. The data type of a CREATE SEQUENCE is dropped (GaussDB sequences are always
	 * bigint); "ALTER TABLE t MODIFY COLUMN (c type)" becomes "ALTER TABLE t ALTER COLUMN c TYPE
	 * type"; and "DROP TABLE t IF EXISTS" (also VIEW, SEQUENCE) becomes "DROP TABLE IF EXISTS t".
	 * The distribution and organizing clauses are left to doAddCommonChangesForBothBulkAndBlogic,
	 * since in a CREATE TABLE ... AS they belong to the embedded query this method does not see.
	 *
	 * @param input DDL statement, whitespace-collapsed
	 * @return the converted statement
	 */
	public static String doPreQueryChanges(String input) {
		Map<String, String> map = new HashMap<>(10);
		String output = QueryConversionUtility.getSingleDoubleQuoteMap(input, map);
		// Each rule runs only when containsCheck finds its keyword, so most statements skip the
		// regex.
		if (QueryConversionUtility.containsCheck(output, "SEQUENCE")) {
			// Example: CREATE SEQUENCE s1 AS BIGINT START WITH 1 keeps group 1, which is CREATE
			// SEQUENCE s1, and becomes CREATE SEQUENCE s1 START WITH 1.
			output = output.replaceAll("(?i)(?<!\\w)(CREATE\\s+SEQUENCE\\s+[^\\s(;]+)\\s+AS\\s+"
					+ "(?:BYTEINT|SMALLINT|INTEGER|BIGINT|INT[248]?)(?!\\w)", "$1");
		}
		if (QueryConversionUtility.containsCheck(output, "MODIFY")) {
			// Example: MODIFY COLUMN (c VARCHAR(20)) becomes ALTER COLUMN c TYPE VARCHAR(20). The
			// type may hold one level of brackets, as in NUMERIC(10,2).
			output = output.replaceAll("(?i)(?<!\\w)MODIFY\\s+COLUMN\\s*\\(\\s*([^\\s()]+)\\s+([^()]*(?:\\([^()]*\\))?[^()]*?)\\s*\\)",
					"ALTER COLUMN $1 TYPE $2");
		}
		if (QueryConversionUtility.containsCheck(output, "EXISTS")) {
			// Example: DROP TABLE t1 IF EXISTS; becomes DROP TABLE IF EXISTS t1;. The name must be
			// one token without spaces.
			output = output.replaceAll("(?i)(?<!\\w)DROP\\s+(TABLE|VIEW|SEQUENCE)\\s+([^\\s;]+)\\s+IF\\s+EXISTS(?!\\w)",
					"DROP $1 IF EXISTS $2");
		}
		return QueryConversionUtility.getRplFromMap(output, map, QUOTE_KEY);
	}

	/**
	 * NZPLSQL changes that the procedure rewrite of NetezzaBLogicHandler leaves: the transaction
	 * mode of a block, "BEGIN AUTOCOMMIT ON" or "BEGIN AUTOCOMMIT OFF", becomes a plain "BEGIN".
	 *
	 * @param input procedure or function text
	 * @return the converted text
	 */
	public static String doPreBLogicChanges(String input) {
		String output = input;
		// Text without AUTOCOMMIT is returned as it came, without masking.
		if (QueryConversionUtility.containsCheck(output, "AUTOCOMMIT")) {
			Map<String, String> map = new HashMap<>(10);
			output = QueryConversionUtility.getSingleDoubleQuoteMap(output, map);
			// Example: BEGIN #S#1#E# AUTOCOMMIT OFF keeps the marker in group 1 and becomes BEGIN
			// #S#1#E#; with no marker, BEGIN AUTOCOMMIT ON becomes BEGIN.
			output = output.replaceAll("(?i)(?<!\\w)BEGIN(?!\\w)" + GAP + "AUTOCOMMIT\\s+O(?:N|FF)(?!\\w)", "BEGIN$1");
			output = QueryConversionUtility.getRplFromMap(output, map, QUOTE_KEY);
		}
		return output;
	}

	/**
	 * Changes for Bulk statements and BLogic units alike, made on the whole text once its parts
	 * are converted. "DISTRIBUTE ON (a)" or "DISTRIBUTE ON HASH (a)" becomes "DISTRIBUTE BY
	 * HASH(a)" and "DISTRIBUTE ON RANDOM" becomes "DISTRIBUTE BY ROUNDROBIN"; in a CREATE TABLE ...
	 * AS the distribution moves in front of AS, where GaussDB expects it; "ORGANIZE ON (...)" and
	 * "ORGANIZE ON NONE" are commented out. The types BYTEINT, DATETIME and NVARCHAR
	 * become SMALLINT, TIMESTAMP and NCHAR VARYING; a "database..object" name loses its database;
	 * "NEXT VALUE FOR s" becomes "nextval('s')"; "GENERATE [EXPRESS] STATISTICS [ON] t" becomes
	 * "ANALYZE t"; and "GROOM TABLE t" with its mode options becomes "VACUUM t".
	 *
	 * @param input statement or procedure text
	 * @return the converted text
	 */
	public static String doAddCommonChangesForBothBulkAndBlogic(String input) {
		Map<String, String> map = new HashMap<>(10);
		String output = QueryConversionUtility.getSingleDoubleQuoteMap(input, map);
		if (QueryConversionUtility.containsCheck(output, "DISTRIBUTE")) {
			output = doDistribution(output);
		}
		if (QueryConversionUtility.containsCheck(output, "ORGANIZE")) {
			output = output.replaceAll("(?i)(?<!\\w)(ORGANIZE(?!\\w)" + GAP + "ON(?!\\w)" + GAP + "(?:\\([^)]*\\)|NONE(?!\\w)))",
					"/* $1 */");
		}
		// The type renames run on every text without a keyword check; the word lookarounds leave
		// longer names such as MY_DATETIME alone.
		output = output.replaceAll("(?i)(?<!\\w)BYTEINT(?!\\w)", "SMALLINT");
		output = output.replaceAll("(?i)(?<!\\w)DATETIME(?!\\w)", "TIMESTAMP");
		output = output.replaceAll("(?i)(?<!\\w)NVARCHAR(?!\\w)", "NCHAR VARYING");
		// The lookbehind keeps the bounds of an NZPLSQL loop, "FOR i IN a..b", intact.
		output = output.replaceAll("(?i)(?<![\\w.#])(?<!(?:\\bIN|\\bREVERSE)\\s{1,20})(?:[a-z_]\\w*|##QUOTE##\\d+#)\\.\\.(?=[\\w#])",
				"");
		// This runs after the database prefix is removed, so NEXT VALUE FOR db..s1 becomes
		// nextval('s1').
		output = output.replaceAll("(?i)(?<!\\w)NEXT\\s+VALUE\\s+FOR\\s+([\\w.#]+)", "nextval('$1')");
		// Example: GENERATE EXPRESS STATISTICS ON t1 becomes ANALYZE t1; the table name stays
		// where it was.
		output = output.replaceAll("(?i)(?<!\\w)GENERATE\\s+(?:EXPRESS\\s+)?STATISTICS(?:\\s+ON)?(?!\\w)", "ANALYZE");
		// The repeated option group takes any run of groom modes, so GROOM TABLE t1 RECORDS ALL
		// VERSIONS becomes VACUUM t1.
		output = output.replaceAll("(?i)(?<!\\w)GROOM\\s+TABLE\\s+([\\w.#]+)(?:\\s+(?:RECORDS\\s+(?:READY|ALL)|PAGES\\s+"
				+ "(?:ALL|START)|VERSIONS|RECLAIM\\s+BACKUPSET\\s+\\w+)(?!\\w))*", "VACUUM $1");
		return QueryConversionUtility.getRplFromMap(output, map, QUOTE_KEY);
	}

	/**
	 * Distribution clause of a CREATE TABLE, with quoted text masked.
	 */
	private static String doDistribution(String input) {
		// Example: DISTRIBUTE ON RANDOM becomes DISTRIBUTE BY ROUNDROBIN; markers in either gap
		// stay in place through $1 and $2.
		String output = input.replaceAll("(?i)(?<!\\w)DISTRIBUTE(?!\\w)" + GAP + "ON(?!\\w)" + GAP + "RANDOM(?!\\w)",
				"DISTRIBUTE$1 BY$2 ROUNDROBIN");
		// Only the text up to the '(' is replaced, so the column list stays as written. Both
		// rewrites must run before the move below, which looks for the BY form. For example,
		// CREATE TABLE t AS SELECT a FROM s DISTRIBUTE ON (a) first becomes ... DISTRIBUTE BY
		// HASH(a), and then CREATE TABLE t DISTRIBUTE BY HASH(a) AS SELECT a FROM s.
		output = output.replaceAll("(?i)(?<!\\w)DISTRIBUTE(?!\\w)" + GAP + "ON(?!\\w)" + GAP + "(?:HASH\\s*)?\\(",
				"DISTRIBUTE$1 BY$2 HASH(");
		// CREATE [TEMP] TABLE t AS <query> DISTRIBUTE BY ... -> CREATE TABLE t DISTRIBUTE BY ... AS <query>
		return output.replaceAll("(?i)(?<!\\w)(CREATE\\s+(?:(?:GLOBAL\\s+|LOCAL\\s+)?TEMP(?:ORARY)?\\s+)?"
				+ "TABLE\\s+[^\\s(]+)(\\s+AS(?!\\w)[^;]*?)\\s+(DISTRIBUTE\\s+BY\\s+(?:HASH\\s*\\([^)]*\\)|ROUNDROBIN))",
				"$1 $3$2");
	}
}
