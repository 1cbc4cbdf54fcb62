/*
 * Holds the regular-expression sources and a few plain literal strings used to recognise and take
 * apart SQL and procedural SQL text: table, index, type and sequence DDL, partition and storage
 * clauses, constraints, query parts such as joins, rownum filters and group by, and package,
 * procedure and exception blocks. Only String fields are declared, which Java makes public static
 * final, with no methods or mutable state. Most patterns spell word boundaries as (?<!\w) and
 * (?!\w) and turn on case-insensitivity with a leading (?i). Those without it match
 * case-sensitively unless compiled with CASE_INSENSITIVE. None sets DOTALL inline, so each . stops
 * at a line break unless the caller adds that flag. Several patterns allow marker tokens such as
 * #s#<digits>#e#, ##QUERY##<digits># and ##QUOTE##<digits># inside the text.
 */
package com.huawei.db.migration.util;

public interface OraclePropertyConstants {

    String PKG_VAR_PATTERN = "(?i)(\\w+)\\s+(\\/?\\*?\\s*constant\\s*\\*?\\/?\\s+)?(.*?)((?::=\\s*|default\\s+)(.*)|;)";
    /**
     * Shaped for a whole-string matches() check; a listed function counts even after a dot, so
     * "seq.NEXTVAL" matches because the lookbehind only rejects a word character.
     */
    String EXP_IND_FUN = "(?i).*(?<!\\w)(SYSDATE|CURRENT_DATE|TIMESTAMP|LOCALTIMESTAMP|NEXTVAL|CURRVAL"
            + "|CURRENT_TIMESTAMP|DBTIMEZONE|SESSIONTIMEZONE|SYSTIMESTAMP)(?!\\w).*";
    String SYSTEM_TBL = "DUAL";
    String JOIN_PATTERN = "(?i).*(?<!\\w)JOIN(?!\\w).*";
    /**
     * Group 1 is the join kind, group 2 an optional " outer" and group 3 the first word after
     * join; "left outer join emp" gives left, " outer", emp, while "join s.emp" yields only "s" in
     * group 3.
     */
    String CHECK_JOIN_PATTERN = "(?i)(?<!\\w)(join|left|right|outer|inner|cross|full)(\\s+outer)?\\s+join\\s+(\\w+)";
    /**
     * Group 1 is the aggregate call and group 2 the over clause, each cut at its first ")";
     * "COUNT(DISTINCT a) over (partition by b)" gives "COUNT(DISTINCT a)" and "partition by b", so
     * nested parentheses in either part end the group early.
     */
    String ANALYTIC_DISTINCT_PATTERN = "(?i)((?:COUNT|MIN|MAX|AVG|SUM|STDDEV)\\s*\\(\\s*DISTINCT\\s+.*?\\))"
            + "\\s*over\\s*\\((.*?)\\)";
    String GROUPBY_PATTERN = "(?i).*(?<!\\w)group\\s+by(?!\\w).*";
    String GROUPBY_HAVING_PATTERN = "(?i)((?<!\\w)(group\\s+by|having)\\s+.*)";
    String RATIOTOREPORT_PATTERN = "(?i)(?<!\\w)(RATIO_TO_REPORT\\s*\\(.*)";
    /**
     * Group 1 is "USERENV(" when it is not directly after one of the listed keywords plus one
     * whitespace character, a dot, a word character or "#"; the lookbehind checks only the single
     * character before, so two spaces after "function" no longer exclude it.
     */
    String USERENV_FUNCTION_PATTERN = "(?i).*?(?<!function\\s|procedure\\s|table\\s|insert\\sinto\\s|update\\s|"
            + "view\\s|\\.|\\w|#)(USERENV\\s*\\()";
    String ALTER_SESSION_PATTERN = "(?i).*(alter\\s+session\\s+(?:ADVISE\\s+(?:COMMIT|ROLLBACK|NOTHING)|"
            + "CLOSE\\s+DATABASE\\s+LINK|(?:ENABLE|DISABLE)\\s+(?:RESUMABLE|COMMIT\\s+IN\\s+PROCEDURE|"
            + "GUARD|PARALLEL\\s+(?:DML|DDL|QUERY))|FORCE\\s+PARALLEL\\s+(?:DML|DDL|QUERY)).*)";
    /**
     * Group 1 is the possibly schema-prefixed type name, group 2 its last part and group 3 the
     * attribute list; the lazy group 3 runs to the ")" directly before ";", so "CREATE TYPE t AS
     * OBJECT (a NUMBER, b VARCHAR2(10));" gives "a NUMBER, b VARCHAR2(10)".
     */
    String OBJECT_CT = "(?i).*CREATE\\s+.*?(?<!\\w)TYPE\\s+.*?((?:\"?\\w*\\.)?"
            + "(\"?\\w+\"?)).*?(?:I|A)S\\s+OBJECT\\s*\\((.*?)\\)\\s*;";
    /**
     * Group 1 is any text before CREATE, group 2 the type name, group 3 the element type before an
     * optional "/" and the first ";", and group 4 the rest; "CREATE TYPE num_list AS TABLE OF
     * NUMBER;" gives "num_list" and "NUMBER".
     */
    String AS_TABLE_VARRAY_CT = "(?i)(.*)CREATE\\s+.*?(?<!\\w)TYPE\\s+.*?(\"?\\w*\"?\\.?\"?\\w+\"?).*?"
            + "(?:IS|AS)\\s+(?:TABLE|VARRAY\\s*\\(\\s*\\d+\\s*\\))\\s+OF\\s+(.*?)\\/?;(.*)";
    String AS_TABLE_VARRAY_SPEC = "(?i)(?<!\\w)TYPE\\s+.*?(\"?\\w*\"?\\.?\"?\\w+\"?)"
            + ".*?(?:IS|AS)\\s+(?:TABLE|VARRAY\\s*\\(\\s*\\d+\\s*\\))\\s+OF\\s+(.*?)\\/?;(.*)";
    /**
     * Group 1 is the possibly schema-prefixed table name, group 2 its bare name and group 3
     * everything after "partition by range" up to the first ";".
     */
    String CREATE_TABLE_PARTITION = "(?i)(?<!\\w)CREATE(?!\\w).*?(?<!\\w)TABLE(?!\\w).*?"
            + "((?:\\w*\\.)?(\\w+)).*?partition\\s+by\\s+range(.*?);";
    String CREATE_INDEX_PARTITION = "(?i)(?<!\\w)CREATE(?!\\w).*?(?<!\\w)INDEX(?!\\w).*?"
            + "\\w+.*?(?<!\\w)on\\s+(\\w*\\.?\\w+).*?;";
    String CREATE_INDEX_PART_LOCAL = "(?i)(?<!\\w)CREATE(?!\\w).*?(?<!\\w)INDEX(?!\\w).*?"
            + "\\w+.*?(?<!\\w)on\\s+(\\w*\\.?\\w+).*?(?<!\\w)LOCAL(?!\\w).*?;";
    String CREATE_TABLE_PRIMARY = "(?i)(?<!\\w)CREATE(?!\\w).*?(?<!\\w)TABLE(?!\\w).*?"
            + "(\\w*\\.?\\w+).*?;";
    /**
     * Group 1 is the table, group 2 the primary key or unique clause with its column list and
     * group 3 an optional tablespace clause; "alter table emp add constraint pk primary key (id)
     * using index tablespace ts1 " gives "emp", "constraint pk primary key (id)" and "using index
     * tablespace ts1 ". Group 3 needs whitespace after the tablespace name, so "ts1;" leaves it
     * null. The tempered (?:(?!add).) tokens keep a second "add" out of the first two groups.
     */
    String ALTER_TABLE_PRIMARY = "(?i).*alter.*(?<!\\w)table\\s+(\\w*\\.?\\w+)(?:(?!add).)*?"
            + "(?:(?<!\\w)add(?!\\w))?\\s*\\(?((?:(?!add).)*?"
            + "(?:(?<!\\w)primary\\s+key(?!\\w)|(?<!\\w)unique(?!\\w))\\s*\\(.*?\\))\\s*"
            + "((?<!\\w)using\\s+index\\s+tablespace\\s+\\w+\\s+)?";
    String PCTINCREASE_PATTERN = "(?i)(?<!\\w)PCTINCREASE\\s+\\d+";
    String TABLE_IDENTIFIER = "(?i).*(?<!\\w)(?:create|alter).*?(?<!\\w)"
            + "(?:table|index|unique\\s+index)(?!\\w).*";
    String SEQENCE_IDENTIFIER = "(?i).*(?<!\\w)create(?!\\w).*(?<!\\w)sequence(?!\\w).*";
    String NOLOGGING_PATTERN = "(?i)(?<!\\w)nologging(?!\\w)";
    /**
     * No (?i), so "into" and the stop words match lowercase only unless compiled
     * case-insensitively; group 1 is the target text and group 2 the "when", "else" or end of
     * input that stops it.
     */
    String INTO_FINDERPATTERN = "(?<!\\w)into\\s+(.*?)(?<!\\w)(when\\s*|else\\s+|$)";
    String PARTITIONBYLISTPATTERN = "(?i)(?<!\\w)(partition\\s+by\\s+list\\s*\\(.*?)(as\\s*\\(##QUERY##\\d+#\\)|;|$)";
    String PARTITIONBYHASHPATTERN = "(?i)(?<!\\w)(partition\\s+by\\s+hash\\s*\\(.*?)(as\\s*\\(##QUERY##\\d+#\\)|;|$)";
    /**
     * Group 1 runs from the partition keyword to the first terminator in group 2: an "as
     * (##QUERY##<digits>#)" marker, a ";" or the end of input.
     */
    String PARTITIONPATTERN = "(?i)(?<!\\w)(partition\\s+by\\s+(?:hash|list|range)\\s*\\(.*?)"
            + "(as\\s*\\(##QUERY##\\d+#\\)|;|$)";
    /**
     * Case-sensitive as written, so "to_date(" matches but "TO_DATE(" does not unless compiled
     * case-insensitively. The literal ending "avg\\s*?\\" joins with the next one's "(" to form
     * avg\s*?\(. An optional "(" and spaces before group 1 stay outside it, and "case" needs
     * whitespace after it rather than "(".
     */
    String ORA_FUNCTIONS_PATTERN = "(?:\\(\\s*)?((?<!\\w)case\\s+|to_date\\s*\\(|to_char\\s*\\(|lpad\\s*?\\(|"
                                   + "rpad\\s*?\\(|nvl\\s*\\(|cast\\s*?\\(|row_number\\s*\\(|COALESCE\\s*?\\(|"
                                   + "MAX\\s*?\\(|MIN\\s*?\\(|length\\s*?\\(|SUBSTR\\s*?\\(|SUM\\s*?\\(|avg\\s*?\\"
                                   + "(|count\\s*?\\(|rank\\s*?\\(|substring\\s*?\\(|lower\\s*?\\(|upper\\s*?\\(|"
                                   + "ltrim\\s*?\\(|rtrim\\s*?\\(|trim\\s*?\\(|ZEROIFNULL\\s*?\\(|NULLIFZERO\\s*?\\("
                                   + "|mod\\s*\\(|(?<!\\w)char\\s*\\(|MaxDate\\s*\\(|TRANSACCTNUM\\s*\\("
                                   + "|ABS\\s*\\(|ROWIDTOCHAR\\s*\\(|decode\\s*\\(|RATIO_TO_REPORT\\s*\\()";

