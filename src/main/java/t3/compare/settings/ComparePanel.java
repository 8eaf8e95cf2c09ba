/*
 * Shows fields the user checks or unchecks, filtered by text, on top of private copies of the
 * given entries. The constructor copies the input, then builds the toolbar, the panes and the
 * footer in that order, and its final refresh needs the viewer the panes create. Check marks write
 * directly into the copies in fieldItems, which the buttons, refresh and getSelectedFieldNames all
 * read. Reset calls reload, which copies the input afresh, so every check made since is dropped.
 * Subclasses can override the protected builders and hooks such as updateFieldState.
 */
package t3.compare.settings;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.ToolBarFactory;

/**
 * A checkable list of fields with a name filter, "Select all" / "Deselect all" buttons and a
 * "Reset" button that goes back to the fields as given. The panel works on copies of the given
 * entries; {@link #getSelectedFieldNames()} reports the checked ones.
 */
public class ComparePanel extends Composite {

	/** The entries as given, or null; {@link #reload()} goes back to them. */
	protected final List<FieldEntry> compareInput;
	/** The entries shown and edited (copies of the input). */
	protected final List<FieldEntry> fieldItems = new ArrayList<>();
	protected FilterField filter;
	protected ToolItem primaryButton;
	protected ToolItem secondaryButton;
	protected CheckboxTreeViewer viewer;

	public ComparePanel(Composite parent, List<FieldEntry> compareInput) {
		super(parent, SWT.NONE);
		this.compareInput = compareInput;
		// The copies are taken before the widgets exist, so the refresh at the end has entries to
		// show.
		copyInput();
		setLayout(GridLayoutBuilder.fillDefaults().spacing(5, 5).create());
		setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
		createToolbar(this);
		createPanes(this);
		createFooterButtons(this);
		refresh();
	}

	private void copyInput() {
		fieldItems.clear();
		// A null input gives an empty list.
		if (compareInput != null) {
			for (FieldEntry entry : compareInput) {
				fieldItems.add(new FieldEntry(entry));
			}
		}
	}

	/** The row above the list: a composite for the buttons. */
	public void createToolbar(Composite composite) {
		Composite buttonComposite = createButtonComposite(composite);
		ToolBar toolBar = ToolBarFactory.INSTANCE.createToolBar(buttonComposite);
		toolBar.setLayoutData(GridDataBuilder.fillDefaults().create());
		populateToolBar(toolBar);
	}

	protected Composite createButtonComposite(Composite parent) {
		Composite buttons = new Composite(parent, SWT.NONE);
		buttons.setLayout(GridLayoutBuilder.fillDefaults().numColumns(1).create());
		buttons.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
		return buttons;
	}

	/** Adds "Select all" (the primary button) and "Deselect all" (the secondary button). */
	protected void populateToolBar(ToolBar toolBar) {
		primaryButton = new ToolItem(toolBar, SWT.PUSH);
		primaryButton.setText("Select all");
		primaryButton.addListener(SWT.Selection, e -> setAllSelected(true));
		secondaryButton = new ToolItem(toolBar, SWT.PUSH);
		secondaryButton.setText("Deselect all");
		secondaryButton.addListener(SWT.Selection, e -> setAllSelected(false));
	}

	/** The filter field and the checkable field list. */
	public void createPanes(Composite composite) {
		filter = new FilterField(composite);
		filter.text.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
		// Each change to the filter text runs refresh, which sets the viewer's input again.
		filter.text.addModifyListener(e -> refresh());

		viewer = new CheckboxTreeViewer(composite, SWT.BORDER | SWT.V_SCROLL | SWT.FULL_SELECTION);
		viewer.getTree().setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).hint(SWT.DEFAULT, 200).create());
		viewer.getTree().addListener(SWT.EraseItem, new SelectionFlagClearer(this));
		viewer.setContentProvider(new FieldFilterContentProvider(this));
		viewer.setLabelProvider(new LabelProvider());
		viewer.addCheckStateListener(e -> {
			((FieldEntry) e.getElement()).setSelected(e.getChecked());
			updateFieldState();
		});
	}

	/** A "Reset" button below the list that goes back to the fields as given. */
	public void createFooterButtons(Composite composite) {
		Button reset = new Button(composite, SWT.PUSH);
		reset.setText("Reset");
		reset.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.END, SWT.CENTER).create());
		reset.addSelectionListener(new ReloadSelectionListener(this));
	}

	/** Enables "Select all" while a field is unchecked and "Deselect all" while one is checked. */
	public void updateButtonStates() {
		// Returns early while the toolbar is not built yet or has been disposed.
		if (primaryButton == null || primaryButton.isDisposed()) {
			return;
		}
		// Example: with three fields of which one is checked, both buttons are enabled; with all
		// three checked, only Deselect all is enabled.
		primaryButton.setEnabled(fieldItems.stream().anyMatch(item -> !item.isSelected()));
		secondaryButton.setEnabled(fieldItems.stream().anyMatch(FieldEntry::isSelected));
	}

	/** Called after the checked fields changed. */
	public void updateFieldState() {
		updateButtonStates();
	}

	/** Shows the fields that are not hidden and match the filter, with their check marks. */
	public void refresh() {
		// Returns early while the viewer is not built yet or has been disposed.
		if (viewer == null || viewer.getTree().isDisposed()) {
			return;
		}
		List<FieldEntry> shown = new ArrayList<>();
		for (FieldEntry item : fieldItems) {
			// Hidden entries are not passed to the viewer but keep their flag, so they still count
			// in getSelectedFieldNames and in the button states.
			if (!item.isHidden()) {
				shown.add(item);
			}
		}
		viewer.setInput(shown);
		for (FieldEntry item : shown) {
			// Each shown entry's flag is pushed to the viewer so that its check marks match the
			// model.
			viewer.setChecked(item, item.isSelected());
		}
		updateButtonStates();
	}

	/** Goes back to the fields as given, clears the filter. */
	public void reload() {
		copyInput();
		// Clearing the filter fires its modify listener, which refreshes once before the explicit
		// refresh below.
		if (filter != null && !filter.text.isDisposed()) {
			filter.text.setText("");
		}
		refresh();
		updateFieldState();
	}

	/** The names of the checked fields, in list order. */
	public List<String> getSelectedFieldNames() {
		List<String> names = new ArrayList<>();
		for (FieldEntry item : fieldItems) {
			if (item.isSelected()) {
				names.add(item.getFieldName());
			}
		}
		return names;
	}

	private void setAllSelected(boolean selected) {
		// Also changes hidden entries, not only the ones shown.
		fieldItems.forEach(item -> item.setSelected(selected));
		refresh();
		updateFieldState();
	}

	/** The name filter above the list. */
	protected static class FilterField {
		final Text text;

		FilterField(Composite parent) {
			// The search and icon styles give a search box, and the message is the placeholder
			// shown while the box is empty.
			text = new Text(parent, SWT.SEARCH | SWT.ICON_SEARCH | SWT.ICON_CANCEL);
			text.setMessage("Filter fields");
		}

		/** The filter text, empty when none is typed. */
		public Optional<String> getText() {
			// Returns an empty Optional once the widget is disposed, since reading a disposed Text
			// would throw.
			return text.isDisposed() ? Optional.empty() : Optional.of(text.getText());
		}
	}
}
