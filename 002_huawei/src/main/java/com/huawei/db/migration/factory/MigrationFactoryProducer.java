/*
 * Turns a source database name into a new factory for that database; the class holds no state and
 * is never instantiated.
 */
package com.huawei.db.migration.factory;

import com.huawei.db.migration.util.CommandInjectionChecker;

/**
 * Gives the migration factory of a source database.
 */
public class MigrationFactoryProducer {

	private MigrationFactoryProducer() {
	}

	/**
	 * @param sourceDb source database name, in any case
	 * @return its factory, null for a database the tool does not convert
	 */
	public static MigrationAbstractFactory getDataBaseFactory(String sourceDb) {
		// The labels are lower case, so matching relies on toLower's result; an unknown name gives
		// null.
		switch (CommandInjectionChecker.toLower(sourceDb)) {
			case "netezza":
				return new NetezzaMigrationFactory();
			case "db2":
				return new DB2MigrationFactory();
			case "oracle":
				return new OracleMigrationFactory();
			case "teradata":
				return new TeradataMigrationFactory();
			default:
				return null;
		}
	}
}
