/*
 * Typed view of a rule-index-14 node that may hold a ClassMemberContext, a CatchContext or a
 * ReturnStmtContext child, with listener and visitor dispatch to the ClauseContext callbacks.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

public class ClauseContext extends ParserRuleContext {
    /**
     * Each getter returns the first child of its type, or null, so callers must check for null
     * before using the result.
     */
    public ClassMemberContext getFirst() {
        return getRuleContext(ClassMemberContext.class, 0);
    }
    public CatchContext getSecond() {
        return getRuleContext(CatchContext.class, 0);
    }
    public ReturnStmtContext getThird() {
        return getRuleContext(ReturnStmtContext.class, 0);
    }
    public ClauseContext(ParserRuleContext parent, int invokingStateNumber) {
        super(parent, invokingStateNumber);
    }
    @Override public int getRuleIndex() { return 14; }
    @Override
    public void enterRule(ParseTreeListener listener) {
        if ( listener instanceof ParseListener ) ((ParseListener)listener).enterClauseContext(this);
    }
    @Override
    public void exitRule(ParseTreeListener listener) {
        if ( listener instanceof ParseListener ) ((ParseListener)listener).exitClauseContext(this);
    }

    @Override
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // Any other visitor walks the children generically instead.
        if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitClauseContext(this);
        else return visitor.visitChildren(this);
    }
}
