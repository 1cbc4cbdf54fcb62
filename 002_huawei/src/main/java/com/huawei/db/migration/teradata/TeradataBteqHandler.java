/*
 * doBteqProcess splits the joined text on statement-ending ';' and decides once for the whole file
 * whether it is procedural. It then converts each statement, keeping any leading markers in front
 * of the result. Dot commands go through doConvertControl, and ordinary statements of a procedural
 * script go through doConvertInBlock. A SELECT or WITH right after .EXPORT becomes a COPY to the
 * export file; that file name is the only state carried from one statement to the next.
 */
package com.huawei.db.migration.teradata;

import com.huawei.db.migration.util.FeatureLoaderExtended;
import com.huawei.db.migration.util.IGaussDBConstants;
import com.huawei.db.migration.util.QueryConversionUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Converts the BTEQ commands of a converted Teradata script (feature terdataUtilities). A script
 * without control flow loses its dot commands and keeps its statements; a script that tests
 * ERRORCODE or ACTIVITYCOUNT, or jumps with .GOTO, becomes one anonymous block in which each
 * statement sets the two variables the tests read.
 */
public final class TeradataBteqHandler {

	private static final Logger logger = LogManager.getLogger(TeradataBteqHandler.class);

	private static final String ERRORCODE_VAR = "v_errorcode";

	/**
	 * Always matches: group 1 collects any run of markers at the start, group 2 the rest, and both
	 * may be empty.
	 */
	private static final Pattern LEADING_MARKERS = Pattern.compile("(?s)^\\s*((?:#S#\\d+#E#\\s*)*)(.*)$");

	/**
	 * Group 1 is the command word and group 2 its argument without the trailing ';', e.g. ".QUIT
	 * 8;" gives QUIT and 8.
	 */
	private static final Pattern DOT_COMMAND = Pattern.compile("(?is)^\\.\\s*(\\w+)\\s*(.*?);?\\s*$");

	/**
	 * Groups: the tested variable, the operator, the number and the action after THEN.
	 */
	private static final Pattern IF_COMMAND = Pattern.compile(
			"(?is)^(ERRORCODE|ACTIVITYCOUNT|ERRORLEVEL)\\s*(<>|\\^=|!=|>=|<=|=|>|<|NE|EQ|GT|LT|GE|LE)\\s*(\\d+)\\s+"
					+ "THEN\\s+(.*)$");

	/**
	 * Reads the file name from arguments such as "DATA FILE = out.csv" or "REPORT FILE=x".
	 */
	private static final Pattern EXPORT_FILE = Pattern.compile("(?i)^(?:DATA\\s+|REPORT\\s+)?FILE\\s*=?\\s*(\\S+)");

	/**
	 * A .IF, .GOTO or .LABEL counts only at the start of the text or right after a ';', past any
	 * markers, so one inside a statement's text does not.
	 */
	private static final Pattern CONTROL_FLOW = Pattern.compile(
			"(?is).*(?:^|;)\\s*(?:#S#\\d+#E#\\s*)*\\.\\s*(?:IF|GOTO|LABEL)(?!\\w).*");

	private TeradataBteqHandler() {
	}

