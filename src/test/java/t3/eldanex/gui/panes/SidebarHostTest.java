/*
 * Tests the sidebar's My resources pane (SidebarHost) of a real AppWindow against a local
 * team-sharing server. The account store names a user and token that the server also knows, and
 * InvitationRepository reaches the server through a system property. Tests open the window, then
 * drive the tree and its menus by sending SWT events, and answer dialogs with self-repeating 50 ms
 * timers queued before the action that opens them, because that action blocks until the dialog
 * closes. All tests share the default Display, one server and one temporary home, so data one test
 * creates remains for the others.
 */
package t3.eldanex.gui.panes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.connections.tree.ConnectionCache;
import app.connections.tree.InviteNode;
import app.connections.tree.SharedFolderInvitesFolder;
import app.connections.tree.SharedConnectionNode;
import app.connections.tree.TreeNode;
import app.eldanex.gui.AppWindow;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionRegistry;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import t3.sharing.SharedResource;
import t3.sharing.quickshare.QuickShareDialog;
import standin.TeamSharingStandIn;
import t3.eldanex.gui.bookmarks.BookmarkEditor;
import t3.eldanex.gui.store.BookmarkStore;
import t3.sharing.Permission;
import t3.sharing.ShareTarget;
import t3.sharing.ShareRole;
import t3.sharing.api.InvitationRepository;
import t3.sharing.shares.ShareCache;
import t3.utils.query.QueryModel;
import t3.utils.store.ManagedPropertyStore;
import t3.utils.store.PropertyStore;
import t3.utils.store.StoreFormat;

/**
 * The My resources pane of the main window (behind the licence check), against the team-sharing
 * stand-in: it lists the user's shared folders and opens a folder's members and roles.
 */
class SidebarHostTest {

	@TempDir
	static Path home;
	private static TeamSharingStandIn server;

	@BeforeAll
	static void start() throws Exception {
		// Set before the account store is saved below and before any window is opened.
		System.setProperty("mongoclient.home", home.toString());
		// The token saved here matches the one registered with the server right after.
		ManagedPropertyStore account = ManagedPropertyStore.createFromString(PropertyStore.ofMap(new HashMap<>()),
				StoreFormat.xmlFile(), "account_store", false);
		account.putString("email", "ann@example.com");
		account.putString("access_token", "ann-token");
		account.save();
		server = TeamSharingStandIn.start(0);
		server.addUser("ann-token", "ann@example.com", "Ann Lee");
		System.setProperty(InvitationRepository.URL_PROPERTY, server.getBaseUrl());
		// ShareCache loads shared folders from the server through InvitationRepository; the loader
		// is removed again in stop.
		ShareCache.INSTANCE.setLoader(InvitationRepository::fetchFolders);
	}

	@AfterAll
	static void stop() {
		ShareCache.INSTANCE.setLoader(null);
		server.stop();
		System.clearProperty(InvitationRepository.URL_PROPERTY);
	}

	@Test
	void paneListsASharedFolderAndOpensItsMembers() {
		InvitationRepository.createFolder("Pane folder", List.of(new Permission("bob@example.com", ShareRole.READONLY)));
		// Marks the cache outdated so the pane's next load includes the folder just created.
		ShareCache.INSTANCE.setCacheOutdated();
		// The default Display is never disposed here; each test disposes the application's shell
		// instead.
		Display display = Display.getDefault();
		AppWindow window = AppWindow.create(new Shell(display, SWT.CLOSE | SWT.TITLE | SWT.RESIZE));
		window.initialize();
		window.show();
		CTabItem tab = Arrays.stream(window.getSideBar().getItems()).filter(i -> i.getControl() instanceof SidebarHost)
				.findFirst().orElseThrow();
		assertEquals("My resources", tab.getText());
		SidebarHost pane = (SidebarHost) tab.getControl();
		Tree tree = find(pane, Tree.class).get(0);
		waitFor(display, () -> row(tree, "Pane folder") != null);

		tree.setSelection(row(tree, "Pane folder"));
		// setSelection sends no Selection event, so one is sent by hand to let the pane enable its
		// actions.
		tree.notifyListeners(SWT.Selection, new Event());
		ToolItem manage = pane.manageAccessItem;
		assertTrue(manage.getEnabled());
		AtomicReference<List<String>> members = new AtomicReference<>();
		// Queued before the click, so it runs inside the modal dialog's event loop once the dialog
		// is open.
		display.asyncExec(() -> {
			// the open dialog, not the active shell: that follows the X focus, which may come late or never
			Shell dialog = Arrays.stream(display.getShells())
					.filter(s -> s.isVisible() && (s.getStyle() & (SWT.APPLICATION_MODAL | SWT.PRIMARY_MODAL)) != 0).findFirst().orElseThrow();
			Tree table = find(dialog, Tree.class).get(0);
			// Waits for at least two rows, so the dialog has loaded more than the first member.
			waitFor(display, () -> table.getItemCount() >= 2);
			// Column 1 of each row is read for the member addresses.
			members.set(Arrays.stream(table.getItems()).map(i -> i.getText(1)).toList());
			dialog.close();
		});
		// Returns only when the dialog closes, so members is set by the next line.
		manage.notifyListeners(SWT.Selection, new Event());

		assertNotNull(members.get(), "the members dialog opened");
		assertTrue(members.get().toString().contains("bob@example.com"), members.get().toString());
		AppWindow.getShell().dispose();
	}

