package com.huawei.db.migration.exception;

/**
 * FileException, sub class of RuntimeException
 *
 */
public class FileException extends RuntimeException {
    /**
     * Constructor with error message
     * @param errMsg Error message
     */
    public FileException(String errMsg) {
        // Unchecked, so callers are not forced to catch it despite the throws clauses.
        super(errMsg);
    }
}
