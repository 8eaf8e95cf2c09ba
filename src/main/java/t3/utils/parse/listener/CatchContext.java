/*
 * Parse-tree node for grammar rule 46, hooked into the tree through the ParserRuleContext
 * constructor. Walks trigger the enter and exit methods, and accept hands visitors to their
 * rule-specific method.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/** Rule 46 (classDeclaration) of the shell grammar. */
public class CatchContext extends ParserRuleContext {

	public CatchContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		// The constant 46 identifies this rule wherever getRuleIndex is consulted.
		return 46;
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).enterCatchContext(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).exitCatchContext(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof ParseVisitor) return ((ParseVisitor<? extends T>) visitor).visitCatchContext(this);
		// A visitor that is not a ParseVisitor descends into the children instead of handling this
		// node itself.
		return visitor.visitChildren(this);
	}
}
