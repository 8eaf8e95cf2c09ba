/*
 * Lists every shortcut action with its category, its description and its default key combinations,
 * stored as an unmodifiable list in the order given. Constants are built with two private helpers:
 * one takes a modifier mask plus a key, the other a bare key. The accessors read the first entry
 * for menu accelerators and labels, or join all entries for overviews. An action declared without
 * combinations gets an empty list. The same combination can be given to several actions, and this
 * enum does not check for clashes.
 */
package t3.utils.keys;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;

/**
 * The keyboard-shortcut actions of the application. Each action belongs to a {@link ActionCategory}
 * category, has a description for the shortcut overview and zero or more default key combinations.
 * The first combination is the one shown as a menu accelerator; further ones are extra bindings.
 * <p>
 * {@code SWT.MOD1} is Ctrl, or Command on macOS, {@code SWT.MOD2} is Shift and {@code SWT.MOD3} is Alt.
 */
public enum ActionId {

	/**
	 * Letter keys are passed as char literals, which widen to the int keyCode parameter, so they
	 * share that parameter with SWT key constants such as SWT.DEL.
	 */
	MAIN_MENU_FILE_CONNECT(ActionCategory.MAIN_MENU_FILE, "Connect", of(SWT.MOD1, 'N')),
	MAIN_MENU_FILE_OPEN_INTELLISHELL(ActionCategory.MAIN_MENU_FILE, "Open shell tab", of(SWT.MOD1, 'L')),
	MAIN_MENU_FILE_OPEN_SQL(ActionCategory.MAIN_MENU_FILE, "Open SQL tab", of(SWT.MOD1 | SWT.MOD2, 'L')),
	MAIN_MENU_FILE_OPEN_TASKS(ActionCategory.MAIN_MENU_FILE, "Open tasks", of(SWT.MOD1 | SWT.MOD2, 'K')),
	MAIN_MENU_FILE_OPEN_VALUESEARCH(ActionCategory.MAIN_MENU_FILE, "Search values in...", of(SWT.MOD1 | SWT.MOD3, 'F')),
	MAIN_MENU_FILE_EXIT(ActionCategory.MAIN_MENU_FILE, "Exit", of(SWT.MOD1, 'Q')),
	/**
	 * The nine quick-connect slots use MOD1 | MOD3 with the digits '1' to '9'; plain MOD1 with a
	 * digit belongs to the view switches further down.
	 */
	QUICK_CONNECT_1(ActionCategory.QUICK_CONNECT, "Quick connect 1", of(SWT.MOD1 | SWT.MOD3, '1')),
	QUICK_CONNECT_2(ActionCategory.QUICK_CONNECT, "Quick connect 2", of(SWT.MOD1 | SWT.MOD3, '2')),
	QUICK_CONNECT_3(ActionCategory.QUICK_CONNECT, "Quick connect 3", of(SWT.MOD1 | SWT.MOD3, '3')),
	QUICK_CONNECT_4(ActionCategory.QUICK_CONNECT, "Quick connect 4", of(SWT.MOD1 | SWT.MOD3, '4')),
	QUICK_CONNECT_5(ActionCategory.QUICK_CONNECT, "Quick connect 5", of(SWT.MOD1 | SWT.MOD3, '5')),
	QUICK_CONNECT_6(ActionCategory.QUICK_CONNECT, "Quick connect 6", of(SWT.MOD1 | SWT.MOD3, '6')),
	QUICK_CONNECT_7(ActionCategory.QUICK_CONNECT, "Quick connect 7", of(SWT.MOD1 | SWT.MOD3, '7')),
	QUICK_CONNECT_8(ActionCategory.QUICK_CONNECT, "Quick connect 8", of(SWT.MOD1 | SWT.MOD3, '8')),
	QUICK_CONNECT_9(ActionCategory.QUICK_CONNECT, "Quick connect 9", of(SWT.MOD1 | SWT.MOD3, '9')),
	/**
	 * Load and save actions sit in sub-categories of the file menu, so getPath on their category
	 * gives three levels.
	 */
	MAIN_MENU_FILE_OPEN_FILE(ActionCategory.MAIN_MENU_FILE_LOAD, "Load file", of(SWT.MOD1, 'O')),
	MAIN_MENU_QUERY_LOAD_QUERY(ActionCategory.MAIN_MENU_FILE_LOAD, "Load query", of(SWT.MOD1 | SWT.MOD2, 'O')),
	/**
	 * The four save actions share 'S' and differ only by adding MOD2, MOD3 or both to MOD1.
	 */
	MAIN_MENU_FILE_SAVE_FILE(ActionCategory.MAIN_MENU_FILE_SAVE, "Save file", of(SWT.MOD1, 'S')),
	MAIN_MENU_FILE_SAVE_FILE_AS(ActionCategory.MAIN_MENU_FILE_SAVE, "Save file as", of(SWT.MOD1 | SWT.MOD2, 'S')),
	MAIN_MENU_QUERY_SAVE_QUERY(ActionCategory.MAIN_MENU_FILE_SAVE, "Save query", of(SWT.MOD1 | SWT.MOD3, 'S')),
	MAIN_MENU_QUERY_SAVE_QUERY_AS(ActionCategory.MAIN_MENU_FILE_SAVE, "Save query as", of(SWT.MOD1 | SWT.MOD2 | SWT.MOD3, 'S')),
	/**
	 * Task actions pass no combinations, so their list is empty, getFirstAccelerator gives
	 * SWT.NONE and both format methods give an empty string.
	 */
	MAIN_MENU_TASK_LOAD_TASK(ActionCategory.MAIN_MENU_TASK, "Load task"),
	MAIN_MENU_TASK_SAVE_TASK(ActionCategory.MAIN_MENU_TASK, "Save task"),
	MAIN_MENU_TASK_SAVE_TASK_AS(ActionCategory.MAIN_MENU_TASK, "Save task as"),
	/**
	 * The copy actions share 'C' with MOD1 and are told apart by their extra modifiers.
	 */
	MAIN_MENU_EDIT_COPY_VALUE(ActionCategory.MAIN_MENU_EDIT, "Copy value", of(SWT.MOD1 | SWT.MOD2, 'C')),
	MAIN_MENU_EDIT_COPY_VALUE_AS_TEXT(ActionCategory.MAIN_MENU_EDIT, "Copy value as text", of(SWT.MOD1 | SWT.MOD3, 'C')),
	MAIN_MENU_EDIT_COPY_FIELD(ActionCategory.MAIN_MENU_EDIT, "Copy field", of(SWT.MOD1 | SWT.MOD2 | SWT.MOD3, 'C')),
	MAIN_MENU_EDIT_COPY_PATH(ActionCategory.MAIN_MENU_EDIT, "Copy field path", of(SWT.MOD1 | SWT.MOD3, 'P')),
	MAIN_MENU_EDIT_COPY_OBJECT_ID_DATE(ActionCategory.MAIN_MENU_EDIT, "Copy date of object id"),
	MAIN_MENU_EDIT_COPY_DOCUMENT(ActionCategory.MAIN_MENU_EDIT, "Copy document", of(SWT.MOD1 | SWT.MOD2, 'D')),
	MAIN_MENU_EDIT_PASTE_DOCUMENTS(ActionCategory.MAIN_MENU_EDIT, "Paste documents", of(SWT.MOD1 | SWT.MOD2, 'V')),
	/**
	 * Punctuation keys are given as char literals, just like letters.
	 */
	MAIN_MENU_EDIT_PREFERENCES(ActionCategory.MAIN_MENU_EDIT, "Preferences", of(SWT.MOD1, ',')),
	/**
	 * MOD1 with 'C', 'V' or SWT.DEL recurs across the database, collection, index and GridFS
	 * categories, and again in the index manager tab.
	 */
	MAIN_MENU_DATABASE_COPY_DATABASES(ActionCategory.MAIN_MENU_DATABASE, "Copy databases", of(SWT.MOD1, 'C')),
	MAIN_MENU_DATABASE_PASTE_DATABASES(ActionCategory.MAIN_MENU_DATABASE, "Paste databases", of(SWT.MOD1, 'V')),
	/**
	 * Pasting databases and pasting collections are both declared with MOD1 and 'V' in the same
	 * category.
	 */
	MAIN_MENU_DATABASE_PASTE_COLLECTIONS(ActionCategory.MAIN_MENU_DATABASE, "Paste collections", of(SWT.MOD1, 'V')),
	MAIN_MENU_DATABASE_DROP(ActionCategory.MAIN_MENU_DATABASE, "Drop databases", of(SWT.MOD1, SWT.DEL)),
	MAIN_MENU_COLLECTION_OPEN_COLLECTION_TAB(ActionCategory.MAIN_MENU_COLLECTION, "Open collection tab", of(SWT.MOD1, 'T')),
	/**
	 * key() builds a combination with no modifier, here a function key alone.
	 */
	MAIN_MENU_COLLECTION_OPEN_AGGREGATION_EDITOR(ActionCategory.MAIN_MENU_COLLECTION, "Open aggregation editor", key(SWT.F4)),
	MAIN_MENU_COLLECTION_OPEN_MAP_REDUCE(ActionCategory.MAIN_MENU_COLLECTION, "Open map-reduce", of(SWT.MOD1 | SWT.MOD2, 'M')),
	MAIN_MENU_COLLECTION_TOGGLE_VQB(ActionCategory.MAIN_MENU_COLLECTION, "Show or hide the visual query builder", of(SWT.MOD1 | SWT.MOD2, 'B')),
	MAIN_MENU_COLLECTION_TOGGLE_AI_HELPER(ActionCategory.MAIN_MENU_COLLECTION, "Show or hide the AI helper", of(SWT.MOD1 | SWT.MOD2, 'I')),
	MAIN_MENU_COLLECTION_INSERT_DOCUMENT(ActionCategory.MAIN_MENU_COLLECTION, "Insert document", of(SWT.MOD1, 'I')),
	MAIN_MENU_COLLECTION_UPDATE_DIALOG(ActionCategory.MAIN_MENU_COLLECTION, "Show update dialog"),
	MAIN_MENU_COLLECTION_REMOVE_DIALOG(ActionCategory.MAIN_MENU_COLLECTION, "Show delete dialog"),
	MAIN_MENU_COLLECTION_COPY(ActionCategory.MAIN_MENU_COLLECTION, "Copy collections", of(SWT.MOD1, 'C')),
	MAIN_MENU_COLLECTION_CLEAR(ActionCategory.MAIN_MENU_COLLECTION, "Clear collections"),
	MAIN_MENU_COLLECTION_DROP(ActionCategory.MAIN_MENU_COLLECTION, "Drop collections", of(SWT.MOD1, SWT.DEL)),
	MAIN_MENU_INDEX_EDIT(ActionCategory.MAIN_MENU_INDEX, "Edit index", of(SWT.MOD1, 'E')),
	MAIN_MENU_INDEX_COPY(ActionCategory.MAIN_MENU_INDEX, "Copy indexes", of(SWT.MOD1, 'C')),
	MAIN_MENU_INDEX_DROP(ActionCategory.MAIN_MENU_INDEX, "Drop indexes", of(SWT.MOD1, SWT.DEL)),
	MAIN_MENU_DOCUMENT_VIEW_DOCUMENT(ActionCategory.MAIN_MENU_DOCUMENT, "View document", of(SWT.MOD1 | SWT.MOD2, 'J')),
	MAIN_MENU_DOCUMENT_EDIT_DOCUMENT(ActionCategory.MAIN_MENU_DOCUMENT, "Edit document", of(SWT.MOD1, 'J')),
	/**
	 * Both delete actions in this category are declared with DEL alone.
	 */
	MAIN_MENU_DOCUMENT_REMOVE_DOCUMENT(ActionCategory.MAIN_MENU_DOCUMENT, "Delete document", key(SWT.DEL)),
	MAIN_MENU_DOCUMENT_REMOVE_MULTIPLE_DOCUMENTS(ActionCategory.MAIN_MENU_DOCUMENT, "Delete selected documents", key(SWT.DEL)),
	MAIN_MENU_DOCUMENT_EDIT_VALUE(ActionCategory.MAIN_MENU_DOCUMENT, "Edit value or type", key(SWT.F2)),
	/**
	 * Key constants such as SWT.INSERT go into the same keyCode parameter as characters do.
	 */
	MAIN_MENU_DOCUMENT_ADD_FIELD(ActionCategory.MAIN_MENU_DOCUMENT, "Add field or value", of(SWT.MOD1, SWT.INSERT)),
	MAIN_MENU_DOCUMENT_RENAME_FIELD(ActionCategory.MAIN_MENU_DOCUMENT, "Rename field", of(SWT.MOD1 | SWT.MOD3, 'R')),
	/**
	 * MOD2 is the only modifier here, paired with DEL.
	 */
	MAIN_MENU_DOCUMENT_REMOVE_FIELD(ActionCategory.MAIN_MENU_DOCUMENT, "Remove field or element", of(SWT.MOD2, SWT.DEL)),
	MAIN_MENU_GRIDFS_VIEW_FILE(ActionCategory.MAIN_MENU_GRIDFS, "View file"),
	MAIN_MENU_GRIDFS_RENAME_FILE(ActionCategory.MAIN_MENU_GRIDFS, "Rename file"),
	MAIN_MENU_GRIDFS_EDIT_META_DATA(ActionCategory.MAIN_MENU_GRIDFS, "Edit file metadata"),
	MAIN_MENU_GRIDFS_SAVE_FILE(ActionCategory.MAIN_MENU_GRIDFS, "Save file to disk"),
	MAIN_MENU_GRIDFS_REMOVE_FILE(ActionCategory.MAIN_MENU_GRIDFS, "Delete file"),
	MAIN_MENU_GRIDFS_ADD_FILE(ActionCategory.MAIN_MENU_GRIDFS, "Add file"),
	MAIN_MENU_GRIDFS_COPY(ActionCategory.MAIN_MENU_GRIDFS, "Copy buckets", of(SWT.MOD1, 'C')),
	MAIN_MENU_GRIDFS_DROP(ActionCategory.MAIN_MENU_GRIDFS, "Drop buckets", of(SWT.MOD1, SWT.DEL)),
	/**
	 * Plain MOD1 with a digit selects the view; adding MOD3 to the same digits reaches the
	 * quick-connect slots.
	 */
	MAIN_MENU_VIEW_ENABLE_TREE_VIEW(ActionCategory.MAIN_MENU_VIEW, "Tree view", of(SWT.MOD1, '1')),
	MAIN_MENU_VIEW_ENABLE_TABLE_VIEW(ActionCategory.MAIN_MENU_VIEW, "Table view", of(SWT.MOD1, '2')),
	MAIN_MENU_VIEW_ENABLE_JSON_VIEW(ActionCategory.MAIN_MENU_VIEW, "JSON view", of(SWT.MOD1, '3')),
	/**
	 * MOD3 with the arrow keys steps into or out of the selection; the general expand and collapse
	 * actions use the same arrows with no modifier or with MOD2.
	 */
	MAIN_MENU_VIEW_STEP_INTO_COLUMN(ActionCategory.MAIN_MENU_VIEW, "Step into column", of(SWT.MOD3, SWT.ARROW_RIGHT)),
	MAIN_MENU_VIEW_STEP_INTO_CELL(ActionCategory.MAIN_MENU_VIEW, "Step into cell", of(SWT.MOD3, SWT.ARROW_DOWN)),
	MAIN_MENU_VIEW_STEP_OUT(ActionCategory.MAIN_MENU_VIEW, "Step out", of(SWT.MOD3, SWT.ARROW_LEFT)),
	MAIN_MENU_VIEW_REFRESH_VIEW(ActionCategory.MAIN_MENU_VIEW, "Refresh view", of(SWT.MOD1, 'R')),
	MAIN_MENU_VIEW_REFRESH_DOCUMENT(ActionCategory.MAIN_MENU_VIEW, "Refresh document", of(SWT.MOD1 | SWT.MOD2, 'R')),
	MAIN_MENU_VIEW_TOGGLE_GLOBAL_TOOLBAR(ActionCategory.MAIN_MENU_VIEW, "Show or hide the global toolbar", of(SWT.MOD1 | SWT.MOD2, 'G')),
	MAIN_MENU_VIEW_CLOSE_TAB(ActionCategory.MAIN_MENU_VIEW, "Close tab", of(SWT.MOD1, 'W')),
	/**
	 * Adding MOD2 to the close-tab combination gives the no-prompt variant; the collection tab's
	 * word-wrap toggle is declared with this same combination.
	 */
	MAIN_MENU_VIEW_CLOSE_TAB_NO_PROMPT(ActionCategory.MAIN_MENU_VIEW, "Close tab without prompt", of(SWT.MOD1 | SWT.MOD2, 'W')),
	/**
	 * Page keys with MOD1 move between tabs.
	 */
	MAIN_MENU_VIEW_NEXT_TAB(ActionCategory.MAIN_MENU_VIEW, "Next tab", of(SWT.MOD1, SWT.PAGE_DOWN)),
	MAIN_MENU_VIEW_PREVIOUS_TAB(ActionCategory.MAIN_MENU_VIEW, "Previous tab", of(SWT.MOD1, SWT.PAGE_UP)),

