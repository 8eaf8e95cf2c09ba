/*
 * Wraps an argument-list expression node in the parse tree. Its accessors pick children by class
 * or by token type, and enterRule, exitRule and accept hand the node to the matching ParseListener
 * or ParseVisitor method.
 */
package t3.utils.parse.listener;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class ArgumentListContext extends BaseExprContext {
    /**
     * Returns every child that is a BaseExprContext or a subclass, in child order, and an empty
     * list when there are none. For children [token, a, token, b] it gives [a, b]; argument(1)
     * then gives b and argument(2) gives null.
     */
    public List arguments() {
    	return getRuleContexts(BaseExprContext.class);
    }

    public BaseExprContext argument(int i) {
    	return getRuleContext(BaseExprContext.class,i);
    }

    public TerminalNode openParen() {
    	return getToken(15, 0);
    }
    /**
     * Looks only at index 0, so it returns the first token of type 16. Any later ones must be read
     * with getTokens(16).
     */
    public TerminalNode comma() {
    	return getToken(16, 0);
    }
    /**
     * Takes its state from ctx through copyStateFrom, which the parser uses to turn a generic
     * BaseExprContext into this alternative.
     */
    public ArgumentListContext(BaseExprContext ctx) { copyStateFrom(ctx); }
    @Override
    public void enterRule(ParseTreeListener listener) {
        if ( listener instanceof ParseListener ) ((ParseListener)listener).enterArgumentListContext(this);
    }
    @Override
    public void exitRule(ParseTreeListener listener) {
        if ( listener instanceof ParseListener ) ((ParseListener)listener).exitArgumentListContext(this);
    }
    /**
     * The raw ParseVisitor cast drops the type parameter, so the result comes back as Object. A
     * visitor that is not a ParseVisitor still walks into the children.
     */
    @Override
	public Object accept(ParseTreeVisitor visitor) {
        if ( visitor instanceof ParseVisitor ) return ((ParseVisitor)visitor).visitArgumentListContext(this);
        else return visitor.visitChildren(this);
    }
}
