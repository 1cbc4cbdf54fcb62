/*
 * Answers token lookups from the map it was given, held by reference, so entries added to the map
 * later are also found.
 */
package com.huawei.db.migration.replacer;

import java.util.Map;

/**
 * Resolves ${name} tokens against a map of named query parts.
 */
public class MapTokenResolver implements ITokenResolver {

	private final Map<String, String> tokenMap;

	/**
	 * @param tokenMap named query parts
	 */
	public MapTokenResolver(Map<String, String> tokenMap) {
		this.tokenMap = tokenMap;
	}

	/**
	 * @param token token name
	 * @return its value, null when the map does not hold it
	 */
	@Override
	public String resolveToken(String token) {
		return tokenMap.get(token);
	}
}
