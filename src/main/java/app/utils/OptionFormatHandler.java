/*
 * Format "1" of Option: the key and the optional value are stored as attributes of the element, so
 * an option without a value round-trips with no value attribute.
 */
package app.utils;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * The saved form of an {@link Option}: its key, and its value when it has one, as attributes.
 */
class OptionFormatHandler implements FormatHandler {

	static final String FORMAT_ID = "1";

	@Override
	public void marshal(Object value, HierarchicalStreamWriter writer, MarshallingContext context) {
		Option option = (Option) value;
		writer.addAttribute("key", option.getKey());
		if (option.hasValue()) {
			writer.addAttribute("value", option.getValue());
		}
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		// A missing value attribute reads as null, and that null is passed to the Option
		// constructor unchanged.
		return new Option(reader.getAttribute("key"), reader.getAttribute("value"));
	}
}
