/*
 * Member-read alternative of expression rule 63, built from a generic BaseExprContext. It exposes
 * its first PairContext child and its first BaseExprContext child, and routes callbacks to the
 * MemberAccess methods.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/** Alternative MemberDotExpression of rule 63 (singleExpression) of the shell grammar. */
public class MemberAccess extends BaseExprContext {

	public MemberAccess(BaseExprContext ctx) {
		copyStateFrom(ctx);
	}

	/** The member's name. */
	public PairContext getName() {
		// This returns the first PairContext among the children, or null when there is none.
		return getRuleContext(PairContext.class, 0);
	}

	/** The expression whose member is read. */
	public BaseExprContext getObject() {
		// The match is by type, so this returns the first child that is a BaseExprContext of any
		// subclass, or null when there is none.
		return getRuleContext(BaseExprContext.class, 0);
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).enterMemberAccess(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).exitMemberAccess(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof ParseVisitor) return ((ParseVisitor<? extends T>) visitor).visitMemberAccess(this);
		// Non-ParseVisitor visitors visit the children instead.
		return visitor.visitChildren(this);
	}
}
