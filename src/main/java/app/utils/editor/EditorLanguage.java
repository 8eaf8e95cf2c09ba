/*
 * Maps each editor language to the SyntaxType the code editor is built with; SQL is highlighted as
 * plain text.
 */
package app.utils.editor;

import t3.utils.editor.SyntaxType;

/**
 * Language of the text in a {@link app.utils.editor.widgets.CodeEditor}.
 */
public enum EditorLanguage {
	SQL(SyntaxType.TEXT), JAVA_JSON(SyntaxType.JAVA_JSON);

	private final SyntaxType syntax;

	EditorLanguage(SyntaxType syntax) {
		this.syntax = syntax;
	}

	public SyntaxType getSyntax() {
		return syntax;
	}
}
