/*
 * Parse-tree node for one grammar rule, built from a parent and an invoking state. Tree walks
 * reach the ViewerFactory methods of ParseListener and ParseVisitor.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/** Rule 56 (elementList) of the shell grammar. */
public class ViewerFactory extends ParserRuleContext {

	public ViewerFactory(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		// The index ANTLR uses to look up this rule's name, so it must match the grammar.
		return 56;
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).enterViewerFactory(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).exitViewerFactory(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof ParseVisitor) return ((ParseVisitor<? extends T>) visitor).visitViewerFactory(this);
		return visitor.visitChildren(this);
	}
}
