/*
 * Parse-tree node that specializes a BaseTab into a statement form exposing brace, semicolon, if,
 * else, while and for tokens, nested BaseTab children, a MenuContributor condition and lists of
 * identifier and comma tokens. It is built by copying an existing BaseTab and forwards walker and
 * visitor calls to AstListener or AstVisitor.
 */
package t3.utils.parse.context;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class BlockStatementContext extends BaseTab {
	public TerminalNode getSemicolonToken() { return getToken(45, 0); }
	public TerminalNode getLeftBraceToken() { return getToken(4, 0); }
	public List getBaseTabs() {
		return getRuleContexts(BaseTab.class);
	}
	/**
	 * Index i counts only BaseTab children, skipping tokens and other node types; getRuleContext
	 * returns null when fewer than i+1 exist, so with two nested statements getBaseTab(2) is null.
	 */
	public BaseTab getBaseTab(int i) {
		return getRuleContext(BaseTab.class,i);
	}
	public TerminalNode getElseToken() { return getToken(35, 0); }
	public MenuContributor getCondition() {
		return getRuleContext(MenuContributor.class,0);
	}
	public TerminalNode getRightBraceToken() { return getToken(5, 0); }
	public TerminalNode getIfToken() { return getToken(44, 0); }
	public TerminalNode getWhileToken() { return getToken(68, 0); }
	public List getIdentifiers() {
		return getTokens(147);
	}
	/**
	 * Returns the i-th terminal of the identifier token type, or null past the end; getIdentifiers
	 * gives all of them, as an empty list when there are none.
	 */
	public TerminalNode getIdentifier(int i) {
		return getToken(147, i);
	}
	public List getCommas() {
		return getTokens(135);
	}
	public TerminalNode getComma(int i) {
		return getToken(135, i);
	}
	public TerminalNode getForToken() { return getToken(67, 0); }
	/**
	 * Takes over the parse state of ctx through copyFrom instead of taking a parent and invoking
	 * state; getRuleIndex is not overridden here, so the rule number comes from BaseTab.
	 */
	public BlockStatementContext(BaseTab ctx) { copyFrom(ctx); }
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