	@Test
	void quickShareOfAConnectionAsksOnTheUiThreadAndPastTheChecksSendsTheRequest() {
		Display display = Display.getDefault();
		AppWindow window = AppWindow.create(new Shell(display, SWT.CLOSE | SWT.TITLE | SWT.RESIZE));
		window.initialize();
		window.show();
		SidebarHost pane = (SidebarHost) Arrays.stream(window.getSideBar().getItems())
				.filter(i -> i.getControl() instanceof SidebarHost).findFirst().orElseThrow().getControl();
		ConnectionInfo info = ConnectionInfo.standalone("Shop server", "127.0.0.1", 27017);
		Menu menu = new Menu(window.getShell());
		// Fills the menu that the pane shows for a shared connection node.
		pane.treeMenu.populateMenu(menu, new SharedConnectionNode(info, null));
		MenuItem quickShare = Arrays.stream(menu.getItems()).filter(i -> i.getText().equals("&Quick Share connection"))
				.findFirst().orElseThrow();

		// The menu's checks run on the UI thread: without a licence the team-sharing check tells so.
		AtomicReference<String> told = new AtomicReference<>();
		// Looks every 50 ms for a shell whose title ends with "edition required", records its
		// title and closes it; until then it re-arms itself.
		display.timerExec(50, new Runnable() {
			public void run() {
				Arrays.stream(display.getShells()).filter(s -> s.getText().endsWith("edition required")).findFirst()
						.ifPresentOrElse(s -> { told.set(s.getText()); s.close(); }, () -> display.timerExec(50, this));
			}
		});
		quickShare.notifyListeners(SWT.Selection, new Event());
		waitFor(display, () -> told.get() != null);

		// Past the checks, the dialog it opens sends the connection to the stand-in.
		int requests = server.getRequestCount();
		// Opened directly to go past the menu's checks.
		QuickShareDialog dialog = new QuickShareDialog(window.getShell(), SharedResource.of(info));
		// Without blocking, open returns at once so the test can fill in the address.
		dialog.setBlockOnOpen(false);
		dialog.open();
		find(dialog.getShell(), Text.class).get(0).setText("bob@example.com");
		// Pressing OK opens a "Share connection" shell; this timer presses its Share button.
		display.timerExec(50, new Runnable() {
			public void run() {
				Arrays.stream(display.getShells()).filter(s -> s.getText().equals("Share connection")).findFirst()
						.ifPresentOrElse(s -> find(s, Button.class).stream().filter(b -> b.getText().equals("Share")).findFirst()
								.orElseThrow().notifyListeners(SWT.Selection, null), () -> display.timerExec(50, this));
			}
		});
		find(dialog.getShell(), Button.class).stream().filter(b -> IDialogConstants.OK_LABEL.equals(b.getText())).findFirst()
				.orElseThrow().notifyListeners(SWT.Selection, null);
		// A JFace dialog has no shell once closed, so null means the share was sent and the dialog
		// closed.
		assertNull(dialog.getShell(), "a sent share closes the dialog");
		assertTrue(server.getRequestCount() > requests);
		AppWindow.getShell().dispose();
	}

	@Test
	void paneReadsTheWaitingRequestsAndInvitationsAtStart() {
		server.addInvitation("bob@example.com", "Bob's folder", "READONLY");
		server.addConnectionShare("bob@example.com", "Shop", "mongodb://127.0.0.1:27017");
		// The expected labels are built from the counts the server returns, so earlier tests' data
		// does not matter.
		String requests = "Quick Share requests (" + InvitationRepository.fetchQuickShares().size() + ")";
		String invites = "Shared folder invites (" + InvitationRepository.fetchFolderInvitations().size() + ")";
		Display display = Display.getDefault();
		Tree tree = find(openPane(display), Tree.class).get(0);
		waitFor(display, () -> row(tree, requests) != null && row(tree, invites) != null);
		AppWindow.getShell().dispose();
	}

