/*
 * Reformats a SQL or procedural SQL text by tokenizing it with GaussSQLParser, rewriting the token
 * list in place, and joining the token strings back together. formatSQL chooses one of two
 * pipelines by regular expression: a query pipeline run by sqlFormat, or a block-logic pipeline
 * run by formatPLSQL. Both pipelines first normalize spaces and merge multi-word keywords. They
 * then walk the list with the shared cursor mIndex, and keyword and symbol handlers call
 * insertAndIndent to turn whitespace into newline-plus-indent tokens. Finally they run the
 * bracket, comma and multitag passes. Indent level, bracket stacks and keyword flags are instance
 * fields that the handlers read and change, so the handlers depend on the order in which the
 * drivers call them.
 */
package com.huawei.db.migration.sqlformatter;

import com.huawei.db.migration.exception.MigrationServiceException;
import com.huawei.db.migration.util.ErrorLoggerUtility;
import com.huawei.db.migration.util.IGaussDBConstants;
import com.huawei.db.migration.util.QueryConversionUtility;

import java.util.List;
import java.util.Stack;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Keeps all formatting state in unsynchronized instance fields. The private fnBracket stack
 * records, for each "(" opened in the query pipeline, whether the token before it passed
 * sqlRuleSet.isFunction. While any such entry is TRUE, insertAndIndent adds no line breaks.
 * isGroupBy suppresses the leading-comma break, and mHasBetween lets the AND after BETWEEN stay
 * inline.
 */
public class GaussSQLFormatter {
	
	/** 
     * Logger instance 
     */ 
    private static final Logger logger = LogManager.getLogger(GaussSQLFormatter.class);
   
    /** 
     * Instance of GaussSQLParser. 
     */
    private final GaussSQLParser sqlParser = new GaussSQLParser();
    
    /**
     *  Instance object of GaussSQLRule. The rule instance is set via constructor
     */
    private GaussSQLRule sqlRuleSet = null;
   
    /**
     * Flags used to find out the symbol is in between of function.
     */
    private Stack<Boolean> fnBracket = new Stack<Boolean>();
    
    /**
     * Flag used to check "group by" keyword is appers within the sql
     */
    private boolean isGroupBy = false;

    /**
     * Flag used to check current sql statement is "delete" statement
     */
    private boolean isDelete = false;
    
    /**
     * Flag used to check current sql statement has "between" keyword
     */
    private boolean mHasBetween = false;
    
    /**
     * Set by a CASE keyword and cleared by the next END in the block-logic pipeline. While it is
     * set, ELSE and THEN indent relative to the CASE instead of raising the level, and AND, OR and
     * RETURN get no break. formatSQL does not reset it between calls.
     */
    private boolean mHasCaseStmt = false;

    /**
     * Cursor into the token list, shared by every handler. A handler that inserts a token at or
     * before the cursor adds the returned count so the cursor stays on the same token. The driver
     * loops then advance it by one, so inserted whitespace is never revisited.
     */
    private int mIndex = 0;
    /**
     * Current indent level, which is the number of sqlRuleSet.indentString copies written after
     * each inserted newline. A zero or negative level writes no indent text.
     */
    private int mIndent = 0;
    /**
     * Counts BEGIN keywords minus END closings that are followed by ";" in the block-logic
     * pipeline. END, VALUES and the semicolon handling clamp mIndent up to this floor. No call
     * resets it.
     */
    private int beginCount = 0;
    /**
     * Set by INSERT and VALUES and cleared at each ";". While it is clear, a "(" in the
     * block-logic pipeline sets isGroupBy, which keeps the commas inside those parentheses on one
     * line.
     */
    private boolean keySpaceFlag = false;
    /**
     * Depth of parentheses opened while bracketFlag is set. When it falls back to zero, the
     * closing bracket gets its own line.
     */
    private int keySpaceCount = 0;
    /**
     * Set by INSERT, or by a CREATE not preceded by whitespace. keySpaceInc and forBracketFlagTrue
     * act only while it is set, and it is cleared when the outermost parenthesis opened after it
     * closes.
     */
    private boolean bracketFlag = false;
    /**
     * Running count of "###" tokens over every call on this instance. Odd counts (1st, 3rd, ...)
     * mark an opening "###", whose preceding token is turned into a line separator.
     */
    private int hashCount = 0;
  
    /**
     * The rule set supplies the keyword case, the function-name test and the indent string that
     * every pass below reads.
     */
    public GaussSQLFormatter(GaussSQLRule sqlRule) {
        sqlRuleSet = sqlRule;
    }
   
    /**
     * Splits the text into tokens, formats them with one pipeline and concatenates the resulting
     * token strings. Any exception, including the one getElementFromList throws for an empty token
     * list, is logged and replaced by a MigrationServiceException with a fixed message.
     */
    public String formatSQL(String sqlQry) throws MigrationServiceException {
        // Cleared first so that a "(" left unclosed by an earlier call cannot keep suppressing
        // line breaks in this one.
        this.fnBracket.clear();
        try{
            // Check the string ends with '\n' character
        	boolean isSqlWithNewLine = sqlQry.endsWith(IGaussDBConstants.NEW_LINE);
            List<IGaussAbstractToken> list = sqlParser.parseSQL(sqlQry);
           
            String formatType = "query";
            // The lookarounds on \w match only whole words in any case, across lines. For example,
            // "CREATE FUNCTION f" selects block logic, but "my_function" or "packages" does not.
            String patternSQL = "(?is).*((?<!\\w)function(?!\\w)|(?<!\\w)procedure(?!\\w)|(?<!\\w)package(?!\\w)|(?<!\\w)Declare(?!\\w)).*";
            // Tested only against the trimmed text and anchored at its start. For example, "BEGIN
            // x := 1; END; /" matches, but the same block preceded by other SQL does not.
            String transactionPat = "(?is)Begin("+System.lineSeparator()+"|\\s+).*?("+System.lineSeparator()+"|\\s+)End\\s*;("+System.lineSeparator()+"|\\s*)\\/.*";
            if(sqlQry.matches(patternSQL) || sqlQry.trim().matches(transactionPat)){
                    formatType = "blogic";
            }
            if (formatType.equals("query")) {
            	list = this.sqlFormat(list);
            } else {
                list = this.formatPLSQL(list);
            }
           
            StringBuffer query = new StringBuffer(IGaussDBConstants.STRING_BUFFER_INIT);
            for (int index = 0; index < list.size(); index++) {
                query.append(list.get(index).getTokenString());
            }
            
            // Both pipelines drop a trailing whitespace token, so a newline that ended the input
            // is restored here.
            if (isSqlWithNewLine) {
            	query.append(IGaussDBConstants.NEW_LINE);
            }
            return query.toString();
        }catch(Exception ex){
            logger.error(ErrorLoggerUtility.getExceptionDetails(ex)
                    + " Error while formatting :"
                    + ex.getMessage());
            throw new MigrationServiceException("Formatting sql failed.");
        }
    }
    
    /**
     * Runs the query pipeline: trims edge whitespace, sets keyword case, normalizes spaces, merges
     * ORDER BY, GROUP BY and "(+)", walks the tokens, then runs the bracket, comma and multitag
     * passes. The space pass must come before the walk, because insertAndIndent reuses an adjacent
     * whitespace token and otherwise inserts a new one.
     */
    private List<IGaussAbstractToken> sqlFormat(List<IGaussAbstractToken> argumentList) {

        IGaussAbstractToken token = getElementFromList(argumentList, 0);
        if (token.getTokenType() == IGaussSQLTokenConstants.SPACE) {
            argumentList.remove(0);
        }
        token = getElementFromList(argumentList, argumentList.size() - 1);
        if (token.getTokenType() == IGaussSQLTokenConstants.SPACE) {
            argumentList.remove(argumentList.size() - 1);
        }
        int listSize = argumentList.size();
        for (int index = 0; index < listSize; index++) {
            token = argumentList.get(index);
            if (token.getTokenType() == IGaussSQLTokenConstants.KEYWORD) {
            	// setKeywordCase(1) is called on the rule set for each keyword before its default
            	// case is read. Case 1 upper-cases the token, case 2 lower-cases it, and any other
            	// value leaves it as written.
            	sqlRuleSet.setKeywordCase(1);
                switch (sqlRuleSet.getDefaultCase()) {
                    case 1:
                        token.setTokenString(QueryConversionUtility.toUpper(token.getTokenString()));
                        break;
                    case 2:
                        token.setTokenString(QueryConversionUtility.toLower(token.getTokenString()));
                        break;
                    default:
                        break;
                }
            }
        }
        // change the list for space
        this.doChangeArgLstForSpace(argumentList);
        // change the list token
        this.doChangeArgLstForKeyword(argumentList);
        // initialize the indent as 0
        this.mIndent = 0;
        // These per-statement flags are reset here. beginCount, hashCount, bracketFlag,
        // keySpaceFlag, keySpaceCount and mHasCaseStmt are not, so their values carry over from
        // earlier calls.
        this.isGroupBy = false;
        this.isDelete = false;
        this.mHasBetween = false;
        // Holds the indent level in force at each "(" so that the matching ")" can restore it. It
        // is pushed and popped together with fnBracket.
        Stack<Integer> bracketIndent = new Stack<Integer>();
        // previous token
        IGaussAbstractToken prev = new GaussSQLToken(IGaussSQLTokenConstants.SPACE, " ");
        mIndex= 0;
        // The size is read again on each pass because the handlers insert tokens while the walk
        // runs.
        while (this.mIndex < argumentList.size()) {
            token = argumentList.get(mIndex);
            if (token.getTokenType() == IGaussSQLTokenConstants.SYMBOL) {
                // handle symbol
                sqlFormatSymbol(argumentList, bracketIndent, prev);
            } else if (token.getTokenType() == IGaussSQLTokenConstants.KEYWORD) {
                sqlFormatToken(argumentList);
            } else if(token.getTokenType() == IGaussSQLTokenConstants.COMMENT && token.getTokenString().startsWith("/*")) {
            	// Only block comments get a break after them in this pipeline, and "--" comments
            	// are left in place.
            	this.mIndex += insertAndIndent(argumentList, this.mIndex + 1, this.mIndent);
            }
            // Runs for every token type, after the type-specific handler has adjusted mIndex.
            this.checkHashString(argumentList, token);
            prev = token;
            this.mIndex ++;
        }
        // change the list token
        this.doChangeArgLstForBracket(argumentList);
        // The walk leaves whitespace around a single token inside parentheses, which the bracket
        // pass collapses. The comma pass then puts single spaces back between adjacent non-space
        // tokens that the space pass had joined.
        this.doChangeArgLstForComma(argumentList);
        
        this.doPerlMultitagFormat(argumentList);
        return argumentList;
    }
    
