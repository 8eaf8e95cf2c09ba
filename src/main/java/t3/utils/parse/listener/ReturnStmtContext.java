/*
 * A parse-tree node that can hold a TypeContext, an ArgumentsContext and an IndexContext, plus
 * tokens of types 88, 7, 8, 118 and 25. Each accessor returns the first matching child or null, so
 * absent parts read as null. Walks reach the ReturnStmtContext callbacks.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class ReturnStmtContext extends ParserRuleContext {

  public TerminalNode getToken88() {
    // Returns null when the node has no type-88 token.
    return this.getToken(88, 0);
  }

  public TypeContext getValue() {
    // Null when no TypeContext child exists, so a caller handling a form without it must check
    // first.
    return (TypeContext) this.getRuleContext(TypeContext.class, 0);
  }

  public TerminalNode getOpenParenToken() {
    return this.getToken(7, 0);
  }

  public TerminalNode getCloseParenToken() {
    return this.getToken(8, 0);
  }

  public ArgumentsContext getBlock() {
    // Returns the first ArgumentsContext child, or null if there is none.
    return (ArgumentsContext) this.getRuleContext(ArgumentsContext.class, 0);
  }

  public TerminalNode getToken118() {
    return this.getToken(118, 0);
  }

  public TerminalNode getToken25() {
    return this.getToken(25, 0);
  }

  public IndexContext getCondition() {
    // Returns the first IndexContext child, or null when the node has none.
    return (IndexContext) this.getRuleContext(IndexContext.class, 0);
  }

  public ReturnStmtContext(ParserRuleContext parent, int invokingState) {
    super(parent, invokingState);
  }

  @Override
  public int getRuleIndex() {
    // Fixed rule index for this node type.
    return 45;
  }

  @Override
  public void enterRule(ParseTreeListener listener) {
    // Non-ParseListener listeners receive no statement-specific callback.
    if (listener instanceof ParseListener) ((ParseListener) listener).enterReturnStmtContext(this);
  }

  @Override
  public void exitRule(ParseTreeListener listener) {
    if (listener instanceof ParseListener) ((ParseListener) listener).exitReturnStmtContext(this);
  }

  @Override
  public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
    if (visitor instanceof ParseVisitor)
      return ((ParseVisitor<? extends T>) visitor).visitReturnStmtContext(this);
    else return visitor.visitChildren(this);
  }
}
