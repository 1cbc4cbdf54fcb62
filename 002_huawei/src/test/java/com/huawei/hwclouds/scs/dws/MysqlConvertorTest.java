/*
 * Tests MySQL conversion by MysqlConvertor. Statement text is parsed, converted, and the resulting
 * SQL is compared with line separators replaced by | so multi-line output fits one CSV cell.
 * Settings come from DWSConfig.buildConfig and are overridden per case with key=value strings. One
 * test instead points the config.dir system property at a temporary directory and builds the
 * convertor with a null config, to check which property file wins. Further tests expect
 * ParserRuntimeException for constructs the target cannot express and ParserException for text
 * that does not parse.
 */
package com.huawei.hwclouds.scs.dws;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.hwclouds.scs.sql.util.ParserException;
import com.huawei.hwclouds.scs.sql.util.ParserRuntimeException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * Mapping rules and feature settings of the MySQL-to-DWS conversion of one chunk.
 */
class MysqlConvertorTest {
    /**
     * This statement gives each create-table setting something to act on: a schema-qualified name,
     * a blob column, a primary key on id and a tablespace. By default, id becomes the distribution
     * key and shop the schema.
     */
    private static final String TABLE = "CREATE TABLE `shop`.`orders` (`id` int NOT NULL, `customer_id` int, "
            + "`img` blob, PRIMARY KEY (`id`)) ENGINE=InnoDB TABLESPACE ts1;";

    /**
     * Converts sql with the shipped settings overridden by key=value pairs; lines joined by |.
     */
    private static String convert(String sql, String... settings) throws ParserException {
        DWSConfig config = DWSConfig.buildConfig();
        for (String setting : settings) {
            // Each setting must contain '=', or pair[1] does not exist. The limit of 2 keeps any
            // further '=' inside the value.
            String[] pair = setting.split("=", 2);
            config.setStringValue(pair[0], pair[1]);
        }
        MysqlConvertor convertor = new MysqlConvertor(config);
        // parse has to come before convert, since convert works on what parse read.
        convertor.parse(sql);
        return convertor.convert().getSql().replace(System.lineSeparator(), "|");
    }

