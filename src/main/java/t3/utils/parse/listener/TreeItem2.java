/*
 * Parse-tree node for one grammar rule, built from a parent and an invoking state. Walks reach the
 * TreeItem2 methods of ParseListener and ParseVisitor.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/** Rule 30 (caseClauses) of the shell grammar. */
public class TreeItem2 extends ParserRuleContext {

	public TreeItem2(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		return 30;
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).enterTreeItem2(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		// Non-ParseListener listeners get no exit callback, just as they get no entry callback.
		if (listener instanceof ParseListener) ((ParseListener) listener).exitTreeItem2(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof ParseVisitor) return ((ParseVisitor<? extends T>) visitor).visitTreeItem2(this);
		return visitor.visitChildren(this);
	}
}
