/*
 * Node for rule 60 that exposes its AssignContext2 children as a list or one at a time by
 * position. It dispatches listener and visitor calls to the RightOperandContext callbacks.
 */
package t3.utils.parse.listener;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/** Rule 60 (arguments) of the shell grammar. */
public class RightOperandContext extends ParserRuleContext {

	public RightOperandContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	public List<AssignContext2> getArgumentContexts() {
		// Returns every AssignContext2 child in parse order, and an empty list when there are
		// none, so callers can iterate without a null check.
		return getRuleContexts(AssignContext2.class);
	}

	public AssignContext2 getArgumentContext(int i) {
		// Position i counts only AssignContext2 children, so with three of them, i of 2 gives the
		// last; an out-of-range i gives null.
		return getRuleContext(AssignContext2.class, i);
	}

	@Override
	public int getRuleIndex() {
		// ANTLR uses index 60 to look up the rule name.
		return 60;
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).enterRightOperandContext(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).exitRightOperandContext(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof ParseVisitor) return ((ParseVisitor<? extends T>) visitor).visitRightOperandContext(this);
		// Other visitors visit the children and aggregate the results.
		return visitor.visitChildren(this);
	}
}