	GENERAL_UNDO(ActionCategory.GENERAL, "Undo", of(SWT.MOD1, 'Z')),
	/**
	 * This action has two combinations. getFirstAccelerator uses only MOD1 with 'Y', while
	 * formatKeyCombinations lists both.
	 */
	GENERAL_REDO(ActionCategory.GENERAL, "Redo", of(SWT.MOD1, 'Y'), of(SWT.MOD1 | SWT.MOD2, 'Z')),
	GENERAL_SELECT_ALL(ActionCategory.GENERAL, "Select all", of(SWT.MOD1, 'A')),
	/**
	 * DEL alone is also the default for the delete actions in the document, bookmark and index
	 * manager categories.
	 */
	GENERAL_REMOVE_ITEM(ActionCategory.GENERAL, "Remove selected items", key(SWT.DEL)),
	/**
	 * The arrow keys form a modifier ladder: no modifier acts on one level, MOD2 acts recursively
	 * and MOD1 | MOD2 acts on everything.
	 */
	GENERAL_EXPAND(ActionCategory.GENERAL, "Expand", key(SWT.ARROW_RIGHT)),
	GENERAL_EXPAND_RECURSIVELY(ActionCategory.GENERAL, "Expand recursively", of(SWT.MOD2, SWT.ARROW_RIGHT)),
	GENERAL_EXPAND_ALL(ActionCategory.GENERAL, "Expand all", of(SWT.MOD1 | SWT.MOD2, SWT.ARROW_RIGHT)),
	GENERAL_COLLAPSE(ActionCategory.GENERAL, "Collapse", key(SWT.ARROW_LEFT)),
	GENERAL_COLLAPSE_RECURSIVELY(ActionCategory.GENERAL, "Collapse recursively", of(SWT.MOD2, SWT.ARROW_LEFT)),
	GENERAL_COLLAPSE_ALL(ActionCategory.GENERAL, "Collapse all", of(SWT.MOD1 | SWT.MOD2, SWT.ARROW_LEFT)),

