/*
 * Node for rule 33, built from parent and invoking state. It has no typed getters and dispatches
 * walker entry, walker exit and visits to the OperatorMenuListener callbacks.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/** Rule 33 (labelledStatement) of the shell grammar. */
public class OperatorMenuListener extends ParserRuleContext {

	public OperatorMenuListener(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		// Index 33 identifies the rule when ANTLR looks up rule names.
		return 33;
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		// A listener that is not a ParseListener receives no call here, but the walk continues
		// into the children.
		if (listener instanceof ParseListener) ((ParseListener) listener).enterOperatorMenuListener(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).exitOperatorMenuListener(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof ParseVisitor) return ((ParseVisitor<? extends T>) visitor).visitOperatorMenuListener(this);
		// Other visitors get the default child traversal.
		return visitor.visitChildren(this);
	}
}
