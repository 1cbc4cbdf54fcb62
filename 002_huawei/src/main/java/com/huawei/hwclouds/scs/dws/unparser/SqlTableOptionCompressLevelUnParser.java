/*
 * Writes only the key = value pair for the compress level table option, with no WITH keyword,
 * parentheses or separator, so those come from the caller.
 */
package com.huawei.hwclouds.scs.dws.unparser;

import com.huawei.hwclouds.scs.sql.UnParser;
import com.huawei.hwclouds.scs.sql.UnParserAnnotation;
import com.huawei.hwclouds.scs.sql.UnParserContext;
import com.huawei.hwclouds.scs.sql.nodes.SqlTableOptionCompressLevel;
import com.huawei.hwclouds.scs.sql.util.SqlDialect;
import com.huawei.hwclouds.scs.sql.writer.SqlWriter;

/**
 * Writes the WITH entry COMPRESSLEVEL = &lt;value&gt;.
 */
@UnParserAnnotation(dialect = SqlDialect.DWS, sqlnode = SqlTableOptionCompressLevel.class)
public class SqlTableOptionCompressLevelUnParser implements UnParser<SqlTableOptionCompressLevel> {

    @Override
    public void unparse(SqlTableOptionCompressLevel sqlNode, SqlWriter writer, UnParserContext context) {
        // The level is appended as given, with no range check here; a level of 5 gives
        // COMPRESSLEVEL = 5.
        writer.append("COMPRESSLEVEL").writeSpace(1).append("=").writeSpace(1).append(sqlNode.getCompressLevel());
    }
}
