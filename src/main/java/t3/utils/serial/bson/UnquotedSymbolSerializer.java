/*
 * Writes a symbol's escaped text between a SymbolFormat's prefix and suffix, following the same
 * steps as QuotedSymbolSerializer.
 */
package t3.utils.serial.bson;

import app.utils.DumpOption;
import t3.utils.serial.bson.writer.format.SymbolFormat;
import t3.utils.text.Escapes;

class UnquotedSymbolSerializer extends BsonValueSerializer {
	private final SymbolFormat symbolFormat;

	public UnquotedSymbolSerializer(SymbolFormat symbolFormat) {
		this.symbolFormat = symbolFormat;
	}

	/**
	 * Without an argument it uses SymbolFormat.unquoted(), where QuotedSymbolSerializer falls back
	 * to SymbolFormat.defaults().
	 */
	public UnquotedSymbolSerializer() {
		this.symbolFormat = SymbolFormat.unquoted();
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
