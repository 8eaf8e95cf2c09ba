/*
 * Tests user and role management against a local Mongo server. AccessCommands is used directly,
 * given a supplier that returns the open connection's client. The UserTabView and TableView tabs
 * are opened in the base class's window. For dialogs, a display timer re-arms itself every 50 ms
 * until the dialog and the control it needs exist, then edits the dialog and presses OK or closes
 * it. The tab method that opens the dialog is called after the timer is set, because it returns
 * only once the dialog has closed.
 */
package t3.eldanex.gui.access;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import com.mongodb.MongoCommandException;

import app.utils.connman.Connection2;
import app.utils.connman.ConnectionAction;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionRegistry;
import de.bwaldvogel.mongo.MongoServer;
import standin.MongoStandIn;
import t3.utils.data.model.RoleEntry;
import t3.utils.data.model.UserEntry;

/** The users tab's commands on an open connection: create, list, grant, revoke and drop a user. */
class AccessCommandsTest extends t3.eldanex.gui.server.ServerViewsTestBase {

	@Test
	void createsListsChangesAndDropsAUser() throws Exception {
		MongoServer server = MongoStandIn.start(0);
		ConnectionRegistry registry = new ConnectionRegistry(dir.resolve(ConnectionRegistry.FILE_NAME));
		try {
			int port = ((InetSocketAddress) server.getLocalAddress()).getPort();
			ConnectionInfo info = registry.addConnection(ConnectionInfo.standalone("Local", "127.0.0.1", port));
			registry.connect(info, ConnectionAction.CONNECT, null).get(20, TimeUnit.SECONDS);
			// The supplier is asked on every command, so after disconnect it returns null and the
			// commands fail with IllegalStateException.
			AccessCommands commands = new AccessCommands(() -> {
				Connection2 open = registry.getConnection(info.getId());
				return open == null ? null : open.getClient();
			});

			UserEntry alice = new UserEntry("alice", "shop");
			alice.setPassword("pw".toCharArray());
			alice.getRoles().add(new RoleEntry("read", "shop"));
			commands.createUser(alice);
			List<UserEntry> users = commands.listUsers("shop", false);
			assertEquals(List.of(alice), users);
			// Each role is shown as role@database.
			assertEquals("read@shop", users.get(0).getRolesText());

			// readWrite and clusterMonitor@admin are granted, then read is revoked, which leaves
			// the two granted roles in grant order.
			commands.grantRolesToUser(alice, List.of(new RoleEntry("readWrite", "shop"), new RoleEntry("clusterMonitor", "admin")));
			commands.revokeRolesFromUser(alice, List.of(new RoleEntry("read", "shop")));
			assertEquals("readWrite@shop, clusterMonitor@admin", commands.getUser("shop", "alice").getRolesText());
			assertTrue(commands.listUsers("shop", true).contains(alice));

			commands.dropUser("shop", "alice");
			assertTrue(commands.listUsers("shop", false).isEmpty());
			assertNull(commands.getUser("shop", "alice"));
			// Dropping a user that no longer exists raises the server's command error, whose code
			// is checked.
			MongoCommandException missing = assertThrows(MongoCommandException.class, () -> commands.dropUser("shop", "alice"));
			assertEquals(11, missing.getErrorCode());

			registry.disconnect(info.getId());
			assertThrows(IllegalStateException.class, () -> commands.listUsers("shop", false));
		} finally {
			registry.closeAll();
			server.shutdownNow();
		}
	}

	@Test
	void usersAndRolesToolBarsNameTheirItems() {
		UserTabView[] users = new UserTabView[1];
		TableView[] roles = new TableView[1];
		window.openTab("Users: shop", folder -> users[0] = new UserTabView(folder, connection, "shop"));
		window.openTab("Roles: shop", folder -> roles[0] = new TableView(folder, connection, "shop"));
		// Both tabs load asynchronously, and their status label starts with Loading until the load
		// is done.
		await(() -> !status(users[0]).startsWith("Loading") && !status(roles[0]).startsWith("Loading"));
		assertEquals("[Add User..., Edit..., Drop, Grant Roles..., Refresh]", names(users[0]));
		assertEquals("[Add Role..., Edit..., Remove, Refresh, Built-in roles]", names(roles[0]));
	}

