/*
 * Parse-tree node for one labelled alternative. It takes the state of a plain rule context, then
 * hands listener events and visitor calls to its own ParseListener and ParseVisitor methods.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/** Alternative AnonymousFunctionDecl of rule 66 (anonymousFunction) of the shell grammar. */
public class Database extends BaseRuleContext {

	public Database(BaseRuleContext ctx) {
		copyStateFrom(ctx);
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).enterDatabase(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).exitDatabase(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// Any other visitor type gets no alternative-specific call and falls back to visiting this
		// node's children.
		if (visitor instanceof ParseVisitor) return ((ParseVisitor<? extends T>) visitor).visitDatabase(this);
		return visitor.visitChildren(this);
	}
}
