/*
 * Base for tab content bound to a connection: keeps the connection and a title prefix, and
 * refreshes the title, tab label and window menus. Subclasses save and restore state through
 * helpers that use the keys tabTitle, connectionId, fileBacked and filePath. Hooks that check
 * MenuContributor, FileBackedDocument or ModelOwner with instanceof do nothing when the subclass
 * lacks that type. The file-menu methods at the end instead cast to FileBackedDocument outright.
 */
package app.utils.widgets.tabs;

import java.util.UUID;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.bookmarks.ModelOwner;
import app.utils.FeatureType;
import app.utils.FileBackedDocument;
import app.utils.MenuContributor;
import app.utils.PromptResult;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionRegistry;
import t3.utils.navigation.NavigationHelper;
import t3.utils.state.ComponentState;
import t3.utils.state.StatefulComponent;
import t3.utils.swt.SwtUtils;

/**
 * Base of a tab's content that works on a database of a connection: the connection, the title
 * (a prefix and the styled database and collection names), and saving and restoring the
 * connection, file and title with the tab's state.
 */
public abstract class AbstractConnectionTab extends Composite implements StatefulComponent {

	/**
	 * Null when the tab has none; restoreConnection may replace it with the open connection.
	 */
	private Connection2 connection;

	private String titlePrefix = "";

	protected AbstractConnectionTab(Composite parent, int style, Connection2 connection) {
		super(parent, style);
		this.connection = connection;
	}

	public Connection2 getConnection() {
		return connection;
	}

	public UUID getConnectionId() {
		return connection == null ? null : connection.getId();
	}

	public boolean hasConnection() {
		return connection != null;
	}

	public abstract String getDatabase();

	public abstract String getCollection();

	/** Sets the tab's title for the database and the given collection. */
	public abstract void updateTitle(String collection);

	/** The tab item showing this content, or null. */
	public ConnectionTabItem getTabItem() {
		// Null when the enclosing item is missing or is not a ConnectionTabItem.
		return SwtUtils.findTabItem(this) instanceof ConnectionTabItem item ? item : null;
	}

	public void setTitlePrefix(String prefix) {
		this.titlePrefix = prefix;
	}

	public StyledString getStyledPrefix() {
		return new StyledString(titlePrefix);
	}

	public void refreshTabTitle() {
		// The title always follows the current collection, so call this after the collection
		// changes.
		updateTitle(getCollection());
	}

	/** Brings the window's menus and tool bars in line with the tab. */
	public void refreshActionStates() {
		AppWindow window = AppWindow.getInstance();
		if (window != null) {
			window.updateMenus();
		}
	}

	/** Tells the window the tab's title and state changed. */
	public void refreshStatus() {
		ConnectionTabItem item = getTabItem();
		if (item != null) {
			item.updateLabel();
		}
		refreshActionStates();
	}

	/** Asks whether unsaved changes may go (saving them first if the user wants); false to keep them. */
	public boolean confirmDiscardChanges() {
		// A tab without file menus has nothing to lose.
		if (!(this instanceof MenuContributor)) {
			return true;
		}
		PromptResult result = new PromptResult();
		NavigationHelper.apply((MenuContributor) this, result);
		// NavigationHelper.apply fills the result, and a cancelled prompt means the changes stay.
		return !result.cancelled;
	}

	/** Sets what fresh and restored tabs share: the title. */
	protected void initTab() {
		refreshTabTitle();
	}

	/** Registers a freshly built tab, so its state is saved. */
	protected void postCreate() {
		register();
	}

	@Override
	public void register() {
		StatefulComponent.super.register();
	}

	/** Starts restoring: takes the saved title. */
	protected void beginRestore() {
		ComponentState state = StatefulComponent.current();
		ConnectionTabItem item = getTabItem();
		// The saved title applies only when there is a current state, a tab item and a String
		// under tabTitle; otherwise the item's text stays as it is.
		if (state != null && item != null && state.get("tabTitle") instanceof String title) {
			item.setText(title);
		}
	}

	/** Names a widget, so that it can be found (e.g. by tests and help). */
	protected void setWidgetId(Control control, String id) {
		control.setData("widgetId", id);
	}

