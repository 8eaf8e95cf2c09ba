/*
 * Reads a per-experiment system property on every isEnabled call, so a changed property is seen on
 * the next call.
 */
package app.utils;

/**
 * A trial of a changed behaviour that can be switched on for this installation. An experiment is
 * on when the system property {@code experiment.<name>} (lower-case name) is "true".
 */
public enum Experiment {

	/** Gives the results more room than the editor in the script tab. */
	ROBO;

	/**
	 * Tells whether the experiment is switched on.
	 */
	public boolean isEnabled() {
		// parseBoolean ignores case and gives false for a missing property.
		return Boolean.parseBoolean(System.getProperty("experiment." + name().toLowerCase(java.util.Locale.ROOT)));
	}
}
