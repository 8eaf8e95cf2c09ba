/*
 * Typed alternative node of rule 58 that takes over a BaseAltContext's state via copyStateFrom.
 * Two accessors fetch its token and name child by position, and the remaining overrides route
 * listener and visitor calls.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/** Alternative HashtagValue of rule 58 (propertyAssignment) of the shell grammar. */
public class HashtagExpression extends BaseAltContext {

	public HashtagExpression(BaseAltContext ctx) {
		copyStateFrom(ctx);
	}

	/** The '#' token. */
	public TerminalNode getPrefix() {
		// Looks up the first child terminal of token type 30; ANTLR's getToken returns null when
		// the alternative has no such token.
		return getToken(30, 0);
	}

	public TypeContext getNameContext() {
		// Gives the first TypeContext child, or null if none was parsed, so callers must check
		// before use.
		return getRuleContext(TypeContext.class, 0);
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).enterHashtagExpression(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).exitHashtagExpression(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof ParseVisitor) return ((ParseVisitor<? extends T>) visitor).visitHashtagExpression(this);
		// Other visitors fall back to visitChildren, which reaches the token and name children.
		return visitor.visitChildren(this);
	}
}
