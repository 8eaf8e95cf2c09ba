/*
 * Writes code with scope from either the legacy CodeWScope or CodeWithScope. The scope is turned
 * into a Document and written through the writer, and the whole value sits inside a
 * beginValue/endValue pair, so it stays on one line.
 */
package t3.utils.serial.bson;

import org.bson.Document;
import org.bson.types.CodeWScope;
import org.bson.types.CodeWithScope;

import app.utils.DumpOption;
import t3.utils.text.Escapes;

/** Code with scope in extended JSON: { "$code" : "source", "$scope" : { ... } }, on one line. */
class LegacyCodeWithScopeSerializer extends ContainerSerializer {

	LegacyCodeWithScopeSerializer(SchemaPrefetcher writer) {
		super(writer);
	}

	@Override
	public void write(Object value, StringBuilder out, DumpOption hint) {
		String code;
		Object scope;
		if (value instanceof CodeWScope) {
			code = ((CodeWScope) value).getCode();
			// The legacy scope is copied into a Document through toMap, so both classes hand the
			// writer the same kind of value.
			scope = new Document(((CodeWScope) value).getScope().toMap());
		} else {
			code = ((CodeWithScope) value).getCode();
			scope = ((CodeWithScope) value).getScope();
		}
		beginValue();
		append(out, "{ \"$code\" : \"" + Escapes.INSTANCE.escape(code) + "\", \"$scope\" : ");
		valueSerializer.write(scope, out, hint);
		append(out, " }");
		endValue();
	}
}
