/*
 * Splits a SQL statement into a flat list of typed tokens: spaces, symbols, keywords, names,
 * values and comments. parseSQL stores the input in prevStr, resets pPos and calls tokenChecker
 * again and again; tokenChecker looks at the current character and hands off to one parseX
 * scanner. Each scanner moves pPos past what it consumed and returns a token tagged with its start
 * offset. The cursor fields are shared mutable state, so an instance scans one statement at a
 * time. Scanners built on getCharAt throw MigrationServiceException when a quoted literal, block
 * comment or $q$ string runs past the end.
 */
package com.huawei.db.migration.sqlformatter;

import com.huawei.db.migration.exception.MigrationServiceException;

import java.util.ArrayList;
import java.util.List;

public class GaussSQLParser
{
    /**
     * Character being examined; most scanners expect tokenChecker to have loaded it before they
     * are called.
     */
    private char pChar;
    /**
     * Read cursor into prevStr, reset to 0 by parseSQL; each token records its value at the
     * token's first character.
     */
    private int pPos;
    /**
     * Statement being scanned, set by parseSQL.
     */
    private String prevStr;
    /**
     * Characters that never count as letters; '-', '/', both quotes and ';' are in it, but
     * tokenChecker intercepts them before the generic symbol path.
     */
    private static final String SYMBOL = "\"?,&\\'<=()|*+>-/;!:";

    /**
     * Operator pairs that parseSymbol merges into one token when the second character directly
     * follows the first, e.g. "<=" but not "< =".
     */
    private static final String CONSTANT_TWOCHARSYMBOL[] =
    { "<>", "<=", ">=", "||", ":=", "/*", "*/", "!=", "::", "<<", ">>", "\\i" };

    /**
     * Treated as whitespace: space, tab, line feed, carriage return and the single char value
     * 65535, since the range's upper bound equals Character.MAX_VALUE.
     */
    private static boolean isSpace(final char argChar)
    {
        return ((argChar == ' ') || (argChar == '\t') || (argChar == '\n') || (argChar == '\r')
                || ((argChar >= 65535 && argChar <= Character.MAX_VALUE)));
    }

    /**
     * Anything that is not whitespace, a digit or a SYMBOL character counts as a letter, so '_',
     * '.', '$', '@', '#', '[' and non-ASCII characters start or continue words.
     */
    private static boolean isLetter(final char argChar)
    {
        if (isSpace(argChar))
        {
            return (false);
        }
        if (Character.isDigit(argChar))
        {
            return (false);
        }
        if (isSymbol(argChar))
        {
            return (false);
        }
        return (true);
    }

    private static boolean isSymbol(final char argChar)
    {
        final int iRet = SYMBOL.indexOf(argChar);
        return (iRet != -1);
    }

    /**
     * Produces the next token from pPos, and the branch order matters: '-', '/', quotes and ';'
     * are all in SYMBOL, so their own scanners must run before isSymbol. At end of input it
     * returns END and still moves pPos forward.
     */
    private IGaussAbstractToken tokenChecker()
    {
        final int currPos = pPos;

        if (pPos >= prevStr.length())
        {
            pPos++;
            return (new GaussSQLToken(IGaussSQLTokenConstants.END, "", currPos));
        }

        pChar = prevStr.charAt(pPos);

        if (isSpace(pChar))
        {
            final GaussSQLToken spaceToken = parseSpace(currPos);
            return (spaceToken);
        }

        if (pChar == ';')
        {
            pPos++;
            return (new GaussSQLToken(IGaussSQLTokenConstants.SYMBOL, ";", currPos));
        }

        if (Character.isDigit(pChar))
        {
            return (parseDigit(currPos));
        }

        if (isLetter(pChar))
        {
            final GaussSQLToken letterToken = parseLetter(currPos);
            return (letterToken);
        }

        // pPos is moved past the first hyphen here, so parseHypen gets the following character in
        // ch2, with ' ' used at end of input.
        if (pChar == '-')
        {
            pPos++;
            final char ch2 = (pPos < prevStr.length()) ? prevStr.charAt(pPos) : ' ';
            final GaussSQLToken hypenToken = parseHypen(currPos, ch2);
            return (hypenToken);
        }

        if (pChar == '/')
        {
            final GaussSQLToken slashToken = parseSlash(currPos);
            return (slashToken);
        }

        if (pChar == '\'')
        {
            final GaussSQLToken backSlashToken = parseBackSlash(currPos);
            return (backSlashToken);
        }

        if (pChar == '"')
        {
            final GaussSQLToken parseToken = parseBackSlashDoubleQuote(currPos);

            return (parseToken);
        }

        if (isSymbol(pChar))
        {
            return (parseSymbol(currPos));
        }

        pPos++;
		return new GaussSQLToken(IGaussSQLTokenConstants.UNKNOWN, "" + pChar, currPos);
    }

