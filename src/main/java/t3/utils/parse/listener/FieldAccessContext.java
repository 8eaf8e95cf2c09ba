/*
 * Expression alternative made of a TypeContext target, a token of type 77 and a token of type 18.
 * Each accessor returns the first match or null, and the hooks dispatch to the FieldAccess
 * callbacks.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class FieldAccessContext extends BaseExprContext {
    public TerminalNode dotToken() {
    	return getToken(77, 0);
    }

    /**
     * The field name is a terminal, not a rule node, so its text comes from getText() on the
     * returned node. It is null when absent.
     */
    public TerminalNode fieldName() {
		return this.getToken(18, 0);
	}

	/**
	 * Returns the first TypeContext child. The hooks never visit it on their own.
	 */
	public TypeContext target() {
    	return getRuleContext(TypeContext.class,0);
    }
    public FieldAccessContext(BaseExprContext ctx) { copyStateFrom(ctx); }
    @Override
    public void enterRule(ParseTreeListener listener) {
        if ( listener instanceof ParseListener ) ((ParseListener)listener).enterFieldAccessContext(this);
    }
    @Override
    public void exitRule(ParseTreeListener listener) {
        if ( listener instanceof ParseListener ) ((ParseListener)listener).exitFieldAccessContext(this);
    }
    @Override
	public Object accept(ParseTreeVisitor visitor) {
        if ( visitor instanceof ParseVisitor ) return ((ParseVisitor)visitor).visitFieldAccessContext(this);
        else return visitor.visitChildren(this);
    }
}
