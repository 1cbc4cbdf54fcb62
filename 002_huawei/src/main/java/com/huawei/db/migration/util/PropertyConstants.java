/*
 * Holds regular-expression sources and a few replacement strings for finding and rewriting SQL
 * text: clause splitting, type and function mapping, table-name extraction, and keyword checks.
 * Every field is an implicitly public static final String, and nothing here is compiled, so each
 * use must hand the text to a regex API such as Pattern.compile or String.matches. Most patterns
 * carry their own (?i) flag; the others are case-sensitive unless compiled with flags. Many allow
 * optional runs of #S#digits#E# marker tokens between keywords, so text that already carries those
 * markers still matches. Shared fragments, such as the six-way table-name grammar, are repeated as
 * literal copies rather than concatenated, so editing one copy changes no other constant.
 */
package com.huawei.db.migration.util;

/**
 * Declares only constants, so a class that implements it can use every name unqualified. Adding a
 * field here exposes it to all implementers.
 */
public interface PropertyConstants {
	
	/**
	 * Group 1 takes the first of six alternatives that fits: word.word, "q"."q", "q".word,
	 * word."q", a single quoted name, then a single word. Each part may carry a leading $ and
	 * braces, and a trailing ${...} suffix is allowed. The two-part forms come first, so a
	 * qualified name is captured whole instead of stopping at its first part. Example:
	 * ${db}.orders fits the first alternative as $, {, db, }, then a dot, then orders. Quoted
	 * parts use lazy .*?, so a quoted name ends at the next double quote.
	 */
	String TABLE_NAME = "(\\$?\\s*\\{?\\w+\\s*\\}?\\s*\\.\\s*\\$?\\s*\\{?\\w+\\}?(?:\\s*\\$\\s*\\{.*?\\})?|\\$?\\s*\\{?\".*?\"\\s*\\}?\\s*\\.\\s*\\$?\\s*\\{?\".*?\"\\}?(?:\\s*\\$\\s*\\{.*?\\})?|\\$?\\s*\\{?\".*?\"\\s*\\}?\\s*\\.\\s*\\$?\\s*\\{?\\w+\\}?(?:\\s*\\$\\s*\\{.*?\\})?|\\$?\\s*\\{?\\w+\\s*\\}?\\s*\\.\\s*\\$?\\s*\\{?\".*?\"\\}?(?:\\s*\\$\\s*\\{.*?\\})?|\\$?\\s*\\{?\".*?\"\\}?(?:\\s*\\$\\s*\\{.*?\\})?|\\$?\\s*\\{?\\w+\\}?(?:\\s*\\$\\s*\\{.*?\\})?)";
	
	/** String matches the FROM clause */
	String SEL_FROMPATTERN = "(?i)(?<!\\w)select(?!\\w)(.*?)(?<!\\w)from(?!\\w)(.*)";
	/** Search and replace for System vies table name values */
	String DBC_PATTERN = "(?i)(\\w+)?\\.?(?<!\\w)((?<!\\w|')ColumnName|dbc\\s*\\.\\s*columns\\.ColumnName|ColumnType|dbc\\s*\\.\\s*columns\\.ColumnType|ColumnLength|dbc\\s*\\.\\s*columns\\.ColumnLength|DecimalTotalDigits|dbc\\s*\\.\\s*columns\\.DecimalTotalDigits|DecimalFractionalDigits|dbc\\s*\\.\\s*columns\\.DecimalFractionalDigits|databasename|dbc\\s*\\.\\s*columns\\.DatabaseName|tablename|dbc\\s*\\.\\s*columns\\.tablename|(?<!\\w|')ColumnId|dbc\\s*\\.\\s*columns\\.ColumnId|dbc\\s*\\.\\s*columns)(?!\\w)";
	/** Where condition search and replace patterns*/
	String DBC_WHERE_PATTERN = "(?i)(\\w+)?\\.?(?<!\\w|\\'|\\)\\s)(databasename)(?!\\w)";
	/** String matches the teradta comments of format #S#num#E# */
	String COMMENT = "(?i)(#S#\\d+#E#\\s*)";
	/** System vies table name values matching pattern */
	String DBC_PATTERN_COLS = "(?i)(\\w+)?\\.?(?<!\\w)((?:dbc\\s*\\.\\s*columns\\s*\\.\\s*)?(?:ColumnName|ColumnType|ColumnLength|DecimalTotalDigits|DecimalFractionalDigits|databasename|tablename|ColumnId))(?!\\w)";
	/** System views matching pattern in FROM clause **/
	String DBC_FROM_PATTERN = "(?i).*(?:#S#\\d+#E#\\s*)*(?<!\\w)dbc\\s*(?:#S#\\d+#E#\\s*)*\\.\\s*(?:#S#\\d+#E#\\s*)*(?:columns|tables|indices)(?!\\w).*";
	/** Replace pattern for Tables views */
	String DBC_TABLE_PATTERN = "(?i)(#S#\\d+#E#\\s*)*(?:(?:dbc\\s*(#S#\\d+#E#\\s*)*\\.\\s*)?(#S#\\d+#E#\\s*)*(?<!\\w)tables\\.?(?:databasename|tablename|tablekind|version|protectiontype|columnname)?)|(?<!\\w|\\.|as\\s|\\'|\\)\\s)(?:tablename|databasename|tablekind|version|protectiontype|columnname)(?!\\w)";
	/** Replace pattern for Indices views */
	String DBC_INDICES_PATTERN = "(?i)(#S#\\d+#E#\\s*)*(?:(?:dbc\\s*(#S#\\d+#E#\\s*)*\\.\\s*)?(#S#\\d+#E#\\s*)*(?<!\\w)indices\\.?(?:databasename|tablename|tablekind|version|protectiontype|columnname)?)|(?<!\\w|\\.|as\\s|\\'|\\)\\s)(?:tablename|databasename|tablekind|version|protectiontype|columnname)(?!\\w)";
	/** Offset formatted time matching pattern */
	String TIME_FORMAT = "(?i)cast\\s*\\(\\s*((?:\\'\\d+:\\d{2}:\\d{2}\\')|(?:\\'\\$\\{)?\\w+(?:\\.\\w+)?(?:\\}\\')?)\\s+(as\\s+time)\\s+format\\s+(\\'.*?\\'\\s*\\))";
	/** From pattern */
	String FROM_PATTERN = "(?i)(#S#\\d+#E#\\s*)*(?<!\\w)dbc\\s*(#S#\\d+#E#\\s*)*\\.\\s*(#S#\\d+#E#\\s*)*((columns|tables|indices)(?:\\s+(\\w+))?)";
	/** Like with data like pattern */
	String LIKE_WITH_DATA_SELECT_PATTERN = "(?i)\\(LIKE\\s+\\w+\\s+INCLUDING\\s+ALL\\s+.*?\\).*?;\\s+INSERT\\s+INTO\\s+\\w+\\s+SELECT\\s+.*?;";
	/** Pass 1 - Qualify  alias pattern */
	String QUALIFY_ALIAS_PATTERN = "(?i)(((\\s*\\(\\s*\\)\\s*(?:#S#\\d+#E#\\s*)*over\\s*\\()(\\s*partition\\s+by\\s*(.*))?)(\\s*order\\s+by\\s*(.*))?)";
	/** Join select sub query exlude pattern  */
	String EXCLUDE_KEYWORDS = "(?i)(?<!\\w)JOIN(?!\\w)\\s*(?:#S#\\d+#E#\\s*)*(?<!\\w)SELECT(?!\\w)";
	/** Function search and replace pattern  */
	String FUNCTIONS_PATTERN = "(?:\\(\\s*)?((?<!\\w)case\\s+|to_date\\s*\\(|replace\\s*\\(|to_char\\s*\\(|lpad\\s*\\(|rpad\\s*\\(|cast\\s*\\(|row_number\\s*(?:#S#\\d+#E#\\s*)*\\(|TO_TIMESTAMP\\s*\\(|mig_fn_castasint\\s*\\(|left\\s*\\(|right\\s*\\(|COALESCE\\s*\\(|MAX\\s*\\(|last_date\\s*\\(|MIN\\s*\\(|length\\s*\\(|SUBSTR\\s*\\(|SUM\\s*\\(|avg\\s*\\(|count\\s*\\(|rank\\s*(?:#S#\\d+#E#\\s*)*\\(|substring\\s*\\(|lower\\s*\\(|upper\\s*\\(|ltrim\\s*\\(|rtrim\\s*\\(|trim\\s*\\(|ZEROIFNULL\\s*\\(|NULLIFZERO\\s*\\(|mod\\s*\\(|char\\s*\\(|MaxDate\\s*\\(|TRANSACCTNUM\\s*\\(|ABS\\s*\\(|decode\\s*\\(|FIRST\\s*\\(|LAST\\s*\\(|MDIFF\\s*\\(|DISTINCT\\s*\\(|LAG\\s*\\(|LEFT\\s*\\(|GROUPING_ID\\s*\\(|\\w+_length\\s*\\()";
	/** From method values pattern */
	String FROM_FUNCTIONS_PATTERN = "(?i)(?<!\\w)(trim|extract|substring)(?!\\w)";
	/** Unsupported functions and keywords search and replace pattern */
	String UNSUPPORTED_KEYWORDS = "(?<!\\w)(NORMALIZE\\s|KURTOSIS\\s*\\(|SKEW\\s*\\(|MAVG\\s*\\(|QUANTILE\\s*\\(|MLINREG\\s*\\(|PERCENT_RANK\\s*\\(|CUME_DIST\\s*\\(|LDIFF\\s|RDIFF\\s|RANDOM\\s*\\(\\s*\\w)";
	/** Column alias search pattern */
	String AGG_FN_ALIAS = "(?i)(?<!\\w)(as|is|varchar|char|int|decimal|substr|upper|cast|lower|ltrim|rtrim|trim|xc_node_id|tableoid|ctid|text|case|to_date|replace|to_char|lpad|rpad|COALESCE|length|substring|ZEROIFNULL|NULLIFZERO|mod|MaxDate|Max|Min|TRANSACCTNUM|ABS|decode|concat|time|date|FORMAT|Mr|Ms|Mrs|Miss|LAG|NULL|OVER|AVG|E|S|SET|EXISTS|ASC|DESC|IN|BY|group|partition|IF|ELSE|CASE|JOIN|NEXT|LAST|ADD|USING|MONTH|NULLIF|sum|CURRENT_TIMESTAMP|PUBLIC|HAVING|TIMESTAMP|TO_CLOB|INTO|FOR|INTEGER|ALL|NUMBER|BLOB|rank|row_number|ARRAY|decode|grouping|interval|extract|now|reverse|right|chr|convert|encode||left|to_ascii|to_hex|character|varying|double|path|bigint|when|bigserial|SYS_CALENDAR|and|or|then|end)(?!\\w)";
	/** DML Keywords replacement pattern */
	String DMLREPLACEMENT_PATTERN = "(?<!\\w|:\\s|:)(SEL|UPD|DEL|EXEC)(?!\\w)";
	/** Expression and Modulo function search and replace pattern */
	String EXPRESSIONS_REPLACEMENT_PATTERN = "((?<!\\w)\\s*MOD\\s+(?!\\()|(?<!\\'|\\*)\\*\\s*\\*(?!\\'|\\*))";
	/** INSERT keyword search and replace pattern */
	String INSERT_DMLKEYWORDS_PATTERN = "(?i)(^INS\\s+INTO|(?<!\\w)\\s*INS\\s+INTO|^INS\\s+(?:table)?|(?<!\\w)INS\\s+|^INSERT\\s+(?:table)?(?!(?:#S#\\d+#E#\\s*)*INTO)|(?<!\\w)\\s*INSERT\\s+(?!(?:#S#\\d+#E#\\s*)*INTO))";
	/** All keyword pattern */
	String ALLKEYWORD_PATTERN = "(.*)(\\s+ALL)(.*;)";
	/** ZEROIFNULL and NULLIFZERO search and replace pattern */
	String FUNCTION_REPLACEMENT_PATTERN = "(?<!\\w)(ZEROIFNULL\\s*(#S#\\d+#E#\\s*)*\\(|NULLIFZERO\\s*(#S#\\d+#E#\\s*)*\\()";
	/** Cast as Date format pattern */
	String CAST_ASDATEFORMAT_PATTERN = "(?i)\\s*(?<!\\w)AS\\s+((#S#\\d+#E#\\s*)*)DATE\\s*((#S#\\d+#E#\\s*)*)FORMAT\\s*((#S#\\d+#E#\\s*)*).*?\\s*((#S#\\d+#E#\\s*)*)\\)";
	/** Major mapper search and replace pattern */
	String MAJOR_MAPPERS_PATTERN = "(?<!\\w)Qualify\\s+|\\s+top\\s+|(?<!\\w)Merge\\s+";
	/** Major Mappers keyword search and replace pattern */
	String MAJOR_MAPPERS = "Qualify|Top";
	/** Char keyword replacement pattern */
	String CHARKEYWORD_REPLACEMENT_PATTERN = "(?i)((?<!as\\s)(?<![\\w\\d])(?:char|chars|characters|character)\\s*\\((?!\\s*[\\d]))";
	/** Column function search */
	String COLUMN_FUNCTION_PAT = "(?i)(\\s+not)?((\\s+CS)(?!\\w)|\\s?ON\\s+COMMIT\\s+(?:DELETE|DROP)\\s+ROWS|format(?!\\w|')(\\s+)?(#S#\\d+#E#(\\s+)?)*?\\'.*?\\'|\\s*primary\\s*index(?!\\s*(\\w+\\s*)?\\()|\\s+GENERATED\\s+ALWAYS\\s+AS\\s+IDENTITY\\s*\\(.*?\\)|no\\s+primary\\s+index)";
	/** Column function character set combinations*/
	String COLUMN_FUNTION_CHARSET = "(?i)((\\s+not)?\\s+CASESPECIFIC|\\s+CHARACTER\\s+SET\\s+(?:UNICODE|LATIN|GRAPHIC))";
	/** Partition by pattern */
	String PARTITION_BY_PATTERN = "(?i)(((?:,\\s*)?(?<!\\w)partition\\s+by)\\s+.*?)(?:\\s?ON\\s+COMMIT|;|\\s+with\\s+data|\\s+with\\s+no\\s+data|primary\\s+|unique\\s+|index\\s*\\()";
	/** List based partition by pattern */
	String LIST_PARTITION_BY_PATTERN = "(?i)((?<!\\w)partition\\s+by\\s*(.*?\\s*(\\(?\\s*range_n\\s*\\(.*?\\)\\s*\\,?\\s*\\)?)?(\\(?\\s*case_n\\s*\\(.*?\\)\\s*\\,?\\s*\\)?)?(range_n\\s*\\(.*?\\)\\s*\\)?)?\\s*))(?:ON\\s+COMMIT|;|\\s+with\\s+data|\\s+with\\s+no\\s+data|primary\\s+|unique\\s+|index\\s*\\()";
	/** Case N and range N pattern */
	String CASE_RANGE_N = "(?i)(?<!\\w)case_n|range_n(?!\\w)";
	/** Primary index replacement keyword */
	String PRIMARY_INDEX_REPLACE = "DISTRIBUTE BY HASH";
	/** Alias name */
	String ALIAS_NAME = "ColumnAlias";
	/** Top split keyword */
	String TOP_SPLIT_PATTERN = "(?i)TIES|PERCENT";
	/** Qualify pattern  */
	String POST_QUERY_VALIDATOR = "(?i)(?<!\\w)Qualify\\s+";
	/** String replace function pattern */
	String STR_REPLACE_PATTERN = "(?i)(?<!\\w)(strreplace|oreplace)\\s*(#S#\\d+#E#\\s*)*\\(";
	
