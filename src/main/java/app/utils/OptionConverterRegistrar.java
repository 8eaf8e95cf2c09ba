/*
 * Registers the Option format handler with the converter base class, keyed by the handler's format
 * id.
 */
package app.utils;

import java.util.Map;
import java.util.function.Supplier;

public class OptionConverterRegistrar extends FormatConverter {

	protected OptionConverterRegistrar() {
		super(Option.class);
	}

	@Override
	protected void register(Map myConverters) {
		// The constructor reference makes the supplier build a new handler on each get.
		myConverters.put(OptionFormatHandler.FORMAT_ID, (Supplier<FormatHandler>)OptionFormatHandler::new);
	}
}
