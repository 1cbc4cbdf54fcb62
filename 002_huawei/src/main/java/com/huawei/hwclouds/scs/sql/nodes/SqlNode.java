/*
 * Gives every node one shared path for turning itself back into SQL text, with the unparser chosen
 * by the node's runtime class and the writer's dialect.
 */
package com.huawei.hwclouds.scs.sql.nodes;

import com.huawei.hwclouds.scs.sql.UnParser;
import com.huawei.hwclouds.scs.sql.UnParserAnnotation;
import com.huawei.hwclouds.scs.sql.UnParserContext;
import com.huawei.hwclouds.scs.sql.UnParserFactory;
import com.huawei.hwclouds.scs.sql.writer.SqlWriter;

public interface SqlNode {
  default void unparse(SqlWriter writer, UnParserContext context) {
    UnParser unParser = UnParserFactory.getUnParser(this.getClass(), writer.getDialect());
    // The unparser's class must carry UnParserAnnotation, because getAnnotation returns null
    // without it; an unsupported unparser writes nothing and leaves the context untouched.
    if (unParser.getClass().getAnnotation(UnParserAnnotation.class).Unsupported()) {
      return;
    }
    context.enterCurrentParser(this);
    unParser.unparseWithComment(this, writer, context);
    context.exitCurrentParser();
  }

  /**
   * Does the same lookup as unparse, so true means unparse would write nothing for this dialect.
   */
  default boolean unsupported(SqlWriter writer) {
    UnParser unParser = UnParserFactory.getUnParser(this.getClass(), writer.getDialect());

    return unParser.getClass().getAnnotation(UnParserAnnotation.class).Unsupported();
  }
}
