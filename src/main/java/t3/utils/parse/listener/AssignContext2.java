/*
 * A parse-tree node whose children are a BaseExprContext, a TypeContext and a token of type 17.
 * Walks reach the AssignContext2 callbacks of ParseListener and ParseVisitor through it.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class AssignContext2 extends ParserRuleContext {

  public BaseExprContext getTarget() {
    // Returns the first direct child that is a BaseExprContext, subclasses included, or null if
    // there is none.
    return (BaseExprContext) this.getRuleContext(BaseExprContext.class, 0);
  }

  public TypeContext getValue() {
    return (TypeContext) this.getRuleContext(TypeContext.class, 0);
  }

  public TerminalNode getAssignToken() {
    // Returns the first child token of type 17, or null if the node has none.
    return this.getToken(17, 0);
  }

  public AssignContext2(ParserRuleContext parent, int invokingState) {
    super(parent, invokingState);
  }

  @Override
  public int getRuleIndex() {
    // Fixed rule index for this node type, which ANTLR uses to look up the rule name.
    return 61;
  }

  @Override
  public void enterRule(ParseTreeListener listener) {
    // Any listener that is not a ParseListener gets no node-specific callback here.
    if (listener instanceof ParseListener) ((ParseListener) listener).enterAssignContext2(this);
  }

  @Override
  public void exitRule(ParseTreeListener listener) {
    if (listener instanceof ParseListener) ((ParseListener) listener).exitAssignContext2(this);
  }

  @Override
  public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
    // Any other visitor falls back to visiting each child in order.
    if (visitor instanceof ParseVisitor)
      return ((ParseVisitor<? extends T>) visitor).visitAssignContext2(this);
    else return visitor.visitChildren(this);
  }
}