	/** Decimal pattern match*/
	String DEC_PATTERN = "(?i)(?<!\\w)dec\\s*\\(";
	
	/**
	 * For validating Qualify broken down query over/order by function alias
	 */
	String QUALIFY_PATTERN = "(?i)(qualify\\s.*?\\s*\\)\\s*(>|<|=|<=|>=|<>)\\s*\\w+)";
	/**
	 * For adding zero to Decimal data type value
	 */
	String ADD_ZERO_IN_DEC_FUNC = "(?i)(?<!\\w)decimal\\s*\\(\\s*(\\d+)\\s*\\)";
	
	/** Format date pattern */
	String FORMAT_OF_DATEORINT_PATTERN_QUERY = "(?i)(\\s*(?:\\(?|\\,)\\s*(?:#S#\\d+#E#\\s*)*(?<!as\\s|time\\s|timestamp\\s|timestamp\\(\\d\\)\\s)format\\s*(?:#S#\\d+#E#\\s*)*\\'(.*?)\\'\\s*(?:#S#\\d+#E#\\s*)*\\)?)";
	/** Format date pattern for scheme file */
	String FORMAT_OF_DATEORINT_PATTERN_SCHEME = "(\\s*(?:\\(|\\,)\\s*(?:#S#\\d+#E#\\s*)*(?<!date\\s)format\\s*(?:#S#\\d+#E#\\s*)*\\'(.*?)\\'\\s*(?:#S#\\d+#E#\\s*)*\\)?)";
	
	/** Format date pattern for scheme creation */
	String FORMAT_OF_DATEORINT_PATTERN_SCHEME_FUNC = "(?i)(\\s*(?:#S#\\d+#E#\\s*)*(?<!date\\s|INTEGER\\s)format\\s*(?:#S#\\d+#E#\\s*)*\\'(.*?)\\'\\s*(?:#S#\\d+#E#\\s*)*\\)?)";
	/** Data type pattern */
	String DATA_TYPE_PATTERN = "(\\s*\\(\\s*?(?:(\\s*#S#\\d+#E#\\s*)*)(?:(?:char|varchar|decimal|number|clob|float|double\\s+precision|numeric|real|character|long\\s+varchar|char\\s+varying|character\\s+varying)\\s*(?:(#S#\\d+#E#\\s*)*)(?:\\(.*?\\))?(?:(\\s*#S#\\d+#E#\\s*)*)|(?:int|integer|bigint|smallint|timestamp|time))\\s*\\))";
	/** As format pattern*/
	String AS_FORMAT_PATTERN = "(\\s+as\\s+(?:#S#\\d+#E#\\s*)*format\\s*(?:#S#\\d+#E#\\s*)*\\'(.*?)\\'\\s*\\))";
	/** As Data type format */
	String AS_DATATYPE_FORMAT_WITHDATEORINTFORMAT = "(?i)((?<!\\w)as(?!\\w)\\s*(?:#S#\\d+#E#\\s*)*(?<!\\w)(?:int|integer|(?:char|varchar)\\s*\\(\\s*?\\d+\\s*\\)|(?:decimal\\s*\\(\\s*\\d+\\s*\\,\\s*\\d+\\s*\\)))(?!\\w)\\s*(?:#S#\\d+#E#\\s*)*(?<!\\w)format(?!\\w)\\s*(?:#S#\\d+#E#\\s*)*\\'(.*?)\\'\\s*(?:#S#\\d+#E#\\s*)*\\))";
	/** Cast as int */
	String CAST_AS_INT = "(?i)((?<!\\w)(?:cast(?:\\s{0,}\\(\\s{0,}cast)?)(?!\\w)\\s*((?:#S#\\d+#E#\\s*)*)\\()\\s*(((?!cast).)*)((?<!\\w)as(?!\\w)\\s*((?:#S#\\d+#E#\\s*)*)(?<!\\w)(?:int|integer)(?!\\w)\\s*(?:#S#\\d+#E#\\s*)*)((?<!\\w)format(?!\\w)\\s*(?:#S#\\d+#E#\\s*)*\\'?(.*?)\\'?)?\\s*(?:#S#\\d+#E#\\s*)*\\)";
	/** Condition with select and union pattern */
	String SCHEMA_QUERY_SEPARATOR = "(?i)(.*?)((?<!\\w)select(?!\\w).*?)(?:(?:(?:\\)?\\s*unique(?!\\w)|\\)?\\s*primary(?!\\w)|\\)?\\s*on\\s*commit|\\)?\\s*with\\s*data|\\)?\\s*with\\s*no\\s*data|;)(?!'|\\w+)).*?)";
	/** With no data and no data condition */
	String SCHEMA_WITHNODATA_CONDITION = "(?i)((?:#S#\\d+#E#\\s*)*)(?<!\\w)with(?!\\w)\\s*((?:#S#\\d+#E#\\s*)*)((?<!\\w)no(?!\\w)\\s*((?:#S#\\d+#E#\\s*)*))?(?<!\\w)data(?!\\w)\\s*((?:#S#\\d+#E#\\s*)*)((?<!\\w)and(?!\\w)\\s*((?:#S#\\d+#E#\\s*)*)(?<!\\w)(?:stats|statistics|stat)(?!\\w)\\s*((?:#S#\\d+#E#\\s*)*))?";
	/** Blob and period type pattern */
	String BLOB_PERIOD_PATTERN = "(?<!\\w)(?:b|c)lob\\s*(?:\\(.*?\\))?(?!\\w)|(?<!\\w)period\\s*\\(\\s*(?:time|timestamp)\\s*(\\(\\s*\\d+\\s*\\))?\\s*\\)";
	/** Teradata graphic types */
	String TERADATA_GRAPHIC_TYPES = "(?i)(?<!\\w)graphic\\s*\\(\\s*\\d+\\s*\\)|character\\s*\\(\\s*\\d+\\s*\\)\\s*character\\s+set\\s+graphic|long\\s+varchar\\s+character\\s+set\\s+long\\s+vargraphic|long\\s+vargraphic|long\\s+varchar\\s+character\\s+set\\s+graphic|vargraphic\\s*\\(\\s*\\d+\\s*\\)|varchar\\s*\\(\\s*\\d+\\s*\\)\\s*character\\s+set\\s+graphic(?!\\w)";
	/** Blob keywords */
	String BLOB = "BLOB";
	/** Clob keyword*/
	String CLOB = "CLOB";
	/** Period keywords*/
	String PERIOD = "TSRANGE";
	/** Byte pattern match*/
	String BYTE_TYPE_MAPPING = "(?i)((?<!\\w)byte(?:\\s*?\\(.*?\\))?(?!\\w)|(?<!\\w)varbyte(?:\\s*?\\(.*?\\))?(?!\\w)|(?<!\\w)vargraphic\\s*\\(.*?\\))";
	/** Byte keywords replacement*/
	String BYTE_TYPEMAPPING_REPLACE = "BYTEA ";
	/** Data types mappong for ddl */
	String DATATYPE_MAPPING_PATTERN = "(?<!\\w)byteint(?!\\w)|(?<!\\w)float(?!\\w)|(?<!\\w)int(?!\\w)|(?<!\\w)STRING(?!\\w)|(?<!\\w)number(?!\\w)|(?<!\\w)long\\s+varchar(?!\\w)|(?<!\\w)(?:char|character)\\s+varying(?!\\w)|((?<!\\w|\\/\\*\\s)character(?!\\w|\\s+varying))|(?<!\\w)period\\s*?\\(\\s*?date\\s*?\\)|(?<!\\w)period\\s*?\\(\\s*?(?:time|timestamp)\\s+with\\s+time\\s+zone\\s*?\\)";
	
