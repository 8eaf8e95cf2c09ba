/*
 * Expression alternative that pairs a target expression with a ListContext index. Its hooks send
 * it to the IndexAccess callbacks of ParseListener and ParseVisitor.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

public class IndexAccessContext extends BaseExprContext {
    /**
     * getRuleContext matches subclasses, so any BaseExprContext alternative placed first among the
     * children is returned here.
     */
    public BaseExprContext target() {
    	return getRuleContext(BaseExprContext.class,0);
    }

    /**
     * Returns the first ListContext child, or null.
     */
    public ListContext index() {
    	return getRuleContext(ListContext.class,0);
    }
    public IndexAccessContext(BaseExprContext ctx) { copyStateFrom(ctx); }
    @Override
    public void enterRule(ParseTreeListener listener) {
        if ( listener instanceof ParseListener ) ((ParseListener)listener).enterIndexAccessContext(this);
    }
    @Override
    public void exitRule(ParseTreeListener listener) {
        if ( listener instanceof ParseListener ) ((ParseListener)listener).exitIndexAccessContext(this);
    }
    @Override
	public Object accept(ParseTreeVisitor visitor) {
        if ( visitor instanceof ParseVisitor ) return ((ParseVisitor)visitor).visitIndexAccessContext(this);
        else return visitor.visitChildren(this);
    }
}
