/*
 * A parse-tree node for one rule of the shell grammar. Listeners and visitors of the grammar's own
 * types get callbacks named after this class, while all others see only its children.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/** Rule 8 (importDefault) of the shell grammar. */
public class AddStageListener extends ParserRuleContext {

	public AddStageListener(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		// The index must match the parser's rule table, since ANTLR uses it to look up rule names,
		// for example in toStringTree.
		return 8;
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).enterAddStageListener(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).exitAddStageListener(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// A visitor that is not a ParseVisitor falls back to visiting the children, so the node
		// adds nothing of its own for it.
		if (visitor instanceof ParseVisitor) return ((ParseVisitor<? extends T>) visitor).visitAddStageListener(this);
		return visitor.visitChildren(this);
	}
}
