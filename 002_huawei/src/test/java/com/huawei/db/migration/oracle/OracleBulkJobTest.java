/*
 * Runs CLMigrationUtility.main on one script of Oracle DDL and queries, once for the default
 * target and once for gaussdbt. It checks the converted file and the state files written into the
 * config copy. convert copies the config folder, sets a DB-link mapping in both feature files,
 * appends formatterrequired=false to application.properties, and points config.dir at the copy
 * only while main runs. Runs of blanks in the output are collapsed to one rather than removed, so
 * the expected parts keep their spaces.
 */
package com.huawei.db.migration.oracle;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.db.migration.clu.CLMigrationUtility;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Oracle Bulk jobs through the program's start. The run writes the Oracle state files into its
 * config folder, so each run gets a copy of the module's config folder; the formatter is off there, so
 * the checks see the converted text as the conversion wrote it.
 */
class OracleBulkJobTest {

	/**
	 * One statement per line, each aimed at another rule: constraints, LOB storage, NOLOGGING,
	 * temporary tables, list partitions, bitmap index, sequence, ROWNUM, CONNECT BY, the (+) join,
	 * NVL2, TABLE(), ROWID, MERGE and a DB link.
	 */
	private static final String SCRIPT = String.join("\n",
			"CREATE TABLE hr.emp (empno NUMBER(10), mgr NUMBER(10), deptno NUMBER(4) REFERENCES hr.dept (deptno),",
			"  doc CLOB, CONSTRAINT emp_pk PRIMARY KEY (empno)) LOB (doc) STORE AS SECUREFILE (TABLESPACE lob_ts) NOLOGGING;",
			"CREATE GLOBAL TEMPORARY TABLE hr.tmp_emp (id NUMBER) ON COMMIT DELETE ROWS;",
			"CREATE TABLE hr.sales (id NUMBER, region VARCHAR2(10)) PARTITION BY LIST (region) (PARTITION p_e VALUES ('E'));",
			"CREATE BITMAP INDEX hr.emp_dept_bix ON hr.emp (deptno);",
			"CREATE SEQUENCE hr.emp_seq START WITH 10;",
			"CREATE TABLE hr.emp_copy AS SELECT * FROM hr.emp WHERE ROWNUM <= 5;",
			"SELECT empno, LEVEL FROM hr.emp START WITH mgr IS NULL CONNECT BY PRIOR empno = mgr;",
			"SELECT e.empno, d.dname FROM hr.emp e, hr.dept d WHERE e.deptno = d.deptno(+);",
			"SELECT NVL2(mgr, 1, 0), DECODE(deptno, 10, 'A', 'B') FROM hr.emp;",
			"SELECT * FROM TABLE(hr.get_ids(3));",
			"DELETE FROM hr.emp WHERE ROWID IN (SELECT ROWID FROM hr.emp WHERE mgr IS NULL);",
			"MERGE INTO hr.emp e USING hr.stage s ON (e.empno = s.empno) WHEN MATCHED THEN UPDATE SET mgr = s.mgr;",
			"SELECT empno FROM emp@lnk_hr WHERE deptno = 10;", "");

	@TempDir
	Path tmp;

	/** Converts the script with a copy of the config folder and gives the converted text. */
	private String convert(String target) throws IOException {
		Path config = tmp.resolve("config");
		FileUtils.copyDirectory(new File(System.getProperty("config.dir")), config.toFile());
		for (String name : new String[] {"features-oracle.properties", "features-oracle-gaussdbt.properties"}) {
			Path features = config.resolve(name);
			// The replace matches only an empty dblink_mapping line ending in a newline, which it
			// fills with lnk_hr:hr_srv.
			Files.writeString(features, Files.readString(features).replace("dblink_mapping=\n",
					"dblink_mapping=lnk_hr:hr_srv\n"));
		}
		Path app = config.resolve("application.properties");
		// With the formatter off, the checked text is the one the conversion wrote.
		Files.writeString(app, Files.readString(app) + "\nformatterrequired=false\n");
		Path in = tmp.resolve("in");
		Files.createDirectories(in);
		Files.writeString(in.resolve("ddl.sql"), SCRIPT);
		List<String> args = new ArrayList<>(List.of(in.toString(), tmp.resolve("out").toString(), "oracle", "bulk"));
		if (target != null) {
			args.add(target);
		}
		String configDir = System.getProperty("config.dir");
		System.setProperty("config.dir", config.toString());
		try {
			CLMigrationUtility.main(args.toArray(new String[0]));
		} finally {
			System.setProperty("config.dir", configDir);
		}
		// Runs of blanks become one blank, so parts written with single spaces match.
		return Files.readString(tmp.resolve("out/output/ddl.sql")).replaceAll("\\s+", " ");
	}

	private static void assertHas(String output, String... parts) {
		for (String part : parts) {
			assertTrue(output.contains(part), part + " missing in: " + output);
		}
	}

	@Test
	void bulkScriptForGaussDBA() throws IOException {
		String out = convert(null);
		// For the default target, NOLOGGING makes the table UNLOGGED, and foreign keys and LOB
		// storage are commented. The global temporary table becomes local with PRESERVE ROWS, the
		// sequence becomes an insert into MIG_SEQ_TABLE, ROWNUM becomes limit, and the DB-link
		// query runs through exec_on_extension on hr_srv.
		assertHas(out, "CREATE UNLOGGED TABLE hr.emp", "/*REFERENCES hr.dept (deptno)*/",
				"/*LOB (doc) STORE AS SECUREFILE (TABLESPACE lob_ts)*/",
				"CREATE LOCAL TEMPORARY TABLE tmp_emp (id NUMBER) ON COMMIT PRESERVE ROWS", "/*PARTITION BY LIST",
				"CREATE /*BITMAP*/ INDEX emp_dept_bix ON hr.emp", "INSERT INTO MIG_ORA_EXT.MIG_SEQ_TABLE", "FROM hr.emp limit 5",
				"WITH RECURSIVE migora_cte", "LEFT OUTER JOIN", "DECODE(mgr,null, 0, 1)", "unnest(hr.get_ids(3))",
				"(xc_node_id,ctid) IN (SELECT xc_node_id, ctid FROM hr.emp", "USING ( select * from hr.stage ) s",
				"exec_on_extension('hr_srv',$q$SELECT empno FROM emp WHERE deptno = 10$q$) AS ( empno TEXT )");
		// The run records the column's type and the temporary table in the config copy.
		String types = Files.readString(tmp.resolve("config/create-types-UDT.properties"));
		String temps = Files.readString(tmp.resolve("config/global-temp-tables.properties"));
		assertHas(types, "HR.EMP.DEPTNO_DATATYPE");
		assertHas(temps, "tmp_emp");
	}

	@Test
	void bulkScriptForGaussDBT() throws IOException {
		String out = convert("gaussdbt");
		// GaussDB T keeps the list partition, CONNECT BY, the (+) join and MERGE as written.
		assertHas(out, "PARTITION BY LIST(region)(PARTITION p_e VALUES('E'))",
				"CONNECT BY PRIOR empno = mgr", "d.deptno(+)", "MERGE INTO hr.emp e USING hr.stage s");
	}
}
