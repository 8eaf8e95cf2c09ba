package app.eldanex.gui.handlers;

/**
 * Finds the statement at the caret of a script without the shell grammar: a statement ends at a
 * ';' or at a line end outside brackets, strings and comments, unless the line ends in an operator
 * or the next line goes on with a '.' (a chained call).
 */
final class ScriptStatements {

	private ScriptStatements() {
	}

	/**
	 * Returns the statement the caret stands in, without its ';'; before a statement's first
	 * character (just after a ';', on an empty line) the statement before it; "" when there is none.
	 */
	static String statementAt(String script, int caret) {
		String found = "";
		int start = 0;
		int depth = 0;
		char quote = 0;
		for (int i = 0; i <= script.length(); i++) {
			boolean last = i == script.length();
			char c = last ? 0 : script.charAt(i);
			if (!last && quote != 0) {
				if (c == '\\') {
					i++;
				} else if (c == quote || c == '\n' && quote != '`') {
					quote = 0;
				}
				continue;
			}
			if (c == '/' && i + 1 < script.length() && script.charAt(i + 1) == '/') {
				int end = script.indexOf('\n', i);
				i = (end < 0 ? script.length() : end) - 1;
				continue;
			}
			if (c == '/' && i + 1 < script.length() && script.charAt(i + 1) == '*') {
				int end = script.indexOf("*/", i + 2);
				i = end < 0 ? script.length() - 1 : end + 1;
				continue;
			}
			if (c == '"' || c == '\'' || c == '`') {
				quote = c;
			} else if (c == '(' || c == '[' || c == '{') {
				depth++;
			} else if (c == ')' || c == ']' || c == '}') {
				depth = Math.max(0, depth - 1);
			} else if (last || depth == 0 && (c == ';' || c == '\n' && !continues(script, i))) {
				String part = script.substring(start, i);
				String statement = part.trim();
				if (!statement.isEmpty()) {
					boolean after = start + part.length() - part.stripLeading().length() > caret;
					if (after && !found.isEmpty()) {
						break;
					}
					found = statement;
					if (after) {
						break;
					}
				}
				start = i + 1;
			}
		}
		return found;
	}

	/** Whether the statement goes on after the line end at {@code newline}. */
	private static boolean continues(String script, int newline) {
		String before = script.substring(0, newline).stripTrailing();
		String after = script.substring(newline + 1).stripLeading();
		return after.startsWith(".") || !before.isEmpty() && ".,+-*/=&|?:".indexOf(before.charAt(before.length() - 1)) >= 0;
	}
}
