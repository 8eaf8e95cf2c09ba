/*
 * Writes a symbol's escaped text between the prefix and suffix of a SymbolFormat, inside a
 * beginValue and endValue pair.
 */
package t3.utils.serial.bson;

import app.utils.DumpOption;
import t3.utils.serial.bson.writer.format.SymbolFormat;
import t3.utils.text.Escapes;

class QuotedSymbolSerializer extends BsonValueSerializer {
	private final SymbolFormat symbolFormat;

	/**
	 * The quoted writer in JsonWriters passes double quotes here; the no-argument constructor
	 * takes SymbolFormat.defaults().
	 */
	public QuotedSymbolSerializer(SymbolFormat symbolformat) {
		this.symbolFormat = symbolformat;
	}

	public QuotedSymbolSerializer() {
		this.symbolFormat = SymbolFormat.defaults();
	}

	@Override
	public void write(Object value, StringBuilder out, DumpOption hint) {

		beginValue();

		append(out, symbolFormat.getPrefix());
		append(out, Escapes.INSTANCE.escape(value.toString()));
		append(out, symbolFormat.getSuffix());

		endValue();
	}

}
