/*
 * Wraps the shell executable chosen for a script tab. It is created only through from, which
 * rejects null, and it delegates validity and its text to the executable.
 */
package t3.runtime;

import java.util.Objects;

import t3.utils.shell.ExecutableShell;

/**
 * The shell chosen to run a script tab's scripts, as handed to the process that starts it.
 */
public final class ShellDescriptor {

	private final ExecutableShell executable;

	private ShellDescriptor(ExecutableShell executable) {
		// Rejecting null here means isValid and toString never have to check the executable.
		this.executable = Objects.requireNonNull(executable);
	}

	/**
	 * Describes the given shell executable.
	 */
	public static ShellDescriptor from(ExecutableShell executable) {
		return new ShellDescriptor(executable);
	}

	public ExecutableShell getExecutable() {
		return executable;
	}

	/**
	 * Tells whether the shell can be started: its executable was found and can be run.
	 */
	public boolean isValid() {
		return executable.exists();
	}

	@Override
	public String toString() {
		// The text is the executable's own, so how the shell is named depends entirely on
		// ExecutableShell.
		return executable.toString();
	}
}
