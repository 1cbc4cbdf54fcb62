/*
 * Writes the inner text of one partition bound, leaving the surrounding parentheses to
 * SqlPartitionDefinitionUnParser.
 */
package com.huawei.hwclouds.scs.dws.unparser;

import com.huawei.hwclouds.scs.sql.UnParser;
import com.huawei.hwclouds.scs.sql.UnParserAnnotation;
import com.huawei.hwclouds.scs.sql.UnParserContext;
import com.huawei.hwclouds.scs.sql.nodes.SqlPartitionDefinerAtom;
import com.huawei.hwclouds.scs.sql.util.SqlDialect;
import com.huawei.hwclouds.scs.sql.writer.SqlWriter;

/**
 * Writes a partition bound or list value: MAXVALUE, a value, or (value, value) for a vector.
 */
@UnParserAnnotation(dialect = SqlDialect.DWS, sqlnode = SqlPartitionDefinerAtom.class)
public class SqlPartitionDefinerAtomUnParser implements UnParser<SqlPartitionDefinerAtom> {

    @Override
    public void unparse(SqlPartitionDefinerAtom sqlNode, SqlWriter writer, UnParserContext context) {
        if (sqlNode.isMaxValue()) {
            writer.append("MAXVALUE");
        } else if (sqlNode.getValues().size() == 1) {
            // The values are raw strings appended as they are. For example, ["10"] gives 10 and
            // ["10", "'a'"] gives (10, 'a'). An empty list also falls to the else branch and
            // writes ().
            writer.append(sqlNode.getValues().get(0));
        } else {
            writer.append("(").append(String.join(", ", sqlNode.getValues())).append(")");
        }
    }
}
