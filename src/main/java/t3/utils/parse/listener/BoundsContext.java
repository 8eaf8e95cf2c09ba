/*
 * Parse-tree node for grammar rule 74, linked to its parent and invoking state by the
 * ParserRuleContext constructor. A tree walk calls enterRule and exitRule on it, and accept
 * dispatches visitors to it.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/** Rule 74 (bigintLiteral) of the shell grammar. */
public class BoundsContext extends ParserRuleContext {

	public BoundsContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		return 74;
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		// Only a ParseListener is notified; any other ParseTreeListener passes over this node
		// without a callback.
		if (listener instanceof ParseListener) ((ParseListener) listener).enterBoundsContext(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).exitBoundsContext(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof ParseVisitor) return ((ParseVisitor<? extends T>) visitor).visitBoundsContext(this);
		// Visitors outside the ParseVisitor type fall back to visitChildren, so the subtree is
		// still traversed.
		return visitor.visitChildren(this);
	}
}
