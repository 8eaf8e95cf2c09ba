/*
 * Expression alternative made of a TypeContext target, a token of type 111 and a FinallyContext
 * child. The hooks route it to the MethodCall callbacks of ParseListener and ParseVisitor.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class MethodCallContext extends BaseExprContext {
    public TerminalNode dotToken() {
    	// Returns the first token of type 111, or null when it is missing.
    	return getToken(111, 0);
    }

    public FinallyContext methodName() {
    	// Returns the first FinallyContext child, or null.
    	return getRuleContext(FinallyContext.class,0);
    }

    /**
     * Returns the first TypeContext child, or null. It is independent of methodName(), so each
     * needs its own null check.
     */
    public TypeContext target() {
    	return getRuleContext(TypeContext.class,0);
    }
    public MethodCallContext(BaseExprContext ctx) { copyStateFrom(ctx); }
    @Override
    public void enterRule(ParseTreeListener listener) {
        if ( listener instanceof ParseListener ) ((ParseListener)listener).enterMethodCallContext(this);
    }
    @Override
    public void exitRule(ParseTreeListener listener) {
        if ( listener instanceof ParseListener ) ((ParseListener)listener).exitMethodCallContext(this);
    }
    @Override
	public Object accept(ParseTreeVisitor visitor) {
        if ( visitor instanceof ParseVisitor ) return ((ParseVisitor)visitor).visitMethodCallContext(this);
        else return visitor.visitChildren(this);
    }
}
