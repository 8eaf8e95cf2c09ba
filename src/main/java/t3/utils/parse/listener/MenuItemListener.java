/*
 * Node for rule 59 with no typed getters. It reports index 59 and sends walker entry, walker exit
 * and visits to the MenuItemListener callbacks of ParseListener and ParseVisitor.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/** Rule 59 (propertyName) of the shell grammar. */
public class MenuItemListener extends ParserRuleContext {

	public MenuItemListener(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		// ANTLR uses this number to look up the rule's name when printing or reporting.
		return 59;
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).enterMenuItemListener(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).exitMenuItemListener(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof ParseVisitor) return ((ParseVisitor<? extends T>) visitor).visitMenuItemListener(this);
		// Fallback for other visitor types: children are visited in order.
		return visitor.visitChildren(this);
	}
}
