/*
 * Node for rule 57, built from parent and invoking state. ANTLR walkers and visitors reach it
 * through enterMapContext, exitMapContext and visitMapContext.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/** Rule 57 (arrayElement) of the shell grammar. */
public class MapContext extends ParserRuleContext {

	public MapContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		// Rule index 57, read by ANTLR for rule-name lookup in tree output.
		return 57;
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).enterMapContext(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).exitMapContext(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof ParseVisitor) return ((ParseVisitor<? extends T>) visitor).visitMapContext(this);
		// Other visitors get the default visit of each child.
		return visitor.visitChildren(this);
	}
}
