/*
 * Parse-tree node for grammar rule 48, whose parent and invoking state pass straight to
 * ParserRuleContext. A ParseTreeWalker calls the enter and exit hooks, and accept dispatches a
 * ParseVisitor to this rule's typed method.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/** Rule 48 (classElement) of the shell grammar. */
public class ImportContext extends ParserRuleContext {

	public ImportContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		// The fixed value 48 is this node's rule identity for code reading getRuleIndex.
		return 48;
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		// Non-ParseListener listeners receive no callback for this node.
		if (listener instanceof ParseListener) ((ParseListener) listener).enterImportContext(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).exitImportContext(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof ParseVisitor) return ((ParseVisitor<? extends T>) visitor).visitImportContext(this);
		// Generic visitors continue into the children instead of a typed visit.
		return visitor.visitChildren(this);
	}
}
