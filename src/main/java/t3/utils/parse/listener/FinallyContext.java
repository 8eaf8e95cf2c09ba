/*
 * Parse-tree node for grammar rule 47, linked into the tree by passing its parent and invoking
 * state to ParserRuleContext. A walk fires its enter and exit hooks, and accept dispatches a
 * ParseVisitor to its rule-specific method.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/** Rule 47 (classTail) of the shell grammar. */
public class FinallyContext extends ParserRuleContext {

	public FinallyContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		// Returns the rule number 47 that tree utilities use to identify this node.
		return 47;
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		// Only a ParseListener gets callbacks; any other listener type is ignored here.
		if (listener instanceof ParseListener) ((ParseListener) listener).enterFinallyContext(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).exitFinallyContext(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof ParseVisitor) return ((ParseVisitor<? extends T>) visitor).visitFinallyContext(this);
		// Other visitors descend into this node's children rather than handling it.
		return visitor.visitChildren(this);
	}
}
