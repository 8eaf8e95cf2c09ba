/*
 * Parse-tree node for grammar rule 10, whose parent and invoking state are handed straight to
 * ParserRuleContext. Walkers trigger enter and exit notifications, and accept dispatches a
 * ParseVisitor to its method for this rule.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/** Rule 10 (importFrom) of the shell grammar. */
public class DuplicateStageListener extends ParserRuleContext {

	public DuplicateStageListener(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		// The constant 10 identifies this rule wherever getRuleIndex is consulted.
		return 10;
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		// Only ParseListener implementations receive enter and exit events for this node.
		if (listener instanceof ParseListener) ((ParseListener) listener).enterDuplicateStageListener(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).exitDuplicateStageListener(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof ParseVisitor) return ((ParseVisitor<? extends T>) visitor).visitDuplicateStageListener(this);
		// For other visitors the fallback descends into this node's children.
		return visitor.visitChildren(this);
	}
}
