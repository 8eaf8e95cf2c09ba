/*
 * A composite filled by a single-selection TableViewer fed by ArrayContentProvider. setResults
 * replaces the viewer's input. Selection events on the table go to a DelegatingSelectionAdapter
 * built with this panel. onSelection, package-private so classes in this package can call it,
 * passes the first selected element to the consumer.
 */
package t3.utils.widgets;

import java.util.function.Consumer;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * A panel listing results in a table; each selection passes the first selected result to the
 * selection consumer.
 */
public class ResultsPanel extends Composite {

	private final TableViewer viewer;
	private final Consumer<Object> onSelect;

	public ResultsPanel(Composite parent, int style, Consumer<Object> onSelect) {
		super(parent, style);
		this.onSelect = onSelect;
		setLayout(new FillLayout());
		// SWT.SINGLE allows at most one selected row, so the first element is the whole selection.
		viewer = new TableViewer(this, SWT.SINGLE | SWT.FULL_SELECTION | SWT.V_SCROLL);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.getTable().addSelectionListener(new DelegatingSelectionAdapter(this));
	}

	public TableViewer getViewer() {
		return viewer;
	}

	/** Shows the results, an array or a collection. */
	public void setResults(Object results) {
		// ArrayContentProvider accepts an array or a collection; no label provider is set here, so
		// rows use the viewer's default labels unless one is set through getViewer.
		viewer.setInput(results);
	}

	/** The first selected result, or null. */
	public Object getSelectedResult() {
		// getFirstElement gives null when nothing is selected.
		return ((IStructuredSelection) viewer.getSelection()).getFirstElement();
	}

	void onSelection() {
		onSelect.accept(getSelectedResult());
	}
}
