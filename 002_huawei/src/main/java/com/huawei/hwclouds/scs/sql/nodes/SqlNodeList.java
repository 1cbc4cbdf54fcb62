/*
 * Generic ordered container of child nodes, backed by a list that is created empty and only grows.
 */
package com.huawei.hwclouds.scs.sql.nodes;

import java.util.ArrayList;
import java.util.List;

/**
 * An ordered list of nodes, written joined by the context's node list separator.
 *
 * @param <T> node type
 */
public class SqlNodeList<T extends SqlNode> implements SqlNode {
	private final List<T> nodes = new ArrayList<>();

	/**
	 * Returns the live backing list, so additions here bypass addNode but are still kept.
	 */
	public List<T> getNodes() {
		return nodes;
	}

	public void addNode(T node) {
		nodes.add(node);
	}

	/**
	 * Returns true for a list to which nothing has been added yet.
	 */
	public boolean isEmpty() {
		return nodes.isEmpty();
	}
}