    /**
     * Counts each "###" and, on odd counts, turns the token just before it into a line separator.
     * For example, with tokens [x, y, " ", "###"] the first "###" changes the " " at index 2, and
     * a second "###" changes nothing. The guard skips a "###" at index 0 or 1.
     */
    private void checkHashString(List<IGaussAbstractToken> argumentList, IGaussAbstractToken token) {
    	if(token.getTokenString().equalsIgnoreCase("###")){
    		this.hashCount++;
    		if(this.hashCount%2 != 0){
    			IGaussAbstractToken prevToken = (this.mIndex - 1 > 0) ? argumentList.get(this.mIndex - 1) : null;
    			if(prevToken!=null){
    				prevToken.setTokenString(System.lineSeparator());
    			}
    		}
    	}
	}
    
	/**
	 * Scans for "<<" and takes the token after it, or the one after that if the first is blank, as
	 * a tag. From then on, each token equal to the tag, ignoring case, has the token following it
	 * replaced by a line separator. For example, "<<","EOT",x turns x into a break, and so does
	 * the token after any later "EOT".
	 */
	private void doPerlMultitagFormat(List<IGaussAbstractToken> argumentList){
		String tagString = "";
		IGaussAbstractToken token1,token;
		for(int index = 1;index < argumentList.size();index++){
			token = argumentList.get(index);
			if(token.getTokenString().equalsIgnoreCase("<<")){
				// The pre-increment moves the loop index itself, so the tag token is not scanned
				// again as a new token.
				token1 = (index+1 < argumentList.size())?argumentList.get(++index):null;
				token = token1;
				tagString = (token != null)? token.getTokenString() :"";
				if(tagString.trim().isEmpty()){
					token = (++index < argumentList.size())? argumentList.get(index):null;
					tagString = (token != null)? token.getTokenString() :"";
					token = (++index < argumentList.size())? argumentList.get(index):null;
				}
			}
			// tagString keeps its value across iterations, so this test applies to every later
			// token until another "<<" sets a new tag. A blank tag matches nothing.
			if(token !=null && token.getTokenString().equalsIgnoreCase(tagString) && !tagString.trim().isEmpty()){
				token = (index + 1 < argumentList.size())?argumentList.get(index+1):null;
				if(token != null && ((index + 1) < argumentList.size())){
					token.setTokenString(System.lineSeparator());
				}
			}
		}
	}
    /**
     * This function use to handle for symbol
     * @param argumentList List space added string
     * @param bracketIndent Stack object
     * @param prev previous token
     */
    private void sqlFormatSymbol(List<IGaussAbstractToken> argumentList,
            Stack<Integer> bracketIndent, IGaussAbstractToken prev) {
          
        // Handles "(", ")", ",", ";" and "/" at the cursor; other symbols are left unchanged. Each
        // branch moves mIndex by the count insertAndIndent returns.
        IGaussAbstractToken token = getElementFromList(argumentList, mIndex);
        if ("(".equals(token.getTokenString())) {
            // Throws when "(" is the last token, which formatSQL reports as a formatting failure.
            IGaussAbstractToken nextToken = getElementFromList(argumentList, mIndex+1);
            if("case".equalsIgnoreCase(nextToken.getTokenString())){
            	this.fnBracket.push(false);
                bracketIndent.push(this.mIndent);
                this.mIndent++;
                this.mIndex += insertAndIndent(argumentList, this.mIndex + 1,this.mIndent);
            }
            else {
                // Records whether the "(" opens a function call. For example, in "count(a, b)" the
                // TRUE entry stops insertAndIndent from breaking after "(", before "," or before
                // ")", so the call stays on one line. The level is still pushed and raised so that
                // ")" can restore it.
                this.fnBracket.push((sqlRuleSet.isFunction(prev.getTokenString()) ? Boolean.TRUE : Boolean.FALSE));
                bracketIndent.push(mIndent);
                this.mIndent++;
                this.mIndex += insertAndIndent(argumentList, this.mIndex + 1, this.mIndent);
            }
            isGroupBy = false;
        }
        // 1, if it meets ')' that is the end of a block
        else if (")".equals(token.getTokenString())) {
            // change the position of ')'
            if (!bracketIndent.isEmpty()) {
                // Restores the level saved at the matching "(". For example, a "(" met at level 2
                // puts its contents at level 3, and the ")" returns to 2.
                this.mIndent = bracketIndent.pop();
            }
            // The break before ")" is requested before fnBracket is popped, so the ")" of a
            // function call still sees its TRUE entry and stays on the same line.
            this.mIndex += insertAndIndent(argumentList, this.mIndex, this.mIndent );
            // pop operation
            if (!this.fnBracket.isEmpty()) {
                this.fnBracket.pop();
            }
            isGroupBy = false;
        }
        // 2, if it meets ',' with no 'group by' field in front of it
        else if (",".equals(token.getTokenString())
                && !isGroupBy) {
            // Places the break before the comma, giving a leading-comma layout such as "a" then
            // ",b" on the next line. After GROUP BY this is skipped until the next bracket or
            // secondary keyword.
            this.mIndex += insertAndIndent(argumentList, this.mIndex, this.mIndent);
        }
        else if(";".equals(token.getTokenString())){
        	// A statement terminator resets the level to 0 and starts the next statement on a new
        	// line.
        	this.mIndent = 0;
        	this.mIndex += insertAndIndent(argumentList, this.mIndex + 1, this.mIndent);
        }
        else if (token.getTokenString().equals("/") && ((this.mIndex+1) < argumentList.size())) {
        	// A "/" is treated as a statement separator when the token two back is ";" or a
        	// comment, when the next token is a keyword or comment, or when exactly one token
        	// follows it. In those cases it gets breaks on both sides; otherwise, as in division,
        	// it is left inline.
        	IGaussAbstractToken prevToken =(this.mIndex-2 >0)?argumentList.get(this.mIndex-2):null;
        	IGaussAbstractToken nextToken =(this.mIndex+1 < argumentList.size())?argumentList.get(this.mIndex+1):null;
        	if((prevToken !=null && prevToken.getTokenString().equalsIgnoreCase(";"))||(prevToken !=null && prevToken.getTokenType() == IGaussSQLTokenConstants.COMMENT)||
        			(nextToken !=null && (nextToken.getTokenType() == IGaussSQLTokenConstants.KEYWORD || nextToken.getTokenType() == IGaussSQLTokenConstants.COMMENT))||(this.mIndex+1)==(argumentList.size()-1)) {
        		this.mIndex += insertAndIndent(argumentList, this.mIndex, this.mIndent);
        		this.mIndex += insertAndIndent(argumentList, this.mIndex + 1, this.mIndent);
        	}
        }
    }

