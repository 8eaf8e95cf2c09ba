/*
 * Node for rule 7 with no child getters. It reports index 7 and forwards walker entry, walker exit
 * and visits to the LabelContext callbacks.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/** Rule 7 (moduleItems) of the shell grammar. */
public class LabelContext extends ParserRuleContext {

	public LabelContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		// ANTLR reads this index to name the rule in tree dumps and error reports.
		return 7;
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).enterLabelContext(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		// Called after all children have been walked, so a ParseListener sees the whole subtree
		// completed by this point.
		if (listener instanceof ParseListener) ((ParseListener) listener).exitLabelContext(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof ParseVisitor) return ((ParseVisitor<? extends T>) visitor).visitLabelContext(this);
		return visitor.visitChildren(this);
	}
}
