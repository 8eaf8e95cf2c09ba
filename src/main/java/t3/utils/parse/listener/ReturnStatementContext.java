/*
 * Expression alternative that exposes one TreeNode child. Its hooks route it to the
 * ReturnStatement callbacks of ParseListener and ParseVisitor.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

public class ReturnStatementContext extends BaseExprContext {
    /**
     * Returns the first TreeNode child, or null when the node has none.
     */
    public TreeNode returnValue() {
    	return getRuleContext(TreeNode.class,0);
    }
    /**
     * Copies parent, position and children from ctx through copyStateFrom.
     */
    public ReturnStatementContext(BaseExprContext ctx) { copyStateFrom(ctx); }
    @Override
    public void enterRule(ParseTreeListener listener) {
        if ( listener instanceof ParseListener ) ((ParseListener)listener).enterReturnStatementContext(this);
    }
    @Override
    public void exitRule(ParseTreeListener listener) {
        if ( listener instanceof ParseListener ) ((ParseListener)listener).exitReturnStatementContext(this);
    }
    @Override
	public Object accept(ParseTreeVisitor visitor) {
        if ( visitor instanceof ParseVisitor ) return ((ParseVisitor)visitor).visitReturnStatementContext(this);
        else return visitor.visitChildren(this);
    }
}
