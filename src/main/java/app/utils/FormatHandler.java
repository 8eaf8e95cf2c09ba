/*
 * One marshal/unmarshal pair for each saved format; FormatConverter writes the format attribute
 * itself and then hands the rest of the element to the handler for that id.
 */
package app.utils;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * Writes and reads one saved format of a class (see {@link FormatConverter}).
 */
public interface FormatHandler {

	void marshal(Object value, HierarchicalStreamWriter writer, MarshallingContext context);

	Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context);
}
