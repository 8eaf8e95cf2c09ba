/*
 * Edits a caller-owned list of entries in place. The constructor snapshots every entry's current
 * choice. createDialogArea builds a checkbox, a single-selection table and one shared colour menu,
 * and a mouse-up on the table opens that menu for the selected entry while colours are enabled.
 * The checkbox flips colorsEnabled and refreshes the table so that the label provider, which is
 * constructed with this dialog, redraws every row. OK keeps all changes; skipVersion puts the
 * snapshot back by list position.
 */
package t3.utils.gui.colorpreset;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog in which the user gives each entry a colour: clicking an entry opens the colour menu.
 * With "Use colours" off every entry shows the default image and colour. "Skip" closes the dialog
 * and drops every colour chosen in it.
 */
public class ColorPresetDialog extends Dialog {

	/**
	 * Offset from CLIENT_ID so the Skip button's id cannot equal a standard JFace button id.
	 */
	private static final int SKIP_ID = IDialogConstants.CLIENT_ID + 1;

	private final String title;
	private final List<ColorEntry> entries;
	/** The colour choices the entries had when the dialog was created, restored by skipVersion. */
	private final ColorChoice[] initialChoices;

	TableViewer viewer;
	boolean colorsEnabled = true;
	Image defaultImage;
	Color defaultColor;

	public ColorPresetDialog(Shell parentShell, String title, List<ColorEntry> entries) {
		super(parentShell);
		this.title = title;
		this.entries = entries;
		// The snapshot is taken by list position, so the list must keep its size and order until
		// skipVersion runs; a longer list would index past this array.
		this.initialChoices = entries.stream().map(ColorEntry::getColorChoice).toArray(ColorChoice[]::new);
	}

	public boolean isColorsEnabled() {
		return colorsEnabled;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(title);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		defaultImage = ColorPreset.NONE.getIcon();
		defaultColor = area.getForeground();

		Button useColors = new Button(area, SWT.CHECK);
		useColors.setText("Use colours");
		useColors.setSelection(colorsEnabled);
		useColors.addListener(SWT.Selection, e -> {
			colorsEnabled = useColors.getSelection();
			// refresh asks the label provider again for every row, so switching the checkbox takes
			// effect at once.
			viewer.refresh();
		});

		viewer = new TableViewer(area, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setLabelProvider(new DelegatingStyledCellLabelProvider(new PresetLabelProvider(this)));
		viewer.setInput(entries);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.heightHint = 200;
		data.widthHint = 300;
		viewer.getControl().setLayoutData(data);

		ColorMenu menu = new ColorMenu(this, viewer.getControl());
		viewer.getControl().addListener(SWT.MouseUp, e -> {
			Object entry = ((IStructuredSelection) viewer.getSelection()).getFirstElement();
			// Nothing opens while colours are off, or when the click left no entry selected.
			if (entry != null && colorsEnabled) {
				menu.open(entry);
			}
		});
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		Button skip = createButton(parent, SKIP_ID, "Skip", false);
		skip.addSelectionListener(new SkipVersionListener(this));
	}

	/** Puts back the colours the entries had before and closes the dialog. */
	void skipVersion() {
		for (int i = 0; i < entries.size(); i++) {
			entries.get(i).setColorChoice(initialChoices[i]);
		}
		// Callers of open() therefore see CANCEL after Skip and OK after the OK button.
		setReturnCode(CANCEL);
		close();
	}
}
