/*
 * Parse-tree node for grammar rule 22, whose parent and invoking state go to ParserRuleContext
 * unchanged. A walker calls enterRule and exitRule on it, and accept sends a ParseVisitor to this
 * rule's typed visit method.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/** Rule 22 (varModifier) of the shell grammar. */
public class ExpressionContext extends ParserRuleContext {

	public ExpressionContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		// The fixed value 22 identifies this node's rule to code that reads getRuleIndex.
		return 22;
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		// Non-ParseListener listeners receive no enter or exit call for this rule.
		if (listener instanceof ParseListener) ((ParseListener) listener).enterExpressionContext(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).exitExpressionContext(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof ParseVisitor) return ((ParseVisitor<? extends T>) visitor).visitExpressionContext(this);
		// If the visitor is not a ParseVisitor, traversal moves on to the children.
		return visitor.visitChildren(this);
	}
}
