/*
 * TableViewer that takes a document root as input and shows its elements as rows; any other input
 * goes through the default behaviour.
 */
package t3.eldanex.gui.index2;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.swt.widgets.Table;

import dbdoc.utils.document.DocumentRoot;

/**
 * A table of the fields of a document: a document given as input shows its fields as rows.
 */
public class FieldTableViewer extends TableViewer {

	private TableViewerFocusCellManager cellManager;

	public FieldTableViewer(Table table) {
		super(table);
	}

	@Override
	protected Object[] getRawChildren(Object parent) {
		// The elements are supplied here, so a DocumentRoot input is listed without going through
		// a content provider.
		return parent instanceof DocumentRoot ? ((DocumentRoot) parent).getElements().toArray() : super.getRawChildren(parent);
	}

	/** Keeps the manager of the focused cell of the table's editors. */
	public void setCellManager(TableViewerFocusCellManager cellManager) {
		this.cellManager = cellManager;
	}
}
