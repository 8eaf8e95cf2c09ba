/*
 * A parse-tree node holding a type-117 token and an AddStageAfterListener child, with walks
 * dispatched to the ScopeContext callbacks of ParseListener and ParseVisitor.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class ScopeContext extends ParserRuleContext {

  public TerminalNode getSeparatorToken() {
    // Returns the first type-117 child token, or null if the node has none.
    return this.getToken(117, 0);
  }

  public AddStageAfterListener getSubRule() {
    // Null unless an AddStageAfterListener child is present; it matches only direct children.
    return (AddStageAfterListener) this.getRuleContext(AddStageAfterListener.class, 0);
  }

  public ScopeContext(ParserRuleContext parent, int invokingState) {
    super(parent, invokingState);
  }

  @Override
  public int getRuleIndex() {
    // Fixed rule index reported to ANTLR.
    return 5;
  }

  @Override
  public void enterRule(ParseTreeListener listener) {
    // Other listener types get only the walker's generic callbacks.
    if (listener instanceof ParseListener) ((ParseListener) listener).enterScopeContext(this);
  }

  @Override
  public void exitRule(ParseTreeListener listener) {
    if (listener instanceof ParseListener) ((ParseListener) listener).exitScopeContext(this);
  }

  @Override
  public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
    // Non-ParseVisitor visitors walk the children instead.
    if (visitor instanceof ParseVisitor) return ((ParseVisitor<? extends T>) visitor)
        .visitScopeContext(this);
    else return visitor.visitChildren(this);
  }
}
