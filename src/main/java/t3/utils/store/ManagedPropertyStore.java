/*
 * Wraps a PropertyStore, rewrites every key with a prefix before passing it on, and adds
 * persistence. A StoreFormat turns the backing store's entries into bytes, and a BackingStore
 * reads or writes those bytes from a file, a string or a default target. The static factories
 * choose the backing map or cache, the format and the target, then load existing data. save
 * serialises and writes either inline or through an AsyncWriter. load clears and refills the
 * backing store under its lock.
 */
package t3.utils.store;

import com.google.common.base.Preconditions;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.collect.Maps;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Map;
import java.util.regex.Pattern;

import lombok.SneakyThrows;

import org.pmw.tinylog.Logger;

import app.utils.DateFormatter;
import app.utils.ThrowingRunnable;
import app.utils.ThrowingSupplier;
import t3.utils.tasks.AsyncWriter;

/**
 * Writes are available to choose as sync or async process
 * {@code asyncWrites} flag in {@link ManagedPropertyStore} constructs can
 * control it
 *
 */
public class ManagedPropertyStore extends PropertyStore {

    private static Pattern BACKSLASH_PATTERN = Pattern.compile("\\\\");

    private final PropertyStore backing;
    private final String prefix;
    private final StoreFormat format;
    private final BackingStore backend;
    /**
     * When true, save hands the write to the AsyncWriter and returns before the data is written.
     */
    private final boolean asyncWrites;
    private AsyncWriter writer;

    ManagedPropertyStore(String prefix, PropertyStore backing) {
        // Uses a format that neither writes nor reads entries, so save writes nothing and load
        // only clears the backing store.
        this(prefix, backing, StoreFormat.noOp(), new DefaultBackingStore(), false);
    }

    private ManagedPropertyStore(String prefix, PropertyStore backing, StoreFormat format, BackingStore backend, boolean asyncWrites) {
        Preconditions.checkNotNull(backing);
        Preconditions.checkNotNull(format);
        Preconditions.checkNotNull(backend);
        this.backing = backing;
        this.prefix = DateFormatter.normalize(prefix);
        this.format = format;
        this.backend = backend;
        this.asyncWrites = asyncWrites;
        this.writer = new AsyncWriter();
    }

    public static ManagedPropertyStore createBounded(int maxWeight, File file) {
        // Backed by a size-limited cache in which each entry weighs its key length plus its value
        // length, so entries may be evicted once the total nears maxWeight.
        return createWithFormat(PropertyStore.fromSharedCache(newCache(maxWeight)), StoreFormat.xmlFile(), file, true);
    }

    public static ManagedPropertyStore fromFile(File file) {
        return createWithFormat(PropertyStore.ofMap(Maps.newHashMap()), StoreFormat.xmlFile(), file, true);
    }

    public static ManagedPropertyStore fromPath(String propertyFilePath) {
        return createFromString(PropertyStore.ofMap(Maps.newHashMap()), StoreFormat.xmlFile(), propertyFilePath, true);
    }

    public static ManagedPropertyStore wrap(PropertyStore backing) {
        return new ManagedPropertyStore("", backing);
    }

    public static ManagedPropertyStore createWithFormat(PropertyStore backing, StoreFormat format, File file, boolean asyncWrites) {
        BackingStore backend = new FileBackingStore(file);
        ManagedPropertyStore store = new ManagedPropertyStore("", backing, format, backend, asyncWrites);
        // A missing or zero-length file is treated as a first run and is not loaded.
        if (!file.exists() || file.length() == 0) {
            Logger.debug("first time reading {0}: file does not exist or is empty", file);
        } else {
            store.load();
        }
        return store;
    }

    public static ManagedPropertyStore createFromString(PropertyStore backing, StoreFormat format, String str, boolean asyncWrites) {
        BackingStore backend = new StringBackingStore(str);
        ManagedPropertyStore store = new ManagedPropertyStore("", backing, format, backend, asyncWrites);
        store.load();
        return store;
    }

    public static ManagedPropertyStore createInMemory() {
        return new ManagedPropertyStore("", PropertyStore.empty());
    }

    public static Cache newCache(int maxWeight) {
        return CacheBuilder.newBuilder()
            .maximumWeight(maxWeight)
            .weigher(new StringWeigher())
            .build();
    }

    @Override
    public Map toMap() {
        return backing.toMap();
    }

    private String key(String key) {
        // Builds the stored key from the normalised prefix, a backslash, the key after the pattern
        // replacement, and a trailing space; with prefix P, key theme becomes P\theme followed by
        // a space.
        return this.prefix + "\\" + this.BACKSLASH_PATTERN.matcher(key).replaceAll("\\\\") + " ";
    }

    public ManagedPropertyStore prefixed(String prefix) {
        // The new store receives this store's fully built key for the prefix and the same backing
        // store, so both write into one map or cache.
        return new PrefixedPropertyStore(this, this.key(prefix), this.backing);
    }

    @Override
    public void putString(String key, String string) {
        this.backing.putString(this.key(key), string);
    }

    @Override
    public String getString(String key) {
        return this.backing.getString(this.key(key));
    }

    @Override
    public void removeString(String key) {
        this.backing.removeString(this.key(key));
    }

    @Override
    void clear() {
        // Clears the backing store directly, with no prefix filtering, so entries written under
        // every prefix that shares it are removed.
        this.backing.clear();
    }

    /**
     * Save underlying backingstores
     */
    public void save() {
        // The format runs inside the runnable, so in async mode the saved content is what the
        // backing store holds when the writer runs, not when save was called; exceptions are
        // logged rather than thrown.
        Runnable save = () -> {
            try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
                this.format.write(this.backing, baos);
                this.backend.write(baos.toByteArray());
            } catch (Exception e) {
                Logger.error(e, "Failed to write managed property store to disk");
            }
        };
        if (this.asyncWrites) {
            this.writer.submit(save);
        } else {
            save.run();
        }
    }

    /**
     * Load object into underlying backingstores
     * Passing function to {@link PropertyStore#runLocked(ThrowingRunnable)} as lambda expression
     */
    @SneakyThrows
    public void load() {
        // Clearing and reading happen under the backing store's lock, so callers using that lock
        // see no half-loaded store; if the backend read fails, the store stays empty.
        this.backing.runLocked(() -> {
            this.backing.clear();
            try {
                byte[] backingStore = this.backend.read();
                try (ByteArrayInputStream bais = new ByteArrayInputStream(backingStore)) {
                    this.format.read(this.backing, bais);
                }
            } catch (Exception e) {
                Logger.warn(e, "Cannot read managed property store from disk");
            }
        });
    }

    @Override
    public Object callLocked(ThrowingSupplier f) throws Throwable {
        // Delegates to the backing store, so this store and its backing share one lock.
        return this.backing.callLocked(f);
    }
}
