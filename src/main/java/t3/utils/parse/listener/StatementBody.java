/*
 * Parse-tree node for one grammar rule, with a typed accessor for its argument list. Tree walks
 * reach the StatementBody methods of ParseListener and ParseVisitor.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/** Rule 19 (expressionStatement) of the shell grammar. */
public class StatementBody extends ParserRuleContext {

	public StatementBody(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	public ArgumentList getArgumentList() {
		// Returns the first ArgumentList child, or null when there is none, since getRuleContext
		// returns null when no child of that type exists at that index.
		return getRuleContext(ArgumentList.class, 0);
	}

	@Override
	public int getRuleIndex() {
		return 19;
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).enterStatementBody(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).exitStatementBody(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof ParseVisitor) return ((ParseVisitor<? extends T>) visitor).visitStatementBody(this);
		// Any other visitor falls through to visitChildren, so the node's subtree is still walked.
		return visitor.visitChildren(this);
	}
}
