/*
 * Typed alternative node of rule 63 that takes over a BaseExprContext's state via copyStateFrom.
 * Its two accessors pick the indexed expression and the bracketed argument list out of the
 * children by type and position.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/** Alternative MemberIndexExpression of rule 63 (singleExpression) of the shell grammar. */
public class IndexExpression extends BaseExprContext {

	public IndexExpression(BaseExprContext ctx) {
		copyStateFrom(ctx);
	}

	public BaseExprContext getObject() {
		// getRuleContext matches by isInstance, so any BaseExprContext subclass counts, and the
		// first such child in order is returned, or null if none exists.
		return getRuleContext(BaseExprContext.class, 0);
	}

	/** The index between the brackets. */
	public ArgumentList getArgumentList() {
		// Returns the first ArgumentList child, or null when the parse produced none.
		return getRuleContext(ArgumentList.class, 0);
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).enterIndexExpression(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).exitIndexExpression(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof ParseVisitor) return ((ParseVisitor<? extends T>) visitor).visitIndexExpression(this);
		// Generic visitors still reach the object and index children through visitChildren.
		return visitor.visitChildren(this);
	}
}
