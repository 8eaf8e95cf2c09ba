/*
 * Builds the overview pane of a data masking tab and stores its widgets and hint sources in fields
 * of the tab, which reads them from there. Each connection row shows the tab's current connection
 * through an ActionHolder. Its action opens a picker and writes the chosen id into the job. The
 * unit table reads the job's unit list, shows each unit's enabled state as a check box, and writes
 * toggles back to the unit and its rules. It also enables the tab's edit and remove tool items
 * while a row is selected.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.List;
import java.util.UUID;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

import app.eldanex.gui.ActionHolder;
import app.eldanex.gui.ActionKind;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionRegistry;
import app.utils.export.LabelSource;
import t3.utils.swt.SwtUtils;

/**
 * The overview of a data masking tab: the source and target connections (each with a link to
 * choose it) and the table of units, whose check box enables or disables a unit.
 */
class MaskingViewerHolder extends Composite {

	final DataMaskingTab controller;

	MaskingViewerHolder(DataMaskingTab tab, Composite parent) {
		super(parent, SWT.NONE);
		this.controller = tab;
		setLayout(new GridLayout(2, false));

		// These hints give the text shown while the tab has no connection of that kind.
		controller.sourceHint = new LabelSource() {
			@Override
			public String getEmptyMessage() {
				return "No source connection selected";
			}
		};
		controller.targetHint = new LabelSource() {
			@Override
			public String getEmptyMessage() {
				return "No target connection selected";
			}
		};

		new Label(this, SWT.NONE).setText("Source:");
		// The label text comes from the tab's current source connection; with none, describe gives
		// an empty string and the hint's message applies. The action stores the picked id as the
		// job's source.
		controller.sourceLabel = new ActionHolder(this, ActionKind.SELECT_SOURCE, () -> describe(controller.getSourceConnection()),
				() -> chooseConnection("Select source connection", id -> controller.job.setSourceId(id)), null);
		controller.sourceLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		controller.sourceLabel.setLabelSource(controller.sourceHint);

		new Label(this, SWT.NONE).setText("Target:");
		controller.targetLabel = new ActionHolder(this, ActionKind.SELECT_TARGET, () -> describe(controller.getTargetConnection()),
				() -> chooseConnection("Select target connection", id -> controller.job.setTargetId(id)), null);
		controller.targetLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		controller.targetLabel.setLabelSource(controller.targetHint);

		// This is a multi-select check list. Checking a box changes a unit's enabled state, and
		// selecting rows drives the edit and remove items.
		controller.unitTable = CheckboxTableViewer.newCheckList(this, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
		Table table = controller.unitTable.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		// The number is the unit's position in the job's list plus one, so the first unit shows
		// "1". The column is recomputed whenever the row is redrawn.
		column("#", 50, unit -> String.valueOf(controller.job.getUnits().indexOf(unit) + 1));
		TableViewerColumn units = new TableViewerColumn(controller.unitTable, SWT.NONE);
		units.getColumn().setText("Source \u2192 target collection");
		units.getColumn().setWidth(440);
		units.setLabelProvider(new MaskingLabelProvider(this));
		column("Masked fields", 110, unit -> String.valueOf(unit.getRule().getRuleCount()));
		column("Last run", 220, unit -> unit.getLastResult() == null ? "" : unit.getLastResult());
		controller.unitTable.setContentProvider(ArrayContentProvider.getInstance());
		controller.unitTable.setCheckStateProvider(new ICheckStateProvider() {
			@Override
			public boolean isChecked(Object element) {
				return ((MaskingItem) element).isEnabled();
			}

			@Override
			public boolean isGrayed(Object element) {
				return false;
			}
		});
		controller.unitTable.addCheckStateListener(event -> {
			MaskingItem unit = (MaskingItem) event.getElement();
			unit.setEnabled(event.getChecked());
			// The row is redrawn right away, so columns that depend on the enabled state reflect
			// the new state.
			controller.unitTable.update(unit, null);
			// The unit's rules are enabled or disabled to match the check box, and the job is
			// marked changed afterwards.
			if (unit.isEnabled()) {
				unit.getRule().enable();
			} else {
				unit.getRule().disable();
			}
			controller.job.notifyChanged();
		});
		controller.unitTable.addSelectionChangedListener(event -> {
			boolean selected = !event.getStructuredSelection().isEmpty();
			// The tool items are updated only when they exist and are not disposed, because they
			// belong to the tab and may be gone.
			if (SwtUtils.isAlive(controller.editUnitItem)) {
				controller.editUnitItem.setEnabled(selected);
			}
			if (SwtUtils.isAlive(controller.removeUnitItem)) {
				controller.removeUnitItem.setEnabled(selected);
			}
		});
		controller.unitTable.addDoubleClickListener(event -> controller.editSelectedUnits());
		controller.unitTable.setInput(controller.job.getUnits());
	}

	private void column(String title, int width, java.util.function.Function<MaskingItem, String> text) {
		TableViewerColumn column = new TableViewerColumn(controller.unitTable, SWT.NONE);
		column.getColumn().setText(title);
		column.getColumn().setWidth(width);
		column.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return text.apply((MaskingItem) element);
			}
		});
	}

	private static StyledString describe(Connection2 connection) {
		return connection == null ? new StyledString() : new StyledString(connection.getName());
	}

	/** Lets the user pick one of the saved connections and hands its id on. */
	private void chooseConnection(String title, java.util.function.Consumer<UUID> onChoice) {
		// The connection list is read once. Its order must match the order of the list widget's
		// items, since the chosen index is looked up in it.
		List<ConnectionInfo> connections = ConnectionRegistry.getInstance().getConnections();
		// One-element arrays let the anonymous dialog hand back the widget and the chosen index.
		org.eclipse.swt.widgets.List[] list = new org.eclipse.swt.widgets.List[1];
		// -1 stands for no choice; it stays -1 when the dialog is cancelled or nothing is
		// selected.
		int[] choice = {-1};
		Dialog dialog = new Dialog(getShell()) {
			@Override
			protected void configureShell(Shell shell) {
				super.configureShell(shell);
				shell.setText(title);
			}

			@Override
			protected Control createDialogArea(Composite parent) {
				Composite area = (Composite) super.createDialogArea(parent);
				list[0] = new org.eclipse.swt.widgets.List(area, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
				GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
				data.heightHint = 250;
				data.widthHint = 350;
				list[0].setLayoutData(data);
				for (ConnectionInfo info : connections) {
					list[0].add(info.getName());
				}
				// Double-clicking or pressing Enter on an entry acts like OK.
				list[0].addListener(SWT.DefaultSelection, e -> okPressed());
				return area;
			}

			@Override
			protected void okPressed() {
				choice[0] = list[0].getSelectionIndex();
				super.okPressed();
			}
		};
		// The id is passed on only when OK was pressed with a row selected, so cancelling leaves
		// the job as it was.
		if (dialog.open() == Dialog.OK && choice[0] >= 0) {
			onChoice.accept(connections.get(choice[0]).getId());
		}
	}
}
