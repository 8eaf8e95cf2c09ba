/*
 * Labelled node for one alternative of expression rule 63. It is built by taking over the state of
 * an already parsed BaseExprContext, then routes walker and visitor calls to the IndexGroup
 * callbacks of ParseListener and ParseVisitor.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/** Alternative AwaitExpression of rule 63 (singleExpression) of the shell grammar. */
public class IndexGroup extends BaseExprContext {

	public IndexGroup(BaseExprContext ctx) {
		copyStateFrom(ctx);
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).enterIndexGroup(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).exitIndexGroup(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof ParseVisitor) return ((ParseVisitor<? extends T>) visitor).visitIndexGroup(this);
		// A visitor of any other type still descends, visiting each child in order and combining
		// the results through its own aggregation.
		return visitor.visitChildren(this);
	}
}