    /**
     * Applies the keyword rules in a fixed order: SELECT, UPDATE and DELETE levels, then the
     * primary and secondary keyword handling, ON, VALUES or SPOOL, END, CLOSE, and the operators
     * and set keywords. Each rule adjusts mIndent and mIndex before the next rule reads them.
     */
    private void sqlFormatToken(List<IGaussAbstractToken> argumentList) {
        IGaussAbstractToken token = getElementFromList(argumentList,this.mIndex);
        if ("select".equalsIgnoreCase(token.getTokenString())
                || "update".equalsIgnoreCase(token.getTokenString())) {
            // SELECT and UPDATE raise the level by two. For example, a SELECT at level 0 puts its
            // columns at level 2, and FROM later breaks at level 1 with its table at level 2.
            this.mIndent += 2;
            this.mIndex += insertAndIndent(argumentList, this.mIndex + 1, this.mIndent);
        }
        // DELETE raises the level without a break and sets isDelete, which makes USING break one
        // level lower.
        if ("delete".equalsIgnoreCase(token.getTokenString())){
        	 this.mIndent += 2;
             this.isDelete = true;
        }
        this.sqlFormatTokenClientFormat1(token, argumentList);
        
        if ("on".equalsIgnoreCase(token.getTokenString())) {
            this.mIndex += insertAndIndent(argumentList, this.mIndex, this.mIndent + 1);
        }
        // INSERT or VALUES are to be in the same indent 
        if ("values".equalsIgnoreCase(token.getTokenString())) {
            this.mIndex += insertAndIndent(argumentList, this.mIndex, this.mIndent);
        }
        else {
            handleSpoolNewLine(argumentList, token);
        }
        // END breaks at one level less, clamped up to beginCount. It is skipped when the token two
        // back is "###" and applied unconditionally when END is among the first two tokens. For
        // example, level 1 with beginCount 2 gives level 2, not 0.
        IGaussAbstractToken hashToken = ((this.mIndex - 2) >=0)?getElementFromList(argumentList,this.mIndex-2):null;
        if(hashToken !=null){
        	if(!hashToken.getTokenString().equalsIgnoreCase("###")&&("end".equalsIgnoreCase(token.getTokenString()))) {
        	  	this.mIndent--;
                this.mIndent = (this.mIndent < this.beginCount)?this.beginCount:this.mIndent;
                this.mIndex += insertAndIndent(argumentList, this.mIndex, this.mIndent);
        	}
        }
        else if ("end".equalsIgnoreCase(token.getTokenString())) {
        	this.mIndent--;
            this.mIndent = (this.mIndent < this.beginCount)?this.beginCount:this.mIndent;
            this.mIndex += insertAndIndent(argumentList, this.mIndex, this.mIndent);
        }
        
        if(token.getTokenString().equalsIgnoreCase("CLOSE")){
        	this.mIndex += insertAndIndent(argumentList, this.mIndex, this.mIndent);
        }
        this.sqlFormatTokenClientFormat2(token,argumentList);
    }
    
    /**
     * Primary keywords raise the level and break after themselves, except TABLE or another primary
     * keyword right after DROP. The index two back is the previous word, because spaces between
     * words survive as single-space tokens. So "DROP TABLE t" keeps its level.
     */
    private void sqlFormatTokenClientFormat1(IGaussAbstractToken token,List<IGaussAbstractToken> argumentList) {
        if(checkPrimaryKeywords(token)){
        	if((this.mIndex>=2)&&!"drop".equalsIgnoreCase(getElementFromList(argumentList,this.mIndex-2).getTokenString())){
        		this.mIndent++;
        		this.mIndex += insertAndIndent(argumentList, this.mIndex + 1, this.mIndent);
        	}
        	else if(this.mIndex<2 ){
        		this.mIndent++;
        		this.mIndex += insertAndIndent(argumentList, this.mIndex + 1, this.mIndent);
        	}
        }
        // Secondary keywords start a line one level up and break after themselves, except SET
        // followed by DEFINE. INSERT is in both lists, so it is raised and broken after as a
        // primary keyword and then gets the secondary break before it.
        if(checkSecondaryKeywords(token)){
        	this.mIndex += insertAndIndent(argumentList, this.mIndex, this.mIndent - 1);
        	if(isSetDefine(argumentList)){
        		this.mIndex += insertAndIndent(argumentList, this.mIndex + 1, this.mIndent);
        	}
        	// isGroupBy becomes true only for the merged "group by" token and is cleared by the
        	// next secondary keyword or by any bracket.
        	this.isGroupBy = "group by".equalsIgnoreCase(token.getTokenString());
        }   
        // FROM gets breaks on both sides unless it follows DELETE, which keeps "DELETE FROM t"
        // together.
        if ("from".equalsIgnoreCase(token.getTokenString()) && this.mIndex>=2 && 
    			!"delete".equalsIgnoreCase(getElementFromList(argumentList,this.mIndex-2).getTokenString())){
        	this.mIndex += insertAndIndent(argumentList, this.mIndex, this.mIndent - 1);
    		this.mIndex += insertAndIndent(argumentList, this.mIndex + 1, this.mIndent);
    	}
    }
    
    /**
     * Handles OR, THEN, ELSE, USING, BETWEEN, set operators and AND, each placed at the current
     * level or an offset from it.
     */
    private void sqlFormatTokenClientFormat2(IGaussAbstractToken token,List<IGaussAbstractToken> argumentList) {
    	
    	if ("or".equalsIgnoreCase(token.getTokenString())
                || "then".equalsIgnoreCase(token.getTokenString())
                || "else".equalsIgnoreCase(token.getTokenString())) {
            this.mIndex += insertAndIndent(argumentList, this.mIndex, this.mIndent);
        }
    	if ("using".equalsIgnoreCase(token.getTokenString())) {
    		if(this.isDelete){
    			this.mIndex += insertAndIndent(argumentList, this.mIndex, this.mIndent-1);
    		}
    		else{
    			this.mIndex += insertAndIndent(argumentList, this.mIndex, this.mIndent + 1);
    		}
        }
    	if ("between".equalsIgnoreCase(token.getTokenString())) {
            this.mHasBetween = true;
        }
    	if ("union".equalsIgnoreCase(token.getTokenString())
                || "intersect".equalsIgnoreCase(token.getTokenString())
                || "except".equalsIgnoreCase(token.getTokenString())) {
            // Lowers the level by two to undo the SELECT increase, so UNION lines up with the
            // query before it, and the next SELECT raises it again.
            this.mIndent -= 2; 
            this.mIndex += insertAndIndent(argumentList, this.mIndex, this.mIndent );
            this.mIndex += insertAndIndent(argumentList, this.mIndex + 1, this.mIndent);
        }
        if ("and".equalsIgnoreCase(token.getTokenString())) {
            // check whether it appears the 'between' field or not
            if (!this.mHasBetween) {
                this.mIndex += insertAndIndent(argumentList, this.mIndex, this.mIndent);
            }
            // The flag is reset at the first AND, so only the AND closing a BETWEEN stays inline.
            // For example, "a BETWEEN 1 AND 2 AND b = 3" keeps the first AND but breaks before the
            // second.
            this.mHasBetween = false;
        }
    }

    private boolean checkPrimaryKeywords(IGaussAbstractToken token){
    	// Keywords that raise the indent by one and break after themselves, matched ignoring case.
    	return ("INSERT".equalsIgnoreCase(token.getTokenString())
                || "INTO".equalsIgnoreCase(token.getTokenString())
                || "CREATE".equalsIgnoreCase(token.getTokenString()) 
                || "truncate".equalsIgnoreCase(token.getTokenString()) 
                || "table".equalsIgnoreCase(token.getTokenString()) 
                || "case".equalsIgnoreCase(token.getTokenString()));
    }
    
    private boolean checkSecondaryKeywords(IGaussAbstractToken token){
    	// Keywords that start a new line one level up. "order by" and "group by" only match after
    	// doChangeArgLstForKeyword has merged them.
    	return ("where".equalsIgnoreCase(token.getTokenString()) 
                || "INSERT".equalsIgnoreCase(token.getTokenString())
                || "SET".equalsIgnoreCase(token.getTokenString()) 
                || "order by".equalsIgnoreCase(token.getTokenString())
                || "group by".equalsIgnoreCase(token.getTokenString())
                || "having".equalsIgnoreCase(token.getTokenString()));
    }
    
    /**
     * change the position of '(' and ')'
     * @param argumentList List space added string
     */
    private void doChangeArgLstForBracket(List<IGaussAbstractToken> argumentList) {
        // Scans from the end for "(", blank, X, blank, ")", where blank includes the newline
        // tokens the walk inserted, and collapses the pattern into one token "(X)". For example,
        // "(", "\n  ", "1", "\n", ")" becomes "(1)".
        IGaussAbstractToken t0,t1,t2,t3,t4;
        for (int index = argumentList.size() - 1; index >= 4; index--) {
        	// Removals shrink the list, so an index left beyond the end after a collapse is
        	// skipped.
        	if(index < argumentList.size()){
	            t0 = argumentList.get(index); // ')'
	            t1 = argumentList.get(index - 1); // ' '
	            t2 = argumentList.get(index - 2); // token
	            t3 = argumentList.get(index - 3); // ' '
	            t4 = argumentList.get(index - 4); // '('
	            if ("(".equals(t4.getTokenString())
	                    && t3.getTokenString().trim().isEmpty()
	                    && t1.getTokenString().trim().isEmpty()
	                    && ")".equals(t0.getTokenString())) {
	                t4.setTokenString(t4.getTokenString() + t2.getTokenString()
	                        + t0.getTokenString());
	                // Removing from the highest index down keeps the lower indices valid for the
	                // next removal.
	                argumentList.remove(index);
	                argumentList.remove(index - 1);
	                argumentList.remove(index - 2);
	                argumentList.remove(index - 3);
	            }
        	}
        }
    }
     
