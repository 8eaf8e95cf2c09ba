/*
 * Parse-tree node for grammar rule 49, constructed from its parent and the invoking ATN state.
 * During a walk its enter and exit hooks notify a ParseListener, and accept dispatches visitors to
 * the matching typed method.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/** Rule 49 (methodDefinition) of the shell grammar. */
public class EditorState extends ParserRuleContext {

	public EditorState(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		// The constant 49 is this node's rule identity as exposed by getRuleIndex.
		return 49;
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		// Only a ParseListener gets the enter call; other listener types are skipped.
		if (listener instanceof ParseListener) ((ParseListener) listener).enterEditorState(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).exitEditorState(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof ParseVisitor) return ((ParseVisitor<? extends T>) visitor).visitEditorState(this);
		// A visitor outside the ParseVisitor type falls back to visitChildren.
		return visitor.visitChildren(this);
	}
}
