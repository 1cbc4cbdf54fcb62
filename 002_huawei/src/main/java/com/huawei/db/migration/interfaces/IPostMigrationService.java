package com.huawei.db.migration.interfaces;

import java.util.List;
import java.util.Set;

/**
 * Post migration service: rewrites already converted statements with what the whole run learnt.
 */
public interface IPostMigrationService {
	/**
	 * @param fileName converted file
	 * @param inputStatements its statements
	 * @param packageChanges names to look for
	 * @param changeType kind of change
	 * @return rewritten statements
	 */
	List<String> handlePostMigration(String fileName, List<String> inputStatements, Set<String> packageChanges,
			String changeType);
}
