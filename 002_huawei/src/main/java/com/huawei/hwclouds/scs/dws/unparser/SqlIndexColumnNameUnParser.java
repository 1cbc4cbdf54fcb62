/*
 * Reduces an index or key column to just its column, which is handed on to that column's own
 * unparser, so CREATE INDEX and UNIQUE lists get bare names.
 */
package com.huawei.hwclouds.scs.dws.unparser;

import com.huawei.hwclouds.scs.sql.UnParser;
import com.huawei.hwclouds.scs.sql.UnParserAnnotation;
import com.huawei.hwclouds.scs.sql.UnParserContext;
import com.huawei.hwclouds.scs.sql.nodes.SqlIndexColumnName;
import com.huawei.hwclouds.scs.sql.util.SqlDialect;
import com.huawei.hwclouds.scs.sql.writer.SqlWriter;

/**
 * Writes the column of an index or key. DWS has no prefix indexes, so a prefix length is left out;
 * the generated index names rely on the column being written alone.
 */
@UnParserAnnotation(dialect = SqlDialect.DWS, sqlnode = SqlIndexColumnName.class)
public class SqlIndexColumnNameUnParser implements UnParser<SqlIndexColumnName> {

    @Override
    public void unparse(SqlIndexColumnName sqlNode, SqlWriter writer, UnParserContext context) {
        // Only getColumn is written, so any other data on the node, such as a prefix length, is
        // dropped.
        sqlNode.getColumn().unparse(writer, context);
    }
}