    /**
     * For "CREATE GLOBAL TEMPORARY TABLE tmp_x (a INT)" group 1 is "CREATE ", group 2 "GLOBAL",
     * group 3 "TEMPORARY TABLE ", group 4 "tmp_x" and group 5 " (a INT)"; the greedy .* in group 1
     * picks the last "global" in the text.
     */
    String GLOBAL_TEMP_PATTERN =
            "(?i)((?:#s#\\d+#e#\\s*)?(?<!\\w)Create\\s+.*)"
                    + "(?<!\\w)(global)\\s+((?:#s#\\d+#e#\\s*)?temporary\\s+(?:#s#\\d+#e#\\s*)?table\\s+"
                    + "(?:#s#\\d+#e#\\s*)?)((?:\"?\\w*\"?\\.)?\"?\\w+\"?)(.*)";
    String WHEN_FINDERPATTERN = "(?<!\\w)when\\s*(.*?)(?<!\\w)(then\\s+)";
    /**
     * Each alternative is lazy, so a literal closes at its first matching quote; 'it''s' is found
     * as two pieces, 'it' and 's'.
     */
    String ORA_SINGLEQUOTE_PATTERN = "('.*?'|\".*?\"|\\$q\\$.*?\\$q\\$)";
    /**
     * Greedy groups make group 2 start at the last "select" that still has a later "from", and
     * group 3 start after the last "from".
     */
    String ROWNUMCOLPATTERN = "(?i)(.*)(?<!\\w)select\\s+(.*)(?<!\\w)from(?!\\w)(.*)";
    /**
     * Case-sensitive unless compiled otherwise; a keyword right after a double quote or followed
     * by a word character or "+" is not matched.
     */
    String ORA_UNSUPPORTED_KEYWORDS = "(?<!\\w|\")(ORGANIZATION\\s+INDEX|GROUP_ID\\s*\\()(?!\\w|\\+)";
    String STRAGG = "stragg";
    String LISTAGG = "listagg";
    String STRAGG_PATTERN = "(?i)(?<!\\w)(stragg\\s*\\(|wm_concat\\s*\\()";
    /**
     * The first alternative reaches from listagg to "within group" without crossing another
     * listagg word; the second only matches a "listagg(" opening.
     */
    String LISTAGG_PATTERN = "(?i)(?<!\\w)listagg(?:(?!\\blistagg\\b).)*?within\\s+group|(?<!\\w)listagg\\s*\\((.*?)\\s*";
    String STRINGAGG = "STRING_AGG";
    /**
     * Matches "from (" when the parenthesis does not open a select or a "#" marker.
     */
    String RPLBRACESINTBL = "(?i)((?<!\\w)from\\s*\\((?!\\s*select|\\s*#))";
    String ORACLE_CAST_TEXT_PATTERN = "(?i)select(.*?)(?<!\\w)from(?!\\w)";
    String NVL2PATTERN = "(?i)(?<!\\w)NVL2\\s*\\(";

