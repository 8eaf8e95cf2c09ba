/*
 * Parse-tree node for grammar rule 44, whose parent and invoking state go to ParserRuleContext
 * unchanged. A walker calls its enter and exit hooks, and accept dispatches visitors.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/** Rule 44 (shell flag) of the shell grammar. */
public class CollectionType extends ParserRuleContext {

	public CollectionType(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		// Generic code identifies this node by the fixed value 44 returned here.
		return 44;
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		// Listeners other than ParseListener get no enter or exit call for this rule.
		if (listener instanceof ParseListener) ((ParseListener) listener).enterCollectionType(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).exitCollectionType(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof ParseVisitor) return ((ParseVisitor<? extends T>) visitor).visitCollectionType(this);
		// Without a ParseVisitor, the fallback walks this node's children.
		return visitor.visitChildren(this);
	}
}
