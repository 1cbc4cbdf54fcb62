/*
 * Generic list writer for any node list. It filters each element through unsupported(writer),
 * hands the rest to their own unparsers, and places the context's current separator only between
 * elements that were actually written.
 */
package com.huawei.hwclouds.scs.dws.unparser;

import com.huawei.hwclouds.scs.sql.UnParser;
import com.huawei.hwclouds.scs.sql.UnParserAnnotation;
import com.huawei.hwclouds.scs.sql.UnParserContext;
import com.huawei.hwclouds.scs.sql.nodes.SqlNode;
import com.huawei.hwclouds.scs.sql.nodes.SqlNodeList;
import com.huawei.hwclouds.scs.sql.util.SqlDialect;
import com.huawei.hwclouds.scs.sql.writer.SqlWriter;

/**
 * Writes the nodes of a list joined by the context's separator. Nodes DWS does not support are
 * left out together with their separator.
 */
@UnParserAnnotation(dialect = SqlDialect.DWS, sqlnode = SqlNodeList.class)
public class SqlNodeListUnParser implements UnParser<SqlNodeList<?>> {

    @Override
    public void unparse(SqlNodeList<?> sqlNode, SqlWriter writer, UnParserContext context) {
        // Read once: a node may set and reset the separator for its own lists.
        String separator = context.getNodeListSeparator();
        // The flag counts written nodes, not visited ones. With [a, X, b] where X is unsupported,
        // the output is "a, b", with no leading or doubled separator. An empty or all-unsupported
        // list writes nothing.
        boolean first = true;
        for (SqlNode node : sqlNode.getNodes()) {
            if (node.unsupported(writer)) {
                continue;
            }
            if (!first) {
                writer.append(separator);
            }
            node.unparse(writer, context);
            first = false;
        }
    }
}
