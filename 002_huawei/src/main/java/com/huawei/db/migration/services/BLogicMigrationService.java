package com.huawei.db.migration.services;

import com.huawei.db.migration.interfaces.IMigrationTaskService;

/**
 * Abstract class which define the migration template for the BLogic Migration.
 * 
 */
public abstract class BLogicMigrationService implements IMigrationTaskService {

}
