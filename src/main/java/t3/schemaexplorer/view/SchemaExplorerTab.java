/*
 * Hosts the schema explorer tab: a toolbar with the sample controls and the Analyze and export
 * buttons, and a sash holding the field tree and the inspector. Analyze starts a
 * SchemaAnalysisTask on a background thread, and its listener posts the result back to the UI
 * thread. There show stores the report and feeds it to both the tree and the inspector. The
 * inspector reports hovers, edits and changes through PanelListener, and the tab keeps the tree in
 * step; exports need a stored report.
 */
package t3.schemaexplorer.view;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Spinner;

import app.eldanex.gui.AppWindow;
import app.utils.DateFormatter;
import app.utils.NamedThread;
import app.utils.connman.Connection2;
import field.inspector.view.InspectorPanel;
import field.inspector.view.PanelListener;
import t3.eldanex.gui.server.ServerTab;
import t3.j.template.CsvExporter;
import t3.j.template.WordExporter;
import t3.schema.CollectionTarget;
import t3.schema.SampleMethod;
import t3.schema.analysis.ObjectFieldEntry;
import t3.schema.analysis.FieldEntry;
import t3.schema.analysis.FieldNode;
import t3.schema.analysis.ArrayFieldEntry;
import t3.schema.engine.analysis.AnalysisListener;
import t3.schema.engine.analysis.SchemaAnalysisTask;
import t3.schema.result.SchemaReport;
import t3.schemaexplorer.model.DataField;
import t3.schemaexplorer.model.InspectableItem;

/**
 * The schema explorer of one collection: reads all its documents or a sample of the size the
 * user sets, shows the fields found as a tree (fields, their types, the fields nested in
 * embedded documents and arrays) and the selected one in the field inspector, and exports the
 * schema as CSV or as a Word document.
 */
public class SchemaExplorerTab extends ServerTab implements PanelListener {
	private final CollectionTarget target;
	final Button allDocs;
	final Spinner sampleSize;
	final TreeViewer tree;
	final InspectorPanel inspector;
	/**
	 * The last report shown; it stays null until an analysis finishes, and until then exports are
	 * refused.
	 */
	private SchemaReport report;

