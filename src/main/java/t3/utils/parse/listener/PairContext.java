/*
 * Parse-tree node that pairs a head type node with a tail node, with walker and visitor dispatch
 * to the pair callbacks. AssignmentContext reaches it through getSuffix.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

public class PairContext extends ParserRuleContext{

	/**
	 * Both getters return the first child of their class, or null when the pair was parsed without
	 * it.
	 */
	public TypeContext getHead() {
		return (TypeContext)getRuleContext(TypeContext.class,0);
	}

	public TailContext getTail() {
		return (TailContext)getRuleContext(TailContext.class,0);
	}

	public PairContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	/**
	 * Fixed rule number 77, used by ANTLR's rule-name lookups.
	 */
	@Override public int getRuleIndex() { return 77; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterPair(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitPair(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitPair(this);
		else return visitor.visitChildren(this);
	}
}