	/** Data types mappong for dml */
	String DATATYPE_MAPPING_PATTERN_DML = "(?<!\\w)byteint(?!\\w)";
	/** With check option pattern */
	String WITH_CHECK_OPTION = "(?i)(?<!\\w)with(?!\\w)(?:\\s*#s#\\d+#e#)*\\s*(?<!\\w)check(?!\\w)(?:\\s*#s#\\d+#e#)*\\s*(?<!\\w)option(?!\\w)\\s*";
	/** Rename table pattern */
	String RENAME_TABLE = "(?i)(?<!\\w)rename\\s+table\\s+(?:\\$?\\s*\\{?\\w+\\s*\\}?\\.\\s*\\$?\\s*\\{?\\w+\\}?|\\$?\\s*\\{?\".*?\"\\s*\\}?\\.\\s*\\$?\\s*\\{?\".*?\"\\}?|\\$?\\s*\\{?\".*?\"\\s*\\}?\\.\\s*\\$?\\s*\\{?\\w+\\}?|\\$?\\s*\\{?\\w+\\s*\\}?\\.\\s*\\$?\\s*\\{?\".*?\"\\}?|\\$?\\s*\\{?\".*?\"\\}?|\\$?\\s*\\{?\\w+\\}?)\\s+(to|as)\\s+(?:\\$?\\s*\\{?\\w+\\s*\\}?\\.\\s*\\$?\\s*\\{?\\w+\\}?|\\$?\\s*\\{?\".*?\"\\s*\\}?\\.\\s*\\$?\\s*\\{?\".*?\"\\}?|\\$?\\s*\\{?\".*?\"\\s*\\}?\\.\\s*\\$?\\s*\\{?\\w+\\}?|\\$?\\s*\\{?\\w+\\s*\\}?\\.\\s*\\$?\\s*\\{?\".*?\"\\}?|\\$?\\s*\\{?\".*?\"\\}?|\\$?\\s*\\{?\\w+\\}?)";
	/** Recursive pattern */
	String RECURSIVE_PATTERN = "(?i)(?<!\\w)\\s*RECURSIVE\\s*(?!\\w)";
	/** Replace function pattern */
	String REPLACE_PATTERN = "(?i)(?<!\\w)REPLACE(?!\\w)";
	/** Create pattern */
	String CREATE_PATTERN = "(?i)(?<!\\w)CREATE(?!\\w)";
	/** Temporary CT table pattern */
	String CT_PATTERN = "(?i)(?<!\\w|\\$)CT(?!\\w)";
	/** Temporary CV view pattern */
	String CV_PATTERN = "(?i)(?<!\\w|\\$)CV(?!\\w)";
	/** Recursive view with query pattern */
	String RECURSIVE_VIEW_COLUMN = "(?i)(?<!\\w)\\s*view((.*?)?\\s+(\\$?\\s*\\{?\\w+\\s*\\}?\\s*\\.\\s*\\$?\\s*\\{?\\w+\\}?(?:\\s*\\$\\s*\\{.*?\\})?|\\$?\\s*\\{?\".*?\"\\s*\\}?\\s*\\.\\s*\\$?\\s*\\{?\".*?\"\\}?(?:\\s*\\$\\s*\\{.*?\\})?|\\$?\\s*\\{?\".*?\"\\s*\\}?\\s*\\.\\s*\\$?\\s*\\{?\\w+\\}?(?:\\s*\\$\\s*\\{.*?\\})?|\\$?\\s*\\{?\\w+\\s*\\}?\\s*\\.\\s*\\$?\\s*\\{?\".*?\"\\}?(?:\\s*\\$\\s*\\{.*?\\})?|\\$?\\s*\\{?\".*?\"\\}?(?:\\s*\\$\\s*\\{.*?\\})?|\\$?\\s*\\{?\\w+\\}?(?:\\s*\\$\\s*\\{.*?\\})?).*?)\\s*as\\s*((?:\\(|\\/)\\s*)";
	/** Group by pattern */
	String GROUP_BY_PATTERN = "(?i)((#s#\\d+#e#\\s*)?\\s*group(?:(\\s*#s#\\d+#e#\\s*))?\\s*(?<!\\w)by(?!\\w)(\\s*#s#\\d+#e#\\s*)?\\s+(.*?)(\\s+|;))";
	/** Over and order by pattern */
	String QUALIFY_OVER_ORDERBY_PATTERN = "(over\\s*\\()\\s*order\\s+by\\s+";
	/** Is not in pattern*/
	String IS_NOT_IN_PATTERN = "(?i)(?<!\\w)is\\s+not\\s+in(?!\\w)";
	/** Apply quotes on date pattern */
	String APPLY_QUOTES_ON_DATE = "(?i)(?<!\\w)(cast\\s*\\(\\s*(\\d{8}?(?!\\'))\\s+as)\\s*";
	/** Csum pattern */
	String CSUM_PATTERN = "(?i)csum\\s*\\(";
	/** Like any / like all pattern */
	String LIKE_ANY_PATTERN = "(?<!\\w)like(?!\\w)(\\s*#S#\\d+#E#)*?\\s*(?<!\\w)(any|all)(?!\\w)(\\s*#S#\\d+#E#)*?\\s*\\((?!(\\s*#S#\\d+#E#)*?\\s*(?<!\\w)select(?!\\w)(.*?)(?<!\\w)from(?!\\w)(.*?))(.*?)\\)";
	/** Metadata ins code */
	String INSERT_IN_METADATA = "(?<!\\w)(INS)(?!\\w)";
	
	/** Comparison operator keyword pattern */
	String OPERATOR_PATTERN = "(\\s(?:eq|gt|lt|le|ge|ne)(\\s|#|\\())";
	/** For not in/in replacment */
	String IN_NOT_IN_PATTERN = "(\\s+not\\s+in|\\sin)(\\s|#)(?!\\s*(#S#\\d+#E#\\s*)*?\\s*\\()";
	/** Collect statistics pattern */
	String COLLECT_STAT_PATTERN = "(?i)(.*)(collect\\s+(?:#S#\\d+#E#\\s*)*(?:stat(?:s)?|statistics)\\s+(?:on\\s)?)(.*?)((\\scolumn(?!\\w)|\\sindex(?!\\w))(.*?))?;(.*)";
	/** Collect statistics replacement */
	String COLLECT_STAT_PATTERN_REPLACE = "${comment}ANALYZE ${tablename} ${columns};";
	/** On commit preserve pattern */
	String ON_COMMIT_PRESERVE = "(?i)on\\s+commit\\s+preserve\\s+rows";
	/** Single quote pattern */
	String SINGLE_QUOTE_PATTERN = "(\\'{4}|\\'.*?\\')";
	/** In opertor pattern */
	String IN_OPERATOR_PATTERN  ="(?i)(\\s(?:eq|gt|lt|le|ge|ne|in|not\\s+in)(?:\\s|\\'))";
	
	/**Rank rownum pattern */
	String RANKROWNUM_IN_COLUMN = "((?<!\\w)(?:rank|row_number)\\s*(#S#\\d+#E#\\s*)*\\()\\s*(?:#S#\\d+#E#\\s*)*(?:(?:\\$?\\w.*?)|(?:\\\"\\$.*?\\)))";
	/**Rank pattern */
	String RANK_IN_COLUMN = "((?<!\\w)(?:rank)\\s*(#S#\\d+#E#\\s*)*\\()\\s*(?:#S#\\d+#E#\\s*)*(?:(?:\\$?\\w.*?)|(?:\\\"\\$.*?\\)))";
	
	/** Decimal without parameters replacement pattern */
	String DECIMAL_WITHOUT_PARAMETERS = "((?<!\\w)decimal)\\s+format";
	/** Next pattern */
	String NEXT_PATTERN = "(?i)next\\s*\\((.*?)\\)";
	/** Distinct check */
	String DISTINCT_CHECK = "(?i).*(?<!\\w)select\\s+distinct(?!\\w).*";
	/** Returns pattern */
	String RETURNS_PATTERN = "(?i)(?<!\\w)returns(?!\\w).*";
	/** Returns pattern check */
	String RETURNS_CHK_PATTERN = "(?i).*(?<!\\w)returns\\s*(#S#\\d+#E#\\s*)*(?!\\w).*";
	/** Returns group finder */
	String RETURNS_GROUP_FINDER = "(?i)(?<!\\w)returns(?!\\w)(.*?)\\)";
	/** And or conjuction pattern */
	String AND_OR_CONJUNCTION_PATTERN = "(?i)\\sand\\s|\\sor\\s";
	/** Equal  and not equal operator */
	String EQ_OP_PATTERN = "(?i)(.*?)(=|<=|>=|<\\s*>|>|<|\\seq\\s|\\sgt\\s|\\slt\\s|\\sle\\s|\\sge\\s|\\snot\\s*=|\\sne\\s)(.*)";
	/** option pattern */
	String ORIENTATION_PATTERN = "(.*?)(on\\s*commit\\s*preserve\\s*rows.*|distribute\\s*by\\s*hash.*|;)";
	
	/**Group By pattern*/
	String GROUPBY_INRANK_IN_COLUMN = "(?i)((#s#\\d+#e#\\s*)?\\s*group(?:(\\s*#s#\\d+#e#\\s*))?\\s*(?<!\\w)by(?!\\w)(\\s*#s#\\d+#e#\\s*)?\\s+(.*?)(ORDER\\s+BY|;|$))";
	/**Row number and rank pattern*/
	String ROW_NUMBERRANK_COLUMN = "(?i)(((?:rank|row_number)\\s*\\()(\\s*\\w.*?\\)))";
	/**Quoted text pattern*/
	String QUOTE_PATTERN = "('.*?'|\".*?\")";
	/**Index pattern*/
	String INDEX_FN_PATTERN  = "(?i)((?<!\\w)index\\s*\\()";
	/**In Exist Pattern*/
	String IN_EXISTS_PATTERN = "(?i)(.*)(?<!\\w)from\\s+(.*)(?<!\\w)(where|and|or)(?!\\w)(.*?)(?<!\\w)(NOT\\s*(?:#S#\\d+#E#\\s*)*?in\\s*(?:#S#\\d+#E#\\s*)*?|in\\s*(?:#S#\\d+#E#\\s*)*?)(?!\\w)\\s*(##SUBQUERY##\\d+__)(.*)";
	/**In Exist Update Pattern*/
	String IN_UPD_EXISTS_PATTERN = "(?i)(.*(?<!\\w)update(?!\\w))(.*?)((?<!\\w)set(?!\\w).*(?<!\\w)(?:where|and|or)(?!\\w))(.*?)(?<!\\w)(NOT\\s*(?:#S#\\d+#E#\\s*)*?in\\s*(?:#S#\\d+#E#\\s*)*?|in\\s*(?:#S#\\d+#E#\\s*)*?)(?!\\w)\\s*(##SUBQUERY##\\d+__)(.*)";
	/**In Exists Sub Query Pattern*/
	String IN_EXISTS_SUBQRY_PATTERN = "(?i)(.*)(?<!\\w)select(?!\\w)(.*)(?<!\\w)from(?!\\w)(.*?)(?<!\\w)(where\\s.*|group\\s+by.*|having.*|order\\s+by.*|$)";
	/**Locking Pattern*/
	String LOCKING_PATTERN = "(?i)((?<!\\w)(?:LOCK|LOCKING)(?!\\w).*(?<!\\w)(?:ACCESS|READ|WRITE|EXCLUSIVE)(?!\\w)\\s*)";
	
