/*
 * Maps a column data type node to the DWS type text by appending to the shared writer. unparse
 * looks up the conversion config for the table held in the context, notes the output length, and
 * then runs five switch groups in a fixed order: text and blob types, two groups of numeric types,
 * date/time with some GIS types, and the remaining GIS types. The case lists of these switches do
 * not overlap, so each type name is written by at most one group. GIS types and the BLOB family
 * read the table.orientation setting, which defaults to ROW. If no group appended anything, the
 * type has no mapping and an exception is thrown.
 */
package com.huawei.hwclouds.scs.dws.unparser;

import com.huawei.hwclouds.scs.sql.UnParser;
import com.huawei.hwclouds.scs.sql.UnParserAnnotation;
import com.huawei.hwclouds.scs.sql.UnParserContext;
import com.huawei.hwclouds.scs.sql.config.ConvertConfig;
import com.huawei.hwclouds.scs.sql.nodes.SqlDataTypeSpec;
import com.huawei.hwclouds.scs.sql.util.ParserRuntimeException;
import com.huawei.hwclouds.scs.sql.util.SqlDialect;
import com.huawei.hwclouds.scs.sql.writer.SqlWriter;

/**
 * <h3>dws数据类型转换</h3>
 * 注：<br>
 * 1) GIS数据类型（POINT POLYGON MULTIPOINT MULTIPOLYGON GEOMETRY GEOMETRYCOLLECTION LINESTRING
 * MULTILINESTRING）仅行存表支持，列存表抛出异常；<br>
 * 2) BLOB -> BLOB（<font color="red">行存表</font>），列存表转为 BYTEA
 */
@UnParserAnnotation(dialect = SqlDialect.DWS, sqlnode = SqlDataTypeSpec.class)
public class SqlDataTypeSpecUnParser implements UnParser<SqlDataTypeSpec> {
    @Override
    public void unparse(SqlDataTypeSpec sqlNode, SqlWriter writer, UnParserContext context) {
        // The config is keyed by the current table's identifier, so the context must already hold
        // a current table name. The DELETE and INSERT unparsers set it before unparsing their
        // table.
        ConvertConfig config = writer.getConfig(context.getCurrentTableName().getTableName().getIdentifier());
        // The SQL length before writing is the baseline for the check below. For example, if the
        // buffer holds 20 characters and the type matches no case, it still holds 20 afterwards
        // and the call throws.
        int length = writer.toSqlString().getSql().length();
        writeAppendText(sqlNode, config, writer);
        writeAppendNumberFirst(sqlNode, writer);
        writeAppendNumberSecond(sqlNode, writer);
        writerAppendTimeFirst(sqlNode, config, writer);
        writerAppendTimeSecond(sqlNode, config, writer);
        // An unchanged length means none of the five groups recognised the type name.
        if (length == writer.toSqlString().getSql().length()) {
            throw new ParserRuntimeException("Not supported");
        }
    }

    /**
     * Writes "(p)" only when a precision is present. For example, precision 10 gives "(10)", while
     * null leaves the type bare, as in "FLOAT".
     */
    private void writePrecisionOnly(SqlDataTypeSpec sqlNode, SqlWriter writer) {
        if (sqlNode.getPrecision() != null) {
            writer.append("(");
            writer.append(sqlNode.getPrecision().toString());
            writer.append(")");
        }
    }

    /**
     * Precision 10 with scale 2 gives "(10,2)", and precision 10 alone gives "(10)". A scale is
     * never written without a precision.
     */
    private void writePrecisionWithScale(SqlDataTypeSpec sqlNode, SqlWriter writer) {
        if (sqlNode.getPrecision() != null) {
            writer.append("(");
            writer.append(sqlNode.getPrecision().toString());
            if (sqlNode.getScale() != null) {
                writer.append(",").append(sqlNode.getScale().toString());
            }

            writer.append(")");
        }
    }

