/*
 * Maps a migration type, ignoring case, to its statement splitter: BULK and BLOGIC each get their
 * own splitter, and any other value returns null.
 */
package com.huawei.db.migration.splitter;

import java.util.Locale;

public abstract class StatementSplitterFactory {
    public static IStatementSplitter createSplitter(String type){
    	IStatementSplitter splitter = null;
    	String migrationType=type.toUpperCase(Locale.ROOT);
        switch (migrationType){
			case "BULK":
				splitter=new BulkStatementSplitter();
				break;
			case "BLOGIC":
				splitter=new BlogicStatementSplitter();
				break;
		}
        return splitter;
    }
}
