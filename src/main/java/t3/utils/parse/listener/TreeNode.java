/*
 * Parse-tree node for the arrayLiteral rule, made under a parent context at an invoking state. It
 * gives its rule index and routes enter, exit and accept calls to the TreeNode-specific methods
 * when the listener or visitor type matches.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/** Rule 55 (arrayLiteral) of the shell grammar. */
public class TreeNode extends ParserRuleContext {

	public TreeNode(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		// Fixed rule index, used for instance to look up the rule's name.
		return 55;
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		// A listener that is not a ParseListener gets no rule-specific callback here.
		if (listener instanceof ParseListener) ((ParseListener) listener).enterTreeNode(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).exitTreeNode(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof ParseVisitor) return ((ParseVisitor<? extends T>) visitor).visitTreeNode(this);
		return visitor.visitChildren(this);
	}
}