    String ROWIDDATATYPE = "rowIdDataType";
    String KEYWORDDIGIT_PATTERN = "(?i)(?<!\\w)(?:PCTFREE|INITRANS|MAXTRANS)\\s+\\d+";
    /**
     * For "having count(*)>1 group by a order by a" group 1 is "having count(*)>1 ", group 2
     * "group by a ", group 3 "a " and group 4 "order by a"; the match needs the having clause to
     * come before group by.
     */
    String HAVING_PATTERN = "(?i)(having\\s+.*?)(group\\s+by\\s+(.*?))(order\\s+by\\s+.*|;|$)";
    String PARTITIONBY_PATTERN = "(?i)(?<!\\w)(partition\\s+by\\s+(?:list|range)\\s*\\(.*?)"
            + "(as\\s*\\(##QUERY##\\d+#\\)|(?<!\\w)local(?!\\w)|;|$)";
    /**
     * Group 2 is the select list, group 3 the from text, group 4 predicates before rownum, group 5
     * the rownum predicate, group 7 the operator, group 8 the bound, groups 9 and 10 between
     * bounds and group 11 the trailing clause. For "select a from t where rownum <= 10;" group 7
     * is "<=", group 8 "10" and group 11 ";"; "<=" is listed before "<", so the longer operator is
     * taken.
     */
    String ROWNUM_PATTERN = "(?i)((?<!\\w)select\\s+(.*?)(?<!\\w)from(?!\\w)(.*?)where\\s(.*?)?(?<!\\w)" +
            "((?:\\w*\\()?\\s*rownum\\s*\\)?\\s*((=|<=|>=|<|>)\\s*(.*?)|between(.*?)and(.*?)))" +
            "(and.*|group\\s+(?:#s#\\d+#e#\\s*)?by\\s+.*|having\\s+(?:#s#\\d+#e#\\s*)?by\\s+.*|" +
            "order\\s+(?:#s#\\d+#e#\\s*)?by\\s+.*|$|;|\\s*union\\s*all\\s*.*?|minus.*?))";
    String ROWNUMINEXTENDEDPATTERN = "(?i)group\\s+by\\s+(cube|rollup|grouping\\s+sets)";
    String ORA_MAJOR_MAPPERS_PATTERN = "(?<!\\w)insert(?!\\w)|(?<!\\w)Merge(?!\\w)";
    String ORA_MAJOR_MAPPERS = "Merge|Insert";
    /**
     * Matches a "commit;" or "rollback;" statement, with an optional "work" before the semicolon
     * of rollback.
     */
    String TX_PATTERN = "(?i)(?<!\\w)(commit\\s*;|rollback\\s*(?:work\\s*)?;)";
    /**
     * Group 1 runs lazily from "exception when" to the first "end" not followed by " if", " loop"
     * or a word character; "exception when others then null; end;" gives "exception when others
     * then null; ".
     */
    String EXCEPTION_PATTERN = "(?i)((?<!\\w)exception\\s+when\\s+.*?(?<!\\w))end(?!\\s+if(?!\\w+)|\\s+loop(?!\\w+)|\\w+)";
    /**
     * Group 1 ends lazily at the first ";", ",", ")" or whitespace, so "tablespace users;" gives
     * "tablespace users".
     */
    String TABLESPACE = "(?i)(?<!\\w)(tablespace\\s+.*?)(;|,|\\)|\\s)";

