/*
 * Writes an UPDATE statement. It sets the current table in the shared context first, then writes
 * the table through the table name unparser so the schema rules apply. After that come the SET
 * list and the optional WHERE, and sqlEnd closes the statement.
 */
package com.huawei.hwclouds.scs.dws.unparser;

import com.huawei.hwclouds.scs.sql.UnParser;
import com.huawei.hwclouds.scs.sql.UnParserAnnotation;
import com.huawei.hwclouds.scs.sql.UnParserContext;
import com.huawei.hwclouds.scs.sql.nodes.SqlUpdate;
import com.huawei.hwclouds.scs.sql.nodes.SqlUpdatedElement;
import com.huawei.hwclouds.scs.sql.util.SqlDialect;
import com.huawei.hwclouds.scs.sql.writer.SqlWriter;

/**
 * Writes UPDATE table [AS alias] SET column = value, ... [WHERE condition];. DWS has no IGNORE,
 * so it is left out; the condition is written as held on the node.
 */
@UnParserAnnotation(dialect = SqlDialect.DWS, sqlnode = SqlUpdate.class)
public class SqlUpdateUnParser implements UnParser<SqlUpdate> {

    @Override
    public void unparse(SqlUpdate sqlNode, SqlWriter writer, UnParserContext context) {
        // Set before any nested unparse so that nodes reading the context see this table; it stays
        // set after the statement ends.
        context.setCurrentTableName(sqlNode.getTableName());
        writer.append("UPDATE").writeSpace(1);
        sqlNode.getTableName().unparse(writer, context);
        if (sqlNode.getTableNameAlias() != null) {
            writer.writeSpace(1).append("AS").writeSpace(1);
            sqlNode.getTableNameAlias().unparse(writer, context);
        }
        writer.writeSpace(1).append("SET").writeSpace(1);
        for (int i = 0; i < sqlNode.getUpdateColumns().getNodes().size(); i++) {
            SqlUpdatedElement element = sqlNode.getUpdateColumns().getNodes().get(i);
            // Assignments are joined with ", " here rather than through the context separator.
            if (i > 0) {
                writer.append(",").writeSpace(1);
            }
            element.getColumnName().unparse(writer, context);
            writer.writeSpace(1).append("=").writeSpace(1);
            // isUseDefault wins over any expression; otherwise the expression string is appended
            // raw, so column a with expression a + 1 gives a = a + 1.
            writer.append(element.isUseDefault() ? "DEFAULT" : element.getExpress());
        }
        if (sqlNode.getWhereClause() != null) {
            writer.writeSpace(1).append("WHERE").writeSpace(1).append(sqlNode.getWhereClause());
        }
        writer.sqlEnd();
    }
}
