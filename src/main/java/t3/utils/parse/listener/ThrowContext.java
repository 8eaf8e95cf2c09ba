/*
 * Parse-tree node for one grammar rule, built from a parent and an invoking state. Tree walks
 * reach the ThrowContext methods of ParseListener and ParseVisitor.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/** Rule 38 (debuggerStatement) of the shell grammar. */
public class ThrowContext extends ParserRuleContext {

	public ThrowContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		return 38;
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		// A plain ParseTreeListener gets no callback here, because only the ParseListener type is
		// dispatched.
		if (listener instanceof ParseListener) ((ParseListener) listener).enterThrowContext(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).exitThrowContext(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof ParseVisitor) return ((ParseVisitor<? extends T>) visitor).visitThrowContext(this);
		return visitor.visitChildren(this);
	}
}