    /**
     * Derives a VARCHAR width for ENUM and SET from their member strings instead of writing the
     * members. A null list writes nothing, so the type stays a bare VARCHAR.
     */
    private void writeCollection(SqlDataTypeSpec sqlNode, SqlWriter writer) {
        if (sqlNode.getStringLiteral() != null) {
            writer.append("(");
            int pre = 0;
            // Finds the longest member length. For members "a" and "bcd" the lengths are 1 and 3,
            // so pre ends at 3.
            for (int i = 0; i < sqlNode.getStringLiteral().size(); i++) {
                int len = sqlNode.getStringLiteral().get(i).length();
                pre = (len) > pre ? len : pre;
            }
            // The width is twice the longest length, so 3 becomes "(6)". An empty member list
            // gives "(0)".
            writer.append(String.valueOf(pre * 2));
            writer.append(")");
        }
    }

    private void writeAppendText(SqlDataTypeSpec sqlNode, ConvertConfig config, SqlWriter writer) {
        writeAppendText1(sqlNode, config, writer);
        writeAppendText2(sqlNode, config, writer);
    }

    private void writeAppendNumberFirst(SqlDataTypeSpec sqlNode, SqlWriter writer) {
        switch (sqlNode.getTypeName()) {
            case BIT:
                writer.append("BIT");
                // 长度不合法时取 1
                if (sqlNode.getPrecision() != null && sqlNode.getPrecision() <= 0) {
                    sqlNode.setPrecision(1L);
                }
                writePrecisionOnly(sqlNode, writer);
                break;
            case TINYINT:
                // Unsigned TINYINT is widened to SMALLINT so the unsigned range still fits; signed
                // TINYINT is kept.
                if (sqlNode.getUnsigned()) {
                    writer.append("SMALLINT");
                } else {
                    writer.append("TINYINT");
                }
                break;
            case SMALLINT:
                // Unsigned SMALLINT is widened to INTEGER and keeps its display precision; signed
                // SMALLINT is written without precision.
                if (sqlNode.getUnsigned()) {
                    writer.append("INTEGER");
                    writePrecisionOnly(sqlNode, writer);
                } else {
                    writer.append("SMALLINT");
                }
                break;
            default:
                break;
        }
        // Runs after the switch above, so MEDIUMINT, INT, INTEGER, BIGINT, BIGSERIAL and FLOAT are
        // handled here.
        writeAppendNumberFirstPart(sqlNode, writer);
    }

    private void writeAppendNumberFirstPart(SqlDataTypeSpec sqlNode, SqlWriter writer) {
        switch (sqlNode.getTypeName()) {
            case MEDIUMINT:
            case INT:
            case INTEGER:
                // MEDIUMINT, INT and INTEGER all become INTEGER, followed by their precision if
                // one was given, as in INT(11) giving INTEGER(11).
                writer.append("INTEGER");

                writePrecisionOnly(sqlNode, writer);
                break;
            case BIGSERIAL:
            case BIGINT:
                // BIGSERIAL and BIGINT are written as BIGINT whether or not the unsigned flag is
                // set.
                if (sqlNode.getUnsigned()) {
                    writer.append("BIGINT");
                } else {
                    writer.append("BIGINT");
                }
                break;
            case FLOAT:
                writer.append("FLOAT");
                writePrecisionOnly(sqlNode, writer);
                break;
            default:
                break;
        }

    }

    private void writeAppendNumberSecond(SqlDataTypeSpec sqlNode, SqlWriter writer) {
        switch (sqlNode.getTypeName()) {
            // DOUBLE becomes FLOAT whatever its signedness and keeps any precision, as in
            // DOUBLE(8) giving FLOAT(8).
            case DOUBLE:
                if (sqlNode.getUnsigned()) {
                    writer.append("FLOAT");
                } else {
                    writer.append("FLOAT");
                }
                writePrecisionOnly(sqlNode, writer);
                break;
            case DOUBLE_PERECISION:
            case REAL:
                if (sqlNode.getUnsigned()) {
                    writer.append("FLOAT");
                } else {
                    writer.append("FLOAT");
                }
                writePrecisionOnly(sqlNode, writer);
                break;
            case DECIMAL:
            case DEC:
            case NUMERIC:
            case FIXED:
                // The DECIMAL, DEC, NUMERIC and FIXED names all collapse to DECIMAL with precision
                // and scale, as in NUMERIC(12,4) giving DECIMAL(12,4).
                if (sqlNode.getUnsigned()) {
                    writer.append("DECIMAL");
                } else {
                    writer.append("DECIMAL");
                }
                writePrecisionWithScale(sqlNode, writer);
                break;
            case BOOLEAN:
            case BOOL:
                writer.append("BOOLEAN");
                break;
            case JSON:
                writer.append("JSON");
                break;
            case SERIAL:
                // 自增
                writer.append("SERIAL");
                break;
            default:
                break;
        }

    }

