/*
 * Typed alternative node of rule 63 that takes over an existing BaseExprContext's state via
 * copyStateFrom. It inherits the rule index and adds typed listener and visitor dispatch only.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/** Alternative TypeofExpression of rule 63 (singleExpression) of the shell grammar. */
public class FieldDeclContext extends BaseExprContext {

	public FieldDeclContext(BaseExprContext ctx) {
		copyStateFrom(ctx);
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		// The enter callback is delivered only to ParseListener implementations.
		if (listener instanceof ParseListener) ((ParseListener) listener).enterFieldDeclContext(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).exitFieldDeclContext(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof ParseVisitor) return ((ParseVisitor<? extends T>) visitor).visitFieldDeclContext(this);
		// A visitor that is not a ParseVisitor walks the operand children instead.
		return visitor.visitChildren(this);
	}
}
