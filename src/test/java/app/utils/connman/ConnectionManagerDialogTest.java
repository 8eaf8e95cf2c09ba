package app.utils.connman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.bwaldvogel.mongo.MongoServer;
import standin.MongoStandIn;

/**
 * The Connection Manager window and the connection editor: listing, filtering and connecting,
 * Test Connection on a wrong port, adding a replica member, export/import of saved connections
 * and which clipboard connection strings are offered, passwords left unread kept by Save.
 */
class ConnectionManagerDialogTest {

	private static MongoServer server;
	private static int port;

	@TempDir
	Path dir;
	private Display display;
	private Shell shell;
	private ConnectionRegistry registry;

	@BeforeAll
	static void startServer() {
		server = MongoStandIn.start(0);
		port = ((InetSocketAddress) server.getLocalAddress()).getPort();
	}

	@AfterAll
	static void stopServer() {
		server.shutdownNow();
	}

	@BeforeEach
	void setUp() {
		display = new Display();
		shell = new Shell(display);
		registry = new ConnectionRegistry(dir.resolve(ConnectionRegistry.FILE_NAME));
		ConnectionRegistry.register(registry);
	}

	@AfterEach
	void tearDown() {
		registry.closeAll();
		ConnectionRegistry.register(null);
		display.dispose();
	}

	@Test
	void managerListsFiltersAndConnectsTheSelectedConnection() {
		ConnectionInfo local = registry.addConnection(ConnectionInfo.standalone("Local stand-in", "127.0.0.1", port));
		registry.addConnection(ConnectionInfo.standalone("Remote", "db.example.net", 27017));
		ConnectionManagerDialog dialog = new ConnectionManagerDialog(shell, new ConnectionModel(registry));
		dialog.setBlockOnOpen(false);
		dialog.open();
		pumpUntil(() -> rows(dialog).size() == 2, "two rows");
		assertTrue(rows(dialog).get(0).contains("Local stand-in") && rows(dialog).get(1).contains("Remote"), rows(dialog).toString());

		// Typing in the filter keeps the matching row (by server here) and updates the count.
		find(dialog.connectionTree, Text.class, t -> true).setText("example.net");
		pumpUntil(() -> rows(dialog).size() == 1, "one filtered row");
		assertTrue(rows(dialog).get(0).contains("Remote"), rows(dialog).toString());
		assertEquals("1 match", find(dialog.connectionTree, Label.class, l -> l.getText().endsWith("match") || l.getText().endsWith("matches")).getText());
		find(dialog.connectionTree, Text.class, t -> true).setText("");
		pumpUntil(() -> rows(dialog).size() == 2, "rows back");

		dialog.selectConnections(List.of(local));
		pumpUntil(() -> dialog.connectionTree.getTree().getSelectionCount() == 1, "selection");
		dialog.connectSelected();
		pumpUntil(() -> dialog.getShell() == null, "dialog closed after connecting");
		assertNotNull(dialog.getConnection());
		assertEquals(1, registry.getActiveConnections().size());
		assertEquals(local.getId(), registry.getActiveConnections().get(0).getInfo().getId());
	}

	@Test
	void testConnectionOnAWrongPortShowsTheRefusedMessage() throws Exception {
		int closedPort;
		try (ServerSocket s = new ServerSocket(0)) {
			closedPort = s.getLocalPort();
		}
		ConnectionInfo wrong = ConnectionInfo.standalone("Wrong port", "127.0.0.1", closedPort);
		wrong.setServerSelectionTimeoutMs(2000);
		ConnectionDialog dialog = ConnectionDialog.forEditing(shell, wrong, registry);
		dialog.setBlockOnOpen(false);
		dialog.open();
		Button test = find(dialog.getShell(), Button.class, b -> b.getText().equals("Test Connection"));
		test.notifyListeners(SWT.Selection, new Event());
		assertFalse(test.isEnabled());

		pumpUntil(() -> progressLog().contains("the connection was refused"), "the refused message in the progress window");
		assertTrue(progressLog().contains("127.0.0.1:" + closedPort), progressLog());
		pumpUntil(test::isEnabled, "Test Connection enabled again");
		assertTrue(registry.getActiveConnections().isEmpty());
		assertTrue(registry.getConnections().isEmpty());
	}

