/*
 * Models one replica-set member by adding the set name to the host, port and role kept by
 * ServerAuthMethod, and turns that pair into a MemberStatus for the member's tooltip. Members sort
 * by host, ignoring case, then by port.
 */
package t3.utils.connman.model;

import t3.utils.connman.replica.MemberStatus;

/**
 * A member of a replica set: a server with the name of the set it belongs to.
 */
public class ReplicaAuth extends ServerAuthMethod implements Comparable<ReplicaAuth> {

	private final String replicaSetName;

	public ReplicaAuth(String host, int port, String role, String replicaSetName) {
		super(host, port, role);
		this.replicaSetName = replicaSetName == null ? "" : replicaSetName;
	}

	public String getReplicaSetName() {
		return replicaSetName;
	}

	/** The member's state (its role, e.g. PRIMARY) with the set name as details. */
	public MemberStatus getStatus() {
		// Role "secondary" in set "rs0" gives the title SECONDARY with details "Replica set: rs0";
		// an empty set name leaves the details null.
		return new MemberStatus(getRole().toUpperCase(), replicaSetName.isEmpty() ? null : "Replica set: " + replicaSetName);
	}

	/** Orders members by host, then port. */
	@Override
	public int compareTo(ReplicaAuth other) {
		int c = getHost().compareToIgnoreCase(other.getHost());
		return c != 0 ? c : Integer.compare(getPort(), other.getPort());
	}
}
