/*
 * Rule node (index 32) that exposes a token of type 91, the first token of type 16 and a
 * BlockContext body. Its hooks dispatch to the FunctionDecl callbacks of ParseListener and
 * ParseVisitor.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class FunctionDeclContext extends ParserRuleContext {
    public TerminalNode functionKeyword() {
    	return getToken(91, 0);
    }
    /**
     * Returns only the first token of type 16. Later ones need getTokens(16).
     */
    public TerminalNode comma() {
    	return getToken(16, 0);
    }
    /**
     * Returns the first BlockContext child, or null when the declaration has none. Check for null
     * before visiting it.
     */
    public BlockContext body() {
    	return getRuleContext(BlockContext.class,0);
    }
    public FunctionDeclContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
    public int getRuleIndex() { return 32; }
    @Override
    public void enterRule(ParseTreeListener listener) {
        if ( listener instanceof ParseListener ) ((ParseListener)listener).enterFunctionDeclContext(this);
    }
    @Override
    public void exitRule(ParseTreeListener listener) {
        if ( listener instanceof ParseListener ) ((ParseListener)listener).exitFunctionDeclContext(this);
    }
    @Override
	public Object accept(ParseTreeVisitor visitor) {
        if ( visitor instanceof ParseVisitor ) return ((ParseVisitor)visitor).visitFunctionDeclContext(this);
        else return visitor.visitChildren(this);
    }
}
