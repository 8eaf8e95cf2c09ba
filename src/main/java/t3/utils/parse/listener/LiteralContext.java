/*
 * Node for rule 23 with no child getters. It reports index 23 and sends walker entry, walker exit
 * and visits to the LiteralContext callbacks of ParseListener and ParseVisitor.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/** Rule 23 (continueStatement) of the shell grammar. */
public class LiteralContext extends ParserRuleContext {

	public LiteralContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		// ANTLR uses the index to find this rule's name, for instance in a printed tree.
		return 23;
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).enterLiteralContext(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).exitLiteralContext(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof ParseVisitor) return ((ParseVisitor<? extends T>) visitor).visitLiteralContext(this);
		// Other visitor types fall through to the child-by-child visit.
		return visitor.visitChildren(this);
	}
}
