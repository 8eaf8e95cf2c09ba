/*
 * Rule node (index 34) that holds a token of type 93, an ArgumentList child and a SliceContext
 * child. The accessors find each by type, and the hooks dispatch to the Parameter callbacks of
 * ParseListener and ParseVisitor.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class ParameterContext extends ParserRuleContext {
    /**
     * Returns the first token of type 93 among the direct children, or null. Nested tokens are not
     * searched.
     */
    public TerminalNode nameToken() {
    	return getToken(93, 0);
    }

    /**
     * Returns the first ArgumentList child, or null when the parameter has none.
     */
    public ArgumentList typeSpec() {
    	return getRuleContext(ArgumentList.class,0);
    }

    /**
     * Returns null when no SliceContext child exists. Check it separately from typeSpec.
     */
    public SliceContext type() {
    	return getRuleContext(SliceContext.class,0);
    }
    public ParameterContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
    /**
     * The fixed index 34 ties the node to the parser's rule-name table, so it must not drift from
     * the parser.
     */
    public int getRuleIndex() { return 34; }
    @Override
    public void enterRule(ParseTreeListener listener) {
        if ( listener instanceof ParseListener ) ((ParseListener)listener).enterParameterContext(this);
    }
    @Override
    public void exitRule(ParseTreeListener listener) {
        if ( listener instanceof ParseListener ) ((ParseListener)listener).exitParameterContext(this);
    }
    @Override
	public Object accept(ParseTreeVisitor visitor) {
        if ( visitor instanceof ParseVisitor ) return ((ParseVisitor)visitor).visitParameterContext(this);
        else return visitor.visitChildren(this);
    }
}
