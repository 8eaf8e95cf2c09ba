/*
 * Parse-tree node for one grammar rule, built from a parent and an invoking state. Tree walks
 * reach the TailContext methods of ParseListener and ParseVisitor.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/** Rule 79 (reservedWord) of the shell grammar. */
public class TailContext extends ParserRuleContext {

	public TailContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		return 79;
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).enterTailContext(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		// Only a ParseListener is told; other listeners see neither entry nor exit for this node.
		if (listener instanceof ParseListener) ((ParseListener) listener).exitTailContext(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof ParseVisitor) return ((ParseVisitor<? extends T>) visitor).visitTailContext(this);
		return visitor.visitChildren(this);
	}
}
