/*
 * Mutable settings with defaults of a four-space indent and upper-case keywords. The function set
 * starts empty, so no name counts as a function until setFunctionNames is called.
 */
package com.huawei.db.migration.sqlformatter;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Layout settings GaussSQLFormatter reads: the case keywords are written in (1 upper, 2 lower, any
 * other value as written), the names that count as functions, whose brackets get no line breaks,
 * and the text of one indent level.
 */
public class GaussSQLRule
{
	/**
	 * Written once per indent level after each line break the formatter inserts.
	 */
	public String indentString = "    ";

	/**
	 * Starts at 1, so keywords are upper-cased until setKeywordCase is called.
	 */
	private int keywordCase = 1;

	/**
	 * Function names kept upper-cased, so lookups ignore the case of the token.
	 */
	private final Set<String> functionNames = new HashSet<String>(10);

	public void setFunctionNames(final String[] argNames)
	{
		this.functionNames.clear();
		for (String name : argNames)
		{
			// Folding with Locale.ROOT keeps lookups independent of the default locale. A null
			// array or name throws NullPointerException after the old names are already cleared.
			this.functionNames.add(name.toUpperCase(Locale.ROOT));
		}
	}

	/**
	 * True when the token text is one of the function names, ignoring case.
	 */
	public boolean isFunction(final String argName)
	{
		// Null text is never a function.
		return (argName != null) && this.functionNames.contains(argName.toUpperCase(Locale.ROOT));
	}

	public void setKeywordCase(final int argCase)
	{
		this.keywordCase = argCase;
	}

	/**
	 * Returns the value from setKeywordCase, which is 1 until then.
	 */
	public int getDefaultCase()
	{
		return this.keywordCase;
	}
}