	/**
	 * F5 alone refreshes here and in the index manager, and runs the pipeline in the aggregation
	 * editor; MOD2 widens the refresh to all items.
	 */
	CONNECTION_TREE_REFRESH_SELECTED_ITEM(ActionCategory.CONNECTION_TREE, "Refresh selected item", key(SWT.F5)),
	CONNECTION_TREE_REFRESH_ALL(ActionCategory.CONNECTION_TREE, "Refresh all", of(SWT.MOD2, SWT.F5)),
	CONNECTION_TREE_COPY_NAME(ActionCategory.CONNECTION_TREE, "Copy names", of(SWT.MOD1 | SWT.MOD3, 'N')),
	CONNECTION_TREE_DISCONNECT(ActionCategory.CONNECTION_TREE, "Disconnect"),

	CODE_EDITORS_FORMAT_SCRIPT(ActionCategory.CODE_EDITORS, "Format code", of(SWT.MOD1 | SWT.MOD2, 'F')),
	/**
	 * Bracket characters shift indentation in and out.
	 */
	CODE_EDITORS_INDENT_CODE(ActionCategory.CODE_EDITORS, "Indent code", of(SWT.MOD1, ']')),
	CODE_EDITORS_DEDENT_CODE(ActionCategory.CODE_EDITORS, "Unindent code", of(SWT.MOD1, '[')),

