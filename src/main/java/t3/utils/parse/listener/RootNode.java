/*
 * Node for rule 0, created from a parent and invoking state. It reports index 0 and forwards
 * walker entry, walker exit and visits to the RootNode callbacks.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/** Rule 0 (program) of the shell grammar. */
public class RootNode extends ParserRuleContext {

	public RootNode(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		// Index 0 is the first entry in ANTLR's rule-name table, used when printing or reporting
		// on this node.
		return 0;
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).enterRootNode(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).exitRootNode(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof ParseVisitor) return ((ParseVisitor<? extends T>) visitor).visitRootNode(this);
		// A visitor that is not a ParseVisitor visits the children instead.
		return visitor.visitChildren(this);
	}
}
