/*
 * Labelled expression alternative for a negation: an inner expression plus a token of type 19,
 * dispatched to the negated callbacks.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class NegatedContext extends BaseExprContext{

	/**
	 * Because NegatedContext is itself a BaseExprContext, a doubly negated expression returns the
	 * inner NegatedContext here.
	 */
	public BaseExprContext getInner() {
		return (BaseExprContext) getRuleContext(BaseExprContext.class,0);
	}
	public TerminalNode getNotToken() { return getToken(19, 0); }

	/**
	 * State is copied from ctx instead of being passed as a parent and invoking state.
	 */
	public NegatedContext(BaseExprContext ctx) { copyStateFrom(ctx); }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterNegated(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitNegated(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitNegated(this);
		else return visitor.visitChildren(this);
	}
}
