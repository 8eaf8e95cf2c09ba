/*
 * An expression node whose children are any number of BaseExprContext items plus a type-29 token.
 * It is built by copying a BaseExprContext and dispatches to the CommaListContext callbacks.
 */
package t3.utils.parse.listener;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class CommaListContext extends BaseExprContext {

  public List<BaseExprContext> getItems() {
    // Matches direct children only, including subclasses such as this class itself, and gives an
    // empty list rather than null when there are none.
    return this.getRuleContexts(BaseExprContext.class);
  }

  public BaseExprContext getItem(int i) {
    // For example, with two items getItem(1) is the second and getItem(2) is null rather than an
    // exception.
    return (BaseExprContext) this.getRuleContext(BaseExprContext.class, i);
  }

  public TerminalNode getToken29() {
    return this.getToken(29, 0);
  }

  public CommaListContext(BaseExprContext ctx) {
    super();
    // copyFrom moves the copied context's position data onto this node so it can stand in that
    // context's place.
    this.copyFrom(ctx);
  }

  @Override
  public void enterRule(ParseTreeListener listener) {
    // No other listener type gets a node-specific callback.
    if (listener instanceof ParseListener) ((ParseListener) listener).enterCommaListContext(this);
  }

  @Override
  public void exitRule(ParseTreeListener listener) {
    if (listener instanceof ParseListener) ((ParseListener) listener).exitCommaListContext(this);
  }

  @Override
  public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
    if (visitor instanceof ParseVisitor)
      return ((ParseVisitor<? extends T>) visitor).visitCommaListContext(this);
    else return visitor.visitChildren(this);
  }
}
