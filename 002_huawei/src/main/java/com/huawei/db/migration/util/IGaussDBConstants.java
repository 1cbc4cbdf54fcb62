/*
 * Gathers the shared string, char and int constants for SQL text conversion: SQL keywords and
 * punctuation, regular-expression sources, lookup keys, generated object names and placeholder
 * markers. Every field of an interface is implicitly public, static and final, so the written
 * modifiers change nothing and each value is fixed for the life of the program. Many strings are
 * regex sources rather than literal text, and they only carry their intended meaning when compiled
 * with java.util.regex. Some markers appear both as plain text and inside patterns, such as the
 * #S#n#E# form, so those pairs must be edited together. Every initializer is a literal except
 * NEW_LINE, which is computed by a method call when the interface is initialized.
 */
package com.huawei.db.migration.util;

public interface IGaussDBConstants {

  // ************* Application Related Constants Starts Here
  // ************ //

  public static final String PERSENTAGE = "%";
  public static final String OPEN_BRACKET = "(";
  /**
   * Used as a regex on its own, "+" is a dangling quantifier and Pattern.compile throws
   * PatternSyntaxException; to match the sign itself it must be escaped, as ARITHMATIC_EXPRESSIONS
   * does with "\\+".
   */
  public static final String PLUS = "+";
  public static final String CLOSE_BRACKET = ")";
  public static final String SQUARE_OPEN = "[";
  public static final String SQUARE_CLOSE = "]";
  public static final String LESS_THAN = "<";
  public static final String GREATER_THAN = ">";
  public static final String LESS_THAN_EQUALS = "<=";
  public static final String GREATER_THAN_EQUALS = ">=";
  public static final String NOT_EQUALS = "<>";
  public static final String RIGHTSHIFT = ">>";
  public static final String LEFTSHIFT = "<<";
  public static final String EQ = "eq";
  public static final String NE = "ne";
  public static final String LT = "lt";
  public static final String LE = "le";
  public static final String GE = "ge";
  public static final String GT = "gt";
  /**
   * As a regex a bare "^" is the start-of-input anchor, not the caret character, so a literal
   * match needs "\\^" or Pattern.quote.
   */
  public static final String CAP = "^";

  public static final String SUPPORT_DUP_VAL_ON_INDEX = "supportDupValOnIndex";

  public static final String UNIQUE_VIOLATION = "UNIQUE_VIOLATION";
  public static final String ARRAY = "ARRAY";
  public static final String NOCOPY = "nocopy";
  public static final String PARALLEL = "parallel";
  public static final String NLSSORT = "NLSSORT";
  public static final String ANY = "any";
  /**
   * The spaces on both sides mean a plain contains or indexOf finds only a separate word, so
   * "outer" or "output" does not match.
   */
  public static final String OUT = " out ";
  public static final String IS = "is";
  public static final String NOT = "not";
  public static final String IN = "in";
  public static final String FWD_SLASH = "/";
  /**
   * The Java literal holds one backslash character; ESC_SLASH below holds two, which as a regex
   * matches that single backslash.
   */
  public static final String BKWD_SLASH = "\\";
  public static final String ESC_SLASH = "\\\\";
  /**
   * Escaped dot for regex use: "schema.table".split(ESCAPE_DOT) gives ["schema", "table"], while
   * split(".") treats every character as a separator and returns an empty array.
   */
  public static final String ESCAPE_DOT = "\\.";
  /**
   * With String.matches the whole input must be digits: "123" matches, while "12a" and the empty
   * string do not.
   */
  public static final String DIGIT_CHECK = "\\d+";
  public static final String SEMI_COLON = ";";
  public static final char CHAR_SEMI_COLON = ';';
  public static final String SPACE = " ";
  public static final String OPENCLOSE_BRACKET = "()";
  public static final String AS_WITH_SPACE = "as ";
  public static final String UDT_TBLNME = "multi_udt";
  public static final char CHAR_SPACE = ' ';
  public static final String EMPTY = "";
  /**
   * Group 1 runs from "--" to the end of the line, because '.' stops at line terminators unless
   * DOTALL is set; in "a -- note" it captures "-- note".
   */
  public static final String SINGLE_LINE_COMMENT = "(--.*)";

  public static final String COLUMNLIST = "columnList";

  public static final String GROUPING = "grouping";
  public static final String GROUPING_ID = "grouping_id";
  public static final String ENABLE = "enable";

  public static final String DECODE = "decode";

