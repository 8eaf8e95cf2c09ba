/*
 * Parse-tree node for grammar rule 65, created with its parent and the invoking ATN state, which
 * go straight to ParserRuleContext. A ParseTreeWalker reaches it through enterRule and exitRule,
 * and visitors reach it through accept.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/** Rule 65 (objectLiteral) of the shell grammar. */
public class BookmarkOwner extends ParserRuleContext {

	public BookmarkOwner(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		// The fixed value 65 is what code reading getRuleIndex uses to tell this node apart from
		// other contexts.
		return 65;
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).enterBookmarkOwner(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).exitBookmarkOwner(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof ParseVisitor) return ((ParseVisitor<? extends T>) visitor).visitBookmarkOwner(this);
		// A visitor that is not a ParseVisitor gets no typed callback and walks this node's
		// children instead.
		return visitor.visitChildren(this);
	}
}
