/*
 * Builds the collation page and keeps the editor and the index in step both ways: loadSettings
 * pushes the index's collation into the editor, and the change listener writes edits back into the
 * index and notifies the model.
 */
package t3.eldanex.gui.index2;

import java.util.Optional;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import app.eldanex.gui.CollationOptionsComposite;
import t3.eldanex.gui.index.model.IndexEditor;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The collation page of the index dialog: the collation editor, writing the chosen collation
 * into the index.
 */
public class CollationTabModel {

	private CollationOptionsComposite collation;
	/**
	 * True while loadSettings fills the editor, so the listener ignores the change events that
	 * filling fires and does not write the value straight back.
	 */
	private boolean loading;

	public Composite createContent(IndexDialogModel model, Composite parent) {
		Composite page = new Composite(parent, SWT.NONE);
		page.setLayout(GridLayoutBuilder.create().margins(0, 10).build());
		page.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
		collation = new CollationOptionsComposite(page, SWT.NONE);
		collation.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
		// Loaded before the listener is added, so the first fill never marks the index as changed.
		loadSettings(model.getIndexInfo());
		collation.addChangeListener(value -> {
			if (!loading) {
				// An empty Optional from the editor clears the collation to null.
				model.getIndexInfo().setCollation((Document) ((Optional<?>) value).orElse(null));
				model.notifyIndexInfoChanged();
			}
		});
		if (model.isViewOnly()) {
			collation.setAllEnabled(false);
		}
		return page;
	}

	/**
	 * Needs createContent to have run first, since that is where the editor is made.
	 */
	public void loadSettings(IndexEditor index) {
		loading = true;
		try {
			collation.setCollation(index.getCollation());
		} finally {
			loading = false;
		}
	}
}
