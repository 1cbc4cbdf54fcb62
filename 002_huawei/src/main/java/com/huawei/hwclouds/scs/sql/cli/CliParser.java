/*
 * Turns the argument array into CliOptions in three steps. It pairs each option with the next
 * argument, checks that all three were given, then validates the dialect name and the input
 * folder.
 */
package com.huawei.hwclouds.scs.sql.cli;

import com.huawei.hwclouds.scs.sql.util.ParserException;
import com.huawei.hwclouds.scs.sql.util.SqlDialect;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Reads the command line: -S|--source-db &lt;db&gt; -I|--input-folder &lt;folder&gt;
 * -O|--output-folder &lt;folder&gt;.
 */
public class CliParser {
	/**
	 * @return the options, or null when there are no arguments
	 * @throws ParserException on an unknown option, a missing value, an unknown source database or
	 *             an input folder that is not an existing folder
	 */
	public CliOptions parser(String[] args) throws ParserException {
		if (args == null || args.length == 0) {
			// Null signals that there were no arguments, not a failure.
			return null;
		}
		String source = null;
		String input = null;
		String output = null;
		// Arguments are read strictly as pairs, so -S mysql -I leaves -I with no value and fails,
		// and a repeated option keeps its last value.
		for (int i = 0; i < args.length; i += 2) {
			if (i + 1 >= args.length) {
				throw new ParserException("Missing value of option " + args[i]);
			}
			switch (args[i]) {
				case "-S":
				case "--source-db":
					source = args[i + 1];
					break;
				case "-I":
				case "--input-folder":
					input = args[i + 1];
					break;
				case "-O":
				case "--output-folder":
					output = args[i + 1];
					break;
				default:
					throw new ParserException("Unknown option " + args[i]);
			}
		}
		if (source == null || input == null || output == null) {
			throw new ParserException("The options -S, -I and -O are required");
		}
		SqlDialect dialect;
		try {
			// Locale.ROOT upper-casing makes the match ignore case without depending on the
			// default locale; any name that is not a SqlDialect constant fails.
			dialect = SqlDialect.valueOf(source.toUpperCase(Locale.ROOT));
		} catch (IllegalArgumentException e) {
			throw new ParserException("Unknown source database " + source, e);
		}
		// Only the input folder is checked; the output folder is not validated or created here.
		File inputFolder = new File(input);
		if (!inputFolder.isDirectory()) {
			throw new ParserException("Input folder does not exist: " + input);
		}
		try {
			return new CliOptions(dialect, inputFolder.getCanonicalPath(), output);
		} catch (IOException e) {
			throw new ParserException("Failed to resolve input folder " + input, e);
		}
	}
}
