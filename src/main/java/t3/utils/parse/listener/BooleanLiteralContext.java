/*
 * Rule node (index 81) that holds a token of type 121 or 122. Its hook methods pass it to the
 * BooleanLiteral callbacks of ParseListener and ParseVisitor.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class BooleanLiteralContext extends ParserRuleContext {
    /**
     * Returns null when no token of type 122 is a child. A caller can therefore test falseToken()
     * != null and trueToken() != null to see which token the node holds.
     */
    public TerminalNode falseToken() {
    	return getToken(122, 0);
    }

    public TerminalNode trueToken() {
    	return getToken(121, 0);
    }
    public BooleanLiteralContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
    public int getRuleIndex() { return 81; }
    @Override
    public void enterRule(ParseTreeListener listener) {
        if ( listener instanceof ParseListener ) ((ParseListener)listener).enterBooleanLiteralContext(this);
    }
    @Override
    public void exitRule(ParseTreeListener listener) {
        if ( listener instanceof ParseListener ) ((ParseListener)listener).exitBooleanLiteralContext(this);
    }
    /**
     * For a plain ParseTreeVisitor this falls back to visitChildren, which reaches the token only
     * through visitTerminal.
     */
    @Override
	public Object accept(ParseTreeVisitor visitor) {
        if ( visitor instanceof ParseVisitor ) return ((ParseVisitor)visitor).visitBooleanLiteralContext(this);
        else return visitor.visitChildren(this);
    }
}
