/*
 * Parse-tree node for an indexed access: a head type node, an index node and two delimiter tokens,
 * with dispatch to the indexed-access callbacks.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class IndexedAccessContext extends ParserRuleContext{

	public TypeContext getHead() {
		return (TypeContext)getRuleContext(TypeContext.class,0);
	}
	/**
	 * Tokens of types 7 and 8 are fetched at occurrence 0 among direct children only, so such
	 * tokens nested inside the head or index are not found here.
	 */
	public TerminalNode getLBracket() { return getToken(7, 0); }
	public TerminalNode getRBracket() { return getToken(8, 0); }
	public IndexContext getIndex() {
		return (IndexContext)getRuleContext(IndexContext.class,0);
	}

	public IndexedAccessContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	/**
	 * Fixed rule number 67, used by ANTLR's rule-name lookups.
	 */
	@Override public int getRuleIndex() { return 67; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterIndexedAccess(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitIndexedAccess(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitIndexedAccess(this);
		else return visitor.visitChildren(this);
	}
}