	@Test
	void replicaMemberAddedInTheEditorIsInTheSavedConnectionString() {
		ConnectionInfo rs = ConnectionInfo.fromUri("mongodb://127.0.0.1:" + port + "/?replicaSet=rs0");
		rs.setName("Replica");
		ConnectionDialog dialog = ConnectionDialog.forEditing(shell, rs, registry);
		dialog.setBlockOnOpen(false);
		dialog.open();

		// The member window is modal: fill it in from the event loop it runs.
		display.timerExec(50, new Runnable() {
			@Override
			public void run() {
				Shell member = Arrays.stream(display.getShells()).filter(s -> s.getData() instanceof AddMemberDialog).findFirst().orElse(null);
				if (member == null) {
					display.timerExec(50, this);
					return;
				}
				List<Text> fields = all(member, Text.class, t -> true);
				fields.get(0).setText("127.0.0.2");
				fields.get(1).setText("27999");
				find(member, Button.class, b -> b.getText().equals("Add")).notifyListeners(SWT.Selection, new Event());
			}
		});
		find(dialog.getShell(), Button.class, b -> b.getText().startsWith("Add new member")).notifyListeners(SWT.Selection, new Event());
		find(dialog.getShell(), Button.class, b -> b.getText().equals("Save")).notifyListeners(SWT.Selection, new Event());

		ConnectionInfo saved = dialog.getSavedConnection();
		assertNotNull(saved);
		String uri = new ConnectionRegistry(registry.getFile()).findConnection(saved.getId()).getUri();
		assertTrue(uri.startsWith("mongodb://127.0.0.1:" + port + ",127.0.0.2:27999/") && uri.contains("replicaSet=rs0"), uri);
	}

	@Test
	void exportLeavesPasswordsOutAndClipboardOffersOnlyNewConnections() {
		ConnectionInfo local = ConnectionInfo.standalone("Local", "127.0.0.1", port);
		local.setAuthMechanism(AuthMechanism.SHA256);
		local.setUsername("sam");
		local.setPassword("s3cret");
		local.setSshPassword(Secret.of("tunnelpw"));
		registry.addConnection(local);

		String withoutPasswords = registry.exportConnections(List.of(local), false);
		assertFalse(withoutPasswords.contains("s3cret") || withoutPasswords.contains("tunnelpw"), withoutPasswords);
		List<ConnectionInfo> read = registry.readConnections(withoutPasswords);
		assertEquals(1, read.size());
		assertEquals("Local", read.get(0).getName());
		assertEquals(local.getUri(false), read.get(0).getUri(false));
		assertEquals("", read.get(0).getPassword().getValue());
		assertEquals("s3cret", registry.readConnections(registry.exportConnections(List.of(local), true)).get(0).getPassword().getValue());
		assertEquals("s3cret", registry.findConnection(local.getId()).getPassword().getValue());
		assertEquals(2, registry.readConnections("mongodb://h1:27017\nnot a connection string\nmongodb://h2:27018/?replicaSet=rs0").size());

		assertTrue(ShellWatcher.isKnown(ConnectionFormatter.parse("mongodb://sam:s3cret@127.0.0.1:" + port + "/?authMechanism=SCRAM-SHA-256").getKey()));
		assertFalse(ShellWatcher.isKnown(ConnectionFormatter.parse("mongodb://sam:s3cret@127.0.0.1:" + (port + 1) + "/?authMechanism=SCRAM-SHA-256").getKey()));
		assertFalse(ShellWatcher.isKnown(ConnectionFormatter.parse("mongodb://127.0.0.1:" + port).getKey()));
	}

	@Test
	void quickConnectShortcutAssignedFromTheMenuIsSaved() {
		ConnectionInfo local = registry.addConnection(ConnectionInfo.standalone("Local", "127.0.0.1", port));
		ConnectionManagerDialog dialog = new ConnectionManagerDialog(shell, new ConnectionModel(registry));
		dialog.setBlockOnOpen(false);
		dialog.open();
		pumpUntil(() -> rows(dialog).size() == 1, "one row");
		dialog.selectConnections(List.of(local));
		pumpUntil(() -> dialog.connectionTree.getTree().getSelectionCount() == 1, "selection");

		Menu menu = dialog.connectionTree.getTree().getMenu();
		menu.notifyListeners(SWT.Show, new Event());
		MenuItem assign = Arrays.stream(menu.getItems()).filter(m -> m.getText().startsWith("Assign quick connect")).findFirst().orElseThrow();
		MenuItem first = Arrays.stream(assign.getMenu().getItems()).filter(m -> m.getText().startsWith("Quick connect 1")).findFirst().orElseThrow();
		first.setSelection(true);
		first.notifyListeners(SWT.Selection, new Event());

		assertEquals(t3.utils.keys.ActionId.QUICK_CONNECT_1, new ConnectionRegistry(registry.getFile()).findConnection(local.getId()).getQuickConnectAction());
		dialog.close();
	}

