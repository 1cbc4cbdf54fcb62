/*
 * Accessors for a token's type, text and start offset, each of them settable.
 */
package com.huawei.db.migration.sqlformatter;

public interface IGaussAbstractToken
{
    void setTokenType(final int argType);

    int getTokenType();

    void setTokenString(final String argToken);

    String getTokenString();

    void setTokenPos(final int argPos);

    int getTokenPos();
}
