/*
 * Describes an open local port forward: where to connect locally, where it leads, and whether it
 * is alive; closing it ends it.
 */
package t3.utils.ssh;

import java.io.Closeable;

/**
 * An open SSH tunnel a shell connects through: the local end it listens on and the remote end it
 * forwards to.
 */
public interface SshTunnel extends Closeable {

	String getLocalHost();

	int getLocalPort();

	String getRemoteHost();

	int getRemotePort();

	/** Whether the tunnel still carries connections. */
	boolean isAlive();
}
