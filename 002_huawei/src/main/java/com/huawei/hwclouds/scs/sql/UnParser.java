/*
 * Contract for every dialect unparser. unparseWithComment layers comment output over the single
 * unparse method that each implementation supplies.
 */
package com.huawei.hwclouds.scs.sql;

import com.huawei.hwclouds.scs.sql.nodes.SqlCommentNode;
import com.huawei.hwclouds.scs.sql.nodes.SqlNode;
import com.huawei.hwclouds.scs.sql.writer.SqlWriter;

/**
 * Writes one kind of node in one dialect. Implementations are stateless and carry
 * {@link UnParserAnnotation}.
 *
 * @param <T> node class written
 */
public interface UnParser<T extends SqlNode> {
	/**
	 * Appends the node's text to writer; context carries the state shared across all nodes of one
	 * conversion.
	 */
	void unparse(T node, SqlWriter writer, UnParserContext context);

	/**
	 * Writes the comments attached to the node, one a line, then the node itself.
	 */
	default void unparseWithComment(T node, SqlWriter writer, UnParserContext context) {
		if (node instanceof SqlCommentNode) {
			for (String comment : ((SqlCommentNode) node).getComments()) {
				// Each comment is written verbatim and followed by a newline, so the node text
				// always starts on a fresh line after its comments.
				writer.append(comment).newLine();
			}
		}
		unparse(node, writer, context);
	}
}
