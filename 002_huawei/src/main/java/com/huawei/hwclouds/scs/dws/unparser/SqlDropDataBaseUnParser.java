/*
 * Emits either DROP SCHEMA IF EXISTS or DROP DATABASE IF EXISTS for the node's name. The choice
 * depends on the table.databaseAsSchema option in the writer's config for a null table key. Each
 * branch writes its keywords, unparses the name and ends the statement.
 */
package com.huawei.hwclouds.scs.dws.unparser;

import com.huawei.hwclouds.scs.sql.UnParser;
import com.huawei.hwclouds.scs.sql.UnParserAnnotation;
import com.huawei.hwclouds.scs.sql.UnParserContext;
import com.huawei.hwclouds.scs.sql.config.ConvertConfig;
import com.huawei.hwclouds.scs.sql.nodes.SqlDropDatabase;
import com.huawei.hwclouds.scs.sql.util.SqlDialect;
import com.huawei.hwclouds.scs.sql.writer.SqlWriter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 删除数据库<br>
 * 
 * @see com.huawei.hwclouds.scs.sql.nodes.SqlDropDatabase
 */
@UnParserAnnotation(dialect = SqlDialect.DWS, sqlnode = SqlDropDatabase.class)
public class SqlDropDataBaseUnParser implements UnParser<SqlDropDatabase> {

    private static final Logger LOGGER = LogManager.getLogger(SqlDropDataBaseUnParser.class);

    @Override
    public void unparse(SqlDropDatabase sqlNode, SqlWriter writer, UnParserContext context) {
        // Passing null asks the writer for the config that is not tied to a table.
        ConvertConfig defaultConfig = writer.getConfig(null);
        // The option defaults to "true" and is compared ignoring case, so an unset option gives
        // DROP SCHEMA, and any value other than true gives DROP DATABASE.
        if (defaultConfig.getStringValue("table.databaseAsSchema", "true").equalsIgnoreCase("true")) {
            schemaUnparser(sqlNode, writer, context);
        } else {
            databaseUnparser(sqlNode, writer, context);
        }
    }

    /**
     * unparser databaseAsSchema为true的情况
     * @param sqlNode
     * @param writer
     * @param context
     */
    public void schemaUnparser(SqlDropDatabase sqlNode, SqlWriter writer, UnParserContext context) {
        // 删除关键字
        writer.append("DROP").writeSpace(1).append("SCHEMA").writeSpace(1).append("IF").writeSpace(1)
                .append("EXISTS").writeSpace(1);
        // 数据库名
        sqlNode.getName().unparse(writer, context);
        // Closes the single DROP statement after the name.
        writer.sqlEnd();
    }

    /**
     * unparser databaseAsSchema为false的情况
     * @param sqlNode
     * @param writer
     * @param context
     */
    public void databaseUnparser(SqlDropDatabase sqlNode, SqlWriter writer, UnParserContext context) {
        // 删除关键字
        writer.append("DROP").writeSpace(1).append("DATABASE").writeSpace(1).writeSpace(1).append("IF").writeSpace(1)
                .append("EXISTS").writeSpace(1);
        // 数据库名
        sqlNode.getName().unparse(writer, context);
        // Closes the DROP DATABASE statement after the name.
        writer.sqlEnd();
    }

}