	SchemaExplorerTab(Composite parent, CollectionTarget target) {
		super(parent, target.getConnection(), target.getDatabaseName());
		this.target = target;
		allDocs = new Button(toolbar, SWT.CHECK);
		allDocs.setText("All documents");
		sampleSize = new Spinner(toolbar, SWT.BORDER);
		// Selection 1000, range 1 to 1,000,000, no decimal digits, step 100, page step 1000.
		sampleSize.setValues(1000, 1, 1_000_000, 0, 100, 1000);
		sampleSize.setToolTipText("How many documents to sample");
		// The sample size has no effect when all documents are read, so its control is disabled
		// then.
		allDocs.addListener(SWT.Selection, e -> sampleSize.setEnabled(!allDocs.getSelection()));
		addButton("Analyze", this::analyze);
		addButton("Export CSV...", () -> exportTo("*.csv", this::exportCsv));
		addButton("Export Word...", () -> exportTo("*.docx", this::exportWord));

		SashForm sash = new SashForm(body, SWT.HORIZONTAL);
		sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		tree = new TreeViewer(sash, SWT.BORDER | SWT.SINGLE);
		tree.setContentProvider(new SchemaContentProvider());
		tree.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof FieldEntry type) {
					// Types are labelled with their frequency and fields with their presence;
					// every element that is not a FieldEntry is a FieldNode.
					return type.getType() + " (" + DateFormatter.formatPercent(type.getFrequency()) + ")";
				}
				FieldNode field = (FieldNode) element;
				return field.getName() + " (" + DateFormatter.formatPercent(field.getPresence()) + ")";
			}
		});
		// Only the first selected element is shown, and an empty selection leaves the inspector
		// unchanged.
		tree.addSelectionChangedListener(e -> showSelected(((IStructuredSelection) e.getSelection()).getFirstElement()));
		inspector = new InspectorPanel(sash, SWT.NONE, this);
		// The tree takes one third of the width and the inspector two thirds.
		sash.setWeights(1, 2);
		status.setText("Press Analyze to read the documents of " + target + ".");
	}

	private void showSelected(Object selected) {
		if (selected != null) {
			inspector.showSelection((InspectableItem) selected);
		}
	}

	/** Opens the explorer of a collection in a tab of the window (the feature check has passed). */
	public static SchemaExplorerTab open(AppWindow window, Connection2 connection, String database, String collection,
			boolean isCollection) {
		// A one-element array lets the factory lambda hand back the tab it builds, since a lambda
		// cannot assign a local variable.
		SchemaExplorerTab[] tab = new SchemaExplorerTab[1];
		window.openTab(collection + " - Schema", folder -> tab[0] = new SchemaExplorerTab(folder,
				CollectionTarget.of(connection, isCollection, database, collection)));
		return tab[0];
	}

	@Override
	public void refresh() {
		analyze();
	}

	/** Reads the documents in the background and shows the schema found. */
	void analyze() {
		boolean all = allDocs.getSelection();
		// The controls are read here, before the thread starts, because SWT widgets may only be
		// read on the UI thread.
		status.setText("Analysing " + (all ? "all documents" : "a sample of " + sampleSize.getSelection() + " documents") + "...");
		AnalysisListener listener = new AnalysisListener() {
			@Override
			public void onSuccess(SchemaReport result) {
				// Listener methods run on the analysis thread, so each result is posted to the
				// display thread with asyncExec.
				getDisplay().asyncExec(() -> show(result, ""));
			}

			@Override
			public void onAborted(SchemaReport result, String reason) {
				getDisplay().asyncExec(() -> show(result, " (" + reason + ")"));
			}

			@Override
			public void onError(SchemaReport result, String error, Throwable t) {
				getDisplay().asyncExec(() -> {
					// The tab may have been closed while the documents were being read.
					if (!isDisposed()) status.setText("The analysis failed: " + error);
				});
			}
		};
		// An empty filter and projection read whole documents from the whole collection, and the
		// total is always counted for the status line. ALL_DOCS ignores the sample size passed
		// along.
		new NamedThread(new SchemaAnalysisTask(target, "{}", "{}", all ? SampleMethod.ALL_DOCS : SampleMethod.RANDOM_DOCS,
				sampleSize.getSelection(), true, listener), "Schema analysis").start();
	}

	private void show(SchemaReport result, String note) {
		// The posted call may run after the tab was disposed.
		if (isDisposed()) return;
		report = result;
		tree.setInput(result);
		tree.expandToLevel(2);
		inspector.setTable(result);
		status.setText(result.getDocsAnalyzed() + " of " + result.getTotalDocs() + " documents analysed in "
				+ result.getDurationMs() + " ms" + note + ".");
	}

	SchemaReport getReport() {
		return report;
	}

	private void exportTo(String extension, java.util.function.Function<File, CompletableFuture> export) {
		if (report == null) {
			status.setText("Analyze the collection first.");
			return;
		}
		FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
		dialog.setFilterExtensions(new String[] { extension });
		// Dropping the first character of the filter gives the suffix, so collection orders is
		// offered as orders.csv.
		dialog.setFileName(target.getCollectionName() + extension.substring(1));
		dialog.setOverwrite(true);
		String path = dialog.open();
		if (path != null) {
			// The export completes off the UI thread; its outcome is posted back and shown unless
			// the tab is gone.
			export.apply(new File(path)).whenComplete((file, error) -> getDisplay().asyncExec(() -> {
				if (!isDisposed()) status.setText(error == null ? "Exported to " + file + "." : "Export failed: " + error);
			}));
		}
	}

	CompletableFuture exportCsv(File file) {
		return new CsvExporter(report).exportAsync(file, status::setText);
	}

	CompletableFuture exportWord(File file) {
		return new WordExporter(report).exportAsync(file, status::setText);
	}

	/** Follows the inspector's item list in the tree. */
	@Override
	public void onHover(InspectableItem item) {
		// Passing true as reveal scrolls and expands the tree to the item.
		tree.setSelection(new StructuredSelection(item), true);
	}

	@Override
	public void onFieldChanged(DataField newState, ChangeEvent e) {
		// Refreshes that node and its children, so the labels and structure match the new state.
		tree.refresh(newState);
	}

	@Override
	public void onEdit(InspectableItem item) {
		// Passing null as the properties makes the viewer update the item's label in full.
		tree.update(item, null);
	}

	/** The inspector was clicked or its comment box focused: the tab takes the focus unless a control of it has it. */
	@Override
	public void onActivate() {
		org.eclipse.swt.widgets.Control focus = getDisplay().getFocusControl();
		// Walks up from the focused control; if the tab is one of its ancestors, the focus is
		// already inside the tab.
		for (org.eclipse.swt.widgets.Control c = focus; c != null; c = c.getParent()) {
			if (c == this) {
				return;
			}
		}
		setFocus();
	}

	/** Fields, their types, and the fields of embedded documents and array elements. */
	private static final class SchemaContentProvider implements ITreeContentProvider {
		@Override
		public Object[] getElements(Object input) {
			// Starts below the root, so the top elements are the fields of the root's object type.
			// If the root has no object type, the null falls through to an empty array.
			return getChildren(((SchemaReport) input).root.getDatabase());
		}

		@Override
		public Object[] getChildren(Object parent) {
			if (parent instanceof FieldNode field) {
				// A field's children are its types; a type's children are its nested fields or its
				// single element node.
				return field.getTypes().toArray();
			}
			List<FieldNode> children = new ArrayList<>();
			if (parent instanceof ObjectFieldEntry object) {
				children.addAll(object.getFields());
			} else if (parent instanceof ArrayFieldEntry array && array.getElement() != null) {
				children.add(array.getElement());
			}
			return children.toArray();
		}

		@Override
		public Object getParent(Object element) {
			List<?> path = ((t3.schema.analysis.SchemaNode) element).getPath();
			// The node just before this one in the path is its parent, and a path of two nodes or
			// fewer gives null.
			return path.size() > 2 ? path.get(path.size() - 2) : null;
		}

		@Override
		public boolean hasChildren(Object element) {
			// Answered by building the children, so every check creates a new list.
			return getChildren(element).length > 0;
		}
	}
}
