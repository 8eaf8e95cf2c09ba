/*
 * Drives the folder-sharing wizards and the Connection Manager through their SWT widgets against a
 * local team-sharing server, then checks what that server recorded. start() saves an account store
 * with an email and access token under a temporary home. It registers the same token with the
 * server, points InvitationRepository at the server's URL and installs a connection registry
 * holding one connection. All of this is static and shared by every test, so folders created by
 * one test stay on the server. Tests either open a dialog without blocking or script a blocking
 * one through asyncExec, then pump events with waitFor until the widgets they need appear. The
 * helpers find visible controls, fire Selection on buttons and check boxes, and read the
 * SharedEntry stored as each row's data.
 */
package t3.sharing.roles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Rectangle;

import app.connections.tree.ConnectionNode;
import app.connections.tree.SavedQueryNode;
import t3.eldanex.gui.store.BookmarkStore;
import t3.utils.query.QueryModel;
import org.junit.jupiter.api.io.TempDir;

import app.utils.connman.ConnectionFolder;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionManagerDialog;
import app.utils.connman.ConnectionModel;
import app.utils.connman.ConnectionRegistry;
import de.bwaldvogel.mongo.MongoServer;
import standin.MongoStandIn;
import standin.TeamSharingStandIn;
import t3.connections.model.sharing.NewSharedFolderAction;
import t3.sharing.Permission;
import t3.sharing.ShareRole;
import t3.sharing.ShareTarget;
import t3.sharing.ShareType;
import t3.sharing.SharedResource;
import t3.sharing.api.InvitationRepository;
import t3.sharing.shares.ShareCache;
import t3.utils.gui.wizard.WizardDialog;
import t3.utils.store.ManagedPropertyStore;
import t3.utils.store.PropertyStore;
import t3.utils.store.StoreFormat;

/**
 * Shared folders behind the team-sharing check (as after "New shared folder" in the Connection
 * Manager passed it), against the team-sharing stand-in.
 */
class SharedFolderTest {

	@TempDir
	static Path home;
	private static TeamSharingStandIn server;
	private static Display display;

	@BeforeAll
	static void start() throws Exception {
		// The home is set before the account store below is saved.
		System.setProperty("mongoclient.home", home.toString());
		ManagedPropertyStore account = ManagedPropertyStore.createFromString(PropertyStore.ofMap(new HashMap<>()),
				StoreFormat.xmlFile(), "account_store", false);
		// The token saved here is the one registered with the server below, so the sharing calls
		// in these tests act as this account, which is why it shows as ADMIN in every folder.
		account.putString("email", "ann@example.com");
		account.putString("access_token", "ann-token");
		account.save();
		// Port 0 lets the server take any free port; getBaseUrl then carries the port it actually
		// got.
		server = TeamSharingStandIn.start(0);
		server.addUser("ann-token", "ann@example.com", "Ann Lee");
		// Every InvitationRepository call in the tests goes to this server; stop() clears the
		// property again.
		System.setProperty(InvitationRepository.URL_PROPERTY, server.getBaseUrl());
		ConnectionRegistry registry = new ConnectionRegistry(home.resolve(ConnectionRegistry.FILE_NAME));
		// Installed globally, so later tests reach it through ConnectionRegistry.getInstance();
		// stop() unregisters it by passing null.
		ConnectionRegistry.register(registry);
		// This is the connection the first test checks in the wizard's resource tree and expects
		// the server to receive.
		registry.createConnection("Orders server", "mongodb://127.0.0.1:27017");
		// One display serves every test and is never disposed here.
		display = Display.getDefault();
	}

	@AfterAll
	static void stop() {
		server.stop();
		System.clearProperty(InvitationRepository.URL_PROPERTY);
		ConnectionRegistry.register(null);
	}

