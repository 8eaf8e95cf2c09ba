/*
 * Maps each restore option to the command-line flag text the tool expects, read through getFlag.
 */
package t3.tools;

/**
 * Flags of the restore tool ({@code mongorestore}) that the program sets by name.
 */
public enum RestoreFlag {
	WRITE_CONCERN("--writeConcern");

	private final String flag;

	RestoreFlag(String flag) {
		this.flag = flag;
	}

	/** The flag as the tool takes it. */
	public String getFlag() {
		return flag;
	}
}
