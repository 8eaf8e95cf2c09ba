/*
 * Parse-tree node for an array type. Its getters fetch child tokens by fixed token type and child
 * rule nodes by class, and enterRule, exitRule and accept route tree walks to the array-type
 * callbacks of ParseListener and ParseVisitor.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class ArrayTypeContext extends ParserRuleContext{
    public TerminalNode getLess() { return getToken(60, 0); }
    public TerminalNode getGreater(){ return getToken(61,0); }
    public TerminalNode getTerminator(){return getToken(131,0);}
    /**
     * getRuleContext returns the first child that is an instance of the given class, or null when
     * the rule matched without one.
     */
    public ListContext getList(){return getRuleContext(ListContext.class,0);}
    public TerminalNode getComma(){ return getToken(16, 0); }
    public ArithmeticOperatorContext getTypeSpec(){return (ArithmeticOperatorContext)getRuleContext(ArithmeticOperatorContext.class,0);}
    public BoundsContext getBounds(){return (BoundsContext) getRuleContext(BoundsContext.class,0);}

        /**
         * invokingState records the parser state that started this rule, which error recovery and
         * context tracing read.
         */
        public ArrayTypeContext(ParserRuleContext parent, int invokingState) { super(parent, invokingState); }
    @Override public int getRuleIndex() { return 70; }
    @Override
    public void enterRule(ParseTreeListener listener) {
        if ( listener instanceof ParseListener ) ((ParseListener)listener).enterArrayType(this);
    }
    @Override
    public void exitRule(ParseTreeListener listener) {
        if ( listener instanceof ParseListener ) ((ParseListener)listener).exitArrayType(this);
    }
    @Override
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitArrayType(this);
        else return visitor.visitChildren(this);
    }
}
