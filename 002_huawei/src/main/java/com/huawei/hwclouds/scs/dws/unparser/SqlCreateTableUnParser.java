/*
 * Renders a parsed CREATE TABLE node as DWS-dialect SQL through the writer, using the per-table
 * ConvertConfig to decide storage orientation, compression, tablespace and distribution. The
 * unparse method first checks for a union option, which yields a CREATE VIEW instead. Otherwise
 * convertSchema writes the header, columns and the constraints allowed for the chosen orientation,
 * and unparse then writes the WITH option list. unparseCompressedReplicatedTable closes that list
 * and adds compression, tablespace, DISTRIBUTE BY, partitions, the statement end and any indexes.
 * The config carries state between steps: unparse stores the tablespace storage under
 * "table.tablespace.storage", which the last step reads back.
 */
package com.huawei.hwclouds.scs.dws.unparser;

import com.huawei.hwclouds.scs.sql.UnParser;
import com.huawei.hwclouds.scs.sql.UnParserAnnotation;
import com.huawei.hwclouds.scs.sql.UnParserContext;
import com.huawei.hwclouds.scs.sql.config.ConvertConfig;
import com.huawei.hwclouds.scs.sql.config.PartitionKeyChooseStrategy;
import com.huawei.hwclouds.scs.sql.nodes.SqlColumnDefinition;
import com.huawei.hwclouds.scs.sql.nodes.SqlCreateIndex;
import com.huawei.hwclouds.scs.sql.nodes.SqlCreateTable;
import com.huawei.hwclouds.scs.sql.nodes.SqlFKeyTableConstraint;
import com.huawei.hwclouds.scs.sql.nodes.SqlNode;
import com.huawei.hwclouds.scs.sql.nodes.SqlNodeList;
import com.huawei.hwclouds.scs.sql.nodes.SqlPKeyTableConstraint;
import com.huawei.hwclouds.scs.sql.nodes.SqlTableConstraint;
import com.huawei.hwclouds.scs.sql.nodes.SqlTableOption;
import com.huawei.hwclouds.scs.sql.nodes.SqlTableOptionCompress;
import com.huawei.hwclouds.scs.sql.nodes.SqlTableOptionCompressLevel;
import com.huawei.hwclouds.scs.sql.nodes.SqlTableOptionOrientation;
import com.huawei.hwclouds.scs.sql.nodes.SqlTableOptionRowFormat;
import com.huawei.hwclouds.scs.sql.nodes.SqlTableOptionTablespace;
import com.huawei.hwclouds.scs.sql.nodes.SqlTableOptionUnion;
import com.huawei.hwclouds.scs.sql.nodes.SqlUKeyTableConstraint;
import com.huawei.hwclouds.scs.sql.util.ParserRuntimeException;
import com.huawei.hwclouds.scs.sql.util.SqlDialect;
import com.huawei.hwclouds.scs.sql.writer.SqlWriter;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * create table
 *
 */
@UnParserAnnotation(dialect = SqlDialect.DWS, sqlnode = SqlCreateTable.class)
public class SqlCreateTableUnParser implements UnParser<SqlCreateTable> {
    /**
     * Used only when "table.tablespace" holds a value other than RESERVE or COMMENT.
     */
    private static final Logger LOGGER = LogManager.getLogger(SqlCreateTableUnParser.class);

