/*
 * Immutable value carrying the parsed command line from CliParser to the rest of the run; the
 * input folder is canonical, while the output folder is kept exactly as typed.
 */
package com.huawei.hwclouds.scs.sql.cli;

import com.huawei.hwclouds.scs.sql.util.SqlDialect;

/**
 * The options of a run: source dialect, input folder (canonical) and output folder.
 */
public class CliOptions {
	private final SqlDialect sourceDialect;

	private final String inputFolder;

	private final String outputFolder;

	public CliOptions(SqlDialect sourceDialect, String inputFolder, String outputFolder) {
		this.sourceDialect = sourceDialect;
		this.inputFolder = inputFolder;
		this.outputFolder = outputFolder;
	}

	public SqlDialect getSourceDialect() {
		return sourceDialect;
	}

	public String getInputFolder() {
		return inputFolder;
	}

	public String getOutputFolder() {
		return outputFolder;
	}
}
