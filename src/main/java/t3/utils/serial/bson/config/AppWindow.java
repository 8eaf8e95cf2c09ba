package t3.utils.serial.bson.config;

/**
 * The layout a JSON writer writes with: the text of one indentation level and of a line break.
 */
public final class AppWindow {

	private final String indent;

	private final String newline;

	public AppWindow(String indent, String newline) {
		this.indent = indent;
		this.newline = newline;
	}

	public String getIndent() {
		return indent;
	}

	public String getNewline() {
		return newline;
	}
}
