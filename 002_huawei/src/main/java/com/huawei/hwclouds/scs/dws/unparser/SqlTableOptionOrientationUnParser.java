/*
 * Writes only the key = value pair for the orientation table option; any enclosing WITH list and
 * the separators come from the caller.
 */
package com.huawei.hwclouds.scs.dws.unparser;

import com.huawei.hwclouds.scs.sql.UnParser;
import com.huawei.hwclouds.scs.sql.UnParserAnnotation;
import com.huawei.hwclouds.scs.sql.UnParserContext;
import com.huawei.hwclouds.scs.sql.nodes.SqlTableOptionOrientation;
import com.huawei.hwclouds.scs.sql.util.SqlDialect;
import com.huawei.hwclouds.scs.sql.writer.SqlWriter;

/**
 * Writes the WITH entry ORIENTATION = &lt;value&gt;.
 */
@UnParserAnnotation(dialect = SqlDialect.DWS, sqlnode = SqlTableOptionOrientation.class)
public class SqlTableOptionOrientationUnParser implements UnParser<SqlTableOptionOrientation> {

    @Override
    public void unparse(SqlTableOptionOrientation sqlNode, SqlWriter writer, UnParserContext context) {
        // This writes the node's orientation, while the column and index unparsers read
        // table.orientation from config; nothing here ties the two together.
        writer.append("ORIENTATION").writeSpace(1).append("=").writeSpace(1).append(sqlNode.getOrientation().getValue());
    }
}
