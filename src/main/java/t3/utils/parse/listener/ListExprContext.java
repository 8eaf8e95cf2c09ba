/*
 * An expression node listing BaseExprContext items with a type-43 token, built by copying a
 * BaseExprContext. Walks reach the ListExprContext callbacks.
 */
package t3.utils.parse.listener;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class ListExprContext extends BaseExprContext {

  public List<BaseExprContext> getItems() {
    // Includes nested list or comma nodes, since they are BaseExprContext subclasses, and returns
    // an empty list when no items exist.
    return this.getRuleContexts(BaseExprContext.class);
  }

  public BaseExprContext getItem(int i) {
    // An index past the last item yields null, not an exception.
    return (BaseExprContext) this.getRuleContext(BaseExprContext.class, i);
  }

  public TerminalNode getCommaToken() {
    return this.getToken(43, 0);
  }

  public ListExprContext(BaseExprContext ctx) {
    super();
    // copyFrom takes over the copied context's tree position so this node can replace it.
    this.copyFrom(ctx);
  }

  @Override
  public void enterRule(ParseTreeListener listener) {
    if (listener instanceof ParseListener) ((ParseListener) listener).enterListExprContext(this);
  }

  @Override
  public void exitRule(ParseTreeListener listener) {
    // The exit callback fires after every item below this node has been walked.
    if (listener instanceof ParseListener) ((ParseListener) listener).exitListExprContext(this);
  }

  @Override
  public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
    if (visitor instanceof ParseVisitor)
      return ((ParseVisitor<? extends T>) visitor).visitListExprContext(this);
    else return visitor.visitChildren(this);
  }
}