	@Test
	void newSharedFolderInvitesAndCopiesAConnection() {
		// Parent for the wizard; it is disposed once open returns.
		Shell shell = new Shell(display);
		// open(shell) below blocks in the wizard's own event loop, so the script is queued first
		// and runs when that loop dispatches it.
		display.asyncExec(() -> {
			// the open dialog, not the active shell: that follows the X focus, which may come late or never
			Shell wizard = java.util.stream.Stream.of(display.getShells())
					.filter(s -> s.isVisible() && (s.getStyle() & (SWT.APPLICATION_MODAL | SWT.PRIMARY_MODAL)) != 0).findFirst().orElse(null);
			Composite page = wizard;
			// The first visible Text is the folder name and the first Combo the invitee's address,
			// by their order in the widget tree.
			find(page, Text.class).get(0).setText("Team folder");
			find(page, Combo.class).get(0).setText("bob@example.com");
			// The invitee is added by firing Selection on the toolbar item whose text, mnemonic
			// ampersand included, is exactly "&Invite person"; get() throws if no such item is
			// found.
			find(page, ToolBar.class).stream().flatMap(t -> List.of(t.getItems()).stream())
					.filter(i -> "&Invite person".equals(i.getText())).findFirst().get().notifyListeners(SWT.Selection, null);
			// The next page's tree is built after Next is pressed, so events are pumped until a
			// visible Tree exists.
			press(wizard, IDialogConstants.NEXT_LABEL);
			waitFor(() -> !find(wizard, Tree.class).isEmpty());
			item(find(wizard, Tree.class).get(0).getItems(), "Orders server").setChecked(true);
			press(wizard, IDialogConstants.FINISH_LABEL);
		});
		// Returns the folder the wizard created; a null result fails the assertNotNull below.
		ShareTarget folder = new NewSharedFolderAction().open(shell);
		shell.dispose();

		assertNotNull(folder);
		String id = folder.getObjectId().toHexString();
		assertEquals("Team folder", server.getFolders().get(id));
		// The creating account is ADMIN and the invitee READONLY, the role an invite gets when the
		// script picks none.
		assertEquals(Map.of("ann@example.com", "ADMIN", "bob@example.com", "READONLY"), server.getMembers(id));
		// Only the checked connection is shared, and the server lists it by name.
		assertEquals(List.of("Orders server"), server.getResourceNames(id));
	}

	@Test
	void anAdminChangesARoleAndRemovesAMember() {
		// Creates the folder straight on the server, bypassing the wizard, with two read-only
		// members.
		ShareTarget folder = InvitationRepository.createFolder("Roles", List.of(new Permission("bob@example.com", ShareRole.READONLY),
				new Permission("cy@example.com", ShareRole.READONLY)));
		String id = folder.getObjectId().toHexString();

		Tree table = openAccess(folder);
		SharedEntry bob = entry(table, "bob@example.com");
		// This changes only the in-memory entry; nothing reaches the server until Finish.
		bob.setRole(ShareRole.ADMIN);
		ShareAccessTable access = (ShareAccessTable) table.getParent();
		// Column 3 is the Remove column, so editing that cell removes the member's row.
		access.getViewer().editElement(entry(table, "cy@example.com"), 3);
		// True means the dialog closed, which happens only when the changes were accepted.
		assertTrue(finish(table));

		// The removed member is gone, the promoted one is ADMIN and the creator is unchanged.
		assertEquals(Map.of("ann@example.com", "ADMIN", "bob@example.com", "ADMIN"), server.getMembers(id));
	}

	@Test
	void roleRules() {
		ShareTarget folder = InvitationRepository.createFolder("Rules", List.of(new Permission("bob@example.com", ShareRole.READONLY)));
		Tree table = openAccess(folder);
		ShareAccessTable access = (ShareAccessTable) table.getParent();
		// Built directly over the table so that canEdit can be queried without a click.
		RoleEditingSupport roles = new RoleEditingSupport(access);
		// An admin may change others but not themselves, and cannot remove themselves.
		assertTrue(roles.canEdit(entry(table, "bob@example.com")));
		assertFalse(roles.canEdit(entry(table, "ann@example.com")));
		// Trying to remove the signed-in admin's own row leaves it in place, as the next assert
		// shows.
		access.getViewer().editElement(entry(table, "ann@example.com"), 3);
		assertNotNull(entry(table, "ann@example.com"));
		// A folder without an admin is refused, and the wizard stays open.
		entry(table, "ann@example.com").setRole(ShareRole.READONLY);
		assertFalse(finish(table));
		// The refused dialog is closed by hand, dropping the edit, and the server still holds the
		// old role.
		table.getShell().close();
		assertEquals("ADMIN", server.getMembers(folder.getObjectId().toHexString()).get("ann@example.com"));

		// A read-only member may change nothing.
		ShareAccessTable readOnly = new ShareAccessTable(new Shell(display), null, ShareRole.READONLY,
				new ArrayList<>(List.of(new SharedEntry(new Permission("bob@example.com", ShareRole.READONLY)))));
		assertFalse(new RoleEditingSupport(readOnly).canEdit(readOnly.getViewer().getTree().getItem(0).getData()));
		// A read-only viewer gets three columns, with no Remove column at index 3.
		assertEquals(3, readOnly.getViewer().getTree().getColumnCount(), "no Remove column");
		readOnly.getShell().dispose();
	}