    /**
     * Output order is fixed: the table body, then "WITH ( options", then the closing ")" and
     * trailing clauses, all written by later helpers in sequence.
     */
    @Override
    public void unparse(SqlCreateTable sqlNode, SqlWriter writer, UnParserContext context) {
        context.setCurrentTableName(sqlNode.getTableName());
        // The config is looked up by the bare table identifier, so every setting below is per
        // table.
        ConvertConfig config = writer.getConfig(sqlNode.getTableName().getTableName().getIdentifier());
        // Collects the options to emit, dropping every row-format option; generated orientation
        // and compression options are added to it later.
        SqlNodeList<SqlTableOption> newList = new SqlNodeList<>();
        // A missing option list is replaced with an empty one so the tablespace scan below can
        // iterate it without a null check.
        if (sqlNode.getOptions() == null) {
            sqlNode.setOptions(new SqlNodeList<>());
        } else {
            for (int i = 0; i < sqlNode.getOptions().getNodes().size(); i++) {
                if (!(sqlNode.getOptions().getNodes().get(i) instanceof SqlTableOptionRowFormat)) {
                    // a union option turns the table into a view
                    if (sqlNode.getOptions().getNodes().get(i) instanceof SqlTableOptionUnion) {
                        writeViewHeaderAndColumns(sqlNode, writer, context);
                        sqlNode.getOptions().getNodes().get(i).unparse(writer, context);
                        // Nothing after the union option is written: no WITH list, distribution or
                        // indexes, and options collected so far are discarded.
                        return;
                    }
                    newList.addNode(sqlNode.getOptions().getNodes().get(i));
                }
            }
        }

        // Writes everything up to and including the ")" that closes the column and constraint
        // list.
        convertSchema(sqlNode, writer, context, config);

        SqlTableOptionOrientation op = new SqlTableOptionOrientation();
        SqlTableOptionCompress compress = new SqlTableOptionCompress();
        SqlTableOptionCompressLevel compressLevel = new SqlTableOptionCompressLevel();
        // The orientation check ignores case and defaults to ROW, so any value other than "row"
        // selects column store.
        if (config.getStringValue("table.orientation", "ROW")
                .equalsIgnoreCase("ROW")) {
            parseTableOptionsRowStore(op, compress, config);
        } else {
            parseTableOptionsColumnStore(op, compress, config, compressLevel);
            // Only column store gets a compress-level option, and it comes before orientation and
            // compression in the list.
            newList.addNode(compressLevel);
        }

        newList.addNode(op);
        newList.addNode(compress);

        // The storage stays empty when no tablespace option exists, which later suppresses the
        // TABLESPACE clause; only the first tablespace option is used.
        String storage = "";
        for (SqlNode sqlNode1 : sqlNode.getOptions().getNodes()) {
            if (sqlNode1 instanceof SqlTableOptionTablespace) {
                storage = ((SqlTableOptionTablespace) sqlNode1).getTablespaceStorage();
                break;
            }
        }

        // Hands the storage to unparseCompressedReplicatedTable through the shared config rather
        // than through a parameter.
        config.setStringValue("table.tablespace.storage", storage);

        writer.newLine().indentation(1).append("WITH").writeSpace(1).append("(").writeSpace(1);
        // The separator is reset in finally so a failure while unparsing an option cannot leave ",
        // " set for later node lists.
        context.setNodeListSeparator(", ");
        try {
            newList.unparse(writer, context);
        } finally {
            context.resetNodeListSeparator();
        }

        // The WITH list is still open here; the next call writes its closing parenthesis.
        unparseCompressedReplicatedTable(sqlNode, writer, context, config);
    }

    /**
     * Row store: NOCOMPRESS in any case gives compression NO; any other mode takes
     * "table.compress.row", which must exactly match a COMPRESS constant name or valueOf throws
     * IllegalArgumentException.
     */
    private void parseTableOptionsRowStore(SqlTableOptionOrientation op,
            SqlTableOptionCompress compress, ConvertConfig config) {
        op.setOrientation(SqlTableOptionOrientation.ORIENTATION.ROW);
        if (config.getStringValue("table.compress.mode", "NOCOMPRESS")
                .equalsIgnoreCase("NOCOMPRESS")) {
            compress.setCompress(SqlTableOptionCompress.COMPRESS.valueOf("NO"));
        } else {
            compress.setCompress(SqlTableOptionCompress.COMPRESS.valueOf(config.getStringValue(
                    "table.compress.row", "NO")));
        }
    }

    /**
     * Column store: NOCOMPRESS forces level "0" and compression NO; otherwise level comes from
     * "table.compress.level" (default "0") and compression from "table.compress.column" (default
     * LOW).
     */
    private void parseTableOptionsColumnStore(SqlTableOptionOrientation op,
            SqlTableOptionCompress compress, ConvertConfig config,
            SqlTableOptionCompressLevel compressLevel) {
        op.setOrientation(SqlTableOptionOrientation.ORIENTATION.COLUMN);
        if (config.getStringValue("table.compress.mode", "NOCOMPRESS")
                .equalsIgnoreCase("NOCOMPRESS")) {
            compressLevel.setCompressLevel("0");
            compress.setCompress(SqlTableOptionCompress.COMPRESS.valueOf("NO"));
        } else {
            compressLevel.setCompressLevel(config.getStringValue("table.compress.level", "0"));
            compress.setCompress(SqlTableOptionCompress.COMPRESS.valueOf(config.getStringValue(
                    "table.compress.column", "LOW")));
        }
    }

