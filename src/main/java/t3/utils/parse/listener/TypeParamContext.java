/*
 * Parse-tree node for one grammar rule, built from a parent and an invoking state. Tree walks
 * reach the TypeParamContext methods of ParseListener and ParseVisitor.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/** Rule 72 (templateStringAtom) of the shell grammar. */
public class TypeParamContext extends ParserRuleContext {

	public TypeParamContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		return 72;
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		// Listeners of any other type receive no callback for this node.
		if (listener instanceof ParseListener) ((ParseListener) listener).enterTypeParamContext(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).exitTypeParamContext(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof ParseVisitor) return ((ParseVisitor<? extends T>) visitor).visitTypeParamContext(this);
		return visitor.visitChildren(this);
	}
}
