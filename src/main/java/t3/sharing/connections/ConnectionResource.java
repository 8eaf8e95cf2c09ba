/*
 * Gives a connection row its UUID identity and display name, for local and shared connections
 * alike.
 */
package t3.sharing.connections;

import java.util.UUID;

/**
 * A connection as a resource of a tree row: local, or from a shared folder (then it also carries
 * {@link t3.sharing.SharedFlags}).
 */
public interface ConnectionResource {

	UUID getId();

	String getName();
}