	@Test
	void folderRenamedToAnotherCaseOfItsNameIsRenamed() {
		ConnectionFolder folder = registry.createFolder("Work", null);
		registry.addConnection(ConnectionInfo.standalone("Local", "127.0.0.1", port));
		ConnectionManagerDialog dialog = new ConnectionManagerDialog(shell, new ConnectionModel(registry));
		dialog.setBlockOnOpen(false);
		dialog.open();
		pumpUntil(() -> rows(dialog).size() == 2, "two rows");
		dialog.connectionTree.getTree().setSelection(Arrays.stream(dialog.connectionTree.getTree().getItems()).filter(i -> i.getText(0).equals("Work")).findFirst().orElseThrow());
		dialog.connectionTree.getTree().notifyListeners(SWT.Selection, new Event());

		// The rename window and any message after it are modal: answer them from their event loops.
		List<String> messages = new ArrayList<>();
		Runnable answer = new Runnable() {
			@Override
			public void run() {
				Shell rename = Arrays.stream(display.getShells()).filter(s -> !s.isDisposed() && s.isVisible() && s.getText().equals("Rename Connection Folder")).findFirst().orElse(null);
				if (rename != null) {
					List<Text> name = all(rename, Text.class, t -> t.getText().equals("Work"));
					if (name.isEmpty()) {
						messages.add(find(rename, Label.class, l -> l.getText().contains("already exists")).getText());
					} else {
						name.get(0).setText("WORK");
					}
					find(rename, Button.class, b -> b.getText().equals("OK")).notifyListeners(SWT.Selection, new Event());
				}
				display.timerExec(50, this);
			}
		};
		display.timerExec(50, answer);
		ToolItem edit = Arrays.stream(find(dialog.getShell(), ToolBar.class, t -> true).getItems()).filter(i -> i.getText().equals("&Edit")).findFirst().orElseThrow();
		edit.notifyListeners(SWT.Selection, new Event());
		display.timerExec(-1, answer);

		assertEquals(List.of(), messages);
		assertEquals("WORK", new ConnectionRegistry(registry.getFile()).getHandle(folder.getId()).getName());
		dialog.close();
	}

	@Test
	void importUriInTheEditorKeepsTheSshTunnelTypedBefore() {
		ConnectionDialog dialog = ConnectionDialog.forEditing(shell, null, registry);
		dialog.setBlockOnOpen(false);
		dialog.open();
		Button ssh = find(dialog.getShell(), Button.class, b -> b.getText().equals("Connect through an SSH tunnel"));
		ssh.setSelection(true);
		ssh.notifyListeners(SWT.Selection, new Event());
		field(dialog.getShell(), "SSH host:").setText("bastion.example.net");
		field(dialog.getShell(), "SSH user:").setText("tunnel");

		// The URI window is modal: fill it in from the event loop it runs.
		display.timerExec(50, new Runnable() {
			@Override
			public void run() {
				Shell uri = Arrays.stream(display.getShells()).filter(s -> !s.isDisposed() && s.isVisible() && s.getText().equals("Import URI")).findFirst().orElse(null);
				if (uri == null) {
					display.timerExec(50, this);
					return;
				}
				find(uri, Text.class, t -> true).setText("mongodb://127.0.0.1:" + port + "/shop");
				find(uri, Button.class, b -> b.getText().equals("OK")).notifyListeners(SWT.Selection, new Event());
			}
		});
		find(dialog.getShell(), Button.class, b -> b.getText().equals("Import URI...")).notifyListeners(SWT.Selection, new Event());
		find(dialog.getShell(), Button.class, b -> b.getText().equals("Save")).notifyListeners(SWT.Selection, new Event());

		ConnectionInfo saved = new ConnectionRegistry(registry.getFile()).findConnection(dialog.getSavedConnection().getId());
		assertEquals("shop", saved.getDefaultDatabase());
		assertTrue(saved.isSshEnabled());
		assertEquals("bastion.example.net", saved.getSshHost());
		assertEquals("tunnel", saved.getSshUserName());
	}

