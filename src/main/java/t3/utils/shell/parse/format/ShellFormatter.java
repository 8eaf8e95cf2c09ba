/*
 * Rebuilds statement text from the terminal tokens of the parse tree alone, so the original
 * whitespace is discarded. format(RootNode) finds every SingleOperandContext under the root and
 * puts each on its own line. format(statement, compact) walks the tokens once and tracks bracket
 * depth. From the depth and the previous token it decides whether a line break, a space or nothing
 * goes before each token.
 */
package t3.utils.shell.parse.format;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.parse.listener.RootNode;
import t3.utils.parse.listener.SingleOperandContext;

/**
 * Lays out parsed shell statements: one statement a line, a space after commas and colons and
 * around operators; written out (not compact), the members of objects and arrays stand one a line,
 * indented by two spaces a level.
 */
public final class ShellFormatter {

	/**
	 * The list is searched as a space-padded string so that only whole tokens match: looking for "
	 * = " finds the lone = entry and never the inside of ==.
	 */
	private static final String OPERATORS = "= == === != !== < > <= >= + - * / % ** && || ?? ? & | ^ << >> >>> => += -= *= /= %= **= &= |= ^= <<= >>= >>>=";

	private ShellFormatter() {
	}

	public static String format(RootNode root) {
		final StringBuilder out = new StringBuilder();
		for (int i = 0; i < root.getChildCount(); i++) {
			collectStatements(root.getChild(i), out);
		}
		// Removes the newline written after the last statement.
		return out.toString().stripTrailing();
	}

	private static void collectStatements(ParseTree node, StringBuilder out) {
		// The walk does not descend below a statement node, so a statement nested inside another
		// is laid out as part of the outer one.
		if (node instanceof SingleOperandContext) {
			out.append(format((SingleOperandContext) node, false)).append('\n');
		} else if (!(node instanceof TerminalNode)) {
			for (int i = 0; i < node.getChildCount(); i++) {
				collectStatements(node.getChild(i), out);
			}
		}
	}

	public static String format(SingleOperandContext statement, boolean compact) {
		final List<TerminalNode> tokens = new ArrayList<>();
		collectTokens(statement, tokens);
		final StringBuilder out = new StringBuilder();
		int depth = 0;
		TerminalNode previous = null;
		for (final TerminalNode token : tokens) {
			final String text = token.getText();
			// A closing bracket lowers the depth before its line break is written, so it lines up
			// with the line that opened it.
			final boolean close = text.equals("}") || text.equals("]");
			if (close) {
				depth--;
			}
			if (previous != null) {
				final String before = previous.getText();
				final boolean open = before.equals("{") || before.equals("[");
				// Breaks after an opening bracket that is followed by content, before a closing
				// bracket that follows content, and after a comma inside brackets; an empty pair
				// such as {} stays on one line. For example, {a:1} becomes {, then a: 1 indented
				// by two spaces, then } at the outer margin. A top-level f(a,b) stays f(a, b).
				if (!compact && (open && !close || close && !open || before.equals(",") && depth > 0)) {
					// Math.max keeps the indent at zero when there are more closing brackets than
					// opening ones.
					out.append('\n').append("  ".repeat(Math.max(0, depth)));
				} else if (spaced(previous, token)) {
					out.append(' ');
				}
			}
			out.append(text);
			if (text.equals("{") || text.equals("[")) {
				depth++;
			}
			previous = token;
		}
		return out.toString();
	}

	private static boolean spaced(TerminalNode previous, TerminalNode token) {
		final String before = previous.getText();
		// A space goes after , : and ;, on both sides of a binary operator, and between two
		// word-like tokens as in var x; tokens such as ( and . get none, so db.c stays joined.
		if (before.equals(",") || before.equals(":") || before.equals(";") || isBinary(previous) || isBinary(token)) {
			return true;
		}
		return isWord(before) && isWord(token.getText());
	}

	/** An operator between two operands (a prefix operator stands first in its expression). */
	private static boolean isBinary(TerminalNode node) {
		// A token that is the first child of its parent counts as a prefix operator and gets no
		// spaces around it.
		return (" " + OPERATORS + " ").contains(" " + node.getText() + " ") && node.getParent().getChild(0) != node;
	}

	private static boolean isWord(String text) {
		// The text must not be empty; only its first and last characters are looked at, so quoted
		// strings count as words.
		final char first = text.charAt(0);
		final char last = text.charAt(text.length() - 1);
		return (Character.isLetterOrDigit(last) || last == '_' || last == '$' || last == '"' || last == '\'')
				&& (Character.isLetterOrDigit(first) || first == '_' || first == '$' || first == '"' || first == '\'');
	}

	private static void collectTokens(ParseTree node, List<TerminalNode> tokens) {
		if (node instanceof TerminalNode) {
			final Token token = ((TerminalNode) node).getSymbol();
			// Skips EOF and tokens with no place in the input, which have a negative start index.
			if (token.getType() != Token.EOF && token.getStartIndex() >= 0) {
				tokens.add((TerminalNode) node);
			}
			return;
		}
		for (int i = 0; i < node.getChildCount(); i++) {
			collectTokens(node.getChild(i), tokens);
		}
	}
}
