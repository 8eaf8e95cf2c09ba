/*
 * Wraps an array-literal node whose children are bracket tokens, comma tokens and element
 * expressions. The accessors find each part by token type or by class. The hook methods forward
 * listener walks and visitor dispatch to the ArrayLiteral methods of ParseListener and
 * ParseVisitor.
 */
package t3.utils.parse.listener;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class ArrayLiteralContext extends BaseAltContext {
    public TerminalNode openBracket() {
    	return getToken(5, 0);
    }
    /**
     * Gathers all BaseExprContext children in source order, so a literal with no elements gives an
     * empty list. For children [bracket, x, comma, y, bracket] it gives [x, y].
     */
    public List expressions() {
    	return getRuleContexts(BaseExprContext.class);
    }

    public BaseExprContext expression(int i) {
    	return getRuleContext(BaseExprContext.class,i);
    }

    public TerminalNode closeBracket() {
    	return getToken(6, 0);
    }
    /**
     * Returns only the first comma token. Further separators of the same type need getTokens(16).
     */
    public TerminalNode comma() {
    	return getToken(16, 0);
    }
    /**
     * Built from an existing BaseAltContext whose state is copied in, not from a parent and an
     * invoking state.
     */
    public ArrayLiteralContext(BaseAltContext ctx) { copyStateFrom(ctx); }
    @Override
    public void enterRule(ParseTreeListener listener) {
        if ( listener instanceof ParseListener ) ((ParseListener)listener).enterArrayLiteralContext(this);
    }
    @Override
    public void exitRule(ParseTreeListener listener) {
        if ( listener instanceof ParseListener ) ((ParseListener)listener).exitArrayLiteralContext(this);
    }
    @Override
	public Object accept(ParseTreeVisitor visitor) {
        if ( visitor instanceof ParseVisitor ) return ((ParseVisitor)visitor).visitArrayLiteralContext(this);
        else return visitor.visitChildren(this);
    }
}
