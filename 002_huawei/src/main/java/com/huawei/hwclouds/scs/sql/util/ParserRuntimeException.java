/*
 * Unchecked counterpart of ParserException, so conversion code can fail without declaring the
 * exception.
 */
package com.huawei.hwclouds.scs.sql.util;

/**
 * Unchecked exception for configuration and conversion errors, e.g. a statement the target
 * dialect does not support.
 */
public class ParserRuntimeException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public ParserRuntimeException(String message) {
		super(message);
	}

	/**
	 * Passes the underlying exception on, so the log shows the original error.
	 */
	public ParserRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}
}
