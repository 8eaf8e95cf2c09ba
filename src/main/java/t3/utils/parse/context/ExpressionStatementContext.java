/*
 * Parse-tree node holding an optional token and a BaseTab child, with the usual listener and
 * visitor hooks that favour AstListener and AstVisitor.
 */
package t3.utils.parse.context;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class ExpressionStatementContext extends ParserRuleContext {
	/**
	 * Returns null when no direct child terminal has this token type; only direct children are
	 * searched, not the BaseTab below.
	 */
	public TerminalNode getReturnToken() { return getToken(148, 0); }
	public BaseTab getExpression() {
		return getRuleContext(BaseTab.class,0);
	}
	public ExpressionStatementContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	@Override public int getRuleIndex() { return 42; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof AstListener ) ((AstListener)listener).enter(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof AstListener ) ((AstListener)listener).exit(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof AstVisitor ) return ((AstVisitor<? extends T>)visitor).visit(this);
		else return visitor.visitChildren(this);
	}
}
