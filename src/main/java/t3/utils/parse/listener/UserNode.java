/*
 * Parse-tree node for the caseClause rule. A ParseListener gets enterUserNode and exitUserNode,
 * and a ParseVisitor gets visitUserNode. Any other listener is skipped, and any other visitor
 * visits the children instead.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/** Rule 31 (caseClause) of the shell grammar. */
public class UserNode extends ParserRuleContext {

	public UserNode(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		// Must agree with the rule's position in the grammar, here 31, or rule names resolve
		// wrongly.
		return 31;
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).enterUserNode(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).exitUserNode(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// Unchecked cast: the result type comes from the caller's visitor.
		if (visitor instanceof ParseVisitor) return ((ParseVisitor<? extends T>) visitor).visitUserNode(this);
		return visitor.visitChildren(this);
	}
}