	@Test
	void aConnectionSharedIntoAFolderIsListedAndConnectsFromTheConnectionManager() {
		// A local MongoDB-protocol server on a free port, for the shared connection to reach.
		MongoServer mongo = MongoStandIn.start(0);
		// The share cache now loads folders from the sharing server; finally resets the loader to
		// null so that later tests don't inherit it.
		ShareCache.INSTANCE.setLoader(InvitationRepository::fetchFolders);
		try {
			ShareTarget folder = InvitationRepository.createFolder("Shared orders", List.of(new Permission("bob@example.com", ShareRole.READONLY)));
			ConnectionInfo shared = ConnectionInfo.standalone("Team stand-in", "127.0.0.1", ((InetSocketAddress) mongo.getLocalAddress()).getPort());
			assertTrue(InvitationRepository.shareResources(folder.getObjectId().toHexString(), List.of(SharedResource.of(shared))));
			// Marks the cache outdated so that the dialog reloads the folders and sees the
			// connection just shared.
			ShareCache.INSTANCE.setCacheOutdated();

			ConnectionManagerDialog dialog = new ConnectionManagerDialog(new Shell(display), new ConnectionModel(ConnectionRegistry.getInstance()));
			// Non-blocking, so the test keeps control and drives the tree itself.
			dialog.setBlockOnOpen(false);
			dialog.open();
			Tree tree = find(dialog.getShell(), Tree.class).get(0);
			waitFor(() -> item(tree.getItems(), "Shared orders") != null);
			TreeItem folderRow = item(tree.getItems(), "Shared orders");
			Event expand = new Event();
			expand.item = folderRow;
			// setExpanded fires no SWT.Expand, so the event is sent by hand for the tree to fill
			// the folder's children, and the expanded state is set after it.
			tree.notifyListeners(SWT.Expand, expand);
			folderRow.setExpanded(true);
			waitFor(() -> item(folderRow.getItems(), "Team stand-in") != null);
			tree.setSelection(item(folderRow.getItems(), "Team stand-in"));
			// Selection and then a double-click open the selected connection; the dialog closes
			// once connected, so the test waits for its shell to become null.
			tree.notifyListeners(SWT.Selection, new Event());
			tree.notifyListeners(SWT.MouseDoubleClick, new Event());
			waitFor(() -> dialog.getShell() == null);
			assertNotNull(dialog.getConnection(), "connected to the shared connection");
		} finally {
			ShareCache.INSTANCE.setLoader(null);
			// Connections opened through the registry are closed before the MongoDB server is shut
			// down.
			ConnectionRegistry.getInstance().closeAll();
			mongo.shutdownNow();
		}
	}

	@Test
	void checkingAFolderCopiesItsConnections() {
		ConnectionRegistry registry = ConnectionRegistry.getInstance();
		// A top-level folder, since its parent is null.
		ConnectionFolder team = registry.createFolder("Team", null);
		ConnectionInfo teamDb = ConnectionInfo.fromUri("mongodb://127.0.0.1:27018");
		teamDb.setName("Team db");
		// Placing the connection in the folder is what makes it a child row of "Team" in the
		// panel.
		teamDb.setFolderId(team.getId());
		registry.addConnection(teamDb);
		// The panel lists the registry's connections, including "Orders server" from start(),
		// which stays unchecked here.
		ShareTypePanel panel = new ShareTypePanel(new Shell(display), ShareType.MONGODB_CONNECTION);
		Tree tree = panel.getViewer().getTree();

		// Checking a folder checks (and shows) the connections in it; only connections are copied.
		check(tree, item(tree.getItems(), "Team"));
		assertTrue(item(tree.getItems(), "Team").getExpanded());
		// Only the folder's connection is selected; neither the folder itself nor the unchecked
		// "Orders server" is among the resources.
		assertEquals(List.of("Team db"), panel.getSelectedResources().values().stream().map(SharedResource::getName).toList());
		// Unchecking the folder unchecks its connections.
		check(tree, item(tree.getItems(), "Team"));
		assertTrue(panel.getSelectedResources().isEmpty());
		panel.getShell().dispose();
	}

	@Test
	void aSavedQueryCheckedInTheWizardIsListedUnderItsSharedFolder() {
		QueryModel query = new QueryModel();
		query.setName("Late orders");
		query.setFilter("{\"late\": true}");
		// Saved to the bookmark store so that the BOOKMARK panel lists it.
		BookmarkStore.INSTANCE.save(query);
		ShareTypePanel panel = new ShareTypePanel(new Shell(display), ShareType.BOOKMARK);
		Tree tree = panel.getViewer().getTree();
		check(tree, item(tree.getItems(), "Late orders"));
		// A folder with no invited members.
		ShareTarget folder = InvitationRepository.createFolder("Queries", List.of());
		assertTrue(InvitationRepository.shareResources(folder.getObjectId().toHexString(), panel.getSelectedResources().values()));
		panel.getShell().dispose();

		// The folder's row in the My resources pane lists the query.
		List<String> rows = ((java.util.Collection<?>) new ConnectionNode(folder, null).getChildren()).stream()
				.map(n -> n instanceof SavedQueryNode q ? "query " + q.getName() + " " + q.getBookmarkQuery().getFilter() : n.toString()).toList();
		assertEquals(List.of("query Late orders {\"late\": true}"), rows);
	}

