/*
 * Concrete token built by the parser, holding a type from IGaussSQLTokenConstants, its text and
 * its start offset; equality ignores case and position.
 */
package com.huawei.db.migration.sqlformatter;

public class GaussSQLToken extends GaussAbstractSQLToken
{
	public GaussSQLToken(int argType, String argString, int argPos)
	{
		this.setTokenType(argType);
		this.setTokenString(argString);
		this.setTokenPos(argPos);
    }

    /**
     * Token with no known position, marked by offset -1.
     */
    public GaussSQLToken(final int argType, final String argString)
    {
        this(argType, argString, -1);
    }

    /**
     * Matches any IGaussAbstractToken with the same type and the same text ignoring case; position
     * is not compared, so "SELECT" at 0 equals "select" at 10.
     */
    @Override
    public boolean equals(final Object obj)
    {
        if (obj == this)
        {
            return (true);
        }

        if (!(obj instanceof IGaussAbstractToken))
        {
            return (false);
        }

        final IGaussAbstractToken token = (IGaussAbstractToken) obj;
        return (token.getTokenString().equalsIgnoreCase(this.getTokenString())
                &&
				token.getTokenType() == this.getTokenType());
    }

    /**
     * Hashes the case-folded text plus the type, so tokens that are equal under equals get equal
     * hashes.
     */
    @Override
    public int hashCode()
    {
        final String name = this.getTokenString();
        int hash = 0;
        for (int i = 0; i < name.length(); i++)
        {
            hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(name.charAt(i)));
        }
        return (hash + this.getTokenType());
    }
}
