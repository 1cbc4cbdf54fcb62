/*
 * Reader that copies its source through and expands each ${name} marker by asking an
 * ITokenResolver for the name. A resolved value is held in tknVal and handed out one char per read
 * call before the source is read again, so a value is never rescanned for further markers. The
 * bulk read methods call the single-char read, so every path expands markers the same way.
 */
package com.huawei.db.migration.replacer;

import com.huawei.db.migration.exception.MigrationServiceException;

import java.io.IOException;
import java.io.PushbackReader;
import java.io.Reader;

/**
 * Class which act as a Replacer for the values required in the output query
 * when running the query
 * 
 */

public class TokenReplacingReader extends Reader {
	private PushbackReader pushbackReader = null;
	private ITokenResolver tknResolver = null;
	/**
	 * Reused for each marker and cleared before a new name is collected.
	 */
	private StringBuffer tknNameBuf = new StringBuffer();
	private String tknVal = null;
	private int tknValIndex = 0;

	public TokenReplacingReader(final Reader source,
			final ITokenResolver resolver) {
		this.pushbackReader = new PushbackReader(source, 2);
		this.tknResolver = resolver;
	}

	public int read(final char[] cbuf) throws IOException {
		return this.read(cbuf, 0, cbuf.length);
	}

	public int read() throws IOException {
		// A pending value is served first; once tknValIndex reaches its length the value is
		// dropped and reading falls back to the source.
		if(null != tknVal && tknVal.length() > tknValIndex) {
			return tknVal.charAt(tknValIndex++);
		}
		else if(null !=tknVal && tknValIndex==tknVal.length()){
			tknVal =null;
			tknValIndex=0;
		}
		
	    return reader();
	}
	
	private int reader() throws IOException{
		int eachChar=this.pushbackReader.read();
		// 36 and 123 are the '$' and '{' that the code writes back as "${" below; any other char
		// passes straight through.
		if(36 != eachChar) {
		    return eachChar;
		}
		
		eachChar = this.pushbackReader.read();	
		if(123 != eachChar) {
			// A lone '$' is returned and the char after it is pushed back, so "$5" reads as '$'
			// then '5'.
			this.pushbackReader.unread(eachChar);
		    return 36;
		}		
		this.tknNameBuf.delete(0, this.tknNameBuf.length());
		eachChar = this.pushbackReader.read();
		int charMaxVal = Character.MAX_VALUE;
		// Collects the name up to 125, the closing '}', or end of input; nesting is not tracked,
		// so "${a${b}" yields the name "a${b".
		while(125 != eachChar && -1 != eachChar) {
			if(eachChar <= charMaxVal) {
				this.tknNameBuf.append((char)eachChar);
			}
			eachChar = this.pushbackReader.read();
		}
		if(-1 == eachChar) {
			// Unterminated token: emit the consumed text unchanged.
			this.tknVal = "${" + this.tknNameBuf.toString();
			return getaCharAtPosition();
		}
		this.tknVal = this.tknResolver.resolveToken(
		        this.tknNameBuf.toString());
		// A name the resolver returns null for is put back as the literal ${name}.
		if(this.tknVal == null) {
	    	this.tknVal = "${" + this.tknNameBuf.toString() + "}";
	    }	
		if(this.tknVal.length() == 0) {
			// An empty value yields no chars: read sees index 0 equal to length 0, clears it, and
			// moves on to the next source char.
			return this.read();
	    }
		
		return getaCharAtPosition();		
	}
	private char getaCharAtPosition() {
		if(this.tknValIndex < this.tknVal.length()) {
			return this.tknVal.charAt(this.tknValIndex++);
		} 
		throw new MigrationServiceException("invalid index value");
		
	}	

	public void close() throws IOException {
		this.pushbackReader.close();
	}

	public int read(final char[] charBuff, final int off,
			final int len) throws IOException {
		int chRead = 0;
		int charMaxVal = Character.MAX_VALUE;
		int iIndex = 0;
		while(iIndex < len){
		    int nxtchr = this.read();
		    if(nxtchr != -1){
		        chRead = iIndex + 1;
		        if(nxtchr <= charMaxVal) {
		            charBuff[off + iIndex] = (char) nxtchr;
		        }
		        iIndex++;
		    } else {
		    	// Returns -1 only when end of input comes before any char was copied; otherwise it
		    	// returns the count copied so far.
		    	if(chRead == 0) {
		            chRead = -1;
		    	}
		        break;
		    }
		}
		  
		return chRead;
	}

	public boolean ready() throws IOException {
		return this.pushbackReader.ready();
	}

}
