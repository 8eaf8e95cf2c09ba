/*
 * Alternative of expression rule 63, built by carrying over the state of a BaseExprContext. It
 * dispatches to the ModuleContext methods of ParseListener and ParseVisitor only.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/** Alternative PreIncrementExpression of rule 63 (singleExpression) of the shell grammar. */
public class ModuleContext extends BaseExprContext {

	public ModuleContext(BaseExprContext ctx) {
		copyStateFrom(ctx);
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).enterModuleContext(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).exitModuleContext(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof ParseVisitor) return ((ParseVisitor<? extends T>) visitor).visitModuleContext(this);
		// A visitor of another type descends through the children instead.
		return visitor.visitChildren(this);
	}
}
