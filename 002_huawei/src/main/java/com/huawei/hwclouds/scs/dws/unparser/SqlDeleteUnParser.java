/*
 * Writes a DELETE FROM statement for the node's table, adds the WHERE text when present, and ends
 * the statement. The current table is placed in the context before the name is unparsed.
 */
package com.huawei.hwclouds.scs.dws.unparser;

import com.huawei.hwclouds.scs.sql.UnParser;
import com.huawei.hwclouds.scs.sql.UnParserAnnotation;
import com.huawei.hwclouds.scs.sql.UnParserContext;
import com.huawei.hwclouds.scs.sql.nodes.SqlDeleteStatement;
import com.huawei.hwclouds.scs.sql.util.SqlDialect;
import com.huawei.hwclouds.scs.sql.writer.SqlWriter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <h3>DELETE UnParser</h3>
 * <p>
 * 注：UsingClause 不做转换
 * <p>
 * 输出 DELETE FROM 表名，存在 where_condition 时追加 WHERE 条件。<br>
 *
 */
@UnParserAnnotation(dialect = SqlDialect.DWS, sqlnode = SqlDeleteStatement.class)
public class SqlDeleteUnParser implements UnParser<SqlDeleteStatement> {
    private static final Logger LOGGER = LogManager.getLogger(SqlDeleteStatement.class);

    @Override
    public void unparse(SqlDeleteStatement delete, SqlWriter writer, UnParserContext context) {
        // Stores the table in the context first, so that later unparsers that look up per-table
        // config find this table.
        context.setCurrentTableName(delete.getTableName());
        writer.append("DELETE");
        writer.writeSpace(1);
        writer.append("FROM");
        writer.writeSpace(1);
        delete.getTableName().unparse(writer, context);
        if (delete.getWhereClause() != null) {
            // The WHERE text is appended unchanged, with single spaces around the keyword.
            writer.writeSpace(1).append("WHERE").writeSpace(1).append(delete.getWhereClause());
        }

        //此处不做UsingClause转换
        writer.sqlEnd();

    }
}
