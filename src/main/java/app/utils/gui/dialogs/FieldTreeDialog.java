/*
 * Resizable dialog that shows a DocumentEventListener's descendants in a single-selection tree and
 * remembers the selected element when OK is pressed. createDialogArea builds the viewer with an
 * inline content provider backed by each element's getChildren, getParent and hasChildren, and
 * sets the document as input. okPressed reads the selection before the base class closes the
 * dialog and disposes the tree.
 */
package app.utils.gui.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import dbdoc.utils.document.DocumentEventListener;

/**
 * Dialog showing the fields of a document as a tree, nested fields below their parents; OK
 * returns the selected field through {@link #getSelectedField()}.
 */
public class FieldTreeDialog extends Dialog {

	private final String title;
	private final DocumentEventListener document;
	private TreeViewer viewer;
	private DocumentEventListener selectedField;

	public FieldTreeDialog(Shell parentShell, String title, DocumentEventListener document) {
		super(parentShell);
		this.title = title;
		this.document = document;
		// RESIZE is added to the inherited style so the tree can be enlarged.
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(title);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		viewer = new TreeViewer(area, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
		GridData data = new GridData(GridData.FILL_BOTH);
		// Pixel hints for the first size; FILL_BOTH lets the tree grow with the window.
		data.widthHint = 350;
		data.heightHint = 300;
		viewer.getControl().setLayoutData(data);
		viewer.setContentProvider(new ITreeContentProvider() {
			@Override
			public Object[] getElements(Object input) {
				// Root rows are the input's children, so the document itself never appears as a
				// row.
				return getChildren(input);
			}

			@Override
			public Object[] getChildren(Object element) {
				return element instanceof DocumentEventListener
						? ((DocumentEventListener) element).getChildren().toArray() : new Object[0];
			}

			@Override
			public Object getParent(Object element) {
				return element instanceof DocumentEventListener ? ((DocumentEventListener) element).getParent() : null;
			}

			@Override
			public boolean hasChildren(Object element) {
				// Elements that are not DocumentEventListener never show an expand arrow.
				return element instanceof DocumentEventListener && ((DocumentEventListener) element).hasChildren();
			}
		});
		viewer.setLabelProvider(new DocumentLabelProvider(this));
		viewer.setInput(document);
		return area;
	}

	@Override
	protected void okPressed() {
		Object selected = ((IStructuredSelection) viewer.getSelection()).getFirstElement();
		// An empty selection leaves selectedField null, and each OK overwrites any earlier choice.
		selectedField = selected instanceof DocumentEventListener ? (DocumentEventListener) selected : null;
		super.okPressed();
	}

	/** The field selected when OK was pressed, or null. */
	public DocumentEventListener getSelectedField() {
		return selectedField;
	}
}
