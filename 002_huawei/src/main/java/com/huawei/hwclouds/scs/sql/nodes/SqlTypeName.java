/*
 * Catalogs the SQL type names the parser knows and gives each one a display name, the precision
 * and scale forms it accepts, a java.sql.Types code and a type family. The accepted forms are
 * packed as bit flags from PrecScale, and the allows methods test those bits. get finds a constant
 * by name through a map that is built once, when the enum is initialized.
 */
package com.huawei.hwclouds.scs.sql.nodes;

import com.google.common.collect.ImmutableMap;

import java.sql.Types;
import java.util.Map;

public enum SqlTypeName {
  /**
   * The integer types accept the bare name or a precision alone but never a scale: their flags are
   * NO_NO | YES_NO, which is 1 | 2 = 3.
   */
  BIT("BIT", PrecScale.NO_NO | PrecScale.YES_NO, Types.BIT, SqlTypeFamily.NUMERIC),
  TINYINT("TINYINT", PrecScale.NO_NO | PrecScale.YES_NO, Types.TINYINT, SqlTypeFamily.NUMERIC),
  SMALLINT("SMALLINT", PrecScale.NO_NO | PrecScale.YES_NO, Types.SMALLINT, SqlTypeFamily.NUMERIC),
  /**
   * MEDIUMINT, INT and INTEGER share Types.INTEGER, so the JDBC code alone cannot tell them apart.
   */
  MEDIUMINT("MEDIUMINT", PrecScale.NO_NO | PrecScale.YES_NO, Types.INTEGER, SqlTypeFamily.NUMERIC),
  INT("INT", PrecScale.NO_NO | PrecScale.YES_NO, Types.INTEGER, SqlTypeFamily.NUMERIC),
  INTEGER("INTEGER", PrecScale.NO_NO | PrecScale.YES_NO, Types.INTEGER, SqlTypeFamily.NUMERIC),
  BIGINT("BIGINT", PrecScale.NO_NO | PrecScale.YES_NO, Types.BIGINT, SqlTypeFamily.NUMERIC),

  /**
   * These numeric types also allow precision with scale, which gives flags 1 | 2 | 4 = 7.
   */
  FLOAT("FLOAT", PrecScale.NO_NO | PrecScale.YES_NO | PrecScale.YES_YES, Types.FLOAT, SqlTypeFamily.NUMERIC),
  DOUBLE("DOUBLE", PrecScale.NO_NO | PrecScale.YES_NO | PrecScale.YES_YES, Types.DOUBLE, SqlTypeFamily.NUMERIC),
  DOUBLE_PERECISION("DOUBLE_PERECISION", PrecScale.NO_NO | PrecScale.YES_NO | PrecScale.YES_YES, Types.DOUBLE,
      SqlTypeFamily.NUMERIC),
  REAL("REAL", PrecScale.NO_NO | PrecScale.YES_NO | PrecScale.YES_YES, Types.DOUBLE, SqlTypeFamily.NUMERIC),
  DECIMAL("DECIMAL", PrecScale.NO_NO | PrecScale.YES_NO | PrecScale.YES_YES, Types.DECIMAL, SqlTypeFamily.NUMERIC),
  DEC("DEC", PrecScale.NO_NO | PrecScale.YES_NO | PrecScale.YES_YES, Types.DECIMAL, SqlTypeFamily.NUMERIC),
  NUMERIC("NUMERIC", PrecScale.NO_NO | PrecScale.YES_NO | PrecScale.YES_YES, Types.DECIMAL, SqlTypeFamily.NUMERIC),
  FIXED("FIXED", PrecScale.NO_NO | PrecScale.YES_NO | PrecScale.YES_YES, Types.DECIMAL, SqlTypeFamily.NUMERIC),

  BOOLEAN("BOOLEAN", PrecScale.NO_NO, Types.BOOLEAN, SqlTypeFamily.BOOLEAN),
  BOOL("BOOL", PrecScale.NO_NO, Types.BOOLEAN, SqlTypeFamily.BOOLEAN),

  SERIAL("SERIAL", PrecScale.NO_NO, Types.REAL, SqlTypeFamily.NUMERIC),
  SMALLSERIAL("SMALLSERIAL", PrecScale.NO_NO, Types.REAL, SqlTypeFamily.NUMERIC),
  BIGSERIAL("BIGSERIAL", PrecScale.NO_NO, Types.REAL, SqlTypeFamily.NUMERIC),

