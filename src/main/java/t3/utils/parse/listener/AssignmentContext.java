/*
 * Parse-tree node for an assignment that holds an identifier token plus pair and
 * arithmetic-operator child nodes, with dispatch to the assignment callbacks; each getter returns
 * null when its child is absent.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class AssignmentContext extends ParserRuleContext{

	public TerminalNode getIdentifier() { return getToken(102, 0); }
	/**
	 * Returns the first PairContext child. PairContext is its own rule node, so a listener reaches
	 * it through enterPair as well as through this getter.
	 */
	public PairContext getSuffix() {
		return (PairContext)getRuleContext(PairContext.class,0);
	}

	public ArithmeticOperatorContext getTypeSpec() {
		return (ArithmeticOperatorContext)getRuleContext(ArithmeticOperatorContext.class,0);
	}

	public AssignmentContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	/**
	 * Rule number 40 identifies this node's rule to ANTLR's rule-name lookups.
	 */
	@Override public int getRuleIndex() { return 40; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterAssignment(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitAssignment(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitAssignment(this);
		else return visitor.visitChildren(this);
	}
}
