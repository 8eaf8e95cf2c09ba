/*
 * Holds the compare config of a task; copy returns new settings whose config comes from
 * DataCompareConfig.copy, so edits to the copy leave this one unchanged.
 */
package t3.compare;

/**
 * The settings of a data compare task; {@link #getConfig()} holds what is compared.
 */
public class CompareSettings {

	private DataCompareConfig config = new DataCompareConfig();

	public DataCompareConfig getConfig() {
		return config;
	}

	public void setConfig(DataCompareConfig config) {
		this.config = config;
	}

	public CompareSettings copy() {
		CompareSettings ret = new CompareSettings();
		ret.config = config.copy();
		return ret;
	}
}
