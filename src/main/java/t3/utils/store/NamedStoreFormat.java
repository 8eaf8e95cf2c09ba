/*
 * Nests another store format inside a zip archive with one fixed-name entry, passing the entry's
 * content stream to the wrapped format on both write and read.
 */
package t3.utils.store;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.utils.ZipStreamConsumer;

/**
 * Wraps another format in a zip archive holding a single entry of a fixed name; reading fails when
 * the first entry has another name.
 */
class NamedStoreFormat extends StoreFormat {

	private final String name;
	private final StoreFormat format;

	NamedStoreFormat(String name, StoreFormat format) {
		this.name = name;
		this.format = format;
	}

	@Override
	public void write(PropertyStore store, OutputStream output) throws IOException {
		// The cast fixes the lambda's target type; the stream the lambda receives carries the
		// entry's content.
		writeZipEntry(output, name, (ZipStreamConsumer<OutputStream>) zip -> format.write(store, zip));
	}

	@Override
	public void read(PropertyStore store, InputStream input) throws IOException {
		readZipEntry(input, name, (ZipStreamConsumer<InputStream>) zip -> format.read(store, zip));
	}

}