	@Test
	void acceptingOrDecliningAFolderInvitationUpdatesThePaneAtOnce() {
		server.addInvitation("bob@example.com", "Joined folder", "READONLY");
		server.addInvitation("bob@example.com", "Refused folder", "READONLY");
		Display display = Display.getDefault();
		SidebarHost pane = openPane(display);
		TreeNode invites = (TreeNode) pane.getConnectionCache().getFolders().stream().filter(SharedFolderInvitesFolder.class::isInstance).findFirst().orElseThrow();
		Tree tree = find(pane, Tree.class).get(0);
		// Waits until the invites folder holds as many children as the server reports invitations.
		waitFor(display, () -> row(tree, invites.getName()) != null && invites.getChildren().size() == InvitationRepository.fetchFolderInvitations().size());
		// Accept invite and Decline invite, past the team-sharing check.
		((InviteNode) child(invites, "Joined folder")).accept();
		((InviteNode) child(invites, "Refused folder")).decline();
		// Two fewer invitations after one accept and one decline.
		String left = "Shared folder invites (" + (invites.getChildren().size() - 2) + ")";
		// Both test folder names end with "ed folder", so this checks that neither is still
		// listed.
		waitFor(display, () -> row(tree, left) != null && invites.getChildren().stream().noneMatch(c -> ((TreeNode) c).getName().endsWith("ed folder")));
		AppWindow.getShell().dispose();
	}

	@Test
	void paneFollowsNewSqlConnectionsAndSavedQueries() {
		Display display = Display.getDefault();
		SidebarHost pane = openPane(display);
		TreeNode root = (TreeNode) pane.getConnectionCache().getFolders().iterator().next();
		// My resources > My SQL connections > Create new connection, then the new query editor's OK (behind its licence check).
		Menu menu = new Menu(pane.getShell());
		pane.treeMenu.populateMenu(menu, child(root, "My SQL connections"));
		// Registered before the menu item is fired, because the dialog it opens blocks until it is
		// answered.
		answer(display, "SQL connection", "Reports DB");
		Arrays.stream(menu.getItems()).filter(i -> i.getText().equals("&Create new connection")).findFirst().orElseThrow()
				.notifyListeners(SWT.Selection, new Event());
		waitFor(display, () -> child(root, "My SQL connections").getName().equals("My SQL connections (1)"));
		// Kept so that a change of the label's count can be detected.
		String queries = child(root, "Saved queries").getName();
		answer(display, "New Query", "Big orders");
		// open blocks until the timer above has typed the name and pressed OK.
		new BookmarkEditor(pane.getShell(), new QueryModel()).open();
		waitFor(display, () -> !child(root, "Saved queries").getName().equals(queries));
		AppWindow.getShell().dispose();
	}

	@Test
	void aQuerySharedIntoAFolderShowsInIt() {
		ShareTarget target = InvitationRepository.createFolder("Query folder", List.of());
		ShareCache.INSTANCE.setCacheOutdated();
		QueryModel query = new QueryModel();
		query.setName("Open orders");
		BookmarkStore.INSTANCE.save(query);
		Display display = Display.getDefault();
		SidebarHost pane = openPane(display);
		Tree tree = find(pane, Tree.class).get(0);
		waitFor(display, () -> row(tree, "Query folder") != null);
		ConnectionCache model = pane.getConnectionCache();
		TreeNode folder = (TreeNode) row(tree, "Query folder").getData();
		assertTrue(folder.getChildren().isEmpty());
		// The saved query's menu: Share Open orders to > Query folder.
		TreeNode saved = (TreeNode) child(child((TreeNode) model.getFolders().iterator().next(), "Saved queries"), "Open orders");
		Menu menu = new Menu(pane.getShell());
		pane.treeMenu.populateMenu(menu, saved);
		// The item opens a submenu that lists the shared folders.
		Menu folders = Arrays.stream(menu.getItems()).filter(i -> i.getText().equals("&Share Open orders to")).findFirst().orElseThrow().getMenu();
		Arrays.stream(folders.getItems()).filter(i -> i.getText().equals("Query folder")).findFirst().orElseThrow()
				.notifyListeners(SWT.Selection, new Event());
		waitFor(display, () -> row(tree, "Query folder") != null && ((TreeNode) row(tree, "Query folder").getData()).getChildren().size() == 1);
		// The server lists the shared query under the folder's id as hex.
		assertEquals(List.of("Open orders"), server.getResourceNames(target.getObjectId().toHexString()));
		AppWindow.getShell().dispose();
	}

