/*
 * open builds a JSch session from the connection's SSH settings, connects it and asks it for a
 * local forward to the target. It returns a tunnel that owns the session; callers connect to
 * getLocalHost and getLocalPort and must call close to drop both the forward and the session.
 * Every failure during open surfaces as ConnectionException. FirstUseTrust is set as the session's
 * UserInfo and answers its host-key questions.
 */
package app.utils.connman;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.pmw.tinylog.Logger;

import com.google.common.base.Strings;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.UserInfo;

import app.utils.AppPaths;
import t3.utils.connman.model.AuthMethod;

/**
 * An SSH local port forward for a connection: a free port on 127.0.0.1 that leads, through the
 * SSH server of the connection, to its MongoDB server. Host keys are trusted on first use and
 * kept in {@code ssh_known_hosts} in the settings folder; a changed host key is refused.
 */
public final class SshTunnel implements AutoCloseable {

	/** Name of the known-hosts file in the settings folder. */
	public static final String KNOWN_HOSTS_FILE = "ssh_known_hosts";

	private final Session session;
	private final int localPort;
	private final AuthMethod target;

	private SshTunnel(Session session, int localPort, AuthMethod target) {
		this.session = session;
		this.localPort = localPort;
		this.target = target;
	}

	/**
	 * Opens the SSH session of the connection and forwards a free local port to {@code target}.
	 *
	 * @param identityName the private key file to use instead of the connection's, or null
	 * @throws ConnectionException when the SSH server cannot be reached or refuses the login
	 */
	public static SshTunnel open(ConnectionInfo info, AuthMethod target, String identityName) throws ConnectionException {
		String sshHost = info.getSshHost();
		if (Strings.isNullOrEmpty(sshHost)) {
			throw new ConnectionException("No SSH server is set for the SSH tunnel");
		}
		try {
			JSch jsch = new JSch();
			Path knownHosts = AppPaths.resolve(KNOWN_HOSTS_FILE);
			// The known-hosts file is created empty on first use, so the path given to JSch always
			// exists.
			if (!Files.exists(knownHosts)) {
				Files.createFile(knownHosts);
			}
			jsch.setKnownHosts(knownHosts.toString());
			// An explicit identityName takes precedence over the key file saved with the
			// connection; with neither, no identity is added.
			String keyFile = !Strings.isNullOrEmpty(identityName) ? identityName : info.getSshPrivateKeyFile();
			if (!Strings.isNullOrEmpty(keyFile)) {
				// A leading ~ becomes the home directory; quoteReplacement stops backslashes or $
				// in that path from being read as replacement syntax.
				Path key = Paths.get(keyFile.replaceFirst("^~", java.util.regex.Matcher.quoteReplacement(System.getProperty("user.home"))));
				// The passphrase is passed only when one is saved; an empty one adds the key
				// without it.
				if (info.getSshPassphrase().isEmpty()) {
					jsch.addIdentity(key.toString());
				} else {
					jsch.addIdentity(key.toString(), info.getSshPassphrase().getValue());
				}
			}
			Session session = jsch.getSession(info.getSshUserName(), sshHost, info.getSshPort());
			if (!info.getSshPassword().isEmpty()) {
				session.setPassword(info.getSshPassword().getValue());
			}
			// "ask" makes JSch pass its host-key questions to FirstUseTrust.promptYesNo instead of
			// deciding alone.
			session.setConfig("StrictHostKeyChecking", "ask");
			session.setUserInfo(new FirstUseTrust());
			session.setServerAliveInterval(30_000);
			// The connect timeout is at least 5 s: a saved 2000 ms, or 0, becomes 5000 ms.
			session.connect(Math.max(5_000, info.getConnectTimeoutMs()));
			// Local port 0 lets the system pick a free port; the returned value is the port
			// actually bound, which close later removes.
			int port = session.setPortForwardingL("127.0.0.1", 0, target.getHost(), target.getPort());
			Logger.info("SSH tunnel 127.0.0.1:{} -> {} via {}:{}", port, target, sshHost, info.getSshPort());
			return new SshTunnel(session, port, target);
		} catch (JSchException e) {
			throw new ConnectionException("SSH tunnel to " + sshHost + ":" + info.getSshPort() + " failed: " + e.getMessage(), e);
		} catch (Exception e) {
			throw new ConnectionException("SSH tunnel to " + sshHost + " failed: " + e.getMessage(), e);
		}
	}

	public String getLocalHost() {
		return "127.0.0.1";
	}

	public int getLocalPort() {
		return localPort;
	}

	/** Same as {@link #getLocalPort()}. */
	public int localPort() {
		return localPort;
	}

	/** The MongoDB server the tunnel leads to. */
	public AuthMethod getTarget() {
		return target;
	}

	public boolean isOpen() {
		return session.isConnected();
	}

	@Override
	public void close() {
		try {
			// A failed removal is only logged, so the session is still disconnected.
			session.delPortForwardingL("127.0.0.1", localPort);
		} catch (JSchException e) {
			Logger.debug(e, "Removing the port forward failed");
		}
		session.disconnect();
	}

	/** Accepts an unknown host key once (it is then stored); refuses a changed one. */
	public static final class FirstUseTrust implements UserInfo {
		@Override
		public String getPassphrase() {
			return null;
		}

		@Override
		public String getPassword() {
			return null;
		}

		@Override
		public boolean promptPassword(String message) {
			return false;
		}

		@Override
		public boolean promptPassphrase(String message) {
			return false;
		}

		@Override
		public boolean promptYesNo(String message) {
			// The "can't be established" question for a new host; a changed key is never asked.
			return message != null && message.contains("can't be established");
		}

		@Override
		public void showMessage(String message) {
			Logger.info("SSH: " + message);
		}
	}
}
