/*
 * Turns one column definition node into DWS column text by chaining the name, the type and the
 * optional clauses onto the shared writer. The name and the type are handed to their own
 * unparsers. The PRIMARY KEY choice reads the per-table config through the context's current
 * table, so a statement unparser must set that table before any column is written.
 */
package com.huawei.hwclouds.scs.dws.unparser;

import com.huawei.hwclouds.scs.sql.UnParser;
import com.huawei.hwclouds.scs.sql.UnParserAnnotation;
import com.huawei.hwclouds.scs.sql.UnParserContext;
import com.huawei.hwclouds.scs.sql.config.ConvertConfig;
import com.huawei.hwclouds.scs.sql.nodes.SqlColumnDefinition;
import com.huawei.hwclouds.scs.sql.util.SqlDialect;
import com.huawei.hwclouds.scs.sql.writer.SqlWriter;

/**
 * Writes a column: name, type, NOT NULL, DEFAULT, and PRIMARY KEY for a row-store table.
 * AUTO_INCREMENT and COMMENT have no DWS column form and are left out.
 */
@UnParserAnnotation(dialect = SqlDialect.DWS, sqlnode = SqlColumnDefinition.class)
public class SqlColumnDefinitionUnParser implements UnParser<SqlColumnDefinition> {

    @Override
    public void unparse(SqlColumnDefinition sqlNode, SqlWriter writer, UnParserContext context) {
        // The config is keyed by the bare table identifier taken from the context; if no current
        // table was set, getCurrentTableName returns null and this line throws a
        // NullPointerException.
        ConvertConfig config = writer.getConfig(context.getCurrentTableName().getTableName().getIdentifier());
        sqlNode.getColumnName().unparse(writer, context);
        writer.writeSpace(1);
        sqlNode.getDataType().unparse(writer, context);
        // Boolean.TRUE.equals treats a null flag as false, so an unset NOT NULL writes nothing.
        if (Boolean.TRUE.equals(sqlNode.getNotNull())) {
            writer.writeSpace(1).append("NOT NULL");
        }
        if (sqlNode.getDefaultValue() != null) {
            writer.writeSpace(1).append("DEFAULT").writeSpace(1).append(sqlNode.getDefaultValue());
        }
        // Column-store tables have no primary keys, as in SqlPKeyTableConstraintUnParser.
        if (sqlNode.isPrimaryKey() && config.getStringValue("table.orientation", "ROW").equalsIgnoreCase("ROW")) {
            writer.writeSpace(1).append("PRIMARY KEY");
        }
    }
}
