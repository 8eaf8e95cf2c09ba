/*
 * Links the tree view to one attached editing control. edit first applies what the control holds
 * to the element shown before, then shows the new one. Editing is allowed only for a rule whose
 * permissions are not rule-locked. With no control attached, or once the view is disposed, edit
 * does nothing.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import app.utils.EditableControl;

/**
 * Connects the rule tree to the control that edits the technique of the chosen rule: only an
 * unlocked rule can be edited, and pending changes are written before another is shown.
 */
public class MaskingEditor {

	private final MaskingTreeView view;

	private EditableControl control;

	private MaskingElement edited;

	MaskingEditor(MaskingTreeView view) {
		this.view = view;
	}

	public void attach(EditableControl control) {
		this.control = control;
	}

	public void detach(EditableControl control) {
		// Only the control currently attached is dropped, so a control that detaches late cannot
		// disconnect the one that replaced it.
		if (this.control == control) {
			this.control = null;
		}
	}

	public void setEditingEnabled(boolean enabled) {
		if (control != null) {
			control.setEditable(enabled);
		}
	}

	/** Writes the changes not yet applied into the rule being edited. */
	public void commit() {
		if (control != null) {
			control.apply();
		}
	}

	/** Shows the element in the control (null: none). */
	public void edit(MaskingElement element) {
		if (control == null || view.isDisposed()) {
			return;
		}
		// Applying before switching keeps input meant for the previous element from being lost or
		// written to the new one.
		commit();
		edited = element;
		control.edit(element);
		setEditingEnabled(element != null && element.isRule() && !element.getPermissions().isRuleLocked());
	}

	/** Gives the focus to the editing control. */
	public void focus() {
		if (control instanceof org.eclipse.swt.widgets.Control) {
			((org.eclipse.swt.widgets.Control) control).setFocus();
		}
	}

	public MaskingElement getEdited() {
		return edited;
	}
}