    /**
     * Formatting and adjusting the comma in a List
     * @param argumentList - List of formatted objects.
     */
    private void doChangeArgLstForComma(List<IGaussAbstractToken> argumentList) {
        // Puts single spaces back between adjacent non-space tokens and applies the "\i",
        // "<<word>>" and ">>" line rules. prevOne is passed through each iteration.
        IGaussAbstractToken prevOne = null;
        IGaussAbstractToken prev,token;
        // The loop starts at the second token, so a statement that starts with "\i" is joined here.
        this.handlePathWithSlashI(argumentList, argumentList.get(0), 0);
        for (int index = 1; index < argumentList.size(); index++) {
            prev = argumentList.get(index - 1);
            token= argumentList.get(index);
            this.handlePathWithSlashI(argumentList,token,index);
            this.handleSpaceWithinShift(argumentList,token,index);
            // A token ending in ">>", such as a merged "<<label>>", is followed by a newline token
            // inserted at the current index.
            if(prev.getTokenString().endsWith(">>")){
            	argumentList.add(index, new GaussSQLToken(IGaussSQLTokenConstants.SPACE,IGaussDBConstants.NEW_LINE));
            }
            prevOne = doGetAbstractToken(argumentList, token, prev , prevOne, index);
        }
    }

	/**
	 * Joins "<<", a word and ">>" into one NAME token. For example, "<<", "lbl", ">>" becomes
	 * "<<lbl>>". The check needs two tokens after "<<", and "\w+" rejects words containing dots.
	 */
	private void handleSpaceWithinShift(List<IGaussAbstractToken> argumentList, IGaussAbstractToken token, int index) {
		IGaussAbstractToken nextTok;
		IGaussAbstractToken afterNextTok;
		StringBuffer sb;
		if(token.getTokenString().equals("<<") && (index+1 < argumentList.size()) && (index+2 < argumentList.size())){
			nextTok = argumentList.get(index+1);
			afterNextTok = argumentList.get(index+2);
			sb =new StringBuffer();
			if(nextTok.getTokenString().matches("\\w+") && afterNextTok.getTokenString().equals(">>")){
				sb.append(token.getTokenString()).append(nextTok.getTokenString()).append(afterNextTok.getTokenString());
				argumentList.remove(index+1);
				argumentList.remove(index+1);
				argumentList.set(index, new GaussSQLToken(IGaussSQLTokenConstants.NAME,sb.toString()));
			}
		}
	}

	/**
	 * Joins every token after "\i" up to and including the first one ending in "sql", a
	 * case-sensitive test, into one NAME token. If no such token follows, the lookup runs past the
	 * end and the exception ends formatting as a failure in formatSQL.
	 */
	private void handlePathWithSlashI(List<IGaussAbstractToken> argumentList, IGaussAbstractToken token, int index) {
		StringBuffer sb;
		IGaussAbstractToken itrToken;
		if(token.getTokenString().equals("\\i")){
			sb =new StringBuffer();
			itrToken = argumentList.get(index+1);
			while(!itrToken.getTokenString().endsWith("sql")){
				sb.append(itrToken.getTokenString());
				argumentList.remove(index+1);
				itrToken = argumentList.get(index+1);
			}
			sb.append(itrToken.getTokenString());
			argumentList.set(index+1, new GaussSQLToken(IGaussSQLTokenConstants.NAME,sb.toString()));
		}
	}

	/**
	 * Generating the abstract token
	 * @param argumentList - List of formatted objects.
	 * @param token - Value of current token.
	 * @param prev - Value of previous token.
	 * @param previousOneQry - IGssAbstractToken Object
	 * @param index - List index.
	 * @return IGssAbstractToken Object
	 */
    private IGaussAbstractToken doGetAbstractToken(List<IGaussAbstractToken> argumentList,
			IGaussAbstractToken token, IGaussAbstractToken prev, IGaussAbstractToken previousOneQry, int index) {
		// Acts only when neither token is whitespace. The listed pairs stay joined: after a comma,
		// a function name and "(", a dot and a quoted name, ".x" after a quote or ")", the
		// two-symbol operators, "\*", "*\" and "\echo". Every other pair goes to
		// doChangeArgLstCommandSelect, which may insert a space.
		IGaussAbstractToken prevOne = previousOneQry;
		if (prev.getTokenType() != IGaussSQLTokenConstants.SPACE && token.getTokenType() != IGaussSQLTokenConstants.SPACE) {
		    // No space after a comma, so leading commas read ",b".
		    if (prev.getTokenString().equals(",")) {
		    	return prevOne;
		    }
		    else if (sqlRuleSet.isFunction(prev.getTokenString())
		            && token.getTokenString().equals("(")) {
		    	return prevOne;
		    } 
		    
		    else if (handleDot(token,prev,prevOne)) {
		    	return prevOne;
		    }
		    
		    // none '*' sign
		    else if ((token.getTokenString().equals(".") || token.getTokenString().startsWith("."))
		            && prev.getTokenString().endsWith("\"")) {
		    	return prevOne;
		    } 
		    else if (handleEqualityClause(token, prev ,prevOne)) {
		    	return prevOne;
		    }
		    
		    else if (token.getTokenString().equals("*")
		            && prev.getTokenString().equals("\\")) {
		    	return prevOne;
		    }
		    
		    else if (token.getTokenString().equals("\\")
		            && prev.getTokenString().equals("*")) {
		    	return prevOne;
		    }
		    
		    else if (token.getTokenString().startsWith(".")
		            && prev.getTokenString().endsWith(")")) {
		    	return prevOne;
		    }
		    
		    else if (token.getTokenString().equalsIgnoreCase("echo")
		            && prev.getTokenString().equals("\\")) {
		    	return prevOne;
		    }
		    
		    else{
		    	prevOne = doChangeArgLstCommandSelect(argumentList, token, prev, prevOne, index);
		    }
		}
		return prevOne;
	}

    private boolean handleDot(IGaussAbstractToken token, IGaussAbstractToken prev, IGaussAbstractToken prevOne) {
	    	// Keeps a qualifier and a quoted name together, as in schema."Tab".
	    	if (prev.getTokenString().equals(".")
	            || prev.getTokenString().endsWith(".")) {
	      
	            if (token.getTokenString().startsWith("\"")) {
	            	return true;
	            } 
	    	}
        return false;
	}

	private boolean handleEqualityClause(IGaussAbstractToken token, IGaussAbstractToken prev, IGaussAbstractToken prevOne) {
	    // Keeps ":=", ">=", "<=" and "=>" joined when they arrive as two tokens.
	    if (token.getTokenString().equals("=")
                && (prev.getTokenString().equals(":") || prev.getTokenString()
                        .equals(">") || prev.getTokenString()
                        .equals("<"))){
	    	return true;
	    }
	    else if (prev.getTokenString().equals("=")&& (token.getTokenString().equals(">"))) {
	    	return true;
        }
	    return false;
	}

	private IGaussAbstractToken doChangeArgLstCommandSelect(List<IGaussAbstractToken> argumentList,
			IGaussAbstractToken token, IGaussAbstractToken prev,IGaussAbstractToken previousOneQry, int index) {
		// Keeps "<", x, ">" together as "<x>", keeps quoted pieces, "t." followed by "*", anything
		// after ":", "+" before digits, and E followed by '\t' joined, and inserts one space
		// otherwise. Only the ">" case changes prevOne, to the "<" two places back.
		IGaussAbstractToken closingToken,prevOne = previousOneQry;
		if(token.getTokenString().equals("<"))
		{
			closingToken = (index + 2 < argumentList.size()) ? argumentList.get(index + 2) : null;
			if(closingToken != null && closingToken.getTokenString().equals(">"))
				return prevOne;
		}
		else if(prev.getTokenString().equals("<"))
		{
			closingToken = (index + 1 < argumentList.size()) ? argumentList.get(index + 1) : null;
			if(closingToken != null && closingToken.getTokenString().equals(">"))
				return prevOne;
		}
		else if(token.getTokenString().equals(">"))
		{
			prevOne = getElementFromList(argumentList, index - 2);
			if(prevOne.getTokenString().equals("<"))
				return prevOne;
		}
		if ((prev.getTokenString().contains("'") && token.getTokenString()
                .contains("'"))
                || (prev.getTokenString().endsWith(".") && token.getTokenString()
                        .equals("*"))) {
            // no space between these tokens
        } else if (prev.getTokenString().equals(":") 
                				|| (prev.getTokenString().equals("+") && token.getTokenString().matches("\\d+")) 
            				    || (token.getTokenString().equals("'\t'") && prev.getTokenString().equalsIgnoreCase("E"))) {
            // no space between these tokens
        }
		else {
		    // The space goes at the current index and shifts the token right, so in the next
		    // iteration the space is the previous token and no second space is added.
		    addElementToList(argumentList, index);
		}
		return prevOne;
	}

    /**
     * add a space element to a list at the specified position
     *
     * @param lst     list
     * @param index   position
     */
    private void addElementToList(List<IGaussAbstractToken> lst, int index) {
        // An index outside 0..size is ignored without inserting anything.
        if ((index >= 0) && (index <= lst.size())){
        	lst.add(index, new GaussSQLToken(IGaussSQLTokenConstants.SPACE, " "));
        }
    }

