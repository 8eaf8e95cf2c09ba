/*
 * A CopyableRuleContext subtype holding an InnerContext, an ArgumentList and tokens of types 86, 7
 * and 8. It is built by copying an existing context, and it routes walks to the CallExprContext
 * callbacks.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class CallExprContext extends CopyableRuleContext {

  public TerminalNode getToken86() {
    // Each token accessor returns only the first child of its type, or null when that token is
    // absent.
    return this.getToken(86, 0);
  }

  public TerminalNode getOpenParenToken() {
    return this.getToken(7, 0);
  }

  public ArgumentList getArgs() {
    // Null when no ArgumentList child was attached, so callers must check before reading
    // arguments.
    return (ArgumentList) this.getRuleContext(ArgumentList.class, 0);
  }

  public TerminalNode getCloseParenToken() {
    return this.getToken(8, 0);
  }

  public InnerContext getCallee() {
    return (InnerContext) this.getRuleContext(InnerContext.class, 0);
  }

  public CallExprContext(CopyableRuleContext parent) {
    // super() starts empty and copyFrom fills the node from the given context, which is the node
    // copied, not necessarily this node's tree parent.
    super();
    this.copyFrom(parent);
  }

  @Override
  public void enterRule(ParseTreeListener listener) {
    // This class does not override getRuleIndex, so the rule index comes from its base class.
    if (listener instanceof ParseListener) ((ParseListener) listener).enterCallExprContext(this);
  }

  @Override
  public void exitRule(ParseTreeListener listener) {
    if (listener instanceof ParseListener) ((ParseListener) listener).exitCallExprContext(this);
  }

  @Override
  public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
    if (visitor instanceof ParseVisitor)
      return ((ParseVisitor<? extends T>) visitor).visitCallExprContext(this);
    else return visitor.visitChildren(this);
  }
}
