/*
 * Empty base class for the GUI's index components, with a protected constructor so it can't be
 * created directly.
 */
package t3.eldanex.gui.common;

/**
 * Base of the index components of the GUI (see {@code t3.eldanex.gui.index.IndexSingleton}).
 */
public abstract class AbstractIndexComponent {

	protected AbstractIndexComponent() {
	}
}
