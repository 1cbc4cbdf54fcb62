/*
 * Reuses the Bulk scan unchanged and only moves where a unit ends, so quotes, comments and line
 * counting work as for Bulk files.
 */
package com.huawei.db.migration.splitter;

import com.huawei.db.migration.util.IGaussDBConstants;

import java.util.regex.Pattern;

/**
 * Finds the line range of each unit of a BLogic file: as in FileHandler's blogic separator, a unit
 * ends at the "/" that follows "END", an optional word and ";". Everything before that, plain
 * statements included, belongs to the unit.
 */
public class BlogicStatementSplitter extends BulkStatementSplitter {

	/**
	 * The blogic separator, matched across lines against the code of the unit (comments already
	 * left out).
	 */
	private static final Pattern BLOGIC_END = Pattern.compile(IGaussDBConstants.BLOGIC_SEPARATOR_PATTERN,
			Pattern.DOTALL);

	@Override
	protected boolean isStatementEnd(CharSequence code, char ch) {
		// The cheap '/' test runs first, so the regex over the whole unit runs only at a possible
		// end. Comments reach the pattern as blanks and quoted text as ''.
		return ch == '/' && BLOGIC_END.matcher(code).matches();
	}
}