	/**
	 * @param wholeFile converted statements of one file, joined
	 * @return the script without BTEQ commands
	 */
	public static String doBteqProcess(String wholeFile) {
		List<String> statements = doSplitStatements(wholeFile);
		// Decided once for the file, so every statement, including those before the first .IF, is
		// wrapped the same way.
		boolean procedural = CONTROL_FLOW.matcher(wholeFile).matches();
		boolean errorCodeUsed = QueryConversionUtility.containsCheck(wholeFile, "ERRORCODE")
				|| QueryConversionUtility.containsCheck(wholeFile, "ERRORLEVEL");
		boolean dynamicSql = FeatureLoaderExtended.getBooleanProperty("dsqlSupport");
		StringBuilder body = new StringBuilder(wholeFile.length());
		String exportFile = null;
		for (String statement : statements) {
			Matcher parts = LEADING_MARKERS.matcher(statement);
			// Called for its effect: group() reads from this match.
			parts.matches();
			String markers = parts.group(1);
			String text = parts.group(2).trim();
			String converted;
			Matcher dot = DOT_COMMAND.matcher(text);
			// An EXPORT file is remembered even when the script is not procedural; outside
			// procedural scripts every dot command is dropped.
			if (text.startsWith(".") && dot.matches()) {
				String command = QueryConversionUtility.toUpper(dot.group(1));
				String argument = dot.group(2).trim();
				Matcher exportMatcher = EXPORT_FILE.matcher(argument);
				if ("EXPORT".equals(command) && exportMatcher.find()) {
					exportFile = exportMatcher.group(1);
				}
				converted = procedural ? doConvertControl(command, argument) : "";
			} else if (exportFile != null && text.matches("(?is)^(?:select|with)(?!\\w).*")) {
				// Only the first SELECT or WITH after .EXPORT is copied, since exportFile is
				// cleared right after. Example: "SELECT a FROM t;" becomes "COPY ( SELECT a FROM t
				// ) TO 'f' CSV HEADER DELIMITER E'<tab>';".
				converted = "COPY ( " + text.replaceFirst(";\\s*$", "") + " ) TO '" + exportFile
						+ "' CSV HEADER DELIMITER E'\t';";
				exportFile = null;
			} else if (procedural && !text.isEmpty() && !text.matches("(?i)^(?:BT|ET)\\s*;?$")) {
				converted = doConvertInBlock(text, errorCodeUsed, dynamicSql);
			} else {
				// BT and ET statements land here and are kept unchanged, even inside a block.
				converted = text;
			}
			// A dropped command with no markers leaves nothing, not even a blank. Markers survive
			// even when their command is dropped.
			if (!markers.isEmpty() || !converted.isEmpty()) {
				body.append(markers).append(converted).append(' ');
			}
		}
		String output = body.toString().trim();
		if (procedural) {
			logger.debug("BTEQ control flow found, the script becomes an anonymous block");
			// Both variables start at 0, so tests before any statement see no error and no rows.
			// The trailing newline and "/" close the block as one unit.
			output = "DECLARE " + IGaussDBConstants.ACTIVITYCOUNT_DECLARE_TAB + " INTEGER := 0; " + ERRORCODE_VAR
					+ " INTEGER := 0; BEGIN " + output + " END;" + IGaussDBConstants.NEW_LINE + "/";
		}
		return output;
	}

	/**
	 * .IF, .GOTO, .LABEL, .QUIT and .EXIT as PL statements; other commands are session settings
	 * and are dropped.
	 */
	private static String doConvertControl(String command, String argument) {
		switch (command) {
			case "IF":
				Matcher ifMatcher = IF_COMMAND.matcher(argument);
				if (!ifMatcher.matches()) {
					// An .IF this pattern can't read is kept as a comment, so its text is not
					// lost.
					return "/* .IF " + argument + " */";
				}
				// ERRORCODE and ERRORLEVEL both test the same error variable.
				String variable = "ACTIVITYCOUNT".equalsIgnoreCase(ifMatcher.group(1))
						? IGaussDBConstants.ACTIVITYCOUNT_DECLARE_TAB : ERRORCODE_VAR;
				// A dot-command action is converted recursively. Example: ".IF ERRORCODE <> 0 THEN
				// .QUIT 8;" gives "IF v_errorcode <> 0 THEN RAISE EXCEPTION 'BTEQ exit code 8';
				// END IF;".
				Matcher action = DOT_COMMAND.matcher(ifMatcher.group(4).trim());
				String then = action.matches() ? doConvertControl(QueryConversionUtility.toUpper(action.group(1)),
						action.group(2).trim()) : ifMatcher.group(4).trim();
				return "IF " + variable + " " + getOperator(ifMatcher.group(2)) + " " + ifMatcher.group(3) + " THEN "
						+ then + " END IF;";
			case "GOTO":
				return "GOTO " + argument + ";";
			case "LABEL":
				// The NULL statement gives the label a statement to stand before.
				return "<<" + argument + ">> NULL;";
			case "QUIT":
			case "EXIT":
				// Only the digits of the argument are kept: ".QUIT" and ".QUIT 0" return, while
				// ".QUIT 8" raises. A code beyond int range throws NumberFormatException.
				String code = argument.replaceAll("\\D", "");
				if (code.isEmpty() || Integer.parseInt(code) == 0) {
					return "RETURN;";
				}
				return "RAISE EXCEPTION 'BTEQ exit code " + code + "';";
			default:
				return "";
		}
	}

