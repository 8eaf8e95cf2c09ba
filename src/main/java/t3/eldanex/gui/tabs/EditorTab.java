package t3.eldanex.gui.tabs;

/**
 * A tab that edits a query or script against a database (the kind of tab the Database menu's
 * "Current Operations" can be opened from, next to collection and aggregation tabs).
 */
public interface EditorTab {
}
