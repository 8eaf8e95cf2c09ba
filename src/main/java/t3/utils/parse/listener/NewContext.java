/*
 * Node for rule 25 with no child getters. It reports index 25 and forwards walker entry, walker
 * exit and visits to enterNewContext, exitNewContext and visitNewContext.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/** Rule 25 (returnStatement) of the shell grammar. */
public class NewContext extends ParserRuleContext {

	public NewContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		// ANTLR reads this index to find the rule's name in tree dumps.
		return 25;
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).enterNewContext(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).exitNewContext(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof ParseVisitor) return ((ParseVisitor<? extends T>) visitor).visitNewContext(this);
		// The default child visit serves visitors that are not ParseVisitor.
		return visitor.visitChildren(this);
	}
}
