/*
 * Stores one migration task's settings in five string fields. Each field is read and written only
 * through its own getter and setter, with no checks or defaults, so a field that is never set
 * stays null.
 */
package com.huawei.db.migration.bo;

public class MigrationInputBO implements IMigrationInputBO 
{
	private String migTaskName;
	private String sourceDb;
	private String targetDb;
	private String sourceFolderLoc;
	private String targetFolderLoc;
	
	public String getMigTaskName() {
		return migTaskName;
	}

	public void setMigTaskName(String migTaskName) {
		this.migTaskName = migTaskName;
	}

	public String getSourceDb() 
	{
		return sourceDb;
	}

	public String getTargetDb() 
	{
		return targetDb;
	}

	/**
	 * The parameter is named source, unlike the other setters, but it still fills sourceDb as the
	 * interface's setSourceDb expects.
	 */
	public void setSourceDb(String source) 
	{
		this.sourceDb= source;
	}
	
	public void setTargetDb(String targetDb) 
	{
		this.targetDb = targetDb;
	}

	public String getSourceFolderLoc() {
		return sourceFolderLoc;
	}

	public void setSourceFolderLoc(String sourceFolderLoc) {
		this.sourceFolderLoc = sourceFolderLoc;
	}

	public String getTargetFolderLoc() {
		return targetFolderLoc;
	}

	public void setTargetFolderLoc(String targetFolderLoc) {
		this.targetFolderLoc = targetFolderLoc;
	}
	
	
}
