/*
 * Contract every query panel tab fulfils, so the dialog and the history list can drive a tab
 * without knowing its kind. Tabs build their widgets on request and act on their own selection.
 * The default methods give all tabs the same missing-selection warning and delete prompt.
 */
package t3.utils.querypanel;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

import app.utils.gui.dialogs.MessageBoxes;

/**
 * A tab of the query panel (saved queries or history of one tab kind): builds its contents and
 * applies, opens or deletes the entries selected in it.
 */
public interface QueryTabContent {

	ItemKind getQueryType();

	Composite createContents(Composite parent);

	void createToolbar(Composite parent);

	/** Gives the tab's search field the focus. */
	void refreshSelection();

	void setActive(boolean active);

	void clearHistory();

	void clearPreviewSelection();

	/** The selection or the entries changed: the actions are enabled for them. */
	void onUpdate();

	/** Puts the first selected entry in the tab the panel belongs to. */
	void applySelected();

	/** Opens the first selected entry. */
	void openSelected();

	void deleteSelected();

	/** True, after a warning, when {@code items} is empty. */
	default boolean isNothingSelected(Composite parent, List<?> items) {
		// A null list counts as empty.
		if (items == null || items.isEmpty()) {
			MessageBoxes.showWarning(parent.getShell(), "Failed Operation",
					String.format("Please make sure you have selected a %s.", getQueryType()));
			return true;
		}
		return false;
	}

	/** Asks whether {@code count} selected entries are to be deleted. */
	default boolean confirmDelete(Composite parent, int count) {
		return MessageBoxes.askYesNo(parent.getShell(), "Delete",
				count == 1 ? "Delete the selected entry?" : "Delete the " + count + " selected entries?");
	}
}
