/*
 * Lets a class change its saved XStream form while older saved data still loads. The subclass
 * fills the id-to-handler map once, from the constructor, and the last id becomes the format every
 * marshal writes. Unmarshal picks the handler named by the element's format attribute, and falls
 * back to the current format when the attribute is absent.
 */
package app.utils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import com.thoughtworks.xstream.converters.ConversionException;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * An XStream converter for one class whose saved form has format ids: each id registered by
 * {@link #register(Map)} has a {@link FormatHandler}. Values are written in the format registered
 * last, with its id in the {@code format} attribute, and read in the format their id names.
 */
public abstract class FormatConverter implements Converter {

	private static final String FORMAT_ATTRIBUTE = "format";

	private final Class<?> type;

	/**
	 * Insertion-ordered, so the loop in the constructor ends on the id registered last.
	 */
	private final Map<String, Supplier<FormatHandler>> handlers = new LinkedHashMap<>();

	private String currentFormat;

	protected FormatConverter(Class<?> type) {
		this.type = type;
		// Runs while this constructor is still executing, before the subclass's own fields are
		// assigned, so register must not depend on them.
		register(handlers);
		for (String id : handlers.keySet()) {
			currentFormat = id;
		}
	}

	/** Puts each format id with the supplier of its handler; the last one put is the current format. */
	protected abstract void register(Map myConverters);

	@Override
	public boolean canConvert(Class type) {
		return this.type.equals(type);
	}

	@Override
	public void marshal(Object value, HierarchicalStreamWriter writer, MarshallingContext context) {
		writer.addAttribute(FORMAT_ATTRIBUTE, currentFormat);
		handlers.get(currentFormat).get().marshal(value, writer, context);
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		String format = reader.getAttribute(FORMAT_ATTRIBUTE);
		// Data written without a format attribute is read as the current format.
		Supplier<FormatHandler> handler = handlers.get(format == null ? currentFormat : format);
		if (handler == null) {
			// An id that was never registered, such as format="2" when only "1" exists, stops
			// reading with a ConversionException that names the class.
			throw new ConversionException("Unknown format \"" + format + "\" of " + type.getSimpleName());
		}
		return handler.get().unmarshal(reader, context);
	}
}
