package app.utils.connman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.bson.Document;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.ConnectionString;
import com.mongodb.MongoClientSettings;
import com.mongodb.MongoCredential;

import de.bwaldvogel.mongo.MongoServer;
import standin.MongoStandIn;
import t3.common.oidc.MongoOidcCallback;

/**
 * Saved connections: connection strings read into a connection and built back for the driver for
 * each auth mechanism, connecting to the stand-in (and the program's error for a refused or
 * incomplete one), and the saved connections and folders surviving a restart.
 */
class ConnectionsTest {

	private static MongoServer server;
	private static int port;

	@TempDir
	Path dir;

	@BeforeAll
	static void startServer() {
		server = MongoStandIn.start(0);
		port = ((InetSocketAddress) server.getLocalAddress()).getPort();
	}

	@AfterAll
	static void stopServer() {
		server.shutdownNow();
	}

	@Test
	void uriIsReadAndBuiltForEachAuthMechanism() throws Exception {
		Map<String, AuthMechanism> uris = Map.of(
				"mongodb://al%40ce:p%40ss%3Aw%2Brd@h1:27017,h2:27018/shop?replicaSet=rs0&authMechanism=SCRAM-SHA-256&authSource=admin", AuthMechanism.SHA256,
				"mongodb://bob:pw@h1/?authMechanism=SCRAM-SHA-1&authSource=shop", AuthMechanism.SHA1,
				"mongodb://CN%3Dclient%2COU%3Dapps@h1/?authMechanism=MONGODB-X509&tls=true", AuthMechanism.X509,
				"mongodb://user%40REALM.ORG:pw@h1/?authMechanism=GSSAPI&authMechanismProperties=SERVICE_NAME:other", AuthMechanism.KERBEROS,
				"mongodb://ldapuser:pw@h1/?authMechanism=PLAIN&authSource=%24external", AuthMechanism.LDAP,
				"mongodb://AKIDEXAMPLE:se%2Fcret@h1/?authMechanism=MONGODB-AWS&authMechanismProperties=AWS_SESSION_TOKEN:IQo%2Bb3/Jp%3D", AuthMechanism.MONGODB_AWS,
				"mongodb://h1/?authMechanism=MONGODB-OIDC", AuthMechanism.OIDC);
		for (Map.Entry<String, AuthMechanism> e : uris.entrySet()) {
			MongoClientSettings expected = MongoClientSettings.builder().applyConnectionString(new ConnectionString(e.getKey())).build();
			ConnectionInfo info = ConnectionInfo.fromUri(e.getKey());
			assertEquals(e.getValue(), info.getAuthMechanism(), e.getKey());
			MongoClientSettings built = MongoSettingsBuilder.build(info);
			String context = e.getKey() + " -> " + info.getUri();
			if (e.getValue() == AuthMechanism.OIDC) {
				// The database sign-in runs through the program's own browser flow.
				assertEquals(expected.getCredential().getSource(), built.getCredential().getSource(), context);
				assertTrue(built.getCredential().getMechanismProperty(MongoCredential.OIDC_HUMAN_CALLBACK_KEY, null) instanceof MongoOidcCallback, context);
			} else {
				assertEquals(expected.getCredential(), built.getCredential(), context);
			}
			assertEquals(expected.getClusterSettings().getHosts(), built.getClusterSettings().getHosts(), context);
			assertEquals(expected.getClusterSettings().getRequiredReplicaSetName(), built.getClusterSettings().getRequiredReplicaSetName(), context);
			assertEquals(expected.getSslSettings().isEnabled(), built.getSslSettings().isEnabled(), context);
		}
		ConnectionInfo plain = ConnectionInfo.fromUri("mongodb://sam:secret@db.example.net:27019/app");
		assertEquals(AuthMechanism.SHA256, plain.getAuthMechanism());
		assertEquals("app", plain.getAuthSource());
		assertEquals(ServerType.STANDALONE, plain.getServerType());
		assertTrue(plain.getUri(true).contains("sam:secret@"));
		assertFalse(plain.getUri(false).contains("secret"));
		ConnectionInfo srv = ConnectionInfo.fromUri("mongodb+srv://cluster0.example.net/");
		assertEquals(ServerType.DNS_SEEDLIST, srv.getServerType());
		assertTrue(srv.getUri().startsWith("mongodb+srv://cluster0.example.net/?") && srv.isTlsEnabled(), srv.getUri());
		assertThrows(IllegalArgumentException.class, () -> ConnectionInfo.fromUri("http://h1"));
	}

