package t3.utils.gui;

/**
 * Told when a model it listens to has changed, e.g. the masking rules of an import.
 */
public interface ModelChangeListener {

	/**
	 * @param source the model that changed
	 */
	void onModelChanged(Object source);
}
