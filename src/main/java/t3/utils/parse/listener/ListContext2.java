/*
 * Labeled alternative of BaseExprContext that exposes its nested BaseExprContext items and a
 * separator token, and dispatches to the ListContext2 listener and visitor callbacks.
 */
package t3.utils.parse.listener;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class ListContext2 extends BaseExprContext {
    public List getItems() {
        // Returns every BaseExprContext child in order, or an empty list when there are none.
        return getRuleContexts(BaseExprContext.class);
    }

    public BaseExprContext getItem(int i) {
        return getRuleContext(BaseExprContext.class, i);
    }

    public TerminalNode getSeparator() {
        // Only the first token of this type is returned, or null when there is none.
        return getToken(73, 0);
    }

    /**
     * copyFrom takes over the parent, position and children of the generic context that the parser
     * built first.
     */
    public ListContext2(BaseExprContext ctx) { copyFrom(ctx); }

    @Override
    public void enterRule(ParseTreeListener listener) {
        if ( listener instanceof ParseListener )
            ((ParseListener) listener).enterListContext2(this);
    }
    @Override
    public void exitRule(ParseTreeListener listener) {
        if ( listener instanceof ParseListener )
            ((ParseListener) listener).exitListContext2(this);
    }

    @Override public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if ( visitor instanceof ParseVisitor )
            return ((ParseVisitor<? extends T>) visitor).visitListContext2(this);
        else
            return visitor.visitChildren(this);
    }
}
