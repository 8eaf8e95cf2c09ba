package t3.utils.gui;

/**
 * A view whose content is read from elsewhere and can be read again.
 */
public interface Reloadable {

	/** Reads the content again when the source changed since the last read. */
	void reloadIfChanged();
}
