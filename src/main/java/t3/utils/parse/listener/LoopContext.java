/*
 * Node for rule 17, created with parent and invoking state. It has no typed getters and routes
 * walker entry, walker exit and visits to the LoopContext callbacks.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/** Rule 17 (variableDeclaration) of the shell grammar. */
public class LoopContext extends ParserRuleContext {

	public LoopContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		// The fixed index 17 is what ANTLR uses to name this node's rule.
		return 17;
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).enterLoopContext(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).exitLoopContext(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof ParseVisitor) return ((ParseVisitor<? extends T>) visitor).visitLoopContext(this);
		// A visitor that is not a ParseVisitor visits every child in order.
		return visitor.visitChildren(this);
	}
}
