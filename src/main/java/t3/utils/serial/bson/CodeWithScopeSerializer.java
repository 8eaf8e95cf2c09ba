/*
 * Writes code with scope as Code("source", scope). It takes the source and the scope from either
 * CodeWScope or CodeWithScope and hands the scope to valueSerializer so it is laid out as a
 * document. A value of any other type is logged and produces no output.
 */
package t3.utils.serial.bson;

import org.bson.Document;
import org.bson.types.CodeWScope;
import org.bson.types.CodeWithScope;
import org.pmw.tinylog.Logger;

import app.utils.DumpOption;

/**
 * Writes code with scope in a Mongo Document as Code("...", scope), the scope
 * being written as a document.
 *
 */
class CodeWithScopeSerializer extends ContainerSerializer {

	CodeWithScopeSerializer( SchemaPrefetcher writer) {
		super(writer);
	}

	@Override
	public void write(Object value, StringBuilder out, DumpOption hint) {
		String code;
		Document obj;
		if (value instanceof CodeWScope) {
			CodeWScope codews = (CodeWScope) value;
			code = codews.getCode();
			// The CodeWScope scope is turned into a Document through toMap, so both branches give
			// valueSerializer the same type.
			obj = new Document(codews.getScope().toMap());
		} else if (value instanceof CodeWithScope) {
			CodeWithScope codews = (CodeWithScope) value;
			code = codews.getCode();
			obj = codews.getScope();
		} else {
			Logger.warn("Invalid CodeWScope serialization: " + value);
			return;
		}

		beginValue();

		append(out, "Code(\"");
		append(out, code);
		append(out, "\", ");
		this.valueSerializer.write(obj, out, hint);
		// The closing parenthesis goes on a new line at the current indent, after the nested
		// scope.
		newLine(out);
		indent(out);
		append(out, ")");
		endValue();
	}
}
