/*
 * Acts as the root serializer and as the holder of shared layout state. register binds a
 * serializer to a class and points it back at this writer; write looks up the value's class and
 * hands the value over. The serializers change level and inlineDepth while they write, so
 * concurrent writes on one writer would share one indentation.
 */
package t3.utils.serial.bson;

import java.util.HashMap;
import java.util.Map;

import app.utils.DumpOption;
import t3.utils.serial.bson.config.AppWindow;
import t3.utils.serial.bson.config.AppWindows;
import t3.utils.text.Escapes;

/**
 * The JSON writer: a registry of serializers by value class. A value goes to the serializer of
 * its class, else of its nearest superclass or interface; null is written as null, a value of no
 * registered class as its text in quotes.
 */
public class JsonValueWriter extends BsonValueSerializer implements SchemaPrefetcher {

	private final Map<Class<?>, BsonValueSerializer> serializers = new HashMap<>();

	AppWindow window = AppWindows.defaultWindow();

	int level;

	int inlineDepth;

	JsonValueWriter() {
		// The writer is its own valueSerializer, so the layout helpers it inherits work on its own
		// fields.
		valueSerializer = this;
	}

	/** Sets the layout the serializers write with. */
	public void setWindow(AppWindow window) {
		this.window = window;
	}

	/** Writes values of this class (and its subclasses, unless they have their own) with this serializer. */
	public void register(Class<?> type, BsonValueSerializer serializer) {
		serializers.put(type, serializer);
		// Registering a serializer with a second writer repoints it, so from then on it lays out
		// through that writer.
		serializer.valueSerializer = this;
	}

	@Override
	public void write(Object value, StringBuilder out, DumpOption hint) {
		if (value == null) {
			out.append("null");
			return;
		}
		BsonValueSerializer serializer = find(value.getClass());
		if (serializer == null) {
			// A value of an unregistered type still gives valid JSON: its toString, escaped and
			// quoted.
			out.append('"').append(Escapes.INSTANCE.escape(value.toString())).append('"');
		} else {
			serializer.write(value, out, hint);
		}
	}

	private BsonValueSerializer find(Class<?> type) {
		// Walks up the superclasses and, at each one, checks its declared interfaces (and their
		// superinterfaces, by recursion) before moving on. An ArrayList with only List registered
		// is found through ArrayList's own List interface.
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			BsonValueSerializer s = serializers.get(c);
			if (s != null) {
				return s;
			}
			for (Class<?> i : c.getInterfaces()) {
				s = find(i);
				if (s != null) {
					return s;
				}
			}
		}
		return null;
	}
}
