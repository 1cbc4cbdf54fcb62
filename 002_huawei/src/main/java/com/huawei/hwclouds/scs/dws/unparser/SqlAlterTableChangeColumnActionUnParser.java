/*
 * Splits a change-column action into up to two statements: an optional rename, then the type,
 * nullability and default reset shared with the modify unparser. The rename must come first,
 * because the second statement already addresses the column by its new name.
 */
package com.huawei.hwclouds.scs.dws.unparser;

import com.huawei.hwclouds.scs.sql.UnParser;
import com.huawei.hwclouds.scs.sql.UnParserAnnotation;
import com.huawei.hwclouds.scs.sql.UnParserContext;
import com.huawei.hwclouds.scs.sql.nodes.SqlAlterTableChangeColumnAction;
import com.huawei.hwclouds.scs.sql.nodes.SqlIdentifier;
import com.huawei.hwclouds.scs.sql.util.SqlDialect;
import com.huawei.hwclouds.scs.sql.writer.SqlWriter;

/**
 * Writes CHANGE as ALTER TABLE t RENAME COLUMN old TO new; when the name changes, then the new
 * definition as MODIFY writes it.
 */
@UnParserAnnotation(dialect = SqlDialect.DWS, sqlnode = SqlAlterTableChangeColumnAction.class)
public class SqlAlterTableChangeColumnActionUnParser implements UnParser<SqlAlterTableChangeColumnAction> {

    @Override
    public void unparse(SqlAlterTableChangeColumnAction sqlNode, SqlWriter writer, UnParserContext context) {
        SqlIdentifier oldName = sqlNode.getOldColumn();
        SqlIdentifier newName = sqlNode.getNewColumn().getColumnName();
        // The names differ if their text differs, compared case-sensitively, or if only one is
        // quoted; e.g. a to "a" still writes a rename, while a to a writes only the second
        // statement.
        if (!oldName.getIdentifier().equals(newName.getIdentifier()) || oldName.isQuoted() != newName.isQuoted()) {
            SqlAlterTableUnParser.alterTable(sqlNode, writer, context);
            writer.append("RENAME COLUMN").writeSpace(1);
            oldName.unparse(writer, context);
            writer.writeSpace(1).append("TO").writeSpace(1);
            newName.unparse(writer, context);
            // The newline separates the rename from the ALTER COLUMN statement that follows within
            // this action's own output.
            writer.sqlEnd().newLine();
        }
        // This runs whether or not a rename was written, so a change always restates the column's
        // type.
        SqlAlterTableModifyColumnActionUnParser.alterColumn(sqlNode, sqlNode.getNewColumn(), writer, context);
    }
}
