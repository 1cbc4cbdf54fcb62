/*
 * Writes a primary key constraint only when the current table's orientation is ROW, which is also
 * the default. For any other orientation nothing is written. A comma list separator is set for the
 * column list and then reset.
 */
package com.huawei.hwclouds.scs.dws.unparser;

import com.huawei.hwclouds.scs.sql.UnParser;
import com.huawei.hwclouds.scs.sql.UnParserAnnotation;
import com.huawei.hwclouds.scs.sql.UnParserContext;
import com.huawei.hwclouds.scs.sql.config.ConvertConfig;
import com.huawei.hwclouds.scs.sql.nodes.SqlPKeyTableConstraint;
import com.huawei.hwclouds.scs.sql.util.SqlDialect;
import com.huawei.hwclouds.scs.sql.writer.SqlWriter;

/**
 * <h3>表主健写入</h3>
 * 仅行存表输出主键约束
 */
@UnParserAnnotation(dialect = SqlDialect.DWS, sqlnode = SqlPKeyTableConstraint.class)
public class SqlPKeyTableConstraintUnParser implements UnParser<SqlPKeyTableConstraint> {

    @Override
    public void unparse(SqlPKeyTableConstraint sqlNode, SqlWriter writer, UnParserContext context) {
        // The config is looked up by the current table's identifier, which must already be in the
        // context.
        ConvertConfig config = writer.getConfig(context.getCurrentTableName().getTableName().getIdentifier());
        // The comma applies while the index columns are unparsed, so columns id and name give
        // "id,name".
        context.setNodeListSeparator(",");
        if (config.getStringValue("table.orientation", "ROW").equalsIgnoreCase("ROW")) {
            if (sqlNode.getIndexName() != null) {
                writer.append("CONSTRAINT").writeSpace(1);
                sqlNode.getIndexName().unparse(writer, context);
                writer.writeSpace(1);
            }
            // A full example is "CONSTRAINT pk PRIMARY KEY BTREE (id,name)"; the index type text
            // is appended as stored.
            writer.append("PRIMARY KEY").writeSpace(1);
            if (sqlNode.getIndexType() != null) {
                writer.append(sqlNode.getIndexType()).writeSpace(1);
            }
            writer.append("(");
            sqlNode.getIndexColumns().unparse(writer, context);
            writer.append(")");
        }
        // Restores the separator on both the row and non-row paths.
        context.resetNodeListSeparator();
    }
}
