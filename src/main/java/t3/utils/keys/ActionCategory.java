/*
 * Defines the fixed tree of categories that group shortcut actions, each with a display name and
 * an optional parent. Both the ancestry check and the root-first path walk the parent links up to
 * a root.
 */
package t3.utils.keys;

import java.util.ArrayList;
import java.util.List;

/**
 * Categories form a tree through parent; the parent constant must be declared before its children,
 * since constructors reference it.
 */
public enum ActionCategory {

	/**
	 * Roots use the one-argument constructor and so have a null parent; MAIN_MENU heads a branch
	 * three levels deep.
	 */
	MAIN_MENU("Main menu"),
	MAIN_MENU_FILE(MAIN_MENU, "File"),
	MAIN_MENU_FILE_LOAD(MAIN_MENU_FILE, "Load"),
	MAIN_MENU_FILE_SAVE(MAIN_MENU_FILE, "Save"),
	MAIN_MENU_TASK(MAIN_MENU, "Task"),
	MAIN_MENU_EDIT(MAIN_MENU, "Edit"),
	MAIN_MENU_DATABASE(MAIN_MENU, "Database"),
	MAIN_MENU_COLLECTION(MAIN_MENU, "Collection"),
	MAIN_MENU_INDEX(MAIN_MENU, "Index"),
	MAIN_MENU_DOCUMENT(MAIN_MENU, "Document"),
	MAIN_MENU_GRIDFS(MAIN_MENU, "GridFS"),
	MAIN_MENU_VIEW(MAIN_MENU, "View"),

	GENERAL("General actions"),
	QUICK_CONNECT("Quick connect"),
	CONNECTION_TREE("Connection tree"),
	CODE_EDITORS("Code editors"),
	RESULT_VIEWS("Result views"),
	FIND_REPLACE("Find & replace"),
	HISTORY_BOOKMARK_MANAGER("History & bookmark manager"),

	INTELLISHELL("IntelliShell"),
	SQL("SQL tab"),
	AGGREGATION("Aggregation editor"),
	COMPARE_AND_SYNC("Compare & sync"),
	TASKS("Tasks"),
	EXPORT("Export"),
	DATA_MASKING("Data masking"),
	/**
	 * The escape is a right arrow character in the display string.
	 */
	MIGRATION_TO_SQL("MongoDB \u2192 SQL Migration"),

	STORED_FUNCTIONS("Stored functions tab"),
	SESSION_RESTORE("Session restore"),

	COLLECTION("Collection tab"),
	GLOBAL_QUERY_MANAGER("Query manager tab"),
	INDEX_MANAGER("Index manager tab"),
	;

	/**
	 * Null only for roots.
	 */
	private final ActionCategory parent;

	private final String displayString;

	ActionCategory(String displayString) {
		this.parent = null;
		this.displayString = displayString;
	}

	ActionCategory(ActionCategory parent, String displayString) {
		this.parent = parent;
		this.displayString = displayString;
	}

	public ActionCategory getParent() {
		return parent;
	}

	/**
	 * Returns a human-readable name of this category.
	 */
	public String getDisplayString() {
		return displayString;
	}

	/**
	 * Checks whether this category equals the given one or is a descendant of it.
	 */
	public boolean equalsOrIsChildOf(ActionCategory requiredParent) {
		// Compares by identity, which is exact for enum constants.
		if (requiredParent == this) return true;
		// Root reached without finding requiredParent, so it is not an ancestor.
		if (parent == null) return false;
		// Moves one level up per call, so the recursion depth equals the category's depth. For
		// example, MAIN_MENU_FILE_SAVE checked against MAIN_MENU is true after two steps up.
		return parent.equalsOrIsChildOf(requiredParent);
	}

	/**
	 * Resolves parents up through to the root (including this category), root first.
	 */
	public List<ActionCategory> getPath() {
		// Recurses to the root first, so the root ends up at index 0, e.g. MAIN_MENU_FILE_LOAD
		// gives MAIN_MENU, MAIN_MENU_FILE, MAIN_MENU_FILE_LOAD.
		List<ActionCategory> path;
		// A root starts a fresh mutable list, so every call returns a new list that the caller may
		// change without affecting other calls.
		if (parent == null) {
			path = new ArrayList<>();
		} else {
			path = parent.getPath();
		}
		// Each level appends itself after all its ancestors have been added.
		path.add(this);
		return path;
	}

}
