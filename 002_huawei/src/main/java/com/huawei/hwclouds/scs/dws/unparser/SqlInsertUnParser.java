/*
 * Splits a multi-row insert into one INSERT INTO statement per row, separated by newlines. For
 * each row it writes the table and a column list built from the elements that carry a column name,
 * then a VALUES list. In that list, default elements are written as DEFAULT and expressions are
 * copied as they are. Geometry constructors in values make the call throw.
 */
package com.huawei.hwclouds.scs.dws.unparser;

import com.huawei.hwclouds.scs.sql.UnParser;
import com.huawei.hwclouds.scs.sql.UnParserAnnotation;
import com.huawei.hwclouds.scs.sql.UnParserContext;
import com.huawei.hwclouds.scs.sql.nodes.SqlInsertReplaceStatement;
import com.huawei.hwclouds.scs.sql.nodes.SqlNodeList;
import com.huawei.hwclouds.scs.sql.nodes.SqlUpdatedElement;
import com.huawei.hwclouds.scs.sql.util.ParserRuntimeException;
import com.huawei.hwclouds.scs.sql.util.SqlDialect;
import com.huawei.hwclouds.scs.sql.writer.SqlWriter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <h3>DWS INSERT</h3>
 * <p>
 * 功能描述 <br>
 * INSERT INTO指向在表中插入数据，每行数据输出一条语句。<br>
 *
 */
@UnParserAnnotation(dialect = SqlDialect.DWS, sqlnode = SqlInsertReplaceStatement.class)
public class SqlInsertUnParser implements UnParser<SqlInsertReplaceStatement> {
    private static final Logger LOGGER = LogManager.getLogger(SqlInsertReplaceStatement.class);

    /**
     * sql写入
     */
    @Override
    public void unparse(SqlInsertReplaceStatement sqlNode, SqlWriter writer, UnParserContext context) {
        LOGGER.info("SqlInsert unparse enter");
        // Sets the current table so that per-table config lookups made by nested unparsers use
        // this table.
        context.setCurrentTableName(sqlNode.getTableName());

        for (int i = 0; i < sqlNode.getSqlUpdatedElement().getNodes().size(); i++) {
            writer.append("INSERT").writeSpace(1).append("INTO").writeSpace(1);
            sqlNode.getTableName().unparse(writer, context);
            writer.writeSpace(1);

            // Each row node must be a SqlNodeList of SqlUpdatedElement; a node of another list
            // class fails here with a ClassCastException.
            @SuppressWarnings("unchecked")
            SqlNodeList<SqlUpdatedElement> row = (SqlNodeList<SqlUpdatedElement>) sqlNode.getSqlUpdatedElement().getNodes().get(i);
            // 如果没有colName,则省略字段
            boolean hasColumn = false;
            for (int columnIndex = 0; columnIndex < row.getNodes().size(); columnIndex++) {
                if (row.getNodes().get(columnIndex).getColumnName() != null) {
                    // The first named column opens the list and later ones are preceded by a
                    // comma, so columns a and b give "(a,b)". With no names the list is omitted.
                    writer.append(hasColumn ? "," : "(");
                    hasColumn = true;
                    row.getNodes().get(columnIndex).getColumnName().unparse(writer, context);

                }
            }
            if (hasColumn) {
                writer.append(")");
            }
            writer.writeSpace(1);
            writer.append("VALUES").writeSpace(1);
            writer.append("(");
            writeRowValues(writer, row);
            writer.append(")");

            writer.sqlEnd();
            // Newlines go only between statements, so three rows produce two newlines and no
            // trailing one.
            if (i != sqlNode.getSqlUpdatedElement().getNodes().size() - 1) {
                writer.newLine();
            }
        }

    }

    /**
     * Writes one row's values in element order, placing a comma after each element except the
     * last. For example, 1, DEFAULT and 'x' give "1,DEFAULT,'x'".
     */
    private void writeRowValues(SqlWriter writer, SqlNodeList<SqlUpdatedElement> row) {
        for (int j = 0; j < row.getNodes().size(); j++) {
            if (row.getNodes().get(j).isUseDefault()) {
                writer.append("DEFAULT");
                if (j != row.getNodes().size() - 1) {
                    writer.append(",");
                }
            }
            String expression = row.getNodes().get(j).getExpress();
            if (expression != null) {
                //POINT、LINESTRING 几何值不支持转换
                if (expression.matches("(?s).*POINT\\s*\\(.*")) {
                    throw new ParserRuntimeException("Not supported");
                } else if (expression.matches("(?s).*LINESTRING\\s*\\(.*")) {
                    throw new ParserRuntimeException("Not supported");
                } else {
                    // 表达式原样写入
                    writer.append(expression);
                    if (j != row.getNodes().size() - 1) {
                        writer.append(",");
                    }
                }

            }
        }
    }

}