	/**
     * Merge Order by into a token
     *
     * @param argumentList List of Objects
     */
    private void doChangeArgLstForKeyword(List<IGaussAbstractToken> argumentList) {
        IGaussAbstractToken t0, t1, t2;
        // Merges "order" or "group", a space and "by" into one keyword token that keeps the
        // original case and a single space, for example "ORDER BY". It also merges "(", "+", ")"
        // into "(+)". The bound is recomputed after each merge.
        for (int index = 0; index < argumentList.size() - 2; index++) {
            t0 = argumentList.get(index);
            t1 = argumentList.get(index + 1);
            t2 = argumentList.get(index + 2);
            if (t0.getTokenType() == IGaussSQLTokenConstants.KEYWORD
                    && t1.getTokenType() == IGaussSQLTokenConstants.SPACE
                    && t2.getTokenType() == IGaussSQLTokenConstants.KEYWORD) {
                if (("order".equalsIgnoreCase(t0.getTokenString()) || "group".equalsIgnoreCase(t0.getTokenString()))
                        && "by".equalsIgnoreCase(t2.getTokenString())) {
                    t0.setTokenString(t0.getTokenString() + " " + t2.getTokenString());
                    argumentList.remove(index + 1);
                    argumentList.remove(index + 1);
                }
            }
            if ("(".equals(t0.getTokenString()) && "+".equals(t1.getTokenString()) && ")".equals(t2.getTokenString()) ) {
	                t0.setTokenString("(+)");
	                argumentList.remove(index + 1);
	                argumentList.remove(index + 1);
            }
        }
    }

    /**
     * handle the space in this method
     *
     * @param lst List of Objects
     */
    private void doChangeArgLstForSpace(List<IGaussAbstractToken> lst) {
    	IGaussAbstractToken token,prevToken;
        // Scans backwards so that removals do not shift unvisited indices. A space after a symbol
        // or comment is removed unless the symbol is "+", and a space before a symbol or comment
        // is removed. For example, "a = b" becomes "a", "=", "b", and the comma pass later
        // restores single spaces.
        for (int index = lst.size() - 1; index >= 1; index--) {
            token = lst.get(index);
            prevToken = lst.get(index - 1);
            if (token.getTokenType() == IGaussSQLTokenConstants.SPACE
                    && (prevToken.getTokenType() == IGaussSQLTokenConstants.SYMBOL || prevToken.getTokenType() == IGaussSQLTokenConstants.COMMENT)) {
            	if(!(prevToken.getTokenString().equals("+") && (token.getTokenType() == IGaussSQLTokenConstants.SPACE))){ 
            		lst.remove(index);
            	}
            } else if ((token.getTokenType() == IGaussSQLTokenConstants.SYMBOL || token.getTokenType() == IGaussSQLTokenConstants.COMMENT)
                    && prevToken.getTokenType() == IGaussSQLTokenConstants.SPACE) {
                lst.remove(index - 1);
            } else if (token.getTokenType() == IGaussSQLTokenConstants.SPACE) {
            	// Every other whitespace token, including newlines, becomes a single space, so the
            	// input layout is discarded.
            	token.setTokenString(" ");
            }
        }
        
        if (lst.size() > 2) {
            IGaussAbstractToken sqlToken = new GaussSQLToken(IGaussSQLTokenConstants.NAME, "SQL_LANG");
            // indexOf relies on GaussSQLToken equality. When it finds a match, a newline token is
            // inserted just after it.
            int index = lst.indexOf(sqlToken);

            if (index != -1) {
                lst.add(index + 1, new GaussSQLToken(IGaussSQLTokenConstants.SPACE, IGaussDBConstants.NEW_LINE));
            }
        }

        if (lst.size() > 1) {
            IGaussAbstractToken firstToken = lst.get(0);
            IGaussAbstractToken secondToken = lst.get(1);

            // A leading "/" followed by a keyword, "ANALYZE" or a "$" token is separated from it
            // by a newline token.
            if ("/".equals(firstToken.getTokenString()) && (secondToken.getTokenType() == IGaussSQLTokenConstants.KEYWORD || "ANALYZE".equals(secondToken.getTokenString()) ||
            		secondToken.getTokenString().startsWith("$"))) {
                lst.add(1, new GaussSQLToken(IGaussSQLTokenConstants.SPACE, IGaussDBConstants.NEW_LINE));
            }
        }
    }

    /**
     * insert a new line and move the position of right token
     *
     * @param lst List of Objects
     * @param beginIndex         current index
     * @param nums        number of indent strings
     * @return the number of tokens inserted
     */
    private int insertAndIndent(List<IGaussAbstractToken> lst, int beginIndex, int nums) {
        // Builds NEW_LINE plus nums indent strings and puts that text in the whitespace at
        // beginIndex, or else in the whitespace just before it, or else in a new token inserted at
        // beginIndex. It returns 1 only in the last case. For example, [a, ",", b] with beginIndex
        // 1 becomes [a, newline, ",", b] and returns 1, so the caller's mIndex moves from 1 to 2
        // and stays on ",".
        IGaussAbstractToken token;
        boolean isFunction = false;
        int moveRightCount = 0;

        // Inside brackets, the break is suppressed when any open bracket followed a function name.
        // If the token after beginIndex is "case", only the innermost entry decides. The pop and
        // push read the top entry without changing the stack.
        if (!this.fnBracket.isEmpty() && beginIndex < lst.size() - 1)
        {
        	IGaussAbstractToken nextToken = lst.get(beginIndex+1);
        	if("case".equalsIgnoreCase(nextToken.getTokenString()))
        	{
        		isFunction = this.fnBracket.pop();
        		this.fnBracket.push(isFunction);
        	}
        	else
        		isFunction = (this.fnBracket.contains(Boolean.TRUE) ? Boolean.TRUE : Boolean.FALSE); 
        }
        if (isFunction) {
            return moveRightCount;
        }
        try {
            StringBuffer strBuffer = new StringBuffer(IGaussDBConstants.NEW_LINE);
            for (int i = 0; i < nums; i++) {
                strBuffer.append(sqlRuleSet.indentString);
            }
            
            token = (beginIndex < lst.size())?lst.get(beginIndex):null;
            if(token==null){
            	return moveRightCount;
            }
            
            // Reusing existing whitespace inserts nothing and returns 0, so the caller's cursor
            // needs no shift.
            if (token.getTokenType() == IGaussSQLTokenConstants.SPACE) {
                token.setTokenString(strBuffer.toString());
                return moveRightCount;
            }
            
             token = (beginIndex > 0) ? getElementFromList(lst, beginIndex -1) : null;
             // A beginIndex of 0 with no whitespace before it yields no break, so the first token
             // never gets a leading newline.
             if(token == null){
            	 return moveRightCount;
             }
             
             if (token.getTokenType() == IGaussSQLTokenConstants.SPACE) {
                 token.setTokenString(strBuffer.toString());
                 return moveRightCount;
             }

            this.addItemToList(lst, beginIndex, strBuffer);
            moveRightCount = 1;
        }
        catch(IndexOutOfBoundsException e)
        {
        	logger.error(ErrorLoggerUtility.getExceptionDetails(e)
                    + " Error occurred while Formatting. "
                    + e.getMessage());
        }
        return moveRightCount;
    }
    
    /**
     * add a new line element to a list at the specified position
     * @param lst     list
     * @param index   position index
     * @param strBuf  new line and indent text
     */
    private void addItemToList(List<IGaussAbstractToken> lst, int index,StringBuffer strBuf) {
        if ((index >= 0) && (index <= lst.size()))
        {
        	lst.add(index, new GaussSQLToken(IGaussSQLTokenConstants.SPACE,strBuf.toString()));
        }
    }
 
    private List<IGaussAbstractToken> formatPLSQL(List<IGaussAbstractToken> argumentList) {
        // Runs the block-logic pipeline with the same trim, space and keyword passes as sqlFormat,
        // then walks symbols, keywords, comments and "###" tokens. Unlike the query pipeline,
        // every keyword is upper-cased here regardless of the rule set.
        IGaussAbstractToken token = getElementFromList(argumentList, 0);
        if (token.getTokenType() == IGaussSQLTokenConstants.SPACE) {
            argumentList.remove(0);
        }
        token = getElementFromList(argumentList, argumentList.size() - 1);
        if (token.getTokenType() == IGaussSQLTokenConstants.SPACE) {
            argumentList.remove(argumentList.size() - 1);
        }

        // change the list token
        this.doChangeArgLstForSpace(argumentList);
        // change the list token
        this.doChangeArgLstForKeyword(argumentList);

        // isDelete is not reset in this pipeline, and neither are beginCount, bracketFlag or
        // mHasCaseStmt, so nested BEGIN counts carry across calls.
        this.mIndent = 0;
        this.isGroupBy = false;
        this.mHasBetween = false;

        mIndex = 0;
 
        while (mIndex < argumentList.size()) {
            token = argumentList.get(mIndex);
            if (token.getTokenType() == IGaussSQLTokenConstants.SYMBOL) {
                this.formatPLSQLSymbol(argumentList);
            } else if (token.getTokenType() == IGaussSQLTokenConstants.KEYWORD) {
                this.formatPLSQLKeyword(argumentList);
            } else if (token.getTokenType() == IGaussSQLTokenConstants.COMMENT) {
            	// Both block and line comments get a break after them at the current level.
            	if(token.getTokenString().startsWith("/*") || token.getTokenString().startsWith("--")){ 
            		this.mIndex += insertAndIndent(argumentList, this.mIndex + 1, this.mIndent);
            	}
           } else if (token.getTokenString().equalsIgnoreCase("###")) {
        		this.hashCount++;
            if (this.hashCount % 2 != 0) {
            	// Same parity rule as checkHashString, but a "###" at index 1 also converts the
            	// token before it.
            	IGaussAbstractToken prevToken = (mIndex - 1) >= 0 ? argumentList.get(mIndex - 1) : null;
                if (prevToken != null) {
                    prevToken.setTokenString(System.lineSeparator());
                }
            }
       }

            // Decrements from END, UNION or ";" can push the level below zero, so it is clamped
            // after each token.
            if (this.mIndent < 0) {
                this.mIndent = 0;
            }
            this.mIndex ++;
        }
        // change the list token
        this.doChangeArgLstForBracket(argumentList);
        this.doChangeArgLstForComma(argumentList);
        this.doPerlMultitagFormat(argumentList);
        return argumentList;
    }
 
