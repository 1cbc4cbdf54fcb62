/*
 * Base of statement nodes that keep the comments written before them, in the order they were
 * added.
 */
package com.huawei.hwclouds.scs.sql.nodes;

import java.util.ArrayList;
import java.util.List;

/**
 * A statement node that carries the comment lines written before it in the script.
 */
public abstract class SqlCommentNode implements SqlNode {
	private final List<String> comments = new ArrayList<>();

	/**
	 * Returns the live list, so callers can read or change it in place.
	 */
	public List<String> getComments() {
		return comments;
	}

	public void addComment(String comment) {
		comments.add(comment);
	}
}