	/**
	 * A zero-width lookbehind that requires the previous character to be whitespace or one of the
	 * listed operators or punctuation marks, including '.'. Prefixed to an alias, it bounds the
	 * alias without consuming the delimiter. At the very start of the input there is no previous
	 * character, so the lookbehind fails there.
	 */
	String ALIASCHK_BEFORE_PATTERN ="(?<=\\s|!|#|%|&|\\(|\\)|\\+|-|\\*|\\/|,|\\.|<|>|\\?|\\=)";
	
	/**
	 * The lookahead partner of the before-pattern. It allows ';' after the alias but not '.', so
	 * an alias followed directly by a dot does not match. The end of input is not in the set, so
	 * an alias that ends the text also fails.
	 */
	String ALIASCHK_AFTER_PATTERN ="(?=\\s|!|#|%|&|\\(|\\)|\\+|-|\\*|\\/|,|\\;|<|>|\\?|\\=)";
	
	/**
	 * The same character set as the before-pattern but without '.', so a name directly after a
	 * dot, as in t.alias, is not treated as a standalone alias.
	 */
	String ALIAS_RPL_BEFORE_PATTERN = "(?<=\\s|!|#|%|&|\\(|\\)|\\+|-|\\*|\\/|,|<|>|\\?|\\=)";
	
	String COMMENT_PATTERN = "(?:(.*?)?((?:--.*|\\/\\*.*?\\*\\/))(.*))";	
	
	/**
	 * The greedy group 2 makes the split fall on the last set operator on the line. Group 3 is the
	 * operator with its surrounding whitespace, group 4 the bare keyword, and group 5 the text
	 * after it. UNION ALL is listed before UNION, so "x union all y" yields "union all" rather
	 * than "union" with "all" left in group 5. The literal requires exactly one space inside UNION
	 * ALL.
	 */
	String CONJUNCTION_PATTERN = "(?i)((.*)(\\s(UNION ALL|UNION|INTERSECT|MINUS|EXCEPT)\\s)(.*))";	
	
	/**
	 * The bare form puts the title text in group 2, and the parenthesized form puts it in group 3,
	 * so a caller must check which group is non-null. Scanning finds the '(' before the keyword,
	 * so "(title 'x')" is matched whole by the second alternative.
	 */
	String TITLE_PATTERN = "(?i)((?<!\\w)title\\s*'(.*?)'|\\(\\s*(?<!\\w)title\\s*'(.*?)'\\s*\\))";
	
	/**
	 * Case-insensitive; it finds MDIFF and its opening parenthesis with any whitespace between
	 * them. There is no leading word-boundary check, so it also fires where MDIFF ends a longer
	 * name.
	 */
	String MDIFF_PATTERN = "(?i)MDIFF\\s*\\(";
	
	/**
	 * The greedy .* before from picks the last standalone from on the line. Group 1 then runs
	 * lazily up to the first where, having, order by, group by or Qualify. Group 2 is that tail
	 * clause up to the first ';' or end, and group 3 is the semicolon and anything after it.
	 * Example: "select a from t where x=1; y" gives "select a from t ", "where x=1" and "; y".
	 * Without DOTALL, text with line breaks must be flattened before it can match.
	 */
	String SELECT_FROM_PATTERN = "(?i)(.*(?<!\\w)from(?!\\w).*?)((?<!\\w)(?:where|having|order\\s+by|group\\s+by|Qualify)(?!\\w).*?)?(;.*|$)";
	
	/**
	 * The leading lazy .*? picks the first standalone where. Group 1 runs to the first having,
	 * order by, group by or Qualify, and group 2 is that keyword, or empty when the clause runs to
	 * the end.
	 */
	String WHERE_CLAUSE_PATTERN = "(?i).*?((?<!\\w)where(?!\\w).*?)((?<!\\w)(?:having|order\\s+by|group\\s+by|Qualify)(?!\\w)|$)";
	
	/**
	 * The same shape as the where-clause pattern. Group 1 starts at the first Qualify and stops
	 * before the next where, having, order by or group by. Group 2 is the stop keyword, or empty
	 * at the end of input.
	 */
	String QUALIFY_CLAUSE_PATTERN = "(?i).*?((?<!\\w)Qualify(?!\\w).*?)(?<!\\w)(where|having|order\\s+by|group\\s+by|$)(?!\\w)";
	
	/**
	 * Group 1 starts at the first group by and stops at where, having, order by, Qualify or end.
	 * Group 2 is the stop keyword, or empty at the end.
	 */
	String GROUP_BY_CLAUSE_PATTERN = "(?i).*?((?<!\\w)group\\s+by(?!\\w).*?)(?<!\\w)(where|having|order\\s+by|Qualify|$)(?!\\w)";
	
	/**
	 * Group 1 starts at the first having and stops at where, order by, group by, Qualify or end.
	 * The stop list never includes the clause's own keyword.
	 */
	String HAVING_CLAUSE_PATTERN = "(?i).*?((?<!\\w)Having(?!\\w).*?)(?<!\\w)(where|order\\s+by|group\\s+by|Qualify|$)(?!\\w)";
	
	/**
	 * Group 1 starts at the first order by and stops at where, having, group by, Qualify or end.
	 * Group 2 is the stop keyword.
	 */
	String ORDER_BY_CLAUSE_PATTERN = "(?i).*?((?<!\\w)order\\s+by(?!\\w).*?)(?<!\\w)(where|having|group\\s+by|Qualify|$)(?!\\w)";
	
	/**
	 * Finds rank, row_number or sum, then lazily the nearest following over and its opening
	 * parenthesis. Group 1 holds just that over( text, so its position marks where the window
	 * specification begins.
	 */
	String QUALIFY_OVER_PATTERN = "(?i)(?<!\\w)(?:rank|row_number|sum)(?!\\w).*?(over\\s*\\()";
	
	/**
	 * The leading and trailing .* make this a whole-string test for String.matches. It holds when
	 * the line contains TOP, select followed by a number (as in "select 1"), or select *.
	 */
	String SUBQRY_COLS_PATTERN = "(?i).*(?<!\\w)(TOP|select\\s+\\d+|select\\s+\\*)(?!\\w).*";
	
	/**
	 * A whole-string test that holds when one of the listed aggregate names is followed by
	 * optional whitespace and an opening parenthesis anywhere on a single line.
	 */
	String AGG_COLS_PATTERN = "(?i).*(?<!\\w)(MAX|MIN|SUM|AVG|COUNT|FIRST|LAST)\\s*\\(.*";
	 
	/**
	 * The .* wrappers turn this into a whole-line presence test, while the paired pattern below
	 * matches only the keyword for replacement or splitting. The test fails on text that contains
	 * a line break.
	 */
	String HAVING_MATCHES_PATTERN = "(?i).*(?<!\\w)having(?!\\w).*";
	
	String HAVING_REPLACE_PATTERN = "(?i)(?<!\\w)having(?!\\w)";
	
	/**
	 * A whole-line presence test for a standalone where; the pattern that follows matches only the
	 * keyword itself.
	 */
	String WHERE_MATCHES_PATTERN = "(?i).*(?<!\\w)where(?!\\w).*";
	
	String WHERE_REPLACE_PATTERN = "(?i)(?<!\\w)where(?!\\w)";
	
	/**
	 * Has no word boundaries or anchors. With matches() the whole text must equal one keyword,
	 * while with find() it also hits inside longer words, for example "left" inside "leftover".
	 */
	String FROM_EXCLUDE = "(?i)where|inner|outer|left|right|group|order|qualify|sample|limit";
	
	/**
	 * Group 1 is the text before the first table( operator, taken lazily. Group 2 is the table
	 * keyword with its parenthesis, and it allows markers before the parenthesis.
	 */
	String TABLE_OPERATOR = "(?i)(.*?)((?<!\\w)table\\s*(#S#\\d+#E#\\s*)*\\()";
	
	/**
	 * A whole-line test for insert followed by into, allowing marker tokens between the two words.
	 */
	String INSERT_INTO_CHECK = "(?i).*(?<!\\w)insert(?!\\w)\\s+(?:#S#\\d+#E#\\s*)*into(?!\\w).*";
	
	/**
	 * Group 1 is the target name, taken with the same six-alternative name grammar as TABLE_NAME.
	 * Example: "INSERT INTO stage.orders SELECT" gives "stage.orders". Unlike the check above it,
	 * this pattern allows no markers between insert and into.
	 */
	String INSERT_TABLE_NAME_EXTRACT = "(?i)insert\\s+into\\s+(\\$?\\s*\\{?\\w+\\s*\\}?\\s*\\.\\s*\\$?\\s*\\{?\\w+\\}?(?:\\s*\\$\\s*\\{.*?\\})?|\\$?\\s*\\{?\".*?\"\\s*\\}?\\s*\\.\\s*\\$?\\s*\\{?\".*?\"\\}?(?:\\s*\\$\\s*\\{.*?\\})?|\\$?\\s*\\{?\".*?\"\\s*\\}?\\s*\\.\\s*\\$?\\s*\\{?\\w+\\}?(?:\\s*\\$\\s*\\{.*?\\})?|\\$?\\s*\\{?\\w+\\s*\\}?\\s*\\.\\s*\\$?\\s*\\{?\".*?\"\\}?(?:\\s*\\$\\s*\\{.*?\\})?|\\$?\\s*\\{?\".*?\"\\}?(?:\\s*\\$\\s*\\{.*?\\})?|\\$?\\s*\\{?\\w+\\}?(?:\\s*\\$\\s*\\{.*?\\})?)";
	
	/**
	 * The leading greedy .* makes each of these four index patterns use the last occurrence on the
	 * line. Group 1 is an optional index name with its leading whitespace, and group 2 is the
	 * column list inside the first following parentheses. Example: "unique primary index pk (a,
	 * b)" gives " pk" and "a, b". With no trailing .*, matches() succeeds only when the text ends
	 * at the closing parenthesis.
	 */
	String UNIQUE_PRIMARY_INDEX_CHK = "(?i).*(?<!\\w)unique\\s+primary\\s+index(\\s+\\w+)?\\s*\\((.*?)\\)";
	
	/**
	 * Also matches text that carries the unique prefix, because only the primary index part is
	 * required.
	 */
	String PRIMARY_INDEX_CHK = "(?i).*(?<!\\w)primary\\s+index(\\s+\\w+)?\\s*\\((.*?)\\)";
	
	String UNIQUE_INDEX_CHK = "(?i).*(?<!\\w)unique\\s+index(\\s+\\w+)?\\s*\\((.*?)\\)";
	
	/**
	 * Any text that one of the three more specific index patterns matches also matches this one,
	 * since every form ends in index followed by a parenthesized list.
	 */
	String INDEX_CHK = "(?i).*(?<!\\w)index(\\s+\\w+)?\\s*\\((.*?)\\)";
	
