/*
 * Parse-tree node for grammar rule 50, built from its parent and invoking ATN state. Walkers fire
 * its enter and exit hooks on a ParseListener, and accept routes visitors to the typed method for
 * this rule.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/** Rule 50 (formalParameterList) of the shell grammar. */
public class IndexContext extends ParserRuleContext {

	public IndexContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		// Returns the constant 50 that generic tree code uses to recognise this rule.
		return 50;
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		// Only a ParseListener gets enter and exit events for this node.
		if (listener instanceof ParseListener) ((ParseListener) listener).enterIndexContext(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).exitIndexContext(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof ParseVisitor) return ((ParseVisitor<? extends T>) visitor).visitIndexContext(this);
		// A visitor that is not a ParseVisitor walks this node's children instead.
		return visitor.visitChildren(this);
	}
}
