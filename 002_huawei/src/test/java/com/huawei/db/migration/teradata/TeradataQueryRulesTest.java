/*
 * Tests the Teradata query conversion: each SQL string goes through TeradataQueryMigrationService
 * with the teradata-query patterns and the teradata-query-splitter patterns, and the flattened
 * result is compared with an expected string. Cases cover QUALIFY moved into a subquery filtered
 * on a generated window column, TOP and TOP PERCENT turned into LIMIT, joined UPDATE and DELETE,
 * MERGE, and DBC catalog queries mapped to views. They also cover TITLE, NAMED and FORMAT phrases.
 * A separate test passes three statements in one call to check that the form chosen for one DELETE
 * does not carry into another. Feature cases toggle extendedGroupByClause and inToExists, and
 * features-teradata is reloaded after each test so a toggled key does not leak.
 */
package com.huawei.db.migration.teradata;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.huawei.db.migration.util.FeatureLoader;
import com.huawei.db.migration.util.FeatureLoaderExtended;

import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

/**
 * The teradata-query patterns with the steps of TeradataMapper, through the Teradata query
 * service.
 */
class TeradataQueryRulesTest {

	@BeforeAll
	static void load() {
		TeradataTestConfig.load();
	}

	@AfterEach
	void resetFeatures() {
		FeatureLoader.loadProperty("features-teradata");
	}

	/**
	 * Uses the single-string overload of handleMigrationTask. The test of three statements below
	 * uses the list overload with the same two pattern sets.
	 */
	private static String convert(String sql) {
		return TeradataTestConfig.flat(new TeradataQueryMigrationService().handleMigrationTask(sql, "q.sql",
				TeradataTestConfig.patterns("teradata-query"), TeradataTestConfig.patterns("teradata-query-splitter")));
	}