  CHAR("CHAR", PrecScale.NO_NO | PrecScale.YES_NO, Types.CHAR, SqlTypeFamily.CHARACTER),
  VARCHAR("VARCHAR", PrecScale.NO_NO | PrecScale.YES_NO, Types.VARCHAR, SqlTypeFamily.CHARACTER),
  BINARY("BINARY", PrecScale.NO_NO | PrecScale.YES_NO, Types.BINARY, SqlTypeFamily.BINARY),
  TINYTEXT("TINYTEXT", PrecScale.NO_NO, Types.LONGVARCHAR, SqlTypeFamily.CHARACTER),
  /**
   * TEXT, MEDIUMTEXT and LONGTEXT carry only YES_NO, so allowsNoPrecNoScale is false for them,
   * while TINYTEXT carries only NO_NO and accepts nothing but the bare name.
   */
  TEXT("TEXT", PrecScale.YES_NO, Types.LONGVARCHAR, SqlTypeFamily.CHARACTER),
  MEDIUMTEXT("MEDIUMTEXT", PrecScale.YES_NO, Types.LONGVARCHAR, SqlTypeFamily.CHARACTER),
  LONGTEXT("LONGTEXT", PrecScale.YES_NO, Types.LONGVARCHAR, SqlTypeFamily.CHARACTER),
  ENUM("ENUM", PrecScale.NO_NO, Types.VARCHAR, SqlTypeFamily.CHARACTER),
  SET("SET", PrecScale.NO_NO, Types.VARCHAR, SqlTypeFamily.CHARACTER),

  VARBINARY("VARBINARY", PrecScale.NO_NO | PrecScale.YES_NO, Types.VARBINARY, SqlTypeFamily.BINARY),
  TINYBLOB("TINYBLOB", PrecScale.NO_NO, Types.BLOB, SqlTypeFamily.BINARY),
  BLOB("BLOB", PrecScale.NO_NO, Types.BLOB, SqlTypeFamily.BINARY),
  MEDIUMBLOB("MEDIUMBLOB", PrecScale.NO_NO, Types.BLOB, SqlTypeFamily.BINARY),
  LONGBLOB("LONGBLOB", PrecScale.NO_NO, Types.BLOB, SqlTypeFamily.BINARY),

  DATE("DATE", PrecScale.NO_NO, Types.DATE, SqlTypeFamily.DATE),
  TIME("TIME", PrecScale.NO_NO | PrecScale.YES_NO, Types.TIME, SqlTypeFamily.TIME),
  YEAR("YEAR", PrecScale.NO_NO | PrecScale.YES_NO, Types.TIME, SqlTypeFamily.TIME),
  DATETIME("DATETIME", PrecScale.NO_NO | PrecScale.YES_NO, Types.TIMESTAMP, SqlTypeFamily.TIMESTAMP),
  TIMESTAMP("TIMESTAMP", PrecScale.NO_NO | PrecScale.YES_NO, Types.TIMESTAMP, SqlTypeFamily.TIMESTAMP),

