/*
 * Node for rule 12, built from parent and invoking state, that routes walker and visitor calls to
 * the RunnableAction callbacks. It shares its rule index with InfoBarBase but has its own
 * callbacks.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/** Alternative ExportDefaultDeclaration of rule 12 (exportStatement) of the shell grammar. */
public class RunnableAction extends ParserRuleContext {

	public RunnableAction(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		// Returns 12, the same value as InfoBarBase, so ANTLR gives both node types the same rule
		// name.
		return 12;
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).enterRunnableAction(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).exitRunnableAction(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof ParseVisitor) return ((ParseVisitor<? extends T>) visitor).visitRunnableAction(this);
		// Non-ParseVisitor visitors get the default child visit.
		return visitor.visitChildren(this);
	}
}