	@Test
	void pastingACopiedRoleTwiceMovesItsPrivilegesToEachDatabase() {
		// Creates role auditor in shop with find on shop.orders, so the copy has a privilege tied
		// to a database.
		connection.getClient().getDatabase("shop").runCommand(new org.bson.Document("createRole", "auditor").append("privileges",
				List.of(new org.bson.Document("resource", new org.bson.Document("db", "shop").append("collection", "orders"))
						.append("actions", List.of("find")))).append("roles", List.of()));
		TableView[] tabs = new TableView[3];
		String[] databases = { "shop", "b", "c" };
		for (int i = 0; i < 3; i++) {
			int index = i;
			window.openTab("Roles: " + databases[i], folder -> tabs[index] = new TableView(folder, connection, databases[index]));
		}
		// Waits until the shop tab has loaded the role before selecting it.
		await(() -> tabs[0].getRoles().size() == 1);
		tabs[0].roleViewer.setSelection(new org.eclipse.jface.viewers.StructuredSelection(tabs[0].getRoles().get(0)));
		// One copy is pasted into b and then into c; each paste is awaited before the next starts.
		tabs[0].copySelected();
		tabs[1].pasteRoles();
		await(() -> tabs[1].getRoles().size() == 1 && !status(tabs[1]).startsWith("Loading"));
		tabs[2].pasteRoles();
		await(() -> tabs[2].getRoles().size() == 1 && !status(tabs[2]).startsWith("Loading"));
		// The pasted privilege names the database it was pasted into, while the original in shop
		// keeps shop.orders.
		assertEquals("c.orders: find", tabs[2].getRoles().get(0).getPrivilegeSummary());
		assertEquals("shop.orders: find", tabs[0].getRoles().get(0).getPrivilegeSummary());
	}

	@Test
	void grantRolesRevokesARoleGrantedSinceTheTabListedTheUser() {
		com.mongodb.client.MongoDatabase shop = connection.getClient().getDatabase("shop");
		// The user exists on the server before the tab opens, so the tab lists alice with read
		// only.
		shop.runCommand(new org.bson.Document("createUser", "alice").append("pwd", "pw").append("roles", List.of("read")));
		UserTabView[] tab = new UserTabView[1];
		window.openTab("Users: shop", folder -> tab[0] = new UserTabView(folder, connection, "shop"));
		await(() -> tab[0].getUsers().size() == 1);
		// readWrite is granted after the tab listed alice, so the tab's copy of the user lacks it.
		shop.runCommand(new org.bson.Document("grantRolesToUser", "alice").append("roles", List.of("readWrite")));
		tab[0].viewer.setSelection(new org.eclipse.jface.viewers.StructuredSelection(tab[0].getUsers().get(0)));
		// The dialog shows the roles the server holds now; the user unchecks readWrite and presses OK.
		display.timerExec(50, new Runnable() {
			public void run() {
				org.eclipse.swt.widgets.Shell dialog = java.util.Arrays.stream(display.getShells())
						.filter(s -> s.getText().equals("Roles of alice@shop")).findFirst().orElse(null);
				org.eclipse.swt.widgets.TableItem readWrite = dialog == null ? null : java.util.Arrays.stream(first(dialog, org.eclipse.swt.widgets.Table.class, t -> true).getItems())
						.filter(i -> i.getText(0).equals("readWrite") && i.getChecked()).findFirst().orElse(null);
				if (readWrite == null) {
					display.timerExec(50, this);
					return;
				}
				readWrite.setChecked(false);
				org.eclipse.swt.widgets.Event check = new org.eclipse.swt.widgets.Event();
				check.item = readWrite;
				check.detail = org.eclipse.swt.SWT.CHECK;
				// setChecked sends no event, so a Selection event with detail CHECK and the item
				// is sent by hand for the dialog to register the change.
				readWrite.getParent().notifyListeners(org.eclipse.swt.SWT.Selection, check);
				first(dialog, org.eclipse.swt.widgets.Button.class, b -> b.getText().equals("OK")).notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
			}
		});
		tab[0].grantRoles();
		// Only read remains, so saving revoked readWrite although the tab never listed it; the
		// status ends with the database name once the tab has reloaded.
		await(() -> tab[0].commands.getUser("shop", "alice").getRolesText().equals("read@shop") && status(tab[0]).endsWith("shop"));
	}

