/*
 * Drops a table's primary key by deriving the constraint name from the table name, after checking
 * the per-table conversion config for the storage orientation. Only row orientation produces
 * output, and it is also the default when the key is absent. Any other value leaves this action's
 * writer empty, so the table unparser skips it.
 */
package com.huawei.hwclouds.scs.dws.unparser;

import com.huawei.hwclouds.scs.sql.UnParser;
import com.huawei.hwclouds.scs.sql.UnParserAnnotation;
import com.huawei.hwclouds.scs.sql.UnParserContext;
import com.huawei.hwclouds.scs.sql.config.ConvertConfig;
import com.huawei.hwclouds.scs.sql.nodes.SqlAlterTableDropPrimaryKeyAction;
import com.huawei.hwclouds.scs.sql.nodes.SqlIdentifier;
import com.huawei.hwclouds.scs.sql.util.SqlDialect;
import com.huawei.hwclouds.scs.sql.writer.SqlWriter;

/**
 * Writes ALTER TABLE t DROP CONSTRAINT t_pkey;, the name DWS gives the unnamed primary key that
 * CREATE TABLE writes. Column-store tables get no primary key, so nothing is written for them.
 */
@UnParserAnnotation(dialect = SqlDialect.DWS, sqlnode = SqlAlterTableDropPrimaryKeyAction.class)
public class SqlAlterTableDropPrimaryKeyActionUnParser implements UnParser<SqlAlterTableDropPrimaryKeyAction> {

    @Override
    public void unparse(SqlAlterTableDropPrimaryKeyAction sqlNode, SqlWriter writer, UnParserContext context) {
        SqlIdentifier table = sqlNode.getTableName().getTableName();
        ConvertConfig config = writer.getConfig(table.getIdentifier());
        // The comparison ignores case, so row and ROW both pass, while e.g. COLUMN returns without
        // writing anything.
        if (!config.getStringValue("table.orientation", "ROW").equalsIgnoreCase("ROW")) {
            return;
        }
        SqlAlterTableUnParser.alterTable(sqlNode, writer, context);
        writer.append("DROP CONSTRAINT").writeSpace(1);
        // The name is the table identifier plus _pkey and keeps the table's quoting; e.g. orders
        // gives orders_pkey.
        new SqlIdentifier(table.getIdentifier() + "_pkey", table.isQuoted()).unparse(writer, context);
        writer.sqlEnd();
    }
}