	/**
	 * A statement of the block: a select becomes PERFORM, with dsqlSupport the statement runs
	 * through EXECUTE IMMEDIATE; afterwards the row count is kept for ACTIVITYCOUNT and, when the
	 * script tests ERRORCODE, an error is caught into the error code.
	 */
	private static String doConvertInBlock(String statement, boolean errorCodeUsed, boolean dynamicSql) {
		String text = statement.replaceFirst(";\\s*$", "");
		if (dynamicSql) {
			// Doubling single quotes keeps the statement one string literal. This path skips the
			// PERFORM rewrite.
			text = "EXECUTE IMMEDIATE '" + text.replace("'", "''") + "'";
		} else if (text.matches("(?is)^select(?!\\w).*")) {
			// A SELECT becomes PERFORM so its rows are discarded, e.g. "SELECT * FROM t" becomes
			// "PERFORM * FROM t".
			text = text.replaceFirst("(?i)^select", "PERFORM");
		}
		String block = text + "; GET DIAGNOSTICS " + IGaussDBConstants.ACTIVITYCOUNT_DECLARE_TAB + " = ROW_COUNT;";
		if (errorCodeUsed) {
			// Each statement runs in its own sub-block. Success sets the error variable to 0, and
			// any error sets it to 1 and lets the script go on.
			block = "BEGIN " + block + " " + ERRORCODE_VAR + " := 0; EXCEPTION WHEN OTHERS THEN " + ERRORCODE_VAR
					+ " := 1; END;";
		}
		return block;
	}

	private static String getOperator(String operator) {
		switch (QueryConversionUtility.toUpper(operator)) {
			case "NE":
			case "^=":
			case "!=":
				return "<>";
			case "EQ":
				return "=";
			case "GT":
				return ">";
			case "LT":
				return "<";
			case "GE":
				return ">=";
			case "LE":
				return "<=";
			default:
				// Symbol operators such as <> or >= pass through unchanged.
				return operator;
		}
	}

	/**
	 * Splits on the ';' that end statements; quoted text, comments and $$ bodies are skipped.
	 * Each statement keeps its ';'.
	 */
	private static List<String> doSplitStatements(String text) {
		List<String> statements = new ArrayList<>(10);
		int start = 0;
		int idx = 0;
		while (idx < text.length()) {
			char ch = text.charAt(idx);
			int skipTo = idx;
			// Each skip moves idx onto the closing char, and the idx = skipTo + 1 below steps past
			// it.
			if (ch == '\'' || ch == '"') {
				skipTo = text.indexOf(ch, idx + 1);
			} else if (text.startsWith("/*", idx)) {
				skipTo = text.indexOf("*/", idx + 2) + 1;
			} else if (text.startsWith("$$", idx)) {
				skipTo = text.indexOf("$$", idx + 2) + 1;
			} else if (ch == ';') {
				statements.add(text.substring(start, idx + 1));
				start = idx + 1;
			}
			// When skipTo falls behind idx, a closer was not found. Scanning stops and everything
			// from start becomes the last statement.
			if (skipTo < idx) {
				break;
			}
			idx = skipTo + 1;
		}
		// Text after the last ';' becomes a statement only when it holds more than blanks.
		if (!text.substring(start).trim().isEmpty()) {
			statements.add(text.substring(start));
		}
		return statements;
	}
}
