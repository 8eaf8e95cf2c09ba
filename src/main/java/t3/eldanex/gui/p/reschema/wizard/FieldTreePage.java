/*
 * Shows the source's fields as a checkable tree and writes the checked ones into the model's
 * schema. The tree comes from the model's document or, failing that, from a background thread that
 * merges the fields of the first documents with union and hands the result back to the UI thread.
 * Checking a node checks and marks its whole subtree, then updateFields rebuilds the field list.
 * In a merge the join fields are edited too, and the page is complete only once the tree is shown
 * and both join fields are set.
 */
package t3.eldanex.gui.p.reschema.wizard;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import com.mongodb.client.MongoCursor;

import app.utils.NamedThread;
import dbdoc.utils.document.DocumentEventListener;
import dbdoc.utils.document.DocumentRoot;
import t3.utils.gui.wizard.TableView;
import t3.utils.operations.ShellValueConverter;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.SwtUtils;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Tree page of the change-source and merge wizards: the fields of the source's documents (the
 * model's document, or those of the first documents the options name) with check boxes; the
 * checked ones are the schema's fields (none checked keeps all). A merge also takes how the
 * documents join the target's and the path they are embedded at.
 */
public class FieldTreePage extends TableView {

	final ReschemaModel model;
	/** Stops a running scan at its next document. */
	volatile boolean cancelRequested;
	/**
	 * Set by the "Checked fields only" box, which refreshes the viewer so that its filters run
	 * again.
	 */
	boolean selectedOnly;
	boolean importedOnly;
	private CheckboxTreeViewer viewer;
	private Combo foreignCombo;
	private Label status;
	/**
	 * Set by show; refresh returns early once it is true, so the fields are scanned and shown only
	 * once.
	 */
	private boolean scanned;

	FieldTreePage(ReschemaModel model) {
		super("treePage");
		this.setTitle("Fields");
		this.setDescription("Check the fields taken from " + model.getTitle() + " (none checked takes them all)");
		this.model = model;
	}

