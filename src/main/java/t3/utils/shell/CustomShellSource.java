/*
 * A shell source under the USER_SPECIFIED key whose path is the string given, stored without any
 * check.
 */
package t3.utils.shell;

/**
 * A shell executable the user chose by its path.
 */
public class CustomShellSource extends ShellSource {

	private final String path;

	public CustomShellSource(String path) {
		super(USER_SPECIFIED.getPropertiesKey());
		this.path = path;
	}

	@Override
	public String getPath() {
		return path;
	}
}