  /**
   * Matches an opening parenthesis with any whitespace on either side; replacing matches with "("
   * turns "count ( x" into "count(x".
   */
  public static final String SPACE_OPEN_BRACKET = "\\s*\\(\\s*";
  /**
   * Unlike SPACE_CLOSE_BRACKET on the next line, this consumes whitespace only before the
   * parenthesis, so whatever follows ")" is left in place.
   */
  public static final String CLOSE_BRACKET_PAT = "\\s*\\)";
  public static final String SPACE_CLOSE_BRACKET = "\\s*\\)\\s*";
  /**
   * Matches one '#' or '$', then any further run of '#' or '$', an optional '{', word characters
   * and an optional '}'; for example "${name}", "$$x" and "##abc" all match, while a bare "$" does
   * not, since \w+ needs at least one word character.
   */
  public static final String TD_GAUSS_KEYWORDS = "(?:#|\\$)(#|\\$){0,}\\{?\\w+\\}?";
  public static final String GAUSS_KEYWORDS = "name";
  public static final String GAUSS_KEYWORDS_OWNER = "owner";
  public static final String GAUSS_KEYWORDS_LIMIT = "limit";
  public static final String GAUSS_KEYWORD = "key";
  public static final String GAUSS_KEYWORD_CAST = "cast";
  /**
   * Matches "primary key" or "foreign key" with any whitespace between the words, only when not
   * followed by a word character or a double quote: "primary  key(" matches, "primary keys" does
   * not. There is no inline (?i), so case is significant unless the pattern is compiled with
   * CASE_INSENSITIVE.
   */
  public static final String GAUSS_KEYWORDS_KEY_EXCEPTIONS =
      "primary\\s+key(?!\\w|\")|foreign\\s+key(?!\\w|\")";
  /**
   * Matches "cast" followed by optional whitespace and "(", for example "cast (x"; with no (?i)
   * flag, "CAST(" matches only when the pattern is compiled case-insensitively.
   */
  public static final String GAUSS_KEYWORDS_CAST_EXCEPTIONS = "cast\\s*\\(";
  /**
   * Platform dependent, for example "\n" on Unix-like systems and "\r\n" on Windows; because it is
   * not a constant expression it cannot serve as a switch case label.
   */
  public static final String NEW_LINE = System.lineSeparator();
  public static final String NEW_TAB = "\t";
  /**
   * The Java literal is backslash followed by 't', two characters, which a regex reads as a tab;
   * NEW_TAB above holds the actual tab character.
   */
  public static final String TAB = "\\t";
  public static final String SINGLE_QUOTE = "'";
  public static final String DOUBLE_QUOTE = "\"";
  /**
   * Standard SQL writes a quote inside a string literal by doubling it, so 'it''s' is the text
   * it's.
   */
  public static final String DBL_SINGLE_QUOTE = "''";
  public static final String HYPHEN = "-";
  public static final char CHAR_HYPHEN = '-';
  public static final String COMMA = ",";
  /**
   * Needs whitespace on at least one side of the comma: in "a , b" it matches " , ", in "a,b" it
   * matches nothing. COMMASPACEPATTERN1 on the next line also matches a bare comma.
   */
  public static final String COMMASPACEPATTERN = "\\s+,\\s+|\\s+,|,\\s+";
  public static final String COMMASPACEPATTERN1 = "\\s*,\\s*";
  public static final String STAR = "*";
  public static final String DOT = ".";
  public static final char CHAR_DOT = '.';
  /**
   * Matches a dot with any surrounding whitespace; replacing with DOT turns "s . t" into "s.t".
   */
  public static final String DOT_SPACE_PAT = "\\s*\\.\\s*";
  public static final String EQUALS = "=";
  /**
   * Case-insensitive whole word: "t.ROWID" matches, because '.' is not a word character, but
   * "rowid_x" and "myrowid" do not.
   */
  public static final String ROWIDPATTERN = "(?i)(?<!\\w)rowid(?!\\w)";
  public static final String ROWID = "rowid";
  public static final String UNDER_SCORE = "_";
  public static final String DOUBLE_SCORE = "__";
  public static final String COLON = ":";
  /**
   * A literal pipe; passed to String.split as is, it is an empty alternation and splits between
   * every character, which is why MAJORMAPPERSPLITTER escapes it.
   */
  public static final String OR = "|";
  public static final String OR_STRING = "or";
  public static final String HASH = "#";
  public static final String WITH = "with";

  /**
   * The char fields pair with String fields of the same text; a char compares with ==, while the
   * String forms need equals or contains.
   */
  public static final char CHAR_HASH = '#';
  public static final char CHAR_DOUBLE_QUOTE = '"';
  public static final char CHAR_SINGLE_QUOTE = '\'';
  public static final char CHAR_PLUS = '+';
  public static final char CHAR_LESS_THAN = '<';
  public static final char CHAR_GREATER_THAN = '>';
  public static final char CHAR_EQUALS = '=';
  public static final char CHAR_PERCENTAGE = '%';
  public static final char CHAR_COMMA = ',';
  public static final char CHAR_UNDER_SCORE = '_';
  public static final char CHAR_OPEN_BRACKET = '(';
  public static final char CHAR_CLOSE_BRACKET = ')';
  public static final char CHAR_DOLLAR = '$';
  public static final char CHAR_OPENBRACE = '{';
  public static final char CHAR_CLOSEBRACE = '}';
  public static final char CHAR_SLASH = '/';
  public static final char CHAR_Y = 'y';
  public static final char CHAR_M = 'm';
  public static final char CHAR_D = 'd';
  public static final char CHAR_Z = 'z';
  public static final char CHAR_INTFORMATDIGIT = '9';

  public static final String DOLLAR_OPENBRACE = "${";
  public static final String OPENBRACE = "{";
  public static final String CLOSEBRACE = "}";
  public static final String COMMENT_START = "/*";
  public static final String COMMENT_END = "*/";

  public static final String BITMAP = "bitmap";
  public static final String SINGLE_LINE_HYPEN_COMMENT = "--";

  public static final String MIG_PREFIX = "MIG_";

  public static final String TERADATADB = "teradata";

  public static final String ORACLEDB = "oracle";

  public static final String NETEZZADB = "netezza";

  public static final String DB2DB = "db2";

  // ************* Property File Related Constants Starts Here ************* //

  public static final String QUERY = "query";
  public static final String SCHEMA = "schema";
  public static final String DATA = "data";
  public static final String BLOGIC = "blogic";
  public static final String BULK = "bulk";
  public static final String SPLITTER = "splitter";
  public static final String APPLICATION = "application";
  public static final String FEATURES = "features";
  public static final String JSON = "json";

  public static final String PROPERTIES = "properties";

  public static final String CONFIG = "config";

  public static final String DIR = "dir";

  public static final String MESSAGEBUNDLE = "messageBundle";

  public static final String MESSAGES = "messages";

  public static final String LANGUAGE = "language";

  public static final String COUNTRY = "country";

  /**
   * Both names are standard charsets every Java platform must support, so Charset.forName accepts
   * them without throwing UnsupportedCharsetException.
   */
  public static final String ISO = "ISO-8859-1";

  public static final String EXCEPTION = "EXCEPTION";

  public static final String UTF = "UTF-8";

  public static final String BOOLEANTRUE = "true";

  public static final String BOOLEAN_FALSE = "false";

  public static final String FORMATTEDSRCFOLDER = "formattedSource";

  public static final String OUTPUT = "output";

  /**
   * COMMENTSTART and COMMENTEND bracket a number in markers such as "#S#12#E#";
   * COMMENTHANDLERPATTERN and BLOGIC_SEPARATOR_PATTERN match the same form.
   */
  public static final String COMMENTSTART = "#S#";
  public static final String COMMENTEND = "#E#";
  public static final String FILE = "File";

  public static final String WHERE = "where";
  public static final String WHEREWITHSPACE = " where ";

