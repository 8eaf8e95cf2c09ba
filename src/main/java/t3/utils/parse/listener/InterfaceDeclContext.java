/*
 * Alternative of expression rule 63 that takes its state from a BaseExprContext. It has no getters
 * of its own; walkers and visitors reach it through the InterfaceDeclContext callbacks.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/** Alternative BitOrExpression of rule 63 (singleExpression) of the shell grammar. */
public class InterfaceDeclContext extends BaseExprContext {

	public InterfaceDeclContext(BaseExprContext ctx) {
		copyStateFrom(ctx);
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).enterInterfaceDeclContext(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).exitInterfaceDeclContext(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof ParseVisitor) return ((ParseVisitor<? extends T>) visitor).visitInterfaceDeclContext(this);
		// Any other visitor visits the children and combines their results.
		return visitor.visitChildren(this);
	}
}
