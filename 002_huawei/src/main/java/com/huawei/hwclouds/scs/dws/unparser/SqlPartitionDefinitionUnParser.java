/*
 * Writes one entry of a PARTITION BY block: the name through its identifier unparser, the clause
 * chosen by the definition type, then the bound values in parentheses.
 * SqlPartitionDefinitionsUnParser calls it once per entry and supplies the line breaks,
 * indentation and commas.
 */
package com.huawei.hwclouds.scs.dws.unparser;

import com.huawei.hwclouds.scs.sql.UnParser;
import com.huawei.hwclouds.scs.sql.UnParserAnnotation;
import com.huawei.hwclouds.scs.sql.UnParserContext;
import com.huawei.hwclouds.scs.sql.nodes.SqlPartitionDefinition;
import com.huawei.hwclouds.scs.sql.nodes.SqlPartitionDefinition.DefinitionType;
import com.huawei.hwclouds.scs.sql.util.ParserRuntimeException;
import com.huawei.hwclouds.scs.sql.util.SqlDialect;
import com.huawei.hwclouds.scs.sql.writer.SqlWriter;

/**
 * Writes PARTITION p VALUES LESS THAN (bounds) for RANGE and PARTITION p VALUES (values) for LIST.
 * DWS has no multi-column LIST partitions and no partitions without bounds.
 */
@UnParserAnnotation(dialect = SqlDialect.DWS, sqlnode = SqlPartitionDefinition.class)
public class SqlPartitionDefinitionUnParser implements UnParser<SqlPartitionDefinition> {

    @Override
    public void unparse(SqlPartitionDefinition sqlNode, SqlWriter writer, UnParserContext context) {
        writer.append("PARTITION").writeSpace(1);
        sqlNode.getUid().unparse(writer, context);
        if (sqlNode.getDefinition() == DefinitionType.COMPARISION) {
            writer.writeSpace(1).append("VALUES LESS THAN").writeSpace(1);
        } else if (sqlNode.getDefinition() == DefinitionType.LIST_ATOM) {
            writer.writeSpace(1).append("VALUES").writeSpace(1);
        } else {
            // Any other definition type stops the whole conversion with ParserRuntimeException,
            // before the parentheses are written.
            throw new ParserRuntimeException("Not supported");
        }
        // For example, a RANGE partition p0 with bound 100 gives PARTITION p0 VALUES LESS THAN
        // (100).
        writer.append("(");
        sqlNode.getPartitionDefinerAtom().unparse(writer, context);
        writer.append(")");
    }
}
