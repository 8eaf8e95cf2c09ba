/*
 * Typed alternative node of rule 21 that takes over a CopyableRuleContext's state through
 * copyStateFrom. Its only work is routing listener and visitor calls, and its rule index comes
 * from the base class.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/** Alternative ForOfStatement of rule 21 (iterationStatement) of the shell grammar. */
public class IfContext extends CopyableRuleContext {

	public IfContext(CopyableRuleContext ctx) {
		copyStateFrom(ctx);
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		// Only a ParseListener is notified when a walker enters this alternative.
		if (listener instanceof ParseListener) ((ParseListener) listener).enterIfContext(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).exitIfContext(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof ParseVisitor) return ((ParseVisitor<? extends T>) visitor).visitIfContext(this);
		// Other visitors fall back to visiting the loop's children.
		return visitor.visitChildren(this);
	}
}