    private void writerAppendTimeFirst(SqlDataTypeSpec sqlNode, ConvertConfig config, SqlWriter writer) {
        // DATE, TIME, YEAR and DATETIME are handled in this call before the switch below.
        writerAppendTimeFirstPart(sqlNode, config, writer);
        switch (sqlNode.getTypeName()) {
            case TIMESTAMP:
                writer.append("TIMESTAMP");
                writePrecisionOnly(sqlNode, writer);
                // TIMESTAMP 转为带时区的时间戳
                writer.writeSpace(1).append("WITH").writeSpace(1).append("TIME").writeSpace(1).append("ZONE");
                break;
            // GIS 数据，仅行存表支持
            case POINT:
                // The orientation comparison ignores case and defaults to ROW when unset; any
                // other value, such as COLUMN, makes POINT unsupported.
                if (!config.getStringValue("table.orientation", "ROW").equalsIgnoreCase("ROW")) {
                    throw new ParserRuntimeException("Not supported");
                } else {
                    writer.append("POINT");
                }
                break;
            case POLYGON:
                if (!config.getStringValue("table.orientation", "ROW").equalsIgnoreCase("ROW")) {
                    throw new ParserRuntimeException("Not supported");
                } else {
                    writer.append("POLYGON");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 
     * @param sqlNode 语法树节点
     * @param config 转换配置
     * @param writer 输出
     */
    private void writerAppendTimeFirstPart(SqlDataTypeSpec sqlNode, ConvertConfig config, SqlWriter writer) {
        // Date and time types are written without time zone, except YEAR, which becomes text.
        switch (sqlNode.getTypeName()) {
            case DATE:
                writer.append("DATE");
                break;
            case TIME:
                writer.append("TIME");
                writePrecisionOnly(sqlNode, writer);
                // TIME(2) is written as "TIME(2) WITHOUT TIME ZONE".
                writer.writeSpace(1).append("WITHOUT").writeSpace(1).append("TIME").writeSpace(1).append("ZONE");
                break;
            // 时间特殊类型
            case YEAR:
                // YEAR ignores any precision on the node and is always written as VARCHAR(4).
                writer.append("VARCHAR").append("(").append("4").append(")");// 4 最长四位数，无需校验
                break;
            case DATETIME:
                // DATETIME(6) is written as "TIMESTAMP(6) WITHOUT TIME ZONE".
                writer.append("TIMESTAMP");
                writePrecisionOnly(sqlNode, writer);
                writer.writeSpace(1).append("WITHOUT").writeSpace(1).append("TIME").writeSpace(1).append("ZONE");
                break;
            default:
                break;
        }
    }

    private void writerAppendTimeSecond(SqlDataTypeSpec sqlNode, ConvertConfig config, SqlWriter writer) {
        // GIS 数据，仅行存表支持
        switch (sqlNode.getTypeName()) {
            // On row tables MULTIPOINT becomes BOX, MULTIPOLYGON becomes POLYGON and GEOMETRY
            // becomes CIRCLE; on any other orientation each throws.
            case MULTIPOINT:
                if (!config.getStringValue("table.orientation", "ROW").equalsIgnoreCase("ROW")) {
                    throw new ParserRuntimeException("Not supported");
                } else {
                    writer.append("BOX");
                }
                break;
            case MULTIPOLYGON:
                if (!config.getStringValue("table.orientation", "ROW").equalsIgnoreCase("ROW")) {
                    throw new ParserRuntimeException("Not supported");
                } else {
                    writer.append("POLYGON");
                }
                break;
            case GEOMETRY:
                if (!config.getStringValue("table.orientation", "ROW").equalsIgnoreCase("ROW")) {
                    throw new ParserRuntimeException("Not supported");
                } else {
                    writer.append("CIRCLE");
                }
                break;
            default:
                break;
        }

        // Handles the remaining GIS names after this method's own switch.
        writerAppendTimeSecondPart(sqlNode, config, writer);
    }

    private void writerAppendTimeSecondPart(SqlDataTypeSpec sqlNode, ConvertConfig config, SqlWriter writer) {
        switch (sqlNode.getTypeName()) {
            // On row tables GEOMETRYCOLLECTION becomes CIRCLE, LINESTRING becomes POLYGON and
            // MULTILINESTRING becomes BOX; on any other orientation each throws.
            case GEOMETRYCOLLECTION:
                if (!config.getStringValue("table.orientation", "ROW").equalsIgnoreCase("ROW")) {
                    throw new ParserRuntimeException("Not supported");
                } else {
                    writer.append("CIRCLE");
                }
                break;
            case LINESTRING:
                if (!config.getStringValue("table.orientation", "ROW").equalsIgnoreCase("ROW")) {
                    throw new ParserRuntimeException("Not supported");
                } else {
                    writer.append("POLYGON");
                }
                break;
            case MULTILINESTRING:
                if (!config.getStringValue("table.orientation", "ROW").equalsIgnoreCase("ROW")) {
                    throw new ParserRuntimeException("Not supported");
                } else {
                    writer.append("BOX");
                }
                break;
            default:
                break;
        }
    }

    private void writeAppendText1(SqlDataTypeSpec sqlNode, ConvertConfig config, SqlWriter writer) {
        switch (sqlNode.getTypeName()) {
            case CHAR:
                writer.append("CHAR");
                // 长度不合法时取 1
                if (sqlNode.getPrecision() != null && sqlNode.getPrecision() <= 0) {
                    sqlNode.setPrecision(1L);
                }
                writePrecisionOnly(sqlNode, writer);
                break;
            case VARCHAR:
                writer.append("VARCHAR");
                // 长度不合法时取 1
                if (sqlNode.getPrecision() != null && sqlNode.getPrecision() <= 0) {
                    sqlNode.setPrecision(1L);
                }
                writePrecisionOnly(sqlNode, writer);
                break;
            case BINARY:
                // BINARY becomes BYTEA, and any length on the node is dropped.
                writer.append("BYTEA");
                break;
            case TINYTEXT:
                // All four text sizes become TEXT, so size limits are not carried over.
                writer.append("TEXT");
                break;
            case TEXT:
                writer.append("TEXT");
                break;
            case MEDIUMTEXT:
                writer.append("TEXT");
                break;
            case LONGTEXT:
                writer.append("TEXT");

                break;
            case ENUM:
                // ENUM becomes VARCHAR, with its width derived from the longest member.
                writer.append("VARCHAR");
                writeCollection(sqlNode, writer);
                break;
            default:
                break;
        }
    }

    private void writeAppendText2(SqlDataTypeSpec sqlNode, ConvertConfig config, SqlWriter writer) {
        switch (sqlNode.getTypeName()) {
            case SET:
                // SET uses the same width rule as ENUM.
                writer.append("VARCHAR");
                writeCollection(sqlNode, writer);
                break;
            case VARBINARY:
                writer.append("BYTEA");
                break;
            case TINYBLOB:
            case BLOB:
            case MEDIUMBLOB:
            case LONGBLOB:
                // 列存表使用 BYTEA，行存表使用 BLOB
                if (!config.getStringValue("table.orientation", "ROW").equalsIgnoreCase("ROW")) {
                    writer.append("BYTEA");
                } else {
                    writer.append("BLOB");
                }
                break;
            default:
                break;
        }
    }

}
