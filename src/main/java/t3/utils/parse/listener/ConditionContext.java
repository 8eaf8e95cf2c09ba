/*
 * Parse-tree node for grammar rule 16, built from its parent and the invoking ATN state. The
 * walker drives enterRule and exitRule, while accept lets a ParseVisitor handle it through a
 * dedicated method.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/** Rule 16 (variableDeclarationList) of the shell grammar. */
public class ConditionContext extends ParserRuleContext {

	public ConditionContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		// The constant 16 is the rule identity that getRuleIndex exposes to tree utilities.
		return 16;
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		// The instanceof guard means only ParseListener implementations receive this node's
		// callbacks.
		if (listener instanceof ParseListener) ((ParseListener) listener).enterConditionContext(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).exitConditionContext(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof ParseVisitor) return ((ParseVisitor<? extends T>) visitor).visitConditionContext(this);
		// Generic visitors continue into the children here rather than stopping at this node.
		return visitor.visitChildren(this);
	}
}