  public static final String CASE = "case";
  public static final String LEFT_JOIN = " LEFT JOIN ";
  public static final String END = "end";
  public static final String SQL = "sql";
  public static final String ALL = "all";
  public static final String ON = "on";
  public static final String QUALIFY = "qualify";
  public static final String RANK = "rank";
  public static final String RANK_UPPER = "RANK";
  public static final String MERGE = "merge";
  public static final String CSUM = "csum";
  public static final String SUM = "sum";
  public static final String PURGE = "purge";
  public static final String SELECT = "select";
  public static final String UPDATE = "update";
  public static final String DELETE = "delete";
  public static final String DROP = "drop";

  public static final String DISTINCT = "DISTINCT";
  /**
   * Requires a whitespace character after the word and no word character before it, so
   * "count(distinct x)" matches "distinct ", while "distinct(" and "nodistinct " do not.
   */
  public static final String DISTINCTPATTERN = "(?i)(?<!\\w)distinct\\s";
  /**
   * There is no (?i) here, so only the capitalised spelling "Update " matches unless the pattern
   * is compiled case-insensitively; "update " and "UPDATE " are missed.
   */
  public static final String UPDATECHECK = "(?<!\\w)Update\\s";

  public static final String CURRENT_TIMESTAMP = "CURRENT_TIMESTAMP";

  /**
   * Whole-word, case-insensitive: "systimestamp" and "SYSTIMESTAMP" match, "SYSTIMESTAMP_X" does
   * not.
   */
  public static final String SYSTIMESTAMP_PAT = "(?i)(?<!\\w)SYSTIMESTAMP(?!\\w)";
  public static final String SYSTIMESTAMP = "SYSTIMESTAMP";
  public static final String TO_TIMESTAMP = "TO_TIMESTAMP";

  public static final String TIMESTAMP_N_ERR = "timestampError";

  public static final String FROM = "from";
  public static final String CAST = "cast";
  public static final String CAST_UPPER = "CAST";
  public static final String FORMAT = "format";
  public static final String INSERT = "INSERT";
  public static final String INSERT_ALL = "insert all";
  public static final String INSERT_FIRST = "insert first";
  public static final String FIRST = "first";
  /**
   * Joins aliases s1 and s2 on the column Ins_First_RN, the same name INSERT_ROW assigns with
   * ROW_NUMBER, so the two names have to stay identical.
   */
  public static final String INSERT_FIRST_COND = " ON s1.Ins_First_RN = s2.Ins_First_RN WHERE s2.Ins_First_RN IS NULL";
  public static final String INSERT_INTO = "INSERT INTO ";
  public static final String INSERT_COND = "insertcond";
  /**
   * Ends in a comma, so a further select-list item has to follow it for the SQL to be complete.
   */
  public static final String INSERT_ROW = "ROW_NUMBER() OVER () AS Ins_First_RN,";
  /**
   * Leaves its parenthesis open; the text appended after it has to close it.
   */
  public static final String WITH_SEL = "With Sel as (";
  public static final String SELECTQUERY = "selectquery";
  public static final String INS = "ins";
  public static final String GRANT = "grant";
  public static final String PACKAGE_GRANT = "_pkggrant";
  public static final String REVOKE = "revoke";

  public static final String MINUS = "MINUS";
  public static final String INTO = "INTO";
  /**
   * Matches the keyword and all whitespace after it: in "insert into   t" it matches "into   ", so
   * splitting on it leaves "insert " and "t".
   */
  public static final String INTO_SPLIT = "(?i)(?<!\\w)into\\s+";
  public static final String AS = "AS";
  public static final String AS_LWR = "as";
  public static final String ANDWITHSPACE = " and ";
  public static final String ORWITHSPACE = " or ";
  public static final String ASWITHSPACE = " as ";

  // ************* Datatype Related Constants Starts Here ************* //

  public static final String DATE = "DATE";
  /**
   * The leading space lets this time part be appended straight after a date format string without
   * adding a separator.
   */
  public static final String DATEFORMAT = " HH24:MI:SS";
  public static final String DECIMAL = "decimal";
  public static final String VARCHAR = "varchar";
  public static final String CHAR = "char";
  public static final String INTEGER = "INTEGER";

  public static final String INVALIDQUERY = "Invalid Query";

  public static final String QRYCNT = "QryCnt";


  public static final String SQLQUERY = "sqlquery";

  public static final String ROWNUMBER = "rownumber";
  public static final String ROW_NUMBER = "ROW_NUMBER";
  public static final String WHERECONDITION = "wherecondition";

  public static final String LIMIT = "limit";
  public static final String LIKE = "LIKE";
  public static final String NEXT = "next";
  public static final String INCLUDING = "INCLUDING";
  public static final String EXCLUDING = "EXCLUDING";
  // ****************** Distribution keyword contants
  public static final String DISTRIBUTION = "DISTRIBUTION";
  public static final String DISTRIBUTE_BY = "DISTRIBUTE BY";
  public static final String COLLECT = "collect";
  public static final String LPAD = "LPAD";
  public static final String TO_CHAR = "TO_CHAR";
  public static final String ORDER = "order";
  /**
   * Case-sensitive whole word, so "VARCHAR(10)" matches while "NVARCHAR2" does not, because the
   * preceding 'N' is a word character.
   */
  public static final String VARCHAR_CAP = "(?<!\\w)VARCHAR(?!\\w)";
  public static final String NVARCHAR2 = "NVARCHAR2";
  public static final String HAVING = "having";
  public static final String HAVINGWITHSPACE = " having ";
  public static final String ALIASCOLUMNNAME = "aliascolumnname";

  public static final String COREQUERY = "corequery";

  public static final String TOPFUNCTION = "topfunction";

  public static final String EXISTS = "EXISTS";
  public static final String MIGTBLALIAS = "MigTblAlias";

  public static final String TOP = "TOP";
  // TableConstants
  public static final String TABLE = "table";
  public static final String NAME = "name";
  public static final String ALIAS = "alias";
  public static final String TABLES = "tables";
  public static final String INDICES = "indices";
  public static final String DBC_TABLES = "dbc.tables";
  public static final String DBC_INDICES = "dbc.indices";
  public static final String DATABASENAME = "databasename";
  public static final String DATABASENME = "DatabaseName";
  public static final String SCHEMANAME = "schemaname";

  public static final String SAMPLEWITHSPACE = " sample ";

