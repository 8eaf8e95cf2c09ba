/*
 * Parse-tree node for grammar rule 11, linked to its parent and invoking state by
 * ParserRuleContext. A ParseTreeWalker calls the enter and exit hooks, and accept lets a
 * ParseVisitor handle this node through its rule-specific method.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/** Rule 11 (aliasName) of the shell grammar. */
public class DuplicateTaskListener extends ParserRuleContext {

	public DuplicateTaskListener(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		// Generic tree code reads the fixed value 11 here to know which rule this node matched.
		return 11;
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		// The instanceof guard limits callbacks to a ParseListener; other listeners pass over the
		// node.
		if (listener instanceof ParseListener) ((ParseListener) listener).enterDuplicateTaskListener(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).exitDuplicateTaskListener(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof ParseVisitor) return ((ParseVisitor<? extends T>) visitor).visitDuplicateTaskListener(this);
		// Non-ParseVisitor visitors continue into the children rather than visiting this node
		// directly.
		return visitor.visitChildren(this);
	}
}