    /**
     * Double-quoted identifier: copies characters up to and including the next '"'. An
     * unterminated one takes in the rest of the input. It is returned as NAME with its quotes
     * kept.
     */
    private GaussSQLToken parseBackSlashDoubleQuote(final int currPos)
    {
		pPos++;
		StringBuffer strBuff = new StringBuffer("\"");

		while (true) {
			if (pPos >= prevStr.length()) {
				break;
            }
			else {
				pChar = this.prevStr.charAt(this.pPos);
				strBuff.append(pChar);
				this.pPos++;
				if (pChar == '"')
            break;
        }
        }
		return new GaussSQLToken(IGaussSQLTokenConstants.NAME, strBuff.toString(),
				currPos);
    }

    /**
     * Reads a run of digits and dots, so "3.14" and "1.2.3" are each one VALUE; "12ab" gives VALUE
     * "12" and then a NAME.
     */
    private IGaussAbstractToken parseDigit(final int currPos)
    {
        final StringBuffer sb = new StringBuffer();

        while ((Character.isDigit(pChar)) || (pChar == '.'))
        {
            sb.append(pChar);
            pPos++;

            if (pPos >= prevStr.length())
            {
                break;
            }

            pChar = prevStr.charAt(pPos);
        }
		return new GaussSQLToken(IGaussSQLTokenConstants.VALUE, sb.toString(),
				currPos);
    }

    /**
     * Consumes a whole run of whitespace and leaves pPos on the first non-space character or at
     * the end.
     */
    private GaussSQLToken parseSpace(final int currPos)
    {
        final StringBuffer currString = new StringBuffer();

        while (true)
        {
            currString.append(pChar);

            if (pPos < prevStr.length())
            {
                pChar = prevStr.charAt(pPos);
            }

            if (!isSpace(pChar))
            {
                return new GaussSQLToken(IGaussSQLTokenConstants.SPACE, currString.toString(), currPos);
            }

            pPos++;

            if (pPos >= prevStr.length())
            {
                return new GaussSQLToken(IGaussSQLTokenConstants.SPACE, currString.toString(), currPos);
            }
        }
    }

    /**
     * Emits one symbol character, or two when the pair is in CONSTANT_TWOCHARSYMBOL: "<>" becomes
     * one token, while "<a" yields "<" and leaves pPos on 'a'.
     */
    private IGaussAbstractToken parseSymbol(final int currPos)
    {
        StringBuffer strBuff = new StringBuffer();
        strBuff.append(pChar);
        pPos++;

        if (pPos >= prevStr.length())
        {
            return new GaussSQLToken(IGaussSQLTokenConstants.SYMBOL, strBuff.toString(), currPos);
        }

        final char ch2 = prevStr.charAt(pPos);

        for (int iIndex = 0; iIndex < CONSTANT_TWOCHARSYMBOL.length; iIndex++)
        {
            if (CONSTANT_TWOCHARSYMBOL[iIndex].charAt(0) == pChar
                    && CONSTANT_TWOCHARSYMBOL[iIndex].charAt(1) == ch2)
            {
                pPos++;
                strBuff.append(ch2);
                break;
            }
        }

		return new GaussSQLToken(IGaussSQLTokenConstants.SYMBOL, strBuff.toString(),
				currPos);
    }

