/*
 * Unchecked exception that holds only a message, so services can stop a step without declaring it.
 */
package com.huawei.db.migration.exception;

/**
 * MigrationServiceException, sub class of RuntimeException, raised when a migration step can not
 * go on
 *
 */
public class MigrationServiceException extends RuntimeException {
	/**
	 * Constructor with error message
	 * @param errMsg Error message
	 */
	public MigrationServiceException(String errMsg) {
		super(errMsg);
	}
}
