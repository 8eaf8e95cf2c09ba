/*
 * Parse-tree node for grammar rule 29, constructed from its parent context and invoking ATN state.
 * Listener hooks fire as a walker enters and leaves it, and accept routes visitors to their typed
 * method.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/** Rule 29 (caseBlock) of the shell grammar. */
public class CaseContext extends ParserRuleContext {

	public CaseContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		// A getRuleIndex of 29 is how generic tree code recognises this node's rule.
		return 29;
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).enterCaseContext(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).exitCaseContext(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof ParseVisitor) return ((ParseVisitor<? extends T>) visitor).visitCaseContext(this);
		// A plain ParseTreeVisitor gets visitChildren here, so the walk continues into this node's
		// subtree.
		return visitor.visitChildren(this);
	}
}
