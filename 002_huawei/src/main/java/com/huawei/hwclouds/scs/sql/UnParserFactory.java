/*
 * Holds a process-wide registry of unparsers, filled once in the static initializer. Lookups try
 * the exact key first, then walk the superclass chain. Each answer is cached under the class that
 * was asked for, so every later lookup is a single map hit.
 */
package com.huawei.hwclouds.scs.sql;

import com.huawei.hwclouds.scs.sql.nodes.SqlNode;
import com.huawei.hwclouds.scs.sql.util.ParserRuntimeException;
import com.huawei.hwclouds.scs.sql.util.SqlDialect;

import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Finds the unparser of a node class for a dialect. The unparsers are the {@link UnParser}
 * services listed in META-INF/services, each keyed by its {@link UnParserAnnotation}. A node class
 * without its own unparser takes the one of its nearest superclass, at last the one registered for
 * {@link SqlNode}.
 */
public final class UnParserFactory {
	private static final Logger LOGGER = LogManager.getLogger(UnParserFactory.class);

	private static final Map<String, UnParser> UNPARSERS = new ConcurrentHashMap<>();

	static {
		// A service class without the annotation is logged and skipped rather than failing the
		// static initializer.
		for (UnParser unParser : ServiceLoader.load(UnParser.class, UnParserFactory.class.getClassLoader())) {
			UnParserAnnotation annotation = unParser.getClass().getAnnotation(UnParserAnnotation.class);
			if (annotation == null) {
				LOGGER.warn("Unparser {} has no UnParserAnnotation and is skipped", unParser.getClass().getName());
				continue;
			}
			// Duplicate keys overwrite, so the last service loaded for a dialect and node class
			// wins.
			UNPARSERS.put(key(annotation.sqlnode(), annotation.dialect()), unParser);
		}
	}

	private UnParserFactory() {
	}

	private static String key(Class<?> nodeClass, SqlDialect dialect) {
		// The key is the dialect's string form, a colon, then the class's binary name, so the same
		// class under two dialects gives two keys.
		return dialect + ":" + nodeClass.getName();
	}

	/**
	 * @return the unparser for the node class and dialect, never null
	 * @throws ParserRuntimeException when the dialect has no unparser for the class
	 */
	public static UnParser getUnParser(Class<? extends SqlNode> nodeClass, SqlDialect dialect) {
		UnParser unParser = UNPARSERS.get(key(nodeClass, dialect));
		if (unParser != null) {
			return unParser;
		}
		Class<?> superClass = nodeClass.getSuperclass();
		// For example, with C extending B extending SqlNode and only SqlNode registered, C
		// resolves through B to SqlNode, and the result is cached for both B and C. When the
		// superclass is not a SqlNode, the SqlNode entry is used directly.
		if (superClass != null && SqlNode.class.isAssignableFrom(superClass)) {
			unParser = getUnParser(superClass.asSubclass(SqlNode.class), dialect);
		} else {
			unParser = UNPARSERS.get(key(SqlNode.class, dialect));
		}
		if (unParser == null) {
			throw new ParserRuntimeException("No unparser for " + nodeClass.getName() + " in " + dialect);
		}
		// ConcurrentHashMap lets lookups from several threads add cache entries without corrupting
		// the map.
		UNPARSERS.put(key(nodeClass, dialect), unParser);
		return unParser;
	}
}
