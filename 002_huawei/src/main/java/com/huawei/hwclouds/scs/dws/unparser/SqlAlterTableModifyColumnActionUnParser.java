/*
 * Emits one ALTER TABLE statement whose comma-separated ALTER COLUMN clauses set a column's type,
 * nullability and default. The static alterColumn does this work for modify actions and, when
 * called by the change unparser, for change actions. It always addresses the column by the
 * definition's name. The default is always either set or dropped, so a default that the new
 * definition does not state is removed.
 */
package com.huawei.hwclouds.scs.dws.unparser;

import com.huawei.hwclouds.scs.sql.UnParser;
import com.huawei.hwclouds.scs.sql.UnParserAnnotation;
import com.huawei.hwclouds.scs.sql.UnParserContext;
import com.huawei.hwclouds.scs.sql.nodes.SqlAlterAction;
import com.huawei.hwclouds.scs.sql.nodes.SqlAlterTableModifyColumnAction;
import com.huawei.hwclouds.scs.sql.nodes.SqlColumnDefinition;
import com.huawei.hwclouds.scs.sql.util.SqlDialect;
import com.huawei.hwclouds.scs.sql.writer.SqlWriter;

/**
 * Writes MODIFY as ALTER TABLE t ALTER COLUMN c TYPE &lt;type&gt;, with SET or DROP NOT NULL when
 * NOT NULL or NULL is given, and SET DEFAULT, or DROP DEFAULT when the new definition has none.
 * FIRST and AFTER are left out.
 */
@UnParserAnnotation(dialect = SqlDialect.DWS, sqlnode = SqlAlterTableModifyColumnAction.class)
public class SqlAlterTableModifyColumnActionUnParser implements UnParser<SqlAlterTableModifyColumnAction> {

    @Override
    public void unparse(SqlAlterTableModifyColumnAction sqlNode, SqlWriter writer, UnParserContext context) {
        alterColumn(sqlNode, sqlNode.getColumnDefinition(), writer, context);
    }

    static void alterColumn(SqlAlterAction action, SqlColumnDefinition column, SqlWriter writer,
            UnParserContext context) {
        SqlAlterTableUnParser.alterTable(action, writer, context);
        // The TYPE clause is always written, even when only nullability or the default changes.
        alterColumnName(column, writer, context).append("TYPE").writeSpace(1);
        column.getDataType().unparse(writer, context);
        // getNotNull has three states: null means nullability was not stated, so no clause is
        // written; true gives SET NOT NULL and false gives DROP NOT NULL.
        if (column.getNotNull() != null) {
            writer.append(",").writeSpace(1);
            alterColumnName(column, writer, context).append(column.getNotNull() ? "SET" : "DROP").append(" NOT NULL");
        }
        writer.append(",").writeSpace(1);
        alterColumnName(column, writer, context);
        // This clause is unconditional; e.g. c INT with no default yields ALTER COLUMN c TYPE INT,
        // ALTER COLUMN c DROP DEFAULT.
        if (column.getDefaultValue() != null) {
            writer.append("SET DEFAULT").writeSpace(1).append(column.getDefaultValue());
        } else {
            writer.append("DROP DEFAULT");
        }
        writer.sqlEnd();
    }

    /**
     * Writes ALTER COLUMN, the name and a trailing space, then returns the writer so callers can
     * chain the clause keyword.
     */
    private static SqlWriter alterColumnName(SqlColumnDefinition column, SqlWriter writer, UnParserContext context) {
        writer.append("ALTER COLUMN").writeSpace(1);
        column.getColumnName().unparse(writer, context);
        return writer.writeSpace(1);
    }
}
