/*
 * Writes a table-level unique constraint by listing its index columns through
 * SqlIndexColumnNameUnParser, so prefix lengths are dropped here too.
 */
package com.huawei.hwclouds.scs.dws.unparser;

import com.huawei.hwclouds.scs.sql.UnParser;
import com.huawei.hwclouds.scs.sql.UnParserAnnotation;
import com.huawei.hwclouds.scs.sql.UnParserContext;
import com.huawei.hwclouds.scs.sql.nodes.SqlIndexColumnName;
import com.huawei.hwclouds.scs.sql.nodes.SqlUKeyTableConstraint;
import com.huawei.hwclouds.scs.sql.util.SqlDialect;
import com.huawei.hwclouds.scs.sql.writer.SqlWriter;

import java.util.List;

/**
 * Writes UNIQUE (columns). The MySQL key name is left out: MySQL names keys per table, while DWS
 * names the index of a constraint per schema, so the same key name in two tables would clash.
 */
@UnParserAnnotation(dialect = SqlDialect.DWS, sqlnode = SqlUKeyTableConstraint.class)
public class SqlUKeyTableConstraintUnParser implements UnParser<SqlUKeyTableConstraint> {

    @Override
    public void unparse(SqlUKeyTableConstraint sqlNode, SqlWriter writer, UnParserContext context) {
        writer.append("UNIQUE").writeSpace(1).append("(");
        List<SqlIndexColumnName> columns = sqlNode.getIndexColumns();
        for (int i = 0; i < columns.size(); i++) {
            // Columns are joined with a bare comma, unlike the ", " node list default, so columns
            // a and b give UNIQUE (a,b); an empty list writes UNIQUE ().
            if (i > 0) {
                writer.append(",");
            }
            columns.get(i).unparse(writer, context);
        }
        writer.append(")");
    }
}
