/*
 * Base for string key-value stores. Subclasses supply string get, put and remove, clear, a map
 * snapshot and a locking hook, and the final methods build typed access and SWT widget bindings on
 * top of these. Static factories pick a map, cache, shared cache or empty implementation.
 */
package t3.utils.store;

import com.google.common.base.Strings;
import com.google.common.cache.Cache;

import java.util.Map;
import java.util.function.Function;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;

import app.utils.DateFormatter;
import app.utils.ThrowingRunnable;
import app.utils.ThrowingSupplier;

public abstract class PropertyStore {

    public static PropertyStore ofMap(Map map) {
        return new MapPropertyStore(map);
    }

    public static PropertyStore fromCache(Cache cache) {
        return new CachePropertyStore(cache);
    }

    public static PropertyStore fromSharedCache(Cache cache) {
        return new SharedCachePropertyStore(cache);
    }

    public static PropertyStore empty() {
        return new NullPropertyStore();
    }

    public abstract Map toMap();
    public abstract void putString(String key, String string);
    public abstract String getString(String key);
    public abstract void removeString(String key);
    abstract void clear();
    public abstract Object callLocked(ThrowingSupplier f) throws Throwable;

    public final void runLocked(ThrowingRunnable f) throws Throwable {
        // Wraps the runnable as a supplier that returns null, so locking is implemented once, in
        // callLocked.
        callLocked(new RunnableAction(this, f));
    }

    public final void putObject(String key, Object o) {
        putString(key, DateFormatter.asString(o));
    }

    public final String getProperty(String key, String defaultValue) {
        String value = getString(key);
        // Both null and empty values count as unset.
        return Strings.isNullOrEmpty(value) ? defaultValue : value;
    }

    public final int getInt(String key, int defaultInt) {
        try {
            // Any failure, such as an empty value, abc, or 3000000000 (beyond int range), falls
            // back to defaultInt.
            return Integer.parseInt(getString(key));
        } catch (Exception e) { /* Ignored */ }
        return defaultInt;
    }

    public final void putInt(String key, int anInt) {
        putString(key, Integer.toString(anInt));
    }

    public final char getChar(String key, char defaultChar) {
        String value = getString(key);
        // Only the first character is returned: a stored abc gives a.
        return Strings.isNullOrEmpty(value) ? defaultChar : value.charAt(0);
    }

    public final void putChar(String key, char aChar) {
        putString(key, Character.toString(aChar));
    }

    public final boolean getBoolean(String key, boolean defaultBoolean) {
        String value = getString(key);
        // Any non-empty value other than true, in any case, parses as false, so yes gives false
        // rather than the default.
        return Strings.isNullOrEmpty(value) ? defaultBoolean : Boolean.parseBoolean(value);
    }

    public final void putBoolean(String key, boolean aBoolean) {
        putString(key, Boolean.toString(aBoolean));
    }

    public final Object transform(String key, Function<String, Object> transformer) {
        String value = getString(key);
        return transformer.apply(value);
    }

    public final void bindButton(Button button, String key) {
        // The listener writes later clicks back, and the current selection is the default when
        // nothing is stored; SWT's setSelection fires no selection event, so binding causes no
        // write.
        button.addSelectionListener(new ButtonSelectionListener(this, key, button));
        button.setSelection(getBoolean(key, button.getSelection()));
    }

    public final void bindText(Text text, String key) {
        text.addModifyListener(new IndexEntryNode(this, key, text));
        // The listener is attached before setText, and SWT fires a modify event on setText, so the
        // loaded text also reaches the listener.
        text.setText(getString(key));
    }

    public final void bindCombo(Combo combo, String key) {
        combo.addSelectionListener(new ComboSelectionListener(this, key, combo));
        // The stored int is used as the selected index, 0 if missing or unparsable.
        combo.select(getInt(key, 0));
    }

}
