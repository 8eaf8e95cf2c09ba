/*
 * A resizable dialog that edits a copy of one masking unit's rules in a MaskingToolbar. Only
 * okPressed touches the unit: it flushes the toolbar's pending edits, resets the unit, binds the
 * copy's rule to it and keeps that rule as the result. On Cancel the copy is simply dropped.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.editor;

import java.util.Optional;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import app.utils.gui.dialogs.BaseDialog;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingItem;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingRuleWrapper;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingToolbar;

/**
 * Edits the masking rules of one masking unit in the rule tree: the fields with the technique
 * of each. The tree works on a copy; with OK the rules are written into the unit and
 * {@link #getResult()} gives them, with Cancel the unit is left as it was.
 */
public class MaskingEditorDialog extends BaseDialog {

	private final MaskingItem unit;

	/**
	 * Copy made in the constructor; the toolbar edits this copy and never the unit itself.
	 */
	private final MaskingItem working;

	private MaskingToolbar rulesPanel;

	private MaskingRuleWrapper result;

	public MaskingEditorDialog(Shell parentShell, MaskingItem unit) {
		super(parentShell);
		this.unit = unit;
		this.working = unit.copy();
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Field masking");
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(900, 560);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		rulesPanel = new MaskingToolbar(area, working, () -> {
		});
		rulesPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		return area;
	}

	@Override
	protected void okPressed() {
		// Edits still pending in the toolbar are flushed first, so the rule read below includes
		// them.
		rulesPanel.applyPendingEdits();
		unit.reset();
		unit.bind(working.getRule());
		result = working.getRule();
		super.okPressed();
	}

	/** The edited rules once the dialog was closed with OK; empty otherwise. */
	public Optional<MaskingRuleWrapper> getResult() {
		// The result field is set only in okPressed, and the return code is checked as well, so
		// any other way of closing gives empty.
		return getReturnCode() == Window.OK ? Optional.ofNullable(result) : Optional.empty();
	}
}