	/**
	 * With MOD1, HOME and END go to the first or last row; alone, they go to the first or last
	 * column.
	 */
	RESULT_VIEWS_NAVIGATE_TO_FIRST_ROW(ActionCategory.RESULT_VIEWS, "Go to first row", of(SWT.MOD1, SWT.HOME)),
	RESULT_VIEWS_NAVIGATE_TO_LAST_ROW(ActionCategory.RESULT_VIEWS, "Go to last row", of(SWT.MOD1, SWT.END)),
	RESULT_VIEWS_NAVIGATE_TO_FIRST_COLUMN(ActionCategory.RESULT_VIEWS, "Go to first column", key(SWT.HOME)),
	RESULT_VIEWS_NAVIGATE_TO_LAST_COLUMN(ActionCategory.RESULT_VIEWS, "Go to last column", key(SWT.END)),
	RESULT_VIEWS_FOLLOW_REFERENCE(ActionCategory.RESULT_VIEWS, "Follow reference", of(SWT.MOD1 | SWT.MOD3, 'G')),
	RESULT_VIEWS_TOGGLE_COLUMN(ActionCategory.RESULT_VIEWS, "Show or hide column"),
	RESULT_VIEWS_TOGGLE_EMBEDDED_FIELDS(ActionCategory.RESULT_VIEWS, "Show or hide embedded fields"),

