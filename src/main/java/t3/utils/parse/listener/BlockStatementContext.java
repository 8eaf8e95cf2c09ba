/*
 * Rule node (index 3) made of an opening token, an optional BlockContext and a closing token. Its
 * accessors return each of these or null, and its hooks dispatch to the BlockStatement callbacks
 * of ParseListener and ParseVisitor.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class BlockStatementContext extends ParserRuleContext {
    /**
     * Returns the first child token of type 9. It is null if no such token was attached to the
     * node.
     */
    public TerminalNode openBrace() {
    	return getToken(9, 0);
    }

    public TerminalNode closeBrace() {
    	return getToken(11, 0);
    }

    /**
     * Can be null when no BlockContext child exists, so check it before reading statements.
     */
    public BlockContext block() {
    	return getRuleContext(BlockContext.class,0);
    }
    public BlockStatementContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
    public int getRuleIndex() { return 3; }
    @Override
    public void enterRule(ParseTreeListener listener) {
        if ( listener instanceof ParseListener ) ((ParseListener)listener).enterBlockStatementContext(this);
    }
    @Override
    public void exitRule(ParseTreeListener listener) {
        if ( listener instanceof ParseListener ) ((ParseListener)listener).exitBlockStatementContext(this);
    }
    @Override
	public Object accept(ParseTreeVisitor visitor) {
        if ( visitor instanceof ParseVisitor ) return ((ParseVisitor)visitor).visitBlockStatementContext(this);
        else return visitor.visitChildren(this);
    }
}
