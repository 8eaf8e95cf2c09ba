/*
 * Four server types, each with a display description and an is-method that compares by identity.
 * DEFAULT points at STANDALONE.
 */
package app.utils.connman;

/**
 * Server type
 *
 */
public enum ServerType {
    STANDALONE("Standalone"),
    REPLICA_SET("Replica Set"),
    SHARDED_CLUSTER("Sharded Cluster"),
    /**
     * Descriptions are display text; for example, this constant reads "DNS Seedlist (mongo+srv
     * connections)".
     */
    DNS_SEEDLIST("DNS Seedlist (mongo+srv connections)");

    public static ServerType DEFAULT = STANDALONE;
    private String description;

    ServerType(final String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public boolean isStandalone() {
        return STANDALONE == this;
    }
    public boolean isReplicaSet() {
        return REPLICA_SET == this;
    }
    public boolean isShardedCluster() {
        return SHARDED_CLUSTER == this;
    }
    public boolean isDNSSeedlist() {
        return DNS_SEEDLIST == this;
    }
}