    private void formatPLSQLSymbol(List<IGaussAbstractToken> argumentList) {
        // Every symbol first goes through handleTerminatorChar, which acts only on ";". The other
        // branches are exclusive and are tested in order.
        IGaussAbstractToken token = getElementFromList(argumentList, this.mIndex);
        handleTerminatorChar(argumentList, token);
        if (((token.getTokenString().equals("/")) && ((mIndex + 1) < argumentList.size())) || ((token
                .getTokenString().equals("*/")) && ((mIndex + 2) < argumentList.size()))) {
        	handleCreateStatements(argumentList);
        }
        // 2, if it meets ',' with no 'group by' field in front of it
        else if (",".equals(token.getTokenString()) && !isGroupBy) {
        	this.mIndex += insertAndIndent(argumentList, this.mIndex, this.mIndent);
        } 
        else if("(".equals(token.getTokenString())){
        	this.keySpaceInc(argumentList);
        	// isGroupBy is reused here to keep the commas inside these parentheses on one line. It
        	// is set when no INSERT or VALUES is pending, or when a keyword directly precedes "(",
        	// as in "VALUES(".
        	if(!this.keySpaceFlag || ((this.mIndex > 0) && getElementFromList(argumentList, this.mIndex-1).getTokenType()==IGaussSQLTokenConstants.KEYWORD))
        		this.isGroupBy = true;
        }
        else if(")".equals(token.getTokenString())){
        	this.isGroupBy = false;
        	this.forBracketFlagTrue(argumentList);
        }
        else if(token.getTokenString().equals("\\") && getElementFromList(argumentList, this.mIndex + 1).getTokenString().equalsIgnoreCase("echo")){
            this.mIndent = this.mIndent - 1;
            this.mIndex += insertAndIndent(argumentList, this.mIndex, this.mIndent);
        }
    }
    private void handleCreateStatements(List<IGaussAbstractToken> lst) {
        // Resets the level to 0 when the next token is CREATE or ANALYZE, or when "/" is followed
        // by CREATE; the "&&" binds only that last pair. The symbol then gets breaks on both sides
        // if whitespace precedes it.
        if ((lst.size() > (mIndex + 2)) && ((lst.get(mIndex + 1).getTokenString().equalsIgnoreCase("CREATE")) 
    			|| (lst.get(mIndex + 1).getTokenString().equalsIgnoreCase("ANALYZE")) || 
    			(lst.get(mIndex + 1).getTokenString().equalsIgnoreCase("/")) && (lst.get(mIndex + 2).getTokenString().equalsIgnoreCase("CREATE")))) {
        	this.mIndent = 0;
    	}
        if((this.mIndex > 0) && ((getElementFromList(lst, this.mIndex -1).getTokenString().equals(" ")) || 
        		(getElementFromList(lst, this.mIndex -1).getTokenString().contains(IGaussDBConstants.NEW_LINE)))) {
        	this.mIndex += insertAndIndent(lst, this.mIndex, this.mIndent);
        	this.mIndex += insertAndIndent(lst, this.mIndex + 1, this.mIndent);
        }
    }
    private void handleTerminatorChar(List<IGaussAbstractToken> lst, IGaussAbstractToken token) {
        // At ";", clears the INSERT and VALUES bookkeeping and decides the next line's level. The
        // token two back is compared to END because spaces before symbols were removed.
        if (token.getTokenString().equals(";")) {
        	this.keySpaceFlag = false;
        	this.keySpaceCount = 0;
            if ((lst.size() > mIndex + 1) ){
            	String nextToken=lst.get(this.mIndex+1).getTokenString();
            	// checking whether IF or LOOP keywords are exist or not
            	if(!nextToken.equalsIgnoreCase("IF")
                && !nextToken.equalsIgnoreCase("LOOP")
                && (lst.get(this.mIndex+1).getTokenType()!=IGaussSQLTokenConstants.COMMENT)
                && !lst.get(this.mIndex-1).getTokenString().equalsIgnoreCase("END")
                &&(lst.get(this.mIndex+1).getTokenType()!=IGaussSQLTokenConstants.NAME)) {
            				// For a plain statement end, which is not followed by IF, LOOP, a
            				// comment or a name and not preceded by END, the level drops by one,
            				// clamped up to beginCount, and a break follows.
            				this.mIndent--;
            		 		this.mIndent = (this.mIndent < this.beginCount)?this.beginCount:this.mIndent;
            		 		this.mIndex += insertAndIndent(lst, this.mIndex + 1, this.mIndent);
            			}
            			else{
            				// A following token starting with "." lowers the level by one.
            				if(nextToken.startsWith("."))
            					this.mIndent--;
            				// No break is added when the token three past ";" is
            				// lv_mig_activitycount or lv_mig_errorcode.
            				boolean hasBteqVar= hasBteqCommand(lst,3);
        					if(!hasBteqVar){
        						this.mIndex += insertAndIndent(lst, this.mIndex + 1, this.mIndent);
        					}
            			}
            			// When a keyword follows, possibly after one comment, a fresh newline
            			// token at exactly beginCount indents is inserted after the cursor without
            			// moving it, and mIndent is set to beginCount.
            			if( getElementFromList(lst, this.mIndex+1).getTokenType() == IGaussSQLTokenConstants.KEYWORD || ((getElementFromList(lst, this.mIndex+1).getTokenType() == IGaussSQLTokenConstants.COMMENT) && (lst.size() > mIndex + 2) && lst.get(this.mIndex+2).getTokenType() == IGaussSQLTokenConstants.KEYWORD)){
            				StringBuffer strBuff = new StringBuffer(IGaussDBConstants.NEW_LINE);
        					this.mIndent=this.beginCount;
            		       for (int index = 0; index < this.mIndent; index++) {
            		    	   strBuff.append(sqlRuleSet.indentString);
            		       }
            			   lst.add(this.mIndex+1,new GaussSQLToken(IGaussSQLTokenConstants.SPACE,strBuff.toString()));	
            			}            	
            	
            }
            // A bare NEW_LINE token two before ";" is turned back into a single space.
            if((this.mIndex >=2) &&(getElementFromList(lst,this.mIndex-2).getTokenString().equals(IGaussDBConstants.NEW_LINE)))
            	lst.set(this.mIndex-2,new GaussSQLToken(IGaussSQLTokenConstants.SPACE," "));	
        }
	}
    
    /**
     * On the first "(" after INSERT or CREATE, raises the level and breaks after it, then counts
     * depth. For example, in "INSERT INTO t(a,b)", "(" moves a and b one level in, and
     * forBracketFlagTrue later puts ")" back on its own line.
     */
    public void keySpaceInc(List<IGaussAbstractToken> lst){
       	if(this.bracketFlag){
       		if(this.keySpaceCount == 0) {
       			this.mIndent = this.mIndent+1;
	       		this.mIndex += insertAndIndent(lst, this.mIndex + 1, this.mIndent);
       		}
       		this.keySpaceCount++;
       	}
       }
       
   /**
    * Each ")" lowers the depth, and the one that brings it to zero clears bracketFlag, restores
    * the level and breaks before itself. Later parentheses, such as those after VALUES, are
    * therefore not affected.
    */
   public void forBracketFlagTrue(List<IGaussAbstractToken> lst){
       	if(this.bracketFlag){
       			this.keySpaceCount--;
       			
	       		if(this.keySpaceCount == 0)
	       		{
	       			this.bracketFlag = false;
	       			this.mIndent = this.mIndent -1;
	       			this.mIndex += insertAndIndent(lst, this.mIndex, this.mIndent);
	       		}
       	}
    }
 