	FIND_REPLACE_OPEN_FIND(ActionCategory.FIND_REPLACE, "Find", of(SWT.MOD1, 'F')),
	FIND_REPLACE_OPEN_REPLACE(ActionCategory.FIND_REPLACE, "Replace", of(SWT.MOD1, 'H')),
	/**
	 * F3 steps forward through matches, and MOD2 with F3 steps back.
	 */
	FIND_REPLACE_FIND_NEXT(ActionCategory.FIND_REPLACE, "Find next", key(SWT.F3)),
	FIND_REPLACE_FIND_PREVIOUS(ActionCategory.FIND_REPLACE, "Find previous", of(SWT.MOD2, SWT.F3)),

	/**
	 * Creating bookmarks and folders has no default shortcut.
	 */
	BOOKMARK_NEW_QUERY(ActionCategory.HISTORY_BOOKMARK_MANAGER, "New query"),
	BOOKMARK_NEW_FOLDER(ActionCategory.HISTORY_BOOKMARK_MANAGER, "New folder"),
	/**
	 * SWT.CR, the carriage-return key code, alone opens the query; the SQL, task and collection
	 * run actions pair it with MOD1.
	 */
	BOOKMARK_OPEN_QUERY(ActionCategory.HISTORY_BOOKMARK_MANAGER, "Load the selected query", key(SWT.CR)),
	BOOKMARK_EDIT_QUERY(ActionCategory.HISTORY_BOOKMARK_MANAGER, "Quick edit the selected query", key(SWT.F2)),
	BOOKMARK_DUPLICATE(ActionCategory.HISTORY_BOOKMARK_MANAGER, "Duplicate the selected queries and folders", of(SWT.MOD1, 'D')),
	BOOKMARK_DELETE(ActionCategory.HISTORY_BOOKMARK_MANAGER, "Delete the selected queries and folders", key(SWT.DEL)),

