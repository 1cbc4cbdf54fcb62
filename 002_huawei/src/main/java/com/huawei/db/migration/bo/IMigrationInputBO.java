/*
 * Declares paired getters and setters for a migration task's settings: its task name, its source
 * and target databases, and its source and target folder locations.
 */
package com.huawei.db.migration.bo;

public interface IMigrationInputBO 
{
	String getMigTaskName();
	void setMigTaskName(String migTaskName);
	String getTargetDb();
	void setTargetDb(String targetDb);
	String getSourceDb();
	void setSourceDb(String sourceDb);
	String getSourceFolderLoc();
	void setSourceFolderLoc(String sourceFolderLoc);
	String getTargetFolderLoc();
	void setTargetFolderLoc(String targetFolderLoc);
}