	private void formatPLSQLKeyword(List<IGaussAbstractToken> argumentList) {
	        // Upper-cases the keyword first, so the exact-case comparisons that follow, such as
	        // "CREATE" or "OR", see upper case.
	        IGaussAbstractToken token = getElementFromList(argumentList, this.mIndex);

	        token.setTokenString(QueryConversionUtility.toUpper(token.getTokenString()));

	        this.formatPLSQLKeywordSchema(argumentList, token);
	        this.isGroupBy = "group by".equalsIgnoreCase(token.getTokenString());
	        // ",... where/set/group by ..."
	        String patternKeywords = "(?i)(FROM|WHERE|SET|GROUP BY|HAVING|RETURNS)"; 
            patternKeywords = QueryConversionUtility.canonicalizeString(patternKeywords);
            // FROM, WHERE, SET, GROUP BY, HAVING and RETURNS start a line one level up and break
            // after themselves, unless it is SET DEFINE. After DELETE, or within the first two
            // tokens, the level rises by one instead of breaking before.
            if (token.getTokenString().matches(patternKeywords)) {
		        if (this.mIndex >= 2 && !"delete".equalsIgnoreCase(getElementFromList(argumentList,this.mIndex-2).getTokenString())){
		        	this.mIndex += insertAndIndent(argumentList, this.mIndex, this.mIndent -1);
		        	if(isSetDefine(argumentList))
		        		this.mIndex += insertAndIndent(argumentList, this.mIndex + 1, this.mIndent);
		        }
		        else {
		        	this.mIndent++;
		        	if(isSetDefine(argumentList))
		        		this.mIndex += insertAndIndent(argumentList, this.mIndex + 1, this.mIndent);
		        }
	        }
	        // INSERT or VALUES are to be in the same indent
	        if ("values".equalsIgnoreCase(token.getTokenString())) {
	        	// VALUES sets keySpaceFlag, steps back one level (not below beginCount) and breaks
	        	// before itself so that it aligns with INSERT.
	        	this.keySpaceFlag = true;
	        	this.mIndent--;
	        	this.mIndent = (this.mIndent < this.beginCount)?this.beginCount:this.mIndent;
	        	this.mIndex += insertAndIndent(argumentList, this.mIndex, this.mIndent);
	        }
	        else{
	        	handleSpoolNewLine(argumentList, token);
	        }
	        if ("INSERT".equalsIgnoreCase(token.getTokenString()))
	        {   this.keySpaceFlag = true;
	        	this.bracketFlag = true;
	        }
	        handleKeywordsSetOne(argumentList, token);
		    handleKeywordsSetTwo(argumentList, token);
	 }
    
	private boolean isSetDefine(List<IGaussAbstractToken> lst){
		// Returns false only when the current token is SET and the token two ahead is DEFINE, so
		// callers keep "SET DEFINE ..." on one line.
		if ("SET".equalsIgnoreCase(lst.get(this.mIndex).getTokenString()) && (this.mIndex + 2) < lst.size() && "DEFINE".equalsIgnoreCase(lst.get(this.mIndex + 2).getTokenString())) {
			return false;
		}
		else return true;
	}
	
	private void handleSpoolNewLine(List<IGaussAbstractToken> argumentList, IGaussAbstractToken token) {
        // SPOOL
        if ("SPOOL".equalsIgnoreCase(token.getTokenString())) {
            // Breaks at the whitespace before SPOOL. If SPOOL is followed by a space, one word and
            // a space, that second space also becomes a break, so "SPOOL out.txt" sits on its own
            // line.
            this.mIndex += insertAndIndent(argumentList, this.mIndex - 1, this.mIndent);
            if ((this.mIndex + 3) < argumentList.size() && IGaussSQLTokenConstants.SPACE == argumentList.get(this.mIndex + 1).getTokenType() 
                && IGaussSQLTokenConstants.SPACE != argumentList.get(this.mIndex + 2).getTokenType() && IGaussSQLTokenConstants.SPACE == argumentList.get(this.mIndex + 3).getTokenType()) {
                this.mIndex += insertAndIndent(argumentList, this.mIndex + 3, this.mIndent);
            }
        }
    }
	
	private void handleKeywordsSetTwo(List<IGaussAbstractToken> argumentList, IGaussAbstractToken token) {
		// BETWEEN
        if (token.getTokenString().equalsIgnoreCase("BETWEEN")) {
            // Marks a BETWEEN so that the next AND is kept inline.
            this.mHasBetween = true;
        }
        // ELSE
        if (token.getTokenString().equalsIgnoreCase("ELSE") || token.getTokenString().equalsIgnoreCase("ELSIF")  ) {
            // ELSE and ELSIF break before themselves. Inside CASE, the branch body is indented one
            // extra level without changing mIndent; outside CASE, the level rises so that the body
            // nests.
            this.mIndex += insertAndIndent(argumentList, this.mIndex, this.mIndent);
            if (mHasCaseStmt) {
                this.mIndex += insertAndIndent(argumentList, this.mIndex + 1, this.mIndent + 1);
            } else {
                this.mIndent ++;
                this.mIndex += insertAndIndent(argumentList, this.mIndex + 1, this.mIndent);
            }
        }
        // THEN
        if (token.getTokenString().equalsIgnoreCase("THEN")) {
            // Inside CASE, THEN starts a line two levels deeper and the level is then restored.
            // Outside CASE, as in "IF x THEN", the level rises by one and the body starts on the
            // next line.
            if (mHasCaseStmt) {
            	this.mIndent += 2;
            	this.mIndex += insertAndIndent(argumentList, this.mIndex, this.mIndent);
            	this.mIndent -=2;
            } else {
                this.mIndent ++;
                this.mIndex += insertAndIndent(argumentList, this.mIndex + 1, this.mIndent);
            }
        }
        // AND
        if (token.getTokenString().equalsIgnoreCase("AND")) {
            // check whether it appears the 'between' field or not
        	if (!this.mHasBetween && !mHasCaseStmt) {
                // AND breaks before itself unless it closes a BETWEEN or sits inside a CASE.
                this.mIndex += insertAndIndent(argumentList, this.mIndex, this.mIndent);
            }
            this.mHasBetween = false;
        }
        // ORDER BY
        if (token.getTokenString().equalsIgnoreCase("ORDER BY")
        		&& !getElementFromList(argumentList,this.mIndex-1).getTokenString().equalsIgnoreCase("(")) {
            // ORDER BY gets breaks on both sides unless it directly follows "(", as in an analytic
            // clause. The lookup before it throws if ORDER BY is the first token.
            this.mIndex += insertAndIndent(argumentList, this.mIndex, this.mIndent - 1);
            this.mIndex += insertAndIndent(argumentList, this.mIndex + 1, this.mIndent);
        }
        handleExceptionWhen(argumentList,token);
        
	}

	private void handleExceptionWhen(List<IGaussAbstractToken> argumentList, IGaussAbstractToken token) {
		// WHEN breaks one level deeper unless it is preceded by CASE and a single space. For
		// example, "CASE WHEN" stays on one line, while later WHEN branches each start a new line.
		if (token.getTokenString().equalsIgnoreCase("WHEN")
                && ((!getElementFromList(argumentList,this.mIndex-2).getTokenString().equalsIgnoreCase("CASE") || 
                		!getElementFromList(argumentList,this.mIndex-1).getTokenString().equalsIgnoreCase(" ") || 
                		getElementFromList(argumentList,this.mIndex-1).getTokenString().equalsIgnoreCase("CASE")))) {
            this.mIndex += insertAndIndent(argumentList, this.mIndex, this.mIndent + 1);
        }
		// EXCEPTION raises the level and breaks before itself, except after RAISE, where it names
		// the exception being raised.
		if (token.getTokenString().equalsIgnoreCase("EXCEPTION")) {
			IGaussAbstractToken prev;
			boolean hasRaiseKeyword=false;
			if(this.mIndex>2){
				prev = getElementFromList(argumentList,this.mIndex-2);
				hasRaiseKeyword = (prev!=null) && "RAISE".equalsIgnoreCase(prev.getTokenString()); 
			}
            if(!hasRaiseKeyword){
            	this.mIndent ++;
            	this.mIndex += insertAndIndent(argumentList, this.mIndex, this.mIndent);
            }
        }
	}

	private void handleKeywordsSetOne(List<IGaussAbstractToken> argumentList, IGaussAbstractToken token) {
		// END
        if (token.getTokenString().equalsIgnoreCase("END")) {
        	// After handleEndKeyword adjusts the levels, END breaks before itself. When "###" is
        	// two back, the token between them becomes a space and the break goes before the "###"
        	// instead. The CASE flag is cleared at any END.
        	this.handleEndKeyword(argumentList);
        	IGaussAbstractToken hashToken = ((this.mIndex - 2) > 0) ? getElementFromList(argumentList,this.mIndex-2): null;
        	if(hashToken !=null && hashToken.getTokenString().equals("###") ){
        		IGaussAbstractToken prevToken = getElementFromList(argumentList,this.mIndex-1);
        		prevToken.setTokenString(" ");
        		this.mIndex += insertAndIndent(argumentList, this.mIndex-2, this.mIndent);
        	}
        	else{
        		this.mIndex += insertAndIndent(argumentList, this.mIndex, this.mIndent );
        	}
        	mHasCaseStmt = false;
        }
	    // OR
        if ((token.getTokenString().equalsIgnoreCase("OR") || token.getTokenString().equalsIgnoreCase("RETURN")) && !this.mHasCaseStmt) {
        	// OR and RETURN outside CASE break before themselves, except in "CREATE OR REPLACE".
        	// The lookup two back throws for an OR among the first two tokens.
        	IGaussAbstractToken createToken = argumentList.get(this.mIndex-2);
        	if(!"CREATE".equalsIgnoreCase(createToken.getTokenString().trim()))
        		this.mIndex += insertAndIndent(argumentList, this.mIndex, this.mIndent );
        			
        }
        if (token.getTokenString().equalsIgnoreCase("ON") || token.getTokenString().equalsIgnoreCase("USING")) {
            this.mIndex += insertAndIndent(argumentList, this.mIndex, this.mIndent + 1);
        }
        
        //close
        if(token.getTokenString().equalsIgnoreCase("CLOSE")){
        	this.mIndex += insertAndIndent(argumentList, this.mIndex, this.mIndent);
        }
        
        // UNION | INTERSECT | EXCEPT | MINUS | ALL
        if ((token.getTokenString().equalsIgnoreCase("UNION")
                || token.getTokenString().equalsIgnoreCase("INTERSECT")
                || token.getTokenString().equalsIgnoreCase("EXCEPT")|| token.getTokenString().equalsIgnoreCase("MINUS")
                || token.getTokenString().equalsIgnoreCase("ALL")) && !(token.getTokenString().equalsIgnoreCase("UNION") && getElementFromList(argumentList, this.mIndex +2).getTokenString().equalsIgnoreCase("ALL"))) {
            // Set operators and ALL step back one level and get breaks on both sides. UNION
            // followed by ALL is skipped, so the break happens at ALL.
            this.mIndent --;
            this.mIndex += insertAndIndent(argumentList, this.mIndex, this.mIndent);
            this.mIndex += insertAndIndent(argumentList, this.mIndex + 1, this.mIndent);
        }
	}

