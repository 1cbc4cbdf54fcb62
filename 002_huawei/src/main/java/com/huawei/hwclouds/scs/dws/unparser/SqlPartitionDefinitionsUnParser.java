/*
 * Emits the PARTITION BY block that follows a table body, starting on a new indented line. It
 * reads the partition function first to decide whether anything is written at all. It then writes
 * the partition columns and hands each entry to SqlPartitionDefinitionUnParser, adding the layout
 * and commas itself.
 */
package com.huawei.hwclouds.scs.dws.unparser;

import com.huawei.hwclouds.scs.sql.UnParser;
import com.huawei.hwclouds.scs.sql.UnParserAnnotation;
import com.huawei.hwclouds.scs.sql.UnParserContext;
import com.huawei.hwclouds.scs.sql.nodes.SqlPartitionDefinition;
import com.huawei.hwclouds.scs.sql.nodes.SqlPartitionDefinitions;
import com.huawei.hwclouds.scs.sql.nodes.SqlPartitionFunctionDefinition;
import com.huawei.hwclouds.scs.sql.nodes.SqlPartitionFunctionDefinition.FunctionType;
import com.huawei.hwclouds.scs.sql.util.ParserRuntimeException;
import com.huawei.hwclouds.scs.sql.util.SqlDialect;
import com.huawei.hwclouds.scs.sql.writer.SqlWriter;

/**
 * Writes PARTITION BY RANGE|LIST (columns) (partitions). HASH and KEY partitioning write nothing:
 * DISTRIBUTE BY already spreads the rows. Sub-partitions are left out. DWS partitions by columns
 * only, so a partitioning expression such as YEAR(d) is not supported.
 */
@UnParserAnnotation(dialect = SqlDialect.DWS, sqlnode = SqlPartitionDefinitions.class)
public class SqlPartitionDefinitionsUnParser implements UnParser<SqlPartitionDefinitions> {

    @Override
    public void unparse(SqlPartitionDefinitions sqlNode, SqlWriter writer, UnParserContext context) {
        SqlPartitionFunctionDefinition function = sqlNode.getPartitionFunctionDefinition();
        if (function.getType() == FunctionType.HASH || function.getType() == FunctionType.KEY) {
            // The early return writes nothing, not even the leading newline.
            return;
        }
        // Both checks run before any output, so a rejected table leaves no half-written PARTITION
        // BY; an empty partition list is rejected as well.
        if (!function.getExpressions().isEmpty() || sqlNode.getPartitionDefinition().isEmpty()) {
            throw new ParserRuntimeException("Not supported");
        }
        // The function type's enum name is written verbatim as the keyword, for example RANGE.
        writer.newLine().indentation(1).append("PARTITION BY").writeSpace(1).append(function.getType().name())
                .writeSpace(1).append("(");
        // Partition columns are joined with ", " here, independent of the context's node list
        // separator.
        for (int i = 0; i < function.getColumns().size(); i++) {
            if (i > 0) {
                writer.append(", ");
            }
            function.getColumns().get(i).unparse(writer, context);
        }
        writer.append(")").newLine().indentation(1).append("(");
        for (int i = 0; i < sqlNode.getPartitionDefinition().getNodes().size(); i++) {
            SqlPartitionDefinition definition = sqlNode.getPartitionDefinition().getNodes().get(i);
            writer.newLine().indentation(2);
            definition.unparse(writer, context);
            // For example, with three partitions commas follow entries 0 and 1 only, and each
            // entry sits on its own line at indentation 2 inside parentheses at indentation 1.
            if (i != sqlNode.getPartitionDefinition().getNodes().size() - 1) {
                writer.append(",");
            }
        }
        writer.newLine().indentation(1).append(")");
    }
}