    /**
     * Writes "HASH (col1, col2)" using the strategy class named by
     * "table.partition-key.choose.strategy"; an empty key list gives "HASH ()".
     */
    public void partitionkeyUnparser(SqlCreateTable sqlNode, SqlWriter writer,
                                     UnParserContext context, ConvertConfig config) {
        String partitionStrategy =
                config.getStringValue("table.partition-key.choose.strategy");
        // load the strategy class according to config
        PartitionKeyChooseStrategy partitionKeyChooseStrategy = null;
        try {
            // The class must have a no-argument constructor; loading and instantiation failures
            // are rethrown as ParserRuntimeException with the class name.
            partitionKeyChooseStrategy = (PartitionKeyChooseStrategy) this.getClass()
                    .getClassLoader().loadClass(partitionStrategy).newInstance();
        } catch (ReflectiveOperationException e) {
            throw new ParserRuntimeException("Can not found partition strategy class:"
                    + partitionStrategy, e);
        }
        // "HASH (" is written before the strategy runs, so an exception from choosePartitionKey
        // leaves partial output.
        writer.append("HASH").writeSpace(1);
        writer.append("(");
        // choose the partition key
        List<SqlColumnDefinition> partitionColumns = partitionKeyChooseStrategy
                .choosePartitionKey(sqlNode, config);

        // A comma follows every name except the last: with keys a and b the output is "a, b".
        for (int i = 0; i < partitionColumns.size(); i++) {
            partitionColumns.get(i).getColumnName().unparse(writer, context);
            if (i != partitionColumns.size() - 1) {
                writer.append(", ");
            }
        }
        writer.append(")");
    }

    /**
     * Looks only at column-level primary-key flags; a separate PRIMARY KEY table constraint does
     * not count.
     */
    private boolean isHavePrimary(final SqlCreateTable sqlNode) {
        boolean hasPrimary = false;
        for (SqlColumnDefinition sd : sqlNode.getColumns()) {
            if (sd.isPrimaryKey()) {
                hasPrimary = true;
                break;
            }
        }
        return hasPrimary;
    }

    private void convertSchema(final SqlCreateTable sqlNode, final SqlWriter writer,
                               final UnParserContext context, final ConvertConfig config) {
        writeTableHeaderAndColumns(sqlNode, writer, context);
        // Constraints are built in a separate empty writer so they reach the main writer only if
        // at least one renders text.
        SqlWriter constraintsWriter = writer.cloneEmpty();
        if (sqlNode.getConstraints() != null && !sqlNode.getConstraints().isEmpty()) {
            constraintsWriter.append(",");
            // clen is the length after the leading comma; any later growth means a constraint was
            // written.
            long clen = constraintsWriter.toSqlString().getSql().length();
            // select the constraints supported by the table orientation
            List<SqlTableConstraint> conList = new ArrayList<>();
            for (SqlTableConstraint con : sqlNode.getConstraints()) {
                if (config.getStringValue("table.orientation", "ROW")
                        .equalsIgnoreCase("ROW")) {
                    // Row store drops foreign keys, and drops unique keys when some column is
                    // flagged primary key.
                    boolean havePrimary = isHavePrimary(sqlNode);
                    if (!(con instanceof SqlFKeyTableConstraint)
                            && !(con instanceof SqlUKeyTableConstraint
                            && havePrimary)) {
                        conList.add(con);
                    }
                } else {
                    // Column store keeps no primary, foreign or unique key constraints.
                    if (!(con instanceof SqlPKeyTableConstraint)
                            && !(con instanceof SqlFKeyTableConstraint)
                            && !(con instanceof SqlUKeyTableConstraint)) {
                        conList.add(con);
                    }
                }
            }
            // print the constraints
            for (int i = 0; i < conList.size(); i++) {
                SqlTableConstraint constraint = conList.get(i);
                // Each constraint gets its own writer so an empty rendering can be detected by
                // comparing lengths before and after unparse.
                SqlWriter tmpConstraintsWriter = writer.cloneEmpty();
                tmpConstraintsWriter.newLine();
                tmpConstraintsWriter.indentation(1);
                int strLen = tmpConstraintsWriter.toSqlString().getSql().length();
                constraint.unparse(tmpConstraintsWriter, context);
                if (strLen != tmpConstraintsWriter.toSqlString().getSql().length()) {
                    // A separating comma is added only when an earlier constraint already produced
                    // text. For example, if the first renders nothing and the second renders
                    // "UNIQUE (a)", the result is ",\n UNIQUE (a)" with no doubled comma.
                    if (clen != constraintsWriter.toSqlString().getSql().length()) {
                        constraintsWriter.append(",");
                    }
                    constraintsWriter.append(tmpConstraintsWriter.toSqlString().getSql());
                }
            }
            // If no constraint produced text, the leading comma is dropped as well, so the last
            // column is not followed by a dangling comma.
            if (clen != constraintsWriter.toSqlString().getSql().length()) {
                writer.append(constraintsWriter.toSqlString().getSql());
            }
        }
        // Closes the column list that writeTableHeaderAndColumns leaves open.
        writer.newLine();
        writer.append(")");
    }

