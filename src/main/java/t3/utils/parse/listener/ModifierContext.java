/*
 * Node for rule 54, constructed from parent and invoking state. Walkers call enterModifierContext
 * and exitModifierContext around its children, and visitors call visitModifierContext.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/** Rule 54 (sourceElements) of the shell grammar. */
public class ModifierContext extends ParserRuleContext {

	public ModifierContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		// Fixed index 54 for ANTLR's rule-name lookup.
		return 54;
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).enterModifierContext(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		// Runs after the children are walked, so at this point every nested node has already been
		// exited.
		if (listener instanceof ParseListener) ((ParseListener) listener).exitModifierContext(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof ParseVisitor) return ((ParseVisitor<? extends T>) visitor).visitModifierContext(this);
		// Other visitors fall back to visiting the children.
		return visitor.visitChildren(this);
	}
}
