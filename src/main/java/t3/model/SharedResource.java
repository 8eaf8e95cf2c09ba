/*
 * Lets saved items be identified by a UUID.
 */
package t3.model;

import java.util.UUID;

/**
 * A saved item known by its id, such as a connection.
 */
public interface SharedResource {

	UUID getId();
}
