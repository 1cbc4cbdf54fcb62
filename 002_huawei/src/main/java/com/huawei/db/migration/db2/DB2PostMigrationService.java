/*
 * Post-migration step for this dialect that returns the same input list it was given, ignoring the
 * file name, package changes and task.
 */
package com.huawei.db.migration.db2;

import com.huawei.db.migration.exception.MigrationServiceException;
import com.huawei.db.migration.interfaces.IPostMigrationService;

import java.util.List;
import java.util.Set;

/**DB2 post migration process implementation
 */
public class DB2PostMigrationService implements IPostMigrationService {

    @Override
    public List<String> handlePostMigration(String fileName, List<String> inputStatements, Set<String> packageChanges,
            String task) throws MigrationServiceException {
        return inputStatements;
    }
}
