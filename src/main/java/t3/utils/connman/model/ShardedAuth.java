/*
 * A ServerAuthMethod whose role is always the fixed text router.
 */
package t3.utils.connman.model;

/**
 * A router (mongos) of a sharded cluster.
 */
public class ShardedAuth extends ServerAuthMethod {

	public ShardedAuth(String host, int port) {
		super(host, port, "router");
	}
}