  public static final String TABLEALIAS = "tablealias";
  public static final String PRIMARY = "primary";
  public static final String STR_KEY = "key";
  public static final String PRIMARY_KEY = "primary key";
  public static final String REFERENCES = "references";
  public static final String CONSTRAINT = "constraint";
  public static final String UNIQUE = "unique";
  public static final String UNIQUE_UPPER = "UNIQUE";
  // Create table and Create volatile table constants
  public static final String SET = "SET";
  public static final String VOLATILE = "volatile";
  public static final String UNLOGGED = "UNLOGGED";
  public static final String LOCAL_TEMP = "LOCAL TEMPORARY";
  public static final String SESSION = "session";
  public static final String NULL = "null";
  public static final String DEFAULT = "default";
  public static final String INDEX = "index";
  public static final String CREATE = "CREATE";
  public static final String CREATE_REPLACE = "CREATE OR REPLACE ";
  public static final String VIEW = "VIEW ";
  public static final String ALTER = "ALTER ";
  public static final String RENAME = "RENAME ";
  public static final String TO = "TO ";
  public static final String TEXT = " as text";
  /**
   * Has no look-behind, so besides "create table" it also matches the tail of a longer word such
   * as "recreate ".
   */
  public static final String CREATE_PATTERN = "(?i)create\\s";
  /**
   * Whole-word, case-insensitive "values": "VALUES (" matches, "values_x" does not.
   */
  public static final String VALUES_PATTERN = "(?i)(?<!\\w)values(?!\\w)";

  public static final String REPLACEMENTOUTQUERY = "replacementoutquery";
  public static final String OUTTERQUERY = "outterquery";

  public static final String ENDSCHEMA = "endschema";

  public static final String ENDQUERY = "endquery";
  public static final String ONCOMMITPRESERVEROWS = "ON COMMIT PRESERVE ROWS";
  public static final String SETFN = "setFn";

  public static final String TABLENAME = "tablename";
  public static final String TABLECONDITION = "tablecondition";
  public static final String PARTITION = "partition";
  public static final String PARTITION_BY = "PARTITION BY";
  public static final String BY = "by";
  public static final String OVER = "over";
  public static final String GROUP = "group";
  public static final String GROUPWITHSPACE = " group ";
  public static final String COLUMNFUNCTION = "columnFunction";
  public static final String PRIMARYINDEX = "primaryIndex";
  public static final String DISTRIBUTEBYHASH = "distributeByHash";

  public static final String REPLACE = "Replace";
  public static final String REPLACETABLE = "TableReplace";

  public static final String INNERQUERY = "innerquery";
  public static final String STRREPLACE = "strreplace";
  public static final String OREPLACE = "oreplace";

  // Query Constants
  public static final String FUNCTION = "__FUNCTION__";
  /**
   * "##QUERY##" is not a substring of "##SUBQUERY##", since "SUB" sits before "QUERY", so
   * searching for SCHEMAPLACEHOLDER does not hit subquery markers.
   */
  public static final String SUBQUERY = "##SUBQUERY##";
  public static final String SCHEMAPLACEHOLDER = "##QUERY##";

  public static final String SUBPART = "##SUBPART##";

  public static final String COLUMN = "COLUMN__";

  public static final String COLUMN_STATEMENT = "COLUMN__statement";
  public static final String COLUMN_OPERATOR = "COLUMN__operator";
  public static final String COLUMN_FUNCTION = "COLUMN__function";
  public static final String SEMICOLON = "semicolon";
  public static final String TRUNCATE = "truncate";
  public static final String ORDER_BY = "order by";
  public static final String GROUP_BY = "group by";
  public static final String VALUES = "values";
  public static final String VALUES_CAP = "VALUES";
  public static final String THEN = "then";
  public static final String ELSE = "else";
  public static final String ELSEWITHSPACE = " ELSE ";
  public static final String ELSEPATTERN = "(?i)(?<!\\w)else(?!\\w)";
  public static final String USING = "using";
  public static final String UNION = "union";
  public static final String UNION_ALL = "union all";
  /**
   * Matches a number between two hashes, such as "#12#". It also matches the tail of
   * "##COMMENT##4#" and the "#3#" inside "#S#3#E#", so text that still holds those markers is
   * matched as well.
   */
  public static final String CONJUNCTION_IDENTIFIER_PAT = "#\\d+#";
  public static final String INTERSECT = "intersect";
  public static final String EXCEPT = "except";
  public static final String BETWEEN = "between";
  public static final String AND = "and";
  public static final String SEL = "Sel";
  public static final String RETURNING = "returning";
  public static final String OUTPUTQRY = "outputqry";

  /**
   * Either separator style: "a\\b/c" splits into "a", "b" and "c".
   */
  public static final String DIR_SPLIT_PATTERN = "\\\\|/";
  /**
   * case start splitter.
   */
  public static final String CASESPLITTER = "(?i)(?<!\\w)case(?!\\w)";

  /**
   * Whole-word, case-insensitive "end": "END;" and "end)" match, "endif" and "append" do not.
   */
  public static final String ENDSPLITTER = "(?i)(?<!\\w)end(?!\\w)";
  /**
   * Leaves the OVER parenthesis open after ORDER BY; the appended order columns have to be
   * followed by ")".
   */
  public static final String RANK_STRING = "() OVER(ORDER BY ";

  /**
   * The first (.*) is greedy, so group 2 starts at the last "order by" on the line: for "select a
   * from t order by a", group 1 is "select a from t ", group 3 is "order by" and group 4 is " a".
   * With no (?i), "ORDER BY" matches only under a case-insensitive flag.
   */
  public static final String ORDERBY_PATTERN = "(.*)((order\\s+by)(.*))";

  /**
   * Two or more whitespace characters in a row; replacing each match with SPACE turns "a   b" into
   * "a b", while single spaces are left alone.
   */
  public static final String MULTISPACE_PATTERN = "\\s{2,}";

  /**
   * Lazily consumes up to the first semicolon (group 1), then trailing whitespace and an optional
   * slash: "select 1; /" matches as a whole, "select 1;" matches without the slash.
   */
  public static final String QUERY_SEPARATOR_PATTERN = ".*?(;)\\s*\\/?";

