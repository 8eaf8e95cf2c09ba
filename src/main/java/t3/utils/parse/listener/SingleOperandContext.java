/*
 * Parse-tree node for a single operand that wraps one inner node and dispatches tree walks to the
 * single-operand callbacks.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

public class SingleOperandContext extends ParserRuleContext{

	/**
	 * Returns the first InnerContext child, or null when the rule matched none.
	 */
	public InnerContext getInner() {
		return (InnerContext)getRuleContext(InnerContext.class,0);
	}
	public SingleOperandContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	/**
	 * Fixed rule number 1, which ANTLR uses to look up this rule's name.
	 */
	@Override public int getRuleIndex() { return 1; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterSingleOperand(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitSingleOperand(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitSingleOperand(this);
		else return visitor.visitChildren(this);
	}
}
