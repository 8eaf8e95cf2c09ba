/*
 * Options dialog that edits an AggregationController's settings: allow disk use, plus a collation
 * editor on servers from 3.4 and an index hint editor on servers from 3.6. createDialogArea fills
 * each control from the controller's current values. okPressed checks the index hint and then
 * writes the hint, collation and disk use back to the controller before closing. When both
 * optional editors exist, their column widths are merged so their fields line up.
 */
package t3.eldanex.gui.aggregation;

import java.util.Optional;
import java.util.function.Supplier;

import org.bson.BsonValue;
import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.eldanex.gui.CollationOptionsComposite;
import app.eldanex.gui.IndexHintEditor;
import app.eldanex.gui.IndexHintException;
import t3.utils.connman.version.ServerVersion;
import app.utils.gui.dialogs.BaseDialog;
import app.utils.gui.dialogs.MessageBoxes;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;

public class AggregationOptionsDialog extends BaseDialog {
	/**
	 * Read when the controls are built and written when OK is pressed; despite its name, it holds
	 * the controller and not a single stage.
	 */
	AggregationController stage;
	private Button diskUseButton;
	/**
	 * Collation editor; it stays null when the server lacks collation support, and okPressed then
	 * leaves the controller's collation untouched.
	 */
	private CollationOptionsComposite hintDocumentEditor;
	/**
	 * Index hint editor; it stays null when hints are unsupported, and okPressed then skips the
	 * hint entirely.
	 */
	private IndexHintEditor indexHintEditor;

	public AggregationOptionsDialog(Shell shell, AggregationController stage) {
		super(shell);
		setTitle("Options");
		this.stage = stage;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// The container sits in a vertically scrolling composite, so every option stays reachable
		// when the dialog is shorter than its content.
		ScrolledComposite scroller = new ScrolledComposite(parent, SWT.V_SCROLL);
		scroller.setLayoutData(GridDataBuilder.create().grab(true, true).build());

		Composite container = new Composite(scroller, SWT.NONE);
		container.setLayout(GridLayoutBuilder.create().spacing(8,  8).margins(10, 5).build());
		container.setLayoutData(GridDataBuilder.create().grab(true, true).build());

		//configure the disk use option
		Composite row = new Composite(container, SWT.NONE);
		row.setLayout(GridLayoutBuilder.create().spacing(0, 5).build());
		row.setLayoutData(GridDataBuilder.create().grab(true, false).build());

		diskUseButton = SwtUtils.createCheckbox(row);
		diskUseButton.setLayoutData(GridDataBuilder.create().grab(true, false).build());
		diskUseButton.setText("Allow disk use");
		diskUseButton.setSelection(stage.isDiskUseAllowed());

		//hint
		row = new Composite(container, SWT.NONE);
		row.setLayout(GridLayoutBuilder.create().spacing(0, 0).padding(20, 0, 0, 8).build());
		row.setLayoutData(GridDataBuilder.create().grab(true, false).build());

		Label hint = new Label(row, SWT.WRAP);
		hint.setLayoutData(GridDataBuilder.create().grab(true, false).build());
		hint.setText("Enables writing to temporary files. When selected, aggregation operations can write data to the _tmp subdirectory in the dbPath directory. ");

		//collation
		boolean supportsCollation = stage.hasFeature(ServerVersion.of(3, 4));

		if (supportsCollation) {
			hintDocumentEditor = new CollationOptionsComposite(container, SWT.NONE);
			Document hintDocument = stage.getCollation();
			if (hintDocument != null)
				hintDocumentEditor.setCollation(hintDocument);
		}

		//index hint
		boolean supportsIndexHints = stage.hasFeature(ServerVersion.of(3, 6));

		if (supportsIndexHints) {
			// The supplier stays null unless the controller already has index hints; otherwise the
			// editor reads the hint document from the controller on demand.
			Supplier indexSupplier = null;
			if (stage.getIndexHints() != null) {
				indexSupplier = stage::getIndexHintDocument;
			}

			// setHintDocument is the callback the editor uses to write a hint document back to the
			// controller.
			indexHintEditor = new IndexHintEditor(container, SWT.NONE, indexSupplier, stage::setHintDocument);
			BsonValue hintValue = stage.getIndexHintValue();
			if (hintValue != null) {
				try {
					indexHintEditor.setValue(hintValue);
				}
				catch (IndexHintException ex) {
					//disable the checkbox
					indexHintEditor.enableButton.setSelection(false);
					indexHintEditor.setHintEnabled(false);
					// A stored hint the editor rejects is switched off in the editor and cleared
					// on the controller, and the error box is deferred through runLater rather
					// than shown while the controls are still being created.
					stage.setIndexHintValue(null);

					SwtUtils.runLater(() -> {
						MessageBoxes.showError(getShell(), "Failed to retrieve the index hint", String.format("%s.\n\nUse hint option has been disabled",
								ex.getMessage()));
					});
				}
			}
		}

		//
		//normalize the column size in both editors
		//
		if (hintDocumentEditor != null && indexHintEditor != null) {
			int[] ws1 = hintDocumentEditor.computeColumnWidths();
			int[] ws2 = indexHintEditor.computeColumnWidths();
			// Widths are merged column by column up to the shorter array's length, taking the
			// wider value each time; for example, [80, 120, 40] and [100, 90] give [100, 120], and
			// both editors then receive that array.
			int[] wm = new int[Math.min(ws1.length, ws2.length)];

			for (int i = 0; i < wm.length; ++i) {
				wm[i] = Math.max(ws1[i],  ws2[i]);
			}

			hintDocumentEditor.applyColumnWidths(wm);
			indexHintEditor.applyColumnWidths(wm);
		}

		scroller.setContent(container);
		scroller.setExpandHorizontal(true);
		scroller.setExpandVertical(true);
		// The minimum size is the container's preferred size, so the scrollbar appears once the
		// visible area is smaller than that.
		scroller.setMinSize(container.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		return parent;
	}

	@Override
	protected void okPressed() {
		if (indexHintEditor != null) {
			// An invalid hint blocks OK: the error is shown and the method returns before any
			// setting is written, so the dialog stays open.
			if (indexHintEditor.getErrorMessage() != null) {
				MessageBoxes.showError(getShell(), "Invalid index hint specification", "The option's index hint specification is invalid:\n" + indexHintEditor.getErrorMessage());
				return;
			}
			else {
				Optional<BsonValue> value = indexHintEditor.getHint();
				// An empty hint clears the controller's index hint by setting it to null.
				if (value.isPresent()) {
					stage.setIndexHintValue(value.get());
				}
				else {
					stage.setIndexHintValue(null);
				}
			}
		}

		//update collation
		if (hintDocumentEditor != null) {
			Optional<Document> value = hintDocumentEditor.getCollation();
			if (value.isPresent()) {
				stage.setCollation(value.get());
			}
			else {
				// The cast selects the Document overload of setCollation for the null argument.
				stage.setCollation((Document) null);
			}
		}

		// Disk use is written after both editors, and close() is reached only when the hint was
		// valid.
		stage.setAllowDiskUse(diskUseButton.getSelection());

		close();
	}
}