	/** Double-click (or Enter) on a saved query does what its menu's default item Open does: without a licence, its check tells so. */
	@Test
	void doubleClickOnASavedQueryOpensItAsItsMenuDoes() {
		QueryModel query = new QueryModel();
		query.setName("Late orders");
		BookmarkStore.INSTANCE.save(query);
		Display display = Display.getDefault();
		Tree tree = find(openPane(display), Tree.class).get(0);
		waitFor(display, () -> tree.getItemCount() > 0);
		TreeItem row = tree.getItem(0);
		// Each row's children are filled on an Expand event, so it is sent by hand before the next
		// row is looked up by prefix.
		for (String name : List.of("Saved queries", "Late orders")) {
			Event expand = new Event();
			expand.item = row;
			tree.notifyListeners(SWT.Expand, expand);
			row = Arrays.stream(row.getItems()).filter(i -> i.getText().startsWith(name)).findFirst().orElseThrow();
		}
		tree.setSelection(row);
		AtomicReference<String> told = new AtomicReference<>();
		display.timerExec(50, new Runnable() {
			public void run() {
				Arrays.stream(display.getShells()).filter(s -> s.getText().endsWith("edition required")).findFirst()
						.ifPresentOrElse(s -> { told.set(s.getText()); s.close(); }, () -> display.timerExec(50, this));
			}
		});
		// DefaultSelection is what a double-click or Enter sends.
		tree.notifyListeners(SWT.DefaultSelection, new Event());
		waitFor(display, () -> told.get() != null);
		// Removed so later tests in the shared home do not see this query.
		BookmarkStore.INSTANCE.remove(query.getId());
		AppWindow.getShell().dispose();
	}