	private void handleEndKeyword(List<IGaussAbstractToken> argumentList) {
		// Treats "END;" and "END x;" as closing a BEGIN. Each decrements beginCount and lowers the
		// level by one, or resets it to 0 once beginCount reaches zero.
		if (getElementFromList(argumentList, this.mIndex + 1).getTokenString().equalsIgnoreCase(";")) {
			this.beginCount--;
        	if(this.beginCount<=0)
        		this.mIndent = 0;
        	else
        		this.mIndent--; 
        }
		else if((this.mIndex+2 < argumentList.size()) && (this.mIndex+3 < argumentList.size())&&!getElementFromList(argumentList, this.mIndex + 2).getTokenString().isEmpty()&&
				getElementFromList(argumentList, this.mIndex + 3).getTokenString().equalsIgnoreCase(";")) {
			this.beginCount--;
        	if(this.beginCount<=0)
        		this.mIndent = 0;
        	else
        		this.mIndent--;
 
        }
	}
    private void formatPLSQLKeywordSchema(List<IGaussAbstractToken> argumentList, IGaussAbstractToken token) {
    	// Runs the SELECT/UPDATE/BEGIN, IF/LOOP, DROP/TRUNCATE, CREATE and CASE handlers in this
    	// order. Each acts only on its own keywords.
    	handleSelectUpdateBeginStatements(argumentList, token);
    	handleConditionalAndLoopStatements(argumentList, token);
    	handleDropAndTruncateStatements(argumentList, token);
        handleCreateStatements(argumentList, token);
        handleCaseStatements(argumentList, token);
    }

	private void handleDropAndTruncateStatements(List<IGaussAbstractToken> argumentList, IGaussAbstractToken token) {
		// DROP | TRUNCATE
        if (token.getTokenString().equalsIgnoreCase("DROP") || token.getTokenString().equalsIgnoreCase("TRUNCATE")) {
            // Raises the level by one only while the result stays at or below 2, for example 1 to
            // 2, while 2 stays 2, and then breaks after the keyword.
            this.mIndent++;
            if(this.mIndent > 2)
        		this.mIndent--;
        	this.mIndex += insertAndIndent(argumentList, this.mIndex + 1, this.mIndent );
        }
	}

	private void handleCaseStatements(List<IGaussAbstractToken> argumentList, IGaussAbstractToken token) {
		// CASE
        if (token.getTokenString().equalsIgnoreCase("CASE")) {
            // Records the CASE and breaks before it, except right after a leading comma, where the
            // comma line already provides the break.
            mHasCaseStmt = true;
            if(this.mIndex >= 2 && ((!getElementFromList(argumentList,this.mIndex-1).getTokenString().equals(",")) || 
            		(!getElementFromList(argumentList,this.mIndex-2).getTokenString().trim().isEmpty())))
            	this.mIndex += insertAndIndent(argumentList, this.mIndex, this.mIndent);
        }
	}

	private void handleCreateStatements(List<IGaussAbstractToken> argumentList, IGaussAbstractToken token) {
		// CREATE
        if (token.getTokenString().equalsIgnoreCase("CREATE")) {
        	// CREATE that is not followed by TABLE raises the level (not past 2) and breaks after
        	// itself. Whitespace before CREATE becomes a break one level up; otherwise bracketFlag
        	// is set for its column list. Before "OR", the token after CREATE is reset to a space,
        	// so "CREATE OR REPLACE" stays on one line.
        	if(!getElementFromList(argumentList,this.mIndex+2).getTokenString().equalsIgnoreCase("TABLE")){
        		this.mIndent ++;
	        	if(this.mIndent > 2)
	        		this.mIndent--;
        		this.mIndex += insertAndIndent(argumentList, this.mIndex + 1, this.mIndent );
        	}
            if((this.mIndex > 0) && ((getElementFromList(argumentList, this.mIndex -1).getTokenString().equals(" ")) || 
        		(getElementFromList(argumentList, this.mIndex -1).getTokenString().contains(IGaussDBConstants.NEW_LINE)))) {
            	this.mIndent --;
            	this.mIndex += insertAndIndent(argumentList, this.mIndex - 1, this.mIndent);
            }
            else{
	        	this.bracketFlag = true;
	        }
            IGaussAbstractToken orToken = argumentList.get(this.mIndex + 2);
            if("OR".equalsIgnoreCase(orToken.getTokenString())){
            	IGaussAbstractToken nextToken = argumentList.get(this.mIndex + 1);
            	nextToken.setTokenString(" ");
            }
        }
	}

	private void handleConditionalAndLoopStatements(List<IGaussAbstractToken> argumentList, IGaussAbstractToken token) {
		// IF | LOOP
        if ((token.getTokenString().equalsIgnoreCase("IF") || token.getTokenString().equalsIgnoreCase("LOOP"))
        		&& !getElementFromList(argumentList, this.mIndex + 1).getTokenString().equals(";")&& !getElementFromList(argumentList, this.mIndex + 2).getTokenString().equals(";")) {
        	// IF or LOOP that opens a block raises the level and breaks after itself. "END IF;"
        	// and "END LOOP;" are excluded by the ";" lookahead, and no break is added when
        	// lv_mig_activitycount or lv_mig_errorcode is two tokens ahead.
        	boolean hasBteqVar= hasBteqCommand(argumentList,2);
        	if(!hasBteqVar){
        		this.mIndent ++;
        		this.mIndex += insertAndIndent(argumentList, this.mIndex + 1, this.mIndent);
        	}
        }
	}

	private void handleSelectUpdateBeginStatements(List<IGaussAbstractToken> argumentList, IGaussAbstractToken token) {
		// SELECT | UPDATE | BEGIN
        if (token.getTokenString().equalsIgnoreCase("SELECT") || token.getTokenString().equalsIgnoreCase("UPDATE") || token.getTokenString().equalsIgnoreCase("BEGIN")) {
        	// SELECT breaks before itself unless it follows "(", and raises the level twice. When
        	// a space follows SELECT, both after-breaks rewrite that same token, so at level 0 the
        	// select list starts at level 2. BEGIN adds one to beginCount and sits one level above
        	// its body. The second increase is skipped once the level would exceed 4.
        	if(token.getTokenString().equalsIgnoreCase("SELECT")){
        		if((this.mIndex>0) && !getElementFromList(argumentList, this.mIndex - 1).getTokenString().equals("(")){
		        	this.mIndex += insertAndIndent(argumentList, this.mIndex, this.mIndent );
		        }
		        this.mIndent ++;
        		this.mIndex += insertAndIndent(argumentList, this.mIndex + 1, this.mIndent);
        	}
        	this.mIndent ++;
        	if(this.mIndent > 4)
        		this.mIndent--;
        	if(token.getTokenString().equalsIgnoreCase("BEGIN")){
        		this.beginCount++;
        		this.mIndex += insertAndIndent(argumentList, this.mIndex, this.mIndent-1);
        	}
        	this.mIndex += insertAndIndent(argumentList, this.mIndex + 1, this.mIndent);
        }
	}
	private boolean hasBteqCommand(List<IGaussAbstractToken> argumentList, int index){
		// Looks at the token offset places past the cursor and reports whether it is
		// lv_mig_activitycount or lv_mig_errorcode, ignoring case. Past the end, the result is
		// false.
		boolean hasBteqVar = false;
		IGaussAbstractToken bteqToken;
		String tokenString;
		if((argumentList.size() > this.mIndex + index)) {
			bteqToken  = getElementFromList(argumentList, this.mIndex + index);
			tokenString = bteqToken.getTokenString();
			hasBteqVar = tokenString.equalsIgnoreCase("lv_mig_activitycount") || 
						tokenString.equalsIgnoreCase("lv_mig_errorcode");
		}
		return hasBteqVar;
	}
	/**
	 * Fetching the element in the specified index in the input list
	 * 
	 * @param argumentList list of tokens
	 * @param index position of the element
	 * @return the token at the given index
	 */
	private IGaussAbstractToken getElementFromList(final List<IGaussAbstractToken> argumentList, final int index) {
		// Out-of-range indices throw an unchecked MigrationServiceException. Because the handlers
		// look one or two tokens before or after the cursor, a keyword at either end of the list
		// can end formatting with this error.
		if ((index >= 0) && (index < argumentList.size())) {
			return argumentList.get(index);
		}
		throw new MigrationServiceException("Invalid index specified for fetching the element from list");
	}
}
