/*
 * Scans the text one character or one skipped span at a time, keeping a line counter and a code
 * buffer for the statement in progress. isStatementEnd decides where a statement closes, so
 * subclasses such as BlogicStatementSplitter change only that test. skipCommentOrQuote gives the
 * end of each comment or quoted span, and countLines moves the line counter over whatever was
 * consumed. Ranges are built as "first-last" strings, and a later lone '/' may widen the last one.
 */
package com.huawei.db.migration.splitter;

import com.huawei.db.migration.util.IGaussDBConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.misc.Interval;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Finds the line range of each statement of a Bulk file: as in FileHandler's query separator, a
 * statement ends at a ";", and a "/" right after it belongs to it. Text in quotes, dollar quotes
 * and comments never ends a statement, and a statement starts at its first line of code, so
 * comments between statements belong to none.
 */
public class BulkStatementSplitter implements IStatementSplitter {

	private static final Logger logger = LogManager.getLogger(BulkStatementSplitter.class);

	/**
	 * An opening dollar quote: "$$" or "$tag$".
	 */
	private static final Pattern DOLLAR_QUOTE = Pattern.compile("\\$(?:[A-Za-z_]\\w*)?\\$");

	@Override
	public List<String> generateStatementRange(CharStream input) {
		List<String> ranges = new ArrayList<String>(10);
		if (input == null) {
			logger.error("No input to split into statements");
			return ranges;
		}
		// The whole stream is read once as a String; an empty stream gives "" and no ranges.
		String text = (input.size() > 0) ? input.getText(Interval.of(0, input.size() - 1)) : "";
		// The current statement with comments and quoted text left out, for the end tests.
		StringBuilder code = new StringBuilder(IGaussDBConstants.STRING_BUFFER_INIT);
		// startLine 0 means no statement is open. lastCodeLine is the last line holding code, used
		// to end a statement that has no separator.
		int line = 1;
		int startLine = 0;
		int lastCodeLine = 0;
		int index = 0;
		while (index < text.length()) {
			char ch = text.charAt(index);
			// Math.max makes a plain character advance by one, since skipCommentOrQuote returns
			// index itself when nothing is skipped.
			int end = Math.max(index + 1, skipCommentOrQuote(text, index));
			if (text.startsWith("--", index) || text.startsWith("/*", index)) {
				code.append(' ');
			} else if (!Character.isWhitespace(ch)) {
				if (startLine == 0 && ch == '/' && !ranges.isEmpty()) {
					// A "/" after a finished statement closes that statement.
					ranges.set(ranges.size() - 1, ranges.get(ranges.size() - 1).replaceAll("-\\d+$", "-" + line));
					index = end;
					continue;
				}
				if (startLine == 0) {
					startLine = line;
				}
				lastCodeLine = line;
				// A quoted span enters the buffer as '' so a ';' inside it can't pass the end
				// test, while its opening char is still passed as ch.
				code.append((end - index > 1) ? "''" : String.valueOf(ch));
				if (isStatementEnd(code, ch)) {
					ranges.add(startLine + "-" + line);
					code.setLength(0);
					startLine = 0;
				}
			} else if (startLine != 0) {
				// Whitespace enters the buffer only inside a statement, so blanks between
				// statements never reach the end test.
				code.append(ch);
			}
			// Lines are counted over the whole span just consumed, so a multi-line comment or
			// literal moves the counter by all its newlines.
			line += countLines(text, index, end);
			index = end;
		}
		// Code after the last separator is a statement of its own.
		if (startLine != 0) {
			// It ends at lastCodeLine, so trailing blank lines and comments are left out of the
			// range.
			ranges.add(startLine + "-" + lastCodeLine);
		}
		return ranges;
	}

	/**
	 * @param code the current statement so far, its last char being ch
	 * @param ch the code char just read
	 * @return true when ch ends the statement
	 */
	protected boolean isStatementEnd(CharSequence code, char ch) {
		// Any ';' that reaches this test ends a Bulk statement; the following '/' is handled by
		// the caller.
		return ch == ';';
	}

	/**
	 * @return the index after the comment, quoted text or dollar-quoted text starting at index, or
	 *         index itself when none starts there; an unclosed one runs to the end of the text
	 */
	private static int skipCommentOrQuote(String text, int index) {
		char ch = text.charAt(index);
		// A line comment stops before its '\n', so the main loop still reads and counts that
		// newline.
		if (text.startsWith("--", index)) {
			int newLine = text.indexOf('\n', index);
			return (newLine < 0) ? text.length() : newLine;
		}
		if (text.startsWith("/*", index)) {
			// An unclosed block comment or quote runs to the end of the text through closeAt.
			return closeAt(text, text.indexOf("*/", index + 2), 2);
		}
		if (ch == '\'' || ch == '"') {
			// A quote is closed by the next same char. A doubled quote inside reads as close and
			// reopen, which leaves both parts quoted.
			return closeAt(text, text.indexOf(ch, index + 1), 1);
		}
		if (ch == '$') {
			Matcher matcher = DOLLAR_QUOTE.matcher(text).region(index, text.length());
			if (matcher.lookingAt()) {
				// The closing tag must equal the opening one, e.g. $body$ ... $body$; a '$' that
				// forms no tag is plain code.
				return closeAt(text, text.indexOf(matcher.group(), matcher.end()), matcher.group().length());
			}
		}
		return index;
	}

	private static int closeAt(String text, int closeIndex, int closeLength) {
		// closeIndex is where the closing token starts, so its length is added to step past it.
		return (closeIndex < 0) ? text.length() : closeIndex + closeLength;
	}

	private static int countLines(String text, int from, int to) {
		int count = 0;
		for (int i = from; i < to; i++) {
			if (text.charAt(i) == '\n') {
				count++;
			}
		}
		return count;
	}
}
