/*
 * Parse-tree node for grammar rule 35, whose parent and invoking state are passed to
 * ParserRuleContext unchanged. Walkers call the enter and exit hooks below, and visitors enter
 * through accept.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/** Rule 35 (tryStatement) of the shell grammar. */
public class BreakContext extends ParserRuleContext {

	public BreakContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		// This constant identifies rule 35 to any code that switches or looks up names by
		// getRuleIndex.
		return 35;
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		// The instanceof check restricts callbacks to ParseListener implementations; other
		// listeners receive nothing for this node.
		if (listener instanceof ParseListener) ((ParseListener) listener).enterBreakContext(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).exitBreakContext(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof ParseVisitor) return ((ParseVisitor<? extends T>) visitor).visitBreakContext(this);
		return visitor.visitChildren(this);
	}
}
