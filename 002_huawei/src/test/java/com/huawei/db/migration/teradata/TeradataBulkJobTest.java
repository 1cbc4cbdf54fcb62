/*
 * Copies the orders.sql test resource into a temporary in folder and runs CLMigrationUtility.main
 * with four arguments: input folder, output folder, teradata and bulk. It then reads
 * output/orders.sql from the output folder and flattens the text. Each expected statement must
 * occur somewhere in that text, so neither statement order nor extra statements affect the result.
 */
package com.huawei.db.migration.teradata;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.db.migration.clu.CLMigrationUtility;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Teradata Bulk job as a user runs it: a script folder converted through CLMigrationUtility.
 */
class TeradataBulkJobTest {

	@TempDir
	Path tmp;

	/**
	 * Blanks collapsed and dropped around brackets, commas and semicolons, lower case, so the
	 * checks do not depend on the layout of the formatter.
	 */
	static String flat(String text) {
		// For example "amount DECIMAL( 12, 2 ) ;" becomes "amount decimal(12,2);": runs of blanks
		// shrink to one space, then one blank on either side of a bracket, comma or semicolon is
		// dropped.
		return text.replaceAll("\\s+", " ").replaceAll(" ?([(),;]) ?", "$1").toLowerCase();
	}

	@Test
	void bulkRunConvertsTheScriptAndRewritesInsertsIntoSetTables() throws Exception {
		Path in = Files.createDirectories(tmp.resolve("in"));
		try (InputStream script = getClass().getResourceAsStream("/teradata/bulk/orders.sql")) {
			Files.copy(script, in.resolve("orders.sql"));
		}
		CLMigrationUtility.main(new String[] {in.toString(), tmp.resolve("out").toString(), "teradata", "bulk"});

		String out = flat(Files.readString(tmp.resolve("out").resolve("output").resolve("orders.sql")));
		// These are already in flat form. Source clauses that are not converted, such as NO
		// FALLBACK, TITLE, FORMAT and COMPRESS, must survive as comments, and hello world, which
		// no rule touches, must come through with its semicolon.
		String[] expected = {
			"/* orders of the day */ create table sales.orders /*,no fallback */(order_id integer not null,"
					+ "cust_name varchar(50)/* title 'customer' */,amount decimal(12,2)/* compress 0 */,"
					+ "order_dt date /* format 'yyyy-mm-dd' */)distribute by hash(order_id);",
			"create local temporary table vt(order_id integer,amount decimal(12,2))on commit preserve rows "
					+ "distribute by hash(order_id);",
			"insert into sales.orders(cust_name,order_dt,order_id,amount)(select null :: varchar(50),null :: date,"
					+ "order_id,amount from vt)minus select cust_name,order_dt,order_id,amount from sales.orders;",
			"select cust_name,amount from(select cust_name,amount,row_number()over(partition by cust_name order by "
					+ "amount desc)as qualifycol1 from sales.orders)q1 where qualifycol1 = 1;",
			"select order_id from sales.orders order by amount desc limit 10;",
			"update sales.orders o set amount = v.amount from vt v where o.order_id = v.order_id;",
			"create or replace view sales.v_orders as select order_id from sales.orders;",
			"/* create type money_t as decimal(10,2)final */;select cast(amount as decimal(10,2))from sales.orders;",
			"hello world;"};
		for (String statement : expected) {
			assertTrue(out.contains(statement), statement + " missing in " + out);
		}
	}
}
