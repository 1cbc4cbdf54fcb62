/*
 * Keeps string keys and values in insertion order behind the map interface, and expands ${name}
 * markers in a query pattern. doSqlReplacement streams the pattern through a TokenReplacingReader,
 * which asks a MapTokenResolver built over this same map for each marker's value. The map is
 * filled with put or putAll before doSqlReplacement is called.
 */
package com.huawei.db.migration.replacer;

import com.huawei.db.migration.exception.MigrationServiceException;
import com.huawei.db.migration.interfaces.IReplacerMap;
import com.huawei.db.migration.util.ErrorLoggerUtility;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class which act as a replacement map for the DSC.
 * 
 */

public class ReplacerMap implements IReplacerMap {
    private static final Logger logger =
            LogManager.getLogger(ReplacerMap.class);
    
    /**
     * Backing map that every Map method here delegates to; being a LinkedHashMap, keySet, values
     * and entrySet iterate in insertion order.
     */
    private Map<String, String> mInstance = null;

	public ReplacerMap() {
		// 10 is only the initial capacity; the map grows as entries are added.
		mInstance = new LinkedHashMap<String, String>(10);
	}

	@Override
	public boolean containsKey(final Object key) {
		return mInstance.containsKey(key);
	}

	@Override
	public String doSqlReplacement(final String replacementPattern)
			throws MigrationServiceException {
		String outputQuery = null;
		Reader reader = null;
		try {
			Reader src = new StringReader(replacementPattern);
			// The resolver is handed this map itself.
			MapTokenResolver resolver = new MapTokenResolver(this);
			reader = new TokenReplacingReader(src, resolver);
			StringBuffer sb = null;
			sb = new StringBuffer();
			// Reads one char at a time until -1, so the buffer receives text that already has its
			// markers expanded; a name the resolver cannot resolve comes back as the literal
			// ${name}.
			int data = reader.read();
			int charMaxVal = Character.MAX_VALUE;
			while (data != -1) {
				if (data <= charMaxVal) {
					sb.append((char) data);
				}
				data = reader.read();
			}
			outputQuery = sb.toString();
		} catch (IOException e) {
			logger.error(ErrorLoggerUtility.getExceptionDetails(e)
					+ " IO Error occurred reading the query string. ");
			// The IOException is logged and replaced, so callers see only a
			// MigrationServiceException with a fixed message and no cause.
			throw new MigrationServiceException(
					"Error occurred while framing output replacement query");
		} finally {
			// Closing the token reader closes the PushbackReader and the StringReader beneath it;
			// a failure here is only logged, so the built result is still returned.
			if(null != reader){
				try {
					reader.close();
				} catch (IOException e) {
					logger.error(ErrorLoggerUtility.getExceptionDetails(e)
							+ " Error occurred while closing the reader object");
				}
			}			
		}
				
		return outputQuery;		
	}
    
    @Override
	public Set<Map.Entry<String, String>> entrySet() {
		return mInstance.entrySet();
	}

	@Override
	public void clear() {
		mInstance.clear();
	}



	@Override
	public boolean containsValue(final Object value) {
		return mInstance.containsValue(value);
	}

	@Override
	public boolean isEmpty() {
		return mInstance.isEmpty();
	}

	@Override
	public String get(final Object key) {
		return mInstance.get(key);
	}

	@Override
	public Set<String> keySet() {
		return mInstance.keySet();
	}

	@Override
	public void putAll(final Map<? extends String, ? extends String> mapObj) {
		mInstance.putAll(mapObj);
	}

	@Override
	public Collection<String> values() {
		return mInstance.values();
	}

	@Override
	public int size() {
		return mInstance.size();
	}

	@Override
	public String remove(final Object key) {
		return mInstance.remove(key);
	}

	@Override
	public String put(final String key, final String value) {
		return mInstance.put(key, value);
	}

}
