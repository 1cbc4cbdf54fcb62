/*
 * Runs single Oracle statements through OracleBulkHandler.doBulkProcess with the "oracle-BULK"
 * patterns, then checks the converted text with every run of whitespace turned into one space.
 * Configuration is loaded before each test. A test that needs another setting overrides it
 * afterwards, either through FeatureLoaderExtended for one switch or through the gaussdbt feature
 * file and the TargetDB property for the other target. The switch tests check only a fragment of
 * the output, while the DDL, query and single-case tests compare the whole text. One test relies
 * on state that OracleMigrationService keeps between two conversions, so its calls must stay in
 * that order.
 */
package com.huawei.db.migration.oracle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.db.migration.parser.GenericJSONParser;
import com.huawei.db.migration.services.OracleMigrationService;
import com.huawei.db.migration.util.ApplicationProperty;
import com.huawei.db.migration.util.FeatureLoader;
import com.huawei.db.migration.util.FeatureLoaderExtended;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * Rules of the Oracle Bulk conversion, one statement at a time through OracleBulkHandler with the
 * shipped pattern and feature files for GaussDB A.
 */
class OracleBulkRulesTest {

	/**
	 * Calls OracleTestConfig.load before every test, so the overrides a test makes in its own body
	 * come after it and are not undone by it within that test.
	 */
	@BeforeEach
	void load() {
		OracleTestConfig.load();
	}

	/**
	 * Wraps the statement in a one-element list with the file name "t.sql" and takes the first
	 * converted entry. It collapses each whitespace run, line breaks included, to a single space
	 * without trimming. Expected texts must therefore use single spaces but keep any leading or
	 * trailing blank, as in "CREATE TABLE t4 (a NUMBER) ;" with its blank before the semicolon.
	 */
	private static String convert(String statement) {
		// The pattern list is parsed again on every call rather than held in a field.
		List<?> bulkPatterns = new GenericJSONParser().getJSONObject("oracle-BULK");
		return new OracleBulkHandler().doBulkProcess(List.of(statement), "t.sql", bulkPatterns).get(0)
				.replaceAll("\\s+", " ");
	}

