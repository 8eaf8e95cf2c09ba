/*
 * Writes a DBRef or BsonDbPointer as an extended JSON $ref/$id object. It reuses DbRefSerializer's
 * accessors and sends the id back through the writer, so an id of any registered type is handled.
 */
package t3.utils.serial.bson;

import app.utils.DumpOption;
import t3.utils.text.Escapes;

/** A reference in extended JSON: { "$ref" : "collection", "$id" : id }. */
class DbRefExtendedSerializer extends ContainerSerializer {

	DbRefExtendedSerializer(SchemaPrefetcher writer) {
		super(writer);
	}

	@Override
	public void write(Object value, StringBuilder out, DumpOption hint) {
		append(out, "{ \"$ref\" : \"" + Escapes.INSTANCE.escape(DbRefSerializer.collection(value)) + "\", \"$id\" : ");
		elementWriter.writeValue(DbRefSerializer.id(value), out, hint);
		append(out, " }");
	}
}
