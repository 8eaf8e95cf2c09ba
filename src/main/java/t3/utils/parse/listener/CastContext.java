/*
 * Parse-tree node for grammar rule 26, built by passing its parent and invoking state to
 * ParserRuleContext. A walker drives the enter and exit hooks, and accept dispatches to a typed
 * visitor method.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/** Rule 26 (yieldStatement) of the shell grammar. */
public class CastContext extends ParserRuleContext {

	public CastContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		// Returns the fixed rule number 26, which generic tree code reads to identify this node.
		return 26;
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		// Listeners that are not a ParseListener get no enter or exit call for this node.
		if (listener instanceof ParseListener) ((ParseListener) listener).enterCastContext(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).exitCastContext(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof ParseVisitor) return ((ParseVisitor<? extends T>) visitor).visitCastContext(this);
		return visitor.visitChildren(this);
	}
}
