/*
 * Shares one SSH tunnel per connection among several holders. open creates the tunnel when there
 * is none or it has closed, then records the caller as a holder; release removes the holder and
 * closes the tunnel once none are left. Both methods lock the instance, so opening and closing
 * never interleave.
 */
package t3.utils.ssh;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.pmw.tinylog.Logger;

import app.utils.connman.ConnectionException;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.SshTunnel;
import t3.utils.connman.model.AuthMethod;

/**
 * An SSH tunnel to a connection's MongoDB server that several users can hold: {@link #open}
 * opens the tunnel for the first holder and hands the open tunnel to later ones; the tunnel
 * closes when the last holder {@link #release}s it.
 */
public final class SharedSshTunnel {

	private final ConnectionInfo info;
	/**
	 * Holders are kept in a set, so a holder that opens twice counts once and one release drops
	 * it.
	 */
	private final Set<Object> holders = new HashSet<>();
	private SshTunnel tunnel;

	private SharedSshTunnel(ConnectionInfo info) {
		this.info = info;
	}

	/** A session for the SSH settings of the connection; nothing is opened yet. */
	public static SharedSshTunnel create(ConnectionInfo info) {
		return new SharedSshTunnel(info);
	}

	/**
	 * Opens the tunnel (to the connection's first server) unless it is open, and records the
	 * holder.
	 *
	 * @throws ConnectionException when the SSH server cannot be reached or refuses the login
	 */
	public synchronized SshTunnel open(Object holder) throws ConnectionException {
		// A tunnel that closed on its own is opened again even while holders remain, and those
		// holders keep their place.
		if (tunnel == null || !tunnel.isOpen()) {
			List<AuthMethod> hosts = info.getEffectiveHosts();
			// When there are no effective hosts, the server address is the target.
			AuthMethod target = hosts.isEmpty() ? info.getServerAddress() : hosts.get(0);
			tunnel = SshTunnel.open(info, target, null);
		}
		holders.add(holder);
		return tunnel;
	}

	/** Drops the holder; the tunnel closes when no holder is left. */
	public synchronized void release(Object holder) {
		holders.remove(holder);
		if (holders.isEmpty() && tunnel != null) {
			try {
				tunnel.close();
			} catch (RuntimeException e) {
				// A failed close is only logged, and the field is cleared anyway so the next open
				// starts fresh.
				Logger.debug(e, "Closing the SSH tunnel failed");
			}
			tunnel = null;
		}
	}
}
