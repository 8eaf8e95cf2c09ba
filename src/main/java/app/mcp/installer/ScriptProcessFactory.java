/*
 * Builds the command that runs an installer script, one constant per script runner. Each returns
 * an unstarted ProcessBuilder with the script's absolute path and the settings path.
 */
package app.mcp.installer;

import java.io.File;

/**
 * Builds the process that runs an installer script, the way the system runs scripts:
 * PowerShell on Windows, {@code sh} elsewhere. The script gets the settings folder as its only
 * argument.
 */
public enum ScriptProcessFactory {

	WINDOWS {
		@Override
		public ProcessBuilder getBuilder(File script, String settingsPath) {
			// -NoProfile skips the user's PowerShell profile, -NonInteractive stops the script
			// from waiting on prompts, and -ExecutionPolicy Bypass lets the script run whatever
			// policy is set on the machine.
			return new ProcessBuilder("powershell.exe", "-NoProfile", "-NonInteractive", "-ExecutionPolicy", "Bypass",
					"-File", script.getAbsolutePath(), settingsPath);
		}
	},

	UNIX {
		@Override
		public ProcessBuilder getBuilder(File script, String settingsPath) {
			// The script is passed to sh as an argument, so it does not need execute permission.
			return new ProcessBuilder("/bin/sh", script.getAbsolutePath(), settingsPath);
		}
	};

	/** A process builder for the script; the caller sets the folder and starts it. */
	public abstract ProcessBuilder getBuilder(File script, String settingsPath);
}
