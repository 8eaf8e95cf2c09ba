/*
 * Parse-tree node for an arithmetic operator that exposes its operator token and sends tree walks
 * to the ParseListener or ParseVisitor callbacks for this rule.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class ArithmeticOperatorContext extends ParserRuleContext{

	/**
	 * Each getter returns the first direct child token of its fixed type, or null when no child of
	 * that type exists.
	 */
	public TerminalNode getPlus() { return getToken(62, 0); }
	public TerminalNode getMinus() { return getToken(63, 0); }
	public TerminalNode getStar() { return getToken(64, 0); }
	public TerminalNode getSlash() { return getToken(65, 0); }
	public TerminalNode getPercent() { return getToken(66, 0); }

	public ArithmeticOperatorContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	@Override public int getRuleIndex() { return 73; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		// Listeners of any other type get no callback for this node.
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterArithmeticOperator(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitArithmeticOperator(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// Visitors that are not a ParseVisitor fall back to visiting this node's children.
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitArithmeticOperator(this);
		else return visitor.visitChildren(this);
	}
}
