/*
 * Holds the syntax errors of one parse; the list is kept as passed, not copied.
 */
package t3.utils.editor.diagnostics;

import java.util.List;

/**
 * The outcome of parsing an editor's text, as far as the editor marks it: its syntax errors.
 */
public class BaseParseResult {
	private final List<SyntaxError> errors;

	public BaseParseResult(List<SyntaxError> errors) {
		this.errors = errors;
	}

	public List<SyntaxError> getErrors() {
		return errors;
	}
}
