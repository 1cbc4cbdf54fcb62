package com.huawei.db.migration.oracle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.db.migration.parser.GenericJSONParser;
import com.huawei.db.migration.services.OracleMigrationService;
import com.huawei.db.migration.util.ApplicationProperty;
import com.huawei.db.migration.util.FeatureLoader;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Rules of the Oracle BLogic conversion, one object at a time through OracleBLogicHandler with the
 * shipped pattern and feature files for GaussDB A. Texts are compared without blanks.
 */
class OracleBLogicRulesTest {

	@BeforeEach
	void load() {
		OracleTestConfig.load();
	}

	private static String convert(String object) {
		List<?> patterns = new GenericJSONParser().getJSONObject("oracle-BLOGIC");
		return new OracleBLogicHandler().doBLogicProcess(List.of(object), "r.sql", patterns).get(0)
				.replaceAll("\\s+", "");
	}

	private static String strip(String text) {
		return text.replaceAll("\\s+", "");
	}

	/**
	 * A member ends at the END that closes its own BEGIN: nested subprograms, CASE ... END CASE,
	 * CASE expressions, END IF and END LOOP do not end it. Forward declarations make no object, the
	 * package cursor is declared only in the member that uses it, a package ref cursor type becomes
	 * SYS_REFCURSOR, and the initialization part is kept as a comment.
	 */
	@Test
	void packageBodyIsSplitAtTheEndsOfItsMembers() {
		String out = convert(String.join(" ",
				"CREATE OR REPLACE PACKAGE BODY r1_pkg IS",
				"CURSOR c_all IS SELECT id FROM t; TYPE rc IS REF CURSOR;",
				"PROCEDURE later (x NUMBER, c OUT rc);",
				"PROCEDURE first_p IS",
				"  v NUMBER;",
				"  FUNCTION inner_f RETURN NUMBER IS BEGIN RETURN 1; END inner_f;",
				"BEGIN",
				"  v := CASE WHEN inner_f = 1 THEN 2 ELSE 3 END;",
				"  CASE v WHEN 2 THEN later(v); ELSE NULL; END CASE;",
				"  IF v > 0 THEN LOOP EXIT; END LOOP; END IF;",
				"END first_p;",
				"PROCEDURE later (x NUMBER, c OUT rc) IS BEGIN FOR r IN c_all LOOP NULL; END LOOP; END later;",
				"BEGIN NULL; END r1_pkg;", "/"));
		assertTrue(out.startsWith(strip("CREATE OR REPLACE PROCEDURE r1_pkg.first_p IS v NUMBER;"
				+ " FUNCTION inner_f RETURN NUMBER IS BEGIN RETURN 1; END;")), out);
		assertTrue(out.contains(strip("r1_pkg.later(v); ELSE NULL; END CASE; IF v > 0 THEN LOOP EXIT; END LOOP;"
				+ " END IF; END; /")), out);
		assertTrue(out.contains(strip("CREATE OR REPLACE PROCEDURE r1_pkg.later (x NUMBER, c OUT SYS_REFCURSOR) IS CURSOR c_all IS"
				+ " SELECT id FROM t; BEGIN FOR r IN c_all LOOP")), out);
		assertEquals(1, out.split("CURSORc_all", -1).length - 1, out);
		assertTrue(out.endsWith(strip("/* BEGIN NULL; END r1_pkg; */")), out);
		assertEquals("r1_pkg.later", OracleMigrationService.getPackageReplacement("r1_pkg.later"));
		assertEquals("r.sql", OracleMigrationService.getPackageBodyFileMap().get("r1_pkg"));
	}

	/** The specification records members, ref cursors, types and variables, and stores the variables. */
	@Test
	void specificationIsRecordedAndKeptAsComment() {
		String out = convert(String.join(" ",
				"CREATE OR REPLACE PACKAGE hr.r2_pkg AUTHID CURRENT_USER AS",
				"c_max CONSTANT NUMBER := 10; g_day DATE DEFAULT SYSDATE; g_name VARCHAR2(10) := 'it''s';",
				"e_bad EXCEPTION; TYPE rc IS REF CURSOR; TYPE ids IS TABLE OF NUMBER INDEX BY BINARY_INTEGER;",
				"FUNCTION f (p NUMBER) RETURN DATE; END r2_pkg;", "/"));
		assertTrue(out.startsWith(strip("/* CREATE OR REPLACE PACKAGE hr.r2_pkg")), out);
		assertTrue(out.contains(strip("VALUES ('R2_PKG', 'S', 'c_max', 'NUMBER', 'Y', '10', 'N');")), out);
		assertTrue(out.contains(strip("VALUES ('R2_PKG', 'S', 'g_day', 'DATE', 'N', 'SYSDATE', 'Y');")), out);
		assertTrue(out.contains(strip("'g_name', 'VARCHAR2(10)', 'N', '''it''''s''', 'N');")), out);
		assertFalse(out.contains("'e_bad'"), out);
		assertEquals("HR-R2_PKG-EXCEPTION", OracleMigrationService.getPackageReplacement("hr.r2_pkg.e_bad"));
		assertEquals("SYS_REFCURSOR", OracleMigrationService.getPackageReplacement("hr.r2_pkg.rc"));
		assertEquals("TYPE ids IS TABLE OF NUMBER INDEX BY BINARY_INTEGER;",
				OracleMigrationService.getPackageReplacement("hr.r2_pkg.ids"));
		assertEquals("r2_pkg.f", OracleMigrationService.getPackageReplacement("hr.r2_pkg.f"));
		assertEquals("DATE", OracleMigrationService.getCreateTypeMap().get("R2_PKG.FFUNC"));
		assertEquals("NUMBER", OracleMigrationService.getCreateTypeMap().get("IDS_VARRAY"));
	}