	/** Each switch in both settings on a statement it changes. */
	@ParameterizedTest
	@CsvSource(delimiter = '|', quoteCharacter = '"', value = {
		"mergeImplementation|none|MERGE INTO emp e USING st s ON (e.id = s.id) WHEN MATCHED THEN UPDATE SET sal = s.sal;|MERGE INTO emp e USING st s ON",
		"mergeImplementation|merge|MERGE INTO emp e USING st s ON (e.id = s.id) WHEN MATCHED THEN UPDATE SET sal = s.sal;|MERGE INTO emp e USING ( select * from st ) s ON (e.id = s.id)",
		"mergeImplementation|split|MERGE INTO emp e USING st s ON (e.id = s.id) WHEN MATCHED THEN UPDATE SET sal = s.sal WHEN NOT MATCHED THEN INSERT (e.id, e.sal) VALUES (s.id, s.sal);|UPDATE emp e SET sal = s.sal FROM ( select * from st ) s where e.id = s.id; INSERT INTO emp (id, sal) SELECT s.id, s.sal FROM ( select * from st ) s LEFT JOIN emp e ON e.id = s.id where e.id IS NULL",
		"migSupportConnectBy|false|SELECT id FROM emp START WITH mgr IS NULL CONNECT BY PRIOR id = mgr;|CONNECT BY PRIOR id = mgr",
		"migSupportConnectBy|true|SELECT id FROM emp START WITH mgr IS NULL CONNECT BY PRIOR id = mgr;|WITH RECURSIVE migora_cte AS (SELECT emp.*, 1 AS level FROM emp emp WHERE mgr IS NULL UNION ALL SELECT emp.*, mig_ora_cte_join_alias.level + 1 FROM emp emp JOIN migora_cte mig_ora_cte_join_alias ON mig_ora_cte_join_alias.id = emp.mgr) SELECT id FROM migora_cte emp;",
		"supportJoinOperator|false|SELECT a.x FROM a, b WHERE a.id = b.id(+);|b.id(+)",
		"supportJoinOperator|true|SELECT a.x FROM a, b WHERE a.id = b.id(+);|FROM a LEFT OUTER JOIN b on a.id = b.id",
		"migSupportUnnest|false|SELECT x FROM (SELECT * FROM TABLE(f(1))) y;|TABLE(f(1))",
		"migSupportUnnest|true|SELECT x FROM (SELECT * FROM TABLE(f(1))) y;|(SELECT * FROM unnest(f(1))) y",
		"RemoveListPartition|true|CREATE TABLE c (id NUMBER, r CHAR(1)) PARTITION BY LIST (r) (PARTITION pe VALUES ('E'));|/*PARTITION BY LIST(r)(PARTITION pe VALUES('E'))*/",
		"RemoveListPartition|false|CREATE TABLE c (id NUMBER, r CHAR(1)) PARTITION BY LIST (r) (PARTITION pe VALUES ('E'));|CHAR(1)) PARTITION BY LIST(r)",
		"RemoveHashPartition|true|CREATE TABLE h (id NUMBER) PARTITION BY HASH (id) PARTITIONS 4;|/*PARTITION BY HASH(id) PARTITIONS 4*/",
		"RemoveHashPartition|false|CREATE TABLE h (id NUMBER) PARTITION BY HASH (id) PARTITIONS 4;|NUMBER) PARTITION BY HASH(id) PARTITIONS 4;",
		"commentStorageParameter|true|CREATE TABLE d (doc CLOB) LOB (doc) STORE AS SECUREFILE (CACHE) STORAGE (INITIAL 64K);|/*LOB (doc) STORE AS SECUREFILE (CACHE)*/ /*STORAGE (INITIAL 64K)*/",
		"commentStorageParameter|false|CREATE TABLE d (doc CLOB) LOB (doc) STORE AS SECUREFILE (CACHE) STORAGE (INITIAL 64K);|CLOB) LOB (doc) STORE AS SECUREFILE (CACHE) STORAGE",
		"MigSupportSequence|true|CREATE SEQUENCE s1 START WITH 5;|VALUES(UPPER(current_user),UPPER('s1'),5,1,1,999999999999999999999999999,false,20,false);",
		"MigSupportSequence|false|CREATE SEQUENCE s1 START WITH 5;|CREATE SEQUENCE s1 START WITH 5;",
		"maxValInSequence|1000|CREATE SEQUENCE s2 MAXVALUE 99999 NOCACHE;|UPPER('s2'),1,1,1,1000,false",
		"maxValInSequence||CREATE SEQUENCE s2 MAXVALUE 99999999999999999999 NOCACHE;|UPPER('s2'),1,1,1,9223372036854775807,false",
		"TxHandler|true|COMMIT;|/*COMMIT;*/ null;",
		"TxHandler|false|COMMIT;|COMMIT;",
		"dblink_mapping||SELECT ename FROM emp@lnk WHERE id = 1;|SELECT ename FROM emp@lnk WHERE id = 1;",
		"dblink_mapping|lnk:srv1|SELECT ename FROM emp@lnk WHERE id = 1;|SELECT ename FROM exec_on_extension('srv1',$q$SELECT ename FROM emp WHERE id = 1$q$) AS ( ename TEXT );",
		"RemovePartitionTS|true|CREATE TABLE r (id NUMBER) PARTITION BY RANGE (id) (PARTITION p1 VALUES LESS THAN (10) TABLESPACE ts1);|/*TABLESPACE ts1*/",
		"RemovePartitionTS|false|CREATE TABLE r (id NUMBER) PARTITION BY RANGE (id) (PARTITION p1 VALUES LESS THAN (10) TABLESPACE ts1);|LESS THAN(10) TABLESPACE ts1)",
		"uniqueConsForPartitonedTable|comment_partition|CREATE TABLE u (id NUMBER, d DATE, CONSTRAINT u_uk UNIQUE (id)) PARTITION BY RANGE (d) SUBPARTITION BY HASH (id) SUBPARTITIONS 2 (PARTITION p1 VALUES LESS THAN (MAXVALUE));|/*PARTITION BY RANGE(d) SUBPARTITION BY HASH(id) SUBPARTITIONS 2(PARTITION p1 VALUES LESS THAN(MAXVALUE))*/",
		"uniqueConsForPartitonedTable|subpartition|CREATE TABLE u (id NUMBER, d DATE, CONSTRAINT u_uk UNIQUE (id)) PARTITION BY RANGE (d) SUBPARTITION BY HASH (id) SUBPARTITIONS 2 (PARTITION p1 VALUES LESS THAN (MAXVALUE));|PARTITION BY RANGE(d) /*SUBPARTITION BY HASH(id)*/ /*SUBPARTITIONS 2*/(PARTITION p1",
		"plsqlCollection|localtable|SELECT a BULK COLLECT INTO v_list FROM t;|DELETE FROM v_list; INSERT INTO v_list SELECT a, ROW_NUMBER() OVER () FROM t;",
		"plsqlCollection|VARRAY|SELECT a BULK COLLECT INTO v_list FROM t;|BULK COLLECT INTO v_list",
		"MigSupportForListAgg|true|SELECT LISTAGG(ename, ',') WITHIN GROUP (ORDER BY ename) FROM emp;|STRING_AGG(ename, ','ORDER BY ename)",
		"MigSupportForListAgg|false|SELECT LISTAGG(ename, ',') WITHIN GROUP (ORDER BY ename) FROM emp;|LISTAGG(ename, ',') WITHIN GROUP",
		"MigSupportForRegexFunc|false|SELECT REGEXP_SUBSTR(ename, '[a-z]+') FROM emp;|MIG_ORA_EXT.REGEXP_SUBSTR(",
		"MigSupportForRegexFunc|true|SELECT REGEXP_SUBSTR(ename, '[a-z]+') FROM emp;|SELECT REGEXP_SUBSTR(",
		"tdMigrateAddMonth|true|SELECT ADD_MONTHS(hiredate, 2) FROM emp;|MIG_ORA_EXT.ADD_MONTHS(hiredate, 2)",
		"tdMigrateAddMonth|false|SELECT ADD_MONTHS(hiredate, 2) FROM emp;|SELECT ADD_MONTHS(hiredate, 2)",
		"MigDbmsLob|true|SELECT DBMS_LOB.SUBSTR(doc, 10, 1) FROM d;|SELECT SUBSTR(doc, 1, 10) FROM d;",
		"MigDbmsLob|false|SELECT DBMS_LOB.SUBSTR(doc, 10, 1) FROM d;|DBMS_LOB.SUBSTR(doc, 10, 1)",
		"migInsertWithTableAlias|true|INSERT INTO emp e (e.id, e.sal) SELECT id, sal FROM st;|INSERT INTO emp (id, sal) SELECT id, sal FROM st;",
		"migInsertWithTableAlias|false|INSERT INTO emp e (e.id, e.sal) SELECT id, sal FROM st;|INSERT INTO emp e (e.id, e.sal)",
		"GEOMETRY|geometry|CREATE TABLE g (id NUMBER, shape GEOMETRY);|shape geometry)",
		"GEOMETRY|geometry|CREATE TABLE g (GEOMETRY_ID NUMBER, shape GEOMETRY);|(GEOMETRY_ID NUMBER, shape geometry)",
	})
	void featureSwitches(String key, String value, String statement, String expected) {
		// A blank value column reaches the method as null under CsvSource, so it is mapped to the
		// empty string before being set. With maxValInSequence blank, a MAXVALUE of
		// 99999999999999999999 is expected as 9223372036854775807, the largest long value. With
		// dblink_mapping blank, the @lnk query stays as written.
		FeatureLoaderExtended.setProperty(key, value == null ? "" : value);
		String output = convert(statement);
		// Only containment is asserted, so each row pins the fragment its switch changes and the
		// rest of the output may vary. The migSupportConnectBy true row, for example, expects
		// PRIOR id as mig_ora_cte_join_alias.id and the bare mgr as emp.mgr, where emp serves as
		// both table and alias ("FROM emp emp"). The output is passed as the failure message.
		assertTrue(output.contains(expected), output);
	}

