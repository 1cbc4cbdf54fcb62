package com.huawei.db.migration.replacer;

/**
 * Interface which is responsible to resolve token.
 * 
 */

public interface ITokenResolver {
	/**
	 * Resolve Token.
	 * @param token input token.
	 * @return String
	 */
    String resolveToken(String token);
}
