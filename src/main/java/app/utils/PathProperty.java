/*
 * Pairs a getter and a setter with a name and a type, so editor code can read and write one
 * property of an object without knowing its class.
 */
package app.utils;

import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * A named, typed property of some settings object, read and written through a getter and a
 * setter; editor fields use it to show and store one value of the object they edit.
 */
public class PathProperty {

	private final Class<?> type;
	private final BiConsumer<Object, Object> setter;
	private final Function<Object, ?> getter;
	private final String name;

	@SuppressWarnings("unchecked")
	public <T> PathProperty(Class<T> type, BiConsumer<Object, T> setter, Function<Object, ?> getter, String name) {
		this.type = type;
		// The typed setter is stored as taking Object; set restores type safety by calling
		// type.cast before using it.
		this.setter = (BiConsumer<Object, Object>) setter;
		this.getter = getter;
		this.name = name;
	}

	/** Stores the value in the target; a value not of this property's type throws ClassCastException. */
	public void set(Object target, Object value) {
		// Class.cast lets null through, so a null value reaches the setter.
		setter.accept(target, type.cast(value));
	}

	public Object get(Object target) {
		return getter.apply(target);
	}

	public String getName() {
		return name;
	}

	public Class<?> getType() {
		return type;
	}
}