  /**
   * Case-insensitive and greedy up to the last "end", then an optional word, a semicolon, any
   * #S#n#E# markers and a required "/". "END proc_x; /" and "END; #S#4#E# /" both match, and the
   * (?i) lets "#s#" match the upper-case markers.
   */
  public static final String BLOGIC_SEPARATOR_PATTERN =
      "(?i).*end\\s*(\\w+\\s*)?;\\s*(?:#s#\\d+#e#\\s*)*?\\/";

  public static final String FORMATTERREQUIRED = "formatterrequired";
  public static final String FORMATTEDSOURCEREQUIRED = "formattedSourceRequired";
  public static final String COMMENTSEPARATORFLAG = "commentSeparatorFlag";
  public static final String PREVALIDATIONFLAG = "prevalidationFlag";

  public static final String NOOFTHREADS = "NoOfThreads";
  public static final String TIME_OUT = "Timeout";

  public static final String COMMENTPATTERN = "commentPattern";

  // Index Properties File Constants

  public static final String GLOBAL = "global";

  public static final String COMMENT = "comment";
  public static final String BTREE = "btree";

  /**
   * COMMENTAPPENDER and POSITIONAPPENDER use the same three characters in mirrored order, so each
   * can be searched for separately.
   */
  public static final String COMMENTAPPENDER = "#~#";
  public static final String POSITIONAPPENDER = "~#~";

  public static final String POSITION = "POSITION";

  public static final String QUERYPROCESSINGERROR = "queryProcessingError";
  public static final String PREVALIDATIONINFO = "preValidationInfo";
  public static final String POSTVALIDATIONINFO = "postValidationInfo";
  public static final String QUERYPOSINFO = "queryPosInfo";
  public static final String STARTINFO = "startInfo";
  public static final String FILEINFO = "fileInfo";
  public static final String SUCCESSPROCESS = "successProcess";

  public static final String NODATASPLITTER = "noDataSplitter";
  public static final String THREADERROR = "threadError";
  public static final String WRITEERROR = "writeError";
  public static final String READERROR = "readError";

  public static final String PROCESSOR = "processor";
  public static final String SYSTEMPROCESSOR = "systemProcessor";

  public static final String MIGRATIONSTARTEDTIME = "migrationStartedTime";
  public static final String MIGRATIONCOMPLETEDTIME = "migrationCompletedTime";

  public static final String MIGRATIONTYPEERROR = "migrationTypeError";
  public static final String MIGRATIONAPPERROR = "migrationAppError";
  public static final String MIGSRCDIRERROR = "migSrcDirError";
  public static final String MIGLOGDIRERROR = "migLogDirError";
  public static final String MIGTARGETDIRWRITEERROR = "migTargetDirWriteError";
  public static final String MIGPARENTDIROFTARGET = "migParentDirOfTarget";
  public static final String MIGTARGETDIRFILESDELETE = "migTargetDirFilesDelete";
  public static final String MIGTARGETDIRFILESOVERWRITE = "migTargetDirFilesOvewrite";
  public static final String MIGTARGETDIRFILESCANCEL = "migTargetDirFilesCancel";
  public static final String UNSUPPORTEDKEYWORDS = "unSupportedKeywords";

  /**
   * Ends with ": ", so the keyword is appended directly, for example "...unsupported keyword:
   * TOP".
   */
  public static final String UNSUPPORTED_COMMENT =
      "Query is not converted as it contains unsupported keyword: ";

  public static final String CASTASDATEFORMATPATTERN = "castAsDateFormatPattern";

  /**
   * The escaped pipe splits on the literal character: "a|b|c".split(MAJORMAPPERSPLITTER) gives
   * "a", "b" and "c".
   */
  public static final String MAJORMAPPERSPLITTER = "\\|";

  public static final String CHAR_STRING = "char";
  /**
   * An inline flag that makes the rest of any pattern it prefixes case-insensitive, for example
   * EQUALIGNORECASEPATTERN + "select".
   */
  public static final String EQUALIGNORECASEPATTERN = "(?i)";
  /**
   * Wrapped around a word, WORD_DOT_BF_CHECK and WORD_DOT_AF_CHECK reject a word character or a
   * dot on either side: around "name" they match "name = 1" but not "t.name", "name.x" or
   * "rename".
   */
  public static final String WORD_DOT_BF_CHECK = "(?<!\\w|\\.)";
  public static final String WORD_DOT_AF_CHECK = "(?!\\w|\\.)";

  public static final String DECPATTERN = "decPattern";
  public static final String DEC = "dec";

  public static final String ENCODINGFORMAT = "encodingFormat";

  /**
   * Matches comment markers such as "#S#12#E#" in any letter case; the same marker form is allowed
   * between tokens in other patterns here.
   */
  public static final String COMMENTHANDLERPATTERN = "(?i)#S#\\d+#E#";

  /**
   * Group 1 is everything before the last whole-word ASC or DESC: for "col1 desc" it is "col1 ",
   * and "descr" does not count as DESC.
   */
  public static final String ASCDESCKEYWORD = "(?i)(.*)(?<!\\w)(?:ASC|DESC)(?!\\w)";

  /**
   * Two or more hyphens, so "--" and "----" match while a single minus sign does not.
   */
  public static final String SINGLELINECOMMENTREPLACEPATTERN = "--+";
  public static final String MULTILINECOMMENTREPLACEPATTERN = "\\/\\*|\\*\\/";

  /**
   * Each operator is escaped so it matches as one literal character; the single '|' and '&' match
   * the pipe and ampersand characters.
   */
  public static final String ARITHMATIC_EXPRESSIONS = "\\+|\\-|\\*|\\/|\\%|\\^|\\||\\&";

  public static final String RECURSIVE = "recursive";

  public static final String COLUMNS = "columns";

  public static final String ISNOTINPATTERN = "isNotInPattern";

  public static final String STRING_ONE = "one";

  public static final String ROWSTORETOCOLUMNSTORE = "rowstoreToColumnstore";
  public static final String CHECK = "check";

  /**
   * The trailing space lets further text be appended directly after the closing parenthesis.
   */
  public static final String ORIENTATIONCOLUMN = "with (ORIENTATION = column) ";