    /**
     * Single-quoted literal. When the quote directly follows a 'q', it is scanned as a q-quoted
     * literal. Otherwise it ends at the next quote, so "'it''s'" comes out as "'it'" followed by
     * "'s'". A quote that is the very last character makes getCharAt throw.
     */
    private GaussSQLToken parseBackSlash(final int currPos)
    {
        pPos++;
        StringBuffer strBuff = new StringBuffer("'");
		// Oracle q-quoted literal: ends at a quote preceded by a delimiter symbol
		if ((pPos > 1) && (getCharAt(this.prevStr, this.pPos - 2) == 'q')) {
			// symbolPos is the offset of the opening delimiter. A quote closes the literal only if
			// the character before it is in isQSymbolOracle and does not sit at symbolPos itself.
			// For q'[ab]' the scan stops at the quote after ']', giving "'[ab]'". With no such
			// quote, getCharAt throws.
			int symbolPos = this.pPos;
			do {
				this.pChar = getCharAt(this.prevStr, this.pPos);
				strBuff.append(this.pChar);
				this.pPos += 1;
				if (this.pChar == '\'') {
					if (symbolPos != this.pPos - 2) {
						char c = getCharAt(this.prevStr, this.pPos - 2);
						if (isQSymbolOracle(c))
							return new GaussSQLToken(IGaussSQLTokenConstants.VALUE, strBuff.toString(), currPos);
					}
				}
			} while (true);
		}
        while (true)
        {
            pChar = getCharAt(prevStr, pPos);
            strBuff.append(pChar);
            pPos++;

            // A closing quote that is the last char of input still ends the literal. Hitting the
            // end without one shrinks the literal to a lone "'" and pPos rewinds to just after the
            // opening quote, so the rest is tokenized as plain SQL.
            if ((pPos >= prevStr.length()) && (pChar != '\''))
            {
                strBuff = new StringBuffer("'");
                pPos = currPos + 1;
                return new GaussSQLToken(IGaussSQLTokenConstants.VALUE, strBuff.toString(), currPos);
            }

            if (pChar == '\'')
            {
				return new GaussSQLToken(IGaussSQLTokenConstants.VALUE, strBuff.toString(), currPos);
            }
        }
    }

    private GaussSQLToken parseSlash(final int currPos)
    {
        char ch2;
        int ch0;
        int count = 1;

        pPos++;

        if (pPos >= prevStr.length())
        {
            return new GaussSQLToken(IGaussSQLTokenConstants.SYMBOL, "/", currPos);
        }

        ch2 = prevStr.charAt(pPos);

        if ((ch2 == '*') || (ch2 == '/'))
        {
            pPos++;
        }
        else
        {
            return new GaussSQLToken(IGaussSQLTokenConstants.SYMBOL, "/", currPos);
        }

        pChar = getCharAt(prevStr, pPos);
        ch0 = -1;

        int singlequotecount = 0;
        StringBuffer sb = new StringBuffer("/*");
		while (true) {
			// ch0 keeps the previous character so that two-character markers are seen across
			// iterations.
			ch0 = this.pChar;
			this.pChar = getCharAt(this.prevStr, this.pPos);
			sb.append(this.pChar);

			this.pPos += 1;

			if (this.pChar == '\'') {
				singlequotecount = 1 - singlequotecount;
			}

			if ((ch0 == 42) && (this.pChar == '/') && (singlequotecount == 0))
            {
				return new GaussSQLToken(IGaussSQLTokenConstants.COMMENT, sb.toString(),
						currPos);
            }

			if ((ch0 == 47) && (this.pChar == '*'))
            {
                count++;
				continue;
            }

			if ((ch0 == 42) && (this.pChar == '/') && (--count == 0))
            {
				return new GaussSQLToken(IGaussSQLTokenConstants.COMMENT, sb.toString(), currPos);
            }
        }
    }

    /**
     * "--" starts a line comment that runs through the newline, which stays in the token, or to
     * the end of input; a single '-' is a SYMBOL.
     */
    private GaussSQLToken parseHypen(final int currPos, final char ch2)
    {
        if ((pChar == '-') && (ch2 == '-'))
        {
            pPos++;

            final StringBuffer sb = new StringBuffer("--");

            if (pPos >= prevStr.length())
            {
                return new GaussSQLToken(IGaussSQLTokenConstants.COMMENT, sb.toString(), currPos);
            }

            while (true)
            {
                pChar = prevStr.charAt(pPos);
                sb.append(pChar);
                pPos++;

                if ((pChar == '\n') || (pPos >= prevStr.length()))
                {
                    break;
                }
            }
            return new GaussSQLToken(IGaussSQLTokenConstants.COMMENT, sb.toString(), currPos);
        }
		return new GaussSQLToken(IGaussSQLTokenConstants.SYMBOL, "-", currPos);
    }

