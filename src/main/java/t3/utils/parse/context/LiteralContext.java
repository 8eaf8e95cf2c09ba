/*
 * Parse-tree node for a literal that exposes three token getters, each null unless that token is a
 * direct child, and passes itself to AstListener and AstVisitor callbacks.
 */
package t3.utils.parse.context;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class LiteralContext extends ParserRuleContext {
	/**
	 * The three getters each scan the children separately; for a node whose child is the false
	 * token, getTrueToken and getNullToken both return null.
	 */
	public TerminalNode getTrueToken() { return getToken(170, 0); }
	public TerminalNode getFalseToken() { return getToken(171, 0); }
	public TerminalNode getNullToken() { return getToken(172, 0); }
	public LiteralContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	@Override public int getRuleIndex() { return 99; }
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
