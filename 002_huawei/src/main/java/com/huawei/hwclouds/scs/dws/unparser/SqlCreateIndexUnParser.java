/*
 * Builds a DWS CREATE INDEX statement from an index node, whether it came from a standalone
 * statement or from a key inside a table definition. It first records the index's table in the
 * shared context, then reads that table's orientation to decide on UNIQUE. It writes the name,
 * table and column list, and closes the statement itself through the writer's sqlEnd.
 */
package com.huawei.hwclouds.scs.dws.unparser;

import com.huawei.hwclouds.scs.sql.UnParser;
import com.huawei.hwclouds.scs.sql.UnParserAnnotation;
import com.huawei.hwclouds.scs.sql.UnParserContext;
import com.huawei.hwclouds.scs.sql.config.ConvertConfig;
import com.huawei.hwclouds.scs.sql.nodes.SqlCreateIndex;
import com.huawei.hwclouds.scs.sql.nodes.SqlIdentifier;
import com.huawei.hwclouds.scs.sql.util.SqlDialect;
import com.huawei.hwclouds.scs.sql.writer.SqlWriter;

/**
 * Writes CREATE [UNIQUE] INDEX name ON table (columns);. A standalone CREATE INDEX keeps its name;
 * a KEY or INDEX of CREATE TABLE or ALTER TABLE gets IDX_&lt;table&gt;_&lt;columns&gt;, because
 * MySQL names those per table and DWS names indexes per schema. UNIQUE is kept for row-store
 * tables only; FULLTEXT and SPATIAL keys become plain indexes.
 */
@UnParserAnnotation(dialect = SqlDialect.DWS, sqlnode = SqlCreateIndex.class)
public class SqlCreateIndexUnParser implements UnParser<SqlCreateIndex> {
    /**
     * indexFormat of a standalone CREATE INDEX statement.
     */
    public static final String CREATE_INDEX = "CREATE INDEX";

    @Override
    public void unparse(SqlCreateIndex sqlNode, SqlWriter writer, UnParserContext context) {
        // Set before any nested unparse, because nested unparsers that read the current table from
        // the context (such as SqlColumnDefinitionUnParser) depend on it; it is not restored
        // afterwards.
        context.setCurrentTableName(sqlNode.getTableName());
        ConvertConfig config = writer.getConfig(sqlNode.getTableName().getTableName().getIdentifier());
        writer.append("CREATE");
        // When table.orientation is unset it counts as ROW, so UNIQUE is dropped only for a table
        // whose config names another orientation.
        if (sqlNode.getSpecialType() == SqlCreateIndex.SpecialType.UNIQUE
                && config.getStringValue("table.orientation", "ROW").equalsIgnoreCase("ROW")) {
            writer.writeSpace(1).append("UNIQUE");
        }
        writer.writeSpace(1).append("INDEX").writeSpace(1);
        SqlIdentifier indexName = sqlNode.getIndexName();
        // For example, a standalone CREATE INDEX idx ON t keeps idx, while a key with any other
        // index format, or with no name at all, gets the constructed name.
        if (indexName == null || !CREATE_INDEX.equals(sqlNode.getIndexFormat())) {
            indexName = sqlNode.getConstructedIndexName(writer, context);
        }
        indexName.unparse(writer, context);
        writer.writeSpace(1).append("ON").writeSpace(1);
        sqlNode.getTableName().unparse(writer, context);
        writer.writeSpace(1).append("(");
        // The columns are written through the node list unparser, so they are joined by the
        // context's current separator.
        sqlNode.getIndexColumns().unparse(writer, context);
        writer.append(")");
        writer.sqlEnd();
    }
}