    /**
     * A word is a run of letters, digits and dots, so schema.table or DBMS_LOB.COMPARE is one
     * token. It is typed KEYWORD if it matches GaussSQLConstants.SQL_RESERVED_WORDS ignoring case,
     * and NAME otherwise.
     */
    private GaussSQLToken parseLetter(final int currPos)
    {
        final StringBuffer sb = new StringBuffer();

        // A $q$ block is copied whole as one VALUE, and flag stops the opening $q$ from matching
        // as its own end. The end marker's '$' is consumed in the loop, then "q$" is appended and
        // pPos skips 2. For example, "$q$x$q$" yields that whole string and moves pPos by 7.
        if ((pChar == '$') && (getCharAt(prevStr, pPos + 1) == 'q')
                && (getCharAt(prevStr, pPos + 2) == '$'))
        {
            boolean flag = false;
			while (true) {
				this.pChar = getCharAt(this.prevStr, this.pPos);
				sb.append(this.pChar);
				this.pPos += 1;
				if (((this.pChar == '$') && (getCharAt(this.prevStr, this.pPos) == 'q'))
						&& (getCharAt(this.prevStr, this.pPos + 1) == '$')
						&& (flag)) {
					break;
                }
                flag = true;
            }
            sb.append("q$");
            pPos += 2;
			return new GaussSQLToken(IGaussSQLTokenConstants.VALUE, sb.toString(), currPos);
        }

        while ((isLetter(pChar)) || (Character.isDigit(pChar)) || (pChar == '.'))
        {
            sb.append(pChar);
            pPos++;

            if (pPos >= prevStr.length())
            {
                break;
            }

            pChar = prevStr.charAt(pPos);
        }

        for (int iIndex = 0; iIndex < GaussSQLConstants.SQL_RESERVED_WORDS.length; iIndex++)
        {
            if (sb.toString().compareToIgnoreCase(GaussSQLConstants.SQL_RESERVED_WORDS[iIndex]) == 0)
            {
				return new GaussSQLToken(IGaussSQLTokenConstants.KEYWORD, sb.toString(),
						currPos);
            }
        }
		return new GaussSQLToken(IGaussSQLTokenConstants.NAME, sb.toString(), currPos);
    }

    /**
     * Resets the cursor and collects tokens until END, which is not added. Say a VALUE arrives
     * while the list already holds more than two tokens and the last token's text is exactly "q".
     * Then that token is removed and the value gets a "q" prefix, so q'[x]' ends up as one VALUE.
     * The match is case-sensitive.
     */
    public List<IGaussAbstractToken> parseSQL(String sqlStmt)
    {
        pPos = 0;
        prevStr = sqlStmt;

        final List<IGaussAbstractToken> list = new ArrayList<IGaussAbstractToken>(10);
        IGaussAbstractToken token = null;
		while (true) {
			token = tokenChecker();
			if ((token.getTokenType() == IGaussSQLTokenConstants.VALUE) && (list.size() > 2)) {

				IGaussAbstractToken newToken = list
						.get(list.size() - 1);
				if (newToken.getTokenString().equals("q")) {
					newToken.setTokenType(IGaussSQLTokenConstants.VALUE);
					String strVal = token.getTokenString();
					strVal = "q" + strVal;
					token.setTokenString(strVal);
					list.remove(list.size() - 1);
				}
			}
			else if (token.getTokenType() == IGaussSQLTokenConstants.END) {
				break;
			}

			list.add(token);
		}

        return list;
    }

	/**
	 * Delimiters accepted just before the closing quote of a q-quoted literal.
	 */
	private static boolean isQSymbolOracle(char argChar) {
        switch (argChar)
        {
        case '!':
        case '"':
        case '#':
        case '$':
        case '\'':
        case '(':
        case ')':
        case '*':
        case '+':
        case ',':
        case '-':
        case '.':
        case '/':
        case ':':
        case ';':
        case '<':
        case '=':
        case '>':
        case '?':
        case '@':
        case '[':
        case '\\':
        case ']':
        case '^':
        case '_':
        case '`':
        case '{':
        case '|':
        case '}':
        case '~':
            return true;
        default:
            return false;
        }
    }

    /**
     * Bounds-checked charAt that turns an out-of-range index into MigrationServiceException.
     * Scanning loops with no end check of their own rely on it to stop, and
     * GaussSQLQueryFormatter.format catches that exception type.
     */
    private char getCharAt(final String text, final int index)
    {
		if ((index < 0) || (index >= text.length())) {
            throw new MigrationServiceException("invalid index value specified for charAt");
        }
        return text.charAt(index);
    }
}
