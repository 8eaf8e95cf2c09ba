/*
 * Wraps one top-level statement node, records the line of its first token, and derives the
 * statement's character range from its inner context's start and stop tokens. ShellParser compares
 * an offset against this range, inclusive at both ends, to find the statement under the cursor.
 * hasChainedTarget checks for a return-statement part in either the inner context or a nested
 * chain expression.
 */
package t3.utils.shell.query;

import org.pmw.tinylog.Logger;

import t3.utils.parse.listener.ArgumentList;
import t3.utils.parse.listener.ChainExpression;
import t3.utils.parse.listener.GroupedAltContext;
import t3.utils.parse.listener.InnerContext;
import t3.utils.parse.listener.ReturnStmtContext;
import t3.utils.parse.listener.SingleOperandContext;
import t3.utils.parse.listener.StatementBody;

public class StatementInfo {
    private final SingleOperandContext statement;
    /**
     * Set from the statement's first token, so it is 1-based as ANTLR reports lines; setLine can
     * overwrite it later.
     */
    private int line;

    public StatementInfo(SingleOperandContext statement) {
        super();
        this.statement = statement;
        this.line = statement.getStart().getLine();
    }

    public SingleOperandContext getStatement() {
        return statement;
    }

    /**
     * Uses the inner context's first token rather than the statement's own start token.
     */
    public int getStartOffset() {
        return statement.getInner().getStart().getStartIndex();
    }

    /**
     * The end is exclusive: a stop token covering characters 10..14 gives start 10 and end 15.
     * With no stop token the range is empty (end equals start), and a computed end below start is
     * logged and clamped up to start.
     */
    public int getEndOffset() {
        if (statement.getInner().getStop() == null) {
            return getStartOffset();
        }
        int startIndex = getStartOffset();
        int endIndex = statement.getInner().getStop().getStopIndex() + 1;
        if (endIndex < startIndex) {
            Logger.error(String.format("The end offset (%d) of the statement (%s) is smaller than the start offset (%d).", endIndex, statement.getText(), startIndex));
        }
        return Math.max(startIndex, endIndex);
    }

    public int getLine2() {
        return line;
    }

    public void setLine(int line) {
        this.line = line;
    }

    /**
     * @return true if the statement has a return-statement part; when the statement starts with token type 118, the part is looked up
     *         in the chained expression of its first grouped argument instead
     */
    public boolean hasChainedTarget() {
        final InnerContext inner = statement.getInner();
        ReturnStmtContext retStmt = inner.getReturnStmt();
        // For this token type, the chain expression's return part replaces the inner one, and each
        // missing step falls back to the inner context's result.
        if (inner.getStart().getType() == 118) {
            final StatementBody body = inner.getBody();
            if (body == null) {
                return retStmt != null;
            }
            final ArgumentList args = body.getArgumentList();
            if (args == null) {
                return retStmt != null;
            }
            final GroupedAltContext outerGroupedAlt = args.getRuleContext(GroupedAltContext.class, 0);
            if (outerGroupedAlt == null) {
                return retStmt != null;
            }
            final ChainExpression chExpr = outerGroupedAlt.getRuleContext(ChainExpression.class, 0);
            if (chExpr == null) {
                return retStmt != null;
            }
            retStmt = chExpr.getReturnStmt();
        }
        return retStmt != null;
    }
}
