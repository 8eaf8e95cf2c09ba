/*
 * Gives typed access to one named section of the application preferences. Every getter reads the
 * raw value through the owner and converts it with the owner's static helpers, falling back to a
 * caller-given default. Every setter writes through the owner under the section's name. Several
 * methods are aliases that forward to the same read or write.
 */
package t3.utils.store;

import java.util.ArrayList;
import java.util.List;

/**
 * A named section of {@link AppPreferences} holding free-form entries by key, such as pane sizes
 * or counters. Writes go to the preferences in memory and are written by their next save.
 */
public class PreferenceSection {

	private final AppPreferences owner;
	/**
	 * Passed with every key, so equal keys in different sections stay separate.
	 */
	private final String name;

	PreferenceSection(AppPreferences owner, String name) {
		this.owner = owner;
		this.name = name;
	}

	/** The number stored under the key, or 0. */
	public int getInt(String key) {
		return getInt(key, 0);
	}

	public int getInt(String key, int defaultValue) {
		// Conversion is left to AppPreferences.toInt, so what a stored value of another type
		// yields depends on that helper.
		return AppPreferences.toInt(owner.getSectionValue(name, key), defaultValue);
	}

	public void putInt(String key, int value) {
		owner.putSectionValue(name, key, value);
	}

	/** Same as {@link #putInt(String, int)}. */
	public void setInt(String key, int value) {
		putInt(key, value);
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return AppPreferences.toBoolean(owner.getSectionValue(name, key), defaultValue);
	}

	public void setBoolean(String key, boolean value) {
		owner.putSectionValue(name, key, value);
	}

	/** The numbers stored under the key, or the default when none (or not all numbers) are. */
	public int[] getIntArray(String key, int[] defaultValue) {
		return AppPreferences.toIntArray(owner.getSectionValue(name, key), defaultValue);
	}

	/** Stores the numbers under the key; null removes the entry. */
	public void putIntArray(String key, int[] values) {
		// Boxes each int into a list, the form the owner stores, so {3, 5} is stored as [3, 5]; a
		// null array stays null so the entry is removed.
		List<Integer> list = null;
		if (values != null) {
			list = new ArrayList<>(values.length);
			for (int value : values) {
				list.add(value);
			}
		}
		owner.putSectionValue(name, key, list);
	}

	/** Same as {@link #getIntArray(String, int[])}. */
	public int[] get(String key, int[] defaultValue) {
		return getIntArray(key, defaultValue);
	}

	/** Same as {@link #putIntArray(String, int[])}. */
	public void put(String key, int[] values) {
		putIntArray(key, values);
	}

	/** Same as {@link #putIntArray(String, int[])}, for sash weights. */
	public void putWeights(String key, int[] weights) {
		putIntArray(key, weights);
	}

	/** The raw stored value (normalized: maps, lists, strings, numbers, booleans), or null. */
	Object getValue(String key) {
		return owner.getSectionValue(name, key);
	}

	/** Stores a raw value; null removes the entry. */
	void putValue(String key, Object value) {
		owner.putSectionValue(name, key, value);
	}
}
