/*
 * A ConnectionInfo extended with five plain properties that only their setters change; none of the
 * values is derived from another.
 */
package app.utils.connman;

import java.util.UUID;

/**
 * A connection that the access manager hands out: a saved connection that is either a project
 * entry or belongs to one, and carries the access the manager grants on it.
 */
public class Connection extends ConnectionInfo {

	/**
	 * All flags start false and projectId starts null, so isProject, isEnabled, isLimited and
	 * isTrusted all return false until set.
	 */
	private boolean project;
	private UUID projectId;
	private boolean enabled;
	private boolean limited;
	private boolean trusted;

	public boolean isProject() {
		return project;
	}

	public void setProject(boolean project) {
		this.project = project;
	}

	public UUID getProjectId() {
		return projectId;
	}

	public void setProjectId(UUID projectId) {
		this.projectId = projectId;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isLimited() {
		return limited;
	}

	public void setLimited(boolean limited) {
		this.limited = limited;
	}

	public boolean isTrusted() {
		return trusted;
	}

	public void setTrusted(boolean trusted) {
		this.trusted = trusted;
	}
}