    String SCHEMA_NAME_IDENTIFIER = "(?i)(?<!\\w)(?:Create|alter)\\s+.*(?<!\\w)(?:index|table)\\s+.*?(\\w*\\.)?\\w+.*";
    String ONCOMMIT_DELETE_TEMPPATTERN = "(?<!\\w)on\\s+commit\\s+(delete)\\s+rows";
    /**
     * Group 1 is the header up to declare or the first as/is, group 2 the declarations and group 3
     * the text from begin on. The declare alternative is tried first, so any later "declare" wins
     * over an earlier "is". For "procedure p is x int; begin null; end;" the groups are "procedure
     * p is", " x int; " and "begin null; end;".
     */
    String BLOGIC_PATTERN = "(?i)(.*?(?<!\\w)declare|.*?(?<!\\w)(?:as|is)(?!\\w))(?!\\w)(.*?)((?<!\\w)begin(?!\\w).*)";
    String CREATE_TYPES_PATTERN = "(?i)((?<!\\w)type\\s+(\\w+)\\s+(?:is|as)\\s+table\\s+of\\s+(\\w+(?:\\(.*?\\))?)(.*?);)";
    /**
     * Group 3 is greedy, so it ends at the last ")" in the text and group 4 takes that ")" onward;
     * "create table t (a int, b number(5));" gives "create table t (", "a int, b number(5)" and
     * ");".
     */
    String CREATE_ALTER_IDENTIFIER = "(?i)((.*create\\s+table.*?\\(|.*alter\\s+table.*(?<!\\w)(?:add|modify)\\s*\\())(.*)(\\).*)";
    String ALTER_FOREIGN_KEY =  "(?i).*alter(?!\\w).*(?<!\\w)(references|foreign\\s+key)(?!\\w).*";
    String CONSTRAINT_FOREIGN_PAT = "(?i)CONSTRAINT\\s+.*FOREIGN\\s+key.*?(?<!\\w)references\\s+.*";
    String FOREIGN_KEY_PAT = "(?i).*FOREIGN\\s+key.*(?<!\\w)references\\s+.*";
    String CONSTRAINT_REFERENCES = "(?i).*CONSTRAINT\\s+.*\\s+references\\s+.*";
    String REFERENCES = "(?i).*\\s+references\\s+.*";
    String REFERENCES_PAT = "(?i)(?<!\\w)(REFERENCES)(?!\\w)";
    String CONSTRAINT_PAT = "(?i)(?<!\\w)(CONSTRAINT)(?!\\w)";
    String FOREIGN_PAT = "(?i)(?<!\\w)(FOREIGN\\s+key)(?!\\w)";
    String PARALLEL_ENABLE_FN =  "(?i)(?<!\\w)parallel_enable\\s*\\(";
    String PARALLEL_ENABLE =  "parallel_enable";
    String INDEX_PAT =  "(?i)(?<!\\w)index(?!\\w).*";
    /**
     * The lookahead rejects LONG before RAW, so this and the next pattern never match the same
     * word.
     */
    String LONG_DATATYPE_PATTERN =  "(?i)(?<!\\w)LONG(?!\\s+RAW|\\w)";
    String LONG_RAW_DATATYPE_PATTERN =  "(?i)(?<!\\w)LONG\\s+RAW(?!\\w)";
    String REPLACE_FUNCTION_PATTERN = "(?i)(?<!function\\s|procedure\\s|table\\s|insert\\sinto\\s|update\\s|view\\s|"
            + "\\.|\\w)(replace\\s*\\()";
    String RETURN_PAT = "(?i).*?((?<!\\w)return(?!\\w)).*";
    String DBMS_LOB_CREATETEMPORARY = "(?i)(DBMS_LOB\\.CREATETEMPORARY.*?;)";
    /**
     * Group 1 is the whole call with its ";", group 2 the argument inside the parentheses without
     * surrounding spaces.
     */
    String DBMS_LOB_FREETEMPORARY = "(?i)(DBMS_LOB\\.FREETEMPORARY\\s*\\(\\s*(.*?)\\s*\\)\\s*;)";
    String COMPARE_FUNCTION_PATTERN = "(?i).*?(?<!function\\s|procedure\\s|table\\s|insert\\sinto\\s|update\\s|"
            + "view\\s|\\.|\\w|#)((?:sys.dbms_lob.compare|dbms_lob.compare)\\s*\\()";
    String LASTDAY_FUNCTION_PATTERN = "(?i).*?(?<!function\\s|procedure\\s|table\\s|insert\\sinto"
            + "\\s|update\\s|view\\s|\\.|\\w|#)(LAST_DAY\\s*\\()";
    String REGEXPINSTR_FUNCTION_PATTERN = "(?i)(?<!function\\s|procedure\\s|table\\s|insert\\sinto"
            + "\\s|update\\s|view\\s|\\.|\\w|#)(REGEXP_INSTR\\s*\\()";
    String REGEXPREPLACE_FUNCTION_PATTERN = "(?i)(?<!function\\s|procedure\\s|table\\s|insert\\sinto"
            + "\\s|update\\s|view\\s|\\.|\\w|#)(REGEXP_REPLACE\\s*\\()";
    String REGEXPSUBSTR_FUNCTION_PATTERN = "(?i)(?<!function\\s|procedure\\s|table\\s|insert\\sinto"
            + "\\s|update\\s|view\\s|\\.|\\w|#)(REGEXP_SUBSTR\\s*\\()";
    String CLOB_PATTERN = "(?i)(?<!\\w|\\.)TO_CLOB\\s*\\(";
    String MODIFY_ALTER_FOREIGN = "(?i)((?<!\\w)CONSTRAINT\\s+.*\\s+references\\s+.*|(?<!\\w)references(?!\\w).*);";
    String MODIFY_CHECK = "(?i).*(?<!\\w)modify(?!\\w).*";
    String LIST_SUBPARTITION = "(?i)(?<!\\w)(SUBPARTITION\\s+BY\\s+LIST)(?!\\w)";
    String HASH_SUBPARTITION = "(?i)(?<!\\w)(SUBPARTITION\\s+BY\\s+HASH)(?!\\w)";
    String RANGE_WITH_INTERVAL = "(?i)PARTITION\\s+BY\\s+RANGE(?:.*?)INTERVAL\\s*\\(?\\s*(?:NUMTODSINTERVAL|NUMTOYMINTERVAL)\\(";
    String RANGE_SUBPARTITION = "(?i)(?<!\\w)(SUBPARTITION\\s+BY\\s+RANGE)(?!\\w)";
    String LIST_MATCHES = "(?i).*(?<!\\w)PARTITION\\s+BY\\s+LIST(?!\\w).*";
    String HASH_MATCHES = "(?i).*(?<!\\w)PARTITION\\s+BY\\s+HASH(?!\\w).*";
    String PARTITION_MATCHES = "(?i).*(?<!\\w)PARTITION\\s+BY\\s+(?:LIST|HASH|RANGE)(?!\\w).*";
    String RANGE_MATCHES = "(?i).*(?<!\\w)PARTITION\\s+BY\\s+RANGE(?!\\w).*";
    String SUBPARTITION_NUMBER = "(?i)(?<!\\w|\\/\\*)(SUBPARTITIONS\\s+\\d+\\s*)(?!\\w)";
    String SUBPARTITIONS_STORE_IN = "(?i)(?<!\\w)(SUBPARTITIONS\\s+\\d+\\s+STORE\\s+IN\\s+\\w+)";
    String SUBPARTITIONS_STORE = "(?i)(?<!\\w)(SUBPARTITIONS\\s+\\d+\\s+STORE\\s+IN\\s*\\()";
    String SUBPARTITION_TEMPLATE = "(?i)(?<!\\w)(SUBPARTITION\\s+TEMPLATE)(?!\\w)";
    String SUBPARTITION = "(?i)(\\(\\s*SUBPARTITION)(?!\\w)";
    String SUBPART_LIST_MATCHES = "(?i).*(?<!\\w)SUBPARTITION\\s+BY\\s+LIST(?!\\w).*";
    String SUBPART_HASH_MATCHES = "(?i).*(?<!\\w)SUBPARTITION\\s+BY\\s+HASH(?!\\w).*";
    String SUBPART_RANGE_MATCHES = "(?i).*(?<!\\w)SUBPARTITION\\s+BY\\s+RANGE(?!\\w).*";
    /**
     * Every text matching this range form also matches ALTER_SUBPART_LIST below, since VALUES
     * followed by whitespace passes its (?!\w); only checking this one first tells the two apart.
     * The same holds for ALTER_RANGE_PARTITION and ALTER_LIST_PARTITION.
     */
    String ALTER_SUBPART_RANGE = "(?i).*?(?<!\\w)SUBPARTITION\\s+\\w+\\s+VALUES\\s+LESS\\s+THAN(?!\\w).*";
    String ALTER_SUBPART_LIST = "(?i).*?(?<!\\w)SUBPARTITION\\s+\\w+\\s+VALUES(?!\\w).*";
    String ALTER_TABLE_PARTITION = "(?i).*?(?<!\\w)alter(?!\\w).*?(?<!\\w)table(?!\\w).*?(?<!\\w)add\\s+partition(?!\\w).*";
    String ALTER_RANGE_PARTITION = "(?i).*?(?<!\\w)add\\s+partition\\s+\\w+\\s+values\\s+less\\s+than(?!\\w).*";
    String ALTER_LIST_PARTITION = "(?i).*?(?<!\\w)add\\s+partition\\s+\\w+\\s+values(?!\\w).*";
    String MONTHS_BETWEEN_PATTERN = "(?i).*?(?<!function\\s|procedure\\s|table\\s|insert\\sinto\\s|update\\s|"
            + "view\\s|\\.|\\w|#)(MONTHS_BETWEEN\\s*\\()";
    /**
     * Group 1 is the call up to the first "over (", which group 2 holds.
     */
    String RATIO_TO_REPORT_PATTERN = "(?i)(?<!\\w)(RATIO_TO_REPORT\\s*\\(.*?)(over\\s*\\()";
    String AGG_COLS_PATTERN = "(?i).*(?<!\\w)(MAX|MIN|SUM|AVG|COUNT|STDDEV)\\s*\\(.*";
    /**
     * The leading greedy .* selects the last "create ... package body"; group 3 is the package
     * name, group 4 an optional as/is and group 5 the lazy text up to the first function, begin or
     * procedure keyword.
     */
    String PACKAGE_IDENTIDIER = "(?i).*(create\\s+(or\\s+replace\\s+)?package\\s+body\\s+(\"?\\w*\"?\\.?\"?\\w+\"?)\\s+"
            + "((?:(?<!\\w)as|(?<!\\w)is)\\s+)?(.*?))(?<!\\w)(function|begin|procedure)(?!\\w)";
    String PACKAGE_SCHEMA_IDENTIFIER = "(?i).*create\\s+(?:or\\s+replace\\s+)?package\\s+(\"?\\w*\"?\\.?\"?\\w+\"?)"
                                       + "\\s+(?:(?<!\\w)as|(?<!\\w)is)\\s+?(.*)";
    /**
     * Group 1 is one routine from its keyword up to the next procedure or function keyword or end
     * of input. "function" counts only with whitespace or a string edge on both sides, so
     * "function(" does not start a routine.
     */
    String FUNCTION_IDENTIFIER = "(?i)((?:(?<!\\w|\\.)procedure(?!\\w)|(?<=\\s|^)function(?=\\s|$)).*?)"
                                 + "(?:(?<!\\w|\\.)procedure(?!\\w)|(?<=\\s|^)function(?=\\s|$)|$)";
    String BEGIN_PATTERN = "(?i)(?<!\\w)begin(?!\\w)";
    String PACKAGE_CHECKER = "(?i).*(?<!\\w)PACKAGE(?!\\w).*";
    String PACKAGE_END = "(?i).*((?<!\\w)end(?!\\w).*)";