  public static final String RELOPTIONS = "RELOPTIONS";
  public static final String WHRCONDITION = "whrcondition";
  public static final String VALUECOLS = "valuecols";
  public static final String SELECTFROM = " select * from ";

  public static final String ONCONDITION = "oncondition";

  /**
   * Needs whitespace before "as" and no word character after it: " as t" matches, "alias" and "
   * ascend" do not. There is no (?i) flag.
   */
  public static final String ASINMERGE = "\\sas(?!\\w)";
  public static final String WITHIN = "within";

  public static final String QUOTECONST = "$q$";
  public static final String PRESERVE = "PRESERVE";

  public static final String FOUR_SPACE = "    ";

  public static final String ADD_MONTHS = "ADD_MONTHS";
  public static final String LONG = "LONG";
  public static final String TEXT_DATATYPE = "TEXT";
  public static final String BYTEA_DATATYPE = "BYTEA";
  public static final String LAST_DAY = "LAST_DAY";

  public static final String LAG = "LAG";

  // LAG/LEAD
  public static final String MDIFF = "MDIFF";
  public static final String MINUSSYMBOL = "-";

  // dbms_lob.compare
  public static final String COMPARE = "COMPARE";
  public static final String COMPARE_FN_NME = "MIG_CLOB_COMPARE";
  public static final String DBMS_LOB = "DBMS_LOB";
  public static final String LOB = "lob";

  public static final String REMOVEHASHPARTITION = "RemoveHashPartition";
  public static final String REMOVELISTPARTITION = "RemoveListPartition";
  public static final String REMOVELISTSUBPARTITION = "RemoveListSubPartition";
  public static final String REMOVEHASHSUBPARTITION = "RemoveHashSubPartition";
  public static final String REMOVERANGESUBPARTITION = "RemoveRangeSubPartition";
  public static final String SUBPARTITION = "subpartition";

  public static final String MONTHS_BETWEEN = "MONTHS_BETWEEN";
  public static final String RATIO_TO_REPORT = "RATIO_TO_REPORT";
  public static final String NULLIF = "NULLIF";

  public static final String MIGSUPPORTSEQUENCE = "MigSupportSequence";
  public static final String SEQUENCE = "SEQUENCE";

  /**
   * STARTWITH and INCREMENTBY are regex sources that accept any whitespace between their words,
   * while START_WITH and INCREMENT_BY further down are plain names with underscores.
   */
  public static final String STARTWITH = "START\\s+WITH";
  public static final String INCREMENTBY = "INCREMENT\\s+BY";
  public static final String MINVALUE = "MINVALUE";
  public static final String MAXVALUE = "MAXVALUE";
  public static final String START_WITH = "START_WITH";
  public static final String INCREMENT_BY = "INCREMENT_BY";
  public static final String MIN_VALUE = "MIN_VALUE";
  public static final String MAX_VALUE = "MAX_VALUE";
  public static final String MIG_SEQ_TABLE = "MIG_SEQ_TABLE";
  public static final String CYCLE_I = "CYCLE_I";
  public static final String CACHE = "CACHE";
  public static final String ORDER_I = "ORDER_I";

  public static final String CURRVAL = "CURRVAL";
  public static final String NEXTVAL = "NEXTVAL";
  public static final String CURRENT_SCHEMA = "current_schema()";
  public static final String CURRENT_USER = "current_user";
  /**
   * The lazy prefix stops at the first run of single quotes that is followed, after optional
   * whitespace, by a semicolon: in "x = 'abc';" group 1 is the final "'".
   */
  public static final String SINGLE_QUOTE_PATTERN = ".*?(\\'{1,})\\s*;";
  public static final String USERENV = "USERENV";

  public static final String MIG_ORA_EXT_SCHEMA_DOT = "MIG_ORA_EXT.";
  public static final String ANALYZE = "ANALYZE";

  public static final String MIG_PKG_VAR_TABLE = "MIG_PKG_VARIABLES";
  public static final String PACKAGE_COL = "PACKAGE";
  public static final String SPEC_OR_BODY = "SPEC_OR_BODY";
  public static final String VARIABLE = "VARIABLE"; // VARIABLE COLUMN
  public static final String TYPE = "TYPE";
  public static final String CONSTANT_IND = "CONSTANT_I";
  public static final String VALUE = "VALUE";
  public static final String MIG_ORA_SET_FUNCTION = "MIG_FN_SET_PKG_VARIABLE";
  public static final String MIG_ORA_GET_FUNCTION = "MIG_FN_GET_PKG_VARIABLE";
  public static final String DBMS_SESSION_SET_CONTEXT = "DBMS_SESSION.SET_CONTEXT";
  public static final String SYS_CONTEXT = "SYS_CONTEXT";
  public static final String MIG_PV_VAL = "MIG_PV_VAL_DUMMY";
  public static final String PKG_VAR = "PKG_VAR";
  public static final String INTERVAL = "INTERVAL";


  // ************* Numel constants starts here ************* //

  public static final int ZERO = 0;
  public static final int ONE = 1;
  public static final int TWO = 2;
  public static final int THREE = 3;
  public static final int FOUR = 4;
  public static final int FIVE = 5;
  public static final int SIX = 6;
  public static final int SEVEN = 7;
  public static final int EIGHT = 8;
  public static final int NINE = 9;
  public static final int TEN = 10;
  public static final int TWENTY = 20;
  public static final int ELEVEN = 11;
  public static final int TWELVE = 12;
  public static final int FIFTEEN = 15;
  public static final int THIRTEEN = 13;
  public static final int SIXTEEN = 16;
  public static final int FOURTEEN = 14;
  public static final int SEVENTEEN = 17;
  public static final int NINETEEN = 19;
  public static final int TWENTYONE = 21;
  public static final int THIRTYFOUR = 34;
  public static final int SIXTYFOUR = 64;
  public static final int NINETYONE = 91;
  public static final int NINETYSIX = 96;
  public static final int ONETWOTHREE = 123;
  public static final int HUNDRED = 100;
  public static final int THOUSAND = 1000;
  public static final int BT_INDEX = 2000;
  public static final int ET_INDEX = 3000;
  public static final int IF_INDEX = 10000;
  public static final int ONE_KB = 1024;
  public static final int COLLECTION_SIZE_INITIALIZER = 10;
  public static final int CHARACTER_LIMIT_SIZE = 65535;
  public static final int MDIFF_SIZE_LIMIT = 4096;

