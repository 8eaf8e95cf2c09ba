/*
 * One constant per tab kind; StoreItem uses its key as the prefix of a settings file name.
 */
package app.eldanex.gui.store;

/**
 * The stores of a tab kind's own settings (e.g. its recent files).
 */
public enum NamespaceKey {

	/**
	 * Gives the settings file "sqltab-recent.settings".
	 */
	SQLTAB("sqltab");

	private final String storeKey;

	NamespaceKey(String storeKey) {
		this.storeKey = storeKey;
	}

	public String getStoreKey() {
		return storeKey;
	}
}