    /**
     * Group 1 is the last two dotted parts: "db.sch.tbl" gives "sch.tbl", and for "sch.tbl" the
     * optional prefix backs off so group 1 is still "sch.tbl".
     */
    String SCHEMA_IDENTIFIER = "(?:\"?\\w+\"?\\s*\\.)?(\"?\\w+\"?\\s*\\.\\s*\"?\\w+\"?)";
    String MAXVALUE_PATTERN = "(?i)(?<!\\w)MAXVALUE\\s+(\\d+)";
    String CREATE_SEQUENCE = "(?i).*CREATE\\s+SEQUENCE\\s+(\\w*\\.?\\w+|##QUOTE##\\d+#).*?(;|$)";
    /**
     * Group 1 is the sequence name with an optional schema and group 2 NEXTVAL or CURRVAL with an
     * optional empty "()"; "s.seq.NEXTVAL" gives "s.seq" and "NEXTVAL". The lookbehind after the
     * dot rejects any reference qualified as MIG_ORA_EXT, and the lookahead rejects an argument
     * such as "('x')".
     */
    String VAL_IN_SEQUENCE = "(?i)(\\w*\\.?\\w+)\\.(?<!MIG_ORA_EXT\\.)((?:NEXTVAL|CURRVAL)(?:\\s*\\(\\s*\\))?)(?!\\w|\\('?\\w+\\)?)";

