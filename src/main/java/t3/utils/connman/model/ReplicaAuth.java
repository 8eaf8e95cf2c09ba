package t3.utils.connman.model;

/**
 * A member of a replica set: a server with the name of the set it belongs to.
 */
public class ReplicaAuth extends ServerAuthMethod {

	private final String replicaSetName;

	public ReplicaAuth(String host, int port, String role, String replicaSetName) {
		super(host, port, role);
		this.replicaSetName = replicaSetName == null ? "" : replicaSetName;
	}

	public String getReplicaSetName() {
		return replicaSetName;
	}
}
