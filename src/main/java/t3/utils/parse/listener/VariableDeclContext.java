/*
 * Parse-tree node whose accessors pick out a keyword token, the first AssignmentContext child and
 * the first SliceContext child. The hooks forward walks and visits to the VariableDecl methods of
 * ParseListener and ParseVisitor. They do nothing for other listeners and visit the children for
 * other visitors.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Rule node with rule index 41. Its name accessor returns an AssignmentContext, and its type
 * accessor returns a SliceContext.
 */
public class VariableDeclContext extends ParserRuleContext {
    /**
     * Returns the first token of type 99, or null when the declaration has no such direct child.
     */
    public TerminalNode keyword() {
    	return getToken(99, 0);
    }

    /**
     * Returns null when there is no AssignmentContext child. Check it separately from type().
     */
    public AssignmentContext name() {
    	return getRuleContext(AssignmentContext.class,0);
    }

    /**
     * Returns null when the declaration has no SliceContext child.
     */
    public SliceContext type() {
    	return getRuleContext(SliceContext.class,0);
    }
    public VariableDeclContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
    public int getRuleIndex() { return 41; }
    @Override
    public void enterRule(ParseTreeListener listener) {
        if ( listener instanceof ParseListener ) ((ParseListener)listener).enterVariableDeclContext(this);
    }
    @Override
    public void exitRule(ParseTreeListener listener) {
        if ( listener instanceof ParseListener ) ((ParseListener)listener).exitVariableDeclContext(this);
    }
    /**
     * The raw cast to ParseVisitor means the result comes back as Object, whatever T the visitor
     * declares.
     */
    @Override
	public Object accept(ParseTreeVisitor visitor) {
        if ( visitor instanceof ParseVisitor ) return ((ParseVisitor)visitor).visitVariableDeclContext(this);
        else return visitor.visitChildren(this);
    }
}