	/**
	 * A whole-line test for a standalone UNIQUE not followed by a single space and INDEX. It
	 * accepts "unique primary index" but rejects "unique index".
	 */
	String UNIQUE_CHECK = "(?i).*(?<!\\w)UNIQUE(?!\\w|\\sINDEX).*";
	
	/**
	 * Group 1 is the optional "into " and group 2 the target name in the shared six-alternative
	 * grammar.
	 */
	String MERGE_TABLE_NAME_EXTRACT = "(?i)merge\\s+(into\\s+)?(\\$?\\s*\\{?\\w+\\s*\\}?\\s*\\.\\s*\\$?\\s*\\{?\\w+\\}?(?:\\s*\\$\\s*\\{.*?\\})?|\\$?\\s*\\{?\".*?\"\\s*\\}?\\s*\\.\\s*\\$?\\s*\\{?\".*?\"\\}?(?:\\s*\\$\\s*\\{.*?\\})?|\\$?\\s*\\{?\".*?\"\\s*\\}?\\s*\\.\\s*\\$?\\s*\\{?\\w+\\}?(?:\\s*\\$\\s*\\{.*?\\})?|\\$?\\s*\\{?\\w+\\s*\\}?\\s*\\.\\s*\\$?\\s*\\{?\".*?\"\\}?(?:\\s*\\$\\s*\\{.*?\\})?|\\$?\\s*\\{?\".*?\"\\}?(?:\\s*\\$\\s*\\{.*?\\})?|\\$?\\s*\\{?\\w+\\}?(?:\\s*\\$\\s*\\{.*?\\})?)";
	
	/**
	 * Unlike the whole-line INSERT_INTO_CHECK, this pattern finds only the insert into keywords in
	 * group 1, so they can be located or replaced in place.
	 */
	String INSERT_CHECK = "(?i)(?<!\\w)(insert(?!\\w)\\s+into)(?!\\w)";
	
	/**
	 * Matches text where a where, having, order by, group by or Qualify clause appears before
	 * from. Group 1 is the text up to the first such keyword, group 2 runs from it to the from,
	 * group 3 is the from clause up to ';' or end, and group 4 is the semicolon and the rest.
	 */
	String SELECT_BFR_FROM_CLAUSE = "(?i)(.*?)((?<!\\w)(?:where|having|order\\s+by|group\\s+by|Qualify)(?!\\w).*?)((?<!\\w)from(?!\\w).*?)(;.*|$)";
	
	/**
	 * A whole-line test for Qualify used directly after "as " as a column alias. Group 1 is the
	 * as, with its whitespace, and group 2 is the word itself.
	 */
	String QUALIFY_ALIAS_CHCK = "(?i).*(?<!\\w)(as\\s+)(Qualify)(?!\\w).*";
	
	/**
	 * Group 1 runs from over( lazily to the first standalone from. Example: "rank() over (order by
	 * a) r from t" gives "over (order by a) r ".
	 */
	String OVER_FUNC_BFR_FROM = "(?i)(?<!\\w)(over\\s*(?:#S#\\d+#E#\\s*)*\\(.*?)(?<!\\w)from(?!\\w)";
	
	/**
	 * A whole-line test that over(, then order by, then a closing parenthesis, then from appear in
	 * that order.
	 */
	String OVER_FUNC_BFR_CHCK = "(?i).*(?<!\\w)over(?!\\w)\\s*(?:#S#\\d+#E#\\s*)*\\(.*?(?<!\\w)order\\s+by(?!\\w).*?\\).*?(?<!\\w)from(?!\\w).*";
	
	/**
	 * Patterns for Parameterized Null datatypes
	 *
	 */
	String TERADATA_NULL_TYPES = "(?i)(?<!\\w)null\\s*((?:#S#\\d+#E#\\s*)*)\\(\\s*(?:#S#\\d+#E#\\s*)*(bigint|byteint|decimal|decimal\\s*\\(.*?\\)\\s*(?:#S#\\d+#E#\\s*)*|double\\s+precision\\s*(?:#S#\\d+#E#\\s*)*|\\s*float|int|integer|number|numeric|number\\s*\\(\\s*(?:#S#\\d+#E#\\s*)*.*?\\s*(?:#S#\\d+#E#\\s*)*\\)\\s*(?:#S#\\d+#E#\\s*)*|real|smallint|char|character|char\\s*\\(\\s*\\d+\\s*\\)|character\\s*\\(\\s*\\d+\\s*\\)|clob|long\\s+varchar|varchar\\s*\\(\\s*\\d+\\s*\\)|char\\s+varying\\s*\\(\\s*\\d+\\s*\\)|character\\s+varying\\s*\\(\\s*\\d+\\s*\\)|date|time|timestamp|time\\s*\\(\\s*\\d+\\s*\\)|timestamp\\s*\\(\\s*\\d+\\s*\\)|time\\s+with\\s+time\\s+zone|timestamp\\s+with\\s+time\\s+zone|time\\s*\\(\\s*\\d+\\s*+\\)\\s+with\\s+time\\s+zone|timestamp\\s*\\(\\s*\\d+\\s*\\)\\s+with\\s+time\\s+zone|period\\s*\\(\\s*date\\s*\\)|period\\s*\\(\\s*time\\s*\\)|period\\s*\\(\\s*time\\s*\\(\\s*\\d+\\s*\\)\\s*\\)|period\\s*\\(\\s*time\\s+with\\s+time\\s+zone\\s*\\)|period\\s*\\(\\s*timestamp\\s+with\\s+time\\s+zone\\s*\\)|period\\s*\\(\\s*timestamp\\s*\\)|period\\s*\\(\\s*timestamp\\s*\\(\\s*\\d+\\s*\\)\\s*\\)|blob|blob\\s*\\(\\s*\\d+\\s*\\)|byte|byte\\s*\\(\\s*\\d+\\s*\\)|varbyte|varbyte\\s*\\(\\s*\\d+\\s*\\)|graphic\\s*\\(\\s*\\d+\\s*\\)|character\\s*\\(\\s*\\d+\\s*\\)\\s*character\\s+set\\s+graphic|long\\s+vargraphic|long\\s+varchar\\s+character\\s+set\\s+graphic|vargraphic\\s*\\(\\s*\\d+\\s*\\)|varchar\\s*\\(\\s*\\d+\\s*\\)\\s*character\\s+set\\s+graphic)\\s*\\)(?!\\w)";
	
	/* Pattern designed to take care of Period-Cast cases requiring no parameters usage */ 
	String PERIOD_CAST = "(?i)(period\\s*\\(\\s*date\\s*\\)|period\\s*\\(\\s*time\\s*\\)|period\\s*\\(\\s*time\\s*\\(\\s*\\d+\\s*\\)\\s*\\)|period\\s*\\(\\s*time\\s+with\\s+time\\s+zone\\s*\\)|period\\s*\\(\\s*timestamp\\s+with\\s+time\\s+zone\\s*\\)|period\\s*\\(\\s*timestamp\\s*\\)|period\\s*\\(\\s*timestamp\\s*\\(\\s*\\d+\\s*\\)\\s*\\))";  
	/**
	 * Group 1 holds one or two NAMED or TITLE phrases in parentheses. Each phrase's value is a
	 * ##Quote##digits# token or a word. A second phrase may follow either ") (" or a comma. An
	 * optional ##COMMENT##digits# token is then skipped. Group 18 is an optional trailing alias,
	 * with or without as. Its value, group 20, must be a whole word other than from, or a quote
	 * token. Groups 5, 7, 13 and 15 are the keywords and values. Example: "(NAMED total) AS amt"
	 * gives NAMED, total and amt.
	 */
	String NAMED_TITLE_ALS_WITH_AS = "(?i)((#S#\\d+#E#\\s*)*(\\(\\s*(#S#\\d+#E#\\s*)*(NAMED|TITLE)\\s*(#S#\\d+#E#\\s*)*(##Quote##\\d+#|\\w+)\\s*(#S#\\d+#E#\\s*)*((\\)\\s*(#S#\\d+#E#\\s*)*\\(|,)\\s*(#S#\\d+#E#\\s*)*(NAMED|TITLE)\\s*(#S#\\d+#E#\\s*)*(##Quote##\\d+#|\\w+)\\s*(#S#\\d+#E#\\s*)*)?\\))\\s*(#S#\\d+#E#\\s*)*)(?:##COMMENT##\\d+#\\s*)?((?:(?<!\\w)as(?!\\w))?\\s*(#S#\\d+#E#\\s*)*(##Quote##\\d+#|\\b(?!from\\b)\\w+?\\b)\\s*(#S#\\d+#E#\\s*)*)?";
	
	
	/**
	 * Group 1 is the text between create and table, group 2 runs lazily to the first standalone
	 * as, and group 3 is the query up to "with data". Example: "create multiset table t as (select
	 * 1) with data;" gives "multiset ", "t " and "(select 1) ". "with no data" does not match,
	 * because data must follow with directly.
	 */
	String CT_WITH_DATA_PATRN = "(?i)create\\s+(.*?)(?<!\\w)table\\s+(.*?)(?<!\\w)as\\s+(.*?)(?<!\\w)with\\s+data(?!\\w).*";
	/**
	 * Matches only a delete whose target name is followed by nothing but whitespace and ';'. A
	 * delete with a where clause therefore never matches. Example: "DELETE FROM ${db}.t;" gives
	 * group 1 "${db}.t".
	 */
	String DEL_TRUNCATE_PAT = "(?i)delete(?!\\w)\\s+from\\s+(\\$?\\s*\\{?\\w+\\s*\\}?\\s*\\.\\s*\\$?\\s*\\{?\\w+\\}?(?:\\s*\\$\\s*\\{.*?\\})?|\\$?\\s*\\{?\".*?\"\\s*\\}?\\s*\\.\\s*\\$?\\s*\\{?\".*?\"\\}?(?:\\s*\\$\\s*\\{.*?\\})?|\\$?\\s*\\{?\".*?\"\\s*\\}?\\s*\\.\\s*\\$?\\s*\\{?\\w+\\}?(?:\\s*\\$\\s*\\{.*?\\})?|\\$?\\s*\\{?\\w+\\s*\\}?\\s*\\.\\s*\\$?\\s*\\{?\".*?\"\\}?(?:\\s*\\$\\s*\\{.*?\\})?|\\$?\\s*\\{?\".*?\"\\}?(?:\\s*\\$\\s*\\{.*?\\})?|\\$?\\s*\\{?\\w+\\}?(?:\\s*\\$\\s*\\{.*?\\})?)\\s*;";
	/**
	 * A whole-line test that delete, then from, then a ';' appear in order. Groups 1 and 2 keep
	 * the keywords in the case of the input.
	 */
	String DELETE_PAT = "(?i).*?(?<!\\w)(delete)(?!\\w).*?(?<!\\w)(from)(?!\\w).*?;.*";
	/**
	 * Group 1 is the select list up to the first standalone from. In "select (select x from y)
	 * from t" it stops at the inner from and yields "(select x ".
	 */
	String SELECT_FROM = "(?i)(?<!\\w)select(?!\\w)(.*?)(?<!\\w)from(?!\\w)";
	
