package com.huawei.db.migration.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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


	// ---------------------------------------------------------------------------------------
	// Members used by the Teradata and Oracle query internals (and common/features)
	// ---------------------------------------------------------------------------------------


	// ---------------------------------------------------------------------------------------
	// end of members
	// ---------------------------------------------------------------------------------------
}
