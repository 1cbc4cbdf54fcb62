/*
 * Resolves the schema prefix of a table reference from the per-table config, keyed by the bare
 * table identifier, then writes the table identifier through its own unparser. Unparsers that
 * write a table, such as those for CREATE INDEX and UPDATE, come through here, so these schema
 * rules apply to every statement that names a table this way.
 */
package com.huawei.hwclouds.scs.dws.unparser;

import com.huawei.hwclouds.scs.dws.DWSConfig;
import com.huawei.hwclouds.scs.sql.UnParser;
import com.huawei.hwclouds.scs.sql.UnParserAnnotation;
import com.huawei.hwclouds.scs.sql.UnParserContext;
import com.huawei.hwclouds.scs.sql.config.ConvertConfig;
import com.huawei.hwclouds.scs.sql.nodes.SqlTableName;
import com.huawei.hwclouds.scs.sql.util.SqlDialect;
import com.huawei.hwclouds.scs.sql.writer.SqlWriter;

/**
 * Writes [schema.]table. The schema is table.schema when set; else the MySQL database when
 * table.databaseAsSchema is true (the default); else table.defaultSchema when set. A temporary
 * table gets no schema.
 */
@UnParserAnnotation(dialect = SqlDialect.DWS, sqlnode = SqlTableName.class)
public class SqlTableNameUnParser implements UnParser<SqlTableName> {

    @Override
    public void unparse(SqlTableName sqlNode, SqlWriter writer, UnParserContext context) {
        ConvertConfig config = writer.getConfig(sqlNode.getTableName().getIdentifier());
        // A temporary table skips all three schema sources and is written bare.
        if (!sqlNode.isTemporaryTable()) {
            String schema = config.getStringValue(DWSConfig.TABLE_SCHEMA, "");
            // Any value other than true, ignoring case, turns the database fallback off; "TRUE"
            // keeps it and "yes" does not.
            boolean databaseAsSchema = config.getStringValue(DWSConfig.TABLE_DATABASE_AS_SCHEMA, "true")
                    .equalsIgnoreCase("true");
            if (!schema.isEmpty()) {
                writer.append(schema).append(".");
            } else if (databaseAsSchema && sqlNode.getDatabaseName() != null) {
                sqlNode.getDatabaseName().unparse(writer, context);
                writer.append(".");
            } else if (!config.getStringValue(DWSConfig.TABLE_DEFAULT_SCHEMA, "").isEmpty()) {
                writer.append(config.getStringValue(DWSConfig.TABLE_DEFAULT_SCHEMA)).append(".");
            }
        }
        sqlNode.getTableName().unparse(writer, context);
    }
}