	/** Table DDL: foreign keys, NOLOGGING, RESULT_CACHE, global temporary tables and subpartitions. */
	@ParameterizedTest
	@CsvSource(delimiter = '|', quoteCharacter = '"', value = {
		"CREATE TABLE t1 (a NUMBER CONSTRAINT nn NOT NULL CONSTRAINT fk1 REFERENCES p (id), b NUMBER);|CREATE TABLE t1 (a NUMBER CONSTRAINT nn NOT NULL /*CONSTRAINT fk1 REFERENCES p (id)*/, b NUMBER);",
		"CREATE TABLE t2 (CONSTRAINT fk2 FOREIGN KEY (a) REFERENCES p (id), a NUMBER);|CREATE TABLE t2 (/*CONSTRAINT fk2 FOREIGN KEY (a) REFERENCES p (id),*/ a NUMBER);",
		"CREATE TABLE t3 (a NUMBER, FOREIGN KEY (a) REFERENCES p (id));|CREATE TABLE t3 (a NUMBER/*, FOREIGN KEY (a) REFERENCES p (id)*/);",
		"ALTER TABLE t3 ADD CONSTRAINT fk3 FOREIGN KEY (a) REFERENCES p (id);|/*ALTER TABLE t3 ADD CONSTRAINT fk3 FOREIGN KEY (a) REFERENCES p (id);*/",
		"ALTER TABLE t3 NOLOGGING;|ALTER TABLE t3 /*NOLOGGING*/;",
		"CREATE TABLE t4 (a NUMBER) RESULT_CACHE (MODE DEFAULT);|CREATE TABLE t4 (a NUMBER) ;",
		"CREATE GLOBAL TEMPORARY TABLE tmp5 (a NUMBER);|CREATE LOCAL TEMPORARY TABLE tmp5 (a NUMBER);",
		"CREATE TABLE t6 (a NUMBER, b DATE) PARTITION BY RANGE (b) SUBPARTITION BY LIST (a) SUBPARTITION TEMPLATE (SUBPARTITION s1 VALUES (1) TABLESPACE ts2) (PARTITION p1 VALUES LESS THAN (MAXVALUE) TABLESPACE ts1);|CREATE TABLE t6(a NUMBER, b DATE) PARTITION BY RANGE(b) /*SUBPARTITION BY LIST(a)*/ /*SUBPARTITION TEMPLATE(SUBPARTITION s1 VALUES(1) TABLESPACE ts2)*/(PARTITION p1 VALUES LESS THAN(MAXVALUE) /*TABLESPACE ts1*/);",
		"CREATE TABLE t7 (left_margin NUMBER, left NUMBER);|CREATE TABLE t7 (left_margin NUMBER, \"LEFT\" NUMBER);",
	})
	void tableDdl(String statement, String expected) {
		// Compares the whole text after the space collapse. In the foreign key rows the comma goes
		// inside the comment on the side that keeps the column list valid: after the constraint
		// when it comes first (t2), and before it when it comes last (t3).
		assertEquals(expected, convert(statement));
	}