  /**
   * The year-month interval types take no precision, while the day-time interval types below
   * accept all three forms.
   */
  INTERVAL_YEAR("INTERVAL_YEAR", PrecScale.NO_NO, Types.OTHER, SqlTypeFamily.INTERVAL_YEAR_MONTH),
  INTERVAL_YEAR_MONTH("INTERVAL_YEAR_MONTH", PrecScale.NO_NO, Types.OTHER, SqlTypeFamily.INTERVAL_YEAR_MONTH),
  INTERVAL_MONTH("INTERVAL_MONTH", PrecScale.NO_NO, Types.OTHER, SqlTypeFamily.INTERVAL_YEAR_MONTH),
  INTERVAL_DAY("INTERVAL_DAY", PrecScale.NO_NO | PrecScale.YES_NO | PrecScale.YES_YES, Types.OTHER,
      SqlTypeFamily.INTERVAL_DAY_TIME),
  INTERVAL_DAY_HOUR("INTERVAL_DAY_HOUR", PrecScale.NO_NO | PrecScale.YES_NO | PrecScale.YES_YES, Types.OTHER,
      SqlTypeFamily.INTERVAL_DAY_TIME),
  INTERVAL_DAY_MINUTE("INTERVAL_DAY_MINUTE", PrecScale.NO_NO | PrecScale.YES_NO | PrecScale.YES_YES, Types.OTHER,
      SqlTypeFamily.INTERVAL_DAY_TIME),
  INTERVAL_DAY_SECOND("INTERVAL_DAY_SECOND", PrecScale.NO_NO | PrecScale.YES_NO | PrecScale.YES_YES, Types.OTHER,
      SqlTypeFamily.INTERVAL_DAY_TIME),
  INTERVAL_HOUR("INTERVAL_HOUR", PrecScale.NO_NO | PrecScale.YES_NO | PrecScale.YES_YES, Types.OTHER,
      SqlTypeFamily.INTERVAL_DAY_TIME),
  INTERVAL_HOUR_MINUTE("INTERVAL_HOUR_MINUTE", PrecScale.NO_NO | PrecScale.YES_NO | PrecScale.YES_YES, Types.OTHER,
      SqlTypeFamily.INTERVAL_DAY_TIME),
  INTERVAL_HOUR_SECOND("INTERVAL_HOUR_SECOND", PrecScale.NO_NO | PrecScale.YES_NO | PrecScale.YES_YES, Types.OTHER,
      SqlTypeFamily.INTERVAL_DAY_TIME),
  INTERVAL_MINUTE("INTERVAL_MINUTE", PrecScale.NO_NO | PrecScale.YES_NO | PrecScale.YES_YES, Types.OTHER,
      SqlTypeFamily.INTERVAL_DAY_TIME),
  INTERVAL_MINUTE_SECOND("INTERVAL_MINUTE_SECOND", PrecScale.NO_NO | PrecScale.YES_NO | PrecScale.YES_YES,
      Types.OTHER, SqlTypeFamily.INTERVAL_DAY_TIME),
  INTERVAL_SECOND("INTERVAL_SECOND", PrecScale.NO_NO | PrecScale.YES_NO | PrecScale.YES_YES, Types.OTHER,
      SqlTypeFamily.INTERVAL_DAY_TIME),

  /**
   * JSON has no family, and SYMBOL, STRUCTURED and UNKOWN below are also built with null, so code
   * that reads the family must expect null.
   */
  JSON("JSON", PrecScale.NO_NO, Types.OTHER, null),

  POINT("POINT", PrecScale.NO_NO, Types.VARBINARY, SqlTypeFamily.GEOGRAPHY),

  POLYGON("POLYGON", PrecScale.NO_NO | PrecScale.YES_NO, Types.VARBINARY, SqlTypeFamily.GEOGRAPHY),
  GEOMETRY("GEOMETRY", PrecScale.NO_NO | PrecScale.YES_NO, Types.VARBINARY, SqlTypeFamily.GEOGRAPHY),
  GEOMETRYCOLLECTION("GEOMETRYCOLLECTION", PrecScale.NO_NO | PrecScale.YES_NO, Types.VARBINARY,
      SqlTypeFamily.GEOGRAPHY),
  LINESTRING("LINESTRING", PrecScale.NO_NO | PrecScale.YES_NO, Types.VARBINARY, SqlTypeFamily.GEOGRAPHY),
  MULTILINESTRING("MULTILINESTRING", PrecScale.NO_NO | PrecScale.YES_NO, Types.VARBINARY, SqlTypeFamily.GEOGRAPHY),
  MULTIPOINT("MULTIPOINT", PrecScale.NO_NO | PrecScale.YES_NO, Types.VARBINARY, SqlTypeFamily.GEOGRAPHY),
  MULTIPOLYGON("MULTIPOLYGON", PrecScale.NO_NO | PrecScale.YES_NO, Types.VARBINARY, SqlTypeFamily.GEOGRAPHY),

  NULL("NULL", PrecScale.NO_NO, Types.NULL, SqlTypeFamily.NULL),

  /**
   * ANY accepts every precision and scale form.
   */
  ANY("ANY", PrecScale.NO_NO | PrecScale.YES_NO | PrecScale.YES_YES, Types.JAVA_OBJECT, SqlTypeFamily.ANY),

  GEOGRAPHY("GEOGRAPHY", PrecScale.NO_NO | PrecScale.YES_NO, Types.VARBINARY, SqlTypeFamily.GEOGRAPHY),
  GEOGRAPHY_POINT("GEOGRAPHY_POINT", PrecScale.NO_NO, Types.VARBINARY, SqlTypeFamily.GEOGRAPHY),
  GEOGRAPHY_POLYGON("GEOGRAPHY_POLYGON", PrecScale.NO_NO | PrecScale.YES_NO, Types.VARBINARY,
      SqlTypeFamily.GEOGRAPHY),

