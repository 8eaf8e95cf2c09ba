package t3.utils.parse.listener;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Rule node with rule index 15. It exposes a ConditionContext and a SliceContext.
 */
public class ClassMemberContext extends ParserRuleContext {
    public ConditionContext memberDecl() {
    	// Returns the first ConditionContext child, or null when absent.
    	return getRuleContext(ConditionContext.class,0);
    }

    public SliceContext type() {
    	// Returns null when the member has no SliceContext child.
    	return getRuleContext(SliceContext.class,0);
    }
    public ClassMemberContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
    public int getRuleIndex() { return 15; }
    @Override
    public void enterRule(ParseTreeListener listener) {
        if ( listener instanceof ParseListener ) ((ParseListener)listener).enterClassMemberContext(this);
    }
    @Override
    public void exitRule(ParseTreeListener listener) {
        if ( listener instanceof ParseListener ) ((ParseListener)listener).exitClassMemberContext(this);
    }
    @Override
	public Object accept(ParseTreeVisitor visitor) {
        // Visitors other than ParseVisitor fall back to visitChildren.
        if ( visitor instanceof ParseVisitor ) return ((ParseVisitor)visitor).visitClassMemberContext(this);
        else return visitor.visitChildren(this);
    }
}
