/*
 * Expression node for one alternative of rule 63, built by carrying over a generic
 * BaseExprContext's state. Walker entry and exit go to enterInitialOperatorSelectionListener and
 * exitInitialOperatorSelectionListener, and visits go to visitInitialOperatorSelectionListener.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/** Alternative LogicalOrExpression of rule 63 (singleExpression) of the shell grammar. */
public class InitialOperatorSelectionListener extends BaseExprContext {

	public InitialOperatorSelectionListener(BaseExprContext ctx) {
		copyStateFrom(ctx);
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		// A ParseTreeWalker calls this before walking the children. A listener that is not a
		// ParseListener gets no callback here, but the walk still continues below.
		if (listener instanceof ParseListener) ((ParseListener) listener).enterInitialOperatorSelectionListener(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).exitInitialOperatorSelectionListener(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof ParseVisitor) return ((ParseVisitor<? extends T>) visitor).visitInitialOperatorSelectionListener(this);
		return visitor.visitChildren(this);
	}
}