	@Test
	void theAccessDialogHasRoomForItsMembersAndShowsRemove() {
		ShareTarget folder = InvitationRepository.createFolder("Room", List.of(new Permission("bob@example.com", ShareRole.READONLY)));
		Tree table = openAccess(folder);
		// The table must show at least four rows; its size is the failure message.
		assertTrue(table.getClientArea().height >= 4 * table.getItemHeight(), table.getSize().toString());
		// Pumps events for half a second so that the table is painted before its pixels are read.
		long until = System.currentTimeMillis() + 500;
		waitFor(() -> System.currentTimeMillis() > until);

		// Bob's Remove cell (the admin's own row has none) shows the action: it is not blank.
		TreeItem bob = List.of(table.getItems()).stream().filter(i -> i.getData() instanceof SharedEntry e
				&& e.getEmail().equals("bob@example.com")).findFirst().orElseThrow();
		// Bounds of column 3, the Remove cell.
		Rectangle cell = bob.getBounds(3);
		Image shot = new Image(display, cell.width, cell.height);
		GC gc = new GC(table);
		// Copies what is drawn on screen in that cell into the image.
		gc.copyArea(shot, cell.x, cell.y);
		gc.dispose();
		ImageData data = shot.getImageData();
		shot.dispose();
		// Distinct pixel values; a blank cell yields exactly one.
		java.util.Set<Integer> colours = new java.util.HashSet<>();
		for (int x = 0; x < data.width; x++) {
			for (int y = 0; y < data.height; y++) {
				colours.add(data.getPixel(x, y));
			}
		}
		// Closed before the assertion so that a failure leaves no dialog open.
		table.getShell().close();
		assertTrue(colours.size() > 1, "the Remove cell is blank");
	}

	/** Clicks the row's check box (it toggles). */
	private static void check(Tree tree, TreeItem row) {
		// setChecked fires no event, so the toggle is followed by a Selection event with detail
		// CHECK, as a real click sends.
		row.setChecked(!row.getChecked());
		Event click = new Event();
		click.item = row;
		click.detail = SWT.CHECK;
		tree.notifyListeners(SWT.Selection, click);
	}

	private static TreeItem item(TreeItem[] items, String name) {
		// Matches the text of column 0; null when absent, which the waitFor conditions rely on.
		return List.of(items).stream().filter(i -> i.getText(0).equals(name)).findFirst().orElse(null);
	}

	private static Tree openAccess(ShareTarget folder) {
		WizardDialog dialog = new WizardDialog(new Shell(display), new ManageUserRoleWizard(folder));
		dialog.setBlockOnOpen(false);
		dialog.open();
		Tree table = find(dialog.getShell(), Tree.class).get(0);
		// At least two rows means the admin's row plus one member; every folder opened here has at
		// least one member besides the admin.
		waitFor(() -> table.getItemCount() >= 2);
		return table;
	}

	/** Presses Finish; whether the dialog closed. */
	private static boolean finish(Tree table) {
		Shell shell = table.getShell();
		press(shell, IDialogConstants.FINISH_LABEL);
		// A closed dialog is disposed; a refused Finish leaves it open and this returns false.
		return shell.isDisposed();
	}

	/**
	 * Returns the row's SharedEntry for the email, or null when no row has it.
	 */
	private static SharedEntry entry(Tree table, String email) {
		for (var item : table.getItems()) {
			if (item.getData() instanceof SharedEntry e && e.getEmail().equals(email)) {
				return e;
			}
		}
		return null;
	}

	private static void press(Shell shell, String label) {
		// The label must match exactly, mnemonic ampersand included, as in the IDialogConstants
		// labels; get() throws when no visible button has it.
		Button button = find(shell, Button.class).stream().filter(b -> label.equals(b.getText())).findFirst().get();
		button.notifyListeners(SWT.Selection, null);
	}

	private static void waitFor(BooleanSupplier condition) {
		// Waits at most 10 seconds and then returns quietly, leaving the next assertion to fail.
		long end = System.currentTimeMillis() + 10_000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				// The empty timer wakes sleep within 20 ms, so the condition is rechecked even
				// when no events arrive.
				display.timerExec(20, () -> { });
				display.sleep();
			}
		}
	}

	private static <T extends Control> List<T> find(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Control child : parent.getChildren()) {
			// isVisible also needs every ancestor to be visible, so controls on hidden wizard
			// pages are skipped while the recursion still walks every composite; the order is
			// depth-first, which callers rely on when they take get(0).
			if (type.isInstance(child) && child.isVisible()) {
				found.add(type.cast(child));
			}
			if (child instanceof Composite composite) {
				found.addAll(find(composite, type));
			}
		}
		return found;
	}
}
