/*
 * Expression alternative that holds an operand expression and a token of type 21. Its hooks
 * forward to the PostfixIncrement callbacks of ParseListener and ParseVisitor.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class PostfixIncrementContext extends BaseExprContext {
    /**
     * Returns the first token of type 21 among the direct children, or null.
     */
    public TerminalNode incrementOperator() {
    	return getToken(21, 0);
    }
    /**
     * Returns the first BaseExprContext child of any subclass, or null when there is none.
     */
    public BaseExprContext operand() {
    	return getRuleContext(BaseExprContext.class,0);
    }
    /**
     * Copies its state from the generic BaseExprContext that the parser first built for this
     * alternative.
     */
    public PostfixIncrementContext(BaseExprContext ctx) { copyStateFrom(ctx); }
    @Override
    public void enterRule(ParseTreeListener listener) {
        if ( listener instanceof ParseListener ) ((ParseListener)listener).enterPostfixIncrementContext(this);
    }
    @Override
    public void exitRule(ParseTreeListener listener) {
        if ( listener instanceof ParseListener ) ((ParseListener)listener).exitPostfixIncrementContext(this);
    }
    @Override
	public Object accept(ParseTreeVisitor visitor) {
        if ( visitor instanceof ParseVisitor ) return ((ParseVisitor)visitor).visitPostfixIncrementContext(this);
        else return visitor.visitChildren(this);
    }
}
