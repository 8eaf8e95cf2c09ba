/*
 * A parse-tree node for one rule of the shell grammar. Grammar listeners and visitors get
 * callbacks named after this class, while other visitors only walk its children.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/** Rule 53 (functionBody) of the shell grammar. */
public class ArgumentsContext extends ParserRuleContext {

	public ArgumentsContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		// The index must agree with the parser's rule table, which ANTLR uses to name this node.
		return 53;
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).enterArgumentsContext(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).exitArgumentsContext(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// A visitor that is not a ParseVisitor only walks the children.
		if (visitor instanceof ParseVisitor) return ((ParseVisitor<? extends T>) visitor).visitArgumentsContext(this);
		return visitor.visitChildren(this);
	}
}
