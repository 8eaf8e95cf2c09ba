/*
 * Parse-tree node for one grammar rule. It has the (parent, invokingState) constructor that
 * ShellTree's rule makers look up, and routes walks to the SwitchContext listener and visitor
 * methods.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/** Rule 27 (withStatement) of the shell grammar. */
public class SwitchContext extends ParserRuleContext {

	public SwitchContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		return 27;
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		// A listener that is not a ParseListener gets no callback on entry, and none on exit
		// either.
		if (listener instanceof ParseListener) ((ParseListener) listener).enterSwitchContext(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).exitSwitchContext(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof ParseVisitor) return ((ParseVisitor<? extends T>) visitor).visitSwitchContext(this);
		return visitor.visitChildren(this);
	}
}
