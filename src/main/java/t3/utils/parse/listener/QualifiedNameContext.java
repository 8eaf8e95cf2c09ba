/*
 * Node for rule 76 with no child getters. It reports index 76 and routes walker and visitor calls
 * to the QualifiedNameContext callbacks of ParseListener and ParseVisitor.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/** Rule 76 (setter) of the shell grammar. */
public class QualifiedNameContext extends ParserRuleContext {

	public QualifiedNameContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		// ANTLR uses this index to look up the rule's name, for example when printing a tree.
		return 76;
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).enterQualifiedNameContext(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).exitQualifiedNameContext(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof ParseVisitor) return ((ParseVisitor<? extends T>) visitor).visitQualifiedNameContext(this);
		// Visitors that are not ParseVisitor visit the children in order.
		return visitor.visitChildren(this);
	}
}