	protected void saveTitleState(ComponentState state) {
		ConnectionTabItem item = getTabItem();
		// With no tab item, null is saved, and beginRestore will then skip the title.
		state.put("tabTitle", item == null ? null : item.getText());
	}

	protected void saveConnection(ComponentState state) {
		// Saved as the UUID's text; restoreConnection parses it back with UUID.fromString, which
		// throws on a malformed id.
		state.put("connectionId", connection == null ? null : connection.getId().toString());
	}

	/** Gives the saved connection to the action once it is open; nothing when it is not. */
	protected void restoreConnection(ComponentState state, Consumer<Connection2> action) {
		Object id = state.get("connectionId");
		// Only a connection currently open in the registry is restored; an unknown id leaves the
		// connection and the action untouched.
		Connection2 open = id == null ? null : ConnectionRegistry.getInstance().getConnection(UUID.fromString(id.toString()));
		if (open != null) {
			// Set before the action runs, so the action already sees the restored connection
			// through getConnection.
			this.connection = open;
			action.accept(open);
		}
	}

	protected void saveFileInfo(ComponentState state) {
		// Tabs that are not file-backed documents save no file keys.
		if (this instanceof FileBackedDocument document) {
			state.put("fileBacked", document.isFileBacked());
			state.put("filePath", document.getFilePath());
		}
	}

	protected void restoreFileInfo(ComponentState state) {
		// Restores only when a String path was saved. fileBacked counts as true only for a saved
		// Boolean.TRUE, so a missing flag gives false.
		if (this instanceof FileBackedDocument document && state.get("filePath") instanceof String path) {
			document.setFileBacked(Boolean.TRUE.equals(state.get("fileBacked")));
			document.setFilePath(path);
		}
	}

	/**
	 * The query holder stores its own keys in the same state; restoreHolderState must read the
	 * state this wrote.
	 */
	protected void saveHolderState(ComponentState state) {
		if (this instanceof ModelOwner owner) {
			owner.getQueryHolder().save(state);
		}
	}

	protected void restoreHolderState(ComponentState state) {
		if (this instanceof ModelOwner owner) {
			owner.getQueryHolder().restore(state);
		}
	}

	// The window's file menus (MenuContributor) on a file-backed tab (FileBackedDocument)

	private FileBackedDocument document() {
		// Throws ClassCastException when the subclass is not a FileBackedDocument, so the methods
		// below need one.
		return (FileBackedDocument) this;
	}

	public FeatureType getFeatureType() {
		return null;
	}

	public boolean isModified() {
		return document().isFileMissingOrDirty();
	}

	public void setSaved(boolean saved) {
		// Only clears the dirty flag; setSaved(false) changes nothing.
		if (saved) {
			document().setDirty(false);
		}
	}

	public boolean hasUnsavedFile() {
		return document().isFileMissingOrDirty();
	}

	public void setNewFile(boolean newFile) {
		// A new file is one not yet bound to disk, hence not file-backed.
		document().setFileBacked(!newFile);
	}

	public void logScriptError(String message, Exception e) {
		document().onFileError(document().getFilePath(), e);
	}

	public boolean hasEditor() {
		return document().isNotDisposed();
	}

	public boolean openScriptInEditor(String filePath, String text) {
		return openScriptFile(filePath, text);
	}

	public String getScriptText() {
		try {
			// Any failure reading the editor is reported with the document's current path and
			// turns into a null result.
			return document().getEditorText();
		} catch (Exception e) {
			logScriptError("Cannot read the editor", e);
			return null;
		}
	}

	public boolean openScriptFile(String filePath, String text) {
		try {
			// file-backed first, so that setting the path binds the file
			document().setFileBacked(true);
			return document().loadContent(filePath, text);
		} catch (Exception e) {
			// Errors are reported against the requested path, not the document's old one, and load
			// failure gives false.
			document().onFileError(filePath, e);
			return false;
		}
	}

	public void logOpenedFile(String filePath) {
		document().onFileOpened(filePath);
	}

	public void applySetting(PromptResult result) {
		// Does nothing for tabs without file menus.
		if (this instanceof MenuContributor contributor) {
			NavigationHelper.apply(contributor, result);
		}
	}
}