	SQL_RUN_SELECTED_OR_STATEMENT_AT_CURSOR(ActionCategory.SQL, "Run the selection or the statement at the cursor", of(SWT.MOD1, SWT.CR)),
	/**
	 * Adding MOD2 to the run combination selects explain instead of run.
	 */
	SQL_EXPLAIN_SELECTED_OR_STATEMENT_AT_CURSOR(ActionCategory.SQL, "Explain the selection or the statement at the cursor", of(SWT.MOD1 | SWT.MOD2, SWT.CR)),
	SQL_NEW_SCRIPT(ActionCategory.SQL, "New script", of(SWT.MOD1 | SWT.MOD2, 'N')),

	AGGREGATION_RUN_PIPELINE(ActionCategory.AGGREGATION, "Run the full pipeline", key(SWT.F5)),
	AGGREGATION_SHOW_INPUT_TO_STAGE(ActionCategory.AGGREGATION, "Show the input to the stage", key(SWT.F6)),
	/**
	 * F6 shows a stage's input and F7 its output; adding MOD2 opens the same view in an editor.
	 */
	AGGREGATION_SHOW_INPUT_TO_STAGE_IN_EDITOR(ActionCategory.AGGREGATION, "Show the input to the stage in an editor", of(SWT.MOD2, SWT.F6)),
	AGGREGATION_SHOW_OUTPUT_FROM_STAGE(ActionCategory.AGGREGATION, "Show the output from the stage", key(SWT.F7)),
	AGGREGATION_SHOW_OUTPUT_FROM_STAGE_IN_EDITOR(ActionCategory.AGGREGATION, "Show the output from the stage in an editor", of(SWT.MOD2, SWT.F7)),
	/**
	 * MOD1 | MOD2 with INSERT or the up and down arrows edits the stage list; data masking uses
	 * the same arrows to move its items.
	 */
	AGGREGATION_ADD_NEW_STAGE(ActionCategory.AGGREGATION, "Add a new stage", of(SWT.MOD1 | SWT.MOD2, SWT.INSERT)),
	AGGREGATION_MOVE_STAGE_UP(ActionCategory.AGGREGATION, "Move the stage up", of(SWT.MOD1 | SWT.MOD2, SWT.ARROW_UP)),
	AGGREGATION_MOVE_STAGE_DOWN(ActionCategory.AGGREGATION, "Move the stage down", of(SWT.MOD1 | SWT.MOD2, SWT.ARROW_DOWN)),

