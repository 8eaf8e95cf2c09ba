/*
 * Pairs a state title with optional details. A null title becomes empty, so isPrimaryState
 * compares without a null check and returns false for an unknown state.
 */
package t3.utils.connman.replica;

/**
 * The state of a replica set member as the driver last saw it: a title for the member's tooltip
 * (its state, e.g. PRIMARY or SECONDARY) and details shown under it (a message or an error, may
 * be null).
 */
public class MemberStatus {

	public final String title;

	public final Object details;

	public MemberStatus(String title, Object details) {
		this.title = title == null ? "" : title;
		this.details = details;
	}

	/** Whether the member is the primary of its set. */
	public boolean isPrimaryState() {
		return "PRIMARY".equalsIgnoreCase(title);
	}
}
