package t3.utils.shell.query;

import java.util.List;

import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.editor.diagnostics.SyntaxError;
import t3.utils.validation.ValidationException;
import t3.utils.mongo.shell.parser.ShellInterpreter;
import t3.utils.parse.listener.HashtagExpression;
import t3.utils.parse.listener.NoOpListener;

/**
 * Looks for error nodes in the parse tree and adds them as syntax errors. Hashtags that the interpreter rejects are reported as well.
 */
class ErrorNodeCollector extends NoOpListener {
    /** Output list for the collected error nodes */
    final List<SyntaxError> errors;
    /** How many of the errors the parser reported itself, before the walk */
    private final int reported;

    ErrorNodeCollector(List<SyntaxError> errors) {
        super();
        this.errors = errors;
        this.reported = errors.size();
    }

    @Override
    public void visitErrorNode(ErrorNode error) {
        final Token token = error.getSymbol();
        final int line = token.getLine();
        final int col = token.getCharPositionInLine();
        int start = token.getStartIndex();
        int stop = token.getStopIndex();
        int length = 1;
        // Negative or reversed token indices fall back to a length of 1. Otherwise, for example,
        // start 4 and stop 6 give a length of 3.
        if (start >= 0 && stop >= start) {
            length = stop - start + 1;
        }
        // The node is a token the parser skipped after reporting an error at or before it; the
        // node carries that report's message.
        String message = error.getText();
        for (int i = 0; i < reported; i++) {
            final SyntaxError report = errors.get(i);
            if (report.getLine() < line - 1 || report.getLine() == line - 1 && report.getColumn() <= col) {
                message = report.getMessage();
            }
        }
        // Token lines are 1-based, while SyntaxError lines are stored 0-based.
        errors.add(new SyntaxError(line - 1, col, length, message));
    }

    @Override
    public void enterHashtagExpression(HashtagExpression hashtagContext) {
        final TerminalNode pref = hashtagContext.getPrefix();
        final TerminalNode name = hashtagContext.getNameContext().getNameToken();
        if (pref != null && name != null) {
            // The hashtag is checked by validating it inside a minimal object literal; a
            // ValidationException marks it unrecognized. A fresh interpreter is created for each
            // hashtag.
            final String testText = "{ property : " + pref.getText() + name.getText() + " }";
            final ShellInterpreter interp = new ShellInterpreter();
            try {
                interp.validate(testText, false);
            } catch (ValidationException e) {
                Token start = pref.getSymbol();
                Token stop = name.getSymbol();
                final int line = start.getLine();
                final int col = start.getCharPositionInLine();
                int startI = start.getStartIndex();
                int stopI = stop.getStopIndex();
                int length = 1;
                // The reported span runs from the first character of the prefix to the last
                // character of the name.
                if (startI >= 0 && stopI >= startI) {
                    length = stopI - startI + 1;
                }
                errors.add(new SyntaxError(line - 1, col, length, "unrecognized hashtag - " + pref.getText() + name.getText()));
            }
        }
    }
}
