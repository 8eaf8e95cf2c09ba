/*
 * A shell source saved under the PATH key; it looks the path up again through
 * ShellFactory.onPath() on every call.
 */
package t3.utils.shell;

/**
 * The shell executable found on the PATH.
 */
public class PathShellSource extends ShellSource {

	public PathShellSource() {
		super(ON_PATH.getPropertiesKey());
	}

	@Override
	public String getPath() {
		return ShellFactory.onPath().getPath();
	}
}