	@Override
	protected void createPage(Composite container) {
		container.setLayout(GridLayoutBuilder.create().spacing(0, 0).build());
		this.createHeader(container, this.getTitle(), this.getDescription());

		Composite body = new Composite(container, SWT.NONE);
		body.setLayout(GridLayoutBuilder.create().numColumns(2).margins(15, 15, 0, 6).build());
		body.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).size(600, 300).build());

		this.viewer = new CheckboxTreeViewer(body, SWT.BORDER | SWT.FULL_SELECTION);
		this.viewer.getTree().setHeaderVisible(true);
		this.viewer.getTree().setLayoutData(GridDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).span(2, 1).build());
		this.viewer.setContentProvider(new DocumentTreeContentProvider(this));
		TreeViewerColumn field = new TreeViewerColumn(this.viewer, SWT.NONE);
		field.getColumn().setText("Field of " + this.model.getTitle());
		field.getColumn().setWidth(300);
		field.setLabelProvider(new DocumentLabelProvider(this));
		TreeViewerColumn target = new TreeViewerColumn(this.viewer, SWT.NONE);
		target.getColumn().setText("Written as");
		target.getColumn().setWidth(250);
		target.setLabelProvider(new DocumentNameLabelProvider(this));
		this.viewer.setFilters(new ViewerFilter[] {new SelectedDocumentFilter(this), new ImportedDocumentFilter(this)});
		this.viewer.addCheckStateListener(e -> {
			// The viewer checks the subtree on screen, and mark flags the same nodes; marking must
			// come first, because updateFields reads each parent's mark.
			this.viewer.setSubtreeChecked(e.getElement(), e.getChecked());
			this.mark((DocumentEventListener)e.getElement(), e.getChecked());
			this.updateFields();
		});

		Button selected = new Button(body, SWT.CHECK);
		selected.setText("Checked fields only");
		selected.addListener(SWT.Selection, e -> {
			this.selectedOnly = selected.getSelection();
			this.viewer.refresh();
		});
		Button stop = new Button(body, SWT.PUSH);
		stop.setText("Stop scan");
		stop.addSelectionListener(new PreviewRequestListener(this));

		// Only a merge has a target, and only then are the join and path fields built.
		if (this.model.getTargetTitle() != null) {
			SchemaDefinition schema = this.model.getSchema();
			new Label(body, SWT.NONE).setText("Field of " + this.model.getTitle() + " that matches:");
			this.foreignCombo = new Combo(body, SWT.DROP_DOWN);
			this.foreignCombo.setText(schema.getForeignField());
			this.foreignCombo.addListener(SWT.Modify, e -> this.changed(() -> schema.setForeignField(this.foreignCombo.getText().trim())));
			this.createText(body, "Field of " + this.model.getTargetTitle() + " it matches:", schema.getLocalField(), schema::setLocalField);
			// The embedding path is reset to the source's title each time the page is built,
			// before the text field shows it.
			schema.setAs(this.model.getTitle());
			this.createText(body, "Embedded at (empty merges the fields of the first match):", schema.getAs(), schema::setAs);
		}
		this.status = new Label(body, SWT.NONE);
		this.status.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).span(2, 1).build());
	}

	private void createText(Composite parent, String label, String value, java.util.function.Consumer<String> setter) {
		new Label(parent, SWT.NONE).setText(label);
		Text text = new Text(parent, SWT.BORDER);
		text.setText(value);
		text.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
		text.addListener(SWT.Modify, e -> this.changed(() -> setter.accept(text.getText().trim())));
	}

	/**
	 * Updating the buttons after each change lets the wizard check isPageComplete again.
	 */
	private void changed(Runnable change) {
		change.run();
		this.getWizard().getContainer().updateButtons();
	}

	private void mark(DocumentEventListener node, boolean marked) {
		node.setMarked(marked);
		for (Object child : node.getChildren()) {
			this.mark((DocumentEventListener)child, marked);
		}
	}

	/** The schema's fields: each checked field whose parent is not checked. */
	private void updateFields() {
		// The schema's list is cleared and refilled in place.
		List<String> fields = this.model.getSchema().getFields();
		fields.clear();
		for (Object element : this.viewer.getCheckedElements()) {
			DocumentEventListener node = (DocumentEventListener)element;
			// Checking address also checks address.city; only address is kept, since city's parent
			// is marked. Top-level nodes are always kept.
			if (node.getParent() == null || node.getParent() instanceof DocumentRoot || !node.getParent().isMarked()) {
				fields.add(node.getFullPath());
			}
		}
	}

	@Override
	public void refresh() {
		if (this.scanned) {
			return;
		}
		// A document already in the model is shown directly, with no scan.
		if (this.model.getDocument() != null) {
			this.show(this.model.getDocument());
			return;
		}
		this.status.setText("Scanning documents, please wait.");
		// The flag is cleared before each scan, so a stop from an earlier run does not end this
		// one.
		this.cancelRequested = false;
		// The count and the name are read on the UI thread before the scan thread starts.
		int count = this.model.getOptions().getCount();
		String name = this.model.getName();
		new NamedThread(() -> {
			Document fields = new Document();
			// The name is split at its first dot: "shop.orders.archive" reads the collection
			// "orders.archive" of the database "shop".
			try (MongoCursor<Document> cursor = this.model.getConnection().getMongoDatabase(name.substring(0, name.indexOf('.')))
				.getCollection(name.substring(name.indexOf('.') + 1)).find().limit(count).iterator()) {
				// The stop flag is checked between documents; the cursor is closed when the loop
				// ends, whichever way it ends.
				while (cursor.hasNext() && !this.cancelRequested) {
					union(fields, cursor.next());
				}
			}
			// The tree is built on the UI thread, and building is skipped when the page was
			// disposed in the meantime.
			SwtUtils.runOnUi(() -> {
				if (!SwtUtils.isDisposed(this.viewer.getControl())) {
					this.show(ShellValueConverter.toDocumentRoot(fields));
				}
			});
		}, "ReschemaTab::scanFields").start();
	}

	/** Adds the fields of {@code doc} missing from {@code fields}; arrays stand as empty ones. */
	static void union(Document fields, Document doc) {
		for (String key : doc.keySet()) {
			Object value = doc.get(key);
			if (value instanceof Document) {
				Object known = fields.get(key);
				if (!(known instanceof Document)) {
					known = new Document();
					fields.put(key, known);
				}
				union((Document)known, (Document)value);
			} else if (!fields.containsKey(key)) {
				fields.put(key, value instanceof List ? new ArrayList<>() : value);
			}
		}
	}

	private void show(DocumentRoot document) {
		List<DocumentEventListener> roots = new ArrayList<>();
		for (Object child : document.getChildren()) {
			roots.add((DocumentEventListener)child);
		}
		this.viewer.setInput(roots.toArray(new DocumentEventListener[0]));
		if (this.foreignCombo != null) {
			for (DocumentEventListener root : roots) {
				// The join field choices are top-level names only.
				this.foreignCombo.add(root.getName());
			}
		}
		// Counts top-level fields only, giving for example "12 fields (scan stopped)" after a
		// stop.
		this.status.setText(roots.size() + " fields" + (this.cancelRequested ? " (scan stopped)" : ""));
		this.scanned = true;
		this.getWizard().getContainer().updateButtons();
	}

	@Override
	public boolean isPageComplete() {
		SchemaDefinition schema = this.model.getSchema();
		// Without a target, the scan alone completes the page; a merge also needs both join fields
		// to be non-empty.
		return this.scanned && (this.model.getTargetTitle() == null
			|| (!schema.getForeignField().isEmpty() && !schema.getLocalField().isEmpty()));
	}

	@Override
	public boolean performCancel() {
		// Tells a running scan to stop at its next document before the wizard cancels.
		this.cancelRequested = true;
		return super.performCancel();
	}
}
