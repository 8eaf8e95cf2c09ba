/*
 * Typed view of one parse-tree node for rule index 36. Its getters pull the keyword token, the
 * bracket tokens, a DeclContext and a BlockStatementContext out of the node's children. enterRule,
 * exitRule and accept route the node to the matching ParseListener or ParseVisitor callbacks.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class AssignContext extends ParserRuleContext {

    public TerminalNode getKeyword() {
        // getToken returns the first child terminal of this token type, or null when the node has
        // none.
        return getToken(79, 0);
    }

    public BlockStatementContext getValue() {
        return getRuleContext(BlockStatementContext.class, 0);
    }

    public TerminalNode getOpenBracket() {
        return getToken(7, 0);
    }

    public TerminalNode getCloseBracket() {
        return getToken(8, 0);
    }

    /**
     * First DeclContext child, or null.
     */
    public DeclContext getName() {
        return getRuleContext(DeclContext.class, 0);
    }

    public AssignContext(ParserRuleContext parent, int invokingStateNumber) {
        super(parent, invokingStateNumber);
    }
    @Override public int getRuleIndex() { return 36; }
    @Override
    public void enterRule(ParseTreeListener listener) {
        // Listeners that are not a ParseListener get no call from here.
        if ( listener instanceof ParseListener ) ((ParseListener)listener).enterAssignContext(this);
    }
    @Override
    public void exitRule(ParseTreeListener listener) {
        if ( listener instanceof ParseListener ) ((ParseListener)listener).exitAssignContext(this);
    }

    @Override
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // Visitors other than a ParseVisitor just descend into the children.
        if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitAssignContext(this);
        else return visitor.visitChildren(this);
    }
}