	static Stream<Arguments> statements() {
		// The QUALIFY rows show the common shape. The window function moves into an inner select
		// as qualifycol1, and the outer select keeps only the original columns and filters on that
		// column. In the first row, the alias s inside OVER is replaced by sum(b), because the
		// alias is not visible at that level. A QUALIFY nested in a subquery gets the alias q2
		// instead of q1. The TOP 5 PERCENT row computes its limit from the same FROM and WHERE:
		// for 40 matching rows, ceil(40 * 5 / 100.0) gives 2. TOP WITH TIES becomes a rank column
		// mig_top_rnk filtered with <= 3, and without an ORDER BY it is left unconverted, as the
		// last row shows.
		return Stream.of(
			Arguments.of("SELECT a, SUM(b) AS s FROM t GROUP BY a QUALIFY RANK() OVER (ORDER BY s DESC) <= 3;",
					"select a,s from(select a,sum(b)as s,rank()over(order by(sum(b))desc)as qualifycol1 from t group by a)"
							+ "q1 where qualifycol1 <= 3;"),
			Arguments.of("SELECT a + 1 AS x FROM t WHERE x > 2 QUALIFY ROW_NUMBER() OVER (PARTITION BY a ORDER BY b) = 1 "
					+ "ORDER BY x;", "select x from(select a + 1 as x,row_number()over(partition by a order by b)as "
							+ "qualifycol1 from t where(a + 1)> 2)q1 where qualifycol1 = 1 order by q1.x;"),
			Arguments.of("SELECT a FROM (SELECT a, b FROM t QUALIFY ROW_NUMBER() OVER (ORDER BY b) = 1) x;",
					"select a from(select a,b from(select a,b,row_number()over(order by b)as qualifycol1 from t)q2 "
							+ "where qualifycol1 = 1)x;"),
			Arguments.of("SELECT TOP 5 PERCENT a FROM t WHERE b = 1 ORDER BY a;",
					"select a from t where b = 1 order by a limit(select ceil(count(*)* 5 / 100.0)from t where b = 1);"),
			Arguments.of("SELECT TOP 3 WITH TIES a, b AS c FROM t ORDER BY b DESC;",
					"select a,c from(select a,b as c,rank()over(order by b desc)as mig_top_rnk from t)migtopalias "
							+ "where mig_top_rnk <= 3 order by mig_top_rnk;"),
			Arguments.of("INSERT INTO t2 (a) SELECT TOP 2 a FROM t ORDER BY a;",
					"insert into t2(a)select a from t order by a limit 2;"),
			Arguments.of("SELECT a FROM t UNION ALL SELECT TOP 1 a FROM u ORDER BY a;",
					"select a from t union all select a from u order by a limit 1;"),
			Arguments.of("UPDATE t FROM t, s SET t.a = s.a WHERE t.b = s.b;",
					"update t set a = s.a from s where t.b = s.b;"),
			Arguments.of("DELETE a FROM emp a, dept d WHERE a.dno = d.dno;",
					"delete from emp a using dept d where a.dno = d.dno;"),
			Arguments.of("DELETE FROM emp WHERE emp.dno = dept.dno;",
					"delete from emp using dept where emp.dno = dept.dno;"),
			Arguments.of("DELETE FROM emp ALL;", "delete from emp;"),
			Arguments.of("MERGE INTO tgt t USING src s ON t.id = s.id WHEN NOT MATCHED THEN INSERT (id, v) "
					+ "VALUES (s.id, s.v) WHEN MATCHED THEN UPDATE SET v = s.v;",
					"merge into tgt t using(select * from src)s on(t.id = s.id)when matched then update set v = s.v "
							+ "when not matched then insert(id,v)values(s.id,s.v);"),
			Arguments.of("SELECT DBC.Tables.TableName FROM DBC.Tables WHERE DatabaseName = 'SALES';",
					"select tablename from mig_td_ext.vw_td_dbc_tables where schemaname = 'sales';"),
			Arguments.of("SELECT a (TITLE 'Col A'), b (NAMED bb) FROM t;", "select a as \"col a\",b as bb from t;"),
			Arguments.of("SELECT CAST(d AS DATE FORMAT 'YYYY/MM/DD'), d (FORMAT 'YYYYMMDD') FROM t;",
					"select cast(d as date),to_char(d,'yyyymmdd')from t;"),
			// A format of another kind keeps its column, and CURRENT_TIMESTAMP gets one TO_CHAR.
			Arguments.of("SELECT t1 (FORMAT 'HH:MI:SS'), CURRENT_TIMESTAMP (FORMAT 'YYYY-MM-DD') FROM t;",
					"select to_char(t1,'hh:mi:ss'),to_char(current_timestamp,'yyyy-mm-dd')from t;"),
			// The text before the SELECT of a dbc query is kept.
			Arguments.of("INSERT INTO tl SELECT TableName FROM DBC.Tables WHERE DatabaseName = 'SALES';",
					"insert into tl select tablename from mig_td_ext.vw_td_dbc_tables where schemaname = 'sales';"),
			// Columns of the other table of a dbc.columns query without alias keep their names.
			Arguments.of("SELECT ColumnName FROM DBC.Columns, tl WHERE DatabaseName = 'S' AND TableName = tl.TableName;",
					"select column_name as columnname from information_schema.columns,tl where table_schema = 's' "
							+ "and table_name = tl.tablename;"),
			// A select alias named like the table is replaced in join conditions only, not in FROM.
			Arguments.of("SELECT store, SUM(amt) AS sales FROM sales GROUP BY store QUALIFY RANK() OVER (ORDER BY SUM(amt) "
					+ "DESC) <= 3;", "select store,sales from(select store,sum(amt)as sales,rank()over(order by sum(amt)"
							+ "desc)as qualifycol1 from sales group by store)q1 where qualifycol1 <= 3;"),
			Arguments.of("SELECT DISTINCT TOP 5 a, b FROM t ORDER BY a;", "select distinct a,b from t order by a limit 5;"),
			Arguments.of("SELECT DISTINCT a FROM t QUALIFY ROW_NUMBER() OVER (ORDER BY a) = 1;",
					"select distinct a from(select a,row_number()over(order by a)as qualifycol1 from t)q1 where qualifycol1 = 1;"),
			// The sort direction stays in the ORDER BY, the added select column has none.
			Arguments.of("SELECT a FROM t QUALIFY ROW_NUMBER() OVER (ORDER BY b) = 1 ORDER BY c DESC;",
					"select a from(select a,row_number()over(order by b)as qualifycol1,c from t)q1 where qualifycol1 = 1 "
							+ "order by q1.c desc;"),
			Arguments.of("SELECT a (TITLE 'Col A'), b FROM t UNION SELECT c, d FROM u;",
					"select a as \"col a\",b from t union select c,d from u;"),
			Arguments.of("SELECT a (TITLE 'A'), b FROM t WHERE c IN (SELECT c FROM u UNION SELECT c FROM w);",
					"select a as \"a\",b from t where c in(select c from u union select c from w);"),
			Arguments.of("SELECT a (NAMED n, TITLE 'T'), b (TITLE 'B') FROM t;",
					"select n as \"t\",\"b\" from(select a as n,b as \"b\" from t);"),
			// A statement the patterns do not convert keeps its text, also when it can not be converted.
			Arguments.of("SELECT TOP 3 WITH TIES a FROM t;", "select top 3 with ties a from t;"));
	}

	@ParameterizedTest
	@MethodSource("statements")
	void queryPatternsConvertTheStatement(String sql, String expected) {
		// flat is applied before the comparison, so the expected strings are written in lower case
		// with compact spacing.
		assertEquals(expected, convert(sql));
	}

