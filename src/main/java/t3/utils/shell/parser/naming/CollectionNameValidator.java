/*
 * Answers with one set lookup and a single pass over the characters; false means the name must be
 * written as getCollection("name").
 */
package t3.utils.shell.parser.naming;

import java.util.Set;

/**
 * Tells which collection names can be written with dot access in the shell ({@code db.name.find()})
 * and which need {@code db.getCollection("name")}.
 */
public final class CollectionNameValidator {

	/** Words the shell language reserves; {@code db.delete} would not parse as a collection. */
	private static final Set<String> RESERVED = Set.of("break", "case", "catch", "class", "const", "continue",
			"debugger", "default", "delete", "do", "else", "enum", "export", "extends", "false", "finally", "for",
			"function", "if", "import", "in", "instanceof", "new", "null", "return", "super", "switch", "this",
			"throw", "true", "try", "typeof", "var", "void", "while", "with", "yield", "let", "static", "await");

	private CollectionNameValidator() {
	}

	/**
	 * True when the name is a plain identifier: a letter, "_" or "$" first, then letters, digits,
	 * "_" or "$", and not a reserved word. Null and empty names are not.
	 */
	public static boolean isValidIdentifier(String name) {
		// The reserved-word check is case-sensitive, so Delete passes while delete does not.
		if (name == null || name.isEmpty() || RESERVED.contains(name)) {
			return false;
		}
		if (!isStart(name.charAt(0))) {
			return false;
		}
		for (int i = 1; i < name.length(); i++) {
			char c = name.charAt(i);
			if (!isStart(c) && !Character.isDigit(c)) {
				return false;
			}
		}
		return true;
	}

	private static boolean isStart(char c) {
		// Character.isLetter accepts any Unicode letter, so é is a valid start; digits, which
		// Character.isDigit also takes from any script, are allowed only after the first
		// character.
		return Character.isLetter(c) || c == '_' || c == '$';
	}
}
