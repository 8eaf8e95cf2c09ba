/*
 * Parse-tree node for grammar rule 37, with its parent and invoking state passed directly to
 * ParserRuleContext. Tree walks call its enter and exit hooks, and accept forwards a ParseVisitor
 * to its own typed method.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/** Rule 37 (finallyProduction) of the shell grammar. */
public class ContinueContext extends ParserRuleContext {

	public ContinueContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		// The fixed value 37 identifies this rule to any code reading getRuleIndex.
		return 37;
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		// Only a ParseListener is called; other listener types ignore this node.
		if (listener instanceof ParseListener) ((ParseListener) listener).enterContinueContext(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).exitContinueContext(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof ParseVisitor) return ((ParseVisitor<? extends T>) visitor).visitContinueContext(this);
		// Generic visitors traverse the children instead of a typed visit.
		return visitor.visitChildren(this);
	}
}