	@Test
	void importUriInTheEditorAppliesToAReplicaSetWithNoMemberYet() {
		ConnectionDialog dialog = ConnectionDialog.forEditing(shell, null, registry);
		dialog.setBlockOnOpen(false);
		dialog.open();
		Combo type = find(dialog.getShell(), Combo.class, c -> c.indexOf(ServerType.REPLICA_SET.getDescription()) >= 0);
		type.select(type.indexOf(ServerType.REPLICA_SET.getDescription()));
		type.notifyListeners(SWT.Selection, new Event());

		// The URI window and any message after it are modal: answer them from their event loops.
		List<String> messages = new ArrayList<>();
		Runnable answer = new Runnable() {
			@Override
			public void run() {
				for (Shell s : display.getShells()) {
					if (s.isDisposed() || !s.isVisible() || s == shell || s == dialog.getShell()) {
						continue;
					}
					if (s.getData() instanceof InputDialog) {
						find(s, Text.class, t -> true).setText("mongodb://127.0.0.1:" + port + "/shop");
						find(s, Button.class, b -> b.getText().equals("OK")).notifyListeners(SWT.Selection, new Event());
					} else {
						messages.add(s.getText());
						s.close();
					}
				}
				display.timerExec(50, this);
			}
		};
		display.timerExec(50, answer);
		find(dialog.getShell(), Button.class, b -> b.getText().equals("Import URI...")).notifyListeners(SWT.Selection, new Event());
		display.timerExec(-1, answer);

		assertEquals(List.of(), messages);
		assertEquals(ServerType.STANDALONE.getDescription(), type.getText());
		assertEquals("shop", field(dialog.getShell(), "Default database:").getText());
		dialog.close();
	}

	@Test
	void passwordsUnreadUnderTheCurrentKeyStoreAreKeptWhenTheEditorSaves() {
		t3.utils.ai.PasswordVault original = t3.utils.ai.PasswordVault.getCurrent();
		t3.utils.ai.PasswordVault master = t3.utils.ai.PasswordVault.fromPassword("pw".toCharArray());
		try {
			t3.utils.ai.PasswordVault.setCurrent(master);
			ConnectionInfo info = ConnectionInfo.standalone("C1", "127.0.0.1", port);
			info.setPassword("s3cret");
			info.setSshPassword(Secret.of("secretpw"));
			registry.addConnection(info);
			// A start where the master password was not given: the editor shows them empty, and Save keeps them.
			t3.utils.ai.PasswordVault.setCurrent(original);
			registry.load();
			ConnectionDialog dialog = ConnectionDialog.forEditing(shell, registry.findConnection(info.getId()), registry);
			dialog.setBlockOnOpen(false);
			dialog.open();
			find(dialog.getShell(), Button.class, b -> b.getText().equals("Save")).notifyListeners(SWT.Selection, new Event());
			assertNotNull(dialog.getSavedConnection());

			t3.utils.ai.PasswordVault.setCurrent(master);
			ConnectionInfo reread = new ConnectionRegistry(registry.getFile()).findConnection(info.getId());
			assertEquals("s3cret", reread.getPassword().getValue());
			assertEquals("secretpw", reread.getSshPassword().getValue());
		} finally {
			t3.utils.ai.PasswordVault.setCurrent(original);
		}
	}

	// ---------------------------------------------------------------- helpers

	private void pumpUntil(BooleanSupplier condition, String what) {
		long end = System.currentTimeMillis() + 20_000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("Timed out waiting for " + what);
			}
			if (!display.readAndDispatch()) {
				display.timerExec(20, () -> { });
				display.sleep();
			}
		}
	}

	private static List<String> rows(ConnectionManagerDialog dialog) {
		List<String> rows = new ArrayList<>();
		for (TreeItem item : dialog.connectionTree.getTree().getItems()) {
			rows.add(item.getText(0) + " " + item.getText(1));
		}
		return rows;
	}

	/** The log of the open "Testing connection" progress window, or "". */
	private String progressLog() {
		for (Shell s : display.getShells()) {
			if (!s.isDisposed() && "Testing connection".equals(s.getText())) {
				List<Text> texts = all(s, Text.class, t -> true);
				return texts.isEmpty() ? "" : texts.get(0).getText();
			}
		}
		return "";
	}

	/** The text field after the label {@code label}. */
	private static Text field(Composite root, String label) {
		Label l = find(root, Label.class, x -> x.getText().equals(label));
		List<Control> siblings = Arrays.asList(l.getParent().getChildren());
		return (Text) siblings.get(siblings.indexOf(l) + 1);
	}

	private static <T extends Control> T find(Composite root, Class<T> type, Predicate<T> match) {
		List<T> found = all(root, type, match);
		if (found.isEmpty()) {
			throw new AssertionError("No " + type.getSimpleName() + " found");
		}
		return found.get(0);
	}

	private static <T extends Control> List<T> all(Composite root, Class<T> type, Predicate<T> match) {
		List<T> found = new ArrayList<>();
		for (Control c : root.getChildren()) {
			if (type.isInstance(c) && match.test(type.cast(c))) {
				found.add(type.cast(c));
			}
			if (c instanceof Composite) {
				found.addAll(all((Composite) c, type, match));
			}
		}
		return found;
	}
}
