/*
 * Parse-tree node for a comparison operator that offers one getter for each accepted token type,
 * twelve consecutive types from 47 to 58, and dispatches walks to the comparison-operator
 * callbacks.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class ComparisonOperatorContext extends ParserRuleContext{

	/**
	 * Each getter checks only for its own token type, so finding the matched operator means trying
	 * the getters in turn until one returns non-null.
	 */
	public TerminalNode getOperator1() { return getToken(47, 0); }
	public TerminalNode getOperator2() { return getToken(48, 0); }
	public TerminalNode getOperator3() { return getToken(49, 0); }
	public TerminalNode getOperator4() { return getToken(50, 0); }
	public TerminalNode getOperator5() { return getToken(51, 0); }
	public TerminalNode getOperator6() { return getToken(52, 0); }
	public TerminalNode getOperator7() { return getToken(53, 0); }
	public TerminalNode getOperator8() { return getToken(54, 0); }
	public TerminalNode getOperator9() { return getToken(55, 0); }
	public TerminalNode getOperator10() { return getToken(56, 0); }
	public TerminalNode getOperator11() { return getToken(57, 0); }
	public TerminalNode getOperator12() { return getToken(58, 0); }

	public ComparisonOperatorContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	/**
	 * Rule number 69 is fixed for this class, and ANTLR uses it to name the rule in tree output
	 * and error messages.
	 */
	@Override public int getRuleIndex() { return 69; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterComparisonOperator(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitComparisonOperator(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// Visitors other than ParseVisitor still traverse this node's children through
		// visitChildren.
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitComparisonOperator(this);
		else return visitor.visitChildren(this);
	}
}
