/*
 * Node for rule 52, constructed from a parent context and invoking state. ANTLR walkers and
 * visitors reach it through the RenameKeyListener callbacks; it has no typed getters.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/** Rule 52 (lastFormalParameterArg) of the shell grammar. */
public class RenameKeyListener extends ParserRuleContext {

	public RenameKeyListener(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		// Fixed index 52 used by ANTLR for rule-name lookup.
		return 52;
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).enterRenameKeyListener(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		// Called once all children have been walked, mirroring the enter call made before them.
		if (listener instanceof ParseListener) ((ParseListener) listener).exitRenameKeyListener(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof ParseVisitor) return ((ParseVisitor<? extends T>) visitor).visitRenameKeyListener(this);
		// Other visitor types fall back to visiting each child.
		return visitor.visitChildren(this);
	}
}