	/**
	 * Group 1 is "alter table" with its name (group 2), an optional second name (group 4) and
	 * trailing whitespace. Group 5 is ADD plus an unbroken run of column definitions of the form
	 * name date format '...', with optional quotes, '(' and commas. The run may be empty, and the
	 * first column without that form ends it. Example: "alter table s.t add c1 date format
	 * 'YYYY-MM-DD'" gives group 2 "s.t" and puts the whole add clause in group 5.
	 */
	String ALTR_TBL_WITH_DATE_FORMAT = "(?i)(alter\\s+table\\s(\\$?\\s*\\{?\\w+\\s*\\}?\\s*\\.\\s*\\$?\\s*\\{?\\w+\\}?(?:\\s*\\$\\s*\\{.*?\\})?|\\$?\\s*\\{?\".*?\"\\s*\\}?\\s*\\.\\s*\\$?\\s*\\{?\".*?\"\\}?(?:\\s*\\$\\s*\\{.*?\\})?|\\$?\\s*\\{?\".*?\"\\s*\\}?\\s*\\.\\s*\\$?\\s*\\{?\\w+\\}?(?:\\s*\\$\\s*\\{.*?\\})?|\\$?\\s*\\{?\\w+\\s*\\}?\\s*\\.\\s*\\$?\\s*\\{?\".*?\"\\}?(?:\\s*\\$\\s*\\{.*?\\})?|\\$?\\s*\\{?\".*?\"\\}?(?:\\s*\\$\\s*\\{.*?\\})?|\\$?\\s*\\{?\\w+\\}?(?:\\s*\\$\\s*\\{.*?\\})?)(\\s+(\\$?\\s*\\{?\\w+\\s*\\}?\\s*\\.\\s*\\$?\\s*\\{?\\w+\\}?(?:\\s*\\$\\s*\\{.*?\\})?|\\$?\\s*\\{?\".*?\"\\s*\\}?\\s*\\.\\s*\\$?\\s*\\{?\".*?\"\\}?(?:\\s*\\$\\s*\\{.*?\\})?|\\$?\\s*\\{?\".*?\"\\s*\\}?\\s*\\.\\s*\\$?\\s*\\{?\\w+\\}?(?:\\s*\\$\\s*\\{.*?\\})?|\\$?\\s*\\{?\\w+\\s*\\}?\\s*\\.\\s*\\$?\\s*\\{?\".*?\"\\}?(?:\\s*\\$\\s*\\{.*?\\})?|\\$?\\s*\\{?\".*?\"\\}?(?:\\s*\\$\\s*\\{.*?\\})?|\\$?\\s*\\{?\\w+\\}?(?:\\s*\\$\\s*\\{.*?\\})?))?\\s+)(ADD\\s*(#S#\\d+#E#\\s*)*((\\(\\s*)?(#S#\\d+#E#\\s*)*\"?\\s*#?\\w+\\s*\"?\\s+(#S#\\d+#E#\\s*)*date\\s+(#S#\\d+#E#\\s*)*format\\s*(#S#\\d+#E#\\s*)*'.*?'(\\s*,\\s*)?)*)";
	/**
	 * Group 1 is an optional table modifier, with the two-word combinations listed before the
	 * single words so that "set volatile" is taken whole. Group 2 is the table name and group 3
	 * the rest of the statement. The greedy group 4 puts the split at the last "date format", and
	 * group 5 is what follows. Whitespace is required after format.
	 */
	String CREAT_TBL_WITH_DATE_FORMAT = "(?i)(?<!\\w)create\\s*(?:(?<!\\w)(set\\s+volatile|multiset\\s+volatile|volatile\\s+set|volatile\\s+multiset|volatile|multiset|set))?\\s+table\\s+(\\$?\\s*\\{?\\w+\\s*\\}?\\s*\\.\\s*\\$?\\s*\\{?\\w+\\}?(?:\\s*\\$\\s*\\{.*?\\})?|\\$?\\s*\\{?\".*?\"\\s*\\}?\\s*\\.\\s*\\$?\\s*\\{?\".*?\"\\}?(?:\\s*\\$\\s*\\{.*?\\})?|\\$?\\s*\\{?\".*?\"\\s*\\}?\\s*\\.\\s*\\$?\\s*\\{?\\w+\\}?(?:\\s*\\$\\s*\\{.*?\\})?|\\$?\\s*\\{?\\w+\\s*\\}?\\s*\\.\\s*\\$?\\s*\\{?\".*?\"\\}?(?:\\s*\\$\\s*\\{.*?\\})?|\\$?\\s*\\{?\".*?\"\\}?(?:\\s*\\$\\s*\\{.*?\\})?|\\$?\\s*\\{?\\w+\\}?(?:\\s*\\$\\s*\\{.*?\\})?)((.*)date\\s+format\\s+(.*))(?!\\w)";
	/**
	 * Group 1 is the text between the statement keyword and the first from, skipping a from
	 * directly preceded by "BOTH ". Group 2 is the from clause, taken lazily up to group 3, which
	 * is the first of: union, exists, except, where, group by, having, order by, ')', ';' or end.
	 * Example: "delete from t where a=1" gives group 2 " t ". Group 3 is only "where ", because
	 * its trailing .*? stays empty.
	 */
	String SELECT_TBL_NAME = "(?i)(?<!\\w)(?:SELECT|DELETE|UPDATE)(?!\\w)(.*?)(?<!\\w|BOTH\\s)from(?!\\w)(.*?)(?<!\\w)(union.*?|not\\s*(?:#S#\\d+#E#\\s*)*?exists.*?|exists.*?|except.*?|where\\s.*?|group\\s+by.*?|having.*?|order\\s+by.*?|\\)|\\)*?;|$)";
	/**
	 * Group 1 runs from the first statement keyword to the end of the line, and group 2 is that
	 * keyword. merge into may have markers between its two words.
	 */
	String SQL_QRY = "(?i)((?<!\\w)(select|update|drop|delete|create|alter|insert|with|truncate|analyze|collect|merge\\s*(?:#S#\\d+#E#\\s*)*into)(?!\\w).*)";
	/** Cast as timestamp */
	String CAST_AS_TIMSTAMP = "\\s*(?:#S#\\d+#E#\\s*)*(?<!\\w)cast(?!\\w)\\s*(?:#S#\\d+#E#\\s*)*\\(.*?(?<!\\w)as(?!\\w)\\s*(?:#S#\\d+#E#\\s*)*(?<!\\w)timestamp(?!\\w)\\s*(?:#S#\\d+#E#\\s*)*\\)\\s*(?:#S#\\d+#E#\\s*)*";
	/**
	 * The whole pattern is optional, so it can match an empty string. find() then succeeds at the
	 * first position with an empty match. It has no (?i) flag, and its text also appears as the
	 * second group of CAST_AS_INTERVAL.
	 */
	String DAY_TO_SECOND = "(\\s*(?:#S#\\d+#E#\\s*)*(?<!\\w)day\\s*(?:#S#\\d+#E#\\s*)*(?:\\(\\s*\\d+\\s*\\))?(?!\\w)\\s*(?:#S#\\d+#E#\\s*)*(?<!\\w)to(?!\\w)\\s*(?:#S#\\d+#E#\\s*)*(?<!\\w)second(?!\\w)\\s*(?:#S#\\d+#E#\\s*)*(?:\\(\\s*\\d+\\s*\\))?)?";
	/** Cast as interval */
	String CAST_AS_INTERVAL = "(?i)(\\s*(?:#S#\\d+#E#\\s*)*(?<!\\w)cast(?!\\w)\\s*(?:#S#\\d+#E#\\s*)*\\(.*?(?<!\\w)as(?!\\w)\\s*(?:#S#\\d+#E#\\s*)*(?<!\\w)timestamp(?!\\w)\\s*(?:#S#\\d+#E#\\s*)*\\)\\s*(?:#S#\\d+#E#\\s*)*\\-\\s*(?:#S#\\d+#E#\\s*)*(?<!\\w)cast(?!\\w)\\s*(?:#S#\\d+#E#\\s*)*\\(.*?(?<!\\w)as(?!\\w)\\s*(?:#S#\\d+#E#\\s*)*(?<!\\w)timestamp(?!\\w)\\s*(?:#S#\\d+#E#\\s*)*\\)\\s*(?:#S#\\d+#E#\\s*)*)(\\s*(?:#S#\\d+#E#\\s*)*(?<!\\w)day\\s*(?:#S#\\d+#E#\\s*)*(?:\\(\\s*\\d+\\s*\\))?(?!\\w)\\s*(?:#S#\\d+#E#\\s*)*(?<!\\w)to(?!\\w)\\s*(?:#S#\\d+#E#\\s*)*(?<!\\w)second(?!\\w)\\s*(?:#S#\\d+#E#\\s*)*(?:\\(\\s*\\d+\\s*\\))?)?";
	/** Join pattern */
	String GET_JOIN = "(?i)(?<!\\w)join(?!\\w)";
	
	/** Self Join pattern */
	String GET_SELF_JOIN = "(?i)(?<!\\w)self(?!\\w)\\s*(?:#S#\\d+#E#\\s*)*(?<!\\w)join(?!\\w)";
	
	/** Current date default pattern */
	String CURRENT_DATE_PATTERN_DEFAULT = "(?<!\\w)default\\s*(?:#S#\\d+#E#\\s*)*(?<!\\w)(date)(?!\\w)\\s*(?:#S#\\d+#E#\\s*)*\\s*(?=,|\\)|;)";

	/** Current date left operator */
	String CURRENT_DATE_LEFT_OP = "(?:=|<=|>=|<>|<|>|\\+|\\-|\\*|\\/|(?<!\\w)(?:LT|GT|EQ|LE|GE|NE)(?!\\w))\\s*(?:\\s*#S#\\d+#E#)*\\s+(?<!\\w)(date)(?!(\\w|\\s*##QUOTE##\\d+#))";
	
	/** Current date right operator */
	String CURRENT_DATE_RIGHT_OP = "(?<!\\w)(date)(?!\\w)\\s*(?:#S#\\d+#E#\\s*)*(?:=|<=|>=|<>|<|>|\\+|\\-|\\*|\\/|(?<!\\w)(?:LT|GT|EQ|LE|GE|NE)(?!\\w))";
	
	/** Current date cast */
	String CURRENT_DATE_CAST = "(?<!\\w)cast\\s*(?:#S#\\d+#E#\\s*)*\\(\\s*(?:#S#\\d+#E#\\s*)*(?<!\\w)(date)(?!\\w)";
	
	/** Current date brackets */
	String CURRENT_DATE_BRACKETS = "(?i)(?<!\\')\\(\\s*(?:#S#\\d+#E#\\s*)*(?<!\\w)(date)(?!\\w)\\s*(.*?)\\)(?!\\')";
	
	/** Current date extract */
	String CURRENT_DATE_EXTRACT = "(?i)(?<!\\w)extract(?!\\w)\\s*(?:#S#\\d+#E#\\s*)*\\(.*?(?<!\\w|as\\s)(date)(?!\\w|\\s+format)(.*?)\\)";
	
	
	/**
	 * Matches date directly followed by an opening parenthesis, separating a call or type such as
	 * date(...) from the bare keyword that the CURRENT_DATE patterns above look for.
	 */
	String DATE_WITH_BRACKETS = "(?i)(?<!\\w)(date)(?!\\w)\\s*(?:#S#\\d+#E#\\s*)*\\s*\\(";
	
	/**
	 * The greedy .* after where selects the last standalone date on the line. It skips one written
	 * after "as " and one followed by a ##QUOTE## token.
	 */
	String DATE_WITH_WHERE = "(?i)(?<!\\w)where(?!\\w).*(?<!\\w|as\\s)(date)(?!\\w|\\s*##QUOTE##\\d+#)";
	
