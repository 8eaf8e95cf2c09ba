/*
 * Labeled BaseExprContext alternative that pairs one operator token with a single BaseExprContext
 * operand, dispatched to the UnaryContext listener and visitor callbacks.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class UnaryContext extends BaseExprContext {

    public UnaryContext(BaseExprContext ctx) {
        // The parser builds a generic BaseExprContext first, and copyFrom moves its position and
        // children into this node.
        copyFrom(ctx);
    }

    public TerminalNode getOperator() {
        return getToken(22, 0);
    }

    public BaseExprContext getOperand() {
        // Index 0 picks the first nested expression, which is the only operand this getter
        // exposes.
        return getRuleContext(BaseExprContext.class, 0);
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        if ( listener instanceof ParseListener )
            ((ParseListener) listener).enterUnaryContext(this);
    }
    @Override
    public void exitRule(ParseTreeListener listener) {
        if ( listener instanceof ParseListener )
            ((ParseListener) listener).exitUnaryContext(this);
    }

    @Override public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if ( visitor instanceof ParseVisitor )
            return ((ParseVisitor<? extends T>) visitor).visitUnaryContext(this);
        else
            return visitor.visitChildren(this);
    }
}
