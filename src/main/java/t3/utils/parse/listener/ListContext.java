/*
 * Node for rule 71, constructed from a parent context and an invoking state. Walkers and visitors
 * reach the ListContext callbacks; the node has no typed child getters.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/** Rule 71 (templateStringLiteral) of the shell grammar. */
public class ListContext extends ParserRuleContext {

	public ListContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		// This fixed index ties the class to rule 71 for ANTLR's name lookup.
		return 71;
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).enterListContext(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).exitListContext(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof ParseVisitor) return ((ParseVisitor<? extends T>) visitor).visitListContext(this);
		// Default path for foreign visitors: each child is visited and the results are aggregated.
		return visitor.visitChildren(this);
	}
}
