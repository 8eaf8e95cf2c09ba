/*
 * Expression alternative built by copying state from a BaseExprContext. It exposes a single
 * TypeContext child, and its hooks forward to the ExpressionStatement callbacks of ParseListener
 * and ParseVisitor.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

public class ExpressionStatementContext extends BaseExprContext {
    /**
     * Returns the first TypeContext child, or null if there is none.
     */
    public TypeContext expression() {
    	return getRuleContext(TypeContext.class,0);
    }
    /**
     * Copies parent, position and children from ctx through copyStateFrom.
     */
    public ExpressionStatementContext(BaseExprContext ctx) { copyStateFrom(ctx); }
    @Override
    public void enterRule(ParseTreeListener listener) {
        if ( listener instanceof ParseListener ) ((ParseListener)listener).enterExpressionStatementContext(this);
    }
    @Override
    public void exitRule(ParseTreeListener listener) {
        if ( listener instanceof ParseListener ) ((ParseListener)listener).exitExpressionStatementContext(this);
    }
    @Override
	public Object accept(ParseTreeVisitor visitor) {
        if ( visitor instanceof ParseVisitor ) return ((ParseVisitor)visitor).visitExpressionStatementContext(this);
        else return visitor.visitChildren(this);
    }
}
