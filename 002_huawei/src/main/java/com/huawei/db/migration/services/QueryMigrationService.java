package com.huawei.db.migration.services;

import com.huawei.db.migration.interfaces.IMigrationTaskService;

/**
 * Base class for query migration services.
 */
public abstract class QueryMigrationService implements IMigrationTaskService {
}
