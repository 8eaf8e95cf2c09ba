/*
 * Sends a query through QuickShareDialog as the signed-in sender. The test then signs in as the
 * recipient, fetches the request and accepts it through InvitationManager, checking that the query
 * lands in BookmarkStore. Dialogs open without blocking and are driven by setting texts and
 * sending Selection events. Modal windows they open later are answered by timers scheduled before
 * the call that opens them. Both tests share one server, one Display and the account written in
 * start.
 */
package t3.sharing.quickshare;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.sharing.invites.InvitationManager;
import standin.TeamSharingStandIn;
import t3.common.account.AccountDetails;
import t3.common.account.AccountManager;
import t3.eldanex.gui.store.BookmarkStore;
import t3.sharing.QuickShare;
import t3.sharing.ShareType;
import t3.sharing.SharedResource;
import t3.sharing.api.InvitationRepository;
import t3.utils.query.QueryModel;
import t3.utils.store.ManagedPropertyStore;
import t3.utils.store.PropertyStore;
import t3.utils.store.StoreFormat;

/**
 * Quick Share of a query behind the team-sharing check (as the tree's "Quick Share" opens the
 * dialog once the check passed), received by the other person, against the team-sharing stand-in.
 */
class QuickShareTest {

	@TempDir
	static Path home;
	private static TeamSharingStandIn server;
	private static Display display;

	@BeforeAll
	static void start() throws Exception {
		// Set before the account store is saved, so the store is written into the temporary home.
		System.setProperty("mongoclient.home", home.toString());
		ManagedPropertyStore account = ManagedPropertyStore.createFromString(PropertyStore.ofMap(new HashMap<>()),
				StoreFormat.xmlFile(), "account_store", false);
		account.putString("email", "ann@example.com");
		account.putString("access_token", "ann-token");
		account.save();
		server = TeamSharingStandIn.start(0);
		// The server knows each user by its access token.
		server.addUser("ann-token", "ann@example.com", "Ann Lee");
		server.addUser("bob-token", "bob@example.com", "Bob Ray");
		System.setProperty(InvitationRepository.URL_PROPERTY, server.getBaseUrl());
		display = Display.getDefault();
	}

	@AfterAll
	static void stop() {
		server.stop();
		System.clearProperty(InvitationRepository.URL_PROPERTY);
	}

	@Test
	void aQuerySentByQuickShareIsReceivedByTheOtherPerson() throws Exception {
		QueryModel query = new QueryModel();
		query.setName("Big orders");
		query.setFilter("{\"amount\": {\"$gt\": 100}}");
		QuickShareDialog dialog = new QuickShareDialog(new Shell(display),
				new SharedResource(UUID.randomUUID(), null, "Big orders", ShareType.BOOKMARK, query, false));
		// Without blocking, open returns at once and the test drives the dialog's widgets.
		dialog.setBlockOnOpen(false);
		dialog.open();
		Shell shell = dialog.getShell();
		// Two spellings of one address make one request.
		find(shell, Text.class).get(0).setText("bob@example.com,\nBOB@example.com");
		press(shell, IDialogConstants.OK_LABEL);
		// Pressing OK sends before it returns, and a closed dialog has no shell.
		assertNull(dialog.getShell(), "a sent share closes the dialog");

		// Bob signs in and reviews the request; accepting saves the query to his saved queries.
		AccountManager.getInstance().logUserOut();
		// Signs in as the recipient by calling AccountManager's private remember with the
		// recipient's details and token.
		Method signIn = AccountManager.class.getDeclaredMethod("remember", AccountDetails.class, String.class);
		signIn.setAccessible(true);
		signIn.invoke(AccountManager.getInstance(), new AccountDetails("Bob Ray", "bob@example.com"), "bob-token");
		List<QuickShare> received = InvitationRepository.fetchQuickShares();
		assertEquals(1, received.size());
		// The request names the sender, the account written in start.
		assertEquals("ann@example.com", received.get(0).getSender().getEmail());
		// Scheduled first because the review dialog opens modally inside showQuickShareDetails,
		// which does not return until that dialog closes.
		pressWhenOpen("Review Quick Share request", "Accept");
		InvitationManager.INSTANCE.showQuickShareDetails(received.get(0));
		// Accepting saves the query and completes the request, so the wait ends once both show.
		waitFor(() -> !BookmarkStore.INSTANCE.getItems().isEmpty() && InvitationRepository.fetchQuickShares().isEmpty());

		QueryModel saved = (QueryModel) BookmarkStore.INSTANCE.getItems().get(0);
		assertEquals("Big orders", saved.getName());
		assertEquals(query.getFilter(), saved.getFilter());
		assertTrue(InvitationRepository.fetchQuickShares().isEmpty(), "the accepted request is done");
	}

	@Test
	void withoutRecipientsNothingIsSentAndTheDialogStaysOpen() {
		// The server is shared with the other test, so only requests made from here on are
		// counted.
		int requests = server.getRequestCount();
		QueryModel query = new QueryModel();
		query.setName("Open orders");
		QuickShareDialog dialog = new QuickShareDialog(new Shell(display),
				new SharedResource(UUID.randomUUID(), null, "Open orders", ShareType.BOOKMARK, query, false));
		dialog.setBlockOnOpen(false);
		dialog.open();
		Shell shell = dialog.getShell();
		Text emails = find(shell, Text.class).get(0);
		// Only separators and blanks, so no recipient remains.
		emails.setText(" , \n");
		AtomicBoolean warned = new AtomicBoolean();
		// The warning opens modally during press, so its closer must be scheduled before it.
		closeWhenOpen("Quick Share resource", warned);
		press(shell, IDialogConstants.OK_LABEL);

		assertTrue(warned.get(), "the user is told the share could not be sent");
		assertTrue(!shell.isDisposed() && emails.isEnabled(), "the dialog stays open for another try");
		assertEquals(requests, server.getRequestCount());
		shell.close();
	}

	/** Closes the window of that title once it opens (it opens modally, later). */
	private static void closeWhenOpen(String title, AtomicBoolean closed) {
		// Checks every 50 ms until a shell with exactly this title exists, then records and closes
		// it. It keeps polling if none ever opens.
		display.timerExec(50, () -> {
			for (Shell shell : display.getShells()) {
				if (title.equals(shell.getText())) {
					closed.set(true);
					shell.close();
					return;
				}
			}
			closeWhenOpen(title, closed);
		});
	}

	/** Presses the button once a window of that title opens (it opens modally, later). */
	private static void pressWhenOpen(String title, String button) {
		display.timerExec(50, () -> {
			for (Shell shell : display.getShells()) {
				if (title.equals(shell.getText())) {
					press(shell, button);
					return;
				}
			}
			pressWhenOpen(title, button);
		});
	}

	private static void press(Shell shell, String label) {
		// The first button, depth first, with exactly that label. get fails the test if there is
		// none.
		Button button = find(shell, Button.class).stream().filter(b -> label.equals(b.getText())).findFirst().get();
		// A Selection event sent directly runs the button's listeners as a click would.
		button.notifyListeners(SWT.Selection, null);
	}

	private static void waitFor(BooleanSupplier condition) {
		// Pumps events for up to 10 seconds. It returns without failing on timeout, leaving the
		// outcome to the assertions that follow.
		long end = System.currentTimeMillis() + 10_000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.timerExec(20, () -> { });
				display.sleep();
			}
		}
	}

	private static <T extends Control> List<T> find(Composite parent, Class<T> type) {
		// Every descendant of the type, each parent before its children.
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
}
