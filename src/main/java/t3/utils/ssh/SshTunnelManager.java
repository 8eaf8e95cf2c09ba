/*
 * Shares one SSH session per connection among shells, offered as a SOCKS5 proxy on a free loopback
 * port. acquire opens the session, binds the proxy socket and starts a daemon acceptor thread,
 * recording the caller in a holder set; release closes both once no holder is left. Each accepted
 * client gets its own thread, which reads the SOCKS5 handshake and relays bytes over a
 * direct-tcpip channel of the shared session. openTunnel stands apart: it opens a private session
 * with a plain local port forward and is not counted among the holders.
 */
package t3.utils.ssh;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;

import org.pmw.tinylog.Logger;

import com.google.common.base.Strings;
import com.jcraft.jsch.ChannelDirectTCPIP;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import app.utils.AppPaths;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.SshTunnel;

/**
 * The SSH session of a connection, shared by the shells that hold it, with a local SOCKS5 proxy
 * (no authentication, CONNECT only) that opens each connection through the SSH server. The session
 * and proxy close when the last holder releases them.
 */
public final class SshTunnelManager {

	private final ConnectionInfo info;
	/**
	 * Holders are kept in a set, so acquiring twice with one holder counts once.
	 */
	private final Set<Object> holders = new HashSet<>();
	private Session session;
	private ServerSocket proxy;

	private SshTunnelManager(ConnectionInfo info) {
		this.info = info;
	}

	public static SshTunnelManager forConnection(ConnectionInfo info) {
		return new SshTunnelManager(info);
	}

	/**
	 * Opens the session and proxy unless they are open, and records the holder.
	 */
	public synchronized TunnelEndpoint acquire(Object holder) throws TunnelException {
		if (session == null || !session.isConnected()) {
			try {
				session = openSession();
				// Port 0 lets the system pick a free port; the proxy listens on loopback only,
				// with a backlog of 50.
				proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
				Thread acceptor = new Thread(this::accept, "ssh-socks-proxy");
				acceptor.setDaemon(true);
				acceptor.start();
			}
			catch (Exception e) {
				// A failure partway, for example after the session connected but before the socket
				// bound, closes whatever was opened, and the holder is not recorded.
				close();
				throw new TunnelException("SSH tunnel to " + info.getSshHost() + ":" + info.getSshPort() + " failed: " + e.getMessage(), e);
			}
		}
		holders.add(holder);
		int port = proxy.getLocalPort();
		// The endpoint captures the port number, so it keeps reporting that port after the proxy
		// closes.
		return () -> port;
	}

	/**
	 * Opens a tunnel of its own (an SSH session forwarding a local port) to one server, as the
	 * legacy shell needs: it cannot use the SOCKS proxy. Closing the tunnel ends its session.
	 */
	public t3.utils.ssh.SshTunnel openTunnel(String host, int port) throws TunnelException {
		// This method is not synchronized and not counted: each call opens its own session, which
		// only the returned tunnel's close ends.
		final Session tunnelSession;
		final int localPort;
		try {
			tunnelSession = openSession();
			// Local port 0 lets JSch bind a free port, and the call returns the port it bound.
			localPort = tunnelSession.setPortForwardingL("127.0.0.1", 0, host, port);
		}
		catch (Exception e) {
			throw new TunnelException("SSH tunnel to " + host + ":" + port + " through " + info.getSshHost() + " failed: " + e.getMessage(), e);
		}
		return new t3.utils.ssh.SshTunnel() {
			@Override
			public String getLocalHost() {
				return "127.0.0.1";
			}

			@Override
			public int getLocalPort() {
				return localPort;
			}

			@Override
			public String getRemoteHost() {
				return host;
			}

			@Override
			public int getRemotePort() {
				return port;
			}

			@Override
			public boolean isAlive() {
				return tunnelSession.isConnected();
			}

			@Override
			public void close() {
				tunnelSession.disconnect();
			}
		};
	}

	public synchronized void release(Object holder) {
		holders.remove(holder);
		// Releasing while other holders remain changes nothing; the last release closes the
		// session and the proxy.
		if (holders.isEmpty()) {
			close();
		}
	}

	private void close() {
		try {
			if (proxy != null) {
				// Closing the server socket makes accept throw, which ends the acceptor thread;
				// the proxy closes before the session so no new clients arrive while the session
				// ends.
				proxy.close();
			}
		}
		catch (IOException e) {
			Logger.debug(e, "Closing the SOCKS proxy failed");
		}
		if (session != null) {
			session.disconnect();
		}
		proxy = null;
		session = null;
	}