	@Test
	void globalTemporaryTableInASchemaIsRecordedUnderItsNewName() {
		// The global temporary table is expected as a local one named without its schema, with ON
		// COMMIT DELETE ROWS turned into PRESERVE ROWS.
		String output = convert("CREATE GLOBAL TEMPORARY TABLE app.tmp_rule (a NUMBER) ON COMMIT DELETE ROWS;");
		assertEquals("CREATE LOCAL TEMPORARY TABLE tmp_rule (a NUMBER) ON COMMIT PRESERVE ROWS;", output);
		// The map is keyed by the name as written, schema included, and holds the new name without
		// the schema.
		assertEquals("tmp_rule", OracleMigrationService.getGlobalTempMap().get("app.tmp_rule"));
		// Depends on the entry checked above: the index on app.tmp_rule is expected to name
		// tmp_rule, so this call must follow the table conversion within the same test.
		assertEquals("CREATE INDEX ix ON tmp_rule (a);", convert("CREATE INDEX ix ON app.tmp_rule (a);"));
	}

	/** Queries: ROWNUM, ROWID, CONNECT BY, ROLLUP, DB links and the query patterns. */
	@ParameterizedTest
	@CsvSource(delimiter = '~', quoteCharacter = '"', value = {
		"SELECT ROWNUM rn, ename FROM (SELECT ename, sal FROM emp ORDER BY sal DESC) x WHERE ROWNUM <= 3;~SELECT ROW_NUMBER() OVER (ORDER BY x.sal DESC) rn, ename FROM (SELECT ename, sal FROM emp ORDER BY sal DESC) x limit 3;",
		"SELECT ename FROM emp WHERE ROWNUM <= 3 ORDER BY CASE WHEN a = 1 AND b = 2 THEN 1 END;~select ename from emp ORDER BY CASE WHEN a = 1 AND b = 2 THEN 1 END limit 3;",
		"SELECT ROWNUM, ename FROM emp ORDER BY ename;~SELECT ROW_NUMBER() OVER () AS ROWNUM, ename FROM emp ORDER BY ename;",
		"UPDATE emp SET sal = sal * 2 WHERE ROWNUM <= 5;~UPDATE emp SET sal = sal * 2 where(xc_node_id,ctid) in (select xc_node_id,ctid from emp limit 5);",
		"DELETE FROM emp WHERE deptno = 10 AND ROWNUM <= 2;~DELETE FROM emp WHERE(xc_node_id,ctid) in (select xc_node_id,ctid from emp WHERE deptno = 10 limit 2);",
		"SELECT ROWID, ename FROM emp WHERE ROWID IN (SELECT ROWID FROM emp WHERE sal > 10);~SELECT xc_node_id, ctid, ename FROM emp WHERE (xc_node_id,ctid) IN (SELECT xc_node_id, ctid FROM emp WHERE sal > 10);",
		"SELECT empno, SYS_CONNECT_BY_PATH(ename, '/') path, CONNECT_BY_ROOT ename root FROM emp START WITH mgr IS NULL CONNECT BY NOCYCLE PRIOR empno = mgr AND LEVEL <= 3;~WITH RECURSIVE migora_cte AS (SELECT emp.*, 1 AS level, ARRAY[CAST(ROW(emp.empno) AS TEXT)] AS mig_cycle, CAST('/' || emp.ename AS TEXT) AS mig_path1, emp.ename AS mig_root1 FROM emp emp WHERE mgr IS NULL UNION ALL SELECT emp.*, mig_ora_cte_join_alias.level + 1, mig_ora_cte_join_alias.mig_cycle || CAST(ROW(emp.empno) AS TEXT), mig_ora_cte_join_alias.mig_path1 || '/' || emp.ename, mig_ora_cte_join_alias.mig_root1 FROM emp emp JOIN migora_cte mig_ora_cte_join_alias ON (mig_ora_cte_join_alias.empno = emp.mgr AND (mig_ora_cte_join_alias.level + 1) <= 3) AND CAST(ROW(emp.empno) AS TEXT) <> ALL(mig_ora_cte_join_alias.mig_cycle)) SELECT empno, emp.mig_path1 path, emp.mig_root1 root FROM migora_cte emp;",
		"SELECT e.ename, d.dname, LEVEL FROM emp e JOIN dept d ON e.deptno = d.deptno START WITH e.mgr IS NULL CONNECT BY PRIOR e.empno = e.mgr;~SELECT e.ename, d.dname, LEVEL FROM (WITH RECURSIVE migora_cte AS (SELECT e.*, 1 AS level FROM emp e WHERE e.mgr IS NULL UNION ALL SELECT e.*, mig_ora_cte_join_alias.level + 1 FROM emp e JOIN migora_cte mig_ora_cte_join_alias ON mig_ora_cte_join_alias.empno = e.mgr) SELECT e.ename, e.deptno, e.mgr, e.empno, e.LEVEL FROM migora_cte e) e JOIN dept d ON e.deptno = d.deptno;",
		"SELECT deptno, COUNT(DISTINCT job) OVER (PARTITION BY deptno) cnt FROM emp;~SELECT deptno, (DENSE_RANK() OVER (PARTITION BY deptno ORDER BY job) + DENSE_RANK() OVER (PARTITION BY deptno ORDER BY job DESC) - 1 - MAX(CASE WHEN job IS NULL THEN 1 ELSE 0 END) OVER (PARTITION BY deptno)) cnt FROM emp;",
		"SELECT MAX(DISTINCT sal) OVER (PARTITION BY deptno) FROM emp;~SELECT MAX(sal) OVER (PARTITION BY deptno) FROM emp;",
		"INSERT ALL INTO t1 (a, b) VALUES (x, y) INTO t2 (c) VALUES (y) SELECT x, y FROM src;~INSERT INTO t1 (a, b) SELECT x, y FROM (SELECT x, y FROM src) mig_ins_sel; INSERT INTO t2 (c) SELECT y FROM (SELECT x, y FROM src) mig_ins_sel;",
		"INSERT FIRST WHEN x > 10 THEN INTO t1 (a) VALUES (x) WHEN x > 5 THEN INTO t2 (a) VALUES (x) ELSE INTO t3 SELECT x FROM src;~INSERT INTO t1 (a) SELECT x FROM (SELECT x FROM src) mig_ins_sel WHERE (x > 10); INSERT INTO t2 (a) SELECT x FROM (SELECT x FROM src) mig_ins_sel WHERE (x > 5) AND (x > 10) IS NOT TRUE; INSERT INTO t3 SELECT * FROM (SELECT x FROM src) mig_ins_sel WHERE (x > 10) IS NOT TRUE AND (x > 5) IS NOT TRUE;",
		"SELECT deptno, job, SUM(sal) FROM emp GROUP BY ROLLUP (deptno, job);~SELECT deptno,job,ColumnAlias1 FROM (SELECT SUM(sal) AS ColumnAlias1,deptno,job FROM emp group by deptno,job union all SELECT SUM(sal) AS ColumnAlias1,deptno,null as job FROM emp group by deptno union all SELECT SUM(sal) AS ColumnAlias1,null as deptno,null as job FROM emp ) mig_grp_tab ;",
		"GRANT SELECT ON emp TO scott;~GRANT SELECT ON emp TO scott;",
		"SELECT e.ename, d.dname FROM emp e JOIN dept d ON e.deptno = d.deptno START WITH e.ename = 'KING' CONNECT BY PRIOR e.empno = e.mgr;~SELECT e.ename, d.dname FROM (WITH RECURSIVE migora_cte AS (SELECT e.*, 1 AS level FROM emp e WHERE e.ename = 'KING' UNION ALL SELECT e.*, mig_ora_cte_join_alias.level + 1 FROM emp e JOIN migora_cte mig_ora_cte_join_alias ON mig_ora_cte_join_alias.empno = e.mgr) SELECT e.ename, e.deptno, e.empno, e.mgr FROM migora_cte e) e JOIN dept d ON e.deptno = d.deptno;",
		"SELECT a.x, (SELECT c.y FROM c WHERE c.id(+) = 1) z FROM a, b WHERE a.id = b.id(+);~SELECT a.x, (SELECT c.y FROM c WHERE c.id(+) = 1) z FROM a LEFT OUTER JOIN b on a.id = b.id ;",
		"SELECT d.dname, e.ename FROM dept d, emp e WHERE d.loc(+) = 'X' AND e.deptno = d.deptno(+) AND android = 1;~SELECT d.dname, e.ename FROM dept d RIGHT OUTER JOIN emp e on d.loc = 'X' and e.deptno = d.deptno where android = 1 ;",
		"SELECT deptno, LISTAGG(ename, ',') WITHIN GROUP (ORDER BY UPPER(ename)) FROM emp GROUP BY deptno;~SELECT deptno, STRING_AGG(ename, ','ORDER BY UPPER(ename)) FROM emp GROUP BY deptno;",
		"SELECT deptno, RANK() OVER (PARTITION BY deptno ORDER BY sal) rk, LISTAGG(ename, ',') WITHIN GROUP (ORDER BY ename) FROM emp GROUP BY deptno, sal;~SELECT deptno, RANK() OVER (PARTITION BY deptno ORDER BY sal) rk, STRING_AGG(ename, ','ORDER BY ename) FROM emp GROUP BY deptno, sal;",
	})
	void queries(String statement, String expected) {
		// The rows use '~' as the delimiter because several expected texts contain the ||
		// concatenation operator. In the NOCYCLE row, LEVEL <= 3 inside CONNECT BY is expected as
		// (mig_ora_cte_join_alias.level + 1) <= 3, the level of the row being joined, and the
		// PRIOR empno key is collected in mig_cycle. In the two JOIN rows the hierarchy is
		// expected inside a subquery under alias e that selects the e columns the query uses.
		assertEquals(expected, convert(statement));
	}

