/*
 * Builder that holds a script's text and two flags, then creates a ShellValue lexer over that text
 * with the flags copied onto it. Set the flags before calling build, because each build reads
 * their current values and makes a new lexer.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.ConsoleErrorListener;

/**
 * Builds the lexer of a shell script: lenient (the retry after a failed parse: a slash is always a
 * division) and interactive (the shell's helper commands such as {@code use db} are read).
 */
public class ShellLexer {

	private final String text;
	/**
	 * Both flags stay false unless their setters are called.
	 */
	private boolean lenient;
	private boolean interactive;

	public ShellLexer(final String text) {
		this.text = text;
	}

	/**
	 * Returns this, so the setters can be chained before build.
	 */
	public ShellLexer setLenient(final boolean lenient) {
		this.lenient = lenient;
		return this;
	}

	public ShellLexer setInteractive(final boolean interactive) {
		this.interactive = interactive;
		return this;
	}

	public ShellValue build() {
		final ShellValue lexer = new ShellValue(CharStreams.fromString(text));
		lexer.lenient = lenient;
		lexer.interactive = interactive;
		// Removing ANTLR's default console listener stops lexing errors from being printed to
		// standard error; a caller must add its own listener to see them.
		lexer.removeErrorListener(ConsoleErrorListener.INSTANCE);
		return lexer;
	}
}
