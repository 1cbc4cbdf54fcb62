/*
 * Catch-all registered for SqlNode with Unsupported set, so UnParserFactory's superclass walk ends
 * here for any node class that has no DWS unparser of its own.
 */
package com.huawei.hwclouds.scs.dws.unparser;

import com.huawei.hwclouds.scs.sql.UnParser;
import com.huawei.hwclouds.scs.sql.UnParserAnnotation;
import com.huawei.hwclouds.scs.sql.UnParserContext;
import com.huawei.hwclouds.scs.sql.nodes.SqlNode;
import com.huawei.hwclouds.scs.sql.util.ParserRuntimeException;
import com.huawei.hwclouds.scs.sql.util.SqlDialect;
import com.huawei.hwclouds.scs.sql.writer.SqlWriter;

/**
 * Taken by every node class that has no DWS unparser of its own, e.g. MySQL table options, index
 * options and foreign keys, which DWS has no form for. Such nodes are left out of the output.
 */
@UnParserAnnotation(dialect = SqlDialect.DWS, sqlnode = SqlNode.class, Unsupported = true)
public class SqlUnsupportedUnParser implements UnParser<SqlNode> {

    /**
     * The message carries only the node's simple class name, which is enough to tell which node
     * class reached this unparser.
     */
    @Override
    public void unparse(SqlNode sqlNode, SqlWriter writer, UnParserContext context) {
        // SqlNode.unparse skips Unsupported unparsers, so this is reached only by a direct call.
        throw new ParserRuntimeException("Not supported: " + sqlNode.getClass().getSimpleName());
    }
}
