/*
 * Holds a parsed column data type: its type name plus optional precision, scale, time zone, binary
 * flag, charset, collation, unsigned and zerofill flags, and the member list of an enumeration or
 * set type. Each static factory builds one kind of type and sets only the fields that kind uses.
 * The other fields stay null, so null means the attribute was not given. Getters and setters read
 * and write the fields without checks or copies.
 */
package com.huawei.hwclouds.scs.sql.nodes;

import java.util.List;
import java.util.TimeZone;

/** 
 * 
 * <p class="detail">
 * 功能：数据类型，依据功能歧义化
 * </p>
 */
public class SqlDataTypeSpec implements SqlNode{

	private SqlTypeName typeName;
	/**
	 * Boxed so that an absent precision is null rather than zero: simpleDataType leaves it null,
	 * while blobSimpleDataType(t, 255L) stores 255.
	 */
	private Long precision;
	private Integer scale;
	/**
	 * No factory sets the time zone; only setTimeZone fills it.
	 */
	private TimeZone timeZone;
	//string 或者 varchar
	private Boolean binary;
    private String charset;
    private String collate;

    //numeric 或者其他
    private Boolean unsigned;
    private Boolean zerofill;

    //collection string literal:enum/set 枚举 成员范围
    private List<String> string_literal;

	//字符类型数据
	public static	SqlDataTypeSpec constructStringDataType(SqlTypeName typeName, Long precision, boolean binary, String charset,String collate){
		SqlDataTypeSpec type = new SqlDataTypeSpec();
		type.setTypeName(typeName);
		type.setPrecision(precision);
		// binary arrives here as a primitive, so after this factory it is never null, unlike in
		// constructCollectionDataType.
		type.setBinary(binary);
		type.setCharset(charset);
		type.setCollate(collate);
		return type;
	}

	//数字类型数据
	public static SqlDataTypeSpec constructNumericDataType(SqlTypeName typeName, Long precision, Integer scale,
             Boolean unsigned, Boolean zerofill) {
		SqlDataTypeSpec type = new SqlDataTypeSpec();
		type.setTypeName(typeName);
		// Sets both scale and precision; oneDimensionDataType below does the same except scale,
		// which it leaves null.
		type.setScale(scale);
		type.setPrecision(precision);
		type.setUnsigned(unsigned);
		type.setZerofill(zerofill);
		return type;
	}

	public static SqlDataTypeSpec oneDimensionDataType(SqlTypeName typeName, Long precision, Boolean unsigned,
			Boolean zerofill) {
		SqlDataTypeSpec type = new SqlDataTypeSpec();
		type.setTypeName(typeName);
		type.setPrecision(precision);
		type.setUnsigned(unsigned);
		type.setZerofill(zerofill);
		return type;
	}

	public static SqlDataTypeSpec simpleDataType(SqlTypeName typeName) {
		SqlDataTypeSpec type = new SqlDataTypeSpec();
		type.setTypeName(typeName);
		return type;
	}

	public static SqlDataTypeSpec blobSimpleDataType(SqlTypeName typeName, Long precision) {
		SqlDataTypeSpec type = new SqlDataTypeSpec();
		type.setTypeName(typeName);
		type.setPrecision(precision);
		return type;
	}

	/**
	 * Builds the same object as simpleDataType, with only the type name set.
	 */
	public static SqlDataTypeSpec spatialDataType(SqlTypeName typeName) {
		SqlDataTypeSpec type = new SqlDataTypeSpec();
		type.setTypeName(typeName);
		return type;
	}

	public static SqlDataTypeSpec constructCollectionDataType( SqlTypeName typeName, List<String> string_literal,
             Boolean binary, String charset, String collate) {
		SqlDataTypeSpec type = new SqlDataTypeSpec();
		type.setTypeName(typeName);
		// Stores the given list itself, so later changes to the caller's list show through
		// getStringLiteral.
		type.setStringLiteral(string_literal);
		type.setBinary(binary);
		type.setCharset(charset);
		type.setCollate(collate);
		return type;
	}
	public SqlTypeName getTypeName() {
		return typeName;
	}
	public void setTypeName(SqlTypeName typeName) {
		this.typeName = typeName;
	}
	
	public Integer getScale() {
		return scale;
	}
	public void setScale(Integer scale) {
		this.scale = scale;
	}
	public Long getPrecision() {
		return precision;
	}
	public void setPrecision(Long precision) {
		this.precision = precision;
	}
	public TimeZone getTimeZone() {
		return timeZone;
	}
	public void setTimeZone(TimeZone timeZone) {
		this.timeZone = timeZone;
	}

	public Boolean getBinary() {
		return binary;
	}

	public void setBinary(Boolean binary) {
		this.binary = binary;
	}

	public String getCharset() {
		return charset;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	public String getCollate() {
		return collate;
	}

	public void setCollate(String collate) {
		this.collate = collate;
	}

	public Boolean getUnsigned() {
		return unsigned;
	}

	public void setUnsigned(Boolean unsigned) {
		this.unsigned = unsigned;
	}

	public Boolean getZerofill() {
		return zerofill;
	}

	public void setZerofill(Boolean zerofill) {
		this.zerofill = zerofill;
	}

	public List<String> getStringLiteral() {
		return string_literal;
	}

	public void setStringLiteral(List<String> string_literal) {
		this.string_literal = string_literal;
	}
}