    String REF_CURSOR_BODY_PAT = "(?i)(type\\s+(\\w+)\\s+(?:is|as)\\s+ref\\s+cursor(?!\\w).*?;)";
    String VARRAY_TABLE_PAT = "(?i)(type\\s+(\\w+)\\s+(?:is|as)\\s+(table|varray|RECORD)(?!\\w).*?;)";
    String VARRAY_TABLE_PAT_POST = "(?i)type\\s+\\w+\\s+(?:is|as)\\s+(?:table|varray\\s*\\(\\s*\\d+\\s*\\))\\s+OF\\s+(.*?)\\/?;";
    String REF_CURSOR_RETURN_PAT = "(?i)type\\s+\\w+\\s+(?:is|as)\\s+ref\\s+cursor(?!\\w)(\\s*RETURN\\s*.*?);";
    String REF_CURSOR_RPL = "SYS_REFCURSOR";
    String PACKAGE_NAME_FINDER_PAT = "(?i)(?<!\\w)package\\s+(\"?\\w*\"?\\.?\"?\\w+\"?)";
    String PACKAGE_VAR_FINDER_PAT = "(?i)(?<!\\w)package\\s+\"?\\w*\"?\\.?\"?\\w+\"?.*?(?<!\\w)(AS|IS)(?!\\w)(.*)";
    /**
     * Group 1 is a two-part name joined by "." or "#" and group 2 its first part; "procedure
     * s.pkg.p1 " gives "pkg.p1" and "pkg", and the trailing whitespace is required.
     */
    String SCHEMA_PROC_NAME_IDENTIFIER = "(?i)(?<!\\w)(?:procedure|function)\\s+(?:\\w+\\.)?((\\w+)[\\.#]\\w+)\\s+";