  // Invalid Index position
  public static final int INVALID_INDEX = -1;

  // Default MaxValue and Default MinValue of GaussDB
  // 2^63-1
  public static final String MAXVALUEOF_GAUSS = "9223372036854775807";
  /**
   * Both this value and DEFAULT_SEQ_NEGATIVEMINVALUE are far outside the range of long, so
   * Long.parseLong throws NumberFormatException on them and BigInteger or BigDecimal is needed.
   * MAXVALUEOF_GAUSS above equals Long.MAX_VALUE and does parse.
   */
  public static final String DEFAULT_SEQUENCE_MAXVALUE = "999999999999999999999999999";
  public static final String DEFAULT_SEQ_NEGATIVEMINVALUE = "-99999999999999999999999999";

  public static final String REGEXPINSTR = "REGEXP_INSTR";
  public static final String REGEXPREPLACE = "REGEXP_REPLACE";
  public static final String REGEXPSUBSTR = "REGEXP_SUBSTR";
  public static final String COMMENT_PAT = "\\/\\*.*?\\*\\/";
  // Covers the case - Time 'xx:xx:xx.xx' Hour to second
  public static final String TERADATA_TIME_INTERVAL =
      "(?i)(?<!\\w)time\\s+(?:(?:#S#\\d+#E#\\s*)*)(\\'[0-9 :.]+\\')\\s*((?:#S#\\d+#E#\\s*)*)hour\\s+(?:(?:#S#\\d+#E#\\s*)*)to\\s+(?:(?:#S#\\d+#E#\\s*)*)second(?!\\w)";

  public static final String CURRENT_DATE = "CURRENT_DATE";
  public static final String NUMBER = "number";

  public static final String MIGRATE_LOCK = "tdMigrateLOCKOption";
  public static final String MIGRATE_CHECK = "tdMigrateVIEWCHECKOPTION";
  public static final String MIGRATE_CHARSET = "tdMigrateCharsetCase";
  public static final String MIGRATE_DEFAULT_CHARSET = "default_charset";
  public static final String PERL_SQLLANG = "SQL_LANG";

  public static final String DATA_TYPE = "data_Type";
  public static final String TITLE = "title";

  public static final String UNICODE = "UNICODE";



  public static final String GRAPHIC = "GRAPHIC";

  public static final String REMOVE = " ~REM~OVE~ ";

  public static final String COMMIT = "COMMIT";
  public static final String START_TRANS = "START TRANSACTION";

  public static final String FUNC_CAST_AS_INT = "mig_td_ext.mig_fn_castasint";

  public static final String EXTRACT = "EXTRACT";
  public static final String DATE_SUB_PATTERN = "~DT~SB~PTRN~";

  public static final String EXTRACT_SUB_PATTERN = "~EXT~SB~PTRN~";
  public static final String FROM_SUB_PATTERN = "~FRM~SB~PTRN~";
  public static final String FUNC_CAST_AS_INT_PATTERN = "mig_fn_castasint";
  public static final String ZERO_STR = "0";
  public static final String PCTFREE_STR_ZERO = "PCTFREE 0";
  public static final String EIGHT_STR = "PCTFREE 8";
  public static final String FUNC_DBC_TABLES = "mig_td_ext.vw_td_dbc_tables";
  public static final String FUNC_DBC_INDICES = "mig_td_ext.vw_td_dbc_indices";

  /**
   * With String.matches this is true when "indextype" appears anywhere on a single-line input, in
   * any case. INDEXTYPE_PQ below is narrower: it needs a leading "and", whitespace after IN, and
   * exactly the list Q,P or P,Q, so "IN('Q','P')" with no space, or "IN ('Q')", does not match.
   */
  public static final String INDEXTYPE = "(?i).*indextype.*";
  // Covers the cases like - AND indextype IN ('Q','P') or AND indextype IN ( 'P' , 'Q')
  public static final String INDEXTYPE_PQ =
      "(?i)and\\s+indextype\\s+IN\\s+(?:(?:\\(\\s*\\'\\s*Q\\s*\\'\\s*\\,\\s*\\'\\s*P\\s*\\'\\s*\\))|(?:\\(\\s*\\'\\s*P\\s*\\'\\s*\\,\\s*\\'\\s*Q\\s*\\'\\s*\\)))";
  public static final String USING_CAP = "USING";
  public static final String RECORD = "record";
  public static final String CURSOR = "CURSOR";
  public static final String SQLERRM = "SQLERRM";
  public static final String REF = "REF";
  public static final String PLSQL_COLLECTION_CONFIG_PARAM = "plsqlCollection";
  public static final String VARRAY = "_VARRAY";
  public static final String OF = "OF";
  public static final String VARRAY_STR = "VARRAY";
  public static final String VARRAY_VAR = "_VARRAYVAR";
  public static final String MIG_ORA_CTE_JOIN_ALIAS = "mig_ora_cte_join_alias";
  public static final String MIG_ORA_CTE_SQ_TAB = "mig_ora_cte_sq_tab";
  public static final String MIG_ORA_CTE_TAB_ALIAS = "mig_ora_cte_tab_alias";
  public static final String MIGORA_CTE = "migora_cte";
  public static final String MIG_ALIAS = "MIG_ROW_ALIAS";

  public static final String STR_THIRTY_EIGHT = "38";
  public static final String NONE = "none";
  public static final String LOCALTABLE = "localtable";

  public static final String FORCE = "FORCE VIEW";

  public static final String SYNONYM = "_SYNONYM";
  public static final String BINARY_INTEGER = "BINARY_INTEGER";
  public static final String VARRAYSIZE = "varraySize";
  public static final String DIVISION_BY_ZERO = "DIVISION_BY_ZERO";
  public static final String PLS_INTEGER = "PLS_INTEGER";
  public static final String OBJECT = "OBJECT";

  public static final String INVALID_PARAMETER_VALUE = "INVALID_PARAMETER_VALUE";

  public static final String MIG_REC = "mig_rec";
  public static final String MIG_REC_IDX = "mig_rec_idx";
  /**
   * Carries a space on each side; COLON_EQUAL_NO_SPACE further down has the bare operator.
   */
  public static final String COLON_EQUAL = " := ";
  public static final String LOOP = "LOOP";

