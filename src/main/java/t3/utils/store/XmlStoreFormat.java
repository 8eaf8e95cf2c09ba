/*
 * Serialises a store's map snapshot to XML and, on read, replaces the store's entries with those
 * parsed from XML.
 */
package t3.utils.store;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.function.BiConsumer;

import lombok.SneakyThrows;

import app.utils.ThrowingRunnable;
import app.utils.XmlSerializer;

class XmlStoreFormat extends StoreFormat {

    @Override
    public void write(PropertyStore store, OutputStream output) throws IOException {
        XmlSerializer.toXML(store.toMap(), output);
    }

    /**
     * Passing function to {@link PropertyStore#runLocked(ThrowingRunnable)} as lambda expression
     */
    @Override
    @SneakyThrows
    public void read(PropertyStore store, InputStream input) throws IOException {
        // Clearing and refilling happen under the store's lock, so callers taking the same lock
        // see the old or new entries and never a mix; a parse failure leaves the store empty.
        store.runLocked(() -> {
            store.clear();
            Map map = (Map) XmlSerializer.fromXML(input);
            map.forEach((BiConsumer<String, String>) store::putString);
        });
    }

}
