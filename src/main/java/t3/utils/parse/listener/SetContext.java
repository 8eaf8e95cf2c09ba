/*
 * Alternative of rule 58 that extends BaseAltContext and is built from one's state. Listener and
 * visitor calls go to the SetContext callbacks only.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/** Alternative PropertyExpressionAssignment of rule 58 (propertyAssignment) of the shell grammar. */
public class SetContext extends BaseAltContext {

	public SetContext(BaseAltContext ctx) {
		copyStateFrom(ctx);
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).enterSetContext(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).exitSetContext(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof ParseVisitor) return ((ParseVisitor<? extends T>) visitor).visitSetContext(this);
		// Visitors of any other type visit each child in turn.
		return visitor.visitChildren(this);
	}
}
