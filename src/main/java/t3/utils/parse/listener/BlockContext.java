/*
 * Rule node (index 4) that holds a sequence of InnerContext statements. statements() and
 * statement(i) expose that sequence, and the hook methods route the node to the Block callbacks of
 * ParseListener and ParseVisitor.
 */
package t3.utils.parse.listener;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

public class BlockContext extends ParserRuleContext {
    /**
     * Returns the InnerContext children in order, and an empty list for a block with no
     * statements.
     */
    public List statements() {
    	return getRuleContexts(InnerContext.class);
    }

    /**
     * Returns null once i reaches the number of statements, so it can be used in a loop that stops
     * at the first null.
     */
    public InnerContext statement(int i) {
    	return getRuleContext(InnerContext.class,i);
    }
    public BlockContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
    public int getRuleIndex() { return 4; }
    @Override
    public void enterRule(ParseTreeListener listener) {
        if ( listener instanceof ParseListener ) ((ParseListener)listener).enterBlockContext(this);
    }
    @Override
    public void exitRule(ParseTreeListener listener) {
        if ( listener instanceof ParseListener ) ((ParseListener)listener).exitBlockContext(this);
    }
    @Override
	public Object accept(ParseTreeVisitor visitor) {
        if ( visitor instanceof ParseVisitor ) return ((ParseVisitor)visitor).visitBlockContext(this);
        else return visitor.visitChildren(this);
    }
}
