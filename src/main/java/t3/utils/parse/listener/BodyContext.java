/*
 * A parse-tree node for one rule of the shell grammar. Grammar listeners and visitors get
 * callbacks named after this class, while other visitors see only its children.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/** Rule 68 (arrowFunctionBody) of the shell grammar. */
public class BodyContext extends ParserRuleContext {

	public BodyContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		// The index must match the parser's rule table, which ANTLR uses to look up the rule name.
		return 68;
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).enterBodyContext(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).exitBodyContext(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// A visitor that is not a ParseVisitor only walks the children.
		if (visitor instanceof ParseVisitor) return ((ParseVisitor<? extends T>) visitor).visitBodyContext(this);
		return visitor.visitChildren(this);
	}
}
