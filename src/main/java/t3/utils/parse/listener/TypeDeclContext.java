/*
 * Parse-tree node for one grammar rule, built from a parent and an invoking state. Tree walks
 * reach the TypeDeclContext methods of ParseListener and ParseVisitor.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/** Rule 13 (exportFromBlock) of the shell grammar. */
public class TypeDeclContext extends ParserRuleContext {

	public TypeDeclContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		// Fixed index by which ANTLR names this rule, so it must agree with the grammar's order of
		// rules.
		return 13;
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).enterTypeDeclContext(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).exitTypeDeclContext(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof ParseVisitor) return ((ParseVisitor<? extends T>) visitor).visitTypeDeclContext(this);
		return visitor.visitChildren(this);
	}
}
