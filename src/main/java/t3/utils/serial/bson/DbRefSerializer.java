/*
 * Writes a DBRef or BsonDbPointer as a DBRef shell call. The static accessors collection and id
 * hide the two classes' different getters and are shared with DbRefExtendedSerializer.
 */
package t3.utils.serial.bson;

import com.mongodb.DBRef;

import org.bson.BsonDbPointer;

import app.utils.DumpOption;
import t3.utils.text.Escapes;

/** A reference as a shell call: DBRef("collection", id), the id written by the writer. */
class DbRefSerializer extends ContainerSerializer {

	DbRefSerializer(SchemaPrefetcher writer) {
		super(writer);
	}

	@Override
	public void write(Object value, StringBuilder out, DumpOption hint) {
		append(out, "DBRef(\"" + Escapes.INSTANCE.escape(collection(value)) + "\", ");
		elementWriter.writeValue(id(value), out, hint);
		append(out, ")");
	}

	static String collection(Object ref) {
		// A BsonDbPointer's namespace is written in place of a collection name. Any value that is
		// not a DBRef is cast to BsonDbPointer.
		return ref instanceof DBRef ? ((DBRef) ref).getCollectionName() : ((BsonDbPointer) ref).getNamespace();
	}

	static Object id(Object ref) {
		return ref instanceof DBRef ? ((DBRef) ref).getId() : ((BsonDbPointer) ref).getId();
	}
}
