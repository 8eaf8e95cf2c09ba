/*
 * An expression node with an ArgumentList between tokens of types 7 and 8, built by copying a
 * BaseExprContext. Walks reach the ParenExprContext callbacks.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class ParenExprContext extends BaseExprContext {

  public TerminalNode getOpenParenToken() {
    return this.getToken(7, 0);
  }

  public ArgumentList getInnerExpr() {
    // Returns null if the node has no ArgumentList child, for example when no expression sits
    // between the two tokens.
    return (ArgumentList) this.getRuleContext(ArgumentList.class, 0);
  }

  public TerminalNode getCloseParenToken() {
    return this.getToken(8, 0);
  }

  public ParenExprContext(BaseExprContext ctx) {
    super();
    // copyFrom fills this new node from the given context so it can occupy that context's place.
    this.copyFrom(ctx);
  }

  @Override
  public void enterRule(ParseTreeListener listener) {
    if (listener instanceof ParseListener) ((ParseListener) listener).enterParenExprContext(this);
  }

  @Override
  public void exitRule(ParseTreeListener listener) {
    if (listener instanceof ParseListener) ((ParseListener) listener).exitParenExprContext(this);
  }

  @Override
  public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
    // Other visitors descend into the children.
    if (visitor instanceof ParseVisitor)
      return ((ParseVisitor<? extends T>) visitor).visitParenExprContext(this);
    else return visitor.visitChildren(this);
  }
}