	private Session openSession() throws Exception {
		JSch jsch = new JSch();
		// The known-hosts file is created empty when missing, so JSch always has a file to read
		// host keys from and add them to.
		Path knownHosts = AppPaths.resolve(SshTunnel.KNOWN_HOSTS_FILE);
		if (!Files.exists(knownHosts)) {
			Files.createFile(knownHosts);
		}
		jsch.setKnownHosts(knownHosts.toString());
		String keyFile = info.getSshPrivateKeyFile();
		if (!Strings.isNullOrEmpty(keyFile)) {
			// A leading ~ becomes the user's home directory; quoteReplacement keeps backslashes or
			// dollar signs in that path, as on Windows, from being read as replacement syntax.
			String key = Paths.get(keyFile.replaceFirst("^~", java.util.regex.Matcher.quoteReplacement(System.getProperty("user.home")))).toString();
			// An empty passphrase means the key is loaded without one.
			if (info.getSshPassphrase().isEmpty()) {
				jsch.addIdentity(key);
			} else {
				jsch.addIdentity(key, info.getSshPassphrase().getValue());
			}
		}
		Session opened = jsch.getSession(info.getSshUserName(), info.getSshHost(), info.getSshPort());
		// A password is set only when one is given, so key-only logins send none.
		if (!info.getSshPassword().isEmpty()) {
			opened.setPassword(info.getSshPassword().getValue());
		}
		// With ask, an unknown host key is put to the FirstUseTrust user info rather than being
		// refused or accepted outright.
		opened.setConfig("StrictHostKeyChecking", "ask");
		opened.setUserInfo(new app.utils.connman.SshTunnel.FirstUseTrust());
		// The session sends a keep-alive every 30 seconds. The connect timeout is at least 5
		// seconds, so a configured 2000 ms becomes 5000.
		opened.setServerAliveInterval(30_000);
		opened.connect(Math.max(5_000, info.getConnectTimeoutMs()));
		return opened;
	}

	private void accept() {
		// The socket is read once into a local, so later changes to the field do not affect this
		// loop, which stops when its own socket closes.
		ServerSocket server = proxy;
		while (server != null && !server.isClosed()) {
			try {
				Socket client = server.accept();
				Thread handler = new Thread(() -> handle(client), "ssh-socks-connection");
				handler.setDaemon(true);
				handler.start();
			}
			catch (IOException e) {
				// Any accept failure, including the one caused by closing the socket, ends the
				// thread.
				return;
			}
		}
	}

	/** One SOCKS5 CONNECT: greeting, request, then the bytes both ways through a direct-tcpip channel. */
	private void handle(Socket client) {
		try (client) {
			DataInputStream in = new DataInputStream(client.getInputStream());
			OutputStream out = client.getOutputStream();
			// The SOCKS5 greeting is a version byte, then the count of offered methods, which are
			// skipped; the reply 5, 0 selects no authentication.
			in.readUnsignedByte();
			in.skipNBytes(in.readUnsignedByte());
			out.write(new byte[] { 5, 0 });
			// The request brings a version, the command, a reserved byte and the address type.
			in.readUnsignedByte();
			int command = in.readUnsignedByte();
			in.readUnsignedByte();
			int type = in.readUnsignedByte();
			String host;
			// Type 1 is IPv4 (4 bytes) and type 3 a domain name with a length byte; any other type
			// is read as 16-byte IPv6.
			if (type == 1) {
				byte[] address = in.readNBytes(4);
				host = InetAddress.getByAddress(address).getHostAddress();
			} else if (type == 3) {
				host = new String(in.readNBytes(in.readUnsignedByte()), StandardCharsets.US_ASCII);
			} else {
				host = InetAddress.getByAddress(in.readNBytes(16)).getHostAddress();
			}
			// The port follows as two bytes, high byte first.
			int port = in.readUnsignedShort();
			// Only CONNECT (1) is served; other commands get reply code 7, command not supported,
			// with a zero IPv4 address and port.
			if (command != 1) {
				out.write(new byte[] { 5, 7, 0, 1, 0, 0, 0, 0, 0, 0 });
				return;
			}
			// Uses the shared session as it is at the time of the call; the channel asks the SSH
			// server to connect to the requested host and port.
			ChannelDirectTCPIP channel = (ChannelDirectTCPIP) session.openChannel("direct-tcpip");
			channel.setHost(host);
			channel.setPort(port);
			InputStream fromServer = channel.getInputStream();
			OutputStream toServer = channel.getOutputStream();
			channel.connect(10_000);
			// The success reply carries address type IPv4 with a zero bound address and port, and
			// is sent only after the channel connected within 10 seconds.
			out.write(new byte[] { 5, 0, 0, 1, 0, 0, 0, 0, 0, 0 });
			// Client-to-server bytes are copied on their own thread while this thread copies
			// server-to-client. Whichever side ends first disconnects the channel, and leaving the
			// try closes the client socket.
			Thread upstream = new Thread(() -> {
				try {
					in.transferTo(toServer);
				}
				catch (IOException e) {
					Logger.trace(e);
				}
				channel.disconnect();
			}, "ssh-socks-upstream");
			upstream.setDaemon(true);
			upstream.start();
			fromServer.transferTo(out);
			channel.disconnect();
		}
		catch (Exception e) {
			// A failure before the reply leaves the client with no SOCKS error reply; the try
			// still closes its socket.
			Logger.debug(e, "SOCKS connection through SSH failed");
		}
	}
}