	/** Edit of a collection query (as its menu item opens it past the checks) shows all its fields also after a saved SQL query was edited. */
	@Test
	void editOfACollectionQueryShowsAllItsFieldsAfterAnSqlQueryWasEdited() {
		Display display = Display.getDefault();
		Shell shell = openPane(display).getShell();
		t3.eldanex.gui.sqltab.SqlQuery sql = new t3.eldanex.gui.sqltab.SqlQuery("SELECT * FROM people", java.time.Instant.now());
		sql.setName("people");
		t3.eldanex.gui.bookmarks.BookmarkSettings.SQL.save(sql);
		QueryModel query = new QueryModel();
		query.setName("Late orders");
		List<Boolean> whole = new ArrayList<>();
		// The SQL query's edit runs first, then the collection query's; each records whether the
		// shell is at least as tall as its preferred height, so all fields show.
		for (QueryModel edited : List.of(new app.connections.tree.SavedQueryNode(null, sql).getBookmarkQuery(), query)) {
			display.timerExec(50, new Runnable() {
				public void run() {
					Arrays.stream(display.getShells()).filter(s -> s.isVisible() && s.getData() instanceof BookmarkEditor).findFirst().ifPresentOrElse(s -> {
						whole.add(s.getSize().y >= s.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
						s.close();
					}, () -> display.timerExec(50, this));
				}
			});
			new t3.utils.userdata.bookmarks.common.dialogs.BookmarkEditDialog(shell, edited).open();
		}
		t3.eldanex.gui.bookmarks.BookmarkSettings.SQL.remove(sql.getId());
		assertEquals(List.of(true, true), whole);
		AppWindow.getShell().dispose();
	}

	@Test
	void paneFollowsAddedRenamedAndDeletedConnections() {
		Display display = Display.getDefault();
		TreeNode root = (TreeNode) openPane(display).getConnectionCache().getFolders().iterator().next();
		java.util.function.Supplier<List<String>> listed = () -> child(root, "My connections").getChildren().stream().map(c -> ((TreeNode) c).getName()).toList();
		// The pane's start-up reads (invitations, Quick Share requests) refresh it first.
		waitFor(display, () -> java.util.concurrent.ForkJoinPool.commonPool().isQuiescent());
		while (display.readAndDispatch()) {
		}
		ConnectionRegistry registry = ConnectionRegistry.getInstance();
		ConnectionInfo info = registry.createConnection("Shop", "mongodb://127.0.0.1:27017");
		waitFor(display, () -> listed.get().equals(List.of("Shop")));
		// The Connection Manager's Edit saves the edited copy.
		ConnectionInfo edited = new ConnectionInfo(info);
		edited.setName("Shop 2");
		registry.addConnection(edited);
		waitFor(display, () -> listed.get().equals(List.of("Shop 2")));
		registry.deleteConnection(info.getId());
		waitFor(display, () -> listed.get().isEmpty());
		AppWindow.getShell().dispose();
	}

	/** Rename shared folder and Delete folder for everyone in the pane's menu: the pane shows the change at once. */
	@Test
	void renamingAndDeletingASharedFolderFromItsMenuUpdatesThePane() {
		InvitationRepository.createFolder("Before rename", List.of());
		ShareCache.INSTANCE.setCacheOutdated();
		Display display = Display.getDefault();
		SidebarHost pane = openPane(display);
		Tree tree = find(pane, Tree.class).get(0);
		waitFor(display, () -> row(tree, "Before rename") != null);
		// Registered before the menu item is fired, since the rename dialog blocks.
		answer(display, "Rename shared folder", "After rename");
		folderMenuItem(pane, row(tree, "Before rename"), "&Rename shared folder").notifyListeners(SWT.Selection, new Event());
		waitFor(display, () -> row(tree, "After rename") != null);

		// Presses OK in the "Delete folder" confirmation once it opens.
		display.timerExec(50, new Runnable() {
			public void run() {
				Arrays.stream(display.getShells()).filter(s -> s.getText().equals("Delete folder")).findFirst().ifPresentOrElse(
						s -> find(s, Button.class).stream().filter(b -> IDialogConstants.OK_LABEL.equals(b.getText())).findFirst()
								.orElseThrow().notifyListeners(SWT.Selection, new Event()), () -> display.timerExec(50, this));
			}
		});
		folderMenuItem(pane, row(tree, "After rename"), "&Delete folder for everyone").notifyListeners(SWT.Selection, new Event());
		waitFor(display, () -> row(tree, "After rename") == null);
		AppWindow.getShell().dispose();
	}

	/**
	 * Builds a new menu for that folder row and returns the item with exactly this text.
	 */
	private static MenuItem folderMenuItem(SidebarHost pane, TreeItem folder, String text) {
		Menu menu = new Menu(pane.getShell());
		pane.treeMenu.populateMenu(menu, (TreeNode) folder.getData());
		return Arrays.stream(menu.getItems()).filter(i -> i.getText().equals(text)).findFirst().orElseThrow();
	}

	/**
	 * Opens a window as the first tests do and returns its My resources pane.
	 */
	private static SidebarHost openPane(Display display) {
		AppWindow window = AppWindow.create(new Shell(display, SWT.CLOSE | SWT.TITLE | SWT.RESIZE));
		window.initialize();
		window.show();
		return (SidebarHost) Arrays.stream(window.getSideBar().getItems()).filter(i -> i.getControl() instanceof SidebarHost)
				.findFirst().orElseThrow().getControl();
	}

	/** The child of the node whose name starts with the text. */
	private static TreeNode child(TreeNode node, String name) {
		// Matched by prefix because folder names may end with a count such as " (1)"; fails when
		// nothing matches.
		return (TreeNode) node.getChildren().stream().filter(c -> ((TreeNode) c).getName().startsWith(name)).findFirst().orElseThrow();
	}

	/** Types the name into the first field of the dialog of that title, once it opens, and presses OK. */
	private static void answer(Display display, String title, String name) {
		// Re-arms every 50 ms until a shell with that exact title exists, then fills it once.
		display.timerExec(50, new Runnable() {
			public void run() {
				Arrays.stream(display.getShells()).filter(s -> s.getText().equals(title)).findFirst().ifPresentOrElse(s -> {
					find(s, Text.class).get(0).setText(name);
					find(s, Button.class).stream().filter(b -> IDialogConstants.OK_LABEL.equals(b.getText())).findFirst()
							.orElseThrow().notifyListeners(SWT.Selection, new Event());
				}, () -> display.timerExec(50, this));
			}
		});
	}

	private static TreeItem row(Tree tree, String name) {
		// Looks only at top-level rows, by exact text; null when there is none.
		return Arrays.stream(tree.getItems()).filter(i -> i.getText().equals(name)).findFirst().orElse(null);
	}

	/**
	 * Collects matches depth first, including those inside nested composites.
	 */
	private static <T extends Control> List<T> find(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Composite composite) {
				found.addAll(find(composite, type));
			}
		}
		return found;
	}

	private static void waitFor(Display display, BooleanSupplier condition) {
		// Waits at most 10 seconds, sleeping when no event is waiting; a condition still false
		// then fails the assert below.
		long end = System.currentTimeMillis() + 10_000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		assertTrue(condition.getAsBoolean(), "timed out");
	}
}
