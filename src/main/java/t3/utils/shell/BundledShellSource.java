/*
 * A shell source under the BUNDLED properties key whose path is looked up from ShellFactory for
 * its version each time getPath is called.
 */
package t3.utils.shell;

/**
 * The shell shipped with the application, in one of its versions (the current mongosh or the
 * legacy mongo shell).
 */
public class BundledShellSource extends ShellSource {

	private final ShellVersionOption version;

	public BundledShellSource(ShellVersionOption version) {
		super(BUNDLED.getPropertiesKey());
		this.version = version;
	}

	public ShellVersionOption getVersion() {
		return version;
	}

	/** Whether this is the legacy mongo shell. */
	public boolean isLegacyShell() {
		// Only V50 counts as the legacy shell; every other version is treated as mongosh.
		return version == ShellVersionOption.V50;
	}

	@Override
	public String getPath() {
		return ShellFactory.bundled(version).getPath();
	}
}
