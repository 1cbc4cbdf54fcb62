/*
 * Turns an add-column action into one statement: the shared ALTER TABLE prefix, the ADD COLUMN
 * keyword, the column definition unparsed by its own node, and a statement end.
 */
package com.huawei.hwclouds.scs.dws.unparser;

import com.huawei.hwclouds.scs.sql.UnParser;
import com.huawei.hwclouds.scs.sql.UnParserAnnotation;
import com.huawei.hwclouds.scs.sql.UnParserContext;
import com.huawei.hwclouds.scs.sql.nodes.SqlAlterTableAddColumnAction;
import com.huawei.hwclouds.scs.sql.util.SqlDialect;
import com.huawei.hwclouds.scs.sql.writer.SqlWriter;

/**
 * Writes ALTER TABLE t ADD COLUMN &lt;column&gt;;. DWS adds columns at the end, so FIRST and AFTER
 * are left out.
 */
@UnParserAnnotation(dialect = SqlDialect.DWS, sqlnode = SqlAlterTableAddColumnAction.class)
public class SqlAlterTableAddColumnActionUnParser implements UnParser<SqlAlterTableAddColumnAction> {

    @Override
    public void unparse(SqlAlterTableAddColumnAction sqlNode, SqlWriter writer, UnParserContext context) {
        SqlAlterTableUnParser.alterTable(sqlNode, writer, context);
        writer.append("ADD COLUMN").writeSpace(1);
        // The definition node writes the column's name, type and constraints itself, so this class
        // adds only the keyword around it.
        sqlNode.getColumnDefinition().unparse(writer, context);
        // Closing the statement here lets the table unparser join this text with the other
        // actions, one per line.
        writer.sqlEnd();
    }
}
