package com.huawei.hwclouds.scs.sql.nodes;

import com.huawei.hwclouds.scs.sql.UnParserContext;
import com.huawei.hwclouds.scs.sql.util.QuoteUtils;
import com.huawei.hwclouds.scs.sql.writer.SqlWriter;

/** 
 * 
 * <p class="detail">
 * 功能：create index
 * the index can be:
 * 		primary
 * 		unique
 * 		常规
 * </p>
 */
public class SqlCreateIndex extends SqlCommentNode{
	/**
	 * 判断这个索引是常规add index， 还是独立的create index
	 */
	private String indexFormat;//判断是普通索引还是独立create index

	private SqlIdentifier indexName;// null if unavailable

	/*
	 important:
	 string 或者binary列的索引可以是一个前缀索引，
	 MySQL支持InnoDB 或者 MyISAM 存储引擎的该功能
	 */
	private SpecialType specialType;// index, primary key, unique, full text, spatial

	/**
	 * 访问的类型
	 */
	private String indexType;

	private SqlTableName tableName;

	private SqlNodeList<SqlIndexColumnName> indexColumns;

	private SqlIndexOptions options;

	public String getIndexFormat() {
		return indexFormat;
	}

	public void setIndexFormat(String indexFormat) {
		this.indexFormat = indexFormat;
	}

	public SqlIdentifier getIndexName() {
		return indexName;
	}

	public void setIndexName(SqlIdentifier indexName) {
		this.indexName = indexName;
	}

	public SqlNodeList<SqlIndexColumnName> getIndexColumns() {
		return indexColumns;
	}

	public void setIndexColumns(SqlNodeList<SqlIndexColumnName> indexColumns) {
		this.indexColumns = indexColumns;
	}

	public enum  SpecialType{
		NORMAL,PRIMARY,UNIQUE,FULLTEXT,SPATIAL
	}

	public SpecialType getSpecialType() {
		return specialType;
	}

	public void setSpecialType(SpecialType SpecialType) {
		this.specialType = SpecialType;
	}

	public String getIndexType() {
		return indexType;
	}

	public void setIndexType(String indexType) {
		this.indexType = indexType;
	}

	public SqlTableName getTableName() {
		return tableName;
	}

	public void setTableName(SqlTableName tableName) {
		this.tableName = tableName;
	}

	/*
	 *  for:
	 *  			create index indexname on table_name ('filed'[<=10])...;
	 */
	public SqlIndexOptions getOptions() {
		return options;
	}

	public void setOptions(SqlIndexOptions options) {
		this.options = options;
	}

	/**
	 * The name is "IDX_", then the table name without its schema, "_", and the index columns
	 * joined by "_". For example, "db"."t" with columns a and b gives IDX_t_a_b. The table name
	 * and index columns must both be set.
	 */
	public SqlIdentifier getConstructedIndexName(SqlWriter writer, UnParserContext context) {
		//生成新索引名
		SqlWriter nWriter = writer.cloneEmpty();
		// This unparses into an empty clone, so the caller's writer output is left untouched.
		this.getTableName().unparse(nWriter, context);
		//完整表名
		String fullTName = nWriter.toSqlString().getSql();
		//定位库名
		int dbNameIndex = fullTName.lastIndexOf(".");
		String idxPrefix = "IDX_";
		//去除表明前的库名
		String tName = dbNameIndex > 0 ? QuoteUtils.removeDoubleQuote(fullTName.substring(dbNameIndex + 1)) : QuoteUtils.removeDoubleQuote(fullTName);
		//去除索引列中的双引号
		String idxColumns = QuoteUtils.removeDoubleQuote(constructIdxColumnStr(this,nWriter,context));

		String idxName = idxPrefix+tName+"_"+idxColumns;
		//不超过63字节
		if (idxName.length() > 63) {
			idxName = idxName.substring(0, 63);
		}
		return new SqlIdentifier(idxName,false);
	}

	/**
	 * the columns in the index, with '_'separate.
	 *
	 * @param sqlCreateIndex the create index
	 * @param writer         writer
	 * @param context        context
	 * @return the columns in format "column1_column2_column3..."
	 */
	private String constructIdxColumnStr(SqlCreateIndex sqlCreateIndex, SqlWriter writer, UnParserContext context) {
		// The separator is set on the shared context. If unparse throws, the reset below is
		// skipped and the context keeps "_".
		context.setNodeListSeparator("_");
		SqlWriter cWriter = writer.cloneEmpty();
		sqlCreateIndex.getIndexColumns().unparse(cWriter, context);
		context.resetNodeListSeparator();
		return cWriter.toSqlString().getSql();
	}
}
