package t3.utils.shell.query;

import java.util.List;

import t3.utils.parse.listener.NoOpListener;
import t3.utils.parse.listener.SingleOperandContext;

/**
 * Collects top-level statements in the parse tree.
 */
class StatementCollector extends NoOpListener {

    /** Nesting depth of the statements being entered */
    private int depth = 0;

    /** The resulting list of collected statements */
    final List<StatementInfo> statements;

    StatementCollector(final List<StatementInfo> statements) {
        super();
        this.statements = statements;
    }

    /**
     * Depth counts nested operands, and only depth 1 is recorded, so statements nested inside a
     * top-level one are skipped.
     */
    @Override
    public void enterSingleOperand(SingleOperandContext operand) {
        depth++;
        if (depth == 1) { // top-level statement
            statements.add(new StatementInfo(operand));
        }
    }

    /**
     * Every enter must be balanced by this decrement, or later top-level statements would no
     * longer be seen at depth 1.
     */
    @Override
    public void exitSingleOperand(SingleOperandContext defn) {
        depth--;
    }

}