	/**
	 * A DELETE of one table between two that join keeps the pattern of the others.
	 */
	@Test
	void deletePatternChoiceHoldsForOneStatementOnly() {
		// Both pattern lists are fetched once and shared by the three statements of the single
		// call below.
		List<?> patterns = TeradataTestConfig.patterns("teradata-query");
		List<?> splitter = TeradataTestConfig.patterns("teradata-query-splitter");
		// The first and third statements are the same joined DELETE, and the middle one has only
		// one table. If the middle statement's choice of form stayed in effect, the third would
		// lose its using clause.
		List<String> out = new TeradataQueryMigrationService().handleMigrationTask(List.of(
				"DELETE a FROM emp a, dept d WHERE a.dno = d.dno;", "DELETE FROM emp WHERE dno = 5;",
				"DELETE a FROM emp a, dept d WHERE a.dno = d.dno;"), "q.sql", patterns, splitter);
		// Index 2 is read as the output of the third input statement.
		assertEquals("delete from emp a using dept d where a.dno = d.dno;", TeradataTestConfig.flat(out.get(2)));
	}

	/**
	 * The first ROLLUP row shows how extendedGroupByClause expands ROLLUP (region, city) into
	 * three union all branches. The first groups by region and city, the second by region with
	 * city as null, and the third has no grouping with both columns null. A ROLLUP of n columns
	 * therefore gives n + 1 branches. A GROUPING call becomes a constant column, 0 or 1 per
	 * branch, named func_alias1, and the HAVING test on it becomes a where on that column. With
	 * the key false, ROLLUP stays in the group by clause.
	 */
	static Stream<Arguments> features() {
		return Stream.of(
			Arguments.of("extendedGroupByClause", "true",
					"SELECT region, city, SUM(qty) AS total FROM d GROUP BY ROLLUP (region, city);",
					"select region,city,total from(select sum(qty)as total,city,region from d group by region,city "
							+ "union all select sum(qty)as total,null as city,region from d group by region union all "
							+ "select sum(qty)as total,null as city,null as region from d)miggrpalias;"),
			// The grouping condition filters before the rows are ranked for QUALIFY.
			Arguments.of("extendedGroupByClause", "true", "SELECT region, SUM(qty) AS total FROM d GROUP BY ROLLUP "
					+ "(region) HAVING GROUPING(region) = 0 QUALIFY RANK(total DESC) <= 3;", "select region,total from("
							+ "select region,total,rank()over(order by total desc)as rnk from(select sum(qty)as total,0 as "
							+ "func_alias1,region from d group by region union all select sum(qty)as total,1 as func_alias1,"
							+ "null as region from d)where func_alias1= 0)miggrpalias where rnk<= 3;"),
			// Columns added for two RATIO_TO_REPORT calls both leave the select list.
			Arguments.of("extendedGroupByClause", "true", "SELECT region, RATIO_TO_REPORT(SUM(amt)) OVER () AS r1, "
					+ "RATIO_TO_REPORT(SUM(cost)) OVER () AS r2 FROM d GROUP BY ROLLUP (region);", "select region,"
							+ "ratio_to_report(sum(amt))over()as r1,ratio_to_report(sum(cost))over()as r2 from(select "
							+ "sum(amt),sum(cost),region from d group by region union all select sum(amt),sum(cost),null "
							+ "as region from d)miggrpalias;"),
			// A rank column keeps its place also at position 10.
			Arguments.of("extendedGroupByClause", "true", "SELECT c1, c2, c3, c4, c5, c6, c7, c8, c9, c10, RANK() OVER "
					+ "(ORDER BY c2) AS rk FROM d GROUP BY ROLLUP (c1);", "select c1,c2,c3,c4,c5,c6,c7,c8,c9,c10,rank()"
							+ "over(order by c2)as rk from(select c2,c3,c4,c5,c6,c7,c8,c9,c10,c1 from d group by c1 union "
							+ "all select c2,c3,c4,c5,c6,c7,c8,c9,c10,null as c1 from d)miggrpalias;"),
			Arguments.of("extendedGroupByClause", "false",
					"SELECT region, city, SUM(qty) AS total FROM d GROUP BY ROLLUP (region, city);",
					"select region,city,sum(qty)as total from d group by rollup(region,city);"),
			Arguments.of("inToExists", "true", "SELECT a FROM t WHERE b IN (SELECT c FROM u WHERE SUBSTR(c, 1, 2) = 'ab');",
					"select a from t migtblalias1 where exists(select c from u where(substr(c,1,2)= 'ab')and "
							+ "migtblalias1.b = c);"),
			// Only "t." becomes the alias, not every t of the statement.
			Arguments.of("inToExists", "true", "SELECT t.total FROM t WHERE b IN (SELECT c FROM u);",
					"select migtblalias1.total from t migtblalias1 where exists(select c from u where migtblalias1.b = c);"),
			Arguments.of("inToExists", "false", "SELECT a FROM t WHERE b IN (SELECT c FROM u);",
					"select a from t where b in(select c from u);"));
	}

	@ParameterizedTest
	@MethodSource("features")
	void featureKeysSwitchTheirRewrite(String key, String value, String sql, String expected) {
		FeatureLoaderExtended.setProperty(key, value);
		// Generated table aliases are normalised to migtblalias1 so the comparison does not depend
		// on which number the converter assigns. That number could otherwise vary with earlier
		// conversions in the same run.
		assertEquals(expected, convert(sql).replaceAll("migtblalias\\d+", "migtblalias1"));
	}
}
