/*
 * Parse-tree node for one grammar rule, built from a parent and an invoking state. Tree walks
 * reach the SliceContext methods of ParseListener and ParseVisitor.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/** Rule 82 (eos) of the shell grammar. */
public class SliceContext extends ParserRuleContext {

	public SliceContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		// Fixed index that ANTLR uses to find the rule's name, for example in toStringTree, so it
		// must match the rule's position in the grammar.
		return 82;
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).enterSliceContext(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).exitSliceContext(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof ParseVisitor) return ((ParseVisitor<? extends T>) visitor).visitSliceContext(this);
		return visitor.visitChildren(this);
	}
}