    /**
     * Writes a view header and column names only, with no types; a temporary flag is ignored here.
     */
    private void writeViewHeaderAndColumns(final SqlCreateTable sqlNode, final SqlWriter writer,
                                           final UnParserContext context) {
        writer.append("CREATE");
        writer.writeSpace(1).append("VIEW");
        if (sqlNode.isIfNotExists()) {
            writer.writeSpace(1).append("IF NOT EXISTS");
        }
        writer.writeSpace(1);
        sqlNode.getTableName().unparse(writer, context);
        writer.newLine();
        writer.append("(");

        writer.newLine();
        for (int i = 0; i < sqlNode.getColumns().size(); i++) {
            writer.indentation(1);
            writer.append(sqlNode.getColumns().get(i).getColumnName().getIdentifier());

            if (i != sqlNode.getColumns().size() - 1) {
                writer.append(",");
                writer.newLine();
            }
        }

        // After the closing ")", the caller appends the union option directly.
        writer.newLine().append(")");
    }

    /**
     * Leaves the column list open, without a trailing comma, so convertSchema can append
     * constraints before closing it.
     */
    private void writeTableHeaderAndColumns(final SqlCreateTable sqlNode, final SqlWriter writer,
                                            final UnParserContext context) {
        writer.append("CREATE");
        if (sqlNode.isTemporary()) {
            writer.writeSpace(1).append("TEMPORARY");
        }
        writer.writeSpace(1).append("TABLE");
        if (sqlNode.isIfNotExists()) {
            writer.writeSpace(1).append("IF NOT EXISTS");
        }
        writer.writeSpace(1);
        // Marks the table name node as temporary before it is unparsed.
        if (sqlNode.isTemporary()) {
            sqlNode.getTableName().setTemporaryTable(true);
        }
        sqlNode.getTableName().unparse(writer, context);
        writer.newLine();
        writer.append("(");
        writer.newLine();
        for (int i = 0; i < sqlNode.getColumns().size(); i++) {
            writer.indentation(1);
            sqlNode.getColumns().get(i).unparse(writer, context);
            if (i != sqlNode.getColumns().size() - 1) {
                writer.append(",");
                writer.newLine();
            }
        }
    }

    /**
     * Produces " )", then the compress mode line, an optional tablespace line, "DISTRIBUTE BY ..",
     * partitions, the statement end and indexes, in that order.
     */
    private void unparseCompressedReplicatedTable(final SqlCreateTable sqlNode,
                                                  final SqlWriter writer,
                                                  final UnParserContext context,
                                                  final ConvertConfig config)
            throws ParserRuntimeException {
        writer.writeSpace(1).append(")");
        // The mode string is written as configured, defaulting to NOCOMPRESS, independently of the
        // COMPRESS option chosen earlier.
        writer.newLine().indentation(1).append(config.getStringValue("table.compress.mode",
                "NOCOMPRESS"));

        String tablespaceStorage = config.getStringValue("table.tablespace.storage");
        if (!tablespaceStorage.isEmpty()) {
            String tablespaceMode = config.getStringValue("table.tablespace");
            // An unset tablespace mode is stored as RESERVE, so later reads of the config see it.
            if (tablespaceMode == null) {
                config.setStringValue("table.tablespace", "RESERVE");
                tablespaceMode = config.getStringValue("table.tablespace");
            }
            // The switch is case-sensitive: "reserve" falls to default, which logs, writes the
            // RESERVE form and resets the config to RESERVE.
            switch (tablespaceMode) {
                case "RESERVE":
                    writer.newLine().indentation(1).append("TABLESPACE").writeSpace(1).
                            append(tablespaceStorage);
                    break;
                case "COMMENT":
                    writer.newLine().indentation(1).append("/*TABLESPACE").writeSpace(1).
                            append(tablespaceStorage).append("*/");
                    break;
                default:
                    LOGGER.info("TABLE.TABLESPACE value is invalid. Hence set it as RESERVE by " +
                            "default.");
                    config.setStringValue("table.tablespace", "RESERVE");
                    writer.newLine().indentation(1).append("TABLESPACE").writeSpace(1).
                            append(tablespaceStorage);
                    break;
            }
        }

        writer.newLine().indentation(1).append("DISTRIBUTE").writeSpace(1)
                .append("BY").writeSpace(1);
        // REPLICATION, matched ignoring case, replicates the table; any other type uses hash
        // distribution on keys chosen by the configured strategy.
        if (config.getStringValue("table.type").equalsIgnoreCase("REPLICATION")) {
            writer.append("REPLICATION");
        } else {
            // distribute by hash of the chosen partition key
            partitionkeyUnparser(sqlNode, writer, context, config);
        }

        if (sqlNode.getPartitionDefinitions() != null) {
            sqlNode.getPartitionDefinitions().unparse(writer, context);
        }
        // Indexes are written after the statement end, so each CREATE INDEX follows the table
        // statement as separate output.
        writer.sqlEnd();
        // print the indexes
        if (sqlNode.getIndexs() != null && !sqlNode.getIndexs().isEmpty()) {
            for (int m = 0; m < sqlNode.getIndexs().size(); m++) {
                writer.newLine();
                sqlNode.getIndexs().get(m).unparse(writer, context);
            }
        }
    }
}
