/*
 * Layout state (level, inlineDepth, window) lives on the JsonValueWriter, so all serializers
 * registered with one writer read and change one shared indentation and one inline counter. A
 * subclass must override write or writeValue: the two defaults call each other, so overriding
 * neither recurses until the stack overflows.
 */
package t3.utils.serial.bson;

import app.utils.DumpOption;

/**
 * Base of the serializers a JSON writer dispatches to. A serializer overrides {@link #write} or
 * {@link #writeValue} (the two names are one operation). Layout (indentation, line breaks) is kept
 * by the writer the serializer is registered with, so nested serializers share it.
 */
public abstract class BsonValueSerializer {

	/** The writer this serializer is registered with; nested values go back through it. */
	protected JsonValueWriter valueSerializer;

	/** Appends the value's text. */
	public void write(Object value, StringBuilder out, DumpOption hint) {
		writeValue(value, out, hint);
	}

	/** Same as {@link #write}. */
	public void writeValue(Object value, StringBuilder out, DumpOption hint) {
		write(value, out, hint);
	}

	protected void append(StringBuilder out, String text) {
		out.append(text);
	}

	/** A line break, or a space inside a value written on one line (see {@link #beginValue()}). */
	protected void newLine(StringBuilder out) {
		// Inside any beginValue/endValue pair the depth is above zero, so line breaks become
		// spaces and nested containers stay on one line.
		out.append(valueSerializer.inlineDepth > 0 ? " " : valueSerializer.window.getNewline());
	}

	/** Same as {@link #newLine}. */
	protected void newline(StringBuilder out) {
		newLine(out);
	}

	/** The indentation of the current level (none inside a value written on one line). */
	protected void indent(StringBuilder out) {
		if (valueSerializer.inlineDepth == 0) {
			// With a two-space indent at level 3, this writes six spaces.
			out.append(valueSerializer.window.getIndent().repeat(valueSerializer.level));
		}
	}

	/**
	 * Calls to increaseIndent and decreaseIndent must balance around every container, or all later
	 * output is shifted.
	 */
	protected void increaseIndent() {
		valueSerializer.level++;
	}

	protected void decreaseIndent() {
		valueSerializer.level--;
	}

	/** Begins a value written on one line: nested documents and arrays put no line breaks in it. */
	protected void beginValue() {
		// A counter rather than a flag, so nested one-line values unwind correctly: only the
		// outermost endValue brings line breaks back.
		valueSerializer.inlineDepth++;
	}

	/** Ends what {@link #beginValue()} began. */
	protected void endValue() {
		valueSerializer.inlineDepth--;
	}
}
