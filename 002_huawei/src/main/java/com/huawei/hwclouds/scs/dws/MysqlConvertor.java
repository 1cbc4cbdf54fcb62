/*
 * Converts a chunk of MySQL script into DWS text in two phases that share the statements list:
 * parse cuts the chunk at semicolons with Druid's lexer, peels leading comments off each piece,
 * parses the rest with Druid and maps the resulting tree onto sql.nodes. convert then walks the
 * stored entries in input order and writes each with a fresh SqlWriter, either by unparsing its
 * node or by copying the text as written. parse may be called several times and adds to the list
 * each time, so reset must run between unrelated chunks. All mapping helpers are static; only the
 * list and the two configurations are instance state.
 */
package com.huawei.hwclouds.scs.dws;

import com.huawei.hwclouds.scs.dws.unparser.SqlCreateIndexUnParser;
import com.huawei.hwclouds.scs.sql.DatabaseConvertor;
import com.huawei.hwclouds.scs.sql.UnParserContext;
import com.huawei.hwclouds.scs.sql.nodes.SqlAlterAction;
import com.huawei.hwclouds.scs.sql.nodes.SqlAlterTable;
import com.huawei.hwclouds.scs.sql.nodes.SqlAlterTableAddColumnAction;
import com.huawei.hwclouds.scs.sql.nodes.SqlAlterTableChangeCharsetAction;
import com.huawei.hwclouds.scs.sql.nodes.SqlAlterTableChangeColumnAction;
import com.huawei.hwclouds.scs.sql.nodes.SqlAlterTableChangeDefaultCharsetAction;
import com.huawei.hwclouds.scs.sql.nodes.SqlAlterTableDropPrimaryKeyAction;
import com.huawei.hwclouds.scs.sql.nodes.SqlAlterTableModifyColumnAction;
import com.huawei.hwclouds.scs.sql.nodes.SqlAlterTableOptionAction;
import com.huawei.hwclouds.scs.sql.nodes.SqlColumnDefinition;
import com.huawei.hwclouds.scs.sql.nodes.SqlCommentNode;
import com.huawei.hwclouds.scs.sql.nodes.SqlCreateIndex;
import com.huawei.hwclouds.scs.sql.nodes.SqlCreateTable;
import com.huawei.hwclouds.scs.sql.nodes.SqlDataTypeSpec;
import com.huawei.hwclouds.scs.sql.nodes.SqlDeleteStatement;
import com.huawei.hwclouds.scs.sql.nodes.SqlDropDatabase;
import com.huawei.hwclouds.scs.sql.nodes.SqlFKeyTableConstraint;
import com.huawei.hwclouds.scs.sql.nodes.SqlIdentifier;
import com.huawei.hwclouds.scs.sql.nodes.SqlIndexColumnName;
import com.huawei.hwclouds.scs.sql.nodes.SqlInsertReplaceStatement;
import com.huawei.hwclouds.scs.sql.nodes.SqlInsertReplaceStatement.DuplicationPriority;
import com.huawei.hwclouds.scs.sql.nodes.SqlLiteral;
import com.huawei.hwclouds.scs.sql.nodes.SqlNode;
import com.huawei.hwclouds.scs.sql.nodes.SqlNodeList;
import com.huawei.hwclouds.scs.sql.nodes.SqlPKeyTableConstraint;
import com.huawei.hwclouds.scs.sql.nodes.SqlPartitionDefinerAtom;
import com.huawei.hwclouds.scs.sql.nodes.SqlPartitionDefinition;
import com.huawei.hwclouds.scs.sql.nodes.SqlPartitionDefinition.DefinitionType;
import com.huawei.hwclouds.scs.sql.nodes.SqlPartitionDefinitions;
import com.huawei.hwclouds.scs.sql.nodes.SqlPartitionFunctionDefinition;
import com.huawei.hwclouds.scs.sql.nodes.SqlPartitionFunctionDefinition.FunctionType;
import com.huawei.hwclouds.scs.sql.nodes.SqlTableName;
import com.huawei.hwclouds.scs.sql.nodes.SqlTableOption;
import com.huawei.hwclouds.scs.sql.nodes.SqlTableOptionRowFormat;
import com.huawei.hwclouds.scs.sql.nodes.SqlTableOptionTablespace;
import com.huawei.hwclouds.scs.sql.nodes.SqlTableOptionUnion;
import com.huawei.hwclouds.scs.sql.nodes.SqlTypeName;
import com.huawei.hwclouds.scs.sql.nodes.SqlUKeyTableConstraint;
import com.huawei.hwclouds.scs.sql.nodes.SqlUpdate;
import com.huawei.hwclouds.scs.sql.nodes.SqlUpdatedElement;
import com.huawei.hwclouds.scs.sql.util.ParserException;
import com.huawei.hwclouds.scs.sql.util.ParserRuntimeException;
import com.huawei.hwclouds.scs.sql.util.QuoteUtils;
import com.huawei.hwclouds.scs.sql.util.SqlDialect;
import com.huawei.hwclouds.scs.sql.util.SqlString;
import com.huawei.hwclouds.scs.sql.writer.SqlWriter;

