/*
 * Node for rule 28, built from parent and invoking state. Walkers call enterResultsPanel and
 * exitResultsPanel around its subtree, and visitors call visitResultsPanel.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/** Rule 28 (switchStatement) of the shell grammar. */
public class ResultsPanel extends ParserRuleContext {

	public ResultsPanel(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		// Index 28, read by ANTLR to name this node's rule in output and errors.
		return 28;
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).enterResultsPanel(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).exitResultsPanel(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof ParseVisitor) return ((ParseVisitor<? extends T>) visitor).visitResultsPanel(this);
		// Non-ParseVisitor visitors take the default path through the children.
		return visitor.visitChildren(this);
	}
}
