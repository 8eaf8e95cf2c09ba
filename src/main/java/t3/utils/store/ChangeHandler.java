package t3.utils.store;

import java.util.Set;

/**
 * Told which preference keys changed when the preferences are saved, e.g. "shortcutManager" after
 * the keyboard shortcuts were edited.
 */
@FunctionalInterface
public interface ChangeHandler {

	/**
	 * @param changedKeys the keys whose values changed since the previous save; not modifiable
	 */
	void onChange(Set<String> changedKeys);

}
