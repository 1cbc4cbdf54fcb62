/*
 * Writes a constant in DWS form according to its literal type. Booleans become 1 or 0, and the
 * numeric types along with TEXT and ANY are written via toString without quotes. VARCHAR and CHAR
 * are wrapped in single quotes, and any other type throws.
 */
package com.huawei.hwclouds.scs.dws.unparser;

import com.huawei.hwclouds.scs.sql.UnParser;
import com.huawei.hwclouds.scs.sql.UnParserAnnotation;
import com.huawei.hwclouds.scs.sql.UnParserContext;
import com.huawei.hwclouds.scs.sql.nodes.SqlLiteral;
import com.huawei.hwclouds.scs.sql.util.ParserRuntimeException;
import com.huawei.hwclouds.scs.sql.util.QuoteUtils;
import com.huawei.hwclouds.scs.sql.util.SqlDialect;
import com.huawei.hwclouds.scs.sql.writer.SqlWriter;

/**
 * <h3>GaussDB(DWS) Literal 常量写入</h3>
 *
 */
@UnParserAnnotation(dialect = SqlDialect.DWS, sqlnode = SqlLiteral.class)
public class SqlLiteralUnParser implements UnParser<SqlLiteral> {

    /***
     * <h>DWS Literal</h> <br> 布尔值输出为 1/0，数值类型原样输出，VARCHAR/CHAR 加单引号输出，其他类型不支持。
     */
    @Override
    public void unparse(SqlLiteral sqlNode, SqlWriter writer, UnParserContext context) {
        String tmp = null;
        switch (sqlNode.getType()) {
            case BOOLEAN:
                // The value must be a Boolean here, or the cast fails; true is written as 1 and
                // false as 0.
                tmp = createBoolean((boolean) sqlNode.getValue());
                writer.append(tmp);
                return;
            case TINYINT:
            case SMALLINT:
            case INTEGER:
            case BIGINT:
            case DECIMAL:
            case REAL:
            case INT:
            case TEXT:
            case ANY:
                // The value is written through toString unquoted, so 42 stays 42; a null value
                // fails at toString.
                tmp = createNumeric(sqlNode.getValue().toString());
                writer.append(tmp);
                return;
            case VARCHAR:
            case CHAR:
                // The string is quoted by QuoteUtils.addSingleQuote before it is appended.
                tmp = (String) sqlNode.getValue();
                writer.append(QuoteUtils.addSingleQuote(tmp));
                return;
            default:
                // 其他类型暂不支持
                throw new ParserRuntimeException("Not supported");
        }

    }

    /**
     * Maps true to "1" and false to "0".
     */
    public static String createBoolean(boolean valueTrueOrFalse) {
        return valueTrueOrFalse ? "1" : "0";
    }

    /**
     * Returns the text unchanged.
     */
    public static String createNumeric(String value) {
        return value;
    }

    /**
     * Returns the text unchanged.
     */
    public static String createText(String value) {
        return value;
    }

}