	/**
	 * Group 1 is the date keyword, group 2 the quoted ${...} literal after it, and group 3 the
	 * variable name inside the braces without surrounding spaces. Example: "DATE '${run_dt}'"
	 * gives DATE, '${run_dt}' and run_dt.
	 */
	String DATE_CAST_QUOTES = "(?i)((?<!\\w)date(?!\\w))\\s*(\\'\\s*\\$\\s*\\{(.*?)\\s*\\}\\')";
	
	/**
	 * Group 1 is order by or group by, group 2 its first word, group 3 the text up to the first
	 * standalone date not written after "as ", and group 4 that date.
	 */
	String ORDER_GROUP_BY_PATTERN = "(?i)(?<!\\w)((order|group)(?!\\w)\\s+(?<!\\w)by)(?!\\w)(.*?)(?<!\\w|as\\s)(date)(?!\\w)";
	
	/** From present in string */
	String FROM_PRESENT_PATTERN = "(?i).*(?<!\\w)from(?!\\w).*";
	
	/**
	 * Both parentheses are independently optional, so an unbalanced "(title 'x'" also matches.
	 * Group 3 holds the title text when it is written inline in quotes and is null when a
	 * ##QUOTE## token stands in its place.
	 */
	String TITLE_ALIAS_PATTERN = "(?i)\\(?\\s*(#S#\\d+#E#\\s*)*(?<!\\w)TITLE(?!\\w)\\s*(#S#\\d+#E#\\s*)*(?:\\'(.*?)\\'|##QUOTE##\\d+#)\\s*(#S#\\d+#E#\\s*)*\\)?";
	
	/**
	 * Group 1 is a quoted literal of four digits, a month from 1 to 12 and a day from 1 to 31,
	 * each optionally zero-padded and separated by optional '-', '/' or '.'. Group 2 is the
	 * parenthesized type after it: date, or a varchar, char or number type. Its greedy .* extends
	 * to the last ')' on the line.
	 */
	String DATE_TYPE_CAST = "(?i)(\\'\\s*(?:\\d{4}(?:\\-|\\/|\\.)?(?:0?[1-9]|1[012])(?:\\-|\\/|\\.)?(?:0?[1-9]|[12][0-9]|3[01]))\\s*\\')(?!\\w)\\s*(?:#S#\\d+#E#\\s*)*\\s*(?<!\\w)\\(\\s*(?:#S#\\d+#E#\\s*)*(date|(?:varchar|char|number).*)\\s*(?:#S#\\d+#E#\\s*)*\\)";
	
	/**
	 * Group 1 is the alias after whitespace and an optional as. It may be wrapped in double or
	 * single quotes, and each quote is optional on its own.
	 */
	String ALIAS_SUBQUERY = "(?i)(?:\\w*\\s*(?:#S#\\d+#E#\\s*)*(?:(?<!\\w)as(?!\\w))?\\s+(?:\\s*(?:#S#\\d+#E#\\s*)*)((?:\\\"|\\')?\\w+(?:\\\"|\\')?))";
	
	/**
	 * The below string is to find SQL Statement In Procedures
	 */
	String GAUSS_SQL_STMT = "(?i)(\\s*[$\\w*|${\\w*}*|$\\w\\s*${\\w*}*|${\\w*}\\s*$\\w|#S#\\d+#E#*|" + System.lineSeparator()
			+ "*]*(\\s*|" + System.lineSeparator()
			+ "*))(?<!\\w)(create|drop|alter|replace|insert|update|delete|select|with|begin|end|collect|comment|set|show|grant|revoke|rollback|commit|explain)(?!\\w)";

	/**
	 * The s flag lets .*? cross line breaks. Group 1 is a $-token taken lazily to the first
	 * whitespace, together with every whitespace character that follows, so "$var" with a trailing
	 * newline and indent is captured whole.
	 */
	String PERL_VAR_NEWLINE_REPLACEMENT = "(?is)(\\$.*?\\s+)|(\\$\\{.*?\\}\\s+)";
	
	/** Rename pattern */
	String RENAME_CHECK = "(?i).*(?<!\\w)rename(?!\\w)\\s*(?:#S#\\d+#E#\\s*)*table(?!\\w).*";
	/** Merge pattern */
	String MERGE_CHECK = "(?i).*(?<!\\w)merge(?!\\w)\\s*(?:#S#\\d+#E#\\s*)*into(?!\\w).*";
	
	/** Multiline comment pattern */
	String MULTILINE_COMMENT = "(\\/\\*.*?\\*\\/)";
	
	/** Teradata cast text pattern */
	String TERADATA_CAST_TEXT_PATTERN = "(?i)(?<!\\w)select(?!\\w)(.*?)($|(?<!\\w)from)(?!\\w)";
	
	/** Typecasting check pattern */
	String TYPECASTING_CHECK = "(?i).*?(?<!\\w)SELECT(?!\\w).*?(?<!\\w)(UNION|UNION\\+ALL|MINUS|INTERSECT|EXCEPT)(?!\\w).*?(?<!\\w)SELECT(?!\\w).*";
	
	/** Cs Replacement Pattern */
	String CS_REPLACEMENT = "(?i)(\\(\\s*(?:#S#\\d+#E#\\s*)*CS\\s*(?:#S#\\d+#E#\\s*)*\\))";
	/** Partition check pattern */
	String PARTITION_BY_CHECK = "(?i).*(#s#\\d+#e#\\s*)*?\\s*partition(?:(\\s*#s#\\d+#e#\\s*)*)?\\s*(?<!\\w)by(?!\\w)(\\s*#s#\\d+#e#\\s*)*?(((\\$?(\\w+\\.?\\w+)|\\d+)\\,?)*).*";
	
	/** Table with data stat pattern */
	String TAB_WITH_DATA_STAT = "(?i).*?(?<!\\w)create\\s+.*?(?<!\\w)table\\s*(\\$?\\s*\\{?\\w+\\s*\\}?\\s*\\.\\s*\\$?\\s*\\{?\\w+\\}?(?:\\s*\\$\\s*\\{.*?\\})?|\\$?\\s*\\{?\".*?\"\\s*\\}?\\s*\\.\\s*\\$?\\s*\\{?\".*?\"\\}?(?:\\s*\\$\\s*\\{.*?\\})?|\\$?\\s*\\{?\".*?\"\\s*\\}?\\s*\\.\\s*\\$?\\s*\\{?\\w+\\}?(?:\\s*\\$\\s*\\{.*?\\})?|\\$?\\s*\\{?\\w+\\s*\\}?\\s*\\.\\s*\\$?\\s*\\{?\".*?\"\\}?(?:\\s*\\$\\s*\\{.*?\\})?|\\$?\\s*\\{?\".*?\"\\}?(?:\\s*\\$\\s*\\{.*?\\})?|\\$?\\s*\\{?\\w+\\}?(?:\\s*\\$\\s*\\{.*?\\})?)";
	/** Partition by pattern */
	String PARTITION_BY_PATTRN = "(?i)((((row_number|rank)(?:\\s*#s#\\d+#e#)*\\s*\\(\\s*\\))?\\s*(?:#s#\\d+#e#\\s*)*over\\s*(?:#s#\\d+#e#\\s*)*\\()\\s*(?:#s#\\d+#e#\\s*)*partition\\s*(?:#s#\\d+#e#\\s*)*\\s+(?<!\\w)by(?!\\w)(?:\\s*#s#\\d+#e#)*\\s+(.*?)(?<!\\w)order(?!\\w))";
	/** Partition by replacement pattern */
	String PARTITION_BY_REPLACMENT = "(?i)(#s#\\d+#e#\\s*)*?\\s*(partition(?:(\\s*#s#\\d+#e#\\s*)*)?\\s*(?<!\\w)by(?!\\w)\\s+)(#s#\\d+#e#\\s*)*?";
	/** Words, digits and brackets combination pattern */
	String WORD_DIGIT_WITH_FUNC = "(?i).*(((\\w+?\\()?\\$?#?(\\w+\\.?\\w*\\.?\\w*)|\\d+)\\)?\\,?).*";
	/** Pattern to find the columns in the Query*/
	String COLUMN_FIND_PATTRN = "([\\$#]?\\{?\\\"?#?\\w+\\\"?\\}?\\.?)+";
	/** Lpad and to_char pattern */
	String LPAD_TO_CHAR_PATTRN = "(?i).*?(?<!\\w)(LPAD|TO_CHAR)(?!\\w)\\s*\\(.*";
	
	/** Table column name alias pattern */
	String ALIAS_PATTERN = "(?i)((([\\s]*\\$?\\\'?[\\s]*\\w*[\\.]?(?:\\w+|##subQuery##\\d+__)[\\s]*?\\\'?|\\\'.*?\\\'|\\\".*?\\\")|(\\w+[\\s]*?\\w*[\\s]*?)|(\\\'[\\s]*\\\')|(\\w+?\\(\\s*.*?\\))|\\(\\s*\\w*\\s*\\))((\\s+AS\\s+)|(\\s))(\\\".*?\\\"|\\w+))";
	/** Temporary alias search pattern */
	String REMOVE_TEMP_ALIAS = "(?i)(?<!\\w)AS(?!\\w)\\s*(?:\\w*)\\s*\\s*(((?<!\\w)~REM~OVE~)\\s*(##QUOTE##\\d+#|\\\"\\w*\\\"))";
	/**
	 * Requires exactly one space between START and TRANSACTION. Group 1 is the matched text.
	 */
	String STRT_TRANS_PATTRN = "(?i)(?<!\\w)(START TRANSACTION)(?!\\w)";
	/**
	 * Also matches the COMMIT inside "on commit preserve rows", since only word boundaries are
	 * checked.
	 */
	String COMMIT_PATTRN = "(?i)(?<!\\w)(COMMIT)(?!\\w)";
		
	/**
	 * Pattern to find the timestamp type with datetime format in any SQL
	 */
	String TO_TIMESTAMP_PATTERN = "(?i)as\\s+(?:\\s*\\#S\\#\\d+\\#E\\#\\s*)*timestamp\\s*(?:\\s*\\#S\\#\\d+\\#E\\#\\s*)*(?:\\(\\s*(?:\\s*\\#S\\#\\d+\\#E\\#\\s*)*(?<num>\\d+)\\s*(?:\\s*\\#S\\#\\d+\\#E\\#\\s*)*\\))?\\s+(?:\\s*\\#S\\#\\d+\\#E\\#\\s*)*format\\s+(?:\\s*\\#S\\#\\d+\\#E\\#\\s*)*\\'\\s*(?<format>y*?m*?\\/?\\-?m*?d*?\\/?\\-?d*?y*?)\\s*b?h+\\:mi\\:s+(?<dec>(?:\\.s|ds)\\(\\d+\\))?\\s*\\'\\s*(?:\\s*\\#S\\#\\d+\\#E\\#\\s*)*\\)";
	
	/**
	 *Pattern to find the difference of 2 date/time columns
	 */
	String DATE_SUB_PATTERN = "(?i)(CAST)?\\s*(#S#\\d+#E#\\s*)*\\(?\\s*(#S#\\d+#E#\\s*)*((\\w+\\s*\\([\\w\\,\\s]+\\)|\\'\\d+?\\'|\\'?#*\\w+\\.?\\w*#*\\d*#*\\'?|\\$?\\'\\$?\\{?\\w+\\}?\\')\\s*(#S#\\d+#E#\\s*)*(AS\\s*DATE\\))?(#S#\\d+#E#\\s*)*\\s*-\\s*(#S#\\d+#E#\\s*)*(CAST)?\\s*(#S#\\d+#E#\\s*)*\\(?\\s*(#S#\\d+#E#\\s*)*(case(?:.*?)end|\\w+\\s*\\([\\w\\,\\s]+\\)|MAX\\s*\\(.*?\\)|\\'\\d.*?\\'|\\'?#*\\w+(?:\\(.*?\\)\\s*\\))?\\.?\\w*#*\\d*#*\\'?|\\$?\\'\\$?\\{?\\w+\\}?\\')\\s*(#S#\\d+#E#\\s*)*(AS\\s*DATE\\))?)(#S#\\d+#E#\\s*)*\\s*";
	