	@Test
	void connectsToTheServerAndReportsRefusedAndIncompleteConnects() throws Exception {
		ConnectionRegistry registry = new ConnectionRegistry(dir.resolve(ConnectionRegistry.FILE_NAME));
		ConnectionInfo info = registry.addConnection(ConnectionInfo.standalone("Local", "127.0.0.1", port));
		Connection2 connection = registry.connect(info, ConnectionAction.CONNECT, null).get(20, TimeUnit.SECONDS);
		try {
			connection.getClient().getDatabase("shop").getCollection("orders").insertOne(new Document("n", 1));
			assertTrue(connection.getDatabaseNames().contains("shop"));
			assertEquals(List.of("orders"), connection.getCollectionNames("shop", false, false));
			assertSame(connection, registry.getConnection(info.getId()));
			assertTrue(new ConnectionRegistry(registry.getFile()).findConnection(info.getId()).getLastConnected() > 0);
			assertTrue(connection.getServerVersion().getMajor() > 0);
		} finally {
			registry.disconnect(info.getId());
		}
		assertFalse(connection.isConnected());
		assertNull(registry.getConnection(info.getId()));

		int closedPort;
		try (ServerSocket s = new ServerSocket(0)) {
			closedPort = s.getLocalPort();
		}
		ConnectionInfo wrong = ConnectionInfo.standalone("Wrong port", "127.0.0.1", closedPort);
		wrong.setServerSelectionTimeoutMs(2000);
		ExecutionException refused = assertThrows(ExecutionException.class,
				() -> registry.connect(wrong, ConnectionAction.TEST_CONNECTION, null).get(20, TimeUnit.SECONDS));
		assertInstanceOf(ConnectionException.class, refused.getCause());
		assertTrue(refused.getCause().getMessage().contains("connection was refused"), refused.getCause().getMessage());

		ConnectionInfo noUser = ConnectionInfo.standalone("No user", "127.0.0.1", port);
		noUser.setAuthMechanism(AuthMechanism.SHA256);
		ExecutionException incomplete = assertThrows(ExecutionException.class,
				() -> registry.connect(noUser, ConnectionAction.CONNECT, null).get(20, TimeUnit.SECONDS));
		assertTrue(incomplete.getCause().getMessage().contains("a user name is needed"), incomplete.getCause().getMessage());
		assertTrue(registry.getActiveConnections().isEmpty());
	}

	@Test
	void savedConnectionsAndFoldersSurviveARestart() {
		Path file = dir.resolve("settings").resolve(ConnectionRegistry.FILE_NAME);
		ConnectionRegistry registry = new ConnectionRegistry(file);
		ConnectionInfo byForm = ConnectionInfo.standalone("By form", "127.0.0.1", port);
		byForm.setAuthMechanism(AuthMechanism.SHA1);
		byForm.setUsername("alice");
		byForm.setPassword("s3cret");
		registry.addConnection(byForm);
		ConnectionInfo byUri = registry.createConnection("By URI", "mongodb://h1:27017,h2:27018/?replicaSet=rs0&readPreference=secondary");
		ConnectionFolder folder = registry.createFolder("Work", null);
		ConnectionFolder sub = registry.createFolder("Sub", folder.getId());
		registry.move(byUri.getId(), sub.getId());

		ConnectionRegistry restarted = new ConnectionRegistry(file);
		assertEquals(List.of("By form", "By URI"), restarted.getConnections().stream().map(ConnectionInfo::getName).toList());
		ConnectionInfo form = restarted.findConnection(byForm.getId());
		assertEquals("s3cret", form.getPassword().getValue());
		assertEquals(byForm.getUri(), form.getUri());
		ConnectionInfo uri = restarted.findConnection(byUri.getId());
		assertEquals(byUri.getUri(), uri.getUri());
		assertEquals(ReadPreferenceMode.SECONDARY, uri.getReadPreference());
		assertEquals(List.of(uri), restarted.getChildren(sub.getId()));
		assertEquals(List.of("Work"), restarted.getChildren(null).stream().filter(ConnectionHandle::isFolder).map(ConnectionHandle::getName).toList());

		restarted.deleteFolder(sub.getId());
		restarted.deleteConnection(byForm.getId());
		ConnectionRegistry again = new ConnectionRegistry(file);
		assertEquals(folder.getId(), again.findConnection(byUri.getId()).getFolderId());
		assertNull(again.findConnection(byForm.getId()));
		assertNotNull(again.getHandle(folder.getId()));
	}

