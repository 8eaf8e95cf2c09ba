/*
 * A parse-tree node for the expression-sequence rule. It gives typed access to each expression it
 * contains and routes listener and visitor calls to the argument-list callbacks.
 */
package t3.utils.parse.listener;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/** Rule 62 (expressionSequence) of the shell grammar. */
public class ArgumentList extends ParserRuleContext {

	public ArgumentList(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	public List<BaseExprContext> getArguments() {
		// Returns only the expression children, leaving out separator tokens; for a, b it gives
		// two entries.
		return getRuleContexts(BaseExprContext.class);
	}

	public BaseExprContext getArgument(int i) {
		// Returns null when there are fewer than i + 1 expression children, e.g. index 2 of a, b.
		return getRuleContext(BaseExprContext.class, i);
	}

	public boolean isEmpty() {
		// Builds the whole child list just to test it; the result is true when no expression child
		// was parsed.
		return getArguments().isEmpty();
	}

	@Override
	public int getRuleIndex() {
		// The index must match the parser's rule table, which ANTLR uses to look up the rule name.
		return 62;
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).enterArgumentList(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).exitArgumentList(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof ParseVisitor) return ((ParseVisitor<? extends T>) visitor).visitArgumentList(this);
		return visitor.visitChildren(this);
	}
}
