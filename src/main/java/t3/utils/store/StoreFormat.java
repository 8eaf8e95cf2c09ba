/*
 * Base for turning a PropertyStore into bytes and back: subclasses implement write and read. The
 * static factories return the no-op, XML and JSON formats, and the File variants wrap a format in
 * a NamedStoreFormat under a fixed entry name. The static helpers read or write a single named ZIP
 * entry.
 */
package t3.utils.store;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import lombok.SneakyThrows;

import app.utils.ZipStreamConsumer;

public abstract class StoreFormat {

    public static StoreFormat noOp() {
        return new NoOpStoreFormat();
    }

    public static StoreFormat xml() {
        return new XmlStoreFormat();
    }

    @SuppressWarnings("WeakerAccess")
    public static StoreFormat xmlFile() {
        return named("backedPropertyStore.xml", xml());
    }

    public static StoreFormat json() {
        return new JsonStoreFormat();
    }

    @SuppressWarnings("WeakerAccess")
    public static StoreFormat jsonFile() {
        return named("backedPropertyStore.json", json());
    }

    public static StoreFormat named(String name, StoreFormat format) {
        return new NamedStoreFormat(name, format);
    }

    @SneakyThrows
    static void readZipEntry(InputStream input, String name, ZipStreamConsumer consumer) throws IOException {
        ZipInputStream zis = new ZipInputStream(input);
        String zipEntryName = zis.getNextEntry().getName();
        // Only the first entry is checked; a different name aborts with an IOException naming
        // both.
        if (!Objects.equals(zipEntryName, name)) {
            throw new IOException("Expected ZIP entry with name '" + name + "' but found '" + zipEntryName + "'.");
        }
        // The consumer reads from the ZIP stream positioned at that entry's data.
        consumer.accept(zis);
    }

    @SneakyThrows
    static void writeZipEntry(OutputStream output, String name, ZipStreamConsumer consumer) throws IOException {
        // The ZIP stream is flushed but not closed, so the caller keeps control of output.
        ZipOutputStream zout = new ZipOutputStream(output);
        ZipEntry entry = new ZipEntry(name);
        zout.putNextEntry(entry);
        consumer.accept(zout);
        zout.closeEntry();
        zout.flush();
        output.flush();
    }

    public abstract void write(PropertyStore store, OutputStream output) throws IOException;

    public abstract void read(PropertyStore store, InputStream input) throws IOException;

}
