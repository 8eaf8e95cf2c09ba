/*
 * Parse-tree node for rule 12, created with its parent and the parser state that invoked it. Its
 * overrides let ANTLR walkers and visitors reach the InfoBarBase callbacks, and any other listener
 * type is passed over.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/** Alternative ExportDeclaration of rule 12 (exportStatement) of the shell grammar. */
public class InfoBarBase extends ParserRuleContext {

	public InfoBarBase(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		// ANTLR uses this index to look up the rule name, for example when printing a tree;
		// RunnableAction reports the same 12.
		return 12;
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).enterInfoBarBase(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).exitInfoBarBase(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof ParseVisitor) return ((ParseVisitor<? extends T>) visitor).visitInfoBarBase(this);
		// A non-ParseVisitor visitor gets the default child-by-child visit instead.
		return visitor.visitChildren(this);
	}
}
