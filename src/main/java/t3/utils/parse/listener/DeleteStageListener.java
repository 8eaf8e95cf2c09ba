/*
 * Parse-tree node for grammar rule 9, created from its parent context and invoking ATN state. When
 * a walker passes through, enterRule and exitRule notify a ParseListener, and accept routes
 * visitors to this rule's handler.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/** Rule 9 (importNamespace) of the shell grammar. */
public class DeleteStageListener extends ParserRuleContext {

	public DeleteStageListener(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		// Returns the rule number 9, which generic tree code uses to recognise this node.
		return 9;
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		// The callback only fires when the listener is a ParseListener; other listeners get
		// nothing.
		if (listener instanceof ParseListener) ((ParseListener) listener).enterDeleteStageListener(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).exitDeleteStageListener(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof ParseVisitor) return ((ParseVisitor<? extends T>) visitor).visitDeleteStageListener(this);
		// A visitor that is not a ParseVisitor falls back to visiting the children.
		return visitor.visitChildren(this);
	}
}