	/**
	 * The grants of a split member go to the grantees of its package, granted with or without its
	 * schema, with the argument types of its header; a GRANT on an object that is no known package is
	 * kept as written.
	 */
	@ParameterizedTest
	@CsvSource(delimiter = '|', value = {
		"CREATE OR REPLACE PROCEDURE r3_pkg.p (a IN NUMBER, b IN OUT NOCOPY VARCHAR2, c OUT DATE, d NUMBER DEFAULT 1) IS|"
				+ "GRANT EXECUTE ON FUNCTION r3_pkg.p(NUMBER, INOUT VARCHAR2, OUT DATE, NUMBER) TO u1, u2;",
		"CREATE OR REPLACE FUNCTION r3_pkg#f RETURN NUMBER IS|GRANT EXECUTE ON FUNCTION r3_pkg#f() TO u1, u2;",
		"CREATE OR REPLACE FUNCTION r4_pkg.f RETURN NUMBER IS|GRANT EXECUTE ON FUNCTION r4_pkg.f() TO u3;",
		"CREATE OR REPLACE FUNCTION other_pkg.f RETURN NUMBER IS|"})
	void grantsFollowThePackageGrant(String header, String grant) {
		OracleMigrationService.addPackageNameMap("r3_pkg.p", "r3_pkg.p");
		OracleMigrationService.addPackageNameMap("hr.r4_pkg.f", "r4_pkg.f");
		OracleBLogicHandler handler = new OracleBLogicHandler();
		handler.handleGrant("GRANT EXECUTE ON hr.r4_pkg TO u3;", true);
		assertEquals("/* GRANT EXECUTE ON r3_pkg TO u1, u2; */", handler.handleGrant("GRANT EXECUTE ON r3_pkg TO u1, u2;", true));
		assertEquals("GRANT EXECUTE ON r3_proc TO u1;", handler.handleGrant("GRANT EXECUTE ON r3_proc TO u1;", true));
		String input = header + " BEGIN NULL; END; /";
		assertEquals(input + (grant == null ? "" : "\n" + grant),
				handler.handleGrant(input, false).replace(System.lineSeparator(), "\n"));
	}

	/**
	 * GaussDB T: TRUNCATE gets TABLE only where it truncates, and a package variable keeps its name
	 * (its value in the package map is no name), while a package member gets its new name.
	 */
	@Test
	void gaussDBTKeepsOtherUsesOfTruncatedTablesAndPackageVariables() {
		FeatureLoader.loadProperty("features-oracle-gaussdbt");
		ApplicationProperty.setProperty("TargetDB", "gaussdbt");
		OracleMigrationService.addPackageNameMap("r5_pkg.g_n", "current_user-R5_PKG-NUMBER");
		OracleMigrationService.addPackageNameMap("r5_pkg.p", "r5_pkg#p");
		String out = convert("CREATE OR REPLACE PROCEDURE r5_q IS v NUMBER; BEGIN v := r5_pkg.g_n; r5_pkg.p;"
				+ " TRUNCATE r5_tmp; DELETE FROM r5_tmp WHERE id = v; END; /");
		assertTrue(out.contains(strip("v := r5_pkg.g_n; r5_pkg#p; TRUNCATE TABLE r5_tmp; DELETE FROM r5_tmp WHERE")),
				out);
	}

	/** GaussDB T: NONEDITIONABLE goes as a whole word, as EDITIONABLE does. */
	@Test
	void gaussDBTRemovesNonEditionable() {
		FeatureLoader.loadProperty("features-oracle-gaussdbt");
		ApplicationProperty.setProperty("TargetDB", "gaussdbt");
		String out = convert("CREATE OR REPLACE NONEDITIONABLE PROCEDURE r7_p IS BEGIN NULL; END; /");
		assertTrue(out.startsWith("CREATEORREPLACEPROCEDUREr7_pIS"), out);
	}

	/** Blanks around dots are removed in names, not inside literals. */
	@Test
	void blanksAroundDotsStayInLiterals() {
		List<?> patterns = new GenericJSONParser().getJSONObject("oracle-BLOGIC");
		String out = new OracleBLogicHandler().doBLogicProcess(List.of("CREATE OR REPLACE PROCEDURE r8_p (m OUT VARCHAR2) IS"
				+ " BEGIN SELECT e . ename INTO m FROM emp e; m := 'Saved. Please wait'; END; /"), "r.sql", patterns).get(0);
		assertTrue(out.contains("'Saved. Please wait'"), out);
		assertTrue(strip(out).contains("SELECTe.enameINTOm"), out);
	}

	/**
	 * A declare section keeps its text when POSITION or NOCOPY is only part of a name, and each
	 * %TYPE or %ROWTYPE keeps its own table.
	 */
	@ParameterizedTest
	@ValueSource(strings = {
		"CREATE OR REPLACE PROCEDURE r5 (a NUMBER) IS v_position NUMBER; BEGIN v_position := a; END; /",
		"CREATE OR REPLACE PROCEDURE r6 IS v_nocopy NUMBER; BEGIN v_nocopy := 1; END; /",
		"CREATE OR REPLACE PROCEDURE r7 (a NUMBER) IS v1 emp.type%TYPE; v2 dept%ROWTYPE; BEGIN NULL; END; /"})
	void declarationsKeepTheirText(String procedure) {
		assertEquals(strip(procedure.replace(".type%", ".\"type\"%")), convert(procedure));
	}

	/** A package body whose members cannot be found stays as written and counts as failed. */
	@Test
	void packageBodyWithoutMembersIsKept() {
		String body = "CREATE OR REPLACE PACKAGE BODY r4_pkg IS g NUMBER; END r4_pkg; /";
		assertEquals(strip(body), convert(body));
	}
}
