/*
 * Typed alternative node of rule 21 that takes over a CopyableRuleContext's state through
 * copyStateFrom. It has no accessors, and getRuleIndex is inherited from CopyableRuleContext.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/** Alternative ForStatement of rule 21 (iterationStatement) of the shell grammar. */
public class ForContext extends CopyableRuleContext {

	public ForContext(CopyableRuleContext ctx) {
		copyStateFrom(ctx);
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		// The enter and exit hooks fire only for a ParseListener.
		if (listener instanceof ParseListener) ((ParseListener) listener).enterForContext(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).exitForContext(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof ParseVisitor) return ((ParseVisitor<? extends T>) visitor).visitForContext(this);
		// Visitors that are not a ParseVisitor fall back to walking the loop's children.
		return visitor.visitChildren(this);
	}
}
