/*
 * Expands one ALTER TABLE node into separate statements. Each action and each independent
 * statement is unparsed into its own empty clone of the writer, and the non-empty results are
 * joined with newlines in the main writer. Action unparsers call the static alterTable to write
 * their shared prefix. The current table name is stored in the context before any child runs.
 */
package com.huawei.hwclouds.scs.dws.unparser;

import com.huawei.hwclouds.scs.sql.UnParser;
import com.huawei.hwclouds.scs.sql.UnParserAnnotation;
import com.huawei.hwclouds.scs.sql.UnParserContext;
import com.huawei.hwclouds.scs.sql.nodes.SqlAlterAction;
import com.huawei.hwclouds.scs.sql.nodes.SqlAlterTable;
import com.huawei.hwclouds.scs.sql.nodes.SqlNode;
import com.huawei.hwclouds.scs.sql.util.SqlDialect;
import com.huawei.hwclouds.scs.sql.writer.SqlWriter;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes each action of ALTER TABLE as its own statement (DWS renames a column only in a statement
 * of its own), then the independent statements such as CREATE INDEX, one a line. Actions DWS has
 * no form for (character sets, table options) are left out.
 */
@UnParserAnnotation(dialect = SqlDialect.DWS, sqlnode = SqlAlterTable.class)
public class SqlAlterTableUnParser implements UnParser<SqlAlterTable> {

    @Override
    public void unparse(SqlAlterTable sqlNode, SqlWriter writer, UnParserContext context) {
        // This must be set before the loop, because the child unparsers that may read it run
        // inside the loop.
        context.setCurrentTableName(sqlNode.getTableName());
        // Actions come first, then independent statements, and each group keeps its source order.
        List<SqlNode> statements = new ArrayList<>(sqlNode.getActions());
        for (Object independent : sqlNode.getIndependentSqls().getNodes()) {
            statements.add((SqlNode) independent);
        }
        List<String> texts = new ArrayList<>();
        for (SqlNode statement : statements) {
            // A fresh clone per statement lets an unparser write nothing, as the primary-key drop
            // does for non-row tables, without leaving a stray separator.
            SqlWriter statementWriter = writer.cloneEmpty();
            statement.unparse(statementWriter, context);
            if (!statementWriter.toSqlString().getSql().isEmpty()) {
                texts.add(statementWriter.toSqlString().getSql());
            }
        }
        // A newline goes only between texts; e.g. three texts get two newlines and no trailing
        // one.
        for (int i = 0; i < texts.size(); i++) {
            if (i > 0) {
                writer.newLine();
            }
            writer.append(texts.get(i));
        }
    }

    /**
     * Writes ALTER TABLE &lt;table&gt; of an action.
     */
    static void alterTable(SqlAlterAction action, SqlWriter writer, UnParserContext context) {
        writer.append("ALTER TABLE").writeSpace(1);
        action.getTableName().unparse(writer, context);
        writer.writeSpace(1);
    }
}
