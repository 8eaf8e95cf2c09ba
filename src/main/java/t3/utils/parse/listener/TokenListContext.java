/*
 * Typed view of a rule-index-39 node with getters for seven token types and one
 * TokenListOperandContext child. It also dispatches the node to the TokenListContext listener and
 * visitor callbacks.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class TokenListContext extends ParserRuleContext {

    public TokenListContext(ParserRuleContext parent, int invokingStateNumber) {
        super(parent, invokingStateNumber);
    }

    @Override
    public int getRuleIndex() {
        // ANTLR uses this index to look up the rule's name, for example when printing the tree.
        return 39;
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        if ( listener instanceof ParseListener )
            ((ParseListener) listener).enterTokenListContext(this);
    }
    @Override
    public void exitRule(ParseTreeListener listener) {
        if ( listener instanceof ParseListener )
            ((ParseListener) listener).exitTokenListContext(this);
    }

    @Override
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if ( visitor instanceof ParseVisitor )
            return ((ParseVisitor<? extends T>) visitor).visitTokenListContext(this);
        else
            return visitor.visitChildren(this);
    }
    /**
     * Each getSymbolN returns the first child terminal of token type N, or null when it is absent,
     * so a caller can test each one to see which tokens the node holds.
     */
    public TerminalNode getSymbol103() {
        return getToken(103, 0);
    }

    public TerminalNode getSymbol104() {
        return getToken(104, 0);
    }

    public TerminalNode getSymbol105() {
        return getToken(105, 0);
    }

    public TerminalNode getSymbol106() {
        return getToken(106, 0);
    }

    public TerminalNode getSymbol107() {
        return getToken(107, 0);
    }

    public TerminalNode getSymbol108() {
        return getToken(108, 0);
    }

    public TerminalNode getSymbol109() {
        return getToken(109, 0);
    }

    public TokenListOperandContext getOperand() {
        // Returns null when the node has no operand child.
        return getRuleContext(TokenListOperandContext.class, 0);
    }
}