	/** Top with ties pattern */
	String TOP_WITH_TIES = "(?i).*(?<!\\w)select(?!\\w).*?(?<!\\w)top(?!\\w).*?(?<!\\w)with\\s+ties(?!\\w).*";
	
	/**
	 * find() locates the first standalone select, and the greedy group 1 takes the rest of that
	 * line.
	 */
	String FIRST_SELECT_PATTERN = "(?i)(?<!\\w)select(?!\\w)(.*)";

	/** Extract from mask pattern */
	String FROM_MASK = "(?i)(?<!\\w)extract(?!\\w)\\s*(?:#S#\\d+#E#\\s*)*\\(.*?(?<!\\w)(from)(?!\\w)\\s*(?<!\\w|as\\s)(date)(?!\\w|\\s+format)(.*?)\\)";
	
	/**
	 * Pattern for Bitmap index
	 */
	String BITMAP_INDEX = "(?i)(?<!\\w)create(?!\\w)\\s+(bitmap).*?on\\s+((?:\\w+)\\.?(?:\\w+)).*?;";
	
	/**
	 * Skips a bitmap directly after a word character or a double or single quote, so a quoted
	 * identifier that begins with bitmap is left alone.
	 */
	String BITMAP = "(?i)(?<!\\w|\"|')bitmap(?!\\w)";

	/**
	 * <ul>
	 * <li>Pattern to find the Create Replace Package,Function,Procedure had the
	 * ref cursor in it</li>
	 * </ul>
	 */
	String PATTERN_REF_CURSOR = "(?i)CREATE\\s*OR\\s*REPLACE\\s*(?:FUNCTION|PACKAGE|PROCEDURE)(.*?)(?:(?<!\\w)(?:AS|IS)(?!\\w|\\s+function|\\s+procedure))(.*?)((?:#S#\\d+#E#\\s*)*(?<!\\w)BEGIN(?!\\w).*?(?<!\\w)END(?!\\w).*?\\;.*?\\s*\\/)";

	/**
	 * Pattern to find the Create Replace Procedure,Function had in/out
	 * parameters
	 */
	String PATTERN_TYPES = "(?i).*CREATE\\s*OR\\s*REPLACE\\s*(?:FUNCTION|PROCEDURE)(.*?)(?:(?<!\\w)(?:AS|IS)(?!\\w))(.*?)((?<!\\w)BEGIN(?!\\w).*?(?<!\\w)END(?!\\w).*?\\;.*?\\s*\\/)";

	/**
	 * Pattern to find varray initialization code
	 */
	String COMMENT_VARRAY_INIT = "(?i)\\s*(?<varname>\\w+)\\s+(?<vartype>\\w*\\.?\\w+)\\s*(?<varval>:=.*?);";

	/**
	 * Pattern to find rownum syn - select row_number() over() from ##SUBQUERY## and replace it with 
	 * *rownum*__
	 */
	String ROWNUM_PAT = "(?i).*(?<!\\w)SELECT(?!\\w).*?row_number\\s*\\(\\s*\\)\\s+over\\s*\\(\\s*\\).*?FROM\\s+(##SUBQUERY##\\d+__)?\\s*(\\w*).*";
	/**
	 * Pattern to find the select order by pattern
	 */
	String SELECT_PAT = "(?i)(?<!\\w)SELECT(?!\\w)(.*?)FROM\\s+.*?(?<!\\w)order\\s+by(?!\\w)(.*?)(?:(?<!\\w)where(?!\\w)|(?<!\\w)having(?!\\w)|(?<!\\w)group\\s+by(?!\\w)|$)";
	/**
	 * Pattern for comment compression feature
	 */
	String COMMENT_COMPRESS_FEATURE = "(?i)(?<compress>(?<!\\w)COMPRESS(?!\\w)\\s*((\\(.*?\\))|(\\'[\\s-\\d\\.\\w\\*]*\\')|([\\s-\\d\\.\\w]*)))\\s*";
	
	/**
	 * Group 1 is the text before collect and group 2 a number with a decimal point after "USING
	 * word". An integer such as 10 does not match. Group 3 is the column clause up to ON, group 4
	 * the table up to ';', and group 5 the rest. Example: "collect stats using sample 10.0 percent
	 * column (a) on t;" gives "10.0", " column (a) " and " t".
	 */
	String COLLECT_STATS_WITH_USING = "(?i)(.*)collect\\s+(?:#S#\\d+#E#\\s*)*(?:stat(?:s)?|statistics)\\s+USING\\s+\\w+\\s+(\\d+\\.\\d+)\\s+\\w+(\\scolumn(?!\\w).*?)(?<!\\w)ON(?!\\w)(.*?);(.*)";
	
	/**
	 * The top-level |$ is an alternative for the whole pattern. On text with no
	 * select...from...where...; find() still succeeds with an empty match at the end, and groups 1
	 * to 3 are null.
	 */
	String SELECT_AND_WHERE_CLAUSE = "(?i)SELECT(.*?)(?<!\\w)from(?!\\w)(.*?)(?<!\\w)where(?!\\w)(.*?);|$";
	
	/**
	 * The possessive \s*+ never gives back whitespace. Group 2 is a quoted literal of word
	 * characters, whitespace and colons, so a literal that contains a '.' is not matched.
	 */
	String TIMESTAMP_TYPE_CAST = "(?i)(TIMESTAMP)\\s*+(\\'[\\w-\\s:]*\\')";
	/** Parallel comment pattern */
	String PARALLEL_COMMENT = "(?i)(?<!\\w)parallel(?!\\w)\\s*(?:\\(.*?\\)|\\d+)";
	
	String COMPRESS_BASIC_PATTERN = "(?i)(\\/\\*\\s*)?((?<!\\w)COMPRESS\\s+BASIC(?!\\w))";
	
	/**
	 * After a join keyword variant, group 1 is the join condition after the first standalone on,
	 * taken lazily up to the first AND, OR, ';' or end. For "join b on a.x=b.x and a.y=b.y" only "
	 * a.x=b.x " is captured.
	 */
	String JOIN_PATTERN = "(?i)(?:join|(?:(?:self|left|right|inner|outer|cross)\\s+join)|(?:left|right)(?:\\s+(?:inner|outer)\\s+join)|full(?:(?:\\s+(?:inner|outer))?\\s+join))(?:.*?)(?<!\\w)on(?!\\w)(.*?)(?:(?<!\\w)(?:AND|OR)(?!\\w)|$|;)";
	
	/**
	 * Each quoted part runs lazily to its next single quote, so the title text must not contain
	 * one.
	 */
	String TITLE_UESCAPE = "(?i)title\\s+u&\\'.*?\\'\\s*uescape\\s*\\'.*?\\'";
	
	/** Current time default pattern */
	String CURRENT_TIME_PATTERN_DEFAULT = "(?<!\\w)default\\s*(?:#S#\\d+#E#\\s*)*(?<!\\w)(time)(?!\\w)\\s*(?:#S#\\d+#E#\\s*)*\\s*(?=,|\\)|;)";

	/** Current time left operator */
	String CURRENT_TIME_LEFT_OP = "(?:=|<=|>=|<>|<|>|\\+|\\-|\\*|\\/|(?<!\\w)(?:LT|GT|EQ|LE|GE|NE)(?!\\w))\\s*(?:\\s*#S#\\d+#E#)*\\s+(?<!\\w)(time)(?!(\\w|\\s*##QUOTE##\\d+#))";
	
	/** Current time right operator */
	String CURRENT_TIME_RIGHT_OP = "(?<!\\w)(time)(?!\\w)\\s*(?:#S#\\d+#E#\\s*)*(?:=|<=|>=|<>|<|>|\\+|\\-|\\*|\\/|(?<!\\w)(?:LT|GT|EQ|LE|GE|NE)(?!\\w))";
	
	/** Current time brackets */
	String CURRENT_TIME_BRACKETS = "(?i)(?<!\\')\\(\\s*(?:#S#\\d+#E#\\s*)*(?<!\\w)(time)(?!\\w|\\s*\\'[0-9:\\.]+)\\s*(.*?)\\)(?!\\')";
	
	/**
	 * The time counterpart of DATE_WITH_WHERE. The greedy .* picks the last standalone time after
	 * where that is neither written after "as " nor followed by a ##QUOTE## token.
	 */
	String TIME_WITH_WHERE = "(?i)(?<!\\w)where(?!\\w).*(?<!\\w|as\\s)(time)(?!\\w|\\s*##QUOTE##\\d+#)";
	
	/**
	 * Matches time directly followed by an opening parenthesis, such as a precision or a call, as
	 * distinct from the bare keyword.
	 */
	String TIME_WITH_BRACKETS = "(?i)(?<!\\w)(time)(?!\\w)\\s*(?:#S#\\d+#E#\\s*)*\\s*\\(";
	/** Current time cast */
	String CURRENT_TIME_CAST = "(?<!\\w)cast\\s*(?:#S#\\d+#E#\\s*)*\\(\\s*(?:#S#\\d+#E#\\s*)*(?<!\\w)(time)(?!\\w)";
	/** Current time extract */
	String CURRENT_TIME_EXTRACT = "(?i)(?<!\\w)extract(?!\\w)\\s*(?:#S#\\d+#E#\\s*)*\\(.*?(?<!\\w|as\\s)(time)(?!\\w|\\s+format)(.*?)\\)";
	
	/**
	 * Like ORDER_GROUP_BY_PATTERN, but the time it captures in group 4 also must not touch a quote
	 * and must not be followed by a quoted literal of digits, colons and dots.
	 */
	String ORDER_GROUP_BY_PATTERN_TIME = "(?i)(?<!\\w)((order|group)(?!\\w)\\s+(?<!\\w)by)(?!\\w)(.*?)(?<!\\w|\"|'|as\\s)(time)(?!\\w|\"|'|\\s*\\'[0-9:\\.]+)";
	
	/** XC hexa value pattern */
	String HEX_PATTERN_XC = "(?i)\\'7E\\'xc(?!\\w)";
	
	/** XB hexa value pattern */
	String HEX_PATTERN_XB = "(?i)\\'(\\d+)\\'(?:xb)(?!\\w)";
	
	/** ADD_MONTH date format datatype replacement */
	String ADD_MONTH_DATE_FORMAT = "(?i)(?<!\\w)ADD_MONTHS(?!\\w)\\s*\\(";
	
	/** SHOW STATISTICS Values **/
	String SHOW_STATS = "SHOW\\s+STATS\\s+VALUES\\s+SEQUENCED.*$";	
	
	/**
	 * A whole-line, case-insensitive test, whereas SHOW_STATS above has no (?i) flag and ends with
	 * $ so that it can match the tail of a line for replacement.
	 */
	String SHOW_STATS_VALUES = "(?i).*SHOW\\s+STATS\\s+VALUES\\s+SEQUENCED.*";
	
}
