/*
 * Parse-tree node for rule 6 that routes tree-walk entry, exit and visitor calls to the
 * AddStageAfterListener callbacks of ParseListener and ParseVisitor.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/** Rule 6 (importFromBlock) of the shell grammar. */
public class AddStageAfterListener extends ParserRuleContext {

	public AddStageAfterListener(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		return 6;
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		// Listeners of any other type get no callback here.
		if (listener instanceof ParseListener) ((ParseListener) listener).enterAddStageAfterListener(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).exitAddStageAfterListener(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof ParseVisitor) return ((ParseVisitor<? extends T>) visitor).visitAddStageAfterListener(this);
		// Visitors that are not ParseVisitor still descend into this node's children.
		return visitor.visitChildren(this);
	}
}
