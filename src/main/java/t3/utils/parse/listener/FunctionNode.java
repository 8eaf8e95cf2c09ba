/*
 * Parse-tree node for grammar rule 24, constructed from its parent context and invoking ATN state.
 * Walkers notify a ParseListener on entry and exit, and accept routes a ParseVisitor to its typed
 * method.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/** Rule 24 (breakStatement) of the shell grammar. */
public class FunctionNode extends ParserRuleContext {

	public FunctionNode(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		// The constant 24 identifies this rule wherever getRuleIndex is read.
		return 24;
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		// The instanceof check skips any listener that is not a ParseListener.
		if (listener instanceof ParseListener) ((ParseListener) listener).enterFunctionNode(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).exitFunctionNode(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof ParseVisitor) return ((ParseVisitor<? extends T>) visitor).visitFunctionNode(this);
		// A generic visitor proceeds to this node's children through visitChildren.
		return visitor.visitChildren(this);
	}
}