	@Test
	void anUnreadableFileIsKeptBeforeTheNextSaveWritesOverIt() throws Exception {
		Path file = dir.resolve("settings").resolve(ConnectionRegistry.FILE_NAME);
		new ConnectionRegistry(file).addConnection(ConnectionInfo.standalone("Saved", "127.0.0.1", port));
		String saved = Files.readString(file);
		String cut = saved.substring(0, saved.length() / 2);
		Files.writeString(file, cut);

		ConnectionRegistry restarted = new ConnectionRegistry(file);
		assertTrue(restarted.getConnections().isEmpty());
		restarted.addConnection(ConnectionInfo.standalone("New", "127.0.0.1", port));
		List<Path> kept;
		try (var files = Files.list(file.getParent())) {
			kept = files.filter(f -> !f.equals(file)).toList();
		}
		assertEquals(1, kept.size(), kept.toString());
		assertEquals(cut, Files.readString(kept.get(0)));
	}

	/**
	 * Saved passwords are written under the current vault, a switch of the key store writes them under the new one, and
	 * one that cannot be read is written back as it was saved.
	 */
	@Test
	void savedPasswordsAreKeptUnderTheCurrentVaultAndConvertedOnASwitch() throws Exception {
		Path file = dir.resolve("settings").resolve(ConnectionRegistry.FILE_NAME);
		ConnectionRegistry registry = new ConnectionRegistry(file);
		ConnectionRegistry previous = ConnectionRegistry.getInstance();
		ConnectionRegistry.register(registry);
		t3.utils.ai.PasswordVault original = t3.utils.ai.PasswordVault.getCurrent();
		try {
			ConnectionInfo info = ConnectionInfo.standalone("tunnelled", "127.0.0.1", port);
			info.setPassword("s3cret");
			info.setSshPassword(Secret.of("secretpw"));
			registry.addConnection(info);
			String saved = java.nio.file.Files.readString(file);
			assertFalse(saved.contains("s3cret") || saved.contains("secretpw"), saved);
			// The Quickstart page's switch to a master password, as OnboardingTab.convertPasswords makes it.
			t3.utils.ai.PasswordVault master = t3.utils.ai.PasswordVault.fromPassword("pw".toCharArray());
			new t3.utils.connman.files.ConnectionFileStore(false).convertPasswords(original, master);
			// A start where the master password was not given reads them empty; its next save keeps them as saved, and a
			// password typed then does not keep the master password from reading them all at the next start.
			ConnectionRegistry locked = new ConnectionRegistry(file);
			locked.findConnection(info.getId()).setProxyPassword(Secret.of("newpw-9"));
			locked.save();
			t3.utils.ai.PasswordVault.setCurrent(master);
			ConnectionRegistry restarted = new ConnectionRegistry(file);
			assertFalse(restarted.hasUnreadPasswords());
			ConnectionInfo reread = restarted.findConnection(info.getId());
			assertEquals("s3cret", reread.getPassword().getValue());
			assertEquals("secretpw", reread.getSshPassword().getValue());
			assertEquals("newpw-9", reread.getProxyPassword().getValue());
		} finally {
			t3.utils.ai.PasswordVault.setCurrent(original);
			ConnectionRegistry.register(previous);
		}
	}
}
