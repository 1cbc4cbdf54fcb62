package com.huawei.db.migration.services;

import com.huawei.db.migration.interfaces.IMigrationTaskService;

/**
 * Base class for schema migration services.
 */
public abstract class SchemaMigrationService implements IMigrationTaskService {
}
