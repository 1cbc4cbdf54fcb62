/*
 * Plain holder: each setter stores its argument and the matching getter returns it, with no
 * checks, so type, text and position can disagree until the formatter sets all three.
 */
package com.huawei.db.migration.sqlformatter;

/**
 * Base of the formatter's tokens: the type code from IGaussSQLTokenConstants, the token text and
 * its offset in the parsed string. All three stay writable because the formatter rewrites tokens
 * in place.
 */
public abstract class GaussAbstractSQLToken implements IGaussAbstractToken
{
	private int tokenType;

	private String tokenString;

	/**
	 * Offset into the parsed string; nothing here ties it to the text's length.
	 */
	private int tokenPos;

	@Override
	public void setTokenType(final int argType)
	{
		this.tokenType = argType;
	}

	@Override
	public int getTokenType()
	{
		return this.tokenType;
	}

	@Override
	public void setTokenString(final String argToken)
	{
		this.tokenString = argToken;
	}

	@Override
	public String getTokenString()
	{
		return this.tokenString;
	}

	@Override
	public void setTokenPos(final int argPos)
	{
		this.tokenPos = argPos;
	}

	@Override
	public int getTokenPos()
	{
		return this.tokenPos;
	}
}
