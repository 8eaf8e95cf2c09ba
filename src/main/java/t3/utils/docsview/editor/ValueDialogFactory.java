/*
 * Maps a field type to the dialog that edits its value; callers must handle null, which comes back
 * for a null type and for each constant listed in the switch.
 */
package t3.utils.docsview.editor;

import org.eclipse.swt.widgets.Shell;

import dbdoc.utils.document.FieldType;
import t3.common.history.HistoryPicker;

/**
 * Gives the value dialog for a field type, or null for types that have no value to enter.
 */
public final class ValueDialogFactory {

	private ValueDialogFactory() {
	}

	public static ValueDialog create(FieldType type, Shell shell, HistoryPicker picker) {
		if (type == null) {
			return null;
		}
		switch (type) {
		case NULL:
		case UNDEFINED:
		case MIN_KEY:
		case MIN_KEY_BRACE:
		case MAX_KEY:
		case MAX_KEY_BRACE:
		case DOCUMENT:
		case OBJECT:
		case ARRAY:
		case ARRAY_DOCUMENT:
			return null;
		// Every constant not listed above gets a new dialog built on the given shell and picker.
		default:
			return new ValueDialog(shell, type, picker);
		}
	}
}
