/*
 * Expression alternative that holds a token of type 20 and one operand expression. It dispatches
 * to the Negation callbacks of ParseListener and ParseVisitor.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class NegationContext extends BaseExprContext {
    /**
     * Returns the first BaseExprContext child of any subclass, or null. The operand can itself be
     * a NegationContext.
     */
    public BaseExprContext operand() {
    	return getRuleContext(BaseExprContext.class,0);
    }

    /**
     * Returns null if no token of type 20 is a direct child.
     */
    public TerminalNode minusOperator() {
    	return getToken(20, 0);
    }
    public NegationContext(BaseExprContext ctx) { copyStateFrom(ctx); }
    @Override
    public void enterRule(ParseTreeListener listener) {
        if ( listener instanceof ParseListener ) ((ParseListener)listener).enterNegationContext(this);
    }
    @Override
    public void exitRule(ParseTreeListener listener) {
        if ( listener instanceof ParseListener ) ((ParseListener)listener).exitNegationContext(this);
    }
    @Override
	public Object accept(ParseTreeVisitor visitor) {
        if ( visitor instanceof ParseVisitor ) return ((ParseVisitor)visitor).visitNegationContext(this);
        else return visitor.visitChildren(this);
    }
}
