/*
 * Labelled alternative of a base rule for a term with two delimiter tokens and an arguments node,
 * dispatched to the prefixed-term callbacks.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class PrefixedTermContext extends BaseAltContext{

	public TermContext getTerm() {
		return (TermContext)getRuleContext(TermContext.class,0);
	}
	/**
	 * Each returns the first direct child token of its type, or null when the node has no such
	 * token.
	 */
	public TerminalNode getLParen() { return getToken(7, 0); }
	public TerminalNode getRParen() { return getToken(8, 0); }
	public ArgumentsContext getArguments() {
		return (ArgumentsContext)getRuleContext(ArgumentsContext.class,0);
	}

	/**
	 * The constructor adopts the parse state of an existing BaseAltContext through copyStateFrom,
	 * so callers pass that node rather than a parent and state.
	 */
	public PrefixedTermContext(BaseAltContext ctx) { copyStateFrom(ctx); }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterPrefixedTerm(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitPrefixedTerm(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitPrefixedTerm(this);
		else return visitor.visitChildren(this);
	}
}
