/*
 * Parse-tree node for one grammar rule. It has the (parent, invokingState) constructor that
 * ShellTree needs, and dispatches walks to the TokenListOperandContext methods of ParseListener
 * and ParseVisitor.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/** Rule 42 (shell command argument) of the shell grammar. */
public class TokenListOperandContext extends ParserRuleContext {

	public TokenListOperandContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		return 42;
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).enterTokenListOperandContext(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).exitTokenListOperandContext(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof ParseVisitor) return ((ParseVisitor<? extends T>) visitor).visitTokenListOperandContext(this);
		// For any other visitor the node is skipped over and only its children are visited.
		return visitor.visitChildren(this);
	}
}
