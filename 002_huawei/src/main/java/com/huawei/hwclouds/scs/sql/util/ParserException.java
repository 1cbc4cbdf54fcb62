/*
 * Checked error type of the converter, carrying a message and, when there is one, the exception
 * that caused it.
 */
package com.huawei.hwclouds.scs.sql.util;

/**
 * Checked exception of the MySQL-to-DWS converter: bad arguments, unreadable configuration or a
 * statement that can not be parsed.
 */
public class ParserException extends Exception {

    /**
     * Fixed serial version for this Serializable exception.
     */
    private static final long serialVersionUID = 1L;

    /**
     * @param message error message
     */
    public ParserException(String message) {
        super(message);
    }

    /**
     * @param message error message
     * @param cause the error behind it
     */
    public ParserException(String message, Throwable cause) {
        super(message, cause);
    }
}