import com.alibaba.druid.DbType;
import com.alibaba.druid.sql.SQLUtils;
import com.alibaba.druid.sql.ast.SQLDataType;
import com.alibaba.druid.sql.ast.SQLDataTypeImpl;
import com.alibaba.druid.sql.ast.SQLExpr;
import com.alibaba.druid.sql.ast.SQLIndexDefinition;
import com.alibaba.druid.sql.ast.SQLName;
import com.alibaba.druid.sql.ast.SQLPartition;
import com.alibaba.druid.sql.ast.SQLPartitionBy;
import com.alibaba.druid.sql.ast.SQLPartitionByHash;
import com.alibaba.druid.sql.ast.SQLPartitionByList;
import com.alibaba.druid.sql.ast.SQLPartitionByRange;
import com.alibaba.druid.sql.ast.SQLPartitionSingle;
import com.alibaba.druid.sql.ast.SQLPartitionValue;
import com.alibaba.druid.sql.ast.SQLStatement;
import com.alibaba.druid.sql.ast.expr.SQLBinaryOpExpr;
import com.alibaba.druid.sql.ast.expr.SQLCharExpr;
import com.alibaba.druid.sql.ast.expr.SQLDefaultExpr;
import com.alibaba.druid.sql.ast.expr.SQLIdentifierExpr;
import com.alibaba.druid.sql.ast.expr.SQLIntegerExpr;
import com.alibaba.druid.sql.ast.expr.SQLListExpr;
import com.alibaba.druid.sql.ast.expr.SQLMethodInvokeExpr;
import com.alibaba.druid.sql.ast.expr.SQLPropertyExpr;
import com.alibaba.druid.sql.ast.statement.SQLAlterTableAddColumn;
import com.alibaba.druid.sql.ast.statement.SQLAlterTableAddConstraint;
import com.alibaba.druid.sql.ast.statement.SQLAlterTableAddIndex;
import com.alibaba.druid.sql.ast.statement.SQLAlterTableConvertCharSet;
import com.alibaba.druid.sql.ast.statement.SQLAlterTableDropPrimaryKey;
import com.alibaba.druid.sql.ast.statement.SQLAlterTableItem;
import com.alibaba.druid.sql.ast.statement.SQLAlterTableStatement;
import com.alibaba.druid.sql.ast.statement.SQLAssignItem;
import com.alibaba.druid.sql.ast.statement.SQLCharacterDataType;
import com.alibaba.druid.sql.ast.statement.SQLCreateIndexStatement;
import com.alibaba.druid.sql.ast.statement.SQLColumnConstraint;
import com.alibaba.druid.sql.ast.statement.SQLColumnDefinition;
import com.alibaba.druid.sql.ast.statement.SQLColumnPrimaryKey;
import com.alibaba.druid.sql.ast.statement.SQLColumnUniqueKey;
import com.alibaba.druid.sql.ast.statement.SQLDropDatabaseStatement;
import com.alibaba.druid.sql.ast.statement.SQLExprTableSource;
import com.alibaba.druid.sql.ast.statement.SQLForeignKeyConstraint;
import com.alibaba.druid.sql.ast.statement.SQLInsertStatement.ValuesClause;
import com.alibaba.druid.sql.ast.statement.SQLNotNullConstraint;
import com.alibaba.druid.sql.ast.statement.SQLNullConstraint;
import com.alibaba.druid.sql.ast.statement.SQLReplaceStatement;
import com.alibaba.druid.sql.ast.statement.SQLSelectOrderByItem;
import com.alibaba.druid.sql.ast.statement.SQLTableElement;
import com.alibaba.druid.sql.ast.statement.SQLUpdateSetItem;
import com.alibaba.druid.sql.dialect.mysql.ast.MySqlKey;
import com.alibaba.druid.sql.dialect.mysql.ast.MySqlPrimaryKey;
import com.alibaba.druid.sql.dialect.mysql.ast.MySqlUnique;
import com.alibaba.druid.sql.dialect.mysql.ast.statement.MySqlAlterTableChangeColumn;
import com.alibaba.druid.sql.dialect.mysql.ast.statement.MySqlAlterTableModifyColumn;
import com.alibaba.druid.sql.dialect.mysql.ast.statement.MySqlCreateTableStatement;
import com.alibaba.druid.sql.dialect.mysql.ast.statement.MySqlDeleteStatement;
import com.alibaba.druid.sql.dialect.mysql.ast.statement.MySqlInsertStatement;
import com.alibaba.druid.sql.dialect.mysql.ast.statement.MySqlTableIndex;
import com.alibaba.druid.sql.dialect.mysql.ast.statement.MySqlUpdateStatement;
import com.alibaba.druid.sql.dialect.mysql.parser.MySqlLexer;
import com.alibaba.druid.sql.parser.Lexer;
import com.alibaba.druid.sql.parser.Token;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Converts MySQL statements to DWS. Druid's MySQL parser reads each statement, which is mapped onto
 * the nodes of sql.nodes and written by the DWS unparsers. A statement with no node (USE, SET,
 * SELECT, LOCK TABLES, mysqldump's conditional comments, ...) or with a node DWS does not support
 * is kept as written; a syntax error fails the whole chunk.
 */
public class MysqlConvertor implements DatabaseConvertor {
    /**
     * Written to only by createTable, for a table element that has no node.
     */
    private static final Logger LOGGER = LogManager.getLogger(MysqlConvertor.class);

    /**
     * Druid reads the table-level charset of ALTER TABLE only when it is spelled CHARACTER SET.
     */
    private static final Pattern ALTER_TABLE_CHARSET = Pattern.compile(
            "(?i)(^\\s*ALTER\\s+(?:IGNORE\\s+)?TABLE\\s+\\S+\\s+|\\bDEFAULT\\s+|\\bTO\\s+|,\\s*)CHARSET\\b");

    /**
     * DOTALL lets a statement spread over several lines match; only statements matching this get
     * the CHARSET rewrite in toNode.
     */
    private static final Pattern ALTER_TABLE = Pattern.compile("(?is)^\\s*ALTER\\s+(IGNORE\\s+)?TABLE\\b.*");

    /**
     * Upper-case keywords on one line.
     */
    private static final SQLUtils.FormatOption FORMAT = new SQLUtils.FormatOption(true, false);

    /**
     * Index format for keys declared inside CREATE TABLE or added by ALTER TABLE, as opposed to
     * SqlCreateIndexUnParser.CREATE_INDEX for a standalone CREATE INDEX.
     */
    private static final String ADD_INDEX = "ADD INDEX";

    /**
     * Never null after construction; every SqlWriter made by convert receives it.
     */
    private final DWSConfig config;

    /**
     * Loaded once per convertor and handed unchanged to each SqlWriter.
     */
    private final Map<String, DWSConfig> tableConfigs;

    /**
     * Grows with every parse call and is emptied only by reset; convert reads it without clearing,
     * so calling convert twice gives the same output.
     */
    private final List<Statement> statements = new ArrayList<>();

    /**
     * One statement of the chunk: its text as written and its node, null when it has none.
     */
    private static final class Statement {
        /**
         * The whole piece trimmed, leading comments included, so that writing it back reproduces
         * the input.
         */
        private final String text;

        /**
         * Null for comment-only pieces and for statements that toNode does not map.
         */
        private final SqlNode node;

        /**
         * Immutable pair.
         */
        Statement(String text, SqlNode node) {
            this.text = text;
            this.node = node;
        }
    }

    /**
     * @param dwsConfig global settings, or null to load features-mysql.properties over
     *            default-convertor.properties
     */
    public MysqlConvertor(DWSConfig dwsConfig) {
        // Falls back to the configuration built from the properties files.
        this.config = dwsConfig == null ? DWSConfig.buildConfig() : dwsConfig;
        // Table settings are loaded here whether or not a configuration was passed in.
        this.tableConfigs = DWSConfig.loadTableConfigs();
    }

    @Override
    public void reset() {
        // Only the statement list is cleared; both configurations stay as they were.
        statements.clear();
    }

    /**
     * split runs first and throws before anything is stored, so a lexer error adds no entry. A
     * Druid parse error in a later piece propagates out of the loop, and the entries added for
     * earlier pieces of the same call stay in the list until reset. A piece that is blank after
     * trimming, such as the tail after a final semicolon, adds nothing. A piece made only of
     * comments is kept as text with no node.
     */
    @Override
    public void parse(String sql) throws ParserException {
        for (String piece : split(sql)) {
            List<String> comments = new ArrayList<>();
            String body = stripComments(piece, comments);
            if (body.isEmpty()) {
                if (!piece.trim().isEmpty()) {
                    statements.add(new Statement(piece.trim(), null));
                }
                continue;
            }
            SqlNode node = toNode(body);
            // Only a SqlCommentNode receives the peeled comments. For other nodes they survive
            // only through text, which convert writes only when the node is null or unsupported.
            if (node instanceof SqlCommentNode) {
                comments.forEach(((SqlCommentNode) node)::addComment);
            }
            statements.add(new Statement(piece.trim(), node));
        }
    }

    /**
     * Each call builds its own writer and UnParserContext, so no writer state carries over between
     * calls. A statement falls back to its original text when it has no node or when its node
     * reports unsupported for this writer.
     */
    @Override
    public SqlString convert() {
        SqlWriter writer = new SqlWriter(SqlDialect.DWS, config, tableConfigs);
        UnParserContext context = new UnParserContext();
        for (int i = 0; i < statements.size(); i++) {
            // The separator goes between statements, never after the last one.
            if (i > 0) {
                writer.newLine();
            }
            Statement statement = statements.get(i);
            if (statement.node == null || statement.node.unsupported(writer)) {
                writer.append(statement.text);
            } else {
                statement.node.unparse(writer, context);
            }
        }
        return writer.toSqlString();
    }

    /**
     * Cuts the text after each semicolon outside strings, quoted names and comments.
     */
    private static List<String> split(String sql) throws ParserException {
        // Druid's MySQL lexer reports a semicolon token only outside string literals, quoted names
        // and comments, so a ';' inside 'a;b' does not cut. Each piece ends at the lexer position
        // after it has read the semicolon, and the next piece starts from there.
        List<String> pieces = new ArrayList<>();
        try {
            Lexer lexer = new MySqlLexer(sql);
            lexer.nextToken();
            int start = 0;
            while (lexer.token() != Token.EOF) {
                if (lexer.token() == Token.SEMI) {
                    pieces.add(sql.substring(start, lexer.pos()));
                    start = lexer.pos();
                }
                lexer.nextToken();
            }
            // The text after the last cut is always added, even when it is blank or only a
            // comment; parse decides what to keep.
            pieces.add(sql.substring(start));
        } catch (RuntimeException e) {
            // Lexer failures, such as an unterminated string, come out of Druid as runtime
            // exceptions and are rethrown as the checked ParserException so that the whole chunk
            // fails.
            throw new ParserException("Failed to read the statements: " + e.getMessage(), e);
        }
        return pieces;
    }

    /**
     * Moves the comments in front of a statement into comments, a MySQL # comment as a -- comment,
     * and returns the rest. A /*! conditional comment is MySQL code and is kept.
     */
    private static String stripComments(String piece, List<String> comments) {
        int pos = 0;
        while (true) {
            while (pos < piece.length() && Character.isWhitespace(piece.charAt(pos))) {
                pos++;
            }
            if (piece.startsWith("--", pos) || piece.startsWith("#", pos)) {
                int end = piece.indexOf('\n', pos);
                // A line comment with no newline after it runs to the end of the piece.
                end = end < 0 ? piece.length() : end;
                String comment = piece.substring(pos, end).trim();
                // A hash comment is rewritten for DWS, for example "# note" becomes "-- note"; a
                // dash comment is kept as is.
                comments.add(comment.startsWith("#") ? "--" + comment.substring(1) : comment);
                pos = end;
            } else if (piece.startsWith("/*", pos) && !piece.startsWith("/*!", pos) && piece.indexOf("*/", pos + 2) > 0) {
                int end = piece.indexOf("*/", pos + 2) + 2;
                comments.add(piece.substring(pos, end));
                pos = end;
            } else {
                // The body is trimmed, so a piece holding only comments and whitespace returns the
                // empty string.
                return piece.substring(pos).trim();
            }
        }
    }

    /**
     * Returns null, meaning the statement is kept as written, for statement kinds with no mapping
     * and for shapes the helpers reject. Only SQLUtils.parseStatements is wrapped in a
     * ParserException; exceptions thrown later by the mapping helpers propagate as they are.
     */
    private SqlNode toNode(String body) throws ParserException {
        String sql = body;
        if (ALTER_TABLE.matcher(sql).matches()) {
            // Example: "ALTER TABLE t CHARSET utf8" becomes "ALTER TABLE t CHARACTER SET utf8",
            // and "DEFAULT CHARSET=utf8" becomes "DEFAULT CHARACTER SET=utf8", with group 1
            // keeping the matched prefix.
            sql = ALTER_TABLE_CHARSET.matcher(sql).replaceAll("$1CHARACTER SET");
        }
        List<SQLStatement> parsed;
        try {
            parsed = SQLUtils.parseStatements(sql, DbType.mysql);
        } catch (RuntimeException e) {
            // The message quotes body, the text before the CHARSET rewrite.
            throw new ParserException("Failed to parse: " + body, e);
        }
        // When Druid finds no statement, or several in one piece, there is no single node to map,
        // so the piece is kept as written.
        if (parsed.size() != 1) {
            return null;
        }
        SQLStatement statement = parsed.get(0);
        if (statement instanceof MySqlCreateTableStatement) {
            return createTable((MySqlCreateTableStatement) statement);
        }
        if (statement instanceof MySqlInsertStatement) {
            MySqlInsertStatement insert = (MySqlInsertStatement) statement;
            // INSERT ... SELECT has no VALUES rows to map and is kept as written.
            if (insert.getQuery() != null) {
                return null;
            }
            SqlInsertReplaceStatement node = insertReplace(insert.getTableName(), insert.getColumns(),
                    insert.getValuesList(), insert.isIgnore() ? DuplicationPriority.IGNORE : DuplicationPriority.DEFAULT);
            // Each ON DUPLICATE KEY UPDATE assignment arrives as a binary expression, with the
            // column on the left and the value on the right; any other form is skipped.
            for (SQLExpr assign : insert.getDuplicateKeyUpdate()) {
                if (assign instanceof SQLBinaryOpExpr) {
                    node.getSqlDuplicateUpdatedElement().addNode(element(((SQLBinaryOpExpr) assign).getLeft(),
                            ((SQLBinaryOpExpr) assign).getRight()));
                }
            }
            return node;
        }
        if (statement instanceof SQLReplaceStatement) {
            SQLReplaceStatement replace = (SQLReplaceStatement) statement;
            // REPLACE maps like INSERT but with REPLACE priority; REPLACE ... SELECT is kept as
            // written.
            return replace.getQuery() != null ? null : insertReplace(replace.getTableName(), replace.getColumns(),
                    replace.getValuesList(), DuplicationPriority.REPLACE);
        }
        if (statement instanceof MySqlDeleteStatement) {
            return delete((MySqlDeleteStatement) statement);
        }
        if (statement instanceof SQLCreateIndexStatement) {
            SQLCreateIndexStatement create = (SQLCreateIndexStatement) statement;
            // A standalone CREATE INDEX gets the CREATE_INDEX format, unlike keys written inside
            // CREATE TABLE or ALTER TABLE.
            return index(create.getIndexDefinition(), tableName(((SQLExprTableSource) create.getTable()).getExpr()),
                    SqlCreateIndexUnParser.CREATE_INDEX);
        }
        if (statement instanceof SQLAlterTableStatement) {
            return alterTable((SQLAlterTableStatement) statement);
        }
        if (statement instanceof MySqlUpdateStatement) {
            return update((MySqlUpdateStatement) statement);
        }
        if (statement instanceof SQLDropDatabaseStatement) {
            SQLDropDatabaseStatement drop = (SQLDropDatabaseStatement) statement;
            SqlDropDatabase node = new SqlDropDatabase();
            // Only the simple name of the database is kept.
            node.setName(identifier(((SQLName) drop.getDatabase()).getSimpleName()));
            return node;
        }
        return null;
    }

    /**
     * CREATE TABLE ... SELECT and CREATE TABLE ... LIKE return null and are kept as written.
     * Columns, keys and indexes are collected in their written order into the table's columns,
     * constraints and indexs lists. A column-level PRIMARY KEY becomes a flag on the column
     * through column, while a column-level UNIQUE becomes a separate constraint here.
     */
    private SqlCreateTable createTable(MySqlCreateTableStatement statement) {
        if (statement.getSelect() != null || statement.getLike() != null) {
            return null;
        }
        SqlCreateTable table = new SqlCreateTable();
        table.setTableName(tableName(statement.getName()));
        table.setTemporary(statement.isTemporary());
        table.setIfNotExists(statement.isIfNotExists());
        for (SQLTableElement element : statement.getTableElementList()) {
            if (element instanceof SQLColumnDefinition) {
                SqlColumnDefinition column = column((SQLColumnDefinition) element);
                table.getColumns().add(column);
                for (SQLColumnConstraint constraint : ((SQLColumnDefinition) element).getConstraints()) {
                    // A column-level UNIQUE is a one-column unique key.
                    if (constraint instanceof SQLColumnUniqueKey) {
                        SqlUKeyTableConstraint unique = new SqlUKeyTableConstraint();
                        unique.getIndexColumns().add(new SqlIndexColumnName(column.getColumnName()));
                        table.getConstraints().add(unique);
                    }
                }
            } else if (element instanceof MySqlPrimaryKey) {
                // MySqlPrimaryKey and MySqlUnique are tested before MySqlKey, which Druid's
                // classes for them extend; putting the MySqlKey branch first would turn every
                // primary and unique key into a plain index.
                table.getConstraints().add(primaryKey((MySqlPrimaryKey) element));
            } else if (element instanceof MySqlUnique) {
                table.getConstraints().add(uniqueKey((MySqlUnique) element));
            } else if (element instanceof MySqlKey) {
                table.getIndexs().add(index(((MySqlKey) element).getIndexDefinition(), table.getTableName(), ADD_INDEX));
            } else if (element instanceof MySqlTableIndex) {
                table.getIndexs().add(index(((MySqlTableIndex) element).getIndexDefinition(), table.getTableName(),
                        ADD_INDEX));
            } else if (element instanceof SQLForeignKeyConstraint) {
                table.getConstraints().add(new SqlFKeyTableConstraint());
            } else {
                // CHECK constraints are left out.
                LOGGER.info("Table element left out: {}", element.getClass().getSimpleName());
            }
        }
        // Always set, possibly to an empty list when no option has a node.
        table.setOptions(tableOptions(statement.getTableOptions()));
        // Partitioning is mapped only when PARTITION BY is present; otherwise the definitions stay
        // unset.
        if (statement.getPartitioning() != null) {
            table.setPartitionDefinitions(partitions(statement.getPartitioning()));
        }
        return table;
    }

    /**
     * ROW_FORMAT, TABLESPACE and UNION become nodes; the other options (ENGINE, CHARSET,
     * AUTO_INCREMENT, COMMENT, ...) have no DWS form and are left out.
     */
    private static SqlNodeList<SqlTableOption> tableOptions(List<SQLAssignItem> items) {
        // Option names are printed, stripped of quotes and upper-cased, so row_format and
        // `ROW_FORMAT` both match. The ROW_FORMAT value itself is not copied into its node.
        SqlNodeList<SqlTableOption> options = new SqlNodeList<>();
        for (SQLAssignItem item : items) {
            String name = SQLUtils.normalize(SQLUtils.toSQLString(item.getTarget(), DbType.mysql)).toUpperCase(Locale.ROOT);
            SQLExpr value = item.getValue();
            if ("ROW_FORMAT".equals(name)) {
                options.addNode(new SqlTableOptionRowFormat());
            } else if ("TABLESPACE".equals(name)) {
                // Druid gives TABLESPACE either as a TableSpaceOption wrapping the name or as the
                // bare name; both end in the same name text.
                SQLName tablespace = value instanceof MySqlCreateTableStatement.TableSpaceOption
                        ? ((MySqlCreateTableStatement.TableSpaceOption) value).getName() : (SQLName) value;
                options.addNode(new SqlTableOptionTablespace(nameText(tablespace.getSimpleName())));
            } else if ("UNION".equals(name)) {
                SqlTableOptionUnion union = new SqlTableOptionUnion();
                // UNION=(t1, db.t2) yields two table names, the second qualified by db.
                for (SQLExpr table : ((SQLListExpr) value).getItems()) {
                    union.getTables().add(tableName(table));
                }
                options.addNode(union);
            }
        }
        return options;
    }

    /**
     * Copies name, type and default, then applies the column constraints in order, so the last
     * NULL or NOT NULL wins: "NULL NOT NULL" leaves notNull true. The default is kept as
     * expression text, with backtick names turned into double-quoted ones.
     */
    private static SqlColumnDefinition column(SQLColumnDefinition definition) {
        SqlColumnDefinition column = new SqlColumnDefinition();
        column.setColumnName(identifier(definition.getName().getSimpleName()));
        column.setDataType(dataType(definition.getDataType()));
        if (definition.getDefaultExpr() != null) {
            column.setDefaultValue(exprText(definition.getDefaultExpr()));
        }
        for (SQLColumnConstraint constraint : definition.getConstraints()) {
            if (constraint instanceof SQLNotNullConstraint) {
                column.setNotNull(true);
            } else if (constraint instanceof SQLNullConstraint) {
                column.setNotNull(false);
            } else if (constraint instanceof SQLColumnPrimaryKey) {
                column.setPrimaryKey(true);
            }
        }
        return column;
    }

    /**
     * Maps a Druid type onto SqlTypeName, and a type name missing from SqlTypeName throws
     * ParserRuntimeException. The first integer argument is the precision or length and the second
     * the scale. For example, DECIMAL(10,2) gives precision 10 and scale 2, VARCHAR(255) gives
     * length 255, and an argument that is not an integer literal gives null.
     */
    private static SqlDataTypeSpec dataType(SQLDataType dataType) {
        String name = dataType.getName().toUpperCase(Locale.ROOT);
        // The two-word name is looked up under the enum constant spelled DOUBLE_PERECISION,
        // because the other names are looked up exactly as written.
        SqlTypeName type = SqlTypeName.get("DOUBLE PRECISION".equals(name) ? "DOUBLE_PERECISION" : name);
        if (type == null) {
            throw new ParserRuntimeException("Not supported data type " + dataType.getName());
        }
        List<SQLExpr> args = dataType.getArguments();
        Long precision = number(args, 0);
        // UNSIGNED and ZEROFILL are read only from SQLDataTypeImpl; other type classes give false.
        boolean unsigned = dataType instanceof SQLDataTypeImpl && ((SQLDataTypeImpl) dataType).isUnsigned();
        boolean zerofill = dataType instanceof SQLDataTypeImpl && ((SQLDataTypeImpl) dataType).isZerofill();
        String charset = null;
        String collate = null;
        if (dataType instanceof SQLCharacterDataType) {
            charset = ((SQLCharacterDataType) dataType).getCharSetName();
            collate = ((SQLCharacterDataType) dataType).getCollate();
        }
        switch (type) {
            case ENUM:
            case SET:
                List<String> members = new ArrayList<>();
                for (SQLExpr arg : args) {
                    // String members are taken without their quotes, so ENUM('a','b') gives the
                    // members a and b; any other member is printed as an expression.
                    members.add(arg instanceof SQLCharExpr ? ((SQLCharExpr) arg).getText() : exprText(arg));
                }
                return SqlDataTypeSpec.constructCollectionDataType(type, members, false, charset, collate);
            case CHAR:
            case VARCHAR:
            case BINARY:
            case VARBINARY:
            case TINYTEXT:
            case TEXT:
            case MEDIUMTEXT:
            case LONGTEXT:
                return SqlDataTypeSpec.constructStringDataType(type, precision, false, charset, collate);
            case FLOAT:
            case DOUBLE:
            case DOUBLE_PERECISION:
            case REAL:
            case DECIMAL:
            case DEC:
            case NUMERIC:
            case FIXED:
                // The scale is read only for the numeric types; FLOAT(7) gives precision 7 and a
                // null scale.
                Long scale = number(args, 1);
                return SqlDataTypeSpec.constructNumericDataType(type, precision, scale == null ? null : scale.intValue(),
                        unsigned, zerofill);
            case TINYBLOB:
            case BLOB:
            case MEDIUMBLOB:
            case LONGBLOB:
                return SqlDataTypeSpec.blobSimpleDataType(type, precision);
            case POINT:
            case POLYGON:
            case GEOMETRY:
            case GEOMETRYCOLLECTION:
            case LINESTRING:
            case MULTILINESTRING:
            case MULTIPOINT:
            case MULTIPOLYGON:
                return SqlDataTypeSpec.spatialDataType(type);
            case BOOLEAN:
            case BOOL:
            case JSON:
                return SqlDataTypeSpec.simpleDataType(type);
            case TINYINT:
            case SMALLINT:
            case MEDIUMINT:
            case INT:
            case INTEGER:
            case BIGINT:
                // The length of an integer is MySQL's display width, not a precision: DWS has none.
                return SqlDataTypeSpec.oneDimensionDataType(type, null, unsigned, zerofill);
            default:
                // BIT, SERIAL and the date and time types: one optional length.
                return SqlDataTypeSpec.oneDimensionDataType(type, precision, unsigned, zerofill);
        }
    }

    /**
     * Null when the argument is missing or is not an integer literal, so the callers treat "no
     * number" and "not a plain number" alike.
     */
    private static Long number(List<SQLExpr> args, int index) {
        if (args.size() > index && args.get(index) instanceof SQLIntegerExpr) {
            return ((SQLIntegerExpr) args.get(index)).getNumber().longValue();
        }
        return null;
    }

    /**
     * The key name is optional. The columns are kept in key order through indexColumns, so prefix
     * lengths and sort order are dropped.
     */
    private static SqlPKeyTableConstraint primaryKey(MySqlPrimaryKey key) {
        SqlPKeyTableConstraint primaryKey = new SqlPKeyTableConstraint();
        if (key.getName() != null) {
            primaryKey.setIndexName(identifier(key.getName().getSimpleName()));
        }
        // USING BTREE is left in the index options: DWS has no such clause in a primary key.
        primaryKey.setIndexColumns(indexColumns(key.getColumns()));
        return primaryKey;
    }

    /**
     * Built like primaryKey, but the setter takes the plain list of nodes rather than a
     * SqlNodeList.
     */
    private static SqlUKeyTableConstraint uniqueKey(MySqlUnique key) {
        SqlUKeyTableConstraint unique = new SqlUKeyTableConstraint();
        if (key.getName() != null) {
            unique.setIndexName(identifier(key.getName().getSimpleName()));
        }
        unique.setIndexColumns(indexColumns(key.getColumns()).getNodes());
        return unique;
    }

    /**
     * @param format ADD_INDEX for a key of CREATE TABLE or ALTER TABLE, CREATE INDEX for a
     *            standalone statement
     */
    private static SqlCreateIndex index(SQLIndexDefinition definition, SqlTableName table, String format) {
        // The kind is matched on the upper-cased type Druid reports. A null type becomes the empty
        // string, which keeps the switch from throwing, and falls to NORMAL. For example,
        // "fulltext" maps to FULLTEXT and "btree" to NORMAL.
        SqlCreateIndex index = new SqlCreateIndex();
        index.setIndexFormat(format);
        index.setTableName(table);
        if (definition.getName() != null) {
            index.setIndexName(identifier(definition.getName().getSimpleName()));
        }
        String type = definition.getType() == null ? "" : definition.getType().toUpperCase(Locale.ROOT);
        switch (type) {
            case "UNIQUE":
                index.setSpecialType(SqlCreateIndex.SpecialType.UNIQUE);
                break;
            case "FULLTEXT":
                index.setSpecialType(SqlCreateIndex.SpecialType.FULLTEXT);
                break;
            case "SPATIAL":
                index.setSpecialType(SqlCreateIndex.SpecialType.SPATIAL);
                break;
            default:
                index.setSpecialType(SqlCreateIndex.SpecialType.NORMAL);
                break;
        }
        index.setIndexColumns(indexColumns(definition.getColumns()));
        return index;
    }

    /**
     * Keeps the key's column order, which decides the order of the index columns.
     */
    private static SqlNodeList<SqlIndexColumnName> indexColumns(List<SQLSelectOrderByItem> items) {
        SqlNodeList<SqlIndexColumnName> columns = new SqlNodeList<>();
        for (SQLSelectOrderByItem item : items) {
            columns.addNode(indexColumn(item));
        }
        return columns;
    }

    /**
     * A key column: its name, also of name(length) for a prefix; the length and ASC or DESC are
     * left out.
     */
    private static SqlIndexColumnName indexColumn(SQLSelectOrderByItem item) {
        // Druid reads a prefix key part such as `name`(10) as a call, so the call's name is the
        // column name. Any other expression, such as a functional key part, throws
        // ParserRuntimeException.
        SQLExpr expr = item.getExpr();
        if (expr instanceof SQLMethodInvokeExpr) {
            return new SqlIndexColumnName(identifier(((SQLMethodInvokeExpr) expr).getMethodName()));
        }
        if (expr instanceof SQLName) {
            return new SqlIndexColumnName(identifier(((SQLName) expr).getSimpleName()));
        }
        throw new ParserRuntimeException("Not supported index column " + SQLUtils.toSQLString(expr, DbType.mysql));
    }

    /**
     * RANGE, LIST and HASH are recognised, and any other partitioning falls to KEY. A plain column
     * reference becomes a column, and anything else becomes expression text, so RANGE (YEAR(d))
     * gives one expression, YEAR(d), and no columns. The counts are kept as text, and each
     * partition must be a SQLPartitionSingle for the cast below.
     */
    private static SqlPartitionDefinitions partitions(SQLPartitionBy partitionBy) {
        SqlPartitionDefinitions definitions = new SqlPartitionDefinitions();
        SqlPartitionFunctionDefinition function;
        if (partitionBy instanceof SQLPartitionByRange) {
            function = new SqlPartitionFunctionDefinition(FunctionType.RANGE);
        } else if (partitionBy instanceof SQLPartitionByList) {
            function = new SqlPartitionFunctionDefinition(FunctionType.LIST);
        } else if (partitionBy instanceof SQLPartitionByHash) {
            function = new SqlPartitionFunctionDefinition(FunctionType.HASH);
        } else {
            function = new SqlPartitionFunctionDefinition(FunctionType.KEY);
        }
        for (SQLExpr column : partitionBy.getColumns()) {
            if (column instanceof SQLIdentifierExpr) {
                function.getColumns().add(identifier(((SQLIdentifierExpr) column).getName()));
            } else {
                function.getExpressions().add(exprText(column));
            }
        }
        definitions.setPartitionFunctionDefinition(function);
        if (partitionBy.getPartitionsCount() != null) {
            // The partitions flag records that a PARTITIONS n clause was written; count holds its
            // text.
            definitions.setPartitions(true);
            definitions.setCount(exprText(partitionBy.getPartitionsCount()));
        }
        if (partitionBy.getSubPartitionBy() != null) {
            definitions.setSubPartitions(true);
            // SUBPARTITION BY sets the flag even when no SUBPARTITIONS count is given.
            if (partitionBy.getSubPartitionBy().getSubPartitionsCount() != null) {
                definitions.setSubCount(exprText(partitionBy.getSubPartitionBy().getSubPartitionsCount()));
            }
        }
        for (SQLPartition partition : partitionBy.getPartitions()) {
            definitions.addDefinition(partition((SQLPartitionSingle) partition));
        }
        return definitions;
    }

    /**
     * The partition name becomes a TEXT literal and is double-quoted when it was quoted in MySQL.
     * A partition with no VALUES clause, as in HASH or KEY partitioning, is SIMPLE. Each value
     * item becomes one atom: MAXVALUE sets a flag, a tuple gives an atom with several values, and
     * anything else gives a one-value atom.
     */
    private static SqlPartitionDefinition partition(SQLPartitionSingle partition) {
        SqlPartitionDefinition definition = new SqlPartitionDefinition();
        definition.setUid(new SqlLiteral(SqlTypeName.TEXT, nameText(partition.getName().getSimpleName())));
        SQLPartitionValue values = partition.getValues();
        if (values == null) {
            definition.setDefinition(DefinitionType.SIMPLE);
            return definition;
        }
        boolean vector = false;
        for (SQLExpr item : values.getItems()) {
            SqlPartitionDefinerAtom atom = new SqlPartitionDefinerAtom();
            if (item instanceof SQLIdentifierExpr && "MAXVALUE".equalsIgnoreCase(((SQLIdentifierExpr) item).getName())) {
                atom.setMaxValue(true);
            } else if (item instanceof SQLListExpr) {
                vector = true;
                for (SQLExpr value : ((SQLListExpr) item).getItems()) {
                    atom.getValues().add(exprText(value));
                }
            } else {
                atom.getValues().add(exprText(item));
            }
            definition.getPartitionDefinerAtom().addNode(atom);
        }
        // VALUES LESS THAN (10) gives COMPARISION with one atom holding 10. VALUES IN (1,2) gives
        // LIST_ATOM with two atoms, and VALUES IN ((1,2),(3,4)) gives LIST_VECTOR because at least
        // one item is a tuple.
        if (values.getOperator() == SQLPartitionValue.Operator.LessThan) {
            definition.setDefinition(DefinitionType.COMPARISION);
        } else {
            definition.setDefinition(vector ? DefinitionType.LIST_VECTOR : DefinitionType.LIST_ATOM);
        }
        return definition;
    }

    /**
     * Each VALUES row becomes one list of elements, pairing values with the column list by
     * position. With (a,b) VALUES (1,2),(3,4) there are two lists of two elements. Without a
     * column list, or past its end, an element has no column.
     */
    private static SqlInsertReplaceStatement insertReplace(SQLName table, List<SQLExpr> columns,
            List<ValuesClause> rows, DuplicationPriority priority) {
        SqlInsertReplaceStatement statement = new SqlInsertReplaceStatement();
        statement.setTableName(tableName(table));
        statement.setDuplicationPriority(priority);
        for (ValuesClause row : rows) {
            SqlNodeList<SqlUpdatedElement> elements = new SqlNodeList<>();
            for (int i = 0; i < row.getValues().size(); i++) {
                elements.addNode(element(i < columns.size() ? columns.get(i) : null, row.getValues().get(i)));
            }
            statement.getSqlUpdatedElement().addNode(elements);
        }
        return statement;
    }

    /**
     * One value or assignment; column is null when there is no column list.
     */
    private static SqlUpdatedElement element(SQLExpr column, SQLExpr value) {
        // The column must be a name for the cast. DEFAULT sets the useDefault flag instead of an
        // expression; any other value is kept as its expression text.
        SqlUpdatedElement element = new SqlUpdatedElement();
        if (column != null) {
            element.setColumnName(identifier(((SQLName) column).getSimpleName()));
        }
        if (value instanceof SQLDefaultExpr) {
            element.setUseDefault(true);
        } else {
            element.setExpress(exprText(value));
        }
        return element;
    }

    /**
     * A DELETE of one table without ORDER BY or LIMIT: DWS has neither, and dropping them would
     * delete more rows, so such a statement is kept as written.
     */
    private static SqlDeleteStatement delete(MySqlDeleteStatement delete) {
        // FROM and USING mark the multi-table forms, and an alias also keeps the statement as
        // written. The WHERE condition is kept whole as text, and a DELETE without it maps to a
        // node with no condition.
        if (delete.getFrom() != null || delete.getUsing() != null || delete.getOrderBy() != null
                || delete.getLimit() != null || !(delete.getTableSource() instanceof SQLExprTableSource)
                || delete.getTableSource().getAlias() != null) {
            return null;
        }
        SqlDeleteStatement statement = new SqlDeleteStatement();
        statement.setTableName(tableName(((SQLExprTableSource) delete.getTableSource()).getExpr()));
        if (delete.getWhere() != null) {
            statement.setWhereClause(exprText(delete.getWhere()));
        }
        return statement;
    }

    /**
     * ALTER TABLE with the actions that have a node. ADD INDEX, KEY and UNIQUE become CREATE INDEX
     * statements of their own. A statement with any other action (DROP COLUMN, RENAME, ADD
     * PRIMARY KEY, ...) is kept as written.
     */
    private static SqlAlterTable alterTable(SQLAlterTableStatement statement) {
        // Items are mapped in order, but the first item with no branch returns null and discards
        // the actions built so far, so the statement is kept as written. Table options become at
        // most two more actions after all items: one for charset and collation together, then one
        // for the rest.
        SqlTableName table = tableName(statement.getName());
        SqlAlterTable alter = new SqlAlterTable();
        alter.setTableName(table);
        for (SQLAlterTableItem item : statement.getItems()) {
            if (item instanceof SQLAlterTableAddColumn) {
                SQLAlterTableAddColumn add = (SQLAlterTableAddColumn) item;
                // ADD COLUMN (a INT, b INT) gives one action per column, and each gets the same
                // FIRST or AFTER position.
                for (SQLColumnDefinition definition : add.getColumns()) {
                    SqlAlterTableAddColumnAction action = new SqlAlterTableAddColumnAction();
                    action.setColumnDefinition(column(definition));
                    position(action, add.isFirst(), add.getAfterColumn());
                    alter.addAction(action(action, table));
                }
            } else if (item instanceof MySqlAlterTableChangeColumn) {
                MySqlAlterTableChangeColumn change = (MySqlAlterTableChangeColumn) item;
                SqlAlterTableChangeColumnAction action = new SqlAlterTableChangeColumnAction();
                action.setOldColumn(identifier(change.getColumnName().getSimpleName()));
                action.setNewColumn(column(change.getNewColumnDefinition()));
                position(action, change.isFirst(), change.getAfterColumn());
                alter.addAction(action(action, table));
            } else if (item instanceof MySqlAlterTableModifyColumn) {
                MySqlAlterTableModifyColumn modify = (MySqlAlterTableModifyColumn) item;
                SqlAlterTableModifyColumnAction action = new SqlAlterTableModifyColumnAction();
                action.setColumnDefinition(column(modify.getNewColumnDefinition()));
                position(action, modify.isFirst(), modify.getAfterColumn());
                alter.addAction(action(action, table));
            } else if (item instanceof SQLAlterTableDropPrimaryKey) {
                alter.addAction(action(new SqlAlterTableDropPrimaryKeyAction(), table));
            } else if (item instanceof SQLAlterTableConvertCharSet) {
                SQLAlterTableConvertCharSet convert = (SQLAlterTableConvertCharSet) item;
                alter.addAction(charset(new SqlAlterTableChangeCharsetAction(), table, convert.getCharset(),
                        convert.getCollate()));
            } else if (item instanceof SQLAlterTableAddIndex) {
                // Indexes are collected apart from the actions, as separate statements, so they do
                // not interleave with the actions.
                alter.getIndependentSqls().addNode(index(((SQLAlterTableAddIndex) item).getIndexDefinition(), table,
                        ADD_INDEX));
            } else if (item instanceof SQLAlterTableAddConstraint
                    && ((SQLAlterTableAddConstraint) item).getConstraint() instanceof MySqlUnique) {
                SqlCreateIndex index = index(((MySqlUnique) ((SQLAlterTableAddConstraint) item).getConstraint())
                        .getIndexDefinition(), table, ADD_INDEX);
                // Set after index so UNIQUE wins over whatever type Druid reported for the
                // constraint.
                index.setSpecialType(SqlCreateIndex.SpecialType.UNIQUE);
                alter.getIndependentSqls().addNode(index);
            } else {
                return null;
            }
        }
        SQLExpr charset = null;
        SQLExpr collate = null;
        List<SQLAssignItem> others = new ArrayList<>();
        for (SQLAssignItem option : statement.getTableOptions()) {
            // The name is matched as Druid prints it, not normalized as in tableOptions; the
            // CHARSET rewrite in toNode is what lets Druid read a CHARSET option at all.
            String name = SQLUtils.toSQLString(option.getTarget(), DbType.mysql).toUpperCase(Locale.ROOT);
            if (name.equals("CHARACTER SET") || name.equals("CHARSET")) {
                charset = option.getValue();
            } else if (name.equals("COLLATE")) {
                collate = option.getValue();
            } else {
                others.add(option);
            }
        }
        // DEFAULT CHARACTER SET utf8 COLLATE utf8_bin gives one action carrying both values;
        // either value alone also gives the action.
        if (charset != null || collate != null) {
            alter.addAction(charset(new SqlAlterTableChangeDefaultCharsetAction(), table, charset, collate));
        }
        if (!others.isEmpty()) {
            SqlAlterTableOptionAction action = new SqlAlterTableOptionAction();
            action.setOptions(tableOptions(others));
            alter.addAction(action(action, table));
        }
        return alter;
    }

    /**
     * Sets the table on the action and returns the same object, so construction and adding can
     * share one expression.
     */
    private static SqlAlterAction action(SqlAlterAction action, SqlTableName table) {
        action.setTableName(table);
        return action;
    }

    /**
     * FIRST and AFTER are copied as given; the brother column is set only for AFTER.
     */
    private static void position(SqlAlterAction action, boolean first, SQLName after) {
        action.setFirst(first);
        if (after != null) {
            action.setBrotherColumnName(identifier(after.getSimpleName()));
        }
    }

    /**
     * Values are printed in Druid's MySQL form and stored as TEXT literals; a missing charset or
     * collation leaves that field unset.
     */
    private static SqlAlterAction charset(SqlAlterAction action, SqlTableName table, SQLExpr charset, SQLExpr collate) {
        if (charset != null) {
            action.setCharsetName(new SqlLiteral(SqlTypeName.TEXT, SQLUtils.toSQLString(charset, DbType.mysql)));
        }
        if (collate != null) {
            action.setCollationName(new SqlLiteral(SqlTypeName.TEXT, SQLUtils.toSQLString(collate, DbType.mysql)));
        }
        return action(action, table);
    }

    /**
     * An UPDATE of one table without ORDER BY or LIMIT, which DWS does not have; any other UPDATE
     * is kept as written. The condition is kept whole.
     */
    private static SqlUpdate update(MySqlUpdateStatement update) {
        // Unlike delete, an alias is allowed and is carried over, since WHERE and SET may refer to
        // it. SET items keep their order, each becoming an element with a column and a value or
        // DEFAULT. IGNORE is copied as a flag.
        if (update.getOrderBy() != null || update.getLimit() != null
                || !(update.getTableSource() instanceof SQLExprTableSource)) {
            return null;
        }
        SQLExprTableSource source = (SQLExprTableSource) update.getTableSource();
        SqlUpdate statement = new SqlUpdate();
        statement.setTableName(tableName(source.getExpr()));
        statement.setIgnore(update.isIgnore());
        if (source.getAlias() != null) {
            statement.setTableNameAlias(identifier(source.getAlias()));
        }
        SqlNodeList<SqlUpdatedElement> columns = new SqlNodeList<>();
        for (SQLUpdateSetItem item : update.getItems()) {
            columns.addNode(element(item.getColumn(), item.getValue()));
        }
        statement.setUpdateColumns(columns);
        if (update.getWhere() != null) {
            statement.setWhereClause(exprText(update.getWhere()));
        }
        return statement;
    }

    /**
     * db.t gives a schema and a name, each with its own quoting. Any other expression must be a
     * name, and only its simple name is kept with no schema.
     */
    private static SqlTableName tableName(SQLExpr name) {
        if (name instanceof SQLPropertyExpr) {
            SQLPropertyExpr qualified = (SQLPropertyExpr) name;
            return new SqlTableName(identifier(qualified.getOwnerName()), identifier(qualified.getName()));
        }
        return new SqlTableName(null, identifier(((SQLName) name).getSimpleName()));
    }

    /**
     * A MySQL name without its backticks or double quotes; quoted tells whether it had them.
     */
    private static SqlIdentifier identifier(String name) {
        // A name counts as quoted only when it is longer than one character and starts with a
        // backtick or a double quote. For example, `order` gives order with quoted true, while x
        // and a lone backtick stay unchanged with quoted false.
        boolean quoted = name.length() > 1 && (name.charAt(0) == '`' || name.charAt(0) == '"');
        return new SqlIdentifier(quoted ? SQLUtils.normalize(name) : name, quoted);
    }

    /**
     * A name as DWS text: double-quoted when it was quoted in MySQL.
     */
    private static String nameText(String name) {
        // For example, `p0` gives "p0" and p0 stays p0.
        SqlIdentifier identifier = identifier(name);
        return identifier.isQuoted() ? QuoteUtils.addDoubleQuote(identifier.getIdentifier()) : identifier.getIdentifier();
    }

    /**
     * The text of an expression as Druid prints it, with backtick-quoted names in double quotes.
     */
    private static String exprText(SQLExpr expr) {
        // Walks Druid's one-line, upper-case-keyword print of the expression. Single-quoted
        // literals are copied verbatim, so backticks inside them are left alone, while a backtick
        // name outside them becomes a double-quoted name. For example, `a` = 'x`y' gives "a" =
        // 'x`y'.
        String text = SQLUtils.toSQLString(expr, DbType.mysql, FORMAT);
        StringBuilder result = new StringBuilder(text.length());
        int pos = 0;
        while (pos < text.length()) {
            char current = text.charAt(pos);
            if (current == '\'') {
                int end = pos + 1;
                // The scan jumps two characters over a backslash escape or a doubled quote, so
                // 'it''s' and 'it\'s' are each copied as one literal.
                while (end < text.length() && (text.charAt(end) != '\'' || text.startsWith("''", end))) {
                    end += text.charAt(end) == '\\' || text.startsWith("''", end) ? 2 : 1;
                }
                // An unterminated literal, or a two-character jump past the end, is clamped so the
                // rest of the text is copied.
                end = Math.min(end + 1, text.length());
                result.append(text, pos, end);
                pos = end;
            } else if (current == '`' && text.indexOf('`', pos + 1) > 0) {
                int end = text.indexOf('`', pos + 1);
                result.append(QuoteUtils.addDoubleQuote(text.substring(pos + 1, end)));
                pos = end + 1;
            } else {
                result.append(current);
                pos++;
            }
        }
        return result.toString();
    }
}
