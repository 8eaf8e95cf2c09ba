/*
 * Closing honours force and reports whether the user cancelled.
 */
package t3.utils.gui;

/**
 * A component that can be closed, asking first unless forced; read-only ones have nothing to save.
 */
public interface ClosableComponent {

	/** @return false when the user cancelled */
	boolean close(boolean force);

	boolean isReadOnly();
}
