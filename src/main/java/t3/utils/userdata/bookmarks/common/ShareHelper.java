/*
 * Builds a cascade item under a saved query's menu whose submenu lists the shared folders held by
 * ShareCache. Picking a folder wraps the query in a new SharedResource and sends it to that folder
 * through InvitationRepository. Success marks ShareCache outdated; failure shows an error box. The
 * static validator is a separate helper that name-input dialogs can use.
 */
package t3.utils.userdata.bookmarks.common;

import java.util.List;
import java.util.UUID;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.eldanex.gui.AppWindow;
import app.utils.gui.dialogs.MessageBoxes;
import t3.sharing.BookmarkQuery;
import t3.sharing.ShareTarget;
import t3.sharing.ShareType;
import t3.sharing.SharedResource;
import t3.sharing.api.InvitationRepository;
import t3.sharing.shares.ShareCache;

/**
 * The "Share" submenu of a saved query: one item per shared folder the user is a member of,
 * which copies the query into that folder.
 */
public final class ShareHelper {

	/** Longest name a shared folder may have. */
	private static final int MAX_NAME_LENGTH = 100;

	private final Menu menu;
	private final BookmarkQuery query;
	private final String name;

	private ShareHelper(Menu menu, BookmarkQuery query, String name) {
		this.menu = menu;
		this.query = query;
		this.name = name;
	}

	public static ShareHelper create(Menu menu, BookmarkQuery query, Object name) {
		// String.valueOf accepts any object, so a null name becomes the text "null" rather than
		// failing.
		return new ShareHelper(menu, query, String.valueOf(name));
	}

	/** Adds the submenu; it lists no folder while the user is a member of none. */
	public void build() {
		MenuItem item = new MenuItem(menu, SWT.CASCADE);
		// The ampersand makes the following S the item's mnemonic.
		item.setText("&Share " + name + " to");
		Menu folders = new Menu(item);
		item.setMenu(folders);
		List<Object> shared = ShareCache.INSTANCE.getSharedFolders();
		// With no folders the cascade is disabled but still shown, so the Share entry stays
		// visible.
		item.setEnabled(!shared.isEmpty());
		for (Object folder : shared) {
			// Entries of the cached list that are not ShareTarget get no menu item.
			if (folder instanceof ShareTarget target) {
				MenuItem folderItem = new MenuItem(folders, SWT.PUSH);
				folderItem.setText(target.getName());
				folderItem.addListener(SWT.Selection, e -> share(target));
			}
		}
	}

	private void share(ShareTarget target) {
		// Each share gets a fresh random UUID, so sharing the same query twice creates two
		// separate resources; the query's display name becomes the resource name.
		SharedResource resource = new SharedResource(UUID.randomUUID(), null, name, ShareType.BOOKMARK, query, false);
		// The folder is addressed by the hex form of its ObjectId, and the call reports success as
		// a boolean.
		if (!InvitationRepository.shareResources(target.getObjectId().toHexString(), List.of(resource))) {
			MessageBoxes.showError(AppWindow.getShell(), "Share query", "The query could not be shared to \"" + target.getName() + "\".");
		} else {
			ShareCache.INSTANCE.setCacheOutdated();
		}
	}

	/** Checks a shared folder's name: not blank and not too long. */
	public static IInputValidator getValidator() {
		return value -> {
			if (value == null || value.isBlank()) {
				return "Enter a name";
			}
			// Returning null tells JFace the input is valid. The limit is checked after trimming,
			// so "  abc  " counts as 3 characters, and a 100-character name with surrounding
			// spaces passes.
			return value.trim().length() > MAX_NAME_LENGTH ? "The name is longer than " + MAX_NAME_LENGTH + " characters" : null;
		};
	}
}
