/*
 * Typed alternative node of rule 66 that takes over a BaseRuleContext's state through
 * copyStateFrom. It exposes one child accessor plus listener and visitor dispatch.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/** Alternative FunctionDecl of rule 66 (anonymousFunction) of the shell grammar. */
public class ChainExpression extends BaseRuleContext {

	public ChainExpression(BaseRuleContext ctx) {
		copyStateFrom(ctx);
	}

	public ReturnStmtContext getReturnStmt() {
		// Finds the first child that is a ReturnStmtContext, ANTLR's getRuleContext returning null
		// when no such child exists, so callers must check.
		return getRuleContext(ReturnStmtContext.class, 0);
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		// Only a ParseListener receives this callback; other listeners see nothing for the node.
		if (listener instanceof ParseListener) ((ParseListener) listener).enterChainExpression(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).exitChainExpression(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof ParseVisitor) return ((ParseVisitor<? extends T>) visitor).visitChainExpression(this);
		// Other visitors fall back to visitChildren, which still reaches the return-statement
		// child.
		return visitor.visitChildren(this);
	}
}
