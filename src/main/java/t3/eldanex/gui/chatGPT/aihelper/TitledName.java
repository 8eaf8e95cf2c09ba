/*
 * Holds a fixed base name, a replaceable display name and a suffix, and builds the full title by
 * appending the suffix to the base name.
 */
package t3.eldanex.gui.chatGPT.aihelper;

import org.pmw.tinylog.Logger;

public final class TitledName {
	private final String baseName;
	private String displayName;
	private volatile String suffix;

	public void setDisplayName(String name) {
		this.displayName = name;
	}

	public TitledName(String name, String suffix) {
		this.baseName = name;
		this.displayName = name;
		this.suffix = suffix;
	}

	public synchronized void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public String getName(boolean forTray) {
		// The tray form is the display name without any suffix; the other form is the full name.
		return forTray ? this.displayName : this.buildFullName();
	}

	public String getFullName() {
		return this.buildFullName();
	}

	private String buildFullName() {
		try {
			// Base "Chat" with suffix "db1" gives "Chat - db1"; a null or empty suffix gives just
			// "Chat".
			return this.suffix != null && !this.suffix.isEmpty() ? this.baseName + " - " + this.suffix : this.baseName;
		} catch (Exception e) {
			Logger.error(e);
			return this.baseName;
		}
	}
}
