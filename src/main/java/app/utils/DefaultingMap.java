/*
 * Wraps a map through Guava's ForwardingMap, so every other map method goes straight to the
 * delegate. Only get fills in missing keys from the defaults function.
 */
package app.utils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

import com.google.common.collect.ForwardingMap;

/**
 * A map whose {@link #get(Object)} never misses: an absent key gets a value made by the given
 * function, which is stored and returned. Handy for grouping ("get(key).add(item)").
 *
 * @param <K> key type
 * @param <V> value type
 */
public class DefaultingMap<K, V> extends ForwardingMap<K, V> {

	private final Map<K, V> delegate;
	private final Function<? super K, ? extends V> defaults;

	/**
	 * Creates an insertion-ordered map.
	 *
	 * @param defaults makes the value for an absent key
	 */
	public DefaultingMap(Function<? super K, ? extends V> defaults) {
		this(new LinkedHashMap<>(), defaults);
	}

	/**
	 * @param delegate the map that stores the entries
	 * @param defaults makes the value for an absent key
	 */
	public DefaultingMap(Map<K, V> delegate, Function<? super K, ? extends V> defaults) {
		this.delegate = Objects.requireNonNull(delegate);
		this.defaults = Objects.requireNonNull(defaults);
	}

	@Override
	protected Map<K, V> delegate() {
		return delegate;
	}

	/**
	 * Returns the stored value, creating and storing the default one when the key is absent.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public V get(Object key) {
		// Uses containsKey rather than a null check, so a key stored with a null value returns
		// null and is not replaced.
		if (delegate.containsKey(key)) {
			return delegate.get(key);
		}
		// Reading an absent key writes to the delegate, so get is not read-only. With new
		// DefaultingMap<>(k -> new ArrayList<>()), calling get("a") on an empty map adds "a" and
		// size() becomes 1.
		V value = defaults.apply((K) key);
		delegate.put((K) key, value);
		return value;
	}
}
