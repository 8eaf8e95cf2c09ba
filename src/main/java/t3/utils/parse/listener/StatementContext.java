/*
 * Labelled alternative of a base rule for a statement built from a keyword token, an
 * indexed-access operand, a body node and a semicolon token, dispatched to the statement
 * callbacks.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class StatementContext extends BaseRuleContext{

	/**
	 * The operand is returned as an IndexedAccessContext, so it is the indexed-access rule node
	 * rather than a general expression.
	 */
	public IndexedAccessContext getOperand() {
		return (IndexedAccessContext)getRuleContext(IndexedAccessContext.class,0);
	}

	public TerminalNode getSemicolon() { return getToken(59, 0); }

	public BodyContext getBody() {
		return (BodyContext)getRuleContext(BodyContext.class,0);
	}

	public TerminalNode getKeyword(){
		return getToken(118, 0);
	}

	/**
	 * Parse state comes from ctx through copyStateFrom rather than from constructor arguments.
	 */
	public StatementContext(BaseRuleContext ctx) { copyStateFrom(ctx); }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterStatement(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitStatement(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitStatement(this);
		else return visitor.visitChildren(this);
	}
}
