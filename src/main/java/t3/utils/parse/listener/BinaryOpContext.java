/*
 * Labelled alternative of an expression rule for a binary operation: a left expression followed by
 * a right operand, dispatched to the binary-op callbacks.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

public class BinaryOpContext extends BaseExprContext{

	/**
	 * Index 0 picks the first BaseExprContext child. Because this class is itself a
	 * BaseExprContext, a nested binary op on the left is returned here too.
	 */
	public BaseExprContext getLeft() {
		return (BaseExprContext)getRuleContext(BaseExprContext.class,0);
	}

	public RightOperandContext getRight() {
		return (RightOperandContext)getRuleContext(RightOperandContext.class,0);
	}

	public BinaryOpContext(BaseExprContext ctx) { copyStateFrom(ctx); }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterBinaryOp(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitBinaryOp(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitBinaryOp(this);
		else return visitor.visitChildren(this);
	}
}
