/*
 * Contract for an editor panel: edit selects the element, apply writes pending changes back, and
 * setEditable toggles read-only.
 */
package app.utils;

/**
 * A control that edits one element chosen elsewhere (e.g. the settings panel beside a tree):
 * it shows the element, writes the changes into it and can be switched to read-only.
 */
public interface EditableControl {

	/** Shows the given element for editing; null shows none. */
	void edit(Object element);

	/** Writes the changes not yet applied into the element being edited. */
	void apply();

	void setEditable(boolean editable);
}