	@Test
	void dbLinkQueryOfAllColumnsTakesItsColumnsFromTheWhereClause() {
		FeatureLoaderExtended.setProperty("dblink_mapping", "lnk_hr:hr_srv");
		// The mapping "lnk_hr:hr_srv" sends link lnk_hr to server hr_srv. For SELECT * the
		// expected column list holds deptno and job, the left operands of the WHERE comparisons
		// qualified by e, each typed TEXT.
		assertEquals("SELECT * FROM exec_on_extension('hr_srv',$q$SELECT * FROM emp e WHERE e.deptno = 10 AND e.job = 'X'$q$)"
				+ " AS ( deptno TEXT , job TEXT );", convert("SELECT * FROM emp@lnk_hr e WHERE e.deptno = 10 AND e.job = 'X';"));
		// An aggregate query instead expects one column, aggfn TEXT, plus a blank after the comma
		// before $q$ that the all-columns form lacks. Exact spacing matters here because the
		// collapse keeps single blanks.
		assertEquals("SELECT aggfn FROM exec_on_extension('hr_srv', $q$SELECT COUNT(*) FROM emp e WHERE e.deptno = 10$q$)"
				+ " AS (aggfn TEXT);", convert("SELECT COUNT(*) FROM emp@lnk_hr e WHERE e.deptno = 10;"));
	}

	/** GaussDB T: ENABLE is commented where it is a word, not where it starts a column name. */
	@Test
	void gaussDBTCommentsEnableOnlyAsAWord() {
		// Switches this test to the gaussdbt feature file and target. ENABLE after NOT NULL is
		// expected inside a comment, while enabled_flag, which only begins with that word, stays
		// as written.
		FeatureLoader.loadProperty("features-oracle-gaussdbt");
		ApplicationProperty.setProperty("TargetDB", "gaussdbt");
		assertEquals("CREATE TABLE t8 (id NUMBER NOT NULL/*ENABLE*/, enabled_flag CHAR(1)) ;",
				convert("CREATE TABLE t8 (id NUMBER NOT NULL ENABLE, enabled_flag CHAR(1));"));
	}

	@Test
	void statementThatFailsKeepsItsText() {
		String statement = "SELECT shape FROM t WHERE shape = MDSYS.SDO_GEOMETRY(1);";
		// The statement has no whitespace runs, so after the collapse an unconverted result
		// compares equal to its input. The SDO_GEOMETRY call is the part the test name treats as
		// making the conversion fail.
		assertEquals(statement, convert(statement));
	}
}