    String TRUNCATE_TABLE_PATTERN = "(?i)((?<!\\w)truncate\\s+table\\s*("
            + "\".*?\"\\s*.\\s*\".*?\"|\".*?\"\\s*\\.\\s*\\w+|\\w+\\s*\\.\\s*\".*?\"|\".*?\"|\\w*\\.?\\w+))";
    String TRUNCATE_CHECK_PATTERN = "(?i).*(?<!\\w)TRUNCATE(?!\\w).*";
    /**
     * The greedy .* selects the last insert; for "insert into t a values (1)" group 1 is "insert
     * into t ", group 2 "a" and group 3 " values (1)", while "insert into t values(1)" puts
     * "values" in group 2.
     */
    String INSERT_TAB_ALIAS_PAT =
            "(?i)(.*insert\\s+(?:#S#\\d+#E#\\s*)?into\\s+\"?\\w*\"?\\s*\\.?\\s*\"?\\w+\"?\\s+)"
            + "(\".*?\"|\\w+)(.*)";
    String INSERT_CHECK = "(?i).*(?<!\\w)insert(?!\\w).*";
    String CREATE_VIEW_SCHEMA_PAT =
            "(?i)create.*?(?<!\\w)view(?!\\w)\\s+(?:(\\w*|\".*?\")\\.)?\\s*\\w+.*?(?:;|;\\s*\\/)";
    String TABLE_IDENTIFIER_IN_VIEWS = "(?i)(.*)(?<!\\w)from(?!\\w)(.*?)((?<!\\w)where(?!\\w).*|$)";
    String RECORD_TYPE_IDENTIFIER =
            "(?i)((?<!\\w)type\\s+(\\w+)\\s+(?:is|as)\\s+RECORD\\s*(\\(.*?);)";
    String RECORD_TYPE_IDENTIFIER_VARRAY =
            "(?i)((?<!\\w)type\\s+(\\w+)\\s+(?:is|as)\\s+(?:RECORD|table|varray)\\s*\\(?.*?;)";
    /**
     * Only a zero-width lookbehind, so alone it matches an empty position not preceded by a word
     * character, "TYPE ", " TABLE OF " or " RETURN ".
     */
    String RECORD_PREFIX_CHECK =
            "(?<!\\w|TYPE\\s|\\sTABLE\\sOF\\s|\\sRETURN\\s)";
    String PATTERN_TO_IDENTIFY_FROM_TBL =
            "(?i)(.*?)where\\s+(.*?)(group\\s+by\\s+.*|order\\s+by\\s+.*|$|;)";
    String JOIN_OPERATOR_CHK =
            ".*?\\(\\s*\\+\\s*\\).*"; // Oracle (+) outer join operator
    /**
     * Group 2 is the first word after "into" that follows whitespace; "fetch c into v_a, v_b;"
     * gives "v_a".
     */
    String FETCH_INTO_PAT = "(?i)(?<!\\w)(fetch\\s+.*?into.*?\\s+(\\w+).*?;)";
    String CURSOR_RET_PAT = "(?i)(?<!\\w)cursor\\s+(\\w+)\\s+(return\\s+(\\w+))\\s+is\\s+";
    /**
     * For "TO_DATE(x, 'YYYY', 'NLS_CALENDAR=GREGORIAN')" group 1 is ", 'NLS_CALENDAR=GREGORIAN'"
     * and group 2 "NLS_CALENDAR=GREGORIAN".
     */
    String TO_DATE =
            "(?i)(?<!\\w)TO_DATE\\s*\\(.*?,.*?(,\\s*\\'\\s*(NLS_CALENDAR\\s*=\\s*\\w+)\\s*\\'\\s*)\\)";
    String NLS_CALENDAR_GREGORIAN =
            "(?i),\\s*\\'\\s*NLS_CALENDAR\\s*=\\s*GREGORIAN\\s*\\'\\s*";
    /**
     * Group 1 is the storage keyword and group 2 an optional number after it, so "PCTFREE 10"
     * gives "PCTFREE" and " 10"; the tablespace alternative stops at the first whitespace after
     * the name.
     */
    String COMMENT_UNSUPPORTED_KEYWORDS_WITH_COMPRESS =
            "(?i)(?<!\\w)(SEGMENT\\s+CREATION\\s+IMMEDIATE|SEGMENT\\s+CREATION\\s+DEFERRED|"
            + "PCTUSED|LOGGING|PCTFREE|INITRANS|MAXTRANS|COMPRESS(?!\\w)|NOCOMPRESS|"
            + "COMPUTE\\s+STATISTICS|TABLESPACE\\s+.*?\\s)(\\s+\\d+)?"
            + "(?!\\s+VARCHAR2|\\s+NUMBER\\s+DATE)";
    /**
     * "CACHE READS" is listed before "CACHE", so the longer keyword is consumed whole; PCTUSED
     * before "STORAGE IN ROW" is left alone.
     */
    String UNSUPPORTED_KEYWORDS_FOR_GAUSS100 =
            "(?i)(?<!\\w)(?:SEGMENT\\s+CREATION\\s+IMMEDIATE|SEGMENT\\s+CREATION\\s+DEFERRED|PCTUSED(?!\\s+STORAGE\\s+IN\\s+ROW)|"
            + "CACHE\\s+READS|CACHE|COMPUTE\\s+STATISTICS)(?!\\w)(?:\\s+\\d+)?";
    String LOB_UNSUPPORTED_KEYWORDS_FOR_GAUSS100 =
            "(?i)(?<!\\w)(?:NOCACHE|RETENTION|CHUNK|LOGGING|NOCOMPRESS|NOLOGGING)(?!\\w)(?:\\s+\\d+)?";
    String PCTFREE = "(?i)((?<!\\w)pctfree(?!\\w)\\s+(\\d+))";
    String STORE_CLAUSE_FOR_LOB_COLUMN = "(?i)(?<!\\w)Lob\\s+\\(.*?\\)\\s+STORE";
    /**
     * Group 1 is an "enable" not followed by constraint, validate, novalidate, primary key or
     * unique.
     */
    String ALTER_TBL_MODIFY_FUNC = "(?i)alter\\s+table.*(?<!\\w)(enable)(?!\\w|\\s+constraint|\\s+VALIDATE|\\s+NOVALIDATE|\\s+PRIMARY\\s+KEY|\\s+UNIQUE).*?;";
    String ENABLE_COMMENT = "(?<!\\w)(enable)(?!\\w)";
    /**
     * Group 1 is the "*" in a precision of the form NUMBER(*,2).
     */
    String STAR_IN_NUMBER_FUNC = "(?i)(?<!\\w)NUMBER(?!\\w)\\s*\\(\\s*(\\*)\\s*,\\s*\\d+\\s*\\)";
    String COMMENT_FORCE = "(?i).*?replace\\s+(?<!\\w)(force)(?!\\w)\\s+view.*;";
    String GAUSS_KEYWORD_PATTRN = "(?i)(?<!\\w)(type|minvalue|maxvalue|begin|end|function|offset)(?!\\w)";
    /**
     * Lazy .*?; stops at the first ";" after which only WHEN or the end of input follows, so a
     * handler with several statements stays one match; group 1 is the exception name.
     */
    String GET_SINGLE_EXCEPTION_PATTERN = "(?i)WHEN(.*?)THEN.*?;\\s*(\\s*#S#\\d+#E#)?(?=\\s*(WHEN|$))";
    String EXCEPTION_BLOCK_PATTERN = "(?i)EXCEPTION\\s*(?:\\s*#S#\\d+#E#)?\\s*WHEN.*?;(\\s*#S#\\d+#E#)?(?=\\s*END\\s*;)";
    String DUP_VAL_ON_INDEX_EXCEPTION_PATTERN = "(?i)WHEN\\s+DUP_VAL_ON_INDEX\\s+THEN(.*?;\\s*)(\\s*#S#\\d+#E#)?(?=\\s*(WHEN|$))";
    String OTHERS_EXCEPTION_PATTERN = "(?i)WHEN\\s+OTHERS\\s+THEN(.*?;\\s*)(\\s*#S#\\d+#E#)?(?=\\s*(WHEN|$))";
    /**
     * Group 2 is greedy and ends at the last ")", so "CREATE TABLE t (a NUMBER(5), b DATE);" gives
     * "a NUMBER(5), b DATE".
     */
    String CREATE_TABLE_COLUMNS = "(?i).*CREATE\\s+.*?(?<!\\w)TABLE\\s+(\\w*\\.?\\w+)\\s*\\((.*)\\).*?;?";
    /**
     * For "a NUMBER(5)," group 1 is "a" and group 2 "NUMBER(5)"; the lookahead stops a NOT NULL
     * style "null" from being taken as the type.
     */
    String COLUMN_DATATYPE = "(?i)(\\w+)\\s+((?!null)\\w+(?:\\(.*?\\))?).*?,?";
    /**
     * Whole-string check that the text ends with "end", an optional name and ";", then any
     * markers; a final "end if;" does not match since "if" is refused as the name.
     */
    String PROC_END = "(?i).*(?<!\\w)end(?!\\w)\\s*((?!if|loop|case)\"?\\$?\\w+\"?)?\\s*;\\s*(?:#s#\\d+#e#\\s*)*";
    String IDENTIFY_NESTED_PROC = "(?i)((?:(?<!\\w|\\.)procedure(?!\\w)|function(?=\\s|$)).*?)(?:(?<!\\w|\\.)procedure(?!\\w)|function(?=\\s|$)|$)";
    /**
     * The tempered token forbids another procedure or function keyword before the closing end, so
     * each match is an innermost routine.
     */
    String NESTED_PROC = "(?i)(?<!\\w|\\.)(procedure|function)(?!\\w|\\.)(?:(?!procedure|function).)*?(?<!\\w)end(?!\\w)\\s*(?:(?!if|loop|case)\"?\\$?\\w+\"?)?\\s*?;\\s*(?:#s#\\d+#e#\\s*)*";
    String GAUSS_KEYWORDS_TO_BE_QUOTED = "(?i)(?<!\\w)(?:limit|function|left|right|xmin|xmax|maxvalue)(?!\\w)";
    /**
     * Group 2 is the subtype name, group 3 its base type and group 4 the ";" or end of input.
     */
    String SUBTYPE_PATTERN = "(?i)(subtype\\s+(\\w+)\\s+(?:is|as)\\s+(.*?)(;|$))";
    String SYS_CONNECT_BY_PATH = "(?i)(?<!\\w)SYS_CONNECT_BY_PATH\\s*\\(";
    String SELECT_FROM_TABLE_PATTERN = "(?i).*?(?<!\\w)select(?!\\w).*?(?<!\\w)from(?!\\w)(.*?)((?<!\\w)(?:where|qualify|group\\s+by|having|order\\s+by|connect\\s+by|start\\s+with)(?!\\w)|;|$).*";
    String INDEX_CASE_PATTERN = "(?i).*(?<!\\w)create\\s+(?<!\\w)(?:index|unique\\s+index)(?!\\w).*?(case.*?end).*";
    String INDEX_DECODE_PATTERN = "(?i).*(?<!\\w)create\\s+(?<!\\w)(?:index|unique\\s+index)(?!\\w).*?(decode.*?);";
    String ROWID_PATTERN = "(?i)(?<!\\w)ROWID(?!\\w)";
    String ROWID_TBL_ALIAS_PATTERN = "(?i)((\\w+|\"\\w+\")\\.)?(?<!\\w)ROWID(?!\\w)";
    /**
     * Group 1 is the index expression list between the "(" after on and the ");", and group 2 the
     * ORA_HASH call cut at its first ")".
     */
    String INDEX_ORA_HASH_PATTERN = "(?i).*(?<!\\w)create\\s+(?<!\\w)(?:index|unique\\s+index)(?!\\w).*?"
            + "(?:(?<!\\w)on(?!\\w)).*?\\((.*?((?<!\\w)ORA_HASH(?!\\w)\\s*\\(.*?\\))\\s*.*?)\\);";
    /**
     * For "create index ix on s.t (a)" group 1 is "ix on s.t", group 2 "s.", group 3 "s" and group
     * 4 "t".
     */
    String TABLE_NAME_IDENTIFIER = "(?i).*(?:create|alter)\\s+(?:TABLE|SEQUENCE|INDEX)\\s+((?:\\\"?\\w+\\\"?\\s+ON\\s+)?((\\w*|\\\"\\w*\\\")\\.)?(\\w+|\\\"[\\w\\W\\s]+?\\\")).*";
    String WHERE_CLAUSE_IDENTIFIER = "(?i)(?<!\\w)WHERE\\s+(((AND|OR)\\s+)?.*?(?:!|<|>|=|NOT\\s+|IN|IS)+\\s.*?)(?:(UNION|START\\s+WITH|CONNECT\\s+BY|;|ORDER\\s+(SIBLINGS\\s+)?BY|GROUP\\s+BY|HAVING|LIMIT|$))";
    String PARTITION_UNSUPPORTED_KEYWORD = "(?i)(?<!\\w)(COMPRESS\\s+BASIC|NOCOMPRESS|COMPRESS|NOLOGGING|LOGGING)(?!\\w)";
    String SUBPARTITION_NAME = "(?i)(\\(\\s*(?<!\\w)subpartition(?!\\w).*?\\)|(?<!\\w)subpartition(?!\\w)\\s+by\\s+hash.*?(?<!\\w)subpartitions(?!\\w)\\s+\\w+)";
    String ALTER_SESSION = "(?i).*(?<!\\w)alter\\s+session(?!\\w).*";
    String MAXTRANS = "(?i)((?<!\\w)(maxtrans)(?!\\w)(?:\\s+\\d+)?)";
    String ALTER_TABLE = "(?i)alter\\s+table.*?;";
    String NLS_DATABASE_PARAMETERS = "(?i)(?<!\\w)nls_database_parameters(?!\\w)";
    String PRAGMA_EXCEPTION_INIT = "(?i).*(?<!\\w)pragma(?!\\w)\\s+(?<!\\w)exception_init(?!\\w)\\s*\\(.*?(\\-)\\d+\\s*\\).*";
    String DBMS_LOCK_RELEASE = "(?i)(?<!\\w)dbms_lock.release(?!\\w)";
    String DBMS_LOCK_REQUEST = "(?i)(?<!\\w)dbms_lock.request(?!\\w)";
    /**
     * For "return x >= 5" the ">" alternative fails at "=" and the regex backs into ">=", giving
     * group 2 "x >= 5".
     */
    String RETURN_WITH_SYMBOL = "(?i)(?<!\\w)(return)(?!\\w)\\s+(\\w+\\s+(?:\\>|\\<|\\=|\\>\\=|\\<\\=)\\s*\\d+)";
    /**
     * Same split as CREATE_ALTER_IDENTIFIER but for create only; groups 1 and 2 hold the same
     * header text.
     */
    String CREATE_IDENTIFIER = "(?i)((.*create\\s+table.*?\\())"
            + "(.*)"
            + "(\\).*)";

}
