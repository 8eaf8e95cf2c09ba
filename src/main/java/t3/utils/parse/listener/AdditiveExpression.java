/*
 * A parse-tree node for the additive alternative of the expression rule. It exposes its operand
 * expressions and routes listener and visitor calls to the additive callbacks.
 */
package t3.utils.parse.listener;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/** Alternative AdditiveExpression of rule 63 (singleExpression) of the shell grammar. */
public class AdditiveExpression extends BaseExprContext {

	public AdditiveExpression(BaseExprContext ctx) {
		copyStateFrom(ctx);
	}

	public List<BaseExprContext> getOperands() {
		// Returns the expression children in source order; for a + b that is two operands, and the
		// operator token is not among them.
		return getRuleContexts(BaseExprContext.class);
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).enterAdditiveExpression(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).exitAdditiveExpression(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// Other visitor types only walk the children.
		if (visitor instanceof ParseVisitor) return ((ParseVisitor<? extends T>) visitor).visitAdditiveExpression(this);
		return visitor.visitChildren(this);
	}
}
