/*
 * Leaf unparser that writes an identifier's text with no further delegation, quoting it only when
 * the node says it was quoted.
 */
package com.huawei.hwclouds.scs.dws.unparser;

import com.huawei.hwclouds.scs.sql.UnParser;
import com.huawei.hwclouds.scs.sql.UnParserAnnotation;
import com.huawei.hwclouds.scs.sql.UnParserContext;
import com.huawei.hwclouds.scs.sql.nodes.SqlIdentifier;
import com.huawei.hwclouds.scs.sql.util.QuoteUtils;
import com.huawei.hwclouds.scs.sql.util.SqlDialect;
import com.huawei.hwclouds.scs.sql.writer.SqlWriter;

/**
 * Writes a name: in double quotes when it was quoted in MySQL, so it keeps its case, otherwise
 * bare.
 */
@UnParserAnnotation(dialect = SqlDialect.DWS, sqlnode = SqlIdentifier.class)
public class SqlIdentifierUnParser implements UnParser<SqlIdentifier> {

    @Override
    public void unparse(SqlIdentifier sqlNode, SqlWriter writer, UnParserContext context) {
        if (sqlNode.isQuoted()) {
            writer.append(QuoteUtils.addDoubleQuote(sqlNode.getIdentifier()));
        } else {
            // Unquoted text is written unchanged, with no escaping and no case change here.
            writer.append(sqlNode.getIdentifier());
        }
    }
}