    /**
     * The ^ delimiter is used because the SQL itself contains commas. In an input cell | stands
     * for a newline (see below); in an expected cell it stands for the platform line separator. An
     * empty expected cell reaches the method as null. This happens for the CONVERT TO CHARSET row
     * and the last row, whose input is only blanks and a newline, so both expect no output at all.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '^', value = {
        // types, NOT NULL, DEFAULT, column PRIMARY KEY, column UNIQUE dropped beside it
        "CREATE TABLE t (a tinyint unsigned PRIMARY KEY, b smallint(5) unsigned NOT NULL DEFAULT 1, c year, d bit(0), "
            + "e double precision, f time(2), g varbinary(8) UNIQUE);"
            + "^CREATE TABLE t|(|    a SMALLINT PRIMARY KEY,|    b INTEGER NOT NULL DEFAULT 1,|    c VARCHAR(4),"
            + "|    d BIT(1),|    e FLOAT,|    f TIME(2) WITHOUT TIME ZONE,|    g BYTEA|)"
            + "|    WITH ( ORIENTATION = ROW, COMPRESSION = NO )|    NOCOMPRESS|    DISTRIBUTE BY HASH (a);",
        // FULLTEXT key of a temporary table: plain index, generated name without quotes
        "CREATE TEMPORARY TABLE `tmp` (`a` text, `b` int, FULLTEXT KEY `ft` (`a`), UNIQUE KEY (`b`));"
            + "^CREATE TEMPORARY TABLE \"tmp\"|(|    \"a\" TEXT,|    \"b\" INTEGER,|    UNIQUE (\"b\")|)"
            + "|    WITH ( ORIENTATION = ROW, COMPRESSION = NO )|    NOCOMPRESS|    DISTRIBUTE BY HASH (\"a\");"
            + "|CREATE INDEX IDX_tmp_a ON \"tmp\" (\"a\");",
        "CREATE TABLE h (a int) PARTITION BY HASH (a) PARTITIONS 4;"
            + "^CREATE TABLE h|(|    a INTEGER|)|    WITH ( ORIENTATION = ROW, COMPRESSION = NO )|    NOCOMPRESS"
            + "|    DISTRIBUTE BY HASH (a);",
        "CREATE TABLE l (a int) PARTITION BY LIST (a) (PARTITION p0 VALUES IN (1,2), PARTITION p1 VALUES IN (3));"
            + "^CREATE TABLE l|(|    a INTEGER|)|    WITH ( ORIENTATION = ROW, COMPRESSION = NO )|    NOCOMPRESS"
            + "|    DISTRIBUTE BY HASH (a)|    PARTITION BY LIST (a)|    (|        PARTITION p0 VALUES (1, 2),"
            + "|        PARTITION p1 VALUES (3)|    );",
        "INSERT IGNORE INTO db.t (a, `b`) VALUES (1, \"x\"), (DEFAULT, CONCAT('a', 'b')) ON DUPLICATE KEY UPDATE b = 1;"
            + "^INSERT INTO db.t (a,\"b\") VALUES (1,'x');|INSERT INTO db.t (a,\"b\") VALUES (DEFAULT,CONCAT('a', 'b'));",
        "REPLACE INTO t VALUES (1, 'it\\'s');^INSERT INTO t  VALUES (1,'it''s');",
        // a text that holds a geometry name is no geometry value
        "INSERT INTO t VALUES (1, 'NEEDLEPOINT kit');^INSERT INTO t  VALUES (1,'NEEDLEPOINT kit');",
        "DELETE FROM t WHERE a = 1 and `b` in (1, 2);^DELETE FROM t WHERE a = 1 AND \"b\" IN (1, 2);",
        "DELETE FROM t;^DELETE FROM t;",
        "DROP SCHEMA s;^DROP SCHEMA IF EXISTS s;",
        "CREATE INDEX `i` ON t (a, b DESC);^CREATE INDEX \"i\" ON t (a, b);",
        "ALTER TABLE t ADD COLUMN c int NULL FIRST;^ALTER TABLE t ADD COLUMN c INTEGER;",
        "ALTER TABLE t CHANGE c c bigint DEFAULT 5;^ALTER TABLE t ALTER COLUMN c TYPE BIGINT, ALTER COLUMN c SET DEFAULT 5;",
        "ALTER TABLE t ADD UNIQUE (a, b), ENGINE=InnoDB, DEFAULT CHARSET=utf8;^CREATE UNIQUE INDEX IDX_t_a_b ON t (a, b);",
        "ALTER TABLE t CONVERT TO CHARSET utf8mb4;^",
        "UPDATE t SET a = 1;^UPDATE t SET a = 1;",
        // comments before a statement; # becomes --
        "# one|-- two|/* three */|DROP DATABASE d;^-- one|-- two|/* three */|DROP SCHEMA IF EXISTS d;",
        // statements without a DWS node are kept as written, so is a trailing comment
        "/*!40101 SET NAMES utf8 */; USE `shop`;|LOCK TABLES `t` WRITE;|-- end^/*!40101 SET NAMES utf8 */;|USE `shop`;"
            + "|LOCK TABLES `t` WRITE;|-- end",
        // ORDER BY and LIMIT have no DWS form: dropping them would change more rows
        "DELETE FROM t WHERE a > 1 LIMIT 5;^DELETE FROM t WHERE a > 1 LIMIT 5;",
        "UPDATE t SET a = 1 ORDER BY b LIMIT 1;^UPDATE t SET a = 1 ORDER BY b LIMIT 1;",
        "ALTER TABLE `t` DROP COLUMN `x`;^ALTER TABLE `t` DROP COLUMN `x`;",
        " |  ^"})
    void mapsStatements(String mysql, String dws) throws ParserException {
        // Maps a null expected cell to an empty string, so rows that produce no SQL can be
        // compared.
        assertEquals(dws == null ? "" : dws, convert(mysql.replace("|", "\n")));
    }

    /**
     * Each row gives comma-separated settings, a text the output must contain and a text it must
     * not contain. For example, table.type=REPLICATION must yield DISTRIBUTE BY REPLICATION and no
     * HASH. An empty first cell arrives as null and means the shipped settings.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '^', value = {
        "^WITH ( ORIENTATION = ROW, COMPRESSION = NO )|    NOCOMPRESS|    TABLESPACE ts1|    DISTRIBUTE BY HASH (\"id\")"
            + "^xx",
        "table.orientation=COLUMN^\"img\" BYTEA|)|    WITH ( COMPRESSLEVEL = 0, ORIENTATION = COLUMN, COMPRESSION = NO )"
            + "^PRIMARY KEY",
        "table.orientation=COLUMN,table.compress.mode=COMPRESS,table.compress.level=2,table.compress.column=HIGH"
            + "^WITH ( COMPRESSLEVEL = 2, ORIENTATION = COLUMN, COMPRESSION = HIGH )|    COMPRESS|^xx",
        "table.compress.mode=COMPRESS,table.compress.row=YES^WITH ( ORIENTATION = ROW, COMPRESSION = YES )|    COMPRESS|"
            + "^xx",
        "table.type=REPLICATION^DISTRIBUTE BY REPLICATION;^HASH",
        "table.tablespace=COMMENT^/*TABLESPACE ts1*/^xx",
        "table.partition-key.name=customer_id^DISTRIBUTE BY HASH (\"customer_id\")^xx",
        "table.databaseAsSchema=false^CREATE TABLE \"orders\"^shop",
        "table.schema=dw^CREATE TABLE dw.\"orders\"^shop"})
    void featureSettingsChangeCreateTable(String settings, String expected, String absent) throws ParserException {
        // Splitting on commas lets one cell carry several settings, as in the row that sets
        // orientation, compress mode, level and column together.
        String dws = convert(TABLE, settings == null ? new String[0] : settings.split(","));
        assertTrue(dws.contains(expected), dws);
        assertFalse(dws.contains(absent), dws);
    }

    @Test
    void dropDatabaseFollowsDatabaseAsSchema() throws ParserException {
        // With databaseAsSchema=false, DROP DATABASE keeps its keyword and gains a quoted name.
        // With the shipped setting, as in mapsStatements, it becomes DROP SCHEMA IF EXISTS.
        assertEquals("DROP DATABASE  IF EXISTS \"d\";", convert("DROP DATABASE `d`;", "table.databaseAsSchema=false"));
    }

    @Test
    void tableSettingsOverrideFeaturesWhichOverrideDefaults(@TempDir Path configDir) throws IOException, ParserException {
        // The two files conflict on purpose: default-convertor.properties asks for COLUMN and
        // REPLICATION, and features-mysql.properties asks for ROW and HASH.
        // features-mysql.properties also sets REPLICATION for the items table alone.
        Files.write(configDir.resolve("default-convertor.properties"),
                "table.orientation=COLUMN\ntable.type=REPLICATION\n".getBytes());
        Files.write(configDir.resolve("features-mysql.properties"),
                "table.orientation=ROW\ntable.type=HASH\nitems.table.type=REPLICATION\ntable.partition-key.choose.strategy="
                        .concat("com.huawei.hwclouds.scs.sql.config.PrimaryKeyPartitionKeyChooseStrategy\n").getBytes());
        String saved = System.getProperty("config.dir");
        MysqlConvertor convertor;
        try {
            // The property is restored as soon as the convertor is built, so the files in
            // configDir must be read during construction with a null config.
            System.setProperty("config.dir", configDir.toString());
            convertor = new MysqlConvertor(null);
        } finally {
            System.setProperty("config.dir", saved);
        }
        convertor.parse("CREATE TABLE items (a int); CREATE TABLE orders (a int);");
        String dws = convertor.convert().getSql();
        // ROW orientation shows that features-mysql overrides the defaults. items distributed by
        // replication shows that a per-table setting overrides both. orders, the last table, falls
        // back to hash on a.
        assertTrue(dws.contains("ORIENTATION = ROW, COMPRESSION = NO"), dws);
        assertTrue(dws.contains("DISTRIBUTE BY REPLICATION;" + System.lineSeparator() + "CREATE TABLE orders"), dws);
        assertTrue(dws.endsWith("DISTRIBUTE BY HASH (a);"), dws);
    }

    @ParameterizedTest
    @CsvSource(delimiter = '^', value = {
        // a type DWS lacks, a partitioning expression, a geometry value: the file fails and is copied
        "CREATE TABLE t (a smallserial);^",
        "CREATE TABLE t (d date) PARTITION BY RANGE (year(d)) (PARTITION p0 VALUES LESS THAN (1990));^",
        "INSERT INTO t VALUES (POINT(1, 2));^",
        "CREATE TABLE t (g point);^table.orientation=COLUMN"})
    void unsupportedStatementsFail(String mysql, String setting) {
        // A conversion failure is the unchecked ParserRuntimeException, unlike the checked
        // ParserException that parse throws for bad syntax.
        assertThrows(ParserRuntimeException.class, () -> convert(mysql, setting == null ? new String[0]
                : new String[] {setting}));
    }

    @Test
    void syntaxErrorFailsParse() {
        // An unclosed parenthesis and an unclosed quote both fail at parse, before convert is
        // reached.
        assertThrows(ParserException.class, () -> convert("CREATE TABLE t (a int;"));
        assertThrows(ParserException.class, () -> convert("SELECT 'open"));
    }
}