  public static final String EXIT_WHEN = "EXIT WHEN";
  public static final String NOT_FOUND = "%NOTFOUND";
  public static final String COUNT = "COUNT";

  public static final String OPEN = "OPEN";
  public static final String MIG_REF_CUR = "MIG_REF_CUR";
  public static final String FOR = "FOR";

  public static final String FETCH = " FETCH";
  public static final String CLOSE = "CLOSE";
  public static final String SYS_REFCURSOR = "SYS_REFCURSOR";
  public static final String BEGIN = "BEGIN";
  public static final String BULK_CAPS = "BULK";
  public static final String SELECT_CAPS = "SELECT";
  public static final String VAR_TYPE = "vartype";
  public static final String VAR_VAL = "varval";
  public static final String VAR_NAME = "varname";
  public static final String RECORD_DATATYPE = "RECORD_DATATYPE";
  public static final String VARRAYOBJECTSIZE = "varrayObjectSize";
  public static final String DATATYPE = "DATATYPE";
  public static final String SYS_SET_CONTEXT = "sys_set_context";
  public static final String PKG_VARIABLE = "pkgvariable";
  public static final String DOUBLE_NEGATE = "~~";
  public static final String ROWTYPE = "ROWTYPE";
  public static final String RUNTIME_EXEC_IND = "RUNTIME_EXEC_I";

  public static final String ACTIVITYCOUNT_DECLARE_TAB = "v_verify";
  public static final String TERADATA_UTILITIES = "terdataUtilities";
  public static final String RANGE = "range";
  public static final String MODIFY = "modify";
  public static final String FUNCTIONSTR = "FUNC";
  public static final String RETURN = "RETURN";
  public static final String ORA_HASH = "ORA_HASH";
  public static final String DEFAULT_STAT = "default_statistics_target";
  public static final String RESET = "RESET";
  public static final String MIG_PROC_OR_FUNC = "_MIG_PROC";
  public static final String UNIQUECONSFORPARTITION = "uniqueConsForPartitonedTable";
  public static final String COMMENT_PARTITION = "comment_partition";
  public static final String NO_LOGGING = "nologging";
  public static final String USER_NAME = "USER_NAME";

  // initial string buffer size.
  public static final int STRING_BUFFER_INIT = 128;

  public static final String BTEQ = "BTEQ";

  /**
   * BLOGIC_SEPARATOR_PATTERN accepts this text, because it allows whitespace between the semicolon
   * and the slash.
   */
  public static final String END_SEMICOLON_WITH_SLASH = "END; /";
  public static final String USERNAME = "username";
  public static final String USENAME = "usename";
  public static final String CLIENT_SYSTEM_USERID = "clientsystemuserid";
  public static final String CLIENT_IP_ADDRESS = "clientipaddress";
  public static final String CLIENT_PROGRAMME = "clientprogramname";
  public static final String CLIENT_ADDR = "client_addr";
  public static final String APPLICATION_NAME = "application_name";

  public static final String GAUSS100 = "GaussDBT";
  public static final String TARGETDB = "TargetDB";
  public static final String PCTFREE = "PCTFREE";
  public static final String SMALL_INT = "smallint";
  public static final String BIG_INT = "bigint";
  public static final String WITH_DATA = " with data ";
  public static final String GAUSS200 = "";
  public static final String HEX_REPLACE = "E'\\x7E'";
  public static final String START = " start ";
  public static final String EVERY = " every ";
  public static final String DAY = " day ";
  public static final String CASE_PARTITION = "tdMigrateCASE_N";
  public static final String RANGE_PARTITION = "tdMigrateRANGE_N";

  public static final String EIGHTY_STR = "PCTFREE 80";
  public static final String CURRENT_TIME = "CURRENT_TIME";
  public static final String TIME = "TIME";
  public static final String CURRENT_TIME_ELEMENT = "__MIG_TD_CUR_TIME_PLACE_HOLDER__";
  public static final String SCHEMA_WITH_QUERY = "Schema with Query";
  /**
   * Captures a numbered quote marker such as "##QUOTE##7#" in group 1.
   */
  public static final String QUOTE_PATTERN = "(##QUOTE##\\d+#)";
  /**
   * Holds the same regex as COMMENT_HASH_NUM and captures markers such as "##COMMENT##4#", whose
   * prefix is COMMENT_HASH.
   */
  public static final String COMMENT_PATTERN = "(##COMMENT##\\d+#)";
  public static final String INFORMATIONSCHEMA = "information_schema.columns";
  public static final String TABLE_NAME = "table_name";
  public static final String LOWER = "LOWER";
  public static final String COMMENT_HASH = "##COMMENT##";
  public static final String COMMENT_HASH_NUM = "(##COMMENT##\\d+#)";
  public static final String UPPER_OPENBRACES = "UPPER(";
  public static final String RPAD_OPENBRACES = "RPAD(";
  public static final String LENGTH_OPENBRACES = "LENGTH(";
  public static final String COLON_EQUAL_NO_SPACE = ":=";
  public static final String NLS_DATABASE_PARAMETERS = "nls_database_parameters";
  public static final String NLS_SESSION_PARAMETERS = "nls_session_parameters";
  public static final String EXCEPTION_INIT = "exception_init";
  public static final String DBMS_LOCK_RELEASE = "dbms_lock.release";
  public static final String RELEASE_LOCK = "Release_Lock";
  public static final String DBMS_LOCK_REQUEST = "dbms_lock.request";
  public static final String GET_LOCK = "Get_Lock";
  public static final String CONSTANT = "constant";
  public static final String PKG_TYPE_REFCUR = "pkg_type.refcur";
	public static final String TABLESPACE = "TABLESPACE";
	public static final String MSEQ = "mseq_";
  public static final String DATE_FUNCTION = "mig_db2_ext.mig_db2_fn_date";


	/**
	 * The marker is itself a block comment, so COMMENT_PAT matches it in full.
	 */
	public static final String ANONYMOUS_BLCK = "/*~#~AnonymousBlock~#~*/";

	public static final String GAUSSDBA = "gaussDBA";
	public static final String GAUSSDB = "gaussdb";
	public static final String TRIGGER = "TRIGGER";

}
