package com.huawei.db.migration.sqlformatter;

/**
 * Words GaussSQLParser turns into KEYWORD tokens, matched ignoring case. The formatter writes them
 * in the rule's keyword case and lays out statements by them (clause words, set operators, block
 * and control-flow words), so each word the formatter compares a keyword against is listed.
 */
public final class GaussSQLConstants
{
	public static final String[] SQL_RESERVED_WORDS = { "ADD", "ALL", "ALTER", "ANALYZE", "AND",
			"ANY", "AS", "ASC", "BEGIN", "BETWEEN", "BY", "CALL", "CASE", "CHECK", "CLOSE", "COLUMN",
			"COMMIT", "CONSTRAINT", "CREATE", "CROSS", "CURSOR", "DECLARE", "DEFAULT", "DELETE",
			"DESC", "DISTINCT", "DROP", "ELSE", "ELSIF", "END", "EXCEPT", "EXCEPTION", "EXECUTE",
			"EXISTS", "EXIT", "FETCH", "FOR", "FOREIGN", "FROM", "FULL", "FUNCTION", "GRANT",
			"GROUP", "HAVING", "IF", "IN", "INDEX", "INNER", "INSERT", "INTERSECT", "INTO", "IS",
			"JOIN", "KEY", "LANGUAGE", "LEFT", "LIKE", "LIMIT", "LOOP", "MINUS", "NOT", "NULL",
			"OF", "OFFSET", "ON", "OPEN", "OR", "ORDER", "OUTER", "PACKAGE", "PERFORM", "PRIMARY",
			"PROCEDURE", "RAISE", "REFERENCES", "RETURN", "RETURNS", "REVOKE", "RIGHT", "ROLLBACK",
			"SELECT", "SET", "SPOOL", "TABLE", "THEN", "TO", "TRIGGER", "TRUNCATE", "UNION",
			"UNIQUE", "UPDATE", "USING", "VALUES", "VIEW", "WHEN", "WHERE", "WHILE", "WITH" };

	private GaussSQLConstants()
	{
	}
}
