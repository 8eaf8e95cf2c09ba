/*
 * Error listener for the ANTLR parser that appends each reported syntax error to a list it shares
 * with the caller. ErrorNodeCollector later reads those entries from the same list.
 */
package t3.utils.shell.query;

import java.util.List;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;
import org.antlr.v4.runtime.Token;

import t3.utils.editor.diagnostics.SyntaxError;

/**
 * Collects syntax errors
 */
class SyntaxErrorCollector extends BaseErrorListener {

    final List<SyntaxError> errors;

    SyntaxErrorCollector(List<SyntaxError> errors) {
        super();
        this.errors = errors;
    }

    @Override
    public void syntaxError(Recognizer<?, ?> recognizer, Object offendingSymbol, int line, int charPositionInLine, String msg,
            RecognitionException e) {
        int length = 1;
        // The length is at least 1, so a token with empty text or a symbol that isn't a token
        // still marks one character.
        if (offendingSymbol instanceof Token) {
            length = Math.max(1, ((Token) offendingSymbol).getText().length());
        }
        // Converts the 1-based ANTLR line to 0-based, matching the other entries in the list.
        errors.add(new SyntaxError(line - 1, charPositionInLine, length, msg));
    }

}