	/**
	 * MOD1 with CR runs the task, as it runs statements and queries in the SQL and collection
	 * tabs.
	 */
	TASKS_RUN_TASK(ActionCategory.TASKS, "Run task", of(SWT.MOD1, SWT.CR)),
	TASKS_CREATE_TASK(ActionCategory.TASKS, "New task"),
	TASKS_CREATE_FOLDER(ActionCategory.TASKS, "New folder"),
	TASKS_EDIT_TASK(ActionCategory.TASKS, "Edit task"),
	/**
	 * F2 alone renames or edits here, and also in the document, bookmark, data masking and index
	 * manager categories.
	 */
	TASKS_RENAME_TASK(ActionCategory.TASKS, "Rename task", key(SWT.F2)),
	TASKS_CLONE_TASK(ActionCategory.TASKS, "Duplicate task", of(SWT.MOD1, 'D')),
	TASKS_SCHEDULE_TASK(ActionCategory.TASKS, "Schedule task"),
	TASKS_UNSCHEDULE_TASK(ActionCategory.TASKS, "Unschedule task"),

	DATA_MASKING_EDIT_MASK(ActionCategory.DATA_MASKING, "Edit mask", key(SWT.F2)),
	/**
	 * INSERT alone adds a sibling, and MOD2 with INSERT adds a child.
	 */
	DATA_MASKING_ADD_SIBLING(ActionCategory.DATA_MASKING, "Add sibling", key(SWT.INSERT)),
	DATA_MASKING_ADD_CHILD(ActionCategory.DATA_MASKING, "Add child", of(SWT.MOD2, SWT.INSERT)),
	DATA_MASKING_MOVE_UP(ActionCategory.DATA_MASKING, "Move up", of(SWT.MOD1 | SWT.MOD2, SWT.ARROW_UP)),
	DATA_MASKING_MOVE_DOWN(ActionCategory.DATA_MASKING, "Move down", of(SWT.MOD1 | SWT.MOD2, SWT.ARROW_DOWN)),

