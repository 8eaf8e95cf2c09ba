/*
 * Parse-tree node for one grammar rule that also gives direct access to its leading token. Tree
 * walks reach the TypeContext methods of ParseListener and ParseVisitor.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/** Rule 78 (identifier) of the shell grammar. */
public class TypeContext extends ParserRuleContext {

	public TypeContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	/** The identifier's token, whichever word it is. */
	public TerminalNode getNameToken() {
		// Expects the first child to be a token node. A rule node there throws ClassCastException,
		// and a node with no children returns null.
		return (TerminalNode) getChild(0);
	}

	@Override
	public int getRuleIndex() {
		return 78;
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).enterTypeContext(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).exitTypeContext(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof ParseVisitor) return ((ParseVisitor<? extends T>) visitor).visitTypeContext(this);
		return visitor.visitChildren(this);
	}
}
