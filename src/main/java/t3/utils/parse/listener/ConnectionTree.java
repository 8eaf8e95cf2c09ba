/*
 * Typed alternative node of rule 58 that takes over a BaseAltContext's state via copyStateFrom. It
 * adds no accessors, only routing of listener and visitor calls, and its rule index comes from
 * BaseAltContext.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/** Alternative PropertyShorthand of rule 58 (propertyAssignment) of the shell grammar. */
public class ConnectionTree extends BaseAltContext {

	public ConnectionTree(BaseAltContext ctx) {
		copyStateFrom(ctx);
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		// Non-ParseListener listeners get no callback for this alternative.
		if (listener instanceof ParseListener) ((ParseListener) listener).enterConnectionTree(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).exitConnectionTree(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof ParseVisitor) return ((ParseVisitor<? extends T>) visitor).visitConnectionTree(this);
		// Other visitors fall back to visitChildren, so the property's subtree is still walked.
		return visitor.visitChildren(this);
	}
}
