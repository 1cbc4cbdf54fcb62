/*
 * Writes only the key = value pair for the compression table option; any enclosing WITH list and
 * the separators come from the caller.
 */
package com.huawei.hwclouds.scs.dws.unparser;

import com.huawei.hwclouds.scs.sql.UnParser;
import com.huawei.hwclouds.scs.sql.UnParserAnnotation;
import com.huawei.hwclouds.scs.sql.UnParserContext;
import com.huawei.hwclouds.scs.sql.nodes.SqlTableOptionCompress;
import com.huawei.hwclouds.scs.sql.util.SqlDialect;
import com.huawei.hwclouds.scs.sql.writer.SqlWriter;

/**
 * Writes the WITH entry COMPRESSION = &lt;value&gt;.
 */
@UnParserAnnotation(dialect = SqlDialect.DWS, sqlnode = SqlTableOptionCompress.class)
public class SqlTableOptionCompressUnParser implements UnParser<SqlTableOptionCompress> {

    @Override
    public void unparse(SqlTableOptionCompress sqlNode, SqlWriter writer, UnParserContext context) {
        // The output text is whatever getValue returns, so the DWS spelling comes from that value,
        // not from this class.
        writer.append("COMPRESSION").writeSpace(1).append("=").writeSpace(1).append(sqlNode.getCompress().getValue());
    }
}
