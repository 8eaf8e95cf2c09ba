/*
 * Models a tool's command-line option as a check box whose state lives in the checked field, so it
 * can be read and set with or without a widget. createControl builds the button from that state
 * and keeps checked in step with user clicks. isSelected also requires support, while setSupported
 * alone leaves the button unchanged. Listeners added before createControl are held in a list and
 * attached when the button is made.
 */
package t3.utils.gui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import app.utils.Option;

/**
 * A command-line option of a tool shown as a check box: its flag, label and description (the
 * tooltip). It is selected when checked and supported; an unsupported option is shown disabled.
 */
public abstract class OptionControl {

	/** The flag as the tool takes it, e.g. "--drop". */
	public final String flag;

	protected final String label;

	protected final String description;

	/**
	 * Holds the last state set in code or by a click, and keeps it even while the option is
	 * unsupported.
	 */
	private boolean checked;

	private boolean supported = true;

	private boolean enabled = true;

	protected Button button;

	private final List<SelectionListener> listeners = new ArrayList<>();

	protected OptionControl(String flag, String label, String description, boolean checked) {
		this.flag = flag;
		this.label = label;
		this.description = description;
		this.checked = checked;
	}

	public String getFlag() {
		return flag;
	}

	/** The option as passed to the tool. */
	public Option getOption() {
		return new Option(flag);
	}

	/** Whether the box is checked, supported or not. */
	public boolean isChecked() {
		return checked;
	}

	/** Whether the option goes to the tool: checked and supported. */
	public boolean isSelected() {
		return checked && isSupported();
	}

	public void setSelected(boolean selected) {
		checked = selected;
		if (button != null && !button.isDisposed()) {
			button.setSelection(selected);
		}
	}

	public boolean isSupported() {
		return supported;
	}

	public void setSupported(boolean supported) {
		this.supported = supported;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if (button != null && !button.isDisposed()) {
			button.setEnabled(enabled);
		}
	}

	/** Told after the box was checked or cleared. */
	public void addSelectionListener(SelectionListener listener) {
		listeners.add(listener);
		// With no button yet the listener waits in the list, and createControl attaches it.
		if (button != null) {
			button.addSelectionListener(listener);
		}
	}

	/**
	 * Creates the check box in a one-column grid.
	 *
	 * @param indent whether the box is indented under the one before
	 */
	public void createControl(Composite parent, boolean indent) {
		button = new Button(parent, SWT.CHECK);
		button.setText(label);
		button.setToolTipText(description);
		button.setSelection(checked);
		button.setEnabled(enabled);
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		// An indented box sits 16 pixels to the right, under the box before it.
		data.horizontalIndent = indent ? 16 : 0;
		button.setLayoutData(data);
		// This listener is registered before the stored ones, so checked already holds the new
		// state when they run.
		button.addListener(SWT.Selection, e -> checked = button.getSelection());
		listeners.forEach(button::addSelectionListener);
	}
}
