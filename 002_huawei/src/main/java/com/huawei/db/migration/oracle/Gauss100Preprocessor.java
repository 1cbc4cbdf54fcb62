/*
 * Rewrites the text of one SQL or PL/SQL statement into the target dialect through an ordered
 * chain of string and regex edits. doMigrateForGaussHundred drives the chain: keyword, lock, ALTER
 * and date edits first run on the raw text. Block comments and quoted literals are then swapped
 * for numbered placeholders, so the regexes that follow do not touch them, and they are restored
 * afterwards. Every helper takes the whole text and returns the rewritten text, except
 * doAddColsDataTypeToMap, which stores column datatypes in OracleMigrationService. Some steps also
 * read feature flags from FeatureLoaderExtended or the package-name map kept by
 * OracleMigrationService.
 */
package com.huawei.db.migration.oracle;

import com.huawei.db.migration.exception.MigrationServiceException;
import com.huawei.db.migration.services.OracleMigrationService;
import com.huawei.db.migration.util.ColumnSplitter;
import com.huawei.db.migration.util.FeatureLoaderExtended;
import com.huawei.db.migration.util.QueryConversionUtility;
import com.huawei.db.migration.util.QueryUtilityExt;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Gauss100Preprocessor {
    
    
    /**
     * Applies the steps in a fixed order and returns the converted text. The steps before the
     * comment map run with comments and literals still visible, so their regexes can also match
     * inside them.
     */
    static String doMigrateForGaussHundred(String input) throws MigrationServiceException 
    {
        String output = input; 
        
        output = doPreMigChanges(output);
        output = doMigrateDBMSLockAndExceptionInit(output);
        output = doMigrateAlter(output);
        output = doMigrateDate(output);
        // commentMap stores the sql comments replaced by ##COMMENT## placeholders
        Map<String, String> commentMap = new LinkedHashMap<>(10);
        // From here to the restore call below, comment bodies are hidden, so doRemoveConstant
        // cannot wrap a "constant" that sits inside a comment.
        output = QueryConversionUtility.getSingleOrDoubleQuoteMap(output, commentMap,   "/*", "\\/\\*.*?\\*\\/",
                "##COMMENT##");

        // The same commentMap is handed on; addTableToTruncate adds its own quote entries to it
        // and restores those itself before returning.
        output = addTableToTruncate(output, commentMap);
        
        // The lower-cased substring test is a cheap guard so the backtracking regex in
        // doRemoveConstant runs only when the word can occur.
        if (QueryConversionUtility.toLower(output).contains("constant")) {
            output = doRemoveConstant(output);
        }
        // Only the ##COMMENT## placeholders are restored here, after the constant step, so later
        // steps again see the comment text.
        output = QueryConversionUtility.getRplFromMap(output, commentMap, "(##COMMENT##\\d+#)");
        if (QueryConversionUtility.toLower(output).contains("instance_number")) {
            output = doReplaceInstaceNumber(output);
        }
        if(QueryConversionUtility.containsCheck(output,"v$version"))
        {
            output = doRplVersionTable(output);
           
        }
        if(QueryConversionUtility.containsCheck(output,"gv$parameter"))
        {
            output = doRplParameterTable(output);
        }
        // Receives both the rewritten text and the untouched original input, so that step can
        // consult the statement as it first arrived.
        output = OracleQueryKeywordReplacer.doReplaceSystemUnsupportedParameter(output,input);
        // map stores the single-quoted literals replaced by ##QUOTE## placeholders
        Map<String, String> map = new HashMap<>(10);
        // Literals are masked again so that storage commenting, column capture and db-link
        // replacement cannot match text inside quotes.
        output = QueryConversionUtility.getSingleQuoteMap(output,map);
        
        output = doCommentStorage(output);
        
        // The return value is not needed: this call only records column datatypes as a side
        // effect, using the text with literals still masked.
        doAddColsDataTypeToMap(output);
        output = dbLinkForGaussdbt(output);
        // Puts the quoted literals back; the map is cleared afterwards because it holds only the
        // placeholders of this one statement.
        output = QueryConversionUtility.getRplFromMap(output, map,  "(##QUOTE##\\d+#)");
        map.clear();
        return output;
    }

    /**
     * Replaces db-link qualified table names with the data sources mapped in the
     * dblink_table_mapping setting.
     *
     * @param input
     * @return
     */
    public static String dbLinkForGaussdbt(String input)
    {
        // The setting holds comma-separated "source:target" pairs. With the pair
        // emp@remote:emp_local, "select * from emp@remote" becomes "select * from emp_local".
        String output = input;  
        String dbLinkConfigu = FeatureLoaderExtended.getStringProperty("dblink_table_mapping");
        String[] dbLinkMappings = dbLinkConfigu.split(",");
        // The captured name needs at least two word characters before the @, may have one dot, and
        // is the first FROM target after each SELECT.
        Pattern tableNamePat = Pattern.compile("(?i)select.*?from\\s+(\\w+\\.?\\w+\\@\\w+)");
        // The matcher keeps scanning the text as it was when created, so replacements on output do
        // not shift the positions it finds.
        Matcher tblMatch = tableNamePat.matcher(output);
        String tableName="";
        while(tblMatch.find())
        {
            for(String dbLink : dbLinkMappings)
            {
                dbLink = dbLink.trim();
                String[] dataSource = dbLink.split(":");
                // The captured name is compared to each mapping's source without regard to case.
                tableName = tblMatch.group(1);
          
        
                if(dataSource[0].equalsIgnoreCase(tableName))
                {
                    // String.replace swaps every occurrence of the captured name in the text, not
                    // only the one at the current match.
                    output = output.replace(tableName, dataSource[1]);
                }
            }
        }
        
        return output;
    }
    /**
     * this Method will handle the case given below
     * TRUNCATE table_name ==>insert TABLE keyword
     * @param input
     * @param commentMap 
     * @return
     */
    public static String addTableToTruncate(String input, Map<String, String> commentMap)
    {
        String output = input;
        
        // Quoted text is masked first, so a TRUNCATE inside a literal is left alone; the ##QUOTE##
        // entries go into the caller's commentMap.
        output = QueryConversionUtility.getSingleDoubleQuoteMap(output, commentMap);
        
        if (QueryConversionUtility.containsCheck(output, "TRUNCATE")) {
            // Captures the word after TRUNCATE; a word that is already TABLE is skipped, so
            // "TRUNCATE TABLE t" is not changed again.
            Matcher match = Pattern.compile("(?i)truncate\\s+(\\w+)").matcher(output);
            while (match.find()) {
                if(!"table".equalsIgnoreCase(match.group(1)))
                {
                    // Only the first TRUNCATE of that table not yet followed by TABLE is changed.
                    output = output.replaceFirst("(?i)(truncate\\s+)" + match.group(1) + "(?!\\w)", "$1TABLE " + match.group(1));
                }
            }
        }
        output = QueryConversionUtility.getRplFromMap(output, commentMap, "(##QUOTE##\\d+#)");
        return output;
    }

    
    /**
     * this method will get the table columns and column datatypes from a create table
     * statement and add them to the create type map.
     * @param output    
     */
    
    public static void doAddColsDataTypeToMap(String output) {
        // Without DOTALL, ".*" stops at line breaks, so this full-string match succeeds only when
        // the statement has no line terminator.
        if(output.matches("(?i).*(?<!\\w)CREATE\\s+TABLE(?!\\w).*"))
        {
            String tableName="";
            String tableColumns="";
            
            // Group 2 is greedy and runs up to the last closing parenthesis, so it holds the whole
            // column list, including any nested parentheses.
            Pattern tableColsPat = Pattern.compile("(?i).*CREATE\\s+.*?(?<!\\w)TABLE\\s+(\\w*\\.?\\w+)\\s*\\((.*)\\).*?;?");
            
            Matcher tableColsMat = tableColsPat.matcher(output);
            if(tableColsMat.find())
            {
                tableName = tableColsMat.group(1).trim();
                tableColumns = tableColsMat.group(2).trim();
            }
            
            // tableName stays empty when the regex finds nothing, and then no map entries are
            // added.
            if(tableName != null && !tableName.isEmpty())
            {
                // Takes a name and the datatype word after it, with an optional parenthesised
                // size; the lookahead keeps a word starting with NULL from being taken as a
                // datatype.
                Pattern columnDataTypePat = Pattern.compile("(?i)(\\w+)\\s+((?!null)\\w+(?:\\(.*?\\))?).*?,?");
                Matcher colDataTypeMat = columnDataTypePat.matcher(tableColumns);
                while(colDataTypeMat.find())
                {
                    StringBuffer tableColumn = new StringBuffer();
                    String column = colDataTypeMat.group(1).trim();
                    String colDataType = colDataTypeMat.group(2).trim();
                    // Builds the key as TABLE.COLUMN_DATATYPE. For "CREATE TABLE hr.emp (id
                    // NUMBER(10), name VARCHAR2(20));" this stores HR.EMP.ID_DATATYPE with
                    // NUMBER(10) and HR.EMP.NAME_DATATYPE with VARCHAR2(20).
                    tableColumn.append(tableName).append(".").append(column).append("_").append("DATATYPE");
                    // Only the key is upper-cased; the datatype is stored as written in the
                    // statement.
                    OracleMigrationService.addCreateTypeMap(QueryConversionUtility.toUpper(tableColumn.toString()), colDataType);
                }
            }
        }
      
    }

    /**
     * Replaces GV$Parameter queries on SESSIONS/PROCESSES with a subquery on v$parameter.
     *
     * @param input
     * @return
     */
    @SuppressWarnings("PMD.NPathComplexity")
    private static String doRplParameterTable(String input) 
    {
        String output= input;
        // Matches only a SELECT over GV$Parameter whose condition reaches a name test against
        // 'SESSIONS' or 'PROCESSES'; queries on other parameters are left for the plain rename
        // below.
        Pattern pattern = Pattern.compile("(?i)(?<!\\w)(select.*?from\\s*(GV\\$Parameter).*?(?:(name)\\s*\\=\\s*('SESSIONS'|'PROCESSES')))");
        Matcher matcherTable = pattern.matcher(output);
        
        StringBuffer buffer = new StringBuffer();
        StringBuffer replaceString = new StringBuffer();
        int endIndex = 0 ;
        int startIndex = 0; 

        // Copies the text between matches unchanged and swaps only the table name inside each
        // match. This keeps the text before, between and after the matches in order.
        while (matcherTable.find()) {
            int beginIndex = matcherTable.start();
            buffer.append(output.substring(startIndex, beginIndex));
            endIndex = matcherTable.end();
            String matcherString = matcherTable.group();
            String tableString = matcherTable.group(2);
            //field add with cast for interger value 
            replaceString.append("(").append(" ").append("select").append(" UPPER")
            .append("(").append(matcherTable.group(3)).append(")")
            .append(" AS ").append(matcherTable.group(3)).append(",")
            .append("VALUE").append(",")
            .append(" CAST(0 AS INTEGER) AS inst_id ").append("FROM v$parameter").append(")");
            buffer.append(matcherString.replace(tableString, replaceString));
            // The builder is reset so each match gets a fresh subquery rather than a growing
            // concatenation.
            replaceString.setLength(0);
            startIndex = endIndex;

        }
        // With no match, endIndex stays 0 and the whole text is copied unchanged.
        buffer.append(output.substring(endIndex));
        output = buffer.toString();
        // This rename is case-sensitive, so only lower-case gv$parameter left outside the
        // rewritten matches is turned into v$parameter.
        output = output.replace("gv$parameter", " v$parameter ");
        
        return output;
    }

    private static String doRplVersionTable(String output)
    {
        String input= output;
        // Matches only "FROM v$version WHERE banner LIKE". For example, "from v$version where
        // banner like" becomes "from (select VERSION AS banner from v$version ) where banner
        // like".
        Pattern pattern = Pattern.compile("(?i)(?<!\\w)(from\\s+(v\\$version)\\s+where\\s+(banner)\\s+like)(?!\\w)");
        Matcher tableMatcher = pattern.matcher(output);
        StringBuffer buffer = new StringBuffer();
        StringBuffer replaceString = new StringBuffer();
        int endIndex = 0 ;
        int startIndex = 0; 

        while (tableMatcher.find()) {
            int beginIndex= tableMatcher.start();
            buffer.append(output.substring(startIndex,beginIndex));
            endIndex=tableMatcher.end();
            String matcherString= tableMatcher.group();
            String tableString=tableMatcher.group(2);
            replaceString.append("(").append("select").append(" VERSION AS ")
            .append(tableMatcher.group(3)).append(" ").append("from").append(" ").append(tableMatcher.group(2)).append(" ").append(")");
            // Only the table name inside the match is replaced, so the WHERE and LIKE words stay
            // in place after the new subquery.
            buffer.append(matcherString.replace(tableString,replaceString.toString()));
            replaceString.setLength(0);
            startIndex=endIndex;

        }
        buffer.append(input.substring(endIndex));
        
        return buffer.toString();
    }
    
    /**
     * replace instance_number with instance_id in selects on v$instance
     * @param output
     *@return
     */
    private static String doReplaceInstaceNumber(String output) 
    {    
        String input = output;
        // Within each span from SELECT to v$instance, the first standalone instance_number becomes
        // instance_id. "select instance_number from v$instance" gives "select  instance_id  from
        // v$instance", with extra spaces.
        input = input.replaceAll("(?i)(?<!\\w)(select(?!\\w).*?)(?<!\\w)(instance_number)(?!\\w)(.*?(?:v\\$instance))", 
                "$1 instance_id $3");
        return input;
    }
    /**
     * comments out the "constant" keyword between create and begin.
     * @param output
     *@return
     */
    private static String doRemoveConstant(String output) 
    {
        String input = output;
        // Each match runs from CREATE to the next BEGIN and must contain a standalone CONSTANT, so
        // only declaration sections are affected.
        Pattern pattern = Pattern.compile("(?i)(?<!\\w)create(?!\\w).*?(?<!\\w)(constant)(?!\\w).*?(?<!\\w)begin(?!\\w)");
        Matcher matcher = pattern.matcher(input);
        while(matcher.find()) {
            
            String matchergroup = matcher.group();
            String constantKey = matcher.group(1);
            //commenting constant
            constantKey = matchergroup.replaceAll("(?<!\\w)" + constantKey + "(?!\\w)", " /* " + constantKey + " */ ");
            // The edited span replaces each identical span in the whole text, while the matcher
            // keeps scanning the unedited original.
            input = input.replace(matchergroup,constantKey);
            
        }
        return input;
    }

    /**
     * this function will do pre migration operation
     *
     * @param input
     * @return
     */
    public static String doPreMigChanges(String input) 
    {
        String output = input;
        
        // The %type and package-variable handling runs first, before any other edit touches the
        // declaration text.
        output = rplPrcttypeDBT(output);        
        
        // check mode
        boolean migTaskType = OracleBulkHandler.isBulkHandlerFlag();
        // Package-name replacement in the body runs only when the bulk flag is off.
        if (!migTaskType) {
            output = doDotWithHash(output);
        }
        
        // section for END SUBTYPE queries
        output = output.replaceAll("(?i)(?<!\\w)end\\s+(SUBTYPE.*?;)", "END");
        if(QueryConversionUtility.containsCheck(output,"EDITIONABLE"))
        {
            // replaceFirst removes only the first EDITIONABLE or NONEDITIONABLE; later ones are
            // kept.
            output = output.replaceFirst("(?i)(?<!\\w)(?:NON)?EDITIONABLE(?!\\w)","");
        }
        if(QueryConversionUtility.containsCheck(output,"parallel"))
        {
           output = commentParallel(output);
           
        }
        
        output  = doKeywordOperation(output);
        output = output.replaceAll("(?i)(?<!\\w)pls_integer(?!\\w)", "INTEGER");
        // Turns a comparison return into a branch. "return x > 0" gives "IF x > 0 THEN return
        // TRUE; ELSE return FALSE; END IF", and the statement's own semicolon follows END IF.
        output = output.replaceAll("(?i)(?<!\\w)(return)(?!\\w)\\s+(\\w+\\s+(?:\\>|\\<|\\=|\\>\\=|\\<\\=)\\s*\\d+)","IF $2 THEN $1 TRUE; ELSE $1 FALSE; END IF");
        // map stores the single-quoted literals replaced by ##QUOTE## placeholders
        Map<String, String> map = new HashMap<>(10);
        // DETERMINISTIC is commented only outside quoted literals, because the literals are masked
        // around this single replacement.
        output = QueryConversionUtility.getSingleQuoteMap(output, map);      
        output = output.replaceAll("(?i)(?<!\\w)(DETERMINISTIC)(?!\\w)", "/* $1 */");
        output = QueryConversionUtility.getRplFromMap(output, map,  "(##QUOTE##\\d+#)");
        map.clear();
        //doCommentEnableInConstraints
        output = doCommentEnable(output);  
        
        return output;
    }

    /**
     * Replaces or comments out keywords and datatypes that are not supported.
     *
     * @param input
     * @return
     */
    private static String doKeywordOperation(String input) 
    {
        String output = input;
        if (QueryConversionUtility.containsCheck(output, "pkg_type.refcur")) {
            // The match is case-insensitive and standalone, so any spelling of the package type
            // becomes sys_refcursor.
            output = output.replaceAll("(?i)(?<!\\w)pkg_type.refcur(?!\\w)", "sys_refcursor");
        }
        // Drops a size on INTEGER: "INTEGER ( 10 )" becomes "INTEGER".
        output = output.replaceAll("(?i)(?<!\\w)(INTEGER)\\s*\\(\\s*\\d+\\s*\\)","$1");
        if (QueryConversionUtility.containsCheck(output, "subpartition")) {
            // Comments out either a parenthesised list that starts with SUBPARTITION, or a
            // "SUBPARTITION BY HASH ... SUBPARTITIONS n" clause.
            output = output.replaceAll("(?i)(\\(\\s*(?<!\\w)subpartition(?!\\w).*?\\)|(?<!\\w)subpartition(?!\\w)\\s+by\\s+hash.*?(?<!\\w)subpartitions(?!\\w)\\s+\\w+)", "/* $1 */");
        }
        if(QueryConversionUtility.containsCheck(output,"nls_database_parameters"))
        {
            // This must run before the rename below; once nls_database_parameters is renamed, the
            // %type form would no longer match and would not be set to VARCHAR2(60).
            output = output.replaceAll("(?i)(?<!\\w)(nls_database_parameters.value%type)(?!\\w)","VARCHAR2(60)");
            output = output.replaceAll("(?i)(?<!\\w)nls_database_parameters(?!\\w)","nls_session_parameters");
            
        }
        if(QueryConversionUtility.containsCheck(output,"PCTFREE"))
        {
            output = rplPctfreeNumberIfZero(output);
        }
        
        if(QueryConversionUtility.containsCheck(output,"lob"))
        {
            output = doCommentLobClause(output);
            
        }
        
        if(QueryConversionUtility.containsCheck(output,"number"))
        {
            // Group 1 is the * precision in forms like NUMBER(*, 2); the call gets 38 and group
            // index 1, so that precision is the part targeted.
            output = QueryConversionUtility.doReplaceSpecificGrp(output, "(?i)(?<!\\w)NUMBER(?!\\w)\\s*\\(\\s*(\\*)\\s*,\\s*\\d+\\s*\\)", "",
                    "38", 1, false);
        }
        
        return output;
    }

    /**
     * Comments out ENABLE keywords in create table/index statements.
     *
     * @param input
     * @return
     */
    private static String doCommentEnable(String input)
    {
        String output= input;
    
        // Without DOTALL, this full-string match succeeds only for a single-line statement that
        // contains CREATE TABLE, CREATE INDEX or CREATE UNIQUE INDEX.
        if(output.matches("(?i).*create\\s+(table|index|unique\\s+index).*"))
        {        
            output = doCommentEnableInConstraints(output);
        }
        
        return output;
    }

    
    /*
     * Replaces %type declarations when package split is supported,
     * otherwise comments out the package body variables before the first function or procedure.
     * 
     *     @param output
     *@return
     */
    public static String rplPrcttypeDBT(String input) {
       String output = input;
        
        // The split-aware %type rewrite runs only when the text has %type and the
        // supportPkgSplitDBT flag is set; in every other case the else branch runs.
        if (QueryConversionUtility.containsCheck(output, "%type")
                && FeatureLoaderExtended.getBooleanProperty("supportPkgSplitDBT")) {
           OracleUtility oracleUtil = new OracleUtility();  
            output = replacePercentType(output, oracleUtil);
        } else {
            // Group 2 is the text between the package body's AS/IS and its first FUNCTION or
            // PROCEDURE, which is the package-level variable section.
            Matcher pkgVarComm = Pattern.compile("(?i)((?<!\\w)create\\s+or\\s+replace\\s+package\\s+body.*?(?<!\\w)(?:as|is)(?!\\w))(.*?)(function|procedure)")
                    .matcher(output);
            String pkgVar = "";
            if (pkgVarComm.find()) {
                pkgVar = pkgVarComm.group(2).trim();
                // change pkgVar to comment
                if (!pkgVar.isEmpty()) {
                    output = output.replaceAll(
                            "(?i)((?<!\\w)create\\s+or\\s+replace\\s+package\\s+body.*?(?<!\\w)(?:as|is)(?!\\w))(.*?)(function|procedure)",
                            "$1 /* $2 */ $3");
                }
            }
        }

        return output;
    }

    /**
     * Replaces package names in the part starting at BEGIN, leaving quoted literals untouched.
     *
     * @param output
     * @return
     */
    public static String doDotWithHash(String output) 
    {
                
        // Splits the text into a header ending at DECLARE or at AS/IS, the declarations, and
        // everything from BEGIN on. DECLARE wins over an earlier AS or IS because the first
        // alternative is tried first.
        Pattern patternType = Pattern.compile("(?i)(.*?(?<!\\w)declare|.*?(?<!\\w)(?:as|is)(?!\\w))(?!\\w)(.*?)((?<!\\w)begin(?!\\w).*)");
        Matcher matcherType = patternType.matcher(output);
        StringBuffer sb = new StringBuffer();
        if(matcherType.find())
        {
           String header  = matcherType.group(1);
           String declare = matcherType.group(2);
           String begin   =  matcherType.group(3);
           
           Map<String, String> quoteMap =  new HashMap<>(5);
           // Literals in the body are masked with their own placeholder, so package names inside
           // quotes are not replaced.
           begin = QueryConversionUtility.getSingleOrDoubleQuoteMap(begin, quoteMap, 
                   "'", "\\'.*?\\'", "~#~~#~~");      
           begin = doReplaceDotWithHash100(begin);
           begin = QueryConversionUtility.getRplFromMap(begin, quoteMap, "(~#~~#~~\\d+#)");   
           
           sb.append(header)
             .append(declare)
             .append(begin);
           
           return sb.toString();
       }
        // With no BEGIN after a header, nothing matches and the text is returned unchanged.
        return output;    
    }
    
    
    /**
     * Uses the same three-part split as doDotWithHash but rewrites only the declaration section,
     * leaving the header and the body as they are.
     */
    public static String replacePercentType(String output, OracleUtility oracleUtil)
    {
      StringBuffer sb = new StringBuffer();
      Pattern patternType = Pattern.compile("(?i)(.*?(?<!\\w)declare|.*?(?<!\\w)(?:as|is)(?!\\w))(?!\\w)(.*?)((?<!\\w)begin(?!\\w).*)");
      Matcher matcherType = patternType.matcher(output);
      if(matcherType.find())
      {
         String header  = matcherType.group(1);
         String declare = matcherType.group(2);
         String begin   =  matcherType.group(3);
         // Sections opened by DECLARE are skipped, so %type is rewritten only in declarations
         // after AS or IS.
         if(!QueryConversionUtility.containsCheck(header, "declare")) {
         declare = oracleUtil.doRplPercentageType(declare, "");
         }
         sb.append(header)
           .append(declare)
           .append(begin);
         return sb.toString();
     }
    return output;
    }
    
    /**
     * Replaces package names with their mapped replacements.
     *
     * @param input
     * @return
     */
    public static String doReplaceDotWithHash100(String input)
    {
        String output = input;
        String pkg = null;
        String pkgReplacement = null;
        // Mappings run in the map's own iteration order, and each replacement works on the output
        // of the ones before it.
        Map<String , String> packageMap=OracleMigrationService.getPackageNameMap();
        for(Map.Entry<String, String> pckgNameMap: packageMap.entrySet())
        {
            pkg = pckgNameMap.getKey();
            // Only the replacement is trimmed; the key is escaped by santizePattern before it is
            // used as a pattern.
            pkgReplacement=pckgNameMap.getValue().trim();
            // This reduces to: skip when supportPkgSplitDBT is off and the replacement does not
            // contain SYS_REFCURSOR. With the flag on, every mapping applies; with it off, only
            // mappings to SYS_REFCURSOR do. Package variables (schema-PKG-TYPE) and type
            // declarations are never names, so they are skipped either way.
            if(!FeatureLoaderExtended.getBooleanProperty("supportPkgSplitDBT")
                    && (FeatureLoaderExtended.getBooleanProperty("supportPkgSplitDBT")
                    || !QueryConversionUtility.containsCheck(pkgReplacement, "SYS_REFCURSOR"))
                    || pkgReplacement.contains("-") || pkgReplacement.matches("(?is)(?:sub)?type\\s.*"))
            {
                continue;
            }
            output=QueryConversionUtility.doReplaceExactStr(QueryConversionUtility.santizePattern(pkg),pkgReplacement,output);
            
        }
        return output;
    }

    /**
     * Replaces dbms_lock calls and removes the minus sign of exception_init error codes.
     *
     * @param input
     * @return
     */
    public static String doMigrateDBMSLockAndExceptionInit(String input) 
    {
        String output = input;
        if(QueryConversionUtility.containsCheck(output,"dbms_lock.release"))
        {
            // The dot in these patterns is an unescaped regex dot, and the standalone match keeps
            // longer names ending in these words from being rewritten.
            output = output.replaceAll("(?i)(?<!\\w)dbms_lock.release(?!\\w)","Release_Lock");
        }
        if(QueryConversionUtility.containsCheck(output,"dbms_lock.request"))
        {

            output = output.replaceAll("(?i)(?<!\\w)dbms_lock.request(?!\\w)","Get_Lock");
        }
        if(QueryConversionUtility.containsCheck(output,"exception_init"))
                {
            Matcher pragmaMatcher = Pattern.compile("(?i).*(?<!\\w)pragma(?!\\w)\\s+(?<!\\w)exception_init(?!\\w)\\s*\\(.*?(\\-)\\d+\\s*\\).*")
                    .matcher(output);

            if(pragmaMatcher.find())
            {
                // only the minus sign inside the pragma is removed
                output = output.replaceAll("(?i)((?<!\\w)pragma\\s+exception_init\\s*\\([^)]*?)\\-(\\d+\\s*\\))", "$1$2");
            }
                }
        return output;
    }

    /**
     * Comments out unsupported keywords and maxtrans in alter table statements.
     *
     * @param input
     * @return
     */
    public static String doMigrateAlter(String input) 
    {
        String output = input;
        // ALTER SESSION statements are skipped so their settings are not commented out as storage
        // keywords.
        if(!output.matches("(?i).*(?<!\\w)alter\\s+session(?!\\w).*"))
        {
            output = doCommentUnsupportedKeywordsGauss100(output);
        }
        if (output.matches("(?i)alter\\s+table.*?;")) {
            output = output.replaceAll("(?i)((?<!\\w)(maxtrans)(?!\\w)(?:\\s+\\d+)?)", "/* $1 */");

        }
        return output;
        
    }

    /**
     * Comments out storage clauses.
     *
     * @param input
     * @return
     */
    private static String doCommentStorage(String input) 
    {
        String output = input;
        Pattern storagePattern = Pattern.compile("(?i)(?<!\\w)(Storage\\s*\\(.*?\\))(?!\\w)");
        Matcher storageMatcher = storagePattern.matcher(output);
        StringBuffer sb = new StringBuffer();
        int indexStoarage = 0;
        int startIdx= 0;
        int endIdx = 0;
        // The regex only sets how many times the loop runs; each pass finds the keyword with
        // getIndex, starting after the end of the previous clause.
        while(storageMatcher.find())
        {
            indexStoarage = QueryConversionUtility.getIndex(output, "storage", indexStoarage);            
            sb.append(output.substring(startIdx, indexStoarage));
            if(indexStoarage != -1)
            {
                String storageString = QueryUtilityExt.doGetStringFromGivenIndex(indexStoarage, output);
                // The span wrapped in a comment is whatever doGetStringFromGivenIndex returns from
                // the keyword's position, and its length sets where copying resumes.
                endIdx= indexStoarage+storageString.length();
                sb.append("/*").append(storageString).append("*/");
            }
            startIdx = endIdx;
            indexStoarage = endIdx;
        }
        sb.append(output.substring(endIdx));
        output = sb.toString();
        
        return output;
        
    }

    /**
     * Converts date formats and localized AM/PM markers.
     *
     * @param input
     * @return
     */
    @SuppressWarnings("PMD.NPathComplexity")
    public static String doMigrateDate(String input) 
    {
        String output = input;
        
        // Case-sensitive: only the exact upper-case signed-year mask loses its leading S.
        output = output.replaceAll("SYYYY-MM-DD","YYYY-MM-DD");
        // The localized markers are mapped to PM and AM and the month marker is removed, and only
        // then is the time converted to 24-hour form.
        if(output.contains("下午") || output.contains("月") || output.contains("上午"))
        {
            output = output.replace("下午", "PM");
            output = output.replace("上午", "AM");
            output = output.replace("月", "").trim();
            output = changeDateFormat(output.trim());
        }
        // The two-argument date conversion runs on every statement, whether or not markers were
        // found.
        output = OracleQueryKeywordReplacerExt.doSupportTwoArgsDate(output);
        
        return output;
    }
    
    //This method will replace PCTFREE with 80 if value > 80 or with 8 if value < 8
    
    static String rplPctfreeNumberIfZero(String input) 
    {
        // Clamps PCTFREE values into the range 8 to 80: PCTFREE 90 becomes PCTFREE 80, PCTFREE 5
        // becomes PCTFREE 8, and PCTFREE 10 is kept.
        Pattern pctfreeNumber = Pattern.compile("(?i)((?<!\\w)pctfree(?!\\w)\\s+(\\d+))");
        Matcher pctfreeNumberMatcher = pctfreeNumber.matcher(input);
        String pctnumber = ""; 
        String pctnumberStr;
        int number =0;
        while(pctfreeNumberMatcher.find())
        {
            pctnumber = pctfreeNumberMatcher.group(1).trim();
            if(pctnumber.matches("(?i)((?<!\\w)pctfree(?!\\w)\\s+(\\d+))"))
            {
                pctnumberStr = pctfreeNumberMatcher.group(2).trim();
                // A digit run longer than int allows makes parseInt throw NumberFormatException.
                number = Integer.parseInt(pctnumberStr);
                
                if(number > 80)
                {
                    // String.replace changes every identical "PCTFREE n" in the text at once, so
                    // repeated clauses with the same value are handled on the first match.
                    input = input.replace(pctnumber, "PCTFREE 80");
                }
                else if(number < 8){
                    input = input.replace(pctnumber, "PCTFREE 8");
                }
            }
        }
        return input;
    }
    
    /**
     * To Check all Keyword Comment In Parallel In One Place
     * @param output
     * @return
     */
    private static String commentParallel(String output)
    {
        Pattern parallelComm = Pattern.compile("(?i)(?<!\\w)parallel(?!\\w)\\s*(?:\\(.*?\\)|\\d+)");
        Matcher parallelCommMatcher = parallelComm.matcher(output);
        String parallelKey = "";
        String parallelKeyCommemt = "";
        int startIdx = 0;
        int tempIdx = 0;
        int endIdx = 0;
        StringBuffer sb = new StringBuffer(); 
        while(parallelCommMatcher.find())
        {
            parallelKey = parallelCommMatcher.group();
            parallelKeyCommemt = "/*"+parallelKey+"*/";
            tempIdx = parallelCommMatcher.start();
            endIdx = parallelCommMatcher.end();
            sb.append(output.substring(startIdx, tempIdx));
            sb.append(parallelKeyCommemt);
            startIdx = endIdx;
        }
        // endIdx is 0 when nothing matched, so the whole text is copied back unchanged.
        sb.append(output.substring(endIdx));
        return sb.toString();
    }

    /**
     * Comments out keywords that are not supported in gauss 100
     * @param inputQry
     * @return
     */
    @SuppressWarnings("PMD.NPathComplexity")
    private static String doCommentUnsupportedKeywordsGauss100(String inputQry){
        
        String patternString= null;
        // here Unsupported keywords will handle 
        // SEGMENT CREATION IMMEDIATE/DEFERRED, PCTUSED, CACHE READS, CACHE, COMPUTE STATISTICS
        patternString = "(?i)(?<!\\w)(?:SEGMENT\\s+CREATION\\s+IMMEDIATE|SEGMENT\\s+CREATION\\s+DEFERRED|PCTUSED(?!\\s+STORAGE\\s+IN\\s+ROW)|CACHE\\s+READS|CACHE|COMPUTE\\s+STATISTICS)(?!\\w)(?:\\s+\\d+)?";
        Pattern segmentPattern = Pattern.compile(patternString);
        Matcher segmentMatcher = segmentPattern.matcher(inputQry);
        String segment = null;
        String segmentWithCmnt = null;
        int temp = 0;
        int start  = 0;
        int end = 0;
        StringBuffer outbuff = new StringBuffer();
        while(segmentMatcher.find())
        {
                start = segmentMatcher.start();
                end = segmentMatcher.end();
                segment = segmentMatcher.group();
                outbuff.append(inputQry.substring(temp,start));
                segmentWithCmnt = "/*"+segment+"*/";
                outbuff.append(segmentWithCmnt);
                temp = end;
                
        }
        outbuff.append(inputQry.substring(temp)) ;  
        return outbuff.toString();
     }

    
    /**
     * This will handle the lob clause
     * <Br>NOCACHE,RETENTION,CHUNK,LOGGING,NOCOMPRESS,NOLOGGING Keywords will be commented
     * <Br>eg:-LOB(DOC_FILE) STORE AS SECUREFILE (TABLESPACE APP_DATA NOCACHE RETENTION)
     * <Br>the text after "LOB(...) STORE" up to the next delimiter is searched for these keywords
     * <br>and each one found is put in a comment.
     * @param inputVal
     * 
     * @return
     */
    private static String doCommentLobClause(String inputVal)
    {
        String input = inputVal;
        // Needs whitespace between LOB and the opening parenthesis, followed by STORE; keyword
        // searching starts right after STORE.
        Pattern pattern = Pattern.compile("(?i)(?<!\\w)Lob\\s+\\(.*?\\)\\s+STORE");
        Pattern lobUnsuppoertedKeywords = Pattern.compile("(?i)(?<!\\w)(?:NOCACHE|RETENTION|CHUNK|LOGGING|NOCOMPRESS|NOLOGGING)(?!\\w)(?:\\s+\\d+)?");
        Matcher matcher = pattern.matcher(input);
        int startIdx = 0;
        int endIndex = 0;
        StringBuffer sb = new StringBuffer();
        while(matcher.find())
        {
            endIndex = matcher.end();
            sb.append(input.substring(startIdx,endIndex));
            // this function data need to pick till replaceable token(,/;) is found 
            String column = QueryConversionUtility.doGetReplaceString(input.substring(endIndex));
            // Copying resumes after the original span, so the commented version below takes its
            // place exactly once.
            startIdx = endIndex + column.length();
            column = commentColsInLob(lobUnsuppoertedKeywords, endIndex, column);
            sb.append(column);
        }
        // When a LOB clause was found, the result is rebuilt from the collected pieces and the
        // text after the last one; otherwise the input is returned unchanged.
        if(sb.length() > 0) {
            
            // The text after the last LOB clause is added back only when at least one clause was
            // rebuilt.
            sb.append(input.substring(startIdx));
            input = sb.toString();        
        }
        return input;
    }
    /**
     * for comment the columns in Lob Clause
     *@param lobUnsuppoertedKeywords
     *@param endIndex
     *@param column
     */
    private static String commentColsInLob(Pattern lobUnsuppoertedKeywords, int endIndex, String column) 
    {
        Matcher lobMatch = lobUnsuppoertedKeywords.matcher(column);
        StringBuffer sb = new StringBuffer();
        int startIdx = 0;
        int tempIdx = 0;
        int endIdx = 0;
        String keyword = "";
        String keywordWC = "";
        while(lobMatch.find())
        {
            keyword = lobMatch.group();
            tempIdx = lobMatch.start();
            endIdx = lobMatch.end();
            sb.append(column.substring(startIdx, tempIdx));
            keywordWC = "/*"+keyword + "*/";
            sb.append(keywordWC);
            startIdx = endIdx;
            
        }
        sb.append(column.substring(endIdx));
        column = sb.toString();
        return column;
    }
    
    
    /**
     * Comments out MAXTRANS with its optional number inside a partition clause
     *
     * @param input
     * <br>eg:- partition by hash(p1,p2) maxtrans 11 ===&gt; partition by hash (p1,p2) with "maxtrans 11" commented
     * @return
     */
    private static String doCommentMaxtran(String input)
    {
        String output = input;
        // The span runs from "(partition" to the last closing parenthesis because the final ".*"
        // is greedy; group 2 is MAXTRANS with any digits after it.
        Pattern pattern = Pattern.compile("(?i)(\\(\\s*(?<!\\w)partition(?!\\w).*?(?<!\\w)(MAXTRANS\\s*\\d*)(?!\\w).*\\))");
        Matcher matcher = pattern.matcher(output);
        StringBuffer buffer = new StringBuffer();
        String matcherGrp = null;
        String matcherGrp2 = null;
        int endIndex = 0 ;
        int startIndex = 0; 
        while (matcher.find()) {
            int beginIndex= matcher.start();
            buffer.append(output.substring(startIndex,beginIndex));
            endIndex=matcher.end();
            matcherGrp = matcher.group(1);
            matcherGrp2 = matcher.group(2);
            buffer.append(matcherGrp.replaceAll(matcherGrp2,"/*"+matcherGrp2+"*/"));
            startIndex=endIndex;
            
        }
        buffer.append(input.substring(endIndex));
        
        return buffer.toString();
    }
    
    /**
     * Function to correct the date/time format
     * @param inputQuery - the input query
     * @return - the date/time corrected query
     */

    private static String changeDateFormat(String inputQuery)
    {
        //This method converts hh.mm.ss AM/PM time stamps to 24 hr hh:mm:ss and removes the AM or PM marker.
        String output = inputQuery ;
        // Needs a dash-separated date, then a two-digit hour, then dot-separated minutes and
        // seconds, a fraction and AM or PM; group 1 is the hour-minute-second part.
        Pattern pattern = Pattern.compile("(?i)(?:\\d{2}|\\d{4})\\s*\\-\\s*\\d{1,2}\\s*\\-\\s*\\d{1,2}\\s+((\\d{2})\\.\\d{1,2}\\.\\d{1,2})\\.\\d+\\s+(am|pm)");
        Matcher matcher = pattern.matcher(output);
        StringBuffer buffer = new StringBuffer();
        String matcherFullGrp ;
        String timeStampGrp ; 
        String hours ; 
        String amPmCheck ;
        int endIndex = 0 ;
        int startIndex = 0;
        while (matcher.find()) {

            int beginIndex= matcher.start();
            buffer.append(output.substring(startIndex,beginIndex));
            endIndex=matcher.end();

            matcherFullGrp = matcher.group();
            timeStampGrp   = matcher.group(1);
            hours          = matcher.group(2);
            amPmCheck      = matcher.group(3);
            
            String temp = timeStampGrp;

            int hourValue = Integer.parseInt(hours);
            // PM with an hour below 12 adds 12: "03.15.20" becomes "15.15.20", then "15:15:20". 12
            // AM becomes "00", and 12 PM is kept.
            if ("PM".equalsIgnoreCase(amPmCheck) && hourValue < 12) {
                Integer hour = hourValue + 12;
                timeStampGrp = hour.toString() + timeStampGrp.substring(hours.length());
            } else if ("AM".equalsIgnoreCase(amPmCheck) && hourValue == 12) {
                timeStampGrp = "00" + timeStampGrp.substring(hours.length());
            }
            // Only the time part gets colons, so the fraction after the seconds keeps its dot. The
            // marker is removed and the piece trimmed, which drops the space left behind.
            matcherFullGrp = matcherFullGrp.replace(temp, timeStampGrp.replace(".", ":")).replace( amPmCheck, "");

            buffer.append(matcherFullGrp.trim());
            startIndex=endIndex;

        }
        buffer.append(output.substring(endIndex));

        return buffer.toString();

    }

    /**
     * for comment enable/disable keywords
     *
     * @param input
     * @return
     */

    private static String doCommentEnableInConstraints(String input)
    {
        String output = input;
        // The text is split at the span doGetStringFromGivenIndex returns from the start; the rest
        // of the text gets the partition and MAXTRANS handling.
        String partialInput = QueryUtilityExt.doGetStringFromGivenIndex(0, output);
        
        String restofInput = output.substring(partialInput.length(),output.length());
        
        if(QueryConversionUtility.containsCheck(restofInput, "partition ")) // Partition Table
        {
            // The MAXTRANS test looks at the whole text, but only the remainder is rewritten.
            if(QueryConversionUtility.containsCheck(output, "MAXTRANS ")) {
            restofInput = doCommentMaxtran(restofInput);
            }
            // Inside partition clauses, compression and logging keywords are wrapped in comments.
            // COMPRESS BASIC comes first in the alternation, so it is taken as one unit.
            restofInput = QueryConversionUtility.doReplaceSpecificGrp(restofInput, "(?i)(?<!\\w)(COMPRESS\\s+BASIC|NOCOMPRESS|COMPRESS|NOLOGGING|LOGGING)(?!\\w)",
                    "/*", "*/", 0, true);
                 
        }    
        else {
            restofInput =   restofInput.replaceAll("(?i)((?<!\\w)(maxtrans)(?!\\w)(?:\\s+\\d+)?)", "/* $1 */");
        }
        
        // Group 2 runs up to the first opening parenthesis after CREATE TABLE, and the greedy
        // group 3 holds the columns up to the last closing parenthesis.
        Pattern pattern = Pattern.compile( "(?i)((.*create\\s+table.*?\\())(.*)(\\).*)" );
        Matcher matcher =  pattern.matcher( partialInput );
        String createTab = null;
        String columns = null;
        String restQry = null;
        if (matcher.find()) {
            createTab = matcher.group(2);
            columns = matcher.group(3);
            restQry = matcher.group(4);
            partialInput =  colCheckForEnableKeyword(createTab, columns,restQry);
        }
        
        // A single space joins the two parts, so the result may have one more space than the
        // input.
        output = partialInput+" "+restofInput;
        return output;
    }

    /**
     * Comments out ENABLE keywords in the columns of a create table statement.
     * @param createTab
     * @param columns
     * @param restQry
     */
    private static String colCheckForEnableKeyword(String createTab, String columns, String restQry)
    {
        StringBuffer outBuf = new StringBuffer();
        ColumnSplitter splitter = new ColumnSplitter();
        List<String> colList = splitter.doGetAllColumns(columns);
        String tempColumn = null;
        outBuf.append(createTab);
        StringBuffer colBuf = new StringBuffer();
        String output;
        int counter = 0;
        for (String col : colList) {
            tempColumn = col.replaceAll("(?i)\\s+(ENABLE)(?!\\w)\\s*", "/*$1*/");
            colBuf.append(tempColumn);
            // A comma goes after every column except a first one that begins with a comment
            // marker.
            if (!tempColumn.startsWith("/*") || counter != 0) {
                colBuf.append(",");
            }
            counter++;
        }
        
        // The trailing comma added after the last column is removed before the closing part of the
        // statement is appended.
        colBuf = colBuf.charAt(colBuf.length() - 1) == ',' ? colBuf.deleteCharAt(colBuf.length() - 1) : colBuf;
        outBuf.append(colBuf);
        outBuf.append(restQry);        
        output = outBuf.toString();
        return output;
    }

   
}