	COLLECTION_RUN_QUERY(ActionCategory.COLLECTION, "Run query", of(SWT.MOD1, SWT.CR)),
	COLLECTION_COPY_QUERY(ActionCategory.COLLECTION, "Copy query", of(SWT.MOD1 | SWT.MOD2, 'C')),
	COLLECTION_PASTE_QUERY(ActionCategory.COLLECTION, "Paste query", of(SWT.MOD1 | SWT.MOD2, 'V')),
	/**
	 * SWT.BS is the backspace key code.
	 */
	COLLECTION_CLEAR_QUERY_BOX(ActionCategory.COLLECTION, "Clear", of(SWT.MOD1 | SWT.MOD2, SWT.BS)),
	COLLECTION_TOGGLE_WORD_WRAP(ActionCategory.COLLECTION, "Toggle word wrap", of(SWT.MOD1 | SWT.MOD2, 'W')),

	INDEX_REFRESH(ActionCategory.INDEX_MANAGER, "Refresh", key(SWT.F5)),
	INDEX_VIEW_DETAILS(ActionCategory.INDEX_MANAGER, "View index details", key(SWT.CR)),
	INDEX_EDIT(ActionCategory.INDEX_MANAGER, "Edit index", key(SWT.F2)),
	INDEX_COPY(ActionCategory.INDEX_MANAGER, "Copy index", of(SWT.MOD1, 'C')),
	INDEX_PASTE(ActionCategory.INDEX_MANAGER, "Paste index", of(SWT.MOD1, 'V')),
	INDEX_DROP(ActionCategory.INDEX_MANAGER, "Drop index", key(SWT.DEL));

	private final ActionCategory category;

	private final String description;

	/**
	 * Holds the defaults in the order given to the constructor, with the primary combination
	 * first.
	 */
	private final List<KeyCombination> keyCombinations;

	ActionId(ActionCategory category, String description, KeyCombination... keyCombinations) {
		this.category = category;
		this.description = description;
		// List.of gives an unmodifiable list, so callers of getKeyCombinations cannot change the
		// defaults. It also rejects null entries, which would make class initialisation fail. No
		// arguments give an empty list.
		this.keyCombinations = List.of(keyCombinations);
	}

	/**
	 * Static helpers can be called from the constant arguments because they read no static field
	 * of this enum, and such fields are not yet set while the constants are built.
	 */
	private static KeyCombination of(int modifiers, int keyCode) {
		return KeyCombination.of(modifiers, keyCode);
	}

	/**
	 * Builds a combination of a single key with no modifier.
	 */
	private static KeyCombination key(int keyCode) {
		return KeyCombination.ofKey(keyCode);
	}

	/**
	 * Returns the category this action is listed under.
	 */
	public ActionCategory getCategory() {
		return category;
	}

	/**
	 * Returns a human-readable description of this action.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Returns the key combinations bound to this action, the primary one first; empty if the action
	 * has no shortcut.
	 */
	public List<KeyCombination> getKeyCombinations() {
		return keyCombinations;
	}

	/**
	 * Returns the SWT accelerator of the first key combination, or {@link SWT#NONE} if the action has
	 * no shortcut, so the result can be passed to {@code MenuItem.setAccelerator} directly.
	 */
	public int getFirstAccelerator() {
		// Only the first combination can become the accelerator, because a menu item takes a
		// single accelerator value.
		return keyCombinations.isEmpty() ? SWT.NONE : keyCombinations.get(0).getAccelerator();
	}

	/**
	 * Formats the first key combination for display, e.g. "Ctrl+S"; an empty string if the action
	 * has no shortcut.
	 */
	public String formatFirstKeyCombination() {
		// Uses the same format2 call as the full list, so the label matches the first entry of
		// formatKeyCombinations.
		return keyCombinations.isEmpty() ? "" : keyCombinations.get(0).format2();
	}

	/**
	 * Formats all key combinations for display, separated by commas; an empty string if the action
	 * has no shortcut.
	 */
	public String formatKeyCombinations() {
		// The order follows the constructor arguments, so the primary combination is always listed
		// first.
		return keyCombinations.stream().map(KeyCombination::format2).collect(Collectors.joining(", "));
	}

}
