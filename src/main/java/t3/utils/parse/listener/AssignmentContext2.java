/*
 * Rule node for a target, a token of type 14 and a value expression. Each accessor returns the
 * first child of its kind, or null when that child is missing. Walkers and visitors reach it
 * through the AssignmentContext2 callbacks of ParseListener and ParseVisitor.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class AssignmentContext2 extends ParserRuleContext {
    public DeclContext target() {
    	return getRuleContext(DeclContext.class,0);
    }

    public TerminalNode equalsToken() {
    	return getToken(14, 0);
    }

    public BaseExprContext value() {
    	return getRuleContext(BaseExprContext.class,0);
    }
    public AssignmentContext2(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
    /**
     * ANTLR uses the fixed index 51 to look up the rule's name, for example in toStringTree. It
     * has to agree with the parser's rule numbering.
     */
    public int getRuleIndex() { return 51; }
    @Override
    public void enterRule(ParseTreeListener listener) {
        if ( listener instanceof ParseListener ) ((ParseListener)listener).enterAssignmentContext2(this);
    }
    @Override
    public void exitRule(ParseTreeListener listener) {
        if ( listener instanceof ParseListener ) ((ParseListener)listener).exitAssignmentContext2(this);
    }
    @Override
	public Object accept(ParseTreeVisitor visitor) {
        if ( visitor instanceof ParseVisitor ) return ((ParseVisitor)visitor).visitAssignmentContext2(this);
        else return visitor.visitChildren(this);
    }
}
