/*
 * A CopyableRuleContext subtype with an InnerContext, an ArgumentList, a SliceContext and tokens
 * of types 72, 86, 7 and 8. It is built by copying an existing context and dispatches to the
 * IndexExprContext callbacks. It shares several child types with CallExprContext, but callbacks
 * follow the runtime class.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class IndexExprContext extends CopyableRuleContext {

  public TerminalNode getToken72() {
    // The token getters each return the first child of that type, or null if the node lacks it.
    return this.getToken(72, 0);
  }

  public InnerContext getBase() {
    return (InnerContext) this.getRuleContext(InnerContext.class, 0);
  }

  public TerminalNode getToken86() {
    return this.getToken(86, 0);
  }

  public TerminalNode getOpenBracketToken() {
    return this.getToken(7, 0);
  }

  public ArgumentList getIndex() {
    // getIndex and getSlice each return null when their child is missing, so callers test both
    // rather than assume one.
    return (ArgumentList) this.getRuleContext(ArgumentList.class, 0);
  }

  public TerminalNode getCloseBracketToken() {
    return this.getToken(8, 0);
  }

  public SliceContext getSlice() {
    return (SliceContext) this.getRuleContext(SliceContext.class, 0);
  }

  public IndexExprContext(CopyableRuleContext parent) {
    super();
    // copyFrom fills the fresh node from the given context, and the rule index is inherited.
    this.copyFrom(parent);
  }

  @Override
  public void enterRule(ParseTreeListener listener) {
    if (listener instanceof ParseListener) ((ParseListener) listener).enterIndexExprContext(this);
  }

  @Override
  public void exitRule(ParseTreeListener listener) {
    if (listener instanceof ParseListener) ((ParseListener) listener).exitIndexExprContext(this);
  }

  @Override
  public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
    if (visitor instanceof ParseVisitor)
      return ((ParseVisitor<? extends T>) visitor).visitIndexExprContext(this);
    else return visitor.visitChildren(this);
  }
}
