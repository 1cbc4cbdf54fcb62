/*
 * Appends the query part of the view written for a MERGE table and closes the statement itself
 * through sqlEnd.
 */
package com.huawei.hwclouds.scs.dws.unparser;

import com.huawei.hwclouds.scs.sql.UnParser;
import com.huawei.hwclouds.scs.sql.UnParserAnnotation;
import com.huawei.hwclouds.scs.sql.UnParserContext;
import com.huawei.hwclouds.scs.sql.nodes.SqlTableOptionUnion;
import com.huawei.hwclouds.scs.sql.util.SqlDialect;
import com.huawei.hwclouds.scs.sql.writer.SqlWriter;

/**
 * Ends the view that replaces a MERGE table: AS SELECT * FROM t1 UNION ALL SELECT * FROM t2;.
 */
@UnParserAnnotation(dialect = SqlDialect.DWS, sqlnode = SqlTableOptionUnion.class)
public class SqlTableOptionUnionUnParser implements UnParser<SqlTableOptionUnion> {

    @Override
    public void unparse(SqlTableOptionUnion sqlNode, SqlWriter writer, UnParserContext context) {
        writer.writeSpace(1).append("AS");
        for (int i = 0; i < sqlNode.getTables().size(); i++) {
            // For tables t1 and t2 the output is AS, SELECT * FROM t1, UNION ALL, SELECT * FROM
            // t2, each after the first on a new line. A single table gives no UNION ALL, and an
            // empty list leaves a bare AS followed by the statement end.
            if (i > 0) {
                writer.newLine().append("UNION ALL");
            }
            writer.newLine().append("SELECT * FROM").writeSpace(1);
            sqlNode.getTables().get(i).unparse(writer, context);
        }
        writer.sqlEnd();
    }
}