	@Test
	void editUserKeepsA64BitNumberInTheCustomData() {
		com.mongodb.client.MongoDatabase shop = connection.getClient().getDatabase("shop");
		// customData holds n as a 64-bit long.
		shop.runCommand(new org.bson.Document("createUser", "alice").append("pwd", "pw").append("roles", List.of("read"))
				.append("customData", new org.bson.Document("n", 5L)));
		UserTabView[] tab = new UserTabView[1];
		window.openTab("Users: shop", folder -> tab[0] = new UserTabView(folder, connection, "shop"));
		await(() -> tab[0].getUsers().size() == 1);
		tab[0].viewer.setSelection(new org.eclipse.jface.viewers.StructuredSelection(tab[0].getUsers().get(0)));
		// The user adds a field in front of the custom data as the dialog shows it and presses OK.
		display.timerExec(50, new Runnable() {
			public void run() {
				org.eclipse.swt.widgets.Shell dialog = java.util.Arrays.stream(display.getShells())
						.filter(s -> s.getText().equals("Edit User alice@shop")).findFirst().orElse(null);
				org.eclipse.swt.widgets.Text data = dialog == null ? null
						: first(dialog, org.eclipse.swt.widgets.Text.class, t -> t.getText().startsWith("{"));
				if (data == null) {
					display.timerExec(50, this);
					return;
				}
				// Replacing the opening brace puts m before the existing fields and keeps the rest
				// of the dialog's text, including its form of n.
				data.setText("{ \"m\" : 1, " + data.getText().substring(1));
				first(dialog, org.eclipse.swt.widgets.Button.class, b -> b.getText().equals("OK")).notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
			}
		});
		tab[0].editSelected();
		await(() -> tab[0].commands.getUser("shop", "alice").getCustomData().containsKey("m") && status(tab[0]).endsWith("shop"));
		// n is still the Long 5 after the edit, not an int.
		assertEquals(5L, tab[0].commands.getUser("shop", "alice").getCustomData().get("n"));
	}

	@Test
	void editUserSaysCustomDataThatIsAnArrayIsNotAJsonDocument() {
		connection.getClient().getDatabase("shop").runCommand(new org.bson.Document("createUser", "alice").append("pwd", "pw").append("roles", List.of("read")));
		UserTabView[] tab = new UserTabView[1];
		window.openTab("Users: shop", folder -> tab[0] = new UserTabView(folder, connection, "shop"));
		await(() -> tab[0].getUsers().size() == 1);
		tab[0].viewer.setSelection(new org.eclipse.jface.viewers.StructuredSelection(tab[0].getUsers().get(0)));
		// The user types an array as the custom data; the dialog says why OK is off, and the user cancels.
		String[] shown = new String[1];
		boolean[] okEnabled = new boolean[1];
		display.timerExec(50, new Runnable() {
			public void run() {
				org.eclipse.swt.widgets.Shell dialog = java.util.Arrays.stream(display.getShells())
						.filter(s -> s.getText().equals("Edit User alice@shop")).findFirst().orElse(null);
				org.eclipse.swt.widgets.Text data = dialog == null ? null
						: first(dialog, org.eclipse.swt.widgets.Text.class, t -> (t.getStyle() & org.eclipse.swt.SWT.MULTI) != 0);
				if (data == null) {
					display.timerExec(50, this);
					return;
				}
				// The dialog is closed in finally, so editSelected returns even if a lookup below
				// fails.
				try {
					data.setText("[1, 2]");
					org.eclipse.swt.widgets.Label message = first(dialog, org.eclipse.swt.widgets.Label.class, l -> l.getText().contains("custom data"));
					shown[0] = message == null ? null : message.getText();
					okEnabled[0] = first(dialog, org.eclipse.swt.widgets.Button.class, b -> b.getText().equals("OK")).getEnabled();
				} finally {
					dialog.close();
				}
			}
		});
		tab[0].editSelected();
		assertEquals("The custom data is not a JSON document.", shown[0]);
		// The OK button is disabled while the custom data is an array.
		assertTrue(!okEnabled[0]);
	}

	/**
	 * Depth-first search of the widget tree; the predicate is tried only on controls of the given
	 * type, and the first match or null is returned.
	 */
	private static <T> T first(org.eclipse.swt.widgets.Composite root, Class<T> type, java.util.function.Predicate<T> match) {
		for (org.eclipse.swt.widgets.Control child : root.getChildren()) {
			T found = type.isInstance(child) && match.test(type.cast(child)) ? type.cast(child)
					: child instanceof org.eclipse.swt.widgets.Composite c ? first(c, type, match) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Relies on the status label being the view's second child.
	 */
	private static String status(org.eclipse.swt.widgets.Composite view) {
		return ((org.eclipse.swt.widgets.Label) view.getChildren()[1]).getText();
	}

	/** The texts of the tab's tool bar items (no icon file ships, so the icons are blank). */
	private static String names(org.eclipse.swt.widgets.Composite view) {
		// Relies on the tool bar being the view's first child.
		return java.util.Arrays.stream(((org.eclipse.swt.widgets.ToolBar) view.getChildren()[0]).getItems())
				.map(org.eclipse.swt.widgets.ToolItem::getText).toList().toString();
	}
}
