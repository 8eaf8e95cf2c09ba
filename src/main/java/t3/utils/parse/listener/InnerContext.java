/*
 * Statement node for rule 2. Its getters return its first StatementBody child and its first
 * ReturnStmtContext child, and it forwards listener and visitor calls to the InnerContext
 * callbacks.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/** Rule 2 (statement) of the shell grammar. */
public class InnerContext extends ParserRuleContext {

	public InnerContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	/** The expression statement, null for other statements. */
	public StatementBody getBody() {
		// getRuleContext scans the children in order and returns the first StatementBody, or null
		// when there is none, so callers must test for null.
		return getRuleContext(StatementBody.class, 0);
	}

	/** The function declaration, null for other statements. */
	public ReturnStmtContext getReturnStmt() {
		// This is an independent lookup over the same child list, and it returns null when no
		// ReturnStmtContext child exists.
		return getRuleContext(ReturnStmtContext.class, 0);
	}

	@Override
	public int getRuleIndex() {
		return 2;
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).enterInnerContext(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).exitInnerContext(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof ParseVisitor) return ((ParseVisitor<? extends T>) visitor).visitInnerContext(this);
		// Visitors outside ParseVisitor fall back to visiting every child.
		return visitor.visitChildren(this);
	}
}
