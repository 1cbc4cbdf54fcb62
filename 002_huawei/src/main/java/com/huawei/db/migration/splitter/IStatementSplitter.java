package com.huawei.db.migration.splitter;

import java.util.List;

import org.antlr.v4.runtime.CharStream;

/**
 * Splits one converted file into its statements and describes where each one lies.
 */
public interface IStatementSplitter {

	/**
	 * @param input the text of a converted file, or null when it could not be opened
	 * @return one entry "firstLine-lastLine" (1-based) per statement, in file order; empty for null
	 *         input
	 */
	List<String> generateStatementRange(CharStream input);
}