  SYMBOL("SYMBOL", PrecScale.NO_NO, Types.OTHER, null),

  MULTISET("MULTISET", PrecScale.NO_NO, Types.ARRAY, SqlTypeFamily.MULTISET),
  ARRAY("ARRAY", PrecScale.NO_NO, Types.ARRAY, SqlTypeFamily.ARRAY),
  MAP("MAP", PrecScale.NO_NO, Types.OTHER, SqlTypeFamily.MAP),

  STRUCTURED("STRUCTURED", PrecScale.NO_NO, Types.STRUCT, null),

  UNKOWN("UNKOWN", PrecScale.NO_NO, Types.NULL, null);


  /**
   * Display name passed to the constructor; for every constant declared here it matches the
   * constant's own identifier.
   */
  private final String name;

  /**
   * Bitwise OR of the PrecScale flags that lists which precision and scale forms the type accepts.
   */
  private final int signatures;

  /**
   * A java.sql.Types constant; several names map to the same code.
   */
  private final int jdbcOrdinal;

  /**
   * Null for some constants, such as JSON.
   */
  private final SqlTypeFamily family;

  /**
   * Each flag is a distinct bit (1, 2 and 4), so flags can be combined with | and tested with &.
   */
  private interface PrecScale {
    int NO_NO = 1 << 0;

    int YES_NO = 1 << 1;

    int YES_YES = 1 << 2;
  }

  SqlTypeName(String name, int signatures, int jdbcType, SqlTypeFamily family) {
    this.name = name;
    this.signatures = signatures;
    this.jdbcOrdinal = jdbcType;
    this.family = family;
  }

  /**
   * True when the bare name, with neither precision nor scale, is allowed: INT (flags 3) gives 3 &
   * 1 = 1, so true, while TEXT (flags 2) gives 0.
   */
  public boolean allowsNoPrecNoScale() {
    return (signatures & PrecScale.NO_NO) != 0;
  }

  public boolean allowsPrecNoScale() {
    return (signatures & PrecScale.YES_NO) != 0;
  }

  /**
   * True when precision is allowed with or without scale; INT with flags 3 passes the YES_NO test
   * because 3 & 2 = 2.
   */
  public boolean allowsPrec() {
    return allowsPrecScale(true, true) || allowsPrecScale(true, false);
  }

  /**
   * Scale is only ever allowed together with precision, so only the YES_YES bit is checked: INT
   * gives 3 & 4 = 0 (false) and FLOAT gives 7 & 4 = 4 (true).
   */
  public boolean allowsScale() {
    return allowsPrecScale(true, true);
  }

  public boolean allowsPrecScale(boolean precision, boolean scale) {
    // Scale without precision has no flag, so that case uses mask 0 and returns false for every
    // type.
    int mask = precision ? (scale ? PrecScale.YES_YES : PrecScale.YES_NO) : scale ? 0 : PrecScale.NO_NO;
    return (signatures & mask) != 0;
  }

  public String getName() {
    return this.name;
  }


  /**
   * Looks up by the constant's Java name with exact case, so "INT" finds INT while "int" or any
   * unknown name returns null.
   */
  public static SqlTypeName get(String name) {
    return VALUES_MAP.get(name);
  }

  /**
   * Declared after the constants because static fields are initialized in textual order, so every
   * constant already exists when the map is built.
   */
  private static final Map<String, SqlTypeName> VALUES_MAP = enumConstants(SqlTypeName.class);

  /**
   * Returns a map from the names of the enum constants to the constants.
   */
  public static <Type extends Enum<Type>> Map<String, Type> enumConstants(
      Class<Type> clazz) {
    final Type[] enumConstants = clazz.getEnumConstants();
    // getEnumConstants returns null for a class that is not an enum, and that case becomes an
    // AssertionError here.
    if (enumConstants == null) {
      throw new AssertionError("not an enum type");
    }
    // Guava's immutable map keeps insertion order, so iteration follows declaration order, and the
    // map cannot change after build.
    final ImmutableMap.Builder<String, Type> builder = ImmutableMap.builder();
    for (Type c : enumConstants) {
      // Keys come from name(), the Java identifier, not from the display-name field.
      builder.put(c.name(), c);
    }
    return builder.build();
  }

}
