package com.huawei.hwclouds.scs.sql.nodes;

/**
 * Options of an index or key: the access type (USING BTREE or HASH) and the comment.
 */
public class SqlIndexOptions implements SqlNode {
	private String indexType;

	private String comment;

	public String getIndexType() {
		return indexType;
	}

	public void setIndexType(String indexType) {
		this.indexType = indexType;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
